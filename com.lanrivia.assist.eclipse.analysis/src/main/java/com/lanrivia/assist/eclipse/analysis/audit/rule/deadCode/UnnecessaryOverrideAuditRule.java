package com.lanrivia.assist.eclipse.analysis.audit.rule.deadCode;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.rule.CompilationUnitAuditRule;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.analysis.util.ASTNodeUtilities;
import com.lanrivia.eclipse.analysis.utilities.StringUtilities;

import java.util.List;

import org.eclipse.jdt.core.dom.Block;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.Modifier;
import org.eclipse.jdt.core.dom.SingleVariableDeclaration;

/**
 * Audit used to find overrides that do nothing but call the overridden method.
 *
 */
public class UnnecessaryOverrideAuditRule extends CompilationUnitAuditRule
{
	/**
	 * Default constructor.
	 */
	public UnnecessaryOverrideAuditRule()
	{
		super();
	}
	
	/**
	 * @see com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem#createAnalyzer(com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext)
	 */
	public Analyzer createAnalyzer(AnalysisContext context)
	{
		// The rule is passed both as the typed rule and as the AnalysisItem.
		return new UnnecessaryOverrideCodeAuditor( this, context, this );
	}

	public static class UnnecessaryOverrideCodeAuditor extends AbstractCodeAuditor
	{
		final UnnecessaryOverrideAuditRule rule;

		public UnnecessaryOverrideCodeAuditor(UnnecessaryOverrideAuditRule rule,  AnalysisContext context, AnalysisItem item )
		{
			super( context, item );
			this.rule = rule;
		}

		/**
		 * Flags a method whose whole body is one call to the same-named super method, passing its
		 * own parameters in order.
		 */
		public boolean visit(final MethodDeclaration node)
		{
			// Do we have a body?
			Block body = node.getBody();
			// Abstract and interface methods have no body.
			if ( body == null )
				return true;

			// Is there only one statment of it?
			List statements = body.statements();
			if(statements.size() != 1)
				return true;
			
			// Is the one statment "super.methodName( <parameterList> );"?
			String statement = statements.get( 0 ).toString().trim();
			statement = StringUtilities.replaceAll( statement, " ", "" );
			
			StringBuffer buffer = new StringBuffer();
			buffer.append( "super." );
			buffer.append( node.getName() );
			buffer.append( '(' );
			
			List parameters = node.parameters();
			int parameterCount = parameters.size();
			// Builds the expected text. For foo(int a, String b) it is "super.foo(a,b);". Because
			// spaces are stripped, "return super.foo(a);" becomes "returnsuper.foo(a);" and never
			// matches.
			for (int i = 0; i < parameterCount; i++)
			{
				if ( i > 0 )
					buffer.append( ',' );
				buffer.append( ((SingleVariableDeclaration)parameters.get( i ) ).getName() );
			}
			
			buffer.append( ");" );
			
			if (!statement.equals(buffer.toString()))
				return true;
			
			// If this override widens the visibility of the overridden method, then this override is OK
			IMethodBinding overriddenMethod =
				ASTNodeUtilities.findOverriddenMethod( node.resolveBinding() );
			// A negative result means the overridden method is more restrictive, so this override
			// widens access and is kept. For example, a protected overridden method and a public
			// override give -1. If no overridden method is found, the method is still flagged.
			if ( ( overriddenMethod != null ) &&
			     ( compare( overriddenMethod.getModifiers(), node.getModifiers() ) < 0 ) )
				return true;
			     
			int startIndex = node.getStartPosition();
			int endIndex = startIndex + node.getLength();
			
			AuditViolationImpl v = new AuditViolationImpl(
				"com.lanrivia.assist.eclipse.audit.unnecessaryOverride.unused", //$NON-NLS-1$
				getContext(),
				startIndex,
				endIndex,
				new String[] { node.getName().getIdentifier() }
			);
			
			// The resolution replaces the method's range with a single space.
			v.setResolutionParameter( "replacementText", " " ); //$NON-NLS-1$ //$NON-NLS-2$
			
			addViolation( v );
			
			return true;
		}
		
		/**
		 * Compare two method modifiers and return minus one if the first is more
		 * restrictive than the second, zero if they're the same (restriction-wise),
		 * else 1
		 */
		private int compare(int modifiers1, int modifiers2)
		{
			// Access order is public > protected > package > private. For example, private vs
			// package gives -1, and package vs private gives 1.
			if ( Modifier.isPublic( modifiers1 ) )
				return Modifier.isPublic( modifiers2 ) ? 0 : 1;
			
			if ( Modifier.isProtected( modifiers1 ) )
			{
				if ( Modifier.isPublic( modifiers2 ) )
					return -1;
				return Modifier.isProtected( modifiers2 ) ? 0 : 1;
			}
			
			if ( Modifier.isPrivate( modifiers1 ) )
				return Modifier.isPrivate( modifiers2 ) ? 0 : -1;
			
			// Must be package
			if ( Modifier.isPublic( modifiers2 ) || Modifier.isProtected( modifiers2 ) )
				return -1;
			
			return Modifier.isPrivate( modifiers2 ) ? 1 : 0;
		}
	}
}
