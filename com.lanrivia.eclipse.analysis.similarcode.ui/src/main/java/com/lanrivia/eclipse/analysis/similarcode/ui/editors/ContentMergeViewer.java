package com.lanrivia.eclipse.analysis.similarcode.ui.editors;

import org.eclipse.compare.CompareConfiguration;
import org.eclipse.compare.CompareViewerPane;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;

/**
 * A viewer showing two contents side by side. Subclasses create the controls and lay them out
 * for the current split between the left and the right side.
 */
public abstract class ContentMergeViewer extends Viewer {

	/**
	 * Moves the split between the sides while the mouse is dragged over its control.
	 */
	class Resizer extends MouseAdapter implements MouseMoveListener {

		Control fControl;
		private int fX;
		private boolean fDragging;

		Resizer(Control control) {
			fControl = control;
			control.addMouseListener(this);
			control.addMouseMoveListener(this);
			control.addDisposeListener(new ResizerDisposeListener(this));
			control.setCursor(control.getDisplay().getSystemCursor(SWT.CURSOR_SIZEWE));
		}

		@Override
		public void mouseDown(MouseEvent e) {
			fDragging = true;
			fX = e.x;
		}

		@Override
		public void mouseUp(MouseEvent e) {
			fDragging = false;
		}

		public void mouseMove(MouseEvent e) {
			if (!fDragging || fControl == null || fComposite == null || fComposite.isDisposed())
				return;
			int width = fComposite.getClientArea().width;
			if (width <= 0)
				return;
			fHSplit = Math.max(0.1, Math.min(0.9, fHSplit + (double) (e.x - fX) / width));
			fComposite.layout(true);
		}
	}

	private final int fStyles;
	private final CompareConfiguration fCompareConfiguration;
	private Composite fComposite;
	private Object fInput;

	/** Share of the width given to the left side. */
	double fHSplit = 0.5;

	protected ContentMergeViewer(int styles, CompareConfiguration cc) {
		fStyles = styles;
		fCompareConfiguration = cc != null ? cc : new CompareConfiguration();
	}

	/**
	 * Creates the control in the parent; the tool bar of a CompareViewerPane parent gets the
	 * viewer's tool items.
	 */
	protected void buildControl(Composite parent) {
		fComposite = new ViewerFocusComposite(this, parent, fStyles);
		fComposite.setLayout(new Layout() {
			@Override
			protected Point computeSize(Composite composite, int wHint, int hHint, boolean flushCache) {
				return new Point(100, 100);
			}

			@Override
			protected void layout(Composite composite, boolean flushCache) {
				handleResize(composite, fHSplit);
			}
		});
		createControls(fComposite);
		fComposite.addDisposeListener(e -> handleDispose(e));
		if (parent instanceof CompareViewerPane) {
			ToolBarManager tbm = CompareViewerPane.getToolBarManager(parent);
			if (tbm != null) {
				createToolItems(tbm);
				tbm.update(true);
			}
		}
	}

	protected abstract void createControls(Composite composite);

	/**
	 * Lays out the controls in the client area of the composite, giving the left side the share
	 * hSplit of the width.
	 */
	protected abstract void handleResize(Composite composite, double hSplit);

	protected void createToolItems(ToolBarManager tbm) {
	}

	protected void handleDispose(DisposeEvent event) {
	}

	/** Gives the focus to the viewer's main part. */
	abstract boolean internalSetFocus();

	public abstract String getTitle();

	public CompareConfiguration getCompareConfiguration() {
		return fCompareConfiguration;
	}

	@Override
	public Control getControl() {
		return fComposite;
	}

	@Override
	public Object getInput() {
		return fInput;
	}

	@Override
	public void setInput(Object input) {
		Object oldInput = fInput;
		fInput = input;
		inputChanged(input, oldInput);
	}

	@Override
	protected void inputChanged(Object input, Object oldInput) {
	}

	@Override
	public void refresh() {
		inputChanged(fInput, fInput);
	}

	@Override
	public ISelection getSelection() {
		return StructuredSelection.EMPTY;
	}

	@Override
	public void setSelection(ISelection selection, boolean reveal) {
	}
}
