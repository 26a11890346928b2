package com.lanrivia.eclipse.mail.ui.preferences;

import com.lanrivia.assist.eclipse.core.ui.CodeProUI;
import com.lanrivia.eclipse.analysis.utilities.ui.dialog.YesNoPrompter;
import com.lanrivia.eclipse.analysis.utilities.ui.help.HelpUtilities;
import com.lanrivia.eclipse.mail.core.AddressBook;
import com.lanrivia.eclipse.mail.core.AddressMapping;
import com.lanrivia.eclipse.mail.core.MailPreferences;
import com.lanrivia.eclipse.mail.export.AddressBookExporter;
import com.lanrivia.eclipse.mail.export.AddressBookImporter;

import java.io.File;

import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * Preference page to configure e-mail address mappings.
 */
public class MailAddressesPreferencePage extends PreferencePage implements IWorkbenchPreferencePage
{

	// Instance data

	/* The list of Address Mappings */
	AddressMapping[] addressMappings;

	/* Field to enter in the domain used for authors with unmapped email addresses */
	private Text defaultDomain;

	/* Field to enter in the email address to use if no author */
	private Text defaultAddress;

	/* Table to manage mapped addresses */
	Table addressTable;

	/* The viewer for the mapped addresses table */
	TableViewer addressTableViewer;

	/* Flag to indicate if any new addresses seen should be added to address map */
	private Button addToAddressMap;

	/* Buttons to manage adress map file */
	private Button importAddressMap;
	private Button exportAddressMap;


	// Class implementation

	// Overridden

	@Override
	protected Control createContents(Composite parent)
	{
		Composite contents = new Composite(parent, SWT.NONE);
		GridLayout pageLayout = new GridLayout();
		pageLayout.marginWidth = 0;
		pageLayout.marginHeight = 0;
		contents.setLayout(pageLayout);
		Group group = new Group(contents, SWT.NONE);
		group.setText("Email Addresses");
		group.setLayoutData(new GridData(GridData.FILL_BOTH));
		createContentsImpl(group);
		HelpUtilities.setHelp(contents, "com.lanrivia.assist.eclipse.mail_preference_page_context");
		return contents;
	}


	/**
	 * Stores the page's fields and list in the shared preferences. Nothing on this page reaches
	 * them before OK or Apply.
	 */
	public boolean performOk()
	{
		MailPreferences preferences = MailPreferences.getInstance();
		preferences.setDefaultDomain(defaultDomain.getText());
		preferences.setDefaultAddress(defaultAddress.getText());

		// The array stored is the one the page has been editing, including rows added, removed or
		// imported since the page opened.
		preferences.setAddressMappings(addressMappings);
		preferences.setAddToAddressMap(addToAddressMap.getSelection());
		return true;
	}

	/**
	 * Resets the fields to blank, the mapping list to empty and automatic adding to on. The stored
	 * preferences change only if the user then confirms.
	 */
	protected void performDefaults()
	{
		defaultDomain.setText("");
		defaultAddress.setText("");

		addressMappings = new AddressMapping[0];
		// The content provider ignores its input and always returns addressMappings, so passing
		// any object here just makes the viewer reread the array.
		addressTableViewer.setInput(this);

		addToAddressMap.setSelection(true);

		super.performDefaults();
	}


	// Implementation for IWorkbenchPreferencePage

	public void init(IWorkbench workbench)
	{
		// Do nothing
	}


	// Class implementation

	private void createContentsImpl(Composite parent)
	{
		// Get the preference store
		MailPreferences preferences = MailPreferences.getInstance();

		// Lay out the address configuration editors
		parent.setLayout(new GridLayout());
		Composite defaultEditor = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		defaultEditor.setLayout(layout);
		defaultEditor.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		Label label = new Label(defaultEditor, SWT.NONE);
		label.setText("Default domain:");
		label.setLayoutData(new GridData());
		defaultDomain = new Text(defaultEditor, SWT.BORDER | SWT.SINGLE);
		defaultDomain.setText(preferences.getDefaultDomain());
		defaultDomain.setToolTipText("The domain added to unmapped author names (eg. myCompany.com)");
		defaultDomain.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		label = new Label(defaultEditor, SWT.NONE);
		label.setText("Default address:");
		label.setLayoutData(new GridData());
		defaultAddress = new Text(defaultEditor, SWT.BORDER | SWT.SINGLE);
		defaultAddress.setText(preferences.getDefaultAddress());
		defaultAddress.setToolTipText("The address used when there is no author name");
		defaultAddress.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// Lay out the address map table and buttons
		label = new Label(parent, SWT.NONE);
		label.setText("Mapped addresses:");
		label.setLayoutData(new GridData());
		Composite tableEditor = new Composite(parent, SWT.NONE);
		layout = new GridLayout();
		layout.numColumns = 2;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		tableEditor.setLayout(layout);
		tableEditor.setLayoutData(new GridData(GridData.FILL_BOTH));

		addressTable = new Table(tableEditor, SWT.SINGLE | SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL);
		GridData data = new GridData(GridData.FILL_BOTH);
		addressTable.setLayoutData(data);
		addressTable.setHeaderVisible(true);
		addressTable.setLinesVisible(true);

		// edit the table entries when double clicking
		new TableEditor(addressTable);
		addressTable.addMouseListener(new MouseAdapter()
			{
				public void mouseDoubleClick(MouseEvent e)
				{
					// Determine the row and column that was double clicked
					int row = addressTable.getTopIndex() + (e.y - addressTable.getHeaderHeight()) / addressTable.getItemHeight();
					int column = computeColumn(e.x);

					// Start editing if the hit was in a valid area
					if (row < addressMappings.length && column >= 0)
					{
						addressTableViewer.editElement(addressMappings[row], column);
					}
				}
			});

		// show the full text of the hovered cell as a tool tip
		addressTable.addMouseTrackListener(new MouseTrackAdapter()
			{
				@Override
				public void mouseHover(MouseEvent e)
				{
					// Cleared first so that hovering over empty space below the rows or past the
					// last column shows no leftover text.
					addressTable.setToolTipText(null);
					int row = addressTable.getTopIndex() + (e.y - addressTable.getHeaderHeight()) / addressTable.getItemHeight();
					if (row < addressMappings.length)
					{
						int column = computeColumn(e.x);
						if (column == 0)
						{
							addressTable.setToolTipText(addressMappings[row].getAuthorName());
						}
						else if (column == 1)
						{
							addressTable.setToolTipText(addressMappings[row].getAddress());
						}
					}
				}
			});

		// Initialize the address table columns
		TableColumn column = new TableColumn(addressTable, SWT.NONE);
		column.setText("Author Name");
		column.setResizable(true);
		column.setWidth(200);

		column = new TableColumn(addressTable, SWT.NONE);
		column.setText("E-mail Address");
		column.setResizable(true);
		column.setWidth(240);

		addressTableViewer = new TableViewer(addressTable);
		addressTableViewer.setLabelProvider(new AddressMappingLabelProvider());
		addressTableViewer.setContentProvider(new AddressMappingContentProvider());

		// Create cell editors to handle cell editing
		final TextCellEditor cellEditor = new TextCellEditor(addressTable);
		addressTableViewer.setCellEditors(new CellEditor[]
		{cellEditor, cellEditor});
		// These property names must match the strings tested in getValue and modify, which treat
		// any property other than "authorName" as the address.
		addressTableViewer.setColumnProperties(new String[]
		{"authorName", "address"});

		addressTableViewer.setCellModifier(new ICellModifier()
			{

				public Object getValue(Object element, String property)
				{
					AddressMapping mapping = (AddressMapping) element;
					if (property.equals("authorName"))
					{
						return mapping.getAuthorName();
					}
					else
					{
						return mapping.getAddress();
					}
				}

				public boolean canModify(Object element, String property)
				{
					return true;
				}

				public void modify(Object element, String property, Object value)
				{
					// JFace passes the table item here rather than the model element, so the
					// mapping is taken from the item's data.
					AddressMapping mapping = (AddressMapping) ((TableItem) element).getData();
					if (property.equals("authorName"))
					{
						mapping.setAuthorName((String) value);
					}
					else
					{
						mapping.setAddress((String) value);
					}
					// Refresh so the label provider shows the edited text.
					addressTableViewer.refresh();
				}

			});

		// The viewer shows this field through the content provider. Every later change replaces
		// the whole array and calls setInput again.
		addressMappings = MailPreferences.getInstance().getAddressMappings();
		addressTableViewer.setInput(addressMappings);

		// Lay out the buttons used to manage the addresses in the address table
		Composite buttons = new Composite(tableEditor, SWT.NONE);
		layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		buttons.setLayout(layout);
		buttons.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));

		Button addButton = new Button(buttons, SWT.PUSH);
		addButton.setText("Add");
		addButton.setToolTipText("Add an address mapping to the list");
		addButton.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_BEGINNING));
		addButton.addSelectionListener(new SelectionAdapter()
			{

				@Override
				public void widgetSelected(SelectionEvent e)
				{
					addAddress();
				}
			});
		Button removeButton = new Button(buttons, SWT.PUSH);
		removeButton.setText("Remove");
		removeButton.setToolTipText("Remove the selected mapping from the list");
		removeButton.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_BEGINNING));
		removeButton.addSelectionListener(new SelectionAdapter()
			{

				@Override
				public void widgetSelected(SelectionEvent e)
				{
					removeAddresses();
				}
			});
		// separator between the list buttons and the file buttons
		label = new Label(buttons, SWT.SEPARATOR | SWT.HORIZONTAL);
		importAddressMap = new Button(buttons, SWT.PUSH);
		importAddressMap.setText("Import...");
		importAddressMap.setToolTipText("Import mappings from a file");
		importAddressMap.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_BEGINNING));
		importAddressMap.addSelectionListener(new SelectionAdapter()
			{
				@Override
				public void widgetSelected(SelectionEvent e)
				{
					importAddressMap();
				}
			});
		exportAddressMap = new Button(buttons, SWT.PUSH);
		exportAddressMap.setText("Export...");
		exportAddressMap.setToolTipText("Export mappings to a file");
		exportAddressMap.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_BEGINNING));
		exportAddressMap.addSelectionListener(new SelectionAdapter()
			{
				@Override
				public void widgetSelected(SelectionEvent e)
				{
					exportAddressMap();
				}
			});

		// Make the flag to add to the address map
		addToAddressMap = new Button(parent, SWT.CHECK);
		addToAddressMap.setText("Automatically add addresses to address map");
		addToAddressMap.setSelection(preferences.getAddToAddressMap());
		addToAddressMap.setLayoutData(new GridData());
	}

	/**
	 * Method invoked when the add button is pressed. Adds an address entry to the end of the list -- it is up to the user to edit to be meaningful.
	 */
	final void addAddress()
	{
		// Create a new array with larger size for one more entry
		int count = addressMappings.length;
		// Copying into a fresh array keeps existing rows in order. For example, 3 mappings become
		// 4, with the placeholder at index 3.
		AddressMapping[] newMappings = new AddressMapping[count + 1];
		System.arraycopy(addressMappings, 0, newMappings, 0, count);

		// Add the new entry and replace the address mappings array
		newMappings[count] = new AddressMapping("new_user", "");
		addressMappings = newMappings;

		// Tell the address table that things changed
		addressTableViewer.setInput(this);
	}

	/**
	 * Method invoked when the remove button is pressed. Removes all the entries that are currently selected.
	 */
	final void removeAddresses()
	{
		// Figure out which rows are selected
		int[] selection = addressTable.getSelectionIndices();
		// The copy loop needs the indices ascending, distinct and in range. The table allows
		// single selection, so there is at most one index. An empty selection copies the whole
		// array unchanged.
		int indexCount = selection.length;

		// Create a new array that is the new list of items
		AddressMapping[] newMappings = new AddressMapping[addressMappings.length - indexCount];
		int newFirst = 0;
		int oldFirst = 0;
		// Copies each run of kept rows that lies before a selected index, then steps past that
		// index. With 5 rows and indices 1 and 3, rows 0 and 2 are copied here and row 4 after the
		// loop, giving 3 rows.
		for (int i = 0; i < indexCount; i++)
		{
			// Prepare the new set of address mappings
			int oldLast = selection[i];
			if (oldFirst < oldLast)
			{
				int count = oldLast - oldFirst;
				System.arraycopy(addressMappings, oldFirst, newMappings, newFirst, count);
				newFirst += count;
				oldFirst += (count + 1); // skip the last entry
			}
			else
			{
				// No entries to move (i.e. the first and last indices are the same)
				oldFirst++;
			}
		}

		// Move the last items (if the list was not empty)
		int count = addressMappings.length - oldFirst;
		System.arraycopy(addressMappings, oldFirst, newMappings, newFirst, count);

		// Update the address mapping array
		addressMappings = newMappings;
		addressTableViewer.setInput(this);
	}

	/**
	 * Method to allow users to import an address map from a file.
	 */
	final void importAddressMap()
	{
		// Display the file browser
		IPath path = CodeProUI.openPathBrowser(addressTable.getShell(), "addressBook.xml", true, "xml", new String[] {"*.xml"});
		// A null path means no file was chosen, and the list is left as it is.
		if (path == null)
		{
			return;
		}
		File file = path.toFile();

		// Import into a new address book
		AddressBook book = AddressBookImporter.importFrom(file);

		// Update the address table
		addressMappings = book.getAddressMappings();
		addressTableViewer.setInput(this);
	}

	/**
	 * Method to allow users export an address map to a file.
	 */
	final void exportAddressMap()
	{
		// Display the file browser
		IPath path = CodeProUI.openPathBrowser(addressTable.getShell(), "addressBook.xml", false, "xml", new String[] {"*.xml"});
		if (path == null)
		{
			return;
		}
		File file = path.toFile();

		// Prompt on override if the file exists
		if (file.exists() && !YesNoPrompter.confirm(getShell(), "Overwrite", new StringBuffer("Overwrite the existing file ").append(file.getName()).append("?").toString(), false))
		{
			return;
		}

		// Export to the file
		AddressBook book = new AddressBook(addressMappings);
		AddressBookExporter.exportTo(book, file);
	}

	/**
	 * Compute the column user clicked on.
	 *
	 * @param clickedX
	 *            The X (horizontal) position of the pointer when the mouse was clicked
	 * @return The column number the user clicked on or -1 if none
	 */
	final int computeColumn(int clickedX)
	{
		// Adds up column widths from the left until the running total reaches x. With widths 200
		// and 240, x = 150 gives 0, x = 200 still gives 0, x = 300 gives 1 and x = 500 gives -1.
		TableColumn[] columns = addressTable.getColumns();
		int width = 0;
		for (int i = 0; i < columns.length; i++)
		{
			width += columns[i].getWidth();
			if (width >= clickedX)
			{
				return i;
			}
		}
		return -1;
	}


	// Inner class to provide label information for address mappings

	public static class AddressMappingLabelProvider extends LabelProvider implements ITableLabelProvider
	{

		public Image getColumnImage(Object element, int columnIndex)
		{
			return null;
		}

		/**
		 * Columns 0 and 1 of a mapping show its author name and address. Any other element, or a
		 * column index past 1, falls back to toString, and null shows "null".
		 */
		public String getColumnText(Object element, int columnIndex)
		{
			boolean addressMapping = (element instanceof AddressMapping);
			if (addressMapping)
			{
				if (columnIndex == 0)
				{
					return ((AddressMapping) element).getAuthorName();
				}
				else if (columnIndex == 1)
				{
					return ((AddressMapping) element).getAddress();
				}
			}
			else if (element == null)
			{
				return "null";
			}
			return element.toString();
		}
	}

	// Inner class to provide address mapping content

	public class AddressMappingContentProvider implements IStructuredContentProvider
	{

		/**
		 * Returns the page's current array whatever the input is, which is why the page can call
		 * setInput with itself.
		 */
		public Object[] getElements(Object inputElement)
		{
			return addressMappings;
		}

		public void dispose()
		{
			// Do nothing
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
		{
			// Do nothing
		}
	}

}
