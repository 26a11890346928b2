/*
 * Reports methods declared in a class that match a static method inherited from a supertype,
 * unless the rule's getIncludingMethod finds any of the matches. The auditor tracks the innermost
 * enclosing type with a stack, pushing on each type visit and popping on the matching endVisit.
 * Named classes push themselves and every other kind of type pushes null, so methods in
 * interfaces, enums, annotation types and anonymous classes are skipped. For each method that is
 * not a constructor, all inherited matches are collected, and only the first of them is tested for
 * being static.
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.util.InheritanceContext;
import com.lanrivia.assist.eclipse.analysis.audit.util.MethodDescriptor;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.core.util.SimpleStack;

import org.eclipse.jdt.core.dom.AnnotationTypeDeclaration;
import org.eclipse.jdt.core.dom.AnonymousClassDeclaration;
import org.eclipse.jdt.core.dom.EnumDeclaration;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.Modifier;
import org.eclipse.jdt.core.dom.TypeDeclaration;

/**
 * This audit rule looks for method declarations that hide inherited static methods
 */
public class HidingInheritedStaticMethodsAuditRule extends AuditRuleWithMethodList {
	/**
	 * @see AbstractAuditRule#isEnabledByDefault()
	 */
	public boolean isEnabledByDefault() {
		return true;
	}
	
	/**
	 * @see AuditRuleWithMethodList#getDefaultMethods()
	 */
	public MethodDescriptor[] getDefaultMethods() {
		// Supplies an empty array as the default method descriptors.
		return new MethodDescriptor[0];
	}
	
	/**
	 * @see Analyzer#createAnalyzer(AnalysisContext)
	 */
	public Analyzer createAnalyzer(AnalysisContext context) {
		return new HidingInheritedStaticMethodsCodeAuditor(this, context, this);
	}

	
	/**
	 * This class audits for method declarations that hide inherited static methods
	 */
	public static class HidingInheritedStaticMethodsCodeAuditor extends AbstractCodeAuditor {
		final HidingInheritedStaticMethodsAuditRule rule;
		/**
		 * Holds class TypeDeclaration nodes or null, pushed and popped in step with each visit and
		 * endVisit pair below.
		 */
		protected SimpleStack types;

		public HidingInheritedStaticMethodsCodeAuditor(HidingInheritedStaticMethodsAuditRule rule, AnalysisContext context, AnalysisItem item) {
			super(context, item);
			this.rule = rule;
			this.types = new SimpleStack();
			// Bottom entry for code outside of any type declaration
			this.types.push(null);
		}

		/**
		 * @see ASTVisitor#visit(AnnotationTypeDeclaration)
		 */
		public boolean visit(AnnotationTypeDeclaration node) {
			// Null here makes the method visit return early for annotation type members.
			this.types.push(null);
			return true;
		}

		/**
		 * @see ASTVisitor#endVisit(AnnotationTypeDeclaration)
		 */
		public void endVisit(AnnotationTypeDeclaration node) {
			this.types.pop();		
		}
		
		/**
		 * @see ASTVisitor#visit(AnonymousClassDeclaration)
		 */
		public boolean visit(AnonymousClassDeclaration node) {
			// Anonymous class bodies push null, so their methods are skipped even inside a named
			// class.
			this.types.push(null);
			return true;
		}
		
		/**
		 * @see ASTVisitor#endVisit(AnonymousClassDeclaration)
		 */
		public void endVisit(AnonymousClassDeclaration node) {
			this.types.pop();		
		}

		/**
		 * @see ASTVisitor#visit(EnumDeclaration)
		 */
		public boolean visit(EnumDeclaration node) {
			this.types.push(null);
			return true;
		}
		
		/**
		 * @see ASTVisitor#endVisit(EnumDeclaration)
		 */
		public void endVisit(EnumDeclaration node) {
			this.types.pop();		
		}
		
		/**
		 * @see ASTVisitor#visit(TypeDeclaration)
		 */
		public boolean visit(TypeDeclaration node) {
			// Interfaces push null, so methods declared in an interface are never checked.
			if (node.isInterface()) {
				this.types.push(null);
			} else {
				this.types.push(node);
			}
			return true;
		}

		/**
		 * @see ASTVisitor#endVisit(TypeDeclaration)
		 */
		public void endVisit(TypeDeclaration node) {
			this.types.pop();		
		}

	
		/**
		 * @see ASTVisitor#visit(MethodDeclaration)
		 */
		public boolean visit(MethodDeclaration node) {
			// Only TypeDeclaration nodes or null are pushed, so the cast holds; null means the
			// nearest enclosing type is not a named class.
			TypeDeclaration declaringType = (TypeDeclaration)this.types.peek();
			if (declaringType == null) {
				return true;
			}
			
			// Constructors return at once and are never looked up among inherited methods.
			if (node.isConstructor()) {
				return true;
			} else {
				ITypeBinding declaringBinding = declaringType.resolveBinding();
				if (declaringBinding == null) {
					return true;
				}
				InheritanceContext inheritanceContext = new InheritanceContext(declaringBinding);
				// All matching inherited methods are gathered, so the exemption test below can see
				// every one of them, not just the first.
				IMethodBinding[] effectiveDeclarations = inheritanceContext.findAllMatching(node);
				// For example, matches [A.m, B.m] with neither exempt give A.m; if B.m is exempt,
				// the result is null and nothing is reported.
				IMethodBinding effectiveDeclaration = firstIfNoneExempt(effectiveDeclarations);
				// Only the first match's modifiers are tested, so an instance method first in the
				// array yields no violation even when a later match is static.
				if ((effectiveDeclaration != null) && Modifier.isStatic(effectiveDeclaration.getModifiers())) {
					AuditViolationImpl violation;
					int start = node.getName().getStartPosition();
					int end = start + node.getName().getLength();
					violation = new AuditViolationImpl(
									"com.lanrivia.assist.eclipse.audit.hidingInheritedStaticMethods.hiddenStaticMethod",
									getContext(),
									start,
									end,
									new String[] {
										effectiveDeclaration.getDeclaringClass().getName(),
										node.getName().getIdentifier()
									});
					// Two resolutions are attached, one deleting the method and one renaming its
					// Java element.
					addResolutionToDelete(violation, node);
					violation.setResolutionParameter("elementToRename", getJavaElement(node));
				
					addViolation(violation);
				}
			}

			return true;
		}

		/**
		 * Returns null if any entry is found by the rule's getIncludingMethod, or if the array is
		 * empty; otherwise it returns the first entry.
		 */
		private IMethodBinding firstIfNoneExempt(IMethodBinding[] effectiveDeclarations) {
			for (int i = 0; i < effectiveDeclarations.length; i++) {
				if (rule.getIncludingMethod(effectiveDeclarations[i]) != null) {
					return null;
				}
			}
			// An empty array means no inherited match, so null is returned and the caller reports
			// nothing.
			return (effectiveDeclarations.length == 0) ? null : effectiveDeclarations[0];
		}
	}
}
