/*
 * Feeds Java projects, package fragments, class files and compilation units into one
 * IncrementalDependencyAnalysis during the walk, and builds a holder tree from it only on the
 * first getRootDataHolder call. The tree has a root with a null scope, one child per internal
 * project, and under each project its internal packages that declare at least one type. Because
 * the tree is built once and then cached, visits made after that first call do not change it.
 */
package com.lanrivia.assist.eclipse.analysis.metrics.collector;

import com.lanrivia.assist.eclipse.analysis.dependency.core.PackageInformation;
import com.lanrivia.assist.eclipse.analysis.dependency.core.ProjectInformation;
import com.lanrivia.assist.eclipse.analysis.engine.data.ScopedDataHolder;
import com.lanrivia.assist.eclipse.analysis.engine.jdt.JDTAnalysisAssistant;
import com.lanrivia.assist.eclipse.analysis.metrics.util.IncrementalDependencyAnalysis;

import java.util.HashMap;

import org.eclipse.jdt.core.IClassFile;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragment;

/**
 * Collects dependency data for internal projects and packages using an
 * incremental dependency analysis. The data holders are built lazily the first
 * time the root data holder is requested.
 */
public class JDTDependencyDataCollector extends JDTAnalysisAssistant {

  protected ScopedDataHolder rootDataHolder;
  protected IncrementalDependencyAnalysis analysis = new IncrementalDependencyAnalysis();

  public ScopedDataHolder getRootDataHolder() {
    // A non-null rootDataHolder means the tree is already built, so later calls return it
    // unchanged.
    if (rootDataHolder == null) {
      rootDataHolder = new ScopedDataHolder(null);
      HashMap projectMap = new HashMap();
      if (analysis.hasProjectData()) {
        ProjectInformation[] projects = analysis.getProjectInformation();
        for (int i = 0; i < projects.length; ++i) {
          if (projects[i].isInternal()) {
            IJavaProject project = projects[i].getProject();
            ScopedDataHolder holder = new ScopedDataHolder(project);
            rootDataHolder.addChild(holder);
            projectMap.put(project, holder);
          }
        }
      }
      PackageInformation[] packages = analysis.getPackageInformation();
      for (int i = 0; i < packages.length; ++i) {
        // A package with zero types never gets a holder, even if it is internal.
        if (packages[i].isInternal() && packages[i].getTypeInformation().length > 0) {
          IPackageFragment packageFragment = packages[i].getPackage();
          IJavaProject project = packageFragment.getJavaProject();
          ScopedDataHolder parentHolder = (ScopedDataHolder)projectMap.get(project);
          // When the package's project has no holder, because it is not internal or there is no
          // project data, the package hangs straight from the root.
          if (parentHolder == null) {
            parentHolder = rootDataHolder;
          }
          ScopedDataHolder holder = new ScopedDataHolder(packageFragment);
          parentHolder.addChild(holder);
          DependencyData data = new DependencyData(holder);
          data.addDataForPackage(analysis, packages[i]);
        }
      }
      // Project data is attached in a second pass, after every package holder has been added under
      // its project.
      if (analysis.hasProjectData()) {
        ProjectInformation[] projects = analysis.getProjectInformation();
        for (int i = 0; i < projects.length; ++i) {
          if (projects[i].isInternal()) {
            IJavaProject project = projects[i].getProject();
            // The first pass put every internal project in projectMap, so this lookup finds its
            // holder.
            ScopedDataHolder holder = (ScopedDataHolder)projectMap.get(project);
            DependencyData data = new DependencyData(holder);
            data.addDataForProject(analysis, projects[i]);
          }
        }
      }
      // The root gets its own DependencyData only when no internal project or package was added
      // beneath it.
      if (!rootDataHolder.hasChildren()) {
        new DependencyData(rootDataHolder);
      }
    }
    return rootDataHolder;
  }
  
  public IncrementalDependencyAnalysis getDependencyAnalysis() {
    return analysis;
  }
  
  //* AST traversal
  public boolean visit(IJavaProject node) {
    analysis.addProject(node);
    return true;
  }
  
  public boolean visit(IPackageFragment node) {
    analysis.addPackageFragment(node);
    return true;
  }
  
  public boolean visit(IClassFile node) {
    analysis.addClassFile(node);
    return true;
  }

  public boolean visit(ICompilationUnit node) {
    analysis.addCompilationUnit(node);
    return true;
  }

}
