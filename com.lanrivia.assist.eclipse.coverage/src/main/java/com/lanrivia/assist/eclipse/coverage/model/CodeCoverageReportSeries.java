/*
 * Holds the reports that share one name and, on demand, a map from each coverage element of those
 * reports to the element series that lines it up across them. getSeriesForElement builds the map
 * lazily, and every add or remove discards it, so lookups reflect the current report list.
 */
package com.lanrivia.assist.eclipse.coverage.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;

public class CodeCoverageReportSeries {
  private ArrayList reports;
  /**
   * Cache from element to its CodeCoverageElementSeries; null means it must be rebuilt before the
   * next lookup.
   */
  private HashMap seriesMap;

  public CodeCoverageReportSeries() {
    reports = new ArrayList();
  }

  public boolean isEmpty() {
    if (reports.size() == 0) {
      return true;
    }

    return false;
  }

  public int getCodeCoverageReportCount() {
    return reports.size();
  }

  public CodeCoverageReport[] getCodeCoverageReports() {
    return (CodeCoverageReport[]) reports.toArray(new CodeCoverageReport[reports.size()]);
  }

  public CodeCoverageReport[] getCodeCoverageReports(Comparator sorter) {
    // Sorts a copy, so the stored insertion order is untouched.
    CodeCoverageReport[] reportList = (CodeCoverageReport[]) reports.toArray(new CodeCoverageReport[reports.size()]);

    Arrays.sort(reportList, sorter);

    return reportList;
  }

  public void addCodeCoverageReport(CodeCoverageReport report) {
    reports.add(report);

    seriesMap = null;
  }

  public void removeCodeCoverageReport(CodeCoverageReport report) {
    reports.remove(report);

    seriesMap = null;
  }

  public CodeCoverageElementSeries getSeriesForElement(CodeCoverageElement element) {
    return (CodeCoverageElementSeries) getSeriesMap().get(element);
  }

  private HashMap getSeriesMap() {
    if (seriesMap == null) {
      createSeriesMap();
    }

    return seriesMap;
  }

  /**
   * The last report added is the reference: when the list is empty or that report has no project
   * coverages, the map stays empty and every lookup returns null.
   */
  private void createSeriesMap() {
    seriesMap = new HashMap();

    CodeCoverageElementSeries[] series;
    int reportCount = reports.size();

    if (reportCount == 0) {
      return;
    }

    CodeCoverageReport mostRecentReport = (CodeCoverageReport) reports.get(reportCount - 1);

    if (mostRecentReport.getProjectCoverages().length == 0) {
      return;
    }

    // One row per report, in insertion order, holding that report's project coverages for
    // CodeCoverageElementSeries.fromListsOfChildren to combine.
    CodeCoverageElement[][] children = new CodeCoverageElement[reportCount][];

    for (int i = 0; i < reportCount; i++) {
      CodeCoverageReport currentReport = (CodeCoverageReport) reports.get(i);
      children[i] = currentReport.getProjectCoverages();
    }

    series = CodeCoverageElementSeries.fromListsOfChildren(children);

    for (int i = 0; i < series.length; i++) {
      addSeriesToMap(series[i]);
    }
  }

  /**
   * Walks the series tree depth-first, so every element at every level, from every report, maps to
   * the series that contains it.
   */
  private void addSeriesToMap(CodeCoverageElementSeries currentSeries) {
    CodeCoverageElement[] elements = currentSeries.getCodeCoverageElements();

    // add current series to map
    for (int i = 0; i < elements.length; i++) {
      seriesMap.put(elements[i], currentSeries);
    }

    // add all children recursively
    CodeCoverageElementSeries[] children = currentSeries.getChildren();

    for (int i = 0; i < children.length; i++) {
      addSeriesToMap(children[i]);

    }
  }
}
