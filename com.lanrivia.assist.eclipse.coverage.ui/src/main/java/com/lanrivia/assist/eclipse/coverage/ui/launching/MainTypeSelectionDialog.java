/*
 * Shows a two-pane chooser over a fixed array of Java types. The upper list labels each type, and
 * the lower list labels entries by their package through PackageRenderer. The array is stored at
 * construction and handed to the selector only when open runs, so a null array makes open return
 * CANCEL without showing anything.
 */
package com.lanrivia.assist.eclipse.coverage.ui.launching;

import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.ui.JavaElementLabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.TwoPaneElementSelector;
import org.eclipse.ui.PlatformUI;

/**
 * The selection dialog used to prompt the user for a main type
 */
public class MainTypeSelectionDialog extends TwoPaneElementSelector {
	
	private final IType[] fTypes;
	
	/**
	 * Casts every element to IType, so only IType elements may be passed; both its image and its
	 * text come from the type's package fragment.
	 */
	private static class PackageRenderer extends JavaElementLabelProvider {		
		public PackageRenderer() {
			super(2114);
		}
		
		public Image getImage(Object element) {
			return super.getImage(((IType)element).getPackageFragment());
		}
		
		public String getText(Object element) {
			return super.getText(((IType)element).getPackageFragment());
		}		
	};
	

	public MainTypeSelectionDialog(Shell shell, IType[] types) {
		super(shell, new JavaElementLabelProvider(16), 
				new PackageRenderer());	
		fTypes= types;	
		setMessage("Choose a type"); //$NON-NLS-1$
		setUpperListLabel("Matching types"); //$NON-NLS-1$
		setLowerListLabel("Qualifier"); //$NON-NLS-1$
	}

	public IType[] getTypes() {
		return fTypes;
	}		
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.window.Window#configureShell(org.eclipse.swt.widgets.Shell)
	 */
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		// Registers a help context id for this shell with the workbench help system.
		PlatformUI.getWorkbench().getHelpSystem().setHelp(newShell, "org.eclipse.jdt.debug.ui.main_type_selection_dialog_context"); //$NON-NLS-1$
	}	
	
	public int open() {
		// Returns CANCEL without opening the dialog when no types were given.
		if (fTypes == null) {
			return CANCEL;
		}
		setElements(fTypes);
		return super.open();
	}

    /* (non-Javadoc)
     * @see org.eclipse.ui.dialogs.TwoPaneElementSelector#createDialogArea(org.eclipse.swt.widgets.Composite)
     */
    public Control createDialogArea(Composite parent) {
        Control control = super.createDialogArea(parent);
        // Applies the dialog font to the created area before returning it.
        applyDialogFont(control);
        return control;
    }

}
