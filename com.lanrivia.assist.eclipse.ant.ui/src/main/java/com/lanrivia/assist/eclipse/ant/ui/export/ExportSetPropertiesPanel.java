package com.lanrivia.assist.eclipse.ant.ui.export;

import com.lanrivia.assist.eclipse.ant.data.ExportSetContext;
import com.lanrivia.assist.eclipse.ant.data.NameValueList;
import com.lanrivia.eclipse.analysis.utilities.ui.layout.AutoResizeTableLayout;
import com.lanrivia.jlib.util.JLibUtils;

import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/**
 * A <code>Composite</code> containing a percolation of common features designed (though it
 * isn't required) to be used in support of manipulating name-value-pair "lists" such as
 * parameters and properties within an {@link ExportSet}.
 */
public class ExportSetPropertiesPanel extends Composite {
	
	/**
	 * The SWT <code>Table</code> used to view the various properties
	 * that are defined.
	 */
	private Table _table;
	
	/**
	 * The JFace table <code>Viewer</code> used to manipulate the varias properties
	 * going on within the table. Note that this viewer is associated with <code>_table</code>.
	 */
	private TableViewer _viewer;
	
	/**
	 * The <code>Button</code> within this panel to provide the user with the ability to
	 * add a new property to the list being viewed (current an edited).
	 */
	private Button _addButton;
	
	/**
	 * The <code>Button</code> within this panel to provide the user with the ability to
	 * edit an existing property within the list being viewed (current an edited).
	 */
	private Button _editButton;
	
	/**
	 * The <code>Button</code> within this panel to provide the user with the ability to
	 * remove selected properties from this list being viewed (current an edited).
	 */
	private Button _removeButton;
	
	/**
	 * The <code>ExportSetPropertyListContentProvider</code> used to establish content for
	 * this panel's <code>TableViewer</code>.
	 */
	private final ExportSetPropertyListContentProvider _contentProvider = new ExportSetPropertyListContentProvider();
	
	/**
	 * The set-up {@link ExportSetContext} identifiying other property, etc. related information
	 * about the {@link ExportSet} being manipulated.
	 */
	private ExportSetContext _context;
	
	/**
	 * The current {@link NameValueList} instance whose contents is being viewed
	 * and possibly manipulated by the user.
	 */
	private NameValueList _list;
	
	/**
	 * The description of the specific entities involved with <code>_list</code> (such
	 * as "Parameters", "Properties", etc.)
	 */
	private String _listName;
	
	/**
	 * The default name used when presenting a default name to the user for the list
	 * being edited (such as "Parameter", "Property", etc.);
	 */
	private String _defaultName;
	
	/**
	 * The default value used when presenting a defaulted value to the user for the
	 * list being edited.
	 */
	private String _defaultValue;
	
	/**
	 * The label (if any) that is to be applied whenever a "null" value is dispalyed within
	 * the name-value-pair entries rendered by this panel's table.
	 */
	private final String _nullValueLabel;
	
	/**
	 * Set of <code>SelectionListener</code> instances that are to be notified when this
	 * panel's table's selection changes.
	 */
	private SelectionListener[] _selectionListeners = new SelectionListener[0];
	
	/**
	 * Set of <code>ModifyListener</code> instances that are to be notified when this
	 * panel's list is changed by the user.
	 */
	private ModifyListener[] _modifyListeners = new ModifyListener[0];
	
	
	/**
	 * Create the panel with its label, table and buttons. The data to be shown is
	 * supplied later through {@link #setNameValueList(ExportSetContext, NameValueList)}.
	 * 
	 * @param	parent								the <code>Composite</code> to host instances of
	 *															this panel.
	 * @param	style								the standard SWT style bits 
	 *
	 */
	public ExportSetPropertiesPanel(
		Composite parent,
		int style,
		String labelText,
		String nameColumnHeaderText,
		String valueColumnHeaderText,
		String nullValueLabel,
		String listName,
		String defaultName,
		String defaultValue
	) {
		// The panel shows no data until setNameValueList is called. Methods that read or change
		// entries need a list and context set there first.
		super(parent,style);
		
		_nullValueLabel = nullValueLabel;
		_listName = listName;
		_defaultName = defaultName;
		_defaultValue = defaultValue;
		
		GridData data = new GridData();
		data.horizontalAlignment = GridData.FILL;
		data.grabExcessHorizontalSpace = true;
		data.verticalAlignment = GridData.FILL;
		setLayoutData(data);
		
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		// Two columns: the table on the left and a column of buttons on the right. The label spans
		// both.
		layout.numColumns = 2;
		setLayout(layout);
		
		Label label = new Label(this,SWT.NONE);
		label.setText(labelText);
		data = new GridData();
		data.horizontalSpan = 2;
		label.setLayoutData(data);
		
		// Create the required dependent children.
		createTable(nameColumnHeaderText,valueColumnHeaderText);
		// The grid fills cells in creation order, so the table must be created before the buttons
		// to sit on the left.
		createButtons();
	}
	
	private void createTable(String nameColumnHeaderText,String valueColumnHeaderText) {
		_table = new Table(this,SWT.BORDER|SWT.FULL_SELECTION|SWT.V_SCROLL);
		GridData data = new GridData();
		data.horizontalAlignment = GridData.FILL;
		data.grabExcessHorizontalSpace = true;
		data.verticalAlignment = GridData.FILL;
		// The height hint keeps the table short, about 80 pixels, unless the parent gives it more
		// room.
		data.heightHint = 80;
		_table.setLayoutData(data);
		_table.setHeaderVisible(true);
		// A plain selection updates the buttons and notifies listeners. A double-click or Enter
		// opens the edit dialog for the selected row.
		_table.addSelectionListener(
			new SelectionAdapter() {
				public void widgetSelected(SelectionEvent event) {
					fireWidgetSelected(event);
				}
				public void widgetDefaultSelected(SelectionEvent event) {
					if (promptToEditSelectedName()) {
						fireWidgetModified();
					}
				}
			}
		);
		
		// Define the columns contained by the table
		_table.setLayout(createTableLayout(nameColumnHeaderText,valueColumnHeaderText));
		// The columns already exist when the viewer is attached, so rows are rendered into both
		// columns.
		_viewer = new TableViewer(_table);
		_viewer.setContentProvider(_contentProvider);
	}
	
	private void createButtons() {
		Composite composite = new Composite(this,SWT.NONE);
		GridData data = new GridData();
		data.horizontalAlignment = GridData.FILL;
		data.verticalAlignment = GridData.FILL;
		composite.setLayoutData(data);

		GridLayout mainLayout = new GridLayout();
		mainLayout.marginWidth = 0;
		mainLayout.marginHeight = 0;
		composite.setLayout(mainLayout);
		
		_addButton = new Button(composite,SWT.NONE);
		_addButton.setText("Add...");
		_addButton.addSelectionListener(
			new SelectionAdapter() {
				public void widgetSelected(SelectionEvent event) {
					// Notify our listeners if the user actually added a new name to the list.
					if (promptToAddName()) {
						fireWidgetModified();
					}
				}
			}
		);
		data = new GridData();
		data.horizontalAlignment = GridData.FILL;
		_addButton.setLayoutData(data);
		
		_editButton = new Button(composite,SWT.NONE);
		_editButton.setText("Edit...");
		_editButton.addSelectionListener(
			new SelectionAdapter() {
				public void widgetSelected(SelectionEvent event) {
					// Notify our listeners if the user actually edited the selected a name
					// definition contained within the list.
					if (promptToEditSelectedName()) {
						fireWidgetModified();
					}
				}
			}
		);
		data = new GridData();
		data.horizontalAlignment = GridData.FILL;
		_editButton.setLayoutData(data);
		
		_removeButton = new Button(composite,SWT.NONE);
		_removeButton.setText("Remove");
		_removeButton.addSelectionListener(
			new SelectionAdapter() {
				public void widgetSelected(SelectionEvent event) {
					// Notify our listeners if the user actually removed a name from
					// the list contained within this panel's table.
					if (removeSelectedNames()) {
						fireWidgetModified();
					}
				}
			}
		);
		data = new GridData();
		data.horizontalAlignment = GridData.FILL;
		_removeButton.setLayoutData(data);
	}
	
	private TableLayout createTableLayout(String nameColumnHeaderText,String valueColumnHeaderText) {
		TableLayout layout = new AutoResizeTableLayout(_table);
		// Both columns have weight 50 with a 50-pixel minimum, so they share the width evenly; a
		// 400-pixel table gives 200 each.
		layout.addColumnData(new ColumnWeightData(50,50,true));
		TableColumn column = new TableColumn(_table,SWT.LEFT,0);
		column.setResizable(true);
		column.setText(nameColumnHeaderText);
		layout.addColumnData(new ColumnWeightData(50,50,true));
		column = new TableColumn(_table,SWT.LEFT,1);
		column.setResizable(true);
		column.setText(valueColumnHeaderText);
		
		return layout;
	}
	
	/**
	 * Define the <code>list</code> and <code>context</code> whose data is to be viewed by
	 * the user, and manipulated by the user.
	 * 
	 * @param	context							the (<code>ExportSetContext</code>) namespace definitions
	 * @param	list								the (<code>NameValueList</code>) that this panel is to provide
	 *															viewers and manipulators for.
	 */
	public void setNameValueList(ExportSetContext context,NameValueList list) {
		_context = context;
		_list = list;
		// The label provider is rebuilt for each list because it holds the list it reads values
		// from and the null label.
		_viewer.setLabelProvider(new ExportSetPropertyListLabelProvider(_list,_nullValueLabel));
		_viewer.setInput(_list);
		// The table and "add" button are only usable when there is a list in place;
		// "edit" and "remove" wait for a selection.
		boolean enabled = false;
		if (_list != null) {
			enabled = true;
		}
		_table.setEnabled(enabled);
		_addButton.setEnabled(enabled);
		// A new input starts with no selection. Edit and remove come back through
		// fireWidgetSelected.
		_editButton.setEnabled(false);
		_removeButton.setEnabled(false);
		_addButton.setToolTipText("Add a new "+_defaultName+" to the list");
		_editButton.setToolTipText("Edit the selected "+_defaultName+" in the list");
		_removeButton.setToolTipText("Remove the selected "+_listName+" from the list");
	}
	
	/**
	 * Return an array of the selected name-value pair names within this panel's
	 * viewer.
	 * 
	 * @return	<code>String[]</code> array of the selected name identifiers (into the
	 * 				NameValue table) or a zero-length array if nothing is selected.
	 */
	public String[] getSelectedNames() {
		// The viewer's elements are the name strings themselves. An empty selection gives a
		// zero-length array.
		Object[] elems = ((IStructuredSelection)_viewer.getSelection()).toArray();
		String[] names = new String[elems.length];
		for (int i=0; i<elems.length; i++) {
			names[i] = (String)elems[i];
		}
		return names;
	}
	
	/**
	 * Return the (possibly <code>null</code>) <code>String</code> value associated
	 * with the named name-value pair.
	 * 
	 * @param	name								the name whose value is being queried
	 * @return	the (possibly <code>null</code>) <code>String</code> value associated
	 *				with the named name-value pair
	 */
	public String getValue(String name) {
		// Requires a list to have been set.
		return _list.getValue(name);
	}
	
	/**
	 * Prompt the user to add a new entity to the list and, if not cancelled out of,
	 * add the property definition to the list being presented by this panel.
	 * 
	 * @return	<code>true</code> if the user actually added a new name to the list.
	 */
	public boolean promptToAddName() {
		String name = _defaultName;
		String value = _defaultValue;
		
		// Provide a "defaulted" name for this new entry.
		int i;
		// Finds the lowest unused suffix starting at 1. With "Parameter1" and "Parameter2"
		// defined, "Parameter3" is proposed. The check uses the context, not just this list, so
		// names taken elsewhere in the export set are skipped.
		for (i=1; _context.isDefined(name+i); i++);
		name = name+i;
		ExportSetPropertyDefinitionDialog dialog =
			new ExportSetPropertyDefinitionDialog(
				getShell(),"Add "+_defaultName, name, value,
				_context,_nullValueLabel
			);
		// Cancelling leaves the list unchanged and returns false, so no modify event follows.
		if (dialog.open() != Window.OK) {
			return false;
		}
		
		// The user may change the proposed name; whatever the dialog returns is added.
		addName(dialog.getName(),dialog.getValue());
		
		return true;
	}
	
	/**
	 * Returns <code>true</code> if the given name exists within this {@link NameValueList}.
	 * 
	 * @param	name								the proposed named entity whose existence is being verified
	 *															within this {@link NameValueList}.
	 * @return	<code>true</code> if the name is indeed defined within this {@link NameValueList}.
	 */
	public boolean isDefined(String name) {
		return _list.isDefined(name);
	}
	
	/**
	 * Add the given <code>name-value</code> to the list of values being rendered by the
	 * receiver into its associated table. No checks for duplicates is performed by this
	 * method.
	 * 
	 * @param	name								the name of the entity being added
	 * @param	value								the value of the name being added
	 */
	public void addName(String name,String value) {
		// The list is updated before the viewer, so the label provider finds the value when the
		// row is drawn.
		_list.setValue(name,value);
		_viewer.add(name);
	}
	
	/**
	 * Allow the user to modify the <code>name</code> and <code>value</code> settings for
	 * the currently selected name-value entity in the name-value list. If the user "Cancels"
	 * out of this prompt, then the list will remain unchanged.
	 * 
	 * @return	<code>true</code> if the viewed and managed list was indeed changed as
	 *				a result of successful user interaction.
	 */
	public boolean promptToEditSelectedName() {
		int index = _table.getSelectionIndex();
		// -1 means no row is selected, so nothing is edited.
		if (index == -1) {
			return false;
		}

		// The table has no SWT.MULTI style, so at most one row is selected and the index names it.
		String name = (String)_viewer.getElementAt(index);
		String value = _list.getValue(name);
		ExportSetPropertyDefinitionDialog dialog =
			new ExportSetPropertyDefinitionDialog(
				getShell(),"Edit "+_defaultName,
				name,
				value,
				_context,
				_nullValueLabel
			);
		if (dialog.open() != Window.OK) {
			return false;
		} else { // The user prssed OK and there are/may-be pending changes taking place
			String newName = dialog.getName();
			String newValue = dialog.getValue();
			// An unchanged name updates the value in place. A rename removes the old entry and
			// inserts the new one at the same index, so the row keeps its position.
			if (name.equals(newName)) {
				_list.setValue(name,newValue);
				_viewer.update(name,null);
			} else {
				_list.remove(name);
				_list.setValue(newName,newValue);
				_viewer.remove(name);
				_viewer.insert(newName,index);
			}
		}
		
		// True whenever OK was pressed, even if name and value are the same as before.
		return true;
	}
	
	/**
	 * Remove the given <code>name</code> entry from this panel's list and table.
	 * 
	 * @param	name								the name of the entity whose name-value pair
	 *															is to be removed.
	 */
	public void removeName(String name) {
		removeNames(new String[]{name});
	}
	
	/**
	 * Remove the given <code>names</code> entries from this panel's list and table.
	 * 
	 * @param	names								the names of the entities whose name-value pair
	 *															is to be removed.
	 */
	public void removeNames(String[] names) { 
		// Entries leave the list first, then all matching rows are removed in a single viewer
		// call.
		for (int i=0; i<names.length; i++) {
			_list.remove(names[i]);
		}
		_viewer.remove(names);
	}
	
	/**
	 * Remove the <code>name</code> entities that are currently selected within the viewer.
	 * The names are removed from this panel's list and table.
	 * 
	 * @return	<code>true</code> if a selection occurred and a name was removed from
	 *				this panel's list and table.
	 */
	public boolean removeSelectedNames() {
		String[] names = getSelectedNames();
		if (names == null || names.length == 0) {
			// Couldn't remove anything.
			return false;
		}
		removeNames(names);
		return true;
	}
	
	/**
	 * Add the given <code>listener</code> to the list of listeners who are notified when
	 * selections take place within this panel.
	 * 
	 * @param	listener							the <code>SelectionListener</code> to be notified
	 *															when this panel's table selection changes.
	 */
	public void addSelectionListener(SelectionListener listener) {
		// A null listener is ignored, and the same instance is registered only once.
		if (listener == null) {
			return;
		}
		for (int i = 0; i<_selectionListeners.length; i++) {
			if (_selectionListeners[i] == listener) {
				return;
			}
		}
		// The array field is replaced rather than changed in place.
		_selectionListeners = (SelectionListener[])JLibUtils.createArrayAppending(_selectionListeners,listener);
	}
	
	/**
	 * Add the given <code>listener</code> to the list of listeners who are notified when
	 * the user adds, edits or removes entries within this panel.
	 * 
	 * @param	listener							the <code>ModifyListener</code> to be notified
	 *															when this panel's list of entries changes.
	 */
	public void addModifyListener(ModifyListener listener) {
		if (listener == null) {
			return;
		}
		for (int i = 0; i<_modifyListeners.length; i++) {
			if (_modifyListeners[i] == listener) {
				return;
			}
		}
		_modifyListeners = (ModifyListener[])JLibUtils.createArrayAppending(_modifyListeners,listener);
	}
	
	final void fireWidgetSelected(SelectionEvent event) {
		// If any entries are now selected, enable the "remove" and "edit" buttons.
		boolean enable = !_viewer.getSelection().isEmpty();
		_editButton.setEnabled(enable);
		_removeButton.setEnabled(enable);
		
		for (int i=0; i<_selectionListeners.length; i++) {
			_selectionListeners[i].widgetSelected(event);
		}
	}
	
	final void fireWidgetModified() {
		// The event carries only this panel as its widget; listeners get no other detail about the
		// change.
		Event event = new Event();
		event.widget = this;
		ModifyEvent modifyEvent = new ModifyEvent(event);
		for (int i=0; i<_modifyListeners.length; i++) {
			_modifyListeners[i].modifyText(modifyEvent);
		}
	}
}
