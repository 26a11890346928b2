package com.lanrivia.assist.eclipse.analysis.metrics.collector;

import com.lanrivia.assist.eclipse.analysis.engine.compilationunit.CompilationUnitAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.data.ScopedDataHolder;
import com.lanrivia.assist.eclipse.analysis.util.ASTNodeUtilities;
import com.lanrivia.assist.eclipse.core.util.IntStack;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.AnnotationTypeDeclaration;
import org.eclipse.jdt.core.dom.AnonymousClassDeclaration;
import org.eclipse.jdt.core.dom.EnumDeclaration;
import org.eclipse.jdt.core.dom.Initializer;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.Statement;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;

/**
 * StatementCountDataCollector is a data collector that collects data on executable statements in a 
 * CompilationUnitAnalysisTarget.  Statement counts are recorded for methods only; statements in
 * variable declaration fragments and initializers are counted separately and discarded.  It
 * collects the following data:
 * 
 * <ul>
 * <li>Total statement count - The total number of statements in all methods in the target.</li>
 * <li>Min statement count - The statement count of the method with the fewest executable 
 * statements in the target.</li>
 * <li>Max statement count - The statement count of the method with the most executable 
 * statements in the target.</li>
 * </ul>
 */
public class StatementCountDataCollector extends CompilationUnitDataCollector
{
  /**
   * One counter per method, initializer or variable fragment being visited. Only the top counter
   * is incremented, so a member nested inside another counts on its own.
   */
  private IntStack statementCounts = new IntStack();
  
  public StatementCountDataCollector()
  {
    new StatementCountData(getRootDataHolder());  
  }

  /**
  * Adds each statement to the count of the innermost member being visited.
  */
  public void preVisit(
    ASTNode node)
  {
    if (node instanceof Statement)
    {
        statementCounts.increment(1);
    }
  }

  /**
   * Record type information.
   */
  public boolean visit(
    AnonymousClassDeclaration node)
  {
    return enterType(node);
  }
  
  public void endVisit(
    AnonymousClassDeclaration node)
  {
    exitType(node);
  }
  
  /**
   * Record type information.
   */
  public boolean visit(
    AnnotationTypeDeclaration node)
  {
    return enterType(node);
  }

  public void endVisit(
    AnnotationTypeDeclaration node)
  {
    exitType(node);
  }

  /**
   * Record type information.
   */
  public boolean visit(
    EnumDeclaration node)
  {
    return enterType(node);
  }

  public void endVisit(
    EnumDeclaration node)
  {
    exitType(node);
  }

  /**
   * Record type information.
   */
  public boolean visit(
    TypeDeclaration node)
  {
    return enterType(node);
  }

  public void endVisit(
    TypeDeclaration node)
  {
    exitType(node);
  }

  /**
   * Start counting statements.
   */
  public boolean visit(
    VariableDeclarationFragment node)
  {
    // Fragments get their own counter. Whatever is counted inside one is discarded in endVisit and
    // never added to the enclosing method.
    statementCounts.push(1);
    return true;
  }

  /**
   * Stop counting statements.
   */
  public void endVisit(
    VariableDeclarationFragment node)
  {
    statementCounts.pop();
  }

  /**
   * Start counting statements.
   */
  public boolean visit(
    Initializer node)
  {
    // Initializer statements are counted on their own counter and then discarded, not recorded.
    statementCounts.push(1);
    return true;
  }

  /**
   * Stop counting statements.
   */
  public void endVisit(
    Initializer node)
  {
    statementCounts.pop();
  }

  /**
   * Start counting statements.
   */
  public boolean visit(
    MethodDeclaration node)
  {
    statementCounts.push(1);
    return true;
  }

  /**
   * Stop counting statements, and add the data to the enclosing type's DataObject.
   */
  public void endVisit(
    MethodDeclaration node)
  {
    // This pop must match the push in visit(MethodDeclaration). The count goes to the data of the
    // type scope pushed by enterType, which is why every type scope gets a StatementCountData.
    int complexity = statementCounts.pop();
    StatementCountData data = (StatementCountData) peek().getDataObject();
    data.addStatementCount(complexity);
  }
  
   /**
	 * enterType sets up a new scope for collecting data.  If the java element of the node
	 * in the current target is an IType, the collector looks for a scope corresponding to
	 * that IType in the holder tree; otherwise it creates a new one.  Either way, it
	 * sets up that scope to collect data.
	 */
	private boolean enterType(
		ASTNode node)
	{
    // The current target must be a CompilationUnitAnalysisTarget, or this cast fails.
    CompilationUnitAnalysisTarget target = (CompilationUnitAnalysisTarget) getContext().getCurrentTarget();
    ICompilationUnit compilationUnit = target.getCompilationUnit();
		IJavaElement element = ASTNodeUtilities.getJavaElement(
      compilationUnit,
      node);
		ScopedDataHolder currentScope;
		
		// An IType reuses the holder found in the tree. Any other element gets a new holder.
		if (element instanceof IType)
		{
			IType type = (IType) element;
			currentScope = findScopeFor(type);
		}
		else
		{
			currentScope = new ScopedDataHolder(element);
		}
		
		new StatementCountData(currentScope);
		push(currentScope);
		
		return true;
	}
	
	private void exitType(
		ASTNode node)
	{
		// This balances the push in enterType, and the node is not used.
		pop();
	}
}
