package com.lanrivia.assist.eclipse.junit.execution.codecoverage;

/** A structural definition of an object that returns code coverage results. */
public interface CodeCoverageResult {
}
