/*
 * Builds the drop-down menu and the dialog for picking which code coverage report is current in
 * the shared CodeCoverageReportManager. createCoverageReportMenu lists the most recent report
 * series and the reports in the current report's series. It splits a budget of ten entries between
 * the two groups and adds an "Other..." entry to any group whose list is cut short. Picking a menu
 * entry runs a HistoryAction, which makes its report current. "Other..." opens HistoryListDialog
 * through showReportHistoryDialog, which changes the current report only when the dialog ends with
 * OK. Checkmarks are set from the manager's current report when the menu is built, so a later
 * change shows only in a newly built menu.
 */
package com.lanrivia.assist.eclipse.coverage.ui;

import com.lanrivia.assist.eclipse.coverage.model.CodeCoverageReport;
import com.lanrivia.assist.eclipse.coverage.model.CodeCoverageReportManager;
import com.lanrivia.eclipse.analysis.utilities.ui.StatusInfo;
import com.lanrivia.eclipse.analysis.utilities.ui.dialogfields.DialogField;
import com.lanrivia.eclipse.analysis.utilities.ui.dialogfields.IListAdapter;
import com.lanrivia.eclipse.analysis.utilities.ui.dialogfields.LayoutUtil;
import com.lanrivia.eclipse.analysis.utilities.ui.dialogfields.ListDialogField;

import java.text.DateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.dialogs.StatusDialog;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

/**
 * Code coverage report utilities class.
 */
public class CodeCoverageReportUtilities
{
	/** Desired number of report entries. */
	public static final int RESULTS_IN_DROP_DOWN = 10;

	/** Minimum number of entries to allot for each report category. */
	public static final int MIN_RESULTS_IN_DROP_DOWN = 5;


	/**
	 * Internal dialog for displaying report history.
	 */
	static class HistoryListDialog extends StatusDialog
	{
		/**
		 * Holds every report from the manager, sorted by name and time; its selection drives
		 * report and historyStatus.
		 */
		private ListDialogField	historyList;
		/**
		 * Status from the latest selection change; the double-click handler reads it to decide
		 * whether to close the dialog with OK.
		 */
		IStatus					historyStatus;

		/**
		 * The single selected report, or null when the selection holds zero or several entries;
		 * showReportHistoryDialog reads it after OK.
		 */
		private CodeCoverageReport	report;


		/** Create history list dialog. */
		private HistoryListDialog(Shell shell)
		{
			super(shell);
			setShellStyle(SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL | SWT.RESIZE);
			setTitle("Code Coverage Reports");

			// Only selection changes are handled; customButtonPressed is left empty.
			IListAdapter adp = new IListAdapter()
			{
				public void customButtonPressed(DialogField field, int index)
				{
				}

				public void selectionChanged(DialogField field)
				{
					doSelectionChanged();
				}
			};

			ILabelProvider lp = new LabelProvider()
			{
				// Labels an entry as the report name followed by its time in parentheses,
				// formatted with the default locale's date-time format.
				public String getText(Object element)
				{
					CodeCoverageReport report = (CodeCoverageReport) element;

					Date reportTime = new Date(report.getReportTime());
					String timeString = DateFormat.getDateTimeInstance().format(reportTime);

					return report.getName() + " (" + timeString + ")";
				}
			};

			CodeCoverageReportManager manager = CodeCoverageReportManager.getInstance();
			CodeCoverageReport[] all = manager.getCodeCoverageReports(CodeCoverageReport.SORT_BY_NAME_TIME);

			historyList = new ListDialogField(adp, null, lp);
			historyList.setLabelText("Choose a code coverage report");
			historyList.setElements(Arrays.asList(all));

			ISelection sel;
			// Preselects the first report so the dialog opens with a choice already made; with no
			// reports the selection stays empty.
			if (all.length > 0)
			{
				sel = new StructuredSelection(all[0]);
			}
			else
			{
				sel = new StructuredSelection();
			}
			historyList.selectElements(sel);
		}


		/** Returns currently selected report. */
		public CodeCoverageReport getCodeCoverageReport()
		{
			return report;
		}


		protected Control createDialogArea(Composite parent)
		{
			Composite composite = (Composite) super.createDialogArea(parent);

			// Minimum list size of 80 characters by 20 lines, converted to pixels with the
			// dialog's font metrics.
			int minimalWidth = convertWidthInCharsToPixels(80);
			int minimalHeight = convertHeightInCharsToPixels(20);

			LayoutUtil.doDefaultLayout(composite, new DialogField[] { historyList }, true, minimalWidth, minimalHeight);

			historyList.getTableViewer().addDoubleClickListener(new IDoubleClickListener()
			{
				public void doubleClick(DoubleClickEvent event)
				{
					// A double-click confirms only when the latest selection gave an OK status,
					// that is, exactly one report is selected.
					if (historyStatus.isOK())
					{
						okPressed();
					}
				}
			});

			return composite;
		}


		protected void doSelectionChanged()
		{
			StatusInfo status = new StatusInfo();
			List selected = historyList.getSelectedElements();
			// Any selection other than exactly one element counts as an error and clears report;
			// updateStatus hands the status to StatusDialog, which shows it and sets the OK
			// button's enablement from its severity.
			if (selected.size() != 1)
			{
				status.setError("");
				report = null;
			}
			else
			{
				report = (CodeCoverageReport) selected.get(0);
			}
			historyStatus = status;
			updateStatus(status);

		}
	}


	/** Creates a menu with report entries. */
	public static Menu createCoverageReportMenu(Control parent)
	{
		CodeCoverageReportManager manager = CodeCoverageReportManager.getInstance();

		CodeCoverageReport currentReport = manager.getCurrentReport();
		CodeCoverageReport[] series = manager.getMostRecentCodeCoverageReports(CodeCoverageReport.SORT_BY_TIME);
		CodeCoverageReport[] reports = new CodeCoverageReport[0];

		// Without a valid current report the report group stays empty, so only series entries are
		// listed.
		if (currentReport != null && !currentReport.isInvalid())
		{
			reports = manager.getCodeCoverageReportSeries(currentReport).getCodeCoverageReports(
				CodeCoverageReport.SORT_BY_TIME);
		}

		// Splits ten slots between the groups. If both fit, each keeps all its entries. Otherwise
		// a group with at most five keeps all of them and the other gets the rest; if neither is
		// that small, each gets five. For example, 8 series and 3 reports give 7 and 3, 4 and 9
		// give 4 and 6, and 8 and 8 give 5 and 5.
		int seriesCount = series.length;
		int reportCount = reports.length;
		int maxSeriesCount = 0;
		int maxReportCount = 0;

		if (seriesCount + reportCount <= RESULTS_IN_DROP_DOWN)
		{
			maxSeriesCount = seriesCount;
			maxReportCount = reportCount;
		}
		else if (seriesCount <= MIN_RESULTS_IN_DROP_DOWN)
		{
			maxSeriesCount = seriesCount;
			maxReportCount = RESULTS_IN_DROP_DOWN - seriesCount;
		}
		else if (reportCount <= MIN_RESULTS_IN_DROP_DOWN)
		{
			maxSeriesCount = RESULTS_IN_DROP_DOWN - reportCount;
			maxReportCount = reportCount;
		}
		else
		{
			maxSeriesCount = MIN_RESULTS_IN_DROP_DOWN;
			maxReportCount = MIN_RESULTS_IN_DROP_DOWN;
		}

		Menu menu = new Menu(parent);

		boolean seriesChecked = addSeriesEntries(menu, series, maxSeriesCount);
		// When series entries were cut, "Other..." is checked exactly when none of the shown
		// series entries is the current report.
		if (series.length > maxSeriesCount)
		{
			Action others = new HistoryListAction(parent.getShell());
			others.setChecked(!seriesChecked);
			addActionToMenu(menu, others);
		}

		// The separator and report group appear only when the current report's series has at least
		// one report.
		if (maxReportCount > 0)
		{
			new MenuItem(menu, SWT.SEPARATOR);
			boolean reportChecked = addReportEntries(menu, reports, maxReportCount);
			if (reports.length > maxReportCount)
			{
				Action others = new HistoryListAction(parent.getShell());
				others.setChecked(!reportChecked);
				addActionToMenu(menu, others);
			}
		}

		return menu;
	}


	/**
	 * Opens the history dialog modally; the current report changes only on OK, to the report the
	 * dialog has selected.
	 */
	public static void showReportHistoryDialog(Shell shell)
	{
		HistoryListDialog dialog = new HistoryListDialog(shell);
		if (dialog.open() == Window.OK)
		{
			CodeCoverageReport selected = dialog.getCodeCoverageReport();
			CodeCoverageReportManager manager = CodeCoverageReportManager.getInstance();
			manager.setCurrentReport(selected);
		}
	}


	/** Create series category entries. */
	private static boolean addSeriesEntries(Menu menu, CodeCoverageReport[] reports, int maxElements)
	{
		// Checks the entry whose report equals the manager's current report and returns whether
		// any shown entry matched; the caller uses this to set the check on the following
		// "Other..." entry.
		CodeCoverageReportManager manager = CodeCoverageReportManager.getInstance();
		CodeCoverageReport currentReport = manager.getCurrentReport();
		boolean checked = false;
		int entryCount = Math.min(reports.length, maxElements);

		for (int i = 0; i < entryCount; i++)
		{
			HistoryAction action = forSeries(reports[i]);
			boolean isCurrentSet = reports[i].equals(currentReport);
			action.setChecked(isCurrentSet);
			checked = checked || isCurrentSet;

			addActionToMenu(menu, action);
		}

		return checked;
	}


	/** Create report category entries. */
	private static boolean addReportEntries(Menu menu, CodeCoverageReport[] reports, int maxElements)
	{
		CodeCoverageReportManager manager = CodeCoverageReportManager.getInstance();
		CodeCoverageReport currentReport = manager.getCurrentReport();
		boolean checked = false;
		int entryCount = Math.min(reports.length, maxElements);

		// Same as addSeriesEntries, but each entry comes from forReport and is labelled by its
		// time instead of its name.
		for (int i = 0; i < entryCount; i++)
		{
			HistoryAction action = forReport(reports[i]);
			boolean isCurrentSet = reports[i].equals(currentReport);
			action.setChecked(isCurrentSet);
			checked = checked || isCurrentSet;

			addActionToMenu(menu, action);
		}

		return checked;
	}


	/** Create report series history action. */
	private static HistoryAction forSeries(CodeCoverageReport report)
	{
		// Series entries show only the report name.
		return new HistoryAction(report, report.getName());
	}


	/** Create report history action. */
	private static HistoryAction forReport(CodeCoverageReport report)
	{
		// Entries within one series show only the report time, in the default locale's date-time
		// format.
		Date reportTime = new Date(report.getReportTime());
		String timeString = DateFormat.getDateTimeInstance().format(reportTime);

		return new HistoryAction(report, timeString);
	}


	/** Add action to menu. */
	private static void addActionToMenu(Menu menu, Action action)
	{
		// An index of -1 makes fill append the item, so entries appear in the order they are
		// added.
		ActionContributionItem item = new ActionContributionItem(action);
		item.fill(menu, -1);
	}


	/**
	 * History action.
	 */
	private static class HistoryAction extends Action
	{
		/** Associated code coverage report. */
		protected CodeCoverageReport	report;


		/** Create history action. */
		public HistoryAction(CodeCoverageReport report, String name)
		{
			this.report = report;

			// Text, description and tooltip all use the same label.
			setText(name);
			setDescription(name);
			setToolTipText(name);
		}


		/** Set code coverage report as current. */
		public void run()
		{
			CodeCoverageReportManager manager = CodeCoverageReportManager.getInstance();
			manager.setCurrentReport(report);
		}
	}


	/** Displays a dialog to select old runs. */
	private static class HistoryListAction extends Action
	{
		/**
		 * Parent shell for the dialog, taken from the menu's control.
		 */
		private Shell	shell;


		/** Create history list action. */
		public HistoryListAction(Shell shell)
		{
			this.shell = shell;

			setText("Other...");
		}


		/** Runs history list dialog. */
		public void run()
		{
			CodeCoverageReportUtilities.showReportHistoryDialog(shell);
		}
	}
}
