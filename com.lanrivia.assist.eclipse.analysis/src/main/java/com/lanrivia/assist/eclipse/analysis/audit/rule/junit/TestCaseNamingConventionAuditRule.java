/*
 * Reports JUnit test-case classes whose names break a naming convention, and attaches the data a
 * rename quick fix needs. The rule builds a default convention on first use that requires the
 * suffix "Test", and it creates one auditor per analysis context. The auditor checks each type
 * declaration that JUnitUtilities accepts as a test case against the convention the rule reports.
 * Any violation it records spans only the class name.
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule.junit;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.rule.NamingConventionAuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.util.NamingConvention;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.analysis.util.JUnitUtilities;

import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.TypeDeclaration;

public class TestCaseNamingConventionAuditRule extends NamingConventionAuditRule
{
	/**
	 * Static, so one default convention object is built on first request and is shared by every
	 * instance of this rule.
	 */
	protected static NamingConvention DefaultConvention;
	
	public NamingConvention getDefaultNamingConvention()
	{
		// Built only on the first call; later calls return the same object with the same settings.
		if ( DefaultConvention  == null )
		{
			DefaultConvention = new NamingConvention();
			DefaultConvention.setRequiredSuffix( "Test" );
			DefaultConvention.setAllowedInitialCharacter( 1 );
		}
		
		return DefaultConvention;
	}
	
	public Analyzer createAnalyzer( AnalysisContext context )
	{
		return new TestCaseNamingConventionCodeAuditor( this, context, this );
	}
	
	public static class TestCaseNamingConventionCodeAuditor extends AbstractCodeAuditor
	{
		final TestCaseNamingConventionAuditRule rule;
		
		public TestCaseNamingConventionCodeAuditor( TestCaseNamingConventionAuditRule rule, AnalysisContext context, AnalysisItem item )
		{
			super( context, item );
			
			this.rule = rule;
		}
		
		public boolean visit( TypeDeclaration node )
		{
			if ( JUnitUtilities.isTestCase( node ) )
			{
				SimpleName nameNode = node.getName();
				String name = nameNode.getIdentifier();
				if ( name.length() == 0 ) return true; // Skip declarations without a name

				// Read on each visit, so the check uses whatever convention the rule reports at
				// that moment.
				NamingConvention convention = rule.getNamingConvention();
				
				NamingConvention.ConformanceResult result = convention.checkConformanceOf( name );
				
				if ( !result.isConformant() )
				{
					int startIndex = nameNode.getStartPosition();
					int endIndex = startIndex + nameNode.getLength();
		
					// The message parameters are the offending name and the convention's reason
					// for rejecting it. The span covers only the name token, from its start offset
					// to that offset plus its length.
					AuditViolationImpl violation = new AuditViolationImpl(
							"com.lanrivia.assist.eclipse.audit.testCaseNamingConvention.invalidName",
							getContext(),
							startIndex,
							endIndex,
							new String[]
							{
								name,
								result.getFailureReason()
							}
					);
					
					// The three resolution parameters let a rename fix find the Java element and
					// replace originalName with suggestedName.
					violation.setResolutionParameter( "elementToRename", getJavaElement( node ) );
					violation.setResolutionParameter( "originalName", name );
					violation.setResolutionParameter( "suggestedName", rule.getNamingConvention().createConformingName( name ) );
					
					addViolation( violation );	
				}
			}
			// Returning true keeps the traversal going, so nested test-case classes are checked as
			// well.
			return true;
		}
	}
}
