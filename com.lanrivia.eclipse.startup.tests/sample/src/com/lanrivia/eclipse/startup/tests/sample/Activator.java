/*
 * Empty activator: start and stop do nothing, so only the bundle's state changes.
 */
package com.lanrivia.eclipse.startup.tests.sample;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class Activator implements BundleActivator {
    public void start(BundleContext context) {
    }

    public void stop(BundleContext context) {
    }
}
