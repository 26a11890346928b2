/*
 * Reports static fields, static methods and static member types that are reached through an
 * instance expression or through a type other than the one that declares them. The auditor visits
 * field accesses, method invocations and qualified names and resolves the member's binding. It
 * hands any name qualifier to mustBeType, which decides between a type reference and an instance
 * reference. Naming a type other than the declaring one yields a subtype violation carrying a
 * replacement with the declaring type's fully qualified name; an instance reference yields a
 * violation with no replacement. Java compilation units and JSP expressions are the accepted
 * targets.
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule.codingStyle;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.rule.CompilationUnitAuditRule;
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

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.FieldAccess;
import org.eclipse.jdt.core.dom.IBinding;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.IVariableBinding;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.Modifier;
import org.eclipse.jdt.core.dom.Name;
import org.eclipse.jdt.core.dom.QualifiedName;

public class StaticMemberAccessAuditRule extends CompilationUnitAuditRule{

	//---------------------------------------------------------------

	@Override
	public boolean isAppropriateFor(AnalysisTargetType targetType) {
		// Only compilation units and JSP expressions are accepted; every other target type returns
		// false.
		if (!(targetType instanceof CompilationUnitAnalysisTargetType)
				&& !(targetType instanceof JSPExpressionAnalysisTargetType)) {
			return false;
		}
		return true;
	}

	@Override
	public boolean isAppropriateFor(AnalysisTarget target) {
		if (!(target instanceof CompilationUnitAnalysisTarget)
				&& !(target instanceof JSPExpressionAnalysisTarget)) {
			return false;
		}
		return true;
	}

	@Override
	public Analyzer createAnalyzer(AnalysisContext context) {
		// The rule itself also serves as the AnalysisItem the auditor reports against.
		return new StaticMemberAccessCodeAuditor(this, context, this);
	}

	public static class StaticMemberAccessCodeAuditor extends AbstractCodeAuditor {
		final StaticMemberAccessAuditRule rule;

		public StaticMemberAccessCodeAuditor(StaticMemberAccessAuditRule rule, AnalysisContext context, AnalysisItem item) {
			super(context, item);
			this.rule = rule;
		}

		@Override
		public boolean visit(FieldAccess node) {
			IVariableBinding variable = ASTNodeUtilities.resolveFieldBinding(node);
			// Instance fields and unresolved bindings are ignored.
			if (variable != null && Modifier.isStatic(variable.getModifiers())) {
				Expression expression = node.getExpression();
				// A name qualifier may denote either a type or a variable, so mustBeType resolves
				// it. Any other non-null qualifier, such as a method call result or `this`, is an
				// expression and always counts as an instance access.
				if (expression instanceof Name) {
					mustBeType((Name)expression, variable.getDeclaringClass(), "field"); //$NON-NLS-1$
				} else if (expression != null) {
					String declaringType = ASTNodeUtilities.getFullyQualifiedName(variable.getDeclaringClass());
					String referenceType = ASTNodeUtilities.getFullyQualifiedName(expression.resolveTypeBinding());
					instanceViolation(expression, "field", declaringType, referenceType);
				}
			}
			return true;
		}

		@Override
		public boolean visit(MethodInvocation node) {
			IMethodBinding method = node.resolveMethodBinding();
			// An unqualified call has a null expression and is never reported, whatever the
			// method's modifiers.
			if (method != null && Modifier.isStatic(method.getModifiers())) {
				Expression expression = node.getExpression();
				if (expression instanceof Name) {
					mustBeType((Name)expression, method.getDeclaringClass(), "method");
				} else if (expression != null) {
					String declaringType = ASTNodeUtilities.getFullyQualifiedName(method.getDeclaringClass());
					String referenceType = ASTNodeUtilities.getFullyQualifiedName(expression.resolveTypeBinding());
					instanceViolation(expression, "method", declaringType, referenceType);
				}
			}
			return true;
		}

		@Override
		public boolean visit(QualifiedName node) {
			// Covers dotted names like `Sub.CONST` or `Outer.Inner`. What the whole name binds to
			// decides which kind of member is checked and which declaring type the qualifier is
			// compared against.
			IBinding nameBinding = node.resolveBinding();
			if (nameBinding instanceof IVariableBinding) {
				IVariableBinding variable = (IVariableBinding) nameBinding;
				// isField keeps local variables and parameters out of this check.
				if (variable.isField() && Modifier.isStatic(variable.getModifiers())) {
					mustBeType(node.getQualifier(), variable.getDeclaringClass(), "field");
				}
			} else if (nameBinding instanceof IMethodBinding) {
				IMethodBinding method = (IMethodBinding) nameBinding;
				if (Modifier.isStatic(method.getModifiers())) {
					mustBeType(node.getQualifier(), method.getDeclaringClass(), "method");
				}
			} else if (nameBinding instanceof ITypeBinding) {
				ITypeBinding type = (ITypeBinding) nameBinding;
				// Only static types with a declaring class, that is static member types, are
				// checked; a top-level type has no declaring class and is skipped.
				if (Modifier.isStatic(type.getModifiers()) && type.getDeclaringClass() != null) {
					mustBeType(node.getQualifier(), type.getDeclaringClass(), "type");
				}
			}
			return true;
		}

		private void mustBeType(Name node, ITypeBinding type, String kind) {
			// Both names are compared as fully qualified strings. For `Sub.CONST` with CONST
			// declared in Base, the qualifier names Sub, which differs from Base, so a subtype
			// violation results; `Base.CONST` matches and is silent.
			String declaringType = ASTNodeUtilities.getFullyQualifiedName(type);
			final IBinding qualifierBinding = node.resolveBinding();
			if (qualifierBinding instanceof ITypeBinding) {
				String referenceType = ASTNodeUtilities.getFullyQualifiedName((ITypeBinding) qualifierBinding);
				if (!declaringType.equals(referenceType)) {
					typeViolation(node, kind, declaringType, referenceType);
				}
			} else {
				// A qualifier that is not a type, such as a local variable `obj` in `obj.CONST`,
				// is an instance reference, and its static type is reported as the reference type.
				String referenceType = ASTNodeUtilities.getFullyQualifiedName(node.resolveTypeBinding());
				instanceViolation(node, kind, declaringType, referenceType);
			}
		}

		private void typeViolation(Name node, String kind, String declaringType, String referenceType) {
			int startIndex = node.getStartPosition();
			int endIndex = startIndex + node.getLength();
			// The three message parameters are the member kind, the declaring type and the type
			// actually written.
			AuditViolationImpl violation = new AuditViolationImpl("com.lanrivia.assist.eclipse.audit.staticMemberAccess.subtype", getContext(), startIndex, endIndex, new String[] {kind, declaringType, referenceType});
			violation.setResolutionParameter("replacementStart", new Integer(startIndex));
			violation.setResolutionParameter("replacementEnd", new Integer(endIndex - 1));
			// The fix replaces only the qualifier name with the declaring type's fully qualified
			// name and leaves the member name after the dot untouched; the end is stored as the
			// offset of the qualifier's last character.
			violation.setResolutionParameter("replacementText", declaringType);
			addViolation(violation);
		}

		private void instanceViolation(ASTNode node, String kind, String declaringType, String referenceType) {
			int startIndex = node.getStartPosition();
			int endIndex = startIndex + node.getLength();
			// Unlike the subtype case, no replacement parameters are attached, so this violation
			// carries no rewrite text.
			AuditViolationImpl violation = new AuditViolationImpl("com.lanrivia.assist.eclipse.audit.staticMemberAccess.instance", getContext(), startIndex, endIndex, new String[] {kind, declaringType, referenceType});
			addViolation(violation);
		}
	}
}
