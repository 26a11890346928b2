package com.lanrivia.assist.eclipse.analysis.audit.core;

import com.lanrivia.assist.eclipse.analysis.audit.storage.StoredAuditViolationSet;
import com.lanrivia.assist.eclipse.analysis.audit.util.ViolationCount;
import com.lanrivia.assist.eclipse.analysis.general.storage.StorageLocation;
import com.lanrivia.assist.eclipse.analysis.general.storage.StoredItem;
import com.lanrivia.assist.eclipse.core.util.PrintStringWriter;
import com.lanrivia.eclipse.debug.Logger;
import com.lanrivia.eclipse.debug.Tracer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;

/**
 * This class represents a series of Assist Audit Violation sets, for a single project
 * or group of related projects.  The view can be manipulated using AuditSeriesPresentation objects.
 *
 */
public class AuditSeries
{
   /** directory within which the series object is stored */
   private File directory;

   /** Name of series */
   private String name;

   /** True if the viewer includes stored results that are not explicitly selected in it */
   protected boolean includesAllResultSets;

   /** Array of stored violation sets shown in viewer */
   protected ArrayList storedViolationSets = new ArrayList();

   /** List of audit series presentation objects modeling the view's state */
   protected ArrayList presentations = new ArrayList();

   /** Cache of the list of projects in the audit series */
   private IProject[] projects;
   
   // cached AuditViolationSet class, looked up lazily by name
   static Class auditViolationSetClass;

   /**
    * Create a new Audit Series object.
    */
   public AuditSeries(File directory, String name)
   {
      // The directory is kept only to pass to working copies in createWorkingCopy.
      this.directory = directory;
      this.name = name;
   }

   /**
    * Return the series' name.
    */
   public String getName()
   {
      return name;
   }

   /**
    * Returns true if the viewer includes stored results that are not
    * explicitly selected in it.
    */
   public boolean getIncludesAllResultSets()
   {
      return includesAllResultSets;
   }

   /**
    * Set whether or not the viewer includes stored results that are not
    * explicitly selected in it.
    */
   public void setIncludesAllResultSets(boolean includesAll)
   {
      includesAllResultSets = includesAll;
   }

   /**
    * Return the original series in the audit series view agent, if
    * this is a pseudo series, or this if not.
    */
   public AuditSeries getOriginalSeries()
   {
      // A plain series returns itself. WorkingCopy overrides this so that storage lookups in
      // getViolationSets use the stored original rather than the unstored copy.
      return this;
   }

   /**
    * Return the list of audit series presentations.
    */
   public AuditSeriesPresentation[] getPresentations()
   {
      return (AuditSeriesPresentation []) presentations.toArray(new AuditSeriesPresentation[presentations.size()]);
   }
   
   /**
    * Returns the violation sets of the audit series.
    */
   public AuditViolationSet[] getViolationSets()
   {
      // In include-all mode every violation set stored at the series' location is returned, not
      // just the selected list. If the series has no storage item, the selected list below is used
      // instead.
      if (includesAllResultSets)
      {
         StoredItem item = AuditManager.getInstance().getStorageManager().getItemForData(getOriginalSeries());
         if (item != null)
         {
            ArrayList sets = new ArrayList();
            StorageLocation location = item.getLocation();
            // Locks the storage location so its items cannot change while they are iterated.
            synchronized (location)
            {
               // The class is resolved by name once and kept in the static field. A null field
               // only means it has not been looked up yet.
               Class setClass = auditViolationSetClass;
               if (setClass == null)
               {
                  try
                  {
                     setClass = Class.forName("com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationSet");
                  }
                  catch (ClassNotFoundException e)
                  {
                     // Rethrown as an Error so callers need not handle a checked exception for a
                     // class in this same package.
                     throw new NoClassDefFoundError(e.getMessage());
                  }
                  auditViolationSetClass = setClass;
               }
               for (Iterator items = location.itemsOfType(setClass); items.hasNext();)
               {
                  StoredAuditViolationSet storedSet = (StoredAuditViolationSet) items.next();
                  AuditViolationSet set = (AuditViolationSet) storedSet.getData();
                  // Sets whose data cannot be loaded are logged and skipped. The result can then
                  // be shorter than the stored list, and its indices need not match it.
                  if (set == null)
                  {
                     // TODO: inform the user through a message box.
                     Logger.log("Could not load audit violation set from " + storedSet.getFile().getAbsolutePath());
                     continue;
                  }
                  sets.add(set);
               }
            }
            return (AuditViolationSet []) sets.toArray(new AuditViolationSet[sets.size()]);
         }
      }
      
      // Selected sets keep their list order, and unloadable ones are dropped as above. Every count
      // method indexes its arrays by position in this result.
      int count = storedViolationSets.size();
      ArrayList sets = new ArrayList(count);
      for (int i = 0; i < count; ++i)
      {
         StoredAuditViolationSet storedSet = (StoredAuditViolationSet) storedViolationSets.get(i);
         AuditViolationSet set = (AuditViolationSet) storedSet.getData();
         if (set == null)
         {
				// TODO: inform the user through a message box.
				Logger.log("Could not load audit violation set from " + storedSet.getFile().getAbsolutePath());
         }
			else
			{
				sets.add(set);
			}
      }
      return (AuditViolationSet []) sets.toArray(new AuditViolationSet[sets.size()]);
   }

   /**
    * Return the audit series' list of stored violation sets.
    */
   public StoredAuditViolationSet[] getStoredViolationSets()
   {
      return (StoredAuditViolationSet []) storedViolationSets.toArray(new StoredAuditViolationSet[storedViolationSets.size()]);
   }

   /**
    * Add a stored violation set to the series' list.  Sets are sorted by their start time.
    */
   public void addStoredViolationSet(StoredAuditViolationSet newSet)
   {
      // The new set and every listed set must have loadable data with a start time, since each is
      // dereferenced in the comparison.
      AuditViolationSet violationSet = (AuditViolationSet) newSet.getData();
      synchronized (storedViolationSets)
      {
         for (int i = 0; i < storedViolationSets.size(); ++i)
         {
            StoredAuditViolationSet storedSet = (StoredAuditViolationSet)storedViolationSets.get(i);
            AuditViolationSet existingSet = (AuditViolationSet) storedSet.getData();
            // Inserted before the first set that starts strictly later, so a set with an equal
            // start time goes after the existing ones. Example: starts 1, 3, 5 plus a new 3 give
            // 1, 3, new 3, 5.
            if (violationSet.getStartTime().before(existingSet.getStartTime()))
            {
               storedViolationSets.add(i, newSet);
               projects = null;
               return;
            }
         }
         storedViolationSets.add(newSet);
      }
      projects = null;
   }

   /**
    * Remove a stored violation set from the series' list.
    */
   public void removeStoredViolationSet(StoredAuditViolationSet violationSet)
   {
      synchronized (storedViolationSets)
      {
         // Removal matches by equals and removes only the first matching entry.
         storedViolationSets.remove(violationSet);
      }
      // Clears the cached project list so the next getProjects call rebuilds it.
      projects = null;
   }

   /**
    * Add a presentation to the view.  The view will be updated accordingly.
    */
   public void addPresentation(AuditSeriesPresentation presentation)
   {
      presentations.add(presentation);
   }

   /**
    * Remove a presentation from the view.  The view will be updated accordingly.
    */
   public void removePresentation(AuditSeriesPresentation presentation)
   {
      presentations.remove(presentation);
   }

   /**
    * Returns an array of the projects shown in the series view.
    */
   public IProject[] getProjects()
   {
      // Built on the first call and cached until the field is reset to null.
      if (projects == null)
      {
         HashSet projectSet = new HashSet();
         AuditViolationSet[] violationSets = getViolationSets();
         for (int i = 0; i < violationSets.length; i++)
         {
            AuditViolation[] violations = violationSets[i].getViolations();
            for (int j = 0; j < violations.length; j++)
            {
               IResource resource = violations[j].getResource();
               // Violations with no resource contribute no project, and the set removes projects
               // repeated across sets.
               if (resource != null)
                  projectSet.add(resource.getProject());
            }
         }
         projects = (IProject []) projectSet.toArray(new IProject[projectSet.size()]);
         Arrays.sort(projects, new Comparator()
         {
            public int compare(Object o1, Object o2)
            {
               String n1 = ((IProject)o1).getName();
               String n2 = ((IProject)o2).getName();
               // Case-sensitive name order, so upper-case names sort before lower-case ones.
               return n1.compareTo(n2);
            }
         });
      }
      return projects;
   }

   /**
    * Return the largest number of violations contained in the audit series' result sets. 
    */
   public int getMaximumViolationCount()
   {
      AuditViolationSet[] violationSets = getViolationSets();
      int count = violationSets.length;
      // Starts at zero, so an empty series, or one whose sets are all empty, reports 0.
      int max = 0;
      for (int i = 0; i < count; ++i)
         max = Math.max(max, violationSets[i].getViolationCount());
      return max;
   }

   /**
    * Return the largest number of violations of the given severity contained in
    * the audit series' result sets.
    */
   public int getMaximumViolationCount(int severity)
   {
      AuditViolationSet[] violationSets = getViolationSets();
      int count = violationSets.length;
      int max = 0;
      for (int i = 0; i < count; ++i)
         max = Math.max(max, violationSets[i].getViolationCount(severity));
      return max;
   }

    
   /**
    * Return the series' violation counts, by severity.
    */
   public ViolationCount[] getViolationCountsBySeverity(boolean includeTotals)
   {
      int[] lowCounts;
      int[] mediumCounts;
      int[] highCounts;
      int[] totalCounts = null;
      
      AuditViolationSet[] violationSets = getViolationSets();
      int setCount = violationSets.length;
      // Each array holds one entry per returned set, in getViolationSets order. Example: sets with
      // (low 3, high 1) and (medium 2) give low {3,0}, medium {0,2}, high {1,0}.
      lowCounts = new int[setCount];
      mediumCounts = new int[setCount];
      highCounts = new int[setCount];
      if (includeTotals)
         totalCounts = new int[setCount];
      
      // severity levels: 0 = low, 1 = medium, 2 = high
      for (int i = 0; i < setCount; ++i)
      {
         AuditViolationSet violationSet = violationSets[i];
         // A null entry counts as zero in every row so the columns stay aligned.
         if (violationSet == null)
         {
            lowCounts[i] = 0;
            mediumCounts[i] = 0;
            highCounts[i] = 0;
            if (includeTotals)
               totalCounts[i] = 0;
         }         
         else
         {
            lowCounts[i] = violationSet.getViolationCount(AuditRule.LOW_SEVERITY);
            mediumCounts[i] = violationSet.getViolationCount(AuditRule.MEDIUM_SEVERITY);
            highCounts[i] = violationSet.getViolationCount(AuditRule.HIGH_SEVERITY);
            if (includeTotals)
               totalCounts[i] = violationSet.getViolationCount();
         }
      }

      if (includeTotals)
      {
         // Rows run from Total down through high to low severity. SEVERITY_LABELS is indexed by
         // the same severity numbers used above.
         return new ViolationCount [] {
            new ViolationCount("Total", totalCounts),
            new ViolationCount(AuditRule.SEVERITY_LABELS[AuditRule.HIGH_SEVERITY], highCounts),
            new ViolationCount(AuditRule.SEVERITY_LABELS[AuditRule.MEDIUM_SEVERITY], mediumCounts),
            new ViolationCount(AuditRule.SEVERITY_LABELS[AuditRule.LOW_SEVERITY], lowCounts)
         };
      }
      return new ViolationCount [] {
         new ViolationCount(AuditRule.SEVERITY_LABELS[AuditRule.HIGH_SEVERITY], highCounts),
         new ViolationCount(AuditRule.SEVERITY_LABELS[AuditRule.MEDIUM_SEVERITY], mediumCounts),
         new ViolationCount(AuditRule.SEVERITY_LABELS[AuditRule.LOW_SEVERITY], lowCounts)
      };
   }

   /**
    * Return the series' violation counts, by rule.
    */
   public ViolationCount[] getViolationCountsByRule()
   {
      AuditViolationSet[] violationSets = getViolationSets();
      int setCount = violationSets.length;
      HashMap violationMap = new HashMap();     // Map of audit rule id -> ViolationCount
      
      for (int i = 0; i < setCount; ++i)
      {
         AuditViolation[] violations = violationSets[i].getViolations();
         for (int j = 0; j < violations.length; ++j)
         {
            AuditRule rule = violations[j].getAuditRule();
            // Rows are keyed by preference identifier but labelled with the rule name, so two
            // rules sharing a name get separate rows.
            String ruleId = rule.getPreferenceIdentifier();
            ViolationCount violationCount = (ViolationCount) violationMap.get(ruleId);
            if (violationCount == null)
            {
               // A row is created at the first violation seen and sized for every set, so sets
               // without this rule keep 0. Example: two hits in set 0 and one in set 2 of three
               // sets give {2,0,1}.
               violationCount = new ViolationCount(rule.getName(), new int[setCount]);
               violationMap.put(ruleId, violationCount);
            }
            // Increments the array held by the row. This relies on getCounts returning that array
            // rather than a copy.
            ++violationCount.getCounts()[i];
         }
      }
      
      // HashMap order is arbitrary, so the rows are sorted before returning.
      ViolationCount[] violationCounts = (ViolationCount []) violationMap.values().toArray(new ViolationCount[violationMap.size()]);
      // put rule in name order
      // TODO: Is SORT_BY_NAME the best ordering?
      Arrays.sort(violationCounts, ViolationCount.SORT_BY_NAME);
      return violationCounts;
   }

   /**
    * Return the series' violation counts, by resource.
    */
   public ViolationCount[] getViolationCountsByResource()
   {
      AuditViolationSet[] violationSets = getViolationSets();
      int setCount = violationSets.length;
      HashMap violationMap = new HashMap();     // Map of resource name -> ViolationCount
      
      for (int i = 0; i < setCount; ++i)
      {
         AuditViolation[] violations = violationSets[i].getViolations();
         for (int j = 0; j < violations.length; ++j)
         {
            IResource resource = violations[j].getResource();
            // Violations without a resource are left out of every resource row.
            if (resource != null)
            {
               // Keyed by full workspace path, so files with the same name in different folders or
               // projects stay separate.
               String resourcePath = resource.getFullPath().toString();
               ViolationCount violationCount = (ViolationCount) violationMap.get(resourcePath);
               if (violationCount == null)
               {
                  violationCount = new ViolationCount(resourcePath, new int[setCount]);
                  violationMap.put(resourcePath, violationCount);
               }
               ++violationCount.getCounts()[i];
            }
         }
      }
      
      ViolationCount[] violationCounts = (ViolationCount []) violationMap.values().toArray(new ViolationCount[violationMap.size()]);
      // put resource in name order
      // TODO: Is SORT_BY_NAME the best ordering?
      Arrays.sort(violationCounts, ViolationCount.SORT_BY_NAME);
      return violationCounts;
   }

   /**
    * Return the series' violation counts, by project.
    */
   public ViolationCount[] getViolationCountsByProject()
   {
      AuditViolationSet[] violationSets = getViolationSets();
      int setCount = violationSets.length;
      HashMap violationMap = new HashMap();     // Map of project name -> ViolationCount
      
      for (int i = 0; i < setCount; ++i)
      {
         AuditViolation[] violations = violationSets[i].getViolations();
         for (int j = 0; j < violations.length; ++j)
         {
            IResource resource = violations[j].getResource();
            if (resource != null)
            {
               // Keyed by project name, which is unique within a workspace.
               String projectName = resource.getProject().getName();
               ViolationCount violationCount = (ViolationCount) violationMap.get(projectName);
               if (violationCount == null)
               {
                  violationCount = new ViolationCount(projectName, new int[setCount]);
                  violationMap.put(projectName, violationCount);
               }
               ++violationCount.getCounts()[i];
            }
         }
      }
      
      ViolationCount[] violationCounts = (ViolationCount []) violationMap.values().toArray(new ViolationCount[violationMap.size()]);
      // put project in name order
      // TODO: Is SORT_BY_NAME the best ordering?
      Arrays.sort(violationCounts, ViolationCount.SORT_BY_NAME);
      return violationCounts;
   }

   /**
    * Returns a working copy of the audit series object, which can be manipulated
    * by the audit series presentation wizard pages.  Upon completion, the caller
    * should call the working copy's commitChanges() method.
    * 
    * @return an AuditSeries object
    */
   public WorkingCopy createWorkingCopy()
   {
      // The copy keeps this series as its original, which commitChanges writes back to.
      return new WorkingCopy(directory, getName(), this);
   }

   /**
    * Dump information about the audit series's current view with the workbench trace facility (if on).
    */
   public void traceData(String traceOption)
   {
      // Nothing is computed unless the trace option is on, since building the table loads every
      // violation set.
      if (Tracer.isTracing(traceOption))
      {
         // Collect audit series data in string array
         
         ViolationCount[] counts = getViolationCountsBySeverity(true);
         int rowCount = counts.length;
         if (rowCount == 0)
         {
            Tracer.trace(traceOption, "No violation counts in audit series data.");
            return;
         }
         
         // One column for the row name plus one per violation set, taken from the first row. All
         // rows are built with the same set count.
         int columnCount = counts[0].getCounts().length + 1;
         String[][] data = new String[rowCount][columnCount];
         for (int i = 0; i < rowCount; ++i)
         {
            data[i][0] = counts[i].getName();
            int[] countValues = counts[i].getCounts();
            for (int j = 1; j < columnCount; ++j)
               data[i][j] = Integer.toString(countValues[j - 1]);
         }
         
         // Print string array out with columns (first column left-aligned, others right-aligned)

         int[] columnAlignments = new int[columnCount];
         columnAlignments[0] = 0;
         for (int j = 1; j < columnCount; ++j)
            columnAlignments[j] = 2;

         PrintStringWriter writer = new PrintStringWriter();
         writer.println("Audit Series data:");
         writer.println();
         writer.printTable(data, columnAlignments);
         Tracer.trace(traceOption, writer.toString());
      }
   }

   /* ==========  Inner Class  ========== */

   /**
    * Audit series objects can be copies of a stored series, which
    * if changed must eventually be written back.  Inner class WorkingCopy
    * acts as a copy used by wizard pages and the editor, but can
    * be committed back to the original series object.
    */
   public static class WorkingCopy extends AuditSeries {

      /** Original series corresponding to the working copy */
      private AuditSeries original;

      /**
       * Create a new working copy using the original's information (except
       * the presentation objects, which are created clones).
       */
      public WorkingCopy(File directory, String name, AuditSeries original)
      {
         // The base constructor has already created the empty lists that initialize fills.
         super(directory, name);
         initialize(original);
      }

      /**
       * Return the series for which this is a working copy.
       */
      public AuditSeries getOriginalSeries()
      {
         return original;
      }

      /**
       * Move a presentation to a new index in the list.
       */
      public void movePresentation(int oldIndex, int newIndex)
      {
         // Both indices must lie within the current list, and newIndex is the position after
         // removal. Example: [A,B,C] moved from 0 to 2 gives [B,C,A].
         int count = presentations.size();
         if (oldIndex < 0 || oldIndex >= count)
            throw new IllegalArgumentException("oldIndex = " + oldIndex);
         if (newIndex < 0 || newIndex >= count)
            throw new IllegalArgumentException("newIndex = " + newIndex);
         Object presentation = presentations.remove(oldIndex);
         presentations.add(newIndex, presentation);
      }

     /**
      * Return true if there are differences between the original series and
      * the working copy, false if they're identical.
      * 
      * @return true if the original series and working copy differ
      */
      public boolean hasChanges()
      {
         if (includesAllResultSets != original.includesAllResultSets)
            return true;
         
         int count = storedViolationSets.size();
         int originalCount = original.storedViolationSets.size();
         if (count != originalCount)
            return true;
         for (int i = 0; i < count; ++i)
         {
            // Stored sets are shared between the copy and the original, so the test is identity in
            // the same order. A reordering counts as a change.
            if (original.storedViolationSets.get(i) != storedViolationSets.get(i))
               return true;
         }
         
         count = presentations.size();
         originalCount = original.presentations.size();
         if (count != originalCount)
            return true;
         for (int i = 0; i < count; ++i)
         {
            AuditSeriesPresentation presentation =
               (AuditSeriesPresentation) presentations.get(i);
            AuditSeriesPresentation originalPresentation = 
               (AuditSeriesPresentation) original.presentations.get(i);
            // Both sides hold copies of the presentations, so they are compared by state, not
            // identity.
            if (different(originalPresentation, presentation))
               return true;
         }
         
         return false;
      }
      
     /**
      * The user has commited changes to the working copy, so copy them to
      * the original series.
      */
      public void commitChanges()
      {
         original.includesAllResultSets = includesAllResultSets;

         // Stored set references are shared with the working copy, not copied.
         original.storedViolationSets.clear();
         int count = storedViolationSets.size();
         for (int i = 0; i < count; ++i)
            original.storedViolationSets.add(storedViolationSets.get(i));
         original.projects = null;

         original.presentations.clear();
         count = presentations.size();
         for (int i = 0; i < count; ++i)
         {
            AuditSeriesPresentation presentation =
               (AuditSeriesPresentation) presentations.get(i);
            // The original gets fresh copies so that later edits to this working copy do not reach
            // it.
            original.presentations.add(presentation.copy());
         }
      }

      /**
       * Initialize the working copy with copies of the original's data.
       */
      private void initialize(AuditSeries original)
      {
         this.original = original;
         this.includesAllResultSets = original.includesAllResultSets;
         int count = original.storedViolationSets.size();
         for (int i = 0; i < count; ++i)
            storedViolationSets.add(original.storedViolationSets.get(i));
         
         count = original.presentations.size();
         for (int i = 0; i < count; ++i)
         {
            AuditSeriesPresentation originalPresentation =
               (AuditSeriesPresentation) original.presentations.get(i);
            // Copied so that wizard edits stay out of the original until commitChanges.
            presentations.add(originalPresentation.copy());
         }
      }

      /**
       * Returns true if two presentations have different state.
       */
      private boolean different(AuditSeriesPresentation p1, AuditSeriesPresentation p2)
      {
         // p1's identifier must be non-null, since equals is called on it.
         if (! p1.getIdentifier().equals(p2.getIdentifier()))
            return true;

         // Both presentations must have the same parameter values
         String[] names1 = p1.getParameterNames();
         String[] names2 = p2.getParameterNames();
         int nameCount = names1.length;
         if (names2.length != nameCount)
            return true;
         HashSet allNames = new HashSet();
         for (int i = 0; i < nameCount; ++i)
         {
            allNames.add(names1[i]);
            allNames.add(names2[i]);
         }
         // With equal lengths, the union of both name lists has nameCount entries only when the
         // lists hold the same names. Example: {a,b} against {b,a} gives 2, equal; {a,b} against
         // {a,c} gives 3, different.
         if (allNames.size() != nameCount)
            return true;
         for (int i = 0; i < nameCount; ++i)
         {
            // Both values are looked up with p1's names. Every value from p1 must be non-null,
            // since equals is called on it.
            String value1 = p1.getStringParameter(names1[i], null);
            String value2 = p2.getStringParameter(names1[i], null);
            if (! value1.equals(value2))
               return true;
         }

         return false;
      }
   }

}
