package com.lanrivia.assist.eclipse.core.ui;

import com.lanrivia.assist.eclipse.core.CodeProCorePlugin;
import com.lanrivia.assist.eclipse.core.reflect.CPClass;
import com.lanrivia.assist.eclipse.core.reflect.CPMethod;
import com.lanrivia.assist.eclipse.core.ui.dialog.ExceptionDetailsDialog;
import com.lanrivia.assist.eclipse.core.ui.dialog.InputPrompter;
import com.lanrivia.assist.eclipse.core.ui.jdt.TypedElementSelectionValidator;
import com.lanrivia.assist.eclipse.core.ui.jdt.TypedViewerFilter;
import com.lanrivia.eclipse.analysis.utilities.ui.image.ImageUtil;
import com.lanrivia.eclipse.debug.Logger;
import com.lanrivia.jlib.util.JLibUtils;

import java.io.File;
import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.ISafeRunnable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaModel;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.search.IJavaSearchScope;
import org.eclipse.jdt.core.search.SearchEngine;
import org.eclipse.jdt.ui.JavaElementLabelProvider;
import org.eclipse.jdt.ui.JavaElementSorter;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jdt.ui.StandardJavaElementContentProvider;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.ModalContext;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.WorkbenchException;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;
import org.eclipse.ui.dialogs.SelectionDialog;

/**
 * A collection of utilities for working with CodePro UI elements.
 *
 */
public class CodeProUI {
	/**
	 * Looked up by name inside the org.eclipse.swt bundle rather than imported; isKeyDown checks
	 * exists() on the resolved method before invoking it.
	 */
	private static final CPClass WIN32_OS = CPClass.forName("org.eclipse.swt", "org.eclipse.swt.internal.win32.OS");

	private static final CPMethod WIN32_GET_KEY_STATE = WIN32_OS.getMethod("GetKeyState", int.class);
	/**
	 * These values are passed unchanged to GetKeyState by isKeyDown.
	 */
	private static final Integer WIN32_SHIFT_KEY = new Integer(16); 
	private static final Integer WIN32_CTRL_KEY = new Integer(17); 
	private static final Integer WIN32_ALT_KEY = new Integer(18);
	private static final Integer WIN32_LEFT_BUTTON = new Integer(1); 
	private static final Integer WIN32_MIDDLE_BUTTON = new Integer(4);
	private static final Integer WIN32_RIGHT_BUTTON = new Integer(2); 
	/**
	 * Becomes true after the first failed or impossible GetKeyState call and is never reset.
	 */
	private static boolean _win32GetKeyStateFailed = false;
	
	private static Cursor _waitCursor = null;
	
	/**
	 * Returns the "active" workbench window (the window where the user is actively working).
	 * If an active workbench window is unable to be obtained, the first open window is returned.
	 * If no window is found open, null is returned.
	 *
	 * @return the active workbench window, the first open window
	 * or null if none can be found
	 */
	public static IWorkbenchWindow getWorkbenchWindow() {
		IWorkbench workbench = PlatformUI.getWorkbench();
		IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
	
		// Without an active window, the first open window whose shell is not disposed is used;
		// null comes back when there is none.
		if (window == null) {
			IWorkbenchWindow[] openWindows = 
				workbench.getWorkbenchWindows();
		
			for (int i = 0; i < openWindows.length; i++) {
				if (!openWindows[i].getShell().isDisposed()) {
					window = openWindows[i];
					break;
				}
			}
		}
		return window;
	}
	
	/**
	 * Gets the Shell from the active window or returns null.
	 */
	public static Shell getShell() {
		IWorkbenchWindow window = getWorkbenchWindow();
		if (window == null) {
			return null;
		}
		return window.getShell();
	}
	
	/**
	 * Gets whether a given Shell is currently the top visible shell.
	 */
	public static boolean isTopWindow(Shell shell) {
		// Compared by identity with the shell of getWorkbenchWindow, so when no window is active
		// the first open undisposed window counts as top.
		if (shell != null && !shell.isDisposed() && shell.isVisible() && shell == getShell()) {
			return true;
		}
		return false;
	}
	
	/**
	 * Gets whether a given workbench window (or dialog) is currently the top visible window.
	 */
	public static boolean isTopWindow(IWorkbenchWindow window) {
		if (window != null && isTopWindow(window.getShell())) {
			return true;
		}
		return false;
	}
	
	/**
	 * Gets whether a given workbench page is in the top visible window.
	 */
	public static boolean isTopWindow(IWorkbenchPage page) {
		if (page != null && isTopWindow(page.getWorkbenchWindow())) {
			return true;
		}
		return false;
	}
	
	/**
	 * Gets whether a given workbench view site is in the top visible window.
	 */
	public static boolean isTopWindow(IViewSite site) {
		if (site != null && isTopWindow(site.getPage())) {
			return true;
		}
		return false;
	}
	
	/**
	 * Gets whether a given workbench view is in the top visible window.
	 */
	public static boolean isTopWindow(IViewPart view) {
		if (view != null && isTopWindow(view.getViewSite())) {
			return true;
		}
		return false;
	}
	
	/**
	 * Ensures that the specified perspective is shown in the active workbench
	 * window, and that the active page shows that perspective.
	 *
	 * @param	perspectiveID		the identifier of a perspective in the plugin.xml
	 */
	public static void showPerspective(String perspectiveID) {
		IWorkbenchWindow	w = getWorkbenchWindow();
		IWorkbenchPage[]	pages = w.getPages();
		
		// Scan to see if the perspective already exists in any of the pages.
		for (int i = 0;  i < pages.length;  i++) {
			if (pages[i].getPerspective().getId().equals(perspectiveID)) {
				// The first page showing the perspective wins; it is activated only if it is not
				// already the active page.
				if (pages[i] != w.getActivePage()) {
					w.setActivePage(pages[i]);
				}
				return;
			}
		}
		
		// The perspective does not exist, so add it to the window.
		try {
			// Opened on the workspace root when no page shows the perspective; a
			// WorkbenchException is logged and the active page is left as it was.
			IWorkbenchPage page = w.openPage(perspectiveID, ResourcesPlugin.getWorkspace().getRoot());
			w.setActivePage(page);
		} catch (WorkbenchException ex) {
			Logger.log("unexpected exception", ex);
		}
	}
	
	/**
	 * Gets a vector of views of the given view type
	 * found within all pages of all open workbench windows.
	 */
	public static Vector getViewsOfType(Class viewType) {
		Vector results = new Vector();
		IWorkbenchWindow[] windows = PlatformUI.getWorkbench().getWorkbenchWindows();
		for (int i = 0; i < windows.length; i++) {
			IWorkbenchPage[] pages = windows[i].getPages();
			for (int j = 0; j < pages.length; j++) {
				IViewReference[] references = pages[j].getViewReferences();
				for (int k = 0; k < references.length; k++) {
					// Passing true restores views that have not been created yet; a view that
					// cannot be restored yields null, which isInstance rejects.
					IViewPart view = references[k].getView(true);
					if (viewType.isInstance(view)) {
						results.add(view);
					}
				}
			}
		}
		return results;
	}
	
	/**
	 * Shows the CodePro view with the specified id or brings it to top
	 * if it is already shown but in the background.
	 */
	public static void showView(String viewId) {
		asyncExec(new Runnable() {
			public void run() {
				try {
					// The active page is looked up when the runnable runs, not when showView is
					// called. A view that fails to open is logged.
					IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
					page.showView(viewId);
				} catch (PartInitException ex) {
					Logger.log("unexpected exception", ex);
				}
			}
		});
	}
	
	/**
	 * Executes a runnable on the UI thread: directly if the current thread
	 * is the UI thread, otherwise asynchronously. Fails if the UI thread
	 * is unknown.
	 * 
	 * @param	runnable		the runnable to be executed on the UI thread
	 * @return					a value indicating whether the runnable was
	 * 							executed on the UI thread
	 */
	public static boolean execUI(Runnable runnable) {
		JLibUtils.checkParameter("runnable", runnable != null);
		
		Shell shell = CodeProUI.getShell();
		if (shell != null) {
			Display display = shell.getDisplay();
			if (display != null) {
				// On the UI thread the runnable has finished by the time this returns; from any
				// other thread it is only queued, so true means queued, not run.
				if (Thread.currentThread() == display.getThread()) {
					runnable.run();
				} else {
					display.asyncExec(runnable);
				}
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Executes the runnable on the UI thread once the modal level is no
	 * greater than modalLevel, waiting millisecondWait between retries.
	 */
	public static void syncExec(final int modalLevel, final int millisecondWait, final ISafeRunnable runnable) {
		JLibUtils.checkParameter("modalLevel", modalLevel >= 0);
		// Retries are spaced at least half a second apart.
		JLibUtils.checkParameter("millisecondWait", millisecondWait >= 500);
		JLibUtils.checkParameter("runnable", runnable != null);
		// Must run off the UI thread: there the inner syncExec runs the runnable directly, and the
		// sleep below would block the event loop, so the modal level could never drop.
		JLibUtils.checkState("Cannot be called from UI thread", Display.getCurrent() == null);
		
		// A one-element array because the anonymous runnable cannot assign a captured local; the
		// UI thread sets it and this thread reads it after each pass.
		final boolean[] complete = new boolean[1];
		
		while (!complete[0]) {
			syncExec(new Runnable() {
				public void run() {
					// While the modal level is still too high the runnable is skipped and complete
					// stays false, so the loop sleeps and polls again.
					if (ModalContext.getModalLevel() <= modalLevel) {
						try {
							runnable.run();
						} catch (Throwable ex) {
							runnable.handleException(ex);
						} finally {
							// Set even when the runnable throws, so a failing runnable is handed
							// to handleException once and never retried.
							complete[0] = true;
						}
					}
				}
			});
			if (!complete[0]) {				
				try {
					Thread.sleep(millisecondWait);
				} catch (InterruptedException ex) {
					Logger.log(ex);
				}
			}
		} 		
	}
	
	/**
	 * Executes a runnable on the UI thread and waits for it.
	 * Logs a warning call stack if the operation fails.
	 */
	public static void syncExec(final Runnable runnable) {
		if (!syncExecUI(runnable)) {
			Logger.logStackTrace("Failed to execute runnable on UI thread: " + runnable.getClass().getName());
		}
	}
	
	/**
	 * Executes a runnable on the UI thread: directly if the current thread
	 * is the UI thread, otherwise synchronously. Fails if the UI thread
	 * is unknown.
	 * 
	 * @param	runnable		the runnable to be executed on the UI thread
	 * @return					a value indicating whether the runnable was
	 * 							executed on the UI thread
	 */
	public static boolean syncExecUI(Runnable runnable) {
		JLibUtils.checkParameter("runnable", runnable != null);
		
		Shell shell = CodeProUI.getShell();
		if (shell != null) {
			Display display = shell.getDisplay();
			if (display != null) {
				if (Thread.currentThread() == display.getThread()) {
					runnable.run();
				} else {
					// From another thread the caller blocks until the UI thread has run the
					// runnable.
					display.syncExec(runnable);
				}
				return true;
			}
		}
		
		return false;
	}

	/**
	 * Starts a background thread that executes the runnable on the UI thread
	 * once the modal level is no greater than modalLevel, waiting
	 * millisecondWait between retries.
	 */
	public static void asyncExec(final int modalLevel, final int millisecondWait, final ISafeRunnable runnable) {
		JLibUtils.checkParameter("runnable", runnable != null);
		
		Thread thread = new Thread() {
			public void run() {
				syncExec(modalLevel, millisecondWait, runnable);
			}
		};
		// The polling thread runs one priority step below the caller's thread, but never below
		// the minimum priority.
		thread.setPriority(Math.max(Thread.MIN_PRIORITY, Thread.currentThread().getPriority() - 1));
		thread.start();
	}
	
	/**
	 * Executes a runnable asynchronously on the UI thread.
	 * Logs a warning call stack if the operation fails.
	 */
	public static void asyncExec(final Runnable runnable) {
		if (!asyncExecUI(runnable)) {
			Logger.logStackTrace("Failed to execute runnable on UI thread: " + runnable.getClass().getName());
		}
	}
	
	/**
	 * Executes a runnable asynchronously on the UI thread, or fails
	 * if the UI thread is unknown.
	 * 
	 * @param	runnable		the runnable to be executed on the UI thread
	 * @return					a value indicating whether the runnable was
	 * 							passed to the UI thread
	 */
	public static boolean asyncExecUI(Runnable runnable) {
		JLibUtils.checkParameter("runnable", runnable != null);
		
		Shell shell = CodeProUI.getShell();
		if (shell != null) {
			Display display = shell.getDisplay();
			if (display != null) {
				display.asyncExec(runnable);
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Displays a prompt for user input.
	 */
	public static String promptForString(
		final String title, 
		final String message, 
		final String initial)
	{
		// One-element array so the UI-thread runnable can hand its answer back to the calling
		// thread, which waits in syncExec.
		final String[] result = new String[1];
		syncExec(new Runnable() {
			public void run() {
				InputPrompter prompter = new InputPrompter(
					getShell(),
					title,
					message, 
					null,
					initial);
					// Null when the prompt is cancelled.
					result[0] = prompter.open() == Window.OK ? prompter.getValue() : null;
			}
		});
		return result[0];
	}
	
	/**
	 * Displays a pop-up prompt for user input.
	 */
	public static String promptForString(
		final String message, 
		final String initialValue)
	{
		// Same pattern; null comes back if the UI thread could not be reached, since the runnable
		// then never runs.
		final String[] result = new String[1];
		syncExec(new Runnable() {
			public void run() {
				InputDialog inputDialog = new InputDialog(
					CodeProUI.getShell(), 
					CodeProCorePlugin.getProductGenericName(), 
					message, 
					initialValue, 
					null);
				inputDialog.open();
				result[0] = inputDialog.getValue();
			}
		});
		return result[0];
	}

	/**
	 * Displays a warning dialog.
	 */
	public static MessageDialog showWarning(String message, String title) {
		return showMessage(
			message, 
			title, 
			getShell(), 
			MessageDialog.WARNING, 
			new String[] {"OK"}, 
			0);
	}

	/**
	 * Displays an "OK" information dialog.
	 */
	public static MessageDialog showMessage(String message) {
		return showMessage(message, CodeProUI.getShell());
	}
	
	/**
	 * Displays an "OK" information dialog.
	 */
	public static MessageDialog showMessage(String message, String title) {
		return showMessage(
			message, 
			title, 
			getShell(), 
			MessageDialog.INFORMATION, 
			new String[] {"OK"}, 
			0);
	}
	
	/**
	 * Displays an "OK" information dialog.
	 */
	public static MessageDialog showMessage(String message, String title, Shell shell) {
		return showMessage(
			message, 
			title, 
			shell, 
			MessageDialog.INFORMATION, 
			new String[] {"OK"}, 
			0);
	}

	/**
	 * Displays a information dialog.
	 */
	public static MessageDialog showMessage(String message, Shell shell) {
		return showMessage(message, shell, MessageDialog.INFORMATION);
	}

	/**
	 * Displays a pop-up dialog with a given message on a given shell.
	 * Provides an OK button by default.
	 * 
	 * @param 	message 	the message displayed on the pop-up dialog.
	 * @param 	shell 		the parent shell that will own the popup window.
	 * @param 	style 		the dialog style = <see cref="MessageDialog"/> constants.
	 * 
	 * @see MessageDialog
	 * @see Shell
	 */
	public static MessageDialog showMessage(String message, Shell shell, int style) {
		return showMessage(message, shell, style, new String[]{"OK"}, 0);
	}

	/**
	 * Displays a pop-up dialog with a given message on a given shell.
	 * Provides specified default buttons.
	 * 
	 * @param 	message 	the message displayed on the pop-up dialog.
	 * @param 	shell 		the parent shell that will own the popup window.
	 * @param 	style 		the dialog style = <see cref="MessageDialog"/> constants.
	 * 
	 * @see MessageDialog
	 * @see Shell
	 */	
	public static MessageDialog showMessage(
		String message, Shell shell, int style, String[] buttonLabels, int defaultButton) 
	{
		return showMessage(
			message, 
			CodeProCorePlugin.getProductGenericName() + " Message",
			shell,
			style,
			buttonLabels,
			defaultButton);
	}
	
	/**
	 * All showMessage and showWarning variants end here.
	 */
	public static MessageDialog showMessage(String message, String title, Shell shell, int style, String[] buttonLabels, int defaultButton) 
	{
		// No image is given; the dialog is returned after open() returns, so callers can read its
		// return code.
		MessageDialog messageDialog = new MessageDialog(shell, title, null, message, style, buttonLabels, defaultButton);
		messageDialog.open();
		return messageDialog;
	}

	/**
	 * Displays an error dialog.
	 * 
	 * @param message 	the message displayed on the error dialog.
	 * @param exception	the exception whose stack trace will be shown if requested.
	 */
	public static void showError(String message, Throwable exception) {
		showError(getShell(), message, exception);
	}
	
	/**
	 * Displays an error dialog.
	 * 
	 * @param message 	the message displayed on the error dialog.
	 * @param exception	the exception whose stack trace will be shown if requested.
	 */
	public static void showError(Shell shell, String message, Throwable exception) {
		String msg = message;
		// The placeholder is added only when there is an exception and the message has none yet;
		// for example "Save failed" becomes "Save failed [{0}]". A null message is passed on
		// unchanged.
		if (exception != null && msg != null && msg.indexOf("{0}") == -1) {
			msg += " [{0}]";
		}
		new ExceptionDetailsDialog(
			shell,
			"Error",
			msg,
			exception).open();
	}
	
	/**
	 * Displays a brief error message.
	 */
	public static void showError(String message) {
		showError(message, getShell());
	}

	/**
	 * Displays a brief error message.
	 */
	public static void showError(String message, Shell shell) {
		showError(shell, message, null);
	}

	/**
	 * Displays a brief error message and logs it, unless the status is OK.
	 */
	public static void showErrorAndLog(IStatus result, String msg, Shell shell) {
		// An OK status shows and logs nothing.
		if (result.isOK()) {
			return;
		}
		showError(msg, shell);
		Logger.log(msg, result);
	}
	
	/**
	 * Displays a brief error message and logs it.
	 */
	public static void showErrorAndLog(String errMsg, Shell shell) {
		showError(errMsg, shell);
		// A failure while writing the log entry is caught and passed to Logger, so the dialog
		// already shown is not followed by an exception.
		try {
			// Error severity with status code IStatus.OK and no exception attached.
			CodeProCorePlugin.getDefault().getLog().log(new Status(Status.ERROR, CodeProCorePlugin.getProductIdentifier(), IStatus.OK, errMsg, null));
		} catch (Throwable ex) {
			Logger.log(ex);
		}
	}
	
	/**
	 * Displays a file name browser dialog.
	 */
	public static IFile openFileNameBrowser(Shell shell, IResource res, boolean existingFilesOnly, String defaultExtension, String[] fileNameFilters) {
		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		FileDialog dialog = new FileDialog(
			shell != null ? shell : getShell(),
			existingFilesOnly ? SWT.OPEN : SWT.SAVE);
			
		if (fileNameFilters != null) {
			dialog.setFilterExtensions(fileNameFilters);
		}
		// For a file, the dialog opens in its folder with the file name filled in:
		// "/ws/proj/a.txt" gives filter path "/ws/proj" and name "a.txt". A folder or project
		// location becomes the filter path itself.
		if (res != null) {
			IPath location = res.getLocation();
			String pathName = location != null ? location.toOSString() : null;
			if (pathName != null) {
				if (res instanceof IFile) {
					int i = pathName.lastIndexOf(File.separator);
					if (i != -1) {
						dialog.setFilterPath(pathName.substring(0, i));
						dialog.setFileName(pathName.substring(i + 1));
					} else {
						dialog.setFileName(pathName);
					}
				} else {
					dialog.setFilterPath(pathName);
				}
			} else {
				dialog.setFilterPath(root.getLocation().toOSString());
			}
		} else {
			// Without a resource the dialog starts at the workspace root's location.
			dialog.setFilterPath(root.getLocation().toOSString());
		}
		
		String fileName = dialog.open();
		if (fileName == null) {
			return null;
		}
		
		IPath path = new Path(fileName);
		// A default extension is added only in save mode. Path.getFileExtension is null when the
		// last segment has no dot and empty when it ends in one: with "xml", both "report" and
		// "report." become "report.xml", while "report.txt" is kept.
		if (!existingFilesOnly && defaultExtension != null) {
			String ext = path.getFileExtension();
			if (ext == null) {
				path = new Path(fileName + "." + defaultExtension);
			} else if(ext.length() == 0) {
				path = new Path(fileName + defaultExtension);
			}
		}
		// The IFile is null when the chosen location is not inside the workspace.
		return root.getFileForLocation(path);
	}

	/**
	 * Displays a path browser dialog.
	 */
	public static IPath openPathBrowser(Shell shell, String pathName, boolean existingFilesOnly, String defaultExtension, String[] fileNameFilters) {
		FileDialog dialog = new FileDialog(
			shell != null ? shell : getShell(),
			existingFilesOnly ? SWT.OPEN : SWT.SAVE);
			
		if (fileNameFilters != null) {
			dialog.setFilterExtensions(fileNameFilters);
		}
		if (pathName != null) {
			// Split at the last separator as in openFileNameBrowser; a name with no separator only
			// fills the file name field.
			int i = pathName.lastIndexOf(File.separator);
			if (i != -1) {
				dialog.setFilterPath(pathName.substring(0, i));
				dialog.setFileName(pathName.substring(i + 1));
			} else {
				dialog.setFileName(pathName);
			}
		}
		
		String fileName = dialog.open();
		if (fileName == null) {
			return null;
		}
		
		IPath path = new Path(fileName);
		if (!existingFilesOnly && defaultExtension != null) {
			String ext = path.getFileExtension();
			if (ext == null) {
				path = new Path(fileName + "." + defaultExtension);
			} else if (ext.length() == 0) {
				path = new Path(fileName + defaultExtension);
			}
		}
		// Returned whether or not it lies inside the workspace.
		return path;
	}

	/**
	 * Displays a main type selection dialog for a given project or all projects.
	 */
	public static IType openMainClassBrowser(Shell parent, String projName) {
		// A null or empty name searches the whole workspace.
		IProject proj = projName != null && projName.length() > 0
			? ResourcesPlugin.getWorkspace().getRoot().getProject(projName)
			: null;
		return openMainClassBrowser(parent, proj);
	}
	
	/**
	 * Displays a main type selection dialog for a given project or all projects.
	 */
	public static IType openMainClassBrowser(Shell parent, IProject proj) {
		Shell shell = parent != null ? parent : getShell();
		SelectionDialog dialog = null;
		ProgressMonitorDialog pmd = new ProgressMonitorDialog(shell);
		IJavaSearchScope scope = null;
		// A project that does not exist falls back to the workspace scope as well.
		if (proj != null && proj.exists()) {
			IJavaProject jproj = JavaCore.create(proj);
			scope = SearchEngine.createJavaSearchScope(new IJavaElement[] {jproj});
		} else {
			scope = SearchEngine.createWorkspaceScope();
		}
		// Style 0 and single selection, so only the first result is used below.
		dialog = JavaUI.createMainTypeDialog(
			shell,
			pmd,
			scope,
			0,
			false);
			
		dialog.setTitle("Select Class");
		dialog.setMessage("Select a class that has a main method:");
		if (dialog.open() == SelectionDialog.CANCEL) {
			return null;
		}
		
		Object[] types = dialog.getResult();
		if (types == null || types.length == 0) {
			return null;
		}
		
		return (IType)types[0];
	}
	
	/**
	 * Allows the user to choose a source folder.  Returns null if no folder
	 * is chosen.  It also accepts projects as input but will convert them
	 * to folders by returning the corresponding root folder
	 * (i.e., IPackageFragmentRoot).
	 * 
	 * @param shell			the owning shell
	 * @param message		the prompt message
	 * @param initElement	the initial element selection
	 */
	public static IPackageFragmentRoot openChooseSourceFolderDialog(
		Shell shell,
		String message,
		IJavaElement initElement)
	{
		TypedElementSelectionValidator validator = new TypedElementSelectionValidator(
				new Class[] {IPackageFragmentRoot.class, IJavaProject.class}, 
				false)
			{
				// A project is valid only when its own folder is a package fragment root, that is,
				// its sources sit at the project level; roots must be source roots. Other element
				// types pass, and a model error makes the selection invalid.
				public boolean isSelectedValid(Object element) {
					try {
						if (element instanceof IJavaProject) {
							IJavaProject jproject = (IJavaProject) element;
							IPath path = jproject.getProject().getFullPath();
							return (jproject.findPackageFragmentRoot(path) != null);
						} else if (element instanceof IPackageFragmentRoot) {
							IPackageFragmentRoot root = (IPackageFragmentRoot) element;
							return (root.getKind() == IPackageFragmentRoot.K_SOURCE);
						}
						return true;
					} catch (JavaModelException ex) {
						Logger.log(ex);
					}
					return false;
				}
			};

		ViewerFilter filter = new TypedViewerFilter( 
				new Class[] {IJavaModel.class, IPackageFragmentRoot.class, IJavaProject.class}) 
		{
			public boolean select(Viewer viewer, Object parent, Object element) {
				// Among fragment roots only source roots are shown; other elements go through the
				// type list given to the constructor.
				if (element instanceof IPackageFragmentRoot) {
					try {
						int kind = ((IPackageFragmentRoot)element).getKind();
						if (kind == IPackageFragmentRoot.K_SOURCE) {
							return true;
						}
					} catch (JavaModelException ex) {
						Logger.log(ex);
					}
					return false;
				} else {
					return super.select(viewer, parent, element);
				}
			}
		};

		StandardJavaElementContentProvider provider = new StandardJavaElementContentProvider();
		ILabelProvider labelProvider = new JavaElementLabelProvider(JavaElementLabelProvider.SHOW_DEFAULT);
		
		ElementTreeSelectionDialog dialog = new ElementTreeSelectionDialog(shell, labelProvider, provider);
		dialog.setValidator(validator);
		dialog.setSorter(new JavaElementSorter());
		dialog.setTitle("Folder Selection");
		if (message == null) {
			dialog.setMessage("Choose a folder:");
		} else {
			dialog.setMessage(message);
		}
		dialog.addFilter(filter);
		dialog.setInput(JavaCore.create(ResourcesPlugin.getWorkspace().getRoot()));
		dialog.setInitialSelection(initElement);

		if (dialog.open() == ElementTreeSelectionDialog.OK) {
			Object element = dialog.getFirstResult();
			// A chosen project is turned into the root at its project folder, matching what the
			// validator accepted.
			if (element instanceof IJavaProject) {
				IJavaProject jproject = (IJavaProject)element;
				return jproject.getPackageFragmentRoot(jproject.getProject());
			} else if (element instanceof IPackageFragmentRoot) {
				return (IPackageFragmentRoot)element;
			}
			return null;
		}
		return null;
	}
	
	public static void showWaitCursor() {
		Shell shell = CodeProUI.getShell();
		if (shell == null) {
			return;
		}
		// Created once on the first shell's display and reused; shutdown disposes it.
		if (_waitCursor == null) {
			_waitCursor = new Cursor(shell.getDisplay(), SWT.CURSOR_WAIT);
		}
		shell.setCursor(_waitCursor);
	}
	
	public static void showDefaultCursor() {
		Shell shell = CodeProUI.getShell();
		if (shell == null) {
			return;
		}
		// Null restores the shell's default cursor.
		shell.setCursor(null);
	}
	
	/**
	 * Returns a value suitable for a GridData heightHint: the given
	 * fraction of the height of the display's client area.
	 */
	public static int screenHeightHint(float fractionOfScreenHeight) {
		// Truncates toward zero: a 1080-pixel client area with fraction 0.5 gives 540, with 0.33
		// gives 356. Needs an available shell.
		return (int)(CodeProUI.getShell().getDisplay().getClientArea().height * fractionOfScreenHeight);
	}

	public static boolean isShiftKeyDown() {
		return isKeyDown(WIN32_SHIFT_KEY);
	}
	
	public static boolean isCtrlKeyDown() {
		return isKeyDown(WIN32_CTRL_KEY);
	}
	
	public static boolean isAltKeyDown() {
		return isKeyDown(WIN32_ALT_KEY);
	}
	
	public static boolean isLeftButtonDown() {
		return isKeyDown(WIN32_LEFT_BUTTON);
	}
	
	public static boolean isRightButtonDown() {
		return isKeyDown(WIN32_RIGHT_BUTTON);
	}
	
	public static boolean isMiddleButtonDown() {
		return isKeyDown(WIN32_MIDDLE_BUTTON);
	}
	
	private static boolean isKeyDown(Integer virtualKeyCode) {
		// Once a call has failed or the method was not found, the flag stays set and every key or
		// button query returns false without another attempt, so the failure is logged only once.
		if (WIN32_GET_KEY_STATE.exists() && !_win32GetKeyStateFailed) {
			try {
				// Invoked statically with the boxed code; the short result alone decides the
				// state.
				Short result = (Short)WIN32_GET_KEY_STATE.invoke(null, virtualKeyCode);
				// A negative result (high-order bit set) means the key is down.
				if (result.shortValue() < 0) {
					return true;
				} else {
					return false;
				}		
			} catch (Exception ex) {
				_win32GetKeyStateFailed = true;
				Logger.log(ex);
			}
			return false;
		} else {
			if (!_win32GetKeyStateFailed) {
				_win32GetKeyStateFailed = true;
				Logger.log("WIN32_GET_KEY_STATE not found");
			}
			return false;
		}
	}
	
	/**
	 * Displays the message on the parent as a control.  Uses a generic control.
	 */
	public static void displayMessageIn(
		Composite parent,
		String message)
	{
		// If there are already controls, disable them instead of adding the message.
		Control[] children = parent.getChildren();
		// When the parent already has controls they are disabled recursively and kept, and the
		// message is not added.
		if (children.length > 0) {
			disableAllControls(children);
			return;
		}
		
		
		// Replaces any layout the parent had.
		GridLayout parentLayout = new GridLayout();
		parent.setLayout(parentLayout);
		
		Label label = new Label(parent, SWT.WRAP);
		label.setText(message);
		GridData data = new GridData();
		label.setLayoutData(data);
	}
	
	private static void disableAllControls(Control[] controls) {
		for (int i = 0; i < controls.length; i++) {
			controls[i].setEnabled(false);
			// Recurses into composites so nested controls are disabled too.
			if (controls[i] instanceof Composite) {
				disableAllControls(((Composite)controls[i]).getChildren());
			}
		}
	}
	
	/**
	 * Gets whether the host platform under which the CodePro bundle 
	 * is running is Windows.
	 */
	public static boolean isWindows() {
		String osName = System.getProperties().getProperty("os.name");
		// Prefix match on the os.name property; false when the property is absent.
		if (osName != null && osName.startsWith("Windows")) {
			return true;
		}
		return false;
	}

	public static void shutdown() {
		if (_waitCursor != null) {
			// Reset to null so a later showWaitCursor creates a fresh cursor rather than reusing a
			// disposed one.
			_waitCursor.dispose();
			_waitCursor = null;
		}
		ImageUtil.shutdown();
	}
}
