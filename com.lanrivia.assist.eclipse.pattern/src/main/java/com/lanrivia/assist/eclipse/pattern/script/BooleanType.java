package com.lanrivia.assist.eclipse.pattern.script;

/** The type for language booleans. */

public class BooleanType extends Type {

	/** Standard constructor. */
	public BooleanType() {
		super("boolean"); }
	
	/* @see Type.isValid(Object). */
	public boolean isValid(Object value) {
		return value instanceof Boolean; }

	/** @see Type.valueFromString(String). */
	public Object valueFromString(String string) {
		// Only "true", in any case, yields TRUE; anything else, including null, yields FALSE.
		return "true".equalsIgnoreCase(string)? Boolean.TRUE : Boolean.FALSE; }
}
