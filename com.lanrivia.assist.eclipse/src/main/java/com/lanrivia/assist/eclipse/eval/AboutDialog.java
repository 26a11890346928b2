/*
 * Builds a modal JFace dialog that describes one product. The shell title comes from the product
 * name. The body holds a bordered banner image loaded from the product's own plugin and a centered
 * label whose multi-line text is assembled by getProductInfo. The button bar holds a single OK
 * button. The product is fixed at construction and is read by every later step.
 */
package com.lanrivia.assist.eclipse.eval;

import com.lanrivia.assist.eclipse.core.CodeProCorePlugin;
import com.lanrivia.common.core.IProduct;
import com.lanrivia.eclipse.analysis.utilities.ui.image.ImageUtil;
import com.lanrivia.jlib.util.JLibUtils;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * A dialog to show information about a product.
 */
public class AboutDialog extends Dialog {

    /**
     * Set once by the constructor and read by configureShell, createDialogArea and getProductInfo.
     */
    private IProduct _product;

    public AboutDialog(Shell parentShell, IProduct product) {
        super(parentShell);
        // Checks that the product argument is non-null before it is stored.
        JLibUtils.checkParameter("product", product != null);
        _product = product;
    }

    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText("About " + _product.getName());
    }

    protected Control createDialogArea(Composite parent) {
        Composite composite = (Composite)super.createDialogArea(parent);
        // Banner
        Label banner = new Label(composite, SWT.BORDER);
        // The image path is resolved against the product's plugin id, not against this plugin.
        banner.setImage(ImageUtil.getImage(ImageUtil.getImageDescriptor(_product.getPluginId(), "icons/misc/banner-cpa.gif")));
        // Product info
        Label label = new Label(composite, SWT.CENTER);
        // Fill and grab horizontally so the centered text is centered across the full dialog
        // width, not just within the label's preferred size.
        label.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL));
        label.setText(getProductInfo());
        return composite;
    }

    /** @see Dialog#createButtonsForButtonBar(Composite) */
    protected void createButtonsForButtonBar(Composite parent) {
        // OK is the default button, so Enter closes the dialog.
        createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
    }

    private String getProductInfo() {
        // 250 is only the initial buffer capacity; the buffer grows past it.
        StringWriter stringWriter = new StringWriter(250);
        PrintWriter writer = new PrintWriter(stringWriter);
        writer.print(_product.getName());
        writer.println();
        writer.print("Version ");
        writer.print(CodeProCorePlugin.getProductFullVersion());
        writer.println();
        writer.print(CodeProCorePlugin.getProductCopyright());
        writer.println();
        if (_product.isNonCommercial()) {
            writer.println();
            writer.println("This product is for non-commercial, academic and home use only.");
        }
        writer.println();
        writer.print("Powered by Eclipse Technology");
        return stringWriter.toString();
    }
}
