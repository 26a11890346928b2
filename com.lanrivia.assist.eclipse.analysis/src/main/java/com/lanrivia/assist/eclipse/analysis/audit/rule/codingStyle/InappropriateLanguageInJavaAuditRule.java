/*
 * Flags words in Java comments and identifiers that match either a user-configured pattern list or
 * a fixed built-in list. The rule keeps its settings in the preference store under keys formed
 * from its preference identifier plus a suffix. It supplies the nested auditor through
 * createAnalyzer. The auditor visits block, Javadoc and line comments when comment checking is on,
 * and simple names when identifier checking is on. It splits each one into words, asks the rule
 * whether each word is inappropriate, and reports a violation spanning just the offending word.
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule.codingStyle;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractAuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.rule.CompilationUnitAuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.util.Word;
import com.lanrivia.assist.eclipse.analysis.engine.compilationunit.CompilationUnitAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.compilationunit.CompilationUnitAnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPExpressionAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPExpressionAnalysisTargetType;
import com.lanrivia.eclipse.analysis.utilities.StringUtilities;

import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.BlockComment;
import org.eclipse.jdt.core.dom.Javadoc;
import org.eclipse.jdt.core.dom.LineComment;
import org.eclipse.jdt.core.dom.SimpleName;

/**
 * This class defines an audit rule that validates
 * that inappropriate language is not included in comments or
 * identifiers, or other source code.
 */

public class InappropriateLanguageInJavaAuditRule extends CompilationUnitAuditRule {
   
   /**
    * Cached copy of the user patterns; null until getPatternList first reads the preference store.
    */
   private String[] patternList;
   /**
    * Built-in patterns, created lazily on the first call to getInternalPatternList.
    */
   private String[] internalPatternList;
   /**
    * Each of these suffixes is appended to getPreferenceIdentifier() to form the full preference
    * key, so each rule instance keeps its own settings.
    */
   private static final String CHECK_COMMENTS_PREFERENCE_SUFFIX = ".checkComments";
   private static final String CHECK_IDENTIFIERS_PREFERENCE_SUFFIX = ".checkIdentifiers";
   private static final String WORD_LIST_PREFERENCE_SUFFIX = ".patternList";
   private static final String USE_INTERNAL_PATTERNS_PREFERENCE_SUFFIX = ".useInternalPatterns";
   
   /** Report on inappropriate language included in comments. */
   public boolean getCheckComments() {
      // Registers the default on every call, so a key that was never stored reads as true and
      // comment checking is on out of the box.
      String preferenceName = getPreferenceIdentifier() + CHECK_COMMENTS_PREFERENCE_SUFFIX;
      getPreferenceStore().setDefault(preferenceName, true);
      return getPreferenceStore().getBoolean(preferenceName);
   }   
   /**
    * Writes only to the store and keeps no field, so the next getCheckComments call sees the new
    * value at once.
    */
   public void setCheckComments(boolean check) {
      String preferenceName = getPreferenceIdentifier() + CHECK_COMMENTS_PREFERENCE_SUFFIX;
      getPreferenceStore().setValue(preferenceName, check);
   }

   /** Report on inappropriate language included in names. */
   public boolean getCheckIdentifiers() {
      String preferenceName = getPreferenceIdentifier() + CHECK_IDENTIFIERS_PREFERENCE_SUFFIX;
      getPreferenceStore().setDefault(preferenceName, true);
      return getPreferenceStore().getBoolean(preferenceName);
   }
   public void setCheckIdentifiers(boolean check) {
      String preferenceName = getPreferenceIdentifier() + CHECK_IDENTIFIERS_PREFERENCE_SUFFIX;
      getPreferenceStore().setValue(preferenceName, check);
   }

   /** Specifies which words should be flagged. */
   public String[] getPatternList() {
      // The store is read only once; after that the cached array is returned until setPatternList
      // replaces it. An unset key defaults to the empty string before it is split on commas.
      if (patternList == null) {
         String preferenceName = getPreferenceIdentifier() + WORD_LIST_PREFERENCE_SUFFIX;
         getPreferenceStore().setDefault(preferenceName, "");
         patternList = StringUtilities.splitString(getPreferenceStore().getString(preferenceName), ",", false);
      }
      return patternList;
   }
   /**
    * Updates the store, joining the words with commas so getPatternList can split them back, and
    * replaces the cache so the new list takes effect without another read.
    */
   public void setPatternList(String[] words) {
      String preferenceName = getPreferenceIdentifier() + WORD_LIST_PREFERENCE_SUFFIX;
      getPreferenceStore().setValue(preferenceName, StringUtilities.mergeStrings(words, ","));
      patternList = words;
   }
   
   /** Controls whether or not internal patterns are used to compare in addition to the patternList. */
   public boolean getUseInternalPatterns() {
      // Defaults to true, so the built-in patterns are checked unless this is turned off.
      String preferenceName = getPreferenceIdentifier() + USE_INTERNAL_PATTERNS_PREFERENCE_SUFFIX;
      getPreferenceStore().setDefault(preferenceName, true);
      return getPreferenceStore().getBoolean(preferenceName);
   }
   public void setUseInternalPatterns(boolean use) {
      String preferenceName = getPreferenceIdentifier() + USE_INTERNAL_PATTERNS_PREFERENCE_SUFFIX;
      getPreferenceStore().setValue(preferenceName, use);
   }
   
   /** Returns the internal pattern list. */
   public String[] getInternalPatternList() {
      // The built-in list is held in code, not in the preference store, and is used only when
      // getUseInternalPatterns is true.
      if (internalPatternList == null) {
         internalPatternList = new String[] {"crap*","damn","fuck*","hell","shit*"};
      }
      return internalPatternList;
   }

   /**
    * Accepts only compilation-unit and JSP-expression target types; every other type is rejected.
    */
   public boolean isAppropriateFor(AnalysisTargetType targetType) {
      if (!(     targetType instanceof CompilationUnitAnalysisTargetType
            ||   targetType instanceof JSPExpressionAnalysisTargetType)) {
         return false;
      }
      return true;
   }

   public boolean isAppropriateFor(AnalysisTarget target) {
      if (!(     target instanceof CompilationUnitAnalysisTarget
            ||   target instanceof JSPExpressionAnalysisTarget)) {
         return false;
      }
      return true;
   }
   
   private boolean isInappropriate(Word word) {
      return isInappropriate(word.getName());
   }

   /**
    * Tries the user patterns first and stops at the first match. Only when none match, and
    * internal patterns are enabled, does it go on to the built-in list. Both comparisons use
    * StringUtilities.matchesIgnoreCase with the pattern first and the word second. An empty user
    * list simply falls through to the built-in check.
    */
   private boolean isInappropriate(String word) {
   
      String[] words = getPatternList();
      int wordCount = words.length;
      for (int i = 0; i < wordCount; i++) {
         if (StringUtilities.matchesIgnoreCase(words[i], word)) {
            return true;
         }
      }
         
      if (getUseInternalPatterns()) {
         words = getInternalPatternList();
         wordCount = words.length;
         for (int i = 0; i < wordCount; i++) {
            if (StringUtilities.matchesIgnoreCase(words[i], word)) {
               return true;
            }
         }
      }
      
      return false;
   }
   
   public Analyzer createAnalyzer(AnalysisContext context) {
      return new InappropriateLanguageInJavaCodeAuditor(this, context, this);
   }

   /*****************************************************************************
    * Code auditor that reports inappropriate language in comments
    * and identifiers.
    */
   
   public static class InappropriateLanguageInJavaCodeAuditor extends AbstractCodeAuditor {
   
      final InappropriateLanguageInJavaAuditRule rule;
   
      public InappropriateLanguageInJavaCodeAuditor(InappropriateLanguageInJavaAuditRule rule, AnalysisContext context, AnalysisItem item) {
         super(context, item);
         this.rule = rule;
      }
      
      public boolean visit(BlockComment node) {
         if (rule.getCheckComments()) {
            // The word offsets from Word.parseComment are relative to the comment's source text,
            // which validateWords later turns into absolute positions.
            validateWords(node, Word.parseComment(getSource(node)));
         }
         return true;
      }

      public boolean visit(Javadoc node) {
         if (rule.getCheckComments()) {
            validateWords(node, Word.parseComment(getSource(node)));
         }
         return true;
      }

      public boolean visit(LineComment node) {
         if (rule.getCheckComments()) {
            validateWords(node, Word.parseComment(getSource(node)));
         }
         return true;
      }

      /**
       * Each simple name is split into words by Word.parseIdentifier, so a flagged word inside a
       * longer identifier is reported without the rest of the name.
       */
      public boolean visit(SimpleName node) {
         if (rule.getCheckIdentifiers()) {
            validateWords(node, Word.parseIdentifier(node.getIdentifier()));
         }
         return true;
      }

      /**
       * Each list element is cast to Word, so callers must pass lists built by the Word parsers.
       * Each matching word produces a separate violation.
       */
      @SuppressWarnings("unchecked") private void validateWords(ASTNode node, List words) {
         int wordCount = words.size();
         for (int i = 0; i < wordCount; i++) {
            Word word = (Word) words.get(i);
            if (rule.isInappropriate(word)) {
               // A word's start index is relative to the node, so the node's start is added. For
               // example, a comment starting at offset 100 with a four-letter word at index 3
               // gives a range of 103 to 107.
               int startIndex = node.getStartPosition() + word.getStartIndex();
               int endIndex = startIndex +  word.getLength();
               // No message parameters are passed, so the violation text does not name the matched
               // word.
               addViolation(new AuditViolationImpl("com.lanrivia.assist.eclipse.audit.inappropriateLanguageInJava.inappropriate", getContext(), startIndex, endIndex, AbstractAuditRule.EMPTY_PARAMETERS));
            }
         }
      }
   }
}
