package com.lanrivia.assist.eclipse.core.ui.startup;

import com.lanrivia.eclipse.debug.Logger;
import com.lanrivia.eclipse.util.ExtensionPointUtilities;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionPoint;

public class ShutdownManager {

    /**
     * ShutDown Extension Point Identifier
     */
    private static final String SHUTDOWN_EXT_POINT =  "shutdown"; //$NON-NLS-1$

    static Class iShutdownClass;

    /**
     * Asks each contributor to the shutdown extension point, in registry order, whether shutdown
     * may proceed. The first veto returns false, and later contributors are then never asked.
     */
    public static boolean fireShutdownEvent() {

        //
        // Get the extensions that have contributed
        // to this extension point.
        //
        IExtensionPoint extensionPoint =
            ExtensionPointUtilities.getExtensionPoint("com.lanrivia.assist.eclipse.core", SHUTDOWN_EXT_POINT); //$NON-NLS-1$
        //
        // No one contributed. Get on with the shutdown procedure.
        //
        if (extensionPoint == null) {
            // With no extension point, nobody can object, so shutdown is allowed.
            return true;
        }

        IConfigurationElement[] extensions = extensionPoint.getConfigurationElements();
        for (int i = 0; i < extensions.length; i++) {
            try {
                //
                // Get the instance contributed by the extension
                // make sure it implements the shutdown interface
                // if it does, then ask if its ok to shutdown.
                //
                Object obj = extensions[i].createExecutableExtension("class"); //$NON-NLS-1$
                // A contribution that does not implement IShutdown is logged and skipped. It does
                // not block shutdown.
                if ( (obj instanceof IShutdown) == false) {
                    StringBuffer buffer = new StringBuffer("The class "); //$NON-NLS-1$
                    buffer.append(extensions[i].getAttribute("class") ); //$NON-NLS-1$
                    buffer.append("\n  in plugin "); //$NON-NLS-1$
                    buffer.append(ExtensionPointUtilities.getPluginId(extensions[i]));
                    buffer.append("\n  must implement "); //$NON-NLS-1$
                    // The interface class is loaded by name only when needed, and only to put its
                    // name in the log message. It is cached for later calls.
                    if(null == iShutdownClass) {
                        try {
                            iShutdownClass = Class.forName("com.lanrivia.assist.eclipse.core.ui.startup.IShutdown"); //$NON-NLS-1$
                        }
                        catch(ClassNotFoundException cnfe) {
                            throw new NoClassDefFoundError(cnfe.getMessage());
                        }
                    }
                    buffer.append(iShutdownClass.getName());
                    Logger.log(buffer.toString());
                }
                else {
                    IShutdown iShutdown = (IShutdown)obj;
                    if (iShutdown.aboutToShutdown() == false) {
                        return false;      // not ok to shutdown
                    }
                }

            } catch (Exception e) {
                //
                // Catch the exception, log it and continue with the next
                // extension.
                //
                Logger.log(e);
            }
        }

        return true;  // shut down is ok

    }

}
