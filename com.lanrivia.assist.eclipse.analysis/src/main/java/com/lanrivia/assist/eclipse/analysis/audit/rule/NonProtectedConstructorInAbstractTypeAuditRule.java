/*
 * Reports constructors declared directly in an abstract class that are not protected. Each
 * violation carries a fix that replaces the constructor's visibility modifier with "protected ".
 * Each constructor is judged on its own in visit(MethodDeclaration), and the auditor keeps no
 * state between nodes.
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractAuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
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

import org.eclipse.jdt.core.Flags;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.TypeDeclaration;

public class NonProtectedConstructorInAbstractTypeAuditRule extends CompilationUnitAuditRule
{
	public boolean isEnabledByDefault()
	{
		return true;
	}
	public boolean isAppropriateFor(AnalysisTargetType targetType)
	{
		if (!(targetType instanceof CompilationUnitAnalysisTargetType)
			&& !(targetType instanceof JSPDeclarationAnalysisTargetType)) return false;
		return true;
	}
	public boolean isAppropriateFor(AnalysisTarget target)
	{
		if (!(target instanceof CompilationUnitAnalysisTarget)
			&& !(target instanceof JSPDeclarationAnalysisTarget)) return false;
		return true;
	}
	public Analyzer createAnalyzer(AnalysisContext context)
	{
		// The rule object is passed twice, once as the rule and once as the analysis item.
		return new NonProtectedConstructorInAbstractTypeAuditRuleCodeAuditor(this, context, this);
	}

	public static class NonProtectedConstructorInAbstractTypeAuditRuleCodeAuditor extends AbstractCodeAuditor
	{
		final NonProtectedConstructorInAbstractTypeAuditRule rule;

		public NonProtectedConstructorInAbstractTypeAuditRuleCodeAuditor(NonProtectedConstructorInAbstractTypeAuditRule rule, AnalysisContext context, AnalysisItem item)
		{
			super(context,item);
			this.rule = rule;
		}

		public boolean visit(MethodDeclaration node)
		{
			if (!node.isConstructor()) return true;
			// Constructors whose parent is not a TypeDeclaration, such as those in enum
			// declarations, are skipped because their parent has no modifiers to test.
			if (!(node.getParent() instanceof TypeDeclaration)) return true;
			if (!Flags.isAbstract(((TypeDeclaration) node.getParent()).getModifiers())) return true;
			// Public, package-private and private constructors are all flagged here, because any
			// of them fails the protected test.
			if (!Flags.isProtected(node.getModifiers()))
			{
				int startIndex = node.getName().getStartPosition();
				int endIndex;
				// A negative name start means the name has no source position, so the whole
				// declaration is highlighted instead of just the name.
				if(startIndex < 0)
				{
					startIndex = node.getStartPosition();
					endIndex = startIndex + node.getLength();
				}
				else
				{
					endIndex = startIndex + node.getName().getLength();
				}
				// The fix replaces only the existing modifier's range, so a missing modifier is
				// handled by whatever range getRangeOfVisibilityModifier reports for it.
				CharacterRange range = getRangeOfVisibilityModifier(node);
				AuditViolationImpl violation = new AuditViolationImpl(
					"com.lanrivia.assist.eclipse.audit" //$NON-NLS-1$
					+ ".nonProtectedConstructorInAbstractType" //$NON-NLS-1$
					+ ".nonProtectedConstructor", //$NON-NLS-1$
					getContext(), 
					startIndex, 
					endIndex,
					AbstractAuditRule.EMPTY_PARAMETERS				
					);
				violation.setResolutionParameter("replacementStart", new Integer(range.getStartIndex()));
				violation.setResolutionParameter("replacementEnd", new Integer(range.getEndIndex()));
				violation.setResolutionParameter("replacementText", "protected ");
				addViolation(violation);
			}
			// Returning true keeps visiting the constructor body, so constructors in nested or
			// local abstract classes inside it are checked too.
			return true;
		}
	}
}
