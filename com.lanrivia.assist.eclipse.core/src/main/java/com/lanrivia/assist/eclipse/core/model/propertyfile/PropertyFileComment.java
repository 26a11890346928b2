/*
 * Leaf node for a comment line. It keeps the text the parser read, including the leading # or !
 * marker.
 */
package com.lanrivia.assist.eclipse.core.model.propertyfile;

public class PropertyFileComment extends PropertyFileElement {

	protected String comment;

	public PropertyFileComment(int sourcePosition, int sourceLength, String comment) {
		super(sourcePosition, sourceLength);
		this.comment = comment;
	}

	public String getComment() {
		return this.comment;
	}

	public String toString() {
		return this.comment;
	}

	public void accept(PropertyFileVisitor visitor) {
		// The result of visit is ignored because a comment has no children.
		visitor.visit(this);
		visitor.endVisit(this);
	}
}
