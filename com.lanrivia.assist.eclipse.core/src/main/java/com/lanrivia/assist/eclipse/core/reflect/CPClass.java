package com.lanrivia.assist.eclipse.core.reflect;

import com.lanrivia.eclipse.debug.Logger;
import com.lanrivia.jlib.util.JLibUtils;
import com.lanrivia.jlib.util.LoggedRuntimeException;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

/**
 * For reflecting on classes in a plugin that may or may not exist.
 */
public class CPClass extends JLibUtils {

    private final String _name;

    private final Class _class;

    /**
     * Return a new class in the named plugin. Return a non-existing class if there is no such
     * plugin or no such class in the plugin's classpath.
     *
     * @param pluginId
     *            the plugin
     * @param className
     *            name of the class to return
     * @return the CPClass (never <code>null</code>, but it may not {@link #exists()})
     */
    public static CPClass forName(String pluginId, String className) {
        try {
            // Only ClassNotFoundException is caught. A missing plugin (null bundle) and a missing
            // class both give a CPClass whose exists() is false.
            final Bundle bundle = Platform.getBundle(pluginId);
            if (bundle != null)
                return new CPClass(className, bundle.loadClass(className));
        } catch (ClassNotFoundException e) {
        }
        return new CPClass(className, null);
    }

    /**
     * Return a new class loaded via {@link Class#forName(String)}.
     *
     * @param className
     *            name of the class to return
     * @return the CPClass (never <code>null</code>, but it may not {@link #exists()})
     */
    public static CPClass forName(String className) {
        try {
            // Class.forName resolves through the loader that defined CPClass, not through a plugin
            // bundle, so a class visible only to another bundle comes back as non-existing.
            return new CPClass(className, Class.forName(className));
        } catch (ClassNotFoundException e) {
            return new CPClass(className, null);
        }
    }

    /**
     * Return a CPClass for a loaded class.
     *
     * @param theClass
     *            the class
     * @return the CPClass
     * @throws IllegalArgumentException
     *             if <code>theClass</code> is <code>null</code>
     */
    public static CPClass forClass(Class theClass) {
        // A CPClass built from a Class always exists; its name is taken from that class.
        checkParameter("theClass", theClass != null); //$NON-NLS-1$
        return new CPClass(theClass.getName(), theClass);
    }

    /**
     * Return a list of CPClasses from a list of class names
     *
     * @param names
     *            the names
     * @return the list
     * @throws IllegalArgumentException
     *             if <code>names</code> is <code>null</code> or contains any <code>null</code>
     *             elements
     */
    public static CPClass[] forNames(String[] names) {
        // All nulls are rejected before any lookup, so no class is loaded for a partly invalid
        // array. Each name goes through forName(String), so the named classes must be visible to
        // this class's loader.
        checkParameterArrayNoNulls("names", names); //$NON-NLS-1$
        CPClass[] result = new CPClass[names.length];
        for (int i = 0; i < names.length; i++)
            result[i] = CPClass.forName(names[i]);
        return result;
    }

    /**
     * Return a list of CPClasses from a list of classes.
     *
     * @param classes
     *            the classes
     * @return the list
     * @throws IllegalArgumentException
     *             if <code>classes</code> is <code>null</code> or contains any <code>null</code>
     *             elements
     */
    public static CPClass[] forClasses(Class[] classes) {
        // All nulls are rejected before any CPClass is built.
        checkParameterArrayNoNulls("classes", classes); //$NON-NLS-1$
        CPClass[] result = new CPClass[classes.length];
        for (int i = 0; i < classes.length; i++)
            result[i] = CPClass.forClass(classes[i]);
        return result;
    }

    /**
     * Return the first <code>CPClass</code> in <code>classes</code> that {@link #exists()},
     * otherwise log an error and return <code>null</code>.
     *
     * @param classes
     *            the classes to search
     * @return a {@link #exists()} class (<code>null</code> if no such class)
     * @throws IllegalArgumentException
     *             if <code>classes</code> is null or contains any null elements
     */
    public static CPClass firstExisting(CPClass[] classes) {
        checkParameterArrayNoNulls("classes", classes); //$NON-NLS-1$
        // Array order is the order of preference: the first existing entry wins and later ones are
        // not checked.
        for (int i = 0; i < classes.length; i++) {
            if (classes[i].exists()) return classes[i];
        }
        // Also reached for an empty array. The log lists every candidate on its own indented line,
        // e.g. "Cannot find existing class:" followed by "    a.B".
        StringWriter buf = new StringWriter(1000);
        PrintWriter writer = new PrintWriter(buf);
        writer.print("Cannot find existing class:"); //$NON-NLS-1$
        for (int i = 0; i < classes.length; i++) {
            writer.println();
            writer.print("    "); //$NON-NLS-1$
            writer.print(classes[i].getName());
        }
        Logger.log(buf.toString());
        return null;
    }

    private CPClass(String name, Class theClass) {
        // Both fields are final, so whether an instance exists never changes after construction.
        _name = name;
        _class = theClass;
    }

    /**
     * Return the class name.
     *
     * @return the name
     */
    public String getName() {
        return _name;
    }

    /**
     * Return whether the class exists.
     *
     * @return whether the class exists
     * @see #checkExists()
     */
    public boolean exists() {
        // A null class is the only marker of a missing class.
        if (_class != null) return true;
        return false;
    }

    /**
     * Raise an exception if the class does not exist.
     *
     * @throws LoggedRuntimeException
     *             if the class does not {@link #exists()}
     * @see #exists()
     */
    public void checkExists() {
        // The message carries the requested name, since there is no Class to report.
        if (!exists())
            throw new LoggedRuntimeException("No such class: " + getName()); //$NON-NLS-1$
    }

    /**
     * Return the wrappered class.
     *
     * @return The wrappered class (<code>null</code> if the class does not exist)
     */
    public Class getWrapperedClass() {
        return _class;
    }

    /**
     * Loose-type new instance.
     *
     * @return a new instance (<code>null</code> if the class does not exist)
     * @throws LoggedRuntimeException
     *             if cannot create an instance
     * @diagnostic
     * @see Class#newInstance()
     */
    public Object newInstance() {
        // A missing class gives null here instead of an exception, unlike
        // CPConstructor.newInstance.
        if (_class == null) return null;
        try {
            // Class.newInstance rethrows exceptions from the no-arg constructor unwrapped, checked
            // ones included, so those bypass both handlers below.
            return _class.newInstance();
        } catch (InstantiationException e) {
            throw new LoggedRuntimeException("No instance", e); //$NON-NLS-1$
        } catch (IllegalAccessException e) {
            throw new LoggedRuntimeException("No instance", e); //$NON-NLS-1$
        }
    }

    /**
     * Return a description of a zero arg constructor. Note that the constructor may not exist.
     *
     * @return the description
     */
    public CPConstructor getConstructor() {
        // A zero-length array rather than null, since forNames rejects null.
        return getConstructor(new String[0]);
    }

    /**
     * Return a description of a one arg constructor. Note that the constructor may not exist.
     *
     * @param paramTypeName1
     *            first parameter type
     * @return the description
     * @throws IllegalArgumentException
     *             if <code>paramTypeName1</code> is <code>null</code>
     */
    public CPConstructor getConstructor(String paramTypeName1) {
        return getConstructor(new String[] { paramTypeName1 });
    }

    /**
     * Return a description of a two arg constructor. Note that the constructor may not exist.
     *
     * @param paramTypeName1
     *            first parameter type
     * @param paramTypeName2
     *            second parameter type
     * @return the description
     * @throws IllegalArgumentException
     *             if <code>paramTypeName1</code> or <code>paramTypeName2</code> is
     *             <code>null</code>
     */
    public CPConstructor getConstructor(String paramTypeName1, String paramTypeName2) {
        return getConstructor(new String[] { paramTypeName1, paramTypeName2 });
    }

    /**
     * Return a description of a N arg constructor. Note that the constructor may not exist.
     *
     * @param paramTypeNames
     *            the parameter type names
     * @return the description
     * @throws IllegalArgumentException
     *             if <code>paramTypeNames</code> is <code>null</code> or contains
     *             <code>null</code> elements.
     */
    public CPConstructor getConstructor(String[] paramTypeNames) {
        // Type names are resolved with forName(String), not through this class's plugin, so a
        // parameter type visible only to that plugin makes the constructor not exist.
        return new CPConstructor(this, CPClass.forNames(paramTypeNames));
    }

    /**
     * Return a description of a one arg constructor. Note that the class or constructor may not
     * exist.
     *
     * @param paramType1
     *            a parameter type
     * @return the description
     * @throws IllegalArgumentException
     *             if <code>paramType1</code> is <code>null</code>
     */
    public CPConstructor getConstructor(Class paramType1) {
        return getConstructor(new Class[] { paramType1 });
    }

    /**
     * Return a description of a two arg constructor. Note that the class or constructor may not
     * exist.
     *
     * @param paramType1
     *            a parameter type
     * @param paramType2
     *            a parameter type
     * @return the description
     * @throws IllegalArgumentException
     *             if <code>paramType1</code> or <code>paramType2</code> is <code>null</code>
     */
    public CPConstructor getConstructor(Class paramType1, Class paramType2) {
        return getConstructor(new Class[] { paramType1, paramType2 });
    }

    /**
     * Return a description of a N arg constructor. Note that the class or constructor may not
     * exist.
     *
     * @param paramTypes
     *            parameter types
     * @return the description
     * @throws IllegalArgumentException
     *             if <code>paramTypes</code> is <code>null</code> or contains
     *             <code>null</code> elements
     */
    public CPConstructor getConstructor(Class[] paramTypes) {
        // forClasses rejects nulls in paramTypes before any lookup.
        return new CPConstructor(this, CPClass.forClasses(paramTypes));
    }

    /**
     * Return a description of a zero arg method. Note that the class or method may not exist.
     *
     * @param selector
     *            name of the method
     * @return the description
     * @throws IllegalArgumentException
     *             if <code>selector</code> is <code>null</code>
     */
    public CPMethod getMethod(String selector) {
        // An empty array rather than null, so the no-arg lookup passes the null check.
        return getMethod(selector, new String[0]);
    }

    /**
     * Return a description of a one arg method. Note that the class or method may not exist.
     *
     * @param selector
     *            name of the method
     * @param paramTypeName1
     *            type name of the first parameter
     * @return the description
     * @throws IllegalArgumentException
     *             if <code>selector</code> or <code>paramTypeName1</code> is <code>null</code>
     */
    public CPMethod getMethod(String selector, String paramTypeName1) {
        return getMethod(selector, new String[] { paramTypeName1 });
    }

    /**
     * Return a description of a two arg method. Note that the class or method may not exist.
     *
     * @param selector
     *            name of the method
     * @param paramTypeName1
     *            type name of the first parameter
     * @param paramTypeName2
     *            type name of the second parameter
     * @return the description
     * @throws IllegalArgumentException
     *             if <code>selector</code>, <code>paramTypeName1</code> or
     *             <code>paramTypeName2</code> is <code>null</code>
     */
    public CPMethod getMethod(String selector, String paramTypeName1, String paramTypeName2) {
        return getMethod(selector, new String[] { paramTypeName1, paramTypeName2 });
    }

    /**
     * Return a description of a N arg method. Note that the class or method may not exist.
     *
     * @param selector
     *            name of the method
     * @param paramTypeNames
     *            type names of parameters
     * @return the description
     * @throws IllegalArgumentException
     *             if <code>selector</code>, <code>paramTypeNames</code>, or any of
     *             <code>paramTypeNames</code> elements is <code>null</code>
     */
    public CPMethod getMethod(String selector, String[] paramTypeNames) {
        // Type names are resolved before the selector is checked, so an invalid array is reported
        // before an invalid selector. Names go through forName(String), so types visible only to
        // this class's plugin make the method not exist.
        return new CPMethod(this, selector, CPClass.forNames(paramTypeNames));
    }

    /**
     * Return a description of a one arg method. Note that the class or method may not exist.
     *
     * @param selector
     *            name of the method
     * @param paramType1
     *            a parameter type
     * @return the description
     */
    public CPMethod getMethod(String selector, Class paramType1) {
        return getMethod(selector, new Class[] { paramType1 });
    }

    /**
     * Return a description of a two arg method. Note that the class or method may not exist.
     *
     * @param selector
     *            name of the method
     * @param paramType1
     *            a parameter type
     * @param paramType2
     *            a parameter type
     * @return the description
     */
    public CPMethod getMethod(String selector, Class paramType1, Class paramType2) {
        return getMethod(selector, new Class[] { paramType1, paramType2 });
    }

    /**
     * Return a description of a N arg method. Note that the class or method may not exist.
     *
     * @param selector
     *            name of the method
     * @param paramTypes
     *            parameter types (must not contain <code>null</code> elements)
     * @return the description
     */
    public CPMethod getMethod(String selector, Class[] paramTypes) {
        // Every Class parameter type exists, so only the class and the method itself decide
        // whether the method exists.
        return new CPMethod(this, selector, CPClass.forClasses(paramTypes));
    }
}
