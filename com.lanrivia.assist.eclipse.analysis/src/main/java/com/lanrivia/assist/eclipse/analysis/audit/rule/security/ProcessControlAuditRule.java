/*
 * Configures the shared tainted-source audit for process control: it supplies the sink methods
 * that load native libraries or start processes and appends its own suffixes to the base violation
 * IDs. The superclass uses these values for the injection, stack-depth and large-fan-out checks.
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule.security;

import com.lanrivia.assist.eclipse.analysis.audit.util.MethodDescriptor;

public final class ProcessControlAuditRule extends AbstractTaintedSourceAuditRule {
  
  /**
   * Each suffix is appended to the ID returned by the matching superclass method, giving for
   * example the base tainted-source ID followed by "processControl.injection".
   */
  protected static final String PROCESS_CONTROL_VIOLATION_ID_SUFFIX = "processControl.injection";
  protected static final String PROCESS_CONTROL_STACK_DEPTH_VIOLATION_ID_SUFFIX = "processControl.stackDepth";
  protected static final String PROCESS_CONTROL_LARGE_FAN_VIOLATION_ID_SUFFIX = "processControl.largeFan";
  
  /**
   * Eight sinks: System.load, System.loadLibrary and the six Runtime.exec overloads, written as
   * fully qualified signatures.
   */
  private final MethodDescriptor [] PROCESS_CONTROL_SINK_METHODS = {
    new MethodDescriptor("java.lang.System.load(java.lang.String)"),
    new MethodDescriptor("java.lang.System.loadLibrary(java.lang.String)"),
    new MethodDescriptor("java.lang.Runtime.exec(java.lang.String)"),
    new MethodDescriptor("java.lang.Runtime.exec(java.lang.String,java.lang.String[])"),
    new MethodDescriptor("java.lang.Runtime.exec(java.lang.String,java.lang.String[],java.io.File)"),
    new MethodDescriptor("java.lang.Runtime.exec(java.lang.String[])"),
    new MethodDescriptor("java.lang.Runtime.exec(java.lang.String[],java.lang.String[])"),
    new MethodDescriptor("java.lang.Runtime.exec(java.lang.String[],java.lang.String[],java.io.File)")
  };
  
  /**
   * Returns the field's array itself rather than a copy, so a caller that changes it alters this
   * rule's sinks.
   */
  public MethodDescriptor[] getDefaultSinkMethods() {
    return PROCESS_CONTROL_SINK_METHODS;
  }
  
  public final String getTaintedSourceViolationID() {
    return super.getTaintedSourceViolationID() + PROCESS_CONTROL_VIOLATION_ID_SUFFIX;
  }
  
  public final String getDeepDepthViolationID() {
    return super.getDeepDepthViolationID() + PROCESS_CONTROL_STACK_DEPTH_VIOLATION_ID_SUFFIX;
  }
  
  public final String getLargeFanViolationID() {
    return super.getLargeFanViolationID() + PROCESS_CONTROL_LARGE_FAN_VIOLATION_ID_SUFFIX;
  }
  
}
