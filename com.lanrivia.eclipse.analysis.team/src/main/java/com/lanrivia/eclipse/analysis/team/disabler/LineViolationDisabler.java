/*
 * Decides whether an audit violation is kept by checking whether its line falls in a range changed
 * since a baseline, which is either a time or a tag taken from the rule set's resource filter.
 * selects caches the changed ranges of the current analysis target in currentTarget and
 * currentDifferences, and recomputes them only when the target object changes, so all violations
 * of one file share one history lookup. Ranges come from a team history provider, by diffing the
 * workspace file against an older revision, or, for a ClearCase project without such a provider,
 * from per-line change times. When no ranges can be computed, the violation is kept.
 */
package com.lanrivia.eclipse.analysis.team.disabler;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditContext;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRuleSet;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolation;
import com.lanrivia.assist.eclipse.analysis.audit.disabler.AuditViolationDisabler;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.filter.AnalysisResourceFilter;
import com.lanrivia.assist.eclipse.analysis.engine.filter.ModifiedTimeBasedAnalysisResourceFilter;
import com.lanrivia.assist.eclipse.analysis.engine.filter.TagBasedAnalysisResourceFilter;
import com.lanrivia.assist.eclipse.core.util.PrintStringWriter;
import com.lanrivia.eclipse.analysis.team.DebugOptions;
import com.lanrivia.eclipse.analysis.team.cc.ClearCaseSupportCommand;
import com.lanrivia.eclipse.analysis.team.cc.LineChangeInformation;
import com.lanrivia.eclipse.analysis.team.util.LineComparator;
import com.lanrivia.eclipse.analysis.utilities.team.TeamUtilities;
import com.lanrivia.eclipse.debug.Logger;
import com.lanrivia.eclipse.debug.Tracer;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.eclipse.compare.rangedifferencer.RangeDifference;
import org.eclipse.compare.rangedifferencer.RangeDifferencer;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.team.core.RepositoryProvider;
import org.eclipse.team.core.history.IFileHistoryProvider;
import org.eclipse.team.core.history.IFileRevision;
import org.eclipse.team.core.history.ITag;

public class LineViolationDisabler implements AuditViolationDisabler {

    
    /**
     * Create the disabler
     */
    public LineViolationDisabler() {
        super();
    }
    
    public IConfigurationElement getConfigurationElement() {
        return configurationElement;
    }
    
    public void setConfigurationElement(IConfigurationElement element) {
        configurationElement = element;
    }
    
    /**
     * The disabler is always enabled
     */
    public boolean isEnabled() {
        return true;
    }

    /**
     * Violations are only filtered by modified lines when all of the following hold;
     * otherwise the violation is selected
     * <ol>
     *     <li>The AuditRuleSet must have a defined filter resource enabled</li>
     *     <li>The AuditRuleSet must have selected the disable lines checkbox
     *     <li>The resource filter is time based or tag based</li>
     * </ol>
     * The disabler supports both ModifiedTimeBasedAnalysisResourceFilter and 
     * TagBasedAnalysisResourceFilter
     */
    public boolean selects(AuditContext context, AuditViolation violation) {
        
    	// Keeping the violation is the result of every early exit: the filter is off, the
    	// preference is false, or the filter is of another type.
    	boolean selected = true;
    	
        // The cast requires every rule's item set to be an AuditRuleSet; any other type throws
        // ClassCastException here.
        AuditRuleSet analysisItemSet = (AuditRuleSet)violation.getAuditRule().getAnalysisItemSet();
        if (!analysisItemSet.isResourceFilterEnabled()) {
            return selected;
        }
        
        // The switch is read from each rule set's own preference store, so line filtering is
        // turned on per rule set.
        if (!analysisItemSet.getPreferenceStore().getBoolean(ENABLED_PREFEENCE_NAME)) {
            return selected;
        }
            
        // The filter type picks the baseline: an earliest time for the time-based filter, a tag
        // name for the tag-based one.
        AnalysisResourceFilter resourceFilter = analysisItemSet.getAnalysisResourceFilter();
        /*
         * There is a two-stage check.  One for the ModifiedTimeBasedResourceFilter
         * and one for the TagBasedResourceFilter.
         */
        if (resourceFilter instanceof ModifiedTimeBasedAnalysisResourceFilter) {
            
            long earliest = ((ModifiedTimeBasedAnalysisResourceFilter)resourceFilter).getEarliestTime();
            AnalysisTarget newTarget = context.getCurrentTarget();
            // This is an identity comparison: history is recomputed whenever the context returns a
            // different target object, even one equal to the cached one.
            if (newTarget != currentTarget) {
                currentTarget = newTarget;
                // A null result is cached as well, and hasDifference then keeps every violation of
                // this target.
                currentDifferences = getHistory(newTarget.getResource(), earliest, new NullProgressMonitor());
                if (Tracer.isTracing(DebugOptions.VIOLATION_FILTERING)) {
                    traceDisabledLines(newTarget, asDate(earliest));
                }
            }
            
            return hasDifference(violation.getLineNumber());
            
        } else if (resourceFilter instanceof TagBasedAnalysisResourceFilter) {            
            
            String tag = ((TagBasedAnalysisResourceFilter)resourceFilter).getTag();
            AnalysisTarget newTarget = context.getCurrentTarget();
            if (newTarget != currentTarget) {
                currentTarget = newTarget;
                // For the tag filter, the ranges are the lines changed since the revision that
                // carries the tag, or, under ClearCase, since the newest change time among lines
                // labelled with it.
                currentDifferences = getHistory(newTarget.getResource(), tag, new NullProgressMonitor());
                if (Tracer.isTracing(DebugOptions.VIOLATION_FILTERING)) {
                    traceDisabledLines(newTarget, tag);
                }
            }
            
            return hasDifference(violation.getLineNumber());
        }
        
        return selected;
    }
    
    /**
     * Takes these steps in order: history provider, workspace revision, remote revisions, base
     * revision, then the diff; any step that fails returns null, which selects treats as keep
     * everything.
     */
    private LineRange[] getHistory(IResource resource, long earliest, IProgressMonitor monitor) {
        
        // Lookup the file history
        IFileHistoryProvider historyProvider = TeamUtilities.getHistoryProvider(resource);
        if ( historyProvider == null ) {
            // Check for CC 
            if ( isClearCaseProvider( RepositoryProvider.getProvider( resource.getProject() ) ) == false ) {
                Logger.log("Could not get history provider for " + resource.getFullPath().toOSString()); //$NON-NLS-1$
                return null;
            }
            return getClearCaseHistory( resource, earliest, monitor );            
        }

        // Get a revision of the local file
        IFileRevision localRevision = historyProvider.getWorkspaceFileRevision(resource);
        if (localRevision == null) {
            Logger.log("Could not get workspace revision for " + resource.getFullPath().toOSString()); //$NON-NLS-1$
            return null;
        }

        // Get the revisions of the resource
        IFileRevision[] remoteRevisions = TeamUtilities.getRevisions(resource, monitor);
        if (remoteRevisions == null) {
            Logger.log("Could not get revisions for " + resource.getFullPath().toOSString()); //$NON-NLS-1$
            return null;
        }

        // Get the appropriate revision
        IFileRevision baseRevision = getRevisionPriorTo(earliest, remoteRevisions);
        if (baseRevision == null) {
        	if (Tracer.isTracing(DebugOptions.VIOLATION_FILTERING)) {
	            Tracer.trace(DebugOptions.VIOLATION_FILTERING,
        	        "Could not access a revision of " + resource.getFullPath() //$NON-NLS-1$
            	    + " before " + asDate(earliest)); //$NON-NLS-1$
        	}
            return null;
        }

        // Compute the differences
        try {
            // Both files are read as UTF-8 lines, with the base revision on the left and the
            // workspace file on the right, which is why LineRange uses the right-side start and
            // length.
            return convertRanges(RangeDifferencer.findDifferences(
                monitor, 
                LineComparator.create(baseRevision.getStorage(monitor), "UTF-8"), //$NON-NLS-1$
                LineComparator.create(localRevision.getStorage(monitor), "UTF-8") //$NON-NLS-1$
            )); 
        } catch (Exception e) {
            // Any failure while reading storage or diffing is logged and turned into null, so all
            // violations of the file are kept.
            Logger.log("Could not compute differences between revisions", e); //$NON-NLS-1$
            return null;
        }
    }
    
    private boolean isClearCaseProvider(RepositoryProvider repositoryProvider) {
    	if( Tracer.isTracing(DebugOptions.CLEAR_CASE_SUPPORT) ) {
			if( repositoryProvider == null )
				Tracer.trace(DebugOptions.CLEAR_CASE_SUPPORT, "repositoryProvider = null"); //$NON-NLS-1$ 
			else
				Tracer.trace(DebugOptions.CLEAR_CASE_SUPPORT, "repositoryProvider.getClass() = "+repositoryProvider.getClass().getName()); //$NON-NLS-1$
		}

		// Detection matches the exact class name string, so a provider subclass with a different
		// name is not recognised.
		if( repositoryProvider != null &&
				repositoryProvider.getClass().getName().equals(
    					"com.rational.clearcase.team.core.clearcase.CCRepositoryProvider") ) { //$NON-NLS-1$
    		return true;
    	}
    	
		return false;
	}

	private LineRange[] getClearCaseHistory( IResource resource, long earliest, IProgressMonitor monitor ) {
    	ClearCaseSupportCommand cc = new ClearCaseSupportCommand();
    	// Each array entry describes one file line; the overload below treats entry i as line i+1.
    	LineChangeInformation lci[] = cc.getLineChangeInformation( resource.getLocation().toOSString() );
    	return getClearCaseHistory( lci, earliest, monitor );
    }
    
    /**
     * Merges runs of consecutive lines whose change time is at or after earliest into 1-based
     * inclusive ranges. Example: times 10, 50, 60, 5, 70 with earliest 50 give ranges 2-3 and 5-5.
     */
    private LineRange[] getClearCaseHistory( LineChangeInformation[] lineChangeInformation, long earliest, IProgressMonitor monitor ) {
		// The array must not be null; an empty array yields no ranges, so hasDifference returns
		// false for every line of the file.
		int numLines = lineChangeInformation.length;
		ArrayList lineRangeList = new ArrayList();
		int startRangeLine=-1;
		int endRangeLine=-1;
		boolean inRange = false;
		for( int i=0; i < numLines; i++ ) {
			long lineChangedDate = lineChangeInformation[i].getChangeTime();
			if( lineChangedDate >= earliest ) {
				if( inRange == true ) {
					endRangeLine = i;
				} else {
					inRange = true;
					startRangeLine = i;
					endRangeLine = i;
				}
			} else {
				if( inRange == true ) {
					// Adding 1 turns the 0-based array indices into 1-based line numbers.
					lineRangeList.add(new LineRange( startRangeLine+1, endRangeLine+1));
					inRange = false;
				}
			}
		}
		// Closes a run that reaches the last line, because the loop's else branch only closes a
		// run when an older line follows it.
		if( inRange == true ) {
			lineRangeList.add(new LineRange( startRangeLine+1, endRangeLine+1));
		}
		
        return (LineRange[])lineRangeList.toArray(new LineRange[lineRangeList.size()]);
	}
    
	
    /**
     * Follows the same steps as the time-based overload, except that the base revision is the
     * first one carrying the tag.
     */
    private LineRange[] getHistory(IResource resource, String tag, IProgressMonitor monitor) {

        // Look up the file history
        IFileHistoryProvider historyProvider = TeamUtilities.getHistoryProvider(resource);
        if ( historyProvider == null ) {
            // Check for CC 
            if ( isClearCaseProvider( RepositoryProvider.getProvider( resource.getProject() ) ) == false ) {
                Logger.log("Could not get history provider for " + resource.getFullPath().toOSString()); //$NON-NLS-1$
                return null;
            }
            return getClearCaseHistory( resource, tag, monitor );
        }

        // Get a revision of the local file
        IFileRevision localRevision = historyProvider.getWorkspaceFileRevision(resource);
        if (localRevision == null) {
            Logger.log("Could not get workspace revision for " + resource.getFullPath().toOSString()); //$NON-NLS-1$
            return null;
        }

        // Get the revisions of the resource
        IFileRevision[] remoteRevisions = TeamUtilities.getRevisions(resource, monitor);
        if (remoteRevisions == null) {
            Logger.log("Could not get revisions for " + resource.getFullPath().toOSString()); //$NON-NLS-1$
            return null;
        }

        // Get the appropriate revision
        IFileRevision baseRevision = getRevisionPriorTo(tag, remoteRevisions);
        if (baseRevision == null) {
        	if (Tracer.isTracing(DebugOptions.VIOLATION_FILTERING)) {
	            Tracer.trace(DebugOptions.VIOLATION_FILTERING,
        	        "Could not access a revision of " + resource.getFullPath() //$NON-NLS-1$
            	    + " before " + tag); //$NON-NLS-1$
        	}
            return null;
        }

        // Compute the differences
        try {
            return convertRanges(RangeDifferencer.findDifferences(
                monitor, 
                LineComparator.create(baseRevision.getStorage(monitor), "UTF-8"), //$NON-NLS-1$
                LineComparator.create(localRevision.getStorage(monitor), "UTF-8") //$NON-NLS-1$
            )); 
        } catch (Exception e) {
            Logger.log("Could not compute differences between revisions", e); //$NON-NLS-1$
            return null;
        }
    }
    
    private LineRange[] getClearCaseHistory( IResource resource, String tag, IProgressMonitor monitor ) {
    	ClearCaseSupportCommand cc = new ClearCaseSupportCommand();
    	LineChangeInformation lci[] = cc.getLineChangeInformation( resource.getLocation().toOSString() );
    	// When no line carries the tag the result is -1, so every change time of -1 or more counts
    	// as changed and no violation of the file is disabled.
    	long tagDate = getTimeForTag( lci, tag );
    	return getClearCaseHistory(lci, tagDate, monitor);
    }
    
    /**
     * Returns the newest change time among lines labelled with tag. Example: labelled lines at 100
     * and 300 plus an unlabelled line at 500 give 300, and the >= test then also counts the line
     * changed at 300.
     */
    private long getTimeForTag( LineChangeInformation[] lineChangeInformation, String tag ) {
    	long maxDate=-1;
		int numLines = lineChangeInformation.length;
		for( int i=0; i < numLines; i++ ) {
			String[] lineChangeLabels = lineChangeInformation[i].getLabels();
			// Lines without labels are skipped instead of failing.
			if( lineChangeLabels != null ) {
				for( int l=0; l < lineChangeLabels.length; l++ ) {
					// The tag must match exactly, including case, because equals is
					// case-sensitive.
					if( lineChangeLabels[l].equals(tag) ) {
						maxDate = Math.max( maxDate, lineChangeInformation[i].getChangeTime() );
					}
				}
			}
		}
		return maxDate;
	}


    
    private IFileRevision getRevisionPriorTo(long earliest, IFileRevision[] revisions) {
        for (int i=0; i<revisions.length; i++) {
            long timeStamp = revisions[i].getTimestamp();
            // Revisions with a negative timestamp are skipped, so they never become the base.
            if (timeStamp >= 0 && timeStamp <= earliest) {
                return revisions[i];
            }
        }
        return null;
    }
    
    private IFileRevision getRevisionPriorTo(String tag, IFileRevision[] revisions) {
        for (int i=0; i<revisions.length; i++) {
            ITag[] tags = revisions[i].getTags();
            // The first revision in array order that has the tag is returned; later revisions with
            // the same tag are never checked.
            for (int t=0; t<tags.length; t++) {
                if ( tags[t].getName().equals(tag)) {
                    return revisions[i];
                }
            }
        }
        return null;
    }

    private boolean hasDifference(int lineNumber) {
        // A null array means the history is unknown, so the violation is kept; otherwise it is
        // kept only when some range includes the line.
        if( currentDifferences == null) {
            return true;
        }
        for ( int i=0; i < currentDifferences.length; i++ ) {
            if ( currentDifferences[i].includes( lineNumber ) ) {
                return true;
            }
        }
        return false;
    }

    private LineRange[] convertRanges(RangeDifference[] rangeDifferences) {
        int differenceCount = rangeDifferences.length;
        ArrayList lineRangeList = new ArrayList(differenceCount);
        for ( int i=0; i<differenceCount; i++ ) {
            RangeDifference difference = rangeDifferences[i];
            // Only CHANGE differences become ranges; differences of any other kind are dropped.
            if ( difference.kind() == RangeDifference.CHANGE ) {
                lineRangeList.add(new LineRange( difference ));
            }
        }
        return (LineRange[])lineRangeList.toArray( new LineRange[lineRangeList.size()] );
    }

    private String asDate(long milliseconds) {
        // Uses the default locale's date-only style, so the trace shows the day without the time.
        DateFormat formatter = DateFormat.getDateInstance();
        return formatter.format(new Date(milliseconds));
    }
    
    /**
     * The second argument is a formatted date for the time filter or the raw tag name for the tag
     * filter; the ranges follow as comma-separated first - last pairs in one trace entry.
     */
    private void traceDisabledLines(AnalysisTarget target, String asDate) {
        PrintStringWriter printWriter = new PrintStringWriter();
        printWriter.print("Lines in ");
        printWriter.print(target.getName());
        printWriter.print(" modified since ");
        printWriter.println(asDate);
        printWriter.print( "   ");
        // No differences are known when the history could not be computed
        if (currentDifferences != null) {
            for (int i=0; i<currentDifferences.length; i++) {
                if (i > 0) {
                    printWriter.print(", ");
                }
                printWriter.print(currentDifferences[i].first);
                printWriter.print(" - ");
                printWriter.print(currentDifferences[i].last);
            }
        }
        Tracer.trace(DebugOptions.VIOLATION_FILTERING, printWriter.toString());
    }

    private IConfigurationElement configurationElement;
    
    /**
     * Stays null until the first filtered violation, so that call always computes history.
     */
    private AnalysisTarget currentTarget;
    
    /**
     * Changed line ranges of currentTarget, inclusive at both ends, or null when they could not be
     * computed.
     */
    private LineRange[] currentDifferences;
    
    /**
     * selects reads this key as a boolean from the rule set's preference store, and a false value
     * turns line filtering off.
     */
    public static final String ENABLED_PREFEENCE_NAME = "com.lanrivia.eclipse.analysis.team.enableLineDisabler";  //$NON-NLS-1$
    
    /**
     * A closed range of line numbers: includes returns true for both first and last.
     */
    static public class LineRange {
        private int first;
        private int last;
        public LineRange(int start, int end) {
            first = start;
            last = end;
        }
        public LineRange(RangeDifference difference) {
            int start = difference.rightStart();
            first = start + 1;
            last = first + difference.rightLength();
        }
        public boolean includes(int line) {
            return first <= line && line <= last;
        }
    }

}
