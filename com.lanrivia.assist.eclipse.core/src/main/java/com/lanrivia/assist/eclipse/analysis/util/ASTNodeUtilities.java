package com.lanrivia.assist.eclipse.analysis.util;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.ISourceRange;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.ITypeHierarchy;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.Signature;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.AbstractTypeDeclaration;
import org.eclipse.jdt.core.dom.AnonymousClassDeclaration;
import org.eclipse.jdt.core.dom.ArrayAccess;
import org.eclipse.jdt.core.dom.Assignment;
import org.eclipse.jdt.core.dom.Block;
import org.eclipse.jdt.core.dom.BodyDeclaration;
import org.eclipse.jdt.core.dom.BooleanLiteral;
import org.eclipse.jdt.core.dom.CharacterLiteral;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.EmptyStatement;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.FieldAccess;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.IBinding;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.IVariableBinding;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.Modifier;
import org.eclipse.jdt.core.dom.Name;
import org.eclipse.jdt.core.dom.NullLiteral;
import org.eclipse.jdt.core.dom.NumberLiteral;
import org.eclipse.jdt.core.dom.PackageDeclaration;
import org.eclipse.jdt.core.dom.ParenthesizedExpression;
import org.eclipse.jdt.core.dom.PrimitiveType;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.SingleVariableDeclaration;
import org.eclipse.jdt.core.dom.Statement;
import org.eclipse.jdt.core.dom.StringLiteral;
import org.eclipse.jdt.core.dom.SuperFieldAccess;
import org.eclipse.jdt.core.dom.Type;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jdt.core.dom.TypeLiteral;
import org.eclipse.jdt.core.dom.VariableDeclaration;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;

/**
 * Static helpers over DOM AST nodes and their bindings: names and signatures, enclosing nodes,
 * modifiers, look-ups of methods, fields and types, and the most recent assignment to a variable.
 */
public class ASTNodeUtilities {

	/**
	 * Orders AST nodes by their start position in the source.
	 */
	public static final Comparator SORT_BY_POSITION = new Comparator() {
		public int compare(Object first, Object second) {
			return ((ASTNode) first).getStartPosition() - ((ASTNode) second).getStartPosition();
		}
	};

	private ASTNodeUtilities() {
	}

	// ------------------------------------------------------------------------------------------
	// Names and signatures
	// ------------------------------------------------------------------------------------------

	/**
	 * Answers the qualified name of the type without type arguments, e.g. "java.util.Map.Entry",
	 * "int" or "java.lang.String[]"; a type variable or wildcard answers the name of its erasure
	 * ("java.lang.Object" for an unbounded one); null for null.
	 */
	public static String getFullyQualifiedName(ITypeBinding binding) {
		if (binding == null)
			return null;
		if (binding.isArray()) {
			StringBuffer buffer = new StringBuffer(getFullyQualifiedName(binding.getElementType()));
			for (int i = 0; i < binding.getDimensions(); i++)
				buffer.append("[]");
			return buffer.toString();
		}
		if (binding.isPrimitive())
			return binding.getName();
		ITypeBinding erasure = binding.getErasure();
		String name = erasure.getQualifiedName();
		if (name.length() == 0)
			name = erasure.getBinaryName() != null ? erasure.getBinaryName() : erasure.getName();
		return name;
	}

	/**
	 * Answers the qualified name of a type, or of a method or field prefixed with the qualified
	 * name of its declaring type; null for null.
	 */
	public static String getFullyQualifiedName(IBinding binding) {
		if (binding == null)
			return null;
		if (binding instanceof ITypeBinding)
			return getFullyQualifiedName((ITypeBinding) binding);
		ITypeBinding declaringClass = null;
		if (binding instanceof IMethodBinding)
			declaringClass = ((IMethodBinding) binding).getDeclaringClass();
		else if (binding instanceof IVariableBinding)
			declaringClass = ((IVariableBinding) binding).getDeclaringClass();
		if (declaringClass == null)
			return binding.getName();
		return getFullyQualifiedName(declaringClass) + '.' + binding.getName();
	}

	/**
	 * Answers the qualified name of the declared type, from its binding when it has one, else
	 * from the package and the enclosing type declarations.
	 */
	public static String getFullyQualifiedName(AbstractTypeDeclaration declaration) {
		ITypeBinding binding = declaration.resolveBinding();
		if (binding != null)
			return getFullyQualifiedName(binding);
		StringBuffer buffer = new StringBuffer(declaration.getName().getIdentifier());
		ASTNode parent = declaration.getParent();
		while (parent != null) {
			if (parent instanceof AbstractTypeDeclaration)
				buffer.insert(0, ((AbstractTypeDeclaration) parent).getName().getIdentifier() + '.');
			else if (parent instanceof CompilationUnit) {
				PackageDeclaration pkg = ((CompilationUnit) parent).getPackage();
				if (pkg != null)
					buffer.insert(0, pkg.getName().getFullyQualifiedName() + '.');
			}
			parent = parent.getParent();
		}
		return buffer.toString();
	}

	/**
	 * Answers the qualified name of the type, from its binding when it has one, else as written.
	 */
	public static String getFullyQualifiedName(Type type) {
		ITypeBinding binding = type.resolveBinding();
		if (binding != null)
			return getFullyQualifiedName(binding);
		return type.toString();
	}

	/**
	 * Answers the name of the type qualified by its enclosing types but not by its package,
	 * e.g. "Map.Entry".
	 */
	public static String getTypeQualifiedName(ITypeBinding binding) {
		if (binding == null)
			return null;
		if (binding.isArray()) {
			StringBuffer buffer = new StringBuffer(getTypeQualifiedName(binding.getElementType()));
			for (int i = 0; i < binding.getDimensions(); i++)
				buffer.append("[]");
			return buffer.toString();
		}
		if (binding.isPrimitive() || binding.isTypeVariable())
			return binding.getErasure().getName();
		ITypeBinding erasure = binding.getErasure();
		ITypeBinding declaringClass = erasure.getDeclaringClass();
		if (declaringClass == null || erasure.isLocal() || erasure.isAnonymous())
			return erasure.getName();
		return getTypeQualifiedName(declaringClass) + '.' + erasure.getName();
	}

	public static String getTypeQualifiedName(IType type) {
		return type.getTypeQualifiedName('.');
	}

	/**
	 * Answers the source form of a name, e.g. "java.util.List".
	 */
	public static String toString(Name name) {
		return name.getFullyQualifiedName();
	}

	/**
	 * Answers the source form of a name, or the printed form of any other node.
	 */
	public static String toString(ASTNode node) {
		if (node instanceof Name)
			return toString((Name) node);
		return node.toString();
	}

	/**
	 * Answers the signature "name(type,type)" with qualified parameter type names.
	 */
	public static String computeSignature(IMethodBinding binding) {
		return computeSignature(binding, true);
	}

	/**
	 * Answers the signature "name(type,type)" with qualified or simple parameter type names.
	 */
	public static String computeSignature(IMethodBinding binding, boolean qualified) {
		return computeSignature(binding, qualified, false);
	}

	/**
	 * Answers the signature "name(type,type)", prefixed with the declaring type and a period when
	 * asked.
	 */
	public static String computeSignature(IMethodBinding binding, boolean qualified, boolean includeDeclaringType) {
		StringBuffer buffer = new StringBuffer();
		if (includeDeclaringType && binding.getDeclaringClass() != null)
			buffer.append(computeSignature(binding.getDeclaringClass(), qualified)).append('.');
		buffer.append(binding.getName()).append('(');
		ITypeBinding[] parameters = binding.getParameterTypes();
		for (int i = 0; i < parameters.length; i++) {
			if (i > 0)
				buffer.append(',');
			buffer.append(computeSignature(parameters[i], qualified));
		}
		return buffer.append(')').toString();
	}

	/**
	 * Answers the qualified name of the type.
	 */
	public static String computeSignature(ITypeBinding binding) {
		return computeSignature(binding, true);
	}

	/**
	 * Answers the qualified or simple name of the type, without type arguments.
	 */
	public static String computeSignature(ITypeBinding binding, boolean qualified) {
		String name = getFullyQualifiedName(binding);
		return qualified ? name : Signature.getSimpleName(name);
	}

	/**
	 * Answers the signature of the declared method, from its binding when it has one, else from
	 * the parameter types as written.
	 */
	public static String computeSignature(MethodDeclaration method) {
		return computeSignature(method, true);
	}

	public static String computeSignature(MethodDeclaration method, boolean qualified) {
		IMethodBinding binding = method.resolveBinding();
		if (binding != null)
			return computeSignature(binding, qualified);
		StringBuffer buffer = new StringBuffer(method.getName().getIdentifier()).append('(');
		List parameters = method.parameters();
		for (int i = 0; i < parameters.size(); i++) {
			SingleVariableDeclaration parameter = (SingleVariableDeclaration) parameters.get(i);
			if (i > 0)
				buffer.append(',');
			buffer.append(computeSignature(parameter.getType(), parameter.getExtraDimensions(), qualified));
			if (parameter.isVarargs())
				buffer.append("[]");
		}
		return buffer.append(')').toString();
	}

	public static String computeSignature(Type type, boolean qualified) {
		return computeSignature(type, 0, qualified);
	}

	/**
	 * Answers the name of the type with extra array dimensions appended.
	 */
	public static String computeSignature(Type type, int extraDimensions, boolean qualified) {
		ITypeBinding binding = type.resolveBinding();
		String name = binding != null ? computeSignature(binding, qualified) : type.toString();
		StringBuffer buffer = new StringBuffer(name);
		for (int i = 0; i < extraDimensions; i++)
			buffer.append("[]");
		return buffer.toString();
	}

	/**
	 * Answers whether the two methods have the same name and parameter types (erasures).
	 */
	public static boolean hasSameSignature(IMethodBinding first, IMethodBinding second) {
		if (first == null || second == null || !first.getName().equals(second.getName()))
			return false;
		ITypeBinding[] firstParameters = first.getParameterTypes();
		ITypeBinding[] secondParameters = second.getParameterTypes();
		if (firstParameters.length != secondParameters.length)
			return false;
		for (int i = 0; i < firstParameters.length; i++) {
			if (!firstParameters[i].getErasure().isEqualTo(secondParameters[i].getErasure()))
				return false;
		}
		return true;
	}

	/**
	 * Answers whether the signature "name(type,type)" names the method. Parameter types may be
	 * given qualified or simple, as Java names or as type signatures ("I", "QString;",
	 * "Ljava.lang.String;").
	 */
	private static boolean matchesSignature(String name, String[] parameterTypes, String signature) {
		int open = signature.indexOf('(');
		String expectedName = open < 0 ? signature.trim() : signature.substring(0, open).trim();
		if (!expectedName.equals(name))
			return false;
		if (open < 0)
			return true;
		String list = signature.substring(open + 1, signature.lastIndexOf(')')).trim();
		String[] expected = list.length() == 0 ? new String[0] : list.split(",");
		if (expected.length != parameterTypes.length)
			return false;
		for (int i = 0; i < expected.length; i++) {
			String expectedType = expected[i].trim();
			if (expectedType.indexOf('(') < 0 && !expectedType.endsWith("]") && isTypeSignature(expectedType))
				expectedType = Signature.toString(expectedType);
			String actualType = parameterTypes[i];
			if (!expectedType.equals(actualType) && !expectedType.equals(Signature.getSimpleName(actualType)))
				return false;
		}
		return true;
	}

	private static boolean isTypeSignature(String type) {
		try {
			Signature.getTypeSignatureKind(type);
			return type.length() == 1 || type.endsWith(";") || type.startsWith("[");
		} catch (IllegalArgumentException e) {
			return false;
		}
	}

	private static String[] getParameterTypeNames(IMethodBinding method) {
		ITypeBinding[] parameters = method.getParameterTypes();
		String[] names = new String[parameters.length];
		for (int i = 0; i < parameters.length; i++)
			names[i] = getFullyQualifiedName(parameters[i]);
		return names;
	}

	private static String[] getParameterTypeNames(MethodDeclaration method) {
		IMethodBinding binding = method.resolveBinding();
		if (binding != null)
			return getParameterTypeNames(binding);
		List parameters = method.parameters();
		String[] names = new String[parameters.size()];
		for (int i = 0; i < names.length; i++) {
			SingleVariableDeclaration parameter = (SingleVariableDeclaration) parameters.get(i);
			names[i] = computeSignature(parameter.getType(), parameter.getExtraDimensions(), true) + (parameter.isVarargs() ? "[]" : "");
		}
		return names;
	}

	// ------------------------------------------------------------------------------------------
	// Expressions
	// ------------------------------------------------------------------------------------------

	/**
	 * Answers the expression inside any enclosing parentheses.
	 */
	public static Expression unwrap(Expression expression) {
		while (expression instanceof ParenthesizedExpression)
			expression = ((ParenthesizedExpression) expression).getExpression();
		return expression;
	}

	/**
	 * Answers the array expression of an array access (through any nesting and parentheses), or
	 * the unwrapped expression itself.
	 */
	public static Expression unwrapArrayAccess(Expression expression) {
		expression = unwrap(expression);
		while (expression instanceof ArrayAccess)
			expression = unwrap(((ArrayAccess) expression).getArray());
		return expression;
	}

	/**
	 * Answers the outermost expression that holds the given one, e.g. the whole condition for
	 * one of its operands.
	 */
	public static Expression getOutermostExpression(Expression expression) {
		while (expression.getParent() instanceof Expression)
			expression = (Expression) expression.getParent();
		return expression;
	}

	/**
	 * Answers the variable that a name or field access refers to, or null.
	 */
	public static IVariableBinding getVariableBinding(Expression expression) {
		expression = unwrap(expression);
		if (expression instanceof Name) {
			IBinding binding = ((Name) expression).resolveBinding();
			return binding instanceof IVariableBinding ? (IVariableBinding) binding : null;
		}
		if (expression instanceof FieldAccess || expression instanceof SuperFieldAccess)
			return resolveFieldBinding(expression);
		return null;
	}

	/**
	 * Answers the field that a field access, super field access or name refers to, or null.
	 */
	public static IVariableBinding resolveFieldBinding(ASTNode node) {
		IBinding binding = null;
		if (node instanceof FieldAccess)
			binding = ((FieldAccess) node).resolveFieldBinding();
		else if (node instanceof SuperFieldAccess)
			binding = ((SuperFieldAccess) node).resolveFieldBinding();
		else if (node instanceof Name)
			binding = ((Name) node).resolveBinding();
		if (binding instanceof IVariableBinding && ((IVariableBinding) binding).isField())
			return (IVariableBinding) binding;
		return null;
	}

	/**
	 * Answers whether the expression is a literal (number, string, character, boolean, null or
	 * type literal), parentheses aside.
	 */
	public static boolean isLiteral(Expression expression) {
		expression = unwrap(expression);
		return expression instanceof NumberLiteral || expression instanceof StringLiteral
			|| expression instanceof CharacterLiteral || expression instanceof BooleanLiteral
			|| expression instanceof NullLiteral || expression instanceof TypeLiteral;
	}

	/**
	 * Answers whether the type of the expression has the given qualified name.
	 */
	public static boolean isType(Expression expression, String qualifiedName) {
		ITypeBinding binding = expression.resolveTypeBinding();
		return binding != null && qualifiedName.equals(getFullyQualifiedName(binding));
	}

	public static boolean isType(Expression expression, Class type) {
		return isType(expression, type.getName().replace('$', '.'));
	}

	// ------------------------------------------------------------------------------------------
	// Types
	// ------------------------------------------------------------------------------------------

	/**
	 * Answers whether the type is void; a missing type (a constructor's) counts as void.
	 */
	public static boolean isVoid(Type type) {
		return type == null || (type.isPrimitiveType() && ((PrimitiveType) type).getPrimitiveTypeCode() == PrimitiveType.VOID);
	}

	public static boolean isBoolean(Type type) {
		return type != null && type.isPrimitiveType() && ((PrimitiveType) type).getPrimitiveTypeCode() == PrimitiveType.BOOLEAN;
	}

	/**
	 * Answers whether the type is java.lang.Object.
	 */
	public static boolean isObject(Type type) {
		ITypeBinding binding = type.resolveBinding();
		if (binding != null)
			return "java.lang.Object".equals(binding.getQualifiedName());
		String name = type.toString();
		return name.equals("Object") || name.equals("java.lang.Object");
	}

	/**
	 * Answers the return type of the method, or null for a constructor.
	 */
	public static Type getReturnType(MethodDeclaration method) {
		return method.getReturnType2();
	}

	public static ITypeBinding getTypeBinding(AbstractTypeDeclaration declaration) {
		return declaration.resolveBinding();
	}

	public static ITypeBinding getSuperclass(ITypeBinding type) {
		return type == null ? null : type.getSuperclass();
	}

	public static ITypeBinding[] getInterfaces(ITypeBinding type) {
		return type == null ? new ITypeBinding[0] : type.getInterfaces();
	}

	/**
	 * Answers the interfaces the type implements or extends, directly or through its superclasses
	 * and super interfaces, at any depth; empty for a null type.
	 */
	public static HashSet getAllAncestorInterfaces(ITypeBinding type) {
		HashSet result = new HashSet();
		addAncestorInterfaces(type, result);
		return result;
	}

	private static void addAncestorInterfaces(ITypeBinding type, HashSet result) {
		if (type == null)
			return;
		ITypeBinding[] interfaces = type.getInterfaces();
		for (int i = 0; i < interfaces.length; i++)
			if (result.add(interfaces[i]))
				addAncestorInterfaces(interfaces[i], result);
		addAncestorInterfaces(type.getSuperclass(), result);
	}

	/**
	 * Answers the superclass name as written in the declaration, or null.
	 */
	public static String getSuperclassName(TypeDeclaration declaration) {
		Type superclass = declaration.getSuperclassType();
		return superclass == null ? null : superclass.toString();
	}

	/**
	 * Answers the names of the super interfaces as written in the declaration.
	 */
	public static String[] getSuperInterfaceNames(TypeDeclaration declaration) {
		List types = declaration.superInterfaceTypes();
		String[] names = new String[types.size()];
		for (int i = 0; i < names.length; i++)
			names[i] = types.get(i).toString();
		return names;
	}

	/**
	 * Answers the type itself or the superclass or interface, at any depth, with the given
	 * qualified name; null when it has none.
	 */
	public static ITypeBinding findSupertype(ITypeBinding type, String qualifiedName) {
		if (type == null)
			return null;
		if (qualifiedName.equals(getFullyQualifiedName(type)))
			return type;
		ITypeBinding found = findSupertype(type.getSuperclass(), qualifiedName);
		ITypeBinding[] interfaces = type.getInterfaces();
		for (int i = 0; found == null && i < interfaces.length; i++)
			found = findSupertype(interfaces[i], qualifiedName);
		return found;
	}

	/**
	 * Answers whether a value of the first type can be passed for a parameter of the second:
	 * identity, widening, boxing and unboxing conversions.
	 */
	public static boolean isValidMethodInvocationConversion(ITypeBinding argumentType, ITypeBinding parameterType) {
		if (argumentType == null || parameterType == null)
			return false;
		if (argumentType.isNullType())
			return !parameterType.isPrimitive();
		return argumentType.isAssignmentCompatible(parameterType);
	}

	// ------------------------------------------------------------------------------------------
	// Modifiers
	// ------------------------------------------------------------------------------------------

	/**
	 * Answers whether the modifiers give package (default) visibility.
	 */
	public static boolean isPackage(int modifiers) {
		return !Modifier.isPublic(modifiers) && !Modifier.isProtected(modifiers) && !Modifier.isPrivate(modifiers);
	}

	/**
	 * Answers "public", "protected", "private" or "package".
	 */
	public static String getVisibilityName(int modifiers) {
		if (Modifier.isPublic(modifiers))
			return "public";
		if (Modifier.isProtected(modifiers))
			return "protected";
		if (Modifier.isPrivate(modifiers))
			return "private";
		return "package";
	}

	public static boolean isStatic(BodyDeclaration declaration) {
		return Modifier.isStatic(declaration.getModifiers());
	}

	public static boolean isFinal(BodyDeclaration declaration) {
		return Modifier.isFinal(declaration.getModifiers());
	}

	/**
	 * Answers whether the method is declared abstract or is an interface method without a body.
	 */
	public static boolean isAbstract(MethodDeclaration method) {
		return Modifier.isAbstract(method.getModifiers())
			|| (method.getBody() == null && !Modifier.isNative(method.getModifiers()) && isDeclaredInInterface(method));
	}

	/**
	 * Answers whether the member is declared directly in an interface.
	 */
	public static boolean isDeclaredInInterface(BodyDeclaration declaration) {
		ASTNode parent = declaration.getParent();
		return parent instanceof TypeDeclaration && ((TypeDeclaration) parent).isInterface();
	}

	/**
	 * Answers whether the method is "public static void main(String[])".
	 */
	public static boolean isMainMethod(MethodDeclaration method) {
		int modifiers = method.getModifiers();
		if (!method.getName().getIdentifier().equals("main") || !Modifier.isPublic(modifiers) || !Modifier.isStatic(modifiers)
			|| method.isConstructor() || !isVoid(getReturnType(method)) || method.parameters().size() != 1)
			return false;
		SingleVariableDeclaration parameter = (SingleVariableDeclaration) method.parameters().get(0);
		String type = parameter.getType().toString();
		int dimensions = parameter.getExtraDimensions() + (parameter.isVarargs() ? 1 : 0);
		return (dimensions == 0 && (type.equals("String[]") || type.equals("java.lang.String[]")))
			|| (dimensions == 1 && (type.equals("String") || type.equals("java.lang.String")));
	}

	/**
	 * Answers whether the method is a getter: "getX()" answering a value, or "isX()" answering a
	 * boolean.
	 */
	public static boolean isGetter(MethodDeclaration method) {
		if (method.isConstructor() || !method.parameters().isEmpty())
			return false;
		String name = method.getName().getIdentifier();
		Type returnType = getReturnType(method);
		if (name.startsWith("get") && name.length() > 3)
			return !isVoid(returnType);
		return name.startsWith("is") && name.length() > 2 && isBoolean(returnType);
	}

	/**
	 * Answers whether the method is a setter: "setX(value)" answering nothing.
	 */
	public static boolean isSetter(MethodDeclaration method) {
		String name = method.getName().getIdentifier();
		return !method.isConstructor() && name.startsWith("set") && name.length() > 3
			&& method.parameters().size() == 1 && isVoid(getReturnType(method));
	}

	/**
	 * Answers whether the statement does nothing: an empty statement or a block holding only such
	 * statements.
	 */
	public static boolean isEmptyStatement(Statement statement) {
		if (statement == null || statement instanceof EmptyStatement)
			return true;
		if (!(statement instanceof Block))
			return false;
		for (Iterator i = ((Block) statement).statements().iterator(); i.hasNext();) {
			if (!isEmptyStatement((Statement) i.next()))
				return false;
		}
		return true;
	}

	// ------------------------------------------------------------------------------------------
	// Enclosing nodes
	// ------------------------------------------------------------------------------------------

	/**
	 * Answers whether the node is the given parent or lies inside it.
	 */
	public static boolean isEqualOrParentOf(ASTNode parent, ASTNode node) {
		if (parent == null)
			return false;
		for (ASTNode current = node; current != null; current = current.getParent()) {
			if (current == parent)
				return true;
		}
		return false;
	}

	/**
	 * Answers the innermost node that holds both nodes, or null when they are in different trees.
	 */
	public static ASTNode getCommonParent(ASTNode first, ASTNode second) {
		for (ASTNode current = first; current != null; current = current.getParent()) {
			if (isEqualOrParentOf(current, second))
				return current;
		}
		return null;
	}

	private static ASTNode getAncestor(ASTNode node, Class type) {
		ASTNode current = node == null ? null : node.getParent();
		while (current != null && !type.isInstance(current))
			current = current.getParent();
		return current;
	}

	private static ASTNode getSelfOrAncestor(ASTNode node, Class type) {
		return type.isInstance(node) ? node : getAncestor(node, type);
	}

	public static MethodDeclaration getEnclosingMethod(ASTNode node) {
		return (MethodDeclaration) getAncestor(node, MethodDeclaration.class);
	}

	/**
	 * Answers the method declaration itself or the one that holds the node.
	 */
	public static MethodDeclaration getMethod(ASTNode node) {
		return (MethodDeclaration) getSelfOrAncestor(node, MethodDeclaration.class);
	}

	public static BodyDeclaration getEnclosingBodyDeclaration(ASTNode node) {
		return (BodyDeclaration) getAncestor(node, BodyDeclaration.class);
	}

	public static Block getEnclosingBlock(ASTNode node) {
		return (Block) getAncestor(node, Block.class);
	}

	/**
	 * Answers the block itself or the one that holds the node.
	 */
	public static Block getBlock(ASTNode node) {
		return (Block) getSelfOrAncestor(node, Block.class);
	}

	/**
	 * Answers the statement itself or the innermost one that holds the node.
	 */
	public static Statement getStatement(ASTNode node) {
		return (Statement) getSelfOrAncestor(node, Statement.class);
	}

	/**
	 * Answers the statement of the block that holds the node, or null when the block does not
	 * hold it.
	 */
	public static Statement getStatementWithinBlock(ASTNode node, Block block) {
		for (ASTNode current = node; current != null; current = current.getParent()) {
			if (current.getParent() == block)
				return current instanceof Statement ? (Statement) current : null;
		}
		return null;
	}

	/**
	 * Answers the innermost type declaration or anonymous class that holds the node.
	 */
	public static ASTNode getEnclosingType(ASTNode node) {
		ASTNode current = node == null ? null : node.getParent();
		while (current != null && !(current instanceof AbstractTypeDeclaration) && !(current instanceof AnonymousClassDeclaration))
			current = current.getParent();
		return current;
	}

	/**
	 * Answers the innermost class or interface declaration that holds the node, not the node
	 * itself.
	 */
	public static TypeDeclaration getEnclosingTypeDeclaration(ASTNode node) {
		return (TypeDeclaration) getAncestor(node, TypeDeclaration.class);
	}

	/**
	 * Answers the binding of the innermost type or anonymous class that holds the node.
	 */
	public static ITypeBinding getEnclosingTypeBinding(ASTNode node) {
		ASTNode type = getEnclosingType(node);
		if (type instanceof AbstractTypeDeclaration)
			return ((AbstractTypeDeclaration) type).resolveBinding();
		if (type instanceof AnonymousClassDeclaration)
			return ((AnonymousClassDeclaration) type).resolveBinding();
		return null;
	}

	public static CompilationUnit getCompilationUnit(ASTNode node) {
		ASTNode root = node.getRoot();
		return root instanceof CompilationUnit ? (CompilationUnit) root : null;
	}

	/**
	 * Answers the methods declared in the anonymous class.
	 */
	public static MethodDeclaration[] getMethods(AnonymousClassDeclaration declaration) {
		ArrayList methods = new ArrayList();
		for (Iterator i = declaration.bodyDeclarations().iterator(); i.hasNext();) {
			Object each = i.next();
			if (each instanceof MethodDeclaration)
				methods.add(each);
		}
		return (MethodDeclaration[]) methods.toArray(new MethodDeclaration[methods.size()]);
	}

	// ------------------------------------------------------------------------------------------
	// Look-ups
	// ------------------------------------------------------------------------------------------

	/**
	 * Answers the method of the type (or of a supertype) whose signature is given as
	 * "name(type,type)"; null when there is none.
	 */
	public static IMethodBinding findMethod(ITypeBinding type, String signature) {
		if (type == null)
			return null;
		IMethodBinding[] methods = type.getDeclaredMethods();
		for (int i = 0; i < methods.length; i++) {
			if (matchesSignature(methods[i].getName(), getParameterTypeNames(methods[i].getMethodDeclaration()), signature))
				return methods[i];
		}
		IMethodBinding found = findMethod(type.getSuperclass(), signature);
		ITypeBinding[] interfaces = type.getInterfaces();
		for (int i = 0; found == null && i < interfaces.length; i++)
			found = findMethod(interfaces[i], signature);
		return found;
	}

	/**
	 * Answers the method of the type (or of a supertype) that the invocation calls by name and
	 * parameter types; null when there is none.
	 */
	public static IMethodBinding findMethod(ITypeBinding type, MethodInvocation invocation) {
		IMethodBinding invoked = invocation.resolveMethodBinding();
		if (invoked == null)
			return null;
		return findMethod(type, computeSignature(invoked.getMethodDeclaration(), true));
	}

	/**
	 * Answers the method of the declaration whose signature is given as "name(type,type)".
	 */
	public static MethodDeclaration findMethod(AbstractTypeDeclaration type, String signature) {
		return findMethod(type.bodyDeclarations(), signature);
	}

	/**
	 * Answers the method among the body declarations whose signature is given as
	 * "name(type,type)".
	 */
	public static MethodDeclaration findMethod(List declarations, String signature) {
		for (Iterator i = declarations.iterator(); i.hasNext();) {
			Object each = i.next();
			if (each instanceof MethodDeclaration) {
				MethodDeclaration method = (MethodDeclaration) each;
				if (matchesSignature(method.getName().getIdentifier(), getParameterTypeNames(method), signature))
					return method;
			}
		}
		return null;
	}

	/**
	 * Answers the method of the type that the invocation calls, or null.
	 */
	public static MethodDeclaration findMethod(TypeDeclaration type, MethodInvocation invocation) {
		if (type == null)
			return null;
		MethodDeclaration[] methods = type.getMethods();
		for (int i = 0; i < methods.length; i++) {
			if (couldBeInvocation(invocation, methods[i]))
				return methods[i];
		}
		return null;
	}

	/**
	 * Answers the Java model method of the type that the declaration declares, or null.
	 */
	public static IMethod findMethod(IType type, MethodDeclaration declaration) {
		if (type == null)
			return null;
		List parameters = declaration.parameters();
		String[] parameterSignatures = new String[parameters.size()];
		for (int i = 0; i < parameterSignatures.length; i++) {
			SingleVariableDeclaration parameter = (SingleVariableDeclaration) parameters.get(i);
			String typeName = parameter.getType().toString();
			for (int d = parameter.getExtraDimensions() + (parameter.isVarargs() ? 1 : 0); d > 0; d--)
				typeName += "[]";
			parameterSignatures[i] = Signature.createTypeSignature(typeName, false);
		}
		IMethod method = type.getMethod(declaration.getName().getIdentifier(), parameterSignatures);
		if (method.exists())
			return method;
		// Fall back to the erasures of the parameter types, compared by simple name.
		try {
			IMethod[] methods = type.getMethods();
			for (int i = 0; i < methods.length; i++) {
				if (methods[i].getElementName().equals(declaration.getName().getIdentifier())
					&& sameSimpleTypes(methods[i].getParameterTypes(), parameterSignatures))
					return methods[i];
			}
		} catch (JavaModelException e) {
			// no match
		}
		return null;
	}

	private static boolean sameSimpleTypes(String[] first, String[] second) {
		if (first.length != second.length)
			return false;
		for (int i = 0; i < first.length; i++) {
			String firstName = Signature.getSimpleName(Signature.toString(Signature.getTypeErasure(first[i])));
			String secondName = Signature.getSimpleName(Signature.toString(Signature.getTypeErasure(second[i])));
			if (!firstName.equals(secondName))
				return false;
		}
		return true;
	}

	/**
	 * Answers the method of the type (or of a supertype) with the given name whose parameters
	 * accept arguments of the given types; null when there is none.
	 */
	public static IMethodBinding findMethodMatching(ITypeBinding type, String name, ITypeBinding[] argumentTypes) {
		if (type == null)
			return null;
		IMethodBinding[] methods = type.getDeclaredMethods();
		for (int i = 0; i < methods.length; i++) {
			ITypeBinding[] parameters = methods[i].getParameterTypes();
			if (!methods[i].getName().equals(name) || parameters.length != argumentTypes.length)
				continue;
			boolean matches = true;
			for (int j = 0; matches && j < parameters.length; j++)
				matches = isValidMethodInvocationConversion(argumentTypes[j], parameters[j]);
			if (matches)
				return methods[i];
		}
		IMethodBinding found = findMethodMatching(type.getSuperclass(), name, argumentTypes);
		ITypeBinding[] interfaces = type.getInterfaces();
		for (int i = 0; found == null && i < interfaces.length; i++)
			found = findMethodMatching(interfaces[i], name, argumentTypes);
		return found;
	}

	/**
	 * Answers whether the invocation could call the declared method: the same method binding
	 * when both resolve, else the same name and number of arguments.
	 */
	public static boolean couldBeInvocation(MethodInvocation invocation, MethodDeclaration declaration) {
		if (declaration == null || !invocation.getName().getIdentifier().equals(declaration.getName().getIdentifier()))
			return false;
		IMethodBinding invoked = invocation.resolveMethodBinding();
		IMethodBinding declared = declaration.resolveBinding();
		if (invoked != null && declared != null)
			return invoked.getMethodDeclaration().getKey().equals(declared.getKey());
		return invocation.arguments().size() == declaration.parameters().size();
	}

	/**
	 * Answers the first method of a superclass or interface that the method overrides, or null.
	 */
	public static IMethodBinding findOverriddenMethod(IMethodBinding method) {
		IMethodBinding[] overridden = findOverriddenMethods(method);
		return overridden.length > 0 ? overridden[0] : null;
	}

	/**
	 * Answers the methods of the superclasses and interfaces, at any depth, that the method
	 * overrides, nearest superclass first.
	 */
	public static IMethodBinding[] findOverriddenMethods(IMethodBinding method) {
		ArrayList result = new ArrayList();
		if (method != null && !method.isConstructor() && !Modifier.isStatic(method.getModifiers())) {
			ITypeBinding type = method.getDeclaringClass();
			HashSet visited = new HashSet();
			addOverriddenMethods(result, visited, type.getSuperclass(), method);
			ITypeBinding[] interfaces = type.getInterfaces();
			for (int i = 0; i < interfaces.length; i++)
				addOverriddenMethods(result, visited, interfaces[i], method);
		}
		return (IMethodBinding[]) result.toArray(new IMethodBinding[result.size()]);
	}

	private static void addOverriddenMethods(List result, HashSet visited, ITypeBinding type, IMethodBinding method) {
		if (type == null || !visited.add(type.getErasure().getKey()))
			return;
		IMethodBinding[] methods = type.getDeclaredMethods();
		for (int i = 0; i < methods.length; i++) {
			if (method.overrides(methods[i]) && !result.contains(methods[i]))
				result.add(methods[i]);
		}
		addOverriddenMethods(result, visited, type.getSuperclass(), method);
		ITypeBinding[] interfaces = type.getInterfaces();
		for (int i = 0; i < interfaces.length; i++)
			addOverriddenMethods(result, visited, interfaces[i], method);
	}

	/**
	 * Answers whether the method overrides a method of a superclass or interface.
	 */
	public static boolean overridesMethod(IMethodBinding method) {
		return findOverriddenMethod(method) != null;
	}

	/**
	 * Answers the method of a supertype (in the type hierarchy) that the Java model method
	 * overrides, or null.
	 */
	public static IMethod findOverriddenMethod(IMethod method) {
		try {
			int flags = method.getFlags();
			if (method.isConstructor() || org.eclipse.jdt.core.Flags.isStatic(flags) || org.eclipse.jdt.core.Flags.isPrivate(flags))
				return null;
			IType type = method.getDeclaringType();
			ITypeHierarchy hierarchy = type.newSupertypeHierarchy(null);
			IType[] supertypes = hierarchy.getAllSupertypes(type);
			for (int i = 0; i < supertypes.length; i++) {
				IMethod[] methods = supertypes[i].getMethods();
				for (int j = 0; j < methods.length; j++) {
					if (methods[j].getElementName().equals(method.getElementName())
						&& !org.eclipse.jdt.core.Flags.isPrivate(methods[j].getFlags())
						&& sameSimpleTypes(methods[j].getParameterTypes(), method.getParameterTypes()))
						return methods[j];
				}
			}
		} catch (JavaModelException e) {
			// no hierarchy, so nothing is overridden
		}
		return null;
	}

	/**
	 * Answers the field of the type (or of a supertype) with the given name, or null.
	 */
	public static IVariableBinding findField(ITypeBinding type, String name) {
		if (type == null)
			return null;
		IVariableBinding[] fields = type.getDeclaredFields();
		for (int i = 0; i < fields.length; i++) {
			if (fields[i].getName().equals(name))
				return fields[i];
		}
		IVariableBinding found = findField(type.getSuperclass(), name);
		ITypeBinding[] interfaces = type.getInterfaces();
		for (int i = 0; found == null && i < interfaces.length; i++)
			found = findField(interfaces[i], name);
		return found;
	}

	/**
	 * Answers the fragment of a field declaration of the type that declares the field, or null.
	 */
	public static VariableDeclarationFragment findFieldVariableDeclarationFragment(TypeDeclaration type, IVariableBinding field) {
		if (type == null || field == null)
			return null;
		FieldDeclaration[] fields = type.getFields();
		for (int i = 0; i < fields.length; i++) {
			for (Iterator j = fields[i].fragments().iterator(); j.hasNext();) {
				VariableDeclarationFragment fragment = (VariableDeclarationFragment) j.next();
				IVariableBinding binding = fragment.resolveBinding();
				if (binding != null ? binding.isEqualTo(field.getVariableDeclaration()) : fragment.getName().getIdentifier().equals(field.getName()))
					return fragment;
			}
		}
		return null;
	}

	/**
	 * Answers the declaration of the type, at any depth of the compilation unit, or null.
	 */
	public static AbstractTypeDeclaration findTypeDeclaration(CompilationUnit unit, ITypeBinding type) {
		if (type == null)
			return null;
		ASTNode node = unit.findDeclaringNode(type.getErasure());
		if (node instanceof AbstractTypeDeclaration)
			return (AbstractTypeDeclaration) node;
		return findTypeDeclaration(unit, getFullyQualifiedName(type));
	}

	/**
	 * Answers the declaration, at any depth of the compilation unit, of the type with the given
	 * qualified name, or null.
	 */
	public static AbstractTypeDeclaration findTypeDeclaration(CompilationUnit unit, final String qualifiedName) {
		final AbstractTypeDeclaration[] result = new AbstractTypeDeclaration[1];
		unit.accept(new GenericVisitor() {
			protected boolean visitNode(ASTNode node) {
				if (result[0] != null)
					return false;
				if (node instanceof AbstractTypeDeclaration && qualifiedName.equals(getFullyQualifiedName((AbstractTypeDeclaration) node)))
					result[0] = (AbstractTypeDeclaration) node;
				return result[0] == null;
			}
		});
		return result[0];
	}

	/**
	 * Answers the declaration node of the Java model element in the compilation unit, or null.
	 */
	public static ASTNode getASTNode(CompilationUnit unit, IJavaElement element) {
		try {
			if (!(element instanceof org.eclipse.jdt.core.ISourceReference))
				return null;
			ISourceRange range = element instanceof org.eclipse.jdt.core.IMember
				? ((org.eclipse.jdt.core.IMember) element).getNameRange()
				: ((org.eclipse.jdt.core.ISourceReference) element).getSourceRange();
			ASTNode node = org.eclipse.jdt.core.dom.NodeFinder.perform(unit, range.getOffset(), range.getLength());
			while (node != null && !(node instanceof BodyDeclaration))
				node = node.getParent();
			return node;
		} catch (JavaModelException e) {
			return null;
		}
	}

	/**
	 * Answers the innermost Java model element of the compilation unit at the node (for a
	 * declaration, the element it declares), or null.
	 */
	public static IJavaElement getJavaElement(ICompilationUnit unit, ASTNode node) {
		int position = node.getStartPosition();
		if (node instanceof AbstractTypeDeclaration)
			position = ((AbstractTypeDeclaration) node).getName().getStartPosition();
		else if (node instanceof MethodDeclaration)
			position = ((MethodDeclaration) node).getName().getStartPosition();
		else if (node instanceof VariableDeclaration)
			position = ((VariableDeclaration) node).getName().getStartPosition();
		else if (node instanceof FieldDeclaration && !((FieldDeclaration) node).fragments().isEmpty())
			position = ((VariableDeclarationFragment) ((FieldDeclaration) node).fragments().get(0)).getName().getStartPosition();
		try {
			return unit.getElementAt(position);
		} catch (JavaModelException e) {
			return null;
		}
	}

	public static IJavaElement getJavaElement(ICompilationUnit unit, IBinding binding) {
		return binding == null ? null : binding.getJavaElement();
	}

	// ------------------------------------------------------------------------------------------
	// Variables and assignments
	// ------------------------------------------------------------------------------------------

	/**
	 * Answers the declaration of the variable the name refers to, when it is in the same
	 * compilation unit; else null.
	 */
	public static VariableDeclaration getVariableDeclaration(SimpleName name) {
		IBinding binding = name.resolveBinding();
		if (!(binding instanceof IVariableBinding))
			return null;
		CompilationUnit unit = getCompilationUnit(name);
		ASTNode declaration = unit == null ? null : unit.findDeclaringNode(((IVariableBinding) binding).getVariableDeclaration());
		return declaration instanceof VariableDeclaration ? (VariableDeclaration) declaration : null;
	}

	/**
	 * Answers every assignment to the variable in the compilation unit, in source order.
	 */
	public static List getAllAssignmentsTo(CompilationUnit unit, final IVariableBinding variable) {
		final ArrayList assignments = new ArrayList();
		if (unit == null || variable == null)
			return assignments;
		final IVariableBinding declaration = variable.getVariableDeclaration();
		unit.accept(new org.eclipse.jdt.core.dom.ASTVisitor() {
			public void endVisit(Assignment node) {
				IVariableBinding assigned = getVariableBinding(node.getLeftHandSide());
				if (assigned != null && assigned.getVariableDeclaration().isEqualTo(declaration))
					assignments.add(node);
			}
		});
		return assignments;
	}

	/**
	 * Answers the node (assignment or variable declaration) that last gave the variable named a
	 * value before the name, searching the statements before it in each enclosing block and the
	 * methods they call; null when none is found.
	 */
	public static ASTNode getMostRecentAssignment(SimpleName name) {
		String identifier = name.getIdentifier();
		HashSet visitedMethods = new HashSet();
		ASTNode child = name;
		ASTNode parent = name.getParent();
		while (parent != null) {
			if (parent instanceof Block) {
				Block block = (Block) parent;
				int index = block.statements().indexOf(child);
				ASTNode result = index > 0 ? findMostRecentAssignmentInBlock(identifier, block, index, visitedMethods) : null;
				if (result != null)
					return result;
			}
			if (parent instanceof BodyDeclaration)
				return null;
			child = parent;
			parent = parent.getParent();
		}
		return null;
	}

	/**
	 * Answers the last node among the statements of the block before the given index (all of
	 * them for -1) that gives the identifier a value, or null.
	 */
	public static ASTNode findMostRecentAssignmentInBlock(String identifier, Block block, int statementIndex, HashSet visitedMethods) {
		List statements = block.statements();
		int last = statementIndex < 0 ? statements.size() - 1 : statementIndex - 1;
		for (int i = last; i >= 0; i--) {
			Statement statement = (Statement) statements.get(i);
			ASTNode[] results = new ASTNode[1];
			statement.accept(new MostRecentAssignmentVisitor(results, visitedMethods, identifier, statement));
			if (results[0] != null)
				return results[0];
		}
		return null;
	}
}
