package com.lanrivia.assist.eclipse.core.model.manifest;

/**
 * This class represents one attribute of a manifest file: its name and
 * its value.
 */
public class ManifestFileAttribute extends ManifestFileElement {

  protected AttributeName name;
  protected AttributeValue value;

  public ManifestFileAttribute(int sourcePosition, int sourceLength) {
    super(sourcePosition, sourceLength);
  }

  public AttributeName getName() {
    return name;
  }

  public void setName(AttributeName name) {
    this.name = name;
  }

  public AttributeValue getValue() {
    return value;
  }

  public void setValue(AttributeValue value) {
    this.value = value;
  }

  /**
   * The name and then the value are visited only when visit answers true;
   * endVisit runs either way.
   */
  public void accept(ManifestFileVisitor visitor) {
    if (visitor.visit(this)) {
      if (name != null) {
        name.accept(visitor);
      }
      if (value != null) {
        value.accept(visitor);
      }
    }
    visitor.endVisit(this);
  }
}
