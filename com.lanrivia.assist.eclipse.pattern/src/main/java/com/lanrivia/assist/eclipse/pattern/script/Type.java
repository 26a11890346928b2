/*
 * Abstract base for script value types: each has a display name, decides through isValid whether a
 * Java object belongs to it, and answers field lookups through definesField and getField.
 * Subclasses check their own field names first and pass the rest up, so an unknown name ends here
 * in an EvaluationException naming the field and the type. The protected helpers split qualified
 * names, wrap string arrays as list(string) values and resolve type names through the JDT model.
 */
package com.lanrivia.assist.eclipse.pattern.script;

import java.util.ArrayList;

import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;

/**
 * Type represents a type of value available to scripts
 */
public abstract class Type {
	protected String name;
	public Type(String name) {
		this.name = name;
	}
	public String getName() {
		return this.name;
	}
	public abstract boolean isValid(Object value);
	public boolean definesField(String fieldName) {
		if("isValid".equals(fieldName)) {
			return true;
		}
		return false;
	}
	public TypedValue getField(String fieldName, Object value) throws EvaluationException {
		if("isValid".equals(fieldName)) {
			// The isValid field reports whether this type accepts the value, using the subclass's
			// isValid.
			return new TypedValue(TypeManager.BOOLEAN_TYPE, this.isValid(value) ? Boolean.TRUE : Boolean.FALSE);
		}
		throw new EvaluationException("The field \"" + fieldName + "\" is not defined for values of type " + this.getName() + ".");
	}
	public String toString(Object value) {
		return value.toString();
	}
	public Object	valueFromString(String string) {
		// The default conversion keeps the text unchanged; subclasses may override this and
		// toString for their own textual form.
		return string;
	}
	protected String getSimpleName(String fullyQualifiedName) {
		// Splits at the last dot: "java.util.Map" gives "Map" here and "java.util" from
		// getPackageName. With no dot, the simple name is the whole string and the package is
		// empty.
		int dot = fullyQualifiedName.lastIndexOf('.');
		if(dot < 0) {
			return fullyQualifiedName;
		}
		return fullyQualifiedName.substring(dot + 1);
	}
	protected String getPackageName(String fullyQualifiedName) {
		int dot = fullyQualifiedName.lastIndexOf('.');
		if(dot < 0) {
			return "";
		}
		return fullyQualifiedName.substring(0, dot);
	}	
	protected TypedValue asListOfString(String[] strings) {
		int count = strings.length;
		ArrayList stringList = new ArrayList(count);
		for(int i = 0; i < count; i++) {
			// Each element becomes a string-typed value, and the list itself gets the type
			// TypeManager returns for list(string).
			stringList.add(new TypedValue(TypeManager.STRING_TYPE, strings[i]));
		}
		return new TypedValue(TypeManager.getType("list(string)"), stringList);
	}
	protected IType	resolveType(String typeName, IType withinType) throws EvaluationException {
		try {
			// Resolution must give exactly one match. No match, several matches, a match that
			// findType cannot locate in the project, and a JavaModelException all end in an
			// EvaluationException.
			String[][] typeList = withinType.resolveType(typeName);
			if(typeList == null || typeList.length == 0) {
			throw new EvaluationException("Unable to resolve the type named \"" + typeName + "\" in the context of the type \"" + withinType.getElementName() + "\"."); 
			}
			if(typeList.length > 1) {
				throw new EvaluationException("The type named \"" + typeName + "\" is ambiguous in the context of the type \"" + withinType.getElementName() + "\"."); 
			}
			// The two entries of the single match are passed to findType as package name and type
			// name.
			IType resolvedType = withinType.getJavaProject().findType(typeList[0][0], typeList[0][1]);
			if(resolvedType == null) {
				throw new EvaluationException("Unable to resolve the type named \"" + typeName + "\" in the context of the type \"" + withinType.getElementName() + "\"."); 
			}
			return resolvedType;
		} catch (JavaModelException e) {
			throw new EvaluationException("Unable to resolve the type named \"" + typeName + "\" in the context of the type \"" + withinType.getElementName() + "\"."); 
		}
	}
}
