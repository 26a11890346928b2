/*
 * Coordinates a side-by-side view of one similar-code match: two SideControllers each hold the
 * current sequence of one side and build its outline view, and a JavaMergeViewer below them shows
 * the differences between the two compilation units. The constructor seeds each side with the
 * match's first two sequences; createContent then builds a tool bar row above a vertical sash and
 * enables Refactor only when detection finds possibilities. A side that changes its sequence calls
 * currentSequenceChanged, which notifies the owner, rebuilds the warning banner and recomputes
 * that side's matched region. Refactor shows detected possibilities in a popup, and a pick opens a
 * multi-file refactoring wizard before the compare viewer is refreshed.
 */
package com.lanrivia.eclipse.analysis.similarcode.ui.editors;

import com.lanrivia.clospan.database.ItemSet;
import com.lanrivia.cpminer.database.CPMinerSequence;
import com.lanrivia.cpminer.database.NotRenamedWarning;
import com.lanrivia.cpminer.database.Warning;
import com.lanrivia.eclipse.analysis.similarcode.core.SimilarCodeMatch;
import com.lanrivia.eclipse.analysis.similarcode.core.SimilarCodeResultSet;
import com.lanrivia.eclipse.analysis.similarcode.core.grouping.ProjectGroupingProvider;
import com.lanrivia.eclipse.analysis.similarcode.database.SCItemSet;
import com.lanrivia.eclipse.analysis.similarcode.database.SCSequence;
import com.lanrivia.eclipse.analysis.similarcode.refactoring.IMatchedRegion;
import com.lanrivia.eclipse.analysis.similarcode.refactoring.ast.AstComparator;
import com.lanrivia.eclipse.analysis.similarcode.refactoring.ast.AstUtil;
import com.lanrivia.eclipse.analysis.similarcode.refactoring.cases.ExtractStaticMethodCase;
import com.lanrivia.eclipse.analysis.similarcode.refactoring.cases.MergeStaticMethodsCase;
import com.lanrivia.eclipse.analysis.similarcode.refactoring.cases.MoveMethodToSuperClassCase;
import com.lanrivia.eclipse.analysis.similarcode.refactoring.detector.Possibility;
import com.lanrivia.eclipse.analysis.similarcode.refactoring.detector.RefactoringPossibilitiesDetector;
import com.lanrivia.eclipse.analysis.similarcode.refactoring.detector.Variant;
import com.lanrivia.eclipse.analysis.similarcode.refactoring.integration.MultiFileRefactoring;
import com.lanrivia.eclipse.analysis.similarcode.refactoring.integration.MultiFileRefactoringWizard;
import com.lanrivia.eclipse.analysis.similarcode.refactoring.possibility.IdenticalStaticMethodsPossibility;
import com.lanrivia.eclipse.analysis.similarcode.refactoring.possibility.MoveMethodToCommonSuperclassPossibility;
import com.lanrivia.eclipse.analysis.similarcode.refactoring.possibility.StaticMethodExtractionPossibility;
import com.lanrivia.eclipse.analysis.similarcode.refactoring.processors.ExtractMethodProcessor;
import com.lanrivia.eclipse.analysis.similarcode.ui.common.BasicPopupDialog;
import com.lanrivia.eclipse.analysis.similarcode.ui.internal.ViewerPane;
import com.lanrivia.eclipse.analysis.similarcode.util.StringUtils;
import com.lanrivia.util.JoinStrategy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.eclipse.compare.CompareConfiguration;
import org.eclipse.compare.ResourceNode;
import org.eclipse.core.resources.IResource;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.IFontProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.ltk.ui.refactoring.RefactoringWizard;
import org.eclipse.ltk.ui.refactoring.RefactoringWizardOpenOperation;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.PlatformUI;

/**
 * Acts as the callback for both side controllers and as the provider that the compare viewer
 * receives in createCompareViewer.
 */
public class SideBySideController implements SideController.Callback, SideBySideProvider {

	/**
	 * Supplies the match, result set, resource nodes and compare input; the constructor already
	 * calls it, so it must be non-null and its match must hold at least two sequences.
	 */
	private final Callback callback;
	private IWorkbenchPartSite site;
	private SashForm fComposite;
	
	/**
	 * Index 0 is the left side and index 1 the right; each is handed this controller so it can
	 * report sequence changes back.
	 */
	private SideController[] sideControllers = new SideController[] {
		new SideController(this, 0),
		new SideController(this, 1)
	};
	
	/**
	 * Null until createContent builds the compare views; refresh, getSequences and detection all
	 * dereference it.
	 */
	private JavaMergeViewer javaMergeViewer;
	private ViewerPane comparePane;

	/**
	 * Owned by this controller. The first createContent adds it to this controller's tool bar and
	 * binds it with setController, so it acts on this controller.
	 */
	RefactorAction refactoringAction; 
	
	/**
	 * run acts on the controller bound by setController rather than the one passed to the
	 * constructor; createContent binds it right after creating the action.
	 */
	private static final class RefactorAction extends Action {
		private SideBySideController sideBySideController;
		final SideBySideController controller;
		private RefactorAction(SideBySideController controller, String text) {
			super(text);
			this.controller=controller;
		}

		public void run() {
			sideBySideController.refactor();
		}

		public void setController(SideBySideController sideBySideController) {
			this.sideBySideController = sideBySideController;
		}
	}

	
	/**
	 * Implemented by the part that hosts this controller; it owns the match data and reacts to
	 * sequence changes.
	 */
	public interface Callback {
		public String getTitle();
		/** The name of the resource shown on side index. */
		public String getNameFor(int index);
		public Image getTitleImage();
		public SimilarCodeResultSet getResultSet();
		public SimilarCodeMatch getMatch();
		public ProjectGroupingProvider getProjectGroupingProvider();
		/**
		 * Called with this controller each time either side reports a new current sequence.
		 */
		public void currentSequenceChanged(SideBySideController controller);
		public ResourceNode getResourceNodeForSequence(SCSequence sequence);
		/**
		 * @return An instance of {@link SCCompareEditorInput}.
		 */
		public Object getInputForCompareViewer();
	}

	/**
	 * Set in createCompareViewer from the callback's input and passed to the merge viewer.
	 */
	private SCCompareEditorInput inputForCompareViewer;

	/**
	 * Casts each of the match's sequences at indexes 0 and 1 to SCSequence, so a match of another
	 * sequence type or with fewer than two sequences fails here.
	 */
	public SideBySideController(Callback callback) {
		this.callback = callback;
		for (int i = 0; i < 2; i++) {
			SCSequence sequence = (SCSequence) callback.getMatch().getSequences()[i];
			sideControllers[i].setCurrentSequence(sequence);
		}
	}

	/**
	 * Owned by this controller and created on its first createContent only, so the Refactor
	 * action is added to it once.
	 */
	ToolBarManager toolBarManager = null; 
	
	/**
	 * Lays out the parent as one column with no margins or spacing: a tool bar row that grabs only
	 * horizontal space, then the sash that grabs the rest.
	 */
	public Control createContent(Composite parent, IWorkbenchPartSite site) {
		this.site = site;

		GridLayout layout = new GridLayout(1, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.verticalSpacing = 0;
		
		parent.setLayout(layout);
		// Reused on later calls so the same manager and its single Refactor action serve every
		// content creation.
		if (toolBarManager == null) {
			toolBarManager = new ToolBarManager();
			
		}
		Composite tParent = new Composite(parent, SWT.NONE);
		GridLayout layout2 = new GridLayout();
		layout2.marginWidth = 0;
		layout2.marginHeight = 0;

		tParent.setLayout(layout2);
		// Gives the tool bar row the list background so it matches the views below it.
		tParent.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
		tParent.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());

		
		// Adding the action only when it is first created keeps a second Refactor button from
		// being added to this controller's tool bar.
		if (refactoringAction == null) {
			refactoringAction = new RefactorAction(this, "Refactor");
			toolBarManager.add(refactoringAction);
		}
		// Points this controller's action at this controller.
		refactoringAction.setController(this);
		
		// Create the sash form that will contain the Outline view & compare viewer
		fComposite = new SashForm(parent, SWT.VERTICAL);
		// Stores this controller on the sash so code holding only the control can reach it through
		// getData.
		fComposite.setData(this);
		fComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());

			// Create one outline view for each compilation Unit
			createOutlineViews(fComposite, site);

		// Create one compare viewer that will show the differences between the two Compilation Units
		createCompareViews(fComposite);
		// Splits the sash in creation order: 30 to the outline row and 70 to the compare pane.
		fComposite.setWeights(new int[] {30, 70});

		getSequences();
		// Must follow createCompareViews, because getSequences reads the merge viewer's input; an
		// empty list leaves Refactor disabled.
		List possibilities = detectPossibilities(getSequences());
		refactoringAction.setEnabled(possibilities.size()!=0);
		// Created after the action is added so the tool bar shows its button.
		toolBarManager.createControl(tParent);
		
		// Pushes the input through the viewer once the whole layout exists.
		refresh();
		return fComposite;
	}

	/**
	 * Takes labels and images from the resource nodes of side 0 (left) and side 1 (right); both
	 * sides are read-only, so the viewer only displays.
	 */
	private Control createCompareViewer(ViewerPane comparePane) {
		CompareConfiguration config = new CompareConfiguration();
		config.setLeftLabel(getResourceNode(0).getName());
		config.setRightLabel(getResourceNode(1).getName());
		
		config.setLeftImage(getResourceNode(0).getImage());
		config.setRightImage(getResourceNode(1).getImage());
		
		config.setLeftEditable(false);
		config.setRightEditable(false);
		javaMergeViewer = new JavaMergeViewer(comparePane, SWT.FLAT, config, this);
		inputForCompareViewer = (SCCompareEditorInput) callback.getInputForCompareViewer();

		javaMergeViewer.setInput(inputForCompareViewer);
		return javaMergeViewer.getControl();
	}
	
	/**
	 * Calls the viewer's inputChanged hook twice with its current input, first as the new input
	 * and then as the old one, without calling setInput; used after refactorings and comparisons
	 * so the viewer rebuilds from the changed sources.
	 */
	private void refresh() {		
		Object input= javaMergeViewer.getInput();
		javaMergeViewer.inputChanged(null, input);
		javaMergeViewer.inputChanged(input, null);
	}
	
	/**
	 * Maps the sender's sequence to its compilation unit and asks AstUtil for the region of the
	 * top AST nodes inside the sequence's offset and length, then stores that region on the sender
	 * for later comparison.
	 */
	private void fixSelection(SideController sender) {

		SCSequence seq = sender.getCurrentSequence();
		IResource resource= seq.getSequenceSource().getResource();
		int offset= seq.getStartPosition();
		int len= seq.getLength();

		ICompilationUnit cu= (ICompilationUnit) JavaCore.create(resource);
		IMatchedRegion ivm = AstUtil.getTopNodesRegionInRange(cu, offset, len);
		sender.setCurrentRegion(ivm); // compare region of side 0/1
	}

	/**
	 * Runs the extract-method processor over the sequence's range with the given name and returns
	 * false whatever the processor did.
	 */
	private boolean extract(SCSequence seq, String name) {

		IResource resource= seq.getSequenceSource().getResource();
		int offset= seq.getStartPosition();
		int len= seq.getLength();
		ICompilationUnit cu= (ICompilationUnit) JavaCore.create(resource);
		ExtractMethodProcessor proc= new ExtractMethodProcessor(cu, offset, len, name);
		proc.process();
		
		return false;
	}
	
	/**
	 * Detects again on each click, so the popup reflects the sequences current at that moment
	 * rather than those seen in createContent.
	 */
	private void refactor() {
		SCSequence src[]=getSequences();
		List possibilities=detectPossibilities(src);
		showPossibilities(possibilities);
	}
	
	/**
	 * Opens the wizard modally; an InterruptedException from the open operation is swallowed,
	 * leaving nothing changed.
	 */
	public void run(RefactoringWizard wizard, Shell parent, String dialogTitle) {
		try {
			RefactoringWizardOpenOperation op= new RefactoringWizardOpenOperation(wizard);
			op.run(parent, dialogTitle);
		} catch (InterruptedException e) {
			// do nothing
		}
	}
	
	/**
	 * Dispatches on the possibility's type to the matching case; the three checks are independent
	 * ifs, and the viewer is refreshed even when no type matches.
	 */
	void refactor0(Variant va) {
		Possibility p=va.getPossibility();
		if (p instanceof IdenticalStaticMethodsPossibility) {
			IdenticalStaticMethodsPossibility ip=(IdenticalStaticMethodsPossibility) p;
			MergeStaticMethodsCase mergeStaticMethodsCase = new MergeStaticMethodsCase();
			mergeStaticMethodsCase.refactor(ip,va);
		}
		if (p instanceof StaticMethodExtractionPossibility) {
			StaticMethodExtractionPossibility ip=(StaticMethodExtractionPossibility) p;
			ExtractStaticMethodCase esmc = new ExtractStaticMethodCase();
			esmc.refactor(ip,va);
		}
		if (p instanceof MoveMethodToCommonSuperclassPossibility) {
			MoveMethodToCommonSuperclassPossibility ip=(MoveMethodToCommonSuperclassPossibility) p;
			MoveMethodToSuperClassCase esmc = new MoveMethodToSuperClassCase();
			esmc.refactor(ip,va);
		}
		refresh();

	}
	
	/**
	 * Hands both the variant and its possibility to the wizard, titled with the possibility's
	 * name; the shell comes from getControl, so createContent must have run. The viewer refreshes
	 * after the wizard closes, applied or cancelled.
	 */
	void refactor(Variant va) {
		MultiFileRefactoring ref = new MultiFileRefactoring();
		ref.setVariant(va);
		ref.setPossibility(va.getPossibility());
		String title= va.getPossibility().getName();		
		try {
			MultiFileRefactoringWizard wizard= new MultiFileRefactoringWizard(ref, title);
			RefactoringWizardOpenOperation op= new RefactoringWizardOpenOperation(wizard);
			op.run(this.getControl().getShell(), title);
		} catch (InterruptedException e) {
			// do nothing
		}
		refresh();
	}

	/**
	 * Same flow as the variant overload, but the refactoring is given only the possibility.
	 */
	void refactor(Possibility p) {
		MultiFileRefactoring ref = new MultiFileRefactoring();
		ref.setPossibility(p);
		String title= p.getName();		
		try {
			MultiFileRefactoringWizard wizard= new MultiFileRefactoringWizard(ref, title);
			RefactoringWizardOpenOperation op= new RefactoringWizardOpenOperation(wizard);
			op.run(this.getControl().getShell(), title);
		} catch (InterruptedException e) {
			// do nothing
		}
		refresh();


	}
	

	/**
	 * Returns a raw list that showTable reads as Possibility objects.
	 */
	List detectPossibilities(SCSequence[] src) {
		RefactoringPossibilitiesDetector det = new RefactoringPossibilitiesDetector();
		return det.detectPossibilities(src);
	}

	private void showPossibilities(List possibilities) {
		showTable(possibilities);
	}
	
	/**
	 * Renders possibilities in bold with a folder icon and variants indented with the wizard icon;
	 * null colors leave the table's defaults.
	 */
	static class VariantsLabelProvider extends LabelProvider implements IFontProvider {
		final SideBySideController controller;
		VariantsLabelProvider(SideBySideController controller) {
			this.controller=controller;
		}

		public Image getImage(Object element) {
			ISharedImages isi = PlatformUI.getWorkbench().getSharedImages();
			if (element instanceof Variant) {
				return isi.getImage(ISharedImages.IMG_TOOL_NEW_WIZARD);
			}
			return isi.getImage(ISharedImages.IMG_OBJ_FOLDER);
		}
		public String getText(Object element) {
			if (element instanceof Variant) {
				// A variant whose toString is "X" is shown as "  - X".
				return new StringBuffer("  - ").append(element).toString();
			}					
			return element.toString();
		}

		public Color getBackground(Object element) {
			return null;
		}
		public Color getForeground(Object element) {
			return null;
		}
		public Font getFont(Object element) {
			if (!(element instanceof Variant)) {
				return JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT);
			}
			return JFaceResources.getDefaultFont();
		}		
	} 
	
	/**
	 * Rows are the possibilities in detection order; an empty list still opens the popup with an
	 * empty table. Any Throwable while building or opening it is printed rather than propagated.
	 */
	void showTable(List possibilities) {
		try {
			{
				List cases = new ArrayList();
				for (int i=0; i<possibilities.size();i++) {
					Possibility possibility = (Possibility) possibilities.get(i);
					cases.add(possibility);
					List variants = possibility.getVariants();
					for (int k=0; k<variants.size();k++) {
					}
				}
				
				final Object oa[] = cases.toArray();
				BasicPopupDialog bp = new BasicPopupDialog("Select refactoring", "You may select one of possible refactorings here") {
					public Control createControl(Composite c) {
						final TableViewer tv = new TableViewer(c,SWT.NONE);
						tv.setContentProvider(new ArrayContentProvider());
						tv.setLabelProvider(new VariantsLabelProvider(SideBySideController.this));
						// Acts on the first selected element as soon as the selection changes,
						// with no separate confirm step, and closes the popup after starting the
						// wizard.
						tv.addSelectionChangedListener(new ISelectionChangedListener() {
						    public void selectionChanged(SelectionChangedEvent event) {
								IStructuredSelection selection = (IStructuredSelection)event.getSelection();
								Object pc= selection.getFirstElement();
								if (pc instanceof Variant) {
									Variant v=(Variant) pc;
									SideBySideController.this.refactor(v);
									close();
								}
								if (pc instanceof Possibility) {
									Possibility v=(Possibility) pc;
									SideBySideController.this.refactor(v);
									close();
								}
					         }
						});
						
						tv.setInput(oa);
						Table t = tv.getTable();
						GridData gd = new GridData();
						t.setLayoutData(gd);
						return t;
					}
				};
				bp.open();
				return;
			}
		} catch (Throwable x) {
			x.printStackTrace();
		}

	}
	
	/**
	 * Turns each side's stored region into its top AST nodes and compares the two node arrays;
	 * both regions must already be set, as fixSelection does on a sequence change.
	 */
	private void compare(SideController side1, SideController side2) {
		IResource res1 = side1.getCurrentSequence().getSequenceSource().getResource();
		IResource res2 = side2.getCurrentSequence().getSequenceSource().getResource();
		
		ICompilationUnit cu1= (ICompilationUnit)  JavaCore.create(res1);
		ICompilationUnit cu2= (ICompilationUnit)  JavaCore.create(res2);

		IMatchedRegion region1= side1.getCurrentRegion();
		IMatchedRegion region2= side2.getCurrentRegion();

		ASTNode[] toExtract1= AstUtil.getTopNodesInRange(cu1, region1.getStartPosition(), region1.getLength());
		ASTNode[] toExtract2= AstUtil.getTopNodesInRange(cu2, region2.getStartPosition(), region2.getLength());
		
		AstComparator ac = new AstComparator();
		System.out.println("Compare nodes...");
		ac.compare(cu1, cu2, toExtract1, toExtract2);
		
		refresh();
	}

	public Control getControl() {
		return fComposite;
	}



	/**
	 * The pane must exist before updateWarningIndication runs, since that method returns early
	 * while comparePane is null.
	 */
	private void createCompareViews(Composite composite) {
		comparePane = new ViewerPane(composite, SWT.FLAT | SWT.BORDER);
		comparePane.setContent(createCompareViewer(comparePane));

		updateWarningIndication();
	}
	
	public void setFocus() {
		comparePane.setFocus();
	}
	
	private void createOutlineViews(Composite parent, IWorkbenchPartSite site) {
		Composite composite = new SashForm(parent, SWT.HORIZONTAL);

		// Create a view for each side (left & right)
		for (int i = 0; i < 2; i++) {
			sideControllers[i].createOutlineView(composite, site);
		}
	}

	/**
	 * Gathers identifiers from both sides, removes duplicates and sorts them. For example, if each
	 * side warns that "count" was not renamed to "size", the list becomes ["count", "size"] and
	 * the banner reads "Pay attention to " plus their natural join; with no warnings the text is
	 * cleared.
	 */
	private void updateWarningIndication() {
		if (comparePane == null) return;
		Collection identifiers = new ArrayList();
		for (int i = 0; i < 2; i++) {
			scanSequenceForWarnings(getSequence(i), identifiers);
		}
		String[] idents = (String[]) identifiers.toArray(new String[identifiers.size()]);
		idents = StringUtils.uniqufyStringArray(idents);
		Arrays.sort(idents);
		
		if (idents.length>0) {
			// TODO: define in props
			comparePane.setText("Pay attention to "+JoinStrategy.NATURAL_JOIN.join(idents));
			comparePane.setImage(Images.getWarningImage());
			comparePane
					.setColor(comparePane.getDisplay().getSystemColor(SWT.COLOR_DARK_RED),
							comparePane.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		}
		else {
			comparePane
			.setText(null);	
		}
	}

	/**
	 * For each NotRenamedWarning, looks up the identifier at the warning's item index and
	 * identifier index in the item set's identifier table and adds both it and the alternate name;
	 * a null sequence contributes nothing.
	 */
	private void scanSequenceForWarnings(SCSequence sequence, Collection identifiers) {
		if (sequence == null) return;
		ItemSet[] itemSets = sequence.getItemSets();
		for (int j=0; j < itemSets.length; j++) {
			SCItemSet itemSet = (SCItemSet) itemSets[j];
			Warning[] warnings = itemSet.getWarnings();
			for (int k=0; k < warnings.length; k++) {
				Warning warning = warnings[k];
				if (warning instanceof NotRenamedWarning) {
					NotRenamedWarning nrWarning = (NotRenamedWarning) warning;
					String identifier = itemSet.getIdentifiers()[nrWarning.getItemIndex()][nrWarning.getIdentifierIndex()];
					identifiers.add(identifier);
					identifiers.add(nrWarning.getAlternateIdentifier());
				}
			}
		}
	}
	public SimilarCodeResultSet getCurrentResultSet() {
		return callback.getResultSet();
	}

	public ProjectGroupingProvider getProjectGroupingProvider() {
		return callback.getProjectGroupingProvider();
	}

	/**
	 * The owner is told first, then the banner is rebuilt from both sides, and finally the
	 * sender's matched region is recomputed.
	 */
	public void currentSequenceChanged(SideController sender) {
		callback.currentSequenceChanged(this);
		updateWarningIndication();
		fixSelection(sender);
	}

	/**
	 * Only indexes 0 and 1 exist; any other index throws.
	 */
	public SideController getSideController(int index) {
		return sideControllers[index];
	}

	ResourceNode getResourceNode(int index) {
		return callback.getResourceNodeForSequence(this.getSequence(index));
	}

	public SCSequence getSequence(int index) {
		return sideControllers[index].getCurrentSequence();
	}

	public IMatchedRegion getMatchingRegion(int index) {
		return sideControllers[index].getCurrentRegion();
	}
	

	/**
	 * The result returned comes from the compare input's match, not from the result set; its
	 * sequences are copied into an SCSequence array, which throws ArrayStoreException if any
	 * element is another type.
	 */
	public SCSequence [] getSequences() {
		SimilarCodeResultSet rs=this.getCurrentResultSet();
		SimilarCodeMatch[] matches = rs.getMatches();
		for (int i=0; i < matches.length; i++) {
		}
		SCCompareEditorInput input = javaMergeViewer.getCompareInput();
		CPMinerSequence[] sequences2 = input.getMatch().getSequences();
		for (int i=0; i < sequences2.length; i++) {
		}
		SCSequence []seq = new SCSequence[sequences2.length];
		System.arraycopy(sequences2, 0, seq, 0, sequences2.length);
		return seq;
	}

}
