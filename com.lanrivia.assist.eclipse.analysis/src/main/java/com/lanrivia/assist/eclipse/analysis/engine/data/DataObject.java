package com.lanrivia.assist.eclipse.analysis.engine.data;

/**
 * The <code>DataObject</code> class is the base class for 
 * analysis engine data objects.
 * <p>
 * <code>DataObject</code> instances are generally created
 * and associated with <code>ScopedDataHolder</code> inst
 * by calling the abstract, <code>DataFactory.fromData(ScopedDataHolder holder, DataObject[] data)</code>
 * method.
 * </p>
 * @see DataFactory
 * @see ScopedDataHolder
 */
public abstract class DataObject {
  //The associated scoped data holder.
  protected ScopedDataHolder holder;
  
  /**
   * Constructor.
   * @param holder The <code>ScopedDataHolder</code> that 
   * owns this <code>DataObject</code>. Once the 
   * <code>DataObject</code> is constructed, it's 
   * owner's <code>getDataObject()</code> method will
   * return a reference to this <code>DataObject</code>
   * instance.
   * <p>
   * <b>Hint:</b> New <code>DataObject</code>
   * instances are generally created by implementations of the
   * <code>DataFactory.fromData(ScopedDataHolder, DataObject[])</code>
   * method.
   * </p> 
   */
  public DataObject(ScopedDataHolder holder) {
    // The owner is registered before any subclass constructor body runs, so the holder can reach
    // this object while its subclass fields are still unset.
    this.holder = holder;
    // A null holder throws NullPointerException here, so the constructor never leaves holder null.
    holder.setData(this);
  }
  
  /**
   * Return the factory that created this <code>DataObject</code>.
   * <p>
   * <b>Note:</b> The factory can be used by a parent <code>ScopedDataHolder</code>
   * instance to produce data at a higher order scope. 
   * 
   * @return The factory that can produce <code>DataObject</code>
   * of the same type of this <code>DataObject</code>.
   * 
   * @see DataFactory
   */
  public abstract DataFactory getFactory();

 /**
  * Return true if this <code>DataObject</code> should be flushed
  * whenever any of the children of the owning <code>ScopedDataHolder</code>
  * change. This method allows a <code>ScopedDataHolder</code> to
  * propagate changes to it's immediate parent, with out having to have
  * explicit references to indivitual children.
  * <p>
  * The default implementation returns <b>true</b>,
  * which implies that a data object is purely derived
  * from it's children. Alternate implementations may change 
  * this behavior.
  * </p>
  * @return Returns true if this data object is wholly derived 
  * from the data objects of the holder's children, otherwise false.
  */  
  public boolean isWhollyDerived() {
    // With true, ScopedDataHolder.flushData discards this object whenever the holder or a
    // descendant changes. The next getDataObject call then rebuilds it.
    return true;
  }
  
  /**
   * Subclasses may clear cached data associated with this
   * data object. This method is called on a <code>DataObject</code>
   * after it's <code>ScopedDataHolder</code>'s parent has
   * constructed new data from the <code>DataObject</code>s
   * returned by its children.
   *
   * <p> 
   * The default implementation does nothing.
   * </p> 
   */
  public void flushCachedData() {  }
  
  /**
   * Call the <code>holder.dataChanged()</code> method.
   * Allows descendants to report that the data they believe is valid
   * may longer be valid after something has changed.
   */
  protected void changed() {
    // Guards against a subclass clearing the protected holder field.
    if (holder != null) {
      holder.dataChanged();
    }
  }  
}
