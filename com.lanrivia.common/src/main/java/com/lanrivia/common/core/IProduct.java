package com.lanrivia.common.core;

/**
 * A product of the suite as the product registry ({@link Products}) describes it: its name, the
 * plug-in it comes with, its version and its licence state.
 */
public interface IProduct {

	/**
	 * Answers a plain name of what the product does.
	 */
	String getName();

	/**
	 * Answers the id of the plug-in the product comes with.
	 */
	String getPluginId();

	/**
	 * Answers the version (major.minor.micro) of the product's plug-in.
	 */
	String getVersion();

	/**
	 * Answers the build (version qualifier) of the product's plug-in.
	 */
	String getBuild();

	/**
	 * Answers the name of the mode the product runs in, for display.
	 */
	String getModeName();

	/**
	 * Answers whether the product's plug-in is installed.
	 */
	boolean isInstalled();

	/**
	 * Answers whether the product is installed and licensed for full use.
	 */
	boolean isFullyEnabled();

	/**
	 * Answers whether the product's licence restricts it to non-commercial use.
	 */
	boolean isNonCommercial();

	/**
	 * Answers the widest fully enabled product that can be bought and that holds this one, or this
	 * product itself when there is none.
	 */
	IProduct getMostEncompassingFullyEnabledPurchasableProduct();

	/**
	 * Offers a licence key for this product; answers whether it was accepted.
	 */
	boolean acceptLicenseKey(String key);
}
