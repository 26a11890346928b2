/*
 * Each test builds a project through SimilarCodeViewTest's helpers with two copies of a static
 * compute method, finds the similar code, takes the IdenticalStaticMethodsPossibility detected for
 * the first match, performs it as a MultiFileRefactoring and then reads the changed sources. The
 * cases cover redirected callers, annotated methods, two classes named A in different packages,
 * and the default package. tearDown deletes the shared project after each test.
 */
package com.lanrivia.eclipse.analysis.similarcode.refactoring.integration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.lanrivia.cpminer.database.CPMinerSequence;
import com.lanrivia.eclipse.analysis.similarcode.database.SCSequence;
import com.lanrivia.eclipse.analysis.similarcode.refactoring.ast.AstParser;
import com.lanrivia.eclipse.analysis.similarcode.refactoring.detector.Possibility;
import com.lanrivia.eclipse.analysis.similarcode.refactoring.detector.RefactoringPossibilitiesDetector;
import com.lanrivia.eclipse.analysis.similarcode.refactoring.possibility.IdenticalStaticMethodsPossibility;
import com.lanrivia.eclipse.analysis.similarcode.ui.tests.SimilarCodeViewTest;

import java.util.Iterator;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.ltk.core.refactoring.CheckConditionsOperation;
import org.eclipse.ltk.core.refactoring.PerformRefactoringOperation;
import org.junit.After;
import org.junit.Test;

/**
 * Merges two identical static methods found as similar code, as the compare editor's Refactor
 * button does through the refactoring wizard.
 */
public class MultiFileRefactoringTest {

	/**
	 * A package-private static method whose body is SimilarCodeViewTest.BLOCK, so the copies
	 * placed in two classes are identical.
	 */
	private static String method() {
		return "    static int compute(int[] values) {\n" + SimilarCodeViewTest.BLOCK + "    }\n";
	}

	@After
	public void tearDown() throws Exception {
		SimilarCodeViewTest.deleteProject();
	}

	@Test
	public void mergingIdenticalStaticMethodsKeepsOneAndRedirectsTheCallers() throws Exception {
		// C calls B.compute, giving the refactoring a caller to redirect.
		SimilarCodeViewTest.createProject(new String[][] {
				{ "A", "package p;\n\npublic class A {\n" + method() + "}\n" },
				{ "B", "package p;\n\npublic class B {\n" + method() + "}\n" },
				{ "C", "package p;\n\npublic class C {\n    int run() {\n        return B.compute(new int[] { 1 });\n    }\n}\n" } });
		PerformRefactoringOperation operation = mergeFoundMethods();
		assertFalse(operation.getConditionStatus().hasFatalError());

		String a = read("A"), b = read("B"), c = read("C");
		// the first variant keeps the method of the first location and deletes the other
		assertTrue(a + b, a.contains("compute(") != b.contains("compute("));
		// Whichever class kept compute, C must now call it through that class.
		String kept = a.contains("compute(") ? "A" : "B";
		assertTrue(c, c.contains(kept + ".compute("));
		// Counts occurrences by splitting: one occurrence gives two parts, so length - 1 is 1; the
		// kept method must also read public static int compute, though both copies were written
		// without public.
		assertEquals(1, (a + b).split("public static int compute\\(").length - 1);
	}

	@Test
	public void mergingAnnotatedStaticMethodsMakesTheKeptOnePublic() throws Exception {
		String annotated = "    @SuppressWarnings(\"all\")\n" + method();
		SimilarCodeViewTest.createProject(new String[][] {
				{ "A", "package p;\n\npublic class A {\n" + annotated + "}\n" },
				{ "B", "package p;\n\npublic class B {\n" + annotated + "}\n" } });
		assertFalse(mergeFoundMethods().getConditionStatus().hasFatalError());

		String both = read("A") + read("B");
		assertEquals(both, 1, both.split("static int compute\\(").length - 1);
		// Exactly one compute is left, and public is placed before the annotation, as the text
		// public @SuppressWarnings shows.
		assertTrue(both, both.contains("public @SuppressWarnings"));
	}

	@Test
	public void mergingMethodsOfSameNamedClassesChangesEachFile() throws Exception {
		// Both copies are public here, so visibility plays no part in what this test checks.
		String method = method().replace("static", "public static");
		SimilarCodeViewTest.createProject(new String[][] {
				{ "A", "package p;\n\npublic class A {\n" + method + "}\n" },
				{ "C", "package p;\n\npublic class C {\n    int run() {\n        return q.A.compute(new int[] { 1 });\n    }\n}\n" } });
		// q.A is added after the project is built, so p.A and q.A share a simple name; C refers to
		// q.A by its qualified name.
		JavaCore.create(SimilarCodeViewTest.project).getPackageFragmentRoot(SimilarCodeViewTest.project)
				.createPackageFragment("q", true, null)
				.createCompilationUnit("A.java", "package q;\n\npublic class A {\n" + method + "}\n", true, null);
		assertFalse(mergeFoundMethods().getConditionStatus().hasFatalError());

		IFile qa = SimilarCodeViewTest.project.getFile("q/A.java");
		String p = read("A"), q = new String(qa.getContents().readAllBytes(), qa.getCharset());
		assertTrue(p + q, p.contains("compute(") != q.contains("compute("));
		// One of the two files lost compute, and each still starts with its own package
		// declaration, so each change went to the right file despite the equal class names.
		assertTrue(p + q, p.startsWith("package p;") && q.startsWith("package q;"));
	}

	@Test
	public void mergingStaticMethodsOfTheDefaultPackageAddsNoImport() throws Exception {
		// An empty project is made first; its units go into the default package, the fragment with
		// the empty name under the project root.
		SimilarCodeViewTest.createProject(new String[0][]);
		IPackageFragment pack = JavaCore.create(SimilarCodeViewTest.project)
				.getPackageFragmentRoot(SimilarCodeViewTest.project).getPackageFragment("");
		pack.createCompilationUnit("A.java", "public class A {\n" + method() + "}\n", true, null);
		pack.createCompilationUnit("B.java", "public class B {\n" + method() + "}\n", true, null);
		pack.createCompilationUnit("C.java", "public class C {\n    int run() {\n        return B.compute(new int[] { 1 });\n    }\n}\n", true, null);
		assertFalse(mergeFoundMethods().getConditionStatus().hasFatalError());

		IFile file = SimilarCodeViewTest.project.getFile("C.java");
		String c = new String(file.getContents().readAllBytes(), file.getCharset());
		// A class in the default package cannot be imported in Java, so C must reach compute
		// through a class name and with no import.
		assertTrue(c, c.contains(".compute(") && !c.contains("import"));
	}

	/** Finds the similar code and performs the merge of identical static methods found in it. */
	private static PerformRefactoringOperation mergeFoundMethods() throws Exception {
		// Only the first match's sequences are used; the copy into an SCSequence array needs each
		// element to be an SCSequence at runtime, else arraycopy throws ArrayStoreException.
		CPMinerSequence[] found = SimilarCodeViewTest.findSimilarCode().getMatches()[0].getSequences();
		SCSequence[] sequences = new SCSequence[found.length];
		System.arraycopy(found, 0, sequences, 0, found.length);
		// the parser caches trees by unit handle; earlier tests left trees of other A and B classes
		AstParser.clearCache();
		Possibility merge = null;
		// If several identical-static-methods possibilities are detected, the last one in
		// iteration order is kept.
		for (Iterator e = new RefactoringPossibilitiesDetector().detectPossibilities(sequences).iterator(); e.hasNext();) {
			Possibility p = (Possibility) e.next();
			if (p instanceof IdenticalStaticMethodsPossibility)
				merge = p;
		}
		assertNotNull(merge);
		MultiFileRefactoring refactoring = new MultiFileRefactoring();
		refactoring.setPossibility(merge);
		// ALL_CONDITIONS checks initial and final conditions before the change is performed, and
		// running it through the workspace makes all file changes one workspace operation.
		PerformRefactoringOperation operation = new PerformRefactoringOperation(refactoring, CheckConditionsOperation.ALL_CONDITIONS);
		ResourcesPlugin.getWorkspace().run(operation, null);
		// Returned so callers can check the condition status for fatal errors.
		return operation;
	}

	/**
	 * Reads p/<name>.java decoded with the file's own charset.
	 */
	private static String read(String name) throws Exception {
		IFile file = SimilarCodeViewTest.project.getFile("p/" + name + ".java");
		return new String(file.getContents().readAllBytes(), file.getCharset());
	}
}
