/*
 * Viewer filter that, when enabled, hides similar-code matches whose sequences all come from one
 * resource and lets every other element through. select reduces an overview presentation or a
 * match presentation to its SimilarCodeMatch. It then compares each sequence's source resource
 * with the first one found.
 */
package com.lanrivia.eclipse.analysis.similarcode.ui.view.filters;

import com.lanrivia.cpminer.database.CPMinerSequence;
import com.lanrivia.eclipse.analysis.similarcode.core.SimilarCodeMatch;
import com.lanrivia.eclipse.analysis.similarcode.database.SCSequence;
import com.lanrivia.eclipse.analysis.similarcode.pres_model.SCMatchPresentation;
import com.lanrivia.eclipse.analysis.similarcode.pres_model.SCOverviewMatchPresentation;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.Viewer;

public class SingleResourceFilter extends ConfigurableFilter {
	private boolean enabled;

    public boolean select(Viewer viewer, Object parentElement, Object element)
    {
        if(!(enabled))
            return true;
        SCMatchPresentation matchPresentation = null;
        if(element instanceof SCOverviewMatchPresentation)
        {
            SCOverviewMatchPresentation presentation = (SCOverviewMatchPresentation)element;
            matchPresentation = presentation.getMatchPresentation();
        }
        else
        if(element instanceof SCMatchPresentation)
            matchPresentation = (SCMatchPresentation)element;
        
        // A raw SimilarCodeMatch element is also accepted; anything that does not resolve to a
        // match is kept.
        SimilarCodeMatch match = null;
        if(matchPresentation != null)
            match = matchPresentation.getMatch();
        else
        if(element instanceof SimilarCodeMatch)
            match = (SimilarCodeMatch)element;
        if(match == null)
            return true;
        
        CPMinerSequence[] sequences = match.getSequences();
        IResource commonResource = null;
        boolean allResourcesEqual = true;
        // The loop stops at the first resource that differs: sequences in A, A leave
        // allResourcesEqual true and hide the match, while A, B shows it. A match with no
        // sequences also counts as all-equal and is hidden.
        for(int i = 0; i < sequences.length; i++)
        {
            // Each sequence is cast to SCSequence to reach its source resource; any other
            // CPMinerSequence type would throw ClassCastException here.
            SCSequence sequence = (SCSequence)sequences[i];
            IResource resource = sequence.getSequenceSource().getResource();
            if(commonResource == null)
                commonResource = resource;
            else
            if(!commonResource.equals(resource))
            {
            	allResourcesEqual = false;
                break;
            }
        }
        return !(allResourcesEqual);
    }

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
        // Listeners are notified on every call, even when the value is unchanged.
        fireSettingsChanged();
	}
}
