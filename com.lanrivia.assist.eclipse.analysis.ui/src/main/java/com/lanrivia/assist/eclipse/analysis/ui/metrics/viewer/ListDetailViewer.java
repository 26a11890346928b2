/*
 * Shows a list detail as a multi-select SWT list whose items are the elements' toString texts,
 * with a Copy context menu. createControl wires a ListViewer whose content provider reads the
 * enclosing listDetail field, so setDetail only swaps that field and refreshes. Copy gathers the
 * selected item strings, one per line, and puts them on the system clipboard as plain text.
 */
package com.lanrivia.assist.eclipse.analysis.ui.metrics.viewer;

import com.lanrivia.assist.eclipse.analysis.metrics.core.MetricResultDetail;
import com.lanrivia.assist.eclipse.analysis.metrics.detail.ListDetail;
import com.lanrivia.assist.eclipse.analysis.ui.metrics.MetricResultDetailViewer;
import com.lanrivia.assist.eclipse.core.util.PrintStringWriter;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

public class ListDetailViewer implements MetricResultDetailViewer {
	
	protected ListDetail listDetail;
	
	protected List listControl;
	
	protected ListViewer listViewer;
	
	public ListDetailViewer() {
		super();
	}
	
	public void setDetail(MetricResultDetail detail) {
		this.listDetail = (ListDetail)detail;
		
		// Before createControl the detail is only stored; the first setInput will read it.
		if (listViewer != null) {
			listViewer.refresh();
		}	
	}
	
	public static class ListLabelProvider extends LabelProvider {
		
		public ListLabelProvider() {
			super();
		}
		
		public Image getImage(Object element) {
			return null;
		}
		
		// return toString().
		public String getText(Object element) {
			
			// Null shows "<null>"; if toString throws, the class name is shown instead, so one bad
			// element cannot break the list.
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
	}       
	
	public class ListContentProvider implements IStructuredContentProvider {
		
		public ListContentProvider() {
			super();
		}
		
		public Object[] getElements(Object ignored) {	
			// No detail yet means an empty list rather than an error.
			if (listDetail == null) {
				return new Object[0];
			}				
			return listDetail.getList();
		}
		
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}
		
		public void dispose() {
		}
	}	
	
	public Control createControl(Composite parent) {	
				
		listControl = new List ( parent, SWT.MULTI | SWT.H_SCROLL |
						  SWT.V_SCROLL | SWT.BORDER );		
		
		listViewer = new ListViewer(listControl);
		
		listViewer.setUseHashlookup(true);
		listViewer.addFilter(new ViewerFilter() {
			public boolean select(Viewer viewer, Object parentElement, Object element) {
				return true;
			}
		});
		listViewer.setLabelProvider(new ListLabelProvider());
		listViewer.setContentProvider(new ListContentProvider());
	
	    // install context menu
		createListMenu();
		
		// The input is this; the content provider ignores it and reads listDetail.
		listViewer.setInput(this);
		return listControl;
	}
	
	private void createListMenu() {
		Menu menu = new Menu(listControl);
		MenuItem menuItem = new MenuItem(menu, SWT.PUSH); 
		menuItem.setText("Copy"); 
		menuItem.addSelectionListener(new SelectionAdapter() {	
			public void widgetSelected(SelectionEvent event) {
				PrintStringWriter writer = new PrintStringWriter();
				// getSelection returns the displayed strings, so the copy matches what the label
				// provider rendered.
				String[] selection = listControl.getSelection();
				for (int i = 0; i < selection.length; i++) {
					writer.println(selection[i]);
				}
				copyToClipboard(writer.toString());				
			}
		});	      
	    listControl.setMenu(menu);
	}
	
	protected void copyToClipboard(String string) {
		Clipboard clipboard = null;
		// A failure to open or fill the clipboard is dropped silently; the finally block still
		// disposes any clipboard that was created, since each Clipboard holds a native resource.
		try {
			clipboard = new Clipboard(listControl.getDisplay());
			clipboard.setContents(new String[]{ string }, new Transfer[] {TextTransfer.getInstance()});
		} 
		catch(SWTError e) {
			//Ehh...we tried.
		}
		finally {
			if (clipboard != null)
				clipboard.dispose();
		}
	}
	
}
