/*
 * Reuses the inherited missing-class check for Spring configuration files. Its attribute map names
 * the `class` attribute of `bean` elements, and the rule applies only to targets the superclass
 * accepts whose names end in ".xml" or "spring".
 */
package com.lanrivia.eclipse.analysis.audit.rule.spring;

import com.lanrivia.assist.eclipse.analysis.audit.rule.MissingClassAuditRule;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget;

import java.util.HashMap;

/**
 * Checks that classes referenced by Spring config file are defined.
 * 
 */
public class ReferencedClassNotDefinedAuditRule extends MissingClassAuditRule
{
	/**
	 * {@inheritDoc}
	 */
	public boolean isAppropriateFor(AnalysisTarget target)
	{
		String targetName = target.getName();
		return super.isAppropriateFor(target) && (target.getName().endsWith(".xml") || targetName.endsWith("spring"));		
	}

	/**
	 * {@inheritDoc}
	 */
	protected HashMap createAttributeMap()
	{
		HashMap attributeMap = new HashMap();
		// The key is a tag name and the value lists that tag's attribute names, here only `class`.
		attributeMap.put("bean", new String[] { "class" });
		return attributeMap;
	}
}
