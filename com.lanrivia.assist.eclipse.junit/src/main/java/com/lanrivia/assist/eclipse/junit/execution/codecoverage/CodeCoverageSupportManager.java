package com.lanrivia.assist.eclipse.junit.execution.codecoverage;

import java.util.Iterator;
import java.util.ServiceLoader;

/**
 * Finds the code coverage libraries that can instrument executed code. Implementations of
 * {@link CodeCoverageSupport} are found as Java services (META-INF/services), so the lookup works
 * both inside Eclipse and in the separate execution server.
 */
public class CodeCoverageSupportManager
{
    private static final CodeCoverageSupportManager INSTANCE = new CodeCoverageSupportManager();

    public static CodeCoverageSupportManager getInstance()
    {
        return INSTANCE;
    }

    private CodeCoverageSupportManager()
    {
    }

    /**
     * Returns the first code coverage support whose library is available, or <code>null</code> if
     * there is none.
     */
    public CodeCoverageSupport getPreferedSupport()
    {
        Iterator supports = ServiceLoader.load(CodeCoverageSupport.class, CodeCoverageSupport.class.getClassLoader()).iterator();
        while (supports.hasNext())
        {
            CodeCoverageSupport support = (CodeCoverageSupport) supports.next();
            if (support.isAvailable()) return support;
        }
        return null;
    }
}
