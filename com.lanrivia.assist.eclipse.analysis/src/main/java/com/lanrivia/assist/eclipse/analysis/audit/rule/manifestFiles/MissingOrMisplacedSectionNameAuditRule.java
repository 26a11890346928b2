package com.lanrivia.assist.eclipse.analysis.audit.rule.manifestFiles;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.rule.ManifestFileAuditRule;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.analysis.engine.manifest.ManifestFileAnalyzer;
import com.lanrivia.assist.eclipse.core.model.manifest.ManifestFile;
import com.lanrivia.assist.eclipse.core.model.manifest.ManifestFileAttribute;
import com.lanrivia.assist.eclipse.core.model.manifest.ManifestFileSection;

/** 
 * Checks for the following conditions:
 *    -A section has no Name attribute listed in the attribute list
 *     for that section.
 *    -The Name attribute that occurs in the section is not the first 
 *     attribute listed for that section.
 */
public class MissingOrMisplacedSectionNameAuditRule extends ManifestFileAuditRule {

	/**
	 * Constructor for MissingOrMisplacedSectionNameAuditRule.
	 */
	public MissingOrMisplacedSectionNameAuditRule() {
		super();
	}

	/**
	 * Return the default severity.
	 * @return the default severity.
	 */
	public int getDefaultSeverity(){
		return HIGH_SEVERITY;
	}

	/**
	 * @see IAuditRule#createAnalyzer(AnalysisContext)
	 */
	public Analyzer createAnalyzer(AnalysisContext context) {
		return new MissingOrMisplacedSectionNameAuditor(this, context, this);
	}

	/**
	 *<code>MissingOrMisplacedSectionNameAuditor</code> is responsible for 
	 *scanning a manifest file for a section Name attribute that is also specifically checked
	 *to be present as the first attribute in the section.
	 */
	public static class MissingOrMisplacedSectionNameAuditor extends ManifestFileAnalyzer {

		/**
		 * Set only at section start and reset only at file start. Attributes visited before the
		 * first section are therefore never checked for Name.
		 */
		private boolean inSection;
		private boolean hasName;
		private ManifestFileAttribute firstAttribute;
		private static final String ATTRIBUTE_NAME = "Name"; //$NON-NLS-1$
		final MissingOrMisplacedSectionNameAuditRule rule;
	
		/**
		 * Creates a new analyzer for scanning a manifest file for 
		 * missing or misplaced section names.
		 * 
		 * @param context
		 * @param analysisItem the item used for all violations found during analysis
		 */
		public MissingOrMisplacedSectionNameAuditor(MissingOrMisplacedSectionNameAuditRule rule, AnalysisContext context, AnalysisItem analysisItem) {
			super(context, analysisItem);
			this.rule = rule;
		}

		/**
		 * @see ManifestFileASTVisitor#visit(ManifestFile)
		 */
		public boolean visit(ManifestFile mfile) {
			inSection = false;
			return true;
		}

		/**
		 * @see ManifestFileASTVisitor#visit(ManifestFileSection)
		 */
		public boolean visit(ManifestFileSection section) {
			inSection = true;
			// Each section starts without a Name, and its first attribute is recaptured below.
			hasName = false;
			
			ManifestFileAttribute[] atts = section.getAttributes();
			// An empty section leaves firstAttribute null because the previous endVisit cleared
			// it. Such a section is then reported as missing its Name.
			if (atts.length > 0) {
				firstAttribute = atts[0];
			}
			
			return true;
		}

		/**
		 * @see ManifestFileASTVisitor#endVisit(ManifestFileSection)
		 */
		public void endVisit(ManifestFileSection section) {
			// Cleared so that a following section with no attributes cannot match a node from this
			// section.
			firstAttribute = null;
			
			if (!hasName) {
				// A zero-length range at the section's start position marks where the Name should
				// have been.
				int index = section.getSourcePosition();
				AuditViolationImpl violation = new AuditViolationImpl(
						"com.lanrivia.assist.eclipse.audit.missingOrMisplacedSectionName.missing", 						 //$NON-NLS-1$
						getContext(),
						index,
						index,
						EMPTY_PARAMETERS);
				addViolation(violation);
			}
		}

		/**
		 * Marks the section as named when a Name attribute (matched case-insensitively) is seen. A
		 * Name that is not the section's first attribute is reported as misplaced, so a repeated
		 * Name is reported too.
		 */
		public boolean visit(ManifestFileAttribute node) {
			if (inSection && node.getName().getName().equalsIgnoreCase(ATTRIBUTE_NAME)) {
				hasName = true;
				if (node != firstAttribute) {
					int index = node.getSourcePosition();
					int endIndex = index + node.getSourceLength();
					AuditViolationImpl violation = new AuditViolationImpl(
							"com.lanrivia.assist.eclipse.audit.missingOrMisplacedSectionName.misplaced", 							 //$NON-NLS-1$
							getContext(),
							index,
							endIndex,
							EMPTY_PARAMETERS);
					addViolation(violation);	
				}
			}
			return true;
		}
	}
	
}
