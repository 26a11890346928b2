/*
 * Keeps a fixed registry of products, each a display name paired with the id of the plug-in it
 * comes with. Installation, version and build are read from the running platform on every call, so
 * they follow bundles as they come and go. Licence state never changes: no product is fully
 * enabled or non-commercial, and every key is refused. One array lists the products for callers,
 * and another picks the installed Java developer tool in a set order.
 */
package com.lanrivia.common.core;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.Version;

/**
 * The product registry. No product is ever fully enabled or licensed, and every licence key is
 * refused; each product answers under a plain name of what it does.
 */
public final class Products {

	/**
	 * Three products share this id, so the platform reports them installed or missing together.
	 */
	private static final String MAIN_PLUGIN_ID = "com.lanrivia.assist.eclipse";

	public static final IProduct CODEPRO_ANY = new Product("Java Developer Tools", MAIN_PLUGIN_ID);
	public static final IProduct CODEPRO_STUDIO = new Product("Java Developer Tools Suite", MAIN_PLUGIN_ID);
	public static final IProduct CODEPRO_ANALYTIX = new Product("Java Code Analysis Tools", "com.lanrivia.assist.eclipse.analysis");
	public static final IProduct CODEPRO_PLUSPAK = new Product("Java Productivity Tools", MAIN_PLUGIN_ID);
	public static final IProduct CODEPRO_SERVER = new Product("Team Analysis Server", "com.lanrivia.assist.server");
	public static final IProduct ECLIPSEPRO_AUDIT = new Product("Code Audit and Metrics", "com.lanrivia.assist.eclipse.analysis");
	public static final IProduct ECLIPSEPRO_TEST = new Product("JUnit Test Generation", "com.lanrivia.assist.eclipse.junit");
	public static final IProduct CODE_COVERAGE = new Product("Code Coverage", "com.lanrivia.assist.eclipse.coverage");
	public static final IProduct WINDOWTESTER_PRO = new Product("GUI Test Recorder", "com.lanrivia.guitest");
	public static final IProduct WINDOWTESTER_SWT = new Product("SWT GUI Test Recorder", "com.lanrivia.guitest.swt");
	public static final IProduct WINDOWTESTER_SWING = new Product("Swing GUI Test Recorder", "com.lanrivia.guitest.swing");

	/**
	 * Holds ten of the eleven constants. The developer-tools fallback is left out, so
	 * getAllProducts never returns it.
	 */
	private static final IProduct[] ALL_PRODUCTS = {
		CODEPRO_SERVER, CODEPRO_STUDIO, CODEPRO_ANALYTIX, CODEPRO_PLUSPAK, ECLIPSEPRO_AUDIT, ECLIPSEPRO_TEST,
		CODE_COVERAGE, WINDOWTESTER_PRO, WINDOWTESTER_SWT, WINDOWTESTER_SWING};

	/**
	 * The order decides getInstalledCodePro's answer. The first entry shares the main plug-in id
	 * with the productivity entry, so when that plug-in is present the first entry is answered
	 * ahead of it.
	 */
	private static final IProduct[] CODEPRO_PRODUCTS = {
		CODEPRO_STUDIO, CODEPRO_ANALYTIX, CODEPRO_PLUSPAK, ECLIPSEPRO_AUDIT, ECLIPSEPRO_TEST};

	private Products() {
	}

	/**
	 * Answers every product the registry knows.
	 */
	public static IProduct[] getAllProducts() {
		// Returns a copy so callers cannot reorder or overwrite the registry's array. The product
		// objects themselves are shared.
		return (IProduct[]) ALL_PRODUCTS.clone();
	}

	/**
	 * Answers the first installed product of the Java developer tools, or {@link #CODEPRO_ANY}.
	 */
	public static IProduct getInstalledCodePro() {
		// Answers the first entry, in array order, whose plug-in is present.
		for (int i = 0; i < CODEPRO_PRODUCTS.length; i++) {
			if (CODEPRO_PRODUCTS[i].isInstalled())
				return CODEPRO_PRODUCTS[i];
		}
		// Reached only when the main plug-in was not found, so this fallback, which uses the same
		// id, reports itself as not installed.
		return CODEPRO_ANY;
	}

	private static final class Product implements IProduct {

		private final String _name;
		private final String _pluginId;

		Product(String name, String pluginId) {
			_name = name;
			_pluginId = pluginId;
		}

		public String getName() {
			return _name;
		}

		public String getPluginId() {
			return _pluginId;
		}

		/**
		 * Drops the qualifier, so a bundle version of 3.2.1.qualifier gives "3.2.1".
		 */
		public String getVersion() {
			Version version = getBundle().getVersion();
			return version.getMajor() + "." + version.getMinor() + "." + version.getMicro();
		}

		public String getBuild() {
			return getBundle().getVersion().getQualifier();
		}

		/**
		 * The installed plug-in of the product, else the registry's own bundle.
		 */
		private Bundle getBundle() {
			// A missing product reports the registry bundle's version and build instead of
			// failing.
			Bundle bundle = Platform.getBundle(_pluginId);
			return bundle != null ? bundle : FrameworkUtil.getBundle(Products.class);
		}

		public String getModeName() {
			// Installed products say "Not licensed", since no product is ever fully enabled here.
			return isInstalled() ? "Not licensed" : "Not installed";
		}

		public boolean isInstalled() {
			return Platform.getBundle(_pluginId) != null;
		}

		public boolean isFullyEnabled() {
			return false;
		}

		public boolean isNonCommercial() {
			return false;
		}

		public IProduct getMostEncompassingFullyEnabledPurchasableProduct() {
			// No product is fully enabled, so none encompasses this one.
			return this;
		}

		public boolean acceptLicenseKey(String key) {
			return false;
		}

		public String toString() {
			return _name;
		}
	}
}
