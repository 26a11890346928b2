package com.lanrivia.assist.eclipse.analysis.audit.core;

import com.lanrivia.assist.eclipse.analysis.audit.resolution.AuditViolationResolution;
import com.lanrivia.assist.eclipse.analysis.audit.resolution.ResolutionException;
import com.lanrivia.assist.eclipse.analysis.audit.resolution.TextualResourceEditorFactory;
import com.lanrivia.assist.eclipse.analysis.audit.util.CharacterRange;
import com.lanrivia.assist.eclipse.analysis.audit.util.ResolvableViolation;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisEngine;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisResultSet;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget;
import com.lanrivia.eclipse.debug.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 *	Concrete instance of the <code>AnalysisEngine</code> interface used by the
 *	Audit component of Analysis.
 */
public class AuditEngine 
	extends AnalysisEngine 
{

	/** The singleton instance of this class. */
	private static final AuditEngine UniqueInstance = new AuditEngine();


	/*************************************************************** 
	 * Constructors.
	 *******/

	/*
	 * Private constructor prevents instantiation apart from internal use.
	 * External code can obtain the singleton instance by calling getInstance().
	 */
	private AuditEngine() {
		super();
	}


	/*************************************************************** 
	 * Public static instance access method.
	 *******/
	
	/**
	 * Returns the singleton instance of the audit engine.
	 * 
	 * @return	The singleton instance.
	 */
	public static AuditEngine getInstance() {
		return UniqueInstance;
	}
	
	
	/*************************************************************** 
	 * Auto-resolution.
	 *******/
	
	public void performAutoResolution(
		AuditViolationSet auditViolationSet,
		TextualResourceEditorFactory editorFactory,
		IProgressMonitor progressMonitor) 
	{
		// Violations are grouped per target. Only those with an auto resolution and a non-null
		// modified range are kept.
		HashMap violationsByTarget = new HashMap();
		AuditViolation[] violations = auditViolationSet.getViolations();
		for (int i = 0; i < violations.length; ++i) {
			AuditViolation violation = violations[i];
			AuditViolationResolution resolution = violation.getAutoResolution();
			if ((resolution != null)
				&& (resolution.getModifiedRange(violation) != null)) 
			{
				AnalysisTarget target = violation.getAnalysisTarget();
				ArrayList violationList = (ArrayList) violationsByTarget.get(target);
				if (violationList == null) {
					violationList = new ArrayList();
					violationsByTarget.put(target, violationList);
				}
				violationList.add(new ResolvableViolation(violation, resolution));
			}
		}
		Iterator targets = violationsByTarget.keySet().iterator();
		while (targets.hasNext()) {
			AnalysisTarget target = (AnalysisTarget) targets.next();
			ArrayList violationList = (ArrayList) violationsByTarget.get(target);
			ResolvableViolation[] resolvableViolations = sortViolations(violationList);
			if (violationsOverlap(resolvableViolations)) {
				// This returns rather than skipping the target, so later targets are not resolved
				// either. Targets already handled keep their edits, and which ones those are
				// depends on HashMap iteration order.
				return;		// Bail out if any violations in this target overlap.
			}
			for (int i = 0; i < resolvableViolations.length; ++i) {
				try {
					// The array is sorted with SORT_BY_START_REVERSED, so edits run from later
					// text toward earlier text and the earlier ranges stay where they were
					// computed.
					resolvableViolations[i].resolve(editorFactory, progressMonitor);
					// Marked resolved only when resolve returns normally. A ResolutionException is
					// logged and the loop continues with the next violation.
					resolvableViolations[i].getViolation().markAutomaticallyResolved();
				} catch (ResolutionException exception) {
					Logger.log(
						"Could not auto resolve violation: " + resolvableViolations[i].getResolution().getIdentifier(),
						exception);
				}
			}
		}
	}

	
	/*************************************************************** 
	 * Overriden methods inherited from AnalysisEngine.
	 *******/

	/* 
	 * Implement hook from superclass that allows a different result set to
	 * be created by each engine.
	 */
	protected AnalysisContext createAnalysisContext(String id) {
		return new AuditContext(new AuditViolationSet(id));
	}

	
	/* 
	 * Implement hook from superclass that allows a different result set to
	 * be created by each engine.
	 */
	protected AnalysisContext createAnalysisContext(AnalysisResultSet results) {
		return new AuditContext(results);	
	}
	
	
	/*************************************************************** 
	 * Private methods.
	 *******/
	
	private ResolvableViolation[] sortViolations(ArrayList violationList) {
		ResolvableViolation[] violations = (ResolvableViolation[]) 
			violationList.toArray(new ResolvableViolation[violationList.size()]);
		Arrays.sort(violations, ResolvableViolation.SORT_BY_START_REVERSED);
		return violations;
	}
	
	
	private boolean violationsOverlap(ResolvableViolation[] violations) {
		// The loop walks from the end of the reversed array, so it sees the lowest start first.
		// Starting at -1 lets a range beginning at 0 pass. Example: [10,20] then [20,30] overlap
		// because 20 <= 20, while [10,20] then [21,30] do not.
		int lastEndPosition = -1;
		for (int i = violations.length - 1; i >= 0; --i) {
			CharacterRange range = violations[i].getModifiedRange();
			int start = range.getStartIndex();
			if (start <= lastEndPosition) {
				return true;	// overlap
			}
			lastEndPosition = range.getEndIndex();
		}
		return false;
	}
	
}
