package com.lanrivia.assist.eclipse.analysis.audit.util;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditManager;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItemDescriptor;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Information about a single line of source text.
 */
public class LineInfo
{
 /** The offsets of the line start, the first non-whitespace character (or -1) and the line end. */
 private int lineStart;
 private int firstNonWhitespace;
 private int lineEnd;
 /** 
  * The offset where the code before an end-of-line comment ends,
  * or -1 if the line has no end-of-line comment.
  */
  private int logicalLineEnd= -1;

 /** If there is an end of line comment, then this is its start, otherwise -1.         */
 private int endOfLineCommentStart;

 /** The number EOL characters in the line (it might end with "\r\n", for example).    */
 private int endOfLineCount;

 /** The indentation. */
 private int indentation;

 /** The count of tab characters. */
 private int tabCount;

 /** The audit rule ids that are disabled for this line. */
 private Set disabledAuditRuleIds;

 /** Used to determine if the line is in a multi-line comment. */
 private boolean inComment= false;

 /** All audit rule ids.  Created the first time needed. */
 private static Set allAuditRuleIds= null;

 /**
  * Create an information object for the specified line.
  */
 public LineInfo(int       lineStart,
                 int       firstNonWhitespace,
                 int       lineEnd,
                 int       logicalLineEnd,
                 int       endOfLineCommentStart,
                 int       endOfLineCount,
                 int       indentation,
                 int       tabCount,
                 Set       disabledAuditRuleIds,
                 boolean   inComment)
 {
  this.lineStart= lineStart;
  this.firstNonWhitespace= firstNonWhitespace;
  this.lineEnd= lineEnd;
  this.logicalLineEnd= logicalLineEnd;
  this.endOfLineCommentStart= endOfLineCommentStart;
  this.endOfLineCount= endOfLineCount;
  this.indentation= indentation;
  this.tabCount= tabCount;
  // The set is stored without copying, so it may be shared with other lines.
  this.disabledAuditRuleIds= disabledAuditRuleIds;
  this.inComment= inComment;
 } // constructor

 /** The offset of the first character in the line. */
 public int getLineStart()
 {
  return lineStart;
 } // getLineStart

 /** Check if this is a blank line (the line contains no non-whitespace characters). */
 public boolean isEmpty()
 {
  if (firstNonWhitespace < 0)
   return true;
  else
   return false;
 } // isEmpty

 /** The first non-whitespace character, or -1 if the line is empty. */
 public int getFirstNonWhitespace()
 {
  return firstNonWhitespace;
 } // getFirstNonWhitespace

 /** The last character in the line. */
 public int getLineEnd()
 {
  return lineEnd;
 } // getLineEnd

 /**
  * The end of the code before an end-of-line comment,
  * or the line end if there is no such comment.
  */
 public int getLogicalLineEnd()
 {
  // A value below lineStart, including the reset value -1, means no end-of-line comment was
  // recorded.
  if (logicalLineEnd < lineStart)
   return getLineEnd();
  return logicalLineEnd;
 } // getLogicalLineEnd

 /** If an eol-comment exists, then return the index of the first character in it.
  *  Otherwise return -1. */
 public int getEndOfLineCommentStart()
 {
  return endOfLineCommentStart;
 } // getEndOfLineCommentStart

 /** The indentation level of the line. */ 
 public int getIndentation()
 {
  return indentation;
 } // getIndentation

 /** The number of tabs in this line. */
 public int getTabCount()
 {
  return tabCount;
 } // getTabCount

 /** The length of the line excluding the end-of-line characters. */ 
 public int getLineLength()
 {
  // lineEnd is the offset of the last EOL character. A line "ab\r\n" at offset 10 has lineEnd 13
  // and two EOL characters, so its length is 13 - 10 - 2 + 1 = 2.
  return lineEnd - lineStart - endOfLineCount + 1;
 } // getLineLength

 /**
  * The length of the line up to the logical line end,
  * or the line length if there is no end-of-line comment.
  */ 
 public int getLogicalLineLength()
 {
  if (logicalLineEnd < lineStart)
   return getLineLength();
  return logicalLineEnd - lineStart + 1;
 } // getLogicalLineLength

 /**
  * The length of the line excluding the end-of-line characters with tabs adjusted.
  * Since a tab might be multiple spaces, I need to adjust the tab count by the
  * number of characters that it represents.
  *
  * @param charsPerTab - the num of chars per tab.
  */ 
 public int getTabAdjustedLineLength(int charsPerTab)
 {
  // Each tab is already counted once in the length, so it adds charsPerTab - 1 more. Two tabs at
  // four per tab add 6.
  return getLineLength() + (tabCount * (charsPerTab - 1));
 } // getTabAdjustedLineLength

 /**
  * The logical length of the line with tabs adjusted.
  * Since a tab might be multiple spaces, I need to adjust the tab count by the
  * number of characters that it represents.
  *
  * @param charsPerTab - the num of chars per tab.
  */ 
 public int getTabAdjustedLogicalLineLength(int charsPerTab)
 {
  // Same tab adjustment as the full line, applied to the logical length.
  return getLogicalLineLength() + (tabCount * (charsPerTab - 1));
 } // getTabAdjustedLogicalLineLength

 /** Get the audit rule IDs that are not checked for this line. */
 public Set getDisabledAuditRuleIds()
 {
  return disabledAuditRuleIds;
 } // getDisabledAuditRuleIds

 /** Create and return a set of all of the audit rule IDs. */
 public static Set getAllAuditRuleIds()
 {
  // Built once from the AuditManager descriptors; later calls return the same unmodifiable set.
  if (allAuditRuleIds == null)
  {
   allAuditRuleIds= new HashSet();
   AnalysisItemDescriptor[] auditRules= AuditManager.getInstance().getAnalysisItemDescriptors();
   for (int i= 0; i < auditRules.length; i++)
    allAuditRuleIds.add(auditRules[i].getPreferenceIdentifier());
   allAuditRuleIds= Collections.unmodifiableSet(allAuditRuleIds);
  } // if
  return allAuditRuleIds;
 } // getAllAuditRuleIds

 /**
  * Check if the line ends inside a multi-line comment.
  */
 public boolean getInComment()
 {
  return inComment;
 } // getInComment

 public String getIndentation(String source)
 {
  // Requires a non-blank line. With firstNonWhitespace at -1, substring throws.
  return source.substring(lineStart, firstNonWhitespace);
 } // getIndentation

 public String toString()
 {
  return "(" + lineStart + " - " + lineEnd + ")";
 } // toString
} // LineInfo
