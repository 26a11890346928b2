/*
 * Finds every field with a given name declared in a type, along its superclass chain and in all of
 * its superinterfaces, recursing through addFields. Results are gathered in a HashSet, so a field
 * reached by more than one path, such as an interface inherited twice, appears only once, and the
 * returned order is not declaration order.
 */
package com.lanrivia.eclipse.analysis.dataflow.util;

import java.util.HashSet;

import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.IVariableBinding;

public class BindingUtilities {

	private BindingUtilities() {
		// cannot be instantiated
	}
	
	public static IVariableBinding[] getFields(ITypeBinding type, String fieldName) {
		HashSet declaredFields = new HashSet();
		addFields(declaredFields, type, fieldName);
		return (IVariableBinding[]) declaredFields.toArray(new IVariableBinding[declaredFields.size()]);
	}
	
	private static void addFields(HashSet fields, ITypeBinding type, String fieldName) {
		// check fields declared in the type.
		IVariableBinding[] declaredFields = type.getDeclaredFields();
		for (int i = 0; i < declaredFields.length; i++) {
			if (declaredFields[i].getName().equals(fieldName)) {
				fields.add(declaredFields[i]);
			}
		}
		// check superclass
		ITypeBinding superclass = type.getSuperclass();
		// The superclass recursion stops at a type whose getSuperclass returns null.
		if (superclass != null) {
			addFields(fields, superclass, fieldName);
		}
		// recursively check the interfaces
		ITypeBinding[] interfaces = type.getInterfaces();
		for (int i = 0; i < interfaces.length; i++) {
			addFields(fields, interfaces[i], fieldName);
		}
	}
	
}
