/*
 * Leaf node for a property key. It stores the text as the parser collected it, with backslash
 * escapes kept, and decode applied to that text. toString shows the decoded form.
 */
package com.lanrivia.assist.eclipse.core.model.propertyfile;

public class PropertyName extends PropertyFileElement {

	protected String encodedName;
	protected String decodedName;

	public PropertyName(int sourcePosition, int sourceLength, String name) {
		super(sourcePosition, sourceLength);
		this.encodedName = name;
		this.decodedName = decode(name);
	}

	public String getDecodedName() {
		return this.decodedName;
	}

	public String getEncodedName() {
		return this.encodedName;
	}

	public String toString() {
		return this.decodedName;
	}

	public void accept(PropertyFileVisitor visitor) {
		visitor.visit(this);
		visitor.endVisit(this);
	}
}
