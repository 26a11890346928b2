package com.lanrivia.assist.eclipse.analysis.ui.audit;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.util.AuditResultGroup;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.TreeItem;

class AuditView$32 extends MouseTrackAdapter {

	final AuditView view;

	private final AuditView.AuditViolationLabelProvider labelProvider;

	AuditView$32(AuditView auditView, AuditView.AuditViolationLabelProvider labelProvider) {
		super();
		this.view = auditView;
		this.labelProvider = labelProvider;
	}

	/**
	 * The tooltip is rebuilt on each hover from the item under the pointer; blank space clears it
	 * with an empty string.
	 */
	public void mouseHover(MouseEvent event) {
		TreeItem item = view.tree.getItem(new Point(event.x, event.y));
		if (item != null) {
			Object data = item.getData();
			if (data instanceof AuditResultGroup) {
				Object element = ((AuditResultGroup) data).getElement();
				if (element instanceof AuditRule) {
					// The count follows the view's current filter, so three matching violations
					// show as "<long name> [3]".
					int violationCount = ((AuditResultGroup) data).getTotalViolationCount(view.violationFilter);
					view.tree.setToolTipText((new StringBuffer()).append(
							((AuditRule) element).getLongName())
								.append(" ").append("[").append(violationCount).append("]").toString());
				} else {
					// Non-rule groups fall back to the label text, as do plain items.
					view.tree.setToolTipText(labelProvider.getText(data));
				}
			} else {
				view.tree.setToolTipText(labelProvider.getText(data));
			}
		} else {
			view.tree.setToolTipText("");
		}
	}
}
