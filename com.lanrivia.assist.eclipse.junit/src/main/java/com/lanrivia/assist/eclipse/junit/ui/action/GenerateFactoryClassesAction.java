/*
 * Collects Java types from a workbench selection and writes a factory class for each through
 * FactoryWriter, away from the UI thread. selectionChanged stores the selected objects, and run
 * queues them on a nested WorkspaceJob, which merges requests made before it starts and then calls
 * runInBackground. That method expands projects, package roots, packages and compilation units
 * into types and writes the factories. It then switches to the UI thread to show the Java
 * perspective when the writer reports a created project, and, when exactly one factory unit
 * resulted, opens that unit and reveals it in an explorer view.
 */
package com.lanrivia.assist.eclipse.junit.ui.action;

import com.lanrivia.assist.eclipse.core.model.jdt.AbstractJDTVisitor;
import com.lanrivia.assist.eclipse.core.ui.EditorUtil;
import com.lanrivia.assist.eclipse.core.ui.util.PerspectiveUtilities;
import com.lanrivia.assist.eclipse.junit.generation.util.TestGenerationPreferences;
import com.lanrivia.assist.eclipse.junit.generation.writer.FactoryWriter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.ui.IPackagesViewPart;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IActionDelegate2;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.part.ISetSelectionTarget;

/**
 * This class will invoke the factory writer to produce factory classes
 * given a set consisting of packages, Java projects, compilation units, or
 * types (classes or interfaces).
 */
public class GenerateFactoryClassesAction extends Action implements IWorkbenchWindowActionDelegate,
  IActionDelegate2 {

  /**
   * Set by init(IWorkbenchWindow). It may still be null when that call never happened, which
   * runInBackground handles by falling back to the active workbench window.
   */
  private IWorkbenchWindow window;
  /**
   * Stays null until selectionChanged runs; run does nothing until then.
   */
  private Object[] selectedObjects;
  

  public GenerateFactoryClassesAction() {
    super();
  }

  public GenerateFactoryClassesAction(String text) {
    super(text);
  }
  

  /* -------------------------------------------------------------------------- */

  public void init(IWorkbenchWindow window) {
    this.window = window;
  }

  public void init(IAction action) {
    // Nothing to do.
  }


  @Override
  public void selectionChanged(IAction action, ISelection selection) {
    // Any non-structured selection, such as a text selection, clears the stored objects, so a
    // later run does nothing.
    if(selection instanceof StructuredSelection) {
      selectedObjects = ((StructuredSelection) selection).toArray();
    }
    else {
      selectedObjects = new Object[0];
    }
  }

  
  @Override
  public void runWithEvent(IAction action, Event event) {
    run(action);
  }
  

  @Override
  public void run(IAction action) {
    if(selectedObjects == null || selectedObjects.length == 0) {
      // Nothing to do.
      return;
    }
    
    // Only queues the objects; gathering types and writing files happen later on the job's thread,
    // so this returns at once on the UI thread.
    updateTestsJob.scheduleGeneration(selectedObjects);
  }
  
  
  /**
   * Called from GenerateTestsJob.runInWorkspace, not on the UI thread. UI work goes through
   * Display.syncExec, which blocks this thread until the runnable finishes.
   */
  public void runInBackground(final Object[] selectedObjects, final IProgressMonitor pm) throws InterruptedException {
    IType[] types = gatherTypes(selectedObjects);
    if(types == null) {
      // No types to write factories for.
      return;
    }
    // A set, so the same factory unit returned for a repeated type (for example when a package and
    // a unit inside it are both selected) counts once in the size check below.
    final HashSet compilationUnits = new HashSet(types.length);
    
    final FactoryWriter writer = new FactoryWriter(TestGenerationPreferences.getDefault());
    for(int i = 0; i < types.length ; i++) {
      ICompilationUnit factoryCompilationUnit = writer.writeFactoryClass(types[i], pm);
      // A null result means this type produced no factory unit, and it is skipped.
      if(factoryCompilationUnit != null) {
        compilationUnits.add(factoryCompilationUnit);
      }
    }
    
    if(!compilationUnits.isEmpty()) {
      
      // Run on UI thread so that we can interact with UI code.
      Display.getDefault().syncExec(new Runnable() {
        @Override
        public void run() {
          // The Java perspective switch is attempted only when the writer reports having created a
          // project; writing into existing projects leaves the perspective alone.
          if(writer.createdProject()) {
            if(window == null) {
              // We need a window reference. We might not have one if editor-based action.
              window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
            }
            PerspectiveUtilities.conditionallyShowJavaPerspective(window);
          }
          
          int count = compilationUnits.size();
          // With several generated units nothing is opened; only a single unit is shown in an
          // editor and revealed.
          if(count == 1) {
            ICompilationUnit generatedClass = (ICompilationUnit) compilationUnits.iterator().next();
            EditorUtil.showInEditor(generatedClass);
            
            IWorkbenchPage p = EditorUtil.getActiveEditor().getSite().getPage();
            if(p != null) {
              // View references are scanned in page order, and the first Project Explorer or
              // Package Explorer found gets the reveal. Each branch returns, so at most one view
              // is touched.
              IViewReference[] viewReferences = p.getViewReferences();
              for(int i = 0 ; i < viewReferences.length ; i++) {
                String viewId = viewReferences[i].getId();
                // The Project Explorer is driven through ISetSelectionTarget, and getPart(true)
                // restores the view if needed. A part of another type is skipped without
                // activation but still ends the search.
                if(viewId.equals(IPageLayout.ID_PROJECT_EXPLORER)) {
                  IWorkbenchPart v = viewReferences[i].getPart(true);
                  if(v instanceof ISetSelectionTarget) {
                    p.activate(v);
                    try {
                      // The project explorer is given the resource, so the unit's resource is
                      // revealed. If it cannot be obtained, the selection is left as it was.
                      ((ISetSelectionTarget) v).selectReveal(new StructuredSelection(generatedClass.getCorrespondingResource()));
                    }
                    catch(JavaModelException jme) {
                      // Do nothing.
                    }
                  }
                  return;
                }
                else if(viewId.equals("org.eclipse.jdt.ui.PackageExplorer") ||
                        viewId.equals("com.lanrivia.assist.eclipse.browsers.color.packageexplorer")) {
                  // Both listed ids are cast to IPackagesViewPart and are given the Java element
                  // itself rather than its resource.
                  IPackagesViewPart v = (IPackagesViewPart) viewReferences[i].getPart(true);
                  if(v != null) {
                    p.activate(v);
                    v.selectAndReveal(generatedClass);
                  }
                  return;
                }
              }
            }
          }
        }
      });
    }
  }


  public void dispose() {
  }
  

  /* -------------------------------------------------------------------------- */

  private IType[] gatherTypes(Object[] selectedObjects) {
    // Do initial, basic categorization of selected objects.
    IJavaElement[] selectedJavaElements = AbstractJDTVisitor.getJavaElements(selectedObjects);
    final int numberSelected = selectedJavaElements.length; 
    final ArrayList tempTypes = new ArrayList(numberSelected);
    
    for(int i = 0; i < numberSelected; i++) {
      IJavaElement selectedObject = selectedJavaElements[i];
      
      // Containers are expanded recursively down to compilation units. A selected IType is taken
      // as it is, so a nested or secondary type is reached only by selecting it directly.
      if(selectedObject instanceof IJavaProject) {
        addType(tempTypes, (IJavaProject) selectedObject);
      }
      else if(selectedObject instanceof IPackageFragmentRoot) {
        addType(tempTypes, (IPackageFragmentRoot) selectedObject);
      }
      else if(selectedObject instanceof IPackageFragment) {
        addType(tempTypes, (IPackageFragment) selectedObject);
      }
      else if(selectedObject instanceof ICompilationUnit) {
        addType(tempTypes, (ICompilationUnit) selectedObject);
      }
      else if(selectedObject instanceof IType) {
        tempTypes.add(selectedObject);
      }
      else {
        // We're not generally supporting handling of elements that are contained
        // within IFile or non-compilation unit .java files.
      }
    }
    
    // Returning null rather than an empty array tells runInBackground there is nothing to write.
    if(tempTypes.isEmpty()) {
      return null;
    }
    
    // Convert to array.
    return (IType[]) tempTypes.toArray(new IType[tempTypes.size()]);
  }


  /**
   * Each addType overload swallows JavaModelException, so an element that cannot be read
   * contributes no types while the rest of the selection continues.
   */
  private void addType(ArrayList tempTypes, IJavaProject selectedJavaProject) {
    try {
      IPackageFragment[] packages = selectedJavaProject.getPackageFragments();
      
      for(int i = 0; i < packages.length ; i++) {
        addType(tempTypes, packages[i]);
      }
    }
    catch(JavaModelException jme) {
      // Do nothing.
    }
  }


  private void addType(ArrayList tempTypes, IPackageFragmentRoot selectedPackageFragmentRoot) {
    try {
      IJavaElement[] children = selectedPackageFragmentRoot.getChildren();
      for(int i = 0; i < children.length; i++) {
        if(children[i] instanceof IPackageFragment) {
          addType(tempTypes, (IPackageFragment) children[i]);
        }
      }
    }
    catch(JavaModelException jme) {
      // Do nothing.
    }
  }


  private void addType(ArrayList tempTypes, IPackageFragment selectedPackageFragment) {
    try {
      ICompilationUnit[] compilationUnits = selectedPackageFragment.getCompilationUnits();
      // Types are appended in package order, then unit order. No duplicate check is made, so
      // overlapping selections add the same type more than once.
      for(int i = 0; i < compilationUnits.length ; i++) {
        addType(tempTypes, compilationUnits[i]);
      }
    }
    catch(JavaModelException jme) {
      // Do nothing.
    }
  }


  private void addType(ArrayList tempTypes, ICompilationUnit selectedCompilationUnit) {
    try {
      // For a unit declaring types A then B, only A is added, so B gets no factory when its unit,
      // package or project is selected.
      IType[] types = selectedCompilationUnit.getTypes();
      if(types.length > 0) {
        // Use first type in compilation unit.
        tempTypes.add(types[0]);
      }
    }
    catch(JavaModelException jme) {
      // Do nothing.
    }
  }
  
  /* -------------------------------------------------------------------------- */
  
  // Debatching mechanism to assist in responsiveness.
  private final GenerateTestsJob updateTestsJob = new GenerateTestsJob(this);
  
  /**
   * Merges the selections queued before the job runs into one pass. scheduleGeneration adds to a
   * shared set under its lock and calls schedule, and runInWorkspace takes and clears that set
   * under the same lock.
   */
  private static final class GenerateTestsJob extends WorkspaceJob {
    
    /**
     * Guarded by its own monitor. Being a set, an object queued twice before the job runs is
     * processed once.
     */
    private final Collection<Object> toBeGenerated;
    final GenerateFactoryClassesAction factoryAction;
    
    
    private GenerateTestsJob(GenerateFactoryClassesAction factoryAction) {
      super("Generate Factory Classes");
      this.factoryAction = factoryAction;
      toBeGenerated = new HashSet<Object>();

      // Using the workspace root as the scheduling rule keeps this job from running alongside
      // other jobs that hold rules on workspace resources. setUser marks the job as
      // user-initiated.
      setRule(ResourcesPlugin.getWorkspace().getRoot());
      setUser(true);
    }
    
    public void scheduleGeneration(Object[] objects) {
      synchronized(toBeGenerated) {
        toBeGenerated.addAll(Arrays.asList(objects));
      }
      // Scheduling a job that is already waiting leaves one pending run, so several quick calls
      // collapse into one batch. A call made while the job is running causes another run
      // afterwards.
      schedule();
    }
    
    @Override
    public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException {
      Object[] objects;
      synchronized(toBeGenerated) {
        // Snapshot and clear inside the lock, so objects queued while generation runs are kept for
        // the next run instead of being lost or handled twice.
        objects = toBeGenerated.toArray(new Object[toBeGenerated.size()]);
        toBeGenerated.clear();
      }

      try {
        factoryAction.runInBackground(objects, monitor);
      }
      catch(InterruptedException ie) {
        // Do nothing.
      }
      
      monitor.done();
      // OK is returned even when runInBackground was interrupted or wrote nothing.
      return new Status(IStatus.OK, "com.lanrivia.assist.eclipse.junit", IStatus.OK, "ok", null); //$NON-NLS-1$ //$NON-NLS-2$
    }
  } //end class GenerateTestsJob
  
}
