/*
 * Walks a JDT compilation unit as an ASTVisitor and turns each top-level, non-private class or
 * enum into a TargetType. It evaluates that type's code symbolically to collect test values, field
 * reads and writes, returned values, getter mappings and Javadoc contracts. The type and enum
 * visits set the order: fields are walked first, then getters are found, then methods are walked
 * in the order CallGraphVisitor.sortMethods gives, then the remaining members. Expression handlers
 * work post-order on a segmented value stack: they pop the ExecutionStackElements their children
 * pushed and push one result, an optional VariableInformation paired with a known value or null.
 * Shared state is the type and method stacks, a chain of variable scopes, a stack of switch
 * selectors and the inFlowCondition flag; callers construct the parser, accept it on the AST, then
 * read getParsedTypes.
 */
package com.lanrivia.assist.eclipse.junit.generation.parser;

import com.lanrivia.assist.eclipse.analysis.dbc.DBCTag;
import com.lanrivia.assist.eclipse.analysis.dbc.DBCUtilities;
import com.lanrivia.assist.eclipse.analysis.javadoc.core.TagAnalyzer;
import com.lanrivia.assist.eclipse.analysis.javadoc.core.TagInfo;
import com.lanrivia.assist.eclipse.analysis.javadoc.preferences.JavadocPreferences;
import com.lanrivia.assist.eclipse.analysis.util.ASTNodeUtilities;
import com.lanrivia.assist.eclipse.analysis.util.ASTParsingException;
import com.lanrivia.assist.eclipse.core.CodeProCorePlugin;
import com.lanrivia.assist.eclipse.junit.generation.core.TestGenerationResult;
import com.lanrivia.assist.eclipse.junit.generation.results.DBCFormatIssue;
import com.lanrivia.assist.eclipse.junit.generation.results.DeveloperTestGenerationIssue;
import com.lanrivia.assist.eclipse.junit.generation.util.CallGraphVisitor;
import com.lanrivia.assist.eclipse.junit.generation.util.EvaluationUtilities;
import com.lanrivia.assist.eclipse.junit.generation.util.SegmentedStack;
import com.lanrivia.assist.eclipse.junit.generation.util.UnitTestValueSet;
import com.lanrivia.assist.eclipse.junit.model.proposed.ProposedUnitTestAssertion;
import com.lanrivia.assist.eclipse.junit.model.target.TargetMethod;
import com.lanrivia.assist.eclipse.junit.model.target.TargetType;
import com.lanrivia.eclipse.analysis.expression.model.ArrayCreationExpression;
import com.lanrivia.eclipse.analysis.expression.model.ArrayInitializationExpression;
import com.lanrivia.eclipse.analysis.expression.model.ExecutableExpression;
import com.lanrivia.eclipse.analysis.expression.model.LiteralExpression;
import com.lanrivia.eclipse.analysis.expression.model.TypeExpression;
import com.lanrivia.eclipse.analysis.utilities.binding.ITypeBindingUtilities;
import com.lanrivia.eclipse.debug.Logger;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.compiler.IProblem;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ASTVisitor;
import org.eclipse.jdt.core.dom.AbstractTypeDeclaration;
import org.eclipse.jdt.core.dom.AnnotationTypeDeclaration;
import org.eclipse.jdt.core.dom.AnnotationTypeMemberDeclaration;
import org.eclipse.jdt.core.dom.AnonymousClassDeclaration;
import org.eclipse.jdt.core.dom.ArrayAccess;
import org.eclipse.jdt.core.dom.ArrayCreation;
import org.eclipse.jdt.core.dom.ArrayInitializer;
import org.eclipse.jdt.core.dom.ArrayType;
import org.eclipse.jdt.core.dom.AssertStatement;
import org.eclipse.jdt.core.dom.Assignment;
import org.eclipse.jdt.core.dom.Block;
import org.eclipse.jdt.core.dom.BlockComment;
import org.eclipse.jdt.core.dom.BodyDeclaration;
import org.eclipse.jdt.core.dom.BooleanLiteral;
import org.eclipse.jdt.core.dom.BreakStatement;
import org.eclipse.jdt.core.dom.CastExpression;
import org.eclipse.jdt.core.dom.CatchClause;
import org.eclipse.jdt.core.dom.CharacterLiteral;
import org.eclipse.jdt.core.dom.ClassInstanceCreation;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.ConditionalExpression;
import org.eclipse.jdt.core.dom.ConstructorInvocation;
import org.eclipse.jdt.core.dom.ContinueStatement;
import org.eclipse.jdt.core.dom.DoStatement;
import org.eclipse.jdt.core.dom.EmptyStatement;
import org.eclipse.jdt.core.dom.EnhancedForStatement;
import org.eclipse.jdt.core.dom.EnumConstantDeclaration;
import org.eclipse.jdt.core.dom.EnumDeclaration;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.ExpressionStatement;
import org.eclipse.jdt.core.dom.FieldAccess;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.ForStatement;
import org.eclipse.jdt.core.dom.IBinding;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.IVariableBinding;
import org.eclipse.jdt.core.dom.IfStatement;
import org.eclipse.jdt.core.dom.ImportDeclaration;
import org.eclipse.jdt.core.dom.InfixExpression;
import org.eclipse.jdt.core.dom.Initializer;
import org.eclipse.jdt.core.dom.InstanceofExpression;
import org.eclipse.jdt.core.dom.Javadoc;
import org.eclipse.jdt.core.dom.LabeledStatement;
import org.eclipse.jdt.core.dom.LineComment;
import org.eclipse.jdt.core.dom.MarkerAnnotation;
import org.eclipse.jdt.core.dom.MemberRef;
import org.eclipse.jdt.core.dom.MemberValuePair;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.MethodRef;
import org.eclipse.jdt.core.dom.MethodRefParameter;
import org.eclipse.jdt.core.dom.Modifier;
import org.eclipse.jdt.core.dom.NormalAnnotation;
import org.eclipse.jdt.core.dom.NullLiteral;
import org.eclipse.jdt.core.dom.NumberLiteral;
import org.eclipse.jdt.core.dom.PackageDeclaration;
import org.eclipse.jdt.core.dom.ParameterizedType;
import org.eclipse.jdt.core.dom.ParenthesizedExpression;
import org.eclipse.jdt.core.dom.PostfixExpression;
import org.eclipse.jdt.core.dom.PrefixExpression;
import org.eclipse.jdt.core.dom.PrimitiveType;
import org.eclipse.jdt.core.dom.QualifiedName;
import org.eclipse.jdt.core.dom.QualifiedType;
import org.eclipse.jdt.core.dom.ReturnStatement;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.SimpleType;
import org.eclipse.jdt.core.dom.SingleMemberAnnotation;
import org.eclipse.jdt.core.dom.SingleVariableDeclaration;
import org.eclipse.jdt.core.dom.Statement;
import org.eclipse.jdt.core.dom.StringLiteral;
import org.eclipse.jdt.core.dom.SuperConstructorInvocation;
import org.eclipse.jdt.core.dom.SuperFieldAccess;
import org.eclipse.jdt.core.dom.SuperMethodInvocation;
import org.eclipse.jdt.core.dom.SwitchCase;
import org.eclipse.jdt.core.dom.SwitchStatement;
import org.eclipse.jdt.core.dom.SynchronizedStatement;
import org.eclipse.jdt.core.dom.TagElement;
import org.eclipse.jdt.core.dom.TextElement;
import org.eclipse.jdt.core.dom.ThisExpression;
import org.eclipse.jdt.core.dom.ThrowStatement;
import org.eclipse.jdt.core.dom.TryStatement;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jdt.core.dom.TypeDeclarationStatement;
import org.eclipse.jdt.core.dom.TypeLiteral;
import org.eclipse.jdt.core.dom.TypeParameter;
import org.eclipse.jdt.core.dom.VariableDeclarationExpression;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;
import org.eclipse.jdt.core.dom.VariableDeclarationStatement;
import org.eclipse.jdt.core.dom.WhileStatement;
import org.eclipse.jdt.core.dom.WildcardType;

/**
 * TargetTypeParser parses the AST of a compilation unit. The TypeParser
 * populates a TargetType object with test data.
 */
public class TargetTypeParser
extends ASTVisitor
{
	// Parse state
	private ICompilationUnit compilationUnit;
	/**
	 * Outer types created by the type and enum visits, in the order they are met; getParsedTypes
	 * copies them out.
	 */
	private ArrayList foundTypes = new ArrayList();
	/**
	 * Shared with every TargetType and every scope declaration made during the walk; built from
	 * the unit's AST and its Java project.
	 */
	private FieldUsageInfoManager fieldUsageInfoManager;

	/**
	 * One TypeInformation per type declaration being walked; the type and enum visits push on
	 * entry and pop before returning, so the top is the innermost type being processed.
	 */
	private Stack typeStack = new Stack();
	/**
	 * Innermost scope of a chain linked through getOuterScope; lookups by variable binding start
	 * here. Each enterScope, enterMethodScope or enterTypeScope must be paired with exitScope on
	 * the same path.
	 */
	private VariableScope currentScope = null;
	/**
	 * Holds the TargetMethod whose body is being walked, or null: the type visits push null before
	 * their members, so field initializers and initializer blocks see no current method.
	 */
	private Stack methodStack = new Stack();
	/**
	 * One entry per switch being walked, holding the VariableInformation of its selector, or null
	 * when the selector is not a known variable; SwitchCase and "case"-labelled statements read
	 * the top.
	 */
	private Stack switchExpressionStack = new Stack();
	/**
	 * Symbolic evaluation stack: an expression's endVisit pops the elements its children pushed
	 * and pushes one result, and names and types push one element too so the pop counts match.
	 * Statements open a segment on entry and close it on exit.
	 */
	private SegmentedStack valueStack = new SegmentedStack();
	/**
	 * True while a branch or loop condition, or a boolean return expression, is walked; names,
	 * fields and methods read then are recorded as contributors of the current method.
	 */
	private boolean inFlowCondition = false;
	@SuppressWarnings("unused")
	private boolean inAssertCondition = false;

	/**
	 * Each helper gets a back reference to this parser in the constructor; every method invocation
	 * is passed through all of them in array order.
	 */
	private TargetTypeParserHelper[] helpers = new TargetTypeParserHelper[0];

	// Parent top level class test generator
	private TestGenerationResult generationResult;

	// Javadoc parsing
	public static final JavadocPreferences JAVADOC_PREFERENCES = CodeProCorePlugin.getDefault().getJavaDocPreferences();

	// Keys
	public static final String VARIABLE_PROPERTY = "com.lanrivia.variable";

	/**
	 * Create a TypeParser for the given compilation unit and supporting
	 * helpers.
	 */
	public TargetTypeParser(ICompilationUnit compilationUnit, CompilationUnit compilationUnitAST, TargetTypeParserHelper[] helpers, TestGenerationResult result)
	{
		this.compilationUnit = compilationUnit;
		this.fieldUsageInfoManager = new FieldUsageInfoManager(compilationUnitAST.getAST(), compilationUnit.getJavaProject());

		this.helpers = helpers;
		// Helpers receive this parser before any walk starts, so while processing invocations they
		// can reach public members such as getCurrentMethod and getVariableInfo.
		for (int i = 0; i < helpers.length; i++)
		{
			helpers[i].setParser(this);
		}

		generationResult = result;
	}

	/**
	 * Return the types that were found in the compilation unit.
	 */
	public TargetType[] getParsedTypes()
	{
		// Types come back in discovery order; nested and private types never appear because the
		// type visits skip them. The array is filled only after the parser has been accepted on
		// the AST.
		return (TargetType[]) foundTypes.toArray(new TargetType[foundTypes.size()]);
	}

	/**
	 * Return the compilation unit being parsed.
	 */
	private ICompilationUnit getCompilationUnit()
	{
		return compilationUnit;
	}

	// ===========================================================================================
	// Model management
	// ===========================================================================================

	/**
	 * Get the current type on which information is stored.
	 */
	private TypeInformation getCurrentTypeInformation()
	{
		// Precondition: a type declaration is being walked; java.util.Stack.peek throws
		// EmptyStackException on an empty stack.
		return (TypeInformation) typeStack.peek();
	}

	/**
	 * Return the type currently being parsed.
	 */
	private TargetType getCurrentType()
	{
		return getCurrentTypeInformation().getTargetType();
	}

	/**
	 * Return the method currently being parsed.
	 */
	public TargetMethod getCurrentMethod()
	{
		// Returns null in a type's field and initializer context because the type visits push null
		// there; callers test for null before recording usage on the method.
		return (TargetMethod) methodStack.peek();
	}

	/**
	 * Remember the given invocation on the current type.
	 */
	private void addDeferedInvocation(DeferedInvocation invocation)
	{
		// Invocations are kept per type and later paired argument-to-parameter by
		// TypeInformation.getEquivalences.
		getCurrentTypeInformation().addDeferedInvocation(invocation);
	}

	// ===========================================================================================
	// Scope management
	// ===========================================================================================

	/**
	 * Push a new scope.
	 */
	private void enterScope()
	{
		// The new scope points at the previous one, so lookups that miss here fall back outward;
		// it is a plain block scope with no method or type attached.
		currentScope = new VariableScope(currentScope);
	}

	/**
	 * Push a new scope for the given method.
	 */
	private void enterMethodScope(TargetMethod targetMethod)
	{
		// Like enterScope, but the new scope also carries the TargetMethod whose body it covers.
		currentScope = new VariableScope(currentScope, targetMethod);
	}

	/**
	 * Push a new type name scope for the given type.
	 */
	private void enterTypeScope(TargetType targetType)
	{
		// FieldAccess on this reaches this scope through getTypeNameScope, so this.x resolves
		// against the type's own fields.
		currentScope = new TypeNameScope(currentScope, targetType);
	}

	/**
	 * Pop the current scope.
	 */
	private void exitScope()
	{
		// Restores the outer scope; calling it more often than scopes were entered leaves
		// currentScope null.
		currentScope = currentScope.getOuterScope();
	}

	// ===========================================================================================
	// Symbolic execution stack management
	// ===========================================================================================

	/**
	 * Push information for one value.
	 */
	private void pushValue(VariableInformation variable, Object value)
	{
		// A pair with neither variable nor value is pushed as the shared NULL_ELEMENT, which
		// MethodInvocation tests with isNull to mean no result has been found yet.
		if (variable == null && value == null)
		{
			pushValue(ExecutionStackElement.NULL_ELEMENT);
		}
		else
		{
			pushValue(new ExecutionStackElement(variable, value));
		}
	}

	/**
	 * Push information for one value.
	 */
	private void pushValue(ExecutionStackElement value)
	{
		valueStack.push(value);
	}

	/**
	 * Pop and return information for one value.
	 */
	private ExecutionStackElement popValue()
	{
		return (ExecutionStackElement) valueStack.pop();
	}

	/**
	 * Pop and return information for a set of values.
	 */
	private ExecutionStackElement[] popValues(int count)
	{
		// Removes the top count elements in one call; callers such as the InfixExpression handler
		// treat index 0 as the first pushed, the leftmost operand. A count of zero yields an empty
		// array.
		return (ExecutionStackElement[])
			valueStack.pop(new ExecutionStackElement[count]);
	}

	/**
	 * Split out the variables part of an array of information.
	 */
	private VariableInformation[] getVariables(ExecutionStackElement[] informations)
	{
		// The result lines up index for index with the input; entries are null wherever an element
		// carried no variable, as for literals.
		int count = informations.length;
		VariableInformation[] variables = new VariableInformation[count];
		for (int i = 0; i < count; i++)
		{
			variables[i] = informations[i].getVariable();
		}
		return variables;
	}

	/**
	 * Return whether the given array has a non-null value in it.
	 */
	private boolean hasNonNull(Object[] array)
	{
		for (int i = 0; i < array.length; i++)
		{
			if (array[i] != null)
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Split out the values part of an array of information.
	 */
	private Object[] getValues(ExecutionStackElement[] informations)
	{
		// Same index order as the input; unknown values stay null.
		int count = informations.length;
		Object[] values = new Object[count];
		for (int i = 0; i < count; i++)
		{
			values[i] = informations[i].getValue();
		}
		return values;
	}

	// ===========================================================================================
	// AST visitor
	// ===========================================================================================

	public void preVisit(ASTNode node) {}

	/**
	 * Both hooks do nothing; all work happens in the typed visit and endVisit pairs.
	 */
	public void postVisit(ASTNode node) {}

	/**
	 * Returning false keeps annotation type bodies from pushing anything; they never become target
	 * types.
	 */
	public boolean visit(AnnotationTypeDeclaration node)
	{
		// ignore
		return false;
	}

	public void endVisit(AnnotationTypeDeclaration node) {}

	public boolean visit(AnnotationTypeMemberDeclaration node)
	{
		// Annotations not yet supported
		return true;
	}

	public void endVisit(AnnotationTypeMemberDeclaration node) {}

	/**
	 * Anonymous class bodies are not walked, so expressions inside them push nothing and their
	 * methods are not recorded.
	 */
	public boolean visit(AnonymousClassDeclaration node)
	{
		// ignore for now
		return false;
	}

	public void endVisit(AnonymousClassDeclaration node) {}

	public boolean visit(ArrayAccess node)
	{
		return true;
	}

	public void endVisit(ArrayAccess node)
	{
		// The array is visited before the index, so the index element is on top and is popped
		// first.
		ExecutionStackElement indexInfo = popValue();
		ExecutionStackElement arrayInfo = popValue();

		VariableInformation indexVariable = indexInfo.getVariable();
		Object indexValue = indexInfo.getValue();
		VariableInformation arrayVariable = arrayInfo.getVariable();
		Object arrayValue = arrayInfo.getValue();

		VariableInformation arrayElement = null;
		// Any variable used as an index gets a lower bound of zero, and an upper bound of the
		// array length when the array's contents are known from an initializer.
		if (indexVariable != null)
		{
			indexVariable.setMinimumValue(new Integer(0));
			if (arrayValue instanceof Object[])
			{
				indexVariable.setMaximumValue(new Integer(((Object[]) arrayValue).length));
			}
		}

		// A literal index such as a[2] sets the array's length field minimum to 2 and asks the
		// array variable for its element variable at position 2.
		if (indexValue instanceof Number)
		{
			// Handle possible length field
			if (arrayVariable != null)
			{
				VariableInformation lengthField = arrayVariable.getField("length");
				if (lengthField != null)
				{
					lengthField.setMinimumValue(indexValue);
				}
				arrayElement = arrayVariable.getArrayElement(((Number) indexValue).intValue());
			}

			// Known contents and an in-range index give the element's value: with a = {5, 6, 7},
			// a[2] pushes Integer 7. Index 3 or a negative index falls through to an unknown
			// value, still carrying any element variable.
			if (arrayValue instanceof Object[])
			{
				Object[] array = (Object[]) arrayValue;
				int index = ((Number) indexValue).intValue();
				if (index >= 0 && index < array.length)
				{
					pushValue(arrayElement, array[index]);
					return;
				}
			}
		}

		pushValue(arrayElement, null);
	}

	public boolean visit(ArrayCreation node)
	{
		return true;
	}

	public void endVisit(ArrayCreation node)
	{
		ExecutionStackElement arrayInfo;
		// Children are type, dimensions, then initializer, so they are popped in reverse; the type
		// contributes one element through its innermost name or primitive.
		if (node.getInitializer() == null)
		{
			arrayInfo = null;
		}
		else
		{
			arrayInfo = popValue();
		}
		ExecutionStackElement[] dimensionInfos = popValues(node.dimensions().size());
		popValue(); // type

		int size = dimensionInfos.length;
		// Each dimension variable, e.g. n in new int[n], gets minimum 0 and level-two test values
		// 0 and 10.
		for (int i = 0; i < size; i++)
		{
			VariableInformation dimensionVariable = dimensionInfos[i].getVariable();
			if (dimensionVariable != null)
			{
				dimensionVariable.setMinimumValue(new Integer(0));
				dimensionVariable.addValueToTest(UnitTestValueSet.LEVEL_2, ExecutableExpression.forValue(0));
				dimensionVariable.addValueToTest(UnitTestValueSet.LEVEL_2, ExecutableExpression.forValue(10));
			}
		}

		// Without an initializer the array's value is unknown; with one, the Object[] built by the
		// ArrayInitializer handler becomes the result.
		if (arrayInfo == null)
		{
			pushValue(null, null);
		}
		else
		{
			pushValue(arrayInfo);
		}
	}

	public boolean visit(ArrayInitializer node)
	{
		return true;
	}

	public void endVisit(ArrayInitializer node)
	{
		// Element values become an Object[] with no variable attached; once stored into a
		// variable, a later indexed read can yield a known element. Nested initializers produce
		// nested Object[] values.
		ExecutionStackElement[] valueInfos = popValues(node.expressions().size());
		int valueCount = valueInfos.length;
		Object[] values = new Object[valueCount];
		for (int i = 0; i < valueCount; i++)
		{
			values[i] = valueInfos[i].getValue();
		}
		pushValue(null, values);
	}

	public boolean visit(ArrayType node)
	{
		return true;
	}

	public void endVisit(ArrayType node) {}

	public boolean visit(AssertStatement node)
	{
		// level two
		valueStack.openSegment();

		// Value stack management
		inAssertCondition = true;
		// The condition is walked with inAssertCondition set and the message after it; children
		// are walked here by hand, and the segment stays open until endVisit closes it.
		node.getExpression().accept(this);

		inAssertCondition = false;
		Expression message = node.getMessage();
		if (message != null)
		{
			message.accept(this);
		}

		return false;
	}

	public void endVisit(AssertStatement node)
	{
		valueStack.closeSegment();
	}

	public boolean visit(Assignment node)
	{
		return true;
	}

	public void endVisit(Assignment node)
	{
		// The left side is visited before the right, so the right element is popped first.
		ExecutionStackElement rightInfo = popValue();
		ExecutionStackElement leftInfo = popValue();

		VariableInformation rightVariable = rightInfo.getVariable();
		VariableInformation leftVariable = leftInfo.getVariable();
		Object rightValue = rightInfo.getValue();
		Object leftValue = leftInfo.getValue();

		TargetMethod currentMethod = getCurrentMethod();

		// Update
		Assignment.Operator operator = node.getOperator();
		Object result;
		// Plain assignment passes the right value through; a compound operator starts from null
		// and is computed only when the left side is a known variable.
		if (operator == Assignment.Operator.ASSIGN)
		{
			result = rightInfo.getValue();
		}
		else
		{
			result = null;
		}
		if (leftVariable != null)
		{
			// Record that the method assigns to the field
			if (currentMethod != null && rightVariable != null)
			{
				leftVariable.assignedBy(currentMethod.getMethodBinding(), currentMethod.indexOfParameter(rightVariable));
			}

			// Plain assignment copies both value and source variable, so after x = y, x has y as
			// its source.
			if (operator == Assignment.Operator.ASSIGN)
			{
				leftVariable.setValueSource(rightVariable);
				leftVariable.setValue(rightValue);
				result = rightValue;
			}
			else
			{
				// Compound operators evaluate the old and right values together: with x known as
				// 5, x += 3 leaves x at 8. Evaluation errors are swallowed and leave the result
				// null, and the value source is cleared.
				Object[] operands = new Object[] { leftValue, rightValue };
				try
				{
					if (operator == Assignment.Operator.BIT_AND_ASSIGN)
					{
						result = EvaluationUtilities.evaluateInfixAnd(operands);
					}
					else if (operator == Assignment.Operator.BIT_OR_ASSIGN)
					{
						result = EvaluationUtilities.evaluateInfixOr(operands);
					}
					else if (operator == Assignment.Operator.BIT_XOR_ASSIGN)
					{
						result = EvaluationUtilities.evaluateInfixXor(operands);
					}
					else if (operator == Assignment.Operator.DIVIDE_ASSIGN)
					{
						result = EvaluationUtilities.evaluateInfixDivide(operands);
					}
					else if (operator == Assignment.Operator.LEFT_SHIFT_ASSIGN)
					{
						result = EvaluationUtilities.evaluateInfixLeftShift(operands);
					}
					else if (operator == Assignment.Operator.MINUS_ASSIGN)
					{
						result = EvaluationUtilities.evaluateInfixMinus(operands);
					}
					else if (operator == Assignment.Operator.PLUS_ASSIGN)
					{
						result = EvaluationUtilities.evaluateInfixPlus(operands);
					}
					else if (operator == Assignment.Operator.REMAINDER_ASSIGN)
					{
						result = EvaluationUtilities.evaluateInfixRemainder(operands);
					}
					else if (operator == Assignment.Operator.RIGHT_SHIFT_SIGNED_ASSIGN)
					{
						result = EvaluationUtilities.evaluateInfixRightShiftSigned(operands);
					}
					else if (operator == Assignment.Operator.RIGHT_SHIFT_UNSIGNED_ASSIGN)
					{
						result = EvaluationUtilities.evaluateInfixRightShiftUnsigned(operands);
					}
					else if (operator == Assignment.Operator.TIMES_ASSIGN)
					{
						result = EvaluationUtilities.evaluateInfixTimes(operands);
					}
				}
				catch (Throwable e) {}

				leftVariable.setValueSource(null);
				leftVariable.setValue(result);
			}
		}

		// Record assignment of method parameter to another variable
		if (rightVariable != null && currentMethod != null && currentMethod.isParameter(rightVariable))
		{
			Expression leftHandSide = node.getLeftHandSide();
			if (leftHandSide instanceof ArrayAccess)
			{
				VariableInformation field = getVariableInfo(((ArrayAccess) leftHandSide).getArray());
				if (field != null && field.isField())
				{
					currentMethod.addsTo(field, rightVariable);
				}
			}
		}

		// Register return value
		pushValue(null, result);
	}

	public boolean visit(Block node)
	{
		// Each block gets its own scope, so locals declared inside are no longer found once
		// endVisit exits it.
		enterScope();
		valueStack.openSegment();
		return true;
	}

	public void endVisit(Block node)
	{
		valueStack.closeSegment();
		exitScope();
	}

	public boolean visit(BlockComment node)
	{
		return true;
	}

	public void endVisit(BlockComment node) {}

	public boolean visit(BooleanLiteral node)
	{
		return true;
	}

	public void endVisit(BooleanLiteral node)
	{
		Object value;
		// A Boolean value lets the ConditionalExpression handler pick a branch when the condition
		// is a literal or evaluates to one.
		if (node.booleanValue())
		{
			value = Boolean.TRUE;
		}
		else
		{
			value = Boolean.FALSE;
		}
		pushValue(null, value);
	}

	public boolean visit(BreakStatement node)
	{
		// The segment brackets the element pushed by an optional label name.
		valueStack.openSegment();
		return true;
	}

	public void endVisit(BreakStatement node)
	{
		valueStack.closeSegment();
	}

	public boolean visit(CastExpression node)
	{
		return true;
	}

	public void endVisit(CastExpression node)
	{
		// Children are type then expression, so the expression element is on top; it is pushed
		// back unchanged so a cast does not hide the variable behind it, and the cast's target
		// type is recorded on that variable.
		ExecutionStackElement expressionInfo = popValue();
		popValue(); // type name

		VariableInformation expressionVariable = expressionInfo.getVariable();
		if (expressionVariable != null)
		{
			expressionVariable.recordCast(node.getType().resolveBinding());
		}
		pushValue(expressionInfo);
	}

	public boolean visit(CatchClause node)
	{
		// enter a scope for the exception that is scoped by the catch block
		enterScope();

		// level two
		valueStack.openSegment();

		// Save the exception
		currentScope.declare(fieldUsageInfoManager, node.getException());
		return true;
	}

	public void endVisit(CatchClause node)
	{
		valueStack.closeSegment();
		exitScope();
	}

	public boolean visit(CharacterLiteral node)
	{
		return true;
	}

	public void endVisit(CharacterLiteral node)
	{
		// A Character value with no variable.
		pushValue(null, new Character(node.charValue()));
	}

	public boolean visit(ClassInstanceCreation node)
	{
		return true;
	}

	public void endVisit(ClassInstanceCreation node)
	{
		// Children are visited as outer expression, type, arguments, so they pop in reverse; the
		// outer expression of a creation such as outer.new Inner() is popped only when present.
		ExecutionStackElement[] argumentInfos = popValues(node.arguments().size());
		popValue(); // type name
		if (node.getExpression() != null)
		{
			popValue(); // expression
		}

		IMethodBinding constructor = node.resolveConstructorBinding();
		// For a BigDecimal constructor, or one declared by a subtype, whose first parameter is a
		// String, a variable passed there gets a positive and a negative decimal string as
		// level-one test values; for a char[] first parameter it gets char arrays spelling the
		// same two numbers.
		if (constructor != null && ITypeBindingUtilities.isTypeOrSubtype(constructor.getDeclaringClass(), "java.math", "BigDecimal") && constructor.getParameterTypes().length > 0)
		{
			ITypeBinding firstParameterType = constructor.getParameterTypes()[0];
			if (ITypeBindingUtilities.isString(firstParameterType))
			{
				VariableInformation firstVariable = argumentInfos[0].getVariable();
				if (firstVariable != null)
				{
					firstVariable.addValueToTest(UnitTestValueSet.LEVEL_1, new LiteralExpression("java.lang.String", "1234567.890"));
					firstVariable.addValueToTest(UnitTestValueSet.LEVEL_1, new LiteralExpression("java.lang.String", "-987654.321"));
				}
			}
			else if (firstParameterType.isArray() && ITypeBindingUtilities.isCharacter(firstParameterType.getElementType()))
			{
				VariableInformation firstVariable = argumentInfos[0].getVariable();
				if (firstVariable != null)
				{
					firstVariable.addValueToTest(UnitTestValueSet.LEVEL_1, new ArrayCreationExpression(TypeExpression.forPrimitiveType("char"), 1,
							new ArrayInitializationExpression(new ExecutableExpression[]
							{
								new LiteralExpression("char", "1"),
								new LiteralExpression("char", "2"),
								new LiteralExpression("char", "3"),
								new LiteralExpression("char", "4"),
								new LiteralExpression("char", "5"),
								new LiteralExpression("char", "6"),
								new LiteralExpression("char", "7"),
								new LiteralExpression("char", "."),
								new LiteralExpression("char", "8"),
								new LiteralExpression("char", "9"),
								new LiteralExpression("char", "0")

							}))
					);
					firstVariable.addValueToTest(UnitTestValueSet.LEVEL_1, new ArrayCreationExpression(TypeExpression.forPrimitiveType("char"), 1,
							new ArrayInitializationExpression(new ExecutableExpression[]
							{
								new LiteralExpression("char", "-"),
								new LiteralExpression("char", "9"),
								new LiteralExpression("char", "8"),
								new LiteralExpression("char", "7"),
								new LiteralExpression("char", "6"),
								new LiteralExpression("char", "5"),
								new LiteralExpression("char", "4"),
								new LiteralExpression("char", "."),
								new LiteralExpression("char", "3"),
								new LiteralExpression("char", "2"),
								new LiteralExpression("char", "1")

							}))
					);
				}
			}
		}
		else if (constructor != null && ITypeBindingUtilities.isTypeOrSubtype(constructor.getDeclaringClass(), "java.math", "BigInteger") && constructor.getParameterTypes().length > 0)
		{
			ITypeBinding firstParameterType = constructor.getParameterTypes()[0];
			if (ITypeBindingUtilities.isString(firstParameterType))
			{
				VariableInformation firstVariable = argumentInfos[0].getVariable();
				if (firstVariable != null)
				{
					firstVariable.addValueToTest(UnitTestValueSet.LEVEL_1, new LiteralExpression("java.lang.String", "1234567890"));
					firstVariable.addValueToTest(UnitTestValueSet.LEVEL_1, new LiteralExpression("java.lang.String", "-987654321"));
				}
			}
		}

		// The created object's value is never tracked, so the result is always unknown.
		pushValue(null, null);
	}

	public boolean visit(CompilationUnit node)
	{
		// may need to perform imports tracking if types used during execution
		// should be assured in order
		return true;
	}

	public void endVisit(CompilationUnit node) {}

	public boolean visit(ConditionalExpression node)
	{
		// Only the condition is walked as a flow condition, and the previous flag is restored
		// rather than cleared, so a conditional nested in an if condition keeps that flag set.
		// endVisit still runs after visit returns false.
		boolean wasInFlowCondition = inFlowCondition;
		inFlowCondition = true;
		node.getExpression().accept(this);
		inFlowCondition = wasInFlowCondition;

		node.getThenExpression().accept(this);
		node.getElseExpression().accept(this);

		return false;
	}

	public void endVisit(ConditionalExpression node)
	{
		// Elements pop in reverse: else, then, condition. A Boolean condition selects one branch,
		// so true ? a : b yields a's element; otherwise the two branch elements are merged with
		// intersection.
		ExecutionStackElement elseInfo = popValue();
		ExecutionStackElement thenInfo = popValue();
		ExecutionStackElement expressionInfo = popValue();

		Object expressionValue = expressionInfo.getValue();
		if (expressionValue instanceof Boolean)
		{
			if (((Boolean) expressionValue).booleanValue())
			{
				pushValue(thenInfo);
			}
			else
			{
				pushValue(elseInfo);
			}
		}
		else
		{
			pushValue(elseInfo.intersection(thenInfo));
		}
	}

	public boolean visit(ConstructorInvocation node)
	{
		// The segment spans the arguments pushed for this(...) and is closed at the end of
		// endVisit.
		valueStack.openSegment();
		return true;
	}

	public void endVisit(ConstructorInvocation node)
	{
		int argumentCount = node.arguments().size();
		// With no arguments nothing is popped or recorded.
		if (argumentCount > 0)
		{
			// The call is stored for later equivalence pairing, then each argument variable
			// receives the values gathered for the matching parameter of the invoked constructor.
			ExecutionStackElement[] arguments = popValues(argumentCount);
			addDeferedInvocation(new DeferedInvocation(getCurrentType(), getCurrentMethod(), node.resolveConstructorBinding(), arguments));

			TargetMethod constructor = getCurrentMethod();
			IMethodBinding constructorBinding = constructor.getMethodBinding();
			IMethodBinding invokedConstructorBinding = node.resolveConstructorBinding();
			if (invokedConstructorBinding != null)
			{
				TargetMethod invokedConstructor = getCurrentType().getMethod(invokedConstructorBinding);
				VariableInformation[] variables = getVariables(arguments);
				VariableInformation[] fields;
				boolean hasNonNull = false;
				for (int i = 0; i < variables.length; i++)
				{
					if (variables[i] != null)
					{
						variables[i].addValues(invokedConstructor.getParameters()[i]);
						hasNonNull = true;
					}
				}

				// When some argument is a variable, any field the invoked constructor assigns from
				// its parameter j is also marked as assigned by the current constructor, at the
				// position argument j has among this constructor's parameters. This needs the
				// invoked constructor's assignments already recorded; methods are walked in the
				// order CallGraphVisitor.sortMethods returns.
				if (hasNonNull)
				{
					fields = getCurrentType().getFields();
					for (int i = 0; i < fields.length; i++)
					{
						VariableInformation field = fields[i];
						int[] assignedParameters = field.getIndicesOfAssignedParameters(invokedConstructorBinding);
						for (int j = 0; j < assignedParameters.length; j++)
						{
							int index = assignedParameters[j];
							VariableInformation variable = variables[index];
							if (variable != null)
							{
								field.assignedBy(constructorBinding, constructor.indexOfParameter(variable));
							}
						}
					}
				}
			}
		}
		valueStack.closeSegment();
	}

	public boolean visit(ContinueStatement node)
	{
		valueStack.openSegment();
		return true;
	}

	public void endVisit(ContinueStatement node)
	{
		valueStack.closeSegment();
	}

	public boolean visit(DoStatement node)
	{
		// level two
		valueStack.openSegment();

		// Evaluate do-while expression last
		node.getBody().accept(this);

		inFlowCondition = true;
		node.getExpression().accept(this);

		inFlowCondition = false;

		valueStack.closeSegment();
		return false;
	}

	public void endVisit(DoStatement node) {}

	public boolean visit(EmptyStatement node)
	{
		return true;
	}

	public void endVisit(EmptyStatement node) {}

	public boolean visit(EnhancedForStatement node)
	{
		// level two
		valueStack.openSegment();
		return true;
	}

	public void endVisit(EnhancedForStatement node)
	{
		// TODO Grab information and set on variable
		valueStack.closeSegment();
	}

	public boolean visit(EnumConstantDeclaration node)
	{
		// Levels two
		valueStack.openSegment();
		return true;
	}

	public void endVisit(EnumConstantDeclaration node)
	{
		valueStack.closeSegment();
	}

	public boolean visit(EnumDeclaration node)
	{
		// Nested and private enums are skipped entirely, so nothing inside them is recorded and no
		// TargetType is produced.
		ITypeBinding typeBinding = node.resolveBinding();
		if (typeBinding.isNested())
		{
			// Skip for now, not supported fully yet
			return false;
		}
		else if (Modifier.isPrivate(node.getModifiers()))
		{
			return false;
		}

		// Create the new level one
		TargetType targetType = new TargetType(getCompilationUnit(), node, fieldUsageInfoManager);

		// Add scopes
		enterTypeScope(targetType);
		// The type scope is entered before any member is walked, so field declarations land in it
		// and methods can resolve fields through it.
		valueStack.openSegment();

		foundTypes.add(targetType);

		// Keep track of what is happening
		TypeInformation typeInfo = new TypeInformation(targetType);
		typeStack.push(typeInfo);
		// A null method entry marks type-level context, so getCurrentMethod returns null while
		// fields and initializers are walked.
		methodStack.push(null);

		// Parse javadoc comments for invariants
		parseConditions(node, targetType);

		List members = node.bodyDeclarations();
		int memberCount = members.size();
		ArrayList methods = new ArrayList(memberCount);
		ArrayList otherMembers = new ArrayList(memberCount);
		// Fields are walked at once so their VariableInformation exists before any method body;
		// methods and other members are deferred.
		for (int i = 0; i < memberCount; i++)
		{
			BodyDeclaration member = (BodyDeclaration) members.get(i);
			if (member instanceof FieldDeclaration)
			{
				// only accept directly and let visit return false
				member.accept(this);
			}
			else if (member instanceof MethodDeclaration)
			{
				methods.add(member);
			}
			else
			{
				otherMembers.add(member);
			}
		}

		// Sort methods by call graph order
		methods = CallGraphVisitor.sortMethods(typeBinding, methods);

		// Figure out getters/setters
		int methodCount = methods.size();
		for (int i = 0; i < methodCount; i++)
		{
			MethodDeclaration method = (MethodDeclaration) methods.get(i);
			VariableInformation field;

			field = getFieldForGetter(method);
			if (field != null)
			{
				typeInfo.addGetter(method.resolveBinding(), field);
			}

			field = getFieldForSetter(method);
			if (field != null)
			{
				typeInfo.addSetter(method.resolveBinding(), field);
			}
		}

		// Methods are walked in the order sortMethods returns, then initializers and remaining
		// members, with the type-level null method still current.
		for (int i = 0; i < methodCount; i++)
		{
			MethodDeclaration method = (MethodDeclaration) methods.get(i);
			method.accept(this);
		}

		int otherMemberCount = otherMembers.size();
		for (int i = 0; i < otherMemberCount; i++)
		{
			BodyDeclaration member = (BodyDeclaration) otherMembers.get(i);
			member.accept(this);
		}

		// Handle equivalence sets
		processEquivalenceSets();

		// Pops in the reverse order of the pushes, then closes the segment and scope opened above;
		// returning false stops the default walk from visiting the members a second time.
		methodStack.pop();
		typeStack.pop();

		// exit levels
		valueStack.closeSegment();
		exitScope();

		return false;
	}

	public void endVisit(EnumDeclaration node) {}

	public boolean visit(ExpressionStatement node)
	{
		// level two
		valueStack.openSegment();
		return true;
	}

	public void endVisit(ExpressionStatement node)
	{
		valueStack.closeSegment();
	}

	public boolean visit(FieldAccess node)
	{
		return true;
	}

	public void endVisit(FieldAccess node)
	{
		// Children are expression then name, so the name's element is on top and is discarded.
		popValue(); // field name

		ExecutionStackElement expressionInfo = popValue();
		VariableInformation expressionVariable = expressionInfo.getVariable();
		// For this.x the field is found through the enclosing type's name scope rather than the
		// expression's element, since the ThisExpression handler pushes no variable.
		if (node.getExpression() instanceof ThisExpression)
		{
			TypeNameScope scope = currentScope.getTypeNameScope();
			IBinding binding = node.getName().resolveBinding();
			if (binding instanceof IVariableBinding)
			{
				VariableInformation variable = scope.getInformation((IVariableBinding) binding);
				if (variable != null)
				{
					// Reads count as field accesses only when the node is not an assignment
					// target; inside a flow condition the field also becomes a contributor.
					if (!isAssignedTo(node))
					{
						TargetMethod method = getCurrentMethod();
						if (method != null)
						{
							method.recordFieldAccess(variable);
							if (inFlowCondition)
							{
								method.addContributor(variable);
							}
						}
					}
					node.setProperty(VARIABLE_PROPERTY, variable);
					pushValue(variable, variable.getValue());
					return;
				}
			}
		}
		// For other qualifiers, e.g. p.x with p a known variable, x is looked up among p's fields
		// by identifier; here the access is recorded against p itself while the contributor is the
		// field.
		if (expressionVariable != null)
		{
			VariableInformation field = expressionVariable.getField(node.getName().getIdentifier());
			if (field != null)
			{
				if (!isAssignedTo(node))
				{
					TargetMethod method = getCurrentMethod();
					if (method != null)
					{
						method.recordFieldAccess(expressionVariable);
						if (inFlowCondition)
						{
							method.addContributor(field);
						}
					}
				}
				node.setProperty(VARIABLE_PROPERTY, field);
				pushValue(field, field.getValue());
				return;
			}
		}
		// Unknown qualifiers and fields that are not found push the unknown element.
		pushValue(null, null);
	}

	public boolean visit(FieldDeclaration node)
	{
		// level two
		valueStack.openSegment();
		return true;
	}

	public void endVisit(FieldDeclaration node)
	{
		valueStack.closeSegment();
	}

	public boolean visit(ForStatement node)
	{
		// level two
		enterScope();
		// The whole loop is handled here by hand, in evaluation order, and visit returns false so
		// children are not walked again.
		valueStack.openSegment();

		List initializers = node.initializers();
		int initializerCount = initializers.size();
		ArrayList loopVariables = new ArrayList(initializerCount);
		int loopVariableCount;
		Object initialValue = null;
		// Initializers are walked first, so each declared loop variable exists in the new scope
		// before it is looked up by binding.
		for (int i = 0; i < initializerCount; i++)
		{
			Expression initializer = (Expression) initializers.get(i);
			initializer.accept(this);
			if (initializer instanceof VariableDeclarationExpression)
			{
				VariableInformation loopVariable;
				List fragments = ((VariableDeclarationExpression) initializer).fragments();
				int fragmentCount = fragments.size();
				for (int j = 0; j < fragmentCount; j++)
				{
					loopVariable = currentScope.getInformation(((VariableDeclarationFragment) fragments.get(j)).resolveBinding());
					loopVariable.setValueSource(null);
					loopVariables.add(loopVariable);
				}
			}
		}

		// An initial value is kept only for a single loop variable: for (int i = 0; ...) keeps
		// Integer 0, while two declared variables keep none.
		loopVariableCount = loopVariables.size();
		if (loopVariableCount == 1)
		{
			initialValue = ((VariableInformation) loopVariables.get(0)).getValue();
		}
		else
		{
			initialValue = null;
		}
		// Values are cleared before the condition so the loop variable is not treated as constant
		// across iterations; the clearing is repeated after the condition and after the updaters
		// because those walks may set the value again.
		for (int i = 0; i < loopVariableCount; i++)
		{
			VariableInformation loopVariable = (VariableInformation) loopVariables.get(i);
			loopVariable.setValueSource(null);
			loopVariable.setValue(null);
		}

		Expression expression = node.getExpression();
		if (expression != null)
		{
			inFlowCondition = true;
			expression.accept(this);
			inFlowCondition = false;
		}

		// When the condition has the loop variable on its left and a variable on its right, that
		// bound gets the initial value and the initial value plus 3 as level-one tests: for (int i
		// = 0; i < count; i++) gives count 0 and 3. A loop variable on the right adds nothing.
		if (initialValue != null && expression instanceof InfixExpression)
		{
			VariableInformation loopVariable = (VariableInformation) loopVariables.get(0);
			InfixExpression infixExpression = (InfixExpression) expression;
			Expression leftOperand = infixExpression.getLeftOperand();
			Expression rightOperand = infixExpression.getRightOperand();
			VariableInformation finalVariable;
			if (leftOperand instanceof SimpleName && loopVariable.getVariableBinding() == ((SimpleName) leftOperand).resolveBinding())
			{
				// right edge
				finalVariable = getVariableInfo(rightOperand);
			}
			else if (rightOperand instanceof SimpleName && loopVariable.getVariableBinding() == ((SimpleName) rightOperand).resolveBinding())
			{
				// left edge
				finalVariable = null;
			}
			else
			{
				finalVariable = null;
			}
			if (finalVariable != null)
			{
				ExecutableExpression proposedValue = ParsingUtilities.getProposedValue(new ExecutionStackElement(null, initialValue));
				finalVariable.addValueToTest(UnitTestValueSet.LEVEL_1, proposedValue);
				if (proposedValue instanceof LiteralExpression)
				{
					Object primitiveValue = ((LiteralExpression) proposedValue).getPrimitiveValue();
					if (primitiveValue instanceof Integer)
					{
						finalVariable.addValueToTest(UnitTestValueSet.LEVEL_1, ExecutableExpression.forValue(((Integer) primitiveValue).intValue() + 3));
					}
				}
			}
		}

		for (int i = 0; i < loopVariableCount; i++)
		{
			VariableInformation loopVariable = (VariableInformation) loopVariables.get(i);
			loopVariable.setValueSource(null);
			loopVariable.setValue(null);
		}

		List updaters = node.updaters();
		int updaterCount = updaters.size();
		for (int i = 0; i < updaterCount; i++)
		{
			((Expression) updaters.get(i)).accept(this);
		}

		for (int i = 0; i < loopVariableCount; i++)
		{
			VariableInformation loopVariable = (VariableInformation) loopVariables.get(i);
			loopVariable.setValueSource(null);
			loopVariable.setValue(null);
		}
		if (loopVariableCount == 1)
		{
			@SuppressWarnings("unused")
			VariableInformation information = (VariableInformation) loopVariables.get(0);
		}

		// The body is walked last, after the loop variable's value has been cleared.
		node.getBody().accept(this);

		valueStack.closeSegment();
		exitScope();
		return false;
	}

	public void endVisit(ForStatement node) {}

	public boolean visit(IfStatement node)
	{
		// level two
		valueStack.openSegment();

		// Only the condition is a flow condition; both branches are walked whether or not the
		// condition's value is known.
		inFlowCondition = true;
		node.getExpression().accept(this);
		inFlowCondition = false;

		node.getThenStatement().accept(this);
		Statement elseStatement = node.getElseStatement();
		if (elseStatement != null)
		{
			elseStatement.accept(this);
		}
		valueStack.closeSegment();
		return false;
	}

	public void endVisit(IfStatement node) {}

	/**
	 * Returning false keeps import names from pushing elements that no handler pops; the package
	 * visit does the same.
	 */
	public boolean visit(ImportDeclaration node)
	{
		// should be treated but it's not yet
		return false;
	}

	public void endVisit(ImportDeclaration node) {}

	public boolean visit(InfixExpression node)
	{
		return true;
	}

	public void endVisit(InfixExpression node)
	{
		InfixExpression.Operator operator = node.getOperator();
		// extendedOperands holds the operands past the second, so a + b + c has one and three
		// elements are popped; index 0 is the left operand.
		ExecutionStackElement[] operandInfos = popValues(node.extendedOperands().size() + 2);
		VariableInformation leftVariable = operandInfos[0].getVariable();
		VariableInformation rightVariable = operandInfos[1].getVariable();
		// Comparisons with exactly two operands give each variable the proposed literal of the
		// other side: x > 5 adds 5 to x under GREATER. A variable on the right gets the operator
		// through inverse, which maps GREATER to LESS_EQUALS and leaves EQUALS and NOT_EQUALS
		// unchanged.
		if (isComparison(operator) && operandInfos.length == 2)
		{
			if (leftVariable != null)
			{
				ExecutableExpression value = ParsingUtilities.getProposedValue(operandInfos[1]);
				if (value instanceof LiteralExpression)
				{
					leftVariable.addValueToTest(operator, (LiteralExpression) value);
				}
			}
			if (rightVariable != null)
			{
				ExecutableExpression value = ParsingUtilities.getProposedValue(operandInfos[0]);
				if (value instanceof LiteralExpression)
				{
					rightVariable.addValueToTest(inverse(operator), (LiteralExpression) value);
				}
			}
		}

		Object[] operandValues = getValues(operandInfos);
		Object result;
		try
		{
			if (operator == InfixExpression.Operator.AND)
			{
				result = EvaluationUtilities.evaluateInfixAnd(operandValues);
			}
			else if (operator == InfixExpression.Operator.CONDITIONAL_AND)
			{
				result = EvaluationUtilities.evaluateInfixConditionalAnd(operandValues);
			}
			else if (operator == InfixExpression.Operator.CONDITIONAL_OR)
			{
				result = EvaluationUtilities.evaluateInfixConditionalOr(operandValues);
			}
			else if (operator == InfixExpression.Operator.DIVIDE)
			{
				// A variable divisor gets 0 under EQUALS, so a zero divisor is proposed as a test
				// value.
				if (rightVariable != null)
				{
					rightVariable.addValueToTest(InfixExpression.Operator.EQUALS, (LiteralExpression) LiteralExpression.forValue(0));
				}
				result = EvaluationUtilities.evaluateInfixDivide(operandValues);
			}
			else if (operator == InfixExpression.Operator.EQUALS)
			{
				result = EvaluationUtilities.evaluateInfixEquals(operandValues);
			}
			else if (operator == InfixExpression.Operator.GREATER)
			{
				result = EvaluationUtilities.evaluateInfixGreater(operandValues);
			}
			else if (operator == InfixExpression.Operator.GREATER_EQUALS)
			{
				result = EvaluationUtilities.evaluateInfixGreaterEquals(operandValues);
			}
			else if (operator == InfixExpression.Operator.LEFT_SHIFT)
			{
				result = EvaluationUtilities.evaluateInfixLeftShift(operandValues);
			}
			else if (operator == InfixExpression.Operator.LESS)
			{
				result = EvaluationUtilities.evaluateInfixLess(operandValues);
			}
			else if (operator == InfixExpression.Operator.LESS_EQUALS)
			{
				result = EvaluationUtilities.evaluateInfixLessEquals(operandValues);
			}
			else if (operator == InfixExpression.Operator.MINUS)
			{
				result = EvaluationUtilities.evaluateInfixMinus(operandValues);
			}
			else if (operator == InfixExpression.Operator.NOT_EQUALS)
			{
				result = EvaluationUtilities.evaluateInfixNotEquals(operandValues);
			}
			else if (operator == InfixExpression.Operator.OR)
			{
				result = EvaluationUtilities.evaluateInfixOr(operandValues);
			}
			else if (operator == InfixExpression.Operator.PLUS)
			{
				result = EvaluationUtilities.evaluateInfixPlus(operandValues);
			}
			else if (operator == InfixExpression.Operator.REMAINDER)
			{
				result = EvaluationUtilities.evaluateInfixRemainder(operandValues);
			}
			else if (operator == InfixExpression.Operator.RIGHT_SHIFT_SIGNED)
			{
				result = EvaluationUtilities.evaluateInfixRightShiftSigned(operandValues);
			}
			else if (operator == InfixExpression.Operator.RIGHT_SHIFT_UNSIGNED)
			{
				result = EvaluationUtilities.evaluateInfixRightShiftUnsigned(operandValues);
			}
			else if (operator == InfixExpression.Operator.TIMES)
			{
				result = EvaluationUtilities.evaluateInfixTimes(operandValues);
			}
			else if (operator == InfixExpression.Operator.XOR)
			{
				result = EvaluationUtilities.evaluateInfixXor(operandValues);
			}
			else
			{
				result = null;
			}
		}
		catch (Throwable e)
		{
			result = null;
		}
		pushValue(null, result);
	}

	public boolean visit(Initializer node)
	{
		// level two
		enterScope();
		valueStack.openSegment();

		return true;
	}

	public void endVisit(Initializer node)
	{
		valueStack.closeSegment();
		exitScope();
	}

	public boolean visit(InstanceofExpression node)
	{
		return true;
	}

	public void endVisit(InstanceofExpression node)
	{
		// Children are the expression, then the type, so the type element is popped first. Both
		// branches yield null, so the result is always unknown; only the tested type is recorded
		// on the variable.
		ExecutionStackElement typeInfo = popValue();
		ExecutionStackElement expressionInfo = popValue();

		Object typeValue = typeInfo.getValue();
		VariableInformation expressionVariable = expressionInfo.getVariable();
		Object expressionValue = expressionInfo.getValue();
		if (expressionVariable != null)
		{
			expressionVariable.recordInstanceofTest(node.getRightOperand().resolveBinding());
		}

		// Unknown result because this would need runtime type resolution in
		// order to be deterministic
		Object resultValue;
		if (typeValue instanceof ITypeBinding && expressionValue != null)
		{
			resultValue = null;
		}
		else
		{
			resultValue = null;
		}
		pushValue(null, resultValue);
	}

	/**
	 * Tag contents would otherwise push names and references; contracts are read from the
	 * comment's source text by parseConditions.
	 */
	public boolean visit(Javadoc node)
	{
		// should be treated but it's not yet
		return false;
	}

	public void endVisit(Javadoc node) {}

	public boolean visit(LabeledStatement node)
	{
		// level two
		valueStack.openSegment();
		return true;
	}

	public void endVisit(LabeledStatement node)
	{
		// Only inside a switch: a label such as case42 loses its four-character prefix, and the
		// remaining 42 becomes a level-one test value for the switch variable, with "42" as its
		// symbolic name. Non-numeric suffixes fail to parse and are ignored.
		if (!switchExpressionStack.isEmpty())
		{
			String label = node.getLabel().getIdentifier();
			if (label.startsWith("case"))
			{
				Object switchBinding = switchExpressionStack.peek();
				if (switchBinding instanceof VariableInformation)
				{
					label = label.substring(4);
					VariableInformation variable = (VariableInformation) switchBinding;
					try
					{
						int value = Integer.parseInt(label);
						ExecutableExpression expression = ExecutableExpression.forValue(value);
						expression.setSymbolicName(label);
						variable.addValueToTest(UnitTestValueSet.LEVEL_1, expression);
					}
					catch (Exception e)
					{
						// Nothing we can do about failed conversion
					}
				}
			}
		}
		valueStack.closeSegment();
	}

	public boolean visit(LineComment node)
	{
		return false;
	}

	public void endVisit(LineComment node) {}

	public boolean visit(MarkerAnnotation node)
	{
		// Annotations not yet supported
		return true;
	}

	public void endVisit(MarkerAnnotation node) {}

	public boolean visit(MemberRef node)
	{
		return true;
	}

	public void endVisit(MemberRef node) {}

	public boolean visit(MemberValuePair node)
	{
		// Annotations not yet supported
		return true;
	}

	public void endVisit(MemberValuePair node) {}

	public boolean visit(MethodRef node)
	{
		return true;
	}

	public void endVisit(MethodRef node) {}

	public boolean visit(MethodRefParameter node)
	{
		return true;
	}

	public void endVisit(MethodRefParameter node) {}

	public boolean visit(MethodDeclaration node)
	{
		// Contracts are parsed before the method's scope is entered; the method is pushed last so
		// nested handlers see it as current, and the segment and scope stay open until endVisit.
		TargetMethod methodInfo = getCurrentType().getMethod(node.resolveBinding());

		// Parse javadoc comments for preconditions and postconditions
		parseConditions(node, methodInfo);

		// Add scopes
		enterMethodScope(methodInfo);
		valueStack.openSegment();

		methodStack.push(methodInfo);

		return true;
	}

	public void endVisit(MethodDeclaration node)
	{
		// Handle parameters with explicit values
		TargetMethod methodInfo = (TargetMethod) methodStack.pop();
		VariableInformation[] parameterInfos = methodInfo.getParameters();
		for (int i = 0; i < parameterInfos.length; i++)
		{
			if (parameterInfos[i].hasExplicitValues())
			{
				parameterInfos[i].addDeferedValues();
			}
		}

		// levels two
		valueStack.closeSegment();
		exitScope();
	}

	public boolean visit(MethodInvocation node)
	{
		return true;
	}

	public void endVisit(MethodInvocation node)
	{
		// Children are visited as target expression, type arguments, name, arguments, so they pop
		// in reverse; the target expression exists only for qualified calls.
		int argumentCount = node.arguments().size();
		ExecutionStackElement[] arguments = popValues(argumentCount);
		popValue(); // method name
		popValues(node.typeArguments().size()); // type arguments
		ExecutionStackElement result = ExecutionStackElement.NULL_ELEMENT;
		ExecutionStackElement targetInfo;
		VariableInformation targetVariable;
		if (node.getExpression() != null)
		{
			targetInfo = popValue(); // expression
			targetVariable = targetInfo.getVariable();
		}
		else
		{
			targetInfo = null;
			targetVariable = null;
		}

		// Run past all helpers
		for (int i = 0; i < helpers.length; i++)
		{
			if (result.isNull())
			{
				result = helpers[i].process(node, targetInfo, arguments);
			}
			else
			{
				helpers[i].process(node, targetInfo, arguments);
			}
		}

		// check for field accesssed by method
		if (targetVariable != null)
		{
			IMethodBinding invokedMethod = node.resolveMethodBinding();
			if (result.isNull())
			{
				VariableInformation field;
				field = targetVariable.getFieldAccessedByMethod(invokedMethod);
				if (field != null)
				{
					result = new ExecutionStackElement(field, field.getValue());
				}
			}
		}

		// Look up spy data from invoked method
		TargetMethod currentMethod = getCurrentMethod();
		IMethodBinding invokedMethod = node.resolveMethodBinding();
		if (invokedMethod != null)
		{
			ITypeBinding declaringClass = invokedMethod.getDeclaringClass();

			if (currentMethod != null)
			{
				// Calls with arguments to methods declared on the current type are stored for
				// later argument-to-parameter pairing; a call inside a flow condition makes the
				// called method a contributor when this type declares it.
				if (argumentCount > 0)
				{
					if (declaringClass == getCurrentType().getTypeBinding())
					{
						addDeferedInvocation(new DeferedInvocation(getCurrentType(), getCurrentMethod(), invokedMethod, arguments));
					}
				}

				if (inFlowCondition)
				{
					TargetMethod contributingMethod = getCurrentType().getMethod(invokedMethod);
					if (contributingMethod != null)
					{
						currentMethod.addContributor(contributingMethod);
					}
				}
			}

			// don't add to parameter values in the case of getters and setters
			if (result.isNull())
			{
				VariableInformation field = getCurrentTypeInformation().getVariableForGetter(invokedMethod);
				if (field != null)
				{
					result = new ExecutionStackElement(field, field.getValue());
				}
			}
			if (result.isNull())
			{
				VariableInformation field = getCurrentTypeInformation().getVariableForSetter(invokedMethod);
				if (field != null)
				{
					result = new ExecutionStackElement(field, field.getValue());
				}
			}
		}

		pushValue(result);
	}

	public boolean visit(Modifier node)
	{
		return true;
	}

	public void endVisit(Modifier node) {}

	public boolean visit(NormalAnnotation node)
	{
		// Type not yet supported
		return true;
	}

	public void endVisit(NormalAnnotation node) {}

	public boolean visit(NullLiteral node)
	{
		return true;
	}

	public void endVisit(NullLiteral node)
	{
		// The literal node is pushed as a non-null value, so a null literal is told apart from the
		// unknown element, whose value is null.
		pushValue(null, node);
	}

	public void endVisit(NumberLiteral node)
	{
		String token = node.getToken();
		boolean isHex = token.startsWith("0x") || token.startsWith("0X");
		// Decimal integers have no dot, exponent or float suffix; hex tokens skip the suffix
		// checks because e, f and d are hex digits, so 0x1F counts as integral.
		if (token.indexOf('.') < 0 && (isHex || !(token.indexOf('e') >= 0 || token.indexOf('E') >= 0 || token.endsWith("f") || token.endsWith("F") || token.endsWith("d") || token.endsWith("D"))))
		{
			// Integer or long literal
			boolean isLong = false;
			// Suffix and prefix are stripped before parsing: 10L gives Long 10, 0x1F gives Integer
			// 31 with radix 16, 017 gives Integer 15 with radix 8, and a lone 0 stays decimal.
			if (token.endsWith("L") || token.endsWith("l"))
			{
				isLong = true;
				token = token.substring(0, token.length() - 1);
			}

			int radix = 10;
			if (token.startsWith("0x") || token.startsWith("0X"))
			{
				radix = 16;
				token = token.substring(2);
			}
			else if (token.charAt(0) == '0' && token.length() > 1)
			{
				radix = 8;
				token = token.substring(1);
			}

			// Values that do not fit, such as 0xFFFFFFFF for Integer.valueOf, or forms this parse
			// does not accept, throw and fall through to the unknown element.
			try
			{
				if (isLong)
				{
					pushValue(null, Long.valueOf(token, radix));
				}
				else
				{
					pushValue(null, Integer.valueOf(token, radix));
				}
				return;
			}
			catch (Exception e) {}
		}
		else
		{
			// Float or double literal
			boolean isDouble = true;
			// Everything else is floating point: 2.5f gives Float 2.5 and 1e3 gives Double 1000.0.
			if (token.endsWith("F") || token.endsWith("f"))
			{
				isDouble = false;
				token = token.substring(0, token.length() - 1);
			}
			else if (token.endsWith("D") || token.endsWith("d"))
			{
				token = token.substring(0, token.length() - 1);
			}

			try
			{
				if (isDouble)
				{
					pushValue(null, Double.valueOf(token));
				}
				else
				{
					pushValue(null, Float.valueOf(token));
				}
				return;
			}
			catch (Exception e) {}
		}
		pushValue(null, null);
	}

	public boolean visit(PackageDeclaration node)
	{
		// no levels changes or system push needed...
		return false;
	}

	public void endVisit(PackageDeclaration node) {}

	public boolean visit(ParameterizedType node)
	{
		return true;
	}

	public void endVisit(ParameterizedType node)
	{
		// Each type argument pushed one element; only those are removed, so the base type's
		// element remains as the single value for the whole type.
		popValues(node.typeArguments().size()); // type arguments

	}

	public boolean visit(ParenthesizedExpression node)
	{
		return true;
	}

	/**
	 * Nothing to do: the inner expression's element already stands for the parenthesized one.
	 */
	public void endVisit(ParenthesizedExpression node) {}

	public boolean visit(PostfixExpression node)
	{
		return true;
	}

	public void endVisit(PostfixExpression node)
	{
		ExecutionStackElement expressionInfo = popValue();
		VariableInformation expressionVariable = expressionInfo.getVariable();
		Object expressionValue = expressionInfo.getValue();

		// Postfix semantics: with i at 3, i++ pushes 3 and sets i's value to 4, clearing its
		// source; the pushed element carries no variable.
		if (expressionVariable != null)
		{
			Object result;
			PostfixExpression.Operator operator = node.getOperator();
			try
			{
				if (operator == PostfixExpression.Operator.DECREMENT)
				{
					result = EvaluationUtilities.evaluatePostDecrement(expressionValue);
				}
				else if (operator == PostfixExpression.Operator.INCREMENT)
				{
					result = EvaluationUtilities.evaluatePostIncrement(expressionValue);
				}
				else
				{
					result = null;
				}
			}
			catch (Throwable e)
			{
				result = null;
			}

			expressionVariable.setValueSource(null);
			expressionVariable.setValue(result);
		}
		pushValue(null, expressionValue);
	}

	public boolean visit(PrefixExpression node)
	{
		return true;
	}

	public void endVisit(PrefixExpression node)
	{
		ExecutionStackElement expressionInfo = popValue();
		Object expressionValue = expressionInfo.getValue();

		// The operator is applied to the known operand value, giving null when that value is
		// unknown or evaluation fails; the result carries no variable.
		Object result;
		PrefixExpression.Operator operator = node.getOperator();
		try
		{
			if (operator == PrefixExpression.Operator.COMPLEMENT)
			{
				result = EvaluationUtilities.evaluatePrefixComplement(expressionValue);
			}
			else if (operator == PrefixExpression.Operator.DECREMENT)
			{
				result = EvaluationUtilities.evaluatePrefixDecrement(expressionValue);
			}
			else if (operator == PrefixExpression.Operator.INCREMENT)
			{
				result = EvaluationUtilities.evaluatePrefixIncrement(expressionValue);
			}
			else if (operator == PrefixExpression.Operator.MINUS)
			{
				result = EvaluationUtilities.evaluatePrefixMinus(expressionValue);
			}
			else if (operator == PrefixExpression.Operator.NOT)
			{
				result = EvaluationUtilities.evaluatePrefixNot(expressionValue);
			}
			else if (operator == PrefixExpression.Operator.PLUS)
			{
				result = EvaluationUtilities.evaluatePrefixPlus(expressionValue);
			}
			else
			{
				result = null;
			}
		}
		catch (Throwable e)
		{
			result = null;
		}

		pushValue(null, result);
	}

	public boolean visit(PrimitiveType node)
	{
		return true;
	}

	public void endVisit(PrimitiveType node)
	{
		// The type binding is pushed as the value, so a primitive type contributes one element
		// just as a named type does.
		pushValue(null, node.resolveBinding());
	}

	public boolean visit(QualifiedName node)
	{
		// Field names descend so qualifier and name each push; other qualified names, such as
		// package or type names, push two unknown elements and skip their children, so endVisit's
		// two pops match either way.
		IBinding binding = node.resolveBinding();
		if (binding instanceof IVariableBinding && ((IVariableBinding) binding).isField())
		{
			return true;
		}

		// Push for name and qualifier
		pushValue(null, null);
		pushValue(null, null);
		return false;
	}

	public void endVisit(QualifiedName node)
	{
		popValue(); // field name
		ExecutionStackElement qualifierInfo = popValue();
		VariableInformation qualifierVariable = qualifierInfo.getVariable();
		// A known qualifier with a field of that name yields the field; reads that are not
		// assignment targets are recorded against the qualifier, and inside a flow condition the
		// field becomes a contributor.
		if (qualifierVariable != null)
		{
			VariableInformation field = qualifierVariable.getField(node.getName().getIdentifier());
			if (field != null)
			{
				TargetMethod method = getCurrentMethod();
				if (method != null)
				{
					if (!isAssignedTo(node))
					{
						method.recordFieldAccess(qualifierVariable);
					}
					if (inFlowCondition)
					{
						method.addContributor(field);
					}
				}
				node.setProperty(VARIABLE_PROPERTY, field);
				pushValue(field, field.getValue());
				return;
			}
		}
		// Otherwise the node takes the variable its simple name was tagged with, and only static
		// final fields give a value: Integer.MAX_VALUE pushes 2147483647 from the binding's
		// constant.
		node.setProperty(VARIABLE_PROPERTY, node.getName().getProperty(VARIABLE_PROPERTY));
		// Only constant fields have a known value
		IBinding binding = node.resolveBinding();
		if (binding instanceof IVariableBinding)
		{
			IVariableBinding fieldBinding = (IVariableBinding) binding;
			pushValue(null, getValue(fieldBinding));
		}
		else
		{
			pushValue(null, null);
		}
	}

	public boolean visit(QualifiedType node)
	{
		return true;
	}

	public void endVisit(QualifiedType node) {}

	public boolean visit(ReturnStatement node)
	{
		Expression expression = node.getExpression();
		if (expression != null)
		{
			// level two
			valueStack.openSegment();

			// A return of a boolean expression counts as a flow condition, so whatever decides the
			// returned flag becomes a contributor.
			inFlowCondition = ITypeBindingUtilities.isBoolean(expression.resolveTypeBinding());
			expression.accept(this);
			inFlowCondition = false;

			// The expression's element is recorded as a returned value of the method, and its
			// variable learns which method returns it. A bare return opens no segment and records
			// nothing.
			ExecutionStackElement returnInfo = popValue();
			VariableInformation returnVariable = returnInfo.getVariable();

			// Record return value
			TargetMethod currentMethod = getCurrentMethod();
			if (currentMethod != null)
			{
				currentMethod.returns(returnInfo);
				if (returnVariable != null)
				{
					returnVariable.returnedBy(currentMethod.getMethodBinding());
				}
			}

			valueStack.closeSegment();
		}

		// no system levels pushed or changes if no expression
		return false;
	}

	public void endVisit(ReturnStatement node) {}

	public boolean visit(SimpleName node)
	{
		return true;
	}

	public void endVisit(SimpleName node)
	{
		IBinding binding = node.resolveBinding();
		if (binding instanceof IVariableBinding)
		{
			// Names resolve through the scope chain from the innermost scope; unresolved
			// variables, method names and type names push the unknown element.
			VariableInformation variable = currentScope.getInformation(((IVariableBinding) binding));
			if (variable == null)
			{
				pushValue(null, null);
			}
			else
			{
				node.setProperty(VARIABLE_PROPERTY, variable);

				// Record usage
				TargetMethod method = getCurrentMethod();
				if (method != null)
				{
					// Field reads are recorded here unless the name is an assignment target or the
					// name part of a FieldAccess or SuperFieldAccess, whose own handling applies.
					if (variable.isField() && !isAssignedTo(node) && !(node.getParent() instanceof FieldAccess) && !(node.getParent() instanceof SuperFieldAccess))
					{
						method.recordFieldAccess(variable);
					}

					if (inFlowCondition)
					{
						method.addContributor(variable);
					}
				}

				pushValue(variable, variable.getValue());
			}
		}
		else
		{
			pushValue(null, null);
		}
	}

	public boolean visit(SimpleType node)
	{
		return true;
	}

	public void endVisit(SimpleType node) {}

	public boolean visit(SingleMemberAnnotation node)
	{
		// Annotations not yet supported
		return true;
	}

	public void endVisit(SingleMemberAnnotation node) {}

	public boolean visit(SingleVariableDeclaration node)
	{
		// level two
		valueStack.openSegment();
		// The segment brackets the elements pushed by the parameter's type and name, which nothing
		// pops.
		return true;
	}

	public void endVisit(SingleVariableDeclaration node)
	{
		valueStack.closeSegment();
	}

	public boolean visit(StringLiteral node)
	{
		return true;
	}

	public void endVisit(StringLiteral node)
	{
		// Pushes the literal's string value with no variable.
		pushValue(null, node.getLiteralValue());
	}

	public boolean visit(SuperConstructorInvocation node)
	{
		// level two
		valueStack.openSegment();
		return true;
	}

	public void endVisit(SuperConstructorInvocation node)
	{
		valueStack.closeSegment();
	}

	public boolean visit(SuperFieldAccess node)
	{
		// unknown result depends on runtime type information
		pushValue(null, null);
		return false;
	}

	public void endVisit(SuperFieldAccess node) {}

	public boolean visit(SuperMethodInvocation node)
	{
		return true;
	}

	public void endVisit(SuperMethodInvocation node)
	{
		// Children pop in reverse: arguments, name, then the optional qualifier as in
		// Outer.super.m(); the result is always unknown.
		int argumentCount = node.arguments().size();
		popValues(argumentCount);
		popValue(); // method name

		if (node.getQualifier() != null)
		{
			popValue(); // qualifier
		}
		pushValue(null, null);
	}

	public boolean visit(SwitchCase node)
	{
		// level two
		valueStack.openSegment();
		return true;
	}

	public void endVisit(SwitchCase node)
	{
		// A default case marks the switch variable with a default-case value. A case expression's
		// element is popped only when the switch variable is known, and its proposed value becomes
		// a level-one test, so case 3 adds 3.
		Expression expression = node.getExpression();
		Object switchBinding = switchExpressionStack.peek();
		if (switchBinding instanceof VariableInformation)
		{
			if (expression == null)
			{
				((VariableInformation) switchBinding).addDefaultCaseValue();
			}
			else
			{
				ExecutableExpression value = ParsingUtilities.getProposedValue(popValue());

				if (value != null)
				{
					((VariableInformation) switchBinding).addValueToTest(UnitTestValueSet.LEVEL_1, value);
				}
			}
		}

		valueStack.closeSegment();
	}

	public boolean visit(SwitchStatement node)
	{
		// level two
		enterScope();
		valueStack.openSegment();

		// The selector is evaluated first and its variable, possibly null, is kept on
		// switchExpressionStack for the cases; statements are walked by hand, and the scope,
		// segment and stack entry are released in endVisit.
		node.getExpression().accept(this);
		switchExpressionStack.push(popValue().getVariable());

		List statements = node.statements();
		for (int i = 0; i < statements.size(); i++)
		{
			((Statement) statements.get(i)).accept(this);
		}

		return false;
	}

	public void endVisit(SwitchStatement node)
	{
		switchExpressionStack.pop();

		valueStack.closeSegment();
		exitScope();
	}

	public boolean visit(SynchronizedStatement node)
	{
		// level two
		valueStack.openSegment();
		return true;
	}

	public void endVisit(SynchronizedStatement node)
	{
		valueStack.closeSegment();
	}

	public boolean visit(TagElement node)
	{
		// should be treated if javadoc is not enough ...
		return true;
	}

	public void endVisit(TagElement node) {}

	public boolean visit(TextElement node)
	{
		// should be treated if javadoc is not enough
		return true;
	}

	public void endVisit(TextElement node) {}

	public boolean visit(ThisExpression node)
	{
		return true;
	}

	public void endVisit(ThisExpression node)
	{
		// Carries no variable; the FieldAccess handler recognizes this.x from the node type
		// instead.
		pushValue(null, null);
	}

	public boolean visit(ThrowStatement node)
	{
		// level two
		valueStack.openSegment();
		return true;
	}

	public void endVisit(ThrowStatement node)
	{
		valueStack.closeSegment();
	}

	public boolean visit(TryStatement node)
	{
		// level two
		valueStack.openSegment();
		return true;
	}

	public void endVisit(TryStatement node)
	{
		valueStack.closeSegment();
	}

	public boolean visit(TypeDeclaration node)
	{
		// Mirrors the enum visit: nested and private classes are skipped; otherwise a type scope
		// and segment are opened, the TargetType recorded, type information and a null method
		// pushed, fields walked, getters collected, methods walked in call-graph order and
		// remaining members walked last.
		ITypeBinding typeBinding = node.resolveBinding();
		if (typeBinding.isNested())
		{
			// Skip for now, not supported fully yet
			return false;
		}
		else if (Modifier.isPrivate(node.getModifiers()))
		{
			return false;
		}

		// Create the new level one
		TargetType targetType = new TargetType(getCompilationUnit(), node, fieldUsageInfoManager);

		// Add scopes
		enterTypeScope(targetType);
		valueStack.openSegment();

		foundTypes.add(targetType);

		// Keep track of what is happening
		TypeInformation typeInfo = new TypeInformation(targetType);
		typeStack.push(typeInfo);
		methodStack.push(null);

		// Parse javadoc comments for invariants
		parseConditions(node, targetType);

		List members = node.bodyDeclarations();
		int memberCount = members.size();
		ArrayList methods = new ArrayList(memberCount);
		ArrayList otherMembers = new ArrayList(memberCount);
		for (int i = 0; i < memberCount; i++)
		{
			BodyDeclaration member = (BodyDeclaration) members.get(i);
			if (member instanceof FieldDeclaration)
			{
				// only accept directly and let visit return false
				member.accept(this);
			}
			else if (member instanceof MethodDeclaration)
			{
				methods.add(member);
			}
			else
			{
				otherMembers.add(member);
			}
		}

		// Sort methods by call graph order
		methods = CallGraphVisitor.sortMethods(typeBinding, methods);

		// Figure out getters/setters
		int methodCount = methods.size();
		for (int i = 0; i < methodCount; i++)
		{
			MethodDeclaration method = (MethodDeclaration) methods.get(i);
			VariableInformation field;

			field = getFieldForGetter(method);
			if (field != null)
			{
				typeInfo.addGetter(method.resolveBinding(), field);
			}

			field = getFieldForSetter(method);
			if (field != null)
			{
				typeInfo.addSetter(method.resolveBinding(), field);
			}
		}

		for (int i = 0; i < methodCount; i++)
		{
			MethodDeclaration method = (MethodDeclaration) methods.get(i);
			method.accept(this);
		}

		int otherMemberCount = otherMembers.size();
		for (int i = 0; i < otherMemberCount; i++)
		{
			BodyDeclaration member = (BodyDeclaration) otherMembers.get(i);
			member.accept(this);
		}

		// Handle equivalence sets
		processEquivalenceSets();

		methodStack.pop();
		typeStack.pop();

		// exit levels
		valueStack.closeSegment();
		exitScope();
		return false;
	}

	public void endVisit(TypeDeclaration node) {}

	public boolean visit(TypeDeclarationStatement node)
	{
		return true;
	}

	public void endVisit(TypeDeclarationStatement node) {}

	public boolean visit(TypeLiteral node)
	{
		// no system levels push needed for ClassName
		return true;
	}

	public void endVisit(TypeLiteral node) {}

	public boolean visit(TypeParameter node)
	{
		return true;
	}

	public void endVisit(TypeParameter node) {}

	public boolean visit(VariableDeclarationExpression node)
	{
		return true;
	}

	public void endVisit(VariableDeclarationExpression node) {}

	public boolean visit(VariableDeclarationStatement node)
	{
		// Push level two
		valueStack.openSegment();
		// The declared type's element and every fragment's work stay inside this segment.
		return true;
	}

	public void endVisit(VariableDeclarationStatement node)
	{
		// Pop all information up again
		valueStack.closeSegment();
	}

	/**
	 * The name is declared before the children are walked, so the fragment's own SimpleName
	 * resolves to the new VariableInformation and pushes it.
	 */
	public boolean visit(VariableDeclarationFragment node)
	{
		// level two
		valueStack.openSegment();
		// this declaration must be stored in the current scope
		// this is not the same rule as Java scoping which declare the field in
		// all the enclosing ones.
		currentScope.declare(fieldUsageInfoManager, node);
		return true;
	}

	public void endVisit(VariableDeclarationFragment node)
	{
		ExecutionStackElement initializerElement;
		Object initializerValue;
		// Children are name then initializer, so the initializer's element, when present, is
		// popped before the name's.
		if (node.getInitializer() != null)
		{
			initializerElement = popValue(); // expression
			initializerValue = initializerElement.getValue();
		}
		else
		{
			initializerElement = null;
			initializerValue = null;
		}

		VariableInformation variable = popValue().getVariable();
		// The source variable is copied even when it is null, but an initializer of unknown value
		// never overwrites the variable's value.
		if (variable != null)
		{
			if (initializerElement != null)
			{
				variable.setValueSource(initializerElement.getVariable());
			}
			if (initializerValue != null)
			{
				variable.setValue(initializerValue);
			}
		}

		valueStack.closeSegment();
	}

	public boolean visit(WhileStatement node)
	{
		// level two
		valueStack.openSegment();

		// Condition first, then the body, each walked once; the loop is not iterated.
		inFlowCondition = true;
		node.getExpression().accept(this);
		inFlowCondition = false;

		node.getBody().accept(this);
		valueStack.closeSegment();

		return false;
	}

	public void endVisit(WhileStatement node) {}

	public boolean visit(WildcardType node)
	{
		return true;
	}

	public void endVisit(WildcardType node)
	{
		// An unbounded ? has no child that pushes, so one unknown element is pushed for it; a
		// bounded wildcard's bound type supplies its own element.
		if (node.getBound() == null)
		{
			pushValue(null, null); // unbounded wildcard
		}
	}

	// ===========================================================================================
	// Private utility
	// ===========================================================================================

	/**
	 * Parse type and field JavaDoc tags for invariants.
	 */
	private void parseConditions(AbstractTypeDeclaration declaration, TargetType typeInfo)
	{
		// Parse @dbc tags in the type level javadoc
		Javadoc comment = declaration.getJavadoc();
		// Type-level @invariant and @inv tags become invariants, and the same tags on each field's
		// Javadoc are added to the type as well.
		if (comment != null)
		{
			TagAnalyzer tagAnalyzer = new TagAnalyzer(getSource(comment));
			TagInfo[] tags = tagAnalyzer.getTags(JAVADOC_PREFERENCES, new String[] { "@invariant", "@inv" });

			for (int i = 0; i < tags.length; i++)
			{
				ProposedUnitTestAssertion condition = parseCondition(tags[i]);
				if (condition != null)
				{
					typeInfo.addInvariant(condition);
				}
			}
		}

		// Parse @dbc tags in each of the field declarations
		for (Iterator members = declaration.bodyDeclarations().iterator(); members.hasNext();)
		{
			BodyDeclaration member = (BodyDeclaration) members.next();
			if (member instanceof FieldDeclaration)
			{
				comment = member.getJavadoc();
				if (comment != null)
				{
					TagAnalyzer tagAnalyzer = new TagAnalyzer(getSource(comment));
					TagInfo[] tags = tagAnalyzer.getTags(JAVADOC_PREFERENCES, new String[] { "@invariant", "@inv" });

					for (int i = 0; i < tags.length; i++)
					{
						ProposedUnitTestAssertion condition = parseCondition(tags[i]);
						if (condition != null)
						{
							typeInfo.addInvariant(condition);
						}
					}
				}
			}
		}
	}

	/**
	 * Parse method JavaDoc tags for preconditions and post-conditions.
	 */
	private void parseConditions(MethodDeclaration declaration, TargetMethod methodInfo)
	{
		Javadoc comment = declaration.getJavadoc();
		// No Javadoc means no contracts; @pre tags become preconditions and @post tags
		// postconditions, each parsed separately.
		if (comment == null)
		{
			return;
		}

		TagAnalyzer tagAnalyzer = new TagAnalyzer(getSource(comment));
		TagInfo[] tags;
		tags = tagAnalyzer.getTags(JAVADOC_PREFERENCES, new String[] { "@pre" });

		for (int i = 0; i < tags.length; i++)
		{
			ProposedUnitTestAssertion condition = parseCondition(tags[i]);
			if (condition != null)
			{
				methodInfo.addPrecondition(condition);
			}
		}

		tags = tagAnalyzer.getTags(JAVADOC_PREFERENCES, new String[] { "@post", });

		for (int i = 0; i < tags.length; i++)
		{
			ProposedUnitTestAssertion condition = parseCondition(tags[i]);
			if (condition != null)
			{
				methodInfo.addPostcondition(condition);
			}
		}
	}

	private ProposedUnitTestAssertion parseCondition(TagInfo tagInfo)
	{
		String description = tagInfo.getDescription(JAVADOC_PREFERENCES).trim();
		int length = description.length();
		// An empty tag description yields no assertion.
		if (length == 0)
		{
			return null;
		}

		try
		{
			// The parsed tag becomes an assertTrue assertion whose source records the tag name, a
			// space and the description.
			DBCTag tag = DBCUtilities.parseTag(description);

			ProposedUnitTestAssertion asseration = ProposedUnitTestAssertion.assertTrue(tag.getMessage(), tag.getCondition());
			asseration.setDBCTagSource(tagInfo.getName() + ' ' + description);
			return asseration;
		}
		catch (ASTParsingException exception)
		{
			// Parse problems become an issue, attached to the type when a type is being generated
			// and otherwise filed as a developer issue on the compilation unit; null tells callers
			// to skip the tag.
			String formatProblems = formatProblems(description, exception.getProblems());

			if (generationResult.getInProgressITypeTestGenNode() != null)
			{
				generationResult.addIssueToType(new DBCFormatIssue(getCompilationUnit(), formatProblems));
			}
			else
			{
				generationResult.addIssueToCompilationUnit(new DeveloperTestGenerationIssue(getCompilationUnit().getJavaProject(), IStatus.ERROR, "DBC formating problem", "TargetTypeParser couldn't figure out where to put the issue into the results object.\nFormatting problems:\n"
						+ formatProblems));
			}
			return null;
		}
	}

	/**
	 * Returns <code>true</code> if <code>node</code> corresponds to an
	 * expression in which something is assigned to <code>node</code>.
	 * <p>
	 * This is the case only if <code>node</code> is a left hand side of an
	 * assignment expression.
	 *
	 */
	private boolean isAssignedTo(ASTNode node)
	{
		// Holds only when the node itself is the left side: in x = y it is true for x, and false
		// for y and for names nested inside the left side.
		ASTNode parent = node.getParent();
		if (parent instanceof Assignment)
		{
			if (((Assignment) node.getParent()).getLeftHandSide() == node)
			{
				return true;
			}
			return false;
		}
		return false;
	}

	private boolean isComparison(InfixExpression.Operator operator)
	{
		// The six relational and equality operators; logical and arithmetic operators give false.
		return operator == InfixExpression.Operator.EQUALS || operator == InfixExpression.Operator.GREATER || operator == InfixExpression.Operator.GREATER_EQUALS || operator == InfixExpression.Operator.LESS
				|| operator == InfixExpression.Operator.LESS_EQUALS || operator == InfixExpression.Operator.NOT_EQUALS;
	}

	private InfixExpression.Operator inverse(InfixExpression.Operator operator)
	{
		// GREATER maps to LESS_EQUALS, GREATER_EQUALS to LESS, LESS to GREATER_EQUALS and
		// LESS_EQUALS to GREATER; every other operator comes back unchanged.
		if (operator == InfixExpression.Operator.GREATER)
		{
			return InfixExpression.Operator.LESS_EQUALS;
		}
		else if (operator == InfixExpression.Operator.GREATER_EQUALS)
		{
			return InfixExpression.Operator.LESS;
		}
		else if (operator == InfixExpression.Operator.LESS)
		{
			return InfixExpression.Operator.GREATER_EQUALS;
		}
		else if (operator == InfixExpression.Operator.LESS_EQUALS)
		{
			return InfixExpression.Operator.GREATER;
		}
		else
		{
			return operator;
		}
	}

	public VariableInformation getVariableInfo(ASTNode node)
	{
		// remove uninteresting casts
		while (node instanceof CastExpression || node instanceof ParenthesizedExpression)
		{
			if (node instanceof CastExpression)
			{
				node = ((CastExpression) node).getExpression();
			}
			else
			{
				node = ((ParenthesizedExpression) node).getExpression();
			}
		}

		IBinding binding;
		if (node instanceof SimpleName)
		{
			binding = ((SimpleName) node).resolveBinding();
		}
		else if (node instanceof QualifiedName)
		{
			binding = ((QualifiedName) node).resolveBinding();
		}
		else if (node instanceof FieldAccess)
		{
			FieldAccess fieldAccess = (FieldAccess) node;
			binding = ASTNodeUtilities.resolveFieldBinding(fieldAccess);
		}
		else
		{
			return null;
		}

		if (binding instanceof IVariableBinding)
		{
			return currentScope.getInformation((IVariableBinding) binding);
		}
		return null;
	}

	@SuppressWarnings("unused")
	private IVariableBinding getField(ITypeBinding typeBinding, String fieldName)
	{
		// Searches declared fields, then the superclass chain, then each interface, depth first; a
		// null binding ends a branch, as past java.lang.Object.
		if (typeBinding == null)
		{
			return null;
		}
		IVariableBinding[] fields = typeBinding.getDeclaredFields();
		for (int i = 0; i < fields.length; i++)
		{
			IVariableBinding field = fields[i];
			if (field.getName().equals(fieldName))
			{
				return field;
			}
		}

		IVariableBinding field;
		field = getField(typeBinding.getSuperclass(), fieldName);
		if (field != null)
		{
			return field;
		}
		ITypeBinding[] interfaces = typeBinding.getInterfaces();
		for (int i = 0; i < interfaces.length; i++)
		{
			field = getField(interfaces[i], fieldName);
			if (field != null)
			{
				return field;
			}
		}
		return null;
	}

	/**
	 * Return the value for the given field or null if there is no value.
	 */
	private Object getValue(IVariableBinding variable)
	{
		// Only static final fields give a value, taken from the binding's constant value, which is
		// null when the field is not a compile-time constant.
		if (!variable.isField())
		{
			// not a field
			return null;
		}

		int modifiers = variable.getModifiers();
		if (Modifier.isStatic(modifiers) && Modifier.isFinal(modifiers))
		{
			// Constant, can never be set
			return variable.getConstantValue();
		}

		return null;
	}

	private void processEquivalenceSets()
	{
	}

	private VariableInformation getFieldForGetter(MethodDeclaration method)
	{
		// A non-void method with a body whose last statement returns a field is a getter for it:
		// int getCount() { return count; } maps to count. It runs while the type scope is current,
		// so the return expression resolves against the type's names.
		IMethodBinding methodBinding = method.resolveBinding();
		if (ITypeBindingUtilities.isVoid(methodBinding.getReturnType()))
		{
			return null;
		}

		Block body = method.getBody();
		if (body == null)
		{
			return null;
		}

		// Check if last return returns field
		List statements = body.statements();
		if (statements.isEmpty())
		{
			return null;
		}
		Statement statement = (Statement) statements.get(statements.size() - 1);
		if (statement instanceof ReturnStatement)
		{
			return getVariableInfo(((ReturnStatement) statement).getExpression());
		}

		return null;
	}

	private VariableInformation getFieldForSetter(MethodDeclaration method)
	{
		IMethodBinding methodBinding = method.resolveBinding();
		if (!ITypeBindingUtilities.isVoid(methodBinding.getReturnType()))
		{
			return null;
		}

		return null;
	}

	private String formatProblems(String source, IProblem[] problems)
	{
		// Builds "Could not parse DBC tag value <source>:" followed by one tab-indented line per
		// problem message.
		StringWriter stringWriter = new StringWriter();
		PrintWriter printWriter = new PrintWriter(stringWriter);
		printWriter.print("Could not parse DBC tag value ");
		printWriter.print(source);
		printWriter.print(':');

		for (int i = 0; i < problems.length; i++)
		{
			printWriter.println();
			printWriter.print('\t');
			printWriter.print(problems[i].getMessage());
		}

		printWriter.flush();
		return stringWriter.toString();
	}

	/**
	 * Return the source corresponding to the given AST node.
	 */
	protected String getSource(ASTNode node)
	{
		// Nodes without a source position have a negative start; these, an unreadable source and a
		// null source all give the empty string.
		int start = node.getStartPosition();
		if (start < 0)
		{
			return "";
		}

		int end = start + node.getLength();
		String source;
		try
		{
			source = compilationUnit.getSource();
		}
		catch (Exception e)
		{
			return "";
		}
		if (source == null)
		{
			return "";
		}
		return source.substring(start, end);
	}

	/**
	 * Captures one call made from a type's method together with its argument elements, so the
	 * arguments can be paired with the callee's parameters after the type is walked.
	 */
	public static class DeferedInvocation
	{
		private TargetType type;
		@SuppressWarnings("unused")
		private TargetMethod invokingMethod;
		private IMethodBinding invokedMethod;
		private ExecutionStackElement[] arguments;

		public DeferedInvocation(TargetType type, TargetMethod invokingMethod, IMethodBinding invokedMethod, ExecutionStackElement[] arguments)
		{
			this.type = type;
			this.invokingMethod = invokingMethod;
			this.invokedMethod = invokedMethod;
			this.arguments = arguments;
		}

		public void findEquivalences(EquivalenceTracker equivalenceTracker)
		{
			// Calls to methods the type does not declare are skipped; a count mismatch, as with a
			// variable-arity call, is logged and skipped. Each argument that carries a variable is
			// made equivalent to the parameter at the same position.
			TargetMethod method = type.getMethod(invokedMethod);
			if (method == null)
			{
				// May be a method not from this class
				return;
			}

			VariableInformation[] invokedParameters = method.getParameters();
			int count = invokedParameters.length;
			if (arguments.length != count)
			{
				Logger.log("Mismatch between parameter and argument counts");
				return;
			}

			for (int i = 0; i < count; i++)
			{
				VariableInformation argumentVariable = arguments[i].getVariable();
				if (argumentVariable != null)
				{
					equivalenceTracker.addEquivalence(invokedParameters[i], argumentVariable);
				}
			}
		}
	}

	/**
	 * An undirected graph of variable pairs kept as adjacency lists in both directions;
	 * getEquivalences returns its connected components.
	 */
	public static class EquivalenceTracker
	{
		private HashMap equivalenceMap = new HashMap();

		/**
		 * Duplicate pairs add duplicate list entries; the sets built later absorb them.
		 */
		public void addEquivalence(VariableInformation first, VariableInformation second)
		{
			ArrayList list = (ArrayList) equivalenceMap.get(first);
			if (list == null)
			{
				list = new ArrayList();
				equivalenceMap.put(first, list);
			}
			list.add(second);

			list = (ArrayList) equivalenceMap.get(second);
			if (list == null)
			{
				list = new ArrayList();
				equivalenceMap.put(second, list);
			}
			list.add(first);
		}

		/**
		 * Each key not yet processed starts a new set filled by computeClosure: after
		 * addEquivalence(a, b) and addEquivalence(b, c) the result is one set {a, b, c}.
		 */
		public List getEquivalences()
		{
			ArrayList equivalences = new ArrayList();
			HashSet processedVariables = new HashSet(equivalenceMap.size());
			for (Iterator keys = equivalenceMap.keySet().iterator(); keys.hasNext();)
			{
				Object key = keys.next();
				if (!processedVariables.contains(key))
				{
					processedVariables.add(key);
					HashSet equivalenceSet = new HashSet();
					equivalenceSet.add(key);
					computeClosure(key, equivalenceSet, processedVariables);
					equivalences.add(equivalenceSet);
				}
			}

			return equivalences;
		}

		/**
		 * Depth first: every neighbour joins the set and unprocessed neighbours are expanded
		 * recursively, so recursion depth grows with the length of a chain.
		 */
		private void computeClosure(Object variable, HashSet equivalenceSet, HashSet processedVariables)
		{
			for (Iterator values = ((ArrayList) equivalenceMap.get(variable)).iterator(); values.hasNext();)
			{
				Object value = values.next();
				equivalenceSet.add(value);
				if (!processedVariables.contains(value))
				{
					processedVariables.add(value);
					computeClosure(value, equivalenceSet, processedVariables);
				}
			}
		}
	}

	/**
	 * Per-type bookkeeping held on typeStack while the type is walked: its TargetType, its
	 * deferred invocations, and maps from method bindings to the fields found for getters and
	 * setters. Collections are created on first use.
	 */
	public static class TypeInformation
	{
		private TargetType targetType;

		private ArrayList deferedInvocations;
		private HashMap getters;
		private HashMap setters;

		public TypeInformation(TargetType targetType)
		{
			this.targetType = targetType;
		}

		public TargetType getTargetType()
		{
			return targetType;
		}

		public void addDeferedInvocation(DeferedInvocation invocation)
		{
			if (deferedInvocations == null)
			{
				deferedInvocations = new ArrayList();
			}
			deferedInvocations.add(invocation);
		}

		/**
		 * With no invocations recorded an empty list is returned; otherwise every invocation feeds
		 * one tracker and its components are returned.
		 */
		public List getEquivalences()
		{
			if (deferedInvocations == null)
			{
				return new ArrayList();
			}

			EquivalenceTracker tracker = new EquivalenceTracker();
			int invocationCount = deferedInvocations.size();
			for (int i = 0; i < invocationCount; i++)
			{
				DeferedInvocation invocation = (DeferedInvocation) deferedInvocations.get(i);
				invocation.findEquivalences(tracker);
			}

			return tracker.getEquivalences();
		}

		public void addGetter(IMethodBinding method, VariableInformation info)
		{
			if (getters == null)
			{
				getters = new HashMap();
			}
			getters.put(method, info);
		}

		/**
		 * Looked up by method binding; null when nothing was registered for that binding or no map
		 * exists yet.
		 */
		public VariableInformation getVariableForGetter(IMethodBinding method)
		{
			if (getters == null)
			{
				return null;
			}
			return (VariableInformation) getters.get(method);
		}

		public void addSetter(IMethodBinding method, VariableInformation info)
		{
			if (setters == null)
			{
				setters = new HashMap();
			}
			setters.put(method, info);
		}

		public VariableInformation getVariableForSetter(IMethodBinding method)
		{
			if (setters == null)
			{
				return null;
			}
			return (VariableInformation) setters.get(method);
		}
	}
}
