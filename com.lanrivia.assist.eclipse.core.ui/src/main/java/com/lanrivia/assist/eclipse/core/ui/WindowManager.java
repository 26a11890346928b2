package com.lanrivia.assist.eclipse.core.ui;

import com.lanrivia.assist.eclipse.core.ui.startup.ShutdownManager;
import com.lanrivia.eclipse.analysis.utilities.ui.help.HelpUtilities;
import com.lanrivia.eclipse.analysis.utilities.ui.listener.WindowListener;
import com.lanrivia.eclipse.debug.Logger;
import com.lanrivia.eclipse.startup.IStartupUI;
import com.lanrivia.eclipse.startup.StartupUIManager;
import com.lanrivia.jlib.util.JLibUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.window.ApplicationWindow;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.events.ShellListener;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchListener;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * Centralized manager for the workbench windows.
 * Provides utility methods to add and remove window listeners along with access methods for all
 * hooked windows, pages and editors. This class also listens for windows to be opened, closed,
 * activated and deactivated and notifies the registered listeners, and intercepts the close box
 * and the quit menu item to fire the aboutToShutdown event.
 */
public class WindowManager extends JLibUtils
{
   /**
    * Holds only static state and methods and is never instantiated.
    */
   private WindowManager() { }

/**
 * collection of hooked workbench windows
 */
   static Map/*<IWorkbenchWindow,ShellListener>*/ _windows = new HashMap();

/**
 * The array of <code>WindowListener</code>s that should be notified of window changes
 */
   private static WindowListener[] _listeners = new WindowListener[0];

/**
 * is the aboutToShutdown event support in this environment
 */
   static boolean _shutdownEventSupported = true;

/**
 * the workbench shutdown listener that stands for the close box hook, once hooked
 */
   static IWorkbenchListener _workbenchListener;

/**
 * is shutdown code that the shutdown event allowed running?
 */
   static boolean _shutdownApproved = false;

/**
 * are we in the middle of a shutdown sequence?
 */
   static boolean _shutdownInProcess = false;

/**
 * @return true iff the aboutToShutdown event is supported
 */
   public static boolean isAboutToShutdownSupported()
   {
      return _shutdownEventSupported;
   }

/**
 * startup the manager
 */
   public static void startup()
   {
      // Windows are looked up and hooked only once StartupUIManager reports that the UI has
      // started.
      IStartupUI startup = new IStartupUI()
      {
         public void startupUI()
         {
            IWorkbenchWindow[] windows = PlatformUI.getWorkbench().getWorkbenchWindows();
            for(int i = 0; i < windows.length; i++)
               hookWindow(windows[i]);
         }
      };

      StartupUIManager.notifyAfterUIStarted(startup);
   }

/**
 * shutdown the manager
 */
   public static void shutdown()
   {
   }

/**
 * Add a listener to be informed when windows change
 * @param l the listener to be notified of changes
 */
   public static void addWindowListener(WindowListener l)
   {
      checkParameter("invalid listener", l != null);
      // Adding an equal listener again does nothing. Each change builds a new array and assigns
      // it, instead of editing the current array in place.
      for( int i = 0; i < _listeners.length; i++ )
      {
         if( _listeners[i].equals(l) ) return;
      }
      WindowListener newListeners[] = new WindowListener[_listeners.length+1];
      System.arraycopy(_listeners,0,newListeners,0,_listeners.length);
      newListeners[_listeners.length] = l;
      _listeners = newListeners;
   }

/**
 * Remove an existing listener to be informed when windows change
 * @param l the listener to remove
 */
   public static void removeWindowListener(WindowListener l)
   {
      checkParameter("invalid listener", l != null);
      // An unknown listener is ignored. Example: removing index 1 of a 3-element array copies
      // element 0, then element 2 into slot 1.
      for( int i = 0; i < _listeners.length; i++ )
      {
         if( _listeners[i].equals(l) )
         {
            WindowListener newListeners[] = new WindowListener[_listeners.length-1];
            System.arraycopy(_listeners,0,newListeners,0,i);
            System.arraycopy(_listeners,i+1,newListeners,i,_listeners.length-i-1);
            _listeners = newListeners;
            return;
         }
      }
   }

/**
 * @return all of the current workbench windows
 */
   public static IWorkbenchWindow[] getWorkbenchWindows()
   {
      // Returns a snapshot of the hooked windows, not the platform's list. A window opened since
      // the last deactivation may not be in it yet.
      return (IWorkbenchWindow[])_windows.keySet().toArray(new IWorkbenchWindow[_windows.size()]);
   }

/**
 * Hooks a newly discovered window to be notified of any shell changes
 */
   private static boolean hookWindow(IWorkbenchWindow window)
   {
      // Returns false for a window that is already hooked, so hookNewWindows fires windowOpened
      // only once per window.
      if( _windows.get(window) != null ) return false;

      final Shell shell = window.getShell();
      final LocalShellListener l = new LocalShellListener(window);
      // The window is recorded before its shell listener and hooks are installed through
      // CodeProUI.syncExec.
      _windows.put(window,l);

      CodeProUI.syncExec(new Runnable()
      {
         public void run()
         {
            shell.addShellListener(l);
            // The first failure of either hook turns aboutToShutdown support off for all later
            // windows. The quit menu is tried only after the close box hook succeeds.
            if( _shutdownEventSupported )
            {
               try
               {
                  if( !l.hookCloseBox() )
                  {
                     _shutdownEventSupported = false;
                     Logger.log("cannot support aboutToShutdown event - 1");
                  }
                  else if( !l.hookQuitMenuItem() )
                  {
                     _shutdownEventSupported = false;
                     Logger.log("cannot support aboutToShutdown event - 2");
                  }
               }
               catch(Throwable ex)
               {
                  _shutdownEventSupported = false;
                  Logger.log("cannot support aboutToShutdown event",ex);
               }
            }
         }
      });
      return true;
   }

   /**
    * Only drops the map entry. The shell listener is not removed from the shell.
    */
   static boolean unhookWindow(IWorkbenchWindow window)
   {
      // unhooking is as simple as discarding the reference to the window
      Object element = _windows.remove(window);
      return element != null;
   }

/**
 * Searches for all of the current workbench windows that have not been hooked, hook them, and notify listeners
 */
   private static void hookNewWindows()
   {
      IWorkbenchWindow[] windows = PlatformUI.getWorkbench().getWorkbenchWindows();
      for(int i = 0; i < windows.length; i++)
      {
         if( hookWindow(windows[i]) )
            fireWindowOpened(windows[i]);
      }
   }

/**
 * Fires window opened to listeners
 * @param window the window that was opened
 */
   private static void fireWindowOpened(IWorkbenchWindow window)
   {
      for( int i = 0; i < _listeners.length; i++ )
      {
         try
         {
            _listeners[i].windowOpened(window);
         }
         catch( Throwable ex )
         {
            Logger.log(ex);
         }
      }
   }

   static class LocalShellListener extends JLibUtils implements ShellListener
   {
      final IWorkbenchWindow _window;
      LocalShellListener(IWorkbenchWindow window) { _window = window; }

      public void shellActivated(ShellEvent event)
      {
         for( int i = 0; i < _listeners.length; i++ )
         {
            try
            {
               _listeners[i].windowActivated(_window);
            }
            catch( Throwable ex )
            {
               Logger.log(ex);
            }
         }
      }

      public void shellClosed(ShellEvent event)
      {
         // Taken before the listeners run. The closing window is still in the map, so a size of 1
         // means it is the only hooked window.
         final boolean isLastWindow = _windows.size() == 1;
         for( int i = 0; i < _listeners.length; i++ )
         {
            try
            {
               _listeners[i].windowClosing(_window,isLastWindow);
            }
            catch( Throwable ex )
            {
               Logger.log(ex);
            }
         }

         // if not the last window, unhook it once the close has been processed
         if( !isLastWindow )
         {
            // Runs after the close has been processed. A window whose close was vetoed keeps its
            // shell and stays hooked. The last window is never unhooked here.
            CodeProUI.asyncExec(new Runnable()
            {
               public void run()
               {
                  Shell shell = _window.getShell();
                  if( shell == null || shell.isDisposed() )
                     unhookWindow(_window);
               }
            });
         }
      }

      public void shellDeactivated(ShellEvent event)
      {
         for( int i = 0; i < _listeners.length; i++ )
         {
            try
            {
               _listeners[i].windowDeactivated(_window);
            }
            catch( Throwable ex )
            {
               Logger.log(ex);
            }
         }

         // assume a new window opened whenever an existing window gets deactivated
         hookNewWindows();
      }

      public void shellDeiconified(ShellEvent event) { }
      public void shellIconified(ShellEvent event) { }

      /**
       * hooks the close box: the workbench's shutdown listener, added once for all windows,
       * stands for the Close listener of the last window's shell
       *
       * @return true iff the hook has been installed
       */
      boolean hookCloseBox() throws Exception
      {
         if( _workbenchListener != null ) return true;
         _workbenchListener = new IWorkbenchListener()
         {
            public boolean preShutdown(final IWorkbench workbench, boolean forced)
            {
               // While the event is supported, the first request is vetoed and the shutdown event
               // is fired; the workbench is closed again, and this time let through, if the event
               // allows it.
               if( forced || _shutdownApproved || !_shutdownEventSupported ) return true;
               shutdownRequested(new Runnable()
               {
                  public void run()
                  {
                     workbench.close();
                  }
               });
               return false;
            }

            public void postShutdown(IWorkbench workbench) { }
         };
         PlatformUI.getWorkbench().addWorkbenchListener(_workbenchListener);
         return true;
      }

      /**
       * hooks the menu item (for ApplicationWindow)
       *
       * @return true iff the hook has been installed
       */
      boolean hookQuitMenuItem()
      {
         // Returns false when the window has no "file" MenuManager, or has no quit
         // ActionContributionItem with an action. A window that is not an ApplicationWindow quits
         // through the workbench, whose shutdown listener is already hooked.
         if( !(_window instanceof ApplicationWindow) ) return true;
         MenuManager menuBar = ((ApplicationWindow)_window).getMenuBarManager();

         IContributionItem menu = menuBar.find("file");
         if( !(menu instanceof MenuManager) ) return false;
         MenuManager fileMenu = (MenuManager)menu;

         IContributionItem item = fileMenu.find(ActionFactory.QUIT.getId());
         if( !(item instanceof ActionContributionItem) ) return false;

         IAction quitAction = ((ActionContributionItem)item).getAction();
         if( quitAction == null ) return false;

         // The proxy takes the quit id, text and tooltip. Running it sends the original quit
         // through shutdownRequested instead of quitting at once.
         IAction quitProxy = new Action()
         {
            public void run()
            {
               shutdownRequested(new Runnable()
               {
                  public void run()
                  {
                     quitAction.run();
                  }
               });
            }
         };
         quitProxy.setId(ActionFactory.QUIT.getId());
         quitProxy.setText(quitAction.getText());
         quitProxy.setToolTipText(quitAction.getToolTipText());
         HelpUtilities.setHelp(quitProxy, "org.eclipse.ui.quit_action_context");

         // Inserting before removing lets insertAfter find the original item by the quit id, so
         // the proxy takes its place in the File menu.
         fileMenu.insertAfter(ActionFactory.QUIT.getId(), quitProxy);
         fileMenu.remove(item);

         return true;
      }
   }

   /**
    * Has a shutdown sequence already been entered?
    */
   public static boolean isWorkbenchExiting()
   {
      return _shutdownInProcess;
   }

   /**
    * process a shutdown request; if runShutdownCode is true,
    * then PlatformUI.getWorkbench().close() is called through shutdownRequested(),
    * otherwise it is called directly in the current thread.
    *
    * The return value will only be valid if runShutdownCode is false
    *
    * @return true iff the workbench was closed
    */
   public static boolean exitWorkbench(boolean runShutdownCode)
   {
      // A one-element array lets the runnable report its result. When runShutdownCode is true the
      // runner runs later, so false is returned.
      final boolean closed[] = new boolean[1];
      final Runnable runner = new Runnable()
      {
         public void run()
         {
            closed[0] = PlatformUI.getWorkbench().close();
         }
      };

      if( runShutdownCode )
         shutdownRequested(runner);

      // close directly in the calling thread
      else
         runner.run();

      return closed[0];
   }

   /**
    * Call to fire an AboutToShutdown event.
    * If already in a shutdown sequence, the request is ignored;
    * else if the event is not supported, the shutdown code is simply run asynchronously;
    * else the AboutToShutdown event is fired on a separate thread and the shutdown code
    * runs afterwards if the event allowed it.
    */
   static void shutdownRequested(Runnable shutdownCode)
   {
      // ignore - already in proper 'shutdown' phase
      if( _shutdownInProcess ) return;

      // no shutdown event, perform shutdown
      if( !_shutdownEventSupported )
      {
         CodeProUI.asyncExec(shutdownCode);
         return;
      }
      // Set before the thread starts, so further requests are ignored while the event is pending.
      _shutdownInProcess = true;

      // establish secondary thread to fire 'about to shutdown' event
      // so that event notification cannot lock up SWT
      final Thread thread = new Thread("shutdown thread")
      {
         public void run()
         {
            try
            {
               final boolean discard[] = new boolean[]{true};

               // True from fireShutdownEvent lets shutdown proceed. The shutdown code is posted
               // back through asyncExec, and the flag is cleared just before it runs.
               if(discard[0] && ShutdownManager.fireShutdownEvent())
               {
                  CodeProUI.asyncExec(new Runnable()
                  {
                     public void run()
                     {
                        _shutdownInProcess = false;
                        // The workbench shutdown listener lets through a close that this
                        // shutdown code makes.
                        _shutdownApproved = true;
                        try
                        {
                           shutdownCode.run();
                        }
                        finally
                        {
                           _shutdownApproved = false;
                        }
                     }
                  });
               }
               else
               {
                  _shutdownInProcess = false;
               }
            }
            catch( Throwable ex )
            {
               Logger.log(ex);
               // Any failure here disables the event for later requests. This request's shutdown
               // code is not run.
               _shutdownInProcess = false;
               _shutdownEventSupported = false;
            }
         }
      };
      // One priority below the caller. Daemon, so it never keeps the JVM alive.
      thread.setPriority(Thread.currentThread().getPriority()-1);
      thread.setDaemon(true);
      thread.start();
   }


   /**
    * Uses the platform's windows, not only the hooked ones.
    */
   public static IWorkbenchPage[] getWorkbenchPages()
   {
      List result = new ArrayList();
      IWorkbenchWindow[] windows = PlatformUI.getWorkbench().getWorkbenchWindows();
      for (int windowIndex = 0; windowIndex < windows.length; windowIndex++)
      {
         IWorkbenchPage[] pages = windows[windowIndex].getPages();
         for (int pageIndex = 0; pageIndex < pages.length; pageIndex++)
            result.add(pages[pageIndex]);
      }

      return (IWorkbenchPage[])result.toArray(new IWorkbenchPage[result.size()]);
   }

   public static boolean hasDirtyEditor()
   {
      IWorkbenchPage[] pages = getWorkbenchPages();
      for (int pageIndex = 0; pageIndex < pages.length; pageIndex++)
      {
         IEditorReference[] references = pages[pageIndex].getEditorReferences();
         for (int editorIndex = 0; editorIndex < references.length; editorIndex++)
         {
            // getEditor(false) does not restore editors that are not yet instantiated, so those
            // are never counted as dirty.
            IEditorPart editor = references[editorIndex].getEditor(false);
            if (editor != null && editor.isDirty())
               return true;
         }
      }
      return false;
   }

   /**
    * Text editors are reverted and always count as success. Only a failed close of another dirty
    * editor makes the result false.
    */
   public static boolean discardDirtyEditors()
   {
      boolean result = true;
      IWorkbenchPage[] pages = getWorkbenchPages();
      for (int pageIndex = 0; pageIndex < pages.length; pageIndex++)
      {
         IWorkbenchPage page = pages[pageIndex];
         result &= discardDirtyEditorsIn(page,page.getEditorReferences());
      }
      return result;
   }

   private static boolean discardDirtyEditorsIn(IWorkbenchPage page, IEditorReference[] references)
   {
      boolean result = true;
      for (int i = 0; i < references.length; i++)
      {
         IEditorPart editor = references[i].getEditor(false);
         if (editor != null && editor.isDirty())
         {
            // text editors
            if(editor instanceof ITextEditor)
            {
               ITextEditor textEditor = (ITextEditor)editor;
               textEditor.doRevertToSaved();
            }
            // other dirty editors
            else
            {
               result &= page.closeEditor(editor,false);
            }
         }
      }
      return result;
   }

   /**
    * Stops at the first page whose save returns false. Pages saved before it stay saved.
    */
   public static boolean saveDirtyEditors(boolean confirm)
   {
      IWorkbenchPage[] pages = getWorkbenchPages();
      for (int pageIndex = 0; pageIndex < pages.length; pageIndex++)
      {
         if (!pages[pageIndex].saveAllEditors(confirm))
            return false;
      }
      return true;
   }

   public static boolean saveDirtyEditors()
   {
      return saveDirtyEditors(true);
   }
}
