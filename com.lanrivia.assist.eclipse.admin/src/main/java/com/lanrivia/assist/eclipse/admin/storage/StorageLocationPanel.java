package com.lanrivia.assist.eclipse.admin.storage;

import com.lanrivia.jlib.util.JLibUtils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Contents of one provider's tab. The provider is fixed at construction, and subclasses read it
 * back through getProvider().
 */
public abstract class StorageLocationPanel extends StoragePanel {
    private final IStorageProvider _provider;

    public StorageLocationPanel(IStorageProvider provider, Composite parent, int style) {
        super(parent, style);
        JLibUtils.checkParameter("provider", provider != null);
        _provider = provider;
    }

    /**
     * Create a field label: to cut back on typing
     */
    protected void createFieldLabel(Composite parent, String text) {
        final Label label = new Label(parent, SWT.NONE);
        label.setText(text);
        // Right-aligns the label within its grid cell so labels sit against their fields. The
        // parent must use a GridLayout for this layout data to take effect.
        label.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
    }

    public IStorageProvider getProvider() {
        return _provider;
    }

    /**
     * Get the current value for this panel.
     * 
     * @return a StorageLocation, or null if the panel doesn't have a valid value
     */
    public abstract IStorageLocation getSelection();

    /**
     * Set the selection for the panel to be the given value.
     * 
     * @param location a StorageLocation
     */
    public abstract void setSelection(IStorageLocation location);

    /**
     * Returns true if the contents of this panel are such that the use would
     * be allowed to press somthing like an OK button and have the panel be
     * ready to go. Unlike getSelection(), this doesn't compute anything, it
     * just looks for values that give a good indication.
     * 
     * Note that this may be true even if getSelection() still returns null.
     * E.g., if the required values are present, but in bad format.
     * 
     * @return true if the current panel content and selection is complete enough
     *         to make pressing some kind of confirm button possible
     */
    public abstract boolean isPanelComplete();

    /**
     * Tell the panel that it's okay to remember its current widget values for
     * the storage manager.
     */
    public abstract void saveWidgetValues();
}
