/*
 * Flags any class, enum or annotation type that declares more constructors than a configurable
 * limit. The rule keeps the limit in its preference store and hands itself to the auditor it
 * creates. The auditor walks the syntax tree and counts the constructor declarations found
 * directly in each type body. It compares that count with the limit, which it reads from the rule
 * at that moment. A type over the limit gets one violation covering its name, with the count as
 * the message argument.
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

public class LargeNumberOfConstructorsAuditRule extends CompilationUnitAuditRule {
  // **************************** Initializing **************************** //

  protected static final String MAX_CONSTRUCTOR_COUNT_PREFERENCE_SUFFIX = ".maxConstructorCount";

  // **************************** Methods **************************** //

  public int getMaxConstructorCount() {
    // The key is the rule's preference identifier plus this suffix; setMaxConstructorCount builds
    // the same key, so the two always address one value.
    final String preferenceName = getPreferenceIdentifier() + MAX_CONSTRUCTOR_COUNT_PREFERENCE_SUFFIX;
    // The default of 10 is registered on every read, so an unset preference reads as 10, while a
    // value stored by setMaxConstructorCount takes precedence.
    getPreferenceStore().setDefault(preferenceName, 10);
    return getPreferenceStore().getInt(preferenceName);
  }

  public void setMaxConstructorCount(int max) {
    final String preferenceName = getPreferenceIdentifier() + MAX_CONSTRUCTOR_COUNT_PREFERENCE_SUFFIX;
    getPreferenceStore().setValue(preferenceName, max);
  }

  /**
   * Accepts compilation unit and JSP declaration target types and rejects any other type; the
   * AnalysisTarget overload below applies the same test to targets.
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
    // The rule is passed twice: once as the source of the limit and once as the auditor's analysis
    // scope item.
    return new LargeNumberOfConstructorsCodeAuditor(this, analysisContext, this);
  }

  // **************************** Inner Classes **************************** //

  public static class LargeNumberOfConstructorsCodeAuditor extends AbstractCodeAuditor {
    final LargeNumberOfConstructorsAuditRule rule;

    // **************************** Initializing **************************** //

    public LargeNumberOfConstructorsCodeAuditor(LargeNumberOfConstructorsAuditRule rule,
        AnalysisContext analysisContext,
        AnalysisItem analysisScope) {
      super(analysisContext, analysisScope);
      this.rule = rule;
    }

    // **************************** Visiting **************************** //

    @Override
    public boolean visit(AnnotationTypeDeclaration node) {
      checkType(node.getName(), node.bodyDeclarations());
      // Returning true keeps the walk going into member types, and each of them is checked against
      // its own body only.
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
      return true;
    }

    // **************************** Utilities **************************** //

    @SuppressWarnings("unchecked")
    private void checkType(SimpleName name, List members) {
      // Only the type's direct body declarations are scanned, so constructors of nested types
      // never add to the enclosing type's count.
      final int childCount = members.size();
      int constructorCount = 0;
      for (int i = 0; i < childCount; i++) {
        final BodyDeclaration childNode = (BodyDeclaration) members.get(i);
        // Fields, nested types and ordinary methods fall through this test and are not counted.
        if ((childNode instanceof MethodDeclaration)
            && ((MethodDeclaration) childNode).isConstructor()) {
          constructorCount++;
        }
      }
      // The limit is re-read for each type and the comparison is strict: with the default 10, a
      // type with 10 constructors passes, and one with 11 is reported with the argument "11".
      if (constructorCount > rule.getMaxConstructorCount()) {
        final int startPosition = name.getStartPosition();
        // The range spans only the type's name, so the marker sits on the name rather than on the
        // whole declaration.
        final int endPosition = startPosition + name.getLength();
        addViolation(new AuditViolationImpl(
            "com.lanrivia.assist.eclipse.audit.largeNumberOfConstructors.tooMany",
            getContext(), startPosition, endPosition, new String[] { Integer.toString(constructorCount) }));
      }
    }
  }
}
