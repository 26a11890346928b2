package com.lanrivia.eclipse.analysis.dataflow.type;

import org.eclipse.jdt.core.dom.ITypeBinding;

/**
 * <code>DifferenceTypeSet</code> contains the difference of two type sets
 * (i.e. <code>minuend - subtrahend</code>).
 *
 */
public class DifferenceTypeSet extends TypeSet
{

    /**
     * The minuend or base type set.
     */
    private TypeSet baseSet;

    /**
     * The subtrahend or subtracted type sets.
     */
    private TypeSet differencedSet;

    /**
     * Constructs a <code>DifferenceTypeSet</code> using the specified minuend and
     * subtrahend.
     *
     * @param baseSet the minuend or base type set
     * @param differencedSet the subtrahend or type set subtracted from the base
     */
    public DifferenceTypeSet(TypeSet baseSet, TypeSet differencedSet)
    {
        this.baseSet = baseSet;
        this.differencedSet = differencedSet;
    }

    /*
     * @see TypeSet#getTypeBinding()
     */
    public ITypeBinding getTypeBinding()
    {
        // This is the base set's binding, which may be broader than what this set actually
        // contains.
        return baseSet.getTypeBinding();
    }

    /*
     * @see TypeSet#includes(ITypeBinding)
     */
    public boolean includes(ITypeBinding type)
    {
        // A type belongs here only if the base includes it and the subtracted set does not.
        if (baseSet.includes(type) &&
            !differencedSet.includes(type))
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
        if (!(object instanceof DifferenceTypeSet))
        {
            return false;
        }
        DifferenceTypeSet otherSet = (DifferenceTypeSet) object;
        if (baseSet.equals(otherSet.baseSet) &&
            differencedSet.equals(otherSet.differencedSet))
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
        // Order matters: swapping base and subtracted sets changes the hash, as it changes
        // equals().
        return (baseSet.hashCode() << 4) + differencedSet.hashCode();
    }

    /*
     * @see TypeSet#isSupersetOf(TypeSet)
     */
    public boolean isSupersetOf(TypeSet typeSet)
    {
        // The other set is covered only if the base covers it and none of it overlaps the
        // subtracted part.
        if (baseSet.isSupersetOf(typeSet) &&
            differencedSet.intersection(typeSet).isEmpty())
        {
            return true;
        }
        return false;
    }

    /*
     * @see TypeSet#difference(TypeSet)
     */
    public TypeSet difference(TypeSet typeSet)
    {
        // Further subtraction is folded into the subtrahend, since (A - B) - C equals A - (B union
        // C); this keeps one level of difference instead of nesting.
        return new DifferenceTypeSet(baseSet, differencedSet.union(typeSet));
    }

    /*
     * @see TypeSet#printOn(StringBuffer)
     */
    protected void printOn(StringBuffer buffer)
    {
        buffer.append("difference(");
        baseSet.printOn(buffer);
        buffer.append(", ");
        differencedSet.printOn(buffer);
        buffer.append(')');
    }

}
