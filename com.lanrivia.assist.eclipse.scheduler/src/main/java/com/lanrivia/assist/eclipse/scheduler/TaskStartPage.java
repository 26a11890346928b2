/*
 * Builds a wizard page where the user picks when a scheduled task starts, whether and how often it
 * repeats, and whether the user is prompted before it runs. createSchedulerPageControls must run
 * first, because every other method reads or writes the widgets it creates. setTaskStart and
 * setTaskPrompt copy an existing TaskStart and TaskPrompt into the widgets. getTaskStart and
 * getTaskPrompt turn the widget state back into those objects, and validateFields checks the
 * free-text combos. The enable methods, called from selection listeners and from the setters, keep
 * each dependent control enabled only while its radio button is selected, and a snapshot of
 * scheduled tasks in _allTasks is shared by the "after" combo and both start methods.
 */
package com.lanrivia.assist.eclipse.scheduler;

import com.lanrivia.assist.eclipse.core.ui.CodeProCoreUIPlugin;
import com.lanrivia.assist.eclipse.core.ui.CodeProUI;
import com.lanrivia.assist.eclipse.core.ui.WindowManager;
import com.lanrivia.jlib.task.PersistentTask;
import com.lanrivia.jlib.task.PersistentTaskConstants;
import com.lanrivia.jlib.task.TaskPrompt;
import com.lanrivia.jlib.task.TaskStart;
import com.lanrivia.jlib.task.TaskStartAfterTask;
import com.lanrivia.jlib.task.TaskStartAtStartup;
import com.lanrivia.jlib.task.TaskStartAtTime;
import com.lanrivia.jlib.task.TaskStartBeforeLaunch;
import com.lanrivia.jlib.util.DateTime;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.ListIterator;

import org.eclipse.core.resources.IProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class TaskStartPage extends ScheduledTaskWizardPage implements PersistentTaskConstants {

  public static final String PAGE_NAME = "TaskStartPage";

  public static final String TITLE = "Schedule the task";

  /**
   * Shown in the launch class combo to mean any class. getTaskStart turns this text, or an empty
   * one, into a null class name, and setTaskStart turns a null name back into this text.
   */
  private static final String LAUNCH_ANY_CLASS = "<Any Class>";

  /**
   * Snapshot taken when the start section is built. Item i of the "after" combo is the name of
   * element i here, and getTaskStart and setTaskStart rely on that index match. Tasks scheduled
   * after the page is built are not listed.
   */
  private ArrayList _allTasks;

  /**
   * Decides whether the "at Start Up" radio can be selected; it is fixed at construction.
   */
  private boolean _canRunAtStartup;

  /**
   * Decides, together with WindowManager.isAboutToShutdownSupported(), whether the "at Shut Down"
   * radio can be selected.
   */
  private boolean _canRunAtShutdown;

  // Start task panel
  private Button _startOnDateTimeRadiobutton;

  private Combo _startDateCombo;

  /**
   * Editable, so besides "Now" and the listed times it can hold any text, which getStartTime
   * parses together with the date combo text.
   */
  private Combo _startTimeCombo;

  private Button _startOnStartupRadiobutton;

  private Button _startOnShutdownRadiobutton;

  private Button _startAfterRadiobutton;

  private Combo _startAfterCombo;

  private Button _startBeforeLaunchRadiobutton;

  private Combo _startLaunchClassNameCombo;

  private Button _startLaunchBrowseButton;

  private Button _startNeverRadiobutton;

  // Repeat task panel
  private Button _repeatRadiobutton;

  private Button _noRepeatRadiobutton;

  /**
   * Editable like the hours and minutes combos. Its text is parsed strictly in validateFields and
   * leniently in getRepeatInterval, where bad text counts as zero.
   */
  private Combo _repeatDaysCombo;

  private Combo _repeatHoursCombo;

  private Combo _repeatMinutesCombo;

  // Prompt panel
  private Button _promptRadiobutton;

  private Button _promptAndWaitRadiobutton;

  private Button _noPromptRadiobutton;

  /**
   * Holds the prompt timeout in seconds; setTaskPrompt fills in 30 when the loaded prompt has no
   * positive wait.
   */
  private Combo _waitSecondsCombo;

  private Button _autoRunAfterPromptCheckbox;

  // Options panel
  private Button _removeTaskCheckbox;

  private Combo _removeTaskCombo;

  // timestamp for today
  private final long _millisecondsToday;

  /**
   * The two flags are only stored here; they take effect when the start section is built, where
   * they set the enabled state of the start-up and shut-down radios.
   */
  public TaskStartPage(boolean canRunAtStartup, boolean canRunAtShutdown) {
    super(PAGE_NAME, TITLE, CodeProCoreUIPlugin.getBannerImageDescriptor("schedule_wiz.gif"));

    Calendar cal = Calendar.getInstance();
    cal.set(Calendar.HOUR_OF_DAY, 0);
    cal.set(Calendar.MINUTE, 0);
    cal.set(Calendar.SECOND, 0);
    cal.set(Calendar.MILLISECOND, 0);
    _millisecondsToday = cal.getTime().getTime();

    _canRunAtStartup = canRunAtStartup;
    _canRunAtShutdown = canRunAtShutdown;
  }

  public void createSchedulerPageControls(Composite parent) {
    // main panel
    Composite mainPanel = new Composite(parent, SWT.NULL);
    GridLayout mainLayout = new GridLayout();
    mainPanel.setLayout(mainLayout);
    GridData data = new GridData();
    data.grabExcessHorizontalSpace = true;
    mainPanel.setLayoutData(data);

    createStartTaskSection(mainPanel);
    createSeparator(mainPanel);
    createRepeatTaskSection(mainPanel);
    createSeparator(mainPanel);
    createPromptUserSection(mainPanel);

    setControl(mainPanel);

    // Attaches a help context id to the whole panel so the workbench help system can show page
    // help.
    PlatformUI.getWorkbench().getHelpSystem().setHelp(mainPanel, "com.lanrivia.assist.eclipse.scheduler_start_page_context");
  }

  private Label createStartTaskSection(Composite mainPanel) {
    // start task panel
    Composite startTaskPanel = new Composite(mainPanel, SWT.NULL);
    GridLayout startTaskLayout = new GridLayout();
    startTaskLayout.numColumns = 5;
    startTaskPanel.setLayout(startTaskLayout);
    GridData data = new GridData();
    data.horizontalAlignment = GridData.FILL;
    data.grabExcessHorizontalSpace = true;
    startTaskPanel.setLayoutData(data);

    // start task label
    Label label = new Label(startTaskPanel, SWT.NULL);
    label.setText("Start task");
    data = new GridData();
    data.horizontalSpan = 5;
    label.setLayoutData(data);

    // start task on date radio button
    _startOnDateTimeRadiobutton = new Button(startTaskPanel, SWT.RADIO);
    _startOnDateTimeRadiobutton.setText("on");
    data = new GridData();
    data.horizontalIndent = 20;
    _startOnDateTimeRadiobutton.setLayoutData(data);
    // Every start radio refreshes both the start controls and the repeat section, because only the
    // date/time and start-up choices may repeat.
    _startOnDateTimeRadiobutton.addSelectionListener(new SelectionAdapter() {

      public void widgetSelected(SelectionEvent e) {
        enableTaskStart();
        enableRepeatInterval();
      }
    });

    // on sub-panel composite
    Composite subPanel = new Composite(startTaskPanel, SWT.NULL);
    GridLayout subPanelLayout = new GridLayout();
    subPanelLayout.numColumns = 3;
    subPanelLayout.marginWidth = 0;
    subPanelLayout.marginHeight = 0;
    subPanel.setLayout(subPanelLayout);
    data = new GridData();
    data.horizontalAlignment = GridData.FILL;
    data.horizontalSpan = 4;
    data.grabExcessHorizontalSpace = true;
    subPanel.setLayoutData(data);

    // start date combo
    _startDateCombo = new Combo(subPanel, SWT.BORDER | SWT.DROP_DOWN);
    // The relative day names from DateTime fill the list, but the combo stays editable, so any
    // date text can be typed.
    _startDateCombo.setItems(DateTime.getFutureRelativeDayNames());
    data = new GridData();
    data.horizontalAlignment = GridData.FILL;
    data.grabExcessHorizontalSpace = true;
    _startDateCombo.setLayoutData(data);

    label = new Label(subPanel, SWT.NULL);
    label.setText("at");
    data = new GridData();
    label.setLayoutData(data);

    // start time combo
    _startTimeCombo = new Combo(subPanel, SWT.BORDER | SWT.DROP_DOWN);
    _startTimeCombo.setItems(DateTime.getFutureRelativeTimes());
    // "Now" is inserted as the first item. getStartTime and setStartTime compare and write this
    // exact string, so all three must change together.
    _startTimeCombo.add("Now", 0);
    data = new GridData();
    data.horizontalAlignment = GridData.FILL;
    data.grabExcessHorizontalSpace = true;
    _startTimeCombo.setLayoutData(data);

    // start task after radio button
    _startAfterRadiobutton = new Button(startTaskPanel, SWT.RADIO);
    _startAfterRadiobutton.setText("after");
    _startAfterRadiobutton.setToolTipText("Task will be executed after the specified tasks successfully completes");
    data = new GridData();
    data.horizontalIndent = 20;
    _startAfterRadiobutton.setLayoutData(data);
    _startAfterRadiobutton.addSelectionListener(new SelectionAdapter() {

      public void widgetSelected(SelectionEvent e) {
        enableTaskStart();
        enableRepeatInterval();
      }
    });

    // start task after combo
    _startAfterCombo = new Combo(startTaskPanel, SWT.BORDER | SWT.DROP_DOWN | SWT.READ_ONLY);
    _startAfterCombo.setToolTipText("Task will be executed after the specified tasks successfully completes");
    data = new GridData();
    data.horizontalAlignment = GridData.FILL;
    data.horizontalSpan = 4;
    data.grabExcessHorizontalSpace = true;
    _startAfterCombo.setLayoutData(data);
    // Copies the scheduler's list so the combo indices stay aligned with this list while the page
    // is open.
    _allTasks = new ArrayList(Scheduler.getScheduledTasks());
    for (Iterator iter = _allTasks.iterator(); iter.hasNext();) {
      _startAfterCombo.add(((PersistentTask) iter.next()).getName());
    }

    // start task before launch radio button
    _startBeforeLaunchRadiobutton = new Button(startTaskPanel, SWT.RADIO);
    _startBeforeLaunchRadiobutton.setText("before");
    _startBeforeLaunchRadiobutton
        .setToolTipText("Task will be executed before the specified class is launched in either normal or debug mode");
    data = new GridData();
    data.horizontalIndent = 20;
    _startBeforeLaunchRadiobutton.setLayoutData(data);
    _startBeforeLaunchRadiobutton.addSelectionListener(new SelectionAdapter() {

      public void widgetSelected(SelectionEvent e) {
        enableTaskStart();
        enableRepeatInterval();
      }
    });

    // before sub-panel composite
    subPanel = new Composite(startTaskPanel, SWT.NULL);
    subPanelLayout = new GridLayout();
    subPanelLayout.numColumns = 3;
    subPanelLayout.marginWidth = 0;
    subPanelLayout.marginHeight = 0;
    subPanel.setLayout(subPanelLayout);
    data = new GridData();
    data.horizontalAlignment = GridData.FILL;
    data.horizontalSpan = 4;
    data.grabExcessHorizontalSpace = true;
    subPanel.setLayoutData(data);

    // start launch class name combo
    _startLaunchClassNameCombo = new Combo(subPanel, SWT.BORDER | SWT.DROP_DOWN);
    _startLaunchClassNameCombo
        .setToolTipText("Task will be executed before the specified class is launched in either normal or debug mode");
    // Sets the text and also adds it as an item, so the user can pick it again after typing a
    // class name.
    _startLaunchClassNameCombo.setText(LAUNCH_ANY_CLASS);
    _startLaunchClassNameCombo.add(LAUNCH_ANY_CLASS);
    data = new GridData();
    data.horizontalAlignment = GridData.FILL;
    data.grabExcessHorizontalSpace = true;
    _startLaunchClassNameCombo.setLayoutData(data);

    label = new Label(subPanel, SWT.NULL);
    label.setText("is launched    ");
    data = new GridData();
    label.setLayoutData(data);

    // start launch browse button
    _startLaunchBrowseButton = new Button(subPanel, SWT.NULL);
    _startLaunchBrowseButton.setText("Browse...");
    _startLaunchBrowseButton.setToolTipText("Open a browser to select an existing type name");
    data = new GridData();
    _startLaunchBrowseButton.setLayoutData(data);
    _startLaunchBrowseButton.addSelectionListener(new SelectionAdapter() {

      public void widgetSelected(SelectionEvent e) {
        browseForLaunchClassName();
      }
    });

    // start task at startup radio button
    _startOnStartupRadiobutton = new Button(startTaskPanel, SWT.RADIO);
    _startOnStartupRadiobutton.setText("at Start Up");
    _startOnStartupRadiobutton.setEnabled(_canRunAtStartup);
    data = new GridData();
    data.horizontalSpan = 2;
    data.horizontalIndent = 20;
    _startOnStartupRadiobutton.setLayoutData(data);
    _startOnStartupRadiobutton.addSelectionListener(new SelectionAdapter() {

      public void widgetSelected(SelectionEvent e) {
        enableTaskStart();
        enableRepeatInterval();
      }
    });

    // start task at shutdown radio button
    _startOnShutdownRadiobutton = new Button(startTaskPanel, SWT.RADIO);
    _startOnShutdownRadiobutton.setText("at Shut Down");
    // Shut down needs both the caller's permission and support from WindowManager; otherwise the
    // radio stays disabled.
    _startOnShutdownRadiobutton.setEnabled(_canRunAtShutdown && WindowManager.isAboutToShutdownSupported());
    data = new GridData();
    _startOnShutdownRadiobutton.setLayoutData(data);
    _startOnShutdownRadiobutton.addSelectionListener(new SelectionAdapter() {

      public void widgetSelected(SelectionEvent e) {
        enableTaskStart();
        enableRepeatInterval();
      }
    });

    // start never radio button
    _startNeverRadiobutton = new Button(startTaskPanel, SWT.RADIO);
    _startNeverRadiobutton.setText("only when triggered manually");
    data = new GridData();
    data.horizontalSpan = 2;
    _startNeverRadiobutton.setLayoutData(data);
    _startNeverRadiobutton.addSelectionListener(new SelectionAdapter() {

      public void widgetSelected(SelectionEvent e) {
        enableTaskStart();
        enableRepeatInterval();
      }
    });

    return label;
  }

  private void createRepeatTaskSection(Composite mainPanel) {
    // repeat task panel
    Composite repeatTaskPanel = new Composite(mainPanel, SWT.NULL);
    GridLayout repeatTaskLayout = new GridLayout();
    // Seven columns: the radio plus three combo/label pairs for days, hours and minutes fill one
    // row. The "Never" radio below spans all seven.
    repeatTaskLayout.numColumns = 7;
    repeatTaskPanel.setLayout(repeatTaskLayout);
    GridData data = new GridData();
    repeatTaskPanel.setLayoutData(data);

    // repeat task label
    Label label = new Label(repeatTaskPanel, SWT.NULL);
    label.setText("Repeat task");
    data = new GridData();
    data.horizontalSpan = 7;
    label.setLayoutData(data);

    // repeat task radio button
    _repeatRadiobutton = new Button(repeatTaskPanel, SWT.RADIO);
    _repeatRadiobutton.setText("At most, once every");
    data = new GridData();
    data.horizontalIndent = 20;
    _repeatRadiobutton.setLayoutData(data);
    // Repeat radios only refresh the enabled state of the interval combos; the start section is
    // not touched.
    _repeatRadiobutton.addSelectionListener(new SelectionAdapter() {

      public void widgetSelected(SelectionEvent e) {
        enableRepeatInterval();
      }
    });

    // repeat days combo
    _repeatDaysCombo = new Combo(repeatTaskPanel, SWT.BORDER | SWT.DROP_DOWN);
    _repeatDaysCombo.setItems(new String[] { "0", "1", "2", "3", "4", "5", "6", "7", "14", "21", "28" });
    data = new GridData();
    data.widthHint = 30;
    _repeatDaysCombo.setLayoutData(data);

    // repeat days label
    label = new Label(repeatTaskPanel, SWT.NULL);
    label.setText("days");
    data = new GridData();
    label.setLayoutData(data);

    // repeat hours combo
    _repeatHoursCombo = new Combo(repeatTaskPanel, SWT.BORDER | SWT.DROP_DOWN);
    _repeatHoursCombo.setItems(new String[] { "0", "1", "2", "3", "4", "8", "12" });
    data = new GridData();
    data.widthHint = 30;
    _repeatHoursCombo.setLayoutData(data);

    // repeat hours label
    label = new Label(repeatTaskPanel, SWT.NULL);
    label.setText("hours");
    data = new GridData();
    label.setLayoutData(data);

    // repeat mins combo
    _repeatMinutesCombo = new Combo(repeatTaskPanel, SWT.BORDER | SWT.DROP_DOWN);
    _repeatMinutesCombo.setItems(new String[] { "0", "1", "2", "3", "4", "5", "10", "15", "20", "25", "30", "45" });
    data = new GridData();
    data.widthHint = 30;
    _repeatMinutesCombo.setLayoutData(data);

    // repeat mins label
    label = new Label(repeatTaskPanel, SWT.NULL);
    label.setText("minutes");
    data = new GridData();
    label.setLayoutData(data);

    // no repeat task radio button
    _noRepeatRadiobutton = new Button(repeatTaskPanel, SWT.RADIO);
    _noRepeatRadiobutton.setText("Never");
    data = new GridData();
    data.horizontalIndent = 20;
    data.horizontalSpan = 7;
    _noRepeatRadiobutton.setLayoutData(data);
    _noRepeatRadiobutton.addSelectionListener(new SelectionAdapter() {

      public void widgetSelected(SelectionEvent e) {
        enableRepeatInterval();
      }
    });
  }

  private void createPromptUserSection(Composite mainPanel) {
    // prompt user panel
    Composite promptUserPanel = new Composite(mainPanel, SWT.NULL);
    GridLayout promptUserLayout = new GridLayout();
    // Three columns hold the prompt-and-wait radio, the seconds combo and its label; every other
    // row spans all three.
    promptUserLayout.numColumns = 3;
    promptUserPanel.setLayout(promptUserLayout);
    GridData data = new GridData();
    promptUserPanel.setLayoutData(data);

    // prompt user label
    Label label = new Label(promptUserPanel, SWT.NULL);
    label.setText("Before running task");
    data = new GridData();
    data.horizontalSpan = 3;
    label.setLayoutData(data);

    // prompt user radio button
    _promptRadiobutton = new Button(promptUserPanel, SWT.RADIO);
    _promptRadiobutton.setText("Prompt user");
    data = new GridData();
    data.horizontalIndent = 20;
    data.horizontalSpan = 3;
    _promptRadiobutton.setLayoutData(data);
    _promptRadiobutton.addSelectionListener(new SelectionAdapter() {

      public void widgetSelected(SelectionEvent e) {
        enableTaskPrompt();
      }
    });

    // prompt user and wait radio button
    _promptAndWaitRadiobutton = new Button(promptUserPanel, SWT.RADIO);
    _promptAndWaitRadiobutton.setText("Prompt user and wait");
    data = new GridData();
    data.horizontalIndent = 20;
    _promptAndWaitRadiobutton.setLayoutData(data);
    _promptAndWaitRadiobutton.addSelectionListener(new SelectionAdapter() {

      public void widgetSelected(SelectionEvent e) {
        enableTaskPrompt();
      }
    });

    // wait secs combo
    _waitSecondsCombo = new Combo(promptUserPanel, SWT.BORDER | SWT.DROP_DOWN);
    _waitSecondsCombo.setItems(new String[] { "0", "1", "2", "3", "4", "5", "6", "10", "15", "20", "25", "30", "45", "60" });
    data = new GridData();
    data.widthHint = 30;
    _waitSecondsCombo.setLayoutData(data);

    // wait secs label
    label = new Label(promptUserPanel, SWT.NULL);
    label.setText("seconds");
    data = new GridData();
    label.setLayoutData(data);

    // auto run task checkbox
    _autoRunAfterPromptCheckbox = new Button(promptUserPanel, SWT.CHECK);
    _autoRunAfterPromptCheckbox.setText("If no response, then automatically run task");
    data = new GridData();
    data.horizontalSpan = 3;
    data.horizontalIndent = 40;
    _autoRunAfterPromptCheckbox.setLayoutData(data);

    // no prompting user radio button
    _noPromptRadiobutton = new Button(promptUserPanel, SWT.RADIO);
    _noPromptRadiobutton.setText("Run task without prompting user");
    data = new GridData();
    data.horizontalSpan = 3;
    data.horizontalIndent = 20;
    _noPromptRadiobutton.setLayoutData(data);
    _noPromptRadiobutton.addSelectionListener(new SelectionAdapter() {

      public void widgetSelected(SelectionEvent e) {
        enableTaskPrompt();
      }
    });
  }

  private void createOptionsSection(Composite mainPanel) {
    // options panel
    Composite optionsPanel = new Composite(mainPanel, SWT.NULL);
    GridLayout optionsLayout = new GridLayout();
    optionsLayout.numColumns = 2;
    optionsPanel.setLayout(optionsLayout);
    GridData data = new GridData();
    optionsPanel.setLayoutData(data);

    // options checkbox
    _removeTaskCheckbox = new Button(optionsPanel, SWT.CHECK);
    _removeTaskCheckbox.setText("Automatically remove task after");
    data = new GridData();
    _removeTaskCheckbox.setLayoutData(data);

    // remove task combo
    _removeTaskCombo = new Combo(optionsPanel, SWT.BORDER | SWT.DROP_DOWN | SWT.READ_ONLY);
    _removeTaskCombo.setItems(new String[] { "5 minutes", "10 minutes", "15 minutes", "1 hour", "2 hours", "4 hours",
        "8 hours", "1 day", "2 days", "4 days", "1 week" });
    data = new GridData();
    _removeTaskCombo.setLayoutData(data);
  }

  /**
   * Horizontal separator line. FILL stretches it across the main panel, and the width hint gives
   * it a preferred width of 250 pixels.
   */
  private void createSeparator(Composite mainPanel) {
    Label label = new Label(mainPanel, SWT.SEPARATOR | SWT.HORIZONTAL);
    GridData data = new GridData();
    data.horizontalAlignment = GridData.FILL;
    data.grabExcessHorizontalSpace = true;
    data.widthHint = 250;
    label.setLayoutData(data);
  }

  /**
   * Checks the start radios in order and returns the TaskStart for the first selected one. Only
   * the date/time and start-up choices carry the interval from getRepeatInterval. Bad text is not
   * reported here: bad start text and bad repeat numbers are turned into fallback values, as
   * described below.
   */
  public TaskStart getTaskStart() {
    if (_startOnDateTimeRadiobutton.getSelection()) {
      long startTime;
      try {
        startTime = getStartTime();
      } catch (ParseException e) {
        // An unparsable date or time falls back to Long.MIN_VALUE, the same value getStartTime
        // uses for "Now", so the task gets the "Now" start instead of an error.
        startTime = Long.MIN_VALUE;
      }
      return new TaskStartAtTime(startTime, getRepeatInterval());
    }
    else if (_startOnStartupRadiobutton.getSelection()) {
      return new TaskStartAtStartup(getRepeatInterval());
    }
    else if (_startOnShutdownRadiobutton.getSelection()) {
      // Shut down returns the shared constant, which carries no repeat interval.
      return TaskStart.SHUTDOWN;
    }
    else if (_startAfterRadiobutton.getSelection()) {
      // getSelectionIndex returns -1 when nothing is chosen. In that case, or when the index is
      // outside the snapshot, no TaskStartAfterTask is built and control falls through to the
      // checks below; with only the "after" radio selected, that ends at NEVER.
      int taskIndex = _startAfterCombo.getSelectionIndex();
      if (taskIndex >= 0 && taskIndex < _allTasks.size()) {
        return new TaskStartAfterTask((PersistentTask) _allTasks.get(taskIndex));
      }
    }
    if (_startBeforeLaunchRadiobutton.getSelection()) {
      String className = _startLaunchClassNameCombo.getText();
      // An empty entry and the "<Any Class>" placeholder both mean no specific class and are
      // passed on as null.
      if (className == null || className.length() == 0 || className.equals(LAUNCH_ANY_CLASS))
        className = null;
      return new TaskStartBeforeLaunch(className);
    }
    // Covers "only when triggered manually" as well as the fall-through cases above.
    return TaskStart.NEVER;
  }

  /**
   * Returns Long.MIN_VALUE when the time combo reads "Now", ignoring the date combo. Otherwise
   * DateTime.parse combines the date and time texts, the result is its millisecond time, and any
   * ParseException goes to the caller.
   */
  private long getStartTime() throws ParseException {
    if (_startTimeCombo.getText().equals("Now"))
      return Long.MIN_VALUE;
    return DateTime.parse(_startDateCombo.getText(), _startTimeCombo.getText()).getTime();
  }

  /**
   * Selects the radio matching the kind of taskStart, clears the other radios, then loads that
   * kind's settings. Date/time and start-up restore their repeat interval, while shut down and
   * after-task reset it to zero. Before-launch and never leave the repeat fields as they were.
   * Shut down and NEVER are recognised by identity with the TaskStart constants.
   */
  public void setTaskStart(TaskStart taskStart) {
    if (taskStart instanceof TaskStartAtTime) {
      _startOnDateTimeRadiobutton.setSelection(true);
      setStartTime(((TaskStartAtTime) taskStart).getStartTime());
      setRepeatInterval(((TaskStartAtTime) taskStart).getRepeatInterval());
    }
    else {
      _startOnDateTimeRadiobutton.setSelection(false);
    }

    if (taskStart instanceof TaskStartAtStartup) {
      _startOnStartupRadiobutton.setSelection(true);
      setRepeatInterval(((TaskStartAtStartup) taskStart).getRepeatInterval());
    }
    else {
      _startOnStartupRadiobutton.setSelection(false);
    }

    if (taskStart == TaskStart.SHUTDOWN) {
      _startOnShutdownRadiobutton.setSelection(true);
      setRepeatInterval(0);
    }
    else {
      _startOnShutdownRadiobutton.setSelection(false);
    }

    if (taskStart instanceof TaskStartAfterTask) {
      _startAfterRadiobutton.setSelection(true);
      PersistentTask afterTask = ((TaskStartAfterTask) taskStart).getAfterTask();
      // The match uses reference identity, so the after task must be the same instance held in
      // _allTasks; if none matches, the combo selection is left unchanged. previousIndex() right
      // after next() is the index of the matched element.
      for (ListIterator iter = _allTasks.listIterator(); iter.hasNext();) {
        if (iter.next() == afterTask) {
          _startAfterCombo.select(iter.previousIndex());
          break;
        }
      }
      setRepeatInterval(0);
    }
    else {
      _startAfterRadiobutton.setSelection(false);
    }

    if (taskStart instanceof TaskStartBeforeLaunch) {
      _startBeforeLaunchRadiobutton.setSelection(true);
      String className = ((TaskStartBeforeLaunch) taskStart).getClassName();
      _startLaunchClassNameCombo.setText(className != null ? className : LAUNCH_ANY_CLASS);
    }
    else {
      _startBeforeLaunchRadiobutton.setSelection(false);
    }

    // A TaskStart that matches none of the checks above leaves every start radio cleared.
    _startNeverRadiobutton.setSelection(taskStart == TaskStart.NEVER);

    // Refreshes the start controls after the selections change, since setSelection does not fire
    // the selection listeners.
    enableTaskStart();
  }

  /**
   * Sums days, hours and minutes into milliseconds when repeating is selected. For example, days
   * "1", hours "2" and minutes "30" give one day plus two and a half hours. Empty, non-numeric or
   * negative text counts as zero, and "Never" returns 0.
   */
  private long getRepeatInterval() {
    if (_repeatRadiobutton.getSelection()) {
      return (parseIntOrZero(_repeatDaysCombo.getText()) * MILLISECONDS_PER_DAY)
          + (parseIntOrZero(_repeatHoursCombo.getText()) * MILLISECONDS_PER_HOUR)
          + (parseIntOrZero(_repeatMinutesCombo.getText()) * MILLISECONDS_PER_MINUTE);
    }
    return 0;
  }

  /**
   * Splits a millisecond interval into whole days, then hours, then minutes of the remainder. For
   * example, one day and 90 minutes shows days 1, hours 1 and minutes 30. Time below a full minute
   * is dropped, zero parts appear blank through formatInt, and a zero or negative interval selects
   * "Never".
   */
  private void setRepeatInterval(long interval) {
    _repeatRadiobutton.setSelection(interval > 0);
    long value = interval;
    long days = value / MILLISECONDS_PER_DAY;
    value -= days * MILLISECONDS_PER_DAY;
    _repeatDaysCombo.setText(formatInt(days));
    long hours = value / MILLISECONDS_PER_HOUR;
    value -= hours * MILLISECONDS_PER_HOUR;
    _repeatHoursCombo.setText(formatInt(hours));
    long minutes = value / MILLISECONDS_PER_MINUTE;
    value -= minutes * MILLISECONDS_PER_MINUTE;
    _repeatMinutesCombo.setText(formatInt(minutes));

    _noRepeatRadiobutton.setSelection(interval <= 0);

    // Refreshes the enabled state, since the repeat radios were changed without firing their
    // listeners.
    enableRepeatInterval();
  }

  /**
   * Plain prompting maps to TaskPrompt.WAIT_UNTIL_RESPONSE. Prompting with a wait builds a
   * TaskPrompt from the seconds combo and the auto-run checkbox, where bad or non-positive text
   * gives 0 seconds. Anything else returns NEVER.
   */
  public TaskPrompt getTaskPrompt() {
    if (_promptRadiobutton.getSelection()) {
      return TaskPrompt.WAIT_UNTIL_RESPONSE;
    }

    else if (_promptAndWaitRadiobutton.getSelection()) {
      return new TaskPrompt(parseIntOrZero(_waitSecondsCombo.getText()), _autoRunAfterPromptCheckbox.getSelection());
    }
    return TaskPrompt.NEVER;
  }

  /**
   * prompt must not be null, because its wait and auto-execute values are read directly. A prompt
   * other than NEVER with zero seconds selects "Prompt user", and one with positive seconds
   * selects "Prompt user and wait". The seconds combo shows 30 when there is no positive wait to
   * display.
   */
  public void setTaskPrompt(TaskPrompt prompt) {
    boolean neverPrompt = prompt == TaskPrompt.NEVER;
    int secondsToWait = prompt.getSecondsToWait();
    _promptRadiobutton.setSelection(!neverPrompt && secondsToWait == 0);
    _promptAndWaitRadiobutton.setSelection(!neverPrompt && secondsToWait > 0);
    _waitSecondsCombo.setText(Integer.toString(secondsToWait > 0 ? secondsToWait : 30));
    _autoRunAfterPromptCheckbox.setSelection(prompt.getAutoExecute());

    _noPromptRadiobutton.setSelection(neverPrompt);

    enableTaskPrompt();
  }

  /**
   * Checks only the fields of the selected options and stops at the first problem, showing an
   * error and returning false. The strict parseInt is used here, so empty or negative numbers pass
   * (they read as zero) but non-numeric text fails. The start check reuses getStartTime, so "Now"
   * always passes.
   */
  public boolean validateFields() {

    // make sure start day & time is valid
    try {
      if (_startOnDateTimeRadiobutton.getSelection()) {
        getStartTime();
      }
    }
    catch (ParseException e) {
      CodeProUI.showError("Invalid start date/time");
      return false;
    }

    // make sure repeat day, hour, & minute are valid
    try {
      if (_repeatRadiobutton.getSelection()) {
        parseInt(_repeatDaysCombo.getText());
        parseInt(_repeatHoursCombo.getText());
        parseInt(_repeatMinutesCombo.getText());
      }
    }
    catch (NumberFormatException e) {
      CodeProUI.showError("Invalid repeat day/hour/minute");
      return false;
    }

    // make sure num user prompt wait seconds is valid
    try {
      if (_promptAndWaitRadiobutton.getSelection()) {
        parseInt(_waitSecondsCombo.getText());
      }
    }
    catch (NumberFormatException e) {
      CodeProUI.showError("Invalid number of seconds to wait for user response");
      return false;
    }

    return true;
  }

  final void browseForLaunchClassName() {
    // Opens a main-class browser with no project. A null result leaves the class name already in
    // the combo untouched.
    IType type = CodeProUI.openMainClassBrowser((Shell) getShell(), (IProject) null);

    if (type != null) {
      _startLaunchClassNameCombo.setText(type.getFullyQualifiedName());
    }
  }

  /**
   * Each start radio's combos and buttons are enabled only while that radio is selected.
   */
  final void enableTaskStart() {
    _startDateCombo.setEnabled(_startOnDateTimeRadiobutton.getSelection());
    _startTimeCombo.setEnabled(_startOnDateTimeRadiobutton.getSelection());

    _startAfterCombo.setEnabled(_startAfterRadiobutton.getSelection());

    _startLaunchClassNameCombo.setEnabled(_startBeforeLaunchRadiobutton.getSelection());
    _startLaunchBrowseButton.setEnabled(_startBeforeLaunchRadiobutton.getSelection());
  }

  /**
   * Repeating is offered only for the date/time and start-up starts, matching getTaskStart, which
   * passes the interval only to those. The interval combos also need the repeat radio selected.
   * For example, start-up with "Never" enables both repeat radios but disables the three combos.
   */
  final void enableRepeatInterval() {
    boolean canRepeat = _startOnDateTimeRadiobutton.getSelection() || _startOnStartupRadiobutton.getSelection();
    boolean isRepeat = canRepeat && _repeatRadiobutton.getSelection();

    _repeatRadiobutton.setEnabled(canRepeat);
    _repeatDaysCombo.setEnabled(isRepeat);
    _repeatHoursCombo.setEnabled(isRepeat);
    _repeatMinutesCombo.setEnabled(isRepeat);
    _noRepeatRadiobutton.setEnabled(canRepeat);
  }

  /**
   * Only prompt-and-wait uses the seconds combo and the auto-run checkbox, so plain prompting and
   * no prompting disable both.
   */
  final void enableTaskPrompt() {
    boolean isWaitForSeconds = _promptAndWaitRadiobutton.getSelection();
    _waitSecondsCombo.setEnabled(isWaitForSeconds);
    _autoRunAfterPromptCheckbox.setEnabled(isWaitForSeconds);
  }

  /**
   * Reverses getStartTime. Long.MIN_VALUE shows "Now" with an empty date; any other value is
   * formatted by DateTime as a relative date and a time.
   */
  private void setStartTime(long milliseconds) {
    if (milliseconds == Long.MIN_VALUE) {
      _startDateCombo.setText("");
      _startTimeCombo.setText("Now");
    }
    else {
      Date date = new Date(milliseconds);
      _startDateCombo.setText(DateTime.formatFutureRelativeDate(date));
      _startTimeCombo.setText(DateTime.formatTime(date));
    }
  }

  /**
   * Lenient form used when building results. Any text that parseInt rejects counts as zero, so bad
   * entries never turn into errors in the task objects.
   */
  private static int parseIntOrZero(String text) {
    try {
      return parseInt(text);
    }
    catch (NumberFormatException e) {
      return 0;
    }
  }

  /**
   * Parses the specified text as an integer.
   * 
   * @param text the string that should be parsed.
   * 
   * @return the integer value represented by the argument in decimal, or zero if the text is empty or the value is
   *         not positive.
   * 
   * @exception NumberFormatException if the string does not contain a parsable integer.
   */
  private static int parseInt(String text) throws NumberFormatException {
    // Null or empty text returns 0 without calling Integer.parseInt, which would throw on it.
    if (text == null || text.length() == 0)
      return 0;

    // parseInt may throw NumberFormatException, but we claim to have the same behavior -- so don't catch it
    int value = Integer.parseInt(text);

    // Negative numbers such as "-5" are clamped to 0 instead of being rejected.
    return (value > 0) ? value : 0;
  }

  /**
   * Zero and negative values show as an empty field, which parseInt reads back as 0, so a blank
   * combo means zero.
   */
  private static String formatInt(long value) {
    return (value > 0) ? Long.toString(value) : "";
  }
}
