package com.lanrivia.assist.eclipse.analysis.metrics.collector;

import com.lanrivia.assist.eclipse.analysis.engine.data.DataFactory;
import com.lanrivia.assist.eclipse.analysis.engine.data.DataObject;
import com.lanrivia.assist.eclipse.analysis.engine.data.ScopedDataHolder;
import com.lanrivia.assist.eclipse.core.util.SparseIntegerArray;

import org.eclipse.jdt.core.Flags;
import org.eclipse.jdt.core.IField;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;

/**
 * Data corresponding to a set of zero or more IType objects.
 * 
 */
public class TypeData extends DataObject {
    
    /**
     * Indexed by the kind constants below and sized by KIND_COUNT, so each slot counts the types
     * of one visibility and interface/class kind.
     */
    protected int[] typeCounts = new int[KIND_COUNT];
    protected int abstractTypeCount = 0;
    protected int concreteTypeCount = 0;
    protected int totalConstructorCount = 0;
    /**
     * Min fields start at Integer.MAX_VALUE and max fields at Integer.MIN_VALUE, so the first type
     * added sets both. If no type was ever added, the getters return these starting values rather
     * than 0.
     */
    protected int minConstructorCount = Integer.MAX_VALUE;
    protected int maxConstructorCount = Integer.MIN_VALUE;
    protected SparseIntegerArray typeCountsByConstructorSize = new SparseIntegerArray();
    protected int totalMethodCount = 0;
    protected int minMethodCount = Integer.MAX_VALUE;
    protected int maxMethodCount = Integer.MIN_VALUE;
    protected SparseIntegerArray typeCountsByMethodSize = new SparseIntegerArray();
    protected int totalAccessorMethodCount = 0;
    protected int minAccessorMethodCount = Integer.MAX_VALUE;
    protected int maxAccessorMethodCount = Integer.MIN_VALUE;
    protected SparseIntegerArray typeCountsByAccessorMethodSize = new SparseIntegerArray();
    protected int totalNonAccessorMethodCount = 0;
    protected int minNonAccessorMethodCount = Integer.MAX_VALUE;
    protected int maxNonAccessorMethodCount = Integer.MIN_VALUE;
    protected SparseIntegerArray typeCountsByNonAccessorMethodSize = new SparseIntegerArray();
    protected int totalConstantFieldCount = 0;
    protected int totalNonConstantFieldCount = 0;
    protected int minNonConstantFieldCount = Integer.MAX_VALUE;
    protected int maxNonConstantFieldCount = Integer.MIN_VALUE;
    protected SparseIntegerArray typeCountsByNonConstantFieldSize = new SparseIntegerArray();
    /**
     * There is no field for the total field count; getTotalFieldCount derives it from the constant
     * and non-constant totals. Constant fields have a total only, with no min, max or histogram.
     */
    protected int minFieldCount = Integer.MAX_VALUE;
    protected int maxFieldCount = Integer.MIN_VALUE;
    protected SparseIntegerArray typeCountsByFieldSize = new SparseIntegerArray();
    
    /**
     * Interface kinds must stay contiguous at 0..3 and class kinds at 4..7, because
     * getInterfaceCount and getClassCount sum those index ranges. A new kind needs a matching
     * change to KIND_COUNT.
     */
    public static final int PUBLIC_INTERFACES = 0;
    public static final int PROTECTED_INTERFACES = 1;
    public static final int PACKAGE_INTERFACES = 2;
    public static final int PRIVATE_INTERFACES = 3;
    public static final int PUBLIC_CLASSES = 4;
    public static final int PROTECTED_CLASSES = 5;
    public static final int PACKAGE_CLASSES = 6;
    public static final int PRIVATE_CLASSES = 7;
    
    /** Number of different kinds of types. */
    public static final int KIND_COUNT = 8;
    
    
    public TypeData(ScopedDataHolder owner) {
        super(owner);
    }
    
    /**
     * Returns the number of interfaces.
     */
    public int getInterfaceCount() {
        int count = 0;
        // Relies on PUBLIC_INTERFACES..PRIVATE_INTERFACES being a contiguous range that holds only
        // interface kinds.
        for (int i = PUBLIC_INTERFACES; i <= PRIVATE_INTERFACES; i++)
            count += typeCounts[i];
        return count;
    }
    
    /**
     * Returns the number of classes.
     */
    public int getClassCount() {
        int count = 0;
        for (int i = PUBLIC_CLASSES; i <= PRIVATE_CLASSES; i++)
            count += typeCounts[i];
        return count;
    }
    
    /**
     * Returns the number of types.
     */
    public int getTypeCount() {
        int count = 0;
        for (int i = 0; i < typeCounts.length; i++)
            count += typeCounts[i];
        return count;
    }
    
    /**
     * Returns the number of types of the given kind.
     */
    public int getTypeCount(int typeKind) {
        // typeKind must be in 0..KIND_COUNT-1; any other value throws
        // ArrayIndexOutOfBoundsException.
        return typeCounts[typeKind];
    }
    
    /**
     * Returns the number of abstract types.  An interface is an abstract type, even if it is not declared
     * to be abstract.
     */
    public int getAbstractTypeCount() {
        return abstractTypeCount;
    }
    
    /**
     * Returns the number of concrete types.  An interface is an abstract type, even if it is not declared
     * to be abstract.
     */
    public int getConcreteTypeCount() {
        return concreteTypeCount;
    }
    
    /**
     * Returns the total number of constructors.
     */
    public int getTotalConstructorCount() {
        return totalConstructorCount;
    }
    
    /**
     * Returns the minimum number of constructors defined by any type.
     */
    public int getMinConstructorCount() {
        return minConstructorCount;
    }
    
    /**
     * Returns the maximum number of constructors defined by any type.
     */
    public int getMaxConstructorCount() {
        return maxConstructorCount;
    }
    
    /**
     * Returns a SparseIntegerArray mapping constructor counts to the number of types having that count.
     */
    public SparseIntegerArray getTypeCountsByConstructorSize() {
        return typeCountsByConstructorSize;
    }
    
    /**
     * Returns the total number of non-constructor methods.
     * 
     * @see #getTotalAccessorMethodCount()
     * @see #getTotalNonAccessorMethodCount()
     */
    public int getTotalMethodCount() {
        return totalMethodCount;
    }
    
    /**
     * Returns the minimum number of non-constructor methods defined by any type.
     * 
     * @see #getMinAccessorMethodCount()
     * @see #getMinNonAccessorMethodCount()
     */
    public int getMinMethodCount() {
        return minMethodCount;
    }
    
    /**
     * Returns the maximum number of non-constructor methods defined by any type.
     * 
     * @see #getMaxAccessorMethodCount()
     * @see #getMaxNonAccessorMethodCount()
     */
    public int getMaxMethodCount() {
        return maxMethodCount;
    }
    
    /**
     * Returns a SparseIntegerArray mapping method counts to the number of types having that count.
     * 
     * @see #getTypeCountsByAccessorMethodSize()
     * @see #getTypeCountsByNonAccessorMethodSize()
     */
    public SparseIntegerArray getTypeCountsByMethodSize() {
        return typeCountsByMethodSize;
    }
    
    /**
     * Returns the total number of accessor methods.
     */
    public int getTotalAccessorMethodCount() {
        return totalAccessorMethodCount;
    }
    
    /**
     * Returns the minimum number of accessor methods defined by any type.
     */
    public int getMinAccessorMethodCount() {
        return minAccessorMethodCount;
    }
    
    /**
     * Returns the maximum number of accessor methods defined by any type.
     */
    public int getMaxAccessorMethodCount() {
        return maxAccessorMethodCount;
    }
    
    /**
     * Returns a SparseIntegerArray mapping accessor method counts to the number of types having that count.
     */
    public SparseIntegerArray getTypeCountsByAccessorMethodSize() {
        return typeCountsByAccessorMethodSize;
    }
    
    /**
     * Returns the total number of non-accessor, non-constructor methods.
     */
    public int getTotalNonAccessorMethodCount() {
        return totalNonAccessorMethodCount;
    }
    
    /**
     * Returns the minimum number of non-accessor, non-constructor methods defined by any type.
     */
    public int getMinNonAccessorMethodCount() {
        return minNonAccessorMethodCount;
    }
    
    /**
     * Returns the maximum number of non-accessor, non-constructor methods defined by any type.
     */
    public int getMaxNonAccessorMethodCount() {
        return maxNonAccessorMethodCount;
    }
    
    /**
     * Returns a SparseIntegerArray mapping non-accessor method counts to the number of types having that count.
     */
    public SparseIntegerArray getTypeCountsByNonAccessorMethodSize() {
        return typeCountsByNonAccessorMethodSize;
    }
    
    /**
     * Returns the total number of constant (static final) fields.
     * 
     * @see #getTotalNonConstantFieldCount()
     */
    public int getTotalConstantFieldCount() {
        return totalConstantFieldCount;
    }
    
    /**
     * Returns the total number of non-constant fields.
     * 
     * @see #getTotalConstantFieldCount()
     */
    public int getTotalNonConstantFieldCount() {
        return totalNonConstantFieldCount;
    }
    
    /**
     * Returns the total number of fields.
     * 
     * @see #getTotalConstantFieldCount()
     * @see #getTotalNonConstantFieldCount()
     */
    public int getTotalFieldCount() {
        return getTotalConstantFieldCount() + getTotalNonConstantFieldCount();
    }
    
    /**
     * Returns the minimum number of non-constant fields defined by any type.
     */
    public int getMinNonConstantFieldCount() {
        return minNonConstantFieldCount;
    }
    
    /**
     * Returns the maximum number of non-constant fields defined by any type.
     */
    public int getMaxNonConstantFieldCount() {
        return maxNonConstantFieldCount;
    }
    
    /**
     * Returns a SparseIntegerArray mapping non-constant field counts to the number of types having that count.
     */
    public SparseIntegerArray getTypeCountsByNonConstantFieldSize() {
        return typeCountsByNonConstantFieldSize;
    }
    
    /**
     * Returns the minimum number of fields defined by any type.
     */
    public int getMinFieldCount() {
        return minFieldCount;
    }
    
    /**
     * Returns the maximum number of fields defined by any type.
     */
    public int getMaxFieldCount() {
        return maxFieldCount;
    }
    
    /**
     * Returns a SparseIntegerArray mapping field counts to the number of types having that count.
     */
    public SparseIntegerArray getTypeCountsByFieldSize() {
        return typeCountsByFieldSize;
    }
    
    
    /**
     * Adds data for the specific IType to this data holder.
     * 
     * @param type
     *               the IType
     */
    public void addDataForType(IType type) {
        
        // A JavaModelException is swallowed. Every model lookup runs before any counter is
        // updated, so a type whose lookup fails is left out entirely.
        try {
            // Collect field data.
            int constantFieldCount = 0;
            int nonConstantFieldCount = 0;
            IField[] fields = type.getFields();
            for (int i = 0; i < fields.length; i++) {
                // A field is constant only when it is both static and final. A static non-final
                // field or a final instance field counts as non-constant.
                if (Flags.isStatic(fields[i].getFlags()) && Flags.isFinal(fields[i].getFlags()))
                    constantFieldCount++;
                else
                    nonConstantFieldCount++;
            }
            
            // Collect method data.
            int constructorCount = 0;
            // Constructors are counted apart and excluded from methodCount. For example, 2
            // constructors, 3 accessors and 4 other methods give a methodCount of 7.
            int accessorMethodCount = 0;
            int nonAccessorMethodCount = 0;
            IMethod[] methods = type.getMethods();
            for (int i = 0; i < methods.length; i++) {
                // Constructor is tested first, so a constructor is never classed as an accessor.
                if (methods[i].isConstructor())
                    constructorCount++;
                else if (MethodData.isAccessor(methods[i]))
                    accessorMethodCount++;
                else
                    nonAccessorMethodCount++;
            }
            // Accessor and non-accessor counts always sum to methodCount, so the method totals
            // stay equal to accessor plus non-accessor totals.
            int methodCount = accessorMethodCount + nonAccessorMethodCount;
            
            // Count all types by kind.
            int kindIndex = indexForType(type);

            // Count abstract and concrete types.
            if (type.isInterface())
                abstractTypeCount++;
            else if (Flags.isAbstract(type.getFlags()))
                abstractTypeCount++;
            else
                concreteTypeCount++;
            typeCounts[kindIndex]++;
            
            // Accumulate constructor data.
            totalConstructorCount += constructorCount;
            // Compared against the sentinel start value, so the first type always replaces it.
            minConstructorCount = Math.min(constructorCount, minConstructorCount);
            maxConstructorCount = Math.max(constructorCount, maxConstructorCount);
            // The histogram key is the per-type count. A type with no constructors increments
            // bucket 0.
            typeCountsByConstructorSize.increment(constructorCount);
            
            // Accumulate method data.
            totalMethodCount += methodCount;
            minMethodCount = Math.min(methodCount, minMethodCount);
            maxMethodCount = Math.max(methodCount, maxMethodCount);
            typeCountsByMethodSize.increment(methodCount);
            
            // Accumulate accessor method data.
            totalAccessorMethodCount += accessorMethodCount;
            minAccessorMethodCount = Math.min(accessorMethodCount, minAccessorMethodCount);
            maxAccessorMethodCount = Math.max(accessorMethodCount, maxAccessorMethodCount);
            typeCountsByAccessorMethodSize.increment(accessorMethodCount);
            
            // Accumulate non-accessor method data.
            totalNonAccessorMethodCount += nonAccessorMethodCount;
            minNonAccessorMethodCount = Math.min(nonAccessorMethodCount, minNonAccessorMethodCount);
            maxNonAccessorMethodCount = Math.max(nonAccessorMethodCount, maxNonAccessorMethodCount);
            typeCountsByNonAccessorMethodSize.increment(nonAccessorMethodCount);
            
            // Accumulate field data.
            totalConstantFieldCount += constantFieldCount;
            totalNonConstantFieldCount += nonConstantFieldCount;
            // Local per-type total used for the overall field min, max and histogram. For example,
            // 2 constants plus 3 others give 5.
            int totalFieldCount = constantFieldCount + nonConstantFieldCount;
            minNonConstantFieldCount = Math.min(nonConstantFieldCount, minNonConstantFieldCount);
            maxNonConstantFieldCount = Math.max(nonConstantFieldCount, maxNonConstantFieldCount);
            typeCountsByNonConstantFieldSize.increment(nonConstantFieldCount);
            minFieldCount = Math.min(totalFieldCount, minFieldCount);
            maxFieldCount = Math.max(totalFieldCount, maxFieldCount);
            typeCountsByFieldSize.increment(totalFieldCount);
            
        } catch (JavaModelException e) {
        }
    }
    
    
    /* (non-Javadoc)
     * @see com.lanrivia.assist.eclipse.analysis.engine.data.DataObject#getFactory()
     */
    public DataFactory getFactory() {
        return FACTORY;
    }
    
    /**
     * Merges per-scope data into one new object. Totals and kind counts are added, min and max are
     * combined, and histograms are summed bucket by bucket. Every element must be a TypeData, or a
     * ClassCastException is thrown. An empty array yields an object with zero totals and the
     * sentinel min and max values. A sentinel in any input never disturbs the merged min or max.
     */
    public static final DataFactory FACTORY = new DataFactory() {
        public DataObject fromData(ScopedDataHolder owner, DataObject[] dataObjects) {
            TypeData newData = new TypeData(owner);
            for (int i = 0; i < dataObjects.length; i++) {
                TypeData oldData = (TypeData)dataObjects[i];
                for (int j = 0; j < KIND_COUNT; j++)
                    newData.typeCounts[j] += oldData.typeCounts[j];
                newData.abstractTypeCount += oldData.abstractTypeCount;
                newData.concreteTypeCount += oldData.concreteTypeCount;
                newData.totalConstructorCount += oldData.totalConstructorCount;
                newData.minConstructorCount = Math.min(newData.minConstructorCount, oldData.minConstructorCount);
                newData.maxConstructorCount = Math.max(newData.maxConstructorCount, oldData.maxConstructorCount);
                SparseIntegerArray array = oldData.typeCountsByConstructorSize;
                // Only buckets with a non-zero count are copied, so absent sizes stay absent in
                // the merged histogram.
                int[] indices = array.getNonZeroIndices();
                for (int j = 0; j < indices.length; j++)
                    newData.typeCountsByConstructorSize.incrementBy(indices[j], array.get(indices[j]));
                newData.totalMethodCount += oldData.totalMethodCount;
                newData.minMethodCount = Math.min(newData.minMethodCount, oldData.minMethodCount);
                newData.maxMethodCount = Math.max(newData.maxMethodCount, oldData.maxMethodCount);
                array = oldData.typeCountsByMethodSize;
                indices = array.getNonZeroIndices();
                for (int j = 0; j < indices.length; j++)
                    newData.typeCountsByMethodSize.incrementBy(indices[j], array.get(indices[j]));
                newData.totalAccessorMethodCount += oldData.totalAccessorMethodCount;
                newData.minAccessorMethodCount = Math.min(newData.minAccessorMethodCount, oldData.minAccessorMethodCount);
                newData.maxAccessorMethodCount = Math.max(newData.maxAccessorMethodCount, oldData.maxAccessorMethodCount);
                array = oldData.typeCountsByAccessorMethodSize;
                indices = array.getNonZeroIndices();
                for (int j = 0; j < indices.length; j++)
                    newData.typeCountsByAccessorMethodSize.incrementBy(indices[j], array.get(indices[j]));
                newData.totalNonAccessorMethodCount += oldData.totalNonAccessorMethodCount;
                newData.minNonAccessorMethodCount = Math.min(newData.minNonAccessorMethodCount, oldData.minNonAccessorMethodCount);
                newData.maxNonAccessorMethodCount = Math.max(newData.maxNonAccessorMethodCount, oldData.maxNonAccessorMethodCount);
                array = oldData.typeCountsByNonAccessorMethodSize;
                indices = array.getNonZeroIndices();
                for (int j = 0; j < indices.length; j++)
                    newData.typeCountsByNonAccessorMethodSize.incrementBy(indices[j], array.get(indices[j]));
                newData.totalConstantFieldCount += oldData.totalConstantFieldCount;
                newData.totalNonConstantFieldCount += oldData.totalNonConstantFieldCount;
                newData.minNonConstantFieldCount = Math.min(newData.minNonConstantFieldCount, oldData.minNonConstantFieldCount);
                newData.maxNonConstantFieldCount = Math.max(newData.maxNonConstantFieldCount, oldData.maxNonConstantFieldCount);
                array = oldData.typeCountsByNonConstantFieldSize;
                indices = array.getNonZeroIndices();
                for (int j = 0; j < indices.length; j++)
                    newData.typeCountsByNonConstantFieldSize.incrementBy(indices[j], array.get(indices[j]));
                newData.minFieldCount = Math.min(newData.minFieldCount, oldData.minFieldCount);
                newData.maxFieldCount = Math.max(newData.maxFieldCount, oldData.maxFieldCount);
                array = oldData.typeCountsByFieldSize;
                indices = array.getNonZeroIndices();
                for (int j = 0; j < indices.length; j++)
                    newData.typeCountsByFieldSize.incrementBy(indices[j], array.get(indices[j]));
            }
            return newData;
        }
    };
    

    /**
     * Gets the kind index for the given type, which is one of the type kind consts in this
     * class.
     * 
     * @param type
     *            the IType
     * @throws JavaModelException
     *             if the IType is not available
     * @return the type kind
     */
    public int indexForType(IType type) throws JavaModelException {
        // Public is tested before protected and private. A type with none of the three modifiers
        // falls through to the package kind. This includes interfaces and classes declared without
        // a modifier.
        int flags = type.getFlags();
        if (type.isInterface()) {
            if (Flags.isPublic(flags))
                return PUBLIC_INTERFACES;
            else if (Flags.isProtected(flags))
                return PROTECTED_INTERFACES;
            else if (Flags.isPrivate(flags))
                return PRIVATE_INTERFACES;
            else
                return PACKAGE_INTERFACES;
        } else {
            if (Flags.isPublic(flags))
                return PUBLIC_CLASSES;
            else if (Flags.isProtected(flags))
                return PROTECTED_CLASSES;
            else if (Flags.isPrivate(flags))
                return PRIVATE_CLASSES;
            else
                return PACKAGE_CLASSES;
        }
    }

}
