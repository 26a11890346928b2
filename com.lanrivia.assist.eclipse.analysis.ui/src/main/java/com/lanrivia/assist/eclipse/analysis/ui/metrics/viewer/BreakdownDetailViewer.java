/*
 * Shows a breakdown detail as a two-column table of indented names and values, colouring rows that
 * report a violation. createControl builds the table and wires a TableViewer whose content
 * provider reads the enclosing breakdown field and whose input is the viewer itself, so setDetail
 * only swaps that field and refreshes. After each refresh, setDetail walks the rows to repaint
 * violations. The violation colour is created on first use and disposed with the table.
 */
package com.lanrivia.assist.eclipse.analysis.ui.metrics.viewer;

import com.lanrivia.assist.eclipse.analysis.metrics.core.MetricResultDetail;
import com.lanrivia.assist.eclipse.analysis.metrics.detail.BreakdownDetail;
import com.lanrivia.assist.eclipse.analysis.ui.metrics.MetricResultDetailViewer;

import org.eclipse.jface.viewers.ColumnPixelData;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class BreakdownDetailViewer implements MetricResultDetailViewer {

	protected BreakdownDetail breakdown;

	protected Table table;

	protected TableViewer tableViewer;

	private Color violationColor;

	/**
	 * Column indices must match the order in which columns are added in createControl and the
	 * cases in getColumnText.
	 */
	private static final int NAME_COLUMN_INDEX = 0;

	private static final int VALUE_COLUMN_INDEX = 1;

	public BreakdownDetailViewer() {
		super();
	}
	
	public void setDetail(MetricResultDetail detail) {
		this.breakdown = (BreakdownDetail)detail;
		
		if (tableViewer != null) {
			tableViewer.refresh();
		}

		TableItem[] items = table.getItems();
		for (int i = 0; i < items.length; i++) {
			
			// Reset first so a row whose line no longer violates loses the earlier highlight.
			items[i].setForeground(null);
			
			// Only BreakdownLine rows carry a violation flag; any other row data keeps the default
			// colour.
			if (items[i].getData() instanceof BreakdownDetail.BreakdownLine) {
				BreakdownDetail.BreakdownLine line =
					(BreakdownDetail.BreakdownLine)items[i].getData();
				if (line.hasViolation()) {
					items[i].setForeground(getViolationColor());
				}
			}
		}
	}

	public static class BreakdownLineLabelProvider extends LabelProvider implements ITableLabelProvider {

		protected static final String SINGLE_INDENT = "    ";

		public BreakdownLineLabelProvider() {
			super();
		}

		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}

		public String getColumnText(Object element, int columnIndex) {
			if (element instanceof BreakdownDetail.BreakdownLine) {
				BreakdownDetail.BreakdownLine result = (BreakdownDetail.BreakdownLine) element;
				switch (columnIndex) {
					case NAME_COLUMN_INDEX:
						return getName(result);
					case VALUE_COLUMN_INDEX:
						return getValue(result);
				}
			}
			// Fallback for non-line elements or other column indices: "<null>" for null, otherwise
			// toString, or the class name if toString throws.
			try {
				if(element == null){
					return "<null>";
				}	
				return element.toString();
			}
			catch (Throwable e) {
				return element.getClass().getName();
			}
		}

		protected String getName(BreakdownDetail.BreakdownLine line) {
			StringBuffer buffer = new StringBuffer();
			// Each depth level adds four spaces; for example, depth 2 with name "foo" yields eight
			// spaces then "foo".
			int depth = line.getDepth();
			for (int i = 0; i < depth; i++) {
				buffer.append(SINGLE_INDENT);
			}
			buffer.append(line.getName());		
			return buffer.toString();
		}

		protected String getValue(BreakdownDetail.BreakdownLine line) {				
			return line.getValue();
		}
	}

	public class BreakdownLineContentProvider implements IStructuredContentProvider {

		public BreakdownLineContentProvider() {
			super();
		}

		public Object[] getElements(Object ignored) {
			// Before any detail is set, the table is simply empty.
			if (breakdown == null) return new BreakdownDetail.BreakdownLine[0];
			return breakdown.getAllBreakdownLines();
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}

		public void dispose() {
		}
	}	
	
	public Control createControl(Composite parent) {
		table = new Table(parent, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);

		TableLayout layout = new TableLayout();
		table.setLayout(layout);
		// Column widths are 200 and 75 pixels; each addColumnData pairs with the column created
		// next.
		layout.addColumnData(new ColumnPixelData(200));
		TableColumn column = new TableColumn(table, SWT.LEFT, NAME_COLUMN_INDEX);
		column.setResizable(true);
		column.setText("Name");

		layout.addColumnData(new ColumnPixelData(75));
		column = new TableColumn(table, SWT.LEFT, VALUE_COLUMN_INDEX);
		column.setResizable(true);
		column.setText("Value");
		column.setAlignment(SWT.RIGHT);

		tableViewer = new TableViewer(table);
		tableViewer.setUseHashlookup(true);
		tableViewer.addFilter(new ViewerFilter() {
			public boolean select(Viewer viewer, Object parentElement, Object element) {
				return true;
			}
		});
		tableViewer.setLabelProvider(new BreakdownLineLabelProvider());
		tableViewer.setContentProvider(new BreakdownLineContentProvider());
		// The content provider ignores the input object; passing this only triggers the first
		// load.
		tableViewer.setInput(this);

		// The lazily made violation colour belongs to this viewer and is released when the table
		// goes away.
		table.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent event) {
				if (violationColor != null) {
					violationColor.dispose();
					violationColor = null;
				}
			}
		});
		
		return table;
	}

	private Color getViolationColor() {
		// Returns null until createControl has made the table, since the colour needs its display.
		if (violationColor == null && this.table != null) {
			violationColor = new Color(this.table.getDisplay(), 255, 0, 0);
		}
		return violationColor;
	}

}
