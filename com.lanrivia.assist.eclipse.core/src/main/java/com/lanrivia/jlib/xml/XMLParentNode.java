package com.lanrivia.jlib.xml;

import com.lanrivia.jlib.util.FormattingProperties;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**
 * <code>XMLParentNode</code> is an abstract class implemented by nodes that can have children.
 */
abstract class XMLParentNode extends XMLNode {

	/**
	 * The child nodes of this node. This field should never be <code>null</code>.
	 * If there are no children, then it is treated as an empty array (NO_ELEMENTS).
	 */
	private XMLNode[] _children;

	/**
	 * Construct a new instance
	 */
	XMLParentNode(XMLNode[] children) {

		// The array must be non-null with no null entries. It is kept as given, not copied. Every
		// child takes this node as its parent, so a child already held elsewhere makes
		// construction throw.
		checkParameterArrayNoNulls("children", children);
		_children = children;
		for (int i = 0; i < _children.length; i++)
			_children[i].setParent(this);
	}

	// =============================================================================
	// API TO SUPPORT VISITOR PATTERN
	// =============================================================================

	/**
	 * @see XMLNode#getChildren()
	 */
	public XMLNode[] getChildren() {

		// The internal array is returned; writing into it changes this node.
		return _children;
	}

	// =============================================================================
	// API TO SUPPORT MODIFICATION OF CONTENTS
	// =============================================================================

	/**
	 * Re-order the children elements of this element (intended for top-level elements only!)
	 */
	public void sortChildrenByTag(String[] tags) {

		// Each tag maps to its position in tags; a tag listed twice keeps its later position.
		final Map tagIndexes = new HashMap();
		for (int i = 0; i < tags.length; i++)
			tagIndexes.put(tags[i], new Integer(i));
		Comparator comparator = new Comparator() {
			public boolean equals(Object obj) {
				return super.equals(obj);
			}
			public int compare(Object obj1, Object obj2) {
				// Every child must be an XMLElement, or this cast throws.
				return compareElements((XMLElement) obj1, (XMLElement) obj2);
			}
			public int compareElements(XMLElement xml1, XMLElement xml2) { 
				Integer index1 = (Integer) tagIndexes.get(xml1.getTagName());
				Integer index2 = (Integer) tagIndexes.get(xml2.getTagName());
				// Tags not listed sort after listed ones.
				if (index1 == null)
					return index2 == null ? 0 : 1;
				if (index2 == null)
					return -1;
				return index1.compareTo(index2);
			} 
		};
		// Arrays.sort is stable, so elements with the same tag keep their order; tags {"b", "a"}
		// turn children a, b, c into b, a, c. Only the array order changes; leading and trailing
		// whitespace is not adjusted.
		Arrays.sort(_children, comparator);
	}

	/**
	 * Find and answer the nested element with the specified name.
	 * @param tagName the name of the tag (not <code>null</code>, :.length() > 0)
	 */
	public XMLElement getChildNamed(String tagName) {

		// Only direct children are searched, in document order. The first match wins, and null
		// means none.
		for (int i = 0; i < _children.length; i++) {
			XMLNode node = _children[i];
			if (node instanceof XMLElement) {
				XMLElement elem = (XMLElement) node;
				if (elem.getTagName().equals(tagName))
					return elem;
			}
		}
		return null;
	}

	/**
	 * Answer the index of the specified child node within the receiver
	 * or <code>-1</code> if the specified node is not a child.
	 */
	public int indexOfChild(XMLNode child) {

		return indexOfArrayElement(_children, child);
	}

	/**
	 * Answer the text of the comment immediately preceeding the specified child
	 * or <code>null</code> if the preceeding node is not a comment.
	 */
	public String getCommentBeforeChild(XMLNode child) {

		int index = indexOfChild(child);
		// Throws when the node is not a child. Only the node immediately before it counts, so
		// character data between a comment and the child hides the comment.
		checkParameter("child not found", index != -1);

		// If the preceeding node is an XMLComment return that
		if ((index != 0) && (_children[index - 1] instanceof XMLComment))
			return ((XMLComment) _children[index - 1]).getFormattedText();

		// Otherwise, there is no comment
		return null;
	}

	/**
	 * Replace the comment immediately preceeding the specified child with
	 * the specified text. If an existing XMLComment preceeds the child,
	 * its text is replaced, or it is removed if the text is <code>null</code>.
	 * Otherwise, if the specified text is not <code>null</code>, a new comment
	 * is added preceeding the specified child.
	 */
	public boolean setCommentBeforeChild(XMLNode child, String text) {

		int index = indexOfChild(child);
		checkParameter("child not found", index != -1);

		// If there is a preceeding comment
		if ((index != 0) && (_children[index - 1] instanceof XMLComment)) {

			// Remove the preceeding comment if newText is null
			if (text == null) {
				// Removing the comment shifts the child down one index.
				removeChild(index - 1);
				return true;
			}
			// Replace the preceeding comment newText
			return ((XMLComment) _children[index - 1]).setFormattedText(text);
		}

		// If newText is null, then there is no comment
		if (text == null)
			return false;

		// Add the text before the node
		XMLComment comment = new XMLComment("");
		// Inserting at the child's index puts the comment directly before it and shifts the child
		// right. The result of setting the text is not passed on.
		addChild(index, comment);
		comment.setFormattedText(text);
		return true;
	}

	/**
	 * Add a new node to this element.
	 */
	public boolean addChild(XMLNode child) {

		// Appends after the last child.
		return addChild(_children.length, child);
	}

	/**
	 * Add a new node at the specified index.
	 */
	public boolean addChild(int index, XMLNode child) {

		checkParameter("child", child != null);
		// A node already held here is not moved or duplicated. A node held by another parent makes
		// setParent throw before the array changes.
		if (child.getParent() == this)
			return false;
		child.setParent(this);
		_children = (XMLNode[]) createArrayInserting(_children, index, child);
		// Indentation is applied after insertion, using this node's suggested child depth.
		child.setIndentation(getSuggestedChildIndentation());
		return true;
	}

	/**
	 * Answer <code>true</code> if the first child of this node is character data.
	 */
	protected boolean isFirstChildCharData() {

		if (_children.length > 0 && _children[0] instanceof XMLCharData)
			return true;
		return false;
	}

	/**
	 * Answer <code>true</code> if the last child of this node is character data.
	 */
	protected boolean isLastChildCharData() {

		if (_children.length > 0 && _children[_children.length - 1] instanceof XMLCharData)
			return true;
		return false;
	}

	/**
	 * Replace the specified child node with one or more substitute nodes.
	 * @param child the current child element (not <code>null</code>)
	 * @param replacements the replacements
	 * @return <code>true</code> if successful else <code>false</code> if <code>child</code> was not a child
	 */
	public boolean replaceChild(XMLNode child, XMLNode[] replacements) {

		int index = indexOfChild(child);
		if (index < 0)
			return false;
		int oldCount = _children.length;
		int replacementCount = replacements.length;
		// The array changes length by replacementCount - 1, so five children with one replaced by
		// three gives seven. An empty replacements array removes the child.
		XMLNode[] newChildren = new XMLNode[oldCount + replacementCount - 1];
		System.arraycopy(_children, 0, newChildren, 0, index);
		System.arraycopy(replacements, 0, newChildren, index, replacementCount);
		System.arraycopy(_children, index + 1, newChildren, index + replacementCount, oldCount - index - 1);
		child.setParent(null);
		// A replacement may still belong to another parent, such as the root of an included
		// document, so that parent is cleared first.
		for (int i = 0; i < replacementCount; i++) {
			replacements[i].setParent(null);
			replacements[i].setParent(this);
		}
		_children = newChildren;
		return true;
	}

	/**
	 * Remove the specified child if it is an immediate child.
	 * Answer <code>true</code>if it was removed or <code>false</code> otherwise.
	 */
	public boolean removeChild(XMLNode child) {

		checkParameter("child", child != null);
		if (child.getParent() != this)
			return false;
		// The parent is cleared first; the second clearing inside removeChild(int) finds it
		// already null and does nothing.
		child.setParent(null);
		for (int i = 0; i < _children.length; i++) {
			if (_children[i] == child) {
				removeChild(i);
				return true;
			}
		}
		return false;
	}

	/**
	 * Remove and answer the child at the specified index.
	 */
	public XMLNode removeChild(int index) {

		// An index outside the array throws ArrayIndexOutOfBoundsException before anything
		// changes.
		XMLNode child = _children[index];
		_children = (XMLNode[]) createArrayRemoving(_children, index);
		child.setParent(null);
		return child;
	}

	// =============================================================================
	// API TO SUPPORT FORMATTING
	// =============================================================================

	/**
	 * Answer the suggested indentation for a child element.
	 */
	abstract int getSuggestedChildIndentation();

	/**
	 * If necessary, update the indentation within the document.
	 */
	void setIndentation(int indent) {

		if (_children.length > 0) {
			// Adjust the indentation for the child nodes
			int childIndent = indent + FormattingProperties.getInstance().getSpacesPerTab();
			for (int i = 0; i < _children.length; i++)
				_children[i].setIndentation(childIndent);
		}
	}

	// =============================================================================
	// API TO SUPPORT EQUIVLENCE
	// =============================================================================

	/**
	 * @see XMLNode#isEquivlent(XMLNode)
	 */
	public boolean isEquivlent(XMLNode node) {

		// Children are compared pairwise in order, so the same children in another order are not
		// equivalent. XMLElement checks its tag and attributes before calling this.
		if (!(node instanceof XMLParentNode))
			return false;
		XMLNode[] children = ((XMLParentNode) node).getChildren();
		if (_children.length != children.length)
			return false;
		for (int i = 0; i < children.length; i++)
			if (!_children[i].isEquivlent(children[i]))
				return false;
		return true;
	}
}
