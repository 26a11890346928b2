package com.lanrivia.assist.eclipse.analysis.audit.core;

import com.lanrivia.assist.eclipse.analysis.audit.event.AuditViolationListener;
import com.lanrivia.assist.eclipse.analysis.audit.resolution.AuditViolationResolution;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisSpecification;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget;

import java.text.Collator;
import java.util.Comparator;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.ICompilationUnit;

/**
 * An object representing a single audit violation.
 */
public interface AuditViolation
{
   /** Marker type for audit violations. */
   String AUDIT_VIOLATION_MARKER = "com.lanrivia.assist.eclipse.analysis.ui.auditViolationMarker";
	
   /** Marker type for audit violations that have a quick fix. */
   String QUICK_FIX_AUDIT_VIOLATION_MARKER = "com.lanrivia.assist.eclipse.analysis.ui.auditViolationQuickFixMarker";

   /** Empty array of violations, saves creating new objects in cases where it makes sense to do so. */
   AuditViolation[] EMPTY_ARRAY = new AuditViolation[0];

   /** Returns a Comparator object which sorts violations by description. */
   Comparator SORT_BY_DESCRIPTION = new Comparator()
   {
      public int compare(Object object1, Object object2)
      {
         AuditViolation violation1 = (AuditViolation) object1;
         AuditViolation violation2 = (AuditViolation) object2;
         String description1 = violation1.getDescription();
         String description2 = violation2.getDescription();
         // Case-insensitive. Descriptions must be non-null.
         int value = description1.compareToIgnoreCase(description2);
         if (value == 0)
         {
            // Ties are broken by highlight start, so an unknown start of -1 sorts before known
            // ones.
            int version1 = violation1.getHighlightStart();
            int version2 = violation2.getHighlightStart();
            // A three-way compare rather than subtraction, which could overflow for far-apart
            // values.
            value = version1 < version2 ? -1 : (version1 > version2 ? 1 : 0);
         }
         return value;
      }
   };

   /** Returns a Comparator object which sorts violations by full resource path. */
   Comparator SORT_BY_RESOURCE = new Comparator()
   {
      public int compare(Object object1, Object object2)
      {
         AuditViolation violation1 = (AuditViolation) object1;
         AuditViolation violation2 = (AuditViolation) object2;
         // Ties fall back to highlight start, as in SORT_BY_DESCRIPTION.
         String resource1 = getFullPathString(violation1);
         String resource2 = getFullPathString(violation2);
         int value = resource1.compareToIgnoreCase(resource2);
         if (value == 0)
         {
            int version1 = violation1.getHighlightStart();
            int version2 = violation2.getHighlightStart();
            value = version1 < version2 ? -1 : (version1 > version2 ? 1 : 0);
         }
         return value;
      }

      // Helper method
      private String getFullPathString(AuditViolation violation)
      {
         // A missing resource or path maps to the empty string, so such violations sort before
         // every real path.
         IResource resource = violation.getResource();
         if (resource == null)
            return "";
         IPath path = resource.getFullPath();
         if (path == null)
            return "";
         return path.toString();
      }
   };

   /** Returns a Comparator object which sorts violations by author. */
   Comparator SORT_BY_AUTHOR = new Comparator()
   {
      // Collator orders author names by the rules of the default locale. One instance is kept per
      // comparator.
      private Collator collator = Collator.getInstance();
      public int compare(Object object1, Object object2)
      {
         AuditViolation violation1 = (AuditViolation) object1;
         AuditViolation violation2 = (AuditViolation) object2;
         String string1 = getAuthor(violation1);
         String string2 = getAuthor(violation2);
         int value = collator.compare(string1, string2);
         // Equal authors fall back to resource order, then to highlight start.
         return (value != 0 ? value : SORT_BY_RESOURCE.compare(object1, object2));
      }
      
      private String getAuthor(AuditViolation violation)
      {
         // Violations without an analysis target or without authors share the placeholder
         // and group together.
         AnalysisTarget target = violation.getAnalysisTarget();
         if (target == null)
            return "<unknown>";
         String[] authors = target.getAuthors();
         if (authors.length == 0)
            return "<unknown>";
         return authors[0]; // return the primary author
      }
   };

   /**
    * Return the audit rule that detected the violation.
    */
   AuditRule getAuditRule();
   
   /**
    * A globally-unique identifier for the rule.
    */
   String getIdentifier();

   /**
    * Return the description of the rule.
    */
   String getDescription();

   /**
    * Get the rule description, with inserts like "$1" replaced with violation-specific text.
    */
   String getExplanation();

   /**
    * Returns the severity of the violation, which is one of the SEVERITY_ constants specified in
    * AuditRule.java.
    */
   int getSeverity();
   
   /**
    * Return the audit tool (i.e., class/extension-point pair) that
    * detected the violation.
    */
   AnalysisSpecification getAnalysis();
   
   /**
    * Return a target for the violation, if target analysis was used to find it.
    */
   AnalysisTarget getAnalysisTarget();
   
   /**
    * Return the resource within which the violating structure occurred, or null if
    * it is not resource related, e.g., if it applies to all files in a project.
    */
   IResource getResource();

   /**
    * Return the line number (starting with 1) on which the structure begins within a resource,
    * or -1 if it is unknown.
    */
   int getLineNumber();

   /**
    * Return the compilation unit in which the violation occurred.
    */
   ICompilationUnit getCompilationUnit();

   /**
    * Returns the start of the highlighted region (starts with zero), or -1 if unknown.
    */
   int getHighlightStart();

   /**
    * Returns the end of the region to highlight (ends with zero), or -1 if unknown.
    */
   int getHighlightEnd();

   /**
    * Update the start and end of the highlighted region.  This is generally used
    * by actual resolutions at the time they are executed.
    */
   void updateHighlight(int newStart, int newEnd);

   /**
    * Returns the original start of the highlighted region.  If the highlight start/end
    * wasn't updated by rule-specific resolutions, this is identical to getHighlightStart().
    * Returns -1 if unknown.
    */
   int getOriginalHighlightStart();

   /**
    * Returns the original end of the highlighted region.  If the highlight start/end
    * wasn't updated by rule-specific resolutions, this is identical to getHighlightEnd().
    * Returns -1 if unknown.
    */
   int getOriginalHighlightEnd();

   /**
    * Return the highlight offset, which is the difference between the current
    * highlight location and the original location.  This value is non-zero
    * only if the user has ignored a problem before actually resolving it.
    */
   int getHighlightOffset();

   /**
    * Returns an array of zero or more directives that can be used to
    * resolve the violation.  The array is empty if the rule doesn't provide
    * directives as "listed quick-fix" directives.
    */
   int[] getAlternateDirectiveIndices();
   
   /**
    * Returns true if a quick fix (listed or resolution-based) exists to resolve this
    * violation.  Note that it doesn't indicate whether any
    * [automatic] resolution has already handled it; use hasBeenResolved() for that.
    */
   boolean canBeResolved();
   
   /**
    * Returns true if a resolution has previously been executed to
    * resolve the violation, or if the violation has been ignored.
    */
   boolean hasBeenResolved();

   /**
    * Returns true of the violation has been automatically resolved, but NOT ignored.
    */
   boolean hasBeenAutoResolved();

   /**
    * Returns true if the violation has been ignored, but NOT resolved.
    */
   boolean hasBeenUserResolved();

   /**
    * Mark the violation as having been resolved, but not automatically.
    * This could also have been a manually-handled situation.
    */
   void markUserResolved();

   /**
    * Mark the violation as having been automatically (silently) resolved.
    */
   void markAutomaticallyResolved();
   
   /**
    * Returns true if there exist one or more resolutions that can potentially
    * resolve the violation.  This is equivalent to the following calculation:
    * <pre>
    * return getStandardResolutions().length + (getAutoResolution() != null ? 1 : 0) + getResolutionsAppropriateForMultipleViolations().length > 0;
    * </pre>
    */
   boolean hasResolutions();

   /**
    * Returns an array of resolutions that can potentially resolve the violation.
    * Note that getAutoResolution() and getStandardResolutions() both include at most
    * one element and potentially return the same object (as a result it is invalid
    * to programmatically check for identity between those objects and the members
    * of the returned array).
    */
   AuditViolationResolution[] getResolutions();

   /**
    * Returns an array of resolutions that can potentially resolve the violation,
    * contingent on the UI support to find a set of equivalent violations and
    * resolve them as a batch for a maximum of one such resolution.
    */
   AuditViolationResolution[] getResolutionsAppropriateForMultipleViolations();

   /**
    * Returns an array of view resolutions that can potentially resolve the violation,
    * excluding an "with automatic resolution" that is appropriate for viewing.  This
    * is usually an empty array.
    */
   AuditViolationResolution[] getStandardResolutions();

   /**
    * Returns zero or one audit resolution, the "auto-resolve/view" resolution.  These
    * are resolutions that are normally not even viewed, but invoked upon resolution.
    */
   AuditViolationResolution getAutoResolution();

   /**
    * Return the names of parameters used by the rule to resolved the violation (in conjunction
    * with listed quick fixes).
    */
   String[] getResolutionParameterNames();
   
   /**
    * Return the value of a parameter used by the rule to resolved the violation (in conjunction
    * with listed quick fixes).
    * 
    * @param name The case-sensitive parameter name
    * @return The parameter value, or null if not defined
    */
   Object getResolutionParameter(String name);

   /**
    * Register an audit violation listener with the violation.
    */
   void addAuditViolationListener(AuditViolationListener listener);

   /**
    * Unregister an audit violation listener from the violation.
    */
   void removeAuditViolationListener(AuditViolationListener listener);

   /**
    * Returns the [unique] primary marker of an audit
    * violation, assuming there is an existing marker for the violation,
    * or null otherwise.  For details, see getMarker().
    */
   IMarker getMarkerOrNull();

   /**
    * Returns the [unique] primary marker of an audit
    * violation.  One marker is associated with each violation to
    * display the appropriate feedback within views such as the
    * Problems and Tasks views.  A marker is created automatically
    * for "fresh" (newly-created) violations, and the marker
    * information (e.g., description) is updated when a marker is
    * re-created for an old violation.
    * <p>
    * While a marker normally exists automatically if the violation
    * is present in the set of current audit violations, an explicit
    * call is required to restore a marker for an [old] violation
    * whose marker has been deleted, or to create a marker for a
    * [fresh] violation whose marker has been discarded.  For more
    * information, see createTaskMarker().
    */
   IMarker getMarker();
   
   /**
    * Deletes the [primary] marker
    * associated with the violation, which causes it to be discarded
    * from view and added to the history.  It may or may not even have
    * existed as a marker before the call to deleteMarker(), which
    * causes it to be deleted if it does.
    */
   void deleteMarker();

   /**
    * Re-creates the [primary] marker for the violation
    * in the Tasks view if it no longer exists, making the most of
    * known information to do so, albeit probably with some of the
    * information lost.  If a marker already exists, it doesn't
    * request that the marker's information be refreshed since the
    * original information (e.g., line number) may be null.
    * <p>
    * This method guarantees that the marker association changes to
    * one that represents an [fresh] violation.  In addition, if the
    * violation previously had a non-violation, its marker is
    * deleted.
    */
   void createTaskMarker();
   
   /**
    * Discard the marker without storing it as part of the violation
    * history (i.e., as an "old" violation).  This guarantees that it
    * can't reappear as an old violation, displayed as a grayed-out
    * marker within the Tasks view, but could re-appear as a new one
    * if run-time history data is available.
    */
   void discardMarker();
}
