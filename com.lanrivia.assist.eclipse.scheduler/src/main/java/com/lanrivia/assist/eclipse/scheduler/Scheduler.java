package com.lanrivia.assist.eclipse.scheduler;

import com.lanrivia.assist.eclipse.CodeProSchedulerPlugin;
import com.lanrivia.assist.eclipse.core.CodeProCorePlugin;
import com.lanrivia.assist.eclipse.core.ui.CodeProCoreUIPlugin;
import com.lanrivia.assist.eclipse.core.ui.CodeProUI;
import com.lanrivia.assist.eclipse.core.ui.WindowMenuContentProvider;
import com.lanrivia.assist.eclipse.core.ui.WindowMenuManager;
import com.lanrivia.assist.eclipse.core.ui.dialog.YesNoCountDownPrompter;
import com.lanrivia.assist.eclipse.core.ui.dialog.YesNoPreferencePrompter;
import com.lanrivia.assist.eclipse.core.ui.startup.IShutdown;
import com.lanrivia.assist.eclipse.scheduler.launching.ILaunchingListener;
import com.lanrivia.assist.eclipse.scheduler.launching.LaunchingManager;
import com.lanrivia.eclipse.debug.Logger;
import com.lanrivia.jlib.task.PersistentTask;
import com.lanrivia.jlib.task.PersistentTaskConstants;
import com.lanrivia.jlib.task.PersistentTaskManager;
import com.lanrivia.jlib.task.PersistentTaskManagerAdapter;
import com.lanrivia.jlib.task.PersistentTaskManagerListener;
import com.lanrivia.jlib.task.TaskPrompter;
import com.lanrivia.jlib.task.TaskStartBeforeLaunch;
import com.lanrivia.jlib.util.JLibUtils;
import com.lanrivia.jlib.xml.XMLElement;
import com.lanrivia.jlib.xml.XMLNode;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jdt.launching.VMRunnerConfiguration;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.operation.ModalContext;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;

public class Scheduler extends JLibUtils implements PersistentTaskConstants, IShutdown {

  public static void addTask(PersistentTask task) {
    _taskScheduler.addTask(task);
    // Adding or removing a task changes whether the plugin needs early startup, so that state is
    // refreshed after each change.
    CodeProSchedulerPlugin.updateEarlyStartup();
  }

  public static void scheduleTask(PersistentTask task) {
    _taskScheduler.scheduleTask(task);
  }

  public static void runTask(PersistentTask task) {
    _taskScheduler.runTask(task);
  }

  public static void unscheduleTask(PersistentTask task) {
    _taskScheduler.unscheduleTask(task);
  }

  public static void replaceTask(PersistentTask oldTask, PersistentTask newTask) {
    _taskScheduler.replaceTask(oldTask, newTask);
  }

  public static void removeTask(PersistentTask task) {
    _taskScheduler.removeTask(task);
    CodeProSchedulerPlugin.updateEarlyStartup();
  }

  public static void refreshTasks() {
    _taskScheduler.refreshTasks();
  }

  public static boolean isTaskRunningInUIThread() {
    return ScheduledTask.isTaskRunningInUIThread();
  }

  public static Collection getScheduledTasks() {
    // The TreeSet orders by TASK_NAME_COMPARATOR, and entries it ranks equal keep only the first.
    // The set is empty before startup and after shutdown.
    Collection allTasks = new TreeSet(TASK_NAME_COMPARATOR);
    if (_taskScheduler != null) {
      allTasks.addAll(_taskScheduler.getScheduledTasks());
    }
    return allTasks;
  }

  public static boolean hasScheduledTasks() {
    return _taskScheduler.hasScheduledTasks();
  }

  public static IStructuredContentProvider getContentProvider(final PersistentTaskManagerListener listener) {
    return new IStructuredContentProvider() {

      // Before startup or after shutdown the viewer shows no rows.
      public Object[] getElements(Object ignored) {
        if (_taskScheduler != null) {
          return getScheduledTasks().toArray();
        }
        return new Object[0];
      }

      public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
        // While _pendingListeners is non-null, startupInBackground has not run yet, so the
        // listener is queued instead of being added to the scheduler.
        synchronized (_pendingListenersLock) {
          if (_pendingListeners == null) {
            _taskScheduler.addTaskSchedulerListener(listener);
          }
          else {
            _pendingListeners.add(listener);
          }
        }
      }

      public void dispose() {
        synchronized (_pendingListenersLock) {
          if (_pendingListeners == null) {
            _taskScheduler.removeTaskSchedulerListener(listener);
          }
          else {
            _pendingListeners.remove(listener);
          }
        }
      }
    };
  }

  public static Object getInput() {
    return _input;
  }

  /**
   * Keys of the preferences that the shutdown prompt can save.
   */
  public static final String[] knownPreferences = { Scheduler.CONTINUE_AFTER_SHUTDOWN_CANCEL_PREF,
      Scheduler.CONTINUE_AFTER_SHUTDOWN_EXCEPTION_PREF };

  public static boolean getContinueAfterShutdownException() {
    IPreferenceStore store = CodeProCoreUIPlugin.getDefault().getPreferenceStore();
    return store.getBoolean(CONTINUE_AFTER_SHUTDOWN_EXCEPTION_PREF);
  }

  public static void setContinueAfterShutdownException(boolean value) {
    IPreferenceStore store = CodeProCoreUIPlugin.getDefault().getPreferenceStore();
    store.setValue(CONTINUE_AFTER_SHUTDOWN_EXCEPTION_PREF, value);
  }

  public static boolean getContinueAfterShutdownCancel() {
    IPreferenceStore store = CodeProCoreUIPlugin.getDefault().getPreferenceStore();
    return store.getBoolean(CONTINUE_AFTER_SHUTDOWN_CANCEL_PREF);
  }

  public static void setContinueAfterShutdownCancel(boolean value) {
    IPreferenceStore store = CodeProCoreUIPlugin.getDefault().getPreferenceStore();
    store.setValue(CONTINUE_AFTER_SHUTDOWN_CANCEL_PREF, value);
  }

  /**
   * The scheduler must exist before task types and the prompter are attached, since both
   * dereference _taskScheduler.
   */
  public static void startup() {
    initTaskScheduler();
    registerTaskTypes();
    initPrompter();
  }

  /**
   * Registers the pending listeners, loads the saved tasks and creates the Task menu.
   */
  public static void startupInBackground() {
    // Listeners that content providers registered before the scheduler was ready are queued in
    // _pendingListeners. They are moved onto the scheduler here, then the queue is set to null
    // under the same lock. That way a listener added at the same moment is either queued and
    // moved, or added directly, and never lost. This runs once per startup: shutdown makes the queue
    // again, so that a plug-in started again loads its saved tasks.
    synchronized (_pendingListenersLock) {
      for (Iterator iter = _pendingListeners.iterator(); iter.hasNext();) {
        _taskScheduler.addTaskSchedulerListener((PersistentTaskManagerListener) iter.next());
      }
      _pendingListeners = null;
    }
    _taskScheduler.addTaskSchedulerListener(new PersistentTaskManagerAdapter() {

      /** Add the launching listener if needed and update the task menu when a task is added */
      public void taskAdded(PersistentTask task) {
        // The launching hook is installed only once a before-launch task exists, so launches cost
        // nothing otherwise.
        if (task.getTaskStart() instanceof TaskStartBeforeLaunch) {
          addLaunchingListener();
        }
        updateTaskMenu();
      }

      /** Update the task menu when the task is removed */
      public void taskRemoved(PersistentTask task) {
        updateTaskMenu();
      }
    });

    // The listeners above are in place before saved tasks load. The menu does not exist yet, so
    // updateTaskMenu skips it until createTaskMenu runs.
    loadTasks();
    createTaskMenu();
  }

  private static void initTaskScheduler() {
    _taskScheduler = new PersistentTaskManager("Scheduler", 3, 0);
  }

  private static void registerTaskTypes() {
    ScheduledTaskType[] types = ScheduledTaskType.getSortedTypes();
    for (int i = 0; i < types.length; i++) {
      ScheduledTaskType eachType = types[i];
      if (eachType instanceof PersistentTask.Factory) {
        _taskScheduler.registerScheduledTaskType(eachType.getID(), (PersistentTask.Factory) eachType);
      }
      else {
        // Types that cannot create tasks are skipped, so saved tasks of that type cannot be
        // restored.
        Logger.log("Task type does not implement PersistantTask.Factory interface: " + eachType.getID());
      }
    }
  }

  private static void initPrompter() {
    _taskScheduler.setTaskPrompter(new TaskPrompter() {

      int _promptCount = 0;

      final Object _promptLock = new Object();

      public boolean isPrompterOpen() {
        synchronized (_promptLock) {
          return (_promptCount > 0);
        }
      }

      public void promptAndRunTask(final PersistentTaskManager scheduler, final PersistentTask task, final int secondsToWait, final boolean autoExecute) {
        // The count goes up before the dialog is queued, so isPrompterOpen reports true right
        // away. It goes down in finally so a failing dialog cannot leave it stuck above 0.
        synchronized (_promptLock) {
          _promptCount++;
        }
        CodeProUI.asyncExec(new Runnable() {

          public void run() {
            boolean answer;
            try {
              // With no wait time, or when autoExecute is set, the countdown dialog answers on its
              // own once the time runs out.
              answer = YesNoCountDownPrompter.confirm(CodeProUI.getShell(), "Run Task Prompter", "Run " + task.getName() + "?",
                                                      ((secondsToWait == 0) || autoExecute), secondsToWait);
            }
            finally {
              synchronized (_promptLock) {
                _promptCount--;
              }
            }

            // If confirm throws, this line is never reached, so the task is neither run nor
            // rescheduled.
            if (answer) {
              scheduler.runTaskWithoutPrompt(task);
            }
            else {
              scheduler.rescheduleTask(task);
            }
          }
        });
      }
    });
  }

  private static void loadTasks() {
    try {
      File schedulerFile = getSchedulerFile();
      // A missing file means there are no saved tasks. A load error is logged and startup
      // continues with whatever was loaded.
      if (schedulerFile.exists()) {
        _taskScheduler.loadTasksFrom(schedulerFile, true);
      }
    }
    catch (Exception ex) {
      Logger.log("Failed to load scheduled tasks on startup", ex);
    }
  }

  private static void createTaskMenu() {
    _windowMenuMgr = new WindowMenuManager(new WindowMenuContentProvider() {

      public String getIdentifier() {
        return "task";
      }

      public String getTitle() {
        return "Task";
      }

      public Collection getContent() {
        List actions = new ArrayList();
        for (Iterator iter = getScheduledTasks().iterator(); iter.hasNext();) {
          Object each = iter.next();
          // Only wrapped tasks with their menu flag set appear in the Task menu; other entries are
          // ignored.
          if (each instanceof ScheduledTaskWrapper) {
            ScheduledTaskWrapper task = (ScheduledTaskWrapper) each;
            if (task.getShowTaskInMenu()) {
              actions.add(task.getAction());
            }
          }
        }
        return actions;
      }
    });
  }

  private static void updateTaskMenu() {
    if (_windowMenuMgr != null) {
      _windowMenuMgr.update();
    }
  }

  /**
   * @see com.lanrivia.assist.eclipse.core.ui.startup.IShutdown#aboutToShutdown()
   */
  public boolean aboutToShutdown() {
    // run the shutdown tasks
    Throwable[] exceptions = _taskScheduler.runShutdownTasks();

    // see if any task returned with an exception or error
    if (exceptions.length == 0) {
      // no tasks returned with an exception
      return true;
    }

    // find out what type of error occurred by counting the number of exceptions
    int count = 0;
    // An InterruptedException is a canceled task, not a failure, so it is neither logged nor
    // counted. Example: 3 throwables with 1 interrupt give count 2 and the message "2 exceptions
    // encountered".
    for (int i = 0; i < exceptions.length; i++) {
      if (!(exceptions[i] instanceof InterruptedException)) {
        Logger.log("Exception during shutdown task execution", exceptions[i]);
        count++;
      }
    }
    String msg;
    if (count > 0) {
      // some exceptions were thrown while executing the shutdown tasks

      if (getContinueAfterShutdownException()) {
        // exit without asking
        return true;
      }

      // notify user that sometasks threw exceptions and ask whether we should continue
      // with shutdown
      msg = count + " exception" + ((count > 1) ? "s" : "") + " encountered while executing the shutdown tasks."
          + "\nMore information is available in the scheduler view and " + CodeProCorePlugin.getProductGenericName()
          + " log file.";
    }
    else {
      // all exceptions were caused by tasks being canceled while executing the shutdown tasks

      if (getContinueAfterShutdownCancel()) {
        // exit without asking
        return true;
      }

      // notify user that some tasks were canceled and ask whether we should continue
      // with shutdown
      msg = exceptions.length + " task" + ((exceptions.length > 1) ? "s" : "") + " canceled while executing the shutdown tasks.";
    }

    msg += "\nDo you wish to continue the shutdown process?";

    // ask whether we should continue with shutdown
    final boolean[] result = new boolean[1];
    // The count decides which preference a "remember" choice is saved to: the exception one if any
    // real exception occurred, otherwise the cancel one.
    final int finalCount = count;
    final String finalMsg = msg;
    CodeProUI.syncExec(new Runnable() {

      public void run() {
        YesNoPreferencePrompter dialog = new YesNoPreferencePrompter(CodeProUI.getShell(), "Shutdown Prompt", finalMsg, SWT.NONE);
        // Button index 0 is the Yes answer; anything else, including closing the dialog, means
        // stop the shutdown.
        result[0] = (dialog.open() == 0);
        if (dialog.getSavePreference()) {
          if (finalCount > 0) {
            setContinueAfterShutdownException(result[0]);
          }
          else {
            setContinueAfterShutdownCancel(result[0]);
          }
        }
      }
    });
    return result[0];
  }

  public static void shutdown() {
    try {
      // The hook is removed first so no launch tasks start while the scheduler is stopping.
      removeLaunchingListener();

      // shutdown the task scheduler if it has been initialized
      if (_taskScheduler != null) {
        // give tasks a reasonably amount of time to exit
        _taskScheduler.stopRunning(5000);
      }
    }
    catch (Exception ex) {
      Logger.log("unexpected exception stopping scheduler", ex);
    }

    try {
      File newFile = getNewSchedulerFile();
      File oldFile = getSchedulerFile();
      // Drop a leftover scheduler.1.xml from an earlier shutdown that stopped midway, so the save
      // starts from an empty file.
      if ((newFile != null) && newFile.exists()) {
        newFile.delete();
      }

      if (_taskScheduler != null) {
        // save any tasks added, removed or replaced during this session
        _taskScheduler.saveTasksTo(newFile);

        // replace the old scheduler file with the newly saved one
        if ((oldFile != null) && oldFile.exists()) {
          oldFile.delete();
        }
        // Tasks are first saved to scheduler.1.xml and only then replace scheduler.xml. If
        // saveTasksTo throws, the old file is never deleted and the previous task list survives.
        newFile.renameTo(oldFile);
      }
    }
    catch (Exception ex) {
      Logger.log("Failed to save scheduled tasks on shutdown", ex);
    }
    // After this, getScheduledTasks returns an empty set, but the other static methods dereference
    // _taskScheduler without a check. They must not be called until startup runs again.
    _taskScheduler = null;
    synchronized (_pendingListenersLock) {
      _pendingListeners = new ArrayList();
    }
  }

  private static File getSchedulerFile() {
    return new File(CodeProSchedulerPlugin.getProductStateDirPath(), "scheduler.xml");
  }

  private static File getNewSchedulerFile() {
    return new File(CodeProSchedulerPlugin.getProductStateDirPath(), "scheduler.1.xml");
  }

  /** Add this listener when ANY task is added that has a TaskStartBeforeLaunch start condition */
  private static ILaunchingListener _launchingListener = null;

  public static void addLaunchingListener() {
    // Idempotent: at most one launching listener is ever registered.
    if (_launchingListener != null) {
      return;
    }
    _launchingListener = new ILaunchingListener() {

      public void aboutToLaunch(VMRunnerConfiguration config) {
        launching(config);
      }
    };
    LaunchingManager.getInstance().addLaunchingListener(_launchingListener);
  }

  /**
   * Safe to call when none is registered; it returns at once.
   */
  public static void removeLaunchingListener() {
    if (_launchingListener == null) {
      return;
    }
    LaunchingManager.getInstance().removeLaunchingListener(_launchingListener);
    _launchingListener = null;
  }

  public static void launching(final VMRunnerConfiguration config) {
    if (!getRunLaunchTasksEnabled()) {
      return;
    }

    // When called from the UI thread, run the launching tasks as a modal operation.
    Display display = Display.getCurrent();
    // Display.getCurrent is non-null only on the UI thread. The work is re-entered through a
    // forked ModalContext, whose worker thread has no current display and takes the else branch.
    // The UI stays responsive while launch tasks run.
    if (display != null) {
      try {
        ModalContext.run(new IRunnableWithProgress() {

          public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
            launching(config);
          }
        }, true, new NullProgressMonitor(), display);
      }
      catch (Exception ex) {
        Logger.log(ex);
      }

    }
    else {
      try {
        // The modal level is reset to 0 in finally, even if a launch task throws.
        ScheduledTask.setExpectedModalLevel(2);
        // With no configuration, the launch tasks get a null class name.
        _taskScheduler.runLaunchTasks((config != null) ? config.getClassToLaunch() : null);
      }
      finally {
        ScheduledTask.setExpectedModalLevel(0);
      }
    }
  }

  public static boolean getRunLaunchTasksEnabled() {
    return _runLaunchTasksEnabled;
  }

  public static void setRunLaunchTasksEnabled(boolean enabled) {
    _runLaunchTasksEnabled = enabled;
  }

  /**
   * Convert the given tasks to an XML representation for saving to a file.
   * <p>
   * @param tasks to convert to XML.
   * @return an XML representation of the given tasks.
   */
  public static XMLElement asXML(Collection tasks) {
    return _taskScheduler.asXML(tasks);
  }

  /**
   * Create scheduler tasks from the children of an XML element. This method is intended to be used
   * after parsing a file to create task objects.
   * <p>
   * @param parent XMLElement whose children will be converted into tasks.
   * @return the array of scheduler tasks contained in the given XML.
   */
  public static PersistentTask[] asTasks(XMLElement parent) {
    return _taskScheduler.asTasks(parent).getTasks();
  }

  /**
   * Create scheduler tasks from a collection of XMLNodes. This method is intended to be used
   * after parsing a file to create task objects.
   * <p>
   * @param xmlNodes XMLNodes that will be converted into tasks.
   * @return the map of scheduler tasks contained in the given XML.
   */
  public static Map asTasks(XMLNode[] xmlNodes) {
    return _taskScheduler.asTasks(xmlNodes).getTaskMap();
  }

  private static final Object _input = new Object();

  private static PersistentTaskManager _taskScheduler = null;

  private static Collection _pendingListeners = new ArrayList();

  private static final Object _pendingListenersLock = new Object();

  private static boolean _runLaunchTasksEnabled = true;

  private static WindowMenuManager _windowMenuMgr;

  private static final String CONTINUE_AFTER_SHUTDOWN_EXCEPTION_PREF = "scheduler.continue.after.shutdown.exception";

  private static final String CONTINUE_AFTER_SHUTDOWN_CANCEL_PREF = "scheduler.continue.after.shutdown.cancel";
}
