/*
 * Shows the audit manager's violation sets as a filterable tree in an Eclipse view, with an
 * explanation pane beside it on a sash. Sets reach the view either when it is built or through
 * AuditWatcher, which moves each manager event onto the UI thread and then calls viewViolationSet.
 * That method swaps the shown set, rebuilds the workspace audit markers and refreshes the tree.
 * The tree reads an AuditResultGroup that the current organizer builds lazily, and the severity
 * filter both hides nodes and sets the counts in labels. Selection changes drive updateExplanation
 * and updateActions. Copy, report, e-mail and export all go through writeResults with a chosen
 * writer and organizer.
 */
package com.lanrivia.assist.eclipse.analysis.ui.audit;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditManager;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditResultWriter;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditResultWriterDescriptor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRuleSet;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolation;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationSet;
import com.lanrivia.assist.eclipse.analysis.audit.core.EnhancedAuditResultWriter;
import com.lanrivia.assist.eclipse.analysis.audit.core.StructuredAuditResultWriter;
import com.lanrivia.assist.eclipse.analysis.audit.event.AuditManagerListener;
import com.lanrivia.assist.eclipse.analysis.audit.event.AuditViolationSetEvent;
import com.lanrivia.assist.eclipse.analysis.audit.event.AuditViolationSetListener;
import com.lanrivia.assist.eclipse.analysis.audit.external.AuditExporter;
import com.lanrivia.assist.eclipse.analysis.audit.external.AuditImporter;
import com.lanrivia.assist.eclipse.analysis.audit.resolution.AuditViolationResolution;
import com.lanrivia.assist.eclipse.analysis.audit.resolution.RecommendationResolution;
import com.lanrivia.assist.eclipse.analysis.audit.resolution.ResolutionException;
import com.lanrivia.assist.eclipse.analysis.audit.util.AuditCodeUtils;
import com.lanrivia.assist.eclipse.analysis.audit.util.AuditResultByAuditRuleGroupOrganizer;
import com.lanrivia.assist.eclipse.analysis.audit.util.AuditResultByAuditRuleOrganizer;
import com.lanrivia.assist.eclipse.analysis.audit.util.AuditResultByAuthorOrganizer;
import com.lanrivia.assist.eclipse.analysis.audit.util.AuditResultByResourceOrganizer;
import com.lanrivia.assist.eclipse.analysis.audit.util.AuditResultBySeverityOrganizer;
import com.lanrivia.assist.eclipse.analysis.audit.util.AuditResultFilter;
import com.lanrivia.assist.eclipse.analysis.audit.util.AuditResultGroup;
import com.lanrivia.assist.eclipse.analysis.audit.util.AuditResultOrganizer;
import com.lanrivia.assist.eclipse.analysis.audit.util.ResolvableViolation;
import com.lanrivia.assist.eclipse.analysis.audit.writer.HTMLAuditWriter;
import com.lanrivia.assist.eclipse.analysis.audit.writer.SimpleTextAuditWriter;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItemGroup;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItemSet;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisResultSet;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisSpecification;
import com.lanrivia.assist.eclipse.analysis.engine.event.AnalysisManagerAdapter;
import com.lanrivia.assist.eclipse.analysis.engine.event.AnalysisManagerEvent;
import com.lanrivia.assist.eclipse.analysis.general.storage.StorageLocation;
import com.lanrivia.assist.eclipse.analysis.general.storage.StorageManager;
import com.lanrivia.assist.eclipse.analysis.general.storage.StoredItem;
import com.lanrivia.assist.eclipse.analysis.ui.CodeProAnalysisUI;
import com.lanrivia.assist.eclipse.analysis.ui.CodeProAnalysisUIPlugin;
import com.lanrivia.assist.eclipse.analysis.ui.audit.action.AuditCodeActionDelegate;
import com.lanrivia.assist.eclipse.analysis.ui.audit.resolution.ViewedResourceEditorFactory;
import com.lanrivia.assist.eclipse.core.ui.CodeProUI;
import com.lanrivia.common.core.Products;
import com.lanrivia.common.ui.util.StyledTextHolder;
import com.lanrivia.eclipse.analysis.utilities.FileUtilities;
import com.lanrivia.eclipse.analysis.utilities.StringUtilities;
import com.lanrivia.eclipse.analysis.utilities.ZipFileUtilities;
import com.lanrivia.eclipse.analysis.utilities.ui.StatusInfo;
import com.lanrivia.eclipse.analysis.utilities.ui.dialog.ProjectSelectionDialog;
import com.lanrivia.eclipse.analysis.utilities.ui.dialog.StatusDialog;
import com.lanrivia.eclipse.analysis.utilities.ui.dialog.YesNoPrompter;
import com.lanrivia.eclipse.analysis.utilities.ui.dialogfields.DialogField;
import com.lanrivia.eclipse.analysis.utilities.ui.dialogfields.IListAdapter;
import com.lanrivia.eclipse.analysis.utilities.ui.dialogfields.LayoutUtil;
import com.lanrivia.eclipse.analysis.utilities.ui.dialogfields.ListDialogField;
import com.lanrivia.eclipse.analysis.utilities.ui.help.HelpUtilities;
import com.lanrivia.eclipse.analysis.utilities.ui.view.CodeProViewPart;
import com.lanrivia.eclipse.analysis.utilities.ui.widget.SelfOrientingSashForm;
import com.lanrivia.eclipse.debug.Logger;
import com.lanrivia.eclipse.mail.core.MailPreferences;
import com.lanrivia.eclipse.mail.ui.dialog.SimpleMailDialog;
import com.lanrivia.eclipse.mailservice.MailAttachment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.actions.WorkspaceModifyOperation;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.model.WorkbenchLabelProvider;

/** 
 * A view that interacts with the {@link com.lanrivia.assist.eclipse.analysis.audit.core.AuditManager}.
 */
public class AuditView extends CodeProViewPart
	implements AuditViolationSetListener
{
	protected static final String NO_AUDITS_STRING = "";
	/**
	 * Used as the whole content description when a finished set has no visible groups and no
	 * analysis in it has an enabled rule.
	 */
	protected static final String NO_AUDIT_RULES_STRING = "The audit rule sets are empty. Enable at least one audit rule using the CodePro > Audit preference page.";
	/**
	 * This and the next two are appended after the set's name and a dash, so a cancelled set named
	 * X reads "X - audit cancelled.".
	 */
	protected static final String TOO_MANY_VIOLATIONS_STRING = "too many violations.";
	protected static final String OUT_OF_MEMORY_STRING = "ran out of memory during analysis.";
	protected static final String AUDIT_CANCELLED_STRING = "audit cancelled.";
	/**
	 * A MessageFormat pattern; getTitleFor fills {0} with the name of the set that is still
	 * running.
	 */
	protected static final String AUDIT_IN_PROGRESS_STRING = "Looking for audit violations in {0}...";
	protected static final String NO_VIOLATIONS_STRING = "No audit violations found.";

	/**
	 * The set now shown, or null. Only setViolationSet assigns it, and it keeps this view
	 * registered as that set's listener. The history menu, the watcher and the label provider read
	 * the field directly.
	 */
	AuditViolationSet violationSet;

	/**
	 * Opens a modal list of every result the audit manager holds and shows the one the user
	 * confirms.
	 */
	public static class HistoryListAction extends Action
	{
		final AuditView auditView;

		/**
		 * Lists the manager's results sorted by name, ignoring case, and keeps the single selected
		 * entry as the dialog's answer.
		 */
		static class HistoryListDialog extends StatusDialog
		{
			private ListDialogField historyList;

			/**
			 * The status last computed by doSelectionChanged, which is also passed to
			 * updateStatus.
			 */
			IStatus historyStatus;

			/**
			 * The one selected set, or null while the selection is empty or holds several entries.
			 */
			private AuditViolationSet violationSet;

			final HistoryListAction historyListAction;

			private HistoryListDialog(HistoryListAction action, Shell shell)
			{
				super(shell);
				historyListAction = action;
				// A resizable dialog with title bar and close box that blocks the whole
				// application while it is open.
				setShellStyle(SWT.DIALOG_TRIM | SWT.RESIZE | SWT.APPLICATION_MODAL);
				setTitle("Audit Violation Sets");

				// A selection change revalidates the dialog and a double click in the list field
				// confirms it directly. The field has no custom buttons, so customButtonPressed
				// does nothing.
				IListAdapter adapter = new IListAdapter()
				{
					public void customButtonPressed(ListDialogField field, int index)
					{
					}

					public void selectionChanged(ListDialogField field)
					{
						doSelectionChanged();
					}

					public void doubleClicked(ListDialogField field)
					{
						okPressed();
					}
				};

				ILabelProvider labelProvider = new LabelProvider()
				{
					public String getText(Object element)
					{
						AuditViolationSet violationSet = (AuditViolationSet) element;
						return violationSet.getName();
					}
				};

				// Each result is cast to AuditViolationSet by the comparator and the label
				// provider, so only that type can appear here. The returned array is sorted in
				// place before the list gets it, so entries show alphabetically whatever order the
				// manager keeps.
				AnalysisResultSet[] violationSets = AuditManager.getInstance()
				.getAnalysisResults();
				Arrays.sort(violationSets, new Comparator()
				{
					public int compare(Object o1, Object o2)
					{
						AuditViolationSet set1 = (AuditViolationSet) o1;
						AuditViolationSet set2 = (AuditViolationSet) o2;
						return set1.getName().compareToIgnoreCase(set2.getName());
					}
				});

				historyList = new ListDialogField(adapter, null, labelProvider);
				historyList.setLabelText("Choose a violation set");
				historyList.setElements(Arrays.asList(violationSets));

				// Preselects the first name in alphabetical order; with no results the selection
				// is empty.
				ISelection sel;
				if (violationSets.length > 0)
				{
					sel = new StructuredSelection(violationSets[0]);
				}
				else
				{
					sel = new StructuredSelection();
				}
				historyList.selectElements(sel);
			}

			public AuditViolationSet getViolationSet()
			{
				return violationSet;
			}

			protected Control createDialogArea(Composite parent)
			{
				Composite composite = (Composite) super.createDialogArea(parent);

				// Gives the list room for at least 80 characters by 20 lines, measured in the
				// dialog font.
				int minimalWidth = convertWidthInCharsToPixels(80);
				int minimalHeight = convertHeightInCharsToPixels(20);

				LayoutUtil.doDefaultLayout(composite, new DialogField[]
				{ historyList }, true, minimalWidth, minimalHeight);

				// This listener presses OK only while the OK button is enabled, which depends on
				// the status last passed to updateStatus.
				historyList.getTableViewer().addDoubleClickListener(new IDoubleClickListener()
				{
					public void doubleClick(DoubleClickEvent e)
					{
						if (getButton(IDialogConstants.OK_ID).isEnabled())
						{
							buttonPressed(IDialogConstants.OK_ID);
						}
					}
				});

				return composite;
			}

			/**
			 * Zero or several selected entries give an error status and clear the answer; exactly
			 * one entry becomes the answer. The status is kept and also passed on to the dialog.
			 */
			protected void doSelectionChanged()
			{
				StatusInfo status = new StatusInfo();
				List selected = historyList.getSelectedElements();
				if (selected.size() != 1)
				{
					status.setError("");
					violationSet = null;
				}
				else
				{
					violationSet = (AuditViolationSet) selected.get(0);
				}
				historyStatus = status;
				updateStatus(status);
			}
		}

		public HistoryListAction(AuditView view)
		{
			auditView = view;
			setText("Other...");
		}

		/**
		 * The chosen set is shown only when the dialog ends with OK; cancelling leaves the view as
		 * it was.
		 */
		public void run()
		{
			HistoryListDialog dialog = new HistoryListDialog(this, auditView.getViewSite().getShell());
			if (dialog.open() == Window.OK)
			{
				auditView.viewViolationSet(dialog.getViolationSet());
			}
		}
	}

	/**
	 * The current grouping strategy. It starts null, and createActionBar sets it from the stored
	 * preference, so getResultGroup can only group after the part content has been built.
	 */
	private AuditResultOrganizer organizer = null;
	/**
	 * The shown set grouped by the current organizer. flushResultGroup clears it whenever the set
	 * or the organizer changes, and getResultGroup rebuilds it on the next request.
	 */
	private AuditResultGroup resultGroup;
	/**
	 * The view's own child memento, kept by init and read once when the content is built, to
	 * restore the three severity flags.
	 */
	private IMemento memento;
	/**
	 * The tree's share of the sash, out of 1000, while the explanation pane is visible. createSash
	 * reads it from preferences and toggleExplanation stores it when the pane is hidden.
	 */
	private int treeWeight;
	private SelfOrientingSashForm sash;
	Tree tree;
	TreeViewer treeViewer;
	AuditViolationViewerFilter violationFilter;
	private TextViewer explanationField;
	/**
	 * Registered with the audit manager in createPartContentImpl and removed again in dispose.
	 */
	private AuditWatcher watcher = new AuditWatcher(this);
	private Action showNextViolationAction;
	private Action showPreviousViolationAction;
	private Action goToFileAction;
	private Action removeSelectedViolationsAction;
	private Action refreshAction;
	private GroupByAction groupByAuditRuleAction;
	private GroupByAction groupByAuditRuleGroupAction;
	private GroupByAction groupBySeverityAction;
	private GroupByAction groupByResourceAction;
	private GroupByAction groupByAuthorAction;
	private Action removeItemAction;
	private Action removeAllAction;
	private Action filterAction;
	private Action historyAction;
	private Action showExplanationAction;
	private MenuItem goToFileItem;
	private MenuItem copyItem;
	private MenuItem reportItem;
	private MenuItem emailItem;
	private MenuItem exportItem;
	private MenuItem explainViolationItem;
	private MenuItem resolveViolationItem;
	private Menu resolveViolationMenu;
	private MenuItem disableRuleItem;
	private MenuItem configureRuleItem;
	private MenuItem removeSelectedViolationsItem;
	private MenuItem createTaskItem;

	/** The view ID */
	public static final String VIEW_ID = "com.lanrivia.assist.eclipse.analysis.auditView";

	private static final String NO_EXPLANATION_MESSAGE = "Select a violation to see its explanation.";

	/** The suffix for the name of the saved organizer attribute (".organizerName") */
	public static final String ORGANIZER_NAME_SUFFIX = ".organizerName";
	/** The suffix for the name of the showExplanation attribute (".showExplanation") */
	public static final String SHOW_EXPLANATION = ".showExplanation";
	/** The suffix for the name of the treeWeight attribute (".treeWeight") */
	public static final String TREE_WEIGHT = ".treeWeight";

	/**
	 * Key of the child memento that holds the three severity flags.
	 */
	private static final String MEMENTO_TYPE = "com.lanrivia.auditView";

	/**
	 * Attribute names inside that child; saveState writes "t" or "f" to each.
	 */
	private static final String SHOW_HIGH = "showHigh";

	private static final String SHOW_MEDIUM = "showMedium";

	private static final String SHOW_LOW = "showLow";

	/**
	 * Labels tree nodes: a violation by its description, a group by its grouped element, each
	 * followed by a suffix. The styled variant draws that suffix in the qualifier style.
	 */
	public static class AuditViolationLabelProvider extends LabelProvider
	implements DelegatingStyledCellLabelProvider.IStyledLabelProvider
	{
		private WorkbenchLabelProvider workbenchLabelProvider;
		protected AuditViolationContentProvider contentProvider;
		/**
		 * An icon loaded once per provider and disposed with it. The tree's hover handler compares
		 * item images with it to decide on the hand cursor.
		 */
		protected Image noViolations;
		final AuditView auditView;

		public AuditViolationLabelProvider(AuditView view,
			AuditViolationContentProvider contentProvider)
		{
			auditView = view;
			workbenchLabelProvider = new WorkbenchLabelProvider();
			noViolations = CodeProAnalysisUIPlugin.getDefault().createImage(
			"icons/view16/audit_icon.gif");
			this.contentProvider = contentProvider;
		}

		/**
		 * @see LabelProvider#getImage(Object)
		 */
		public Image getImage(Object element)
		{
			// A resolved violation gets the resolved icon whatever its severity. A group of a
			// resource takes the workbench icon of that resource, and other groups use a severity
			// image. Elements of any other type get no image.
			int severity;
			if (element instanceof AuditViolation)
			{
				AuditViolation violation = (AuditViolation) element;
				if (violation.hasBeenResolved())
				{
					return CodeProAnalysisUIPlugin.getResolvedViolationImage();
				}
				severity = violation.getSeverity();
			}
			else if (element instanceof AuditResultGroup)
			{
				AuditResultGroup group = (AuditResultGroup) element;
				Object object = group.getElement();
				if (object instanceof IResource)
				{
					return workbenchLabelProvider.getImage(object);
				}
				// For a severity group the severity is the grouped Integer itself; any other group
				// reports its own severity.
				severity = getSeverity(group);
			}
			else
			{
				return null;
			}

			return CodeProAnalysisUIPlugin.getSeverityImage(severity);
		}

		/**
		 * @see LabelProvider#getText(Object)
		 */
		public String getText(Object element)
		{
			// Plain-text form for callers without styling, such as the tooltip; a rule group with
			// 3 visible violations reads "<rule name> [3]".
			String text = getMainText(element);
			String suffix = getSuffixText(element);
			if (suffix != null)
			{
				text += " " + suffix;
			}
			return text;
		}

		/**
		 * Same text as getText, but the suffix is a separate qualifier-styled run after one space.
		 */
		public StyledString getStyledText(Object element)
		{
			String text = getMainText(element);
			String suffix = getSuffixText(element);
			StyledString styledString = new StyledString(text);
			if (suffix != null)
			{
				styledString.append(' ');
				styledString.append(suffix, StyledString.QUALIFIER_STYLER);
			}

			return styledString;
		}

		/** 
		 * Disposes the workbench label provider and the created image.
		 * 
		 * @see org.eclipse.jface.viewers.IBaseLabelProvider#dispose()
		 */
		public void dispose()
		{
			workbenchLabelProvider.dispose();
			if (noViolations != null)
			{
				noViolations.dispose();
			}
			super.dispose();
		}

		/**
		 * Chooses the text by the grouped element's type. A severity outside the labels array, and
		 * any element of an unlisted type, fall through to toString. A failing toString is caught,
		 * so the element still gets its class name.
		 */
		protected String getMainText(Object element)
		{
			if (element instanceof AuditViolation)
			{
				AuditViolation violation = (AuditViolation) element;
				return violation.getDescription();
			}
			if (element instanceof AuditResultGroup)
			{
				AuditResultGroup group = (AuditResultGroup) element;
				Object object = group.getElement();
				if (object instanceof AuditRule)
				{
					return ((AuditRule) object).getName();
				}
				if (object instanceof AnalysisItemGroup)
				{
					return ((AnalysisItemGroup) object).getName();
				}
				if (object instanceof IResource)
				{
					return ((IResource) object).getName();
				}
				// A severity group: the Integer indexes AuditRule.SEVERITY_LABELS when it lies
				// within the array.
				if (object instanceof Integer)
				{
					int severity = ((Integer) object).intValue();
					String[] labels = AuditRule.SEVERITY_LABELS;
					if (severity >= 0 && severity < labels.length)
					{
						return labels[severity];
					}
				}
				else if (object instanceof String)
				{
					return (String) object;
				}
			}
			try
			{
				if (element == null)
				{
					return "<null>"; //$NON-NLS-1$
				}
				return element.toString();
			}
			catch (Throwable t)
			{
				return element.getClass().getName();
			}
		}

		/**
		 * When grouping by resource, the file is already the parent node, so a violation shows
		 * only its line; otherwise it shows resource name and line. A group shows how many
		 * violations under it pass the view's severity filter, e.g. "[12]".
		 */
		protected String getSuffixText(Object element)
		{
			if (element instanceof AuditViolation)
			{
				AuditViolation violation = (AuditViolation) element;
				if (auditView.getOrganizer() == AuditResultByResourceOrganizer.getInstance())
				{
					return getLineNumberInParens(violation);
				}
				return getResourceNameInParens(violation);
			}
			if (element instanceof AuditResultGroup)
			{
				AuditResultGroup group = (AuditResultGroup) element;
				int violationCount = group.getTotalViolationCount(auditView.violationFilter);
				return "[" + violationCount + "]";
			}

			return null;
		}

		protected int getSeverity(AuditResultGroup group)
		{
			Object object = group.getElement();
			if (object instanceof Integer)
			{
				return (((Integer) object).intValue());
			}
			return group.getSeverity();
		}

		protected String getResourceNameInParens(AuditViolation violation)
		{
			IResource resource = violation.getResource();
			if (resource == null)
			{
				return "";
			}
			String lineNum = getLineNumber(violation);
			if (lineNum.length() == 0)
			{
				return "(" + resource.getName() + ")";
			}
			else
			{
				return "(" + resource.getName() + " - " + lineNum + ")";
			}
		}

		protected String getLineNumberInParens(AuditViolation violation)
		{
			String lineNum = getLineNumber(violation);
			if (lineNum.length() == 0)
			{
				return "";
			}
			else
			{
				return "(" + lineNum + ")";
			}
		}

		/**
		 * A line of -1 means the violation has no line; that yields empty text, so both callers
		 * leave out the line part.
		 */
		protected String getLineNumber(AuditViolation violation)
		{
			int lineNum = violation.getLineNumber();
			if (lineNum == -1)
			{
				return "";
			}
			else
			{
				return "line " + NumberFormat.getInstance().format(lineNum);
			}
		}
	}

	/**
	 * Serves the tree from the view's cached result group. The viewer's input is ignored, so
	 * showing something else means flushing the group and refreshing. It is an inner class so that
	 * it can reach getResultGroup.
	 */
	public class AuditViolationContentProvider implements ITreeContentProvider
	{
		/**
		 * @see org.eclipse.jface.viewers.IContentProvider#inputChanged(Viewer, Object, Object)
		 */
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
		{
			// nothing
		}

		/**
		 * @see org.eclipse.jface.viewers.IContentProvider#dispose()
		 */
		public void dispose()
		{
			// nothing
		}

		/**
		 * @see org.eclipse.jface.viewers.ITreeContentProvider#getElements(Object)
		 */
		public Object[] getElements(Object inputElement)
		{
			AuditResultGroup resultGroup = getResultGroup();
			return resultGroup.getChildren();
		}

		/**
		 * @see org.eclipse.jface.viewers.ITreeContentProvider#getChildren(Object)
		 */
		public Object[] getChildren(Object parentElement)
		{
			if (parentElement instanceof AuditResultGroup)
			{
				return ((AuditResultGroup) parentElement).getChildren();
			}
			return new Object[0];
		}

		/**
		 * @see org.eclipse.jface.viewers.ITreeContentProvider#getParent(Object)
		 */
		public Object getParent(Object element)
		{
			// Asks the root group for the node's parent instead of keeping back links in the
			// nodes.
			return getResultGroup().getParentOf(element);
		}

		/**
		 * @see org.eclipse.jface.viewers.ITreeContentProvider#hasChildren(Object)
		 */
		public boolean hasChildren(Object element)
		{
			// Decides by type alone, without building children: violations and strings are leaves
			// and every other element is treated as expandable.
			return !(element instanceof AuditViolation || element instanceof String);
		}
	}

	/**
	 * Hides violations whose severity is switched off, and groups with no visible violation
	 * anywhere below them. The same object serves as an AuditResultFilter for group counts and
	 * report writers. Each flag is written to the plug-in preference store as soon as it changes.
	 */
	public static class AuditViolationViewerFilter extends ViewerFilter implements AuditResultFilter
	{
		private boolean showHighSeverity;
		private boolean showMediumSeverity;
		private boolean showLowSeverity;

		private static final String SHOW_HIGH_SUFFIX = ".showHighSeverity";
		private static final String SHOW_MEDIUM_SUFFIX = ".showMediumSeverity";
		private static final String SHOW_LOW_SUFFIX = ".showLowSeverity";

		/**
		 * All three severities default to shown; values already stored override those defaults.
		 */
		public AuditViolationViewerFilter()
		{
			super();
			IPreferenceStore store = CodeProAnalysisUIPlugin.getDefault().getPreferenceStore();
			store.setDefault(AuditView.VIEW_ID + SHOW_HIGH_SUFFIX, true);
			store.setDefault(AuditView.VIEW_ID + SHOW_MEDIUM_SUFFIX, true);
			store.setDefault(AuditView.VIEW_ID + SHOW_LOW_SUFFIX, true);
			showHighSeverity = store.getBoolean(AuditView.VIEW_ID + SHOW_HIGH_SUFFIX);
			showMediumSeverity = store.getBoolean(AuditView.VIEW_ID + SHOW_MEDIUM_SUFFIX);
			showLowSeverity = store.getBoolean(AuditView.VIEW_ID + SHOW_LOW_SUFFIX);
		}

		public boolean getShowHighSeverity()
		{
			return showHighSeverity;
		}

		public void setShowHighSeverity(boolean show)
		{
			IPreferenceStore store = CodeProAnalysisUIPlugin.getDefault().getPreferenceStore();
			store.setValue(AuditView.VIEW_ID + SHOW_HIGH_SUFFIX, show);
			showHighSeverity = show;
		}

		public boolean getShowMediumSeverity()
		{
			return showMediumSeverity;
		}

		public void setShowMediumSeverity(boolean show)
		{
			IPreferenceStore store = CodeProAnalysisUIPlugin.getDefault().getPreferenceStore();
			store.setValue(AuditView.VIEW_ID + SHOW_MEDIUM_SUFFIX, show);
			showMediumSeverity = show;
		}

		public boolean getShowLowSeverity()
		{
			return showLowSeverity;
		}

		public void setShowLowSeverity(boolean show)
		{
			IPreferenceStore store = CodeProAnalysisUIPlugin.getDefault().getPreferenceStore();
			store.setValue(AuditView.VIEW_ID + SHOW_LOW_SUFFIX, show);
			showLowSeverity = show;
		}

		/**
		 * @see org.eclipse.jface.viewers.ViewerFilter#select
		 * (org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
		 */
		public boolean select(Viewer viewer, Object parentElement, Object element)
		{
			// Any other node type, such as a string placeholder, is always kept.
			if (element instanceof AuditViolation)
			{
				return select((AuditViolation) element);
			}
			if (element instanceof AuditResultGroup)
			{
				return select((AuditResultGroup) element);
			}
			return true;
		}

		/**
		 * @see com.lanrivia.assist.eclipse.analysis.audit.util.AuditResultFilter#select
		 * (com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolation)
		 */
		public boolean select(AuditViolation violation)
		{
			return hasVisibleSeverity(violation);
		}

		/**
		 * @see com.lanrivia.assist.eclipse.analysis.audit.util.AuditResultFilter#select
		 * (com.lanrivia.assist.eclipse.analysis.audit.util.AuditResultGroup)
		 */
		public boolean select(AuditResultGroup group)
		{
			// Searches depth first and stops at the first visible violation, so a group stays
			// while one descendant passes. A group holding one hidden low and one shown high
			// violation is kept.
			AuditResultGroup[] subgroups = group.getSubgroups();
			for (int i = 0; i < subgroups.length; i++)
			{
				if (select(subgroups[i]))
				{
					return true;
				}
			}
			AuditViolation[] violations = group.getViolations();
			for (int i = 0; i < violations.length; i++)
			{
				if (select(violations[i]))
				{
					return true;
				}
			}
			return false;
		}

		/**
		 * A severity that is none of high, medium or low is never visible.
		 */
		protected boolean hasVisibleSeverity(AuditViolation violation)
		{
			int severity = violation.getSeverity();
			if ((severity == AuditRule.HIGH_SEVERITY && getShowHighSeverity())
				|| (severity == AuditRule.MEDIUM_SEVERITY && getShowMediumSeverity())
				|| (severity == AuditRule.LOW_SEVERITY && getShowLowSeverity()))
			{
				return true;
			}
			return false;
		}
	}

	/**
	 * Creates a new audit view.
	 */

	public AuditView()
	{
		// Defaults: the explanation pane is shown, and the tree takes 500 of the sash's 1000
		// weight units, an even split.
		super(true);
		IPreferenceStore preferences = CodeProAnalysisUIPlugin.getDefault().getPreferenceStore();
		preferences.setDefault(VIEW_ID + SHOW_EXPLANATION, true);
		preferences.setDefault(VIEW_ID + TREE_WEIGHT, 500);
	}

	public AuditViolationSet getViolationSet()
	{
		return violationSet;
	}

	/**
	 * Counts every selected node, groups and violations alike. updateActions compares this total
	 * with each typed count to detect a selection of one kind only.
	 */
	public int getSelectionSize()
	{
		ISelection selection = treeViewer.getSelection();
		if (selection instanceof IStructuredSelection)
		{
			return ((IStructuredSelection) selection).size();
		}
		return 0;
	}

	public AuditResultGroup[] getSelectedResultGroups()
	{
		ISelection selection = treeViewer.getSelection();
		ArrayList groups = new ArrayList();
		if (selection instanceof IStructuredSelection)
		{
			Iterator selectedNodes = ((IStructuredSelection) selection).iterator();
			while (selectedNodes.hasNext())
			{
				Object selectedNode = selectedNodes.next();
				if (selectedNode instanceof AuditResultGroup)
				{
					groups.add(selectedNode);
				}
			}
		}
		return (AuditResultGroup[]) groups.toArray(new AuditResultGroup[groups.size()]);
	}

	/**
	 * Like its neighbours, walks the structured selection and keeps only nodes whose element has
	 * one type; other nodes are skipped, so the result may be shorter than the selection.
	 */
	public AuditRule[] getSelectedAuditRules()
	{
		ISelection selection = treeViewer.getSelection();
		ArrayList rules = new ArrayList();
		if (selection instanceof IStructuredSelection)
		{
			Iterator selectedNodes = ((IStructuredSelection) selection).iterator();
			while (selectedNodes.hasNext())
			{
				Object selectedNode = selectedNodes.next();
				if (selectedNode instanceof AuditResultGroup)
				{
					Object selectedElement = ((AuditResultGroup) selectedNode)
					.getElement();
					if (selectedElement instanceof AuditRule)
					{
						rules.add(selectedElement);
					}
				}
			}
		}
		return (AuditRule[]) rules.toArray(new AuditRule[rules.size()]);
	}

	public AnalysisItemGroup[] getSelectedAnalysisItemGroups()
	{
		ISelection selection = treeViewer.getSelection();
		ArrayList groups = new ArrayList();
		if (selection instanceof IStructuredSelection)
		{
			Iterator selectedNodes = ((IStructuredSelection) selection).iterator();
			while (selectedNodes.hasNext())
			{
				Object selectedNode = selectedNodes.next();
				if (selectedNode instanceof AuditResultGroup)
				{
					Object selectedElement = ((AuditResultGroup) selectedNode)
					.getElement();
					if (selectedElement instanceof AnalysisItemGroup)
					{
						groups.add(selectedElement);
					}
				}
			}
		}
		return (AnalysisItemGroup[]) groups.toArray(new AnalysisItemGroup[groups.size()]);
	}

	/**
	 * Returns the severity groups themselves, not their Integer values, because callers need the
	 * violations under each group.
	 */
	public AuditResultGroup[] getSelectedSeverities()
	{
		ISelection selection = treeViewer.getSelection();
		ArrayList severities = new ArrayList();
		if (selection instanceof IStructuredSelection)
		{
			Iterator selectedNodes = ((IStructuredSelection) selection).iterator();
			while (selectedNodes.hasNext())
			{
				Object selectedNode = selectedNodes.next();
				if (selectedNode instanceof AuditResultGroup)
				{
					Object selectedElement = ((AuditResultGroup) selectedNode)
					.getElement();
					if (selectedElement instanceof Integer)
					{
						severities.add(selectedNode);
					}
				}
			}
		}
		return (AuditResultGroup[]) severities.toArray(new AuditResultGroup[severities.size()]);
	}

	public IResource[] getSelectedResources()
	{
		ISelection selection = treeViewer.getSelection();
		ArrayList resources = new ArrayList();
		if (selection instanceof IStructuredSelection)
		{
			Iterator selectedNodes = ((IStructuredSelection) selection).iterator();
			while (selectedNodes.hasNext())
			{
				Object selectedNode = selectedNodes.next();
				if (selectedNode instanceof AuditResultGroup)
				{
					Object selectedElement = ((AuditResultGroup) selectedNode)
					.getElement();
					if (selectedElement instanceof IResource)
					{
						resources.add(selectedElement);
					}
				}
			}
		}
		return (IResource[]) resources.toArray(new IResource[resources.size()]);
	}

	public AuditViolation[] getSelectedViolations()
	{
		ISelection selection = treeViewer.getSelection();
		ArrayList violations = new ArrayList();
		if (selection instanceof IStructuredSelection)
		{
			Iterator selectedNodes = ((IStructuredSelection) selection).iterator();
			while (selectedNodes.hasNext())
			{
				Object selectedNode = selectedNodes.next();
				if (selectedNode instanceof AuditViolation)
				{
					violations.add(selectedNode);
				}
			}
		}
		return (AuditViolation[]) violations.toArray(new AuditViolation[violations.size()]);
	}

	/**
	 * Expands each selected group into all the violations under it. Nothing is de-duplicated, so a
	 * violation selected directly and through its group appears twice.
	 */
	public AuditViolation[] getImplicitlySelectedViolations()
	{
		ISelection selection = treeViewer.getSelection();
		ArrayList violationList = new ArrayList();
		if (selection instanceof IStructuredSelection)
		{
			Iterator selectedNodes = ((IStructuredSelection) selection).iterator();
			while (selectedNodes.hasNext())
			{
				Object selectedNode = selectedNodes.next();
				if (selectedNode instanceof AuditViolation)
				{
					violationList.add(selectedNode);
				}
				else if (selectedNode instanceof AuditResultGroup)
				{
					AuditViolation[] violations = ((AuditResultGroup) selectedNode)
					.getAllViolations();
					for (int i = 0; i < violations.length; i++)
					{
						violationList.add(violations[i]);
					}
				}
			}
		}
		return (AuditViolation[]) violationList.toArray(new AuditViolation[violationList.size()]);
	}

	/**
	 * Same expansion, but resolved violations are left out; the fix submenu is built from this
	 * list.
	 */
	public AuditViolation[] getImplicitlySelectedUnresolvedViolations()
	{
		ISelection selection = treeViewer.getSelection();
		ArrayList violationList = new ArrayList();
		if (selection instanceof IStructuredSelection)
		{
			Iterator selectedNodes = ((IStructuredSelection) selection).iterator();
			while (selectedNodes.hasNext())
			{
				Object selectedNode = selectedNodes.next();
				if (selectedNode instanceof AuditViolation)
				{
					if (!((AuditViolation) selectedNode).hasBeenResolved())
					{
						violationList.add(selectedNode);
					}
				}
				else if (selectedNode instanceof AuditResultGroup)
				{
					AuditViolation[] violations = ((AuditResultGroup) selectedNode)
					.getAllViolations();
					for (int i = 0; i < violations.length; i++)
					{
						if (!violations[i].hasBeenResolved())
						{
							violationList.add(violations[i]);
						}
					}
				}
			}
		}
		return (AuditViolation[]) violationList.toArray(new AuditViolation[violationList.size()]);
	}

	/**
	 * A refresh reapplies the viewer filter and recomputes the filtered counts in group labels.
	 */
	public void filterChanged()
	{
		treeViewer.refresh();
	}

	/**
	 * Creates the SWT controls for this view.
	 *
	 * @param parent is the parent <tt>Composite</tt>
	 */
	protected void createPartContentImpl(Composite parent)
	{
		sash = createSash(parent);
		sash.setLayoutData(new GridData(GridData.FILL_BOTH));
		createViolationTree(sash);
		createExplanation(sash);
		// Sash weights are thousandths. A shown pane gets 1000 - treeWeight, 500 and 500 by
		// default. A hidden pane gets weight 0 instead of being removed, so toggleExplanation can
		// bring it back.
		boolean showExplanation = CodeProAnalysisUIPlugin.getDefault().getPreferenceStore()
		.getBoolean(VIEW_ID + SHOW_EXPLANATION);
		if (showExplanation)
		{
			sash.setWeights(new int[]
			{ treeWeight, 1000 - treeWeight });
		}
		else
		{
			sash.setWeights(new int[]
			{ 1000, 0 });
		}
		// The actions must exist before the deferred runnable below, which ends in updateActions.
		// createActionBar also sets the organizer that getResultGroup needs.
		createActionBar();
		AuditManager manager = AuditManager.getInstance();
		// Read the existing results before registering the watcher
		AnalysisResultSet[] violationSets = manager.getAnalysisResults();
		// Sets added from here on arrive through the watcher instead, which shows them only under
		// its own conditions.
		manager.addAnalysisManagerListener(watcher);

		// Do the rest of the initialization in the UI thread
		// at the end of the queue.
		//
		getViewSite().getShell().getDisplay().asyncExec(new Runnable()
		{
			public void run()
			{
				// The memento stores "t" for shown, so any other stored value hides that severity
				// and a missing attribute keeps the preference value. The setters also write the
				// restored values back to preferences.
				if (memento != null)
				{
					// Restore the severity filters saved in the memento
					String value = memento.getString(SHOW_HIGH);
					if (value != null)
					{
						violationFilter.setShowHighSeverity(value.equals("t"));
					}

					value = memento.getString(SHOW_MEDIUM);
					if (value != null)
					{
						violationFilter.setShowMediumSeverity(value.equals("t"));
					}

					value = memento.getString(SHOW_LOW);
					if (value != null)
					{
						violationFilter.setShowLowSeverity(value.equals("t"));
					}
				}

				// The last set in array order is the most recent one: system-defined sets come
				// first, then the stored results.
				viewViolationSet(violationSets.length == 0 ? null
					: (AuditViolationSet) violationSets[violationSets.length - 1]);
				updateActions();
			}
		});
		// Attaches context help to the parent composite under the given context id.
		HelpUtilities.setHelp(parent, "com.lanrivia.assist.eclipse.audit_view_context");
	}

	/**
	 * The text inside <a> is the link, and handleLinkSelected handles its selection.
	 */
	protected String getLinkText()
	{
		return "Audit a <a>selected project</a>, or right-click on a Java element and choose the CodePro Tools > Audit Code command.";
	}

	/**
	 * The stored tree weight is read before the sash exists, because createPartContentImpl applies
	 * it right after both children are added.
	 */
	protected SelfOrientingSashForm createSash(Composite parent)
	{
		treeWeight = CodeProAnalysisUIPlugin.getDefault().getPreferenceStore()
		.getInt(VIEW_ID + TREE_WEIGHT);
		return new SelfOrientingSashForm(parent, SWT.HORIZONTAL);
	}

	protected void createViolationTree(Composite parent)
	{
		// Multiple selection lets actions work on several violations or groups at once.
		tree = new Tree(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
		tree.setLayoutData(new GridData(GridData.FILL_BOTH));
		tree.addSelectionListener(new SelectionAdapter()
		{
			// Every selection change rebuilds the explanation text and the enablement of all
			// actions and menu items.
			public void widgetSelected(SelectionEvent e)
			{
				updateExplanation();
				updateActions();
			}
		});
		tree.addKeyListener(new KeyAdapter()
		{
			public void keyPressed(KeyEvent e)
			{
				// Delete acts whatever modifiers are held. The other keys compare the modifier
				// mask with ==, so holding any extra modifier key leaves them unhandled.
				if (e.keyCode == SWT.DEL)
				{
					removeSelectedViolations();
				}
				else if (e.stateMask == SWT.CTRL && e.character == 1)
				{
					tree.selectAll();
					treeViewer.refresh();
				}
				else if (e.stateMask == SWT.CTRL && e.character == 3)
				{
					copyResultsToClipboard();
				}
				else if (e.stateMask == SWT.CTRL && e.character == 5)
				{
					showNextViolation();
				}
				else if (e.stateMask == (SWT.CTRL | SWT.SHIFT) && e.character == 5)
				{
					showPreviousViolation();
				}
			}

		});
		// The menu items must exist before updateActions first runs, since that method sets state
		// on each of them.
		createTreeMenu();
		createTreeViewer();
	}

	/**
	* Creates a menu on the <tt>Tree</tt>.
	*/
	protected void createTreeMenu()
	{
		// Items start disabled; updateActions enables them as the selection and the shown set
		// allow.
		Menu treeMenu = new Menu(tree);

		goToFileItem = new MenuItem(treeMenu, SWT.NONE);
		goToFileItem.setText("&Go to File");
		goToFileItem.setImage(CodeProAnalysisUI.getImage("dlcl16/search_goto_disabled.gif"));
		goToFileItem.setEnabled(false);
		goToFileItem.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				// Delegates to goToFile; no checks are made here.
				goToFile();
			}
		});

		copyItem = new MenuItem(treeMenu, SWT.CASCADE);
		copyItem.setText("&Copy to Clipboard");
		copyItem.setEnabled(false);
		Menu copyMenu = new Menu(copyItem);
		copyItem.setMenu(copyMenu);

		// Copy and Export get one entry per writer descriptor known when the view is built, and
		// each click creates a fresh writer. If the descriptor yields null, the click does nothing
		// and shows no message.
		AuditResultWriterDescriptor writerDescriptors[] = AuditManager.getInstance()
		.getAuditResultWriterDescriptors();
		for (int i = 0; i < writerDescriptors.length; i++)
		{
			final AuditResultWriterDescriptor descriptor = writerDescriptors[i];
			MenuItem item = new MenuItem(copyMenu, SWT.NONE);
			item.setText("As " + descriptor.getName());
			item.addSelectionListener(new SelectionAdapter()
			{
				public void widgetSelected(SelectionEvent e)
				{
					AuditResultWriter writer = descriptor.createWriter();
					if (writer != null)
					{
						copyResults(writer);
					}
				}
			});
		}

		// The report entries ignore the view's current grouping; each uses the fixed organizer
		// named in its text.
		reportItem = new MenuItem(treeMenu, SWT.CASCADE);
		reportItem.setText("Ge&nerate Report");
		reportItem.setEnabled(false);
		Menu reportMenu = new Menu(reportItem);
		reportItem.setMenu(reportMenu);

		// Each report item exports as HTML grouped as its text says; a new writer is made for
		// every export.
		MenuItem item = new MenuItem(reportMenu, SWT.NONE);
		item.setText("Grouped By &Audit Rule");
		item.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				exportResults("html", new HTMLAuditWriter(), AuditResultByAuditRuleOrganizer
				.getInstance());
			}
		});

		item = new MenuItem(reportMenu, SWT.NONE);
		item.setText("Grouped By &Category");
		item.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				exportResults("html", new HTMLAuditWriter(),
				AuditResultByAuditRuleGroupOrganizer.getInstance());
			}
		});

		item = new MenuItem(reportMenu, SWT.NONE);
		item.setText("Grouped By &Severity");
		item.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				exportResults("html", new HTMLAuditWriter(),
				AuditResultBySeverityOrganizer.getInstance());
			}
		});

		item = new MenuItem(reportMenu, SWT.NONE);
		item.setText("Grouped By &Resource");
		item.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				exportResults("html", new HTMLAuditWriter(),
				AuditResultByResourceOrganizer.getInstance());
			}
		});

		item = new MenuItem(reportMenu, SWT.NONE);
		item.setText("Grouped By &Author");
		item.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				exportResults("html", new HTMLAuditWriter(),
				AuditResultByAuthorOrganizer.getInstance());
			}
		});

		emailItem = new MenuItem(treeMenu, SWT.CASCADE);
		emailItem.setText("E-mail Report");
		emailItem.setEnabled(false);
		Menu emailMenu = new Menu(emailItem);
		emailItem.setMenu(emailMenu);

		// Each item e-mails the results as HTML grouped as its text says; a new writer is made for
		// every send.
		MenuItem item1 = new MenuItem(emailMenu, SWT.NONE);
		item1.setText("Grouped By &Audit Rule");
		item1.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				emailResults("html", new HTMLAuditWriter(),
				AuditResultByAuditRuleOrganizer.getInstance());
			}
		});

		item1 = new MenuItem(emailMenu, SWT.NONE);
		item1.setText("Grouped By &Category");
		item1.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				emailResults("html", new HTMLAuditWriter(),
				AuditResultByAuditRuleGroupOrganizer.getInstance());
			}
		});

		item1 = new MenuItem(emailMenu, SWT.NONE);
		item1.setText("Grouped By &Severity");
		item1.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				emailResults("html", new HTMLAuditWriter(),
				AuditResultBySeverityOrganizer.getInstance());
			}
		});

		item1 = new MenuItem(emailMenu, SWT.NONE);
		item1.setText("Grouped By &Resource");
		item1.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				emailResults("html", new HTMLAuditWriter(),
				AuditResultByResourceOrganizer.getInstance());
			}
		});

		item1 = new MenuItem(emailMenu, SWT.NONE);
		item1.setText("Grouped By &Author");
		item1.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				emailResults("html", new HTMLAuditWriter(),
				AuditResultByAuthorOrganizer.getInstance());
			}
		});

		// Unlike the report entries, export uses the view's current organizer and each
		// descriptor's own file extension.
		exportItem = new MenuItem(treeMenu, SWT.CASCADE);
		exportItem.setText("E&xport Violations");
		exportItem.setEnabled(false);
		Menu exportMenu = new Menu(exportItem);
		exportItem.setMenu(exportMenu);

		for (int i = 0; i < writerDescriptors.length; i++)
		{
			final AuditResultWriterDescriptor descriptor = writerDescriptors[i];
			MenuItem item2 = new MenuItem(exportMenu, SWT.NONE);
			item2.setText("As " + descriptor.getName());
			item2.addSelectionListener(new SelectionAdapter()
			{
				public void widgetSelected(SelectionEvent e)
				{
					AuditResultWriter writer = descriptor.createWriter();
					if (writer != null)
					{
						exportResults(descriptor.getFileExtension(), writer,
						getOrganizer());
					}
				}
			});
		}

		new MenuItem(treeMenu, SWT.SEPARATOR);

		// Explaining, disabling rules, configuring a rule and creating tasks are left entirely to
		// the view's methods.
		explainViolationItem = new MenuItem(treeMenu, SWT.NONE);
		explainViolationItem.setText("&Explain...");
		explainViolationItem.setEnabled(false);
		explainViolationItem.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				explainViolation();
			}
		});

		// The submenu is emptied and refilled by updateResolutionActions on every selection
		// change.
		resolveViolationItem = new MenuItem(treeMenu, SWT.CASCADE);
		resolveViolationItem.setText("&Fix Violation");
		resolveViolationItem.setEnabled(false);
		resolveViolationMenu = new Menu(resolveViolationItem);
		resolveViolationItem.setMenu(resolveViolationMenu);

		disableRuleItem = new MenuItem(treeMenu, SWT.NONE);
		disableRuleItem.setText("&Disable Rules");
		disableRuleItem.setEnabled(false);
		disableRuleItem.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				disableRules();
			}
		});

		configureRuleItem = new MenuItem(treeMenu, SWT.NONE);
		configureRuleItem.setText("Configure &Rule...");
		configureRuleItem.setEnabled(false);
		configureRuleItem.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				configureRule();
			}
		});

		createTaskItem = new MenuItem(treeMenu, SWT.NONE);
		createTaskItem.setText("Create &Task");
		createTaskItem.setEnabled(false);
		createTaskItem.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				createTask();
			}
		});

		new MenuItem(treeMenu, SWT.SEPARATOR);

		removeSelectedViolationsItem = new MenuItem(treeMenu, SWT.NONE);
		// The text after the tab shows Delete as the shortcut, and the accelerator binds that key
		// as well.
		removeSelectedViolationsItem.setText("Remove &Violations\tDelete");
		removeSelectedViolationsItem.setAccelerator(SWT.DEL);
		removeSelectedViolationsItem.setEnabled(false);
		removeSelectedViolationsItem.setImage(CodeProAnalysisUI
		.getImage("dlcl16/delete_item_disabled.gif"));
		removeSelectedViolationsItem.setEnabled(false);
		removeSelectedViolationsItem.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				removeSelectedViolations();
			}
		});

		// Binds the workbench's global Delete action while this view is the active part.
		String actionId = ActionFactory.DELETE.getId();
		getViewSite().getActionBars().setGlobalActionHandler(actionId, new Action()
		{
			public void run()
			{
				// Only allow deletion from the Audit Results View if one of
				// the audit result items has the focus. It shares the removal path with the
				// delete key handler.
				if (treeViewer.getTree().isFocusControl())
				{
					removeSelectedViolations();
				}
			}
		});

		tree.setMenu(treeMenu);
	}

	protected void createTreeViewer()
	{
		AuditViolationContentProvider contentProvider = new AuditViolationContentProvider();
		AuditViolationLabelProvider labelProvider = new AuditViolationLabelProvider(this,
			contentProvider);
		violationFilter = new AuditViolationViewerFilter();
		treeViewer = new TreeViewer(tree);
		// Hash lookup maps elements to tree items through equals and hashCode, which the expand
		// and selection calls elsewhere depend on.
		treeViewer.setUseHashlookup(true);
		treeViewer.addFilter(violationFilter);
		// The delegating provider calls getStyledText, so suffixes render in the qualifier style.
		treeViewer.setLabelProvider(new DelegatingStyledCellLabelProvider(
		labelProvider));
		treeViewer.setContentProvider(contentProvider);
		// The content provider ignores the input and reads the view's result group, so the view is
		// passed only to give the viewer an input.
		treeViewer.setInput(this);
		treeViewer.addDoubleClickListener(new IDoubleClickListener()
		{
			public void doubleClick(DoubleClickEvent event)
			{
				goToFile();
			}
		});
		// Keeps a tooltip and a hand cursor in step with the item under the pointer. oldCursor
		// holds the cursor to restore and is non-null only while the hand is shown.
		tree.addMouseTrackListener(new MouseTrackListener()
		{
			// The display is captured once to fetch the system hand cursor, which belongs to the
			// display and is not disposed by the view.
			Display display = getViewSite().getShell().getDisplay();
			Cursor oldCursor;

			public void mouseEnter(MouseEvent event)
			{
			}

			public void mouseExit(MouseEvent event)
			{
				// Leaving the tree restores the saved cursor, if the hand is currently shown.
				if (oldCursor != null)
				{
					tree.setCursor(oldCursor);
					oldCursor = null;
				}
			}

			public void mouseHover(MouseEvent event)
			{
				TreeItem item = tree.getItem(new Point(event.x, event.y));
				// The tooltip is rebuilt on each hover from the item under the pointer; blank space
				// clears it with an empty string. A rule group shows its long name and the count
				// that passes the view's filter, e.g. "<long name> [3]"; anything else its label.
				Object data = (item == null) ? null : item.getData();
				Object element = (data instanceof AuditResultGroup) ? ((AuditResultGroup) data)
				.getElement() : null;
				tree.setToolTipText((item == null) ? "" : (element instanceof AuditRule)
					? ((AuditRule) element).getLongName() + " ["
					+ ((AuditResultGroup) data).getTotalViolationCount(violationFilter) + "]"
					: labelProvider.getText(data));
				if (item == null)
				{
					if (oldCursor != null)
					{
						tree.setCursor(oldCursor);
						oldCursor = null;
					}
					return;
				}
				// The hand cursor appears only over items whose first-column image is the
				// provider's noViolations icon; other items keep the current cursor.
				Image image = item.getImage(0);
				if (image == null)
				{
					return;
				}
				if (image.equals(labelProvider.noViolations))
				{
					if (oldCursor == null)
					{
						oldCursor = tree.getCursor();
						tree.setCursor(display.getSystemCursor(SWT.CURSOR_HAND));
					}
				}
			}

		});
	}

	/**
	 * Read-only wrapped text; updateExplanation replaces the whole document each time rather than
	 * editing it.
	 */
	protected void createExplanation(Composite parent)
	{
		explanationField = new TextViewer(parent, SWT.MULTI | SWT.READ_ONLY | SWT.WRAP
		| SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		explanationField.setDocument(new Document(NO_EXPLANATION_MESSAGE));
		explanationField.getTextWidget().setLayoutData(new GridData(GridData.FILL_BOTH));
	}

	/**
	 * Ends by restoring the stored organizer, which sets the check marks on the group-by actions,
	 * so those actions must be created first.
	 */
	protected void createActionBar()
	{
		// The toolbar actions step through violations, go to the file, remove the selected
		// violations and refresh only the shown set through the view's own methods.
		showNextViolationAction = new Action()
		{
			public void run()
			{
				showNextViolation();
			}
		};
		showNextViolationAction.setText("Show Next Violation  Ctrl+E");
		showNextViolationAction.setToolTipText("Show Next Violation  Ctrl+E");
		CodeProAnalysisUI.setActionImageDescriptors(showNextViolationAction, "search_next");

		showPreviousViolationAction = new Action()
		{
			public void run()
			{
				showPreviousViolation();
			}
		};
		showPreviousViolationAction.setText("Show Previous Violation  Ctrl+Shift+E");
		showPreviousViolationAction.setToolTipText("Show Previous Violation  Ctrl+Shift+E");
		CodeProAnalysisUI.setActionImageDescriptors(showPreviousViolationAction, "search_prev");

		goToFileAction = new Action()
		{
			public void run()
			{
				goToFile();
			}
		};
		goToFileAction.setText("Go To File");
		goToFileAction.setToolTipText("Go To File");
		goToFileAction.setEnabled(false);
		CodeProAnalysisUI.setActionImageDescriptors(goToFileAction, "search_goto");

		removeSelectedViolationsAction = new Action()
		{
			public void run()
			{
				removeSelectedViolations();
			}
		};
		removeSelectedViolationsAction.setText("Remove Violations");
		removeSelectedViolationsAction.setToolTipText("Remove Selected Violations");
		removeSelectedViolationsAction.setEnabled(false);
		CodeProAnalysisUI.setActionImageDescriptors(removeSelectedViolationsAction, "delete_item");

		refreshAction = new Action()
		{
			public void run()
			{
				refreshSelectedViolationSet();
			}
		};
		refreshAction.setText("Refresh");
		refreshAction.setToolTipText("Refresh");
		refreshAction.setEnabled(false);
		CodeProAnalysisUI.setActionImageDescriptors(refreshAction, "refresh");

		// Each group-by action has its own id. Group by rule starts checked, but setOrganizer at
		// the end corrects every mark from the stored preference.
		groupByAuditRuleAction = new GroupByAction(this, ".groupByAuditRule",
		AuditResultByAuditRuleOrganizer.getInstance());
		groupByAuditRuleAction.setText("Group by Audit Rule");
		groupByAuditRuleAction.setToolTipText("Group by Audit Rule");
		groupByAuditRuleAction.setChecked(true);
		CodeProAnalysisUI.setActionImageDescriptors(groupByAuditRuleAction, "group_by_rule");

		groupByAuditRuleGroupAction = new GroupByAction(this, ".groupByAuditRuleGroup",
		AuditResultByAuditRuleGroupOrganizer.getInstance());
		groupByAuditRuleGroupAction.setText("Group by Audit Rule Group");
		groupByAuditRuleGroupAction.setToolTipText("Group by Audit Rule Group");
		groupByAuditRuleGroupAction.setChecked(false);
		CodeProAnalysisUI.setActionImageDescriptors(groupByAuditRuleGroupAction,
		"group_by_rule_group");

		groupBySeverityAction = new GroupByAction(this, ".groupBySeverity",
		AuditResultBySeverityOrganizer.getInstance());
		groupBySeverityAction.setText("Group by Severity");
		groupBySeverityAction.setToolTipText("Group by Severity");
		groupBySeverityAction.setChecked(false);
		CodeProAnalysisUI.setActionImageDescriptors(groupBySeverityAction, "group_by_severity");

		groupByResourceAction = new GroupByAction(this, ".groupByResource",
		AuditResultByResourceOrganizer.getInstance());
		groupByResourceAction.setText("Group by Resource");
		groupByResourceAction.setToolTipText("Group by Resource");
		groupByResourceAction.setChecked(false);
		CodeProAnalysisUI.setActionImageDescriptors(groupByResourceAction, "group_by_resource");

		groupByAuthorAction = new GroupByAction(this, ".groupByAuthor",
		AuditResultByAuthorOrganizer.getInstance());
		groupByAuthorAction.setText("Group by Author");
		groupByAuthorAction.setToolTipText("Group by Author");
		groupByAuthorAction.setChecked(false);
		CodeProAnalysisUI.setActionImageDescriptors(groupByAuthorAction, "group_by_author");

		removeItemAction = new Action()
		{
			public void run()
			{
				// Stops listening to the shown set first, then removes it from the manager and
				// clears the view. updateActions enables this only when the set can be deleted.
				violationSet.removeAuditViolationSetListener(AuditView.this);
				AuditManager.getInstance().removeAnalysisResult(violationSet);
				viewViolationSet(null);
			}
		};
		removeItemAction.setText("Remove Current Violation Set");
		removeItemAction.setToolTipText("Remove Current Violation Set");
		CodeProAnalysisUI.setActionImageDescriptors(removeItemAction, "remove_item");

		removeAllAction = new Action()
		{
			public void run()
			{
				AuditManager.getInstance().removeAllAnalysisResults();
				viewViolationSet(null);
			}
		};
		removeAllAction.setText("Remove All Violation Sets");
		removeAllAction.setToolTipText("Remove All Violation Sets");
		CodeProAnalysisUI.setActionImageDescriptors(removeAllAction, "remove_all");

		// Opens a dialog on the view and its filter object.
		filterAction = new Action("filter")
		{
			public void run()
			{
				AuditViewFilterDialog filterDialog = new AuditViewFilterDialog(tree
					.getShell(), AuditView.this, violationFilter);
				filterDialog.open();
			}
		};
		filterAction.setText("Filter...");
		filterAction.setToolTipText("Filter");
		CodeProAnalysisUI.setActionImageDescriptors(filterAction, "filter");

		// Clicking the history button lists every result in a dialog; its arrow opens the menu
		// that HistoryDropDownAction builds.
		historyAction = new HistoryDropDownAction(this);

		showExplanationAction = new Action()
		{
			public void run()
			{
				toggleExplanation();
			}
		};
		showExplanationAction.setText("Show Explanation Pane");
		showExplanationAction.setToolTipText("Show the explanation pane");
		showExplanationAction.setEnabled(true);
		// The check mark starts from the same preference that decided the sash weights.
		showExplanationAction.setChecked(CodeProAnalysisUIPlugin.getDefault().getPreferenceStore()
		.getBoolean(VIEW_ID + SHOW_EXPLANATION));
		CodeProAnalysisUI.setActionImageDescriptors(showExplanationAction, "showExplanation");

		IActionBars actionBars = getViewSite().getActionBars();
		IToolBarManager toolBar = actionBars.getToolBarManager();
		toolBar.add(new Separator());
		toolBar.add(showNextViolationAction);
		toolBar.add(showPreviousViolationAction);
		toolBar.add(new Separator());
		toolBar.add(refreshAction);
		toolBar.add(new Separator());
		toolBar.add(groupByAuditRuleAction);
		toolBar.add(groupByAuditRuleGroupAction);
		toolBar.add(groupBySeverityAction);
		toolBar.add(groupByResourceAction);
		toolBar.add(groupByAuthorAction);
		toolBar.add(new Separator());
		toolBar.add(removeItemAction);
		toolBar.add(removeAllAction);

		// Add the history dropdown to the toolbar last so that it comes at the right end
		toolBar.add(historyAction);
		IMenuManager menuManager = actionBars.getMenuManager();
		menuManager.add(showExplanationAction);
		menuManager.add(new Separator());
		menuManager.add(filterAction);
		menuManager.add(new Separator());
		menuManager.add(new Action("Preferences...")
		{
			public void run()
			{
				// The page id must match a registered preference page. Nothing opens if no dialog
				// could be created.
				String prefPageID = "com.lanrivia.assist.eclipse.analysis.auditPreferencePage";
				Dialog dialog = PreferencesUtil.createPreferenceDialogOn(getViewSite().getShell(),
					prefPageID, new String[]{ prefPageID }, null);
				if (dialog != null)
				{
					dialog.open();
				}
			}
		});

		String organizerName = CodeProAnalysisUIPlugin.getDefault().getPreferenceStore()
		.getString(VIEW_ID + ORGANIZER_NAME_SUFFIX);
		AuditResultOrganizer organizer = AuditResultOrganizer.getOrganizerNamed(organizerName);
		// Fall back to grouping by audit rule if no organizer has the stored name
		if (organizer == null)
		{
			organizer = AuditResultByAuditRuleOrganizer.getInstance();
		}
		setOrganizer(organizer);
	}

	/**
	 * @see org.eclipse.ui.IWorkbenchPart#dispose()
	 */
	public void dispose()
	{
		// Clearing the shown set deletes the workspace audit markers and unhooks the set listener
		// before the manager listener is removed.
		setViolationSet(null, false, new NullProgressMonitor());
		AuditManager.getInstance().removeAnalysisManagerListener(watcher);
		super.dispose();
	}

	/**
	 * Focuses this view.
	 * 
	 * @see org.eclipse.ui.part.WorkbenchPart#setFocus()
	 */
	public void setFocus()
	{
		if (tree != null)
		{
			tree.setFocus();
		}
	}

	/**
	 * Builds text marked with <b> tags and hands it to StyledTextHolder, which yields plain text
	 * plus style ranges for the viewer. Only the first selected violation, rule or rule group is
	 * explained, checked in that order.
	 */
	protected void updateExplanation()
	{
		StringBuffer buffer = new StringBuffer(500);
		AuditViolation[] violations = getSelectedViolations();
		if (violations.length > 0)
		{
			AuditViolation violation = violations[0];
			// A copy, since the array is shared by every violation of the same kind.
			AuditViolationResolution[] resolutions = violation.getResolutions().clone();
			int resolutionCount = 0;
			int i;
			for (i = 0; i < resolutions.length; i++)
			{
				// Moves the usable resolutions to the front of the copy, so the first
				// resolutionCount entries are the ones listed. For example, [A, B, C] with only B
				// and C usable becomes [B, C, C] with a count of 2.
				if (resolutions[i].canResolve(violation))
				{
					if (resolutionCount < i)
					{
						resolutions[resolutionCount] = resolutions[i];
					}
					resolutionCount++;
				}
			}
			// When no resolution can be used, every RecommendationResolution in the copy is listed
			// instead, in order; e.g. [Fix, Rec1, Rec2] with none usable lists Rec1 and Rec2.
			if (resolutionCount == 0)
			{
				for (i = 0; i < resolutions.length; i++)
				{
					if (resolutions[i] instanceof RecommendationResolution)
					{
						resolutions[resolutionCount] = resolutions[i];
						resolutionCount++;
					}
				}
			}
			buffer.append("<b>Description</b>\n\n");
			buffer.append(violation.getDescription());
			buffer.append("\n\n<b>Explanation</b>\n\n");
			buffer.append(violation.getExplanation());
			if (resolutionCount > 0)
			{
				// The heading is plural when more than one entry is listed, and entries are
				// numbered from 1.
				buffer.append("\n\n<b>Recommendation");
				if (resolutionCount > 1)
				{
					buffer.append('s');
				}
				buffer.append("</b>\n");
				for (i = 0; i < resolutionCount; i++)
				{
					buffer.append('\n');
					buffer.append(i + 1);
					buffer.append(". ");
					buffer.append(resolutions[i].getDescription(violations[0]));
				}
			}
		}
		else
		{
			AuditRule[] rules = getSelectedAuditRules();
			if (rules.length > 0)
			{
				buffer.append(rules[0].getDescription());
			}
			else
			{
				AnalysisItemGroup[] groups = getSelectedAnalysisItemGroups();
				if (groups.length > 0)
				{
					buffer.append(groups[0].getDescription());
				}
				else
				{
					buffer.append(NO_EXPLANATION_MESSAGE);
				}
			}
		}
		StyledTextHolder textHolder = new StyledTextHolder(buffer.toString());
		explanationField.setDocument(new Document(textHolder.getText()));
		explanationField.changeTextPresentation(textHolder.getPresentation(), true);
	}

	/**
	* Updates the enablement, labels and images of the actions and menu items.
	*/
	protected void updateActions()
	{
		// Remove All follows whether the local storage holds anything, not whether a set is shown.
		boolean hasViolationSet = (violationSet != null);
		boolean hasViolationSets = !AuditManager.getInstance().getStorageManager()
		.getLocalStorage().isEmpty();
		boolean canBeDeleted = hasViolationSet && violationSet.canBeDeleted();
		int selectionSize = getSelectionSize();
		AuditRule[] rules = getSelectedAuditRules();
		AnalysisItemGroup[] groups = getSelectedAnalysisItemGroups();
		AuditResultGroup[] severities = getSelectedSeverities();
		IResource[] resources = getSelectedResources();
		AuditViolation[] violations = getSelectedViolations();
		// Each hasOnly flag compares one typed count with the whole selection, so a mixed
		// selection makes them all false. An empty selection makes them all true, which the
		// at-least-one flags then rule out. Two selected rules give hasAtLeastOneRule true but
		// hasExactlyOneRule false.
		boolean hasOnlyRules = (rules.length == selectionSize);
		boolean hasOnlyRuleGroups = (groups.length == selectionSize);
		boolean hasOnlySeverities = (severities.length == selectionSize);
		boolean hasOnlyResources = (resources.length == selectionSize);
		boolean hasOnlyViolations = (violations.length == selectionSize);
		boolean hasAtLeastOneRule = hasOnlyRules && rules.length > 0;
		boolean hasAtLeastOneRuleGroup = hasOnlyRuleGroups && groups.length > 0;
		boolean hasAtLeastOneSeverity = hasOnlySeverities && severities.length > 0;
		boolean hasAtLeastOneResource = hasOnlyResources && resources.length > 0;
		boolean hasAtLeastOneViolation = hasOnlyViolations && violations.length > 0;
		boolean hasExactlyOneRule = hasOnlyRules && rules.length == 1;
		boolean hasExactlyOneRuleGroup = hasOnlyRuleGroups && groups.length == 1;
		boolean hasExactlyOneViolation = hasOnlyViolations && violations.length == 1;
		boolean hasAtLeastOneUniformSelection = hasAtLeastOneRule || hasAtLeastOneRuleGroup
		|| hasAtLeastOneSeverity || hasAtLeastOneResource || hasAtLeastOneViolation;

		showNextViolationAction.setEnabled(hasViolationSet);
		showPreviousViolationAction.setEnabled(hasViolationSet);
		goToFileAction.setEnabled(hasExactlyOneViolation);
		if (hasExactlyOneViolation)
		{
			goToFileItem.setEnabled(true);
			goToFileItem.setImage(CodeProAnalysisUI.getImage("clcl16/search_goto_hover.gif"));
		}
		else
		{
			goToFileItem.setEnabled(false);
			goToFileItem
			.setImage(CodeProAnalysisUI.getImage("dlcl16/search_goto_disabled.gif"));
		}
		removeItemAction.setEnabled(canBeDeleted);
		refreshAction.setEnabled(canBeDeleted);
		removeAllAction.setEnabled(hasViolationSets);
		copyItem.setEnabled(hasAtLeastOneUniformSelection);
		// Reports, e-mail and export need a finished set; export names its file from the set's end
		// time.
		reportItem.setEnabled(violationSet != null && violationSet.hasEnded());
		emailItem.setEnabled(violationSet != null && violationSet.hasEnded());
		exportItem.setEnabled(violationSet != null && violationSet.hasEnded());
		explainViolationItem.setEnabled(hasExactlyOneRule || hasExactlyOneRuleGroup
			|| hasExactlyOneViolation);

		// The disable item names the rule when exactly one modifiable rule is found. Duplicates
		// count separately, so two violations of one rule give the generic text.
		ArrayList modifiableRules = getModifiableRules();
		int modifiableRuleCount = modifiableRules.size();
		disableRuleItem.setEnabled(modifiableRuleCount > 0);
		if (modifiableRuleCount == 1)
		{
			String ruleName = ((AnalysisItem) modifiableRules.get(0)).getName();
			disableRuleItem.setText("&Disable " + ruleName + " Rule");
		}
		else
		{
			disableRuleItem.setText("&Disable Rules");
		}

		// Configure is enabled when a selected rule, or the rule of a selected violation, belongs
		// to a modifiable set.
		configureRuleItem.setEnabled(getConfigurableRule() != null);
		if (hasExactlyOneViolation)
		{
			createTaskItem.setText("Create &Task");
		}
		else
		{
			createTaskItem.setText("Create &Tasks");
		}
		// Task creation accepts any selection of one node kind, not only violations.
		createTaskItem.setEnabled(hasAtLeastOneUniformSelection);

		// Removal is offered for any non-empty selection, mixed or not.
		removeSelectedViolationsAction.setEnabled(selectionSize > 0);
		if (selectionSize > 0)
		{
			removeSelectedViolationsItem.setEnabled(true);
			removeSelectedViolationsItem
			.setImage(CodeProAnalysisUI.getImage("clcl16/delete_item_hover.gif"));
		}
		else
		{
			removeSelectedViolationsItem.setEnabled(false);
			removeSelectedViolationsItem
			.setImage(CodeProAnalysisUI.getImage("dlcl16/delete_item_disabled.gif"));
		}

		// The fix submenu is rebuilt last, after every other item is set.
		updateResolutionActions();
	}

	/**
	 * Generates a menu of possible resolutions.
	 */
	protected void updateResolutionActions()
	{
		// Old entries are disposed first, so each early return below leaves an empty, disabled
		// submenu.
		MenuItem[] oldItems = resolveViolationMenu.getItems();
		for (int i = 0; i < oldItems.length; i++)
		{
			oldItems[i].dispose();
		}

		if (violationSet == null)
		{
			resolveViolationItem.setEnabled(false);
			return;
		}

		// Fixes are offered only when every unresolved violation in the selection, groups
		// expanded, shares one identifier. canBeResolved checks that and treats an empty list as
		// unresolvable.
		AuditViolation[] implicitViolations = getImplicitlySelectedUnresolvedViolations();
		if (!canBeResolved(implicitViolations))
		{
			resolveViolationItem.setEnabled(false);
			return;
		}

		// Get complete set of resolutions for the violations
		//
		int violationCount = implicitViolations.length;
		int resolutionCount = 0;
		AuditViolationResolution[][] resolutions = new AuditViolationResolution[violationCount][];
		int i;
		// A single violation uses its full resolution list, several use the lists meant for batch
		// fixing. Column j is read as the same resolution for every violation, so the lists must
		// be equally long and any mismatch disables the menu.
		for (i = 0; i < violationCount; i++)
		{
			if (violationCount == 1)
			{
				resolutions[i] = implicitViolations[i].getResolutions();
			}
			else
			{
				resolutions[i] = implicitViolations[i]
				.getResolutionsAppropriateForMultipleViolations();
			}
			if (i == 0)
			{
				resolutionCount = resolutions[i].length;
			}
			else if (resolutionCount != resolutions[i].length)
			{
				resolveViolationItem.setEnabled(false);
				return;
			}
		}

		// Add menu entries for resolutions to all selected violations
		//
		int itemCount = 0;
		// One entry per resolution index, named from the first violation's resolution. It covers
		// only the violations that are unresolved, resolvable and accepted by that resolution. The
		// entry is dropped when asSortedViolations finds none or rejects the batch.
		for (int j = 0; j < resolutionCount; j++)
		{
			ArrayList resolvables = new ArrayList();
			for (i = 0; i < violationCount; i++)
			{
				AuditViolation violation = implicitViolations[i];
				AuditViolationResolution resolution = resolutions[i][j];
				if (violation.hasBeenResolved()
					|| !violation.canBeResolved()
					|| !resolution.canResolve(violation))
				{
					continue;
				}
				resolvables.add(new ResolvableViolation(violation, resolution));
			}
			ResolvableViolation[] resolvableViolations = asSortedViolations(resolvables);
			if (resolvableViolations != null)
			{
				MenuItem item = new MenuItem(resolveViolationMenu, SWT.NONE);
				item.setText(resolutions[0][j].getName(implicitViolations[0]));
				item.addSelectionListener(new ViolationResolver(this, resolvableViolations));
				itemCount++;
			}
		}

		// Add a separator
		//
		AuditViolationResolution[] standardResolutions = implicitViolations[0]
		.getStandardResolutions();
		// Standard resolutions come from the first violation only and are offered to each
		// violation that accepts them. The separator needs entries above it and at least one
		// standard resolution.
		resolutionCount = standardResolutions.length;
		if (itemCount > 0 && resolutionCount > 0)
		{
			new MenuItem(resolveViolationMenu, SWT.SEPARATOR);
		}

		// Add menu entries for standard (canned) resolutions to all selected violations
		//
		for (int j = 0; j < resolutionCount; j++)
		{
			AuditViolationResolution resolution = standardResolutions[j];
			ArrayList resolvables = new ArrayList();
			for (i = 0; i < violationCount; i++)
			{
				AuditViolation violation = implicitViolations[i];
				if (violation.hasBeenResolved() || !resolution.canResolve(violation))
				{
					continue;
				}
				resolvables.add(new ResolvableViolation(violation, resolution));
			}
			ResolvableViolation[] resolvableViolations = asSortedViolations(resolvables);
			if (resolvableViolations != null)
			{
				MenuItem item = new MenuItem(resolveViolationMenu, SWT.NONE);
				item.setText(standardResolutions[j].getName(implicitViolations[0]));
				item.addSelectionListener(new ViolationResolver(this, resolvableViolations));
				itemCount++;
			}
		}

		// Disable the Resolutions menu if no items are applicable
		//
		resolveViolationItem.setEnabled(itemCount > 0);
	}

	/**
	 * Moves the selection without opening an editor; used after a finished set is shown.
	 */
	protected void selectNextViolation()
	{
		showNextViolation(false);
	}

	protected void showNextViolation()
	{
		showNextViolation(true);
	}

	/**
	 * Starts from the first selected item, or from the first leaf when nothing is selected, and
	 * moves to the next leaf in display order. From the end it wraps to the start. The new node is
	 * selected and revealed, and the file is opened when asked.
	 */
	protected void showNextViolation(boolean openFile)
	{
		TreeItem newItem = null;
		TreeItem[] selection = tree.getSelection();
		if (selection.length > 0)
		{
			newItem = getItemAfter(selection[0]);
		}
		else
		{
			TreeItem[] rootItems = tree.getItems();
			if (rootItems.length > 0)
			{
				newItem = firstLeafAfter(rootItems[0]);
			}
		}
		if (newItem != null && newItem.getData() != null)
		{
			treeViewer.setSelection(new StructuredSelection(newItem.getData()), true);
			updateExplanation();
			if (openFile)
			{
				goToFile();
			}
		}
		updateActions();
	}

	/**
	 * Mirrors the forward step backwards, starting from the last root's last leaf when nothing is
	 * selected, and always opens the file.
	 */
	protected void showPreviousViolation()
	{
		TreeItem newItem = null;
		TreeItem[] selection = tree.getSelection();
		if (selection.length > 0)
		{
			newItem = getItemBefore(selection[0]);
		}
		else
		{
			TreeItem[] rootItems = tree.getItems();
			if (rootItems.length > 0)
			{
				newItem = lastLeafBefore(rootItems[rootItems.length - 1]);
			}
		}
		if (newItem != null && newItem.getData() != null)
		{
			treeViewer.setSelection(new StructuredSelection(newItem.getData()), true);
			updateExplanation();
			goToFile();
		}
		updateActions();
	}

	/**
	 * Opens the first selected violation's marker. Nothing happens without a marker or its
	 * resource, and an editor that fails to open is ignored.
	 */
	protected void goToFile()
	{
		AuditViolation[] selection = getSelectedViolations();
		if (selection.length > 0)
		{
			IMarker marker = selection[0].getMarker();
			try
			{
				if (marker != null && marker.getResource() != null)
				{
					// Opens an editor for the marker's resource with activation, then moves it to
					// the marker.
					IEditorPart editor = IDE.openEditor(getSite().getPage(), marker, true);
					if (editor != null)
					{
						IDE.gotoMarker(editor, marker);
					}
				}
			}
			catch (PartInitException e)
			{
				// ignore
			}
		}
	}

	/**
	 * Shows a message for the first selected violation, rule or rule group, checked in that order.
	 * A violation's explanation passes through StringUtilities.encodeAmps before use.
	 */
	protected void explainViolation()
	{
		AuditViolation[] violations = getSelectedViolations();
		if (violations.length > 0)
		{
			String description = StringUtilities.encodeAmps(violations[0].getExplanation());

			AnalysisItemSet ruleSet = (violations[0].getAuditRule()).getAnalysisItemSet();

			// Get resolutions, preferably those that can actually be used on this violation.
			// If none can be used, fall back to a leading RecommendationResolution.
			//
			AuditViolationResolution[] resolutions = violations[0].getResolutions();
			int resolutionCount = 0;
			for (int i = 0; i < resolutions.length; i++)
			{
				if (resolutions[i].canResolve(violations[0]))
				{
					if (resolutionCount < i)
					{
						resolutions[resolutionCount] = resolutions[i];
					}
					resolutionCount++;
				}
			}
			// When none can be used, only a RecommendationResolution in the first position is
			// listed, whereas the explanation pane lists every one.
			if (resolutionCount == 0
				&& resolutions.length > 0
				&& resolutions[0] instanceof RecommendationResolution)
			{
				resolutionCount++;
			}

			// Build the message
			//
			StyledTextHolder textHolder = new StyledTextHolder(description);
			// Only the plain text of the parsed explanation is kept; the rule set name and
			// numbered recommendations are appended after it.
			StringBuffer buffer = new StringBuffer(textHolder.getText());
			if (ruleSet != null)
			{
				buffer.append("\n\nGenerated by ");
				buffer.append(ruleSet.getName());
			}
			if (resolutionCount > 0)
			{
				buffer.append("\n\nRecommendation");
				if (resolutionCount > 1)
				{
					buffer.append('s');
				}
				buffer.append(":\n");
				for (int i = 0; i < resolutionCount; i++)
				{
					buffer.append('\n');
					buffer.append(i + 1);
					buffer.append(". ");
					buffer.append(StringUtilities.encodeAmps(resolutions[i]
					.getDescription(violations[0])));
				}
			}

			CodeProUI.showMessage(buffer.toString(), violations[0].getAuditRule().getName());
			return;
		}

		AuditRule[] rules = getSelectedAuditRules();
		if (rules.length > 0)
		{
			String description = rules[0].getDescription();
			StyledTextHolder textHolder = new StyledTextHolder(description);
			CodeProUI.showMessage(textHolder.getText(), rules[0].getName());
			return;
		}

		AnalysisItemGroup[] groups = getSelectedAnalysisItemGroups();
		if (groups.length > 0)
		{
			String description = groups[0].getDescription();
			StyledTextHolder textHolder = new StyledTextHolder(description);
			CodeProUI.showMessage(textHolder.getText(), groups[0].getName());
			return;
		}
	}

	/**
	 * Disables every modifiable rule found for the selection; a rule found more than once is
	 * disabled again with no further effect.
	 */
	protected void disableRules()
	{
		ArrayList rules = getModifiableRules();
		int ruleCount = rules.size();
		for (int i = 0; i < ruleCount; i++)
		{
			AnalysisItem rule = (AnalysisItem) rules.get(i);
			if (rule.getAnalysisItemSet().isModifiable())
			{
				rule.setEnabled(false);
			}
		}
	}

	/**
	 * Gathers rules from selected rule groups, selected violations, rule-group groups and severity
	 * groups, keeping those whose set is modifiable. Rules without a set are skipped. Duplicates
	 * are kept, so the count may exceed the number of distinct rules.
	 */
	protected ArrayList getModifiableRules()
	{
		ArrayList modifiableRules = new ArrayList();
		AnalysisItem[] rules = getSelectedAuditRules();
		for (int i = 0; i < rules.length; i++)
		{
			AnalysisItem rule = rules[i];
			AnalysisItemSet analysisItemSet = rule.getAnalysisItemSet();
			if ((analysisItemSet != null)
				&& rule.getAnalysisItemSet().isModifiable())
			{
				modifiableRules.add(rule);
			}
		}
		AuditViolation[] violations = getSelectedViolations();
		for (int i = 0; i < violations.length; i++)
		{
			AnalysisItem rule = violations[i].getAuditRule();
			AnalysisItemSet analysisItemSet = rule.getAnalysisItemSet();
			if ((analysisItemSet != null)
				&& analysisItemSet.isModifiable())
			{
				modifiableRules.add(rule);
			}
		}
		AnalysisItemGroup[] groups = getSelectedAnalysisItemGroups();
		for (int i = 0; i < groups.length; i++)
		{
			rules = groups[i].getAnalysisItems();
			for (int j = 0; j < rules.length; j++)
			{
				AnalysisItem rule = rules[j];
				AnalysisItemSet analysisItemSet = rule.getAnalysisItemSet();
				if ((analysisItemSet != null)
					&& rule.getAnalysisItemSet().isModifiable())
				{
					modifiableRules.add(rule);
				}
			}
		}
		// Severity groups are expanded to their violations' rules. Missing rules and rules without
		// a set are logged and skipped.
		AuditResultGroup[] severities = getSelectedSeverities();
		for (int i = 0; i < severities.length; i++)
		{
			violations = severities[i].getAllViolations();
			for (int j = 0; j < violations.length; j++)
			{
				AnalysisItem rule = violations[j].getAuditRule();
				if (rule == null)
				{
					Logger.log("No rule associated with violation (id = "
					+ violations[j].getIdentifier() + ")");
				}
				else if (rule
					.getPreferenceIdentifier()
					.equals("com.lanrivia.assist.eclipse.audit.tooManyViolations")
					|| rule
					.getPreferenceIdentifier()
					.equals("com.lanrivia.assist.eclipse.audit.unparsableCompilationUnit"))
				{
					// The internal "too many violations" and "unparsable compilation
					// unit" rules are skipped.
				}
				else if (rule.getAnalysisItemSet() == null)
				{
					Logger.log("No analysis item set associated with rule (id = "
					+ rule.getPreferenceIdentifier() + ")");
				}
				else if (rule.getAnalysisItemSet().isModifiable())
				{
					modifiableRules.add(rule);
				}
			}
		}
		return modifiableRules;
	}

	protected void configureRule()
	{
		AuditRule rule = getConfigurableRule();
		if (rule != null)
		{
			AuditRuleConfigurationDialog dialog = new AuditRuleConfigurationDialog(getSite()
				.getShell(), rule);
			dialog.open();
		}
	}

	/**
	 * Returns the first modifiable rule among selected rule groups, then among the rules of
	 * selected violations, or null when neither has one.
	 */
	protected AuditRule getConfigurableRule()
	{
		AuditRule[] selectedRules = getSelectedAuditRules();
		for (int i = 0; i < selectedRules.length; i++)
		{
			AuditRule rule = selectedRules[i];
			AnalysisItemSet ruleSet = rule.getAnalysisItemSet();
			if ((ruleSet != null)
				&& ruleSet.isModifiable())
			{
				return rule;
			}
		}
		AuditViolation[] selectedViolations = getSelectedViolations();
		for (int i = 0; i < selectedViolations.length; i++)
		{
			AuditRule rule = selectedViolations[i].getAuditRule();
			AnalysisItemSet ruleSet = rule.getAnalysisItemSet();
			if (ruleSet != null
				&& ruleSet.isModifiable())
			{
				return rule;
			}
		}
		return null;
	}

	/**
	 * Task.createTasks handles the directly selected violations; the loop below adds task markers
	 * for violations under selected groups.
	 */
	protected void createTask()
	{
		WorkspaceModifyOperation op = new WorkspaceModifyOperation()
		{
			public void execute(IProgressMonitor monitor)
			{
				Task.createTasks(AuditView.this.getShell(), getSelectedViolations());
				// All markers created here are batched into one resource change. Rule and resource
				// groups hold violations as direct children; rule group and severity groups hold
				// them one level deeper. Groups of other elements are skipped. Every child must be
				// a violation, or the cast throws and stops the operation.
				ITreeContentProvider cp = (ITreeContentProvider) treeViewer.getContentProvider();
				AuditResultGroup[] groups = getSelectedResultGroups();
				for (int k = 0; k < groups.length; k++)
				{
					Object selected = groups[k].getElement();
					Object[] values = cp.getChildren(groups[k]);
					for (int i = 0; i < values.length; i++)
					{
						if (selected instanceof AuditRule || selected instanceof IResource)
						{
							((AuditViolation) values[i]).createTaskMarker();
						}
						else if (selected instanceof AnalysisItemGroup || selected instanceof Integer)
						{
							Object[] violations = cp.getChildren(values[i]);
							for (int j = 0; j < violations.length; j++)
							{
								((AuditViolation) violations[j]).createTaskMarker();
							}
						}
					}
					if (selected instanceof AuditViolation)
					{
						((AuditViolation) selected).createTaskMarker();
					}
				}
			}
		};
		try
		{
			// With more than 8 directly selected violations, or none so that only groups are
			// involved, the work runs under a modal progress dialog. Smaller selections run inline
			// behind a wait cursor. The dialog is neither forked nor cancelable.
			int length = getSelectedViolations().length;
			if (length == 0 || length > 8)
			{
				ProgressMonitorDialog dialog = new ProgressMonitorDialog(getSite().getShell());
				dialog.run(false /* fork */, false /* cancelable */, op);
				CodeProUI.showWaitCursor();
			}
			else
			{
				CodeProUI.showWaitCursor();
				op.run(new NullProgressMonitor());
			}
		}
		catch (InvocationTargetException exception)
		{
			Logger.log(exception);
		}
		catch (InterruptedException exception)
		{
			// If this occurs, the user cancelled the operation
		}
		CodeProUI.showDefaultCursor();
	}

	/**
	 * Removes the directly selected violations and every violation under selected rule,
	 * rule-group, resource and severity groups from the shown set. Groups of other element types
	 * remove nothing. The set is then saved and shown again.
	 */
	protected void removeSelectedViolations()
	{
		AuditViolation[] selectedViolations = getSelectedViolations();
		for (int i = 0; i < selectedViolations.length; i++)
		{
			violationSet.removeViolation(selectedViolations[i]);
		}

		AnalysisItem[] selectedRules = getSelectedAuditRules();
		for (int i = 0; i < selectedRules.length; i++)
		{
			selectedViolations = violationSet.getViolations((AuditRule) selectedRules[i]);
			for (int j = 0; j < selectedViolations.length; j++)
			{
				violationSet.removeViolation(selectedViolations[j]);
			}
		}

		AnalysisItemGroup[] selectedGroups = getSelectedAnalysisItemGroups();
		for (int i = 0; i < selectedGroups.length; i++)
		{
			selectedRules = selectedGroups[i].getAnalysisItems();
			for (int j = 0; j < selectedRules.length; j++)
			{
				selectedViolations = violationSet.getViolations((AuditRule) selectedRules[j]);
				for (int k = 0; k < selectedViolations.length; k++)
				{
					violationSet.removeViolation(selectedViolations[k]);
				}
			}
		}

		IResource[] selectedResources = getSelectedResources();
		for (int i = 0; i < selectedResources.length; i++)
		{
			selectedViolations = violationSet.getViolations(selectedResources[i]);
			for (int j = 0; j < selectedViolations.length; j++)
			{
				violationSet.removeViolation(selectedViolations[j]);
			}
		}

		AuditResultGroup[] selectedSeverities = getSelectedSeverities();
		for (int i = 0; i < selectedSeverities.length; i++)
		{
			selectedViolations = selectedSeverities[i].getAllViolations();
			for (int j = 0; j < selectedViolations.length; j++)
			{
				violationSet.removeViolation(selectedViolations[j]);
			}
		}

		// Saving stores the reduced set through its stored item. viewViolationSet then regroups it
		// and rebuilds the markers.
		saveViolationSet();

		viewViolationSet(violationSet);
	}

	/**
	 * Records the expanded groups and the selection, reloads the set with refresh forced on, then
	 * expands one level for each recorded group and restores the selection. Old groups are matched
	 * to rebuilt ones through the viewer's equals-based lookup.
	 */
	protected void refreshSelectedViolationSet()
	{
		ArrayList expanded = new ArrayList();
		addExpanded(getResultGroup(), expanded);
		ISelection selection = treeViewer.getSelection();
		viewViolationSet(violationSet, true);
		Iterator keys = expanded.iterator();
		while (keys.hasNext())
		{
			Object key = keys.next();
			treeViewer.expandToLevel(key, 1);
		}
		treeViewer.setSelection(selection);
	}

	/**
	 * Visits every subgroup recursively, including those under collapsed parents.
	 */
	protected void addExpanded(AuditResultGroup group, ArrayList expanded)
	{
		AuditResultGroup[] subgroups = group.getSubgroups();
		for (int i = 0; i < subgroups.length; i++)
		{
			if (treeViewer.getExpandedState(subgroups[i]))
			{
				expanded.add(subgroups[i]);
			}
			addExpanded(subgroups[i], expanded);
		}
	}

	/**
	 * Hiding reads the current tree weight, so a split the user dragged is remembered and stored;
	 * showing reapplies it. Dragging to 700 and hiding stores 700, and showing again gives 700 and
	 * 300.
	 */
	protected void toggleExplanation()
	{
		IPreferenceStore preferences = CodeProAnalysisUIPlugin.getDefault().getPreferenceStore();
		boolean shouldBeShown = showExplanationAction.isChecked();
		if (shouldBeShown)
		{
			sash.setWeights(new int[]
			{ treeWeight, 1000 - treeWeight });
		}
		else
		{
			treeWeight = sash.getWeights()[0];
			sash.setWeights(new int[]
			{ 1000, 0 });
			preferences.setValue(VIEW_ID + TREE_WEIGHT, treeWeight);
		}
		preferences.setValue(VIEW_ID + SHOW_EXPLANATION, shouldBeShown);
	}

	protected void copyResultsToClipboard()
	{
		copyResults(new SimpleTextAuditWriter());
	}

	/**
	 * Writes into an in-memory UTF-8 stream, or the platform default if UTF-8 is unavailable. It
	 * then decodes with the writer's own encoding, so the text round-trips. An empty selection
	 * copies nothing.
	 */
	protected void copyResults(AuditResultWriter auditWriter)
	{
		// Copies the selected violations, including all violations in selected groups.
		AuditViolation[] violations = getImplicitlySelectedViolations();
		if (violations.length > 0)
		{
			ByteArrayOutputStream baseStream = new ByteArrayOutputStream();
			OutputStreamWriter writer;
			try
			{
				writer = new OutputStreamWriter(baseStream, "UTF-8");
			}
			catch (UnsupportedEncodingException ee)
			{
				writer = new OutputStreamWriter(baseStream);
			}
			auditWriter.setWriter(writer);
			writeResults(auditWriter, violations, getOrganizer());
			try
			{
				// Must flush before reading the bytes, or text still buffered in the writer would
				// be lost.
				writer.flush();
			}
			catch (IOException ioe)
			{
				// ignore this
			}
			String text;
			try
			{
				text = baseStream.toString(writer.getEncoding());
			}
			catch (UnsupportedEncodingException uee)
			{
				text = baseStream.toString();
			}
			copyToClipboard(text);
		}
	}

	/**
	 * Asks for a target file, then either lets a structured writer produce its report beside it or
	 * writes one file with the given writer. Cancelling the file browser or declining to overwrite
	 * ends the export silently.
	 */
	protected void exportResults(String fileExtension, AuditResultWriter auditWriter,
		AuditResultOrganizer reportOrganizer)
	{
		OutputStreamWriter fileWriter = null;

		// Holding down the Ctrl key exports only the selected violations.
		AuditViolation[] violations;
		String baseName;
		Calendar time;
		if (CodeProUI.isCtrlKeyDown())
		{
			// With Ctrl held and nothing selected the array is empty, which writeResults treats
			// like null, so the whole set is reported.
			violations = getImplicitlySelectedViolations();
			baseName = "AuditViolations";
			time = new GregorianCalendar();
		}
		else
		{
			violations = null;
			// See if we have one target for all the violations. If not, we will
			// use a generic "AuditViolations" as the base to suggest as the name
			// of the file.
			if (AuditManager.getInstance().getIncludeTargetInExportFileName())
			{
				// A set with one resource is named after it without the last extension, so
				// "Foo.java" gives "Foo". A name like ".project" becomes empty and is replaced.
				IResource resource = violationSet.getSingluarResource();
				if (resource == null)
				{
					baseName = "AuditViolations";
				}
				else
				{
					baseName = resource.getName();

					// Lop off the extension (if there is one) to use as the basis
					// of suggest name
					int index = baseName.lastIndexOf('.');
					if (index >= 0)
					{
						baseName = baseName.substring(0, index);
					}

					// If that emptied out the name, use a generic name
					if (baseName.length() == 0)
					{
						baseName = "AuditViolations";
					}
				}
			}
			else
			{
				baseName = "AuditViolations";
			}

			// The set's end time dates the suggested name, so exporting the same set again
			// suggests the same file.
			time = violationSet.getEndTime();
		}

		// Get the name of the output file
		//
		File file = getAuditViolationsFile(baseName, time, fileExtension);
		if (file == null)
		{
			return;
		}

		// Create the output
		//
		if (auditWriter instanceof StructuredAuditResultWriter
			&& AuditManager.getInstance().getGenerateResourcePages())
		{
			// A structured writer produces its own files from the chosen file's folder and base
			// name, so the plain stream path is skipped.
			try
			{
				if (violations == null)
				{
					violations = violationSet.getViolations();
				}
				((StructuredAuditResultWriter) auditWriter).writeReport(file.getParentFile(),
				FileUtilities.getBaseName(file), violationSet, violations,
					reportOrganizer, violationFilter);
			}
			catch (IOException ioe)
			{
				Logger.log("Could not generate structured report", ioe);
			}
		}
		else
		{
			try
			{
				// Always written as UTF-8 and closed in the finally block; write errors are
				// logged, not shown.
				fileWriter = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
				auditWriter.setWriter(fileWriter);
				writeResults(auditWriter, violations, reportOrganizer);
			}
			catch (IOException exception)
			{
				Logger.log("Save audit violations failed", exception);
			}
			finally
			{
				if (fileWriter != null)
				{
					try
					{
						fileWriter.close();
					}
					catch (IOException exception)
					{
						// ignore this
					}
				}
			}
		}
	}

	/**
	 * Checks the mail settings first, then writes the report to a temporary file. When a
	 * structured writer also produced a companion folder, both are zipped. The result is attached
	 * to a mail dialog and every temporary file is deleted afterwards.
	 */
	protected void emailResults(String fileExtension, AuditResultWriter auditWriter,
		AuditResultOrganizer reportOrganizer)
	{
		OutputStreamWriter fileWriter = null;
		String errorMessage = MailPreferences.getInstance().getConfigurationError();
		if (errorMessage != null)
		{
			MessageDialog.openError(getViewSite().getShell(), "E-mail Configuration Error",
				"E-mail has not been configured correctly: " + errorMessage);
			return;
		}

		// Holding down the Ctrl key sends only the selected violations.
		AuditViolation[] violations;
		String baseName;
		Calendar time;
		if (CodeProUI.isCtrlKeyDown())
		{
			violations = getImplicitlySelectedViolations();
			baseName = "AuditViolations";
			time = new GregorianCalendar();
		}
		else
		{
			violations = null;
			// See if we have one target for all the violations. If not, we will
			// use a generic "AuditViolations" as the base to suggest as the name
			// of the file.
			if (AuditManager.getInstance().getIncludeTargetInExportFileName())
			{
				IResource resource = violationSet.getSingluarResource();
				if (resource == null)
				{
					baseName = "AuditViolations";
				}
				else
				{
					baseName = resource.getName();

					// Lop off the extension (if there is one) to use as the basis
					// of suggest name
					int index = baseName.lastIndexOf('.');
					if (index >= 0)
					{
						baseName = baseName.substring(0, index);
					}

					// If that emptied out the name, use a generic name
					if (baseName.length() == 0)
					{
						baseName = "AuditViolations";
					}
				}
			}
			else
			{
				baseName = "AuditViolations";
			}

			time = violationSet.getEndTime();
		}

		// Get the name of the output file
		//
		String preferedName = computeAuditViolationsFileName(baseName, time, fileExtension);
		try
		{
			// Strips ".ext" from the suggested name to get a temp-file prefix, so "Foo.html" gives
			// "Foo". The real base name then comes from the created file, which has a generated
			// part added. A prefix shorter than three characters makes createTempFile throw, and
			// the outer catch logs it.
			baseName = preferedName.substring(0, preferedName.length()
			- fileExtension.length() - 1);
			File file = File.createTempFile(baseName, "." + fileExtension);
			baseName = FileUtilities.getBaseName(file);

			File subDir = null;
			File zipFile = null;
			try
			{
			MailAttachment attachment;
			if (auditWriter instanceof StructuredAuditResultWriter
				&& AuditManager.getInstance().getGenerateResourcePages())
			{
				if (violations == null)
				{
					violations = violationSet.getViolations();
				}
				File tempDir = file.getParentFile();
				// Supporting pages land in "<base>_files" next to the main file. When that folder
				// exists, both go into one zip so the mail carries a single attachment.
				subDir = new File(tempDir, baseName + "_files");
				((StructuredAuditResultWriter) auditWriter).writeReport(tempDir, baseName,
					violationSet, violations, reportOrganizer, violationFilter);
				if (subDir.exists())
				{
					zipFile = File.createTempFile("AuditViolations", ".zip");
					ZipFileUtilities.zip(zipFile, tempDir.getAbsolutePath() + '/', new File[]
					{ file, subDir });
					attachment = new MailAttachment(zipFile, "AuditViolations.zip",
						"Report File");
				}
				else
				{
					// Without a folder the single file is attached under a fixed name.
					attachment = new MailAttachment(file, "AuditViolations.html", "Report File");
				}
			}
			else
			{
				try
				{
					fileWriter = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
					auditWriter.setWriter(fileWriter);
					writeResults(auditWriter, violations, reportOrganizer);
					attachment = new MailAttachment(file, preferedName, "Report File");
				}
				finally
				{
					if (fileWriter != null)
					{
						try
						{
							fileWriter.close();
						}
						catch (IOException exception)
						{
							// ignore this
						}
					}
				}
			}

			SimpleMailDialog dialog = new SimpleMailDialog(getSite().getShell());
			dialog.setTitle("E-mail Audit Report");
			dialog.setSubject("Audit Result");
			dialog.setMessage("The attached file was generated by "
			+ Products.ECLIPSEPRO_AUDIT.getMostEncompassingFullyEnabledPurchasableProduct()
			.getName() + '.');
			dialog.setAttachments(new MailAttachment[]
			{ attachment });
			dialog.open();
			}
			finally
			{
			// Runs once the dialog returns, whether or not anything was sent, removing the file,
			// the folder and the zip.
			FileUtilities.delete(file);
			if (subDir != null && subDir.exists())
			{
				FileUtilities.delete(subDir);
			}
			if (zipFile != null)
			{
				FileUtilities.delete(zipFile);
			}
			}
		}
		catch (Exception exception)
		{
			// Any failure, including creating the temporary files, is only logged.
			Logger.log("E-mail of audit violations failed", exception);
		}
	}

	/**
	 * Writes the whole shown set to an .ars file through AuditExporter. Partial failures are
	 * listed in a warning and I/O errors are only logged. importResultSet reads files with the
	 * same extension.
	 */
	protected void exportResultSet()
	{
		OutputStreamWriter fileWriter = null;
		String baseName;
		if (AuditManager.getInstance().getIncludeTargetInExportFileName())
		{
			IResource resource = violationSet.getSingluarResource();
			if (resource == null)
			{
				baseName = "AuditViolations";
			}
			else
			{
				baseName = resource.getName();

				// Lop off the extension (if there is one) to use as the basis
				// of suggest name
				int index = baseName.lastIndexOf('.');
				if (index >= 0)
				{
					baseName = baseName.substring(0, index);
				}

				// If that emptied out the name, use a generic name
				if (baseName.length() == 0)
				{
					baseName = "AuditViolations";
				}
			}
		}
		else
		{
			baseName = "AuditViolations";
		}

		Calendar time = violationSet.getEndTime();
		File file = getAuditViolationsFile(baseName, time, "ars");
		if (file != null)
		{
			try
			{
				fileWriter = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
				AuditExporter exporter = new AuditExporter(new PrintWriter(fileWriter));
				exporter.setWrapAttributes(false);
				exporter.export(violationSet);
				// The exporter collects problems instead of throwing; each becomes an indented
				// line of the warning.
				String[] errors = exporter.getErrors();
				if (errors.length > 0)
				{
					StringBuffer buffer = new StringBuffer();
					buffer.append("The audit result set was only partially exported:\n");
					for (int i = 0; i < errors.length; i++)
					{
						buffer.append("\n   ");
						buffer.append(errors[i]);
					}
					CodeProUI.showWarning(buffer.toString(), "Export Failed");
				}
			}
			catch (IOException exception)
			{
				Logger.log("Export of audit result set failed", exception);
			}
			finally
			{
				if (fileWriter != null)
				{
					try
					{
						fileWriter.close();
					}
					catch (IOException exception)
					{
						// ignore this
					}
				}
			}
		}
	}

	/**
	 * The imported set is added to the audit manager and reaches the view through the watcher like
	 * any other new result. Read errors are logged.
	 */
	protected void importResultSet()
	{
		IPath path = CodeProUI.openPathBrowser(tree.getShell(), "", true, "ars", new String[]
		{ "*.ars" });
		if (path == null)
			return;

		File file = path.toFile();

		AuditImporter importer = new AuditImporter();
		try
		{
			AuditViolationSet resultSet = importer.importAuditViolationSet(file);
			AuditManager.getInstance().addAnalysisResult(resultSet, true);
		}
		catch (Exception exception)
		{
			Logger.log("Cannot import from " + file.getAbsolutePath(), exception);
		}
	}

	/**
	 * Suggests the computed name in a save browser filtered to the extension. Returns null when
	 * the user cancels or declines to overwrite an existing file.
	 */
	protected File getAuditViolationsFile(String baseName, Calendar time, String extension)
	{
		String fileName = computeAuditViolationsFileName(baseName, time, extension);
		IPath path = CodeProUI.openPathBrowser(tree.getShell(), fileName, false, extension,
		new String[]
		{ "*." + extension });
		if (path == null)
		{
			return null;
		}

		File file = path.toFile();
		if (file.exists())
		{
			if (!YesNoPrompter.confirm(getShell(), "Overwrite", "Overwrite the existing file "
				+ file.getName() + "?", false))
			{
				return null;
			}
		}

		return file;
	}

	/**
	 * Appends -YYYYMMDD and -HHMMSS when the manager's settings ask for them, zero-padded by
	 * format. Calendar months count from 0, hence the +1. With only the time enabled, base "Foo"
	 * at 9:07:03 gives "Foo-090703.html".
	 */
	protected String computeAuditViolationsFileName(String baseName, Calendar time,
		String extension)
	{
		AuditManager manager = AuditManager.getInstance();
		StringBuffer fileName = new StringBuffer(baseName);
		if (manager.getIncludeDateInExportFileName())
		{
			fileName.append('-');
			fileName.append(format(time.get(Calendar.YEAR), 4));
			fileName.append(format(time.get(Calendar.MONTH) + 1, 2));
			fileName.append(format(time.get(Calendar.DAY_OF_MONTH), 2));
		}
		if (manager.getIncludeTimeInExportFileName())
		{
			fileName.append('-');
			fileName.append(format(time.get(Calendar.HOUR_OF_DAY), 2));
			fileName.append(format(time.get(Calendar.MINUTE), 2));
			fileName.append(format(time.get(Calendar.SECOND), 2));
		}
		fileName.append('.');
		fileName.append(extension);

		return fileName.toString();
	}

	/**
	 * Groups either the given violations or, when none are given, the whole shown set. It then
	 * writes header, table of contents, groups and footer, in that order. Groups are written from
	 * depth 1 together with the view's filter.
	 */
	protected void writeResults(AuditResultWriter writer, AuditViolation[] violations,
		AuditResultOrganizer reportOrganizer)
	{
		AuditResultGroup rootGroup;
		if (violations == null || violations.length == 0)
		{
			rootGroup = reportOrganizer.groupResults(violationSet);
		}
		else
		{
			rootGroup = reportOrganizer.groupResults(violations);
		}
		// Enhanced writers get the organizer's name in title case as the heading of their table of
		// contents.
		writer.writeHeader(violationSet);
		if (writer instanceof EnhancedAuditResultWriter)
		{
			((EnhancedAuditResultWriter) writer).writeTableOfContents(StringUtilities
			.toTitleCase(reportOrganizer.getName()), rootGroup.getSubgroups());
		}
		else
		{
			writer.writeTableOfContents(rootGroup.getSubgroups());
		}
		AuditCodeUtils.writeGroups(writer, violationFilter, rootGroup.getSubgroups(), 1, rootGroup
			.getMaxGroupDepth());
		writer.writeFooter(violationSet);
	}

	/**
	 * Called when a link in the UI is selected. The link was configured when the message,
	 * if any, was shown.
	 * @param linkHref is the HTML link reference associated with the selected link element
	 */
	protected void handleLinkSelected(String linkHref)
	{
	    // Lets the user pick Java projects, then runs the audit-code action on them as if they had
	    // been selected in the workbench.
	    ProjectSelectionDialog dialog = new ProjectSelectionDialog(getShell());
	    if (dialog.open() != IDialogConstants.OK_ID)
	    {
	    	return;
	    }
	    IJavaProject[] projects = dialog.getJavaProjects();
	    // The delegate takes an IAction together with a selection; an empty Action satisfies that
	    // parameter. Without a run override, triggering it does nothing.
	    IAction dummyAction = new Action()
		{
		};
		AuditCodeActionDelegate actionDelegate = new AuditCodeActionDelegate();
		actionDelegate.init(getSite().getWorkbenchWindow());
		actionDelegate.selectionChanged(dummyAction, new StructuredSelection(projects));
		actionDelegate.run(dummyAction);
	}

	/**
	 * Deferred to the end of the UI queue; a grouping change depends on this refresh to show the
	 * new groups.
	 */
	protected void updateTreeViewer()
	{
		// Always update in the UI thread
		getViewSite().getShell().getDisplay().asyncExec(new Runnable()
		{
			public void run()
			{
				treeViewer.refresh();
				// Expand the top two levels when grouping by severity, author or
				// audit rule group.
				if (groupBySeverityAction.isChecked() || groupByAuthorAction.isChecked()
					|| groupByAuditRuleGroupAction.isChecked())
				{
					treeViewer.expandToLevel(2);
				}
			}
		});
	}

	/**
	 * Uses the manager's automatic-refresh setting. For a finished set it then moves to the next
	 * leaf without opening it, which is the first leaf when nothing is selected.
	 */
	protected void viewViolationSet(AuditViolationSet set)
	{
		viewViolationSet(set, AuditManager.getInstance().getAutomaticRefresh());
		if (set != null && set.hasEnded())
		{
			selectNextViolation();
		}
	}

	/**
	 * Swaps the set inside a workspace operation, so the marker changes are batched, then rebuilds
	 * the tree and the view's title.
	 */
	protected void viewViolationSet(final AuditViolationSet set, final boolean refresh)
	{
		WorkspaceModifyOperation op = new WorkspaceModifyOperation()
		{
			public void execute(IProgressMonitor monitor)
			{
				setViolationSet(set, refresh, monitor);
			}
		};
		try
		{
			// Show a progress dialog only when the violation set asks for one.
			if (set == null || !set.getShowProgressHint())
			{
				CodeProUI.showWaitCursor();
				op.run(new NullProgressMonitor());
			}
			else
			{
				ProgressMonitorDialog dialog = new ProgressMonitorDialog(getSite().getShell());
				dialog.run(false /* fork */, false /* cancelable */, op);
				CodeProUI.showWaitCursor();
			}
		}
		catch (InvocationTargetException exception)
		{
			Logger.log(exception);
		}
		catch (InterruptedException exception)
		{
			// If this occurs, the user cancelled the operation
		}
		// The title reads the field, which setViolationSet has just updated.
		setContentDescription(getTitleFor(violationSet));
		// Clearing the set needs only a refresh. Otherwise the tree is rebuilt collapsed, then
		// opened two levels for the grouping modes that nest.
		if (set == null)
		{
			treeViewer.refresh();
		}
		else
		{
			try
			{
				// With redraw off, expanding and collapsing everything creates the whole tree's
				// items once without painting. Any failure is ignored, and redraw is restored in
				// the finally block.
				tree.setRedraw(false);
				treeViewer.refresh();
				treeViewer.expandAll();
				treeViewer.collapseAll();
			}
			catch (Exception e)
			{
				// ignore
			}
			finally
			{
				tree.setRedraw(true);
				// Expand the top two levels when grouping by severity, author or
				// audit rule group.
				if (groupBySeverityAction.isChecked() || groupByAuthorAction.isChecked()
					|| groupByAuditRuleGroupAction.isChecked())
				{
					treeViewer.expandToLevel(2);
				}
			}
		}
		updateExplanation();
		updateActions();
		CodeProUI.showDefaultCursor();
	}

	/**
	 * The order matters: markers are cleared, the old set's listener is removed, the field and
	 * cached grouping are replaced, an optional refresh runs, and the view listens to the new set.
	 * Then each violation's marker is recreated. Progress is 10 units for deletion plus one per
	 * violation, so 40 violations give 50.
	 */
	protected void setViolationSet(AuditViolationSet set, boolean refresh, IProgressMonitor monitor)
	{
		// All audit markers are deleted and only those of the newly selected
		// violation set are recreated.
		int violationCount;
		if (set == null)
		{
			violationCount = 0;
			showEmptyPanel();
		}
		else
		{
			violationCount = set.getViolations().length;
			showContentPanel();
		}
		monitor.beginTask("Updating audit markers", violationCount + 10);
		try
		{
			// Deleting at the workspace root with infinite depth and subtypes clears both marker
			// types everywhere, including markers left by other sets.
			ResourcesPlugin.getWorkspace().getRoot().deleteMarkers(
				"com.lanrivia.assist.eclipse.analysis.ui.auditViolationMarker", true,
				IResource.DEPTH_INFINITE);
			ResourcesPlugin.getWorkspace().getRoot().deleteMarkers(
				"com.lanrivia.assist.eclipse.analysis.ui.auditViolationQuickFixMarker", true,
				IResource.DEPTH_INFINITE);
		}
		catch (CoreException exception)
		{
			Logger.log("Markers could not be deleted", exception);
		}
		monitor.worked(10);
		if (violationSet != null)
		{
			violationSet.removeAuditViolationSetListener(this);
		}
		violationSet = set;
		flushResultGroup();
		if (violationSet != null)
		{
			// Only deletable sets are refreshed, the same test that enables the Refresh button.
			if (refresh && violationSet.canBeDeleted())
			{
				violationSet.refresh();
			}
			violationSet.addAuditViolationSetListener(this);
			AuditViolation[] violations = violationSet.getViolations();
			// Discard and recreate the markers.
			for (int i = 0; i < violations.length; i++)
			{
				// Discarding first makes getMarker create a new marker in place of the one just
				// deleted from the workspace.
				violations[i].discardMarker();
				violations[i].getMarker();
				monitor.worked(1);
			}
		}
		monitor.done();
	}

	/**
	 * Stores the shown set only when the storage manager has an item for it; other sets are left
	 * unsaved.
	 */
	protected void saveViolationSet()
	{
		StorageManager manager = AuditManager.getInstance().getStorageManager();
		StoredItem item = manager.getItemForData(violationSet);
		if (item != null)
		{
			item.saveData();
		}
	}

	protected AuditResultOrganizer getOrganizer()
	{
		return organizer;
	}

	/**
	 * Ignores null and the current organizer. Otherwise it stores the organizer's name, checks the
	 * matching group-by action and unchecks the others, and drops the cached grouping. Callers
	 * refresh the tree themselves.
	 */
	protected void setOrganizer(AuditResultOrganizer newOrganizer)
	{
		if (organizer != newOrganizer && newOrganizer != null)
		{
			organizer = newOrganizer;
			CodeProAnalysisUIPlugin.getDefault().getPreferenceStore().setValue(
				AuditView.VIEW_ID + AuditView.ORGANIZER_NAME_SUFFIX, organizer.getName());
			groupByAuditRuleAction.setChecked(organizer == groupByAuditRuleAction.getOrganizer());
			groupByAuditRuleGroupAction.setChecked(organizer == groupByAuditRuleGroupAction
				.getOrganizer());
			groupBySeverityAction.setChecked(organizer == groupBySeverityAction.getOrganizer());
			groupByResourceAction.setChecked(organizer == groupByResourceAction.getOrganizer());
			groupByAuthorAction.setChecked(organizer == groupByAuthorAction.getOrganizer());
			flushResultGroup();
		}
	}

	protected AuditResultGroup getResultGroup()
	{
		if (getViolationSet() == null)
		{
			// While no set is shown, every call returns a new empty group.
			resultGroup = new AuditResultGroup(null);
		}
		else
		{
			// Group lazily and keep the grouping until it is flushed.
			if (resultGroup == null)
			{
				resultGroup = getOrganizer().groupResults(getViolationSet());
			}
		}
		return resultGroup;
	}

	protected void flushResultGroup()
	{
		resultGroup = null;
	}

	/**
	 * @see AuditViolationSetListener
	 * #violationSetChanged(com.lanrivia.assist.eclipse.analysis.audit.event.AuditViolationSetEvent)
	 */
	public void violationSetChanged(AuditViolationSetEvent event)
	{
		// The event is not read, so the watcher can call this with null.
		treeViewer.refresh();
		updateActions();
	}

	/**
	 * @see IViewPart#saveState(IMemento)
	 */
	public void saveState(IMemento memento)
	{
		// Writes each severity flag as "t" or "f" into a child that init reads back the next time
		// the view opens.
		super.saveState(memento);
		IMemento child = memento.createChild(MEMENTO_TYPE);
		child.putString(SHOW_HIGH, violationFilter.getShowHighSeverity() ? "t" : "f");
		child.putString(SHOW_MEDIUM, violationFilter.getShowMediumSeverity() ? "t" : "f");
		child.putString(SHOW_LOW, violationFilter.getShowLowSeverity() ? "t" : "f");
	}

	/**
	 * @see IViewPart#init(IViewSite, IMemento)
	 */
	public void init(IViewSite site, IMemento memento) throws PartInitException
	{
		// Keeps only this view's child memento, which createPartContentImpl uses once the controls
		// exist.
		super.init(site, memento);

		if (memento != null)
		{
			this.memento = memento.getChild(MEMENTO_TYPE);
		}

		showBusyForFamily("auditJobsFamily");
	}

	protected TreeItem getItemAfter(TreeItem item)
	{
		// Descends into the item's children when it has any. Otherwise it climbs until an ancestor
		// has a following sibling and returns that sibling's first leaf. Past the last root it
		// wraps to the first root's first leaf. An item missing from its parent's list ends the
		// search with null.
		TreeItem target = item;
		TreeItem[] children = getChildren(target);
		if (children.length > 0)
		{
			return firstLeafAfter(children[0]);
		}

		TreeItem parent = target.getParentItem();
		while (parent != null)
		{
			TreeItem[] siblings = parent.getItems();
			int index = findIndex(siblings, target);
			// If we can't locate the element, then give up
			if (index < 0)
			{
				return null;
			}
			if (index + 1 < siblings.length)
			{
				return firstLeafAfter(siblings[index + 1]);
			}
			target = parent;
			parent = target.getParentItem();
		}

		TreeItem[] siblings = target.getParent().getItems();
		int index = findIndex(siblings, target);
		// If we can't locate the element, then give up
		if (index < 0)
		{
			return null;
		}

		if (index + 1 >= siblings.length)
		{
			return firstLeafAfter(siblings[0]);
		}

		return firstLeafAfter(siblings[index + 1]);
	}

	/**
	 * A collapsed item may not have child items yet, so the node is expanded and collapsed again
	 * with redraw off. That makes the viewer create the items without visible flicker.
	 */
	private TreeItem[] getChildren(TreeItem item)
	{
		tree.setRedraw(false);
		try
		{
			boolean wasExpanded = treeViewer.getExpandedState(item.getData());
			if (!wasExpanded)
			{
				treeViewer.setExpandedState(item.getData(), true);
				treeViewer.setExpandedState(item.getData(), false);
			}
			return item.getItems();
		}
		finally
		{
			tree.setRedraw(true);
		}
	}

	/**
	 * Follows first children down to a node with none; a node without children is its own result.
	 */
	protected TreeItem firstLeafAfter(TreeItem item)
	{
		TreeItem[] children;
		TreeItem child = item;
		children = getChildren(child);
		while (children.length > 0)
		{
			child = children[0];
			children = getChildren(child);
		}
		return child;
	}

	/**
	 * Climbs until the node has a preceding sibling and returns that sibling's last leaf. Before
	 * the first root it wraps to the last root's last leaf. Unlike the forward step, it never
	 * enters the item's own children.
	 */
	protected TreeItem getItemBefore(TreeItem item)
	{
		TreeItem target = item;
		TreeItem parent = target.getParentItem();
		while (parent != null)
		{
			TreeItem[] siblings = parent.getItems();
			int index = findIndex(siblings, target);
			if (index < 0)
			{
				return null;
			}
			if (index != 0)
			{
				return lastLeafBefore(siblings[index - 1]);
			}
			target = parent;
			parent = target.getParentItem();
		}

		TreeItem[] siblings = target.getParent().getItems();
		int index = findIndex(siblings, target);
		if (index < 0)
		{
			return null;
		}
		if (index == 0)
		{
			return lastLeafBefore(siblings[siblings.length - 1]);
		}

		return lastLeafBefore(siblings[index - 1]);
	}

	/**
	 * Follows last children down to a node with none.
	 */
	protected TreeItem lastLeafBefore(TreeItem item)
	{
		TreeItem[] children;
		TreeItem child = item;
		children = getChildren(child);
		while (children.length > 0)
		{
			child = children[children.length - 1];
			children = getChildren(child);
		}
		return child;
	}

	/**
	 * Checks in order: no set, cancelled, out of memory, still running, no single rule set, too
	 * many violations, empty grouping. Otherwise it builds the normal title with the severity
	 * summary, naming the rule set unless it is the default.
	 */
	protected String getTitleFor(AuditViolationSet set)
	{
		if (violationSet == null)
		{
			return NO_AUDITS_STRING;
		}
		if (violationSet.wasCancelled())
		{
			return violationSet.getName() + " - " + AUDIT_CANCELLED_STRING;
		}
		if (violationSet.wasOutOfMemory())
		{
			return violationSet.getName() + " - " + OUT_OF_MEMORY_STRING;
		}
		if (!violationSet.hasEnded())
		{
			return MessageFormat.format(AUDIT_IN_PROGRESS_STRING,
				new Object[]
				{ getViolationSet().getName() });
		}
		AnalysisItemSet itemSet = violationSet.getSingularAnalysisItemSet();
		AuditResultGroup resultGroup = getResultGroup();
		if (itemSet == null)
		{
			return "Dynamic Audit";
		}
		// The single item set is cast to AuditRuleSet for its limit; 1200 violations against a
		// limit of 1000 give "<name> - too many violations.".
		if (violationSet.getViolationCount() > ((AuditRuleSet) itemSet)
		.getMaximumViolationCount())
		{
			return violationSet.getName() + " - " + TOO_MANY_VIOLATIONS_STRING;
		}
		// An empty grouping reports a missing enabled rule before it reports a clean result.
		if (resultGroup.isEmpty())
		{
			if (!hasEnabledRules())
			{
				return NO_AUDIT_RULES_STRING;
			}
			else
			{
				return NO_VIOLATIONS_STRING;
			}
		}
		if (itemSet.isDefault())
		{
			return violationSet.getName() + " - " + violationSet.getSeveritySummary();
		}
		return violationSet.getName() + " using " + itemSet.getName() + " - "
		+ violationSet.getSeveritySummary();
	}

	protected int findIndex(String[] list, String target)
	{
		for (int i = 0; i < list.length; i++)
		{
			if (list[i].equals(target))
			{
				return i;
			}
		}
		return 0;
	}

	/**
	 * Matches by description and returns -1 when nothing matches.
	 */
	protected int findIndex(AuditViolation[] list, String description)
	{
		for (int i = 0; i < list.length; i++)
		{
			if (list[i].getDescription().equals(description))
			{
				return i;
			}
		}
		return -1;
	}

	/**
	 * Compares by identity, since tree items are compared as widgets. -1 means absent, which the
	 * navigation methods turn into a null result.
	 */
	protected int findIndex(TreeItem[] list, TreeItem item)
	{
		for (int i = 0; i < list.length; i++)
		{
			if (list[i] == item)
			{
				return i;
			}
		}
		return -1;
	}

	/**
	 * A clipboard is opened for each call and always disposed, since it holds native resources.
	 * SWT errors from the platform clipboard are logged.
	 */
	protected void copyToClipboard(String string)
	{
		Clipboard clipboard = null;
		try
		{
			clipboard = new Clipboard(getViewSite().getShell().getDisplay());
			clipboard.setContents(new String[]
			{ string }, new Transfer[]
			{ TextTransfer.getInstance() });
		}
		catch (SWTError error)
		{
			Logger.log(error);
		}
		finally
		{
			if (clipboard != null)
			{
				clipboard.dispose();
			}
		}
	}

	/**
	 * True when the list is non-empty and every identifier equals the first, with null matching
	 * only null; identifiers a, a, b give false.
	 */
	protected boolean canBeResolved(AuditViolation[] violations)
	{
		int count = violations.length;
		if (count <= 0)
		{
			return false;
		}
		String identifier = violations[0].getIdentifier();
		for (int i = 1; i < count; i++)
		{
			String otherIdentifier = violations[i].getIdentifier();
			if (identifier == null ? otherIdentifier != null : !identifier.equals(otherIdentifier))
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * An analysis without its own rule set uses the manager's dynamic set. Returns true at the
	 * first enabled rule in any analysis.
	 */
	protected boolean hasEnabledRules()
	{
		AnalysisSpecification[] analyses = getViolationSet().getAnalyses();
		for (int i = 0; i < analyses.length; i++)
		{
			AnalysisItemSet auditRuleSet = analyses[i].getAnalysisItemSet();
			if (auditRuleSet == null)
			{
				auditRuleSet = AuditManager.getInstance().getDynamicAnalysisItemSet();
			}
			AnalysisItem[] rules = auditRuleSet.getAnalysisItems();
			for (int j = 0; j < rules.length; j++)
			{
				if (rules[j].isEnabled())
				{
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Returns null for an empty list, for any unsupported resolution, or for overlapping ranges in
	 * one file; otherwise the array sorted by target name, then highlight start. A single entry is
	 * returned without further checks.
	 */
	protected ResolvableViolation[] asSortedViolations(ArrayList resolvables)
	{
		ResolvableViolation[] resolvableViolations = (ResolvableViolation[]) resolvables
		.toArray(new ResolvableViolation[resolvables.size()]);
		if (resolvableViolations.length == 0)
		{
			return null;
		}
		if (resolvableViolations.length == 1)
		{
			return resolvableViolations;
		}

		// Sort the resolutions into proper start order, returning if any overlap.
		// We still have to compare the two resolvableViolations to make sure that they
		// are also for the same file.
		//
		Arrays.sort(resolvableViolations, new Comparator()
		{
			public int compare(Object object1, Object object2)
			{
				AuditViolation violation1 = ((ResolvableViolation) object1).getViolation();
				AuditViolation violation2 = ((ResolvableViolation) object2).getViolation();
				String fileName1 = violation1.getAnalysisTarget().getName();
				String fileName2 = violation2.getAnalysisTarget().getName();
				int texticalComparison = fileName1.compareTo(fileName2);
				if (texticalComparison != 0)
				{
					return texticalComparison;
				}
				int start1 = violation1.getHighlightStart();
				int start2 = violation2.getHighlightStart();
				return start1 - start2;
			}
		});
		// A start at or before the previous end in the same file counts as overlap: ranges 10-20
		// and 20-30 collide, while 10-20 and 21-30 do not.
		int previousEnd = -1;
		String previousPath = "";
		for (int i = 0; i < resolvableViolations.length; i++)
		{
			AuditViolation violation = resolvableViolations[i].getViolation();
			AuditViolationResolution resolution = resolvableViolations[i].getResolution();
			if (!resolution.isSupported())
			{
				return null;
			}
			String currentPath = violation.getAnalysisTarget().getName();
			if (previousPath.equals(currentPath) && violation.getHighlightStart() <= previousEnd)
			{
				return null;
			}
			previousEnd = violation.getHighlightEnd();
			previousPath = currentPath;
		}
		return resolvableViolations;
	}

	/**
	 * Left-pads with zeros to the given width; longer values come back whole, so format(7, 2)
	 * gives "07" and format(123, 2) gives "123".
	 */
	protected String format(int value, int digits)
	{
		String result = Integer.toString(value);
		int leadingZeroCount = digits - result.length();
		if (leadingZeroCount <= 0)
		{
			return result;
		}
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < leadingZeroCount; i++)
		{
			buffer.append('0');
		}
		buffer.append(result);
		return buffer.toString();
	}

	/**
	 * Hears audit manager events on any thread and replays the first three kinds on the display
	 * thread, skipping them once the view's tree is disposed.
	 */
	public static class AuditWatcher extends AnalysisManagerAdapter implements
		AuditManagerListener
	{
		final AuditView auditView;

		public AuditWatcher(AuditView view)
		{
			auditView = view;
		}

		/**
		 * A new set is shown only when its event asks to be shown and the view is the top window;
		 * actions are refreshed in any case.
		 */
		public void analysisResultAdded(AnalysisManagerEvent event)
		{
			// Always update in the UI thread
			auditView.getViewSite().getShell().getDisplay().asyncExec(new Runnable()
			{
				public void run()
				{
					// The view may be closed by the time this runs, so nothing is touched once its
					// tree is disposed. Actions are refreshed even when the set is not shown.
					if (auditView.tree.isDisposed())
					{
						return;
					}
					if (event.getShowHint() && CodeProUI.isTopWindow(auditView))
					{
						auditView.viewViolationSet((AuditViolationSet) event
						.getAnalysisResult());
					}
					auditView.updateActions();
				}
			});
		}

		/**
		 * A completed set is shown when it asks to be shown while the view is on top, or when it
		 * is already the set on display, so its final state replaces the in-progress one.
		 */
		public void analysisResultCompleted(AnalysisManagerEvent event)
		{
			auditView.getViewSite().getShell().getDisplay().asyncExec(new Runnable()
			{
				public void run()
				{
					if (auditView.tree.isDisposed())
					{
						return;
					}
					if (event.getShowHint() && CodeProUI.isTopWindow(auditView)
						|| event.getAnalysisResult() == auditView.violationSet)
					{
						auditView.viewViolationSet((AuditViolationSet) event.getAnalysisResult());
					}
					auditView.updateExplanation();
					auditView.updateActions();
				}
			});
		}

		public void analysisResultRemoved(AnalysisManagerEvent event)
		{
			auditView.getViewSite().getShell().getDisplay().asyncExec(new Runnable()
			{
				public void run()
				{
					if (auditView.tree.isDisposed())
					{
						return;
					}
					// Shows the most recent set, or clears the view with null when none remain.
					// Every result is cast to AuditViolationSet, so any other result type would
					// throw here.
					AnalysisResultSet[] violationSets = AuditManager.getInstance().getAnalysisResults();
					auditView.viewViolationSet(violationSets.length == 0 ? null
						: (AuditViolationSet) violationSets[violationSets.length - 1]);
					auditView.violationSetChanged(null);
				}
			});
		}

		/**
		 * Reloads the current set without refreshing its data, which rebuilds its markers and the
		 * tree.
		 */
		public void changedQuickFixEnablement(AnalysisManagerEvent evet)
		{
			auditView.viewViolationSet(auditView.getViolationSet(), false);
		}
	}

	/**
	 * Applies a sorted batch of resolvable violations when its fix menu entry is chosen.
	 */
	public static class ViolationResolver extends SelectionAdapter
	{
		protected ResolvableViolation[] violations;

		final AuditView auditView;

		public ViolationResolver(AuditView view, ResolvableViolation[] violations)
		{
			auditView = view;
			this.violations = violations;
		}

		/**
		 * Working from the last position back keeps earlier highlight offsets valid while edits
		 * change the text after them. Failures are collected and shown together, and the set is
		 * saved when at least one fix succeeded.
		 */
		public void widgetSelected(SelectionEvent e)
		{
			ViewedResourceEditorFactory factory = new ViewedResourceEditorFactory(auditView);
			IProgressMonitor monitor = new NullProgressMonitor();
			StringBuffer buffer = new StringBuffer();
			boolean resolved = false;

			// Resolve in reverse order of position
			for (int i = violations.length - 1; i >= 0; i--)
			{
				try
				{
					violations[i].resolve(factory, monitor);
					resolved = true;
				}
				catch (ResolutionException exception)
				{
					if (buffer.length() > 0)
					{
						buffer.append("\n\n");
					}
					buffer.append(exception.getMessage());
				}
			}
			if (buffer.length() > 0)
			{
				CodeProUI.showMessage(buffer.toString(), auditView.getSite().getShell());
			}
			if (resolved)
			{
				auditView.saveViolationSet();
			}
		}
	}

	/**
	 * Running it always leaves it checked, and only a different organizer triggers regrouping;
	 * setOrganizer unchecks the other group-by actions.
	 */
	public static class GroupByAction extends Action
	{
		protected AuditResultOrganizer organizer;
		final AuditView auditView;

		public GroupByAction(AuditView view, String actionId, AuditResultOrganizer organizer)
		{
			auditView = view;
			this.organizer = organizer;

			setId(actionId);
		}

		public GroupByAction(AuditView view, String actionId, String actionName,
			AuditResultOrganizer organizer)
		{
			super(actionName);
			auditView = view;
			this.organizer = organizer;

			setId(actionId);
		}

		public AuditResultOrganizer getOrganizer()
		{
			return organizer;
		}

		public void run()
		{
			setChecked(true);
			if (auditView.getOrganizer() != organizer)
			{
				auditView.setOrganizer(organizer);
				auditView.updateTreeViewer();
			}
		}
	}

	/**
	 * Builds the history menu afresh each time it opens. It holds the first ten results in the
	 * manager's order, an Other... entry when there are more, submenus of stored sets per project,
	 * then export, import and hide entries.
	 */
	public static class HistoryDropDownAction extends Action implements IMenuCreator
	{
		public static final int RESULTS_IN_DROP_DOWN = 10;
		private Menu dropDownMenu;
		final AuditView auditView;

		public HistoryDropDownAction(AuditView view)
		{
			auditView = view;
			setText("History");
			setToolTipText("Previous Violation Sets");
			CodeProAnalysisUI.setActionImageDescriptors(this, "history");
			setMenuCreator(this);
		}

		public void run()
		{
			new HistoryListAction(auditView).run();
		}

		/**
		 * @see org.eclipse.jface.action.IMenuCreator#dispose()
		 */
		public void dispose()
		{
			if (dropDownMenu != null)
			{
				dropDownMenu.dispose();
				dropDownMenu = null;
			}
		}

		/**
		 * @see org.eclipse.jface.action.IMenuCreator#getMenu(org.eclipse.swt.widgets.Menu)
		 */
		public Menu getMenu(Menu parent)
		{
			return null;
		}

		/**
		 * @see org.eclipse.jface.action.IMenuCreator#getMenu(org.eclipse.swt.widgets.Control)
		 */
		public Menu getMenu(Control parent)
		{
			// The previous menu is disposed before a new one replaces it, so at most one exists at
			// a time.
			if (dropDownMenu != null)
			{
				dropDownMenu.dispose();
			}
			Menu menu = new Menu(parent);
			dropDownMenu = menu;
			AnalysisResultSet[] violationSets = AuditManager.getInstance().getAnalysisResults();
			int count = violationSets.length;
			boolean checked = addEntries(menu, violationSets, RESULTS_IN_DROP_DOWN);
			if (count > RESULTS_IN_DROP_DOWN)
			{
				new MenuItem(menu, SWT.SEPARATOR);
				Action others = new HistoryListAction(auditView);
				// Other... is checked when no listed entry matches the shown set, which includes
				// the case where no set is shown.
				others.setChecked(!checked);
				addActionToMenu(menu, others);
			}
			boolean hasResultSet = auditView.getViolationSet() != null;
			// The count now includes projects with stored sets and decides whether a separator
			// comes before the export entry.
			count += addSubmenusForProjects(menu);
			if (count > 0)
			{
				new MenuItem(menu, SWT.SEPARATOR);
			}
			ExportResultSetAction export = new ExportResultSetAction(auditView);
			export.setEnabled(hasResultSet);
			addActionToMenu(menu, export);
			addActionToMenu(menu, new ImportResultSetAction(auditView));
			new MenuItem(menu, SWT.SEPARATOR);
			HideViolationsAction hideViolations = new HideViolationsAction(auditView);
			hideViolations.setEnabled(hasResultSet);
			addActionToMenu(menu, hideViolations);
			return menu;
		}

		/**
		 * Projects are sorted by name, ignoring case, and each adds a submenu only when its
		 * storage holds at least one set that loads.
		 */
		protected int addSubmenusForProjects(Menu menu)
		{
			StorageManager manager = AuditManager.getInstance().getStorageManager();
			int count = 0;
			IProject[] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
			Arrays.sort(projects, new Comparator()
			{
				public int compare(Object object1, Object object2)
				{
					return ((IProject) object1).getName().compareToIgnoreCase(
						((IProject) object2).getName());
				}
			});
			for (int i = 0; i < projects.length; i++)
			{
				if (addSubmenuForProject(menu, projects[i], manager.getStorageFor(projects[i])))
				{
					count++;
				}
			}
			return count;
		}

		protected boolean addSubmenuForProject(Menu menu, IProject project,
			StorageLocation location)
		{
			ArrayList violationSets = getViolationSets(location);
			int count = violationSets.size();
			if (count == 0)
			{
				return false;
			}
			Menu submenu = new Menu(menu);
			addEntries(submenu, (AnalysisResultSet[]) violationSets
			.toArray(new AnalysisResultSet[count]), -1);
			MenuItem menuItem = new MenuItem(menu, SWT.CASCADE);
			menuItem.setText(project.getName());
			menuItem.setMenu(submenu);
			return true;
		}

		/**
		 * Items whose data cannot be loaded are logged and left out.
		 */
		private ArrayList getViolationSets(StorageLocation location)
		{
			ArrayList violationSets = new ArrayList();
			StoredItem[] items = location.getItems();
			int count = items.length;
			for (int i = 0; i < count; i++)
			{
				StoredItem item = items[i];
				if (item.hasDataOfType(AuditViolationSet.class))
				{
					Object violationSet = items[i].getData();
					if (violationSet == null)
					{
						Logger.log("Could not load data from "
						+ items[i].getFile().getAbsolutePath());
					}
					else
					{
						violationSets.add(violationSet);
					}
				}
			}
			return violationSets;
		}

		/**
		 * A negative maxEntries means no limit. Returns whether any entry is the shown set, which
		 * the caller uses to check Other....
		 */
		protected boolean addEntries(Menu menu, AnalysisResultSet[] violationSets, int maxEntries)
		{
			boolean checked = false;
			int entryCount;
			if (maxEntries < 0)
			{
				entryCount = violationSets.length;
			}
			else
			{
				entryCount = Math.min(violationSets.length, maxEntries);
			}
			for (int i = 0; i < entryCount; i++)
			{
				HistoryAction action = new HistoryAction(auditView,
					(AuditViolationSet) violationSets[i]);
				boolean isCurrentSet = violationSets[i].equals(auditView.violationSet);
				action.setChecked(isCurrentSet);
				checked = checked || isCurrentSet;
				addActionToMenu(menu, action);
			}
			return checked;
		}

		/**
		 * An ActionContributionItem creates the SWT item, appended at the end of the menu.
		 */
		protected void addActionToMenu(Menu menu, Action action)
		{
			ActionContributionItem item = new ActionContributionItem(action);
			item.fill(menu, -1);
		}
	}

	/**
	 * A menu entry labelled with the set's name that shows that set when run.
	 */
	public static class HistoryAction extends Action
	{
		protected AuditViolationSet violationSet;
		final AuditView auditView;

		public HistoryAction(AuditView view, AuditViolationSet violationSet)
		{
			auditView = view;
			setViolationSet(violationSet);
		}

		public void run()
		{
			auditView.viewViolationSet(violationSet);
		}

		protected void setViolationSet(AuditViolationSet violationSet)
		{
			this.violationSet = violationSet;
			String name = violationSet.getName();
			setText(name);
			setDescription(name);
			setToolTipText(name);
		}
	}

	public static class ExportResultSetAction extends Action
	{
		final AuditView auditView;

		public ExportResultSetAction(AuditView view)
		{
			auditView = view;
			setText("Export...");
			setDescription("Export Audit Result Set");
			setToolTipText("Export the currently selected audit result set");
		}

		public void run()
		{
			auditView.exportResultSet();
		}
	}

	public static class ImportResultSetAction extends Action
	{
		final AuditView auditView;

		public ImportResultSetAction(AuditView view)
		{
			auditView = view;
			setText("Import...");
			setDescription("Import Audit Result Set");
			setToolTipText("Import a previously exported audit result set");
		}

		public void run()
		{
			auditView.importResultSet();
		}
	}

	/**
	 * Showing null clears the tree and deletes the audit markers, while every set stays in the
	 * manager.
	 */
	public static class HideViolationsAction extends Action
	{
		final AuditView auditView;

		public HideViolationsAction(AuditView view)
		{
			auditView = view;
			setText("Hide Violations");
			setDescription("Hide Violations");
			setToolTipText("Hide all of the current violations");
		}

		public void run()
		{
			auditView.viewViolationSet(null);
		}
	}
}
