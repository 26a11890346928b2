/*
 * Builds a split compare viewer laid out from left to right as a ruler canvas, the left text, a
 * centre canvas of connections, the right text, a right ruler and a bird's-eye canvas, with the
 * share fHSplit deciding the text widths. Setting an input runs updateContent, which reads each
 * side's element into a new document and runs a fresh DiffListBuilder when both elements exist. It
 * stores the results in fAllDiffs, fChangeDiffs and fCurrentDiff. The background decorations, both
 * ruler painters, the centre painter, synchronized scrolling and navigation all read these fields,
 * which is why updateContent clears all three first. A compare input change rebuilds the content
 * asynchronously, and a colour registry change recomputes the colours and repaints.
 */
package com.lanrivia.eclipse.analysis.similarcode.ui.editors;

import com.lanrivia.eclipse.debug.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.compare.BufferedContent;
import org.eclipse.compare.CompareConfiguration;
import org.eclipse.compare.IEncodedStreamContentAccessor;
import org.eclipse.compare.IStreamContentAccessor;
import org.eclipse.compare.ITypedElement;
import org.eclipse.compare.structuremergeviewer.ICompareInput;
import org.eclipse.compare.structuremergeviewer.ICompareInputChangeListener;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentPartitioner;
import org.eclipse.jface.text.ITextOperationTarget;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;

/**
 * Shows the two documents of a match side by side, with the line and token differences
 * computed by a DiffListBuilder, a ruler beside each text, the connections between the sides
 * and a bird's-eye view of the whole comparison.
 */
public abstract class TextMergeViewer extends ContentMergeViewer implements DiffListBuilder.Callback {

	/** Creates the diffs that the DiffListBuilder finds. */
	public interface IDiffFactory {
		/**
		 * configureDiffListBuilder passes Diff::new, so each diff the builder creates is an inner
		 * Diff bound to this viewer and can reach its source viewers, colours and current diff.
		 */
		Diff createDiff(Diff parent, int dir, IDocument leftDoc, int leftStart, int leftEnd, IDocument rightDoc, int rightStart, int rightEnd);
	}

	/**
	 * A range of both documents. Its direction is the kind found by the DiffListBuilder: 0 outside
	 * the match, VV.SIMILAR_LINE for identical lines, VV.UNIQUE_LINE for lines on one side only,
	 * anything else for differing lines.
	 */
	public class Diff extends BaseDiff {

		Diff(Diff parent, int dir, IDocument leftDoc, int leftStart, int leftEnd, IDocument rightDoc, int rightStart, int rightEnd) {
			super(parent, dir, leftDoc, leftStart, leftEnd, rightDoc, rightStart, rightEnd);
		}

		@Override
		public MergeSourceViewer getSourceViewer(int index) {
			// Resolves the side through this viewer's bundles, so a diff's positions are always
			// read against the live text of that side.
			return TextMergeViewer.this.getSourceViewer(index);
		}

		@Override
		protected boolean isLeftLocal() {
			return false;
		}

		@Override
		protected Image getDefaultImage(int index) {
			return null;
		}

		BaseDiff getParent() {
			return fParent;
		}

		ColorManager.FragmentColoring getColoring() {
			// Direction 0 falls to the differing-lines colouring, but every painter and
			// updateBackgrounds skips such diffs before asking for a colour.
			switch (fDirection) {
			case VV.SIMILAR_LINE:
				return colorManager.getIdenticalLinesColoring();
			case VV.UNIQUE_LINE:
				return colorManager.getUniqueLinesColoring();
			default:
				return colorManager.getDifferingLinesColoring();
			}
		}

		/** The current diff and the parent of a current token diff are selected. */
		boolean isSelected() {
			// For a top-level current diff getParent may be null; comparing this with null is then
			// false, so only the current diff itself is selected.
			return fCurrentDiff != null && (this == fCurrentDiff || this == fCurrentDiff.getParent());
		}

		void updateBackground() {
			// The selected state is read when this runs, so the text highlight reflects the
			// current diff as of the last updateBackgrounds call.
			Color color = colorManager.getColor(getDisplay(), getColoring().getBackground(isSelected()));
			for (int i = 0; i < VV.COUNT; i++) {
				getSourceViewer(i).getTextDecorations().addBackgroundColor(getPosition(i), color);
			}
		}

		void updateTokenBackground() {
			Color color = colorManager.getColor(getDisplay(), colorManager.getDifferingTokensColoring().getBackground());
			for (int i = 0; i < VV.COUNT; i++) {
				// A side where the token range is empty gets no colour; a token present only on
				// the left, for example, is tinted on the left alone.
				if (getPosition(i).getLength() > 0) {
					getSourceViewer(i).getTextDecorations().addBackgroundColor(getPosition(i), color);
				}
			}
		}
	}

	/** The widgets of one side. */
	static class Bundle {
		/**
		 * The label spans the ruler above its side; handleResize sizes it, and updateContent
		 * renames it for an SCCompareEditorInput.
		 */
		private final CLabel label;
		private final MergeSourceViewer sourceViewer;

		Bundle(CLabel label, MergeSourceViewer sourceViewer) {
			this.label = label;
			this.sourceViewer = sourceViewer;
		}

		MergeSourceViewer getSourceViewer() {
			return sourceViewer;
		}
	}

	/** Paints the connections between the two sides of each diff. */
	class CenterPainter {
		void paintCenter(Canvas canvas, GC gc) {
			// Filling the whole canvas first wipes the connections of the previous paint,
			// including when there are no diffs.
			Point size = canvas.getSize();
			gc.setBackground(canvas.getBackground());
			gc.fillRectangle(0, 0, size.x, size.y);
			if (fAllDiffs == null)
				return;
			Display display = canvas.getDisplay();
			for (Iterator e = fAllDiffs.iterator(); e.hasNext();) {
				Diff diff = (Diff) e.next();
				if (diff.fDirection == 0 || diff.fIsWhitespace)
					continue;
				int[] l = getDiffPixels(getSourceViewer(VV.LEFT), diff.getPosition(VV.LEFT));
				int[] r = getDiffPixels(getSourceViewer(VV.RIGHT), diff.getPosition(VV.RIGHT));
				// A diff is skipped only when both sides are above the view or both are below it,
				// so a connection that leaves the view on one side is still drawn.
				if ((l[1] < 0 && r[1] < 0) || (l[0] > size.y && r[0] > size.y))
					continue;
				boolean selected = diff.isSelected();
				// A trapezoid from the left range at x=0 to the right range at the canvas width.
				// For example, left pixels 40..88 and right pixels 50..74 in a 34-pixel canvas
				// give the corners (0,40), (34,50), (34,74) and (0,88).
				int[] polygon = { 0, l[0], size.x, r[0], size.x, r[1], 0, l[1] };
				gc.setBackground(colorManager.getColor(display, diff.getColoring().getBackground(selected)));
				gc.fillPolygon(polygon);
				gc.setForeground(colorManager.getColor(display, diff.getColoring().getConnectionColor(selected)));
				// The selected diff gets a 2-pixel outline and the others 1 pixel, both here and
				// in paintSides.
				gc.setLineWidth(selected ? 2 : 1);
				gc.drawLine(0, l[0], size.x, r[0]);
				gc.drawLine(0, l[1], size.x, r[1]);
			}
		}
	}

	/**
	 * Pixel widths used by handleResize: each ruler canvas is SIDE_WIDTH wide, and the connection
	 * canvas CENTER_WIDTH. SIDE_INSET is the gap paintSides leaves on the outer edge of the
	 * markers.
	 */
	private static final int SIDE_WIDTH = 10;
	private static final int SIDE_INSET = 2;
	private static final int CENTER_WIDTH = 34;

	/**
	 * Shared by the Diff colourings and all painters, and disposed in handleDispose; Color objects
	 * from it must not be used after the viewer is disposed.
	 */
	final ColorManager colorManager = new ColorManager();
	final CenterPainter centerPainter = new CenterPainter();
	/**
	 * Both arrays are indexed by side, VV.LEFT and VV.RIGHT, and filled by createControls during
	 * construction.
	 */
	final Bundle[] bundles = new Bundle[VV.COUNT];
	final Canvas[] canvases = new Canvas[VV.COUNT];

	/** Every diff in document order, and the ones shown as changes. */
	ArrayList fAllDiffs;
	/**
	 * Stays null until both sides have an element; navigation, side clicks and caret tracking then
	 * return without doing anything.
	 */
	ArrayList fChangeDiffs;
	/**
	 * Either a line diff or one of its token diffs; isSelected, the painters and navigate compare
	 * against it by identity.
	 */
	Diff fCurrentDiff;
	/**
	 * Read by getSelection and internalSetFocus, which both use the left side while it is null.
	 */
	MergeSourceViewer fFocusPart;
	/**
	 * When false, syncViewport leaves the other side where it is and only repaints.
	 */
	boolean fSynchronizedScrolling = true;

	private final SideBySideProvider sideBySideProvider;
	private BirdsEyeViewPainter birdsEyeViewPainter;
	private Canvas fCenter;
	/**
	 * When null, updateSpecialColors derives the special colours from the left text widget's
	 * actual background.
	 */
	private RGB fBackground;
	/**
	 * Set while syncViewport moves the other side, because setTopIndex there fires that side's
	 * viewport listener, which would otherwise sync back and scroll the first side again.
	 */
	private boolean fInScroll;
	/**
	 * Increased for each input change; a queued rebuild runs only if no later change arrived
	 * before it, e.g. three quick events give serials 1, 2 and 3, and only the third rebuilds.
	 */
	private int fUpdateSerial;

	private final ICompareInputChangeListener fInputListener = new ICompareInputChangeListener() {
		public void compareInputChanged(ICompareInput source) {
			// The sides' regions are updated after the input is told of a new sequence, so the
			// content is rebuilt once the current event is over.
			final int serial = ++fUpdateSerial;
			getDisplay().asyncExec(() -> {
				// The control may have been disposed while the runnable waited in the queue.
				if (serial == fUpdateSerial && getControl() != null && !getControl().isDisposed())
					updateContent(getInput());
			});
		}
	};

	/**
	 * The special colours are recomputed first because the backgrounds are drawn with them; the
	 * decorations are then rebuilt and both texts and all canvases repainted.
	 */
	private final IPropertyChangeListener fColorListener = event -> {
		if (ColorManager.affectedByColorChange(event.getProperty())) {
			updateSpecialColors();
			updateBackgrounds();
			refreshSourceViewers();
		}
	};

	public TextMergeViewer(Composite parent, int style, CompareConfiguration configuration, SideBySideProvider sideBySideProvider) {
		super(style, configuration);
		this.sideBySideProvider = sideBySideProvider;
		// Must come before updateSpecialColors, which reads the background of the left text widget
		// that buildControl creates.
		buildControl(parent);
		updateSpecialColors();
		// Registered on the global colour registry; handleDispose removes it, or the registry
		// would keep calling into disposed widgets.
		JFaceResources.getColorRegistry().addListener(fColorListener);
	}

	@Override
	protected void createControls(Composite composite) {
		CompareConfiguration cc = getCompareConfiguration();
		// For each side, creates the header label, the ruler canvas with its mouse listener, and a
		// source viewer wired for focus, key, mouse and viewport events.
		for (int i = 0; i < VV.COUNT; i++) {
			CLabel label = new CLabel(composite, SWT.NONE);
			label.setText(i == VV.LEFT ? cc.getLeftLabel(null) : cc.getRightLabel(null));
			label.setImage(i == VV.LEFT ? cc.getLeftImage(null) : cc.getRightImage(null));

			canvases[i] = new BirdsEyeCanvas(this, composite, SWT.NONE, i, i == VV.RIGHT);
			canvases[i].addMouseListener(new SideMouseListener(this, i));

			boolean editable = i == VV.LEFT ? cc.isLeftEditable() : cc.isRightEditable();
			// READ_ONLY is added only when the configuration makes that side not editable.
			MergeSourceViewer part = new MergeSourceViewer(composite, SWT.H_SCROLL | SWT.V_SCROLL | SWT.MULTI | SWT.FULL_SELECTION | (editable ? 0 : SWT.READ_ONLY));
			part.setEditable(editable);
			StyledText text = part.getTextWidget();
			text.addFocusListener(new PartFocusListener(this, part));
			text.addKeyListener(new PartKeyListener(this, part));
			text.addMouseListener(new PartMouseListener(this, part));
			final int index = i;
			// A change of the top line of one side calls syncViewport with that side's index,
			// which the final copy of i fixes for the lambda.
			part.addViewportListener(verticalOffset -> syncViewport(index));
			bundles[i] = new Bundle(label, part);
			configureTextViewer(part, i);
		}
		// A separate pass because each horizontal scroll bar listener needs the other side's text
		// widget, which does not exist until the first loop has created both sides.
		for (int i = 0; i < VV.COUNT; i++) {
			StyledText text = getSourceViewer(i).getTextWidget();
			if (text.getHorizontalBar() != null)
				text.getHorizontalBar().addSelectionListener(new SynchronizedScrollListener(this, text.getHorizontalBar(), getSourceViewer(1 - i).getTextWidget()));
		}
		fCenter = new CenterCanvas(this, composite, SWT.NONE);
		// The centre canvas is the drag handle: dragging over it changes fHSplit and lays the
		// composite out again.
		new Resizer(fCenter);
		birdsEyeViewPainter = new BirdsEyeViewPainter(this, composite.getDisplay());
		birdsEyeViewPainter.initBirdsEyeCanvas(composite);
	}

	@Override
	protected void handleResize(Composite composite, double hSplit) {
		Rectangle area = composite.getClientArea();
		int headerHeight = bundles[VV.LEFT].label.computeSize(SWT.DEFAULT, SWT.DEFAULT).y;
		int birdsEyeWidth = BirdsEyeViewPainter.BIRDS_EYE_VIEW_WIDTH;
		// Both rulers, the centre and the bird's-eye strip keep fixed widths, and only the rest is
		// split. With a client width of 600 the texts share 546 minus the bird's-eye width;
		// Math.max keeps this at 0 on a too narrow area.
		int available = Math.max(0, area.width - 2 * SIDE_WIDTH - CENTER_WIDTH - birdsEyeWidth);
		int leftWidth = (int) (available * hSplit);
		// The right side takes what truncation leaves, so the widths always add up to available;
		// e.g. available 101 at hSplit 0.5 gives left 50 and right 51.
		int rightWidth = available - leftWidth;
		int y = area.y + headerHeight;
		int height = Math.max(0, area.height - headerHeight);

		int x = area.x;
		bundles[VV.LEFT].label.setBounds(x, area.y, SIDE_WIDTH + leftWidth, headerHeight);
		canvases[VV.LEFT].setBounds(x, y, SIDE_WIDTH, height);
		x += SIDE_WIDTH;
		getSourceViewer(VV.LEFT).getControl().setBounds(x, y, leftWidth, height);
		x += leftWidth;
		fCenter.setBounds(x, y, CENTER_WIDTH, height);
		x += CENTER_WIDTH;
		// The right label spans the right text, its ruler and the bird's-eye strip, while the left
		// label spans the left ruler and text.
		bundles[VV.RIGHT].label.setBounds(x, area.y, rightWidth + SIDE_WIDTH + birdsEyeWidth, headerHeight);
		getSourceViewer(VV.RIGHT).getControl().setBounds(x, y, rightWidth, height);
		x += rightWidth;
		canvases[VV.RIGHT].setBounds(x, y, SIDE_WIDTH, height);
		x += SIDE_WIDTH;
		// The bird's-eye strip is positioned only when its canvas exists; the rest of the layout
		// runs either way.
		if (birdsEyeViewPainter.canvasExists())
			birdsEyeViewPainter.setCanvasBounds(x, y, birdsEyeWidth, height);
	}

	@Override
	protected void createToolItems(ToolBarManager tbm) {
		ISharedImages images = PlatformUI.getWorkbench().getSharedImages();
		IAction next = new NextDiffAction(this);
		next.setToolTipText("Next Difference");
		next.setImageDescriptor(images.getImageDescriptor(ISharedImages.IMG_TOOL_FORWARD));
		IAction previous = new PreviousDiffAction(this);
		previous.setToolTipText("Previous Difference");
		previous.setImageDescriptor(images.getImageDescriptor(ISharedImages.IMG_TOOL_BACK));
		tbm.add(next);
		tbm.add(previous);
	}

	@Override
	protected void handleDispose(DisposeEvent event) {
		// Releases what outlives the widgets: the registry listener, the input listener, the
		// bird's-eye painter and the allocated colours.
		JFaceResources.getColorRegistry().removeListener(fColorListener);
		if (getInput() instanceof ICompareInput)
			((ICompareInput) getInput()).removeCompareInputChangeListener(fInputListener);
		if (birdsEyeViewPainter != null)
			birdsEyeViewPainter.dispose();
		colorManager.dispose();
		super.handleDispose(event);
	}

	/** Hook for subclasses to configure the text viewer of side index. */
	protected void configureTextViewer(TextViewer textViewer, int index) {
	}

	/** The partitioner connected to each side's document, or null for none. */
	protected IDocumentPartitioner getDocumentPartitioner() {
		// createDocument calls this once per side and connects the result to that document, so an
		// override must return a new partitioner on each call.
		return null;
	}

	protected DiffListBuilder createDiffListBuilder(SourceViewerInput[] inputs, SideBySideProvider provider) {
		// A new builder is made for every updateContent, so no diff state carries over between
		// inputs.
		DiffListBuilder builder = new DiffListBuilder(provider);
		configureDiffListBuilder(builder, inputs);
		return builder;
	}

	protected void configureDiffListBuilder(DiffListBuilder builder, SourceViewerInput[] inputs) {
		// Binds each created Diff to this viewer as its outer instance.
		builder.setDiffFactory(Diff::new);
		builder.setCallback(this);
		builder.setErrorReportingStrategy(new ShellErrorReportingStrategy(getControl().getShell()));
		// Whitespace is ignored only when the property is exactly Boolean.TRUE; a missing value or
		// a string counts as false.
		builder.setIgnoreWhiteSpace(Boolean.TRUE.equals(getCompareConfiguration().getProperty(CompareConfiguration.IGNORE_WHITESPACE)));
		for (int i = 0; i < VV.COUNT; i++)
			builder.setDocument(i, inputs[i].getDocument());
	}

	public MergeSourceViewer getSourceViewer(int index) {
		return bundles[index].getSourceViewer();
	}

	public ISelection getSelection(int index) {
		return getSourceViewer(index).getSelection();
	}

	@Override
	public ISelection getSelection() {
		// The right side's selection is returned only when it had the focus last; otherwise,
		// including before any focus, the left side's.
		return getSelection(fFocusPart == getSourceViewer(VV.RIGHT) ? VV.RIGHT : VV.LEFT);
	}

	public SCCompareEditorInput getCompareInput() {
		Object input = getInput();
		return input instanceof SCCompareEditorInput ? (SCCompareEditorInput) input : null;
	}

	@Override
	protected void inputChanged(Object input, Object oldInput) {
		// Moves the change listener from the old input to the new one. refresh passes the same
		// input as both, so the listener is removed and added back, not registered twice.
		if (oldInput instanceof ICompareInput)
			((ICompareInput) oldInput).removeCompareInputChangeListener(fInputListener);
		if (input instanceof ICompareInput)
			((ICompareInput) input).addCompareInputChangeListener(fInputListener);
		updateContent(input);
	}

	/**
	 * Reads both sides of the input, computes their diffs and shows the first change.
	 */
	void updateContent(Object input) {
		// Cleared first so that without a new diff list the painters and navigation see no diffs
		// instead of those of the previous input.
		fAllDiffs = null;
		fChangeDiffs = null;
		fCurrentDiff = null;
		SourceViewerInput[] inputs = new SourceViewerInput[VV.COUNT];
		for (int i = 0; i < VV.COUNT; i++) {
			ITypedElement element = null;
			if (input instanceof ICompareInput)
				element = i == VV.LEFT ? ((ICompareInput) input).getLeft() : ((ICompareInput) input).getRight();
			// A null or non-stream element gets an empty document, so every side always has a
			// document.
			inputs[i] = new SourceViewerInput(element, createDocument(element));
			MergeSourceViewer viewer = getSourceViewer(i);
			// The decorations are cleared and given the new length before setDocument, so no
			// colour from the old text is applied to positions in the new one.
			viewer.getTextDecorations().clear();
			viewer.getTextDecorations().setDocumentLength(inputs[i].getDocument().getLength());
			viewer.setDocument(inputs[i].getDocument());
			CLabel label = bundles[i].label;
			// Other inputs keep the label text and image that createControls took from the compare
			// configuration.
			if (input instanceof SCCompareEditorInput) {
				label.setText(((SCCompareEditorInput) input).getNameFor(i));
				label.setImage(element != null ? element.getImage() : null);
			}
		}
		// The diffs are computed only when both sides have an element; with one missing, the texts
		// show without any colouring.
		if (element(inputs, VV.LEFT) != null && element(inputs, VV.RIGHT) != null) {
			DiffListBuilder builder = createDiffListBuilder(inputs, sideBySideProvider);
			builder.build();
			fAllDiffs = builder.getAllDiffs();
			fChangeDiffs = builder.getChangeDiffs();
			updateBackgrounds();
		}
		refreshSourceViewers();
		// Makes the first change current and scrolls both texts to it; with no changes
		// fCurrentDiff stays null.
		if (fChangeDiffs != null && !fChangeDiffs.isEmpty())
			setCurrentDiff2((Diff) fChangeDiffs.get(0), true);
	}

	private static ITypedElement element(SourceViewerInput[] inputs, int index) {
		return inputs[index].getElement();
	}

	private IDocument createDocument(ITypedElement element) {
		Document document = new Document(readContents(element));
		IDocumentPartitioner partitioner = getDocumentPartitioner();
		if (partitioner != null) {
			// The partitioner is set on the document and then connected to it.
			document.setDocumentPartitioner(partitioner);
			partitioner.connect(document);
		}
		return document;
	}

	/** The current text of the element; files are read again on every update. */
	private static String readContents(ITypedElement element) {
		if (!(element instanceof IStreamContentAccessor))
			return ""; //$NON-NLS-1$
		if (element instanceof BufferedContent)
			((BufferedContent) element).discardBuffer();
		try {
			// With no charset the bytes are decoded with the platform default charset.
			String charset = element instanceof IEncodedStreamContentAccessor ? ((IEncodedStreamContentAccessor) element).getCharset() : null;
			try (InputStream in = ((IStreamContentAccessor) element).getContents()) {
				if (in == null)
					return ""; //$NON-NLS-1$
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				in.transferTo(out);
				return charset != null ? out.toString(charset) : out.toString();
			}
		} catch (CoreException | IOException e) {
			Logger.log(e);
			return ""; //$NON-NLS-1$
		}
	}

	/** Puts the diff colours into the text decorations of both sides. */
	private void updateBackgrounds() {
		for (int i = 0; i < VV.COUNT; i++) {
			TextDecorations decorations = getSourceViewer(i).getTextDecorations();
			// Each side's decorations are rebuilt from scratch, so diffs of an earlier paint do
			// not linger.
			decorations.clear();
			IDocument document = getSourceViewer(i).getDocument();
			decorations.setDocumentLength(document != null ? document.getLength() : 0);
		}
		if (fAllDiffs == null)
			return;
		for (Iterator e = fAllDiffs.iterator(); e.hasNext();) {
			Diff diff = (Diff) e.next();
			// Diffs outside the match and whitespace-only diffs get no colour; paintSides and
			// paintCenter skip the same ones.
			if (diff.fDirection == 0 || diff.fIsWhitespace)
				continue;
			diff.updateBackground();
			// Each token diff of a line diff gets the differing-tokens colour after the line's own
			// background is added.
			if (diff.fDiffs != null)
				for (Iterator t = diff.fDiffs.iterator(); t.hasNext();)
					((Diff) t.next()).updateTokenBackground();
		}
	}

	private void updateSpecialColors() {
		RGB background = fBackground;
		if (background == null)
			background = getSourceViewer(VV.LEFT).getTextWidget().getBackground().getRGB();
		colorManager.updateSpecialColors(background);
	}

	public void setBackgroundColor(RGB background) {
		fBackground = background;
		for (int i = 0; i < VV.COUNT; i++)
			getSourceViewer(i).getTextWidget().setBackground(background != null ? colorManager.getColor(getDisplay(), background) : null);
		// The special colours derive from the background, so they are recomputed and the
		// decorations rebuilt with them.
		updateSpecialColors();
		updateBackgrounds();
		refreshSourceViewers();
	}

	public void setForegroundColor(RGB foreground) {
		for (int i = 0; i < VV.COUNT; i++)
			getSourceViewer(i).getTextWidget().setForeground(foreground != null ? colorManager.getColor(getDisplay(), foreground) : null);
	}

	public void invalidateTextPresentation() {
		for (int i = 0; i < VV.COUNT; i++)
			getSourceViewer(i).invalidateTextPresentation();
	}

	public void refreshSourceViewers() {
		invalidateTextPresentation();
		redrawCanvases();
	}

	private void redrawCanvases() {
		for (int i = 0; i < VV.COUNT; i++)
			canvases[i].redraw();
		fCenter.redraw();
		// birdsEyeViewPainter is set by createControls, so the viewer must be built before this is
		// called.
		birdsEyeViewPainter.refresh();
	}

	private Display getDisplay() {
		// Before the control exists, the current thread's display is used, which is null off the
		// UI thread.
		return getControl() != null ? getControl().getDisplay() : Display.getCurrent();
	}

	/**
	 * The top and bottom pixel of the position in the text of the viewer, relative to its client
	 * area; an empty position is a line at the top of its line.
	 */
	int[] getDiffPixels(MergeSourceViewer viewer, Position position) {
		StyledText text = viewer.getTextWidget();
		Point lines = viewer.getLineRange(position, new Point(0, 0));
		// modelLine2WidgetLine gives -1 when the line has no widget line, and the top is then
		// taken as pixel 0.
		int line = viewer.modelLine2WidgetLine(lines.x);
		int top = line >= 0 ? text.getLinePixel(line) : 0;
		return new int[] { top, top + lines.y * text.getLineHeight() };
	}

	/** Paints the diff markers of one side in the canvas beside its text. */
	void paintSides(GC gc, MergeSourceViewer viewer, Canvas canvas, boolean right) {
		Point size = canvas.getSize();
		gc.setBackground(canvas.getBackground());
		gc.fillRectangle(0, 0, size.x, size.y);
		if (fAllDiffs == null)
			return;
		int index = viewer == getSourceViewer(VV.RIGHT) ? VV.RIGHT : VV.LEFT;
		Display display = canvas.getDisplay();
		// The left ruler is inset by SIDE_INSET from its outer edge, and the right one starts at
		// 0. One more pixel comes off the width because drawRectangle covers width plus one pixel.
		int x = right ? 0 : SIDE_INSET;
		int width = size.x - SIDE_INSET - 1;
		for (Iterator e = fAllDiffs.iterator(); e.hasNext();) {
			Diff diff = (Diff) e.next();
			if (diff.fDirection == 0 || diff.fIsWhitespace)
				continue;
			int[] y = getDiffPixels(viewer, diff.getPosition(index));
			if (y[1] < 0 || y[0] > size.y)
				continue;
			// At least one pixel high, so a range empty on this side still shows as a line.
			int height = Math.max(y[1] - y[0], 1);
			boolean selected = diff.isSelected();
			gc.setBackground(colorManager.getColor(display, diff.getColoring().getBackground(selected)));
			gc.fillRectangle(x, y[0], width, height);
			gc.setForeground(colorManager.getColor(display, diff.getColoring().getBorder(selected)));
			gc.setLineWidth(selected ? 2 : 1);
			gc.drawRectangle(x, y[0], width, height);
		}
	}

	/** Scrolls the other side so that it shows the lines matching the top of side from. */
	private void syncViewport(int from) {
		// Returns when called back from the setTopIndex below, so one scroll moves the other side
		// at most once.
		if (fInScroll)
			return;
		fInScroll = true;
		try {
			if (fSynchronizedScrolling && fAllDiffs != null) {
				MergeSourceViewer source = getSourceViewer(from);
				MergeSourceViewer target = getSourceViewer(1 - from);
				int top = source.getTopIndex();
				for (Iterator e = fAllDiffs.iterator(); e.hasNext();) {
					Diff diff = (Diff) e.next();
					Point lines = source.getLineRange(diff.getPosition(from), new Point(0, 0));
					if (top >= lines.x && top < lines.x + lines.y) {
						Point other = target.getLineRange(diff.getPosition(1 - from), new Point(0, 0));
						target.setTopIndex(other.x + Math.min(top - lines.x, Math.max(0, other.y - 1)));
						break;
					}
				}
			}
		} finally {
			fInScroll = false;
		}
		// The rulers and connections are repainted after any scroll, synced or not, because their
		// pixel positions follow the texts.
		redrawCanvases();
	}

	/** Height in lines of the comparison when both sides scroll together. */
	int getVirtualHeight() {
		// With no diffs this is the right document's line count; otherwise it is the sum of each
		// diff's larger side, so both sides fit one after another.
		if (fAllDiffs == null || fAllDiffs.isEmpty())
			return getRightHeight();
		int height = 0;
		for (Iterator e = fAllDiffs.iterator(); e.hasNext();)
			height += ((Diff) e.next()).getMaxDiffHeight();
		return height;
	}

	int getRightHeight() {
		IDocument document = getSourceViewer(VV.RIGHT).getDocument();
		return document != null ? document.getNumberOfLines() : 0;
	}

	/** Number of lines the right text shows at once. */
	int getViewportHeight() {
		StyledText text = getSourceViewer(VV.RIGHT).getTextWidget();
		// Math.max(1, ...) avoids dividing by a zero line height before the widget has a font.
		return text.getClientArea().height / Math.max(1, text.getLineHeight());
	}

	/**
	 * Makes the diff current; with reveal both texts scroll to it.
	 */
	void setCurrentDiff2(Diff diff, boolean reveal) {
		// Only the current diff and the canvases change here; the text backgrounds keep the
		// selection state from the last updateBackgrounds.
		fCurrentDiff = diff;
		if (diff != null && reveal) {
			for (int i = 0; i < VV.COUNT; i++) {
				Position position = diff.getPosition(i);
				getSourceViewer(i).revealRange(position.getOffset(), position.getLength());
			}
		}
		redrawCanvases();
	}

	/**
	 * Moves to the next (down) or previous difference, passing over identical lines; deep goes
	 * through the token diffs of a difference. At either end, wrap starts again from the other end.
	 * 
	 * @return true if the end was reached without wrapping
	 */
	boolean navigate(boolean down, boolean wrap, boolean deep) {
		// Targets are the change diffs in order, minus whitespace and identical-line diffs. With
		// deep, a diff that has token diffs is replaced by them. start marks where the current
		// diff falls even when it is itself filtered out.
		List targets = new ArrayList();
		int start = -1;
		if (fChangeDiffs != null) {
			for (Iterator e = fChangeDiffs.iterator(); e.hasNext();) {
				Diff diff = (Diff) e.next();
				if (diff == fCurrentDiff)
					start = targets.size();
				if (diff.fIsWhitespace || diff.fDirection == VV.SIMILAR_LINE)
					continue;
				if (deep && diff.fDiffs != null)
					targets.addAll(diff.fDiffs);
				else
					targets.add(diff);
			}
		}
		if (targets.isEmpty())
			return true;
		// Looks up the current diff, then its parent for a current token diff when not deep, then
		// its place in the list. For example, with changes [D0 similar, D1, D2 similar, D3] and D2
		// current, start is 1 and targets are [D1, D3]; down gives D3, up gives D1. With deep and
		// a current line diff, down goes to its first token.
		int index = targets.indexOf(fCurrentDiff);
		if (index < 0 && fCurrentDiff != null)
			index = targets.indexOf(fCurrentDiff.getParent());
		if (index < 0 && start >= 0)
			index = down ? start - 1 : start;
		// With no current diff, going down starts at the first target and going up at the last.
		int next = down ? index + 1 : (index < 0 ? targets.size() - 1 : index - 1);
		// Past either end, wrap continues from the other end; without it the current diff is kept
		// and true is returned.
		if (next < 0 || next >= targets.size()) {
			if (!wrap)
				return true;
			next = down ? 0 : targets.size() - 1;
		}
		setCurrentDiff2((Diff) targets.get(next), true);
		return false;
	}

	/** The change of side viewer shown at the y pixel of its ruler. */
	Diff findDiffToActivateOnSideClick(MergeSourceViewer viewer, int y) {
		if (fChangeDiffs == null)
			return null;
		StyledText text = viewer.getTextWidget();
		// The ruler's y pixel is turned into a widget line and then a model line of the clicked
		// side.
		int line = viewer.widgetLine2ModelLine(text.getLineIndex(y));
		for (Iterator e = fChangeDiffs.iterator(); e.hasNext();) {
			Diff diff = (Diff) e.next();
			Point lines = viewer.getLineRange(diff.getPosition(viewer), new Point(0, 0));
			// An empty range on this side counts as one line, so a change present only on the
			// other side can still be clicked; the first match in document order wins.
			if (line >= lines.x && line < lines.x + Math.max(1, lines.y))
				return diff;
		}
		return null;
	}

	/** Makes the diff under the caret of the part current, a token diff before its line diff. */
	void handleSelectionChanged(MergeSourceViewer part) {
		if (fChangeDiffs == null)
			return;
		// Only the start of the selection counts, and diffs are tested against the empty range at
		// that offset.
		int offset = part.getSelectedRange().x;
		for (Iterator e = fChangeDiffs.iterator(); e.hasNext();) {
			Diff diff = (Diff) e.next();
			if (!diff.overlaps(part, offset, offset))
				continue;
			// A token diff under the caret wins over its line diff. No reveal is done because the
			// caret already shows the spot. A caret outside every change leaves the current diff
			// as it is.
			if (diff.fDiffs != null)
				for (Iterator t = diff.fDiffs.iterator(); t.hasNext();) {
					Diff token = (Diff) t.next();
					if (token.overlaps(part, offset, offset)) {
						setCurrentDiff2(token, false);
						return;
					}
				}
			setCurrentDiff2(diff, false);
			return;
		}
	}

	/**
	 * Routes the global Copy and Select All actions of the container to the focused part, or
	 * clears them when part is null.
	 */
	void connectGlobalActions(MergeSourceViewer part) {
		IActionBars bars = getCompareConfiguration().getContainer().getActionBars();
		// Without action bars on the container nothing is rerouted.
		if (bars == null)
			return;
		bars.setGlobalActionHandler(ActionFactory.COPY.getId(), part == null ? null : textAction(part, ITextOperationTarget.COPY));
		bars.setGlobalActionHandler(ActionFactory.SELECT_ALL.getId(), part == null ? null : textAction(part, ITextOperationTarget.SELECT_ALL));
		bars.updateActionBars();
	}

	private static IAction textAction(final MergeSourceViewer part, final int operation) {
		return new Action() {
			@Override
			public void run() {
				// canDoOperation is checked at run time, so an action made while copying was
				// possible does nothing once it no longer is.
				if (part.canDoOperation(operation))
					part.doOperation(operation);
			}
		};
	}

	/** Repaints both texts after a horizontal scroll, which some platforms leave unpainted. */
	void workaround65205() {
		for (int i = 0; i < VV.COUNT; i++)
			getSourceViewer(i).getTextWidget().redraw();
	}

	@Override
	boolean internalSetFocus() {
		// Falls back to the left text while no side has had the focus.
		MergeSourceViewer part = fFocusPart != null ? fFocusPart : getSourceViewer(VV.LEFT);
		return part.getTextWidget().setFocus();
	}
}
