package com.lanrivia.assist.eclipse.junit.generation.results;

/**
 * The Nodes used to build the info displayed in the Results View for Test Generation must
 * implement this interface.
 */
public interface IResultsNode {

	/**
	 * @return the name for the node in the view, never <code>null</code>.
	 */
	public String getLabel();

	/**
	 * @return the parent node to this node, or <code>null</code> if this node has no parent.
	 */
	public IResultsNode getParent();

	/**
	 * Returns the children of this node, if any.
	 * @return The array of child nodes, never <code>null</code> (<code>EMPTY_ARRAY</code> if no children).
	 */
	public IResultsNode [] getChildren();
	
	/**
	 *	Accept the specified visitor.
	 * 
	 * @param visitor The visitor to accept.
	 */
	public void accept(TestGenerationVisitor visitor);
}
