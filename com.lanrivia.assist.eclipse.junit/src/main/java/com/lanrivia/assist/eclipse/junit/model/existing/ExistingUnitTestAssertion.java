/*
 * Wraps one JUnit-style assert or fail call in a test method's syntax tree and exposes its
 * message, expected, actual and delta arguments as source text. The constructor, and any edit that
 * produces a new invocation node, goes through initializeFrom. initializeFrom sorts the arguments
 * into those roles by method name and argument count, using isString to tell a leading message
 * from a value. Every edit opens with startEdit, calls commitEdit on success and calls endEdit in
 * a finally block. A lazily built designator string and equality on method name, expected and
 * actual source give assertions a comparable identity.
 */
package com.lanrivia.assist.eclipse.junit.model.existing;

import com.lanrivia.assist.eclipse.analysis.util.ASTNodeUtilities;
import com.lanrivia.eclipse.analysis.utilities.binding.ITypeBindingUtilities;
import com.lanrivia.eclipse.ast.editor.core.ASTEditor;

import java.util.List;

import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.FieldAccess;
import org.eclipse.jdt.core.dom.IBinding;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.IVariableBinding;
import org.eclipse.jdt.core.dom.InfixExpression;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.ParenthesizedExpression;
import org.eclipse.jdt.core.dom.QualifiedName;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.StringLiteral;

public class ExistingUnitTestAssertion extends ExistingUnitTestElement
{
	private ExistingUnitTestElement parent;
	private ExistingUnitTest unitTest;
	
	/**
	 * The call this object reads. It is swapped for a new node when a message is inserted or when
	 * the whole assertion text is replaced.
	 */
	private MethodInvocation methodInvocation;
	
	/**
	 * The four role fields are set only by initializeFrom. A field stays null when the call has no
	 * argument in that role, and its getter then returns null.
	 */
	private Expression message = null;
	private Expression expected = null;
	private Expression actual = null;
	private Expression delta = null;
	
	/**
	 * Filled once by getDesignator and never reset, so later edits to the invocation do not change
	 * it.
	 */
	private String designator;

	public ExistingUnitTestAssertion(MethodInvocation invocation)
	{
		// Rejected here because initializeFrom dereferences the invocation at once.
		if (invocation == null)	throw new IllegalArgumentException("Method invocation cannot be null");
		initializeFrom(invocation);
	}

	public ExistingUnitTestElement getParent()
	{
		return parent;
	}
	
	public void setParent(ExistingUnitTestElement newParent)
	{
		parent = newParent;
	}

	public MethodInvocation getAssertionMethodInvocation()
	{
		return methodInvocation;
	}
	
	public ASTNode getASTNode()
	{
		return getAssertionMethodInvocation();
	}

	public IJavaElement getJavaElement()
	{
		return null;
	}

	public Object[] getChildren()
	{
		return EMPTY_CHILDREN;
	}

	public String getMethodName()
	{
		return methodInvocation.getName().getIdentifier();
	}
	
	public boolean canHaveMessage()
	{
		return true;
	}

	public boolean mustHaveMessage()
	{
		return false;
	}

	/**
	 * Returns null both when there is no message and when the editor cannot read the source, so
	 * callers cannot tell these two cases apart.
	 */
	public String getMessage()
	{
		if (message == null)	return null;

		try
		{
			return getASTEditor().getSource(message);
		}
		catch (JavaModelException ex)
		{
			return null;
		}
	}
	
	/**
	 * Clearing a message that is already absent returns before any edit is opened. With no
	 * message, the text is inserted as argument 0. An empty or null source deletes the existing
	 * message. Any other text replaces the message expression in place.
	 */
	public void setMessage(String source) throws JavaModelException
	{
		if (message == null &&
			(source == null || source.length() == 0))
		{
			return;
		}
		
		ASTEditor editor = getASTEditor();
		try
		{
			editor.startEdit();
			
			if (message == null)
			{
				// insertArgument yields a new invocation, so every role is rebuilt from it. For
				// example, inserting "m" into assertEquals(a, b) gives three arguments with a
				// String first, so message, expected and actual are reassigned.
				MethodInvocation newInvocation = editor.insertArgument(methodInvocation, 0, source);
				initializeFrom(newInvocation);
			}
			else if (source == null || source.length() == 0)
			{
				editor.deleteArgument(message);
				// Set by hand because the invocation is not re-read on this path.
				message = null;
			}
			else
			{
				message = editor.replaceExpression(message, source);
			}

			editor.commitEdit();
		}
		finally
		{
			editor.endEdit();
		}
		
	}
	
	/**
	 * Depends only on whether the parsed call has an expected argument. mustHaveExpectedValue
	 * applies the same test, so setExpected can change an existing expected value but can never
	 * add or remove one.
	 */
	public boolean canHaveExpectedValue()
	{
		return expected != null ? true : false;
	}

	public boolean mustHaveExpectedValue()
	{
		return expected != null ? true : false;
	}
	
	public String getExpected()
	{
		if (expected == null)	return null;

		try
		{
			return getASTEditor().getSource(expected);
		}
		catch (JavaModelException ex)
		{
			return null;
		}
	}
	
	/**
	 * Empty input on a call without an expected value does nothing. Any attempt to add an expected
	 * value, or to clear an existing one, throws IllegalStateException before the editor is
	 * touched.
	 */
	public void setExpected(String source) throws JavaModelException
	{
		if (expected == null &&
			(source == null || source.length() == 0))
		{
			return;
		}
		
		if (! canHaveExpectedValue())
		{
			throw new IllegalStateException("Assertion cannot have expected value: "+getMethodName());
		}
		if (mustHaveExpectedValue() &&
			(source == null || source.length() == 0))
		{
			throw new IllegalStateException("Assertion must have expected value: "+getMethodName());
		}
		
		ASTEditor editor = getASTEditor();
		try
		{
			editor.startEdit();
			
			expected = editor.replaceExpression(expected, source);

			editor.commitEdit();
		}
		finally
		{
			editor.endEdit(true, false);
		}
		
	}
	
	/**
	 * Gives the raw node, unlike getActual, which returns source text.
	 */
	public Expression getActualExpression()
	{
		return actual;
	}

	public String getActual()
	{
		if (actual == null)	return null;

		try
		{
			return getASTEditor().getSource(actual);
		}
		catch (JavaModelException ex)
		{
			return null;
		}
	}

	public String getDelta()
	{
		if (delta == null)	return null;

		try
		{
			return getASTEditor().getSource(delta);
		}
		catch (JavaModelException ex)
		{
			return null;
		}
	}

	public ExistingUnitTest getUnitTest()
	{
		return unitTest;
	}

	public void setUnitTest(ExistingUnitTest unitTest)
	{
		this.unitTest = unitTest;
	}
	
	/**
	 * Falls back to an empty string rather than null, so string comparisons such as the one in
	 * isUnverifiedAssertion still work when the source cannot be read.
	 */
	public String getSource()
	{
		try
		{
			return getASTEditor().getSource(methodInvocation);
		}
		catch (JavaModelException ex)
		{
			return "";
		}
	}

	/**
	 * Offsets are made relative to the call. For example, a call at 100 whose expected argument
	 * starts at 113 with length 3 gives start 13 and end 16, so characters 13 to 15 become {0}.
	 * Without an expected argument the source is returned as is; on a read failure only {0} is
	 * returned.
	 */
	public String getTemplateSource()
	{
		try
		{
			String source = getASTEditor().getSource(methodInvocation);
			if (expected == null)
			{
				return source;
			}
			else
			{
				int start = expected.getStartPosition() - methodInvocation.getStartPosition();
				int end = start + expected.getLength();
				return new StringBuffer(source.substring(0, start)).append("{0}").append(source.substring(end)).toString();
			}
		}
		catch (JavaModelException ex)
		{
			return "{0}";
		}
	}
	
	public ExistingUnitTestCompilationUnit getExistingUnitTestCompilationUnit()
	{
		// Requires setUnitTest to have been called, since the unit is reached through the owning
		// test.
		return getUnitTest().getExistingUnitTestCompilationUnit();
	}
	
	public boolean isFailMethod()
	{
		return "fail".equals(getMethodName());
	}

	/**
	 * Compares raw source, so any added whitespace or a different message makes this false.
	 */
	public boolean isUnverifiedAssertion()
	{
		if (! isFailMethod())				return false;
		return "fail(\"unverified\")".equals(getSource());
	}

	/**
	 * Uses the same sources that equals compares: two equal assertions have equal actual source,
	 * or both lack it and have the same method name, so they hash alike.
	 */
	public int hashCode()
	{
		String actualSource = getActual();
		if (actualSource == null)
		{
			return getMethodName().hashCode();
		}
		
		return actualSource.hashCode();
	}
	
	/**
	 * Compares source text, not node identity, and ignores message and delta. So assertEquals("x",
	 * 1, a) equals assertEquals(1, a): both have expected 1 and actual a.
	 */
	public boolean equals(Object object)
	{
		if (! (object instanceof ExistingUnitTestAssertion))
		{
			return false;
		}
		ExistingUnitTestAssertion that = (ExistingUnitTestAssertion) object;
		if (! equals(getMethodName(), that.getMethodName()))			return false;
		if (! equals(getExpected(), that.getExpected()))				return false;
		if (! equals(getActual(), that.getActual()))					return false;
				
		return true;
	}

	/**
	 * Only another assertion can correspond, because equals rejects every other type.
	 */
	public boolean correspondsTo(ExistingUnitTestElement element)
	{
		return equals(element);
	}
	
	/**
	 * The replacement is parsed back into the role fields through initializeFrom. If the new text
	 * is not a method invocation, cancelEdit is called with a message.
	 */
	public void replaceAssertionText(String newStrValue) throws JavaModelException
	{
		ASTEditor editor = getASTEditor();
		try
		{
			editor.startEdit();

			Expression newExpression = editor.replaceExpression(getAssertionMethodInvocation(), newStrValue);
			if (! (newExpression instanceof MethodInvocation))
			{
				editor.cancelEdit("Not a valid JUnit assert statement");
			}

			this.initializeFrom((MethodInvocation) newExpression);

			editor.commitEdit();
		}
		finally
		{
			editor.endEdit(true, false);
		}
	}

	/**
	 * Removes the whole enclosing statement found by ASTNodeUtilities.getStatement, not just the
	 * invocation expression.
	 */
	public void deleteAssertion() throws JavaModelException
	{
		ASTEditor editor = getASTEditor();
		try
		{
			editor.startEdit();
			editor.deleteStatement(ASTNodeUtilities.getStatement(getAssertionMethodInvocation()));
			editor.commitEdit();
		}
		finally
		{
			editor.endEdit(true, false);
		}
	}
	
	protected String getDesignator()
	{
		if (designator == null)
		{
			designator = createDesignator();
		}
		return designator;
	}

	/**
	 * All four roles are cleared first so no argument from a previous invocation survives. Known
	 * assert names follow their usual JUnit argument layouts.
	 */
	private void initializeFrom(MethodInvocation invocation)
	{
		methodInvocation = invocation;
		message = null;
		expected = null;
		actual = null;
		delta = null;
		String methodName = invocation.getName().getIdentifier();
		List arguments = invocation.arguments();
		int argumentCount = arguments.size();

		// Any argument count not handled below leaves the fields null. That includes
		// fail() with no arguments, which keeps message null.
		if (methodName.equals("assertEquals"))
		{
			if (argumentCount == 2)
			{
				expected = (Expression) arguments.get(0);
				actual = (Expression) arguments.get(1);
			}
			else if (argumentCount == 3)
			{
				Expression firstArgument = (Expression) arguments.get(0);
				// Three arguments mean either (message, expected, actual) or (expected, actual,
				// delta). A String first argument picks the first form, as in assertEquals("sum",
				// 3, x), while assertEquals(1.0, d, 0.01) takes the second.
				if (isString(firstArgument))
				{
					message = firstArgument;
					expected = (Expression) arguments.get(1);
					actual = (Expression) arguments.get(2);
				}
				else
				{
					expected = firstArgument;
					actual = (Expression) arguments.get(1);
					delta = (Expression) arguments.get(2);
				}
			}
			else if (argumentCount == 4)
			{
				// With four arguments the layout is fixed, so no type check is needed.
				message = (Expression) arguments.get(0);
				expected = (Expression) arguments.get(1);
				actual = (Expression) arguments.get(2);
				delta = (Expression) arguments.get(3);
			}
		}
		else if (methodName.equals("assertFalse"))
		{
			if (argumentCount == 1)
			{
				actual = (Expression) arguments.get(0);
			}
			else if (argumentCount == 2)
			{
				message = (Expression) arguments.get(0);
				actual = (Expression) arguments.get(1);
			}
		}
		else if (methodName.equals("assertNotNull"))
		{
			if (argumentCount == 1)
			{
				actual = (Expression) arguments.get(0);
			}
			else if (argumentCount == 2)
			{
				message = (Expression) arguments.get(0);
				actual = (Expression) arguments.get(1);
			}
		}
		else if (methodName.equals("assertNotSame"))
		{
			if (argumentCount == 2)
			{
				expected = (Expression) arguments.get(0);
				actual = (Expression) arguments.get(1);
			}
			else if (argumentCount == 3)
			{
				message = (Expression) arguments.get(0);
				expected = (Expression) arguments.get(1);
				actual = (Expression) arguments.get(2);
			}
		}
		else if (methodName.equals("assertNull"))
		{
			if (argumentCount == 1)
			{
				actual = (Expression) arguments.get(0);
			}
			else if (argumentCount == 2)
			{
				message = (Expression) arguments.get(0);
				actual = (Expression) arguments.get(1);
			}
		}
		else if (methodName.equals("assertSame"))
		{
			if (argumentCount == 2)
			{
				expected = (Expression) arguments.get(0);
				actual = (Expression) arguments.get(1);
			}
			else if (argumentCount == 3)
			{
				message = (Expression) arguments.get(0);
				expected = (Expression) arguments.get(1);
				actual = (Expression) arguments.get(2);
			}
		}
		else if (methodName.equals("assertTrue"))
		{
			if (argumentCount == 1)
			{
				actual = (Expression) arguments.get(0);
			}
			else if (argumentCount == 2)
			{
				message = (Expression) arguments.get(0);
				actual = (Expression) arguments.get(1);
			}
		}
		else if (methodName.equals("fail"))
		{
			if (argumentCount == 1)
			{
				message = (Expression) arguments.get(0);
			}
		}
		else
		{
			// Any other name gets a generic layout: one argument is the actual value, and three
			// are message, expected and actual.
			if (argumentCount == 1)
			{
				actual = (Expression) arguments.get(0);
			}
			else if (argumentCount == 2)
			{
				Expression firstArgument = (Expression) arguments.get(0);
				Expression secondArgument = (Expression) arguments.get(1);
				// The first argument counts as a message only if the second is not a String, so
				// two Strings such as ("a", s) are read as expected and actual.
				if (isString(firstArgument) && ! isString(secondArgument))
				{
					message = (Expression) arguments.get(0);
					actual = (Expression) arguments.get(1);
				}
				else
				{
					expected = (Expression) arguments.get(0);
					actual = (Expression) arguments.get(1);
				}
			}
			else if (argumentCount == 3)
			{
				message = (Expression) arguments.get(0);
				expected = (Expression) arguments.get(1);
				actual = (Expression) arguments.get(2);
			}
		}
	}
	
	/**
	 * When a type binding resolves, its answer is final. Only when resolution yields null or
	 * throws does the code fall back to the node's form. Any exception in the fallback counts as
	 * not a String.
	 */
	private boolean isString(Expression expression)
	{
		try
		{
			ITypeBinding type = expression.resolveTypeBinding();
			if (type != null)
			{
				return ITypeBindingUtilities.isString(type);
			}
		}
		catch (Exception ex)
		{
		}
		
		// Reached only without a usable binding, for example on freshly inserted nodes.
		if (expression instanceof StringLiteral)							return true;
		else if (expression instanceof FieldAccess)
		{
			try
			{
				IVariableBinding variable = ASTNodeUtilities.resolveFieldBinding((FieldAccess) expression);
				if (variable == null)			return false;
				return ITypeBindingUtilities.isString(variable.getType());
			}
			catch (Exception ex)
			{
				return false;
			}
		}
		else if (expression instanceof InfixExpression)
		{
			InfixExpression infixExpression = (InfixExpression) expression;
			// Only + can give a String, and one String operand is enough: "n=" + 3 is a String,
			// while 1 + 2 is not.
			if (infixExpression.getOperator() != InfixExpression.Operator.PLUS)			return false;
			if (isString(infixExpression.getLeftOperand()))									return true;
			if (isString(infixExpression.getRightOperand()))								return true;
			return false;
		}
		else if (expression instanceof MethodInvocation)
		{
			try
			{
				IMethodBinding method = ((MethodInvocation) expression).resolveMethodBinding();
				if (method == null)		return false;
				return ITypeBindingUtilities.isString(method.getReturnType());
			}
			catch (Exception ex)
			{
				return false;
			}
		}
		else if (expression instanceof ParenthesizedExpression)
		{
			return isString(((ParenthesizedExpression) expression).getExpression());
		}
		else if (expression instanceof QualifiedName)
		{
			try
			{
				IBinding binding = ((QualifiedName) expression).resolveBinding();
				if (! (binding instanceof IVariableBinding))					return false;
				IVariableBinding variable = (IVariableBinding) binding;
				return ITypeBindingUtilities.isString(variable.getType());
			}
			catch (Exception ex)
			{
				return false;
			}
		}
		else if (expression instanceof SimpleName)
		{
			try
			{
				IBinding binding = ((SimpleName) expression).resolveBinding();
				if (! (binding instanceof IVariableBinding))					return false;
				IVariableBinding variable = (IVariableBinding) binding;
				return ITypeBindingUtilities.isString(variable.getType());
			}
			catch (Exception ex)
			{
				return false;
			}
		}
		else																return false;
	}

	/**
	 * Null-safe comparison in which two nulls count as equal.
	 */
	private boolean equals(String s1, String s2)
	{
		if ((s1 == null && s2 == null) ||
			(s1 != null && s2 != null && s1.equals(s2)))			return true;
		return false;
	}

	/**
	 * Without a binding the key is the name, '_' and the actual source, for example
	 * assertNull_foo(). With a binding, a fail call yields just fail. Every other method adds a
	 * type part and '_' before the actual source. For example, assertEquals(String, String) with
	 * actual a gives assertEquals_Ljava.lang.Object;_a.
	 */
	private String createDesignator()
	{
		IMethodBinding methodBinding = methodInvocation.resolveMethodBinding();
		if (methodBinding == null)
		{
			StringBuffer unresolved = new StringBuffer(getMethodName());
			unresolved.append('_');
			appendCanonicalSource(unresolved, getActual());
			return unresolved.toString();
		}
		String methodName = methodBinding.getName();
		ITypeBinding[] parameterTypes = methodBinding.getParameterTypes();
		int parameterCount = parameterTypes.length;

		if (methodName.equals("fail"))
		{
			return methodName;
		}
		StringBuffer buffer = new StringBuffer();

		if (methodName.equals("assertTrue") || methodName.equals("assertFalse"))
		{
			// assertTrue(x) and assertFalse(x) both yield assertEquals_Z_x, so the two share a
			// designator.
			buffer.append("assertEquals_Z_");
		}
		else
		{
			buffer.append(methodName);
			buffer.append('_');

			if (parameterCount >= 2)
			{
				// A String parameter is written as the Object signature, so String and Object
				// overloads with the same actual source produce the same designator.
				if (ITypeBindingUtilities.isString(parameterTypes[1]))
				{
					buffer.append("Ljava.lang.Object;");
				}
				else
				{
					buffer.append(ASTNodeUtilities.computeSignature(parameterTypes[1]));
				}
			}
			else if (parameterCount == 1)
			{
				buffer.append(ASTNodeUtilities.computeSignature(parameterTypes[0]));
			}
			else
			{
				// A method with no parameters contributes the count 0, for example name_0_.
				buffer.append(parameterCount);
			}
			buffer.append('_');
		}
		
		appendCanonicalSource(buffer, getActual());
		
		return buffer.toString();
	}
	
	/**
	 * Dropping every whitespace character makes the key independent of formatting: a . b( )
	 * becomes a.b(). A null source adds nothing.
	 */
	private void appendCanonicalSource(StringBuffer buffer, String source)
	{
		if (source == null)		return;
		int length = source.length();
		for (int i = 0; i < length; i++)
		{
			char c = source.charAt(i);
			if (! Character.isWhitespace(c))
			{
				buffer.append(c);
			}
		}
	}
	
}
