/*
 * Reports non-final fields of an ActionForm subclass that no setter assigns or no getter returns.
 * On entering a class, each non-final field fragment is put, keyed by its variable binding, into
 * two fresh maps pushed on settersStack and gettersStack. Setter and getter methods push true on
 * flagSetters or flagGetters, and assignments and return statements inside them remove the
 * matching binding from the innermost type's map. On leaving the class its maps are popped and,
 * for an ActionForm subtype, each binding still left yields a noSetter or noGetter violation.
 */
package com.lanrivia.eclipse.analysis.audit.rule.struts;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.rule.CompilationUnitAuditRule;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.analysis.util.ASTNodeUtilities;
import com.lanrivia.assist.eclipse.core.util.BooleanStack;
import com.lanrivia.assist.eclipse.core.util.SimpleStack;
import com.lanrivia.eclipse.analysis.utilities.binding.ITypeBindingUtilities;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.jdt.core.dom.AnnotationTypeDeclaration;
import org.eclipse.jdt.core.dom.AnonymousClassDeclaration;
import org.eclipse.jdt.core.dom.Assignment;
import org.eclipse.jdt.core.dom.EnumDeclaration;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.IVariableBinding;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.Modifier;
import org.eclipse.jdt.core.dom.ReturnStatement;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;

/**
 * This rule enforces that ActionForms declare properties using get/set methods.
 */
public class DeclareAccessorsAuditRule extends CompilationUnitAuditRule
{
	// the audit rule violation ids
	protected static final String VIOLATION_ID1 = "com.lanrivia.assist.eclipse.struts.declareAccessors.noSetter"; //$NON NLS-1$
	protected static final String VIOLATION_ID2 = "com.lanrivia.assist.eclipse.struts.declareAccessors.noGetter"; //$NON NLS-1$
	
	  // the base class name for this check
  protected static final String ACTION_FORM_CLASS_NAME = "org.apache.struts.action.ActionForm"; //$NON NLS-1$
	
	/**
	 * Sets the rule's default severity to high.
	 */
	public int getDefaultSeverity()
	{
	  return HIGH_SEVERITY;
	}


  public Analyzer createAnalyzer(AnalysisContext context)
  {
    return new DeclareAccessorsCodeAuditor(this, context, this);
  }
	
  public static class DeclareAccessorsCodeAuditor extends AbstractCodeAuditor
  {
		/**
		 * One entry per enclosing type or method; the top tells whether the innermost method is a
		 * setter (flagSetters) or a getter (flagGetters), so assignments and returns only count
		 * inside the matching kind of method.
		 */
		private BooleanStack flagSetters;
    private BooleanStack flagGetters;
    
    /**
     * Parallel stacks of maps from field binding to the field's name node, one map per enclosing
     * type; entries are removed as accessors are found, and what is left when the type ends is
     * reported.
     */
    private SimpleStack settersStack;
    private SimpleStack gettersStack;
		final DeclareAccessorsAuditRule rule;
		
    public DeclareAccessorsCodeAuditor(DeclareAccessorsAuditRule rule, AnalysisContext context, AnalysisItem item)
    {
      super(context, item);
			this.rule = rule;
			
      // The stacks start empty; each type visit pushes one entry on all four stacks, each method
      // visit pushes on the two flag stacks only, and the matching endVisit pops it again.
      flagSetters = new BooleanStack();
      flagGetters = new BooleanStack();
      
      settersStack = new SimpleStack();
      gettersStack = new SimpleStack();
    }
    
    //
    // inner type support:
    //  we will examine all of declared inner types in order to ensure that
    //  we are not verifying code with ActionFormClasses-extended inner types
    //
    public boolean visit(AnnotationTypeDeclaration node)
    {
      // Annotation types, anonymous classes and enums get empty maps, so their fields are never
      // reported and assignments or returns inside them never touch an enclosing class's map.
      flagSetters.push(false);
      flagGetters.push(false);
      
      settersStack.push(new HashMap());
      gettersStack.push(new HashMap());
      
      return true;
    }
    
    public void endVisit(AnnotationTypeDeclaration node)
    {
      flagSetters.pop();
      flagGetters.pop();
      
      settersStack.pop();
      gettersStack.pop();
    }
    
    public boolean visit(AnonymousClassDeclaration node)
    {
      flagSetters.push(false);
      flagGetters.push(false);
      
      settersStack.push(new HashMap());
      gettersStack.push(new HashMap());
      
      return true;
    }
    
    public void endVisit(AnonymousClassDeclaration node)
    {
      flagSetters.pop();
      flagGetters.pop();
      
      settersStack.pop();
      gettersStack.pop();
    }
    
    public boolean visit(EnumDeclaration node)
    {
      flagSetters.push(false);
      flagGetters.push(false);
      
      settersStack.push(new HashMap());
      gettersStack.push(new HashMap());
      
      return true;
    }
    
    public void endVisit(EnumDeclaration node)
    {
      flagSetters.pop();
      flagGetters.pop();
      
      settersStack.pop();
      gettersStack.pop();
    }

    /**
     * Visits an interface or class.
     * 
     * @param node
     * MUST NOT be <code>null</code>.
     * @return <code>true</code> if this analyzer should visit the children of this node.
     */
    public boolean visit(TypeDeclaration node)
    {
      // A type body starts outside any method, so assignments in field initializers are not
      // counted as setters.
      flagSetters.push(false);
      flagGetters.push(false);
      
      Map fieldsListSetters = new HashMap();
      Map fieldsListGetters = new HashMap();
      FieldDeclaration[] fields = node.getFields();
      
      for (int i = 0; i < fields.length; i++)
      {
        for (int j = 0; j < fields[i].fragments().size(); j++)
        {
          // Final fields never enter either map and so are never reported; static fields that are
          // not final are collected.
          if (!Modifier.isFinal(fields[i].getModifiers()))
          {
	          VariableDeclarationFragment declarationFragment = (VariableDeclarationFragment) fields[i].fragments().get(j);
	          IVariableBinding binding = declarationFragment.resolveBinding();
	          SimpleName name = declarationFragment.getName();
	          // Both maps start with the same entries, keyed by binding, so any expression that
	          // resolves to the field finds its entry.
	          fieldsListSetters.put(binding, name);
	          fieldsListGetters.put(binding, name);
          }
        }
      }
      
      settersStack.push(fieldsListSetters);
      gettersStack.push(fieldsListGetters);
      
      return true;
    }

    public void endVisit(TypeDeclaration node)
    {
      flagSetters.pop();
      flagGetters.pop();
      
      // The maps are popped before the ActionForm check so the stacks stay balanced for types that
      // are not forms.
      Map fieldsListSetters = (Map)settersStack.pop();
      Map fieldsListGetters = (Map)gettersStack.pop();
      if (!ITypeBindingUtilities.isTypeOrSubtype(node.resolveBinding(), ACTION_FORM_CLASS_NAME))
      {
        return;
      }
      // Example: a form with fields name and age, a setter assigning only name and getters
      // returning both leaves age in the setter map, so one noSetter violation is reported on age.
      Iterator iter = fieldsListSetters.values().iterator();
      while (iter.hasNext())
      {
        SimpleName name = (SimpleName)iter.next();
        createViolation(name, VIOLATION_ID1);
      }
      
      iter = fieldsListGetters.values().iterator();
      while (iter.hasNext())
      {
        SimpleName name = (SimpleName)iter.next();
        createViolation(name, VIOLATION_ID2);
      }
    }
    
    public boolean visit(MethodDeclaration node)
    {
      // The setter test runs first, so a method that passes both tests is treated only as a
      // setter.
      if (ASTNodeUtilities.isSetter(node))
      {
        flagSetters.push(true);
        flagGetters.push(false);
        
        return true;
      }
      else if (ASTNodeUtilities.isGetter(node))
      {
        flagSetters.push(false);
        flagGetters.push(true);
        
        return true;
      }
      else
      {
        // Other methods push false on both stacks and return false, so their bodies are skipped;
        // endVisit still runs for them and pops these entries.
        flagSetters.push(false);
        flagGetters.push(false);
        
        // no need to examine inside of a method that is not a setter or a getter
        return false;
      }
    }
    
    public void endVisit(MethodDeclaration node)
    {
      flagSetters.pop();
      flagGetters.pop();
    }
    
    public boolean visit(Assignment node)
    {
      // Only the innermost type's map is touched, so assigning a local variable or a field of an
      // enclosing type removes nothing.
      if (flagSetters.peek())
      {
        Map fieldsListSetters = (Map)settersStack.peek();
        IVariableBinding variableBinding = ASTNodeUtilities.getVariableBinding(node.getLeftHandSide());
        
        fieldsListSetters.remove(variableBinding);
      }
      
      return true;
    }
    
    public boolean visit(ReturnStatement node)
    {
      // The binding ASTNodeUtilities finds for the returned expression is removed, so a field only
      // counts as having a getter when that binding is the field's own.
      if (flagGetters.peek())
      {
        Map fieldsListGetters = (Map)gettersStack.peek();
        IVariableBinding variableBinding = ASTNodeUtilities.getVariableBinding(node.getExpression());
        
        fieldsListGetters.remove(variableBinding);
      }
      
      return true;
    }
    
    public void createViolation(SimpleName node, String violationId)
    {
      // The violation spans the field's name: a name at offset 120 of length 3 covers 120 to 123,
      // and the identifier is the message argument.
      int startIndex = node.getStartPosition();
      int endIndex = startIndex + node.getLength();
      
      AuditViolationImpl violation = new AuditViolationImpl(violationId, getContext(),
              startIndex,
              endIndex,
              new String[] { node.getIdentifier() });
      
      addViolation(violation);
    }
  }
}
