package org.eclipse.jdt.core.dom;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents an integer expression equating to a fixed value.  A matcher matches it
 * against number literals with the same value.
 */
public class CPNumberEquivlent extends Expression {

	private static final List PROPERTY_DESCRIPTORS;

	/**
	 * The integer value.
	 */
	protected final int value;

	static Class cachedClass;

	static {
		// This builds the descriptor list once per class load from this class, with no child
		// properties.
		ArrayList temp = new ArrayList();
		if (cachedClass == null)
			try {
				cachedClass = Class.forName("org.eclipse.jdt.core.dom.CPNumberEquivlent"); //$NON-NLS-1$
			} catch (ClassNotFoundException ex) {
				throw new NoClassDefFoundError(ex.getMessage());
			}
		createPropertyList(cachedClass, temp);
		PROPERTY_DESCRIPTORS = reapPropertyList(temp);
	}

	/**
	 * Returns a list of structural property descriptors for this node type.
	 * Clients must not modify the result.
	 */
	public static List propertyDescriptors(int apiLevel) {
		// The same list is returned regardless of API level.
		return PROPERTY_DESCRIPTORS;
	}

	/**
	 * Creates a new unparented AST NumberEquivlent node owned by the given
	 * AST. By default, the node has unspecified (non-token) source range.
	 * 
	 * @param ast the AST that is to own this node
	 */
	public CPNumberEquivlent(AST ast, int number) {
		super(ast);
		this.value = number;
	}

	/* (omit javadoc for this method)
	 * Method declared on ASTNode.
	 */
	public int getNodeType0() {
		return CPAstNodeConstants.NUMERIC_EQUIVLENT;
	}

	/* (omit javadoc for this method)
	 * Method declared on ASTNode.
	 */
	public boolean subtreeMatch0(ASTMatcher matcher, Object other) {
		// ignore visitChildren flag since the is a leaf node
		if (!(matcher instanceof CPReplacementMatcher))
			return false;
		// Any matcher other than the replacement matcher treats this node as never matching.
		return ((CPReplacementMatcher)matcher).match(this, other);
	}
	
	/* (omit javadoc for this method)
	 * Method declared on ASTNode.
	 */
	ASTNode clone0(AST target) {
		// Only the value is copied into the new node in the target AST.
		return new CPNumberEquivlent(target, this.value);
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
		// This is a leaf node, so the tree size is its own size.
		return memSize();
	}

	/* (omit javadoc for this method)
	 * Method declared on ASTNode.
	 */
	int memSize() {
		// This is a fixed size, since the int value adds no separate object.
		return 44;
	}

	/**
	 * Returns the integer value of this expression.
	 */
	public int getValue() {
		return value;
	}

	/* (omit javadoc for this method)
	 * Method declared on ASTNode.
	 */
	final List internalStructuralPropertiesForType(int apiLevel) {
		return propertyDescriptors(apiLevel);
	}

}
