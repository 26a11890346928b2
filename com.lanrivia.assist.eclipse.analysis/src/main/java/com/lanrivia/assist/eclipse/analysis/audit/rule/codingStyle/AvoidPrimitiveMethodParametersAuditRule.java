/*
 * Reports each method parameter declared with a primitive type, for compilation units and JSP
 * declarations, but skips every parameter of a method that ASTNodeUtilities.overridesMethod
 * accepts. The auditor scans parameters in order and runs the override test once per method, at
 * the first primitive parameter. Methods without primitive parameters therefore never resolve a
 * binding.
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule.codingStyle;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractAuditRule;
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

import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.SingleVariableDeclaration;

public class AvoidPrimitiveMethodParametersAuditRule extends CompilationUnitAuditRule
{
	public AvoidPrimitiveMethodParametersAuditRule()
	{
	}

	/**
	 * Message key shared by every violation created through createPrimitiveParameterViolation.
	 */
	protected static final String PRIMITIVE_PARAMETER_VIOLATION_ID = "com.lanrivia.assist.eclipse.audit.avoidPrimitiveMethodParameters.primitiveParameter";

	public boolean isAppropriateFor(AnalysisTargetType targetType)
	{
		if (!(targetType instanceof CompilationUnitAnalysisTargetType) && !(targetType instanceof JSPDeclarationAnalysisTargetType))
			return false;
		return true;
	}

	public boolean isAppropriateFor(AnalysisTarget target)
	{
		if (!(target instanceof CompilationUnitAnalysisTarget) && !(target instanceof JSPDeclarationAnalysisTarget))
			return false;
		return true;
	}

	public Analyzer createAnalyzer(AnalysisContext context)
	{
		return new AvoidPrimitiveMethodParametersCodeAuditor(this, context, this);
	}

	public static class AvoidPrimitiveMethodParametersCodeAuditor extends AbstractCodeAuditor
	{
		final AvoidPrimitiveMethodParametersAuditRule rule;

		public AvoidPrimitiveMethodParametersCodeAuditor(AvoidPrimitiveMethodParametersAuditRule rule, AnalysisContext context, AnalysisItem item)
		{
			super(context, item);
			this.rule = rule;
		}

		public boolean visit(MethodDeclaration node)
		{
			// Set after the first override test so later primitive parameters of the same method
			// reuse its outcome; the test only runs once a primitive parameter is found.
			boolean checkedOverrides = false;
			List parameters = node.parameters();
			for (int i = 0; i < parameters.size(); i++)
			{
				SingleVariableDeclaration parameter = (SingleVariableDeclaration) parameters.get(i);
				if (parameter.getType().isPrimitiveType())
				{
					if (!checkedOverrides)
					{
						// For an overriding method nothing is reported, but returning true still
						// visits its body and any nested methods.
						if (ASTNodeUtilities.overridesMethod(node.resolveBinding()))
							return true;
						checkedOverrides = true;
					}
					// For void m(int a, String b, long c) with no override, a and c each get their
					// own violation and b none.
					createPrimitiveParameterViolation(parameter);
				}
			}
			return true;
		}

		public void createPrimitiveParameterViolation(ASTNode node)
		{
			// The range spans the whole parameter declaration node, taken from its start position
			// and length.
			int startIndex = node.getStartPosition();
			int endIndex = startIndex + node.getLength();
			AuditViolationImpl violation = new AuditViolationImpl(PRIMITIVE_PARAMETER_VIOLATION_ID, getContext(), startIndex, endIndex, AbstractAuditRule.EMPTY_PARAMETERS);
			addViolation(violation);
		}
	}
}
