/*
 * Flags suite() methods declared in JUnit 3 test classes, unless the method body creates a
 * JUnit4TestAdapter. Two BooleanStacks follow the AST walk. inJUnit3TestClass holds one entry per
 * enclosing type, anonymous class or enum. inSuiteMethod holds one entry per enclosing method,
 * field declaration or initializer. Each visit pushes and the matching endVisit pops, so the top
 * of each stack belongs to the innermost such construct. A method's entry starts true only for a
 * suite() in a JUnit 3 test class, may be cleared by an adapter creation, and is checked when the
 * method ends.
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule.junit;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.rule.CompilationUnitAuditRule;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.analysis.util.JUnitUtilities;
import com.lanrivia.assist.eclipse.core.util.BooleanStack;
import com.lanrivia.eclipse.analysis.utilities.binding.ITypeBindingUtilities;

import org.eclipse.jdt.core.dom.AnonymousClassDeclaration;
import org.eclipse.jdt.core.dom.ClassInstanceCreation;
import org.eclipse.jdt.core.dom.EnumDeclaration;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.Initializer;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.TypeDeclaration;

public class UseRunWithAnnotationRatherThanSuiteAuditRule extends CompilationUnitAuditRule
{
	public Analyzer createAnalyzer( AnalysisContext context )
	{
		return new UseRunWithAnnotationRatherThanSuiteCodeAuditor( this, context, this );
	}
	
	public static class UseRunWithAnnotationRatherThanSuiteCodeAuditor extends AbstractCodeAuditor
	{
		/**
		 * The top entry is true while inside a suite() method that has not yet created a
		 * JUnit4TestAdapter.
		 */
		protected BooleanStack inSuiteMethod;
		
		private BooleanStack inJUnit3TestClass;

		final UseRunWithAnnotationRatherThanSuiteAuditRule rule;
		
		public UseRunWithAnnotationRatherThanSuiteCodeAuditor( UseRunWithAnnotationRatherThanSuiteAuditRule rule, AnalysisContext context, AnalysisItem item )
		{
			super( context, item );
			
			this.rule = rule;
			
			inSuiteMethod = new BooleanStack();
			
			inJUnit3TestClass = new BooleanStack();
		}
		
		/**
		 * Initializers push false so that an adapter created inside them clears their own entry
		 * rather than an enclosing suite method's.
		 */
		public boolean visit( Initializer node )
		{
			inSuiteMethod.push( false );
			return true;
		}
		
		public void endVisit( Initializer node )
		{
			inSuiteMethod.pop();
		}
		
		/**
		 * Field declarations push false for the same reason, for example a field of an anonymous
		 * class written inside suite().
		 */
		public boolean visit( FieldDeclaration node )
		{
			inSuiteMethod.push( false );
			return true;
		}
		
		public void endVisit( FieldDeclaration node )
		{
			inSuiteMethod.pop();
		}
		
		public boolean visit( AnonymousClassDeclaration node )
		{
			inJUnit3TestClass.push( JUnitUtilities.isJUnit3TestCase( node.resolveBinding() ) );
			return true;
		}
		
		public void endVisit( AnonymousClassDeclaration node )
		{
			inJUnit3TestClass.pop();
		}
		
		/**
		 * Enums are never treated as JUnit 3 test classes.
		 */
		public boolean visit( EnumDeclaration node )
		{
			inJUnit3TestClass.push( false );
			return true;
		}
		
		public void endVisit( EnumDeclaration node )
		{
			inJUnit3TestClass.pop();
		}
		
		public boolean visit( TypeDeclaration node )
		{
			inJUnit3TestClass.push( JUnitUtilities.isJUnit3TestCase( node.resolveBinding() ) );
			return true;
		}
		
		public void endVisit( TypeDeclaration node )
		{
			inJUnit3TestClass.pop();
		}
		
		public boolean visit( ClassInstanceCreation node )
		{
			if ( ITypeBindingUtilities.isTypeOrSubtype( node.resolveTypeBinding(), "junit.framework.JUnit4TestAdapter" ) )
			{
				// Clears only the innermost member's flag. For example, suite() { return new
				// JUnit4TestAdapter(FooTest.class); } pushes true, this line sets it to false, and
				// endVisit reports nothing.
				inSuiteMethod.replaceTop( false );
			}
			return true;
		}
		
		public boolean visit( MethodDeclaration node )
		{
			// Peeks at the innermost type, so a suite() in a nested class that is not a test class
			// is not flagged, even if the outer class is a test case.
			boolean inJUnit3Class = inJUnit3TestClass.peek();
			String methodName = node.getName().getIdentifier();
			if ( inJUnit3Class && methodName.equals( "suite" ) )
			{
				inSuiteMethod.push( true );
			}
			else
			{
				inSuiteMethod.push( false );
			}
			return true;
		}
		
		public void endVisit( MethodDeclaration node )
		{
			// Popping here balances the push in visit. A true value means the suite() finished
			// without creating an adapter, so its name is reported.
			if ( inSuiteMethod.pop() )
			{
				SimpleName	name = node.getName();

				int startIndex = name.getStartPosition();
				int endIndex = startIndex + name.getLength();
	
				addViolation(
						new AuditViolationImpl( "com.lanrivia.assist.eclipse.audit.useRunWithAnnotationRatherThanSuite.usage", getContext(), startIndex, endIndex, EMPTY_PARAMETERS )
				);				
			}
		}
	}
}
