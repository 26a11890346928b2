/*
 * When a widget this listener is attached to is disposed, it sets the resizer's fControl to null,
 * so the resizer no longer refers to the disposed control.
 */
package com.lanrivia.eclipse.analysis.similarcode.ui.editors;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;

class ResizerDisposeListener implements DisposeListener
{
    final ContentMergeViewer.Resizer resizer;

    ResizerDisposeListener(ContentMergeViewer.Resizer resizer)
    {
        this.resizer = resizer;
    }

    public void widgetDisposed(DisposeEvent e)
    {
        resizer.fControl = null;
    }
}
