/*
 * Feeds a JFace viewer every option that TraceOptionManager knows, ignoring the input element; it
 * holds no state, so dispose and inputChanged do nothing.
 */
package com.lanrivia.assist.eclipse.preferences;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class TraceOptionsContentProvider implements IStructuredContentProvider {

	public Object[] getElements(Object inputElement) {
		return TraceOptionManager.getInstance().getAllOptions();
	}

	public void dispose() {
		// Do nothing
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		// Do nothing
	}
}
