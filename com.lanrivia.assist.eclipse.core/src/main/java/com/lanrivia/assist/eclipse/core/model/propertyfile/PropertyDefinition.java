/*
 * Models one key/value entry of a properties file as a name node and a value node, and walks both
 * for a visitor.
 */
package com.lanrivia.assist.eclipse.core.model.propertyfile;

public class PropertyDefinition extends PropertyFileElement {

	protected PropertyName name;
	protected PropertyValue value;

	public PropertyDefinition(int sourcePosition, int sourceLength, PropertyName name, PropertyValue value) {
		super(sourcePosition, sourceLength);
		this.name = name;
		this.value = value;
	}

	public PropertyName getName() {
		return this.name;
	}

	public PropertyValue getValue() {
		return this.value;
	}

	public String toString() {
		return this.getName() + " = " + this.getValue();
	}

	public void accept(PropertyFileVisitor visitor) {
		// When visit returns false, the name and value are skipped, but endVisit still runs, so
		// visit and endVisit calls stay paired.
		boolean visitChildren = visitor.visit(this);
		if (visitChildren) {
			this.name.accept(visitor);
			this.value.accept(visitor);
		}
		visitor.endVisit(this);
	}
}
