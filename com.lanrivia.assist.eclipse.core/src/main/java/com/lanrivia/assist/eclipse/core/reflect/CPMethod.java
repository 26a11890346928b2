package com.lanrivia.assist.eclipse.core.reflect;

import com.lanrivia.eclipse.debug.Logger;
import com.lanrivia.jlib.util.JLibUtils;
import com.lanrivia.jlib.util.LoggedRuntimeException;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;

/**
 * Hold a reference to a method of a class.
 *
 * @see CPClass#getMethod(String, String[])
 * @see CPClass#getMethod(String, Class[])
 */
public class CPMethod extends JLibUtils {

    private final CPClass _class;

    private final String _selector;

    private final CPClass[] _paramTypes;

    /**
     * Looked up once at construction; null when the class, any parameter type or the method is
     * missing.
     */
    private final Method _method;

    /**
     * Return the first <code>CPMethod</code> in <code>methods</code> that
     * {@link #exists()}, otherwise return <code>null</code>.
     *
     * @param methods
     *            the methods to search
     * @return a {@link #exists()} method (<code>null</code> if no such method)
     * @throws IllegalArgumentException
     *             if <code>methods</code> is null or contains any null elements
     */
    public static CPMethod firstExistingOrNull(CPMethod[] methods) {
        // Array order is the order of preference, and nothing is logged here, unlike
        // firstExisting.
        checkParameterArrayNoNulls("methods", methods); //$NON-NLS-1$
        for (int i = 0; i < methods.length; i++) {
            if (methods[i].exists()) return methods[i];
        }
        return null;
    }

    /**
     * Return the first <code>CPMethod</code> in <code>methods</code> that
     * {@link #exists()}, otherwise log an error and return <code>null</code>.
     *
     * @param methods
     *            the methods to search
     * @return a {@link #exists()} method (<code>null</code> if no such method)
     * @throws IllegalArgumentException
     *             if <code>methods</code> is null or contains any null elements
     * @see #logNoExistingMethods(CPMethod[])
     */
    public static CPMethod firstExisting(CPMethod[] methods) {
        final CPMethod method = firstExistingOrNull(methods);
        // Logging happens only on a miss, and it lists every candidate.
        if (method == null) logNoExistingMethods(methods);
        return method;
    }

    /**
     * Log an error indicating there are no existing methods in <code>methods</code>.
     *
     * @param methods
     *            the methods that do not exist.
     */
    public static void logNoExistingMethods(CPMethod[] methods) {
        final StringWriter buf = new StringWriter(1000);
        final PrintWriter writer = new PrintWriter(buf);
        writer.print("Cannot find existing method:"); //$NON-NLS-1$
        for (int i = 0; i < methods.length; i++) {
            writer.println();
            writer.print("  "); //$NON-NLS-1$
            writer.print(methods[i].getName());
        }
        // The new exception records the caller's stack in the log, since no real exception was
        // thrown. Entries are indented by two spaces, e.g. "  a.B.c(int)".
        Logger.log(buf.toString(), new RuntimeException(
                "No existing methods").fillInStackTrace()); //$NON-NLS-1$
    }

    /**
     * Create a method description.
     *
     * @param theClass
     *            containing class
     * @param selector
     *            name of the method
     * @param paramTypes
     *            parameters types of the method (must not contain any <code>null</code> elements)
     * @throws IllegalArgumentException
     *             if <code>theClass</code> is <code>null</code>, <code>selector</code> is
     *             <code>null</code> or has zero length, <code>paramTypes</code> is
     *             <code>null</code> or contains any <code>null</code> elements
     */
    public CPMethod(CPClass theClass, String selector, CPClass[] paramTypes) {
        checkParameter("theClass", theClass != null); //$NON-NLS-1$
        // An empty selector is rejected as well as a null one.
        checkParameter("selector", selector != null && selector.length() > 0); //$NON-NLS-1$
        checkParameterArrayNoNulls("paramTypes", paramTypes); //$NON-NLS-1$
        _class = theClass;
        _selector = selector;
        _paramTypes = paramTypes;
        _method = initMethod();
    }

    private Method initMethod() {
        // Any missing class or parameter type makes the method missing without a lookup.
        if (!_class.exists()) return null;
        Class[] paramTypes = new Class[_paramTypes.length];
        for (int i = 0; i < _paramTypes.length; i++) {
            if (!_paramTypes[i].exists()) return null;
            paramTypes[i] = _paramTypes[i].getWrapperedClass();
        }
        // getDeclaredMethod sees only this class's own methods, at any access; the fallback
        // getMethod adds public methods inherited from superclasses and interfaces. A non-public
        // inherited method is found by neither.
        try {
            // Methods declared by the class itself, regardless of access
            return _class.getWrapperedClass().getDeclaredMethod(
                _selector, paramTypes);
        } catch (NoSuchMethodException e) {
            try {
                // Public methods, including inherited ones
                return _class.getWrapperedClass().getMethod(_selector, paramTypes);
            } catch (NoSuchMethodException e1) {
                return null;
            }
        }
    }

    /**
     * Return a name of the method in the form <code>&lt;containingClassName&gt;.&lt;selector&gt;(&lt;paramTypesNames&gt;)</code>.
     * Parameter type names are separated by a comma and a space.
     *
     * @return the name
     */
    public String getName() {
        // Produces, for example, "a.B.run(java.lang.String, int)"; the names come from the CPClass
        // objects, so missing types still print.
        StringBuffer buf = new StringBuffer(1000);
        buf.append(_class.getName());
        buf.append('.');
        buf.append(_selector);
        buf.append('(');
        for (int i = 0; i < _paramTypes.length; i++) {
            if (i > 0) buf.append(", "); //$NON-NLS-1$
            buf.append(_paramTypes[i].getName());
        }
        buf.append(')');
        return buf.toString();
    }

    /**
     * Return whether the method exists.
     *
     * @return whether the class and method exist
     */
    public boolean exists() {
        if (_method != null) return true;
        return false;
    }

    /**
     * Raise an exception if the method does not exist.
     *
     * @throws LoggedRuntimeException
     *             if the method does not {@link #exists()}
     * @see #exists()
     */
    public void checkExists() {
        if (!exists()) {
            // A missing class is reported first with its own message, which is more specific than
            // the method message.
            _class.checkExists();
            throw new LoggedRuntimeException("No such method: " + getName()); //$NON-NLS-1$
        }
    }

    /**
     * Invoke the method with 0 args
     *
     * @param target
     *            the target object (<code>null</code> if a static method)
     * @return the result of the method (possibly <code>null</code>)
     * @throws LoggedRuntimeException if the method does not exist or cannot be invoked
     * @see #checkExists()
     */
    public Object invoke(Object target) {
        return invokeImpl(target, new Object[0]);
    }

    /**
     * Invoke the method with 1 arg.
     *
     * @param target
     *            the target object (<code>null</code> if a static method)
     * @param arg1
     *            first arg of the method
     * @return the result of the method (possibly <code>null</code>)
     * @throws LoggedRuntimeException if the method does not exist or cannot be invoked
     * @see #checkExists()
     */
    public Object invoke(Object target, Object arg1) {
        return invokeImpl(target, new Object[] { arg1 });
    }

    /**
     * Invoke the method with 2 args.
     *
     * @param target
     *            the target object (<code>null</code> if a static method)
     * @param arg1
     *            first arg of the method
     * @param arg2
     *            second arg of the method
     * @return the result of the method (possibly <code>null</code>)
     * @throws LoggedRuntimeException if the method does not exist or cannot be invoked
     * @see #checkExists()
     */
    public Object invoke(Object target, Object arg1, Object arg2) {
        return invokeImpl(target, new Object[] { arg1, arg2 });
    }

    /**
     * Invoke the method.
     *
     * @param target
     *            the target object (<code>null</code> if a static method)
     * @param args
     *            args for the method
     * @return the result of the method (possibly <code>null</code>)
     * @throws LoggedRuntimeException
     *             if the method does not exist or cannot be invoked
     * @see #invoke(Object,Object,Object)
     * @see #invoke(Object,Object)
     * @see #invoke(Object)
     * @see #checkExists()
     */
    public Object invokeImpl(Object target, Object[] args) {
        // Checked first so a missing method raises a named error instead of a NullPointerException
        // from _method.
        checkExists();
        try {
            // target is ignored for a static method. A void method returns null, and primitive
            // results come back boxed.
            return _method.invoke(target, args);
        } catch (Exception ex) {
            // An exception thrown by the invoked method is the cause of the
            // InvocationTargetException caught here, not of the LoggedRuntimeException directly.
            throw new LoggedRuntimeException("Wrappered method failed: " + ex, //$NON-NLS-1$
                    ex);
        }
    }
}
