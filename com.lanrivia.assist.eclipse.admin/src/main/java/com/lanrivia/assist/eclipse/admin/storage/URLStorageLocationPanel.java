/*
 * Lets the user type or pick a URL in a drop-down combo that is prefilled with the provider's
 * recent paths, and turns valid text into a location through the provider. Text is trimmed before
 * every check. Blank or malformed text makes getSelection return null and isPanelComplete return
 * false. A modify listener on the combo turns edits into content-change events only while this
 * panel has listeners, and saveWidgetValues passes the current text to the provider as a recent
 * path.
 */
package com.lanrivia.assist.eclipse.admin.storage;

import com.lanrivia.jlib.util.JLibUtils;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

public class URLStorageLocationPanel extends StorageLocationPanel {
    
    private final URLStorageProvider	provider;
    
    private Combo                       urlCombo;
    
    private ModifyListener              modifyListener;
    
    
    public URLStorageLocationPanel(URLStorageProvider provider, 
    							   Composite parent,
                                   int style) {
        super(provider, parent, style);
        this.provider = provider;
        
        final GridLayout layout = new GridLayout();
        // Only the label and the combo are added, so they fill the first two of the three columns.
        layout.numColumns = 3;
        this.setLayout(layout);

        this.createFieldLabel(this, "&URL:"); //NEED_NLS
        createPathsCombo();
    }
    
    protected void createPathsCombo() {
        urlCombo = new Combo(this, SWT.BORDER | SWT.DROP_DOWN);
        final GridData layoutData = new GridData(GridData.FILL_HORIZONTAL);
        urlCombo.setLayoutData(layoutData);
        
        // The first recent path becomes the initial text; with no recent paths, the combo starts
        // empty.
        String[] prefPaths = provider.getRecentFilePaths();
        if (prefPaths != null && prefPaths.length > 0) {
        	for (int i=0; i<prefPaths.length; ++i) {
        		urlCombo.add(prefPaths[i]);
        	}
        	urlCombo.setText(prefPaths[0]);
        }
    }
    
    public void addStoragePanelListener(IStoragePanelListener listener) {
    	super.addStoragePanelListener(listener);
    	
        // Attached only when the first listener is added; later additions reuse it.
        if (modifyListener == null) {
            modifyListener = 
                new ModifyListener() {
                    public void modifyText(ModifyEvent e) {
                        fireContentChanged();
                    }
                };
            urlCombo.addModifyListener(modifyListener);
        }
    }

    /**
     * The modify listener is removed only after the last listener is gone, so edits stop producing
     * events once nobody is listening.
     */
    public void removeStoragePanelListener(IStoragePanelListener listener) {
    	super.removeStoragePanelListener(listener);
        
        // If that removed the last listener, we remove our modify listener
        if (!hasStoragePanelListeners() && modifyListener != null) {
            urlCombo.removeModifyListener(modifyListener);
            modifyListener = null;
        }
    }
    
    private String getFilePath() {
    	return urlCombo.getText().trim();
    }
    
    /**
     * Trimmed text that is empty or not a well-formed URL gives null; otherwise the provider
     * builds the location from the parsed URL.
     */
    public IStorageLocation getSelection() {
    	String path = getFilePath();
    	if (path.length() == 0) {
    		return null;
    	}
    	
    	try {
    		return provider.newLocation(new URL(getFilePath()));
    	} catch (MalformedURLException e) {
    		return null;
    	}
    }
    
    public void setSelection(IStorageLocation location) {
        // Accepts only URL locations or null; null clears the combo text.
        JLibUtils.checkParameter("location", location == null || location instanceof URLStorageLocation); //NEED_NLS
        urlCombo.setText(location != null ? ((URLStorageLocation)location).getName() : ""); //$NON-NLS-1$
    }

    /**
     * Runs the same URL parse as getSelection but creates no location.
     */
    public boolean isPanelComplete() {
    	String path = getFilePath();
    	if (path.length() == 0) {
    		return false;
    	}
    	try {
    		new URL(getFilePath());
    		return true;
    	} catch (MalformedURLException e) {
    		return false;
    	}
    }

    /**
     * Saves the trimmed text even when it is blank or malformed; the combo text itself is left
     * unchanged.
     */
    public void saveWidgetValues() {
    	provider.addRecentFilePath(getFilePath());
    }
}
