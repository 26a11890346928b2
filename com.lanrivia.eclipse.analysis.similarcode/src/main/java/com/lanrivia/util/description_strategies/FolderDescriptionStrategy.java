/*
 * Recognizes workspace folders from three sources, tried in order: an IFolder itself, a package
 * fragment root whose corresponding resource is a folder, and any adaptable object that adapts to
 * IFolder. Matched values are always folders. They are described with the word "folder" and the
 * folder's name.
 */
package com.lanrivia.util.description_strategies;

import com.lanrivia.eclipse.analysis.similarcode.SimilarCodeAnalyzer;
import com.lanrivia.util.NameUtils;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.JavaModelException;

public class FolderDescriptionStrategy extends DescriptionStrategy {

    /**
     * Chosen by match(Object) once a folder is in hand; it returns the folder unchanged.
     */
    public Object match(IFolder object) {
        return object;
    }

    public String formatSingle(Object object) {
        return "folder " + formatPure(object); 
    }

    public String formatPure(Object object) {
        IFolder folder = (IFolder) object;
        return folder.getName(); 
    }

    public String formatCommonName(Object[] objects) {
        return "folders"; 
    }

    public String formatCommonDescription(Object[] objects) {
        return NameUtils.formatNumeral(objects.length, "folder", "folders"); 
    }

    /**
     * Class object for IFolder, looked up by name on first use and then cached for all instances.
     */
    static Class iFolderClass;

    public Object match(Object object) {
        if (object instanceof IFolder) {
            return match((IFolder) object);
        }
        if (object instanceof IPackageFragmentRoot) {
            IPackageFragmentRoot root = (IPackageFragmentRoot) object;
            IResource resource;
            try {
                resource = root.getCorrespondingResource();
            } catch (JavaModelException e) {
                // A Java model failure ends matching with null here, so the adapter route below is
                // not tried for that root.
                SimilarCodeAnalyzer.swallow(e, "Error while getting resource from IPackageFragmentRoot");
                return null;
            }
            // If the root's resource is not a folder, matching continues with the adapter route,
            // because a root is itself an IAdaptable.
            if (resource instanceof IFolder) {
                return match((IFolder) resource);
            }
        }
        if (object instanceof IAdaptable) {
            IAdaptable adaptable = (IAdaptable) object;
            Class adapterClass = iFolderClass;
            if (adapterClass == null) {
                try {
                    adapterClass = Class.forName("org.eclipse.core.resources.IFolder"); 
                } catch (ClassNotFoundException e) {
                    // Turns the checked lookup failure into an error, since match declares no
                    // checked exceptions.
                    throw new NoClassDefFoundError(e.getMessage());
                }
                iFolderClass = adapterClass;
            }
            // Objects without an IFolder adapter fall through to a null result.
            IFolder folder = (IFolder) adaptable.getAdapter(adapterClass);
            if (folder != null)
                return folder;
        }
        return null;
    }
}
