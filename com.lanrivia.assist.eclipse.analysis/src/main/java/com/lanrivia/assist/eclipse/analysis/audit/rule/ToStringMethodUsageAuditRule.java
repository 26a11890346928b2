/*
 * Visits every method invocation named toString whose binding resolves, and works out the
 * receiver's type. It tests that type against java.sql.Time, then java.util.Date, then
 * java.lang.Number, and reports the first match if the check for that kind is turned on. The
 * report covers the whole call and carries the receiver type's simple name. The three checks are
 * kept as boolean preferences that default to true. Only the name is matched, not the arguments.
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.analysis.util.ASTNodeUtilities;

import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.MethodInvocation;

/**
 * Flags toString() on dates, times and numbers, whose text does not follow the user's locale: a
 * DateFormat or NumberFormat should format them.
 */
public class ToStringMethodUsageAuditRule extends CompilationUnitAuditRule
{
	protected static final String DATE_VIOLATION_ID = "com.lanrivia.assist.eclipse.audit.toStringMethodUsage.date"; //$NON-NLS-1$
	protected static final String TIME_VIOLATION_ID = "com.lanrivia.assist.eclipse.audit.toStringMethodUsage.time"; //$NON-NLS-1$
	protected static final String NUMBER_VIOLATION_ID = "com.lanrivia.assist.eclipse.audit.toStringMethodUsage.number"; //$NON-NLS-1$

	/**
	 * Each preference suffix is written inline, and the getter and setter pass the same default,
	 * true.
	 */
	public boolean getCheckDate() { return getBooleanPreference(".checkDate", true); } //$NON-NLS-1$
	public void setCheckDate(boolean check) { setBooleanPreference(".checkDate", check, true); } //$NON-NLS-1$
	public boolean getCheckTime() { return getBooleanPreference(".checkTime", true); } //$NON-NLS-1$
	public void setCheckTime(boolean check) { setBooleanPreference(".checkTime", check, true); } //$NON-NLS-1$
	public boolean getCheckNumber() { return getBooleanPreference(".checkNumber", true); } //$NON-NLS-1$
	public void setCheckNumber(boolean check) { setBooleanPreference(".checkNumber", check, true); } //$NON-NLS-1$

	public Analyzer createAnalyzer(AnalysisContext context)
	{
		return new ToStringMethodUsageCodeAuditor(this, context, this);
	}

	public static class ToStringMethodUsageCodeAuditor extends AbstractCodeAuditor
	{
		final ToStringMethodUsageAuditRule rule;

		public ToStringMethodUsageCodeAuditor(ToStringMethodUsageAuditRule rule, AnalysisContext context, AnalysisItem item)
		{
			super(context, item);
			this.rule = rule;
		}

		public boolean visit(MethodInvocation node)
		{
			IMethodBinding method = node.resolveMethodBinding();
			// An invocation whose binding is unresolved, or that has another name, is skipped.
			// Returning true still visits its children, such as calls passed as arguments.
			if (method == null || !node.getName().getIdentifier().equals("toString")) //$NON-NLS-1$
				return true;
			// An unqualified "toString()" has no expression, so the method's declaring class
			// stands in for the receiver. super.toString() is a different node type and is not
			// seen by this visit.
			ITypeBinding type = node.getExpression() != null ? node.getExpression().resolveTypeBinding() : method.getDeclaringClass();
			String violationId = null;
			// Time is tested before Date because java.sql.Time extends java.util.Date. When a kind
			// is turned off, its branch still claims the type, so a Time with its check off is not
			// reported as a Date.
			if (ASTNodeUtilities.findSupertype(type, "java.sql.Time") != null) { //$NON-NLS-1$
				if (rule.getCheckTime()) violationId = TIME_VIOLATION_ID;
			} else if (ASTNodeUtilities.findSupertype(type, "java.util.Date") != null) { //$NON-NLS-1$
				if (rule.getCheckDate()) violationId = DATE_VIOLATION_ID;
			} else if (ASTNodeUtilities.findSupertype(type, "java.lang.Number") != null) { //$NON-NLS-1$
				if (rule.getCheckNumber()) violationId = NUMBER_VIOLATION_ID;
			}
			// The arguments hold the type's simple name, for example "Integer".
			if (violationId != null)
				addViolation(new AuditViolationImpl(violationId, getContext(), node.getStartPosition(),
					node.getStartPosition() + node.getLength(), new String[] { type.getName() }));
			return true;
		}
	}
}
