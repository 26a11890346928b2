package com.lanrivia.assist.eclipse.core.model.jdt;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaModel;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.IType;

/**
 * A JDT Element visitor used to gather up all the compilation units for all java source
 * that a project knows about. It builds an ArrayList containing the ICompilationUnits
 * and answers it for the result.
 * <p>
 * Will answer an empty list if accepted by an element that does not
 * contain java source.
 */
public class CompilationUnitGatherer extends JDTListGatherer {

  /**
   * Starts true and is cleared by any visit above the compilation unit level, so it stays true
   * only when the walk began at a compilation unit or a type.
   */
  private boolean onlyCompilationUnits = true;

  public CompilationUnitGatherer() {
    super();
  }

  /**
   * Answers whether the visitor processed only compilation units.
   * Basically, whether this visitor was really only looking for
   * compilation units or whether it had to go through a lot
   * of code just to get here...
   */
  public boolean processedOnlyCompilationUnits() {
    return onlyCompilationUnits;
  }

  /**
   * Answer true to continue traversal...
   */
  public boolean visit( IJavaModel node ) {
    onlyCompilationUnits = false;
    return true;
  }

  /**
   * Answer true to continue traversal...
   */
  public boolean visit( IJavaProject node ) {
    onlyCompilationUnits = false;
    return true;
  }

  /**
   * Answer true to continue traversal...
   */
  public boolean visit( IPackageFragmentRoot node ) {
    onlyCompilationUnits = false;
    return true;
  }

  /**
   * Answer true to continue traversal...
   */
  public boolean visit( IPackageFragment node ) {
    onlyCompilationUnits = false;
    return true;
  }

  /**
   * Add the ICompilationUnit to the result.
   */
  public boolean visit( ICompilationUnit node ) {
    addResult( node );
    // Answer false because the whole unit is already collected, so its types and members need no
    // visit.
    return false;
  }

  /**
   * Add the cu to the result. Answer false so we don't 
   * try to walk through the type.
   */
  public boolean visit( IType node ) {
    // A type from a class file has no compilation unit, so the null check skips it.
    ICompilationUnit compilationUnit = node.getCompilationUnit();
    if (compilationUnit != null) {
      addResult( compilationUnit );
    }
    return false;
  }

  protected void addResult( Object value ) {
    // Several types in one unit each add that same unit, so this check keeps one entry per unit;
    // contains scans the live list each time.
    if (! getResultList().contains( value ) ) {
      super.addResult( value );
    }
  }
}
