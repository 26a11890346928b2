package com.lanrivia.eclipse.analysis.similarcode.ui.editors;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Position;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

/**
 * Base class from which all diff object inherit.
 */
abstract class BaseDiff {
    /**
     * Index 0 is the left side and index 1 is the right; getPosition(char) maps 'L' and 'R' onto
     * these.
     */
    private Position[] positions= new Position[2];

    protected BaseDiff fParent;
    boolean fResolved;
    int fDirection;
    boolean fIsToken= false;
    ArrayList fDiffs;

    /**
     * A difference can be ignored if it's only in white space.
     * By default all differences are significant.
     */
    boolean fIsWhitespace= false;

    /*
     * Creates a diff covering the given ranges of the left and right documents.
     */
    BaseDiff(BaseDiff parent, int dir, IDocument leftDoc, int leftStart, int leftEnd, IDocument rightDoc, int rightStart, int rightEnd) {
        // A top-level diff is its own parent, so fParent is never null.
        fParent= (parent != null) ? parent : this;
        fDirection= dir;

        setPosition(0, Utils.createPosition(leftDoc, leftStart, leftEnd));
        setPosition(1, Utils.createPosition(rightDoc, rightStart, rightEnd));
    }

    /**
     * Returns the <code>Position</code> for the left or right side.
     * @param type 'L' or 'R'
     * @return <code>Position</code> of the corresponding side or <code>null</code>
     * when <code>type</code> is an unknown value.
     */
    Position getPosition(char type) {
        switch (type) {
        case 'L':
            return getPosition(0);
        case 'R':
            return getPosition(1);
        default:
            return null;
        }
    }

    /**
     * Returns <code>true</code> if this diff is between the start and end offset
     * of the given direction type.
     * @param type 'L' or 'R'
     * @param pos Offset to check
     * @return <code>true</code> if this diff overlaps with the given offset.
     */
    boolean isInRange(char type, int pos) {
        // The type must be 'L' or 'R'; any other char leaves p null here.
        Position p= getPosition(type);

        // Half-open range. For offset 10 and length 5, positions 10 to 14 are in range and 15 is
        // not.
        if ((pos >= p.offset) && (pos < (p.offset + p.length)))
            return true;

        return false;
    }

    void add(BaseDiff d) {
        if (fDiffs == null)
            fDiffs= new ArrayList();
        fDiffs.add(d);
    }

    /**
     * Returns true if this diff has been deleted; i.e. one of its
     * positions has been deleted.
     *
     * @return <code>true</code> if is has been deleted
     */
    boolean isDeleted() {
        // Both sides are checked; deleting either side's position counts as deleting the diff.
        for (int i= 0; i < 2; i++)
            if (getPosition(i).isDeleted())
                return true;
        return false;
    }

    void setResolved(boolean r) {
        fResolved= r;
        // Resolving drops the child diffs, so isResolved afterwards reports only the flag.
        if (r)
            fDiffs= null;
    }

    boolean isResolved() {
        // An unresolved diff with children counts as resolved once every child is, recursively.
        // With no children, only the flag counts.
        if (!fResolved && fDiffs != null) {
            Iterator e= fDiffs.iterator();
            BaseDiff d;
            while (e.hasNext()) {
                d= (BaseDiff) e.next();
                if (!d.isResolved())
                    return false;
            }
            return true;
        }
        return fResolved;
    }

    /**
     * Return <code>true</code> if a center button should be
     * shown for this diff; never the case here.
     * @return <code>false</code>
     */
    boolean needsCenterButton() {
        return false;
    }

    Position getPosition(MergeSourceViewer w) {
        // Matches by viewer identity against the two sides; any other viewer gets null.
        if (w == getSourceViewer(0))
            return getPosition(0);
        if (w == getSourceViewer(1))
            return getPosition(1);
        return null;
    }

    /**
     * Returns <code>true</code> if the given start and end overlap this diff.
     * @param w The textwidget to check.
     * @param start Start offset to check.
     * @param end End offset to check.
     * @return <code>true</code> when the given range overlaps this diff,
     * <code>false</code> when the given range lies outside this diff.
     */
    boolean overlaps(MergeSourceViewer w, int start, int end) {

        Position h= getPosition(w);
        if (h != null) {
            int ds= h.getOffset();
            int de= ds + h.getLength();
            // The end is inclusive, the start exclusive of the diff end. For a diff at 10 of
            // length 5, the range 5..10 overlaps and 15..20 does not.
            if (start < de && end >= ds)
                return true;
        }
        return false;
    }

    /**
     * Returns the max number of text lines of this block.
     * Usually this is max(#lines leftside, #lines rightside)
     * but it could be that one side is merged in which case its
     * height is 0.
     */
    int getMaxDiffHeight() {
        Point p= new Point(0, 0);
        // Starting from MIN_VALUE, so the result is always one of the two side heights.
        int h= Integer.MIN_VALUE;
        for (int i= 0; i < 2; i++)
            h= Math.max(h, getSourceViewer(i).getLineRange(getPosition(i), p).y);
        return h;
    }

    /**
     * Returns the number of lines of the given side of this diff.
     */
    int getSideHeight(int baseSide) {
        Point p= new Point(0, 0);
        MergeSourceViewer s= getSourceViewer(baseSide);
        return s.getLineRange(getPosition(baseSide), p).y;
    }

    /**
     * Returns the ith position of a diff. Either left or right position.
     * @param index the index of the position
     * @return the position for the index
     */
    public Position getPosition(int index) {
        return positions[index];
    }

    /**
     * Sets the ith position of a diff.
     * @param index the index of the position
     * @param pos the new position
     */
    public void setPosition(int index, Position pos) {
        this.positions[index] = pos;
    }

    public abstract MergeSourceViewer getSourceViewer(int index);

    protected abstract boolean isLeftLocal();

    protected abstract Image getDefaultImage(int index);

}
