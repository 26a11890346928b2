/*
 * Recognizes Java compilation units, either directly or through Eclipse adaptation, and maps each
 * one to its underlying resource. The formatting methods cast their argument to IFile. They
 * therefore expect the values that match returns, not raw compilation units, and describe them as
 * "file" plus the resource's name.
 */
package com.lanrivia.util.description_strategies;

import com.lanrivia.util.NameUtils;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jdt.core.ICompilationUnit;

public class ClassDescriptionStrategy extends DescriptionStrategy {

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
        return NameUtils.formatNumeral(objects.length, "file", "files"); 
    }

    public Object match(ICompilationUnit cu) {
        // The match result is the unit's resource, not the unit itself.
        return cu.getResource();
    }

    /**
     * Class object for ICompilationUnit. It is loaded by name on first use and shared by all
     * instances; the check-then-set is unsynchronized, so concurrent first calls may each load it.
     */
    static Class iCompilationUnitClass;

    public Object match(Object object) {
        if (object instanceof ICompilationUnit) {
            return match((ICompilationUnit) object);
        }
        if (object instanceof IAdaptable) {
            IAdaptable adaptable = (IAdaptable) object;
            Class adapterClass = iCompilationUnitClass;
            if (adapterClass == null) {
                try {
                    adapterClass = Class.forName("org.eclipse.jdt.core.ICompilationUnit"); 
                } catch (ClassNotFoundException e) {
                    // Turns the checked lookup failure into an error, since match declares no
                    // checked exceptions.
                    throw new NoClassDefFoundError(e.getMessage());
                }
                iCompilationUnitClass = adapterClass;
            }
            // A null adapter leaves the object unmatched, and the method returns null.
            ICompilationUnit cu = (ICompilationUnit) adaptable.getAdapter(adapterClass);
            if (cu != null)
                return match(cu);
        }

        return null;
    }

}
