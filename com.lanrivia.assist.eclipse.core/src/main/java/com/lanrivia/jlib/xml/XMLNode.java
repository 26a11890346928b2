package com.lanrivia.jlib.xml;

import com.lanrivia.jlib.util.JLibUtils;
import com.lanrivia.jlib.util.LoggedRuntimeException;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * <code>XMLNode</code> is an abstract class to represent a node in an XML document.
 */
public abstract class XMLNode extends JLibUtils {

	/**
	 * An array containing no elements (Singleton Pattern).
	 */
	public static final XMLNode[] NO_ELEMENTS = new XMLNode[]{};

	/**
	 * The character offset within the original source of the document
	 * from which this node was created, or <code>-1</code>.
	 */
	protected int _sourcePosition = -1;

	/**
	 * The parent of this node, or <code>null</code> if none.
	 */
	private XMLNode _parent;

	/**
	 * Answer the character offset within the original source of the document
	 * from which this node was created, or <code>-1</code>.
	 */
	public int getSourcePosition() {

		return _sourcePosition;
	}

	/**
	 * Answer the parent of this node, or <code>null</code>.
	 */
	public XMLNode getParent() {

		return _parent;
	}

	/**
	 * Set the parent of this node.
	 */
	void setParent(XMLNode parent) {

		// A node takes a parent only while it has none. Moving it to another parent requires
		// clearing the old one first, otherwise this throws. Setting the same parent again,
		// including null twice, does nothing.
		if (_parent == parent)
			return; // no change
		if (_parent == null) {
			// set parent
			_parent = parent;
			return;
		}
		if (parent == null) {
			// unset parent
			_parent = null;
			return;
		}
		throw new LoggedRuntimeException("XMLElement already contained");
	}

	/**
	 * Answer the child nodes of this node.
	 */
	public abstract XMLNode[] getChildren();

	/**
	 * Answer <code>true</code> if the receiver is logically equivlent to the parameter.
	 */
	public abstract boolean isEquivlent(XMLNode node);

	/**
	 * Convenience method to answer <code>true</code> if two strings are logically equivlent.
	 * Line breaks are "compressed" so that linebreak sequences of the form "lf", "cr", or "cr lf"
	 * are logically the same.
	 */
	boolean isEquivlent(String first, String second) {

		// Identical references, including two nulls, are equivalent; exactly one null is not.
		if (first == second)
			return true;
		if (first == null || second == null)
			return false;
		int firstLength = first.length();
		int secondLength = second.length();
		int firstIndex = 0;
		int secondIndex = 0;
		while (firstIndex < firstLength && secondIndex < secondLength) {
			char firstChar = first.charAt(firstIndex++);
			char secondChar = second.charAt(secondIndex++);
			if (firstChar == secondChar && firstChar != '\r' && firstChar != '\n')
				continue;
			// Where characters differ, both must be line-break characters, and a following partner
			// character is skipped, so "a\r\nb" matches "a\nb". Any other mismatch fails at once.
			if (firstChar == '\r') {
				if (firstIndex < firstLength && first.charAt(firstIndex) == '\n')
					firstIndex++;
			} else if (firstChar == '\n') {
				if (firstIndex < firstLength && first.charAt(firstIndex) == '\r')
					firstIndex++;
			} else {
				return false;
			}

			if (secondChar == '\r') {
				if (secondIndex < secondLength && second.charAt(secondIndex) == '\n')
					secondIndex++;
			} else if (secondChar == '\n') {
				if (secondIndex < secondLength && second.charAt(secondIndex) == '\r')
					secondIndex++;
			} else {
				return false;
			}
		}
		// Both strings must be fully consumed, so "ab" does not match "abc".
		if (firstIndex == firstLength && secondIndex == secondLength)
			return true;
		return false;
	}
	/**
	 * Answer a String containing the source.
	 */
	public String getSource() {

		// 1000 is only the starting capacity; the buffer grows as needed.
		StringBuffer buf = new StringBuffer(1000);
		appendSource(buf);
		return buf.toString();
	}

	/**
	 * Answer this node's indentation, in characters, within the document.
	 */
	abstract int getIndentation();

	/**
	 * If necessary, update the indentation within the document.
	 */
	abstract void setIndentation(int indent);

	/**
	 * Append the receiver's source to the specified StringBuffer
	 */
	public abstract void appendSource(StringBuffer buf);

	/**
	 * Answer a String representing the internal state for debugging purposes.
	 */
	public String getDebugString() {

		StringWriter stringWriter = new StringWriter(1000);
		PrintWriter printWriter = new PrintWriter(stringWriter);
		// The top node gets no indent; each nesting level adds a tab.
		appendDebugString(printWriter, ""); //$NON-NLS-1$
		return stringWriter.toString();
	}

	/**
	 * Append the receiver's internal state to the specified writer.
	 */
	abstract void appendDebugString(PrintWriter writer, String indent);

	/**
	 * Convenience method to remove the receiver from its parent element.
	 */
	public void removeFromParent() {

		// The cast assumes the parent is an XMLParentNode; a detached node does nothing.
		XMLParentNode parent = (XMLParentNode) getParent();
		if (parent != null)
			parent.removeChild(this);
	}

	// =============================================================================
	// API TO SUPPORT VISITOR PATTERN
	// =============================================================================

	/**
	 * @see XMLVisitor
	 */
	public abstract void accept(XMLVisitor visitor);

	/**
	 * For subclasses to visit their children.
	 * @see XMLElement#accept(XMLVisitor)
	 */
	protected void visitChildren(XMLVisitor visitor) {

		XMLNode[] children = getChildren();
		for (int i = 0; i < children.length; i++)
			children[i].accept(visitor);
	}
}
