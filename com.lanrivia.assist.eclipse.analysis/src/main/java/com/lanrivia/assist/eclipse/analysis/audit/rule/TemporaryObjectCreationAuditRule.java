/*
 * Flags calls of the form new X(arg).toString(), where X's simple name is one of the listed number
 * types. visit narrows the match in steps: the method must be toString with no arguments, and the
 * receiver's type must be in NUMBER_TYPES. After one layer of parentheses is removed, the receiver
 * must be a one-argument constructor call. Each match yields a violation carrying the type name.
 * Where a static X.toString(arg) form is offered, the violation also gets replacement text.
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.engine.compilationunit.CompilationUnitAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.compilationunit.CompilationUnitAnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPExpressionAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPExpressionAnalysisTargetType;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jdt.core.dom.ClassInstanceCreation;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.ParenthesizedExpression;

public class TemporaryObjectCreationAuditRule extends CompilationUnitAuditRule
{	
	/**
	 * Simple names matched against ITypeBinding.getName(); the set is filled once by the static
	 * initializer below and only read afterwards.
	 */
	protected static final Set NUMBER_TYPES = new HashSet();
	static
	{
		NUMBER_TYPES.add("BigDecimal");
		NUMBER_TYPES.add("BigInteger");
		NUMBER_TYPES.add("Double");
		NUMBER_TYPES.add("Float");
		NUMBER_TYPES.add("Integer");
		NUMBER_TYPES.add("Long");
		NUMBER_TYPES.add("Short");	
	}
	
	public static class TemporaryObjectCreationCodeAuditor extends AbstractCodeAuditor
	{
		public TemporaryObjectCreationCodeAuditor(TemporaryObjectCreationAuditRule rule, AnalysisContext context, AnalysisItem descriptor)
		{
			super(context, descriptor);
			this.rule = rule;
		}
		
		final TemporaryObjectCreationAuditRule rule;
				
		public boolean visit(MethodInvocation node)
		{
			String methodName = node.getName().getIdentifier();
			// Only the zero-argument toString() is considered.
			if(!methodName.equals("toString") || node.arguments().size() != 0)
				return true;
			
			Expression subject = node.getExpression();
			// The subject is null for an unqualified call like `toString()`,
			// which is an implicit reference to `this`.
			if(subject == null)
				return true; 
			
			// For new Integer(5).toString(), this is the binding of the created object, with
			// simple name Integer.
			ITypeBinding type = subject.resolveTypeBinding();
			if(type == null || !NUMBER_TYPES.contains(type.getName()))
				return true;
			
			// Only one layer is removed: ((new Integer(5))).toString() still leaves a
			// ParenthesizedExpression and is skipped by the next test.
			if(subject instanceof ParenthesizedExpression)
				subject = ((ParenthesizedExpression) subject).getExpression();
			
			// Receivers such as variables or method results are not reported; only a freshly
			// constructed object is.
			if(!(subject instanceof ClassInstanceCreation))
				return true;
			
			List arguments = ((ClassInstanceCreation) subject).arguments();
			// Constructors with zero or several arguments, such as new BigDecimal(unscaled,
			// scale), are not reported.
			if(arguments.size() != 1)
				return true;
			Expression argument = (Expression) arguments.get(0);
			// BigDecimal and BigInteger have no static toString(arg), and the others take no
			// String argument, so no replacement is suggested for them.
			ITypeBinding argumentType = argument.resolveTypeBinding();
			// Worked cases: new Integer(5) has an int argument, so the flag is true. new
			// Integer("5") has a String argument and new BigInteger(x) has a "Big" name, so both
			// are false. An unresolved argument type leaves the flag true.
			boolean hasStaticToString = !type.getName().startsWith("Big")
				&& (argumentType == null || !"java.lang.String".equals(argumentType.getQualifiedName()));
			
			int start = node.getStartPosition();
			int end = start + node.getLength();
			AuditViolationImpl violation = new AuditViolationImpl(
				"com.lanrivia.assist.eclipse.audit.temporaryObjectCreation.toString",
				getContext(),
				start,
				end,
				new String[] {type.getName()});

			if(hasStaticToString)
				violation.setResolutionParameter(
					"replacementText",
					new StringBuffer()
						.append(type.getName())
						.append(".toString(")
						.append(getSource(argument))
						.append(")")
						.toString());
			// Set whether or not a replacement was offered.
			violation.setResolutionParameter(
				"recommendationParam1",
				type.getName());
			
			addViolation(violation);
			
			// Returning true continues traversal into the receiver and its arguments.
			return true;
		}		
	}
	
	/* (non-Javadoc)
	 * @see com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem#getDefaultSeverity()
	 */
	public int getDefaultSeverity()
	{
		return LOW_SEVERITY;
	}

	/* (non-Javadoc)
	 * @see com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem#isAppropriateFor(com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTargetType)
	 */
	public boolean isAppropriateFor(AnalysisTargetType targetType)
	{
		// Only valid for AnalysisTargets that are Java source.
		if( !(targetType instanceof CompilationUnitAnalysisTargetType) &&
			!(targetType instanceof JSPExpressionAnalysisTargetType) )
		   return false;
		// True only for compilation-unit and JSP expression target types.
		return true;
	}

	/* (non-Javadoc)
	 * @see com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem#isAppropriateFor(com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget)
	 */
	public boolean isAppropriateFor(AnalysisTarget target)
	{
		// Only valid for AnalysisTargets that are Java source.
		if( !(target instanceof CompilationUnitAnalysisTarget) &&
			!(target instanceof JSPExpressionAnalysisTarget) )
		   return false;
		return true;
	}

	public Analyzer createAnalyzer(AnalysisContext context)
	{
		// The rule is passed as both the rule and the descriptor.
		return new TemporaryObjectCreationCodeAuditor(this, context, this);
	}
}
