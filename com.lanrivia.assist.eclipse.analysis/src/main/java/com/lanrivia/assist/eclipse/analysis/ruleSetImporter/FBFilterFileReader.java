/*
 * Turns a FindBugs filter XML file into a set of foreign rule descriptors. canImport accepts a
 * file only when it parses and has a FindBugsFilter child. getForeignRuleDescriptorsIn then walks
 * the document with a FilterFindingVisitor, which gathers bug pattern names, bug codes and
 * categories into sorted sets while passing over match elements tied to a class, method, field,
 * local or package. The visitor's getMatchedRules maps the categories and codes to descriptors and
 * must run before the visitor's mapping failure is checked.
 */
package com.lanrivia.assist.eclipse.analysis.ruleSetImporter;

import com.lanrivia.assist.eclipse.analysis.ruleSetImporter.logger.ImportResultCollector;
import com.lanrivia.eclipse.analysis.utilities.StringUtilities;
import com.lanrivia.eclipse.debug.Logger;
import com.lanrivia.jlib.xml.AbstractXMLVisitor;
import com.lanrivia.jlib.xml.XMLDocument;
import com.lanrivia.jlib.xml.XMLElement;
import com.lanrivia.jlib.xml.XMLException;
import com.lanrivia.jlib.xml.XMLNode;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

public class FBFilterFileReader implements ForeignRulesetReader
{
  /**
   * Callers go through getInstance, which hands out a fresh reader on each call; the reader keeps
   * no state between imports.
   */
  private FBFilterFileReader() {}

  public String getReaderType()
  {
    return "Findbugs filter file"; //$NON-NLS-1$
  }

  /**
   * Get a new instance of this class.
   */
  public static FBFilterFileReader getInstance()
  {
    return new FBFilterFileReader();
  }

  public String getSuggestedName(File file)
  {
    // No name is proposed for a filter file.
    return null;
  }

  /**
   * Can we import the given file?
   */
  public boolean canImport(File file)
  {
    // Any failure to open, read or parse the file counts as not importable, so callers get false
    // rather than an exception.
    try {
      XMLDocument doc = XMLDocument.fromFile(file);
      if (doc.getChildNamed("FindBugsFilter") != null) { //$NON-NLS-1$
        return true;
      }
      else
        return false;
    } catch (FileNotFoundException fnfe) {
      return false;
    } catch (IOException ioe) {
      return false;
    } catch (XMLException xmle) {
      return false;
    }
  }

  /**
   * {@inheritDoc}
   */
  public String getBugPrefix()
  {
    return "FB"; //$NON-NLS-1$
  }

  /**
   * Returns the rule descriptors matched by the given filter file.
   */
  public Set getForeignRuleDescriptorsIn(File file, ImportResultCollector results) throws ImporterInternalException,
                                                                                  XMLException,
                                                                                  IOException,
                                                                                  InvalidFileException
  {
    // Rejecting here means the visitor below only ever walks documents that have a FindBugsFilter
    // child.
    if (!canImport(file)) {
      throw new InvalidFileException("Not a valid FindBugs filter file."); //$NON-NLS-1$
    }
    else {
      XMLDocument doc = XMLDocument.fromFile(file);
      FilterFindingVisitor v = new FilterFindingVisitor(file, results);
      doc.accept(v);
      // getMatchedRules is what sets mappingFailure, so it has to be called before the check
      // below. On a failure the collected descriptors are dropped and the exception goes to the
      // caller.
      Set matchedRules = v.getMatchedRules();
      if (v.mappingFailure != null) {
        throw v.mappingFailure;
      }
      return matchedRules;
    }
  }

  /**
   * Collects names into three TreeSets, so a name repeated across the file is kept once, in sorted
   * order.
   */
  private static class FilterFindingVisitor extends AbstractXMLVisitor
  {
    private Set matchedCategories;
    private Set matchedAbbrevs;
    private Set matchedBugs;
    private ImporterInternalException mappingFailure;

    public FilterFindingVisitor(File f, ImportResultCollector results)
    {
      matchedCategories = new TreeSet();
      matchedAbbrevs = new TreeSet();
      matchedBugs = new TreeSet();
    }

    // Matches that are class, local, method, field, or package specific are skipped.
    private static Set childrenToAvoid;
    static {
      childrenToAvoid = new HashSet();
      childrenToAvoid.add("class"); //$NON-NLS-1$
      childrenToAvoid.add("method"); //$NON-NLS-1$
      childrenToAvoid.add("field"); //$NON-NLS-1$
      childrenToAvoid.add("local"); //$NON-NLS-1$
      childrenToAvoid.add("package"); //$NON-NLS-1$
    }

    /**
     * Tag names are compared case-insensitively. For a match element the return value decides
     * whether its contents are visited; every other element returns true so the walk goes on.
     */
    public boolean visit(XMLElement node)
    {
      String tagName = node.getTagName();

      if ("match".equalsIgnoreCase(tagName)) { //$NON-NLS-1$
        // Check all the children of this element to see if we don't like them.
        // If so, throw away all children of this element.
        return (!hasChildrenToAvoid(node));
      }
      else if ("bugCode".equalsIgnoreCase(tagName)) { //$NON-NLS-1$
        // Capture the bugcodes.
        String bugCodeString = node.getValue("name"); //$NON-NLS-1$
        if (bugCodeString != null) {
          addBugCodesInString(bugCodeString);
        }
      }
      else if ("bugPattern".equalsIgnoreCase(tagName)) { //$NON-NLS-1$
        // Capture the bugpatterns.
        String bugPatternString = node.getValue("name"); //$NON-NLS-1$
        if (bugPatternString != null) {
          addBugsInString(bugPatternString);
        }
      }
      else if ("bug".equalsIgnoreCase(tagName)) { //$NON-NLS-1$
        // Capture bugs, categories, and abbrevs.
        String bugs = node.getValue("pattern"); //$NON-NLS-1$
        String abbrevs = node.getValue("abbrevs"); //$NON-NLS-1$
        String categories = node.getValue("categories"); //$NON-NLS-1$

        // A single bug element can name patterns, codes and categories at once; each attribute
        // that is present is split on commas and added to its own set.
        if (bugs != null) {
          addBugsInString(bugs);
        }

        if (abbrevs != null) {
          addBugCodesInString(abbrevs);
        }

        if (categories != null) {
          addCategoriesInString(categories);
        }
      }

      return true;
    }

    private void addBugCodesInString(String bugCodeString)
    {
      // Bug codes from bugCode name attributes and from bug abbrevs attributes both end up in
      // matchedAbbrevs.
      String[] bugCodes = StringUtilities.splitString(bugCodeString, ",", true, false); //$NON-NLS-1$
      for (int i=0; i<bugCodes.length; i++) {
        this.matchedAbbrevs.add(bugCodes[i]);
      }
    }

    private void addBugsInString(String bugString)
    {
      String[] bugs = StringUtilities.splitString(bugString, ",", true, false); //$NON-NLS-1$
      for (int i=0; i<bugs.length; i++) {
        this.matchedBugs.add(bugs[i]);
      }
    }

    private void addCategoriesInString(String catString)
    {
      String[] cats = StringUtilities.splitString(catString, ",", true, false); //$NON-NLS-1$
      for (int i=0; i<cats.length; i++) {
        this.matchedCategories.add(cats[i]);
      }
    }

    /**
     * Searches all descendants depth first, not just direct children, and ignores nodes that
     * aren't elements. For example, a match holding an Or whose child is Class yields true,
     * because the tag name is lowercased to class one level down.
     */
    private boolean hasChildrenToAvoid(XMLElement node)
    {
      XMLNode[] children = node.getChildren();
      for (int i=0; i<children.length; i++) {
        if (children[i] instanceof XMLElement) {
          XMLElement currentElement = (XMLElement) children[i];
          if (childrenToAvoid.contains(currentElement.getTagName().toLowerCase())) {
            return true;
          }
          else {
            if (hasChildrenToAvoid(currentElement)) {
              return true;
            }
          }
        }
      }
      return false;
    }

    private Set getMatchedRules()
    {
      // Categories and bug codes go through the FindBugs mapping, while bug pattern names become
      // descriptors directly with the FB prefix. If the category lookup throws, the code lookup is
      // skipped too, but the pattern descriptors are still added.
      Set matchedRules = new TreeSet();
      try {
        matchedRules.addAll(FindbugsInternalMappingReader.getRuleDescriptorsFromCategories(matchedCategories));
        matchedRules.addAll(FindbugsInternalMappingReader.getRuleDescriptorsFromAbbrevs(matchedAbbrevs));
      } catch (ImporterInternalException iie) {
        // A mapping failure is logged and kept so that the caller can report it.
        Logger.log(iie);
        mappingFailure = iie;
      }
      if (this.matchedBugs != null) {
        for (Iterator it=this.matchedBugs.iterator(); it.hasNext(); ) {
          ForeignRuleDescriptor newRule = new ForeignRuleDescriptor((String) it.next(), "FB"); //$NON-NLS-1$
          matchedRules.add(newRule);
        }
        return matchedRules;
      }
      else {
        return matchedRules;
      }
    }
  }
}
