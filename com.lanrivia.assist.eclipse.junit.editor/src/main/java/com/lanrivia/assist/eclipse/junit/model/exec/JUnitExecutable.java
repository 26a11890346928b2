package com.lanrivia.assist.eclipse.junit.model.exec;

import com.lanrivia.assist.eclipse.junit.editor.CodeProTestsEditorPlugin;
import com.lanrivia.assist.eclipse.junit.execution.communication.LocalExecutionClient;
import com.lanrivia.assist.eclipse.junit.execution.core.ExecutionRequest;
import com.lanrivia.assist.eclipse.junit.execution.core.ExecutionResponse;
import com.lanrivia.eclipse.analysis.expression.model.ExecutableExpression;

/**
 * One test method's run. It sends its expression through the request and records the outcome in
 * the result collection.
 */
public class JUnitExecutable {

	
	private final String compilationUnitFileName;
	private final boolean shouldBeIgnored;
	private final String methodName;
	
	private final ExecutionRequest 	executionRequest;
	private final ExecutableExpression 	executableExpression ;
	
	private final JUnitRunResultCollection runResultCollection;
	
	public JUnitExecutable (String compilationUnitFileName, String methodName, boolean ignore, ExecutionRequest executionRequest, ExecutableExpression executableExpression, JUnitRunResultCollection runResultCollection)
	{
		this.compilationUnitFileName = compilationUnitFileName;
		this.methodName = methodName;
		this.shouldBeIgnored = ignore;
		this.executionRequest = executionRequest;
		this.executableExpression = executableExpression ;
		this.runResultCollection = runResultCollection ;
	}
	
	public String getMethodName() {
		return methodName;
	}
	
	public boolean shouldBeIgnored() {
		return shouldBeIgnored ;
	}
	
	/*
	 * Execute a request with the LocalExecutionClient and
	 * store the result in the run result collection.
	 * A failed execution is recorded with a null response.
	 */
	public void execute () {
		ExecutionResponse executionResponse = null;

		// Set the expression for the ExecutionRequest
		executionRequest.setExpression(executableExpression);

		// Execute the expression with a timeout and see if it executes
		executionRequest.setTimeout(3000L);

		// Actually execute the expression
		try {
			// Execute the expression

			LocalExecutionClient lec = new LocalExecutionClient();
			executionResponse = lec.sendRequest(executionRequest);
		} catch (Exception e) {
			// If this goes wrong, then return a null response
			CodeProTestsEditorPlugin.log(e);
			executionResponse = null;
		}
		
		// A result is recorded for every run, with a null response after a failure.
		JUnitRunResult result = new JUnitRunResult(compilationUnitFileName, methodName, executionResponse);
		runResultCollection.updateRowResult(result);
	}	

	@Override
	public boolean equals(Object ob) {
		// Equality uses the method name only. A non-JUnitExecutable argument throws
		// ClassCastException, and null throws NullPointerException.
		JUnitExecutable executable = (JUnitExecutable)ob;
		return getMethodName().equals(executable.getMethodName());
	}

	@Override
	public int hashCode() {
		// toString is the method name, so this hash stays consistent with equals.
		return toString().hashCode();
	}

	@Override
	public String toString() {
		return getMethodName();
	}
	
	
}
