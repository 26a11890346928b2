/*
 * A context-menu group for opening files behind the selected element. It offers an Open With
 * submenu for an element that is, or adapts to, an IFile, plus Open All when the selection
 * resolves to a match. runDefaultAction opens such a file directly. The IFile class object is
 * looked up once by name and cached in the static iFileClass for adapter queries. fillContextMenu
 * reads the selection from a context that must be set on the group beforehand, as MainActionGroup
 * does.
 */
package com.lanrivia.eclipse.analysis.similarcode.ui.view.actions;

import com.lanrivia.eclipse.analysis.similarcode.ui.view.resultsets.ResultSetTreeViewer;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.actions.OpenFileAction;
import org.eclipse.ui.actions.OpenWithMenu;

/**
 * Actions for opening the files behind the selected elements.
 */
public class OpenActionGroup extends SimilarCodeActionGroup {

	public static final String OPEN_WITH_ID = "org.eclipse.ui.OpenWithSubMenu";

	private OpenFileAction openFileAction;
	private OpenAllAction openAllAction;
	
	public OpenActionGroup(ResultSetTreeViewer view) {
		super(view);
	}
	
	protected void makeActions() {
		openFileAction = new OpenFileAction(view.getSite().getPage());
		openAllAction = new OpenAllAction((ResultSetTreeViewer) view);
	}
	
	/**
	 * Open All appears only when its own selection listener has resolved the selected element to a
	 * match.
	 */
	public void fillContextMenu(IMenuManager menu) {
		// Add the OpenWith menu.
		fillOpenWithMenu(menu, (IStructuredSelection) getContext().getSelection());
		if(openAllAction.isEnabled())
			menu.add(openAllAction);
	}
	/**
	 * This cache is shared by all instances and filled lazily by either lookup. A failed lookup
	 * becomes a NoClassDefFoundError.
	 */
	static Class iFileClass;
	private void fillOpenWithMenu(IMenuManager menu, IStructuredSelection selection) {

		// Open With is offered only when exactly one element is selected.
		if (selection.size() != 1)
			return;
		
		IFile file = null;
		Object element = selection.getFirstElement();

		if (element instanceof IFile)
			file = (IFile) element;

		else if (element instanceof IAdaptable) {
			IAdaptable adaptable = (IAdaptable) element;
			Class fileClass = iFileClass;
			if (fileClass == null) {
				try {
					fileClass = Class.forName("org.eclipse.core.resources.IFile");
				} catch (ClassNotFoundException ex) {
					throw new NoClassDefFoundError(ex.getMessage());
				}
				iFileClass = fileClass;
			}
			
			// An adaptable element that yields no IFile gets no submenu. Elements that are neither
			// files nor adaptable return below.
			file = (IFile) adaptable.getAdapter(fileClass);

			if (file == null)
				return;
		}
		
		else 
			return;
		
		MenuManager submenu = new MenuManager("Open Wit&h", OPEN_WITH_ID);
		submenu.add(new OpenWithMenu(view.getSite().getPage(), file));
		menu.add(submenu);
	}

	
	
	/**
	 * Opens only when the first element is an IFile or adapts to one. An empty selection gives a
	 * null element and returns. openFileAction gets the selection just before run, so it acts on
	 * the current elements.
	 */
	public void runDefaultAction(IStructuredSelection selection) {
			Object element = selection.getFirstElement();
			if(!(element instanceof IFile))
			{	if(!(element instanceof IAdaptable))
				{
					return;
				}
					IAdaptable adaptable = (IAdaptable) element;
					{
						Class fileClass = iFileClass;
						if (fileClass == null) {
							try {
								fileClass = Class.forName("org.eclipse.core.resources.IFile");
							} catch (ClassNotFoundException ex) {
								throw new NoClassDefFoundError(ex.getMessage());
							}
							iFileClass = fileClass;
						}
						if(adaptable.getAdapter(fileClass) ==null)
						return;
					
					}
			}
					openFileAction.selectionChanged(selection);
					openFileAction.run();
		
	}

}
