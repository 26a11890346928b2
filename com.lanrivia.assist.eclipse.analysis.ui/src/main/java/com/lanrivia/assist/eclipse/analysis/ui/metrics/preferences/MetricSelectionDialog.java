/*
 * Lets the user pick metrics from a filtered list and shows the selected metric's description
 * beneath it, with the filter text highlighted. open passes the metric array to setElements, which
 * only stores it, and createDialogArea later hands it to the list. The list's MetricFilterMatcher
 * keeps the wrapped filter pattern. updateDescription reads that pattern back to mark matches in
 * the description, and runs whenever the filter text or the selection changes. The highlight
 * colour is disposed on close and recreated if the dialog opens again.
 */
package com.lanrivia.assist.eclipse.analysis.ui.metrics.preferences;

import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.metrics.core.MetricManager;
import com.lanrivia.assist.eclipse.analysis.ui.metrics.util.MetricLabelProvider;
import com.lanrivia.common.ui.util.StyledTextHolder;
import org.eclipse.core.text.StringMatcher;
import com.lanrivia.eclipse.debug.Logger;

import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.AbstractElementListSelectionDialog;
import org.eclipse.ui.dialogs.FilteredList;

/**
 * Displays a dialog for choosing metrics
 */
public class MetricSelectionDialog extends AbstractElementListSelectionDialog
{
	/**
	 * super.setElements is never called, so the elements live only here until createDialogArea
	 * gives them to the list.
	 */
	private Object[] fElements;
	/**
	 * Set in createFilteredList; updateDescription reads its pattern.
	 */
	private MetricFilterMatcher filterMatcher;
	private AnalysisItem[] metrics = null;

	private TextViewer fLowerText;
	/**
	 * Pale yellow background for matched text, created against the default display.
	 */
	private Color highlight = new Color(null, 255, 255, 127);

/**
 * @see AbstractElementListSelectionDialog#AbstractElementListSelectionDialog(Shell,ILabelProvider)
 */
public MetricSelectionDialog(Shell parent, ILabelProvider renderer)
{
	super(parent, renderer);
}

/**
 * Constructs a dialog to choose from a list of metrics
 * @param parent The parent shell
 * @param metrics The set of metrics
 */
public MetricSelectionDialog(Shell parent, AnalysisItem[] metrics)
{
	super(parent, new MetricLabelProvider());
	this.metrics = metrics;	
}

/**
 * @see AbstractElementListSelectionDialog#setElements(Object[])
 */
public void setElements(Object[] elements)
{
	fElements = elements;
}

/**
 * @see AbstractElementListSelectionDialog#computeResult()
 */
protected void computeResult()
{
	// The result holds every selected element, not just the first.
	setResult(Arrays.asList(getSelectedElements()));
}

/**
 * Opens the dialog.
 * Initializes the title and message.
 * @see Dialog#open()
 */
public int open()
{
	// An empty filter reaches the matcher as the pattern **, which accepts every metric, so the
	// full list shows at first.
	setMatchEmptyString(true);
	setTitle("Choose a Metric");
	setMessage("&Find a matching metric (? = any character, * = any string)");
	MetricManager.getInstance().getAnalysisItemDescriptors();
	setElements(metrics);
	setSize(80, 18);
	return super.open();
}

/**
 * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(Composite)
 */
protected Control createDialogArea(Composite parent)
{
	Composite contents = (Composite)super.createDialogArea(parent);
	// A previous close disposed the colour, so reopening the same dialog needs a new one.
	if (highlight.isDisposed())
		highlight = new Color(null, 255, 255, 127);
		
	createMessageArea(contents);
	createFilterText(contents);
	createLabel(contents, "&Matching metrics:");
	createFilteredList(contents);
	createLabel(contents, "Metric description:");
	// The description viewer must exist before the list is filled and selected below, because
	// selection changes call updateDescription, which writes to fLowerText.
	createLowerText(contents);
		
	setListElements(fElements);
	List initSelections= getInitialElementSelections();
		
	if (initSelections != null)
		setSelection(initSelections.toArray());
		
	return contents;
}

/**
 * Creates a label
 * @param parent The parent composite
 * @param name The label text
 * @return Label The label, or null if no text was given
 */
protected Label createLabel(Composite parent, String name)
{
	// A null name creates no label, so the layout gets no row for it.
	if (name == null)
		return null;

	Label label = new Label (parent, SWT.NONE);
	label.setText(name);
	return label;
}

/**
 * Creates the read-only text showing the description of the selected metric
 * @param parent The parent composite
 */
protected TextViewer createLowerText(Composite parent)
{
	TextViewer text = new TextViewer(parent, 
		SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.MULTI | SWT.READ_ONLY | SWT.WRAP);
	// This is the same placeholder that updateDescription restores when no metric is selected.
	text.setDocument(new Document("Select a metric to see its description."));
	GridData data = new GridData();
	// Sized to 80 characters by 12 lines of the dialog font, and it grows with the dialog.
	data.widthHint = convertWidthInCharsToPixels(80);
	data.heightHint = convertHeightInCharsToPixels(12);
	data.grabExcessVerticalSpace = true;
	data.grabExcessHorizontalSpace = true;
	data.horizontalAlignment = GridData.FILL;
	data.verticalAlignment = GridData.FILL;
	text.getTextWidget().setLayoutData(data);
	fLowerText = text;
	return text;
}

/**
 * Installs a listener on the filter text that updates the description
 * @param parent The parent composite
 */
protected Text createFilterText(Composite parent)
{
	Text text = super.createFilterText(parent);

	Listener listener= new Listener()
	{
		public void handleEvent(Event e)
		{
			updateDescription();
		}
	};

	// Modify fires on every edit, so the highlights follow the typing even when the selection
	// stays the same.
	text.addListener(SWT.Modify, listener);
	
	return text;
}

/**
 * @see org.eclipse.jface.window.Window#close()
 */
public boolean close()
{
	boolean closed = super.close();
	// If the close is vetoed the dialog stays open, so the colour is kept.
	if (closed)
		highlight.dispose();
	return closed;
}

/**
 * @see AbstractElementListSelectionDialog#handleSelectionChanged()
 */
protected void handleSelectionChanged()
{
	super.handleSelectionChanged();
	updateDescription();
}

private void updateDescription()
{
	// Only the first element folded under the selected row has its description shown.
	int index = getSelectionIndex();

	Object[] elements = getFoldedElements(index);
	if (elements != null && elements.length > 0 && elements[0] instanceof AnalysisItem)
	{
		StyledTextHolder textHolder = new StyledTextHolder(((AnalysisItem) elements[0]).getDescription());
		String text = textHolder.getText();

		String pattern = filterMatcher.wildPattern;
		// Removing the two stars setFilter wrapped around the typed text gives its length: typing
		// cycle makes *cycle*, and 7 - 2 = 5.
		int patternLength = pattern.length() - 2;
		// Filters of one or two characters get no highlighting; a three-character filter such as
		// cyc is the shortest that does.
		if (patternLength > 2)
		{
			// Case is ignored, the same as in the list filter.
			StringMatcher matcher = new StringMatcher(pattern, true, false);
			index = 0;
			int count = 0;
			// With a 100-character text, the search runs to the end at 100.
			int end = text.length();
			StringMatcher.Position pos;
			// At most 16 matches are highlighted, which bounds the work on long descriptions.
			while (count < 16 && index < end && (pos = matcher.find(text, index, end)) != null)
			{
				count++;
				index = pos.getStart();
				if (index > -1)
				{
					// The run is the typed length clamped to the end of the text. A 5-character
					// filter found at 97 in a 100-character text colours only 97 to 99, because
					// min(5, 100 - 97) = 3.
					textHolder.addStyle(new StyleRange(index, Math.min(patternLength, text.length() - index), null, this.highlight));
					// Skipping past the run makes the next search start after it, so the runs
					// never overlap.
					index += patternLength;
				}
			}
		}

		// The plain text is set first, and the styles are then laid over it.
		fLowerText.setDocument(new Document(text));
		try {
			fLowerText.changeTextPresentation(textHolder.getPresentation(), true);
		} catch (RuntimeException e) {
			Logger.log("Error with styled text", e);
		}
	}
	else
	{
		// Reached when nothing is selected or the first folded element is not an AnalysisItem.
		fLowerText.setDocument(new Document("Select a metric to see its description."));
	}
}

/**
 * @see AbstractElementListSelectionDialog#createFilteredList(Composite)
 */
protected FilteredList createFilteredList(Composite parent)
{
	FilteredList list = super.createFilteredList(parent);
		
	filterMatcher = new MetricFilterMatcher();
	// Replaces the list's matcher so that filtering also searches descriptions; fFilteredList is
	// the list just created.
	fFilteredList.setFilterMatcher(filterMatcher);
		
	return list;
}

//---- Matches metrics by name or description ----------------------------------------------------
static private class MetricFilterMatcher implements FilteredList.FilterMatcher
{
	/**
	 * Rebuilt on every setFilter call.
	 */
	private StringMatcher fMatcher;
	/**
	 * Public so that updateDescription can reuse the exact wrapped pattern.
	 */
	public String wildPattern;
	
	public MetricFilterMatcher() {
	}

	/**
	 * @see FilteredList.FilterMatcher#setFilter(String, boolean, boolean)
	 */
	public void setFilter(String pattern, boolean ignoreCase, boolean igoreWildCards)
	{
		// The case and wildcard arguments are not used: matching is always case-insensitive with
		// wildcards on. The added stars let the text match anywhere, so loc becomes *loc*.
		this.wildPattern = new StringBuffer("*").append(pattern).append('*').toString();
		fMatcher = new StringMatcher(this.wildPattern, true, false);
	}

	/**
	 * @see FilteredList.FilterMatcher#match(Object)
	 */
	public boolean match(Object element)
	{
		// Elements that are not an AnalysisItem never pass the filter.
		if (!(element instanceof AnalysisItem))
			return false;

		AnalysisItem metric = (AnalysisItem) element;
		if (fMatcher.match(metric.getName()))
			return true;
		// The description is tried only when the name does not match.
		return fMatcher.match(metric.getDescription());
	}
}
}
