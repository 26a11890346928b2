package com.lanrivia.assist.eclipse.junit.model.target;

import com.lanrivia.assist.eclipse.analysis.util.ASTNodeUtilities;
import com.lanrivia.assist.eclipse.junit.generation.parser.ExecutionStackElement;
import com.lanrivia.assist.eclipse.junit.generation.parser.FieldUsageInfoManager;
import com.lanrivia.assist.eclipse.junit.generation.parser.VariableInformation;
import com.lanrivia.assist.eclipse.junit.generation.parser.flowgraph.FlowPath;
import com.lanrivia.assist.eclipse.junit.generation.util.UnitTestValueManager;
import com.lanrivia.assist.eclipse.junit.model.proposed.ProposedUnitTestAssertion;
import com.lanrivia.assist.eclipse.junit.model.proposed.ProposedUnitTestGroup;
import com.lanrivia.eclipse.analysis.expression.model.ExecutableExpression;
import com.lanrivia.eclipse.analysis.utilities.ast.ExpressionUtilities;
import com.lanrivia.eclipse.debug.Logger;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.Block;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.IVariableBinding;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.ReturnStatement;
import org.eclipse.jdt.core.dom.SingleVariableDeclaration;
import org.eclipse.jdt.core.dom.Statement;
import org.eclipse.jdt.core.dom.TypeDeclaration;

/**
 * A method of a target type, together with the information gathered about it.
 */
public class TargetMethod
{
	/**
	 * The element, declaration and binding describe the same method. The binding may be null when
	 * resolution fails, which is why several methods fall back to the declaration.
	 */
	private IMethod method;
	private MethodDeclaration declaration;
	private IMethodBinding binding;
	private VariableInformation[] parameters;

	// Special information
	private ArrayList preconditions;
	private ArrayList postconditions;
	private FlowPath[] flowPaths;
	private HashSet accessedFields;
	private HashMap addedToFieldMap;
	/**
	 * Created eagerly, unlike the other collections, so getReturnedValues can convert it without a
	 * null check. As a set, equal return values are kept once.
	 */
	private HashSet returnedValues = new HashSet();

	// Special analysis information
	private HashSet contributingVariables;
	/**
	 * Other methods whose contributions count as this method's own. The graph may contain cycles,
	 * which addContributingVariables guards against.
	 */
	private HashSet contributingMethods;

	/**
	 * Used to sort an array of methods by parameter count, from least
	 * parameters to most parameters.
	 */
	public static final Comparator SORT_BY_PARAMETER_COUNT = new Comparator()
	{
		// Both arguments must be TargetMethods; anything else fails the cast. Subtraction cannot
		// overflow because both counts are array lengths and never negative. Two parameters
		// against three gives -1, so the shorter list sorts first.
		public int compare(Object firstMethod, Object secondMethod)
		{
			int firstCount = ((TargetMethod) firstMethod).getParameters().length;
			int secondCount = ((TargetMethod) secondMethod).getParameters().length;

			return firstCount - secondCount;
		}

	};

	/**
	 * Creates a TargetMethod instance.
	 * 
	 * @param method -
	 *            the Java element for the method being tested
	 * @param declaration -
	 *            the method declaration
	 * @param manager -
	 *            the field usage information manager
	 */
	public TargetMethod(IMethod method, MethodDeclaration declaration,
		FieldUsageInfoManager manager)
	{
		this.method = method;
		this.declaration = declaration;
		// Must be set before initializeParameters, whose failure message builds the method
		// signature from this binding.
		this.binding = declaration.resolveBinding();
		// Throws IllegalArgumentException when a parameter cannot be turned into
		// VariableInformation, so no TargetMethod exists for such a method.
		initializeParameters( manager );
	}
	public IMethod getMethod()
	{
		return method;
	}
	public MethodDeclaration getDeclaration()
	{
		return declaration;
	}

	/**
	 * Returns the binding resolved from this method's declaration.
	 * 
	 * @return the method binding
	 */
	public IMethodBinding getMethodBinding()
	{
		return binding;
	}

	/**
	 * Tells whether this method is a constructor.
	 * 
	 * @return true if this method is a constructor, or false if it is not a
	 *         constructor or if either the binding or declaration are null
	 */
	public boolean isConstructor()
	{
		// The binding is preferred; the declaration is only consulted when the binding could not
		// be resolved.
		if( binding != null )
		{
			return binding.isConstructor();
		}
		else if( declaration != null )
		{
			return declaration.isConstructor();
		}
		else
		{
			return false;
		}
	}
	/**
	 * Tells whether this method is declared inside of an interface.
	 * 
	 * @return true if this method is declared in an interface, false if not
	 */
	public boolean isDeclaredInInterface()
	{
		ASTNode type = ASTNodeUtilities.getEnclosingType( declaration );
		// Enums and annotation types are not TypeDeclarations, so methods declared in them report
		// false.
		if( type instanceof TypeDeclaration )
		{
			return ((TypeDeclaration) type).isInterface();
		}
		return false;
	}
	/**
	 * Tells whether this method has no body.
	 * 
	 * @return true if this method's body is either null or empty, or false if
	 *         it is not
	 */
	public boolean isEmpty()
	{
		Block body = declaration.getBody();
		// A null body, as for abstract or interface methods, counts as empty, the same as braces
		// with no statements.
		if( (body != null) && (body.statements().isEmpty() == false) )
		{
			return false;
		}
		return true;
	}
	/**
	 * Tells whether this method has only a single return statement that returns
	 * a constant value.
	 * 
	 * @return true if this is such a method, or false if not
	 */
	public boolean isSimpleConstantReturn()
	{
		Block body = declaration.getBody();
		// Only bodies of exactly one statement qualify; a constant return preceded by any other
		// statement is rejected.
		if( (body != null) && (body.statements().size() == 1) )
		{
			Statement statement = (Statement) body.statements().get( 0 );
			if( statement instanceof ReturnStatement )
			{
				ReturnStatement returnStatement = (ReturnStatement) statement;
				Expression returnExpression = returnStatement.getExpression();
				// A bare return with no value also counts as a constant return.
				if( returnExpression == null )
				{
					return true;
				}
				return ExpressionUtilities.isConstantExpression( returnExpression );
			}
		}
		return false;
	}
	/**
	 * Returns the variable information for the given parameter.
	 * 
	 * @param binding
	 *            the binding information for the parameter
	 * @return the parameter's variable information, or null if the binding is
	 *         not that of a parameter
	 */
	public VariableInformation getParameter(IVariableBinding binding)
	{
		for( int i = 0; i < parameters.length; i++ )
		{
			// Bindings are compared by identity, so the caller must pass the same binding instance
			// the parameter was built from.
			if( parameters[i].getVariableBinding() == binding )
			{
				return parameters[i];
			}
		}
		return null;
	}
	/**
	 * Returns all the parameters for this method.
	 * 
	 * @return all the parameters for this method
	 */
	public VariableInformation[] getParameters()
	{
		return parameters;
	}

	/**
	 * Tells whether the given variable is a parameter on this method.
	 * 
	 * @param variable -
	 *            the variable
	 * @return true if the variable is a parameter of this method, or false if
	 *         not
	 */
	public boolean isParameter(VariableInformation variable)
	{
		if( indexOfParameter( variable ) >= 0 )
		{
			return true;
		}
		return false;
	}
	/**
	 * Returns the index of the given parameter according to the order in which
	 * the parameters are declared.
	 * 
	 * @param variable -
	 *            the variable
	 * @return the zero-based index of the parameter, or -1 if it is not a
	 *         parameter of this method
	 */
	public int indexOfParameter(VariableInformation variable)
	{
		for( int i = 0; i < parameters.length; i++ )
		{
			// Identity comparison: an equal but distinct VariableInformation is not found.
			if( parameters[i] == variable )
			{
				return i;
			}
		}
		return -1;
	}
	/**
	 * Tells whether any of the parameters of this method have explicit values.
	 * 
	 * @return true if one or more of the parameters has explicit values, false
	 *         if not
	 */
	public boolean hasExplicitParameterValues()
	{
		for( int i = 0; i < parameters.length; i++ )
		{
			if( parameters[i].hasExplicitValues() )
			{
				return true;
			}
		}
		return false;
	}
	/**
	 * Adds explicitly-assigned values to each of the parameters of this method.
	 * 
	 * @param valueManager -
	 *            the unit test value manager against which to add the values
	 */
	public void addExplicitValuesToParameters(UnitTestValueManager valueManager)
	{
		for( int i = 0; i < parameters.length; i++ )
		{
			parameters[i].addExplicitValues( valueManager );
		}
	}
	/**
	 * Returns the values to use when testing the parameters of this method.
	 * 
	 * @param valueManager -
	 *            the unit test value manager supplying the values
	 * @return the values to use when testing the parameters of this method; the
	 *         first dimension of these arrays correspond to the parameters of
	 *         this method, and the second dimension correspond to a list of
	 *         values for that parameter
	 */
	public ExecutableExpression[][] getParameterValuesToTest(
		UnitTestValueManager valueManager)
	{
		int parameterCount = parameters.length;
		// The result is ragged. With two parameters offering three and two values, the rows have
		// lengths three and two.
		ExecutableExpression[][] argumentValues = new ExecutableExpression[parameterCount][];
		for( int i = 0; i < parameterCount; i++ )
		{
			argumentValues[i] = parameters[i].getValuesToTest( valueManager ).getValues();
		}
		return argumentValues;
	}
	/**
	 * Adds a precondition that must be met before this method can be tested.
	 * 
	 * @param precondition -
	 *            the precondition to add
	 */
	public void addPrecondition(ProposedUnitTestAssertion precondition)
	{
		if( preconditions == null )
		{
			// Created on first use; getPreconditions and addPreconditionsTo treat a null list as
			// no preconditions.
			preconditions = new ArrayList();
		}
		preconditions.add( precondition );
	}
	/**
	 * Returns all the preconditions that must be met before this method can be
	 * tested.
	 * 
	 * @return the preconditions for this method
	 */
	public ProposedUnitTestAssertion[] getPreconditions()
	{
		if( preconditions == null )
		{
			return new ProposedUnitTestAssertion[0];
		}
		// Returns a new array each call, in insertion order; changing it does not change this
		// method's list.
		return (ProposedUnitTestAssertion[]) preconditions.toArray( new ProposedUnitTestAssertion[preconditions.size()] );
	}

	/**
	 * Adds all the preconditions for this method to the given unit test group.
	 * 
	 * @param testGroup -
	 *            the unit test group
	 */
	public void addPreconditionsTo(ProposedUnitTestGroup testGroup)
	{
		if( preconditions != null )
		{
			for( int i = 0; i < preconditions.size(); i++ )
			{
				testGroup.addPrecondition( (ProposedUnitTestAssertion) preconditions.get( i ) );
			}
		}
	}

	/**
	 * Adds a postcondition that must be met after this method is tested.
	 * 
	 * @param postcondition -
	 *            the postcondition to add
	 */
	public void addPostcondition(ProposedUnitTestAssertion postcondition)
	{
		if( postconditions == null )
		{
			postconditions = new ArrayList();
		}
		postconditions.add( postcondition );
	}
	/**
	 * Adds all the postconditions specified for this method to the given unit
	 * test group.
	 * 
	 * @param testGroup -
	 *            the unit test group
	 */
	public void addPostconditionsTo(ProposedUnitTestGroup testGroup)
	{
		if( postconditions != null )
		{
			for( int i = 0; i < postconditions.size(); i++ )
			{
				testGroup.addPostcondition( (ProposedUnitTestAssertion) postconditions.get( i ) );
			}
		}
	}
	/**
	 * Returns the number of flow paths through this method.
	 * 
	 * @return the number of paths
	 */
	public int getFlowPathCount()
	{
		// Reports zero before setFlowPaths is called, while getFlowPaths returns null in that
		// state.
		if( flowPaths == null )
		{
			return 0;
		}
		return flowPaths.length;
	}
	/**
	 * Returns all of the flow paths through this method.
	 * 
	 * @return the flow paths, or null if none have been set yet
	 */
	public FlowPath[] getFlowPaths()
	{
		return flowPaths;
	}
	/**
	 * Sets the flow paths through this method.
	 * 
	 * @param paths
	 *            the paths
	 */
	public void setFlowPaths(FlowPath[] paths)
	{
		flowPaths = paths;
	}

	/**
	 * Records this method's access of a field.
	 * 
	 * @param field -
	 *            the field that is being accessed
	 */
	public void recordFieldAccess(VariableInformation field)
	{
		if( accessedFields == null )
		{
			accessedFields = new HashSet();
		}
		accessedFields.add( field );
	}
	/**
	 * Returns all of the fields that this method refers to.
	 * 
	 * @return all fields referred to, or an empty set if none
	 */
	public HashSet getAccessedFields()
	{
		// With no field recorded, a fresh empty set is returned and anything added to it is not
		// kept; otherwise the live set is returned.
		if( accessedFields == null )
		{
			return new HashSet();
		}
		return accessedFields;
	}
	/**
	 * Tells whether this method adds elements to any of the fields referred to
	 * within.
	 * 
	 * @return true if it adds elements, false if not
	 */
	public boolean addsToFields()
	{
		// The map is only created by addsTo, so it is non-null exactly when at least one add has
		// been recorded.
		if( addedToFieldMap != null )
		{
			return true;
		}
		return false;
	}
	/**
	 * Records adds made directly to fields.
	 * 
	 * @param field
	 *            the field being added to
	 * @param parameter
	 *            the parameter being added
	 */
	public void addsTo(VariableInformation field, VariableInformation parameter)
	{
		if( addedToFieldMap == null )
		{
			addedToFieldMap = new HashMap();
		}
		// Each field keeps a list, not a set: recording the same parameter twice stores it twice.
		ArrayList list = (ArrayList) addedToFieldMap.get( field );
		if( list == null )
		{
			list = new ArrayList();
			addedToFieldMap.put( field, list );
		}
		list.add( parameter );
	}
	/**
	 * Returns the map that holds the parameters that are added directly to
	 * fields.
	 * 
	 * @return the parameters added to fields, keyed by the variable information
	 *         of the fields; the values are ArrayLists of VariableInformation
	 *         objects for parameters
	 */
	public HashMap getAddedToFieldMap()
	{
		// Same contract as getAccessedFields: a fresh empty map when nothing was recorded, the
		// live map otherwise.
		if( addedToFieldMap == null )
		{
			return new HashMap();
		}
		return addedToFieldMap;
	}
	/**
	 * Returns the set of values returned by previous calls to this method.
	 * 
	 * @return an array containing the values returned, or an empty array if
	 *         this method has not been called before
	 */
	public ExecutionStackElement[] getReturnedValues()
	{
		return (ExecutionStackElement[]) returnedValues.toArray( new ExecutionStackElement[returnedValues.size()] );
	}
	/**
	 * Records the value returned by a previous call to this method.
	 * 
	 * @param returnValue -
	 *            the value returned from the method
	 */
	public void returns(ExecutionStackElement returnValue)
	{
		// Null return values are ignored, so the array from getReturnedValues never holds null.
		if( returnValue != null )
		{
			returnedValues.add( returnValue );
		}
	}
	/**
	 * Returns the set of all variables that are contributed to by this method.
	 * 
	 * @return the contributed variables
	 */
	public HashSet getContributingVariables()
	{
		HashSet variables = new HashSet();
		// Short cut when there is nothing to walk. The result is always a new set owned by the
		// caller.
		if( ((contributingVariables == null) || (contributingVariables.isEmpty())) && ((contributingMethods == null) || (contributingMethods.isEmpty())) )
		{
			return variables;
		}
		// A fresh visited set per call, so each query walks the whole contributor graph.
		addContributingVariables( variables, false, new HashSet() );
		return variables;
	}
	/**
	 * Returns the set of all fields that are contributed to by this method.
	 * 
	 * @return the contributed fields
	 */
	public HashSet getContributingFields()
	{
		HashSet variables = new HashSet();
		if( ((contributingVariables == null) || (contributingVariables.isEmpty())) && ((contributingMethods == null) || (contributingMethods.isEmpty())) )
		{
			return variables;
		}
		addContributingVariables( variables, true, new HashSet() );
		return variables;
	}
	/**
	 * Signifies that this method contributes to another variable.
	 * 
	 * @param variable -
	 *            the variable that was contributed to
	 */
	public void addContributor(VariableInformation variable)
	{
		if( contributingVariables == null )
		{
			contributingVariables = new HashSet();
		}
		contributingVariables.add( variable );
	}
	/**
	 * Signifies that this method calls another method that contributes to some
	 * variables.
	 * 
	 * @param method -
	 *            the other method
	 */
	public void addContributor(TargetMethod method)
	{
		if( contributingMethods == null )
		{
			contributingMethods = new HashSet();
		}
		// A method may be added as its own contributor; the visited set in
		// addContributingVariables keeps that from recursing forever.
		contributingMethods.add( method );
	}
	public String toString()
	{
		IMethodBinding method = getMethodBinding();
		StringBuffer buffer = new StringBuffer();
		if( method != null )
		{
			// This form prints simple type names, while the declaration form below prints fully
			// qualified names, so output depends on whether the binding resolved.
			ITypeBinding[] parameterTypes = method.getParameterTypes();
			buffer.append( method.getName() );
			buffer.append( '(' );
			for( int i = 0; i < parameterTypes.length; i++ )
			{
				if( i > 0 )
				{
					buffer.append( ", " );
				}
				buffer.append( parameterTypes[i].getName() );
			}
			buffer.append( ')' );
		}
		else if( declaration != null )
		{
			List parameters = declaration.parameters();
			buffer.append( declaration.getName().getIdentifier() );
			buffer.append( '(' );
			for( int i = 0; i < parameters.size(); i++ )
			{
				if( i > 0 )
				{
					buffer.append( ", " );
				}
				buffer.append( ASTNodeUtilities.getFullyQualifiedName( ((SingleVariableDeclaration) parameters.get( i )).getType() ) );
			}
			buffer.append( ')' );
		}
		else
		{
			buffer.append( "<unknown method>" );
		}
		return buffer.toString();
	}
	/**
	 * Initializes the method parameter information.
	 * 
	 * @param manager -
	 *            the field usage information manager
	 */
	private void initializeParameters(FieldUsageInfoManager manager)
	{
		List parameterList = declaration.parameters();
		int parameterCount = parameterList.size();
		parameters = new VariableInformation[parameterCount];
		for( int i = 0; i < parameterCount; i++ )
		{
			// Parameters keep declaration order, which indexOfParameter and
			// getParameterValuesToTest rely on.
			SingleVariableDeclaration parameter = (SingleVariableDeclaration) parameterList.get( i );
			try
			{
				parameters[i] = new VariableInformation( manager, parameter.resolveBinding() );
			}
			catch(IllegalArgumentException exception)
			{
				Logger.log( "No binding for parameter " + parameter.getName().getIdentifier() + " in the method "
					+ ASTNodeUtilities.computeSignature( binding, true, true ), exception );
				// Rethrown after logging so the constructor fails; TargetType catches it and
				// leaves the method out.
				throw exception;
			}
		}
	}
	/**
	 * Adds the contributing variable information recursively so that the call
	 * chain can be followed.
	 * 
	 * @param variables -
	 *            the set of variables that have been collected so far
	 * @param mustBeField -
	 *            true if only field contributors should be added; false if all
	 *            contributors are used
	 * @param visited -
	 *            a set of methods so far so that duplicate methods are avoided
	 */
	private void addContributingVariables(HashSet variables, boolean mustBeField,
		HashSet visited)
	{
		// Visited is checked and marked before recursing, so cycles end and a method reached along
		// two paths contributes only once.
		if( visited.contains( this ) )
		{
			return;
		}
		visited.add( this );
		if( contributingVariables != null )
		{
			Iterator contributors = contributingVariables.iterator();
			while( contributors.hasNext() )
			{
				VariableInformation contributingVariable = (VariableInformation) contributors.next();
				// With mustBeField set, only field contributors are kept, but contributing methods
				// are still walked. Fields reached through methods that add no fields of their own
				// are still found.
				if( (mustBeField == false) || (contributingVariable.isField()) )
				{
					variables.add( contributingVariable );
				}
			}
		}
		if( contributingMethods != null )
		{
			Iterator contributors = contributingMethods.iterator();
			while( contributors.hasNext() )
			{
				TargetMethod contributingMethod = (TargetMethod) contributors.next();
				contributingMethod.addContributingVariables( variables, mustBeField, visited );
			}
		}
	}
}
