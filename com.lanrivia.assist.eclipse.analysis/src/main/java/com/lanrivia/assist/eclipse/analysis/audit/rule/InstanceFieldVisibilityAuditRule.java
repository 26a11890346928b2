/*
 * Checks the visibility of instance fields in compilation units and JSP declarations. The rule
 * builds one auditor per analysis context. That auditor visits each field declaration and skips
 * static ones. It then asks the enclosing rule whether the field's modifier flags carry an allowed
 * visibility, and when they don't it records a violation naming that visibility over a source
 * range located by getVisibilityStart.
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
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

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.Annotation;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.Modifier;

/**
 * Checks for required visibility of instance fields.
 */
public class InstanceFieldVisibilityAuditRule
	extends VisibilityAuditRule {

/**
 * Reported by default.
 */
public boolean isEnabledByDefault() {
	return true;
}

/**
 * Applies to compilation units and JSP declarations; every other target type is rejected.
 */
public boolean isAppropriateFor(AnalysisTargetType targetType) {
	if ((targetType instanceof CompilationUnitAnalysisTargetType) ||
			targetType instanceof JSPDeclarationAnalysisTargetType) {
		return true;
	} else {
		return false;
	}
}

/**
 * Mirrors the type-based check for concrete targets: only compilation-unit and JSP-declaration
 * targets are accepted.
 */
public boolean isAppropriateFor(AnalysisTarget target) {
	if ((target instanceof CompilationUnitAnalysisTarget) ||
			target instanceof JSPDeclarationAnalysisTarget) {
		return true;
	} else {
		return false;
	}
}

public Analyzer createAnalyzer(AnalysisContext context) {
	// The rule is passed twice: once as the policy the auditor consults and once as the auditor's
	// parent analysis item.
	return new InstanceFieldVisibilityCodeAuditor(this, context, this);
}

public static class InstanceFieldVisibilityCodeAuditor
		extends AbstractCodeAuditor {

	/**
	 * Each visited field is checked against this rule's isValidVisibility.
	 */
	final InstanceFieldVisibilityAuditRule rule;

public InstanceFieldVisibilityCodeAuditor(
			InstanceFieldVisibilityAuditRule ___rule,
			AnalysisContext context,
			AnalysisItem parent) {
	super(context, parent);
	this.rule = ___rule;
}

public boolean visit(FieldDeclaration node) {
	// Static fields are skipped; only instance fields are checked here.
	if (ASTNodeUtilities.isStatic(node)) {
		return true;
	}
	if (! this.rule.isValidVisibility(node.getModifiers())) {
		String modifier = ASTNodeUtilities.getVisibilityName(node.getModifiers());
		// The highlighted range starts at the visibility keyword (or, when there is none, at the
		// first token after any Javadoc and annotations) and is as long as the visibility name.
		int startIndex = getVisibilityStart(node);
		// The end offset is the start plus the visibility name's length, so a "private" keyword
		// starting at offset 40 yields the range 40 to 47.
		int endIndex = startIndex + modifier.length();
		AuditViolationImpl violation =
			new AuditViolationImpl
				("com.lanrivia.assist.eclipse.audit.instanceFieldVisibility.invalidVisibility",
				 getContext(),
				 startIndex,
				 endIndex,
				 new String[] { modifier });
		addViolation(violation);
	}
	return true;
}

private static int getVisibilityStart(FieldDeclaration node) {
	// First pass: return the start of the first public, protected or private keyword, ignoring
	// annotations and other modifiers that may precede it.
	for (int i = 0; i < node.modifiers().size(); i++) {
		Object each = node.modifiers().get(i);
		if (each instanceof Modifier) {
			Modifier m = (Modifier) each;
			if (m.isPublic() || m.isProtected() || m.isPrivate()) {
				return m.getStartPosition();
			}
		}
	}
	// Second pass, reached only without a visibility keyword: the first non-annotation modifier,
	// so "@Deprecated final int x" starts at "final".
	for (int i = 0; i < node.modifiers().size(); i++) {
		Object each = node.modifiers().get(i);
		if (!(each instanceof Annotation)) {
			return ((ASTNode) each).getStartPosition();
		}
	}
	// With no modifiers, or only annotations, the range begins at the field's declared type.
	return node.getType().getStartPosition();
}

}	//	End of InstanceFieldVisibilityCodeAuditor class

}	//	End of InstanceFieldVisibilityAuditRule class
