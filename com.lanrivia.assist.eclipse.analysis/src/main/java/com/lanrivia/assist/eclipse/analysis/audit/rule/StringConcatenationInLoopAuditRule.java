/*
 * Flags string building inside loops in Java compilation units and JSP scriptlets: a String `+=`
 * in any loop, and a String `+` or `a.concat(b)` nested in an assignment that refers to its own
 * target. The rule object stores one boolean preference and creates the auditor, which walks the
 * AST keeping two stacks. One stack holds loop-depth counters per body and the other holds, per
 * context, the enclosing Assignment nodes. Method, initializer and type bodies push fresh frames
 * on both stacks, while calls push only a fresh assignment frame. Every push in a visit is undone
 * in the matching endVisit, so the stacks stay balanced.
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractAuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.util.AstMatchingNodeFinder;
import com.lanrivia.assist.eclipse.analysis.engine.compilationunit.CompilationUnitAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.compilationunit.CompilationUnitAnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPScriptletAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPScriptletAnalysisTargetType;
import com.lanrivia.eclipse.analysis.utilities.ast.ExpressionUtilities;
import com.lanrivia.eclipse.analysis.utilities.binding.ITypeBindingUtilities;

import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.AnnotationTypeDeclaration;
import org.eclipse.jdt.core.dom.AnonymousClassDeclaration;
import org.eclipse.jdt.core.dom.Assignment;
import org.eclipse.jdt.core.dom.ConstructorInvocation;
import org.eclipse.jdt.core.dom.DoStatement;
import org.eclipse.jdt.core.dom.EnhancedForStatement;
import org.eclipse.jdt.core.dom.EnumDeclaration;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.ForStatement;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.InfixExpression;
import org.eclipse.jdt.core.dom.Initializer;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.SuperConstructorInvocation;
import org.eclipse.jdt.core.dom.SuperMethodInvocation;
import org.eclipse.jdt.core.dom.WhileStatement;

/**
 * Options are read from the preference store on each use, so a change to the allow-constant option
 * applies at the next check without rebuilding the auditor.
 */
public class StringConcatenationInLoopAuditRule extends CompilationUnitAuditRule {


	/**
	 * Member placeholder that is used to build the preference key.
	 */
	protected final static String ALLOW_CONSTANT_EXPRESSIONS =
			".allowConstantExpressions"; //$NON-NLS-1$


	/**
	 * Gets the currently applied default option for this audit rule.
	 * 
	 * @return The currently applied default option for this audit rule.
	 */
	public boolean getAllowConstantExpressions() {
		// The key is the rule's preference identifier with the suffix appended; the setter builds
		// the identical key, and any difference would leave the two reading and writing separate
		// entries.
		String identifier = (new StringBuffer(String.valueOf(getPreferenceIdentifier()))).append(
				ALLOW_CONSTANT_EXPRESSIONS).toString();
		// The default is registered on every read so an unset key reads as true; without it the
		// store's boolean default of false would apply.
		getPreferenceStore().setDefault(identifier, true);
		return getPreferenceStore().getBoolean(identifier);
	}

	/**
	 * Sets the default option of this audit rule.
	 * 
	 * @param option The default option of this audit rule.
	 */
	public void setAllowConstantExpressions(boolean option) {
		// Must produce exactly the same key as getAllowConstantExpressions.
		String identifier = (new StringBuffer(String.valueOf(getPreferenceIdentifier()))).append(
				ALLOW_CONSTANT_EXPRESSIONS).toString();
		getPreferenceStore().setValue(identifier, option);
	}

	/*
	 * @see com.lanrivia.assist.eclipse.analysis.audit.core.IAuditRule#isEnabledByDefault()
	 */
	public boolean isEnabledByDefault() {
		return true;
	}

	/**
	 * @see AnalysisItem#isAppropriateFor(AnalysisTargetType)
	 *  
	 */
	public boolean isAppropriateFor(AnalysisTargetType targetType) {
		// Returns true for only these two target types.
		return targetType instanceof CompilationUnitAnalysisTargetType ||
				targetType instanceof JSPScriptletAnalysisTargetType;
	}

	/*
	 * @see AnalysisItem#isAppropriateFor(AnalysisTarget)
	 */
	public boolean isAppropriateFor(AnalysisTarget target) {
		return target instanceof CompilationUnitAnalysisTarget ||
				target instanceof JSPScriptletAnalysisTarget;
	}

	public Analyzer createAnalyzer(AnalysisContext context) {
		// The rule is passed twice: once as the typed reference the auditor uses to read its
		// preference, once as the parent analysis item.
		return new StringConcatenationInLoopCodeAuditor(this, context, this);
	}

	/**
	 * Auditor for the StringConcatenationInLoopAuditRule.
	 *  
	 */
	public static class StringConcatenationInLoopCodeAuditor extends AbstractCodeAuditor {

		/**
		 * Top entry counts the loop statements enclosing the current node within the innermost
		 * body; outer bodies keep their own counts lower down.
		 */
		protected int[] loopDepths;
		/**
		 * Each frame lists the Assignment nodes enclosing the current node, innermost last; only
		 * the top frame is consulted.
		 */
		protected Assignment[][] assignmentStack;
		/**
		 * Consulted at every reportable `+` to read the allow-constant option.
		 */
		final StringConcatenationInLoopAuditRule rule;

		public StringConcatenationInLoopCodeAuditor(
				StringConcatenationInLoopAuditRule rule,
				AnalysisContext context,
				AnalysisItem parent) {
			super(context, parent);
			this.rule = rule;
			this.loopDepths = new int[0];
			this.assignmentStack = new Assignment[0][];
			// Base frames let code outside any body still be counted, and let enterLoop and
			// enterAssignment find a frame to update.
			enterLoopContext();
			enterAssignmentContext();
		}

		/**
		 * Type and body declarations start fresh frames, so a loop or assignment outside them does
		 * not count for code inside.
		 */
		public boolean visit(AnnotationTypeDeclaration node) {
			enterLoopContext();
			enterAssignmentContext();
			return true;
		}

		public void endVisit(AnnotationTypeDeclaration node) {
			exitLoopContext();
			exitAssignmentContext();
		}

		/**
		 * Example: in `for (...) { new Runnable() { public void run() { s = s + x; } }; }` the
		 * anonymous body's frame has depth 0, so the inner concatenation is not reported.
		 */
		public boolean visit(AnonymousClassDeclaration node) {
			enterLoopContext();
			enterAssignmentContext();
			return true;
		}

		public void endVisit(AnonymousClassDeclaration node) {
			exitLoopContext();
			exitAssignmentContext();
		}

		/**
		 * Only a new assignment frame is pushed, so `+` in the arguments is not tied to an
		 * enclosing assignment while the loop count is kept.
		 */
		public boolean visit(ConstructorInvocation node) {
			enterAssignmentContext();
			return true;
		}

		public void endVisit(ConstructorInvocation node) {
			exitAssignmentContext();
		}

		/**
		 * Loops only adjust the top counter; the paired endVisit restores it, so nested loops give
		 * depth 2, 3 and so on.
		 */
		public boolean visit(DoStatement node) {
			enterLoop();
			return true;
		}

		public void endVisit(DoStatement node) {
			exitLoop();
		}

		public boolean visit(EnumDeclaration node) {
			enterLoopContext();
			enterAssignmentContext();
			return true;
		}

		public void endVisit(EnumDeclaration node) {
			exitLoopContext();
			exitAssignmentContext();
		}

		public boolean visit(EnhancedForStatement node) {
			enterLoop();
			return true;
		}

		public void endVisit(EnhancedForStatement node) {
			exitLoop();
		}

		public boolean visit(ForStatement node) {
			enterLoop();
			return true;
		}

		public void endVisit(ForStatement node) {
			exitLoop();
		}

		public boolean visit(Initializer node) {
			enterLoopContext();
			enterAssignmentContext();
			return true;
		}

		public void endVisit(Initializer node) {
			exitLoopContext();
			exitAssignmentContext();
		}

		public boolean visit(MethodDeclaration node) {
			enterLoopContext();
			enterAssignmentContext();
			return true;
		}

		public void endVisit(MethodDeclaration node) {
			exitLoopContext();
			exitAssignmentContext();
		}

		public boolean visit(MethodInvocation node) {
			// The cheap stack checks run first, so bindings are resolved only for calls named
			// concat inside a loop and an assignment.
			if (inLoop() && inAssignment() && node.getName().getIdentifier().equals("concat")) { //$NON-NLS-1$
				Expression expression = node.getExpression();
				List arguments = node.arguments();
				// A call with no receiver, or with other than one argument, is skipped silently.
				if (expression == null || arguments.size() != 1) {
					// Not a call to String.concat(String)
				} else if (ITypeBindingUtilities.isString(expression.resolveTypeBinding())
						&& ITypeBindingUtilities.isString(
								((Expression) arguments.get(0)).resolveTypeBinding())) {
					// Called last because it reads the top assignment frame, which inAssignment
					// has just shown to be non-empty. Example: `s = s.concat(t)` in a loop is
					// reported, `u = s.concat(t)` is not.
					if (rightSideReferencesLeftSide()) { // be sure to check this last
						int startIndex = node.getStartPosition();
						int endIndex = startIndex + node.getLength();
						addViolation(new AuditViolationImpl(
								"com.lanrivia.assist.eclipse.audit.stringConcatenationInLoop.invalid", //$NON-NLS-1$
								getContext(), startIndex, endIndex, EMPTY_PARAMETERS));
					}
				}
			}
			// Pushed for every invocation after the check, so in `s = s.concat(a + b)` the inner
			// `a + b` sees an empty frame and is not reported again.
			enterAssignmentContext();
			return true;
		}

		public void endVisit(MethodInvocation node) {
			exitAssignmentContext();
		}

		public boolean visit(SuperConstructorInvocation node) {
			enterAssignmentContext();
			return true;
		}

		public void endVisit(SuperConstructorInvocation node) {
			exitAssignmentContext();
		}

		public boolean visit(SuperMethodInvocation node) {
			enterAssignmentContext();
			return true;
		}

		public void endVisit(SuperMethodInvocation node) {
			exitAssignmentContext();
		}

		public boolean visit(WhileStatement node) {
			enterLoop();
			return true;
		}

		public void endVisit(WhileStatement node) {
			exitLoop();
		}

		/* handle +=  uses */
		public boolean visit(org.eclipse.jdt.core.dom.Assignment node) {
			// example:
			// String foo = "hello";
			// for (int i = 0; i < 10; i++) {
			//   foo += "world";
			// }
			if (inLoop()) {
				// Reported whenever the result type is String, with no assignment-frame or
				// constant-expression check.
				if (node.getOperator() == org.eclipse.jdt.core.dom.Assignment.Operator.PLUS_ASSIGN) {
					if (ITypeBindingUtilities.isString(node.resolveTypeBinding())) {
						int startIndex = node.getStartPosition();
						int endIndex = startIndex + node.getLength();
						addViolation(new AuditViolationImpl(
								"com.lanrivia.assist.eclipse.audit.stringConcatenationInLoop.invalid", //$NON-NLS-1$
								getContext(), startIndex, endIndex, EMPTY_PARAMETERS));
					}
				}
			}
			// Pushed even when nothing is reported, so `+` and concat calls in the right-hand side
			// see this assignment.
			enterAssignment(node);
			return true;
		}

		public void endVisit(org.eclipse.jdt.core.dom.Assignment node) {
			exitAssignment();
		}

		/* handle + uses inside of a loop and nested in an assignment */
		public boolean visit(InfixExpression node) {
			// Multi constructs will be parsed as nested infix expressions:
			// ((a + b) + c) + d
			if (inLoop() && inAssignment()) {
				if (node.getOperator() == InfixExpression.Operator.PLUS) {
					// Bindings are tried on the whole expression, then the left operand, then the
					// right one; if none resolves, the node is not reported but its children are
					// still visited.
					ITypeBinding theType = node.resolveTypeBinding();
					if (theType == null) {
						theType = node.getLeftOperand().resolveTypeBinding();
					}
					if (theType == null) {
						theType = node.getRightOperand().resolveTypeBinding();
					}
					if (theType == null) {
						return true;
					}
					if (ITypeBindingUtilities.isString(theType)) {
						// Kept last for the same reason as at the concat check. With the option
						// on, a `+` that ExpressionUtilities treats as constant is skipped.
						if (rightSideReferencesLeftSide()) { // Be sure to check this check last
							if (rule.getAllowConstantExpressions()
									&&
									ExpressionUtilities.isConstantExpression(node)) {
								// ignore the violation
							} else {
								int startIndex = node.getStartPosition();
								int endIndex = startIndex + node.getLength();
								addViolation(new AuditViolationImpl(
										"com.lanrivia.assist.eclipse.audit.stringConcatenationInLoop.invalid", //$NON-NLS-1$
										getContext(), startIndex, endIndex, EMPTY_PARAMETERS));
							}
						}
					}
				}
			}
			return true;
		}

		/*
		 * Using the loop depth stack to have proper loop
		 * concatenation as nested loops of inner and outer loops can make this
		 * difficult.
		 */

		protected void enterLoopContext() {
			// Push a new context with a loop depth of zero.
			int length = loopDepths.length;
			// Each push copies into an array one longer, leaving the existing frames untouched and
			// adding a zero count on top.
			int[] oldContext = new int[length + 1];
			System.arraycopy(loopDepths, 0, oldContext, 0, length);
			oldContext[length] = 0;
			loopDepths = oldContext;
		}

		/**
		 * Must follow a matching enterLoopContext; on an empty stack the array size would be -1
		 * and allocation throws NegativeArraySizeException.
		 */
		protected void exitLoopContext() {
			// Drop the innermost context; the stack shrinks by 1
			int length = loopDepths.length - 1;
			int[] oldContext = new int[length];
			System.arraycopy(loopDepths, 0, oldContext, 0, length);
			loopDepths = oldContext;
		}

		protected void enterLoop() {
			// With no frame there is nothing to count, so the loop is ignored.
			if (loopDepths.length <= 0) {
				// gone past the last loop, just throw it away
				return;
			}
			// Only the top frame changes, so leaving a body restores the outer body's count.
			loopDepths[loopDepths.length - 1]++;
		}

		protected void exitLoop() {
			if (loopDepths.length <= 0) {
				// gone past the last loop, just throw it away
				return;
			}
			loopDepths[loopDepths.length - 1]--;
		}

		protected boolean inLoop() {
			// Only the top frame is checked, so loops in an outer body never make an inner body
			// count as looping.
			if (loopDepths.length > 0 && loopDepths[loopDepths.length - 1] > 0) {
				return true;
			}
			return false;
		}

		protected void enterAssignmentContext() {
			// Push a new, empty assignment context.
			int length = assignmentStack.length;
			// New frame starts with no assignments, which makes inAssignment false until one is
			// visited.
			Assignment[][] oldContext = new Assignment[length + 1][];
			System.arraycopy(assignmentStack, 0, oldContext, 0, length);
			oldContext[length] = new Assignment[0];
			assignmentStack = oldContext;
		}

		protected void exitAssignmentContext() {
			// Drop the innermost context; the stack shrinks by 1
			int length = assignmentStack.length - 1;
			// Same precondition as exitLoopContext: must pair with an earlier
			// enterAssignmentContext.
			Assignment[][] oldContext = new Assignment[length][];
			System.arraycopy(assignmentStack, 0, oldContext, 0, length);
			assignmentStack = oldContext;
		}

		protected void enterAssignment(Assignment assignment) {
			if (assignmentStack.length <= 0) {
				// gone past the last context, just throw it away
				return;
			}
			// Appends the assignment as innermost in the top frame.
			int index = assignmentStack.length - 1;
			Assignment[] oldAssignments = assignmentStack[index];
			int length = oldAssignments.length;
			Assignment[] newAssignments = new Assignment[length + 1];
			System.arraycopy(oldAssignments, 0, newAssignments, 0, length);
			newAssignments[length] = assignment;
			assignmentStack[index] = newAssignments;
		}

		protected void exitAssignment() {
			if (assignmentStack.length <= 0) {
				// gone past the last context, just throw it away
				return;
			}
			int index = assignmentStack.length - 1;
			Assignment[] oldAssignments = assignmentStack[index];
			// Assumes the top frame is non-empty; an empty one gives size -1 and throws.
			int length = oldAssignments.length - 1;
			Assignment[] newAssignments = new Assignment[length];
			System.arraycopy(oldAssignments, 0, newAssignments, 0, length);
			assignmentStack[index] = newAssignments;
		}

		protected boolean inAssignment() {
			// False with no frame; otherwise true when the top frame holds at least one
			// assignment, so a call-argument frame hides outer assignments.
			if (assignmentStack.length <= 0) {
				return false;
			}
			Assignment[] assignments = assignmentStack[assignmentStack.length - 1];
			if (assignments.length > 0) {
				// currently assigned to some expression. Don't worry about the specifics
				return true;
			}
			return false;
		}

		protected boolean rightSideReferencesLeftSide() { // only call this while inside an assignment
			// Precondition: the top frame holds an assignment, otherwise the index -1 throws
			// ArrayIndexOutOfBoundsException.
			Assignment[] assignments = assignmentStack[assignmentStack.length - 1];
			Assignment assignment = assignments[assignments.length - 1]; // get innermost access
			Assignment.Operator operator = assignment.getOperator();
			// Any operator other than plain `=` counts as a self-reference; for `s += a + b` in a
			// loop the inner `+` is reported along with the `+=`.
			if (operator != Assignment.Operator.ASSIGN) {
				return true; // += is handled earlier. Just pop out
			}
			// Any node AstMatchingNodeFinder returns for the right-hand side against the left-hand
			// side counts as a reference, e.g. `s = s + x` yields true and `s = t + x` false.
			ASTNode[] matches =
					AstMatchingNodeFinder.findMatchingNodes(assignment.getRightHandSide(), assignment
							.getLeftHandSide());
			if (matches.length > 0) {
				return true;
			}
			return false;
		}

	}

}
