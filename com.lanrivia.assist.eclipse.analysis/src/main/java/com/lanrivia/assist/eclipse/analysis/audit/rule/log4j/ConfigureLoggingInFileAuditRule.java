/*
 * Flags calls that configure log4j from code, in Java compilation units and JSP expressions, and
 * is enabled by default. The auditor checks the resolved binding of each method invocation. Calls
 * declared on org.apache.log4j.spi.Configurator or a subtype are flagged, and so are addAppender
 * calls declared on org.apache.log4j.Category or a subtype. Both cases produce the same violation,
 * spanning the whole invocation, and invocations whose binding cannot be resolved are skipped.
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule.log4j;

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
import com.lanrivia.eclipse.analysis.utilities.binding.ITypeBindingUtilities;

import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.MethodInvocation;

public class ConfigureLoggingInFileAuditRule extends CompilationUnitAuditRule
{
	public boolean isEnabledByDefault()
	{
		return true;
	}
	
	/**
	 * Restricts the rule to Java compilation units and JSP expressions; the overload below checks
	 * an actual target the same way.
	 */
	public boolean isAppropriateFor( AnalysisTargetType targetType )
	{
		if ( !((targetType instanceof CompilationUnitAnalysisTargetType) || (targetType instanceof JSPExpressionAnalysisTargetType)) ) return false;
		
		return true;
	}
	
	public boolean isAppropriateFor( AnalysisTarget target )
	{
		if ( !((target instanceof CompilationUnitAnalysisTarget) || (target instanceof JSPExpressionAnalysisTarget)) ) return false;
		
		return true;
	}
	
	public Analyzer createAnalyzer( AnalysisContext context )
	{
		return new ConfigureLoggingInFileCodeAuditor( this, context, this );
	}
	
	public static class ConfigureLoggingInFileCodeAuditor extends AbstractCodeAuditor
	{
		final ConfigureLoggingInFileAuditRule rule;
		
		public ConfigureLoggingInFileCodeAuditor( ConfigureLoggingInFileAuditRule rule, AnalysisContext context, AnalysisItem item )
		{
			super( context, item );
			
			this.rule = rule;
		}
		
		public boolean visit( MethodInvocation node )
		{
			IMethodBinding methodBinding = node.resolveMethodBinding();
			// Without a binding the declaring class is unknown, so the call is left unreported.
			if ( methodBinding == null ) return true;
			ITypeBinding typeBinding = methodBinding.getDeclaringClass();
			
			// Any method of a Configurator type counts, whatever its name.
			if ( ITypeBindingUtilities.isTypeOrSubtype( typeBinding, "org.apache.log4j.spi.Configurator" ) )
			{
				int startIndex = node.getStartPosition();
				int endIndex = startIndex + node.getLength();
	
				AuditViolationImpl violation = new AuditViolationImpl(
						"com.lanrivia.assist.eclipse.audit.configureLoggingInFile.apiUse",
						getContext(),
						startIndex,
						endIndex,
						EMPTY_PARAMETERS
				);
				
				addViolation( violation );
			}
			else if ( ITypeBindingUtilities.isTypeOrSubtype( typeBinding, "org.apache.log4j.Category" ) && methodBinding.getName().equals( "addAppender" ) )
			{
				int startIndex = node.getStartPosition();
				int endIndex = startIndex + node.getLength();
	
				AuditViolationImpl violation = new AuditViolationImpl(
						"com.lanrivia.assist.eclipse.audit.configureLoggingInFile.apiUse",
						getContext(),
						startIndex,
						endIndex,
						EMPTY_PARAMETERS
				);
				
				addViolation( violation );
			}
			
			// Always returns true, so invocations nested in arguments are checked as well.
			return true;
		}
	}
}
