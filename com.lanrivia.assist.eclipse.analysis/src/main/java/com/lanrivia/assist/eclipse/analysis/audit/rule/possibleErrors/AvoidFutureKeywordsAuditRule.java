/*
 * Reports declarations whose simple name is one of the identifiers held in the shared static
 * keywords map, in Java compilation units and JSP declaration sections. The auditor checks the
 * names of type, enum, annotation-type, method, parameter and variable declarations, plus every
 * simple name under a package declaration. Each match goes through makeViolation. That call builds
 * a violation covering just the name, and the violation carries rename resolution parameters that
 * suggest the identifier with an underscore appended. createAnalyzer gives each analysis context
 * its own auditor, and all auditors read the same map.
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule.possibleErrors;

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
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPDeclarationAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPDeclarationAnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.util.ASTNodeUtilities;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jdt.core.dom.ASTVisitor;
import org.eclipse.jdt.core.dom.AnnotationTypeDeclaration;
import org.eclipse.jdt.core.dom.EnumDeclaration;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.Name;
import org.eclipse.jdt.core.dom.PackageDeclaration;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.SingleVariableDeclaration;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;

public class AvoidFutureKeywordsAuditRule extends CompilationUnitAuditRule
{
	public static class AvoidFutureKeywordsCodeAuditor extends AbstractCodeAuditor
	{
		final AvoidFutureKeywordsAuditRule rule;

		public AvoidFutureKeywordsCodeAuditor(AvoidFutureKeywordsAuditRule rule, AnalysisContext context, AnalysisItem item)
		{
			super(context, item);
			this.rule = rule;
		}

		/**
		 * Only the declared name is checked. Returning true lets the traversal reach member
		 * declarations, so names nested inside the enum are also checked.
		 */
		public boolean visit(EnumDeclaration node)
		{
			SimpleName name = node.getName();
			String identifier = node.getName().getIdentifier();
			if (keywords.containsKey(identifier)) addViolation(makeViolation(name, identifier));

			return true;
		}

		public boolean visit(AnnotationTypeDeclaration node)
		{
			SimpleName name = node.getName();
			String identifier = node.getName().getIdentifier();
			if (keywords.containsKey(identifier)) addViolation(makeViolation(name, identifier));

			return true;
		}

		public boolean visit(TypeDeclaration node)
		{
			SimpleName name = node.getName();
			String identifier = node.getName().getIdentifier();
			if (keywords.containsKey(identifier)) addViolation(makeViolation(name, identifier));

			return true;
		}

		/**
		 * In JDT this node covers method and constructor parameters, catch-clause parameters and
		 * enhanced-for variables, so all of them are checked here.
		 */
		public boolean visit(SingleVariableDeclaration node)
		{
			SimpleName name = node.getName();
			String identifier = node.getName().getIdentifier();
			if (keywords.containsKey(identifier)) addViolation(makeViolation(name, identifier));

			return true;
		}

		/**
		 * Each fragment is visited separately, so in "int a, enum;" only the fragment named "enum"
		 * is reported.
		 */
		public boolean visit(VariableDeclarationFragment node)
		{
			SimpleName name = node.getName();
			String identifier = node.getName().getIdentifier();
			if (keywords.containsKey(identifier)) addViolation(makeViolation(name, identifier));

			return true;
		}

		public boolean visit(MethodDeclaration node)
		{
			SimpleName name = node.getName();
			String identifier = node.getName().getIdentifier();
			if (keywords.containsKey(identifier)) addViolation(makeViolation(name, identifier));

			return true;
		}

		/**
		 * A package name is a qualified name whose segments are separate SimpleName nodes, and the
		 * outer auditor has no SimpleName handler. A local visitor therefore walks the whole
		 * declaration, annotation names included. For "com.enum.util" only the "enum" segment is
		 * flagged, with its own offsets.
		 */
		public boolean visit(PackageDeclaration node)
		{
			ASTVisitor visitor = new ASTVisitor()
			{
				public boolean visit(SimpleName node)
				{
					if (keywords.containsKey(node.getIdentifier()))
					{
						addViolation(makeViolation(node, node.getIdentifier()));
					}
					return true;
				}
			};
			node.accept(visitor);

			return true;
		}

		/**
		 * The violation range runs from the name's start to start plus length. For example, "enum"
		 * at offset 40 gives the range 40 to 44, the message parameters are the source text,
		 * "enum" and "1.5", and the suggested name is "enum_".
		 */
		final AuditViolationImpl makeViolation(Name node, String identifier)
		{
			// Every shown caller checks containsKey first, so this lookup finds a value for each
			// identifier passed in.
			String versionNum = (String) keywords.get(identifier);
			AuditViolationImpl violation = new AuditViolationImpl("com.lanrivia.assist.eclipse.audit.avoidFutureKeywords.found", getContext(), node.getStartPosition(), node.getStartPosition() + node.getLength(),
					new String[] { getSource(node), identifier, versionNum });
			// These parameters describe a rename: the Java element that ASTNodeUtilities finds for
			// the name, the name's current source text, and the suggested replacement.
			violation.setResolutionParameter("elementToRename", ASTNodeUtilities.getJavaElement(getCompilationUnit(), node));
			violation.setResolutionParameter("originalName", getSource(node));
			violation.setResolutionParameter("suggestedName", identifier + "_");
			violation.setResolutionParameter("recommendationParam1", identifier);

			return violation;
		}
	}

	/**
	 * Keys are the identifiers to report. Each value becomes the third message parameter of the
	 * violation for that key. The map is static, so every auditor instance reads the same entries.
	 */
	static public final Map keywords;
	static
	{
		keywords = new HashMap();
		keywords.put("assert", "1.4");
		keywords.put("enum", "1.5");
		keywords.put("strictfp", "1.2");
	}

	public AvoidFutureKeywordsAuditRule()
	{
		super();
	}

	/*
	 * @see AnalysisRule#isAppropriateFor(AnalysisTargetType)
	 */
	public boolean isAppropriateFor(AnalysisTargetType targetType)
	{
		// Only compilation units and JSP declaration sections qualify. Any other type, and null,
		// fall through to false because instanceof is false for null.
		if (targetType instanceof CompilationUnitAnalysisTargetType) return true;
		if (targetType instanceof JSPDeclarationAnalysisTargetType) return true;
		return false;
	}

	/*
	 * @see AnalysisRule#isAppropriateFor(AnalysisTarget)
	 */
	public boolean isAppropriateFor(AnalysisTarget target)
	{
		if (target instanceof CompilationUnitAnalysisTarget) return true;
		if (target instanceof JSPDeclarationAnalysisTarget) return true;
		return false;
	}

	/*
	 * @see IAuditRule#getDefaultSeverity()
	 */
	public int getDefaultSeverity()
	{
		return MEDIUM_SEVERITY;
	}

	/*
	 * @see AnalysisRule#createAnalyzer(AnalysisContext)
	 */
	public Analyzer createAnalyzer(AnalysisContext context)
	{
		// The rule passes itself both as the owning rule and as the analysis item. A new auditor
		// per context keeps the visitor state of separate analyses apart.
		return new AvoidFutureKeywordsCodeAuditor(this, context, this);
	}
}
