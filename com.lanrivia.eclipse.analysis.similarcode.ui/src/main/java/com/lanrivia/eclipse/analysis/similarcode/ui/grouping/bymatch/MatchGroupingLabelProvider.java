/*
 * Supplies icons and text for the by-match tree. Matches and their overview nodes share the match
 * icon, and other images come from the base provider. A sequence is labelled by project, package
 * and class, read from its sequence presentation. Every other element gets null text from here.
 */
package com.lanrivia.eclipse.analysis.similarcode.ui.grouping.bymatch;

import com.lanrivia.eclipse.analysis.similarcode.core.SimilarCodeCounts;
import com.lanrivia.eclipse.analysis.similarcode.core.SimilarCodeMatch;
import com.lanrivia.eclipse.analysis.similarcode.database.SCSequence;
import com.lanrivia.eclipse.analysis.similarcode.pres_model.SCOverviewMatchPresentation;
import com.lanrivia.eclipse.analysis.similarcode.pres_model.SCSequencePresentation;
import com.lanrivia.eclipse.analysis.similarcode.ui.SimilarCodeImages;
import com.lanrivia.eclipse.analysis.similarcode.ui.view.LabelProviderCallback;
import com.lanrivia.eclipse.analysis.similarcode.ui.view.SimilarCodeBaseLabelProvider;

import org.eclipse.swt.graphics.Image;

public class MatchGroupingLabelProvider extends SimilarCodeBaseLabelProvider
{
	//
	// Construction.
	//


	public MatchGroupingLabelProvider (LabelProviderCallback presentationProvider)
	{
		super (presentationProvider);
	}


	//
	// Label Provider protocol.
	//

	public Image getImageUnsafe (Object element) throws Exception
	{
		if (element instanceof SimilarCodeMatch || element instanceof SCOverviewMatchPresentation)
			return SimilarCodeImages.getImage ("obj16/match_obj.gif");
		
		return super.getImageUnsafe (element);
	}


	public String getTextUnsafe (Object element, boolean allowCountsProvider)
	{
		if (element instanceof SCSequence)
		{
			SCSequence sequence = (SCSequence) element;
			SCSequencePresentation sp = presentationProvider.getResultSetPresentation ().getSequencePresentation (sequence);
			// A sequence in project core, package a.b and class C is labelled core/a.b.C, since
			// the project name, "/", the package name, "." and the class name are joined in that
			// order.
			return
				new StringBuffer ()
					.append (sp.getFile ().getProject ().getName ())
					.append ("/")
					.append (sp.getResourcePresentation ().getResourcePresentation ().getPackageName ())
					.append (".")
					.append (sp.getResourcePresentation ().getResourcePresentation ().getClassName ())
					.toString ();
		}
		
		return null;
	}


	protected String decorateWithCounts (String name, SimilarCodeCounts counts)
	{
		// Passes null as the third argument, whereas the package tree passes counts taken from its
		// visible counts provider.
		return doDecorateWithCounts (name, counts, null);
	}
}
