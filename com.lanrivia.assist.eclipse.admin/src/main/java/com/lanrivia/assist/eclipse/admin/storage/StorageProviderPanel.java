/*
 * Shows one tab per storage provider, each holding that provider's location panel, and presents
 * the selected tab's panel as its own selection, completeness and saved state. On creation it
 * opens the tab of the provider that the manager recorded as most recent, or else the first tab.
 * Content-change events are forwarded only from the selected child: while this panel has
 * listeners, one inner listener stays attached to whichever child is selected and moves with each
 * tab switch. Path hints go to the selected child, while the allow-existing and allow-new flags go
 * to every child.
 */
package com.lanrivia.assist.eclipse.admin.storage;

import com.lanrivia.assist.eclipse.core.ui.layout.TabFolderLayout;
import com.lanrivia.eclipse.debug.Logger;
import com.lanrivia.jlib.util.JLibUtils;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

public class StorageProviderPanel extends StoragePanel {
    
    private final StorageManager       _manager;
    private final TabFolder            _folder;
    /**
     * Indexed like the folder's tabs. A tab item is created only for a non-null panel, so tab
     * index i always shows _panels[i].
     */
    private final StorageLocationPanel _panels[];
    
    /**
     * Non-null only while this panel has listeners. It re-fires a child's content change as this
     * panel's own event.
     */
    private IStoragePanelListener	_panelListener;
    private SelectionListener		_folderSelectionListener;
    
    public StorageProviderPanel(
            StorageManager manager,
            StorageProviderUse use,
            Composite parentComp,
            int style) {
        // Delegates with the manager's providers filtered by the requested use.
        this(manager, manager.getProviders(use), parentComp, style);
    }
    
    public StorageProviderPanel(
            StorageManager manager,
            IStorageProvider[] providers,
            Composite parentComp,
            int style) {
        super(parentComp, style);
        JLibUtils.checkParameter("manager", manager != null);
        _manager = manager;
        
        GridLayout layout = new GridLayout();
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        this.setLayout(layout);
        
        _folder = new TabFolder(this, SWT.NONE);
        GridData  data = new GridData(GridData.FILL_HORIZONTAL);
        _folder.setLayoutData(data);
        _folder.setLayout(new TabFolderLayout());
        
        Collection  panels = new ArrayList();
        
        for (int i=0; i<providers.length; ++i) {
            // A provider that returns no panel gets no tab and is left out of _panels.
            StorageLocationPanel panel = createLocationPanel(providers[i]);
            if (panel != null) {
                panels.add(panel);
            }
        }
        _panels = (StorageLocationPanel[])
            panels.toArray(new StorageLocationPanel[panels.size()]);
        
        // The initial tab is chosen before any selection listener exists. Its panel receives a
        // path hint only when setPathHint is called later or when the tab changes.
        selectRecentProvider();
        
        _folder.addSelectionListener(
        		new SelectionListener() {
        			public void widgetSelected(SelectionEvent e) {
        				panelChanged();
        			}
        			public void widgetDefaultSelected(SelectionEvent e) {
        				panelChanged();
        			}
        			// On a tab switch, gives the newly selected panel the hint stored on this
        			// panel, so a hint set earlier reaches tabs that were not selected when it was
        			// set.
        			private void panelChanged() {
        				StorageLocationPanel	panel = getSelectedPanel();
        				if (panel != null) {
	        				panel.setPathHint(getPathHint());
        				}
    				}
        		}
        	);
    }
    
    private StorageLocationPanel createLocationPanel(IStorageProvider provider) {
        StorageLocationPanel panel = provider.createLocationPanel(_folder, SWT.NONE);
        if (panel == null) {
            return null;
        }
        panel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        
        TabItem tabItem = new TabItem(_folder, SWT.NONE);
        tabItem.setText(provider.getName());
        tabItem.setControl(panel);
        
        return panel;
    }
    
    /**
     * Matches each panel's provider by identity. If no provider was recorded, or the recorded one
     * has no tab, the first tab is selected; with no tabs, nothing is selected.
     */
    private void selectRecentProvider() {
        IStorageProvider    recentProvider = _manager.getRecentProvider();

        for (int i=0; i<_panels.length; ++i) {
            if (_panels[i].getProvider() == recentProvider) {
                // Select the recent provider's tab
                _folder.setSelection(i);
                return;
            }
        }
        
        // Select the first tab if there is one
        if (_panels.length > 0) {
            _folder.setSelection(0);
        }
    }
    
    public void addStoragePanelListener(IStoragePanelListener listener) {
    	super.addStoragePanelListener(listener);
    	
    	// Add the panel listener to the selected storage panel if we
    	// don't already have one.
        if (_panelListener == null) {
        	_panelListener = 
        		new IStoragePanelListener() {
					public void contentChanged(StoragePanel panel) {
						fireContentChanged();
					}
				};
			
			StorageLocationPanel	panel = getSelectedPanel();
			if (panel != null) {
				panel.addStoragePanelListener(_panelListener);
			}
        }
        
        // Add the tab folder listener if we don't already have one
        if (_folderSelectionListener == null) {
        	_folderSelectionListener =
        		new SelectionListener() {
        			
        			// Tracks which child currently holds _panelListener, starting from the
        			// selection when this listener is created, so that a switch can detach it from
        			// the old child.
        			StorageLocationPanel 	_currentPanel;
        			
        			{
        				_currentPanel = getSelectedPanel();
        			}
        			
        			public void widgetSelected(SelectionEvent e) {
        				panelChanged();
        			}
        			public void widgetDefaultSelected(SelectionEvent e) {
        				panelChanged();
        			}
        			// Moves the forwarding listener from the previous child to the newly selected
        			// one, then fires a content change because the visible selection has changed
        			// along with the tab.
        			private void panelChanged() {
        				if (_currentPanel != null) {
        					_currentPanel.removeStoragePanelListener(_panelListener);
        				}
        				_currentPanel = getSelectedPanel();
        				if (_currentPanel != null) {
        					_currentPanel.addStoragePanelListener(_panelListener);
        				}
						fireContentChanged();
					}
        		};
        	_folder.addSelectionListener(_folderSelectionListener);
        }
    }

    public void removeStoragePanelListener(IStoragePanelListener listener) {
    	super.removeStoragePanelListener(listener);
    	// Once the last listener is gone, the forwarding listener is removed from the selected
    	// child, which holds it because tab switches keep it there, and the folder listener is
    	// dropped. Adding a listener later sets both up again.
    	if (!hasStoragePanelListeners()) {
        	// Remove our panel listener
	        if (_panelListener != null) {
	        	StorageLocationPanel	panel = getSelectedPanel();
	        	if (panel != null) {
	        		panel.removeStoragePanelListener(_panelListener);
	        	}
	        	_panelListener = null;
	        }
	
        	// Remove our folder listener.
	        if (_folderSelectionListener != null) {
	        	_folder.removeSelectionListener(_folderSelectionListener);
	        	_folderSelectionListener = null;
	        }
        }
    }

    /**
     * Returns null once the folder is disposed, or when no tab is selected.
     */
    private StorageLocationPanel getSelectedPanel() {
        if (_folder == null || _folder.isDisposed()) {
            return null;
        }
        
        int index = _folder.getSelectionIndex();
        return index >= 0 ? _panels[index] : null;
    }
    
    public IStorageLocation getSelection() {
        StorageLocationPanel    panel = getSelectedPanel();
        return (panel != null ? panel.getSelection() : null);
    }
    
    /**
     * A null location is ignored. The tab is found by provider identity; if none matches, the
     * mismatch is logged and the current tab and selection stay as they were.
     */
    public void setSelection(IStorageLocation location) {
    	if (location == null) {
    		return;
    	}
        IStorageProvider    providerToFindTabFor = location.getProvider();
        
        for (int i=0; i<_panels.length; ++i) {
            if (_panels[i].getProvider() == providerToFindTabFor) {
                // Select the location provider's tab
                _folder.setSelection(i);
                // Selecting a tab programmatically sends no SWT selection event, so one is sent
                // here. This runs the path-hint and listener-moving handlers before the child
                // receives the location.
                _folder.notifyListeners(SWT.Selection, new Event());
                _panels[i].setSelection(location);
                return;
            }
        }
        Logger.log(
            "No such storage provider found for StorageProviderPanel#setSelection\n" +
            "  manager id=" + _manager.getIdentifier() + "\n" +
            "  location provider id=" +
                (providerToFindTabFor != null ? providerToFindTabFor.getIdentifier() : "<no provider>"));
    }

    public boolean isPanelComplete() {
        StorageLocationPanel	panel = getSelectedPanel();
        // False when no tab is selected, as when there are no providers.
        return (panel != null ? panel.isPanelComplete() : false);
    }
    
    public void saveWidgetValues() {
        StorageLocationPanel	panel = getSelectedPanel();
        if (panel != null) {
        	panel.saveWidgetValues();
            // Records the provider so that the next panel built on this manager opens its tab
            // first.
            _manager.setRecentProvider(panel.getProvider());
        }
    }
    
    /**
     * An optional path hint to indicate which path the panel should display.
     * It is passed on to the selected panel.
     */
    public void setPathHint(String pathHint) {
    	// Stored here as well, so that tabs selected later receive the hint through the folder's
    	// selection listener.
    	super.setPathHint(pathHint);
    	
	    StorageLocationPanel	panel = getSelectedPanel();
	    if (panel != null) {
	    	panel.setPathHint(pathHint);
	    }
    }
    
	/**
     * Set true if the panel allows existing files to be selected.
     */
    public void setAllowExistingLocations(boolean allowExistingLocations) {
    	super.setAllowExistingLocations(allowExistingLocations);

	    // Applied to every child, not only the selected one, so switching tabs keeps the same
	    // restriction.
	    for (int i=0; i<_panels.length; ++i) {
        	_panels[i].setAllowExistingLocations(allowExistingLocations);
        }
    }
    
	/**
     * Set true if the panel allows new files to be selected.
     */
    public void setAllowNewLocations(boolean allowNewLocations) {
    	super.setAllowNewLocations(allowNewLocations);

	    for (int i=0; i<_panels.length; ++i) {
        	_panels[i].setAllowNewLocations(allowNewLocations);
        }
    }
}
