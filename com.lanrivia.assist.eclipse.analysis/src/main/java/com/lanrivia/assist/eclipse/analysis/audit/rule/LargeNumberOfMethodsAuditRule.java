/*
 * Flags any class, enum or annotation type whose body declares more methods than a configurable
 * limit; constructors are not counted. The rule stores the limit in its preference store with a
 * default of 24. It creates an auditor that holds a reference back to the rule. The auditor visits
 * each type declaration, counts the non-constructor method declarations directly in its body, and
 * reads the limit from the rule for the comparison. A type over the limit gets one violation on
 * its name, with the count as the argument.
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

import java.util.List;

import org.eclipse.jdt.core.dom.AnnotationTypeDeclaration;
import org.eclipse.jdt.core.dom.BodyDeclaration;
import org.eclipse.jdt.core.dom.EnumDeclaration;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.TypeDeclaration;

public class LargeNumberOfMethodsAuditRule extends CompilationUnitAuditRule {
  // **************************** Initializing **************************** //

  protected static final String MAX_METHOD_COUNT_PREFERENCE_SUFFIX = ".maxMethodCount";

  // **************************** Methods **************************** //

  public int getMaxMethodCount() {
    final String preferenceName = getPreferenceIdentifier() + MAX_METHOD_COUNT_PREFERENCE_SUFFIX;
    // setDefault runs on each read, so an unset key always yields the default, while a stored
    // value wins.
    getPreferenceStore().setDefault(preferenceName, 24);
    return getPreferenceStore().getInt(preferenceName);
  }

  public void setMaxMethodCount(int max) {
    final String preferenceName = getPreferenceIdentifier() + MAX_METHOD_COUNT_PREFERENCE_SUFFIX;
    getPreferenceStore().setValue(preferenceName, max);
  }

  /**
   * Accepts only compilation unit and JSP declaration target types; the next overload applies the
   * same test to targets.
   */
  public boolean isAppropriateFor(AnalysisTargetType analysisTargetType) {
    if ((!(analysisTargetType instanceof CompilationUnitAnalysisTargetType))
        && (!(analysisTargetType instanceof JSPDeclarationAnalysisTargetType))) { return false; }
    return true;
  }

  public boolean isAppropriateFor(AnalysisTarget analysisTarget) {
    if ((!(analysisTarget instanceof CompilationUnitAnalysisTarget))
        && (!(analysisTarget instanceof JSPDeclarationAnalysisTarget))) { return false; }
    return true;
  }

  public Analyzer createAnalyzer(AnalysisContext analysisContext) {
    // The rule itself is passed both as the rule and as the analysis scope.
    return new LargeNumberOfMethodsCodeAuditor(this, analysisContext, this);
  }

  // **************************** Inner Classes **************************** //

  public static class LargeNumberOfMethodsCodeAuditor extends AbstractCodeAuditor {
    final LargeNumberOfMethodsAuditRule rule;

    // **************************** Initializing **************************** //

    public LargeNumberOfMethodsCodeAuditor(LargeNumberOfMethodsAuditRule rule,
        AnalysisContext analysisContext,
        AnalysisItem analysisScope) {
      super(analysisContext, analysisScope);
      this.rule = rule;
    }

    // **************************** Visiting **************************** //

    @Override
    public boolean visit(AnnotationTypeDeclaration node) {
      checkType(node.getName(), node.bodyDeclarations());
      return true;
    }

    @Override
    public boolean visit(EnumDeclaration node) {
      checkType(node.getName(), node.bodyDeclarations());
      return true;
    }

    @Override
    public boolean visit(TypeDeclaration node) {
      checkType(node.getName(), node.bodyDeclarations());
      // Returning true keeps visiting nested types, so each of them is checked on its own.
      return true;
    }

    private void checkType(SimpleName name, List members) {
      // Only direct members are scanned; methods of nested classes, and of anonymous classes
      // inside method bodies, do not count toward this type.
      final int childCount = members.size();
      int methodCount = 0;
      for (int i = 0; i < childCount; i++) {
        final BodyDeclaration aNode = (BodyDeclaration) members.get(i);
        // Constructors are excluded from the count. Annotation type elements are
        // AnnotationTypeMemberDeclaration nodes rather than MethodDeclaration nodes, so they are
        // never counted.
        if ((aNode instanceof MethodDeclaration)
            && (!((MethodDeclaration) aNode).isConstructor())) {
          methodCount++;
        }
      }
      // The comparison is strict against the limit read now: with 24, a type with 24 methods
      // passes, and one with 25 is reported as "25".
      if (methodCount > rule.getMaxMethodCount()) {
        final int startPosition = name.getStartPosition();
        // The range runs from the name's start through its length, so the marker spans only the
        // type name.
        final int endPosition = startPosition + name.getLength();
        addViolation(new AuditViolationImpl(
            "com.lanrivia.assist.eclipse.audit.largeNumberOfMethods.tooMany", getContext(),
            startPosition, endPosition, new String[] { Integer.toString(methodCount) }));
      }
    }
  }
}
