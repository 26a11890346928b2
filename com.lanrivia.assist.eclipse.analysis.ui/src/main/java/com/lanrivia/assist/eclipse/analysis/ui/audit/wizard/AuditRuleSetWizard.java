/*
 * Builds a new audit rule set as one object that every page edits: the manager's default set is
 * created with the wizard, and it joins the list of sets only when Finish is pressed. The dialog
 * itself sees two pages, the name and starting-rules choice and a tab holder that shows the trial
 * audit and the rule review as tabs and tells them when they are shown and hidden. The radio
 * choices rewrite the enabled flag of every rule, the trial audit runs in the dialog's container
 * and lists only the rules that found violations, and unchecking one disables it in the set. Each
 * page that is shown reports how many rules are enabled as its message.
 */
package com.lanrivia.assist.eclipse.analysis.ui.audit.wizard;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditEngine;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditManager;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRuleSet;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationSet;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItemSetList;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisResultSet;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisSpecification;
import com.lanrivia.eclipse.debug.Logger;

import java.util.ArrayList;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.model.WorkbenchLabelProvider;

/**
 * Creates a new audit rule set: first its name and the rules it starts from, then a trial audit of
 * some projects, in which a rule is switched off by unchecking it, and the review of every rule and
 * its settings.
 */
public class AuditRuleSetWizard extends Wizard
{
	/**
	 * The list the finished set is added to; the choices page also checks it for duplicate names.
	 */
	private final AnalysisItemSetList auditRuleSets;
	private final AuditManager manager;
	/**
	 * The set under construction, shared by all pages; until performFinish it is not in
	 * auditRuleSets, so cancelling leaves the list untouched.
	 */
	private final AuditRuleSet auditRuleSet;

	AnalysisChoicesWizardPage choicesPage;
	private SelectProjectsWizardPage projectsPage;
	private EditRuleSetWizardPage editPage;
	private TabPageHolder tabPageHolder;

	public AuditRuleSetWizard(AnalysisItemSetList auditRuleSets, AuditManager manager)
	{
		this.auditRuleSets = auditRuleSets;
		this.manager = manager;
		// The initial name is only a placeholder; performFinish replaces it with the trimmed text
		// of the name field.
		auditRuleSet = (AuditRuleSet) manager.createDefaultAnalysisItemSet("New Audit Rule Set");
		setWindowTitle("New Audit Rule Set");
		// Needed so that getContainer().run in performAudit has a progress area to report the
		// trial audit in.
		setNeedsProgressMonitor(true);
	}

	public AuditRuleSet getAuditRuleSet()
	{
		return auditRuleSet;
	}

	public void addPages()
	{
		choicesPage = new AnalysisChoicesWizardPage(this);
		projectsPage = new SelectProjectsWizardPage(this);
		editPage = new EditRuleSetWizardPage(auditRuleSet);
		// The projects and edit pages are never passed to addPage; only the holder knows them, and
		// it sets their wizard itself when it builds its tabs.
		tabPageHolder = new TabPageHolder(new AnalysisWizardPage[] {projectsPage, editPage});
		addPage(choicesPage);
		addPage(tabPageHolder);
	}

	/**
	 * Enable the rules that the choices page asks for.
	 */
	void updateAuditRuleSet()
	{
		// Each rule ends enabled when all rules were chosen or when it is enabled by default, so
		// switching back to the default choice also turns off rules that the all choice had turned
		// on.
		boolean all = choicesPage.allRulesButton.getSelection();
		AnalysisItem[] items = auditRuleSet.getAnalysisItems();
		for (int i = 0; i < items.length; i++)
			items[i].setEnabled(all || items[i].isEnabledByDefault());
	}

	/**
	 * Tell on the given page how many rules are enabled.
	 */
	void updateMessage(WizardPage page)
	{
		// For example a set with 40 rules, 12 of them enabled, gives "12 of 40 rules are
		// enabled.".
		page.setMessage(auditRuleSet.getAnalysisItemEnabledCount() + " of "
			+ auditRuleSet.getAnalysisItems().length + " rules are enabled.");
	}

	public boolean performFinish()
	{
		// Lets the tab page that is showing keep its edits before the set is stored; done first so
		// nothing edited on it is lost at Finish.
		tabPageHolder.deactivateCurrentPage();
		// Trimmed the same way validateName trims, so the stored name is the one that was checked
		// for uniqueness.
		auditRuleSet.setName(choicesPage.nameText.getText().trim());
		auditRuleSets.addAnalysisItemSet(auditRuleSet);
		return true;
	}

	/**
	 * The name of the new set and the rules it starts from.
	 */
	class AnalysisChoicesWizardPage extends AnalysisWizardPage
	{
		final AuditRuleSetWizard wizard;
		Text nameText;
		Button defaultRulesButton;
		Button allRulesButton;

		AnalysisChoicesWizardPage(AuditRuleSetWizard wizard)
		{
			super("analysisChoicesWizardPage", "New Audit Rule Set", null);
			this.wizard = wizard;
			setDescription("Name the audit rule set and choose the rules it starts from.");
		}

		public void createControl(Composite parent)
		{
			Composite composite = new Composite(parent, SWT.NONE);
			composite.setLayout(new GridLayout(2, false));
			new Label(composite, SWT.NONE).setText("Name:");
			nameText = new Text(composite, SWT.BORDER | SWT.SINGLE);
			nameText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			// Every keystroke revalidates, so Next and Finish follow the name field.
			nameText.addModifyListener(new ModifyListener()
			{
				public void modifyText(ModifyEvent e)
				{
					validateName();
				}
			});
			final AnalysisChoicesWizardPage page = this;
			defaultRulesButton = createChoice(composite, "Start with the rules that are enabled by default");
			// Setting a radio button in code sends no selection event, so the rules keep the
			// states the default set was created with until a choice is clicked.
			defaultRulesButton.setSelection(true);
			// Both listeners do the same work and read only allRulesButton, so it does not matter
			// which of the two radio buttons reports the change.
			defaultRulesButton.addSelectionListener(new org.eclipse.swt.events.SelectionAdapter()
			{
				public void widgetSelected(org.eclipse.swt.events.SelectionEvent e)
				{
					page.wizard.updateAuditRuleSet();
					page.wizard.updateMessage(page);
				}
			});
			allRulesButton = createChoice(composite, "Start with all rules enabled");
			allRulesButton.addSelectionListener(new org.eclipse.swt.events.SelectionAdapter()
			{
				public void widgetSelected(org.eclipse.swt.events.SelectionEvent e)
				{
					page.wizard.updateAuditRuleSet();
					page.wizard.updateMessage(page);
				}
			});
			setControl(composite);
			// Run once at creation so the empty name field already marks the page incomplete and
			// shows its error.
			validateName();
		}

		private Button createChoice(Composite composite, String text)
		{
			Button button = new Button(composite, SWT.RADIO);
			button.setText(text);
			GridData data = new GridData();
			data.horizontalSpan = 2;
			button.setLayoutData(data);
			return button;
		}

		private void validateName()
		{
			String name = nameText.getText().trim();
			// An empty name, or one that any existing set already has, keeps the page incomplete;
			// the page is complete only when no error message is left.
			if (name.length() == 0)
				setErrorMessage("Enter a name for the new audit rule set.");
			else if (auditRuleSets.getAllAnalysisItemSetNamed(name) != null)
				setErrorMessage("An audit rule set named '" + name + "' already exists.");
			else
				setErrorMessage(null);
			setPageComplete(getErrorMessage() == null);
		}

		protected void activatePage()
		{
			// Refreshes the enabled count each time the page is shown, since the tabs may have
			// changed it.
			wizard.updateMessage(this);
		}
	}

	/**
	 * A trial audit of chosen projects with the new set. The rules that found violations are listed
	 * with their counts; unchecking one disables it, and a rule opens in the review tab.
	 */
	class SelectProjectsWizardPage extends AnalysisWizardPage
	{
		final AuditRuleSetWizard wizard;
		TableViewer projectViewer;
		CheckboxTableViewer ruleViewer;
		Button auditButton;
		Button configureRuleButton;
		/**
		 * Holds the last trial audit; it is set before any rule is put into ruleViewer, so the
		 * label provider always has it.
		 */
		private AuditViolationSet violations;

		SelectProjectsWizardPage(AuditRuleSetWizard wizard)
		{
			super("selectProjectsWizardPage", "Try the Rule Set", null);
			this.wizard = wizard;
			setDescription("Audit projects with the rule set and disable the rules you do not want.");
		}

		public void createControl(Composite parent)
		{
			final SelectProjectsWizardPage page = this;
			Composite composite = new Composite(parent, SWT.NONE);
			composite.setLayout(new GridLayout(2, false));

			projectViewer = new TableViewer(composite, SWT.BORDER | SWT.MULTI);
			projectViewer.getTable().setLayoutData(new GridData(GridData.FILL_BOTH));
			projectViewer.setContentProvider(new ArrayContentProvider());
			projectViewer.setLabelProvider(new WorkbenchLabelProvider());
			// Lists every project in the workspace, whether or not it is open.
			projectViewer.setInput(ResourcesPlugin.getWorkspace().getRoot().getProjects());
			projectViewer.addSelectionChangedListener(new org.eclipse.jface.viewers.ISelectionChangedListener()
			{
				public void selectionChanged(org.eclipse.jface.viewers.SelectionChangedEvent event)
				{
					// An audit needs at least one selected project.
					page.auditButton.setEnabled(!event.getSelection().isEmpty());
				}
			});
			auditButton = new Button(composite, SWT.PUSH);
			auditButton.setText("Audit");
			auditButton.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));
			auditButton.setEnabled(false);
			auditButton.addSelectionListener(new org.eclipse.swt.events.SelectionAdapter()
			{
				public void widgetSelected(org.eclipse.swt.events.SelectionEvent event)
				{
					page.performAudit();
				}
			});

			ruleViewer = CheckboxTableViewer.newCheckList(composite, SWT.BORDER | SWT.SINGLE);
			ruleViewer.getTable().setLayoutData(new GridData(GridData.FILL_BOTH));
			ruleViewer.setContentProvider(new ArrayContentProvider());
			ruleViewer.setLabelProvider(new LabelProvider()
			{
				public String getText(Object element)
				{
					AuditRule rule = (AuditRule) element;
					// For example a rule with three violations is labelled with its name followed
					// by "(3)".
					return rule.getName() + " (" + violations.getViolations(rule).length + ")";
				}
			});
			ruleViewer.addCheckStateListener(new org.eclipse.jface.viewers.ICheckStateListener()
			{
				public void checkStateChanged(org.eclipse.jface.viewers.CheckStateChangedEvent event)
				{
					AuditRule rule = (AuditRule)event.getElement();
					// The check box edits the shared set directly, so unchecking a rule disables
					// it in the set that Finish will store.
					rule.setEnabled(event.getChecked());
				}
			});
			ruleViewer.addSelectionChangedListener(new org.eclipse.jface.viewers.ISelectionChangedListener()
			{
				public void selectionChanged(org.eclipse.jface.viewers.SelectionChangedEvent event)
				{
					page.configureRuleButton.setEnabled(!event.getSelection().isEmpty());
				}
			});
			ruleViewer.addDoubleClickListener(new org.eclipse.jface.viewers.IDoubleClickListener()
			{
				public void doubleClick(org.eclipse.jface.viewers.DoubleClickEvent event)
				{
					page.openSelectedRule();
				}
			});
			configureRuleButton = new Button(composite, SWT.PUSH);
			configureRuleButton.setText("Configure...");
			configureRuleButton.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));
			configureRuleButton.setEnabled(false);
			configureRuleButton.addSelectionListener(new org.eclipse.swt.events.SelectionAdapter()
			{
				public void widgetSelected(org.eclipse.swt.events.SelectionEvent event)
				{
					page.openSelectedRule();
				}
			});
			setControl(composite);
		}

		void performAudit()
		{
			final SelectProjectsWizardPage page = this;
			final AuditRuleSet ruleSet = wizard.getAuditRuleSet();
			final Object[] projects = ((IStructuredSelection) projectViewer.getSelection()).toArray();
			// A one-element array lets the runnable, which can only see final locals, hand its
			// result back.
			final AnalysisResultSet[] results = new AnalysisResultSet[1];
			try
			{
				// Forked and cancelable; run returns only when the audit has finished, failed or
				// been cancelled.
				getContainer().run(true, true, new org.eclipse.jface.operation.IRunnableWithProgress()
				{
					public void run(IProgressMonitor monitor)
					{
						results[0] = page.runAudit(ruleSet, projects, true, monitor);
					}
				});
			}
			catch (Exception exception)
			{
				// On failure the rule list is cleared and the error is shown on the holder,
				// because the holder is the page the dialog actually displays.
				Logger.log("Failed during code audit", exception);
				ruleViewer.setInput(new ArrayList());
				tabPageHolder.setErrorMessage("The audit of the selected projects did not complete.");
			}
			// No rule list is built unless the audit returned a violation set, so a failed or
			// cancelled audit leaves the error and the empty list.
			if (results[0] instanceof AuditViolationSet)
			{
				violations = (AuditViolationSet) results[0];
				ArrayList rules = new ArrayList();
				AnalysisItem[] items = ruleSet.getAnalysisItems();
				for (int i = 0; i < items.length; i++)
				{
					// Only rules with at least one violation are listed; rules that found nothing
					// stay as they are and are not shown.
					if (items[i] instanceof AuditRule && violations.getViolations((AuditRule) items[i]).length > 0)
						rules.add(items[i]);
				}
				ruleViewer.setInput(rules);
				// Checking all rows in code fires no check-state events, so this only shows the
				// boxes checked and does not change any rule's enabled flag.
				ruleViewer.setAllChecked(true);
				tabPageHolder.setErrorMessage(null);
				// The message goes on the holder, since the dialog shows the holder's message
				// rather than that of the page in its tab.
				wizard.updateMessage(tabPageHolder);
			}
		}

		AnalysisResultSet runAudit(AuditRuleSet ruleSet, Object[] projects, boolean alwaysUseRuleSet,
			IProgressMonitor monitor)
		{
			// performAudit always passes true for alwaysUseRuleSet, with the manager's filter for
			// manual audits.
			AnalysisSpecification[] analyses =
				manager.createAnalyses(projects, ruleSet, manager.getManualResourceFilter(), alwaysUseRuleSet);
			return AuditEngine.getInstance().performAnalysis(manager.getDescription(projects), analyses, monitor);
		}

		void openSelectedRule()
		{
			Object rule = ((IStructuredSelection) ruleViewer.getSelection()).getFirstElement();
			if (rule instanceof AuditRule)
			{
				// The tab is switched first, so the edit page is activated before the rule is
				// selected in it.
				tabPageHolder.showPage(editPage);
				editPage.selectRule((AuditRule) rule);
			}
		}
	}

	/**
	 * A wizard page that shows other pages in tabs, and tells them when they are shown and hidden.
	 */
	class TabPageHolder extends WizardPage
	{
		private final AnalysisWizardPage[] pages;
		private TabFolder tabFolder;
		private AnalysisWizardPage currentPage;

		TabPageHolder(AnalysisWizardPage[] pages)
		{
			super("tabPageHolder", "Review the Audit Rule Set", null);
			this.pages = pages;
			setDescription("Try the rule set on projects, and review its rules.");
		}

		public void createControl(Composite parent)
		{
			final TabPageHolder holder = this;
			tabFolder = new TabFolder(parent, SWT.NONE);
			for (int i = 0; i < pages.length; i++)
			{
				// The pages are not added to the wizard, so without this their getWizard and
				// getContainer would be null, and performAudit depends on getContainer.
				pages[i].setWizard(getWizard());
				pages[i].createControl(tabFolder);
				TabItem item = new TabItem(tabFolder, SWT.NONE);
				// The tab is labelled with the page's title.
				item.setText(pages[i].getTitle());
				item.setControl(pages[i].getControl());
			}
			tabFolder.addSelectionListener(new org.eclipse.swt.events.SelectionAdapter()
			{
				public void widgetSelected(org.eclipse.swt.events.SelectionEvent e)
				{
					holder.pageChanged();
				}
			});
			setControl(tabFolder);
		}

		public void setVisible(boolean visible)
		{
			super.setVisible(visible);
			// Showing the holder activates the tab now selected; hiding it lets that tab keep its
			// edits.
			if (visible)
				pageChanged();
			else
				deactivateCurrentPage();
		}

		void showPage(AnalysisWizardPage page)
		{
			for (int i = 0; i < pages.length; i++)
			{
				// Pages are matched by identity; a page that is not held leaves the selection as
				// it was.
				if (pages[i] == page)
					tabFolder.setSelection(i);
			}
			// Selecting a tab in code sends no selection event, so the switch is announced here.
			pageChanged();
		}

		void pageChanged()
		{
			// The page being left is deactivated before the next one is activated, even when the
			// same tab is selected again.
			deactivateCurrentPage();
			// getSelectionIndex gives -1 when no tab is selected; Math.max turns that into 0, the
			// projects page.
			currentPage = pages[Math.max(0, tabFolder.getSelectionIndex())];
			currentPage.activatePage();
			// The holder shows the description of the tab in view as its own message.
			setMessage(currentPage.getDescription());
		}

		void deactivateCurrentPage()
		{
			if (currentPage != null)
				currentPage.deactivatePage();
			// Clearing the field makes a second call do nothing, so each activation is followed by
			// at most one deactivation.
			currentPage = null;
		}
	}
}
