package com.lanrivia.eclipse.analysis.similarcode.ui.view;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.TreeItem;

class SimilarCodeView$9 extends MouseTrackAdapter {
	final SimilarCodeView view;

	SimilarCodeView$9(SimilarCodeView view) {
		this.view = view;
	}

	public void mouseHover(MouseEvent e) {
		// Tooltip shows the full label of the item under the pointer, counts included. Hovering
		// over empty space clears it.
		TreeItem item= view.tree.getItem(new Point(e.x, e.y));
		if (item == null) {
			view.tree.setToolTipText(""); //$NON-NLS-1$
		} else {
			Object data= item.getData();
			ILabelProvider lp= (ILabelProvider)view.treeViewer.getLabelProvider();
			String text= lp.getText(data);
			view.tree.setToolTipText(text);
		}	
	}
}
