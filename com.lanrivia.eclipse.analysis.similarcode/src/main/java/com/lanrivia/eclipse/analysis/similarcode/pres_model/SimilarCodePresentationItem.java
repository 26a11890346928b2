/*
 * Minimal presentation item that holds the object given as its parent and returns it unchanged.
 */
package com.lanrivia.eclipse.analysis.similarcode.pres_model;

public class SimilarCodePresentationItem implements ISimilarCodePresentationItem {

    private Object parentItem;

    public SimilarCodePresentationItem(Object parentItem) {
        this.parentItem = parentItem;
    }

    public Object getParentItem() {
        return this.parentItem;
    }

}
