package com.lanrivia.assist.eclipse.core.model.manifest;

/**
 * Each model element will call a visit method on the visitor that is
 * passed to its accept method.  If visiting should continue
 * to children of the object just visited, then the visit returns true,
 * otherwise it must return false.  When a visit method returns true,
 * the enumeration must continue to the children model objects.  The
 * corresponding endVisit method of the visitor is called afterwards.
 */
public interface ManifestFileVisitor {

  /**
   * One visit per model element kind. ManifestFile and ManifestFileSection use the answer to
   * decide whether to walk their attributes, while AttributeValue ignores it.
   */
  public boolean visit(AttributeName node);
  public boolean visit(AttributeValue node);
  public boolean visit(ManifestFile node);
  public boolean visit(ManifestFileAttribute node);
  public boolean visit(ManifestFileSection node);

  public void endVisit(AttributeName node);
  public void endVisit(AttributeValue node);
  public void endVisit(ManifestFile node);
  public void endVisit(ManifestFileAttribute node);
  public void endVisit(ManifestFileSection node);
}
