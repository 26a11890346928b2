package com.lanrivia.assist.eclipse.pattern.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * This component allows for spacing using an empty label or a separator line.
 */
public class SpacerComponent extends AbstractComponent
{
    protected boolean displayLine;

// controls
    protected Label spacerField;

    /**
     * Returns whether a line will be displayed across the screen for this component.
     *
     * @return Whether a line will be displayed.
     */
    public boolean getDisplayLine() {
        return this.displayLine;
    }

    /**
     * Sets whether a line will be displayed across the screen for this component.
     *
     * @param display Whether to display the line.
     */
    public void setDisplayLine(boolean display) {
        this.displayLine = display;
    }

// Editing

    /**
     * Not applicable to spacer component.
     * @param metadata
     */
    public void saveToMetadata(com.lanrivia.assist.eclipse.pattern.metadata.MetadataBlock metadata)
    {}

    /**
     * Not applicable to spacer component.
     * @param metadata
     */
    public void restoreFromMetadata(com.lanrivia.assist.eclipse.pattern.metadata.MetadataBlock metadata)
    {}

    /**
     * Sets whether the component should be enabled.
     * This may be called before createControls.
     *
     * @param enabled Whether the component should be enabled.
     */
    public void setEnabled(boolean enabled)
    {
        if(this.spacerField != null) {
            this.spacerField.setEnabled(enabled);
        }
        // This may run before createControls, so the label is only touched if it exists. The base
        // class is always informed.
        super.setEnabled(enabled);
    }

    /**
     * Sets the keyboard focus to the spacer field.
     * This may be called before createControls.
     */
    public void setFocus()
    {
        if(this.spacerField != null) {
            this.spacerField.setFocus();
        }
    }

    /*
     * @see ComponentEditor.preferredColumnCount()
     */
    public int preferedColumnCount()
    {
        return 1;
    }

    /*
     * @see ComponentEditor(Composite, int)
     */
    public void createControls(Composite parent, int style)
    {
        GridData data;

// create spacer field
        if(style == SINGLE_COLUMN_LAYOUT) {
            data = new GridData(GridData.FILL_HORIZONTAL);
        }
        else {
            data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
            data.horizontalSpan = 3;
        }
        // A separator draws its own line, so it needs no size hints.
        if(this.displayLine) {
            this.spacerField = new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL);
        }
        else {
            this.spacerField = new Label(parent, SWT.NULL);
            // A blank label has no content to size itself by. The 16x16 hint gives it a fixed
            // footprint so the gap is visible.
            data.heightHint = 16;
            data.widthHint = 16;
        }
        this.spacerField.setLayoutData(data);

// set enabled state
        this.setEnabled(this.shouldBeEnabled());
    }

    public void releaseControls()
    {
        super.releaseControls();
        // Cleared so that setEnabled and setFocus become no-ops after release.
        this.spacerField = null;
    }
}
