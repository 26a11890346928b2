/*
 * Flags static fields that are not final, in Java compilation units and JSP declarations. Whether
 * protected and package-private fields are exempt depends on two boolean preferences. Each
 * preference key is the rule's preference identifier plus a suffix, and the default is false. The
 * auditor reads both preferences once, in its constructor. It then checks every visited
 * FieldDeclaration and reports one violation per qualifying declaration. The suggested resolution
 * inserts "final " before the field's type.
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule.security;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.rule.CompilationUnitAuditRule;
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

import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.Modifier;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;

public class StaticFieldSecurityAuditRule extends CompilationUnitAuditRule {
  protected static final String STATICFIELDISNOTFINAL_VIOLATION_ID =
    "com.lanrivia.assist.eclipse.analysis.staticFieldSecurity.staticFieldIsNotFinal";
  protected static final String ALLOWPROTECTED_PREFERENCE_SUFFIX = ".allowProtected";
  protected static final String ALLOWPACKAGE_PREFERENCE_SUFFIX = ".allowPackage";

  /**
   * setDefault is called before the read, so an unset key yields false, meaning protected fields
   * are reported.
   */
  public boolean getAllowProtected() {
    String preferenceName = getPreferenceIdentifier() + ALLOWPROTECTED_PREFERENCE_SUFFIX;
    getPreferenceStore().setDefault(preferenceName, false);
    return getPreferenceStore().getBoolean(preferenceName);
  }

  public void setAllowProtected(boolean value) {
    String preferenceName = getPreferenceIdentifier() + ALLOWPROTECTED_PREFERENCE_SUFFIX;
    getPreferenceStore().setValue(preferenceName, value);
  }

  public boolean getAllowPackage() {
    String preferenceName = getPreferenceIdentifier() + ALLOWPACKAGE_PREFERENCE_SUFFIX;
    getPreferenceStore().setDefault(preferenceName, false);
    return getPreferenceStore().getBoolean(preferenceName);
  }

  public void setAllowPackage(boolean value) {
    String preferenceName = getPreferenceIdentifier() + ALLOWPACKAGE_PREFERENCE_SUFFIX;
    getPreferenceStore().setValue(preferenceName, value);
  }

  /**
   * Accepts only compilation-unit and JSP-declaration target types. Every other target type is
   * rejected.
   */
  public boolean isAppropriateFor(AnalysisTargetType target) {
    if (! (target instanceof CompilationUnitAnalysisTargetType) &&
         ! (target instanceof JSPDeclarationAnalysisTargetType)) {
      return false;
    }
    return true;
  }

  public boolean isAppropriateFor(AnalysisTarget target) {  
	if (! (target instanceof CompilationUnitAnalysisTarget) &&
       ! (target instanceof JSPDeclarationAnalysisTarget)) {
		return false;
	}
    return true;
  }

  public Analyzer createAnalyzer(AnalysisContext context) {
    return new StaticFieldSecurityCodeAuditor(this, context,this);
  }

  public static class StaticFieldSecurityCodeAuditor extends AbstractCodeAuditor {
    /**
     * These are copies taken when the auditor is created, so preference changes made later do not
     * affect an auditor that already exists.
     */
    private final boolean allowProtected;
    private final boolean allowPackage;
    final StaticFieldSecurityAuditRule auditRule;

    public StaticFieldSecurityCodeAuditor(StaticFieldSecurityAuditRule rule, AnalysisContext context,AnalysisItem item) {
      super(context, item);
      this.auditRule = rule;
      // cache rule values 
      allowProtected = rule.getAllowProtected();
      allowPackage = rule.getAllowPackage();
    }

    /**
     * Step through every field declaration in the compilation unit and
     * alert if we should.
     */
    public boolean visit(FieldDeclaration node) {

      // Returns true so that nested types and their fields are still visited.
      if (checkFieldDeclaration(node)) {
        createStaticFieldIsNotFinalViolation(node);
      }
      return true;
    }

    /**
     * Check this declaration to see if the field qualifies
     * for violation
     * @param node - node to check
     * @return boolean - true if violation should occur
     */
    public boolean checkFieldDeclaration(FieldDeclaration node) {
      // Fields declared in interfaces are never reported.
      if (ASTNodeUtilities.isDeclaredInInterface(node)) {
        return false;
      }
      int modifiers = node.getModifiers();
      // Checks run in order: a field must be static and not final to be considered. Then public
      // fields are always reported, protected fields are reported unless allowProtected is set,
      // package-private fields are reported unless allowPackage is set, and private fields are
      // never reported. For example, with allowPackage true, "static int count;" is not reported,
      // but "public static int count;" is.
      if (!Modifier.isStatic(modifiers)) {
        return false;
      } 
      if (Modifier.isFinal(modifiers)) {
        return false;
      }
      if (Modifier.isPublic(modifiers)) {
        // is public, always alert
        return true;
      }
      if (Modifier.isProtected(modifiers)) {
        // is protected, based on preference
        return !allowProtected;
      }
      if (!Modifier.isPrivate(modifiers)) {
        // must be package, based on preference
        return !allowPackage;
      }
      return false;
    }

    public void createStaticFieldIsNotFinalViolation(FieldDeclaration node) {
      // A declaration such as "static int a, b;" is named after its first fragment, "a". The name
      // stays "?" if no VariableDeclarationFragment is found.
      String fieldName = "?";

      List fragments = node.fragments();
      for (Iterator iter = fragments.iterator(); iter.hasNext();) {
        Object each = iter.next();
        if (each instanceof VariableDeclarationFragment) {
          fieldName = ((VariableDeclarationFragment) each).getName().getIdentifier();
          break;
        }
      }
      // The highlight covers the whole declaration, including its modifiers and initializers.
      int startIndex = node.getStartPosition();
      int endIndex = startIndex + node.getLength();
      String modifierName = ASTNodeUtilities.getVisibilityName(node.getModifiers());
      AuditViolationImpl violation = new AuditViolationImpl(
        STATICFIELDISNOTFINAL_VIOLATION_ID,
        getContext(), startIndex, endIndex,
        new String[]{ fieldName, modifierName });
      // The replacement end is set one before the start, at the type's position. For example, with
      // the type at offset 120, the start is 120 and the end is 119, and the text is "final ".
      int typeIndex = node.getType().getStartPosition();
      violation.setResolutionParameter("replacementStart", new Integer(typeIndex));
      violation.setResolutionParameter("replacementEnd", new Integer(typeIndex - 1));
      violation.setResolutionParameter("replacementText", "final ");
      addViolation(violation);
    }
  }
}
