/*
 * Applies the base Javadoc checks to field declarations only, with its own default list of known
 * block tags.
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule;

import org.eclipse.jdt.core.dom.BodyDeclaration;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.Javadoc;

/**
 * Checks the Javadoc comments of fields.
 */
public class FieldJavadocAuditRule extends JavadocAuditRule
{
	public String getDefaultKnownTags()
	{
		return "deprecated,generated,generatedBy,see,serial,serialField,since";
	}

	protected boolean appliesToKind(BodyDeclaration node)
	{
		return node instanceof FieldDeclaration;
	}

	/**
	 * This body is empty, so a field's comment gets only the base auditor's presence and known-tag
	 * checks.
	 */
	protected void checkComment(JavadocCodeAuditor auditor, BodyDeclaration node, Javadoc comment)
	{
	}
}
