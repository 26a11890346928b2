/*
 * Flags instance or static initializer blocks whose body ASTNodeUtilities.isEmptyStatement treats
 * as empty. The rule accepts Java compilation units and JSP declaration targets, whereas the
 * statement-level rules beside it accept JSP scriptlets. createAnalyzer gives each analysis an
 * EmptyInitializerCodeAuditor, whose visit method reports one violation per empty initializer and
 * marks the whole initializer.
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule.possibleErrors;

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

import org.eclipse.jdt.core.dom.Initializer;
import org.eclipse.jdt.core.dom.Statement;

public class EmptyInitializerAuditRule extends CompilationUnitAuditRule 
{
	//------------------------------------------------------------------------------------
	// Identification
	//------------------------------------------------------------------------------------
	@Override
	public boolean isEnabledByDefault ()
	{
		return true;
	}

	@Override
	public boolean isAppropriateFor(AnalysisTargetType targetType)
	{
		// Accepts only compilation-unit and JSP-declaration target types; any other type, or null,
		// yields false.
		if (!(targetType instanceof CompilationUnitAnalysisTargetType) && !(targetType instanceof JSPDeclarationAnalysisTargetType) )
		{
			return false;
		}
		return true;
	}

	public boolean isAppropriateFor(AnalysisTarget target)
	{
		if (!(target instanceof CompilationUnitAnalysisTarget) && !(target instanceof JSPDeclarationAnalysisTarget))
		{
			return false;
		}
		return true;
	}

	//------------------------------------------------------------------------------------
	// Analyzer Creation
	//------------------------------------------------------------------------------------
	@Override
	public Analyzer createAnalyzer(AnalysisContext context) 
	{
		// The rule serves both as the auditor's rule and as the AnalysisItem given to the base
		// auditor.
		return new EmptyInitializerCodeAuditor(this, context, this);
	}
	
	public static class EmptyInitializerCodeAuditor extends AbstractCodeAuditor 
	{
		final EmptyInitializerAuditRule rule;
		public EmptyInitializerCodeAuditor(EmptyInitializerAuditRule rule, AnalysisContext context, AnalysisItem item)
		{
			super(context, item);
			this.rule = rule;
		}
		
		@Override
		public boolean visit(Initializer node) 
		{
			Statement body =  node.getBody();
		
			if(ASTNodeUtilities.isEmptyStatement(body)) 
			{
				// The whole Initializer node is marked, so the range includes any modifiers, such
				// as static, as well as the braces.
				int startIndex = node.getStartPosition();
				// The end is exclusive: an initializer at offset 40 with length 10 covers 40 to
				// 50.
				int endIndex = startIndex + node.getLength();
				AuditViolationImpl violation = new AuditViolationImpl(
						"com.lanrivia.assist.eclipse.audit.emptyInitializer.emptyBody", 
						getContext(), 
						startIndex,
						endIndex,
						AbstractAuditRule.EMPTY_PARAMETERS);
				addViolation(violation);
			}
			// Returning true keeps the visit going inside the initializer. Nested nodes, such as
			// local or anonymous classes with their own initializers, are therefore still checked.
			return true;
		}
	}
}
