package com.lanrivia.eclipse.analysis.utilities;

import java.util.ArrayList;

import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IMember;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;

/**
 * This class provides utilities for working with the underlying JDT model.
 */
public class JDTUtilities
{
    /** 
     * Prevent instantiation. 
     */
    private JDTUtilities()
    {
        super();
    }

    /**
     * Returns the anonymous inner class of the given type with the given index.
     * <p>
     * Note: this method returns anonymous inner classes within local classes that are
     * anonymous inner classes.
     * </p>
     * 
     * @param type the type that is parent to the anonymous inner class. Could be an
     *             anonymous inner class
     * @param index the index of the anonymous inner class. First index is 1
     * @return the specified anonymous inner class or <code>null</code>
     */
    public static IType getAnonymousType(IMember type, int index)
    {
        ArrayList<IMember> children = new ArrayList<IMember>();

        // The walk is depth-first in getChildren order and includes the given member itself when
        // it is anonymous, so index 1 then names that member rather than its first nested
        // anonymous class.
        addAnonymousTypes(type, children);

        int countAnonymous = children.size();

        // Indices are 1-based; an index past the number of anonymous classes found yields null.
        if (index > countAnonymous)
        {
            return null;
        }
        else
        {
            return (IType)children.get(index - 1);
        }
    }

    /**
     * Returns the index of the anonymous inner class or -1.
     * 
     * @param classBodyDeclaration the anonymous inner class
     * @return the index of the anonymous inner or -1
     */
    public static int getIndexOfAnonymousClass(IType classBodyDeclaration) throws JavaModelException
    {
        if (!classBodyDeclaration.isAnonymous())
        {
            return -1;
        }

        IType parentType = classBodyDeclaration.getDeclaringType();

        if (parentType == null)
        {
            return -1;
        }

        ArrayList<IMember> children = new ArrayList<IMember>();

        addAnonymousTypes(parentType, children);

        // The result is zero-based, so passing it plus one to getAnonymousType with the declaring
        // type gives back the same class.
        return children.indexOf(classBodyDeclaration);
    }

    private static void addAnonymousTypes(IMember member, ArrayList<IMember> children)
    {
        try
        {
            // If isAnonymous fails, this member is skipped but its children are still searched.
            if (member instanceof IType && ((IType)member).isAnonymous())
            {
                children.add(member);
            }
        }
        catch (JavaModelException e)
        {
        }

        try
        {
            // If the children cannot be read, only this subtree is skipped and the walk goes on.
            IJavaElement[] kids = member.getChildren();
            int length = kids.length;
            for (int i = 0; i < length; i++)
            {
                if (kids[i] instanceof IMember)
                {
                    addAnonymousTypes((IMember)kids[i], children);
                }
            }
        }
        catch (JavaModelException e)
        {
        }
    }
}
