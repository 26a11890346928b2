/*
 * Maps type names used in pattern scripts to Type objects. Simple names such as "string" or
 * "method" return the shared instance held in the matching public constant, while "list(...)" and
 * "table(...)" descriptors are parsed recursively into new ListType and AggregateType objects.
 * parseTableType splits a table's fields, and findComma skips commas nested inside parentheses. A
 * name that does not parse yields null rather than an exception, and a null from any inner element
 * makes the whole descriptor null.
 */
package com.lanrivia.assist.eclipse.pattern.script;

import java.util.ArrayList;

public class TypeManager {
	
	/**
	 * Shared instances returned by getType and used directly by other types when they build
	 * TypedValues, so each simple name maps to one object.
	 */
	public static final SourceFolderType SOURCE_FOLDER_TYPE = new SourceFolderType();
	public static final PackageType PACKAGE_TYPE = new PackageType();
	public static final ProjectType PROJECT_TYPE = new ProjectType();
	public static final TypeType TYPE_TYPE = new TypeType();
	public static final ClassType CLASS_TYPE = new ClassType();
	public static final InterfaceType INTERFACE_TYPE = new InterfaceType();
	public static final MethodType METHOD_TYPE = new MethodType();
	public static final ParameterType PARAMETER_TYPE = new ParameterType();
	public static final FieldType FIELD_TYPE = new FieldType();
	public static final BooleanType BOOLEAN_TYPE = new BooleanType();
	public static final IntegerType INTEGER_TYPE = new IntegerType();
	public static final StringType STRING_TYPE = new StringType();
 
	/**
	 * All members are static, so no instances are created.
	 */
	private TypeManager() {
	}

	public static Type getType(String typeName) {
		if (typeName == null) {
			return null;
		}
		
		if (typeName.equals("boolean")) {
			return BOOLEAN_TYPE;
		}
		if (typeName.equals("class")) {
			return CLASS_TYPE;
		}
		if (typeName.equals("field")) {
			return FIELD_TYPE;
		}
		if (typeName.equals("integer")) {
			return INTEGER_TYPE;
		}
		if (typeName.equals("interface")) {
			return INTERFACE_TYPE;
		}
		if (typeName.equals("method")) {
			return METHOD_TYPE;
		}
		if (typeName.equals("package")) {
			return PACKAGE_TYPE;
		}
		if (typeName.equals("parameter")) {
			return PARAMETER_TYPE;
		}
		if (typeName.equals("project")) {
			return PROJECT_TYPE;
		}
		if (typeName.equals("sourceFolder")) {
			return SOURCE_FOLDER_TYPE;
		}
		if (typeName.equals("string")) {
			return STRING_TYPE;
		}
		if (typeName.equals("type")) {
			return TYPE_TYPE;
		}
		
		// A name that matches no simple type must have the form name(inner): for "list(method)"
		// the index is 4 and simpleName is "list". The final character is dropped as the closing
		// parenthesis.
		int index= typeName.indexOf('(');
		if (index < 0) {
			return null;
		}
			
		String simpleName= typeName.substring(0, index);
		if (simpleName.equals("list")) {
			String elementTypeName= typeName.substring(index + 1, typeName.length() - 1);
			// The element type is resolved recursively, so "list(list(string))" nests two
			// ListTypes, and an unknown element name makes the result null.
			Type elementType= getType(elementTypeName);
			if (elementType == null) {
				return null;
			}
			return new ListType(elementType);
		}
		
		if (simpleName.equals("table")) {
			return parseTableType(typeName.substring(index + 1, typeName.length() - 1));
		}
		
		return null;
	}

	/**
	 * Format of aggregate type descriptors:
	 * 		typeDescriptor
	 * 			:	fieldName ':' typeDescriptor ( ',' fieldName ':' typeDescriptor )*
	 */
	protected static Type parseTableType(String description) {
		// Example: "pair:table(a:string,b:integer),ok:boolean" gives names [pair, ok] and types
		// [table(a:string,b:integer), boolean], because findComma ignores the commas inside the
		// parentheses. An empty description skips the loop and yields an AggregateType with no
		// fields.
		ArrayList names= new ArrayList();
		ArrayList types= new ArrayList();
		int length= description.length();
		for (int k= 0; k < length; ) {
			int colonLoc= description.indexOf(':', k);
			if (colonLoc < 0) {
				return null;
			}
			names.add(description.substring(k, colonLoc));
			
			k= findComma(description, colonLoc + 1);
			if (k < 0) {
				return null;
			}
			types.add(description.substring(colonLoc + 1, k));
			// Steps past the comma. When findComma returned the length, this ends the loop.
			k++;
		}
		int typeCount= names.size();
		if (types.size() != typeCount) {
			return null;
		}
		String[] fieldNames= (String[]) names.toArray(new String[typeCount]);
		Type[] fieldTypes= new Type[typeCount];
		for (int k= 0; k < typeCount; k++) {
			// Each field type goes through getType, so lists and tables may nest, and a single
			// unknown field type fails the whole table.
			fieldTypes[k]= getType((String) types.get(k));
			if (fieldTypes[k] == null) {
				return null;
			}
		}
		return new AggregateType(fieldNames, fieldTypes);
	}
	
	/**
	 * Scans from k for a comma at parenthesis depth zero, counting '(' up and ')' down. If none is
	 * found it returns the string length, so the last field runs to the end of the description.
	 */
	protected static int findComma(String description, int k) {
		int parenDepth= 0;
		int length= description.length();
		for (; k < length; k++) {
			char ch= description.charAt(k);
			if (ch == ',') {
				if (parenDepth == 0) {
					return k;
				}
			} else if (ch == '(') {
				parenDepth++;
			} else if (ch == ')') {
				parenDepth--;
			}
		}
		return length;
	}
}
