package com.lanrivia.assist.eclipse.analysis.audit.event;

import com.lanrivia.assist.eclipse.analysis.engine.event.AnalysisManagerEvent;
import com.lanrivia.assist.eclipse.analysis.engine.event.AnalysisManagerListener;

/**
 * AuditManagerListener defines the interface for listeners that are notified
 * of high-level changes to the Analysis Manager.
 */
public interface AuditManagerListener extends AnalysisManagerListener
{
    /**
     * This method is called when the QuickFix enablement state changes.
     * @param event the event object
     */
    public void changedQuickFixEnablement(AnalysisManagerEvent event);
}
