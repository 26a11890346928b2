/*
 * Reports serializable classes whose writeObject method is missing or declared with the wrong
 * signature. Each violation carries resolution parameters for a replacement: a start, an end and
 * the text to insert. The rule creates one auditor per analysis context. The auditor visits each
 * TypeDeclaration, and for every non-interface type that is Serializable or a subtype of it, it
 * looks for a writeObject method. A stack of flags, pushed in visit and popped in endVisit, tracks
 * whether the type now being visited has already had a signature violation, so nested types keep
 * separate flags.
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule.security;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.rule.CompilationUnitAuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.util.CharacterRange;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.analysis.util.ASTNodeUtilities;
import com.lanrivia.assist.eclipse.core.util.BooleanStack;
import com.lanrivia.eclipse.analysis.utilities.binding.ITypeBindingUtilities;

import java.util.List;

import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.Modifier;
import org.eclipse.jdt.core.dom.Type;
import org.eclipse.jdt.core.dom.TypeDeclaration;

public class SerializeabilitySecurityAuditRule extends CompilationUnitAuditRule {
  protected static final String SERIALIZEABILITYSECURITY_VIOLATION_ID_NO_WRITEOBJECT =
    "com.lanrivia.assist.eclipse.analysis.serializeabilitySecurity.noWriteObject";
  protected static final String SERIALIZEABILITYSECURITY_VIOLATION_ID_WRONG_INPUT =
    "com.lanrivia.assist.eclipse.analysis.serializeabilitySecurity.wrongInput";
  protected static final String SERIALIZEABILITYSECURITY_VIOLATION_ID_NOT_PRIVATE =
    "com.lanrivia.assist.eclipse.analysis.serializeabilitySecurity.notPrivate";
  protected static final String SERIALIZEABILITYSECURITY_VIOLATION_ID_WRONG_RETURN =
    "com.lanrivia.assist.eclipse.analysis.serializeabilitySecurity.wrongReturn";
  protected static final String SERIALIZEABILITYSECURITY_VIOLATION_ID_WRONG_EXCEPTIONS =
    "com.lanrivia.assist.eclipse.analysis.serializeabilitySecurity.wrongExceptions";

  /**
   * The rule passes itself both as the owning rule and as the AnalysisItem the auditor reports
   * against.
   */
  public Analyzer createAnalyzer(AnalysisContext context) {
    return new SerializeabilitySecurityCodeAuditor(this, context,this);
  }

  public static class SerializeabilitySecurityCodeAuditor extends AbstractCodeAuditor {
    private final boolean requireFinal;
    /**
     * Holds one flag per type being visited, with the top flag for the innermost type. The
     * constructor pushes a base false entry that sits below every per-type entry.
     */
    private BooleanStack violationThrown;
    final SerializeabilitySecurityAuditRule auditRule;

    public SerializeabilitySecurityCodeAuditor(SerializeabilitySecurityAuditRule rule, AnalysisContext context,AnalysisItem item) {
      super(context, item);
      this.auditRule = rule;
      this.requireFinal = false;
      
      violationThrown = new BooleanStack();
      violationThrown.push(false);
    }

    /**
     * Check every serializable class declaration for a proper
     * writeObject method and alert if it is missing.
     */
    public boolean visit(TypeDeclaration node) {
        // Each type starts out with no violation reported.
        violationThrown.push(false);
        // Interfaces still return true so that their member types are visited.
        if (node.isInterface()) {
            return true;
        }
        if (!ITypeBindingUtilities.isTypeOrSubtype(
            node.resolveBinding(),"java.io", "Serializable")) {
            // not Serializable 
            return true;
        }

        if (hasWriteObjectMethod(node)) {
           return true;
        }
        createWriteObjectMissingViolation(node);
        return true;
    }


    /**
     * Pops the flag pushed by visit, so that after a nested type ends the enclosing type's flag is
     * on top again.
     */
    public void endVisit(TypeDeclaration node) {
      violationThrown.pop();
    }

    /**
     * Answer whether the type declares a writeObject method, reporting
     * violations for writeObject methods with a wrong signature.
     */
    private boolean hasWriteObjectMethod( TypeDeclaration node) {
        // check whether it has a correctly declared writeObject method
        MethodDeclaration[] methods = node.getMethods();
        // First pass: a method that passes every signature check ends the search without reporting
        // anything.
        for (int i = 0; i < methods.length; i++) {
            MethodDeclaration method = methods[i];
            if (isReadObjectMethodNoFlags(method)) {
                // we don't worry about anything else if there is a
                // correct writeObject method in here
                return true;
            }
        }
        
        boolean foundSuchAMethod = false;
        for (int i = 0; i < methods.length; i++) {
            MethodDeclaration method = methods[i];
            // The flag is tested first, so once a flag is set the remaining methods are neither
            // checked nor counted. isWriteObjectMethod returns true for any method named
            // writeObject, whether or not it reported a violation. As a result, the missing-method
            // violation is raised only when the type has no method of that name at all.
            if (!violationThrown.peek() && isWriteObjectMethod(method)) {
                // once a violation has been reported for this type,
                // no further methods are checked
                foundSuchAMethod = true;
            }
        }
        return foundSuchAMethod;
    }
    
    /**
     * Applies the same checks, in the same order, as isWriteObjectMethod: the name is writeObject,
     * there is exactly one ObjectOutputStream (or subtype) parameter, the method is private, the
     * return type is void, and the throws clause is exactly IOException. It reports nothing and
     * returns false at the first failure.
     */
    private boolean isReadObjectMethodNoFlags(MethodDeclaration method) {
        IMethodBinding methodBinding = method.resolveBinding();
        
        // Without a binding, no check is possible, so the method is treated as not matching.
        if (methodBinding == null) {
            return false;
        }
        if (!"writeObject".equals(methodBinding.getName())) {
            return false;
        }
        // check input type
        ITypeBinding[] inputTypeSet = methodBinding.getParameterTypes();
        if (inputTypeSet.length != 1) {
            return false;
        }
        // check that it is the correct type [ObjectOutputStream]
        if (!ITypeBindingUtilities.isTypeOrSubtype(inputTypeSet[0], "java.io", "ObjectOutputStream")) { 
            return false;
        }
        
        // Now check to see if it is private
        if (!Modifier.isPrivate(methodBinding.getModifiers())) {
            return false;
        }

        // Now check the return types
        ITypeBinding returnType = methodBinding.getReturnType();
        if (!ITypeBindingUtilities.isVoid(returnType)) {
            return false;
        }
        
        //	Now finally check to make sure that the exceptions that can be thrown are correct
        ITypeBinding[] exceptionTypes = methodBinding.getExceptionTypes();
        if (exceptionTypes.length != 1 ) {
        	return false;
        }
        // The exception check uses isType rather than isTypeOrSubtype, so a subclass of
        // IOException does not match.
        if (!ITypeBindingUtilities.isType(exceptionTypes[0], "java.io", "IOException")) {
        	return false;
        }
        
        // we found it
        return true;
    }
    
    /**
     * Returns false only when there is no binding or the name is not writeObject. Otherwise it
     * reports the first failed check (input, visibility, return type, then exceptions), sets the
     * current type's flag, and returns true, so each method gets at most one violation.
     */
    private boolean isWriteObjectMethod(MethodDeclaration method) {
        IMethodBinding methodBinding = method.resolveBinding();
        
        if (methodBinding == null) {
            return false;
        }
        if (!"writeObject".equals(methodBinding.getName())) {
            return false;
        }
        // check input type
        ITypeBinding[] inputTypeSet = methodBinding.getParameterTypes();
        // A wrong parameter count and a wrong parameter type produce the same wrong-input
        // violation.
        if (inputTypeSet.length != 1) {
        	createIncorrectInputViolation(method);
        	violationThrown.replaceTop(true);
        	return true;
        }
        // check that it is the correct type [ObjectOutputStream]
        if (!ITypeBindingUtilities.isTypeOrSubtype(inputTypeSet[0], "java.io", "ObjectOutputStream")) { 
            createIncorrectInputViolation(method);
            violationThrown.replaceTop(true);
            return true;
        }
        // we found matching names and input types, but there
        // is something wrong with the modifiers (not private),
        // return types (not void), or the exceptions thrown (wrong type or number)
        // we will make violations for all these errors
        
        // Check to see it is private, if not then return a notPrivate
        // violation
		if (!Modifier.isPrivate(methodBinding.getModifiers())) {
			createNotPrivateViolation(method);
			violationThrown.replaceTop(true);
   			return true;
		}
		
		// Now check the return types
		ITypeBinding returnType = methodBinding.getReturnType();
		if (!ITypeBindingUtilities.isVoid(returnType)) {
			createWrongReturnTypeViolation(method);
			violationThrown.replaceTop(true);
			return true;
		}
		
		//	Now finally check to make sure that the exceptions that can be thrown are correct
		ITypeBinding[] exceptionTypes = methodBinding.getExceptionTypes();
        // Zero exceptions, more than one, or a single exception that is not exactly IOException
        // all give the wrong-exceptions violation.
        if ((exceptionTypes.length != 1 )  ||
        	(!ITypeBindingUtilities.isType(exceptionTypes[0], "java.io", "IOException"))) {
        	createWrongExceptionsViolation(method);
        	violationThrown.replaceTop(true);
			return true;
        }
        
        // we found it
        return true;
    }

    public void createWriteObjectMissingViolation(TypeDeclaration node) {
      // Highlights only the type's name, and passes the simple identifier as the message argument.
      CharacterRange highlight = highlightName(node);
      int startIndex = highlight.getStartIndex();
      int endIndex = highlight.getEndIndex();
      AuditViolationImpl violation = new AuditViolationImpl(
          SERIALIZEABILITYSECURITY_VIOLATION_ID_NO_WRITEOBJECT, 
          getContext(), startIndex, endIndex,
          new String[]{ node.getName().getIdentifier() });
      addViolation(violation);
    }

    public void createIncorrectInputViolation(MethodDeclaration node) {
      // The raw parameter list is formatted into the message: for example, a bracketed "[int x,
      // String s]" becomes "(int x, String s)". The replacement range is the highlighted
      // parameters, with the end pulled back by one.
      List parameterList = node.parameters();
      CharacterRange highlight = highlightParameters(node);
      AuditViolationImpl violation = new AuditViolationImpl(
          SERIALIZEABILITYSECURITY_VIOLATION_ID_WRONG_INPUT, 
          getContext(), 
          highlight.getStartIndex(),
          highlight.getEndIndex(),
          new String[] {
              formatListToStringOutput(parameterList.toString()) ,
              ((TypeDeclaration) ASTNodeUtilities.getEnclosingType(node)).
                getName().getIdentifier()
          }
      );
      violation.setResolutionParameter("replacementStart", new Integer(highlight.getStartIndex()));
      violation.setResolutionParameter("replacementEnd", new Integer(highlight.getEndIndex() - 1));
      violation.setResolutionParameter("replacementText", "ObjectOutputStream in");
      addViolation(violation);
    }
    
    public void createNotPrivateViolation(MethodDeclaration node) {
      String containingClassName = null;
      int modifiers = node.getModifiers();
      node.resolveBinding();
      if (node.resolveBinding() != null) {
        containingClassName = node.resolveBinding().getDeclaringClass().getName();
      }
      // A missing binding or an empty declaring-class name, as for an anonymous class, falls back
      // to the phrase "an anonymous class".
      if (containingClassName == null || containingClassName.length() == 0) {
          containingClassName = "an anonymous class";
      }
      
      CharacterRange modifierRange = getRangeOfVisibilityModifier(node);
      int startIndex = modifierRange.getStartIndex();
      int endIndex = modifierRange.getEndIndex();
      
      AuditViolationImpl violation = new AuditViolationImpl(
          SERIALIZEABILITYSECURITY_VIOLATION_ID_NOT_PRIVATE, 
          getContext(), startIndex,endIndex,
          new String[] {
            ASTNodeUtilities.getVisibilityName(modifiers),
            containingClassName
          });
      // This runs after the violation is built, so it changes only the replacement end and not the
      // highlight. When the modifier range is empty (no visibility keyword written), the end
      // becomes one less than the start. For example, start 40 and end 40 give a replacement end
      // of 39.
      if (startIndex ==  endIndex) {
        endIndex--;
      }
      violation.setResolutionParameter("replacementStart", new Integer(startIndex));
      violation.setResolutionParameter("replacementEnd",new Integer(endIndex));
      violation.setResolutionParameter("replacementText", "private ");
      addViolation(violation);
    }
    
    public void createWrongReturnTypeViolation(MethodDeclaration node) {
      String containingClassName = ((TypeDeclaration) ASTNodeUtilities.getEnclosingType(node)).
        getName().getIdentifier();
      String returnTypeSource;
      CharacterRange charRange = highlightReturn(node);
      int startIndex = charRange.getStartIndex();
      int endIndex = charRange.getEndIndex();
      Type returnType = ASTNodeUtilities.getReturnType(node);
      // When there is no return-type node, the resolved return type's name is used, or an empty
      // string if there is no binding. Otherwise the type's source text is used.
      if (returnType == null) {
        if (node.resolveBinding() != null) {
          returnTypeSource = node.resolveBinding().getReturnType().getName();
        } else {
          returnTypeSource = "";
        }
      } else {
        returnTypeSource = getSource(returnType);
      }

      AuditViolationImpl violation = new AuditViolationImpl(
          SERIALIZEABILITYSECURITY_VIOLATION_ID_WRONG_RETURN, 
          getContext(), startIndex, endIndex,
          new String[]{returnTypeSource, containingClassName});
      violation.setResolutionParameter("replacementStart", new Integer(startIndex));
      violation.setResolutionParameter("replacementEnd", new Integer(endIndex));
      violation.setResolutionParameter("replacementText", "void ");
      addViolation(violation);
    }

    public void createWrongExceptionsViolation(MethodDeclaration node) {
    String containingClassName = ((TypeDeclaration) ASTNodeUtilities.getEnclosingType(node)).
    getName().getIdentifier();
    List exceptionList = node.thrownExceptions();
    CharacterRange charRange = highlightThrowsClause(node);
    int startIndex = charRange.getStartIndex();
    int endIndex = charRange.getEndIndex();
    
    AuditViolationImpl violation = new AuditViolationImpl(
    SERIALIZEABILITYSECURITY_VIOLATION_ID_WRONG_EXCEPTIONS, 
    getContext(), startIndex, endIndex,
    new String[]{
      formatExceptionList(exceptionList.toString()), containingClassName
    });
    violation.setResolutionParameter("replacementStart", new Integer(startIndex));
    // As with the input violation, the replacement end is one less than the highlighted throws
    // clause's end.
    violation.setResolutionParameter("replacementEnd", new Integer(endIndex -1));
    violation.setResolutionParameter("replacementText","throws IOException");
    addViolation(violation);
    }
    
    
    /**
     * Strips the outer brackets of a list's toString and wraps the rest in parentheses. For
     * example, "[ObjectOutputStream out]" becomes "(ObjectOutputStream out)". The input must be at
     * least two characters long.
     */
    private final String formatListToStringOutput(String listOutput) {
      StringBuffer buf = new StringBuffer(String.valueOf('('));
      buf.append(listOutput.substring(1, listOutput.length() - 1));
      buf.append(')');
      return buf.toString();
    }

    /**
     * An empty list, "[]", gives the quoted phrase "no exceptions". Otherwise the brackets are
     * dropped: for example, "[IOException, Exception]" becomes "IOException, Exception".
     */
    private final String formatExceptionList(String exceptionList) {
      if (exceptionList.equals("[]")) {
        return "\"no exceptions\"";
      } 
      return exceptionList.substring(1, exceptionList.length() - 1);
    }
    
  }
}
