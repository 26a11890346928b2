package com.lanrivia.assist.eclipse.analysis.audit.rule;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractAuditRule;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.engine.manifest.ManifestFileAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.manifest.ManifestFileAnalysisTargetType;

/**
 * This is a manifest file audit rule that all manifest file audit rules should extend.
 */
public abstract class ManifestFileAuditRule extends AbstractAuditRule
{
	/** 
	 * Indicates whether this rule is appropriate for use in an analysis engine based on a particular type of
	 * analysis target. 
	 * <p>
	 * @param targetType  The type of <code>AnalysisTarget</code> being processed
	 * @return	<code>true</code> if the rule can be used in an analysis engine processing analysis targets of
	 *          the type specified and <code>false</code> if not
	 */
	public boolean isAppropriateFor(AnalysisTargetType targetType)
	{
		// Subclasses inherit acceptance of manifest target types only. The target-based overload
		// below must stay in agreement.
		return targetType instanceof ManifestFileAnalysisTargetType;
	}
	
	/* (non-Javadoc)
	 * @see com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem#isAppropriateFor(com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget)
	 */
	public boolean isAppropriateFor(AnalysisTarget target)
	{
		// Accepts only manifest targets, matching the type check above.
		return target instanceof ManifestFileAnalysisTarget;
	}

}
