package com.lanrivia.assist.eclipse.analysis.audit.rule.security;

import com.lanrivia.assist.eclipse.analysis.audit.util.MethodDescriptor;

/**
 * Java-source detector for path manipulation vulnerabilities.
 * 
 * This class defines exactly what (public/default) methods are considered to be sinks. If new methods are added
 * to the sink type, than this class is the place to add them.
 */
public final class PathManipulationAuditRule
    extends AbstractTaintedSourceAuditRule
{
    /**
     * These suffixes are appended to the base ids from the superclass to form the three violation
     * ids of this rule.
     */
    protected static final String PATH_MANIPULATION_VIOLATION_ID_SUFFIX = "pathManipulation.injection";
    protected static final String PATH_MANIPULATION_STACK_DEPTH_VIOLATION_ID_SUFFIX = "pathManipulation.stackDepth";
    protected static final String PATH_MANIPULATION_LARGE_FAN_VIOLATION_ID_SUFFIX = "pathManipulation.largeFan";

    /**
     * The sinks are the File constructors that take a String path, plus FileInputStream(String).
     */
    private final MethodDescriptor[] PATH_MANIPULATION_SINK_METHODS =
        new MethodDescriptor[]{
            new MethodDescriptor("java.io.File.File(java.lang.String)"),
            new MethodDescriptor("java.io.File.File(java.io.File,java.lang.String)"),
            new MethodDescriptor("java.io.File.File(java.lang.String,java.lang.String)"),
            new MethodDescriptor("java.io.FileInputStream.FileInputStream(java.lang.String)")
    };

    public MethodDescriptor[] getDefaultSinkMethods()
    {
        return PATH_MANIPULATION_SINK_METHODS;
    }

    /**
     * The base id plus the injection suffix. Final, so every path-manipulation violation keeps
     * this id.
     */
    public final String getTaintedSourceViolationID()
    {
        return super.getTaintedSourceViolationID() + PATH_MANIPULATION_VIOLATION_ID_SUFFIX;
    }

    public final String getDeepDepthViolationID()
    {
        return super.getDeepDepthViolationID() + PATH_MANIPULATION_STACK_DEPTH_VIOLATION_ID_SUFFIX;
    }

    public final String getLargeFanViolationID()
    {
        return super.getLargeFanViolationID() + PATH_MANIPULATION_LARGE_FAN_VIOLATION_ID_SUFFIX;
    }
}
