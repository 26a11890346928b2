/*
 * Lets the user pick several active audit rule sets in a checklist dialog before auditing, and
 * remembers that choice. It overrides the parent's rule-set hook with a ListSelectionDialog over
 * the active sets sorted by name, preselecting the sets chosen last time, and returns true from
 * the flag hook passed to createAnalyses. The choice is kept as names in a static array shared by
 * all instances, and those names are looked up again through the manager each time the dialog
 * opens.
 */
package com.lanrivia.assist.eclipse.analysis.ui.audit.action;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditManager;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRuleSet;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItemSet;
import com.lanrivia.assist.eclipse.core.ui.CodeProUI;

import java.util.ArrayList;
import java.util.Arrays;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.dialogs.ListSelectionDialog;

/**
 * Audits selected resources. 
 * Allows the selection of the audit rules to use.
 */
 
 public class AuditCodeUsingActionDelegate extends AuditCodeActionDelegate
{
	/**
	 * Names, not objects, are stored, so sets that no longer exist simply stop matching. The array
	 * starts empty, which makes the first dialog preselect the default set.
	 */
	private static String[] previouslySelectedAuditRuleSetNames = new String[] {};

	protected AnalysisItemSet[] getSelectedAuditRuleSets()
	{
		final AnalysisItemSet[] auditRuleSets = getSortedAuditRuleSets();

		ListSelectionDialog dialog = new ListSelectionDialog(CodeProUI.getShell(), auditRuleSets, new ContentProvider(), new LabelProvider(), "Select at least one Audit Rule Set:"); //$NON-NLS-1$
		dialog.setTitle("Choose Audit Rule Sets"); //$NON-NLS-1$
		dialog.setInitialSelections(getPreviouslySelectedAuditRules());
       	// Cancel or an empty result returns null, which makes the parent's run stop before opening
       	// any view or scheduling any job.
       	if (dialog.open() != Window.OK) return null;
       	Object [] result = dialog.getResult();
       	if (result == null || result.length == 0) return null;
       	AuditRuleSet [] selectedAuditRuleSets = new AuditRuleSet[result.length];
       	// Copying into an AuditRuleSet array gives the type the names are read from below.
       	System.arraycopy(result, 0, selectedAuditRuleSets, 0, result.length);
       	// The choice is remembered only when the user confirms a non-empty selection.
       	setPreviouslySelectedAuditRules(selectedAuditRuleSets);
       	return selectedAuditRuleSets;
	}
	
	protected boolean getAlwaysUseSelectedAuditRuleSet()
	{
		return true;
	}
	
	private AnalysisItemSet [] getSortedAuditRuleSets()
	{
		AnalysisItemSet [] unsorted = AuditManager.getInstance().getAnalysisItemSets();
		ArrayList activeSets = new ArrayList();
		// Inactive sets are left out of the dialog entirely.
		for (int count = 0; count < unsorted.length; count++)
			if (unsorted[count].isActive())
				activeSets.add(unsorted[count]);
		AnalysisItemSet [] sorted = (AnalysisItemSet[]) activeSets.toArray(new AnalysisItemSet[0]);
		Arrays.sort(sorted, AnalysisItemSet.SORT_BY_NAME);
		return sorted;
	}
	
	private AuditRuleSet[] getPreviouslySelectedAuditRules()
	{
		AuditManager manager = AuditManager.getInstance();
		ArrayList result = new ArrayList();
		for (int count = 0; count < previouslySelectedAuditRuleSetNames.length; count++)
		{
			// Example: with stored names A and B where only A still exists, the preselection is
			// the single set A.
			AnalysisItemSet auditRuleSet = manager.getAnalysisItemSetNamed(previouslySelectedAuditRuleSetNames[count]);
			if (auditRuleSet != null) result.add(auditRuleSet);
		}
		// If no stored name resolves, the default set is preselected instead.
		if (result.size() == 0) result.add(manager.getDefaultAnalysisItemSet());
		return (AuditRuleSet[]) result.toArray(new AuditRuleSet[result.size()]);
	}
	
	private void setPreviouslySelectedAuditRules(AuditRuleSet[] selectedAuditRuleSets)
	{
		// Replaces the array rather than editing it, keeping one name per chosen set in dialog
		// result order.
		previouslySelectedAuditRuleSetNames = new String[selectedAuditRuleSets.length];
		for (int count = 0; count < selectedAuditRuleSets.length; count++)
			previouslySelectedAuditRuleSetNames[count] = selectedAuditRuleSets[count].getName();
	}
	
	private static class LabelProvider extends org.eclipse.jface.viewers.LabelProvider
	{
		public Image getImage(Object element) 
		{
			return null;
    	}
    	    	
		public String getText(Object element) 
		{
			String name = ((AuditRuleSet) element).getName();
			// Identity comparison marks the manager's default set by appending an asterisk, so a
			// default set named X is shown as X*.
			if (AuditManager.getInstance().getDefaultAnalysisItemSet() == element)
				name += "*";   //$NON-NLS-1$
			return name;
    	}
	}

	private static class ContentProvider implements IStructuredContentProvider 
	{
		public Object [] getElements(Object inputElement) 
		{
			// The dialog input is already the array of rule sets, so it is returned as the element
			// list.
			return (Object []) inputElement;
		}
		
		public void dispose() 
		{}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) 
		{}
	}
}
