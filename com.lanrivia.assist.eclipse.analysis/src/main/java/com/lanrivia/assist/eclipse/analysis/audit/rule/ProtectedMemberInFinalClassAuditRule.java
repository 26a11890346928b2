/*
 * Flags protected fields and methods declared directly in a final named class, for compilation
 * units and JSP declarations. Each violation covers just the protected keyword and carries
 * "private" as its replacement text. Both visits look up the enclosing type, and only a
 * TypeDeclaration with the final modifier qualifies, so enums and anonymous classes are never
 * reported. Methods that override another method are skipped. A field declaration with several
 * names yields a single violation that lists them all.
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

import org.eclipse.jdt.core.Flags;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;

/**
 * This class implements an audit rule that checks for methods and fields that are declared protected within
 * final classes.<br/>
 */
public class ProtectedMemberInFinalClassAuditRule extends CompilationUnitAuditRule {
  /**
   * This rule is active unless a user turns it off.
   */
  public boolean isEnabledByDefault() {
    return true;
  }

  public boolean isAppropriateFor(AnalysisTargetType type) {
    if (type instanceof CompilationUnitAnalysisTargetType || type instanceof JSPDeclarationAnalysisTargetType) {
      return true;
    }
    return false;
  }
  
  public boolean isAppropriateFor(AnalysisTarget target) {
    if (target instanceof CompilationUnitAnalysisTarget || target instanceof JSPDeclarationAnalysisTarget) {
      return true;
    }
    return false;
  }

  public Analyzer createAnalyzer(AnalysisContext context) {
    return new ProtectedMemberInFinalClassCodeAuditor(this, context, this);
  }
  
  /**
   * Audit class for ProtectedMemberInFinalClassAuditRule.
   */
  public static class ProtectedMemberInFinalClassCodeAuditor extends AbstractCodeAuditor {
    final ProtectedMemberInFinalClassAuditRule rule;
    
    public ProtectedMemberInFinalClassCodeAuditor(
        ProtectedMemberInFinalClassAuditRule rule, AnalysisContext context, AnalysisItem requestor) {
      super(context, requestor);
      this.rule = rule;
    }

    public boolean visit(FieldDeclaration node) {
      // getModifiers() returns a bit set, and Flags.isProtected tests only the protected bit.
      if (Flags.isProtected(node.getModifiers())) {
        ASTNode type = ASTNodeUtilities.getEnclosingType(node);
        if (type instanceof TypeDeclaration && Flags.isFinal(((TypeDeclaration)type).getModifiers())) {
          SimpleName typeNameNode = ((TypeDeclaration)type).getName();
          String typeName = typeNameNode.getIdentifier();
          if (typeName.length() == 0)
            return true;  // Skip types without a name

          // getSource(node) returns the node's text starting at its start position, so offsets in
          // it are relative to node.getStartPosition().
          String nodeSrc = getSource(node);
          // Find the position of the "protected" keyword
          int firstCharacterIndex = skipWhiteSpace(nodeSrc, 0);
          // The offset of the first protected after any leading white space is added to the node
          // start; for "protected int a, b;" at position 100 this gives 100, and the end becomes
          // 109.
          int startIndex = node.getStartPosition() + nodeSrc.indexOf("protected", firstCharacterIndex);
          int endIndex = startIndex + "protected".length();
          
          StringBuffer fieldNames = new StringBuffer();
          List fragments = node.fragments();
          String auditName;
          
          // Every count other than one uses the plural id; for fragments a, b and c the loop
          // builds "a, b, and c", and for two fragments it builds "a, and b".
          if (fragments.size() != 1) {
            auditName = "com.lanrivia.assist.eclipse.audit.protectedInFinalClass.fields";
            int count = fragments.size();
            for (int i=0; i < count; i++) {
              VariableDeclarationFragment fragment = (VariableDeclarationFragment)fragments.get(i);
              if (i == count-1) {
                fieldNames.append(", and ");
              } else if (i > 0) {
                fieldNames.append(", ");
              }
              String name = fragment.getName().getIdentifier();
              fieldNames.append(name);
            }
          } else {
            // With one fragment, the singular id is used and the list holds just that name.
            auditName = "com.lanrivia.assist.eclipse.audit.protectedInFinalClass.field";
            VariableDeclarationFragment fragment = (VariableDeclarationFragment)fragments.get(0);
            fieldNames.append(fragment.getName().getIdentifier());
          }         
          AuditViolationImpl violation = new AuditViolationImpl(
              auditName, getContext(), startIndex, endIndex, new String[] {fieldNames.toString()});
          // The replacement text lets a resolution put private in place of the marked protected
          // keyword span.
          violation.setResolutionParameter("replacementText", "private");
          addViolation(violation);
        }
      }
      return true;
    }
    
    public boolean visit(MethodDeclaration node)
    {
      if (Flags.isProtected(node.getModifiers())) {
        ASTNode type = ASTNodeUtilities.getEnclosingType(node);
        if (type instanceof TypeDeclaration && Flags.isFinal(((TypeDeclaration)type).getModifiers())) {
          // The binding is resolved before the type-name check, because it is needed to test for
          // overriding.
          IMethodBinding binding = node.resolveBinding();
          if (ASTNodeUtilities.overridesMethod(binding)) {
            return true; // An overriding method cannot change the visibility modifier in a more restrictive direction
          }
          
          SimpleName typeNameNode = ((TypeDeclaration)type).getName();
          String typeName = typeNameNode.getIdentifier();
          if (typeName.length() == 0)
            return true;  // Skip types without a name
          
          // The keyword is located in the same way as for fields, so the violation spans only the
          // nine characters of protected.
          String nodeSrc = getSource(node);
          // Find the position of the "protected" keyword
          int firstCharacterIndex = skipWhiteSpace(nodeSrc, 0);
          int startIndex = node.getStartPosition() + nodeSrc.indexOf("protected", firstCharacterIndex);
          int endIndex = startIndex + "protected".length();
          
          // The method's own name is the only message argument.
          AuditViolationImpl violation = new AuditViolationImpl(
              "com.lanrivia.assist.eclipse.audit.protectedInFinalClass.method", getContext(), startIndex, endIndex, new String[] {node.getName().getIdentifier()});
          violation.setResolutionParameter("replacementText", "private");
          addViolation(violation);
        }
      }
            
      // Always returns true, so members of nested types are also visited and checked against their
      // own enclosing type.
      return true;
    }
  }
}
