/*
 * Runs the similar-code analysis on a fresh Java project whose classes A and B share the
 * seven-line BLOCK, and checks the result set, its export and re-import, and the HTML report. Each
 * test starts from createProject, calls analyze on the project or on one unit, and reads the
 * single result set the results manager then holds. deleteProject empties that manager and removes
 * the project, so every test starts from the same state. Further tests add a class C or an enum E
 * to see how a split statement and a copy inside an enum constant body are handled.
 */
package com.lanrivia.eclipse.analysis.similarcode.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanrivia.eclipse.analysis.similarcode.SimilarCodeAnalysisFacade;
import com.lanrivia.eclipse.analysis.similarcode.core.SimilarCodeMatch;
import com.lanrivia.eclipse.analysis.similarcode.core.SimilarCodeResultSet;
import com.lanrivia.eclipse.analysis.similarcode.core.SimilarCodeResultsManager;
import com.lanrivia.eclipse.analysis.similarcode.parameters.HighLevelParameters;
import com.lanrivia.eclipse.analysis.similarcode.pres_model.SCMatchPresentation;
import com.lanrivia.eclipse.analysis.similarcode.pres_model.SCResultSetPresentation;
import com.lanrivia.eclipse.analysis.similarcode.pres_model.SCSequencePresentation;
import com.lanrivia.eclipse.analysis.similarcode.requests.AnalysisItem;
import com.lanrivia.eclipse.analysis.similarcode.requests.AnalysisItemFactoriesRegistry;
import com.lanrivia.eclipse.analysis.similarcode.requests.SimilarCodeRequest;

import com.lanrivia.eclipse.analysis.similarcode.external.ImportingResult;
import com.lanrivia.eclipse.analysis.similarcode.external.SimilarCodeExternalizingFacade;
import com.lanrivia.eclipse.analysis.similarcode.writer.HTMLSimilarCodeReportWriter;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.launching.JavaRuntime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class SimilarCodeAnalysisTest {

	/** Six statements, copied into two classes below some lines of their own. */
	static final String BLOCK =
		"        int total = 0;\n" +
		"        for (int i = 0; i < values.length; i++) {\n" +
		"            total = total + values[i] * 2;\n" +
		"        }\n" +
		"        String text = \"sum\" + total;\n" +
		"        System.out.println(text.trim().toUpperCase());\n" +
		"        return total - values.length;\n";

	/**
	 * Created anew by createProject for each test and deleted by deleteProject.
	 */
	private IProject project;
	/**
	 * Package p, kept so tests can add units such as C.java and E.java or fetch B.java.
	 */
	private IPackageFragment pack;

	@Before
	public void createProject() throws Exception {
		// The project gets the Java nature and a classpath of the project root as source folder
		// plus the default JRE, so package p sits directly under the project and its units compile
		// against the JRE.
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		project = workspace.getRoot().getProject("similar");
		project.create(null);
		project.open(null);
		IProjectDescription description = project.getDescription();
		description.setNatureIds(new String[] { JavaCore.NATURE_ID });
		project.setDescription(description, null);
		IJavaProject javaProject = JavaCore.create(project);
		javaProject.setRawClasspath(new IClasspathEntry[] { JavaCore.newSourceEntry(project.getFullPath()),
				JavaRuntime.getDefaultJREContainerEntry() }, null);
		pack = javaProject.getPackageFragmentRoot(project).createPackageFragment("p", true, null);
		pack.createCompilationUnit("A.java", "package p;\n\npublic class A {\n    int a(int[] values) {\n" + BLOCK + "    }\n}\n", true, null);
		pack.createCompilationUnit("B.java", "package p;\n\npublic class B {\n    String name;\n\n    void other() {\n        name = \"b\";\n    }\n\n    int b(int[] values) {\n" + BLOCK + "    }\n}\n", true, null);
	}

	@After
	public void deleteProject() throws Exception {
		// Emptying the manager keeps analyze's check for exactly one result set valid in the next
		// test, and deleting the project frees the name similar for the next createProject.
		SimilarCodeResultsManager.getInstance().removeAllResultSets();
		project.delete(true, null);
	}

	private SimilarCodeResultSet analyze(Object element) throws Exception {
		// The registry turns the given project or compilation unit into an AnalysisItem; the
		// request runs with default parameters and no progress reporting.
		AnalysisItem item = AnalysisItemFactoriesRegistry.INSTANCE.createItem(element);
		SimilarCodeAnalysisFacade.runAnalysis(new SimilarCodeRequest(new AnalysisItem[] { item }, new HighLevelParameters()),
				new NullProgressMonitor());
		SimilarCodeResultSet[] results = SimilarCodeResultsManager.getInstance().getResults();
		// The manager is empty when each test starts and analyze runs once, so exactly one result
		// set is expected.
		assertEquals(1, results.length);
		return results[0];
	}

	@Test
	public void findsTheCopiedBlockInBothClasses() throws Exception {
		SimilarCodeResultSet resultSet = analyze(project);

		// One group is expected: the copy of BLOCK in a() and in b().
		SimilarCodeMatch[] matches = resultSet.getMatches();
		assertEquals(1, matches.length);
		SCMatchPresentation match = new SCResultSetPresentation(resultSet).getMatchPresentation(matches[0]);
		SCSequencePresentation[] sequences = match.getSequencePresentations();
		assertEquals(2, sequences.length);
		List found = new ArrayList();
		// getStartLine counts from zero, so startLine + 1 is the first line counted from 1 and
		// startLine + lineCount the last: for A, startLine 3 and lineCount 9 give 4-12.
		for (int i = 0; i < sequences.length; i++)
			found.add(sequences[i].getFile().getName() + ":" + (sequences[i].getStartLine() + 1) + "-"
					+ (sequences[i].getStartLine() + sequences[i].getLineCount()));
		// Sorting makes the check independent of the order of the sequences in the match.
		Collections.sort(found);
		// Lines counted from 1: the whole methods a() and b(), completed to their braces.
		assertEquals("[A.java:4-12, B.java:10-18]", found.toString());
	}

	/**
	 * Lists each match's file:startLine+lineCount entries, sorted within the match, with the raw
	 * zero-based start line; result sets with the same groups in the same match order give equal
	 * strings.
	 */
	private static String describe(SimilarCodeResultSet resultSet) {
		List groups = new ArrayList();
		SimilarCodeMatch[] matches = resultSet.getMatches();
		SCResultSetPresentation presentation = new SCResultSetPresentation(resultSet);
		for (int i = 0; i < matches.length; i++) {
			SCSequencePresentation[] sequences = presentation.getMatchPresentation(matches[i]).getSequencePresentations();
			List found = new ArrayList();
			for (int j = 0; j < sequences.length; j++)
				found.add(sequences[j].getFile().getName() + ":" + sequences[j].getStartLine() + "+" + sequences[j].getLineCount());
			Collections.sort(found);
			groups.add(found.toString());
		}
		return groups.toString();
	}

	@Test
	public void exportThenImportGivesTheSameGroups() throws Exception {
		SimilarCodeResultSet resultSet = analyze(project);
		// The result set goes to a temporary file and is read back; the import must report no
		// problems and describe the same groups.
		File file = File.createTempFile("result", ".similarcode");
		SimilarCodeExternalizingFacade.exportResultSet(resultSet, file);
		ImportingResult imported = SimilarCodeExternalizingFacade.importResultSet(file);
		assertFalse(imported.hasProblems());
		assertEquals(describe(resultSet), describe(imported.getResultSet()));
		file.delete();
	}

	@Test
	public void theHtmlReportNamesBothFiles() throws Exception {
		File file = File.createTempFile("report", ".html");
		new HTMLSimilarCodeReportWriter(file).writeReport(analyze(project));
		String html = new String(Files.readAllBytes(file.toPath()));
		assertTrue(html.contains("A.java"));
		assertTrue(html.contains("B.java"));
		file.delete();
	}

	@Test
	public void theHtmlReportGivesTheLineRangeSmallestFirst() throws Exception {
		pack.createCompilationUnit("C.java", "package p;\n\npublic class C {\n    int c(int[] values) {\n"
				+ BLOCK.replace("\"sum\" + total", "\"sum\"\n            + total") + "    }\n}\n", true, null);
		File file = File.createTempFile("report", ".html");
		new HTMLSimilarCodeReportWriter(file).writeReport(analyze(project));
		String html = new String(Files.readAllBytes(file.toPath()));
		file.delete();
		// The report must show that range as 9..10, lower line first; the whole html is the
		// failure message.
		assertTrue(html, html.contains(">9..10<"));
	}

	@Test
	public void aCopyInAnEnumConstantBodyIsFound() throws Exception {
		// Here BLOCK sits in a method inside the body of enum constant ONE, and that copy must
		// still appear in some group.
		pack.createCompilationUnit("E.java", "package p;\n\npublic enum E {\n    ONE {\n        int e(int[] values) {\n" + BLOCK + "        }\n    };\n}\n", true, null);
		String groups = describe(analyze(project));
		assertTrue(groups, groups.contains("E.java"));
	}

	@Test
	public void aClassWithoutCopiesGivesNoMatch() throws Exception {
		// B.java alone holds a single copy of BLOCK, so analyzing only that unit must give a
		// result set without matches.
		assertTrue(analyze(pack.getCompilationUnit("B.java")).getMatches().length == 0);
	}
}
