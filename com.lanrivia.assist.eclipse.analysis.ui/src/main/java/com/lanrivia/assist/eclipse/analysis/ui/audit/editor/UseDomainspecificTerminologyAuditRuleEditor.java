/*
 * Builds and drives the settings form for the domain-specific terminology audit rule: four
 * checkboxes choose which kinds of names are checked, and an editable, sortable two-column table
 * holds pairs of a generic term and the specific term to use instead. createEditor must run first,
 * since fillEditor, applyChanges and restoreDefaults all use the widgets it creates. fillEditor
 * turns the rule's two parallel term lists into Terms rows held by TableContentProvider. The
 * viewer shows those rows through TableLabelProvider, and edits go through TableCellModifier
 * straight into the Terms objects. applyChanges then splits the rows back into two lists of equal
 * length.
 */
package com.lanrivia.assist.eclipse.analysis.ui.audit.editor;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.rule.UseDomainspecificTerminologyAuditRule;
import com.swtdesigner.table.TableViewerSorter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class UseDomainspecificTerminologyAuditRuleEditor extends BasicAuditRuleEditor
{
  protected Button checkTypes;
  protected Button checkMethods;
  protected Button checkBodies;
  protected Button checkFields;

  // the table contains elements of type Terms
  protected Table table;
  protected TableViewer tableViewer;
  protected Button addButton;
  protected Button removeButton;

  /**
   * Property names used as the column properties for cell editing; index 0 is the generic column
   * and index 1 the specific one, the same order that Terms.getColumnValue and COLUMN_LABELS use.
   */
  private static final String[] FIELD_NAMES = {"generic", "specific"};
  private static final String[] COLUMN_LABELS = {"Generic Terms", "Specific Terms"};
  private static final String ADD_BUTTON_LABEL = "Add...";
  private static final String REMOVE_BUTTON_LABEL = "Remove";

  public UseDomainspecificTerminologyAuditRuleEditor()
  {
    super();
  }

  public void createEditor(Composite parent)
  {
    // The parent grid has two columns; widgets that need a row of their own set horizontalSpan to
    // 2, while the Add and Remove buttons take one cell each and sit side by side.
    GridLayout layout = new GridLayout();
    layout.numColumns = 2;
    parent.setLayout(layout);

    createTwoColumnSeverityEditor(parent);

    // Check in group
    Group group = new Group(parent, SWT.SHADOW_ETCHED_IN);
    group.setText("Check terms in");
    // The group's own two-column grid lays the four checkboxes out as a 2x2 block: type and method
    // names on the first row, field names and method variables on the second.
    layout = new GridLayout();
    layout.numColumns = 2;
    group.setLayout(layout);
    GridData data = new GridData(GridData.FILL_HORIZONTAL);
    data.horizontalSpan = 2;
    group.setLayoutData(data);

    // Check types
    checkTypes = new Button(group, SWT.CHECK);
    checkTypes.setText("type names");
    data = new GridData(GridData.FILL_HORIZONTAL);
    checkTypes.setLayoutData(data);

    // Check methods
    checkMethods = new Button(group, SWT.CHECK);
    checkMethods.setText("method names");
    data = new GridData(GridData.FILL_HORIZONTAL);
    checkMethods.setLayoutData(data);

    // Check fields
    checkFields = new Button(group, SWT.CHECK);
    checkFields.setText("field names");
    data = new GridData(GridData.FILL_HORIZONTAL);
    checkFields.setLayoutData(data);

    // Check variables
    checkBodies = new Button(group, SWT.CHECK);
    checkBodies.setText("method variables");
    data = new GridData(GridData.FILL_HORIZONTAL);
    checkBodies.setLayoutData(data);

    // Equal weights of 50 split the table width evenly between the two columns, and the true flag
    // lets the user resize them.
    TableLayout tableLayout = new TableLayout();
    tableLayout.addColumnData(new ColumnWeightData(50, true));
    tableLayout.addColumnData(new ColumnWeightData(50, true));

    table = new Table(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION);

    data = new GridData(GridData.FILL_BOTH);
    data.horizontalSpan = 2;
    // The 100-pixel hints set the table's preferred size; FILL_BOTH with grabbed excess space then
    // lets it take whatever room is left in the parent.
    data.widthHint = 100;
    data.heightHint = 100;
    data.grabExcessHorizontalSpace = true;
    data.grabExcessVerticalSpace = true;
    table.setLayoutData(data);
    table.setLayout(tableLayout);
    table.setHeaderVisible(true);
    table.setLinesVisible(true);

    TableColumn c1 = new TableColumn(table, SWT.NONE);
    TableColumn c2 = new TableColumn(table, SWT.NONE);
    c1.setText(COLUMN_LABELS[0]);
    c2.setText(COLUMN_LABELS[1]);

    // Selection changes only decide whether Remove is enabled.
    table.addSelectionListener(new SelectionAdapter()
    {
      public void widgetSelected(SelectionEvent event)
      {
        updateButtons();
      }
    });

    tableViewer = new TableViewer(table);
    // Hash lookup maps elements to rows by equals and hashCode; Terms keeps Object's identity
    // versions, so two rows with the same words stay separate rows.
    tableViewer.setUseHashlookup(true);
    tableViewer.setLabelProvider(new TableLabelProvider());
    tableViewer.setContentProvider(new TableContentProvider());
    // The input is just the editor itself; TableContentProvider ignores it and serves its own
    // elements array.
    tableViewer.setInput(this);

    // The comparators are passed in the same order as the columns, so index 0 compares generic
    // terms and index 1 specific terms.
    tableViewer.setSorter(new TableViewerSorter(tableViewer, new TableColumn[] {c1, c2}, Terms.comparators()));

    // One text editor per column; setColumnProperties below names the columns with FIELD_NAMES,
    // and those names are the property strings TableCellModifier receives.
    tableViewer.setCellEditors(new CellEditor[] {new TextCellEditor(table), new TextCellEditor(table)});

    tableViewer.setCellModifier(new TableCellModifier());

    tableViewer.setColumnProperties(FIELD_NAMES);

    // Without layout data the Add button takes the first cell of its row, leaving the second cell
    // for Remove.
    addButton = new Button(parent, SWT.NONE);
    addButton.setText(ADD_BUTTON_LABEL);
    addButton.setToolTipText("Add a new pair of terms");
    addButton.addSelectionListener(new SelectionAdapter()
    {
      public void widgetSelected(SelectionEvent event)
      {
        ((TableContentProvider) tableViewer.getContentProvider()).addElement(new Terms("", ""));
        tableViewer.refresh();
        updateButtons();
      }
    });

    removeButton = new Button(parent, SWT.NONE);
    removeButton.setText(REMOVE_BUTTON_LABEL);
    removeButton.setToolTipText("Remove the selected terms");
    // Disabled at start because the table has no selection yet; updateButtons turns it on once
    // rows are selected.
    removeButton.setEnabled(false);
    removeButton.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
    removeButton.addSelectionListener(new SelectionAdapter()
    {
      public void widgetSelected(SelectionEvent event)
      {
        // Selection indices refer to rows as displayed, and the sorter may order them differently
        // from the provider's array, so each index is turned into its element through the viewer
        // before anything is removed.
        int[] indices = table.getSelectionIndices();
        if (indices.length > 0)
        {
          Object[] values = new Object[indices.length];
          for (int i = 0; i < indices.length; i++)
            values[i] = tableViewer.getElementAt(indices[i]);
          ((TableContentProvider) tableViewer.getContentProvider()).removeAll(values);
          tableViewer.refresh();
          updateButtons();
        }
      }
    });
  }

  public void fillEditor(AuditRule auditRule)
  {
    super.fillEditor(auditRule);

    if (auditRule instanceof UseDomainspecificTerminologyAuditRule)
    {
      UseDomainspecificTerminologyAuditRule rule = (UseDomainspecificTerminologyAuditRule) auditRule;

      checkTypes.setSelection(rule.getCheckTypes());
      checkFields.setSelection(rule.getCheckFields());
      checkMethods.setSelection(rule.getCheckMethods());
      checkBodies.setSelection(rule.getCheckMethodBodies());
      ((TableContentProvider) tableViewer.getContentProvider()).setElements(getTerms(rule));
      tableViewer.refresh();
    }
  }

  public void applyChanges(AuditRule auditRule)
  {
    super.applyChanges(auditRule);

    if (auditRule instanceof UseDomainspecificTerminologyAuditRule)
    {
      UseDomainspecificTerminologyAuditRule rule = (UseDomainspecificTerminologyAuditRule) auditRule;

      rule.setCheckTypes(checkTypes.getSelection());
      rule.setCheckFields(checkFields.getSelection());
      rule.setCheckMethods(checkMethods.getSelection());
      rule.setCheckMethodBodies(checkBodies.getSelection());
      // The argument is ignored by the provider. Both lists are built in the same row order, so
      // the i-th generic and i-th specific term form one pair: rows (a, b) and (c, d) give [a, c]
      // and [b, d], which getTerms relies on when it rebuilds the rows.
      Object[] terms = ((TableContentProvider) tableViewer.getContentProvider()).getElements(null);
      List list = new ArrayList(terms.length);
      for (int i = 0; i < terms.length; i++)
        list.add(((Terms) terms[i]).generic);
      rule.setGenericTerms(list);
      list = new ArrayList(terms.length);
      for (int i = 0; i < terms.length; i++)
        list.add(((Terms) terms[i]).specific);
      rule.setSpecificTerms(list);
    }
  }

  public void restoreDefaults(AuditRule auditRule)
  {
    super.restoreDefaults(auditRule);

    // Defaults are fixed here and not read from the rule: type, field and method names checked,
    // method variables unchecked, and the table emptied.
    checkTypes.setSelection(true);
    checkFields.setSelection(true);
    checkMethods.setSelection(true);
    checkBodies.setSelection(false);
    ((TableContentProvider) tableViewer.getContentProvider()).setElements(new Object[0]);
    tableViewer.refresh();
  }

  /**
   * Enables Remove only while at least one row is selected; the null checks let it be called
   * before createEditor has built the widgets.
   */
  void updateButtons()
  {
    if (table == null)
      return;
    int[] selectionIndices = table.getSelectionIndices();
    if (removeButton != null)
      removeButton.setEnabled(selectionIndices.length > 0);
  }

  /**
   * Pairs the two lists by position; lists of different length throw IllegalArgumentException, and
   * with equal sizes the specific iterator stays in step with the generic one that ends the loop.
   * Empty lists give an empty array.
   */
  Terms[] getTerms(UseDomainspecificTerminologyAuditRule auditRule)
  {
    List genericList = auditRule.getGenericTerms();
    List specificList = auditRule.getSpecificTerms();
    if (genericList.size() != specificList.size())
      throw new IllegalArgumentException();
    Terms[] terms = new Terms[genericList.size()];
    int idx = 0;
    for (Iterator gi = genericList.iterator(), si = specificList.iterator(); gi.hasNext(); )
      terms[idx++] = new Terms((String) gi.next(), (String) si.next());
    return terms;
  }

  /**
   * One editable row, holding a generic term and its specific replacement; the cell modifier
   * changes it in place.
   */
  static class Terms
  {
    /**
     * Maps a column property name to its index, "generic" to 0 and "specific" to 1.
     */
    static final List FIELD_NAMES_LIST = Arrays.asList(FIELD_NAMES);
  
    String generic;
    String specific;

    Terms(String gen, String spec)
    {
      generic = gen;
      specific = spec;
    }

    /**
     * Any index other than 0 or 1 throws IllegalArgumentException.
     */
    String getColumnValue(int columnIndex)
    {
      if (columnIndex == 0)
        return generic;
      if (columnIndex == 1)
        return specific;
      throw new IllegalArgumentException();
    }

    String getField(String name)
    {
      // An unknown name gives index -1 from indexOf, which getColumnValue rejects with
      // IllegalArgumentException.
      return getColumnValue(FIELD_NAMES_LIST.indexOf(name));
    }

    void setField(String field, String value)
    {
      if (field.equals(FIELD_NAMES[0]))
        generic = value;
      else if (field.equals(FIELD_NAMES[1]))
        specific = value;
      else
        throw new IllegalArgumentException();
    }

    /**
     * Returns one comparator per column, each comparing that column's strings with
     * String.compareTo, so the order is lexicographic and case-sensitive. The equals overrides
     * count only the same comparator object as equal.
     */
    static Comparator[] comparators()
    {
      return new Comparator[] {new Comparator()
      {
        public int compare(Object x, Object y)
        {
          return ((Terms) x).generic.compareTo(((Terms) y).generic);
        }

        public boolean equals(Object x)
        {
          if (this == x)
            return true;
          return false;
        }
      }, new Comparator()
      {
        public int compare(Object x, Object y)
        {
          return ((Terms) x).specific.compareTo(((Terms) y).specific);
        }

        public boolean equals(Object x)
        {
          if (this == x)
            return true;
          return false;
        }
      }};
    }
  }

  static class TableLabelProvider extends LabelProvider implements ITableLabelProvider
  {
    public String getColumnText(Object element, int columnIndex)
    {
      Terms terms = (Terms) element;
      return terms.getColumnValue(columnIndex);
    }

    public Image getColumnImage(Object element, int columnIndex)
    {
      return null;
    }
  }

  /**
   * Holds the rows in an array that each add or remove replaces with a new one; setElements keeps
   * the caller's array as given, and getElements returns the current array itself.
   */
  static class TableContentProvider implements IStructuredContentProvider
  {
    protected Object[] elements = new Object[0];

    /**
     * Uses equals, which for Terms means the same object.
     */
    boolean containsElement(Object element)
    {
      int count = elements.length;
      for (int i = 0; i < count; i++)
        if (elements[i].equals(element))
          return true;
      return false;
    }

    public void addElement(Object element)
    {
      if (containsElement(element))
        return;
      int count = elements.length;
      Object[] newElements = new Object[count + 1];
      System.arraycopy(elements, 0, newElements, 0, count);
      newElements[count] = element;
      elements = newElements;
    }

    /**
     * Each entry in elementsToRemove removes the first equal element from a copied list, and
     * entries not present are skipped; the result becomes a new array.
     */
    public void removeAll(Object[] elementsToRemove)
    {
      ArrayList elementList = new ArrayList(elements.length);
      for (int i = 0; i < elements.length; i++)
        elementList.add(elements[i]);
      for (int i = 0; i < elementsToRemove.length; i++)
        elementList.remove(elementsToRemove[i]);
      elements = elementList.toArray();
    }

    public void setElements(Object[] newElements)
    {
      elements = newElements;
    }

    public Object[] getElements(Object ignored)
    {
      return elements;
    }

    /**
     * Rows come from the elements field, not from the viewer input, so input changes need no
     * handling.
     */
    public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
    {
    }

    public void dispose()
    {
    }
  }

  /**
   * An inner class, so modify can reach the editor's tableViewer.
   */
  class TableCellModifier implements ICellModifier
  {
    public Object getValue(Object element, String property)
    {
      Terms terms = (Terms) element;
      return terms.getField(property);
    }

    public boolean canModify(Object element, String property)
    {
      // Both columns of every row are editable.
      return true;
    }

    public void modify(Object element, String property, Object value)
    {
      // JFace passes the table item here rather than the model element, so the Terms object is
      // taken from the item's data; getValue, by contrast, receives the Terms directly.
      Item item = (Item) element;
      Terms terms = (Terms) item.getData();
      terms.setField(property, (String) value);
      // Updates only the changed property of that row, so its label redraws with the new text.
      tableViewer.update(terms, new String[] {property});
    }
  }
}
