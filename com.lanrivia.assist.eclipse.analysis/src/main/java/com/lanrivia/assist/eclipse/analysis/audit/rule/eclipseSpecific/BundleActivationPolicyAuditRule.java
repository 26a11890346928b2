package com.lanrivia.assist.eclipse.analysis.audit.rule.eclipseSpecific;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractAuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.rule.ManifestFileAuditRule;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.analysis.engine.manifest.ManifestFileAnalyzer;
import com.lanrivia.assist.eclipse.core.model.manifest.ManifestFile;
import com.lanrivia.assist.eclipse.core.model.manifest.ManifestFileAttribute;

/**
 * This class implements the Bundle Activation rule.  If a
 * bundle has lazy start specified in the manifest file it
 * should specify bundle activation policy in the manifest,
 * and the other way around.
 *
 */
public class BundleActivationPolicyAuditRule extends ManifestFileAuditRule {

	public Analyzer createAnalyzer(AnalysisContext context) {
		return new BundleActivationPolicyAuditor(this, context, this);
	}
	
	
	/**
	 * This class represents a manifest auditor.  It looks for
	 * the "Bundle-ActivationPolicy" header and for an
	 * "Eclipse-LazyStart" header whose value starts with "true".
	 * If only one of the two is found, it reports a problem.
	 *
	 */
	public static class BundleActivationPolicyAuditor extends ManifestFileAnalyzer {
		
		private ManifestFileAttribute activationPolicyAttribute;
		private ManifestFileAttribute lazyStartAttribute;
		
		final BundleActivationPolicyAuditRule rule;
		
		public  BundleActivationPolicyAuditor(BundleActivationPolicyAuditRule rule, AnalysisContext context, AnalysisItem item) {
			super(context, item);
			this.rule = rule;
		}
		
		
		/* 
		 * @see com.lanrivia.assist.eclipse.analysis.engine.manifest.VisitInspector#visit(com.lanrivia.assist.eclipse.core.model.manifest.ManifestFile)
		 */
		public boolean visit(ManifestFile node) {
			// The auditor's fields persist between files, so both are reset for each manifest.
			activationPolicyAttribute = null;
			lazyStartAttribute = null;
			return true;
		}
		
		/* 
		 * @see com.lanrivia.assist.eclipse.analysis.engine.manifest.VisitInspector#visit(com.lanrivia.assist.eclipse.core.model.manifest.ManifestFileAttribute)
		 */
		public boolean visit(ManifestFileAttribute node) {
			String name = node.getName().getName();
			// The folded value is used, so a header split over continuation lines is tested as one
			// string.
			String value = node.getValue().getFoldedValue();
			// Header names are matched ignoring case. If a header appears more than once, the last
			// one wins.
			if (name.equalsIgnoreCase("Bundle-ActivationPolicy")) { //$NON-NLS-1$
				activationPolicyAttribute = node;
			}
			else if (name.equalsIgnoreCase("Eclipse-LazyStart")) { //$NON-NLS-1$
				// Only a value starting with lowercase "true" counts, e.g. "true; exceptions=..."
				// does, while "false" or "TRUE" is treated as if the header were absent.
				if (value.startsWith("true")) { //$NON-NLS-1$
					lazyStartAttribute = node;
				}
			}
			return true;
		}
		
		/* 
		 * @see com.lanrivia.assist.eclipse.analysis.engine.manifest.VisitInspector#endVisit(com.lanrivia.assist.eclipse.core.model.manifest.ManifestFile)
		 */
		public void endVisit(ManifestFile node) {
			// A violation arises only when exactly one header is present, and it marks that
			// header. Both present or both absent reports nothing.
			if (activationPolicyAttribute != null) {
				if (lazyStartAttribute != null) {
					return; // no problem
				}
				// add violation: activation policy without lazy start
				int start = activationPolicyAttribute.getSourcePosition();
				int end = start + activationPolicyAttribute.getSourceLength();
				AuditViolationImpl violation = new AuditViolationImpl(
														"com.lanrivia.assist.eclipse.analysis.bundleActivationPolicy.missingLazyStart", //$NON-NLS-1$
														getContext(),
														start,
														end,
														AbstractAuditRule.EMPTY_PARAMETERS);
				addViolation(violation);
			}
			else if (lazyStartAttribute != null) {
				// add violation: lazy start without activation policy
				int start = lazyStartAttribute.getSourcePosition();
				int end = start + lazyStartAttribute.getSourceLength();
				AuditViolationImpl violation = new AuditViolationImpl(
														"com.lanrivia.assist.eclipse.analysis.bundleActivationPolicy.missingPolicy", //$NON-NLS-1$
														getContext(),
														start,
														end,
														AbstractAuditRule.EMPTY_PARAMETERS);
				addViolation(violation);
			}
		}
		
	}

}
