/*
 * Reports methods with more return statements than allowed: none for constructors and void
 * methods, one for any other method. Each method declaration pushes a zero counter, every return
 * statement increments the counter on top, and leaving the method pops the count and compares it
 * with the limit. As a result, returns inside a nested method of an anonymous or local class count
 * only for that nested method.
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule.codingStyle;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.rule.CompilationUnitAuditRule;
import com.lanrivia.assist.eclipse.analysis.dependency.util.IntegerStack;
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

import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.ReturnStatement;

public class MultipleReturnsAuditRule extends CompilationUnitAuditRule
{
 
  public boolean isAppropriateFor(AnalysisTargetType targetType)
  {
    // As in the other rules here, only compilation units and JSP declarations are analysed; every
    // other target type gets false.
    if (!(targetType instanceof CompilationUnitAnalysisTargetType) &&
        !(targetType instanceof JSPDeclarationAnalysisTargetType))
    {
      return false;
    }
    return true;
   }

   public boolean isAppropriateFor(AnalysisTarget target)
   {
     if (!(target instanceof CompilationUnitAnalysisTarget) && 
         !(target instanceof JSPDeclarationAnalysisTarget))
     {
       return false;
     }
     return true;
   }

  public Analyzer createAnalyzer(AnalysisContext context)
  {
    return new MultipleReturnsCodeAuditor(this, context, this);
  }

  public static class MultipleReturnsCodeAuditor extends AbstractCodeAuditor
  {
    /**
     * One counter for each method being visited, innermost on top.
     */
    private IntegerStack returnCount;
    
    final MultipleReturnsAuditRule rule;

  
    public MultipleReturnsCodeAuditor(MultipleReturnsAuditRule rule, AnalysisContext context, AnalysisItem item)
    {
      super(context, item);
      this.rule = rule;
      this.returnCount = new IntegerStack(10);
    }



    public boolean visit(final MethodDeclaration node)
    {
      this.returnCount.push(0);
      return true;
    }

    public void endVisit(final MethodDeclaration node)
    {
      final int count = this.returnCount.pop();
      // For example, a non-void method that returns in both branches of an if has a count of 2 and
      // is reported, and a void method with a single bare return has a count of 1, which exceeds
      // its limit of 0.
      if (count > maximumCount(node)){
        // The violation covers the method name, which is also the message parameter.
        final int startIndex = node.getName().getStartPosition();
        final int endIndex = startIndex + node.getName().getLength();
        final AuditViolationImpl violation = new AuditViolationImpl(
          "com.lanrivia.assist.eclipse.audit.multipleReturns.multiple",
          getContext(),
          startIndex,
          endIndex,
           new String[] {node.getName().getIdentifier()});
        addViolation(violation);
      }
    }


    public void endVisit(ReturnStatement node)
    {
      // Replacing the top with its value plus one credits the return only to the innermost
      // enclosing method.
      this.returnCount.push(this.returnCount.pop() + 1);
    }


    // Constructors and void methods may not contain any return; others may have exactly one.
    private int maximumCount(MethodDeclaration node){
      if(node.isConstructor() || ASTNodeUtilities.isVoid(ASTNodeUtilities.getReturnType(node))){
  		return 0;
      }
      return 1;
    }
  }
}
