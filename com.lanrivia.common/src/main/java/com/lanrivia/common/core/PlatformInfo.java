package com.lanrivia.common.core;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

/**
 * Names and versions of the IDE the plug-ins run in.
 */
public final class PlatformInfo {

	private static final String UNKNOWN_IDE_NAME = "Unknown IDE";

	private PlatformInfo() {
	}

	/**
	 * Answers the name of the running product, or "Unknown IDE".
	 */
	public static String getIDEName() {
		org.eclipse.core.runtime.IProduct product = Platform.getProduct();
		return product != null && product.getName() != null ? product.getName() : UNKNOWN_IDE_NAME;
	}

	/**
	 * Answers the version of the bundle that defines the running product, or of the platform
	 * runtime when no product runs.
	 */
	public static String getIDEVersionString() {
		org.eclipse.core.runtime.IProduct product = Platform.getProduct();
		Bundle bundle = product != null ? product.getDefiningBundle() : null;
		if (bundle == null)
			bundle = Platform.getBundle(Platform.PI_RUNTIME);
		return bundle.getVersion().toString();
	}
}
