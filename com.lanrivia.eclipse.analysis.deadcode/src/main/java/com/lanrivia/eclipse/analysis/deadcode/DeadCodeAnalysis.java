/*
 * Holds one dead code analysis: a configuration, the set of Java elements found dead, and caches
 * derived from them. The scope set is filled from the configuration's initial elements, and entry
 * points are built lazily from the configuration. A parent map marks every ancestor of a dead
 * element, so hasDeadCodeChild answers in one lookup. Dead-code reads and writes lock on the
 * deadCode set object. load and store handle the configuration first and then the dead element
 * handles, so both must keep that order.
 */
package com.lanrivia.eclipse.analysis.deadcode;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;

/**
 * This class represents a single analysis container containing an analysis configuration and its
 * results. The results are stored as a set of java elements that are dead.
 * 
 */
public class DeadCodeAnalysis {
  private DeadCodeAnalysisConfiguration configuration;
  private String description;
  /**
   * Elements reported dead. Also the lock object for the dead-code methods, so replacing it in
   * setDeadCode changes which monitor later callers use.
   */
  private HashSet deadCode;

  // Cache used for easy initialization and search
  private HashSet entryPoint;
  /**
   * Only grows, since load and initScope add the configuration's initial elements without clearing
   * first.
   */
  private HashSet scope = new HashSet();
  /**
   * Maps each ancestor of a dead element to Boolean.TRUE. Elements with no dead descendant have no
   * entry, rather than FALSE.
   */
  private HashMap hasDeadCodeChilds = new HashMap();

  public DeadCodeAnalysis() {
    this(new DeadCodeAnalysisConfiguration(), new HashSet());
  }

  /**
   * The given set is used directly as the dead-code set and lock. entryPoint stays null here until
   * entryPoint is first called.
   */
  public DeadCodeAnalysis(
      final DeadCodeAnalysisConfiguration configuration,
      final HashSet deadCode
  ) {
    this.configuration = configuration;
    this.deadCode = deadCode;
    this.scope.addAll(Arrays.asList(configuration.getInitialElements()));
    initializeHasDeadCodeChilds();
  }

  /**
   * Configurations are unioned, while dead elements, built entry point caches and scopes are added
   * together. The merged configuration's own entry points are added last.
   */
  public DeadCodeAnalysis(final DeadCodeAnalysis[] deadCodeAnalysis) {
    this.configuration = new DeadCodeAnalysisConfiguration();
    this.deadCode = new HashSet();
    this.entryPoint = new HashSet();
    this.scope = new HashSet();

    for (int i = 0; i < deadCodeAnalysis.length; i++) {
      final DeadCodeAnalysis dcaElement = deadCodeAnalysis[i];
      if (dcaElement.configuration != null) {
        this.configuration.union(dcaElement.configuration);
      }
      if (dcaElement.deadCode != null) {
        this.deadCode.addAll(dcaElement.deadCode);
      }
      if (dcaElement.entryPoint != null) {
        this.entryPoint.addAll(dcaElement.entryPoint);
      }
      this.scope.addAll(dcaElement.scope);
    }
    this.entryPoint.addAll(Arrays.asList(this.configuration.getEntryPoints()));
    initializeHasDeadCodeChilds();
  }

  /**
   * Cached on first call, so a later change to the configuration does not alter a description
   * already taken from it.
   */
  public String getDescription() {
    if (this.description == null) {
      this.description = getConfiguration().getDescription();
    }
    return this.description;
  }

  public void setDescription(final String description) {
    this.description = description;
  }

  /**
   * Reads in the order store writes: the configuration, then an int count and that many handle
   * strings. Loaded elements are added to any already present, and the parent marks are rebuilt
   * under the lock.
   */
  public void load(final DataInputStream dis) throws IOException {
    this.configuration.load(dis);
    this.scope.addAll(Arrays.asList(this.configuration.getInitialElements()));
    final int size = dis.readInt();
    synchronized (deadCode) {
      for (int i = 0; i < size; i++) {
        final String handle = dis.readUTF();
        deadCode.add(JavaCore.create(handle));
      }
      initializeHasDeadCodeChilds();
    }
  }

  public void store(final DataOutputStream dos) throws IOException {
    this.configuration.store(dos);
    synchronized (deadCode) {
      dos.writeInt(deadCode.size());
      for (Iterator iter = deadCode.iterator(); iter.hasNext(); ) {
        final IJavaElement next = (IJavaElement) iter.next();
        dos.writeUTF(next.getHandleIdentifier());
      }
    }
  }

  public boolean contains(final IJavaElement element) {
    synchronized (deadCode) {
      return deadCode.contains(element);
    }
  }

  public DeadCodeAnalysisConfiguration getConfiguration() {
    return this.configuration;
  }

  public boolean entryPoint(final Object element) {
    if (entryPoint == null) {
      entryPoint = new HashSet(Arrays.asList(configuration.getEntryPoints()));
    }
    return entryPoint.contains(element);
  }

  public boolean hasDeadCodeChild(final IJavaElement element) {
    synchronized (deadCode) {
      return hasDeadCodeChilds.get(element) == Boolean.TRUE;
    }
  }

  public Collection getDeadCode() {
    synchronized (deadCode) {
      return new HashSet(deadCode);
    }
  }

  /**
   * Locks the old set and then the new one. Clearing the marks before rebuilding drops ancestors
   * of elements that are not in the new set.
   */
  public void setDeadCode(final HashSet code) {
    synchronized (this.deadCode) {
      synchronized (code) {
        this.deadCode = code;
        hasDeadCodeChilds.clear();
        initializeHasDeadCodeChilds();
      }
    }
  }

  /**
   * True when the element or one of its ancestors is in scope, or when the element is an ancestor
   * of a scope entry. For example, with a package in scope, a method inside it matches in the
   * first loop, and the project holding the package matches in the second.
   */
  public boolean isInScope(final IJavaElement element) {
    for (IJavaElement el = element; el != null; el = el.getParent()) {
      if (scope.contains(el)) {
        return true;
      }
    }
    for (Iterator iter = scope.iterator(); iter.hasNext(); ) {
      for (IJavaElement scopePart = (IJavaElement) iter.next(); scopePart != null; scopePart =
          scopePart.getParent()
      ) {
        if (scopePart != null && scopePart.equals(element)) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * True only for an element that is not dead itself but has a dead descendant. The argument must
   * be an IJavaElement for the casts to succeed.
   */
  public boolean hasDeadCodeChilds(final Object parentElement) {
    if (contains((IJavaElement) parentElement) || !hasDeadCodeChild((IJavaElement) parentElement)) {
      return false;
    }
    return true;
  }

  /*
   * Creates the java element for the given handle, adds it to the deadCode set and marks its
   * parents as having dead code children.
   */
  public void addDeadCodeElement(final String javaElementHandle) {
    synchronized (deadCode) {
      final IJavaElement javaElement = JavaCore.create(javaElementHandle);
      deadCode.add(javaElement);
      markParentsOf(javaElement);
    }
  }

  public void initScope() {
    scope.addAll(Arrays.asList(configuration.getInitialElements()));
  }

  /**
   * Groups dead elements by their Java project. With one project, this instance is returned, and
   * with no dead elements the array is empty. Otherwise each project gets a new analysis that
   * shares this configuration and is described by the project name.
   */
  public DeadCodeAnalysis[] partitionedByProject() {
    final HashMap partitionedDeadCode = new HashMap();
    Iterator iter;
    synchronized (deadCode) {
      iter = deadCode.iterator();
      while (iter.hasNext()) {
        IJavaElement element = (IJavaElement) iter.next();
        final IJavaProject project = element.getJavaProject();
        HashSet projectStructures = (HashSet) partitionedDeadCode.get(project);
        if (projectStructures == null) {
          projectStructures = new HashSet();
          partitionedDeadCode.put(project, projectStructures);
        }
        projectStructures.add(element);
      }
    }
    final int partitionLength = partitionedDeadCode.size();
    if (partitionLength == 1) {
      return new DeadCodeAnalysis[] { this };
    }

    final DeadCodeAnalysis[] analysis = new DeadCodeAnalysis[partitionLength];
    int index = 0;
    for (iter = partitionedDeadCode.entrySet().iterator(); iter.hasNext(); ) {
      final Map.Entry elementEntry = (Map.Entry) iter.next();
      final IJavaProject project = (IJavaProject) elementEntry.getKey();
      HashSet projectStructures = (HashSet) elementEntry.getValue();
      final DeadCodeAnalysis elementAnalysis = new DeadCodeAnalysis(configuration,
          projectStructures);
      elementAnalysis.setDescription(project.getElementName());
      analysis[index++] = elementAnalysis;
    }
    return analysis;
  }

  private void initializeHasDeadCodeChilds() {
    Iterator iter;
    for (iter = deadCode.iterator(); iter.hasNext(); ) {
      final IJavaElement structure = (IJavaElement) iter.next();
      markParentsOf(structure);
    }
  }

  /**
   * Stops at the first ancestor already marked, because the walk that marked it also marked all
   * its ancestors. For example, a second dead method in an already marked type stops at the type
   * at once.
   */
  private void markParentsOf(IJavaElement javaElement) {
    javaElement = javaElement.getParent();
    while (javaElement != null && hasDeadCodeChilds.get(javaElement) == null) {
      hasDeadCodeChilds.put(javaElement, Boolean.TRUE);
      javaElement = javaElement.getParent();
    }
  }

}
