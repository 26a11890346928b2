package com.lanrivia.eclipse.analysis.deadcode.history;

import com.lanrivia.eclipse.analysis.deadcode.DeadCodeResultSet;

/**
 * Listens for changes in the {@link CurrentResultSetProvider#getCurrentResultSet()
 * current DeadCodeResultSet} of a {@link CurrentResultSetProvider}.
 *
 */
public interface CurrentResultSetListener {
    /**
     * The specified <code>viewPart</code> instance has changed its current
     * <code>dead code result set</code> to be the given <code>resultSet</code>
     * instance.
     *
     * @param viewPart
     *          The view which changed its result set
     * @param resultSet
     *          The newly defined result set.
     */
    public abstract void currentResultSetChanged(CurrentResultSetProvider viewPart,
            DeadCodeResultSet resultSet);
}
