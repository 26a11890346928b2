/*
 * Fills a menu with one push item for each product view that exists, and opens that view when its
 * item is chosen. The first group comes from CodeProEval's new view ids. If there are replacement
 * ids, a separator and a second group follow. Each group is sorted by action label. Items take
 * their label and image from a ShowCodeProViewAction built for the view, and a fresh action is
 * built on selection to show it.
 */
package com.lanrivia.assist.eclipse.eval;

import com.lanrivia.assist.eclipse.CodePro;
import com.lanrivia.assist.eclipse.core.ui.CodeProUI;
import com.lanrivia.assist.eclipse.eval.action.ShowCodeProViewAction;
import com.lanrivia.eclipse.analysis.utilities.ui.image.ImageUtil;

import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeSet;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.ContributionItem;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.IWorkbenchWindow;

public class CodeProViewMenu extends ContributionItem {

    /**
     * Because the flag is static, only the first failure to build an action is logged across all
     * instances; later failures are skipped silently.
     */
    private static boolean loggedException = false;

    public boolean isDynamic() {
        return true;
    }

    public void fill(Menu menu, int index) {
        String[] viewIds = CodeProEval.getNewCodeProViewIds();
        // fillMenu returns the next free position, which is passed on so the separator and second
        // group land after the first group.
        index = fillMenu(menu, index, viewIds);
        viewIds = CodeProEval.getReplacementViewIds();
        if (viewIds.length > 0) {
            new MenuItem(menu, SWT.SEPARATOR, index++);
            index = fillMenu(menu, index, viewIds);
        }
    }

    private int fillMenu(Menu menu, int index, String[] viewIds) {
        // Sorted by label with String.compareTo, which is case-sensitive. Two views with equal
        // labels compare equal, so the set keeps only the first, and the second view gets no item.
        Collection sortedActions = new TreeSet(
            new Comparator() {
                public int compare(Object o1, Object o2) {
                    return (((ShowCodeProViewAction)o1).getText().compareTo(((ShowCodeProViewAction)o2).getText()));
                }
            }
        );
        // Maps each action stored in the set back to its view id, because the menu item needs the
        // id as well as the label and image.
        Map viewIdMap = new HashMap(12);
        for (int i = 0; i < viewIds.length; i++) {
            String viewId = viewIds[i];
            // Ids with no existing view are skipped without any log entry.
            if (ShowCodeProViewAction.viewExists(viewId)) {
                try {
                    ShowCodeProViewAction action = new ShowCodeProViewAction(viewId);
                    sortedActions.add(action);
                    viewIdMap.put(action, viewIds[i]);
                } catch (Throwable e) {
                    if (!loggedException) {
                        loggedException = true;
                        CodePro.getDefault().getLog().log(new Status(IStatus.WARNING, "com.lanrivia.assist.eclipse", 0, "Failed to add show view action for " + viewId, e));
                    }
                }
            }
        }
        int localIndex = index;
        for (Iterator iter = sortedActions.iterator(); iter.hasNext();) {
            ShowCodeProViewAction action = (ShowCodeProViewAction)iter.next();
            String viewId = (String)viewIdMap.get(action);
            createViewMenuItem(menu, localIndex++, viewId, action.getText(), action.getImageDescriptor());
        }
        // Returns the position after the last inserted item; when no item was added, this equals
        // the index passed in.
        return localIndex;
    }

    private void createViewMenuItem(Menu menu, int index,
            final String viewId, String viewLabel, ImageDescriptor viewImageDescriptor) {
        MenuItem menuItem = new MenuItem(menu, SWT.PUSH, index);
        menuItem.setText(viewLabel);
        Image image = ImageUtil.getImage(viewImageDescriptor);
        if (image != null) {
            menuItem.setImage(image);
        }
        menuItem.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
                IWorkbenchWindow window = CodeProUI.getWorkbenchWindow();
                // Without a current workbench window nothing happens; the window is not used
                // beyond this check.
                if (window == null) return;
                ShowCodeProViewAction action = new ShowCodeProViewAction(viewId);
                action.run();
            }
        });
    }
}
