package com.lanrivia.assist.eclipse.junit.ui.util;

import com.lanrivia.assist.eclipse.junit.execution.communication.ExecutionServerManager;
import com.lanrivia.assist.eclipse.junit.generation.core.InterestLevel;
import com.lanrivia.assist.eclipse.junit.generation.core.ResourceDescriptor;
import com.lanrivia.assist.eclipse.junit.generation.core.ResourceTestGenerationBid;
import com.lanrivia.assist.eclipse.junit.generation.core.TestGenerationManager;
import com.lanrivia.assist.eclipse.junit.generation.core.TestGenerationOptions;
import com.lanrivia.assist.eclipse.junit.generation.core.TestGenerationResult;
import com.lanrivia.assist.eclipse.junit.generation.filter.TargetMethodFilter;
import com.lanrivia.assist.eclipse.junit.generation.writer.UnitTestWriter;
import com.lanrivia.eclipse.debug.Tracer;

import java.util.Arrays;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jdt.core.ICompilationUnit;

/**
 * Generates tests through the test generators registered with the {@link TestGenerationManager}:
 * for each compilation unit the resource generator with the highest bid generates the tests, and
 * the results go to the {@link TestGenerationResult}. Package test suites are then written as the
 * preferences ask, the execution server is stopped and the result is marked finished.
 */
public class NewTestCaseGenerator extends TestCaseGenerator
{
    public NewTestCaseGenerator(TestGenerationOptions options, TestGenerationResult generationResults)
    {
        super(options, new UnitTestWriter(options.getPreferences()), generationResults);
    }

    /**
     * Generates the tests for the units, then writes the package suites when they are wanted.
     */
    public void generateTestCases(ICompilationUnit[] compilationUnits, IProgressMonitor monitor)
    {
        try
        {
            generateTestCases(compilationUnits, options.getFilter(), monitor);
        }
        finally
        {
            generationResults.testGenerationFinished();
        }
    }

    protected void generateAllTestCases(ICompilationUnit[] compilationUnits, TargetMethodFilter filter, IProgressMonitor monitor)
        throws InterruptedException
    {
        monitor.beginTask("Generating test code", compilationUnits.length);
        try
        {
            TestGenerationManager manager = TestGenerationManager.getInstance();
            for (int i = 0; i < compilationUnits.length; i++)
            {
                if (monitor.isCanceled()) throw new InterruptedException("User cancelled");
                ResourceDescriptor descriptor = new ResourceDescriptor(compilationUnits[i].getResource());
                ResourceTestGenerationBid bid = manager.getHighestBidFor(descriptor);
                if (bid.getInterestLevel() == InterestLevel.NO_INTEREST)
                {
                    Tracer.trace("com.lanrivia.assist.eclipse.junit/debug/unitTestGeneration",
                        "No tests generated for " + compilationUnits[i].getElementName() + ": " + bid.getExplanation());
                    monitor.worked(1);
                    continue;
                }
                bid.getGenerator().generateTestFor(bid, descriptor, options, generationResults, new SubProgressMonitor(monitor, 1));
            }
            generatedTests.addAll(Arrays.asList(generationResults.getNewTests()));
            generatedTests.addAll(Arrays.asList(generationResults.getUpdatedTests()));
        }
        finally
        {
            monitor.done();
            ExecutionServerManager.getInstance().ensureServerIsNotRunning();
        }
    }
}
