/*
 * Root node that holds the parsed elements in source order. The parser hands its contents list
 * over to this node, and accept walks each element in that order.
 */
package com.lanrivia.assist.eclipse.core.model.propertyfile;

import java.util.List;

public class PropertyFile extends PropertyFileElement {

	/**
	 * Raw list; accept casts each entry to PropertyFileElement, so any other object in it fails
	 * with ClassCastException during a walk.
	 */
	protected List contents;

	public PropertyFile(int sourcePosition, int sourceLength, List contents) {
		super(sourcePosition, sourceLength);
		this.contents = contents;
	}

	public List getContents() {
		return this.contents;
	}

	public String toString() {
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < this.contents.size(); i++) {
			// Newlines go only between elements, so two elements give first, newline, second, with
			// no trailing newline.
			if (i > 0) {
				buffer.append('\n');
			}
			buffer.append(this.contents.get(i).toString());
		}
		return buffer.toString();
	}

	public void accept(PropertyFileVisitor visitor) {
		boolean visitChildren = visitor.visit(this);
		if (visitChildren) {
			for (int i = 0; i < this.contents.size(); i++) {
				PropertyFileElement element = (PropertyFileElement) this.contents.get(i);
				element.accept(visitor);
			}
		}
		visitor.endVisit(this);
	}
}
