package com.lanrivia.assist.eclipse.pattern.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * LabelComponent displays a label and an optional set of in indented sub-components. The label is
 * the same length as the parent component. The subcomponents are are embedded in an indented
 * Composite. The subcomponent can be any other type of Component.
 */
public class LabelComponent extends ComponentContainer
{
    protected String labelText;
    protected Label  labelField;

    /**
     * Get the text that is displayed as the label.
     */
    public String getLabelText() {
        return labelText;
    }

    /**
     * Set the text that is displayed as the label.
     */
    public void setLabelText(String label) {
        labelText = label;
    }

    /**
     * Set the enabled state of this component.
     */
    public void setEnabled(boolean enabled) {
        // Enabled only when the caller asks for it and shouldBeEnabled agrees. The children
        // receive this combined value, not the raw argument.
        boolean beEnabled = enabled && shouldBeEnabled();
        if (labelField != null)
            labelField.setEnabled(beEnabled);
        super.setEnabled(beEnabled); // enabled the sub-components.
    }

    /**
     * If the editor has focus, give the focus to the first editable field.
     */
    public void setFocus() {
        if (labelField != null)
            labelField.setFocus();
    }

    /**
     * For layout consideration, all users of the Composite (including this component) must have the
     * same number of columns as the number of mandatory columns in the Composite. This is the
     * default value.
     * 
     * @return 1, the prefered number of columns
     */
    public int preferedColumnCount() {
        return 1;
    }

    /**
     * Create the controls for this component.
     * 
     * @param parent
     *            the Composite in which the controls should be placed.
     * @param style
     *            the component style: 1 for horizontal (single column), any other value for
     *            vertical (3 columns).
     */
    public void createControls(Composite parent, int style) {
        int childCount = children.length;

        // determine the width of the sub-components.

        int numColumns = 1;
        // The sub-panel gets as many columns as the widest child asks for, and never fewer than
        // one. For example, children preferring 1 and 3 columns give a 3-column panel.
        for (int i = 0; i < childCount; i++)
            numColumns = Math.max(numColumns, children[i].preferedColumnCount());
        int styleForChildren;
        // Children lay out horizontally only when every one of them fits in a single column. If
        // any child needs more, all of them use the vertical style.
        if (numColumns == 1)
            styleForChildren = SINGLE_COLUMN_LAYOUT; // horizontal (single column)
        else
            styleForChildren = THREE_COLUMN_LAYOUT; // vertical (multiple columns)

        // create this component.

        labelField = new Label(parent, SWT.WRAP);
        labelField.setText(labelText);
        GridData gridData;
        // In the vertical style the parent grid has 3 columns, so the label spans all of them to
        // take the full width.
        if (style == SINGLE_COLUMN_LAYOUT) // horizontal
            gridData = new GridData(GridData.FILL_HORIZONTAL);
        else {
            gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
            gridData.horizontalSpan = 3;
        }
        labelField.setLayoutData(gridData);

        // create the sub-components.

        if (childCount > 0) {
            // The panel is created only when there are children, so a label with no children adds
            // no empty row.
            Composite panel = new Composite(parent, SWT.NULL);
            GridLayout layout = new GridLayout();
            layout.numColumns = numColumns;
            // Zero margins keep the children lined up with the rest of the parent grid, apart from
            // the indent set below.
            layout.marginHeight = 0;
            layout.marginWidth = 0;
            panel.setLayout(layout);
            if (style == SINGLE_COLUMN_LAYOUT)
                gridData = new GridData(GridData.FILL_HORIZONTAL);
            else {
                gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
                gridData.horizontalSpan = 3;
            }
            // Indents the sub-components 12 pixels under the label so they read as belonging to
            // it.
            gridData.horizontalIndent = 12;
            panel.setLayoutData(gridData);

            // Children are created in array order, which is also their order in the panel.
            for (int i = 0; i < childCount; i++) {
                children[i].createControls(panel, styleForChildren);
            }
        }

        // Enabled the widgets as necessary.
        setEnabled(shouldBeEnabled());
    }

    /**
     * Release any controls created by <code>createControls</code>.
     */
    public void releaseControls() {
        super.releaseControls();
        // super.releaseControls runs first for the sub-components. Only the label reference is
        // dropped here.
        labelField = null;
    }

    /**
     * Does this component represent a single element, false if it represents multiple elements.
     * This component is a single element component, and so this returns true.
     */
    public boolean isSingleElementComponent() {
        return true;
    }

}
