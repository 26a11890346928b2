/*
 * Script type for Java types, whose values are either a JDT IType found in the model or a String
 * holding a type name such as "int", "void" or a name that was not resolved. definesField lists
 * the field names a script may read, and getField computes each one from the value. Names,
 * packages and the default return expression work for both forms, while interfaces, members,
 * modifiers and constructors need an IType and otherwise raise EvaluationException. List fields
 * wrap each element in a TypedValue of FIELD_TYPE, METHOD_TYPE or INTERFACE_TYPE and tag the list
 * with a type from TypeManager.getType. Field names not handled here fall back to Type.
 */
package com.lanrivia.assist.eclipse.pattern.script;

import com.lanrivia.assist.eclipse.core.jdt.JdtModelUtils;
import com.lanrivia.assist.eclipse.pattern.core.PatternPreferences;
import com.lanrivia.assist.eclipse.pattern.descriptor.java.AbstractDescriptor;
import com.lanrivia.eclipse.debug.Logger;

import java.util.ArrayList;

import org.eclipse.jdt.core.Flags;
import org.eclipse.jdt.core.IField;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;

public class TypeType extends Type {

	/**
	 * Read only by isPrimitive. "void" is absent, so isPrimitive is false for it, and isVoid
	 * covers that case instead.
	 */
	private static String[] PRIMITIVE_TYPES= new String[] {
		"int",
		"boolean",
		"byte",
		"char",
		"short",
		"long",
		"float",
		"double",
	};

	/**
	 * The default name "type" is the same key TypeManager.getType maps to TYPE_TYPE. The
	 * name-taking constructor lets another name be passed to Type.
	 */
	public TypeType() {
		this("type");
	}
	
	public TypeType(String name) {
		super(name);
	}
	
	/**
	 * @see Type#isValid(Object)
	 */
	public boolean isValid(Object value) {
		// Only the two representations this type understands count as valid. Any other object,
		// including null, is rejected.
		return
			(value instanceof IType) ||
			(value instanceof String);
	}
	
	/**
	 * @see Type#definesField(String)
	 */
	public boolean definesField(String fieldName) {
		// This list must stay in step with the branches of getField. A name listed here but
		// handled there by no branch falls through to super.getField.
		return
			"name".equals(fieldName) ||
			"fullName".equals(fieldName) ||
			"package".equals(fieldName) ||
			"packageName".equals(fieldName) ||
			"returnExpression".equals(fieldName) ||
			"exists".equals(fieldName) ||
			"isVoid".equals(fieldName) ||
			"isPrimitive".equals(fieldName) ||
			"interfaceNames".equals(fieldName) ||
			"interfaces".equals(fieldName) ||
			"fields".equals(fieldName) ||
			"constructors".equals(fieldName) ||
			"methods".equals(fieldName) ||
			"publicMethods".equals(fieldName) ||
			"isStatic".equals(fieldName) ||
			"isPublic".equals(fieldName) ||
			"isPrivate".equals(fieldName) ||
			"isProtected".equals(fieldName) ||
			"isAbstract".equals(fieldName) ||
			"isFinal".equals(fieldName) ||
			"hasPublicConstructor".equals(fieldName) ||
			"hasPublicNoArgumentConstructor".equals(fieldName) ||
			super.definesField(fieldName);
	}

	/**
	 * @see Type#getField(String, Object)
	 */
	public TypedValue getField(String fieldName, Object value) throws EvaluationException {
		if ("name".equals(fieldName)) {
			// For an IType this is the element name. For a String it is the simple-name helper
			// applied to the string.
			return new TypedValue(TypeManager.STRING_TYPE, getName(value));
		}
		
		if ("fullName".equals(fieldName)) {
			return new TypedValue(TypeManager.STRING_TYPE, getFullyQualifiedName(value));
		}
		
		if ("package".equals(fieldName)) {
			// An IType yields its package fragment, but a String value yields the package name as
			// a String, so a PACKAGE_TYPE value can be either.
			return new TypedValue(TypeManager.PACKAGE_TYPE, getPackage(value));
		}
		
		if ("packageName".equals(fieldName)) {
			return new TypedValue(TypeManager.STRING_TYPE, getNameOfPackage(value));
		}
		
		if ("returnExpression".equals(fieldName)) {
			return new TypedValue(TypeManager.STRING_TYPE, getDefaultReturnExpression(value));
		}
		
		if ("exists".equals(fieldName)) {
			// True only for model types. Primitive names and unresolved names held as Strings
			// report false.
			boolean exists= value instanceof IType;
			return new TypedValue(TypeManager.BOOLEAN_TYPE, exists ? Boolean.TRUE : Boolean.FALSE);
		}
		
		if ("isVoid".equals(fieldName)) {
			// Only the String "void" counts, so an IType is never void.
			boolean isVoid= (value instanceof String) && ((String) value).equals("void");
			return new TypedValue(TypeManager.BOOLEAN_TYPE, isVoid ? Boolean.TRUE : Boolean.FALSE);
		}
		
		if ("isPrimitive".equals(fieldName)) {
			boolean isPrimitive= false;
			if (value instanceof String) {
				String typeName= (String) value;
				// The loop does not stop early but simply ORs every comparison: "long" gives true,
				// while "java.lang.Long" or any IType gives false.
				for (int k= 0; k < PRIMITIVE_TYPES.length; k++) {
					isPrimitive= isPrimitive || PRIMITIVE_TYPES[k].equals(typeName);
				}
			}
			return new TypedValue(TypeManager.BOOLEAN_TYPE, isPrimitive ? Boolean.TRUE : Boolean.FALSE);
		}
		
		if ("interfaceNames".equals(fieldName)) {
			// The names come back as written in the type's source. A String value and a
			// JavaModelException both end in the same "Undefined type" exception below.
			try {
				if (value instanceof IType) {
					return asListOfString(((IType) value).getSuperInterfaceNames());
				}
			}
			catch (JavaModelException e) {
			}
			throw new EvaluationException("Undefined type " + value);
		}
		
		if ("interfaces".equals(fieldName)) {
			try {
				if (value instanceof IType) {
					// Each interface name is resolved relative to the type itself. Names that
					// cannot be resolved are logged and left out by asListOfInterfaces.
					return asListOfInterfaces(((IType) value).getSuperInterfaceNames(), (IType) value);
				}
			}
			catch (JavaModelException e) {
			}
			throw new EvaluationException("Undefined type " + value);
		}
		
		if ("fields".equals(fieldName)) {
			try {
				if (value instanceof IType) {
					// The filter keeps every field, so the list holds all fields getFields
					// returns, in that order.
					return asListOfField(((IType) value).getFields(), new FieldFilter() {
						public boolean preserve(IField field) {
							return true;
						}
					});
				}
			}
			catch (JavaModelException e) {
			}
			throw new EvaluationException("Undefined type " + value);
		}
		
		if ("constructors".equals(fieldName)) {
			try {
				if (value instanceof IType) {
					// Keeps only constructors. A method whose constructor test throws is dropped
					// instead of failing the evaluation.
					return asListOfMethod(((IType) value).getMethods(), new MethodFilter() {
						public boolean preserve(IMethod method) {
							try {
								return method.isConstructor();
							}
							catch (JavaModelException e) {
								return false;
							}
						}
					});
				}
			}
			catch (JavaModelException e) {
			}
			throw new EvaluationException("Undefined type " + value);
		}
		
		if ("methods".equals(fieldName)) {
			try {
				if (value instanceof IType) {
					// Keeps the non-constructors. A method whose check throws is dropped here too,
					// so it appears in neither list.
					return asListOfMethod(((IType) value).getMethods(), new MethodFilter() {
						public boolean preserve(IMethod method) {
							try {
								return !method.isConstructor();
							}
							catch (JavaModelException e) {
								return false;
							}
						}
					});
				}
			}
			catch (JavaModelException e) {
			}
			throw new EvaluationException("Undefined type " + value);
		}
		
		if ("publicMethods".equals(fieldName)) {
			try {
				if (value instanceof IType) {
					// Keeps non-constructors whose flags mark them public. An error reading either
					// property drops the method.
					return asListOfMethod(((IType) value).getMethods(), new MethodFilter() {
						public boolean preserve(IMethod method) {
							try {
								return !method.isConstructor() && Flags.isPublic(method.getFlags());
							}
							catch (JavaModelException e) {
								return false;
							}
						}
					});
				}
			}
			catch (JavaModelException e) {
			}
			throw new EvaluationException("Undefined type " + value);
		}
		
		// The flag branches expect an IType. If the model fails to read the flags, the type is
		// reported as undefined.
		if ("isStatic".equals(fieldName)) {
			try {
				IType type= toType(value);
				int flags= type.getFlags();
				return new TypedValue(TypeManager.BOOLEAN_TYPE, Flags.isStatic(flags) ? Boolean.TRUE : Boolean.FALSE);
			}
			catch (JavaModelException e) {
				throw new EvaluationException("Undefined type " + value);
			}
		} else if ("isPublic".equals(fieldName)) {
			try {
				IType type= toType(value);
				int flags= type.getFlags();
				return new TypedValue(TypeManager.BOOLEAN_TYPE, Flags.isPublic(flags) ? Boolean.TRUE : Boolean.FALSE);
			}
			catch (JavaModelException e) {
				throw new EvaluationException("Undefined type " + value);
			}
		} else if ("isPrivate".equals(fieldName)) {
			try {
				IType type= toType(value);
				int flags= type.getFlags();
				return new TypedValue(TypeManager.BOOLEAN_TYPE, Flags.isPrivate(flags) ? Boolean.TRUE : Boolean.FALSE);
			}
			catch (JavaModelException e) {
				throw new EvaluationException("Undefined type " + value);
			}
		} else if ("isProtected".equals(fieldName)) {
			try {
				IType type= toType(value);
				int flags= type.getFlags();
				return new TypedValue(TypeManager.BOOLEAN_TYPE, Flags.isProtected(flags) ? Boolean.TRUE : Boolean.FALSE);
			}
			catch (JavaModelException e) {
				throw new EvaluationException("Undefined type " + value);
			}
		} else if ("isAbstract".equals(fieldName)) {
			try {
				IType type= toType(value);
				int flags= type.getFlags();
				return new TypedValue(TypeManager.BOOLEAN_TYPE, Flags.isAbstract(flags) ? Boolean.TRUE : Boolean.FALSE);
			}
			catch (JavaModelException e) {
				throw new EvaluationException("Undefined type " + value);
			}
		} else if ("isFinal".equals(fieldName)) {
			try {
				IType type= toType(value);
				int flags= type.getFlags();
				return new TypedValue(TypeManager.BOOLEAN_TYPE, Flags.isFinal(flags) ? Boolean.TRUE : Boolean.FALSE);
			}
			catch (JavaModelException e) {
				throw new EvaluationException("Undefined type " + value);
			}
		} else if ("hasPublicConstructor".equals(fieldName)) {
			try {
				// The result is true when getMethods reports no constructors at all, or when at
				// least one constructor is public. A type whose only constructor is private gives
				// false.
				IType type= toType(value);
				IMethod[] methods= type.getMethods();
				boolean hasPublicConstructor= false;
				boolean hasConstructors= false;
				for (int k= 0; k < methods.length; k++) {
					if (methods[k].isConstructor()) {
						hasConstructors= true;
						if (Flags.isPublic(methods[k].getFlags())) {
							hasPublicConstructor= true;
						}
					}
				}
				
				return new TypedValue(TypeManager.BOOLEAN_TYPE, (!hasConstructors || hasPublicConstructor) ? Boolean.TRUE : Boolean.FALSE);
			}
			catch (JavaModelException e) {
				throw new EvaluationException("Undefined type " + value);
			}
		} else if ("hasPublicNoArgumentConstructor".equals(fieldName)) {
			try {
				IType type= toType(value);
				IMethod[] methods= type.getMethods();
				boolean hasPublicNoArgConstructor= false;
				boolean hasConstructors= false;
				for (int k= 0; k < methods.length; k++) {
					if (methods[k].isConstructor()) {
						hasConstructors= true;
						// A constructor must be both public and parameterless. A type whose only
						// constructor is public Foo(int) gives false, while one that declares no
						// constructors gives true.
						if (Flags.isPublic(methods[k].getFlags()) && methods[k].getParameterTypes().length == 0) {
							hasPublicNoArgConstructor= true;
						}
					}
				}
				
				return new TypedValue(TypeManager.BOOLEAN_TYPE, (!hasConstructors || hasPublicNoArgConstructor) ? Boolean.TRUE : Boolean.FALSE);
			}
			catch (JavaModelException e) {
				throw new EvaluationException("Undefined type " + value);
			}
		}
		
		// Any field not matched above is left to Type, which handles its own fields or fails.
		return super.getField(fieldName, value);
	}

	/**
	 * Gives the flag and constructor branches one place that rejects String values with the same
	 * "Undefined type" message.
	 */
	private IType toType(Object value) throws EvaluationException {
		if (value instanceof IType) {
			return (IType) value;
		}
		throw new EvaluationException("Undefined type " + value);
	}

	/**
	 * @see Type#toString(Object)
	 */
	public String toString(Object value) {
		// Printing must not throw, so a failure in getName is logged and shown as "--invalid--".
		try {
			return getName(value);
		} catch (EvaluationException e) {
			Logger.log(e);
			return "--invalid--";
		}
	}
	
	protected String getName(Object value) throws EvaluationException {
		if (value instanceof IType) {
			return ((IType) value).getElementName();
		} else if (value instanceof String) {
			return getSimpleName((String) value);
		} else {
			// Reached for any value that is neither an IType nor a String.
			throw new EvaluationException("Invalid type: value is an instance of " + value.getClass().getName());
		}
	}
	
	protected String getFullyQualifiedName(Object value) throws EvaluationException {
		if (value instanceof IType) {
			return ((IType) value).getFullyQualifiedName();
		} else if (value instanceof String) {
			return (String) value;
		} else {
			throw new EvaluationException("Invalid type: value is an instance of " + value.getClass().getName());
		}
	}
	
	protected String getNameOfPackage(Object value) throws EvaluationException {
		if (value instanceof IType) {
			// Both forms go through the inherited getPackageName, which is applied to the fully
			// qualified name.
			return getPackageName(((IType) value).getFullyQualifiedName());
		} else if (value instanceof String) {
			return getPackageName((String) value);
		} else {
			throw new EvaluationException("Invalid type: value is an instance of " + value.getClass().getName());
		}
	}
	
	protected Object getPackage(Object value) throws EvaluationException {
		if (value instanceof IType) {
			// JdtModelUtils supplies the package fragment that contains the type.
			return JdtModelUtils.getPackageFragment((IType) value);
		} else {
			return getNameOfPackage(value);
		}
	}

	protected String getDefaultReturnExpression(Object value) throws EvaluationException {
		// Under the default-value style, an IType or an unknown String name gives "return null", a
		// numeric primitive gives a zero literal of matching form (0L, 0.0F, 0.0), boolean gives
		// "return false", and void gives an empty string. Any style other than the two listed also
		// gives an empty string.
		int stubStyle= PatternPreferences.getStubBodyStyle();
		// 1: return a null/zero default value, 2: throw UnsupportedOperationException
		if (stubStyle == AbstractDescriptor.STUB_BODY_STYLE_DEFAULT_VALUE) {
			if (value instanceof IType) {
				return "return null";
			} else if (value instanceof String) {
				String simpleTypeName= (String) value;
				if (simpleTypeName.equals("byte")) {
					return "return 0";
				} else if (simpleTypeName.equals("char")) {
					return "return 0";
				} else if (simpleTypeName.equals("double")) {
					return "return 0.0";
				} else if (simpleTypeName.equals("float")) {
					return "return 0.0F";
				} else if (simpleTypeName.equals("int")) {
					return "return 0";
				} else if (simpleTypeName.equals("long")) {
					return "return 0L";
				} else if (simpleTypeName.equals("short")) {
					return "return 0";
				} else if (simpleTypeName.equals("boolean")) {
					return "return false";
				} else if (simpleTypeName.equals("void")) {
					return "";
				} else {
					return "return null";
				}
			} else {
				throw new EvaluationException("Invalid type: value is an instance of " + value.getClass().getName());
			}
		} else if (stubStyle == AbstractDescriptor.STUB_BODY_STYLE_UNSUPPORTED_OPERATION) {
			return "throw new UnsupportedOperationException()";
		} else {
			return "";
		}
	}
	
	/**
	 * Callbacks that choose which members asListOfField and asListOfMethod keep. Returning false
	 * omits the member.
	 */
	public static interface FieldFilter {
		public boolean preserve(IField field);
	}
	
	public static interface MethodFilter {
		public boolean preserve(IMethod method);
	}
	
	/**
	 * Keeps the order of the input array, with the capacity sized for the case where nothing is
	 * filtered. The list type is looked up through TypeManager on each call.
	 */
	protected TypedValue asListOfField(IField[] fields, FieldFilter filter) {
		int length= fields.length;
		ArrayList list= new ArrayList(length);
		for (int k= 0; k < length; k++) {
			if (filter.preserve(fields[k])) {
				list.add(new TypedValue(TypeManager.FIELD_TYPE, fields[k]));
			}
		}
		return new TypedValue(TypeManager.getType("list(field)"), list);
	}
	
	protected TypedValue asListOfMethod(IMethod[] methods, MethodFilter filter) {
		int length= methods.length;
		ArrayList list= new ArrayList(length);
		for (int k= 0; k < length; k++) {
			if (filter.preserve(methods[k])) {
				list.add(new TypedValue(TypeManager.METHOD_TYPE, methods[k]));
			}
		}
		return new TypedValue(TypeManager.getType("list(method)"), list);
	}
	
	/**
	 * resolveType failures are logged and skipped, so the list can be shorter than interfaceNames.
	 * Each resolved entry is tagged INTERFACE_TYPE.
	 */
	protected TypedValue asListOfInterfaces(String[] interfaceNames, IType referencingType) {
		int length= interfaceNames.length;
		ArrayList list= new ArrayList(length);
		for (int k= 0; k < length; k++) {
			try {
				IType it= resolveType(interfaceNames[k], referencingType);
				list.add(new TypedValue(TypeManager.INTERFACE_TYPE, it));
			}
			catch (EvaluationException exception) {
				Logger.log(exception);
			}
		}
		return new TypedValue(TypeManager.getType("list(interface)"), list);
	}
}
