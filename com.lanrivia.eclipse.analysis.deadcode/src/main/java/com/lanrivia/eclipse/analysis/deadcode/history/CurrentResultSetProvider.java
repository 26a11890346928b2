package com.lanrivia.eclipse.analysis.deadcode.history;

import com.lanrivia.eclipse.analysis.deadcode.DeadCodeResultSet;

/**
 * Implemented by views that hold a current result set. Each change is meant to reach registered
 * CurrentResultSetListeners through currentResultSetChanged. The current set may be null when no
 * results are shown.
 */
public interface CurrentResultSetProvider {
    /**
     * Change the current result set for this view to the given parameter
     * @param resultSet
     *          new resultSet; possibly <code>null</code>
     */
    public abstract void setCurrentResultSet(final DeadCodeResultSet resultSet);

    /**
     * Return the current result set for this view
     * @return result set that is currently in view for this perspective. May
     *          be <code>null</code> if no results are being viewed.
     */
    public abstract DeadCodeResultSet getCurrentResultSet();

    /**
     * Add a listener for this view part
     * @param listener
     *          listener which is monitoring this view part
     */
    public abstract void addCurrentResultSetListener(CurrentResultSetListener listener);

    /**
     * Remove a listener for this view part
     * @param listener
     *          listener which is no longer interested in monitoring this view
     */
    public abstract void removeCurrentResultSetListener(CurrentResultSetListener listener);
}
