package com.lanrivia.eclipse.analysis.expression.model;

import com.lanrivia.assist.eclipse.analysis.util.ASTNodeUtilities;
import com.lanrivia.eclipse.analysis.expression.util.CodeWriter;
import com.lanrivia.eclipse.analysis.expression.util.CompilationContext;
import com.lanrivia.eclipse.debug.Logger;

import java.util.HashMap;

import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.ITypeParameter;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.dom.IPackageBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;

/**
 * A <code>TypeExpression</code> represents a literal like <code>Runnable</code>, 
 * <code>int</code>, etc.
 */
public abstract class TypeExpression extends ExecutableExpression {
	public final static TypeExpression[] EMPTY_ARRAY= new TypeExpression[0];
	
	/**
	 * Holds only primitive type expressions, keyed by their name, such as "int".
	 */
	private final static HashMap ExpressionCache= new HashMap(40);
	
protected TypeExpression() {
	super();
}
/**
 * Answer a type access expression which represents a primitive
 * type.
 * 
 * @param typeName the type to be represented.
 */
public static TypeExpression forPrimitiveType(String typeName) {
	// Primitive type expressions are cached, so asking twice for "int" returns the same instance.
	// Every other factory below builds a new instance on each call.
	TypeExpression expression= (TypeExpression) ExpressionCache.get(typeName);
	if (expression == null) {
		expression= new PrimitiveTypeExpression(typeName);
		ExpressionCache.put(typeName, expression);
	}
	return expression;
}
/**
 * Construct a new type access expression which represents a type.
 * 
 * @param packageName the package of the type to be represented.
 *						pass null if the type is in the default package.
 * @param typeName the type to be represented.
 *					If nested types are being accessed, all enclosing types should be specified
 *					in the type name separated by '$'. E.g. for the type access
 *					<code>a.b.c.InnerClass.A</code>, the type name should be
 *					<code>InnerClass$A</code> and the packageName
 *					<code>a.b.c</code>
 */
public static TypeExpression forType(String packageName, String typeName) {
	// Dots become '$', so "InnerClass.A" and "InnerClass$A" give the same expression.
	String normalizedTypeName= typeName.replace('.', '$');
	return new SimpleTypeExpression(packageName, normalizedTypeName);
}
/**
 * Answer a type access expression which represents an array of
 * class literals.
 * 
 * @param elementType the type of the elements in the array.
 * @param dimensions the number of dimensions in the array.
 */
public static TypeExpression forArrayType(TypeExpression elementType, int dimensions) {
	// Array types are flattened rather than nested. For example, an element type of int[][] with 1
	// more dimension gives element int with 3 dimensions.
	if (elementType instanceof ArrayTypeExpression) {
		ArrayTypeExpression arrayType= (ArrayTypeExpression) elementType;
		return new ArrayTypeExpression(arrayType.getElementType(), arrayType.getDimensions() + dimensions);
	} else {
		return new ArrayTypeExpression(elementType, dimensions);
	}
}
/**
 * Answer a type access expression which represents a parameterized type access.
 * 
 * @param type the base expression of the parameterized type expression
 * @param parameters the type access expressions representing the type of the parameters
 * for the parameterized type
 */
public static TypeExpression forParameterizedType(TypeExpression type, TypeExpression[] parameters) {
	return new ParameterizedTypeExpression(type, parameters);
}
/**
 * Answer a type access expression representing the specified parameterized type
 * binding.
 * 
 * @param parameterizedType the parameterized binding to be represented.
 * @return TypeExpression a type access expression representing the specified
 *							parameterized type binding.
 */
public static TypeExpression forParameterizedType(ITypeBinding parameterizedType) {
	// Type arguments are matched to the generic declaration's type parameters by index, so both
	// arrays are taken to have the same length.
	ITypeBinding[] arguments = parameterizedType.getTypeArguments();
	int count= arguments.length;
	ITypeBinding[] parameters = parameterizedType.getTypeDeclaration().getTypeParameters();
	ITypeBinding[] effectiveArguments = new ITypeBinding[count];
	for (int i= 0; i < count; i++) {
		ITypeBinding argument = arguments[i];
		// a captured type argument is replaced by its first bound, or else by its wildcard
		if (argument.isCapture()) {
			ITypeBinding[] bounds = argument.getTypeBounds();
			if (bounds.length > 0) {
				argument = bounds[0];
			} else {
				ITypeBinding wildcard = argument.getWildcard();
				if (wildcard != null) {
					argument = wildcard;
				}
			}
		}
		// an unbounded wildcard type argument is replaced by the erasure of the type parameter
		if (argument.isWildcardType() && argument.getBound() == null) {
			argument = parameters[i].getErasure();
		}
		effectiveArguments[i]= argument;
	}
	// The base is built from the erasure, so it carries no type arguments of its own. The
	// effective arguments are attached separately.
	return forParameterizedType(forType(parameterizedType.getErasure()), forTypes(effectiveArguments));
}
/**
 * Answer a type access expression representing the specified parameterized type
 * which has the specified base type and the specified array of type parameters.
 * 
 * @param baseType the binding representing the type without any type arguments
 * @param parameters the bindings of the type parameters for the parameterized type
 * @return TypeExpression a type access expression representing the specified
 *							parameterized type.
 */
public static TypeExpression forParameterizedType(ITypeBinding baseType, ITypeBinding[] parameters) {
	return forParameterizedType(forType(baseType), forTypes(parameters));
}
/**
 * Answer a type access expression representing the specified type binding.
 * 
 * @param typeBinding the type binding to be represented.
 * @return TypeExpression a type access expression representing the specified
 *							type binding.
 */
public static TypeExpression forType(ITypeBinding typeBinding) {
	// Each kind of binding is handled by the first check that matches. Only plain named types
	// reach the package handling at the end.
	if (typeBinding.isPrimitive()) {
		return forPrimitiveType(typeBinding.getQualifiedName());
	}
	if (typeBinding.isParameterizedType()) {
		return forParameterizedType(typeBinding);
	}
	if (typeBinding.isCapture()) {
		ITypeBinding bound = typeBinding.getWildcard().getBound();
		if (bound == null) {
			// a capture of an unbounded wildcard falls back to Object
			return forType("java.lang", "Object");
		} else {
			return forType(bound);
		}
	}
	if (typeBinding.isTypeVariable()) {
		// A type variable becomes its erasure. For example, T extends Number becomes Number, and
		// an unbounded T becomes Object.
		return forType(typeBinding.getErasure());
	}
	if (typeBinding.isWildcardType()) {
		ITypeBinding bound= typeBinding.getBound();
		if (bound == null) {
			return new WildcardTypeExpression(null); // ?
		} else {
			return new WildcardTypeExpression(forType(bound)); // ? extends ...
		}
	}
	if (typeBinding.isArray()) {
		// For example, String[][] gives element String with 2 dimensions.
		return forArrayType(forType(typeBinding.getElementType()), typeBinding.getDimensions());
	}
	IPackageBinding packageBinding= typeBinding.getPackage();
	String typeName= ASTNodeUtilities.getTypeQualifiedName(typeBinding);
	String packageName;
	// The default package is passed on as null, as forType(String, String) expects.
	if (packageBinding.isUnnamed()) {
		packageName= null;
	} else {
		packageName= packageBinding.getName();
		// Drops the package prefix and its dot. For example, "a.b.c.Outer.Inner" becomes
		// "Outer.Inner", which forType then turns into "Outer$Inner".
		if (typeName.startsWith(packageName)) {
			typeName= typeName.substring(packageName.length() + 1);
		}
	}
	return forType(packageName, typeName);
}
/**
 * Answer a type access expression representing the specified type.
 * 
 * @param type the type to be represented.
 * @return TypeExpression a type access expression representing the specified
 *							type.
 */
public static TypeExpression forType(IType type) {
	// If the type parameters cannot be read, the failure is logged and the raw type is returned
	// instead.
	try {
		ITypeParameter[] typeParameters= type.getTypeParameters();
		if (typeParameters != null && typeParameters.length > 0) {
			// A generic IType uses its own declared parameters as arguments. Each one becomes "?"
			// or its first bound.
			return forParameterizedType(forRawType(type), forTypes(typeParameters));
		}
	} catch (JavaModelException exception) {
		Logger.log("Could not create parameterized type expression for " + type.getFullyQualifiedName(), exception);
	}
	return forRawType(type);
}
private static TypeExpression forRawType(IType type) {
	String packageName= type.getPackageFragment().getElementName();
	String typeName= type.getTypeQualifiedName();
	// An empty package fragment name means the default package, which is represented as null.
	if (packageName != null && packageName.length() == 0) {
		packageName= null;
		return forType(packageName, typeName);
	} else {
		if (typeName.startsWith(packageName)) {
			typeName= typeName.substring(packageName.length() + 1);
		}
	}
	return forType(packageName, typeName);
}
private static TypeExpression[] forTypes(ITypeParameter[] typeParameters) throws JavaModelException {
	int count= typeParameters.length;
	TypeExpression[] expressions= new TypeExpression[count];
	for (int i= 0; i < count; i++) {
		expressions[i]= forType(typeParameters[i]);
	}
	return expressions;
}
private static TypeExpression forType(ITypeParameter typeParameter) throws JavaModelException {
	String[] bounds= typeParameter.getBounds();
	if (bounds.length == 0) {
		// a type parameter without bounds becomes the '?' wildcard
		return new WildcardTypeExpression(null);
	} else {
		// Only the first declared bound is used. The declaring member is cast to IType, so the
		// parameter has to belong to a type, not a method.
		IType declaringType= (IType) typeParameter.getDeclaringMember();
		String[][] fullyQualifiedBounds= declaringType.resolveType(bounds[0]);
		if (fullyQualifiedBounds.length == 1) {
			// Each resolved entry is a pair of package name and type name.
			return forType(fullyQualifiedBounds[0][0], fullyQualifiedBounds[0][1]);
		} else {
			// the bound could not be resolved to a single type, fall back to Object
			return forType("java.lang", "Object");
		}
	}
}
public static TypeExpression[] forTypes(ITypeBinding[] types) {
	int count= types.length;
	TypeExpression[] expressions= new TypeExpression[count];
	for (int i= 0; i < count; i++) {
		expressions[i]= forType(types[i]);
	}
	return expressions;
}
public static TypeExpression[] forTypes(IType[] types) {
	int count= types.length;
	TypeExpression[] expressions= new TypeExpression[count];
	for (int i= 0; i < count; i++) {
		expressions[i]= forType(types[i]);
	}
	return expressions;
}
/**
 * Answer the return type of this expression as a class.
 * 
 * @see Object#getClass()
 */
public TypeExpression getType() {
	// Evaluating any type expression yields a Class object, so the expression's own type is always
	// java.lang.Class.
	return TypeExpression.forType("java.lang", "Class");
}
/**
 * Answer the package name of the type being represented.
 * 
 * @return the package name of the type being represented.
 */
public abstract String getPackageName();
/**
 * Answer the name of the type being represented.
 * 
 * @return the name of the type being represented.
 */
public abstract String getTypeName();
/**
 * Answer the name of the type being represented.
 * 
 * @param context the compilation context
 * 
 * @return the name of the type being represented.
 */
public abstract String getTypeName(CompilationContext context);
/**
 * Answer the fully qualified name of the type being represented.
 * 
 * @return the fully qualified name of the type being represented.
 */
public abstract String getFullyQualifiedName();
/**
 * Answer the default value for a variable of the type being represented.
 * 
 * @return null.
 */
public Object getDefaultValue() {
	// Reference types default to null.
	return null;
}
/**
 * Write the type being represented on the code stream.
 * 
 * @param writer the receiver of the expression.
 * @param context the compilation context
 */
public abstract void writeRawOn(CodeWriter writer, CompilationContext context);
}
