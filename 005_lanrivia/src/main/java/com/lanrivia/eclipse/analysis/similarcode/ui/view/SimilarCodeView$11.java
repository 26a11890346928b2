package com.lanrivia.eclipse.analysis.similarcode.ui.view;

import com.lanrivia.assist.eclipse.core.ui.CodeProUI;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.ui.dialogs.PreferencesUtil;

class SimilarCodeView$11 extends Action {
	final SimilarCodeView view;

	SimilarCodeView$11(SimilarCodeView view, String name) {
		super(name);
		this.view = view;
	}

	public void run() {
		// Opens the preference page with this ID and skips opening if no dialog is returned.
		Dialog dialog = PreferencesUtil.createPreferenceDialogOn(CodeProUI.getShell(),
				"com.lanrivia.eclipse.analysis.similarcode.ui.preferencePage", null, null);
		if (dialog != null) dialog.open();
	}
}
