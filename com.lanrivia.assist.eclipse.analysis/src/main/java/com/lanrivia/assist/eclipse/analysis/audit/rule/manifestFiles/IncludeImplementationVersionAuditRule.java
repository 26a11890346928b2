package com.lanrivia.assist.eclipse.analysis.audit.rule.manifestFiles;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.rule.ManifestFileAuditRule;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.analysis.engine.manifest.ManifestFileAnalyzer;
import com.lanrivia.assist.eclipse.core.model.manifest.AttributeValue;
import com.lanrivia.assist.eclipse.core.model.manifest.ManifestFile;
import com.lanrivia.assist.eclipse.core.model.manifest.ManifestFileAttribute;

/**
 * Checks that the manifest file contains the Implementation-Version
 * attribute and checks to make sure the value for this attribute
 * is valid (e.g. only contains digits and has the following format: major.minor.micro (1.0.0)).
 */
public class IncludeImplementationVersionAuditRule extends ManifestFileAuditRule {

	/**
	 * Constructor for IncludeImplementationVersionAuditRule
	 */
	public IncludeImplementationVersionAuditRule() {
		super();
	}
	
	/**
	 * @see IAuditRule#createAnalyzer(AnalysisContext)
	 */
	public Analyzer createAnalyzer(AnalysisContext context) {
		return new IncludeImplementationVersionAuditor(this, context, this);
	}

	/**
	 * <code>IncludeImplementationVersionAuditor</code> is responsible for
	 * scanning manifest file attributes.
	 */
	public static class IncludeImplementationVersionAuditor extends ManifestFileAnalyzer {

		/**
		 * Reset on every visit(ManifestFile), so a single auditor can be reused across files.
		 */
		private boolean hasVersion;
        private static final String ATTRIBUTE_NAME = "Implementation-Version"; //$NON-NLS-1$
        final IncludeImplementationVersionAuditRule rule;
		
		/**
		 * Creates a new analyzer for scanning a manifest file for a missing or invalid
		 * Implementation-Version attribute.
		 * 
		 * @param context
		 * @param analysisItem the item used for all violations found during analysis
		 */
		public IncludeImplementationVersionAuditor(IncludeImplementationVersionAuditRule rule, AnalysisContext context, AnalysisItem analysisItem) {
			super(context, analysisItem);
			this.rule = rule;
		}

		/**
		 * @see ManifestFileASTVisitor#visit(ManifestFile)
		 */
		public boolean visit(ManifestFile node) {
			hasVersion = false;
			return true;
		}

		/**
		 * @see ManifestFileASTVisitor#visit(ManifestFileAttribute)
		 */
		public boolean visit(ManifestFileAttribute node) {
			// Look for the attribute that specifies the version
			// and scan the value to make sure it is valid.
			if (node.getName().getName().equalsIgnoreCase(ATTRIBUTE_NAME)) {
				// Set before the value is validated, so a malformed version still counts as
				// present. endVisit only reports a version that is entirely absent.
				hasVersion = true;
				AttributeValue attValue = node.getValue();
				String version = attValue.getUnfoldedValue();
				// A value with no dot at all, such as "1", is reported as missing the minor level.
				int firstLevelOffset = version.indexOf('.');
				if (firstLevelOffset < 0) {
					// Missing a minor level value
					int index = attValue.getSourcePosition();
					int endIndex = index + attValue.getSourceLength();
					AuditViolationImpl violation = new AuditViolationImpl(
							"com.lanrivia.assist.eclipse.audit.includeImplementationVersion.missingMinorVersion", 						 //$NON-NLS-1$
							getContext(),
							index,
							endIndex,
							new String[] { version });
					addViolation(violation);
					return true;
				}
				// The search starts after the first dot so the first dot is not found again.
				int secondLevelOffset = version.indexOf('.', firstLevelOffset + 1);
				// True when there is no second dot (-1) or when it directly follows the first.
				// "1.0" gives 1 and -1, and "1..0" gives 1 and 2. Both are reported as a missing
				// micro level, even though the second one has an empty minor level.
				if (secondLevelOffset <= firstLevelOffset + 1) {
					// Missing a micro level value
					int index = attValue.getSourcePosition();
					int endIndex = index + attValue.getSourceLength();
					AuditViolationImpl violation = new AuditViolationImpl(
							"com.lanrivia.assist.eclipse.audit.includeImplementationVersion.missingMicroVersion", 						 //$NON-NLS-1$
							getContext(),
							index,
							endIndex,
							new String[] { version });
					addViolation(violation);
					return true;
				}
				// Scan each level (major.minor.micro) to make sure that
				// the levels only contain digits.
				if (firstLevelOffset == 0 || nonDigit(version, 0, firstLevelOffset, false)
					|| nonDigit(version, firstLevelOffset + 1, secondLevelOffset, false)
					|| secondLevelOffset + 1 == version.length()
					|| nonDigit(version, secondLevelOffset + 1, version.length(), true)) {
					int index = attValue.getSourcePosition();
					int endIndex = index + attValue.getSourceLength();					
					AuditViolationImpl violation = new AuditViolationImpl(
							"com.lanrivia.assist.eclipse.audit.includeImplementationVersion.nonDigit", 							 //$NON-NLS-1$
							getContext(),
							index,
							endIndex,
							new String[] { version });
					addViolation(violation);
				}
			}
			return true;
		}

		/**
		 * @see ManifestFileASTVisitor#endVisit(ManifestFile)
		 */
		public void endVisit(ManifestFile node) {
			// There is no attribute node to point at, so the violation is anchored at the
			// zero-length range 0..0.
			if (!hasVersion) {
					AuditViolationImpl violation = new AuditViolationImpl(
							"com.lanrivia.assist.eclipse.audit.includeImplementationVersion.missingVersion",							 //$NON-NLS-1$
							getContext(),
							0,
							0,
							EMPTY_PARAMETERS);
					addViolation(violation);
			}
		}
		
		/**
		 * Returns true at the first non-digit in the range start to end, exclusive of end. An
		 * empty range returns false. With stopAtSpace, the first whitespace ends the scan as
		 * valid, ignoring anything after it.
		 */
		private boolean nonDigit(String str, int start, int end, boolean stopAtSpace) {
			for (int i = start; i < end; ++i) {
				if (stopAtSpace && Character.isWhitespace(str.charAt(i)))
					return false;
				if (!Character.isDigit(str.charAt(i)))
					return true;
			}
			return false;
		}
	}

}
