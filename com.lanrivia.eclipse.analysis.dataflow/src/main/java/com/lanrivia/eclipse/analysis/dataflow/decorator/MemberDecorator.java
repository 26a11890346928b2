package com.lanrivia.eclipse.analysis.dataflow.decorator;

import com.lanrivia.assist.eclipse.analysis.util.ASTNodeUtilities;
import com.lanrivia.assist.eclipse.core.util.PrintStringWriter;
import com.lanrivia.eclipse.analysis.dataflow.decoration.ExpressionDecoration;
import com.lanrivia.eclipse.analysis.dataflow.decoration.MethodDecoration;
import com.lanrivia.eclipse.analysis.dataflow.decoration.PathBasedExpressionDecoration;
import com.lanrivia.eclipse.analysis.dataflow.decorator.completion.BreakCompletionMode;
import com.lanrivia.eclipse.analysis.dataflow.decorator.completion.CompletionMode;
import com.lanrivia.eclipse.analysis.dataflow.decorator.completion.ContinueCompletionMode;
import com.lanrivia.eclipse.analysis.dataflow.decorator.completion.NormalCompletionMode;
import com.lanrivia.eclipse.analysis.dataflow.decorator.completion.ReturnCompletionMode;
import com.lanrivia.eclipse.analysis.dataflow.decorator.completion.ThrowCompletionMode;
import com.lanrivia.eclipse.analysis.dataflow.helpers.BooleanHelper;
import com.lanrivia.eclipse.analysis.dataflow.helpers.CharacterHelper;
import com.lanrivia.eclipse.analysis.dataflow.helpers.NumberHelper;
import com.lanrivia.eclipse.analysis.dataflow.stack.ConditionResult;
import com.lanrivia.eclipse.analysis.dataflow.stack.ExpressionResult;
import com.lanrivia.eclipse.analysis.dataflow.state.VariableStates;
import com.lanrivia.eclipse.analysis.dataflow.state.VariableStatesManager;
import com.lanrivia.eclipse.analysis.dataflow.state.VariableStatesPair;
import com.lanrivia.eclipse.analysis.dataflow.type.TypeSet;
import com.lanrivia.eclipse.analysis.dataflow.type.TypeSetFactory;
import com.lanrivia.eclipse.analysis.dataflow.util.DataflowExtensionManager;
import com.lanrivia.eclipse.analysis.dataflow.util.TypeInfo;
import com.lanrivia.eclipse.analysis.dataflow.util.TypeInfoManager;
import com.lanrivia.eclipse.analysis.dataflow.values.ArrayValueSet;
import com.lanrivia.eclipse.analysis.dataflow.values.BooleanValueSet;
import com.lanrivia.eclipse.analysis.dataflow.values.IncompatibleTypesException;
import com.lanrivia.eclipse.analysis.dataflow.values.IntegerValueSet;
import com.lanrivia.eclipse.analysis.dataflow.values.NumericValueSet;
import com.lanrivia.eclipse.analysis.dataflow.values.ReferenceValueSet;
import com.lanrivia.eclipse.analysis.dataflow.values.StringValueSet;
import com.lanrivia.eclipse.analysis.dataflow.values.ValueSet;
import com.lanrivia.eclipse.analysis.dataflow.values.ValueSetFactory;
import com.lanrivia.eclipse.analysis.dataflow.variables.PseudoVariable;
import com.lanrivia.eclipse.analysis.dataflow.variables.Variable;
import com.lanrivia.eclipse.analysis.dataflow.variables.VariableMap;
import com.lanrivia.eclipse.analysis.flowpath.core.ArrayLengthDecisionPoint;
import com.lanrivia.eclipse.analysis.flowpath.core.BooleanDecisionPoint;
import com.lanrivia.eclipse.analysis.flowpath.core.DecisionPoint;
import com.lanrivia.eclipse.analysis.flowpath.core.EmptyCollectionDecisionPoint;
import com.lanrivia.eclipse.analysis.flowpath.core.ExceptionThrownDecisionPoint;
import com.lanrivia.eclipse.analysis.flowpath.core.FlowPath;
import com.lanrivia.eclipse.analysis.flowpath.core.NotAnyDecisionPoint;
import com.lanrivia.eclipse.analysis.flowpath.core.ValueDecisionPoint;
import com.lanrivia.eclipse.analysis.flowpath.predicate.FlowPathHasNormalReturn;
import com.lanrivia.eclipse.analysis.flowpath.predicate.FlowPathPredicate;
import com.lanrivia.eclipse.analysis.utilities.binding.ITypeBindingUtilities;
import com.lanrivia.eclipse.debug.Logger;
import com.lanrivia.eclipse.debug.Tracer;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ASTVisitor;
import org.eclipse.jdt.core.dom.AbstractTypeDeclaration;
import org.eclipse.jdt.core.dom.AnnotationTypeDeclaration;
import org.eclipse.jdt.core.dom.AnonymousClassDeclaration;
import org.eclipse.jdt.core.dom.ArrayAccess;
import org.eclipse.jdt.core.dom.ArrayCreation;
import org.eclipse.jdt.core.dom.ArrayInitializer;
import org.eclipse.jdt.core.dom.AssertStatement;
import org.eclipse.jdt.core.dom.Assignment;
import org.eclipse.jdt.core.dom.Block;
import org.eclipse.jdt.core.dom.BodyDeclaration;
import org.eclipse.jdt.core.dom.BooleanLiteral;
import org.eclipse.jdt.core.dom.BreakStatement;
import org.eclipse.jdt.core.dom.CastExpression;
import org.eclipse.jdt.core.dom.CatchClause;
import org.eclipse.jdt.core.dom.CharacterLiteral;
import org.eclipse.jdt.core.dom.ClassInstanceCreation;
import org.eclipse.jdt.core.dom.ConditionalExpression;
import org.eclipse.jdt.core.dom.ConstructorInvocation;
import org.eclipse.jdt.core.dom.ContinueStatement;
import org.eclipse.jdt.core.dom.DoStatement;
import org.eclipse.jdt.core.dom.EnhancedForStatement;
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
import org.eclipse.jdt.core.dom.InfixExpression;
import org.eclipse.jdt.core.dom.InstanceofExpression;
import org.eclipse.jdt.core.dom.LabeledStatement;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.Modifier;
import org.eclipse.jdt.core.dom.Name;
import org.eclipse.jdt.core.dom.NullLiteral;
import org.eclipse.jdt.core.dom.NumberLiteral;
import org.eclipse.jdt.core.dom.PostfixExpression;
import org.eclipse.jdt.core.dom.PrefixExpression;
import org.eclipse.jdt.core.dom.QualifiedName;
import org.eclipse.jdt.core.dom.ReturnStatement;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.SingleVariableDeclaration;
import org.eclipse.jdt.core.dom.Statement;
import org.eclipse.jdt.core.dom.StringLiteral;
import org.eclipse.jdt.core.dom.SuperConstructorInvocation;
import org.eclipse.jdt.core.dom.SuperFieldAccess;
import org.eclipse.jdt.core.dom.SuperMethodInvocation;
import org.eclipse.jdt.core.dom.SwitchCase;
import org.eclipse.jdt.core.dom.SwitchStatement;
import org.eclipse.jdt.core.dom.SynchronizedStatement;
import org.eclipse.jdt.core.dom.ThisExpression;
import org.eclipse.jdt.core.dom.ThrowStatement;
import org.eclipse.jdt.core.dom.TryStatement;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jdt.core.dom.TypeLiteral;
import org.eclipse.jdt.core.dom.VariableDeclarationExpression;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;
import org.eclipse.jdt.core.dom.VariableDeclarationStatement;
import org.eclipse.jdt.core.dom.WhileStatement;

/**
 * This visitor traverses an AST for a method (or initializer), decorating every
 * expression with information about the state of all variables.
 */

public class MemberDecorator extends ASTVisitor
{
	// DATA MEMBERS

	/**
	 * The type decorator (and compilation unit decorator, etc.) that created
	 * this decorator.
	 */

	private TypeDecorator typeDecorator;

	/**
	 * The member decorator helper objects.
	 */
	
	private MemberDecoratorHelper[] helpers;
	
	/**
	 * The manager for variable states.
	 */
	
	private VariableStatesManager statesManager;
	
	/**
	 * The current completion mode.
	 */
	
	private CompletionMode completionMode;

	/**
	 * The results of the most recently-processed expression.
	 */
	
	private ExpressionResult expressionResult;
	
	/**
	 * The number of loops enclosing the code currently being processed.
	 */

	private int nestedLoopCounter = 0;
	
	/**
	 * The set of methods currently being in-lined. This is used to ensure that
	 * the same method is not traversed recursively.
	 */

	private HashSet methodsBeingInlined = new HashSet();
	
	/**
	 * The current method being processed.
	 */

	private IMethodBinding currentMethod;
	
	/**
	 * The variable for each parameter of the current method.
	 */

	private Variable[] currentParameterVariables;
	
	/**
	 * The current flow path being processed.
	 */

	private FlowPath currentFlowPath;
	
	/**
	 * The results of return statements in the current method.
	 */
	
	private ExpressionResult returnedValue;
	
	/**
	 * The true and false variable states of the conditional results returned
	 * by return statements in the current method.
	 */

	private VariableStatesPair conditionalStates;
	
	/**
	 * The key under which an expression will be decorated.
	 */
	
	public static final String DECORATION_PROPERTY = "com.lanrivia.property.dataflow.decoration";
	
	/**
	 * The empty value set used for results that are ignored.
	 */

	private static final ValueSet IGNORED_VALUE = ValueSetFactory.createEmptyValue(null);

	/**
	 * The maximum number of iterations beyond the first to processing a loop.
	 * If a loop does not finish by then, the current set of variable values is
	 * considered to be good enough.
	 */

	private static final int MAX_ITERATIONS = 16;

	// CONSTRUCTORS

	/**
	 * Create a new member decorator.
	 */

	public MemberDecorator(TypeDecorator typeDecorator, VariableStates initialStates)
	{
		// With a null flow path, getDecisionPoint yields null, so every branch point takes its
		// handling for an unknown outcome, and postVisit records no expression decorations.
		this(typeDecorator, null, initialStates);
	}

	/**
	 * Create a new member decorator.
	 */

	public MemberDecorator(TypeDecorator typeDecorator, FlowPath flowPath, VariableStates initialStates)
	{
		this.typeDecorator = typeDecorator;
		// Helpers are consulted in array order; for invocations and instance creations the first
		// helper that returns a non-null result supplies the value, and every helper is told about
		// escaping values through passedAsArgument.
		this.helpers = DataflowExtensionManager.getInstance().getMemberDecoratorHelpers();
		this.currentFlowPath = flowPath;
		// Completion modes are compared by identity against this singleton throughout, so normal
		// completion must always be restored with NormalCompletionMode.getInstance().
		this.completionMode = NormalCompletionMode.getInstance();
		// The manager holds the current variable states; all reads and writes of states in this
		// class go through getCurrentStates and setCurrentStates, which delegate to it.
		this.statesManager = new VariableStatesManager(initialStates);
	}
	
	// METHODS

	/**
	 * Get the current set of variable states for building method decorations.
	 * 
	 * @return The current set of variable states.
	 */

	public VariableStates getCurrentStates()
	{
		// Callers such as setState and knownToBeNotNull write into the states returned here, so
		// code that needs a snapshot that later steps must not change copies it with new
		// VariableStates(...).
		return statesManager.getCurrentStates();
	}
	
	/**
	 * Add an expression to the current variable states by presuming it is true.
	 * If the expression does not produce separate true and false states, the
	 * current states are left unchanged.
	 * 
	 * @param expression The expression that is to be presumed to be true.
	 */
	
	public void presumeTrue(Expression expression)
	{
		// processExpression pops the result the expression pushed, so the slot is empty again
		// afterwards and the caller may go on visiting.
		ExpressionResult result = processExpression(expression);
		// Only a ConditionResult carries separate branch states; for example presuming x > 0
		// installs the states in which x has been narrowed to positive values, while a plain
		// boolean result leaves the states as they are.
		if (result instanceof ConditionResult)
		{
			setCurrentStates(((ConditionResult) result).getTrueStates());
		}
	}

	/**
	 * Add the values of the fields and parameters at the end of the indicated
	 * path into the decoration for an invoked method to the current variable
	 * states.
	 * 
	 * @param methodDeclaration The method.
	 * @param predicate The predicate describing which paths to use.
	 */
	
	public void presumeReturn(MethodDeclaration methodDeclaration, FlowPathPredicate predicate)
	{
		// The decoration is the one that endVisit(MethodDeclaration) filled in while that method
		// was analysed; a method that has not been decorated yet leaves the current states
		// unchanged.
		MethodDecoration decoration = (MethodDecoration) methodDeclaration.getProperty(DECORATION_PROPERTY);
		if (decoration != null)
		{
			// The predicate picks which of the method's flow paths count, and their final states
			// are merged into one set; a null result means there is nothing to apply.
			VariableStates unionedStates = decoration.getUnionedVariableStates(predicate);
			if (unionedStates != null)
			{
				// Intersecting narrows the current values to those that can still hold at the end
				// of the chosen paths, rather than widening them.
				setCurrentStates(getCurrentStates().intersection(unionedStates));
			}
		}
	}

	// ASTVisitor METHODS
	
	/**
	 * Post-visit an AST node. If the node is an expression, the decoration on
	 * the node is updated with the calculated values of the expression.
	 */

	public	void postVisit(ASTNode node)
	{ 
		if (node instanceof Expression)
		{
			// JDT calls postVisit after the node's visit and endVisit, so for an expression the
			// node's own result is still in the slot here, before the parent's processExpression
			// pops it.
			try
			{
				Expression expression = (Expression) node;
				// Runs even without a flow path: the boxed or unboxed form replaces the slot's
				// contents, so the parent sees the value in the form the context converts it to.
				boxOrUnbox(expression);
				// Decorations are recorded only under a flow path and when the options ask for
				// them; an exception anywhere in this block is swallowed so that one node cannot
				// stop the traversal.
				if (currentFlowPath != null && getDataflowOptions().getDecorateExpressions())
				{
					// One holder per expression node keeps a separate decoration for each flow
					// path, because the same node is visited once for each path that is analysed.
					PathBasedExpressionDecoration decorationHolder = (PathBasedExpressionDecoration) expression.getProperty(DECORATION_PROPERTY);
					if (decorationHolder == null)
					{
						decorationHolder = new PathBasedExpressionDecoration();
						expression.setProperty(DECORATION_PROPERTY, decorationHolder);
					}
					// The decoration pairs the manager's finalized current states with the result
					// still in the slot, so it describes the state just after this expression.
					decorationHolder.setDecorationForPath(currentFlowPath, new ExpressionDecoration(statesManager.finalizeCurrentStates(), expressionResult));
				}
			}
			catch (Exception exception)
			{
				// Failures while decorating are ignored.
			}
		}
	}
	
	/**
	 * Visit a type annotation declaration. This simply creates a new type
	 * decorator and lets it visit the declaration.
	 * 
	 * @param node The type being visited.
	 * @return Always false to indicate that no further processing is necessary.
	 */

	public boolean visit(AnnotationTypeDeclaration node)
{
	// A nested annotation type gets a fresh type decorator without the current states, so its
	// members are analysed independently of the enclosing method's values; returning false keeps
	// this visitor out of it.
	TypeDecorator decorator = new TypeDecorator(getCompilationUnitDecorator());
	node.accept(decorator);
	return false;
}

	/**
	 * Visit an anonymous class declaration. This simply creates a new type
	 * decorator and lets it visit the declaration.
	 * 
	 * @param node The type being visited.
	 * @return Always false to indicate that no further processing is necessary.
	 */

	public boolean visit(AnonymousClassDeclaration node)
{
	// Unlike named nested types, an anonymous class is decorated from the current states, so its
	// code sees the enclosing method's variable values at the point where it is created.
	TypeDecorator decorator = new TypeDecorator(getCompilationUnitDecorator(), getCurrentStates());
	node.accept(decorator);
	return false;
}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.ArrayAccess)
	 */
	public boolean visit(ArrayAccess node)
{
	// The array is evaluated before the index, in Java's order; on abrupt completion an ignored
	// result is still pushed, because the parent pops exactly one result.
	ExpressionResult arrayResult = processExpression(node.getArray());
	if (completionMode != NormalCompletionMode.getInstance())
	{
		pushValue(IGNORED_VALUE);
		return false;
	}

	ExpressionResult indexResult = processExpression(node.getIndex());
	if (completionMode != NormalCompletionMode.getInstance())
	{
		pushValue(IGNORED_VALUE);
		return false;
	}

	Variable arrayVariable = arrayResult.getVariable();
	// A successful element access proves the array reference was not null, so its variable is
	// narrowed to non-null in the current states; a null variable is ignored.
	knownToBeNotNull(getCurrentStates(),arrayVariable);
	// Bounds narrowing needs a known array value set and an integer index; any other combination
	// yields an unconstrained element value.
	if ((arrayResult.getValue() instanceof ArrayValueSet) && (indexResult.getValue() instanceof IntegerValueSet))
	{
		ArrayValueSet arrayValue = (ArrayValueSet) arrayResult.getValue();
		Variable indexVariable = indexResult.getVariable();
		// A successful access also proves the index is not negative; for example an index known as
		// [-5, 20] becomes [0, 20].
		IntegerValueSet indexValue = ((IntegerValueSet) indexResult.getValue()).greaterThanOrEqual(0);
		Variable lengthVariable = arrayValue.getLengthVariable();
		IntegerValueSet lengthValue = (IntegerValueSet) lengthVariable.getValue(getCurrentStates());
		if (!indexValue.isEmpty())
		{
			// The length must exceed the smallest possible index: an index of at least 3 forces
			// the length variable above 3. An empty index set leaves the length alone.
			setState(lengthVariable, lengthValue.greaterThan(indexValue.getMinValue()));
		}
		if (!lengthValue.isEmpty())
		{
			// The index must be below the largest possible length; with length [0, 10] an index of
			// [0, 20] becomes [0, 9].
			indexValue = indexValue.lessThan(lengthValue.getMaxValue());
		}
		// The narrowed index is written back only when the index expression is a tracked variable,
		// such as a local i in a[i].
		if (indexVariable != null)
		{
			setState(indexVariable, indexValue);
		}
		// Only a single known index identifies one element variable; for example a[2] reads
		// element 2 with its current value and keeps that variable for later narrowing.
		if (indexValue.isSingleton())
		{
			Variable elementVariable = arrayValue.getElementVariable(indexValue.getMinValue());
			pushValue(elementVariable, elementVariable.getValue(getCurrentStates()));
		}
		else
		{
			// With several possible indices no single element variable applies, so the result is
			// any value of the element type.
			pushValue(ValueSetFactory.createUniversalValue(node.resolveTypeBinding()));
		}
		return false;
	}
	pushValue(ValueSetFactory.createUniversalValue(node.resolveTypeBinding()));
	return false;
}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.ArrayCreation)
	 */
	public boolean visit(ArrayCreation node)
{
	// The dimension expressions are evaluated first, left to right; processExpressions stops at
	// the first abrupt completion.
	ExpressionResult[] dimensionResults = processExpressions(node.dimensions());
	if (completionMode != NormalCompletionMode.getInstance())
	{
		pushValue(IGNORED_VALUE);
		return false;
	}

	ExpressionResult initializerResult;
	// An initializer is present for forms such as new int[] {1, 2}; it is evaluated after the
	// dimensions.
	if (node.getInitializer() == null)
	{
		initializerResult = null;
	}
	else
	{
		initializerResult = processExpression(node.getInitializer());
		if (completionMode != NormalCompletionMode.getInstance())
		{
			pushValue(IGNORED_VALUE);
			return false;
		}
	}
	
	// A creation that succeeds proves each dimension was not negative, so each dimension that is a
	// tracked variable is narrowed to non-negative ints; a non-integer value set raises
	// IncompatibleTypesException, which is only traced.
	for (int i = 0; i < dimensionResults.length; i++)
	{
		if (dimensionResults[i] != null)
		{
			Variable dimensionVariable = dimensionResults[i].getVariable();
			if (dimensionVariable != null)
			{
				ValueSet dimensionValue = dimensionResults[i].getValue();
				try {
					dimensionValue = dimensionValue.intersection(IntegerValueSet.NON_NEGATIVE_INTS);
					setState(dimensionVariable, dimensionValue);
				} catch (IncompatibleTypesException exception) {
					Tracer.trace("com.lanrivia.eclipse.analysis.dataflow/debug/incompatibleTypes", "Non-numeric dimensions for an array", exception);
				}
			}
		}
	}
	
	// Without an initializer the result is a new non-null array of the resolved type; its element
	// and length variables are not set here.
	if (initializerResult == null)
	{
		pushValue(ValueSetFactory.createNonNullValue(node.resolveTypeBinding()));
	}
	else
	{
		// With an initializer, the array value that visit(ArrayInitializer) built, with its
		// elements and length, is the value of the whole creation.
		pushValue(initializerResult);
	}
	return false;
}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.ArrayInitializer)
	 */
	public boolean visit(ArrayInitializer node)
{
	// Elements are evaluated left to right; after an abrupt completion nothing is built.
	ExpressionResult[] expressionResults = processExpressions(node.expressions());
	if (completionMode != NormalCompletionMode.getInstance())
	{
		pushValue(IGNORED_VALUE);
		return false;
	}

	// Every element value is reported to every helper as passed on, so helpers treat values stored
	// in a new array the same as call arguments.
	for (int i = 0; i < helpers.length; i++)
	{
		MemberDecoratorHelper helper = helpers[i];
		for (int j = 0; j < expressionResults.length; j++)
		{
			helper.passedAsArgument(this, expressionResults[j]);
		}
	}

	// The cast relies on the factory returning an ArrayValueSet for the array type that the
	// initializer resolves to.
	ArrayValueSet resultValue = (ArrayValueSet) ValueSetFactory.createNonNullValue(node.resolveTypeBinding());
	ValueSet[] values = getValues(expressionResults);
	
	int valueCount = values.length;
	// Element i gets the value of the i-th expression; for example {1, x, 3} sets elements 0 to 2
	// to the values of 1, x and 3.
	for (int i = 0; i < valueCount; i++)
	{
		Variable elementVariable = resultValue.getElementVariable(i);
		setState(elementVariable, values[i]);
	}
	
	Variable lengthVariable = resultValue.getLengthVariable();
	// The length is known exactly: three initializer expressions give a length variable of exactly
	// 3.
	setState(lengthVariable, IntegerValueSet.forInt(valueCount));
	
	pushValue(resultValue);
	return false;
}

	/**
	 * 
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.AssertStatement)
	 */
	public boolean visit(AssertStatement node)
{
	// An assert statement pushes nothing; the result of its condition is popped by
	// processExpression and kept only for its branch states.
	ExpressionResult expressionResult = processExpression(node.getExpression());
	if (completionMode != NormalCompletionMode.getInstance())
	{
		return false;
	}
	// With a flow path, the decision point says whether the assertion held on this path.
	DecisionPoint decisionPoint = getDecisionPoint(node.getExpression());
	if (decisionPoint instanceof BooleanDecisionPoint)
	{
		if (((BooleanDecisionPoint) decisionPoint).getValue())
		{
			// A holding assertion continues in the condition's true states, for example an assert
			// x != null leaves x non-null.
			chooseState(expressionResult, true);
		}
		else
		{
			// A failing assertion first takes the false states and evaluates the message in them;
			// a null message is skipped by processExpression.
			chooseState(expressionResult, false);
			processExpression(node.getMessage());
			if (completionMode != NormalCompletionMode.getInstance())
			{
				return false;
			}
			// The throw names AssertionError together with its superclasses Error and Throwable,
			// and visit(TryStatement) matches the catch clauses against this mode.
			completionMode = ThrowCompletionMode.forException(new String[] {"java.lang.AssertionError", "java.lang.Error", "java.lang.Throwable"});
		}
	}
	else
	{
		// Without a decision, the states in which the assertion held are saved before the false
		// branch is entered, since evaluating the message may change the current states.
		invalidDecisionPoint(decisionPoint, "assert statement");
		VariableStates trueStates = preserveState(expressionResult, true);
		chooseState(expressionResult, false);
		processExpression(node.getMessage());
		// The two outcomes are merged and completion is reset to normal, so the code after the
		// assert continues from both the holding and the failing states.
		setCurrentStates(trueStates.union(getCurrentStates()));
		completionMode = NormalCompletionMode.getInstance();
	}
	return false;
}

	/**
	 * Visit an assignment expression.
	 * 
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.Assignment)
	 */
	public boolean visit(Assignment node)
{
	// The operator and resolved type choose one of four branches below: boolean, other primitive,
	// String, or any other type.
	Assignment.Operator operator = node.getOperator();
	ITypeBinding resultType = node.resolveTypeBinding();
	
	// The left side is evaluated first, which yields both its variable (the target) and its
	// current value (used by compound operators); the right side follows.
	ExpressionResult leftResult = processExpression(node.getLeftHandSide());
	if (completionMode != NormalCompletionMode.getInstance())
	{
		pushValue(IGNORED_VALUE);
		return false;
	}

	ExpressionResult rightResult = processExpression(node.getRightHandSide());
	if (completionMode != NormalCompletionMode.getInstance())
	{
		pushValue(IGNORED_VALUE);
		return false;
	}
	
	// When the target is a field, or has no tracked variable such as an element at an unknown
	// index, the right value is reported to helpers as escaping; storing into a local variable is
	// not.
	Variable leftVariable = leftResult.getVariable();
	if (leftVariable == null || leftVariable.isField())
	{
		for (int i = 0; i < helpers.length; i++)
		{
			helpers[i].passedAsArgument(this, rightResult);
		}
	}
	
	ValueSet resultValue;
	// Boolean compound operators combine value sets: for example {true} &= {false} yields {false}.
	if (ITypeBindingUtilities.isBoolean(resultType))
	{
		BooleanValueSet leftBooleanValue = (BooleanValueSet) leftResult.getValue();
		BooleanValueSet rightBooleanValue = (BooleanValueSet) rightResult.getValue();
		if (operator == Assignment.Operator.BIT_AND_ASSIGN)
		{
			resultValue = leftBooleanValue.and(rightBooleanValue);
			if (leftVariable != null)
			{
				replaceState(leftVariable, resultValue);
			}
		}
		else if (operator == Assignment.Operator.BIT_OR_ASSIGN)
		{
			resultValue = leftBooleanValue.or(rightBooleanValue);
			if (leftVariable != null)
			{
				replaceState(leftVariable, resultValue);
			}
		}
		else if (operator == Assignment.Operator.BIT_XOR_ASSIGN)
		{
			// Inside a loop, ^= can flip the value on each pass, so the old value is kept
			// alongside the new: {false} ^= {true} gives {true} outside a loop but {false, true}
			// inside one.
			if (isInLoop())
			{
				resultValue = leftBooleanValue.union(leftBooleanValue.xor(rightBooleanValue));
			}
			else
			{
				resultValue = leftBooleanValue.xor(rightBooleanValue);
			}
			if (leftVariable != null)
			{
				replaceState(leftVariable, resultValue);
			}
		}
		else
		{
			// A plain assignment takes the right value; when the right side is itself a variable,
			// VariableStates.assign relates the target to it instead of copying a value set.
			resultValue = rightBooleanValue;
			if (leftVariable != null)
			{
				Variable rightVariable = rightResult.getVariable();
				if (rightVariable == null)
				{
					replaceState(leftVariable, resultValue);
				}
				else
				{
					getCurrentStates().assign(leftVariable, rightVariable);
				}
			}
		}
	}
	else if (resultType != null && resultType.isPrimitive())
	{
		// Inside a loop, repeated arithmetic can reach any value, so the target widens to its
		// universal value instead of computing; outside a loop the value sets are combined, so 1
		// += 10 gives 11.
		if (operator == Assignment.Operator.PLUS_ASSIGN)
		{
			if (isInLoop())
			{
				if (leftVariable == null)
				{
					resultValue = ValueSetFactory.createUniversalValue(resultType);
				}
				else
				{
					resultValue = leftVariable.getUniversalValue();
				}
			}
			else
			{
				// The casts rely on both operands having numeric value sets, which the primitive
				// result type implies.
				resultValue = ((NumericValueSet) leftResult.getValue()).plus((NumericValueSet) rightResult.getValue());
			}
			if (leftVariable != null)
			{
				replaceState(leftVariable, resultValue);
			}
		}
		else if (operator == Assignment.Operator.MINUS_ASSIGN)
		{
			// -=, *=, /= and %= follow the same rule as += below: widen to the universal value
			// inside loops, compute exactly outside them.
			if (isInLoop())
			{
				if (leftVariable == null)
				{
					resultValue = ValueSetFactory.createUniversalValue(resultType);
				}
				else
				{
					resultValue = leftVariable.getUniversalValue();
				}
			}
			else
			{
				resultValue = ((NumericValueSet) leftResult.getValue()).minus((NumericValueSet) rightResult.getValue());
			}
			if (leftVariable != null)
			{
				replaceState(leftVariable, resultValue);
			}
		}
		else if (operator == Assignment.Operator.TIMES_ASSIGN)
		{
			if (isInLoop())
			{
				if (leftVariable == null)
				{
					resultValue = ValueSetFactory.createUniversalValue(resultType);
				}
				else
				{
					resultValue = leftVariable.getUniversalValue();
				}
			}
			else
			{
				resultValue = ((NumericValueSet) leftResult.getValue()).times((NumericValueSet) rightResult.getValue());
			}
			if (leftVariable != null)
			{
				replaceState(leftVariable, resultValue);
			}
		}
		else if (operator == Assignment.Operator.DIVIDE_ASSIGN)
		{
			if (isInLoop())
			{
				if (leftVariable == null)
				{
					resultValue = ValueSetFactory.createUniversalValue(resultType);
				}
				else
				{
					resultValue = leftVariable.getUniversalValue();
				}
			}
			else
			{
				resultValue = ((NumericValueSet) leftResult.getValue()).divide((NumericValueSet) rightResult.getValue());
			}
			if (leftVariable != null)
			{
				replaceState(leftVariable, resultValue);
			}
		}
		else if (operator == Assignment.Operator.REMAINDER_ASSIGN)
		{
			if (isInLoop())
			{
				if (leftVariable == null)
				{
					resultValue = ValueSetFactory.createUniversalValue(resultType);
				}
				else
				{
					resultValue = leftVariable.getUniversalValue();
				}
			}
			else
			{
				resultValue = ((NumericValueSet) leftResult.getValue()).remainder((NumericValueSet) rightResult.getValue());
			}
			if (leftVariable != null)
			{
				replaceState(leftVariable, resultValue);
			}
		}
		else if (operator == Assignment.Operator.LEFT_SHIFT_ASSIGN)
		{
			if (isInLoop())
			{
				if (leftVariable == null)
				{
					resultValue = ValueSetFactory.createUniversalValue(resultType);
				}
				else
				{
					resultValue = leftVariable.getUniversalValue();
				}
				
				// A shift by a known 0 leaves the value unchanged, so even inside a loop the left
				// value is kept instead of the widened one; the same check appears for the other
				// two shifts.
				if (((IntegerValueSet) rightResult.getValue()).isSingleton(0))
				{
					resultValue = leftResult.getValue();
				}
			}
			else
			{
				resultValue = ((IntegerValueSet) leftResult.getValue()).leftShift((IntegerValueSet) rightResult.getValue());
			}
			if (leftVariable != null)
			{
				replaceState(leftVariable, resultValue);
			}
		}
		else if (operator == Assignment.Operator.RIGHT_SHIFT_SIGNED_ASSIGN)
		{
			if (isInLoop())
			{
				if (leftVariable == null)
				{
					resultValue = ValueSetFactory.createUniversalValue(resultType);
				}
				else
				{
					resultValue = leftVariable.getUniversalValue();
				}

				if (((IntegerValueSet) rightResult.getValue()).isSingleton(0))
				{
					resultValue = leftResult.getValue();
				}
			}
			else
			{
				resultValue = ((IntegerValueSet) leftResult.getValue()).rightShiftSigned((IntegerValueSet) rightResult.getValue());
			}
			if (leftVariable != null)
			{
				replaceState(leftVariable, resultValue);
			}
		}
		else if (operator == Assignment.Operator.RIGHT_SHIFT_UNSIGNED_ASSIGN)
		{
			if (isInLoop())
			{
				if (leftVariable == null)
				{
					resultValue = ValueSetFactory.createUniversalValue(resultType);
				}
				else
				{
					resultValue = leftVariable.getUniversalValue();
				}
				if (((IntegerValueSet) rightResult.getValue()).isSingleton(0))
				{
					resultValue = leftResult.getValue();
				}
			}
			else
			{
				resultValue = ((IntegerValueSet) leftResult.getValue()).rightShiftUnsigned((IntegerValueSet) rightResult.getValue());
			}
			if (leftVariable != null)
			{
				replaceState(leftVariable, resultValue);
			}
		}
		else if (operator == Assignment.Operator.BIT_AND_ASSIGN)
		{
			// Integer &= and |= are not widened inside loops; applying the same mask again gives
			// the same result as applying it once.
			resultValue = ((IntegerValueSet) leftResult.getValue()).bitAnd((IntegerValueSet) rightResult.getValue());
			if (leftVariable != null)
			{
				replaceState(leftVariable, resultValue);
			}
		}
		else if (operator == Assignment.Operator.BIT_OR_ASSIGN)
		{
			resultValue = ((IntegerValueSet) leftResult.getValue()).bitOr((IntegerValueSet) rightResult.getValue());
			if (leftVariable != null)
			{
				replaceState(leftVariable, resultValue);
			}
		}
		else if (operator == Assignment.Operator.BIT_XOR_ASSIGN)
		{
			// ^= toggles bits, so inside a loop the result is the union of the old and new values:
			// x known as 5 with ^= 1 gives {4, 5}.
			if (isInLoop())
			{
				IntegerValueSet leftValue = (IntegerValueSet) leftResult.getValue();
				resultValue = leftValue.union(leftValue.bitXor((IntegerValueSet) rightResult.getValue()));
			}
			else
			{
				resultValue = ((IntegerValueSet) leftResult.getValue()).bitXor((IntegerValueSet) rightResult.getValue());
			}
			if (leftVariable != null)
			{
				replaceState(leftVariable, resultValue);
			}
		}
		else
		{
			// Plain primitive assignment: same rule as the boolean case, a value when the right
			// side has no variable, otherwise an assign between the two variables.
			resultValue = rightResult.getValue();
			if (leftVariable != null)
			{
				Variable rightVariable = rightResult.getVariable();
				if (rightVariable == null)
				{
					replaceState(leftVariable, resultValue);
				}
				else
				{
					getCurrentStates().assign(leftVariable, rightVariable);
				}
			}
		}
	}
	else if (ITypeBindingUtilities.isString(resultType))
	{
		// String += widens to any string inside a loop; outside it the two value sets are combined
		// through concatenate for the String result type.
		if (operator == Assignment.Operator.PLUS_ASSIGN)
		{
			if (isInLoop())
			{
				if (leftVariable == null)
				{
					resultValue = ValueSetFactory.createUniversalValue(resultType);
				}
				else
				{
					resultValue = leftVariable.getUniversalValue();
				}
			}
			else
			{
				resultValue = leftResult.getValue().concatenate(resultType, rightResult.getValue());
			}
			if (leftVariable != null)
			{
				replaceState(leftVariable, resultValue);
			}
		}
		else
		{
			resultValue = rightResult.getValue();
			if (leftVariable != null)
			{
				Variable rightVariable = rightResult.getVariable();
				if (rightVariable == null)
				{
					replaceState(leftVariable, resultValue);
				}
				else
				{
					getCurrentStates().assign(leftVariable, rightVariable);
				}
			}
		}
	}
	else
	{
		// Reference targets and anything else take the right value, or are related to the right
		// variable when there is one.
		resultValue = rightResult.getValue();
		if (leftVariable != null)
		{
			Variable rightVariable = rightResult.getVariable();
			if (rightVariable == null)
			{
				replaceState(leftVariable, resultValue);
			}
			else
			{
				getCurrentStates().assign(leftVariable, rightVariable);
			}
		}
	}
		
	// The assignment expression's own value is the new target value and carries no variable, so a
	// comparison on (x = y) does not narrow x.
	pushValue(resultValue);
	return false;
}

	/**
	 * Visit a block node.
	 * 
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.Block)
	 */
	public boolean visit(Block node)
{
	// Statements run in order with the states carried forward; a block pushes nothing.
	List statements = node.statements();
	int statementCount = statements.size();
	for (int i = 0; i < statementCount; i++)
	{
		Statement statement = (Statement) statements.get(i);
		statement.accept(this);
		// After a return, break, continue or throw, the remaining statements cannot be reached on
		// this path, so they are not analysed and the abrupt mode passes up to the enclosing
		// statement.
		if (completionMode != NormalCompletionMode.getInstance())
		{
			return false;
		}
	}
	return false;
}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.BooleanLiteral)
	 */
	public boolean visit(BooleanLiteral node)
{
	BooleanValueSet value;
	if (node.booleanValue())
	{
		value = BooleanValueSet.TRUE_VALUE;
	}
	else
	{
		value = BooleanValueSet.FALSE_VALUE;
	}
	
	// Literals push a constant set with no variable, so a comparison with them narrows only the
	// other operand.
	pushValue(value);
	return false;
}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.BreakStatement)
	 */
	public boolean visit(BreakStatement node)
{
	// The label is null for an unlabeled break; repeatLoop, visit(SwitchStatement) or
	// visit(LabeledStatement) turns the mode back to normal at the break's target.
	completionMode = BreakCompletionMode.forLabel(node.getLabel());
	return false;
}

	/**
	 * Visit a cast expression.
	 * 
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.CastExpression)
	 */
	public boolean visit(CastExpression node)
{
	// A cast evaluates its operand and then converts or narrows the operand's value set according
	// to its kind.
	ExpressionResult expressionResult = processExpression(node.getExpression());
	if (completionMode != NormalCompletionMode.getInstance())
	{
		pushValue(IGNORED_VALUE);
		return false;
	}
	
	ValueSet expressionValue = expressionResult.getValue();
	Variable expressionVariable = expressionResult.getVariable();

	ValueSet resultValue;
	// Casts between boolean types do not change the value set.
	if (expressionValue instanceof BooleanValueSet)
	{
		resultValue = expressionValue;
	}
	else if (expressionValue instanceof NumericValueSet)
	{
		// The target primitive is picked by the name of the resolved type; any name other than
		// byte, char, short, int, long or float takes the double conversion.
		String resultTypeName = node.getType().resolveBinding().getName();
		if (resultTypeName.equals("byte"))
		{
			resultValue = ((NumericValueSet) expressionResult.getValue()).castToByte();
		}
		else if (resultTypeName.equals("char"))
		{
			resultValue = ((NumericValueSet) expressionResult.getValue()).castToChar();
		}
		else if (resultTypeName.equals("short"))
		{
			resultValue = ((NumericValueSet) expressionResult.getValue()).castToShort();
		}
		else if (resultTypeName.equals("int"))
		{
			resultValue = ((NumericValueSet) expressionResult.getValue()).castToInt();
		}
		else if (resultTypeName.equals("long"))
		{
			resultValue = ((NumericValueSet) expressionResult.getValue()).castToLong();
		}
		else if (resultTypeName.equals("float"))
		{
			resultValue = ((NumericValueSet) expressionResult.getValue()).castToFloat();
		}
		else
		{
			resultValue = ((NumericValueSet) expressionResult.getValue()).castToDouble();
		}
	}
	else if (expressionValue instanceof ReferenceValueSet)
	{
		// A reference cast that succeeds proves the object belongs to the target type, so the
		// value's type set is cut down to the part shared with the cast type; casting an Object
		// variable to String keeps only String types.
		TypeSet castType = TypeSetFactory.createTypeSet(node.resolveTypeBinding(), true);
		ReferenceValueSet referenceValue = ((ReferenceValueSet) expressionValue).castTo(castType.intersection(((ReferenceValueSet) expressionValue).getType()));
		// The operand's own variable is narrowed too, so after (String) o the variable o is known
		// to be a String.
		if (expressionVariable != null)
		{
			setState(expressionVariable, referenceValue);
		}
		resultValue = referenceValue;
	}
	else
	{
		// A value set of an unknown kind is traced and the operand's result passes through
		// unchanged.
		Tracer.trace("com.lanrivia.eclipse.analysis.dataflow/debug/incompatibleTypes", "Unknown type of value set in cast expression: " + expressionValue.getClass().getName());
		pushValue(expressionResult);
		return false;
	}
	
	// The result keeps the operand's variable, so a comparison on the cast value later narrows the
	// operand's variable.
	pushValue(expressionVariable, resultValue);
	return false;
}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.CatchClause)
	 */
	public boolean visit(CatchClause node)
{
	// Catch clauses are reached only from visit(TryStatement), once it has decided that the thrown
	// exception can be caught here.
	SingleVariableDeclaration exception = node.getException();
	IVariableBinding exceptionBinding = exception.resolveBinding();
	
	Variable exceptionVariable = getVariableMap().getVariable(exceptionBinding);
	// The exception's type set starts from the declared type and then loses the types of every
	// earlier clause, since an exception reaching this clause was not caught by them: after catch
	// (IOException), a later catch (Exception) excludes IOException.
	TypeSet exceptionType = TypeSetFactory.createTypeSet(exceptionBinding.getType(), true);
	List catchClauses = ((TryStatement) node.getParent()).catchClauses();
	int index = catchClauses.indexOf(node);
	for (int i = 0 ; i < index; i++)
	{
		CatchClause preceedingClause = (CatchClause) catchClauses.get(i);
		exceptionType = exceptionType.difference(TypeSetFactory.createTypeSet(preceedingClause.getException().resolveBinding().getType(), true));
	}
	// A caught exception is never null.
	ReferenceValueSet exceptionValue = (ReferenceValueSet) ValueSetFactory.createNonNullValue(exceptionBinding.getType(), exceptionType);
	setState(exceptionVariable, exceptionValue);
	// Only the body is visited, so visit(SingleVariableDeclaration) does not overwrite the value
	// just set with the variable's default value.
	node.getBody().accept(this);
	return false;
}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.CharacterLiteral)
	 */
	public boolean visit(CharacterLiteral node)
{
	// A char literal is an integer set holding only its code point.
	pushValue(IntegerValueSet.forChar(node.charValue()));
	return false;
}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.ClassInstanceCreation)
	 */
	public boolean visit(ClassInstanceCreation node)
{
	ExpressionResult expressionResult;
	// An outer instance expression, as in outer.new Inner(), is evaluated before the arguments.
	if (node.getExpression() == null)
	{
		expressionResult = null;
	}
	else
	{
		expressionResult = processExpression(node.getExpression());
		if (completionMode != NormalCompletionMode.getInstance())
		{
			pushValue(IGNORED_VALUE);
			return false;
		}
	}
	
	// Arguments are evaluated left to right; after an abrupt one an ignored result is pushed.
	ExpressionResult[] argumentResults = processExpressions(node.arguments());
	if (completionMode != NormalCompletionMode.getInstance())
	{
		pushValue(IGNORED_VALUE);
		return false;
	}
	
	// Every argument is reported to every helper as passed on.
	for (int i = 0; i < helpers.length; i++)
	{
		MemberDecoratorHelper helper = helpers[i];
		for (int j = 0; j < argumentResults.length; j++)
		{
			helper.passedAsArgument(this, argumentResults[j]);
		}
	}
	 
	// The flow path may say this constructor call throws; completion then becomes a throw of the
	// named type and the creation has no value.
	DecisionPoint decisionPoint = getDecisionPoint(node);
	if (decisionPoint instanceof ExceptionThrownDecisionPoint)
	{
		completionMode = ThrowCompletionMode.forException(((ExceptionThrownDecisionPoint) decisionPoint).getExceptionType());
		pushValue(IGNORED_VALUE);
		return false;
	}
	
	// Helpers may model the created type; otherwise the result is a new non-null object of the
	// resolved type.
	ExpressionResult result = getCreationResult(node, expressionResult, argumentResults);
	
	// The creation's result is pushed before the anonymous body is visited;
	// visit(AnonymousClassDeclaration) pushes nothing, so the slot still holds this result when
	// the parent pops it.
	pushValue(result);
	
	AnonymousClassDeclaration declaration = node.getAnonymousClassDeclaration();
	if (declaration != null)
	{
		declaration.accept(this);
	}
	
	return false;
}

	/**
	 * Visit a conditional expression.
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.ConditionalExpression)
	 */
	public boolean visit(ConditionalExpression node)
{
	// The condition is evaluated first; its branch states decide the states in which each arm is
	// evaluated.
	ExpressionResult conditionResult = processExpression(node.getExpression());
	if (completionMode != NormalCompletionMode.getInstance())
	{
		pushValue(IGNORED_VALUE);
		return false;
	}
	
	// With a boolean decision only the chosen arm is evaluated, and only in the matching branch
	// states.
	DecisionPoint decisionPoint = getDecisionPoint(node.getExpression());
	if (decisionPoint instanceof BooleanDecisionPoint)
	{
		ExpressionResult result;
		if (((BooleanDecisionPoint) decisionPoint).getValue())
		{
			chooseState(conditionResult, true);
			result = processExpression(node.getThenExpression());
		}
		else
		{
			chooseState(conditionResult, false);
			result = processExpression(node.getElseExpression());
		}
		pushValue(result);
	}
	else
	{
		invalidDecisionPoint(decisionPoint, "conditional expression");
		// Without a decision both arms are analysed: the false states are saved before the true
		// states are chosen, because the then arm updates the current states.
		VariableStates preElseStates = preserveState(conditionResult, false);
		chooseState(conditionResult, true);
		ExpressionResult thenResult = processExpression(node.getThenExpression());
		// A copy of the states after the then arm, so evaluating the else arm cannot change it.
		VariableStates postThenStates = new VariableStates(getCurrentStates());
		// Completion is reset after each arm: each arm is analysed on its own, and an abrupt arm
		// does not end the expression.
		completionMode = NormalCompletionMode.getInstance();
		setCurrentStates(preElseStates);
		ExpressionResult elseResult = processExpression(node.getElseExpression());
		completionMode = NormalCompletionMode.getInstance();

		// Possibly take the union of the results of the then and else
		// expressions in the case where the condition can return either true
		// or false.
		
		ExpressionResult result = null;
		try
		{
			// A condition known to take one value uses only that arm's result; otherwise both arms
			// contribute.
			if (conditionResult.getValue() instanceof BooleanValueSet)
			{
				BooleanValueSet booleanValue = (BooleanValueSet) conditionResult.getValue();
				// A condition that can only be false yields the else arm; the current states are
				// already those after the else arm.
				if (booleanValue.isOnlyFalse())
				{
					result = elseResult;
				}
				else if (booleanValue.isOnlyTrue())
				{
					// A condition that can only be true restores the states after the then arm and
					// yields its result.
					setCurrentStates(postThenStates);
					result = thenResult;
				}
				else
				{
					// Otherwise both states and values are merged: b ? 1 : 2 with b unknown yields
					// {1, 2}.
					setCurrentStates(postThenStates.union(getCurrentStates()));
					result = elseResult.union(thenResult);
				}
			}
			else
			{
				setCurrentStates(postThenStates.union(getCurrentStates()));
				result = elseResult.union(thenResult);
			}
		}
		catch (IncompatibleTypesException exception)
		{
			// Arms whose value sets cannot be combined, such as a primitive and a reference, leave
			// result null.
			Tracer.trace("com.lanrivia.eclipse.analysis.dataflow/debug/incompatibleTypes", "Then and else expressions in conditional expression have different types", exception);
		}
		// Something is always pushed, since the parent pops unconditionally; in the failure case
		// it is a null value with no variable.
		if (result == null)
		{
			pushValue(null, null);
		}
		else
		{
			pushValue(result);
		}
	}

	return false;
}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.ConstructorInvocation)
	 */
	public boolean visit(ConstructorInvocation node)
{
	// this(...) is a statement, so only its arguments are evaluated and reported to the helpers;
	// nothing is pushed.
	ExpressionResult[] argumentResults = processExpressions(node.arguments());
	if (completionMode != NormalCompletionMode.getInstance())
	{
		return false;
	}
	
	for (int i = 0; i < helpers.length; i++)
	{
		MemberDecoratorHelper helper = helpers[i];
		for (int j = 0; j < argumentResults.length; j++)
		{
			helper.passedAsArgument(this, argumentResults[j]);
		}
	}
	return false;
}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.ContinueStatement)
	 */
	public boolean visit(ContinueStatement node)
{
	// Records the continue with its label, or null when unlabeled; repeatLoop matches it against
	// the enclosing loop.
	completionMode = ContinueCompletionMode.forLabel(node.getLabel());
	return false;
}

	/**
	 * Visit a do/while statement.
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.DoStatement)
	 */
	public boolean visit(DoStatement node)
{
	Statement body = node.getBody();
	Expression condition = node.getExpression();

	// The body runs once before the condition is checked, as in Java.
	body.accept(this);
	// repeatLoop is false after a break (an unlabeled one is turned back to normal), a return, a
	// throw or a continue aimed elsewhere, so the statement ends here with that mode.
	if (!repeatLoop(node))
	{
		return false;
	}
	
	// The condition after the first pass decides whether a second pass happens.
	ExpressionResult conditionResult = processExpression(condition);
	if (completionMode != NormalCompletionMode.getInstance())
	{
		return false;
	}

	// With a flow path, a false decision ends the loop after one pass in the condition's false
	// states.
	DecisionPoint decisionPoint = getDecisionPoint(condition);
	if (decisionPoint instanceof BooleanDecisionPoint)
	{
		if (!((BooleanDecisionPoint) decisionPoint).getValue())
		{
			chooseState(conditionResult, false);
			return false;
		}
	}
	else
	{
		invalidDecisionPoint(decisionPoint, "do statement");
	}
	
	// Further passes start in the condition's true states.
	chooseState(conditionResult, true);
	// Raising the loop counter only now means the first pass computes exact arithmetic, and only
	// later passes widen increments and compound assignments through isInLoop.
	nestedLoopCounter++;
	try
	{
		// The finalized states after the first pass are the baseline for the first comparison.
		VariableStates afterLoop = statesManager.finalizeCurrentStates();
		// The number of extra passes is bounded by min(variables, MAX_ITERATIONS) + 1; for example
		// 5 variables allow at most 6 more passes, and 40 variables allow 17.
		int counter = Math.min(afterLoop.getNumberOfVariables(), MAX_ITERATIONS);
		boolean differencesFound;
		do
		{
			VariableStates beforeLoop = afterLoop;
			body.accept(this);
			if (!repeatLoop(node))
			{
				return false;
			}
			conditionResult = processExpression(condition);
			if (completionMode != NormalCompletionMode.getInstance())
			{
				return false;
			}
			chooseState(conditionResult, true);
			// Each pass's states are merged with the previous ones, so values can only grow from
			// pass to pass until nothing changes.
			afterLoop = getCurrentStates().union(beforeLoop);
			setCurrentStates(afterLoop);
			// resolveDifferences widens every variable that grew to its universal value, and the
			// loop repeats while anything grew.
			differencesFound = resolveDifferences(afterLoop, beforeLoop);
		}
		while (--counter >= 0 && differencesFound);
		
		// The loop is left with the merged states together with the false states of the last
		// condition evaluation.
		setCurrentStates(afterLoop.union(selectState(conditionResult, false)));
		return false;
	}
	finally
	{
		// The counter is restored on every exit, including the early returns inside the try.
		nestedLoopCounter--;
	}
}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.EnhancedForStatement)
	 */
	public boolean visit(EnhancedForStatement node)
{
	Expression expression = node.getExpression();
	Statement body = node.getBody();

	// The collection or array is evaluated once, before any iteration.
	ExpressionResult expressionResult = processExpression(expression);
	if (completionMode != NormalCompletionMode.getInstance())
	{
		return false;
	}

	// Iterating over a null reference would throw, so after the header the iterated value's
	// variable is non-null.
	Variable expressionVariable = expressionResult.getVariable();
	if (expressionVariable != null) {
		knownToBeNotNull(getCurrentStates(), expressionVariable);
	}
	
	// With a flow path, an empty collection or a zero-length array means the body never runs on
	// this path.
	DecisionPoint decisionPoint = getDecisionPoint(expression);
	if (decisionPoint instanceof EmptyCollectionDecisionPoint)
	{
		if (((EmptyCollectionDecisionPoint) decisionPoint).getValue())
		{
			return false;
		}
	}
	else if (decisionPoint instanceof ArrayLengthDecisionPoint)
	{
		// True here means the array is known to be empty, so the body is skipped just as for an
		// empty collection.
		if (((ArrayLengthDecisionPoint) decisionPoint).getValue())
		{
			return false;
		}
	}
	else
	{
		// With no decision the statement still runs the body; the states from before the loop stay
		// in the merge below, since each pass is merged with them.
		invalidDecisionPoint(decisionPoint, "enhanced for statement");
	}
	
	// The loop variable can hold any element, so it starts each pass as the universal value of its
	// type.
	Variable loopVariable = getVariableMap().getVariable(node.getParameter().resolveBinding());
	setState(loopVariable, loopVariable.getUniversalValue());

	// Unlike the other loops, every pass of an enhanced for, including the first, counts as inside
	// a loop for isInLoop.
	nestedLoopCounter++;
	try
	{
		// The states on entry to the body are the baseline, so the merged states always include
		// the case of no iterations.
		VariableStates afterLoop = statesManager.finalizeCurrentStates();
		int counter = Math.min(afterLoop.getNumberOfVariables(), MAX_ITERATIONS);
		boolean differencesFound;
		do
		{
			VariableStates beforeLoop = afterLoop;
			body.accept(this);
			// The states are merged before a break or an abrupt exit is acted on, so states
			// reached at a break still include those of the earlier passes.
			boolean repeatLoop = repeatLoop(node);
			afterLoop = getCurrentStates().union(beforeLoop);
			setCurrentStates(afterLoop);
			if (!repeatLoop) {
				return false;
			}
			// Passes repeat while some variable grew, within the same bound as the other loops.
			differencesFound = resolveDifferences(afterLoop, beforeLoop);
		}
		while (--counter >= 0 && differencesFound);
		
		return false;
	}
	finally
	{
		nestedLoopCounter--;
	}
}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.EnumDeclaration)
	 */
	public boolean visit(EnumDeclaration node)
{
	// A nested enum, like any nested named type, is analysed by a fresh type decorator without the
	// current states.
	TypeDecorator decorator = new TypeDecorator(getCompilationUnitDecorator());
	node.accept(decorator);
	return false;
}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.ExpressionStatement)
	 */
	public boolean visit(ExpressionStatement node)
{
	// The expression's result is popped and dropped; only its effect on the variable states and
	// the completion mode matters here.
	processExpression(node.getExpression());
	return false;
}

	/**
	 * Visit a field access expression.
	 * 
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.FieldAccess)
	 */
	public boolean visit(FieldAccess node)
{
	Expression expression = node.getExpression();
	
	// The field binding decides between a static field and a field of the object the expression
	// refers to.
	IVariableBinding fieldBinding = ASTNodeUtilities.resolveFieldBinding(node);
	Variable fieldVariable;
	// A static field is a single variable from the variable map, whatever the qualifier is.
	if (Modifier.isStatic(fieldBinding.getModifiers()))
	{
		// A qualifier that is a type name has no value; any other qualifier is still evaluated for
		// its effects, for example a call that might throw.
		if (!isType(expression))
		{
			processExpression(expression);
			if (completionMode != NormalCompletionMode.getInstance())
			{
				pushValue(IGNORED_VALUE);
				return false;
			}
		}
		
		fieldVariable = getVariableMap().getVariable(fieldBinding);
	}
	else
	{
		// For an instance field the object expression is evaluated to find which object's field is
		// meant.
		ExpressionResult expressionResult = processExpression(expression);
		if (completionMode != NormalCompletionMode.getInstance())
		{
			pushValue(IGNORED_VALUE);
			return false;
		}
		
		// Reading a field proves the object reference is not null, so its variable is narrowed
		// before the field is looked up.
		expressionResult = notNull(expressionResult);
		ReferenceValueSet expressionValue = (ReferenceValueSet) expressionResult.getValue();
		// Instance fields are tracked per referenced object: the field variable belongs to the
		// value set of the object expression.
		fieldVariable = expressionValue.getField(fieldBinding);
	}
	
	// Pushing the field variable lets later comparisons on this access narrow that field.
	pushValue(fieldVariable, fieldVariable.getValue(getCurrentStates()));
	return false;
}

	/**
	 * Visit a field declaration.
	 * 
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.FieldDeclaration)
	 */
	public boolean visit(FieldDeclaration node)
{
	ReferenceValueSet thisValue;
	// Static fields map to variables in the variable map; instance fields are fields of the
	// declaring type's this value, the same variables that a bare field name resolves to in
	// visit(SimpleName).
	if (Modifier.isStatic(node.getFlags()))
	{
		thisValue = null;
	}
	else
	{
		Variable thisVariable = getVariableMap().getThis(getDeclaringType());
		thisValue = (ReferenceValueSet) thisVariable.getValue(getCurrentStates());
	}
	
	List fragments = node.fragments();
	for (int i = 0; i < fragments.size(); i++)
	{
		VariableDeclarationFragment fragment = (VariableDeclarationFragment) fragments.get(i);
		IVariableBinding fragmentBinding = fragment.resolveBinding();
		Variable leftVariable;
		// A fragment with no binding has no target, but its initializer is still evaluated below
		// for its effects.
		if (fragmentBinding == null)
		{
			leftVariable = null;
		}
		else if (thisValue == null)
		{
			leftVariable = getVariableMap().getVariable(fragmentBinding);
		}
		else
		{
			leftVariable = thisValue.getField(fragmentBinding);
		}
		
		Expression initializer = fragment.getInitializer();
		if (initializer != null)
		{
			ExpressionResult result = processExpression(initializer);
			// The value is stored only if the initializer completed normally.
			if (leftVariable != null && completionMode == NormalCompletionMode.getInstance())
			{
				Variable rightVariable = result.getVariable();
				// The value is set first and then, if the initializer is a variable, the target is
				// also related to that variable through assign.
				setState(leftVariable, result.getValue());
				if (rightVariable != null)
				{
					getCurrentStates().assign(leftVariable, rightVariable);
				}
			}
		}
	}
	
	return false;
}

	/**
	 * Visit a for statement.
	 * 
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.ForStatement)
	 */
	public boolean visit(ForStatement node)
{
	List initializers = node.initializers();
	Expression condition = node.getExpression();
	Statement body = node.getBody();
	List updaters = node.updaters();

	// The states in which the body never runs; when not null they are merged into the exit states.
	VariableStates skippedStates = null;
	// Initializers run once; their results are popped and dropped.
	processExpressions(initializers);
	if (completionMode != NormalCompletionMode.getInstance())
	{
		return false;
	}

	// A for statement without a condition is left only by break, return or throw.
	if (condition != null)
	{
		ExpressionResult conditionResult = processExpression(condition);
		if (completionMode != NormalCompletionMode.getInstance())
		{
			return false;
		}
		
		// A false decision on entry means the body never runs on this path.
		DecisionPoint decisionPoint = getDecisionPoint(condition);
		if (decisionPoint instanceof BooleanDecisionPoint)
		{
			if (!((BooleanDecisionPoint) decisionPoint).getValue())
			{
				chooseState(conditionResult, false);
				return false;
			}
		}
		else
		{
			invalidDecisionPoint(decisionPoint, "for statement");
			// Without a decision, the states in which the condition fails on entry are kept,
			// unless the condition can only be true.
			skippedStates = selectSkippedStates(conditionResult);
		}

		chooseState(conditionResult, true);
	}

	// The first pass runs before the loop counter is raised, so arithmetic in it is exact: i++
	// from 0 yields 1, and widening starts only with the second pass.
	body.accept(this);
	boolean repeatLoop = repeatLoop(node);
	if (!repeatLoop)
	{
		// A loop left on its first pass by a break still has to merge the states in which the body
		// never ran; joinSkippedStates does so only for normal completion.
		joinSkippedStates(skippedStates);
		return false;
	}

	// Updaters run after the body and only when the body did not leave the loop.
	processExpressions(updaters);
	if (completionMode != NormalCompletionMode.getInstance())
	{
		return false;
	}

	// From here on isInLoop is true, so increments and compound assignments widen rather than
	// compute.
	nestedLoopCounter++;
	try
	{
		VariableStates afterLoop = statesManager.finalizeCurrentStates();
		int counter = Math.min(afterLoop.getNumberOfVariables(), MAX_ITERATIONS);
		boolean differencesFound;
		do
		{
			VariableStates beforeLoop = afterLoop;

			// Each further pass re-evaluates the condition and enters the body in its true states.
			if (condition != null)
			{
				ExpressionResult conditionResult = processExpression(condition);
				if (completionMode != NormalCompletionMode.getInstance())
				{
					return false;
				}
				chooseState(conditionResult, true);
			}
			
			body.accept(this);
			// repeatLoop also turns an unlabeled break or a continue aimed at this loop back to
			// normal completion.
			repeatLoop = repeatLoop(node);
			if (!repeatLoop)
			{
				joinSkippedStates(skippedStates);
				return false;
			}

			processExpressions(updaters);
			if (completionMode != NormalCompletionMode.getInstance())
			{
				return false;
			}

			// Passes are merged and widened as in the other loops until nothing grows or the bound
			// is reached.
			afterLoop = getCurrentStates().union(beforeLoop);
			setCurrentStates(afterLoop);
			differencesFound = resolveDifferences(afterLoop, beforeLoop);
		}
		while (--counter >= 0 && differencesFound);

		// After the passes, the loop is left through a false condition, whose false states become
		// current; with no condition, the merged states stand as they are.
		if (repeatLoop && condition != null)
		{
			ExpressionResult conditionResult = processExpression(condition);
			chooseState(conditionResult, false);
			joinSkippedStates(skippedStates);
		}
		
		return false;
	}
	finally
	{
		nestedLoopCounter--;
	}
}

	/**
	 * Visit an if statement.
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.IfStatement)
	 */
	public boolean visit(IfStatement node)
{
	Expression expression = node.getExpression();
	ExpressionResult conditionResult = processExpression(expression);
	if (completionMode != NormalCompletionMode.getInstance())
	{
		return false;
	}
	
	// A boolean decision from the flow path analyses only the chosen branch.
	DecisionPoint decisionPoint = getDecisionPoint(expression);
	if (decisionPoint instanceof BooleanDecisionPoint)
	{
		// The then branch runs in the condition's true states.
		if (((BooleanDecisionPoint) decisionPoint).getValue())
		{
			chooseState(conditionResult, true);
			Statement thenStatement = node.getThenStatement();
			thenStatement.accept(this);
		}
		else
		{
			// The else branch, if any, runs in the false states; with no else the false states
			// simply continue.
			chooseState(conditionResult, false);
			Statement elseStatement = node.getElseStatement();
			if (elseStatement != null)
			{
				elseStatement.accept(this);
			}
		}
	}
	else
	{
		// Without a decision the branches are analysed separately and their states merged.
		invalidDecisionPoint(decisionPoint, "if statement");
		Statement thenStatement = node.getThenStatement();
		Statement elseStatement = node.getElseStatement();
		// A condition whose value is known to be only false or only true is handled like a
		// decision, so the branch that cannot run adds nothing.
		if (conditionResult.getValue() instanceof BooleanValueSet)
		{
			BooleanValueSet conditionValue = (BooleanValueSet) conditionResult.getValue();
			if (conditionValue.isOnlyFalse()) {
				chooseState(conditionResult, false);
				if (elseStatement != null)
				{
					elseStatement.accept(this);
				}
				return false;
			}
			if (conditionValue.isOnlyTrue())
			{
				chooseState(conditionResult, true);
				thenStatement.accept(this);
				return false;
			}
		}
		// The false states are saved before the then branch changes the current states.
		VariableStates preElseStates = preserveState(conditionResult, false);
		chooseState(conditionResult, true);
		thenStatement.accept(this);
		if (elseStatement != null)
		{
			// The then branch's completion is kept aside so the else branch starts in normal mode
			// from the saved states.
			CompletionMode thenMode = completionMode;
			completionMode = NormalCompletionMode.getInstance();
			// The states after the then branch are kept so they can be merged with, or used in
			// place of, the else branch's states.
			VariableStates postThenStates = getCurrentStates();
			setCurrentStates(preElseStates);
			elseStatement.accept(this);
			// States are merged only from branches that can continue; if the then branch ended
			// abruptly, the else branch's states stand alone.
			if (thenMode == NormalCompletionMode.getInstance())
			{
				// If the else branch ended abruptly, only the then branch's states continue after
				// the statement.
				if (completionMode != NormalCompletionMode.getInstance())
				{
					setCurrentStates(postThenStates);
				}
				else
				{
					// Both branches completed normally: the states after the statement are their
					// union.
					setCurrentStates(postThenStates.union(getCurrentStates()));
				}
			}
			// The merged statement completes normally when either branch did. When both completed
			// abruptly, it completes abruptly, keeping a throw from either branch.
			if (thenMode == NormalCompletionMode.getInstance() || completionMode == NormalCompletionMode.getInstance())
			{
				completionMode = NormalCompletionMode.getInstance();
			}
			else if (thenMode instanceof ThrowCompletionMode && !(completionMode instanceof ThrowCompletionMode))
			{
				// For example, then throws while else breaks: the then branch's throw is kept;
				// then returns while else throws: the else branch's throw stays.
				completionMode = thenMode;
			}
		}
		else if (completionMode == NormalCompletionMode.getInstance())
		{
			setCurrentStates(getCurrentStates().union(preElseStates));
		}
		else
		{
			// No else and an abrupt then branch: code after the if is reached only through the
			// false branch, so if (x == null) return; leaves x non-null afterwards.
			completionMode = NormalCompletionMode.getInstance();
			setCurrentStates(preElseStates);
		}
	}
	
	return false;
}

	/**
	 * Visit an infix expression.
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.InfixExpression)
	 */
	public boolean visit(InfixExpression node)
{
	ITypeBinding resultType = node.resolveTypeBinding();
	InfixExpression.Operator operator = node.getOperator();

	// & evaluates every operand, unlike &&, and folds the values from left to right; a boolean
	// result uses logical and, otherwise bitwise and.
	if (operator == InfixExpression.Operator.AND)
	{
		ExpressionResult[] operandResults = processExpressions(node);
		if (completionMode != NormalCompletionMode.getInstance())
		{
			pushValue(IGNORED_VALUE);
			return false;
		}
		
		// Folding starts from the first operand; extended operands such as c in a & b & c are
		// included in order, matching Java's left associativity.
		ValueSet result = operandResults[0].getValue();
		try {
			if (ITypeBindingUtilities.isBoolean(resultType))
			{
				for (int i = 1; i < operandResults.length; i++)
				{
					result = ((BooleanValueSet) result).and((BooleanValueSet) operandResults[i].getValue());
				}
			}
			else
			{
				for (int i = 1; i < operandResults.length; i++)
				{
					result = ((IntegerValueSet) result).bitAnd((IntegerValueSet) operandResults[i].getValue());
				}
			}
		} catch (Exception e) {
			// Any failure in folding, such as an operand of an unexpected kind, yields any value
			// of the result type.
			result = ValueSetFactory.createUniversalValue(resultType);
		}
		
		pushValue(result);
	}
	else if (operator == InfixExpression.Operator.CONDITIONAL_AND)
	{
		// && evaluates operands from left to right and stops at the first false one, so each later
		// operand is evaluated only in the states in which all earlier ones held.
		Expression operand = node.getLeftOperand();
		ExpressionResult leftResult = processExpression(operand);
		if (completionMode != NormalCompletionMode.getInstance())
		{
			pushValue(IGNORED_VALUE);
			return false;
		}
		// A false decision on the left operand makes the whole expression false without evaluating
		// the right one.
		DecisionPoint decisionPoint = getDecisionPoint(operand);
		VariableStates falseStates = null;
		if (decisionPoint instanceof BooleanDecisionPoint)
		{
			// The states of a short-circuited false are the left operand's false states.
			if (!((BooleanDecisionPoint) decisionPoint).getValue())
			{
				chooseState(leftResult, false);
				pushValue(BooleanValueSet.FALSE_VALUE);
				return false;
			}
		}
		else
		{
			invalidDecisionPoint(decisionPoint, "conditional-and expression");
			// Without a decision, the states in which this operand is false are one way for the
			// whole && to be false.
			falseStates = preserveState(leftResult, false);
		}
		// The next operand is evaluated in the states in which this one is true; for example x !=
		// null && x.isEmpty() evaluates the call with x non-null.
		chooseState(leftResult, true);

		operand = node.getRightOperand();
		ExpressionResult rightResult = processExpression(operand);
		if (completionMode != NormalCompletionMode.getInstance())
		{
			pushValue(IGNORED_VALUE);
			return false;
		}
		// JDT stores a && b && c as left a, right b and extended [c]; each turn checks the
		// previous operand's decision before evaluating the next.
		List extendedOperands = node.extendedOperands();
		int count = extendedOperands.size();
		for (int i = 0; i < count; i++)
		{
			// The decision checked here is for the operand just evaluated, not the one about to be
			// evaluated.
			decisionPoint = getDecisionPoint(operand);
			if (decisionPoint instanceof BooleanDecisionPoint)
			{
				if (!((BooleanDecisionPoint) decisionPoint).getValue())
				{
					chooseState(rightResult, false);
					pushValue(BooleanValueSet.FALSE_VALUE);
					return false;
				}
			}
			else
			{
				invalidDecisionPoint(decisionPoint, "conditional-and expression");
				// The false states collect the failures of each operand: the whole && is false if
				// any operand failed.
				falseStates = unionStates(falseStates, preserveState(rightResult, false));
			}
			chooseState(rightResult, true);

			operand = (Expression) extendedOperands.get(i);
			rightResult = processExpression(operand);
			if (completionMode != NormalCompletionMode.getInstance())
			{
				pushValue(IGNORED_VALUE);
				return false;
			}
		}
		// The last operand's decision settles the whole expression's value and states.
		decisionPoint = getDecisionPoint(operand);
		if (decisionPoint instanceof BooleanDecisionPoint)
		{
			if (((BooleanDecisionPoint) decisionPoint).getValue())
			{
				chooseState(rightResult, true);
				pushValue(BooleanValueSet.TRUE_VALUE);
			}
			else
			{
				chooseState(rightResult, false);
				pushValue(BooleanValueSet.FALSE_VALUE);
			}
		}
		else
		{
			// The whole && is true only when the last operand is true after all earlier ones held,
			// so the true states are the last operand's; the false states are the union collected
			// above.
			VariableStates trueStates = preserveState(rightResult, true);
			falseStates = unionStates(falseStates, preserveState(rightResult, false));
			// Without knowing which way it goes, code following the expression may be in either
			// set, so the current states become their union.
			setCurrentStates(trueStates.union(falseStates));
			// The value is pushed as both true and false possible, with no variable; parents that
			// branch use the two state sets.
			pushValue(new ConditionResult(null, BooleanValueSet.ANY_VALUE, trueStates, falseStates));
		}
	}
	else if (operator == InfixExpression.Operator.CONDITIONAL_OR)
	{
		// || mirrors &&: operands are evaluated left to right and the first true one ends
		// evaluation.
		Expression operand = node.getLeftOperand();
		ExpressionResult leftResult = processExpression(operand);
		if (completionMode != NormalCompletionMode.getInstance())
		{
			pushValue(IGNORED_VALUE);
			return false;
		}
		DecisionPoint decisionPoint = getDecisionPoint(operand);
		// The true states collect the states in which some operand was true; each next operand is
		// evaluated in the states in which all earlier ones were false.
		VariableStates trueStates = null;
		if (decisionPoint instanceof BooleanDecisionPoint)
		{
			if (((BooleanDecisionPoint) decisionPoint).getValue())
			{
				chooseState(leftResult, true);
				pushValue(BooleanValueSet.TRUE_VALUE);
				return false;
			}
		}
		else
		{
			invalidDecisionPoint(decisionPoint, "conditional-or expression");
			// The left operand's true states are the first way for the whole || to be true.
			trueStates = preserveState(leftResult, true);
		}
		// The right operand runs in the states in which the left was false, so x == null ||
		// x.isEmpty() evaluates the call with x non-null.
		chooseState(leftResult, false);

		operand = node.getRightOperand();
		ExpressionResult rightResult = processExpression(operand);
		if (completionMode != NormalCompletionMode.getInstance())
		{
			pushValue(IGNORED_VALUE);
			return false;
		}
		List extendedOperands = node.extendedOperands();
		int count = extendedOperands.size();
		for (int i = 0; i < count; i++)
		{
			decisionPoint = getDecisionPoint(operand);
			if (decisionPoint instanceof BooleanDecisionPoint)
			{
				if (((BooleanDecisionPoint) decisionPoint).getValue())
				{
					chooseState(rightResult, true);
					pushValue(BooleanValueSet.TRUE_VALUE);
					return false;
				}
			}
			else
			{
				invalidDecisionPoint(decisionPoint, "conditional-or expression");
				// Each operand's true states are added, since any one of them makes the whole ||
				// true.
				trueStates = unionStates(trueStates, preserveState(rightResult, true));
			}
			chooseState(rightResult, false);

			operand = (Expression) extendedOperands.get(i);
			rightResult = processExpression(operand);
			if (completionMode != NormalCompletionMode.getInstance())
			{
				pushValue(IGNORED_VALUE);
				return false;
			}
		}
		decisionPoint = getDecisionPoint(operand);
		if (decisionPoint instanceof BooleanDecisionPoint)
		{
			if (((BooleanDecisionPoint) decisionPoint).getValue())
			{
				chooseState(rightResult, true);
				pushValue(BooleanValueSet.TRUE_VALUE);
			}
			else
			{
				chooseState(rightResult, false);
				pushValue(BooleanValueSet.FALSE_VALUE);
			}
		}
		else
		{
			// The whole || is false only when the last operand fails after all earlier ones did,
			// so the false states are the last operand's.
			VariableStates falseStates = preserveState(rightResult, false);
			trueStates = unionStates(trueStates, preserveState(rightResult, true));
			// As for &&, the following code may be in either set, so the current states become
			// their union.
			setCurrentStates(trueStates.union(falseStates));
			pushValue(new ConditionResult(null, BooleanValueSet.ANY_VALUE, trueStates, falseStates));
		}
	}
	else if (operator == InfixExpression.Operator.DIVIDE)
	{
		// Division folds from left to right, so a / b / c is computed as (a / b) / c.
		ExpressionResult[] operandResults = processExpressions(node);
		if (completionMode != NormalCompletionMode.getInstance())
		{
			pushValue(IGNORED_VALUE);
			return false;
		}
		
		ValueSet result = operandResults[0].getValue();
		try {
			// A failure, such as a non-numeric operand set, yields any value of the result type.
			for (int i = 1; i < operandResults.length; i++)
			{
				result = ((NumericValueSet) result).divide((NumericValueSet) operandResults[i].getValue());
			}
		} catch (Exception e) {
			result = ValueSetFactory.createUniversalValue(resultType);
		}
		
		pushValue(result);
	}
	else if (operator == InfixExpression.Operator.EQUALS)
	{
		// == evaluates both operands and then derives, for a binary comparison, the states in
		// which it is true and those in which it is false.
		ExpressionResult[] operandResults = processExpressions(node);
		if (completionMode != NormalCompletionMode.getInstance())
		{
			pushValue(IGNORED_VALUE);
			return false;
		}
		
		ValueSet result = operandResults[0].getValue();
		try {
			for (int i = 1; i < operandResults.length; i++)
			{
				// isEqualTo compares the two value sets; for example {3} == {3} gives true, {3} ==
				// {4} gives false, and overlapping sets give both.
				result = result.isEqualTo(operandResults[i].getValue());
			}
		} catch (Exception e) {
			result = ValueSetFactory.createUniversalValue(resultType);
		}

		// Branch states are derived only for a binary ==; a chain with extended operands pushes
		// just the value.
		if (operandResults.length == 2)
		{
			Variable leftVariable = operandResults[0].getVariable();
			ValueSet leftValue = operandResults[0].getValue();
			Variable rightVariable = operandResults[1].getVariable();
			ValueSet rightValue = operandResults[1].getValue();
			// Separate copies for each branch, so narrowing one branch does not touch the current
			// states or the other branch.
			VariableStates trueStates = new VariableStates(getCurrentStates());
			VariableStates falseStates = new VariableStates(getCurrentStates());
			// Two tracked variables: the true branch records them as identical and intersects
			// their values, the false branch records them as not identical.
			if (leftVariable != null && rightVariable != null)
			{
				knownToBeIdentical(trueStates, leftVariable, leftValue, rightVariable, rightValue);
				knownToBeNotIdentical(falseStates, leftVariable, leftValue, rightVariable, rightValue);
			}
			else if (leftVariable != null)
			{
				// Comparing with null: in x == null the true branch has x null and the false
				// branch has x non-null.
				if (rightValue.isNull())
				{
					knownToBeNull(trueStates, leftVariable);
					knownToBeNotNull(falseStates, leftVariable);
				}
				else if (rightValue.isSingleton())
				{
					knownValue(trueStates, leftVariable, rightValue);
					knownNonValue(falseStates, leftVariable, rightValue);
				}
				else
				{
					// Against a set of several values only the true branch can narrow, to the
					// overlap: x in [0, 10] equal to something in [5, 20] gives x in [5, 10].
					try
					{
						knownValue(trueStates, leftVariable, leftValue.intersection(rightValue));
					}
					catch (IncompatibleTypesException exception)
					{
						Tracer.trace("com.lanrivia.eclipse.analysis.dataflow/debug/incompatibleTypes", "Comparing primitive and non-primitive values", exception);
					}
				}
			}
			else if (rightVariable != null)
			{
				// The same three cases apply with the variable on the right, as in null == x.
				if (leftValue.isNull())
				{
					knownToBeNull(trueStates, rightVariable);
					knownToBeNotNull(falseStates, rightVariable);
				}
				else if (leftValue.isSingleton())
				{
					knownValue(trueStates, rightVariable, leftValue);
					knownNonValue(falseStates, rightVariable, leftValue);
				}
				else
				{
					try
					{
						knownValue(trueStates, rightVariable, leftValue.intersection(rightValue));
					}
					catch (IncompatibleTypesException exception)
					{
						Tracer.trace("com.lanrivia.eclipse.analysis.dataflow/debug/incompatibleTypes", "Comparing primitive and non-primitive values", exception);
					}
				}
			}
			// A comparison with a false literal swaps the other operand's branch states: (x > 0)
			// == false is true exactly where x > 0 is false.
			if (leftVariable == null || rightVariable == null)
			{
				// This replaces the states derived above and applies only when the other operand
				// is itself a condition.
				if (rightValue.isFalse())
				{
					ExpressionResult leftResult = operandResults[0];
					if (leftResult instanceof ConditionResult)
					{
						trueStates = ((ConditionResult) leftResult).getFalseStates();
						falseStates = ((ConditionResult) leftResult).getTrueStates();
					}
				}
				else if (leftValue.isFalse())
				{
					ExpressionResult rightResult = operandResults[1];
					if (rightResult instanceof ConditionResult)
					{
						trueStates = ((ConditionResult) rightResult).getFalseStates();
						falseStates = ((ConditionResult) rightResult).getTrueStates();
					}
				}
			}
			// A ConditionResult with no variable lets if, loops and && or || choose between the
			// two state sets.
			pushValue(new ConditionResult(null, result, trueStates, falseStates));
		}
		else
		{
			pushValue(result);
		}
	}
	else if (operator == InfixExpression.Operator.GREATER)
	{
		// > computes the comparison's value and, for two numeric operands, narrows each tracked
		// side in each branch.
		ExpressionResult[] operandResults = processExpressions(node);
		if (completionMode != NormalCompletionMode.getInstance())
		{
			pushValue(IGNORED_VALUE);
			return false;
		}
		
		ValueSet result = operandResults[0].getValue();
		try {
			for (int i = 1; i < operandResults.length; i++)
			{
				// isGreaterThan gives true, false or both; for example {5} > {3} is only true.
				result = ((NumericValueSet) result).isGreaterThan((NumericValueSet) operandResults[i].getValue());
			}
		} catch (Exception e) {
			result = ValueSetFactory.createUniversalValue(resultType);
		}

		if (operandResults.length == 2)
		{
			Variable leftVariable = operandResults[0].getVariable();
			ValueSet leftValue = operandResults[0].getValue();
			Variable rightVariable = operandResults[1].getVariable();
			ValueSet rightValue = operandResults[1].getValue();
			VariableStates trueStates = new VariableStates(getCurrentStates());
			VariableStates falseStates = new VariableStates(getCurrentStates());
			// Narrowing is done only when both operands are numeric.
			if (leftValue instanceof NumericValueSet && rightValue instanceof NumericValueSet)
			{
				if (leftVariable != null)
				{
					// For x > 5 with x in [0, 10], the true branch gets x in [6, 10] and the false
					// branch x in [0, 5].
					knownValue(trueStates, leftVariable, ((NumericValueSet) leftValue).greaterThan((NumericValueSet) rightValue));
					knownValue(falseStates, leftVariable, ((NumericValueSet) leftValue).lessThanOrEqual((NumericValueSet) rightValue));
				}
				if (rightVariable != null)
				{
					// The right side is narrowed the other way round: in 5 > y the true branch has
					// y below 5.
					knownValue(trueStates, rightVariable, ((NumericValueSet) rightValue).lessThan((NumericValueSet) leftValue));
					knownValue(falseStates, rightVariable, ((NumericValueSet) rightValue).greaterThanOrEqual((NumericValueSet) leftValue));
				}
			}
			pushValue(new ConditionResult(null, result, trueStates, falseStates));
		}
		else
		{
			pushValue(result);
		}
	}
	else if (operator == InfixExpression.Operator.GREATER_EQUALS)
	{
		// >= works like >, with the boundary going to the true branch.
		ExpressionResult[] operandResults = processExpressions(node);
		if (completionMode != NormalCompletionMode.getInstance())
		{
			pushValue(IGNORED_VALUE);
			return false;
		}
		
		ValueSet result = operandResults[0].getValue();
		try {
			for (int i = 1; i < operandResults.length; i++)
			{
				result = ((NumericValueSet) result).isGreaterThanOrEqual((NumericValueSet) operandResults[i].getValue());
			}
		} catch (Exception e) {
			result = ValueSetFactory.createUniversalValue(resultType);
		}

		if (operandResults.length == 2)
		{
			Variable leftVariable = operandResults[0].getVariable();
			ValueSet leftValue = operandResults[0].getValue();
			Variable rightVariable = operandResults[1].getVariable();
			ValueSet rightValue = operandResults[1].getValue();
			VariableStates trueStates = new VariableStates(getCurrentStates());
			VariableStates falseStates = new VariableStates(getCurrentStates());
			if (leftValue instanceof NumericValueSet && rightValue instanceof NumericValueSet)
			{
				if (leftVariable != null)
				{
					// For x >= 5 with x in [0, 10], the true branch gets [5, 10] and the false
					// branch [0, 4].
					knownValue(trueStates, leftVariable, ((NumericValueSet) leftValue).greaterThanOrEqual((NumericValueSet) rightValue));
					knownValue(falseStates, leftVariable, ((NumericValueSet) leftValue).lessThan((NumericValueSet) rightValue));
				}
				if (rightVariable != null)
				{
					knownValue(trueStates, rightVariable, ((NumericValueSet) rightValue).lessThanOrEqual((NumericValueSet) leftValue));
					knownValue(falseStates, rightVariable, ((NumericValueSet) rightValue).greaterThan((NumericValueSet) leftValue));
				}
			}
			pushValue(new ConditionResult(null, result, trueStates, falseStates));
		}
		else
		{
			pushValue(result);
		}
	}
	else if (operator == InfixExpression.Operator.LEFT_SHIFT)
	{
		ExpressionResult[] operandResults = processExpressions(node);
		if (completionMode != NormalCompletionMode.getInstance())
		{
			pushValue(IGNORED_VALUE);
			return false;
		}
		
		// Shifts fold left to right and need integer operand sets.
		ValueSet result = operandResults[0].getValue();
		try {
			for (int i = 1; i < operandResults.length; i++)
			{
				result = ((IntegerValueSet) result).leftShift((IntegerValueSet) operandResults[i].getValue());
			}
		} catch (Exception e) {
			result = ValueSetFactory.createUniversalValue(resultType);
		}
		
		pushValue(result);
	}
	else if (operator == InfixExpression.Operator.LESS)
	{
		// < works like >, with the roles of the two operands swapped.
		ExpressionResult[] operandResults = processExpressions(node);
		if (completionMode != NormalCompletionMode.getInstance())
		{
			pushValue(IGNORED_VALUE);
			return false;
		}
		
		ValueSet result = operandResults[0].getValue();
		try {
			for (int i = 1; i < operandResults.length; i++)
			{
				result = ((NumericValueSet) result).isLessThan((NumericValueSet) operandResults[i].getValue());
			}
		} catch (Exception e) {
			result = ValueSetFactory.createUniversalValue(resultType);
		}

		if (operandResults.length == 2)
		{
			Variable leftVariable = operandResults[0].getVariable();
			ValueSet leftValue = operandResults[0].getValue();
			Variable rightVariable = operandResults[1].getVariable();
			ValueSet rightValue = operandResults[1].getValue();
			VariableStates trueStates = new VariableStates(getCurrentStates());
			VariableStates falseStates = new VariableStates(getCurrentStates());
			if (leftValue instanceof NumericValueSet && rightValue instanceof NumericValueSet)
			{
				if (leftVariable != null)
				{
					// For i < 10 with i in [0, 20], the true branch gets [0, 9] and the false
					// branch [10, 20].
					knownValue(trueStates, leftVariable, ((NumericValueSet) leftValue).lessThan((NumericValueSet) rightValue));
					knownValue(falseStates, leftVariable, ((NumericValueSet) leftValue).greaterThanOrEqual((NumericValueSet) rightValue));
				}
				if (rightVariable != null)
				{
					// In 10 < j the true branch narrows j to values above 10.
					knownValue(trueStates, rightVariable, ((NumericValueSet) rightValue).greaterThan((NumericValueSet) leftValue));
					knownValue(falseStates, rightVariable, ((NumericValueSet) rightValue).lessThanOrEqual((NumericValueSet) leftValue));
				}
			}
			pushValue(new ConditionResult(null, result, trueStates, falseStates));
		}
		else
		{
			pushValue(result);
		}
	}
	else if (operator == InfixExpression.Operator.LESS_EQUALS)
	{
		// <= puts the boundary in the true branch: i <= 10 with i in [0, 20] gives [0, 10] and
		// [11, 20].
		ExpressionResult[] operandResults = processExpressions(node);
		if (completionMode != NormalCompletionMode.getInstance())
		{
			pushValue(IGNORED_VALUE);
			return false;
		}
		
		ValueSet result = operandResults[0].getValue();
		try {
			for (int i = 1; i < operandResults.length; i++)
			{
				result = ((NumericValueSet) result).isLessThanOrEqual((NumericValueSet) operandResults[i].getValue());
			}
		} catch (Exception e) {
			result = ValueSetFactory.createUniversalValue(resultType);
		}
		
		if (operandResults.length == 2)
		{
			Variable leftVariable = operandResults[0].getVariable();
			ValueSet leftValue = operandResults[0].getValue();
			Variable rightVariable = operandResults[1].getVariable();
			ValueSet rightValue = operandResults[1].getValue();
			VariableStates trueStates = new VariableStates(getCurrentStates());
			VariableStates falseStates = new VariableStates(getCurrentStates());
			if (leftValue instanceof NumericValueSet && rightValue instanceof NumericValueSet)
			{
				if (leftVariable != null)
				{
					// The left variable gets its values at or below the right operand in the true
					// branch and above it in the false branch.
					knownValue(trueStates, leftVariable, ((NumericValueSet) leftValue).lessThanOrEqual((NumericValueSet) rightValue));
					knownValue(falseStates, leftVariable, ((NumericValueSet) leftValue).greaterThan((NumericValueSet) rightValue));
				}
				if (rightVariable != null)
				{
					knownValue(trueStates, rightVariable, ((NumericValueSet) rightValue).greaterThanOrEqual((NumericValueSet) leftValue));
					knownValue(falseStates, rightVariable, ((NumericValueSet) rightValue).lessThan((NumericValueSet) leftValue));
				}
			}
			pushValue(new ConditionResult(null, result, trueStates, falseStates));
		}
		else
		{
			pushValue(result);
		}
	}
	else if (operator == InfixExpression.Operator.MINUS)
	{
		// Subtraction folds left to right: a - b - c is (a - b) - c.
		ExpressionResult[] operandResults = processExpressions(node);
		if (completionMode != NormalCompletionMode.getInstance())
		{
			pushValue(IGNORED_VALUE);
			return false;
		}
		
		ValueSet result = operandResults[0].getValue();
		try {
			for (int i = 1; i < operandResults.length; i++)
			{
				// minus works on numeric value sets; for example {10} - {3} gives {7}.
				result = ((NumericValueSet) result).minus((NumericValueSet) operandResults[i].getValue());
			}
		} catch (Exception e) {
			result = ValueSetFactory.createUniversalValue(resultType);
		}

		pushValue(result);
	}
	else if (operator == InfixExpression.Operator.NOT_EQUALS)
	{
		// != is the mirror of ==: the same narrowing, with the true and false branches swapped.
		ExpressionResult[] operandResults = processExpressions(node);
		if (completionMode != NormalCompletionMode.getInstance())
		{
			pushValue(IGNORED_VALUE);
			return false;
		}
		
		ValueSet result = operandResults[0].getValue();
		try {
			for (int i = 1; i < operandResults.length; i++)
			{
				result = result.isNotEqualTo(operandResults[i].getValue());
			}
		} catch (Exception e) {
			result = ValueSetFactory.createUniversalValue(resultType);
		}
		
		if (operandResults.length == 2)
		{
			Variable leftVariable = operandResults[0].getVariable();
			ValueSet leftValue = operandResults[0].getValue();
			Variable rightVariable = operandResults[1].getVariable();
			ValueSet rightValue = operandResults[1].getValue();
			VariableStates trueStates = new VariableStates(getCurrentStates());
			VariableStates falseStates = new VariableStates(getCurrentStates());
			// Two tracked variables: not identical in the true branch, identical in the false
			// branch.
			if (leftVariable != null && rightVariable != null)
			{
				knownToBeNotIdentical(trueStates, leftVariable, leftValue, rightVariable, rightValue);
				knownToBeIdentical(falseStates, leftVariable, leftValue, rightVariable, rightValue);
			}
			else if (leftVariable != null)
			{
				// x != null gives x non-null in the true branch and null in the false branch.
				if (rightValue.isNull())
				{
					knownToBeNotNull(trueStates, leftVariable);
					knownToBeNull(falseStates, leftVariable);
				}
				else if (rightValue.isSingleton())
				{
					// x != 3 removes 3 from x in the true branch and makes x exactly 3 in the
					// false branch.
					knownNonValue(trueStates, leftVariable, rightValue);
					knownValue(falseStates, leftVariable, rightValue);
				}
				else
				{
					try
					{
						// Against several values only the false branch, where the two are equal,
						// can narrow to the overlap.
						knownValue(falseStates, leftVariable, leftValue.intersection(rightValue));
					}
					catch (IncompatibleTypesException exception)
					{
						Tracer.trace("com.lanrivia.eclipse.analysis.dataflow/debug/incompatibleTypes", "Comparing primitive and non-primitive values", exception);

					}
				}
			}
			else if (rightVariable != null)
			{
				if (leftValue.isNull())
				{
					knownToBeNotNull(trueStates, rightVariable);
					knownToBeNull(falseStates, rightVariable);
				}
				else if (leftValue.isSingleton())
				{
					knownNonValue(trueStates, rightVariable, leftValue);
					knownValue(falseStates, rightVariable, leftValue);
				}
				else
				{
					try
					{
						knownValue(falseStates, rightVariable, leftValue.intersection(rightValue));
					}
					catch (IncompatibleTypesException exception)
					{
						Tracer.trace("com.lanrivia.eclipse.analysis.dataflow/debug/incompatibleTypes", "Comparing primitive and non-primitive values", exception);
					}
				}
			}
			// A comparison with a true literal swaps the other operand's branch states: (x > 0) !=
			// true is true exactly where x > 0 is false.
			if (leftVariable == null || rightVariable == null)
			{
				if (rightValue.isTrue())
				{
					ExpressionResult leftResult = operandResults[0];
					if (leftResult instanceof ConditionResult)
					{
						trueStates = ((ConditionResult) leftResult).getFalseStates();
						falseStates = ((ConditionResult) leftResult).getTrueStates();
					}
				}
				else if (leftValue.isTrue())
				{
					ExpressionResult rightResult = operandResults[1];
					if (rightResult instanceof ConditionResult)
					{
						trueStates = ((ConditionResult) rightResult).getFalseStates();
						falseStates = ((ConditionResult) rightResult).getTrueStates();
					}
				}
			}
			pushValue(new ConditionResult(null, result, trueStates, falseStates));
		}
		else
		{
			pushValue(result);
		}
	}
	else if (operator == InfixExpression.Operator.OR)
	{
		// | evaluates every operand, unlike ||: logical or for booleans, bitwise or otherwise.
		ExpressionResult[] operandResults = processExpressions(node);
		if (completionMode != NormalCompletionMode.getInstance())
		{
			pushValue(IGNORED_VALUE);
			return false;
		}
		
		ValueSet result = operandResults[0].getValue();
		try {
			// The result type, not the operand value sets, picks between the boolean and the
			// integer forms.
			if (ITypeBindingUtilities.isBoolean(resultType))
			{
				for (int i = 1; i < operandResults.length; i++)
				{
					result = ((BooleanValueSet) result).or((BooleanValueSet) operandResults[i].getValue());
				}
			}
			else
			{
				for (int i = 1; i < operandResults.length; i++)
				{
					result = ((IntegerValueSet) result).bitOr((IntegerValueSet) operandResults[i].getValue());
				}
			}
		} catch (Exception e) {
			result = ValueSetFactory.createUniversalValue(resultType);
		}
		
		pushValue(result);
	}
	else if (operator == InfixExpression.Operator.PLUS)
	{
		// + is string concatenation when the result type is String and numeric addition otherwise.
		ExpressionResult[] operandResults = processExpressions(node);
		if (completionMode != NormalCompletionMode.getInstance())
		{
			pushValue(IGNORED_VALUE);
			return false;
		}
		
		ValueSet result = operandResults[0].getValue();
		try {
			// For strings, each operand's value set is appended in turn through concatenate,
			// passing the String result type.
			if (ITypeBindingUtilities.isString(resultType))
			{
				for (int i = 1; i < operandResults.length; i++)
				{
					result = result.concatenate(resultType, operandResults[i].getValue());
				}
			}
			else
			{
				// Numeric addition folds left to right; for example 1 + 2 + 3 gives {6}.
				for (int i = 1; i < operandResults.length; i++)
				{
					result = ((NumericValueSet) result).plus((NumericValueSet) operandResults[i].getValue());
				}
			}
		} catch (Exception e) {
			result = ValueSetFactory.createUniversalValue(resultType);
		}
		
		pushValue(result);
	}
	else if (operator == InfixExpression.Operator.REMAINDER)
	{
		// Remainder folds left to right on numeric sets.
		ExpressionResult[] operandResults = processExpressions(node);
		if (completionMode != NormalCompletionMode.getInstance())
		{
			pushValue(IGNORED_VALUE);
			return false;
		}
		
		ValueSet result = operandResults[0].getValue();
		try {
			for (int i = 1; i < operandResults.length; i++)
			{
				result = ((NumericValueSet) result).remainder((NumericValueSet) operandResults[i].getValue());
			}
		} catch (Exception e) {
			result = ValueSetFactory.createUniversalValue(resultType);
		}
		
		pushValue(result);
	}
	else if (operator == InfixExpression.Operator.RIGHT_SHIFT_SIGNED)
	{
		// Signed and unsigned right shifts fold like the left shift and need integer operand sets.
		ExpressionResult[] operandResults = processExpressions(node);
		if (completionMode != NormalCompletionMode.getInstance())
		{
			pushValue(IGNORED_VALUE);
			return false;
		}
		
		ValueSet result = operandResults[0].getValue();
		try {
			for (int i = 1; i < operandResults.length; i++)
			{
				result = ((IntegerValueSet) result).rightShiftSigned((IntegerValueSet) operandResults[i].getValue());
			}
		} catch (Exception e) {
			result = ValueSetFactory.createUniversalValue(resultType);
		}
		
		pushValue(result);
	}
	else if (operator == InfixExpression.Operator.RIGHT_SHIFT_UNSIGNED)
	{
		// The unsigned shift folds left to right like the other shifts.
		ExpressionResult[] operandResults = processExpressions(node);
		if (completionMode != NormalCompletionMode.getInstance())
		{
			pushValue(IGNORED_VALUE);
			return false;
		}
		
		ValueSet result = operandResults[0].getValue();
		try {
			for (int i = 1; i < operandResults.length; i++)
			{
				result = ((IntegerValueSet) result).rightShiftUnsigned((IntegerValueSet) operandResults[i].getValue());
			}
		} catch (Exception e) {
			result = ValueSetFactory.createUniversalValue(resultType);
		}
		
		pushValue(result);
	}
	else if (operator == InfixExpression.Operator.TIMES)
	{
		// Multiplication folds left to right; for example {2} * {3} * {4} gives {24}.
		ExpressionResult[] operandResults = processExpressions(node);
		if (completionMode != NormalCompletionMode.getInstance())
		{
			pushValue(IGNORED_VALUE);
			return false;
		}
		
		ValueSet result = operandResults[0].getValue();
		try {
			for (int i = 1; i < operandResults.length; i++)
			{
				result = ((NumericValueSet) result).times((NumericValueSet) operandResults[i].getValue());
			}
		} catch (Exception e) {
			result = ValueSetFactory.createUniversalValue(resultType);
		}
		
		pushValue(result);
	}
	else if (operator == InfixExpression.Operator.XOR)
	{
		// ^ is logical exclusive or for booleans and bitwise otherwise; for example {true} ^
		// {true} gives {false}.
		ExpressionResult[] operandResults = processExpressions(node);
		if (completionMode != NormalCompletionMode.getInstance())
		{
			pushValue(IGNORED_VALUE);
			return false;
		}
		
		ValueSet result = operandResults[0].getValue();
		try {
			// Like & and |, the choice between the two forms is made by the result type.
			if (ITypeBindingUtilities.isBoolean(resultType))
			{
				for (int i = 1; i < operandResults.length; i++)
				{
					result = ((BooleanValueSet) result).xor((BooleanValueSet) operandResults[i].getValue());
				}
			}
			else
			{
				for (int i = 1; i < operandResults.length; i++)
				{
					result = ((IntegerValueSet) result).bitXor((IntegerValueSet) operandResults[i].getValue());
				}
			}
		} catch (Exception e) {
			result = ValueSetFactory.createUniversalValue(resultType);
		}
		
		pushValue(result);
	}
	else
	{
		// An operator not handled above is traced and gives any value of its result type, with its
		// operands not evaluated.
		Tracer.trace("com.lanrivia.eclipse.analysis.dataflow/debug/internalError", "Unhandled infix operator: " + operator.toString());
		pushValue(ValueSetFactory.createUniversalValue(resultType));
	}
	
	return false;
}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.InstanceofExpression)
	 */
	public boolean visit(InstanceofExpression node)
{
	// The left operand is evaluated first; the type test itself never throws.
	ExpressionResult expressionResult = processExpression(node.getLeftOperand());
	if (completionMode != NormalCompletionMode.getInstance())
	{
		pushValue(IGNORED_VALUE);
		return false;
	}

	// instanceof applies only to references, so the operand value is assumed to be a reference
	// set.
	ReferenceValueSet expressionValue = (ReferenceValueSet) expressionResult.getValue();

	BooleanValueSet resultValue;
	// null instanceof T is false in Java, so a value that may be null cannot be only true.
	if (expressionValue.canBeNull())
	{
		if (expressionValue.canBeNonNull())
		{
			resultValue = BooleanValueSet.ANY_VALUE;
		}
		else
		{
			// A value that can only be null always fails the test.
			resultValue = BooleanValueSet.FALSE_VALUE;
		}
	}
	else
	{
		// For a non-null value the outcome depends on how its possible types relate to the tested
		// type.
		TypeSet expressionType = expressionValue.getType();
		if (expressionType.includes(node.getRightOperand().resolveBinding()))
		{
			// If no possible type lies outside the tested type, the test must succeed; a value
			// known to be a String tested with instanceof String is only true.
			if (expressionType.difference(TypeSetFactory.createTypeSet(node.getRightOperand().resolveBinding())).isEmpty())
			{
				resultValue = BooleanValueSet.TRUE_VALUE;
			}
			else
			{
				resultValue = BooleanValueSet.ANY_VALUE;
			}
		}
		else
		{
			// If the tested type is not among the possible types, the test must fail.
			resultValue = BooleanValueSet.FALSE_VALUE;
		}
	}
	
	// Only a tracked operand gets branch states; the true branch learns it is non-null, while the
	// false branch stays as it was, since the value may be null or of another type.
	Variable expressionVariable = expressionResult.getVariable();
	if (expressionVariable != null)
	{
		VariableStates trueStates = new VariableStates(getCurrentStates());
		VariableStates falseStates = new VariableStates(getCurrentStates());
		// Only nullness is narrowed in the true branch; the variable's type set is not narrowed to
		// the tested type.
		knownToBeNotNull(trueStates, expressionVariable);
		pushValue(new ConditionResult(null, resultValue, trueStates, falseStates));
	}
	else
	{
		// An operand with no variable yields the value alone, with no branch states.
		pushValue(resultValue);
	}
	
	return false;
}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.LabeledStatement)
	 */
	public boolean visit(LabeledStatement node)
{
	// The body runs first; a labeled continue is matched by the loop inside, through repeatLoop.
	node.getBody().accept(this);
	// A break aimed at this label ends here, and execution continues normally after the statement.
	if (completionMode instanceof BreakCompletionMode && ((BreakCompletionMode) completionMode).isTargetedAt(node))
	{
		completionMode = NormalCompletionMode.getInstance();
	}
	return false;
}

	/**
	 * Visit a method declaration. This sets the initial value of each
	 * parameter before decorating the body.
	 * 
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.MethodDeclaration)
	 */
	public boolean visit(MethodDeclaration node)
{
	// A decorator analyses one method at a time; currentMethod is set here and cleared in
	// endVisit, so entering a second method while one is open throws.
	if (currentMethod != null)
	{
		Tracer.trace("com.lanrivia.eclipse.analysis.dataflow/debug/internalError", "Attempting to visit method " + node.getName().getIdentifier() + " while visiting method " + currentMethod.getName());
		throw new IllegalStateException("Nested methods");
	}
	currentMethod = node.resolveBinding();
	// Without a binding nothing is analysed; JDT still calls endVisit, which resets the per-method
	// fields.
	if (currentMethod == null)
	{
		Tracer.trace("com.lanrivia.eclipse.analysis.dataflow/debug/incompleteInformation", "Could not resolve binding for " + node);
		return false;
	}

	List parameters = node.parameters();
	// Every parameter starts as any value of its declared type, since any caller may pass
	// anything.
	ValueSet[] arguments = createArgumentValues(currentMethod);
	int parameterCount = parameters.size();
	// The binding's parameter types and the declared parameters must agree in number; a mismatch
	// throws.
	if (arguments.length != parameterCount)
	{
		throw new IllegalStateException("Parameter and arguments counts different (" + parameterCount + " != " + arguments.length + ")");
	}
	
	// The parameter variables are kept for the duration of this method and cleared in endVisit.
	currentParameterVariables = new Variable[parameterCount];
	for (int i = 0; i < parameterCount; i++)
	{
		SingleVariableDeclaration parameter = (SingleVariableDeclaration) parameters.get(i);
		Variable parameterVariable = getVariableMap().getVariable(parameter.resolveBinding());
		currentParameterVariables[i] = parameterVariable;
		setState(parameterVariable, arguments[i]);
		// Parameters are not expressions, so postVisit does not decorate them; they are decorated
		// here whenever the option is set, with or without a flow path.
		if (getDataflowOptions().getDecorateExpressions())
		{
			parameter.setProperty(DECORATION_PROPERTY, new ExpressionDecoration(getCurrentStates(), new ExpressionResult(parameterVariable, arguments[i])));
		}
	}

	// Helpers see the method after the parameters are set and before the body runs.
	for (int i = 0; i < helpers.length; i++)
	{
		helpers[i].preDecorate(this, node);
	}
	
	// When the options allow it, preconditions parsed from the method are presumed true, narrowing
	// the parameters; a precondition x > 0 makes x positive before the first statement.
	if (getTypeDecorator().getDataflowOptions().getAssumeTruePreconditions())
	{
		Expression[] preconditions = getTypeDecorator().getCompilationUnitDecorator().getDBCParser().parsePreconditions(node);
		for (int i = 0; i < preconditions.length; i++)
		{
			presumeTrue(preconditions[i]);
		}
	}
	
	// Abstract and native methods have no body; their final states are those right after the
	// parameters were set.
	Block body = node.getBody();
	if (body != null)
	{
		body.accept(this);
	}
	
	return false;
}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#endVisit(org.eclipse.jdt.core.dom.MethodDeclaration)
	 */
	public void endVisit(MethodDeclaration node)
{
	// The decoration is read from the node; when none is attached, the results of this method are
	// not stored anywhere.
	MethodDecoration decoration = (MethodDecoration) node.getProperty(MemberDecorator.DECORATION_PROPERTY);
	if (decoration != null)
	{
		// Everything is stored under the current flow path, so one declaration can hold results
		// for several paths; the final states are the ones current at the end, including a return
		// point.
		decoration.setFinalStates(currentFlowPath, getCurrentStates());
		decoration.setReturnedValue(currentFlowPath, getReturnedValue());
		decoration.setConditionalStates(currentFlowPath, conditionalStates);
		decoration.setVariableMap(getVariableMap());
	}

	// Resetting the per-method fields lets the same decorator go on to another member; the
	// returned values of one method must not mix with the next one's.
	returnedValue = null;
	conditionalStates = null;
	currentParameterVariables = null;
	currentMethod = null;
}

	/**
	 * Visit a method invocation expression.
	 * 
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.MethodInvocation)
	 */
	public boolean visit(MethodInvocation node)
{
	IMethodBinding methodBinding = node.resolveMethodBinding();
	
	Expression expression = node.getExpression();
	ExpressionResult expressionResult;
	// A static call through a type name, as in Math.max(a, b), has no receiver value.
	if ((methodBinding != null && Modifier.isStatic(methodBinding.getModifiers())) && isType(expression))
	{
		expressionResult = new ExpressionResult(null, IGNORED_VALUE);
	}
	else if (expression == null)
	{
		Variable thisVariable = getVariableMap().getThis(getTypeDecorator().getCurrentType());
		expressionResult = new ExpressionResult(thisVariable, getCurrentStates().getValue(thisVariable));
	}
	else
	{
		// Otherwise the receiver expression is evaluated before the arguments, in Java's order.
		expressionResult = processExpression(expression);
	}
	if (completionMode != NormalCompletionMode.getInstance())
	{
		pushValue(IGNORED_VALUE);
		return false;
	}
	
	// Arguments are evaluated left to right; an abrupt one ends the call with an ignored result.
	ExpressionResult[] argumentResults = processExpressions(node.arguments());
	if (completionMode != NormalCompletionMode.getInstance())
	{
		pushValue(IGNORED_VALUE);
		return false;
	}
	
	// The arguments are traced before and after the helpers run, so the trace shows what
	// passedAsArgument changed.
	if (Tracer.isTracing("com.lanrivia.eclipse.analysis.dataflow/debug/incompleteInformation"))
	{
		trace(argumentResults);
	}
	
	for (int i = 0; i < helpers.length; i++)
	{
		MemberDecoratorHelper helper = helpers[i];
		for (int j = 0; j < argumentResults.length; j++)
		{
			helper.passedAsArgument(this, argumentResults[j]);
		}
	}
	
	// Second trace of the same arguments, now after every helper has been told about them.
	if (Tracer.isTracing("com.lanrivia.eclipse.analysis.dataflow/debug/incompleteInformation"))
	{
		trace(argumentResults);
	}

	// The flow path may say this call throws; the call then completes by throwing the named type
	// and has no value.
	DecisionPoint decisionPoint = getDecisionPoint(node);
	if (decisionPoint instanceof ExceptionThrownDecisionPoint)
	{
		completionMode = ThrowCompletionMode.forException(((ExceptionThrownDecisionPoint) decisionPoint).getExceptionType());
		pushValue(IGNORED_VALUE);
		return false;
	}
	
	// Arguments are narrowed by what the callee's normally returning paths imply about its
	// parameters; this applies only to callees declared in the current type that are already
	// decorated.
	constrainArguments(methodBinding, argumentResults);

	if (Tracer.isTracing("com.lanrivia.eclipse.analysis.dataflow/debug/incompleteInformation"))
	{
		trace(argumentResults);
	}

	// Calling a method through a receiver proves the receiver was not null, so its variable is
	// non-null from here on; a receiver with no variable is unchanged.
	if (expressionResult != null)
	{
		expressionResult = notNull(expressionResult);
	}
	
	// The first helper that recognizes the call supplies its result, and the rest are not asked.
	for (int i = 0; i < helpers.length; i++)
	{
		ExpressionResult result = helpers[i].process(this, node, expressionResult, argumentResults);
		if (result != null)
		{
			pushValue(result);
			return false;
		}
	}

	// A callee declared in this type and already decorated contributes the value it was recorded
	// as returning.
	MethodDeclaration methodDeclaration = getDeclaration(methodBinding);
	if (methodDeclaration != null)
	{
		MethodDecoration decoration = (MethodDecoration) methodDeclaration.getProperty(DECORATION_PROPERTY);
		if (decoration != null)
		{
			// getReturnedValue is the union of all return statements recorded for the callee; null
			// means none was recorded.
			ExpressionResult returnResult = decoration.getReturnedValue();
			if (returnResult != null)
			{
				// For a conditional return, such as a boolean method returning field != null, only
				// the field states of each branch carry over, intersected with the caller's
				// states, so if (isReady()) can narrow that field.
				if (returnResult instanceof ConditionResult)
				{
					ConditionResult conditionResult = (ConditionResult) returnResult;
					// intersectFields copies only fields, since the callee's locals and parameters
					// mean nothing at the call site.
					VariableStates trueStates = intersectFields(getCurrentStates(), conditionResult.getTrueStates());
					VariableStates falseStates = intersectFields(getCurrentStates(), conditionResult.getFalseStates());
					pushValue(new ConditionResult(returnResult.getVariable(), returnResult.getValue(), trueStates, falseStates));
				}
				else
				{
					pushValue(returnResult);
				}
				return false;
			}
		}
	}
	
	// A method known to return one of its object's fields yields that field of the receiver, so
	// obj.getX() and obj.x share one variable and what is learned about one applies to the other.
	if (methodBinding != null && expressionResult != null && expressionResult.getVariable() != null)
	{
		TypeInfo typeInfo = getTypeInfoManager().getTypeInfo(methodBinding.getDeclaringClass());
		if (typeInfo != null)
		{
			// TypeInfo names the field a method returns, or null for methods not known to return
			// one.
			IVariableBinding field = typeInfo.getFieldReturnedBy(methodBinding);
			if (field != null && expressionResult.getValue() instanceof ReferenceValueSet)
			{
				// The field variable is looked up on the receiver's reference value, so it belongs
				// to that receiver object.
				Variable resultVariable = ((ReferenceValueSet) expressionResult.getValue()).getField(field);
				pushValue(resultVariable, resultVariable.getValue(getCurrentStates()));
				return false;
			}
		}
	}

	// Otherwise the call may return anything of its return type.
	ITypeBinding returnType = node.resolveTypeBinding();
	ValueSet returnValue = ValueSetFactory.createUniversalValue(returnType);
	// When the factory gives no value for the return type, an ignored result is pushed so the slot
	// is filled.
	if (returnValue == null)
	{
		returnValue = IGNORED_VALUE;
	}
	pushValue(returnValue);
	
	return false;
}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#endVisit(org.eclipse.jdt.core.dom.MethodInvocation)
	 */
	public void endVisit(MethodInvocation node)
{
	// If the flow path says this invocation throws, the completion mode is
	// set to throw the indicated exception.
	
	DecisionPoint decisionPoint = getDecisionPoint(node);
	// Without a flow path getDecisionPoint returns null, so this has an effect only when a path is
	// being analysed.
	if (decisionPoint instanceof ExceptionThrownDecisionPoint)
	{
		completionMode = ThrowCompletionMode.forException(((ExceptionThrownDecisionPoint) decisionPoint).getExceptionType());
	}
}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.NullLiteral)
	 */
	public boolean visit(NullLiteral node)
{
	// The factory's default value, made without a type binding, is the value of the null literal.
	pushValue(ValueSetFactory.createDefaultValue(null));
	return false;
}

	/**
	 * 
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.NumberLiteral)
	 */
	public boolean visit(NumberLiteral node)
{
	ValueSet numericValue = null;
	try
	{
		// The token is parsed as written in the source, so the literal's form decides the kind of
		// numeric set.
		numericValue = NumericValueSet.forLiteral(node.getToken());
	}
	catch (NumberFormatException exception)
	{
		Tracer.trace("com.lanrivia.eclipse.analysis.dataflow/debug/internalError", "Was not able to parse the number literal: \"" + node.getToken() + "\"");
	}
	catch (Exception exception)
	{
	}

	// A token that cannot be parsed, for any reason, falls back to all ints, whatever the
	// literal's own type.
	if (numericValue == null)
	{
		Tracer.trace("com.lanrivia.eclipse.analysis.dataflow/debug/internalError", "Was not able to parse the number literal: \"" + node.getToken() + "\"");
		numericValue = IntegerValueSet.ALL_INTS;
	}
	
	pushValue(numericValue);
	return false;
}

	/**
	 * Visit a postfix expression.
	 * 
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(PostfixExpression)
	 */
	public boolean visit(PostfixExpression node)
{
	// The operand is evaluated first, giving its variable and its value before the update.
	ITypeBinding resultType = node.resolveTypeBinding();
	
	ExpressionResult operandResult = processExpression(node.getOperand());
	if (completionMode != NormalCompletionMode.getInstance())
	{
		pushValue(IGNORED_VALUE);
		return false;
	}
	Variable operandVariable = operandResult.getVariable();
	ValueSet operandValue = operandResult.getValue(); 
	
	PostfixExpression.Operator operator = node.getOperator();

	// Only numeric operands are handled; anything else is traced and gives any value.
	if (operandValue instanceof NumericValueSet)
	{
		if (operator == PostfixExpression.Operator.DECREMENT)
		{
			// Inside a loop the variable widens to its universal value, since repeated passes can
			// reach any count.
			if (isInLoop())
			{
				if (operandVariable == null)
				{
					operandValue = ValueSetFactory.createUniversalValue(resultType);
				}
				else
				{
					operandValue = operandVariable.getUniversalValue();
				}
				// replaceState ignores a null variable, so an operand with no tracked variable is
				// not updated.
				replaceState(operandVariable, operandValue);
			}
			else
			{
				// Outside a loop the update is exact: i known as 4 becomes 3.
				replaceState(operandVariable, ((NumericValueSet) operandValue).decrement());
			}
		}
		else if (operator == PostfixExpression.Operator.INCREMENT)
		{
			if (isInLoop())
			{
				if (operandVariable == null)
				{
					operandValue = ValueSetFactory.createUniversalValue(resultType);
				}
				else
				{
					operandValue = operandVariable.getUniversalValue();
				}
				replaceState(operandVariable, operandValue);
			}
			else
			{
				// i known as 4 becomes 5 after i++.
				replaceState(operandVariable, ((NumericValueSet) operandValue).increment());
			}
		}
		else
		{
			// Java has no other postfix operators; this branch only traces and gives any value.
			Tracer.trace("com.lanrivia.eclipse.analysis.dataflow/debug/internalError", "Unhandled postfix operator: " + operator.toString());
			operandVariable = null;
			operandValue = ValueSetFactory.createUniversalValue(resultType);
		}
	}
	else
	{
		// A non-numeric operand loses its variable so the result does not narrow anything.
		Tracer.trace("com.lanrivia.eclipse.analysis.dataflow/debug/internalError", "Non-numeric operand for postfix operator: " + operandValue + operator.toString());
		operandVariable = null;
		operandValue = ValueSetFactory.createUniversalValue(resultType);
	}
	
	// Outside loops the pushed value is the one before the update, matching Java: with i = 4, i++
	// yields 4 while i becomes 5.
	pushValue(operandVariable, operandValue);
	return false;
}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.PrefixExpression)
	 */
	public boolean visit(PrefixExpression node)
{
	ITypeBinding resultType = node.resolveTypeBinding();

	PrefixExpression.Operator operator = node.getOperator();

	Variable resultVariable;
	ValueSet resultValue;

	// ~ needs an integer operand and gives a value with no variable.
	if (operator == PrefixExpression.Operator.COMPLEMENT)
	{
		ExpressionResult operandResult = processExpression(node.getOperand());
		if (completionMode != NormalCompletionMode.getInstance())
		{
			pushValue(IGNORED_VALUE);
			return false;
		}
		resultVariable = null;
		IntegerValueSet intValue = (IntegerValueSet) operandResult.getValue();
		// Inside a loop the complement may be applied an even or odd number of times, and ~~x is
		// x, so the result keeps both: {5} becomes {5, -6}.
		if (isInLoop())
		{
			// The union of the operand and its complement; for example {0} gives {0, -1}.
			resultValue = intValue.union(intValue.bitInvert());
		}
		else
		{
			resultValue = intValue.bitInvert();
		}
	}
	else if (operator == PrefixExpression.Operator.DECREMENT)
	{
		ExpressionResult operandResult = processExpression(node.getOperand());
		if (completionMode != NormalCompletionMode.getInstance())
		{
			pushValue(IGNORED_VALUE);
			return false;
		}
		resultVariable = operandResult.getVariable();
		// Inside a loop the result widens to the variable's universal value instead of being
		// computed.
		if (isInLoop())
		{
			if (resultVariable == null)
			{
				resultValue = ValueSetFactory.createUniversalValue(resultType);
			}
			else
			{
				resultValue = resultVariable.getUniversalValue();
			}
			replaceState(resultVariable,resultValue);
		}
		else
		{
			// Outside a loop the decrement is exact and the same value is both stored and pushed.
			resultValue = ((NumericValueSet) operandResult.getValue()).decrement();
			replaceState(resultVariable, resultValue);
		}
	}
	else if (operator == PrefixExpression.Operator.INCREMENT)
	{
		ExpressionResult operandResult = processExpression(node.getOperand());
		if (completionMode != NormalCompletionMode.getInstance())
		{
			pushValue(IGNORED_VALUE);
			return false;
		}
		resultVariable = operandResult.getVariable();
		if (isInLoop())
		{
			if (resultVariable == null)
			{
				resultValue = ValueSetFactory.createUniversalValue(resultType);
			}
			else
			{
				resultValue = resultVariable.getUniversalValue();
			}
			replaceState(resultVariable,resultValue);
		}
		else
		{
			resultValue = ((NumericValueSet) operandResult.getValue()).increment();
			replaceState(resultVariable, resultValue);
		}
	}
	else if (operator == PrefixExpression.Operator.MINUS)
	{
		// Unary minus gives a value with no variable.
		ExpressionResult operandResult = processExpression(node.getOperand());
		if (completionMode != NormalCompletionMode.getInstance())
		{
			pushValue(IGNORED_VALUE);
			return false;
		}
		resultVariable = null;
		NumericValueSet numericValue = (NumericValueSet) operandResult.getValue();
		// Inside a loop, -(-x) is x, so the result keeps both the value and its negation: {3}
		// becomes {3, -3}.
		if (isInLoop())
		{
			try {
				resultValue = numericValue.union(numericValue.negated());
			} catch (IncompatibleTypesException e) {
				// Should the union fail, the result falls back to all ints.
				Tracer.trace("com.lanrivia.eclipse.analysis.dataflow/debug/incompatibleTypes","Union threw unexpected exception",e);
				resultValue = IntegerValueSet.ALL_INTS;
			}
		}
		else
		{
			resultValue = numericValue.negated();
		}
	}
	else if (operator == PrefixExpression.Operator.NOT)
	{
		ExpressionResult operandResult = processExpression(node.getOperand());
		if (completionMode != NormalCompletionMode.getInstance())
		{
			pushValue(IGNORED_VALUE);
			return false;
		}
		resultVariable = null;
		// Inside a loop the result may be either boolean value.
		if (isInLoop())
		{
			resultValue = BooleanValueSet.ANY_VALUE;
		}
		else
		{
			resultValue = operandResult.getValue();
			if (resultValue instanceof BooleanValueSet)
			{
				// Outside a loop the value is negated exactly; a non-boolean operand gives either
				// value.
				resultValue = ((BooleanValueSet) operandResult.getValue()).negated();
			}
			else
			{
				resultValue = BooleanValueSet.ANY_VALUE;
			}
		}
		
		// When the operand has branch states they are swapped, so !(x == null) is true in the
		// states where x is non-null.
		if (operandResult instanceof ConditionResult)
		{
			ConditionResult conditionResult = (ConditionResult) operandResult;
			pushValue(new ConditionResult(null, resultValue, conditionResult.getFalseStates(), conditionResult.getTrueStates()));
			return false;
		}
	}
	else if (operator == PrefixExpression.Operator.PLUS)
	{
		// Unary plus leaves the value unchanged but drops the operand's variable.
		ExpressionResult operandResult = processExpression(node.getOperand());
		if (completionMode != NormalCompletionMode.getInstance())
		{
			pushValue(IGNORED_VALUE);
			return false;
		}
		resultVariable = null;
		resultValue = operandResult.getValue();
	}
	else
	{
		// Any other prefix operator is traced; its operand is still evaluated so the slot is
		// filled and emptied in order.
		Tracer.trace("com.lanrivia.eclipse.analysis.dataflow/debug/internalError", "Unhandled prefix operator: " + operator.toString());
		processExpression(node.getOperand());
		resultVariable = null;
		resultValue = ValueSetFactory.createUniversalValue(resultType);
	}
	
	pushValue(resultVariable, resultValue);
	return false;
}

	/**
	 * Process a qualified name.
	 * 
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(QualifiedName)
	 */

	public boolean visit(QualifiedName node)
{
	// A qualified name can be a field access, as in a.b, a static field through its type, as in
	// Math.PI, or a type name.
	IBinding binding = node.resolveBinding();
	if (binding instanceof IVariableBinding)
	{
		IVariableBinding variableBinding = (IVariableBinding) binding;
		Variable variable;
		// When the qualifier is an expression rather than a type, it is evaluated and, having been
		// dereferenced, narrowed to non-null.
		if (!(node.getQualifier().resolveBinding() instanceof ITypeBinding))
		{
			ExpressionResult qualifierResult = processExpression(node.getQualifier());
			qualifierResult = notNull(qualifierResult);
			// A static field reached through an expression still maps to its single global
			// variable.
			if (Modifier.isStatic(variableBinding.getModifiers()))
			{
				variable = getVariableMap().getVariable(variableBinding);
			}
			else
			{
				// An instance field needs a reference value to look the field up in; any other
				// value is logged and an ignored result pushed.
				if (!(qualifierResult.getValue() instanceof ReferenceValueSet))
				{
					Logger.log("The value of " + ASTNodeUtilities.toString(node.getQualifier()) + " is not a reference type, but we are accessing the field " + variableBinding.getName() + ". The value has type " + qualifierResult.getValue().getClass().getName());
					pushValue(null, IGNORED_VALUE);
					return false;
				}
				ReferenceValueSet containingValue = (ReferenceValueSet) qualifierResult.getValue();
				variable = containingValue.getField(variableBinding);
			}
		}
		else
		{
			// A qualifier that is a type name means a static field, taken from the variable map
			// without evaluating anything.
			variable = getVariableMap().getVariable(variableBinding);
		}
		pushValue(variable, variable.getValue(getCurrentStates()));
	}
	else if (binding instanceof ITypeBinding)
	{
		// A name that denotes a type has a class value, which a later member access uses.
		pushValue(ValueSetFactory.createClass(node, (ITypeBinding) binding));
	}
	else
	{
		// Other bindings, such as packages, and unresolved names push an ignored result.
		pushValue(null, IGNORED_VALUE);
	}
	return false;
}

	/**
	 * Visit a return statement.
	 * 
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.ReturnStatement)
	 */
	public boolean visit(ReturnStatement node)
{
	// A return with no expression just sets the completion mode.
	Expression expression = node.getExpression();
	if (expression != null)
	{
		ExpressionResult expressionResult = processExpression(expression);
		if (completionMode != NormalCompletionMode.getInstance())
		{
			return false;
		}
		// A boolean returned as a condition also records its branch states, so callers can narrow
		// on the call's result as in visit(MethodInvocation).
		if (expressionResult instanceof ConditionResult)
		{
			if (conditionalStates == null)
			{
				// The first conditional return sets the pair; later ones are intersected with it,
				// branch by branch.
				conditionalStates = ((ConditionResult) expressionResult).getStates();
			}
			else
			{
				// The true states are intersected with the true states, and likewise the false
				// ones.
				conditionalStates = new VariableStatesPair(
					conditionalStates.getTrueStates().intersection(((ConditionResult) expressionResult).getTrueStates()),
					conditionalStates.getFalseStates().intersection(((ConditionResult) expressionResult).getFalseStates()));
			}

			// With a flow path, the decision point for the returned condition picks which branch's
			// states are current at the return.
			DecisionPoint decisionPoint = getDecisionPoint(expression);
			if (decisionPoint instanceof BooleanDecisionPoint)
			{
				if (((BooleanDecisionPoint) decisionPoint).getValue())
				{
					chooseState(expressionResult, true);
				}
				else
				{
					chooseState(expressionResult, false);
				}
			}
			else
			{
				invalidDecisionPoint(decisionPoint, "return statement");
			}
		}

		// Returned values are merged across all return statements: return 1 on one branch and
		// return 2 on another give {1, 2}.
		if (returnedValue == null)
		{
			returnedValue = expressionResult;
		}
		else
		{
			try {
				// Types that cannot be merged are traced and the earlier returned value is kept.
				returnedValue = returnedValue.union(expressionResult);
			} catch (IncompatibleTypesException exception) {
				Tracer.trace("com.lanrivia.eclipse.analysis.dataflow/debug/incompatibleTypes","Incompatible types returned from method " + ASTNodeUtilities.computeSignature(currentMethod,true),exception);
			}
		}
	}

	// Set even for a return with no expression; enclosing blocks and loops stop on seeing it, and
	// visit(TryStatement) still runs a finally block.
	completionMode = ReturnCompletionMode.getInstance();

	return false;
}

	/**
	 * Process a simple name.
	 * 
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(SimpleName)
	 */

	public boolean visit(SimpleName node)
{
	// Simple names are evaluated only when a parent visitor processes them; method names and
	// declared names are never accepted as expressions here.
	IBinding binding = node.resolveBinding();
	if (binding instanceof IVariableBinding)
	{
		IVariableBinding variableBinding = (IVariableBinding) binding;
		VariableMap variableMap = getVariableMap();
		Variable variable;
		// An instance field named without a qualifier is a field of the this value of its
		// declaring class, so x and this.x share one variable.
		if (variableBinding.isField() && !Modifier.isStatic(variableBinding.getModifiers()))
		{
			// getThis gives the this variable of the field's declaring class, which covers fields
			// inherited or declared in an outer class.
			Variable thisVariable = variableMap.getThis(variableBinding.getDeclaringClass());
			if (thisVariable != null)
			{
				ReferenceValueSet thisValue = (ReferenceValueSet) thisVariable.getValue(getCurrentStates());
				variable = thisValue.getField(variableBinding);
			}
			else
			{
				// Without a this variable for that class, the field falls back to the variable
				// map.
				variable = variableMap.getVariable(variableBinding);
			}
		}
		else
		{
			// Locals, parameters and static fields each map to a single variable.
			variable = variableMap.getVariable(variableBinding);
		}
		pushValue(variable, variable.getValue(getCurrentStates()));
	}
	else if (binding instanceof ITypeBinding)
	{
		// A simple name that denotes a type, as in String.valueOf(x), yields a class value.
		pushValue(ValueSetFactory.createClass(node, (ITypeBinding) binding));
	}
	else
	{
		// Any other binding, or none, pushes an ignored result with no variable.
		pushValue(null, IGNORED_VALUE);
	}
	return false;
}

	/**
	 * 
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.SingleVariableDeclaration)
	 */
	public boolean visit(SingleVariableDeclaration node)
{
	// Reached for declarations that other visitors do not handle themselves; method parameters,
	// catch parameters and enhanced-for variables are set by their own visitors.
	Variable variable = getVariableMap().getVariable(node.resolveBinding());

	Expression initializer = node.getInitializer();
	// With no initializer the variable gets its default value.
	if (initializer == null)
	{
		setState(variable, variable.getDefaultValue());
	}
	else
	{
		ExpressionResult initializerResult = processExpression(initializer);
		// With an initializer, the value is stored only if evaluating it completed normally.
		if (completionMode == NormalCompletionMode.getInstance())
		{
			setState(variable, initializerResult.getValue());
		}
	}
	return false;
}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.StringLiteral)
	 */
	public boolean visit(StringLiteral node)
{
	// A string literal is a non-null string value.
	StringValueSet result = (StringValueSet) ValueSetFactory.createNonNullValue(node.resolveTypeBinding());
	result.addKnownValue(node.getLiteralValue());
	// Exactly one known string and no unknown ones: "abc" yields the set {"abc"}.
	result.setHasUnknownValues(false);
	pushValue(result);
	return false;
}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.SuperConstructorInvocation)
	 */
	public boolean visit(SuperConstructorInvocation node)
{
	// super(...) is a statement: its arguments are evaluated and reported to the helpers, and
	// nothing is pushed.
	ExpressionResult[] argumentResults = processExpressions(node.arguments());
	if (completionMode != NormalCompletionMode.getInstance())
	{
		return false;
	}
	
	for (int i = 0; i < helpers.length; i++)
	{
		MemberDecoratorHelper helper = helpers[i];
		for (int j = 0; j < argumentResults.length; j++)
		{
			helper.passedAsArgument(this, argumentResults[j]);
		}
	}
	
	return false;
}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.SuperFieldAccess)
	 */
	public boolean visit(SuperFieldAccess node)
{
	// super.f names a field of the same object, so it is looked up on the this value of the
	// field's declaring class.
	IVariableBinding variableBinding = ASTNodeUtilities.resolveFieldBinding(node);
	Variable thisVariable = getVariableMap().getThis(variableBinding.getDeclaringClass());
	ReferenceValueSet thisValue = (ReferenceValueSet) thisVariable.getValue(getCurrentStates());
	// The field variable is shared with accesses to the same field through this, so what is
	// learned about one applies to the other.
	Variable variable = thisValue.getField(variableBinding);
	pushValue(variable, variable.getValue(getCurrentStates()));
	return false;
}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.SuperMethodInvocation)
	 */
	public boolean visit(SuperMethodInvocation node)
{
	// The receiver of a super call is this; only the arguments are evaluated.
	IMethodBinding methodBinding = node.resolveMethodBinding();
	
	ExpressionResult[] argumentResults = processExpressions(node.arguments());
	if (completionMode != NormalCompletionMode.getInstance())
	{
		pushValue(IGNORED_VALUE);
		return false;
	}
	
	for (int i = 0; i < helpers.length; i++)
	{
		MemberDecoratorHelper helper = helpers[i];
		for (int j = 0; j < argumentResults.length; j++)
		{
			helper.passedAsArgument(this, argumentResults[j]);
		}
	}
	

	// The flow path may say this super call throws, in which case the call has no value.
	DecisionPoint decisionPoint = getDecisionPoint(node);
	if (decisionPoint instanceof ExceptionThrownDecisionPoint)
	{
		completionMode = ThrowCompletionMode.forException(((ExceptionThrownDecisionPoint) decisionPoint).getExceptionType());
		pushValue(IGNORED_VALUE);
		return false;
	}
	
	// Helpers see the super call with the declaring type's this value as the receiver; the first
	// non-null result wins.
	for (int i = 0; i < helpers.length; i++)
	{
		Variable thisVariable = getVariableMap().getThis(getDeclaringType());
		ExpressionResult invocationResult = helpers[i].process(this, node, new ExpressionResult(thisVariable, thisVariable.getValue(getCurrentStates())), argumentResults);
		if (invocationResult != null)
		{
			pushValue(invocationResult);
			return false;
		}
	}
	
	// Otherwise any value of the method's return type; an ignored result is pushed when the
	// factory gives none.
	ValueSet returnValue = ValueSetFactory.createUniversalValue(methodBinding.getReturnType());
	if (returnValue == null)
	{
		returnValue = IGNORED_VALUE;
	}
	pushValue(returnValue);
	return false;
}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.SwitchStatement)
	 */
	public boolean visit(SwitchStatement node)
{
	// The switch expression is evaluated first; without a usable decision point the statement is
	// not analysed further.
	Expression expression = node.getExpression();
	ExpressionResult expressionResult = processExpression(expression);
	if (completionMode != NormalCompletionMode.getInstance())
	{
		return false;
	}
	
	Expression target;
	DecisionPoint decisionPoint =  getDecisionPoint(expression);
	// A value decision names the case expression taken on this path.
	if (decisionPoint instanceof ValueDecisionPoint)
	{
		// The case label's expression node is also the target searched for below, compared by
		// identity.
		target = ((ValueDecisionPoint) decisionPoint).getValue();
		// The case expression is evaluated to get its value, which narrows the switch variable.
		ExpressionResult caseResult = processExpression(target);
		Variable expressionVariable = expressionResult.getVariable();
		if (expressionVariable != null)
		{
			try {
				// The switch variable is intersected with the case value, so case 3 leaves it
				// exactly 3.
				ValueSet newValue = expressionVariable.getValue(getCurrentStates()).intersection(caseResult.getValue());
				expressionVariable.setValue(getCurrentStates(), newValue);
			} catch (IncompatibleTypesException exception) {
				Tracer.trace("com.lanrivia.eclipse.analysis.dataflow/debug/incompatibleTypes","Switch variable has different type than case value",exception);
			}
		}
	}
	else if (decisionPoint instanceof NotAnyDecisionPoint)
	{
		target = null;
		// The disallowed values are the case values that did not match on this path.
		Expression[] disallowedValues = ((NotAnyDecisionPoint) decisionPoint).getDisallowedValues();
		Variable expressionVariable = expressionResult.getVariable();
		if (expressionVariable != null)
		{
			ValueSet newValue = expressionVariable.getValue(getCurrentStates());
			try {
				for (int i = 0; i < disallowedValues.length; i++)
				{
					ExpressionResult caseResult = processExpression(disallowedValues[i]);
					// Each case value that did not match is removed; x in [0, 5] with cases 1 and
					// 2 becomes {0, 3, 4, 5}.
					newValue = newValue.notEqual(caseResult.getValue());
				}
				expressionVariable.setValue(getCurrentStates(), newValue);
			} catch (IncompatibleTypesException exception) {
				Tracer.trace("com.lanrivia.eclipse.analysis.dataflow/debug/incompatibleTypes","Could not difference two value sets",exception);
				
			}
		}
	}
	else
	{
		// Without a flow path decision the switch body is skipped and the states continue
		// unchanged.
		invalidDecisionPoint(decisionPoint, "switch statement");
		return false;
	}
	
	List statements = node.statements();
	int statementCount = statements.size();
	int statementIndex = 0;
	boolean foundCase = false;
	// Finds the matching case label; statementIndex ends just after it, and if no label matches
	// the second loop does not run.
	while (!foundCase && statementIndex < statementCount)
	{
		Statement statement = (Statement) statements.get(statementIndex++);
		if (statement instanceof SwitchCase)
		{
			Expression caseExpression = ((SwitchCase) statement).getExpression();
			// Case labels are matched by node identity, not by value.
			if (caseExpression == target)
			{
				foundCase = true;
			}
		}
	}
	// Execution falls through from the matched label to the end, as in Java, passing over later
	// case labels.
	while (statementIndex < statementCount)
	{
		Statement statement = (Statement) statements.get(statementIndex++);
		// Later case labels are only markers; the statements after them also run on this path.
		if (!(statement instanceof SwitchCase))
		{
			statement.accept(this);
			if (completionMode != NormalCompletionMode.getInstance())
			{
				// An unlabeled break aimed at this switch ends it normally; any other abrupt mode
				// passes up unchanged.
				if (completionMode instanceof BreakCompletionMode && ((BreakCompletionMode) completionMode).isTargetedAt(node))
				{
					completionMode = NormalCompletionMode.getInstance();
				}
				return false;
			}
		}
	}
	return false;
}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.SynchronizedStatement)
	 */
	public boolean visit(SynchronizedStatement node)
{
	// The lock expression is evaluated before the body.
	ExpressionResult expressionResult = processExpression(node.getExpression());
	if (completionMode != NormalCompletionMode.getInstance())
	{
		return false;
	}

	// Locking on null would throw, so the lock's variable is non-null from here on; a lock with no
	// variable is ignored.
	knownToBeNotNull(getCurrentStates(), expressionResult.getVariable());	
	
	node.getBody().accept(this);
	return false;
}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.ThisExpression)
	 */
	public boolean visit(ThisExpression node)
{
	// A plain this refers to the declaring type's this variable.
	Name qualifier = node.getQualifier();
	ITypeBinding typeBinding;
	if (qualifier == null)
	{
		typeBinding = getDeclaringType();
	}
	else
	{
		IBinding qualifierBinding = qualifier.resolveBinding();
		// Outer.this uses the named outer type, so its fields are looked up on the outer
		// instance's this value.
		if (qualifierBinding instanceof ITypeBinding)
		{
			typeBinding = (ITypeBinding) qualifierBinding;
		}
		else
		{
			// A qualifier that does not resolve to a type falls back to the declaring type.
			typeBinding = getDeclaringType();
		}
	}

	Variable thisVariable = getVariableMap().getThis(typeBinding);
	pushValue(thisVariable, thisVariable.getValue(getCurrentStates()));
	return false;
}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.ThrowStatement)
	 */
	public boolean visit(ThrowStatement node)
{
	// The thrown expression is evaluated first; if that is already abrupt, that mode stands.
	processExpression(node.getExpression());
	if (completionMode != NormalCompletionMode.getInstance())
	{
		return false;
	}
	// The static type of the thrown expression is what the catch clauses in visit(TryStatement)
	// are matched against.
	completionMode = ThrowCompletionMode.forException(node.getExpression().resolveTypeBinding());
	return false;
}

	/**
	 * Visit a try statement.
	 * 
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.TryStatement)
	 */
	public boolean visit(TryStatement node)
{
	// The try block runs first; catch clauses are considered only when it ends in a throw.
	node.getBody().accept(this);

	// Return, break and continue modes skip the catch clauses and go straight to the finally
	// block.
	if (completionMode instanceof ThrowCompletionMode)
	{
		ThrowCompletionMode throwMode = (ThrowCompletionMode) completionMode;
		
		List catchClauses = node.catchClauses();
		int catchCount = catchClauses.size(); 
		// Clauses are checked in order, and the scan stops once a clause completes without
		// throwing, since throwMode then becomes null.
		for (int catchIndex = 0; throwMode != null && catchIndex < catchCount; catchIndex++)
		{
			CatchClause catchClause = (CatchClause) catchClauses.get(catchIndex);
			// Matching asks the thrown types whether this clause's declared type can catch them.
			if (throwMode.isCaughtBy(catchClause.getException().getType().resolveBinding()))
			{
				completionMode = NormalCompletionMode.getInstance();
				// The catch clause runs in normal mode with the states at the throw point;
				// visit(CatchClause) sets the exception variable.
				catchClause.accept(this);
				// A clause that throws again keeps a throw mode for the rest of the statement.
				if (completionMode instanceof ThrowCompletionMode)
				{
					throwMode = (ThrowCompletionMode) completionMode;
				}
				else
				{
					throwMode = null;
				}
			}
		}
	}

	// A finally block runs whatever the outcome of the try and catch blocks.
	Block finallyBlock = node.getFinally();
	if (finallyBlock != null)
	{
		// The finally block starts in normal mode, with the pending mode saved.
		CompletionMode savedMode = completionMode;
		completionMode = NormalCompletionMode.getInstance();
		finallyBlock.accept(this);
		// If the finally block completes normally, the saved mode resumes; if it ends abruptly,
		// its own mode replaces it, as in Java: try { return; } finally { throw ...; } throws.
		if (completionMode == NormalCompletionMode.getInstance())
		{
			completionMode = savedMode;
		}
	}
	
	return false;
}

	/**
	 * Visit a type declaration. This simply creates a new type decorator and
	 * lets it visit the declaration.
	 * 
	 * @param node The type being visited.
	 * @return Always false to indicate that no further processing is necessary.
	 */

	public boolean visit(TypeDeclaration node)
{
	// A nested named type is analysed by a fresh type decorator without the current states.
	TypeDecorator decorator = new TypeDecorator(getCompilationUnitDecorator());
	node.accept(decorator);
	return false;
}

	/**
	 * Visit a type literal.
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.TypeLiteral)
	 */
	public boolean visit(TypeLiteral node)
{
	// A type literal such as String.class is a class value for the named type.
	pushValue(ValueSetFactory.createClass(node, node.resolveTypeBinding()));
	return false;
}

	/**
	 * 
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.VariableDeclarationExpression)
	 */
	public boolean visit(VariableDeclarationExpression node)
{
	// Used for declarations inside expressions, such as for (int i = 0, j = 1; ...); each fragment
	// stores its own variable.
	List fragments = node.fragments();
	int fragmentCount = fragments.size();
	for (int i = 0; i < fragmentCount; i++)
	{
		VariableDeclarationFragment fragment = (VariableDeclarationFragment) fragments.get(i);
		fragment.accept(this);
	}	
	// The declaration itself has no value, but its parent pops a result, so an ignored result with
	// no variable is pushed.
	pushValue(null, IGNORED_VALUE);
	return false;
}

	/**
	 * 
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.VariableDeclarationFragment)
	 */
	public boolean visit(VariableDeclarationFragment node)
{
	// A fragment with no binding is traced and skipped, and its initializer is not evaluated.
	IVariableBinding variableBinding = node.resolveBinding();
	if (variableBinding == null)
	{
		Tracer.trace("com.lanrivia.eclipse.analysis.dataflow/debug/incompleteInformation", "Could not resolve binding for " + node.getName().getIdentifier());
		return false;
	}

	// The declared variable comes from the variable map, so every later use of the same binding
	// shares it.
	Variable leftVariable = getVariableMap().getVariable(variableBinding);

	Expression initializer = node.getInitializer();
	// With no initializer the variable gets its default value.
	if (initializer == null)
	{
		setState(leftVariable, leftVariable.getDefaultValue());
	}
	else
	{
		ExpressionResult initializerResult = processExpression(initializer);
		if (completionMode == NormalCompletionMode.getInstance()) {
			Variable rightVariable = initializerResult.getVariable();
			// An initializer that is not a variable, such as x + 1, gives the declared variable
			// that value.
			if (rightVariable == null)
			{
				setState(leftVariable, initializerResult.getValue());
			}
			else
			{
				// An initializer that is a variable, as in int y = x, relates y to x through
				// assign instead of copying a value set.
				getCurrentStates().assign(leftVariable, rightVariable);
			}
		}
	}	
	return false;
}

	/**
	 * Process a variable declaration statement.
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.VariableDeclarationStatement)
	 */
	public boolean visit(VariableDeclarationStatement node)
{
	// Fragments are handled in order; the statement pushes nothing.
	List fragments = node.fragments();
	int fragmentCount = fragments.size();
	for (int i = 0; i < fragmentCount; i++)
	{
		VariableDeclarationFragment fragment = (VariableDeclarationFragment) fragments.get(i);
		fragment.accept(this);
		// If one initializer ends abruptly, later fragments are not analysed.
		if (completionMode != NormalCompletionMode.getInstance())
		{
			return false;
		}
	}
	return false;
}

	/**
	 * Visit an while statement.
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.WhileStatement)
	 */
	public boolean visit(WhileStatement node)
{
	// A while loop checks its condition before every pass, including the first.
	Expression condition = node.getExpression();
	Statement body = node.getBody();

	// The condition is evaluated once before entry; an abrupt condition ends the statement.
	ExpressionResult conditionResult = processExpression(condition);
	if (completionMode != NormalCompletionMode.getInstance())
	{
		return false;
	}

	VariableStates skippedStates = null;
	DecisionPoint decisionPoint = getDecisionPoint(condition);
	// A false decision on entry means the body never runs and execution continues in the false
	// states.
	if (decisionPoint instanceof BooleanDecisionPoint)
	{
		if (!((BooleanDecisionPoint) decisionPoint).getValue())
		{
			chooseState(conditionResult, false);
			return false;
		}
	}
	else
	{
		invalidDecisionPoint(decisionPoint, "while statement");
		// Without a decision, the states in which the condition fails on entry are kept, unless it
		// can only be true.
		skippedStates = selectSkippedStates(conditionResult);
	}
	
	// The first pass runs in the true states and before the loop counter is raised, so its
	// arithmetic is exact.
	chooseState(conditionResult, true);
	body.accept(this);
	// A first pass that leaves the loop, by break, return or throw, skips the passes below and
	// goes to joinSkippedStates.
	if (repeatLoop(node))
	{
		// The finalized states after the first pass are the baseline for the first comparison.
		VariableStates afterLoop = statesManager.finalizeCurrentStates();
		
		nestedLoopCounter++;
		try
		{
			// The same bound as the other loops: at most min(variables, MAX_ITERATIONS) + 1
			// further passes.
			int counter = Math.min(afterLoop.getNumberOfVariables(), MAX_ITERATIONS);
			boolean differencesFound;
			do
			{
				VariableStates beforeLoop = afterLoop;

				// Each pass re-evaluates the condition and enters the body in its true states.
				conditionResult = processExpression(condition);
				if (completionMode != NormalCompletionMode.getInstance())
				{
					return false;
				}
				chooseState(conditionResult, true);

				body.accept(this);
				boolean repeatLoop = repeatLoop(node);
				// The states are merged before a break or an abrupt exit is acted on, so states
				// reached at a break include those of earlier passes.
				afterLoop = getCurrentStates().union(beforeLoop);
				setCurrentStates(afterLoop);

				// A pass that leaves the loop ends the statement with the merged states; the
				// finally block still joins the skipped states.
				if (!repeatLoop)
				{
					return false;
				}

				// Passes continue while some variable grew; grown variables have already been
				// widened.
				differencesFound = resolveDifferences(afterLoop, beforeLoop);
			}
			while (--counter >= 0 && differencesFound);

			// After the passes the loop is left through the condition being false, whose false
			// states become current.
			conditionResult = processExpression(condition);

			chooseState(conditionResult, false);

			return false;
		}
		finally
		{
			// Restored on every exit, including the early returns inside the try.
			nestedLoopCounter--;
			// Skipped states are joined in the finally block, so they are merged however the
			// passes ended, but only when completion is normal.
			joinSkippedStates(skippedStates);
		}
	}
	// Reached when the first pass already left the loop.
	joinSkippedStates(skippedStates);
	return false;
}

	// UTILITIES

	/**
	 * Return the compilation unit decorator for the type.
 	 */
	
	private CompilationUnitDecorator getCompilationUnitDecorator()
	{
		// The compilation unit decorator is reached through the type decorator that created this
		// one.
		return typeDecorator.getCompilationUnitDecorator();
	}

	/**
	 * Return the type decorator currently being used to decorate the member.
	 * 
	 * @return The type decorator.
	 */

	private TypeDecorator getTypeDecorator()
	{
		return typeDecorator;
	}

	/**
	 * Return the current options for dataflow analysis.
	 * 
	 * @return The currently-active options for dataflow analysis.
	 */
	
	private DataflowOptions getDataflowOptions()
	{
		return typeDecorator.getDataflowOptions();
	}

	/**
	 * Return the type information manager being used to decorate compilation
	 * units.
	 * 
	 * @return The type information manager.
	 */

	private TypeInfoManager getTypeInfoManager()
	{
		return typeDecorator.getTypeInfoManager();
	}

	/**
	 * Return the variable map for the member decorator.
	 * 
	 * @return The variable map.
	 */
	
	private VariableMap getVariableMap()
	{
		// The variable map belongs to the type decorator, so every member decorator of the same
		// type looks up the same Variable objects.
		return typeDecorator.getVariableMap();
	}

	/**
	 * Return the class or interface containing the method or initializer being
	 * decorated.
	 * 
	 * @return The class or interface.
	 */
	
	private ITypeBinding getDeclaringType()
	{
		// The type whose this value unqualified field names and this expressions refer to.
		return typeDecorator.getCurrentType();
	}

	/**
	 * Set the current state of variable values to be used when decorating an
	 * expression.
	 * 
	 * @param states The current variable states.
	 */

	private void setCurrentStates(VariableStates states)
	{
		// Later setState, knownValue and similar calls write into whatever the manager now holds
		// as current.
		statesManager.setCurrentStates(states);
	}
	
	/**
	 * Return the variable states corresponding to a particular value of the
	 * expression, or the current variable states if the expression
	 * does not have different states.
	 * 
	 * @param result The expression result.
	 * @param selectTrue true If the states for true are wanted; false if the
	 *     states for false are wanted.
	 * @return The states.
	 */
	
	private VariableStates selectState(ExpressionResult result, boolean selectTrue)
	{
		// Gives the branch states of a condition result without installing them.
		if (result instanceof ConditionResult)
		{
			if (selectTrue)
			{
				return ((ConditionResult) result).getTrueStates();
			}
			else
			{
				return ((ConditionResult) result).getFalseStates();
			}
		}
		else
		{
			// A result with no branch states returns the current states themselves, not a copy,
			// unlike preserveState.
			return getCurrentStates();
		}
	}

	/**
	 * Set the current variable states to a particular value of a conditional
	 * expression. If the expression is not a conditional expression, it leaves
	 * the current states unchanged.
	 * 
	 * @param result The expression result.
	 * @param selectTrue true If the states for selectTrue are wanted; false if
	 *     the states for false are wanted.
	 */

	public void chooseState(ExpressionResult result, boolean selectTrue)
	{
		// A result without branch states leaves the current states unchanged, since both outcomes
		// then share the same states.
		if (result instanceof ConditionResult)
		{
			if (selectTrue)
			{
				setCurrentStates(((ConditionResult) result).getTrueStates());
			}
			else
			{
				setCurrentStates(((ConditionResult) result).getFalseStates());
			}
		}
	}
	
	/**
	 * Return the variable states corresponding to a particular value of the
	 * expression. If the expression does not have different states, this
	 * returns an independent copy of the current variable states.
	 * 
	 * @param result The expression result.
	 * @param selectTrue true If the selectTrue variable states are wanted;
	 *     false if the false variable states are wanted.
	 * @return The variable states.
	 */
	
	private VariableStates preserveState(ExpressionResult result, boolean selectTrue)
	{
		// A condition's own branch states are returned as they are.
		if (result instanceof ConditionResult)
		{
			if (selectTrue)
			{
				return ((ConditionResult) result).getTrueStates();
			}
			else
			{
				return ((ConditionResult) result).getFalseStates();
			}
		}
		else
		{
			// Otherwise a copy of the current states is made, so that analysing the other branch,
			// which changes the current states, does not change the saved ones.
			return new VariableStates(getCurrentStates());
		}
	}

	/**
	 * Return the union of two sets of variable states, where the first may be
	 * null.
	 */

	private VariableStates unionStates(VariableStates first, VariableStates second)
	{
		// A null first set means nothing has been collected yet, as at the start of an && or ||
		// chain.
		if (first == null)
		{
			return second;
		}
		return first.union(second);
	}

	/**
	 * Return the states in which a loop body is never run, or null if the
	 * condition can only be true.
	 */

	private VariableStates selectSkippedStates(ExpressionResult conditionResult)
	{
		// A loop condition that can only be true, as in while (true), has no way for the body to
		// be skipped.
		ValueSet value = conditionResult.getValue();
		if (value instanceof BooleanValueSet && ((BooleanValueSet) value).isOnlyTrue())
		{
			return null;
		}
		// Otherwise the condition's false states on entry, or a copy of the current states,
		// describe the case where the body never runs.
		return preserveState(conditionResult, false);
	}

	/**
	 * Join the states in which a loop body is never run into the current
	 * states, when the loop completes normally.
	 */

	private void joinSkippedStates(VariableStates skippedStates)
	{
		// Merged only when the loop completed normally; after a return or throw no code after the
		// loop runs on this path.
		if (skippedStates != null && completionMode == NormalCompletionMode.getInstance())
		{
			setCurrentStates(getCurrentStates().union(skippedStates));
		}
	}

	/**
	 * Return whether the name refers to a type.
	 * 
	 * @param expression The expression being tested.
	 * @return true If the expression is a type; false if not.
	 */
	
	private boolean isType(Expression expression)
	{
		// The expression is unwrapped by ASTNodeUtilities before testing.
		expression = ASTNodeUtilities.unwrap(expression);
		if (expression instanceof Name)
		{
			// Only a name bound to a type counts, as Math in Math.max(a, b).
			return ((Name) expression).resolveBinding() instanceof ITypeBinding;
		}
		return false;
	}
	
	/**
	 * Take the result value off of the expression stack.
	 * 
	 * @return The results of the most recently-processed expression.
	 */
	
	private ExpressionResult popValue()
	{
		// The slot holds one result and is never deeper than that: each child is popped by
		// processExpression before its parent pushes, so an empty slot here means the child pushed
		// nothing, which throws.
		if (expressionResult == null)
		{
			throw new IllegalStateException("Empty expression stack");
		}
		ExpressionResult result = expressionResult;
		// Clearing the slot allows the next push; pushValue throws if a result is left in it.
		expressionResult = null;
		return result;
	}
	
	/**
	 * Put a result for a null variable on the expression stack.
	 * 
	 * @param value The result value.
	 */
	
	private void pushValue(ValueSet value)
	{
		// Each push requires an empty slot; a leftover result means some earlier expression was
		// never popped, and the exception names its variable and value.
		if (expressionResult != null)
		{
			if (expressionResult.getVariable() == null)
			{
				throw new IllegalStateException("Non-empty expression stack: null = " + expressionResult.getValue());
			}
			throw new IllegalStateException("Non-empty expression stack: " + expressionResult.getVariable() + " = " + expressionResult.getValue());
		}
		// A result with no variable cannot be narrowed by later comparisons.
		expressionResult = new ExpressionResult(null, value);
	}
	
	/**
	 * Put a result for a particular variable on the expression stack.
	 * 
	 * @param value The result value.
	 */
	
	private void pushValue(Variable variable, ValueSet value)
	{
		// The same empty-slot check; pushing a variable lets parents narrow it, for example a
		// comparison on a name.
		if (expressionResult != null)
		{
			if (expressionResult.getVariable() == null)
			{
				throw new IllegalStateException("Non-empty expression stack: null = " + expressionResult.getValue());
			}
			throw new IllegalStateException("Non-empty expression stack: " + expressionResult.getVariable() + " = " + expressionResult.getValue());
		}
		expressionResult = new ExpressionResult(variable, value);
	}
	
	/**
	 * Put a result value on the expression stack.
	 * 
	 * @param result The result for the expression.
	 */
	
	private void pushValue(ExpressionResult result)
	{
		// Same check again; used when the result is already built, possibly a ConditionResult with
		// branch states.
		if (expressionResult != null)
		{
			if (expressionResult.getVariable() == null)
			{
				throw new IllegalStateException("Non-empty expression stack: null = " + expressionResult.getValue());
			}
			throw new IllegalStateException("Non-empty expression stack: " + expressionResult.getVariable() + " = " + expressionResult.getValue());
		}
		// The result object is stored as given, keeping any branch states.
		expressionResult = result;
	}

	/**
	 * Process an expression.
	 * 
	 * @param expression The expression to process.
	 * @return The results of processing the expression.
	 */
	
	private ExpressionResult processExpression(Expression expression)
	{
		// A missing child, such as an assert without a message, is allowed and gives a null result
		// without visiting anything.
		if (expression == null)
		{
			return null;
		}
		// Accepting the child runs its visit, endVisit and postVisit, which leave exactly one
		// result in the slot.
		expression.accept(this);
		// Popping empties the slot again, so the parent can push its own result.
		ExpressionResult result = popValue();
		Variable variable = result.getVariable();
		// A boolean variable gets branch states in which it is known true and false, so if (flag)
		// runs the then branch with flag true.
		if (variable != null && variable.isBoolean()) {
			VariableStates trueStates;
			VariableStates falseStates;
			// Existing branch states are narrowed further; otherwise both branches start as copies
			// of the current states.
			if (result instanceof ConditionResult)
			{
				trueStates = ((ConditionResult) result).getTrueStates();
				falseStates = ((ConditionResult) result).getFalseStates();
			}
			else
			{
				trueStates = new VariableStates(getCurrentStates());
				falseStates = new VariableStates(getCurrentStates());
			}
			try {
				// In the true states the variable keeps only its true value; a non-boolean value
				// is traced.
				variable.setValue(trueStates,variable.getValue(trueStates).intersection(BooleanValueSet.TRUE_VALUE));
				} catch (IncompatibleTypesException exception) {
					Tracer.trace("com.lanrivia.eclipse.analysis.dataflow/debug/incompatibleTypes","Boolean valued variable " + variable + " does not have boolean value",exception);
				} 
				try {
					// In the false states the variable keeps only its false value.
					variable.setValue(falseStates,variable.getValue(falseStates).intersection(BooleanValueSet.FALSE_VALUE));
				} catch (IncompatibleTypesException exception) {
					Tracer.trace("com.lanrivia.eclipse.analysis.dataflow/debug/incompatibleTypes","Boolean valued variable " + variable + " does not have boolean value",exception);
				}
			// The result becomes a condition with the same variable and value and the narrowed
			// branch states.
			return new ConditionResult(result.getVariable(),result.getValue(), trueStates, falseStates);
		}
		return result;
	}

	/**
	 * Process a list of expressions, returning the calculated value for each.
	 * 
	 * @param list The list of expressions.
	 * @return The calculated values for the expressions.
	 */
	
	private ExpressionResult[] processExpressions(List list)
	{
		// The array has one entry per expression, even when evaluation stops early.
		int count = list.size();
		ExpressionResult[] results = new ExpressionResult[count];
		for (int i = 0; i < count; i++)
		{
			results[i] = processExpression((Expression) list.get(i));
			// After an abrupt completion the remaining entries stay null; callers check the
			// completion mode before using them.
			if (completionMode != NormalCompletionMode.getInstance())
			{
				return results;
			}
		}
		return results;
	}
	
	/**
	 * Process the elements of an infix expression, returning the calculated 
	 * value for each element.
	 * 
	 * @param node The infix expression.
	 * @return The calculated values for the expressions.
	 */
	
	private ExpressionResult[] processExpressions(InfixExpression node)
	{
		List extendedOperands = node.extendedOperands();
		int extendedCount = extendedOperands.size();
		// JDT keeps a chain of one operator as left, right and extended operands, so a - b - c
		// gives three results in source order.
		ExpressionResult[] results = new ExpressionResult[2 + extendedCount];
		results[0] = processExpression(node.getLeftOperand());
		if (completionMode != NormalCompletionMode.getInstance())
		{
			return results;
		}
		results[1] = processExpression(node.getRightOperand());
		if (completionMode != NormalCompletionMode.getInstance())
		{
			return results;
		}
		for (int i = 0; i < extendedCount; i++)
		{
			// Extended operands follow the left and right ones; evaluation stops at the first
			// abrupt one.
			results[2 + i] = processExpression((Expression) extendedOperands.get(i));
			if (completionMode != NormalCompletionMode.getInstance())
			{
				return results;
			}
		}
		return results;
	}
	
	/**
	 * Process an array of values, returning the values for all of the elements.
	 * 
	 * @param elements The array of expression results.
	 * @return The value set of each result.
	 */
	
	private ValueSet[] getValues(ExpressionResult[] elements)
	{
		// Null results give null values at the same index.
		int elementCount = elements.length;
		ValueSet[] values = new ValueSet[elementCount];
		for (int i = 0; i < elementCount; i++)
		{
			if (elements[i] != null)
			{
				values[i] = elements[i].getValue();
			}
		}
		return values;
	}

	/**
	 * Return whether the current expression is in a loop.
	 * 
	 * @return true if it is; false if it is not.
	 */
	
	private boolean isInLoop()
	{
		// True only while a loop's later passes run: do, for and while loops raise the counter
		// after their first pass, and an enhanced for raises it from the start.
		if (nestedLoopCounter > 0)
		{
			return true;
		}
		return false;
	}

	/**
	 * Return whether the indicated loop should run another iteration, based
	 * on the current completion mode. An unlabeled break or a continue
	 * targeted at the loop resets the completion mode to normal.
	 * 
	 * @param loop The loop being processed.
	 * @return true if the loop should repeat; false if it should not.
	 */
	
	private boolean repeatLoop(Statement loop)
	{
		// Normal completion means the body reached its end, so the loop may repeat.
		if (completionMode == NormalCompletionMode.getInstance())
		{
			return true;
		}
		
		// Any break ends the loop; only an unlabeled one also ends here, so its mode becomes
		// normal.
		if (completionMode instanceof BreakCompletionMode)
		{
			BreakCompletionMode breakMode = (BreakCompletionMode) completionMode;
			// A labeled break keeps its mode, so enclosing statements continue to end until the
			// labeled statement clears it.
			if (breakMode.getLabel() == null)
			{
				completionMode = NormalCompletionMode.getInstance();
			}
			// A break inside a switch inside the loop has already been cleared by the switch, so
			// it does not reach here.
			return false;
		}
		
		if (completionMode instanceof ContinueCompletionMode)
		{
			ContinueCompletionMode continueMode = (ContinueCompletionMode) completionMode;
			// A continue aimed at this loop starts the next pass in normal mode; one aimed at an
			// outer loop ends this loop and keeps its mode.
			if (continueMode.isTargetedAt(loop))
			{
				completionMode = NormalCompletionMode.getInstance();
				return true;
			}
		}
	
		// Returns, throws and continues aimed elsewhere end the loop with their mode kept.
		return false;
	}

	/**
	 * Resolve the differences between the variables that have different
	 * values between the before-loop and after-loop states.
	 * 
	 * @param afterLoop The set of variable assignments after the loop has been
	 *     run.
	 * @param beforeLoop The set of variable assignments before the loop has
	 *     been run.
	 * @return true If there were differences; false if there were none. 
	 */

	private boolean resolveDifferences(VariableStates afterLoop, VariableStates beforeLoop)
	{
		boolean hasDifferences = false;
		// Only variables whose values differ between the two states are examined.
		List differentVariables = afterLoop.difference(beforeLoop);
		Iterator variables = differentVariables.iterator();
		while (variables.hasNext())
		{
			Variable variable = (Variable) variables.next();
			ValueSet beforeValue = beforeLoop.getValue(variable);
			ValueSet afterValue = afterLoop.getValue(variable);
			ValueSet intersection;

			try {
				// Values of incompatible kinds count as a difference.
				intersection = afterValue.intersection(beforeValue);
			} catch (IncompatibleTypesException exception) {
				Tracer.trace("com.lanrivia.eclipse.analysis.dataflow/debug/incompatibleTypes","Before and after values for variable " + variable.toString(afterLoop) + " have incompatible types: " + beforeValue + " -> " + afterValue, exception);
				intersection = null;
			}
			// If the after value is not contained in the before value, the variable grew during
			// the pass: before {0} and after {0, 1} intersect to {0}, which is not {0, 1}.
			if (intersection == null || !intersection.equals(afterValue))
			{
				hasDifferences = true;
				// A variable that grew is widened to its universal value, so a later pass finds it
				// stable instead of growing one step at a time.
				getCurrentStates().setValue(variable, variable.getUniversalValue());
			}
			else
			{
				// A variable that did not grow is set back to its before value in the current
				// states, which each caller has just set from afterLoop.
				getCurrentStates().setValue(variable, beforeValue);
			}
		}
		return hasDifferences;
	}

	/**
	 * Create a list of the initial values for the arguments of a method.
	 * 
	 * @param method The method or constructor being decorated.
	 * @return The argument values.
	 */

	private ValueSet[] createArgumentValues(IMethodBinding method)
	{
		// Builds the value each parameter has at the start of the method: any value of its
		// declared type.
		ITypeBinding[] parameterTypes = method.getParameterTypes();
		int parameterCount = parameterTypes.length;
		ValueSet[] argumentValues = new ValueSet[parameterCount];
		for (int i = 0; i < parameterCount; i++)
		{
			// A parameter of type int starts as all ints, a reference as any reference of its
			// type, null included if the factory allows it.
			argumentValues[i] = ValueSetFactory.createUniversalValue(parameterTypes[i]);
		}

		// Tracing lists each initial value with its declared type and value-set class.
		if (Tracer.isTracing("com.lanrivia.eclipse.analysis.dataflow/debug/memberDecorator"))
		{
			PrintStringWriter writer = new PrintStringWriter();
			writer.print("Created initial argument values for ");
			writer.print(ASTNodeUtilities.computeSignature(method));
			for (int i = 0; i < parameterCount; i++)
			{
				writer.println();
				writer.print("   [");
				writer.print(i);
				writer.print("] = ");
				writer.print(argumentValues[i]);
				writer.print(" (declared type = ");
				writer.print(parameterTypes[i].getQualifiedName());
				writer.print(", value class = ");
				writer.print(argumentValues[i].getClass().getName());
				writer.print(")");
			}
			Tracer.trace("com.lanrivia.eclipse.analysis.dataflow/debug/memberDecorator", writer.toString());
		}
				
		return argumentValues;
	}

	/**
	 * Set a state value for the current method. Nothing is updated if either
	 * the variable or the state is null.
	 * 
	 * @param variable The variable to be updated.
	 * @param state The new value for the variable.
	 */

	private void setState(Variable variable, ValueSet state)
	{
		// Declarations, casts and narrowing use setState; compound assignments and increments use
		// replaceState.
		if (variable != null && state != null)
		{
			variable.setValue(getCurrentStates(), state);
		}
	}

	/**
	 * Replace a state value for the current method, overwriting any previous
	 * values without consideration of what they were. Nothing is updated if
	 * either the variable or the state is null.
	 * 
	 * @param variable The variable to be updated.
	 * @param state The new value for the variable.
	 */

	private void replaceState(Variable variable, ValueSet state)
	{
		// Used where the old value must not affect the new one, as for += and ++.
		if (variable != null && state != null)
		{
			variable.replaceValue(getCurrentStates(), state);
		}
	}

	/**
	 * Modify and return an expression result to indicate that its value as used
	 * in the expression is not null. If the expression value is not
	 * associated with a variable, it is returned unchanged.
	 * 
	 * @param result The result of an expression.
	 * @return The expression result, or a copy of the result with its state
	 *     representing that it is not known to be null.
	 */
	
	private ExpressionResult notNull(ExpressionResult result)
	{
		// A result with no variable cannot be narrowed, so it is returned as it is.
		Variable variable = result.getVariable();
		if (variable == null)
		{
			return result;
		}
		// The variable is narrowed in the current states as well as in the copy returned.
		ValueSet newValue = notNull(getCurrentStates(), variable);
		if (newValue == null)
		{
			return result;
		}
		// The copy keeps the variable but carries the non-null value, so the caller reads the
		// narrowed value without looking it up again.
		return result.copyWithValue(newValue);
	}

	/**
	 * Set the variable state for a reference value to be not null.
	 * 
	 * @param variableStates The variable states.
	 * @param variable The variable state to modify to be not null.
	 * @return The new value for the variable.
	 */

	private ValueSet notNull(VariableStates variableStates, Variable variable)
	{
		ValueSet newState;
		// Only states that already hold a value for the variable are updated.
		if (variableStates.hasValueFor(variable))
		{
			ValueSet previousState = variable.getValue(variableStates);
			if (previousState instanceof ReferenceValueSet)
			{
				// The previous reference value loses its null possibility; a non-reference value
				// is traced and returned unchanged.
				newState = ((ReferenceValueSet) previousState).notNull();
				variable.setValue(variableStates, newState);
			}
			else
			{
				Tracer.trace("com.lanrivia.eclipse.analysis.dataflow/debug/incompatibleTypes", "Expected reference value, found " + previousState.getClass().getName());
				newState = previousState;
			}
		}
		else
		{
			// With no stored value, the variable's own non-null value is returned without being
			// stored.
			newState = variable.getNonNullValue();
		}
		return newState;
	}

	/**
	 * Set the variable state for a reference value to be null.
	 * 
	 * @param variable The variable.
	 */

	private void knownToBeNull(VariableStates states, Variable variable)
	{
		// A null variable is ignored; a non-reference value is traced and left as it was.
		if (variable != null)
		{
			ValueSet previousState = variable.getValue(states);
			if (previousState instanceof ReferenceValueSet)
			{
				// The reference value is cut down to null only.
				variable.setValue(states, ((ReferenceValueSet) previousState).onlyNull());
			}
			else
			{
				Tracer.trace("com.lanrivia.eclipse.analysis.dataflow/debug/incompatibleTypes", "Expected reference value, found " + previousState.getClass().getName());
			}
		}
	}
	
	/**
	 * Set the variable state for a value to be not null.
	 * 
	 * @param variable The variable to be updated.
	 */

	private void knownToBeNotNull(VariableStates states, Variable variable)
	{
		// The reference value loses its null possibility, in the states passed in rather than
		// always the current ones.
		if (variable != null)
		{
			ValueSet previousState = variable.getValue(states);
			if (previousState instanceof ReferenceValueSet)
			{
				variable.setValue(states, ((ReferenceValueSet) previousState).notNull());
			}
			else
			{
				Tracer.trace("com.lanrivia.eclipse.analysis.dataflow/debug/incompatibleTypes", "Expected reference value, found " + previousState.getClass().getName());
			}
		}
	}
	
	/**
	 * Set the state and value set for a variable. An intersection of variable
	 * states is taken between the current variable value and the new state of 
	 * the value.
	 * 
	 * @param variable The variable to be updated.
	 * @param value The new value for the variable.
	 */

	private void knownValue(VariableStates states, Variable variable, ValueSet value)
	{
		// A null variable is ignored, so callers may pass an operand's variable without checking
		// it.
		if (variable != null)
		{
			ValueSet previousValue = variable.getValue(states);
			try
			{
				// The new value is intersected with the old one: x in [0, 10] told [5, 20] becomes
				// [5, 10].
				variable.setValue(states, value.intersection(previousValue));
			}
			catch (IncompatibleTypesException exception)
			{
				Tracer.trace("com.lanrivia.eclipse.analysis.dataflow/debug/incompatibleTypes", "Cannot intersect " + previousValue + " and " + value, exception);
				// When the two cannot be intersected, the new value replaces the old one.
				variable.setValue(states, value);
			}
		}
	}
	
	/**
	 * Remove a single value from a variable's set of possible values.
	 * 
	 * @param variable The variable to be updated.
	 * @param value The value that cannot be for the variable.
	 */

	private void knownNonValue(VariableStates states, Variable variable, ValueSet value)
	{
		// A null variable is ignored.
		if (variable != null)
		{
			ValueSet previousValue = variable.getValue(states);
			try
			{
				// One known value is removed: {1, 2, 3} without {2} leaves {1, 3}; incompatible
				// kinds are traced and leave the value unchanged.
				variable.setValue(states, previousValue.difference(value));
			}
			catch (IncompatibleTypesException exception)
			{
				Tracer.trace("com.lanrivia.eclipse.analysis.dataflow/debug/incompatibleTypes", "Comparing incompatible types: " + previousValue.getTypeName() + " and " + value.getTypeName(), exception);
			}			
		}
	}

	/**
	 * Calculate the variable states that would result from comparing the value
	 * of two variables and having them be equal.
	 * 
	 * @param leftVariable The left variable being compared.
	 * @param leftValue The left value being compared.
	 * @param rightVariable The right variable being compared.
	 * @param rightValue The right value being compared.
	 */
	
	private void knownToBeIdentical(VariableStates variableStates, Variable leftVariable, ValueSet leftValue, Variable rightVariable, ValueSet rightValue)
	{
		// Without states there is nothing to narrow.
		if (variableStates == null)
		{
			return;
		}
		// Two primitives or two references: the states record the two variables as identical and
		// the left variable gets the values they share.
		if (leftVariable.isPrimitive() == rightVariable.isPrimitive())
		{
			try
			{
					// The identity relation is recorded before the values are narrowed.
					variableStates.identical(leftVariable,rightVariable);
					// Only the left variable gets the shared value directly; the recorded identity
					// relates the two.
					leftVariable.setValue(variableStates,leftValue.intersection(rightValue));
			}
			catch (IncompatibleTypesException exception)
			{
				Tracer.trace("com.lanrivia.eclipse.analysis.dataflow/debug/incompatibleTypes", "Comparing primitive and non-primitive values", exception);
			}
		}
		else if (leftVariable.isPrimitive())
		{
			// Comparing a primitive with a wrapper: the operand's value may already have been
			// unboxed by postVisit, so the wrapper's reference value is read from the states
			// instead.
			rightValue = rightVariable.getValue(variableStates);
			if (leftValue instanceof BooleanValueSet)
			{
				try
				{
					// The wrapper's inner value variable is the one narrowed, so int i == Boolean
					// b narrows the value b holds.
					Variable valueVariable = BooleanHelper.getValueVariable((ReferenceValueSet) rightValue);
					ValueSet valueValue = valueVariable.getValue(variableStates);
					ValueSet intersectedValue = leftValue.intersection(valueValue);
					// Both the primitive and the wrapper's inner value get the values they share.
					leftVariable.setValue(variableStates,intersectedValue);
					valueVariable.setValue(variableStates,intersectedValue);
				}
				catch (IncompatibleTypesException exception)
				{
					Tracer.trace("com.lanrivia.eclipse.analysis.dataflow/debug/incompatibleTypes", "Comparing primitive and non-primitive values", exception);
				}
			}
			else
			{
				try
				{
					Variable valueVariable = NumberHelper.getValueVariable((ReferenceValueSet) rightValue);
					ValueSet valueValue = valueVariable.getValue(variableStates);
					ValueSet intersectedValue = leftValue.intersection(valueValue);
					leftVariable.setValue(variableStates,intersectedValue);
					valueVariable.setValue(variableStates,intersectedValue);
				}
				catch (IncompatibleTypesException exception)
				{
					Tracer.trace("com.lanrivia.eclipse.analysis.dataflow/debug/incompatibleTypes", "Comparing primitive and non-primitive values", exception);
				}
			}
		}
		else 
		{
			// Mirror case with the wrapper on the left: its reference value is likewise read from
			// the states.
			leftValue = leftVariable.getValue(variableStates);
			if (rightValue instanceof BooleanValueSet)
			{
				try
				{
					// Boolean wrappers go through BooleanHelper, all others through NumberHelper.
					Variable valueVariable = BooleanHelper.getValueVariable((ReferenceValueSet) leftValue);
					ValueSet valueValue = valueVariable.getValue(variableStates);
					ValueSet intersectedValue = valueValue.intersection(rightValue);
					valueVariable.setValue(variableStates,intersectedValue);
					rightVariable.setValue(variableStates,intersectedValue);
				}
				catch (IncompatibleTypesException exception)
				{
					Tracer.trace("com.lanrivia.eclipse.analysis.dataflow/debug/incompatibleTypes", "Comparing primitive and non-primitive values", exception);
				}
			}
			else
			{
				try
				{
					Variable valueVariable = NumberHelper.getValueVariable((ReferenceValueSet) leftValue);
					ValueSet valueValue = valueVariable.getValue(variableStates);
					ValueSet intersectedValue = valueValue.intersection(rightValue);
					valueVariable.setValue(variableStates,intersectedValue);
					rightVariable.setValue(variableStates,intersectedValue);
				}
				catch (IncompatibleTypesException exception)
				{
					Tracer.trace("com.lanrivia.eclipse.analysis.dataflow/debug/incompatibleTypes", "Comparing primitive and non-primitive values", exception);
				}
			}
		}
	}

	/**
	 * Calculate the variable states that would result from comparing the values
	 * of two variables and having them be different.
	 * 
	 * @param leftVariable The left variable being compared.
	 * @param leftValue The left value being compared.
	 * @param rightVariable The right variable being compared.
	 * @param rightValue The right value being compared.
	 */
	
	private void knownToBeNotIdentical(VariableStates variableStates, Variable leftVariable, ValueSet leftValue, Variable rightVariable, ValueSet rightValue)
	{
		// Without states there is nothing to narrow.
		if (variableStates == null) {
			return;
		}
		// Two primitives or two references: recorded as not identical, and a single known value on
		// one side is removed from the other.
		if (leftVariable.isPrimitive() == rightVariable.isPrimitive())
		{
			try
			{
				variableStates.notIdentical(leftVariable, rightVariable);
				// a known as {3} and b as {1, 2, 3} leave b as {1, 2} in the states where a != b.
				if (leftValue.isSingleton())
				{
					rightVariable.setValue(variableStates, rightValue.difference(leftValue));
				}
				// The same removal in the other direction.
				if (rightValue.isSingleton())
				{
					leftVariable.setValue(variableStates, leftValue.difference(rightValue));
				}
			}
			catch (IncompatibleTypesException exception)
			{
				Tracer.trace("com.lanrivia.eclipse.analysis.dataflow/debug/incompatibleTypes", "Comparing primitive and non-primitive values", exception);
			}

		}
		else if (leftVariable.isPrimitive())
		{
			// Mixed primitive and wrapper: the wrapper's reference value is read from the states,
			// as in knownToBeIdentical.
			rightValue = rightVariable.getValue(variableStates);
			if (leftValue instanceof BooleanValueSet)
			{
				try
				{
					Variable valueVariable = BooleanHelper.getValueVariable((ReferenceValueSet) rightValue);
					ValueSet valueValue = valueVariable.getValue(variableStates);
					// When the wrapper's inner value is a single value, it is removed from the
					// primitive.
					if (valueValue.isSingleton())
					{
						leftVariable.setValue(variableStates,leftValue.difference(valueValue));
					}
					// When the primitive is a single value, it is removed from the wrapper's inner
					// value.
					if (leftValue.isSingleton())
					{
						valueVariable.setValue(variableStates,valueValue.difference(leftValue));
					}
				}
				catch (IncompatibleTypesException exception)
				{
					Tracer.trace("com.lanrivia.eclipse.analysis.dataflow/debug/incompatibleTypes", "Comparing primitive and non-primitive values", exception);
				}

			}
			else
			{
				try
				{
					Variable valueVariable = NumberHelper.getValueVariable((ReferenceValueSet) rightValue);
					ValueSet valueValue = valueVariable.getValue(variableStates);
					if (valueValue.isSingleton())
					{
						leftVariable.setValue(variableStates,leftValue.difference(valueValue));
					}
					if (leftValue.isSingleton())
					{
						valueVariable.setValue(variableStates,valueValue.difference(leftValue));
					}
				}
				catch (IncompatibleTypesException exception)
				{
					Tracer.trace("com.lanrivia.eclipse.analysis.dataflow/debug/incompatibleTypes", "Comparing primitive and non-primitive values", exception);
				}
			}
		}
		else 
		{
			// Mirror case with the wrapper on the left.
			leftValue = leftVariable.getValue(variableStates);
			if (rightValue instanceof BooleanValueSet)
			{
				try
				{
					Variable valueVariable = BooleanHelper.getValueVariable((ReferenceValueSet) leftValue);
					ValueSet valueValue = valueVariable.getValue(variableStates);
					if (valueValue.isSingleton())
					{
						rightVariable.setValue(variableStates,rightValue.difference(valueValue));
					}
					if (rightValue.isSingleton())
					{
						valueVariable.setValue(variableStates,valueValue.difference(rightValue));
					}
				}
				catch (IncompatibleTypesException exception)
				{
					Tracer.trace("com.lanrivia.eclipse.analysis.dataflow/debug/incompatibleTypes", "Comparing primitive and non-primitive values", exception);
				}

			}
			else
			{
				try
				{
					Variable valueVariable = NumberHelper.getValueVariable((ReferenceValueSet) leftValue);
					ValueSet valueValue = valueVariable.getValue(variableStates);
					if (valueValue.isSingleton())
					{
						rightVariable.setValue(variableStates,rightValue.difference(valueValue));
					}
					if (rightValue.isSingleton())
					{
						valueVariable.setValue(variableStates,valueValue.difference(rightValue));
					}
				}
				catch (IncompatibleTypesException exception)
				{
					Tracer.trace("com.lanrivia.eclipse.analysis.dataflow/debug/incompatibleTypes", "Comparing primitive and non-primitive values", exception);
				}
			}
		}
	}
	
	/**
	 * Narrow the value of a for statement's loop variable for common counting
	 * idioms, such as:
	 * 
	 * <pre>
	 *   for (Variable = Any; Variable &lt; Value; ++Variable) {...}
	 *   for (Variable = Any; Variable &gt;= Value; --Variable) {...}
	 * </pre>
	 * 
	 * The range of the variable is bounded by the value it is compared with.
	 * 
	 * @param conditionExpression The condition expression for the loop.
	 * @param updateExpressions The statements that are executed to advance the
	 *     loop to the next iteration.
	 */
	
	private void optimizeForStatement(Expression conditionExpression, List updateExpressions)
	{
		// Only a single updater of the form ++ or -- is recognized; anything else leaves the
		// states alone.
		if (updateExpressions.size() != 1)
		{
			return;
		}
		
		int direction;
		Variable variable;
		Expression updateExpression = (Expression) updateExpressions.get(0);
		// The updater sets the counting direction, 1 for increments and -1 for decrements.
		if (updateExpression instanceof PostfixExpression)
		{
			variable = getVariable(((PostfixExpression) updateExpression).getOperand());
			if (((PostfixExpression) updateExpression).getOperator() == PostfixExpression.Operator.INCREMENT)
			{
				direction = 1;
			}
			else
			{
				direction = -1;
			}
		}
		else if (updateExpression instanceof PrefixExpression)
		{
			variable = getVariable(((PrefixExpression) updateExpression).getOperand());
			PrefixExpression.Operator prefixOperator = ((PrefixExpression) updateExpression).getOperator();
			if (prefixOperator == PrefixExpression.Operator.INCREMENT)
			{
				direction = 1;
			}
			else if (prefixOperator == PrefixExpression.Operator.DECREMENT)
			{
				direction = -1;
			}
			else
			{
				return;
			}
		}
		else
		{
			return;
		}

		// The loop variable must be known from its recorded decoration and the condition must be a
		// binary comparison.
		if (variable == null || !(conditionExpression instanceof InfixExpression))
		{
			return;
		}
		
		InfixExpression comparison = (InfixExpression) conditionExpression;

		InfixExpression.Operator infixOperator = comparison.getOperator();
		// Variable on the left: the bounds come from the recorded value of the right operand.
		if (getVariable(comparison.getLeftOperand()) == variable)
		{
			ValueSet limit = getValue(comparison.getRightOperand());
			if (!(limit instanceof IntegerValueSet))
			{
				return;
			}
			// Counting up with i < limit caps i at the limit's maximum minus one: i in [0, 100]
			// with limit [5, 10] becomes [0, 9].
			if (infixOperator == InfixExpression.Operator.LESS && direction > 0)
			{
				ValueSet value = variable.getValue(getCurrentStates());
				if (value instanceof IntegerValueSet)
				{
					variable.setValue(getCurrentStates(), new IntegerValueSet(((IntegerValueSet) value).getType(), ((IntegerValueSet) value).getMinValue(), ((IntegerValueSet) limit).getMaxValue() - 1));
				}
			}
			else if (infixOperator == InfixExpression.Operator.LESS_EQUALS && direction > 0)
			{
				ValueSet value = variable.getValue(getCurrentStates());
				if (value instanceof IntegerValueSet)
				{
					// Counting up with i <= limit caps i at the limit's maximum: i in [0, 100]
					// with limit [5, 10] becomes [0, 10].
					variable.setValue(getCurrentStates(), new IntegerValueSet(((IntegerValueSet) value).getType(), ((IntegerValueSet) value).getMinValue(), ((IntegerValueSet) limit).getMaxValue()));
				}
			}
			else if (infixOperator == InfixExpression.Operator.GREATER_EQUALS && direction < 0)
			{
				ValueSet value = variable.getValue(getCurrentStates());
				if (value instanceof IntegerValueSet)
				{
					// Counting down with i >= limit raises i's lower bound to the limit's minimum.
					variable.setValue(getCurrentStates(), new IntegerValueSet(((IntegerValueSet) value).getType(), ((IntegerValueSet) limit).getMinValue(), ((IntegerValueSet) value).getMaxValue()));
				}
			}
			else if (infixOperator == InfixExpression.Operator.GREATER && direction < 0)
			{
				ValueSet value = variable.getValue(getCurrentStates());
				if (value instanceof IntegerValueSet)
				{
					// Counting down with i > limit raises i's lower bound to the limit's minimum
					// plus one.
					variable.setValue(getCurrentStates(), new IntegerValueSet(((IntegerValueSet) value).getType(), ((IntegerValueSet) limit).getMinValue() + 1, ((IntegerValueSet) value).getMaxValue()));
				}
			}
		}
		else if (getVariable(comparison.getRightOperand()) == variable)
		{
			ValueSet limit = getValue(comparison.getRightOperand());
			if (!(limit instanceof IntegerValueSet))
			{
				return;
			}
			// Variable on the right: the four cases mirror those above with the comparison read
			// the other way round.
			if (infixOperator == InfixExpression.Operator.LESS && direction < 0)
			{
				ValueSet value = variable.getValue(getCurrentStates());
				if (value instanceof IntegerValueSet)
				{
					variable.setValue(getCurrentStates(), new IntegerValueSet(((IntegerValueSet) value).getType(), ((IntegerValueSet) limit).getMinValue() + 1, ((IntegerValueSet) value).getMaxValue()));
				}
			}
			else if (infixOperator == InfixExpression.Operator.LESS_EQUALS && direction < 0)
			{
				ValueSet value = variable.getValue(getCurrentStates());
				if (value instanceof IntegerValueSet)
				{
					variable.setValue(getCurrentStates(), new IntegerValueSet(((IntegerValueSet) value).getType(), ((IntegerValueSet) limit).getMinValue(), ((IntegerValueSet) value).getMaxValue()));
				}
			}
			else if (infixOperator == InfixExpression.Operator.GREATER_EQUALS && direction > 0)
			{
				ValueSet value = variable.getValue(getCurrentStates());
				if (value instanceof IntegerValueSet)
				{
					variable.setValue(getCurrentStates(), new IntegerValueSet(((IntegerValueSet) value).getType(), ((IntegerValueSet) value).getMinValue(), ((IntegerValueSet) limit).getMaxValue()));
				}
			}
			else if (infixOperator == InfixExpression.Operator.GREATER && direction > 0)
			{
				ValueSet value = variable.getValue(getCurrentStates());
				if (value instanceof IntegerValueSet)
				{
					variable.setValue(getCurrentStates(), new IntegerValueSet(((IntegerValueSet) value).getType(), ((IntegerValueSet) value).getMinValue(), ((IntegerValueSet) limit).getMaxValue() - 1));
				}
			}
		}
	}

	/**
	 * Get a variable associated with an expression.
	 * 
	 * @param node The expression node.
	 * @return The variable.
	 */
	
	private Variable getVariable(ASTNode node)
	{
		// Reads the decoration already stored on the node, so it works only for nodes decorated
		// earlier.
		ExpressionDecoration decoration;
		decoration = (ExpressionDecoration) node.getProperty(DECORATION_PROPERTY);
		// An undecorated node has no variable.
		if (decoration == null)
		{
			return null;
		}
		else
		{
			return decoration.getValue().getVariable();
		}
	}
	
	/**
	 * Get the set of possible values recorded in the decoration of an
	 * expression.
	 * 
	 * @param node The expression node.
	 * @return The value.
	 */
	
	private ValueSet getValue(ASTNode node)
	{
		// Like getVariable, but returns the recorded value set.
		ExpressionDecoration decoration;
		decoration = (ExpressionDecoration) node.getProperty(DECORATION_PROPERTY);
		if (decoration == null)
		{
			return null;
		}
		else
		{
			return decoration.getValue().getValue();
		}
	}
	
	/**
	 * Return the expression result for the last return value.
	 * 
	 * @return The last returned value.
	 */
	
	private ExpressionResult getReturnedValue()
	{
		// The union of all return statements so far in the current method, or null if none
		// returned a value.
		return returnedValue;
	}
	
	/**
	 * Box or unbox the value of the most recently-processed expression, if the
	 * expression requires it.
	 * 
	 * @param expression The expression being boxed or unboxed.
	 */
	
	private void boxOrUnbox(Expression expression)
{
	// JDT reports whether the context boxes this expression, as the literal 5 in Integer n = 5.
	if (expression.resolveBoxing())
	{
		ValueSet resultValue = expressionResult.getValue();
		ITypeBinding resultType = expression.resolveTypeBinding();
		// A boolean boxed to Boolean becomes a reference whose inner value variable holds the
		// boolean set in the current states.
		if (resultValue instanceof BooleanValueSet && ITypeBindingUtilities.isBoolean(resultType))
		{
			// getBoxedType gives the wrapper type for the primitive within the expression's AST.
			resultValue = BooleanHelper.box(getCurrentStates(), ITypeBindingUtilities.getBoxedType(resultType, expression.getAST()), (BooleanValueSet) resultValue);
		}
		else if (resultValue instanceof IntegerValueSet && ITypeBindingUtilities.isCharacter(resultType))
		{
			resultValue = CharacterHelper.box(getCurrentStates(), ITypeBindingUtilities.getBoxedType(resultType, expression.getAST()), (IntegerValueSet) resultValue);
		}
		else if (resultValue instanceof NumericValueSet &&
			(ITypeBindingUtilities.isByte(resultType) ||
			ITypeBindingUtilities.isShort(resultType) ||
			ITypeBindingUtilities.isInt(resultType) ||
			ITypeBindingUtilities.isLong(resultType) ||
			ITypeBindingUtilities.isFloat(resultType) ||
			ITypeBindingUtilities.isDouble(resultType)))
		{
			// Numeric primitives box into their wrapper: Integer n = 5 gives a reference whose
			// inner value is {5}.
			resultValue = NumberHelper.box(getCurrentStates(), ITypeBindingUtilities.getBoxedType(resultType, expression.getAST()), (NumericValueSet) resultValue);
		}
		// The result keeps the expression's variable while carrying the boxed value.
		expressionResult = new ExpressionResult(expressionResult.getVariable(), resultValue);
	}
	else if (expression.resolveUnboxing())
	{
		ValueSet resultValue = expressionResult.getValue();
		ITypeBinding resultType = expression.resolveTypeBinding();
		// Unboxing reads the wrapper's inner value from the current states; a value that is not a
		// reference set is kept as it is.
		if (resultValue instanceof ReferenceValueSet)
		{
			// Boolean and Character are matched by exact type; any subtype of Number goes through
			// NumberHelper.
			if (ITypeBindingUtilities.isType(resultType, "java.lang", "Boolean"))
			{
				resultValue = BooleanHelper.unbox(getCurrentStates(), (ReferenceValueSet) resultValue);
			}
			else if (ITypeBindingUtilities.isType(resultType, "java.lang", "Character"))
			{
				resultValue = CharacterHelper.unbox(getCurrentStates(), (ReferenceValueSet) resultValue);
			}
			else if (ITypeBindingUtilities.isTypeOrSubtype(resultType, "java.lang", "Number"))
			{
				resultValue = NumberHelper.unbox(getCurrentStates(), (ReferenceValueSet) resultValue);
			}
		}
		// The rebuilt result keeps its variable, so comparisons on an unboxed name still narrow
		// that variable.
		expressionResult = new ExpressionResult(expressionResult.getVariable(), resultValue);
	}
}

	/**
	 * Return the result of a class instance creation, as computed by one of the
	 * helpers or else a new non-null value of the created type.
	 */

	private ExpressionResult getCreationResult(ClassInstanceCreation node, ExpressionResult expressionResult, ExpressionResult[] argumentResults)
	{
		// Handled by one of the helpers?
		
		for (int i = 0; i < helpers.length; i++)
		{
			// The first helper that recognizes the creation supplies its result.
			ExpressionResult result = helpers[i].process(this, node, expressionResult, argumentResults);
			if (result != null)
			{
				return result;
			}
		}

		// Otherwise a new object of the resolved type, known to be non-null.
		return new ExpressionResult(null, ValueSetFactory.createNonNullValue(node.resolveTypeBinding()));
	}

	/**
	 * Constrain the value of each argument to a method invocation. If the
	 * invoked method has flow paths that return normally, then the set of
	 * values that the argument can be is intersected with the unioned
	 * parameter value at the end of those flow paths.
	 * 
	 * @param invokedMethod The method being invoked.
	 * @param argumentResults The expression results for the arguments.
	 */

	private void constrainArguments(IMethodBinding invokedMethod, ExpressionResult[] argumentResults)
	{
		// A call without arguments has nothing to narrow.
		int argumentCount = argumentResults.length;
		if (argumentCount == 0)
		{
			return;
		}
		
		// Only callees declared in the current type can be looked up.
		MethodDeclaration invokedMethodDeclaration = getDeclaration(invokedMethod);
		if (invokedMethodDeclaration == null)
		{
			return;
		}

		// Parameter bindings come from the callee's declaration, in order.
		IVariableBinding[] parameterBindings = getParameterBindings(invokedMethodDeclaration);
		// The argument and parameter counts must agree; a mismatch throws.
		if (parameterBindings.length != argumentCount)
		{
			throw new IllegalArgumentException("Argument count of " + argumentCount + " does not match parameter count of " + parameterBindings.length);
		}
		
		// A callee that has not been decorated yet tells nothing about its parameters.
		MethodDecoration decoration = (MethodDecoration) invokedMethodDeclaration.getProperty(DECORATION_PROPERTY);
		if (decoration == null)
		{
			return;
		}
		
		VariableStates variableStates = getCurrentStates();
		// Only the callee's paths that return normally count, since the caller continues only
		// after a normal return: a callee that throws when v <= 0 leaves the caller's argument
		// positive.
		VariableStates unionedStates = decoration.getUnionedVariableStates(FlowPathHasNormalReturn.getInstance());
		if (unionedStates != null)
		{
			for (int i = 0; i < argumentCount; i++)
			{
				Variable argumentVariable = argumentResults[i].getVariable();
				if (argumentVariable != null)
				{
					// Each tracked argument is intersected with its parameter's value at the end
					// of those paths, with a fresh set of visited variables per argument.
					intersectVariable(argumentVariable, variableStates, getVariableMap().getVariable(parameterBindings[i]), unionedStates, new HashSet());
				}
			}
			return;
		}
	}

	/**
	 * Take the intersection of the fields of two sets of variable states.
	 * 
	 * @param firstStates The first set of variable states.
	 * @param secondStates The second set of variable states.
	 * @return The intersection of the fields of both sets of variable states.
	 */

	private VariableStates intersectFields(VariableStates firstStates, VariableStates secondStates)
	{
		// The result starts as a copy of the first states; the second states only add field
		// information.
		VariableStates resultStates = new VariableStates(firstStates);
		// Variables that are not fields, such as the callee's locals and parameters, are skipped.
		Iterator variables = secondStates.getVariables();
		while (variables.hasNext())
		{
			Variable variable = (Variable) variables.next();
			if (variable.isField())
			{
				// A field known in both is intersected: [0, 10] here and [5, 20] in the callee
				// give [5, 10].
				if (firstStates.hasValueFor(variable))
				{
					ValueSet firstValue = variable.getValue(firstStates);
					ValueSet secondValue = variable.getValue(secondStates);
					try
					{
						// Values that cannot be intersected are traced and the first states' value
						// stays.
						variable.setValue(resultStates, firstValue.intersection(secondValue));
					}
					catch (IncompatibleTypesException exception)
					{
						Tracer.trace("com.lanrivia.eclipse.analysis.dataflow/debug/incompatibleTypes", "Variable has incompatible values in different variable states: " + variable.getVariableBinding().getName(), exception);
					}
				}
				else
				{
					// A field known only to the callee is taken from it.
					variable.setValue(resultStates, variable.getValue(secondStates));
				}
			}
		}
		return resultStates;
	}

	/**
	 * Intersect the value of an argument variable with the value of the
	 * corresponding parameter, recursively including all of the fields and
	 * pseudo-variables of the variable if it is a reference variable. Keeps
	 * track of which variables have been processed in order to avoid falling
	 * into recursive loops.
	 * 
	 * @param argumentVariable The variable representing the argument.
	 * @param argumentStates The states for the variable representing the
	 *     argument.
	 * @param parameterVariable The variable representing the parameter.
	 * @param parameterStates The states for the variable representing the
	 *     parameter.
	 * @param processedVariables The set of variables that have been processed
	 *     so far.
	 */

	private void intersectVariable(Variable argumentVariable, VariableStates argumentStates, Variable parameterVariable, VariableStates parameterStates, HashSet processedVariables)
	{
		// The visited set guards against cycles through fields that lead back to an earlier
		// object, such as a node whose next field points back to itself.
		if (processedVariables.contains(parameterVariable))
		{
			return;
		}
		// The parameter variable is marked before recursing, so a cycle stops on its second visit.
		processedVariables.add(parameterVariable);
		try {
			ValueSet argumentValue = argumentVariable.getValue(argumentStates);
			// The parameter's original value in the callee's end states is used.
			ValueSet parameterValue = parameterVariable.getOriginalValue(parameterStates);
			ValueSet newValue = argumentValue.intersection(parameterValue);
			// The argument keeps only the values that both the caller's state and the callee's end
			// state allow.
			argumentVariable.setValue(argumentStates, newValue);
			// For references the narrowing continues into each field and pseudo-variable of the
			// parameter.
			if (argumentValue instanceof ReferenceValueSet && parameterValue instanceof ReferenceValueSet)
			{
				ReferenceValueSet argument = (ReferenceValueSet) argumentValue;
				ReferenceValueSet parameter = (ReferenceValueSet) parameterValue;
				Variable parameterFields[] = parameter.getFieldVariables();
				for (int i = 0; i < parameterFields.length; i++)
				{
					// The argument's field for the same binding is narrowed from the parameter's
					// field.
					Variable argumentField = argument.getField(parameterFields[i].getVariableBinding());
					intersectVariable(argumentField, argumentStates, parameterFields[i], parameterStates, processedVariables);
				}
				// Pseudo-variables are matched by name between the parameter and the argument.
				String[] pseudoVariableNames = parameter.getPseudoVariableNames();
				for (int i = 0; i < pseudoVariableNames.length; i++)
				{
					PseudoVariable parameterPseudoVariable = parameter.getPseudoVariable(pseudoVariableNames[i]);
					if (parameterPseudoVariable != null)
					{
						PseudoVariable argumentPseudoVariable = argument.getPseudoVariable(pseudoVariableNames[i]);
						if (argumentPseudoVariable == null)
						{
							// An argument lacking a pseudo-variable the parameter has gets one
							// defined from the parameter's, so it can be narrowed too.
							argumentPseudoVariable = argument.definePseudoVariableBasedOnExisting(pseudoVariableNames[i], parameterPseudoVariable);
						}
						intersectVariable(argumentPseudoVariable, argumentStates, parameterPseudoVariable, parameterStates, processedVariables);
					}
				}
			}
		}
		catch (IncompatibleTypesException exception) {
			// The trace names the argument's binding, or else the parameter's, or says the
			// variable is unknown.
			IVariableBinding binding = argumentVariable.getVariableBinding();
			if (binding == null)
			{
				binding = parameterVariable.getVariableBinding();
			}
			if (binding == null)
			{
				Tracer.trace("com.lanrivia.eclipse.analysis.dataflow/debug/incompatibleTypes", "Could not constrain value of unknown variable", exception);
			}
			else
			{
				Tracer.trace("com.lanrivia.eclipse.analysis.dataflow/debug/incompatibleTypes", "Could not constrain value of " + binding, exception);
			}
		}
	}
	  
	/**
	 * Return the bindings contained in the parameters of a method.
	 * 
	 * @param methodDeclaration The method declaration.
	 * @return The variable bindings for the parameters to the method.
	 */

	private IVariableBinding[] getParameterBindings(MethodDeclaration methodDeclaration) {
		// Bindings are returned in declaration order, so index i matches argument i.
		List parameters = methodDeclaration.parameters();
		int parameterCount = parameters.size();
		IVariableBinding[] bindings = new IVariableBinding[parameterCount];
		for (int i = 0; i < parameterCount; i++) {
			bindings[i] = ((SingleVariableDeclaration) parameters.get(i)).resolveBinding();
		}
		return bindings;
	}

	/**
	 * Return the declaration of a method if it is declared in the type
	 * currently being decorated.
	 * 
	 * @param method The method being looked for.
	 * @return The method declaration, or null if it is not available in the
	 *     current type.
	 */

	private MethodDeclaration getDeclaration(IMethodBinding method) {
		// No method, or no current method as when a field initializer is analysed, means no
		// declaration can be found.
		if (method == null || currentMethod == null)
		{
			return null;
		}
		// Declarations are searched only in the class of the current method, comparing their
		// binding keys.
		if (!method.getDeclaringClass().getKey().equals(currentMethod.getDeclaringClass().getKey()))
		{
			return null;
		}
		String targetMethodKey = method.getKey();
		// A named type's body is searched; when there is none, the anonymous class's body is used.
		AbstractTypeDeclaration declaration = typeDecorator.getCurrentTypeDeclaration();
		List members;
		if (declaration == null)
		{
			AnonymousClassDeclaration anonymousClassDeclaration = typeDecorator.getAnonymousClassDeclaration();
			// With neither a named nor an anonymous declaration, there is nothing to search.
			if (anonymousClassDeclaration == null)
			{
				return null;
			}
			
			members = anonymousClassDeclaration.bodyDeclarations();			
		}
		else
		{
			members = declaration.bodyDeclarations();
		}
		
		int memberCount = members.size();
		for (int i = 0; i < memberCount; i++)
		{
			BodyDeclaration member = (BodyDeclaration) members.get(i);
			if (member instanceof MethodDeclaration)
			{
				IMethodBinding methodBinding = ((MethodDeclaration) member).resolveBinding();
				// Methods match by binding key, so overloads with different parameters are kept
				// apart.
				if (methodBinding != null && methodBinding.getKey().equals(targetMethodKey))
				{
					return (MethodDeclaration) member;
				}
			}
		}

		return null;
	}

	private ExpressionResult inline(
		IMethodBinding methodBinding,
		ExpressionResult[] argumentResults)
	{
		MethodDeclaration method = getDeclaration(methodBinding);
		// A method already being inlined gives any value of its return type instead of being
		// entered again.
		if (methodsBeingInlined.contains(method))
		{
			return new ExpressionResult(null, ValueSetFactory.createUniversalValue(methodBinding.getReturnType()));
		}
		
		try
		{
			methodsBeingInlined.add(method);
		}
		finally
		{
			methodsBeingInlined.remove(method);
		}

		return new ExpressionResult(null, ValueSetFactory.createUniversalValue(methodBinding.getReturnType()));
	}

	/**
	 * Return the decision point for an expression or statement in the current
	 * flow path. If there is no flow path, null is returned.
	 * 
	 * @param expression The node for which the decision point is wanted.
	 * @return The decision point, or null if there is none.
	 */

	private DecisionPoint getDecisionPoint(Expression expression)
	{
		// Without a flow path every caller gets null and takes its handling for an unknown
		// outcome.
		if (currentFlowPath == null)
		{
			return null;
		}
		return currentFlowPath.getDecisionPoint(expression);
	}
	
	private void invalidDecisionPoint(DecisionPoint decisionPoint, String location)
	{
		// Only traced under a flow path; without one every branch point reaches this call, so
		// nothing is logged.
		if (currentFlowPath != null && Tracer.isTracing("com.lanrivia.eclipse.analysis.dataflow/debug/internalError"))
		{
			StringBuffer buffer = new StringBuffer();
			buffer.append("Invalid decision point for ");
			buffer.append(location);
			buffer.append(" in ");
			buffer.append(getDeclaringType().getQualifiedName());
			if (decisionPoint == null)
			{
				buffer.append(": null");
			}
			else
			{
				buffer.append(" (");
				buffer.append(decisionPoint.getClass().getName());
				buffer.append("): ");
				buffer.append(decisionPoint);
			}
			Tracer.trace("com.lanrivia.eclipse.analysis.dataflow/debug/internalError", buffer.toString());
		}
	}	
	
	/**
	 * Dump out a list of expression results to the trace output for incomplete
	 * information dumps.
	 * 
	 * @param results The expression results to trace.
	 */
	
	private void trace(ExpressionResult[] results)
	{
		// Writes one indexed line per result to the incomplete-information trace.
		PrintStringWriter writer = new PrintStringWriter();
		for (int i = 0; i < results.length; i++)
		{
			writer.print("   [");
			writer.print(i);
			writer.print("] = ");
			writer.println(results[i]);
		}
		Tracer.trace("com.lanrivia.eclipse.analysis.dataflow/debug/incompleteInformation", writer.toString());
	}
}
