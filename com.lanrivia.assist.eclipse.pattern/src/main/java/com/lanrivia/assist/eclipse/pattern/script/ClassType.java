/*
 * Adds three superclass queries to the inherited field handling for Java class types:
 * hasSuperclass, superclassName and superclass, each valid only when the value is a JDT IType.
 * hasSuperclass turns a failed model read into false, while the other two turn a missing
 * superclass or a failed read into an EvaluationException. Any other field name goes to the
 * inherited lookup.
 */
package com.lanrivia.assist.eclipse.pattern.script;

import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;

/** The type for all java class types. */
public class ClassType extends TypeType {

	/** Standard constructor. */
	public ClassType() {
		super("class"); }
	
	/* @see Type.definesField(String). */
	public boolean definesField(String fieldName) {
		// This list must match the names getField handles, or a field would be reported defined
		// but resolved elsewhere.
		if ("hasSuperclass".equals(fieldName) || "superclassName".equals(fieldName) || "superclass".equals(fieldName)) {
			return true; }
		else {
			return super.definesField(fieldName); } }

	/* @see Type.getField(String, Object). */
	public TypedValue getField(String fieldName, Object value)
		throws EvaluationException
	{
		if ("hasSuperclass".equals(fieldName)) {
			if (value instanceof IType) {
				String superclassName;
				try {
					superclassName = ((IType) value).getSuperclassName(); }
				catch (JavaModelException ex) {
					// A failed read is treated like having no superclass, so the answer is false
					// rather than an error.
					superclassName = null; }
				return new TypedValue(
					TypeManager.BOOLEAN_TYPE, superclassName != null ? Boolean.TRUE : Boolean.FALSE); }
			else {
				// Non-IType values cannot be queried, so the expression fails instead of answering
				// false.
				throw new EvaluationException("Undefined type " + value); } }
		else if ("superclassName".equals(fieldName)) {
			if (value instanceof IType) {
				try {
					String superclassName = ((IType) value).getSuperclassName();
					// A null name means the model reports no superclass, which is an error here,
					// unlike hasSuperclass.
					if (superclassName == null) {
						throw new EvaluationException(
							"The type " + ((IType) value).getFullyQualifiedName() + " does not have a superclass."); }
					else {
						return new TypedValue(TypeManager.STRING_TYPE, superclassName); } }
				catch (JavaModelException ex) {
					throw new EvaluationException(
						"Could not read the superclass of " + ((IType) value).getFullyQualifiedName() + ": " + ex.getMessage()); } }
			else {
				throw new EvaluationException("Undefined type " + value); } }
		else if ("superclass".equals(fieldName)) {
			if (value instanceof IType) {
				try {
					String superclassName = ((IType) value).getSuperclassName();
					if (superclassName == null) {
						throw new EvaluationException(
							"The type " + ((IType) value).getFullyQualifiedName() + " does not have a superclass."); }
					else {
						// The owning IType is passed with the name so resolveType can look the
						// name up from that type, and the result is tagged as a class.
						return new TypedValue(
							TypeManager.CLASS_TYPE, this.resolveType(superclassName, (IType) value)); } }
				catch (JavaModelException ex) {
					throw new EvaluationException(
						"Could not read the superclass of " + ((IType) value).getFullyQualifiedName() + ": " + ex.getMessage()); } }
			else {
				throw new EvaluationException("Undefined type " + value); } }
		// Reached for every field not handled above, leaving those cases to the inherited lookup.
		return super.getField(fieldName, value);
	}
}
