package com.lanrivia.assist.eclipse.analysis.engine.data;

/**
 * A <code>DataFactory</code> is an object that knows how to build
 * a higher order data object from an arrray of lower order data objects.
 * 
 */
public interface DataFactory {
  /**
   * Create a higher order data object from an array of lower order data objects.
   * 
   * Typically, the <code>data</code> array 
   * <ol>
   *   <li> is non-emtpy </li>
   *   <li> contains data from descendant holders </li>
   *   <li> contains data objects for the order which this factory provides</li>
   * <ol>
   *  for example, if the data is being build for a this.<code>holder</code>
   * with a <code>scope</code> property of <code>com.acme</code>, 
   * the <code>data</code> may contain 
   * <li> <code>ClassModel</code> instances whose package is <code>com.acme</code>
   * <li> <code>TypeModel</code> instances whose package is <code>com.acme</code>, and name
   *      is <code>Object</code>
   * <li> <code>PackageModel</code> instances whose package is <code>com.acme</code>
   * <li> <code>PackageModel</code> instances whose package is <code>com.acme.fred</code>.
   * 
   * @param holder A non-null data holder whose <code>scope</code> property 
   *        is used to define the scope of the new data. 
   * @param data A non-null array of data from descendant data holders which can
   *        be used to construct a higher order data object.
   * @return The newly created data object.
   */
  public DataObject fromData(ScopedDataHolder holder, DataObject[] data);
}
