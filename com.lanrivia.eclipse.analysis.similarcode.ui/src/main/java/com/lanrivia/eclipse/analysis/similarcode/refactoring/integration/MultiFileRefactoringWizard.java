/*
 * Wizard for a MultiFileRefactoring, shown as a dialog whose preview opens with the first change
 * node expanded. The variant page is added only when the possibility has more than one variant and
 * none was chosen. The page writes the picked variant straight into the refactoring, so
 * createChange sees it.
 */
package com.lanrivia.eclipse.analysis.similarcode.refactoring.integration;

import com.lanrivia.eclipse.analysis.similarcode.refactoring.detector.Variant;

import java.util.List;

import org.eclipse.ltk.ui.refactoring.RefactoringWizard;
import org.eclipse.ltk.ui.refactoring.UserInputWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * Runs a MultiFileRefactoring; when no variant was chosen and there are several, a first page
 * lets the user pick one.
 */
public class MultiFileRefactoringWizard extends RefactoringWizard {

	public MultiFileRefactoringWizard(MultiFileRefactoring refactoring, String title) {
		super(refactoring, DIALOG_BASED_USER_INTERFACE | PREVIEW_EXPAND_FIRST_NODE);
		setDefaultPageTitle(title);
	}

	@Override
	protected void addUserInputPages() {
		MultiFileRefactoring refactoring = (MultiFileRefactoring) getRefactoring();
		// With exactly one variant no page is added, and createChange falls back to that single
		// variant.
		if (refactoring.getVariant() == null && refactoring.getPossibility() != null && refactoring.getPossibility().getVariants().size() > 1)
			addPage(new VariantPage());
	}

	private static class VariantPage extends UserInputWizardPage {

		VariantPage() {
			super("variant"); //$NON-NLS-1$
			setDescription("Choose how to refactor");
		}

		public void createControl(Composite parent) {
			Composite composite = new Composite(parent, SWT.NONE);
			composite.setLayout(new GridLayout(1, false));
			final MultiFileRefactoring refactoring = (MultiFileRefactoring) getRefactoring();
			List variants = refactoring.getPossibility().getVariants();
			for (int i = 0; i < variants.size(); i++) {
				final Variant variant = (Variant) variants.get(i);
				Button button = new Button(composite, SWT.RADIO);
				button.setText(variant.getText());
				// The first radio starts selected, and the matching variant is set below, so
				// finishing without touching the page carries out the first variant.
				button.setSelection(i == 0);
				button.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						// A radio button also fires a selection event when it loses its selection,
						// so only the button now selected sets the variant.
						if (((Button) e.widget).getSelection())
							refactoring.setVariant(variant);
					}
				});
			}
			refactoring.setVariant((Variant) variants.get(0));
			setControl(composite);
		}
	}
}
