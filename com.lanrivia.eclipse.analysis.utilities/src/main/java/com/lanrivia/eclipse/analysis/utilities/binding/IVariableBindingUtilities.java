package com.lanrivia.eclipse.analysis.utilities.binding;

import org.eclipse.jdt.core.IField;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.IVariableBinding;
import org.eclipse.jdt.core.dom.Modifier;

/**
 * Collection of utility methods for {@link IVariableBinding}s.
 */
public class IVariableBindingUtilities {

	/**
	 * Constant, empty IVariableBinding array
	 */
	public final static IVariableBinding[] EMPTY_ARRAY = new IVariableBinding[0];



	/**
	 * Private constructor to prevent instantiation.
	 */
	private IVariableBindingUtilities ( ) {}



	/**
	 * Returns the IField of {@code variableBinding} if it is a field,
	 * looking it up through its declaring type in {@code project} when the
	 * binding has no field element. Otherwise, returns {@code null}.
	 */
	public static IField getJavaElement (IVariableBinding variableBinding, IJavaProject project) {
		// Local variables and parameters are not fields and always yield null.
		if ((variableBinding != null) && variableBinding.isField()) {
			IJavaElement element = variableBinding.getJavaElement();
			if (element instanceof IField) {
				return (IField)element;
			} else {
				// When the binding carries no field element, the field is taken by name from the
				// declaring type found in project.
				ITypeBinding declaringClass = variableBinding.getDeclaringClass();
				if (declaringClass == null)
					return null;
				IType declaringType = ITypeBindingUtilities.getJavaElement(declaringClass, project);
				if (declaringType == null)
					return null;
				return declaringType.getField(variableBinding.getName());
			}
		}
		return null;
	}


	/**
	 * Returns the raw key of {@code variableBinding}.
	 * The raw key is simply the declaring class followed by '.' followed by
	 * the field name.
	 * <p>
	 * For local variable, the raw key is the raw key of the declaring
	 * method followed by '.' followed by the name of the variable followed by
	 * '.' followed by the variable id.
	 * </p>
	 */
	public static String getRawKey ( IVariableBinding variableBinding ) {
		ITypeBinding declaringClass = variableBinding.getDeclaringClass();
		// Only local variables lack a declaring class. A declaring method and the variable id keep
		// same-named locals in different scopes apart.
		if (declaringClass == null) {
			IMethodBinding declaringMethod = variableBinding.getDeclaringMethod();
			if (declaringMethod == null)
				return variableBinding.getName() + '.' +  variableBinding.getVariableId();
			else
				return IMethodBindingUtilities.getRawKey(declaringMethod) + '.' + variableBinding.getName() + '.' +  variableBinding.getVariableId();
		} else {
			// Fields need no id: "p.Person.name". Names are unique within a class.
			return ITypeBindingUtilities.getRawKey(declaringClass) + '.' + variableBinding.getName();
		}
	}



	/**
	 * Returns whether {@code variableBinding} is accessible from {@code packageName}.
	 * Otherwise, returns {@code false}.
	 */
	public static boolean isAccessibleFromPackage ( IVariableBinding variableBinding, String packageName ) {
		// Local variables are never accessible from another package.
		if (variableBinding.isField() == false)
			return false;
		ITypeBinding declaringType = variableBinding.getDeclaringClass();
		// A field without a declaring class, such as an array's length, is always accessible.
		if (declaringType == null)
			return true;
		if (ITypeBindingUtilities.isAccessibleFromPackage(declaringType, packageName) == false)
			return false;
		// Interface fields are implicitly public, so only the interface's own accessibility
		// matters.
		if (declaringType.isInterface() != false)
			return true;
		int modifiers = variableBinding.getModifiers();
		if (Modifier.isPublic(modifiers))
			return true;
		else if (Modifier.isPrivate(modifiers))
			return false;
		// Protected and package-private fields both require the same package here.
		return (declaringType.getPackage().getName().equals(packageName));
	}
}
