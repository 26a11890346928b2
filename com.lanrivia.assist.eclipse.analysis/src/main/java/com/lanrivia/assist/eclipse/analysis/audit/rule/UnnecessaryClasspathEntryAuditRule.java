/*
 * Reports raw classpath entries of a Java project that no visited compilation unit appears to use.
 * Visiting the project marks every raw entry as unresolved and builds a map from package name to
 * the entries whose package fragment roots contain that package. Each compilation unit visited
 * afterwards removes from the unresolved set the entry holding it, the entries providing
 * java.lang, and the entries providing the packages it imports. Ending the project visit reports
 * each entry still unresolved, with its path, and sets both collections to null.
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditContext;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.analysis.engine.jdt.JDTAnalyzer;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IImportDeclaration;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.JavaModelException;

/**
 * Detect unnecessary Classpath entries 
 */

public class UnnecessaryClasspathEntryAuditRule extends JDTAuditRule {
  
  public boolean isEnabledByDefault() {
    return true;
  }

  public Analyzer createAnalyzer(AnalysisContext context) {
    return new UnnecessaryClasspathEntryCodeAuditor(this, context);
  }
  
  //////////////////////////////////////////////////////////////////////////////
  
  public static class UnnecessaryClasspathEntryCodeAuditor extends JDTAnalyzer {
    
    /**
     * Raw entries not yet shown to be used; created per project visit, shrunk by each unit, and
     * null whenever no project visit is in progress.
     */
    protected HashSet unresolvedEntries;
    /**
     * Package name to HashSet of raw entries whose roots hold a fragment of that name; a package
     * split across two libraries maps to both entries.
     */
    protected HashMap fragmentMap;
    final UnnecessaryClasspathEntryAuditRule rule;
    
    public UnnecessaryClasspathEntryCodeAuditor(UnnecessaryClasspathEntryAuditRule rule, AnalysisContext context) {
      super(context, rule);
      this.rule = rule;
    }
    
    public boolean visit(IJavaProject project) {
      try {
        unresolvedEntries = new HashSet();
        fragmentMap = new HashMap();
        // Raw entries are tracked, so a container entry counts as a single entry even though
        // findPackageFragmentRoots may give it several roots.
        IClasspathEntry[] entries = project.getRawClasspath();
        for (int i = 0; i < entries.length; i++) {
          unresolvedEntries.add(entries[i]);
          IPackageFragmentRoot[] roots = project.findPackageFragmentRoots(entries[i]);
          for (int j = 0; j < roots.length; j++) {
            IJavaElement[] children = roots[j].getChildren();
            for (int k = 0; k < children.length; k++) {
              if (children[k] instanceof IPackageFragment) {
                String packageName = ((IPackageFragment) children[k]).getElementName();
                HashSet entrySet = (HashSet) fragmentMap.get(packageName);
                if (entrySet == null) {
                  entrySet = new HashSet();
                  fragmentMap.put(packageName, entrySet);
                }
                entrySet.add(entries[i]);
              }
            }
          }
        }
      } catch (JavaModelException exception) {
        // On a model failure the unresolved set is emptied, so nothing is reported for this
        // project; the map may stay partly filled.
        unresolvedEntries.clear();
      }
      // Returning true lets the project's units be visited, and so shrink the unresolved set,
      // before endVisit reports.
      return true;
    }
    
    public void endVisit(IJavaProject project) {
      // Relies on visit(IJavaProject) having created the set for this project.
      Iterator entries = unresolvedEntries.iterator();
      while (entries.hasNext()) {
        // The violation has no source range (offsets 0 and 0); its only argument is the entry
        // path.
        IClasspathEntry entry = (IClasspathEntry) entries.next();
        ((AuditContext) getContext()).addViolation(
          new AuditViolationImpl(
            "com.lanrivia.assist.eclipse.audit.unnecessaryClasspathEntry.unnecessary",  //$NON-NLS-1$
            getContext(), 0, 0, new String[] {entry.getPath().toString()}));
      }
      // Null fields mark that no project is being visited, which visit(ICompilationUnit) checks
      // before using them.
      fragmentMap = null;
      unresolvedEntries = null;
    }
    
    /**
     * Import declarations count as use of an entry, and so do the entry that holds the unit and the
     * entries that provide java.lang, which every unit uses without an import.
     */
    public boolean visit(ICompilationUnit compilationUnit) {
      // A unit audited without its project, as in an audit of a file set, has no entries to resolve.
      if (unresolvedEntries == null) {
        return true;
      }
      try {
        // The entry that contains the unit itself counts as used.
        unresolvedEntries.remove(((IPackageFragmentRoot) compilationUnit.getAncestor(IJavaElement.PACKAGE_FRAGMENT_ROOT)).getRawClasspathEntry());
        HashSet langEntries = (HashSet) fragmentMap.get("java.lang");
        if (langEntries != null) {
          unresolvedEntries.removeAll(langEntries);
        }
        IImportDeclaration[] imports = compilationUnit.getImports();
        for (int i = 0; i < imports.length; i++) {
          String packageName = imports[i].getElementName();
          // Drops the last segment: "java.util.List" gives "java.util", and an on-demand import
          // "java.util.*" also gives "java.util".
          packageName = packageName.substring(0, packageName.lastIndexOf('.'));
          HashSet entrySet = (HashSet) fragmentMap.get(packageName);
          // Walks up while no entry provides the name, so an import of a nested type
          // "a.b.Outer.Inner" tries "a.b.Outer" and then "a.b"; it stops once no dot is left.
          while (entrySet == null && packageName.lastIndexOf('.') > 0) {
            packageName = packageName.substring(0, packageName.lastIndexOf('.'));
            entrySet = (HashSet) fragmentMap.get(packageName);
          }
          // An import whose package no entry provides removes nothing; every entry providing that
          // package counts as used.
          if (entrySet != null) {
            Iterator entries = entrySet.iterator();
            while (entries.hasNext()) {
              unresolvedEntries.remove(entries.next());
            }
          }
        }
      } catch (JavaModelException exception) {
      }
      return true;
    }
    
  }
  
  //////////////////////////////////////////////////////////////////////////////
  
}
