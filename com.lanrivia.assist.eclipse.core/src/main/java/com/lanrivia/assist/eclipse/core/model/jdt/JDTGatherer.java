package com.lanrivia.assist.eclipse.core.model.jdt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jdt.core.ICompilationUnit;

/**
 * This is a base implementation of a JDT visitor
 * which collects particular objects that it finds in the visit.
 * The collection used by the gatherer is created by a subclass,
 * and there are methods to get the collection in different forms.
 */
public abstract class JDTGatherer extends AbstractJDTVisitor {

  /**
   * Made once by createCollection; its class decides whether order is kept and whether duplicates
   * are allowed.
   */
  private Collection results;

  public JDTGatherer() {
    super();
    // createCollection runs inside the superclass constructor, before any subclass field
    // initializer, so an override must not read subclass fields.
    this.results = createCollection();
  }

  /**
   * Answer true if there are any results...
   */
  public boolean hasResults() {
    return ! results.isEmpty();
  }

  /**
   * Answer the object contained only if <b>one</b> was found... if none
   * or 2+ were found, answer null. This is convenient when we know there
   * can be only one definition at most.
   */
  public Object getUniqueResult() {
    if (results.size() == 1) {
      return results.iterator().next();
    }
    return null;
  }

  /**
   * Answers the collected objects, which may be a List if such was the collection
   * class used by the internal collection. If the collection is not a list, a new
   * list is created and answered, containing the same objects but in a List vs.
   * whatever the collection class was.
   */
  public List getResultList() {
    if (results instanceof List) {
      // Answers the live collection, not a copy, so changes to the returned list change the
      // results.
      return (List)results;
    }
    return new ArrayList( results );
  }

  /**
   * Answers the collected objects, which may be a Set if such was the collection
   * class used by the internal collection. If the collection is not a set, a new
   * set is created and answered, containing the same objects but in a Set vs. whatever
   * the collection class was.
   */
  public Set getResultSet() {
    if (results instanceof Set) {
      return (Set)results;
    }
    // This copy is detached: changes to it do not reach the results.
    return new HashSet( results );
  }

  /**
    Answers the compilation units stored in this Gatherer's collection, in an array
   */
  public ICompilationUnit[] getCompilationUnits() {
    // Every collected object must be an ICompilationUnit, or toArray throws ArrayStoreException.
    return (ICompilationUnit[])results.toArray(new ICompilationUnit[results.size()]);
  }

  /**
   * Add the value to the collection...
   */
  protected void addResult( Object value ) {
    results.add( value );
  }
  
  /**
   * Answer the Collection to collect into...
   */
  protected abstract Collection createCollection();
}
