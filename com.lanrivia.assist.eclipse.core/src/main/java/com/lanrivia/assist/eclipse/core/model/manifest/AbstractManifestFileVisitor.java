package com.lanrivia.assist.eclipse.core.model.manifest;

/**
 * This is a default implementation of the ManifestFileVisitor
 * that subclasses can inherit from.  By default all of the
 * visit methods return true, allowing the traversal to continue.
 * Subclasses can override the visit and endVisit methods to
 * perform the necessary actions on the nodes as they are visited.
 */
public abstract class AbstractManifestFileVisitor implements ManifestFileVisitor {

  /**
   * Answering true lets ManifestFile and ManifestFileSection go on to their attributes. A subclass
   * that answers false skips those, but still gets endVisit.
   */
  public boolean visit(AttributeName node) {
    return true;
  }

  public boolean visit(AttributeValue node) {
    return true;
  }

  public boolean visit(ManifestFile node) {
    return true;
  }

  public boolean visit(ManifestFileAttribute node) {
    return true;
  }

  public boolean visit(ManifestFileSection node) {
    return true;
  }

  /**
   * Empty by default, so a subclass overrides only the ends it needs.
   */
  public void endVisit(AttributeName node) {
  }

  public void endVisit(AttributeValue node) {
  }

  public void endVisit(ManifestFile node) {
  }

  public void endVisit(ManifestFileAttribute node) {
  }

  public void endVisit(ManifestFileSection node) {
  }
}
