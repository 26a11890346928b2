/*
 * Serves as the base for audit rules that report any expression for which one of a set of
 * AstNodeReplacement objects offers replacement text. Concrete rules build a
 * ReplaceExpressionCodeAuditor with their replacements and a violation identifier. The auditor's
 * visit methods send many kinds of expression nodes to one check, which asks each replacement in
 * array order. The first non-null answer becomes a violation spanning the expression; it carries
 * the original source and the replacement as message arguments and as resolution text.
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditContext;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.util.AstNodeReplacement;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;

import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ArrayAccess;
import org.eclipse.jdt.core.dom.ArrayCreation;
import org.eclipse.jdt.core.dom.ArrayInitializer;
import org.eclipse.jdt.core.dom.Assignment;
import org.eclipse.jdt.core.dom.BooleanLiteral;
import org.eclipse.jdt.core.dom.CastExpression;
import org.eclipse.jdt.core.dom.CharacterLiteral;
import org.eclipse.jdt.core.dom.ClassInstanceCreation;
import org.eclipse.jdt.core.dom.ConditionalExpression;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.FieldAccess;
import org.eclipse.jdt.core.dom.InfixExpression;
import org.eclipse.jdt.core.dom.InstanceofExpression;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.NullLiteral;
import org.eclipse.jdt.core.dom.NumberLiteral;
import org.eclipse.jdt.core.dom.ParenthesizedExpression;
import org.eclipse.jdt.core.dom.PostfixExpression;
import org.eclipse.jdt.core.dom.PrefixExpression;
import org.eclipse.jdt.core.dom.QualifiedName;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.StringLiteral;
import org.eclipse.jdt.core.dom.SuperFieldAccess;
import org.eclipse.jdt.core.dom.SuperMethodInvocation;
import org.eclipse.jdt.core.dom.ThisExpression;
import org.eclipse.jdt.core.dom.TypeLiteral;
import org.eclipse.jdt.core.dom.VariableDeclarationExpression;

abstract public class ReplaceExpressionAuditRule extends CompilationUnitAuditRule {

 // constants
 protected static final AST AST_ROOT = AST.newAST(3);

 /**
  * One auditor serves one analysis context, and every check it runs uses the replacements and
  * violation identifier given at construction.
  */
 public static class ReplaceExpressionCodeAuditor extends AbstractCodeAuditor {

  // constructor
  public ReplaceExpressionCodeAuditor(
   ReplaceExpressionAuditRule rule,
   AnalysisContext context,
   AnalysisItem codeAuditor,
   AstNodeReplacement[] replacements,
   String violationId) {
   // The codeAuditor argument is the analysis item passed to the superclass.
   super(context, codeAuditor);
   this.rule = rule;
   this.replacements = replacements;
   this.violationId = violationId;
  }

  // instance variables
  final ReplaceExpressionAuditRule rule;
  /**
   * Array order decides which replacement wins when several apply to the same expression; an empty
   * array reports nothing.
   */
  protected AstNodeReplacement[] replacements;
  /**
   * Every violation from this auditor uses this identifier.
   */
  protected String violationId;

  /**
   * Each visit method returns checkExpression's result, which is always true, so children are
   * visited too; in a + b the infix expression and each operand are all offered to the
   * replacements.
   */
  public boolean visit(ArrayAccess node) {
   return checkExpression(node);
  }

  public boolean visit(ArrayCreation node) {
   return checkExpression(node);
  }

  public boolean visit(ArrayInitializer node) {
   return checkExpression(node);
  }

  public boolean visit(Assignment node) {
   return checkExpression(node);
  }

  public boolean visit(BooleanLiteral node) {
   return checkExpression(node);
  }

  public boolean visit(CastExpression node) {
   return checkExpression(node);
  }

  public boolean visit(CharacterLiteral node) {
   return checkExpression(node);
  }

  public boolean visit(ClassInstanceCreation node) {
   return checkExpression(node);
  }

  public boolean visit(ConditionalExpression node) {
   return checkExpression(node);
  }

  public boolean visit(FieldAccess node) {
   return checkExpression(node);
  }

  public boolean visit(InfixExpression node) {
   return checkExpression(node);
  }

  public boolean visit(InstanceofExpression node) {
   return checkExpression(node);
  }

  /**
   * A call's own method name is a SimpleName and is visited as well, so replacements also see
   * names that are not variables.
   */
  public boolean visit(MethodInvocation node) {
   return checkExpression(node);
  }

  public boolean visit(NullLiteral node) {
   return checkExpression(node);
  }

  public boolean visit(NumberLiteral node) {
   return checkExpression(node);
  }

  public boolean visit(ParenthesizedExpression node) {
   return checkExpression(node);
  }

  public boolean visit(PostfixExpression node) {
   return checkExpression(node);
  }

  public boolean visit(PrefixExpression node) {
   return checkExpression(node);
  }

  /**
   * Qualifier parts are visited too, so a.b.c is checked as a.b.c, then a.b, then a, b and c.
   */
  public boolean visit(QualifiedName node) {
   return checkExpression(node);
  }

  public boolean visit(SimpleName node) {
   return checkExpression(node);
  }

  public boolean visit(StringLiteral node) {
   return checkExpression(node);
  }

  public boolean visit(SuperFieldAccess node) {
   return checkExpression(node);
  }

  public boolean visit(SuperMethodInvocation node) {
   return checkExpression(node);
  }

  public boolean visit(ThisExpression node) {
   return checkExpression(node);
  }

  public boolean visit(TypeLiteral node) {
   return checkExpression(node);
  }

  public boolean visit(VariableDeclarationExpression node) {
   return checkExpression(node);
  }

  /**
   * Returns true in every case; the result only keeps traversal going.
   */
  protected boolean checkExpression(Expression expression) {
   for (int k = 0; k < replacements.length; k++) {
    // The context must be an AuditContext or the cast throws ClassCastException; each replacement
    // receives the expression and the full source text from that context.
    String replacement =
     replacements[k].replacementFor(expression, ((AuditContext) context).getSource());
    if (replacement != null) {
     int startOffset = expression.getStartPosition();
     int endOffset = startOffset + expression.getLength();
     // The message arguments are the expression's current source and its proposed replacement, in
     // that order.
     AuditViolationImpl violation =
      new AuditViolationImpl(violationId, getContext(), startOffset, endOffset, new String[] {
       getSource(expression),
       replacement });
     // The resolution gets only the new text; the span it replaces is the violation's own start
     // and end.
     violation.setResolutionParameter("replacementText", replacement);
     addViolation(violation);
     // Stopping at the first match means one expression yields at most one violation, even when
     // later replacements would also apply.
     return true;
    }
   }
   return true;
  }

 }

}
