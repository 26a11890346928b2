/*
 * Reports exception types that a method declares in its throws clause but that its body is not
 * seen to throw. A stack of sets tracks exception type bindings: each method, initializer, field,
 * enum constant, try body and catch body pushes a set. Method and constructor calls add their
 * declared exception types, and throw statements add the static type of their expression, to the
 * top set. Catch clauses filter what the try body collected, the sets left at the end of try and
 * catch scopes are merged outward, and when a method ends, each declared type is checked against
 * its set under three options kept in the rule's preference store.
 */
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
import com.lanrivia.eclipse.analysis.utilities.binding.ITypeBindingUtilities;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import org.eclipse.jdt.core.dom.CatchClause;
import org.eclipse.jdt.core.dom.ClassInstanceCreation;
import org.eclipse.jdt.core.dom.ConstructorInvocation;
import org.eclipse.jdt.core.dom.EnumConstantDeclaration;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.Initializer;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.Name;
import org.eclipse.jdt.core.dom.SuperConstructorInvocation;
import org.eclipse.jdt.core.dom.SuperMethodInvocation;
import org.eclipse.jdt.core.dom.ThrowStatement;
import org.eclipse.jdt.core.dom.TryStatement;

/**
 * Detect exceptions for any methods that can never be thrown. Possible options include
 * ignoring exceptions overriding one thrown (not recommended), ignoring unchecked exceptions,
 * and allowing subtypes to be thrown.
 */

public class UnnecessaryExceptionsAuditRule extends CompilationUnitAuditRule {
  
  /**
   * Preference name suffixes, appended to the rule's preference identifier.
   */
  protected static final String IGNORE_UNCHECKED_EXCEPTIONS = ".ignoreUncheckedExceptions"; //$NON-NLS-1$
  protected static final String ALLOW_IF_SUBTYPE_IS_THROWN = ".allowIfSubtypeIsThrown"; //$NON-NLS-1$
  protected static final String IGNORE_OVERRIDDEN_EXCEPTIONS = ".ignoreOverriddenExceptions"; //$NON-NLS-1$

  public UnnecessaryExceptionsAuditRule() {
    super();
  }
  
  public boolean getIgnoreUncheckedExceptions() {
    String preferenceName = getPreferenceIdentifier() + IGNORE_UNCHECKED_EXCEPTIONS;
    // The default is registered on each read, so an option never stored reads as true here and as
    // false for the other two options.
    getPreferenceStore().setDefault(preferenceName, true);
    return getPreferenceStore().getBoolean(preferenceName);
  }
  
  public void setIgnoreUncheckedExceptions(boolean ignore) {
    String preferenceName = getPreferenceIdentifier() + IGNORE_UNCHECKED_EXCEPTIONS;
    getPreferenceStore().setValue(preferenceName, ignore);
  }
  
  public boolean getAllowIfSubtypeThrown() {
    String preferenceName = getPreferenceIdentifier() + ALLOW_IF_SUBTYPE_IS_THROWN;
    getPreferenceStore().setDefault(preferenceName, false);
    return getPreferenceStore().getBoolean(preferenceName);
  }
  
  public void setAllowIfSubtypeThrown(boolean allowed) {
    String preferenceName = getPreferenceIdentifier() + ALLOW_IF_SUBTYPE_IS_THROWN;
    getPreferenceStore().setValue(preferenceName, allowed);
  }
  
  public boolean getIgnoreOverriddenExceptions() {
    String preferenceName = getPreferenceIdentifier() + IGNORE_OVERRIDDEN_EXCEPTIONS;
    getPreferenceStore().setDefault(preferenceName, false);
    return getPreferenceStore().getBoolean(preferenceName);
  }

  public void setIgnoreOverriddenExceptions(boolean ignore) {
    String preferenceName = getPreferenceIdentifier() + IGNORE_OVERRIDDEN_EXCEPTIONS;
    getPreferenceStore().setValue(preferenceName, ignore);
  }

  public boolean isEnabledByDefault() {
    return true;
  }

  /**
   * Applies to compilation unit and JSP declaration target types; every other type is refused.
   */
  public boolean isAppropriateFor(AnalysisTargetType targetType) {
    if (targetType instanceof CompilationUnitAnalysisTargetType ||
         targetType instanceof JSPDeclarationAnalysisTargetType) {
      return true;
    } else {
      return false;
    }
  }
  
  public boolean isAppropriateFor(AnalysisTarget target) {
    if (target instanceof CompilationUnitAnalysisTarget ||
        target instanceof JSPDeclarationAnalysisTarget) {
      return true;
    } else {
      return false;
    }
  }
  
  public Analyzer createAnalyzer(AnalysisContext context) {
    // The rule is passed both as the preference source and as the analysis item.
    return new UnnecessaryExceptionsCodeAuditor(this, context, this);
  }

  //////////////////////////////////////////////////////////////////////////////
  
  public static class UnnecessaryExceptionsCodeAuditor extends AbstractCodeAuditor {
    
    /**
     * A stack of sets, one per method, initializer, field, enum constant, try or catch scope. The
     * top set holds the exception types that can still escape the current scope.
     */
    protected ArrayList exceptionsStack;
    /**
     * Preferences are read through this on every check, so option changes take effect on the next
     * check.
     */
    final UnnecessaryExceptionsAuditRule rule;
    
    public UnnecessaryExceptionsCodeAuditor(UnnecessaryExceptionsAuditRule rule, AnalysisContext context, AnalysisItem item) {
      super(context, item);
      this.rule = rule;
      // Starts empty; any call or throw must be visited inside a scope pushed by one of the
      // declaration, try or catch visits.
      exceptionsStack = new ArrayList();
    }
    
    /**
     * This runs before the clause body is visited. It removes only the types already collected
     * from the try body that are the caught type or one of its subclasses. The clause body gets
     * its own scope, so later catch clauses do not filter what it throws.
     */
    public boolean visit(CatchClause node) {
      // Binding of the declared catch parameter type, compared by superclass chain against each
      // collected type.
      ITypeBinding caughtException = node.getException().getType().resolveBinding();
      Iterator thrownExceptions = ((HashSet) exceptionsStack.get(exceptionsStack.size() - 1)).iterator();
      while (thrownExceptions.hasNext()) {
        ITypeBinding thrownException = (ITypeBinding) thrownExceptions.next();
        // Catching IOException removes a collected FileNotFoundException, but catching
        // FileNotFoundException leaves a collected IOException in place.
        if (isEqualOrSubtype(thrownException, caughtException)) {
          thrownExceptions.remove();
        }
      }
      exceptionsStack.add(new HashSet());
      return true;
    }
    
    public void endVisit(CatchClause node) {
      // After the body set is popped, the top set is the try's own, and the one below it encloses
      // the whole try; the catch body's exceptions go there so they escape this try.
      HashSet bodyExceptions = (HashSet) exceptionsStack.remove(exceptionsStack.size() - 1);
      ((HashSet) exceptionsStack.get(exceptionsStack.size() - 2)).addAll(bodyExceptions);
    }
    
    public boolean visit(ClassInstanceCreation node) {
      HashSet thrownExceptions = (HashSet) exceptionsStack.get(exceptionsStack.size() - 1);
      IMethodBinding constructorBinding = node.resolveConstructorBinding();
      // An unresolved constructor adds nothing; children are still visited, so calls in the
      // arguments are counted.
      if (constructorBinding != null) {
        ITypeBinding[] newExceptions = constructorBinding.getExceptionTypes();
        for (int i = 0; i < newExceptions.length; i++) {
          thrownExceptions.add(newExceptions[i]);
        }
        return true;
      } else {
        return true;
      }
    }
    
    public boolean visit(ConstructorInvocation node) {
      HashSet thrownExceptions = (HashSet) exceptionsStack.get(exceptionsStack.size() - 1);
      IMethodBinding constructorBinding = node.resolveConstructorBinding();
      if (constructorBinding != null) {
        ITypeBinding[] newExceptions = constructorBinding.getExceptionTypes();
        for (int i = 0; i < newExceptions.length; i++) {
          thrownExceptions.add(newExceptions[i]);
        }
        return true;
      } else {
        return true;
      }
    }

    /**
     * Enum constants, fields and initializers get their own sets, which are discarded at the end,
     * so exceptions from their expressions never reach an enclosing method's set.
     */
    public boolean visit(EnumConstantDeclaration node) {
      exceptionsStack.add(new HashSet());
      return true;
    }
    
    public void endVisit(EnumConstantDeclaration node) {
      exceptionsStack.remove(exceptionsStack.size() - 1);
    }

    public boolean visit(FieldDeclaration node) {
      exceptionsStack.add(new HashSet());
      return true;
    }
    
    public void endVisit(FieldDeclaration node) {
      exceptionsStack.remove(exceptionsStack.size() - 1);
    }

    public boolean visit(Initializer node) {
      exceptionsStack.add(new HashSet());
      return true;
    }

    public void endVisit(Initializer node) {
      exceptionsStack.remove(exceptionsStack.size() - 1);
    }

    public boolean visit(MethodDeclaration node) {
      exceptionsStack.add(new HashSet());
      // With no throws clause nothing can be reported, so the body is skipped; endVisit still runs
      // and pops the set pushed here.
      return !node.thrownExceptions().isEmpty();
    }
    
    public void endVisit(MethodDeclaration node) {
      HashSet thrownExceptions = (HashSet) exceptionsStack.remove(exceptionsStack.size() - 1);
      // Abstract methods have no body, so an empty set would flag every declared type.
      if (ASTNodeUtilities.isAbstract(node)) {
        return;
      }
      Iterator declaredExceptions = node.thrownExceptions().iterator();
      while (declaredExceptions.hasNext()) {
        Name declaredExceptionName = (Name) declaredExceptions.next();
        ITypeBinding declaredException = declaredExceptionName.resolveTypeBinding();
        // Example: with IOException declared and the body calling only a method that throws
        // FileNotFoundException, the exact match fails and it is reported unless
        // allowIfSubtypeIsThrown is on, in which case the superclass walk reaches IOException and
        // it counts as thrown.
        if (!isThrown(declaredException, thrownExceptions) &&
            (!rule.getIgnoreOverriddenExceptions() ||
             !isOverriddenException(declaredException, node))) {
          // The range covers exactly the exception's name in the throws clause.
          int startIndex = declaredExceptionName.getStartPosition();
          int endIndex = startIndex + declaredExceptionName.getLength();
          AuditViolationImpl violation = new AuditViolationImpl(
            "com.lanrivia.assist.eclipse.audit.unnecessaryExceptions.notThrown",  //$NON-NLS-1$
            getContext(), startIndex, endIndex, new String[] {getSource(declaredExceptionName)});
          addViolation(violation);
        }
      }
    }
    
    public boolean visit(MethodInvocation node) {
      HashSet thrownExceptions = (HashSet) exceptionsStack.get(exceptionsStack.size() - 1);
      IMethodBinding methodBinding = node.resolveMethodBinding();
      if (methodBinding != null) {
        ITypeBinding[] newExceptions = methodBinding.getExceptionTypes();
        for (int i = 0; i < newExceptions.length; i++) {
          thrownExceptions.add(newExceptions[i]);
        }
        return true;
      } else {
        return true;
      }
    }
    
    public boolean visit(SuperConstructorInvocation node) {
      HashSet thrownExceptions = (HashSet) exceptionsStack.get(exceptionsStack.size() - 1);
      IMethodBinding constructorBinding = node.resolveConstructorBinding();
      if (constructorBinding != null) {
        ITypeBinding[] newExceptions = constructorBinding.getExceptionTypes();
        for (int i = 0; i < newExceptions.length; i++) {
          thrownExceptions.add(newExceptions[i]);
        }
        return true;
      } else {
        return true;
      }
    }
    
    public boolean visit(SuperMethodInvocation node) {
      HashSet thrownExceptions = (HashSet) exceptionsStack.get(exceptionsStack.size() - 1);
      IMethodBinding methodBinding = node.resolveMethodBinding();
      if (methodBinding != null) {
        ITypeBinding[] newExceptions = methodBinding.getExceptionTypes();
        for (int i = 0; i < newExceptions.length; i++) {
          thrownExceptions.add(newExceptions[i]);
        }
        return true;
      } else {
        return true;
      }
    }
    
    public boolean visit(ThrowStatement node) {
      HashSet thrownExceptions = (HashSet) exceptionsStack.get(exceptionsStack.size() - 1);
      // Uses the expression's static type, so throwing a variable declared as Exception adds
      // Exception, not the narrower type it may hold at run time.
      thrownExceptions.add(node.getExpression().resolveTypeBinding());
      return true;
    }
    
    public boolean visit(TryStatement node) {
      // The try body and its finally block both add to this set; catch clauses remove from it
      // before the finally block is visited.
      exceptionsStack.add(new HashSet());
      return true;
    }
    
    public void endVisit(TryStatement node) {
      // Whatever survived the catch clauses, plus what the finally block threw, escapes to the
      // enclosing scope.
      HashSet uncaughtExceptions = (HashSet) exceptionsStack.remove(exceptionsStack.size() - 1);
      HashSet thrownExceptions = (HashSet) exceptionsStack.get(exceptionsStack.size() - 1);
      thrownExceptions.addAll(uncaughtExceptions);
    }
    
    private boolean isEqualOrSubtype(ITypeBinding type, ITypeBinding supertype) {
      ITypeBinding currentType = type;
      while (currentType != null) {
        // Bindings are compared by identity, and only superclasses are walked, never interfaces; a
        // null type gives false.
        if (currentType == supertype) {
          return true;
        }
        currentType = currentType.getSuperclass();
      }
      return false;
    }
    
    private boolean isThrown(ITypeBinding declaredException, HashSet thrownExceptions) {
      // With unchecked exceptions ignored (the default), a declared RuntimeException, Error or any
      // subtype of them is never reported.
      if (rule.getIgnoreUncheckedExceptions() &&
          isUncheckedException(declaredException)) {
        return true;
      }
      Iterator exceptions = thrownExceptions.iterator();
      while (exceptions.hasNext()) {
        ITypeBinding thrownException = (ITypeBinding) exceptions.next();
        // An exact match always counts; a subtype of the declared type counts only when the
        // subtype option is on.
        if (thrownException == declaredException) {
          return true;
        } else if (rule.getAllowIfSubtypeThrown() &&
                   isEqualOrSubtype(thrownException, declaredException)) {
          return true;
        }
      }
      return false;
    }
    
    private boolean isUncheckedException(ITypeBinding declaredException) {
      if (ITypeBindingUtilities.isTypeOrSubtype(declaredException, "java.lang", "RuntimeException") ||  //$NON-NLS-1$ //$NON-NLS-2$
          ITypeBindingUtilities.isTypeOrSubtype(declaredException, "java.lang", "Error")) {  //$NON-NLS-1$ //$NON-NLS-2$
        return true;
      } else {
        return false;
      }
    }
    
    /**
     * True only if some method that this one overrides declares exactly the same exception type;
     * an unresolved method binding gives false.
     */
    private boolean isOverriddenException(ITypeBinding declaredException, MethodDeclaration method) {
      IMethodBinding methodBinding = method.resolveBinding();
      if (methodBinding == null) {
        return false;
      }
      IMethodBinding[] overriddenMethods = ASTNodeUtilities.findOverriddenMethods(methodBinding);
      for (int i = 0; i < overriddenMethods.length; i++) {
        ITypeBinding[] thrownExceptions = overriddenMethods[i].getExceptionTypes();
        for (int j = 0; j < thrownExceptions.length; j++) {
          if (thrownExceptions[j].equals(declaredException)) {
            return true;
          }
        }
      }
      return false;
    }
  }
  
  //////////////////////////////////////////////////////////////////////////////
  
}
