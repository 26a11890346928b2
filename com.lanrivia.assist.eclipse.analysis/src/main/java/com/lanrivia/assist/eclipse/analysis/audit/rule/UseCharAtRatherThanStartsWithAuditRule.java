/*
 * Flags calls of the form `s.startsWith("c")` whose argument is a one-character string literal and
 * whose receiver's type is a class named String, and attaches a fix that tests the first character
 * directly. The rule accepts compilation-unit and JSP-expression targets and creates a nested
 * auditor for each. The auditor's visit method filters the call, then picks the plain or negated
 * form and stores the text range and replacement text on the violation as resolution parameters.
 * Its private helpers detect negation, escape the character for a char literal, and decide whether
 * the new `&&` or `||` expression needs parentheses.
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractAuditRule;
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

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.Assignment;
import org.eclipse.jdt.core.dom.ConditionalExpression;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.ParenthesizedExpression;
import org.eclipse.jdt.core.dom.PrefixExpression;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.StringLiteral;

public class UseCharAtRatherThanStartsWithAuditRule extends CompilationUnitAuditRule
{
	public boolean isEnabledByDefault()
	{
		return true;
	}
	
	public boolean isAppropriateFor(AnalysisTargetType targetType)
	{
		// Both this check and the target check accept the same two kinds, compilation units and
		// JSP expressions, and reject every other kind.
		if( !(targetType instanceof CompilationUnitAnalysisTargetType) && !(targetType instanceof JSPExpressionAnalysisTargetType) )
			return false;
		else
			return true;
	}

	public boolean isAppropriateFor(AnalysisTarget target)
	{
		if( !(target instanceof CompilationUnitAnalysisTarget) && !(target instanceof JSPExpressionAnalysisTarget) )
			return false;
		else
			return true;
	}

	public Analyzer createAnalyzer(AnalysisContext context)
	{
		return new UseCharAtRatherThanStartsWithCodeAuditor(this,context, this);
	}
	
	public static class UseCharAtRatherThanStartsWithCodeAuditor extends AbstractCodeAuditor
	{
		final UseCharAtRatherThanStartsWithAuditRule rule;

		public UseCharAtRatherThanStartsWithCodeAuditor(UseCharAtRatherThanStartsWithAuditRule rule, AnalysisContext contextParam, AnalysisItem parentParam)
		{
			super(contextParam, parentParam);
			this.rule = rule;
		}
	
		public boolean visit( MethodInvocation node )
		{
			SimpleName methodName = node.getName();
			String identifier = methodName.getIdentifier();
			// Each failed filter returns true so the visitor still descends into the call's
			// receiver and arguments, where further matching calls may sit.
			if (!identifier.equals("startsWith")) //$NON-NLS-1$
				return true;
				
			if (node.arguments().size() != 1)
				return true;
				
			Expression parameter = (Expression) node.arguments().get(0);
			
			if (!(parameter instanceof StringLiteral))
				return true;
				
			String stringLiteralValue = ((StringLiteral)parameter).getLiteralValue();
			// Only one-character literals qualify, so `s.startsWith("ab")` and `s.startsWith("")`
			// are left alone.
			if (stringLiteralValue.length() != 1)
				return true;
				
			stringLiteralValue = escapeCharLiteral(stringLiteralValue);
			Expression callee = node.getExpression();
			// An unqualified `startsWith("c")` has no receiver to rewrite around, so it is
			// skipped.
			if (callee == null)
				return true;
				
			ITypeBinding calleeType = callee.resolveTypeBinding();
			if (calleeType == null)
				return true;
				
			// Only the simple type name is compared, and an unresolved binding skips the call.
			if (!calleeType.isClass() || !calleeType.getName().equals("String")) //$NON-NLS-1$
				return true;
				
			int replacementStart;
			int replacementEnd;
			
			// The violation's own range runs from just after the receiver to the end of the call,
			// covering `.startsWith("c")`; the resolution range set below is different and ends on
			// its last character rather than one past it.
			replacementStart = callee.getStartPosition()+callee.getLength();
			replacementEnd = node.getStartPosition()+node.getLength();
			AuditViolationImpl result = new AuditViolationImpl("com.lanrivia.assist.eclipse.audit.useCharAtRatherThanStartsWith.useCharAt", getContext(), replacementStart, replacementEnd, AbstractAuditRule.EMPTY_PARAMETERS); //$NON-NLS-1$
			
			// A negated call such as `!s.startsWith("a")` is replaced as a whole by `s.length() ==
			// 0 || s.charAt(0) != 'a'`, so an empty string still yields true, as the negation did.
			if (isLogicalNegation(node.getParent()))
			{
				ASTNode negation = node.getParent();
				// isLogicalNegation already looked past parentheses, so this climbs out of
				// `!(s.startsWith("a"))` to the prefix expression itself.
				while (negation instanceof ParenthesizedExpression)
					negation = negation.getParent();
				replacementStart = negation.getStartPosition();
				replacementEnd = replacementStart+negation.getLength()-1;
				result.setResolutionParameter("replacementStart", new Integer(replacementStart)); //$NON-NLS-1$
				result.setResolutionParameter("replacementEnd", new Integer(replacementEnd)); //$NON-NLS-1$
				if (needsParenthesesForConditionalOr(negation))
					result.setResolutionParameter("replacementText", new StringBuffer("(").append(getSource(callee)).append(".length() == 0 || ").append(getSource(callee)).append(".charAt(0) != '").append(stringLiteralValue).append("')").toString()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
				else
					result.setResolutionParameter("replacementText", new StringBuffer(String.valueOf(getSource(callee))).append(".length() == 0 || ").append(getSource(callee)).append(".charAt(0) != '").append(stringLiteralValue).append("'").toString()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
			}
			else
			{
				replacementStart = node.getStartPosition();
				// Here `s.startsWith("a")` becomes `s.length() > 0 && s.charAt(0) == 'a'`, and the
				// length test keeps charAt(0) from failing on an empty string.
				replacementEnd--;
				result.setResolutionParameter("replacementStart", new Integer(replacementStart)); //$NON-NLS-1$
				result.setResolutionParameter("replacementEnd", new Integer(replacementEnd)); //$NON-NLS-1$
				if (needsParenthesesForConditionalAnd(node))
					result.setResolutionParameter("replacementText", new StringBuffer("(").append(getSource(callee)).append(".length() > 0 && ").append(getSource(callee)).append(".charAt(0) == '").append(stringLiteralValue).append("')").toString()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
				else
					result.setResolutionParameter("replacementText", new StringBuffer(String.valueOf(getSource(callee))).append(".length() > 0 && ").append(getSource(callee)).append(".charAt(0) == '").append(stringLiteralValue).append("'").toString()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
			}

			addViolation(result);

			return true;
		}
			
		/**
		 * Walks up through any enclosing parentheses and returns true only when the first other
		 * ancestor is a `!` prefix; other prefix operators such as `-` give false.
		 */
		private boolean isLogicalNegation(ASTNode astNode)
		{
			if (astNode instanceof PrefixExpression)
			{
				if (((PrefixExpression) astNode).getOperator() == PrefixExpression.Operator.NOT)
					return true;
				else
					return false;
			}
			else if (astNode instanceof ParenthesizedExpression)
				return isLogicalNegation(((ParenthesizedExpression) astNode).getParent());
				
			return false;
		}

		private String escapeCharLiteral(String value)
		{
			// Callers pass exactly one character. Quote, backslash and the named escapes get their
			// Java escape sequence, other control characters and DEL become an octal escape
			// (character 1 becomes `\1`), and anything else is returned unchanged.
			char c = value.charAt(0);
			switch (c)
			{
				case '\'': return "\\'"; //$NON-NLS-1$
				case '\\': return "\\\\"; //$NON-NLS-1$
				case '\n': return "\\n"; //$NON-NLS-1$
				case '\r': return "\\r"; //$NON-NLS-1$
				case '\t': return "\\t"; //$NON-NLS-1$
				case '\b': return "\\b"; //$NON-NLS-1$
				case '\f': return "\\f"; //$NON-NLS-1$
			}
			if (c < 0x20 || c == 0x7f)
				return "\\" + Integer.toOctalString(c); //$NON-NLS-1$
			return value;
		}
			
		private boolean needsParenthesesForConditionalOr(ASTNode node)
		{
			// Any expression parent other than a conditional, an assignment or existing
			// parentheses gets parentheses, e.g. `!s.startsWith("a") && b` becomes `(s.length() ==
			// 0 || s.charAt(0) != 'a') && b`; a statement parent gets none.
			ASTNode parent = node.getParent();
			if (parent instanceof Expression
					&& !(parent instanceof ConditionalExpression)
					&& !(parent instanceof Assignment)
					&& !(parent instanceof ParenthesizedExpression))
				return true;
				
			return false;
		}
			
		private boolean needsParenthesesForConditionalAnd(ASTNode node)
		{
			// Same test as the `||` case but applied to the call itself, e.g. `s.startsWith("a")
			// == flag` needs the wrapped form to keep the comparison on the whole test.
			ASTNode parent = node.getParent();
			if (parent instanceof Expression
					&& !(parent instanceof ConditionalExpression)
					&& !(parent instanceof Assignment)
					&& !(parent instanceof ParenthesizedExpression))
				return true;
				
			return false;
		}
	}
}
