/*
 * Builds a read-only preference page that lists names in two titled groups, authors above
 * contributors. Each group shows two equal-width columns of centered names held in multi-line
 * labels. The constructor sets the description from the product name, and createContents stacks
 * the groups in a margin-free grid. It then adds a spacer, drops the Defaults and Apply buttons
 * and attaches a help context; init does nothing.
 */
package com.lanrivia.assist.eclipse.preferences;

import com.lanrivia.common.core.Products;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;

public class AcknowledgementsPreferencePage
	extends PreferencePage
	implements IWorkbenchPreferencePage {

	/**
	 * Constructs the acknowledgements preference page.
	 */
	public AcknowledgementsPreferencePage() {
		// The product name comes from the Products constant, so the text follows whatever name it
		// reports.
		setDescription(
			"Example Corp would like to thank the following people and organizations for their direct and/or indirect contributions to "+
				Products.CODEPRO_ANALYTIX.getName()+"."
		);
	}

	/*
	 * @see PreferencePage#createContents(Composite)
	 */
	public Control createContents(Composite parent) {
		Composite mainPanel = new Composite(parent, SWT.NONE);
		GridLayout mainLayout = new GridLayout();
		// Zero margins let the groups sit flush with the page area.
		mainLayout.marginWidth = 0;
		mainLayout.marginHeight = 0;
		mainPanel.setLayout(mainLayout);

		// The single-column grid stacks children in creation order, so this call order fixes which
		// group appears on top.
		createAuthorsGroup(mainPanel);
		createContributorsGroup(mainPanel);

		// FILL_VERTICAL makes the empty label absorb leftover height, keeping both groups pinned
		// to the top.
		Label spacer = new Label(mainPanel, SWT.NONE);
		spacer.setLayoutData(new GridData(
			GridData.FILL_VERTICAL));

		// The page has no settings, so there is nothing to restore or apply.
		noDefaultAndApplyButton();
		PlatformUI.getWorkbench().getHelpSystem().setHelp(mainPanel,
			"com.lanrivia.assist.eclipse.acknowledgements_preference_page_context"); // NON-NLS-1
		return mainPanel;
	}

	/**
	 * Creates group listing the authors.
	 */
	private void createAuthorsGroup(Composite parent) {
		Group group = new Group(parent, SWT.NONE);
		group.setText("Authors");
		// Two equal-width columns; the two labels below fill the left and right column in that
		// order.
		group.setLayout(new GridLayout(2, true));
		group.setLayoutData(new GridData(
			GridData.VERTICAL_ALIGN_FILL |
			GridData.FILL_HORIZONTAL));
		{
			Label label = new Label(group, SWT.CENTER);
			// VERTICAL_ALIGN_BEGINNING keeps the shorter column top-aligned beside the taller one,
			// six lines against seven here.
			label.setLayoutData(new GridData(
				GridData.VERTICAL_ALIGN_BEGINNING |
				GridData.FILL_HORIZONTAL));
			label.setText(
				"Alice Archer\n"+
					"Ben Brooks\n"+
					"Clara Cole\n"+
					"Daniel Dunn\n"+
					"Emma Ellis\n"+
					"Frank Fenwick"
			);
			// The variable is reused for the second column's label.
			label = new Label(group, SWT.CENTER);
			label.setLayoutData(new GridData(
				GridData.VERTICAL_ALIGN_BEGINNING |
				GridData.FILL_HORIZONTAL));
			label.setText(
				"Grace Gale\n"+
					"Henry Hale\n"+
					"Iris Ivers\n"+
					"Jack Jolly\n"+
					"Kate Kline\n"+
					"Liam Lowe\n"+
					"Mia Marsh"
			);
		}
	}

	/**
	 * Creates group listing the contributors.
	 */
	private void createContributorsGroup(Composite parent) {
		Group group = new Group(parent, SWT.NONE);
		group.setText("Contributors");
		// Same two-column layout as the authors group, so both groups line up.
		group.setLayout(new GridLayout(2, true));
		group.setLayoutData(new GridData(
			GridData.VERTICAL_ALIGN_FILL |
			GridData.FILL_HORIZONTAL));
		{
			Label label = new Label(group, SWT.CENTER);
			label.setLayoutData(new GridData(
				GridData.VERTICAL_ALIGN_BEGINNING |
				GridData.FILL_HORIZONTAL));
			label.setText(
				"Nora North\n"+
					"Oscar Oakes\n"+
					"Paula Pike\n"+
					"Quinn Quill\n"
			);
			label = new Label(group, SWT.CENTER);
			label.setLayoutData(new GridData(
				GridData.VERTICAL_ALIGN_BEGINNING |
				GridData.FILL_HORIZONTAL));
			label.setText(
				"Ruth Reed\n"+
					"Sam Stone\n"+
					"Tina Tate\n"+
					"Uma Vance"
			);
		}
	}

	/*
	 * @see IWorkbenchPreferencePage#init(IWorkbench)
	 */
	public void init(IWorkbench workbench) {
		// No-op
	}

}
