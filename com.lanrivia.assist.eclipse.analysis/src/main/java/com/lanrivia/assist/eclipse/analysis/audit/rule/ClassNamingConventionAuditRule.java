/*
 * Checks that the simple name of each class declaration conforms to the rule's NamingConvention,
 * in Java compilation units and JSP declarations. createAnalyzer gives the rule to a
 * ClassNamingConventionCodeAuditor. For each non-interface TypeDeclaration the auditor fetches the
 * convention and swaps in a relaxed copy for ResourceBundle subtypes. When the check fails it
 * records a violation over the name, with the failure reason. The violation also carries rename
 * resolution parameters: the Java element, the original name and a conforming name suggested by
 * the convention.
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
import com.lanrivia.eclipse.analysis.utilities.binding.ITypeBindingUtilities;

import org.eclipse.jdt.core.dom.Javadoc;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.TypeDeclaration;

public class ClassNamingConventionAuditRule
	extends NamingConventionAuditRule
{
/**
 * The default naming convention for class names, created lazily.
 */
protected static NamingConvention DefaultConvention;

/* (non-Javadoc)
 * @see com.lanrivia.assist.eclipse.analysis.audit.rule.NamingConventionAuditRule#getDefaultNamingConvention()
 */
public NamingConvention getDefaultNamingConvention()
{
	// Created on the first call and kept in a static field, so every instance of this rule returns
	// the same object from then on.
	if (DefaultConvention == null) {
		DefaultConvention = new NamingConvention();
		DefaultConvention.setAllowedInitialCharacter(1);
	}
	return DefaultConvention;
}

/* (non-Javadoc)
 * @see com.lanrivia.assist.eclipse.analysis.audit.core.IAuditRule#isEnabledByDefault()
 */
public boolean isEnabledByDefault()
{
	return true;
}

/*
 * @see com.lanrivia.assist.eclipse.analysis.engine.core.IAnalyzerFactory#isAppropriateFor(AnalysisTargetType)
 */
public boolean isAppropriateFor(AnalysisTargetType targetType)
{
	// Accepts compilation-unit and JSP declaration target types; all others, including null, are
	// rejected.
	if (!(targetType instanceof CompilationUnitAnalysisTargetType)
		&& !(targetType instanceof JSPDeclarationAnalysisTargetType))
		return false;
	return true;
}

/*
 * @see com.lanrivia.assist.eclipse.analysis.engine.core.IAnalyzerFactory#isAppropriateFor(AnalysisTarget)
 */
public boolean isAppropriateFor(AnalysisTarget target)
{
	if (!(target instanceof CompilationUnitAnalysisTarget)
		&& !(target instanceof JSPDeclarationAnalysisTarget))
		return false;
	return true;
}

/*
 * @see com.lanrivia.assist.eclipse.analysis.engine.core.IAnalyzerFactory#createAnalyzer(AnalysisContext)
 */
public Analyzer createAnalyzer(AnalysisContext context)
{
	return new ClassNamingConventionCodeAuditor(this, context, this);
}


/**
 * This analyzer is responsible for ensuring that class names follow a naming convention.
 */
public static class ClassNamingConventionCodeAuditor
	extends AbstractCodeAuditor
{
	final ClassNamingConventionAuditRule auditRule;

	/**
	 * @param	rule					The audit rule that this analyzer implements.
	 * @param	context					The analysis context; cannot be <code>null</code>.
	 * @param	item					The analysis item being analyzed.
	 */
	public ClassNamingConventionCodeAuditor(ClassNamingConventionAuditRule rule, AnalysisContext context, AnalysisItem item)
	{
		super(context, item);
		auditRule = rule;
	}

	public boolean visit(TypeDeclaration node) {
		// Interfaces are skipped. Enums and annotation types are separate node kinds in the JDT
		// AST, so they never reach this method.
		if (!node.isInterface()) {
			SimpleName nameNode = node.getName();
			String name = nameNode.getIdentifier();
			// No violation is reported for blank class names.
			if (name.length() == 0)
				return true;
			
			NamingConvention convention = auditRule.getNamingConvention();
			// Types extending ResourceBundle are checked against a relaxed copy of the convention.
			if (ITypeBindingUtilities.isTypeOrSubtype(node.resolveBinding(), "java.util", "ResourceBundle")) {
				// Copying leaves the rule's own convention unchanged for later declarations that
				// are not ResourceBundle subtypes.
				convention = new NamingConvention(convention);
				// The bitwise OR adds one more allowed-internal-character flag and keeps every
				// flag already set.
				convention.setAllowedInternalCharacters(convention.getAllowedInternalCharacters() | 8);
			}
			NamingConvention.ConformanceResult result = convention.checkConformanceOf(name);
			if (!result.isConformant()) {
				// The name's position is found by a text search, because the node's start includes
				// any Javadoc and modifiers before the name.
				String text = getSource(node);
				Javadoc javadoc = node.getJavadoc();
				int pastComment;
				// The search starts past the Javadoc so that a mention of the name inside the
				// comment is not matched. For example, with the node at offset 100 and its Javadoc
				// at 100 with length 40, pastComment is 40 and the search begins at index 40 of
				// the node text. Without Javadoc the search begins at 0.
				if (javadoc == null)
					pastComment = 0;
				else
					pastComment = javadoc.getStartPosition() + javadoc.getLength() - node.getStartPosition();
				// Adding the node start turns the match offset back into a document offset;
				// endIndex then adds the length of the name.
				int startIndex = node.getStartPosition() + text.indexOf(name, pastComment);
				int endIndex = startIndex + name.length();
				String[] parameters = {name, result.getFailureReason()};
				AuditViolationImpl violation = new AuditViolationImpl(
					"com.lanrivia.assist.eclipse.audit.classNamingConvention.invalidName",
					getContext(), startIndex, endIndex, parameters);
				violation.setResolutionParameter("elementToRename", getJavaElement(node));
				violation.setResolutionParameter("originalName", name);
				// The suggested name is built from the convention returned by the rule's
				// getNamingConvention.
				violation.setResolutionParameter("suggestedName", auditRule.getNamingConvention().createConformingName(name));
				addViolation(violation);
			}
		}
		return true;
	}
}
}
