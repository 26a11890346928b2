/*
 * Reports the final modifier on a method whose enclosing type is a class declared final, where the
 * modifier adds nothing because the class cannot be subclassed. For each such method it finds the
 * "final" keyword in the method's source and reports the keyword's five characters. It also
 * records a deletion range that extends over the whitespace following the keyword, for use by a
 * resolution. It applies to compilation unit and JSP declaration targets.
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

import java.util.Iterator;

import org.eclipse.jdt.core.Flags;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.Modifier;
import org.eclipse.jdt.core.dom.TypeDeclaration;

/**
 * Detect unnecessary final methods in final class 
 */

public class UnnecessaryFinalMethodAuditRule extends CompilationUnitAuditRule {
  
  /**
   * The rule is on unless the user turns it off.
   */
  public boolean isEnabledByDefault() {
    return true;
  }

  public boolean isAppropriateFor(AnalysisTargetType targetType) {
    if (targetType instanceof CompilationUnitAnalysisTargetType ||
        targetType instanceof JSPDeclarationAnalysisTargetType) {
      return true;
    } else {
      return false;
    }
  }
  
  public boolean isAppropriateFor(AnalysisTarget target) {
    if (target instanceof CompilationUnitAnalysisTarget ||
        target instanceof JSPDeclarationAnalysisTarget) {
      return true;
    } else {
      return false;
    }
  }
  
  public Analyzer createAnalyzer(AnalysisContext context) {
    return new UnnecessaryFinalMethodCodeAuditor(this, context, this);
  }
  
  //////////////////////////////////////////////////////////////////////////////
  
  public static class UnnecessaryFinalMethodCodeAuditor extends AbstractCodeAuditor {

    final UnnecessaryFinalMethodAuditRule rule;

    public UnnecessaryFinalMethodCodeAuditor(UnnecessaryFinalMethodAuditRule rule, AnalysisContext context, AnalysisItem item) {
      super(context, item);
      this.rule = rule;
    }
    
    /**
     * Returning true in all cases keeps the walk going into nested and local types.
     */
    public boolean visit(MethodDeclaration node) {
      if (Flags.isFinal(node.getModifiers())) {
        ASTNode enclosingType = ASTNodeUtilities.getEnclosingType(node);
        // Only a TypeDeclaration enclosing type is checked, so methods in enums or anonymous
        // classes are never reported.
        if (enclosingType instanceof TypeDeclaration &&
            Flags.isFinal(((TypeDeclaration) enclosingType).getModifiers())) {
          String source = getSource(node);
          // Offsets in this method are relative to the start of the method's source.
          int index = skipWhiteSpace(source, 0);
          for (Iterator it = node.modifiers().iterator(); it.hasNext();) {
            Object modifier = it.next();
            if (modifier instanceof Modifier && ((Modifier) modifier).isFinal()) {
              // Starting the search at the final modifier's own node skips any earlier "final"
              // text in the method's range, such as in its Javadoc.
              index = ((Modifier) modifier).getStartPosition() - node.getStartPosition();
            }
          }
          index = source.indexOf("final", index);  //$NON-NLS-1$
          int startIndex = node.getStartPosition() + index;
          // 5 is the length of "final", so the reported range is exactly the keyword.
          int endIndex = startIndex + 5;
          index = index + 5;
          // Advances past whitespace after the keyword, stopping at the next token or at the end
          // of the source.
          while (index < source.length()) {
            if (Character.isWhitespace(source.charAt(index))) {
              index++;
            } else {
              break;
            }
          }
          AuditViolationImpl violation = new AuditViolationImpl(
            "com.lanrivia.assist.eclipse.audit.unnecessaryFinalMethod.unnecessary",  //$NON-NLS-1$
            getContext(), startIndex, endIndex, new String[] {node.getName().getIdentifier()});
          violation.setResolutionParameter("deletionStart", new Integer(startIndex));  //$NON-NLS-1$
          // Example: in "public final  void m()", with "final" at offset 7, endIndex is start+12,
          // the loop stops at 14 on 'v', and deletionEnd is start+13, the last whitespace
          // character.
          violation.setResolutionParameter("deletionEnd", new Integer(node.getStartPosition() + index - 1));  //$NON-NLS-1$
          addViolation(violation);
        }
      }
      return true;
    }
    
  }
  
  //////////////////////////////////////////////////////////////////////////////
  
}
