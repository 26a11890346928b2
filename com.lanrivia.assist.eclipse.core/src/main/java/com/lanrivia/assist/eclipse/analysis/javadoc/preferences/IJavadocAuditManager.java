/*
 * Services the finder looks up: Javadoc preferences for a named audit rule set, the set names, and
 * line-info builders for compilation units.
 */
package com.lanrivia.assist.eclipse.analysis.javadoc.preferences;

import com.lanrivia.assist.eclipse.analysis.javadoc.core.IJavadocLineInfoBuilder;

import org.eclipse.jdt.core.ICompilationUnit;

public interface IJavadocAuditManager {

	JavadocPreferences createPreferencesForAuditRuleSetNamed(String name);
	String[] getAuditRuleSetNames();
	IJavadocLineInfoBuilder createLineInfoBuilderFor(ICompilationUnit cu);
}
