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
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPScriptletAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPScriptletAnalysisTargetType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ArrayAccess;
import org.eclipse.jdt.core.dom.Assignment;
import org.eclipse.jdt.core.dom.Block;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.ForStatement;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.SingleVariableDeclaration;

/**
 * Looking for explicit assignments to for loop variables and method parameters
 */
public class QuestionableAssignmentAuditRule extends CompilationUnitAuditRule {
		
	/**
	 * The key for configuring whether for loop variables are reported
	 */
	private static final String SHOW_FOR_LOOP_VARIABLES_PARAMETER_NAME = "com.lanrivia.assist.eclipse.audit.questionableAssignment.showForLoopVariables";

	/**
	 * Returns whether for loop variables are to be checked
	 * 
	 * @return boolean
	 *         <code>true</code> if they are
	 */
	public boolean getShowForLoopVariables() {
		return getBooleanConfigurationParameter(SHOW_FOR_LOOP_VARIABLES_PARAMETER_NAME, true);
	}

	/**
	 * Sets whether assignments to for loop variables are to be reported by this rule
	 * 
	 * @param report
	 *            whether to report assignments to for loop variables
	 */
	public void setShowForLoopVariables(boolean report) {
		setConfigurationParameter(SHOW_FOR_LOOP_VARIABLES_PARAMETER_NAME, report);
	}
	
	/**
	 * The key for configuring whether the method parameters are reported
	 */
	protected static final String SHOW_METHOD_PARAMETERS_PARAMETER_NAME = "com.lanrivia.assist.eclipse.audit.questionableAssignment.showMethodParameters";

	/**
	 * Returns whether methods parameters are to be checked
	 * 
	 * @return boolean
	 *         <code>true</code> if they are
	 */
	public boolean getShowMethodParameters() {
		return getBooleanConfigurationParameter(SHOW_METHOD_PARAMETERS_PARAMETER_NAME, true);
	}

	/**
	 * Sets whether methods parameters are to be reported by this rule
	 * 
	 * @param report
	 *            whether of not to report questionable assignment to method parameters is to be reported
	 */
	public void setShowMethodParameters(boolean report) {
		setConfigurationParameter(SHOW_METHOD_PARAMETERS_PARAMETER_NAME, report);
	}

	/**
	 * Returns true as default is to always report violations
	 * 
	 * @return boolean
	 *
	 * @see com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem#isEnabledByDefault()
	 */
	public boolean isEnabledByDefault() {
		return true;
	}
	
	/**
	 * Returns the default severity for this rule
	 * 
	 * @return int
	 *         the default severity for this rule
	 */
	public int getDefaultSeverity() {
		return LOW_SEVERITY;
	}

	/**
	 * Returns true if the target type is a compilation unit or a JSP scriptlet target type
	 * 
	 * @return boolean
	 *
	 * @see com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem#isAppropriateFor(com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTargetType)
	 */
	public boolean isAppropriateFor(AnalysisTargetType targetType) {
		return (targetType instanceof CompilationUnitAnalysisTargetType || targetType instanceof JSPScriptletAnalysisTargetType);
	}
	
	/**
	 * Returns true if the analysis target wraps a CompilationUnit or a JSP scriptlet.
	 *
	 * @param target
	 * 			the target to test for appropriateness
	 * 
	 * @return boolean
	 * 
	 * @see com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem#isAppropriateFor(com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget)
	 */
	public boolean isAppropriateFor(AnalysisTarget target) {
		return (target instanceof CompilationUnitAnalysisTarget|| target instanceof JSPScriptletAnalysisTarget);
	}

	/**
	 * Creates the auditor that performs this rule's analysis
	 */
	public Analyzer createAnalyzer(AnalysisContext context) {		
		return new QuestionableAssignmentCodeAuditor(this, context, this);
	}
	
	/**
	 * A class to perform the analysis of variable assignments
	 */
	public static class QuestionableAssignmentCodeAuditor extends AbstractCodeAuditor {
		/**
		 * The rule
		 */
		final QuestionableAssignmentAuditRule rule;
		/**
		 * Whether to show for loop variables
		 */
		private boolean showForLoopVariables;
		/**
		 * Whether to show method parameters
		 */
		private boolean showMethodParameters;
		/**
		 * The current set of method parameters
		 */
		private List methodParameters;
		/**
		 * The current set of for loop variables
		 */
		private List forLoopVariables;
		
		/**
		 * Keep a count of nesting depth for better handling of for loops
		 */
		private int inForLoops;
		
		/**
		 * Indicates when declarations are being gathered
		 */
		private boolean gatheringVariables;
		
		/**
		 * Creates a code auditor
		 * 
		 * @param context
		 * 			the context to audit
		 * @param item
		 * 			the rule associated with this auditor
		 * 
		 */
		public QuestionableAssignmentCodeAuditor(QuestionableAssignmentAuditRule rule, AnalysisContext context, AnalysisItem item) {
			super(context, item);
			this.rule = rule;
			
			methodParameters = new ArrayList();
			forLoopVariables = new ArrayList();
			inForLoops = 0;
			gatheringVariables = false;
			
			// Settings are read once here, so later changes do not affect an auditor already
			// created.
			showForLoopVariables = rule.getShowForLoopVariables();
			showMethodParameters = rule.getShowMethodParameters();
		}		
		
		/**
		 * Indicate entering a for loop and start investigating
		 */
		public boolean visit(ForStatement node) {
			// A nested loop raises the depth and restarts gathering for its own header.
			inForLoops++;
			gatheringVariables = true;
			return true;
		}
		
		/**
		 * Indicate the end of a for loop
		 */
		public void endVisit(ForStatement node) {
			// Loop variables are cleared only when the outermost loop ends. An outer loop's
			// variable therefore stays reportable inside a nested loop and after the inner loop
			// finishes.
			gatheringVariables = false;
			if (--inForLoops == 0) {
				forLoopVariables.clear();
			}
		}
		
		/**
		 * Indicate the start of an internal block
		 */
		public boolean visit(Block node) {
			// The first block reached ends header gathering, so names used in the loop body are
			// not added as loop variables.
			gatheringVariables = false;
			return true;
		}

		/**
		 * Add an identifier to the set of for loop variables while the loop header is being gathered,
		 * unless the name is part of a qualified name
		 * 
		 * @param node
		 * 			a simple name
		 */
		public boolean visit(SimpleName node) {
			// Every simple name in the header is collected, not only declared variables. In a
			// qualified name such as `args.length`, both parts have a QualifiedName parent and are
			// skipped.
			if (gatheringVariables && node.getParent().getNodeType() != ASTNode.QUALIFIED_NAME) {
				forLoopVariables.add(node.getIdentifier());
			}
			return true;
		}

		/**
		 * Collect method parameters
		 * @param node
		 * 		a method declaration
		 */
		public boolean visit(MethodDeclaration node) {
			for (Iterator params = node.parameters().iterator(); params.hasNext(); ) {
				SingleVariableDeclaration param = (SingleVariableDeclaration) params.next();
				methodParameters.add(param.getName().getIdentifier());
			}
			return true;
		}

		/**
		 * Discard method parameters
		 */
		public void endVisit(MethodDeclaration node) {
			for (Iterator params = node.parameters().iterator(); params.hasNext(); ) {
				SingleVariableDeclaration param = (SingleVariableDeclaration) params.next();
				// The list acts as a multiset and each parameter is removed once. When an inner
				// method, such as one in an anonymous class, repeats an outer parameter name, the
				// outer entry survives the inner method's end.
				methodParameters.remove(param.getName().getIdentifier());
			}
		}

		/**
		 * Looks for assignments to variables where they are prohibited
		 */
		public boolean visit(Assignment node) {
			String leftName = getIdentifierFor(node.getLeftHandSide());
			// Assignments seen while a loop header is still being gathered, such as an updater `i
			// += 2`, are not reported as loop-variable assignments. Only those after the body
			// starts are reported.
			if (!gatheringVariables && showForLoopVariables && forLoopVariables.contains(leftName)) {
				AuditViolationImpl violation = new AuditViolationImpl("com.lanrivia.assist.eclipse.audit.questionableAssignment.forLoopVariable", getContext(), node.getStartPosition(), node.getStartPosition()+node.getLength(), new String[] {getSource(node)});
				addResolutionToDelete(violation, node);
				addViolation(violation);
			}
			// Parameters are checked whatever the header state. One assignment can raise both
			// violations when a name is both a loop variable and a parameter.
			if (showMethodParameters && methodParameters.contains(leftName)) {
				AuditViolationImpl violation = new AuditViolationImpl("com.lanrivia.assist.eclipse.audit.questionableAssignment.methodParameter", getContext(), node.getStartPosition(), node.getStartPosition()+node.getLength(), new String[] {getSource(node)});
				addResolutionToDelete(violation, node);
				addViolation(violation);
			}
			// Returning false skips the children, so an assignment nested in the right-hand side,
			// as in `a = b = c`, is never examined.
			return false;
		}
		
		/**
		 * Returns the name assigned to, for a simple name or an array access on a simple name
		 */
		private String getIdentifierFor(Expression expression) {
			// Returns null for any other target, such as the field access `this.x`. Null never
			// matches a collected name, so such assignments are not reported. `arr[i] = v` counts
			// as an assignment to arr.
			String identifier = null;
			if (expression != null) {
				int nodeType = expression.getNodeType();
				if (ASTNode.ARRAY_ACCESS == nodeType) {
					Expression arrayAccess = ((ArrayAccess) expression).getArray();
					if (arrayAccess.getNodeType() == ASTNode.SIMPLE_NAME) {
						identifier = ((SimpleName) arrayAccess).getIdentifier();
					}
				} else if (ASTNode.SIMPLE_NAME == nodeType) {
					identifier = ((SimpleName) expression).getIdentifier();
				}
			}
			return identifier;
		}
	}
}
