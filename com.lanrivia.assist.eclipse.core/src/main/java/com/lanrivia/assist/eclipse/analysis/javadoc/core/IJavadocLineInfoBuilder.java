package com.lanrivia.assist.eclipse.analysis.javadoc.core;

import java.util.Set;

/**
 * Provides the audit rule IDs which are disabled at a given offset.
 */
public interface IJavadocLineInfoBuilder
{
	/**
	 * Return a Set of audit rule IDs currently disabled for the given offset.
	 * 
	 * @param offset
	 * @return a Set of disabled rule IDs for the offset
	 */
	public Set getDisabledAuditRuleIdsForOffset(int offset);
}
