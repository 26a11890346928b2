package com.lanrivia.assist.eclipse.analysis.audit.core;

import com.lanrivia.assist.eclipse.analysis.audit.event.AuditViolationEvent;
import com.lanrivia.assist.eclipse.analysis.audit.event.AuditViolationListener;
import com.lanrivia.assist.eclipse.analysis.audit.event.AuditViolationSetEvent;
import com.lanrivia.assist.eclipse.analysis.audit.event.AuditViolationSetListener;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisResultSet;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisSpecification;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget;
import com.lanrivia.eclipse.mail.core.AddressBook;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;

/**
 * The result of an audit. Each result contains a set of violations which
 * provide further data into what happened during a given audit.
 *
 * @see AuditRuleSet
 * @see AuditViolation
 * @see AuditEngine
 */
public class AuditViolationSet extends AnalysisResultSet implements AuditViolationListener
{
  /**
   * Holds the violations and doubles as their lock; every read or write of the list synchronizes
   * on it. Each violation added through addViolation also has this set registered as its listener.
   */
  private ArrayList violations = new ArrayList();

  /**
   * Listeners for changes to this set, locked on the list itself. No listener appears twice.
   */
  private ArrayList listeners = new ArrayList();



	/** 
	 * Public constructor. 
	 *
	 * @param name  The name of the result.
	 */
	public AuditViolationSet(String name) 
		{ super(name, false); }
		
		
	/** 
	 * Public constructor. 
	 *
	 * @param baseName       The name of the result.
	 * @param systemDefined  Is this result system defined.
	 */
	public AuditViolationSet(String baseName, boolean systemDefined) 
		{ super(baseName, systemDefined); }

	
  /**
   * Creates an audit result with the passed characteristics.
   *
   * @param baseName   The name of the result.
   * @param name       The unique label for result.
   * @param systemDefined  Is this result system defined.
   * @param startTime  The time the run of the rule set started.
   * @param endTime    The time the run of the rule set ended.
   * @param wasCanceled  Was the run canceled.
   * @param outOfMemory  Did the run run out of memory.
   */
  public AuditViolationSet
     ( String    baseName,
       String    name,
       boolean   systemDefined,
       Calendar  startTime,
       Calendar  endTime,
       boolean   wasCanceled,
       boolean   outOfMemory )
  {
    super(baseName, name, systemDefined, startTime, endTime, wasCanceled, outOfMemory);
  }
  
  
  /**
   * Creates an audit result that is a copy of the passed result.
   *
   * @param original  The result to be cloned.
   * @throws NullPointerException  if the passed value is <code>null</code>.
   */
  public AuditViolationSet(AuditViolationSet original)
  {
    super(original);

    // Locks the source list so a concurrent add or remove cannot interleave with the copy. The
    // copied violations do not get this set as a listener, so their later changes notify only the
    // original's listeners.
    synchronized(original.violations) {
    	// don't need to listen to the violations because they can be shared
      this.violations.addAll(original.violations);
    }
  }
	
	
	/**
	 * Creates a combined audit result using the passed results. This is used to
	 * combine two different audit result.
	 *
	 * @param violationsSets  The results to be combined.
	 */
	public static AuditViolationSet from(AuditViolationSet[] violationsSets) {
		// An empty array is rejected because the end time would stay null and the name built below
		// could not be formatted.
		int count = violationsSets.length;
		if (count == 0)
			throw new IllegalArgumentException("violationsSets cannot be empty");
		
		// Build up the result's name using all the violationsSets
		// the startTime should be the earliest of all violationsSets
		// the endTime should be the latest of all violationsSets
		// the wasCanceled should be true if any violationsSets have wasCanceled
		// the wasOutOfMemory should be true if any violationsSets have wasOutOfMemory
		StringBuffer nameBuffer = new StringBuffer();
		Calendar resultStartTime = null;
		Calendar resultEndTime = null;
		boolean wasCanceled = false;
		boolean outOfMemory = false;
		for (int i = 0; i < violationsSets.length; ++i) {
			AuditViolationSet violationSet = violationsSets[i];
			if (i > 0)
				nameBuffer.append(", ");
			nameBuffer.append(violationSet.getBaseName());
			Calendar startTime = violationSet.getStartTime();
			// Keeps the earliest start. For starts of 10:00, 09:30 and 11:00 the result is 09:30.
			// Calendar.after is false for a null argument, so a later null start never replaces
			// one already found.
			if ((resultStartTime == null) || resultStartTime.after(startTime))
				resultStartTime = startTime;
			Calendar endTime = violationSet.getEndTime();
			// Keeps the latest end, by the same rule as the start time.
			if ((resultEndTime == null) || resultEndTime.before(endTime))
				resultEndTime = endTime;
			wasCanceled = (wasCanceled || violationSet.wasCancelled());
			outOfMemory = (outOfMemory || violationSet.wasOutOfMemory());
		}
		
		// Build up the audit result and add all the violations from all the audit results.
		String baseName = nameBuffer.toString();
		// For sets named "Core" and "UI" the base name is "Core, UI", and the name adds " at " and
		// the formatted latest end time.
		String name = new StringBuffer(String.valueOf(baseName)).append(" at ").append(DATE_FORMAT_FOR_NAME.format(resultEndTime.getTime())).toString();
		AuditViolationSet resultSet = 
			new AuditViolationSet(
					baseName,
					name,
					false,
					resultStartTime,
					resultEndTime,
					wasCanceled,
					outOfMemory);
		for (int i = 0; i < violationsSets.length; ++i) {
			AuditViolationSet violationSet = violationsSets[i];
			// Copies references without registering listeners. A violation present in two inputs
			// appears twice in the result.
			synchronized(violationSet.violations) {
				resultSet.violations.addAll(violationSet.violations);
			}
		}
		return resultSet;
	}
  
  
  /**
   * Returns the number violations for the analysis.
   *
   * @return The number violations for the analysis.
   */
  public int getViolationCount()
  {
    synchronized(violations) {
      return violations.size();
    }
  }
  
  
  /**
   * Returns the number violations for given severity for the analysis.
   *
   * @param severity  The severity of the violation counted.
   * @return The number violations for the analysis.
   * @see AuditRule constants
   */
  public int getViolationCount(int severity)
  {
    int count = 0;
    
    synchronized(violations) {
      for (int i=0; i<violations.size(); i++) {
	     // Counts only exact matches; an unknown severity yields 0.
	     if (((AuditViolation)violations.get(i)).getSeverity() == severity)
	       count++;
      }
    }
        
    return count;
  }
  

  /**
   * Returns the violations for this result.
   *
   * @return The audit violations in this result.
   */
  public AuditViolation[] getViolations()
  {
    synchronized(violations) {
      // Returns a snapshot; later changes to this set do not affect the array.
      return (AuditViolation[])violations.toArray(new AuditViolation[violations.size()]);
    }
  }
  
  
  /**
   * Returns the violations for this result that match the given
   * violation identifier.
   *
   * @param violationId  The identifier for the violation.
   * @return The audit violations in this result that match the given violation id.
   */
  public AuditViolation[] getViolations(String violationId)
  {
    ArrayList violationList = new ArrayList();
    
    synchronized(violations) {
      for (int i=0; i<violations.size(); i++) {
	       AuditViolation violation = ((AuditViolation)violations.get(i));
	       // A null violationId matches nothing, since equals(null) is false.
	       if (violation.getIdentifier().equals(violationId))
	         violationList.add(violation);
      }
    }
    
    return (AuditViolation[])violationList.toArray(new AuditViolation[violationList.size()]);
  }
  
  
  /**
   * Returns the violations for this result that were produced by the given
   * audit rule.
   *
   * @return The audit violations in this result for the given audit rule.
   */
  public AuditViolation[] getViolations(AuditRule auditRule)
  {
    ArrayList violationList = new ArrayList();
    
    synchronized(violations) {
      for (int i=0; i<violations.size(); i++) {
	       AuditViolation violation = ((AuditViolation)violations.get(i));
	       // Compares by identity, so an equal but distinct rule object matches nothing.
	       if (violation.getAuditRule() == auditRule)
	         violationList.add(violation);
      }
    }
    
    return (AuditViolation[])violationList.toArray(new AuditViolation[violationList.size()]);
  }
  
  
  /**
   * Returns the violations for this result that match the given project
   * resource.
   *
   * @return The audit violations in this result for the given resource.
   */
  public AuditViolation[] getViolations(IResource resource)
  {
    ArrayList violationList = new ArrayList();
    
    synchronized(violations) {
      for (int i = 0; i < violations.size(); ++i) {
	       AuditViolation violation = (AuditViolation)violations.get(i);
	       // Compares resources by identity, unlike removeResultsForResource, which uses equals.
	       if (violation.getResource() == resource)
	         violationList.add(violation);
      }
    }
    
    return (AuditViolation[])violationList.toArray(new AuditViolation[violationList.size()]);
  }
  
  
  /**
   * Finds the AuditViolation object that corresponds to the given IMarker object.
   *
   * @param marker  The marker to find the violation for.
   * @return        The violation that corresponds to the given marker.
   */
  public AuditViolation getViolation(IMarker marker)
  {
    if (marker != null) {
      synchronized(violations) {
        for (int i=0; i<violations.size(); i++) {
	       AuditViolation violation = ((AuditViolation)violations.get(i));
	       IMarker tmpMarker = violation.getMarkerOrNull();
          // Violations without a marker are skipped. The first match wins, and a null marker
          // always yields null.
          if (tmpMarker != null && tmpMarker.equals(marker))
            return violation;
         }
       }
    }
    
    
    return null;
  }

  
  /**
   * Returns a map from e-mail to violations that have that e-mail for one of
   * it's authors. The map is from the e-mail string to a list that contains
   * the violations.
   *
   * <p>The address book is used to map from the authors of the violations
   * to e-mail addresses. If no entry is found in the address book for a
   * particular author, that violation will be added to the <code>leads</code>
   * list.</p>
   *
   * <p>The multipleRule value indicates how violations that have more than
   * one author are treated. Violations that have no authors will also be
   * added to the leads list.  multipleRule can have the following values:</p>
   *
   * <pre>
   *  "all"       - Send the violation to all the authors
   *  "last"      - Send the violation to the last author mentioned
   *  otherwise   - Send the violation to the first author mentioned
   * </pre>
   *
   * @param addressBook  The address book used to map from author to e-mail.
   * @param leads  The e-mail that is to be used for violations with no
   *               e-mail addres.
   * @param multipleRule  The rule for treating violations with more than one author.
   * @return A mapping of e-mail addresses to ArrayLists of violations that relate to each
   * e-mail.
   */
  public HashMap getViolationsByEmail(AddressBook addressBook, String leads, String multipleRule)
  {
    HashMap         emails = new HashMap();
    
    synchronized(violations) {
      for (int i=0; i<violations.size(); i++) {
	       AuditViolation violation = ((AuditViolation)violations.get(i));
	       // Violations with no authors go to leads. The rule is consulted only for more than one
	       // author, and is case-sensitive.
	       String[]       authors   = violation.getAnalysisTarget().getAuthors();
	       int            authorNum = authors.length;
	       
	       if (authorNum == 0)
	         addToEmailMap(emails, violation, addressBook, null, leads);
	       else if (authorNum == 1)
	         addToEmailMap(emails, violation, addressBook, authors[0], leads);
	       else {
	         // With "all", one violation can appear in several address lists.
	         if (multipleRule.equals("all"))
                for (int j=0; j<authorNum; j++)
	              addToEmailMap(emails, violation, addressBook, authors[j], leads);
            else if (multipleRule.equals("last"))
              addToEmailMap(emails, violation, addressBook, authors[authorNum-1], leads);
            else // must be first
              addToEmailMap(emails, violation, addressBook, authors[0], leads);
         }
	    }
     }
    
    return emails;
  }
  
  
  /**
   * Returns a string that summarizes the number of violations for each severity.
   *
   * @return A string that summarizes the number of violations for each severity.
   */
  public String getSeveritySummary()
  {
    int       counts[] = getViolationCounts();
    
  	// Counts {3, 1200, 0} give "3 high, 1,200 medium, 0 low" in an English locale.
  	return new StringBuffer(String.valueOf(printNumber(counts[0]))).append(" high, ")
  	    .append(printNumber(counts[1])).append(" medium, ")
  	    .append(printNumber(counts[2])).append(" low").toString();
  }

  
  /**
   * Returns the number of violations for each severity.
   *
   * @return The number of violations for each severity. The array holds
   * the high, medium and low violation counts, in that order.
   */
  public int[] getViolationCounts()
  {
    int                   high = 0;
    int                   medium = 0;
    int                   low = 0;
    // Works on a snapshot, so no lock is held while counting.
    AuditViolation[]      violations = getViolations();
    
    for (int i=0; i<violations.length; i++) {
      switch (violations[i].getSeverity()) {
        // Severity 2 is high, 1 medium and 0 low. Other values are not counted, so the three
        // totals can sum to less than getViolationCount().
        case AuditRule.HIGH_SEVERITY : high++;   break;
        case AuditRule.MEDIUM_SEVERITY : medium++;   break;
        case AuditRule.LOW_SEVERITY : low++;   break;
      }
    }
    
    return new int[] {high, medium, low};
  }

  
  /**
   * Returns the number of non-comment lines of code in the analyzed targets.
   *
   * @return  The number of lines of code in all the resource specifications.
   */
  public int getLinesOfCode()
  {
    int      loc   = 0;
    AnalysisSpecification[]   specs = getAnalyses();
    
    for (int i=0; i<specs.length; i++) {
      AnalysisTarget[]  targets = specs[i].getAnalysisTargets();
      
      // A target listed under two specifications is counted twice.
      for (int j=0; j<targets.length; j++)
        loc += targets[j].getResourceInfo().getNonCommentLineCount();
    }
    
    return loc;
  }


  /**
   * A hint that the progress bar should only be shown for results that are
   * not system defined.
   *
   * @return <code>true</code> if the progress bar should be shown for this audit,
   * <code>false</code> otherwise.
   */
  public boolean getShowProgressHint() 
    { return !isSystemDefined(); }


  /**
   * Returns a count of the number of violations in the set.
   *
   * @return The number of violations in the result set.
   */
  public int getResultSize()
  {
    synchronized(violations) {
      return violations.size();
    }
  }
  
  
  /**
   * Indicates whether a violation is contained in the set.
   *
   * @param violation  The violation being checked for.
   */
  public boolean containsViolation(AuditViolation violation)
  {
    synchronized(violations) {
      return violations.contains(violation);
    }
  }

  
  /**
   * Adds a violation to the set of violations in this result.
   *
   * @param violation The violation to be added.
   */
  public void addViolation(AuditViolation violation) {
    synchronized(violations) {
  	  violations.add(violation);
    }

    // The listener is registered after the add and outside the lock, so a change to this violation
    // fires this set's change event.
    violation.addAuditViolationListener(this);
  }
	
	
	/**
	 * Removes the given violation from the results.
	 *
	 * @param violation  The violation to be removed.
	 */
	public void removeViolation(AuditViolation violation) {
        // Unregisters first, so a removed violation never notifies this set again.
        violation.removeAuditViolationListener(this);
        synchronized(violations) {
  		  violations.remove(violation);
        }
	}


  /**
   * Removes any violations that are from the given AnalysisTarget.
   *
   * @param target The given AnalysisTarget that is being removed.
   */
  public void removeResultsForTarget(AnalysisTarget target)
    { removeResultsForResource(target.getResource()); }
	
	
	/**
	 * Removes the violations associated with the given resource.
   */
  public void removeResultsForResource(IResource resource) {
    if (resource != null) {
      // Iterates a snapshot because removeViolation changes the list while the loop runs.
      AuditViolation[] violations = getViolations();
      
      for (int i = 0; i < violations.length; ++i) {
          IResource violationResource = violations[i].getResource();
          // Violations without a resource are removed for any non-null resource.
          if ((violationResource == null) || violationResource.equals(resource))
            removeViolation(violations[i]);
      }
    }
  }
	
	
	/**
	 * Flushes all of the violations in this result.
	 */
	public void removeAllViolations() {
        synchronized(violations) {
          // Unregisters from every violation before clearing, all under the lock, so none keeps
          // notifying this set.
          for (int i = 0; i < violations.size(); ++i)
            ((AuditViolation)violations.get(i)).removeAuditViolationListener(this);
          violations.clear();
        }
	}
	
	
   /**
    * Returns the violations partitioned by project. There is one partition
    * for each of the projects associated with the analyses. If only one
    * project is involved, this will always return an array with this
    * single result.
    */
  public AuditViolationSet[] partitionedByProject() {
      // the map is used to temperarily associate the projects with their respective
      // violation result.  This will not be stored in the resultSet.
      Map projectMap = getAnalysesByProject();
      int projectCount = projectMap.size();
      
      // Returns this set itself, not a copy, so changes to the partition change this set.
      if (projectCount == 1)  // simple case
          return new AuditViolationSet[] {this};
      
      // Create all partition violation result set objects.
      AuditViolationSet[] projectViolations = new AuditViolationSet[projectCount];
      Map partitionMap = new HashMap(projectCount);
      
      int index = 0;
      for (Iterator entries = projectMap.entrySet().iterator(); entries.hasNext();) {
        Map.Entry entry = (Map.Entry)entries.next();
        IProject project = (IProject)entry.getKey();
          // Every partition reuses this run's start and end times and its cancel and out-of-memory
          // flags.
          Calendar projectStartTime = getStartTime();
          Calendar projectEndTime = getEndTime();
          String baseName = project.getName();
          String name = new StringBuffer(String.valueOf(baseName)).append(" at ").append(DATE_FORMAT_FOR_NAME.format(projectEndTime.getTime())).toString();
          AuditViolationSet partition =
              new AuditViolationSet(
                  baseName,
                  name,
                  false,
                  projectStartTime,
                  projectEndTime,
              wasCancelled(),
              wasOutOfMemory());

          // Record the analyzed targets that belong to this project.
          for (Iterator specs = ((List)entry.getValue()).iterator(); specs.hasNext();) {
              AnalysisSpecification spec = (AnalysisSpecification)specs.next();
              AnalysisTarget[] targets = spec.getAnalysisTargets();
              
              for (int i = 0; i < targets.length; ++i) {
                  IProject targetProject = targets[i].getResource().getProject();
                  // note the virtual targets may have null projects and they are easy to remove.
                  if (targetProject == project)
                      partition.analyzedTarget(targets[i]);
              }
          }

        // Array order follows the map's iteration order, not any sorting.
        projectViolations[index++] = partition;
        partitionMap.put(project, partition);
    }
    
    // Now go through all the violations and add the violation to it's partition
    AuditViolation[] violationSnapshot = getViolations();
    int violationCount = violationSnapshot.length;
      
    for (int i = 0; i < violationCount; ++i) {
        AuditViolation violation = violationSnapshot[i];
        // addViolation registers the partition as a listener too, so each violation now lives in
        // both sets and notifies both.
        IResource resource = violation.getResource();
        if (resource == null)
            continue;
        IProject project = resource.getProject();
        AuditViolationSet partition = (AuditViolationSet)partitionMap.get(project);
          partition.addViolation(violation);
      }

      return projectViolations;
  }


   /**
    * Refresh the contents of the given audit result.  Nothing is done
    * unless the audit has ended.
    */
  public void refresh() {
    // tell the manager to refresh this item
      if (hasEnded()) {
          // Listeners are told only when the engine reports that a refresh happened.
          boolean wasRefreshed = AuditEngine.getInstance().refresh(this);
          if (wasRefreshed)
            fireChangedEvent();
      }
	}

	
	/**
	 * Adds a listener to be notified when this audit result changes.
	 *
	 * @param listener  The listener added to the result.
	 */
	public void addAuditViolationSetListener(AuditViolationSetListener listener) {
		synchronized(listeners) {
			// Adding a listener that is already present does nothing.
			if (!listeners.contains(listener))
				listeners.add(listener);
		}
	}


    /**
     * Removes a listener from this audit result.
     *
     * @param listener  The listener removed to the result.
     */
	public void removeAuditViolationSetListener(AuditViolationSetListener listener) {
		synchronized(listeners) {
			listeners.remove(listener);
		}
	}

  
  /**
   * Flushes the contents of this audit result.
   */
  protected void flushResults() {
    removeAllViolations();
  }

	
    /**
     * Fires an <code>AuditViolationSetEvent</code> to all registered listeners.
     */
	protected void fireChangedEvent() {
		AuditViolationSetEvent event = null;
		// Listeners run while the lock is held. One event is created only if at least one listener
		// exists, and all listeners share it.
		synchronized (listeners) {
			for (int i = 0; i < listeners.size(); ++i) {
				if (event == null)
					event = new AuditViolationSetEvent(this);
				((AuditViolationSetListener)listeners.get(i)).violationSetChanged(event);
			}
		}
	}
	
	
	/**
	 * A violation has been changed. So we treat this as if the entire
	 * violationSet has been changed.
	 *
	 * @param event  The event sent to all listeners.
	 */
	public void violationChanged(AuditViolationEvent event) {
	    fireChangedEvent();
	}
	
	
    /**
     * Adds the specified audit violation to the e-mail map.
     */
  private void addToEmailMap(HashMap emails, AuditViolation violation, AddressBook addressBook, String author, String leads)
  {
    String    email = null;
    
    if (author != null)
      email = addressBook.getAddressForAuthor(author);
    
    // If email is null we want the leads, If the lead is null we want to ignore the violation
    // This is only case where we want to miss a violation
    if (email == null) {
      // With no address and null leads the violation is dropped. This is the only path that drops
      // one.
      if (leads == null)
        return;
      email = leads;
    }
        
    // we know we have an email at this point
    ArrayList    violationList = (ArrayList)emails.get(email);
    // Creates the list for an address the first time that address is seen.
    if (violationList == null) {
      violationList = new ArrayList();
      emails.put(email, violationList);
    }
    violationList.add(violation);
  }
  
  
  /**
   * Returns a locale-formatted string of a number. This is used for the
   * severity summary.
   *
   * @param number  The number to formated.
   * @return A formated string of a number.
   */
  private static String printNumber(int number)
    { return NumberFormat.getInstance().format(number); }
}
