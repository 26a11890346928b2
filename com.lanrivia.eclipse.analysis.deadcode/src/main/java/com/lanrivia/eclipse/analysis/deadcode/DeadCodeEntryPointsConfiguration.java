/*
 * Holds entry-point settings, a list of Java element handle strings plus the include-main,
 * include-tests and include-xml flags, and persists them in two forms. The binary form written by
 * store(DataOutputStream) and read by load(DataInputStream) is a version int, a count-prefixed
 * list of UTF strings, then the three flags in that order; the XML form carries the same data as
 * an entry-points element with child tags. Elements are kept as handles and turned back into
 * IJavaElements only by getEntryPoints, so handles for which JavaCore.create returns null stay
 * stored but are left out of that result.
 */
package com.lanrivia.eclipse.analysis.deadcode;

import com.lanrivia.assist.eclipse.analysis.util.XMLWriter;
import com.lanrivia.eclipse.debug.Logger;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.jdt.core.IField;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IParent;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Configuration of entry points for the dead code analysis
 * 
 */
public class DeadCodeEntryPointsConfiguration
{
  /**
   * The only format version; binary load ignores a stream with any other number, and the XML
   * version attribute is written but never read back.
   */
  private static final int VER_1 = 1;

  private static final String TAG_ENTRY_POINTS = "entry-points";
  private static final String TAG_EXPLICIT = "explicit-entry-points";
  private static final String TAG_EXPLICIT_ITEM = "explicit-entry-point";
  private static final String TAG_INCLUDE_MAIN = "include-main";
  private static final String TAG_INCLUDE_TESTS = "include-tests";
  private static final String TAG_INCLUDE_XML = "include-xml";
  private static final String ATTR_VER = "version";
  private static final String ATTR_ENABLED = "enabled";
  private static final String ATTR_HANDLE = "handle";

  // Entry points handling
  private ArrayList entryPoints = new ArrayList();

  // Parameters
  private boolean includeXml;
  private boolean includeMain;
  private boolean includeTests;

  public DeadCodeEntryPointsConfiguration()
  {
  }

  /**
   * Copies only the three flags; the new instance starts with an empty entry-point list.
   */
  public DeadCodeEntryPointsConfiguration(DeadCodeEntryPointsConfiguration sample)
  {
    includeMain = sample.includeMain;
    includeTests = sample.includeTests;
    includeXml = sample.includeXml;
  }

  // Always enabled, regardless of the stored setting
  public boolean isIncludeXml()
  {
    return true;
  }

  /**
   * The value is still written by both store methods and merged by addAll and union.
   */
  public void setIncludeXml(boolean includeXml)
  {
    this.includeXml = includeXml;
  }

  public boolean isIncludeMain()
  {
    return includeMain;
  }

  public void setIncludeMain(boolean includeMain)
  {
    this.includeMain = includeMain;
  }

  public boolean isIncludeTests()
  {
    return includeTests;
  }

  public void setIncludeTests(boolean includeTests)
  {
    this.includeTests = includeTests;
  }

  /**
   * Saves the dead code analysis configuration to a stream (for the
   * persistence)
   */
  public void store(DataOutputStream stream) throws IOException
  {
    // Field order here must match load(DataInputStream): version, handles, main, tests, xml.
    stream.writeInt(VER_1);
    storeCollection(stream, entryPoints);
    stream.writeBoolean(includeMain);
    stream.writeBoolean(includeTests);
    stream.writeBoolean(includeXml);
  }

  /**
   * Loads the dead code analysis configuration from a DOM element - for an
   * external elements
   */
  public void load(Element element) throws IOException
  {
    if(!TAG_ENTRY_POINTS.equals(element.getTagName())) {
      throw new IllegalArgumentException(element.getTagName());
    }

    final NodeList children = element.getChildNodes();

    for (int i = 0; i < children.getLength(); i++) {
      Node child = children.item(i);
      if(child.getNodeType() != Node.ELEMENT_NODE) {
        continue;
      }

      final Element childEl = (Element) child;
      final String childName = childEl.getTagName();

      if(TAG_EXPLICIT.equals(childName)) {
        // A repeated explicit-entry-points element replaces, not extends, the list read before it.
        loadExplicitEntryPoints(childEl);
      } else if(TAG_INCLUDE_MAIN.equals(childName)) {
        includeMain = Boolean.valueOf(childEl.getAttribute(ATTR_ENABLED)).booleanValue();
      } else if(TAG_INCLUDE_TESTS.equals(childName)) {
        includeTests = Boolean.valueOf(childEl.getAttribute(ATTR_ENABLED)).booleanValue();
      } else if(TAG_INCLUDE_XML.equals(childName)) {
        includeXml = Boolean.valueOf(childEl.getAttribute(ATTR_ENABLED)).booleanValue();
      }
    }
  }

  private void loadExplicitEntryPoints(Element element)
  {
    if(!TAG_EXPLICIT.equals(element.getTagName())) {
      throw new IllegalArgumentException(element.getTagName());
    }

    // Built in a local list and assigned at the end, replacing the previous entries as a whole.
    final ArrayList entryPoints = new ArrayList();

    final NodeList children = element.getChildNodes();

    for (int i = 0; i < children.getLength(); i++) {
      Node child = children.item(i);
      if(child.getNodeType() != Node.ELEMENT_NODE) {
        continue;
      }

      final Element childEl = (Element) child;
      final String childName = childEl.getTagName();

      if(TAG_EXPLICIT_ITEM.equals(childName)) {
        String handle = childEl.getAttribute(ATTR_HANDLE);
        entryPoints.add(handle);
      }
    }
    this.entryPoints = entryPoints;
  }

  /**
   * Writes the same data as the binary form as nested tags, each flag as an enabled attribute
   * holding true or false, which load(Element) reads back.
   */
  public void store(XMLWriter xwriter) throws IOException
  {
    xwriter.startTag(TAG_ENTRY_POINTS);
    xwriter.writeAttribute(ATTR_VER, String.valueOf(VER_1));

    xwriter.startTag(TAG_EXPLICIT);
    for (Iterator iterator = entryPoints.iterator(); iterator.hasNext();) {
      String handle = (String) iterator.next();
      xwriter.startTag(TAG_EXPLICIT_ITEM);
      xwriter.writeAttribute(ATTR_HANDLE, handle);
      xwriter.endTag();
    }
    xwriter.endTag();

    xwriter.startTag(TAG_INCLUDE_MAIN);
    xwriter.writeAttribute(ATTR_ENABLED, Boolean.valueOf(includeMain).toString());
    xwriter.endTag();

    xwriter.startTag(TAG_INCLUDE_TESTS);
    xwriter.writeAttribute(ATTR_ENABLED, Boolean.valueOf(includeTests).toString());
    xwriter.endTag();

    xwriter.startTag(TAG_INCLUDE_XML);
    xwriter.writeAttribute(ATTR_ENABLED, Boolean.valueOf(includeXml).toString());
    xwriter.endTag();

    xwriter.endTag();
  }

  /**
   * Loads the dead code analysis configuration from a stream
   */
  public void load(DataInputStream stream) throws IOException
  {
    // An unknown version leaves every field unchanged and the rest of the stream unread.
    final int ver = stream.readInt();
    if(ver != VER_1) {
      return;
    }
    entryPoints = loadCollection(stream);
    includeMain = stream.readBoolean();
    includeTests = stream.readBoolean();
    includeXml = stream.readBoolean();
  }
  private ArrayList loadCollection(DataInputStream stream) throws IOException
  {
    // The count prefix drives the loop, so a negative count gives an empty list.
    final int size = stream.readInt();
    final ArrayList result = new ArrayList();
    for (int i = 0; i < size; i++) {
      final String value = stream.readUTF();
      result.add(value);
    }
    return result;
  }
  private void storeCollection(DataOutputStream stream, ArrayList list) throws IOException
  {
    int size = list.size();
    // writeUTF limits each encoded handle to 65535 bytes and throws UTFDataFormatException beyond
    // that.
    stream.writeInt(size);
    for (int i = 0; i < list.size(); i++) {
      stream.writeUTF((String) list.get(i));
    }
  }

  /**
   * @return an array of java elements marked as entry points
   */
  public IJavaElement[] getEntryPoints()
  {
    return toJavaElements(entryPoints);
  }
  private IJavaElement[] toJavaElements(ArrayList mementos)
  {
    final ArrayList elements = new ArrayList(mementos.size());
    for (int i = 0; i < mementos.size(); i++) {
      final String memento = (String) mementos.get(i);
      IJavaElement element = JavaCore.create(memento);
      if(element != null) {
        elements.add(element);
      }
    }
    return (IJavaElement[]) elements.toArray(new IJavaElement[elements.size()]);
  }
  private ArrayList fromJavaElements(IJavaElement[] elements)
  {
    final ArrayList result = new ArrayList();
    for (int i = 0; i < elements.length; i++) {
      result.add(elements[i].getHandleIdentifier());
    }
    return result;
  }

  /**
   * Sets explicitly elements as entry points
   */
  public void setEntryPoints(IJavaElement[] elements)
  {
    // Replaces the whole list; duplicates in the input are kept.
    entryPoints = fromJavaElements(elements);
  }

  /**
   * Adds a single entry point
   */
  public void addEntryPoint(String javaElement)
  {
    // Appends without a duplicate check, unlike union.
    entryPoints.add(javaElement);
  }



  /**
   * Flags combine by OR and handles are appended as they are, so a handle present in both lists
   * appears twice; union below does the same merge without duplicates.
   */
  public void addAll(final DeadCodeEntryPointsConfiguration subconfig) {
    includeMain |= subconfig.includeMain;
    includeTests |= subconfig.includeTests;
    includeXml |= subconfig.includeXml;

    entryPoints.addAll(subconfig.entryPoints);
  }

  /**
   * Adds the element and, recursively, its non-field children as entry points
   */
  public void addEntryPoint(IJavaElement element)
  {
    addEntryPoint(element.getHandleIdentifier());

    if(element instanceof IParent) {
      final IParent parent = (IParent)element;
      try {
        final IJavaElement[] children = parent.getChildren();
        for (int i = 0; i < children.length; i++) {
          IJavaElement child = children[i];
          // Skipping a field also skips anything nested in it.
          if(child instanceof IField) {
            continue;
          }
          addEntryPoint(child);
        }
      } catch (JavaModelException e) {
        // Handles added before the failure stay in the list.
        Logger.log(e);
      }
    }
  }
  
  private void removeEntryPoint(String element)
  {
    entryPoints.remove(element);
  }
  /**
   * Removes the element's own handle and that of each ancestor, so removing a method also drops
   * its type, compilation unit and package if they were listed; children added by addEntryPoint
   * stay. ArrayList.remove takes out one occurrence per handle, so a handle listed twice keeps one
   * copy.
   */
  public void removeEntryPoint(IJavaElement element)
  {
      while (element != null) {
          removeEntryPoint(element.getHandleIdentifier());
          element = element.getParent();
      }
  }

  /**
   * Flags combine by OR; handles are appended in the other configuration's order, skipping any
   * already present.
   */
  public void union(DeadCodeEntryPointsConfiguration configuration) {
    this.includeMain |= configuration.includeMain;
    this.includeTests |= configuration.includeTests;
    this.includeXml |= configuration.includeXml;

    for (Iterator iterator = configuration.entryPoints.iterator(); iterator.hasNext();) {
      String value = (String) iterator.next();
      if (!this.entryPoints.contains(value))
        this.entryPoints.add(value);
    }
  }

}
