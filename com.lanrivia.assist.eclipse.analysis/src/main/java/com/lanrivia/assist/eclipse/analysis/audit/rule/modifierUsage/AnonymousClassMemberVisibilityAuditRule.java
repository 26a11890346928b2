/*
 * Reports fields and methods of anonymous classes whose visibility the rule rejects, each with a
 * fix that makes the member private. The engine checks isAppropriateFor, and createAnalyzer then
 * builds the auditor. Its visit tests every member of each anonymous class through
 * isValidVisibility of the rule. A method that overrides an inherited method always passes, since
 * Java forbids narrowing an overridden method's visibility.
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule.modifierUsage;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.rule.VisibilityAuditRule;
import com.lanrivia.assist.eclipse.analysis.engine.compilationunit.CompilationUnitAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.compilationunit.CompilationUnitAnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPExpressionAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPExpressionAnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.util.ASTNodeUtilities;

import java.util.Iterator;

import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.Annotation;
import org.eclipse.jdt.core.dom.AnonymousClassDeclaration;
import org.eclipse.jdt.core.dom.Modifier;
import org.eclipse.jdt.core.dom.BodyDeclaration;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.MethodDeclaration;

/**
 * This rule looks for fields and non-overriding methods of anonymous classes
 * that are not private.
 */
public class AnonymousClassMemberVisibilityAuditRule extends VisibilityAuditRule {

	public AnonymousClassMemberVisibilityAuditRule() {
	}

	/**
	 * These three defaults all return false, declaring public, protected and package visibility
	 * disallowed by default.
	 */
	public boolean getDefaultAllowsPublicVisibility() {
		return false;
	}

	public boolean getDefaultAllowsProtectedVisibility() {
		return false;
	}

	public boolean getDefaultAllowsPackageVisibility() {
		return false;
	}

	/**
	 * Only compilation units and JSP expressions qualify, and the overload below applies the same
	 * test to a concrete target.
	 */
	public boolean isAppropriateFor(AnalysisTargetType targetType) {
		if (targetType instanceof CompilationUnitAnalysisTargetType == false && 
				targetType instanceof JSPExpressionAnalysisTargetType == false) {
			return false;
		}

		return true;
	}

	public boolean isAppropriateFor(AnalysisTarget target) {
		if (target instanceof CompilationUnitAnalysisTarget == false && 
				target instanceof JSPExpressionAnalysisTarget == false) {
			return false;
		}

		return true;
	}

	/**
	 * The rule is passed twice: as the rule the auditor queries and as the analysis item handed to
	 * the base auditor.
	 */
	public Analyzer createAnalyzer(AnalysisContext context) {
		return new AnonymousClassMemberVisibilityCodeAuditor(this, context, this);
	}

	public static class AnonymousClassMemberVisibilityCodeAuditor extends AbstractCodeAuditor {
		final AnonymousClassMemberVisibilityAuditRule rule;

		public AnonymousClassMemberVisibilityCodeAuditor(AnonymousClassMemberVisibilityAuditRule rule, AnalysisContext context, AnalysisItem item) {
			super(context, item);
			this.rule = rule;
		}

		/**
		 * Initializers and member types leave isValid true, so only fields and methods can be
		 * reported. Returning true lets the walk descend, so nested anonymous classes get their
		 * own visit.
		 */
		public boolean visit(AnonymousClassDeclaration node) {
			Iterator bodyDeclarations = node.bodyDeclarations().iterator();
			boolean isValid = true;

			// This is read only when isValid is false, which only the field and method branches
			// can cause, so a stale value from an earlier member is never used.
			int modifiers = 0;

			while (bodyDeclarations.hasNext()) {
				BodyDeclaration bodyDeclaration = (BodyDeclaration) bodyDeclarations.next();

				isValid = true;

				if (bodyDeclaration instanceof FieldDeclaration) {
					modifiers = ((FieldDeclaration) bodyDeclaration).getModifiers();
					isValid = rule.isValidVisibility(modifiers);
				}
				else if (bodyDeclaration instanceof MethodDeclaration) {
					modifiers = ((MethodDeclaration) bodyDeclaration).getModifiers();
					isValid = ASTNodeUtilities.overridesMethod(((MethodDeclaration) bodyDeclaration).resolveBinding()) || 
						rule.isValidVisibility(modifiers);
				}

				if (!isValid) {
					AuditViolationImpl violation;
					// This is the visibility name, such as protected; a member with no visibility
					// keyword yields package, which changes both the highlight and the fix below.
					String modifier = ASTNodeUtilities.getVisibilityName(modifiers);
					String source = getSource(bodyDeclaration);
					// The highlight starts at the visibility keyword, or, when there is none, after
					// the annotations of the declaration; skipWhiteSpace passes over comments.
					int position = bodyDeclaration.getStartPosition();
					// JLS2 trees have no modifiers() list, so for them the highlight keeps the
					// declaration start.
					if (bodyDeclaration.getAST().apiLevel() != AST.JLS2) {
						Iterator extendedModifiers = bodyDeclaration.modifiers().iterator();
						while (extendedModifiers.hasNext()) {
							ASTNode extendedModifier = (ASTNode) extendedModifiers.next();
							// For package visibility no keyword matches, so the loop runs to the
							// end and keeps the position after the last annotation.
							if (extendedModifier instanceof Modifier && ((Modifier) extendedModifier).getKeyword().toString().equals(modifier)) {
								position = extendedModifier.getStartPosition();
								break;
							}
							if (extendedModifier instanceof Annotation) {
								position = extendedModifier.getStartPosition() + extendedModifier.getLength();
							}
						}
					}
					// The position is made relative because source holds only the declaration's
					// text. A declaration at 100 whose @Override ends at 109 gives 9, and one
					// following space makes the offset 10 and startIndex 110. A protected keyword
					// there then spans 110 to 119.
					int offset = skipWhiteSpace(source, position - bodyDeclaration.getStartPosition());
					int startIndex = bodyDeclaration.getStartPosition() + offset;
					int endIndex;

					// Package visibility has no keyword, so the highlight is an empty range at that
					// position.
					if (modifier.equals("package")) {
						endIndex = startIndex;
					}
					else {
						endIndex = startIndex + modifier.length();
					}

					violation = new AuditViolationImpl(
						"com.lanrivia.assist.eclipse.audit.anonymousClassMemberVisibility.invalidVisibility",
						getContext(), 
						startIndex,  
						endIndex, 
						new String[]{modifier});

					// For package visibility endIndex - 1 is one before startIndex, an empty
					// range, so private plus a separating space is inserted.
					if (modifier.equals("package")) {
						violation.setReplaceTextResolutionParameters("com.lanrivia.assist.eclipse.audit.anonymousClassMemberVisibility.invalidVisibility.makePrivate",
							startIndex,  
							endIndex - 1,
							"private ");
					}
					else {
						// Here the range 110 to 118 ends on the keyword's last letter, so the old
						// keyword is replaced and the space after it is kept.
						violation.setReplaceTextResolutionParameters("com.lanrivia.assist.eclipse.audit.anonymousClassMemberVisibility.invalidVisibility.makePrivate",
							startIndex,  
							endIndex - 1,
							"private");
					}

					addViolation(violation);
				}
			}

			return true;
		}
	}
}
