package com.lanrivia.assist.eclipse.pattern.script;

/** The type for all java interface types. */
public class InterfaceType extends TypeType {

	/** Standard constructor. */
	public InterfaceType() {
		// Adds no fields of its own, unlike ClassType's superclass fields.
		super("interface"); }
}
