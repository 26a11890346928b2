/*
 * Builds one shared support object for the installed CodePro product, which reports related
 * products to offer, trimmed by which higher products are fully enabled, and products to activate,
 * trimmed by whether Analytix is installed.
 */
package com.lanrivia.common.support;

import com.lanrivia.common.core.IProduct;
import com.lanrivia.common.core.Products;
import com.lanrivia.common.ui.support.CommonSupport;

import java.util.ArrayList;
import java.util.List;

public class CodeProSupport extends CommonSupport {
	
	private static CodeProSupport UniqueInstance;

	private CodeProSupport() {
		super(Products.getInstalledCodePro(), "@BuildNum@");
	}
	
	public static CodeProSupport getInstance() {
		// Created on the first call and reused by every later call.
		if (UniqueInstance == null) {
			UniqueInstance = new CodeProSupport();
		}
		return UniqueInstance;
	}

	@Override
	public IProduct[] getRelatedProducts() {
		final ArrayList<IProduct> prods = new ArrayList<IProduct>();
		prods.add(Products.CODEPRO_SERVER);
		
		// Each lower product is added only while the one above is not fully enabled; for example,
		// server and studio not fully enabled but Analytix fully enabled gives server, studio,
		// Analytix, PlusPak.
		if (!Products.CODEPRO_SERVER.isFullyEnabled()) {
			prods.add(Products.CODEPRO_STUDIO);
			
			if (!Products.CODEPRO_STUDIO.isFullyEnabled()) {
				prods.add(Products.CODEPRO_ANALYTIX);
				
				if (!Products.CODEPRO_ANALYTIX.isFullyEnabled()) {
					prods.add(Products.ECLIPSEPRO_AUDIT);
					prods.add(Products.ECLIPSEPRO_TEST);			
				}
				prods.add(Products.CODEPRO_PLUSPAK);
			}
		}
		return prods.toArray(new IProduct[prods.size()]);
	}

	@Override
	public IProduct[] getProductsToActivate() {
		final List<IProduct> result = new ArrayList<IProduct>();
		addProductToActivate(result, Products.CODEPRO_STUDIO);
		addProductToActivate(result, Products.CODEPRO_ANALYTIX);
		addProductToActivate(result, Products.CODEPRO_PLUSPAK);
		// Audit and test are offered for activation only when Analytix is not installed.
		if (!Products.CODEPRO_ANALYTIX.isInstalled()) {
			addProductToActivate(result, Products.ECLIPSEPRO_AUDIT);
			addProductToActivate(result, Products.ECLIPSEPRO_TEST);
		}
		return (IProduct[]) result.toArray(new IProduct[result.size()]);
	}

}
