package com.lanrivia.assist.eclipse.analysis.audit.rule;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.util.Word;
import com.lanrivia.assist.eclipse.analysis.engine.compilationunit.CompilationUnitAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.compilationunit.CompilationUnitAnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPScriptletAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPScriptletAnalysisTargetType;
import com.lanrivia.eclipse.analysis.utilities.StringUtilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.AnnotationTypeDeclaration;
import org.eclipse.jdt.core.dom.EnumDeclaration;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.LabeledStatement;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.SingleVariableDeclaration;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;

/**
 * Audit rule that flags identifiers containing configured generic terms and suggests a name using
 * the paired specific term. Types, methods, fields and method-body names each have their own
 * on/off preference.
 */
public class UseDomainspecificTerminologyAuditRule extends CompilationUnitAuditRule
{
  //----------
  // Constants
  //----------
  /** The identifier for the inappropriate term violations. */
  protected static final String INAPPROPRIATETERM_VIOLATION_ID =
    "com.lanrivia.assist.eclipse.analysis.useDomainspecificTerminology.inappropriateTerm";

  /** The suffix appended to the preference identifier to find the name of the preference that indicates whether or not type
   * names are checked for specific terminology. */
  protected static final String CHECKTYPES_PREFERENCE_SUFFIX = ".checkTypes";

  /** The suffix appended to the preference identifier to find the name of the preference that indicates whether or not local
   * and method body variable names are checked for specific terminology. */
  protected static final String CHECKBODIES_PREFERENCE_SUFFIX = ".checkBodies";

  /** The suffix appended to the preference identifier to find the name of the preference that indicates whether or not
   * method names are checked for specific terminology. */
  protected static final String CHECKMETHODS_PREFERENCE_SUFFIX = ".checkMethods";

  /** The suffix appended to the preference identifier to find the name of the preference that indicates whether or not field
   * names are checked for specific terminology. */
  protected static final String CHECKFIELDS_PREFERENCE_SUFFIX = ".checkFields";

  /** The suffix appended to the preference identifier to find the name of the preference that stores the list of generic
   * names. */
  protected static final String GENERICTERMS_PREFERENCE_SUFFIX = ".genericTerms";

  /** The suffix appended to the preference identifier to find the name of the preference that stores the list of specific
   * names. */
  protected static final String SPECIFICTERMS_PREFERENCE_SUFFIX = ".specificTerms";


  //---------------
  // Static Methods
  //---------------
  public static String encodeWords(List words)
  {
    // Each word is followed by a comma, including the last, so ["foo", "bar"] encodes as
    // "foo,bar," and an empty list as "". A word containing a comma would decode as two words.
    StringBuffer buf = new StringBuffer();
    Iterator iter = words.iterator();
    while (iter.hasNext())
    {
      buf.append(iter.next());
      buf.append(',');
    }
    return buf.toString();
  }

  /**
   * Reverses encodeWords: the final character, the trailing comma, is dropped before splitting.
   * For example, "foo,bar," becomes "foo,bar" and then [foo, bar]. The list from Arrays.asList is
   * fixed-size, so callers cannot add or remove words from it.
   */
  public static List decodeWords(String wordString)
  {
    // An empty preference means no terms. It returns a new list here, because substring(0, -1)
    // would throw on an empty string.
    if (wordString.length() == 0)
      return new ArrayList();
    return Arrays.asList(StringUtilities.splitString(wordString.substring(0, wordString.length() - 1), ",", true, false));
  }


  //----------------
  // Public Methods
  //----------------
  /**
   * Answers true to indicate that type names are checked for specific terminology.
   * 
   * @return True to indicate that type names are checked for specific terminology.
   */
  public boolean getCheckTypes()
  {
    // Each preference key is the rule's identifier plus a suffix, so every rule instance keeps its
    // own settings.
    String preferenceName = getPreferenceIdentifier() + CHECKTYPES_PREFERENCE_SUFFIX;
    
    // The default is registered before every read, so an unset preference reads as true.
    getPreferenceStore().setDefault(preferenceName, true);
    return getPreferenceStore().getBoolean(preferenceName);
  }

  /**
   * Sets the flag that indicates whether or not type names are checked for specific terminology.
   * 
   * @param checkTypes True to check type names for specific terminology.
   */
  public void setCheckTypes(boolean checkTypes)
  {
    String preferenceName = getPreferenceIdentifier() + CHECKTYPES_PREFERENCE_SUFFIX;
    
    getPreferenceStore().setValue(preferenceName, checkTypes);
  }

  /**
   * Answers true to indicate that method names are checked for specific terminology.
   * 
   * @return True to indicate that method names are checked for specific terminology.
   */
  public boolean getCheckMethods()
  {
    String preferenceName = getPreferenceIdentifier() + CHECKMETHODS_PREFERENCE_SUFFIX;
    
    getPreferenceStore().setDefault(preferenceName, true);
    return getPreferenceStore().getBoolean(preferenceName);
  }

  /**
   * Sets the flag that indicates whether or not method names are checked for specific terminology.
   * 
   * @param checkMethods True to check method names for specific terminology.
   */
  public void setCheckMethods(boolean checkMethods)
  {
    String preferenceName = getPreferenceIdentifier() + CHECKMETHODS_PREFERENCE_SUFFIX;
    
    getPreferenceStore().setValue(preferenceName, checkMethods);
  }

  /**
   * Answers true to indicate that local and method body variable names are checked for specific terminology.
   * 
   * @return True to indicate that local and method body variable names are checked for specific terminology.
   */
  public boolean getCheckMethodBodies()
  {
    String preferenceName = getPreferenceIdentifier() + CHECKBODIES_PREFERENCE_SUFFIX;
    
    // This is the only check flag that defaults to false, so local, parameter and label names are
    // skipped unless turned on.
    getPreferenceStore().setDefault(preferenceName, false);
    return getPreferenceStore().getBoolean(preferenceName);
  }

  /**
   * Sets the flag that indicates whether or not local and method body variable names are checked for specific terminology.
   * 
   * @param checkMethods True to check local and method body variable names for specific terminology.
   */
  public void setCheckMethodBodies(boolean checkMethods)
  {
    String preferenceName = getPreferenceIdentifier() + CHECKBODIES_PREFERENCE_SUFFIX;
    
    getPreferenceStore().setValue(preferenceName, checkMethods);
  }

  /**
   * Answers true to indicate that field names are checked for specific terminology.
   * 
   * @return True to indicate that field names are checked for specific terminology.
   */
  public boolean getCheckFields()
  {
    String preferenceName = getPreferenceIdentifier() + CHECKFIELDS_PREFERENCE_SUFFIX;
    
    getPreferenceStore().setDefault(preferenceName, true);
    return getPreferenceStore().getBoolean(preferenceName);
  }

  /**
   * Sets the flag that indicates whether or not field names are checked for specific terminology.
   * 
   * @param checkFields True to check field names for specific terminology.
   */
  public void setCheckFields(boolean checkFields)
  {
    String preferenceName = getPreferenceIdentifier() + CHECKFIELDS_PREFERENCE_SUFFIX;
    
    getPreferenceStore().setValue(preferenceName, checkFields);
  }

  /**
   * Answers the list of generic names to be prohibited.
   * 
   * @return The list of generic names to be prohibited.
   */
  public List getGenericTerms()
  {
    String preferenceName = getPreferenceIdentifier() + GENERICTERMS_PREFERENCE_SUFFIX;
    
    // The empty default decodes to an empty list, so nothing is flagged until terms are
    // configured.
    getPreferenceStore().setDefault(preferenceName, "");
    String encoded = getPreferenceStore().getString(preferenceName);
    return decodeWords(encoded);
  }

  /**
   * Sets the list of generic names to be prohibited.
   * 
   * @param words The list of generic names to be prohibited.
   */
  public void setGenericTerms(List words)
  {
    String preferenceName = getPreferenceIdentifier() + GENERICTERMS_PREFERENCE_SUFFIX;
    
    getPreferenceStore().setValue(preferenceName, encodeWords(words));
  }

  /**
   * Answers the list of specific names that substitute for the prohibited terms.
   * 
   * @return The list of specific names that substitute for the prohibited terms.
   */
  public List getSpecificTerms()
  {
    String preferenceName = getPreferenceIdentifier() + SPECIFICTERMS_PREFERENCE_SUFFIX;

    // Generic and specific terms are paired by position. checkIdentifier rejects lists of
    // different lengths.
    getPreferenceStore().setDefault(preferenceName, "");
    String encoded = getPreferenceStore().getString(preferenceName);
    return decodeWords(encoded);
  }

  /**
   * Sets the list of specific names that substitute for the prohibited terms.
   * 
   * @param words The list of specific names that substitute for the prohibited terms.
   */
  public void setSpecificTerms(List words)
  {
    String preferenceName = getPreferenceIdentifier() + SPECIFICTERMS_PREFERENCE_SUFFIX;
    
    getPreferenceStore().setValue(preferenceName, encodeWords(words));
  }

  public boolean isAppropriateFor(AnalysisTargetType targetType)
  {
    // Applies to Java compilation units and JSP scriptlets only.
    if (!(targetType instanceof CompilationUnitAnalysisTargetType) &&
        !(targetType instanceof JSPScriptletAnalysisTargetType))
      return false;
    return true;
  }

  public boolean isAppropriateFor(AnalysisTarget target)
  {
    if (!(target instanceof CompilationUnitAnalysisTarget) &&
        !(target instanceof JSPScriptletAnalysisTarget))
      return false;
    return true;
  }

  public Analyzer createAnalyzer(AnalysisContext context)
  {
    // The rule itself is passed as the analysis item.
    return new UseDomainspecificTerminologyCodeAuditor(this, context, this);
  }


  //---------------------------------------------------------
  // UseDomainspecificTerminologyCodeAuditor
  //---------------------------------------------------------
  public static class UseDomainspecificTerminologyCodeAuditor extends AbstractCodeAuditor
  {
    //----------------
    // Instance Fields
    //----------------
    final UseDomainspecificTerminologyAuditRule rule;


    //--------------
    // Constructors
    //--------------
    public UseDomainspecificTerminologyCodeAuditor(
      UseDomainspecificTerminologyAuditRule rule,
      AnalysisContext context,
      AnalysisItem item)
    {
      super(context, item);
      this.rule = rule;
    }


    //-------------------------------------------------------------------
    // Method implementations of org.eclipse.jdt.core.dom.ASTVisitor
    //-------------------------------------------------------------------
    public boolean visit(AnnotationTypeDeclaration node)
    {
      if (rule.getCheckTypes())
        checkIdentifier(node.getName());

      // Done.
      return true;
    }

    public boolean visit(EnumDeclaration node)
    {
      if (rule.getCheckTypes())
        checkIdentifier(node.getName());

      // Done.
      return true;
    }

    public boolean visit(LabeledStatement node)
    {
      // Statement labels count as method-body names, so they follow the body flag.
      if (rule.getCheckMethodBodies())
        checkIdentifier(node.getLabel());

      // Done.
      return true;
    }

    public boolean visit(MethodDeclaration node)
    {
      if (rule.getCheckMethods())
        checkIdentifier(node.getName());
     
      // Done.
      return true;
    }

    public boolean visit(TypeDeclaration node)
    {
    	// Skip types without a name.
    	if(node.getName().getIdentifier().length() ==0)   return true;
      if (rule.getCheckTypes())
        checkIdentifier(node.getName());
     
      // Done.
      return true;
    }

    public boolean visit(SingleVariableDeclaration node)
    {
      // Covers method parameters, catch parameters and enhanced-for variables, so it also follows
      // the body flag.
      if (rule.getCheckMethodBodies())
        checkIdentifier(node.getName());
     
      // Done.
      return true;
    }

    public boolean visit(VariableDeclarationFragment node)
    {
      // Fragments under a field declaration follow the field flag. Every other fragment follows
      // the body flag.
      if (node.getParent() instanceof FieldDeclaration)
      {
        if (rule.getCheckFields())
          checkIdentifier(node.getName());
      }
      else if (rule.getCheckMethodBodies())
        checkIdentifier(node.getName());
     
      // Done.
      return true;
    }

    /**
     * Checks the given identifier for any of the terms specified as generic terms in the rule. In case of a match, an audit
     * violation is recorded.
     * 
     * @param name The name of the identifier to check.
     */
    void checkIdentifier(SimpleName name)
    {
      // Both lists are read from the preferences again for every identifier visited.
      List generic = rule.getGenericTerms();
      List specific = rule.getSpecificTerms();
      // The two lists pair by index. Any length mismatch throws, aborting the check for this
      // identifier.
      if (generic.size() != specific.size())
        throw new IllegalArgumentException();

      // First, check for the term appearing as a whole word in the identifier.
      String originalName = name.getIdentifier();
      List words = Word.parseIdentifier(originalName);
      HashSet matches = new HashSet();
      Iterator iter = words.iterator();
      while (iter.hasNext())
      {
        Word word = (Word) iter.next();
        Iterator gen = generic.iterator();
        Iterator spec = specific.iterator();
        while (gen.hasNext())
        {
          String genericTerm = (String) gen.next();
          String specificTerm = (String) spec.next();
          // Whole-word matches ignore case. matches is keyed by the specific term, so each
          // suggested replacement is reported at most once per identifier, even when several
          // generic terms map to it.
          if (word.getName().equalsIgnoreCase(genericTerm) && !matches.contains(specificTerm))
          {
            // Rebuilds the name, replacing every word equal to the generic term and keeping the
            // rest. If the words were "get" and "Data", the pair data/Customer would give
            // "getCustomer".
            StringBuffer subst = new StringBuffer();
            Iterator it = words.iterator();
            while (it.hasNext())
            {
              Word w = (Word) it.next();
              String term = w.getName();
              if (genericTerm.equalsIgnoreCase(term))
                subst.append(specificTerm);
              else
                subst.append(term);
            }
            createInappropriateTermViolation(name, subst.toString());
            matches.add(specificTerm);
          }
        }
      }

      // The substring pass runs only when no whole-word match was found. Otherwise an identifier
      // would get both kinds of suggestion.
      if (matches.isEmpty())
      {
        // Now check for any remaining instances where the term appears as a sub-word. In this case we substitute on the entire
        // identifier.
        Iterator gen = generic.iterator();
        Iterator spec = specific.iterator();
        while (gen.hasNext())
        {
          String genericTerm = (String) gen.next();
          String specificTerm = (String) spec.next();
          // Unlike the word pass, this match is case-sensitive and replaces only the first
          // occurrence. With the pair data/order, "mydataList" gives "myorderList".
          int idx = originalName.indexOf(genericTerm);
          if (idx >= 0 && !matches.contains(specificTerm))
          {
            StringBuffer subst = new StringBuffer();
            subst.append(originalName.substring(0, idx));
            subst.append(specificTerm);
            subst.append(originalName.substring(idx + genericTerm.length()));
            createInappropriateTermViolation(name, subst.toString());
            matches.add(specificTerm);
          }
        }
      }
    }

    /**
     * Creates and records an InappropriateTerm audit violation on the given node.
     * 
     * @param node The SimpleName indicating the identifier that contains the violation.
     */
    public void createInappropriateTermViolation(SimpleName node, String substitution)
    {
      String originalName = node.getIdentifier();
      // End is exclusive: start plus length, covering exactly the identifier.
      int startIndex = node.getStartPosition();
      int endIndex = startIndex + node.getLength();
      AuditViolationImpl violation = new AuditViolationImpl(
        INAPPROPRIATETERM_VIOLATION_ID,
        getContext(),
        startIndex,
        endIndex,
        new String[] { originalName, substitution });
      // The rename resolution uses these three keys. Their names must match what the resolution
      // reads.
      violation.setResolutionParameter("elementToRename", getJavaElement(node));
      violation.setResolutionParameter("originalName", originalName);
      violation.setResolutionParameter("suggestedName", substitution);
      addViolation(violation);
    }
  }
}
