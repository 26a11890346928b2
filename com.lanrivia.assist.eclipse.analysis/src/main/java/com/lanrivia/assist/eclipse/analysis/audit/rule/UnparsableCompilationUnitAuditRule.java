package com.lanrivia.assist.eclipse.analysis.audit.rule;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditManager;
import com.lanrivia.assist.eclipse.analysis.engine.compilationunit.NullCompilationUnitAnalyzer;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItemDescriptor;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;

/**
 * The pseudo-rule of the violations the audit itself reports when a target could not be analyzed. It finds nothing on its
 * own; its single instance carries the descriptor of those violations, registered as
 * <code>com.lanrivia.assist.eclipse.audit.unparsableCompilationUnit</code>.
 */
public class UnparsableCompilationUnitAuditRule extends CompilationUnitAuditRule
{
    public static final String IDENTIFIER = "com.lanrivia.assist.eclipse.audit.unparsableCompilationUnit";

    private static UnparsableCompilationUnitAuditRule Instance;

    public static synchronized UnparsableCompilationUnitAuditRule getInstance()
    {
        if (Instance == null)
        {
            AnalysisItemDescriptor[] descriptors = AuditManager.getInstance().getAnalysisItemDescriptors();
            for (int i = 0; i < descriptors.length; i++)
            {
                if (IDENTIFIER.equals(descriptors[i].getPreferenceIdentifier()))
                {
                    Instance = (UnparsableCompilationUnitAuditRule) descriptors[i].createAnalysisItem();
                }
            }
        }
        return Instance;
    }

    public Analyzer createAnalyzer(AnalysisContext context)
    {
        return new NullCompilationUnitAnalyzer(context, this);
    }
}
