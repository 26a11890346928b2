package com.lanrivia.assist.eclipse.analysis.metrics.collector;

import com.lanrivia.assist.eclipse.analysis.engine.data.ScopedDataHolder;
import com.lanrivia.assist.eclipse.analysis.engine.jdt.JDTAnalysisAssistant;

import java.util.Stack;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IField;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IType;

/**
 * Collects and stores information about the fields declared in source code.
 *  
 * <p>Call <code>getRootDataHolder()</code> to obtain the collected
 * <code>FieldData</code> objects.</p>
 * 
 * @see com.lanrivia.assist.eclipse.analysis.engine.data.DataObject
 * @see com.lanrivia.assist.eclipse.analysis.engine.data.ScopedDataHolder
 */
public class FieldDataCollector extends JDTAnalysisAssistant {

  protected ScopedDataHolder rootDataHolder;
  /**
   * Holders of the scopes currently being visited. The root holder is pushed in the constructor
   * and stays at the bottom.
   */
  protected Stack holderStack = new Stack();
  
  /**
   * Creates a field data collector.
   */
  public FieldDataCollector() {
    rootDataHolder = new ScopedDataHolder(null);
    // The object is not kept. It is created only for its effect on the root holder.
    new FieldData(rootDataHolder);
    holderStack.push(rootDataHolder);
  }
  
  /**
   * Returns the root <code>ScopedDataHolder</code> for the collector.
   */
  public ScopedDataHolder getRootDataHolder() {
    return rootDataHolder;
  }

  /**
   * Saves the specified data holder using the following rules:
   * 
   * <p>- If the specified holder is not for a type, the holder is added as a child of the
   * current top of the stack</p>
   * 
   * <p>- If the specified holder is for a type, the stack is searched downwards past any
   * type holders and the specified holder is added as a child of the first holder found
   * that is not for a type.</p>
   * 
   * @param holder the data holder to save
   */
  protected void saveData(ScopedDataHolder holder) {
    ScopedDataHolder top = (ScopedDataHolder)holderStack.peek();
    // When both the top and the new holder are for types, the top is popped for the recursive call
    // and then pushed back. The stack ends unchanged, and the nested type's holder is attached to
    // the nearest non-type holder below.
    if ((top.getScope() instanceof IType) && (holder.getScope() instanceof IType)) {
      holderStack.pop();
      saveData(holder);
      holderStack.push(top);
    }
    else {
      top.addChild(holder);
    }
  }
  
  //* AST iteration
  public boolean visit(IJavaProject node) {
    holderStack.push(new ScopedDataHolder(node));
    return true;
  }

  public void endVisit(IJavaProject node) {
    ScopedDataHolder holder = (ScopedDataHolder)holderStack.pop();
    // Holders without data are dropped, so scopes that contain no counted fields never enter the
    // tree.
    if (holder.hasData()) {
      saveData(holder);
    }
  }
  
  public boolean visit(IPackageFragment node) {
    holderStack.push(new ScopedDataHolder(node));
    return true;
  }

  public void endVisit(IPackageFragment node) {
    ScopedDataHolder holder = (ScopedDataHolder)holderStack.pop();
    if (holder.hasData()) {
      saveData(holder);
    }
  }
  
  public boolean visit(ICompilationUnit node) {
    holderStack.push(new ScopedDataHolder(node));
    return true;
  }

  public void endVisit(ICompilationUnit node) {
    ScopedDataHolder holder = (ScopedDataHolder)holderStack.pop();
    if (holder.hasData()) {
      saveData(holder);
    }
  }
  
  public boolean visit(IType node) {
    holderStack.push(new ScopedDataHolder(node));
    return true;
  }

  public void endVisit(IType node) {
    ScopedDataHolder holder = (ScopedDataHolder)holderStack.pop();
    if (holder.hasData()) {
      saveData(holder);
    }
  }
  
  public boolean visit(IField node) {
    // Only fields with a compilation unit are counted. Fields of binary types have none in JDT.
    if (node.getCompilationUnit() != null) {
      // Each field gets its own holder with a count of 1 in a single slot. Totals for enclosing
      // scopes come from merging these.
      ScopedDataHolder holder = new ScopedDataHolder(node);
      FieldData data = new FieldData(holder);
      data.addDataForField(node);
      saveData(holder);
    }
    return true;
  }

}
