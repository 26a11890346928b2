/*
 * Audits every type that has java.applet.Applet as a supertype and reports its reachable fields.
 * The rule builds one auditor per analysis context; the auditor visits each type declaration,
 * skips types that are not applets, and checks only the fields declared directly in that type. A
 * field that is not private is reported when it is not final, and again when it is static, unless
 * the matching preference allows that kind.
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule.security;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.rule.CompilationUnitAuditRule;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.analysis.util.ASTNodeUtilities;

import java.util.Iterator;

import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.Modifier;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;

/**
 * Flags the fields of an applet that other code can reach and change: fields that are not private
 * and not final, and static fields that are not private, unless the rule allows them.
 */
public class AppletFieldSecurityAuditRule extends CompilationUnitAuditRule
{
	protected static final String NON_FINAL_FIELD_VIOLATION_ID = "com.lanrivia.assist.eclipse.audit.appletFieldSecurity.nonFinalField"; //$NON-NLS-1$
	protected static final String STATIC_FIELD_VIOLATION_ID = "com.lanrivia.assist.eclipse.audit.appletFieldSecurity.staticField"; //$NON-NLS-1$

	/**
	 * Both preferences default to false, so both kinds of field are reported until a user enables
	 * them.
	 */
	public boolean getAllowNonFinalFields() { return getBooleanPreference(".allowNonFinalFields", false); } //$NON-NLS-1$
	public void setAllowNonFinalFields(boolean allow) { setBooleanPreference(".allowNonFinalFields", allow, false); } //$NON-NLS-1$
	public boolean getAllowStaticFields() { return getBooleanPreference(".allowStaticFields", false); } //$NON-NLS-1$
	public void setAllowStaticFields(boolean allow) { setBooleanPreference(".allowStaticFields", allow, false); } //$NON-NLS-1$

	public Analyzer createAnalyzer(AnalysisContext context)
	{
		return new AppletFieldSecurityCodeAuditor(this, context, this);
	}

	public static class AppletFieldSecurityCodeAuditor extends AbstractCodeAuditor
	{
		final AppletFieldSecurityAuditRule rule;

		public AppletFieldSecurityCodeAuditor(AppletFieldSecurityAuditRule rule, AnalysisContext context, AnalysisItem item)
		{
			super(context, item);
			this.rule = rule;
		}

		public boolean visit(TypeDeclaration node)
		{
			// Returning true even for non-applets lets the visitor go on into nested types, which
			// are then checked on their own.
			if (ASTNodeUtilities.findSupertype(node.resolveBinding(), "java.applet.Applet") == null) //$NON-NLS-1$
				return true;
			FieldDeclaration[] fields = node.getFields();
			for (int i = 0; i < fields.length; i++) {
				int modifiers = fields[i].getModifiers();
				// A private field is never reported, even when it is static and not final.
				if (Modifier.isPrivate(modifiers))
					continue;
				// The two checks are independent, so a public static non-final field gets two
				// violations.
				if (!Modifier.isFinal(modifiers) && !rule.getAllowNonFinalFields())
					report(NON_FINAL_FIELD_VIOLATION_ID, fields[i]);
				if (Modifier.isStatic(modifiers) && !rule.getAllowStaticFields())
					report(STATIC_FIELD_VIOLATION_ID, fields[i]);
			}
			return true;
		}

		private void report(String violationId, FieldDeclaration node)
		{
			// A declaration such as "public int a, b;" gives one violation per variable, each
			// spanning only its name and carrying that name as its argument.
			for (Iterator iter = node.fragments().iterator(); iter.hasNext();) {
				VariableDeclarationFragment fragment = (VariableDeclarationFragment) iter.next();
				addViolation(new AuditViolationImpl(violationId, getContext(), fragment.getName().getStartPosition(),
					fragment.getName().getStartPosition() + fragment.getName().getLength(), new String[] { fragment.getName().getIdentifier() }));
			}
		}
	}
}
