/*
 * Keeps one lazily created support object, built over a composite of seven products, that reports
 * which products to list as related and which to offer for activation. getRelatedProducts walks a
 * tiered chain and adds lower tiers only while the higher product is not fully enabled.
 * getProductsToActivate passes a fixed order of candidates to the inherited addProductToActivate.
 */
package com.lanrivia.common.support;

import com.lanrivia.common.core.CompositeProduct;
import com.lanrivia.common.core.IProduct;
import com.lanrivia.common.core.Products;
import com.lanrivia.common.ui.support.CommonSupport;

import java.util.ArrayList;
import java.util.List;

public class CodeCoverageSupport extends CommonSupport {

	private static CodeCoverageSupport UniqueInstance = null;
	
	private CodeCoverageSupport() {
		super(new CompositeProduct(new IProduct[] {
				Products.CODEPRO_STUDIO, 
				Products.CODEPRO_ANALYTIX, 
				Products.ECLIPSEPRO_AUDIT,
				Products.ECLIPSEPRO_TEST,
				Products.WINDOWTESTER_PRO, 
				Products.WINDOWTESTER_SWT,
				Products.WINDOWTESTER_SWING}), "@BuildNum@");  //$NON-NLS-1$
	}
	
	/**
	 * Creates the instance on the first call and returns that same object afterwards.
	 */
	public static CodeCoverageSupport getInstance() {
		if (UniqueInstance == null) {
			UniqueInstance = new CodeCoverageSupport();
		}
		return UniqueInstance;
	}
	
	public IProduct[] getRelatedProducts() {
		ArrayList products = new ArrayList();
		// CodePro Server
		products.add(Products.CODEPRO_SERVER); 
		// For example, if the server is fully enabled, only the server is added from this chain,
		// and the WindowTester tiers follow.
		if (!Products.CODEPRO_SERVER.isFullyEnabled()) {
			// CodePro Studio
			products.add(Products.CODEPRO_STUDIO);
			if (!Products.CODEPRO_STUDIO.isFullyEnabled()) {
				// CodePro Analytix
				products.add(Products.CODEPRO_ANALYTIX);
				// The audit and test products are added only when neither the studio nor the
				// analytix tier is fully enabled.
				if (!Products.CODEPRO_ANALYTIX.isFullyEnabled()) {
					products.add(Products.ECLIPSEPRO_AUDIT);
					products.add(Products.ECLIPSEPRO_TEST);
				}
				// CodePro Plus-Pak
				products.add(Products.CODEPRO_PLUSPAK);
			}
		}
		products.add(Products.WINDOWTESTER_PRO);
		// The SWING and SWT products are added only when WindowTester Pro is not fully enabled.
		if (!Products.WINDOWTESTER_PRO.isFullyEnabled())
		{
			products.add(Products.WINDOWTESTER_SWING);
			products.add(Products.WINDOWTESTER_SWT);
		}
		return (IProduct[])products.toArray(new IProduct[products.size()]);
	}

	public IProduct[] getProductsToActivate() {
		List result = new ArrayList();
		addProductToActivate(result, Products.CODEPRO_STUDIO);
		addProductToActivate(result, Products.CODEPRO_ANALYTIX);
		addProductToActivate(result, Products.CODEPRO_PLUSPAK);
		// The audit and test products are offered only when analytix is not installed.
		if (!Products.CODEPRO_ANALYTIX.isInstalled()) {
			addProductToActivate(result, Products.ECLIPSEPRO_AUDIT);
			addProductToActivate(result, Products.ECLIPSEPRO_TEST);
		}
		addProductToActivate(result, Products.WINDOWTESTER_PRO);
		addProductToActivate(result, Products.WINDOWTESTER_SWING);
		addProductToActivate(result, Products.WINDOWTESTER_SWT);
	    return (IProduct[]) result.toArray(new IProduct[result.size()]);
	}
}
