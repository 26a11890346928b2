package com.lanrivia.assist.eclipse.analysis.audit.rule.performance;

import com.lanrivia.assist.eclipse.analysis.audit.assistant.LineInfoAssistant;
import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditContext;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.rule.CompilationUnitAuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.util.LineInfo;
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
import com.lanrivia.assist.eclipse.analysis.util.SourceCodeUtilities;
import com.lanrivia.eclipse.analysis.utilities.binding.ITypeBindingUtilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.ExpressionStatement;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.InfixExpression;
import org.eclipse.jdt.core.dom.MethodInvocation;

/**
 * A rule that validates that string concatenation is not done within a call to append().
 */
public class ConcatenationInAppendAuditRule extends CompilationUnitAuditRule
{
	/**
	 * The names of the methods that this rule is checking.
	 */
	protected static final Map METHOD_SELECTORS = new HashMap();
	static
	{
		// Keys are the method names checked. Values are the method used for every split call
		// except the last, which keeps the original name. So out.println(a + b) becomes
		// out.print(a); then out.println(b);, and only one line terminator is written.
		METHOD_SELECTORS.put("append", "append"); //$NON-NLS-1$ //$NON-NLS-2$
		METHOD_SELECTORS.put("print", "print"); //$NON-NLS-1$ //$NON-NLS-2$
		METHOD_SELECTORS.put("println", "print"); //$NON-NLS-1$ //$NON-NLS-2$
		METHOD_SELECTORS.put("write", "write"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Creates an instance of <code>ConcatenationInAppendAuditRule</code>.
	 */
	public ConcatenationInAppendAuditRule()
	{
		super();
	}
	
	/*
	 * @see com.lanrivia.assist.eclipse.analysis.audit.rule.AuditRule#isAppropriateFor(com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTargetType)
	 */
	public boolean isAppropriateFor(AnalysisTargetType targetType)
	{
		if (!(targetType instanceof CompilationUnitAnalysisTargetType)
				&& !(targetType instanceof JSPExpressionAnalysisTargetType))
			return false;
		else
			return true;
	}
	/*
	 * @see com.lanrivia.assist.eclipse.analysis.audit.rule.AuditRule#isAppropriateFor(com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget)
	 */
	public boolean isAppropriateFor(AnalysisTarget target)
	{
		if (!(target instanceof CompilationUnitAnalysisTarget)
				&& !(target instanceof JSPExpressionAnalysisTarget))
			return false;
		else
			return true;
	}
	/*
	 * @see com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule#createAnalysisAssistants(com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext)
	 */
	public void createAnalysisAssistants(AnalysisContext context)
	{
		context.createAnalysisAssistant(
			assistantClass == null ?
				(assistantClass = loadAssistantClass()) :
				assistantClass);
	}
	/*
	 * @see com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem#createAnalyzer(AnalysisContext)
	 */
	public Analyzer createAnalyzer(AnalysisContext context)
	{
		return new ConcatenationInAppendCodeAuditor(this, context, this);
	}

	static private Class loadAssistantClass() {
		try 
		{
			return Class.forName("com.lanrivia.assist.eclipse.analysis.audit.assistant.LineInfoAssistant");
		} 
		catch (ClassNotFoundException e) 
		{
			// Rethrown as an Error so callers need not declare the checked exception.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
	
	/**
	 * Filled on first use, either by createAnalysisAssistants or by the auditor constructor. Both
	 * later reuse it.
	 */
	static Class assistantClass = null;

	/**
	 * An AST visitor that determines whether string concatenation is done within a call to append.
	 */
	public static class ConcatenationInAppendCodeAuditor extends AbstractCodeAuditor
	{
		private LineInfoAssistant assistant;
		private static final String NON_NLS_TAG = "$NON-NLS-"; //$NON-NLS-1$
		final ConcatenationInAppendAuditRule owner;
		
		/*
		 * @see AbstractCodeAuditor
		 */
		public ConcatenationInAppendCodeAuditor(ConcatenationInAppendAuditRule owner, AnalysisContext context, AnalysisItem item)
		{
			super(context, item);
			this.owner = owner;
			Class c = assistantClass;
			if (c == null) {
				try 
				{
					c = Class.forName("com.lanrivia.assist.eclipse.analysis.audit.assistant.LineInfoAssistant");
				} 
				catch (ClassNotFoundException e) 
				{
					throw new NoClassDefFoundError(e.getMessage());
				}
				assistantClass = c;
			}
			this.assistant = (LineInfoAssistant) context.getAnalysisAssistant(c);
		}
		/*
		 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.MethodInvocation)
		 */
		public boolean visit(MethodInvocation node)
		{
			if (isViolation(node))
			{
				InfixExpression argument = (InfixExpression) node.arguments().get(0);
				int argumentStart = argument.getStartPosition();
				// The violation covers only the concatenated argument. The replacement range
				// starts at the receiver and runs to the end of the line.
				int argumentEnd = argumentStart + argument.getLength();
				int nodeStart = node.getStartPosition();
				String replacement = computeReplacement(node, argument);
				AuditViolationImpl violation = new AuditViolationImpl(
					"com.lanrivia.assist.eclipse.audit.concatenationInAppend.concatenation", //$NON-NLS-1$
					getContext(),
					argumentStart,
					argumentEnd,
					new String[] { node.getName().getIdentifier() });
				// Without line info, or when the call is not a statement of its own, there is no
				// quick fix, but the violation is still reported.
				if (replacement != null && node.getParent() instanceof ExpressionStatement)
				{
					violation.setResolutionParameter("replacementStart", new Integer(nodeStart)); //$NON-NLS-1$
					violation.setResolutionParameter("replacementEnd", new Integer(computeReplacementEnd(node))); //$NON-NLS-1$
					violation.setResolutionParameter("replacementText", replacement); //$NON-NLS-1$
				}
				addViolation(violation);
			}
			return true;
		}
		/**
		 * Return true if the messageSend argument is a binary expression (Concatenation) of Strings.
		 *
		 * @param methodInvocation the method invocation to be checked.
		 *
		 * @return whether the argument is a Concatenation.
		 */
		private boolean isViolation(MethodInvocation methodInvocation)
		{
			String identifier = methodInvocation.getName().getIdentifier();
			if (!METHOD_SELECTORS.containsKey(identifier))
				return false;
			Expression expression = methodInvocation.getExpression();
			// An unqualified call has no receiver to repeat on each generated line, so it is not
			// flagged.
			if (expression == null)
				return false;
			List arguments = methodInvocation.arguments();
			if (arguments.size() != 1)
				return false;
			Expression argument = (Expression) arguments.get(0);
			// Only String-typed infix expressions count, so numeric sums such as i + j are passed
			// over.
			if ((!(argument instanceof InfixExpression))
					|| !ITypeBindingUtilities.isString(argument.resolveTypeBinding()))
				return false;
			InfixExpression concatenation = (InfixExpression) argument;

			// Check that we have a method
			ITypeBinding typeBinding = expression.resolveTypeBinding();
			if (typeBinding == null)
				return false;
			// getDeclaredMethods lists only methods declared on the receiver's own type, not
			// inherited ones. So a receiver whose matching method comes only from a supertype
			// produces no violation.
			IMethodBinding[] methodBindings = typeBinding.getDeclaredMethods();
			// Every operand must fit some single-parameter overload of the same name. Otherwise
			// splitting the call into one call per operand would not compile or would pick a
			// different method. For example, sb.append(s + obj) needs an append whose parameter
			// accepts obj's type.
			if (!hasMethodMatching(methodBindings, identifier, concatenation.getLeftOperand().resolveTypeBinding()))
				return false;
			if (!hasMethodMatching(methodBindings, identifier, concatenation.getRightOperand().resolveTypeBinding()))
				return false;
			List extendedOperands = concatenation.extendedOperands();
			for (int i = 0; i < extendedOperands.size(); i++)
			{
				if (!hasMethodMatching(methodBindings, identifier, ((Expression) extendedOperands.get(i)).resolveTypeBinding()))
					return false;
			}

			return true;
		}
		/**
		 * Return true if one of the given methods has the given name and a single parameter to which
		 * the argument type is a valid method invocation conversion.
		 *
		 * @param methodBindings the methods to be searched.
		 * @param methodName the name of the method.
		 * @param argumentType the type of the argument to be passed.
		 *
		 * @return whether a matching single-parameter method exists.
		 */
		private boolean hasMethodMatching(IMethodBinding[] methodBindings, String methodName, ITypeBinding argumentType)
		{
			for (int i = 0; i < methodBindings.length; i++)
			{
				IMethodBinding methodBinding = methodBindings[i];
				if (methodBinding.getName().equals(methodName))
				{
					ITypeBinding[] parameters = methodBinding.getParameterTypes();
					if (parameters.length == 1
							&& ASTNodeUtilities.isValidMethodInvocationConversion(argumentType, parameters[0]))
						return true;
				}
			}
			return false;
		}
		/**
		 * Compute the replacement for the specified method invocation.
		 */
		private String computeReplacement(MethodInvocation node, InfixExpression argument)
		{
			LineInfo info = assistant.getBuilder().getLineInfoForOffset(node.getStartPosition());
			if (info == null)
				return null;
			String source = ((AuditContext) context).getSource();
			String indent = info.getIndentation(source);
			String eol = SourceCodeUtilities.getEndOfLineForSource(source);
			String expression = getSource(node.getExpression());
			String methodName = node.getName().getIdentifier();
			String replacementMethodName = (String) METHOD_SELECTORS.get(methodName);
			List extendedOperands = argument.extendedOperands();
			int extendedCount = extendedOperands.size();
			// The left and right operands always exist, and extended operands add to them. For a +
			// b + c + d there are 2 extended operands, so 4 calls are produced.
			int argumentCount = extendedCount + 2;
			Expression[] newArguments = new Expression[argumentCount];
			newArguments[0] = argument.getLeftOperand();
			newArguments[1] = argument.getRightOperand();
			for (int i = 0; i < extendedCount; i++)
				newArguments[i+2] = (Expression) extendedOperands.get(i);

			// Set up comments for NonNLS markers if necessary
			String[] nonNLSComments;
			String comment;
			int commentStart = info.getEndOfLineCommentStart();
			if (commentStart >= 0)
			{
				comment = source.substring(commentStart, info.getLineStart() + info.getLineLength());
				if (comment.indexOf(NON_NLS_TAG) >= 0)
				{
					// Offsets are made absolute by adding the first non-whitespace offset, so
					// findArgument can compare them with AST start positions. Only the code before
					// the end-of-line comment is scanned.
					int[] indexes = getIndexesOfLiteralStrings(source.substring(info.getFirstNonWhitespace(), commentStart), info.getFirstNonWhitespace());
					negateNonNLSIndexes(indexes, comment);
					nonNLSComments = createNonNLSComments(newArguments, indexes);
					// Tags are removed from the trailing comment because they are re-emitted,
					// renumbered, after each generated statement.
					comment = stripNonNLSTags(comment);
				}
				else
				{
					nonNLSComments = new String[argumentCount];
				}
			}
			else
			{
				comment = null;
				// An array of nulls means no tag comments are appended.
				nonNLSComments = new String[argumentCount];
			}

			// Separate the expressions onto separate lines
			StringBuffer replacement = new StringBuffer();
			// The first statement goes where the original call started and keeps that line's
			// existing indentation. Later statements get an end-of-line plus the copied
			// indentation.
			for (int i = 0; i < argumentCount; i++)
			{
				if (i > 0)
				{
					replacement.append(eol);
					replacement.append(indent);
				}
				replacement.append(expression);
				replacement.append('.');
				// last statement uses the original method, it's not necessarily the same as append()
				if (i == newArguments.length - 1)
					replacement.append(methodName);
				else
					replacement.append(replacementMethodName);
				replacement.append('(');
				replacement.append(getSource(newArguments[i]));
				replacement.append(')');
				replacement.append(';');
				if (nonNLSComments[i] != null)
				{
					replacement.append(' ');
					replacement.append(nonNLSComments[i]);
				}
			}
			// The trailing comment, with its tags already removed, follows the last generated
			// statement.
			if (comment != null)
			{
				replacement.append(' ');
				replacement.append(comment);
			}

			return replacement.toString();
		}
		/**
		 * Compute the end of the replacement range.
		 */
		private int computeReplacementEnd(MethodInvocation node)
		{
			int nodeEnd = node.getStartPosition() + node.getLength();
			LineInfo info = assistant.getBuilder().getLineInfoForOffset(nodeEnd);
			// The replacement runs to the end of the line on which the invocation ends, so the
			// original semicolon and trailing comment are replaced as well. They are re-emitted
			// from computeReplacement.
			return info.getLineStart() + info.getLineLength() - 1;
		}
		/**
		 * Return an array containing the negated starting indexes of the literal (quoted) strings in the specified text. 
		 */
		private int[] getIndexesOfLiteralStrings(String text, int lineStart)
		{
			int length = text.length();
			boolean inComment = false;
			boolean inChar = false;
			boolean inString = false;
			ArrayList starts = new ArrayList();
		
			for (int i = 0; i < length; i++)
			{
				char c = text.charAt(i);
				if (inComment)
				{
					if (c == '*' && i + 1 < length && text.charAt(i + 1) == '/')
					{
						i++;
						inComment = false;
					}
				}
				else if (inChar)
				{
					if (c == '\\')
						i++;
					else if (c == '\'')
					{
						inChar = false;
					}
				}
				else if (inString)
				{
					if (c == '\\')
						i++;
					else if (c == '"')
					{
						inString = false;
					}
				}
				else
				{
					// Only block comments need skipping here, because the text passed in stops
					// before any end-of-line comment.
					if (c == '/' && i + 1 < length && text.charAt(i + 1) == '*')
					{
						i++;
						inComment = true;
					}
					else if (c == '\'')
					{
						// Char literals are tracked so that a quote character written as a char
						// literal does not start a string. Inside a literal the character after a
						// backslash is skipped, so an escaped quote does not end it.
						inChar = true;
					}
					else if (c == '"')
					{
						inString = true;
						starts.add(new Integer(lineStart + i));
					}
				}
			}
		
			// To avoid having to search for each literal twice, we rely on there being a NonNLS tag
			// in the comment if the literal is non-translatable. Once we find the tag we can determine
			// which literal it refers to. Initially we assume all strings are translatable.
			// To indicate this to the following logic, we negate the index.
			int count = starts.size();
			int[] result = new int[count];
			for (int i = 0; i < count; i++)
			{
				// Every offset is stored negated, so a negative entry means "translatable".
				// negateNonNLSIndexes flips an entry to positive only when a matching tag exists.
				result[i] = -((Integer) starts.get(i)).intValue();
			}
			return result;
		}
		/**
		 * Based on the tags in the comment, determine whether the corresponding string in the indexed array
		 * is translatable. To avoid bumping into existing tags, I indicate the inverse. Thus I search the
		 * comment for tags, count them and then negate the corresponding entry in the indexed array.
		 */
		private void negateNonNLSIndexes(int[] indexes, String comment)
		{
			int indexCount = indexes.length;
			int commentSize = comment.length();
			int tagStart = comment.indexOf(NON_NLS_TAG);
			while (tagStart >= 0)
			{
				tagStart += NON_NLS_TAG.length();
				int tagEnd = tagStart;
				while (tagEnd < commentSize && Character.isDigit(comment.charAt(tagEnd)))
				{
					tagEnd++;
				}
				int nonNLSIndex;
				try
				{
					// Tag numbers are 1-based: $NON-NLS-2$ refers to the second literal on the
					// line. Numbers outside the literal count are ignored. The "< 0" check keeps a
					// repeated tag from flipping an entry back to negative. A tag with no digits
					// parses "" and throws, which is caught below.
					nonNLSIndex = Integer.parseInt(comment.substring(tagStart, tagEnd)) - 1;
					if (nonNLSIndex >= 0 && nonNLSIndex < indexCount && indexes[nonNLSIndex] < 0)
					{
						indexes[nonNLSIndex] = -indexes[nonNLSIndex];
					}
				}
				catch (NumberFormatException exc)
				{
					// Ignore the malformed comment text
				}
				tagStart = comment.indexOf(NON_NLS_TAG, tagEnd);
			}
		}
		/**
		 * For all of the non-negative indexes in the array, create a NonNLS tag numbered by the literal's
		 * position on its new line. Return those strings in a new array, one entry per argument.
		 */
		private String[] createNonNLSComments(Expression[] arguments, int[] indexes)
			{
			int argumentCount = arguments.length;
			int indexCount = indexes.length;
			String[] comments = new String[argumentCount];
			int[] literalsOnLine = new int[argumentCount]; // counts number of literals on each line
		
			// Create comments for all non-translatable literals
			for (int i = 0; i < indexCount; i++)
			{
				if (indexes[i] >= 0)
				{
				// If the index is negative, then the string is translatable and we ignore it
				int argumentIndex = findArgument(arguments, indexes[i]);
				if (argumentIndex < 0) // can't find the argument
					{
						// We don't know where this literal goes, assume it goes on every line
						for (int j = 0; j < argumentCount; j++)
						{
							// Each new line numbers its own literals from 1. If a literal's
							// argument can't be found, every line gets a tag, so no line loses its
							// marker.
							int literalIndex = ++literalsOnLine[j];
							if (comments[j] == null)
							{
								comments[j] = new StringBuffer("//").append(NON_NLS_TAG).append(Integer.toString(literalIndex)).append('$').toString(); //$NON-NLS-1$
							}
							else
							{
								comments[j] = new StringBuffer(comments[j]).append(" //").append(NON_NLS_TAG).append(Integer.toString(literalIndex)).append('$').toString(); //$NON-NLS-1$
							}
						}
					}
					else // add the literal to the proper line
					{
						// For example, if the second and third literals of the original line both
						// fall in argument 1, that line gets //$NON-NLS-1$ //$NON-NLS-2$.
						int literalIndex = ++literalsOnLine[argumentIndex];
						if (comments[argumentIndex] == null)
						{
							comments[argumentIndex] = new StringBuffer("//").append(NON_NLS_TAG).append(Integer.toString(literalIndex)).append('$').toString(); //$NON-NLS-1$
						}
						else
						{
							comments[argumentIndex] = new StringBuffer(comments[argumentIndex]).append(" //").append(NON_NLS_TAG).append(Integer.toString(literalIndex)).append('$').toString(); //$NON-NLS-1$
						}
					}
				}
			}
		
			return comments;
		}
		/**
		 * Return the index in an argument array whose span includes the specified source index.
		 */
		private int findArgument(Expression[] arguments, int index)
		{
			int argumentCount = arguments.length;
			for (int i = 0; i < argumentCount; i++)
			{
				int start = arguments[i].getStartPosition();
				int end = start + arguments[i].getLength();
				// The end is inclusive, so an offset at a span's end still matches that argument.
				if (start <= index && index <= end)
					return i;
			}
		
			return -1;
		}
		/**
		 * Remove the NonNLS tags from the comment. Return null if only slashes and whitespace remain.
		 */
		private String stripNonNLSTags(String comment)
		{
			int commentSize = comment.length();
			int tagStart = comment.indexOf(NON_NLS_TAG);
			while (tagStart >= 0)
			{
				int tagEnd = tagStart + NON_NLS_TAG.length();
				if (tagStart > 0 && comment.charAt(tagStart - 1) == '/' && --tagStart > 0 && comment.charAt(tagStart - 1) == '/')
				{
					--tagStart;
				}
				while (tagEnd < commentSize && Character.isDigit(comment.charAt(tagEnd)))
				{
					tagEnd++;
				}
				// Consumes the closing '$' of the tag when present.
				if (tagEnd < commentSize && comment.charAt(tagEnd) == '$')
				{
					tagEnd++;
				}
				comment = new StringBuffer(comment.substring(0, tagStart)).append(comment.substring(tagEnd)).toString();
				commentSize = comment.length();
				tagStart = comment.indexOf(NON_NLS_TAG, tagStart);
			}
		
			// Returns null if only slashes and whitespace are left, so no empty comment is
			// emitted.
			for (int i = 0; i < commentSize; i++)
				{
				char c = comment.charAt(i);
				if (!Character.isWhitespace(c) && c != '/')
				{
					// Force the comment to start with two slashes.
					return new StringBuffer("//").append(comment).toString(); //$NON-NLS-1$
				}
			}
	
			return null;
		}
	}
}
