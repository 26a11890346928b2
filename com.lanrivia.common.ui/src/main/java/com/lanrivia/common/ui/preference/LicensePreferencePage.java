package com.lanrivia.common.ui.preference;

import com.lanrivia.common.core.IProduct;
import com.lanrivia.common.ui.support.ISupport;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * Shows the licence state of a product and of those to activate, and offers an entered licence
 * key to the chosen product. The product decides: a refused key leaves the page open with an
 * error.
 */
public class LicensePreferencePage extends PreferencePage implements IWorkbenchPreferencePage
{
	private final ISupport support;
	private IProduct[] products;
	private Combo productCombo;
	private Text keyText;
	private Label stateLabel;

	public LicensePreferencePage(ISupport support)
	{
		this.support = support;
		noDefaultAndApplyButton();
	}

	public void init(IWorkbench workbench)
	{
	}

	protected Control createContents(Composite parent)
	{
		products = support.getProductsToActivate();
		if (products.length == 0)
			products = new IProduct[] { support.getProduct() };

		Composite panel = new Composite(parent, SWT.NONE);
		panel.setLayout(new GridLayout(2, false));
		panel.setLayoutData(new GridData(GridData.FILL_BOTH));

		new Label(panel, SWT.NONE).setText("Product:");
		productCombo = new Combo(panel, SWT.READ_ONLY);
		productCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		for (int i = 0; i < products.length; i++)
			productCombo.add(products[i].getName());
		productCombo.select(0);

		new Label(panel, SWT.NONE).setText("State:");
		stateLabel = new Label(panel, SWT.NONE);
		stateLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		new Label(panel, SWT.NONE).setText("Licence key:");
		keyText = new Text(panel, SWT.BORDER);
		keyText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		new Label(panel, SWT.NONE);
		Button activate = new Button(panel, SWT.PUSH);
		activate.setText("Activate");
		activate.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e)
			{
				activate();
			}
		});
		productCombo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e)
			{
				updateState();
			}
		});
		updateState();
		return panel;
	}

	private IProduct getSelectedProduct()
	{
		return products[Math.max(productCombo.getSelectionIndex(), 0)];
	}

	private void updateState()
	{
		stateLabel.setText(getSelectedProduct().getModeName());
	}

	/**
	 * Offers the entered key to the chosen product.
	 *
	 * @return whether the key was accepted
	 */
	private boolean activate()
	{
		String key = keyText.getText().trim();
		if (key.length() == 0) {
			setErrorMessage("Enter a licence key.");
			return false;
		}
		IProduct product = getSelectedProduct();
		boolean accepted = product.acceptLicenseKey(key);
		setErrorMessage(accepted ? null : "The licence key was refused for " + product.getName() + ".");
		updateState();
		return accepted;
	}

	/**
	 * A key left in the field is offered on OK; the page closes only when it is accepted.
	 */
	public boolean performOk()
	{
		if (keyText == null || keyText.getText().trim().length() == 0)
			return true;
		return activate();
	}
}
