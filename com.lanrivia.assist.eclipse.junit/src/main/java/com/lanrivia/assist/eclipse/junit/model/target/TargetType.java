package com.lanrivia.assist.eclipse.junit.model.target;

import com.lanrivia.assist.eclipse.analysis.util.ASTNodeUtilities;
import com.lanrivia.assist.eclipse.junit.generation.parser.FieldUsageInfoManager;
import com.lanrivia.assist.eclipse.junit.generation.parser.VariableInformation;
import com.lanrivia.assist.eclipse.junit.generation.util.UnitTestValueManager;
import com.lanrivia.assist.eclipse.junit.model.proposed.ProposedUnitTestAssertion;
import com.lanrivia.assist.eclipse.junit.model.proposed.ProposedUnitTestCase;
import com.lanrivia.eclipse.analysis.expression.model.InstanceCreationExpression;
import com.lanrivia.eclipse.analysis.expression.model.TypeExpression;
import com.lanrivia.eclipse.debug.Logger;
import com.lanrivia.eclipse.debug.Tracer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.dom.AbstractTypeDeclaration;
import org.eclipse.jdt.core.dom.BodyDeclaration;
import org.eclipse.jdt.core.dom.EnumDeclaration;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.IVariableBinding;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.Modifier;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;

/**
 * A class that contains information about the field and associated methods of a
 * Java class.
 */
public class TargetType
{
	private ICompilationUnit compilationUnit;
	private AbstractTypeDeclaration declaration;
	private ITypeBinding binding;
	private ArrayList invariants;
	/**
	 * Keyed by the resolved field binding; fields whose binding does not resolve are left out.
	 */
	private HashMap fieldMap = new HashMap();
	/**
	 * Keyed by method binding; only methods that produced a TargetMethod are present. Iteration
	 * order over both maps is unspecified.
	 */
	private HashMap methodMap = new HashMap();

	/**
	 * Creates a TargetType.
	 * 
	 * @param compilationUnit -
	 *            the compilation unit where this type is located
	 * @param declaration -
	 *            the type declaration
	 * @param manager -
	 *            the field usage informaton manager
	 */
	public TargetType(ICompilationUnit compilationUnit,
		TypeDeclaration declaration, FieldUsageInfoManager manager)
	{
		this.compilationUnit = compilationUnit;
		this.declaration = declaration;
		// May be null; it is only used in trace messages here, but findConstructor needs it.
		this.binding = declaration.resolveBinding();

		FieldDeclaration[] fields = declaration.getFields();
		for( int i = 0; i < fields.length; i++ )
		{
			List fragments = fields[i].fragments();
			for( int j = 0; j < fragments.size(); j++ )
			{
				// This local shadows the type binding field; the trace message below uses
				// this.binding to name the type.
				IVariableBinding binding = ((VariableDeclarationFragment) fragments.get( j )).resolveBinding();

				if( binding == null )
				{
					Tracer.trace( "com.lanrivia.assist.eclipse.junit/debug/incompleteInformation", "Could not resolve binding for field "
						+ ASTNodeUtilities.getFullyQualifiedName( this.binding ) + "."
						+ ((VariableDeclarationFragment) fragments.get( j )).getName().getIdentifier() );
				}
				else
				{
					fieldMap.put( binding, new VariableInformation( manager, binding ) );
				}
			}
		}
		MethodDeclaration[] methods = declaration.getMethods();
		for( int i = 0; i < methods.length; i++ )
		{
			// Only elements that resolve to an IMethod become TargetMethods; other results are
			// logged and skipped.
			IJavaElement method = ASTNodeUtilities.getJavaElement( compilationUnit, methods[i] );
			if( method instanceof IMethod )
			{
				try
				{
					// If the TargetMethod constructor throws, put is never reached, so the method
					// is absent from the map.
					methodMap.put( methods[i].resolveBinding(), new TargetMethod( (IMethod) method, methods[i], manager ) );
				}
				catch(IllegalArgumentException exception)
				{
					// TargetMethod() constructor logs exception
				}
			}
			else if( method == null )
			{
				Logger.log( "Could not find method " + methods[i].getName() + " in " + compilationUnit.getElementName()
					+ ". Type = " + declaration.getName().getIdentifier() );
			}
			else
			{
				Logger.log( "Invalid element type (" + method.getClass().getName() + ") for method "
					+ methods[i].getName() + " in " + compilationUnit.getElementName() + ". Type = "
					+ declaration.getName().getIdentifier() );
			}
		}
	}

	public TargetType(ICompilationUnit compilationUnit,
		EnumDeclaration declaration, FieldUsageInfoManager manager)
	{
		this.compilationUnit = compilationUnit;
		this.declaration = declaration;
		this.binding = declaration.resolveBinding();

		// EnumDeclaration offers no getFields or getMethods, so body declarations are scanned by
		// kind. Enum constants sit in a separate list and are not recorded as fields.
		List members = declaration.bodyDeclarations();
		for( int i = 0; i < members.size(); i++ )
		{
			BodyDeclaration member = (BodyDeclaration) members.get( i );
			if( member instanceof FieldDeclaration )
			{
				List fragments = ((FieldDeclaration) member).fragments();
				for( int j = 0; j < fragments.size(); j++ )
				{
					IVariableBinding binding = ((VariableDeclarationFragment) fragments.get( j )).resolveBinding();

					if( binding == null )
					{
						Tracer.trace( "com.lanrivia.assist.eclipse.junit/debug/incompleteInformation", "Could not resolve binding for field "
							+ ASTNodeUtilities.getFullyQualifiedName( this.binding ) + "."
							+ ((VariableDeclarationFragment) fragments.get( j )).getName().getIdentifier() );
					}
					else
					{
						fieldMap.put( binding, new VariableInformation( manager, binding ) );
					}
				}
			}
			else if( member instanceof MethodDeclaration )
			{
				MethodDeclaration methodDeclaration = (MethodDeclaration) member;
				IJavaElement method = ASTNodeUtilities.getJavaElement( compilationUnit, methodDeclaration );
				if( method instanceof IMethod )
				{
					try
					{
						methodMap.put( methodDeclaration.resolveBinding(), new TargetMethod( (IMethod) method,
							methodDeclaration, manager ) );
					}
					catch(IllegalArgumentException exception)
					{
						// TargetMethod() constructor logs exception
					}
				}
				else if( method == null )
				{
					Logger.log( "Could not find method " + methodDeclaration.getName() + " in "
						+ compilationUnit.getElementName() + ". Type = " + declaration.getName().getIdentifier() );
				}
				else
				{
					Logger.log( "Invalid element type (" + method.getClass().getName() + ") for method "
						+ methodDeclaration.getName() + " in " + compilationUnit.getElementName() + ". Type = "
						+ declaration );
				}
			}
		}
	}

	public IPackageFragment getPackageFragment()
	{
		return (IPackageFragment) compilationUnit.getAncestor( IJavaElement.PACKAGE_FRAGMENT );
	}

	public ICompilationUnit getCompilationUnit()
	{
		return compilationUnit;
	}

	public AbstractTypeDeclaration getDeclaration()
	{
		return declaration;
	}

	public ITypeBinding getTypeBinding()
	{
		return binding;
	}

	/**
	 * Tells whether the target type uses the default, implicit constructor, or
	 * an overriden constructor.
	 * 
	 * @return true if the type uses the default constructor, or false if it
	 *         uses an explicit constructor
	 */
	public boolean hasImplicitConstructor()
	{
		// If not a type, then it could be an enum or annotation
		if( (declaration instanceof TypeDeclaration) == false )
		{
			return false;
		}

		TypeDeclaration type = (TypeDeclaration) declaration;

		// Interfaces and abstract classes cannot be instantiated directly
		if( type.isInterface() || Modifier.isAbstract( type.getModifiers() ) )
		{
			return false;
		}

		// Any declared constructor, whatever its parameters, means there is no implicit one.
		MethodDeclaration[] methods = type.getMethods();
		for( int i = 0; i < methods.length; i++ )
		{
			if( methods[i].isConstructor() )
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * Tells whether this type has any field initialiers.
	 * 
	 * @return true if any of the type's fields have initializers, false if not
	 */
	public boolean hasFieldInitializers()
	{
		// Static fields count too, and one initialized fragment is enough, as in int a, b = 1.
		for( Iterator iter = declaration.bodyDeclarations().iterator(); iter.hasNext(); )
		{
			BodyDeclaration element = (BodyDeclaration) iter.next();
			if( element instanceof FieldDeclaration )
			{
				for( Iterator iterFrag = ((FieldDeclaration) element).fragments().iterator(); iterFrag.hasNext(); )
				{
					VariableDeclarationFragment fragment = (VariableDeclarationFragment) iterFrag.next();
					if( fragment.getInitializer() != null )
					{
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Finds the constructor to use in creating a new instance of the type. If
	 * no special constructor is found, null is returned, which implies the
	 * implicit (default) constructor.
	 * 
	 * @param creation -
	 *            the instance creation expression for this type
	 * @return a binding to the constructor matching the parameters of the given
	 *         instance creation, or null if the instance was not explicitly
	 *         created through any of the constructors
	 */
	public IMethodBinding findConstructor(InstanceCreationExpression creation)
	{
		TypeExpression[] requiredTypes = creation.getParameterTypes();
		// Without a resolved type binding nothing can be matched. Declared constructors are tried in binding order and
		// the first match is returned.
		if( binding == null )
		{
			return null;
		}
		IMethodBinding[] methods = binding.getDeclaredMethods();
		for( int i = 0; i < methods.length; i++ )
		{
			if( isConstructor( methods[i], requiredTypes ) )
			{
				return methods[i];
			}
		}
		return null;
	}

	/**
	 * Adds an invariant statement that cannot be violated.
	 * 
	 * @param invariant
	 *            the invariant boolean statement
	 */
	public void addInvariant(ProposedUnitTestAssertion invariant)
	{
		if( invariants == null )
		{
			invariants = new ArrayList();
		}
		invariants.add( invariant );
	}

	/**
	 * Adds all the invariants for this target type to the given unit test case.
	 * 
	 * @param testCase -
	 *            the unit test case to hold the invariants
	 */
	public void addInvariantsTo(ProposedUnitTestCase testCase)
	{
		if( invariants != null )
		{
			for( int i = 0; i < invariants.size(); i++ )
			{
				testCase.addInvariant( (ProposedUnitTestAssertion) invariants.get( i ) );
			}
		}
	}

	/**
	 * Returns the field with the given name.
	 * 
	 * @param fieldName -
	 *            name of the field
	 * @return the field, or null if no field with the given name could be found
	 */
	public VariableInformation getField(String fieldName)
	{
		// Linear scan by simple name. With no defined order, any one of several same-named entries
		// may be returned.
		Iterator fields = fieldMap.values().iterator();
		while( fields.hasNext() )
		{
			VariableInformation field = (VariableInformation) fields.next();
			if( field.getName().equals( fieldName ) )
			{
				return field;
			}
		}
		return null;
	}

	/**
	 * Returns all the fields of this target type.
	 * 
	 * @return this type's fields
	 */
	public VariableInformation[] getFields()
	{
		// Order follows the HashMap and is not defined.
		return (VariableInformation[]) fieldMap.values().toArray( new VariableInformation[fieldMap.size()] );
	}

	/**
	 * Returns all the constructors for this target type.
	 * 
	 * @return this type's constructors
	 */
	public TargetMethod[] getConstructors()
	{
		ArrayList constructors = new ArrayList( methodMap.size() );
		Iterator methods = methodMap.values().iterator();
		while( methods.hasNext() )
		{
			TargetMethod method = (TargetMethod) methods.next();
			if( method.isConstructor() )
			{
				constructors.add( method );
			}
		}
		return (TargetMethod[]) constructors.toArray( new TargetMethod[constructors.size()] );
	}

	/**
	 * Returns all the methods for this target type.
	 * 
	 * @return this type's methods
	 */
	public TargetMethod[] getMethods()
	{
		return (TargetMethod[]) methodMap.values().toArray( new TargetMethod[methodMap.size()] );
	}

	/**
	 * Returns the method for the given method binding.
	 * 
	 * @param methodBinding
	 *            the method binding for the given method that is to be
	 *            retrieved
	 * @return the TargetMethod object for the given binding
	 */
	public TargetMethod getMethod(IMethodBinding methodBinding)
	{
		// Returns null when no TargetMethod was built for the binding.
		return (TargetMethod) methodMap.get( methodBinding );
	}

	/**
	 * Tells whether the target type is or contains a collection class that can
	 * have elements added. This is determined by whether any of its methods
	 * adds to one of its fields.
	 * 
	 * @return true if it represents such a collection, or false if not
	 */
	public boolean isOrContainsCollection()
	{
		Iterator methods = methodMap.values().iterator();
		while( methods.hasNext() )
		{
			// A type counts as a collection once any of its methods has recorded an add to a
			// field.
			if( ((TargetMethod) methods.next()).addsToFields() )
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the method that is responsible for adding elements to the
	 * collection: the non-private method adding to fields that has the fewest
	 * parameters.
	 * 
	 * @return the method that is responsible for adding elements to the
	 *         collection, or null if there is no such method
	 */
	public TargetMethod getAddMethod()
	{
		TargetMethod[] addMethods = getAddMethods();
		if( addMethods.length <= 0 )
		{
			return null;
		}

		// Sorting by parameter count puts the add method with fewest parameters first. Ties keep
		// the order from getAddMethods, which comes from a HashMap and is unspecified.
		if( addMethods.length > 1 )
		{
			Arrays.sort( addMethods, TargetMethod.SORT_BY_PARAMETER_COUNT );
		}
		for( int i = 0; i < addMethods.length; i++ )
		{
			// Private add methods are skipped, so the first non-private one wins. A private
			// add(Object) and a public add(Object, int) yield the latter; if all are private the
			// result is null.
			if( Modifier.isPrivate( addMethods[i].getMethodBinding().getModifiers() ) == false )
			{
				return addMethods[i];
			}
		}
		return null;
	}

	/**
	 * Returns all the methods that add to fields. Generally this will be only
	 * one method, but a class could have more than one collection.
	 * 
	 * @return the methods that add to fields, or an empty array if no such
	 *         methods exist
	 */
	public TargetMethod[] getAddMethods()
	{
		ArrayList addMethods = new ArrayList( methodMap.size() );
		Iterator methods = methodMap.values().iterator();
		while( methods.hasNext() )
		{
			TargetMethod method = (TargetMethod) methods.next();
			if( method.addsToFields() )
			{
				addMethods.add( method );
			}
		}
		return (TargetMethod[]) addMethods.toArray( new TargetMethod[addMethods.size()] );
	}

	/**
	 * Adds explicitly-assigned values to parameters of all the methods
	 * associated with this target type.
	 * 
	 * @param valueManager -
	 *            the unit test value manager against which to add the values
	 */
	public void addExplicitValuesToMethodParameters(
		UnitTestValueManager valueManager)
	{
		Iterator methods = methodMap.values().iterator();
		while( methods.hasNext() )
		{
			((TargetMethod) methods.next()).addExplicitValuesToParameters( valueManager );
		}
	}

	/**
	 * Returns a string representation of this target type.
	 * 
	 * @return the type's simple name
	 */
	public String toString()
	{
		// Simple name only, so types of the same name in different packages print alike.
		return getDeclaration().getName().getIdentifier();
	}

	/**
	 * Tells whether the given method binding represents a constructor with the
	 * required types.
	 * 
	 * @param method -
	 *            the constructor method binding
	 * @param requiredTypes -
	 *            the parameter types that must be used
	 * @return true if the method is a constructor with the correct types, false
	 *         if not
	 */
	private boolean isConstructor(IMethodBinding method,
		TypeExpression[] requiredTypes)
	{
		if( method.isConstructor() == false )
		{
			return false;
		}
		ITypeBinding[] parameterTypes = method.getParameterTypes();
		int parameterCount = parameterTypes.length;
		// Arity must match before types are compared.
		if( parameterCount != requiredTypes.length )
		{
			return false;
		}
		for( int i = 0; i < parameterCount; i++ )
		{
			// Matching is by exact qualified name, with no widening or subtype matches. A creation
			// with a String argument matches a String constructor but not an Object one.
			if( parameterTypes[i].getQualifiedName().equals( requiredTypes[i].getFullyQualifiedName() ) == false )
			{
				return false;
			}
		}
		return true;
	}
}
