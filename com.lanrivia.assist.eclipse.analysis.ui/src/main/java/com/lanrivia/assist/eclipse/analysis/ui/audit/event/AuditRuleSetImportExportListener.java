/*
 * Keeps the audit manager's analysis item sets in step with setting import and export. Before
 * either an export or an import, the in-memory sets are saved through the AuditManager singleton.
 * After an import, they are reloaded from it. Nothing is done once an export finishes.
 */
package com.lanrivia.assist.eclipse.analysis.ui.audit.event;

import com.lanrivia.assist.eclipse.admin.SettingDescriptor;
import com.lanrivia.assist.eclipse.admin.SettingImportExportListener;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditManager;

//////////////////////////////////////////////////////////////////////////////
/**
 * This class is the SettingImportExportListener that receives events when exporting and importing audit
 * rule sets.
 */
public class AuditRuleSetImportExportListener implements SettingImportExportListener
{
//////////////////////////////////////////////////////////////////////////////
/**
 * Creates a new AuditRuleSetImportExportListener.
 */
    public AuditRuleSetImportExportListener()
    {
        super();
    }

//////////////////////////////////////////////////////////////////////////////
/**
 * {@inheritDoc}
 */
    public void aboutToExportSetting(SettingDescriptor setting)
    {
        // Writes the current in-memory sets out before the export runs.
        AuditManager.getInstance().saveAnalysisItemSets();
    }
    
//////////////////////////////////////////////////////////////////////////////
/**
 * {@inheritDoc}
 */
    public void aboutToImportSetting(SettingDescriptor setting)
    {
        // Saves the current sets before the import begins. settingImported then reloads them once
        // the import is done.
        AuditManager.getInstance().saveAnalysisItemSets();
    }
    
//////////////////////////////////////////////////////////////////////////////
/**
 * {@inheritDoc}
 */
    public void settingExported(SettingDescriptor setting)
    {
    }

//////////////////////////////////////////////////////////////////////////////
/**
 * {@inheritDoc}
 */
    public void settingImported(SettingDescriptor setting)
    {
        // Reloads the sets after the import, so the manager's in-memory sets are rebuilt from what
        // is now stored.
        AuditManager.getInstance().loadAnalysisItemSets();
    }
}
