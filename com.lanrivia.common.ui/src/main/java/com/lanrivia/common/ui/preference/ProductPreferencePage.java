/*
 * Builds a preference page that shows information and has nothing to edit, using an ISupport.
 * createContents asks the support for the product's plug-in id, its info text and its related
 * products, and stacks them in one column. The page creates the banner image itself and frees it
 * in dispose. The defaults and apply buttons are removed because the page has no values to change.
 */
package com.lanrivia.common.ui.preference;

import com.lanrivia.common.core.IProduct;
import com.lanrivia.common.ui.support.ISupport;
import com.lanrivia.eclipse.util.PluginUtilities;

import java.net.URL;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * The main page of a product: its banner, its name, version, build and mode, and the state of
 * the products related to it.
 */
public class ProductPreferencePage extends PreferencePage implements IWorkbenchPreferencePage
{
	private final ISupport support;
	private final String bannerImagePath;
	/**
	 * Set in createContents only when a banner path is given, resolves to a URL and loads;
	 * otherwise it stays null. It is freed in dispose.
	 */
	private Image bannerImage;

	/**
	 * @param support required
	 * @param bannerImagePath the banner, relative to the product's plug-in; optional
	 */
	public ProductPreferencePage(ISupport support, String bannerImagePath)
	{
		this.support = support;
		this.bannerImagePath = bannerImagePath;
		noDefaultAndApplyButton();
	}

	public void init(IWorkbench workbench)
	{
	}

	protected ISupport getSupport()
	{
		return support;
	}

	protected Control createContents(Composite parent)
	{
		Composite panel = new Composite(parent, SWT.NONE);
		panel.setLayout(new GridLayout());
		panel.setLayoutData(new GridData(GridData.FILL_BOTH));

		// A missing path, a URL that does not resolve, or an image that fails to load each leave
		// the banner out. createImage(false) returns null instead of a default image.
		if (bannerImagePath != null) {
			URL url = PluginUtilities.getUrl(support.getProduct().getPluginId(), bannerImagePath);
			if (url != null) {
				bannerImage = ImageDescriptor.createFromURL(url).createImage(false);
				if (bannerImage != null)
					new Label(panel, SWT.NONE).setImage(bannerImage);
			}
		}
		new Label(panel, SWT.NONE).setText(support.getPrefPageInfo());

		IProduct[] related = support.getRelatedProducts();
		// The products group is added only when there is at least one related product; each
		// related product gets its name and its mode side by side in the two-column grid.
		if (related.length > 0) {
			Group group = new Group(panel, SWT.NONE);
			group.setText("Products");
			group.setLayout(new GridLayout(2, false));
			group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			for (int i = 0; i < related.length; i++) {
				new Label(group, SWT.NONE).setText(related[i].getName());
				new Label(group, SWT.NONE).setText(related[i].getModeName());
			}
		}
		return panel;
	}

	public void dispose()
	{
		// The label does not free the SWT image, so the page disposes it itself. Nulling the field
		// keeps a second dispose call from disposing the image again.
		if (bannerImage != null)
			bannerImage.dispose();
		bannerImage = null;
		super.dispose();
	}
}
