/*
 * Flags code that turns a StringBuffer or StringBuilder into a String only to test its length or
 * compare it with the empty string, and proposes calling length() on the buffer directly. The rule
 * accepts compilation-unit and JSP-expression targets and creates an auditor for each analysis
 * context. The auditor's visit method examines every method invocation: it tests first for equals
 * with an empty literal, then for length(). In both cases the receiver must itself be a toString()
 * call on one of the two buffer types. Each match becomes a violation over the whole call chain,
 * carrying the buffer's type name and a replacement text built from the buffer expression's
 * source.
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule.performance;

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

import java.util.List;

import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.StringLiteral;

/**
 * Audit for using the length() of a StringBuffer.toString()
 */
public class UseStringBufferLengthAuditRule extends CompilationUnitAuditRule
{
	/**
	 * Resolved bindings are matched against these descriptors through isIncluded; the two toString
	 * descriptors let the receiver check accept either buffer class.
	 */
	private static final MethodDescriptor LENGTH_DESCRIPTOR = new MethodDescriptor("java.lang.String.length()");
	private static final MethodDescriptor EQUALS_DESCRIPTOR = new MethodDescriptor("java.lang.String.equals(java.lang.Object)");
	private static final MethodDescriptor BUFFER_TOSTRING_DESCRIPTOR = new MethodDescriptor("java.lang.StringBuffer.toString()");
	private static final MethodDescriptor BUILDER_TOSTRING_DESCRIPTOR = new MethodDescriptor("java.lang.StringBuilder.toString()");
	
	/**
	 * Both overloads accept only compilation units and JSP expressions and return false for any
	 * other target or target type.
	 */
	public boolean isAppropriateFor(AnalysisTargetType targetType)
	{
		if (!(targetType instanceof CompilationUnitAnalysisTargetType) && 
			!(targetType instanceof JSPExpressionAnalysisTargetType))
			return false;
	
		return true;	
	}

	public boolean isAppropriateFor(AnalysisTarget target)
	{				
		if (!(target instanceof CompilationUnitAnalysisTarget) &&
			!(target instanceof JSPExpressionAnalysisTarget))
			return false;
		
		return true;
	}
	
	public Analyzer createAnalyzer(AnalysisContext context)
	{
		// The rule is passed twice: once as the owning rule and once as the AnalysisItem the
		// auditor reports under.
		return new UseStringBufferLengthCodeAuditor(this, context, this);		
	}

	public static class UseStringBufferLengthCodeAuditor extends AbstractCodeAuditor
	{
		final UseStringBufferLengthAuditRule auditRule;
		
		public UseStringBufferLengthCodeAuditor(UseStringBufferLengthAuditRule rule, AnalysisContext context, AnalysisItem item)
		{
			super(context, item);
			auditRule = rule;
		}

		// flags buffer.toString().equals("") and buffer.toString().length()
		// where buffer is a StringBuffer or StringBuilder
		public boolean visit(MethodInvocation node)
		{
			// An unresolved binding or a call with no explicit receiver expression leaves nothing
			// to check, so such calls are skipped.
			IMethodBinding bind = node.resolveMethodBinding();
			Expression invokedOn = ASTNodeUtilities.unwrap(node.getExpression());
			if ((bind != null) && (invokedOn != null))
			{
				// The equals test runs first, so one call is never reported both ways; for
				// example, sb.toString().equals("") gives a single violation whose replacement is
				// sb.length() == 0.
				if (isComparingToEmptyString(node, bind) && isCalledOnToStringOfATarget(node, invokedOn))
				{
					addViolation(makeComparingToEmptyStringViolation(node));
				}
				else if (isCheckingLengthOfAString(bind) && isCalledOnToStringOfATarget(node, invokedOn))
				{
					addViolation(makeUsingStringLengthViolation(node));					
				}
			}
			// Returning true lets the visitor descend into receivers and arguments, so nested
			// chains are checked too.
			return true;
		}
		
		private String getTargetTypeName(MethodInvocation node)
		{
			// The name comes from the expression under toString(); for example,
			// sb.toString().length() with a StringBuilder sb gives "StringBuilder". When that
			// expression or its binding is missing, the message still gets one parameter: the
			// empty string.
			Expression invokedOn = getTargetCalledOn(node);
			if (invokedOn != null)
			{
				ITypeBinding typeBind = invokedOn.resolveTypeBinding();
				if (typeBind != null)
					return typeBind.getName();
			}
			return "";
		}

		private AuditViolationImpl makeComparingToEmptyStringViolation(MethodInvocation node)
		{
			int startIndex = node.getStartPosition();
			int endIndex = node.getStartPosition() + node.getLength();
			// For a buffer named buf this builds "buf.length() == 0".
			String replaceWith = new StringBuffer(String.valueOf(getSource(getTargetCalledOn(node)))).append(".length() == 0").toString();
			// Inside another expression, such as under '!', parentheses keep the comparison whole.
			if (node.getParent() instanceof Expression) replaceWith = "(" + replaceWith + ")";
			String targetTypeName = getTargetTypeName(node);

			// The span runs from the start of the buffer expression to the end of equals(...), so
			// applying the replacement rewrites the whole chain.
			AuditViolationImpl violation = new AuditViolationImpl("com.lanrivia.assist.eclipse.audit.useStringBufferLength.comparingToEmptyString",
			                                                      getContext(), startIndex, endIndex, new String[] { targetTypeName });
			violation.setResolutionParameter("replacementText", replaceWith);
			
			return violation;			
		}		

		private AuditViolationImpl makeUsingStringLengthViolation(MethodInvocation node)
		{
			int startIndex = node.getStartPosition();
			int endIndex = node.getStartPosition() + node.getLength();
			// No parentheses are added here, because a method call already binds as tightly as the
			// original chain; buf.toString().length() becomes buf.length().
			String replaceWith = new StringBuffer(String.valueOf(getSource(getTargetCalledOn(node)))).append(".length()").toString();
			String targetTypeName = getTargetTypeName(node);
			
			AuditViolationImpl violation = new AuditViolationImpl("com.lanrivia.assist.eclipse.audit.useStringBufferLength.usingStringLength",
			                                                      getContext(), startIndex, endIndex, new String[] { targetTypeName });
			violation.setResolutionParameter("replacementText", replaceWith);
			
			return violation;			
		}		

		private Expression getTargetCalledOn(MethodInvocation node)
		{
			// Walks down two receivers: from the outer equals or length call to its toString()
			// receiver, then to that call's own receiver, the buffer. Returns null when the outer
			// receiver is not a method invocation.
			Expression invokedOn = ASTNodeUtilities.unwrap(node.getExpression());
			if (invokedOn instanceof MethodInvocation)
				return ASTNodeUtilities.unwrap(((MethodInvocation) invokedOn).getExpression());
			else
				return null;
		}
		
		private boolean isCheckingLengthOfAString(IMethodBinding bind)
		{
			return LENGTH_DESCRIPTOR.isIncluded(bind);
		}
		
		private boolean isCalledOnToStringOfATarget(MethodInvocation node, Expression target)
		{
			// Only a receiver that is itself an invocation, and whose binding matches one of the
			// two toString descriptors, qualifies.
			if (target instanceof MethodInvocation)
			{
				IMethodBinding methodBind = ((MethodInvocation) target).resolveMethodBinding();				
				if (BUFFER_TOSTRING_DESCRIPTOR.isIncluded(methodBind) ||
					BUILDER_TOSTRING_DESCRIPTOR.isIncluded(methodBind))
					return true;
			}
			return false;
		}

		private boolean isComparingToEmptyString(MethodInvocation node, IMethodBinding bind)
		{
			if (EQUALS_DESCRIPTOR.isIncluded(bind))	
			{						
				// Exactly one argument is required, and it must be a string literal with an empty
				// value. equals(s) with an empty variable, or equals("" + ""), is not flagged,
				// because neither argument is a StringLiteral node.
				List args = node.arguments();
				if (args.size() == 1 && args.get(0) instanceof StringLiteral &&
					((StringLiteral) args.get(0)).getLiteralValue().length() == 0)
					return true;
			}
			
			return false;
		}
	}
}
