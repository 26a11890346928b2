/*
 * Flags methods whose names break a boolean naming rule: a method returning boolean must start
 * with one of the allowed prefixes, and any other method must not start with one of the disallowed
 * prefixes. Both prefix lists are read from the preference store under the rule's preference
 * identifier plus a suffix, split on commas, and cached on the rule after the first read. The
 * setters write the store and replace the cache together. createAnalyzer builds a
 * BooleanMethodNamingConventionCodeAuditor that holds the rule, visits each method declaration,
 * and reports violations that carry rename parameters for a suggested name.
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.engine.compilationunit.CompilationUnitAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.compilationunit.CompilationUnitAnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPDeclarationAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPDeclarationAnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.util.ASTNodeUtilities;
import com.lanrivia.eclipse.analysis.utilities.StringUtilities;
import com.lanrivia.eclipse.analysis.utilities.binding.ITypeBindingUtilities;

import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.SimpleName;

/**
 * Rule checker to find boolean methods whose names don't start with a configured prefix,
 * and non-boolean methods whose names start with a disallowed prefix.
 */
public class BooleanMethodNamingConventionAuditRule extends CompilationUnitAuditRule {
  /**
   * Cached allowed prefixes, null until getAllowedPrefixes first reads the store; after that,
   * store changes are not seen unless setAllowedPrefixes replaces the array.
   */
  protected String[] allowedPrefixes;
  /**
   * Cached disallowed prefixes, filled the same way by getDisallowedPrefixes and replaced by
   * setDisallowedPrefixes.
   */
  protected String[] disallowedPrefixes;

  /**
   * Appended to the preference identifier to form the key under which the comma-separated list is
   * stored.
   */
  protected static final String ALLOWED_PREFIXES_PREFERENCE_SUFFIX = ".allowedPrefixes";
  protected static final String DISALLOWED_PREFIXES_PREFERENCE_SUFFIX = ".disallowedPrefixes";

  /**
   * Registers the default before reading, so an unset preference yields the default list. An empty
   * stored string gives an empty array, and then every non-overriding boolean method is reported,
   * because no prefix can match.
   */
  public String[] getAllowedPrefixes() {
    if (allowedPrefixes == null) {
      //
      // Setup the preference name
      //
      String preferenceName = new StringBuffer(String.valueOf(getPreferenceIdentifier())).append(ALLOWED_PREFIXES_PREFERENCE_SUFFIX).toString();

      //
      // Setup the default value
      //
      getPreferenceStore().setDefault(preferenceName, getDefaultAllowedPrefixes());

      String preferenceValue = getPreferenceStore().getString(preferenceName);
      if (preferenceValue.length() == 0) {
        allowedPrefixes = new String[0];
      } else {
        allowedPrefixes = StringUtilities.splitString(preferenceValue, ",", true);
      }
    }

    return allowedPrefixes;
  }

  /**
   * Comma-separated; the order matters because allowedPrefixString shows only the first three in
   * messages.
   */
  public String getDefaultAllowedPrefixes() {
    return "can,equal,equals,has,have,is,needs,should,was";
  }

  /**
   * Stores the comma-joined list and updates the cache directly, so the next getAllowedPrefixes
   * call does not go back to the store.
   */
  public void setAllowedPrefixes(String[] prefixes) {
    //
    // Setup the preference name
    //
    String preferenceName = new StringBuffer(String.valueOf(getPreferenceIdentifier())).append(ALLOWED_PREFIXES_PREFERENCE_SUFFIX).toString();

    getPreferenceStore().setValue(preferenceName, StringUtilities.mergeStrings(prefixes, ","));

    allowedPrefixes = prefixes;
  }

  /**
   * Same read-and-cache pattern as getAllowedPrefixes; an empty stored string turns the
   * non-boolean check off, since an empty array never matches.
   */
  public String[] getDisallowedPrefixes() {
    if (disallowedPrefixes == null) {
      //
      // Setup the preference name
      //
      String preferenceName = new StringBuffer(String.valueOf(getPreferenceIdentifier())).append(DISALLOWED_PREFIXES_PREFERENCE_SUFFIX).toString();

      //
      // Setup the default value
      //
      getPreferenceStore().setDefault(preferenceName, getDefaultDisallowedPrefixes());

      String preferenceValue = getPreferenceStore().getString(preferenceName);
      if (preferenceValue.length() == 0) {
        disallowedPrefixes = new String[0];
      } else {
        disallowedPrefixes = StringUtilities.splitString(preferenceValue, ",", true);
      }
    }

    return disallowedPrefixes;
  }

  public String getDefaultDisallowedPrefixes() {
    return "is";
  }

  public void setDisallowedPrefixes(String[] prefixes) {
    //
    // Setup the preference name
    //
    String preferenceName = new StringBuffer(String.valueOf(getPreferenceIdentifier())).append(DISALLOWED_PREFIXES_PREFERENCE_SUFFIX).toString();

    getPreferenceStore().setValue(preferenceName, StringUtilities.mergeStrings(prefixes, ","));

    disallowedPrefixes = prefixes;
  }

  public boolean isEnabledByDefault() {
    return true;
  }

  /**
   * Accepts compilation units and JSP declaration targets; every other target type gets false.
   */
  public boolean isAppropriateFor(AnalysisTargetType targetType) {
    if (!(targetType instanceof CompilationUnitAnalysisTargetType) && !(targetType instanceof JSPDeclarationAnalysisTargetType)) {
      return false;
    }
    return true;
  }

  public boolean isAppropriateFor(AnalysisTarget target) {
    if (!(target instanceof CompilationUnitAnalysisTarget) && !(target instanceof JSPDeclarationAnalysisTarget)) {
      return false;
    }
    return true;
  }

  public Analyzer createAnalyzer(AnalysisContext context) {
    // The rule is passed twice: once as the rule whose prefixes are read, and once as the analysis
    // item given to the auditor's base class.
    return new BooleanMethodNamingConventionCodeAuditor(this, context, this);
  }

  public static class BooleanMethodNamingConventionCodeAuditor extends AbstractCodeAuditor {
    final BooleanMethodNamingConventionAuditRule rule;

    public BooleanMethodNamingConventionCodeAuditor(BooleanMethodNamingConventionAuditRule rule, AnalysisContext context, AnalysisItem item) {
      super(context, item);

      this.rule = rule;
    }

    /**
     * Constructors and methods without a resolved binding are skipped. In both branches, methods
     * that ASTNodeUtilities.overridesMethod reports as overriding are left alone. Every path
     * returns true.
     */
    public boolean visit(MethodDeclaration node) {
      // DO NOT CHECK CONSTRUCTORS
      if (node.isConstructor()) return true;

      // DO NOT CHECK METHODS WHOSE BINDING CANNOT BE RESOLVED
      IMethodBinding methodBinding = node.resolveBinding();
      if (methodBinding == null) return true;

      // Is the return type boolean?
      SimpleName nameNode = node.getName();
      String name = nameNode.getIdentifier();
      if (ITypeBindingUtilities.isBoolean(methodBinding.getReturnType())) {
        if (getMatchingPrefixFrom(name, rule.getAllowedPrefixes()) == null && !ASTNodeUtilities.overridesMethod(methodBinding)) {
          String source = getSource(nameNode);
          // The range starts where the identifier appears in the name node's source text and ends
          // after the identifier's length.
          int startIndex = nameNode.getStartPosition() + source.indexOf(name);
          int endIndex = startIndex + name.length();

          AuditViolationImpl violation = new AuditViolationImpl("com.lanrivia.assist.eclipse.audit.booleanMethodNamingConvention.invalidBooleanPrefix",
              getContext(), startIndex, endIndex, new String[] {name, allowedPrefixString() });
          violation.setResolutionParameter("elementToRename", getJavaElement(node));
          violation.setResolutionParameter("originalName", name);
          // The suggestion is "is" plus the name with its first letter capitalized, e.g. valid
          // becomes isValid.
          violation.setResolutionParameter("suggestedName", new StringBuffer("is").append(name.substring(0, 1).toUpperCase()).append(name.substring(1)).toString());
          addViolation(violation);
        }
      } else {
        String prefix = getMatchingPrefixFrom(name, rule.getDisallowedPrefixes());
        if (prefix != null && !ASTNodeUtilities.overridesMethod(methodBinding)) {
          String source = getSource(nameNode);
          int prefixLength = prefix.length();
          int startIndex = nameNode.getStartPosition() + source.indexOf(name);
          int endIndex = startIndex + name.length();

          // If there is no way to fix this then do not set up a resolution
          // parameter
          AuditViolationImpl violation = new AuditViolationImpl("com.lanrivia.assist.eclipse.audit.booleanMethodNamingConvention.invalidNonBooleanPrefix",
              getContext(), startIndex, endIndex, new String[] {name, new StringBuffer("'").append(prefix).append("'").toString() });
          // When the name is exactly the prefix, as with a method named is, stripping it leaves
          // nothing, so the violation is added without rename parameters.
          if (prefixLength < name.length()) {
            violation.setResolutionParameter("elementToRename", getJavaElement(node));
            violation.setResolutionParameter("originalName", name);
            // The suggestion drops the prefix and lowercases the next letter, e.g. isCount with
            // prefix is becomes count.
            violation.setResolutionParameter("suggestedName",
                new StringBuffer(name.substring(prefixLength, prefixLength + 1).toLowerCase()).append(name.substring(prefixLength + 1)).toString());
          }
          addViolation(violation);
        }
      }

      return true;
    }

    /**
     * Returns the first prefix, in array order, that starts the identifier at a word boundary:
     * either the identifier equals the prefix, or the next character is an underscore or
     * uppercase. So isValid and is_valid match is, but island does not. Returns null when nothing
     * matches or the array is empty.
     */
    protected String getMatchingPrefixFrom(String identifier, String[] prefixes) {
      for (int i = 0; i < prefixes.length; i++) {
        String prefix = prefixes[i];

        int prefixLength = prefix.length();

        if (identifier.startsWith(prefix)) {
          int length = identifier.length();
          if (length == prefixLength) return prefix;

          if (length > prefixLength) {
            char nextChar = identifier.charAt(prefixLength);
            if (nextChar == '_' || Character.isUpperCase(nextChar)) return prefix;
          }
        }
      }
      return null;
    }

    /**
     * Builds the message text from at most the first three allowed prefixes, quoted and
     * comma-separated, with etc. added when there are more. With the default nine prefixes this
     * gives 'can', 'equal', 'equals', etc.; an empty list gives an empty string.
     */
    protected String allowedPrefixString() {
      StringBuffer allowedPrefixString = new StringBuffer();
      String[] allowedPrefixes = rule.getAllowedPrefixes();
      for (int i = 0; i < Math.min(3, allowedPrefixes.length); i++) {
        allowedPrefixString.append('\'');
        allowedPrefixString.append(allowedPrefixes[i]);
        allowedPrefixString.append('\'');
        if (i < allowedPrefixes.length - 1) allowedPrefixString.append(", ");
      }
      if (allowedPrefixes.length > 3) allowedPrefixString.append("etc.");

      return allowedPrefixString.toString();
    }
  }
}
