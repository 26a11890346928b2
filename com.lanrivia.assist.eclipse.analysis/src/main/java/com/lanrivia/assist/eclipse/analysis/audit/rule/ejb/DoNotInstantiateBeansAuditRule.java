/*
 * Flags calls to java.beans.Beans.instantiate in Java compilation units and JSP declarations. The
 * rule accepts those two target kinds and creates an auditor, passing itself as both the rule and
 * the analysis item. The auditor visits every method invocation, resolves its binding, and records
 * one violation covering the whole call expression for each match. Invocations whose binding
 * cannot be resolved are skipped silently.
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule.ejb;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.rule.CompilationUnitAuditRule;
import com.lanrivia.assist.eclipse.analysis.engine.compilationunit.CompilationUnitAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.compilationunit.CompilationUnitAnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPDeclarationAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPDeclarationAnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.util.ASTNodeUtilities;

import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.MethodInvocation;

public class DoNotInstantiateBeansAuditRule extends CompilationUnitAuditRule
{
	// **************************************************************************
	// Methods
	// **************************************************************************

	public boolean isAppropriateFor(AnalysisTargetType targetType)
	{
		// Only these two target types are accepted; any other type, including null, returns false.
		if ((targetType instanceof CompilationUnitAnalysisTargetType) || (targetType instanceof JSPDeclarationAnalysisTargetType))
		{
			return true;
		}
		return false;
	}
	
	public boolean isAppropriateFor(AnalysisTarget target)
	{
		// This mirrors the type check above for concrete targets, so both overloads agree on which
		// inputs the rule handles.
		if ((target instanceof CompilationUnitAnalysisTarget) || (target instanceof JSPDeclarationAnalysisTarget))
		{
			return true;
		}
		return false;
	}
	
	public Analyzer createAnalyzer(AnalysisContext context)
	{
		// The rule is passed twice: once as the typed rule and once as the generic analysis item
		// the auditor reports against.
		return new DoNotInstantiateBeansCodeAuditor(this, context, this);
	}

	// **************************************************************************
	// Inner Classes
	// **************************************************************************

	/** The CodeAuditor class for do not instantiate beans rule. */
	public static class DoNotInstantiateBeansCodeAuditor extends AbstractCodeAuditor
	{
		final DoNotInstantiateBeansAuditRule rule;
		
		public DoNotInstantiateBeansCodeAuditor(DoNotInstantiateBeansAuditRule rule, AnalysisContext context, AnalysisItem item)
		{
			super(context, item);
			this.rule = rule;
		}

		public boolean visit(MethodInvocation node)
		{
			// The binding is null when the call cannot be resolved, for example on a broken
			// classpath, and such calls are never reported.
			IMethodBinding methodBinding = node.resolveMethodBinding();
			if (methodBinding != null)
			{
				String declaringTypeName = ASTNodeUtilities.getFullyQualifiedName(methodBinding.getDeclaringClass());
				// Both the declaring type's fully qualified name and the method name must match,
				// so a user type that has its own instantiate method is not flagged.
				if (declaringTypeName.equals("java.beans.Beans") && methodBinding.getName().equals("instantiate"))
				{
					int start = node.getStartPosition();
					// The violation spans the whole invocation, from the qualifier through the
					// closing parenthesis.
					int end = start + node.getLength();
					AuditViolationImpl violation = new AuditViolationImpl("com.lanrivia.assist.eclipse.audit.doNotInstantiateBeans.instantiation", getContext(), start, end, EMPTY_PARAMETERS);
					addViolation(violation);
				}
			}
			// Returning true keeps traversal going into arguments, so a nested instantiate call
			// inside another call's arguments is also reported.
			return true;
		}
	}
}
