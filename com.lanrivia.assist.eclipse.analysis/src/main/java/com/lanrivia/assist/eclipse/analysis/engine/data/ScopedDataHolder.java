package com.lanrivia.assist.eclipse.analysis.engine.data;

import com.lanrivia.eclipse.debug.Logger;

import java.util.ArrayList;

/**
 * A node in a tree of scopes. Its data is either set directly or built on demand from its
 * children's data, using the factory of the first child's data.
 */
public class ScopedDataHolder {
  //The parent <code>ScopedDataHolder</code> instance.
  protected ScopedDataHolder parent;
  //Contains all children <code>ScopedDataHolder</code> instances.
  protected ArrayList children = new ArrayList();
  //The data "owned" by this <code>ScopeDataHolder</code>.
  protected DataObject dataObject;
  //Scope object e.g. model element, resource, proxy, etc.
  protected Object scope;
  
  /**
   * @param scope Scope object, e.g. IJavaElement, IResource, etc.
   */
  public ScopedDataHolder(Object scope) {
    this.scope = scope;
  }

  /**
   * Return the parent of this <code>ScopedDataHolder</code>,
   * otherwise null of no parent exists.
   * 
   * @return The parent of this  <code>ScopedDataHolder</code>,
   *         otherwise null of no parent exists.
   */
  public ScopedDataHolder getParent() {
    return this.parent;
  }
  
  /**
   * Rturn true if this <code>ScopedDataHolder</code> has 
   * any children.
   * 
   * @return True if this <code>ScopedDataHolder</code> has 
   * any children; false otherwise.
   */
  public boolean hasChildren() {
    return !this.children.isEmpty();
  }
  
  /**
   * Return a child whose <code>scope</code> property is identical to 
   * this <code>scope</code> parameter.
   * 
   * @return Returns the child <code>ScopedDataHolder<code>, with the 
   * matching <code>scope</code> property, otherwise null.
   */
  public ScopedDataHolder getChildWithScope(Object scope) {
    for (int i = 0; i < this.children.size(); i++) {
      ScopedDataHolder child  = (ScopedDataHolder)this.children.get(i);
      // Compares by identity, not equals, so a distinct but equal scope object is not found. The
      // first match is returned.
      if (child.getScope() == scope) {
        return child;
      }
    }
    return null;
  }
  
  /**
   * Return the array of children.
   * @return The children of this <code>ScopedDataHolder</code>.
   */
  public ScopedDataHolder[] getChildren() {
    return (ScopedDataHolder[]) this.children.toArray(
        new ScopedDataHolder[this.children.size()]);
  } 
  
  /**
   * Add a child <code>ScopedDataHolder</code>.
   * @param newHolder A new <code>ScopedDataHolder</code> to add to this holder.
   */
  public void addChild(ScopedDataHolder newHolder) {
    this.children.add(newHolder);
    newHolder.setParent(this);
    // Clears wholly derived data here and in every ancestor, because that data no longer reflects
    // the new child.
    this.flushData();
  }
  
  /**
   * Return true, if this <code>ScopedDataHolder</code> has
   * a <code>DataObject</code> or
   * one children with a valid <code>DataObject</code>
   * <p>
   * <b>Note:</b> if any children have have a valid
   * <code>DataObject</code>, a new <code>DataObject</code>
   * may need to be created for this <code>ScopedDataHolder</code>.
   * </p>
   * 
   * @return True if this <code>ScopedDataHolder</code> has
   * a <code>DataObject</code> or children with a valid
   * <code>DataObject</code>
   */
  public boolean hasData() {
    if (this.dataObject != null) {
      return true;
    }
    for (int i = 0; i < this.children.size(); i++) {
      ScopedDataHolder holder = (ScopedDataHolder)this.children.get(i);
      // Recursive, so this is true when any descendant has data, even if no derived object has
      // been built yet.
      if (holder.hasData()) {
        return true;
      }
    }
    return false;
  }
  
  /**
   * If this holder has no <code>DataObject</code>, collect the
   * <code>DataObject</code>s of its children and pass them to the
   * factory of the first one to create a new <code>DataObject</code>
   * for this <code>ScopedDataHolder</code>. The cached data of the
   * children's <code>DataObject</code>s is then flushed.
   * 
   * @return The current <code>DataObject</code>,
   * otherwise null if no children exists with a
   * valid <code>DataObject</code>.
   */
  public DataObject getDataObject() {
    if (this.dataObject == null) {
      // Builds the data of every descendant first, depth-first.
      DataObject[] d = getChildData();
      if (d != null) {
        int size = d.length;
        // With no children, or none with data, the field stays null and the next call tries again.
        if (size > 0) {
          // The first child's factory combines all children, so all child data must be acceptable
          // to that one factory.
          this.dataObject = d[0].getFactory().fromData(this,d);
          //Clear the cached data from the child DataObjects.
          for (int i = 0; i < size; i++) {
            d[i].flushCachedData();
          }
        }
      }
    }
    return this.dataObject;
  }
  
  /**
   * Clear the DataObject held by this ScopedDataHolder.
   */
  public void clearDataObject() {
    // Does not notify the parent, so ancestors keep data derived from the old object.
    setData(null);
  }
  
  /**
   * Flush cached data from all children and then from this holder's
   * <code>DataObject</code> (if it exists).
   */
  public void flushCachedData() {
    // Children are flushed before this holder's own data.
    int size = this.children.size();
    for (int i = 0; i < size; i++) {
      ((ScopedDataHolder) this.children.get(i)).flushCachedData();
    }
    if (this.dataObject != null) {
      this.dataObject.flushCachedData();
    }
  }
  
  /**
   * Return the scope object for this holder.
   * 
   * @return The scope object passed in to the constructor,
   * typically an <code>IJavaElement</code> or <code>IResource</code> instance.
   */
  public Object getScope() {
    return this.scope;
  }
  
  /**
   * Merge this holder's data with the data of its children and flush their cached data.
   *
   */
  public void mergeWithChildren() {
    int size = this.children.size();
    // Without children, the existing data is kept unchanged.
    if (size <= 0) {
      return;
    }
    DataObject[] childData = getChildData();
    int count = childData.length;
    DataObject[] data;
    if (this.dataObject == null) {
      if (count == 0) {
        return;
      }
      data = new DataObject[count];
    } else {
      // Own data goes last. For example, two children plus own data give an array of three, with
      // own data at index 2.
      data = new DataObject[count+1];
    }
    System.arraycopy(childData, 0, data, 0, count);
    if (this.dataObject != null) {
      data[count] = this.dataObject;
    }
    // Replaces the data even if it was not wholly derived; the previous data is only one of the
    // factory's inputs.
    this.dataObject = data[0].getFactory().fromData(this,data);
    //Clear the cached data from the child DataObjects.
    for (int i = 0; i < count; i++) {
      data[i].flushCachedData();
    }
    // Flushes only the ancestors, so the data just built here is kept.
    dataChanged();
  }
    
  /**
   * Set the parent of this <code>ScopedDataHolder</code>.
   * @param newParent
   */
  private void setParent(ScopedDataHolder newParent) {
    this.parent = newParent;
  }
  
  /**
   * @return The titular <code>DataObject[]</code>, may be an empty 
   * array if no children have <code>DataObjects</code>.
   */
  private DataObject[] getChildData() {
    int size = this.children.size();
    ArrayList list = new ArrayList(size);
    for (int i = 0; i < size; i++){
      ScopedDataHolder holder = (ScopedDataHolder)  this.children.get(i);
      DataObject data = holder.getDataObject();
      if (data == null) {
        // Children without data are logged and left out, so the array can be shorter than the
        // child list.
        Logger.log("Child has no data: scope = " + holder.getScope());
      } else {
        list.add(data);
      }
    }
    return (DataObject[]) list.toArray(new DataObject[list.size()]);
  }
  
  /**
   * Sets the data object of this holder.
   * 
   * @param newDataObject The new data object to associate to this holder.
   */
  protected void setData(DataObject newDataObject) {
    // Does not flush ancestors; use dataChanged for that.
    this.dataObject = newDataObject;
  }
  
  /**
   * Flush the data of the parent <code>ScopedDataHolder</code>.
   * <p>
   * <b>Note:</b> In the default implementation,
   * <code>DataObject.isWhollyDerived</code>
   * takes care of dependent data objects.
   * </p>
   * 
   * @see DataObject#isWhollyDerived
   */
  protected void dataChanged() {
    // Starts at the parent so that this holder's own data survives.
    if (this.parent != null) {
      this.parent.flushData();
    }
  }
  
  /**
   * Flush the data from this holder if it is wholly derived
   * from the data of its children.
   * <p>
   * Call the parent's <code>flushData</code> method.
   * </p>
   */
  private void flushData() {
    // Data that is not wholly derived is kept, but the walk still goes on up to the root.
    if (this.dataObject != null && this.dataObject.isWhollyDerived()) {
        this.dataObject = null;
    }
    if (this.parent != null) {
      this.parent.flushData();
    }
  }
}
