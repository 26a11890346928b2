/*
 * Builds a TypeSet from a JDT type binding by picking the implementation from the binding's kind.
 * A null binding gives the shared empty set, an array binding gives an ArrayTypeSet of its element
 * type and dimension count, and a declared enum gives an EnumTypeSet of its public static final
 * fields whose type is the enum itself. A final class whose declared constructors are all private
 * and which has such self-typed fields is given an EnumTypeSet too. Any other binding becomes a
 * SimpleTypeSet.
 */
package com.lanrivia.eclipse.analysis.dataflow.type;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.IVariableBinding;
import org.eclipse.jdt.core.dom.Modifier;

public class TypeSetFactory {
	
	private static final List EMPTY_CONSTANTS = new ArrayList(0);
	
	/**
	 * Creates and returns a class type set using the given type.
	 * 
	 * @return a class type set
	 */
	public static TypeSet createTypeSet(ITypeBinding typeBinding) {
		// Passes false, so the resulting set covers only the exact type and not its subtypes.
		return createTypeSet(typeBinding, false);  // exact type only
	}

	/**
	 * Creates and returns a class type set using the given type.
	 */
	public static TypeSet createTypeSet(ITypeBinding typeBinding, boolean includesSubtypes) {
		if (typeBinding == null) {
			return TypeSet.EMPTY;
		}
		if (typeBinding.isArray()) {
			return new ArrayTypeSet(typeBinding.getElementType(), typeBinding.getDimensions());
		}
		if (typeBinding.isEnum()) {
			return new EnumTypeSet(typeBinding, getExplicitEnumConstants(typeBinding));
		}
		// An empty list means the class does not qualify as enum-like, so the code falls through
		// to a SimpleTypeSet.
		List constants = getImplicitEnumConstants(typeBinding);
		if (!constants.isEmpty()) {
			return new EnumTypeSet(typeBinding, (IVariableBinding[]) constants.toArray(new IVariableBinding[constants.size()]));
		}
		return new SimpleTypeSet(typeBinding, includesSubtypes);
	}
		
	private static IVariableBinding[] getExplicitEnumConstants(ITypeBinding typeBinding) {
		List constants = getPublicStaticFinalFields(typeBinding);
		return (IVariableBinding[]) constants.toArray(new IVariableBinding[constants.size()]);
	}
	
	private static List getImplicitEnumConstants(ITypeBinding typeBinding) {
		// Returns the shared EMPTY_CONSTANTS list, so callers may only read it, as createTypeSet
		// does with isEmpty.
		if (!Modifier.isFinal(typeBinding.getModifiers())) {
			return EMPTY_CONSTANTS;
		}
		if (hasNonPrivateConstructor(typeBinding)) {
			return EMPTY_CONSTANTS;
		}
		return getPublicStaticFinalFields(typeBinding);
	}
	
	private static boolean hasNonPrivateConstructor(ITypeBinding typeBinding) {
		int constructorCount = 0;
		IMethodBinding[] methods = typeBinding.getDeclaredMethods();
		for (int i = 0; i < methods.length; i++) {
			if (methods[i].isConstructor()) {
				if (!Modifier.isPrivate(methods[i].getModifiers())) {
					return true;
				}
				// Counts private constructors so that a class declaring none at all can be told
				// apart from one whose constructors are all private.
				constructorCount++;
			}
		}						
		if (constructorCount == 0) {
			// no explicit constructor, so the compiler-generated default
			// constructor is assumed to be non-private
			return true;
		}
		return false;
	}
	
	private static List getPublicStaticFinalFields(ITypeBinding typeBinding) {
		IVariableBinding[] fields = typeBinding.getDeclaredFields();
		ArrayList constants = new ArrayList(fields.length);
		for (int i = 0; i < fields.length; i++) {
			IVariableBinding field = fields[i];
			int modifiers = field.getModifiers();
			if (Modifier.isPublic(modifiers) &&
				Modifier.isStatic(modifiers) &&
				Modifier.isFinal(modifiers) &&
				field.getType() == typeBinding) {
				constants.add(field);
			}
		}
		return constants;
	}

}
