/*
 * Editor part that shows an SCCompareEditorInput, whose createContent builds the side-by-side
 * controller and its widgets. setInput turns an input of any other type into an error dialog. For
 * a valid input it moves the property-change listener from the old input to the new one and copies
 * the title, image and tooltip. If a live control already exists, it rebuilds that control at its
 * old size in the same parent. Saving is not supported: isDirty is always false and save-as is not
 * allowed.
 */
package com.lanrivia.eclipse.analysis.similarcode.ui.editors;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IReusableEditor;
import org.eclipse.ui.IWorkbenchPartConstants;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.EditorPart;

/**
 * Implements the Similar Code edit page in the editors pane. 
 *
 */
@SuppressWarnings("restriction")
public class SimilarCodeEditor extends EditorPart implements IReusableEditor {

  public static final String ID="com.lanrivia.eclipse.analysis.similarcode.SimilarCodeEditor";

  /**
   * Top control taken from the side-by-side controller; doSetInput disposes and recreates it when
   * the input changes.
   */
  private Control fControl;
  private boolean reusable;


  private SideBySideController sideBySideController;

  //- Listeners
  private IPropertyChangeListener fPropertyChangeListener= new IPropertyChangeListener() {
    // Forwards events from an input that implements IPropertyChangeNotifier. The same listener
    // instance is added and removed, so each removal matches its add.
    public void propertyChange(PropertyChangeEvent event) {
      SimilarCodeEditor.this.propertyChange(event);
    }
  };

  public void doSave(IProgressMonitor pm) {
	}

	public void gotoMarker(IMarker marker) {
	}

	protected void propertyChange(PropertyChangeEvent event) {
  }

	/**
	 * The site is set before the input because the error path in setInput uses
	 * getSite().getShell().
	 */
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		setSite(site);
		setInput(input);
	}

	public void setInput(IEditorInput input) {
		try {
			doSetInput(input);
			IEditorSite part= getEditorSite();
			if (part != null)
				part.getActionBarContributor();
		} catch (CoreException x) {
			String title= "SimilarCodeEditor.error.setinput.title"; //$NON-NLS-1$
			String msg= "SimilarCodeEditor.error.setinput.message"; //$NON-NLS-1$
			ErrorDialog.openError(getSite().getShell(), title, msg, x.getStatus());
		}
	}

	private void doSetInput(IEditorInput input) throws CoreException {
	  // Checked first, so nothing in the editor changes for an input of another type.
	  if (! (input instanceof SCCompareEditorInput))
	  {
	    IStatus s= new Status(IStatus.ERROR, "org.eclipse.ui", 0, //$NON-NLS-1$
					"SimilarCodeEditor.invalidInput", //$NON-NLS-1$
					null);
			throw new CoreException(s);
	  }
	  
		// Captured before super.setInput replaces it. It is used to detach the listener from the
		// old input and to decide whether a control needs rebuilding.
		IEditorInput oldInput= getEditorInput();
		if (oldInput instanceof IPropertyChangeNotifier)
			((IPropertyChangeNotifier) oldInput).removePropertyChangeListener(fPropertyChangeListener);

		super.setInput(input);

    SCCompareEditorInput cei = (SCCompareEditorInput)input;
    // Links the input back to this editor before its title data is read.
    cei.setEditor(this);
    setTitleImage(cei.getTitleImage());
    setPartName(cei.getTitle());
    setTitleToolTip(cei.getToolTipText());
		if (input instanceof IPropertyChangeNotifier)
			((IPropertyChangeNotifier) input).addPropertyChangeListener(fPropertyChangeListener  );
		// On the first input there is no old input, so createPartControl builds the control later.
		// When the input changes, the old control is disposed and rebuilt from the new input, and
		// its previous size is restored.
		if (oldInput != null && fControl != null && !fControl.isDisposed()) {
			Point oldSize= fControl.getSize();
			Composite parent= fControl.getParent();
			fControl.dispose();
			createPartControl(parent);
			if (fControl != null)
				fControl.setSize(oldSize);
		}
		// Fired after the control has been rebuilt, so listeners see the new content.
		firePropertyChange(IWorkbenchPartConstants.PROP_INPUT);
	}

	/**
	 * Detaches the listener so the input keeps no reference to this disposed editor.
	 */
	public void dispose() {
		IEditorInput input= getEditorInput();
		if (input instanceof IPropertyChangeNotifier)
			((IPropertyChangeNotifier) input).removePropertyChangeListener(fPropertyChangeListener);
		super.dispose();
	}

	public boolean isDirty() {
		return false;
	}

	public boolean isSaveAsAllowed() {
		return false;
	}

	public void doSaveAs() {
		// Assert.isTrue(false) always throws, so any call here fails; isSaveAsAllowed reports
		// false.
		Assert.isTrue(false);
	}

	public void createPartControl(Composite parent) {
      // Stores this editor as the parent's data, so code that holds the composite can reach the
      // editor.
      parent.setData(this);

      IEditorInput ei = getEditorInput();
      if (ei instanceof SCCompareEditorInput)
      {
        SCCompareEditorInput cci = (SCCompareEditorInput)ei;
        // The input builds the widgets. The controller is kept for setFocus, and its control is
        // kept for rebuilding on a new input.
        sideBySideController = cci.createContent(parent, getSite());
        fControl = sideBySideController.getControl();
      }
	}

	public void setFocus() {
      // Null until createPartControl has run with an SCCompareEditorInput.
      if (sideBySideController != null)
        sideBySideController.setFocus();
	}

  /**
   * False unless setReusable was called with true.
   */
  public boolean isReusable()
  {
    return reusable;
  }

  public void setReusable(boolean reusable)
  {
    this.reusable = reusable;
  }
}
