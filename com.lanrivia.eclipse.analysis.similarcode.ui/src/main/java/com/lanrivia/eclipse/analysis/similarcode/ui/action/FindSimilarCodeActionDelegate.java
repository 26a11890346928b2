/*
 * Turns the current workbench selection into analysis items and builds parameters from the search
 * page preferences when the action's part becomes active. On run it wraps both in a
 * SimilarCodeRequest for SimilarCodeUIFacade. selectionChanged and setActivePart fill the items
 * and params fields that run later reads, and runWithEvent simply calls run.
 */
package com.lanrivia.eclipse.analysis.similarcode.ui.action;

import com.lanrivia.eclipse.analysis.similarcode.parameters.HighLevelParameters;
import com.lanrivia.eclipse.analysis.similarcode.requests.AnalysisItem;
import com.lanrivia.eclipse.analysis.similarcode.requests.AnalysisItemFactoriesRegistry;
import com.lanrivia.eclipse.analysis.similarcode.requests.SimilarCodeRequest;
import com.lanrivia.eclipse.analysis.similarcode.ui.SimilarCodeUIFacade;
import com.lanrivia.eclipse.analysis.similarcode.ui.search.SearchPagePreferences;
import com.lanrivia.util.JoinStrategy;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IActionDelegate2;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Action used to fire-up the session to find similar Java fragments
 * within a workspace.
 */
public class FindSimilarCodeActionDelegate
implements IObjectActionDelegate, IActionDelegate2 {

    private final static String CAPTION = "Find Similar Code";


    protected Object[] selectedObjects;
    /**
     * Null when the last selection was not a StructuredSelection or none has arrived yet;
     * otherwise it holds an array, which may be empty.
     */
    private AnalysisItem[] items;
    /**
     * Stays null until setActivePart has run.
     */
    private HighLevelParameters params;


    /**
     * Used to kick off a similar-code analysis job.
     *
     * @see org.eclipse.ui.IActionDelegate#run(IAction)
     */
    public void run(IAction action) {
        // Only a null items field stops here; an empty array still submits a request with no
        // items.
        if(this.items==null) {
            return;
        }

        // Create a new request.
        SimilarCodeRequest request = new SimilarCodeRequest(
                this.items, this.params);

        // Submit the request for execution by the facade.
        SimilarCodeUIFacade.runAnalysis(request, null, action);
    }


    public void selectionChanged(IAction action, ISelection selection) {
        // Convert the selected elements to analysis items.
        if(selection instanceof StructuredSelection) {
            // Only StructuredSelection instances are converted; any other selection, even another
            // IStructuredSelection implementation, clears the items.
            IStructuredSelection ss = (IStructuredSelection)selection;
            List list = new ArrayList();
            for(Iterator iter = ss.iterator(); iter.hasNext(); ) {
                Object object = iter.next();
                AnalysisItem item = AnalysisItemFactoriesRegistry.INSTANCE.createItem(object);
                // Objects the factory registry cannot turn into an item come back null and are
                // dropped.
                if(item!=null) {
                    list.add(item);
                }
            }

            // Save the created items.
            this.items = (AnalysisItem[])list.toArray(new AnalysisItem[list.size()]);
        }
        else {
            this.items = null;
        }
    }


    public void setActivePart(IAction action, IWorkbenchPart targetPart) {
        // A fresh parameter set is built on every part activation, so preference changes take
        // effect the next time a part becomes active.
        this.params = new HighLevelParameters();
        SearchPagePreferences.applyTo(this.params);

        // Compute any clarifications...
        // Update the caption of the action.
        Collection clarifications = new ArrayList();
        this.params.addToClarifications(clarifications);
        // With clarifications, the caption becomes CAPTION, a space, then the clarifications
        // joined by JoinStrategy.COMMA_JOIN inside parentheses.
        if(clarifications.isEmpty()) {
            action.setText(CAPTION);
        } else {
            action.setText(new StringBuffer(CAPTION).
                    append(" (").
                    append(JoinStrategy.COMMA_JOIN.join(clarifications)).
                    append(")") .
                    toString());
        } // end of else
    }


    public void dispose() {
    }

    public void init(IAction action) {

    }


    public void runWithEvent(IAction action, Event event) {
        this.run(action);
    }


} //~ End Class
