/*
 * UI tests of the coverage plugin, run inside a workbench. Each builds a small Java 6 project
 * holding a Main class, starts a coverage run through the run action, the launch shortcut or the
 * completion status handler, and waits until the report manager holds a report no older than the
 * run's start. It then checks the Code Coverage view, the editor's ruler column, the preference
 * pages or the workspace refresh. waitUntil dispatches UI events while it polls, so work that a
 * run posts to the display can happen on the test thread. The report manager singleton and the
 * active workbench page are shared by all tests, and some private members of the view and manager
 * are reached by reflection.
 */
package com.lanrivia.assist.eclipse.coverage.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.lanrivia.assist.eclipse.coverage.CodeProCoveragePlugin;
import com.lanrivia.assist.eclipse.coverage.launching.EmmaLaunchConfigurationConstants;
import com.lanrivia.assist.eclipse.coverage.model.CodeCoverageReportManager;
import com.lanrivia.assist.eclipse.coverage.ui.CodeCoverageUtils;
import com.lanrivia.assist.eclipse.coverage.ui.CodeProCoverageUIPlugin;
import com.lanrivia.assist.eclipse.coverage.ui.action.RunCodeCoverageAction;
import com.lanrivia.assist.eclipse.coverage.ui.action.ShowCodeCoverageAction;
import com.lanrivia.assist.eclipse.coverage.ui.launching.CodeCoverageShortcut;
import com.lanrivia.assist.eclipse.coverage.ui.preferences.CodeCoverageDataLocationsPreferencePage;
import com.lanrivia.assist.eclipse.coverage.ui.preferences.CodeCoverageMainPreferencePage;
import com.lanrivia.assist.eclipse.coverage.ui.ruler.CodeCoverageRulerColumn;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.launching.JavaRuntime;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.text.source.CompositeRuler;
import org.eclipse.jface.text.source.IVerticalRulerColumn;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.Test;

public class CodeCoverageUITest
{
    /** A main class, in a package named after its project (types are looked up by name across the workspace). */
    private static final String MAIN = "package %s;\n"
        + "public class Main {\n"
        + "  public static void main(String[] args) {\n"
        + "    if (args.length > 0)\n"
        + "      taken();\n"
        + "    else\n"
        + "      other();\n"
        + "  }\n"
        + "  static void taken() {\n"
        + "    System.out.println(\"taken\");\n"
        + "  }\n"
        + "  static void other() {\n"
        + "    System.out.println(\"other\");\n"
        + "  }\n"
        + "}\n";

    /**
     * Lets the lambdas that waitUntil polls throw checked exceptions, which a plain boolean
     * supplier cannot.
     */
    interface Condition
    {
        boolean holds() throws Exception;
    }

    /** Waits up to a minute, running the UI's events, until the condition holds. */
    private static void waitUntil(Condition condition) throws Exception
    {
        // The deadline is 60000 ms after the call. Past it the loop just ends without failing, so
        // callers assert their condition again afterwards.
        long end = System.currentTimeMillis() + 60000;
        // The condition is tested first, so one that already holds returns at once.
        // Display.getCurrent() must be non-null, so the test has to run on the UI thread.
        // readAndDispatch answers false when no event is pending, and only then does the thread
        // sleep 50 ms.
        while (!condition.holds() && System.currentTimeMillis() < end)
            if (!Display.getCurrent().readAndDispatch()) Thread.sleep(50);
    }

    /** A Java 6 project (EMMA writes no stack map frames) holding name.Main, built. */
    private static ICompilationUnit createMain(String name) throws CoreException
    {
        IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
        // Deleting an existing project of the same name means a rerun starts from fresh sources
        // and output.
        if (project.exists()) project.delete(true, true, null);
        project.create(null);
        project.open(null);
        // Only with the Java nature does JavaCore.create answer a project whose class path and
        // compiler options take effect in the build.
        IProjectDescription description = project.getDescription();
        description.setNatureIds(new String[] { JavaCore.NATURE_ID });
        project.setDescription(description, null);
        IJavaProject javaProject = JavaCore.create(project);
        IFolder folder = project.getFolder("src");
        folder.create(true, true, null);
        // A single source folder with output bin, plus the default JRE container; without that
        // container java.lang cannot be resolved and Main would not compile.
        javaProject.setRawClasspath(new IClasspathEntry[] { JavaCore.newSourceEntry(folder.getFullPath()),
            JavaRuntime.getDefaultJREContainerEntry() }, project.getFolder("bin").getFullPath(), null);
        // Compliance, source and target of 1.6 give class files that need no stack map frames,
        // which EMMA's instrumented methods lack.
        javaProject.setOption(JavaCore.COMPILER_COMPLIANCE, "1.6");
        javaProject.setOption(JavaCore.COMPILER_SOURCE, "1.6");
        javaProject.setOption(JavaCore.COMPILER_CODEGEN_TARGET_PLATFORM, "1.6");
        // The package folder takes the project's name, matching the package line of MAIN, so
        // covview gives src/covview/Main.java with the type covview.Main.
        folder = folder.getFolder(name);
        folder.create(true, true, null);
        IFile file = folder.getFile("Main.java");
        file.create(new ByteArrayInputStream(String.format(MAIN, name).getBytes(StandardCharsets.UTF_8)), true, null);
        // A full build makes sure the class file exists before any launch reads it.
        project.build(IncrementalProjectBuilder.FULL_BUILD, null);
        return JavaCore.createCompilationUnitFrom(file);
    }

    private static void waitForReportAfter(final long start) throws Exception
    {
        final CodeCoverageReportManager manager = CodeCoverageReportManager.getInstance();
        // A report left by an earlier test has an earlier time and is ignored. If the minute runs
        // out, assertNotNull fails only when there is no current report at all.
        waitUntil(() -> manager.getCurrentReport() != null && manager.getCurrentReport().getReportTime() >= start);
        assertNotNull(manager.getCurrentReport());
    }

    /** Coverage As > Java Application on a main class runs it with coverage and the Code Coverage view shows the report. */
    @Test
    public void coverageRunFillsView() throws Exception
    {
        ICompilationUnit main = createMain("covview");
        long start = System.currentTimeMillis();
        RunCodeCoverageAction action = new RunCodeCoverageAction();
        // The action launches whatever it last received as a selection, so selectionChanged has to
        // come before run.
        action.selectionChanged(action, new StructuredSelection(main));
        action.run(action);
        waitForReportAfter(start);

        IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
        // findView, unlike showView, does not open the view, so a non-null answer shows that the
        // coverage run opened it.
        final CodeCoverageView view = (CodeCoverageView) page.findView(CodeCoverageView.VIEW_ID);
        assertNotNull(view);
        // The tree fills after the report arrives, so the test waits for a first row whose label
        // begins with the project's name.
        waitUntil(() -> view.coverageTree.getItemCount() > 0 && view.coverageTree.getItem(0).getText().startsWith("covview"));
        // The report covers one project, so exactly one top-level row is expected.
        assertEquals(1, view.coverageTree.getItemCount());
        assertTrue(view.coverageTree.getItem(0).getText(), view.coverageTree.getItem(0).getText().startsWith("covview"));
    }

    /** Coverage under one percent shows its tenths, and a delta under one percent its sign and leading zero. */
    @Test
    public void labelsShowSmallPercentagesAndDeltas() throws Exception
    {
        CodeCoverageView view = (CodeCoverageView) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
            .showView(CodeCoverageView.VIEW_ID);
        // The formatters are private, so they are looked up and made accessible by reflection.
        Method percentage = CodeCoverageView.class.getDeclaredMethod("formatPercentage", int.class, int.class);
        Method delta = CodeCoverageView.class.getDeclaredMethod("formatDelta", StringBuffer.class, double.class);
        percentage.setAccessible(true);
        delta.setAccessible(true);
        // 1 of 200 is 0.5 percent; below one percent a tenth is kept, and the label ends with a
        // space.
        assertEquals("0.5% ", percentage.invoke(view, 1, 200));
        StringBuffer buffer = new StringBuffer();
        // The delta is a fraction, so 0.005 stands for half a percent. Each call appends to the
        // same buffer, so the expected text holds both values, the positive one signed with a
        // plus.
        delta.invoke(view, buffer, 0.005);
        delta.invoke(view, buffer, -0.005);
        assertEquals(", +0.5%, -0.5%", buffer.toString());
    }

    /** A closed Code Coverage view no longer listens to the report manager. */
    @Test
    public void closedViewStopsListening() throws Exception
    {
        IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
        CodeCoverageView view = (CodeCoverageView) page.showView(CodeCoverageView.VIEW_ID);
        page.hideView(view);
        // The manager's private listener list is read by reflection.
        Field listeners = CodeCoverageReportManager.class.getDeclaredField("listeners");
        listeners.setAccessible(true);
        // Fails if any remaining listener is the view's report listener still pointing at the
        // closed view instance.
        for (Object listener : (List) listeners.get(CodeCoverageReportManager.getInstance()))
            assertFalse(listener instanceof CodeCoverageView.CoverageReportListener
                && ((CodeCoverageView.CoverageReportListener) listener).codeCoverageView == view);
    }

    /** The view opens again without an error after it was closed with no row of its tree expanded. */
    @Test
    public void viewReopensAfterClosingUnexpanded() throws Exception
    {
        ICompilationUnit main = createMain("covreopen");
        long start = System.currentTimeMillis();
        new CodeCoverageShortcut().searchAndLaunch(new Object[] { main }, ILaunchManager.RUN_MODE, false);
        waitForReportAfter(start);
        IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
        IViewPart view = page.showView(CodeCoverageView.VIEW_ID);
        // Draining pending events lets the view build its tree before it is hidden, with no row
        // expanded.
        while (Display.getCurrent().readAndDispatch()) {}
        page.hideView(view);

        final List errors = new ArrayList();
        // Collects the exceptions of error statuses logged while the view reopens; any entry fails
        // the test.
        ILogListener listener = (status, plugin) -> { if (status.getSeverity() == IStatus.ERROR) errors.add(status.getException()); };
        Platform.addLogListener(listener);
        try
        {
            page.showView(CodeCoverageView.VIEW_ID);
            while (Display.getCurrent().readAndDispatch()) {}
        }
        finally
        {
            // Removed in finally so the listener never outlives this test, even when showView
            // throws.
            Platform.removeLogListener(listener);
        }
        assertTrue(errors.toString(), errors.isEmpty());
    }

    /** Show Code Coverage puts the coverage column on the open Java editor; it tells the coverage of the line under the mouse. */
    @Test
    public void rulerShowsLineCoverage() throws Exception
    {
        ICompilationUnit main = createMain("covruler");
        long start = System.currentTimeMillis();
        new CodeCoverageShortcut().searchAndLaunch(new Object[] { main }, ILaunchManager.RUN_MODE, false);
        waitForReportAfter(start);

        final IEditorPart editor = JavaUI.openInEditor(main);
        // The action's argument is an empty anonymous Action.
        new ShowCodeCoverageAction().run(new Action() {});
        waitUntil(() -> CodeCoverageUtils.hasCoverageRuler(editor));
        assertTrue(CodeCoverageUtils.hasCoverageRuler(editor));

        // The editor's vertical ruler is reached through CodeCoverageUtils.invoke with the method
        // name getVerticalRuler.
        CompositeRuler ruler = (CompositeRuler) CodeCoverageUtils.invoke(editor, "getVerticalRuler");
        Control column = null;
        // Keeps the control of the last coverage column among the ruler's decorators; it stays
        // null if there is none.
        for (Iterator i = ruler.getDecoratorIterator(); i.hasNext();)
        {
            IVerticalRulerColumn next = (IVerticalRulerColumn) i.next();
            if (next instanceof CodeCoverageRulerColumn) column = next.getControl();
        }
        // The text widget maps a line of the editor to a pixel height for the synthetic mouse
        // event.
        StyledText text = ruler.getTextViewer().getTextWidget();
        // Run without arguments, the main class takes the other branch.
        assertEquals("The line was not executed", toolTipAt(column, text, "taken\")"));
        assertEquals("The line was executed", toolTipAt(column, text, "other\")"));
        new ShowCodeCoverageAction().run(new Action() {});
    }

    private static String toolTipAt(Control column, StyledText text, String lineText)
    {
        Event event = new Event();
        event.y = text.getLinePixel(MAIN.substring(0, MAIN.indexOf(lineText)).split("\n", -1).length - 1) + 1;
        // A synthetic MouseMove makes the column set its tooltip for the line under y.
        column.notifyListeners(SWT.MouseMove, event);
        return column.getToolTipText();
    }

    /** The view's Preferences... page, and its data locations page, open from their plugin.xml ids. */
    @Test
    public void preferencePagesOpen() throws Exception
    {
        assertTrue(openPage(CodeProCoverageUIPlugin.MAIN_PREFERENCE_PAGE_ID) instanceof CodeCoverageMainPreferencePage);
        assertTrue(openPage("com.lanrivia.assist.eclipse.coverage.ui.dataLocationsPreferencePage") instanceof CodeCoverageDataLocationsPreferencePage);
    }

    private static Object openPage(String id)
    {
        // Opens the preferences dialog on that page alone, with no parent shell.
        PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(null, id, new String[] { id }, null);
        // Without blocking, open returns at once, so the selected page can be read before the
        // dialog is closed.
        dialog.setBlockOnOpen(false);
        dialog.open();
        Object page = dialog.getSelectedPage();
        dialog.close();
        return page;
    }

    /** When a coverage launch ends, the status handler refreshes the project that holds a report file. */
    @Test
    public void completionRefreshesReportProject() throws Exception
    {
        IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("covreport");
        if (!project.exists()) project.create(null);
        project.open(null);
        // The file is written through java.io, so the workspace does not know of it until the
        // project is refreshed.
        File report = project.getLocation().append("r/coverage.txt").toFile();
        report.getParentFile().mkdirs();
        Files.write(report.toPath(), "coverage".getBytes(StandardCharsets.US_ASCII));

        // The configuration is never launched; it only carries the report path the status handler
        // reads.
        ILaunchConfigurationWorkingCopy configuration = DebugPlugin.getDefault().getLaunchManager()
            .getLaunchConfigurationType(EmmaLaunchConfigurationConstants.ID_EMMA_LAUNCH_CONFIG).newInstance(null, "covreport");
        configuration.setAttribute(EmmaLaunchConfigurationConstants.ATTR_EMMA_FULL_TEXT_REPORT_FILE, report.getPath());
        IStatus status = new Status(IStatus.INFO, CodeProCoveragePlugin.PLUGIN_ID,
            EmmaLaunchConfigurationConstants.STATUS_CODE_COVERAGE_COMPLETE, "Code coverage complete.", null);
        // The debug plugin finds the handler registered for this status's plugin id and code, and
        // the test calls it directly as a coverage launch's end would.
        DebugPlugin.getDefault().getStatusHandler(status).handleStatus(status, configuration);

        final IFile file = project.getFile("r/coverage.txt");
        // The refresh can finish later, so the test waits until the workspace sees the file.
        waitUntil(() -> file.exists());
        assertTrue(file.exists());
    }
}
