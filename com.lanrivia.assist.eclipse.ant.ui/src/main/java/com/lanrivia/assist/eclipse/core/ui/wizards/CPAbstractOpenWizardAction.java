/*
 * Opens the wizard from createWizard in a WizardDialog, seeded with the selection of the window
 * passed to init or, before init, of the active workbench window. run reads that selection and
 * checks it with isEnabled. If the check fails, the wizard still opens but gets an empty
 * selection. Both entry points, Action.run() and the delegate's run(IAction), take this one path.
 */
package com.lanrivia.assist.eclipse.core.ui.wizards;

import java.util.Iterator;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.IWorkbenchWizard;
import org.eclipse.ui.PlatformUI;

/**
 * An action, also usable as a workbench window action delegate, that opens the wizard of
 * {@link #createWizard()} on the current selection when the selection holds only elements of the
 * accepted types (and is empty only where that is accepted).
 */
public abstract class CPAbstractOpenWizardAction extends Action implements IWorkbenchWindowActionDelegate
{
   /**
    * Null accepts every type: isOfAcceptedType then returns true without looking at the element.
    */
   private Class[] _acceptedTypes;
   private boolean _acceptEmptySelection;
   private IWorkbenchWindow _window;

   protected CPAbstractOpenWizardAction()
   {
      // No label, no type restriction and an empty selection accepted, so only shouldAcceptElement
      // can turn a selection down.
      this(null, null, true);
   }

   protected CPAbstractOpenWizardAction(String label, Class[] acceptedTypes, boolean acceptEmptySelection)
   {
      super(label);
      _acceptedTypes = acceptedTypes;
      _acceptEmptySelection = acceptEmptySelection;
   }

   /** Creates the wizard to open. */
   protected abstract Wizard createWizard();

   /** Whether an element of the selection, already of an accepted type, is accepted. */
   protected boolean shouldAcceptElement(Object obj)
   {
      return true;
   }

   protected IStructuredSelection getCurrentSelection()
   {
      // The window from init wins; the null check covers the case where no workbench window is
      // active.
      IWorkbenchWindow window = (_window != null) ? _window
         : PlatformUI.getWorkbench().getActiveWorkbenchWindow();
      ISelection selection = (window != null) ? window.getSelectionService().getSelection() : null;
      // Anything that is not a structured selection, null included, becomes the empty selection,
      // so callers never receive null.
      return (selection instanceof IStructuredSelection) ? (IStructuredSelection) selection
         : StructuredSelection.EMPTY;
   }

   protected boolean isEnabled(IStructuredSelection selection)
   {
      // An empty selection is judged by the flag alone. Otherwise the first element that fails
      // either check ends the loop with false. For example, with accepted types {String.class} and
      // elements ["a", 3], the Integer fails and the result is false.
      if (selection.isEmpty())
         return _acceptEmptySelection;
      for (Iterator iter = selection.iterator(); iter.hasNext();)
      {
         Object each = iter.next();
         if (!isOfAcceptedType(each) || !shouldAcceptElement(each))
            return false;
      }
      return true;
   }

   private boolean isOfAcceptedType(Object obj)
   {
      if (_acceptedTypes == null)
         return true;
      for (int i = 0; i < _acceptedTypes.length; i++)
         if (_acceptedTypes[i].isInstance(obj))
            return true;
      return false;
   }

   public void run()
   {
      IStructuredSelection selection = getCurrentSelection();
      if (!isEnabled(selection))
         selection = StructuredSelection.EMPTY;
      Wizard wizard = createWizard();
      // Only an IWorkbenchWizard is given the workbench and the selection; other wizards get
      // neither.
      if (wizard instanceof IWorkbenchWizard)
         ((IWorkbenchWizard) wizard).init(PlatformUI.getWorkbench(), selection);
      Shell shell = (_window != null) ? _window.getShell()
         : PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
      WizardDialog dialog = new WizardDialog(shell, wizard);
      // The dialog's controls must exist before open shows it.
      dialog.create();
      dialog.open();
   }

   public void run(IAction action)
   {
      run();
   }

   public void selectionChanged(IAction action, ISelection selection)
   {
   }

   public void init(IWorkbenchWindow window)
   {
      // The stored window supplies both the selection and the dialog's parent shell.
      _window = window;
   }

   public void dispose()
   {
   }
}
