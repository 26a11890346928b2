package org.eclipse.jdt.core.dom;

/**
 * Class constants for AST node types.
 */
public interface CPAstNodeConstants {
	
	/**
	 * Node type codes returned by getNodeType0 of the two pattern node classes, above the
	 * range of the node types that JDT defines.
	 */
	public static final int NUMERIC_EQUIVLENT = 1000;
	
	public static final int EXPRESSION_WILDCARD = 1001;

}
