/*
 * Checks the simple name of each interface declaration against the rule's naming convention and
 * reports names that do not conform. The rule applies to compilation-unit and JSP-declaration
 * targets. The violation marks the name's text in the source, and it carries resolution parameters
 * for a rename: the element, its original name and a conforming name suggested by the convention.
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.util.NamingConvention;
import com.lanrivia.assist.eclipse.analysis.engine.compilationunit.CompilationUnitAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.compilationunit.CompilationUnitAnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPDeclarationAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPDeclarationAnalysisTargetType;

import org.eclipse.jdt.core.dom.Javadoc;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.TypeDeclaration;

/**
 * Checks for interfaces with invalid names.
 */
public class InterfaceNamingConventionAuditRule
	extends NamingConventionAuditRule {

/**
 * The default convention is created on the first call and then shared by every instance of the
 * rule.
 */
protected static NamingConvention DefaultConvention;

public NamingConvention getDefaultNamingConvention() {
	if (DefaultConvention == null) {
		DefaultConvention = new NamingConvention();
		DefaultConvention.setAllowedInitialCharacter(1);
	}
	return DefaultConvention;
}

public boolean isEnabledByDefault() {
	return true;
}

/**
 * Only compilation-unit and JSP-declaration target types return true, and every other type returns
 * false.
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
 * This is the same test as the type overload, applied to target instances.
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
	return new InterfaceNamingConventionCodeAuditor(this, context, this);
}

public static class InterfaceNamingConventionCodeAuditor
		extends AbstractCodeAuditor {

	final InterfaceNamingConventionAuditRule rule;

public InterfaceNamingConventionCodeAuditor(
			InterfaceNamingConventionAuditRule ___rule,
			AnalysisContext context,
			AnalysisItem parent) {
	super(context, parent);
	this.rule = ___rule;
}

public boolean visit(TypeDeclaration node) {
	// Classes are not checked, but returning true keeps the traversal going, so interfaces nested
	// inside classes are still reached.
	if (! node.isInterface()) {
		return true;
	}
	SimpleName nameNode = node.getName();
	String name = nameNode.getIdentifier();
	NamingConvention.ConformanceResult result = this.rule.getNamingConvention().checkConformanceOf(name);
	if (! result.isConformant()) {
		String source = getSource(node);
		int pastComment;
		Javadoc javadoc = node.getJavadoc();
		if (javadoc == null) {
			pastComment = 0;
		} else {
			// pastComment is the Javadoc's end measured from the node's start, so the name search
			// skips any mention of the name inside the Javadoc.
			pastComment = javadoc.getStartPosition() + javadoc.getLength() - node.getStartPosition();
		}
		// The search result is relative to the node, so the node's start is added. Example: node
		// at 100 with a 40-character Javadoc gives pastComment 40, and a match at index 60 gives
		// startIndex 160.
		int startIndex = node.getStartPosition() + source.indexOf(name, pastComment);
		int endIndex = startIndex + name.length();
		AuditViolationImpl violation =
			new AuditViolationImpl
				("com.lanrivia.assist.eclipse.audit.interfaceNamingConvention.invalidName",
				 getContext(),
				 startIndex,
				 endIndex,
				 new String[] { name, result.getFailureReason() });
		// These parameters supply the element, its original name and a conforming name for a
		// rename resolution.
		violation.setResolutionParameter("elementToRename", getJavaElement(node));
		violation.setResolutionParameter("originalName", name);
		violation.setResolutionParameter
			("suggestedName", this.rule.getNamingConvention().createConformingName(name));
		addViolation(violation);
	}
	return true;
}

}	//	End of InterfaceNamingConventionCodeAuditor class

}	//	End of InterfaceNamingConventionAuditRule class
