package com.lanrivia.assist.eclipse.analysis.metrics.collector;

import com.lanrivia.assist.eclipse.analysis.engine.data.DataFactory;
import com.lanrivia.assist.eclipse.analysis.engine.data.DataObject;
import com.lanrivia.assist.eclipse.analysis.engine.data.ScopedDataHolder;

import org.eclipse.jdt.core.Flags;
import org.eclipse.jdt.core.IField;
import org.eclipse.jdt.core.JavaModelException;

/**
 * Contains information about the size of a type as measured by the number of declared
 * fields.
 * <p>
 * Unless otherwise noted, the methods in this class are not thread-safe. This class is
 * designed to have exactly one writer thread adding data to it. All reader threads must
 * be synchronized. Data may be corrupted if any thread other than a single writer thread
 * or many reader threads attempt to modify the contents of this class.
 * </p>
 *
 */
public class FieldData extends DataObject {

  /**
   * One counter per field kind, indexed by the kind constants below. The length must stay 8 to
   * match those constants and the merge loop in FACTORY.
   */
  protected int[] fieldCounts = new int[8];
  
  public static final int PUBLIC_INSTANCE_FIELDS    = 0;
  public static final int PROTECTED_INSTANCE_FIELDS = 1;
  public static final int PACKAGE_INSTANCE_FIELDS   = 2;
  public static final int PRIVATE_INSTANCE_FIELDS   = 3;

  public static final int PUBLIC_STATIC_FIELDS      = 4;
  public static final int PROTECTED_STATIC_FIELDS   = 5;
  public static final int PACKAGE_STATIC_FIELDS     = 6;
  public static final int PRIVATE_STATIC_FIELDS     = 7;
  
  public static final DataFactory FACTORY = new DataFactory() {
      
      // Merging sums each kind's counter over all given objects. An empty array yields a FieldData
      // with all eight counters at zero.
      public DataObject fromData(ScopedDataHolder holder, DataObject[] dataObjects) {
        FieldData newData = new FieldData(holder);
        for (int i = 0; i < dataObjects.length; ++i) {
          FieldData oldData = (FieldData)dataObjects[i];
          // The fixed bound 8 must match the length of fieldCounts.
          for (int j = 0; j < 8; ++j) {
            newData.fieldCounts[j] += oldData.fieldCounts[j];
          }
        }
        return newData;
      }

    };
  
  public FieldData(ScopedDataHolder holder) {
    super(holder);
  }
  
  /** 
   * Returns the number of fields recorded for the scope associated with this object,
   * summed over all field kinds.
   * 
   * <p>If this method call is made for a package, the return is the sum of fields recorded
   * for all types in the package.</p>
   *
   * @return the number of fields recorded for the associated type, package or project
   */
  public int getFieldCount() {
    // Sums all eight kinds. For example, 2 public instance fields and 3 private static fields give
    // 5.
    int count = 0;
    for (int i = 0; i < fieldCounts.length; ++i) {
      count += fieldCounts[i];
    }
    return count;
  }
  
  public int getFieldCount(int fieldKind) {
    // fieldKind must be one of the kind constants (0 to 7). Any other value throws
    // ArrayIndexOutOfBoundsException.
    return fieldCounts[fieldKind];
  }
  
  public void addDataForField(IField field) {
    try {
      // If reading the flags fails, no slot is incremented, but changed() below still runs.
      fieldCounts[indexForField(field)]++;
    }
    catch (JavaModelException e) {
      // Field data will not be recorded if a JavaModelException occurs
    }
    changed();
  }
  
  /* (non-Javadoc)
   * @see com.lanrivia.assist.eclipse.analysis.engine.data.DataObject#getFactory()
   */
  public DataFactory getFactory() {
    return FACTORY;
  }

  public int indexForField(IField field) throws JavaModelException {
    int flags = field.getFlags();
    // Static is tested before visibility, so each field lands in exactly one of the eight slots. A
    // field that is neither public, protected nor private is counted as package access.
    if (Flags.isStatic(flags)) {
      if (Flags.isPublic(flags)) {
        return PUBLIC_STATIC_FIELDS;
      }
      else
      if (Flags.isProtected(flags)) {
        return PROTECTED_STATIC_FIELDS;
      }
      else
      if (Flags.isPrivate(flags)) {
        return PRIVATE_STATIC_FIELDS;
      }
      else {
        return PACKAGE_STATIC_FIELDS;
      }
    }
    else {
      if (Flags.isPublic(flags)) {
        return PUBLIC_INSTANCE_FIELDS;
      }
      else
      if (Flags.isProtected(flags)) {
        return PROTECTED_INSTANCE_FIELDS;
      }
      else
      if (Flags.isPrivate(flags)) {
        return PRIVATE_INSTANCE_FIELDS;
      }
      else {
        return PACKAGE_INSTANCE_FIELDS;
      }
    }
  }
  
}
