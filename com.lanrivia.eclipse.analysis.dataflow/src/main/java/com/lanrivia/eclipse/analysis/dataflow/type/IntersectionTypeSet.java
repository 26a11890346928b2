package com.lanrivia.eclipse.analysis.dataflow.type;

import com.lanrivia.eclipse.analysis.utilities.binding.ITypeBindingUtilities;

import java.util.ArrayList;

import org.eclipse.jdt.core.dom.ITypeBinding;

/**
 * <code>IntersectionTypeSet</code> contains the intersection of one or more
 * <code>TypeSet</code>'s.  An intersection with the empty set will return
 * the empty set.  An intersection with any other type set will be represented
 * separately, as it is not possible narrow a collection of type sets into a
 * smaller subset.
 *
 */
public class IntersectionTypeSet extends TypeSet
{

    /**
     * The set of intersected <code>TypeSet</code>'s.
     */
    private TypeSet[] intersectedSets;

    /**
     * Constructs a new <code>IntersectionTypeSet</code> with an array
     * of <code>TypeSet</code>'s to intersect.
     *
     * @param intersectedSets the array of intersected type sets
     */
    public IntersectionTypeSet(TypeSet[] intersectedSets)
    {
        this.intersectedSets = intersectedSets;
    }

    /*
     * @see TypeSet#getTypeBinding()
     */
    public ITypeBinding getTypeBinding()
    {
        // An empty list of sets has no common type, so no binding is given.
        int setCount = intersectedSets.length;
        if (setCount == 0)
        {
            return null;
        }
        // Each element's binding is tried in turn as a starting point; the first whose superclass
        // chain reaches a type that every other element's binding is a type or subtype of is
        // returned.
        for (int i = 0; i < setCount; i++)
        {
            ITypeBinding typeBinding = intersectedSets[i].getTypeBinding();

            /*
             * Walk up the superclasses of this type until every other type in
             * the array is a subtype of it.  If the typeBinding becomes null,
             * no common supertype was found from this element, so continue
             * with the next element.
             */
            for (int j = 0; j < setCount; j++)
            {
                if (i != j)
                {
                    ITypeBinding nextType = intersectedSets[j].getTypeBinding();
                    // Only superclasses are climbed, never interfaces. The binding carries over
                    // from one j to the next, and moving up the chain keeps it above the types
                    // already checked.
                    while (typeBinding != null && !ITypeBindingUtilities.isTypeOrSubtype(nextType, typeBinding))
                    {
                        typeBinding = typeBinding.getSuperclass();
                    }
                }
            }
            // Null means the chain ran out before covering all others, so the next element is
            // tried.
            if (typeBinding != null)
            {
                return typeBinding;
            }
        }
        return null;
    }

    /*
     * @see TypeSet#includes(ITypeBinding)
     */
    public boolean includes(ITypeBinding type)
    {
        // A type must be included by every intersected set; with no sets, every type is included.
        for (int i = 0; i < intersectedSets.length; i++)
        {
            if (!intersectedSets[i].includes(type))
            {
                return false;
            }
        }
        return true;
    }

    /*
     * @see TypeSet#hashCode()
     */
    public int hashCode()
    {
        int hashCode = 0;
        for (int i = 0; i < intersectedSets.length; i++)
        {
            // The hash depends on order: hashes 1 then 2 give (1 << 2) + 2 = 6, while 2 then 1
            // give 9.
            hashCode = (hashCode << 2) + intersectedSets[i].hashCode();
        }
        return hashCode;
    }

    /*
     * @see TypeSet#isSupersetOf(TypeSet)
     */
    public boolean isSupersetOf(TypeSet typeSet)
    {
        // This intersection contains the other set only if every component contains it.
        for (int i = 0; i < intersectedSets.length; i++)
        {
            if (!intersectedSets[i].isSupersetOf(typeSet))
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns whether this type set is a subset of the specified type set.  The
     * specified type set is a superset if it is a superset of at least one of the
     * intersected type sets.
     */
    public boolean isSubsetOf(TypeSet typeSet)
    {
        // Lying inside one component is enough, since the intersection lies within each of its
        // components.
        for (int i = 0; i < intersectedSets.length; i++)
        {
            if (typeSet.isSupersetOf(intersectedSets[i]))
            {
                return true;
            }
        }
        return false;
    }

    /*
     * @see TypeSet#intersection(TypeSet)
     */
    public TypeSet intersection(TypeSet typeSet)
    {
        // Intersecting with an empty set is always empty, whatever the components.
        if (typeSet.isEmpty())
        {
            return EMPTY;
        }
        ArrayList resultingSets = asList(intersectedSets);
        if (typeSet instanceof IntersectionTypeSet)
        {
            // The other intersection's components are added one at a time, so the result stays
            // flat rather than nesting intersections.
            TypeSet[] otherSets = ((IntersectionTypeSet) typeSet).intersectedSets;
            int count = otherSets.length;
            for (int i = 0; i < count; i++)
            {
                resultingSets = addTypeSet(resultingSets, otherSets[i]);
            }
        }
        else
        {
            resultingSets = addTypeSet(resultingSets, typeSet);
        }
        // A single remaining set is returned directly rather than wrapped.
        if (resultingSets.size() == 1)
        {
            return (TypeSet) resultingSets.get(0);
        }
        else
        {
            return new IntersectionTypeSet((TypeSet[]) resultingSets.toArray(new TypeSet[resultingSets.size()]));
        }
    }

    /*
     * @see TypeSet#printOn(StringBuffer)
     */
    protected void printOn(StringBuffer buffer)
    {
        buffer.append("intersection(");
        for (int i = 0; i < intersectedSets.length; i++)
        {
            if (i > 0)
            {
                buffer.append(", ");
            }
            buffer.append(intersectedSets[i]);
        }
        buffer.append(')');
    }

    /**
     * Returns the result of adding a new type set into the existing list.  If the existing
     * list holds only the empty set, or the new type set is a superset of any element of
     * the existing list, then the existing list is returned.  If the new type set has an
     * empty intersection with an element, a list holding only the empty set is returned.
     * If that intersection is not itself an intersection type set, the intersection is
     * added instead of the new type set.  Otherwise a copy of the existing list is
     * returned, without the elements that are supersets of the new type set, and with
     * the new type set added.
     */
    private ArrayList addTypeSet(ArrayList oldSets, TypeSet newSet)
    {
        // A list holding only the empty set absorbs everything, so it is returned unchanged.
        int count = oldSets.size();
        if (count == 1)
        {
            TypeSet oldSet = (TypeSet) oldSets.get(0);
            if (oldSet.isEmpty())
            {
                return oldSets;
            }
        }
        ArrayList newSets = new ArrayList(count);
        for (int i = 0; i < count; i++)
        {
            TypeSet oldSet = (TypeSet) oldSets.get(i);
            // The new set adds no constraint when it contains an existing component, so the old
            // list is returned unchanged.
            if (newSet.isSupersetOf(oldSet))
            {
                return oldSets;
            }
            // An existing component that contains the new set is dropped, because the new set is
            // narrower; other components are kept.
            if (!oldSet.isSupersetOf(newSet))
            {
                TypeSet intersection = newSet.intersection(oldSet);
                // One empty pairwise intersection makes the whole intersection empty.
                if (intersection.isEmpty())
                {
                    newSets.clear();
                    newSets.add(EMPTY);
                    return newSets;
                }
                if (!(intersection instanceof IntersectionTypeSet))
                {
                    // When the pair narrows to a set that is not itself an intersection, that set
                    // replaces the new one and the addition restarts against the original list.
                    return addTypeSet(oldSets, intersection);
                }
                newSets.add(oldSet);
            }
        }
        // The input list is never modified; a new list is built, so lists returned earlier stay
        // valid.
        newSets.add(newSet);
        return newSets;
    }

}
