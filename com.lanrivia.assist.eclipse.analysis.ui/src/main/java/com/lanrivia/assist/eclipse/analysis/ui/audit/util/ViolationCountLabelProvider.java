package com.lanrivia.assist.eclipse.analysis.ui.audit.util;

import com.lanrivia.assist.eclipse.analysis.audit.util.ViolationCount;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Table label provider for violation counts.
 */
public class ViolationCountLabelProvider extends LabelProvider implements ITableLabelProvider
{
	public ViolationCountLabelProvider()
	{
		super();
	}

	/** 
	 * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnImage(java.lang.Object, int)
	 */
	public Image getColumnImage(Object element, int columnIndex)
	{
		// No column shows an image.
		return null;
	}

	/** 
	 * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnText(java.lang.Object, int)
	 */
	public String getColumnText(Object element, int columnIndex)
	{
		// ViolationCount label comes from its name or a count value
		if (element instanceof ViolationCount)
		{
			ViolationCount count = (ViolationCount) element;
			if (columnIndex == 0)
				return count.getName();
	
			// Column 0 is the name, and column n shows counts[n-1]. For counts {4, 7}, column 1
			// shows "4" and column 2 shows "7". Column 3 falls through to the class name.
			int[] values = count.getCounts();
			if (columnIndex > 0 && columnIndex <= values.length)
				return Integer.toString(values[columnIndex - 1]);
		}

		// Check for null
		else if (element == null) return "null";
	
		// Fallback
		return element.getClass().getName();
	}
}
