/*
 * Serves as both editor input and compare input for one SimilarCodeMatch. The constructor maps
 * each sequence of the match to a ResourceNode for its source resource and builds a resource
 * grouping, then a project grouping from it. createContent creates a SideBySideController, and
 * that controller then supplies the left and right nodes, pane names and focus, so those methods
 * need createContent to have run first. When the controller reports a sequence change,
 * compare-input listeners are told so that viewers reload. Equality and hashing use the identity
 * of the match object.
 */
package com.lanrivia.eclipse.analysis.similarcode.ui.editors;

import com.lanrivia.cpminer.database.CPMinerSequence;
import com.lanrivia.eclipse.analysis.similarcode.core.SimilarCodeMatch;
import com.lanrivia.eclipse.analysis.similarcode.core.SimilarCodeResourceInfo;
import com.lanrivia.eclipse.analysis.similarcode.core.SimilarCodeResultSet;
import com.lanrivia.eclipse.analysis.similarcode.core.grouping.ProjectGrouping;
import com.lanrivia.eclipse.analysis.similarcode.core.grouping.ProjectGroupingProvider;
import com.lanrivia.eclipse.analysis.similarcode.core.grouping.ResourceGrouping;
import com.lanrivia.eclipse.analysis.similarcode.core.grouping.builders.internal.ProjectGroupingBuilder;
import com.lanrivia.eclipse.analysis.similarcode.core.grouping.builders.internal.ResourceGroupingBuilder;
import com.lanrivia.eclipse.analysis.similarcode.database.SCSequence;
import com.lanrivia.eclipse.analysis.similarcode.ui.internal.SCAnalyzerUIPlugin;
import com.lanrivia.eclipse.analysis.similarcode.ui.view.actions.MainActionGroup;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.compare.ITypedElement;
import org.eclipse.compare.ResourceNode;
import org.eclipse.compare.structuremergeviewer.Differencer;
import org.eclipse.compare.structuremergeviewer.ICompareInput;
import org.eclipse.compare.structuremergeviewer.ICompareInputChangeListener;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPersistableElement;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.actions.ActionContext;

@SuppressWarnings("restriction")
public class SCCompareEditorInput implements ICompareInput, IEditorInput, IPropertyChangeNotifier, ProjectGroupingProvider, SideBySideController.Callback {

	/**
	 * Image path passed to SCAnalyzerUIPlugin.getImageDescriptor.
	 */
	private static final String COMPARE_EDITOR_IMAGE_NAME = "obj16/copy_pasted_java.gif";

	private static final boolean DEBUG = true;

	/**
	 * Static, so one image is shared by every instance.
	 */
	private static Image fgTitleImage;
	/**
	 * Property-change listeners; nulls are ignored on add and remove.
	 */
	private ListenerList fListenerList = new ListenerList();
	/**
	 * Compare-input listeners, notified in currentSequenceChanged.
	 */
	private ListenerList inputListeners = new ListenerList();

	private final SimilarCodeMatch match;
	private final SimilarCodeResultSet currentResultSet;
	private final ResourceGrouping resourceGrouping;
	private final ProjectGrouping projectGrouping;

	/**
	 * Replaced on each createContent call; getResourceNode and setFocus use only the latest
	 * controller.
	 */
	private SideBySideController recentlyCreatedSideBySideController;

	/**
	 * Keys are SCSequence objects from the match and values are ResourceNodes, so lookup relies on
	 * the sequence's equals and hashCode.
	 */
	private final Map sequenceToResourceNode = new HashMap();

	public SCCompareEditorInput(SimilarCodeMatch similarCodeMatch, SimilarCodeResultSet resultSet) {
		this.match = similarCodeMatch;
		this.currentResultSet = resultSet;

		CPMinerSequence[] sequences = match.getSequences();
		for (int i = 0; i < sequences.length; i++) {
			// Every sequence of the match must be an SCSequence, or this cast throws
			// ClassCastException.
			SCSequence sequence = (SCSequence) sequences[i];
			IResource resource = sequence.getSequenceSource().getResource();
			sequenceToResourceNode.put(sequence, new ResourceNode(resource));
		}

		ResourceGroupingBuilder rgbuilder = new ResourceGroupingBuilder();
		rgbuilder.add(match);
		// The resource grouping must exist before the project grouping, because the project
		// builder takes both its resource infos and the grouping itself.
		this.resourceGrouping = rgbuilder.build();

		ProjectGroupingBuilder pgbuilder = new ProjectGroupingBuilder();
		SimilarCodeResourceInfo resources[] = resourceGrouping.getAllResourceInfos();
		for (int i = 0; i < resources.length; i++) {
			pgbuilder.add(resources[i]);
		}
		this.projectGrouping = pgbuilder.build(resourceGrouping);
	}

	public SimilarCodeMatch getMatch() {
		return match;
	}

	/*
	 * @see ICompareInput#addCompareInputChangeListener(ICompareInputChangeListener)
	 */
	@Override
	public void addCompareInputChangeListener(ICompareInputChangeListener listener) {
		// Unlike addPropertyChangeListener, this does not filter out null.
		inputListeners.add(listener);
	}

	/**
	 * @see IPropertyChangeNotifier#addPropertyChangeListener(IPropertyChangeListener)
	 */
	@Override
	public void addPropertyChangeListener(IPropertyChangeListener listener) {
		if (listener != null) {
			fListenerList.add(listener);
		}
	}

	/*
	 * @see ICompareInput#copy(boolean)
	 */
	@Override
	public void copy(boolean leftToRight) {
	}

	public SideBySideController createContent(Composite parent, IWorkbenchPartSite site) {
		SideBySideController sideBySideController = new SideBySideController(this);
		this.recentlyCreatedSideBySideController = sideBySideController;
		sideBySideController.createContent(parent, site);
		return sideBySideController;
	}

	/*
	 * @see IEditorInput#exists()
	 */
	@Override
	public boolean exists() {
		// Reports that the input has no backing that exists independently; together with the null
		// persistable, the editor cannot be restored later.
		return false;
	}

	/*
	 * @see IAdaptable#getAdapter(Class)
	 */
	@Override
	public Object getAdapter(Class adapter) {
		return null;
	}

	/*
	 * @see ICompareInput#getAncestor()
	 */
	@Override
	public ITypedElement getAncestor() {
		// Always a two-way compare, so JavaMergeViewer.getJavaProject finds no ResourceNode here
		// and must rely on left or right.
		return null;
	}

	/*
	 * @see ICompareInput#getImage()
	 */
	@Override
	public Image getImage() {
		return getTitleImage();
	}

	/*
	 * @see IEditorInput#getImageDescriptor()
	 */
	@Override
	public ImageDescriptor getImageDescriptor() {
		return null;
	}

	/*
	 * @see ICompareInput#getKind()
	 */
	@Override
	public int getKind() {
		// Always reports a plain change, with no direction and no conflict.
		return Differencer.CHANGE;
	}

	/*
	 * @see ICompareInput#getLeft()
	 */
	@Override
	public ITypedElement getLeft() {
		return getResourceNode(0);
	}

	/*
	 * @see IEditorInput#getName()
	 */
	@Override
	public String getName() {
		return getTitle();
	}

	/*
	 * @see IEditorInput#getPersistable()
	 */
	@Override
	public IPersistableElement getPersistable() {
		return null;
	}

	/*
	 * @see ICompareInput#getRight()
	 */
	@Override
	public ITypedElement getRight() {
		return getResourceNode(1);
	}

	@Override
	public String getNameFor(int index) {
		return getResourceNode(index).getName();
	}

	@Override
	public String getTitle() {
		return "Similar Code Compare";
	}

	public Image getTitleImage() {
		// Created once, shared by all inputs and disposed at plug-in shutdown.
		if (fgTitleImage == null) {
			// Created once, then registered for disposal at plug-in shutdown so that individual
			// inputs never dispose it.
			fgTitleImage = SCAnalyzerUIPlugin.getImageDescriptor(COMPARE_EDITOR_IMAGE_NAME).createImage();
			SCAnalyzerUIPlugin.disposeOnShutdown(fgTitleImage);
		}
		return fgTitleImage;
	}

	@Override
	public Object getInputForCompareViewer() {
		// The compare viewer receives this object itself, which is what makes
		// JavaMergeViewer.setInput see an SCCompareEditorInput.
		return this;
	}

	/*
	 * @see IEditorInput#getToolTipText()
	 */
	public String getToolTipText() {
		return getTitle();
	}

	/**
	 * @see ICompareInput#removeCompareInputChangeListener(ICompareInputChangeListener)
	 */
	@Override
	public void removeCompareInputChangeListener(ICompareInputChangeListener listener) {
		inputListeners.remove(listener);
	}

	/**
	 * @see IPropertyChangeNotifier#removePropertyChangeListener(IPropertyChangeListener)
	 */
	@Override
	public void removePropertyChangeListener(IPropertyChangeListener listener) {
		if (listener != null) {
			fListenerList.remove(listener);
		}
	}

	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
	}

	public void setFocus() {
		// Requires createContent to have been called; otherwise the controller field is null.
		this.recentlyCreatedSideBySideController.setFocus();
	}

	void setEditor(final IEditorPart editor) {
	}

	protected static void fillContextMenu(IMenuManager manager, TreeViewer treeViewer, MainActionGroup actionGroup) {
		// The tree viewer's selection is assumed to be structured.
		IStructuredSelection ssel = (IStructuredSelection) treeViewer.getSelection();

		actionGroup.setContext(new ActionContext(ssel));
		actionGroup.fillContextMenu(manager);
	}

	private ResourceNode getResourceNode(int index) {
		return this.recentlyCreatedSideBySideController.getResourceNode(index);
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this)
			return true;
		if (obj instanceof SCCompareEditorInput) {
			SCCompareEditorInput input = (SCCompareEditorInput) obj;
			// Two inputs are equal only when they hold the very same match instance, not merely an
			// equal one.
			if (this.match == input.match)
				return true;
			else
				return false;
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Kept consistent with equals by hashing the identity of the match.
		return System.identityHashCode(this.match);
	}

	@Override
	public ResourceGrouping getResourceGrouping() {
		return this.resourceGrouping;
	}

	@Override
	public ProjectGrouping getProjectGrouping() {
		return this.projectGrouping;
	}

	public ResourceNode getResourceNodeForSequence(SCSequence sequence) {
		// Returns null for a sequence that is not part of this match.
		return (ResourceNode) this.sequenceToResourceNode.get(sequence);
	}

	public SimilarCodeResultSet getResultSet() {
		return this.currentResultSet;
	}

	@Override
	public void currentSequenceChanged(SideBySideController sender) {
		// inform listeners to update the content
		Object[] listeners = inputListeners.getListeners();
		for (int i = 0; i < listeners.length; i++) {
			ICompareInputChangeListener l = (ICompareInputChangeListener) listeners[i];
			l.compareInputChanged(this);
		}
	}

	@Override
	public ProjectGroupingProvider getProjectGroupingProvider() {
		return this;
	}
}
