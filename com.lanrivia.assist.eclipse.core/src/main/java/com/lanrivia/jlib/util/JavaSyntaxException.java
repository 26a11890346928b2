package com.lanrivia.jlib.util;

/**
 * An exeption associated with a error when parsing Java code
 */

public class JavaSyntaxException extends JLibException {
    /**
     * Both constructors just pass their arguments on to JLibException.
     */
    public JavaSyntaxException(String message) {
        super(message);
    }

    public JavaSyntaxException(String message, Exception ex) {
        super(message, ex);
    }
}
