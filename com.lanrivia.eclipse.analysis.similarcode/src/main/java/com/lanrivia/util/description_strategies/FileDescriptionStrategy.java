/*
 * Recognizes workspace files, either an IFile itself or an adaptable object that adapts to IFile,
 * and describes them with the word "file". The formatting methods cast to IFile, so they expect
 * the values that match returns.
 */
package com.lanrivia.util.description_strategies;

import com.lanrivia.util.NameUtils;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IAdaptable;

public class FileDescriptionStrategy extends DescriptionStrategy {

    public String formatSingle(Object object) {
        return "file " + formatPure((IFile) object); 
    }

    public String formatPure(Object object) {
        IFile file = (IFile) object;
        return file.getName(); 
    }

    public String formatCommonName(Object[] objects) {
        return "files"; 
    }

    public String formatCommonDescription(Object[] objects) {
        // Example: three objects give "3 files", and one gives "1 file".
        return NameUtils.formatNumeral(objects.length, "file", "files"); 
    }

    /**
     * Class object for IFile, looked up by name on first use and then cached for all instances.
     */
    static Class iFileClass;

    public Object match(Object object) {
        if (object instanceof IFile)
            return object;
        if (object instanceof IAdaptable) {
            IAdaptable adaptable = (IAdaptable) object;
            Class adapterClass = iFileClass;
            if (adapterClass == null) {
                try {
                    adapterClass = Class.forName("org.eclipse.core.resources.IFile"); 
                } catch (ClassNotFoundException e) {
                    // Turns the checked lookup failure into an error, since match declares no
                    // checked exceptions.
                    throw new NoClassDefFoundError(e.getMessage());
                }
                iFileClass = adapterClass;
            }
            // Objects without an IFile adapter fall through to a null result.
            IFile file = (IFile) adaptable.getAdapter(adapterClass);
            if (file != null)
                return file;
        }
        return null;
    }
}
