/*
 * Reports array accesses whose index has a resolved type other than int, such as a short, char or
 * Integer index. The auditor visits every ArrayAccess and reads the name of the index's type
 * binding. On a mismatch it adds a violation spanning just the index, with that type name as its
 * single parameter. The rule applies to compilation units and JSP expressions and is enabled by
 * default.
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule.performance;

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

import org.eclipse.jdt.core.dom.ArrayAccess;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.ITypeBinding;

public class IndexArraysWithIntsAuditRule extends CompilationUnitAuditRule
{
	
	/**
	 * Returns true, so the rule is active unless it is turned off.
	 */
	public boolean isEnabledByDefault()
	{
		return true;
	}
	
	/**
	 * Accepts compilation units and JSP expressions; the target check below repeats this for
	 * concrete targets.
	 */
	public boolean isAppropriateFor( AnalysisTargetType targetType )
	{
		if ( !( targetType instanceof CompilationUnitAnalysisTargetType ) &&
		     !( targetType instanceof JSPExpressionAnalysisTargetType )  )
			return false;
		
		return true;
	}
	
	public boolean isAppropriateFor( AnalysisTarget target )
	{
		if ( !( target instanceof CompilationUnitAnalysisTarget ) &&
		     !( target instanceof JSPExpressionAnalysisTarget )  )
			return false;
		
		return true;
	}
	
	public Analyzer createAnalyzer( AnalysisContext context )
	{
		return new IndexArraysWithIntsCodeAuditor( this, context, this );
	}
	
	public static class IndexArraysWithIntsCodeAuditor extends AbstractCodeAuditor
	{
	
		final IndexArraysWithIntsAuditRule rule;
		
		public IndexArraysWithIntsCodeAuditor( IndexArraysWithIntsAuditRule rule,
											   AnalysisContext context,
											   AnalysisItem item )
		{
			super( context, item );
			this.rule = rule;
		}
		
		public boolean visit( ArrayAccess node )
		{
			Expression index = node.getIndex();
			ITypeBinding indexType = index.resolveTypeBinding();
			
			// An unresolved index type gives no name to compare, so the access is skipped.
			// Returning true still lets nested accesses such as a[b[i]] be visited.
			if ( indexType == null )
				return true;
				
			// getName gives the simple name, so an Integer index yields "Integer" and is flagged.
			// Byte, short and char indexes are flagged too, even though Java promotes them to int.
			String indexTypeName = indexType.getName();
			
			if ( !indexTypeName.equals( "int" ) )
			{
				int startIndex = index.getStartPosition();
				int endIndex = startIndex + index.getLength();
				
				// The span covers only the index expression. The parameter array carries the
				// index's type name, for example { "short" } for a[s] where s is a short.
				AuditViolationImpl violation = new AuditViolationImpl( 
				    	"com.lanrivia.assist.eclipse.audit.indexArraysWithInts.invalidIndexType",
				        getContext(), 
				    	startIndex,
						endIndex,
						new String[] { indexTypeName }
				);
				
				addViolation( violation );
			}
			
			return true;
		}
	}
	
}
