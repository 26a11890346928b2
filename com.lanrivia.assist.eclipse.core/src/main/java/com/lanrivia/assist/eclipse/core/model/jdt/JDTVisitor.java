package com.lanrivia.assist.eclipse.core.model.jdt;

import org.eclipse.jdt.core.IClassFile;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IField;
import org.eclipse.jdt.core.IImportContainer;
import org.eclipse.jdt.core.IImportDeclaration;
import org.eclipse.jdt.core.IInitializer;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaModel;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IPackageDeclaration;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.IType;

/**
 * JDTVisitor is an interface for a visitor pattern
 * used with Java Development Tooling elements. It is
 * similar to the AstVisitor used with the Java AST,
 * but it does not have to do with the AST -- these are
 * the interface objects used in visiting CompilationUnits.
 */
public interface JDTVisitor {
    
  /**
   * Have the given element accept this visitor, allowing it to walk
   * through the element. Ideally calling this will result in calling the
   * visit() method on the visitor, followed by visiting the children,
   * and ending with a call to the endVisit() method on the visitor.
   * <p>
   * This method allows the caller to work with the visitor
   * vs. having a specific method for each child element of
   * the object it will be accepted by.
   *
   * @param anElement org.eclipse.jdt.core.IJavaElement
   */
  public void beAcceptedBy(IJavaElement anElement);

  /**
   * One visit per JDT element kind, from the model down to members. Each answers whether the
   * element's children should be visited next. The overload is picked from the static type at
   * compile time, so a plain IJavaElement must go through beAcceptedBy rather than straight to
   * visit.
   */
  public boolean visit(IJavaModel anElement);
  public boolean visit(IJavaProject anElement);
  public boolean visit(IPackageFragmentRoot anElement);
  public boolean visit(IPackageFragment anElement);
  public boolean visit(IClassFile anElement);
  public boolean visit(ICompilationUnit anElement);
  public boolean visit(IPackageDeclaration anElement);
  public boolean visit(IImportContainer anElement);
  public boolean visit(IImportDeclaration anElement);
  public boolean visit(IType anElement);
  public boolean visit(IField anElement);
  public boolean visit(IInitializer anElement);
  public boolean visit(IMethod anElement);

  /**
   * The endVisit overloads pair one to one with the visit overloads above. They answer nothing, so
   * they cannot stop or prune the walk.
   */
  public void endVisit(IJavaModel anElement);
  public void endVisit(IJavaProject anElement);
  public void endVisit(IPackageFragmentRoot anElement);
  public void endVisit(IPackageFragment anElement);
  public void endVisit(IClassFile anElement);
  public void endVisit(ICompilationUnit anElement);
  public void endVisit(IPackageDeclaration anElement);
  public void endVisit(IImportContainer anElement);
  public void endVisit(IImportDeclaration anElement);
  public void endVisit(IType anElement);
  public void endVisit(IField anElement);
  public void endVisit(IInitializer anElement);
  public void endVisit(IMethod anElement);
}
