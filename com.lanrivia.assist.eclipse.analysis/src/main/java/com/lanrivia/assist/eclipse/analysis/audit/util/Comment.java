/*
 * Represents one Java comment as inclusive start and end offsets into a shared source string,
 * tagged with one of three kinds. Audits can test its leading text and split it into trimmed body
 * lines without copying the source. getLines walks the range line by line with the private index
 * helpers and strips comment openers and leading asterisks. It returns Line objects that point
 * back into the same string. startsWith uses getStartOfBody to skip the opener and any whitespace
 * before it compares.
 */
package com.lanrivia.assist.eclipse.analysis.audit.util;

import java.util.ArrayList;

/**
 * A general representation for a java comment.  This comment can either be an end of line comment (starting with //), or C style 
 * comment (starting with /* and ending with * /) or javadoc style comment (starting with /** and ending with * /).
 */
public class Comment
{
   /**
    * Kind codes stored in type; any other value is handled like a C-style comment, because
    * getLines and getStartOfBody only single out the other two kinds.
    */
   public static final int END_OF_LINE_COMMENT = 0;
   public static final int C_COMMENT = 1;
   public static final int JAVADOC_COMMENT = 2; 
   
   /**
    * The whole source text; every offset in Comment and Line indexes into it, not into a
    * substring.
    */
   private String sourceCode;
   private int type;
   /**
    * Both offsets are inclusive: endIndex is the comment's last character, which is why toString
    * uses endIndex + 1 as the exclusive end.
    */
   private int startIndex;
   private int endIndex;
   
   /**
    * No checks are made; later methods assume 0 <= startIndex <= endIndex < sourceCode.length().
    */
   public Comment(String sourceCode, int type, int startIndex, int endIndex)
   {
      this.sourceCode = sourceCode;
      this.type = type;
      this.startIndex = startIndex;
      this.endIndex = endIndex;      
   }
   
   public int getType()
   {
      return this.type;
   }
   
   public boolean isEndOfLine()
   {
      if (this.type == END_OF_LINE_COMMENT)
      {
         return true;
      }
      else 
      {
         return false;
      }
   }
   
   public boolean isCStyle()
   {  
      if (this.type == C_COMMENT)
      {
         return true;
      }
      else 
      {
         return false;
      }
   }
   
   public boolean isJavadoc()
   {      
      if (this.type == JAVADOC_COMMENT)
      {
         return true;
      }
      else 
      {
         return false;
      }
   }
   
   public int getStartIndex()
   {
      return this.startIndex;
   }
   
   public int getEndIndex()
   {
      return this.endIndex;
   }
   
   public boolean startsWith(String startString)
   { 
      int offset = getStartOfBody();       
      if (offset > this.endIndex + 1 - startString.length())
      {
         return false;
      }
      else 
      {
         return this.sourceCode.startsWith(startString, offset);
      }
   }
   
   public Line[] getLines()
   {
      ArrayList lines = new ArrayList();

      int testStartIndex = this.startIndex;
      int testEndIndex = this.type == END_OF_LINE_COMMENT ? this.endIndex : this.endIndex - 2;
      
      while (testStartIndex <= testEndIndex)
      {
         // The last character before the next line break, capped at the body end.
         int lineEndIndex = Math.min(indexOfEndOfLine(testStartIndex), testEndIndex);         
         // This search can run past the line break, so the result is checked against lineEndIndex
         // before it is used.
         int lineStartIndex = indexOfFirstNonWhitespace(testStartIndex);         
         if (lineStartIndex >= 0 && lineStartIndex <= lineEndIndex )
         {
            if (this.sourceCode.startsWith("/**", lineStartIndex))
            {
               lineStartIndex = indexOfFirstNonWhitespace(lineStartIndex + 3);
            }
            else if (this.sourceCode.startsWith("/*", lineStartIndex))
            {
               lineStartIndex = indexOfFirstNonWhitespace(lineStartIndex + 2);
            }
            else if (this.sourceCode.startsWith("//", lineStartIndex))
            {
               lineStartIndex = indexOfFirstNonWhitespace(lineStartIndex + 2);
            }
            else if (this.sourceCode.charAt(lineStartIndex) == '*')
            {
               lineStartIndex = indexOfFirstNonWhitespace(lineStartIndex + 1);
            }
            if (lineStartIndex >= 0 && lineStartIndex <= lineEndIndex)
            {
               // The backward scan stops at lineStartIndex at the latest, since that character is
               // non-whitespace, so the loop always moves forward.
               lineEndIndex = indexOfLastNonWhitespace(lineEndIndex);            
               if (lineStartIndex <= lineEndIndex)
               {
                  lines.add(new Line(this.sourceCode, lineStartIndex, lineEndIndex));
               }
            }
         }         
         testStartIndex = skipEndOfLine(lineEndIndex + 1);
      }
      return (Line[])lines.toArray(new Line[lines.size()]);
   }
   
   public String toString()
   {
      return this.sourceCode.substring(this.startIndex, this.endIndex + 1);
   }
   
   /**
    * Javadoc openers are three characters long and all others two; if the body is only whitespace
    * the result is endIndex + 1.
    */
   private int getStartOfBody()
   {
      int offset;
      
      if (this.type == JAVADOC_COMMENT)
      {
         offset = this.startIndex + 3;
      }
      else 
      {
         offset = this.startIndex + 2;
      }
      while(offset <= this.endIndex && Character.isWhitespace(this.sourceCode.charAt(offset)))
      {
         offset++;
      }
      return offset;
   }
   
   private int indexOfFirstNonWhitespace(int startIndex)
   {
      for (int i = startIndex; i <= this.endIndex; i++)
      {
         if (!Character.isWhitespace(this.sourceCode.charAt(i)))
         {
            return i;
         }
      }
      return -1;
   }

   /**
    * Returns the index just before the first '\r' or '\n', or endIndex if the rest of the comment
    * has no break.
    */
   private int indexOfEndOfLine(int startIndex)
   {
      for (int i = startIndex; i <= this.endIndex; i++)
      {
         if (this.sourceCode.charAt(i) == '\r' ||
             this.sourceCode.charAt(i) == '\n')
         {
            return i - 1;
         }
      }
      return this.endIndex;
   }   

   /**
    * Returns endIndex + 1 when only line breaks remain, which ends the getLines loop.
    */
   private int skipEndOfLine(int startIndex)
   {
      for (int i = startIndex; i <= this.endIndex; i++)
      {
         if (this.sourceCode.charAt(i) != '\r' &&
             this.sourceCode.charAt(i) != '\n')
         {
            return i;
         }
      }
      return this.endIndex + 1;
   }
   
   private int indexOfLastNonWhitespace(int startIndex)
   {
      for (int i = startIndex; i >= 0; i--)
      {
         if (!Character.isWhitespace(this.sourceCode.charAt(i)))
         {
            return i;
         }
      }
      return -1;
   }   
   
   /**
    * One trimmed body line, held as inclusive offsets into the shared source; getChars builds a
    * new array on every call.
    */
   public static class Line
   {
      private String sourceCode;
      private int startIndex;
      private int endIndex;
      
      public Line(String sourceCode, int startIndex, int endIndex)
      {
         this.sourceCode = sourceCode;
         this.startIndex = startIndex;
         this.endIndex = endIndex;
      }
         
      public char[] getChars()
      {
         char[] lineChars = new char[this.endIndex - this.startIndex + 1];
         for (int i = 0; i < lineChars.length; i++)
         {
            lineChars[i] = this.sourceCode.charAt(this.startIndex + i);
         }
         return lineChars;
      }
      
      public int getStartIndex()
      {
         return this.startIndex;
      }

      public int getEndIndex()
      {
         return this.endIndex;
      }      

      /**
       * Compares from the line start but is not bounded by endIndex, so a match may run past the
       * line's last character.
       */
      public boolean startsWith(String startString)
      {
         return this.sourceCode.startsWith(startString, this.startIndex);
      }
      
      public String toString()
      {
         return this.sourceCode.substring(this.startIndex, this.endIndex + 1);
      }
   }
}
