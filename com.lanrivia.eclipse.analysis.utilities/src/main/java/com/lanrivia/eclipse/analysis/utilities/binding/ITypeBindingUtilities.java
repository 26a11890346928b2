package com.lanrivia.eclipse.analysis.utilities.binding;

import com.lanrivia.eclipse.analysis.utilities.StringUtilities;
import com.lanrivia.eclipse.debug.Logger;

import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.IPackageBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.IVariableBinding;
import org.eclipse.jdt.core.dom.Modifier;

/**
 * Collection of utility methods relating to {@link ITypeBinding}s.
 */
@SuppressWarnings("unused")
public class ITypeBindingUtilities {

	/**
	 * Private constructor to prevent instantiation.
	 */
	private ITypeBindingUtilities ( ) {}


	/**
	 * Returns the superclass of {@code typeBinding};
	 * null if {@code typeBinding} represents an interface or
	 * the class java.lang.Object.
	 * If the superclass cannot be accessed, the failure is logged
	 * and {@code null} is returned.
	 *
	 * @return the superclass, or {@code null} if none
	 * @throws NullPointerException
	 * 	if {@code typeBinding} is {@code null}
	 */
	public static ITypeBinding getSuperclass ( ITypeBinding typeBinding ) {
		// Any Throwable is caught, so a type that cannot be resolved is logged and reported as
		// having no superclass.
		try {
			return typeBinding.getSuperclass();
		} catch (Throwable exception) {
			Logger.log("Cannot access supertype of " + typeBinding.getQualifiedName(), exception);
		}
		// Null here means both "no superclass" and "lookup failed"; callers cannot tell the two
		// apart.
		return null;
	}

	/**
	 * Returns the interfaces directly implemented or extended by {@code typeBinding}.
	 * If there are none, or they cannot be accessed, the returned array is empty.
	 *
	 * @return the array of type bindings for the interfaces (possibly empty)
	 */
	public static ITypeBinding[] getInterfaces ( ITypeBinding typeBinding ) {
		try {
			return typeBinding.getInterfaces();
		} catch (Throwable exception) {
			Logger.log("Cannot access interfaces of " + typeBinding.getQualifiedName(), exception);
		}
		// On failure a new empty array is returned, so callers can iterate without a null check.
		return new ITypeBinding[0];
	}




	/**
	 * Returns the raw key of {@code typeBinding}.
	 * The raw key identifies the type without its type arguments:
	 * primitives use their name, arrays use the element's raw key followed
	 * by "[]" per dimension, anonymous and local types use their binary name
	 * (or their binding key with the enclosed type arguments removed),
	 * member types use the declaring class's raw key followed by '.' and the
	 * simple name, and other types use the package name followed by '.' and
	 * the erased type name.
	 */
	public static String getRawKey ( ITypeBinding typeBinding ) {
		if (typeBinding.isPrimitive())
			return typeBinding.getName();
		if (typeBinding.isArray()) {
			StringBuffer buffer = new StringBuffer();
			// getElementType gives the innermost element and getDimensions the total depth, so
			// int[][] gives "int[][]".
			buffer.append(getRawKey(typeBinding.getElementType()));
			int dimensions = typeBinding.getDimensions();
			for (int i = 0; i < dimensions; i++)
				buffer.append("[]");
			return buffer.toString();
		}
		if (typeBinding.isAnonymous()) {
			String binaryName = typeBinding.getBinaryName();
			if (binaryName != null)
				return binaryName;
			return StringUtilities.removeEnclosedSubstrings(typeBinding.getKey(), '<', '>');
		}
		if (typeBinding.isLocal()) {
			String binaryName = typeBinding.getBinaryName();
			if (binaryName != null)
				return binaryName;
			IMethodBinding declaringMethod = typeBinding.getDeclaringMethod();
			if (declaringMethod != null)
				return IMethodBindingUtilities.getRawKey(declaringMethod) + typeBinding.getName();
			return StringUtilities.removeEnclosedSubstrings(typeBinding.getKey(), '<', '>');
		}
		if (typeBinding.isMember())
			return getRawKey(typeBinding.getDeclaringClass()) + '.' + typeBinding.getName();
		IPackageBinding packageBinding = typeBinding.getPackage();
		if (packageBinding == null)
			return typeBinding.getName();
		// Erasure drops type arguments: List<String> gives "java.util.List", the same key as
		// List<Integer>.
		return packageBinding.getName() + '.' + typeBinding.getErasure().getName();
	}




	/**
	 * Returns the IVariableBinding of the field named by {@code fieldName}
	 * that is declared in {@code typeBinding}, comparing names with or without
	 * case as given by {@code caseSensitive}. No accessibility check is made.
	 *
	 * @return null if no field named <code>fieldName</code> is declared in
	 * 		<code>typeBinding</code>.
	 *
	 */
	public static IVariableBinding getDeclaredField(ITypeBinding typeBinding, String fieldName, boolean caseSensitive) {
		// Only declared fields are searched, never inherited ones. The first match in declaration
		// order wins, which matters when a case-insensitive search meets both "name" and "NAME".
		IVariableBinding[] fields = typeBinding.getDeclaredFields();
		if (caseSensitive) {
			for (int i = 0; i < fields.length; i++) {
				if (fields[i].getName().equals(fieldName))
					return fields[i];
			}
		} else {
			for (int i = 0; i < fields.length; i++) {
				if (fields[i].getName().equalsIgnoreCase(fieldName))
					return fields[i];
			}
		}
		return null;
	}


	/**
	 * Returns whether {@code typeBinding} is accessible from {@code packageName}.
	 * Otherwise, returns {@code false}.
	 */
	public static boolean isAccessibleFromPackage(ITypeBinding typeBinding, String packageName) {
		// An array is as accessible as its element type, at any depth.
		if (typeBinding.isArray())
			return isAccessibleFromPackage(typeBinding.getElementType(), packageName);
		// Primitive types are accessible from any package.
		if (typeBinding.isPrimitive())
			return true;
		// Local types, captures, type variables and wildcards are never reported as accessible.
		if (typeBinding.isLocal())
			return false;
		if (typeBinding.isCapture() || typeBinding.isTypeVariable() || typeBinding.isWildcardType())
			return false;
		ITypeBinding declaringType = typeBinding.getDeclaringClass();
		// A member type is accessible only if every enclosing type is too, checked recursively
		// outward.
		if (declaringType != null)
			if (isAccessibleFromPackage(declaringType, packageName) == false)
				return false;
		int modifiers = typeBinding.getModifiers();
		if (Modifier.isPublic(modifiers))
			return true;
		else if (Modifier.isPrivate(modifiers))
			return false;
		// Protected and package-private types both require the same package here.
		return typeBinding.getPackage().getName().equals(packageName);
	}



	/**
	 * Returns the boxed type binding of {@code typeBinding}.
	 * @see AST#resolveWellKnownType(String)
	 */
	public static ITypeBinding getBoxedType(ITypeBinding typeBinding, AST ast) {
		// Null and non-primitive bindings are returned unchanged. Note that void maps to
		// java.lang.Void.
		if ((typeBinding != null) && typeBinding.isPrimitive()) {
			String typeName = typeBinding.getName();
			if (typeName.equals("boolean")) //$NON-NLS-1$
				return ast.resolveWellKnownType("java.lang.Boolean"); //$NON-NLS-1$
			else if (typeName.equals("byte")) //$NON-NLS-1$
				return ast.resolveWellKnownType("java.lang.Byte"); //$NON-NLS-1$
			else if (typeName.equals("char")) //$NON-NLS-1$
				return ast.resolveWellKnownType("java.lang.Character"); //$NON-NLS-1$
			else if (typeName.equals("short")) //$NON-NLS-1$
				return ast.resolveWellKnownType("java.lang.Short"); //$NON-NLS-1$
			else if (typeName.equals("int")) //$NON-NLS-1$
				return ast.resolveWellKnownType("java.lang.Integer"); //$NON-NLS-1$
			else if (typeName.equals("long")) //$NON-NLS-1$
				return ast.resolveWellKnownType("java.lang.Long"); //$NON-NLS-1$
			else if (typeName.equals("float")) //$NON-NLS-1$
				return ast.resolveWellKnownType("java.lang.Float"); //$NON-NLS-1$
			else if (typeName.equals("double")) //$NON-NLS-1$
				return ast.resolveWellKnownType("java.lang.Double"); //$NON-NLS-1$
			else if (typeName.equals("void")) //$NON-NLS-1$
				return ast.resolveWellKnownType("java.lang.Void"); //$NON-NLS-1$
		}
		return typeBinding;
	}

	/**
	 * These checks match only the primitive. A boxed binding such as java.lang.Boolean returns
	 * false, and null returns false.
	 */
	public static boolean isBoolean(ITypeBinding typeBinding){
		if(typeBinding == null){
			return false;
		}
		if(typeBinding.isPrimitive() && ((typeBinding.getName().equals("boolean")))){
			return true;
		}
		return false;
	}
	public static boolean isByte(ITypeBinding typeBinding){
		if(typeBinding == null){
			return false;
		}
		if(typeBinding.isPrimitive() && ((typeBinding.getName().equals("byte")))){
			return true;
		}
		return false;
	}
	public static boolean isCharacter(ITypeBinding typeBinding){
		if(typeBinding == null){
			return false;
		}
		if(typeBinding.isPrimitive() && ((typeBinding.getName().equals("char")))){
			return true;
		}
		return false;
	}
	
	public static boolean isShort(ITypeBinding typeBinding){
		if(typeBinding == null){
			return false;
		}
		if(typeBinding.isPrimitive() && ((typeBinding.getName().equals("short")))){
			return true;
		}
		return false;
	}
	
	
	public static boolean isInt(ITypeBinding typeBinding){
		if(typeBinding == null){
			return false;
		}
		if(typeBinding.isPrimitive() && ((typeBinding.getName().equals("int")))){
			return true;
		}
		return false;
	}

	public static boolean isLong(ITypeBinding typeBinding){
		if(typeBinding == null){
			return false;
		}
		if(typeBinding.isPrimitive() && ((typeBinding.getName().equals("long")))){
			return true;
		}
		return false;
	}

	public static boolean isFloat(ITypeBinding typeBinding){
		if(typeBinding == null){
			return false;
		}
		if(typeBinding.isPrimitive() && ((typeBinding.getName().equals("float")))){
			return true;
		}
		return false;
	}

	public static boolean isDouble(ITypeBinding typeBinding){
		if(typeBinding == null){
			return false;
		}
		if(typeBinding.isPrimitive() && ((typeBinding.getName().equals("double")))){
			return true;
		}
		return false;
	}
	
	/**
	 * Returns whether {@code typeBinding} is the primitive type <b>void</b>.
	 *
	 * @param typeBinding
	 * 	The type binding
	 * @return True if the type name is <b>void</b>.
	 * 	False otherwise.
	 */
	public static boolean isVoid(ITypeBinding typeBinding) {
		if(typeBinding == null){
			return false;
		}
		if(typeBinding.isPrimitive() && ((typeBinding.getName().equals("void")))){
			return true;
		}
		return false;
	}
	
	/**
	 * Returns whether {@code typeBinding} is the type <b>java.lang.Object</b>.
	 *
	 * @param typeBinding
	 * 	The type binding
	 * @return True if the type name is <b>java.lang.Object</b>.
	 * 	False otherwise.
	 */
	public static boolean isObject(ITypeBinding typeBinding){
		return isType(typeBinding, "java.lang", "Object");
	}
	
	/**
	 * Returns whether {@code typeBinding} is the type <b>java.lang.Cloneable</b>.
	 *
	 * @param typeBinding
	 * 	The type binding
	 * @return True if the type name is <b>java.lang.Cloneable</b>.
	 * 	False otherwise.
	 */
	public static boolean isCloneable(ITypeBinding typeBinding){
		return isType(typeBinding, "java.lang", "Cloneable");
	}
	
	/**
	 * Returns whether {@code typeBinding} is the type <b>java.lang.String</b>.
	 *
	 * @param typeBinding
	 * 	The type binding
	 * @return True if the type name is <b>java.lang.String</b>.
	 * 	False otherwise.
	 */
	public static boolean isString(ITypeBinding typeBinding){
		return isType(typeBinding, "java.lang", "String");
	}

	/**
	 * Returns whether {@code typeBinding} is the type <b>java.lang.String[]</b>.
	 *
	 * @param typeBinding
	 * 	The type binding
	 * @return True if the type name is <b>java.lang.String[]</b>.
	 * 	False otherwise.
	 */
	public static boolean isStringArray(ITypeBinding typeBinding){
		// typeBinding must not be null here, unlike isString. Only one dimension matches, so
		// String[][] returns false.
		if (typeBinding.isArray() && (typeBinding.getDimensions() == 1))
			return isString (typeBinding.getElementType());
		return false;
	}

	/**
	 * Returns whether {@code typeBinding} is the type defined by
	 * {@code packageName} and {@code typeName}.
	 *
	 * @param typeBinding
	 * 	The type binding
	 * @param packageName
	 * 	The fully qualified name of the package to match against.
	 * @param typeName
	 * 	The simple type name of the type to match against,
	 * 	or "*" to match any type in the package.
	 * @return True if {@code typeBinding}'s type name equals {@code typeName} and package name matches {@code packageName}.
	 * 	False otherwise.
	 */
	public static boolean isType(ITypeBinding typeBinding, String packageName, String typeName){
		if(typeBinding == null){
			return false;
		}
		//Erase the type binding.
		//e.g. java.util.List<String> will return java.util.List
		typeBinding = typeBinding.getErasure();
		IPackageBinding packageBinding = typeBinding.getPackage();
		// A binding with no package never matches, even when typeName is "*". The package is
		// compared before "*" is considered.
		if((packageBinding == null) || (packageBinding.getName().equals(packageName) == false)){
			return false;
		}
		if(typeBinding.getName().equals(typeName) || "*".equals(typeName)){
			return true;
		}
		return false;
	}
	
	/**
	 * Returns whether {@code binding} is the type defined by {@code typeName}.
	 *
	 * @param binding
	 * 	The type binding
	 * @param typeName
	 * 	The qualified type name; any '$' is treated as '.'
	 * @return True if {@code binding}'s type name equals {@code typeName}.
	 * 	False otherwise.
	 */
	public static boolean isType (ITypeBinding binding, String typeName) {
		if (binding == null)
			return false;
		// The '$' replacement lets binary names like "java.util.Map$Entry" match the qualified
		// "java.util.Map.Entry". getTypeDeclaration lets List<String> match "java.util.List".
		typeName = typeName.replace('$', '.');
		return (binding.getTypeDeclaration().getQualifiedName().equals(typeName));
	}
	
	/**
	 * Returns whether {@code binding} is the type defined by {@code type}.
	 * @param binding
	 * 	The type binding
	 * @param type
	 * 	The class
	 * @return True if {@code binding}'s type name equals {@code type}'s type name.
	 * 	False otherwise.
	 */
	public static boolean isType (ITypeBinding binding, Class type) {
		if (binding == null)
			return false;
		if (binding.isArray()) {
			// One array level is peeled off the Class per binding dimension. String[][] against
			// String[][].class compares String with String. A binding with more dimensions than
			// the Class returns false.
			int dim = binding.getDimensions();
			for (int i = 0; i < dim; i++) {
				if (type.isArray())
					type = type.getComponentType();
				else
					return false;
			}
			return isType(binding.getElementType(), type);
		} else
			return isType(binding, type.getName());
	}

	/**
	 * Returns whether {@code typeBinding} is a subclass (direct or
	 * indirect) of the type named by {@code typeName}. True also if
	 * {@code typeBinding} is a subinterface (direct or indirect)
	 * that extends the class <code>typeName</code>
	 *
	 * @param typeBinding
	 * 	The type binding.
	 * @param typeName
	 * 	The type name of the class to search for.
	 * @return True if {@code typeBinding} is a subclass of the class typed by <code>typename</code>.
	 * 	False otherwise.
	 */
	public static boolean isSubtype(ITypeBinding typeBinding, String typeName) {
		if (typeBinding == null)
			return false;
		// The search starts at the supertypes, so a type is never its own subtype here. For an
		// interface only the superinterfaces are searched, since its superclass is null.
		if(isTypeOrSubtype(ITypeBindingUtilities.getSuperclass(typeBinding), typeName)){
			return true;
		}
		ITypeBinding[] interfaces = ITypeBindingUtilities.getInterfaces(typeBinding);
		for(int i=0; i<interfaces.length; i++){
			if(isTypeOrSubtype(interfaces[i], typeName)){
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns whether {@code typeBinding} is a subclass (direct or
	 * indirect) of the type named by {@code type}. True also if
	 * {@code typeBinding} is a subinterface (direct or indirect)
	 * that extends the class <code>typeName</code>
	 *
	 * @param typeBinding
	 * 	The type binding.
	 * @param type
	 * 	The type binding of the class to search for.
	 * @return True if {@code typeBinding} is a subclass of the class typed by <code>typename</code>.
	 * 	False otherwise.
	 */
	public static boolean isSubtype(ITypeBinding typeBinding, ITypeBinding type) {
		if (typeBinding == null)
			return false;
		// Identity returns false so that only proper subtypes count.
		if (typeBinding == type)
			return false;
		if(isTypeOrSubtype(ITypeBindingUtilities.getSuperclass(typeBinding), type)){
			return true;
		}
		ITypeBinding[] interfaces = ITypeBindingUtilities.getInterfaces(typeBinding);
		for(int i=0; i<interfaces.length; i++){
			if(isTypeOrSubtype(interfaces[i], type)){
				return true;
			}
		}
		return false;
	}
	


	/**
	 * Returns whether {@code typeBinding} is the type <b>typeName</b> or is
	 * a subclass (direct or indirect) or
	 * subinterface (direct or indirect) of {@code typeName}.
	 *
	 * @param typeBinding
	 * 	The type binding.
	 * @param typeName
	 * 	The class to search for
	 * 	Ensure that inner class are delimited by a '$' and not a '.'.
	 * @return True if {@code typeBinding} is the type <b>typeName</b> or is
	 * 	a subclass of <b>typeName</b> or
	 * 	a subinterface of <b>typeName</b>.
	 * 	False otherwise.
	 */
	public static boolean isTypeOrSubtype(ITypeBinding typeBinding, String typeName){
		if(typeBinding == null){
			return false;
		}
		if(ITypeBindingUtilities.isType(typeBinding, typeName)){
			return true;
		}
		// Depth-first: the whole superclass chain is tried before the direct interfaces. The
		// recursion ends when getSuperclass returns null and no interfaces remain.
		if(isTypeOrSubtype(ITypeBindingUtilities.getSuperclass(typeBinding), typeName)){
			return true;
		}
		ITypeBinding[] interfaces = ITypeBindingUtilities.getInterfaces(typeBinding);
		for(int i=0; i<interfaces.length; i++){
			if(isTypeOrSubtype(interfaces[i], typeName)){
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns whether {@code typeBinding} is the type <b>type</b> or is
	 * a subclass (direct or indirect) or
	 * subinterface (direct or indirect) of {@code typeName}.
	 *
	 * @param typeBinding
	 * 	The type binding.
	 * @param type
	 * 	The class to search for
	 * @return True if {@code typeBinding} is the type <b>typeName</b> or is
	 * 	a subclass of <b>typeName</b> or
	 * 	a subinterface of <b>typeName</b>.
	 * 	False otherwise.
	 */
	public static boolean isTypeOrSubtype(ITypeBinding typeBinding, Class type){
		if(typeBinding == null){
			return false;
		}
		if (typeBinding.isArray()) {
			// Every array type is a subtype of java.lang.Object
			if (type == Object.class)
				return true;
			// After peeling, the element is checked with subtyping. String[] against
			// Object[].class becomes String against Object and is true. int[] against
			// Object[].class becomes int against Object and is false.
			int dim = typeBinding.getDimensions();
			for (int i = 0; i < dim; i++) {
				if (type.isArray())
					type = type.getComponentType();
				else
					return false;
			}
			return isTypeOrSubtype(typeBinding.getElementType(), type);
		}
		if(isType(typeBinding, type)){
			return true;
		}
		if(isTypeOrSubtype(ITypeBindingUtilities.getSuperclass(typeBinding), type)){
			return true;
		}
		ITypeBinding[] interfaces = ITypeBindingUtilities.getInterfaces(typeBinding);
		for(int i=0; i<interfaces.length; i++){
			if(isTypeOrSubtype(interfaces[i], type)){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Returns whether {@code typeBinding} is the type <b>typeName</b> or is
	 * a subclass (direct or indirect) or
	 * subinterface (direct or indirect) of {@code typeName}.
	 *
	 * @param typeBinding
	 * 	The type binding.
	 * @param packageName
	 * 	The fully qualified name of the package of the class to search for.
	 * @param typeName
	 * 	The simple name of the class to search for,
	 * 	or "*" to match any type in the package.
	 * @return True if {@code typeBinding} is the type <b>typeName</b> or is
	 * 	a subclass of <b>typeName</b> or
	 * 	a subinterface of <b>typeName</b>.
	 * 	False otherwise.
	 */
	public static boolean isTypeOrSubtype(ITypeBinding typeBinding, String packageName, String typeName){
		if(typeBinding == null){
			return false;
		}
		if(ITypeBindingUtilities.isType(typeBinding, packageName, typeName)){
			return true;
		}
		if(isTypeOrSubtype(ITypeBindingUtilities.getSuperclass(typeBinding), packageName, typeName)){
			return true;
		}
		ITypeBinding[] interfaces = ITypeBindingUtilities.getInterfaces(typeBinding);
		for(int i=0; i<interfaces.length; i++){
			if(isTypeOrSubtype(interfaces[i], packageName, typeName)){
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns whether {@code typeBinding} is the type <b>type</b> or is
	 * a subclass (direct or indirect) or
	 * subinterface (direct or indirect) of {@code typeName}.
	 *
	 * @param typeBinding
	 * 	The type binding.
	 * @param type
	 * 	The type binding of the class to search for.
	 * @return True if {@code typeBinding} is the type <b>type</b> or is
	 * 	a subclass of <b>type</b> or
	 * 	a subinterface of <b>type</b>.
	 * 	False otherwise.
	 */
	public static boolean isTypeOrSubtype(ITypeBinding typeBinding, ITypeBinding type){
		if (typeBinding == null || type == null)
			return false;
		// isSubTypeCompatible is tried first. The identity and raw-key checks then let differently
		// parameterized types match. The raw-key check is repeated at every supertype, so
		// ArrayList<String> matches List<Integer> through its List<String> interface.
		if (typeBinding.isSubTypeCompatible(type))
			return true;
		if(typeBinding == type){
			return true;
		}
		//Types with equal raw keys match regardless of their type arguments
		if (ITypeBindingUtilities.getRawKey(typeBinding).equals(ITypeBindingUtilities.getRawKey(type))) {
			return true;
		}
		if (isTypeOrSubtype(ITypeBindingUtilities.getSuperclass(typeBinding), type))
			return true;
		ITypeBinding[] interfaces = ITypeBindingUtilities.getInterfaces(typeBinding);
		for(int i=0; i<interfaces.length; i++){
			if(isTypeOrSubtype(interfaces[i], type)){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Returns a boolean indicating if a default constructor is present in the {@code typeBinding}.
	 * Interfaces, abstract classes, annotations, enums, captures, wildcards and type variables
	 * have none. Otherwise the default constructor is present if the class declares no
	 * constructors, or if its first declared constructor is a default constructor.
	 *
	 * @param typeBinding
	 * 	The type binding to check if it has a default constructor.
	 * @return True if the {@code typeBinding} has a default constructor, false otherwise.
	 */
	public static boolean hasDefaultContructor (ITypeBinding typeBinding) {
		// Abstract classes and interfaces cannot be instantiated, so they have no usable default
		// constructor.
		if (typeBinding.isInterface() || Modifier.isAbstract(typeBinding.getModifiers()))
			return false;
		if (typeBinding.isAnnotation() || typeBinding.isEnum() || typeBinding.isCapture() || typeBinding.isWildcardType() || typeBinding.isTypeVariable())
			return false;
		// Only the first constructor in declaration order decides. A class with no declared
		// constructors counts as having one.
		IMethodBinding[] methods = typeBinding.getDeclaredMethods();
		for (int i = 0; i < methods.length; i++) {
			if (methods[i].isConstructor())
				return methods[i].isDefaultConstructor();
		}
		return true;
	}


	/**
	 * Returns the IType of ITypeBinding.
	 * If {@code typeBinding}'s java element is an IType, such element type
	 * is returned.
	 * Otherwise, this method retrieves the IType for {@code typeBinding} using
	 * {@code project}. Anonymous, local and type variable types yield {@code null}.
	 */
	public static IType getJavaElement (ITypeBinding typeBinding, IJavaProject project) {
		if (typeBinding == null)
			return null;
		IJavaElement element = typeBinding.getJavaElement();
		if (element instanceof IType) {
			return (IType)element;
		} else {
			// Using the type declaration makes a parameterized binding resolve to its generic
			// type's element.
			typeBinding = typeBinding.getTypeDeclaration();
			if (typeBinding.isAnonymous())
				return null;
			if (typeBinding.isLocal())
				return null;
			if (typeBinding.isMember() == false) {
				if (typeBinding.isTypeVariable())
					return null;
				try {
					// A top-level type is found by qualified name. A JavaModelException is logged
					// and yields null rather than being thrown.
					return project.findType(typeBinding.getQualifiedName());
				} catch (JavaModelException exception) {
					Logger.log("Could not find type " + typeBinding.getQualifiedName(), exception);
					return null;
				}
			}
			// A member type is resolved through its declaring type, recursively, then looked up by
			// simple name. If any enclosing type fails to resolve, the result is null.
			IType parentType = getJavaElement(typeBinding.getDeclaringClass(), project);
			if (parentType != null)
				return parentType.getType(typeBinding.getName());
			return null;
		}
	}
}
