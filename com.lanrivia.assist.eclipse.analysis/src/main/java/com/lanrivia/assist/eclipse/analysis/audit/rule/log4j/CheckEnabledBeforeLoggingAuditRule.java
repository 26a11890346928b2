/*
 * Checks log4j logging calls in Java compilation units and JSP expressions for an enclosing if
 * statement that tests the same level. Five preferences, all defaulting to true, choose which
 * levels must be guarded, and the auditor reads them once when it is built. While walking the AST
 * it keeps one set per level of the conditions and then-branches of the open if statements whose
 * condition tests that level. Each call that needs a guard is looked up in these sets through its
 * parent chain. A guard for a different level gives a wrong-level violation, and no guard at all
 * gives a not-enabled violation.
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule.log4j;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.rule.CompilationUnitAuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.util.LoggingUtilities;
import com.lanrivia.assist.eclipse.analysis.engine.compilationunit.CompilationUnitAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.compilationunit.CompilationUnitAnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPExpressionAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPExpressionAnalysisTargetType;

import java.util.HashSet;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.IfStatement;
import org.eclipse.jdt.core.dom.InfixExpression;
import org.eclipse.jdt.core.dom.MethodInvocation;

public class CheckEnabledBeforeLoggingAuditRule extends CompilationUnitAuditRule
{
	protected static final String WRAP_FATAL_PREFERENCE_SUFFIX = ".wrapFatal";
	
	protected static final String WRAP_ERROR_PREFERENCE_SUFFIX = ".wrapError";
	
	protected static final String WRAP_WARN_PREFERENCE_SUFFIX = ".wrapWarn";
	
	protected static final String WRAP_INFO_PREFERENCE_SUFFIX = ".wrapInfo";
	
	protected static final String WRAP_DEBUG_PREFERENCE_SUFFIX = ".wrapDebug";

	public boolean getWrapFatal()
	{
		// Each getter registers true as the default before reading, so a level must be wrapped
		// unless the user turns it off. The key is the rule's preference identifier plus the
		// suffix.
		String preferenceName = getPreferenceIdentifier() + WRAP_FATAL_PREFERENCE_SUFFIX;
		getPreferenceStore().setDefault( preferenceName, true );
		return getPreferenceStore().getBoolean( preferenceName );
	}

	public void setWrapFatal( boolean wrap )
	{
		String preferenceName = getPreferenceIdentifier() + WRAP_FATAL_PREFERENCE_SUFFIX;
		// Setters only store the value; an auditor that already exists keeps the values it read in
		// its constructor.
		getPreferenceStore().setValue( preferenceName, wrap );
	}

	public boolean getWrapError()
	{
		String preferenceName = getPreferenceIdentifier() + WRAP_ERROR_PREFERENCE_SUFFIX;
		getPreferenceStore().setDefault( preferenceName, true );
		return getPreferenceStore().getBoolean( preferenceName );
	}

	public void setWrapError( boolean wrap )
	{
		String preferenceName = getPreferenceIdentifier() + WRAP_ERROR_PREFERENCE_SUFFIX;
		getPreferenceStore().setValue( preferenceName, wrap );
	}

	public boolean getWrapWarn()
	{
		String preferenceName = getPreferenceIdentifier() + WRAP_WARN_PREFERENCE_SUFFIX;
		getPreferenceStore().setDefault( preferenceName, true );
		return getPreferenceStore().getBoolean( preferenceName );
	}

	public void setWrapWarn( boolean wrap )
	{
		String preferenceName = getPreferenceIdentifier() + WRAP_WARN_PREFERENCE_SUFFIX;
		getPreferenceStore().setValue( preferenceName, wrap );
	}

	public boolean getWrapInfo()
	{
		String preferenceName = getPreferenceIdentifier() + WRAP_INFO_PREFERENCE_SUFFIX;
		getPreferenceStore().setDefault( preferenceName, true );
		return getPreferenceStore().getBoolean( preferenceName );
	}

	public void setWrapInfo( boolean wrap )
	{
		String preferenceName = getPreferenceIdentifier() + WRAP_INFO_PREFERENCE_SUFFIX;
		getPreferenceStore().setValue( preferenceName, wrap );
	}

	public boolean getWrapDebug()
	{
		String preferenceName = getPreferenceIdentifier() + WRAP_DEBUG_PREFERENCE_SUFFIX;
		getPreferenceStore().setDefault( preferenceName, true );
		return getPreferenceStore().getBoolean( preferenceName );
	}

	public void setWrapDebug( boolean wrap )
	{
		String preferenceName = getPreferenceIdentifier() + WRAP_DEBUG_PREFERENCE_SUFFIX;
		getPreferenceStore().setValue( preferenceName, wrap );
	}
	
	public boolean isAppropriateFor( AnalysisTargetType targetType )
	{
		// Accepts only Java compilation-unit and JSP expression target types; the overload below
		// applies the same test to an actual target.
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
		return new CheckEnabledBeforeLoggingCodeAuditor( this, context, this );
	}
	
	public static class CheckEnabledBeforeLoggingCodeAuditor extends AbstractCodeAuditor
	{
		/**
		 * Indexed by level. Entries 0 and 6 are never set and stay false, so calls at those levels
		 * are always treated as safe.
		 */
		private boolean[] shouldBeWrapped;

		/**
		 * One set of AST nodes per level, filled and emptied as if statements are entered and
		 * left. It is sized to match shouldBeWrapped, so levels are assumed to fall in 0 to 6.
		 */
		private HashSet[] safeNodes;
		
		final CheckEnabledBeforeLoggingAuditRule rule;
		
		public CheckEnabledBeforeLoggingCodeAuditor( CheckEnabledBeforeLoggingAuditRule rule, AnalysisContext context, AnalysisItem item )
		{
			super( context, item );
			
			this.rule = rule;
			
			// Both arrays are indexed by the level returned from LoggingUtilities.getLog4JLevel
			shouldBeWrapped = new boolean[7];
			shouldBeWrapped[1] = rule.getWrapDebug();
			shouldBeWrapped[2] = rule.getWrapInfo();
			shouldBeWrapped[3] = rule.getWrapWarn();
			shouldBeWrapped[4] = rule.getWrapError();
			shouldBeWrapped[5] = rule.getWrapFatal();
			
			safeNodes = new HashSet[7];
			for ( int i = 0; i < safeNodes.length; i++ )
			{
				safeNodes[ i ] = new HashSet();
			}
		}
		
		public boolean visit( IfStatement node )
		{
			Expression expression = node.getExpression();
			int level = getLevel( expression );
			if ( level >= 0 )
			{
				// The condition is added too, so a level call written inside the condition counts
				// as guarded. Only the then-branch is added, so calls in an else branch stay
				// unguarded.
				safeNodes[ level ].add( expression );
				safeNodes[ level ].add( node.getThenStatement() );
			}
			return true;
		}
		
		public void endVisit( IfStatement node )
		{
			// The level is recomputed from the same condition, so the entries added in visit are
			// removed here.
			Expression expression = node.getExpression();
			int level = getLevel( expression );
			if ( level >= 0 )
			{
				safeNodes[ level ].remove( expression );
				safeNodes[ level ].remove( node.getThenStatement() );
			}
		}
		
		public boolean visit( MethodInvocation node )
		{
			int level = LoggingUtilities.getLog4JLevel( node );
			// A negative level means the call is not a log4j logging call; returning true still
			// visits its arguments.
			if ( level < 0 ) return true;
			
			if ( !isSafe( level, node ) )
			{
				int startIndex = node.getStartPosition();
				int endIndex = startIndex + node.getLength();
				
				// Reached only when the call needs a guard and has none at its own level. The
				// first other level that guards it, scanning upward from index 0, is reported. The
				// method then returns, so no not-enabled violation is added as well.
				for ( int i = 0; i < safeNodes.length; i++ )
				{
					if ( level == i ) continue;
					
					if ( isGuarded( i, node ) )
					{
						AuditViolationImpl violation = new AuditViolationImpl(
								"com.lanrivia.assist.eclipse.audit.checkEnabledBeforeLogging.wrongLevelEnabled",
								getContext(),
								startIndex,
								endIndex,
								new String[]
								{
									node.getName().getIdentifier(),
									LoggingUtilities.textForLog4JLevel( level ),
									LoggingUtilities.textForLog4JLevel( i ),
								});
				
						addViolation( violation );
						
						return true;
					}
				}
				
				// Reached when no level at all guards the call.
				AuditViolationImpl violation = new AuditViolationImpl(
						"com.lanrivia.assist.eclipse.audit.checkEnabledBeforeLogging.notEnabled",
						getContext(),
						startIndex,
						endIndex,
						new String[]
						{
							node.getName().getIdentifier(),
							LoggingUtilities.textForLog4JLevel( level ),
						});
				
				addViolation( violation );
			}
			return true;
		}
		
		private int getLevel( Expression expression )
		{
			if ( expression instanceof MethodInvocation )
			{
				// LoggingUtilities returns a negative value for calls that are not logging calls.
				return LoggingUtilities.getLog4JLevel( expression );
			}
			else if ( expression instanceof InfixExpression )
			{
				InfixExpression infixExpression = (InfixExpression) expression;
				if ( infixExpression.getOperator() == InfixExpression.Operator.CONDITIONAL_AND )
				{
					// For a chain of && operands the highest level wins. For example,
					// log.isDebugEnabled() && ready gives the maximum of the debug check's level
					// and -1, which is the debug check's level. Any other operator, such as ||, is
					// not a guard and falls through to -1.
					int level = Math.max( getLevel( infixExpression.getLeftOperand() ), getLevel( infixExpression.getRightOperand() ) );
					
					List extendedOperands = infixExpression.extendedOperands();
					int count = extendedOperands.size();
					for ( int i = 0; i < count; i++ )
					{
						level = Math.max( level, getLevel( (Expression) extendedOperands.get( i ) ) );
					}
					
					return level;
				}
			}
			return -1;
		}

		private boolean isSafe( int level, MethodInvocation node )
		{
			// Levels whose preference is off need no guard.
			if ( !shouldBeWrapped[ level ] ) return true;
			
			return isGuarded( level, node );
		}

		// True if the node lies inside an if statement that checks the given level
		private boolean isGuarded( int level, MethodInvocation node )
		{
			HashSet nodeSet = safeNodes[ level ];
			
			// The walk starts at the call itself, which matters when the call is the if condition
			// that was added to the set.
			ASTNode parent = node;
			while ( parent != null )
			{
				if ( nodeSet.contains( parent ) ) return true;
				parent = parent.getParent();
			}
			
			return false;
		}
	}
}
