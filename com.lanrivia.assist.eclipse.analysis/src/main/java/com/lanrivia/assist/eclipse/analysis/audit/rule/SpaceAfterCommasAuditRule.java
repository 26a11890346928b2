/*
 * Checks comma-separated lists in Java compilation units and JSP expressions for whitespace before
 * a comma and for a missing space after it. The nested auditor's visit methods take the lists from
 * array initializers, call and constructor arguments, field and local variable fragments, for-loop
 * initializers and updaters, method parameters and thrown types, and implemented interfaces. Each
 * list goes to checkList, which passes every adjacent pair to checkBetween. checkBetween finds the
 * comma between the two elements in the audit context's source and records up to two violations
 * for it.
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractAuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.engine.compilationunit.CompilationUnitAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.compilationunit.CompilationUnitAnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPExpressionAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPExpressionAnalysisTargetType;

import java.util.List;

import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ArrayInitializer;
import org.eclipse.jdt.core.dom.ClassInstanceCreation;
import org.eclipse.jdt.core.dom.ConstructorInvocation;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.ForStatement;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.SuperConstructorInvocation;
import org.eclipse.jdt.core.dom.SuperMethodInvocation;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jdt.core.dom.VariableDeclarationStatement;

public class SpaceAfterCommasAuditRule
extends CompilationUnitAuditRule {

	public int getDefaultSeverity() {
		return LOW_SEVERITY;
	}

	public boolean isAppropriateFor(AnalysisTargetType targetType) {
		return targetType instanceof CompilationUnitAnalysisTargetType ||
			targetType instanceof JSPExpressionAnalysisTargetType;
	}
	
	public boolean isAppropriateFor(AnalysisTarget target) {
		return target instanceof CompilationUnitAnalysisTarget ||
			target instanceof JSPExpressionAnalysisTarget;
	}
	
	public Analyzer createAnalyzer(AnalysisContext context) {
		return new SpaceAfterCommasCodeAuditor(this,context,this);
	}

	public static class SpaceAfterCommasCodeAuditor
	extends AbstractCodeAuditor {
		final SpaceAfterCommasAuditRule rule;

		public SpaceAfterCommasCodeAuditor(SpaceAfterCommasAuditRule rule,AnalysisContext context,AnalysisItem item) {
			super(context,item);
			this.rule = rule;
		}

		public boolean visit(ArrayInitializer node) {
			checkList(node.expressions());
			return true;
		}
	
		public boolean visit(ClassInstanceCreation node) {
			checkList(node.arguments());
			return true;
		}
	
		public boolean visit(ConstructorInvocation node) {
			checkList(node.arguments());
			return true;
		}
	
		public boolean visit(FieldDeclaration node) {
			checkList(node.fragments());
			return true;
		}
	
		public boolean visit(ForStatement node) {
			// Initializers and updaters are checked as separate lists, so no pair spans the last
			// initializer and the first updater.
			checkList(node.initializers());
			checkList(node.updaters());
			return true;
		}
	
		public boolean visit(MethodDeclaration node) {
			checkList(node.parameters());
			// ASTs at JLS8 or later expose thrown types through thrownExceptionTypes; earlier
			// levels use thrownExceptions.
			checkList(node.getAST().apiLevel() >= AST.JLS8 ? node.thrownExceptionTypes() : node.thrownExceptions());
			return true;
		}

		public boolean visit(MethodInvocation node) {
			checkList(node.arguments());
			return true;
		}

		public boolean visit(SuperConstructorInvocation node) {
			checkList(node.arguments());
			return true;
		}

		public boolean visit(SuperMethodInvocation node) {
			checkList(node.arguments());
			return true;
		}

		public boolean visit(TypeDeclaration node) {
			try {
				// JLS2 ASTs hold interface names in superInterfaces and later levels in
				// superInterfaceTypes. An UnsupportedOperationException from the accessor is
				// swallowed, so that node goes unchecked while the traversal still continues.
				if (node.getAST().apiLevel() == AST.JLS2)
					checkList(node.superInterfaces());
				else
					checkList(node.superInterfaceTypes());
			}
			catch (UnsupportedOperationException e) {
				// ignored
			}

			return true;
		}

		public boolean visit (VariableDeclarationStatement node) {
			checkList(node.fragments());
			return true;
		}

		/**
		 * A list with fewer than two elements yields no pair and so no check; a list of three
		 * elements checks two pairs.
		 */
		protected void checkList(List list) {
			for (int i = 1; i < list.size(); i++) {
				checkBetween((ASTNode)list.get(i - 1),(ASTNode)list.get(i));
			}
		}

		/**
		 * Positions are offsets into the audit context's source. If there is no source, or if
		 * either element has a negative start, nothing is checked.
		 */
		protected void checkBetween(ASTNode left,ASTNode right) {
			String source = getAuditContext().getSource();
			
			if (source == null) {
				return;
			}

			int leftStart = left.getStartPosition();
			int leftEnd = leftStart + left.getLength();
			int rightStart = right.getStartPosition();
			
			if (leftStart < 0 || rightStart < 0)
				return;
			
			// The first comma at or after the end of the left element is taken as the separator.
			int index = source.indexOf(",",leftEnd);
			
			// The comma is used when it lies no later than the start of the right element, or when
			// both elements report the same start.
			if (index <= rightStart || leftStart == rightStart) {
				if (index > 0 && Character.isWhitespace(source.charAt(index - 1))) {
					int startIndex;
					// Walks back over the run of whitespace before the comma, so the violation
					// covers all of it. In f(a ,b), with a at offset 2, the comma is at 4 and the
					// space at 3, so the violation spans 3 to 4.
					for (startIndex = index - 1; startIndex >= 0 && Character.isWhitespace(source.charAt(startIndex - 1)); startIndex--)
						;
					
					addViolation(new AuditViolationImpl(
						"com.lanrivia.assist.eclipse.audit.spaceAfterCommas.before",
						getContext(),
						startIndex,
						index,
						AbstractAuditRule.EMPTY_PARAMETERS
					));
				}
	
				int maxIndex = source.length() - 1;
				
				// Checking index < maxIndex ensures a character follows the comma. If that
				// character is not whitespace, a zero-width violation is recorded at the right
				// element's start with a single space as replacement text; in f(a ,b) the b at
				// offset 5 triggers it.
				if (index < maxIndex && !Character.isWhitespace(source.charAt(index + 1))) {
					AuditViolationImpl violation = new AuditViolationImpl(
						"com.lanrivia.assist.eclipse.audit.spaceAfterCommas.after",
						getContext(),
						rightStart,
						rightStart,
						AbstractAuditRule.EMPTY_PARAMETERS
					);
					violation.setResolutionParameter("replacementText"," ");
					addViolation(violation);
				}
			}
		}
		
	}

}
