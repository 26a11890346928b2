package com.lanrivia.assist.eclipse.admin.storage;

import com.lanrivia.jlib.util.JLibUtils;

import org.eclipse.swt.widgets.Composite;

/**
 * Top-level abstract widget for edtiting storage locations.
 */
public abstract class StoragePanel extends Composite {
	
	public static final boolean DEFAULT_ALLOW_EXISTING_LOCATIONS = true;
	public static final boolean DEFAULT_ALLOW_NEW_LOCATIONS = true;

    /**
     * null means no listeners. The array is never left empty, because hasStoragePanelListeners
     * tests only for null.
     */
    private IStoragePanelListener[] _listeners;
    
    private String	_pathHint;
    
    private boolean	_allowExistingLocations;
    private boolean	_allowNewLocations;
    
    public StoragePanel(Composite parent, int style) {
        super(parent, style);
        // Both kinds of location are allowed until a caller restricts them.
        _allowExistingLocations = DEFAULT_ALLOW_EXISTING_LOCATIONS;
        _allowNewLocations = DEFAULT_ALLOW_NEW_LOCATIONS;
    }
    
    /**
     * Listeners are compared by identity, and adding the same instance twice has no effect. Each
     * add builds a new array.
     */
    public void addStoragePanelListener(IStoragePanelListener listener) {
        if (_listeners != null) {
            for (int index = 0; index < _listeners.length; ++index) {
                if (_listeners[index] == listener) {
                    return;
                }
            }
            _listeners = (IStoragePanelListener[]) JLibUtils.createArrayAppending(
                    _listeners, listener);
        } else {
            _listeners = new IStoragePanelListener[] {listener};
        }
    }
    
    public void removeStoragePanelListener(IStoragePanelListener listener) {
        if (_listeners == null) return;
        
        for (int index = 0; index < _listeners.length; ++index) {
            if (_listeners[index] == listener) {
                // Goes back to null rather than an empty array, so hasStoragePanelListeners
                // reports false after the last removal.
                if (_listeners.length == 1) {
                    _listeners = null;
                } else {
                    _listeners = (IStoragePanelListener[]) JLibUtils.createArrayRemoving(
                            _listeners, index);
                }
                return;
            }
        }
    }
     
    public boolean hasStoragePanelListeners() {
        return (_listeners != null ? true : false);
    }
    
    /**
     * Listeners are notified in the order they were added.
     */
    protected void fireContentChanged() {
        IStoragePanelListener[] listeners = _listeners;
        if (listeners != null) {
            for (int index = 0; index < listeners.length; ++index) {
                listeners[index].contentChanged(this);
            }
        }
    }
    
    /**
     * An optional path hint to indicate which path the panel should display.
     */
    public String getPathHint() {
    	return _pathHint;
    }
    
    /**
     * An optional path hint to indicate which path the panel should display.
     */
    public void setPathHint(String pathHint) {
    	_pathHint = pathHint;
    }

	/**
	 * True if the panel allows selection of existing files.
	 */
	public boolean getAllowExistingLocations() {
		return _allowExistingLocations;
	}
	
	/**
	 * Set true if the panel allows existing files to be selected.
	 */
	public void setAllowExistingLocations(boolean allowExistingLocations) {
		_allowExistingLocations = allowExistingLocations;
	}
	
	/**
	 * True if the panel allows new file to be selected.
	 */
	public boolean getAllowNewLocations() {
		return _allowNewLocations;
	}
	
	/**
	 * Set true if the panel allows new files to be selected.
	 */
	public void setAllowNewLocations(boolean allowNewLocations) {
		_allowNewLocations = allowNewLocations;
	}
}
