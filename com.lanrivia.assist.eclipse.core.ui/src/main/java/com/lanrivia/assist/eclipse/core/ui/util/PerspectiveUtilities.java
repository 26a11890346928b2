/*
 * Offers to switch the active workbench window to one of a list of perspectives, unless the window
 * already shows one of them. conditionallyShowJavaPerspective supplies a fixed list of ids to
 * conditionallyShowPerspective. That method checks the current perspective, then uses
 * findPerspective to resolve the first id that is registered. It then reads the org.eclipse.ui.ide
 * switch preference to decide whether to switch at once, ask the user, or leave the window alone.
 * It returns true only when it attempted a switch and the switch did not throw.
 */
package com.lanrivia.assist.eclipse.core.ui.util;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Preferences;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IPerspectiveRegistry;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.WorkbenchException;

public class PerspectiveUtilities {
  private PerspectiveUtilities() {
    super();
  }
  
  /**
   * Array order matters: findPerspective takes the first registered id, so the color Java
   * perspective is preferred when it is installed.
   */
  public static boolean conditionallyShowJavaPerspective(IWorkbenchWindow workbenchWindow) {
    return conditionallyShowPerspective(
        workbenchWindow,
        new String[] {
          "com.lanrivia.assist.eclipse.browsers.color.ColorJavaPerspective",
          "org.eclipse.jdt.ui.JavaPerspective",
          "org.eclipse.jdt.ui.JavaBrowsingPerspective",
          "org.eclipse.jdt.ui.JavaHierarchyPerspective",
          "com.lanrivia.assist.eclipse.browsers.color.ColorJavaBrowsingPerspective" });
  }

  public static boolean conditionallyShowPerspective(
      IWorkbenchWindow workbenchWindow,
      String[] perspectiveIds) {
    // Assumes the window has an active page with an open perspective.
    IWorkbenchPage workbenchPage = workbenchWindow.getActivePage();
    String perspectiveId = workbenchPage.getPerspective().getId();
    
    // If the current perspective is already in the list, for example the Java Browsing one, this
    // returns false without reading any preference.
    for (int i = 0; i < perspectiveIds.length; i++) {
      if (perspectiveIds[i].equals(perspectiveId)) {
        return false;
      }
    }
    IWorkbench workbench = workbenchWindow.getWorkbench();
    
    // If the first id is not registered, the next one is tried, so a missing color perspective
    // falls back to the standard Java one.
    IPerspectiveDescriptor perspectiveDescriptor = findPerspective(workbench, perspectiveIds); 
    if (perspectiveDescriptor == null) {
      return false;
    }
    
    boolean switchPerspective = false;
    
    // "always" switches, "prompt" asks the user; any other value means no switch
    Plugin plugin = Platform.getPlugin("org.eclipse.ui.ide");
    Preferences p = plugin.getPluginPreferences();
    // An unset key yields the empty string from Preferences.getString, which matches neither
    // branch, so there is no switch.
    String javaPerspective = p.getString("SWITCH_PERSPECTIVE_ON_PROJECT_CREATION");
    
    if (javaPerspective.equals("always")) {
      switchPerspective = true;
    } else if (javaPerspective.equals("prompt")) {
      // openConfirm returns true only when the user presses OK.
      switchPerspective = MessageDialog.openConfirm(
          workbenchWindow.getShell(),
          "Confirm Perspective Switch",
          new StringBuffer(
            "This kind of project is associated with the ").append(
            perspectiveDescriptor.getLabel()).append(
            " Perspective.  Do you want to switch to this perspective now?").toString());
    }
    if (switchPerspective) {
      try {
        // A WorkbenchException returns false, so callers never see true for a switch that failed.
        workbench.showPerspective(perspectiveDescriptor.getId(), workbenchWindow);
      } catch (WorkbenchException ex) {
        return false;
      }
    }
    return switchPerspective;
  }

  /**
   * Returns the registry descriptor for the first id found in array order, or null if none is
   * registered.
   */
  private static IPerspectiveDescriptor findPerspective(IWorkbench workbench,
      String[] perspectiveIds) {
    IPerspectiveRegistry perspectiveRegistry = workbench.getPerspectiveRegistry();
    
    for (int i = 0; i < perspectiveIds.length; i++) {
      IPerspectiveDescriptor perspectiveDescriptor = perspectiveRegistry
          .findPerspectiveWithId(perspectiveIds[i]); 
      if (perspectiveDescriptor != null) {
        return perspectiveDescriptor;
      }
    }
    return null;
  }
}
