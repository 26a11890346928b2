/*
 * Supplies icons and text for the by-package tree. Files take their image from getImageFor,
 * packages get the package icon, and matches and their overview nodes get the match icon. A
 * sequence is labelled as project/package.class. A package shows its name and a file shows its
 * class name, and both can be decorated with counts when allowCountsProvider is true. Anything
 * else gets the base image and null text.
 */
package com.lanrivia.eclipse.analysis.similarcode.ui.grouping.bypackage;

import com.lanrivia.eclipse.analysis.similarcode.core.SimilarCodeMatch;
import com.lanrivia.eclipse.analysis.similarcode.core.SimilarCodeResourceInfo;
import com.lanrivia.eclipse.analysis.similarcode.core.internal.pieces.PackageInfo;
import com.lanrivia.eclipse.analysis.similarcode.database.SCSequence;
import com.lanrivia.eclipse.analysis.similarcode.pres_model.SCOverviewMatchPresentation;
import com.lanrivia.eclipse.analysis.similarcode.pres_model.SCSequencePresentation;
import com.lanrivia.eclipse.analysis.similarcode.ui.SimilarCodeImages;
import com.lanrivia.eclipse.analysis.similarcode.ui.view.LabelProviderCallback;
import com.lanrivia.eclipse.analysis.similarcode.ui.view.SimilarCodeBaseLabelProvider;

import org.eclipse.swt.graphics.Image;

public class PackageGroupingLabelProvider extends SimilarCodeBaseLabelProvider
{
	//
	// Construction.
	//
	
	
	public PackageGroupingLabelProvider (LabelProviderCallback presentationProvider)
	{
		super (presentationProvider);
	}


	//
	// Label Provider protocol.
	//

	public Image getImageUnsafe (Object element) throws Exception
	{
		if (element instanceof SimilarCodeResourceInfo)
		{
			SimilarCodeResourceInfo presentation = (SimilarCodeResourceInfo) element;
			// Files are not given a fixed icon; the image is chosen by the inherited getImageFor.
			return getImageFor (presentation);
		}
		
		if (element instanceof PackageInfo)
			return SimilarCodeImages.getImage ("obj16/package_obj.gif");
			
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
			// A sequence in project core, package a.b and class C is labelled core/a.b.C.
			return
				new StringBuffer ()
					.append (sp.getFile ().getProject ().getName ())
					.append ("/")
					.append (sp.getResourcePresentation ().getResourcePresentation ().getPackageName ())
					.append (".")
					.append (sp.getResourcePresentation ().getResourcePresentation ().getClassName ())
					.toString ();
		}
			
		if (element instanceof PackageInfo)
		{
			PackageInfo packageInfo = (PackageInfo) element;
			String text = packageInfo.getName ();
			// When allowCountsProvider is false, the bare name is returned, so package a.b stays
			// "a.b"; when it is true, the name is decorated with that package's counts.
			return allowCountsProvider ? decorateWithCounts (text, packageInfo) : text;
		}

		if (element instanceof SimilarCodeResourceInfo)
		{
			SimilarCodeResourceInfo resource = (SimilarCodeResourceInfo) element;
			String text = resource.getClassName ();
			// No SimilarCodeResourceInfo overload of decorateWithCounts is declared here, so the
			// inherited one is used.
			return allowCountsProvider ? decorateWithCounts (text, resource) : text;
		}

		return null;
	}

	
	private String decorateWithCounts (String name, PackageInfo packageInfo)
	{
		// The counts are taken from presentationProvider's visible counts provider for this
		// package and passed to doDecorateWithCounts along with the package.
		return doDecorateWithCounts (name, packageInfo, presentationProvider.getVisibleCountsProvider ().getCounts (packageInfo));
	}
}
