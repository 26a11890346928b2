/*
 * Starts test generation for the selected Java elements, or for the file in the active editor,
 * through TestGenerationService. Selection and editor changes store the objects, and runWithEvent
 * records the update flag. initiateTestGeneration then gathers compilation units, or, when none
 * are found, falls back to the selected methods. It builds a method filter from preferences and
 * passes the units, filter and update flag to the service.
 */
package com.lanrivia.assist.eclipse.junit.ui.action;

import com.lanrivia.assist.eclipse.core.model.jdt.AbstractJDTVisitor;
import com.lanrivia.assist.eclipse.core.model.jdt.CompilationUnitGatherer;
import com.lanrivia.assist.eclipse.junit.generation.core.TestGenerationOptions;
import com.lanrivia.assist.eclipse.junit.generation.core.TestGenerationService;
import com.lanrivia.assist.eclipse.junit.generation.filter.AndTargetMethodFilter;
import com.lanrivia.assist.eclipse.junit.generation.filter.ContainmentBasedTargetMethodFilter;
import com.lanrivia.assist.eclipse.junit.generation.filter.PreferenceBasedTargetMethodFilter;
import com.lanrivia.assist.eclipse.junit.generation.filter.TargetMethodFilter;
import com.lanrivia.assist.eclipse.junit.generation.util.TestGenerationPreferences;

import java.util.ArrayList;
import java.util.HashSet;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IActionDelegate2;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.part.FileEditorInput;

public class GenerateTestCaseAction extends Action implements IActionDelegate2,
                                                              IEditorActionDelegate,
                                                              IWorkbenchWindowActionDelegate {

  /**
   * Replaced by selectionChanged for structured selections and by setActiveEditor; whichever ran
   * last decides what run acts on.
   */
  private Object[] selectedObjects;
  /**
   * Defaults to false, so a run that never went through runWithEvent passes false as the unit-path
   * update option.
   */
  private boolean update;

  
  public GenerateTestCaseAction() {
    super();
  }

  public GenerateTestCaseAction(String text) {
    super(text);
  }


  /* -------------------------------------------------------------------------- */
  /* IWorkbenchWindowActionDelegate implementation                              */
  /* -------------------------------------------------------------------------- */


  public void init(IWorkbenchWindow window) {
    // Do nothing.
  }

  
  /* -------------------------------------------------------------------------- */
  /* IActionDelegate2 implementation                                            */
  /* -------------------------------------------------------------------------- */

  
  public void init(IAction action) {
    // Do nothing.
  }

  
  public void selectionChanged(IAction action, ISelection selection) {
    // A non-structured selection leaves the previous objects in place, unlike setActiveEditor,
    // which clears them for non-file inputs.
    if(selection instanceof StructuredSelection) {
      selectedObjects = ((StructuredSelection) selection).toArray();
    }
  }


  /**
   * Existing tests are updated unless Shift is held while the action runs.
   */
  public void runWithEvent(IAction action, Event event) {
    // A plain click has no SWT.SHIFT bit in stateMask, so update is true; a Shift-click gives
    // false.
    update = (event.stateMask & SWT.SHIFT) == 0;
    run(action);
  }
  
  
  public void run(IAction action) {
    if(selectedObjects == null || selectedObjects.length == 0) {
      // Nothing to do.
      return;
    }
    
    initiateTestGeneration(selectedObjects);
  }


  private void initiateTestGeneration(Object[] selectedObjects) {
    
    // Gathering runs first; the selection is treated as a set of methods only when gathering finds
    // no units.
    CompilationUnitGatherer compilationUnitGatherer = gatherCompilationUnits(selectedObjects);
    
    final TestGenerationOptions options = new TestGenerationOptions();

    // Use overridden preferences.
    options.setPreferences(TestGenerationPreferences.getDefault().overridden());
    // Uses update as runWithEvent last left it; the method path below always updates.
    options.setUpdate(update);
    // Built from the same overridden preferences handed to the service, so the filter and the
    // generation see identical settings.
    TargetMethodFilter filter = new PreferenceBasedTargetMethodFilter(options.getPreferences());

    final ICompilationUnit[] compilationUnits;
    
    if(compilationUnitGatherer.hasResults()) {
      // Compilation units were discovered.
      compilationUnits = compilationUnitGatherer.getCompilationUnits();
    }
    else {
      // Dealing with either a set of 1 or more methods within
      // a single compilation unit in Package Explorer -or-
      // dealing with either a set of 1 or more methods within a compilation unit
      // within a Java Editor.
      IMethod[] methods = getMethods(selectedObjects);
      // No units and no methods means the selection held nothing usable, so no generation is
      // requested.
      if(methods == null) {
        return;
      }
      
      // For example, three selected methods spread over two units yield two units. The AND filter
      // below then admits a method only if both the preference filter and the containment filter
      // over those three methods accept it.
      compilationUnits = getCompilationUnits(methods);

      // Consider the methods when building the filter.
      filter = new AndTargetMethodFilter(new TargetMethodFilter[] {
        filter, new ContainmentBasedTargetMethodFilter(methods)
      });

      // Update within Java editor parts.
      options.setUpdate(true);
    }
    
    options.setFilter(filter);
    TestGenerationService.getService().generateTestsFor(compilationUnits, options);
  }
  

  public void dispose() {
  }

  
  /* -------------------------------------------------------------------------- */

  
  public void setActiveEditor(IAction action, IEditorPart targetEditor) {
    // A null editor keeps the earlier selection.
    if(targetEditor == null) {
      return;
    }
    
    IEditorInput editorInput = targetEditor.getEditorInput();
    if(editorInput instanceof FileEditorInput) {
      FileEditorInput fileEditorInput = (FileEditorInput) editorInput;
      // The IFile itself is stored; gatherCompilationUnits passes it through
      // AbstractJDTVisitor.getJavaElements like any other selected object.
      selectedObjects = new Object[] { fileEditorInput.getFile() };
    }
    else {
      // We're not generally supporting handling of no-source editors or
      // .java files that currently do not parse as compilation units.
      selectedObjects = new Object[0];
    }
  }


  /* -------------------------------------------------------------------------- */


  private CompilationUnitGatherer gatherCompilationUnits(Object[] selection) {
    CompilationUnitGatherer compilationUnitGatherer = new CompilationUnitGatherer();
    
    // Include subpackages when the preference asks for it.
    boolean includeSubpackages = TestGenerationPreferences.getDefault().getIncludeSubpackages();
    // Subpackage inclusion is read from the default preferences, not from the overridden set used
    // for generation.
    if(includeSubpackages) {
      compilationUnitGatherer.includeSubpackages();
    }
    
    compilationUnitGatherer.beAcceptedByAll(AbstractJDTVisitor.getJavaElements(selection));
    return compilationUnitGatherer;
  }


  private IMethod[] getMethods(final Object[] selectedObjects) {
    final int selectedObjectLength = selectedObjects.length;
    final ArrayList selectedMethods = new ArrayList(selectedObjectLength);
    
    // Keep only the methods.
    for(int i = 0 ; i < selectedObjectLength ; i++) {
      // The raw selection objects are tested, not converted Java elements, so only objects that
      // are themselves IMethod instances count.
      if(selectedObjects[i] instanceof IMethod) {
        selectedMethods.add(selectedObjects[i]);
      }
    }
    
    if(selectedMethods.isEmpty()) {
      // Nothing to do.
      return null;
    }
    
    return (IMethod[]) selectedMethods.toArray(new IMethod[selectedMethods.size()]);
  }


  private ICompilationUnit[] getCompilationUnits(IMethod[] methods) {
    // A set, so methods sharing a unit produce that unit once; the array order follows the HashSet
    // and is unspecified.
    final HashSet requiredCompilationUnits = new HashSet();
    
    for(int i = 0 ; i < methods.length ; i++) {
      requiredCompilationUnits.add(methods[i].getCompilationUnit());
    }

    // Convert to array.
    return (ICompilationUnit[]) requiredCompilationUnits.toArray(new ICompilationUnit[requiredCompilationUnits.size()]);
  }

  
}
