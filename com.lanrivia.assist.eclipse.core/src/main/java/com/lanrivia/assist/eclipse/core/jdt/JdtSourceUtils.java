package com.lanrivia.assist.eclipse.core.jdt;

import org.eclipse.jdt.core.ICodeFormatter;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.ToolFactory;

/**
 * Static utility methods to perform operations on generated compilation units.
 * 
 */
public class JdtSourceUtils
{
   /**
    * Formats the given compilation unit's source.
    * 
    * @param compUnitSource the source of a compilation unit
    * @return the formatted source
    * @throws FormatSourceException
    */
   public static String formatSource(String compUnitSource) throws FormatSourceException
   {
      // Unbalanced source is rejected with an exception here rather than being handed to the
      // formatter.
      String msg = validateFormat(compUnitSource);
      if (msg != null) {
         throw new FormatSourceException(msg);
      }
      ICodeFormatter formatter = ToolFactory.createDefaultCodeFormatter(JavaCore.getOptions());
      // The whole string is formatted with the current JavaCore options, at indentation level 0,
      // with no positions to track and a null line separator.
      return formatter.format(compUnitSource, 0, null, null);
   }

   /**
    * Returns true if the given compilation unit's source can be correctly formatted.
    * <p>
    * Rather than invoke the JDT formatter to answer this question,
    * a quick check of the matching scopes will decide if a format will return null.
    * 
    * @param compUnitSource the source of a compilation unit
    * @return true if and only if the source can be formatted
    */
   public static boolean canFormatSource(String compUnitSource)
   {
      if (validateFormat(compUnitSource) == null) {
         return true;
      }
      return false;
   }

   /**
    * Returns null when the brace, parenthesis and bracket counts each balance, otherwise a
    * message. Every raw character is counted, including those inside strings and comments, and
    * only the totals matter, so ")(" balances.
    */
   private static String validateFormat(String compUnitSource)
   {
      int braceCount = 0;
      int parenCount = 0;
      int bracketCount = 0;
      for (int i = 0; i < compUnitSource.length(); i++) {
         char ch = compUnitSource.charAt(i);
         switch (ch) {
            case '{':
               braceCount++;
               break;
            case '}':
               braceCount--;
               break;
            case '(':
               parenCount++;
               break;
            case ')':
               parenCount--;
               break;
            case '[':
               bracketCount++;
               break;
            case ']':
               bracketCount--;
               break;
         }
      }

      // check for unmatched scopes
      String msg = null;
      // When several kinds are unbalanced, later checks overwrite the message, so brackets win
      // over parentheses, which win over braces.
      if (braceCount != 0) {
         msg = "unmatched curly braces { }";
      }
      if (parenCount != 0) {
         msg = "unmatched parenthesis ( )";
      }
      if (bracketCount != 0) {
         msg = "unmatched brackets [ ]"; //$NON-NLS-1$
      }
      return msg;
   }

   /**
    * Returns the author name to use in generated type comments.
    * 
    * @param compilationUnit the unit for which the type comment is being generated 
    * @return the author name
    */
   public static String getAuthorNameDefault(ICompilationUnit compilationUnit)
   {
      // Falls back to "<unknown>" when the property is missing or empty. The compilation unit
      // argument is not used.
      String name = System.getProperty("user.name");
      if (name == null || name.length() == 0) {
         name = "<unknown>";
      }
      return name;
   }

   /**
    * Returns the default type comment, which is an empty Javadoc comment.
    * 
    * @param compilationunit the unit for which the type comment is being generated 
    * @return the default type comment
    */
   public static String getTypeCommentDefault(ICompilationUnit compilationunit)
   {
      return "/**\n */";
   }
}
