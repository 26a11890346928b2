package com.lanrivia.assist.eclipse.core.model.manifest;

/**
 * This class represents an attribute name within a manifest file.
 */
public class AttributeName extends ManifestFileElement {

  protected String name;

  public AttributeName(int sourcePosition, int sourceLength, String name) {
    super(sourcePosition, sourceLength);
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public String toString() {
    return name;
  }

  /**
   * A name has no children, so the visit answer is ignored and endVisit always follows.
   */
  public void accept(ManifestFileVisitor visitor) {
    visitor.visit(this);
    visitor.endVisit(this);
  }
}
