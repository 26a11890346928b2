package com.lanrivia.assist.eclipse.coverage;

/**
 * Defines the debug options for the Code Coverage plugin.
 */
public interface CodeProCoverageDebugOptions {
    /**
     * Defines a debug option that controls tracing of the static instrumentation
     * step.
     */
    String STATIC_INSTRUMENATION = "com.lanrivia.assist.eclipse.coverage/debug/staticInstrumentation";  //$NON-NLS-1$
    /**
     * Defines a debug option that controls tracing of the coverage data merging
     * and data file deletion.
     */
    String RESULT_GATHERING = "com.lanrivia.assist.eclipse.coverage/debug/resultGathering";  //$NON-NLS-1$
    /**
     * Defines a debug option that controls tracing of the parsing of the code
     * coverage report data.
     */
    String REPORT_PARSING = "com.lanrivia.assist.eclipse.coverage/debug/reportParsing";  //$NON-NLS-1$
}
