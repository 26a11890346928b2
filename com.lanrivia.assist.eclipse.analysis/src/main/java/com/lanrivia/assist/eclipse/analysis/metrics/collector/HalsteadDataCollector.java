/*
 * Walks the JDT syntax tree of each compilation unit and counts Halstead operators and operands
 * into HalsteadData objects arranged by scope. A compilation unit, each type declaration that
 * resolves to an IType, and each method, initializer and field declaration fragment gets a holder
 * carrying a fresh HalsteadData, pushed on the inherited stack while its subtree is visited. Every
 * recordOperator or recordOperand call writes to the data object of whichever holder is on top, so
 * a token is counted in the innermost open scope. All data objects share one TokenTable, so equal
 * token strings map to the same entry across scopes. Method, initializer and field holders are
 * saved on exit only if they hold data, and type holders have mergeWithChildren called on them.
 */
package com.lanrivia.assist.eclipse.analysis.metrics.collector;

import com.lanrivia.assist.eclipse.analysis.engine.data.ScopedDataHolder;
import com.lanrivia.assist.eclipse.analysis.util.TokenTable;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.AnnotationTypeDeclaration;
import org.eclipse.jdt.core.dom.AnonymousClassDeclaration;
import org.eclipse.jdt.core.dom.ArrayAccess;
import org.eclipse.jdt.core.dom.ArrayCreation;
import org.eclipse.jdt.core.dom.AssertStatement;
import org.eclipse.jdt.core.dom.Assignment;
import org.eclipse.jdt.core.dom.BooleanLiteral;
import org.eclipse.jdt.core.dom.BreakStatement;
import org.eclipse.jdt.core.dom.CastExpression;
import org.eclipse.jdt.core.dom.CharacterLiteral;
import org.eclipse.jdt.core.dom.ClassInstanceCreation;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.ConditionalExpression;
import org.eclipse.jdt.core.dom.ConstructorInvocation;
import org.eclipse.jdt.core.dom.ContinueStatement;
import org.eclipse.jdt.core.dom.DoStatement;
import org.eclipse.jdt.core.dom.EnumDeclaration;
import org.eclipse.jdt.core.dom.FieldAccess;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.ForStatement;
import org.eclipse.jdt.core.dom.IfStatement;
import org.eclipse.jdt.core.dom.InfixExpression;
import org.eclipse.jdt.core.dom.Initializer;
import org.eclipse.jdt.core.dom.InstanceofExpression;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.Name;
import org.eclipse.jdt.core.dom.NullLiteral;
import org.eclipse.jdt.core.dom.NumberLiteral;
import org.eclipse.jdt.core.dom.PostfixExpression;
import org.eclipse.jdt.core.dom.PrefixExpression;
import org.eclipse.jdt.core.dom.ReturnStatement;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.StringLiteral;
import org.eclipse.jdt.core.dom.SuperConstructorInvocation;
import org.eclipse.jdt.core.dom.SuperFieldAccess;
import org.eclipse.jdt.core.dom.SuperMethodInvocation;
import org.eclipse.jdt.core.dom.SwitchStatement;
import org.eclipse.jdt.core.dom.SynchronizedStatement;
import org.eclipse.jdt.core.dom.ThisExpression;
import org.eclipse.jdt.core.dom.ThrowStatement;
import org.eclipse.jdt.core.dom.TryStatement;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jdt.core.dom.TypeLiteral;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;
import org.eclipse.jdt.core.dom.WhileStatement;

/**
 * Collects and stores the operators and operands used to calculate the Halstead metrics.
 *  
 * <p>Call <code>getRootDataHolder()</code> to obtain the collected
 * <code>HalsteadData</code> objects.</p>
 * 
 * @see com.lanrivia.assist.eclipse.analysis.engine.data.DataObject
 * @see com.lanrivia.assist.eclipse.analysis.engine.data.ScopedDataHolder
 */
public class HalsteadDataCollector extends CompilationUnitDataCollector {

  /**
   * Shared by every HalsteadData this collector creates, so the unique-operator and unique-operand
   * sets in all scopes are built from the same table; analysisEnded sets it to null.
   */
  protected TokenTable tokenTable = new TokenTable();
  
  /**
   * Creates a Halstead data collector.
   */
  public HalsteadDataCollector() {
    // The new object is not kept in a field; analysisEnded reaches it later through
    // getRootDataHolder().getDataObject().
    new HalsteadData(getRootDataHolder(), tokenTable);
  }
  
  //* AST traversal
  public boolean visit(AnonymousClassDeclaration node) {
    // Anonymous, annotation, enum and ordinary type declarations all go through enterType and
    // exitType, which push and pop only when the node resolves to an IType.
    return enterType(node);
  }

  public void endVisit(AnonymousClassDeclaration node) {
    exitType(node);
  }

  public boolean visit(AnnotationTypeDeclaration node) {
    return enterType(node);
  }

  public void endVisit(AnnotationTypeDeclaration node) {
    exitType(node);
  }

  public boolean visit(ArrayAccess node) {
    // Each a[i] counts one "[]" operator; the array and index expressions are visited as children
    // and add their own operands.
    recordOperator("[]");
    return true;
  }

  public boolean visit(ArrayCreation node) {
    recordOperator("new");
    return true;
  }

  public boolean visit(AssertStatement node) {
    recordOperator("assert");
    return true;
  }

  /**
   * The operator's toString gives its source token, so x += 1 records "+=" and x = 1 records "=";
   * the two count as different unique operators.
   */
  public boolean visit(Assignment node) {
    recordOperator(node.getOperator().toString());
    return true;
  }

  public boolean visit(BooleanLiteral node) {
    // Mapping the value to a fixed string makes every true literal, in any scope, share one token.
    recordOperand(node.booleanValue() ? "true" : "false");
    return true;
  }

  public boolean visit(BreakStatement node) {
    recordOperator("break");
    return true;
  }

  public boolean visit(CastExpression node) {
    recordOperator("()");
    return true;
  }

  public boolean visit(CharacterLiteral node) {
    // The escaped value keeps its quotes, so the character 'a' and the string "a" count as two
    // distinct operands.
    recordOperand(node.getEscapedValue());
    return true;
  }

  public boolean visit(ClassInstanceCreation node) {
    recordOperator("new");
    return true;
  }

  /* (non-Javadoc)
   * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.CompilationUnit) */
  public boolean visit(CompilationUnit node) {
    // The unit's holder is looked up rather than created here, then gets its own HalsteadData and
    // stays on top of the stack for the whole unit.
    ICompilationUnit element = getJavaElementFor(node);
    ScopedDataHolder currentScope = findScopeFor(element);
    new HalsteadData(currentScope, tokenTable);
    push(currentScope);
    return true;
  }

  /* (non-Javadoc)
   * @see org.eclipse.jdt.core.dom.ASTVisitor#endVisit(org.eclipse.jdt.core.dom.CompilationUnit) 
   */
  public void endVisit(CompilationUnit node) {
    // Pops the holder pushed in visit(CompilationUnit), keeping the stack balanced; unlike method
    // scopes it is not passed to saveData, and both it and the root have their data object
    // cleared.
    ScopedDataHolder currentScope = pop();
    currentScope.clearDataObject();
    getRootDataHolder().clearDataObject();
  }

  /* (non-Javadoc)
   * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.ConditionalExpression) */
  public boolean visit(ConditionalExpression node) {
    recordOperator("?:");
    return true;
  }

  public boolean visit(ConstructorInvocation node) {
    recordOperator("call");
    return true;
  }

  public boolean visit(ContinueStatement node) {
    recordOperator("continue");
    return true;
  }

  public boolean visit(DoStatement node) {
    recordOperator("do");
    return true;
  }

  public boolean visit(EnumDeclaration node) {
    return enterType(node);
  }

  public void endVisit(EnumDeclaration node) {
    exitType(node);
  }

  public boolean visit(FieldAccess node) {
    recordOperator(".");
    return true;
  }

  /* (non-Javadoc)
   * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(VariableDeclarationFragment) */
  public boolean visit(VariableDeclarationFragment node) {
    // Only field fragments get their own scope; a local variable fragment records into the method
    // or initializer holder already on top.
    if (node.getParent() instanceof FieldDeclaration) {
      ScopedDataHolder holder = new ScopedDataHolder(node);
      new HalsteadData(holder, tokenTable);
      push(holder);
    }
    // Recorded after the push, so a field initializer's "=" lands in the field's own holder; for
    // private int a = 1, b; the holder for a gets "=", "a" and "1", and the holder for b gets only
    // "b".
    if (node.getInitializer() != null) {
      recordOperator("=");
    }
    return true;
  }

  /* (non-Javadoc)
   * @see org.eclipse.jdt.core.dom.ASTVisitor#endVisit(VariableDeclarationFragment) 
   */
  public void endVisit(VariableDeclarationFragment node) {
    // Uses the same parent test as the visit so every push has a matching pop; a holder with no
    // data is dropped instead of saved.
    if (node.getParent() instanceof FieldDeclaration) {
      ScopedDataHolder holder = pop();
      if (holder.hasData()) {
        saveData(holder);
      }
    }
  }

  public boolean visit(ForStatement node) {
    recordOperator("for");
    return true;
  }

  /* (non-Javadoc)
   * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.IfStatement) */
  public boolean visit(IfStatement node) {
    recordOperator("if");
    return true;
  }

  public boolean visit(InfixExpression node) {
    // An expression like a + b + c arrives as one node with one extended operand, so the loop
    // records "+" a second time and the count matches the two operators in the source.
    recordOperator(node.getOperator().toString());
    for (int i = 0; i < node.extendedOperands().size(); i++) {
      recordOperator(node.getOperator().toString());
    }
    return true;
  }

  public boolean visit(InstanceofExpression node) {
    recordOperator("instanceof");
    return true;
  }

  public boolean visit(Initializer node) {
    // Initializer blocks get their own scope, as methods do, so their tokens are counted apart
    // from field and method scopes.
    ScopedDataHolder holder = new ScopedDataHolder(node);
    new HalsteadData(holder, tokenTable);
    push(holder);
    return true;
  }

  public void endVisit(Initializer node) {
    ScopedDataHolder holder = pop();
    if (holder.hasData()) {
      saveData(holder);
    }
  }

  public boolean visit(MethodDeclaration node) {
    ScopedDataHolder holder = new ScopedDataHolder(node);
    new HalsteadData(holder, tokenTable);
    push(holder);
    return true;
  }

  public void endVisit(MethodDeclaration node) {
    ScopedDataHolder holder = pop();
    if (holder.hasData()) {
      saveData(holder);
    }
  }

  public boolean visit(MethodInvocation node) {
    recordOperator("call");
    return true;
  }

  public boolean visit(NullLiteral node) {
    recordOperand("null");
    return true;
  }

  public boolean visit(NumberLiteral node) {
    // The token keeps the source spelling, so 10 and 0xA are two different operands although their
    // values are equal.
    recordOperand(node.getToken());
    return true;
  }

  public boolean visit(PostfixExpression node) {
    recordOperator(node.getOperator().toString());
    return true;
  }

  public boolean visit(PrefixExpression node) {
    recordOperator(node.getOperator().toString());
    return true;
  }

  public boolean visit(ReturnStatement node) {
    recordOperator("return");
    return true;
  }

  public boolean visit(SimpleName node) {
    // Every simple name counts as an operand, including method and type names; foo(x) records the
    // operator "call" and the operands "foo" and "x".
    recordOperand(node.getIdentifier());
    return true;
  }

  public boolean visit(StringLiteral node) {
    recordOperand(node.getEscapedValue());
    return true;
  }

  public boolean visit(SuperConstructorInvocation node) {
    recordOperand("super");
    recordOperator("call");
    return true;
  }

  public boolean visit(SuperFieldAccess node) {
    recordOperand("super");
    recordOperator(".");
    return true;
  }

  public boolean visit(SuperMethodInvocation node) {
    recordOperator("call");
    return true;
  }

  public boolean visit(SwitchStatement node) {
    recordOperator("switch");
    return true;
  }

  public boolean visit(SynchronizedStatement node) {
    recordOperator("synchronized");
    return true;
  }

  public boolean visit(ThisExpression node) {
    // For Outer.this the qualifier adds a "." operator, and the SimpleName visit of the child adds
    // the operand "Outer".
    Name qualifier = node.getQualifier();
    if (qualifier != null) {
      recordOperator(".");
    }
    recordOperand("this");
    return true;
  }

  public boolean visit(ThrowStatement node) {
    recordOperator("throw");
    return true;
  }

  public boolean visit(TryStatement node) {
    recordOperator("try");
    return true;
  }

  public boolean visit(TypeDeclaration node) {
    return enterType(node);
  }

  public void endVisit(TypeDeclaration node) {
    exitType(node);
  }

  public boolean visit(TypeLiteral node) {
    recordOperator(".class");
    return true;
  }

  public boolean visit(WhileStatement node) {
    recordOperator("while");
    return true;
  }

  //* Helper methods
  /**
   * Forces the root data to be computed, then releases the cached token data.
   */
  public void analysisEnded() {
    // Must be the last call on the collector: after tokenTable is null, any HalsteadData created
    // by a later visit would get no table to look tokens up in.
    getRootDataHolder().getDataObject();
    getRootDataHolder().flushCachedData();
    tokenTable = null;
  }
  
  private boolean enterType(ASTNode node) {
    IJavaElement element = getJavaElementFor(node);
    // A node that does not resolve to an IType is entered without a push, so its tokens fall into
    // whichever holder is already on top.
    if (!(element instanceof IType)) return true;
    ScopedDataHolder currentScope = findScopeFor((IType)element);
    new HalsteadData(currentScope, tokenTable);
    push(currentScope);
    return true;
  }
  
  private void exitType(ASTNode node) {
    IJavaElement element = getJavaElementFor(node);
    // Repeats the test from enterType so a pop happens exactly when a push did.
    if (!(element instanceof IType)) return;
    ScopedDataHolder currentScope = pop();
    currentScope.mergeWithChildren();
  }
  
  protected void recordOperator(String operator) {
    // The cast holds because every holder this class pushes got a HalsteadData just before the
    // push.
    HalsteadData data = (HalsteadData)peek().getDataObject();
    data.recordOperator(operator);
  }
  
  protected void recordOperand(String operand) {
    HalsteadData data =(HalsteadData)peek().getDataObject();
    data.recordOperand(operand);
  }
}
