/*
 * Leaf node for a property value. The encoded text keeps each continuation line break and its
 * following blanks. The decoded text is built only from the trimmed text, which drops them.
 */
package com.lanrivia.assist.eclipse.core.model.propertyfile;

public class PropertyValue extends PropertyFileElement {

	protected String encodedValue;
	protected String decodedValue;

	public PropertyValue(int sourcePosition, int sourceLength, String value, String trimmedValue) {
		super(sourcePosition, sourceLength);
		this.encodedValue = value;
		// decode receives the trimmed text, so continuation breaks never reach it.
		this.decodedValue = decode(trimmedValue);
	}

	public String getDecodedValue() {
		return this.decodedValue;
	}

	public String getEncodedValue() {
		return this.encodedValue;
	}

	public String toString() {
		return this.decodedValue;
	}

	public void accept(PropertyFileVisitor visitor) {
		visitor.visit(this);
		visitor.endVisit(this);
	}
}
