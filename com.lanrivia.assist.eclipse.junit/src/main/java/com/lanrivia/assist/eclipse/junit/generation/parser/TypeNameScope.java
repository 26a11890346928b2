/*
 * A scope seeded with the target type's fields; it returns itself from getTypeNameScope, so a
 * lookup from inner scopes stops here.
 */
package com.lanrivia.assist.eclipse.junit.generation.parser;

import com.lanrivia.assist.eclipse.junit.model.target.TargetType;

import org.eclipse.jdt.core.dom.ITypeBinding;

/**
 * Variable scope holding the fields of a target type.
 */
public class TypeNameScope extends VariableScope
{
	protected TargetType targetType;
	
	public TypeNameScope( VariableScope outerScope, TargetType targetType )
	{
		super( outerScope );
		
		this.targetType = targetType;
		
		addAll( this.targetType.getFields() );
	}

	public TypeNameScope getTypeNameScope()
	{
		return this;
	}
	
	public TargetType getTargetType()
	{
		return this.targetType;
	}
	
	public ITypeBinding getTypeBinding()
	{
		return this.targetType.getTypeBinding();
	}
}
