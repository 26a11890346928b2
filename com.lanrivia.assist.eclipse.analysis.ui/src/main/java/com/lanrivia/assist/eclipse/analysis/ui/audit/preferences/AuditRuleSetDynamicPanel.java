package com.lanrivia.assist.eclipse.analysis.ui.audit.preferences;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditManager;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRuleDescriptor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationDescriptor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationResolutionDescriptor;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItemDescriptor;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItemSetList;
import com.lanrivia.assist.eclipse.analysis.engine.event.AnalysisItemSetListEvent;
import com.lanrivia.assist.eclipse.analysis.engine.event.AnalysisItemSetListListener;
import com.lanrivia.assist.eclipse.analysis.ui.audit.AuditManagerUI;
import com.lanrivia.assist.eclipse.analysis.ui.audit.action.AuditCodeActionDelegate;
import com.lanrivia.assist.eclipse.analysis.ui.audit.util.AuditViolationsCounter;
import com.lanrivia.assist.eclipse.core.ui.CodeProUI;
import com.lanrivia.assist.eclipse.core.util.PrintStringWriter;
import com.lanrivia.eclipse.debug.Logger;
import com.lanrivia.jlib.util.JLibUtils;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaModel;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;
import org.eclipse.ui.dialogs.SelectionDialog;

/**
 * A panel to be used on the preference page for configuring dynamic options.
 */
public class AuditRuleSetDynamicPanel extends Composite 
                                             implements AnalysisItemSetListListener {

	/**
	 * The list of audit rule sets shown in the combo box.
	 */
	private final AnalysisItemSetList auditRuleSets;

	/**
	 * The check box indicating whether or not audit rules will be dynamically
	 * applied.
	 */
	private Button dynamicallyComputeViolations;
	
	/**
	 * The check box indicating whether or not the preferences set for each 
	 * project will be honored when dynamically computing rules.
	 */
	private Button honorProjectDefaults;
	
	/**
	 * Label for the audit rule set list;
	 */
	private Label auditRuleSetLabel = null;
	
	/**
	 * The combo box used when selecting the audit rule set that should be
	 * used, or <code>null</code> if one has not been created.
	 */
	private Combo auditRuleSetList = null;
	
	/**
	 * Label for the inclusion pattern list box.
	 */
	private Label inclusionPatternLabel;

	/**
	 * The list box describing inclusion patterns that should be used when
	 * automatically processing files.
	 */
	List inclusionPatternList;
	
	/**
	 * The button used to add a new inclusion pattern to the list.
	 */
	private Button addInclusionPatternButton;
	
	/**
	 * The button used to browse for an inclusion pattern using the java package
	 * tree browser.
	 */
	protected Button browseInclusionPatternButton;
	
	/**
	 * The button used to edit and existing inclusion pattern.
	 */
	private Button editInclusionPatternButton;
	
	/**
	 * The button used to remove the selected inclusion pattern(s).
	 */
	private Button removeInclusionPatternButton;
	
	/**
	 * Label for the exclusion pattern list box.
	 */
	private Label exclusionPatternLabel;

	/**
	 * The list box describing exclusion patterns that should be used when
	 * automatically processing files.
	 */
	List exclusionPatternList;
	
	/**
	 * The button used to add a new exclusion pattern to the list.
	 */
	private Button addExclusionPatternButton;
	
	/**
	 * The button used to browse for an exclusion pattern using the java package
	 * tree browser.
	 */
	protected Button browseExclusionPatternButton;
	
	/**
	 * The button used to edit and existing exclusion pattern.
	 */
	private Button editExclusionPatternButton;
	
	/**
	 * The button used to remove the selected exclusion pattern(s).
	 */
	private Button removeExclusionPatternButton;
	
	/**
	 * The button used to indicate whether or not the exclusion pattern list box
	 * should be used for the dynamic audit rule computation or whether or not
	 * they should be shared with the manual audit rule computations.
	 */
	private Button synchronizeExclusionLists;
	
	/**
	 * Construct the panel to be shown on the Audit Rule Set preference page.
	 * @param parent The parent control for this panel
	 * @param style The style to use for this panel
	 * @param list The list of audit rule sets to display
	 */
	public AuditRuleSetDynamicPanel(final Composite parent,
											   final int style,
											   final AnalysisItemSetList list) {
		// Fails fast on a null list, since the combo box and the listener registration both depend
		// on it.
		super(parent, style);
		JLibUtils.checkParameter("list", list != null);
		auditRuleSets = list;
		boolean isDynamicEnabled = AuditManagerUI.getInstance().isDynamicallyComputingViolations();

		Composite mainPanel = this;
        GridData data = new GridData(GridData.VERTICAL_ALIGN_FILL |
									 GridData.GRAB_VERTICAL |
									 GridData.GRAB_HORIZONTAL | 
									 GridData.HORIZONTAL_ALIGN_FILL);
        data.heightHint = 140;
		mainPanel.setLayoutData(data);
		mainPanel.setLayout(new GridLayout());
		createDynamicCheckbox(isDynamicEnabled, mainPanel);
		createHonorProjectDefaultsCheckbox(isDynamicEnabled, mainPanel);
		createAuditRuleSetPanel(isDynamicEnabled, mainPanel);
		createInclusionPatternListPanel(isDynamicEnabled, mainPanel);
		createExclusionPatternListPanel(isDynamicEnabled, mainPanel);
		createSynchronizeExclusionLists(mainPanel);
		// Registered after every control exists, because the callbacks rebuild and reselect the
		// combo box. dispose() removes this registration again.
		auditRuleSets.addAnalysisItemSetListListener(this);
		// Fills the combo box and selects the current dynamic rule set once the listener is in
		// place.
		updateAuditRuleSets();
	}

	/**
	 * Construct the check box used to indicate whether or not dynamic 
	 * processing should occur.
	 * @param isDynamicEnabled Whether or not the AuditRuleSetDynamic property
	 * is enabled
	 * @param mainPanel The main panel in which to place this button
	 */
	private void createDynamicCheckbox(boolean isDynamicEnabled, Composite mainPanel) {
		dynamicallyComputeViolations = new Button(mainPanel, SWT.CHECK);
		dynamicallyComputeViolations.setText("&Dynamically audit code");
		dynamicallyComputeViolations.setLayoutData(new GridData());
		dynamicallyComputeViolations.setSelection(isDynamicEnabled);
		dynamicallyComputeViolations.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				updateDynamicControls();
			}
		});
	}

	/**
	 * Construct the check box used to indicate whether or not the project
	 * defaults are used for dynamically audited files.
	 * @param isDynamicEnabled Whether or not the AuditRuleSetDynamic property
	 * is enabled
	 * @param mainPanel The main panel in which to place this button
	 */
	private void createHonorProjectDefaultsCheckbox(boolean isDynamicEnabled, Composite mainPanel) {
		honorProjectDefaults = new Button(mainPanel, SWT.CHECK);
		honorProjectDefaults.setText("Use project &defaults for dynamically audited files");
		GridData data = new GridData();
		data.horizontalIndent = 16;
		honorProjectDefaults.setLayoutData(data);
		honorProjectDefaults.setSelection(AuditManager.getInstance().getDynamicHonorsProjectSettings());
		// Starts disabled when dynamic auditing is off; updateDynamicControls keeps it in step
		// with the dynamic check box afterwards.
		honorProjectDefaults.setEnabled(isDynamicEnabled);
	}

	/**
	 * Construct the panel used to display the audit rule set combo box.
	 * @param isDynamicEnabled Whether or not the dynamic processing is enabled
	 * @param mainPanel The main panel in which to place this panel
	 */
	private void createAuditRuleSetPanel(boolean isDynamicEnabled, Composite mainPanel) {
		Composite auditRuleSetPanel = new Composite(mainPanel, SWT.NONE);
		GridData data = new GridData(GridData.VERTICAL_ALIGN_FILL |
									 GridData.GRAB_HORIZONTAL |
									 GridData.HORIZONTAL_ALIGN_FILL);
		data.horizontalIndent = 16;
		auditRuleSetPanel.setLayoutData(data);
		GridLayout auditRuleLayout = new GridLayout();
		auditRuleLayout.numColumns = 2;
		auditRuleSetPanel.setLayout(auditRuleLayout);
		createAuditRuleSetLabel(isDynamicEnabled, auditRuleSetPanel);
		createAuditRuleSetList(isDynamicEnabled, auditRuleSetPanel);
	}

	/**
	 * Construct the label used to indicate the audit rule set that should be
	 * selected.
	 * @param isDynamicEnabled Whether or not the dynamic processing is enabled
	 * @param auditRulePanel The composite in which to place the label
	 */
	private void createAuditRuleSetLabel(boolean isDynamicEnabled, Composite auditRulePanel) {
		auditRuleSetLabel = new Label(auditRulePanel, SWT.NONE);
		auditRuleSetLabel.setText("Use the audit rule set: ");
		auditRuleSetLabel.setEnabled(isDynamicEnabled);
		GridData data = new GridData(GridData.VERTICAL_ALIGN_FILL);
		auditRuleSetLabel.setLayoutData(data);
	}

	/**
	 * Construct the combo box used to allow the user to select the audit rule
	 * set that should be used.
	 * @param isDynamicEnabled Whether or not the dynamic processing is enabled
	 * @param auditRulePanel The composite in which to place the combo box
	 */
	private void createAuditRuleSetList(boolean isDynamicEnabled, Composite auditRulePanel) {
		auditRuleSetList = new Combo(auditRulePanel, SWT.NONE);
		auditRuleSetList.setEnabled(isDynamicEnabled);
		GridData data = new GridData(GridData.HORIZONTAL_ALIGN_FILL |
									 GridData.GRAB_HORIZONTAL |
									 GridData.VERTICAL_ALIGN_FILL);
		data.widthHint = 140;
		auditRuleSetList.setLayoutData(data);
		auditRuleSetList.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				int index = auditRuleSetList.getSelectionIndex();
				if (index < 0) return;
				// Combo index 0 is the "-- default --" entry, so rule set i sits at combo index i
				// + 1. Choosing the default stores null as the dynamic set.
				if (index == 0) {
					auditRuleSets.setDynamicAnalysisItemSet(null);
				} else {
					auditRuleSets.setDynamicAnalysisItemSet(auditRuleSets.getAnalysisItemSet(index - 1));
				}
			}

			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});
	}

	/**
	 * Construct the panel used to display the inclusion pattern list.
	 * @param isDynamicEnabled Whether or not the dynamic processing is enabled
	 * @param mainPanel The main panel in which to place this panel
	 */
	private void createInclusionPatternListPanel(boolean isDynamicEnabled, Composite mainPanel) {
		Composite listPanel = new Composite(mainPanel, SWT.NONE);
		GridData data = new GridData(GridData.VERTICAL_ALIGN_FILL |
									 GridData.GRAB_VERTICAL |
									 GridData.GRAB_HORIZONTAL | 
									 GridData.HORIZONTAL_ALIGN_FILL);
		data.horizontalIndent = 16;
		listPanel.setLayoutData(data);
		GridLayout listLayout = new GridLayout();
		listLayout.numColumns = 2;
		listPanel.setLayout(listLayout);
		createInclusionPatternLabel(isDynamicEnabled, listPanel);
		createInclusionPatternList(isDynamicEnabled, listPanel);
		createInclusionButtonPanel(isDynamicEnabled, listPanel);
	}

	/**
	 * Construct the label used to describe the inclusion patterns list.
	 * @param isDynamicEnabled Whether or not the dynamic processing is enabled
	 * @param listPanel The panel in which to place the label
	 */
	private void createInclusionPatternLabel(boolean isDynamicEnabled, Composite listPanel) {
		inclusionPatternLabel = new Label(listPanel, SWT.NONE);
		inclusionPatternLabel.setText("Include resources matching the following patterns:");
		inclusionPatternLabel.setEnabled(isDynamicEnabled);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 2;
		inclusionPatternLabel.setLayoutData(data);
	}

	/**
	 * Construct the list of Strings describing the inclusion patterns that
	 * should be used when searching for resources to dynamically process.
	 * @param isDynamicEnabled Whether or not the dynamic processing is enabled
	 * @param listPanel The panel in which to place the list box
	 */
	private void createInclusionPatternList(boolean isDynamicEnabled, Composite listPanel) {
		inclusionPatternList = new List(listPanel, SWT.MULTI | SWT.BORDER);
		inclusionPatternList.setEnabled(isDynamicEnabled);
		GridData data = new GridData(GridData.VERTICAL_ALIGN_FILL |
									 GridData.GRAB_VERTICAL |
									 GridData.GRAB_HORIZONTAL | 
									 GridData.HORIZONTAL_ALIGN_FILL);
		data.heightHint = 96;
		data.horizontalSpan = 2;
		inclusionPatternList.setLayoutData(data);
		String[] patterns = AuditManager.getInstance().getDynamicInclusionPatterns();
		// The stored patterns are shown sorted case-insensitively. Items added later are placed
		// with insertionIndexFor.
		Arrays.sort(patterns, String.CASE_INSENSITIVE_ORDER);
		for (int i = 0; i < patterns.length; i++) {
			inclusionPatternList.add(patterns[i]);
		}
		inclusionPatternList.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				updateDynamicControls();
			}
		});
	}

	/**
	 * Construct the panel used to display the add, browse, edit and remove
	 * buttons associated with the inclusion list box.
	 * @param isDynamicEnabled Whether or not the dynamic processing is enabled
	 * @param listPanel The panel in which to place these buttons
	 */
	private void createInclusionButtonPanel(boolean isDynamicEnabled, Composite listPanel) {
		Composite buttonPanel = new Composite(listPanel, SWT.NONE);
		GridData data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		buttonPanel.setLayoutData(data);
		GridLayout buttonLayout = new GridLayout();
		buttonLayout.marginHeight = 0;
		buttonLayout.marginWidth = 0;
		buttonLayout.numColumns = 4;
		buttonLayout.makeColumnsEqualWidth = true;
		buttonPanel.setLayout(buttonLayout);
		createAddInclusionPatternButton(isDynamicEnabled, buttonPanel);
		createBrowseInclusionPatternButton(isDynamicEnabled, buttonPanel);
		createEditInclusionPatternButton(buttonPanel);
		createRemoveInclusionPatternButton(buttonPanel);
	}

	/**
	 * Construct the button used to allow add a new inclusion pattern to the
	 * list of inclusion patterns.
	 * @param isDynamicEnabled Whether or not the dynamic processing is enabled
	 * @param buttonPanel The panel in which to place this button
	 */
	private void createAddInclusionPatternButton(boolean isDynamicEnabled, Composite buttonPanel) {
		addInclusionPatternButton = new Button(buttonPanel, SWT.PUSH);
		addInclusionPatternButton.setText("&Add...");
		addInclusionPatternButton.setEnabled(isDynamicEnabled);
		GridData data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		addInclusionPatternButton.setLayoutData(data);
		addInclusionPatternButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				InputDialog dialog = new InputDialog(inclusionPatternList.getShell(), "Add Inclusion Pattern", "Enter the inclusion pattern to be added:", null, null);
				dialog.open();
				String result = dialog.getValue();
				// JFace InputDialog returns null from getValue() when cancelled, so cancel adds
				// nothing. Input that is blank after trimming is ignored as well.
				if (result != null) {
					result = result.trim();
					if (result.length() > 0) {
						// Add does not check for duplicates, so the same pattern can appear twice.
						// Browse, by contrast, skips patterns already in the list.
						int index = insertionIndexFor(inclusionPatternList, result);
						inclusionPatternList.add(result, index);
					}
				}
			}
		});
	}

	/**
	 * Construct the button used to allow a package to be selected from the 
	 * browse tree and added as an inclusion pattern to this list box.
	 * @param isDynamicEnabled Whether or not the dynamic processing is enabled
	 * @param buttonPanel The panel in which to place this button
	 */
	private void createBrowseInclusionPatternButton(boolean isDynamicEnabled, Composite buttonPanel) {
		browseInclusionPatternButton = new Button(buttonPanel, SWT.PUSH);
		browseInclusionPatternButton.setText("&Browse...");
		browseInclusionPatternButton.setEnabled(isDynamicEnabled);
		GridData data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		browseInclusionPatternButton.setLayoutData(data);
		browseInclusionPatternButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				try {
					SelectionDialog dialog = createAllPackagesDialog(inclusionPatternList.getShell());
					if (dialog.open() != Window.OK) {
						return;
					}
					Object[] result= dialog.getResult();
					if (result == null) {
						return;
					}
					for (int i = 0; i < result.length; i++) {
						// The cast holds because collectPackages fills the dialog only with
						// package name strings.
						String packageName = (String)result[i];
						String pattern = new StringBuffer("**/").append(packageName.replace('.', '/')).append("/**/*").toString();
						// Skips packages whose pattern is already listed, so repeated browsing
						// adds no duplicates.
						if (inclusionPatternList.indexOf(pattern) == -1) {
							int index = insertionIndexFor(inclusionPatternList, pattern);
							inclusionPatternList.add(pattern, index);
						}
					}
				} catch (JavaModelException e) {
				}
			}
		});
	}

	/**
	 * Create the button that should be used to allow the user the edit a
	 * string in the list box.
	 * @param buttonPanel The button panel in which to place this button
	 */
	private void createEditInclusionPatternButton(Composite buttonPanel) {
		editInclusionPatternButton = new Button(buttonPanel, SWT.PUSH);
		editInclusionPatternButton.setText("&Edit...");
		// Starts disabled because no pattern is selected yet; updateDynamicControls enables it
		// once one is.
		editInclusionPatternButton.setEnabled(false);
		GridData data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		editInclusionPatternButton.setLayoutData(data);
		editInclusionPatternButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				String[] selectedNames = inclusionPatternList.getSelection();
				if (selectedNames.length == 0) return;
				// Only the first selected pattern is edited, even when several are selected.
				String initialValue = selectedNames[0];
				InputDialog dialog = new InputDialog(inclusionPatternList.getShell(), "Edit Inclusion Pattern", "Edit the inclusion pattern:", initialValue, null);
				dialog.open();
				String result = dialog.getValue();
				if (result != null) {
					result = result.trim();
					if (result.length() > 0) {
						// Removes the old value before the sorted position is computed, so the
						// index refers to the list without it. If the list holds duplicates, only
						// the first matching item is removed.
						inclusionPatternList.remove(initialValue);
						int index = insertionIndexFor(inclusionPatternList, result);
						inclusionPatternList.add(result, index);
						inclusionPatternList.select(index);
					}
				}
			}
		});
	}

	/**
	 * Create the button use to allow the user to remove selected patterns.
	 * Holding Ctrl and Shift while pressing it writes the violation count
	 * report to the log instead.
	 * @param buttonPanel The button panel in which this button shall be placed
	 */
	private void createRemoveInclusionPatternButton(Composite buttonPanel) {
		removeInclusionPatternButton = new Button(buttonPanel, SWT.PUSH);
		removeInclusionPatternButton.setText("&Remove");
		// Starts disabled because no pattern is selected yet; updateDynamicControls enables it
		// once one is.
		removeInclusionPatternButton.setEnabled(false);
		GridData data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		removeInclusionPatternButton.setLayoutData(data);
		removeInclusionPatternButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				// Patterns are removed unless Ctrl and Shift are both held. With both held, this
				// button writes the report instead of changing the list.
				if (!CodeProUI.isCtrlKeyDown() || !CodeProUI.isShiftKeyDown()) {				
					String[] selectedNames = inclusionPatternList.getSelection();
					for (int i = 0; i < selectedNames.length; i++) {
						// Removal is by value, so each call drops the first item equal to that
						// string.
						inclusionPatternList.remove(selectedNames[i]);
					}
					updateDynamicControls();
				}
				else {
					generateViolationCountReport();
				}
			}
		});
	}

	/**
	 * Construct the panel used to display the exclusion pattern list.
	 * @param isDynamicEnabled Whether or not the dynamic processing is enabled
	 * @param mainPanel The main panel in which to place this panel
	 */
	private void createExclusionPatternListPanel(boolean isDynamicEnabled, Composite mainPanel) {
		Composite listPanel = new Composite(mainPanel, SWT.NONE);
		GridData data = new GridData(GridData.VERTICAL_ALIGN_FILL |
									 GridData.GRAB_VERTICAL |
									 GridData.GRAB_HORIZONTAL | 
									 GridData.HORIZONTAL_ALIGN_FILL);
		data.horizontalIndent = 16;
		listPanel.setLayoutData(data);
		GridLayout listLayout = new GridLayout();
		listLayout.numColumns = 2;
		listPanel.setLayout(listLayout);
		createExclusionPatternLabel(isDynamicEnabled, listPanel);
		createExclusionPatternList(isDynamicEnabled, listPanel);
		createExclusionButtonPanel(isDynamicEnabled, listPanel);
	}

	/**
	 * Construct the label used to describe the exclusion patterns list.
	 * @param isDynamicEnabled Whether or not the dynamic processing is enabled
	 * @param listPanel The panel in which to place the label
	 */
	private void createExclusionPatternLabel(boolean isDynamicEnabled, Composite listPanel) {
		exclusionPatternLabel = new Label(listPanel, SWT.NONE);
		exclusionPatternLabel.setText("Exclude resources matching the following patterns:");
		exclusionPatternLabel.setEnabled(isDynamicEnabled);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 2;
		exclusionPatternLabel.setLayoutData(data);
	}

	/**
	 * Construct the list of Strings describing the exclusion patterns that
	 * should be used when searching for resources to dynamically process.
	 * @param isDynamicEnabled Whether or not the dynamic processing is enabled
	 * @param listPanel The panel in which to place the list box
	 */
	private void createExclusionPatternList(boolean isDynamicEnabled, Composite listPanel) {
		exclusionPatternList = new List(listPanel, SWT.MULTI | SWT.BORDER);
		exclusionPatternList.setEnabled(isDynamicEnabled);
		GridData data = new GridData(GridData.VERTICAL_ALIGN_FILL |
									 GridData.GRAB_VERTICAL |
									 GridData.GRAB_HORIZONTAL | 
									 GridData.HORIZONTAL_ALIGN_FILL);
		data.heightHint = 96;
		data.horizontalSpan = 2;
		exclusionPatternList.setLayoutData(data);
		String[] patterns = AuditManager.getInstance().getDynamicExclusionPatterns();
		Arrays.sort(patterns, String.CASE_INSENSITIVE_ORDER);
		for (int i = 0; i < patterns.length; i++) {
			exclusionPatternList.add(patterns[i]);
		}
		exclusionPatternList.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				updateDynamicControls();
			}
		});
	}

	/**
	 * Construct the panel used to display the add, browse, edit and remove
	 * buttons associated with the exclusion list box.
	 * @param isDynamicEnabled Whether or not the dynamic processing is enabled
	 * @param listPanel The panel in which to place these buttons
	 */
	private void createExclusionButtonPanel(boolean isDynamicEnabled, Composite listPanel) {
		Composite buttonPanel = new Composite(listPanel, SWT.NONE);
		GridData data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		buttonPanel.setLayoutData(data);
		GridLayout buttonLayout = new GridLayout();
		buttonLayout.marginHeight = 0;
		buttonLayout.marginWidth = 0;
		buttonLayout.numColumns = 4;
		buttonLayout.makeColumnsEqualWidth = true;
		buttonPanel.setLayout(buttonLayout);
		createAddExclusionPatternButton(isDynamicEnabled, buttonPanel);
		createBrowseExclusionPatternButton(isDynamicEnabled, buttonPanel);
		createEditExclusionPatternButton(buttonPanel);
		createRemoveExclusionPatternButton(buttonPanel);
	}

	/**
	 * Construct the button used to allow add a new exclusion pattern to the
	 * list of exclusion patterns.
	 * @param isDynamicEnabled Whether or not the dynamic processing is enabled
	 * @param buttonPanel The panel in which to place this button
	 */
	private void createAddExclusionPatternButton(boolean isDynamicEnabled, Composite buttonPanel) {
		addExclusionPatternButton = new Button(buttonPanel, SWT.PUSH);
		addExclusionPatternButton.setText("&Add...");
		addExclusionPatternButton.setEnabled(isDynamicEnabled);
		GridData data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		addExclusionPatternButton.setLayoutData(data);
		addExclusionPatternButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				InputDialog dialog = new InputDialog(exclusionPatternList.getShell(), "Add Exclusion Pattern", "Enter the exclusion pattern to be added:", null, null);
				dialog.open();
				String result = dialog.getValue();
				if (result != null) {
					result = result.trim();
					if (result.length() > 0) {
						int index = insertionIndexFor(exclusionPatternList, result);
						exclusionPatternList.add(result, index);
					}
				}
			}
		});
	}

	/**
	 * Construct the button used to allow a package to be selected from the 
	 * browse tree and added as an exclusion pattern to this list box.
	 * @param isDynamicEnabled Whether or not the dynamic processing is enabled
	 * @param buttonPanel The panel in which to place this button
	 */
	private void createBrowseExclusionPatternButton(boolean isDynamicEnabled, Composite buttonPanel) {
		browseExclusionPatternButton = new Button(buttonPanel, SWT.PUSH);
		browseExclusionPatternButton.setText("&Browse...");
		browseExclusionPatternButton.setEnabled(isDynamicEnabled);
		GridData data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		browseExclusionPatternButton.setLayoutData(data);
		browseExclusionPatternButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				try {
					SelectionDialog dialog = createAllPackagesDialog(exclusionPatternList.getShell());
					if (dialog.open() != Window.OK) {
						return;
					}
					Object[] result= dialog.getResult();
					if (result == null) {
						return;
					}
					for (int i = 0; i < result.length; i++) {
						String packageName = (String)result[i];
						String pattern = new StringBuffer("**/").append(packageName.replace('.', '/')).append("/**/*").toString();
						if (exclusionPatternList.indexOf(pattern) == -1) {
							int index = insertionIndexFor(exclusionPatternList, pattern);
							exclusionPatternList.add(pattern, index);
						}
					}
				} catch (JavaModelException e) {
				}
			}
		});
	}

	/**
	 * Create the button that should be used to allow the user the edit a
	 * string in the list box.
	 * @param buttonPanel The button panel in which to place this button
	 */
	private void createEditExclusionPatternButton(Composite buttonPanel) {
		editExclusionPatternButton = new Button(buttonPanel, SWT.PUSH);
		editExclusionPatternButton.setText("&Edit...");
		editExclusionPatternButton.setEnabled(false);
		GridData data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		editExclusionPatternButton.setLayoutData(data);
		editExclusionPatternButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				String[] selectedNames = exclusionPatternList.getSelection();
				if (selectedNames.length == 0) return;
				String initialValue = selectedNames[0];
				InputDialog dialog = new InputDialog(exclusionPatternList.getShell(), "Edit Exclusion Pattern", "Edit the exclusion pattern:", initialValue, null);
				dialog.open();
				String result = dialog.getValue();
				if (result != null) {
					result = result.trim();
					if (result.length() > 0) {
						exclusionPatternList.remove(initialValue);
						int index = insertionIndexFor(exclusionPatternList, result);
						exclusionPatternList.add(result, index);
						exclusionPatternList.select(index);
					}
				}
			}
		});
	}

	/**
	 * Create the button use to allow the user to remove selected patterns.
	 * @param buttonPanel The button panel in which this button shall be placed
	 */
	private void createRemoveExclusionPatternButton(Composite buttonPanel) {
		removeExclusionPatternButton = new Button(buttonPanel, SWT.PUSH);
		removeExclusionPatternButton.setText("Remo&ve");
		removeExclusionPatternButton.setEnabled(false);
		GridData data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		removeExclusionPatternButton.setLayoutData(data);
		removeExclusionPatternButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				String[] selectedNames = exclusionPatternList.getSelection();
				for (int i = 0; i < selectedNames.length; i++) {
					exclusionPatternList.remove(selectedNames[i]);
				}
				updateDynamicControls();
			}
		});
	}

	/**
	 * Create the button used to indicat whether or not the exclusion pattern
	 * lists used during dynamic audits should be shared with the manual audits.
	 * @param buttonPanel The panel in which to place this button
	 */
	private void createSynchronizeExclusionLists(Composite buttonPanel) {
		synchronizeExclusionLists = new Button(buttonPanel, SWT.CHECK);
		synchronizeExclusionLists.setText("Use the same exclusion patterns for manual audits");
		synchronizeExclusionLists.setSelection(AuditManager.getInstance().getSynchronizeExclusionPatterns());
        GridData data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		synchronizeExclusionLists.setLayoutData(data);
	}

	public void dispose() {
		// Unregisters before disposal so the shared list no longer calls back into disposed
		// widgets.
		auditRuleSets.removeAnalysisItemSetListListener(this);
		super.dispose();
	}

	/**
	 * Select all of the elements in the exclusion pattern list box if it has
	 * the focus, otherwise in the inclusion pattern list box.
	 */
	public void selectAll() {
		List list;
		// Falls back to the inclusion list whenever the exclusion list lacks focus, including when
		// neither list has focus.
		if (exclusionPatternList.isFocusControl()) {
			list = exclusionPatternList;
		} else {
			list = inclusionPatternList;
		}
		// Programmatic selection sends no selection event, so the button states are refreshed
		// explicitly below.
		list.selectAll();
		updateDynamicControls();
	}

	/**
	 * Deselect all of the elements in the exclusion pattern list box if it has
	 * the focus, otherwise in the inclusion pattern list box.
	 */
	public void deselectAll() {
		List list;
		if (exclusionPatternList.isFocusControl()) {
			list = exclusionPatternList;
		} else {
			list = inclusionPatternList;
		}
		list.deselectAll();
		updateDynamicControls();
	}

	/**
	 * Reset all of the dynamic settings to their default state.
	 */
	public void resetToDefault() {
		// Changes only the widgets; nothing is stored until saveChanges runs.
		dynamicallyComputeViolations.setSelection(false);
		honorProjectDefaults.setSelection(true);
		// SWT does not send selection events for a programmatic select, so the dynamic rule set
		// held in auditRuleSets is not changed here.
		if (auditRuleSetList != null) auditRuleSetList.select(0);
		inclusionPatternList.removeAll();
		exclusionPatternList.removeAll();
		updateDynamicControls();
		// updateDynamicControls never changes this check box, so setting it after that call has
		// the same effect as setting it before.
		synchronizeExclusionLists.setSelection(false);
	}

	/**
	 * Apply the changes to the dynamic properties.
	 */
	public void saveChanges() {
		// Reads the stored state before overwriting it. The audit view is opened only when dynamic
		// auditing turns from off to on.
		boolean wasDynamic = AuditManagerUI.getInstance().isDynamicallyComputingViolations();
		boolean isDynamic = dynamicallyComputeViolations.getSelection();
		AuditManagerUI.getInstance().setDynamicallyComputingViolations(isDynamic);
		AuditManager manager = AuditManager.getInstance();
		manager.setDynamicHonorsProjectSettings(honorProjectDefaults.getSelection());
		// The list contents are stored in their displayed order.
		manager.setDynamicInclusionPatterns(inclusionPatternList.getItems());
		manager.setDynamicExclusionPatterns(exclusionPatternList.getItems());
		manager.setSynchronizeExclusionPatterns(synchronizeExclusionLists.getSelection());
		if (!wasDynamic && isDynamic) {
			AuditCodeActionDelegate.openAuditView();
		}
	}

	/**
	 * Update the audit rule set drop down list with the names of the audit
	 * rule sets in the list.
	 */
	private void updateAuditRuleSets() {
		if (auditRuleSetList == null) return;
		String[] names = auditRuleSets.getAnalysisItemSetNames();
		auditRuleSetList.removeAll();
		auditRuleSetList.add("-- default --");
		for (int i = 0; i < names.length; i++) {
			auditRuleSetList.add(names[i]);
		}
		updateAuditRuleSetSelection();
	}

	/**
	 * Update the current audit rule set selection.
	 */
	private void updateAuditRuleSetSelection() {
		if (auditRuleSetList == null) return;
		// Maps the rule set index to its combo position by adding one for the "-- default --"
		// entry. A result of -1 therefore selects the default entry.
		auditRuleSetList.select(auditRuleSets.indexOfDynamicAnalysisItemSet() + 1);
	}

	/**
	 * Update the enabled state of the dynamic controls depending on whether
	 * dynamic auditing is on and which patterns are currently selected.
	 */
	final void updateDynamicControls() {
		// The edit and remove buttons also need a selected pattern in their own list. Every other
		// control follows the dynamic check box alone.
		boolean dynamicEnabled = dynamicallyComputeViolations.getSelection();
		boolean inclusionPatternSelected = inclusionPatternList.getSelectionCount() > 0;
		boolean exclusionPatternSelected = exclusionPatternList.getSelectionCount() > 0;
		honorProjectDefaults.setEnabled(dynamicEnabled);
		if (auditRuleSetList != null) {
			auditRuleSetLabel.setEnabled(dynamicEnabled);
			auditRuleSetList.setEnabled(dynamicEnabled);
		}
		inclusionPatternLabel.setEnabled(dynamicEnabled);
		inclusionPatternList.setEnabled(dynamicEnabled);
		addInclusionPatternButton.setEnabled(dynamicEnabled);
		browseInclusionPatternButton.setEnabled(dynamicEnabled);
		editInclusionPatternButton.setEnabled(dynamicEnabled && inclusionPatternSelected);
		removeInclusionPatternButton.setEnabled(dynamicEnabled && inclusionPatternSelected);
		exclusionPatternLabel.setEnabled(dynamicEnabled);
		exclusionPatternList.setEnabled(dynamicEnabled);
		addExclusionPatternButton.setEnabled(dynamicEnabled);
		browseExclusionPatternButton.setEnabled(dynamicEnabled);
		editExclusionPatternButton.setEnabled(dynamicEnabled && exclusionPatternSelected);
		removeExclusionPatternButton.setEnabled(dynamicEnabled && exclusionPatternSelected);
	}

	/**
	 * Find the index in the list where the given <CODE>String</CODE> should be
	 * inserted in order to maintain an ascending sort order.
	 * @param list The list for which the index is to be found
	 * @param result The string that needs to be inserted
	 * @return The index in the list where the string should be inserted.
	 */
	final int insertionIndexFor(List list, String result) {
		int count = list.getItemCount();
		for (int i = 0; i < count; i++) {
			// Returns the first position whose item is greater than or equal to result under the
			// case-insensitive String.compareToIgnoreCase, so a new value goes before an equal one.
			// For items [a, c], "b" gives 1 and "d" gives 2, the item count.
			if (result.compareToIgnoreCase(list.getItem(i)) <= 0) return i;
		}
		return count;
	}
	
	/**
	 * Construct the dialog used to browse all of the packages contained within
	 * the workspace.
	 * @param shell The shell for which this dialog will be a child
	 * @return The dialog
	 * @throws JavaModelException Thrown if there is a problem accessing the 
	 *	Java model
	 */
	final SelectionDialog createAllPackagesDialog(Shell shell) throws JavaModelException {
		// The dialog lists plain strings, so the default LabelProvider shows each package name as
		// it is.
		ElementListSelectionDialog dialog = new ElementListSelectionDialog(shell, new LabelProvider());
		dialog.setIgnoreCase(false);
		dialog.setElements(collectPackages());
		dialog.setTitle("Select packages");
		dialog.setMessage("Choose one or more packages to add");
		dialog.setMultipleSelection(true);
		return dialog;
	}

	/*
	 * Collect all of the packages in this workspace.
	 */
	private Object[] collectPackages() throws JavaModelException {
		IWorkspaceRoot wsroot = ResourcesPlugin.getWorkspace().getRoot();
		IJavaModel model = JavaCore.create(wsroot);
		IJavaProject[] projects = model.getJavaProjects();
		Set set = new HashSet();
		// Sorts package names with the case-sensitive String.compareTo and drops names already
		// found in another root.
		Set all = new TreeSet(new Comparator() {
			public int compare(Object one, Object two) {
				return ((String)one).compareTo((String)two);
			}
		});
		for (int i = 0; i < projects.length; i++) {
			IPackageFragmentRoot[] roots = projects[i].getPackageFragmentRoots();
			for (int j = 0; j < roots.length; j++) {
				IPackageFragmentRoot root = roots[j];
				// A package fragment root shared by several projects is scanned only once.
				if (!set.contains(root)) {
					set.add(root);
					IJavaElement[] packages = root.getChildren();
					appendPackages(all, packages);
				}
			}
		}
		return all.toArray();
	}

	/**
	 * Adds the names of the qualifying package fragments among packages to all.
	 */
	private void appendPackages(Set all, IJavaElement[] packages) {
		for (int i = 0; i < packages.length; i++) {
			if (packages[i] instanceof IPackageFragment) {
				IPackageFragment element = (IPackageFragment)packages[i];
				String packageName = element.getElementName();
				int index = packageName.indexOf('.');
				// Keeps only names with a dot after the first character, which excludes
				// single-segment names such as "util". It also excludes the default package,
				// read-only fragments and names starting with an upper-case letter.
				if ((index > 0) && !element.isDefaultPackage() && !element.isReadOnly() && !Character.isUpperCase(packageName.charAt(0))) {
					all.add(packageName);
				}
			}
		}
	}

	// Implementation of the AnalysisItemSetListListener interface
	// These methods get called by the AnalysisItemSetList to notify this object
	// that the list has changed

	public void analysisItemSetsAdded(AnalysisItemSetListEvent event) {
		updateAuditRuleSets();
	}

	public void analysisItemSetsRemoved(AnalysisItemSetListEvent event) {
		updateAuditRuleSets();
	}

	public void defaultAnalysisItemSetChanged(AnalysisItemSetListEvent event) {
		if (auditRuleSetList == null) return;
		// Relabels the previous and the new default rule set entries, shifted by one for the
		// default entry. An index below zero means the set is not in the list, and that entry is
		// left untouched.
		int index = auditRuleSets.indexOfAnalysisItemSet(event.getOldAnalysisItemSet());
		if (index >= 0) {
			auditRuleSetList.setItem(index + 1, auditRuleSets.addMarksToName(event.getOldAnalysisItemSet()));
		}
		index = auditRuleSets.indexOfAnalysisItemSet(event.getNewAnalysisItemSet());
		if (index >= 0) {
			auditRuleSetList.setItem(index + 1, auditRuleSets.addMarksToName(event.getNewAnalysisItemSet()));
		}
		updateAuditRuleSetSelection();
	}

	public void dynamicAnalysisItemSetChanged(AnalysisItemSetListEvent event) {
		updateAuditRuleSetSelection();
	}

	public void analysisItemSetsChanged(AnalysisItemSetListEvent event) {
		updateAuditRuleSets();
	}

	/**
	 * Debug feature, triggered by Ctrl+Shift on the inclusion Remove button,
	 * that writes statistical violation data to the log.
	 */
	final void generateViolationCountReport() {
		int  numRules=0, securityRules=0, numFixedRules=0, numResolvedRules=0, numViolations=0, securityViolations=0,
		adjustedSecurityViolations=0, numAdjustedViolations=0, numAdjustedFixedViolations=0, numFixedViolations=0, 
		numResolvedViolations=0, numTotalResolutions=0, numTotalFixes=0;
		Map categoryRules = new HashMap();	
		Map categoryViolations = new HashMap();
		Map categoryAdjustedViolations = new HashMap();
		
		Map violationMap = AuditViolationsCounter.getViolationMap();
		// Holding Alt as well also prints one line per rule with its running rule and
		// security-rule counts.
		boolean showRules = CodeProUI.isAltKeyDown();

		PrintStringWriter writer = new PrintStringWriter();
		
		writer.println();
		writer.println("==========< Audit Rules >==========");
		
		AnalysisItemDescriptor[] descriptors = AuditManager.getInstance().getAnalysisItemDescriptors();
		for (int i = 0; i < descriptors.length; i++) {
			boolean resolved = false;
			boolean ruleFixed = false;
			// Every descriptor returned by the manager must be an AuditRuleDescriptor, or this
			// cast throws.
			AuditRuleDescriptor descriptor = (AuditRuleDescriptor)descriptors[i];
			// Rules that are not visible, or whose short name is "Sample", are left out of every
			// count.
			if (!descriptor.shouldBeVisible() || (descriptor.getShortName().equals("Sample"))) { 
				continue;
			}
			numRules++;
			int violationCount = descriptor.getViolationCount();
			if (descriptor.getIsSecurityRelated()) {
				securityRules++;
				securityViolations += violationCount;
			}
			numViolations += violationCount;
			Object violations[] = descriptor.getViolations();
			
			// Fill up the category map
			String categories[] = descriptor.getGroupIdentifiers();
			for (int j = 0; j < categories.length; j++) {
				String category = categories[j];
				incrementCategory(categoryRules, category, 1);
				incrementCategory(categoryViolations, category, violationCount);
			}

			// Print out the rule descriptors title
			if (showRules) {
				writer.print("  [");
				writer.print(numRules);
				writer.print(", ");
				writer.print(securityRules);
				writer.print("] ");
				writer.println(descriptor.getShortName());
			}
			
			// Print out all of the violation titles
			for (int j = 0; j < violations.length; j++) {
				// Entries that are not AuditViolationDescriptor instances are ignored.
				if (!(violations[j] instanceof AuditViolationDescriptor)) {
					continue;
				}
				AuditViolationDescriptor violation = (AuditViolationDescriptor)violations[j];
				// Modifiers are looked up by the violation identifier first, then by the rule's
				// preference identifier. A null result counts the violation once in the adjusted
				// totals. A modifier array counts it once per entry, so three modifiers add 3 to
				// numAdjustedViolations.
				String modifiers[] = (String[])violationMap.get(violation.getIdentifier());
				if (modifiers == null) {
					modifiers = (String[])violationMap.get(descriptor.getPreferenceIdentifier());
				}
				
				// Count the resolutions and fixes
				int count = violation.getResolutionDescriptorCount();
				numTotalResolutions += count;
				// The resolution summary is " --- " followed by one code per resolution. A
				// resolution with a class contributes its upper-case letters, one without a class
				// contributes "R", and a violation with no resolutions shows "<NONE>".
				String resText = " --- ";
				if (count > 0) {
					boolean fixed = false;
					// A rule counts as resolved if any of its violations has at least one
					// resolution. It counts as fixed if any resolution names a class.
					resolved = true;
					numResolvedViolations++;
					AuditViolationResolutionDescriptor resolutions[] = violation.getResolutionDescriptors();
					for (int k = 0; k < resolutions.length; k++) {
						if (k > 0) {
							resText += ", ";
						}
						String className = resolutions[k].getResolutionClassName();
						if (className != null) {
							fixed = true;
							ruleFixed = true;
							numTotalFixes++;
							/* For the fixes, extract the caps letters */
							for (int index = 0; index < className.length()-12; index++) {
								char c = className.charAt(index);
								if (Character.isUpperCase(c)) {
									resText += c;
								}
							}
						} else {
							resText += "R";
						}
					}
					if (fixed) {
						numFixedViolations++;
						if (modifiers == null) {
							numAdjustedFixedViolations++;
						} else {
							// A fixed violation counts once per modifier in the adjusted-fixed
							// total, matching how the adjusted total is counted below.
							numAdjustedFixedViolations += modifiers.length;
						}
					}
				} else {
					resText += "<NONE>";
				}

				// Print out the title and update the categories (Adjusted)
				if (modifiers == null) {
					numAdjustedViolations++;
					if (descriptor.getIsSecurityRelated()) {
						adjustedSecurityViolations++;
					}
					writer.print("      (");
					writer.print(numAdjustedViolations);
					writer.print(", ");
					writer.print(adjustedSecurityViolations);
					writer.print(") ");
					writer.print(violation.getDescription());
					writer.println(resText);
					for (int k = 0; k < categories.length; k++) {
						String category = categories[k];
						incrementCategory(categoryAdjustedViolations, category, 1);
					}
				} else {
					for (int k = 0; k < modifiers.length; k++) {
						numAdjustedViolations++;
						if (descriptor.getIsSecurityRelated()) {
							adjustedSecurityViolations++;
						}
						for (int l = 0; l < categories.length; l++) {
							String category = categories[l];
							incrementCategory(categoryAdjustedViolations, category, 1);
						}
						String modifier = modifiers[k];
						String description = new String(violation.getDescription());
						// Only modifiers that begin with '-' are substituted into the description,
						// with the '-' removed. Any other modifier, or a '-' modifier with no
						// placeholder to fill, falls through and is appended in brackets. Each
						// modifier needs at least one character, since charAt(0) is read
						// unconditionally.
						if (modifier.charAt(0) == '-') {
							modifier = modifier.substring(1, modifier.length());
							int index;
							if ((index = description.indexOf("{0}.{1}()")) > -1) {
								// Replaces the nine-character placeholder "{0}.{1}()" with the
								// modifier. For example, "Avoid {0}.{1}() here" with modifier
								// "-Foo.bar()" prints "Avoid Foo.bar() here".
								description = description.substring(0, index) + modifier + description.substring(index+9, description.length());
								writer.print("      (");
								writer.print(numAdjustedViolations);
								writer.print(", ");
								writer.print(adjustedSecurityViolations);
								writer.print(") ");
								writer.print(description);
								writer.println(resText);
								// Skips the generic output below, which would add the modifier in
								// brackets again.
								continue;
							} 
							else if ((index = description.indexOf("{0}")) > -1) {
								// Replaces the three-character placeholder "{0}" with the
								// modifier. This branch is only tried when the longer "{0}.{1}()"
								// form was not found.
								description = description.substring(0, index) + modifier + description.substring(index+3, description.length());
								writer.print("      (");
								writer.print(numAdjustedViolations);
								writer.print(", ");
								writer.print(adjustedSecurityViolations);
								writer.print(") ");
								writer.print(description);
								writer.println(resText);
								continue;
							}
						} 
						writer.print("      (");
						writer.print(numAdjustedViolations);
						writer.print(", ");
						writer.print(adjustedSecurityViolations);
						writer.print(") ");
						writer.print(description);
						writer.print(" [");
						writer.print(modifier);
						writer.print("]");
						writer.println(resText);
					}
				}
			}
			if (resolved) {
				numResolvedRules++;
			}
			if (ruleFixed) {
				numFixedRules++;
			}
		}

		// Print out the overall stats
		writer.println();
		writer.println("==========< Summary >==========");
		writer.print("Number of rules: ");			
		writer.println(numRules);
		writer.print("Number of rules (resolved): ");
		writer.print(numResolvedRules);
		writer.print(" (");
		// These percentages use floating-point division, so a zero denominator gives NaN or
		// infinity rather than an exception. Math.round turns NaN into 0 and positive infinity
		// into Long.MAX_VALUE.
		writer.print(Math.round(100.0 * numResolvedRules / numRules));
		writer.println("%)");
		writer.print("Number of rules (fixed): ");
		writer.print(numFixedRules);
		writer.print(" (");
		writer.print(Math.round(100.0 * numFixedRules / numRules));
		writer.println("%)");
		writer.print("Number of violations: ");
		writer.println(numViolations);
		writer.print("Number of violations (resolved): ");
		writer.print(numResolvedViolations);
		writer.print(" (");
		// numViolations sums getViolationCount() per rule, while numResolvedViolations counts
		// violation descriptor objects. The two totals are taken from different sources.
		writer.print(Math.round(100.0 * numResolvedViolations / numViolations));
		writer.println("%)");
		writer.print("Number of violations (fixed): ");
		writer.print(numFixedViolations);
		writer.print(" (");
		writer.print(Math.round(100.0 * numFixedViolations / numViolations));
		writer.println("%)");
		writer.print("Number of violations (adjusted): ");
		writer.println(numAdjustedViolations);
		writer.print("Number of violations (adjusted-fixed): ");
		writer.print(numAdjustedFixedViolations);
		writer.print(" (");
		writer.print(Math.round(100.0 * numAdjustedFixedViolations / numAdjustedViolations));
		writer.println("%)");
		writer.print("Number of total resolutions: ");
		writer.println(numTotalResolutions);
		writer.print("Number of total fixes: ");
		writer.print(numTotalFixes);
		writer.print(" (");
		writer.print(Math.round(100.0 * numTotalFixes / numTotalResolutions));
		writer.println("%)");
		writer.print("Number of security rules: ");
		writer.println(securityRules);
		writer.print("Number of security violations: ");
		writer.println(securityViolations);
		writer.print("Number of security violations (adjusted): ");
		writer.println(adjustedSecurityViolations);

		writer.println();
		writer.println("==========< Categories (Rules, Violations, Adjusted) >==========");
		// Only categories recorded in categoryRules are listed, sorted by their full identifier.
		Object keys[] = categoryRules.keySet().toArray();
		Arrays.sort(keys);
		for (int i = 0; i < keys.length; i++) {
			if (!(keys[i] instanceof String)) {
				continue;
			}
			String category = (String)keys[i];
			writer.print("[");
			writer.print(i+1);
			writer.print("] ");
			String categoryName = category;
			// The common group prefix is stripped for display only; the maps stay keyed by the
			// full identifier.
			if (category.startsWith("com.lanrivia.assist.eclipse.auditGroup.")) {
				categoryName = category.substring("com.lanrivia.assist.eclipse.auditGroup.".length());
			}			
			writer.print(categoryName);
			writer.print(": ");
			writer.print(categoryRules.get(category));
			writer.print(", ");			
			writer.print(categoryViolations.get(category));
			writer.print(", ");			
			writer.println(categoryAdjustedViolations.get(category));			
		}
		
		// The whole report goes to the log as one message.
		Logger.log(writer.toString());
	}
	
	/**
	 * Adds count to the running total for category, starting from zero the first time. For
	 * example, calling it with 1 and then with 4 stores 5.
	 */
	private void incrementCategory(Map categoryMap, String category, int count) {
		Integer categoryCount;
		if (categoryMap.containsKey(category)) {
			categoryCount = (Integer)categoryMap.get(category);
		} else {
			categoryCount = new Integer(0);
		}
		categoryCount = new Integer(categoryCount.intValue() + count);
		categoryMap.put(category, categoryCount);
	}
}
