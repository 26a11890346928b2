/*
 * Scans Java source one character at a time with a state machine and returns each comment in turn
 * as a Comment. Comment markers inside string and character literals are skipped. Each
 * parseComment call resumes from the stored index and state, so repeated calls walk the source in
 * order until null comes back. With mergeEndOfLine set, consecutive "//" comments separated only
 * by line breaks and whitespace are joined into one END_OF_LINE comment. Otherwise each "//"
 * comment ends at its own line break.
 */
package com.lanrivia.assist.eclipse.analysis.audit.util;

import com.lanrivia.eclipse.debug.Logger;

/**
 * The CommentParser class provides a minimal level of parsing source code for the audit rules. 
 * The parser is not a full parsing implmentation, but provides just enough parsing for the audits. 
 * Currently the CommentParser only parses out comments.
 */
public class CommentParser
{
   private String source;
   private int sourceLength;
   /**
    * Selects merging of consecutive line comments; only then are AFTER_END_OF_LINE and
    * POSSIBLE_CONTINUATION ever entered.
    */
   private boolean mergeEndOfLine;
   /**
    * The next character to read; it and state persist between calls, so one instance makes one
    * forward pass over one source.
    */
   private int currentIndex;
   private int state;
   
   // Parser state
   private static final int AFTER_END_OF_LINE = 0;
   /**
    * Values held in state; the cases in parseComment are the only transitions between them.
    */
   private static final int C_COMMENT = 1;
   private static final int C_OR_JAVADOC_COMMENT = 2;
   private static final int CHARACTER_LITERAL = 3;
   private static final int END_OF_LINE_COMMENT = 4;
   private static final int ESCAPE_IN_CHARACTER_LITERAL = 5;
   private static final int ESCAPE_IN_STRING_LITERAL = 6;
   private static final int JAVADOC_COMMENT = 7;
   private static final int NOT_IN_COMMENT = 8;
   private static final int POSSIBLE_COMMENT = 9;
   private static final int POSSIBLE_CONTINUATION = 10;
   private static final int POSSIBLE_END_OF_C_COMMENT = 11;
   private static final int POSSIBLE_END_OF_JAVADOC_COMMENT = 12;
   private static final int POSSIBLE_JAVADOC_COMMENT = 13;
   private static final int STRING_LITERAL = 14;
   
   public CommentParser(String source, boolean mergeEndOfLine)
   {
      this.source = source;
      this.sourceLength = source.length();
      this.mergeEndOfLine = mergeEndOfLine;
      this.currentIndex = 0;
      this.state = NOT_IN_COMMENT;
   }
   
   /**
    * Returns null when the source ends with no comment closed and no merged run pending, for
    * example a trailing "//" with no line break, or an unclosed block comment.
    */
   public Comment parseComment()
   {      
      // startIndex is reset at each '/' seen outside comments and literals, so by the time a
      // comment is returned it points at that comment's opener.
      int startIndex = this.currentIndex;
      // Set only when merging, to the offset just before the break that ended the latest merged
      // line; a non-negative value means a merged comment is pending.
      int lastNonSpaceIndex = -1;      
      while(this.currentIndex < this.sourceLength)
      {
         char currentChar = this.source.charAt(this.currentIndex);
         this.currentIndex++;         
         switch (this.state)
         {
            // Whitespace, including further breaks, keeps the merged run open, and a '/' may start
            // another "//". Any other character ends the run. The state already reflects that
            // character, so a quote that ends the run still opens a literal on the next call.
            case AFTER_END_OF_LINE:
               if (currentChar == '\'')
               {
                  this.state = CHARACTER_LITERAL;
               }
               else if (currentChar == '"')
               {
                  this.state = STRING_LITERAL;
               }
               else if (currentChar == '/')
               {
                 this.state = POSSIBLE_CONTINUATION;
               }
               else if (Character.isWhitespace(currentChar)) 
               {
                  this.state = AFTER_END_OF_LINE;
               }
               else 
               {
                  this.state = NOT_IN_COMMENT;
               }               
               if (this.state == AFTER_END_OF_LINE || this.state == POSSIBLE_CONTINUATION)
               {
                  break;
               }
               return new Comment(this.source, Comment.END_OF_LINE_COMMENT, startIndex, lastNonSpaceIndex);
            case C_COMMENT:
               if (currentChar == '*')
               {
                  this.state = POSSIBLE_END_OF_C_COMMENT;
               }
               else 
               {
                  this.state = C_COMMENT;
               }
               break;
            case C_OR_JAVADOC_COMMENT:
               if (currentChar == '*')
               {
                 this.state = POSSIBLE_JAVADOC_COMMENT; 
               }
               else 
               {
                  this.state = C_COMMENT;
               }
               break;
            case CHARACTER_LITERAL:
               if (currentChar == '\'')
               {
                  this.state = NOT_IN_COMMENT;
               }
               else if (currentChar == '\\')
               {
                  this.state = ESCAPE_IN_CHARACTER_LITERAL;
               }
               else 
               {
                  this.state = CHARACTER_LITERAL;
               }              
               break;
            case END_OF_LINE_COMMENT:
               // Example: for "a // x\n  // y\nb" with merging, the comment starts at 2, the
               // breaks at 6 and 13 set lastNonSpaceIndex to 5 and then 12, and 'b' returns 2..12.
               // Without merging, the first call returns 2..6.
               if (currentChar == '\r' || currentChar == '\n')
               {
                  if (this.mergeEndOfLine)
                  {
                     lastNonSpaceIndex = this.currentIndex - 2;
                     this.state = AFTER_END_OF_LINE;
                     break;
                  }               
                  this.state = NOT_IN_COMMENT;               
                  // The end offset is the break character itself, so the returned comment includes
                  // it.
                  return new Comment(this.source, Comment.END_OF_LINE_COMMENT, startIndex, this.currentIndex - 1);
               }
               else 
               {
                  this.state = END_OF_LINE_COMMENT;
               }
               break;
            // The escaped character is consumed unread, so an escaped quote such as '\'' or "\""
            // does not close the literal.
            case ESCAPE_IN_CHARACTER_LITERAL:
               this.state = CHARACTER_LITERAL;
               break;
            case JAVADOC_COMMENT:
               if (currentChar == '*')
               {
                  this.state =  POSSIBLE_END_OF_JAVADOC_COMMENT;
               }
               else 
               {
                  this.state = JAVADOC_COMMENT;
               }               
               break;               
            case NOT_IN_COMMENT:
               if (currentChar == '\'')
               {
                  this.state = CHARACTER_LITERAL;
               }
               else if (currentChar == '"')
               {
                 this.state = STRING_LITERAL;
               }
               else if (currentChar == '/')
               {
                  this.state = POSSIBLE_COMMENT;
                  // Remembers where a possible comment begins; if neither '/' nor '*' follows, the
                  // state falls back and this start is overwritten later.
                  startIndex = this.currentIndex - 1;
               }
               else 
               {
                  this.state = NOT_IN_COMMENT;
               }               
               break;
            case POSSIBLE_COMMENT:
               if (currentChar == '/')
               {
                  this.state = END_OF_LINE_COMMENT;
               }
               else if (currentChar == '*') 
               {
                 this.state = C_OR_JAVADOC_COMMENT;
               }
               else 
               {
                  this.state = NOT_IN_COMMENT;
               }               
               break;
            case POSSIBLE_CONTINUATION:
               if (currentChar == '/')
               {
                  this.state = END_OF_LINE_COMMENT;
               }
               else 
               {
                  this.state = NOT_IN_COMMENT;
                  this.currentIndex = this.currentIndex - 2;
                  return new Comment(this.source, Comment.END_OF_LINE_COMMENT, startIndex, lastNonSpaceIndex); 
               }
               break;
            case POSSIBLE_END_OF_C_COMMENT:
               if (currentChar == '/')
               {
                  this.state = NOT_IN_COMMENT;
                  return new Comment(this.source, Comment.C_COMMENT, startIndex, this.currentIndex - 1);
               }
               else if (currentChar == '*')
               {
                  this.state = POSSIBLE_END_OF_C_COMMENT;
               }
               else 
               {                  
                  this.state = C_COMMENT;
               }
               break;
            case POSSIBLE_END_OF_JAVADOC_COMMENT:
               if (currentChar == '/')
               {
                  this.state = NOT_IN_COMMENT;
                  return new Comment(this.source, Comment.JAVADOC_COMMENT, startIndex, this.currentIndex - 1);
               }
               else if (currentChar == '*')
               {
                  this.state = POSSIBLE_END_OF_JAVADOC_COMMENT;
               }
               else 
               {                  
                  this.state = JAVADOC_COMMENT;
               }               
               break;
            case POSSIBLE_JAVADOC_COMMENT:
               if (currentChar == '/')
               {
                  this.state = NOT_IN_COMMENT;
                  return new Comment(this.source, Comment.C_COMMENT, startIndex, this.currentIndex - 1);
               }
               else if (currentChar == '*')
               {
                  this.state = POSSIBLE_END_OF_JAVADOC_COMMENT;
               }
               else 
               {
                 this.state = JAVADOC_COMMENT; 
               }
               break;
            case STRING_LITERAL:
               if (currentChar == '"')
               {
                  this.state = NOT_IN_COMMENT;
               }
               else if (currentChar == '\\')
               {
                  this.state = ESCAPE_IN_STRING_LITERAL;
               }
               else 
               {
                  this.state = STRING_LITERAL;
               }              
               break;
            case ESCAPE_IN_STRING_LITERAL:
               this.state = STRING_LITERAL;
               break;
            // An unknown state is only logged; the character has already been consumed.
            default:               
               Logger.log("Unknown state detected while parsing comments: " + this.state);
               break;
         }
      }      
      if (lastNonSpaceIndex >= 0) // This will only suffice for end of line-
      {
         return new Comment(this.source, Comment.END_OF_LINE_COMMENT, startIndex, lastNonSpaceIndex);	
      }      
      return null;
   }
}
