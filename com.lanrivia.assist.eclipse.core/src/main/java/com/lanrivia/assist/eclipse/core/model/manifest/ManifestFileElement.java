package com.lanrivia.assist.eclipse.core.model.manifest;

/**
 * Every element in a manifest file keeps track of its position
 * in the source and the length of the element in the source.
 */
public abstract class ManifestFileElement {

  /**
   * Offsets count characters read by the parser from 0; the length covers that same count, without
   * any trailing line break.
   */
  protected int sourcePosition;
  protected int sourceLength;

  public ManifestFileElement(int sourcePosition, int sourceLength) {
    this.sourcePosition = sourcePosition;
    this.sourceLength = sourceLength;
  }

  public int getSourcePosition() {
    return sourcePosition;
  }

  public int getSourceLength() {
    return sourceLength;
  }

  public abstract void accept(ManifestFileVisitor visitor);
}
