package com.lanrivia.assist.eclipse.analysis.audit.rule;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditManager;
import com.lanrivia.assist.eclipse.analysis.engine.compilationunit.NullCompilationUnitAnalyzer;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItemDescriptor;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;

/**
 * The pseudo-rule of the violations the audit itself reports when too many violations were found, so the audit stopped reporting some of them. It finds nothing on its
 * own; its single instance carries the descriptor of those violations, registered as
 * <code>com.lanrivia.assist.eclipse.audit.tooManyViolations</code>.
 */
public class TooManyViolationsAuditRule extends CompilationUnitAuditRule
{
    public static final String IDENTIFIER = "com.lanrivia.assist.eclipse.audit.tooManyViolations";

    private static TooManyViolationsAuditRule Instance;

    public static synchronized TooManyViolationsAuditRule getInstance()
    {
        if (Instance == null)
        {
            AnalysisItemDescriptor[] descriptors = AuditManager.getInstance().getAnalysisItemDescriptors();
            for (int i = 0; i < descriptors.length; i++)
            {
                if (IDENTIFIER.equals(descriptors[i].getPreferenceIdentifier()))
                {
                    Instance = (TooManyViolationsAuditRule) descriptors[i].createAnalysisItem();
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
