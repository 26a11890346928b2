package com.lanrivia.assist.eclipse.core.ui;

import com.lanrivia.eclipse.analysis.utilities.ui.listener.WindowAdapter;
import com.lanrivia.eclipse.debug.Logger;
import com.lanrivia.jlib.util.JLibUtils;
import com.lanrivia.jlib.util.LoggedRuntimeException;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.internal.WorkbenchWindow;

/**
 * <b>Internal Only</b> menu manager for contributing a menu to the menu bar of all Eclipse workbench windows.
 *
 * @see com.lanrivia.assist.eclipse.core.ui.WindowMenuContentProvider
 */
public class WindowMenuManager
{
/**
 * The provider of the actual menu contribution
 * <br>Internal Only - non null
 */
   private final WindowMenuContentProvider _contentProvider;

/**
 * Constructs a new menu manager to manage the specified menu content provider.
 * @param contentProvider the provider of the menu contribution and content, not <code>null</code>
 */
   public WindowMenuManager(WindowMenuContentProvider contentProvider)
   {
      // Setup runs later on the UI thread. If it cannot be scheduled, that is only logged, and no
      // menu or window listener is installed.
      JLibUtils.checkParameter("provider",contentProvider != null);
      _contentProvider = contentProvider;

      // UI only methods must be called asynchronously on the UI thread
      if( !CodeProUI.asyncExecUI(new Runnable()
         { public void run() { initialize(); } }
      ))
         Logger.log("Failed to call initialize() asynchronously");
   }

/**
 * Initializes this instance by adding the menu to existing windows and installing a listener for newly opened windows
 */
   private void initialize()
   {
      update();
      // Gives each window reported as opened its menu as well.
      WindowManager.addWindowListener(new WindowAdapter()
         { public void windowOpened(IWorkbenchWindow window) { updateImpl(window); } });
   }

/**
 * Asynchronously updates the menu in all the workbench windows.
 */
   public void update()
   {
      if( !CodeProUI.asyncExecUI(new Runnable()
         { public void run() { updateImpl(); } }
      ))
         Logger.log("Failed to call updateImpl() asychronously");
   }

/**
 * Updates the menu in all the workbench windows if active.
 */
   private void updateImpl()
   {
      IWorkbenchWindow[] windows = WindowManager.getWorkbenchWindows();
      for(int i = 0; i < windows.length; i++)
         updateImpl(windows[i]);
   }

/**
 * Updates the content of the menu for this menu manager in the specified window
 * @param iwindow the window where the menu must be updated if active, <code>null</code> returns immediately
 */
   final void updateImpl(IWorkbenchWindow iwindow)
   {
      // A null window or a non-WorkbenchWindow is ignored.
      if( !(iwindow instanceof WorkbenchWindow) ) return;
      WorkbenchWindow window = (WorkbenchWindow)iwindow;

      Shell shell = window.getShell();
      // Disposed or shell-less windows are skipped.
      if( shell == null || shell.isDisposed() ) return;

      MenuManager menuBarMgr = window.getMenuManager();
      boolean update = false;

      // resurrect menu and update content
      String title = _contentProvider.getTitle();
      Collection contents = _contentProvider.getContent();
      String menuId = _contentProvider.getIdentifier();
      IContributionItem item = menuBarMgr.findMenuUsingPath(menuId);
      // A null or empty title, or empty content, removes the whole menu.
      if( title == null || title.length() == 0 || contents == null || contents.size() == 0 )
      {
         // remove entire menu if no content
         if( item != null )
         {
            menuBarMgr.remove(item);
            update = true;
         }
      }
      else
      {
         if( item == null )
         {
            update = true;
            item = new MenuManager(title, menuId);
            // The menu is placed before the "window" menu.
            menuBarMgr.insertBefore("window", item);
         }
         if( updateImpl(contents, (IMenuManager)item) )
            update = true;
      }

      if( update )
      {
         try
         {
            // Errors from refreshing the menu bar are ignored.
            menuBarMgr.update(false);
         }
         catch( Exception ex ) { /* ignored */ }
      }
   }

/**
 * Updates the contents of the specified menu manager to match the contents specified.
 * Note that the two collections are only inspected to detect any addition or deletion of items.
 * @param contents the new content of the menu, not null
 * @param menuMgr the menu manager to update
 * @return true iff the menu was changed
 */
   private boolean updateImpl(Collection contents, IMenuManager menuMgr)
   {
      // Walks the existing items in order with itemIndex. Actions and items match by identity,
      // submenus by id, separators by type. A mismatch appends a new item without consuming the
      // old one, and everything after the last match is then removed. Example: existing [A,B] with
      // content [A,C] appends C and removes B, leaving [A,C].
      boolean update = false;
      IContributionItem[] items = menuMgr.getItems();
      int itemIndex = 0;
      Iterator iter = contents.iterator();
      while( iter.hasNext() )
      {
         Object element = iter.next();

         // add new actions
         if( element instanceof IAction )
         {
            IAction action = (IAction)element;
            if( itemIndex < items.length &&
                items[itemIndex] instanceof ActionContributionItem &&
                ((ActionContributionItem)items[itemIndex]).getAction() == action )
               ++itemIndex;
            else
            {
               menuMgr.add(action);
               update = true;
            }
         }
         // add new contributions (non menus)
         else if( element instanceof IContributionItem )
         {
            // Submenus must be given as WindowMenuContentProvider so their content can be rebuilt.
            if( element instanceof IMenuManager )
               throw new LoggedRuntimeException("Invalid content.  Use WindowMenuContentProvider rather than IMenuManager");

            if( itemIndex < items.length && items[itemIndex] == element )
               ++itemIndex;
            else
            {
               menuMgr.add((IContributionItem)element);
               update = true;
            }
         }
         // find or create a menu
         else if( element instanceof WindowMenuContentProvider )
         {
            WindowMenuContentProvider cascade = (WindowMenuContentProvider)element;
            IMenuManager childMenuMgr = null;

            if( itemIndex < items.length && items[itemIndex] instanceof IMenuManager )
            {
               childMenuMgr = (IMenuManager)items[itemIndex];
               if( childMenuMgr.getId().equals(cascade.getIdentifier()) )
                  ++itemIndex;
               else
                  childMenuMgr = null;
            }
            if( childMenuMgr == null )
            {
               childMenuMgr = new MenuManager(cascade.getTitle(),cascade.getIdentifier());
               // A new submenu counts as a change only through what its recursive update adds.
               menuMgr.add((IContributionItem)childMenuMgr);
            }
            Collection cascadeContents = cascade.getContent();
            if( updateImpl(cascadeContents != null ? cascadeContents : Collections.EMPTY_LIST,(IMenuManager)childMenuMgr) )
               update = true;
         }
         // add new separators
         else if( element == null )
         {
            if( itemIndex < items.length && items[itemIndex] instanceof Separator )
               ++itemIndex;
            else
            {
               menuMgr.add(new Separator());
               update = true;
            }
         }
         else
         {
            // Unknown elements are skipped and consume no existing item.
            Logger.log(new StringBuffer("Unknown WindowMenuManager content: ").append(element).toString());
         }
      }

      // remove actions no longer being shown
      while( itemIndex < items.length )
      {
         // Removes every item from the first unmatched position to the end.
         menuMgr.remove(items[itemIndex]);
         ++itemIndex;
         update = true;
      }

      return update;
   }

/**
 * Removes the menu for this menu manager from all workbench windows
 */
   public void remove()
   {
      CodeProUI.asyncExec(new Runnable()
         { public void run() { removeImpl(); } });
   }

/**
 * Removes the menu for this menu manager from all workbench windows
 */
   private void removeImpl()
   {
      IWorkbenchWindow[] windows = WindowManager.getWorkbenchWindows();
      for(int i = 0; i < windows.length; i++)
         removeImpl(windows[i]);
   }

/**
 * Removes the menu for this menu manager from the specified window
 * @param iwindow the window from which the menu must be removed, <code>null</code> returns immediately
 */
   private void removeImpl(IWorkbenchWindow iwindow)
   {
      if( !(iwindow instanceof WorkbenchWindow) ) return;
      WorkbenchWindow window = (WorkbenchWindow)iwindow;

      MenuManager menuBarMgr = window.getMenuManager();
      // The menu is found by the provider's identifier. If it is absent, nothing is changed.
      IMenuManager menuMgr = menuBarMgr.findMenuUsingPath(_contentProvider.getIdentifier());
      if( menuMgr != null )
      {
         menuBarMgr.remove(menuMgr);
         menuBarMgr.update(false);
      }
   }
}
