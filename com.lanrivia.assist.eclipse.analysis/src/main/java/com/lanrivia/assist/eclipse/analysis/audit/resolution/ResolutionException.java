package com.lanrivia.assist.eclipse.analysis.audit.resolution;

/**
 * Thrown when a resolution cannot be applied to a violation.
 */
public class ResolutionException extends Exception
{
    private static final long serialVersionUID = 1L;

    public ResolutionException(String message)
    {
        super(message);
    }

    public ResolutionException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
