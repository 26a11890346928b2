/*
 * Looks up a Character.UnicodeBlock by name. It first makes a reflective call to
 * UnicodeBlock.forName(String). If that throws any exception, it reads the public static constant
 * whose name is the block name in upper case. The Class objects for UnicodeBlock and String are
 * found by name once and kept in shared static fields for later calls. When both routes fail, the
 * caller gets a NoSuchMethodException.
 */
package com.lanrivia.eclipse.analysis.dataflow.util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Locale;

/**
 * Provides reflective access to Unicode block lookup, falling back to the block constants.
 *
 */
public class UnicodeBlockUtilities {
    /**
     * Filled lazily on first use and shared by every call; null until then.
     */
    static Class unicodeBlockClass;
    static Class stringClass;

    private UnicodeBlockUtilities() {
    }

    public static Character.UnicodeBlock forName(String blockName)
            throws NoSuchMethodException {
        try {
            Class unicodeBlockClass = UnicodeBlockUtilities.unicodeBlockClass;
            if (unicodeBlockClass == null) {
                try {
                    unicodeBlockClass = Class.forName("java.lang.Character$UnicodeBlock");
                } catch (ClassNotFoundException exception) {
                    // NoClassDefFoundError is an Error, so the catch of Exception below does not
                    // catch it and the call ends without trying the field fallback.
                    throw new NoClassDefFoundError(exception.getMessage());
                }
                UnicodeBlockUtilities.unicodeBlockClass = unicodeBlockClass;
            }

            Class[] parameterTypes = new Class[1];
            Class stringParamClass = UnicodeBlockUtilities.stringClass;
            if (stringParamClass == null) {
                try {
                    stringParamClass = Class.forName("java.lang.String");
                } catch (ClassNotFoundException exception) {
                    throw new NoClassDefFoundError(exception.getMessage());
                }
                UnicodeBlockUtilities.stringClass = stringParamClass;
            }
            parameterTypes[0] = stringParamClass;

            Method method = unicodeBlockClass.getMethod("forName", parameterTypes);
            // An unknown name makes forName throw, which reaches this method wrapped in an
            // InvocationTargetException and so also leads to the field lookup.
            return (Character.UnicodeBlock) method.invoke(null, new String[] {blockName});
        } catch (Exception notFound) {
            try {
                Class unicodeBlockClass = UnicodeBlockUtilities.unicodeBlockClass;
                if (unicodeBlockClass == null) {
                    try {
                        unicodeBlockClass = Class.forName("java.lang.Character$UnicodeBlock");
                    } catch (ClassNotFoundException exception) {
                        throw new NoClassDefFoundError(exception.getMessage());
                    }
                    UnicodeBlockUtilities.unicodeBlockClass = unicodeBlockClass;
                }

                // Locale.US keeps the upper-casing independent of the default locale; for example
                // basic_latin becomes the constant BASIC_LATIN.
                Field field = unicodeBlockClass.getField(blockName.toUpperCase(Locale.US));
                return (Character.UnicodeBlock) field.get(null);
            } catch (Exception exception) {
                // The underlying failure is discarded; only the method signature is reported.
                throw new NoSuchMethodException("Character.UnicodeBlock.forName(String)");
            }
        }
    }
}
