/*
 * Fills a menu with one push item for each registered perspective whose id has the product prefix,
 * and opens that perspective when its item is chosen. Each fill reads the perspective registry
 * afresh and sorts the perspectives by label. Perspectives whose label ends in "+" go into a
 * separate group after a separator.
 */
package com.lanrivia.assist.eclipse.eval;

import com.lanrivia.assist.eclipse.eval.action.OpenPerspectiveActionDelegate;
import com.lanrivia.eclipse.analysis.utilities.ui.image.ImageUtil;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import org.eclipse.jface.action.ContributionItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IPerspectiveRegistry;
import org.eclipse.ui.PlatformUI;

/**
 * An action group that shows a list of "CodePro" perspectives in a menu.
 */
public class CodeProPerspectiveMenu extends ContributionItem {

    /**
     * Orders perspective descriptors by their labels.
     */
    private Comparator _comparator =  new Comparator() {
        // Uses the default locale's Collator, so labels sort by locale rules rather than raw
        // character codes.
        private Collator _collator = Collator.getInstance();
        public int compare(Object ob1, Object ob2) {
            IPerspectiveDescriptor d1 = (IPerspectiveDescriptor)ob1;
            IPerspectiveDescriptor d2 = (IPerspectiveDescriptor)ob2;
            return _collator.compare(d1.getLabel(), d2.getLabel());
        }
    };

    public boolean isDynamic() {
        // Marked dynamic so the items are rebuilt from the registry rather than fixed at the first
        // fill.
        return true;
    }

    public void fill(Menu menu, int index) {

        ArrayList persps = getPerspectiveItems();
        ArrayList enhanced = new ArrayList();

        // sort the enhanced perspectives out.
        Collections.sort(persps,_comparator);
        // Sorting before the split keeps both groups in label order. Example: labels "Java+",
        // "Audit", "Debug" give Audit, Debug, a separator, then Java+.
        Iterator iter = persps.iterator();

        while(iter.hasNext()) {
            IPerspectiveDescriptor desc = (IPerspectiveDescriptor) iter.next();
            if (desc.getLabel().endsWith("+")) {
                enhanced.add(desc);
            } else {
                // index is advanced after each insertion, so items appear in order starting at the
                // position the menu passed in.
                createMenuItem(menu, index++, desc);
            }
        }

        // When no label ends in "+", no separator is added.
        if (enhanced.size() > 0) {
            new MenuItem(menu, SWT.SEPARATOR, index++);
            iter = enhanced.iterator();
            while(iter.hasNext()) {
                createMenuItem(menu, index++, (IPerspectiveDescriptor)iter.next());
            }
        }

    }

    protected void createMenuItem(Menu menu, int index,
            final IPerspectiveDescriptor desc) {
        MenuItem mi;
        mi = new MenuItem(menu, SWT.PUSH, index);
        mi.setText(desc.getLabel());
        // A null image leaves the item as text only.
        Image image = ImageUtil.getImage(desc.getImageDescriptor());
        if (image != null) {
            mi.setImage(image);
        }
        mi.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
                // desc is captured per item, so each item opens its own perspective.
                openPage(desc,event.stateMask);
            }
        });
    }

    /**
     * Collects the registered CodePro perspectives.
     *
     * @return the list of perspective descriptors
     */
    protected ArrayList getPerspectiveItems() {
        ArrayList codeProPerspectives = new ArrayList();
        IPerspectiveRegistry reg = PlatformUI.getWorkbench().getPerspectiveRegistry();
        IPerspectiveDescriptor[] allPerspectives = reg.getPerspectives();
        for (int i = 0; i < allPerspectives.length; i++) {
            IPerspectiveDescriptor descriptor = allPerspectives[i];
            // Selection uses only a prefix test on the id; the label plays no part here.
            if (descriptor.getId().startsWith("com.lanrivia.assist.eclipse")) {
                codeProPerspectives.add(descriptor);
            }
        }
        return codeProPerspectives;
    }

    /**
     * Opens the given perspective; the key state mask is ignored.
     */
    static void openPage(IPerspectiveDescriptor desc, int keyStateMask) {
        OpenPerspectiveActionDelegate.openPerspective(desc.getId());
    }
}
