package com.lanrivia.eclipse.analysis.similarcode.ui.common;

import org.eclipse.jface.dialogs.PopupDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

/**
 * A popup with a title and an info line around the control that subclasses create.
 */
public abstract class BasicPopupDialog extends PopupDialog {

	public BasicPopupDialog(String title, String info) {
		super(Display.getCurrent().getActiveShell(), PopupDialog.INFOPOPUPRESIZE_SHELLSTYLE, true, false, false, false, false, title, info);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		createControl(composite);
		return composite;
	}

	/** Creates the content of the popup in the parent. */
	public abstract Control createControl(Composite parent);
}
