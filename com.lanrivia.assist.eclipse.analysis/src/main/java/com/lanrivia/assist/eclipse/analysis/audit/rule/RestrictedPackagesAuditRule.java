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
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPExpressionAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPExpressionAnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.util.ASTNodeUtilities;
import org.eclipse.core.text.StringMatcher;
import com.lanrivia.eclipse.analysis.utilities.StringUtilities;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ImportDeclaration;
import org.eclipse.jdt.core.dom.Name;
import org.eclipse.jdt.core.dom.PackageDeclaration;
import org.eclipse.jdt.core.dom.QualifiedName;

/**
 * Reports imports and qualified names that match any of a comma-separated list of name patterns
 * kept in the preference store.
 */
public class RestrictedPackagesAuditRule extends CompilationUnitAuditRule {

 // preference names
 protected static final String RESTRICTED_NAMES = ".restrictedNames"; //$NON-NLS-1$

 // cached list of restricted name patterns
 protected String[] restrictedNames;

 /**
  * The preference is read only once and then cached. Later changes to the store are not seen
  * unless setRestrictedNames is called. An empty value yields no patterns, and then nothing is
  * ever reported.
  */
 public String[] getRestrictedNames() {
  if (restrictedNames == null) {
   String name =
    getPreferenceIdentifier() + RESTRICTED_NAMES;
   getPreferenceStore().setDefault(name, "*.internal.*,com.ibm.ejs.*,com.ibm.ws.*,sun.*");
   String value = getPreferenceStore().getString(name);
   if (value.length() == 0) {
    restrictedNames = new String[0];
   } else {
    restrictedNames = StringUtilities.splitString(value, ",", false);
   }
  }
  return restrictedNames;
 }

 public void setRestrictedNames(String[] restrictedNames) {
  String name =
   getPreferenceIdentifier() + RESTRICTED_NAMES;
  getPreferenceStore().setValue(name, StringUtilities.mergeStrings(restrictedNames, ","));
  // This updates the rule's cache, but an auditor that has already built its matchers keeps the
  // old patterns.
  this.restrictedNames = restrictedNames;
 }

 public int getDefaultSeverity() {
  return HIGH_SEVERITY;
 }

 public boolean isAppropriateFor(AnalysisTargetType targetType) {
  if (!(targetType instanceof CompilationUnitAnalysisTargetType)
    && !(targetType instanceof JSPExpressionAnalysisTargetType)) {
   return false;
  }
  return true;
 }

 public boolean isAppropriateFor(AnalysisTarget target) {
  if (!(target instanceof CompilationUnitAnalysisTarget)
    && !(target instanceof JSPExpressionAnalysisTarget)) {
   return false;
  }
  return true;
 }

 public Analyzer createAnalyzer(AnalysisContext context) {
  return new RestrictedPackagesCodeAuditor(this, context, this);
 }

 public static class RestrictedPackagesCodeAuditor extends AbstractCodeAuditor {

  // constructor
  public RestrictedPackagesCodeAuditor(RestrictedPackagesAuditRule rule, AnalysisContext context, AnalysisItem auditItem) {
   super(context, auditItem);
   this.rule = rule;
  }

  final RestrictedPackagesAuditRule rule;
  protected StringMatcher[] restrictedNameMatchers;

  /*
   * Validates the import @param ImportDeclaration node @return boolean - returns true - do not
   * prune the rest of the tree.
   */
  public boolean visit(ImportDeclaration node) {
   // For an on-demand import the name excludes ".*". For example, "import com.ibm.ws.*;" checks
   // "com.ibm.ws." so that the pattern "com.ibm.ws.*" matches it.
   validatePackageName(node.getName(), node.isOnDemand());
   return true;
  }

  /*
   * Validates explicitly used qualified names
   */
  public boolean visit(QualifiedName node) {
   // only the outermost qualified name outside imports and package declarations
   ASTNode parent = node.getParent();
   // Inner parts of a qualified name are skipped, so "java.util.List" is checked once and
   // "java.util" is not checked separately. Imports are handled by their own visit, and package
   // declarations are never checked.
   if (parent instanceof QualifiedName
    || parent instanceof ImportDeclaration
    || parent instanceof PackageDeclaration) {
    return true;
   }

   // Any qualified name is checked, not only type names. A variable access such as "sun.value"
   // also matches "sun.*".
   validatePackageName(node, false /* not on demand */);
   return true;
  }

  /*
   * Validates the package name and adds a violation if it is found to be restricted
   */
  private void validatePackageName(Name name, boolean isOnDemand) {
   String packageName = ASTNodeUtilities.toString(name);
   String packageNameToMatch;

   if (isOnDemand) {
    packageNameToMatch = packageName + '.';
   } else {
    packageNameToMatch = packageName;
   }
   if (isRestrictedName(packageNameToMatch)) {
    int startOffset = name.getStartPosition();
    int endOffset = startOffset + name.getLength();
    addViolation(
     new AuditViolationImpl(
      "com.lanrivia.assist.eclipse.audit.restrictedPackages.restricted",
      getContext(),
      startOffset,
      endOffset,
      new String[] { packageName }));
   }
  }

  /*
   * Matches the package name with the matcher to check if it is restricted or not. @param
   * packageNameToMatch - the package name that is to be matched. @return boolean
   */
  private boolean isRestrictedName(String packageNameToMatch) {
   // check the package name with the matcher and return
   // whether it matches.
   StringMatcher[] matchers = getRestrictedNameMatchers();
   for (int i = 0; i < matchers.length; i++) {
    if (matchers[i].match(packageNameToMatch)) {
     return true;
    }
   }
   return false;
  }

  /*
   * Gets the string matcher for the list of restricted names
   */
  private StringMatcher[] getRestrictedNameMatchers() {
   // Matchers are built once per auditor from the rule's names and then reused for every name
   // checked.
   if (restrictedNameMatchers == null) {
    String[] restrictedNames = rule.getRestrictedNames();
    restrictedNameMatchers = new StringMatcher[restrictedNames.length];
    for (int i = 0; i < restrictedNames.length; i++) {

     String restrictedName = restrictedNames[i];

     // Names without wildcards get *'s around them.
     if (restrictedName.indexOf('*') == -1 && restrictedName.indexOf('?') == -1) {
      restrictedName = "*" + restrictedName + "*";
     }
     restrictedNameMatchers[i] = new StringMatcher(restrictedName, true, false);
    }
   }
   return restrictedNameMatchers;
  }
 }

}
