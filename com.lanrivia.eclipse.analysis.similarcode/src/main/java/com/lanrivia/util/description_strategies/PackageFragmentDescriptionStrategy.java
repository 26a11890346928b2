/*
 * Recognizes Java package fragments, either directly or through Eclipse adaptation, and describes
 * them as "package" followed by the fragment's element name. Matched values are the fragments
 * themselves. The formatting methods cast to IPackageFragment, so they expect those values.
 */
package com.lanrivia.util.description_strategies;

import com.lanrivia.util.NameUtils;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jdt.core.IPackageFragment;

public class PackageFragmentDescriptionStrategy extends DescriptionStrategy {

    public Object match(IPackageFragment cu) {
        return cu;
    }

    public String formatSingle(Object object) {
        return "package " + formatPure(object); 
    }

    public String formatPure(Object object) {
        IPackageFragment pf = (IPackageFragment) object;
        return pf.getElementName();
    }

    public String formatCommonName(Object[] objects) {
        return "packages"; 
    }

    public String formatCommonDescription(Object[] objects) {
        // Example: two objects give "2 packages", and one gives "1 package".
        return NameUtils.formatNumeral(objects.length, "package", "packages"); 
    }

    /**
     * Class object for IPackageFragment, looked up by name on first use and then cached for all
     * instances.
     */
    static Class iPackageFragmentClass;

    public Object match(Object object) {
        if (object instanceof IPackageFragment) {
            return (IPackageFragment) object;
        }
        if (object instanceof IAdaptable) {
            IAdaptable adaptable = (IAdaptable) object;
            Class adapterClass = iPackageFragmentClass;
            if (adapterClass == null) {
                try {
                    adapterClass = Class.forName("org.eclipse.jdt.core.IPackageFragment"); 
                } catch (ClassNotFoundException e) {
                    // Turns the checked lookup failure into an error, since match declares no
                    // checked exceptions.
                    throw new NoClassDefFoundError(e.getMessage());
                }
                iPackageFragmentClass = adapterClass;
            }
            // Objects without an IPackageFragment adapter fall through to a null result.
            IPackageFragment pf = (IPackageFragment) adaptable.getAdapter(adapterClass);
            if (pf != null)
                return pf;
        }
        return null;
    }
}
