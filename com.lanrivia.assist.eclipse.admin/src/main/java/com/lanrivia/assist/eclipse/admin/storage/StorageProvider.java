/*
 * Base provider that takes its identity and configuration from the extension element that
 * StorageManager passes to initProvider. initProvider reads the required id, an optional display
 * name that falls back to the id, and an optional use that stays BOTH when it is absent or
 * unrecognized. initProvider may run only once per instance. The default file extension is read
 * from the same element on first request and then cached, so initProvider must have run before
 * getDefaultFileExtension is called.
 */
package com.lanrivia.assist.eclipse.admin.storage;

import com.lanrivia.jlib.util.JLibUtils;

import org.eclipse.core.runtime.IConfigurationElement;

abstract public class StorageProvider implements IStorageProvider {
    
    protected static final String ID_TAG   				= "id"; //NEED_NLS
    protected static final String NAME_TAG 				= "name"; //NEED_NLS
    protected static final String INITIAL_PATH_TAG      = "initpath"; //NEED_NLS

    protected static final String PATHS_ID = "paths"; //NEED_NLS

    protected static final String FILE_EXT_TAG			= "fileext"; //NEED_NLS
    protected static final String USE_TAG				= "use"; //NEED_NLS
    
    protected static final String DEFAULT_FILE_EXT	= "txt"; //NEED_NLS
    
    private StorageManager			_manager;
    private IConfigurationElement   _extension;
    
    private String                  _identifier;
    private String                  _name;
    
    private String					_defaultFileExtension;

    private StorageProviderUse		_use;
    
    /**
     * Use defaults to BOTH, so a provider without a use attribute appears for import and export
     * requests alike.
     */
    public StorageProvider() {
        _use = StorageProviderUse.BOTH;
    }
    
    public void initProvider(StorageManager manager,
    						 IConfigurationElement extension)
    						 	throws Exception {
        // A second call fails this state check, because the manager is set only here.
        JLibUtils.checkState("provider already initialized", _manager == null);
        _manager = manager;
        _extension = extension;
        _identifier = extension.getAttribute(ID_TAG);
        // A missing or empty id attribute rejects the extension; StorageManager then logs the
        // failure and skips this provider.
        JLibUtils.checkParameter("missing " + ID_TAG + " attribute", //NEED_NLS
            _identifier != null && _identifier.length() > 0); //$NON-NLS-1$
        _name = extension.getAttribute(NAME_TAG);
        if (_name == null || _name.length() == 0) {
            _name = _identifier;
        }
        // An unrecognized use name returns null from getInstanceNamed, so the BOTH default is
        // kept.
        String useName = extension.getAttribute(USE_TAG);
        if (useName != null) {
        	StorageProviderUse	use =
        		StorageProviderUse.getInstanceNamed(useName);
        	if (use != null) {
        		_use = use;
        	}
        }
    }

    public StorageManager getManager() {
        return _manager;
    }

    public IConfigurationElement getExtension() {
        return _extension;
    }
    
    public String getIdentifier() {
        return _identifier;
    }
    
    public String getName() {
        return _name;
    }
    
    /**
     * A leading dot is stripped, so ".xml" becomes "xml". A missing attribute, or one that was
     * only ".", falls back to "txt". The result is cached after the first call.
     */
    public String getDefaultFileExtension() {
    	if (_defaultFileExtension == null) {
    		_defaultFileExtension = getExtension().getAttribute(FILE_EXT_TAG);
    		if (_defaultFileExtension != null && _defaultFileExtension.indexOf('.') == 0) {
    			_defaultFileExtension = _defaultFileExtension.substring(1);
    		}
    		if (_defaultFileExtension == null || _defaultFileExtension.length() == 0) {
    			_defaultFileExtension = DEFAULT_FILE_EXT;
    		}
    	}
    	return _defaultFileExtension;
    }
    
    public StorageProviderUse getUse() {
    	return _use;
    }
}
