package com.lanrivia.eclipse.analysis.similarcode.ui.view;

import com.lanrivia.eclipse.analysis.similarcode.core.SimilarCodeCounts;
import com.lanrivia.eclipse.analysis.similarcode.core.SimilarCodeMatch;
import com.lanrivia.eclipse.analysis.similarcode.core.SimilarCodeResourceInfo;
import com.lanrivia.eclipse.analysis.similarcode.core.SimilarCodeResultSet;
import com.lanrivia.eclipse.analysis.similarcode.database.SCSequence;
import com.lanrivia.eclipse.analysis.similarcode.pres_model.SCOverviewMatchPresentation;
import com.lanrivia.eclipse.analysis.similarcode.presentation.SCSnippetMatchPresentation;
import com.lanrivia.eclipse.analysis.similarcode.ui.SimilarCodeImages;
import com.lanrivia.eclipse.analysis.similarcode.ui.internal.SCAnalyzerUIPlugin;
import com.lanrivia.util.NameUtils;

import java.text.MessageFormat;

import org.eclipse.core.resources.IProject;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.model.WorkbenchLabelProvider;

/**
 * Base class for label providers used in the Similar Code view. Provides
 * decoration with counts, methods <code>getImageUnsafe</code> and <code>getTextUnsafe</code>
 * for use by subclasses and error/warning highlighting.
 */
public abstract class SimilarCodeBaseLabelProvider extends LabelProvider implements IColorProvider {

	/** Indexed by <code>classify(visible) * 3 + classify(hidden)</code>. */
	private final static String[] COUNT_FORMATS= new String[]{
		"no matches", "{1} hidden match", "all {1} matches hidden",
		"{0} match", "{0} match + {1} hidden", "{0} match + {1} hidden",
		"{0} matches", "{0} matches + {1} hidden", "{0} matches + {1} hidden",  
	};
	
	protected LabelProviderCallback presentationProvider;
	protected LabelProvider workbenchProvider= new WorkbenchLabelProvider(); 
	private Color warningColor;

	/**
	 * @param presentationProvider
	 */
	public SimilarCodeBaseLabelProvider(LabelProviderCallback presentationProvider) {
		this.presentationProvider= presentationProvider;
	}

	/**
	 * Implements type-based Images dispatching.
	 * 
	 * @param element
	 * @return appropriate Image
	 * 
	 * @throws Exception
	 */
	public Image getImageUnsafe(Object element) throws Exception {
		if (element instanceof SCSnippetMatchPresentation) {
			return SimilarCodeImages.getImage("obj16/segment_obj.gif");
		} else if (element instanceof String) {
			return SimilarCodeImages.getImage("obj16/package_obj.gif");
		} else if (element instanceof IPackageFragment) {
			return SimilarCodeImages.getImage("obj16/package_obj.gif");
		} else if (element instanceof IProject) {
			return SimilarCodeImages.getImage("obj16/prj_obj.gif");
		} else if (element instanceof SimilarCodeMatch || element instanceof SCOverviewMatchPresentation) {
			return SimilarCodeImages.getImage("obj16/match_obj.gif");
		} else {
			// Unknown element types get no icon.
			return null;
		}
	}

	/**
	 * Returns the label text for the given element.
	 * 
	 * @param element
	 * @param decorateWithCounts
	 * @return the label text for the given element with optionally appended counts
	 * 
	 * @throws Exception
	 */
	public abstract String getTextUnsafe(Object element, boolean decorateWithCounts) throws Exception;
	
	/**
	 * Wraps {@link SimilarCodeBaseLabelProvider#getImageUnsafe(Object)} to catch
	 * exceptions.
	 * 
	 * @param element
	 * @return the image, or <code>null</code> if an exception occurred
	 */
	public final Image getImage(Object element) {
		try {
			return getImageUnsafe(element);
		} catch (Exception e) {
			SCAnalyzerUIPlugin.log(e);
			return null;
		}
	}

	/**
	 * Wraps {@link SimilarCodeBaseLabelProvider#getTextUnsafe(Object, boolean)} to catch
	 * exceptions. Calls <code>getTextUnsafe</code>, if result is null,
	 * calls <code>toString()</code> to get proper text.
	 * 
	 * @param element
	 * @return A name for this object.
	 */
	public final String getText(Object element) {
		try {
			// Null and String elements never reach getTextUnsafe. A String is its own label, and
			// getImageUnsafe gives it the package icon.
			if (element == null) {
				return "<null>";
			} else if (element instanceof String) {
				return (String)element;
			}
			// Counts are appended only when a visible-counts provider exists. decorateWithCounts
			// relies on that provider being non-null.
			String result= getTextUnsafe(element, presentationProvider.getVisibleCountsProvider() != null);
			if (result != null) {
				return result;
			} else {
				// A subclass may return null for elements it does not handle. toString then
				// supplies the label.
				return element.toString();
			}
		} catch (Exception e) {
			SCAnalyzerUIPlugin.log(e);
			// The element is non-null here, since null returned earlier, so getClass() cannot fail
			// inside the handler.
			return new StringBuffer("Error ").append(e.getClass().getName()).append(", see error log for details")
			.append("(class is ").append(element.getClass().getName()).append(")") //$NON-NLS-1$
			.toString();
		}
	}

	/**
	 * @return current Similar Code results
	 */
	protected SimilarCodeResultSet getResultSet() {
		return presentationProvider.getResultSetPresentation().getResultSet();
	}

	///////////////////////////////////////////////////////////////////////////
	// Text foreground color (used for warnings highlighting)
	///////////////////////////////////////////////////////////////////////////

	/*
	 * Implements {@link IColorProvider}
	 */
	public Color getBackground(Object element) {
		return null;
	}

	/*
	 * Implements {@link IColorProvider}
	 */
	public Color getForeground(Object element) {
		SCSequence sequence= null;
		if (element instanceof SCSequence) {
			sequence= (SCSequence)element;
		} 
		if (sequence != null && sequence.hasWarnings()) {
			// Only SCSequence elements with warnings are drawn in red. Everything else uses the
			// viewer's default color.
			if (warningColor == null) {
				warningColor= new Color(null, 0xFF, 0, 0);
			}
			return warningColor;
		} else {
			return null;
		}
	}

	///////////////////////////////////////////////////////////////////////////
	// Methods for decorating with counts as class methods
	///////////////////////////////////////////////////////////////////////////

	/**
	 * Decorates name with counts.
	 * 
	 * @param name
	 * @param counts
	 * @param visibleCounts
	 * @return the name followed by the counts in parentheses
	 */
	protected static String doDecorateWithCounts(String name, SimilarCodeCounts counts, SimilarCodeCounts visibleCounts) {
		int allCount = counts.getMatchCount();
		String postfix= getCountsPostfix(allCount, visibleCounts);
		return new StringBuffer(String.valueOf(name)).append(" (") //$NON-NLS-1$
		.append(postfix).append(")") //$NON-NLS-1$
		.toString();
	}

	/**
	 * @param allCount
	 * @param visibleCounts
	 * @return text describing the visible and hidden match counts
	 */
	public static String getCountsPostfix(int allCount, SimilarCodeCounts visibleCounts) {
		String postfix;
		if (visibleCounts == null) {
			// Without visible counts nothing is hidden, so only the total is shown, in singular or
			// plural form.
			postfix = NameUtils.formatNumeral(allCount, "match", "matches"); //$NON-NLS-1$
		} else {
			int visibleCount = visibleCounts.getMatchCount();
			// Hidden matches are the total minus the visible ones. A negative result still
			// classifies as 0, so the index stays within 0..8.
			int invisibleCount= allCount - visibleCount;
			// Index = classify(visible) * 3 + classify(hidden). For example, 1 visible and 3
			// hidden gives 1*3 + 2 = 5, "{0} match + {1} hidden", which formats to "1 match + 3
			// hidden"; 0 and 0 gives index 0, "no matches".
			int index= classify(visibleCount)*3 + classify(invisibleCount);
			String format= COUNT_FORMATS[index];
			postfix= MessageFormat.format(format, new Object[]{new Integer(visibleCount), new Integer(invisibleCount)});
		}
		return postfix;
	}

	/**
	 * @param c
	 * @return <code>0</code> for <code>0</code> or less;
	 * <code>1</code> for <code>1</code>,
	 * <code>2</code> for any number above <code>1</code>.
	 */
	private static int classify(int c) {
		// Folds any count into three buckets (none, one, many) so that each row of COUNT_FORMATS
		// can pick singular or plural wording.
		return c > 0 ? (c > 1? 2 : 1) : 0; 
	}
	

	public String getTextForPatternFilter(Object element) {
		try {
			if (element == null) {
				return "<null>";
			} else if (element instanceof String) {
				return (String)element;
			}
			// Pattern filtering always sees the undecorated name, so match counts never affect
			// whether a pattern matches.
			String result= getTextUnsafe(element, false);
			if (result != null) {
				return result;
			} else {
				return element.toString();
			}
		} catch (Exception e) {
			SCAnalyzerUIPlugin.log(e);
			// Returns an empty string on error, not the error label, so the error wording cannot
			// be matched by a pattern.
			return ""; //$NON-NLS-1$
		}
	}

	///////////////////////////////////////////////////////////////////////////
	// Instanced methods
	///////////////////////////////////////////////////////////////////////////

	/**
	 * Calls {@link #doDecorateWithCounts(String, SimilarCodeCounts, SimilarCodeCounts)}
	 * 
	 * @param name
	 * @param resource
	 * @return the name followed by the counts in parentheses
	 */
	protected String decorateWithCounts(String name, SimilarCodeResourceInfo resource) {
		// Assumes a visible-counts provider is set. getText asks for decoration only in that case.
		return doDecorateWithCounts(name, resource, presentationProvider.getVisibleCountsProvider().getCounts(resource));
	}
	
	/**
	 * @param presentation
	 * 
	 * @return the workbench image of the resource's file
	 */
	protected Image getImageFor(SimilarCodeResourceInfo presentation) {
		// Uses the workbench provider so that file icons match the rest of the workbench.
		return workbenchProvider.getImage(presentation.getFile());
	}

	public void dispose() {
		workbenchProvider.dispose();
		if (warningColor != null) {
			warningColor.dispose();
			warningColor= null;
		}
		super.dispose();
	}

}
