package com.lanrivia.assist.eclipse.core.model.manifest;

import java.util.ArrayList;

/**
 * This abstract class represents a model element that contains an
 * ordered collection of attributes.  It is meant as a base class
 * for various manifest file elements that keep a collection of
 * attributes.
 */
public abstract class ManifestFileAttributeHolder extends ManifestFileElement {

  /**
   * Kept in source order; duplicates are allowed, and remove drops only the first equal entry.
   */
  private ArrayList attributes;

  public ManifestFileAttributeHolder(int sourcePosition, int sourceLength) {
    super(sourcePosition, sourceLength);
    this.attributes = new ArrayList();
  }

  public ManifestFileAttribute[] getAttributes() {
    // Answers a fresh array, so changing it leaves the holder unchanged.
    return (ManifestFileAttribute[])attributes.toArray(new ManifestFileAttribute[attributes.size()]);
  }
  
  public void addAttribute( ManifestFileAttribute attribute ) {
    this.attributes.add( attribute );
  }
  
  public void removeAttribute( ManifestFileAttribute attribute ) {
    this.attributes.remove( attribute );
  }

  /**
   * Return the first attribute of the collection if the collection
   * has any attributes, otherwise return null.
   */
  protected ManifestFileAttribute getFirstAttribute() {
    if (attributes.size() <= 0) {
      return null;
    }
    return (ManifestFileAttribute)attributes.get(0);
  }
  
  /**
   * Accept a visitor on all of the attributes contained in the
   * collection.
   *
   * @param visitor com.lanrivia.assist.eclipse.core.model.manifest.ManifestFileVisitor
   */
  protected void visitAttributes(ManifestFileVisitor visitor) {
    // Visits in list order, which the parser keeps equal to source order.
    int attributeCount = attributes.size();
    for (int i = 0 ; i < attributeCount ; ++i ) {
      ManifestFileAttribute attribute = (ManifestFileAttribute)attributes.get(i);
      attribute.accept(visitor);
    }
  }
}
