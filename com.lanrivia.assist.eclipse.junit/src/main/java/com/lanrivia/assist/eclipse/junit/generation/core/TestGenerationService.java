package com.lanrivia.assist.eclipse.junit.generation.core;

import com.lanrivia.assist.eclipse.junit.generation.filter.PreferenceBasedTargetMethodFilter;
import com.lanrivia.assist.eclipse.junit.generation.filter.TargetMethodFilter;
import com.lanrivia.assist.eclipse.junit.generation.results.TestGenerationEvent;
import com.lanrivia.assist.eclipse.junit.generation.results.TestGenerationListener;
import com.lanrivia.assist.eclipse.junit.generation.util.TestGenerationPreferences;
import com.lanrivia.assist.eclipse.junit.ui.util.NewTestCaseGenerator;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.core.ICompilationUnit;

/**
 * The TestGenerationService is the designated service for registering
 * as a listener for the progress of generating JUnit test cases.
 * </p><p>
 * Users of the generation service have the ability to specify the
 * set of ICompilationUnits to generate test cases for (either on
 * a CompilationUnit level).
 * </p>
 */
public class TestGenerationService {
	
	/** Default job family name. */
	public static final String TEST_GENERATION_JOBS_FAMILY = "testGenerationJobsFamily"; // $NON-NLS-1$
	
	/** Singleton instance of the generation service. */
	private static TestGenerationService service = new TestGenerationService();
	
	
	/** Collection of listeners currently registered with the test case generation mechanism. */
	private List /*<TestGenerationListener>*/ listeners = new CopyOnWriteArrayList();

	/**
	 * Singleton constructor for the generation service. Clients of this class 
	 * must invoke the getService() method in order to register as a listener or
	 * to generate test cases.
	 */
	private TestGenerationService() { }; 
	
	/**
	 * @return The singleton instance of the TestGenerationService.
	 */
	public static TestGenerationService getService() {
		// Eagerly created when the class loads, so every caller shares one listener list.
		return service;
	}

	/**
	 * Registers a listener to receive notifications of events related to the generation of test cases.
	 * @param listener The listener to be registered.
	 */
	public void addListener(TestGenerationListener listener) {
		// Duplicates are not checked, so a listener added twice is notified twice.
		listeners.add(listener);
	}
	
	/**
	 * Unregisters a listener that was previously registered with the generation service. If the specified
	 * listener was never registered, nothing happens.
	 * @param listener The listener to unregister.
	 */
	public void removeListener(TestGenerationListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Initiate the generation of test cases for all of the methods found
	 * in a set of compilation units. This will allow the test cases to be 
	 * generated asynchronously. The output of all changes made to the 
	 * ICompilationUnits, new test cases created, and issues found will
	 * be sent to the change listeners. 
	 * @param compilationUnits The compilation units to generate test cases
	 *        for within their respective projects.
	 *        @see #addListener(TestGenerationListener)
	 */
	public void generateTestsFor(ICompilationUnit[] compilationUnits) {
		// With no filter, one is built from the preferences. Existing tests are updated by
		// default.
		generateTestsFor(compilationUnits, null, true);
	}
	
	
	/**
	 * Initiate the generation of test cases for all of the methods found
	 * in a set of compilation units. This will allow the test cases to be 
	 * generated asynchronously. The output of all changes made to the 
	 * ICompilationUnits, new test cases created, and issues found will
	 * be sent to the change listeners. 
	 * @param compilationUnits The compilation units to generate test cases
	 *        for within their respective projects.
	 * @param update
	 *        @see #addListener(TestGenerationListener)
	 */
	public void generateTestsFor(ICompilationUnit[] compilationUnits, boolean update) {
		generateTestsFor(compilationUnits, null, update);
	}
	
	/**
	 * Initiate the generation of test cases for all of the methods found
	 * in a set of compilation units. This will allow the test cases to be 
	 * generated asynchronously. The output of all changes made to the 
	 * ICompilationUnits, new test cases created, and issues found will
	 * be sent to the change listeners. 
	 * @param compilationUnits The compilation units to generate test cases
	 *        for within their respective projects.
	 * @param filter The filter to use for determining which methods should 
	 * 		tested.
	 *        @see #addListener(TestGenerationListener)
	 */
	public void generateTestsFor(ICompilationUnit[] compilationUnits, TargetMethodFilter filter) {
		generateTestsFor(compilationUnits, filter, true);
	}
	
	
	/**
	 * Initiate the generation of test cases for all of the methods found
	 * in a set of compilation units. This will allow the test cases to be 
	 * generated asynchronously. The output of all changes made to the 
	 * ICompilationUnits, new test cases created, and issues found will
	 * be sent to the change listeners. 
	 * 
	 * @param compilationUnits The compilation units to generate test cases
	 *        for within their respective projects.
	 * @param filter The filter to use for determining which methods should 
	 * 		tested.
	 * @param update Determines if existing test cases will be updated (true)
	 *        or if new test cases will be generated in a separate class (false). 
	 */
	public void generateTestsFor(ICompilationUnit[] compilationUnits, TargetMethodFilter filter, boolean update) {
		TestGenerationOptions options = new TestGenerationOptions();
		// Each call builds fresh options from the current default preferences.
		options.setPreferences(TestGenerationPreferences.getDefault().overridden());
		options.setUpdate(update);
		if (filter == null) {
			filter = new PreferenceBasedTargetMethodFilter(options.getPreferences());
		}
		options.setFilter(filter);
		generateTestsFor(compilationUnits, options);
	}
	
	/**
	 * Initiate the generation of test cases for all of the methods found
	 * in a set of compilation units. This will allow the test cases to be 
	 * generated asynchronously. The output of all changes made to the 
	 * ICompilationUnits, new test cases created, and issues found will
	 * be sent to the change listeners. 
	 * @param compilationUnits The compilation units to generate test cases
	 *        for within their respective projects.
	 * @param options The configuration object for the
	 *        options to be used to generate the generation job.
	 */
	public void generateTestsFor(ICompilationUnit[] compilationUnits, 
								 TestGenerationOptions options) {
		// Options passed in directly may lack a filter. In that case one is built from the
		// options' own preferences, which changes the caller's object.
		if (options.getFilter() == null) {
			options.setFilter(new PreferenceBasedTargetMethodFilter(options.getPreferences()));
		}
		TestGenerationJob job = new TestGenerationJob(this, options, compilationUnits);
		// Returns at once. Progress and results reach callers only through registered listeners.
		job.schedule();
	}	
	
	private static class TestGenerationJob extends WorkspaceJob {
		
		private TestGenerationOptions options;
		private ICompilationUnit[] compilationUnits;
		
		final TestGenerationService generationService;

		
		/**
		 * Constructs a new job of test generation.
		 * @param service The service whose listeners are notified.
		 * @param options Properties used to configure generation.
		 * @param compilationUnits The compilation units to generate test cases
	 	 *        for within their respective projects.
		 */
		public TestGenerationJob(TestGenerationService service,
								 TestGenerationOptions options,
								 ICompilationUnit[] compilationUnits) {
			super("Generate TestCases");
			generationService = service;
			// Locking the workspace root means this job never runs alongside any other job holding
			// a workspace resource rule, including another generation job.
			setRule(ResourcesPlugin.getWorkspace().getRoot());
			// Marked as user-initiated, so the platform may show it in a progress dialog rather
			// than only in the background.
			setUser(true);
			this.options = options;
			this.compilationUnits = compilationUnits;
		}

		/**
		 * Always reports OK. An exception from generation still propagates after the monitor is
		 * marked done.
		 */
		public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException {
			try {
				generateTests(monitor);
			} finally {
				monitor.done();
			}

			return new Status(IStatus.OK, "com.lanrivia.assist.eclipse.junit", 0, "ok", null);

		}

		/**
		 * Lets callers find, join or cancel all generation jobs through the job manager using
		 * TEST_GENERATION_JOBS_FAMILY.
		 */
		public boolean belongsTo(Object family) {
			return TEST_GENERATION_JOBS_FAMILY.equals(family);
		}

		private void generateTests(IProgressMonitor monitor) {
			TestGenerationResult generationResult = new TestGenerationResult();
			NewTestCaseGenerator generator = new NewTestCaseGenerator(options, generationResult);
			
			// The start event fires before any generation work. The end event sits in finally, so
			// listeners get it even when generation throws, and it also carries the generator.
			generationService.fireStartTestGeneration(new TestGenerationEvent(generationResult));
			try {
				generator.generateTestCases(compilationUnits, monitor);
			} finally {
				generationService.fireEndTestGeneration(new TestGenerationEvent(generationResult, generator));
			}
		}
	}

	/**
	 * Runs on the job's thread, not the thread that called generateTestsFor.
	 */
	private void fireStartTestGeneration(TestGenerationEvent event) {
		Object[] current = listeners.toArray();
		for (int i = 0; i < current.length; i++) {
			((TestGenerationListener)current[i]).startTestGeneration(event);
		}
	}

	private void fireEndTestGeneration(TestGenerationEvent event) {
		Object[] current = listeners.toArray();
		for (int i = 0; i < current.length; i++) {
			((TestGenerationListener)current[i]).endTestGeneration(event);
		}
	}
	
}
