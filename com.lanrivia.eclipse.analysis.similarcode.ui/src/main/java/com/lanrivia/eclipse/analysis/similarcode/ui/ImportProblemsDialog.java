/*
 * JFace dialog that shows the problems found while importing a result set and lets the user
 * continue or abandon the import, with OK meaning continue. createDialogArea builds a bold
 * heading, then an alphabetical list of missing workspace resources with a sentence on how many
 * matches and locations will be discarded, then a list of format violations. The bold font it
 * creates belongs to the dialog and is disposed together with the dialog area.
 */
package com.lanrivia.eclipse.analysis.similarcode.ui;

import com.lanrivia.eclipse.analysis.similarcode.external.ImportingResult;
import com.lanrivia.eclipse.analysis.similarcode.util.StringUtils;
import com.lanrivia.util.EnglishNumericFormatter;

import java.text.MessageFormat;
import java.util.Arrays;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;

public class ImportProblemsDialog extends Dialog {

	private final static EnglishNumericFormatter LOCATION_COUNT_FORMATTER = new EnglishNumericFormatter("location", "locations");
	private final static EnglishNumericFormatter MATCH_COUNT_FORMATTER = new EnglishNumericFormatter("match", "matches");
	
	/**
	 * Indexed as row*3+column, where the row classifies discarded whole matches and the column
	 * discarded locations, each as none, one or many; {0} receives the match count and {1} the
	 * location count, and entry 0 is the none/none case.
	 */
	private final static String[] DISCARDED_MESSAGES = new String[]{
		"Nothing will be discarded, you are lucky. (Cannot happen, though.)",
		"{1} matched location will be discarded.",
		"{1} matched locations will be discarded.",
		"{0} match will be discarded.",
		"{0} entire match and {1} matched location will be discarded.",
		"{0} entire match and {1} matched locations will be discarded.",
		"{0} matches will be discarded.",
		"{0} entire matches and {1} matched location will be discarded.",
		"{0} entire matches and {1} matched locations will be discarded." };

	/**
	 * Supplies every count and list shown; it is read only while the dialog area is built.
	 */
	private final ImportingResult result;
	/**
	 * Created by createBoldFont and disposed, then set to null, when the dialog area is disposed.
	 */
	private Font boldFont;

	protected ImportProblemsDialog(Shell parentShell, ImportingResult result) {
		super(parentShell);
		this.result = result;
	}

	/**
	 * @see org.eclipse.jface.dialogs.Dialog#createButtonsForButtonBar(org.eclipse.swt.widgets.Composite)
	 */
	protected void createButtonsForButtonBar(Composite parent) {
		// Cancel is labelled as rejecting the import and OK, the default button, as continuing;
		// callers compare the open() return code with OK_ID.
		createButton(parent, IDialogConstants.CANCEL_ID,
				"Don't import", false);
		createButton(parent, IDialogConstants.OK_ID,
				"Continue importing", true);
	}
	/**
	 * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
	 */
	protected Control createDialogArea(Composite parent) {
		getShell().setText("Importing Problems");
		Composite composite = (Composite) super.createDialogArea(parent);
		// The bold font has to exist before the heading label below uses it.
		createBoldFont(composite);
		
		Label topLabel = new Label(composite, SWT.NONE);
		topLabel.setText("The file can be imported but some problems will be encountered. Please glance through them and decide if you want to continue importing.");
		topLabel.setFont(boldFont);
	
		// The missing-resource list and the discard summary appear only when the result reports
		// missing resources.
		if(!result.hasMissingResources()) {
			// we do not need this stuff
		} else{
			Label label = new Label(composite, SWT.NONE);
			label.setText("The following referenced resources are misssing in your workspace:");
			Composite subcomposite = createIndentedComposite(composite);
			// V_SCROLL lets a long list scroll inside its indented block.
			List list = new List(subcomposite, SWT.V_SCROLL);
			String[] missingResources = StringUtils.duplicateStringArray(result.getMissingResources());
			Arrays.sort(missingResources);
			for (int i = 0; i < missingResources.length; i++) {
				list.add(missingResources[i]);
			}
			Label messageLabel = new Label(subcomposite, SWT.NONE);
			
			// row: discarded matches (none/one/many), column: discarded locations (none/one/many)
			int messageIndex = classify(result.getDiscardedMatches()) * 3 + classify(result.getDiscardedLocations());
			String message = DISCARDED_MESSAGES[messageIndex];
			messageLabel.setText(
				MessageFormat.format(message,
					new Object[]{
						new Integer(result.getDiscardedMatches()),
						new Integer(result.getDiscardedLocations())}));
		}
		if(result.hasViolations()){
			Label label = new Label(composite, SWT.NONE);
			label.setText("File format is violated:");
			Composite subcomposite = createIndentedComposite(composite);
			List list = new List(subcomposite, SWT.V_SCROLL);
			// Violations are listed in the order collapseDuplicatesInStringArray returns them,
			// without sorting.
			String[] items = StringUtils.collapseDuplicatesInStringArray(result.getViolations());
			
			for (int i = 0; i < items.length; i++) {
				list.add(items[i]);
			}
			return composite;
		}
		
		return composite;
	}
	
	/**
	 * Maps zero to 0, one to 1 and every other value, negatives included, to 2, so the table index
	 * computed from two results stays between 0 and 8.
	 */
	private int classify(int x){
		if(x == 0)
			return 0;
		else if(x == 1)
			return 1;
		else
			return 2;
	}

	private void createBoldFont(Control control) {
		Font dialogFont = JFaceResources.getDialogFont();
		// Only the first FontData entry of the dialog font is restyled bold and used to build a
		// new Font on the same device.
		FontData fontData = dialogFont.getFontData()[0];
		fontData.setStyle(SWT.BOLD);
		boldFont = new Font(dialogFont.getDevice(), fontData);
		// An SWT Font holds a native resource, so it is disposed when the given control is
		// disposed and not left to garbage collection.
		control.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				boldFont.dispose();
				boldFont = null;
			}});
	}
	

	private Composite createIndentedComposite(Composite composite) {
		Composite subcomposite = new Composite(composite, SWT.NONE);
		subcomposite.setLayout(new GridLayout());
		GridData indent = new GridData(GridData.FILL_BOTH);
		// Seven horizontal dialog units are converted to pixels from the dialog's font metrics, so
		// the indent scales with the font.
		indent.horizontalIndent = convertHorizontalDLUsToPixels(7);
		subcomposite.setLayoutData(indent);
		return subcomposite;
	
	}

}
