package com.lanrivia.assist.eclipse.analysis.audit.util;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.jdt.core.dom.IMethodBinding;

/**
 * MethodDescriptorCollection represents an unordered collection of method signatures that are used
 * in conjunction with audit rules that reference methods. It is not sorted.
 */
public class MethodDescriptorCollection
{
    /** name of this set of descriptors */
    private String name;

    /** unordered hash of method descriptors */
    private final HashSet methodDescriptorHash;

    /**
     * Characters not allowed in a method signature group name. Note that commas are allowed.
     */
    private static final char[] INVALID_CHARACTERS = new char[] { ';', ':', '|' };

    /**
     * Constructor requires a name for this group of method signatures.
     * 
     * @param groupName name of this group of method signatures
     */
    public MethodDescriptorCollection(String groupName)
    {
        // ':' follows the name and ';' separates descriptors in toString output, so these are
        // rejected together with '|'. Commas stay allowed. A null groupName throws
        // NullPointerException from indexOf.
        if (hasInvalidCharactersForMethodSignatureGroup(groupName))
        {
            throw new IllegalArgumentException("illegal method signature name: \"" + groupName + "\"");
        }

        name = groupName;
        methodDescriptorHash = new HashSet();
    }

    /**
     * @return name of this set of method signatures
     */
    public String getName()
    {
        return name;
    }

    /**
     * @param name name of this set of method signatures
     */
    public void setName(String name)
    {
        this.name = name;
    }

    /**
     * @return set of method descriptors
     */
    public Set getMethodDescriptorSet()
    {
        // This returns the live backing set. Descriptors added through it do not get this
        // collection as their parent.
        return methodDescriptorHash;
    }

    /**
     * @return array of encoded method descriptors
     */
    public String[] getMethodDescriptorArray()
    {
        // The order follows HashSet iteration and is not specified. The array length always equals
        // the set size.
        String[] result = new String[methodDescriptorHash.size()];
        int i = 0;
        for (Iterator iter = methodDescriptorHash.iterator(); iter.hasNext();)
        {
            MethodDescriptor element = (MethodDescriptor)iter.next();
            result[i] = element.getEncoding();
            i++;
        }
        return result;
    }

    /**
     * Adds a method descriptor to this group. If the method descriptor is a duplicate, it is not added
     * to the group a second time.
     * 
     * @param methodDescriptor method descriptor
     */
    public void add(MethodDescriptor methodDescriptor)
    {
        // The parent is set before the add, so even a duplicate that the set rejects points at
        // this collection. Duplicates are decided by encoding alone, so the existing entry keeps
        // its own selection state.
        methodDescriptor.setParent(this);
        methodDescriptorHash.add(methodDescriptor);
    }

    /**
     * Looks up the given method descriptor in this group.
     * 
     * @param methodDescriptor method descriptor
     * @return true if the method descriptor is in this group
     */
    public boolean contains(MethodDescriptor methodDescriptor)
    {
        return methodDescriptorHash.contains(methodDescriptor);
    }

    /**
     * Returns true if the given method binding is included in this set as denoted by a selected
     * descriptor.
     * 
     * @param binding method binding
     * @return true if the given method binding is included in this set as denoted by a selected
     *         descriptor
     */
    public boolean isIncluded(IMethodBinding binding)
    {
        // Unselected descriptors never include a method, and an empty collection includes nothing.
        for (Iterator iter = methodDescriptorHash.iterator(); iter.hasNext();)
        {
            MethodDescriptor element = (MethodDescriptor)iter.next();
            if (element.isSelected() && element.isIncluded(binding))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * @return true if this set contains no method descriptors
     */
    public boolean isEmpty()
    {
        return methodDescriptorHash.isEmpty();
    }

    /**
     * Clears all method descriptors.
     */
    public void clear()
    {
        methodDescriptorHash.clear();
    }

    /**
     * Removes a method from this group.
     * 
     * @param methodDescriptor method descriptor
     */
    public void remove(MethodDescriptor methodDescriptor)
    {
        methodDescriptorHash.remove(methodDescriptor);
    }

    /**
     * Sets the selection state of all method descriptors.
     * 
     * @param selected true if all method descriptors should be selected
     */
    public void setSelected(boolean selected)
    {
        for (Iterator iter = methodDescriptorHash.iterator(); iter.hasNext();)
        {
            MethodDescriptor element = (MethodDescriptor)iter.next();
            element.setSelected(selected);
        }
    }

    /**
     * Returns true if no method descriptors are selected.
     * 
     * @return true if no method descriptors are selected
     */
    public boolean areNoMethodsSelected()
    {
        // An empty collection reports both no methods selected and all methods selected.
        for (Iterator iter = methodDescriptorHash.iterator(); iter.hasNext();)
        {
            MethodDescriptor element = (MethodDescriptor)iter.next();
            if (element.isSelected())
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns true if all method descriptors are selected.
     * 
     * @return true if all method descriptors are selected
     */
    public boolean areAllMethodsSelected()
    {
        for (Iterator iter = methodDescriptorHash.iterator(); iter.hasNext();)
        {
            MethodDescriptor element = (MethodDescriptor)iter.next();
            if (!element.isSelected())
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns this object as a string.
     * 
     * @return the method descriptors in this set with the set name
     */
    public String toString()
    {
        // Produces the name, a ':', then each descriptor's toString joined by ';', e.g.
        // "group:1java.util.List.clear;0java.util.List.add(int)". An empty collection gives
        // "group:".
        String result = "";
        for (Iterator iter = methodDescriptorHash.iterator(); iter.hasNext();)
        {
            MethodDescriptor element = (MethodDescriptor)iter.next();
            result = result + element.toString();
            if (iter.hasNext())
            {
                result += ';';
            }
        }
        return getName() + ':' + result;
    }

    /**
     * Returns true if the method signature group name contains invalid chars.
     * 
     * @param groupName the method signature group name
     * @return true if the method signature group name contains invalid chars
     */
    private boolean hasInvalidCharactersForMethodSignatureGroup(String groupName)
    {
        for (int i = 0; i < INVALID_CHARACTERS.length; i++)
        {
            // Any single forbidden character anywhere in the name rejects it.
            if (groupName.indexOf(INVALID_CHARACTERS[i]) != -1)
            {
                return true;
            }
        }
        return false;
    }
}
