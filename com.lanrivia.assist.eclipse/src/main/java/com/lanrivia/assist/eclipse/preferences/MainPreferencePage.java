/*
 * Main product preference page, configured through its superclass with the support singleton and a
 * banner image path.
 */
package com.lanrivia.assist.eclipse.preferences;

import com.lanrivia.common.support.CodeProSupport;
import com.lanrivia.common.ui.preference.ProductPreferencePage;

public class MainPreferencePage extends ProductPreferencePage {

	/**
	 * Creates the main CodePro preference page.
	 */
	public MainPreferencePage() {
		super(CodeProSupport.getInstance(), "icons/misc/banner-cpa.gif"); // NON-NLS-1
	}
}
