/*
 * Keeps the settings of a dead code analysis: the scope's initial elements as a list of Java
 * element handle strings, and the entry-point options, which are passed on to a
 * DeadCodeEntryPointsConfiguration. Handles are turned into Java elements on each
 * getInitialElements call, so a new array is returned each time. store writes the handle list and
 * then the entry-point settings, and load reads them back in that same order.
 */
package com.lanrivia.eclipse.analysis.deadcode;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;

/**
 * This class captures the configuration information used for the dead code analysis.
 */
public class DeadCodeAnalysisConfiguration {
  private DeadCodeEntryPointsConfiguration entryPointsConfiguration = new DeadCodeEntryPointsConfiguration();
  // ArrayList<String> - list of java element handles
  private ArrayList initialElements = new ArrayList(); // 0 or more

  /**
   * With exactly one initial element, that element's name is used. Otherwise the project name is
   * used when all elements share one project, and an empty string when they span projects or there
   * are none. For example, two types from the same project give that project's name, while one
   * type from each of two projects gives an empty string.
   */
  public String getDescription() {
    IJavaElement[] elements = getInitialElements();
    if (elements.length == 1) {
      return elements[0].getElementName();
    } else {
      IJavaProject project = null;
      for (int i = 0; i < elements.length; i++) {
        if (project == null) {
          project = elements[i].getJavaProject();
        } else {
          if (!project.equals(elements[i].getJavaProject())) {
            project = null;
            break;
          }
        }
      }
      if (project == null) {
        return "";
      }
      return project.getElementName();
    }
  }

  /**
   * @return Returns the entryPointsConfiguration.
   */
  public DeadCodeEntryPointsConfiguration getEntryPointsConfiguration() {
    return this.entryPointsConfiguration;
  }

  /**
   * @param entryPointsConfiguration The entryPointsConfiguration to set.
   */
  public void setEntryPointsConfiguration(final DeadCodeEntryPointsConfiguration entryPointsConfiguration) {
    this.entryPointsConfiguration = entryPointsConfiguration;
  }

  public boolean isIncludeXml() {
    return getEntryPointsConfiguration().isIncludeXml();
  }

  public void setIncludeXml(boolean includeXml) {
    getEntryPointsConfiguration().setIncludeXml(includeXml);
  }

  public boolean isIncludeMain() {
    return getEntryPointsConfiguration().isIncludeMain();
  }

  public void setIncludeMain(boolean includeMain) {
    getEntryPointsConfiguration().setIncludeMain(includeMain);
  }

  public boolean isIncludeTests() {
    return getEntryPointsConfiguration().isIncludeTests();
  }

  public void setIncludeTests(boolean includeTests) {
    getEntryPointsConfiguration().setIncludeTests(includeTests);
  }

  /**
   * Stores this instance within the specified DataOutputStream.
   * 
   * @param dos the DataOutputStream to store this within
   * @throws IOException if an error occurs
   */
  public void store(final DataOutputStream dos) throws IOException {
    storeCollection(dos, initialElements);
    getEntryPointsConfiguration().store(dos);
  }

  /**
   * Loads this instance within data from the specified DataInputStream.
   * 
   * @param dis the DataInputStream to load this from
   * @throws IOException if an error occurs
   */
  public void load(final DataInputStream dis) throws IOException {
    // Replaces the handle list rather than adding to it. The entry-point data must follow the
    // handles in the stream.
    initialElements = loadCollection(dis);
    getEntryPointsConfiguration().load(dis);
  }

  /**
   * The format is an int count followed by that many UTF strings, so a count of zero yields an
   * empty list.
   */
  private ArrayList loadCollection(final DataInputStream dis) throws IOException {
    final int size = dis.readInt();
    final ArrayList element = new ArrayList();
    for (int i = 0; i < size; i++) {
      final String string = dis.readUTF();
      element.add(string);
    }
    return element;
  }

  private void storeCollection(final DataOutputStream dos,
      final ArrayList fileMementos) throws IOException {
    final int size = fileMementos.size();
    dos.writeInt(size);
    for (int i = 0; i < fileMementos.size(); i++) {
      final String memento = (String) fileMementos.get(i);
      dos.writeUTF(memento);
    }
  }

  /**
   * @return Returns the initialElements.
   */
  public IJavaElement[] getInitialElements() {
    return toJavaElements(initialElements);
  }

  public IJavaElement[] getEntryPoints() {
    return getEntryPointsConfiguration().getEntryPoints();
  }

  /**
   * Each handle is passed to JavaCore.create, giving one element per handle in list order.
   */
  private IJavaElement[] toJavaElements(final ArrayList list) {
    final ArrayList fileMementos = new ArrayList(list.size());
    for (int i = 0; i < list.size(); i++) {
      final String memento = (String) list.get(i);
      final IJavaElement file = JavaCore.create(memento);
      fileMementos.add(file);
    }
    return (IJavaElement[]) fileMementos.toArray(new IJavaElement[fileMementos.size()]);
  }

  private ArrayList fromJavaElements(final IJavaElement[] list) {
    final ArrayList fileMementos = new ArrayList();
    for (int i = 0; i < list.length; i++) {
      fileMementos.add(list[i].getHandleIdentifier());
    }
    return fileMementos;
  }

  /**
   * Replaces the current initial elements with the handles of the given ones.
   */
  public void setScopeElements(final IJavaElement[] elements) {
    this.initialElements = fromJavaElements(elements);
  }

  public void setEntryPoints(final IJavaElement[] elements) {
    getEntryPointsConfiguration().setEntryPoints(elements);
  }

  /**
   * Appends without checking for duplicates, unlike union.
   */
  public void addInitialElement(final String handle) {
    this.initialElements.add(handle);
  }

  public void addEntryPoint(final String javaElement) {
    getEntryPointsConfiguration().addEntryPoint(javaElement);
  }

  /**
   * Unions the entry-point settings, then appends each of the other configuration's handles that
   * is not already present, after this list's own entries. Handles are compared as strings.
   */
  public void union(final DeadCodeAnalysisConfiguration config) {
    this.entryPointsConfiguration.union(config.entryPointsConfiguration);
    for (Iterator iter = config.initialElements.iterator(); iter.hasNext(); ) {
      final String element = (String) iter.next();
      if (!initialElements.contains(element)) {
        initialElements.add(element);
      }
    }
  }

}
