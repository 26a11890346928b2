package com.lanrivia.assist.eclipse.analysis.audit.util;

import com.lanrivia.assist.eclipse.analysis.util.ASTNodeUtilities;
import com.lanrivia.eclipse.analysis.utilities.binding.ITypeBindingUtilities;

import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.FieldAccess;
import org.eclipse.jdt.core.dom.IBinding;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.IVariableBinding;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.QualifiedName;

/**
 * LoggingUtilities provides a number of static utility methods to be used for
 * producing logging checks. In addition to providing quick predicate utilities,
 * the class also provides utilities to decode expressions into numeric values
 * to quickly determine if a logging call is safe.
 */
public class LoggingUtilities
{
    // Java Util Logging

    public static final String[] JAVA_UTIL_LOGGING_METHOD_NAMES = { "config", "entering", "exiting", "fine", "finer", "finest",
        "info", "log", "logp", "logrb", "severe", "throwing", "warning" };

    // Log4J

    public static final String[] LOG4J_LOGGING_METHOD_NAMES = { "assertLog", "debug", "error", "fatal", "forcedLog",
        "info", "l7dlog", "log", "warn" };

    // JCL

    public static final String[] JCL_LOGGING_METHOD_NAMES = { "debug", "error", "fatal", "info", "trace", "warn" };

    // JUL level constants

    public static final int JAVA_UTIL_ALL = 0;

    /**
     * Values rise with severity: ALL is 0, FINEST 1, up through SEVERE 7 and OFF 8. A larger value
     * therefore means a more severe java.util.logging level.
     */
    public static final int JAVA_UTIL_FINEST = 1;

    public static final int JAVA_UTIL_FINER = 2;

    public static final int JAVA_UTIL_FINE = 3;

    public static final int JAVA_UTIL_CONFIG = 4;

    public static final int JAVA_UTIL_INFO = 5;

    public static final int JAVA_UTIL_WARNING = 6;

    public static final int JAVA_UTIL_SEVERE = 7;

    public static final int JAVA_UTIL_OFF = 8;

    /**
     * This is one more than the highest level value, so it can size an array indexed by level
     * (indices 0 to 8).
     */
    public static final int JAVA_UTIL_LEVEL_COUNT = 9;

    // Log4J level constants

    public static final int LOG4J_OFF = 0;

    /**
     * Unlike the java.util.logging values, OFF is the lowest Log4J value (0) and ALL the highest
     * (6). DEBUG to FATAL rise with severity from 1 to 5. Level numbers from different families
     * are not comparable.
     */
    public static final int LOG4J_DEBUG = 1;

    public static final int LOG4J_INFO = 2;

    public static final int LOG4J_WARN = 3;

    public static final int LOG4J_ERROR = 4;

    public static final int LOG4J_FATAL = 5;

    public static final int LOG4J_ALL = 6;

    /**
     * This is one more than LOG4J_ALL, so indices 0 to 6 cover every Log4J level.
     */
    public static final int LOG4J_LEVEL_COUNT = 7;

    // JCL level constants

    public static final int JCL_TRACE = 0;

    /**
     * JCL has no ALL or OFF. TRACE 0 through FATAL 5 rise with severity, and JCL_LEVEL_COUNT is 6.
     */
    public static final int JCL_DEBUG = 1;

    public static final int JCL_INFO = 2;

    public static final int JCL_WARN = 3;

    public static final int JCL_ERROR = 4;

    public static final int JCL_FATAL = 5;

    public static final int JCL_LEVEL_COUNT = 6;

    /**
     * Private constructor since class contains only static methods
     */
    private LoggingUtilities()
    {
        // private constructor since contains only static methods
    }

    /**
     * Returns a text description of a java.util.logging level.
     * 
     * @param level
     *            the java.util.logging level to produce text for
     * @return text description of the given java.util.logging level
     */
    public static String textForJavaUtilLevel(int level)
    {
        // Any value outside the constants above, including the -1 returned by the level decoders,
        // falls to the default text.
        switch (level)
        {
        case JAVA_UTIL_ALL:
            return "ALL";
        case JAVA_UTIL_FINEST:
            return "FINEST";
        case JAVA_UTIL_FINER:
            return "FINER";
        case JAVA_UTIL_FINE:
            return "FINE";
        case JAVA_UTIL_CONFIG:
            return "CONFIG";
        case JAVA_UTIL_INFO:
            return "INFO";
        case JAVA_UTIL_WARNING:
            return "WARNING";
        case JAVA_UTIL_SEVERE:
            return "SEVERE";
        case JAVA_UTIL_OFF:
            return "OFF";
        default:
            return "unknown level";
        }
    }

    /**
     * Returns an integer representation of a java.util.logging level corresponding to the given
     * expression, which may be a {@link java.util.logging.Level} constant or a call on a
     * java.util.logging logger. For an unknown level, -1 is returned.
     * 
     * @param expression
     *            the java.util.logging level
     * @return the corresponding java.util.logging level or -1
     */
    public static int getJavaUtilLevel(Expression expression)
    {
        // A null expression matches none of these branches and yields -1. A bare simple name, such
        // as a statically imported level constant, is a SimpleName rather than a QualifiedName, so
        // it also yields -1.
        if (expression instanceof FieldAccess)
        {
            FieldAccess fieldAccess = (FieldAccess)expression;
            IVariableBinding variableBinding = ASTNodeUtilities.resolveFieldBinding(fieldAccess);
            return getJavaUtilLevel(variableBinding);
        }
        else if (expression instanceof QualifiedName)
        {
            // A qualified name can resolve to a type or package rather than a variable, so only
            // variable bindings are decoded.
            IBinding binding = ((QualifiedName)expression).resolveBinding();
            if (binding instanceof IVariableBinding)
            {
                return getJavaUtilLevel((IVariableBinding)binding);
            }
        }
        else if (expression instanceof MethodInvocation)
        {
            // A nested logger call is decoded by its method name. For example, logger.warning(...)
            // gives JAVA_UTIL_WARNING (6).
            return getJavaUtilLevel((MethodInvocation)expression);
        }
        return -1;
    }

    /**
     * Returns a text description of a Log4J level.
     * 
     * @param level
     *            the Log4J level to produce text for
     * @return text description of the given Log4J level
     */
    public static String textForLog4JLevel(int level)
    {
        switch (level)
        {
        case LOG4J_OFF:
            return "OFF";
        case LOG4J_DEBUG:
            return "DEBUG";
        case LOG4J_INFO:
            return "INFO";
        case LOG4J_WARN:
            return "WARN";
        case LOG4J_ERROR:
            return "ERROR";
        case LOG4J_FATAL:
            return "FATAL";
        case LOG4J_ALL:
            return "ALL";
        default:
            return "unknown level";
        }
    }

    /**
     * Returns an integer representation of a Log4J level corresponding to the given expression,
     * which may be a {@link org.apache.log4j.Priority} constant or a call on a Log4J logger. For an
     * unknown level, -1 is returned.
     * 
     * @param expression
     *            the Log4J level
     * @return the corresponding Log4J level or -1
     */
    public static int getLog4JLevel(Expression expression)
    {
        // This uses the same dispatch as getJavaUtilLevel, but the variable must be an
        // org.apache.log4j.Priority or a subtype.
        if (expression instanceof FieldAccess)
        {
            FieldAccess fieldAccess = (FieldAccess)expression;
            IVariableBinding variableBinding = ASTNodeUtilities.resolveFieldBinding(fieldAccess);
            return getLog4JLevel(variableBinding);
        }
        else if (expression instanceof QualifiedName)
        {
            IBinding binding = ((QualifiedName)expression).resolveBinding();
            if (binding instanceof IVariableBinding)
            {
                return getLog4JLevel((IVariableBinding)binding);
            }
        }
        else if (expression instanceof MethodInvocation)
        {
            return getLog4JLevel((MethodInvocation)expression);
        }
        return -1;
    }

    /**
     * Returns a text description of a JCL level.
     * 
     * @param level
     *            the JCL level to produce text for
     * @return text description of the given JCL level
     */
    public static String textForJCLLevel(int level)
    {
        switch (level)
        {
        case JCL_TRACE:
            return "TRACE";
        case JCL_DEBUG:
            return "DEBUG";
        case JCL_INFO:
            return "INFO";
        case JCL_WARN:
            return "WARN";
        case JCL_ERROR:
            return "ERROR";
        case JCL_FATAL:
            return "FATAL";
        default:
            return "unknown level";
        }
    }

    /**
     * Returns an integer representation of a JCL level corresponding to the given expression. Only
     * calls on a JCL logger are recognized; for anything else, -1 is returned.
     * 
     * @param expression
     *            the JCL level
     * @return the corresponding JCL level or -1
     */
    public static int getJCLLevel(Expression expression)
    {
        // JCL levels are expressed only through method names, not through level constants, so
        // field accesses and qualified names are not decoded.
        if (expression instanceof MethodInvocation)
        {
            return getJCLLevel((MethodInvocation)expression);
        }
        return -1;
    }

    /**
     * Returns true if the type is a java.util.logging, Log4J or JCL logger type or a subtype.
     * 
     * @param type logger type
     * @return true if the type is a java.util.logging, Log4J or JCL logger type or a subtype
     */
    public static boolean isLoggerType(ITypeBinding type)
    {
        // The families are tried in turn. A type matching any one of the three returns true.
        return isJavaUtilLoggerType(type) || isLog4JLoggerType(type) || isJCLLoggerType(type);
    }

    /**
     * Returns true if the {@link java.util.logging.Logger} type or a subtype.
     * 
     * @param type logger type
     * @return true if the {@link java.util.logging.Logger} type or a subtype
     */
    public static boolean isJavaUtilLoggerType(ITypeBinding type)
    {
        return ITypeBindingUtilities.isTypeOrSubtype(type, "java.util.logging", "Logger");
    }

    /**
     * Returns true if the {@link org.apache.log4j.Category} type or a subtype.
     * 
     * @param type logger type
     * @return true if the {@link org.apache.log4j.Category} type or a subtype
     */
    public static boolean isLog4JLoggerType(ITypeBinding type)
    {
        return ITypeBindingUtilities.isTypeOrSubtype(type, "org.apache.log4j", "Category");
    }

    /**
     * Returns true if the {@link org.apache.commons.logging.Log} type or a subtype.
     * 
     * @param type logger type
     * @return true if the {@link org.apache.commons.logging.Log} type or a subtype
     */
    public static boolean isJCLLoggerType(ITypeBinding type)
    {
        return ITypeBindingUtilities.isTypeOrSubtype(type, "org.apache.commons.logging", "Log");
    }

    /**
     * Returns true if the method invocation is a logging method
     * 
     * @param method method invocation
     * @return true if the method invocation is a logging method
     */
    public static boolean isLoggingMethod(MethodInvocation method)
    {
        return isJavaUtilLoggingMethod(method) || isLog4JLoggingMethod(method) || isJCLLoggingMethod(method);
    }

    /**
     * Returns true if the method invocation is a java.util logging method
     * 
     * @param method method invocation
     * @return true if the method invocation is a java.util logging method
     */
    public static boolean isJavaUtilLoggingMethod(MethodInvocation method)
    {
        return isInvocation(method, "java.util.logging.Logger", JAVA_UTIL_LOGGING_METHOD_NAMES);
    }

    /**
     * Returns true if the method invocation is a log4j logging method
     * 
     * @param method method invocation
     * @return true if the method invocation is a log4j logging method
     */
    public static boolean isLog4JLoggingMethod(MethodInvocation method)
    {
        return isInvocation(method, "org.apache.log4j.Category", LOG4J_LOGGING_METHOD_NAMES);
    }

    /**
     * Returns true if the method invocation is a JCL logging method
     * 
     * @param method method invocation
     * @return true if the method invocation is a JCL logging method
     */
    public static boolean isJCLLoggingMethod(MethodInvocation method)
    {
        return isInvocation(method, "org.apache.commons.logging.Log", JCL_LOGGING_METHOD_NAMES);
    }

    /**
     * Returns the variable of the given name declared in a type binding or one of its super
     * classes or implemented interfaces.
     * 
     * @param typeBinding
     *            the type binding to search
     * @param fieldName
     *            the field name to match
     * @return the field binding or null if not found
     */
    private static IVariableBinding getField(ITypeBinding typeBinding, String fieldName)
    {
        IVariableBinding field;

        // search declared fields
        IVariableBinding[] fields = typeBinding.getDeclaredFields();
        for (int i = 0; i < fields.length; i++)
        {
            field = fields[i];
            if (field.getName().equals(fieldName))
            {
                return field;
            }
        }

        // search super class
        field = getField(typeBinding.getSuperclass(), fieldName);
        if (field != null)
        {
            return field;
        }

        // search super interfaces
        ITypeBinding[] interfaces = typeBinding.getInterfaces();
        for (int i = 0; i < interfaces.length; i++)
        {
            field = getField(interfaces[i], fieldName);
            if (field != null)
            {
                return field;
            }
        }

        // could not find field
        return null;
    }

    /**
     * Returns an integer representation of a java.util.logging level corrsponding to the given
     * variable binding.
     * 
     * @param variable
     *            the java.util.logging level
     * @return the corresponding java.util.logging level or -1
     */
    private static int getJavaUtilLevel(IVariableBinding variable)
    {
        // Only constants whose type is Level or a subtype are decoded. The field name alone
        // decides the level, so a field named INFO declared in a Level subclass also maps to
        // JAVA_UTIL_INFO (5).
        ITypeBinding variableType = variable.getType();
        if (ITypeBindingUtilities.isTypeOrSubtype(variableType, "java.util.logging.Level"))
        {
            // determine the priority level
            String variableName = variable.getName();
            if (variableName.equals("ALL"))
            {
                return JAVA_UTIL_ALL;
            }
            if (variableName.equals("FINEST"))
            {
                return JAVA_UTIL_FINEST;
            }
            if (variableName.equals("FINER"))
            {
                return JAVA_UTIL_FINER;
            }
            if (variableName.equals("FINE"))
            {
                return JAVA_UTIL_FINE;
            }
            if (variableName.equals("CONFIG"))
            {
                return JAVA_UTIL_CONFIG;
            }
            if (variableName.equals("INFO"))
            {
                return JAVA_UTIL_INFO;
            }
            if (variableName.equals("WARNING"))
            {
                return JAVA_UTIL_WARNING;
            }
            if (variableName.equals("SEVERE"))
            {
                return JAVA_UTIL_SEVERE;
            }
            if (variableName.equals("OFF"))
            {
                return JAVA_UTIL_OFF;
            }
        }
        return -1;
    }

    /**
     * Returns an integer representation of a java.util.logging level corrsponding to the given
     * method invocation.
     * 
     * @param method
     *            the method invocation
     * @return the corresponding java.util.logging level or -1
     */
    private static int getJavaUtilLevel(MethodInvocation method)
    {
        IMethodBinding methodBinding = method.resolveMethodBinding();
        // The method must be declared by Logger or a subtype. An unresolved binding (null) gives
        // -1.
        if (methodBinding != null
            && ITypeBindingUtilities.isTypeOrSubtype(methodBinding.getDeclaringClass(), "java.util.logging.Logger"))
        {
            // determine the priority level
            String methodName = methodBinding.getName();

            if (methodName.equals("config"))
            {
                return JAVA_UTIL_CONFIG;
            }
            else if (methodName.equals("entering"))
            {
                // In java.util.logging, entering, exiting and throwing log at FINER, so they map
                // to JAVA_UTIL_FINER (2).
                return JAVA_UTIL_FINER;
            }
            else if (methodName.equals("exiting"))
            {
                return JAVA_UTIL_FINER;
            }
            else if (methodName.equals("fine"))
            {
                return JAVA_UTIL_FINE;
            }
            else if (methodName.equals("finer"))
            {
                return JAVA_UTIL_FINER;
            }
            else if (methodName.equals("finest"))
            {
                return JAVA_UTIL_FINEST;
            }
            else if (methodName.equals("info"))
            {
                return JAVA_UTIL_INFO;
            }
            else if (methodName.equals("log") || methodName.equals("logp") || methodName.equals("logrb"))
            {
                // For log, logp and logrb the Level is the first argument, so the level is decoded
                // from it. A first argument that is not a Level, such as a LogRecord, gives -1.
                return getJavaUtilLevel((Expression)method.arguments().get(0));
            }
            else if (methodName.equals("severe"))
            {
                return JAVA_UTIL_SEVERE;
            }
            else if (methodName.equals("throwing"))
            {
                return JAVA_UTIL_FINER;
            }
            else if (methodName.equals("warning"))
            {
                return JAVA_UTIL_WARNING;
            }
        }
        return -1;
    }

    /**
     * Returns an integer representation of a Log4J level corrsponding to the given variable
     * binding.
     * 
     * @param variable
     *            the Log4J level
     * @return the corresponding Log4J level or -1
     */
    private static int getLog4JLevel(IVariableBinding variable)
    {
        ITypeBinding variableType = variable.getType();
        // Same rule as the java.util.logging variant: the type must be Priority or a subtype, and
        // the field name picks the level.
        if (ITypeBindingUtilities.isTypeOrSubtype(variableType, "org.apache.log4j.Priority"))
        {
            // determine the priority level
            String variableName = variable.getName();
            if (variableName.equals("OFF"))
            {
                return LOG4J_OFF;
            }
            if (variableName.equals("DEBUG"))
            {
                return LOG4J_DEBUG;
            }
            if (variableName.equals("INFO"))
            {
                return LOG4J_INFO;
            }
            if (variableName.equals("WARN"))
            {
                return LOG4J_WARN;
            }
            if (variableName.equals("ERROR"))
            {
                return LOG4J_ERROR;
            }
            if (variableName.equals("FATAL"))
            {
                return LOG4J_FATAL;
            }
            if (variableName.equals("ALL"))
            {
                return LOG4J_ALL;
            }
        }
        return -1;
    }

    /**
     * Returns an integer representation of a Log4J level corrsponding to the given method
     * invocation.
     * 
     * @param method
     *            the method invocation
     * @return the corresponding Log4J level or -1
     */
    private static int getLog4JLevel(MethodInvocation method)
    {
        IMethodBinding methodBinding = method.resolveMethodBinding();
        if (methodBinding != null
            && ITypeBindingUtilities.isTypeOrSubtype(methodBinding.getDeclaringClass(), "org.apache.log4j.Category"))
        {
            // determine the priority level
            String methodName = methodBinding.getName();
            // Log4J reports a failed assertLog at ERROR, so it maps to LOG4J_ERROR (4).
            if (methodName.equals("assertLog"))
            {
                return LOG4J_ERROR;
            }
            else if (methodName.equals("debug"))
            {
                return LOG4J_DEBUG;
            }
            else if (methodName.equals("error"))
            {
                return LOG4J_ERROR;
            }
            else if (methodName.equals("fatal"))
            {
                return LOG4J_FATAL;
            }
            else if (methodName.equals("forcedLog"))
            {
                // forcedLog takes the caller's class name first, so the Priority is argument 1,
                // not 0.
                return getLog4JLevel((Expression)method.arguments().get(1));
            }
            else if (methodName.equals("info"))
            {
                return LOG4J_INFO;
            }
            else if (methodName.equals("isDebugEnabled"))
            {
                // The isDebugEnabled, isEnabledFor and isInfoEnabled guards are decoded here as
                // well. A guard and the call it protects therefore yield comparable levels.
                return LOG4J_DEBUG;
            }
            else if (methodName.equals("isEnabledFor"))
            {
                // isEnabledFor, l7dlog and log take the Priority as their first argument.
                return getLog4JLevel((Expression)method.arguments().get(0));
            }
            else if (methodName.equals("isInfoEnabled"))
            {
                return LOG4J_INFO;
            }
            else if (methodName.equals("l7dlog"))
            {
                return getLog4JLevel((Expression)method.arguments().get(0));
            }
            else if (methodName.equals("log"))
            {
                return getLog4JLevel((Expression)method.arguments().get(0));
            }
            else if (methodName.equals("warn"))
            {
                return LOG4J_WARN;
            }
        }
        return -1;
    }

    /**
     * Returns an integer representation of a JCL level corrsponding to the given method
     * invocation.
     * 
     * @param method
     *            the method invocation
     * @return the corresponding JCL level or -1
     */
    private static int getJCLLevel(MethodInvocation method)
    {
        IMethodBinding methodBinding = method.resolveMethodBinding();
        if (methodBinding != null
            && ITypeBindingUtilities.isTypeOrSubtype(methodBinding.getDeclaringClass(), "org.apache.commons.logging.Log"))
        {
            // determine the priority level
            String methodName = methodBinding.getName();
            // Each JCL logging method and its isXxxEnabled guard map to the same level. For
            // example, isWarnEnabled() and warn(...) both give JCL_WARN (3).
            if (methodName.equals("debug") || methodName.equals("isDebugEnabled"))
            {
                return JCL_DEBUG;
            }
            else if (methodName.equals("error") || methodName.equals("isErrorEnabled"))
            {
                return JCL_ERROR;
            }
            else if (methodName.equals("fatal") || methodName.equals("isFatalEnabled"))
            {
                return JCL_FATAL;
            }
            else if (methodName.equals("info") || methodName.equals("isInfoEnabled"))
            {
                return JCL_INFO;
            }
            else if (methodName.equals("trace") || methodName.equals("isTraceEnabled"))
            {
                return JCL_TRACE;
            }
            else if (methodName.equals("warn") || methodName.equals("isWarnEnabled"))
            {
                return JCL_WARN;
            }
        }
        return -1;
    }

    /**
     * Returns true if the given method invocation is a call on a specific type with one of the
     * given method names.
     * 
     * @param method
     *            method invocation
     * @param typeName
     *            name of the required type
     * @param methodNames
     *            list of possible method names
     * @return true if the method invocation is a call on a specific type with one of the given
     *         method names
     */
    private static boolean isInvocation(MethodInvocation method, String typeName, String[] methodNames)
    {
        // get the type
        Expression expression = method.getExpression();
        // A call without a receiver expression, such as an unqualified or statically imported
        // method, is never treated as a logging call.
        if (expression == null)
            return false;
        ITypeBinding type = expression.resolveTypeBinding();
        // The static type of the receiver, not the declaring class of the method, decides the
        // logging family. An unresolved receiver type gives false.
        if (type != null && ITypeBindingUtilities.isTypeOrSubtype(type, typeName))
        {
            // check the method name
            String methodName = method.getName().getIdentifier();
            // Name matching is exact and case-sensitive, and overloads are not distinguished.
            for (int i = 0; i < methodNames.length; i++)
            {
                if (methodName.equals(methodNames[i]))
                {
                    return true;
                }
            }
        }
        return false;
    }
}
