package com.lanrivia.eclipse.analysis.dataflow.type;

import org.eclipse.jdt.core.dom.ITypeBinding;

/**
 * <code>ArrayTypeSet</code> represents an array with a given element type and
 * number of dimensions.  Its component type is the type set of the next lower
 * dimension: another <code>ArrayTypeSet</code> for a multi-dimensional array,
 * or the type set of the element type for a single-dimensional array.
 * For instance, a two-dimensional array of objects prints as:
 *
 *   java.lang.Object[][]
 */
public class ArrayTypeSet extends TypeSet
{

    /**
     * The element type of this array.
     */
    private ITypeBinding elementType;

    /**
     * The number of dimensions for this array.
     */
    private int dimensions;

    /**
     * The component type set, computed lazily.  This is the type set of the next
     * lower dimension of this array.  If this array is single dimensional, then
     * this type set describes the element type of this array.  If this array is
     * multi-dimensional, then this type will be an <code>ArrayTypeSet</code> with
     * one dimension fewer.
     */
    private TypeSet componentType;

    /**
     * Constructs a new <code>ArrayTypeSet</code> using the specified element type
     * and number of dimensions.
     *
     * @param elementType the element type for the array
     * @param dimensions the number of array dimensions
     */
    public ArrayTypeSet(ITypeBinding elementType, int dimensions)
    {
        // Dimensions are not checked; getComponentType() expects at least one, since only a value
        // of 1 ends the chain of lower dimensions.
        this.elementType = elementType;
        this.dimensions = dimensions;
    }

    /*
     * @see TypeSet#isArray()
     */
    public boolean isArray()
    {
        return true;
    }

    /*
     * @see TypeSet#getTypeBinding()
     */
    public ITypeBinding getTypeBinding()
    {
        // An array type set has no single type binding, so callers get null and must use
        // getElementType() and getDimensions() instead.
        return null;
    }

    /**
     * Returns the element type of this array.
     *
     * @return the array element type
     */
    public ITypeBinding getElementType()
    {
        return elementType;
    }

    /**
     * Returns the number of dimensions of this array.
     */
    public int getDimensions()
    {
        return dimensions;
    }

    /**
     * Returns the component type of this array (i.e. the array with the next
     * lowest dimension).
     *
     * @return the array component type
     */
    public TypeSet getComponentType()
    {
        // The component is built once and cached; later calls return the same instance.
        if (componentType == null)
        {
            if (dimensions == 1)
            {
                /*
                 * The component of a single-dimensional array is its element
                 * type, including subtypes, as built by the factory.
                 */
                componentType = TypeSetFactory.createTypeSet(elementType, true);
            }
            else
            {
                /*
                 * The component is an array of the same element type with one
                 * dimension fewer.
                 */
                componentType = new ArrayTypeSet(elementType, dimensions - 1);
            }
        }
        return componentType;
    }

    /*
     * @see TypeSet#includes(ITypeBinding)
     */
    public boolean includes(ITypeBinding type)
    {
        // Only arrays with the exact element type key and dimension count match, so a String[] is
        // not included by an Object[] set, nor a String[][] by a String[] set.
        if (!type.isArray())
        {
            return false;
        }
        if (elementType.getKey().equals(type.getElementType().getKey()) &&
            dimensions == type.getDimensions())
        {
            return true;
        }
        return false;
    }

    /*
     * @see TypeSet#equals(Object)
     */
    public boolean equals(Object object)
    {
        if (!(object instanceof ArrayTypeSet))
        {
            return false;
        }
        ArrayTypeSet otherSet = (ArrayTypeSet) object;
        // Element types are compared by binding key, so two distinct bindings of the same type
        // still make equal sets.
        if (elementType.getKey().equals(otherSet.elementType.getKey()) &&
            dimensions == otherSet.dimensions)
        {
            return true;
        }
        return false;
    }

    /*
     * @see TypeSet#hashCode()
     */
    public int hashCode()
    {
        // For example, element type key hash 5 and 2 dimensions give 80 + 2 = 82.
        return (elementType.getKey().hashCode() << 4) + dimensions;
    }

    /*
     * @see TypeSet#isSupersetOf(TypeSet)
     */
    public boolean isSupersetOf(TypeSet typeSet)
    {
        // An array set holds only its exact type, so only an equal array set counts as contained.
        return equals(typeSet);
    }

    /*
     * @see TypeSet#intersection(TypeSet)
     */
    public TypeSet intersection(TypeSet typeSet)
    {
        // Two different array sets share no member, so their intersection is empty; non-array sets
        // are left to TypeSet.
        if (typeSet instanceof ArrayTypeSet)
        {
            if (equals(typeSet))
            {
                return this;
            }
            return EMPTY;
        }
        return super.intersection(typeSet);
    }

    /*
     * @see TypeSet#printOn(StringBuffer)
     */
    protected void printOn(StringBuffer buffer)
    {
        // For example, element java.lang.String with 2 dimensions prints as java.lang.String[][].
        buffer.append(elementType.getQualifiedName());
        for (int i = 0; i < dimensions; i++)
        {
            buffer.append("[]");
        }
    }

}
