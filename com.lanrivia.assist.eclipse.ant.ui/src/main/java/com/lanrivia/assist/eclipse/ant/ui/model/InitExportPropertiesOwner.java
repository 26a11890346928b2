/*
 * Callback by which an export model reports that it has changed.
 */
package com.lanrivia.assist.eclipse.ant.ui.model;

public interface InitExportPropertiesOwner {
    public void setModified(boolean isModified);
}
