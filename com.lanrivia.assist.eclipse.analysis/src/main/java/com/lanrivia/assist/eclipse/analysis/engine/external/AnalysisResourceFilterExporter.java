package com.lanrivia.assist.eclipse.analysis.engine.external;

import com.lanrivia.assist.eclipse.analysis.engine.filter.AnalysisResourceFilter;
import com.lanrivia.assist.eclipse.analysis.engine.filter.AndAnalysisResourceFilter;
import com.lanrivia.assist.eclipse.analysis.engine.filter.ModifiedTimeBasedAnalysisResourceFilter;
import com.lanrivia.assist.eclipse.analysis.engine.filter.NotAnalysisResourceFilter;
import com.lanrivia.assist.eclipse.analysis.engine.filter.NullAnalysisResourceFilter;
import com.lanrivia.assist.eclipse.analysis.engine.filter.OrAnalysisResourceFilter;
import com.lanrivia.assist.eclipse.analysis.engine.filter.PatternBasedAnalysisResourceFilter;
import com.lanrivia.assist.eclipse.analysis.engine.filter.TagBasedAnalysisResourceFilter;
import com.lanrivia.assist.eclipse.analysis.util.XMLWriter;

import java.io.PrintWriter;

/**
 * Writes out an analysis resource filter in XML using a given writer.
 * This class does not include the header or footer when exporting a filter.
 * <p>
 * Each resource analysis filter is broken out using specific
 * tags and attributes (rather than just saving the source code of the filters).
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
public class AnalysisResourceFilterExporter {

  /**
   * All output goes through this writer; the class never writes a document header or footer.
   */
  private XMLWriter writer;

  
  /**
   * Wraps the given print writer in a new XMLWriter that belongs to this exporter.
   */
  public AnalysisResourceFilterExporter(PrintWriter baseWriter) {
    this.writer = new XMLWriter(baseWriter);
  }

  /**
   * Shares an existing XMLWriter, so filters can be written inside a document the caller has
   * already started.
   */
  public AnalysisResourceFilterExporter(XMLWriter writer) {
    this.writer = writer;
  }

  /**
   * Writes one filter and, recursively, every filter nested in it. A type not listed here writes
   * nothing, and a subclass is written as the first listed type it extends.
   */
  public void export(AnalysisResourceFilter filter) {
    if (filter instanceof AndAnalysisResourceFilter) write((AndAnalysisResourceFilter)filter);
    else if (filter instanceof ModifiedTimeBasedAnalysisResourceFilter) write((ModifiedTimeBasedAnalysisResourceFilter)filter);
    else if (filter instanceof NotAnalysisResourceFilter) write((NotAnalysisResourceFilter)filter);
    else if (filter instanceof NullAnalysisResourceFilter) write((NullAnalysisResourceFilter)filter);
    else if (filter instanceof OrAnalysisResourceFilter) write((OrAnalysisResourceFilter)filter);
    else if (filter instanceof PatternBasedAnalysisResourceFilter) write((PatternBasedAnalysisResourceFilter)filter);
    else if (filter instanceof TagBasedAnalysisResourceFilter) write((TagBasedAnalysisResourceFilter)filter);
  }

  /**
   * Children are exported between the start and end tag, so every start/end pair must stay
   * balanced for the nesting to come out right.
   */
  private void write(AndAnalysisResourceFilter filter) {
    AnalysisResourceFilter[] filters = filter.getFilters();

    this.writer.startTag("and");
    for (int i=0; i < filters.length; i++) {
      export(filters[i]);
    }
    this.writer.endTag();
  }

  
  /**
   * Values are written as stored, so zero and negative values keep their relative meaning when
   * read back.
   */
  private void write(ModifiedTimeBasedAnalysisResourceFilter filter) {
    this.writer.startTag("modificationTime");
    this.writer.writeAttribute("year", filter.getYear());
    this.writer.writeAttribute("month", filter.getMonth());
    this.writer.writeAttribute("day", filter.getDay());
    this.writer.endTag();
  }

  
  /**
   * The wrapped filter becomes the single child element.
   */
  private void write(NotAnalysisResourceFilter filter) {
    this.writer.startTag("not");
    export(filter.getFilter());
    this.writer.endTag();
  }

  
  /**
   * Written as an empty element because this filter carries no state.
   */
  private void write(NullAnalysisResourceFilter filter) {
    this.writer.startTag("null");
    this.writer.endTag();
  }

  
  private void write(OrAnalysisResourceFilter filter) {
    AnalysisResourceFilter[] filters = filter.getFilters();

    this.writer.startTag("or");
    for (int i=0; i < filters.length; i++) {
      export(filters[i]);
    }
    this.writer.endTag();
  }

  
  /**
   * Inclusions are written before exclusions, in the order the schema lists them.
   */
  private void write(PatternBasedAnalysisResourceFilter filter) {
    this.writer.startTag("pattern");
    writePatterns("inclusion", filter.getInclusionPatterns());
    writePatterns("exclusion", filter.getExclusionPatterns());
    this.writer.endTag();
  }

  
  /**
   * Writes one element per pattern; an empty array writes nothing.
   */
  private void writePatterns(String type, String[] patterns) {
    for (int i=0; i < patterns.length; i++) {
      this.writer.startTag(type);
      this.writer.writeAttribute("pattern", patterns[i]);
      this.writer.endTag();
    }
  }
  
  
  private void write(TagBasedAnalysisResourceFilter filter) {
    this.writer.startTag("tag");
    this.writer.writeAttribute("tag", filter.getTag());
    this.writer.endTag();
  }

}
