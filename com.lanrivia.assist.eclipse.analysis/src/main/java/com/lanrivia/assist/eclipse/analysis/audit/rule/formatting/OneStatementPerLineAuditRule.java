/*
 * Reports each statement that starts on a line where another statement already started, except for
 * direct children of loops and ifs, and blocks of try or synchronized statements that share their
 * parent's line. preVisit sees the nodes in order and records the line of each statement in a set
 * that exists only while a compilation unit is being visited. Each violation proposes replacing
 * the whitespace before the statement with a line break and that line's indentation.
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule.formatting;

import com.lanrivia.assist.eclipse.analysis.audit.assistant.LineInfoAssistant;
import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractAuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.rule.CompilationUnitAuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.util.LineInfo;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;

import java.util.HashSet;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.Block;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.DoStatement;
import org.eclipse.jdt.core.dom.EnhancedForStatement;
import org.eclipse.jdt.core.dom.ForStatement;
import org.eclipse.jdt.core.dom.IfStatement;
import org.eclipse.jdt.core.dom.Statement;
import org.eclipse.jdt.core.dom.SwitchCase;
import org.eclipse.jdt.core.dom.SynchronizedStatement;
import org.eclipse.jdt.core.dom.TryStatement;
import org.eclipse.jdt.core.dom.WhileStatement;

public class OneStatementPerLineAuditRule extends CompilationUnitAuditRule {
	
	public void createAnalysisAssistants(AnalysisContext context) {
	    context.createAnalysisAssistant(LineInfoAssistant.class);	    
	}
	
	public Analyzer createAnalyzer(AnalysisContext context) {
		return new OneStatementPerLineCodeAuditor(this, context, this);
	}
	
	
	public static class OneStatementPerLineCodeAuditor extends AbstractCodeAuditor {
		final OneStatementPerLineAuditRule rule;
		private LineInfoAssistant assistant;
		/**
		 * Holds the LineInfo of each line on which a statement has already started.
		 */
		private HashSet lineInfoSet;
		
		public OneStatementPerLineCodeAuditor(OneStatementPerLineAuditRule rule, AnalysisContext context, AnalysisItem item) {
			super(context, item);
			this.rule = rule;
			
			assistant = (LineInfoAssistant) context.getAnalysisAssistant(LineInfoAssistant.class);
		}
		
		/**
		 * preVisit runs before this method, but a CompilationUnit is not a Statement, so the set
		 * exists before the first statement needs it.
		 */
		public boolean visit(CompilationUnit node) {
			lineInfoSet = new HashSet();
			
			return true;
		}
		
		public void endVisit(CompilationUnit node) {
			lineInfoSet = null;
		}
		
		
		public void preVisit(ASTNode node) {
			// Case labels are skipped so that they do not claim a line, which lets "case 1: x();"
			// pass.
			if (!(node instanceof Statement) || node instanceof SwitchCase) {
				return;
			}
			
			int offset = node.getStartPosition();
			LineInfo lineInfo = assistant.getBuilder().getLineInfoForOffset(offset);
			
			if (lineInfo != null) {
				// Because parents are visited before their children, the first statement recorded
				// for a line is the outermost one on that line.
				if (lineInfoSet.contains(lineInfo)) {
					if (canBeOnSameLine(node, lineInfo)) {
						// Statement allowed to be on same line as its parent
						return;
					}
					
					offset += node.getLength();
					final String source = getAuditContext().getSource();
					AuditViolationImpl violation = new AuditViolationImpl(
							"com.lanrivia.assist.eclipse.audit.oneStatementPerLine.onSameLine",
							getContext(), node.getStartPosition(), offset, AbstractAuditRule.EMPTY_PARAMETERS);
					
					// Example: in "a(); b();" with b() at offset 5, the backward scan stops at the
					// ';' at offset 3, so offset 4 is replaced with a line break plus the
					// indentation of the line.
					int textStart = node.getStartPosition();
					
					// Extend the range back over the whitespace before the statement
					textStart = getFirstWhitespaceBefore(source, textStart);
					violation.setResolutionParameter("replacementStart", new Integer(textStart));
					violation.setResolutionParameter("replacementEnd", new Integer(node.getStartPosition()-1));
					violation.setResolutionParameter("replacementText",
							getEndOfLine(node) + lineInfo.getIndentation(source));
					addViolation(violation);
				}
				else {
					// A statement that is allowed to share the line is not added again, because
					// the line is already in the set.
					lineInfoSet.add(lineInfo);
				}
			}
		}
		
		
		public void analysisEnded() { assistant = null; }
		
		
		private boolean canBeOnSameLine(ASTNode node, LineInfo lineInfo) {
			ASTNode parent = node.getParent();
			
			// Only the direct parent is checked: "else if" passes because the inner if is a child
			// of the outer IfStatement.
			if (assistant.getBuilder().getLineInfoForOffset(parent.getStartPosition()) == lineInfo) {
				// Parent on same line
				if (parent instanceof DoStatement ||
					parent instanceof EnhancedForStatement ||
					parent instanceof ForStatement ||
					parent instanceof IfStatement ||
					parent instanceof WhileStatement) {
					// Always OK to be on same line as one of these parents
					return true;
				}
				
				// Check if a block is inside a "try" or a "synchronized"
				return ((node instanceof Block && parent instanceof TryStatement)
						|| (node instanceof Block && parent instanceof SynchronizedStatement));
			}
			
			return false;
		}
		
		/**
		 * Walks back from the character before the offset over whitespace and returns the index
		 * just after the last character that is not whitespace.
		 */
		private int getFirstWhitespaceBefore(String source, int offset) {
			int start = offset - 1;

			while (start > 0 && Character.isWhitespace(source.charAt(start))) {
				start--;
			}
			
			return start + 1;
		}
	}
}
