package com.lanrivia.assist.eclipse.analysis.ui.audit.preferences;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditManager;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRuleSet;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItemSetList;
import com.lanrivia.assist.eclipse.analysis.ui.audit.AuditManagerUI;
import com.lanrivia.assist.eclipse.core.ui.CodeProUI;
import com.lanrivia.eclipse.analysis.utilities.ui.help.HelpUtilities;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

//////////////////////////////////////////////////////////////////////////////
/**
 * This class is the preference page for Audit rules .
 */

public class AuditPreferencePage extends PreferencePage 
																 implements IWorkbenchPreferencePage,
																						AuditRuleSetSelectionListener
{

	/**
	 * Each tab control is compared by identity in getSelectedPage. That routes tab, button and
	 * default events to the panel that owns the tab in view.
	 */
	Control rulesPage;

	Control dynamicPage;

	Control ruleSetsPage = null;

	private Control reportsPage = null;

	private Control generalPage = null;

	private CTabFolder folder;

//////////////////////////////////////////////////////////////////////////////
/**
 * The list of default audit rule sets from which the audit rule set to display
 * is selected.
 */
	private AnalysisItemSetList auditRuleSetList = new AnalysisItemSetList(AuditManager.getInstance());

//////////////////////////////////////////////////////////////////////////////
/**
 * The panel that allows the user to select the audit rule set that is being
 * configured.
 */
	private AuditRuleSetSelectionPanel auditRuleSetSelectionPanel;
	
//////////////////////////////////////////////////////////////////////////////
/**
 * The panel that displays the audit rules for the selected rule set.
 */
	AuditRuleSetRulesPanel auditRuleSetRulesPanel;
	
//////////////////////////////////////////////////////////////////////////////
/**
 * The panel that displays the dynamic audit rules for the selected rule set.
 */
	AuditRuleSetDynamicPanel auditRuleSetDynamicPanel;
	
//////////////////////////////////////////////////////////////////////////////
/**
 * The panel that displays the rule sets that are owned by the audit manager.
 */
	AuditRuleSetRuleSetsPanel auditRuleSetRuleSetsPanel = null;
	
//////////////////////////////////////////////////////////////////////////////
/**
 * The page that displays the reporting options that the audit manager manages.
 */
	private AuditRuleSetReportsPanel auditRuleSetReportsPanel;

//////////////////////////////////////////////////////////////////////////////
/**
 * The page that displays the general options that the audit manager manages.
 */
	private AuditRuleSetGeneralPanel auditRuleSetGeneralPanel = null;
	
//////////////////////////////////////////////////////////////////////////////
/**
 * The preference page that is currently open, or null if none is open.
 */
	private static AuditPreferencePage OpenPage;

//////////////////////////////////////////////////////////////////////////////
/**
 * Creates a new AuditPreferencePage.
 */
	public AuditPreferencePage() {
		super();
		// getOpenPage returns the most recently constructed page until dispose clears it.
		OpenPage = this;
	}

	/**
	 * Returns null when no page has been constructed or the last one has been disposed.
	 */
	static public AuditPreferencePage getOpenPage()
	{
		return OpenPage;
	}

//////////////////////////////////////////////////////////////////////////////
/**
 * Show a page of this dialog
 */
	public void showPage( int index )
	{
		// The index follows the tab order built in createContents: 0 Rules, 1 Rule Sets, 2
		// General, 3 Reports, 4 Dynamic Auditing.
		folder.setSelection( index );
	}
	
//////////////////////////////////////////////////////////////////////////////
/**
 * Gets the audit rule set rules editor
 * @return the audit rule set rules editor
 */
	public AuditRuleSetRulesPanel getAuditRuleSetRulesPanel()
	{
		return auditRuleSetRulesPanel;
	}

//////////////////////////////////////////////////////////////////////////////
/**
 * Gets the audit rule set dynamic panel preference editor
 * @return the audit rule set dynamic panel preference editor
 */
	public AuditRuleSetDynamicPanel getAuditRuleSetDynamicPanel()
	{
		return auditRuleSetDynamicPanel;
	}

//////////////////////////////////////////////////////////////////////////////
/**
 * Gets the audit rule sets editor
 * @return the audit rule sets editor
 */
	public AuditRuleSetRuleSetsPanel getAuditRuleSetRuleSetsPanel()
	{
		return auditRuleSetRuleSetsPanel;
	}

//////////////////////////////////////////////////////////////////////////////
/**
 * Gets the reports panel preference page editor
 * @return the reports panel preference page editor
 */
	public AuditRuleSetReportsPanel getAuditRuleSetReportsPanel()
	{
		return auditRuleSetReportsPanel;
	}

//////////////////////////////////////////////////////////////////////////////
/**
 * Gets the General panel preference page editor
 * @return the General panel preference page editor
 */
	public AuditRuleSetGeneralPanel getAuditRuleSetGeneralPanel()
	{
		return auditRuleSetGeneralPanel;
	}

//////////////////////////////////////////////////////////////////////////////
/**
 * {@inheritDoc}
 */
	public Control createContents(Composite parent) {
		Composite control = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		control.setLayout(layout);
		control.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		// The order in which the tabs are created below fixes the indexes that showPage accepts.
		folder = new CTabFolder(control, SWT.BORDER);
		folder.setLayoutData(new GridData(GridData.FILL_BOTH));
		CTabItem item;

		// Rules
		item = new CTabItem(folder, SWT.NONE);
		item.setText("Rules");
	  rulesPage = createRulesPage(folder);
		item.setControl(rulesPage);
		
		//Rule Sets
		item = new CTabItem(folder, SWT.NONE);
		item.setText("Rule Sets");
		ruleSetsPage = createManagePage(folder);
		item.setControl(ruleSetsPage);
		
		// general
		item = new CTabItem(folder, SWT.NONE);
		item.setText("General");
		generalPage = createGeneralPage(folder); 
		item.setControl(generalPage); 
		
		// Report
		item = new CTabItem(folder, SWT.NONE);
		item.setText("Reports");
		reportsPage = createReportsPage(folder);
		item.setControl(reportsPage);
		
		// Dynamic Audit
		item = new CTabItem(folder, SWT.NONE);
		item.setText("Dynamic Auditing");
		dynamicPage = createDynamicPage(folder);
		item.setControl(dynamicPage);

		// The Rules tab is shown first whenever the page opens.
		folder.setSelection(0);

		HelpUtilities.setHelp( folder, "com.lanrivia.assist.eclipse.audit_preference_page_context");
		
		folder.addSelectionListener(new SelectionListener()
		{

			public void widgetSelected(SelectionEvent e)
			{
				
				// Rule edits are saved on every tab switch, whichever tab is left or entered, so
				// the other tabs work from the saved rules.
				auditRuleSetRulesPanel.saveChanges();	
				//Save any of our changes to the rules page	before moving on to another page	
				if (getSelectedPage() == rulesPage) {
					// Only the Rules and Rule Sets tabs are refreshed when entered. The other tabs
					// keep the state they were built with.
					auditRuleSetRulesPanel.activated();
				}
				else if (getSelectedPage() == ruleSetsPage) {
					auditRuleSetRuleSetsPanel.activated();
				}
			}

			public void widgetDefaultSelected(SelectionEvent e)
			{
				// A default selection is treated as an ordinary tab switch.
				widgetSelected(e);	
							
			}
			
		});

		return folder;
	}
	
//////////////////////////////////////////////////////////////////////////////
/**
 * Creates the rules page content.
 * 
 * @param parent 
 * 			The tab folder that holds the page.
 * @return the page control
 */
	public Control createRulesPage(CTabFolder parent) {
		// Get the default audit rule set.
		AuditRuleSet defaultAuditRuleSet = (AuditRuleSet) AuditManager.getInstance().getDefaultAnalysisItemSet();

		// Create the content panel for the preferences.
		Composite rulePanel = new Composite(parent, SWT.NONE);
		
		GridData data = new GridData(GridData.FILL_BOTH);
		rulePanel.setLayoutData(data);
		GridLayout ruleLayout = new GridLayout();
		rulePanel.setLayout(ruleLayout);

		// Create and initialize the audit rule set selection panel.
		auditRuleSetSelectionPanel = new AuditRuleSetSelectionPanel(rulePanel, SWT.NONE, auditRuleSetList, false);
		// The selection panel is filled and set to the manager's default set before this page
		// registers as its listener. Without that order, these calls could reach
		// auditRuleSetSelected while the rules panel is still null.
		auditRuleSetSelectionPanel.updateAuditRuleSets();
		auditRuleSetSelectionPanel.setSelectedAuditRuleSet(defaultAuditRuleSet);
		
		// Create and initialize the audit rule set rules panel.
		auditRuleSetRulesPanel = new AuditRuleSetRulesPanel(this, rulePanel, SWT.NONE);
		// The rules panel starts on the same default set that the selector shows.
		auditRuleSetRulesPanel.setAuditRuleSet(defaultAuditRuleSet);

		// Add a selection listener
		auditRuleSetSelectionPanel.addAuditRuleSetSelectionListener(this);

		return rulePanel;
	}
	
//////////////////////////////////////////////////////////////////////////////
/**
 * Creates the dynamic auditing page content.
 * 
 * @param parent 
 * 			The tab folder that holds the page.
 * @return the page control
 */
	public Control createDynamicPage(CTabFolder parent) {
		// The dynamic and rule-sets panels share the one auditRuleSetList with the selection
		// panel, and performOk writes that list back to the audit manager.
		auditRuleSetDynamicPanel = new AuditRuleSetDynamicPanel(parent, SWT.NONE, auditRuleSetList);
		GridData data = new GridData(GridData.FILL_BOTH);
		auditRuleSetDynamicPanel.setLayoutData(data);
		return auditRuleSetDynamicPanel; 
	}
	
//////////////////////////////////////////////////////////////////////////////
/**
 * Creates the rule sets page content.
 * 
 * @param parent 
 * 			The tab folder that holds the page.
 * @return the page control
 */
	public Control createManagePage(CTabFolder parent) {
		auditRuleSetRuleSetsPanel = new AuditRuleSetRuleSetsPanel(parent, SWT.NONE, this, auditRuleSetList);
		GridData data = new GridData(GridData.FILL_BOTH);
		auditRuleSetRuleSetsPanel.setLayoutData(data);
		return auditRuleSetRuleSetsPanel; 
	}
	
//////////////////////////////////////////////////////////////////////////////
/**
 * Creates the reports page content.
 * 
 * @param parent 
 * 			The tab folder that holds the page.
 * @return the page control
 */
	public Control createReportsPage(CTabFolder parent) {
		auditRuleSetReportsPanel = new AuditRuleSetReportsPanel(parent, SWT.NONE);
		GridData data = new GridData(GridData.FILL_BOTH);
		auditRuleSetReportsPanel.setLayoutData(data);
		return auditRuleSetReportsPanel; 
	}
	
//////////////////////////////////////////////////////////////////////////////
/**
 * Creates the general page content.
 * 
 * @param parent 
 * 			The tab folder that holds the page.
 * @return the page control
 */
	public Control createGeneralPage(CTabFolder parent) {
		auditRuleSetGeneralPanel = new AuditRuleSetGeneralPanel(parent, SWT.NONE, this);
		GridData data = new GridData(GridData.FILL_BOTH);
		auditRuleSetGeneralPanel.setLayoutData(data);
		return auditRuleSetGeneralPanel; 
	}
	
//////////////////////////////////////////////////////////////////////////////
/**
 * Contributes the Select All and Deselect All buttons to the page.
 * 
 * @param parent 
 * 			The SWT parent composite of the page.
 */
	protected void contributeButtons(Composite parent) {
		// Each button is at least the standard dialog button size, converted from dialog units,
		// and grows wider if its label needs more room.
		int h = convertVerticalDLUsToPixels(IDialogConstants.BUTTON_HEIGHT);
		int w = convertHorizontalDLUsToPixels(IDialogConstants.BUTTON_WIDTH);
		Button selectAllButton = new Button(parent, SWT.PUSH);
		selectAllButton.setText("Select All");
		GridData data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		data.heightHint = h;
		data.widthHint = Math.max(w, selectAllButton.computeSize(SWT.DEFAULT, SWT.DEFAULT, true).x);
		selectAllButton.setLayoutData(data);
		selectAllButton.addSelectionListener(
				new SelectionAdapter() {
			
					public void widgetSelected(SelectionEvent event) {
						// Select All acts only on the tab in view. The Reports and General tabs
						// ignore it.
						if (getSelectedPage() == rulesPage)
							auditRuleSetRulesPanel.selectAllAuditRules();
						if (getSelectedPage() == dynamicPage)
							auditRuleSetDynamicPanel.selectAll();
						if ( auditRuleSetRuleSetsPanel != null &&
						     getSelectedPage() == ruleSetsPage )
							auditRuleSetRuleSetsPanel.selectAllAuditRules();
					}
				});
		Button deselectAllButton = new Button(parent, SWT.PUSH);
		deselectAllButton.setText("Deselect All");
		data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		data.heightHint = h;
		data.widthHint = Math.max(w, deselectAllButton.computeSize(SWT.DEFAULT, SWT.DEFAULT, true).x);
		deselectAllButton.setLayoutData(data);
		deselectAllButton.addSelectionListener(
				new SelectionAdapter() {
			
					public void widgetSelected(SelectionEvent event) {
						// Deselect All follows the same per-tab routing as Select All.
						if (getSelectedPage() == rulesPage)
							auditRuleSetRulesPanel.unselectAllAuditRules();
						if (getSelectedPage() == dynamicPage)
							auditRuleSetDynamicPanel.deselectAll();
						if ( auditRuleSetRuleSetsPanel != null && 
						     getSelectedPage() == ruleSetsPage )
							auditRuleSetRuleSetsPanel.unselectAllAuditRules();
					}
				});
		
		// Increment the number of columns in the page's layout.
		((GridLayout)parent.getLayout()).numColumns += 2;
	}

	public void dispose()
	{
		// Cleared first so getOpenPage stops returning this page while it is being torn down.
		OpenPage = null;
		super.dispose();
		if (auditRuleSetRulesPanel != null)
			auditRuleSetRulesPanel.dispose();
		if (auditRuleSetSelectionPanel != null)
		{
			// The listener is removed before the selection panel is disposed, so the panel no
			// longer calls back into this page.
			auditRuleSetSelectionPanel.removeAuditRuleSetSelectionListener(this);
			auditRuleSetSelectionPanel.dispose();
		}
		if (auditRuleSetDynamicPanel != null)
			auditRuleSetDynamicPanel.dispose();
		if (auditRuleSetRuleSetsPanel != null)
			auditRuleSetRuleSetsPanel.dispose();
		if (auditRuleSetGeneralPanel != null)
			auditRuleSetGeneralPanel.dispose();
		// Detaches each tab from its control once the panels above have been disposed.
		CTabItem[] items = folder.getItems();
		for (int i = 0; i < items.length; i++){
			items[i].setControl(null);
		}
		
	}
	
//////////////////////////////////////////////////////////////////////////////
/**
 * {@inheritDoc}
 */
	public boolean performOk() {		
		// The wait cursor covers every save below and is reset only at the end.
		CodeProUI.showWaitCursor();
		// Save all the audit rule sets.
		auditRuleSetRulesPanel.saveChanges();
		auditRuleSetDynamicPanel.saveChanges();
		if (auditRuleSetRuleSetsPanel != null)
			auditRuleSetRuleSetsPanel.saveChanges();

		// The panels must write into auditRuleSetList before the list is pushed to the audit
		// manager. Dynamic results are then refreshed against the saved sets.
		auditRuleSetList.saveToAnalysisManager(AuditManager.getInstance());
		AuditManagerUI.getInstance().refreshDynamicAuditResults();
		
		// Report and general options are saved separately and do not pass through
		// auditRuleSetList.
		if (auditRuleSetReportsPanel != null)
			auditRuleSetReportsPanel.saveChanges();
		if (auditRuleSetGeneralPanel != null)
			auditRuleSetGeneralPanel.saveChanges();
		CodeProUI.showDefaultCursor();
		// Always returns true, so the dialog is allowed to close.
		return true;
	}
	
//////////////////////////////////////////////////////////////////////////////
/**
 * {@inheritDoc}
 */
	protected void performDefaults() {
		// Restore Defaults resets only the panel of the tab in view.
		if ( getSelectedPage() == rulesPage )
			auditRuleSetRulesPanel.resetToDefault();
		if ( getSelectedPage() == dynamicPage )
			auditRuleSetDynamicPanel.resetToDefault();
		if ( auditRuleSetRuleSetsPanel != null &&  
		     getSelectedPage() == ruleSetsPage )
			auditRuleSetRuleSetsPanel.resetToDefault();
		if ( auditRuleSetReportsPanel != null &&  
				   getSelectedPage() == reportsPage )
			auditRuleSetReportsPanel.resetToDefault();
		if ( auditRuleSetGeneralPanel != null &&  
				   getSelectedPage() == generalPage )
			auditRuleSetGeneralPanel.resetToDefault();
		super.performDefaults();
	}
	
	protected Control getSelectedPage ()
	{
		// An index of -1 means no tab is selected. The null result then matches no page, so
		// callers do nothing.
		int index = folder.getSelectionIndex();
		if ( index == -1 )
			return null;
		else
			return folder.getItem( index ).getControl();
	
	}
	
//////////////////////////////////////////////////////////////////////////////
/**
 * {@inheritDoc}
 */
	public void init(IWorkbench workbench) {
		// Do nothing.
	}

////////////////////////////////////////////////////////////////////////////////////////////////////
/**
* {@inheritDoc}
*/
	public void auditRuleSetSelected (AuditRuleSetSelectionEvent event) {
		// Save any changes and update the UI with the selected rule set.
		auditRuleSetRulesPanel.saveChanges();
		// The edits are saved against the previously shown set before the rules panel switches, so
		// changing the selection does not lose them.
		auditRuleSetRulesPanel.setAuditRuleSet(auditRuleSetSelectionPanel.getSelectedAuditRuleSet());
	}
}
