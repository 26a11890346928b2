/*
 * Abstract wizard page base that only forwards its constructor arguments to WizardPage. It offers
 * two static helpers that build SWT labels with GridData layout data, so the parent composite
 * needs a GridLayout.
 */
package com.lanrivia.assist.eclipse.admin.ui;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Base wizard page for settings pages, with helper methods for creating labels.
 */
abstract class SettingsPage extends WizardPage {

    protected SettingsPage(String pageName, String title, ImageDescriptor titleImage) {
        super(pageName, title, titleImage);
    }
    
    /**
     * Create an empty label that paints nothing.
     * @param parent
     * @return Label
     */
    public static Label createSpacer( Composite parent ) {
        Label label = new Label(parent, SWT.NONE);
	    // Default GridData gives the empty label its natural size, so it only takes up one grid
	    // cell.
	    GridData gd = new GridData();
	    label.setLayoutData( gd );
	    
	    return label;
	}
    
    public static Label createPlainLabel(Composite containerComposite, String string) {
        final Label label = new Label(containerComposite, SWT.NONE);
        label.setText(string);

        final GridData labelGridData = new GridData();
        // Filling in both directions lets the label stretch over the whole cell it is placed in.
        labelGridData.verticalAlignment = SWT.FILL;
        labelGridData.horizontalAlignment = SWT.FILL;
        label.setLayoutData(labelGridData);

        return label;
    }

}
