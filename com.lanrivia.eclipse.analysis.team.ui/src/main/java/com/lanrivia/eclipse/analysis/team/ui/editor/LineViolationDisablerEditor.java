/*
 * Shows one check box that edits a single boolean preference for each audit rule set, and keeps
 * edits in memory until saveChanges writes them. getCachedData loads each rule set's stored value
 * once into a DataCache entry. The check box listener, setAuditRuleSet and resetToDefault then
 * read and write those entries. saveChanges writes every cached value back to its rule set's
 * preference store.
 */
package com.lanrivia.eclipse.analysis.team.ui.editor;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRuleSet;
import com.lanrivia.assist.eclipse.analysis.ui.audit.disabler.AuditRuleSetViolationDisablerEditor;

import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class LineViolationDisablerEditor
    implements AuditRuleSetViolationDisablerEditor
{
    AuditRuleSet auditRuleSet;

    Button enabled;

    /**
     * Keyed by rule set, and entries are never removed, so saveChanges rewrites every rule set
     * that was viewed, changed or not.
     */
    private HashMap cachedData = new HashMap();

    public void setAuditRuleSet(AuditRuleSet set) {
        this.auditRuleSet = set;

        // Before createEditor runs there is no widget, and createEditor applies the cached
        // selection itself.
        if (enabled != null) {
            if (set != null) {
                enabled.setSelection(getCachedData(set).enabled);
            } 
            else {
                enabled.setSelection(false);
            }
        }
    }

    public boolean isDependentOnModificationDate() {
        return true;
    }

    public void setEnabled(boolean enabled) {
        if (this.enabled != null) {
            this.enabled.setEnabled(enabled);
        }
    }

    public void createEditor(Composite parent) {
        enabled = new Button(parent, SWT.CHECK);
        enabled.setText("Only audit lines modified on or after the specified revision");
        enabled.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                getCachedData(auditRuleSet).enabled = enabled.getSelection();
            }
        });

        if (auditRuleSet != null) {
            enabled.setSelection(getCachedData(auditRuleSet).enabled);
        }

        // The check box starts disabled, and callers turn it on through setEnabled.
        enabled.setEnabled(false);
        enabled.setLayoutData(new GridData());
    }

    public void saveChanges() {
        Iterator changedSets = cachedData.keySet().iterator();
        while (changedSets.hasNext()) {
            AuditRuleSet ruleSet = (AuditRuleSet)changedSets.next();
            DataCache data = getCachedData(ruleSet);

            ruleSet.getPreferenceStore().setValue("com.lanrivia.eclipse.analysis.team.enableLineDisabler",
                                                  data.enabled);
        }
    }

    public void resetToDefault() {
        if (this.auditRuleSet != null) {
            getCachedData(this.auditRuleSet).enabled = false;
            this.enabled.setSelection(false);
        }
    }

    public void dispose() {
    }

    /**
     * The first call for a rule set reads its stored flag. Later calls return the same object, so
     * edits survive switching between rule sets.
     */
    final DataCache getCachedData(AuditRuleSet auditRuleSet) {
        DataCache data = (DataCache)cachedData.get(auditRuleSet);
        if (data == null) {
            data = new DataCache();

            data.enabled = auditRuleSet.getPreferenceStore().getBoolean("com.lanrivia.eclipse.analysis.team.enableLineDisabler");
            cachedData.put(auditRuleSet, data);
        }
        return data;
    }

    public static class DataCache {
        public boolean enabled;
    }

}
