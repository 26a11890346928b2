package com.lanrivia.assist.eclipse.analysis.audit.rule;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.analysis.util.ASTNodeUtilities;

import java.util.HashSet;

import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.ImportDeclaration;

/**
 * An audit rule used to prevent duplicated imports.
 */
public class DuplicateImportAuditRule extends
		CompilationUnitAuditRule {

	/**
	 * @see com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem#isEnabledByDefault()
	 */
	public boolean isEnabledByDefault() {
		return true;
	}

	/**
	 * @see com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem#createAnalyzer(com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext)
	 */
	public Analyzer createAnalyzer(AnalysisContext context) {
		// The rule is passed twice: as the rule and as the item that created the auditor.
		return new DuplicateImportCodeAuditor(this, context, this);
	}

	/**
	 * A code auditor used to check for duplicate imports in a compilation unit.
	 */
	public static class DuplicateImportCodeAuditor extends AbstractCodeAuditor {
		// Our rule
		final DuplicateImportAuditRule rule;
		
		// Cheatsheet for tracking duplicate imports
		protected HashSet demandImports;

		/**
		 * On-demand and single-type imports are kept apart. This way import a.b.*; and import a.b;
		 * are not reported as duplicates of each other.
		 */
		protected HashSet typeImports;

		/**
		 * Creates a new DuplicateImportCodeAuditor.
		 * 
		 * @param rule
		 *            The rule that created this auditor
		 * @param context
		 *            The context in which the code auditor is being created
		 * @param item
		 *            The item responsible for creating the code auditor
		 */
		public DuplicateImportCodeAuditor(DuplicateImportAuditRule rule, AnalysisContext context, AnalysisItem item) {
			super(context, item);
			this.rule = rule;
		}

		/**
		 * Perform processing for a CompilationUnit node.
		 * 
		 * @param node
		 *            The CompilationUnit node to process
		 * @return <code>true</code> if visiting of its children should
		 *         continue, or <code>false</code> otherwise
		 */
		public boolean visit(CompilationUnit node) {
			// Fresh sets for each compilation unit, so imports from one file are never compared
			// with those of another.
			demandImports = new HashSet();
			typeImports = new HashSet();
			return true;
		}

		/**
		 * Perform processing for a CompilationUnit node.
		 * 
		 * @param node
		 *            The CompilationUnit node to process
		 */
		public void endVisit(CompilationUnit node) {
			// Released once the unit is done; an ImportDeclaration visited outside a unit would
			// find null.
			demandImports = null;
			typeImports = null;
		}

		/**
		 * Perform processing for an ImportDeclaration node.
		 * 
		 * @param node
		 *            The ImportDeclaration node to process
		 * @return <code>true</code> if visiting of its children should
		 *         continue, or <code>false</code> otherwise
		 */
		public boolean visit(ImportDeclaration node) {
			// Get information about the import
			String name = ASTNodeUtilities.toString(node.getName());
			HashSet imports = node.isOnDemand() ? demandImports : typeImports;

			// If we have not seen this already, record it and continue
			if (!imports.contains(name)) {
				// Add the name into our hashset
				imports.add(name);
			} else {
				// Add as a duplicate import violation
				int start = node.getStartPosition();
				int end = start + node.getLength();
				
				AuditViolationImpl violation = new AuditViolationImpl(
							"com.lanrivia.assist.eclipse.audit.duplicateImport.duplicate", //$NON-NLS-1$
							getContext(), start, end, new String[] { getSource(node) });
				// The quick fix deletes only this repeated declaration, leaving the first one in
				// place.
				addResolutionToDelete(violation, node);
				addViolation(violation);
			}

			// Continue on
			return true;
		}
	}
}
