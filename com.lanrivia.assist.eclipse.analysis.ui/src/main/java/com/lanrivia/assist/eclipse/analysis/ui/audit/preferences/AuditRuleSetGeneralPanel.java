/*
 * Builds the General tab of the audit preferences. When it is created, it reads each setting from
 * the shared AuditManager singleton into check boxes, a result-count field and a date editor.
 * Later, saveChanges writes every control back to that same manager. resetToDefault changes only
 * the controls, so its defaults take effect once saveChanges runs. Two listeners keep dependent
 * controls enabled in step with their check box, and a third reports whether the entered date is
 * in range to the owning preference page.
 */
package com.lanrivia.assist.eclipse.analysis.ui.audit.preferences;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditManager;
import com.lanrivia.assist.eclipse.core.ui.listener.VerifyIntegerListener;

import java.util.Date;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class AuditRuleSetGeneralPanel extends Composite
{
	protected Button limitResultCount;
	protected Text maximumResultCount;
	protected Button includeSubpackages;
	protected Button automaticRefresh;
	protected Button includeStandardResolutions;
	protected Button autoResolutionEnabled;
	protected Button placeDisableAfterHeaderComments;
	protected Button repairCompilationUnitJavadoc;
	protected Button useLongNames;

	/**
	 * Package-visible, unlike the protected controls above; the selection listener in
	 * createContents reads this check box when it fires to enable or disable
	 * modificationDateEditor.
	 */
	Button showModifiedItems;
	DateEditor modificationDateEditor;

	/**
	 * Owning page, told through setValid whether the month and day in the date editor are within
	 * range.
	 */
	private AuditPreferencePage preferencePage;

	/**
	 * Constructor.
	 */
	public AuditRuleSetGeneralPanel(final Composite parent, final int style, AuditPreferencePage preferencePage)
	{
		super(parent, style);
		this.preferencePage = preferencePage;
		createContents();
	}

	/**
	 * Returns the live check box state while the control exists. When the control is null or
	 * disposed, it falls back to the value stored in AuditManager, so callers still get an answer
	 * after the panel's widgets are gone.
	 */
	public boolean isAutoResolutionEnabled()
	{
		if ((autoResolutionEnabled == null) || autoResolutionEnabled.isDisposed()) return AuditManager
				.getInstance().getAutoResolutionEnabled();
		else return autoResolutionEnabled.getSelection();
	}

	protected void createContents()
	{
		// Fills and grabs space in both directions so the panel takes the parent's spare room,
		// while heightHint asks for 140 pixels as its preferred height.
		GridData data = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL
				| GridData.VERTICAL_ALIGN_FILL | GridData.GRAB_VERTICAL);
		data.heightHint = 140;
		this.setLayoutData(data);

		this.setLayout(new GridLayout());

		// All stored values are read once here, so later changes made directly in AuditManager do
		// not refresh these controls.
		final AuditManager manager = AuditManager.getInstance();
		final boolean automaticRefreshEnabled = manager.getAutomaticRefresh();
		final boolean standardIncluded = manager.getIncludeStandardResolutionsInQuickFix();
		final boolean placedAfterComments = manager.getPlaceDisableAfterHeaderComments();
		final boolean repairCompilationUnitJavadocEnabled = manager.getRepairCompilationUnitJavadocEnabled();
		final boolean useLongNamesEnabled = manager.getUseLongNames();
		final boolean shouldShowModifiedItems = manager.getShowModifiedItems();
		final long modificationTime = manager.getModificationTime();

		Label label = new Label(this, SWT.NONE);
		label.setText("Result Sets");
		data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		label.setLayoutData(data);

		// Built inside its own two-column composite so the check box and count field share one
		// row, while this panel's GridLayout stays single-column.
		createResultCountPanel();

		Label spacer = new Label(this, SWT.SEPARATOR | SWT.HORIZONTAL);
		data = new GridData(GridData.FILL_HORIZONTAL);
		spacer.setLayoutData(data);

		/*************************************************************************************************************
		 * Scope
		 */
		label = new Label(this, SWT.NONE);
		label.setText("Scope");
		data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		label.setLayoutData(data);

		includeSubpackages = new Button(this, SWT.CHECK);
		includeSubpackages.setText("&Include subpackages of selected packages");
		data = new GridData();
		data.horizontalIndent = 16;
		includeSubpackages.setLayoutData(data);
		includeSubpackages.setSelection(manager.getIncludeSubpackages());

		spacer = new Label(this, SWT.SEPARATOR | SWT.HORIZONTAL);
		data = new GridData(GridData.FILL_HORIZONTAL);
		spacer.setLayoutData(data);

		/*************************************************************************************************************
		 * Refresh
		 */
		label = new Label(this, SWT.NONE);
		label.setText("Refresh");
		data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		label.setLayoutData(data);

		automaticRefresh = new Button(this, SWT.CHECK);
		automaticRefresh.setText("&Automatically refresh violations when selecting a set");
		data = new GridData();
		data.horizontalIndent = 16;
		automaticRefresh.setLayoutData(data);
		automaticRefresh.setSelection(automaticRefreshEnabled);

		spacer = new Label(this, SWT.SEPARATOR | SWT.HORIZONTAL);
		data = new GridData(GridData.FILL_HORIZONTAL);
		spacer.setLayoutData(data);

		/*************************************************************************************************************
		 * Resolution - quick fix
		 */
		label = new Label(this, SWT.NONE);
		label.setText("Violation Resolution");
		label.setEnabled(true);
		data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		label.setLayoutData(data);

		includeStandardResolutions = new Button(this, SWT.CHECK);
		includeStandardResolutions.setText("Inclu&de standard resolutions in Quick Fixes");
		data = new GridData();
		data.horizontalIndent = 16;
		includeStandardResolutions.setLayoutData(data);
		includeStandardResolutions.setSelection(standardIncluded);
		includeStandardResolutions.setEnabled(true);

		autoResolutionEnabled = new Button(this, SWT.CHECK);
		autoResolutionEnabled.setText("Enable &automatic resolution");
		data = new GridData();
		data.horizontalIndent = 16;
		autoResolutionEnabled.setLayoutData(data);
		autoResolutionEnabled.setSelection(manager.getAutoResolutionEnabled());

		placeDisableAfterHeaderComments = new Button(this, SWT.CHECK);
		placeDisableAfterHeaderComments.setText("Place file-wide disable directives after header comments");
		data = new GridData();
		data.horizontalIndent = 16;
		placeDisableAfterHeaderComments.setLayoutData(data);
		placeDisableAfterHeaderComments.setSelection(placedAfterComments);

		spacer = new Label(this, SWT.SEPARATOR | SWT.HORIZONTAL);
		data = new GridData(GridData.FILL_HORIZONTAL);
		spacer.setLayoutData(data);

		/*************************************************************************************************************
		 * Javadoc repair
		 */
		label = new Label(this, SWT.NONE);
		label.setText("Javadoc Repair");
		data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		label.setLayoutData(data);

		repairCompilationUnitJavadoc = new Button(this, SWT.CHECK);
		repairCompilationUnitJavadoc.setText("Show repairs for entire compilation &unit");
		data = new GridData();
		data.horizontalIndent = 16;
		repairCompilationUnitJavadoc.setLayoutData(data);
		repairCompilationUnitJavadoc.setSelection(repairCompilationUnitJavadocEnabled);

		spacer = new Label(this, SWT.SEPARATOR | SWT.HORIZONTAL);
		data = new GridData(GridData.FILL_HORIZONTAL);
		spacer.setLayoutData(data);

		/*************************************************************************************************************
		 * Display
		 */
		label = new Label(this, SWT.NONE);
		label.setText("Display");
		data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		label.setLayoutData(data);

		useLongNames = new Button(this, SWT.CHECK);
		useLongNames.setText("Use the long names of the audit rules in the Audit view");
		data = new GridData();
		data.horizontalIndent = 16;
		useLongNames.setLayoutData(data);
		useLongNames.setSelection(useLongNamesEnabled);

		showModifiedItems = new Button(this, SWT.CHECK);
		showModifiedItems.setText("Highlight audit rules modified after");
		data = new GridData();
		data.horizontalIndent = 16;
		showModifiedItems.setLayoutData(data);
		showModifiedItems.setSelection(shouldShowModifiedItems);

		// Runs only when the user clicks, by which time modificationDateEditor below has been
		// assigned. Programmatic setSelection calls, such as those in resetToDefault, do not fire
		// it, which is why resetToDefault disables the editor itself.
		showModifiedItems.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(final SelectionEvent event)
			{
				final boolean selected = showModifiedItems.getSelection();
				modificationDateEditor.setEnabled(selected);
			}
		});

		/*************************************************************************************************************
		 * Modification date
		 */
		modificationDateEditor = new DateEditor(this, SWT.NONE);
		modificationDateEditor.setMilliseconds(modificationTime);
		// Starts enabled only when highlighting was stored as on, matching what the listener above
		// does on later clicks.
		modificationDateEditor.setEnabled(shouldShowModifiedItems);
		data = new GridData();
		data.horizontalIndent = 32;
		modificationDateEditor.setLayoutData(data);

		// Rechecks on every edit. The page is marked valid only while the month is 1 to 12 and the
		// day is 1 to 31, so a month of 13 or a day of 0 marks it invalid until corrected. The day
		// bound is the same for every month.
		modificationDateEditor.addModifyListener(new ModifyListener()
		{
			public void modifyText(final ModifyEvent event)
			{
				final int month = modificationDateEditor.getMonth();
				final int day = modificationDateEditor.getDay();

				final boolean isDateValid = (month >= 1) && (month <= 12) && (day >= 1) && (day <= 31);
				preferencePage.setValid(isDateValid);
			}
		});

		// Empty label that grabs the remaining space so the sections above stay packed at the top
		// of the panel.
		label = new Label(this, SWT.NONE);
		data = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL
				| GridData.VERTICAL_ALIGN_FILL | GridData.GRAB_VERTICAL);
		label.setLayoutData(data);
	}

	/**
	 * The stored maximum encodes both the toggle and the count. A positive value means the limit
	 * is on with that count, and a negative one means it is off with the magnitude kept. For
	 * example, -5 shows an unchecked box with a disabled field holding 5, while 5 shows the box
	 * checked and the field enabled.
	 */
	protected void createResultCountPanel()
	{
		final int resultCount = AuditManager.getInstance().getMaximumResultCount();

		Composite panel = new Composite(this, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.numColumns = 2;
		panel.setLayout(layout);
		GridData data = new GridData();
		data.horizontalIndent = 16;
		panel.setLayoutData(data);

		limitResultCount = new Button(panel, SWT.CHECK);
		limitResultCount.setText("&Limit the number of result sets to be <= ");
		limitResultCount.setLayoutData(new GridData());
		// Zero counts as off, so a stored 0 shows an unchecked box and a disabled field holding 0.
		limitResultCount.setSelection(resultCount > 0);
		limitResultCount.setEnabled(true);
		// Only toggles whether the field is enabled; its text is kept, so saveChanges can still
		// store the count as a negative number.
		limitResultCount.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(final SelectionEvent event)
			{
				maximumResultCount.setEnabled(limitResultCount.getSelection());
			}
		});

		// widthHint 30 sets a narrow preferred width, while FILL_HORIZONTAL lets the field widen
		// within its cell of the two-column row.
		maximumResultCount = new Text(panel, SWT.SINGLE | SWT.BORDER | SWT.RIGHT);
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.widthHint = 30;
		maximumResultCount.setLayoutData(data);

		// A negative stored count means the limit is turned off
		maximumResultCount.setText(Integer.toString(Math.abs(resultCount)));
		maximumResultCount.addVerifyListener(VerifyIntegerListener.MUST_BE_POSITIVE);
		maximumResultCount.setEnabled(resultCount > 0);
	}

	/**
	 * Restores only the controls: a limit of 3 result sets, fixed check box states, and today's
	 * date in a disabled date editor. Nothing reaches AuditManager until saveChanges runs.
	 */
	public void resetToDefault()
	{
		limitResultCount.setSelection(true);
		limitResultCount.setEnabled(true);

		maximumResultCount.setEnabled(true);
		maximumResultCount.setText("3");
		automaticRefresh.setSelection(false);
		includeStandardResolutions.setSelection(true);
		autoResolutionEnabled.setSelection(true);
		placeDisableAfterHeaderComments.setSelection(false);
		includeSubpackages.setSelection(false);
		repairCompilationUnitJavadoc.setSelection(true);
		useLongNames.setSelection(false);
		showModifiedItems.setSelection(false);
		modificationDateEditor.setEnabled(false);
		modificationDateEditor.setDate(new Date());
	}

	public void saveChanges()
	{
		final AuditManager manager = AuditManager.getInstance();

		int resultCount;
		// Empty text, or any other text that does not parse as an int, falls back to 0.
		try
		{
			resultCount = Integer.parseInt(maximumResultCount.getText());
		}
		catch (final NumberFormatException exception)
		{
			resultCount = 0;
		}

		// Negating marks the limit as off while keeping the count. With the box cleared and text
		// 7, this stores -7, which createResultCountPanel reads back as an unchecked box showing
		// 7. A count of 0 stays 0 and reads back as off either way.
		if (!limitResultCount.getSelection()) resultCount = -resultCount;

		manager.setMaximumResultCount(resultCount);
		manager.setAutomaticRefresh(automaticRefresh.getSelection());
		manager.setIncludeStandardResolutionsInQuickFix(includeStandardResolutions.getSelection());
		manager.setAutoResolutionEnabled(autoResolutionEnabled.getSelection());
		manager.setPlaceDisableAfterHeaderComments(placeDisableAfterHeaderComments.getSelection());
		manager.setIncludeSubpackages(includeSubpackages.getSelection());
		manager.setRepairCompilationUnitJavadocEnabled(repairCompilationUnitJavadoc.getSelection());
		manager.setUseLongNames(useLongNames.getSelection());
		manager.setShowModifiedItems(showModifiedItems.getSelection());
		// The date is saved even when highlighting is off, so the chosen date survives turning the
		// setting off and on again.
		manager.setModificationTime(modificationDateEditor.getMilliseconds());
	}
}
