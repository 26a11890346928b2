/*
 * Shows a selection dialog that lists audit rules filtered by a wildcard query and displays the
 * chosen rule's description and notes in two tabs, with query matches highlighted. The inner
 * filter matcher turns the filter text into an AND of OR groups of "*sub*" matchers. It tests each
 * rule's name, description or notes according to three check boxes, which count as checked while
 * they do not exist or are disposed. Edits to the filter text, toggles of the boxes and list
 * selection changes all call updateDescription, which reuses the matcher's pattern set to
 * highlight text and pick the tab. createFilteredList installs that matcher, so it must run before
 * setText can be reached.
 */
package com.lanrivia.assist.eclipse.analysis.ui.audit.preferences;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditManager;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule;
import com.lanrivia.assist.eclipse.analysis.ui.CodeProAnalysisUIPlugin;
import com.lanrivia.common.ui.util.StyledTextHolder;
import org.eclipse.core.text.StringMatcher;
import com.lanrivia.eclipse.analysis.utilities.StringUtilities;
import com.lanrivia.eclipse.debug.Logger;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.AbstractElementListSelectionDialog;
import org.eclipse.ui.dialogs.FilteredList;

public class AuditRuleSelectionDialog extends AbstractElementListSelectionDialog {

	/**
	 * Elements handed to the filtered list in createDialogArea, so they must be set before the
	 * dialog area is built.
	 */
	private Object[] fElements;

	/**
	 * Created in createFilteredList and null until then; setText reads its patterns for
	 * highlighting.
	 */
	private AuditRuleFilterMatcher filterMatcher;

	/**
	 * Null when the label-provider constructor is used, in which case open keeps whatever
	 * setElements stored.
	 */
	private AuditRule[] auditRules = null;

	private Button searchName;

	private Button searchDescription;

	private Button searchNotes;

	private TabFolder folder;

	private TextViewer descriptionText;

	private TextViewer noteText;

	/**
	 * Light yellow background for highlighted matches, created with each dialog area and disposed
	 * with its contents.
	 */
	private Color highlight;

	public AuditRuleSelectionDialog(Shell parent, ILabelProvider renderer) {
		super(parent, renderer);
	}

	/**
	 * Rules passed here replace earlier elements when open runs, and are shown with
	 * AuditRuleLabelProvider.
	 */
	public AuditRuleSelectionDialog(Shell parent, AuditRule [] auditRules) {
		super(parent, new AuditRuleLabelProvider());
		this.auditRules = auditRules;
	}

	public void setElements(Object[] elements) {
		fElements = elements;
	}

	protected void computeResult() {
		// The result is the list's current selection in the order getSelectedElements returns it.
		setResult(Arrays.asList(getSelectedElements()));
	}

	public boolean getSearchName() {
		// Falls back to true when the box is absent or disposed, so filtering before the area
		// exists or after it closes searches names.
		if ((this.searchName != null) && !this.searchName.isDisposed())
			return this.searchName.getSelection();
		return true;
	}

	public boolean getSearchDescription() {
		if ((this.searchDescription != null) && !this.searchDescription.isDisposed())
			return this.searchDescription.getSelection();
		return true;
	}

	public boolean getSearchNotes() {
		// Unlike the initial box state, which is unchecked, a missing or disposed box makes notes
		// searchable.
		if ((this.searchNotes != null) && !this.searchNotes.isDisposed())
			return this.searchNotes.getSelection();
		return true;
	}

	public int open() {
		setMatchEmptyString(true);
		setTitle("Choose an Audit Rule");
		setMessage("&Find a matching audit rule (? = any character, * = any string)");

		// Read all rules
		AuditManager.getInstance ().getAnalysisItemDescriptors ();
		// When rules were given to the constructor, they replace any elements set earlier.
		if (auditRules != null)
			setElements (auditRules);
		// Size is given in characters, not pixels.
		setSize(80, 18);

		return super.open();
	}

	protected Control createDialogArea(Composite parent) {
		Composite contents = (Composite) super.createDialogArea(parent);
		// Each call creates a fresh color, and the dispose listener ties its lifetime to the
		// contents composite.
		this.highlight = new Color(parent.getDisplay(), 255, 255, 127);
		contents.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				highlight.dispose();
			}
		});

		// The filter text and search boxes come before the list, and the list installs
		// filterMatcher. The tabs must exist before setListElements, because selection changes
		// then call updateDescription, which writes to both viewers.
		createMessageArea(contents);
		createFilterText(contents);
		createSearchGroup(contents);
		createLabel(contents, "&Matching audit rules:");
		createFilteredList(contents);
		folder = new TabFolder(contents, SWT.NONE);
		folder.setLayoutData(new GridData(GridData.FILL_BOTH));

		TabItem item;

		item = new TabItem(folder, SWT.NONE);
		item.setText("Description");
		item.setControl(createDescriptionPanel(folder));

		item = new TabItem(folder, SWT.NONE);
		item.setText("Notes");
		item.setControl(createNotesPanel(folder));

		// Elements go into the list only now that the list exists; initial selections are applied
		// after them so they can be found.
		setListElements(fElements);
		List initialSelections = getInitialElementSelections();
		if (initialSelections != null) {
			setSelection (initialSelections.toArray());
		}

		return contents;
	}

	protected Label createLabel(Composite parent, String name) {
		// A null name creates no label and returns null.
		if (name == null)
			return null;

		Label label = new Label(parent, SWT.NONE);
		label.setText(name);
		return label;
	}

	/**
	 * Create the group of search options
	 */
	protected void createSearchGroup(Composite parent) {
		Composite group = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 4;
		group.setLayout(layout);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		group.setLayoutData(data);

		// search in
		Label label = new Label(group, SWT.NONE);
		label.setText("Search:");
		label.setLayoutData(new GridData());

		SelectionListener listener = new SelectionAdapter() {
			// The matcher reads the boxes each time it matches, so the current filter is set again
			// to refilter the list with the new box states.
			public void widgetSelected(SelectionEvent e) {
				fFilteredList.setFilter(getFilter());
				updateDescription();
			}
		};

		this.searchName = new Button(group, SWT.CHECK);
		this.searchName.setText("Name");
		this.searchName.setSelection(true);
		this.searchName.setLayoutData(new GridData());
		this.searchName.addSelectionListener(listener);

		this.searchDescription = new Button(group, SWT.CHECK);
		this.searchDescription.setText("Description");
		this.searchDescription.setSelection(true);
		this.searchDescription.setLayoutData(new GridData());
		this.searchDescription.addSelectionListener(listener);

		this.searchNotes = new Button(group, SWT.CHECK);
		this.searchNotes.setText("Notes");
		// Notes start unchecked, so by default only names and descriptions are searched.
		this.searchNotes.setSelection(false);
		this.searchNotes.setLayoutData(new GridData());
		this.searchNotes.addSelectionListener(listener);
	}

	protected Composite createDescriptionPanel(TabFolder parent) {
		Composite panel = new Composite(parent, SWT.NONE);
		panel.setLayout(new GridLayout());

		createDescriptionText(panel);

		return panel;
	}

	protected void createDescriptionText(Composite parent) {
		this.descriptionText = new TextViewer(parent, (SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.WRAP | SWT.READ_ONLY));
		this.descriptionText.setDocument(new Document("Select an audit rule to see its description."));

		GridData data = new GridData();
		// Preferred size of 80 characters by 12 rows; both grab flags let the viewer grow with the
		// tab.
		data.widthHint = convertWidthInCharsToPixels(80);
		data.heightHint = convertHeightInCharsToPixels(12);
		data.grabExcessVerticalSpace = true;
		data.grabExcessHorizontalSpace = true;
		data.horizontalAlignment = GridData.FILL;
		data.verticalAlignment = GridData.FILL;

		this.descriptionText.getTextWidget().setLayoutData(data);
	}

	protected Composite createNotesPanel(TabFolder parent) {
		Composite panel = new Composite(parent, SWT.NONE);
		panel.setLayout(new GridLayout());

		createNotesText(panel);

		return panel;
	}

	protected void createNotesText(Composite parent) {
		this.noteText = new TextViewer(parent, (SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.WRAP | SWT.READ_ONLY));
		this.noteText.setDocument(new Document("Select an audit rule to see its note."));

		GridData data = new GridData();
		data.widthHint = convertWidthInCharsToPixels(80);
		data.heightHint = convertHeightInCharsToPixels(12);
		data.grabExcessVerticalSpace = true;
		data.grabExcessHorizontalSpace = true;
		data.horizontalAlignment = GridData.FILL;
		data.verticalAlignment = GridData.FILL;

		this.noteText.getTextWidget().setLayoutData(data);
	}

	protected Text createFilterText(Composite parent) {
		Text text = super.createFilterText(parent);
		Listener listener = new Listener() {
			public void handleEvent(Event e) {
				updateDescription();
			}
		};

		// Refreshes highlighting on every keystroke, not only when the selection changes.
		text.addListener(SWT.Modify, listener);
		text.setToolTipText(
				  "Patterns can include the following wildcard characters:\n"
				+ "   ? - to match any character, and\n"
				+ "   * - to match any string\n\n"
				+ "In addition, they can contain subpatterns.\n"
				+ "Subpatterns can be and-ed using\n"
				+ "   \"+\", \" \" (space), \" AND \", or an ampersand\n\n"
				+ "Subpatterns can also be or-ed together using\n"
				+ "   \"|\" or \" OR \""
				);
		return text;
	}

	protected void handleSelectionChanged() {
		super.handleSelectionChanged();
		updateDescription();
	}

	/** Called by handleSelectionChanged, by the filter text and by the search options. */
	final void updateDescription() {
		int index = getSelectionIndex();
		// The first element folded under the selected entry is shown; no selection or a non-rule
		// puts back both placeholder texts.
		Object [] elements = getFoldedElements(index);

		if ((elements == null) || (elements.length == 0) || !(elements[0] instanceof AuditRule)) {
			this.descriptionText.setDocument(new Document("Select an audit rule to see its description."));
			this.noteText.setDocument(new Document("Select an audit rule to see its note."));
			return;
		}
		boolean matchedDescription = setText(this.descriptionText, ((AuditRule) elements[0]).getDescription());
		boolean matchedNotes = setText(this.noteText, ((AuditRule) elements[0]).getNotes());
		// Notes tab comes forward only when notes matched and the description did not; otherwise,
		// including when neither matched, the description tab is shown.
		if (matchedNotes && !matchedDescription) {
			this.folder.setSelection(1);
		}
		else {
			this.folder.setSelection (0);
		}
	}

	/** Returns whether the text contained any matches. */
	protected boolean setText(TextViewer viewer, String text) {
		// The holder yields the plain text and collects the style ranges that are later applied as
		// the presentation.
		StyledTextHolder textHolder = new StyledTextHolder(text);
		String plainText = textHolder.getText();

		boolean matched = false;
		String [] patterns = this.filterMatcher.getPatterns();
		for (int k = 0; k < patterns.length; ++k) {
			String pattern = patterns[k];
			// Each pattern is "*sub*", so subtracting 2 gives the length of sub: "*null*" gives 4
			// and is highlighted, while "*ab*" gives 2 and is skipped.
			int patternLength = pattern.length() - 2;
			if (patternLength > 2) {
				// only highlight patterns with more than two characters between the surrounding wildcards

				StringMatcher matcher = new StringMatcher(pattern, true, false);
				int index = 0;
				int count = 0;
				// Search runs to the end of the text.
				int end = plainText.length();
				StringMatcher.Position pos;
				// At most 16 matches per pattern are highlighted, and the search stops at the end
				// of the text or when find returns null.
				while ((count < 16) && (index < end) && ((pos = matcher.find(plainText, index, end)) != null)) {
					++count;
					index = pos.getStart();
					if (index > -1) {
						// this is a match
						matched = true;
						// The range starts at the match and spans sub's length, clipped by
						// Math.min so it never runs past the end of the text.
						textHolder.addStyle(new StyleRange(index, Math.min(patternLength, plainText.length() - index), null, this.highlight));
						// Moving past the highlighted span makes the next find start after this
						// match rather than finding it again.
						index += patternLength;
					}
				}
			}
		}

		// Plain text is installed first, so styles apply to it; if the presentation fails, the
		// error is logged, the text stays unstyled, and the match result is still returned.
		viewer.setDocument(new Document(plainText));
		try {
			viewer.changeTextPresentation(textHolder.getPresentation(), true);
		}
		catch (RuntimeException e) {
			Logger.log("Error with styled text", e);
		}
		return matched;
	}

	protected FilteredList createFilteredList(Composite parent) {
		FilteredList list =  super.createFilteredList(parent);
		// The list calls setFilter on this matcher with the filter text, which rebuilds its
		// matchers and patterns.
		this.filterMatcher = new AuditRuleFilterMatcher();
		this.fFilteredList.setFilterMatcher(this.filterMatcher);
		return list;
	}

	private class AuditRuleFilterMatcher implements FilteredList.FilterMatcher {

		/**
		 * Outer array is ANDed: every group must match; each inner array is ORed: any one matcher
		 * suffices.
		 */
		protected StringMatcher [][] andedMatchers;

		/**
		 * Distinct wildcard patterns from all groups, used only for highlighting; the HashSet
		 * merges duplicates and leaves order unspecified.
		 */
		protected String [] patterns;

		public String [] getPatterns() {
			return this.patterns;
		}

		public void setFilter(String pattern, boolean ignoreCase, boolean ignoreWildCards) {
			HashSet patternSet = new HashSet();
			// Drops a trailing operator or a partly typed keyword, so typing "rule AN" filters as
			// "rule" and not on the fragment.
			pattern = removeTrailingOperators(pattern);
			// Keywords become symbols before splitting: "a OR b AND c" becomes "a|b&c", splits
			// into "a|b" and "c", and yields groups {*a*, *b*} and {*c*}.
			pattern = StringUtilities.replaceAll(pattern, " OR ", "|");
			pattern = StringUtilities.replaceAll(pattern, " AND ", "&");
			String [] andedPatterns = StringUtilities.splitString(pattern, 0, pattern.length(), new String [] {" ", "+", "&"}, true, false);
			int andedCount = andedPatterns.length;
			this.andedMatchers = new StringMatcher [andedCount][];
			for (int andedX = 0; andedX < andedCount; ++andedX) {
				String [] oredPatterns = StringUtilities.splitString(andedPatterns[andedX], 0, andedPatterns[andedX].length(), new String [] {"|"}, true, false);
				int oredCount = oredPatterns.length;
				StringMatcher [] oredMatchers = new StringMatcher[oredCount];
				for (int oredX = 0; oredX < oredCount; ++oredX) {
					// Surrounding stars let each alternative match anywhere in a field.
					String wildPattern = new StringBuffer("*").append(oredPatterns[oredX]).append("*").toString();
					patternSet.add(wildPattern);
					oredMatchers[oredX] = new StringMatcher(wildPattern, true, false);
				}
				this.andedMatchers[andedX] = oredMatchers;
			}
			this.patterns = (String []) patternSet.toArray(new String[patternSet.size ()]);
		}

		public boolean match(Object element) {
			// A rule passes only if every AND group matches; anything that is not a rule is
			// filtered out.
			if (element instanceof AuditRule) {
				AuditRule rule = (AuditRule) element;
				for (int i = 0; i < this.andedMatchers.length; ++i) {
					if (!match(rule, this.andedMatchers[i]))
						return false;
				}
				return true;
			}

			return false;
		}

		private boolean match(AuditRule rule, StringMatcher [] matchers) {
			int length = matchers.length;
			// An empty group places no constraint on the rule.
			if (length == 0)
				// no alternatives to match
				return true;

			for (int i = 0; i < length; ++i) {
				// A matcher succeeds if it matches any field whose box is enabled; the boxes are
				// read on each call.
				if ((getSearchName() && matchers[i].match(rule.getName())) ||
					(getSearchDescription() && matchers[i].match(rule.getDescription())) ||
					(getSearchNotes() && matchers[i].match(rule.getNotes()))) {
					return true;
				}
			}
			return false;
		}

		/**
		 * Strips at most one suffix per call, checked in the order below; for example " AND "
		 * loses five characters and " O" loses two.
		 */
		private String removeTrailingOperators(String string) {
			int length = string.length();
			if (length == 0)
				return string;

			char last = string.charAt(length - 1);
			if ((last == ' ') || (last == '+') || (last == '&') || (last == '|')) {
				return string.substring(0, length - 1);
			}
			if (string.endsWith(" A") || string.endsWith(" O")) {
				return string.substring(0, length - 2);
			}
			if (string.endsWith(" AN") | string.endsWith(" OR")) {
				return string.substring(0, length - 3);
			}
			if (string.endsWith(" AND") | string.endsWith(" OR ")) {
				return string.substring(0, length - 4);
			}
			if (string.endsWith(" AND ")) {
				return string.substring(0, length - 5);
			}

			return string;
		}

	}

	private static class AuditRuleLabelProvider extends LabelProvider {

		public Image getImage(Object element) {
			if ( !(element instanceof AuditRule ))
				return null;

			AuditRule rule = (AuditRule)element;

			// Icon depends on severity and on the two auto-resolution flags.
			return CodeProAnalysisUIPlugin.getRuleImage (rule.getSeverity(), rule.getCanBeAutoResolved(), rule.getAutoResolutionEnabled ());
		}

		public String getText(Object element) {
			// Non-rule elements get a placeholder text and, in getImage, no icon.
			if ( !(element instanceof AuditRule ))
				return "<not an audit rule>";

			AuditRule rule = (AuditRule) element;
			return rule.getName();
		}

 	};

}
