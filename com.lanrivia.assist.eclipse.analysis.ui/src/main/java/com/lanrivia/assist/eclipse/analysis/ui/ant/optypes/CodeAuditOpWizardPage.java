/*
 * Edits one code audit Ant operation, either a new one built from a workbench selection or an
 * existing CodeAuditAntModel. The constructor stores which case applies, createControl builds an
 * AuditOperationPanel and initControl fills it from the model or from the selection with defaults.
 * createModel then reads the panel back into a new CodeAuditAntModel, so it can only be called
 * after createControl has created the panel.
 */
package com.lanrivia.assist.eclipse.analysis.ui.ant.optypes;

import com.lanrivia.assist.eclipse.analysis.ui.ant.model.CodeAuditAntModel;
import com.lanrivia.assist.eclipse.analysis.ui.ant.model.FileSetAntModel;
import com.lanrivia.assist.eclipse.analysis.ui.audit.scheduler.AuditOperationPanel;
import com.lanrivia.assist.eclipse.ant.ui.export.ExportSet;
import com.lanrivia.assist.eclipse.core.ui.CodeProUI;
import com.lanrivia.assist.eclipse.workingset.WorkingSetUtils;
import com.lanrivia.jlib.util.JLibUtils;

import java.io.File;
import java.util.ArrayList;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class CodeAuditOpWizardPage extends WizardPage {
	private final ExportSet _exportSet;
	private final CodeAuditAntModel _model;
	private final IStructuredSelection _originalSelection;
	/**
	 * Filesets of the edited model that could not be resolved to workspace resources; they are not
	 * shown in the panel but are appended again by createModel, so they survive an edit unchanged.
	 */
	private FileSetAntModel[] _unknownFilesets = FileSetAntModel.NONE;
	private AuditOperationPanel _auditPanel;

	/**
	 * Constructor for CodeAuditOpWizardPage.
	 */
	public CodeAuditOpWizardPage(
		ExportSet exportSet,
		CodeAuditAntModel model,
		IStructuredSelection originalSelection) {
		super("CodeAuditOpWizardPage"); //$NON-NLS-1$
		JLibUtils.checkParameter("exportSet", exportSet != null); //$NON-NLS-1$
		_exportSet = exportSet;
		_model = model;
		_originalSelection = originalSelection;
		setTitle("Code Audit");
		setDescription("Perform a code audit on selected resources");
	}

	/**
	 * @see IDialogPage#createControl(Composite)
	 */
	public void createControl(Composite parent) {
		Composite mainPanel = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		mainPanel.setLayout(layout);

		GridData data = new GridData(GridData.FILL_BOTH);
		data.heightHint = CodeProUI.screenHeightHint(.70f);
		mainPanel.setLayoutData(data);

		_auditPanel = new AuditOperationPanel(mainPanel, SWT.NONE, 235, false);
		data = new GridData(GridData.FILL_BOTH);
		_auditPanel.setLayoutData(data);

		// initControl writes into _auditPanel, so it must run after the panel is created;
		// setControl then hands mainPanel to the wizard as this page's control.
		initControl();
		updatePageComplete();
		setControl(mainPanel);
	}

	/**
	 * Initialize the control.
	 */
	private void initControl() {
		if (_model != null) {
			ArrayList resources = new ArrayList();
			ArrayList unknown = new ArrayList();
			// Splits the model's filesets, relative to the export set's base location, into
			// resolved resources shown in the panel and unresolved filesets kept aside.
			FileSetAntModel.resourcesIn(_exportSet.getBaseLocation(), _model.getFilesets(), resources, unknown);
			_unknownFilesets = (FileSetAntModel[]) unknown.toArray(new FileSetAntModel[unknown.size()]);

			_auditPanel.setResources((IResource[]) resources.toArray(new IResource[resources.size()]));
			_auditPanel.setResultFile(_model.getResultFile());
			_auditPanel.setSelectedAuditRuleSet(_model.getAuditRuleSetName());
			_auditPanel.setWriterDescriptor(_model.getResultFormat());
			_auditPanel.setOrganizer(_model.getOrganizer());
		} else {
			// Add mode: the panel starts with the resources found in the selection, or with none
			// when no selection was given.
			if (_originalSelection != null) {
				_auditPanel.setResources(WorkingSetUtils.resourcesIn(_originalSelection.toArray()));
			} else {
				_auditPanel.setResources(new IResource[0]);
			}
			// A relative default file name; the rule set, writer and organizer are left for the
			// user to choose.
			_auditPanel.setResultFile(new File("audit_results.txt"));//$NON-NLS-1$
			_auditPanel.setSelectedAuditRuleSet(null);
			_auditPanel.setWriterDescriptor(null);
			_auditPanel.setOrganizer(null);
		}
	}

	/**
	 * Hook for updating page completion; the page currently places no constraints.
	 */
	private void updatePageComplete() {
	}

	/**
	 * Get the model.
	 */
	public CodeAuditAntModel createModel() {
		IResource[] resources = WorkingSetUtils.resourcesIn(_auditPanel.getWorkingSet());
		// Resolved resources come first and unknown filesets after them; with 3 resources and 2
		// unknown filesets the array has 5 slots, indexes 0 to 2 built here and 3 to 4 copied
		// below.
		FileSetAntModel[] filesets = new FileSetAntModel[resources.length + _unknownFilesets.length];
		for (int i = 0; i < resources.length; ++i) {
			filesets[i] = new FileSetAntModel(_exportSet.getBaseLocation(), resources[i]);
		}
		System.arraycopy(_unknownFilesets, 0, filesets, resources.length, _unknownFilesets.length);

		return new CodeAuditAntModel(
			filesets,
			_auditPanel.getResultFile(),
			_auditPanel.getAuditRuleSetName(),
			null,
			_auditPanel.getWriterDescriptor(),
			_auditPanel.getOrganizer());
	}
}
