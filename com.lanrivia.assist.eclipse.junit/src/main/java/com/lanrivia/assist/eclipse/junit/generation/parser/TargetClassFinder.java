/*
 * Walks a test class AST and collects the types it touches: created classes, field types, the
 * declaring classes of called methods, the return types of static calls, and the class literal
 * given to EasyMock MockControl factories. Each type whose simple name occurs inside the test case
 * name, but is not equal to it, becomes a candidate; every other type is counted in a bag. The
 * visitor must be run over the AST before getTargetClass is called, because that method only reads
 * what the visits gathered. It picks a candidate whose template test class name matches the test
 * case, else the candidate with the longest name, else a class in the same package named by
 * stripping "Test", else the most counted other type.
 */
package com.lanrivia.assist.eclipse.junit.generation.parser;

import com.lanrivia.assist.eclipse.analysis.util.ASTNodeUtilities;
import com.lanrivia.assist.eclipse.analysis.util.ASTParsingUtilities;
import com.lanrivia.assist.eclipse.core.util.Bag;
import com.lanrivia.assist.eclipse.core.util.template.TemplateContext;
import com.lanrivia.assist.eclipse.junit.generation.util.TemplateUtilities;
import com.lanrivia.assist.eclipse.junit.generation.util.TestGenerationPreferences;
import com.lanrivia.eclipse.analysis.utilities.binding.ITypeBindingUtilities;

import java.util.HashSet;
import java.util.Iterator;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.dom.ASTVisitor;
import org.eclipse.jdt.core.dom.ClassInstanceCreation;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.Modifier;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jdt.core.dom.TypeLiteral;

/**
 * Locates the target class (class under test) of a JUnit supported test case.
 */
public class TargetClassFinder extends ASTVisitor
{
	private IJavaProject           project;
	private ICompilationUnit       testClass;
	private String                 testCaseName;
	private TestGenerationPreferences preferences;
	/**
	 * Candidate types whose simple name is a proper substring of the test case name.
	 */
	private HashSet                possibleClasses = new HashSet();
	/**
	 * Every other type seen, kept with a count of how often it was seen.
	 */
	private Bag                    otherClasses    = new Bag();

	public TargetClassFinder( ICompilationUnit testClass, String testCaseName, TestGenerationPreferences preferences )
	{
		this.project      = testClass.getJavaProject();
		this.testClass    = testClass;
		this.testCaseName = testCaseName;
		this.preferences  = preferences;
	}

	/**
	 * Example: for "AccountManagerTest" with candidates Account (7 characters) and AccountManager
	 * (14), AccountManager wins unless Account's template names the test class. Only a strictly
	 * longer name replaces the best, so on a tie the type met first in the set's iteration order
	 * stays. Returns null when nothing was seen and no class is found by name.
	 */
	public ITypeBinding getTargetClass()
	{
		// Look first through source for target class with most likely type name
		ITypeBinding bestType = null;
		int          bestLength = 0;
		Iterator     possibleTypes = this.possibleClasses.iterator();
		while ( possibleTypes.hasNext() )
		{
			ITypeBinding possibleType = (ITypeBinding) possibleTypes.next();
			
			// Get name from template if there is one
			TemplateContext context = TemplateUtilities.getTemplateContext( this.project, possibleType );
			if ( context != null )
			{
				String expectedName = this.preferences.getTestCodeTestClassName( context );
				// A template match returns at once and ends the search over the other candidates.
				if ( expectedName.equals( this.testCaseName ) ) return possibleType;
			}
			
			// Otherwise, just look for the longest possible type name
			int length = possibleType.getName().length();
			if ( length > bestLength )
			{
				bestType   = possibleType;
				bestLength = length;
			}
		}
	 
		// Otherwise, try to see if we can find class by name
		if ( bestType == null )
		{
			// Only reached when there are no candidates, since any candidate has a non-empty name
			// and so sets bestType.
			bestType = findImplicitTargetClass();
			
			// Otherwise, take class whose name is most frequently in source
			if ( bestType == null && !this.otherClasses.isEmpty() )
			{
				bestType = (ITypeBinding) this.otherClasses.getUniqueElementsSortedByCount()[0];
			}
		}

		return bestType;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.ClassInstanceCreation)
	 */
	public boolean visit(ClassInstanceCreation classInstanceCreation)
	{
		checkType( classInstanceCreation.resolveTypeBinding() );
		return true;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.FieldDeclaration)
	 */
	public boolean visit(FieldDeclaration fieldDeclaration)
	{
		// An unresolved type is skipped, but visiting still goes on into the children.
		ITypeBinding fieldType = fieldDeclaration.getType().resolveBinding();
		if ( fieldType == null )
		{
			return true;
		}
		if ( fieldType.isArray() )
		{
			// For Foo[] or Foo[][] the innermost element type Foo is the one recorded.
			fieldType = fieldType.getElementType();
		}
		else if ( fieldType.isParameterizedType() )
		{
			fieldType = fieldType.getErasure();
		}
		checkType( fieldType );
		return true;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.MethodInvocation)
	 */
	public boolean visit(MethodInvocation methodInvocation)
	{
		// Null when the call cannot be resolved; the arguments are still visited.
		IMethodBinding methodBinding = methodInvocation.resolveMethodBinding();
		
		if ( methodBinding == null )
		{
			return true;
		}

		// For MockControl factory calls, the class named by the class literal argument is
		// recorded instead of the declaring class.
		if ( isMockCreation( methodBinding ) )
		{
			// isMockCreation requires one parameter, so index 0 exists; an argument that is not a
			// class literal passes null, which checkType ignores.
			Object argument = methodInvocation.arguments().get( 0 );
			checkType( argument instanceof TypeLiteral ? ( (TypeLiteral) argument ).getType().resolveBinding() : null );
		}
		else if ( Modifier.isStatic( methodBinding.getModifiers() ) )
		{
			// For a static factory such as Foo.create() both the returned type and Foo itself are
			// recorded.
			checkType( methodBinding.getReturnType() );
			checkType( methodBinding.getDeclaringClass() );
		}
		else
		{
			checkType( methodBinding.getDeclaringClass() );
		}
		return true;
	}
	
	/**
	 * True only for createControl, createNiceControl or createStrictControl with exactly one
	 * parameter, declared on MockControl or a subtype of it.
	 */
	private boolean isMockCreation( IMethodBinding methodBinding )
	{
		if ( 
			ITypeBindingUtilities.isTypeOrSubtype( methodBinding.getDeclaringClass(), "org.easymock.MockControl" ) &&
			( methodBinding.getName().equals( "createControl" ) ||
			  methodBinding.getName().equals( "createNiceControl" ) ||
			  methodBinding.getName().equals( "createStrictControl" )
			) && 
			methodBinding.getParameterTypes().length == 1
		    )
		{
			return true;
		}
		return false;
	}

	/**
	 * Example with "FooBarTest": Foo and Bar become candidates because indexOf is a plain
	 * substring test, FooBarTest itself and String are counted as other types. Null bindings and
	 * empty names, as JDT gives for anonymous classes, are dropped.
	 */
	private void checkType( ITypeBinding typeBinding )
	{
		if ( typeBinding != null )
		{
			String typeName = typeBinding.getName();
			if ( typeName.length() > 0 )
			{
				if ( this.testCaseName.indexOf( typeName ) >= 0 && !this.testCaseName.equals( typeName ) )
				{
					this.possibleClasses.add( typeBinding );
				}
				else
				{
					this.otherClasses.add( typeBinding );
				}
			}
		}
	}
	
	private ITypeBinding findImplicitTargetClass()
	{
		String possibleName;
		     // The "Test" suffix is checked first, so "TestFooTest" gives "TestFoo"; "TestFoo"
		     // gives "Foo", and other names stop the search here.
		     if (  this.testCaseName.endsWith ( "Test" ) ) possibleName = this.testCaseName.substring( 0, this.testCaseName.length() - 4 );
		else if (  this.testCaseName.startsWith( "Test" ) ) possibleName = this.testCaseName.substring( 4 );
		else
		{
			return null;
		}
		
		try
		{
			// Uses the test class's first package declaration; in the default package the array is
			// empty, the index fails and the catch below returns null.
			IType type = this.project.findType(
				this.testClass.getPackageDeclarations()[0].getElementName() + '.' + possibleName
			);
			if ( type == null )
			{
				return null;
			}
			// The type is parsed so that a resolved binding can be read from its declaration node.
			CompilationUnit compilationUnit = ASTParsingUtilities.parse( type.getCompilationUnit() );
			TypeDeclaration typeDeclaration = (TypeDeclaration) ASTNodeUtilities.getASTNode( compilationUnit, type );
			if ( typeDeclaration == null )
			{
				return null;
			}
			else
			{
				return typeDeclaration.resolveBinding();
			}
		}
		catch ( Exception e )
		{
			// Any failure here, including a declaration that is not a TypeDeclaration, ends this
			// step with null so getTargetClass goes on to the counted types.
			return null;
		}
	}
}
