/*
 * Exposes a Java field from the JDT model to scripts: its name, the type that declares it, and
 * seven boolean modifier tests read from the field's flags. definesField and getField handle the
 * same nine names, and any other name goes to the inherited Type lookup. getField casts the value
 * to IField without checking, so it must only be given values that isValid accepts. toString shows
 * a field by its simple name.
 */
package com.lanrivia.assist.eclipse.pattern.script;

import org.eclipse.jdt.core.Flags;
import org.eclipse.jdt.core.IField;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;

/** The type for fields of java types. */
public class FieldType extends Type {

	/** Standard constructor. */
	public FieldType() {
		super("field"); }
	
	/* @see Type.isValid(Object). */
	public boolean isValid(Object value) {
		return value instanceof IField; }
	
	/* @see Type.definesField(String). */
	public boolean definesField(String fieldName) {
		// Keep this list in step with getField; a name added only there would never be reported as
		// defined.
		if ("name".equals(fieldName) ||
			"type".equals(fieldName) ||
			"isStatic".equals(fieldName) ||
			"isPublic".equals(fieldName) ||
			"isPrivate".equals(fieldName) ||
			"isProtected".equals(fieldName) ||
			"isFinal".equals(fieldName) ||
			"isTransient".equals(fieldName) ||
			"isVolatile".equals(fieldName)) {
			return true; }
		else {
			return super.definesField(fieldName); } }
	
	/* @see Type.getField(String, Object). */
	public TypedValue getField(String fieldName, Object value)
		throws EvaluationException
	{
		if ("name".equals(fieldName)) {
			// getElementName needs no model read, so unlike the modifier checks this branch cannot
			// fail.
			return new TypedValue(TypeManager.STRING_TYPE, ((IField) value).getElementName()); }
		else if ("type".equals(fieldName)) {
			// "type" answers the IType from getDeclaringType, tagged as interface or class so
			// scripts can read the matching type fields.
			IType fieldType = ((IField) value).getDeclaringType();
			Type valueType;
			try {
				if (fieldType.isInterface()) {
					valueType = TypeManager.INTERFACE_TYPE; }
				else {
					valueType = TypeManager.CLASS_TYPE; } }
			catch (JavaModelException ex) {
				// If the model cannot say whether it is an interface, the same IType is still
				// returned, tagged with the general type instead.
				valueType = TypeManager.TYPE_TYPE; }
			return new TypedValue(valueType, fieldType); }
		else if ("isStatic".equals(fieldName)) {
			try {
				// Each modifier check reads the flags from the Java model; if that read fails, the
				// field is reported as undefined.
				int flags = ((IField) value).getFlags();
				// Wrapping the result as BOOLEAN_TYPE lets it pass the boolean check in
				// conditional and logical expressions.
				return new TypedValue(TypeManager.BOOLEAN_TYPE, Flags.isStatic(flags) ? Boolean.TRUE : Boolean.FALSE); }
			catch (JavaModelException ex) {
				throw new EvaluationException("Undefined field " + ((IField) value).getElementName()); } }
		else if ("isPublic".equals(fieldName)) {
			try {
				int flags = ((IField) value).getFlags();
				// Same read-and-test pattern as isStatic, using the public bit of the flags.
				return new TypedValue(TypeManager.BOOLEAN_TYPE, Flags.isPublic(flags) ? Boolean.TRUE : Boolean.FALSE); }
			catch (JavaModelException ex) {
				throw new EvaluationException("Undefined field " + ((IField) value).getElementName()); } }
		else if ("isPrivate".equals(fieldName)) {
			try {
				int flags = ((IField) value).getFlags();
				return new TypedValue(TypeManager.BOOLEAN_TYPE, Flags.isPrivate(flags) ? Boolean.TRUE : Boolean.FALSE); }
			catch (JavaModelException ex) {
				throw new EvaluationException("Undefined field " + ((IField) value).getElementName()); } }
		else if ("isProtected".equals(fieldName)) {
			try {
				int flags = ((IField) value).getFlags();
				return new TypedValue(TypeManager.BOOLEAN_TYPE, Flags.isProtected(flags) ? Boolean.TRUE : Boolean.FALSE); }
			catch (JavaModelException ex) {
				throw new EvaluationException("Undefined field " + ((IField) value).getElementName()); } }
		else if ("isFinal".equals(fieldName)) {
			try {
				int flags = ((IField) value).getFlags();
				return new TypedValue(TypeManager.BOOLEAN_TYPE, Flags.isFinal(flags) ? Boolean.TRUE : Boolean.FALSE); }
			catch (JavaModelException ex) {
				throw new EvaluationException("Undefined field " + ((IField) value).getElementName()); } }
		else if ("isTransient".equals(fieldName)) {
			try {
				int flags = ((IField) value).getFlags();
				return new TypedValue(TypeManager.BOOLEAN_TYPE, Flags.isTransient(flags) ? Boolean.TRUE : Boolean.FALSE); }
			catch (JavaModelException ex) {
				throw new EvaluationException("Undefined field " + ((IField) value).getElementName()); } }
		else if ("isVolatile".equals(fieldName)) {
			try {
				int flags = ((IField) value).getFlags();
				return new TypedValue(TypeManager.BOOLEAN_TYPE, Flags.isVolatile(flags) ? Boolean.TRUE : Boolean.FALSE); }
			catch (JavaModelException ex) {
				throw new EvaluationException("Undefined field " + ((IField) value).getElementName()); } }
		// Names not matched above, including those the superclass may define, are resolved there.
		return super.getField(fieldName, value); }
	
	/* @see Type.toString(Object). */
	public String toString(Object value) {
		// IField values print as their simple name; any other value falls back to its own
		// toString.
		if (value instanceof IField) {
			return ((IField) value).getElementName(); }
		else {
			return value.toString(); } }
}
