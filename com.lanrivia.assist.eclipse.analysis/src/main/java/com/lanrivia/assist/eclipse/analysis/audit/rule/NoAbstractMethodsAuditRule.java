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
import com.lanrivia.eclipse.debug.Logger;

import java.util.HashSet;
import java.util.Iterator;

import org.eclipse.jdt.core.Flags;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.Modifier;
import org.eclipse.jdt.core.dom.TypeDeclaration;

/**
 * A code auditor that reports errors for any classes that are abstract but have no
 * abstract methods (and that inherit no abstract methods that have not been overridden).
 */
public class NoAbstractMethodsAuditRule extends CompilationUnitAuditRule {
  
  
	protected static final String ALLOW_ABSTRACT_SUBCLASSES_PREFERENCE_SUFFIX = ".allowAbstractSubclassesOfAbstractClasses"; //$NON-NLS-1$

	/**
	 * Returns whether abstract classes whose superclass is abstract are exempt from this audit.
	 */
	public boolean getAllowAbstractSubclassesOfAbstractClasses() {
		// The preference key is the rule's own identifier plus this suffix, so each rule instance
		// keeps a separate setting.
		String preferenceName = getPreferenceIdentifier() + ALLOW_ABSTRACT_SUBCLASSES_PREFERENCE_SUFFIX;
		// The default is registered on every read, so a preference that was never stored reads as
		// false and the exemption is off.
		getPreferenceStore().setDefault(preferenceName, false);
		return getPreferenceStore().getBoolean(preferenceName);
	}
    
	/**
	 * Sets whether abstract classes whose superclass is abstract are exempt from this audit.
	 * @param allow true to exempt such classes
	 */
	public void setAllowAbstractSubclassesOfAbstractClasses(boolean allow) {
		String preferenceName = getPreferenceIdentifier() + ALLOW_ABSTRACT_SUBCLASSES_PREFERENCE_SUFFIX;
		getPreferenceStore().setValue(preferenceName, allow);
	}
    
  /** {@inheritDoc} */
  public boolean isEnabledByDefault() {
    // The rule runs unless it is switched off.
    return true;
  }
  
  /** {@inheritDoc} */
  public boolean isAppropriateFor(AnalysisTargetType targetType) {
    // This rule is only appropriate for compilation unit and JSP declaration types
    return (targetType instanceof CompilationUnitAnalysisTargetType ||
        targetType instanceof JSPDeclarationAnalysisTargetType);
  }

  /** {@inheritDoc} */
  public boolean isAppropriateFor(AnalysisTarget target) {
    // This rule is only appropriate for compilation unit and JSP declaration targets.
    return (target instanceof CompilationUnitAnalysisTarget ||
    		target instanceof JSPDeclarationAnalysisTarget);
  }

  
  /** {@inheritDoc} */
  public Analyzer createAnalyzer(AnalysisContext context) {
    return new NoAbstractMethodsCodeAuditor(this, context, this);
  }
  
  /**
   * A code audit that performs the actual work of finding violations. 
   */
  public static class NoAbstractMethodsCodeAuditor extends AbstractCodeAuditor {

    final NoAbstractMethodsAuditRule owner;
    
    /**
     * Creates a new code auditor to perform the specified work.
     * @param owner the rule that built this auditor.
     * @param context the context in which violations should be reported.
     * @param source the object producing the violations.
     */
    public NoAbstractMethodsCodeAuditor(NoAbstractMethodsAuditRule owner, AnalysisContext context, AnalysisItem source) {
      super(context, source);
      this.owner = owner; 
    }
    
    /** 
     * {@inheritDoc}
     */
    public boolean visit(TypeDeclaration node) {
      // Interfaces are skipped because they are implicitly abstract; only classes that say
      // "abstract" themselves are checked.
      if(!node.isInterface() && Flags.isAbstract(node.getModifiers())) {
        ITypeBinding classBinding = node.resolveBinding();
        if (classBinding == null) {
          // Without a binding the hierarchy can't be walked, so an incomplete-bindings violation
          // is reported instead. Returning true still visits nested types.
          addIncompleteBindingsViolation();
          return true;
        }
        ITypeBinding superclass = classBinding.getSuperclass();
        if (superclass == null) {
          // No violation is reported when the superclass can't be found; it is only logged.
          Logger.log("Superclass of " + classBinding.getQualifiedName() + " is null."); //$NON-NLS-1$ //$NON-NLS-2$
          return true;
        }
        
        // Check for abstract ancestor classes that serve as a common abstract superclass for some set of concrete subclasses
        if (owner.getAllowAbstractSubclassesOfAbstractClasses()) {
	        // When the option is on, an abstract class with an abstract direct superclass is
	        // exempt even if it declares nothing abstract.
	        if (Modifier.isAbstract(superclass.getModifiers())) {
	          return true;
	        }
        }
        // Check for inherited abstract methods
        HashSet inheritedAbstractMethods = new HashSet();
        if (superclass != null) {
          addMethodsFromType(superclass, inheritedAbstractMethods);
        }
        // Only the class's own interfaces are passed here; interfaces of its ancestors are reached
        // by the recursion in addMethodsFromType.
        addMethodsFromInterfaces(classBinding.getInterfaces(), inheritedAbstractMethods);
        removeImplementedMethods(superclass, inheritedAbstractMethods);
        
        MethodDeclaration[] methods = node.getMethods();
        for (int i = 0; i < methods.length; i++) {
          // Constructors can't implement an inherited method, so they never remove a signature.
          if (!methods[i].isConstructor()) {
            // A single declared abstract method is enough to justify the "abstract" modifier.
            if (Flags.isAbstract(methods[i].getModifiers())) {
              return true;
            }
            // Removing a signature that was never added has no effect, so concrete methods that
            // override nothing are harmless here.
            inheritedAbstractMethods.remove(ASTNodeUtilities.computeSignature(methods[i]));
          }
        }
        // Inherited abstract methods are left unimplemented, so the class must stay abstract.
        if (inheritedAbstractMethods.size() > 0) {
          return true;
        }

        // A negative name position means the name has no source range. The whole declaration is
        // highlighted instead.
        int startIndex = node.getName().getStartPosition();
        int endIndex;
        if (startIndex <0) {
	        startIndex = node.getStartPosition();
	        endIndex = startIndex + node.getLength();
        } else {
	        endIndex = startIndex + node.getName().getLength();
        }
        String source = getSource(node);
        // Offsets within source are relative to the node's start, which is added back when the
        // resolution parameters are set.
        int modifierStart = skipWhiteSpace(source, 0);
        for (Iterator it = node.modifiers().iterator(); it.hasNext();) {
          Object modifier = it.next();
          if (modifier instanceof Modifier && ((Modifier) modifier).isAbstract()) {
            modifierStart = ((Modifier) modifier).getStartPosition() - node.getStartPosition();
          }
        }
        // "abstract" is 8 characters long. The loop that follows also covers the whitespace after
        // it. For "abstract  class A", modifierStart is 0 and modifierEnd ends at 10. deletionEnd
        // is then start+9, so the inclusive range removes "abstract  ".
        int modifierEnd = modifierStart + 8;
        while (Character.isWhitespace(source.charAt(modifierEnd))) {
          modifierEnd++;
        }
        // The message parameter is the class's simple name.
        AuditViolationImpl violation = new AuditViolationImpl("com.lanrivia.assist.eclipse.audit.noAbstractMethods.error", getContext(), startIndex, endIndex, new String[] { node.getName().getIdentifier() }); //$NON-NLS-1$
        violation.setResolutionParameter("deletionStart", new Integer(node.getStartPosition() + modifierStart)); //$NON-NLS-1$
        violation.setResolutionParameter("deletionEnd", new Integer(node.getStartPosition() + modifierEnd - 1)); //$NON-NLS-1$
        addViolation(violation);
      }
      return true;
    }
    
    private void removeImplementedMethods(ITypeBinding type, HashSet methods) {
      HashSet seen = new HashSet();
      for (; type != null; type = type.getSuperclass()) {
        IMethodBinding[] declaredMethods = type.getDeclaredMethods();
        for (int i = 0; i < declaredMethods.length; i++) {
          IMethodBinding method = declaredMethods[i];
          Object signature = ASTNodeUtilities.computeSignature(method);
          if (!method.isConstructor() && seen.add(signature) && !Flags.isAbstract(method.getModifiers())) {
            methods.remove(signature);
          }
        }
      }
    }

    private void addMethodsFromInterfaces(ITypeBinding[] interfaces, HashSet methods) {
      for (int i = 0; i < interfaces.length; i++) {
        addMethodsFromType(interfaces[i], methods);
      }
    }
    
    /**
     * Adds the signatures of every interface method and of every abstract non-constructor method
     * of abstract classes, then recurses into the superclass and all interfaces. Concrete classes
     * add nothing themselves but are still walked through. The set absorbs duplicates from
     * interfaces that are reached by more than one path. The recursion stops where getSuperclass
     * returns null and no interfaces remain.
     */
    private void addMethodsFromType(ITypeBinding type, HashSet methods) {
      if (type.isInterface()) {
        IMethodBinding[] declaredMethods = type.getDeclaredMethods();
        for (int i = 0; i < declaredMethods.length; i++) {
          methods.add(ASTNodeUtilities.computeSignature(declaredMethods[i]));
        }
      } else {
        if (Flags.isAbstract(type.getModifiers())) {
          IMethodBinding[] declaredMethods = type.getDeclaredMethods();
          for (int i = 0; i < declaredMethods.length; i++) {
            IMethodBinding method = declaredMethods[i];
            if (!method.isConstructor() && Flags.isAbstract(method.getModifiers())) {
              methods.add(ASTNodeUtilities.computeSignature(method));
            }
          }
        }
      }
      ITypeBinding superclass = type.getSuperclass();
      if (superclass != null) {
        addMethodsFromType(superclass, methods);
      }
      ITypeBinding[] interfaces = type.getInterfaces();
      for (int i = 0; i < interfaces.length; i++) {
        addMethodsFromType(interfaces[i], methods);
      }
    }


  }
}
