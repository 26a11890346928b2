package com.lanrivia.assist.eclipse.core.model.manifest;

/**
 * This class represents a section within a manifest file.  A section
 * is a collection of attributes.  A section may have a special
 * "Name" attribute which identifies the section within the manifest.
 */
public class ManifestFileSection extends ManifestFileAttributeHolder {

  public ManifestFileSection(int sourcePosition, int sourceLength) {
    super(sourcePosition, sourceLength);
  }

  /**
   * Return the attribute name of the first attribute of the section,
   * or null if the section has no attributes.
   */
  public String getName() {
    // Answers the name of the first attribute, not its value. That is "Name" only when such an
    // attribute started the section.
    ManifestFileAttribute nameAttribute = getNameAttribute();
    if (nameAttribute == null) {
      return null;
    }
    return nameAttribute.getName().getName();
  }

  /**
   * Return the first attribute of this section, or null if the
   * section has no attributes.
   */
  public ManifestFileAttribute getNameAttribute() {
    return getFirstAttribute();
  }

  public void accept(ManifestFileVisitor visitor) {
    // Attributes are visited only when visit answers true; endVisit runs either way.
    if (visitor.visit(this)) {
      visitAttributes(visitor);
    }
    visitor.endVisit(this);
  }
}
