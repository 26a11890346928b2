/*
 * Opens the similar-code compare editor on the first match found in SimilarCodeViewTest's project
 * and inspects its TextMergeViewer: which side shows which class, what each token diff covers, and
 * how Next and Previous Difference step through line and token diffs. setUp finds the viewer by
 * searching the widgets of the workbench shell; tearDown deletes the project.
 */
package com.lanrivia.eclipse.analysis.similarcode.ui.editors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.lanrivia.eclipse.analysis.similarcode.core.SimilarCodeMatch;
import com.lanrivia.eclipse.analysis.similarcode.core.SimilarCodeResultSet;
import com.lanrivia.eclipse.analysis.similarcode.ui.SimilarCodeUIFacade;
import com.lanrivia.eclipse.analysis.similarcode.ui.tests.SimilarCodeViewTest;

import java.util.Iterator;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IEditorPart;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Opens the compare editor on the match found in the two classes and reads its diffs.
 */
public class SimilarCodeEditorTest {

	/**
	 * Set by setUp; the tests read its diff lists and current diff directly.
	 */
	private TextMergeViewer viewer;

	@Before
	public void setUp() throws Exception {
		SimilarCodeViewTest.createProject();
		SimilarCodeResultSet resultSet = SimilarCodeViewTest.findSimilarCode();
		SimilarCodeMatch match = resultSet.getMatches()[0];
		// OPEN_ACTIVATE makes the editor the active one, which the getActiveEditor check below
		// relies on.
		SimilarCodeUIFacade.openPreviewEditor(SimilarCodeViewTest.page, match, resultSet, SimilarCodeUIFacade.OPEN_ACTIVATE);
		SimilarCodeViewTest.flush();
		IEditorPart editor = SimilarCodeViewTest.page.getActiveEditor();
		assertTrue(String.valueOf(editor), editor instanceof SimilarCodeEditor);
		viewer = findViewer(SimilarCodeViewTest.page.getWorkbenchWindow().getShell());
		assertNotNull(viewer);
	}

	@After
	public void tearDown() throws Exception {
		SimilarCodeViewTest.deleteProject();
	}

	/**
	 * Depth-first search of the widget tree; the first ViewerFocusComposite found supplies the
	 * viewer, and null means none in this subtree.
	 */
	private static TextMergeViewer findViewer(Composite composite) {
		if (composite instanceof ViewerFocusComposite)
			return (TextMergeViewer) ((ViewerFocusComposite) composite).viewer;
		for (Control child : composite.getChildren())
			if (child instanceof Composite) {
				TextMergeViewer found = findViewer((Composite) child);
				if (found != null)
					return found;
			}
		return null;
	}

	@Test
	public void theEditorShowsBothFilesWithTheRenamedTokenAsADifference() throws Exception {
		// the sides show A and B, in the order of the match's sequences
		int a = viewer.getSourceViewer(VV.LEFT).getDocument().get().contains("class A") ? VV.LEFT : VV.RIGHT;
		// a is whichever side shows A and 1 - a is taken as the other side, so the checks hold for
		// either placement.
		assertTrue(viewer.getSourceViewer(a).getDocument().get().contains("class A"));
		assertTrue(viewer.getSourceViewer(1 - a).getDocument().get().contains("class B"));

		// the differing lines hold token diffs, and every token diff is the renamed identifier
		int tokens = 0;
		for (Iterator e = viewer.fChangeDiffs.iterator(); e.hasNext();) {
			TextMergeViewer.Diff diff = (TextMergeViewer.Diff) e.next();
			if (diff.fDiffs == null)
				continue;
			for (Iterator t = diff.fDiffs.iterator(); t.hasNext();) {
				TextMergeViewer.Diff token = (TextMergeViewer.Diff) t.next();
				// On A's side each token reads total, on B's side sum.
				assertEquals("total", text(viewer, a, token));
				assertEquals("sum", text(viewer, 1 - a, token));
				tokens++;
			}
		}
		// Fails if no token diffs exist at all; the editor must also start with its first change
		// diff selected.
		assertTrue(tokens > 0);
		assertEquals(viewer.fChangeDiffs.get(0), viewer.fCurrentDiff);
	}

	@Test
	public void nextDifferenceGoesToTheFirstTokenDiffAndWrapsAround() throws Exception {
		// Clearing the current diff makes Next start from the beginning.
		viewer.setCurrentDiff2(null, false);
		new NextDiffAction(viewer).run();
		TextMergeViewer.Diff first = viewer.fCurrentDiff;
		assertTrue(first.fIsToken);
		new PreviousDiffAction(viewer).run(); // wraps to the last difference
		new NextDiffAction(viewer).run(); // and round again to the first
		assertSame(first, viewer.fCurrentDiff);
	}

	@Test
	public void nextDifferenceFromALineDiffGoesToItsOwnFirstTokenDiff() throws Exception {
		TextMergeViewer.Diff line = null;
		int lines = 0;
		for (Iterator e = viewer.fChangeDiffs.iterator(); e.hasNext();) {
			TextMergeViewer.Diff diff = (TextMergeViewer.Diff) e.next();
			// Short-circuit evaluation moves the counter only for diffs that hold token diffs, so
			// line ends up as the second such diff.
			if (diff.fDiffs != null && !diff.fDiffs.isEmpty() && ++lines == 2)
				line = diff;
		}
		assertNotNull(line);
		viewer.setCurrentDiff2(line, false);
		new NextDiffAction(viewer).run();
		// From a line diff, Next enters that line's own first token diff instead of moving to
		// another line.
		assertSame(line.fDiffs.get(0), viewer.fCurrentDiff);
	}

	/**
	 * Reads the text the diff covers on the given side, from its position's offset and length in
	 * that side's document.
	 */
	private static String text(TextMergeViewer viewer, int side, TextMergeViewer.Diff diff) throws Exception {
		return viewer.getSourceViewer(side).getDocument().get(diff.getPosition(side).getOffset(), diff.getPosition(side).getLength());
	}
}
