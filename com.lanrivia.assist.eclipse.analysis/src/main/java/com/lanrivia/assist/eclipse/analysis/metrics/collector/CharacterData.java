package com.lanrivia.assist.eclipse.analysis.metrics.collector;

import com.lanrivia.assist.eclipse.analysis.engine.data.DataFactory;
import com.lanrivia.assist.eclipse.analysis.engine.data.DataObject;
import com.lanrivia.assist.eclipse.analysis.engine.data.ScopedDataHolder;
import com.lanrivia.eclipse.debug.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.JavaModelException;

/**
 * Counts of the characters, lines, lines of code, semicolons and comments in the source of zero
 * or more compilation units.
 */
public class CharacterData extends DataObject
{
   protected int characterCount;
   protected int lineCount;
   protected int linesOfCodeCount;
   protected int semicolonCount;
   protected int endOfLineCommentCount;
   protected int multilineCommentCount;
   protected int javadocCommentCount;

   public CharacterData(ScopedDataHolder owner)
   {
      super(owner);
   }

   public int getCharacterCount() { return characterCount; }

   /**
    * Returns the number of lines, including a last line that has no line terminator.
    */
   public int getLineCount() { return lineCount; }

   /**
    * Returns the number of lines that hold something other than white space and comments.
    */
   public int getLinesOfCodeCount() { return linesOfCodeCount; }

   /**
    * Returns the number of semicolons outside comments and literals.
    */
   public int getSemicolonCount() { return semicolonCount; }

   public int getEndOfLineCommentCount() { return endOfLineCommentCount; }

   public int getMultilineCommentCount() { return multilineCommentCount; }

   public int getJavadocCommentCount() { return javadocCommentCount; }

   public void addDataForCompilationUnit(ICompilationUnit unit)
   {
      try {
         addDataForSource(unit.getSource());
      } catch (JavaModelException e) {
         Logger.log(e);
      }
   }

   public void addDataForSource(String source)
   {
      if (source == null) return;
      characterCount += source.length();
      CommentParser parser = new CommentParser();
      BufferedReader reader = new BufferedReader(new StringReader(source));
      try {
         for (String line = reader.readLine(); line != null; line = reader.readLine()) {
            lineCount++;
            if (parser.hasNonCommentContent(line)) linesOfCodeCount++;
         }
      } catch (IOException e) {
      }
   }

   public DataFactory getFactory()
   {
      return FACTORY;
   }

   /**
    * Adds up the counts of the data objects.
    */
   public static final DataFactory FACTORY = new DataFactory() {
      public DataObject fromData(ScopedDataHolder owner, DataObject[] dataObjects)
      {
         CharacterData newData = new CharacterData(owner);
         for (int i = 0; i < dataObjects.length; i++) {
            CharacterData oldData = (CharacterData) dataObjects[i];
            newData.characterCount += oldData.characterCount;
            newData.lineCount += oldData.lineCount;
            newData.linesOfCodeCount += oldData.linesOfCodeCount;
            newData.semicolonCount += oldData.semicolonCount;
            newData.endOfLineCommentCount += oldData.endOfLineCommentCount;
            newData.multilineCommentCount += oldData.multilineCommentCount;
            newData.javadocCommentCount += oldData.javadocCommentCount;
         }
         return newData;
      }
   };

   /**
    * Reads a source one line at a time, in order, keeping track of block comments and string
    * literals that span lines. It adds the comments and semicolons it finds to the counts of the
    * enclosing data object.
    */
   public class CommentParser
   {
      private boolean inBlockComment;

      /**
       * Return true if the line holds anything other than white space and comments.
       */
      public boolean hasNonCommentContent(String line)
      {
         boolean content = false;
         int length = line.length();
         int i = 0;
         while (i < length) {
            char ch = line.charAt(i);
            if (inBlockComment) {
               if (ch == '*' && i + 1 < length && line.charAt(i + 1) == '/') {
                  inBlockComment = false;
                  i += 2;
               } else {
                  i++;
               }
            } else if (ch == '/' && i + 1 < length && line.charAt(i + 1) == '/') {
               endOfLineCommentCount++;
               break;
            } else if (ch == '/' && i + 1 < length && line.charAt(i + 1) == '*') {
               inBlockComment = true;
               if (i + 2 < length && line.charAt(i + 2) == '*' && !(i + 3 < length && line.charAt(i + 3) == '/')) {
                  javadocCommentCount++;
               } else {
                  multilineCommentCount++;
               }
               i += 2;
            } else if (ch == '"' || ch == '\'') {
               content = true;
               i++;
               while (i < length && line.charAt(i) != ch) {
                  if (line.charAt(i) == '\\') i++;
                  i++;
               }
               i++;
            } else {
               if (ch == ';') semicolonCount++;
               if (!Character.isWhitespace(ch)) content = true;
               i++;
            }
         }
         return content;
      }
   }
}
