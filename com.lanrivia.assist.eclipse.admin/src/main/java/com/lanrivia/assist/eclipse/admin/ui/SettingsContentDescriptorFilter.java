/*
 * Hides setting descriptors and settings categories whose identifier equals their name, and lets
 * every other element through.
 */
package com.lanrivia.assist.eclipse.admin.ui;

import com.lanrivia.assist.eclipse.admin.ISettingsObject;
import com.lanrivia.assist.eclipse.admin.SettingDescriptor;
import com.lanrivia.assist.eclipse.admin.SettingsCategory;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

/**
 * Viewer filter that hides setting descriptors and categories whose
 * name is equal to their identifier.
 * @see com.lanrivia.assist.eclipse.admin.ui.SettingsContentProvider
 */
public class SettingsContentDescriptorFilter extends ViewerFilter {

    /**
     * Only SettingDescriptor and SettingsCategory elements are tested, and any other element
     * always passes. The test uses equals, so any difference in case or spacing keeps an element
     * visible. The panel applies this filter unless Show all settings is checked.
     */
    public boolean select( Viewer viewer, Object parentElement, Object element ) {
        if ( element instanceof SettingDescriptor || element instanceof SettingsCategory ) {
            ISettingsObject descriptor = (ISettingsObject)element;
            if ( descriptor.getIdentifier().equals( descriptor.getName() ) ) {
                return false;
            }
        }
        return true;
    }
}
