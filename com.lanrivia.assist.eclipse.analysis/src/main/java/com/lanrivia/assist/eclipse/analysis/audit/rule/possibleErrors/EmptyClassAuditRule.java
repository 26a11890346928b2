package com.lanrivia.assist.eclipse.analysis.audit.rule.possibleErrors;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.rule.CompilationUnitAuditRule;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.TypeDeclaration;

/**
 * Flags classes with no code body as likely bugs.  Excludes interfaces.
 * 
 *
 */
public class EmptyClassAuditRule extends CompilationUnitAuditRule {

	/**
	 * Violation ID reported for each empty class declaration.
	 */
	protected static final String EMPTYCLASS_VIOLATION_ID = "com.lanrivia.assist.eclipse.analysis.emptyClass.emptyClass";

	/**
	 * Creates a new rule to flag classes without bodies.
	 */
	public EmptyClassAuditRule() {
		super();
	}

	/**
	 * @see AbstractAnalysisRule#createAnalyzer(AnalysisContext)
	 */
	public Analyzer createAnalyzer(AnalysisContext context) {
		return new EmptyClassCodeAuditor(this, context, this);
	}

	/**
	 * Analyzes the source for classes without bodies.
	 * 
	 *
	 */
	public static class EmptyClassCodeAuditor extends AbstractCodeAuditor {

		final EmptyClassAuditRule rule;

		/**
		 * @param rule The associated rule.
		 * @param context The context in which this analyzer should process the AST.
		 * @param item The associated analysis item.
		 */
		public EmptyClassCodeAuditor(EmptyClassAuditRule rule, AnalysisContext context, AnalysisItem item) {
			super(context, item);
			this.rule = rule;
		}

		/**
		 * Returns true so that member and local type declarations are visited and checked as well.
		 */
		public boolean visit(TypeDeclaration node) {
			if (checkTypeDeclaration(node))
				createEmptyClassViolation(node);
			return true;
		}

		/**
		 * Only fields, methods and member type declarations are counted. A class holding nothing
		 * but initializer blocks is therefore reported as empty, while interfaces never are.
		 */
		public boolean checkTypeDeclaration(TypeDeclaration node) {
			if (node.getFields().length == 0 && node.getMethods().length == 0 && node.getTypes().length == 0) {
				if (!node.isInterface())
					return true;
				else
					return false; //exclude interfaces
			}
			return false;
		}

		public void createEmptyClassViolation(ASTNode node) {
			// prepare positional information for AuditViolation
			int startIndex = node.getStartPosition();
			// The violation spans the whole type declaration. Example: start 200 and length 15
			// give 200 to 215.
			int endIndex = (startIndex + node.getLength());

			// create and add AuditViolation
			AuditViolationImpl violation = new AuditViolationImpl(EMPTYCLASS_VIOLATION_ID, getContext(), startIndex,
					endIndex, EMPTY_PARAMETERS);

			addViolation(violation);
		}
	}
}
