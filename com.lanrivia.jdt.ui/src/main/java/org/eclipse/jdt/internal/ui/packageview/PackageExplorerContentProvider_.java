/*
 * Adapts constructor signatures to PackageExplorerContentProvider. Only provideMembers reaches the
 * superclass, and the part, provideWorkingCopy and is32 arguments are not kept. The no-argument
 * form turns members on.
 */
package org.eclipse.jdt.internal.ui.packageview;

public class PackageExplorerContentProvider_ extends PackageExplorerContentProvider {

    public PackageExplorerContentProvider_() {
        this(null, true, true);
    }

    public PackageExplorerContentProvider_(PackageExplorerPart part, boolean provideMembers, boolean provideWorkingCopy) {
        super(provideMembers);
    }

    public PackageExplorerContentProvider_(PackageExplorerPart part, boolean provideMembers, boolean provideWorkingCopy,
            boolean is32) {
        super(provideMembers);
    }
}
