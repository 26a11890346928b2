package com.lanrivia.assist.eclipse.coverage.tests;

import static com.lanrivia.assist.eclipse.coverage.tests.CoverageProjects.lineOf;
import static com.lanrivia.assist.eclipse.coverage.tests.CoverageProjects.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanrivia.assist.eclipse.coverage.model.CodeCoverageReport;
import com.lanrivia.assist.eclipse.coverage.model.CodeCoverageReportManager;
import com.lanrivia.assist.eclipse.coverage.model.CompilationUnitCodeCoverage;
import com.lanrivia.assist.eclipse.coverage.model.LineCodeCoverage;
import com.lanrivia.assist.eclipse.coverage.model.MethodCodeCoverage;
import com.lanrivia.assist.eclipse.coverage.preferences.CodeCoveragePreferences;
import com.lanrivia.assist.eclipse.coverage.reports.HTMLCoverageReportWriter;
import com.lanrivia.assist.eclipse.coverage.util.ProjectUtilities;
import com.vladium.emma.data.DataFactory;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.launching.IJavaLaunchConfigurationConstants;
import org.junit.Test;

public class CodeCoverageTest
{
    private static final String EMMA_LAUNCH = "com.lanrivia.assist.eclipse.coverage.launching.emma";

    private final CodeCoverageReportManager manager = CodeCoverageReportManager.getInstance();

    /** Waits for the report that a run started at the given time registers, and answers it. */
    private CodeCoverageReport reportAfter(final long start)
    {
        waitUntil(() -> manager.getCurrentReport() != null && manager.getCurrentReport().getReportTime() >= start);
        return manager.getCurrentReport();
    }

    private static int coveredMethods(CodeCoverageReport report, String name)
    {
        for (MethodCodeCoverage method : report.getMethodCoverages())
            if (method.getName().equals(name)) return method.getCoveredMethodCount();
        throw new AssertionError("no method " + name);
    }

    /**
     * A coverage launch runs the main class under emmarun and registers its session: the taken branch is
     * covered, the other is not, per method and per line. Main sits in the project's second output folder,
     * which emmarun finds only if the class path is joined with the platform's path separator.
     */
    @Test
    public void coverageLaunchReportsTakenBranch() throws Exception
    {
        IJavaProject project = CoverageProjects.create("covrun");
        long start = System.currentTimeMillis();
        CoverageProjects.launch(project, EMMA_LAUNCH, "x");
        CodeCoverageReport report = reportAfter(start);

        assertEquals(project.getElementName() + ".Main", report.getName());
        assertEquals(1, coveredMethods(report, "taken"));
        assertEquals(0, coveredMethods(report, "other"));
        assertEquals(1, coveredMethods(report, "work"));
        CompilationUnitCodeCoverage unit = report.getCodeCoverage(CoverageProjects.main(project));
        assertTrue(unit.getLineCoverage(lineOf("println(\"taken\")")).isFullyCovered());
        assertTrue(unit.getLineCoverage(lineOf("println(\"other\")")).isNotCovered());
        LineCodeCoverage ternary = unit.getLineCoverage(lineOf("? 1 : 2"));
        assertTrue(ternary.isPartiallyCovered());
        assertTrue(ternary.getPartialCoveredBlocks() > 0 && ternary.getPartialCoveredBlocks() < ternary.getPartialTotalBlocks());
        assertTrue(ternary.getDescription(), ternary.getDescription().endsWith(" basic blocks executed)"));

        // The HTML report of the session names the class with its coverage.
        File html = new File(Files.createTempDirectory("cov").toFile(), "index.html");
        new HTMLCoverageReportWriter(report, html).writeReport();
        String text = new String(Files.readAllBytes(html.toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(text, text.contains("Main.java") && text.contains("%"));
    }

    /**
     * An instrumented project run as a plain Java application leaves coverage data that is merged into a
     * session when the launch ends. Both output folders are instrumented, which needs the -ip list joined
     * with the platform's path separator.
     */
    @Test
    public void instrumentedRunIsMergedIntoSession() throws Exception
    {
        IJavaProject project = CoverageProjects.create("covinst");
        ProjectUtilities.setHasCodeCoverageNature(project.getProject(), true);
        project.getProject().build(IncrementalProjectBuilder.FULL_BUILD, null);
        assertTrue(isInstrumented(project, "bin/covinst/Util.class"));
        assertTrue(isInstrumented(project, "bin2/covinst/Main.class"));

        long start = System.currentTimeMillis();
        CoverageProjects.launch(project, IJavaLaunchConfigurationConstants.ID_JAVA_APPLICATION, "");
        CodeCoverageReport report = reportAfter(start);
        assertEquals(project.getElementName() + ".Main", report.getName());
        assertEquals(0, coveredMethods(report, "taken"));
        assertEquals(1, coveredMethods(report, "other"));
        assertFalse(project.getProject().getLocation().append("coverage.ec").toFile().exists());

        ProjectUtilities.setHasCodeCoverageNature(project.getProject(), false);
        assertFalse(project.getProject().hasNature("com.lanrivia.assist.eclipse.coverage.codeCoverageNature"));
    }

    /** Turning coverage off rebuilds the project, so its classes are there again, without instrumentation. */
    @Test
    public void removingNatureRebuildsPlainClasses() throws Exception
    {
        IJavaProject project = CoverageProjects.create("covoff");
        ProjectUtilities.setHasCodeCoverageNature(project.getProject(), true);
        project.getProject().build(IncrementalProjectBuilder.FULL_BUILD, null);
        assertTrue(isInstrumented(project, "bin2/covoff/Main.class"));

        ProjectUtilities.setHasCodeCoverageNature(project.getProject(), false);
        assertFalse(isInstrumented(project, "bin2/covoff/Main.class"));
    }

    private static boolean isInstrumented(IJavaProject project, String classFile) throws Exception
    {
        byte[] bytes = Files.readAllBytes(project.getProject().getLocation().append(classFile).toFile().toPath());
        // EMMA adds the method $VRi that registers the class's coverage array.
        return new String(bytes, StandardCharsets.ISO_8859_1).contains("$VRi");
    }

    /** A file EMMA cannot read is an invalid report, which loads empty. */
    @Test
    public void unreadableReportIsInvalid() throws Exception
    {
        File file = new File(Files.createTempDirectory("cov").toFile(), "bad-1000.es");
        Files.write(file.toPath(), "not coverage data".getBytes(StandardCharsets.US_ASCII));
        CodeCoverageReport report = new CodeCoverageReport(file);
        assertTrue(report.isInvalid());
        assertEquals(0, report.getProjectCoverages().length);
        assertTrue(report.isInvalid());
    }

    /** A report file whose name has a '-' but no time after it is registered under its whole name. */
    @Test
    public void reportWithoutTimeIsNamedByFile() throws Exception
    {
        File file = CodeCoverageReportManager.REPORT_DIRECTORY_PATH.append("nightly-run.es").toFile();
        file.getParentFile().mkdirs();
        DataFactory.persist(DataFactory.newCoverageData(), file, false);
        manager.addCodeCoverageReport(file.getPath());
        CodeCoverageReport report = manager.getCodeCoverageReport("nightly-run.es");
        try
        {
            assertEquals("nightly-run", report.getName());
            assertEquals(file.lastModified(), report.getReportTime());
        }
        finally
        {
            manager.removeCodeCoverageReport(report);
        }
    }

    /** Adding a known report file again replaces its report and keeps the file. */
    @Test
    public void readdedReportKeepsItsFile() throws Exception
    {
        File file = CodeCoverageReportManager.REPORT_DIRECTORY_PATH.append("t.Again-1000.es").toFile();
        file.getParentFile().mkdirs();
        DataFactory.persist(DataFactory.newCoverageData(), file, false);
        manager.addCodeCoverageReport(file.getPath());
        manager.addCodeCoverageReport(file.getPath());
        CodeCoverageReport report = manager.getCodeCoverageReport("t.Again-1000.es");
        try
        {
            assertTrue(file.exists());
            assertEquals(1, manager.getCodeCoverageReportSeries(report).getCodeCoverageReportCount());
        }
        finally
        {
            manager.removeCodeCoverageReport(report);
        }
    }

    /** Lowering the history count deletes the oldest reports of each series beyond it. */
    @Test
    public void historyCountTrimsOldestReports() throws Exception
    {
        File directory = CodeCoverageReportManager.REPORT_DIRECTORY_PATH.toFile();
        directory.mkdirs();
        for (int time = 1000; time <= 3000; time += 1000)
        {
            File file = new File(directory, "t.Trim-" + time + ".es");
            DataFactory.persist(DataFactory.newCoverageData(), file, false);
            manager.addCodeCoverageReport(file.getPath());
        }
        CodeCoveragePreferences.getDefault().setVersionHistoryCount(2);
        try
        {
            CodeCoverageReport[] left = manager.getCodeCoverageReportSeries(manager.getCodeCoverageReport("t.Trim-3000.es"))
                .getCodeCoverageReports(CodeCoverageReport.SORT_BY_TIME);
            assertEquals(2, left.length);
            assertEquals(3000, left[0].getReportTime());
            assertEquals(2000, left[1].getReportTime());
            assertFalse(new File(directory, "t.Trim-1000.es").exists());
        }
        finally
        {
            CodeCoveragePreferences.getDefault().setVersionHistoryCount(5);
        }
    }

    /** The report before a given one is taken from that report's series, whichever report is current. */
    @Test
    public void precedingReportFollowsTheGivenReport() throws Exception
    {
        File directory = CodeCoverageReportManager.REPORT_DIRECTORY_PATH.toFile();
        directory.mkdirs();
        for (String name : new String[] { "t.Prev-1000.es", "t.Prev-2000.es", "t.Other-1000.es" })
        {
            File file = new File(directory, name);
            DataFactory.persist(DataFactory.newCoverageData(), file, false);
            manager.addCodeCoverageReport(file.getPath());
        }
        CodeCoverageReport newer = manager.getCodeCoverageReport("t.Prev-2000.es");
        CodeCoverageReport older = manager.getCodeCoverageReport("t.Prev-1000.es");
        try
        {
            assertEquals(older, manager.getPrecedingReport(newer));
        }
        finally
        {
            manager.removeCodeCoverageReports(new CodeCoverageReport[] { newer, older, manager.getCodeCoverageReport("t.Other-1000.es") });
        }
    }

    /** The inclusion and exclusion lists make one EMMA filter, with a comma between the groups only when both have patterns. */
    @Test
    public void filtersMakeEmmaFilter() throws Exception
    {
        IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("covfilter");
        if (!project.exists()) project.create(null);
        project.open(null);
        ProjectUtilities.setFilters(project, new String[] { "a.*" }, new String[] { "b.*", "c.*" });
        assertEquals("+a.*,-b.*,-c.*", ProjectUtilities.getEmmaFilter(project));
        assertArrayEquals(new String[] { "b.*", "c.*" }, ProjectUtilities.getExclusionList(project));
        ProjectUtilities.setFilters(project, new String[0], new String[] { "b.*" });
        assertEquals("-b.*", ProjectUtilities.getEmmaFilter(project));
    }
}
