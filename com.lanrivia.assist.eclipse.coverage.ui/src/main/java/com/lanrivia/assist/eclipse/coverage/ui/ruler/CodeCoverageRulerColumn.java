/*
 * Paints per-line coverage beside a Java editor. createControl builds the canvas and registers
 * this column with the report manager and the plug-in preference store, and disposing the canvas
 * undoes both registrations. Every report or preference event, and every model change, calls
 * redraw. redraw queues a canvas repaint on the UI thread. paint walks the visible widget lines,
 * maps each one to a document line and looks up that line's coverage through getLineCoverage,
 * which the tool tip handler also uses. paint and toModelLine read the ruler field set in
 * createControl, so createControl must run first.
 */
package com.lanrivia.assist.eclipse.coverage.ui.ruler;

import com.lanrivia.assist.eclipse.coverage.event.CoverageReportManagerAdapter;
import com.lanrivia.assist.eclipse.coverage.event.CoverageReportManagerEvent;
import com.lanrivia.assist.eclipse.coverage.event.CoverageReportManagerListener;
import com.lanrivia.assist.eclipse.coverage.model.CodeCoverageReport;
import com.lanrivia.assist.eclipse.coverage.model.CodeCoverageReportManager;
import com.lanrivia.assist.eclipse.coverage.model.CompilationUnitCodeCoverage;
import com.lanrivia.assist.eclipse.coverage.model.LineCodeCoverage;
import com.lanrivia.assist.eclipse.coverage.ui.CodeCoverageUtils;
import com.lanrivia.assist.eclipse.coverage.ui.CodeProCoverageUIPlugin;
import com.lanrivia.assist.eclipse.coverage.ui.preferences.CodeCoverageUIPreferences;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.internal.ui.javaeditor.JavaEditor;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.JFaceTextUtil;
import org.eclipse.jface.text.source.CompositeRuler;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.jface.text.source.IVerticalRulerColumn;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * A column of a Java editor's vertical ruler that shows the coverage of each line of the editor's
 * compilation unit in its code coverage report (the one set for the compilation unit, else the current
 * report): covered lines in the covered color, uncovered lines in the uncovered color and partly
 * covered lines checkered in both. The tool tip tells how the line under the mouse was covered. The
 * column is blank while the show-ruler preference is off.
 */
public class CodeCoverageRulerColumn implements IVerticalRulerColumn
{
	/**
	 * Pixel width of the column, returned by getWidth; both the solid rectangles and the checkered
	 * image are drawn exactly this wide.
	 */
	private static final int WIDTH = 6;

	/**
	 * The editor's input is resolved to a compilation unit again on every paint and mouse move.
	 */
	private final JavaEditor editor;
	/**
	 * Set by createControl; paint and toModelLine read its text viewer.
	 */
	private CompositeRuler parentRuler;
	/**
	 * Null until createControl runs; redraw checks for that.
	 */
	private Canvas canvas;
	/** Checkered image of the partly covered lines, made again when the colors change. */
	private Image partialImage;
	/**
	 * The two colors partialImage was last made with; getPartialImage compares against them to
	 * decide whether to rebuild the image.
	 */
	private Color partialCovered;
	private Color partialUncovered;

	/**
	 * Any selection change or per-unit coverage change repaints the whole column, whichever
	 * compilation unit the event names.
	 */
	private final CoverageReportManagerListener reportListener = new CoverageReportManagerAdapter()
	{
		public void coverageSelectionChanged(CoverageReportManagerEvent event)
		{
			redraw();
		}

		public void resourceCoverageChanged(ICompilationUnit changedResource, CodeCoverageReport codeCoverage)
		{
			redraw();
		}
	};

	/**
	 * Any preference change repaints. Toggling the ruler or changing the colors therefore shows at
	 * once, since paint reads the preferences afresh each time.
	 */
	private final IPropertyChangeListener preferenceListener = new IPropertyChangeListener()
	{
		public void propertyChange(PropertyChangeEvent event)
		{
			redraw();
		}
	};

	public CodeCoverageRulerColumn(JavaEditor editor)
	{
		this.editor = editor;
	}

	/**
	 * Attaches the paint, tool tip and cleanup listeners to the new canvas before registering with
	 * the singleton manager and the store. The canvas's lifetime therefore bounds those
	 * registrations.
	 */
	public Control createControl(CompositeRuler parentRuler, Composite parentControl)
	{
		this.parentRuler = parentRuler;
		canvas = new Canvas(parentControl, SWT.NONE);
		canvas.addPaintListener(new PaintListener()
		{
			public void paintControl(PaintEvent event)
			{
				paint(event.gc);
			}
		});
		canvas.addMouseMoveListener(new MouseMoveListener()
		{
			public void mouseMove(MouseEvent event)
			{
				// The mouse y is mapped to a document line in the same way paint maps widget
				// lines; a null tool tip clears it over lines that have no coverage.
				LineCodeCoverage line = getLineCoverage(toModelLine(event.y));
				canvas.setToolTipText(line == null ? null : line.getDescription());
			}
		});
		canvas.addDisposeListener(new DisposeListener()
		{
			public void widgetDisposed(DisposeEvent event)
			{
				// The anonymous listeners hold this column and its editor, so without these
				// removals the singleton manager and the store would keep them reachable after the
				// editor closes.
				CodeCoverageReportManager.getInstance().removeCoverageReportManagerListener(reportListener);
				CodeProCoverageUIPlugin.getDefault().getPreferenceStore().removePropertyChangeListener(preferenceListener);
				// The image holds an operating system resource that garbage collection does not
				// free.
				if (partialImage != null)
					partialImage.dispose();
			}
		});
		CodeCoverageReportManager.getInstance().addCoverageReportManagerListener(reportListener);
		CodeProCoverageUIPlugin.getDefault().getPreferenceStore().addPropertyChangeListener(preferenceListener);
		return canvas;
	}

	public Control getControl()
	{
		return canvas;
	}

	public int getWidth()
	{
		return WIDTH;
	}

	/**
	 * The annotation model itself is never used; a new model only causes a repaint.
	 */
	public void setModel(IAnnotationModel model)
	{
		redraw();
	}

	/**
	 * The column draws no text, so the font is ignored.
	 */
	public void setFont(Font font)
	{
	}

	/**
	 * Report events come from any thread, so the canvas is redrawn on the UI thread.
	 */
	public void redraw()
	{
		// Before createControl, or after disposal, there is no canvas to repaint.
		if (canvas == null || canvas.isDisposed())
			return;
		canvas.getDisplay().asyncExec(new Runnable()
		{
			public void run()
			{
				// Checked again because the canvas can be disposed between queueing this runnable
				// and running it.
				if (!canvas.isDisposed())
					canvas.redraw();
			}
		});
	}

	private void paint(GC gc)
	{
		ITextViewer viewer = parentRuler.getTextViewer();
		// With the preference off nothing is drawn, so the column stays blank.
		if (viewer == null || !CodeProCoverageUIPlugin.getDefault().shouldCoverageRulerShow())
			return;
		StyledText text = viewer.getTextWidget();
		CodeCoverageUIPreferences preferences = CodeCoverageUIPreferences.getDefault();
		// The defaults are the system green and red; turning on custom colors replaces both
		// together.
		Color covered = canvas.getDisplay().getSystemColor(SWT.COLOR_GREEN);
		Color uncovered = canvas.getDisplay().getSystemColor(SWT.COLOR_RED);
		if (preferences.getUseCustomCoverageColors())
		{
			covered = preferences.getCoveredCoverageColor();
			uncovered = preferences.getUncoveredCoverageColor();
		}
		// Only lines that are at least partly visible are painted; each widget line is mapped to
		// its document line, so folded regions still line up.
		int bottom = JFaceTextUtil.getPartialBottomIndex(text);
		for (int widgetLine = JFaceTextUtil.getPartialTopIndex(text); widgetLine <= bottom; widgetLine++)
		{
			// A line with no coverage entry keeps the canvas background.
			LineCodeCoverage line = getLineCoverage(JFaceTextUtil.widgetLine2ModelLine(viewer, widgetLine));
			if (line == null)
				continue;
			int y = JFaceTextUtil.getLinePixel(text, widgetLine);
			// The height of this one widget line, so lines of different heights each get a
			// rectangle of their own size.
			int height = JFaceTextUtil.computeLineHeight(text, widgetLine, widgetLine + 1, text.getLineCount());
			if (line.isPartiallyCovered())
			{
				// The source rectangle starts at the image's top-left corner, so a line taller
				// than the image's 256 pixels is only partly checkered.
				gc.drawImage(getPartialImage(covered, uncovered), 0, 0, WIDTH, height, 0, y, WIDTH, height);
				continue;
			}
			// A line that is neither partly nor fully covered is drawn in the uncovered color.
			gc.setBackground(line.isFullyCovered() ? covered : uncovered);
			gc.fillRectangle(0, y, WIDTH, height);
		}
	}

	private Image getPartialImage(Color covered, Color uncovered)
	{
		// Rebuilt only when the image is missing or either color differs from the last pair.
		// Repeated paints with unchanged colors reuse one image, and the old image is disposed
		// before it is replaced.
		if (partialImage == null || !covered.equals(partialCovered) || !uncovered.equals(partialUncovered))
		{
			if (partialImage != null)
				partialImage.dispose();
			partialImage = CodeCoverageUtils.createCheckeredImage(canvas.getDisplay(), covered, uncovered, WIDTH, 256);
			partialCovered = covered;
			partialUncovered = uncovered;
		}
		return partialImage;
	}

	private int toModelLine(int y)
	{
		ITextViewer viewer = parentRuler.getTextViewer();
		// Converts a canvas pixel to a widget line, then to a document line; getLineCoverage
		// treats a negative result as having no coverage.
		return JFaceTextUtil.widgetLine2ModelLine(viewer, JFaceTextUtil.getLineIndex(viewer.getTextWidget(), y));
	}

	/**
	 * Answers the coverage of the given 0-based document line, or null where the report has none.
	 */
	private LineCodeCoverage getLineCoverage(int modelLine)
	{
		// A negative line has no coverage, so the method returns null before any lookup.
		if (modelLine < 0)
			return null;
		// Inputs that do not resolve to a compilation unit show nothing.
		IJavaElement element = JavaUI.getEditorInputJavaElement(editor.getEditorInput());
		if (!(element instanceof ICompilationUnit))
			return null;
		ICompilationUnit compilationUnit = (ICompilationUnit) element;
		CodeCoverageReportManager manager = CodeCoverageReportManager.getInstance();
		// A report set for this unit comes first; if the unit has none, the manager's current
		// report is used, and with neither the column stays blank.
		CodeCoverageReport report = manager.getCoverageReportForResource(compilationUnit);
		if (report == null)
			report = manager.getCurrentReport();
		if (report == null)
			return null;
		// A report that does not contain this unit gives null, so every line of the unit is left
		// unpainted.
		CompilationUnitCodeCoverage coverage = report.getCodeCoverage(compilationUnit);
		// EMMA numbers lines from 1.
		return coverage == null ? null : coverage.getLineCoverage(modelLine + 1);
	}
}
