package com.lanrivia.assist.eclipse.core.model.manifest;

/**
 * This class represents an attribute value within a manifest file.
 */
public class AttributeValue extends ManifestFileElement {

  /**
   * As the parser builds them, "ab" followed by the line " cd" gives a folded value of "ab\r\n cd"
   * and an unfolded value of "ab cd". The continuation's leading space stays in both.
   */
  protected String foldedValue;
  protected String unfoldedValue;

  public AttributeValue(int sourcePosition, int sourceLength,
                        String foldedValue, String unfoldedValue) {
    super(sourcePosition, sourceLength);
    this.foldedValue = foldedValue;
    this.unfoldedValue = unfoldedValue;
  }

  /*
   * Returns the folded value of the attribute.  A folded value retains
   * the line terminators, leading whitespace, and trailing whitespace
   * exactly as they are in the manifest file.
   */
  public String getFoldedValue() {
    return foldedValue;
  }

  /*
   * Returns the unfolded value of the attribute.  An unfolded value removes
   * the line terminators from the value.
   */
  public String getUnfoldedValue() {
    return unfoldedValue;
  }

  /*
   * Returns the unfolded value of the attribute.
   */
  public String toString() {
    return unfoldedValue;
  }

  /**
   * A value has no children, so the visit answer is ignored and endVisit always follows.
   */
  public void accept(ManifestFileVisitor visitor) {
    visitor.visit(this);
    visitor.endVisit(this);
  }
}
