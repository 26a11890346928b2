package com.lanrivia.assist.eclipse.core.model.manifest;

import java.util.ArrayList;

/**
 * This class represents a manifest file.  A manifest is a collection of attributes
 * broken into lists of attributes that make up sections.  Each section is a section
 * of the manifest file that is separated from other sections by blank lines.  An
 * attribute can be the special "Name" attribute which identifies a particular
 * section within the manifest.
 */
public class ManifestFile extends ManifestFileAttributeHolder {

  /**
   * Sections in source order after the main attributes; those main attributes sit in the inherited
   * attribute list.
   */
  private ArrayList sections;

  public ManifestFile(int sourcePosition, int sourceLength) {
    super(sourcePosition, sourceLength);
    this.sections = new ArrayList();
  }

  public ManifestFileSection[] getSections() {
    // Answers a fresh array, so changing it leaves the sections unchanged.
    return (ManifestFileSection[])sections.toArray(new ManifestFileSection[sections.size()]);
  }
  
  public void addSection( ManifestFileSection section ) {
    sections.add( section );
  }
  
  public void removeSection( ManifestFileSection section ) {
    sections.remove( section );
  }

  /*
   * Accepts a visitor, allowing it to traverse the modeled structure of
   * the manifest file.
   *
   * @param visitor com.lanrivia.assist.eclipse.core.model.manifest.ManifestFileVisitor
   */
  public void accept(ManifestFileVisitor visitor) {
    // Main attributes are visited before the sections, matching file order. endVisit runs even
    // when visit answered false.
    if (visitor.visit(this)) {
      visitAttributes(visitor);
      int sectionCount = sections.size();
      for (int i = 0 ; i < sectionCount; ++i) {
        ManifestFileSection section = (ManifestFileSection)sections.get(i);
        section.accept(visitor);
      }
    }
    visitor.endVisit(this);
  }
}
