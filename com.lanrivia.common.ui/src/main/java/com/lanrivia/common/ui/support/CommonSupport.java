package com.lanrivia.common.ui.support;

import com.lanrivia.common.core.IProduct;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

/**
 * The support shared by the products: subclasses name the related products and those to
 * activate.
 */
public abstract class CommonSupport implements ISupport
{
	private final IProduct product;
	private final String buildNum;

	protected CommonSupport(IProduct product, String buildNum)
	{
		this.product = product;
		this.buildNum = buildNum;
	}

	public IProduct getProduct()
	{
		return product;
	}

	/**
	 * @return the build given at construction, or the product's own build where that is a token
	 *         that no build replaced
	 */
	protected String getBuildNum()
	{
		if (buildNum == null || buildNum.startsWith("@"))
			return product.getBuild();
		return buildNum;
	}

	public abstract IProduct[] getRelatedProducts();

	public abstract IProduct[] getProductsToActivate();

	/**
	 * Adds the product to the list when it is installed and not fully enabled.
	 */
	protected void addProductToActivate(List result, IProduct product)
	{
		if (product.isInstalled() && !product.isFullyEnabled() && !result.contains(product))
			result.add(product);
	}

	public String getPrefPageInfo()
	{
		StringBuffer buffer = new StringBuffer();
		buffer.append(product.getName()).append('\n');
		buffer.append("Version: ").append(product.getVersion()).append('\n');
		buffer.append("Build: ").append(getBuildNum()).append('\n');
		buffer.append("Mode: ").append(product.getModeName());
		return buffer.toString();
	}

	public String getInstallationLocation()
	{
		Bundle bundle = Platform.getBundle(product.getPluginId());
		if (bundle == null)
			return "(not installed)";
		try {
			File file = FileLocator.getBundleFile(bundle);
			return file.getAbsolutePath();
		} catch (IOException e) {
			return bundle.getLocation();
		}
	}
}
