/*
 * Audits each class declaration in a compilation unit for its own zero-parameter clone() method.
 * createAnalyzer gives each unit a new auditor that holds this rule, and the auditor checks the
 * rule's three boolean preferences as it visits each type. For the first matching clone(), it
 * checks for a throw-only body and a final modifier when those checks are on. A class without such
 * a method is reported as missing clone. Each violation spans only the offending name and carries
 * that identifier as its sole parameter.
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule.security;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.rule.CompilationUnitAuditRule;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.analysis.util.ASTNodeUtilities;

import java.util.List;

import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.Modifier;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.ThrowStatement;
import org.eclipse.jdt.core.dom.TypeDeclaration;

/**
 * Keeps classes from being cloned behind their back: each class declares its own clone() method,
 * which by default does nothing but throw a CloneNotSupportedException, and may be required to be
 * final. Abstract classes are checked unless the rule says otherwise.
 */
public class EnforceCloneableUsageAuditRule extends CompilationUnitAuditRule
{
	protected static final String PREFIX = "com.lanrivia.assist.eclipse.audit.enforceCloneableUsage."; //$NON-NLS-1$
	protected static final String MISSING_CLONE_VIOLATION_ID = PREFIX + "missingClone"; //$NON-NLS-1$
	protected static final String CLONE_NOT_THROWING_VIOLATION_ID = PREFIX + "cloneNotThrowing"; //$NON-NLS-1$
	protected static final String CLONE_NOT_FINAL_VIOLATION_ID = PREFIX + "cloneNotFinal"; //$NON-NLS-1$

	public boolean getThrowOnlyCloneNotSupportedException() { return getBooleanPreference(".throwOnlyCloneNotSupportedException", true); } //$NON-NLS-1$
	public void setThrowOnlyCloneNotSupportedException(boolean check) { setBooleanPreference(".throwOnlyCloneNotSupportedException", check, true); } //$NON-NLS-1$
	public boolean getEnforceForAbstractTypes() { return getBooleanPreference(".enforceForAbstractTypes", true); } //$NON-NLS-1$
	public void setEnforceForAbstractTypes(boolean check) { setBooleanPreference(".enforceForAbstractTypes", check, true); } //$NON-NLS-1$
	public boolean getRequireCloneFinal() { return getBooleanPreference(".requireCloneFinal", false); } //$NON-NLS-1$
	public void setRequireCloneFinal(boolean check) { setBooleanPreference(".requireCloneFinal", check, false); } //$NON-NLS-1$

	public Analyzer createAnalyzer(AnalysisContext context)
	{
		return new EnforceCloneableUsageCodeAuditor(this, context, this);
	}

	public static class EnforceCloneableUsageCodeAuditor extends AbstractCodeAuditor
	{
		final EnforceCloneableUsageAuditRule rule;

		public EnforceCloneableUsageCodeAuditor(EnforceCloneableUsageAuditRule rule, AnalysisContext context, AnalysisItem item)
		{
			super(context, item);
			this.rule = rule;
		}

		public boolean visit(TypeDeclaration node)
		{
			// Interfaces are skipped whatever the settings. Abstract classes are skipped only when
			// enforceForAbstractTypes, default true, is turned off. Returning true still lets the
			// visitor descend into nested and member types.
			if (node.isInterface() || (Modifier.isAbstract(node.getModifiers()) && !rule.getEnforceForAbstractTypes()))
				return true;
			MethodDeclaration[] methods = node.getMethods();
			for (int i = 0; i < methods.length; i++) {
				MethodDeclaration method = methods[i];
				// Only a method named clone with no parameters counts, so a class that declares
				// just clone(int) is still reported as missing clone.
				if (!method.getName().getIdentifier().equals("clone") || !method.parameters().isEmpty()) //$NON-NLS-1$
					continue;
				if (rule.getThrowOnlyCloneNotSupportedException() && !throwsOnly(method))
					report(CLONE_NOT_THROWING_VIOLATION_ID, method.getName());
				if (rule.getRequireCloneFinal() && !Modifier.isFinal(method.getModifiers()))
					report(CLONE_NOT_FINAL_VIOLATION_ID, method.getName());
				// The method returns after the first matching clone(), so a class whose clone()
				// passes both checks gets no violation.
				return true;
			}
			report(MISSING_CLONE_VIOLATION_ID, node.getName());
			return true;
		}

		/**
		 * Answers whether the body of the method is a single statement that throws a
		 * CloneNotSupportedException.
		 */
		private static boolean throwsOnly(MethodDeclaration method)
		{
			List statements = method.getBody() == null ? null : method.getBody().statements();
			// A missing body, as on an abstract or native clone(), fails. So does any body with
			// more than one statement, such as a log call followed by the throw.
			if (statements == null || statements.size() != 1 || !(statements.get(0) instanceof ThrowStatement))
				return false;
			Expression thrown = ((ThrowStatement) statements.get(0)).getExpression();
			return ASTNodeUtilities.findSupertype(thrown.resolveTypeBinding(),
				"java.lang.CloneNotSupportedException") != null; //$NON-NLS-1$
		}

		private void report(String violationId, SimpleName name)
		{
			// The range runs from the name's start to start plus its length, so it covers only the
			// identifier token.
			addViolation(new AuditViolationImpl(violationId, getContext(), name.getStartPosition(),
				name.getStartPosition() + name.getLength(), new String[] { name.getIdentifier() }));
		}
	}
}
