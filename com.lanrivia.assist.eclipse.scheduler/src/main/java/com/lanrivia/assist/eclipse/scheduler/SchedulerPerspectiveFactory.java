/*
 * Builds the scheduler perspective by placing the scheduler view below the editor area, where it
 * takes half of that area's space, and then hiding the editor area.
 */
package com.lanrivia.assist.eclipse.scheduler;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

public class SchedulerPerspectiveFactory implements IPerspectiveFactory {

  public static final String PERSPECTIVE_ID = "com.lanrivia.assist.eclipse.schedulerPerspectiveFactory";

  public void createInitialLayout(IPageLayout layout) {
    String editorArea = layout.getEditorArea();

    layout.addView("com.lanrivia.assist.eclipse.schedulerView", IPageLayout.BOTTOM, 0.5F, editorArea);

    // Hide the editor area.
    layout.setEditorAreaVisible(false);

  }
}
