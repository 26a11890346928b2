package com.lanrivia.assist.eclipse.core.reflect;

import com.lanrivia.eclipse.debug.Logger;
import com.lanrivia.jlib.util.JLibUtils;
import com.lanrivia.jlib.util.LoggedRuntimeException;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Constructor;

/**
 * Hold a reference to a constructor of a class (which may not exist).
 *
 * @see CPClass#getConstructor(String[])
 * @see CPClass#getConstructor(Class[])
 */
public class CPConstructor extends JLibUtils {

    private final CPClass _class;

    private final CPClass[] _paramTypes;

    /**
     * Looked up once at construction; null when the class, any parameter type or the constructor
     * is missing.
     */
    private final Constructor _constructor;

    /**
     * Return the first <code>CPConstructor</code> in <code>constructors</code> that
     * {@link #exists()}, otherwise log an error and return <code>null</code>.
     *
     * @param constructors
     *            the constructors to search
     * @return a {@link #exists()} constructor (<code>null</code> if no such constructor)
     * @throws IllegalArgumentException
     *             if <code>constructors</code> is null or contains any <code>null</code> elements.
     */
    public static CPConstructor firstExisting(CPConstructor[] constructors) {
        // The array is validated inside firstExistingOrNull before the logging loop below reads
        // its elements.
        CPConstructor c = firstExistingOrNull(constructors);
        if (c != null) {
            return c;
        } else {
            // Also reached for an empty array; each candidate is logged with its signature from
            // getName.
            StringWriter buf = new StringWriter(1000);
            PrintWriter writer = new PrintWriter(buf);
            writer.print("Cannot find existing constructor:"); //$NON-NLS-1$
            for (int i = 0; i < constructors.length; i++) {
                writer.println();
                writer.print("    "); //$NON-NLS-1$
                writer.print(constructors[i].getName());
            }
            Logger.log(buf.toString());
            return null;
        }
    }

    /**
     * Return the first <code>CPConstructor</code> in <code>constructors</code> that
     * {@link #exists()}.
     *
     * @param constructors
     *            the constructors to search
     * @return a {@link #exists()} constructor (<code>null</code> if no such constructor)
     * @throws IllegalArgumentException
     *             if <code>constructors</code> is null or contains any <code>null</code> elements.
     */
    public static CPConstructor firstExistingOrNull(CPConstructor[] constructors) {
        checkParameterArrayNoNulls("constructors", constructors); //$NON-NLS-1$
        for (int i = 0; i < constructors.length; i++) {
            if (constructors[i].exists()) return constructors[i];
        }
        return null;
    }

    /**
     * Create a constructor reference.
     *
     * @param theClass
     *            the class
     * @param paramTypes
     *            the parameter classes (may be zero length for a zero arg constructor)
     * @throws IllegalArgumentException
     *             if <code>theClass</code> is <code>null</code>, <code>paramTypes</code> is
     *             <code>null</code> or contains any <code>null</code> elements
     */
    public CPConstructor(CPClass theClass, CPClass[] paramTypes) {
        // Arguments are checked before initConstructor runs, because the lookup dereferences them.
        checkParameter("theClass", theClass != null); //$NON-NLS-1$
        checkParameterArrayNoNulls("paramTypes", paramTypes); //$NON-NLS-1$
        _class = theClass;
        _paramTypes = paramTypes;
        _constructor = initConstructor();
    }

    private Constructor initConstructor() {
        // Any missing parameter type makes the constructor missing, since no complete Class array
        // can be built.
        if (!_class.exists()) return null;
        Class[] paramTypes = new Class[_paramTypes.length];
        for (int i = 0; i < _paramTypes.length; i++) {
            if (!_paramTypes[i].exists()) return null;
            paramTypes[i] = _paramTypes[i].getWrapperedClass();
        }
        // getDeclaredConstructor finds constructors of any access declared by this class;
        // constructors are never inherited.
        try {
            // Any constructor declared by the class, regardless of access
            Constructor c = _class.getWrapperedClass().getDeclaredConstructor(
                paramTypes);
            try {
                c.setAccessible(true);
            } catch (RuntimeException e) {
                // A class whose module does not open its package keeps the constructor as found
            }
            return c;
        } catch (NoSuchMethodException e) {
            try {
                // Fall back to the public constructors
                return _class.getWrapperedClass().getConstructor(
                    paramTypes);
            } catch (NoSuchMethodException e1) {
                return null;
            }
        }
    }

    /**
     * Return a name of the constructor.
     *
     * @return the name
     * @see #exists()
     */
    public String getName() {
        // Produces, for example, "a.B(java.lang.String, int)", or "a.B()" with no parameters. The
        // names come from the CPClass objects, so this also works for missing types.
        StringBuffer buf = new StringBuffer(1000);
        buf.append(_class.getName());
        buf.append('(');
        for (int i = 0; i < _paramTypes.length; i++) {
            if (i > 0) buf.append(", "); //$NON-NLS-1$
            buf.append(_paramTypes[i].getName());
        }
        buf.append(')');
        return buf.toString();
    }

    /**
     * Return whether the constructor exists.
     *
     * @return whether the class and constructor exist
     * @see #newInstance(Object, Object)
     * @see #newInstance(Object)
     * @see #newInstance()
     */
    public boolean exists() {
        // True only when the class, every parameter type and the constructor were all found.
        if (_constructor != null) return true;
        return false;
    }

    /**
     * Loose-type new instance for a zero arg constructor.
     *
     * @return a new instance
     * @throws LoggedRuntimeException
     *             if cannot create an instance, including when the class or constructor does
     *             not exist
     */
    public Object newInstance() {
        return newInstanceImpl(new Object[0]);
    }

    /**
     * Loose-type new instance for a one arg constructor.
     *
     * @param arg1
     *            first arg
     * @return a new instance
     * @throws LoggedRuntimeException
     *             if cannot create an instance, including when the class or constructor does
     *             not exist
     * @diagnostic
     */
    public Object newInstance(Object arg1) {
        // Arguments are passed as Objects; a primitive parameter takes its wrapper type, which
        // reflection unwraps.
        return newInstanceImpl(new Object[] { arg1 });
    }

    /**
     * Loose-type new instance for a two arg constructor.
     *
     * @param arg1
     *            first arg
     * @param arg2
     *            second arg
     * @return a new instance
     * @throws LoggedRuntimeException
     *             if cannot create an instance, including when the class or constructor does
     *             not exist
     * @diagnostic
     */
    public Object newInstance(Object arg1, Object arg2) {
        return newInstanceImpl(new Object[] { arg1, arg2 });
    }

    /**
     * Loose-type new instance for a N arg constructor.
     *
     * @param argsIn
     *            args for the constructor
     * @return a new instance
     * @throws LoggedRuntimeException
     *             if cannot create an instance, including when the class or constructor does
     *             not exist
     */
    public Object newInstanceImpl(Object[] argsIn) {
        try {
            // A missing constructor leaves _constructor null. The NullPointerException this causes
            // is caught below, which is how a missing constructor becomes a
            // LoggedRuntimeException. translateNewInstance receives the caller's original args,
            // not the translated ones.
            return translateNewInstance(_constructor.newInstance(translateArgs(argsIn)), argsIn);
        } catch (Exception ex) {
            // Failures thrown inside the constructor arrive wrapped in InvocationTargetException.
            // Only Exception is caught, so Errors such as ExceptionInInitializerError pass
            // through.
            throw new LoggedRuntimeException("Wrappered constructor failed", ex); //$NON-NLS-1$
        }
    }

    /**
     * Loose-type new instance for a zero arg constructor or <code>null</code> if
     * reflection error.
     *
     * @return a new instance (<code>null</code> if the class or constructor does not exist, or if
     *         any problems)
     * @diagnostic
     * @see java.lang.Class#newInstance()
     */
    public Object newInstanceOrNull() {
        return newInstanceOrNullImpl(new Object[0]);
    }

    /**
     * Loose-type new instance for a one arg constructor or <code>null</code> if reflection
     * error.
     *
     * @param arg1
     *            first arg of the constructor
     * @return a new instance (<code>null</code> if the class or constructor does not exist, or if
     *         any problems)
     * @diagnostic
     * @see java.lang.Class#newInstance()
     */
    public Object newInstanceOrNull(Object arg1) {
        return newInstanceOrNullImpl(new Object[] { arg1 });
    }

    /**
     * Loose-type new instance for a two arg constructor or <code>null</code> if reflection
     * error.
     *
     * @param arg1
     *            first arg of the constructor
     * @param arg2
     *            second arg of the constructor
     * @return a new instance (<code>null</code> if the class or constructor does not exist, or if
     *         any problems)
     * @diagnostic
     * @see java.lang.Class#newInstance()
     */
    public Object newInstanceOrNull(Object arg1, Object arg2) {
        return newInstanceOrNullImpl(new Object[] { arg1, arg2 });
    }

    /**
     * Loose-type new instance for a N arg constructor or <code>null</code> if reflection
     * error.
     *
     * @param argsIn
     *            args for the constructor
     * @return a new instance (<code>null</code> if the class or constructor does not exist, or if
     *         any problems)
     * @diagnostic
     * @see java.lang.Class#newInstance()
     */
    public Object newInstanceOrNullImpl(Object[] argsIn) {
        try {
            // Same path as newInstanceImpl, but every failure, a missing constructor included, is
            // logged and turned into null.
            return translateNewInstance(_constructor.newInstance(translateArgs(argsIn)), argsIn);
        } catch (Exception ex) {
            Logger.log("Wrappered constructor failed", ex); //$NON-NLS-1$
            return null;
        }
    }

    /**
     * Translate the arguments for the call. Default implementation is no-op; subclasses can override
     * to modify the arguments.
     *
     * @param args
     *            arguments to be supplied to the wrappered constructor
     * @return translated args (<code>null</code> if <code>args</code> is <code>null</code>)
     */
    protected Object[] translateArgs(Object[] args) {
        // Default impl is no-op
        return args;
    }

    /**
     * Translate the new instance for the call. Default implementation is no-op; subclasses can
     * override to modify the new instance.
     *
     * @param inst
     *            the new instance
     * @param sentArgs
     *            arguments that were supplied to the wrappered constructor
     * @return translated result (<code>null</code> if <code>inst</code> is <code>null</code>)
     */
    protected Object translateNewInstance(Object inst, Object[] sentArgs) {
        // Default impl is no-op
        return inst;
    }
}
