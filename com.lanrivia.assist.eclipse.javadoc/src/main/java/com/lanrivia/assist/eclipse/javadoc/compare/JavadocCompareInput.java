/*
 * Editor input that runs the Javadoc cleanup over the selected Java elements. Each compilation
 * unit the cleanup returns is shown as a node comparing the file with its cleaned-up source, held
 * in a buffer. prepareInput builds a tree of root, project and package InteriorNodes with
 * CompilationUnitNodes at the leaves. The swap-UI preference decides which side holds the modified
 * source and which side is editable. Saving and the save-needed check first ask the base class,
 * then use the root's commit and isDirty at a level chosen by the save-only-manual-changes
 * preference.
 */
package com.lanrivia.assist.eclipse.javadoc.compare;

import com.lanrivia.assist.eclipse.analysis.javadoc.preferences.JavadocPreferences;
import com.lanrivia.assist.eclipse.javadoc.action.JavadocCleanupProcessor;
import com.lanrivia.assist.eclipse.javadoc.core.CompilationUnitProxy;
import com.lanrivia.eclipse.debug.Logger;

import java.io.UnsupportedEncodingException;

import org.eclipse.compare.CompareConfiguration;
import org.eclipse.compare.CompareEditorInput;
import org.eclipse.compare.CompareUI;
import org.eclipse.compare.ResourceNode;
import org.eclipse.compare.structuremergeviewer.DiffContainer;
import org.eclipse.compare.structuremergeviewer.DiffTreeViewer;
import org.eclipse.compare.structuremergeviewer.ICompareInput;
import org.eclipse.compare.structuremergeviewer.IDiffContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageDeclaration;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.ui.JavaElementLabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;

public class JavadocCompareInput extends CompareEditorInput
{
	public static final String CONFIRM_SAVE_PROPERTY = "org.eclipse.compare.internal.CONFIRM_SAVE_PROPERTY";

	private IJavaElement[] _selection;
	private JavadocPreferences _preferences;
	/**
	 * Set by prepareInput. It is null before then or when the cleanup returned no units;
	 * isSaveNeeded and saveChanges then skip the tree.
	 */
	private InteriorNode _diffRoot;
	/**
	 * Kept so saveChanges can refresh the tree after committing.
	 */
	private DiffTreeViewer _diffViewer;

	/**
	 * Create a <code>JavadocCompareInput</code> for comparing the given java elements.
	 * 
	 * @param preferences the Javadoc preferences used for the cleanup
	 * @param selection the java elements to compare
	 */
	public JavadocCompareInput(JavadocPreferences preferences, IJavaElement[] selection)
	{
		super(createConfiguration(preferences));
		_selection = selection;
		_preferences = preferences;
	}

	// the IFile[] class is looked up lazily by name
	static Class iFileArrayClass;

	/**
	 * Requests for IFile[] are answered with an empty array, and every other adapter goes to the
	 * base class. The IFile[] class is resolved by name once and cached in the static field.
	 */
	public Object getAdapter(Class adapter)
	{
		Class c = iFileArrayClass;
		if (c == null)
		{
			try
			{
				c = Class.forName("[Lorg.eclipse.core.resources.IFile;");
			}
			catch (ClassNotFoundException e)
			{
				// A failed lookup is rethrown as an Error.
				throw new NoClassDefFoundError(e.getMessage());
			}
			iFileArrayClass = c;
		}
		if (c.equals(adapter))
		{
			return new IFile[0];
		}
		return super.getAdapter(adapter);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.compare.CompareEditorInput#createDiffViewer(org.eclipse.swt.widgets.Composite)
	 */
	public Viewer createDiffViewer(Composite parent)
	{
		_diffViewer = new CompilationUnitsViewer(parent, getCompareConfiguration());
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.lanrivia.assist.eclipse.javadoc_view_context");
		return _diffViewer;
	}

	public Viewer findContentViewer(Viewer oldViewer, ICompareInput input, Composite parent)
	{
		Viewer result = super.findContentViewer(oldViewer, input, parent);
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.lanrivia.assist.eclipse.javadoc_view_context");
		if (result != null)
		{
			// The pane is titled only when the base class found a viewer.
			result.getControl().setData(
				CompareUI.COMPARE_VIEWER_TITLE,
				"Javadoc Source Compare");
		}
		return result;
	}

	public Viewer findStructureViewer(Viewer oldViewer, ICompareInput input, Composite parent)
	{
		Viewer result = super.findStructureViewer(oldViewer, input, parent);
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.lanrivia.assist.eclipse.javadoc_view_context");
		if (result != null)
		{
			result.getControl().setData(
				CompareUI.COMPARE_VIEWER_TITLE,
				"Javadoc Structure Compare");
		}
		return result;
	}

	/*
	 * Method declared on CompareEditorInput.
	 */
	public Object prepareInput(IProgressMonitor pm)
	{
		// Total work is unknown. The finally block always calls done, even when an Error or
		// runtime exception escapes.
		pm.beginTask("Analyzing Javadoc...", IProgressMonitor.UNKNOWN);
		try
		{
			setTitle("Javadoc Repair" + getTitleSuffix(_selection));
			JavaElementLabelProvider labelProvider = null;
			try
			{
				labelProvider = new JavaElementLabelProvider();
				_diffRoot = prepareInput0(_selection, labelProvider);
			}
			finally
			{
				// The label provider lives only while the tree is built and is disposed even if
				// building fails.
				if (labelProvider != null)
					labelProvider.dispose();
			}
		}
		catch (Error e)
		{
			Logger.log("Exception while preparing input for Javadoc Repair", e);
			throw e;
		}
		catch (RuntimeException e)
		{
			Logger.log("Exception while preparing input for Javadoc Repair", e);
			throw e;
		}
		catch (Exception e)
		{
			// Errors and runtime exceptions are logged and rethrown. A checked exception is only
			// logged, and the method then returns whatever _diffRoot already holds.
			Logger.log("Exception while preparing input for Javadoc Repair", e);
		}
		finally
		{
			pm.done();
		}
		return _diffRoot;
	}

	private InteriorNode prepareInput0(
		IJavaElement[] selection,
		JavaElementLabelProvider labelProvider)
	{
		// Each proxy pairs a compilation unit with its modified source. No proxies means a null
		// input and no tree.
		CompilationUnitProxy[] proxies = JavadocCleanupProcessor.cleanUpJavadoc(_preferences, selection);
		boolean swapUI = _preferences.getSwapUI();

		if (proxies.length == 0)
			return null;

		InteriorNode root = new InteriorNode(null);
		for (int i = 0; i < proxies.length; i++)
		{
			CompilationUnitProxy proxy = proxies[i];
			ICompilationUnit cu = proxy.getCompilationUnit();
			IResource resource;

			try
			{
				// Units whose lookup fails or finds no resource are left out of the tree.
				resource = cu.getOpenable().getBuffer().getUnderlyingResource();
			}
			catch (JavaModelException e)
			{
				resource = null;
			}

			if (resource != null)
			{
				IDiffContainer parent = buildPath(root, cu, labelProvider);
				if (parent == null)
				{
					// buildPath returns null when the unit has no package declaration, and such a
					// unit is attached directly to the root.
					parent = root;
				}
				// With swapUI the file is on the left and the cleaned-up buffer on the right;
				// without it the sides are reversed. Either way the buffer is the side
				// createConfiguration makes editable.
				if (swapUI)
				{
					ResourceNode left = new ResourceNode(resource);
					BufferedResourceNode right = new BufferedResourceNode(resource);

					right.setContent(getBytes(proxy.getModifiedSource(), resource));

					// the node adds itself to its parent
					new CompilationUnitNode(parent, left, right);
				}
				else
				{
					BufferedResourceNode left = new BufferedResourceNode(resource);
					left.setContent(getBytes(proxy.getModifiedSource(), resource));
					ResourceNode right = new ResourceNode(resource);

					// the node adds itself to its parent
					new CompilationUnitNode(parent, left, right);
				}
			}
		}

		return root;
	}

	/**
	 * Encodes with the file's own charset so the buffer's bytes match the file's encoding. If the
	 * resource is not an IFile, or the charset lookup fails, it falls back to the platform
	 * default.
	 */
	private static byte[] getBytes(String source, IResource resource)
	{
		try
		{
			if (resource instanceof IFile)
				return source.getBytes(((IFile) resource).getCharset());
		}
		catch (CoreException e)
		{
			Logger.log("Cannot determine charset of " + resource.getName(), e);
		}
		catch (UnsupportedEncodingException e)
		{
			Logger.log("Cannot determine charset of " + resource.getName(), e);
		}
		return source.getBytes();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.compare.CompareEditorInput#saveChanges(org.eclipse.core.runtime.IProgressMonitor)
	 */
	public void saveChanges(IProgressMonitor pm) throws CoreException
	{
		// The base class saves first. The viewer is refreshed in the finally block even if a
		// node's commit throws.
		super.saveChanges(pm);
		if (_diffRoot == null)
		{
			return;
		}
		try
		{
			_diffRoot.commit(pm, getDirtyLevel());
		}
		finally
		{
			if (_diffViewer != null)
			{
				_diffViewer.refresh();
			}
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.compare.CompareEditorInput#isSaveNeeded()
	 */
	public boolean isSaveNeeded()
	{
		if (super.isSaveNeeded())
		{
			return true;
		}
		// Checked at the same level saveChanges commits with, so both agree on what needs saving.
		if (_diffRoot != null && _diffRoot.isDirty(getDirtyLevel()))
		{
			return true;
		}
		return false;
	}

	private int getDirtyLevel()
	{
		// Manual-only saving maps to DIRTY_MANUAL; otherwise DIRTY_AUTOMATIC is used.
		return _preferences.getSaveOnlyManualChanges() ? ICommitable.DIRTY_MANUAL : ICommitable.DIRTY_AUTOMATIC;
	}

	/**
	 * Finds or creates the project node under the root and the package node under it, looking up
	 * existing children by element name. Example: two units in one package of one project share a
	 * single project node and a single package node.
	 */
	private IDiffContainer buildPath(
		DiffContainer root,
		ICompilationUnit cu,
		JavaElementLabelProvider labelProvider)
	{
		IJavaProject project = cu.getJavaProject();
		DiffContainer projectNode = (DiffContainer) root.findChild(project.getElementName());
		if (projectNode == null)
		{
			projectNode =
				new InteriorNode(
					root,
					labelProvider.getImage(project),
					labelProvider.getText(project));
		}
		IPackageDeclaration pkg = getPackageDecl(cu);
		// The project node has already been created or found, but a unit with no package
		// declaration is not placed under it.
		if (pkg == null)
			return null;
		IDiffContainer packageNode = (IDiffContainer) projectNode.findChild(pkg.getElementName());
		if (packageNode == null)
		{
			packageNode =
				new InteriorNode(
					projectNode,
					labelProvider.getImage(pkg),
					labelProvider.getText(pkg));
		}
		return packageNode;
	}

	/**
	 * @param cu the compilation unit
	 * @return the first package declaration, or null if there is none
	 */
	private static IPackageDeclaration getPackageDecl(ICompilationUnit cu)
	{
		IPackageDeclaration[] packageDecls;
		try
		{
			packageDecls = cu.getPackageDeclarations();
		}
		catch (JavaModelException e)
		{
			return null;
		}
		if (packageDecls.length == 0)
		{
			return null;
		}
		return packageDecls[0];
	}

	/**
	 * @param selection the selected java elements
	 * @return the suffix for the title, empty if more than one element is selected
	 */
	private String getTitleSuffix(IJavaElement[] selection)
	{
		if (selection.length > 1)
			return "";
		// Needs at least one selected element. For one element the title becomes "Javadoc Repair:
		// " followed by its name.
		return ": " + selection[0].getElementName();
	}

	/**
	 * The modified side is the editable one: left unless swapUI is set. For example, with swapUI
	 * set the left is the read-only "Original" and the right is the editable "Modified". Both
	 * sides use the compare JAVA image.
	 */
	private static CompareConfiguration createConfiguration(JavadocPreferences prefs)
	{
		CompareConfiguration cc = new CompareConfiguration();
		boolean swapUI = prefs.getSwapUI();
		cc.setProperty(CONFIRM_SAVE_PROPERTY, new Boolean(false));
		cc.setLeftEditable(! swapUI);
		cc.setLeftLabel(swapUI ? "Original" : "Modified");
		cc.setLeftImage(CompareUI.getImage("JAVA"));
		cc.setRightEditable(swapUI);
		cc.setRightLabel(swapUI ? "Modified" : "Original");
		cc.setRightImage(CompareUI.getImage("JAVA"));
		return cc;
	}

}
