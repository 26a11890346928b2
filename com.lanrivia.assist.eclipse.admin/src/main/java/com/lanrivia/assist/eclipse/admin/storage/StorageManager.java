/*
 * Finds the storage providers registered on an Eclipse extension point, filters them by
 * import/export use, and persists per-provider user interface values in a dialog settings store.
 * Providers are loaded lazily on the first getProviders call and cached for the life of the
 * manager. Each one is created from its extension's class attribute and then given this manager
 * through initProvider. Every stored value is keyed by the manager identifier, the provider
 * identifier and a caller-chosen id. The most recently used provider's identifier is kept under a
 * separate key so that a panel can reopen that provider.
 */
package com.lanrivia.assist.eclipse.admin.storage;

import com.lanrivia.eclipse.debug.Logger;
import com.lanrivia.eclipse.util.ExtensionPointUtilities;
import com.lanrivia.jlib.util.JLibUtils;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.jface.dialogs.IDialogSettings;

public class StorageManager {
    
	/**
	 * Read only to name a provider in the log message when loading it fails.
	 */
	private static final String ID_TAG     = "id"; //NEED_NLS
    private static final String CLASS_TAG  = "class"; //NEED_NLS
    
    /**
     * Appended to the manager identifier to form the dialog settings key that holds the recent
     * provider's identifier; for example, identifier "x.storage" gives the key
     * "x.storage.provider.recent".
     */
    private static final String RECENT_PROVIDER_ID_SUFFIX	= ".provider.recent"; //NEED_NLS
    
    /**
     * Shared result for getUIValues when nothing is stored, so callers get an empty array rather
     * than null.
     */
    private static final String[] EMPTY_VALUE_ARRAY = new String[0];
    
    private String      pluginId;
    private String      _identifier;
    private IDialogSettings     _dialogSettings;
    /**
     * Null until the first getProviders call. After loading it stays non-null, even when empty, so
     * loading runs at most once.
     */
    private IStorageProvider[]  _providers;
    
    /**
     * Create a new StorageManager that will provide access to all storage providers
     * registered on the given extension point identifer. A 
     * dialog settings instance is used to persists the use interface state for
     * storage providers that want this service.
     */
    public StorageManager(String pluginId, String identifier, IDialogSettings dialogSettings) {
        JLibUtils.checkParameter("pluginId", pluginId != null);
        JLibUtils.checkParameter("identifier", identifier != null && identifier.length() > 0); //$NON-NLS-1$
        JLibUtils.checkParameter("dialogSettings", dialogSettings != null);
        this.pluginId = pluginId;
        _identifier = identifier;
        _dialogSettings = dialogSettings;
    }
    
    public String getIdentifier() {
        return _identifier;
    }
    
    /**
     * Returns the loaded providers whose use includes the requested one, in load order. Because
     * includes is called on the provider's use, a provider declared BOTH matches every request,
     * while a request for BOTH matches only providers declared BOTH.
     */
    public IStorageProvider[] getProviders(StorageProviderUse use) {
        IStorageProvider    allProviders[] = getProviders();
        Collection  providers = new ArrayList(allProviders.length);
        
        for (int i=0; i<allProviders.length; ++i) {
            IStorageProvider        provider = allProviders[i];
            
            if (provider.getUse().includes(use)) {
                providers.add(provider);
            }
        }
        
        return (IStorageProvider[]) providers.toArray(
                new IStorageProvider[providers.size()]);
    }
    
    public IStorageProvider[] getProviders() {
        if (_providers == null) {
            loadProviders();
        }
        return _providers;
    }
    
    /**
     * Builds the provider array from the extension point's configuration elements. An element that
     * fails to instantiate, cast or initialize is logged with its id and contributing plugin and
     * then skipped, so one bad contribution does not hide the others. A missing extension point
     * yields an empty array.
     */
    private void loadProviders() {
        Collection  providers = new ArrayList();
        IExtensionPoint extensionPoint = ExtensionPointUtilities.getExtensionPoint(pluginId, _identifier);
        
        if (extensionPoint != null) {
            IConfigurationElement[] extensions = extensionPoint.getConfigurationElements();
            for (int i = 0; i < extensions.length; ++i) {
                try {
                    providers.add(loadProvider(extensions[i]));
                } catch (Exception ex) {
                    String id = extensions[i].getAttribute(ID_TAG);
                    Logger.log(
                        new StringBuffer("Failed to load storage provider id="). //NEED_NLS
                            append(id != null ? id : "<unknown>"). //NEED_NLS
                            append("\n  in plugin: "). //NEED_NLS
                            append(ExtensionPointUtilities.getPluginId(extensions[i])).toString(), ex);
                }
            }
        }
        _providers = (IStorageProvider[]) providers.toArray(
                                                new IStorageProvider[providers.size()]);
    }
    
    private IStorageProvider loadProvider(IConfigurationElement extension)
        throws Exception {

        // Instantiates the class named by the class attribute. A class that does not implement
        // IStorageProvider fails the cast with a ClassCastException, which loadProviders catches.
        IStorageProvider    provider = (IStorageProvider) 
            extension.createExecutableExtension(CLASS_TAG);
        // Must run before the provider is used, because the provider's identifier, name and use
        // are read from the extension element during this call.
        provider.initProvider(this, extension);
        return provider;
    }
        
    /**
     * Builds the settings key as managerId.providerId.id; for example, "x.storage", "file" and
     * "paths" give "x.storage.file.paths". This keeps the values of providers that share one
     * dialog settings store apart.
     */
    private String getIdentifier(IStorageProvider provider, String id) {
        return new StringBuffer(String.valueOf(getIdentifier())).
        	append('.').
        	append(provider.getIdentifier()).
        	append('.').
        	append(id).toString();
    }
    
    public String getUIValue(IStorageProvider provider, String id) {
        return _dialogSettings.get(getIdentifier(provider, id));
    }
    
    public void setUIValue(IStorageProvider provider, String id, String value) {
        _dialogSettings.put(getIdentifier(provider, id), value);
    }
    
    public String[] getUIValues(IStorageProvider provider, String id) {
        String[] values = _dialogSettings.getArray(getIdentifier(provider, id));
        return values != null ? values : EMPTY_VALUE_ARRAY;
    }
    
    /**
     * Maintains a most-recent-first list of at most maxValues entries. Traced with stored values
     * [a, b, c] and maxValues 3: prepending a returns early and leaves the list unchanged.
     * Prepending c removes it from index 2, giving [a, b], then inserts it at the front, giving
     * [c, a, b]. Prepending a new value d trims the list to [a, b], then gives [d, a, b].
     */
    public void prependToUIValues(
            IStorageProvider provider, String id, String value, int maxValues) {
        String[]    values = getUIValues(provider, id);
        
        int index = 0;
        while (index < values.length) {
            if (values[index].equals(value)) {
                // Already the first element? Leave now.
                if (index == 0) {
                    return;
                }
                // Remove the old value from the array
                values = (String[]) JLibUtils.createArrayRemoving(values, index);
                break;
            }
            ++index;
        }
        
        // Now limit the array to the given number
        while (values.length >= maxValues) {
            values = (String[]) JLibUtils.createArrayRemoving(values, values.length-1);
        }
        
        values = (String[]) JLibUtils.createArrayInserting(values, 0, value);
        
        _dialogSettings.put(getIdentifier(provider, id), values);
    }
    
    /**
     * Returns null when no recent provider was recorded, or when the recorded identifier matches
     * none of the loaded providers. Calling this loads the providers if they are not loaded yet.
     */
    public IStorageProvider getRecentProvider() {
        String  id = _dialogSettings.get(
                getIdentifier() + RECENT_PROVIDER_ID_SUFFIX);
        
        if (id != null) {
            IStorageProvider[] providers = getProviders();
            for (int i = 0; i < providers.length; ++i) {
                IStorageProvider    provider = providers[i];
                if (id.equals(provider.getIdentifier())) {
                    return provider;
                }
            }
            return null;
            
        } else {
            return null;
        }
    }
    
    public void setRecentProvider(IStorageProvider provider) {
        _dialogSettings.put(
                getIdentifier() + RECENT_PROVIDER_ID_SUFFIX,
                provider.getIdentifier());
    }
}
