package com.lanrivia.assist.eclipse.pattern.descriptor.java;

import com.lanrivia.assist.eclipse.core.util.PrintStringWriter;
import com.lanrivia.assist.eclipse.pattern.core.PatternPreferences;
import com.lanrivia.assist.eclipse.pattern.descriptor.core.RealizationContext;
import com.lanrivia.assist.eclipse.pattern.descriptor.core.RealizationException;
import com.lanrivia.eclipse.debug.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import org.eclipse.jdt.core.Flags;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IField;
import org.eclipse.jdt.core.IImportDeclaration;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IPackageDeclaration;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.Signature;

/**
 * Shared helpers for descriptors that generate Java code: type resolution, import insertion, and
 * stub method generation with optional delegation.
 */
public abstract class AbstractDescriptor {
	
	// constants defining comment styles
	public static final int STUB_COMMENT_STYLE_NONE   = 0;
	public static final int STUB_COMMENT_STYLE_COPIED = 1;
	public static final int STUB_COMMENT_STYLE_SEE    = 2;
	
	/**
	 * Only DEFAULT_VALUE and UNSUPPORTED_OPERATION change what createStubBody writes. NONE and
	 * USER_DEFINED add nothing beyond the preference-driven user text.
	 */
	public static final int STUB_BODY_STYLE_NONE                   = 0;
	public static final int STUB_BODY_STYLE_DEFAULT_VALUE           = 1;
	public static final int STUB_BODY_STYLE_UNSUPPORTED_OPERATION   = 2;
	public static final int STUB_BODY_STYLE_USER_DEFINED            = 3;
	
	/**
	 * Given the fully qualified name of a Java type, this method answers the name
	 * of the package in which the type declared.  If no package is
	 * specified, the empty string is returned.
	 */
	protected String getPackageName(String fullyQualifiedName) {
		// For example, "java.util.Map" gives "java.util". A name without a dot gives "".
		int index = fullyQualifiedName.lastIndexOf('.');
		if (index < 0)
			return "";
		else
			return fullyQualifiedName.substring(0, index);
	}
	
	/**
	 * Answers the direct superclass of the specified type.
	 */
	protected IType getSuperclass(IType type) throws JavaModelException, RealizationException {
		String typeName = type.getSuperclassName();
		// A null superclass name ends the chain for the loops that walk superclasses.
		if (typeName == null)
			return null;
		return resolveType(typeName, type);
	}
	
	/**
	 * Answers whether the first type inherits from the second.
	 */
	protected boolean inheritsFrom(IType type1, IType type2) throws JavaModelException, RealizationException {
		IType type = type1;
		while (type != null) {
			// Types are compared by reference. type1 itself counts as inheriting from type2.
			// Interfaces are not followed.
			if (type == type2)
				return true;
			type = getSuperclass(type);
		}
		return false;
	}
	
	/**
	 * Answers whether the specified type is an object.  Object arrays are also considered objects.
	 * Primitive types and primitive arrays are not considered objects.
	 */
	protected boolean isObjectType(String typeSignature) {
		// 'L' marks a resolved and 'Q' an unresolved object signature. For example,
		// "[[Ljava.lang.String;" is an object type, while "[I" is not.
		String elementType = Signature.getElementType(typeSignature);
		if (elementType.length() < 1)
			return false;
		if ((elementType.charAt(0) != 'L') && (elementType.charAt(0) != 'Q'))
			return false;
			
		return true;
	}
	
	/**
	 * Answers whether the specified type is void.
	 */
	protected boolean isVoid(String typeSignature) {
		// Only the exact signature "V" counts as void.
		if ((typeSignature.length() == 1) && (typeSignature.charAt(0) == 'V'))
			return true;
		else
			return false;
	}
	
	/**
	 * Answers the type object identified by the given type name resolved in the context of the specified type.
	 */
	protected IType resolveType(String typeName, IType referringType) throws RealizationException {
		// first try to find the type in the project
		try {
			// For "java.util.List" this gives "java.util" and "List". When the name is
			// unqualified, the qualifier is empty, and a miss here falls through to resolution
			// against the referring type.
			String packageName = Signature.getQualifier(typeName);
			String typeSimpleName = Signature.getSimpleName(typeName);
			IType type = referringType.getJavaProject().findType(packageName, typeSimpleName);
			if (type != null)
				return type;
		} catch (JavaModelException e) {
			// continue to try to solve the type name using info in the compilation unit
		}
		
		// otherwise, try to resolve the type name
		try {
			String[][] resolvedTypes = referringType.resolveType(typeName);
			if ((resolvedTypes == null) || (resolvedTypes.length == 0))
				throw new RealizationException("Unable to resolve the type named \"" + typeName + "\" in the context of the type \"" + referringType.getElementName() + "\".");
			
			// if the type is ambiguous, then log the ambiguous names (for debugging)
			if ((resolvedTypes.length > 1) && typeNamesAreDifferent(resolvedTypes)) {
				PrintStringWriter buffer = new PrintStringWriter();
				buffer.print("The type name \"");
				buffer.print(typeName);
				buffer.println("\" has been resolved to");
				for (int i = 0; i < resolvedTypes.length; i++) {
					buffer.print("   ");
					buffer.print(resolvedTypes[i][0]);
					buffer.print(".");
					buffer.println(resolvedTypes[i][1]);
				}
				// The candidates are logged before throwing, because the exception message does
				// not list them.
				Logger.log(buffer.toString());
				
				// The ambiguous case is reported as a failure instead of picking one candidate.
				throw new RealizationException("The type named \"" + typeName + "\" is ambiguous in the context of the type \"" + referringType.getElementName() + "\".");
			}
				
			// otherwise, find the type matching the first resolved name
			IType type = referringType.getJavaProject().findType(resolvedTypes[0][0], resolvedTypes[0][1]);
			// The first resolved name is used because every entry names the same type at this
			// point.
			if (type == null)
				throw new RealizationException("Unable to resolve the type named \"" + typeName + "\" in the context of the type \"" + referringType.getElementName() + "\".");
			return type;
		} catch (JavaModelException e) {
			throw new RealizationException("Unable to resolve the type named \"" + typeName + "\" in the context of the type \"" + referringType.getElementName() + "\": " + e.getLocalizedMessage() + ".");
		}
	}
	
	/**
	 * Answers whether the type names are different.
	 * 
	 * @param typeNames String[][]  an array of fully qualified type names in the form {packageName, simpleTypeName}
	 */
	protected boolean typeNamesAreDifferent(String[][] typeNames) {
		// The array must hold at least one entry. resolveType calls this only when there are two
		// or more.
		String packageName = typeNames[0][0];
		String typeName = typeNames[0][1];
		for (int i = 1; i < typeNames.length; i++)
			if (!packageName.equals(typeNames[i][0]) || !typeName.equals(typeNames[i][1]))
				return true;

		return false;
	}
	
	/**
	 * Adds an import statement for the type with the specified fully qualified type name to the compilation unit.
	 */
	protected void addImport(String fullyQualifiedTypeName, ICompilationUnit unit, RealizationContext context) throws RealizationException {
		String packageName = getPackageName(fullyQualifiedTypeName);
		// Types in the default package or in java.lang never get an import.
		if ((packageName.length() == 0) || packageName.equals("java.lang"))
			return;
		
		try {
			// get the package declarations of the compilation unit
			IPackageDeclaration[] packageDeclarations = unit.getPackageDeclarations();
			for (int i = 0; i < packageDeclarations.length; i++)
				 // if the package declaration matches the package of the type, then skip this step
				if(packageName.equals(packageDeclarations[i].getElementName()))
					return;
					
			// insert the import definition for the specified type
			IImportDeclaration nextImport = findFollowingImport(fullyQualifiedTypeName, unit);
			unit.createImport(fullyQualifiedTypeName, nextImport, context.getProgressMonitor());
		} catch (JavaModelException e) {
			throw new RealizationException("Unable to create an import for the type \"" + fullyQualifiedTypeName + "\": " + e.getLocalizedMessage() + '.');
		}
	}
	
	/**
	 * Answers the first import declaration in a compilation unit that follows the specified type alphabetically.
	 */
	protected IImportDeclaration findFollowingImport(String typeName, ICompilationUnit unit) {
		// Imports are checked in source order, and the first one that sorts after the type is
		// chosen. Null means none sorts after it, or the imports could not be read.
		String[] typeNameComponents = Signature.getSimpleNames(typeName);
		IImportDeclaration[] imports;
		try {
			imports = unit.getImports();
		} catch (JavaModelException e) {
			return null;
		}
		
		for (int i = 0; i < imports.length; i++) {
			String[] nameComponents = Signature.getSimpleNames(imports[i].getElementName());
			if (comesBefore(typeNameComponents, nameComponents))
				return imports[i];
		}
		
		return null;
	}
	
	/**
	 * Answers whether the first type alphabetically comes before the second.
	 */
	protected boolean comesBefore(String[] nameComponents1, String[] nameComponents2) {
		int lastComponent = Math.min(nameComponents1.length, nameComponents2.length);
		for (int i = 0; i < lastComponent; i++) {
			// A wildcard import matches every name at that level, so a single-type import never
			// sorts before it. For example, {java, util, List} against {java, util, *} answers
			// false.
			if (nameComponents2[i].equals("*"))
				return false;
				
			int result = nameComponents1[i].compareTo(nameComponents2[i]);
			if (result < 0)
				return true;
			else if (result > 0)
				return false;
		}
		// When all shared components are equal, the shorter name sorts first: {a, b} comes before
		// {a, b, C}. Equal names answer false.
		if (nameComponents1.length < nameComponents2.length)
			return true;
		return false;
	}

	/**
	 * Appends the Java type represented by the signature to the buffer.  If the type is in a different
	 * package than the new type being defined, an import statement is added for the type.
	 */
	protected void appendSignature(String signature, StringBuffer buffer, IType targetType, IType newType, RealizationContext context) {
		// Array signatures are reduced to their element type, so both "I" and "[I" count as
		// primitive here.
		String elementSignature = Signature.getElementType(signature);		
		if (isObjectType(elementSignature)) {
			try {
				// add an import statement and append the simple name
				IType type = resolveType(Signature.toString(elementSignature), targetType);
				if (type != null)
					addImport(type.getFullyQualifiedName(), newType.getCompilationUnit(), context);
				// The element type is resolved for the import, but the simple name comes from the
				// whole signature, so array brackets survive. For example, "[Ljava.util.List;" is
				// written as "List[]".
				buffer.append(Signature.getSimpleName(Signature.toString(signature)));
				return;
			} catch (RealizationException e) {}		
		}
		
		// append the type as a fully qualified name (primitives or unresolvable type names)
		buffer.append(Signature.toString(signature));
	}
	
	/**
	 * Answers whether the specified list of strings contains the target string.
	 */
	protected boolean contains(String[] strings, String target) {
		// Null entries never match, and a null target answers false.
		for (int i = 0; i < strings.length; i++)
			if ((strings[i] != null) && strings[i].equals(target))
				return true;
		return false;
	}
	
	/**
	 * Answers the index of the target string that appears in the larger string between the start and end indexes.
	 * Occurrences inside comments of the larger string are skipped.
	 */
	protected int indexOf(String string, String target, int start, int end) {
		for (int i = start; i <= end; ) {
			if (string.startsWith(target, i))
				return i;
	
			if (string.startsWith("//", i)) {
				// find the end of the line and skip over it
				for (i += 2; (i <= end) && (string.charAt(i) != '\r') && (string.charAt(i) != '\n'); i++);
			} else if (string.startsWith("/*", i)) {
				// find the end of the comment
				i = string.indexOf("*/", i + 2);
				if (i >= 0)
					i += 2;
				else
					i = end + 1;
			} else {
				i++;
			}
		}
		return -1;
	}
	
	/**
	 * Answers whether the specified type or one of its superclasses defines a method
	 * with the same name and parameter types as the given method.  This method
	 * treats fully qualified parameter type names the same as unqualified ones.
	 */
	protected boolean implementsMethod(IType newType, IMethod originalMethod) {
		IType type = newType;
		while (type != null) {
			try {
				IMethod[] methods = findMethods(originalMethod, type.getMethods());
				// findMethods answers null rather than an empty array when nothing matches.
				if ((methods != null) && (methods.length > 0))
					return true;
			} catch (JavaModelException e) {}
			try {
				// Any failure while resolving the superclass ends the walk, and the answer is
				// false. A failure while reading methods skips just that type.
				type = getSuperclass(type);
			} catch (JavaModelException e) {
				type = null;
			} catch (RealizationException e) {
				type = null;
			}
		}
		return false;
	}
	
	/**
	 * Answers all the methods in the list of methods  identical (disregarding fully qualified type names) to the specified method. Answers null if no such methods exist.
	 */
	protected IMethod[] findMethods(IMethod method, IMethod[] methods) {
		String methodName = method.getElementName();
		String[] paramTypes = method.getParameterTypes();
		int paramLength = paramTypes.length;
		// Simple names are computed once here and passed down, so areSimilarMethods does not
		// recompute them for every candidate. Passing null makes it compute them itself.
		String[] simpleParamTypes = new String[paramLength];
		for (int i = 0; i < paramLength; i++)
			simpleParamTypes[i] = Signature.getSimpleName(Signature.toString(paramTypes[i]));

		ArrayList foundMethods = new ArrayList();
		for (int i = 0, length = methods.length; i < length; i++) {
			IMethod currentMethod = methods[i];
			if (areSimilarMethods(methodName, paramTypes, currentMethod.getElementName(), currentMethod.getParameterTypes(), simpleParamTypes))
				foundMethods.add(currentMethod);
		}
		
		int size = foundMethods.size();
		if (size == 0)
			return null;
		
		IMethod[] sortedMethods = new IMethod[size];
		foundMethods.toArray(sortedMethods);
		return sortedMethods;
	}
	
	/**
	 * Answers whether the specified methods have the same names and parameter types.
	 */
	protected boolean areSimilarMethods(String methodName1, String[] paramTypes1, String methodName2, String[] paramTypes2, String[] simpleParamTypes1) {
		if (!methodName1.equals(methodName2))
			return false;
			
		int length1 = paramTypes1.length;
		if (length1 != paramTypes2.length)
			return false;
			
		for (int i = 0; i < length1; i++) {
			String paramType1 = simpleParamTypes1 == null ? Signature.getSimpleName(Signature.toString(paramTypes1[i])) : simpleParamTypes1[i];
			String paramType2 = Signature.getSimpleName(Signature.toString(paramTypes2[i]));
			if (!paramType1.equals(paramType2))
				return false;
		}
		
		return true;
	}
	
	/**
	 * Creates the class' unimplemented methods in the given type.
	 * If a delegation field name is provided, then the stub method delegates to the field.
	 * Otherwise, the stub's body follows the given body style.
	 */
	protected void createStubsForClass(String className, IType referencingType, IType newType, String delegatedFieldName, int bodyStyle, RealizationContext context) throws RealizationException {
		try {
			// The context is rebuilt on every recursive call, so each level resolves the field
			// again.
			DelegationContext delegationContext = new DelegationContext(delegatedFieldName, newType);
			IType type = resolveType(className, referencingType);
			// A concrete class stops the walk: neither its abstract methods nor its superclasses
			// or interfaces get stubs.
			if (!Flags.isAbstract(type.getFlags()))
				return;
				
			IMethod[] methods = type.getMethods();
			// Unlike the interface path, this does not check whether newType already implements
			// the method. A JavaModelException from createMethod skips only this one method.
			for (int i = 0; i < methods.length; i++)
				if (Flags.isAbstract(methods[i].getFlags())) {
					try {
						String stub = createStub(methods[i], bodyStyle, newType, context, delegationContext);
						newType.createMethod(stub, null, false, context.getProgressMonitor());
					} catch (JavaModelException e) {}
				}
			
			// recurse for superclass and superinterfaces
			String superclassName = type.getSuperclassName();
			if (superclassName != null)
				createStubsForClass(superclassName, type, newType, delegatedFieldName, bodyStyle, context);
			
			String[] interfaceNames = type.getSuperInterfaceNames();
			for (int i = 0; i < interfaceNames.length; i++)
				createStubsForInterface(interfaceNames[i], type, newType, delegatedFieldName, bodyStyle, context);
		} catch (JavaModelException e) {
			throw new RealizationException("Unable to create stub methods for the class named \"" + className + "\": " + e.getLocalizedMessage() + '.');
		}
	}

	/**
	 * Creates the interface's unimplemented methods in the given type.
	 * If a delegation field name is provided, then the stub method delegates to the field.
	 * Otherwise, the stub's body follows the given body style.
	 */
	protected void createStubsForInterface(String interfaceName, IType referencingType, IType newType, String delegatedFieldName, int bodyStyle, RealizationContext context) throws RealizationException {
		try {
			DelegationContext delegationContext = new DelegationContext(delegatedFieldName, newType);
			IType type = resolveType(interfaceName, referencingType);
			IMethod[] methods = type.getMethods();
			for (int i = 0; i < methods.length; i++) {
				try {
					// only implement the method if it is not inherited or overridden by the new class
					if (!implementsMethod(newType, methods[i])) {
						String stub = createStub(methods[i], bodyStyle, newType, context, delegationContext);
						newType.createMethod(stub, null, false, context.getProgressMonitor());
					}
				} catch (JavaModelException e) {}
			}
			
			// recurse for superinterfaces
			String[] interfaceNames = type.getSuperInterfaceNames();
			for (int i = 0; i < interfaceNames.length; i++)
				createStubsForInterface(interfaceNames[i], type, newType, delegatedFieldName, bodyStyle, context);
		} catch (JavaModelException e) {
			throw new RealizationException("Unable to create stub methods for the interface named \"" + interfaceName + "\": " + e.getLocalizedMessage() + '.');
		}
	}
	
	/**
	 * Creates and returns a stub method entry for the specified method, adding an import
	 * for the method's parameters and return type.
	 */
	protected String createStub(IMethod method, int bodyStyle, IType newType, RealizationContext context, DelegationContext delegationContext) throws JavaModelException, RealizationException {
		String indent = context.getIndentation(0);
		
		// drop the abstract modifier and make the stub public
		int flags = method.getFlags();
		// Clearing AccAbstract and the access modifiers and setting AccPublic keeps any other
		// modifier of the original method. For example, "public abstract" becomes "public", and
		// an interface method with no modifiers becomes "public".
		String modifiers = Flags.toString((flags & ~(Flags.AccAbstract | Flags.AccProtected | Flags.AccPrivate)) | Flags.AccPublic);

		// get the method signature
		IType methodType = method.getDeclaringType();
		String returnType = method.getReturnType();
		String[] paramTypes = method.getParameterTypes();
		String[] paramNames = method.getParameterNames();
		String[] exceptionTypes = method.getExceptionTypes();

		// create the method stub
		StringBuffer buffer = new StringBuffer();

		// add a comment
		String[] comment = generateJavadocFor(method);
		appendJavadocTo(comment, buffer, context);
		
		// modifiers
		buffer.append(indent);
		if (modifiers.length() > 0) {
			buffer.append(modifiers);
			buffer.append(" ");
		}
		
		// return type
		appendSignature(returnType, buffer, methodType, newType, context);
		buffer.append(" ");
		
		// name
		buffer.append(method.getElementName());
		
		// parameters
		buffer.append("(");
		for (int i = 0; i < paramTypes.length; i++) {
			if (i > 0)
				buffer.append(", ");
			// type
			appendSignature(paramTypes[i], buffer, methodType, newType, context);
			buffer.append(" ");
			
			// name
			buffer.append(paramNames[i]);
		}
		buffer.append(")");
		
		// exceptions
		if (exceptionTypes.length > 0) {
			// The throws clause goes on its own line, indented one level deeper than the method.
			buffer.append("\n");
			buffer.append(context.getIndentation(1));
			buffer.append("throws ");
			for (int i = 0; i < exceptionTypes.length; i++) {
				if (i > 0)
					buffer.append(", ");
				appendSignature(exceptionTypes[i], buffer, methodType, newType, context);
			}
		}
		buffer.append("\n");
		
		// body
		buffer.append(indent);
		buffer.append("{\n");
		
		createStubBody(method, bodyStyle, buffer, context, delegationContext);
			
		buffer.append(indent);
		buffer.append("}\n\n");
		
		return buffer.toString();
	}

	/**
	 * Creates the body for a stub based on the specified body style and delegation context.
	 * 
	 * When the delegation context indicates that the specified method can be delegated
	 * to the field identified in the delegation context, this method builds the stub body to
	 * "return {field name}.{method name}({param name}, {param name}, ...);".
	 * 
	 * Otherwise, the user-defined text from the preferences is added when that preference
	 * is enabled, followed by the text for the body style:
	 *   STUB_BODY_STYLE_DEFAULT_VALUE - "return {return type default value};" (methods that return void ignore this style)
	 *   STUB_BODY_STYLE_UNSUPPORTED_OPERATION - "throw new UnsupportedOperationException();"
	 * Other body styles add nothing.
	 */
	protected void createStubBody(IMethod originalMethod, int bodyStyle, StringBuffer buffer, RealizationContext context, DelegationContext delegationContext) throws JavaModelException {
		// check to see if the field delegation context can be used
		if (delegationContext.canDelegate(originalMethod)) {
			buffer.append(context.getIndentation(1));
			// The delegated call is returned only for non-void methods. Parameters are passed by
			// name in their original order.
			if (!isVoid(originalMethod.getReturnType()))
				buffer.append("return ");
			buffer.append(delegationContext.getFieldName());
			buffer.append('.');
			buffer.append(originalMethod.getElementName());
			buffer.append('(');
			String[] paramNames = originalMethod.getParameterNames();
			for (int i = 0; i < paramNames.length; i++) {
				if (i > 0)
					buffer.append(", ");
				buffer.append(paramNames[i]);
			}
			buffer.append(");\n");
			return;
		}
		
		// add the user-defined body text if the preferences ask for it
		if (PatternPreferences.getIncludeUserDefinedStubBody()) {
			buffer.append(context.getIndentation(1));
			buffer.append(PatternPreferences.getUserDefinedStubBody());
			buffer.append("\n");
		}
		if (bodyStyle == STUB_BODY_STYLE_DEFAULT_VALUE) {
			String returnTypeName = originalMethod.getReturnType();
			// In a type signature only void starts with 'V', so this skips the return line for
			// void methods.
			if (returnTypeName.charAt(0) != 'V') {
				buffer.append(context.getIndentation(1));
				buffer.append("return ");
				buffer.append(getDefaultValue(returnTypeName));
				buffer.append(";\n");				
			}
		} else if (bodyStyle == STUB_BODY_STYLE_UNSUPPORTED_OPERATION) {
			buffer.append(context.getIndentation(1));
			buffer.append("throw new UnsupportedOperationException();\n");
		} 
	}
	
	/**
	 * Answers the string representation of the default value for the specified type.
	 */
	protected String getDefaultValue(String returnTypeSignature) {
		// Only the first character is examined. Arrays ('[') and object types fall through to
		// "null". For example, "J" gives "0L" and "C" gives "0", which is a valid char constant in
		// a return.
		switch (returnTypeSignature.charAt(0)) {
			case 'Z' :
				return "false";
			case 'I' :
				return "0";
			case 'B' :
				return "0";
			case 'S' :
				return "0";
			case 'J' :
				return "0L";
			case 'F' :
				return "0.0F";
			case 'D' :
				return "0.0";
			case 'C' :
				return "0";
		}
		
		return "null";
	}
	
	/**
	 * Answers an array of strings that represent a javadoc comment describing the given method.
	 * Answers null if no comment exists (or the user has decided not to include an appropriate comment
	 * in the preferences).
	 */
	protected String[] generateJavadocFor(IMethod method) {
		boolean copyComment = PatternPreferences.getIncludeCopiedCommentInStubComment();
		boolean seeComment = PatternPreferences.getIncludeSeeInStubComment();
		int commentSize = 0;

		// try to use copied comment
		String[] commentLines = null;
		String methodDefinition = null;
		if (copyComment) {
			try {
				methodDefinition = method.getSource();
			} catch (JavaModelException e) {}
			
			if (methodDefinition != null)
				commentLines = extractJavadocFrom(methodDefinition);
			if (commentLines != null)
				commentSize += commentLines.length;
		}
		
		// use simple comment referring to the original method
		String[] referencingLines = null;
		if (seeComment) {
			referencingLines = generateDefaultJavadocFor(method);
			// generateDefaultJavadocFor always answers exactly one line, so this never adds zero.
			commentSize += referencingLines.length;
		}
		
		// return null if the comment size is empty or if the
		// user has not requested the comments in the preferences
		if (commentSize == 0)
			return null;
		
		// now map the string arrays into one single array
		String[] lines = new String[commentSize];
		int start = 0;
		// Copied lines come first and the @see line is appended after them.
		if (commentLines != null) {
			System.arraycopy(commentLines, 0, lines, 0, commentLines.length);
			start = commentLines.length;
		}
		if (referencingLines != null)
			System.arraycopy(referencingLines, 0, lines, start, referencingLines.length);
		
		return lines;
	}
	
	/**
	 * Answers an array of strings that represent a javadoc comment describing the given method.
	 */
	protected String[] generateDefaultJavadocFor(IMethod method) {
		StringBuffer buffer = new StringBuffer();
		buffer.append("@see ");
		buffer.append(method.getDeclaringType().getFullyQualifiedName());
		buffer.append('#');
		buffer.append(method.getElementName());
		buffer.append('(');
		String[] paramTypes = method.getParameterTypes();
		for (int i = 0; i < paramTypes.length; i++) {
			if (i > 0)
				buffer.append(", ");
			buffer.append(Signature.toString(paramTypes[i]));
		}
		buffer.append(')');
		
		// The @see line uses Java source type names, for example "@see p.T#m(int,
		// java.lang.String)".
		String[] lines = new String[1];
		lines[0] = buffer.toString();
		return lines;	
	}
	
	/**
	 * Answers the lines contained in the javadoc comment in the specified string, or null if no comment exists.
	 */
	protected String[] extractJavadocFrom(String source) {
		// find the start of a javadoc comment
		int start = source.indexOf("/**");
		if (start < 0)
			return null;
			
		// find the end of the javadoc comment
		int end = source.indexOf("*/", start + 3);
		if (end < 0)
			return null;
			
		// get the comment and skip the introductory "/**" and ending "*/"
		BufferedReader reader = new BufferedReader(new StringReader(source.substring(start + 3, end)));
		
		// read the comment text, one line at a time
		ArrayList lines = new ArrayList();
		try {
			String line = reader.readLine();
			while (line != null) {
				// The leading '*' of each line and the whitespace around it are removed. For
				// example, "   * Foo" becomes "Foo".
				line = line.trim();
				if ((line.length() > 0) && (line.charAt(0) == '*'))
					line = line.substring(1).trim();
				lines.add(line);
				line = reader.readLine();
			}
		} catch (IOException e) {}
		
		// remove empty lines from the front or end of the comment
		if ((lines.size() > 0) && ((String) lines.get(0)).length() == 0)
			lines.remove(0);
		if ((lines.size() > 0) && ((String) lines.get(lines.size() - 1)).length() == 0)
			lines.remove(lines.size() - 1);
		
		if (lines.isEmpty())
			return null;
		
		// return the list of strings
		return (String[]) lines.toArray(new String[lines.size()]);
	}
	
	/**
	 * Appends a javadoc comment to the specified buffer,
	 * with each comment line starting at the indentation
	 * level of the context.
	 */
	protected void appendJavadocTo(String[] lines, StringBuffer buffer, RealizationContext context) {
		if (lines != null) {
			// append the comment start
			String indent = context.getIndentation(0);
			buffer.append(indent);
			buffer.append("/**\n");
			
			// append the comment
			for (int i = 0; i < lines.length; i++) {
				buffer.append(indent);
				// Blank lines are written as " *" with no trailing space.
				if (lines[i].length() > 0) {
					buffer.append(" * ");
					buffer.append(lines[i]);
					buffer.append("\n");
				} else {
					buffer.append(" *\n");
				}
			}
			
			// append the comment end
			buffer.append(indent);
			buffer.append(" */\n");
		}
	}
	
	/**
	 * Answers a list with the names of the first list followed by
	 * the names of the second list that are not already in it.
	 */
	protected ArrayList mergeTypeNameLists(String[] names, ArrayList namesArrayList) {
		ArrayList mergedList = new ArrayList();
		for (int i = 0; i < names.length; i++)
			mergedList.add(names[i]);
		
		// Duplicates already in the first list are kept. The second list's names are added only if
		// absent, so repeats within it are dropped too.
		for (int i = 0; i < namesArrayList.size(); i++)
			if (!mergedList.contains(namesArrayList.get(i)))
				mergedList.add(namesArrayList.get(i));
		return mergedList;
	}
	
	/**
	 * Answers a list with the names of the first list followed by
	 * the names of the second list that are not already in it.
	 */
	protected ArrayList mergeTypeNameLists(String[] superNames, String[] superScripts) {
		ArrayList mergedTypeNames = new ArrayList();
		for (int i = 0; i < superNames.length; i++)
			mergedTypeNames.add(superNames[i]);
		
		// As with the other overload, order is preserved, and only names not already present are
		// added from the second array.
		for (int i = 0; i < superScripts.length; i++)
			if (!mergedTypeNames.contains(superScripts[i]))
				mergedTypeNames.add(superScripts[i]);
		return mergedTypeNames;
	}
	
	/*
	 * A DelegationContext describes the field name and type where
	 * stub methods should try to delegate implementation.
	 */
	public class DelegationContext {
		protected String fieldName;
		protected IType fieldType;
		
		/**
		 * fieldType stays null whenever the name is null, the field is missing, its signature
		 * cannot be read, it is not an object type, or its type cannot be resolved. In all these
		 * cases canDelegate answers false.
		 */
		public DelegationContext(String delegatedFieldName, IType type) {
			fieldName = delegatedFieldName;
			if (fieldName == null)
				return;
			
			// try to locate the field
			IField delegatedField = type.getField(delegatedFieldName);
			if ((delegatedField == null) || !delegatedField.exists())
				return;
				
			// try to resolve the field type; ignore non-object field types
			String typeSignature;
			try {
				typeSignature = delegatedField.getTypeSignature();
			} catch (JavaModelException e) {
				return;
			}
			if ((typeSignature.length() > 0) && ((typeSignature.charAt(0) == 'L') || (typeSignature.charAt(0) == 'Q'))) {
				// The 'L' or 'Q' prefix and everything from the first ';' on are stripped. For
				// example, "Ljava.util.List;" becomes "java.util.List".
				String typeName = typeSignature.substring(1, typeSignature.indexOf(';'));
				IType delegatedFieldType;
				try {
					delegatedFieldType = resolveType(typeName, type);
					if (delegatedFieldType.exists())
						fieldType = delegatedFieldType;
				} catch (RealizationException e) {}
			}
		}
		
		public String getFieldName() {
			return fieldName;
		}
		
		/**
		 * Answers whether the current delegation context can provide the specified method.
		 * 
		 * This method answers false if the field type could not be resolved; otherwise it answers
		 * whether a method in the resolved type and the parameter method have the same name,
		 * parameter count, and parameter types.  This method ignores fully qualified type names.
		 */
		public boolean canDelegate(IMethod method) {
			// make sure that the field type exists
			if (fieldType == null)
				return false;
				
			// check the methods of the field type
			return definesMethod(fieldType, method);		
		}
		
		/**
		 * Answers whether any of the methods defined (i.e., not inherited or implemented)
		 * in the specified type match the given method in name, parameter count, and parameter types.
		 * This method ignores fully qualified type names.
		 */
		protected boolean definesMethod(IType declaringType, IMethod method) {
			IMethod[] methods;
			try {
				methods = declaringType.getMethods();
			} catch (JavaModelException e) {
				return false;
			}
			
			for (int i = 0; i < methods.length; i++) {
				// Only methods declared directly in the field's type are checked. Inherited
				// methods do not allow delegation.
				if (matchingMethods(methods[i], method))
					return true;
			}
			
			return false;
		}
		
		/**
		 * Answers whether the two given methods have the same name, parameter count, and parameter types.
		 * This method ignores fully qualified type names.
		 */
		protected boolean matchingMethods(IMethod method1, IMethod method2) {
			if (!method1.getElementName().equals(method2.getElementName()))
				return false;
			
			String[] typeSignatures1 = method1.getParameterTypes();
			String[] typeSignatures2 = method2.getParameterTypes();
			if (typeSignatures1.length != typeSignatures2.length)
				return false;
				
			for (int i = 0; i < typeSignatures1.length; i++)
				if (!matchingTypeNames(typeSignatures1[i], typeSignatures2[i]))
					return false;
			
			return true;		
		}
		
		/**
		 * Answers whether the two given type signatures represent the same type,
		 * regardless of fully qualified names.
		 */
		protected boolean matchingTypeNames(String typeSignature1, String typeSignature2) {
			// Only simple names are compared. For example, "Ljava.util.List;" and "QList;" both
			// reduce to "List" and match.
			return Signature.getSimpleName(Signature.toString(typeSignature1)).equals(Signature.getSimpleName(Signature.toString(typeSignature2)));	
		}
	}

}
