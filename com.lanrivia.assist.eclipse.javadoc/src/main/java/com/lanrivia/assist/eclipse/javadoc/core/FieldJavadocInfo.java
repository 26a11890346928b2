/*
 * Supplies the field-specific parts of Javadoc handling: the audit rule id, the known field tags
 * from preferences, and synthesized @value and @deprecated tags. Each tag is built as comment text
 * between the inherited prefix and suffix, then parsed by synthesizeTag.
 */
package com.lanrivia.assist.eclipse.javadoc.core;

import com.lanrivia.assist.eclipse.analysis.javadoc.core.TagInfo;
import com.lanrivia.assist.eclipse.analysis.javadoc.preferences.JavadocPreferences;

import org.eclipse.jdt.core.IMember;

public class FieldJavadocInfo extends JavadocInfo {

public FieldJavadocInfo(CompilationUnitProxy unitProxy, IMember member){
	super(unitProxy, member);
}
@Override
public String getJavadocAuditRuleId() {
	return "com.lanrivia.assist.eclipse.audit.fieldJavadoc";
}

public String[] getKnownTags(final JavadocPreferences prefs){
	return prefs.getKnownFieldTags();
}

public TagInfo createValueTag(JavadocPreferences prefs, String name){
	StringBuffer text = new StringBuffer();
	appendCommentPrefix(prefs, text);
	// For a name MAX the body becomes "Value: {@value MAX}", wrapped in the comment prefix and
	// suffix.
	text.append("Value: "); //$NON-NLS-1$
	text.append('{');
	text.append(JavaDocEditor.TAG_VALUE);
	text.append(' ');
	text.append(name);
	text.append('}');
	appendCommentSuffix(text);
	return synthesizeTag(text);
}

public TagInfo createDeprecatedTag(JavadocPreferences prefs){
	StringBuffer text = new StringBuffer();
	appendCommentPrefix(prefs, text);
	text.append(JavaDocEditor.TAG_DEPRECATED);
	// Writes a fixed placeholder in place of a real version after @deprecated.
	text.append(" since <unknown>"); //$NON-NLS-1$
	appendCommentSuffix(text);
	return synthesizeTag(text);
}
}
