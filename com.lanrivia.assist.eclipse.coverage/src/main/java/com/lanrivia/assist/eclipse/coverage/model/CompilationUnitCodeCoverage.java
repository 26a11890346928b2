/*
 * Holds a compilation unit's coverage: class coverages created on request, line data keyed by line
 * number, and the problem markers built from that data. createMarkers turns partly covered and
 * uncovered lines into warning and error markers spanning each line's character range, and builds
 * them once until deleteMarkers discards them. The protected add methods let callers gather class
 * and method coverages into a shared list.
 */
package com.lanrivia.assist.eclipse.coverage.model;

import com.lanrivia.assist.eclipse.coverage.util.LineInfo;
import com.lanrivia.eclipse.debug.Logger;
import com.vladium.emma.report.SrcFileItem.LineCoverageData;
import com.vladium.util.IntObjectMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IType;

/**
 * Coverage data for a single compilation unit, including its per-line
 * coverage and the markers created from it.
 */
public class CompilationUnitCodeCoverage extends CodeCoverageElement implements IMarkable {
  private ICompilationUnit compilationUnit;
  /**
   * Keys are 1-based source line numbers; each value's m_coverageStatus decides which marker, if
   * any, the line gets.
   */
  private IntObjectMap lineCoverage;
  /**
   * Null means markers have not been built; an empty array means a build ran and produced none.
   */
  private IMarker[] markers;
  /**
   * Maps IType to its ClassCodeCoverage; stays null until getCodeCoverage is first called.
   */
  private HashMap typeMap;

  public final static String PARTIAL_COVERAGE_MARKER = "com.lanrivia.assist.eclipse.coverage.ui.codeCoverageMarker.partial";
  public final static String NO_COVERAGE_MARKER = "com.lanrivia.assist.eclipse.coverage.ui.codeCoverageMarker.uncovered";

  public CompilationUnitCodeCoverage(CodeCoverageElement parentElement, ICompilationUnit javaElement) {
    super(parentElement);

    compilationUnit = javaElement;
  }

  public String getName() {
    return compilationUnit.getElementName();
  }

  public ICompilationUnit getCompilationUnit() {
    return compilationUnit;
  }

  public IJavaElement getJavaElement() {
    return compilationUnit;
  }

  public boolean hasChildren() {
    if ((typeMap == null) || typeMap.isEmpty()) {
      return false;
    }

    return true;
  }

  public CodeCoverageElement[] getChildren() {
    if (typeMap == null) {
      return EMPTY_LIST;
    }

    Collection coverages = typeMap.values();

    return (ClassCodeCoverage[]) coverages.toArray(new ClassCodeCoverage[coverages.size()]);
  }

  /**
   * Returns the same ClassCodeCoverage for the same type on every call, creating and storing it
   * the first time.
   */
  public ClassCodeCoverage getCodeCoverage(IType type) {
    if (typeMap == null) {
      typeMap = new HashMap();
    }

    ClassCodeCoverage coverage = (ClassCodeCoverage) typeMap.get(type);

    if (coverage == null) {
      coverage = new ClassCodeCoverage(this, type);
      typeMap.put(type, coverage);
    }

    return coverage;
  }

  public void setLineCoverage(IntObjectMap lineCoverage) {
    this.lineCoverage = lineCoverage;
  }

  /**
   * Wraps the stored line data in a new LineCodeCoverage on each call; null when no line data is
   * set or the line has none.
   */
  public LineCodeCoverage getLineCoverage(int lineNumber) {
    if (this.lineCoverage == null) {
      return null;
    }

    LineCoverageData emmaLineData = (LineCoverageData) lineCoverage.get(lineNumber);

    if (emmaLineData == null) {
      return null;
    }

    return new LineCodeCoverage(this, emmaLineData);
  }

  public boolean hasExecutionCountInformation() {
    return getCoverageReport().hasExecutionCountInformation();
  }

  /**
   * Counts every line with data, including lines whose status creates no marker, so it can exceed
   * the markers actually created.
   */
  public int getMarkerCount() {
    if (lineCoverage == null) {
      return 0;
    }

    return lineCoverage.size();
  }

  public void createMarkers() {
    createMarkers(new NullProgressMonitor());
  }

  public void createMarkers(IProgressMonitor monitor) {
    // Runs only once per build: later calls do nothing until deleteMarkers resets the array.
    if (markers == null) {
      if (lineCoverage == null) {
        // Returning before markers is set lets a later call retry once line data has been
        // supplied.
        return;
      }

      ArrayList markerList = new ArrayList();

      try {
        IResource resource = compilationUnit.getCorrespondingResource();
        LineInfo[] lineInfoList = LineInfo.getLineInfo(compilationUnit.getSource());

        int[] lineNumbers = lineCoverage.keys();

        // Without a workspace resource no markers are made, yet an empty array is still stored
        // below.
        if (resource != null) {
          for (int i = 0; i < lineNumbers.length; i++) {
            int lineNumber = lineNumbers[i];
            LineInfo  lineInfo = lineInfoList[lineNumber - 1];

            LineCoverageData data = (LineCoverageData) lineCoverage.get(lineNumber);

            int severity;
            String markerType;

            // Status 1 gives a warning marker and status 0 an error marker; any other status
            // creates no marker.
            if (data.m_coverageStatus == 1) { // partially covered
              markerType = PARTIAL_COVERAGE_MARKER;
              severity = IMarker.SEVERITY_WARNING;
            } else if (data.m_coverageStatus == 0) { // not covered
              markerType = NO_COVERAGE_MARKER;
              severity = IMarker.SEVERITY_ERROR;
            } else {
              markerType = null;
              severity = IMarker.SEVERITY_INFO;
            }

            if (markerType != null) {
              IMarker marker = resource.createMarker(markerType);
              
              marker.setAttributes(new String[] {IMarker.SEVERITY, IMarker.CHAR_START, IMarker.CHAR_END, IMarker.LINE_NUMBER},
                new Object[] {new Integer(severity), new Integer(lineInfo.getLineStart()), new Integer(lineInfo.getLineEnd()), new Integer(lineNumber)});

              markerList.add(marker);

              // The monitor advances once per marker created, not once per line visited.
              monitor.worked(1);
            }
          }
        }
      } catch (CoreException exception) {
        // The markers made before the failure are still stored below, and no new attempt happens
        // until deleteMarkers.
        Logger.log("Could not create markers for " + compilationUnit.getElementName() , exception);
      }

      markers = (IMarker[]) markerList.toArray(new IMarker[markerList.size()]);
    }
  }

  public void deleteMarkers() {
    if (markers != null) {
      for (int i = 0; i < markers.length; i++) {
        try {
          markers[i].delete();
        } catch (CoreException exception) {
          // A marker that cannot be deleted is logged and the loop goes on; the array is cleared
          // either way.
          Logger.log("Could not delete marker", exception);
        }
      }

      markers = null;
    }
  }

  protected void addClassCoverages(ArrayList classCoverages) {
    if (typeMap != null) {
      Iterator children = typeMap.values().iterator();

      while (children.hasNext()) {
        classCoverages.add(children.next());
      }
    }
  }

  protected void addMethodCoverages(ArrayList methodCoverages) {
    if (typeMap != null) {
      Iterator children = typeMap.values().iterator();

      while (children.hasNext()) {
        ClassCodeCoverage classCoverage = (ClassCodeCoverage) children.next();
        // Delegates to each class coverage, which appends its method coverages to the caller's
        // list.
        classCoverage.addMethodCoverages(methodCoverages);
      }
    }
  }
}
