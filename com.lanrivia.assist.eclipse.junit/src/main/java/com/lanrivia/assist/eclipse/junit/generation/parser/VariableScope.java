/*
 * Scopes form a chain in which each one maps variable bindings to their information and links to
 * an outer scope. Lookups by binding or by name try the current scope first and then move outward,
 * so an inner entry hides an outer one. A method scope is seeded with the method's parameters.
 */
package com.lanrivia.assist.eclipse.junit.generation.parser;

import com.lanrivia.assist.eclipse.junit.model.target.TargetMethod;

import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.jdt.core.dom.IVariableBinding;
import org.eclipse.jdt.core.dom.VariableDeclaration;

/**
 * Provides the ability scope variables so they can be properly distinguised
 * when they are assigned different values in different scopes.
 */
public class VariableScope
{
	protected VariableScope      outerScope;
	/**
	 * Keys are variable bindings and values their information; a binding that could not be
	 * resolved is stored under a null key.
	 */
	protected HashMap            nameMap    = new HashMap();

	public VariableScope( VariableScope outerScope )
	{
		this.outerScope = outerScope;
	}

	public VariableScope( VariableScope outerScope, TargetMethod targetMethod )
	{
		this.outerScope = outerScope;

		addAll( targetMethod.getParameters() );
	}
	
	public VariableScope getOuterScope()
	{
		return this.outerScope;
	}

	/**
	 * Asks outward until a TypeNameScope answers for itself; null if the chain has none.
	 */
	public TypeNameScope getTypeNameScope()
	{
		if ( this.outerScope == null )
			return null;
		else
			return this.outerScope.getTypeNameScope();
	}

	/**
	 * Reuses an entry only from this scope, not outer ones, so a declaration in an inner scope
	 * makes a new entry that shadows the outer variable.
	 */
	public VariableInformation declare( FieldUsageInfoManager fieldUsageInfoManager, VariableDeclaration variableDeclaration )
	{
		IVariableBinding    variableBinding = variableDeclaration.resolveBinding();
		VariableInformation variable        = (VariableInformation) this.nameMap.get( variableBinding );
		if ( variable == null )
		{
			variable = new VariableInformation( fieldUsageInfoManager, variableBinding );
			this.nameMap.put( variableBinding, variable );
		}
		return variable;
	}
	
	public void addAll( VariableInformation[] variables )
	{
		int count = variables.length;
		for (int i = 0; i < count; i++) {
			VariableInformation variable = variables[i];
			// A later entry with the same binding replaces the earlier one.
			this.nameMap.put( variable.getVariableBinding(), variable );
		}
	}

	/**
	 * Linear scan in hash order; if two bindings in one scope share a name, which one is returned
	 * is not fixed. Null keys are skipped.
	 */
	public VariableInformation getInformation( String name )
	{
		for (
			Iterator bindings = this.nameMap.keySet().iterator();
			bindings.hasNext();
		)
		{
			IVariableBinding binding = (IVariableBinding) bindings.next();
			if ( binding != null && binding.getName().equals( name ) )
			{
				return (VariableInformation) this.nameMap.get( binding );
			}
		}
		if ( this.outerScope == null )
		{
			return null;
		}
		else
		{
			return this.outerScope.getInformation( name );
		}
	}

	/**
	 * An exact binding match; a null key can only match an entry stored under null.
	 */
	public VariableInformation getInformation( IVariableBinding key )
	{
		VariableInformation information = (VariableInformation) this.nameMap.get( key );
		if ( information == null )
		{
			if ( this.outerScope == null )
			{
				return null;
			}
			else
			{
				return this.outerScope.getInformation( key );
			}
		}
		else
		{
			return information;
		}
	}
}
