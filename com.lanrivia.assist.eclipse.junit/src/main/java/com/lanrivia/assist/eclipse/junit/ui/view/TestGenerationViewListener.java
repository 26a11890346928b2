package com.lanrivia.assist.eclipse.junit.ui.view;

import com.lanrivia.assist.eclipse.junit.generation.core.TestGenerationResult;
import com.lanrivia.assist.eclipse.junit.generation.core.TestGenerationService;
import com.lanrivia.assist.eclipse.junit.generation.results.TestGenerationEvent;
import com.lanrivia.assist.eclipse.junit.generation.results.TestGenerationListener;
import com.lanrivia.eclipse.debug.Logger;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * Listens to the test generation service and shows each run in the Test Generation view, opening
 * the view when a run starts.
 */
public class TestGenerationViewListener implements TestGenerationListener
{
    private static TestGenerationViewListener instance;

    /** The most recent run, shown by a view opened later. */
    private static volatile TestGenerationResult lastResult;

    /**
     * Registers the listener with the test generation service, once.
     */
    public static synchronized void init()
    {
        if (instance == null)
        {
            instance = new TestGenerationViewListener();
            TestGenerationService.getService().addListener(instance);
        }
    }

    public static TestGenerationResult getLastResult()
    {
        return lastResult;
    }

    public void startTestGeneration(TestGenerationEvent event)
    {
        lastResult = event.getResult();
        if (!PlatformUI.isWorkbenchRunning()) return;
        Display display = PlatformUI.getWorkbench().getDisplay();
        display.asyncExec(() -> {
            IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
            IWorkbenchPage page = window == null ? null : window.getActivePage();
            if (page == null) return;
            try
            {
                TestGenerationView view = (TestGenerationView) page.showView(TestGenerationView.VIEW_ID, null, IWorkbenchPage.VIEW_VISIBLE);
                view.setResult(event.getResult());
            }
            catch (PartInitException exception)
            {
                Logger.log("Could not open the Test Generation view", exception); //$NON-NLS-1$
            }
        });
    }

    public void endTestGeneration(TestGenerationEvent event)
    {
        // The view follows the result through its listener; nothing else to do.
    }
}
