/*
 * Checked exception whose message explains why source text was refused for formatting.
 */
package com.lanrivia.assist.eclipse.core.jdt;

/**
 * Reports a formatting error.
 * 
 */
public class FormatSourceException extends Exception
{
   public FormatSourceException(String message)
   {
      super(message);
   }
}
