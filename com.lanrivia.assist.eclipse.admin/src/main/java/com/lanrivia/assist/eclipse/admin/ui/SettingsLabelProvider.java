/*
 * Labels ISettingsObject elements with their name and adds an "All " prefix to a SettingsRoot
 * while the flag is on. Other elements fall back to the default LabelProvider text.
 */
package com.lanrivia.assist.eclipse.admin.ui;

import com.lanrivia.assist.eclipse.admin.ISettingsObject;
import com.lanrivia.assist.eclipse.admin.SettingsRoot;

import org.eclipse.jface.viewers.LabelProvider;

public class SettingsLabelProvider extends LabelProvider {
	
	private boolean _allSettingsVisible;

	public SettingsLabelProvider() {
	    super();

	    // The prefix is shown by default until setAllSettingsVisible(false) is called.
	    _allSettingsVisible = true;
	}
	
	/**	    
	 * Sets whether the label provider prepends "All " to the root's name.
	 */
	public void setAllSettingsVisible( boolean value ) {
	    _allSettingsVisible = value;
	}
	
	/**
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.LabelProvider#getText(java.lang.Object)
	 */
	public String getText(Object element) {
		if ( element instanceof ISettingsObject ) {
			String name = ((ISettingsObject)element).getName();
			if(element instanceof SettingsRoot && _allSettingsVisible){
				// For example, a root named "Settings" is shown as "All Settings".
				return "All "+name;
			}
			else{
			    return name;
			}
		}
		return super.getText( element );
	}
}
