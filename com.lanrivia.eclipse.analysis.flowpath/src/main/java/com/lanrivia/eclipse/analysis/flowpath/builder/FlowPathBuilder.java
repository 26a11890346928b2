/*
 * Walks a JDT syntax tree and lists every execution path through a method body or a single
 * expression, each path being a sequence of decision points. The visitor keeps the paths still
 * being extended in currentPaths and moves finished ones into flowPaths. Branching constructs copy
 * the live paths, add opposing decision points such as must-be-true and must-be-false to the
 * copies, walk each branch and merge the results. Break, continue, thrown exceptions and finally
 * blocks park paths in three manager objects until the enclosing loop, catch clause or finally
 * block picks them up. A nested visitor works out the true and false path sets of a condition, and
 * the whole run is dropped with an empty result once the path count passes the configured maximum.
 */
package com.lanrivia.eclipse.analysis.flowpath.builder;

import com.lanrivia.assist.eclipse.core.util.PrintStringWriter;
import com.lanrivia.eclipse.analysis.flowpath.core.ArrayLengthDecisionPoint;
import com.lanrivia.eclipse.analysis.flowpath.core.BooleanDecisionPoint;
import com.lanrivia.eclipse.analysis.flowpath.core.DecisionPoint;
import com.lanrivia.eclipse.analysis.flowpath.core.EmptyCollectionDecisionPoint;
import com.lanrivia.eclipse.analysis.flowpath.core.ExceptionNotThrownDecisionPoint;
import com.lanrivia.eclipse.analysis.flowpath.core.ExceptionThrownDecisionPoint;
import com.lanrivia.eclipse.analysis.flowpath.core.FlowPath;
import com.lanrivia.eclipse.analysis.flowpath.core.NotAnyDecisionPoint;
import com.lanrivia.eclipse.analysis.flowpath.core.ReturnDecisionPoint;
import com.lanrivia.eclipse.analysis.flowpath.core.ValueDecisionPoint;
import com.lanrivia.eclipse.analysis.flowpath.util.ExceptionPathManager;
import com.lanrivia.eclipse.analysis.flowpath.util.ExitPathManager;
import com.lanrivia.eclipse.analysis.flowpath.util.FinallyPathManager;
import com.lanrivia.eclipse.analysis.utilities.binding.ITypeBindingUtilities;
import com.lanrivia.eclipse.debug.Tracer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ASTVisitor;
import org.eclipse.jdt.core.dom.AnnotationTypeDeclaration;
import org.eclipse.jdt.core.dom.AnonymousClassDeclaration;
import org.eclipse.jdt.core.dom.AssertStatement;
import org.eclipse.jdt.core.dom.Block;
import org.eclipse.jdt.core.dom.BooleanLiteral;
import org.eclipse.jdt.core.dom.BreakStatement;
import org.eclipse.jdt.core.dom.CatchClause;
import org.eclipse.jdt.core.dom.ClassInstanceCreation;
import org.eclipse.jdt.core.dom.ConditionalExpression;
import org.eclipse.jdt.core.dom.ConstructorInvocation;
import org.eclipse.jdt.core.dom.ContinueStatement;
import org.eclipse.jdt.core.dom.DoStatement;
import org.eclipse.jdt.core.dom.EnhancedForStatement;
import org.eclipse.jdt.core.dom.EnumDeclaration;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.ForStatement;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.IfStatement;
import org.eclipse.jdt.core.dom.InfixExpression;
import org.eclipse.jdt.core.dom.LabeledStatement;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.ParameterizedType;
import org.eclipse.jdt.core.dom.ReturnStatement;
import org.eclipse.jdt.core.dom.Statement;
import org.eclipse.jdt.core.dom.SuperConstructorInvocation;
import org.eclipse.jdt.core.dom.SuperMethodInvocation;
import org.eclipse.jdt.core.dom.SwitchCase;
import org.eclipse.jdt.core.dom.SwitchStatement;
import org.eclipse.jdt.core.dom.ThrowStatement;
import org.eclipse.jdt.core.dom.TryStatement;
import org.eclipse.jdt.core.dom.TypeDeclarationStatement;
import org.eclipse.jdt.core.dom.WhileStatement;

/**
 * Instances come only from computePaths, one per traversal. computePathsInNode creates the manager
 * fields and resets them to null at the end, so after a run only flowPaths, read by getPaths,
 * keeps any state.
 */
public class FlowPathBuilder extends ASTVisitor {
	/**
	 * Thrown by validatePathCount and savePaths when the finished paths plus the paths being
	 * handled exceed options.getMaximumPathCount(). Both computePaths methods catch it and return
	 * an empty array instead of a partial set.
	 */
	public static class TooManyPathsException extends RuntimeException {
		private static final long serialVersionUID = 5888768603089821185L;
	}
	private FlowPathOptions options;
	private FlowPathCoordinator coordinator;
	private ArrayList flowPaths;					// ArrayList<FlowPath>
	/**
	 * A list holding one PartialFlowPath with no decision points serves both as the starting state
	 * and as the placeholder left after break, continue, return or throw ends every live path.
	 * addNonEmptyPaths and isEmpty treat that placeholder as "no live path".
	 */
	private ArrayList currentPaths;					// ArrayList<PartialFlowPath>
	private ExitPathManager exitPathManager;
	private ExceptionPathManager exceptionPathManager;
	private FinallyPathManager finallyPathManager;
	
	/**
	 * Read once when the class loads. When it is false, every enter and exit call is skipped, and
	 * so is the dumpState work they do.
	 */
	private static final boolean Tracing = Tracer.isTracing("com.lanrivia.eclipse.analysis.flowpath/debug/flowPathConstruction");
	
	// Private Constructor
	private FlowPathBuilder(FlowPathOptions options, FlowPathCoordinator coordinator) {
		super();
		this.options = options;
		this.coordinator = coordinator;
	}
	
	// Static Access Method
	public static FlowPath[] computePaths(FlowPathOptions options, FlowPathCoordinator coordinator, MethodDeclaration node) {
		FlowPathBuilder builder = new FlowPathBuilder(options, coordinator);
		// returnNeeded is true for a method body, so every path still live at the end of the body
		// gets forceReturn, and an empty result is replaced by a single return-only path.
		try {
			builder.computePathsInNode(node, true);
		} catch (TooManyPathsException e) {
			return new FlowPath[0];
		}
		return builder.getPaths();
	}
	
	// Static Access Method
	public static FlowPath[] computePaths(FlowPathOptions options, FlowPathCoordinator coordinator, Expression node) {
		FlowPathBuilder builder = new FlowPathBuilder(options, coordinator);
		try {
			// For a lone expression no return is forced: the paths are stored as they stand when
			// the walk of the expression ends.
			builder.computePathsInNode(node, false);
		} catch (TooManyPathsException e) {
			return new FlowPath[0];
		}
		return builder.getPaths();
	}
	
	public FlowPath[] getPaths() {
		return (FlowPath[])flowPaths.toArray(new FlowPath[flowPaths.size()]);
	}

	/**
	 * Returning false keeps the walk out of nested type declarations, because their bodies do not
	 * run at this point in the flow. The same holds for anonymous classes, enums and local type
	 * declarations below.
	 */
	public boolean visit(AnnotationTypeDeclaration node) {
		return false;
	}

	public boolean visit(AnonymousClassDeclaration node) {
		return false;
	}

	public boolean visit(AssertStatement node) {
		if (Tracing) enter("assert statement");
		TrueAndFalsePathBuilder builder = buildTrueAndFalsePaths(currentPaths, node.getExpression());
		// Paths where the assertion fails go on to evaluate the message expression, so any method
		// calls in the message add their decision points to those paths only.
		currentPaths = builder.getFalsePaths();
		Expression messageExpression = node.getMessage();
		if (messageExpression != null) messageExpression.accept(this);
		// The failing paths are stored (or handed to the finally manager inside a try with a
		// finally block), and the paths where the condition held continue.
		savePathsAndReplaceWith(builder.getTruePaths());
		validatePathCount();
		if (Tracing) exit("assert statement");
		return false;
	}
	
	public boolean visit(BreakStatement node) {
		if (Tracing) enter("break statement");
		// node.getLabel() is null for an unlabeled break. The live paths are parked until the
		// enclosing loop, switch or labeled statement collects them. The placeholder left in their
		// place is dropped by the next addNonEmptyPaths merge.
		exitPathManager.addBreakPaths(node.getLabel(), currentPaths);
		currentPaths = createEmptyPaths();
		validatePathCount();
		if (Tracing) exit("break statement");
		return false;
	}

	public void endVisit(ClassInstanceCreation node) {
		// Handled in endVisit, so argument expressions have already been walked and their decision
		// points come before the constructor's exception points.
		processMethodInvocation(node, node.resolveConstructorBinding());
	}

	public boolean visit(ConditionalExpression node) {
		if (Tracing) enter("conditional expression");
		
		// Create two decision points for current paths
		TrueAndFalsePathBuilder builder = buildTrueAndFalsePaths(currentPaths, node.getExpression());
		
		// The true paths go down the "then" expression
		currentPaths = builder.getTruePaths();
		node.getThenExpression().accept(this);
		
		// Save off the results for the "then" side, then move on to the else side
		ArrayList savedPaths = currentPaths;
		currentPaths = builder.getFalsePaths();
		node.getElseExpression().accept(this);		
		
		// Add back the "then" paths from before
		addNonEmptyPaths(currentPaths, savedPaths);
		
		validatePathCount();
		if (Tracing) exit("conditional expression");
		return false;
	}

	public void endVisit(ConstructorInvocation node) {
	}
	
	public boolean visit(ContinueStatement node) {
		if (Tracing) enter("continue statement");
		exitPathManager.addContinuePaths(node.getLabel(), currentPaths);
		currentPaths = createEmptyPaths();
		validatePathCount();
		if (Tracing) exit("continue statement");
		return true;
	}

	public boolean visit(DoStatement node) {
		if (Tracing) enter("do statement");
		ArrayList initialFalsePaths;
		exitPathManager.enter(node);
		
		// The loop is unrolled to at most two passes. The body always runs once, then the
		// condition is split, and the true side runs the body and condition a second time.
		node.getBody().accept(this);
		addNonEmptyPaths(currentPaths, exitPathManager.continuePaths());
		// Cleared so that the continue paths of the first pass are not merged again after the
		// second pass of the body.
		exitPathManager.continuePaths().clear();
		TrueAndFalsePathBuilder builder = buildTrueAndFalsePaths(currentPaths, node.getExpression());
		currentPaths = builder.getTruePaths();
		initialFalsePaths = builder.getFalsePaths();
		
		node.getBody().accept(this);
		addNonEmptyPaths(currentPaths, exitPathManager.continuePaths());
		builder = buildTrueAndFalsePaths(currentPaths, node.getExpression());
		currentPaths = builder.getFalsePaths();
		// The result joins the paths whose condition was false after the first pass with those
		// false after the second; paths true both times are dropped. With a body that has no
		// branches, one input path gives two outputs: F1 and T1F2.
		addNonEmptyPaths(currentPaths, initialFalsePaths);
				
		// Add in the break paths
		addNonEmptyPaths(currentPaths, exitPathManager.breakPaths());

		exitPathManager.exit();
		validatePathCount();
		if (Tracing) exit("do statement");
		return false;
	}

	public boolean visit(EnhancedForStatement node) {
		if (Tracing) enter("enhanced for statement");
		exitPathManager.enter(node);
		
		// Validate the expression result and determine if it is an array or an Iterable
		Expression expression = node.getExpression();
		expression.accept(this);
		// The type of the iterated expression decides whether the decision points test array
		// length or collection emptiness.
		boolean isArray = expression.resolveTypeBinding().isArray();
		
		// Split into two path groups - one that goes through the block, and one that doesn't
		ArrayList originalPaths = copyPaths(currentPaths);
		
		// We have a non-empty array or Iterable
		if (isArray) {
			addDecisionPoint(currentPaths, ArrayLengthDecisionPoint.mustBeGreaterThanZero(expression));
		} else {
			addDecisionPoint(currentPaths, EmptyCollectionDecisionPoint.mustBeNonEmpty(expression));
		}
		node.getBody().accept(this);
		addNonEmptyPaths(currentPaths, exitPathManager.continuePaths());
		
		// Loop through a second time
		expression.accept(this);
		if (isArray) {
			addDecisionPoint(currentPaths, ArrayLengthDecisionPoint.mustBeZero(expression));
		} else {
			addDecisionPoint(currentPaths, EmptyCollectionDecisionPoint.mustBeEmpty(expression));
		}
		ArrayList truePaths = currentPaths;
		
		// We have an empty array or Iterator
		currentPaths = originalPaths;
		if (isArray) {
			addDecisionPoint(currentPaths, ArrayLengthDecisionPoint.mustBeZero(expression));
		} else {
			addDecisionPoint(currentPaths, EmptyCollectionDecisionPoint.mustBeEmpty(expression));
		}
		
		// Concatenate all sets back together, and include breaks
		addNonEmptyPaths(currentPaths, truePaths);
		addNonEmptyPaths(currentPaths, exitPathManager.breakPaths());
		
		exitPathManager.exit();
		validatePathCount();
		if (Tracing) exit("enhanced for statement");
		return false;
	}

	public boolean visit(EnumDeclaration node) {
		return false;
	}

	public boolean visit(ForStatement node) {
		ArrayList initialFalsePaths = null;
		if (Tracing) enter("for statement");
		exitPathManager.enter(node);
		
		// Evaluate the initializers
		List initList = node.initializers();
		int size = initList.size();
		for (int i = 0; i < size; i++) {
			Expression expression = (Expression) initList.get(i);
			expression.accept(this);
		}

		// A for loop with no condition, such as for(;;), adds no split: initialFalsePaths stays
		// null and the second test below is skipped as well, so only the body paths and the break
		// paths leave the loop.
		Expression expression = node.getExpression();
		if (expression != null) {
			TrueAndFalsePathBuilder builder = buildTrueAndFalsePaths(currentPaths, expression);
			currentPaths = builder.getTruePaths();
			initialFalsePaths = builder.getFalsePaths();
		}
		
		List updateList = node.updaters();
		int updaterSize = updateList.size();
		for (int i = 0; i < updaterSize; i++) {
			Expression updater = (Expression) updateList.get(i);
			updater.accept(this);
		}
		
		node.getBody().accept(this);
		addNonEmptyPaths(currentPaths, exitPathManager.continuePaths());
		
		// Run the false and condition through a second time
		if (expression != null) {
			TrueAndFalsePathBuilder builder = buildTrueAndFalsePaths(currentPaths, expression);
			currentPaths = builder.getFalsePaths();
			// Paths false on the second test are joined with those false on the first, so the loop
			// is modeled as zero or one pass through the body.
			addNonEmptyPaths(currentPaths, initialFalsePaths);
		}
		
		// Add in the break paths
		addNonEmptyPaths(currentPaths, exitPathManager.breakPaths());
		
		exitPathManager.exit();
		validatePathCount();
		if (Tracing) exit("for statement");
		return false;
	}
	
	public boolean visit(IfStatement node) {
		if (Tracing) enter("if statement");
		// Create two decision points for current paths
		TrueAndFalsePathBuilder builder = buildTrueAndFalsePaths(currentPaths, node.getExpression());
		
		// The true paths go down the "then" expression
		currentPaths = builder.getTruePaths();
		node.getThenStatement().accept(this);
		
		// Save off the results for the "then" side, then move on to the else side
		Statement elseStatement = node.getElseStatement();
		if (elseStatement != null) {
			ArrayList savedPaths = currentPaths;
			currentPaths = builder.getFalsePaths();
			elseStatement.accept(this);		
			
			// Add back the "then" paths from before
			addNonEmptyPaths(currentPaths, savedPaths);
		} else {
			// With no else branch, the false paths join the then-side results directly. If the
			// then side ended abruptly, its placeholder is pruned here and only the false paths
			// remain.
			addNonEmptyPaths(currentPaths, builder.getFalsePaths());
		}
		
		validatePathCount();
		if (Tracing) exit("if statement");
		return false;
	}

	public boolean visit(InfixExpression node) {
		InfixExpression.Operator op = node.getOperator();
		
		// The short-circuit logic looks nearly identical to the conditional expression:
		// every operand but the last one adds a decision point.
		if (op == InfixExpression.Operator.CONDITIONAL_AND) {
			if (Tracing) enter("infix expression");
			List operands = getOperands(node);
			int size = operands.size();

			// Add a decision point for each operand up to n-1th operand. 
			ArrayList falsePaths = new ArrayList();
			// For a && b && c used as a value: a is split and its false side is kept, b is split
			// on a's true side and its false side is kept, and c is walked but not split. The
			// result is three paths: !a, a&!b and a&b followed by c's own points. With two
			// operands the loop does not run.
			TrueAndFalsePathBuilder builder = buildTrueAndFalsePaths(currentPaths, (Expression)operands.get(0));
			falsePaths.addAll(builder.getFalsePaths());
			for (int i = 1; i < size - 1; i++) {
				builder = buildTrueAndFalsePaths(builder.getTruePaths(), (Expression)operands.get(i));
				falsePaths.addAll(builder.getFalsePaths());
			}
			
			currentPaths = builder.getTruePaths();
			((Expression)operands.get(size - 1)).accept(this);
			addNonEmptyPaths(currentPaths, falsePaths);
			
			validatePathCount();
			if (Tracing) exit("infix expression");
			return false;
		} else if (op == InfixExpression.Operator.CONDITIONAL_OR) {
			if (Tracing) enter("infix expression");
			List operands = getOperands(node);
			int size = operands.size();
			
			// Add a decision point for each operand up to n-1th operand. 
			ArrayList truePaths = new ArrayList();
			// This mirrors the && case with the sides swapped. Each operand's true side stops the
			// evaluation, and the last operand is walked only on the paths where every earlier
			// operand was false.
			TrueAndFalsePathBuilder builder = buildTrueAndFalsePaths(currentPaths, (Expression)operands.get(0));
			truePaths.addAll(builder.getTruePaths());
			for (int i = 1; i < size - 1; i++) {
				builder = buildTrueAndFalsePaths(builder.getFalsePaths(), (Expression)operands.get(i));
				truePaths.addAll(builder.getTruePaths());
			}
			
			currentPaths = builder.getFalsePaths();
			((Expression)operands.get(size - 1)).accept(this);
			addNonEmptyPaths(currentPaths, truePaths);
			
			validatePathCount();
			if (Tracing) exit("infix expression");
			return false;
		}
		
		// Other operators return true so that their operands are walked, which lets method calls
		// inside arithmetic or comparisons add their decision points.
		return true;
	}
	
	public boolean visit(LabeledStatement node) {
		Statement statement = node.getBody();
		// Loops and switches already call exitPathManager.enter in their own visit methods. Only
		// other labeled bodies, such as a block, get a frame here, so their break paths merge back
		// after them.
		boolean implicitLabel = hasImplicitLabel(statement);
		if (!implicitLabel) exitPathManager.enter(statement);
		statement.accept(this);
		if (!implicitLabel) {
			addNonEmptyPaths(currentPaths, exitPathManager.breakPaths());
			exitPathManager.exit();
		}
		validatePathCount();
		return false;
	}
	
	public void endVisit(MethodInvocation node) {
		processMethodInvocation(node, node.resolveMethodBinding());
	}

	public void endVisit(SuperConstructorInvocation node) {
	}
	
	public void endVisit(SuperMethodInvocation node) {
		processMethodInvocation(node, node.resolveMethodBinding());
	}

	public boolean visit(ParameterizedType node) {
		return false;
	}

	public boolean visit(ReturnStatement node) {
		if (Tracing) enter("return statement");
		Expression expression = node.getExpression();
		if (expression != null) {
			// Boolean literals are excluded, so return true; falls to the branch below and records
			// the literal itself as the returned expression.
			if (isNonLiteralBoolean(expression)) {
				TrueAndFalsePathBuilder builder = buildTrueAndFalsePaths(currentPaths, expression, true);
				// If the paths are only slightly different, just use one return statement
				if (builder.getHasDifferences()) {
					currentPaths = builder.getTruePaths();
					addNonEmptyPaths(currentPaths, builder.getFalsePaths());
				} else {
					// We need to start splitting the paths.
					splitPaths(currentPaths, expression);
				}
				// The return point carries null because the outcome of the boolean expression is
				// already recorded on each path as decision points.
				addDecisionPoint(currentPaths, ReturnDecisionPoint.mustReturn(null));
			} else {
				expression.accept(this);
				addDecisionPoint(currentPaths, ReturnDecisionPoint.mustReturn(expression));
			}
		} else {
			addDecisionPoint(currentPaths, ReturnDecisionPoint.mustReturn(expression));
		}
		// Every live path ends at a return. Each is stored or handed to the finally manager, and
		// one placeholder takes their place.
		savePaths();
		validatePathCount();
		if (Tracing) exit("return statement");
		return false;
	}

	public boolean visit(SwitchStatement node) {
		if (Tracing) enter("switch statement");
		exitPathManager.enter(node);

		Expression switchExpression = node.getExpression();
		switchExpression.accept(this);
		
		ArrayList originalPaths = currentPaths;
		// null means no case label has been reached yet; the later merges check for null before
		// folding in the earlier paths.
		currentPaths = null;		
		ArrayList allExpressions = new ArrayList();
		boolean hasDefault = false;
		List statements = node.statements();
		int size = statements.size();
		// The first pass only gathers every case value, because the default branch and the
		// no-match branch must exclude all of them, including values that appear after the
		// default.
		for (int i = 0; i < size; i++) {
			Statement statement = (Statement)statements.get(i);
			if (statement instanceof SwitchCase) {
				Expression caseExpression = ((SwitchCase)statement).getExpression();
				if (caseExpression != null) allExpressions.add(caseExpression);
				else hasDefault = true;
			} else if (isSwitchLabel(statement)) {
				// isSwitchLabel has already checked that the label is "case" followed by digits,
				// so dropping the first four characters leaves the number. For example, case12
				// gives 12, which becomes a synthetic number literal.
				String number = ((LabeledStatement)statement).getLabel().getIdentifier().substring(4);
				Expression caseExpression = node.getAST().newNumberLiteral(number);
				allExpressions.add(caseExpression);
			}
		}
		
		for (int i = 0; i < size; i++) {
			Statement statement = (Statement)statements.get(i);
			if (statement instanceof SwitchCase) {
				// Each case starts new paths from a copy of the paths before the switch, then adds
				// the paths still live from the statements before it, which models fall-through
				// from the previous case.
				ArrayList savedPaths = currentPaths;
				currentPaths = copyPaths(originalPaths);
				
				Expression caseExpression = ((SwitchCase)statement).getExpression();
				if (caseExpression == null) {
					// A default label matches only values equal to none of the case expressions
					// gathered in the first pass.
					addDecisionPoint(currentPaths, NotAnyDecisionPoint.mustNotBeAny(switchExpression, allExpressions));
				} else {
					addDecisionPoint(currentPaths, ValueDecisionPoint.mustBeEqual(switchExpression, caseExpression));
				}
				
				if (savedPaths != null) addNonEmptyPaths(currentPaths, savedPaths);
			} else if (isSwitchLabel(statement)) {
				ArrayList savedPaths = currentPaths;
				currentPaths = copyPaths(originalPaths);
				
				String number = ((LabeledStatement)statement).getLabel().getIdentifier().substring(4);
				Expression caseExpression = node.getAST().newNumberLiteral(number);
				addDecisionPoint(currentPaths, ValueDecisionPoint.mustBeEqual(switchExpression, caseExpression));
				if (savedPaths != null) addNonEmptyPaths(currentPaths, savedPaths);
			}
			statement.accept(this);
		}
		
		// Paths where no case matches skip the statements.
		if (!hasDefault) {
			ArrayList savedPaths = currentPaths;
			currentPaths = copyPaths(originalPaths);
			addDecisionPoint(currentPaths, NotAnyDecisionPoint.mustNotBeAny(switchExpression, allExpressions));
			if (savedPaths != null) addNonEmptyPaths(currentPaths, savedPaths);
		}
		
		// Add in the break paths
		addNonEmptyPaths(currentPaths, exitPathManager.breakPaths());
		
		exitPathManager.exit();
		validatePathCount();
		if (Tracing) exit("switch statement");
		return false;
	}
	
	public boolean visit(ThrowStatement node) {
		if (Tracing) enter("throw statement");
		Expression expression = node.getExpression();
		expression.accept(this);
		
		ITypeBinding exceptionType = expression.resolveTypeBinding();
		// With no resolved type, the throw is only traced and the live paths are left as they
		// were.
		if (exceptionType == null) {
			Tracer.trace("com.lanrivia.eclipse.analysis.flowpath/debug/incompleteInformation",
						 "Could not resolve binding for exception type: " + expression);
			return false;
		}
		
		addDecisionPoint(currentPaths, ExceptionThrownDecisionPoint.mustThrow(expression, exceptionType));
		
		// Routing order: a matching enclosing catch takes the paths first, then an enclosing
		// finally block, and only otherwise do they become finished paths. processMethodInvocation
		// and inlineMethod route exceptions in the same order.
		if (exceptionPathManager.willBeCaught(exceptionType)) {
			exceptionPathManager.addPaths(exceptionType, currentPaths);
			currentPaths = createEmptyPaths();
		} else if (finallyPathManager.isInTryStatement()) {
			finallyPathManager.addExitPaths(currentPaths);
			currentPaths = createEmptyPaths();
		} else {
			savePaths();
		}
		
		validatePathCount();
		if (Tracing) exit("throw statement");
		return false;
	}
	
	public boolean visit(TryStatement node) {
		if (Tracing) enter("try statement");
		boolean isInTryStatement = false;
		Block finallyBlock = node.getFinally();
		if (finallyBlock != null) {
			// Entered before the body is walked, so returns and uncaught throws inside the body
			// and the catch clauses go to the finally manager instead of flowPaths.
			finallyPathManager.enterTryStatement();
			isInTryStatement = true;
		}
		
		List catchClauses = node.catchClauses();
		int size = catchClauses.size();
		if (size != 0) {
			exceptionPathManager.enterTryStatement(node);
			node.getBody().accept(this);
			// These are the paths where the try body completed normally. Paths that reached a
			// catch clause are added to them below.
			ArrayList savedPaths = currentPaths;

			for (int i = 0; i < size; i++) {
				CatchClause clause = (CatchClause)catchClauses.get(i);
				ITypeBinding type = clause.getException().resolveBinding().getType();
				// These are the paths that threw an exception this clause catches. The result is
				// null when no path reached it, and then the clause body is not walked at all.
				currentPaths = exceptionPathManager.getPathsTo(type);

				if (currentPaths != null) {
					clause.accept(this);
					
					if (isInTryStatement) {
						// Transfer each path over to the finallyPathManager
						for (int j = 0; j < currentPaths.size(); j++) {
							PartialFlowPath path = (PartialFlowPath)currentPaths.get(j);
							
							// The only path that matters here is a path that threw another exception.
							// Otherwise, we won't be back for the finally block.
							ExceptionThrownDecisionPoint dp = path.getThrownException();
							if (dp != null) {
								finallyPathManager.addExitPath(path);
							} else if (!path.isEmpty()) {
								savedPaths.add(path);
							}
						}
					} else {
						addNonEmptyPaths(savedPaths, currentPaths);
					}
				}
			}
			currentPaths = savedPaths;
			
			exceptionPathManager.exitTryStatement();
		} else {
			node.getBody().accept(this);
		}
		
		// The paths that left the try abruptly (returns and throws held by the finally manager)
		// are walked through the finally block first, and then the paths that completed normally
		// walk it too.
		if (finallyBlock != null) {
			ArrayList savedPaths = currentPaths;
			currentPaths = finallyPathManager.exitTryStatement();

			finallyBlock.accept(this);
			boolean bodyThrewException = finallyPathManager.isInTryStatement();
			// If the manager still reports being in a try statement after the exit call, an
			// enclosing try with a finally block is active, so the abrupt paths are passed on to
			// it. Otherwise they are stored as finished.
			if (bodyThrewException) {
				finallyPathManager.addExitPaths(currentPaths);
				currentPaths = savedPaths;
			} else {
				savePathsAndReplaceWith(savedPaths);
			}
			
			// The finally block is walked a second time for the paths that completed normally. It
			// is skipped when only a placeholder is left, for example when every path through the
			// body returned.
			if (!isEmpty(currentPaths)) finallyBlock.accept(this);
		}
		
		validatePathCount();
		if (Tracing) exit("try statement");
		return false;
	}
	
	public boolean visit(TypeDeclarationStatement node) {
		return false;
	}

	public boolean visit(WhileStatement node) {
		if (Tracing) enter("while statement");
		exitPathManager.enter(node);
		// The first test splits the paths: those false here never enter the body.
		TrueAndFalsePathBuilder builder = buildTrueAndFalsePaths(currentPaths, node.getExpression());
		
		// Cache off the false paths, then run the true paths through the body
		ArrayList initialFalsePaths = builder.getFalsePaths();

		currentPaths = builder.getTruePaths();
		node.getBody().accept(this);
		addNonEmptyPaths(currentPaths, exitPathManager.continuePaths());
		
		// Run the false and condition through a second time
		builder = buildTrueAndFalsePaths(currentPaths, node.getExpression());
		currentPaths = builder.getFalsePaths();
		// A body with no branches turns one input path into two: false at once, or true, then one
		// pass of the body, then false. Paths true on both tests are dropped.
		addNonEmptyPaths(currentPaths, initialFalsePaths);
		
		// Add in the break paths
		addNonEmptyPaths(currentPaths, exitPathManager.breakPaths());
		
		exitPathManager.exit();
		validatePathCount();
		if (Tracing) exit("while statement");
		return false;
	}
	
	/**
	 * These are the statement kinds that call exitPathManager.enter in their own visit methods.
	 * LabeledStatement uses this check so it does not enter a second frame for them.
	 */
	private boolean hasImplicitLabel(Statement statement) {
		return (statement instanceof DoStatement ||
				statement instanceof EnhancedForStatement ||
				statement instanceof ForStatement ||
				statement instanceof SwitchStatement ||
				statement instanceof WhileStatement);
	}
	
	private void computePathsInNode(ASTNode node, boolean returnNeeded) {
		flowPaths = new ArrayList();
		exitPathManager = new ExitPathManager();
		exceptionPathManager = new ExceptionPathManager();
		finallyPathManager = new FinallyPathManager();
		
		// The walk starts from a single placeholder path, meaning the entry point is reachable
		// with no decisions yet.
		currentPaths = computePartialPaths(createEmptyPaths(), node);

		if (returnNeeded) {
			// End with returns
			int count = currentPaths.size();
			for (int i = 0; i < count; i++) {
				PartialFlowPath path = (PartialFlowPath)currentPaths.get(i);
				// This is applied to every path still live at the end of the method body, that is,
				// the paths that reached the closing brace without a return statement.
				path.forceReturn();
			}
		}
		
		// Append the paths
		savePaths();

		// If this is a method, ensure that there is a return decision point
		if (returnNeeded && flowPaths.isEmpty()) flowPaths.add(new FlowPath(new DecisionPoint[] { ReturnDecisionPoint.mustReturn(null) }));
		
		// The traversal state is dropped so that only flowPaths stays reachable through getPaths.
		currentPaths = null;
		finallyPathManager = null;
		exceptionPathManager = null;
		exitPathManager = null;
	}
	
	/**
	 * Runs this visitor over node starting from the given paths and returns the paths that result.
	 * The caller's currentPaths is restored in finally, even when TooManyPathsException escapes.
	 * TrueAndFalsePathBuilder uses it to walk subexpressions with full statement handling.
	 */
	private ArrayList computePartialPaths(ArrayList paths, ASTNode node) {
		ArrayList savedPaths = currentPaths;
		try {
			currentPaths = paths;
			node.accept(this);
			return currentPaths;
		} finally {
			currentPaths = savedPaths;
		}
	}
	
	// Create a new list, copying all of the elements
	private static ArrayList copyPaths(ArrayList paths) {
		int size = paths.size();
		ArrayList result = new ArrayList(size);
		for (int i = 0; i < size; i++) {
			PartialFlowPath path = (PartialFlowPath)paths.get(i);
			// Each path is copied so that branches can be extended on their own. Adding a decision
			// point to one copy must not change the other branch.
			result.add(path.copy());
		}
		return result;
	}
	
	private static void addDecisionPoint(ArrayList paths, DecisionPoint decisionPoint) {
		int size = paths.size();
		for (int i = 0; i < size; i++) {
			PartialFlowPath path = (PartialFlowPath)paths.get(i);
			// Changes each path in place and adds the same DecisionPoint instance to all of them.
			path.addDecisionPoint(decisionPoint);
		}
	}
	
	private static void appendFlowPathWithoutReturns(ArrayList paths, FlowPath flowPath) {
		int size = paths.size();
		for (int i = 0; i < size; i++) {
			PartialFlowPath path = (PartialFlowPath)paths.get(i);
			// Used when inlining a callee, so that the callee's return points do not end the
			// caller's path.
			path.addNonReturnDecisionPoints(flowPath.getDecisionPoints());
		}
	}
	
	// Drops empty paths from the dest, then adds the non-empty paths from the source
	private static void addNonEmptyPaths(ArrayList dest, ArrayList source) {
		// Pruning dest even when source is empty removes a placeholder left by an abrupt branch.
		// For example, dest [placeholder] with source [p1, p2] gives [p1, p2]. If both hold only
		// placeholders, dest ends up as an empty list.
		for (Iterator i = dest.iterator(); i.hasNext();) {
			PartialFlowPath path = (PartialFlowPath)i.next();
			if (path.isEmpty()) i.remove();
		}

		for (Iterator i = source.iterator(); i.hasNext();) {
			PartialFlowPath path = (PartialFlowPath)i.next();
			if (!path.isEmpty()) dest.add(path);
		}
	}

	private static void splitPaths(ArrayList paths, Expression expression) {
		// The false side is copied before the true side is changed. Both outcomes end up in paths,
		// so the list doubles: three paths become six.
		ArrayList falsePaths = copyPaths(paths);
		addDecisionPoint(paths, BooleanDecisionPoint.mustBeTrue(expression));
		addDecisionPoint(falsePaths, BooleanDecisionPoint.mustBeFalse(expression));
		addNonEmptyPaths(paths, falsePaths);
	}
	
	private void savePaths() {
		savePathsAndReplaceWith(createEmptyPaths());
	}
	
	private void savePathsAndReplaceWith(ArrayList newCurrentPaths) {
		savePaths(currentPaths);
		currentPaths = newCurrentPaths;
	}
	
	private void savePaths(ArrayList paths) {
		// Inside a try with a finally block, nothing is final yet: the finally code still has to
		// run on these paths, so they go to the manager.
		if (!finallyPathManager.isInTryStatement()) {
			int size = paths.size();
			// The size of the list is checked against the limit before anything is stored, and
			// placeholders count too. With a maximum of 100 and 98 finished paths, a list of three
			// throws even if one of them would be skipped as empty.
			if (flowPaths.size() + size > options.getMaximumPathCount()) {
				throw new TooManyPathsException();
			}
			
			for (int i = 0; i < size; i++) {
				PartialFlowPath path = (PartialFlowPath)paths.get(i);
				// Only save off the path if it isn't empty
				if (!path.isEmpty()) flowPaths.add(path.toFlowPath());
			}
		} else {
			// Transfer to the finallyPathManager
			finallyPathManager.addExitPaths(paths);
		}
	}
	
	private static ArrayList createEmptyPaths() {
		ArrayList paths = new ArrayList();
		// A path with no decision points: the starting state for a walk and the placeholder left
		// after every abrupt exit.
		paths.add(new PartialFlowPath());
		return paths;
	}
	
	private boolean isEmpty(ArrayList paths) {
		// null counts as empty, which concatenatePaths relies on for its optional third list. A
		// single placeholder also counts as empty.
		if (paths == null || paths.isEmpty()) return true;
		if (paths.size() == 1) {
			PartialFlowPath path = (PartialFlowPath)paths.get(0);
			if (path.isEmpty()) return true;
		}
		return false;
	}
	
	private static List getOperands(InfixExpression node) {
		ArrayList operands = new ArrayList();
		
		// Operands come in source order: left, right, then the extended operands. For a && b && c
		// the list is [a, b, c].
		operands.add(node.getLeftOperand());
		operands.add(node.getRightOperand());
		operands.addAll(node.extendedOperands());
		
		return operands;
	}
	
	private boolean isSwitchLabel(Statement statement) {
		if (options.getRecognizeSwitchLabels() &&
			statement instanceof LabeledStatement) {
			String identifier = ((LabeledStatement)statement).getLabel().getIdentifier();
			// A label qualifies only when switch-label recognition is turned on and the identifier
			// is "case" followed by nothing but digits. For example, case7 qualifies and casex
			// does not.
			if (!identifier.startsWith("case")) return false;
			int size = identifier.length();
			for (int i = 4; i < size; i++) {
				if (!Character.isDigit(identifier.charAt(i))) return false;
			}
			return true;
		}
		
		return false;
	}
	
	private static boolean isNonLiteralBoolean(Expression node) {
		ITypeBinding binding = node.resolveTypeBinding();
		// Literals are excluded so that return true; and return false; are not split into decision
		// points.
		if (ITypeBindingUtilities.isBoolean(binding) && !(node instanceof BooleanLiteral)) {
			return true;
		}
		
		return false;
	}
	
	private void processMethodInvocation(Expression node, IMethodBinding methodBinding) {
		// With no binding, the call is only traced and the live paths stay unchanged.
		if (methodBinding == null) {
			Tracer.trace("com.lanrivia.eclipse.analysis.flowpath/debug/incompleteInformation",
						 "Could not resolve binding for method " + node);
			return;
		}
		
		if (Tracing) enter("method invocation");
		MethodDeclaration ast = findMethodToInline(methodBinding);
		if (ast == null) {
			// Can't find it, so we just add in the exception decision point
			ITypeBinding[] exceptionTypes = methodBinding.getExceptionTypes();
			for (int i = 0; i < exceptionTypes.length; i++) {
				ArrayList exceptionPaths = copyPaths(currentPaths);
				addDecisionPoint(exceptionPaths, ExceptionThrownDecisionPoint.mustThrow(node, exceptionTypes[i]));
				
				if (exceptionPathManager.willBeCaught(exceptionTypes[i])) {
					exceptionPathManager.addPaths(exceptionTypes[i], exceptionPaths);
				} else if (finallyPathManager.isInTryStatement()) {
					finallyPathManager.addExitPaths(exceptionPaths);
				} else {
					savePaths(exceptionPaths);
				}
			}
			addDecisionPoint(currentPaths, ExceptionNotThrownDecisionPoint.mustNotThrow(node));
		} else {
			currentPaths = inlineMethod(currentPaths, ast);
		}
		validatePathCount();
		if (Tracing) exit("method invocation");
	}
	
	private void validatePathCount() {
		// Counts finished paths plus live paths, placeholders included, and checks the total
		// against the configured maximum after each construct that can add paths.
		if ((flowPaths.size() + currentPaths.size()) > options.getMaximumPathCount()) {
			throw new TooManyPathsException();
		}
	}
	
	// No method is inlined yet, so this always returns null
	private MethodDeclaration findMethodToInline(IMethodBinding methodBinding) {
		return null;
	}

	private ArrayList inlineMethod(ArrayList paths, MethodDeclaration method) {
		// The result is a cross product: each callee path is appended to a copy of every caller
		// path, so two caller paths and three callee paths give six combined paths before the
		// exception routing below.
		FlowPath[] methodPaths = coordinator.getFlowPaths(method);
		
		ArrayList result = new ArrayList();
		for (int i = 0; i < methodPaths.length; i++) {
			ArrayList currentPaths = copyPaths(paths);
			appendFlowPathWithoutReturns(currentPaths, methodPaths[i]);
			
			// Callee paths that end in a throw are routed like a throw statement. Only the others
			// come back as live paths, so if every callee path throws, the result is an empty
			// list.
			ExceptionThrownDecisionPoint thrownException = methodPaths[i].getThrownException();
			if (thrownException != null) {
				ITypeBinding type = thrownException.getExceptionType();
				if (exceptionPathManager.willBeCaught(type)) {
					exceptionPathManager.addPaths(type, currentPaths);
				} else if (finallyPathManager.isInTryStatement()) {
					finallyPathManager.addExitPaths(currentPaths);
				} else {
					savePaths(currentPaths);
				}
			} else {
				addNonEmptyPaths(result, currentPaths);
			}
		}
		return result;
	}
	
	public TrueAndFalsePathBuilder buildTrueAndFalsePaths(ArrayList paths, Expression expression) {
		return buildTrueAndFalsePaths(paths, expression, true);
	}

	/**
	 * The flag decides whether a condition with no inner split, such as a plain boolean variable,
	 * still gets a must-be-true and a must-be-false point. The two-argument overload always passes
	 * true.
	 */
	public TrueAndFalsePathBuilder buildTrueAndFalsePaths(ArrayList paths, Expression expression, boolean anyBooleanExpressionNeedsDecisionPoint) {
		TrueAndFalsePathBuilder builder = new TrueAndFalsePathBuilder(this, paths);
		builder.buildPaths(expression, anyBooleanExpressionNeedsDecisionPoint);
		return builder;
	}
	
	/**
	 * Starts from two copies of the input paths, one per outcome of the condition, and rewrites
	 * them while it visits. It calls back into the outer builder to walk subexpressions and to
	 * build nested conditions.
	 */
	private static class TrueAndFalsePathBuilder extends ASTVisitor {
		private ArrayList truePaths;									// ArrayList<PartialFlowPath>
		private ArrayList falsePaths;									// ArrayList<PartialFlowPath>
		/**
		 * Set once the true and false lists differ by at least one decision point. buildPaths
		 * reads it to decide whether the whole expression still needs its own split.
		 */
		private boolean hasDifferences;
		final FlowPathBuilder outer;
		
		public TrueAndFalsePathBuilder(FlowPathBuilder outer, ArrayList paths) {
			super();
			this.outer = outer;
			this.truePaths = copyPaths(paths);
			this.falsePaths = copyPaths(paths);
			this.hasDifferences = false;
		}
		
		public ArrayList getTruePaths() {
			return truePaths;
		}
		
		public ArrayList getFalsePaths() {
			return falsePaths;
		}

		public boolean getHasDifferences() {
			return hasDifferences;
		}
		
		public boolean visit(AnonymousClassDeclaration node) {
			return false;
		}

		public boolean visit(ConditionalExpression node) {
			Expression thenExpression = node.getThenExpression();
			Expression elseExpression = node.getElseExpression();
			
			// The condition is split on the current true list; both lists are copies of the same
			// input at this point.
			TrueAndFalsePathBuilder trueAndFalsePaths = outer.buildTrueAndFalsePaths(truePaths, node.getExpression(), true);
			ArrayList truePaths2 = trueAndFalsePaths.getTruePaths();
			ArrayList falsePaths2 = trueAndFalsePaths.getFalsePaths();
			
			ITypeBinding booleanType = node.resolveTypeBinding();
			// For a boolean-valued conditional, each branch is either a literal, which sends all
			// of its paths to one side, or is split itself. Example: c ? x : false gives true =
			// c&x and false = c&!x plus !c.
			if (ITypeBindingUtilities.isBoolean(booleanType)) {
				ArrayList truePathsForThen;
				ArrayList falsePathsForThen;
				ArrayList truePathsForElse;
				ArrayList falsePathsForElse;
				
				if (thenExpression instanceof BooleanLiteral) {
					if (((BooleanLiteral)thenExpression).booleanValue()) {
						truePathsForThen = truePaths2;
						falsePathsForThen = null;
					} else {
						truePathsForThen = null;
						falsePathsForThen = truePaths2;
					}
				} else {
					trueAndFalsePaths = outer.buildTrueAndFalsePaths(truePaths2, thenExpression);
					truePathsForThen = trueAndFalsePaths.getTruePaths();
					falsePathsForThen = trueAndFalsePaths.getFalsePaths();
				}
				
				if (elseExpression instanceof BooleanLiteral) {
					if (((BooleanLiteral)elseExpression).booleanValue()) {
						truePathsForElse = falsePaths2;
						falsePathsForElse = null;
					} else {
						truePathsForElse = null;
						falsePathsForElse = falsePaths2;
					}
				} else {
					trueAndFalsePaths = outer.buildTrueAndFalsePaths(falsePaths2, elseExpression);
					truePathsForElse = trueAndFalsePaths.getTruePaths();
					falsePathsForElse = trueAndFalsePaths.getFalsePaths();
				}

				// A null list means no path of that branch produces this outcome. If neither
				// branch can produce it, a placeholder stands in, so the list is never null.
				if (truePathsForThen == null) {
					if (truePathsForElse == null) {
						truePaths = createEmptyPaths();
					} else {
						truePaths = truePathsForElse;
					}
				} else {
					if (truePathsForElse == null) {
						truePaths = truePathsForThen;
					} else {
						truePaths = truePathsForThen;
						addNonEmptyPaths(truePaths, truePathsForElse);
					}
				}
				
				if (falsePathsForThen == null) {
					if (falsePathsForElse == null) {
						falsePaths = createEmptyPaths();
					} else {
						falsePaths = falsePathsForElse;
					}
				} else {
					if (falsePathsForElse == null) {
						falsePaths = falsePathsForThen;
					} else {
						falsePaths = falsePathsForThen;
						addNonEmptyPaths(falsePaths, falsePathsForElse);
					}
				}
				this.hasDifferences = true;
			} else if (trueAndFalsePaths.getHasDifferences()) {
				// For a non-boolean conditional whose condition splits, each outcome list is
				// combined with both outcomes of the condition, so every prefix is paired with the
				// condition being true and with it being false.
				ArrayList copiedTruePaths = copyPaths(truePaths);
				truePaths = appendFlowPaths(truePaths, truePaths2);
				addNonEmptyPaths(truePaths, appendFlowPaths(copiedTruePaths, falsePaths2));
				
				ArrayList copiedFalsePaths = copyPaths(falsePaths);
				falsePaths = appendFlowPaths(falsePaths, truePaths2);
				addNonEmptyPaths(falsePaths, appendFlowPaths(copiedFalsePaths, falsePaths2));
			} else {
				truePaths = appendFlowPaths(truePaths, truePaths2);
				falsePaths = appendFlowPaths(falsePaths, falsePaths2);
			}
			
			return false;
		}

		public boolean visit(InfixExpression node) {
			InfixExpression.Operator op = node.getOperator();
			
			if (op == InfixExpression.Operator.CONDITIONAL_AND) {
				processConditionalAnd(node);
			} else if (op == InfixExpression.Operator.CONDITIONAL_OR) {
				processConditionalOr(node);
			} else {
				// Handle this differently, since we need to make sure the computation is evaluated on both paths
				truePaths = outer.computePartialPaths(truePaths, node);
				falsePaths = copyPaths(truePaths);
				
				ITypeBinding booleanType = node.resolveTypeBinding();
				// A boolean-valued operator such as a < b gets opposing points. Arithmetic
				// operators leave the two lists identical.
				if (ITypeBindingUtilities.isBoolean(booleanType)) {
					addDecisionPoint(truePaths, BooleanDecisionPoint.mustBeTrue(node));
					addDecisionPoint(falsePaths, BooleanDecisionPoint.mustBeFalse(node));
					hasDifferences = true;
				}
			}
			
			return false;
		}
		
		public void endVisit(MethodInvocation node) {
			// Runs after the arguments have been visited; processMethod then walks the whole call
			// with the outer visitor and splits it if the call returns boolean.
			processMethod(node, node.resolveMethodBinding());
		}
		
		public void endVisit(SuperMethodInvocation node) {
			processMethod(node, node.resolveMethodBinding());
		}

		public void buildPaths(Expression expression, boolean anyBooleanExpressionNeedsDecisionPoint) {
			expression.accept(this);
			// If nothing inside the expression split the paths, for example in if (flag), the
			// whole expression gets the points when the flag is set, so the true list holds
			// mustBeTrue(flag) and the false list holds mustBeFalse(flag).
			if (!hasDifferences) {
				if (anyBooleanExpressionNeedsDecisionPoint) {
					addDecisionPoint(truePaths, BooleanDecisionPoint.mustBeTrue(expression));
					addDecisionPoint(falsePaths, BooleanDecisionPoint.mustBeFalse(expression));
					hasDifferences = true;
				}
			}
		}
		
		private void processConditionalAnd(InfixExpression node) {
			// For a && b && c the false list becomes !a, a&!b and a&b&!c, and the true list
			// becomes a&b&c. The nested builders use the default flag, so each operand adds at
			// least one point.
			falsePaths = new ArrayList();
			
			// Process the first two operands
			TrueAndFalsePathBuilder builder = outer.buildTrueAndFalsePaths(truePaths, node.getLeftOperand());
			falsePaths.addAll(builder.getFalsePaths());
			builder = outer.buildTrueAndFalsePaths(builder.getTruePaths(), node.getRightOperand());
			falsePaths.addAll(builder.getFalsePaths());
			
			// Process any extra operands
			List extendedOperands = node.extendedOperands();
			int size = extendedOperands.size();
			for (int i = 0; i < size; i++) {
				builder = outer.buildTrueAndFalsePaths(builder.getTruePaths(), (Expression)extendedOperands.get(i));
				falsePaths.addAll(builder.getFalsePaths());
			}
			truePaths = builder.getTruePaths();
			
			this.hasDifferences = true;
		}
		
		private void processConditionalOr(InfixExpression node) {
			// This mirrors the && case. For a || b || c the true list becomes a, !a&b and !a&!b&c,
			// and the false list becomes !a&!b&!c.
			truePaths = new ArrayList();
			
			// Process the first two operands
			TrueAndFalsePathBuilder builder = outer.buildTrueAndFalsePaths(falsePaths, node.getLeftOperand());
			truePaths.addAll(builder.getTruePaths());
			builder = outer.buildTrueAndFalsePaths(builder.getFalsePaths(), node.getRightOperand());
			truePaths.addAll(builder.getTruePaths());
			
			// Process any extra operands
			List extendedOperands = node.extendedOperands();
			int size = extendedOperands.size();
			for (int i = 0; i < size; i++) {
				builder = outer.buildTrueAndFalsePaths(builder.getFalsePaths(), (Expression)extendedOperands.get(i));
				truePaths.addAll(builder.getTruePaths());
			}
			falsePaths = builder.getFalsePaths();
			
			this.hasDifferences = true;
		}
		
		public void processMethod(Expression expr, IMethodBinding methodBinding) {
			if (methodBinding == null) {
				Tracer.trace("com.lanrivia.eclipse.analysis.flowpath/debug/incompleteInformation",
						 "Could not resolve binding for method " + expr);
				return;
			}
			
			// Compute the paths down to the method call
			truePaths = outer.computePartialPaths(truePaths, expr);
			// The call is first walked with the outer visitor, so exception paths from its
			// declared throws are routed before the true and false copies are made.
			falsePaths = copyPaths(truePaths);
			
			ITypeBinding booleanType = methodBinding.getReturnType();
			if (ITypeBindingUtilities.isBoolean(booleanType)) {
				addDecisionPoint(truePaths, BooleanDecisionPoint.mustBeTrue(expr));
				addDecisionPoint(falsePaths, BooleanDecisionPoint.mustBeFalse(expr));
				hasDifferences = true;
			}
		}
		
		private ArrayList appendFlowPaths(ArrayList paths1, ArrayList paths2) {
			return concatenatePaths(paths1, paths2, null);
		}
		
		/**
		 * Builds the cross product of the lists that are not empty, skipping the empty ones. For
		 * example, two paths and three paths give six results. When only one list has content, its
		 * path objects are added as they are, not copied. If every list is empty, the result is a
		 * single placeholder.
		 */
		private ArrayList concatenatePaths(ArrayList paths1, ArrayList paths2, ArrayList paths3) {
			boolean isEmpty1 = outer.isEmpty(paths1);
			boolean isEmpty2 = outer.isEmpty(paths2);
			boolean isEmpty3 = outer.isEmpty(paths3);
			
			ArrayList result = new ArrayList();
			if (!isEmpty1) {
				int size1 = paths1.size();
				for (int i = 0; i < size1; i++) {
					PartialFlowPath path1 = (PartialFlowPath)paths1.get(i);

					if (!isEmpty2) {
						int size2 = paths2.size();
						for (int j = 0; j < size2; j++) {
							PartialFlowPath path2 = (PartialFlowPath)paths2.get(j);
							
							if (!isEmpty3) {
								int size3 = paths3.size();
								for (int k = 0; k < size3; k++) {
									PartialFlowPath path3 = (PartialFlowPath)paths3.get(k);
									result.add(concatenatePaths(path1, path2, path3));
								}
							} else {
								result.add(concatenatePaths(path1, path2));
							}
						}
					} else {
						if (!isEmpty3) {
							int size3 = paths3.size();
							for (int k = 0; k < size3; k++) {
								PartialFlowPath path3 = (PartialFlowPath)paths3.get(k);
								result.add(concatenatePaths(path1, path3));
							}
						} else {
							result.add(path1);
						}
					}
				}
			} else if (!isEmpty2) {
				int size2 = paths2.size();
				for (int j = 0; j < size2; j++) {
					PartialFlowPath path2 = (PartialFlowPath)paths2.get(j);
					
					if (!isEmpty3) {
						int size3 = paths3.size();
						for (int k = 0; k < size3; k++) {
							PartialFlowPath path3 = (PartialFlowPath)paths3.get(k);
							result.add(concatenatePaths(path2, path3));
						}
					} else {
						result.add(path2);
					}
				}
			} else if (!isEmpty3) {
				int size3 = paths3.size();
				for (int k = 0; k < size3; k++) {
					PartialFlowPath path3 = (PartialFlowPath)paths3.get(k);
					result.add(path3);
				}
			}
			
			if (result.isEmpty()) result.add(new PartialFlowPath());
			return result;
		}
		
		private PartialFlowPath concatenatePaths(PartialFlowPath path1, PartialFlowPath path2) {
			// The result is a copy of path1 with path2's decision points appended, so neither
			// input is changed.
			PartialFlowPath result = path1.copy();
			result.addDecisionPoints(path2.getDecisionPoints());
			return result;
		}
		
		private PartialFlowPath concatenatePaths(PartialFlowPath path1, PartialFlowPath path2, PartialFlowPath path3) {
			PartialFlowPath result = path1.copy();
			result.addDecisionPoints(path2.getDecisionPoints());
			result.addDecisionPoints(path3.getDecisionPoints());
			return result;
		}
	}
	
	private void enter(String type) {
		dumpState("Entering " + type);
	}
	
	private void exit(String type) {
		dumpState("Exiting " + type);
	}
	/**
	 * Called only when tracing is on. It reads all three managers, so it works only during a
	 * traversal, while computePathsInNode has them set up. Each path is printed with an indent of
	 * 6 and its index.
	 */
	private void dumpState(String message) {
		PrintStringWriter writer = new PrintStringWriter();
		writer.println(message);
		writer.println();
		
		writer.println("Current paths:");
		for (int i = 0, size = currentPaths.size(); i < size; i++) {
			PartialFlowPath path = (PartialFlowPath)currentPaths.get(i);
			path.dumpState(writer, 6, i);
		}
		writer.println();
		writer.println("Exception paths:");
		exceptionPathManager.dumpState(writer);
		writer.println();
		writer.println("Finally paths:");
		finallyPathManager.dumpState(writer);
		writer.println();
		writer.println("Exit paths:");
		exitPathManager.dumpState(writer);
		writer.println();
		writer.println("Completed paths:");
		for (int i = 0, size = flowPaths.size(); i < size; i++) {
			FlowPath path = (FlowPath)flowPaths.get(i);
			path.dumpState(writer, 6, i);
		}
		
		Tracer.trace("com.lanrivia.eclipse.analysis.flowpath/debug/flowPathConstruction", writer.toString());
	}
}
