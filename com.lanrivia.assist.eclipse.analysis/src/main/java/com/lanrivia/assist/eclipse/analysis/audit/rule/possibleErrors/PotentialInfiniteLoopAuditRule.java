/*
 * Flags loops whose exit conditions are built only from values that nothing in the loop appears to
 * change. The rule accepts compilation-unit and JSP scriptlet targets and hands each to a visitor
 * that keeps, per enclosing type, a stack of loop and if states linked into a tree. While the body
 * is walked, assignments, increments, initialized declarations, calls and iterator advances record
 * the binding keys of changed variables in the innermost state. Return, throw, break and labeled
 * continue record each exit together with the if conditions guarding it. When a loop's end visit
 * arrives its state is popped and rated, and a rating of zero reports a violation covering the
 * whole loop.
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule.possibleErrors;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractAuditRule;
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
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPScriptletAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPScriptletAnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.util.ASTNodeUtilities;
import com.lanrivia.assist.eclipse.core.util.SimpleStack;
import com.lanrivia.eclipse.analysis.utilities.binding.ITypeBindingUtilities;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.Annotation;
import org.eclipse.jdt.core.dom.AnnotationTypeDeclaration;
import org.eclipse.jdt.core.dom.AnonymousClassDeclaration;
import org.eclipse.jdt.core.dom.ArrayAccess;
import org.eclipse.jdt.core.dom.ArrayCreation;
import org.eclipse.jdt.core.dom.ArrayInitializer;
import org.eclipse.jdt.core.dom.Assignment;
import org.eclipse.jdt.core.dom.Block;
import org.eclipse.jdt.core.dom.BooleanLiteral;
import org.eclipse.jdt.core.dom.BreakStatement;
import org.eclipse.jdt.core.dom.CharacterLiteral;
import org.eclipse.jdt.core.dom.ClassInstanceCreation;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.ConditionalExpression;
import org.eclipse.jdt.core.dom.ContinueStatement;
import org.eclipse.jdt.core.dom.DoStatement;
import org.eclipse.jdt.core.dom.EnumDeclaration;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.FieldAccess;
import org.eclipse.jdt.core.dom.ForStatement;
import org.eclipse.jdt.core.dom.IBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.IVariableBinding;
import org.eclipse.jdt.core.dom.IfStatement;
import org.eclipse.jdt.core.dom.InfixExpression;
import org.eclipse.jdt.core.dom.InstanceofExpression;
import org.eclipse.jdt.core.dom.LabeledStatement;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.Name;
import org.eclipse.jdt.core.dom.NullLiteral;
import org.eclipse.jdt.core.dom.NumberLiteral;
import org.eclipse.jdt.core.dom.PostfixExpression;
import org.eclipse.jdt.core.dom.PrefixExpression;
import org.eclipse.jdt.core.dom.QualifiedName;
import org.eclipse.jdt.core.dom.ReturnStatement;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.Statement;
import org.eclipse.jdt.core.dom.StringLiteral;
import org.eclipse.jdt.core.dom.SuperFieldAccess;
import org.eclipse.jdt.core.dom.SuperMethodInvocation;
import org.eclipse.jdt.core.dom.SwitchStatement;
import org.eclipse.jdt.core.dom.ThisExpression;
import org.eclipse.jdt.core.dom.ThrowStatement;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jdt.core.dom.TypeLiteral;
import org.eclipse.jdt.core.dom.VariableDeclarationExpression;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;
import org.eclipse.jdt.core.dom.WhileStatement;

/**
 * Find loops whose termination conditions may never change.
 * 
 */
public class PotentialInfiniteLoopAuditRule extends CompilationUnitAuditRule
{
	/**
	 * Accepts only compilation-unit and JSP scriptlet target types; any other type returns false.
	 */
	public boolean isAppropriateFor(AnalysisTargetType targetType) {
		if (!(targetType instanceof CompilationUnitAnalysisTargetType) &&
			!(targetType instanceof JSPScriptletAnalysisTargetType)) return false;
		
		return true;
	}

	/**
	 * Same test as the type overload, applied to a concrete target instance.
	 */
	public boolean isAppropriateFor(AnalysisTarget target) {
		if (!(target instanceof CompilationUnitAnalysisTarget) &&
			!(target instanceof JSPScriptletAnalysisTarget)) return false;
		
		return true;
	}
	
	/**
	 * Each call builds a fresh auditor, so stacks and recorded state are not shared between
	 * analyses; the rule is passed both as the owning rule and as the analysis item.
	 */
	public Analyzer createAnalyzer(AnalysisContext context) {
		return new PotentialInfiniteLoopCodeAuditor(this, context, this);
	}

	/**
	 * AST visitor that builds the loop and if state tree during traversal and rates each loop at
	 * its end visit; states are pushed in visit and popped in the matching endVisit, so the calls
	 * must arrive in nesting order.
	 */
	public static class PotentialInfiniteLoopCodeAuditor extends AbstractCodeAuditor
	{
		/**
		 * Identifier carried by every violation built in makeViolation.
		 */
		public static final String VIOLATION_ID = "com.lanrivia.assist.eclipse.audit.potentialInfiniteLoop.found";

		/**
		 * Stack of stacks: each entry is the block stack for one type body, holding the open loop
		 * and if states, so a loop inside a nested or anonymous class starts a new tree instead of
		 * becoming a child of an enclosing loop.
		 */
		private SimpleStack typeStateStack;
		/**
		 * Passed to the rating methods as the starting set of known changed variables and as the
		 * set of possibly changed ones; nothing in this class adds to it.
		 */
		private final Set EMPTY_SET;

		final PotentialInfiniteLoopAuditRule rule;
		
		public PotentialInfiniteLoopCodeAuditor(PotentialInfiniteLoopAuditRule rule, AnalysisContext context, AnalysisItem item)
		{
			super(context, item);
			this.rule = rule;
			this.EMPTY_SET = new HashSet();
			typeStateStack = new SimpleStack();
			// The initial entry keeps a block stack available even if traversal reaches a loop
			// before any compilation unit or type node is visited.
			typeStateStack.push(new SimpleStack());
		}
			
		/**
		 * A compilation unit gets its own fresh block stack, removed again in endVisit.
		 */
		public boolean visit(CompilationUnit node) {
			typeStateStack.push(new SimpleStack());
			return true;
		}

		public void endVisit(CompilationUnit node) {	
			typeStateStack.pop();
		}

		public boolean visit(TypeDeclaration node) {
			return beginType(node);
		}

		public void endVisit(TypeDeclaration node) {
			endType(node);
		}
		
		public boolean visit(EnumDeclaration node) {
			return beginType(node);
		}

		public void endVisit(EnumDeclaration node) {
			endType(node);
		}
		
		public boolean visit(AnnotationTypeDeclaration node) {
			return beginType(node);
		}

		public void endVisit(AnnotationTypeDeclaration node) {
			endType(node);
		}
		
		public boolean visit(AnonymousClassDeclaration node) {
			return beginType(node);
		}

		public void endVisit(AnonymousClassDeclaration node) {
			endType(node);
		}
		
		/**
		 * Shared by type, enum, annotation type and anonymous class visits: pushes an empty block
		 * stack so loops in the type body are rated apart from any loop around the declaration,
		 * and returns true so the body is still visited.
		 */
		public boolean beginType(ASTNode node) {
			typeStateStack.push(new SimpleStack());	
			return true;	
		}

		/**
		 * Drops the type's block stack; any state still on it is discarded with it.
		 */
		public void endType(ASTNode node) {
			typeStateStack.pop();	 		
		}
		
		/**
		 * Initialize the loop state for the do/while condition.
		 */
		public boolean visit(DoStatement node) {
			return beginLoop(node, node.getExpression());
		}

		/**
		 * Initialize the loop state for the while condition.
		 */
		public boolean visit(WhileStatement node) {			
			return beginLoop(node, node.getExpression());
		}

		/**
		 * Initialize the loop state for the for condition, excluding variables
		 * declared in the initializers.
		 */
		public boolean visit(ForStatement node) {
			// Runs before the push so that, if this loop opens an else branch, the finished if
			// state is popped first and the loop attaches to the right parent.
			checkIfInElse(node);
			SimpleStack blockStack = ((SimpleStack)typeStateStack.peek());
			LoopState newState = new LoopState(node, node.getExpression());
			// Records declaration fragments from the initializer, as in for (int i = 0; ...), so
			// visit(VariableDeclarationFragment) does not count that one-time initialization as a
			// change made by the loop.
			for (Iterator it = node.initializers().iterator(); it.hasNext();) {
				Expression currentExpression = (Expression) it.next();
				if (currentExpression instanceof VariableDeclarationExpression) {
					newState.addVarDeclarationFragmentsToExclude(((VariableDeclarationExpression) currentExpression).fragments());
				}
			}
			// On an empty block stack the loop becomes a root; otherwise it is linked as a child
			// of the innermost open state, which also sets its parent for exit propagation.
			if(blockStack.isEmpty()) {
				blockStack.push(newState);
			} else {
				((BlockState) blockStack.peek()).addChild(newState);
				blockStack.push(newState);
			}
			return true;
		}
		
		/**
		 * Report the loop if none of its ways to terminate can change.
		 */
		public void endVisit(DoStatement node) {
			endLoop(node);
		}

		public void endVisit(WhileStatement node) {
			endLoop(node);
		}
		
		public void endVisit(ForStatement node) {
			endLoop(node);
		}
		
		/**
		 * Shared by do and while loops: pushes a LoopState whose first way to terminate is the
		 * loop condition, linking it under the innermost open state when one exists.
		 */
		public boolean beginLoop(Statement node, Expression ex) {
			checkIfInElse(node);
			SimpleStack blockStack = ((SimpleStack)typeStateStack.peek());
			if (blockStack.isEmpty()) {
				blockStack.push(new LoopState(node, ex));
			}
			else {
				LoopState newState = new LoopState(node, ex);
				((BlockState) blockStack.peek()).addChild(newState);
				blockStack.push(newState);
			}
			return true;
		}
		
		/**
		 * Pops and rates the loop only when the innermost state belongs to it; a result of
		 * NO_EXPRESSIONS_NEED_TO_BE_MODIFIED means every recorded exit relies on something
		 * unchanged.
		 */
		public void endLoop(Statement node)
		{
			SimpleStack blockStack = ((SimpleStack)typeStateStack.peek());
			if (((BlockState) blockStack.peek()).getNode() == node) {
				LoopState thisLoopState = (LoopState) ((SimpleStack)typeStateStack.peek()).pop();
				// For example while (true) with no break, return or throw keeps the single way
				// [true]; the literal rates 0, so the loop is reported.
				if (thisLoopState.willTerminate(EMPTY_SET) == NO_EXPRESSIONS_NEED_TO_BE_MODIFIED) {
					addViolation(makeViolation(node));
				}
			}
		}
		
		/**
		 * An else block is a Statement whose direct parent is the if, so visiting it lets
		 * checkIfInElse close the then-branch state before anything inside the else is recorded.
		 */
		public boolean visit(Block node) {
			checkIfInElse(node);
			return true;
		}
		
		/**
		 * If states are only tracked inside a loop; the condition is kept so exits and changes in
		 * the branch are tied to it. The else branch gets no state of its own: its contents go to
		 * the enclosing state once checkIfInElse pops this one.
		 */
		public boolean visit(IfStatement node) {
			checkIfInElse(node);
			SimpleStack blockStack = ((SimpleStack)typeStateStack.peek());
			if (!blockStack.isEmpty()) {
				BlockState newState = new BlockState(node, node.getExpression());
				((BlockState) blockStack.peek()).addChild(newState);
				blockStack.push(newState);
			}
			return true;
		}
		
		/**
		 * The identity check matters because an else branch may already have popped this state.
		 */
		public void endVisit(IfStatement node) {
			SimpleStack blockStack = ((SimpleStack)typeStateStack.peek());
			if (!blockStack.isEmpty()) {
				if (((BlockState) blockStack.peek()).getNode() == node) {
					blockStack.pop();
				}
			}
		}
		
		// Closes the state of an if statement once traversal reaches its else branch
		public void checkIfInElse(ASTNode node) {
			// Climbs from an expression to its nearest enclosing statement; a statement node stays
			// as it is.
			while (!(node instanceof Statement) && node.getParent() != null) {
				node = node.getParent();
			}
			if (node.getParent() instanceof IfStatement) {
				// Only the else branch closes the state; nodes in the condition or then branch
				// leave it open.
				if (((IfStatement) node.getParent()).getElseStatement() == node) {
					SimpleStack blockStack = ((SimpleStack)typeStateStack.peek());
					if (!blockStack.isEmpty()) {
						// Pops only while the innermost state is still this if, so later nodes in
						// the same else branch pop nothing more.
						if (((BlockState) blockStack.peek()).getNode() == node.getParent()) {
							blockStack.pop();
						}
					}
				}
			}
		}	
		
		/**
		 * Exits are recorded on the innermost state, which walks up adding each if condition it
		 * passes to the list.
		 */
		public boolean visit(BreakStatement node)
		{
			checkIfInElse(node);
			SimpleStack blockStack = ((SimpleStack)typeStateStack.peek());
			if (!blockStack.isEmpty()) {
				// Labeled breaks walk up to the labeled statement; unlabeled ones stop at the
				// nearest loop, and one that only leaves a switch is not an exit.
				if (node.getLabel() != null)
				{
					String label = node.getLabel().getIdentifier();
					((BlockState) blockStack.peek()).addPartialTermination(new ArrayList(), label);
				} else if (!breaksSwitch(node)) {
					((BlockState) blockStack.peek()).addSingleTermination(new ArrayList());
				}
			}
			return true;
		}
		
		/**
		 * Walks up from the break to the nearest loop; meeting a switch first means the break only
		 * leaves that switch. A break with no loop above it also returns false.
		 */
		private boolean breaksSwitch(BreakStatement node) {
			ASTNode p = node.getParent();
			while (p != null && !(p instanceof ForStatement) && !(p instanceof WhileStatement) && !(p instanceof DoStatement)) {
				if (p instanceof SwitchStatement) return true;
				p = p.getParent();
			}
			return false;
		}
		
		/**
		 * A return leaves every enclosing loop, so the exit is added to each loop up to the root,
		 * along with the conditions of the ifs it passes.
		 */
		public boolean visit (ReturnStatement node) {
			checkIfInElse(node);
			SimpleStack blockStack = ((SimpleStack)typeStateStack.peek());
			if (!blockStack.isEmpty()) {
				((BlockState) blockStack.peek()).addFullTermination(new ArrayList());		
			}
			return true;
		}
		
		/**
		 * A throw is recorded as a full exit, like return.
		 */
		public boolean visit (ThrowStatement node) {
			checkIfInElse(node);
			SimpleStack blockStack = ((SimpleStack)typeStateStack.peek());
			if (!blockStack.isEmpty()) {
				((BlockState) blockStack.peek()).addFullTermination(new ArrayList());		
			}
			return true;
		}
		
		/**
		 * Only labeled continues are recorded, with inclusive false so propagation stops before a
		 * parent carrying the label; an unlabeled continue restarts its own loop and is ignored.
		 */
		public boolean visit(ContinueStatement node)
		{
			checkIfInElse(node);
			SimpleStack blockStack = ((SimpleStack)typeStateStack.peek());
			if (!blockStack.isEmpty()) {
				if (node.getLabel() != null)
				{
					String label = node.getLabel().getIdentifier();
					((BlockState) blockStack.peek()).addPartialTermination(new ArrayList(), label, false);
				}
			}
			return true;
		}
		
		/**
		 * A simple or qualified name on the left, field or local, is marked as changed in the
		 * innermost state; plain and compound operators are treated alike.
		 */
		public boolean visit(Assignment node) {
			checkIfInElse(node);
			if (node.getLeftHandSide() instanceof Name)
			{
				IBinding bind = ((Name) node.getLeftHandSide()).resolveBinding();
				if (bind instanceof IVariableBinding)
				{
					addModifiedVar((IVariableBinding) bind);
				}
			} else if (node.getLeftHandSide() instanceof ArrayAccess)
			{
				// For a[i] = v the array variable a is marked, which covers conditions reading
				// a[...] because isModified takes the larger rating of array and index.
				Expression array = ((ArrayAccess) node.getLeftHandSide()).getArray();
				if (array instanceof Name)
				{
					IBinding bind = ((Name) array).resolveBinding();
					if (bind instanceof IVariableBinding)
					{
						addModifiedVar((IVariableBinding) bind);
					}
				}
			}
			
			return true;
		}
		
		/**
		 * Names inside a qualified name are skipped so a.b.c is processed once as a whole;
		 * returning false keeps the visitor out of the name's children.
		 */
		public boolean visit(SimpleName node) {
			if (!(node.getParent() instanceof QualifiedName))
			{
				return process(node);
			} else return false;
		}
		
		public boolean visit(QualifiedName node) {
			if (!(node.getParent() instanceof QualifiedName))
			{
				return process(node);
			} else return false;
		}
		
		/**
		 * Marks a local Iterator or Enumeration variable as changed when it appears in a call
		 * whose computed signature is next() or nextElement(), since each such call advances it.
		 * Always returns false.
		 */
		public boolean process(Name node)
		{
			ITypeBinding typeBind = node.resolveTypeBinding();
			if (typeBind != null && ITypeBindingUtilities.isObject(typeBind))
			{
				if (ITypeBindingUtilities.isTypeOrSubtype(typeBind, "java.util.Iterator"))
				{
					if (node.getParent() instanceof MethodInvocation)
					{
						if (((MethodInvocation) node.getParent()).resolveMethodBinding() != null)
						{
							if (ASTNodeUtilities.computeSignature(((MethodInvocation) node.getParent()).resolveMethodBinding(), false).equals("next()"))
							{
								if (node.resolveBinding() instanceof IVariableBinding && !((IVariableBinding) node.resolveBinding()).isField()) 
								{
									addModifiedVar((IVariableBinding) node.resolveBinding());
								}
							}
						}
					}
				} else if (ITypeBindingUtilities.isTypeOrSubtype(typeBind, "java.util.Enumeration"))
				{
					if (node.getParent() instanceof MethodInvocation)
					{
						if (((MethodInvocation) node.getParent()).resolveMethodBinding() != null)
						{
							if (ASTNodeUtilities.computeSignature(((MethodInvocation) node.getParent()).resolveMethodBinding(), false).equals("nextElement()"))
							{
								if (node.resolveBinding() instanceof IVariableBinding && !((IVariableBinding) node.resolveBinding()).isField()) 
								{
									addModifiedVar((IVariableBinding) node.resolveBinding());
								}
							}
						}
					}
				}
			}
			return false;
		}
		
		/**
		 * A local used as the receiver or passed directly as an argument may have its object
		 * changed by the call, so it counts as changed; a primitive argument is passed by value
		 * and does not. Fields are skipped because isModified already rates every field as
		 * changing.
		 */
		public boolean visit(MethodInvocation node) {
			checkIfInElse(node);
			Expression ex = ASTNodeUtilities.unwrap(node.getExpression());
			if (ex instanceof Name)
			{
				IBinding bind = ((Name) ex).resolveBinding();
				if (bind instanceof IVariableBinding && !((IVariableBinding) bind).isField())
				{
					addModifiedVar((IVariableBinding) bind);
				}
			}
			for (Iterator params = node.arguments().iterator(); params.hasNext();) {
				Expression current = ASTNodeUtilities.unwrap((Expression) params.next());
				if (current instanceof Name)
				{
					IBinding bind = ((Name) current).resolveBinding();
					if (bind instanceof IVariableBinding && !((IVariableBinding) bind).isField() && !((IVariableBinding) bind).getType().isPrimitive())
					{
						addModifiedVar((IVariableBinding) bind);
					}
				}
			}
			return true;
		}
		
		/**
		 * Only ++ and -- change their operand; +, -, ! and ~ merely read it.
		 */
		public boolean visit(PrefixExpression node)
		{
			checkIfInElse(node);
			if (node.getOperator() == PrefixExpression.Operator.INCREMENT || node.getOperator() == PrefixExpression.Operator.DECREMENT) 
			{
				Expression operand = node.getOperand();
				if (operand instanceof Name)
				{
					IBinding bind = ((Name) operand).resolveBinding();
					if (bind instanceof IVariableBinding)
					{
						addModifiedVar((IVariableBinding) bind);
					}
				}
			}
			return true;
		}
		
		/**
		 * Java postfix operators are only ++ and --, so every postfix expression on a name changes
		 * it.
		 */
		public boolean visit(PostfixExpression node)
		{
			checkIfInElse(node);
			Expression operand = node.getOperand();
			if (operand instanceof Name)
			{
				IBinding bind = ((Name) operand).resolveBinding();
				if (bind instanceof IVariableBinding)
				{
					addModifiedVar((IVariableBinding) bind);
				}
			}
							
			return true;
		}
		
		/**
		 * A declaration with an initializer inside a loop, such as int x = read();, counts as a
		 * change on each pass; a declaration without one is not recorded.
		 */
		public boolean visit(VariableDeclarationFragment node)
		{
			checkIfInElse(node);
			if (node.getInitializer() != null)
			{
				IBinding bind = node.getName().resolveBinding();
				if (bind instanceof IVariableBinding)
				{
					SimpleStack blockStack = ((SimpleStack)typeStateStack.peek());
					if (!blockStack.isEmpty()) {
						BlockState lastBlock = ((BlockState) blockStack.peek());
						// Fragments of a for loop's initializer are excluded; BlockState always
						// answers false, so only a LoopState on top can exclude.
						if (!lastBlock.containsInInitializer((VariableDeclarationFragment) node)) {
							((BlockState) blockStack.peek()).addModifiedVar((IVariableBinding) bind);
						}
					}
		
				}
			}
			return true;
		}
		
		/**
		 * Changes outside any loop are dropped because no state is open to hold them.
		 */
		private void addModifiedVar(IVariableBinding moddedVar)
		{
			SimpleStack blockStack = ((SimpleStack)typeStateStack.peek());
			if (!blockStack.isEmpty()) {
				((BlockState) blockStack.peek()).addModifiedVar(moddedVar);
			}
		}
		
		/**
		 * Ordered ratings: 2 means the expression can change, 1 is returned for variables in the
		 * possibly-changed set, 0 means nothing in it changes. The combining helpers take minimum
		 * and maximum, so the numeric order matters.
		 */
		private static final int ALL_EXPRESSIONS_MUST_BE_MODIFIED = 2;
		private static final int ANY_EXPRESSION_MUST_BE_MODIFIED = 1;
		private static final int NO_EXPRESSIONS_NEED_TO_BE_MODIFIED = 0;
		
		/**
		 * Operators whose result can change as soon as any one operand changes: for i < n, a
		 * change to i alone is enough.
		 */
		private static final Set INFIX_OPERS_WHICH_REQUIRE_ANY_TO_CHANGE;
		
		static
		{
			INFIX_OPERS_WHICH_REQUIRE_ANY_TO_CHANGE = new HashSet();
			INFIX_OPERS_WHICH_REQUIRE_ANY_TO_CHANGE.add(InfixExpression.Operator.TIMES);
			INFIX_OPERS_WHICH_REQUIRE_ANY_TO_CHANGE.add(InfixExpression.Operator.DIVIDE);
			INFIX_OPERS_WHICH_REQUIRE_ANY_TO_CHANGE.add(InfixExpression.Operator.REMAINDER); 
			INFIX_OPERS_WHICH_REQUIRE_ANY_TO_CHANGE.add(InfixExpression.Operator.PLUS);
			INFIX_OPERS_WHICH_REQUIRE_ANY_TO_CHANGE.add(InfixExpression.Operator.MINUS);
			INFIX_OPERS_WHICH_REQUIRE_ANY_TO_CHANGE.add(InfixExpression.Operator.LEFT_SHIFT);
			INFIX_OPERS_WHICH_REQUIRE_ANY_TO_CHANGE.add(InfixExpression.Operator.RIGHT_SHIFT_SIGNED);
			INFIX_OPERS_WHICH_REQUIRE_ANY_TO_CHANGE.add(InfixExpression.Operator.RIGHT_SHIFT_UNSIGNED);
			INFIX_OPERS_WHICH_REQUIRE_ANY_TO_CHANGE.add(InfixExpression.Operator.LESS);
			INFIX_OPERS_WHICH_REQUIRE_ANY_TO_CHANGE.add(InfixExpression.Operator.LESS_EQUALS);
			INFIX_OPERS_WHICH_REQUIRE_ANY_TO_CHANGE.add(InfixExpression.Operator.GREATER);
			INFIX_OPERS_WHICH_REQUIRE_ANY_TO_CHANGE.add(InfixExpression.Operator.GREATER_EQUALS);
			INFIX_OPERS_WHICH_REQUIRE_ANY_TO_CHANGE.add(InfixExpression.Operator.EQUALS);
			INFIX_OPERS_WHICH_REQUIRE_ANY_TO_CHANGE.add(InfixExpression.Operator.NOT_EQUALS);
			INFIX_OPERS_WHICH_REQUIRE_ANY_TO_CHANGE.add(InfixExpression.Operator.XOR);
		}
		
		/**
		 * The violation spans the whole loop statement, from its start offset to start plus
		 * length, and carries no parameters.
		 */
		private AuditViolationImpl makeViolation(Statement node) {
			return new AuditViolationImpl(VIOLATION_ID, getContext(), node.getStartPosition(), node.getStartPosition() + node.getLength(), AbstractAuditRule.EMPTY_PARAMETERS);
		}
		
		/**
		 * Node in the state tree for an if statement: holds the condition guarding its branch, the
		 * keys of variables changed directly in it and its child states. Exits recorded in it
		 * climb through parent, picking up this condition.
		 */
		private class BlockState {
			BlockState parent;
			/**
			 * Holds keys from IVariableBinding.getKey rather than bindings, matching the keys
			 * isModified looks up.
			 */
			Set modifiedVars = new HashSet();
			
			Expression condition = null;
			
			List childStates = new ArrayList();

			Statement node;
			String label;
			
			
			/**
			 * Takes the label from an enclosing labeled statement so labeled break and continue
			 * can find where to stop.
			 */
			BlockState (Statement node, Expression condition) {
				this.node = node;

				if (node.getParent() instanceof LabeledStatement)
				{
					this.label = ((LabeledStatement) node.getParent()).getLabel().getIdentifier();
				}
				this.condition = condition;
				
			}

			/**
			 * Sets the label directly instead of reading it from the parent node.
			 */
			BlockState (Statement node, String label, Expression condition) {
				this.node = node;
				this.label = label;
				this.condition = condition;
				
			}
			
			void setParent(BlockState parent)
			{
				this.parent = parent;
			}
			
			ASTNode getNode()
			{
				return this.node;
			}
			
			String getLabel()
			{
				return label;
			}
			
			void addModifiedVar(IVariableBinding bind)
			{
				this.modifiedVars.add(bind.getKey());
			}
			
			void addChild(BlockState newChild)
			{
				this.childStates.add(newChild);
				newChild.setParent(this);
			}
			
			/**
			 * Returns the keys known to change in this branch: the caller's set plus this state's
			 * and its children's changes, but only when there is no condition or the condition
			 * itself rates 2 with mustBecome true; otherwise the result is empty and the branch's
			 * changes are ignored.
			 */
			Set getGuaranteedModifiedVars(Set guaranteedModifiedVars) {
				Set returnSet = new HashSet();

				if (condition == null || isModified(condition, EMPTY_SET, guaranteedModifiedVars, true) == ALL_EXPRESSIONS_MUST_BE_MODIFIED) {
					returnSet.addAll(guaranteedModifiedVars);
					returnSet.addAll(modifiedVars);
					for (Iterator children = childStates.iterator(); children.hasNext();)
					{
						// Each child receives the set built so far, so its condition is judged
						// against this state's changes and those of earlier children.
						returnSet.addAll(((BlockState) children.next()).getGuaranteedModifiedVars(returnSet));
					}
				}
				
				return returnSet;
				
			}

			/**
			 * Return or throw: adds this if's condition, when present, and passes the growing list
			 * up to the parent.
			 */
			void addFullTermination(ArrayList conditionsLeadingTo)
			{
				if (this.condition != null)
				{
					conditionsLeadingTo.add(condition);
				}
				if (parent != null)
				{
					parent.addFullTermination(conditionsLeadingTo);
				}
			}

			/**
			 * Labeled break form: inclusive, so the labeled loop itself records the exit.
			 */
			void addPartialTermination(ArrayList conditionsLeadingTo, String labelToGoTo)
			{
				addPartialTermination(conditionsLeadingTo, labelToGoTo, true);
			}
			
			void addPartialTermination(ArrayList conditionsLeadingTo, String labelToGoTo, boolean inclusive)
			{
				// Stops at once, adding nothing, when this state itself carries the target label.
				if (!labelToGoTo.equals(this.label))
				{
					if (this.condition != null)
					{
						conditionsLeadingTo.add(condition);
					}
					// With inclusive false the walk also ends before a parent carrying the label.
					if (parent != null && (inclusive || !labelToGoTo.equals(parent.getLabel())))
					{
						parent.addPartialTermination(conditionsLeadingTo, labelToGoTo, inclusive);
					}
				}
			}
			
			/**
			 * Unlabeled break: collects if conditions on the way up until the nearest loop, which
			 * records the exit and stops.
			 */
			void addSingleTermination(ArrayList conditionsLeadingTo)
			{
				if (this.condition != null)
				{
					conditionsLeadingTo.add(condition);
				}
				if (parent != null)
				{
					parent.addSingleTermination(conditionsLeadingTo);
				}
			}

			/**
			 * An if has no for initializers, so nothing is excluded here.
			 */
			boolean containsInInitializer(VariableDeclarationFragment frag) {
				return false;
			}
		}
		
		/**
		 * State for a for, while or do loop: keeps every way the loop can end, each a list of
		 * guarding conditions, and rates them when the loop's end visit arrives.
		 */
		private class LoopState extends BlockState {
			/**
			 * Each entry is a List of Expression; the first holds the loop's own condition, which
			 * is null for for (;;).
			 */
			private ArrayList waysToTerminate = new ArrayList();
			private Set variableDeclarationFragmentsInInitializer = new HashSet();
			
			/**
			 * A loop with no condition starts with the way [null], which rates 0 because
			 * isModified returns 0 for null.
			 */
			LoopState (Statement node, Expression condition) {
				super(node, condition);
				List newWayToTerminate = new ArrayList();
				newWayToTerminate.add(condition);
			   	this.waysToTerminate.add(newWayToTerminate);
			}

			LoopState (Statement node, String label, Expression condition) {
				super(node, label, condition);
				List newWayToTerminate = new ArrayList();
				newWayToTerminate.add(condition);
			   	this.waysToTerminate.add(newWayToTerminate);
			}
			
			/**
			 * Unlike an if, a loop's changes always count, whatever its condition, and are merged
			 * with those of its children.
			 */
			Set getGuaranteedModifiedVars(Set guaranteedModifiedVars) {
				Set returnSet = new HashSet();
				returnSet.addAll(guaranteedModifiedVars);
				returnSet.addAll(modifiedVars);
				for (Iterator children = childStates.iterator(); children.hasNext();)
				{
					returnSet.addAll(((BlockState) children.next()).getGuaranteedModifiedVars(returnSet));
				}
				
				return returnSet;
				
			}
			
			/**
			 * Returns the highest rating across all ways, stopping early at 2; each way is rated
			 * with allAreModified, so it counts only if every guarding condition can change.
			 * Example: while (i < n) { i++; } records i's key, so the way [i < n] rates through
			 * anyAreModified([i, n]) to 2 and the loop is not flagged.
			 */
			int willTerminate(Set guaranteedModifiedVars) {
				int willTerminate = NO_EXPRESSIONS_NEED_TO_BE_MODIFIED;
				for (Iterator it = waysToTerminate.iterator(); it.hasNext() && willTerminate < ALL_EXPRESSIONS_MUST_BE_MODIFIED;)
				{
					int isModified = allAreModified((List) it.next(), EMPTY_SET, getGuaranteedModifiedVars(guaranteedModifiedVars), false);
					if (isModified > willTerminate)
					{
						willTerminate = isModified;
					}
				}
				return willTerminate;
			}

			/**
			 * Stores a copy because the same list keeps growing as outer if states add their
			 * conditions, then forwards it; this loop's own condition is not added.
			 */
			void addFullTermination(ArrayList conditionsLeadingTo)
			{
				waysToTerminate.add(conditionsLeadingTo.clone());
				if (parent != null)
				{
					parent.addFullTermination(conditionsLeadingTo);
				}
			}

			/**
			 * Stores a copy as an exit before checking labels, then forwards unless this loop
			 * carries the target label or, for a continue, the parent does.
			 */
			void addPartialTermination(ArrayList conditionsLeadingTo, String labelToGoTo, boolean inclusive)
			{
				waysToTerminate.add(conditionsLeadingTo.clone());
				if (!labelToGoTo.equals(this.label) && parent != null && (inclusive || !labelToGoTo.equals(parent.getLabel())))
				{
					parent.addPartialTermination(conditionsLeadingTo, labelToGoTo, inclusive);
				}
			}
			
			/**
			 * Stores the list itself and stops, since an unlabeled break leaves only this loop; no
			 * copy is needed because nothing else receives the list afterwards.
			 */
			void addSingleTermination(ArrayList conditionsLeadingTo)
			{
				waysToTerminate.add(conditionsLeadingTo);
			}
			
			/**
			 * Checked later by containsInInitializer as each fragment is visited.
			 */
			void addVarDeclarationFragmentsToExclude(Collection frags) {
				this.variableDeclarationFragmentsInInitializer.addAll(frags);
			}

			boolean containsInInitializer(VariableDeclarationFragment frag) {
				return this.variableDeclarationFragmentsInInitializer.contains(frag);
			}
		}
		
		/**
		 * Rates how far an expression can change between iterations, returning 0, 1 or 2;
		 * mustBecome selects the rule for && and ||.
		 */
		private int isModified(Expression node, Set possiblyModifiedVars, Set guaranteedModifiedVars, boolean mustBecome)
		{	
			node = ASTNodeUtilities.unwrap(node);
			
			// Null, literals, array creations and initializers, type literals and declaration
			// expressions cannot change, so they rate 0.
			if (node != null &&
					!(node instanceof ArrayCreation) &&
					!(node instanceof ArrayInitializer) &&
					!(node instanceof BooleanLiteral) &&
					!(node instanceof CharacterLiteral) &&
					!(node instanceof NullLiteral) &&
					!(node instanceof NumberLiteral) && 
					!(node instanceof StringLiteral) &&
					!(node instanceof TypeLiteral) &&
					!(node instanceof VariableDeclarationExpression)
			)
			{
				
				// Calls, object creation and annotations always rate as changing, so a loop
				// condition such as it.hasNext() is never flagged.
				if (node instanceof ClassInstanceCreation 
						|| node instanceof MethodInvocation  
						|| node instanceof Annotation 
						|| node instanceof SuperMethodInvocation)
				{
					return ALL_EXPRESSIONS_MUST_BE_MODIFIED;
				}
				
				// For a[i] the larger rating of array and index is used.
				if (node instanceof ArrayAccess) 
				{
					
					return Math.max(isModified(((ArrayAccess) node).getArray(), possiblyModifiedVars, guaranteedModifiedVars, mustBecome), isModified(((ArrayAccess) node).getIndex(), possiblyModifiedVars, guaranteedModifiedVars, mustBecome));
				}
				
				if (node instanceof Assignment) 
				{
					
					// A plain assignment rates as its right side; a compound one such as x += 1
					// changes its target by itself and rates 2.
					if (((Assignment) node).getOperator().equals(Assignment.Operator.ASSIGN))
					{
						return isModified(((Assignment) node).getRightHandSide(), possiblyModifiedVars, guaranteedModifiedVars, mustBecome);
					} else {
						return ALL_EXPRESSIONS_MUST_BE_MODIFIED;
					}
				}
				
				// A conditional can change if its test or either branch can.
				if (node instanceof ConditionalExpression) 
				{
					ConditionalExpression ce = (ConditionalExpression) node;
					List expressions = new ArrayList(3);
					expressions.add(ce.getExpression());
					expressions.add(ce.getThenExpression());
					expressions.add(ce.getElseExpression());
					return anyAreModified(expressions, possiblyModifiedVars, guaranteedModifiedVars, mustBecome);
				}
				
				if (node instanceof FieldAccess) 
				{
					return ALL_EXPRESSIONS_MUST_BE_MODIFIED; 
				
				}
				
				if (node instanceof InfixExpression) 
				{
					InfixExpression infix = (InfixExpression) node;
					List expressions = new ArrayList();
					
					expressions.add(infix.getLeftOperand());
					expressions.add(infix.getRightOperand());
					expressions.addAll(infix.extendedOperands());
					
					if (INFIX_OPERS_WHICH_REQUIRE_ANY_TO_CHANGE.contains(infix.getOperator())) {
						
						return anyAreModified(expressions, possiblyModifiedVars, guaranteedModifiedVars, mustBecome);
							
					} else if (infix.getOperator().equals(InfixExpression.Operator.AND) || infix.getOperator().equals(InfixExpression.Operator.CONDITIONAL_AND)) {
						
						// For && in an if condition every operand must change to rate 2, while in
						// a loop condition one changing operand suffices; while (a && b) with only
						// a changed rates 2.
						if (mustBecome) {
							return allAreModified(expressions, possiblyModifiedVars, guaranteedModifiedVars, mustBecome);
						}
						else
						{
							return anyAreModified(expressions, possiblyModifiedVars, guaranteedModifiedVars, mustBecome);
						}
							
					} else if (infix.getOperator().equals(InfixExpression.Operator.OR) || infix.getOperator().equals(InfixExpression.Operator.CONDITIONAL_OR)) {
							
						// || is the mirror case: in a loop condition every operand must change, so
						// while (a || b) with only a changed rates 0.
						if (mustBecome) {
							return anyAreModified(expressions, possiblyModifiedVars, guaranteedModifiedVars, mustBecome);
						} else {
							return allAreModified(expressions, possiblyModifiedVars, guaranteedModifiedVars, mustBecome);
						}
					}
				}
				
				// Only the tested value matters; the type on the right is fixed.
				if (node instanceof InstanceofExpression) {
					return isModified(((InstanceofExpression) node).getLeftOperand(), possiblyModifiedVars, guaranteedModifiedVars, mustBecome);
				}
				
				// Names are resolved and rated by binding in the overload below.
				if (node instanceof Name) {
					return isModified(((Name) node).resolveBinding(), possiblyModifiedVars, guaranteedModifiedVars, mustBecome);
				}
				
				if (node instanceof PostfixExpression) {
					return isModified(((PostfixExpression) node).getOperand(), possiblyModifiedVars, guaranteedModifiedVars, mustBecome);
				}
				
				// ++ and -- inside a condition change their operand each time it runs, so they
				// rate 2; the other prefix operators rate as their operand.
				if (node instanceof PrefixExpression) {
					PrefixExpression.Operator operator = ((PrefixExpression) node).getOperator();
					
					if (operator != PrefixExpression.Operator.PLUS &&
							operator != PrefixExpression.Operator.MINUS &&
							operator != PrefixExpression.Operator.NOT &&
							operator != PrefixExpression.Operator.COMPLEMENT) { 
						return ALL_EXPRESSIONS_MUST_BE_MODIFIED;
					}
					
					return isModified(((PrefixExpression) node).getOperand(), possiblyModifiedVars, guaranteedModifiedVars, mustBecome);
				}
				
				if (node instanceof SuperFieldAccess) {
					return ALL_EXPRESSIONS_MUST_BE_MODIFIED;
				}
				
				// A qualified this resolves to a type binding, which the binding overload rates 2;
				// an unqualified this also rates 2.
				if (node instanceof ThisExpression) {
					Name qualifier = ((ThisExpression) node).getQualifier();
					if (qualifier != null)
					{
						return isModified(qualifier.resolveBinding(), possiblyModifiedVars, guaranteedModifiedVars, mustBecome);
					}
					else
					{
						return ALL_EXPRESSIONS_MUST_BE_MODIFIED;
					}
				}
			} else {
				// Covers null and the constant expression kinds excluded above.
				return NO_EXPRESSIONS_NEED_TO_BE_MODIFIED;
			}
			
			// Expressions not handled above are treated as unmodified
			return NO_EXPRESSIONS_NEED_TO_BE_MODIFIED;
		}

		/**
		 * Fields and any binding that is not a variable, including null, rate 2; a local rates 2
		 * only when its key is in the guaranteed set, 1 when in the possible set, otherwise 0.
		 */
		public int isModified(IBinding bind, Set possiblyModifiedVars, Set guaranteedModifiedVars, boolean mustBecome)
		{
			if (bind instanceof IVariableBinding)
			{		
				if (((IVariableBinding) bind).isField()) return ALL_EXPRESSIONS_MUST_BE_MODIFIED;
				
				String key = bind.getKey();
				
				if (guaranteedModifiedVars.contains(key)) return ALL_EXPRESSIONS_MUST_BE_MODIFIED;
				
				if (possiblyModifiedVars.contains(key)) return ANY_EXPRESSION_MUST_BE_MODIFIED;
				
				return NO_EXPRESSIONS_NEED_TO_BE_MODIFIED;
			}
			
			return ALL_EXPRESSIONS_MUST_BE_MODIFIED;
		}
		
		/**
		 * Minimum rating over the list, stopping at 0; an empty or null list rates 2, so a break
		 * with no guarding if makes its way count as changing.
		 */
		public int allAreModified(List expressions, Set possiblyModifiedVars, Set guaranteedModifiedVars, boolean mustBecome)
		{
			int modified = ALL_EXPRESSIONS_MUST_BE_MODIFIED;
			
			if (expressions != null) {
				for (Iterator it = expressions.iterator(); it.hasNext() && modified > NO_EXPRESSIONS_NEED_TO_BE_MODIFIED;)
				{	
					int currentModifiedStatus = isModified((Expression)it.next(), possiblyModifiedVars, guaranteedModifiedVars, mustBecome);
					if (currentModifiedStatus < modified) modified = currentModifiedStatus;
				}
			}
			
			return modified;
		}
		
		/**
		 * Maximum rating over the list, stopping at 2; an empty or null list rates 0.
		 */
		public int anyAreModified(List expressions, Set possiblyModifiedVars, Set guaranteedModifiedVars, boolean mustBecome)
		{
			int modified = NO_EXPRESSIONS_NEED_TO_BE_MODIFIED;
			
			if (expressions != null) {
				for (Iterator it = expressions.iterator(); it.hasNext() && modified < ALL_EXPRESSIONS_MUST_BE_MODIFIED;)
				{	
					int currentModifiedStatus = isModified((Expression)it.next(), possiblyModifiedVars, guaranteedModifiedVars, mustBecome);
					if (currentModifiedStatus > modified) modified = currentModifiedStatus;
				}
			}
			
			return modified;
		}
	}
}
