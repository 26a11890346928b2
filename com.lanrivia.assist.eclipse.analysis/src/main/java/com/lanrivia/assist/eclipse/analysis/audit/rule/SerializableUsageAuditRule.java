/*
 * Audits classes that implement java.io.Serializable and may run five checks on each class, each
 * switched on by its own boolean preference. The checks are: the class declares no instance
 * fields; all of its instance fields are transient and it has no writeObject or readObject; its
 * superclass is neither serializable nor has a no-argument constructor; serialVersionUID is
 * missing or not declared private static final long; and readObject is missing. Each preference
 * key is the rule's preference identifier plus a suffix. Four checks default to on and the
 * readObject check defaults to off. The rule accepts compilation units and JSP declaration
 * targets. Violations mark the class name, except for a badly declared serialVersionUID, which
 * marks the field declaration.
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.engine.compilationunit.CompilationUnitAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.compilationunit.CompilationUnitAnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPDeclarationAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPDeclarationAnalysisTargetType;
import com.lanrivia.eclipse.analysis.utilities.binding.ITypeBindingUtilities;

import java.util.List;

import org.eclipse.jdt.core.Flags;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.PrimitiveType;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;

public class SerializableUsageAuditRule extends CompilationUnitAuditRule {
/*******************************************************************************
 * The following constants define type, method and field names to be
 * used by the rule.
 ******************************************************************************/
private static final String	SERIALIZABLE = "Serializable";
/**
 * Methods are matched by identifier only, so any method named writeObject or readObject counts,
 * whatever its parameters or modifiers.
 */
private static final String	WRITE_OBJECT = "writeObject";
private static final String READ_OBJECT = "readObject";
private static final String	SERIAL_VERSION_UID = "serialVersionUID";

/*******************************************************************************
 * The following constants define preference name suffixes.
 ******************************************************************************/
protected static final String	NO_INSTANCE_FIELDS_PREFERENCE_SUFFIX	= ".noInstanceFields";
/**
 * Each key is formed by appending the suffix to the preference identifier; an identifier "R" gives
 * "R.onlyTransient".
 */
protected static final String	ONLY_TRANSIENT_PREFERENCE_SUFFIX		= ".onlyTransient";
protected static final String	INVALID_BASE_CLASS_PREFERENCE_SUFFIX	= ".invalidBaseClass";
protected static final String	SERIAL_VERSION_UID_PREFERENCE_SUFFIX	= ".serialVersionUID";
protected static final String	READ_OBJECT_PREFERENCE_SUFFIX			= ".readObject";

public boolean getNoInstanceFields() {
	String	id;
	
	// The default is registered on every read, before the value is fetched, so a key that was
	// never set reads as true.
	id = getPreferenceIdentifier() + NO_INSTANCE_FIELDS_PREFERENCE_SUFFIX;
	getPreferenceStore().setDefault(id, true);
	return getPreferenceStore().getBoolean(id);
}

public void setNoInstanceFields(boolean value) {
	String	id;
	
	id = getPreferenceIdentifier() + NO_INSTANCE_FIELDS_PREFERENCE_SUFFIX;
	getPreferenceStore().setValue(id, value);
}

public boolean getOnlyTransient() {
	String	id;
	
	id = getPreferenceIdentifier() + ONLY_TRANSIENT_PREFERENCE_SUFFIX;
	getPreferenceStore().setDefault(id, true);
	return getPreferenceStore().getBoolean(id);
}

public void setOnlyTransient(boolean value) {
	String	id;
	
	id = getPreferenceIdentifier() + ONLY_TRANSIENT_PREFERENCE_SUFFIX;
	getPreferenceStore().setValue(id, value);
}

public boolean getInvalidBaseClass() {
	String	id;
	
	id = getPreferenceIdentifier() + INVALID_BASE_CLASS_PREFERENCE_SUFFIX;
	getPreferenceStore().setDefault(id, true);
	return getPreferenceStore().getBoolean(id);
}

public void setInvalidBaseClass(boolean value) {
	String	id;
	
	id = getPreferenceIdentifier() + INVALID_BASE_CLASS_PREFERENCE_SUFFIX;
	getPreferenceStore().setValue(id, value);
}

public boolean getSerialVersionUID() {
	String	id;
	
	id = getPreferenceIdentifier() + SERIAL_VERSION_UID_PREFERENCE_SUFFIX;
	getPreferenceStore().setDefault(id, true);
	return getPreferenceStore().getBoolean(id);
}

public void setSerialVersionUID(boolean value) {
	String	id;
	
	id = getPreferenceIdentifier() + SERIAL_VERSION_UID_PREFERENCE_SUFFIX;
	getPreferenceStore().setValue(id, value);
}

public boolean getReadObject() {
	String	id;
	
	id = getPreferenceIdentifier() + READ_OBJECT_PREFERENCE_SUFFIX;
	// This check defaults to false, so it runs only after the preference is set to true.
	getPreferenceStore().setDefault(id, false);
	return getPreferenceStore().getBoolean(id);
}

public void setReadObject(boolean value) {
	String	id;
	
	id = getPreferenceIdentifier() + READ_OBJECT_PREFERENCE_SUFFIX;
	getPreferenceStore().setValue(id, value);
}

/*******************************************************************************
 * Rule life cycle methods.
 ******************************************************************************/
public boolean isAppropriateFor(AnalysisTargetType targetType) {
	if (	!(targetType instanceof CompilationUnitAnalysisTargetType) &&
			!(targetType instanceof JSPDeclarationAnalysisTargetType))
		return false;
	return true;
}

public boolean isAppropriateFor(AnalysisTarget target) {
	if (	!(target instanceof CompilationUnitAnalysisTarget) &&
			!(target instanceof JSPDeclarationAnalysisTarget))
		return false;
	return true;
}

public Analyzer createAnalyzer(AnalysisContext context) {
	return new SerializableUsageCodeAuditor(this, context, this);
}

//--------------------------------------------------------------------------------

public static class SerializableUsageCodeAuditor extends AbstractCodeAuditor {
	final SerializableUsageAuditRule rule;
	
	public SerializableUsageCodeAuditor(SerializableUsageAuditRule rule, AnalysisContext context, AnalysisItem parent) {
		super(context, parent);
		this.rule = rule;
	}
	
	public boolean visit(TypeDeclaration node) {
		// Interfaces are skipped, but returning true still lets the visit continue into nested
		// type declarations, which are checked as separate classes.
		if (node.isInterface())
			return true;
		// Classes that isTypeOrSubtype does not match against java.io.Serializable are left
		// unchecked.
		if (!ITypeBindingUtilities.isTypeOrSubtype(node.resolveBinding(), "java.io.Serializable"))
			return true;
		
		int						startPosition, endPosition;
		FieldDeclaration[]		fieldDeclarations;
		MethodDeclaration[]		methodDeclarations;
		
		startPosition = node.getName().getStartPosition();
		// A negative name position means the name has no source position, so the whole declaration
		// is marked instead; a name at offset 300 with length 8 marks 300 to 308.
		if (startPosition < 0) {
			startPosition = node.getStartPosition();
			endPosition = startPosition + node.getLength();
		}
		else
			endPosition = startPosition + node.getName().getLength();
		// These arrays list only the fields and methods declared directly in this class body, not
		// inherited members.
		fieldDeclarations = node.getFields();
		methodDeclarations = node.getMethods();

		// report a serializable class that declares no instance fields
		if (rule.getNoInstanceFields()) {
			boolean	noInstanceFields = true;
			
			// A field declaration with several fragments counts once; a single non-static
			// declaration is enough to rule out the violation.
			for (int i = 0; i < fieldDeclarations.length; i++)
				if (!Flags.isStatic(fieldDeclarations[i].getModifiers()))
					noInstanceFields = false;
			if (noInstanceFields)
				addViolation(new AuditViolationImpl("com.lanrivia.assist.eclipse.audit.serializableUsage.noInstanceFields", getContext(), startPosition, endPosition, new String[] {node.getName().getIdentifier()}));
		}
		
		// check that class does not contain only transient fields unless it declares writeObject or readObject
		if (rule.getOnlyTransient()) {
			// A class with no field declarations skips this check. A class with only static fields
			// is not reported, because the static fields are ignored.
			if (fieldDeclarations.length > 0) {
				// With transient int a and static int b and no writeObject or readObject method,
				// onlyTransient stays true and hasInstanceField becomes true, so the class is
				// reported.
				boolean	onlyTransient = true;
				boolean	hasInstanceField = false;
				
				for (int i = 0; i < fieldDeclarations.length; i++) {
					if (!Flags.isStatic(fieldDeclarations[i].getModifiers()))
						hasInstanceField = true;
			        if (!Flags.isStatic(fieldDeclarations[i].getModifiers()))
				    	if (!Flags.isTransient(fieldDeclarations[i].getModifiers()))
				    		onlyTransient = false;
			        }
				for (int i = 0; i < methodDeclarations.length; i++) {
					String	name;
					
					name = methodDeclarations[i].getName().getIdentifier();
					if (name.equals(WRITE_OBJECT))
						onlyTransient = false;
					if (name.equals(READ_OBJECT))
						onlyTransient = false;
				}
				// Both flags are needed: onlyTransient alone is also true for a class whose fields
				// are all static.
				if (onlyTransient && hasInstanceField)
					addViolation(new AuditViolationImpl("com.lanrivia.assist.eclipse.audit.serializableUsage.onlyTransient", getContext(), startPosition, endPosition, new String[] {node.getName().getIdentifier()}));
			}
		}
	    
	    // check that the superclass is serializable or declares a no-arg constructor
		if (rule.getInvalidBaseClass()) {
	    	ITypeBinding	typeBinding;
	    	
	    	typeBinding = node.resolveBinding();
	    	if (typeBinding != null) {
	  	    	ITypeBinding	superclass;
	  	    	
				superclass = typeBinding.getSuperclass();
		    	boolean	isBadBaseClass = true;
		    	// Interfaces the superclass declares directly are checked by simple name, and a
		    	// superclass that inherits Serializable from its own parent also passes.
		    	ITypeBinding[] interfaces = superclass.getInterfaces();
		    	// Only interfaces declared directly on the superclass are scanned, compared by
		    	// simple name, so any interface named Serializable clears the flag.
		    	for (int i = 0; i < interfaces.length; i++)
		    		if (interfaces[i].getName().equals(SERIALIZABLE))
		    			isBadBaseClass = false;
		    	if (ITypeBindingUtilities.isTypeOrSubtype(superclass, "java.io.Serializable"))
		    		isBadBaseClass = false;
		    	if (isBadBaseClass) {
		    		// A no-argument constructor of any visibility clears the flag, including a
		    		// private one.
		    		IMethodBinding[] methodBinding = superclass.getDeclaredMethods();
		    		for (int i = 0; i < methodBinding.length; i++)
		    			if (methodBinding[i].isConstructor())
		    				if (methodBinding[i].getParameterTypes().length == 0)
		    					isBadBaseClass = false;
		    	}
			    if (isBadBaseClass)
			    	addViolation(new AuditViolationImpl("com.lanrivia.assist.eclipse.audit.serializableUsage.invalidBaseClass", getContext(), startPosition, endPosition, new String[] {node.getName().getIdentifier(), superclass.getName()}));
		    }
		}
	    	
	    // check that class contains a private static final long serialVersionUID field if rule is enabled
	    if (rule.getSerialVersionUID()) {
			boolean	serialVersionUIDNotFound = true;
			
			// Each fragment is checked, so serialVersionUID is also found in a declaration such as
			// long a = 1, serialVersionUID = 2L.
			for (int i = 0; i < fieldDeclarations.length; i++) {
				List	fragments;
				
				fragments = fieldDeclarations[i].fragments();
				for (int j = 0; j < fragments.size(); j++) {
					VariableDeclarationFragment fragment = (VariableDeclarationFragment)fragments.get(j);
					if (fragment.getName().getIdentifier().equals(SERIAL_VERSION_UID)) {
						int	modifiers;

						serialVersionUIDNotFound = false;
						modifiers = fieldDeclarations[i].getModifiers();
						// PrimitiveType.LONG.toString() is "long", so a field typed as the wrapper
						// Long counts as badly declared, as does one missing private, static or
						// final.
						if (!Flags.isPrivate(modifiers) || !Flags.isStatic(modifiers) || !Flags.isFinal(modifiers) || !fieldDeclarations[i].getType().resolveBinding().getName().equals(PrimitiveType.LONG.toString()))
							addViolation(new AuditViolationImpl("com.lanrivia.assist.eclipse.audit.serializableUsage.serialVersionUID.bad", getContext(), fieldDeclarations[i].getStartPosition(), fieldDeclarations[i].getStartPosition() + fieldDeclarations[i].getLength(), new String[] {node.getName().getIdentifier()}));
					}
				}
			}
			// The missing-field violation is added only when no fragment in any field declaration
			// is named serialVersionUID, even if the one found was badly declared.
			if (serialVersionUIDNotFound)
				addViolation(new AuditViolationImpl("com.lanrivia.assist.eclipse.audit.serializableUsage.serialVersionUID", getContext(), startPosition, endPosition, new String[] {node.getName().getIdentifier()}));
		}
	    
		// check that class declares a readObject method if rule is enabled
	    if (rule.getReadObject()) {
			boolean	readObjectNotFound = true;
			
			for (int i = 0; i < methodDeclarations.length; i++) {
				String	name;
				
				name = methodDeclarations[i].getName().getIdentifier();
				// Any method named readObject clears the flag, whatever its signature.
				if (name.equals(READ_OBJECT))
					readObjectNotFound = false;
			}
			if (readObjectNotFound)
				addViolation(new AuditViolationImpl("com.lanrivia.assist.eclipse.audit.serializableUsage.readObject", getContext(), startPosition, endPosition, new String[] {node.getName().getIdentifier()}));
		}
	    
	    return true;
	}
}
}
