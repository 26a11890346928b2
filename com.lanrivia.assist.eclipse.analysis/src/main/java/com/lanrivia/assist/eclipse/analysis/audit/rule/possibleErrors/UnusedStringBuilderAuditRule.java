package com.lanrivia.assist.eclipse.analysis.audit.rule.possibleErrors;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractAuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.rule.CompilationUnitAuditRule;
import com.lanrivia.assist.eclipse.analysis.engine.compilationunit.CompilationUnitAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.compilationunit.CompilationUnitAnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPScriptletAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPScriptletAnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.util.ASTNodeUtilities;
import com.lanrivia.eclipse.analysis.utilities.binding.ITypeBindingUtilities;
import com.lanrivia.eclipse.debug.Logger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.AnnotationTypeDeclaration;
import org.eclipse.jdt.core.dom.AnonymousClassDeclaration;
import org.eclipse.jdt.core.dom.Assignment;
import org.eclipse.jdt.core.dom.Block;
import org.eclipse.jdt.core.dom.CatchClause;
import org.eclipse.jdt.core.dom.ClassInstanceCreation;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.DoStatement;
import org.eclipse.jdt.core.dom.EnhancedForStatement;
import org.eclipse.jdt.core.dom.EnumDeclaration;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.FieldAccess;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.ForStatement;
import org.eclipse.jdt.core.dom.IBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.IVariableBinding;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.QualifiedName;
import org.eclipse.jdt.core.dom.ReturnStatement;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.SingleVariableDeclaration;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jdt.core.dom.VariableDeclarationExpression;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;
import org.eclipse.jdt.core.dom.VariableDeclarationStatement;
import org.eclipse.jdt.core.dom.WhileStatement;

/**
 * This class represents a rule whether a StringBuilder is unused after
 * creation or assignment.
 */
public class UnusedStringBuilderAuditRule extends CompilationUnitAuditRule
{
////////////////////////////////////////////////////////////////////////////////
// Constructors
////////////////////////////////////////////////////////////////////////////////
  public UnusedStringBuilderAuditRule()
  {
    super();
  }

////////////////////////////////////////////////////////////////////////////////
// Methods
////////////////////////////////////////////////////////////////////////////////
  /**
   * Gets whether the AuditRule is appropriate for the specified
   * AnalysisTargetType.
   * 
   * @param targetType
   *            the AnalysisTargetType in question
   * @return true if appropriate; false otherwise.
   */
  public boolean isAppropriateFor( final AnalysisTargetType targetType )
  {
    if (    !(targetType instanceof CompilationUnitAnalysisTargetType)
         && !(targetType instanceof JSPScriptletAnalysisTargetType)
       )
    {
      return false;
    }
    return true;
  }

  /**
   * Gets whether the AuditRule is appropriate for the specified
   * AnalysisTarget.
   * 
   * @param target
   *            the AnalysisTarget in question
   * @return true if appropriate; false otherwise.
   */
  public boolean isAppropriateFor( final AnalysisTarget target )
  {
    if (    !(target instanceof CompilationUnitAnalysisTarget)
         && !(target instanceof JSPScriptletAnalysisTarget)
       )
    {
      return false;
    }
    return true;
  }

  /**
   * Creates the Analyzer for the AnalysisContext in question.
   * 
   * @param context
   *            the AnalysisContext for which to create an Analyzer
   * @return the Analyzer to be used in analyzing the context
   */
  public Analyzer createAnalyzer( AnalysisContext context )
  {
    return new UnusedStringBuilderCodeAuditor( this, context, this );
  }

////////////////////////////////////////////////////////////////////////////////
// Classes
////////////////////////////////////////////////////////////////////////////////
////////////////////////////////////////////////////////////////////////////////
  public static class UnusedStringBuilderCodeAuditor extends AbstractCodeAuditor
  {
    private VariableScope currentScope;

    final UnusedStringBuilderAuditRule rule;
    public UnusedStringBuilderCodeAuditor( UnusedStringBuilderAuditRule rule, AnalysisContext context,
        AnalysisItem item )
    {
      super( context, item );
      this.rule = rule;
      // Entering a scope here means currentScope is never null, even before visit(CompilationUnit)
      // pushes its own scope. Nothing pops this base scope.
      enterScope();
    }
    private void enterScope()
    {
      // VariableScope is an inner class of the rule, so it must be created through a rule
      // instance. Each new scope links to the current one as its outer scope, which forms a stack.
      currentScope = rule.new VariableScope(currentScope);
    }

    /**
     * Exits a scope, reporting all StringBuilders that were declared in that
     * scope without being used.
     */
    private void exitScope()
    {
      // Whatever is still in the scope's map was declared here and never used, so every entry is
      // reported. Each enterScope in a visit method must be matched by exactly one exitScope in
      // its endVisit, or scopes get popped out of step.
      Iterator unusedBuilders = currentScope.getUnusedBuilders();
      while (unusedBuilders.hasNext())
      {
        SimpleName unusedBuilder = (SimpleName)unusedBuilders.next();

        int startIndex = unusedBuilder.getStartPosition();
        // The violation covers only the declared name. For example, a name starting at offset 120
        // with length 2 gives the range 120 to 122.
        int endIndex = startIndex + unusedBuilder.getLength();
        AuditViolationImpl violation = new AuditViolationImpl(
          "com.lanrivia.assist.eclipse.audit.unusedStringBuilder.unused",
          this.getContext(),
          startIndex,
          endIndex,
          AbstractAuditRule.EMPTY_PARAMETERS);
        this.addViolation(violation);
      }
      // The scope is popped only after its leftovers are reported. A later use in an outer scope
      // can therefore no longer clear them.
      currentScope = currentScope.getOuterScope();
    }

    /**
     * Enter a scope for the duration of the type declaration.
     */
    public boolean visit( AnnotationTypeDeclaration node )
    {
      enterScope();
      return true;
    }
  
    /**
     * Exits the current scope that was entered when the declaration was first
     * entered.
     */
    public void endVisit( AnnotationTypeDeclaration node )
    {
      exitScope();
    }
  
    /**
     * Enter a scope for the duration of the type declaration.
     */
    public boolean visit( AnonymousClassDeclaration node )
    {
      enterScope();
      return true;
    }
  
    /**
     * Exits the current scope that was entered when the declaration was first
     * entered.
     */
    public void endVisit( AnonymousClassDeclaration node )
    {
      exitScope();
    }
  
    /**
     * Records assignment to StringBuilders.
     */
    public boolean visit( Assignment node )
    {
      IVariableBinding variable = null;
      {
        Expression lhs = node.getLeftHandSide();
        
        // The left-hand side is not checked for type. Any resolvable variable passes, and removing
        // a binding that was never recorded leaves every scope map unchanged.
        variable = getBinding(lhs);
      }
      // This is a StringBuilder assignment. The assignment itself doesn't
      // necessitate a use since there might be multiple paths to
      // initializing the variable (which themselves need no uses).
      if (variable != null)
      {
        Expression expression = ASTNodeUtilities.unwrap(node.getRightHandSide());
  
        // We don't want the result of new StringBuilder() to be
        // considered a use.
        if (    expression != null
             && !(expression instanceof ClassInstanceCreation))
        {
          // Record this assignment.
          this.currentScope.recordBuilderUse(variable);
  
          // If the RHS uses a SimpleName, check that SimpleName as a use of
          // a StringBuilder
          if (expression instanceof SimpleName)
          {
            // In "b = a;" the builder a escapes into another variable, so it counts as used.
            IVariableBinding rhsVariable = getBinding(expression);
            if (rhsVariable != null)
            {
              this.currentScope.recordBuilderUse(rhsVariable);
            }
          }
        }
      }
      return true;
    }
  
    /**
     * Enter a scope for the duration of the block.
     */
    public boolean visit( Block node )
    {
      enterScope();
      return true;
    }
  
    /**
     * Exits the current scope that was entered when the block was first
     * entered.
     */
    public void endVisit( Block node )
    {
      exitScope();
    }
  
    /**
     * Enter a scope for the duration of the catch clause.
     */
    public boolean visit( CatchClause node )
    {
      enterScope();
      return true;
    }
  
    /**
     * Exits the current scope that was entered when the catch clause was
     * first entered.
     */
    public void endVisit( CatchClause node )
    {
      exitScope();
    }
  
    /**
     * Enter a scope for the duration of the compilations unit.
     */
    public boolean visit( CompilationUnit node )
    {
      enterScope();
      return true;
    }
  
    /**
     * Exits the current scope that was entered when the compilation unit was
     * first entered.
     */
    public void endVisit( CompilationUnit node )
    {
      exitScope();
    }
  
    /**
     * Enter a scope for the duration of the do-while loop.
     */
    public boolean visit( DoStatement node )
    {
      enterScope();
      return true;
    }
  
    /**
     * Exits the current scope that was entered when the do-while loop was
     * first entered.
     */
    public void endVisit( DoStatement node )
    {
      exitScope();
    }
  
    /**
     * Enter a scope for the duration of the enhanced for statement.
     */
    public boolean visit( EnhancedForStatement node )
    {
      enterScope();
      return true;
    }
  
    /**
     * Exits the current scope that was entered when the enhanced for statement
     * was first entered.
     */
    public void endVisit( EnhancedForStatement node )
    {
      exitScope();
    }
  
    /**
     * Enter a scope for the duration of the enum declaration.
     */
    public boolean visit( EnumDeclaration node )
    {
      enterScope();
      return true;
    }
  
    /**
     * Exits the current scope that was entered when the declaration was first
     * entered.
     */
    public void endVisit( EnumDeclaration node )
    {
      exitScope();
    }
  
    /**
     * Enter a scope for the duration of the for statement.
     */
    public boolean visit( ForStatement node )
    {
      enterScope();
      return true;
    }
  
    /**
     * Exits the current scope that was entered when the for statement was
     * first entered.
     */
    public void endVisit( ForStatement node )
    {
      exitScope();
    }
  
    /**
     * Enter a scope for the duration of the method. StringBuilders passed in
     * as method parameters are declared in this scope.
     */
    public boolean visit( MethodDeclaration node )
    {
      enterScope();
      return true;
    }
  
    /**
     * Declaring a parameter StringBuilder is not considered a use.
     */
    public boolean visit( SingleVariableDeclaration node )
    {
      // Declarations with brackets after the name, such as "StringBuilder sb[]", are skipped.
      if (node.getExtraDimensions() == 0)
      {
          ITypeBinding type = node.getType().resolveBinding();
          if (isStringBuilder(type))
          {
            IVariableBinding var = node.resolveBinding();
            // This records method parameters in the method's scope, and catch and enhanced-for
            // variables in the scope entered for those statements. Those visit methods run before
            // this one, so the scope already exists.
            this.currentScope.recordBuilder(var, node.getName());
            // An enhanced-for variable holds a builder from elsewhere, so declaring it is a use.
            if (node.getParent() instanceof EnhancedForStatement)
            {
              this.currentScope.recordBuilderUse(var);
            }
    
              // A non-creation initializer means the builder came from elsewhere, so declaring it
              // also counts as a use.
              Expression expression = ASTNodeUtilities.unwrap(node.getInitializer());
              if (    (expression != null)
                   && !(expression instanceof ClassInstanceCreation))
              {
                this.currentScope.recordBuilderUse(var);
              }
          }
      }
      return true;
    }

    /**
     * Exits the current scope that was entered when the method was first
     * entered. Any parameters handed into the method that are StringBuilders
     * are marked as used, so that unused parameters are not reported.
     */
    public void endVisit( MethodDeclaration node )
    {
      // Iterate through the method's parameters. If the parameter is a
      // StringBuilder, that is a declaration. Force a use, since unused
      // parameter variables are not reported.
      List parameters = node.parameters();
      // Parameters must be marked used before exitScope runs. Otherwise exitScope would report
      // them, because they were recorded in this method's scope.
      for (int i = 0; i < parameters.size(); i++)
      {
        SingleVariableDeclaration param = (SingleVariableDeclaration)parameters.get(i);
        if (param.getExtraDimensions() == 0)
        {
          IVariableBinding variable = param.resolveBinding();
          if (variable != null)
          {
            ITypeBinding typeBind = variable.getType();
            if (isStringBuilder(typeBind))
            {
              this.currentScope.recordBuilderUse(variable);
            }
          }
        }
      }
      exitScope();
    }
  
    /**
     * Records use of StringBuilders as result of method invocation. Marks any
     * variables passed as arguments to the invocation as used. This ensures
     * that StringBuilders passed in as parameters do not get flagged as unused.
     */
    public boolean visit( MethodInvocation node )
    {
      // Unqualified calls have no receiver to credit. Only the accessors in isContentAccessor
      // count, so "sb.append(x);" on its own does not count as a use.
      if (node.getExpression() != null)
      {
        if (this.isContentAccessor(node))
        {
          // This appears to be content access, which is a use.
          Expression receiver = node.getExpression();
          while (receiver instanceof MethodInvocation)
          {
            receiver = ((MethodInvocation)receiver).getExpression();
          }
          this.currentScope.recordBuilderUse(getBinding(receiver));
        }
      }
      List params = node.arguments();
      int size = params.size();
      // For each argument passed into the method invocation
      // record it as a use
      for (int i = 0; i < size; i++)
      {
        Expression param = (Expression)params.get(i);
        // Passing a builder as an argument, as in "foo(sb)", counts as a use whether or not the
        // callee reads it.
        this.currentScope.recordBuilderUse(getBinding(param));
      }
  
      return true;
    }
  
    public boolean visit( ReturnStatement node )
    {
      if (node.getExpression() != null)
      {
        // "return sb;" hands the builder to the caller, so it counts as a use.
        this.currentScope.recordBuilderUse(getBinding(node.getExpression()));
      }
      return true;
    }
  
    /**
     * Enter a scope for the duration of the type declaration.
     */
    public boolean visit( TypeDeclaration node )
    {
      enterScope();
      return true;
    }
  
    /**
     * Exits the current scope that was entered when the declaration was first
     * entered.
     */
    public void endVisit( TypeDeclaration node )
    {
      exitScope();
    }
  
    /**
     * Records declaration of StringBuilders.
     */
    public boolean visit( VariableDeclarationFragment node )
    {
      // If this fragment declares a single-dimensional StringBuilder,
      // record that.
      if (node.getExtraDimensions() == 0)
      {
        ITypeBinding type = null;
        ASTNode parent = node.getParent();
        // The declared type lives on the parent node, not on the fragment. Fragments under any
        // other parent are logged and ignored.
        if (parent instanceof FieldDeclaration)
        {
          type = ((FieldDeclaration)parent).getType().resolveBinding();
        }
        else if (parent instanceof VariableDeclarationExpression)
        {
          type = ((VariableDeclarationExpression)parent).getType().resolveBinding();
        }
        else if (parent instanceof VariableDeclarationStatement)
        {
          type = ((VariableDeclarationStatement)parent).getType().resolveBinding();
        }
        else
        {
                Logger.log("VariableDeclarationFragment found with parent type " + node.getParent().getClass().getName());
            return true;
        }
        if (isStringBuilder(type))
        {
          IVariableBinding var = node.resolveBinding();
          // Fields are recorded in the scope of their enclosing type. Locals are recorded in the
          // innermost block or loop scope.
          this.currentScope.recordBuilder(var, node.getName());
          
  
            // "StringBuilder sb = other;" counts as a use at once. "StringBuilder sb = new
            // StringBuilder();" does not.
            Expression expression = ASTNodeUtilities.unwrap(node.getInitializer());
            if (    (expression != null)
                 && !(expression instanceof ClassInstanceCreation))
            {
              this.currentScope.recordBuilderUse(var);
            }
        }
      }
      return true;
    }
  
  
    /**
     * Enter a scope for the duration of the while statement.
     */
    public boolean visit( WhileStatement node )
    {
      enterScope();
      return true;
    }
  
    /**
     * Exits the current scope that was entered when the while statement was
     * first entered.
     */
    public void endVisit( WhileStatement node )
    {
      exitScope();
    }
  
    /**
     * Returns true if the type is a StringBuilder.
     */
    private boolean isStringBuilder( ITypeBinding bind )
    {
      // Subtypes of StringBuilder are tracked as well.
      return ITypeBindingUtilities.isTypeOrSubtype(bind, StringBuilder.class.getName());
    }
  
    /**
     * Returns true if the method invocation is one that accesses content.
     * (toString, substring, charAt, etc.) Except for append! In technical
     * terms it references the StringBuilder's character sequence.
     */
    private boolean isContentAccessor( MethodInvocation node )
    {
      String name = node.getName().getIdentifier();
      int paramSize = node.arguments().size();
      // Only these names with these argument counts count as reads. Calls such as append, insert,
      // length or setLength do not count as a use.
      if (    (name.equals("toString") && (paramSize == 0))
           || (name.equals("substring") && (paramSize == 1))
           || (name.equals("substring") && (paramSize == 2))
           || (name.equals("subSequence") && (paramSize == 2))
           || (name.equals("charAt") && (paramSize == 1))
         )
      {
        return true;
      }
      return false;
    }
  
    /**
     * Returns the IVariableBinding represented by the specified Expression, or
     * null if none are represented. Generally used for SimpleNames.
     */
    private IVariableBinding getBinding( Expression expr )
    {
      // Only simple names, qualified names and field accesses resolve to a variable. Every other
      // expression yields null.
      if (expr instanceof SimpleName)
      {
        IBinding bind = ((SimpleName)expr).resolveBinding();
        if (bind instanceof IVariableBinding)
        {
          return (IVariableBinding)bind;
        }
      }
      else if (expr instanceof QualifiedName)
      {
        IBinding bind = ((QualifiedName)expr).resolveBinding();
        if (bind instanceof IVariableBinding)
        {
          return (IVariableBinding)bind;
        }
      }
      else if (expr instanceof FieldAccess)
      {
        return ASTNodeUtilities.resolveFieldBinding((FieldAccess)expr);
      }
      return null;
    }	    
    
  }
  
  
////////////////////////////////////////////////////////////////////////////////
  /**
   * This class is responsible for tracking scopes and the StringBuilders
   * declared within them.
   */
  public class VariableScope
  {
    private VariableScope outerScope;
    /**
     * This maps each IVariableBinding to the SimpleName at its declaration. Recording the same
     * binding again replaces the earlier name.
     */
    private HashMap variableMap = new HashMap();
  
    public VariableScope( VariableScope outerScope )
    {
      this.outerScope = outerScope;
    }
  
    public VariableScope getOuterScope()
    {
      return this.outerScope;
    }
  
    public void recordBuilder( IVariableBinding var, SimpleName sn )
    {
      this.variableMap.put(var, sn);
    }
  
  
  
    public void recordBuilderUse( IVariableBinding var )
    {
      // A use clears the binding here and in every enclosing scope. For example, a builder
      // declared in a method body and used inside a nested loop block is removed from the method
      // body's map.
      this.variableMap.remove(var);
  
      // Default the current scope to the outer scope.
      VariableScope currentScope = this.outerScope;
  
      // Record use in the variable's defning scope too
      if (currentScope != null)
      {
        currentScope.recordBuilderUse(var);
      }
    }
  
    /**
     * Gets the StringBuilders that, by the end of the scope's execution,
     * are unused.
     */
    public Iterator getUnusedBuilders()
    {
      // HashMap iteration order is unspecified, so violations within one scope are reported in no
      // fixed order.
      return this.variableMap.values().iterator();
    }
  }  
}
