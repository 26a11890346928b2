package com.lanrivia.common.core;

/**
 * A product made of several others: it is installed or fully enabled when any of them is, and
 * otherwise answers for its first installed member (or its first member when none is installed).
 */
public class CompositeProduct implements IProduct {

	private final IProduct[] _products;

	public CompositeProduct(IProduct[] products) {
		_products = products;
	}

	private IProduct getPrimary() {
		for (int i = 0; i < _products.length; i++) {
			if (_products[i].isInstalled())
				return _products[i];
		}
		return _products[0];
	}

	public String getName() {
		return getPrimary().getName();
	}

	public String getPluginId() {
		return getPrimary().getPluginId();
	}

	public String getVersion() {
		return getPrimary().getVersion();
	}

	public String getBuild() {
		return getPrimary().getBuild();
	}

	public String getModeName() {
		return getPrimary().getModeName();
	}

	public boolean isInstalled() {
		for (int i = 0; i < _products.length; i++) {
			if (_products[i].isInstalled())
				return true;
		}
		return false;
	}

	public boolean isFullyEnabled() {
		for (int i = 0; i < _products.length; i++) {
			if (_products[i].isFullyEnabled())
				return true;
		}
		return false;
	}

	public boolean isNonCommercial() {
		return getPrimary().isNonCommercial();
	}

	public IProduct getMostEncompassingFullyEnabledPurchasableProduct() {
		return getPrimary().getMostEncompassingFullyEnabledPurchasableProduct();
	}

	public boolean acceptLicenseKey(String key) {
		for (int i = 0; i < _products.length; i++) {
			if (_products[i].acceptLicenseKey(key))
				return true;
		}
		return false;
	}
}
