/*
 * Reports assignments written inside the condition of an if, while, do-while or for statement,
 * such as if (x = y). The rule accepts Java compilation units and JSP scriptlets and reports
 * itself as enabled by default. Each statement visit passes its condition to checkCondition.
 * checkCondition runs a separate visitor over just that expression and adds one violation per
 * assignment, covering the whole assignment.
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

import org.eclipse.jdt.core.dom.ASTVisitor;
import org.eclipse.jdt.core.dom.AnonymousClassDeclaration;
import org.eclipse.jdt.core.dom.Assignment;
import org.eclipse.jdt.core.dom.DoStatement;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.ForStatement;
import org.eclipse.jdt.core.dom.IfStatement;
import org.eclipse.jdt.core.dom.WhileStatement;

/**
 * AssignmentInCondition
 * 
 * 
 */
public class AssignmentInConditionAuditRule extends CompilationUnitAuditRule {
	
	/* (non-Javadoc)
	 * @see com.lanrivia.assist.eclipse.analysis.audit.core.AbstractAuditRule#isEnabledByDefault()
	 */
	public boolean isEnabledByDefault() {
		return true;
	}
	
	/* (non-Javadoc)
	 * @see com.lanrivia.assist.eclipse.analysis.audit.core.AbstractAuditRule#isAppropriateFor(com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTargetType)
	 */
	public boolean isAppropriateFor(AnalysisTargetType targetType) {
		if (!(targetType instanceof CompilationUnitAnalysisTargetType) && !(targetType instanceof JSPScriptletAnalysisTargetType)) {
			return false;
		}
		return true;
	}
	
	/* (non-Javadoc)
	 * @see com.lanrivia.assist.eclipse.analysis.audit.core.AbstractAuditRule#isAppropriateFor(com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget)
	 */
	public boolean isAppropriateFor(AnalysisTarget target) {
		if (!(target instanceof CompilationUnitAnalysisTarget) && !(target instanceof JSPScriptletAnalysisTarget)) {
			return false;
		}
		return true;
	}
	
	/* (non-Javadoc)
	 * @see com.lanrivia.assist.eclipse.analysis.audit.core.AbstractAuditRule#createAnalyzer(com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext)
	 */
	public Analyzer createAnalyzer(AnalysisContext context) {
		return new AssignmentInConditionCodeAuditor(this, context, this);
	}
	
	public static class AssignmentInConditionCodeAuditor extends AbstractCodeAuditor {
		final AssignmentInConditionAuditRule rule;

		public AssignmentInConditionCodeAuditor(AssignmentInConditionAuditRule rule,
												AnalysisContext context,
												AnalysisItem item) {
			super(context, item);
			this.rule = rule;
		}

		/* (non-Javadoc)
		 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.DoStatement)
		 */
		public boolean visit(DoStatement node) {
			// The condition of a do-while is checked like any other, and returning true still lets
			// the body be visited.
			checkCondition(node.getExpression());
			return true;
		}

		/* (non-Javadoc)
		 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.ForStatement)
		 */
		public boolean visit(ForStatement node) {
			// A for statement's condition is optional, as in for (;;), so getExpression can return
			// null and is only checked when present. The initializers and updaters of a for are
			// never checked.
			Expression expression = node.getExpression();
			if (expression != null) {
				checkCondition(expression);
			}
			return true;
		}

		/* (non-Javadoc)
		 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.IfStatement)
		 */
		public boolean visit(IfStatement node) {
			// Returning true lets statements nested in the branches be visited and have their own
			// conditions checked.
			checkCondition(node.getExpression());
			return true;
		}
		
		/* (non-Javadoc)
		 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.WhileStatement)
		 */
		public boolean visit(WhileStatement node) {
			checkCondition(node.getExpression());
			return true;
		}

		/**
		 * Reports every assignment inside the given condition, skipping anonymous class bodies.
		 */
		public void checkCondition(Expression expression) {
			// The inner visitor sees only this condition's subtree, so assignments elsewhere in
			// the statement are not reported.
			expression.accept(new ASTVisitor() {
				/* (non-Javadoc)
				 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.Assignment)
				 */
				public boolean visit(Assignment node) {
					// The range covers the full assignment: x = y starting at 10 gives 10 to 15.
					int startIndex = node.getStartPosition();
					int endIndex = startIndex + node.getLength();
					addViolation(new AuditViolationImpl("com.lanrivia.assist.eclipse.audit.assignmentInCondition.assignment",
																	getContext(),
																	startIndex,
																	endIndex,
																	AbstractAuditRule.EMPTY_PARAMETERS));
					// Returning true continues into the right side, so a chained a = b = c yields
					// two overlapping violations, one for the whole and one for b = c.
					return true;
				}
				
				public boolean visit(AnonymousClassDeclaration node) {
					// Anonymous class bodies inside a condition are not searched here, so
					// assignments in their methods are not reported as part of this condition.
					return false;
				}
			});
		}
	}
}
