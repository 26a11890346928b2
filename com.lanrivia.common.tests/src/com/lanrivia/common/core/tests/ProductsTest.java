package com.lanrivia.common.core.tests;

import static org.junit.Assert.*;

import org.junit.Test;

import com.lanrivia.common.core.CompositeProduct;
import com.lanrivia.common.core.IProduct;
import com.lanrivia.common.core.Products;

public class ProductsTest {

	/**
	 * No product is fully enabled, every licence key is refused (a composite too), and a product
	 * answers its own plain name where the widest enabled product is asked for.
	 */
	@Test
	public void noProductIsEnabledAndEveryKeyIsRefused() {
		IProduct[] products = Products.getAllProducts();
		assertTrue(products.length > 0);
		for (int i = 0; i < products.length; i++) {
			assertFalse(products[i].getName(), products[i].isFullyEnabled());
			assertFalse(products[i].acceptLicenseKey("AAAA-BBBB-CCCC-DDDD"));
			assertSame(products[i], products[i].getMostEncompassingFullyEnabledPurchasableProduct());
		}
		IProduct composite = new CompositeProduct(products);
		assertFalse(composite.isFullyEnabled());
		assertFalse(composite.acceptLicenseKey(""));
		assertEquals("Code Audit and Metrics", Products.ECLIPSEPRO_AUDIT.getMostEncompassingFullyEnabledPurchasableProduct().getName());
		// The GUI test recorder is no bundle of this build, so it is neither installed nor licensed.
		assertFalse(Products.WINDOWTESTER_PRO.isInstalled());
		assertEquals("Not installed", Products.WINDOWTESTER_PRO.getModeName());
	}
}
