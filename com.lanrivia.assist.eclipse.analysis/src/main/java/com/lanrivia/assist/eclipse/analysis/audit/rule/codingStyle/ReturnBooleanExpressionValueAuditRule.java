/*
 * Flags an if-else whose two branches do nothing but return opposite boolean literals, and
 * proposes replacing the whole statement with a single return of the condition or its negation.
 * The rule accepts Java compilation units and JSP scriptlets, and createAnalyzer builds the
 * auditor whose visit method the analysis engine calls for each IfStatement. The visitor reads
 * each branch through findBooleanReturnValue. When the two literals differ,
 * createReturnExprViolation records the statement's range and the replacement text.
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule.codingStyle;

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

import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.Block;
import org.eclipse.jdt.core.dom.BooleanLiteral;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.IfStatement;
import org.eclipse.jdt.core.dom.ParenthesizedExpression;
import org.eclipse.jdt.core.dom.ReturnStatement;
import org.eclipse.jdt.core.dom.Statement;

/**
 * Rule for detecting the rewriting of a Boolean expression as an if-then-else.
 */
public class ReturnBooleanExpressionValueAuditRule extends CompilationUnitAuditRule{
	//---------------------------------------------------------------
	// rule violation IDs

	protected static final String RETURNEXPR_VIOLATION_ID = "com.lanrivia.assist.eclipse.analysis.audit.rule.codingStyle.returnBooleanExpressionValue.returnExpr";
	
	//---------------------------------------------------------------

	@Override
	public boolean isEnabledByDefault(){
		// Returns true, so this rule is active without being switched on.
		return true;
	}

	@Override
	public boolean isAppropriateFor(AnalysisTargetType targetType){
		// Only Java compilation units and JSP scriptlets are checked; any other target type is
		// rejected.
		if(!(targetType instanceof CompilationUnitAnalysisTargetType) && !(targetType instanceof JSPScriptletAnalysisTargetType)){
			return false;
		}
		return true;
	}

	@Override
	public boolean isAppropriateFor(AnalysisTarget target){
		if(!(target instanceof CompilationUnitAnalysisTarget) && !(target instanceof JSPScriptletAnalysisTarget)){
			return false;
		}
		return true;
	}

	@Override
	public Analyzer createAnalyzer(AnalysisContext context){
		// The rule is passed twice, once as the owning rule and once as the AnalysisItem the
		// auditor reports for.
		return new ReturnBooleanExpressionValueCodeAuditor(this, context, this);
	}

	//---------------------------------------------------------------

	public static class ReturnBooleanExpressionValueCodeAuditor extends AbstractCodeAuditor{
		final ReturnBooleanExpressionValueAuditRule rule;

		public ReturnBooleanExpressionValueCodeAuditor(ReturnBooleanExpressionValueAuditRule rule, AnalysisContext context, AnalysisItem item){
			super(context, item);
			this.rule = rule;
		}

		@Override
		public boolean visit(IfStatement node){
			ASTNode parent = node.getParent();
			// An if that is the else branch of another if is skipped. In an else-if chain such as
			// `if (a) return true; else if (b) return true; else return false;` the inner if is
			// not reported, and the outer one is not either, because its else is an if rather than
			// a return.
			if(parent instanceof IfStatement && ((IfStatement)parent).getElseStatement() == node){
				return true;
			}

			Statement elseStmt = node.getElseStatement();
			// Without an else there is no second value to compare, so an if with only a then
			// branch is never reported.
			if(elseStmt == null){
				return true;
			}

			BooleanLiteral thenValue = findBooleanReturnValue(node.getThenStatement());
			if(thenValue == null){
				return true;
			}

			BooleanLiteral elseValue = findBooleanReturnValue(elseStmt);
			if(elseValue == null){
				return true;
			}

			// Equal literals, such as true in both branches, are not reported; only a true/false
			// or false/true pair produces a violation.
			if(thenValue.booleanValue() != elseValue.booleanValue()){
				createReturnExprViolation(node, thenValue, elseValue);
			}
			// Returning true lets the visitor descend into the branches, so nested ifs are still
			// checked.
			return true;
		}

		private BooleanLiteral findBooleanReturnValue(Statement node) {
			// A block counts only if it holds exactly one statement, checked recursively. An empty
			// block yields null, while `{ { return (true); } }` yields the literal true.
			if (node instanceof Block) {
				List statements = ((Block)node).statements();
				if (statements.size() != 1) {
					return null;
				}
				return findBooleanReturnValue((Statement)statements.get(0));
			}
			if (!(node instanceof ReturnStatement)) {
				return null;
			}
			Expression result = ((ReturnStatement)node).getExpression();
			// Parentheses are peeled off, so `return ((false));` is still treated as a boolean
			// literal; a bare `return;` has no expression and yields null.
			while (result instanceof ParenthesizedExpression) {
				result = ((ParenthesizedExpression)result).getExpression();
			}
			if (!(result instanceof BooleanLiteral)) {
				return null;
			}
			return (BooleanLiteral)result;
		}

		public void createReturnExprViolation(IfStatement node, BooleanLiteral thenValue, BooleanLiteral elseValue){
			String condition = getSource(node.getExpression());

			String replacement;
			// A then branch returning true keeps the condition as is. For `if (x > 0) return
			// false; else return true;` the text becomes `return !(x > 0);`, and the parentheses
			// keep the negation applied to the whole condition.
			if(thenValue.booleanValue()){
				replacement = new StringBuffer("return ").append(condition).append(";").toString();
			}else{
				replacement = new StringBuffer("return !(").append(condition).append(");").toString();
			}

			// The violation spans the whole if statement, including its else, and the replacement
			// text substitutes that same span.
			int startIndex = node.getStartPosition();
			int endIndex = startIndex + node.getLength();
			AuditViolationImpl violation =
					new AuditViolationImpl(RETURNEXPR_VIOLATION_ID, getContext(), startIndex, endIndex, EMPTY_PARAMETERS);
			violation.setResolutionParameter("replacementStart", new Integer(startIndex));
			// The replacement end is endIndex minus one, the offset of the statement's last
			// character, whereas the violation range itself ends at endIndex.
			violation.setResolutionParameter("replacementEnd", new Integer(endIndex - 1));
			violation.setResolutionParameter("replacementText", replacement);
			addViolation(violation);
		}
	}
}
