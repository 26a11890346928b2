package com.lanrivia.assist.eclipse.analysis.audit.rule.effectivejava;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.rule.CompilationUnitAuditRule;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;

import java.util.HashSet;

import org.eclipse.jdt.core.dom.ASTVisitor;
import org.eclipse.jdt.core.dom.AnonymousClassDeclaration;
import org.eclipse.jdt.core.dom.ClassInstanceCreation;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.IVariableBinding;
import org.eclipse.jdt.core.dom.Modifier;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.TypeDeclaration;

/**
 * The rule specifying a toString method should be implemented for all objects, 
 * unless a superclass has already overridden this method.
 * 
 */
public class AlwaysOverrideToStringAuditRule extends CompilationUnitAuditRule {

	private static final String TOSTRINGMISSING_VIOLATION_ID = "com.lanrivia.assist.eclipse.analysis.audit.rule.effectivejava.alwaysOverridetoString.alwaysOverrideToString.toStringMissing"; //$NON-NLS-1$
	private static final String CHECKMEMBERCLASSES_PREFERENCE_SUFFIX = ".checkMemberClasses"; //$NON-NLS-1$
	private static final String CHECKLOCALCLASSES_PREFERENCE_SUFFIX = ".checkLocalClasses"; //$NON-NLS-1$
	private static final String CHECKANONCLASSES_PREFERENCE_SUFFIX = ".checkAnonClasses"; //$NON-NLS-1$
	private static final String CHECK_ONLY_INSTANCE_PREFERENCE_SUFFIX = ".checkOnlyInstance"; //$NON-NLS-1$
	private static final String ALLOWINHERITEDMETHOD_PREFERENCE_SUFFIX = ".allowInheritedMethod"; //$NON-NLS-1$

	/** Get whether member classes should be checked. */
	public boolean getCheckMemberClasses() {
		// The default is set on every read so the store answers with it until a value is saved.
		// Defaults are member classes true, local false, anonymous false, only-instance false and
		// inherited method true.
		String preferenceName = getPreferenceIdentifier() + CHECKMEMBERCLASSES_PREFERENCE_SUFFIX;
		getPreferenceStore().setDefault(preferenceName, true);
		return getPreferenceStore().getBoolean(preferenceName);
	}

	/** Set whether member classes should be checked. */
	public void setCheckMemberClasses(boolean checkMemberClasses) {
		String preferenceName = getPreferenceIdentifier() + CHECKMEMBERCLASSES_PREFERENCE_SUFFIX;
		getPreferenceStore().setValue(preferenceName, checkMemberClasses);
	}

	/** Get whether local classes should be checked. */
	public boolean getCheckLocalClasses() {
		String preferenceName = getPreferenceIdentifier() + CHECKLOCALCLASSES_PREFERENCE_SUFFIX;
		getPreferenceStore().setDefault(preferenceName, false);
		return getPreferenceStore().getBoolean(preferenceName);
	}

	/** Set whether local classes should be checked. */
	public void setCheckLocalClasses(boolean checkLocalClasses) {
		String preferenceName = getPreferenceIdentifier() + CHECKLOCALCLASSES_PREFERENCE_SUFFIX;
		getPreferenceStore().setValue(preferenceName, checkLocalClasses);
	}

	/** Get whether anonymous classes should be checked. */
	public boolean getCheckAnonClasses() {
		String preferenceName = getPreferenceIdentifier() + CHECKANONCLASSES_PREFERENCE_SUFFIX;
		getPreferenceStore().setDefault(preferenceName, false);
		return getPreferenceStore().getBoolean(preferenceName);
	}

	/** Set whether anonymous classes should be checked. */
	public void setCheckAnonClasses(boolean checkAnonClasses) {
		String preferenceName = getPreferenceIdentifier() + CHECKANONCLASSES_PREFERENCE_SUFFIX;
		getPreferenceStore().setValue(preferenceName, checkAnonClasses);
	}

	/** Get whether only classes with instance fields should be checked. */
	public boolean getCheckOnlyInstance() {
		String preferenceName = getPreferenceIdentifier() + CHECK_ONLY_INSTANCE_PREFERENCE_SUFFIX;
		getPreferenceStore().setDefault(preferenceName, false);
		return getPreferenceStore().getBoolean(preferenceName);
	}

	/** Set whether only classes with instance fields should be checked. */
	public void setCheckOnlyInstance(boolean checkOnlyInstance) {
		String preferenceName = getPreferenceIdentifier() + CHECK_ONLY_INSTANCE_PREFERENCE_SUFFIX;
		getPreferenceStore().setValue(preferenceName, checkOnlyInstance);
	}

	/** Get whether toString() should be checked in the superclasses of a class. */
	public boolean getAllowInheritedMethod() {
		String preferenceName = getPreferenceIdentifier() + ALLOWINHERITEDMETHOD_PREFERENCE_SUFFIX;
		getPreferenceStore().setDefault(preferenceName, true);
		return getPreferenceStore().getBoolean(preferenceName);
	}

	/** Set whether toString() should be checked in the superclasses of a class. */
	public void setAllowInheritedMethod(boolean allowInheritedMethod) {
		String preferenceName = getPreferenceIdentifier() + ALLOWINHERITEDMETHOD_PREFERENCE_SUFFIX;
		getPreferenceStore().setValue(preferenceName, allowInheritedMethod);
	}

	public boolean isEnabledByDefault() {
		return true;
	}

	public Analyzer createAnalyzer(AnalysisContext context) {
		return new AlwaysOverrideToStringCodeAuditor(this, context, this);
	}

	static public class AlwaysOverrideToStringCodeAuditor extends AbstractCodeAuditor {
		
		/** The Item from which this code auditor was created */
		final AlwaysOverrideToStringAuditRule rule;

		/** The set of types that have instance creations */
		HashSet createdTypes;

		/**
		 * Create an instance of this class for the given context and rule.
		 * @param rule the rule owning this auditor
		 * @param context the context being analyzed
		 * @param item the item responsible for the analysis
		 */
		public AlwaysOverrideToStringCodeAuditor(
			AlwaysOverrideToStringAuditRule rule,
			AnalysisContext context,
			AnalysisItem item) {
				// Pass the context and item to the super constructor
				super(context, item);
				
				// Save the rule for later queries
				this.rule = rule;
				
				// Create a structure to hold the created types
				this.createdTypes = new HashSet();
			}

		/* (non-Javadoc)
		 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(CompilationUnit)
		 */
		public boolean visit(CompilationUnit node) {
			// Find all created types in the compilation unit
			node.accept(
				new ASTVisitor() {
					// All created types are gathered before any type declaration is visited, so a
					// class with only private constructors still counts as instantiable when this
					// unit creates it.
					public void endVisit(ClassInstanceCreation node) {
						// Add the type to the list of types which are created
						createdTypes.add(node.resolveTypeBinding());
					}
				});
			return true;
		}

		/* (non-Javadoc)
		 * @see org.eclipse.jdt.core.dom.ASTVisitor#endVisit(CompilationUnit)
		 */
		public void endVisit(CompilationUnit node) {
			// Free created types memory
			this.createdTypes.clear();
		}

		/* (non-Javadoc)
		 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.TypeDeclaration)
		 */
		public boolean visit(TypeDeclaration node) {
			// Without a binding, neither the created-types lookup nor the constructor, field and
			// superclass queries can be made.
			ITypeBinding typeBinding = node.resolveBinding();
			if (typeBinding == null) {
				// Without bindings the check cannot be performed
				addIncompleteBindingsViolation();
				return true;
			}

			// Only instantiable objects should be checked.
			if ((createdTypes.contains(typeBinding) || hasNonPrivateConstructor(typeBinding)) && !node.isInterface() && !Modifier.isAbstract(node.getModifiers())) {
				// Check is only performed depending on the settings of the rule.
				if ((!node.isLocalTypeDeclaration() || rule.getCheckLocalClasses())
						&& (!rule.getCheckOnlyInstance() || !hasNoInstanceFields(typeBinding))) {
					// Top-level types pass straight through. A member type declared inside an
					// anonymous class body is governed by the anonymous-class preference, and
					// other member types by the member-class preference.
					if (node.isMemberTypeDeclaration()) {
						if (node.getParent() instanceof AnonymousClassDeclaration) {
							if (!rule.getCheckAnonClasses()) {
								return true;
							}
						} else if (!rule.getCheckMemberClasses())
							return true;
					}
					
					//if the class has toString, they are compliant
					if (hasToString(typeBinding))
						return true;
					
					//If the rule policy allows toString from parents, check the parents
					if (rule.getAllowInheritedMethod())
					{
						/* Check all parent classes for toString, up till and including Object, because
						 * Object always has toString defined and as such does not count.
						 */
						ITypeBinding superclassBinding = typeBinding.getSuperclass();
						while(superclassBinding != null)
						{
							if(hasToString(superclassBinding))
							{
								// Example: for A extends B where B declares toString, A is
								// compliant; for A extends Object only, the loop ends without
								// returning and A is reported.
								if(superclassBinding.getSuperclass() != null)
									return true;
							}
							superclassBinding = superclassBinding.getSuperclass();
						}
					}
					// Reached when the type declares no toString and either inherited methods are
					// not allowed or no ancestor below Object declares one.
					createToStringMissingViolation(node.getName());
				}
			}
			return true;
		}
		
		/** Return true if the provided type definition contains a non-private constructor */
		private boolean hasNonPrivateConstructor(ITypeBinding binding)
		{
			// A type with no declared constructors counts as having a non-private one; the result
			// is false only when every declared constructor is private.
			boolean hasDefaultConstructor = true;
			IMethodBinding[] methods = binding.getDeclaredMethods();
			for (int i = 0; i < methods.length; i++) {
				IMethodBinding method = methods[i];
				if (method.isConstructor()) {
					if (!Modifier.isPrivate(method.getModifiers()))
						return true;
					else
						hasDefaultConstructor = false;
				}
			}
			return hasDefaultConstructor;
		}

		/**
		 * Return true if the provided type definition does not contain any instance
		 * fields, including those declared by its super types.
		 * 
		 * @param type the type to be checked
		 * @return boolean - true if the type does not contain any instance fields
		 */
		private boolean hasNoInstanceFields (ITypeBinding type) {
			// The recursion ends when the superclass chain runs out, so a type is field-free only
			// if no class in its chain declares a non-static field.
			if (type == null)
				return true;
			IVariableBinding[] fields = type.getDeclaredFields();
			for (int i = 0; i < fields.length; i++) {
				if (!Modifier.isStatic(fields[i].getModifiers()))
					return false;
			}
			return hasNoInstanceFields(type.getSuperclass());
		}
		
		/** Return true if the provided type definition declares the toString method. */
		private boolean hasToString(ITypeBinding typeBinding)
		{
			IMethodBinding[] methods = typeBinding.getDeclaredMethods();
			for (int i = 0; i < methods.length; i++) {
				IMethodBinding method = methods[i];
				// Only a zero-argument toString counts; overloads such as toString(int) do not,
				// and the return type is not checked.
				if ("toString".equals(method.getName()) && method.getParameterTypes().length == 0) //$NON-NLS-1$
					return true;
			}
			return false;
		}

		/**
		 * Create and add a "toString missing" violation for the given SimpleName
		 * @param node the SimpleName identifying the type lacking a toString method
		 */
		public void createToStringMissingViolation(SimpleName node) {
			// The violation is marked on the type's simple name only, not the whole declaration.
			int startIndex = node.getStartPosition();
			int endIndex = startIndex + node.getLength();
			AuditViolationImpl violation =
				new AuditViolationImpl(
					TOSTRINGMISSING_VIOLATION_ID,
					getContext(),
					startIndex,
					endIndex,
					new String[] { node.getIdentifier()});
			// Identify info for resolution
			violation.setResolutionParameter("recommendationParam1", node.getIdentifier()); //$NON-NLS-1$
			addViolation(violation);
		}
	}
}
