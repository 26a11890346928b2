package org.eclipse.jdt.core.dom;

import java.util.ArrayList;
import java.util.List;

/**
 * A pattern node that matches any expression and records it under its identifier.
 */
public class CPExpressionWildcard extends Expression {

	private static final List PROPERTY_DESCRIPTORS;

	/**
	 * A wildcard identifier for any expression.
	 * <pre>
	 * ExpressionWildcard:
	 *    ID
	 * </pre>
	 */
	protected String identifier;

	static Class cachedClass;

	static {
		// Class.forName on this class from its own static initializer returns the class being
		// initialized, so this runs once per class load.
		ArrayList temp = new ArrayList();
		if (cachedClass == null)
			try {
				cachedClass = Class.forName("org.eclipse.jdt.core.dom.CPExpressionWildcard"); //$NON-NLS-1$
			} catch (ClassNotFoundException ex) {
				throw new NoClassDefFoundError(ex.getMessage());
			}
		// No child properties are registered because the node is a leaf.
		createPropertyList(cachedClass, temp);
		PROPERTY_DESCRIPTORS = reapPropertyList(temp);
	}

	/**
	 * Returns a list of structural property descriptors for this node type.
	 * Clients must not modify the result.
	 */
	public static List propertyDescriptors(int apiLevel) {
		// The same list is returned for every API level.
		return PROPERTY_DESCRIPTORS;
	}

	/**
	 * Creates a new unparented AST ExpressionWildcard node owned by the given
	 * AST. By default, the node has unspecified (non-token) source range.
	 * 
	 * @param ast the AST that is to own this node
	 */
	public CPExpressionWildcard(AST ast, String id) {
		super(ast);
		this.identifier = id;
	}

	/* (omit javadoc for this method)
	 * Method declared on ASTNode.
	 */
	public int getNodeType0() {
		return CPAstNodeConstants.EXPRESSION_WILDCARD;
	}

	/* (omit javadoc for this method)
	 * Method declared on ASTNode.
	 */
	public boolean subtreeMatch0(ASTMatcher matcher, Object other) {
		// ignore visitChildren flag since the is a leaf node
		if (!(matcher instanceof CPReplacementMatcher))
			return false;
		// Only the replacement matcher understands wildcards, so any other matcher reports no
		// match.
		return ((CPReplacementMatcher)matcher).match(this, other);
	}

	/* (omit javadoc for this method)
	 * Method declared on ASTNode.
	 */
	ASTNode clone0(AST target) {
		// Only the identifier is carried over, and the new node is owned by the target AST.
		return new CPExpressionWildcard(target, this.identifier);
	}

	/* (omit javadoc for this method)
	 * Method declared on ASTNode.
	 */
	void accept0(ASTVisitor visitor) {
		// no children to visit
	}

	/* (omit javadoc for this method)
	 * Method declared on ASTNode.
	 */
	int treeSize() {
		// With no children, the tree size equals the node's own size.
		return memSize();
	}

	/* (omit javadoc for this method)
	 * Method declared on ASTNode.
	 */
	int memSize() {
		// node size plus the size of the identifier string
		int size = 44;
		if (this.identifier != null) {
			// This adds the String object plus two bytes per char, so identifier "x1" gives 44 +
			// 32 + 4 = 80.
			size += 32 + 2 * this.identifier.length();
		}
		return size;
	}

	/**
	 * Returns the identifier for this for this wildcard expression.
	 */
	public String getIdentifier() {
		return identifier;
	}

	/* (omit javadoc for this method)
	 * Method declared on ASTNode.
	 */
	final List internalStructuralPropertiesForType(int apiLevel) {
		return propertyDescriptors(apiLevel);
	}

}
