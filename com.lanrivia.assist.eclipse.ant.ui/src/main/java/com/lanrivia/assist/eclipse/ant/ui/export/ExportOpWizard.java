/*
 * A wizard whose only page of its own lists one entry per contributed operation type; picking an
 * entry makes that type's wizard supply the following pages. Each type's wizard is created on
 * first use. The type's factory sets it up with the export set given to the constructor and the
 * workbench and selection given to init, so init must run before any type's pages are first shown.
 * The caller reads the chosen type with getSelectedOpType.
 */
package com.lanrivia.assist.eclipse.ant.ui.export;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardNode;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardSelectionPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbench;

import com.lanrivia.eclipse.analysis.utilities.ui.image.ImageCache;

/**
 * Adds an operation to an export set: the first page offers the contributed operation types, the
 * next pages are those of the chosen type's wizard, whose finish hands the operation's model to
 * the {@link ExportOpWizardDialog}.
 */
public class ExportOpWizard extends Wizard
{
   private final ExportSet _exportSet;
   private IWorkbench _workbench;
   private IStructuredSelection _selection;
   /**
    * Null until addPages runs, which getSelectedOpType allows for.
    */
   private TypePage _typePage;

   public ExportOpWizard(ExportSet exportSet)
   {
      _exportSet = exportSet;
      setWindowTitle("Add Export Operation");
   }

   public void init(IWorkbench workbench, IStructuredSelection selection)
   {
      _workbench = workbench;
      _selection = selection;
   }

   public void addPages()
   {
      _typePage = new TypePage();
      addPage(_typePage);
   }

   /** The type chosen on the first page, or null. */
   public ExportOpType getSelectedOpType()
   {
      // The page's selected node only ever comes from this wizard's table, so it is a TypeNode or
      // null.
      TypeNode node = (_typePage != null) ? (TypeNode) _typePage.getSelectedNode() : null;
      return (node != null) ? node._type : null;
   }

   public boolean canFinish()
   {
      // Never finishes from its own page; completing the operation is left to the chosen type's
      // wizard.
      return false;
   }

   public boolean performFinish()
   {
      return true;
   }

   /** The wizard of one operation type, created when the type's pages are first shown. */
   private class TypeNode implements IWizardNode
   {
      final ExportOpType _type;
      private IWizard _wizard;

      TypeNode(ExportOpType type)
      {
         _type = type;
      }

      public IWizard getWizard()
      {
         // Created once and kept, so going back to the list and choosing the same type again
         // reuses this wizard.
         if (_wizard == null)
         {
            _wizard = _type.getFactory().createWizard();
            _type.getFactory().initAddWizard(_exportSet, _wizard, _workbench, _selection);
         }
         return _wizard;
      }

      public boolean isContentCreated()
      {
         // False until getWizard has run; the selection page adds the wizard's pages only while
         // this is false.
         return _wizard != null;
      }

      public Point getExtent()
      {
         return new Point(-1, -1);
      }

      public void dispose()
      {
         // Types whose pages were never shown have no wizard to dispose.
         if (_wizard != null)
            _wizard.dispose();
      }
   }

   private class TypePage extends WizardSelectionPage
   {
      /**
       * Images for the type icons, owned by this page and freed in its dispose.
       */
      private final ImageCache _images = new ImageCache();

      TypePage()
      {
         super("exportOpType");
         setTitle("Export Operation");
         setDescription("Select the kind of operation to add to the export set.");
      }

      public void createControl(Composite parent)
      {
         TableViewer viewer = new TableViewer(parent, SWT.SINGLE | SWT.BORDER);
         viewer.setContentProvider(ArrayContentProvider.getInstance());
         viewer.setLabelProvider(new LabelProvider() {
            public Image getImage(Object element)
            {
               return _images.getImage(((TypeNode) element)._type.getImageDescriptor());
            }
            public String getText(Object element)
            {
               return ((TypeNode) element)._type.getName();
            }
         });
         // One node per contributed type, in registry order; the unknown type is not among them,
         // so it is never offered.
         ExportOpType[] types = ExportOpType.getTypes();
         TypeNode[] nodes = new TypeNode[types.length];
         for (int i = 0; i < types.length; i++)
            nodes[i] = new TypeNode(types[i]);
         viewer.setInput(nodes);
         // An empty selection passes null, which leaves no node chosen and blocks moving on.
         viewer.addSelectionChangedListener(event -> setSelectedNode(
            (TypeNode) ((IStructuredSelection) event.getSelection()).getFirstElement()));
         viewer.addDoubleClickListener(event -> {
            // Advances only when the page allows flipping, that is, when a type is selected.
            if (canFlipToNextPage())
               getContainer().showPage(getNextPage());
         });
         setControl(viewer.getControl());
      }

      public void dispose()
      {
         _images.dispose();
         super.dispose();
      }
   }
}
