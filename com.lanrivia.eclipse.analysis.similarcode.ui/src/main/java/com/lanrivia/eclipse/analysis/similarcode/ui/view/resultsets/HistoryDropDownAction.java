/*
 * Provides the history toolbar button. A plain click opens the full history dialog, while the
 * drop-down part builds a fresh menu each time it is shown. The menu lists up to ten of the
 * manager's result sets with the current one checked, then a hide entry, then one cascading
 * submenu per workspace project that has stored result sets, then export and import entries. Each
 * rebuild first disposes the previous menu and any IDisposable actions it created; these are
 * tracked in a shared set. Picking an entry makes that result set current in the viewer.
 */
package com.lanrivia.eclipse.analysis.similarcode.ui.view.resultsets;

import com.lanrivia.assist.eclipse.analysis.general.storage.StorageLocation;
import com.lanrivia.assist.eclipse.analysis.general.storage.StorageManager;
import com.lanrivia.assist.eclipse.analysis.general.storage.StoredItem;
import com.lanrivia.eclipse.analysis.similarcode.core.SimilarCodeResultSet;
import com.lanrivia.eclipse.analysis.similarcode.core.SimilarCodeResultsManager;
import com.lanrivia.eclipse.analysis.similarcode.ui.IDisposable;
import com.lanrivia.eclipse.analysis.similarcode.ui.internal.SCAnalyzerUIPlugin;
import com.lanrivia.eclipse.analysis.similarcode.ui.view.ExportResultSetAction;
import com.lanrivia.eclipse.analysis.similarcode.ui.view.ImportResultSetAction;
import com.lanrivia.eclipse.analysis.utilities.ui.help.HelpUtilities;
import com.lanrivia.eclipse.debug.Logger;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

public class HistoryDropDownAction extends Action implements IMenuCreator {

	private final ResultSetsViewer view;
	/**
	 * Shell of the view's site, taken once at construction and used as the parent of the history
	 * dialog.
	 */
	private Shell shell;
	/**
	 * Holds the actions of the current menu that implement IDisposable. They are disposed and
	 * forgotten whenever the menu is rebuilt or this creator is disposed.
	 */
	private Collection disposableItems = new HashSet();
	private Menu currentMenu;
  
  /**
   * Most global result sets listed directly in the drop-down; any further sets are reached through
   * the "Older results..." entry.
   */
  public static final int RESULTS_IN_DROP_DOWN= 10;    

	public HistoryDropDownAction(ResultSetsViewer view) {		
		this.view = view;
		shell = view.getSite().getShell();
		
		setText("History");
		setToolTipText("Previous Result Sets");
		SCAnalyzerUIPlugin.setActionImageDescriptors(this, "search_history");		
		HelpUtilities.setHelp(this, "com.lanrivia.eclipse.analysis.similarcode.view.actions.history");
		// Registering itself as menu creator turns the action into a drop-down whose menu comes
		// from getMenu(Control).
		setMenuCreator(this);
	}
		
	/* (non-Javadoc)
	 * @see org.eclipse.jface.action.Action#run()
	 */
	public void run() {
		new HistoryListAction(view, shell).run();		
	}	
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.action.IMenuCreator#dispose()
	 */
	public void dispose() {
		disposeMenu();			
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.action.IMenuCreator#getMenu(org.eclipse.swt.widgets.Menu)
	 */
	public Menu getMenu(Menu parent) {
		return null;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.action.IMenuCreator#getMenu(org.eclipse.swt.widgets.Control)
	 */
	public Menu getMenu(Control parent) {
		// The old menu and its actions are released before a new one is built, so repeated
		// openings do not pile up widgets or listeners.
		disposeMenu();
		currentMenu= createMenu(parent);
		return currentMenu;
	}
	
	private void disposeMenu() {
		if (currentMenu != null) {
			currentMenu.dispose();
			currentMenu= null;
		}
		if (!disposableItems.isEmpty()) {
			for (Iterator iter = disposableItems.iterator(); iter.hasNext();) {
				((IDisposable) iter.next()).dispose();
			}
			disposableItems.clear();
		}
	}
	
	private Menu createMenu(Control parent) {
		Menu menu= new Menu(parent);
		addResultSetsActions(menu);
		new MenuItem(menu, SWT.SEPARATOR);	
		
		addActionToMenu(menu, new HideResultsAction(view));
		new MenuItem(menu, SWT.SEPARATOR);
		
	  // The separator after the project submenus is added only when at least one submenu was
	  // created, which avoids two separators in a row.
	  int projectMenusCount= addSubmenusForProjects(menu);		
		if (projectMenusCount > 0) {
			new MenuItem(menu, SWT.SEPARATOR);
		}
		
		addActionToMenu(menu, new ExportResultSetAction(view));
		addActionToMenu(menu, new ImportResultSetAction(view));
		return menu;	
  }
	                    
	private void addResultSetsActions(Menu menu) {
		SimilarCodeResultSet[] results= SimilarCodeResultsManager.getInstance().getResults();

		if (results.length == 0) {
			MenuItem item= new MenuItem(menu, SWT.PUSH);
			item.setEnabled(false);
			item.setText("(no results)");
		} else {
			// addEntries reports whether the current result set was among the entries it listed.
			boolean checked= addEntries(menu, results, RESULTS_IN_DROP_DOWN);
			
			if (results.length > RESULTS_IN_DROP_DOWN) {
				new MenuItem(menu, SWT.SEPARATOR);
	
				Action action= new HistoryListAction(view, shell);
				// The "Older results..." entry is checked exactly when none of the listed entries
				// matches the current set. For example, with twelve results and the eleventh
				// current, no listed entry is checked and this one is.
				action.setChecked(!checked);
				addActionToMenu(menu, action);
			}
		}		
	}
		
	private int addSubmenusForProjects(Menu menu) {
		StorageManager storageManager= SimilarCodeResultsManager.getInstance().getStorageManager();
		
		int count= 0;
		IProject[] projects= ResourcesPlugin.getWorkspace().getRoot().getProjects();
		// sort menu-entries of projects
		Arrays.sort(projects, new Comparator() {
			public int compare(Object o1, Object o2) {
				return Collator.getInstance().compare(((IProject) o1).getName(), ((IProject) o2).getName());
			}
		});

		for (int i= 0; i < projects.length; i++) {
			// Only projects whose storage location yields at least one result set add to the
			// count.
			if (addSubmenuForProject(menu, projects[i], storageManager.getStorageFor(projects[i]))) {
				count++;
			}
		}
		return count;
	}

	private boolean addSubmenuForProject(Menu menu, IProject project, StorageLocation location) {
		ArrayList violationSets= getViolationSets(location);
		int count= violationSets.size();
		// A project without loadable result sets gets no submenu at all.
		if (count == 0) {
			return false;
		}
		Menu submenu= new Menu(menu);
		// A max of -1 lists every stored result set for the project, with no cap.
		addEntries(submenu, (SimilarCodeResultSet[]) violationSets.toArray(new SimilarCodeResultSet[count]), -1);

		MenuItem menuItem= new MenuItem(menu, SWT.CASCADE);
		menuItem.setText(project.getName());
		menuItem.setMenu(submenu);

		return true;
	}
	
	private ArrayList getViolationSets(StorageLocation location) {
		ArrayList resultList= new ArrayList();
		StoredItem[] items= location.getItems();
		for (int i= 0, length= items.length; i < length; i++) {
		  StoredItem item = items[i];
		  Class c = null;
		  // The result set class is looked up by name once and cached in the static resultSetClass
		  // field. A missing class surfaces as NoClassDefFoundError.
		  if (resultSetClass == null) {
        try {
          c = Class.forName("com.lanrivia.eclipse.analysis.similarcode.core.SimilarCodeResultSet");
        } catch (ClassNotFoundException e) {
          throw new NoClassDefFoundError(e.getMessage());        
        }
        resultSetClass = c;
      } else {
        c = resultSetClass;
      }
		  // Only stored items holding result set data are considered. An item whose data loads as
		  // null is logged and skipped.
		  if (item.hasDataOfType(c)) {				
				Object results= item.getData();
				if (results == null) {
					Logger.log("Could not load data from " + items[i].getFile().getAbsolutePath());
				} else {
					resultList.add(results);
				}
			}
		}
		return resultList;		
	}
  
  private static Class resultSetClass = null;

	private boolean addEntries(Menu menu, SimilarCodeResultSet[] results, int max) {
	  
	  boolean currentResultSetWasAdded = false;
	  
		// A negative max means no limit; otherwise the count is capped. For example, with max 10,
		// fifteen results give 10 entries and four results give 4.
		int min= max < 0 ? results.length : Math.min(results.length, max);
		for (int i= 0; i < min; i++) {
			ResultSetSelectionAction action= new ResultSetSelectionAction(view, results[i]);
			
			// Each entry is checked when its result set equals the viewer's current one.
			final boolean isCurrentSet = results[i].equals(view.getCurrentResultSet());
      action.setChecked(isCurrentSet);
      currentResultSetWasAdded = currentResultSetWasAdded || isCurrentSet;
			addActionToMenu(menu, action);
		}
		return currentResultSetWasAdded;
	}
	
  /**
   * Add the given action to a menu
   * @param menu the menu to add to
   * @param action the action to add     
   */
	private void addActionToMenu(Menu menu, Action action) {
		// Index -1 appends the item at the end of the menu.
		new ActionContributionItem(action).fill(menu, -1);
		if (action instanceof IDisposable)
			disposableItems.add(action);
	}
	
}
