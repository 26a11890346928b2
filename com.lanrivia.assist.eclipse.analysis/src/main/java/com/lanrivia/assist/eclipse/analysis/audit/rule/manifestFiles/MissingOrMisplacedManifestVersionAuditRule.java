package com.lanrivia.assist.eclipse.analysis.audit.rule.manifestFiles;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.rule.ManifestFileAuditRule;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.analysis.engine.manifest.ManifestFileAnalyzer;
import com.lanrivia.assist.eclipse.core.model.manifest.ManifestFile;
import com.lanrivia.assist.eclipse.core.model.manifest.ManifestFileAttribute;

/** 
* Checks that the manifest file contains the Manifest-Version
 * attribute and that this attribute occurs as the first attribute in the
 * main section.
 */
public class MissingOrMisplacedManifestVersionAuditRule extends ManifestFileAuditRule {

	
	/**
	 * Constructor for MissingOrMisplacedManifestVersionAuditRule
	 */
	public MissingOrMisplacedManifestVersionAuditRule() {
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
		return new MissingOrMisplacedManifestVersionAuditor(this, context, this);
	}

	/**
	 * <code>MissingOrMisplacedManifestVersionAuditor</code> is responsible for
	 * scanning a manifest file for Manifest-Version that is also specifically checked
	 * to be present as the first attribute in the main section.
	 */
	public static class MissingOrMisplacedManifestVersionAuditor extends ManifestFileAnalyzer {

		private boolean hasVersion;
		/**
		 * Captured in visit(ManifestFile) from the main attribute list and compared by identity,
		 * not by name.
		 */
		private ManifestFileAttribute firstAttribute;
		private static final String ATTRIBUTE_NAME = "Manifest-Version"; //$NON-NLS-1$
		final MissingOrMisplacedManifestVersionAuditRule rule;
		
		/**
		 * Creates a new analyzer for scanning a manifest file for 
		 * a missing or misplaced Manifest-Version attribute.
		 * 
		 * @param context
		 * @param analysisItem the item used for all violations found during analysis
		 */
		public MissingOrMisplacedManifestVersionAuditor(MissingOrMisplacedManifestVersionAuditRule rule, AnalysisContext context, AnalysisItem analysisItem) {
			super(context, analysisItem);
			this.rule = rule;
		}


		/**
		 * @see ManifestFileASTVisitor#visit(ManifestFile)
		 */
		public boolean visit(ManifestFile node) {
			hasVersion = false;
			
			ManifestFileAttribute[] atts = node.getAttributes();
			// When the main section has no attributes, firstAttribute stays null because endVisit
			// cleared it. Any Manifest-Version found is then reported as misplaced.
			if (atts.length > 0) {
				firstAttribute = atts[0];
			}
			
			return true;
		}

		/**
		 * @see ManifestFileASTVisitor#endVisit(ManifestFile)
		 */
		public void endVisit(ManifestFile node) {
			// Cleared so that the next file, if it has no main attributes, never compares against
			// a node from the previous file.
			firstAttribute = null;
			if (!hasVersion) {
				AuditViolationImpl violation = new AuditViolationImpl(
						"com.lanrivia.assist.eclipse.audit.missingOrMisplacedManifestVersion.missing",							 //$NON-NLS-1$
						getContext(),
						0,
						0,
						EMPTY_PARAMETERS);
				addViolation(violation);
			}
		}

		/**
		 * @see ManifestFileASTVisitor#visit(ManifestFileAttribute)
		 */
		public boolean visit(ManifestFileAttribute node) {
			// Look for the attribute that specifies the version
			// and make sure it is the first attribute of the main section.
			if (node.getName().getName().equalsIgnoreCase(ATTRIBUTE_NAME)) {
				hasVersion = true;
				// Identity comparison: a Manifest-Version in any position other than the first
				// attribute is reported, including a repeated occurrence.
				if (node != firstAttribute) {
					int index = node.getSourcePosition();
					int endIndex = index + node.getSourceLength();					
					AuditViolationImpl violation = new AuditViolationImpl(
							"com.lanrivia.assist.eclipse.audit.missingOrMisplacedManifestVersion.misplaced", 							 //$NON-NLS-1$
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
