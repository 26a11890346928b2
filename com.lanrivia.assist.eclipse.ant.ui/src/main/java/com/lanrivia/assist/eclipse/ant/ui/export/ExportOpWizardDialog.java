package com.lanrivia.assist.eclipse.ant.ui.export;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.jdt.internal.ui.jarpackager.JarPackageOp;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * The dialog of the export operation wizards. Their finish hands the operation's model to the
 * dialog ({@link #setModel(Object)}, or for the jar wizard {@link #run}) instead of running it;
 * the caller reads it after OK.
 */
public class ExportOpWizardDialog extends WizardDialog
{
   private Object _model;

   public ExportOpWizardDialog(Shell parentShell, IWizard newWizard)
   {
      super(parentShell, newWizard);
   }

   public Object getModel()
   {
      return _model;
   }

   public void setModel(Object model)
   {
      _model = model;
   }

   public void run(boolean fork, boolean cancelable, IRunnableWithProgress runnable)
      throws InvocationTargetException, InterruptedException
   {
      if (runnable instanceof JarPackageOp)
         setModel(runnable);
      else
         super.run(fork, cancelable, runnable);
   }
}
