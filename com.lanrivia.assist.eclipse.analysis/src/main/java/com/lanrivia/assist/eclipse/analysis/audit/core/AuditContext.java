package com.lanrivia.assist.eclipse.analysis.audit.core;

import com.lanrivia.assist.eclipse.analysis.audit.disabler.AuditViolationDisabler;
import com.lanrivia.assist.eclipse.analysis.audit.disabler.CommentBasedViolationDisabler;
import com.lanrivia.assist.eclipse.analysis.audit.rule.TooManyViolationsAuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.rule.UnparsableCompilationUnitAuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.util.LineInfo;
import com.lanrivia.assist.eclipse.analysis.audit.util.LineInfoBuilder;
import com.lanrivia.assist.eclipse.analysis.engine.compilationunit.CompilationUnitAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisResultSet;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;

import org.eclipse.jdt.core.ICompilationUnit;

/**
 *	Keeps track of ongoing state for an audit run.  This ongoing state includes:
 *	<ol>
 *	<li>The <code>AuditViolationSet</code> associated with this audit run.
 *	<li>Information about the current target being audited, if any.
 *	<li>Counts of the <code>AuditViolation</code>s recorded in total, by type 
 *		and within the current target.
 *	<li>The <code>AuditViolationDisabler</code>s used by this audit run.
 *	<li>Utility analyzer instances.
 *	</ol>
 * 
 *	The <code>AnalysisEngine</code> implementation is the factory for obtaining 
 *	instances of this class.
 * 
 * @see com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisEngine
 */
public class AuditContext 
	extends AnalysisContext  
{

	/** Utility object to locate lines of text and their ranges in the current target. */
	private LineInfoBuilder lineInfoBuilder;
	
	/** The objects having the ability to disable an audit violation. */
	private AuditViolationDisabler[] violationDisablers;
	
	// For keeping track of when too many violations have been discovered.
	private int violationCount;
	/**
	 * Keyed by rule preference identifier, with Integer counts. Never reset during a run.
	 */
	private HashMap violationCountByType;
	/**
	 * This count and the by-type map below are reset each time setCurrentTarget is called.
	 */
	private int violationCountInResource;
	private HashMap violationCountByTypeInResource;
	
	// Utility analyers
	private Analyzer tooManyViolationsAnalyzer;
	/**
	 * Both utility analyzers are created on first use.
	 */
	private Analyzer unparsableCompilationUnitAnalyzer;
	
	
	/*************************************************************** 
	 * Public instantiation support methods.
	 *******/
	
	/**
	 * Creates a context that collects its violations in the specified result set.
	 * 
	 * @param	results						The result set for this audit run.
	 */
	public AuditContext(AnalysisResultSet results) {
		super(results);
		
		// Initialize the violation counters.
		violationCount = 0;
		violationCountByType = new HashMap();
		violationCountInResource = 0;
		violationCountByTypeInResource = new HashMap();
		
		// Initialize instance variables that make this an auditing context.
		initializeViolationDisablers();

	}

	
	/*************************************************************** 
	 * Public auditing context methods.
	 *******/
	
	/**
	 * Returns the audit result being collected.
	 * 
	 * @return	The <code>AuditViolationSet</code> being collected during this
	 * 			auditing run.
	 */
	public AuditViolationSet getViolationSet() {
		return (AuditViolationSet) getResults();
	}
	

	/**
	 * Set the current target being audited to the specified <code>AnalysisTarget</code>.
	 * When this method is invoked the system switches over to the specified target
	 * and the system can record <code>AuditViolation</code>s against the target.  
	 * <code>AuditViolationDisabler</code>s are expected to detect when the target
	 * has switched and to reset themselves accordingly. 
	 * 
	 * @param	currentTarget				The current <code>AnalysisTarget</code>.
	 * 
	 * @see com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext#setCurrentTarget(com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget)
	 * @see AuditViolationDisabler
	 */
	public void setCurrentTarget(AnalysisTarget currentTarget) {
		
		super.setCurrentTarget(currentTarget);
		
		// With no target the builder is null. getCompilationUnit, getSource and getLineInfo must
		// not be called until a target is set.
		if (currentTarget == null) {
			lineInfoBuilder = null;
		} else if (currentTarget instanceof CompilationUnitAnalysisTarget) {
			CompilationUnitAnalysisTarget target = (CompilationUnitAnalysisTarget) currentTarget;
			lineInfoBuilder = new LineInfoBuilder(target.getCompilationUnit());
		} else {
			lineInfoBuilder = new LineInfoBuilder(currentTarget.getContents());
		}
		
		// Reset the per-resource violation counters
		violationCountInResource = 0;
		// Only the per-resource counters restart here. The total and by-type counts keep
		// accumulating across targets.
		violationCountByTypeInResource = new HashMap();
		
	}
	
	
	/** Returns true when the maximum total number of violations has been reached. */
	public boolean shouldStopAnalysis() {
		// Compared with >= because addViolation pushes the count one past the maximum when it
		// records the too-many marker.
		if (violationCount >= ((AuditRuleSet) getAnalysisItemSet()).getMaximumViolationCount()) {
			return true;	// too many results already
		} else {
			return false;	// Nothing has happened to say we should stop.
		}
	}
	

	/**
	 * Obtain the active <code>ICompilationUnit</code> of the current target.
	 */
	public ICompilationUnit getCompilationUnit() {
		return lineInfoBuilder.getCompilationUnit();
	}
	
	
	/** Obtain the source code of the current target being analyzed. */
	public String getSource() {
		return lineInfoBuilder.getSource();
	}
	
	
	public LineInfoBuilder getLineInfoBuilder() {
		return lineInfoBuilder;
	}
	
	/** 
	 * Obtain an array of <code>LineInfo</code> objects containing the range of the lines in the compilation unit.
	 * 
	 * @return	An array of length equal to the number of lines in the compilation
	 * 			unit. Each entry in the array is a <code>LineInfo</code> object 
	 * 			describing the range of the corresponding line within the compilation unit.
	 */
	public LineInfo[] getLineInfo() {
		return lineInfoBuilder.getLineInfo();
	}
	

	/**
	 * Each violation passes four limits: total, per rule, per target, and per rule within a
	 * target. For example, with a maximum of 3 the first three are recorded. The fourth adds one
	 * too-many marker and is dropped, and later ones are dropped silently. Each marker is emitted
	 * once, when its count equals the maximum.
	 */
	public void addViolation(AuditViolation violation) {
		if (shouldRecordViolation(violation)) {
			boolean tooManyResults = false;	// Other than the too-many tracking.
			AuditRuleSet auditRuleSet = (AuditRuleSet) this.getAnalysisItemSet();
			String ruleIdentifier = violation.getAuditRule().getPreferenceIdentifier();
			int maximumCount;
			
			// Maintain Total Violation Count
			maximumCount = auditRuleSet.getMaximumViolationCount();
			if (violationCount > maximumCount) {
				// Past the total limit nothing else is counted, so the per-rule and per-target
				// counters stop moving.
				return;
			} else if (violationCount == maximumCount) {
				tooManyResults = true;
				addTooManyViolationsViolation(maximumCount);
			} 
			++violationCount;
			
			// Maintain Total Violation Count by Type
			maximumCount = auditRuleSet.getMaximumViolationCountByType();
			Integer storedCount = (Integer) violationCountByType.get(ruleIdentifier);
			int count;
			if (storedCount == null) {
				count = 0;
			} else {
				count = storedCount.intValue();
			} 
			// A count above the maximum is left unchanged, so the marker for this rule is not
			// repeated.
			if (count > maximumCount) {
				tooManyResults = true;	// Other than the too-many tracking.
			} else {
				if (count == maximumCount) {
					tooManyResults = true;
					addTooManyViolationsByTypeViolation(maximumCount, violation.getAuditRule());
				} 
				violationCountByType.put(ruleIdentifier, new Integer(count + 1));
			}
			
			// Maintain Total Violation Count in a Resource
			maximumCount = auditRuleSet.getMaximumViolationCountInResource();
			// This marker can appear once for each target, since setCurrentTarget resets the
			// count.
			if (violationCountInResource > maximumCount) {
				tooManyResults = true;	// Other than the too-many tracking.
			} else {
				if (violationCountInResource == maximumCount) {
					tooManyResults = true;
					addTooManyViolationsInResourceViolation(maximumCount);
				} 
				++violationCountInResource;
			}
			
			// Maintain Total Violation Count by Type in a Resource
			maximumCount = auditRuleSet.getMaximumViolationCountByTypeInResource();
			storedCount = (Integer) violationCountByTypeInResource.get(ruleIdentifier);
			if (storedCount == null) {
				count = 0;
			} else {
				count = storedCount.intValue();
			}
			if (count > maximumCount) {
				tooManyResults = true;	// Other than the too-many tracking.
			} else {
				if (count == maximumCount) {
					tooManyResults = true;
					addTooManyViolationsByTypeInResourceViolation(maximumCount, violation.getAuditRule());			
				}
				violationCountByTypeInResource.put(ruleIdentifier, new Integer(count + 1));
			}
			
			// Add the new violation to the result set.
			if (! tooManyResults) {
				// Recorded only if no limit was reached. All four counters were still updated
				// above.
				getViolationSet().addViolation(violation);
			}
			
		}
	}
	
	
	/**
	 * Skips disablers and limits. Uniqueness is judged by violation identifier alone.
	 */
	public void addUniqueViolation(AuditViolation violation) {
		AuditViolation[] foundViolations = getViolationSet().getViolations(violation.getIdentifier());
		if (foundViolations.length == 0) {
			getViolationSet().addViolation(violation);
		}
	}
	
	public void failedToAnalyze(AnalysisTarget target, Throwable throwable) {
		// The violation text needs the current target's name, so failures with no current target
		// are not recorded.
		if (getCurrentTarget() != null) {
			addUnparsableCompilationUnitViolation(throwable);
		}
	}
	
	/** 
	 * Create a violation to log the fact that the current target could
	 * not be analyzed.
	 */
	public void addUnparsableCompilationUnitViolation(Throwable throwable) {
		// The original item is read before the analyzer swap. The finally restores the caller's
		// analyzer even if building the violation fails.
		AnalysisItem originalItem = getCurrentAnalysisItem();
		Analyzer originalAnalyzer = getCurrentAnalyzer();
		try {
			setCurrentAnalyzer(
				UnparsableCompilationUnitAuditRule.getInstance().createAnalyzer(this));
			AuditViolationImpl violation = new AuditViolationImpl(
				"com.lanrivia.assist.eclipse.audit.unparsableCompilationUnit.unparsable",
				this,
				0,
				0,
				new String[] {
					getCurrentTarget().getName(), 
					originalItem == null ? "<unknown>" : originalItem.getName()
				});
			// The stack trace is attached as a resolution parameter only when a throwable is
			// given.
			if (throwable != null) {
				StringWriter stackWriter = new StringWriter();
				throwable.printStackTrace(new PrintWriter(stackWriter));
				violation.setResolutionParameter(
					"stackTrace", 
					stackWriter.toString());
			}
			// Added straight to the set, so it is not deduplicated, disabled or counted against
			// the limits.
			getViolationSet().addViolation(violation);
		} finally {
			setCurrentAnalyzer(originalAnalyzer);
		}
	}
	
	
	/** 
	 * Records nothing.
	 */
	public void addIncompleteBindingsViolation() {
	}
	
	
	/** 
	 * Create a violation to log the fact that too many violations have been 
	 * found in total.
	 */
	public void addTooManyViolationsViolation(int maximum) {
		// Added straight to the set rather than through addViolation, so the marker neither counts
		// toward nor retriggers the limits.
		Analyzer originalAnalyzer = getCurrentAnalyzer();
		try {
			setCurrentAnalyzer(getTooManyViolationsAnalyzer());
			getViolationSet().addViolation(
				new AuditViolationImpl(
					"com.lanrivia.assist.eclipse.audit.tooManyViolations.total", 
					this,
					0,
					0,
					new String[] {Integer.toString(maximum)}));
		} finally {
			setCurrentAnalyzer(originalAnalyzer);
		}
	}
	

	/** 
	 * Create a violation to log the fact that too many violations of the 
	 * specified rule have been found in total.
	 */
	public void addTooManyViolationsByTypeViolation(int maximum, AuditRule rule) {
		Analyzer originalAnalyzer = getCurrentAnalyzer();
		try {
			setCurrentAnalyzer(getTooManyViolationsAnalyzer());
			getViolationSet().addViolation(
				new AuditViolationImpl(
					"com.lanrivia.assist.eclipse.audit.tooManyViolations.totalByType", 
					this,
					0,
					0,
					new String[] {Integer.toString(maximum), rule.getName()}));
		} finally {
			setCurrentAnalyzer(originalAnalyzer);
		}
	}
	

	/** 
	 * Create a violation to log the fact that too many violations have been 
	 * found in the current target.
	 */
	public void addTooManyViolationsInResourceViolation(int maximum) {
		Analyzer originalAnalyzer = getCurrentAnalyzer();
		try {
			setCurrentAnalyzer(getTooManyViolationsAnalyzer());
			getViolationSet().addViolation(
				new AuditViolationImpl(
					"com.lanrivia.assist.eclipse.audit.tooManyViolations.totalInResource", 
					this,
					0,
					0,
					new String[] {Integer.toString(maximum), getCurrentTarget().getName()}));
		} finally {
			setCurrentAnalyzer(originalAnalyzer);
		}
	}
	

	/** 
	 * Create a violation to log the fact that too many violations of the 
	 * specified rule have been found in the current target.
	 */
	public void addTooManyViolationsByTypeInResourceViolation(int maximum, AuditRule rule) {
		Analyzer originalAnalyzer = getCurrentAnalyzer();
		try {
			setCurrentAnalyzer(getTooManyViolationsAnalyzer());
			getViolationSet().addViolation(
				new AuditViolationImpl(
					"com.lanrivia.assist.eclipse.audit.tooManyViolations.totalByTypeInResource", 
					this,
					0,
					0,
					new String[] {
						Integer.toString(maximum), 
						getCurrentTarget().getName(),
						rule.getName()
					}));
		} finally {
			setCurrentAnalyzer(originalAnalyzer);
		}
	}
	

	
	/*************************************************************** 
	 * AnalysisContext utility methods with default implementations.
	 *******/

	/** 
	 * Answers if this <code>AnalysisContext</code> supports the flushing of 
	 * cached parsed forms of <code>AnalysisTarget</code>s between analysis 
	 * runs.
	 * 
	 * @return Always true for audit runs.
	 */
	protected boolean canFlushCachesBetweenAnalyses() {

		return true;
	}
	
	
	/*************************************************************** 
	 * Lazily initialized fields.
	 *******/
	
	
	/** Returns a utility analyzer for internal use. */
	public Analyzer getTooManyViolationsAnalyzer() {
		if (tooManyViolationsAnalyzer == null) {
			tooManyViolationsAnalyzer = 
				TooManyViolationsAuditRule.getInstance().createAnalyzer(this); 
		}
		return tooManyViolationsAnalyzer;
	}
	
	
	/** Returns a utility analyzer for internal use. */
	public Analyzer getUnparsableCompilationUnitAnalyzer() {
		if (unparsableCompilationUnitAnalyzer == null) {
			unparsableCompilationUnitAnalyzer = UnparsableCompilationUnitAuditRule.getInstance().createAnalyzer(this);
		}
		return unparsableCompilationUnitAnalyzer;
	}
	
	
	/*************************************************************** 
	 * Instance initializers.
	 *******/
	
	/** Initialize the data structures that can selectively disable audit violations. */
	private void initializeViolationDisablers() {
		AuditViolationDisabler[] registeredDisablers = 
			AuditManager.getInstance().getAuditViolationDisablers();
		int count = registeredDisablers.length;
		// Slot 0 is always the comment-based disabler. Registered disablers follow in registry
		// order.
		violationDisablers = new AuditViolationDisabler[count + 1];
		violationDisablers[0] = new CommentBasedViolationDisabler();
		System.arraycopy(registeredDisablers, 0, violationDisablers, 1, count);
	}
	
	
	/*************************************************************** 
	 * Private helper methods.
	 *******/
	
	/** 
	 * Answers if the specified <code>AuditViolation</code> should be recorded
	 * in the violation list for this target of ths audit run.
	 */
	private boolean shouldRecordViolation(AuditViolation violation) {
		// Duplicates are rejected before any disabler is consulted.
		return (! isDuplicated(violation)) && (! isDisabled(violation));
	}

	
	/** Answers if the specified <code>AuditViolation</code> is a duplicate. */
	private boolean isDuplicated(AuditViolation violation) {
		return getViolationSet().containsViolation(violation);
	}
	
	
	/** 
	 * Answers if the specified <code>AuditViolation</code> has been disabled.
	 * 
	 * @param	violation					The violation to test.
	 * @return	True when this violation was disabled.  False when it is
	 * 			still considered to be enabled and therefore should be recorded.
	 * 
	 * @see AuditViolationDisabler
	 */
	private boolean isDisabled(AuditViolation violation) {
		for (int i = 0; i < violationDisablers.length; ++i) {
			// A disabler disables by returning false from selects. The first such disabler ends
			// the check.
			if (! violationDisablers[i].selects(this, violation)) {
				return true;	// this one wanted to disable the violation
			}
		}
		return false;	// None of the disablers selected to disable the violation.
	}

}
