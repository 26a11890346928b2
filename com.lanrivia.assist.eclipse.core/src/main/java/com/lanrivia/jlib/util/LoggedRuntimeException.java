/*
 * Unchecked exception that writes its message and stack trace to the Logger as soon as it is
 * built, so creating one records it even if it is never thrown.
 */
package com.lanrivia.jlib.util;

import com.lanrivia.eclipse.debug.Logger;

import java.util.Objects;

public class LoggedRuntimeException extends RuntimeException {
    public LoggedRuntimeException(String message) {
        super(message);
        this.fillInStackTrace();
        Logger.log("LoggedRuntimeException:" + message, this);
    }

    public LoggedRuntimeException(String message, Exception ex) {
        super(message);
        this.fillInStackTrace();
        // A null cause throws NullPointerException here, before either log call runs.
        Objects.requireNonNull(ex);
        Logger.log("LoggedRuntimeException:" + message, this);
        Logger.log("LoggedRuntimeException:" + message, ex);
    }
}
