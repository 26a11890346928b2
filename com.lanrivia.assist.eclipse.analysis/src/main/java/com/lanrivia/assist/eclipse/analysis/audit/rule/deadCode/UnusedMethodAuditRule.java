package com.lanrivia.assist.eclipse.analysis.audit.rule.deadCode;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditContext;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.rule.CompilationUnitAuditRule;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.eclipse.analysis.utilities.binding.ITypeBindingUtilities;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTVisitor;
import org.eclipse.jdt.core.dom.AnonymousClassDeclaration;
import org.eclipse.jdt.core.dom.BodyDeclaration;
import org.eclipse.jdt.core.dom.ClassInstanceCreation;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.ConstructorInvocation;
import org.eclipse.jdt.core.dom.EnumConstantDeclaration;
import org.eclipse.jdt.core.dom.EnumDeclaration;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.Modifier;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.SuperConstructorInvocation;
import org.eclipse.jdt.core.dom.TypeDeclaration;

/**
 * This class provides the implementation of an audit rule
 * "Unused method".  This rule will check for unused methods via
 * a simple visitor base mechanism that may not catch all unused
 * methods.
 *
 */
public class UnusedMethodAuditRule extends CompilationUnitAuditRule {

	/* 
	 * @see com.lanrivia.assist.eclipse.analysis.engine.core.Rule#isEnabledByDefault()
	 */
	public boolean isEnabledByDefault() {
		return true;
	}

	/* 
	 * @see com.lanrivia.assist.eclipse.analysis.audit.core.AbstractAuditRule#createAnalyzer(com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext)
	 */
	public com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer createAnalyzer(AnalysisContext context) {
		return new UnusedMethodCodeAuditor(this, context,this);
	}
	
	
	/**
	 * This class represents a code auditor.  This auditor checks for
	 * unused methods.  If a private method is not referenced in the
	 * compilation unit it is considered to be an error and a 
	 * corresponding error is issued.  For serializable classes, 
	 * special methods associated with serialization are not entered
	 * into the table of unreferenced methods. 
	 *
	 */
	public static class UnusedMethodCodeAuditor extends AbstractCodeAuditor {
		
		private UnreferencedMethods unusedMethods;
		final UnusedMethodAuditRule rule;
		
		public UnusedMethodCodeAuditor(UnusedMethodAuditRule rule, AnalysisContext context,AnalysisItem item) {
			super(context,item);
			this.rule = rule;
		}
		
		/* 
		 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.CompilationUnit)
		 */
		public boolean visit(CompilationUnit node) {
			unusedMethods = new UnreferencedMethods();
			node.accept(new MethodGatherer(getAuditContext(), unusedMethods));
			return true;
		}
		
		/* 
		 * @see org.eclipse.jdt.core.dom.ASTVisitor#endVisit(org.eclipse.jdt.core.dom.CompilationUnit)
		 */
		public void endVisit(CompilationUnit node) {
			// Unreferenced methods are reported in HashMap order, so violations for one unit come
			// out in no fixed order.
			MethodDeclaration[] unreferencedMethods = unusedMethods.getUnreferenced();
			for (int i = 0; i < unreferencedMethods.length; i++) {
				MethodDeclaration method = unreferencedMethods[i];
				SimpleName methodName = method.getName();
				// The span covers only the method name, and the end is exclusive: a name at offset
				// 120 with length 6 gives 120..126.
				int startIndex = methodName.getStartPosition();
				int endIndex = startIndex + methodName.getLength();
				AuditViolationImpl violation = new AuditViolationImpl(
														"com.lanrivia.assist.eclipse.audit.unusedMethod.unused", //$NON-NLS-1$
														getContext(),
														startIndex,
														endIndex,
														new String[] {methodName.getIdentifier()});
				// The deletion resolution is attached before the violation is added, so it is
				// already present when the violation is reported.
				addResolutionToDelete(violation,method);														
				addViolation(violation);
			}
			// Clearing the table makes processBinding ignore any invocation visited outside a
			// compilation unit.
			unusedMethods = null;
		}
		
		/* 
		 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.EnumConstantDeclaration)
		 */
		public boolean visit(EnumConstantDeclaration node) {
			// Enum constants invoke the enum's constructor, so a private enum constructor counts
			// as used when a constant calls it.
			processBinding(node.resolveConstructorBinding());
			return true;
		}
		
		/* 
		 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.ClassInstanceCreation)
		 */
		public boolean visit(ClassInstanceCreation node) {
			processBinding(node.resolveConstructorBinding());
			return true;
		}
		
		/* 
		 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.ConstructorInvocation)
		 */
		public boolean visit(ConstructorInvocation node) {
			// A this(...) call counts as a reference to the constructor it targets.
			processBinding(node.resolveConstructorBinding());
			return true;
		}

		/* 
		 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.SuperConstructorInvocation)
		 */
		public boolean visit(SuperConstructorInvocation node) {
			// A super(...) call counts as a reference to the constructor it targets.
			processBinding(node.resolveConstructorBinding());
			return true;
		}

		/* 
		 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.MethodInvocation)
		 */
		public boolean visit(MethodInvocation node) {
			processBinding(node.resolveMethodBinding());
			return true;
		}
		
		/**
		 * A null binding is skipped, so an unresolved call removes nothing and leaves its target
		 * reported as unused.
		 */
		private void processBinding(IMethodBinding binding) {
			if (unusedMethods == null) {
				return;
			}
			if (binding != null) {
				unusedMethods.recordReference(binding);
			}
		}

		
	}
	
	
	/**
	 * This class gathers all declarations of private methods and enters
	 * them into the table of unreferenced methods.  Special
	 * provision is made for serialization methods.
	 *
	 */
	public static class MethodGatherer extends ASTVisitor {
		
		private AuditContext context;
		private UnreferencedMethods unusedMethods;
		
		public MethodGatherer(AuditContext context, UnreferencedMethods unusedMethods) {
			this.context = context;
			this.unusedMethods = unusedMethods;
		}
		
		/* 
		 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.AnonymousClassDeclaration)
		 */
		public boolean visit(AnonymousClassDeclaration node) {
			// Every private method here is gathered, with no exemption for no-argument
			// constructors or serialization methods.
			List bodyDeclarations = node.bodyDeclarations();
			for (int i = 0; i < bodyDeclarations.size(); i++) {
				BodyDeclaration declaration = (BodyDeclaration) bodyDeclarations.get(i);
				if (declaration instanceof MethodDeclaration) {
					MethodDeclaration method = (MethodDeclaration) declaration;
					if (Modifier.isPrivate(method.getModifiers())) { // method must be private
						unusedMethods.addUnreferenced(method);
					}
				}
			}
			return true;
		}
		
		/* 
		 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.EnumDeclaration)
		 */
		public boolean visit(EnumDeclaration node) {
			List bodyDeclarations = node.bodyDeclarations();
			for (int i = 0; i < bodyDeclarations.size(); i++) {
				BodyDeclaration declaration = (BodyDeclaration) bodyDeclarations.get(i);
				if (declaration instanceof MethodDeclaration) {
					MethodDeclaration method = (MethodDeclaration) declaration;
					if (Modifier.isPrivate(method.getModifiers())) { // method must be private
						unusedMethods.addUnreferenced(method);
					}
				}
			}
			return true;
		}
		
		/* 
		 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.TypeDeclaration)
		 */
		public boolean visit(TypeDeclaration node) {
			// This is computed once per type so the serialization exemption applies only to types
			// that are Serializable or subtypes of it.
			boolean isSerializable = ITypeBindingUtilities.isTypeOrSubtype(node.resolveBinding(),
																	"java.io", //$NON-NLS-1$
																	"Serializable"); //$NON-NLS-1$
			MethodDeclaration[] methods = node.getMethods();
			for (int i = 0; i < methods.length; i++) {
				// A no-argument constructor is never entered, private or not.
				if (methods[i].isConstructor() && methods[i].parameters().size() == 0) { // never DO default constructor
					continue; // skip this method
				}
				if (Modifier.isPrivate(methods[i].getModifiers())) { // method must be private
					// isSerializable is tested first, so bindings are resolved, and incomplete
					// bindings reported, only for serializable types.
					if (isSerializable && isSerializableMethod(methods[i].resolveBinding())) { // never DO serialization methods
						continue; // skip this method
					}
					unusedMethods.addUnreferenced(methods[i]);
				}
			}
			return true;
		}

		
		private boolean isSerializableMethod(IMethodBinding methodBinding) {
			// Without a binding the method is treated as ordinary, so it is still entered as
			// unreferenced.
			if (methodBinding == null) {
				context.addIncompleteBindingsViolation();
				return false;
			}
			if (isMethod(methodBinding,
							"writeObject", //$NON-NLS-1$
							"void", //$NON-NLS-1$
							new String[] {"java.io.ObjectOutputStream"}) || //$NON-NLS-1$
				isMethod(methodBinding,
							"readObject", //$NON-NLS-1$
							"void", //$NON-NLS-1$
							new String[] {"java.io.ObjectInputStream"}) || //$NON-NLS-1$
				isMethod(methodBinding,
						"readObjectNoData", //$NON-NLS-1$
						"void", //$NON-NLS-1$
						new String[] {}) ||
				isMethod(methodBinding,
							"writeReplace", //$NON-NLS-1$
							"java.lang.Object", //$NON-NLS-1$
							new String[] {}) ||
				isMethod(methodBinding,
							"readResolve", //$NON-NLS-1$
							"java.lang.Object", //$NON-NLS-1$
							new String[] {})) {
				return true;
			}
			return false;
		}
		
		
		/**
		 * Name, return type, and parameter count and types must all match in order, by fully
		 * qualified name. For example, readObject(java.io.ObjectInputStream) matches, but
		 * readObject() does not.
		 */
		private boolean isMethod(IMethodBinding methodBinding, String methodName, String returnType, String[] parameterTypes) {
			if (!methodBinding.getName().equals(methodName)) {
				return false;
			}
			if (!ITypeBindingUtilities.isType(methodBinding.getReturnType(), returnType)) {
				return false;
			}
			ITypeBinding[] parameterBindings = methodBinding.getParameterTypes();
			int parameterCount = parameterBindings.length;
			if (parameterTypes.length != parameterCount) {
				return false;
			}
			for (int i = 0; i < parameterCount; i++) {
				if (!ITypeBindingUtilities.isType(parameterBindings[i], parameterTypes[i])) {
					return false;
				}
			}
			return true;
		}

		
	}
	
	
	/**
	 * This class represents a hash table of method bindings that
	 * have not been referenced yet.
	 *
	 */
	public static class UnreferencedMethods {

		private HashMap methodMap = new HashMap();
		
		public void addUnreferenced(MethodDeclaration method) {
			// The table is keyed by the declaration's binding, so each declared method has exactly
			// one entry.
			methodMap.put(method.resolveBinding(),method);
		}
		
		public void recordReference(IMethodBinding method) {
			// References are mapped to their declaration binding so they match the keys. Removing
			// an absent key does nothing, so calls to methods not in the table, and repeated
			// calls, are harmless.
			methodMap.remove(method.getMethodDeclaration());
		}
		
		public MethodDeclaration[] getUnreferenced() {
			Collection methods = methodMap.values();
			return (MethodDeclaration[]) methods.toArray(new MethodDeclaration[methods.size()]);
		}
		
	}
	
}
