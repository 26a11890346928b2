/*
 * Walks a compilation unit's syntax tree and computes, for each method and, when enabled, each
 * instance initializer and instance field, a complexity that starts at 1 and grows with each
 * decision node inside it. Member visits push a counter and the node onto two parallel stacks,
 * decision visits add to the innermost counter, and the matching endVisit pops both and records
 * the value as a CyclomaticComplexityData under the scope found for the member's Java element.
 * Nested members, such as methods of anonymous classes, get their own stack entries, so their
 * decisions are not credited to the enclosing member. The include flags are read as nodes are
 * visited, so a change affects only nodes visited afterwards.
 */
package com.lanrivia.assist.eclipse.analysis.metrics.collector;

import com.lanrivia.assist.eclipse.core.util.IntStack;

import java.util.Stack;

import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IMember;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.CatchClause;
import org.eclipse.jdt.core.dom.ConditionalExpression;
import org.eclipse.jdt.core.dom.DoStatement;
import org.eclipse.jdt.core.dom.EnhancedForStatement;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.ForStatement;
import org.eclipse.jdt.core.dom.IfStatement;
import org.eclipse.jdt.core.dom.InfixExpression;
import org.eclipse.jdt.core.dom.Initializer;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.Modifier;
import org.eclipse.jdt.core.dom.SwitchCase;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;
import org.eclipse.jdt.core.dom.WhileStatement;

/**
 * Collects the cyclomatic complexity of each method: one plus the number of decisions in it (if,
 * for, while and do statements, and as configured case labels, catch clauses, conditional
 * operators and conditional and/or operators). Instance fields and instance initializers are
 * counted as members when so configured. The data of each member is held under its type.
 */
public class CyclomaticComplexityDataCollector extends CompilationUnitDataCollector
{
   /**
    * Defaults: fields and instance initializers are not counted as members; case labels, catch
    * clauses, the ?: operator and the && and || operators are counted as decisions.
    */
   private boolean includeInstanceFields = false;
   private boolean includeInstanceFieldsWithoutInitializers = false;
   private boolean includeInstanceInitializers = false;
   private boolean includeCaseClauses = true;
   private boolean includeCatchClauses = true;
   private boolean includeConditionalOperator = true;
   private boolean includeConditionalLogicOperators = true;

   /**
    * The complexity of each member being visited, innermost on top.
    */
   private final IntStack complexities = new IntStack();

   /**
    * The member nodes being counted, in step with the complexities.
    */
   private final Stack members = new Stack();

   public CyclomaticComplexityDataCollector()
   {
      new CyclomaticComplexityData(getRootDataHolder());
   }

   public void setIncludeInstanceFields(boolean include) { includeInstanceFields = include; }

   public void setIncludeInstanceFieldsWithoutInitializers(boolean include) { includeInstanceFieldsWithoutInitializers = include; }

   public void setIncludeInstanceInitializers(boolean include) { includeInstanceInitializers = include; }

   public void setIncludeCaseClauses(boolean include) { includeCaseClauses = include; }

   public void setIncludeCatchClauses(boolean include) { includeCatchClauses = include; }

   public void setIncludeConditionalOperator(boolean include) { includeConditionalOperator = include; }

   public void setIncludeConditionalLogicOperators(boolean include) { includeConditionalLogicOperators = include; }

// -----------------------------------------------------------------------------------------------
// Members
// -----------------------------------------------------------------------------------------------

   public boolean visit(MethodDeclaration node)
   {
      startMember(node);
      return true;
   }

   public void endVisit(MethodDeclaration node)
   {
      endMember(node);
   }

   public boolean visit(Initializer node)
   {
      if (includeInstanceInitializers && !Modifier.isStatic(node.getModifiers())) startMember(node);
      return true;
   }

   public void endVisit(Initializer node)
   {
      endMember(node);
   }

   public boolean visit(VariableDeclarationFragment node)
   {
      if (isCountedField(node)) startMember(node);
      return true;
   }

   public void endVisit(VariableDeclarationFragment node)
   {
      endMember(node);
   }

   private boolean isCountedField(VariableDeclarationFragment node)
   {
      // Local variables are excluded because their fragments sit under a statement, not a
      // FieldDeclaration; static fields are excluded next.
      if (!includeInstanceFields || !(node.getParent() instanceof FieldDeclaration)) return false;
      if (Modifier.isStatic(((FieldDeclaration) node.getParent()).getModifiers())) return false;
      // A field without an initializer holds no decisions, so it counts, with complexity 1, only
      // when that is separately enabled.
      return node.getInitializer() != null || includeInstanceFieldsWithoutInitializers;
   }

   private void startMember(ASTNode node)
   {
      // Every member starts at 1, so a member with no decisions has complexity 1.
      complexities.push(1);
      members.push(node);
   }

   /**
    * Record the complexity of the member, if the node is the member being counted.
    */
   private void endMember(ASTNode node)
   {
      // endVisit runs for every initializer and fragment, including those that never started a
      // member, so only the node on top of the stack is ended; any other node leaves both stacks
      // untouched.
      if (members.isEmpty() || members.peek() != node) return;
      members.pop();
      int complexity = complexities.pop();
      IJavaElement element = getJavaElementFor(node);
      // Only member elements other than types are recorded; for any other element the popped value
      // is discarded.
      if (element instanceof IMember && !(element instanceof IType)) {
         new CyclomaticComplexityData(findScopeFor(element)).addComplexity(complexity);
      }
   }

   private void addDecisions(int count)
   {
      // When no member is open, for example inside a static initializer of a top-level type, the
      // decisions are discarded.
      if (complexities.size() > 0) complexities.increment(count);
   }

// -----------------------------------------------------------------------------------------------
// Decisions
// -----------------------------------------------------------------------------------------------

   public boolean visit(IfStatement node)
   {
      addDecisions(1);
      return true;
   }

   public boolean visit(ForStatement node)
   {
      addDecisions(1);
      return true;
   }

   public boolean visit(EnhancedForStatement node)
   {
      addDecisions(1);
      return true;
   }

   public boolean visit(WhileStatement node)
   {
      addDecisions(1);
      return true;
   }

   public boolean visit(DoStatement node)
   {
      addDecisions(1);
      return true;
   }

   public boolean visit(SwitchCase node)
   {
      // Only non-default labels count as decisions.
      if (includeCaseClauses && !node.isDefault()) addDecisions(1);
      return true;
   }

   public boolean visit(CatchClause node)
   {
      if (includeCatchClauses) addDecisions(1);
      return true;
   }

   public boolean visit(ConditionalExpression node)
   {
      if (includeConditionalOperator) addDecisions(1);
      return true;
   }

   public boolean visit(InfixExpression node)
   {
      InfixExpression.Operator operator = node.getOperator();
      if (includeConditionalLogicOperators
          && (operator == InfixExpression.Operator.CONDITIONAL_AND || operator == InfixExpression.Operator.CONDITIONAL_OR)) {
         // One node holds a chain of the same operator: a && b && c has two operands plus one
         // extended operand, so it adds 2, one for each operator.
         addDecisions(1 + node.extendedOperands().size());
      }
      return true;
   }
}
