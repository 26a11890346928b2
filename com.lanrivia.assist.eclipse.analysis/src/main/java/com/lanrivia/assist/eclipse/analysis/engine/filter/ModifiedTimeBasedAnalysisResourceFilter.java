/*
 * Selects resources last modified at or after a date built from year, month and day fields, where
 * a zero or negative field counts back from today. selects compares the resource's time with
 * getEarliestTime, which turns getDate's result into milliseconds. The modification time comes
 * from the most recent team revision when one exists, and otherwise from the file on disk.
 */
package com.lanrivia.assist.eclipse.analysis.engine.filter;

import com.lanrivia.eclipse.analysis.utilities.team.TeamUtilities;

import java.util.Date;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.team.core.history.IFileRevision;

/**
 * A resource analysis filter indicating resources that have been modified
 * at or after a given date.
 */
public class ModifiedTimeBasedAnalysisResourceFilter extends AbstractAnalysisResourceFilter {

  private int year;
  private int month;
  private int day;


	public ModifiedTimeBasedAnalysisResourceFilter(int year, int month, int day) {
    this.year = year;
    this.month = month;
    this.day = day;
	}
  
  public boolean isSimilarTo(AnalysisResourceFilter filter) {
    if (filter instanceof ModifiedTimeBasedAnalysisResourceFilter == false) return false;
    ModifiedTimeBasedAnalysisResourceFilter that = (ModifiedTimeBasedAnalysisResourceFilter)filter;
    if (this.year != that.year) return false;
    if (this.month != that.month) return false;
    if (this.day != that.day) return false;
    return true;
  }  
  
  
  public int getYear() {
    return this.year;
  }

    
  public int getMonth() {
    return this.month;
  }
    

  public int getDay() {
    return this.day;
  }

  
  /**
   * A field that is zero or negative is added to the matching part of today's date, and a positive
   * field is taken as a calendar value; today is read at most once. For example, (0, -1, 1) gives
   * the first day of last month at local midnight. Out-of-range months and days roll over in the
   * lenient Date constructor, so month -1 in January becomes December of the previous year.
   */
  public Date getDate() {
    Date today = null;
    int actualYear, actualMonth, actualDay;
    if (this.year <= 0) {
      today = new Date();
      actualYear = today.getYear() + this.year;
    }
    else {
      actualYear = this.year - 1900; // Date counts years from 1900
    }
    
    if (this.month <= 0) {
      if (today == null) today = new Date();
      actualMonth = today.getMonth() + this.month;
    }
    else {
      actualMonth = this.month - 1; // Months in Java are zero-based
    }
    
    if (this.day <= 0) {
      if (today == null) today = new Date();
      actualDay = today.getDate() + this.day;
    }
    else {
      actualDay = this.day;
    }
    
    return new Date(actualYear, actualMonth, actualDay);
  }
  
  public long getEarliestTime() {
    Date earliestDate = getDate();
    return earliestDate.getTime();
  }
  
  
  public AnalysisResourceFilter deepCopy() {
    return new ModifiedTimeBasedAnalysisResourceFilter(this.year, this.month, this.day);
  }
  
  public boolean equals(Object object) {
    if (object instanceof ModifiedTimeBasedAnalysisResourceFilter == false) return false;
    ModifiedTimeBasedAnalysisResourceFilter that = (ModifiedTimeBasedAnalysisResourceFilter)object;
    return (this.year == that.year) && (this.month == that.month) && (this.day == that.day);
  }
  
  public int hashCode() {
    return (this.year << 8) | (this.month << 4) | this.day;
  }

  public String toString() {
    StringBuffer buffer = new StringBuffer(180);
    buffer.append("Modification Time Filter[");
    buffer.append(this.year);
    buffer.append(',');
    buffer.append(this.month);
    buffer.append(',');
    buffer.append(this.day);
    buffer.append(']');
    return buffer.toString();
  }

	public boolean selects(IResource resource) {
		if (resource == null) return false;

		if (getModificationTime(resource) >= getEarliestTime())
			return true;
			
		return false;
	}


	private long getModificationTime(IResource resource) {
  	// A revision timestamp of zero or more is used first. A negative timestamp, or no revision at
  	// all, falls back to the local file's time. A resource with no local location yields 0, as
  	// does a missing file, and 0 is earlier than any date from 1970 on, so such resources are
  	// refused.
  	IFileRevision revision = TeamUtilities.getMostRecentRevision(resource, new NullProgressMonitor());
  	if (revision != null) {
  		long timestamp = revision.getTimestamp();
  		if (timestamp >= 0) return timestamp;
  	}
  	
  	IPath location = resource.getLocation();
  	if (location == null) return 0;
  	return location.toFile().lastModified();
	}  
  
}
