/*
 * Flags any class, enum or annotation type whose body declares more fields than a configurable
 * limit, and can optionally leave static final fields out of the count. The limit and the
 * static-final switch are both kept in the rule's preference store. Each key is the rule's
 * preference identifier plus a suffix, and each getter registers a default before reading. The
 * auditor the rule creates walks the syntax tree and counts the field declarations found directly
 * in each type body. A type over the limit is reported with one violation on its name that carries
 * the count.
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

import java.util.List;

import org.eclipse.jdt.core.dom.AnnotationTypeDeclaration;
import org.eclipse.jdt.core.dom.BodyDeclaration;
import org.eclipse.jdt.core.dom.EnumDeclaration;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.TypeDeclaration;

public class LargeNumberOfFieldsAuditRule extends CompilationUnitAuditRule {
  // **************************** Initializing **************************** //

  protected static final String MAX_FIELD_COUNT_PREFERENCE_SUFFIX = ".maxFieldCount";
  protected static final String INCLUDE_STATIC_FINAL_FIELDS_PREFERENCE_SUFFIX =
      ".includeStaticFinalFields";

  // **************************** Methods **************************** //

  public int getMaxFieldCount() {
    final String preferenceName = getPreferenceIdentifier() + MAX_FIELD_COUNT_PREFERENCE_SUFFIX;
    // An unset key reads as 10; a value stored by setMaxFieldCount takes precedence.
    getPreferenceStore().setDefault(preferenceName, 10);
    return getPreferenceStore().getInt(preferenceName);
  }

  public void setMaxFieldCount(int max) {
    final String preferenceName = getPreferenceIdentifier() + MAX_FIELD_COUNT_PREFERENCE_SUFFIX;
    getPreferenceStore().setValue(preferenceName, max);
  }

  public boolean getIncludeStaticFinalFields() {
    final String preferenceName = getPreferenceIdentifier() + INCLUDE_STATIC_FINAL_FIELDS_PREFERENCE_SUFFIX;
    // Defaults to true, so static final fields are counted unless the setter has stored false.
    getPreferenceStore().setDefault(preferenceName, true);
    return getPreferenceStore().getBoolean(preferenceName);
  }

  public void setIncludeStaticFinalFields(boolean value) {
    final String preferenceName = getPreferenceIdentifier() + INCLUDE_STATIC_FINAL_FIELDS_PREFERENCE_SUFFIX;
    getPreferenceStore().setValue(preferenceName, value);
  }

  /**
   * Accepts only compilation unit and JSP declaration target types; the other overload applies the
   * same filter to targets.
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
    // The rule doubles as the auditor's analysis scope and as the source of both settings.
    return new LargeNumberOfFieldsCodeAuditor(this, analysisContext, this);
  }

  // **************************** Inner Classes **************************** //

  public static class LargeNumberOfFieldsCodeAuditor extends AbstractCodeAuditor {
    final LargeNumberOfFieldsAuditRule rule;

    // **************************** Initializing **************************** //

    public LargeNumberOfFieldsCodeAuditor(LargeNumberOfFieldsAuditRule rule,
        AnalysisContext analysisContext,
        AnalysisItem analysisScope) {
      super(analysisContext, analysisScope);
      this.rule = rule;
    }

    // **************************** Visiting **************************** //

    @Override
    public boolean visit(AnnotationTypeDeclaration node) {
      checkType(node.getName(), node.bodyDeclarations());
      // Returning true lets the walk reach member types, and each of them gets its own separate
      // count.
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
      // Only direct body declarations are scanned, so fields of nested types are counted for those
      // types and not here.
      final int childCount = members.size();
      int fieldCount = 0;
      for (int i = 0; i < childCount; i++) {
        final BodyDeclaration aNode = (BodyDeclaration) members.get(i);
        // A FieldDeclaration counts once however many variables it declares, so `int a, b, c;`
        // adds 1, not 3. Enum constants are not body declarations and never count.
        if (aNode instanceof FieldDeclaration) {
          final FieldDeclaration fieldDeclaration = (FieldDeclaration) aNode;
          // A field is skipped only when static final fields are excluded and the field is both
          // static and final. With the switch off, `static final int A` is skipped, while `static
          // int B` and `final int C` still count. The switch is read from the preference store for
          // every field.
          if (rule.getIncludeStaticFinalFields() || (!ASTNodeUtilities.isStatic(fieldDeclaration))
              || (!ASTNodeUtilities.isFinal(fieldDeclaration))) {
            fieldCount++;
          }
        }
      }
      // The comparison is strict: with the default 10, ten counted fields pass, and eleven produce
      // a violation with the argument "11".
      if (fieldCount > rule.getMaxFieldCount()) {
        final int startPosition = name.getStartPosition();
        // The end offset is the name's start plus its length, so the marker covers just the type
        // name.
        final int endPosition = startPosition + name.getLength();
        addViolation(new AuditViolationImpl(
            "com.lanrivia.assist.eclipse.audit.largeNumberOfFields.tooMany", getContext(),
            startPosition, endPosition, new String[] { Integer.toString(fieldCount) }));
      }
    }
  }
}
