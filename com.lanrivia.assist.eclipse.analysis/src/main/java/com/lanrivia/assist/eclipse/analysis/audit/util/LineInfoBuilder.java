package com.lanrivia.assist.eclipse.analysis.audit.util;

import com.lanrivia.jlib.util.FormattingProperties;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.JavaModelException;

/**
 * Splits source into LineInfo records and maps offsets to lines. The line array is built once per
 * instance and then cached.
 */
public class LineInfoBuilder
{
 /** The object from which the source was loaded. */
 private ICompilationUnit compilationUnit=null;

 /** The source code for the current compilation unit. */
 private String source;

 /** The line information for the source, computed when first needed. */
 private LineInfo[] lineInfo;

 /** The index at which the next line search starts. */
 private int lineInfoSearchIndex= 0;

 /** The audit comment prefix. */
 public static final String AUDIT_RULE_COMMENT_PREFIX= "$codepro.audit.";

 /** The prefix to use in front of short audit rule ids. */
 public static final String AUDIT_RULE_ID_PREFIX= "com.lanrivia.assist.eclipse.audit.";

 /** A LineInfo array of length 0. */
 public static final LineInfo[] EMPTY_LINE_INFO= new LineInfo[0];

 /** An empty Set that does not allow any elements to be added. */
 public static final Set NO_DISABLED_IDS= Collections.unmodifiableSet(new HashSet());

 /** The end of an html comment.  This can be used to allow audit comments in html. */
 public static final String HTML_COMMENT_END= "-->";

 /**
  * Create an information object for a compilation unit.
  * The source is read from the compilation unit when first needed.
  */
  public LineInfoBuilder(ICompilationUnit compilationUnit)
 {
  this.compilationUnit= compilationUnit;
 } // LineInfoBuilder

 /**
  * Create an information object for the source code.
  */
 public LineInfoBuilder(String source)
 {
  this.source = source;
 } // LineInfoBuilder

 /** Get the compilation unit associated with this info object. */
 public ICompilationUnit getCompilationUnit()
 {
  return compilationUnit;
 } // getCompilationUnit

 /** Get the source associated with this info object, or null if it can't be read. */
 public String getSource()
 {
  if (source == null)
  {
   try
   {
    ICompilationUnit compilationUnit= getCompilationUnit();
    if (compilationUnit == null)
     return null;
    source= compilationUnit.getSource();
   } // try
   catch (JavaModelException e)
   {
    return null;
   } // catch
  } // if
  return source;
 } // getSource


 /** Get the line information for the source. */
 public LineInfo[] getLineInfo()
 {
  if (lineInfo == null)
   lineInfo= getLineInfo(getSource());

  return lineInfo;
 } // getLineInfo() 

 /** Get the index into LineInfo[] for a given offset.  Return -1 on failure. */
 public int getIndexForOffset(int offset)
 {
  String   source= getSource();
  // Offsets outside the source are rejected before the lines are built.
  if ((source == null) || (offset < 0) || (offset >= source.length()))
   return -1;

  LineInfo lineInfo[]= getLineInfo();
  if (lineInfo == null)
   return -1;

  int highestIndex= lineInfo.length - 1;
  if (highestIndex < 0)
   return -1;

  // The search resumes at the last hit, so ascending offsets cost little. It wraps around once and
  // returns -1 after a full cycle with no match.
  if (lineInfoSearchIndex > highestIndex)
   lineInfoSearchIndex= 0;          // Start over with the start, if the index is now too big
  int    firstIndex= lineInfoSearchIndex;
  do
  {
   LineInfo info= lineInfo[lineInfoSearchIndex];
   if (offset >= info.getLineStart() && offset <= info.getLineEnd())
   {
    return lineInfoSearchIndex;
   } // if

   lineInfoSearchIndex++;
   if (lineInfoSearchIndex > highestIndex)
    lineInfoSearchIndex= 0;          // Start over with the start, if the index is now too big
  } while (lineInfoSearchIndex != firstIndex);
  return -1;
 } // getIndexForOffset

 /** Get the line given a line index. */
 public LineInfo getLineInfoForIndex(int index)
 {
  return getLineInfo()[index];
 } // getLineInfoForIndex

 /** Get the line information for the line that contains the offset. */
 public LineInfo getLineInfoForOffset(int offset)
 {
  LineInfo[] lineInfo= getLineInfo();
  int        index= getIndexForOffset(offset);
  if ((index < 0) || (index >= lineInfo.length))
   return null;

  return lineInfo[index];
 } // getLineInfoForOffset

 /**
  * Return the detailed line information about the given source.
  *
  * @param source  the source to process (null and the empty string are ok)
  */
 public static LineInfo[] getLineInfo(String source)
 {
  if (source == null)
   return EMPTY_LINE_INFO;

  int length= source.length();
  if (length == 0)
   return EMPTY_LINE_INFO;

  ArrayList              info= new ArrayList();
  int                    lineStart= 0,
                         firstNonWhitespace= -1,
                         logicalLineEnd= -1,
                         endOfLineCommentStart= -1,
                         tabCount= 0,
                         endOfLineCount= 0;
  boolean                onlyWhitespace= true,
                         inCharacterLiteral= false,
                         inStringLiteral= false,
                         inComment= false;

  // Disabled ids from an audit comment that follows code on the same line apply
  // only to that line; an audit comment on a line of its own also applies to the
  // following lines.
  Set                    multiLineDisabledAuditRuleIds= NO_DISABLED_IDS,
                         singleLineDisabledAuditRuleIds= multiLineDisabledAuditRuleIds;

  int index= 0;
  while (index < length)
  {
   char c= source.charAt(index);
   // Set before index++, so this is the offset of c itself. onlyWhitespace still being true makes
   // it the first such character on the line.
   if (onlyWhitespace && (Character.isWhitespace(c) == false))
    firstNonWhitespace= index;
   index++;  // index now points at the character after c

   switch (c)
   {
    case '\"':
     if (inCharacterLiteral == false)  // A quote inside a character literal is ignored
      inStringLiteral= !inStringLiteral;
     break;
    case '\'':
     if (inStringLiteral == false)  // An apostrophe inside a string literal is ignored
      inCharacterLiteral= !inCharacterLiteral;
     break;
    case '*':
     // Only closes a block comment that is open; a '*' then '/' outside one is ignored.
     if (inComment && (index < length) && source.charAt(index) == '/')
     {
      inComment= false;
      index++;  // Skip the '/'
     } // if
     break;
    case '/':
     // Start of single line comment?  Don't check if in a quoted string or a char literal
     if (!inStringLiteral && !inCharacterLiteral &&
         (index < length) && source.charAt(index) == '/')
     {
      // The logical line ends before any spaces and tabs preceding the comment.
      logicalLineEnd= reverseSkipSpacesAndTabs(source, index - 2, lineStart);
      index++;  // Skip the second '/'

      // Check for an audit rule disabler
      int indentBeforeSlashes= skipSpacesAndTabs(source, index, length);
      // Audit comments such as "// $codepro.audit.disable foo" change the disabled set and are not
      // recorded as the end-of-line comment.
      if (source.startsWith(AUDIT_RULE_COMMENT_PREFIX, indentBeforeSlashes))
      {
       indentBeforeSlashes+= AUDIT_RULE_COMMENT_PREFIX.length();
       singleLineDisabledAuditRuleIds=
        computeDisabledAuditRuleIds(source, indentBeforeSlashes, length,
                                    multiLineDisabledAuditRuleIds);
       // An audit comment alone on its line carries over to the following lines. After code on the
       // same line, it applies only to that line.
       if (onlyWhitespace)
        multiLineDisabledAuditRuleIds= singleLineDisabledAuditRuleIds;
      } // if
      else if (endOfLineCommentStart < 0)
       endOfLineCommentStart= index - 2;
     } // if
     else if (!inStringLiteral && !inCharacterLiteral &&
              (index < length) && source.charAt(index) == '*')
     {
      inComment= true;
      index++;  // Skip the '*'
     } // if
     break;
    // Skipping an escaped quote keeps \" and \' from toggling the literal state.
    case '\\':
     if ((index < length) &&
         ((source.charAt(index) == '"') || (source.charAt(index) == '\'') ||
          (source.charAt(index) == '\\')))
      index++; // Skip the next character
     break;
    // Falls through into '\n' on purpose. "\r\n" gives an endOfLineCount of 2, and a lone '\r'
    // also ends a line.
    case '\r':
     if ((index < length) && (source.charAt(index) == '\n'))
     {
      index++;
      endOfLineCount++;
     } // if
    case '\n':
     endOfLineCount++;
     // index - 1 is the last EOL character, so lineEnd includes the line break.
     info.add(new LineInfo(lineStart,
                           firstNonWhitespace,
                           index - 1,
                           logicalLineEnd,
                           endOfLineCommentStart,
                           endOfLineCount,
                           countIndentation(source, lineStart, firstNonWhitespace, index - 1),
                           tabCount,
                           singleLineDisabledAuditRuleIds,
                           inComment));
     lineStart= index;
     firstNonWhitespace= -1;
     logicalLineEnd= -1;
     endOfLineCommentStart= -1;
     tabCount= 0;
     endOfLineCount= 0;

     onlyWhitespace= true;
     // Literal state restarts on every line, but inComment is kept so a block comment can span
     // lines.
     inCharacterLiteral= false;
     inStringLiteral= false;
     // Single line disabling ends at the end of the line, multi-line does not.
     singleLineDisabledAuditRuleIds= multiLineDisabledAuditRuleIds;
     break;
    case '\t':
     tabCount++;
     break;
   } // switch
   // Cleared only after the switch, so the '//' case can still tell whether only whitespace
   // preceded the comment.
   if (onlyWhitespace && (Character.isWhitespace(c) == false))
    onlyWhitespace= false;
  } // while
  // A final line without a line break is still added, with endOfLineCount 0.
  if (lineStart < index)
   info.add(new LineInfo(lineStart,
                         firstNonWhitespace,
                         index - 1,
                         logicalLineEnd,
                         endOfLineCommentStart,
                         endOfLineCount,
                         countIndentation(source, lineStart, firstNonWhitespace, index - 1),
                         tabCount,
                         singleLineDisabledAuditRuleIds,
                         inComment));

  return (LineInfo[])info.toArray
        (new LineInfo[info.size()]);
 } // getLineInfo()

 /** 
  * Process an audit rule comment. It should have been preceded by 
  * AUDIT_RULE_COMMENT_PREFIX.
  *
  * @param source    the source code
  * @param i         the index in the string to the current position
  */
 private static Set computeDisabledAuditRuleIds
  (String source,
   int    i,
   int    length,
   Set    previouslyDisabledAuditRuleIds)
 {
  boolean              enable;

  // Process a string that may be enable or disable
  String id= nextIdentifier(source, i, length);
  // If neither keyword follows the prefix, the previous set is returned unchanged.
  if (id.equals("enable"))
  {
   enable= true;
   i+= 6; // eliminate the "enable"
  } // if
  else if (id.equals("disable"))
  {
   enable= false;
   i+= 7; // eliminate the "disable"
  } // if
  else
  {
   return previouslyDisabledAuditRuleIds;
  } // else
  i= skipSpacesAndTabsAndCommas(source, i, length);
  id= nextIdentifier(source, i, length);
  // A bare enable clears every disabled id, and a bare disable disables every known rule. "-->"
  // ends the list so the comment can sit inside HTML.
  if ((id.length() == 0) || id.equals(HTML_COMMENT_END))  // No ids were listed
  {
   if (enable)
    return NO_DISABLED_IDS;
   return LineInfo.getAllAuditRuleIds();
 } // if
  // Works on a copy of the previous set, so lines that share that set are unaffected.
  Set disabledIds= new HashSet(previouslyDisabledAuditRuleIds);
  while ((id.length() > 0) && id.equals(HTML_COMMENT_END) == false)
  {
   i+= id.length();
   // Prefix "partial" audit rule ids
   if ((id.startsWith(AUDIT_RULE_ID_PREFIX) == false) &&
       LineInfo.getAllAuditRuleIds().contains(id) == false)
    id= AUDIT_RULE_ID_PREFIX + id;
   if (enable)
    disabledIds.remove(id);
   else
    disabledIds.add(id);
   i= skipSpacesAndTabsAndCommas(source, i, length);
   id= nextIdentifier(source, i, length);
 } // while

  return Collections.unmodifiableSet(disabledIds);
 } // computeDisabledAuditRuleIds

 /** Skip spaces and tabs and return the index of the next other character. */
 private static int skipSpacesAndTabs(String source, int i, int length)
 {
  for (; i < length; i++)
  {
   char c= source.charAt(i);
   if ((c != ' ') && (c != '\t'))
    break;
  } // for
  return i;
 } // skipSpacesAndTabs

 /**
  * Go backwards through spaces and tabs until another character is reached and 
  * then return the index after that character.
  */
 private static int reverseSkipSpacesAndTabs(String source, int i, int lineStart)
 {
  // Stops at lineStart without examining it, then returns the index after the last non-blank
  // character.
  for (; i > lineStart; i--)
  {
   char c= source.charAt(i);
   if ((c != ' ') && (c != '\t'))
    break;
  } // for
  i++;
  return i;
 } // reverseSkipSpacesAndTabs


 /**
  * Skip spaces, tabs and commas and return the index of the next other character.
  */
 private static int skipSpacesAndTabsAndCommas(String source, int i, int length)
 {
  for (; i < length; i++)
  {
   char c= source.charAt(i);
   if ((c != ' ') && (c != '\t') && (c != ','))
    break;
  } // for
  return i;
 } // skipSpacesAndTabsAndCommas

 /** Get the string starting at start up to the next whitespace character or comma. */
 private static String nextIdentifier(String source, int start, int length)
 {
  int i= start;
  for (; i < length; i++)
  {
   char c= source.charAt(i);
   if (Character.isWhitespace(c) || (c == ','))
    break;
  } // for
  return source.substring(start, i);
 } // nextIdentifier

 /**
  * Get the indentation level, based on the configured number of spaces per tab.
  */
 private static int countIndentation(String source, int start, int firstNonWhiteSpace, int end)
 {
  int spacesPerTab= FormattingProperties.getInstance().getSpacesPerTab();
  int endIndent;
  // On a blank line the whole line up to end is scanned as indentation.
  if (firstNonWhiteSpace >= 0)
   endIndent= firstNonWhiteSpace - 1;
  else
   endIndent=  end;
  int indentation= 0;
  for (int i= start; i <= endIndent; i++)
  {
   char c= source.charAt(i);
   if (c == ' ')
    indentation++;
   else if (c == '\t')
    indentation+= spacesPerTab;
  } // for
  // Each tab counts spacesPerTab whatever its column, and the total is divided down. A tab plus
  // three spaces at four per tab gives 7 / 4 = 1. A spacesPerTab of 0 throws ArithmeticException.
  return indentation / spacesPerTab;
 } // countIndentation
} // LineInfoBuilder
