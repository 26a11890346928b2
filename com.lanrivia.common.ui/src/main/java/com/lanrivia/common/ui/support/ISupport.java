package com.lanrivia.common.ui.support;

import com.lanrivia.common.core.IProduct;

/**
 * What the product and licence pages show of a product: the product, its related products and
 * where it is installed.
 */
public interface ISupport
{
	/**
	 * @return the product this support describes
	 */
	public IProduct getProduct();

	/**
	 * @return the products shown beside this one, each with its state
	 */
	public IProduct[] getRelatedProducts();

	/**
	 * @return the installed products that are not yet licensed
	 */
	public IProduct[] getProductsToActivate();

	/**
	 * @return the product's name, version, build and mode, one to a line
	 */
	public String getPrefPageInfo();

	/**
	 * @return the folder or file the product's plug-in is installed at
	 */
	public String getInstallationLocation();
}
