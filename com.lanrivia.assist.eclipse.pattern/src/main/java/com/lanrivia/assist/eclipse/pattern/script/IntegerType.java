package com.lanrivia.assist.eclipse.pattern.script;

/** The type for language integers. */
public class IntegerType extends Type {

	/** Standard constructor. */
	public IntegerType() {
		super("integer"); }
	
	/* @see Type.isValid(Object). */
	public boolean isValid(Object value) {
		return value instanceof Integer; }

	/** @see Type.valueFromString(String). */
	public Object valueFromString(String string) {
		// Decodes decimal, hex (0x) and octal (leading 0), so "010" yields 8.
		return Integer.decode(string); }
}
