/*
 * Reports lines whose indentation level differs from the nesting depth of the code around them,
 * and attaches the indentation each flagged line should have. Visits of braced constructs push an
 * expected depth onto a stack and their end visits pop it. A shared cursor, nextLine, marks the
 * first line not yet checked, so each pass checks a run of lines at the depth currently on top of
 * the stack and then moves the cursor on. Switch statements take their case and statement depths
 * from the source itself. The violation's replacement text is built from the project's formatter
 * tab settings.
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule.formatting;

import com.lanrivia.assist.eclipse.analysis.audit.assistant.LineInfoAssistant;
import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractAuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.rule.CompilationUnitAuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.util.LineInfo;
import com.lanrivia.assist.eclipse.analysis.audit.util.LineInfoBuilder;
import com.lanrivia.assist.eclipse.analysis.dependency.util.IntegerStack;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;

import java.util.List;
import java.util.Map;

import org.eclipse.jdt.core.dom.AnnotationTypeDeclaration;
import org.eclipse.jdt.core.dom.AnonymousClassDeclaration;
import org.eclipse.jdt.core.dom.ArrayInitializer;
import org.eclipse.jdt.core.dom.Block;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.EnumDeclaration;
import org.eclipse.jdt.core.dom.Statement;
import org.eclipse.jdt.core.dom.SwitchCase;
import org.eclipse.jdt.core.dom.SwitchStatement;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jdt.core.formatter.DefaultCodeFormatterConstants;

public class IndentCodeWithinBlocksAuditRule extends CompilationUnitAuditRule {
	
	public int getDefaultSeverity() { return LOW_SEVERITY; }
	

	/**
	 * The line information assistant is created here so that the auditor's constructor can fetch
	 * it from the same context.
	 */
	public void createAnalysisAssistants(AnalysisContext context) {
	    context.createAnalysisAssistant(LineInfoAssistant.class);	    
	}
	
	
	public Analyzer createAnalyzer(AnalysisContext context) {
		return new IndentCodeWithinBlocksCodeAuditor(this, context, this);
	}
	
	
	public static class IndentCodeWithinBlocksCodeAuditor extends AbstractCodeAuditor {
		final IndentCodeWithinBlocksAuditRule rule;
		private LineInfoAssistant assistant;
		/**
		 * Top of the stack is the indentation level required for lines inside the innermost open
		 * construct; the bottom entry, 0, covers top-level lines.
		 */
		private IntegerStack expectedDepths;
		/**
		 * Top of the stack is the indentation level of the case labels in the innermost switch,
		 * read from the source by visit(SwitchStatement).
		 */
		private IntegerStack caseDepths;
		/**
		 * Index of the first line not yet checked; the checks only move it forward, so no line is
		 * checked twice.
		 */
		private int nextLine;
		
		public IndentCodeWithinBlocksCodeAuditor(IndentCodeWithinBlocksAuditRule rule, AnalysisContext context, AnalysisItem item) {
			super(context, item);
			this.rule = rule;
			
			assistant = (LineInfoAssistant) context.getAnalysisAssistant(LineInfoAssistant.class);
		}
		

		/**
		 * Lines from the cursor through the line holding the opening brace are checked at the
		 * outer depth; the contents are then expected one level deeper.
		 */
		public boolean visit(ArrayInitializer node) {
			LineInfoBuilder builder = assistant.getBuilder();
			
			int expectedDepth = expectedDepths.top();
			int startLine = builder.getIndexForOffset(node.getStartPosition());
			
			// When the construct starts on a line that was already checked, nothing is rechecked,
			// but the deeper level is still pushed.
			if (startLine >= nextLine) {
				verifyLines(builder, nextLine, startLine, expectedDepth);
				nextLine = startLine + 1;
			}
			
			expectedDepths.push(expectedDepth + 1);
			
			return true;
		}
		
		/**
		 * Popping gives the inner depth. Lines up to the one before the closing brace are checked
		 * at that depth, and the cursor is left on the closing line so that a later check tests it
		 * at the outer depth.
		 */
		public void endVisit(ArrayInitializer node) {
			LineInfoBuilder builder = assistant.getBuilder();
			
			int expectedDepth = expectedDepths.pop();
			int endLine = builder.getIndexForOffset(node.getStartPosition() + node.getLength() - 1);
			
			if (endLine >= nextLine) {
				verifyLines(builder, nextLine, endLine - 1, expectedDepth);
				nextLine = endLine;
			}
		}
		

		public boolean visit(AnnotationTypeDeclaration node) {
			LineInfoBuilder builder = assistant.getBuilder();
			
			int expectedDepth = expectedDepths.top();
			// The opening brace is the first '{' after the declared name, so the lines with
			// annotations and the header are checked at the outer depth.
			int startLine = builder.getIndexForOffset(getAuditContext().getSource().indexOf('{', node.getName().getStartPosition() + node.getName().getLength()));
			
			if (startLine >= nextLine) {
				verifyLines(builder, nextLine, startLine, expectedDepth);
				nextLine = startLine + 1;
			}
			
			expectedDepths.push(expectedDepth + 1);
			
			return true;
		}
		
		public void endVisit(AnnotationTypeDeclaration node) {
			LineInfoBuilder builder = assistant.getBuilder();
			
			int expectedDepth = expectedDepths.pop();
			int endLine = builder.getIndexForOffset(node.getStartPosition() + node.getLength() - 1);
			
			if (endLine >= nextLine) {
				verifyLines(builder, nextLine, endLine - 1, expectedDepth);
				nextLine = endLine;
			}
		}

		public boolean visit(AnonymousClassDeclaration node) {
			LineInfoBuilder builder = assistant.getBuilder();
			
			int expectedDepth = expectedDepths.top();
			int startLine = builder.getIndexForOffset(node.getStartPosition());
			
			if (startLine >= nextLine) {
				verifyLines(builder, nextLine, startLine, expectedDepth);
				nextLine = startLine + 1;
			}
			
			expectedDepths.push(expectedDepth + 1);
			
			return true;
		}
		
		public void endVisit(AnonymousClassDeclaration node) {
			LineInfoBuilder builder = assistant.getBuilder();
			
			int expectedDepth = expectedDepths.pop();
			int endLine = builder.getIndexForOffset(node.getStartPosition() + node.getLength() - 1);
			
			if (endLine >= nextLine) {
				verifyLines(builder, nextLine, endLine - 1, expectedDepth);
				nextLine = endLine;
			}
		}
		
		
		/**
		 * Runs before any other visit and resets the stacks and the cursor for each compilation
		 * unit, since the other visits read the tops of both stacks.
		 */
		public boolean visit(CompilationUnit node) {
			expectedDepths = new IntegerStack(40);
			expectedDepths.push(0);
			caseDepths = new IntegerStack(40);
			caseDepths.push(0);
			nextLine = 0;
			
			return true;
		}
		
		public void endVisit(CompilationUnit node) {
			LineInfoBuilder builder = assistant.getBuilder();
			
			int expectedDepth = expectedDepths.pop();
			int endLine = builder.getIndexForOffset(node.getStartPosition() + node.getLength() - 1);
			
			// Unlike the other end visits, this one includes the last line, because no outer
			// construct is left to check it.
			if (endLine >= nextLine) {
				verifyLines(builder, nextLine, endLine, expectedDepth);
			}
			
			expectedDepths = null;
		}
		
		
		public boolean visit(Block node) {
			LineInfoBuilder builder = assistant.getBuilder();
			
			int expectedDepth = expectedDepths.top();
			int startLine = builder.getIndexForOffset(node.getStartPosition());
			
			if (startLine >= nextLine) {
				verifyLines(builder, nextLine, startLine, expectedDepth);
				nextLine = startLine + 1;
			}
			
			expectedDepths.push(expectedDepth + 1);
			
			return true;
		}
		
		public void endVisit(Block node) {
			LineInfoBuilder builder = assistant.getBuilder();
			
			int expectedDepth = expectedDepths.pop();
			int endLine = builder.getIndexForOffset(node.getStartPosition() + node.getLength() - 1);
			
			if (endLine >= nextLine) {
				verifyLines(builder, nextLine, endLine - 1, expectedDepth);
				nextLine = endLine;
			}
		}
		

		public boolean visit(EnumDeclaration node) {
			LineInfoBuilder builder = assistant.getBuilder();
			
			int expectedDepth = expectedDepths.top();
			int startLine = builder.getIndexForOffset(getAuditContext().getSource().indexOf('{', node.getName().getStartPosition() + node.getName().getLength()));
			
			if (startLine >= nextLine) {
				verifyLines(builder, nextLine, startLine, expectedDepth);
				nextLine = startLine + 1;
			}
			
			expectedDepths.push(expectedDepth + 1);
			
			return true;
		}
		
		public void endVisit(EnumDeclaration node) {
			LineInfoBuilder builder = assistant.getBuilder();
			
			int expectedDepth = expectedDepths.pop();
			int endLine = builder.getIndexForOffset(node.getStartPosition() + node.getLength() - 1);
			
			if (endLine >= nextLine) {
				verifyLines(builder, nextLine, endLine - 1, expectedDepth);
				nextLine = endLine;
			}
		}
		
		
		/**
		 * The switch visit has already moved the cursor to the first statement line, so the strict
		 * comparison checks only lines that come before this label; the label's own line is left
		 * for endVisit.
		 */
		public boolean visit(SwitchCase node) {
			LineInfoBuilder builder = assistant.getBuilder();
			
			int expectedDepth = expectedDepths.top();
			int startLine = builder.getIndexForOffset(node.getStartPosition());
			
			if (startLine > nextLine) {
				verifyLines(builder, nextLine, startLine - 1, expectedDepth);
				nextLine = startLine;
			}
			
			// The label is expected at the case depth of the enclosing switch rather than one
			// level deeper.
			expectedDepths.push(caseDepths.top());
			
			return true;
		}
		
		public void endVisit(SwitchCase node) {
			LineInfoBuilder builder = assistant.getBuilder();
			
			int expectedDepth = expectedDepths.pop();
			int endLine = builder.getIndexForOffset(node.getStartPosition() + node.getLength() - 1);
			
			if (endLine >= nextLine) {
				// The label's lines are checked including the last one, at the case depth just
				// popped, and the cursor then moves past them.
				verifyLines(builder, nextLine, endLine, expectedDepth);
				nextLine = endLine + 1;
			}
		}
		
		
		/**
		 * Instead of requiring a fixed offset, the switch learns its case and statement depths
		 * from the source, so whatever style the first case uses must be kept for the rest of the
		 * switch.
		 */
		public boolean visit(SwitchStatement node) {
			LineInfoBuilder builder = assistant.getBuilder();
			List statements = node.statements();
			int statementCount = statements.size();
			int caseDepth;
			int statementDepth;
			int statementLine;
			Statement statement;
			int caseLine;
			
			int expectedDepth = expectedDepths.top();
			
			if (statementCount <= 0) {
				// No statements. Don't expect to find any lines within this switch
				expectedDepths.push(expectedDepth);
				caseDepths.push(expectedDepth);
			}
			else {
				// Must find the depth of cases and statements
				statement = (Statement) statements.get(0);
				statementLine = builder.getIndexForOffset(statement.getStartPosition());
				
				// Lines before the first case, such as the switch header and its brace, are
				// checked at the outer depth.
				if (statementLine >= nextLine) {
					verifyLines(builder, nextLine, statementLine - 1, expectedDepth);
					nextLine = statementLine;
				}
				
				caseLine = -1;
				caseDepth = statementDepth = -1;
				
				// caseDepth is the indentation of the first case label. statementDepth is the
				// indentation of the first other statement that starts on a later line than the
				// most recent label, so in "case 1: x();" the x() call is not measured.
				for (int i = 0; i < statementCount; i++) {
					statement = (Statement) statements.get(i);
					statementLine = builder.getIndexForOffset(statement.getStartPosition());
					
					if (statement instanceof SwitchCase) {
						if (caseDepth < 0) {
							caseDepth = builder.getLineInfoForIndex(statementLine).getIndentation();
						}
						
						caseLine = statementLine;
					}
					else if (statementDepth < 0 && statementLine > caseLine) {
						statementDepth = builder.getLineInfoForIndex(statementLine).getIndentation();
					}
				}
				
				// For example, if the labels sit at level 2 and there is no statement on a line of
				// its own, both stacks get level 2 when the outer depth is 2.
				if (caseDepth < 0) {
					caseDepth = expectedDepth;
				}
				
				if (statementDepth < 0) {
					statementDepth = expectedDepth;
				}
					
				// For example, labels at level 2 and statements at level 3 push 3 as the expected
				// depth and 2 as the case depth.
				expectedDepths.push(statementDepth);
				caseDepths.push(caseDepth);
			}
			
			return true;
		}
		
		public void endVisit(SwitchStatement node) {
			LineInfoBuilder builder = assistant.getBuilder();
			
			// Both stacks are popped together because the switch visit always pushes onto both.
			int expectedDepth = expectedDepths.pop();
			caseDepths.pop();
			int endLine = builder.getIndexForOffset(node.getStartPosition() + node.getLength() - 1);
			
			if (endLine >= nextLine) {
				verifyLines(builder, nextLine, endLine - 1, expectedDepth);
				nextLine = endLine;
			}
		}

		
		/**
		 * The header is measured up to the first '{' after the type name, so a brace inside the
		 * javadoc text or an annotation is not taken as the body. Annotations, modifiers and extends lines up to
		 * the brace line are checked at the outer depth.
		 */
		public boolean visit(TypeDeclaration node) {
			LineInfoBuilder builder = assistant.getBuilder();
			
			int expectedDepth = expectedDepths.top();
			
			// Find the first opening brace after the type name, past any javadoc and annotations
			int bodyStart = getAuditContext().getSource().indexOf('{', node.getName().getStartPosition() + node.getName().getLength());
			
			int startLine = builder.getIndexForOffset(bodyStart);
			
			if (startLine >= nextLine) {
				verifyLines(builder, nextLine, startLine, expectedDepth);
				nextLine = startLine + 1;
			}
			
			expectedDepths.push(expectedDepth + 1);
			
			return true;
		}
		
		public void endVisit(TypeDeclaration node) {
			LineInfoBuilder builder = assistant.getBuilder();
			
			int expectedDepth = expectedDepths.pop();
			int endLine = builder.getIndexForOffset(node.getStartPosition() + node.getLength() - 1);
			
			if (endLine >= nextLine) {
				verifyLines(builder, nextLine, endLine - 1, expectedDepth);
				nextLine = endLine;
			}
		}
		
		
		public void analysisEnded() { assistant = null; }
		
		
		/**
		 * The range is inclusive at both ends and is empty when lastLine is less than firstLine.
		 * Nothing is checked when the builder has no line information.
		 */
		private void verifyLines(LineInfoBuilder builder, int firstLine, int lastLine, int expectedDepth) {
			LineInfo[] lineInfo = builder.getLineInfo();
			
			if (lineInfo == null) {
				return;
			}
			
			for (int i=firstLine; i <= lastLine; i++) {
				verifyLine(lineInfo[i], expectedDepth);
			}
		}

		private void verifyLine(LineInfo lineInfo, int expectedDepth) {
			// Indentation is compared as a count of levels; blank lines are skipped, but only
			// after a mismatch has been found.
			if (lineInfo.getIndentation() != expectedDepth) {
				int lineStart = lineInfo.getLineStart();
				int firstNonWhitespace = lineInfo.getFirstNonWhitespace();
				if (firstNonWhitespace < 0)  {
					// skip empty lines
					return;
				}
				// The violation covers the line's leading whitespace, which the replacement text,
				// built for the expected depth, is meant to replace.
				int lineEnd = firstNonWhitespace;

				AuditViolationImpl violation = new AuditViolationImpl(
						"com.lanrivia.assist.eclipse.audit.indentCodeWithinBlocks.wrongIndentation", getContext(),
						lineStart, lineEnd, AbstractAuditRule.EMPTY_PARAMETERS);
				
				violation.setResolutionParameter("replacementText", getIndentation(expectedDepth));
				addViolation(violation);
			}
		}
		
		/**
		 * For example, with the tab option "space" and size "4", depth 2 gives 8 spaces; a missing
		 * or non-numeric size also falls back to 4; any other tab option gives 2 tab characters.
		 */
		private String getIndentation(int indentation) {
			if (indentation <= 0) {
				return "";
			}
			
			final char indentationChar;
			int indentCount;
			
			// Look for using spaces
			String tabChar = getTabChar();
			if (tabChar != null && tabChar.toLowerCase().equals("space")) {
				String tabSize = getTabSize();
				
				if (tabSize == null) {
					tabSize = "4";
				} else {
					try {
						Integer.parseInt(tabSize);
					} catch (NumberFormatException e) {
						tabSize = "4";
					}
				}
				
				indentationChar = ' ';
				indentCount = Integer.parseInt(tabSize) * indentation;
			} else {
				indentationChar = '\t';
				indentCount = indentation;
			}
			
			final StringBuffer buffer = new StringBuffer();
			
			for (int i = 0; i < indentCount; i++) {
				buffer.append(indentationChar);
			}
			
			return buffer.toString();
		}
		
		public String getTabChar() {
			// getOptions(true) merges the workspace defaults into the project's own settings, so
			// an option that the project does not set is still found.
			Map options = getCompilationUnit().getJavaProject().getOptions(true);
			return (String) options.get(DefaultCodeFormatterConstants.FORMATTER_TAB_CHAR);
		}
		
		public String getTabSize() {
			Map options = getCompilationUnit().getJavaProject().getOptions(true);
			return (String) options.get(DefaultCodeFormatterConstants.FORMATTER_TAB_SIZE);
		}
	}
}
