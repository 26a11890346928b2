package com.lanrivia.assist.eclipse.analysis.ui;

import com.lanrivia.common.support.CodeProSupport;
import com.lanrivia.common.ui.support.ISupport;
import com.lanrivia.eclipse.util.PluginUtilities;

import java.net.URL;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.about.InstallationPage;

/**
 * Displays installation information for CodePro.
 */
public class CodeProInstallationPage extends InstallationPage
{
	private ISupport support;
	private String bannerImagePath;
	private Image bannerImage;

	public CodeProInstallationPage()
	{
		// The default banner path is resolved against the plugin of support.getProduct(), not this
		// plugin.
		this(CodeProSupport.getInstance(), "icons/misc/banner-cp-studio.gif");
	}

	/**
	 * This constructor allows the behavior of this page to be customized on a product specific
	 * basis.
	 * 
	 * @param support required
	 * @param bannerImagePath optional
	 */
	protected CodeProInstallationPage(ISupport support, String bannerImagePath)
	{
		// support is required because createControl and getBannerImageDescriptor dereference it.
		// bannerImagePath may be null, which means no banner.
		if (support == null)
		{
			throw new IllegalArgumentException("support argument must not be null");
		}

		this.support = support;
		this.bannerImagePath = bannerImagePath;
	}

	/** @see org.eclipse.ui.about.InstallationPage#createControl(Composite) */
	public void createControl(Composite parent)
	{
		Composite mainPanel = new Composite(parent, SWT.NONE);
		GridLayout mainLayout = new GridLayout();
		mainLayout.marginWidth = 0;
		mainLayout.marginHeight = 0;
		mainPanel.setLayout(mainLayout);
		mainPanel.setLayoutData(new GridData(GridData.FILL_BOTH));

		Composite aboutGroup = new Composite(mainPanel, SWT.BORDER);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		aboutGroup.setLayoutData(data);
		aboutGroup.setLayout(new GridLayout());

		Label bannerLabel = new Label(aboutGroup, SWT.BORDER);
		Image image = getBannerImage();
		// Without an image the label is still created but hidden.
		if (image != null)
		{
			bannerLabel.setImage(image);
			bannerLabel.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL | GridData.HORIZONTAL_ALIGN_CENTER));
		}
		else
		{
			bannerLabel.setLayoutData(new GridData(GridData.FILL_BOTH));
			bannerLabel.setVisible(false);
		}

		Label label = new Label(aboutGroup, SWT.CENTER);
		label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_BEGINNING));
		label.setText(support.getPrefPageInfo());

		label = new Label(mainPanel, SWT.CENTER);
		label.setText("Installed at " + support.getInstallationLocation());
		data = new GridData(GridData.FILL_HORIZONTAL | GridData.GRAB_VERTICAL | GridData.VERTICAL_ALIGN_END);
		// Leaves a 6 pixel gap above the installation line, which aligns to the bottom of the main
		// panel.
		data.verticalIndent = 6;
		label.setLayoutData(data);

		setControl(mainPanel);
	}

	/**
	 * Returns the Image object for the banner. The Image object is cached and disposed of in
	 * {@link #dispose()}.
	 * 
	 * @return Image the image to use with the banner SWT.Label or <code>null</code> if the image
	 *         resource could not be found.
	 */
	protected Image getBannerImage()
	{
		// The image is created lazily and only once. If no descriptor is found, null is returned
		// and the lookup is retried on the next call.
		if (bannerImage == null)
		{
			ImageDescriptor imageDescriptor = getBannerImageDescriptor();
			if (imageDescriptor == null)
			{
				return null;
			}
			// This page owns the image and disposes it in dispose().
			bannerImage = imageDescriptor.createImage();
		}
		return bannerImage;
	}

	/**
	 * Returns the ImageDescriptor for the banner image or <code>null</code> if not found.
	 */
	protected ImageDescriptor getBannerImageDescriptor()
	{
		String pluginId = support.getProduct().getPluginId();
		String imagePath = getBannerImagePath();
		// A null path from a subclass override or from the constructor means no banner.
		if (imagePath == null)
		{
			return null;
		}
		URL bannerImageUrl = PluginUtilities.getUrl(pluginId, imagePath);
		if (bannerImageUrl == null)
		{
			return null;
		}
		return ImageDescriptor.createFromURL(bannerImageUrl);
	}

	/**
	 * Return the banner image path - may be overridden; may be <code>null</code> since
	 * bannerImagePath is optional.
	 */
	protected String getBannerImagePath()
	{
		return bannerImagePath;
	}

	/**
	 * Dispose any resources created by this object
	 */
	public void dispose()
	{
		if (bannerImage != null)
		{
			bannerImage.dispose();
			// Clearing the field makes a later getBannerImage() create a new image instead of
			// returning a disposed one.
			bannerImage = null;
		}
		super.dispose();
	}
}
