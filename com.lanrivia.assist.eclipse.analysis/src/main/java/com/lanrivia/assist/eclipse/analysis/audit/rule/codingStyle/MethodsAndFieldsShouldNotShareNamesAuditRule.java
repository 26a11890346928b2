/*
 * Reports name clashes between methods and fields, both within one class and across its superclass
 * chain. The visitor keeps a linked stack of TypeContext objects, one for each type being visited,
 * pushed on entering any kind of type declaration and restored to the previous context on leaving
 * it. Each context lazily builds name-keyed maps of the current type's declared methods and
 * fields, and of the methods and fields declared by all its superclasses. The method and field
 * visitors query those maps to choose which of four violation kinds, if any, to report. Each
 * violation carries the element and its current name for a rename fix.
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule.codingStyle;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractAuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.rule.CompilationUnitAuditRule;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.analysis.util.ASTNodeUtilities;

import java.util.HashMap;

import org.eclipse.jdt.core.dom.AnnotationTypeDeclaration;
import org.eclipse.jdt.core.dom.AnonymousClassDeclaration;
import org.eclipse.jdt.core.dom.EnumDeclaration;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.IVariableBinding;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;

public class MethodsAndFieldsShouldNotShareNamesAuditRule extends CompilationUnitAuditRule
{
 
  public Analyzer createAnalyzer(AnalysisContext context)
  {
    return new MethodsAndFieldsShouldNotShareNamesCodeAuditor(this, context, this);
  }

  public static class MethodsAndFieldsShouldNotShareNamesCodeAuditor
    extends AbstractCodeAuditor
  {
    /**
     * Context of the innermost type; null before the first type declaration, and each context
     * links to the one it replaced.
     */
    private TypeContext typeContext;
    
    final MethodsAndFieldsShouldNotShareNamesAuditRule rule;

    public MethodsAndFieldsShouldNotShareNamesCodeAuditor(MethodsAndFieldsShouldNotShareNamesAuditRule rule, AnalysisContext context, AnalysisItem item)
    {
      super(context, item);
      this.rule = rule;
      this.typeContext = null;
    }

    public boolean visit(AnnotationTypeDeclaration node)
    {
      this.typeContext = new TypeContext(this.typeContext, node.resolveBinding());
      return true;
    }

    public void endVisit(AnnotationTypeDeclaration node)
    {
      // Restoring the previous context keeps maps built for a nested type, such as an anonymous
      // class, out of the enclosing type's checks.
      this.typeContext = this.typeContext.getPreviousContext();
    }

    public boolean visit(AnonymousClassDeclaration node)
    {
      this.typeContext = new TypeContext(this.typeContext, node.resolveBinding());
      return true;
    }

    public void endVisit(AnonymousClassDeclaration node)
    {
      this.typeContext = this.typeContext.getPreviousContext();
    }

    public boolean visit(EnumDeclaration node)
    {
      this.typeContext = new TypeContext(this.typeContext, node.resolveBinding());
      return true;
    }

    public void endVisit(EnumDeclaration node)
    {
      this.typeContext = this.typeContext.getPreviousContext();
    }

    public boolean visit(TypeDeclaration node)
    {
      this.typeContext = new TypeContext(this.typeContext, node.resolveBinding());
      return true;
    }
    
    public void endVisit(TypeDeclaration node)
    {
      this.typeContext = this.typeContext.getPreviousContext();
    }

    public boolean visit(final MethodDeclaration node)
    {
      IMethodBinding nodebinding = node.resolveBinding();
      // The first method visited in a type fills that context's super-field and own-field maps;
      // later calls find the maps already built and do nothing.
      this.typeContext.getSuperFields(nodebinding.getDeclaringClass());
      this.typeContext.getLocalFields(nodebinding);
      // The field of this name declared in some superclass, or null when there is none.
      IVariableBinding match = this.typeContext.isSameNameAsSuperVariable(node.getName().getIdentifier());
      // Overriding methods are skipped entirely, since an override must keep the name of the
      // method it overrides.
      if(!ASTNodeUtilities.overridesMethod(nodebinding)){
  	    if(this.typeContext.isSameNameAsLocalVariable(nodebinding.getName())){
  	      // Same-class clash: a field of this class has the method's name and no superclass
  	      // declares a field with it, for example a field size beside a method size(). When a
  	      // superclass also declares the field, neither kind of violation is reported.
  	      if(match==null){
  	        int startIndex = node.getName().getStartPosition();
            int endIndex = startIndex + node.getName().getLength();
            final AuditViolationImpl violation = new AuditViolationImpl(
    		  "com.lanrivia.assist.eclipse.audit.methodsAndFieldsShouldNotShareNames.sameClass",
    	  		  getContext(),
                  startIndex,
                  endIndex,
                  AbstractAuditRule.EMPTY_PARAMETERS);   
            // The element to rename is the method itself, with its current name as the starting
            // value for the fix.
            violation.setResolutionParameter("elementToRename", getJavaElement(node));
    	    violation.setResolutionParameter("originalName", node.getName().getIdentifier());
            addViolation(violation);
          }
        }
        else if(match!=null){
          int startIndex = node.getName().getStartPosition();
          int endIndex = startIndex + node.getName().getLength();
          final AuditViolationImpl violation = new AuditViolationImpl(
            "com.lanrivia.assist.eclipse.audit.methodsAndFieldsShouldNotShareNames.supermethod",
            getContext(),
            startIndex,
            endIndex,
            new String[] {match.getDeclaringClass().getName()});
          violation.setResolutionParameter("elementToRename", getJavaElement(node));
          violation.setResolutionParameter("originalName", node.getName().getIdentifier());
          addViolation(violation);
        }
      }
      return true;
    }
    
    public boolean visit(final VariableDeclarationFragment node)
    {
      // Only fields are checked; local variables have no declaring class.
      if (!(node.getParent() instanceof org.eclipse.jdt.core.dom.FieldDeclaration)) return true;
      // The first field visited fills the super-method map from every class above the field's
      // declaring class; the map is built once for each context.
      this.typeContext.getSuperMethods(node.resolveBinding());
      IMethodBinding match = this.typeContext.isSameNameAsSuperMethod(node.getName().getIdentifier());
	  // A field named like any method declared in a superclass is reported here, and in that case
	  // the local-method check below is skipped.
	  if(match!=null){
        int startIndex = node.getName().getStartPosition();
        int endIndex = startIndex + node.getName().getLength();
        final AuditViolationImpl violation = new AuditViolationImpl(
          "com.lanrivia.assist.eclipse.audit.methodsAndFieldsShouldNotShareNames.superfield",
          getContext(),
          startIndex,
          endIndex,
          new String[] {match.getDeclaringClass().getName()});
        violation.setResolutionParameter("elementToRename", getJavaElement(node));
        violation.setResolutionParameter("originalName", node.getName().getIdentifier());
        addViolation(violation);
      }
      else{
        // The own-method and super-field maps are filled only when no superclass method matches.
        this.typeContext.getLocalMethods(node.resolveBinding());
        this.typeContext.getSuperFields(node.resolveBinding().getDeclaringClass());
        // Reported only when a method of this class has the field's name and a superclass also
        // declares a field of that name, for example a field id that hides an inherited field id
        // while this class also has a method id(). The message names the superclass that declared
        // the field.
        if(this.typeContext.isSameNameAsLocalMethod(node.resolveBinding().getName())){
          IVariableBinding varmatch = this.typeContext.isSameNameAsSuperVariable(node.resolveBinding().getName());
          if(varmatch!=null){
	  	    int startIndex = node.getName().getStartPosition();
            int endIndex = startIndex + node.getName().getLength();
            final AuditViolationImpl violation = new AuditViolationImpl(
  	          "com.lanrivia.assist.eclipse.audit.methodsAndFieldsShouldNotShareNames.localmethodsuperfield",
  	          getContext(),
  	          startIndex,
              endIndex,
  	          new String[] {varmatch.getDeclaringClass().getName()});
  	        violation.setResolutionParameter("elementToRename", getJavaElement(node));
  	        violation.setResolutionParameter("originalName", node.getName().getIdentifier());
  	        addViolation(violation);				  	
  	      }
        }
      }
      return true;
    }
    
  }
  
  /**
   * Lookup state for the name checks of one type; all four maps start null, so each query needs
   * the matching get method to have run first on the same context.
   */
  public static class TypeContext{

    private TypeContext previousContext;
    /**
     * Maps from simple name to binding; overloaded methods share one key, so only the last binding
     * put under a name remains.
     */
    private HashMap localMethods;
    private HashMap superMethods;
    private HashMap localFields;
    private HashMap superFields;
  
  
    public TypeContext(TypeContext context,ITypeBinding binding){
      this.previousContext = context;
    }
  
    public TypeContext getPreviousContext(){
      return this.previousContext;
    }
  
  
    /**
     * Returns the superclass method with this name, or null when there is none.
     */
    public IMethodBinding isSameNameAsSuperMethod(String name){
  	  return (IMethodBinding)this.superMethods.get(name);
    }
  
  
    public boolean isSameNameAsLocalMethod(String name){
      return this.localMethods.containsKey(name);
    }
  
  
    public boolean isSameNameAsLocalVariable(String name){
      return this.localFields.containsKey(name);
    }
  
  
    public IVariableBinding isSameNameAsSuperVariable(String name){
      return (IVariableBinding)this.superFields.get(name);
    }
  
  
    public void getLocalMethods(IVariableBinding field){
      // Built from the declaring class of the given field; any later call is ignored, even with a
      // field of a different class.
      if(this.localMethods==null){
        this.localMethods = new HashMap();
	    IMethodBinding[] m = field.getDeclaringClass().getDeclaredMethods();
	    for(int i=0;i<m.length;i++){
          this.localMethods.put(m[i].getName(),m[i]);
        }
      }
    }
  
  
    public void getLocalFields(IMethodBinding method){
      if(this.localFields==null){
        this.localFields = new HashMap();
        IVariableBinding[] v = method.getDeclaringClass().getDeclaredFields();
        for(int i=0;i<v.length;i++){
          this.localFields.put(v[i].getName(),v[i]);
        }
      }
    }
  
  
    /**
     * Walks the superclasses upward to the top of the chain, putting each declared method under
     * its name. Later puts overwrite earlier ones, so a name declared in several ancestors maps to
     * the most distant one: with C extends B extends A, where A and B both declare m, the entry
     * for m is A's.
     */
    public void getSuperMethods(IVariableBinding field){
      if(this.superMethods==null){
        this.superMethods = new HashMap();
        ITypeBinding superclass = field.getDeclaringClass().getSuperclass();
        // A declaring type with no superclass, such as Object or an interface, leaves the map
        // created but empty, so it is not rebuilt.
        if(superclass==null){            
          return;
          }
        else{
          while(superclass!=null){
		    IMethodBinding[] methods = superclass.getDeclaredMethods();
 		    for(int i=0;i<methods.length;i++){
              this.superMethods.put(methods[i].getName(),methods[i]);
            }
            superclass = superclass.getSuperclass();
          }
        }
      }
    }
  
  
    /**
     * Makes the same upward walk as getSuperMethods, but over declared fields, and starts from the
     * given type rather than from a field's declaring class.
     */
    public void getSuperFields(ITypeBinding typebinding){
      if(this.superFields==null){
        this.superFields = new HashMap();
        ITypeBinding superclass = typebinding.getSuperclass();
        if(superclass==null){
          return;
        }
        else{
          while(superclass!=null){
		    IVariableBinding[] variables = superclass.getDeclaredFields();
		    for(int i=0;i<variables.length;i++){
			  this.superFields.put(variables[i].getName(),variables[i]);
			}
			superclass = superclass.getSuperclass();
		  }
        }
      }
    }
  }
}
