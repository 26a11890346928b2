/*
 * Splits an identifier into a prefix, a last word and a trailing non-letter suffix. It rebuilds
 * the identifier with that word made singular or plural through StringUtilities, keeping the
 * prefix, the suffix and the word's leading capital. For "userNames2" the parts are "user",
 * "Names" and "2".
 */
package com.lanrivia.assist.eclipse.analysis.audit.util;

import com.lanrivia.eclipse.analysis.utilities.StringUtilities;

/**
 * Represents a simple identifier for the current identifier functions in the StringUtilities class.  This class will return 
 * singular and pluralize versions of the identifier regardless of the identifier being singular or plural to start with.
 */
public class Identifier
{  
   private String prefix;
   private String lastWord;
   private String suffix;   

   public Identifier(String variableName)
   {
      parseIdentifier(variableName);
   }

   public String getPrefix()
   {
      return this.prefix;
   }

   public String getLastWord()
   {
      return this.lastWord;
   }
   
   public String getSuffix()
   {
      return this.suffix;
   }   

   public boolean isPlural()
   {
      return StringUtilities.isPlural(this.lastWord.toLowerCase());
   }

   public boolean isSingular()
   {
      return StringUtilities.isSingular(this.lastWord.toLowerCase());
   }

   /**
    * The word is lowercased before singularize and its first letter raised again if the original
    * began with a capital; with no last word the result is prefix plus suffix.
    */
   public String getSingular()
   {
      if (this.lastWord.length() == 0)
      {
         return this.prefix + this.suffix;
      }
      String singularWord = StringUtilities.singularize(this.lastWord.toLowerCase());
      if (Character.isUpperCase(this.lastWord.charAt(0)))
      {
         singularWord = this.prefix + Character.toUpperCase(singularWord.charAt(0)) + singularWord.substring(1) + this.suffix;         
      }
      else 
      {
         singularWord = this.prefix + singularWord + this.suffix;         
      }
      return singularWord;
   }

   public String getPlural()
   {
      if (this.lastWord.length() == 0)
      {
         return this.prefix + this.suffix;
      }
      String pluralWord = StringUtilities.pluralize(this.lastWord.toLowerCase());
      if (Character.isUpperCase(this.lastWord.charAt(0)))
      {
         pluralWord = this.prefix + Character.toUpperCase(pluralWord.charAt(0)) + pluralWord.substring(1) + this.suffix;         
      }
      else 
      {
         pluralWord = this.prefix + pluralWord + this.suffix;         
      }
      return pluralWord;
   }

   /**
    * Trailing non-letters form the suffix. The last word is the run of lowercase letters before
    * them plus the letter just ahead of that run. For "x_ids" the scan stops at '_', which is not
    * a letter, so pos moves forward to 2, giving "x_" and "ids". "URL" stops at once on 'L',
    * giving "UR" and "L". "__1" leaves an empty prefix and word and the suffix "__1".
    */
   private void parseIdentifier(String identifier)
   {
      int pos = identifier.length() - 1;
      while (pos >= 0 && !Character.isLetter(identifier.charAt(pos)))
      {
         pos--;
      }
      int suffixEndPos = pos + 1;
      while (pos >= 0 && Character.isLowerCase(identifier.charAt(pos)))
      {
         pos--;
      }
      if (pos < 0 || !Character.isLetter(identifier.charAt(pos)))
      {
         pos++;
      }
      this.prefix = identifier.substring(0, pos);
      this.lastWord = identifier.substring(pos, suffixEndPos);
      this.suffix = identifier.substring(suffixEndPos);
   }   
}
