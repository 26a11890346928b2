package com.lanrivia.assist.eclipse.analysis.engine.filter;

import com.lanrivia.jlib.xml.XMLElement;
import com.lanrivia.jlib.xml.XMLNode;

import java.util.ArrayList;
import java.util.Date;

/**
 * Utility for converting to and from XML to AnalysisResourceFilters.
 * <p>
 * The XML schema for a filter is as follows:
 * <pre>
 * 
 * filter = ( "and" filter+ )
 *        | ( "or" filter+ )
 *        | ( "not" filter )
 *        | "null"
 *        | ( "modificationTime" "year" "month" "day" )
 *        | ( "pattern" ( "inclusion" pattern )* ( "exclusion" pattern )* )
 *        | ( "tag" "tag" )
 *        
 * pattern = "pattern"
 *  
 * </pre>
 * <ul>
 * <li>filter is a resource analysis filter</li>
 * <li>year is a cardinal number specifying a year where a value 
 *     of zero means the current year and negative values are the
 *     differential calculated relative to the current year</li>
 * <li>month is a cardinal number specifying a month where a value 
 *     of zero means the current month and negative values are the
 *     differential calculated relative to the current month</li>
 * <li>day is a cardinal number specifying a day where a value 
 *     of zero means the current day of the month and negative values
 *     are the differential calculated relative to the current day</li>
 * <li>pattern is a string representing an inclusion or exclusion
 *     pattern of resources to be included in the analysis</li>
 * <li>tag is a value assigned to a resource that must match for the
 *     resource to be included in the analysis</li>
 * </ul>
 */
public class AnalysisResourceFilterXMLConverter {

  /**
   * Builds an element tree that mirrors the filter tree. Returns null for a filter type not listed
   * here.
   */
  public static XMLElement toXML(AnalysisResourceFilter filter) {
    if (filter instanceof AndAnalysisResourceFilter) return toXML((AndAnalysisResourceFilter)filter);
    else if (filter instanceof ModifiedTimeBasedAnalysisResourceFilter) return toXML((ModifiedTimeBasedAnalysisResourceFilter)filter);
    else if (filter instanceof NotAnalysisResourceFilter) return toXML((NotAnalysisResourceFilter)filter);
    else if (filter instanceof NullAnalysisResourceFilter) return toXML((NullAnalysisResourceFilter)filter);
    else if (filter instanceof OrAnalysisResourceFilter) return toXML((OrAnalysisResourceFilter)filter);
    else if (filter instanceof PatternBasedAnalysisResourceFilter) return toXML((PatternBasedAnalysisResourceFilter)filter);
    else if (filter instanceof TagBasedAnalysisResourceFilter) return toXML((TagBasedAnalysisResourceFilter)filter);
    else return null;
  }

  
  /**
   * Reverses toXML by tag name. An unknown tag gives null, and the and, or and not readers skip
   * null children.
   */
  public static AnalysisResourceFilter fromXML(XMLElement element) {
    String tagName = element.getTagName();
    if (tagName.equals("and")) return andFromXML(element);
    if (tagName.equals("modificationTime")) return modificationTimeFromXML(element);
    if (tagName.equals("not")) return notFromXML(element);
    if (tagName.equals("null")) return nullFromXML(element);
    if (tagName.equals("or")) return orFromXML(element);
    if (tagName.equals("pattern")) return patternFromXML(element);
    if (tagName.equals("tag")) return tagFromXML(element);
    return null;
  }

  
  /**
   * Children are converted recursively and added in the same order, because similarity between
   * compound filters depends on child order.
   */
  private static XMLElement toXML(AndAnalysisResourceFilter filter) {
    AnalysisResourceFilter[] filters = filter.getFilters();
    
    XMLElement element = new XMLElement("and");
    for (int i=0; i < filters.length; i++) {
      element.addChild(toXML(filters[i]));
    }
    return element;
  }

  
  private static XMLElement toXML(ModifiedTimeBasedAnalysisResourceFilter filter) {
    XMLElement element = new XMLElement("modificationTime");
    element.setValue("year", filter.getYear());
    element.setValue("month", filter.getMonth());
    element.setValue("day", filter.getDay());
    return element;
  }

  private static XMLElement toXML(NotAnalysisResourceFilter filter) {
    XMLElement element = new XMLElement("not");
    element.addChild(toXML(filter.getFilter()));
    return element;
  }

  private static XMLElement toXML(NullAnalysisResourceFilter filter) {
    return new XMLElement("null");
  }

  private static XMLElement toXML(OrAnalysisResourceFilter filter) {
    AnalysisResourceFilter[] filters = filter.getFilters();
    
    XMLElement element = new XMLElement("or");
    for (int i=0; i < filters.length; i++) {
      element.addChild(toXML(filters[i]));
    }
    return element;
  }

  
  private static XMLElement toXML(PatternBasedAnalysisResourceFilter filter) {
    XMLElement element = new XMLElement("pattern");
    addPatterns(element, "inclusion", filter.getInclusionPatterns());
    addPatterns(element, "exclusion", filter.getExclusionPatterns());
    return element;
  }
  
  
  private static XMLElement toXML(TagBasedAnalysisResourceFilter filter) {
    XMLElement element = new XMLElement("tag");
    element.setValue("tag", filter.getTag());
    return element;
  }
  
  private static void addPatterns(XMLElement parent, String type, String[] patterns) {
    for (int i=0; i < patterns.length; i++) {
      XMLElement pattern = new XMLElement(type);
      pattern.setValue("pattern", patterns[i]);
      parent.addChild(pattern);
    }
  }

  
  /**
   * Non-element nodes and children with unknown tags are dropped. If fewer than two filters
   * remain, the constructor throws IllegalArgumentException.
   */
  private static AndAnalysisResourceFilter andFromXML(XMLElement element) {
    XMLNode[] children = element.getChildren();
    int count = children.length;
    ArrayList filters = new ArrayList(count);
    for (int i=0; i < count; i++) {
      if (children[i] instanceof XMLElement) {
        AnalysisResourceFilter child = fromXML((XMLElement)children[i]);
        if (child != null) filters.add(child);
      }
    }
    
    AnalysisResourceFilter[] result = new AnalysisResourceFilter[filters.size()];
    return new AndAnalysisResourceFilter((AnalysisResourceFilter[])filters.toArray(result));
  }
  
  
  /**
   * Reads year, month and day as stored, so zero and negative values stay relative to today.
   */
  private static ModifiedTimeBasedAnalysisResourceFilter modificationTimeFromXML(XMLElement element) {
    int year, month, day;
    String yearString = element.getValue("year", null);
    
    if (yearString == null) {
      // Without a year, the date is derived from a single earliest time value
      long value = element.getLongValueEnsured("earliestTime", 0);
      Date date = new Date(value);
      // Date counts years from 1900 and months from 0, so these lines convert to a calendar year
      // and a 1-based month, the form the filter stores.
      year = date.getYear() + 1900;
      month = date.getMonth() + 1;
      day = date.getDate();
    }
    else {
      // Once a year is present, month and day must be present as well; a missing or non-numeric
      // value makes parseInt throw NumberFormatException.
      String monthString = element.getValue("month", null);
      String dayString = element.getValue("day", null);
      year = Integer.parseInt(yearString);
      month = Integer.parseInt(monthString);
      day = Integer.parseInt(dayString);
    }
    
    return new ModifiedTimeBasedAnalysisResourceFilter(year, month, day);
  }
  
  
  /**
   * Only the first child that converts to a filter is used, and later ones are ignored. Returns
   * null when no child converts.
   */
  private static NotAnalysisResourceFilter notFromXML(XMLElement element) {
    XMLNode[] children = element.getChildren();
    for (int i=0; i < children.length; i++) {
      if (children[i] instanceof XMLElement) {
        AnalysisResourceFilter child = fromXML((XMLElement)children[i]);
        if (child != null) return new NotAnalysisResourceFilter(child);
      }
    }
    return null;
  }

  
  private static NullAnalysisResourceFilter nullFromXML(XMLElement element) {
    return new NullAnalysisResourceFilter();
  }

  
  /**
   * Follows the same rules as andFromXML: unknown children are dropped, and fewer than two
   * surviving filters throw IllegalArgumentException.
   */
  private static OrAnalysisResourceFilter orFromXML(XMLElement element) {
    XMLNode[] children = element.getChildren();
    int count = children.length;
    ArrayList filters = new ArrayList(count);
    for (int i=0; i < count; i++) {
      if (children[i] instanceof XMLElement) {
        AnalysisResourceFilter child = fromXML((XMLElement)children[i]);
        if (child != null) filters.add(child);
      }
    }

    AnalysisResourceFilter[] result = new AnalysisResourceFilter[filters.size()];
    return new OrAnalysisResourceFilter((AnalysisResourceFilter[])filters.toArray(result));
  }

  
  /**
   * Children other than inclusion and exclusion elements are skipped, and so are elements without
   * a pattern value. Either list may end up empty.
   */
  private static PatternBasedAnalysisResourceFilter patternFromXML(XMLElement element) {
    XMLNode[] children = element.getChildren();
    int count = children.length;
    ArrayList inclusionPatterns = new ArrayList(count);
    ArrayList exclusionPatterns = new ArrayList(count);
    
    for (int i=0; i < count; i++) {
      if (children[i] instanceof XMLElement) {
        String tagName = ((XMLElement)children[i]).getTagName();
        if (tagName.equals("inclusion")) {
          String pattern = ((XMLElement)children[i]).getValue("pattern");
          if (pattern != null) inclusionPatterns.add(pattern);
        }
        else if (tagName.equals("exclusion")) {
          String pattern = ((XMLElement)children[i]).getValue("pattern");
          if (pattern != null) exclusionPatterns.add(pattern);
        }
      }
    }
    
    String[] inclusions = new String[inclusionPatterns.size()];
    inclusions = (String[])inclusionPatterns.toArray(inclusions);
    String[] exclusions = new String[exclusionPatterns.size()];
    exclusions = (String[])exclusionPatterns.toArray(exclusions);
    return new PatternBasedAnalysisResourceFilter(inclusions, exclusions);
  }
  
  
  private static TagBasedAnalysisResourceFilter tagFromXML(XMLElement element) {
    // A missing tag value becomes the empty string rather than null.
    return new TagBasedAnalysisResourceFilter(element.getValue("tag", ""));
  }
  
}
