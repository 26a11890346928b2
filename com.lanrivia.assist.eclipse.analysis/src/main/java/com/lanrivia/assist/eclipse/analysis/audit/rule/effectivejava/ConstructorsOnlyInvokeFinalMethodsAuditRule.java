package com.lanrivia.assist.eclipse.analysis.audit.rule.effectivejava;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractAuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.rule.CompilationUnitAuditRule;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.core.util.BooleanStack;
import com.lanrivia.assist.eclipse.core.util.SimpleStack;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jdt.core.dom.AnnotationTypeDeclaration;
import org.eclipse.jdt.core.dom.AnonymousClassDeclaration;
import org.eclipse.jdt.core.dom.EnumDeclaration;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.Modifier;
import org.eclipse.jdt.core.dom.Name;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.ThisExpression;
import org.eclipse.jdt.core.dom.TypeDeclaration;

/**
 * Constructors should not call overridable methods. To ensure this
 * the rule looks for constructors invoking methods that are neither
 * final, static, nor private.
 */
public class ConstructorsOnlyInvokeFinalMethodsAuditRule extends CompilationUnitAuditRule
{
  protected static final String NONFINALINVOCATION_VIOLATION_ID =
    "com.lanrivia.assist.eclipse.analysis.audit.rule.effectivejava.constructorsOnlyInvokeFinalMethods.nonFinalInvocation";

  public ConstructorsOnlyInvokeFinalMethodsAuditRule()
  {
    super();
  }
  public Analyzer createAnalyzer(AnalysisContext context) {
    return new ConstructorsOnlyInvokeFinalMethodsCodeAuditor(this, context, this);
  }
  /**
   * An Analyzer that finds constructors of non-final types invoking overridable methods.
   */
  public static class ConstructorsOnlyInvokeFinalMethodsCodeAuditor extends AbstractCodeAuditor {
    /**
     * One entry per enclosing type, innermost on top. The bottom entry is false, so members
     * outside any type count as belonging to a non-final type.
     */
    private BooleanStack typeIsFinal;
    /**
     * One entry per enclosing method. Null means invocations are not collected; a list holds the
     * flagged invocations of a constructor being checked.
     */
    protected SimpleStack invocations;

    final ConstructorsOnlyInvokeFinalMethodsAuditRule rule;
    public ConstructorsOnlyInvokeFinalMethodsCodeAuditor(ConstructorsOnlyInvokeFinalMethodsAuditRule rule, AnalysisContext context, AnalysisItem item) {
      super(context, item);
      this.rule = rule;

    	typeIsFinal = new BooleanStack();
    	invocations = new SimpleStack();
      
      // We must initialize the stacks with false & null,
      // so that there is always a "current" entry to peek at,
      // even before the first type or method has been visited.
      typeIsFinal.push(false);
      invocations.push(null);
    }
    

    public boolean visit(AnnotationTypeDeclaration node) {
    	typeIsFinal.push(Modifier.isFinal(node.getModifiers()));
    	return true;
    }

     public void endVisit(AnnotationTypeDeclaration node) {
   		typeIsFinal.pop();
     }

    
     public boolean visit(AnonymousClassDeclaration node) {
       // anonymous classes cannot be subclassed, so they count as final
       typeIsFinal.push(true);
       return true;
     }

     public void endVisit(AnonymousClassDeclaration node) {
 	   typeIsFinal.pop();
     }


     public boolean visit(EnumDeclaration node) {
       typeIsFinal.push(Modifier.isFinal(node.getModifiers()));
       return true;
     }
  
     public void endVisit(EnumDeclaration node) {
	   typeIsFinal.pop();
     }
        
     public boolean visit(MethodDeclaration node) {
       // Only constructors of non-final types are checked. A method declared inside one, such as
       // in an anonymous class, pushes its own entry, so calls in its body are not charged to the
       // constructor.
       if (!node.isConstructor() || typeIsFinal.peek()) {
         // record null to indicate we should skip this method
         invocations.push(null);
       } else {
         invocations.push(new ArrayList());
       }
       return true;
     }    
     
     public void endVisit(MethodDeclaration node) {
       // This pop must match the push in visit(MethodDeclaration), which pushes for every method,
       // skipped ones included.
       java.util.List list = (java.util.List) invocations.pop();
       if (list == null)
         return;
       if (list.isEmpty())
         return;
       
       // create a new violation
       createNonFinalInvocationViolation(node.getName());
     }

     public boolean visit(MethodInvocation node) {
       // early bail check - no need to search this subtree if the method is not interesting
       if (invocations.peek() == null) 
         return true; // go ahead and visit the children of this node
       
       // only invocations without a receiver or on an unqualified 'this' are of interest
       final boolean[] valid = new boolean[] { true };
       // Only foo() and this.foo() are collected. Outer.this.foo() and calls on any other receiver
       // are skipped, since they need not dispatch on the object under construction.
       Expression expr = node.getExpression();
       if (expr == null) {
        valid[0] = true;
       } else if (expr instanceof ThisExpression) {
          ThisExpression thisExpr = (ThisExpression)expr;
          Name name = thisExpr.getQualifier();
          if (name != null) {
            valid[0] = false;
          }
          else
        	valid[0]=true;
        } else {
          valid[0] = false;
        }
       if (valid[0] == false) 
         return true; // go ahead and visit the children of this node
       IMethodBinding binding = null;

       binding = node.resolveMethodBinding();

       // With no binding, no violation is raised for the call.
       if (binding == null) {
         return true; // the binding is unresolved, don't know enough to make a decision
       } else if (Modifier.isFinal(binding.getModifiers())) {
         return true; // good, its final, keep searching the children...
       } else if (Modifier.isStatic(binding.getModifiers())) {
         return true; // even good, its static, keep searching the children...
       } else if (Modifier.isPrivate(binding.getModifiers())) {
         return true; // does not override due to private access, yep, still good...
       }
       // Because the invocations stack builds its list in pre-order,
       // the ordering of MethodInvocations is retained.
       ((java.util.List) invocations.peek()).add(node);
       
       return true; // keep visiting the children of this node
     }  
     
    public boolean visit(TypeDeclaration node) {
    	typeIsFinal.push(Modifier.isFinal(node.getModifiers()));
    	return true;
    }
    
    public void endVisit(TypeDeclaration node) {
    	typeIsFinal.pop();
    }
    
    public void createNonFinalInvocationViolation(SimpleName node) {
       // highlighting region covers the SimpleName
       int startIndex = node.getStartPosition();
       // The end is exclusive: a name starting at 120 with length 3 gives 123.
       int endIndex = startIndex + node.getLength();

       // parameterized message
       String[] parameters = AbstractAuditRule.EMPTY_PARAMETERS;
       AuditViolationImpl violation = new AuditViolationImpl(
         NONFINALINVOCATION_VIOLATION_ID, getContext(), startIndex, endIndex, parameters);
       
       // submit the violation
       addViolation(violation);
    }
  }
}
