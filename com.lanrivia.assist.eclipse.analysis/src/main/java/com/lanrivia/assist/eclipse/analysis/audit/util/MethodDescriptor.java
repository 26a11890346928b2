package com.lanrivia.assist.eclipse.analysis.audit.util;

import com.lanrivia.eclipse.analysis.utilities.StringUtilities;
import com.lanrivia.eclipse.analysis.utilities.binding.ITypeBindingUtilities;

import java.util.Comparator;

import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;

/**
 * MethodDescriptor represents a method by type name, method name, and parameter type names. If the
 * parameter types are not specified, the method is implicitly matched by name only. If parameters
 * are specified, then the order must match and each parameter type must match exactly.
 */
public class MethodDescriptor
{
    /** type in this descriptor */
    private String typeName;

    /** method in this descriptor */
    private String methodName;

    /** parameters in this descriptor */
    private String[] parameterTypeNames;

    /** tracks whether or not this method associates with rule */
    private boolean selected;

    /** collection that contains this descriptor */
    private MethodDescriptorCollection parent;

    /**
     * An empty array of {@link MethodDescriptor}s, provided as a convenience to avoid having to
     * create one whenever needed.
     */
    public static final MethodDescriptor[] EMPTY_ARRAY = new MethodDescriptor[0];

    /**
     * A sorting Comparator that can be used to put a list of method descriptor objects into
     * ascending order.
     */
    public static final Comparator SORT_ASCENDING = new Comparator()
    {
        // Orders by type name, then method name, then parameter count, then each parameter type
        // name in turn.
        public int compare(Object firstObject, Object secondObject)
        {
            MethodDescriptor firstMethod = (MethodDescriptor)firstObject;
            MethodDescriptor secondMethod = (MethodDescriptor)secondObject;

            // Compare the type names first.
            int result = firstMethod.typeName.compareTo(secondMethod.typeName);
            if (result != 0)
            {
                return result;
            }

            // At this point, we know that the type names are the same. Now we compare the method
            // names.
            result = firstMethod.methodName.compareTo(secondMethod.methodName);
            if (result != 0)
            {
                return result;
            }

            // At this point, we know that the method names are the same. Now we compare the
            // parameter lists.
            if ((firstMethod.parameterTypeNames == null) || (secondMethod.parameterTypeNames == null))
            {
                // A descriptor without a parameter list sorts before any descriptor with the same
                // type and method names that has one, and equal to another without one.
                if (firstMethod.parameterTypeNames == secondMethod.parameterTypeNames)
                {
                    return 0;
                }
                return (firstMethod.parameterTypeNames == null) ? -1 : 1;
            }

            int firstCount = firstMethod.parameterTypeNames.length;
            int secondCount = secondMethod.parameterTypeNames.length;
            if (firstCount != secondCount)
            {
                // Counts are array lengths and never negative, so the subtraction cannot overflow.
                // For example, 1 parameter against 3 gives -2, which puts shorter lists first.
                return firstCount - secondCount;
            }

            for (int i = 0; i < firstCount; i++)
            {
                result = firstMethod.parameterTypeNames[i].compareTo(secondMethod.parameterTypeNames[i]);
                if (result != 0)
                {
                    return result;
                }
            }
            return 0;
        }
    };

    /**
     * Initializes this object from a string representing a method descriptor. It is not selected
     * by default.
     * 
     * @param encoding method descriptor encoding
     */
    public MethodDescriptor(String encoding)
    {
        this(encoding, false);
    }

    /**
     * Initializes this object from a string representing a method descriptor and selection state.
     * 
     * @param encoding method descriptor encoding
     * @param selected true if this method descriptor is selected
     */
    public MethodDescriptor(String encoding, boolean selected)
    {
        this.selected = selected;
        parent = null;

        // For example, "java.util.List.add(int,java.lang.Object)" gives type "java.util.List",
        // method "add", and parameters "int" and "java.lang.Object". "java.util.List.clear" has no
        // '(' and leaves the parameters null, so it matches any overload.
        int paren = encoding.indexOf('(');
        if (paren < 0)
        {
            // With no period, nothing is assigned, and typeName, methodName and parameterTypeNames
            // all stay null.
            int lastPeriod = encoding.lastIndexOf('.');
            if (lastPeriod >= 0)
            {
                typeName = encoding.substring(0, lastPeriod);
                methodName = encoding.substring(lastPeriod + 1);
                parameterTypeNames = null;
            }
        }
        else
        {
            // Searching only before the '(' keeps dots inside parameter types, such as
            // java.lang.Object, from being taken as the type/method separator.
            int lastPeriod = encoding.lastIndexOf('.', paren - 1);
            if (lastPeriod >= 0)
            {
                typeName = encoding.substring(0, lastPeriod);
                methodName = encoding.substring(lastPeriod + 1, paren);
                // The text between '(' and the final character is split on commas, so the encoding
                // is expected to end with ')'.
                parameterTypeNames = StringUtilities.splitString(encoding, paren + 1, encoding.length() - 1, ",", true,
                    false);
            }
        }
    }

    /**
     * Returns the type name of the method descriptor.
     * 
     * @return type name
     */
    public String getTypeName()
    {
        return typeName;
    }

    /**
     * Returns the name of the method in the method descriptor.
     * 
     * @return name of the method in this descriptor
     */
    public String getMethodName()
    {
        return methodName;
    }

    /**
     * Returns the array of parameter type names or null if parameters were not specified in the
     * method descriptor. An empty array indicates a method with no parameters (must match a method
     * with no parameters).
     * 
     * @return array of parameter types or null if parameters were not specified in the method
     *         descriptor
     */
    public String[] getParameterTypeNames()
    {
        return parameterTypeNames;
    }

    /**
     * Returns true if the given method passes the restriction specified by this descriptor.
     * 
     * @param methodBinding the method to match against this descriptor
     * @return true if the given method is included in this set of methods
     */
    public boolean isIncluded(IMethodBinding methodBinding)
    {
        // don't match null bindings
        if (methodBinding == null)
        {
            return false;
        }

        // the method name must match exactly
        if (!methodBinding.getName().equals(methodName))
        {
            return false;
        }

        // the declaring class must be the type or a subtype of it
        ITypeBinding declaringClass = methodBinding.getDeclaringClass();
        // Erasure followed by the type declaration reduces a parameterized declaring class such as
        // List<String> to its generic declaration, so type arguments play no part in the type
        // check.
        declaringClass = declaringClass.getErasure().getTypeDeclaration();
        if (!ITypeBindingUtilities.isTypeOrSubtype(declaringClass, typeName))
        {
            return false;
        }

        // if no parameter types are specified, then the method is included
        if (parameterTypeNames == null)
        {
            return true;
        }

        // the number of parameters must match
        ITypeBinding[] parameterTypes = methodBinding.getParameterTypes();
        int count = parameterTypes.length;
        // An empty parameter array matches only methods with no parameters.
        if (count != parameterTypeNames.length)
        {
            return false;
        }

        // each parameter must match
        for (int i = 0; i < count; i++)
        {
            // Parameter types are compared by exact qualified name. A subtype of a listed
            // parameter type does not match.
            if (!isType(parameterTypes[i], parameterTypeNames[i]))
            {
                return false;
            }
        }

        // method arguments and parameter types match
        return true;
    }

    /**
     * Returns true if the provided type binding exactly matches the given type name.
     * 
     * @param binding type binding
     * @param typeName type name
     * @return true if the provided type binding exactly matches the given type name
     */
    public boolean isType(ITypeBinding binding, String typeName)
    {
        if (binding == null)
            return false;
        // JDT qualified names separate nested types with '.', so a name such as
        // "java.util.Map$Entry" is rewritten to "java.util.Map.Entry" before comparing.
        typeName = typeName.replace('$', '.');
        return binding.getQualifiedName().equals(typeName);
    }

    /**
     * @return true if this method is selected
     */
    public boolean isSelected()
    {
        return selected;
    }

    /**
     * Sets the selected state of this method descriptor
     * 
     * @param selected selected state of this method descriptor
     */
    public void setSelected(boolean selected)
    {
        this.selected = selected;
    }

    /**
     * @param parent method descriptor set that contains this descriptor
     */
    public void setParent(MethodDescriptorCollection parent)
    {
        this.parent = parent;
    }

    /**
     * @return method descriptor set that contains this descriptor
     */
    public MethodDescriptorCollection getParent()
    {
        return parent;
    }

    /**
     * Returns the encoding for this method signature.
     * 
     * @return the encoding for this method signature
     */
    public String getEncoding()
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append(typeName);
        buffer.append('.');
        buffer.append(methodName);
        if (parameterTypeNames != null)
        {
            buffer.append('(');
            for (int i = 0; i < parameterTypeNames.length; i++)
            {
                if (i > 0)
                {
                    buffer.append(',');
                }
                buffer.append(parameterTypeNames[i]);
            }
            buffer.append(')');
        }
        return buffer.toString();
    }

    /**
     * Set the encoding for this method signature.
     * 
     * @param encoding the encoding for this method signature
     */
    public void setEncoding(String encoding)
    {
        // This parses the same way as the constructor. Without a usable period the previous names
        // are kept. Because equals and hashCode derive from the encoding, a descriptor held in a
        // HashSet should be removed before its encoding changes and added again afterwards.
        int paren = encoding.indexOf('(');
        if (paren < 0)
        {
            int lastPeriod = encoding.lastIndexOf('.');
            if (lastPeriod >= 0)
            {
                typeName = encoding.substring(0, lastPeriod);
                methodName = encoding.substring(lastPeriod + 1);
                parameterTypeNames = null;
            }
        }
        else
        {
            int lastPeriod = encoding.lastIndexOf('.', paren - 1);
            if (lastPeriod >= 0)
            {
                typeName = encoding.substring(0, lastPeriod);
                methodName = encoding.substring(lastPeriod + 1, paren);
                parameterTypeNames = StringUtilities.splitString(encoding, paren + 1, encoding.length() - 1, ",", true,
                    false);
            }
        }
    }

    /**
     * Returns a string represntation of this method descriptor.
     * 
     * @return a string represntation of this method descriptor
     */
    public String toString()
    {
        if (isSelected())
        {
            // The selection flag comes first, '1' for selected or '0' otherwise, followed by the
            // encoding, e.g. "1java.util.List.clear".
            return '1' + getEncoding();
        }
        else
        {
            return '0' + getEncoding();
        }
    }

    /**
     * Returns true if the given object equals this object. Two {@link MethodDescriptor} objects are
     * equals if the encoding is the same.
     * 
     * @param object object for comparison
     * @return true if the given object equals this object
     */
    public boolean equals(Object object)
    {
        if (object instanceof MethodDescriptor)
        {
            MethodDescriptor methodDescriptor = (MethodDescriptor)object;
            // Selection state and parent play no part in equality, so a selected and an unselected
            // descriptor with the same encoding are equal.
            return getEncoding().equals(methodDescriptor.getEncoding());
        }
        return false;
    }

    /**
     * Returns a hash code representing this object. The hash code is based on the result from
     * {@link #getEncoding()}.
     * 
     * @return a hash code representing this object
     */
    public int hashCode()
    {
        return getEncoding().hashCode();
    }
}
