/*
 * Compares two matched code regions line by line and turns the result into Diff objects for a
 * side-by-side view. Callers set both documents, the diff factory, the error strategy and the
 * callback, then call build. Build reads the matched regions from the SideBySideProvider, runs the
 * line diff under a busy cursor, and refills the all-diffs and change-diffs lists. Text outside
 * the matched regions becomes leading and trailing no-change diffs, and each changed range is
 * refined by a token-level diff nested inside it. If the line diff fails or is cancelled, the
 * whole match becomes a single diff instead.
 */
package com.lanrivia.eclipse.analysis.similarcode.ui.editors;

import com.lanrivia.eclipse.analysis.similarcode.SimilarCodeAnalyzer;
import com.lanrivia.eclipse.analysis.similarcode.database.SCSequence;
import com.lanrivia.eclipse.analysis.similarcode.refactoring.IMatchedRegion;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

import org.eclipse.compare.contentmergeviewer.ITokenComparator;
import org.eclipse.compare.contentmergeviewer.TokenComparator;
import org.eclipse.compare.internal.DocLineComparator;
import org.eclipse.compare.rangedifferencer.RangeDifference;
import org.eclipse.compare.rangedifferencer.RangeDifferencer;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.Region;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.IProgressService;

/**
 * Builds the diffs between the two matching regions, formatted for use with SideBySideViews.
 */
public class DiffListBuilder
{
  /**
   * Hooks back into the owning editor for its compare input and for a viewer refresh.
   */
  public static interface Callback {
    SCCompareEditorInput getCompareInput();

    void refreshSourceViewers();
  }

  /**
   * Slot 0 holds the left document and slot 1 the right; build returns with empty lists if either
   * is null.
   */
  private IDocument[] documents = new IDocument[2];

  private Position[] regions = new Position[2];

  private boolean ignoreWhiteSpace;

  private TextMergeViewer.IDiffFactory diffFactory;

  private Callback callback;

  private IErrorReportingStrategy errorReportingStrategy;

  /**
   * Rebuilt by each build call. fAllDiffs gets every diff, including the no-change margins, and
   * fChangeDiffs only the diffs listed as changes; both are null before the first build.
   */
  private ArrayList fAllDiffs;
  private ArrayList fChangeDiffs;

  private final SideBySideProvider sideBySideProvider;

  public DiffListBuilder(SideBySideProvider sideBySideProvider) {
    this.sideBySideProvider = sideBySideProvider;
  }

  public ArrayList getAllDiffs()
  {
    return fAllDiffs;
  }

  public ArrayList getChangeDiffs()
  {
    return fChangeDiffs;
  }

  public void setIgnoreWhiteSpace(boolean ignoreWhiteSpace)
  {
    this.ignoreWhiteSpace = ignoreWhiteSpace;
  }

  public void setErrorReportingStrategy(IErrorReportingStrategy errorReportingStrategy)
  {
    this.errorReportingStrategy = errorReportingStrategy;
  }

  public void setDiffFactory(TextMergeViewer.IDiffFactory diffFactory)
  {
    this.diffFactory = diffFactory;
  }

  public void setCallback(Callback callback)
  {
    this.callback = callback;
  }

  void build() {
    // Fresh lists are created before the null check, so a build with a missing document leaves
    // both lists empty rather than stale.
    fAllDiffs = new ArrayList();
    fChangeDiffs = new ArrayList();

    if (getDocument(0) == null || getDocument(1) == null) {
      // TODO: perhaps pop up an error dialog
      return;
    }

    callback.getCompareInput();

    IMatchedRegion[] seqs = new IMatchedRegion[2];
    for (int i = 0; i < 2; i++) {
      // The matched regions come from the provider, not from regions stored through setRegion.
      seqs[i] = sideBySideProvider.getMatchingRegion(i);
    }
    final DocLineComparator[] ss = new DocLineComparator[2];
    for (int i = 0; i < 2; i++) {
      // Each comparator sees only the matched region of its document, so the line indices in the
      // diff are relative to that region, and getTokenStart turns them back into document offsets.
      IRegion region = new Region(seqs[i].getStartPosition(), seqs[i].getLength());
      ss[i] = new DocLineComparator(getDocument(i), region, ignoreWhiteSpace);
    }

    // A one-slot array lets the runnable hand its result back out of the anonymous class.
    Object[] result = new Object[1];
    final int maxWork = Utils.maxWork(ss[0], ss[1]);
    IRunnableWithProgress runnable = new IRunnableWithProgress() {
      public void run(IProgressMonitor monitor) throws InterruptedException, InvocationTargetException {
        monitor.beginTask("Computing Differences...", maxWork);
        try
        {
          // A null ancestor makes this a two-way comparison of left against right.
          result[0] = RangeDifferencer.findRanges(monitor, null, ss[0], ss[1]);
        }
        catch (OutOfMemoryError e)
        {
          // An OutOfMemoryError is wrapped in an InvocationTargetException so build reports it;
          // ranges then stay null.
          System.gc();
          throw new InvocationTargetException(e);
        }
        // A cancelled monitor becomes an InterruptedException, which build swallows, leaving
        // ranges null and falling back to the whole-match diff.
        if (monitor.isCanceled())
        {
          throw new InterruptedException();
        }
        monitor.done();
      }
    };

    RangeDifference[] ranges = null;
    IProgressService progressService = PlatformUI.getWorkbench().getProgressService();
    try
    {
      progressService.busyCursorWhile(runnable);
      ranges = (RangeDifference[])result[0];
    }
    catch (InvocationTargetException x)
    {
      errorReportingStrategy.reportError("Error", "Too many differences. Turn on the ''Ignore White Space'' option or do a structure compare first.");
    }
    catch (InterruptedException x)
    {
    }

    // The leading margin is added first and the trailing one last, so fAllDiffs stays in document
    // order.
    createLeadingNoChangeDiff(seqs);
    if (ranges != null)
    {
      for (int i = 0; i < ranges.length; i++)
      {
        String location = null;
        String left = null;
        String right = null;

        RangeDifference r = ranges[i];
        int kind = r.kind();
        // unchanged ranges get a kind of their own
        if (kind == RangeDifference.NOCHANGE)
          kind = 4;

        int leftStart = ss[0].getTokenStart(r.leftStart());
        int leftEnd = Utils.getTokenEnd2(ss[0], r.leftStart(), r.leftLength());
        int rightStart = ss[1].getTokenStart(r.rightStart());
        int rightEnd = Utils.getTokenEnd2(ss[1], r.rightStart(), r.rightLength());

        // When either side's computed range is empty (start not before end), the diff is given
        // kind 1.
        if (leftStart >= leftEnd || rightStart >= rightEnd)
          kind = 1;

        TextMergeViewer.Diff diff = diffFactory.createDiff(null, kind, getDocument(0), leftStart, leftEnd, getDocument(1), rightStart, rightEnd);
        fAllDiffs.add(diff);

        // With whitespace ignored, a range whose texts are blank on both sides is flagged as
        // whitespace and stays only in fAllDiffs.
        if (ignoreWhiteSpace)
        {
          left = Utils.extract2(getDocument(0), ss[0], r.leftStart(), r.leftLength());
          right = Utils.extract2(getDocument(1), ss[1], r.rightStart(), r.rightLength());
          if ((location == null || location.trim().length() == 0) && left.trim().length() == 0 && right.trim().length() == 0)
          {
            diff.fIsWhitespace = true;
            continue;
          }
        }
        if (kind == 0)
          continue;

        fChangeDiffs.add(diff);

        // Unchanged ranges are listed as changes but get no token refinement.
        if (kind == 4)
          continue;

        // The whitespace check may already have extracted the texts; only the missing ones are
        // fetched here.
        if (left == null)
          left = Utils.extract2(getDocument(0), ss[0], r.leftStart(), r.leftLength());
        if (right == null)
          right = Utils.extract2(getDocument(1), ss[1], r.rightStart(), r.rightLength());

        // only compute token diffs when both sides have text
        if (left.length() <= 0 || right.length() <= 0)
          continue;

        // The right document and text come first in this call's argument order.
        simpleTokenDiff(diff, getDocument(1), right, getDocument(0), left);
      }
    }
    else
    {
      // With no line ranges, after a failure or a cancel, the whole match becomes one diff of kind
      // 3.
      createEntireMatchChangeDiff(seqs, ss);
    }
    createTrailingNoChangeDiff(seqs);
  }

  private void newerBuilding(SCSequence[] seqs, DocLineComparator[] ss)
  {
    createEntireMatchChangeDiff(seqs, ss);
  }

  /**
   * Adds one kind 3 diff spanning both whole matched regions to both lists and updates its
   * background. It then nests token diffs inside that diff, computed over the full text of each
   * region.
   */
  private void createEntireMatchChangeDiff(IMatchedRegion[] seqs, DocLineComparator[] ss)
  {
    // match change
    TextMergeViewer.Diff match = diffFactory.createDiff(null,
      3,
      getDocument(0),
      seqs[0].getStartPosition(),
      seqs[0].getExclusiveEndPosition(),
      getDocument(1),
      seqs[1].getStartPosition(),
      seqs[1].getExclusiveEndPosition());
    match.updateBackground();
    fChangeDiffs.add(match);
    fAllDiffs.add(match);

    // token diffs within the match
    // The text starts at the match start, the offset simpleTokenDiff adds to each token.
    String left;
    String right;
    try
    {
      left = getDocument(0).get(seqs[0].getStartPosition(), seqs[0].getLength());
      right = getDocument(1).get(seqs[1].getStartPosition(), seqs[1].getLength());
    }
    catch (BadLocationException x)
    {
      // If a region lies outside its document, the match diff is kept but gets no token diffs.
      return;
    }

    simpleTokenDiff(match, getDocument(1), right, getDocument(0), left);
  }

  private void createLeadingNoChangeDiff(IMatchedRegion[] seqs)
  {
    // Added only when at least one region starts after offset 0. For example, a left start of 120
    // and a right start of 0 give left [0,120) and an empty right range [0,0).
    if (seqs[0].getStartPosition() > 0 || seqs[1].getStartPosition() > 0)
    {
      // no change
      TextMergeViewer.Diff linearMatchLeadingNoChange = diffFactory.createDiff(null,
        0,
        getDocument(0),
        0,
        seqs[0].getStartPosition(),
        getDocument(1),
        0,
        seqs[1].getStartPosition());
      fAllDiffs.add(linearMatchLeadingNoChange);
    }
  }

  private void createTrailingNoChangeDiff(IMatchedRegion[] seqs)
  {
    // Covers each side from the region's exclusive end to the end of its document. For example, a
    // right document of length 500 with a region ending at 450 yields right [450,500).
    if (seqs[0].getExclusiveEndPosition() < getDocument(0).getLength() || seqs[1].getExclusiveEndPosition() < getDocument(1).getLength())
    {
      // no change
      TextMergeViewer.Diff linearMatchTrailingNoChange = diffFactory.createDiff(null,
        0,
        getDocument(0),
        seqs[0].getExclusiveEndPosition(),
        getDocument(0).getLength(),
        getDocument(1),
        seqs[1].getExclusiveEndPosition(),
        getDocument(1).getLength());
      fAllDiffs.add(linearMatchTrailingNoChange);
    }
  }

  /**
   * Runs a token diff over the two texts and turns each changed token range into a child diff of
   * base. Token offsets are relative to the texts, so each is shifted by base's offset on that
   * side. The texts must therefore begin at base's positions.
   */
  private void simpleTokenDiff(TextMergeViewer.Diff base, IDocument right, String rightS, IDocument left, String leftS)
  {
    ITokenComparator ancestor = null; // always null
    int rightStart = base.getPosition(1).getOffset();
    ITokenComparator rightC = createTokenComparator(rightS);

    int leftStart = base.getPosition(0).getOffset();
    ITokenComparator leftC = createTokenComparator(leftS);

    RangeDifference[] ranges = RangeDifferencer.findRanges(ancestor, leftC, rightC);

    for (int i = 0; i < ranges.length; i++)
    {
      RangeDifference r = ranges[i];
      int kind = r.kind();

      if (kind == RangeDifference.NOCHANGE)
        continue;

      // For example, a base left offset of 200 and a token starting at 5 in leftS give l1 = 205.
      int l1 = leftStart + leftC.getTokenStart(r.leftStart());
      int l2 = leftStart + Utils.getTokenEnd(leftC, r.leftStart(), r.leftLength());
      int r1 = rightStart + rightC.getTokenStart(r.rightStart());
      int r2 = rightStart + Utils.getTokenEnd(rightC, r.rightStart(), r.rightLength());

      // trim leading and trailing whitespace from the diff ranges
      try
      {
        // Trimming reads the documents at absolute offsets and stops before a range becomes empty.
        // For example, a left range over " x " narrows by one character at each end.
        while (l1 < l2 && Character.isWhitespace(left.getChar(l1)))
          ++l1;
        while (l1 < l2 && Character.isWhitespace(left.getChar(l2 - 1)))
          --l2;
        while (r1 < r2 && Character.isWhitespace(right.getChar(r1)))
          ++r1;
        while (r1 < r2 && Character.isWhitespace(right.getChar(r2 - 1)))
          --r2;
      }
      catch (BadLocationException x)
      {
        // On a bad offset the error is logged and the range stays as far as it had been trimmed.
        SimilarCodeAnalyzer.log(x);
      }

      TextMergeViewer.Diff diff = diffFactory.createDiff(base, kind, left, l1, l2, right, r1, r2);

      int ll1 = base.getPosition(0).offset;
      int ll2 = ll1 + base.getPosition(0).length;
      int rr1 = base.getPosition(1).offset;
      int rr2 = rr1 + base.getPosition(1).length;

      // A token diff that covers exactly base's whole range on both sides is not nested under
      // base.
      if (ll1 != l1 || ll2 != l2 || rr1 != r1 || rr2 != r2)
      {
        diff.fIsToken = true;
        base.add(diff);
      }
      diff.updateTokenBackground();
    }
  }

  /**
   * Hook for subclasses to supply their own token comparator.
   */
  protected ITokenComparator createTokenComparator(String line)
  {
    // The text passed in is a whole range's content and may span several lines.
    return new TokenComparator(line);
  }

  /**
   * Sets the document to the given index.
   * 
   * @param index the index
   * @param v the document
   */
  public void setDocument(int index, IDocument v)
  {
    // Index 0 is the left side and 1 the right; any other index throws
    // ArrayIndexOutOfBoundsException.
    documents[index] = v;
  }

  /**
   * Returns the document for the given index.
   * 
   * @param index the index
   * @return the document
   */
  public IDocument getDocument(int index)
  {
    return documents[index];
  }

  /**
   * Sets the region to the given index.
   * 
   * @param index the index
   * @param v the position
   */
  public void setRegion(int index, Position v)
  {
    regions[index] = v;
  }

  /**
   * Returns the region for the given index.
   * 
   * @param index the index
   * @return the position
   */
  public Position getRegion(int index)
  {
    return regions[index];
  }
}
