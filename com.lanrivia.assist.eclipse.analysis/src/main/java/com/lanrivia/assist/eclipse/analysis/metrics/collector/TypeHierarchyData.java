package com.lanrivia.assist.eclipse.analysis.metrics.collector;

import com.lanrivia.assist.eclipse.analysis.engine.data.DataFactory;
import com.lanrivia.assist.eclipse.analysis.engine.data.DataObject;
import com.lanrivia.assist.eclipse.analysis.engine.data.ScopedDataHolder;
import com.lanrivia.assist.eclipse.core.util.SparseIntegerArray;

import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.ITypeHierarchy;

/**
 * Hierarchy data corresponding to a set of zero or more IType objects.
 * 
 */
public class TypeHierarchyData extends DataObject {

    
    protected int typeCount = 0;
    protected int totalDepth = 0;
    /**
     * Min starts at Integer.MAX_VALUE and max at Integer.MIN_VALUE, so these sentinel values are
     * returned while typeCount is 0.
     */
    protected int minDepth = Integer.MAX_VALUE;
    protected int maxDepth = Integer.MIN_VALUE;
    protected int totalChildCount = 0;
    protected int minChildCount = Integer.MAX_VALUE;
    protected int maxChildCount = Integer.MIN_VALUE;
    protected SparseIntegerArray typeCountsBySubtypeSize = new SparseIntegerArray();
    
    
    public TypeHierarchyData(ScopedDataHolder owner) {
        super(owner);
    }


    /**
     * Returns the number of types.
     */
    public int getTypeCount() {
        return typeCount;
    }
    
    /**
     * Returns the total depth (number of superclasses plus one).
     */
    public int getTotalDepth() {
        return totalDepth;
    }
    
    /**
     * Returns the minimum depth (number of superclasses plus one).
     */
    public int getMinDepth() {
        return minDepth;
    }
    
    /**
     * Returns the maximum depth (number of superclasses plus one).
     */
    public int getMaxDepth() {
        return maxDepth;
    }
    
    /**
     * Returns the average depth (number of superclasses plus one).
     */
    public double getAverageDepth() {
        // An empty set returns 0 instead of dividing by zero.
        if (getTypeCount() == 0)
            return 0;
        return ((double)getTotalDepth()) / getTypeCount();
    }
    
    /**
     * Returns the total number of direct child types.
     */
    public int getTotalChildCount() {
        return totalChildCount;
    }
    
    /**
     * Returns the minimum number of direct child types.
     */
    public int getMinChildCount() {
        return minChildCount;
    }
    
    /**
     * Returns the maximum number of direct child types.
     */
    public int getMaxChildCount() {
        return maxChildCount;
    }
    
    /**
     * Returns the average number of direct child types.
     */
    public double getAverageChildCount() {
        if (getTypeCount() == 0)
            return 0;
        return ((double)getTotalChildCount()) / getTypeCount();
    }
    
    /**
     * Returns a SparseIntegerArray mapping counts of direct children to the number of types having that child count.
     */
    public SparseIntegerArray getTypeCountsBySubtypeSize() {
        return typeCountsBySubtypeSize;
    }
    
    
    /**
     * Adds data for the specific IType to this data holder.
     * 
     * @param type
     *               the IType
     * @param typeHierarchy
     *               the hierarchy containing the type
     */
    public void addDataForType(IType type, ITypeHierarchy typeHierarchy) {
        // Depth counts the superclasses plus the type itself. A class extending Object directly
        // has depth 2, and Object itself has depth 1.
        int depth = typeHierarchy.getAllSuperclasses(type).length + 1;
        // Only direct subtypes that lie within the given hierarchy are counted, so the result
        // depends on that hierarchy's scope.
        int childCount = typeHierarchy.getSubtypes(type).length;
        typeCount++;
        totalDepth += depth;
        minDepth = Math.min(depth, minDepth);
        maxDepth = Math.max(depth, maxDepth);
        totalChildCount += childCount;
        minChildCount = Math.min(childCount, minChildCount);
        maxChildCount = Math.max(childCount, maxChildCount);
        typeCountsBySubtypeSize.increment(childCount);
        // Called after all counters are updated, so the notification sees consistent values.
        changed();
    }


    /* (non-Javadoc)
     * @see com.lanrivia.assist.eclipse.analysis.engine.data.DataObject#getFactory()
     */
    public DataFactory getFactory() {
        return FACTORY;
    }
    
    /**
     * Sums counts and totals, combines min and max, and adds histograms bucket by bucket. Inputs
     * must all be TypeHierarchyData. An empty array yields zero totals, sentinel min and max
     * values, and averages of 0.
     */
    public static final DataFactory FACTORY = new DataFactory() {
        public DataObject fromData(ScopedDataHolder owner, DataObject[] dataObjects) {
            TypeHierarchyData newData = new TypeHierarchyData(owner);
            for (int i = 0; i < dataObjects.length; i++) {
                TypeHierarchyData oldData = (TypeHierarchyData)dataObjects[i];
                newData.typeCount += oldData.typeCount;
                newData.totalDepth += oldData.totalDepth;
                newData.minDepth = Math.min(newData.minDepth, oldData.minDepth);
                newData.maxDepth = Math.max(newData.maxDepth, oldData.maxDepth);
                newData.totalChildCount += oldData.totalChildCount;
                newData.minChildCount = Math.min(newData.minChildCount, oldData.minChildCount);
                newData.maxChildCount = Math.max(newData.maxChildCount, oldData.maxChildCount);
                SparseIntegerArray array = oldData.typeCountsBySubtypeSize;
                int[] indices = array.getNonZeroIndices();
                for (int j = 0; j < indices.length; j++)
                    newData.typeCountsBySubtypeSize.incrementBy(indices[j], array.get(indices[j]));
            }
            return newData;
        }
    };

}
