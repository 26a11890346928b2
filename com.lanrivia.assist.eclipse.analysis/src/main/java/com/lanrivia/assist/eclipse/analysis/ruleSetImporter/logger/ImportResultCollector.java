/*
 * Gathers the outcome of an import in three lists: successful mappings, problems and unmatched
 * foreign rule IDs. Each list keeps the order in which entries were added, and writeToLog turns
 * them into a plain-text report.
 */
package com.lanrivia.assist.eclipse.analysis.ruleSetImporter.logger;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ImportResultCollector
{
  private List importProblems = new ArrayList();
  private List imports = new ArrayList();
  private List unmatched = new ArrayList();
  
  
  public void addSuccessfulImport(MappingResult mp)
  {  
    imports.add(mp);
  }
  
  public void addImportProblem(ImportProblem ip)
  {
    importProblems.add(ip);
  }
  
  public void addUnmatched(String ruleID)
  {
    unmatched.add(ruleID);
  }
  
  /**
   * True exactly when the problem list is non-empty.
   */
  public boolean hasImportProblems()
  {
    if (importProblems.size() > 0)
    {
      return true;
    }
    else
    {
      return false;
    }
  }
  
  /**
   * Returns the collector's own list, not a copy, so changes made by the caller change what
   * writeToLog prints.
   */
  public List getImportProblems()
  {
    return this.importProblems;
  }
  
  public List getUnmatched()
  {
    return this.unmatched;
  }
  
  public List getSuccessfulImports()
  {
    return this.imports;
  }
  
  /**
   * Always prints all three headings, even for empty sections, and indents each entry by one tab.
   * Unmatched IDs are printed as given.
   */
  public void writeToLog(PrintWriter pw)
  {
    pw.println("Import problems:");
    for (Iterator probs = importProblems.iterator(); probs.hasNext();)
    {
      pw.println("\t" + ((ImportProblem) probs.next()).getLogString());
    }
    pw.println("Successful imports:");
    for (Iterator goodImports = imports.iterator(); goodImports.hasNext();)
    {
      MappingResult currentRes = (MappingResult) goodImports.next();
      pw.println("\t" + currentRes.getLogString());
    }
    pw.println("Unimplemented foreign rules:");
    for (Iterator badImports = unmatched.iterator(); badImports.hasNext();)
    {
      pw.println("\t" + badImports.next());
    }
  }
  
}
