/*
 * Flags calls to the static Thread.interrupted() and sorts each one by the form of its receiver.
 * The rule accepts compilation units and JSP expressions. createAnalyzer gives each target a new
 * auditor that walks its syntax tree. For each method invocation, the auditor matches the resolved
 * binding against the interrupted() signature. It then checks the receiver, and a currentThread()
 * call, a Thread subtype name or any other form each gets its own violation ID, which
 * makeViolation attaches to the span of the whole call.
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule.threadsAndSynchronization;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.rule.CompilationUnitAuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.util.MethodDescriptor;
import com.lanrivia.assist.eclipse.analysis.engine.compilationunit.CompilationUnitAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.compilationunit.CompilationUnitAnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPExpressionAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPExpressionAnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.util.ASTNodeUtilities;
import com.lanrivia.eclipse.analysis.utilities.binding.ITypeBindingUtilities;

import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.IBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.Name;

public class UseOfThreadInterruptedAuditRule extends CompilationUnitAuditRule
{

	/**
	 * Accepts a target type only when it is a compilation-unit type or a JSP-expression type, and
	 * refuses every other type.
	 */
	public boolean isAppropriateFor(AnalysisTargetType targetType)
	{
		if (!(targetType instanceof CompilationUnitAnalysisTargetType)
				&& !(targetType instanceof JSPExpressionAnalysisTargetType))
		{
			return false;
		}
		else
			return true;
	}

	/**
	 * Applies the same two-way check to concrete targets, so the type form and the instance form
	 * agree.
	 */
	public boolean isAppropriateFor(AnalysisTarget target)
	{
		if (!(target instanceof CompilationUnitAnalysisTarget)
				&& !(target instanceof JSPExpressionAnalysisTarget))
		{
			return false;
		}
		else
			return true;
	}

	public int getDefaultSeverity()
	{
		return LOW_SEVERITY;
	}

	public Analyzer createAnalyzer(AnalysisContext context)
	{
		// The rule itself is passed both as the owning rule and as the parent analysis item.
		return new UseOfThreadInterruptedCodeAuditor(this, context, this);
	}

	public static class UseOfThreadInterruptedCodeAuditor extends AbstractCodeAuditor
	{
		private static final String RULE_ID = "com.lanrivia.assist.eclipse.audit.useOfThreadInterrupted"; //$NON-NLS-1$
		/**
		 * Each violation ID is RULE_ID plus a suffix that names how interrupted() was reached, so
		 * the three cases can be reported separately.
		 */
		private static final String CURRENTTHREAD_VIOLATION = RULE_ID + ".threadCurrentThread"; //$NON-NLS-1$
		private static final String UNKOWNTHREAD_VIOLATION = RULE_ID + ".notCurrentThread"; //$NON-NLS-1$
		private static final String SUBCLASS_VIOLATION = RULE_ID + ".subclassOfThread"; //$NON-NLS-1$
		
		private static final String THREAD_TYPE= "java.lang.Thread"; //$NON-NLS-1$

		private static final String INTERRUPTED_SIG = "java.lang.Thread.interrupted()"; //$NON-NLS-1$ Fully-qualified name of Thread.interrupted() signature
		
		private static final String CURRENTTHREAD_SIG = "java.lang.Thread.currentThread()"; //$NON-NLS-1$ Fully-qualified name of Thread.currentThread() signature
		
		final UseOfThreadInterruptedAuditRule rule;

		public UseOfThreadInterruptedCodeAuditor(UseOfThreadInterruptedAuditRule rule, AnalysisContext context,
				AnalysisItem item)
		{
			super(context, item);
			this.rule = rule;
		}

		public boolean visit(MethodInvocation node)
		{
			// Only calls whose resolved binding matches the interrupted() signature go further,
			// and the unwrapped receiver then decides which ID is used.
			if (isInterruptedMethod(node))
			{
				Expression ex= ASTNodeUtilities.unwrap(node.getExpression());
				// A receiver that is itself a call gets the currentThread ID only when that call
				// is Thread.currentThread(). Any other call that returns a Thread gets the
				// not-current-thread ID.
				if (ex instanceof MethodInvocation){
					if (isThreadCurrentThreadMethod((MethodInvocation)ex))
						addViolation(makeViolation(node, CURRENTTHREAD_VIOLATION));
					else
						addViolation(makeViolation(node, UNKOWNTHREAD_VIOLATION));
				} else if (ex instanceof Name){
					// For a name receiver the binding decides the result. A type name that is a
					// Thread subtype gives the subclass ID, and a type name that is not reports
					// nothing. Any other binding, including a variable or an unresolved null,
					// gives the not-current-thread ID.
					IBinding bind = ((Name)ex).resolveBinding();
					if (bind instanceof ITypeBinding){
						if (ITypeBindingUtilities.isSubtype((ITypeBinding)bind, THREAD_TYPE ))
							addViolation(makeViolation(node, SUBCLASS_VIOLATION));
					} else
						addViolation(makeViolation(node, UNKOWNTHREAD_VIOLATION));					
				}
				else
					addViolation(makeViolation(node, UNKOWNTHREAD_VIOLATION));
			}
			// Returning true keeps the walk going into the receiver and arguments, so nested
			// invocations are visited too.
			return true;
		}

		private boolean isThreadCurrentThreadMethod(MethodInvocation node) {
			return new MethodDescriptor(CURRENTTHREAD_SIG).isIncluded(node.resolveMethodBinding());
		}

		/**
		 * @param node MethodInvocationObject whose signature will be compared to "java.lang.Thread.interrupted()"
		 * @return <b>true</b> representing that the given node's signature is "java.lang.Thread.interrupted()"
		 */
		private boolean isInterruptedMethod(MethodInvocation node) {
			return new MethodDescriptor(INTERRUPTED_SIG).isIncluded(node.resolveMethodBinding());
		}

		/**
		 * Creates and returns a violation representing occurring violation of UseOfThreadInterruptedAuditRule
		 * using the given parameters.
		 * 
		 * @param node is the MethodInvocation of interrupted() that was found
		 * @param violationID is the ID of a specific type of violation
		 * @return AuditViolationImpl representing a violation of the UseOfThreadInterruptedAuditRule
		 */
		private AuditViolationImpl makeViolation(MethodInvocation node, String violationID)
		{
			// The range runs from the call's start to start plus length, so a call at offset 100
			// with length 25 covers 100 to 125.
			AuditViolationImpl violation =
					new AuditViolationImpl(violationID, getContext(), node.getStartPosition(),
							node.getStartPosition() + node.getLength(), EMPTY_PARAMETERS);
			return violation;
		}
	}
}
