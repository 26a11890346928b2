package com.lanrivia.assist.eclipse.analysis.audit.core;

import com.lanrivia.assist.eclipse.analysis.audit.event.AuditViolationEvent;
import com.lanrivia.assist.eclipse.analysis.audit.event.AuditViolationListener;
import com.lanrivia.assist.eclipse.analysis.audit.resolution.AuditViolationResolution;
import com.lanrivia.assist.eclipse.analysis.audit.resolution.ResolutionParameterNames;
import com.lanrivia.assist.eclipse.analysis.engine.compilationunit.CompilationUnitAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisSpecification;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget;
import com.lanrivia.eclipse.analysis.utilities.ArrayUtilities;
import com.lanrivia.eclipse.debug.Logger;
import com.lanrivia.jlib.util.JLibUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.ICompilationUnit;

/**
 * Holds all of the information relating to a specific audit violation
 * as detected in the specific target being audited.
 *
 * The creator of an audit violation instance passes the information
 * in the constructor.  Later the fields may be queried and in the case
 * of resolvable violations, a marker is created representing the
 * violation.
 *
 * <P><a href='AuditViolationDescriptor.html'>AuditViolationDescriptor</a>
 *	  <a href='AuditRule.html'>AuditRule</a></P>
 */
public class AuditViolationImpl implements AuditViolation, ResolutionParameterNames
{
	private long modificationStamp; //The timestamp of the resource when the violation was created
	/**
	 * When true, canBeResolved ignores the stamp. deleteMarker and discardMarker reset it to
	 * false.
	 */
	private boolean markerIsValid = false;

	private AuditViolationDescriptor descriptor;
	private AnalysisSpecification analysis; //The analysis this AuditViolation came from.
	private AuditRule auditRule;
	private AnalysisTarget target;
	private AuditViolationResolution[] resolutions;

	private int highlightStart;
	private int highlightEnd;
	/**
	 * The original bounds are set only in the constructors, so they keep the first reported range
	 * after updateHighlight moves the current one.
	 */
	private int originalHighlightStart;
	private int originalHighlightEnd;
	private int[] alternateDirectiveIndices;
	private Object[] parameters;
	private int severity = IMPLIED_SEVERITY;

	private IMarker marker;
	private int resolutionState = NOT_RESOLVED;
	private HashMap resolutionParameters;
	private ArrayList listeners;

	/**
	 * Shared by every violation. getStandardResolutions hands these out only for compilation-unit
	 * targets.
	 */
	static final private ArrayList standardResolutions = new ArrayList();

	static protected final int IMPLIED_SEVERITY = -1; //Use the audit rule's severity
	static protected final String AUDIT_TASK_PREFIX = "[Audit] ";
	static protected final AuditViolationResolution[] EMPTY_RESOLUTIONS = new AuditViolationResolution[] {};
	static protected final int[] EMPTY_INDICES = new int[] {};
	/**
	 * NOT_RESOLVED is the only state in which getMarker and createTaskMarker do any work.
	 */
	static protected final int NOT_RESOLVED = 0;
	static protected final int USER_RESOLVED = 1;
	static protected final int AUTO_RESOLVED = 2;

/**
 * Initializes the AuditViolation with the definitive information about
 * the specific violation.
 *
 *@param auditViolationIdentifier No two violations for an audit rule should have the same identifier.
 *@param context The non-<code>null</code> context object.  This and its analysis item and target are the same ones that were passed into the
 *		<code>analyze</code> method for this thread. 
 *@param highlightStart Starting index of the code that should be highlighted in the code view.
 *@param highlightEnd Ending index of the code that should be highlighted in the code view.
 *@param parameters Additional information that might be used in the parameterized text in description, explanation, or resolution name and description.
 */
	public AuditViolationImpl(
		String auditViolationIdentifier,
		AnalysisContext context,
		int highlightStart,
		int highlightEnd,
		Object[] parameters)
	{
		this(auditViolationIdentifier, context, highlightStart, highlightEnd, EMPTY_INDICES, parameters);
	}

/**
 * Initializes the AuditViolation with the definitive information about
 * the specific violation.
 *
 *@param auditViolationIdentifier No two violations for an audit rule should have the same identifier.
 *@param context The non-<code>null</code> context object.  This and its analysis item and target are the same ones that were passed into the
 *		<code>analyze</code> method for this thread. 
 *@param highlightStart Starting index of the code that should be highlighted in the code view.
 *@param highlightEnd Ending index of the code that should be highlighted in the code view.
 *@param alternateDirectiveIndices Sorted array of indices that point to other suppressDirective start indices for the
 *		same rule in this analysis target.
 *@param parameters Additional information that might be used in the parameterized text in description, explanation, or resolution name and description.
 */
	public AuditViolationImpl(
		String auditViolationIdentifier,
		AnalysisContext context,
		int highlightStart,
		int highlightEnd,
		int[] alternateDirectiveIndices,
		Object[] parameters)
	{
		// The range is checked first, so a bad range fails before the context is read.
		if (highlightStart < 0)
		{
			throw new IllegalArgumentException("Negative highlight start disallowed: "+highlightStart);
		}

		if (highlightEnd < highlightStart)
		{
			throw new IllegalArgumentException("highlightEnd ("+highlightEnd+" must be >= highlightStart ("+highlightStart+")");
		}

		this.analysis = context.getCurrentAnalysis();
		// The current analysis item is cast to AuditRule, so this constructor needs an audit rule
		// to be the running item.
		this.auditRule = (AuditRule)context.getCurrentAnalysisItem();
		descriptor = auditRule.getViolationDescriptor(auditViolationIdentifier);

		// An unknown identifier is logged with the rule's preference identifier and then rejected.
		if (descriptor == null)
		{
			Logger.log("Invalid violation identifier: \"" + auditViolationIdentifier + "\" for audit rule \"" + auditRule.getPreferenceIdentifier() + "\"");
			throw new IllegalArgumentException("Invalid violation identifier: \"" + auditViolationIdentifier + "\"");
		}

		target = context.getCurrentTarget();
		this.highlightStart = highlightStart;
		this.highlightEnd = highlightEnd;
		originalHighlightStart = highlightStart;
		originalHighlightEnd = highlightEnd;
		this.alternateDirectiveIndices = alternateDirectiveIndices;
		this.parameters = parameters;
		// target must already be assigned here; getModificationStamp returns 0 while target is
		// null.
		modificationStamp = getModificationStamp();

		// A short array is only logged. MessageFormat leaves an unfilled placeholder such as "{2}"
		// as literal text.
		if (parameters.length < descriptor.getExpectedParameterCount())
		{
			Logger.log("Inconsistent number of parameters in violation \"" + auditViolationIdentifier + "\": expected " + descriptor.getExpectedParameterCount() + " found " + parameters.length);
		}
	}

/**
 * This constructor is for external use.  If in the context of the audit framework,
 * use the one that takes an AnalysisContext.
 *
 * Initializes the AuditViolation with the definitive information about
 * the specific violation.
 *
 *@param auditViolationIdentifier No two violations for an audit rule should have the same identifier.
 *@param auditRule The non-<code>null</code> audit rule that detected this violation.  In the case of a local audit, this would be on the local thread execution stack.
 *@param target The non-<code>null</code> Audit violation target.  This and the audit rule are the same ones that were passed into the
 *		<code>analyze</code> method for this thread. 
 *@param highlightStart Starting index of the code that should be highlighted in the code view.
 *@param highlightEnd Ending index of the code that should be highlighted in the code view.
 *@param parameters Additional information that might be used in the parameterized text in description, explanation, or resolution name and description.
 */
	public AuditViolationImpl(
		String auditViolationIdentifier,
		AuditRule auditRule,
		AnalysisTarget target,
		int highlightStart,
		int highlightEnd,
		Object[] parameters)
	{
		this(auditViolationIdentifier, auditRule, target, highlightStart, highlightEnd, EMPTY_INDICES, parameters);
	}

/**
 * This constructor is for external use.  If in the context of the audit framework,
 * use the one that takes an AnalysisContext.
 *
 * Initializes the AuditViolation with the definitive information about
 * the specific violation.
 *
 *@param auditViolationIdentifier No two violations for an audit rule should have the same identifier.
 *@param auditRule The non-<code>null</code> audit rule that detected this violation.  In the case of a local audit, this would be on the local thread execution stack.
 *@param target The non-<code>null</code> Audit violation target.  This and the audit rule are the same ones that were passed into the
 *		<code>analyze</code> method for this thread. 
 *@param highlightStart Starting index of the code that should be highlighted in the code view.
 *@param highlightEnd Ending index of the code that should be highlighted in the code view.
 *@param alternateDirectiveIndices Sorted array of indices that point to other suppressDirective start indices for the
 *		same rule in this analysis target.
 *@param parameters Additional information that might be used in the parameterized text in description, explanation, or resolution name and description.
 */
	public AuditViolationImpl(
		String auditViolationIdentifier,
		AuditRule auditRule,
		AnalysisTarget target,
		int highlightStart,
		int highlightEnd,
		int[] alternateDirectiveIndices,
		Object[] parameters)
	{
		// Same range rules as the context constructor, enforced through checkParameter. The
		// analysis stays null, so getAnalysis returns null for violations built here.
		JLibUtils.checkParameter("highlightStart[" + highlightStart + "] - " + auditViolationIdentifier, highlightStart >= 0);
		JLibUtils.checkParameter("highlightEnd[" + highlightEnd + "] - " + auditViolationIdentifier, highlightEnd >= highlightStart);

		descriptor = auditRule.getViolationDescriptor(auditViolationIdentifier);
		this.auditRule = auditRule;
		this.target = target;
		this.highlightStart = highlightStart;
		this.highlightEnd = highlightEnd;
		originalHighlightStart = highlightStart;
		originalHighlightEnd = highlightEnd;
		this.alternateDirectiveIndices = alternateDirectiveIndices;
		this.parameters = parameters;
		// Taken after target is assigned, for the same reason as in the context constructor.
		modificationStamp = getModificationStamp();
	}

/**
 * Adds a resolution that is globally applicable to all checking rule violations.
 *
 *@param resolution The resolution appropriate for any rule.
 */
	static public void addStandardResolution(AuditViolationResolution resolution)
	{
		standardResolutions.add(resolution);
	}

/**
 * Gets the definitive reference to the rule that has discovered this audit violation.
 *
 *@returns The analysis rule that discovered this violation.
 */
	public AuditRule getAuditRule()
	{
		return auditRule;
	}

/**
 *@returns The audit violation identifier.
 */
	public String getIdentifier()
	{
		return getDescriptor().getIdentifier();
	}

/**
 *@returns The audit violation textual description.
 */
	public String getDescription()
	{
		return getDescriptor().getDescription(getParameters());
	}

/**
 *@returns The audit violation textual explanation.
 */
	public String getExplanation()
	{
		return getDescriptor().getExplanation(getParameters());
	}

/**
 *@returns The audit violation severity.
 */
	public int getSeverity()
	{
		// -1 means this violation has no severity of its own, so the rule's current severity
		// applies. setSeverity(IMPLIED_SEVERITY) restores that behaviour.
		if (severity == IMPLIED_SEVERITY)
		{
			return getAuditRule().getSeverity();
		}

		return severity;
	}

/**
 * Sets the audit violation severity.
 *
 *@param newSeverity The new severity.
 */
	public void setSeverity(int newSeverity)
	{
		severity = newSeverity;
	}

/**
 *@returns The analysis from which this AuditViolation came.
 */
	public AnalysisSpecification getAnalysis()
	{
		return analysis;
	}

/**
 *@returns The Audit violation target.
 */
	public AnalysisTarget getAnalysisTarget()
	{
		return target;
	}

/**
 *@returns The resource related to the target or <code>null</code> if the target is not related to an Eclipse resource.
 */
	public IResource getResource()
	{
		return target.getResource();
	}

/**
 *@returns The line number related to the violation or -1.
 */
	public int getLineNumber()
	{
		// getMarker may create the marker as a side effect, and it returns null once the violation
		// is resolved.
		final IMarker marker = getMarker();

		if (marker != null)
		{
			// A missing LINE_NUMBER attribute comes back as null and fails on unboxing, which also
			// ends here as -1.
			try
			{
				return ((Integer)marker.getAttribute(IMarker.LINE_NUMBER)).intValue();
			}
			catch (Exception ex)
			{
				return -1;
			}
		}

		return -1;
	}

/**
 *@returns The underlying Eclipse ICompilationUnit, if this is auditing a compilationUnit.
 */
	public ICompilationUnit getCompilationUnit()
	{
		if (target instanceof CompilationUnitAnalysisTarget)
		{
			return ((CompilationUnitAnalysisTarget)target).getCompilationUnit();
		}
		return null;
	}

/**
 *@returns The starting index of the code that should be highlighted in the code view.
 */
	public int getHighlightStart()
	{
		return highlightStart;
	}

/**
 *@returns The ending index of the code that should be highlighted in the code view.
 */
	public int getHighlightEnd()
	{
		return highlightEnd;
	}

/**
 * Should be called when a portion of code in an associated violation
 * is replaced.  For example, if a method call name is changed during
 * a rename method resolution, this call should update the method and
 * AuditViolation highlighting information.
 *
 *@param highlightStartPosition The new highlight start position.
 *@param highlightEndPosition The new highlight end position.
 */
	public void updateHighlight(int highlightStartPosition, int highlightEndPosition)
	{
		highlightStart = highlightStartPosition;
		highlightEnd = highlightEndPosition;
		// The stamp is re-taken so that canBeResolved stays true after a resolution's own edit has
		// changed the target.
		modificationStamp = getModificationStamp();
	}

/**
 *@returns The starting index of the original code that should be highlighted in the code view.
 */
	public int getOriginalHighlightStart()
	{
		return originalHighlightStart;
	}

/**
 *@returns The ending index of the original code that should be highlighted in the code view.
 */
	public int getOriginalHighlightEnd()
	{
		return originalHighlightEnd;
	}

/**
 *@returns The offset for highlight positions
 *			resulting from changes in the original code.
 */
	public int getHighlightOffset()
	{
		// Positive when the highlight moved later: an original start of 100 and a current start of
		// 108 give 8.
		return getHighlightStart() - getOriginalHighlightStart();
	}

/**
 * @return Sorted array of indices that point to other suppressedDirective start index for the
 *		same rule in this analysis target.
 */
	public int[] getAlternateDirectiveIndices()
	{
		return alternateDirectiveIndices;
	}

/**
 * Gets the modification stamp of the underlying target.
 *
 *@returns The modification stamp as a <code>long</code> or 0 if the target is <code>null</code>.
 */
	protected long getModificationStamp()
	{
		if (target == null)
		{
			return 0;
		}

		return target.getModificationStamp();
	}

/**
 * Tells whether this Audit violation can be resolved in any way.
 * This method is false if the underlying resource has been changed since
 * the stamp was last taken and the marker is not marked as valid.
 *
 *@returns Whether this audit violation can still be resolved.
 */
	public boolean canBeResolved()
	{
		// The stored stamp must equal the target's current one. Any change since construction or
		// the last updateHighlight makes this false.
		if (markerIsValid || (modificationStamp == getModificationStamp()))
		{
			return true;
		}

		return false;
	}

/**
 * Whether the user or the auto resolution mechanism has resolved this
 * selected instance of this violation in any way.
 *
 *@returns Whether has already been resolved.
 */
	public boolean hasBeenResolved()
	{
		if (resolutionState != NOT_RESOLVED)
		{
			return true;
		}

		return false;
	}

/**
 * Whether the auto resolution mechanism has resolved this
 * selected instance of this violation.
 *
 *@returns Whether has been already been auto-resolved.
 */
	public boolean hasBeenAutoResolved()
	{
		if (resolutionState == AUTO_RESOLVED)
		{
			return true;
		}

		return false;
	}

/**
 * Whether the user or the resolve selected code mechanism has resolved this
 * selected instance of this violation.
 *
 *@returns Whether has been already been user-resolved.
 */
	public boolean hasBeenUserResolved()
	{
		if (resolutionState == USER_RESOLVED)
		{
			return true;
		}

		return false;
	}

/**
 * Called by the user when an ViolationResolution is applied to this AuditViolation.
 * The associated marker and highlighting will also be delete.
 * Listeners are then notified.
 *
 *	<P><see cref='ViolationResolution'/>
 *	   <see cref='markAutomaticallyResolved'/>	</P>
 */
	public void markUserResolved()
	{
		// A repeated call with the same state does nothing. Switching from auto-resolved to
		// user-resolved still deletes the marker and fires again.
		if (resolutionState != USER_RESOLVED)
		{
			resolutionState = USER_RESOLVED;
			// The marker is removed before listeners are told, so they never see it. getMarker
			// returns null from here on.
			deleteMarker();
			fireChangedEvent();
		}
	}

/**
 * Called automatically when a ViolationResolution is applied to this AuditViolation.
 * The associated marker and highlighting will also be delete.
 * Listeners are then notified.
 *
 *	<P><see cref='ViolationResolution'/>
 *	   <see cref='markUserResolved'/>	</P>
 */
	public void markAutomaticallyResolved()
	{
		if (resolutionState != AUTO_RESOLVED)
		{
			resolutionState = AUTO_RESOLVED;
			deleteMarker();
			fireChangedEvent();
		}
	}

/**
 *@returns Whether they audit violation has any associated resolutions.
 */
	public boolean hasResolutions()
	{
		return getDescriptor().hasResolutions();
	}

/**
 *@returns The audit violation'resolutions.  This method has no effect on the associated marker.
 *	<P><see cref='hasResolutions'/></P>
 */
	public AuditViolationResolution[] getResolutions()
	{
		if (resolutions == null)
		{
			// This is the descriptor's cached array, shared by every violation of that descriptor,
			// so callers must not modify its elements.
			resolutions = getDescriptor().getResolutions();
		}

		return resolutions;
	}

/**
 *@returns The audit violation's multi-violation applicable resolutions.  This method has no effect on the associated marker.
 *	<P><see cref='hasResolutions'/>
 */
	public AuditViolationResolution[] getResolutionsAppropriateForMultipleViolations()
	{
		final AuditViolationResolution[] resolutions = getResolutions();
		final ArrayList resolutionList = new ArrayList(resolutions.length);

		for (int index = 0; index < resolutions.length; ++index)
		{
			if (resolutions[index].isAppropriateForMultipleViolations())
			{
				resolutionList.add(resolutions[index]);
			}
		}

		return (AuditViolationResolution[])resolutionList.toArray(new AuditViolationResolution[resolutionList.size()]);
	}

/**
 * The standard resolutions are appropriate for any CompilationUnit violation and the list of
 * standard resolutions is maintained globally in this package
 * (core package static) via the <code>addStandardResolution</code> method.
 *
 *@returns All of the standard resolutions appropriate for this audit violation.
 *
 *	<P><see cref='getResolutions'/>
 *	   <see cref='addStandardResolution'/>	</P>
 */
	public AuditViolationResolution[] getStandardResolutions()
	{
		// Targets other than compilation units get the shared empty array. Otherwise a fresh copy
		// of the global list is returned.
		if (getCompilationUnit() == null)
		{
			return EMPTY_RESOLUTIONS;
		}
		else
		{
			return (AuditViolationResolution[])standardResolutions.toArray(new AuditViolationResolution[standardResolutions.size()]);
		}
	}

/**
 * Gets the auto-application resolution corresponding to this violation--
 * if and only if this resolution has that setting on.
 *
 *@returns The auto-resolution or <code>null</code> if there is none.
 */
	public AuditViolationResolution getAutoResolution()
	{
		// A target changed since the stamp was taken yields no auto-resolution.
		if (!canBeResolved())
		{
			return null;
		}

		// Because this is so common and long, get it once.
		final AuditRule rule = getAuditRule();

		// The rule, its rule set and the manager must all enable auto-resolution. The rule's item
		// set is cast to AuditRuleSet.
		if (	rule.getAutoResolutionEnabled()
			&&	((AuditRuleSet)rule.getAnalysisItemSet()).getAutoResolutionEnabled()
			&&	AuditManager.getInstance().getAutoResolutionEnabled()
			)
		{
			final String resolutionId = rule.getAutoResolutionIdentifier(getDescriptor());

			if (resolutionId == null)
			{
				return null;
			}

			final AuditViolationResolution[] resolutions = getResolutions();

			// The first resolution whose identifier equals the configured id wins; no match gives
			// null.
			for (int index = 0; index < resolutions.length; ++index)
			{
				if (resolutions[index].getIdentifier().equals(resolutionId))
				{
					return resolutions[index];
				}
			}
		}

		return null;
	}

/**
 * Gets the resolution parameter names.  The resolution parameter names
 * are established during the rule violation parameters part of an
 * analysis.  Any unneeded parameters may be removed as part of the
 * resolution, if desired.
 *
 *@returns All custom (aka resolution) parameter names.
 *
 *	<P><see cref='getResolutionParameter'/>
 *	   <see cref='setResolutionParameter'/>	</P>
 */
	public String[] getResolutionParameterNames()
	{
		if (resolutionParameters == null)
		{
			// A null map means no parameters. A new empty array is returned on each call.
			return new String[] {};
		}

		final Collection values = resolutionParameters.keySet();

		return (String[])values.toArray(new String[values.size()]);
	}

/**
 * Gets the resolution parameter off of this audit violation.  The resolution parameters may
 * be used at any point during the resolution process to obtain
 * additional information.  Example usage is marking the original
 * start index of some methods that are being renamed while the
 * ranges are being changed in order to later relocate the method.
 *
 * To help alleviate possible namespace collisions, it is recommended
 * that the parameter names be reverse domain dot notation of class
 * name, followed by a colon--if there is one and only one violation
 * for the class, then the post colon names can be any argument
 * serialized Strings.
 *
 * The parameter names from a resolution are retrieved differently
 * by using this name and appending on the end any desired additional constraints.
 *
 * One such case is for text replacing resolutions.  These use
 * the resolution identifier as a prefix, with an appended
 * dot notation of the type of field of one of the three type of parameters:
 * <code>.replacementText</code>, and the Integer positions: <code>.replacementStart</code>, and <code>.replacementEnd</code>.
 * The <code>AnalysisResolutionUtilities#getResolutionReplacementText</code>
 * and <code>#getResolutionReplacementRange</code> methods retrieve these parameters
 * for <code>ReplaceTextResolution</code>, falling back to the names without the prefix
 * that rules offering a single replacement set; <code>setReplaceTextResolutionParameters</code>
 * sets the prefixed ones.
 *
 *@returns The appropriate resolution parameter in this context.
 *
 *	<P><see cref='setResolutionParameter'/>
 *	   <see cref='getResolutionParameterNames'/>
 *	   <see cref='AnalysisResolutionUtilities#getResolutionReplacementText'/>
 *	   <see cref='AnalysisResolutionUtilities#getResolutionReplacementRange'/>
 *	</P>
 */
	public Object getResolutionParameter(String parameterName)
	{
		if (resolutionParameters == null)
		{
			return null;
		}

		return resolutionParameters.get(parameterName);
	}

/**
 * Sets the resolution parameters onto this AnalysisViolation.  The resolution parameters sent in here may
 * be used at any point during the resolution process to obtain
 * additional information.  Example usage is marking the original
 * start index of some methods that are being renamed while the
 * ranges are being changed in order to later re-find the method.
 *
 * To help alleviate possible namespace collisions, it is recommended
 * that the parameter names be reverse domain dot notation of class
 * name, followed by a colon--if there is one and only one violation
 * for the class, then the post colon names can be any argument
 * serializable Strings.
 *
 * The parameter names from a resolution are retrieved differently
 * by using this name and appending on any desired special fields.
 *
 * Some examples of when such special acrobatics are needed are for
 * text replacing resolutions.  These use
 * the resolution identifier as a prefix, with an appended
 * dot notation of the type of field of one of the three type of parameters:
 * <code>.replacementText</code>, and the Integer positions: <code>.replacementStart</code>, and <code>.replacementEnd</code>.
 * The <code>AnalysisResolutionUtilities#getResolutionReplacementText</code>
 * and <code>#getResolutionReplacementRange</code> methods retrieve these parameters
 * for <code>ReplaceTextResolution</code>; <code>setReplaceTextResolutionParameters</code>
 * sets them.
 *
 * A <code>null</code> value removes the parameter.
 *
 *@param parameterName The name of a (resolution) parameter.
 *@param parameterValue The value of a (resolution) parameter.
 *
 *	<P><see cref='getResolutionParameter'/>
 *	   <see cref='AnalysisResolutionUtilities#getResolutionReplacementText'/>
 *	   <see cref='AnalysisResolutionUtilities#getResolutionReplacementRange'/>
 *	   <see cref='getResolutionParameterNames'/></P>
 */
	public void setResolutionParameter(
		String parameterName,
		Object parameterValue)
	{
		// A null value removes the key. A map emptied this way is dropped, so null keeps meaning
		// "no parameters".
		if (parameterValue == null)
		{
			if (resolutionParameters == null)
			{
				return;
			}

			resolutionParameters.remove(parameterName);

			if (resolutionParameters.isEmpty())
			{
				resolutionParameters = null;
			}
		}
		else
		{
			if (resolutionParameters == null)
			{
				resolutionParameters = new HashMap();
			}

			resolutionParameters.put(parameterName, parameterValue);
		}
	}

/**
 * Set the replacement text start, end, text corresponding to a resolution's identifier
 * or name.  This is generally the best way to set these values, since
 * this API is used by the built-in resolutions technology.  However,
 * some resolutions may not use this mechanism and will need to set other
 * parameter names onto the violation.
 *
 *@param resolutionIdentifier The resolution identifier that corresponds to the replacement performed.
 *@param replacementStart The replacement start index.
 *@param replacementEnd The replacement end index.
 *@param replacementText The replacement text.
 *
 *	<P><see cref='setResolutionParameter'/></P>
 */
	public void setReplaceTextResolutionParameters(
		String resolutionIdentifier,
		int replacementStart,
		int replacementEnd,
		String replacementText)
	{
		// Keys are the identifier plus a suffix, so "rename" gives "rename.replacementStart". A
		// null replacementText removes the text key instead of storing it.
		setResolutionParameter(resolutionIdentifier + '.' + "replacementStart", new Integer(replacementStart));
		setResolutionParameter(resolutionIdentifier + '.' + "replacementEnd", new Integer(replacementEnd));
		setResolutionParameter(resolutionIdentifier + '.' + "replacementText", replacementText);
	}

/**
 * Adds the specified auditViolation listener.
 *
 *@param listener The non-<code>null</code> listener to be added.
 */
	public void addAuditViolationListener(AuditViolationListener listener)
	{
		// The list is created on the first add. A listener added twice is notified twice, and each
		// remove takes out one occurrence.
		if (listeners == null)
		{
			listeners = new ArrayList();
		}

		listeners.add(listener);
	}

/**
 * Removes the specified auditViolation listener.
 *
 *@param listener The non-<code>null</code> listener to be removed.
 */
	public void removeAuditViolationListener(AuditViolationListener listener)
	{
		if (listeners != null)
		{
			listeners.remove(listener);
		}
	}

/**
 *@returns Whether two AuditViolations equal each other.
 */
	public boolean equals(Object object)
	{
		// target and descriptor are compared by identity, and parameters element by element
		// through ArrayUtilities. Resolution state, severity and marker play no part.
		if (object instanceof AuditViolationImpl)
		{
			final AuditViolationImpl violation = (AuditViolationImpl)object;

			//To be equal, these must be true.
			if (target != violation.target)
			{
				return false;
			}

			if (descriptor != violation.descriptor)
			{
				return false;
			}

			//The rest are equal
			if (	highlightStart == violation.highlightStart
				&&	highlightEnd == violation.highlightEnd
				&&	ArrayUtilities.equals(parameters, violation.parameters)
				)
			{
				return true;
			}

		}

		return false;
	}

/**
 *@returns Hash for two AuditViolations
 */
	public int hashCode()
	{
		// Built only from fields that equals also compares, so equal violations hash alike.
		// Parameters are left out, so violations differing only in parameters share a hash. The
		// shifted sum wraps silently on int overflow.
		return (target.hashCode() << 9) + (descriptor.hashCode() << 6) +(highlightStart << 3) + highlightEnd;
	}

/**
 * Returns the marker--or <code>null</code>--if the audit marker exists for this specific violation.
 *
 * Unlike <code>getMarker</code>, this never creates a marker.
 *
 *@return The marker or <code>null</code>.
 */
	public IMarker getMarkerOrNull()
	{
		return marker;
	}

/**
 * Returns the created or existing marker
 * corresponding to this audit violation, or <code>null</code>.
 *
 * Resolving the resource may throw an exception.
 * In such cases, <code>null</code> is returned rather
 * than propogating the exception to the caller.
 *
 *@return The marker or <code>null</code>.
 */
	public IMarker getMarker()
	{
		// Resolved violations never get a marker.
		if (hasBeenResolved())
		{
			return null;
		}

		// A marker deleted elsewhere (exists returns false) is dropped and a new one is created.
		if (	marker == null
			|| !marker.exists()
			)
		{
			marker = null;

			try
			{
				final IResource resource = target.getResource();

				if (resource != null)
				{
					// The contents are needed to turn the highlight start into a line number;
					// without them no marker is made.
					final String source = target.getContents();

					if (source == null)
					{
						return null;
					}

					final int start = getHighlightStart();
					final int lineCount = getLineCount(source, start);
					final AuditManager manager = AuditManager.getInstance();
					String markerType;

					// The quick-fix marker type is used only when quick fix is on, and either
					// standard resolutions are included or this violation defines its own
					// resolution descriptors.
					if (manager.getQuickFixEnabled())
					{
						if (	manager.getIncludeStandardResolutionsInQuickFix()
							||	getDescriptor().getResolutionDescriptorCount() > 0
							)
						{
							markerType = "com.lanrivia.assist.eclipse.analysis.ui.auditViolationQuickFixMarker";
						}
						else
						{
							markerType = "com.lanrivia.assist.eclipse.analysis.ui.auditViolationMarker";
						}
					}
					else
					{
						markerType = "com.lanrivia.assist.eclipse.analysis.ui.auditViolationMarker";
					}

					marker = resource.createMarker(markerType);

					// Names and values are parallel arrays, so the order of the names must match
					// the order of the values.
					marker.setAttributes(
						new String[] {IMarker.CHAR_START, IMarker.CHAR_END, IMarker.LINE_NUMBER, IMarker.MESSAGE, IMarker.SEVERITY},
						new Object[] {new Integer(highlightStart), new Integer(highlightEnd), new Integer(lineCount), getDescription(), new Integer(getSeverity())});
				}
			}
			catch (CoreException exception)
			{
				// Marker creation can throw exceptions if the resource disappeared between call and execution.
				// No need to report if this is the case.
			}
		}

		return marker;
	}

/**
 * Deletes the associated audit violation marker.
 */
	public void deleteMarker()
	{
		// If delete throws, the reference is kept. markerIsValid is cleared either way.
		if (marker != null)
		{
			try
			{
				marker.delete();
				marker = null;
			}
			catch (CoreException exception)
			{
			}
		}

		markerIsValid = false;
	}

/**
 * Creates a task marker that copies this violation's marker, with the
 * severity as priority and the message prefixed as an audit task.
 */
	public void createTaskMarker()
	{
		if (hasBeenResolved())
		{
			return;
		}

		final IMarker sourceMarker = getMarker();

		if (sourceMarker == null)
		{
			return;
		}

		final IResource resource = sourceMarker.getResource();

		if (resource == null)
		{
			return;
		}

		try
		{
			// Copies every attribute of the violation marker, then replaces the priority with the
			// severity value. The message gets a prefix, giving "[Audit] " followed by the
			// original text.
			final IMarker taskMarker = resource.createMarker(IMarker.TASK);

			taskMarker.setAttributes(sourceMarker.getAttributes());
			taskMarker.setAttribute(IMarker.PRIORITY, sourceMarker.getAttribute(IMarker.SEVERITY));
			taskMarker.setAttribute(IMarker.MESSAGE, new StringBuffer(AUDIT_TASK_PREFIX).append(sourceMarker.getAttribute(IMarker.MESSAGE)).toString());
		}
		catch (CoreException exception)
		{
		}
	}

/**
 * Disassociates this audit violation from its marker.
 */
	public void discardMarker()
	{
		// Only drops the reference; the workspace marker stays, and the next getMarker call
		// creates another one.
		marker = null;
		markerIsValid = false;
	}

/**
 *@returns A descriptor for this instance of an audit violation.
 */
	protected AuditViolationDescriptor getDescriptor()
	{
		return descriptor;
	}

/**
 *@returns The instance-specific parameters for this AuditViolation
 *		that correspond to those parameters allowed in the Violation
 *		descriptor description and resolution names and descriptions.
 */
	public Object[] getParameters()
	{
		return parameters;
	}

/**
 * Notifies the listeners that the audit violation changed.
 */
	protected void fireChangedEvent()
	{
		AuditViolationEvent event = null;

		if (listeners != null)
		{
			// The event is created once, and only when there is at least one listener. The list
			// size is re-read on each pass.
			for (int index = 0; index < listeners.size(); ++index)
			{
				if (event == null)
				{
					event = new AuditViolationEvent(this);
				}

				((AuditViolationListener)listeners.get(index)).violationChanged(event);
			}
		}
	}

/**
 * Returns the line count of the associated contents using the specified final highlight start
 * index of the fixed contents.
 *
 *@param contents The non-<code>null</code> contents from the instance of the violation.
 *@param finalHighlightStart The final highlight start value.
 *
 *@return The line number of the highlight start.
 */
	protected int getLineCount(String contents, int finalHighlightStart)
	{
		// Returns a 1-based line number, with the start clamped to the content length. "\r\n"
		// counts as one break, and a lone "\r" or "\n" counts as one each. For example,
		// "a\r\nb\nc" with start 5 gives 3.
		final int length = contents.length();
		final int highlightStart = Math.min(finalHighlightStart, length);
		int lineCount = 1;
		int index = 0;

		while (index < highlightStart)
		{
			char character = contents.charAt(index);
			++index;

			if (character == '\r')
			{
				// The '\n' of a pair is consumed only if it lies before the start. Either way the
				// pair counts as one line.
				if (index < highlightStart)
				{
					character = contents.charAt(index);

					if (character == '\n')
					{
						++index;
					}
				}

				++lineCount;
			}
			else if (character == '\n')
			{
				++lineCount;
			}
		}

		return lineCount;
	}
}
