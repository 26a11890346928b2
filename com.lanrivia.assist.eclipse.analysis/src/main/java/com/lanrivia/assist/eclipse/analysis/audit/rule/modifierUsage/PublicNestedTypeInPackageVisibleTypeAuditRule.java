/*
 * Reports a public class, interface, enum or annotation type nested anywhere inside a
 * package-visible type, with fixes that make it private, protected or package visible. The three
 * visit and endVisit pairs run the same steps. On entry a nested type is checked against
 * packageScopeCounter, then pushed on typeStack and counted if it is package visible. On exit it
 * is popped and uncounted under the same test. A type directly inside an interface or annotation
 * type is implicitly public, so it is never counted, even without a modifier.
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule.modifierUsage;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.rule.CompilationUnitAuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.util.CharacterRange;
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

import java.util.Stack;

import org.eclipse.jdt.core.dom.AbstractTypeDeclaration;
import org.eclipse.jdt.core.dom.AnnotationTypeDeclaration;
import org.eclipse.jdt.core.dom.EnumDeclaration;
import org.eclipse.jdt.core.dom.Modifier;
import org.eclipse.jdt.core.dom.TypeDeclaration;

/**
 * <code>PublicNestedTypeInPackageVisibleTypeAuditRule</code> - the technical
 * definition of the rule:
 * 
 * <li>If a public member type declaration is enclosed in a package visible type
 * declaration, the access modifier of the member may be weakened.
 */

public class PublicNestedTypeInPackageVisibleTypeAuditRule extends CompilationUnitAuditRule {
	/** Rule constants */
	protected final static String PUBLIC_TYPE_IN_PACKAGE_TYPE_VIOLATION_ID = "com.lanrivia.assist.eclipse.audit.publicNestedTypeInPackageVisible.publicFound";
	
	public boolean isAppropriateFor(AnalysisTargetType targetType) {
		if (!(targetType instanceof CompilationUnitAnalysisTargetType)
				&& !(targetType instanceof JSPDeclarationAnalysisTargetType)) {
			return false;
		}

		return true;
	}

	public boolean isAppropriateFor(AnalysisTarget target) {
		if (!(target instanceof CompilationUnitAnalysisTarget) && !(target instanceof JSPDeclarationAnalysisTarget)) {
			return false;
		}

		return true;
	}

	public Analyzer createAnalyzer(AnalysisContext context) {
		return new PublicNestedTypeInPackageVisibleTypeAuditRuleCodeAuditor(this, context, this);
	}

	public static class PublicNestedTypeInPackageVisibleTypeAuditRuleCodeAuditor extends AbstractCodeAuditor {
		final PublicNestedTypeInPackageVisibleTypeAuditRule rule;

		/**
		 * Holds the type declarations currently being visited. It tells top-level types from nested
		 * ones, and its top is the enclosing type of the node being checked.
		 */
		private Stack typeStack;

		/**
		 * Number of package-visible types on typeStack; any value above zero means some enclosing
		 * type, not only the direct parent, is package visible.
		 */
		private int packageScopeCounter;

		public PublicNestedTypeInPackageVisibleTypeAuditRuleCodeAuditor(PublicNestedTypeInPackageVisibleTypeAuditRule rule, AnalysisContext context, AnalysisItem item) {
			super(context, item);
			this.rule = rule;

			typeStack = new Stack();
			packageScopeCounter = 0;
		}

		/**
		 * Top-level types are never reported, since the stack is empty when they are visited.
		 * implicitlyPublic is read before the push, while the top of the stack is still the
		 * parent.
		 */
		public boolean visit(AnnotationTypeDeclaration node) {
			if (!typeStack.empty()) {
				if (packageScopeCounter > 0 && Modifier.isPublic(node.getModifiers())) {
					createPublicNestedTypeInPackageVisibleViolation(node);
				}
			}

			boolean implicitlyPublic = isDirectlyInInterface();
			typeStack.push(node);

			if (!implicitlyPublic && ASTNodeUtilities.isPackage(node.getModifiers())) {
				packageScopeCounter++;
			}

			return true;
		}

		/**
		 * Popping first puts the parent back on top, so isDirectlyInInterface answers as it did in
		 * visit and the decrement matches the increment.
		 */
		public void endVisit(AnnotationTypeDeclaration node) {
			typeStack.pop();

			if (!isDirectlyInInterface() && ASTNodeUtilities.isPackage(node.getModifiers())) {
				packageScopeCounter--;
			}
		}

		public boolean visit(EnumDeclaration node) {
			if (!typeStack.empty()) {
				if (packageScopeCounter > 0 && Modifier.isPublic(node.getModifiers())) {
					createPublicNestedTypeInPackageVisibleViolation(node);
				}
			}

			boolean implicitlyPublic = isDirectlyInInterface();
			typeStack.push(node);

			if (!implicitlyPublic && ASTNodeUtilities.isPackage(node.getModifiers())) {
				packageScopeCounter++;
			}

			return true;
		}

		public void endVisit(EnumDeclaration node) {
			typeStack.pop();

			if (!isDirectlyInInterface() && ASTNodeUtilities.isPackage(node.getModifiers())) {
				packageScopeCounter--;
			}
		}

		/**
		 * For class A { public class B {} } with A unmodified, A is pushed and the counter becomes
		 * 1, so B is reported. For interface I { class C {} }, C adds nothing to the counter
		 * because it sits directly in an interface.
		 */
		public boolean visit(TypeDeclaration node) {
			if (!typeStack.empty()) {
				if (packageScopeCounter > 0 && Modifier.isPublic(node.getModifiers())) {
					createPublicNestedTypeInPackageVisibleViolation(node);
				}
			}

			boolean implicitlyPublic = isDirectlyInInterface();
			typeStack.push(node);

			if (!implicitlyPublic && ASTNodeUtilities.isPackage(node.getModifiers())) {
				packageScopeCounter++;
			}

			return true;
		}

		public void endVisit(TypeDeclaration node) {
			typeStack.pop();

			if (!isDirectlyInInterface() && ASTNodeUtilities.isPackage(node.getModifiers())) {
				packageScopeCounter--;
			}
		}

		/**
		 * Looks at the top of the stack, which is the parent of the type being handled; an empty
		 * stack, the top level, gives false.
		 */
		private boolean isDirectlyInInterface() {
			if (typeStack.empty()) {
				return false;
			}
			Object parent = typeStack.peek();
			return parent instanceof AnnotationTypeDeclaration
					|| (parent instanceof TypeDeclaration && ((TypeDeclaration) parent).isInterface());
		}

		/**
		 * Highlights the visibility modifier range computed by the base auditor and passes the
		 * nested type's simple name as the message argument.
		 */
		public void createPublicNestedTypeInPackageVisibleViolation(AbstractTypeDeclaration node) {
			CharacterRange highlightedPublic = getRangeOfVisibilityModifier(node);

			int startIndex = highlightedPublic.getStartIndex();
			int endIndex = highlightedPublic.getEndIndex();

			AuditViolationImpl violation = new AuditViolationImpl(PUBLIC_TYPE_IN_PACKAGE_TYPE_VIOLATION_ID,
					getContext(), 
					startIndex, 
					endIndex, 
					new String[]{node.getName().getIdentifier()});

			// The same range is fetched again for the fixes, so each fix replaces exactly the
			// highlighted modifier.
			CharacterRange privateKeywordRange = getRangeOfVisibilityModifier(node);

			int startReplace = privateKeywordRange.getStartIndex();
			int endReplace = privateKeywordRange.getEndIndex();

			// Three resolutions under distinct ids cover that range. The private and protected
			// options carry a trailing space, and the package option replaces the modifier with
			// nothing.
			violation.setReplaceTextResolutionParameters("com.lanrivia.assist.eclipse.audit.publicNestedTypeInPackageVisible.publicFound.makePrivate", 
					startReplace, 
					endReplace, 
					"private ");
			violation.setReplaceTextResolutionParameters("com.lanrivia.assist.eclipse.audit.publicNestedTypeInPackageVisible.publicFound.makeProtected", 
					startReplace, 
					endReplace, 
					"protected ");
			violation.setReplaceTextResolutionParameters("com.lanrivia.assist.eclipse.audit.publicNestedTypeInPackageVisible.publicFound.makePackage", 
					startReplace, 
					endReplace, 
					"");

			addViolation(violation);
		}
	}
}
