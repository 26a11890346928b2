/*
 * Defines a fixed set of result categories, each with a sort key and singular and plural labels.
 * Instances compare and print by their "sortOrder:singularName" string.
 */
package com.lanrivia.assist.eclipse.analysis.ruleSetImporter.logger;

public final class ImportResultType implements Comparable
{
  public static ImportResultType FOREIGN_IMPORT = new ImportResultType(0,"Successful foreign import","Foreign rules imported");
  public static ImportResultType RULE_CREATED = new ImportResultType(1,"CodePro rule created", "CodePro rules created");
  public static ImportResultType PARAM_CONFLICT = new ImportResultType(2,"Parameter conflict", "Parameter conflicts");
  public static ImportResultType NO_MATCH = new ImportResultType(3,"No matching CodePro rule", "Foreign rules without matching CodePro rules");
  public static ImportResultType INVALID_CPID = new ImportResultType(4,"Invalid CodePro rule ID", "Invalid CodePro rule IDs");
  public static ImportResultType UNREADABLE_FILE = new ImportResultType(5,"Unreadable file", "Unreadable files enountered");
  /**
   * Shares sort order 5 with UNREADABLE_FILE, so the label breaks the tie: "5:Internal error"
   * sorts before "5:Unreadable file".
   */
  public static ImportResultType INTERNAL_ERROR = new ImportResultType(5,"Internal error", "Internal errors");
  
  private int sortOrder;
  private String singularName;
  private String pluralName;
  
  
  private ImportResultType(int sortOrder, String singularName, String pluralName)
  {
    this.sortOrder = sortOrder;
    this.pluralName = pluralName;
    this.singularName = singularName;
  }
  
  /**
   * Compares strings rather than numbers. This matches numeric order only while every sortOrder is
   * a single digit, as all of them are here.
   */
  public int compareTo(Object o)
  {
    return(this.toComparisonString()).compareTo(((ImportResultType) o).toComparisonString());
  }
  
  private String toComparisonString()
  {
    return sortOrder + ":" + singularName; 
  }
  
  public String singularName()
  {
    return this.singularName;
  }
  
  public String pluralName()
  {
    return this.pluralName;
  }
  
  /**
   * Returns the comparison key, which AbstractImportResult.compareTo embeds in its sort string.
   */
  public String toString()
  {
    return this.toComparisonString();
  }
}
