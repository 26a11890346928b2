/*
 * Contract for getting the presentation that belongs to a given similar-code result set.
 */
package com.lanrivia.eclipse.analysis.similarcode.pres_model;

import com.lanrivia.eclipse.analysis.similarcode.core.SimilarCodeResultSet;

public interface SimilarCodePresentationManager {
    public SCResultSetPresentation getResultsetPresentation(
            SimilarCodeResultSet resultset);

}
