/*
 * Viewer filter that, when enabled, keeps only results that carry warnings. A sequence
 * presentation is kept if its own sequence has warnings. An overview or match presentation is kept
 * if any sequence of its match does, and every other element passes.
 */
package com.lanrivia.eclipse.analysis.similarcode.ui.view.filters;

import com.lanrivia.cpminer.database.CPMinerSequence;
import com.lanrivia.eclipse.analysis.similarcode.database.SCSequence;
import com.lanrivia.eclipse.analysis.similarcode.pres_model.SCMatchPresentation;
import com.lanrivia.eclipse.analysis.similarcode.pres_model.SCOverviewMatchPresentation;
import com.lanrivia.eclipse.analysis.similarcode.pres_model.SCSequencePresentation;

import org.eclipse.jface.viewers.Viewer;

public class WarningsFilter extends ConfigurableFilter {
	private boolean enabled;

    public boolean select(Viewer viewer, Object parentElement, Object element) {
        if (!enabled) {
        	return true;
        }
        if (element instanceof SCSequencePresentation) {
        	SCSequence sequence = ((SCSequencePresentation)element).getSequence();
        	return sequence.hasWarnings();
        }

        SCMatchPresentation matchPresentation = null;
        if (element instanceof SCOverviewMatchPresentation) {
            SCOverviewMatchPresentation presentation = (SCOverviewMatchPresentation) element;
            matchPresentation = presentation.getMatchPresentation();
        } else if (element instanceof SCMatchPresentation) {
            matchPresentation = (SCMatchPresentation) element;
        }

        if (matchPresentation != null) {
            CPMinerSequence[] sequences = matchPresentation.getMatch().getSequences();
            // Returns on the first sequence with warnings; a match with no sequences is hidden.
            for(int i = 0; i < sequences.length; i++)
            {
                SCSequence sequence = (SCSequence)sequences[i];
                if(sequence.hasWarnings())
                    return true;
            }
            return false;
        }
        return true;
    }

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
        // Listeners are notified through fireSettingsChanged on every call, whether or not the
        // value changed.
        fireSettingsChanged();
	}
}
