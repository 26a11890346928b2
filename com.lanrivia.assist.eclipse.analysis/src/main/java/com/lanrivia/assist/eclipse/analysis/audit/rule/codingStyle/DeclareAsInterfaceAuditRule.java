/*
 * Suggests declaring fields, variables, parameters and method return types as a configured
 * interface, such as java.util.List, instead of a concrete class that implements it. Return types
 * are reported as soon as their method is visited. Variable candidates are recorded in a stack of
 * per-scope maps keyed by binding; type, enum, annotation-type, initializer and method nodes each
 * push a map on entry and pop it on exit, reporting whatever candidates remain. A call on a
 * recorded name that the proposed interface does not declare removes the candidate, so a variable
 * is reported only if no such call was seen before its scope closed.
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule.codingStyle;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.rule.AuditRuleWithTypeList;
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
import com.lanrivia.eclipse.analysis.utilities.StringUtilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.AnnotationTypeDeclaration;
import org.eclipse.jdt.core.dom.ArrayType;
import org.eclipse.jdt.core.dom.EnumDeclaration;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.IBinding;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.Initializer;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.ParameterizedType;
import org.eclipse.jdt.core.dom.QualifiedName;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.SimpleType;
import org.eclipse.jdt.core.dom.SingleVariableDeclaration;
import org.eclipse.jdt.core.dom.Type;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jdt.core.dom.VariableDeclarationExpression;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;
import org.eclipse.jdt.core.dom.VariableDeclarationStatement;
import org.eclipse.jdt.core.dom.WildcardType;

public class DeclareAsInterfaceAuditRule extends AuditRuleWithTypeList {
	/**
	 * Appended to the preference identifier to form the key of a comma-separated list of interface
	 * names.
	 */
	protected static final String INTERFACE_LIST_PREFERENCE_SUFFIX = ".interfaces";	//$NON-NLS-1$

    /**
     * A stored value that differs from the default is parsed into TypeInfo entries, handed to
     * setTypes and then reset to the default, so the next call takes the super.getTypes() path
     * again. An empty stored value yields an empty array, and then findInterfaceForType returns
     * null for every type.
     */
    public TypeInfo[] getTypes() {
        String preferenceName = getPreferenceIdentifier() + INTERFACE_LIST_PREFERENCE_SUFFIX;
		// A stored value equal to this string counts as unchanged, so it must name the same
		// interfaces as getDefaultTypes.
		getPreferenceStore().setDefault(preferenceName, getDefaultInterfaceNames ());
		if (getPreferenceStore().isDefault(preferenceName)) {
		    return super.getTypes();
		} else {
		    String value = getPreferenceStore().getString(preferenceName);
		    TypeInfo[] types;
		    if (value == null || value.length() == 0) {
		        types = new TypeInfo[0];
		    } else {
		        // Splits on commas; "java.util.List,java.util.Set" gives two entries in that
		        // order, and that order decides which interface findInterfaceForType proposes
		        // first.
		        String[] typeNames = StringUtilities.splitString(value, ",", false);  //$NON-NLS-1$
		        int count = typeNames.length;
		        types = new TypeInfo[count];
		    	for (int i = 0; i < count; i++) {
		    	    types[i] = new TypeInfo(typeNames[i]);
		    	}
		    }
		    setTypes(types);
		    // After the reset, later calls see the default again until the preference is written
		    // anew.
		    getPreferenceStore().setToDefault(preferenceName);
			return types;
		}
    }

    /**
     * Lists the same names, in the same order, as getDefaultTypes.
     */
    public String getDefaultInterfaceNames () {
        return "java.util.List,java.util.Map,java.util.SortedMap,java.util.SortedSet,java.util.Set"; //$NON-NLS-1$
    }

	public TypeInfo[] getDefaultTypes() {
	    return new TypeInfo[] {
	            new TypeInfo("java.util.List"),	                                     //$NON-NLS-1$
	            new TypeInfo("java.util.Map"),	                                     //$NON-NLS-1$
	            new TypeInfo("java.util.SortedMap"),	                             //$NON-NLS-1$
	            new TypeInfo("java.util.SortedSet"),	                             //$NON-NLS-1$
	            new TypeInfo("java.util.Set"),	                                     //$NON-NLS-1$
	            };
	}
	
	public boolean isEnabledByDefault() {
		return true;
	}

	/**
	 * Applies to compilation units and JSP declarations, where fields and methods are declared.
	 */
	public boolean isAppropriateFor(AnalysisTargetType targetType) {
		if ((targetType instanceof CompilationUnitAnalysisTargetType) || (targetType instanceof JSPDeclarationAnalysisTargetType))
			return true;
		return false;
	}
	
	public boolean isAppropriateFor(AnalysisTarget target) {
		if ((target instanceof CompilationUnitAnalysisTarget) || target instanceof JSPDeclarationAnalysisTarget)
			return true;
		return false;
	}

	public Analyzer createAnalyzer(AnalysisContext context) {
		return new DeclareAsInterfaceCodeAuditor(this, context, this);
	}
	
	public static class DeclareAsInterfaceCodeAuditor extends AbstractCodeAuditor {
	    
	    /**
	     * Stack of HashMaps from IBinding to PossibleViolation, with the innermost scope last.
	     */
	    private ArrayList contextStack;
	    final DeclareAsInterfaceAuditRule rule;
	    
		public DeclareAsInterfaceCodeAuditor(DeclareAsInterfaceAuditRule rule, AnalysisContext context, AnalysisItem item) {
			super(context, item);
			this.rule = rule;
			
			contextStack = new ArrayList();
			// A base scope, so that addViolationForBinding has a map to write to even before any
			// scope-opening node is visited.
			enterScope();
		}
		
		protected void enterScope() {
		    contextStack.add(new HashMap());
		}
		
		protected void exitScope() {
		    // Pops the innermost scope; any candidate still present was never disqualified by a
		    // call, so each one is reported now, in HashMap iteration order.
		    HashMap map = (HashMap) contextStack.remove(contextStack.size() - 1);
		    
		    for (Iterator violations = map.values().iterator(); violations.hasNext();) {
		        reportViolation((PossibleViolation) violations.next());
		    }
		}
		
		/**
		 * Records the candidate in the innermost scope; a second candidate for the same binding
		 * replaces the first.
		 */
		protected void addViolationForBinding(IBinding binding, PossibleViolation violation) {
		    HashMap map = (HashMap) contextStack.get(contextStack.size() - 1);
		    map.put(binding, violation);
		}
		
		protected PossibleViolation findViolationForBinding(IBinding binding) {
		    int count = contextStack.size();
		    // Searches from the innermost scope outward, so the nearest enclosing record for the
		    // binding wins.
		    for (int i = count - 1; i >= 0; i--) {
		        HashMap map = (HashMap) contextStack.get(i);
		        PossibleViolation violation = (PossibleViolation) map.get(binding);
		        if (violation != null) {
		            return violation;
		        }
		    }
		    return null;
		}

		/**
		 * Removes the binding from every scope, not just the innermost, so no later exitScope can
		 * report a disqualified candidate.
		 */
		protected void removeNodeForBinding(IBinding binding) {
		    int count = contextStack.size();
		    for (int i = count - 1; i >= 0; i--) {
		        HashMap map = (HashMap) contextStack.get(i);
		        map.remove(binding);
		    }
		}
	    
		/**
		 * Annotation types and enums open a scope the same way type declarations do.
		 */
		public boolean visit (AnnotationTypeDeclaration node) {
		    enterScope();
			return true;
		}
	    public void endVisit (AnnotationTypeDeclaration node) {
	        exitScope();
	    }
		public boolean visit (EnumDeclaration node) {
		    enterScope();
			return true;
		}
	    public void endVisit (EnumDeclaration node) {
	        exitScope();
	    }
		/**
		 * Fields go into the enclosing type's scope, so calls in any of that type's methods can
		 * still disqualify them. A replacement is offered only for a single-fragment declaration:
		 * in `ArrayList a, b;` both names share one type node, and rewriting it would retype both.
		 */
		public boolean visit(FieldDeclaration node) {
		    Type nodeType = node.getType();
            ITypeBinding type = findInterfaceForType(nodeType);
            if (type != null) {
                List fragments = node.fragments();
                int count = fragments.size();
                for (int i = 0; i < count; i++) {
                    VariableDeclarationFragment fragment = (VariableDeclarationFragment) fragments.get(i);
                    addViolationForBinding (fragment.resolveBinding(), rule.new PossibleViolation(fragment.getName(), nodeType, type, count == 1, true));
                }
			    return true;
            }

		    return true;
		}
		/**
		 * Initializer blocks get their own scope, so their locals are reported when the block
		 * ends.
		 */
		public boolean visit (Initializer node) {
		    enterScope();
			return true;
		}
	    public void endVisit (Initializer node) {
	        exitScope();
	    }
		public boolean visit(MethodDeclaration node) {
		    // return types are reported right away
		    enterScope();
			// Constructors have no return type to check.
			if (!node.isConstructor()) {
			    Type nodeType = ASTNodeUtilities.getReturnType(node);
			    ITypeBinding type = findInterfaceForType(nodeType);
			    if (type != null) {
			        // Return-type candidates are always resolvable and marked as non-variable,
			        // which selects the method violation id.
			        reportViolation(rule.new PossibleViolation(node.getName(), nodeType, type, true, false));
			    }
			}
			return true;
		}
	    public void endVisit (MethodDeclaration node) {
	        exitScope();
	    }
		public boolean visit (MethodInvocation node) {
			// a variable whose methods are not all declared by the proposed interface
			// can't be declared as that interface
		    Expression expression = node.getExpression();
		    IBinding binding;
		    // Only a simple or dotted name as receiver can be matched to a binding; calls with no
		    // receiver, or on expressions such as `this.list` or `getList()`, are skipped.
		    if (expression instanceof SimpleName) {
		        binding = ((SimpleName) expression).resolveBinding();
		    } else if (expression instanceof QualifiedName) {
		        binding = ((QualifiedName) expression).resolveBinding();
		    } else {
		        return true;
		    }
		    
		    PossibleViolation typedNode = findViolationForBinding(binding);
		    if (typedNode != null) {
		        // found a bit of data which we might have suggested be stored in an interface.
		        // see if it is actually the interface we suggest we use which has the
		        // method being invoked on it...
		        IMethodBinding method = ASTNodeUtilities.findMethod(typedNode.getProposedType(), node);
		        if (method == null) {
		            // not an interface method...get rid of it.
		            removeNodeForBinding(binding);
		        }
		    }
		    return true;
		}
		/**
		 * Fields recorded inside the type are reported when this scope closes, after all of the
		 * type's methods have been visited.
		 */
		public boolean visit(TypeDeclaration node) {
		    enterScope();
			return true;
		}
	    public void endVisit(TypeDeclaration node) {
	        exitScope();
	    }
		
		/**
		 * Covers parameters and other single-name declarations; with only one name, its type can
		 * always be replaced, so the candidate is marked resolvable.
		 */
		public boolean visit(SingleVariableDeclaration node) {
		    Type nodeType = node.getType();
            ITypeBinding type = findInterfaceForType(nodeType);
            if (type != null) {
                addViolationForBinding(node.resolveBinding(), rule.new PossibleViolation(node.getName(), nodeType, type, true, true));
            }
			return true;
		}

		/**
		 * Expression-form declarations, such as a for-loop initializer, follow the field rule:
		 * resolvable only with one fragment.
		 */
		public boolean visit(VariableDeclarationExpression node) {
		    Type nodeType = node.getType();
            ITypeBinding type = findInterfaceForType(nodeType);
            if (type != null) {
                List fragments = node.fragments();
                int count = fragments.size();
                for (int i = 0; i < count; i++) {
                    VariableDeclarationFragment fragment = (VariableDeclarationFragment) fragments.get(i);
                    addViolationForBinding (fragment.resolveBinding(), rule.new PossibleViolation(fragment.getName(), nodeType, type, count == 1, true));
                }
			    return true;
            }

		    return true;
		}

		/**
		 * Local variable statements are recorded in the innermost scope, which is that of the
		 * enclosing method, initializer or type.
		 */
		public boolean visit(VariableDeclarationStatement node) {
		    Type nodeType = node.getType();
		    ITypeBinding type = findInterfaceForType(nodeType);
		    if (type != null) {
		        List fragments = node.fragments();
		        int count = fragments.size();
		        for (int i = 0; i < count; i++) {
		            VariableDeclarationFragment fragment = (VariableDeclarationFragment) fragments.get(i);
		            addViolationForBinding (fragment.resolveBinding(), rule.new PossibleViolation(fragment.getName(), nodeType, type, count == 1, true));
		        }
		        return true;
		    }

		    return true;
		}
		
		public ITypeBinding findInterfaceForType (Type type) {
			// check if our type is an array of some kind.  If so, move down to the base element and use it for processing.
			// the Type coming in to the method may look like this:
			// 			List foo;
			// 			List []foo;
			// 			List[][]foo;
			// 			List<Sometype> foo;
			//			List<? extends Sometype> foo;
			//			List<? super Sometype> foo;
			//			List<? extends List<Sometype>> foo;
			//			List<? super List<Sometype>> foo;
			if (type == null)	// not able to resolve the type...
				return null;
			
			// Strips every array dimension, so `List[][]` is checked as List.
			while (type.isArrayType())
				type = ((ArrayType)type).getComponentType();
			
			if (type.isPrimitiveType())
			    return null;
			
			// `ArrayList<String>` is checked as its raw type ArrayList, and a wildcard is replaced
			// by its bound.
			if (type.isParameterizedType()) {
			    type = ((ParameterizedType) type).getType();
			} else if (type.isWildcardType()) {
			    type = ((WildcardType) type).getBound();
			}
	        ITypeBinding actualTypeBinding = ((SimpleType) type).resolveBinding();
	        // A type already declared as an interface gets no suggestion, even if it is not one of
	        // the configured names.
	        if (actualTypeBinding == null || actualTypeBinding.isInterface()) {
	            // can't get a type binding for this (part of a plug-in that is missing...?) OR
	            // is an interface...therefore don't suggest.
	            return null;
	        }
	        
	        // Interfaces are tried in configured order and the first match is returned; with the
	        // default list, a class implementing both List and Set is proposed List.
	        TypeInfo[] interfaces = rule.getTypes();
	        for (int i = 0; i < interfaces.length; i++) {
	            String interfaceName = interfaces[i].getTypeName();
	            
	            ITypeBinding binding = ASTNodeUtilities.findSupertype(actualTypeBinding, interfaceName);
	            if (binding != null)
	                return binding;
	        }
	        
	        return null;
		}
	    
	    protected void reportViolation(PossibleViolation possibleViolation) {
	        String violationId;
	        if (possibleViolation.isVariable()) {
	            violationId = "com.lanrivia.assist.eclipse.audit.declareAsInterface.variable"; //$NON-NLS-1$
	        } else {
	            violationId = "com.lanrivia.assist.eclipse.audit.declareAsInterface.method"; //$NON-NLS-1$
	        }
	        // The flagged range covers the whole declared type, array brackets included, while the
	        // replacement below covers only the element type.
	        Type type = possibleViolation.getCurrentType();
	        int startIndex = type.getStartPosition();
	        int endIndex = startIndex + type.getLength();
	        
	        // The proposed interface's name is the single message parameter.
	        AuditViolationImpl violation = new AuditViolationImpl(violationId, getContext(), startIndex, endIndex, new String[] { possibleViolation.getProposedType().getName() });
	        // Only candidates marked resolvable carry a replacement. It replaces the element type
	        // text, with an inclusive end, by the proposed type's name, keeping array dimensions.
	        if (possibleViolation.canBeResolved()) {
	            Type elementType = type;
	            while (elementType.isArrayType())
	                elementType = ((ArrayType) elementType).getComponentType();
		        violation.setResolutionParameter("replacementStart", new Integer(elementType.getStartPosition())); //$NON-NLS-1$
		        violation.setResolutionParameter("replacementEnd", new Integer(elementType.getStartPosition() + elementType.getLength() - 1)); //$NON-NLS-1$
		        violation.setResolutionParameter("replacementText", possibleViolation.getProposedType().getName()); //$NON-NLS-1$
	        }
	        addViolation(violation);
	    }
	}
	
	/**
	 * Non-static, so it is created through `rule.new`; each instance describes one declaration
	 * that could use the interface.
	 */
	public class PossibleViolation {
	    private SimpleName name;
	    /**
	     * The type node as written; reportViolation flags its source range and derives the
	     * replacement range from it.
	     */
	    private Type currentType;
	    /**
	     * The interface binding that findInterfaceForType matched.
	     */
	    private ITypeBinding proposedType;
	    /**
	     * False for declarations with more than one fragment, in which case no replacement is
	     * attached.
	     */
	    private boolean canBeResolved;
	    /**
	     * True for fields, variables and parameters and false for method return types; it selects
	     * the violation id.
	     */
	    protected boolean isVariable;
	    
	    public PossibleViolation(SimpleName name, Type currentType, ITypeBinding proposedType, boolean canBeResolved, boolean isVariable) {
	        this.name = name;
	        this.currentType = currentType;
	        this.proposedType = proposedType;
	        this.canBeResolved = canBeResolved;
	        this.isVariable = isVariable;
	    }
	    
	    public SimpleName getName () {
	        return name;
	    }
	    
	    public Type getCurrentType () {
	        return currentType;
	    }
	    
	    public ITypeBinding getProposedType () {
	        return proposedType;
	    }
	    
	    public boolean canBeResolved () {
	        return canBeResolved;
	    }
	    
		public boolean isVariable() {
			return isVariable;
		}
	}
}
