package com.lanrivia.eclipse.analysis.dataflow.decorator.completion;

import com.lanrivia.eclipse.analysis.utilities.binding.ITypeBindingUtilities;

import org.eclipse.jdt.core.dom.ITypeBinding;

/**
 * A completion mode object for throw completions.
 * 
 * @see AbruptCompletionMode
 */
public class ThrowCompletionMode extends AbruptCompletionMode {
    /**
     * Exactly one of these is set, by whichever factory built the mode, and the other stays null.
     * isCaughtBy and toString test exceptionType first.
     */
    private ITypeBinding exceptionType;
    private String[] exceptionTypes;

    /**
     * Construct an instance of the receiver.
     */
    private ThrowCompletionMode(ITypeBinding exceptionType) { this.exceptionType = exceptionType; }
    /**
     * Construct an instance of the receiver.
     */
    private ThrowCompletionMode(String[] exceptionTypes) { this.exceptionTypes = exceptionTypes; }

    //========================
    // Instance Initialization
    //========================

    /**
     * Answer an instance of the receiver for throwing an exception. The array
     * of qualified names represents a selection of exception types that can be
     * thrown.
     * 
     * @param qualifiedNames String[]
     * @return ThrowCompletionMode
     */
    public static ThrowCompletionMode forException(String[] qualifiedNames) { return new ThrowCompletionMode(qualifiedNames); }

    /**
     * Answer an instance of the receiver for an exception of the given type.
     * 
     * @param exceptionType ITypeBinding
     * @return ThrowCompletionMode
     */
    public static ThrowCompletionMode forException(ITypeBinding exceptionType) { return new ThrowCompletionMode(exceptionType); }

    //============
    // Testing
    //============

    /**
     * Answer whether this completion mode is caught by the given type.
     * 
     * @param catchType ITypeBinding
     * @return boolean
     */
    public boolean isCaughtBy(ITypeBinding catchType) {
        // A resolved type is caught by its own type or any supertype. A list of names is caught
        // only when the catch type is exactly one of the names, so catching a supertype of a named
        // exception does not match.
        if(this.exceptionType != null) return ITypeBindingUtilities.isTypeOrSubtype(this.exceptionType, catchType);
        // An empty name list is never caught.
        for(int i = this.exceptionTypes.length - 1; i >= 0; i--)
            if(ITypeBindingUtilities.isType(catchType, this.exceptionTypes[i])) return true;
        return false;
    }

    //======================
    // Printing and Comparing
    //======================

    /**
     * Answer a String representing the receiver.
     * 
     * @return String
     */
    public String toString() {
        // Names are joined with commas, e.g. {"java.io.IOException", "java.lang.Error"} prints
        // "throw java.io.IOException, java.lang.Error".
        if(this.exceptionType == null) {
            StringBuffer buffer = new StringBuffer();
            buffer.append("throw "); //$NON-NLS-1$
            for(int i = 0; i < this.exceptionTypes.length; i++) {
                if(i > 0) buffer.append(", "); //$NON-NLS-1$
                buffer.append(this.exceptionTypes[i]);
            }
            return buffer.toString();
        }
        return new StringBuffer("throw ") //$NON-NLS-1$
        .append(this.exceptionType)
        .toString();
    }
}
