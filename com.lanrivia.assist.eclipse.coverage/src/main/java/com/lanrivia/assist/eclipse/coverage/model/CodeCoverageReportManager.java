/*
 * Keeps the single, process-wide set of coverage reports read from the plugin's state directory,
 * groups them into series keyed by report name, and tracks one current report plus a report chosen
 * per compilation unit. Construction first scans the report directory for files ending in .es,
 * then loads listeners from the report_manager extension point, then registers for preference
 * changes. Every add, remove or selection change updates the reports list and the series map
 * together, and then notifies the listener list through the fire methods. A change to the version
 * history count preference trims each series down to that many reports and deletes their files.
 */
package com.lanrivia.assist.eclipse.coverage.model;

import com.lanrivia.assist.eclipse.coverage.CodeProCoveragePlugin;
import com.lanrivia.assist.eclipse.coverage.event.CoverageReportManagerEvent;
import com.lanrivia.assist.eclipse.coverage.event.CoverageReportManagerListener;
import com.lanrivia.assist.eclipse.coverage.event.PreferenceEvent;
import com.lanrivia.assist.eclipse.coverage.event.PreferenceListener;
import com.lanrivia.assist.eclipse.coverage.preferences.CodeCoveragePreferences;
import com.lanrivia.eclipse.analysis.utilities.ArrayUtilities;
import com.lanrivia.eclipse.analysis.utilities.PlatformUtilities;
import com.lanrivia.eclipse.debug.Logger;
import com.lanrivia.eclipse.util.ExtensionPointUtilities;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.ICompilationUnit;

/**
 * A singleton class that manages a set of CodeCoverageReport instances.
 */
public class CodeCoverageReportManager implements PreferenceListener {
  /**
   * Every report the manager knows, in the order it was added or read from disk; kept in step with
   * seriesMap.
   */
  private ArrayList reports;
  private CodeCoverageReport currentReport;
  /**
   * Maps a report's getName() value to the CodeCoverageReportSeries holding every report of that
   * name; a series is dropped once its last report goes.
   */
  private HashMap seriesMap;
  /**
   * Maps an ICompilationUnit to the report chosen for it; a missing key means none is chosen.
   */
  private Map resourceCoverageReports = new HashMap();

  /**
   * Listeners are notified in registration order; addCoverageReportManagerListener refuses
   * duplicates.
   */
  private ArrayList listeners = new ArrayList();

  /**
   * Declared before the singleton instance, so it is already set when the constructor reads it
   * during static initialization.
   */
  public final static IPath REPORT_DIRECTORY_PATH = CodeProCoveragePlugin.getDefault().getStateLocation().append("coverageReports");

  public final static String CODE_COVERAGE_MARKER = "com.lanrivia.assist.eclipse.coverage.ui.codeCoverageMarker";

  // Singleton pattern
  private final static CodeCoverageReportManager UniqueInstance = new CodeCoverageReportManager();

  /**
   * Order matters: the disk scan runs while the listener list is still empty, so the selection
   * event it fires reaches no one, and listeners from extensions are added only afterwards.
   */
  private CodeCoverageReportManager() {
    updateReportsFromDisk();
    loadExtensions();
    CodeCoveragePreferences.getDefault().addPreferenceListener(this);
  }

  public static CodeCoverageReportManager getInstance() {
    return UniqueInstance;
  }

  public boolean hasCodeCoverageReports() {
    if (reports.size() > 0) {
      return true;
    }

    return false;
  }

  /**
   * Matches on the report file's name only, not its path or getName(), and returns the first match
   * in list order or null.
   */
  public CodeCoverageReport getCodeCoverageReport(String reportName) {
    int reportCount = reports.size();

    for (int i = 0; i < reportCount; i++) {
      CodeCoverageReport currReport = (CodeCoverageReport) reports.get(i);

      if (currReport.getReportFile().getName().equals(reportName)) {
        return currReport;
      }
    }

    return null;
  }

  public CodeCoverageReport[] getCodeCoverageReports() {
    return (CodeCoverageReport[]) reports.toArray(new CodeCoverageReport[reports.size()]);
  }

  public CodeCoverageReport[] getCodeCoverageReports(Comparator sorter) {
    CodeCoverageReport[] reportList = getCodeCoverageReports();

    Arrays.sort(reportList, sorter);

    return reportList;
  }

  /**
   * Takes the first report of each series under SORT_BY_TIME, sorts those with the same comparator
   * and returns the first; null when there are no series.
   */
  public CodeCoverageReport getMostRecentCodeCoverageReport() {
    CodeCoverageReport[] reports = getMostRecentCodeCoverageReports(CodeCoverageReport.SORT_BY_TIME);

    if (reports.length > 0) {
      return reports[0];
    }

    return null;
  }

  /**
   * Yields at most one report per series, the one SORT_BY_TIME puts first; the array order follows
   * the HashMap and is unspecified.
   */
  public CodeCoverageReport[] getMostRecentCodeCoverageReports() {
    ArrayList reportList = new ArrayList();

    Iterator allSeries = seriesMap.values().iterator();

    while (allSeries.hasNext()) {
      CodeCoverageReportSeries currSeries = (CodeCoverageReportSeries) allSeries.next();

      CodeCoverageReport[] reports = currSeries.getCodeCoverageReports(CodeCoverageReport.SORT_BY_TIME);

      if (reports.length > 0) {
        reportList.add(reports[0]);
      }
    }

    return (CodeCoverageReport[]) reportList.toArray(new CodeCoverageReport[reportList.size()]);
  }

  public CodeCoverageReport[] getMostRecentCodeCoverageReports(Comparator sorter) {
    CodeCoverageReport[] reportList = getMostRecentCodeCoverageReports();

    Arrays.sort(reportList, sorter);

    return reportList;
  }

  public CodeCoverageReport getCurrentReport() {
    return currentReport;
  }

  /**
   * Identity check: setting the same object again fires no event, while null is accepted and fires
   * a selection change carrying a null entry.
   */
  public void setCurrentReport(CodeCoverageReport report) {
    if (currentReport == report) {
      return; // same as before
    }

    currentReport = report;

    fireReportSelectionChanged(currentReport);
  }

  /**
   * Returns the report that follows the given one in its series under SORT_BY_TIME, or null when
   * it is last, has no series, or is null; for a series sorted as [A, B, C], passing B gives C.
   */
  public CodeCoverageReport getPrecedingReport(CodeCoverageReport actualCurrentReport) {
    if (actualCurrentReport == null) {
      return null;
    }

    CodeCoverageReportSeries reportSeries = getCodeCoverageReportSeries(actualCurrentReport);

    if (reportSeries == null) {
      return null;
    }

    CodeCoverageReport[] allReports = reportSeries.getCodeCoverageReports(CodeCoverageReport.SORT_BY_TIME);

    int currentReportIndex = ArrayUtilities.indexOf(allReports, actualCurrentReport);

    if ((currentReportIndex + 1) < allReports.length) {
      return allReports[currentReportIndex + 1];
    }

    return null;
  }

  /**
   * Replaces any report built from the same file with a fresh one, files it in its series, tells
   * listeners of the addition and makes it current; a path that does not exist is ignored.
   */
  public void addCodeCoverageReport(String filePath) {
    File reportFile = new File(filePath);

    if (reportFile.exists()) { // if the file passed in exists
      removeCodeCoverageReport(reportFile); // remove existing report with same file name

      CodeCoverageReport report = new CodeCoverageReport(reportFile);

      reports.add(report);

      CodeCoverageReportSeries series = getSeriesFor(report);
      series.addCodeCoverageReport(report);

      fireReportsAdded(new CodeCoverageReport[] {
        report
      });

      setCurrentReport(report);
    }
  }

  /**
   * The current report is reset before listeners hear of the removal, so they see the selection
   * change first; nothing fires when the file cannot be deleted.
   */
  public void removeCodeCoverageReport(CodeCoverageReport report) {
    if (removeReport(report, true)) {
      if (report == currentReport) {
        setCurrentReport(getMostRecentCodeCoverageReport());
      }

      fireReportsRemoved(new CodeCoverageReport[] {
        report
      });
    }
  }

  /**
   * Removes the current report, if there is one.
   */
  public void removeCurrentCodeCoverageReport() {
    if (currentReport != null) {
      removeCodeCoverageReport(currentReport);
    }
  }

  /**
   * Search the set of known reports for one related to the specified
   * report file. If a corresponding CodeCoverageReport (and its model)
   * exist, then remove them.
   * 
   * @param reportFile - the report file whose corresponding CodeCoverageReport
   *          model is to be deleted.
   */
  public void removeCodeCoverageReport(File reportFile) {
    // Iterate in reverse order because we may be removing
    // elements below the index as we go.
    for (int i = this.reports.size() - 1; i >= 0; i--) {
      CodeCoverageReport report = (CodeCoverageReport) reports.get(i);
      // Compares whole File objects, so the same file reached through a different path string does
      // not match.
      if (report.getReportFile().equals(reportFile)) {
        // Only the model goes; the file stays, since the caller reads it again.
        removeReport(report, false);
        // This path leaves currentReport as it is, even if it pointed at the removed report.
        fireReportsRemoved(new CodeCoverageReport[] {
          report
        });
        return;
      }
    }
  }

  /**
   * Removes each report whose file could be deleted, re-picks the current report once if it was
   * among them, then sends one removal event listing only the reports actually removed; that event
   * still fires, with an empty array, when none were.
   */
  public void removeCodeCoverageReports(CodeCoverageReport[] allReports) {
    boolean currentReportRemoved = false;
    int reportCount = allReports.length;
    ArrayList removedReports = new ArrayList(reportCount);

    for (int i = 0; i < reportCount; i++) {
      if (removeReport(allReports[i], true)) {
        if (allReports[i] == currentReport) {
          currentReportRemoved = true;
        }

        removedReports.add(allReports[i]);
      }
    }

    if (currentReportRemoved) {
      setCurrentReport(getMostRecentCodeCoverageReport());
    }

    fireReportsRemoved((CodeCoverageReport[]) removedReports.toArray(new CodeCoverageReport[removedReports.size()]));
  }

  public void removeAllCodeCoverageReports() {
    // Works on a copy because removeReport shrinks the reports list while the loop walks the
    // array.
    CodeCoverageReport[] allReports = (CodeCoverageReport[]) reports.toArray(new CodeCoverageReport[reports.size()]);

    removeCodeCoverageReports(allReports);
  }

  public CodeCoverageReportSeries[] getCodeCoverageReportSeries() {
    return (CodeCoverageReportSeries[]) seriesMap.values().toArray(new CodeCoverageReportSeries[seriesMap.size()]);
  }

  public CodeCoverageReportSeries getCodeCoverageReportSeries(CodeCoverageReport report) {
    // Lookup is by getName(), so every report sharing a name shares one series.
    return (CodeCoverageReportSeries) seriesMap.get(report.getName());
  }

  public void addCoverageReportManagerListener(CoverageReportManagerListener listener) {
    if (!listeners.contains(listener)) {
      listeners.add(listener);
    }
  }

  public void removeCoverageReportManagerListener(CoverageReportManagerListener listener) {
    listeners.remove(listener);
  }

  /**
   * A null report clears the entry; listeners are told in either case, even when nothing changed.
   */
  public void setCoverageReportForResource(ICompilationUnit resource, CodeCoverageReport currentReport) {
    if (currentReport != null) {
      resourceCoverageReports.put(resource, currentReport);
    } else {
      resourceCoverageReports.remove(resource);
    }

    fireResourceCoverageChanged(resource);
  }

  public void clearCoverageReportForResource(ICompilationUnit resource) {
    setCoverageReportForResource(resource, null);
  }

  public CodeCoverageReport getCoverageReportForResource(ICompilationUnit resource) {
    return (CodeCoverageReport) resourceCoverageReports.get(resource);
  }

  private CodeCoverageReportSeries getSeriesFor(CodeCoverageReport report) {
    // Creates and registers an empty series the first time a name is seen.
    CodeCoverageReportSeries series = (CodeCoverageReportSeries) seriesMap.get(report.getName());

    if (series == null) {
      series = new CodeCoverageReportSeries();

      seriesMap.put(report.getName(), series);
    }

    return series;
  }

  /**
   * Deletes the file first, unless told not to, and changes the model only if that succeeds; when
   * deletion fails the report stays listed, false is returned and callers fire no event for it.
   */
  private boolean removeReport(CodeCoverageReport report, boolean deleteFile) {
    File reportFile = report.getReportFile();

    if (!deleteFile || reportFile.delete()) {
      reports.remove(report);

      // If the report had no series, getSeriesFor makes one here, and the isEmpty check below
      // drops it again.
      CodeCoverageReportSeries series = getSeriesFor(report);

      series.removeCodeCoverageReport(report);

      if (series.isEmpty()) {
        seriesMap.remove(report.getName());
      }

      return true;
    }

    return false;
  }

  /*
   * (non-Javadoc)
   * @see com.lanrivia.assist.eclipse.coverage.event.PreferenceListener#preferenceChanged(com.lanrivia.assist.eclipse.coverage.event.PreferenceEvent)
   */
  public void preferenceChanged(PreferenceEvent anEvent) {
    if (anEvent.getPreferenceName() == ".versionHistoryCount") {
      int maxCount = CodeCoveragePreferences.getDefault().getVersionHistoryCount();

      // A preference of zero or less still keeps one report per series.
      maxCount = Math.max(maxCount, 1); // must have a minimum of one version

      ArrayList reportsToRemove = new ArrayList();
      Iterator allSeries = seriesMap.values().iterator();

      // find list of reports to remove
      while (allSeries.hasNext()) {
        CodeCoverageReportSeries currSeries = (CodeCoverageReportSeries) allSeries.next();

        if (currSeries.getCodeCoverageReportCount() > maxCount) {
          CodeCoverageReport[] reportList = currSeries.getCodeCoverageReports(CodeCoverageReport.SORT_BY_TIME);
          // Example: with maxCount 3 and a series of 5 reports, count is 2 and the loop picks
          // reportList[4] and reportList[3], keeping the first three under SORT_BY_TIME.
          int count = reportList.length - maxCount;

          for (int i = 0; i < count; i++) {
            reportsToRemove.add(reportList[reportList.length - i - 1]);
          }
        }
      }

      // remove reports
      int count = reportsToRemove.size();

      if (count > 0) {
        CodeCoverageReport[] reportList = (CodeCoverageReport[]) reportsToRemove.toArray(new CodeCoverageReport[count]);

        // Removal deletes the report files; any report whose file cannot be deleted stays in the
        // model.
        removeCodeCoverageReports(reportList);
      }
    }
  }

  private void fireReportsAdded(CodeCoverageReport[] reportsAdded) {
    // The event is built only when at least one listener exists, and the same instance is passed
    // to all of them.
    CoverageReportManagerEvent event = null;

    for (int i = 0; i < listeners.size(); i++) {
      if (event == null) {
        event = new CoverageReportManagerEvent(this, reportsAdded);
      }

      ((CoverageReportManagerListener) listeners.get(i)).reportsAdded(event);
    }
  }

  private void fireReportsRemoved(CodeCoverageReport[] reportsRemoved) {
    CoverageReportManagerEvent event = null;

    for (int i = 0; i < listeners.size(); i++) {
      if (event == null) {
        event = new CoverageReportManagerEvent(this, reportsRemoved);
      }

      ((CoverageReportManagerListener) listeners.get(i)).reportsRemoved(event);
    }
  }

  private void fireReportSelectionChanged(CodeCoverageReport newReport) {
    CoverageReportManagerEvent event = null;

    for (int i = 0; i < listeners.size(); i++) {
      if (event == null) {
        event = new CoverageReportManagerEvent(this, new CodeCoverageReport[] {
          newReport
        });
      }

      ((CoverageReportManagerListener) listeners.get(i)).coverageSelectionChanged(event);
    }
  }

  private void fireResourceCoverageChanged(ICompilationUnit resource) {
    // Listeners receive the report now stored for the resource, which is null after a clear.
    CodeCoverageReport currentReport = getCoverageReportForResource(resource);

    for (int i = 0; i < listeners.size(); i++) {
      ((CoverageReportManagerListener) listeners.get(i)).resourceCoverageChanged(resource, currentReport);
    }
  }

  private void updateReportsFromDisk() {
    // Rebuilds both collections from scratch; with no report directory the manager simply starts
    // empty.
    reports = new ArrayList();
    seriesMap = new HashMap();

    File directory = REPORT_DIRECTORY_PATH.toFile();

    if (!directory.exists()) {
      return;
    }

    File reportFiles[] = directory.listFiles(new FilenameFilter() {
      public boolean accept(File dir, String name) {
        return name.endsWith(".es");
      }});

    for (int i = 0; i < reportFiles.length; i++) {
      CodeCoverageReport currentReport = new CodeCoverageReport(reportFiles[i]);

      // Reports that fail to load are left out of the model, but their files stay on disk.
      if (!currentReport.isInvalid()) {
        reports.add(currentReport);

        CodeCoverageReportSeries series = getSeriesFor(currentReport);
        series.addCodeCoverageReport(currentReport);
      }
    }

    setCurrentReport(getMostRecentCodeCoverageReport());
  }

  /**
   * Loads the listeners contributed to the report manager extension point.
   * Listeners not flagged as headless are skipped when running without a UI.
   */
  private void loadExtensions() {
    boolean hasUI = !PlatformUtilities.isRunningHeadless();

    IExtensionPoint extensionPoint = ExtensionPointUtilities.getExtensionPoint("com.lanrivia.assist.eclipse.coverage", "report_manager");

    if (extensionPoint == null) {
      return;
    }

    IExtension[] extensions = extensionPoint.getExtensions();

    for (int i = 0; i < extensions.length; i++) {
      IExtension extension = extensions[i];
      IConfigurationElement[] configurationElements = extension.getConfigurationElements();

      for (int j = 0; j < configurationElements.length; j++) {
        IConfigurationElement iConfigurationElement = configurationElements[j];

        if (iConfigurationElement.getName().equals("listener")) {
          // don't load listener that isn't headless when in headless mode
          String headlessAttribute = iConfigurationElement.getAttribute("headless");

          // A listener without the headless attribute counts as needing a UI.
          if (headlessAttribute == null) {
            headlessAttribute = "false";
          }

          if (hasUI || headlessAttribute.equals("true")) {
            // if there is a UI or if this class is running headless and
            // the listener is flagged as headless, instantiate the extension

            try {
              CoverageReportManagerListener listener = (CoverageReportManagerListener) iConfigurationElement.createExecutableExtension("class");
              addCoverageReportManagerListener(listener);
            } catch (CoreException exception) {
              // A listener that cannot be created is logged and skipped; the remaining elements
              // still load.
              Logger.log("Could not create listener of class " + iConfigurationElement.getAttribute("class"), exception);
            }
          }
        }
      }
    }
  }
}
