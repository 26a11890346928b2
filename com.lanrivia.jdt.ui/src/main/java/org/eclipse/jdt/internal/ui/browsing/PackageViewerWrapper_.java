package org.eclipse.jdt.internal.ui.browsing;

/**
 * The packages view's viewer wrapper, a StructuredViewer that delegates to its flat or its tree viewer
 * (<code>getViewer()</code>), made visible to the project's packages view.
 */
public class PackageViewerWrapper_ extends PackageViewerWrapper {
}
