package com.lanrivia.assist.eclipse.analysis.engine.core;

import com.lanrivia.assist.eclipse.analysis.util.NameVisitor;
import com.lanrivia.eclipse.debug.Logger;

import java.util.ArrayList;
import java.util.HashSet;

import org.eclipse.core.resources.IResource;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.JavaModelException;

/**
 * Collects analysis targets from objects selected in a view. A selected package can be widened to
 * its subpackages.
 */
public class SelectionBasedAnalysisTargetSelector extends AnalysisTargetSelector {
  private AnalysisManager manager;
  private Object[] selection;
  
  public SelectionBasedAnalysisTargetSelector(AnalysisManager manager, Object[] selection) {
    this.manager = manager;
    this.selection = selection;
  }

  /**
   * @see com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTargetSelector#getDescription()
   */
  public String getDescription() {
    // Only Java elements and resources are named, joined by ", "; other selected objects are left
    // out. For example, resources named a and b give "a, b".
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < this.selection.length; i++) {
      if (this.selection[i] instanceof IJavaElement) {
        if (sb.length() > 0) {
          sb.append(", ");
        }
        sb.append(NameVisitor.getName((IJavaElement) this.selection[i]));
      } else if (this.selection[i] instanceof IResource) {
        if (sb.length() > 0) {
          sb.append(", ");
        }
        sb.append(((IResource) this.selection[i]).getName());
      }
    }
    return sb.toString();
  }
  
  /**
   * @see com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTargetSelector#getAnalysisTargets()
   */
  public AnalysisTarget[] getAnalysisTargets(AnalysisTargetType[] types) {
    AnalysisTargetSet targetSet = new AnalysisTargetSet();
    Object[] extendedSelection = extendSelection(this.selection);
    for (int i = 0; i < extendedSelection.length; i++) {
      for (int j = 0; j < types.length; j++) {
        // Every object in the extended selection is offered to every target type.
        types[j].addAnalysisTargets(targetSet, extendedSelection[i]);
      }
    }
    return targetSet.getTargets();
  }

  /**
   * Extend the given selection under the following conditions:
   * <ul>
   * <li>The AnalysisManager's preference "Include subpackages" is set to true</li>
   * <li>The selection contains a package fragment</li>
   * </ul>
   * and return the extended selection. Otherwise the given selection is returned.
   * 
   * @param selection An array of selected objects from a view.
   * @return An extended array of selected objects.
   */
  protected Object[] extendSelection(Object[] selection) {
    if (!this.manager.getIncludeSubpackages()) {
      return selection;
    }
    // Non-package items keep their order. The packages come after them in set order, so the final
    // order of packages is unspecified.
    ArrayList extendedSelection = new ArrayList();
    // A set, so a subpackage reached from several selected packages appears only once.
    HashSet packages = new HashSet();
    for (int i = 0; i < selection.length; i++) {
      if (selection[i] instanceof IPackageFragment) {
        addAllSubpackages(packages, (IPackageFragment) selection[i]);      
      } else {
        extendedSelection.add(selection[i]);
      }
    }
    extendedSelection.addAll(packages);
    return extendedSelection.toArray();
  }

  /**
   * Add all subpackages of the given package fragment to the given set of packaged fragments.
   * A subpackage is one whose name begins with the name of the given fragment followed by a dot.
   * In our worldview, if a package "com.acme" exists, any other package whose name begins
   * "com.acme." is a subpackage.
   * 
   * @param fragments A set of package fragments.
   * @param fragment The package fragment whose subpackages should be added.
   */
  protected void addAllSubpackages(HashSet fragments, IPackageFragment fragment) {
    // The fragment itself is added first, so it stays even when no root is found or listing the
    // root's children fails.
    fragments.add(fragment);
    // The trailing dot keeps "com.acme" from matching "com.acmex" while still matching
    // "com.acme.fred".
    String prefix = new StringBuffer(
        fragment.getElementName()).append(".").toString();
    // Only packages under this same root are searched; same-named packages in other roots are not
    // added.
    IPackageFragmentRoot root = getPackageFragmentRoot(fragment);
    if (root == null) {
      return;
    }
    try {
      IJavaElement[] elements = root.getChildren();
      for (int i = 0; i < elements.length; i++) {
        if (elements[i] instanceof IPackageFragment) {
          IPackageFragment f = (IPackageFragment) elements[i];
          if (f.getElementName().startsWith(prefix)) {
            fragments.add(f);
          }
        }
      }
    } catch (JavaModelException e) {
      // Packages added before the failure stay in the set.
      Logger.log(e);
    } 
  }

  /**
   * Get the package fragment root that contains the given package fragment.
   * 
   * @param fragment A package fragment.
   * @return The containing package fragment root, if any; null otherwise.
   */
  public IPackageFragmentRoot getPackageFragmentRoot(IPackageFragment fragment) {
    // Walks up the parent chain until a package fragment root is found; returns null if the chain
    // ends first.
    IJavaElement element = fragment;
    while (true) {
      if (element instanceof IPackageFragmentRoot) {
        return (IPackageFragmentRoot) element;
      } 
      element = element.getParent();
      if (element == null) {
        break;
      }
    }
    return null;
  }
}
