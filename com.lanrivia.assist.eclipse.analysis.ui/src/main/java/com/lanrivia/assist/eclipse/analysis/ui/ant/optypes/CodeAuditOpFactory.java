package com.lanrivia.assist.eclipse.analysis.ui.ant.optypes;

import com.lanrivia.assist.eclipse.analysis.ui.ant.model.CodeAuditAntModel;
import com.lanrivia.assist.eclipse.ant.ui.export.ExportSet;
import com.lanrivia.jlib.xml.XMLElement;
import com.lanrivia.jlib.xml.XMLException;
import com.lanrivia.jlib.xml.XMLNode;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.ui.IWorkbench;

/**
 * Factory for editing code audit ant operations.
 *
 */
public class CodeAuditOpFactory extends AbstractAdvisorOpFactory {
	/**
	 * Factory method that creates the model instance from an existing XMLNode.
	 */
	public Object createModel(ExportSet exportSet, XMLNode node) throws XMLException {
		// Any node that is not an XMLElement makes the cast throw ClassCastException. An
		// XMLException is passed straight to the caller.
		return new CodeAuditAntModel((XMLElement) node);
	}

	/** Factory method to create a wizard for adding or editing an operation. */
	public IWizard createWizard() {
		// A new wizard is created on every call. initAddWizard or initEditWizard must run on it
		// before pages are added, because the page constructor rejects a null export set.
		return new CodeAuditOpWizard();
	}

	/**
	 * Initializes the Add Operations wizard created by {@link #createWizard()}.
	 * The object used to initialize the add wizard is an IStructuredSelection.
	 */
	public void initAddWizard(
		ExportSet exportSet,
		IWizard wizard,
		IWorkbench workbench,
		IStructuredSelection selection) {
		((CodeAuditOpWizard) wizard).init(exportSet, workbench, selection);
	}

	/**
	 * Initializes the Edit Operations wizard created by {@link #createWizard()}.
	 * The object used to initialize the edit wizard is a CodeAuditAntModel.
	 */
	public void initEditWizard(
		ExportSet exportSet,
		IWizard wizard,
		IWorkbench workbench,
		Object value) {
		((CodeAuditOpWizard) wizard).init(exportSet, workbench, (CodeAuditAntModel) value);
	}
}
