/*
 * Shows a label and a read-only combo for picking an audit rule set from an AnalysisItemSetList.
 * When includeExplicitDefault is true, a "<default>" entry sits at index 0, so combo index = list
 * index + 1. The panel listens to the list from construction until dispose, and rebuilds or
 * relabels combo items as sets are added, changed, removed or re-defaulted. Selections made by the
 * user or by updateAuditRuleSets are announced to the registered selection listeners, all sharing
 * one event per firing.
 */
package com.lanrivia.assist.eclipse.analysis.ui.audit.preferences;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRuleSet;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItemSetList;
import com.lanrivia.assist.eclipse.analysis.engine.event.AnalysisItemSetListEvent;
import com.lanrivia.assist.eclipse.analysis.engine.event.AnalysisItemSetListListener;
import com.lanrivia.jlib.util.JLibUtils;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class AuditRuleSetSelectionPanel extends Composite implements AnalysisItemSetListListener
{
    /**
     * Added only when includeExplicitDefault is true. Choosing it is reported by
     * getSelectedAuditRuleSet as a null rule set.
     */
    private static final String DEFAULT_AUDIT_RULE_SET_NAME = "<default>";

    /**
     * Holds AuditRuleSetSelectionListener instances. The add method ignores duplicates, so each
     * listener is called once per firing.
     */
    private ArrayList listeners;

    private final AnalysisItemSetList auditRuleSets;
    private final boolean includeExplicitDefault;

    private Combo auditRuleSetCombo;

    public AuditRuleSetSelectionPanel (Composite parent, int style,
            AnalysisItemSetList list, boolean includeExplicitDefault)
    {
        super(parent, style);

        listeners = new ArrayList();

        JLibUtils.checkParameter("list", list != null);
        auditRuleSets = list;
        this.includeExplicitDefault = includeExplicitDefault;

        Composite mainPanel = this;
        GridData data = new GridData(GridData.FILL_HORIZONTAL);
        mainPanel.setLayoutData(data);

        GridLayout mainLayout = new GridLayout();
        mainLayout.numColumns = 2;
        mainLayout.marginHeight = 0;
        mainLayout.marginWidth = 0;
        mainPanel.setLayout(mainLayout);

        Label label = new Label(mainPanel, SWT.NONE);
        label.setText("Audit Rule Set:");
        data = new GridData();
        label.setLayoutData(data);

        auditRuleSetCombo = new Combo(mainPanel, SWT.READ_ONLY);
        data = new GridData(GridData.FILL_HORIZONTAL);
        data.widthHint = 140;
        auditRuleSetCombo.setLayoutData(data);
        auditRuleSetCombo.addSelectionListener(new SelectionListener() {
            public void widgetSelected (SelectionEvent e)
            {
                updateButtons();
                fireAuditRuleSetSelected();
            }

            public void widgetDefaultSelected (SelectionEvent e)
            {
                widgetSelected(e);
            }});

        // The list keeps this panel as a listener until dispose removes it, so dispose must run to
        // stop callbacks reaching a disposed combo.
        auditRuleSets.addAnalysisItemSetListListener(this);
    }

    public void updateAuditRuleSets ()
    {
        String selectedName = auditRuleSetCombo.getText();
        // Captured before removeAll clears the combo. Index < 1 also matches -1, so with the
        // default entry enabled, having no selection restores "<default>".
        boolean isExplicitDefaultSelected = includeExplicitDefault & (auditRuleSetCombo.getSelectionIndex() < 1);

        String[] names = auditRuleSets.getAnalysisItemSetNames();

        auditRuleSetCombo.removeAll();

        if (includeExplicitDefault)
            auditRuleSetCombo.add(DEFAULT_AUDIT_RULE_SET_NAME);

        for (int i = 0; i < names.length; i++)
            auditRuleSetCombo.add(names[i]);

        if (isExplicitDefaultSelected)
            auditRuleSetCombo.select(0);
        else
        {
            // Example with the default entry: a name still at list index 2 selects combo index 3.
            // A vanished name falls back to the list's default set, shifted by one the same way.
            int selectedIndex = auditRuleSets.indexOfAnalysisItemSetNamed(selectedName);

            if (selectedIndex > -1)
                auditRuleSetCombo.select(includeExplicitDefault ? selectedIndex + 1 : selectedIndex);
            else
                auditRuleSetCombo.select(includeExplicitDefault ? auditRuleSets.indexOfDefaultAnalysisItemSet() + 1
                    : auditRuleSets.indexOfDefaultAnalysisItemSet());
        }

        // Listeners are notified even when the rebuilt selection equals the previous one.
        updateButtons();
        fireAuditRuleSetSelected();
    }

    public void dispose ()
    {
        auditRuleSets.removeAnalysisItemSetListListener(this);

        super.dispose();
    }

    public AuditRuleSet getSelectedAuditRuleSet ()
    {
        // Any other choice is resolved by the combo text, so the item label must match a set name
        // for the lookup to succeed.
        if (includeExplicitDefault && auditRuleSetCombo.getSelectionIndex() == 0)
            return null;
        else
            return (AuditRuleSet) auditRuleSets.getAnalysisItemSetNamed(auditRuleSetCombo.getText());
    }

    public void setSelectedAuditRuleSet (AuditRuleSet auditRuleSet)
    {
        // Programmatic selection fires no event. A rule set not in the list leaves the current
        // selection unchanged.
        if (includeExplicitDefault && auditRuleSet == null)
            auditRuleSetCombo.select(0);
        else
        {
            int index = auditRuleSets.indexOfAnalysisItemSet(auditRuleSet);

            if (index != -1)
            {
                if (includeExplicitDefault)
                    index++;

                auditRuleSetCombo.select(index);
            }
        }
    }

    public void setSelectedAuditRuleSet (String name)
    {
        // Without the default entry, a null name does nothing.
        if (includeExplicitDefault && name == null)
            auditRuleSetCombo.select(0);
        else if (name != null)
        {
            int index = auditRuleSets.indexOfAnalysisItemSetNamed(name);

            if (index != -1)
            {
                if (includeExplicitDefault)
                    index++;

                auditRuleSetCombo.select(index);
            }
        }
    }

    public void addAuditRuleSetSelectionListener (AuditRuleSetSelectionListener listener)
    {
        if (! listeners.contains(listener))
            listeners.add(listener);
    }

    public void removeAuditRuleSetSelectionListener (AuditRuleSetSelectionListener listener)
    {
        listeners.remove(listener);
    }

    private void fireAuditRuleSetSelected ()
    {
        AuditRuleSetSelectionEvent event = null;

        // The size is read once and the event is created lazily, so nothing is allocated when
        // there are no listeners.
        for (int i = 0, listenerCount = listeners.size(); i < listenerCount; i++)
        {
            if (event == null)
                event = new AuditRuleSetSelectionEvent(this);

            ((AuditRuleSetSelectionListener) listeners.get(i)).auditRuleSetSelected(event);
        }
    }

    private void updateButtons ()
    {
    }

    public void analysisItemSetsAdded (AnalysisItemSetListEvent event)
    {
        // The rebuild already fired once. Selecting the first added set fires again, so listeners
        // see two events. Example: with the default entry, a set added at list index 1 becomes
        // combo index 2.
        updateAuditRuleSets();

        int index = auditRuleSets.indexOfAnalysisItemSet(event.getAnalysisItemSets()[0]);

        if (index != -1)
        {
            if (includeExplicitDefault)
                index++;
            auditRuleSetCombo.select(index);
        }

        updateButtons();
        fireAuditRuleSetSelected();
    }

    public void analysisItemSetsChanged (AnalysisItemSetListEvent event)
    {
        updateAuditRuleSets();
    }

    public void analysisItemSetsRemoved (AnalysisItemSetListEvent event)
    {
        // Read before the rebuild replaces the items.
        String selectedName = auditRuleSetCombo.getText();

        updateAuditRuleSets();

        int index = auditRuleSets.indexOfAnalysisItemSetNamed(selectedName);

        // The rebuild has already fired for this case, so returning here avoids a second event.
        if (index != -1)
        {
            auditRuleSetCombo.select(includeExplicitDefault ? index + 1 : index);
            return;
        }

        // Index 0 is "<default>" when enabled, otherwise the first set, and listeners are told of
        // the change.
        auditRuleSetCombo.select(0);
        updateButtons();
        fireAuditRuleSetSelected();
    }

    public void defaultAnalysisItemSetChanged (AnalysisItemSetListEvent event)
    {
        // Only the two affected items are relabelled via addMarksToName; the rest are not rebuilt.
        // The selection is saved first so it can be reapplied if the selected item was relabelled.
        int selectedIndex = auditRuleSetCombo.getSelectionIndex();
        int oldIndex = auditRuleSets.indexOfAnalysisItemSet(event.getOldAnalysisItemSet());

        if (oldIndex >= 0)
        {
            if (includeExplicitDefault)
                oldIndex++;
            auditRuleSetCombo.setItem(oldIndex, auditRuleSets.addMarksToName(event.getOldAnalysisItemSet()));
        }

        int newIndex = auditRuleSets.indexOfAnalysisItemSet(event.getNewAnalysisItemSet());

        if (newIndex >= 0)
        {
            if (includeExplicitDefault)
                newIndex++;
            auditRuleSetCombo.setItem(newIndex, auditRuleSets.addMarksToName(event.getNewAnalysisItemSet()));
        }

        // Both indices have been shifted to combo positions by now, so they compare directly with
        // selectedIndex. No selection event fires here.
        if (selectedIndex == oldIndex || selectedIndex == newIndex)
            auditRuleSetCombo.select(selectedIndex);

        updateButtons();
    }

    public void dynamicAnalysisItemSetChanged (AnalysisItemSetListEvent event)
    {
        // Don't care about this.
    }
}
