/*
 * Reports methods declared in a class, interface, enum or annotation type that share a name and
 * parameter count with another method but differ in parameter types. For each visited type
 * declaration, the auditor first collects the non-private, non-constructor methods declared by its
 * supertypes, keyed by name and parameter count. It then walks the type's own method declarations
 * in order. A method whose key repeats an earlier local method gets a local violation. The first
 * local method with a key is instead compared with the inherited methods for that key, and gets an
 * inherited violation unless one of them has exactly the same parameter types.
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule.possibleErrors;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.rule.CompilationUnitAuditRule;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.eclipse.jdt.core.dom.AnnotationTypeDeclaration;
import org.eclipse.jdt.core.dom.BodyDeclaration;
import org.eclipse.jdt.core.dom.EnumDeclaration;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.Modifier;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.TypeDeclaration;

public class OverloadedMethodsAuditRule
	extends CompilationUnitAuditRule
{
	public static class OverloadedMethodsAuditRuleCodeAuditor extends AbstractCodeAuditor
	{
		final OverloadedMethodsAuditRule rule;
		
		public OverloadedMethodsAuditRuleCodeAuditor(
				OverloadedMethodsAuditRule rule,
				AnalysisContext context, 
				AnalysisItem item) {
			super(context, item);

			this.rule = rule;
		}

		/* (non-Javadoc)
		 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.AnnotationTypeDeclaration)
		 */
		public boolean visit(AnnotationTypeDeclaration node) {
			// Each visit returns true, so nested and local type declarations are visited too. Each
			// one is checked only against its own body declarations and its own supertypes.
			findOverloadedMethods(node.resolveBinding(), node.bodyDeclarations());
			return true;
		}
		
		/* (non-Javadoc)
		 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.EnumDeclaration)
		 */
		public boolean visit(EnumDeclaration node) {
			findOverloadedMethods(node.resolveBinding(), node.bodyDeclarations());
			return true;
		}
		
		/* (non-Javadoc)
		 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.TypeDeclaration)
		 */
		public boolean visit(TypeDeclaration node) {
			findOverloadedMethods(node.resolveBinding(), node.bodyDeclarations());
			return true;
		}		

		private void findOverloadedMethods(ITypeBinding binding, List members) {
			// Without a binding there are no supertypes to walk, so the type is skipped entirely.
			if (binding == null) {
				return;
			}
			
			// approach: first gather inherited methods, then local methods as we trip over them
			HashMap inheritedMethods = gatherInheritedMethods(binding);
	
			// Maps each key to the first local method that used it; later methods with the same
			// key find it here.
			HashMap localMethods = new HashMap();
						
			int memberCount = members.size();
			for (int i = 0; i < memberCount; i++) {
				BodyDeclaration member = (BodyDeclaration) members.get(i);

				if (!(member instanceof MethodDeclaration)) {
					continue;
				}
				
				MethodDeclaration methodDeclaration = (MethodDeclaration) member;
				
				IMethodBinding method = methodDeclaration.resolveBinding();
				// Constructors are never checked, and neither are declarations whose binding
				// cannot be resolved.
				if (method == null || method.isConstructor()) {
					continue;	
				}
				String key = getKey(method);
				
				// Example: with foo(int) then foo(String) in one class, both have key foo(1). The
				// first is stored and checked against inherited methods; the second finds it here
				// and is reported as a local overload.
				IMethodBinding overloadedMethod = (IMethodBinding) localMethods.get(key);
				String violationName;
				if (overloadedMethod == null) {
					localMethods.put(key, method);
					overloadedMethod = findOverloadedMethod(method, key, inheritedMethods);
					// Only the first local method for a key is compared with inherited methods;
					// later ones with that key are reported as local without consulting the
					// inherited map.
					violationName = "com.lanrivia.assist.eclipse.audit.overloadedMethods.inherited";
				} else {
					violationName = "com.lanrivia.assist.eclipse.audit.overloadedMethods.local";
				}
				
				// The violation spans just the method's name and carries the method name and the
				// simple name of its declaring class as message parameters.
				if (overloadedMethod != null) {
					SimpleName name = methodDeclaration.getName();
					int startIndex = name.getStartPosition();
					int endIndex = startIndex + name.getLength();	
					AuditViolationImpl violation = 
						new AuditViolationImpl(
								violationName, 
								getContext(), 
								startIndex, 
								endIndex, 
								new String[] {
										 method.getName(),
							             method.getDeclaringClass().getName()
					});
					addViolation(violation);
				}
			}
		}
		
		/**
		 * Returns the first inherited method with the same key. Returns null when there is none,
		 * or when any inherited method with that key has identical parameter types, meaning the
		 * local method overrides or implements it rather than overloading it.
		 */
		protected IMethodBinding findOverloadedMethod(IMethodBinding method, String key, HashMap inheritedMethods) {
			ArrayList methods = (ArrayList) inheritedMethods.get(key);
			if (methods == null) {
				return null;
			}

			IMethodBinding overloadedMethod = null;
			for (int i = 0; i < methods.size(); i++) {
				IMethodBinding inheritedMethod = (IMethodBinding) methods.get(i);
				// careful to look for identical signature matches in remaining list
				if (hasSameParameters(method, inheritedMethod)) {
					// Example: a superclass bar(String) and a local bar(String) match here, so
					// there is no violation. A local bar(int) against the same list falls through,
					// and the superclass bar(String) is returned.
					return null;
				}
				if (overloadedMethod == null) {
					overloadedMethod = inheritedMethod;
				}
			}
			return overloadedMethod;
		}
		
		/**
		 * Parameter types are compared by binding identity, position by position; lists of
		 * differing length never match.
		 */
		protected boolean hasSameParameters(IMethodBinding firstMethod, IMethodBinding secondMethod) {
			ITypeBinding[] firstTypes = firstMethod.getParameterTypes();
			ITypeBinding[] secondTypes = secondMethod.getParameterTypes();
			int count = firstTypes.length;
			if (count != secondTypes.length) {
				return false;
			}
			for (int i = 0; i < count; i++) {
				if (firstTypes[i] != secondTypes[i]) {
					return false;
				}
			}
			return true;
		}		

		/**
		 * The result maps each key to a list of every gathered supertype method with that key, in
		 * the order the supertypes are reached.
		 */
		protected HashMap gatherInheritedMethods(ITypeBinding type) {
			HashMap signatures = new HashMap();
			HashSet visitedTypes = new HashSet();
			gatherInheritedMethods(type, signatures, visitedTypes);
			return signatures;
		}

		protected void gatherInheritedMethods(
				ITypeBinding type,
				HashMap signatures,
				HashSet visitedTypes) {
			// The starting type is marked visited, but its own methods are never gathered, so only
			// supertypes contribute. The visited set stops the recursion from descending into the
			// same type twice.
			if (visitedTypes.contains(type)) {
				return;
			}
			visitedTypes.add(type);

			// The superclass is handled first, then each direct interface, each followed by its
			// own supertypes. getSuperclass is null for java.lang.Object and for interfaces, which
			// ends that branch.
			ITypeBinding superclass = type.getSuperclass();
			if (superclass != null) {
				gatherMethods(superclass, signatures);
				gatherInheritedMethods(superclass, signatures, visitedTypes);
			}

			ITypeBinding[] interfaces = type.getInterfaces();
			for (int i = 0; i < interfaces.length; i++) {
				// gatherMethods runs before the visited check, so an interface reached along two
				// paths has its methods listed once per path.
				gatherMethods(interfaces[i], signatures);
				gatherInheritedMethods(interfaces[i], signatures, visitedTypes);
			}
		}

		protected void gatherMethods(ITypeBinding type, HashMap signatures) {
			IMethodBinding[] methods = type.getDeclaredMethods();
			for (int i = 0; i < methods.length; i++) {
				IMethodBinding method = methods[i];
				// constructors are not inherited and private methods cannot be overridden
				if (!method.isConstructor()
				    && !Modifier.isPrivate(method.getModifiers())) {
					String key = getKey(method);
					ArrayList methodList = (ArrayList) signatures.get(key);
					if (methodList == null) {
						methodList = new ArrayList();
						signatures.put(key, methodList);
					}				
					// Methods with the same key from different supertypes accumulate in one list.
					methodList.add(method);
				}
			}
		}

		/**
		 * The key is the name plus the parameter count, e.g. foo(1) for foo(String). Parameter
		 * types are left out so that all same-arity methods of one name share a key.
		 */
		protected String getKey(IMethodBinding method) {
			return new StringBuffer(String.valueOf(method.getName()))
				    .append("(")
				    .append(method.getParameterTypes().length)
				    .append(")")
				    .toString();
		}
	}
	
	/* (non-Javadoc)
	 * @see com.lanrivia.assist.eclipse.analysis.audit.core.AbstractAuditRule#isEnabledByDefault()
	 */
	public boolean isEnabledByDefault() {
		return true;
	}

	public Analyzer createAnalyzer(AnalysisContext context) {
		// The rule itself is passed as the analysis item.
		return new OverloadedMethodsAuditRuleCodeAuditor(this, context, this);
	}
}
