/*
 * Reports main methods declared in types that are not on the rule's configurable list of allowed
 * types. JUnit 3 test cases are exempt regardless of the list. The default list is empty, so until
 * types are added every other main method is reported. Each violation marks the method name, takes
 * the enclosing type's fully qualified name as its message parameter, and records the whole
 * method's offsets as a deletion range.
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule.codingStyle;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.rule.AuditRuleWithTypeList;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.analysis.util.ASTNodeUtilities;
import com.lanrivia.assist.eclipse.analysis.util.JUnitUtilities;

import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.TypeDeclaration;

public class IllegalMainMethodAuditRule extends AuditRuleWithTypeList {
	public IllegalMainMethodAuditRule() {
		super();
	}

	public TypeInfo[] getDefaultTypes() {
		// No types are allowed by default.
		return new TypeInfo[] {};
	}

	public Analyzer createAnalyzer(AnalysisContext context) {
		return new IllegalMainMethodCodeAuditor(this, context, this);
	}

	public static class IllegalMainMethodCodeAuditor extends AbstractCodeAuditor {

		final IllegalMainMethodAuditRule rule;

		public IllegalMainMethodCodeAuditor(IllegalMainMethodAuditRule rule, AnalysisContext context, AnalysisItem item) {
			super(context, item);
			this.rule = rule;
		}

		public boolean visit(MethodDeclaration node) {

			// Deciding what counts as a main method is delegated; every other method ends here.
			if (!ASTNodeUtilities.isMainMethod(node)) return true;
			TypeDeclaration enclosingClass = ASTNodeUtilities.getEnclosingTypeDeclaration(node);
			ITypeBinding typeBinding = enclosingClass.resolveBinding();
			String fqName = ASTNodeUtilities.getFullyQualifiedName(typeBinding);

			// The JUnit 3 check runs before the allowed-list lookup, and either one is enough to
			// skip the method.
			if (JUnitUtilities.isJUnit3TestCase(typeBinding) || isMainAllowed(fqName)) return true;

			// The highlight spans only the method name, such as main.
			int startIndex = node.getName().getStartPosition();
			int endIndex = startIndex + node.getName().getLength();

			AuditViolationImpl violation = new AuditViolationImpl(
					"com.lanrivia.assist.eclipse.audit.illegalMainMethod.declared", this.getContext(), startIndex, endIndex,
					new String[] { fqName });

			// The deletion range covers the entire method declaration, body included, unlike the
			// name-only highlight.
			int deletionStart = node.getStartPosition();
			violation.setResolutionParameter("deletionStart", new Integer(deletionStart));
			violation.setResolutionParameter("deletionEnd", new Integer(deletionStart + node.getLength()));

			addViolation(violation);
			return true;
		}

		/**
		 * Compares fqType by exact, case-sensitive equality with each configured name, so a
		 * subclass of an allowed type is still reported; returns false when the list is empty.
		 */
		private boolean isMainAllowed(String fqType) {
			TypeInfo[] types = rule.getTypes();
			for (int i = 0; i < types.length; i++)
				if (types[i].getTypeName().equals(fqType)) return true;
			return false;
		}
	}
}
