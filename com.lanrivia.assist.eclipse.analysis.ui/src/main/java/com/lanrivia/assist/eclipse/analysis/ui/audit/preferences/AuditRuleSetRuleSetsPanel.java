/*
 * Builds a preference panel that lists the audit rule sets of one AnalysisItemSetList in a
 * multi-select table and edits the settings of the single selected set. Edits to the violation
 * maximums, automatic resolution, disable directives and the resource filter go only into a
 * per-set DataCache held in cachedData, which getCachedData fills lazily from the rule set.
 * saveChanges later copies every cached entry back into its rule set and then asks each disabler
 * editor to save its own state. updateButtons is the hub: after any selection or list change it
 * sets the enabled state of the action buttons and loads the selected set's cached values into the
 * widgets. The panel registers as a listener on the list once its widgets exist, and dispose
 * unregisters it.
 */
package com.lanrivia.assist.eclipse.analysis.ui.audit.preferences;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditManager;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRuleSet;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRuleSetImporter;
import com.lanrivia.assist.eclipse.analysis.audit.disabler.AuditViolationDisabler;
import com.lanrivia.assist.eclipse.analysis.audit.writer.HTMLAuditRuleSetWriter;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItemSet;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItemSetList;
import com.lanrivia.assist.eclipse.analysis.engine.event.AnalysisItemSetListEvent;
import com.lanrivia.assist.eclipse.analysis.engine.event.AnalysisItemSetListListener;
import com.lanrivia.assist.eclipse.analysis.engine.filter.AnalysisResourceFilter;
import com.lanrivia.assist.eclipse.analysis.engine.filter.ModifiedTimeBasedAnalysisResourceFilter;
import com.lanrivia.assist.eclipse.analysis.engine.filter.NullAnalysisResourceFilter;
import com.lanrivia.assist.eclipse.analysis.engine.filter.TagBasedAnalysisResourceFilter;
import com.lanrivia.assist.eclipse.analysis.ui.audit.dialog.comparison.AuditRuleSetComparisonDialog;
import com.lanrivia.assist.eclipse.analysis.ui.audit.disabler.AuditRuleSetViolationDisablerEditor;
import com.lanrivia.assist.eclipse.analysis.ui.audit.disabler.ViolationDisablerEditorFactory;
import com.lanrivia.assist.eclipse.analysis.ui.audit.rulesetImporter.ForeignImportWizard;
import com.lanrivia.assist.eclipse.analysis.ui.audit.util.DocumentationWriter;
import com.lanrivia.assist.eclipse.analysis.ui.audit.wizard.AuditRuleSetWizard;
import com.lanrivia.assist.eclipse.analysis.ui.general.dialog.AnalysisItemSetPrompter;
import com.lanrivia.assist.eclipse.core.ui.CodeProUI;
import com.lanrivia.assist.eclipse.core.ui.listener.VerifyIntegerListener;
import com.lanrivia.eclipse.debug.Logger;
import com.lanrivia.jlib.util.JLibUtils;

import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;

public class AuditRuleSetRuleSetsPanel extends Composite implements AnalysisItemSetListListener
	{
	/**
	 * Page whose valid flag the date editor's listener clears while the entered month or day is
	 * out of range, and sets again once it is back in range.
	 */
	private AuditPreferencePage preferencePage;
	/**
	 * List whose sets fill the table. The buttons change it, and the panel also listens to it, so
	 * each change made through a button comes back here as an event that refreshes the table.
	 */
	private final AnalysisItemSetList auditRuleSets;
	/**
	 * Maps each AuditRuleSet that has been shown or edited to its DataCache of unsaved values. The
	 * key is the rule set object itself. Entries are added by getCachedData and never removed.
	 */
	protected HashMap cachedData = new HashMap();
	
	/**
	 * Single-column, multi-select viewer. Its selection drives every enabled state and field value
	 * set by updateButtons.
	 */
	private TableViewer auditRuleSetTableViewer;
	private Button newButton;
	private Button copyButton;
	private Button deleteButton;
	private Button setToDefaultButton;
	private Button importButton;
	private Button importForeignButton;
	private Button exportButton;
	private Button hideButton;
	private Button showButton;
	private Button reportButton;
	/**
	 * Frames the four maximum fields. It is enabled together with its labels and fields only when
	 * exactly one modifiable set is selected.
	 */
	private Group violationCountGroup;
	private Label maxViolationCountLabel;
	/**
	 * Each of the four count fields writes to its own DataCache field through saveCount on every
	 * edit, using the ModifyListener shared by all four.
	 */
	private Text  maxViolationCount;
	private Label maxViolationCountPerRuleLabel;
	private Text  maxViolationCountPerRule;
	private Label maxViolationCountPerCompilationUnitLabel;
	private Text  maxViolationCountPerCompilationUnit;
	private Label maxViolationCountPerRulePerCompilationUnitLabel;
	private Text  maxViolationCountPerRulePerCompilationUnit;

	/*
	 * Rule 'settings'
	 */
	Button autoResolutionEnabled;
	Button ignoreDisableDirectivesButton;
	/**
	 * When checked, it enables the two radio buttons below and every date-dependent disabler
	 * editor. When unchecked, it disables them all.
	 */
	Button filterEnabled;
	
	/**
	 * Radio pair that chooses between a modification-date filter and a tag filter. Selecting
	 * either one builds a fresh filter into the cache of the selected set.
	 */
	Button useDate;
	DateEditor modificationDateEditor;
	Button useTag;
	Text tagValue;

	/**
	 * Editors whose disabler depends on the modification date. They are enabled only while
	 * filterEnabled is also checked.
	 */
	ArrayList dependentDisablerEditors = new ArrayList();
	/**
	 * Editors that are enabled whenever exactly one modifiable set is selected, whatever the state
	 * of the filter checkbox.
	 */
	private ArrayList independentDisablerEditors = new ArrayList();

	public AuditRuleSetRuleSetsPanel(
		Composite parent,
		int style,
		AuditPreferencePage preferencePage,
		AnalysisItemSetList list)
		{
		super(parent, style);

		this.preferencePage = preferencePage;

		// The list is checked before it is stored, because createContents, which runs next, binds
		// the viewer to it and registers a listener on it.
		JLibUtils.checkParameter("list", list != null);
		this.auditRuleSets = list;

		createContents();
		}
		
	/**
	 * Refreshes only the table rows and their labels. It does not reload the buttons or the
	 * settings widgets.
	 */
	public void activated()
		{
		auditRuleSetTableViewer.refresh();
		}
	/** 
	 * Creates the contents of this component.
	 */
	private void createContents()
		{
		Composite mainPanel = this;

		mainPanel.setLayoutData(new GridData(GridData.FILL_BOTH));

		GridLayout mainLayout = new GridLayout();
		// The grid has two columns. The table and the button column share the first row. Each
		// later control takes the first cell of its row, and a spacer label fills the second.
		mainLayout.numColumns = 2;
		mainPanel.setLayout(mainLayout);

		// Creation order is also layout order in the grid, so moving any of these calls moves its
		// controls on the page.
		createTableViewer(mainPanel);
		createButtonPanel(mainPanel);
		createMaximumsPanel(mainPanel);
		// Takes the cell beside the maximums group, so the checkbox created next starts a row of
		// its own.
		createSpacer(mainPanel);
		
		// Like the other settings widgets, this checkbox starts disabled. updateButtons enables it
		// once exactly one modifiable set is selected.
		autoResolutionEnabled = new Button(mainPanel, SWT.CHECK);
		autoResolutionEnabled.setText("Enable &automatic resolution");
		autoResolutionEnabled.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL | GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_BEGINNING));
		autoResolutionEnabled.setEnabled(false);
		autoResolutionEnabled.addSelectionListener(new SelectionAdapter()
			{
			public void widgetSelected(SelectionEvent event)
				{
				AnalysisItemSet[] selectedSets = getSelectedAuditRuleSets();
				// The checkbox is enabled only for a single selection. Any other count is logged
				// and ignored instead of guessing which set to write to.
				if(selectedSets.length != 1)
					{
					Logger.log("Attempted to save auto resolution enabled when " + selectedSets.length + 
						" rule sets are selected.");
					return;
					}
					
				// Only the cache changes here. The rule set itself is updated later, when
				// saveChanges runs.
				DataCache data = getCachedData((AuditRuleSet) selectedSets[0]);
				data.autoResolutionEnabled = autoResolutionEnabled.getSelection();
				}
			});

		createSpacer(mainPanel);
		
		ignoreDisableDirectivesButton= new Button(mainPanel, SWT.CHECK);
		ignoreDisableDirectivesButton.setText("Ignore disable directives when using this rule set");
		ignoreDisableDirectivesButton.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL | GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_BEGINNING));
		ignoreDisableDirectivesButton.setEnabled(false);
		ignoreDisableDirectivesButton.addSelectionListener(new SelectionAdapter()
			{
			public void widgetSelected(SelectionEvent event)
				{
				AnalysisItemSet[] selectedSets = getSelectedAuditRuleSets();
				if(selectedSets.length != 1)
					{
					Logger.log("Attempted to set ignore disable directives when " + selectedSets.length + " rule sets are selected.");
					return;
					}
					
				DataCache data = getCachedData((AuditRuleSet) selectedSets[0]);
				data.ignoreDisableDirectives = ignoreDisableDirectivesButton.getSelection();
				}
			});

		createSpacer(mainPanel);
		
		// The parent is this panel, which is the same composite as mainPanel.
		filterEnabled = new Button(this, SWT.CHECK);
		filterEnabled.setText("Only audit resources");
		filterEnabled.setSelection(false);
		filterEnabled.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL | GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_BEGINNING));
		filterEnabled.setEnabled(false);
		filterEnabled.addSelectionListener(new SelectionAdapter()
			{
			public void widgetSelected(SelectionEvent event)
				{
				AnalysisItemSet[] selectedSets = getSelectedAuditRuleSets();
				if(selectedSets.length != 1)
					{
					Logger.log("Attempted to set resource filter enabled when " + selectedSets.length + " rule sets are selected.");
					return;
					}

				boolean selected = filterEnabled.getSelection();

				DataCache data = getCachedData((AuditRuleSet) selectedSets[0]);
				data.resourceFilterEnabled = selected;
				
				// The date editor and the tag field each need both the filter checkbox and their
				// own radio button. For example, with the filter turned on and useTag selected,
				// tagValue is enabled and the date editor stays disabled.
				useDate.setEnabled(selected);
				modificationDateEditor.setEnabled(selected && useDate.getSelection());                    
				useTag.setEnabled(selected);
				tagValue.setEnabled(selected && useTag.getSelection());

				// Date-dependent disabler editors follow the filter checkbox directly, with no
				// radio button involved.
				int count = dependentDisablerEditors.size();
				for (int i = 0; i < count; i++)
					{
					AuditRuleSetViolationDisablerEditor editor = 
						(AuditRuleSetViolationDisablerEditor) dependentDisablerEditors.get(i);
					editor.setEnabled(selected);
					}
				}
			});

		createSpacer(mainPanel);

		// Holds the radio buttons and their inputs, indented under the filter checkbox.
		createFilterPanel(this);

		createSpacer(mainPanel);
		
		// This must run before the two create calls below, because they read the editor lists that
		// it fills.
		discoverEditorsForDisablers();
		
		createEditorsForDependentDisablers(mainPanel);
		
		createSpacer(mainPanel);
		
		createEditorsForIndependentDisablers(mainPanel);
		
		createSpacer(mainPanel);

		// Add the listener after the widgets are created so they don't get
		// any notifications from the initialization.
		auditRuleSets.addAnalysisItemSetListListener(this);
		// Sets the initial widget states. With nothing selected yet, this clears and disables
		// every settings widget.
		updateAuditRuleSets();
		}

	private void createTableViewer(Composite mainPanel)
		{
		// MULTI lets several sets be selected at once. Delete, Hide, Show and Export then act on
		// all of them together.
		Table auditRuleSetTable = new Table(mainPanel, SWT.BORDER | SWT.MULTI);
		GridData data = new GridData(GridData.FILL_BOTH);
		data.heightHint = 96;
		auditRuleSetTable.setLayoutData(data);
		// Selection changes are the main trigger for updateButtons. A default selection, such as a
		// double-click, is handled the same way.
		auditRuleSetTable.addSelectionListener(new SelectionListener()
			{
			public void widgetSelected(SelectionEvent event)
				{
				updateButtons();
				}

			public void widgetDefaultSelected(SelectionEvent e)
				{
				widgetSelected(e);
				}
			});

		TableLayout tableLayout = new TableLayout();
		// Weight 100, minimum width 250 pixels and resizable, so the single column fills the
		// table's width.
		tableLayout.addColumnData(new ColumnWeightData(100, 250, true));
		auditRuleSetTable.setLayout(tableLayout);

		TableColumn column = new TableColumn(auditRuleSetTable, SWT.LEFT);
		column.setResizable(true);
		column.setWidth(250);

		auditRuleSetTableViewer = new TableViewer(auditRuleSetTable);

		AnalysisItemSetLabelProvider labelProvider =
			new AnalysisItemSetLabelProvider(auditRuleSetTableViewer, "rule");
		auditRuleSetTableViewer.setLabelProvider(new DelegatingStyledCellLabelProvider(labelProvider));

		auditRuleSetTableViewer.setContentProvider(new AnalysisItemSetListContentProvider());
		// The input is the list itself. The content provider turns it into one row per rule set.
		auditRuleSetTableViewer.setInput(auditRuleSets);
		}

	private void createButtonPanel(Composite mainPanel)
		{
		// Buttons stack in one column beside the table. The empty labels between the calls leave
		// gaps that separate the groups of actions.
		Composite buttonPanel = new Composite(mainPanel, SWT.NONE);
		GridData data = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);
		buttonPanel.setLayoutData(data);

		GridLayout buttonLayout = new GridLayout();
		buttonLayout.marginHeight = 0;
		buttonLayout.marginWidth = 0;
		buttonPanel.setLayout(buttonLayout);

		createNewButton(buttonPanel);
		createCopyButton(buttonPanel);
		createDeleteButton(buttonPanel);
		new Label(buttonPanel, SWT.NONE);
		createSetToDefaultButton(buttonPanel);
		new Label(buttonPanel, SWT.NONE);
		createImportButton(buttonPanel);
		createImportForeignButton(buttonPanel);
		createExportButton(buttonPanel);
		new Label(buttonPanel, SWT.NONE);
		createHideButton(buttonPanel);
		createShowButton(buttonPanel);
		createReportButton(buttonPanel);
		}

	private void createMaximumsPanel(Composite mainPanel)
		{
		// Starts disabled, together with every label and field inside it. updateButtons switches
		// all of them on or off at once.
		violationCountGroup = new Group(mainPanel, SWT.SHADOW_ETCHED_IN);
		violationCountGroup.setText("Maximum Violation Counts");
		violationCountGroup.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL | GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_BEGINNING));
		violationCountGroup.setEnabled(false);
		
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		violationCountGroup.setLayout(layout);

		// One listener serves all four fields. saveCount tells them apart by comparing the event's
		// widget with each field.
		ModifyListener saveChanges = new ModifyListener()
			{
			public void modifyText(ModifyEvent event)
				{
				saveCount((Text) event.widget);
				}
			};
			
		maxViolationCountLabel = new Label(violationCountGroup, SWT.NONE);
		maxViolationCountLabel.setText("Total");
		maxViolationCountLabel.setLayoutData(new GridData());
		maxViolationCountLabel.setEnabled(false);

		maxViolationCount = new Text(violationCountGroup, SWT.BORDER | SWT.RIGHT | SWT.SINGLE);
		maxViolationCount.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// The modify listener also fires on a programmatic setText. When updateButtons loads
		// values, they are therefore parsed straight back into the cache through saveCount, and
		// since they are the same numbers, the cache ends up unchanged.
		maxViolationCount.addVerifyListener(VerifyIntegerListener.MUST_BE_POSITIVE);
		maxViolationCount.addModifyListener(saveChanges);
		maxViolationCount.setEnabled(false);

		maxViolationCountPerRuleLabel = new Label(violationCountGroup, SWT.NONE);
		maxViolationCountPerRuleLabel.setText("Per Rule");
		maxViolationCountPerRuleLabel.setLayoutData(new GridData());
		maxViolationCountPerRuleLabel.setEnabled(false);
		
		maxViolationCountPerRule = new Text(violationCountGroup, SWT.BORDER | SWT.RIGHT | SWT.SINGLE);
		maxViolationCountPerRule.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		maxViolationCountPerRule.addVerifyListener(VerifyIntegerListener.MUST_BE_POSITIVE);
		maxViolationCountPerRule.addModifyListener(saveChanges);
		maxViolationCountPerRule.setEnabled(false);
		
		maxViolationCountPerCompilationUnitLabel = new Label(violationCountGroup, SWT.NONE);
		maxViolationCountPerCompilationUnitLabel.setText("Per Compilation Unit");
		maxViolationCountPerCompilationUnitLabel.setLayoutData(new GridData());
		maxViolationCountPerCompilationUnitLabel.setEnabled(false);

		maxViolationCountPerCompilationUnit = new Text(violationCountGroup, SWT.BORDER | SWT.RIGHT | SWT.SINGLE);
		maxViolationCountPerCompilationUnit.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		maxViolationCountPerCompilationUnit.addVerifyListener(VerifyIntegerListener.MUST_BE_POSITIVE);
		maxViolationCountPerCompilationUnit.addModifyListener(saveChanges);
		maxViolationCountPerCompilationUnit.setEnabled(false);

		maxViolationCountPerRulePerCompilationUnitLabel = new Label(violationCountGroup, SWT.NONE);
		maxViolationCountPerRulePerCompilationUnitLabel.setText("Per Rule Per Compilation Unit");
		maxViolationCountPerRulePerCompilationUnitLabel.setLayoutData(new GridData());
		maxViolationCountPerRulePerCompilationUnitLabel.setEnabled(false);

		maxViolationCountPerRulePerCompilationUnit = new Text(violationCountGroup, SWT.BORDER | SWT.RIGHT | SWT.SINGLE);
		maxViolationCountPerRulePerCompilationUnit.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		maxViolationCountPerRulePerCompilationUnit.addVerifyListener(VerifyIntegerListener.MUST_BE_POSITIVE);
		maxViolationCountPerRulePerCompilationUnit.addModifyListener(saveChanges);
		maxViolationCountPerRulePerCompilationUnit.setEnabled(false);
		}

	/**
	 * Fills one grid cell, so that the next control in the two-column layout starts on a new row.
	 */
	private void createSpacer(Composite mainPanel)
		{
		Label label = new Label(mainPanel, SWT.NONE);
		label.setLayoutData(new GridData());
		}

	private void createNewButton(Composite buttonPanel)
		{
		newButton = new Button(buttonPanel, SWT.NONE);
		newButton.setText("New...");
		newButton.setToolTipText("Create a new Audit Rule Set with default settings");
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		newButton.setLayoutData(data);
		newButton.addSelectionListener(new SelectionListener()
			{
			public void widgetSelected(SelectionEvent event)
				{
				// The wizard receives the list and the manager. Any set it adds comes back through
				// analysisItemSetsAdded, which selects the new set.
				WizardDialog wizardDialog =
					new WizardDialog(
						getShell(),
						new AuditRuleSetWizard(auditRuleSets, AuditManager.getInstance()));
				wizardDialog.open();
				}

			public void widgetDefaultSelected(SelectionEvent event)
				{
				widgetSelected(event);
				}
			});
		}

	private void createCopyButton(Composite buttonPanel)
		{
		copyButton = new Button(buttonPanel, SWT.NONE);
		copyButton.setText("Copy...");
		copyButton.setToolTipText("Copy the currently selected Audit Rule Set values into a new Audit Rule Set");
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		copyButton.setLayoutData(data);
		copyButton.addSelectionListener(new SelectionListener()
			{
			public void widgetSelected(SelectionEvent event)
				{
				// This relies on updateButtons enabling Copy only when exactly one set is
				// selected. getSelectedAuditRuleSet returns null when nothing is selected.
				final AnalysisItemSet setToCopy = getSelectedAuditRuleSet();

				AnalysisItemSetPrompter.promptAndAddCopyOfAnalysisItemSet(
					getShell(),
					"Copy Audit Rule Set",
					"Name for copy of '" + setToCopy.getName() + "':",
					"Audit Rule Set",
					auditRuleSets,
					setToCopy);
				}

			public void widgetDefaultSelected(SelectionEvent event)
				{
				widgetSelected(event);
				}
			});
		}

	private void createDeleteButton(Composite buttonPanel)
		{
		deleteButton = new Button(buttonPanel, SWT.NONE);
		deleteButton.setText("Delete");
		deleteButton.setToolTipText("Delete the currently selected Audit Rule Set");
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		deleteButton.setLayoutData(data);
		deleteButton.addSelectionListener(new SelectionListener()
			{
			public void widgetSelected(SelectionEvent e)
				{
				// Prompting and removal are handled by the prompter. The removal comes back
				// through analysisItemSetsRemoved, which clears the table selection.
				AnalysisItemSetPrompter.promptAndRemoveAnalysisItemSets(
					getShell(),
					auditRuleSets,
					getSelectedAuditRuleSets());
				}

			public void widgetDefaultSelected(SelectionEvent e)
				{
				widgetSelected(e);
				}
			});
		}

	private void createSetToDefaultButton(Composite buttonPanel)
		{
		setToDefaultButton = new Button(buttonPanel, SWT.NONE);
		setToDefaultButton.setText("Set Default");
		setToDefaultButton.setToolTipText("Set the currently selected Audit Rule Set as the default");
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		setToDefaultButton.setLayoutData(data);
		setToDefaultButton.addSelectionListener(new SelectionListener()
			{
			public void widgetSelected(SelectionEvent e)
				{
				// The list reports the new default through defaultAnalysisItemSetChanged. That
				// refreshes the labels and disables this button while the default itself is
				// selected.
				auditRuleSets.setDefaultAnalysisItemSet(getSelectedAuditRuleSet());
				}

			public void widgetDefaultSelected(SelectionEvent e)
				{
				widgetSelected(e);
				}
			});
		}

	private void createImportButton(Composite buttonPanel)
		{
		importButton = new Button(buttonPanel, SWT.NONE);
		importButton.setText("Import...");
		importButton.setToolTipText("Import one or more Audit Rule Sets");
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		importButton.setLayoutData(data);
		importButton.addSelectionListener(new SelectionListener()
			{
			public void widgetSelected(SelectionEvent e)
				{
				// The importer instance turns the chosen files into rule sets. The prompter adds
				// them to the list, which announces them back to this panel.
				AnalysisItemSetPrompter.promptAndImportAnalysisItemSets(
					getShell(),
					"Import Audit Rule Sets",
					"com.lanrivia.assist.eclipse.import_audit_rule_sets_dialog_context",
					AuditRuleSetImporter.getInstance(),
					auditRuleSets);
				}

			public void widgetDefaultSelected(SelectionEvent e)
				{
				widgetSelected(e);
				}
			});
		}
	
	private void createImportForeignButton(Composite buttonPanel)
	    {
	    importForeignButton = new Button(buttonPanel, SWT.NONE);
	    importForeignButton.setText("Convert...");
	    importForeignButton.setToolTipText("Import rulesets from Findbugs or PMD");
	    GridData data = new GridData(GridData.FILL_HORIZONTAL);
	    importForeignButton.setLayoutData(data);
	    importForeignButton.addSelectionListener(new SelectionListener()
	        {
	        public void widgetSelected(SelectionEvent e)
	            {
	            // The wizard receives the list so that it can add the converted rule sets to it.
	            ForeignImportWizard wiz = new ForeignImportWizard(auditRuleSets);
	            WizardDialog wd = new WizardDialog(getShell(), wiz);
	            wd.create();
	            wd.open();
	            }

	        public void widgetDefaultSelected(SelectionEvent e)
	            {
	            widgetSelected(e);
	            }
	        });
	    }

	private void createExportButton(Composite buttonPanel)
		{
		exportButton = new Button(buttonPanel, SWT.NONE);
		exportButton.setText("Export...");
		exportButton.setToolTipText("Export the currently selected Audit Rule Sets");
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		exportButton.setLayoutData(data);
		exportButton.addSelectionListener(new SelectionListener()
			{
			public void widgetSelected(SelectionEvent e)
				{
				// Holding Alt with exactly two sets selected opens a comparison instead of
				// exporting. With Alt held and any other number of sets selected, a normal export
				// follows.
				if (CodeProUI.isAltKeyDown())
					{
					AuditRuleSet[] selection = getSelectedAuditRuleSets();
					if (selection.length == 2)
						{
						AuditRuleSetComparisonDialog comparisonDialog =
							new AuditRuleSetComparisonDialog(getShell(), selection[0], selection[1]);

						comparisonDialog.open();

						return;
						}
					}

				// When nothing is selected, every row is selected so that the export covers all
				// sets.
				if (auditRuleSetTableViewer.getTable().getSelectionCount() == 0)
					auditRuleSetTableViewer.getTable().selectAll();

				// Only modifiable sets are passed on. For example, selecting three sets of which
				// one is unmodifiable exports the other two. If every selected set is
				// unmodifiable, an empty array is passed.
				AnalysisItemSetPrompter.promptAndExportAnalysisItemSets(
					getShell(),
					"Export Audit Rule Sets",
					"com.lanrivia.assist.eclipse.export_audit_rule_sets_dialog_context",
					AuditRuleSetImporter.getInstance(),
					auditRuleSets,
					getModifiableIn(getSelectedAuditRuleSets()));
				}

			public void widgetDefaultSelected(SelectionEvent e)
				{
				widgetSelected(e);
				}
			});
		}

	private void createHideButton(Composite buttonPanel)
		{
		hideButton = new Button(buttonPanel, SWT.NONE);
		hideButton.setText("Hide");
		hideButton.setToolTipText("Don't show the selected Audit Rule Sets in any list but this one");
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		hideButton.setLayoutData(data);
		hideButton.addSelectionListener(new SelectionListener()
			{
			public void widgetSelected(SelectionEvent e)
				{
				// Deactivated sets remain in this table. updateButtons disables Hide while the
				// default set is part of the selection.
				auditRuleSets.deactivateAnalysisItemSets(getSelectedAuditRuleSets());
				}

			public void widgetDefaultSelected(SelectionEvent e)
				{
				widgetSelected(e);
				}
			});
		}

	private void createShowButton(Composite buttonPanel)
		{
		showButton = new Button(buttonPanel, SWT.NONE);
		showButton.setText("Show");
		showButton.setToolTipText("Show the selected Audit Rule Sets in every list");
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		showButton.setLayoutData(data);
		showButton.addSelectionListener(new SelectionListener()
			{
			public void widgetSelected(SelectionEvent e)
				{
				// Show acts on the whole selection, and is enabled only while at least one
				// selected set is inactive.
				auditRuleSets.activateAnalysisItemSets(getSelectedAuditRuleSets());
				}

			public void widgetDefaultSelected(SelectionEvent e)
				{
				widgetSelected(e);
				}
			});
		}

	private void createReportButton(Composite buttonPanel)
		{
		reportButton = new Button(buttonPanel, SWT.NONE);
		reportButton.setText("Report...");
		reportButton.setToolTipText("Create a report about the selected Audit Rule Set");
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		reportButton.setLayoutData(data);
		reportButton.addSelectionListener(new SelectionListener()
			{
			public void widgetSelected(SelectionEvent e)
				{
				// Declared outside the try block so that the finally block can close it.
				FileWriter fileWriter = null;

				// Holding Ctrl and Shift together writes documentation into a chosen directory
				// instead of a report on one set. The handler returns afterwards whether or not a
				// directory was chosen.
				if (CodeProUI.isCtrlKeyDown() && CodeProUI.isShiftKeyDown())
					{
					DirectoryDialog directoryDialog = new DirectoryDialog(getShell(), SWT.NONE);
					directoryDialog.setText("Save Documentation");
					String fileName = directoryDialog.open();

					if (fileName != null)
						{
						try
							{
							DocumentationWriter writer = new DocumentationWriter(fileName);
							writer.writeDocumentation();
							}
						catch (IOException exception)
							{
							// A write failure is only logged. No message is shown in the dialog.
							Logger.log("Could not write documentation", exception);
							}
						}

					return;
					}

				// Shift held on its own groups the HTML report by category.
				boolean groupByCategory = CodeProUI.isShiftKeyDown();

				FileDialog dialog = new FileDialog(getShell(), SWT.SAVE);
				dialog.setText("Save Report");
				dialog.setFileName("report.html");
				// open returns null when the dialog is cancelled, and then nothing is written.
				String fileName = dialog.open();

				if (fileName != null)
					{
					try
						{
						fileWriter = new FileWriter(fileName);

						HTMLAuditRuleSetWriter setWriter = new HTMLAuditRuleSetWriter(groupByCategory);
						setWriter.setWriter(fileWriter);
						// Writes the first selected set. The button is enabled only when exactly
						// one set is selected.
						setWriter.write(getSelectedAuditRuleSet());
						}
					catch (Exception ex)
						{
						// Any exception, not only an IOException, is logged, so a failed report
						// does not propagate out of the event handler.
						Logger.log("Could not write report", ex);
						}
					finally
						{
						// The writer is null when the FileWriter constructor failed, in which case
						// there is nothing to close.
						if (fileWriter != null)
							{
							try
								{
								fileWriter.close();
								}
							catch (IOException exception)
								{
								}
							}
						}
					}
				}

			public void widgetDefaultSelected(SelectionEvent e)
				{
				widgetSelected(e);
				}
			});
		}

	private void createFilterPanel(Composite parent)
		{
		Composite filterPanel = new Composite(parent, SWT.NONE);
		
		// Indented 16 pixels so that the filter choices sit visually under the checkbox that
		// enables them.
		GridData data = new GridData(GridData.GRAB_HORIZONTAL);
		data.horizontalIndent = 16;
		
		filterPanel.setLayoutData(data);

		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		// Two equal columns. The radio buttons form the first row and their inputs the second: the
		// date editor under useDate and the tag field under useTag.
		layout.makeColumnsEqualWidth = true;
		layout.marginHeight = 0;
		layout.marginWidth = 0;

		filterPanel.setLayout(layout);

		useDate = new Button(filterPanel, SWT.RADIO);
		useDate.setText("modified on or after");
		useDate.setEnabled(false);
		useDate.setLayoutData(new GridData());
		useDate.addSelectionListener(new SelectionAdapter()
			{
			public void widgetSelected(SelectionEvent event)
				{
				boolean isUsingDate = useDate.getSelection();

				// SWT also sends a selection event to the radio button that loses the selection.
				// The cache is therefore written only when this button has become selected.
				if (isUsingDate)
					{
					// Replaces the cached filter, for example a tag filter, with a new date filter
					// built from the date currently in the editor.
					DataCache data = getCachedData(getSelectedAuditRuleSet());
					data.resourceFilter =
						new ModifiedTimeBasedAnalysisResourceFilter(
							modificationDateEditor.getYear(),
							modificationDateEditor.getMonth(),
							modificationDateEditor.getDay());
					}

				// Both inputs are updated, because this event may come from the radio button that
				// lost the selection.
				modificationDateEditor.setEnabled(isUsingDate);
				tagValue.setEnabled(useTag.getSelection());
				}
			});

		useTag = new Button(filterPanel, SWT.RADIO);
		useTag.setText("since the following tag (slow)");
		useTag.setEnabled(false);
		useTag.setLayoutData(new GridData());
		useTag.addSelectionListener(new SelectionAdapter()
			{
			public void widgetSelected(SelectionEvent event)
				{
				boolean isUsingTag = useTag.getSelection();

				// As with useDate, the deselected radio button also gets an event, so only the
				// newly selected one writes a filter.
				if (isUsingTag)
					{
					DataCache data = getCachedData(getSelectedAuditRuleSet());
					// The tag filter starts from whatever text the field currently holds, which
					// may be empty.
					data.resourceFilter = new TagBasedAnalysisResourceFilter(tagValue.getText());
					}

				modificationDateEditor.setEnabled(useDate.getSelection());
				tagValue.setEnabled(isUsingTag);
				}
			});

		modificationDateEditor = new DateEditor(filterPanel, SWT.NONE, true);
		// Zero milliseconds matches the value updateButtons uses when no date filter is shown.
		modificationDateEditor.setMilliseconds(0);
		modificationDateEditor.setEnabled(false);
		modificationDateEditor.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));
		// Runs on every edit of the date. It only replaces a date filter that is already cached,
		// so edits made while a tag filter or no filter is cached leave the cached filter alone.
		modificationDateEditor.addModifyListener(new ModifyListener()
			{
			public void modifyText(ModifyEvent event)
				{
				AnalysisItemSet[] selectedSets = getSelectedAuditRuleSets();
				if(selectedSets.length != 1)
					return;

				int month = modificationDateEditor.getMonth();
				int day = modificationDateEditor.getDay();
				
				// An out-of-range value, such as month 13 or day 32, is not stored and marks the
				// whole page invalid until it is corrected.
				final boolean valid = month <= 12 && day <= 31;

				if(valid)
					{
					DataCache data = getCachedData((AuditRuleSet) selectedSets[0]);
					if (data.resourceFilter instanceof ModifiedTimeBasedAnalysisResourceFilter)
						{
						// A new filter object replaces the old one rather than the old one being
						// changed.
						data.resourceFilter =
							new ModifiedTimeBasedAnalysisResourceFilter(
								modificationDateEditor.getYear(),
								month,
								day);
						}
					}
				// Runs on every edit, so a later valid value sets the page valid again after an
				// invalid one.
				preferencePage.setValid(valid);
				}
			});

		tagValue = new Text(filterPanel, SWT.BORDER | SWT.SINGLE);
		tagValue.setEnabled(false);
		tagValue.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		tagValue.addModifyListener(new ModifyListener()
			{
			public void modifyText(ModifyEvent event)
				{
				AnalysisItemSet[] selectedSets = getSelectedAuditRuleSets();
				
				// As with the other handlers, edits are ignored unless exactly one set is
				// selected.
				if(selectedSets.length != 1)
					return;

				DataCache data = getCachedData((AuditRuleSet) selectedSets[0]);
				// Unlike the date editor, the tag is updated in place on the existing filter
				// through setTag. A cached filter of any other type is left untouched.
				if (data.resourceFilter instanceof TagBasedAnalysisResourceFilter)
					{
					 ((TagBasedAnalysisResourceFilter) data.resourceFilter).setTag(tagValue.getText());
					}
				}
			});
		}

	private void discoverEditorsForDisablers()
		{
		// Each registered disabler may contribute an editor through an editorFactory executable
		// extension on its configuration element. A disabler without a configuration element gets
		// no editor.
		AuditViolationDisabler[] disablers =
			AuditManager.getInstance().getAuditViolationDisablers();

		for (int i = 0; i < disablers.length; i++)
			{
			IConfigurationElement element = disablers[i].getConfigurationElement();
			if (element != null)
				{
				try
					{
					ViolationDisablerEditorFactory factory =
						(ViolationDisablerEditorFactory) element.createExecutableExtension(
							"editorFactory");

					// A factory may return null, and then the disabler gets no editor on this
					// panel.
					AuditRuleSetViolationDisablerEditor editor =
						factory.createAuditRuleSetPreferenceEditor(disablers[i]);

					if (editor != null)
						{
						// The split decides whether the filter checkbox also controls the editor,
						// as well as the selection.
						if(editor.isDependentOnModificationDate())
							dependentDisablerEditors.add(editor);
						else
							independentDisablerEditors.add(editor);
						}
					}
				catch (Exception exception)
					{
					// A failing factory is logged and skipped, so the remaining disablers still
					// get their editors.
					Logger.log(
						"Could not create editor: " + element.getAttribute("editorFactory"),
						exception);
					}
				}
			}
		}
	private void createEditorsForDependentDisablers(Composite parent)
		{
		int count = dependentDisablerEditors.size();
		// No empty indented panel is created when there are no date-dependent editors.
		if(count == 0) return;

		Composite disablerPanel = new Composite(parent, SWT.NONE);
		
		GridData data = new GridData(GridData.GRAB_HORIZONTAL);
		// Indented like the filter panel, under the filter checkbox whose state enables these
		// editors.
		data.horizontalIndent = 16;
		disablerPanel.setLayoutData(data);

		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		disablerPanel.setLayout(layout);
		
		for (int i = 0; i < count; i++)
			{
			AuditRuleSetViolationDisablerEditor editor = 
				(AuditRuleSetViolationDisablerEditor) dependentDisablerEditors.get(i);
			editor.createEditor(disablerPanel);
			// Editors start disabled until updateButtons sees a single modifiable selection.
			editor.setEnabled(false);
			}
		}

	private void createEditorsForIndependentDisablers(Composite parent)
		{
		int count = independentDisablerEditors.size();
		if(count == 0)
			return;

		Composite disablerPanel = new Composite(parent, SWT.NONE);
		// Not indented, because these editors do not depend on the filter checkbox.
		disablerPanel.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL));

		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		disablerPanel.setLayout(layout);
		
		for (int i = 0; i < count; i++)
			{
			AuditRuleSetViolationDisablerEditor editor = 
				(AuditRuleSetViolationDisablerEditor) independentDisablerEditors.get(i);
			editor.createEditor(disablerPanel);
			editor.setEnabled(false);
			}
		}

	/**
	 * @see org.eclipse.swt.widgets.Widget#dispose()
	 */
	public void dispose()
		{
		// Unregistering first stops the list from calling back into this panel while its widgets
		// are being disposed.
		auditRuleSets.removeAnalysisItemSetListListener(this);

		// Each editor gets its own dispose call before super.dispose disposes this composite and
		// its child widgets.
		int count = dependentDisablerEditors.size();
		for (int i = 0; i < count; i++)
			{
			((AuditRuleSetViolationDisablerEditor) dependentDisablerEditors.get(i)).dispose();
			}

		count = independentDisablerEditors.size();
		for (int i = 0; i < count; i++)
			{
			((AuditRuleSetViolationDisablerEditor) independentDisablerEditors.get(i)).dispose();
			}

		super.dispose();
		}

	public boolean isAutoResolutionEnabled(AuditRuleSet ruleSet)
		{
		// Returns the unsaved checkbox value. On first use it reads the value from the rule set
		// into a new cache entry.
		DataCache data = getCachedData(ruleSet);
		return data.autoResolutionEnabled;
		}

	public void selectAllAuditRules()
		{
		// A programmatic table selection sends no selection event, so updateButtons is called
		// directly. The same holds for deselectAll below.
		auditRuleSetTableViewer.getTable().selectAll();
		updateButtons();
		}

	public void unselectAllAuditRules()
		{
		auditRuleSetTableViewer.getTable().deselectAll();
		updateButtons();
		}

	public void updateAuditRuleSets()
		{
		// Refreshes the rows and then reloads every button and settings widget from the current
		// selection.
		auditRuleSetTableViewer.refresh();
		updateButtons();
		}

	public void saveChanges()
		{
		// Every set that was ever cached is written back, including sets that were only viewed.
		// Entries stay in the map afterwards, so a later save writes them again.
		Iterator changedSets = cachedData.keySet().iterator();

		while (changedSets.hasNext())
			{
			AuditRuleSet ruleSet = (AuditRuleSet) changedSets.next();

			DataCache data = getCachedData(ruleSet);
			ruleSet.setMaximumViolationCount(data.maxViolationCount);
			ruleSet.setMaximumViolationCountByType(data.maxViolationCountPerRule);
			ruleSet.setMaximumViolationCountInResource(data.maxViolationCountPerCompilationUnit);
			ruleSet.setMaximumViolationCountByTypeInResource(
				data.maxViolationCountPerRulePerCompilationUnit);
			ruleSet.setAutoResolutionEnabled(data.autoResolutionEnabled);
			ruleSet.setIgnoreDisableDirectives(data.ignoreDisableDirectives);
			ruleSet.setResourceFilterEnabled(data.resourceFilterEnabled);
			ruleSet.setAnalysisResourceFilter(data.resourceFilter);
			}

		// Disabler editors hold their own state and save it separately, after the cached rule set
		// values.
		int count = dependentDisablerEditors.size();
		for (int i = 0; i < count; i++)
			{
			((AuditRuleSetViolationDisablerEditor) dependentDisablerEditors.get(i)).saveChanges();
			}

		count = independentDisablerEditors.size();
		for (int i = 0; i < count; i++)
			{
			((AuditRuleSetViolationDisablerEditor) independentDisablerEditors.get(i)).saveChanges();
			}
		}

	private void updateButtons()
		{
		// selectionCount comes from the table, and selectedSets from the viewer. Both describe the
		// same selection.
		int selectionCount = auditRuleSetTableViewer.getTable().getSelectionCount();
		AnalysisItemSet[] selectedSets = getSelectedAuditRuleSets();
		AnalysisItemSet defaultSet = auditRuleSets.getDefaultAnalysisItemSet();

		copyButton.setEnabled(selectionCount == 1);
		// Delete needs at least one set selected and at least one left unselected. For example,
		// with 4 rows, selecting 1 to 3 enables it and selecting all 4 disables it.
		deleteButton.setEnabled(
			selectionCount > 0 && selectionCount < auditRuleSetTableViewer.getTable().getItemCount());
		// The current default, compared by identity, cannot be made the default again.
		setToDefaultButton.setEnabled(
			selectionCount == 1 && getSelectedAuditRuleSet() != defaultSet);

		boolean defaultNotSelected = true;
		boolean anyHidden = false;
		boolean anyShown = false;
		boolean lockedSelected = false;

		// One pass collects the flags. For example, three selected sets, one hidden and one the
		// default, set both anyShown and anyHidden and clear defaultNotSelected. Hide is then
		// disabled and Show enabled.
		for (int i = 0; i < selectedSets.length; ++i)
			{
			if (selectedSets[i].isActive())
				anyShown = true;
			else
				anyHidden = true;

			if (selectedSets[i] == defaultSet)
				defaultNotSelected = false;

			if (!selectedSets[i].isModifiable())
				lockedSelected = true;
			}

		hideButton.setEnabled(selectionCount > 0 && defaultNotSelected && anyShown);
		showButton.setEnabled(selectionCount > 0 && anyHidden);
		reportButton.setEnabled(selectionCount == 1);
		
		// Any unmodifiable set in the selection disables Delete, whatever the earlier rule
		// decided.
		if (lockedSelected)
			{
			deleteButton.setEnabled(false);
			}

		// Three cases follow. One modifiable set is editable. One unmodifiable set is shown
		// read-only. Zero or several sets clear and disable every settings widget.
		if (selectionCount == 1 && selectedSets[0].isModifiable())
			{
			// Values come from the cache, so unsaved edits to a set reappear when it is selected
			// again.
			DataCache data = getCachedData((AuditRuleSet) selectedSets[0]);

			violationCountGroup.setEnabled(true);
			
			maxViolationCountLabel.setEnabled(true);
			maxViolationCount.setEnabled(true);
			maxViolationCount.setText(Integer.toString(data.maxViolationCount));
	
			maxViolationCountPerRuleLabel.setEnabled(true);
			maxViolationCountPerRule.setEnabled(true);
			maxViolationCountPerRule.setText(Integer.toString(data.maxViolationCountPerRule));
	
			maxViolationCountPerCompilationUnitLabel.setEnabled(true);
			maxViolationCountPerCompilationUnit.setEnabled(true);
			maxViolationCountPerCompilationUnit.setText(
				Integer.toString(data.maxViolationCountPerCompilationUnit));
				
			maxViolationCountPerRulePerCompilationUnitLabel.setEnabled(true);
			maxViolationCountPerRulePerCompilationUnit.setEnabled(true);
			maxViolationCountPerRulePerCompilationUnit.setText(
				Integer.toString(data.maxViolationCountPerRulePerCompilationUnit));

			autoResolutionEnabled.setEnabled(true);
			autoResolutionEnabled.setSelection(data.autoResolutionEnabled);

			ignoreDisableDirectivesButton.setEnabled(true);
			ignoreDisableDirectivesButton.setSelection(data.ignoreDisableDirectives);

			filterEnabled.setEnabled(true);
			filterEnabled.setSelection(data.resourceFilterEnabled);
				
			// The radio buttons are usable only while the filter is on, whichever filter type is
			// cached.
			useDate.setEnabled(data.resourceFilterEnabled);
			useTag.setEnabled(data.resourceFilterEnabled);

			// The type of the cached filter picks the radio button and fills its input. The other
			// input is reset.
			if (data.resourceFilter instanceof ModifiedTimeBasedAnalysisResourceFilter)
				{
				useDate.setSelection(true);
				useTag.setSelection(false);

				ModifiedTimeBasedAnalysisResourceFilter timeFilter =
					(ModifiedTimeBasedAnalysisResourceFilter) data.resourceFilter;

				// The date editor is loaded with the filter's earliest time, in milliseconds.
				modificationDateEditor.setMilliseconds(timeFilter.getEarliestTime());
				modificationDateEditor.setEnabled(data.resourceFilterEnabled);

				tagValue.setEnabled(false);
				tagValue.setText("");
				}
			else
				if (data.resourceFilter instanceof TagBasedAnalysisResourceFilter)
					{
					useDate.setSelection(false);
					useTag.setSelection(true);

					TagBasedAnalysisResourceFilter tagFilter =
						(TagBasedAnalysisResourceFilter) data.resourceFilter;

					tagValue.setText(tagFilter.getTag());

					modificationDateEditor.setEnabled(false);
					modificationDateEditor.setMilliseconds(0);
					tagValue.setEnabled(data.resourceFilterEnabled);
					}
				else
					{
					// Any other filter type, such as the null filter set by resetToDefault, leaves
					// both radio selections as they were and blanks both inputs.
					modificationDateEditor.setEnabled(false);
					modificationDateEditor.setMilliseconds(0);

					tagValue.setEnabled(false);
					tagValue.setText("");
					}

			// Independent editors become enabled. Date-dependent ones are enabled only if the
			// filter checkbox is also checked.
			updateEditorsForDisablers((AuditRuleSet) selectedSets[0], true);
			}
		else
			if (selectionCount == 1)
				{
				// Values still come from the cache, so the read-only view shows the same values
				// that saveChanges would write.
				DataCache data = getCachedData((AuditRuleSet) selectedSets[0]);
				
				violationCountGroup.setEnabled(false);
				
				maxViolationCountLabel.setEnabled(false);
				maxViolationCount.setEnabled(false);
				maxViolationCount.setText(Integer.toString(data.maxViolationCount));
	
				maxViolationCountPerRuleLabel.setEnabled(false);
				maxViolationCountPerRule.setEnabled(false);
				maxViolationCountPerRule.setText(Integer.toString(data.maxViolationCountPerRule));
	
				maxViolationCountPerCompilationUnitLabel.setEnabled(false);
				maxViolationCountPerCompilationUnit.setEnabled(false);
				maxViolationCountPerCompilationUnit.setText(
					Integer.toString(data.maxViolationCountPerCompilationUnit));
	
				maxViolationCountPerRulePerCompilationUnitLabel.setEnabled(false);
				maxViolationCountPerRulePerCompilationUnit.setEnabled(false);
				maxViolationCountPerRulePerCompilationUnit.setText(
					Integer.toString(data.maxViolationCountPerRulePerCompilationUnit));
					
				autoResolutionEnabled.setEnabled(false);
				autoResolutionEnabled.setSelection(data.autoResolutionEnabled);

				ignoreDisableDirectivesButton.setEnabled(false);
				ignoreDisableDirectivesButton.setSelection(data.ignoreDisableDirectives);

				filterEnabled.setEnabled(false);
				filterEnabled.setSelection(data.resourceFilterEnabled);
				
				useDate.setEnabled(false);
				useTag.setEnabled(false);

				modificationDateEditor.setEnabled(false);

				tagValue.setEnabled(false);

				// The inputs still show the filter's value, but neither radio selection is changed
				// in this branch.
				if (data.resourceFilter instanceof ModifiedTimeBasedAnalysisResourceFilter)
					{
					ModifiedTimeBasedAnalysisResourceFilter timeFilter =
						(ModifiedTimeBasedAnalysisResourceFilter) data.resourceFilter;

					modificationDateEditor.setMilliseconds(timeFilter.getEarliestTime());
					tagValue.setText("");
					}
				else
					if (data.resourceFilter instanceof TagBasedAnalysisResourceFilter)
						{
						TagBasedAnalysisResourceFilter tagFilter =
							(TagBasedAnalysisResourceFilter) data.resourceFilter;

						tagValue.setText(tagFilter.getTag());
						modificationDateEditor.setMilliseconds(0);
						}
					else
						{
						modificationDateEditor.setMilliseconds(0);
						tagValue.setText("");
						}

				updateEditorsForDisablers((AuditRuleSet) selectedSets[0], false);
				}
			else
				{
				// With zero or several sets selected, every field is blanked instead of showing
				// one set's values.
				violationCountGroup.setEnabled(false);
				
				maxViolationCountLabel.setEnabled(false);
				maxViolationCount.setEnabled(false);
				maxViolationCount.setText("");
	
				maxViolationCountPerRuleLabel.setEnabled(false);
				maxViolationCountPerRule.setEnabled(false);
				maxViolationCountPerRule.setText("");
	
				maxViolationCountPerCompilationUnitLabel.setEnabled(false);
				maxViolationCountPerCompilationUnit.setEnabled(false);
				maxViolationCountPerCompilationUnit.setText("");
	
				maxViolationCountPerRulePerCompilationUnitLabel.setEnabled(false);
				maxViolationCountPerRulePerCompilationUnit.setEnabled(false);
				maxViolationCountPerRulePerCompilationUnit.setText("");

				autoResolutionEnabled.setEnabled(false);
				autoResolutionEnabled.setSelection(false);

				ignoreDisableDirectivesButton.setEnabled(false);
				ignoreDisableDirectivesButton.setSelection(false);

				filterEnabled.setEnabled(false);
				filterEnabled.setSelection(false);

				useDate.setEnabled(false);
				useTag.setEnabled(false);
				
				tagValue.setEnabled(false);
				tagValue.setText("");

				modificationDateEditor.setEnabled(false);
				modificationDateEditor.setMilliseconds(0);

				// With zero or several sets selected the editors are disabled, showing the
				// first selected set or none.
				updateEditorsForDisablers(null, false);
				}
		}

	private void updateEditorsForDisablers(AuditRuleSet auditRuleSet, boolean enabled)
		{
		auditRuleSet = getSelectedAuditRuleSet();
		// Date-dependent editors also need the filter checkbox. For example, with enabled true and
		// the box unchecked, only the independent editors are enabled.
		boolean dependentEnabled = enabled && filterEnabled.getSelection();
		int count = dependentDisablerEditors.size();
		for (int i = 0; i < count; i++)
			{
			AuditRuleSetViolationDisablerEditor editor = 
				(AuditRuleSetViolationDisablerEditor) dependentDisablerEditors.get(i);
			editor.setAuditRuleSet(auditRuleSet);
			editor.setEnabled(dependentEnabled);
			}
		count = independentDisablerEditors.size();
		for (int i = 0; i < count; i++)
			{
			AuditRuleSetViolationDisablerEditor editor = 
				(AuditRuleSetViolationDisablerEditor) independentDisablerEditors.get(i);
			editor.setAuditRuleSet(auditRuleSet);
			editor.setEnabled(enabled);
			}
		}

	final AuditRuleSet getSelectedAuditRuleSet()
		{
		AuditRuleSet[] sets = getSelectedAuditRuleSets();

		// Returns the first selected row, or null when nothing is selected. Callers that need
		// exactly one set check the count themselves or rely on the button enablement.
		if (sets.length > 0)
			{
			return sets[0];
			}
		else
			{
			return null;
			}
		}

	final AuditRuleSet[] getSelectedAuditRuleSets()
		{
		ISelection selection = auditRuleSetTableViewer.getSelection();

		// A non-structured selection gives an empty array, which every caller treats as nothing
		// selected.
		if (selection instanceof IStructuredSelection)
			{
			IStructuredSelection sel = (IStructuredSelection) selection;

			// The selected elements are the rule sets of the list, copied into a typed array.
			return (AuditRuleSet[]) sel.toList().toArray(new AuditRuleSet[0]);
			}
		else
			{
			return new AuditRuleSet[0];
			}
		}

	/**
	 * Keeps the original order and drops every set whose isModifiable returns false.
	 */
	private AuditRuleSet[] getModifiableIn(AnalysisItemSet[] auditRuleSets)
		{
		ArrayList modifiables = new ArrayList();

		for (int i = 0; i < auditRuleSets.length; ++i)
			{
			if (auditRuleSets[i].isModifiable())
				modifiables.add(auditRuleSets[i]);
			}

		return (AuditRuleSet[]) modifiables.toArray(new AuditRuleSet[modifiables.size()]);
		}

	protected DataCache getCachedData(AuditRuleSet ruleSet)
		{
		// The first call for a set copies its eight settings into a new DataCache. Later calls
		// return that same object, so edits accumulate until saveChanges. A null ruleSet gets past
		// the map lookup and fails on the first getter call.
		DataCache data = (DataCache) cachedData.get(ruleSet);

		if (data == null)
			{
			data = new DataCache();
			data.maxViolationCount = ruleSet.getMaximumViolationCount();
			data.maxViolationCountPerRule = ruleSet.getMaximumViolationCountByType();
			data.maxViolationCountPerCompilationUnit = ruleSet.getMaximumViolationCountInResource();
			data.maxViolationCountPerRulePerCompilationUnit =
				ruleSet.getMaximumViolationCountByTypeInResource();
			data.autoResolutionEnabled = ruleSet.getAutoResolutionEnabled();
			data.ignoreDisableDirectives = ruleSet.getIgnoreDisableDirectives();
			data.resourceFilterEnabled = ruleSet.isResourceFilterEnabled();
			data.resourceFilter = ruleSet.getAnalysisResourceFilter();
			cachedData.put(ruleSet, data);
			}

		return data;
		}

	protected void saveCount(Text textField)
		{
		AnalysisItemSet[] selectedSets = getSelectedAuditRuleSets();
		// Edits are dropped unless exactly one set is selected.
		if(selectedSets.length != 1)
			return;

		String text = textField.getText();
		DataCache data = getCachedData((AuditRuleSet) selectedSets[0]);

		// The field is identified by reference, because all four fields share one listener.
		if (textField == maxViolationCount)
			{
			data.maxViolationCount = parseInt(text);
			}
		else
			if (textField == maxViolationCountPerRule)
				{
				data.maxViolationCountPerRule = parseInt(text);
				}
			else
				if (textField == maxViolationCountPerCompilationUnit)
					{
					data.maxViolationCountPerCompilationUnit = parseInt(text);
					}
				else
					if (textField == maxViolationCountPerRulePerCompilationUnit)
						{
						data.maxViolationCountPerRulePerCompilationUnit = parseInt(text);
						}
		}

	protected int parseInt(String text)
		{
		// Empty, null or unparsable text gives 0, and so do numbers beyond the int range, such as
		// 3000000000.
		int result = 0;

		if (text != null && text.length() != 0)
			{
			try
				{
				result = Integer.parseInt(text);
				}
			catch (NumberFormatException exception)
				{
				// Not a valid number, so it will be 0.
				}
			}

		return result;
		}

	/**
	 * Mutable working copy of one rule set's settings on this page. The four counts match the
	 * set's four maximum getters and setters one to one.
	 */
	public static class DataCache
		{
		public int maxViolationCount;
		public int maxViolationCountPerCompilationUnit;
		public int maxViolationCountPerRule;
		public int maxViolationCountPerRulePerCompilationUnit;
		public boolean autoResolutionEnabled;
		public boolean ignoreDisableDirectives;
		public boolean resourceFilterEnabled;
		/**
		 * Holds a date, tag or null filter. The panel's widgets edit only the date and tag kinds.
		 */
		public AnalysisResourceFilter resourceFilter;
		}

	public void analysisItemSetsAdded(AnalysisItemSetListEvent event)
		{
		// The refresh comes first so that the new rows exist before they are selected. The
		// viewer's setSelection does not go through the table's SWT selection listener, so
		// updateButtons is called explicitly.
		updateAuditRuleSets();
		auditRuleSetTableViewer.setSelection(new StructuredSelection(event.getAnalysisItemSets()));
		updateButtons();
		}

	public void analysisItemSetsRemoved(AnalysisItemSetListEvent event)
		{
		updateAuditRuleSets();
		// The selection is cleared because the removed sets may have been part of it.
		auditRuleSetTableViewer.getTable().deselectAll();
		updateButtons();
		}

	public void defaultAnalysisItemSetChanged(AnalysisItemSetListEvent event)
		{
		// Refreshes the labels and re-evaluates Set Default and Hide, both of which depend on
		// which set is the default.
		auditRuleSetTableViewer.refresh();
		updateButtons();
		}

	/**
	 * Needs no action here. The method exists only to satisfy the listener interface.
	 */
	public void dynamicAnalysisItemSetChanged(AnalysisItemSetListEvent event)
		{
		}

	public void analysisItemSetsChanged(AnalysisItemSetListEvent event)
		{
		// Updates the rows and buttons while keeping the current selection.
		updateAuditRuleSets();
	    }

	public void resetToDefault()
		{
		AnalysisItemSet[] selectedSets = getSelectedAuditRuleSets();
		
		// The settings are reset only when exactly one set is selected. Every disabler editor
		// below is reset regardless of the selection.
		if(selectedSets.length == 1)
			{
			DataCache data = getCachedData((AuditRuleSet) selectedSets[0]);
			// Fixed defaults of 20000, 2000, 200 and 20. Each setText fires saveCount, which
			// stores the same number again.
			data.maxViolationCount = 20000;
			maxViolationCount.setText(Integer.toString(data.maxViolationCount));

			data.maxViolationCountPerRule = 2000;
			maxViolationCountPerRule.setText(Integer.toString(data.maxViolationCountPerRule));

			data.maxViolationCountPerCompilationUnit = 200;
			maxViolationCountPerCompilationUnit.setText(Integer.toString(data.maxViolationCountPerCompilationUnit));

			data.maxViolationCountPerRulePerCompilationUnit = 20;
			maxViolationCountPerRulePerCompilationUnit.setText(Integer.toString(data.maxViolationCountPerRulePerCompilationUnit));

			data.autoResolutionEnabled = false;
			// setSelection on a checkbox sends no selection event, so each cache field is written
			// directly beside its widget.
			autoResolutionEnabled.setSelection(data.autoResolutionEnabled);

			data.ignoreDisableDirectives = false;
			ignoreDisableDirectivesButton.setSelection(data.ignoreDisableDirectives);

			data.resourceFilterEnabled = false;
			filterEnabled.setSelection(data.resourceFilterEnabled);

			// The filter is reset before the date, so that if the date editor reports the change
			// to its modify listener, that listener finds no date filter to replace.
			data.resourceFilter = NullAnalysisResourceFilter.DEFAULT;
			modificationDateEditor.setDate(new Date());
			}

		int count = dependentDisablerEditors.size();
		for (int i = 0; i < count; i++)
			{
			((AuditRuleSetViolationDisablerEditor) dependentDisablerEditors.get(i)).resetToDefault();
			}

		count = independentDisablerEditors.size();
		for (int i = 0; i < count; i++)
			{
			((AuditRuleSetViolationDisablerEditor) independentDisablerEditors.get(i)).resetToDefault();
			}
	    }
	}
