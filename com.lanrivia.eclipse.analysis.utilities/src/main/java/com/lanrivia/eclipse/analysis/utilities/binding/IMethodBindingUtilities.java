package com.lanrivia.eclipse.analysis.utilities.binding;

import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.IVariableBinding;
import org.eclipse.jdt.core.dom.Modifier;

/**
 * Utility methods for {@link IMethodBinding}s.
 */
public class IMethodBindingUtilities {

	/**
	 * Private constructor to prevent instantiation.
	 */
	private IMethodBindingUtilities ( ) {}



	/**
	 * Returns the raw key of {@code methodBinding}.
	 * <p>
	 * The raw key is defined as follows:
	 * The name of the declaring class followed by a '.' followed by
	 * the method name followed by '(' followed by a comma separated list
	 * of the parameters' raw keys followed by ')'. If a method does not
	 * declare parameters, the list will be empty, in which case, the resulting
	 * string will end with "()".
	 * </p>
	 */
	public static String getRawKey ( IMethodBinding methodBinding ) {
		ITypeBinding[] parameterTypes = methodBinding.getParameterTypes();
		StringBuffer buffer = new StringBuffer();
		// Example: setName(String) declared in p.Person yields
		// "p.Person.setName(java.lang.String)". A member type Outer.Inner contributes
		// "p.Outer.Inner".
		buffer.append(ITypeBindingUtilities.getRawKey(methodBinding.getDeclaringClass()));
		buffer.append('.');
		buffer.append(methodBinding.getName());
		buffer.append('(');
		for (int i = 0; i < parameterTypes.length; i++) {
			// Commas go only between parameters and no spaces are added, so a parameterless method
			// ends in "()" and a two-parameter one in "(int,int)".
			if (i > 0) {
				buffer.append(',');
			}
			buffer.append(ITypeBindingUtilities.getRawKey(parameterTypes[i]));
		}
		buffer.append(')');
		return buffer.toString();
	}



	/**
	 * If {@code methodBinding} is a JavaBeans properties setter method,
	 * returns its corresponding field.
	 * Otherwise, returns {@code null}.
	 * The field is looked up in the declaring class, ignoring case.
	 */
	public static IVariableBinding getSetField ( IMethodBinding methodBinding ) {
		String methodName = methodBinding.getName();
		// The length check rejects a bare "set". The uppercase fourth character rejects names such
		// as "settle". "setX" is the shortest name accepted.
		if ((methodName.length() < 4) || (methodName.startsWith("set") == false) || (Character.isUpperCase(methodName.charAt(3)) == false))
			return null;
		// The capital letter is kept ("setName" gives "Name"). The lookup ignores case, so a field
		// "name" or "NAME" matches.
		String fieldName = methodName.substring(3);
		// Only fields declared in the method's own class are searched, so a setter for an
		// inherited field yields null.
		IVariableBinding field = ITypeBindingUtilities.getDeclaredField(methodBinding.getDeclaringClass(), fieldName, false);
		if (field == null)
			return null;
		if (ITypeBindingUtilities.isVoid(methodBinding.getReturnType()) == false)
			return null;
		ITypeBinding[] parameterTypes = methodBinding.getParameterTypes();
		if (parameterTypes.length != 1)
			return null;
		// The parameter must be the field's type or a subtype: a setter taking Object for a String
		// field is rejected.
		if (ITypeBindingUtilities.isTypeOrSubtype(parameterTypes[0], field.getType()) == false)
			return null;
		return field;
	}


	/**
	 * Returns whether {@code methodBinding} is a JavaBean property setter.
	 */
	public static boolean isSetter ( IMethodBinding methodBinding ) {
		return (getSetField(methodBinding) != null);
	}


	/**
	 * Returns whether {@code methodBinding} is accessible from {@code packageName}.
	 * Otherwise, returns {@code false}.
	 */
	public static boolean isAccessibleFromPackage ( IMethodBinding methodBinding, String packageName ) {
		ITypeBinding declaringType = methodBinding.getDeclaringClass();
		if (declaringType == null)
			return false;
		if (ITypeBindingUtilities.isAccessibleFromPackage(declaringType, packageName) == false)
			return false;
		// Once an interface is accessible, its members are treated as accessible without looking
		// at their modifiers.
		if (declaringType.isInterface() != false)
			return true;
		int modifiers = methodBinding.getModifiers();
		if (Modifier.isPublic(modifiers))
			return true;
		else if (Modifier.isPrivate(modifiers))
			return false;
		// Protected and package-private members both end up here, so either is accessible only
		// from the declaring package.
		return (declaringType.getPackage().getName().equals(packageName));
	}
}
