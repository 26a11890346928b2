/*
 * Wraps the response from running one test method in a given source file and classifies it. A null
 * response answers false to every status check. STATUS_NORMAL without a stack trace counts as
 * success, STATUS_NORMAL with a stack trace as failure, and the internal-error and timeout
 * statuses are tested on their own. The constructor also takes from the stack trace the line in
 * this file that the trace points to, and updateLineNumber shifts it when lines are inserted above
 * it.
 */
package com.lanrivia.assist.eclipse.junit.model.exec;

import com.lanrivia.assist.eclipse.junit.editor.CodeProTestsEditorPlugin;
import com.lanrivia.assist.eclipse.junit.execution.core.ExecutionResponse;
import com.lanrivia.eclipse.analysis.expression.execution.core.ExecutionResult;

/**
 * Encapsulates the results of running a JUnit test method.
 *
 */

public class JUnitRunResult {
	private final String compilationUnitFileName;
	private final String methodName;
	private final ExecutionResponse response;
	/**
	 * Not final because updateLineNumber shifts it; -1 means no line was found.
	 */
	private	int lineNumber;

	public JUnitRunResult(String compilationUnitFileName, String methodName, ExecutionResponse response) {
		this.compilationUnitFileName = compilationUnitFileName;
		this.methodName = methodName;
		this.response = response;
		// Computed once from the response; after construction only updateLineNumber changes it.
		this.lineNumber = computeLineNumber();
	}
	
	/**
	 * @return the compilation unit for this result
	 */
	public String getCompilationUnitFileName() {
		return compilationUnitFileName;
	}
	
	
	/**	 
	 * @return the method name
	 */
	public String getMethodName() {
		return methodName;
	}
	
	/**	 
	 * @return the run result.
	 */
	public ExecutionResponse getExecutionResponse() {
		return response;
	}
	
	public int getLineNumber() {
		return this.lineNumber;
	}
	
	/**
	 * If it detects that this response is located at a line further down the CU than the location provided to this method, it updates the internal
	 * line number at which the original stack trace stems from.
	 * @param location
	 * @param newLines
	 */
	public void updateLineNumber(int location, int newLines) {
		// With lineNumber 42, updateLineNumber(40, 3) gives 45, while updateLineNumber(50, 3)
		// leaves 42; a location equal to the line also shifts it.
		if (getLineNumber() >= location) {
			lineNumber+=newLines;
		}
	}

	/*
	 * @return boolean success
	 */
	public boolean isSuccessfulRun() {
		if (response == null) {
			return false;
		} else {
			ExecutionResult result = response.getResult();
			if (result.getStatus() == ExecutionResult.STATUS_NORMAL &&
					result.getStackTrace() == null) {
				return true;
			}
			return false;
		}
	}
	
	
	public boolean isFailedRun() {
		if (response == null) {
			return false;
		} else {
			ExecutionResult result = response.getResult();
			if (result.getStatus() == ExecutionResult.STATUS_NORMAL &&
					result.getStackTrace() != null) {
				return true;
			}
			return false;
		}
	}

	public boolean isInternalError() {
		if (response == null) {
			return false;
		} else {
			ExecutionResult result = response.getResult();
			if (result.getStatus() == ExecutionResult.STATUS_INTERNAL_ERROR) {
				return true;
			}
			return false;
		}	
	}
	
	public boolean isTimeoutError() {
		if (response == null) {
			return false;
		} else {
			ExecutionResult result = response.getResult();
			if (result.getStatus() == ExecutionResult.STATUS_TIMEOUT) {
				return true;
			}
			return false;
		}
	}
	
	private int computeLineNumber() {
		if (response == null) {
			return -1;
		} else {
			ExecutionResult result = response.getResult();
			if (result.getStackTrace() == null) {
				return -1;
			} else {
				String stack = result.getStackTrace();
				
				// Finds the first frame of the form "(FileName:NN)". With file name "FooTest.java"
				// and a trace containing "at FooTest.testA(FooTest.java:42)", start lands on "(",
				// and skipping 12 + 2 characters for the name, parenthesis and colon puts it on
				// "42"; end is the following ")".
				int start = stack.indexOf("(" + this.getCompilationUnitFileName());
				if (start == -1) {
					return -1;
				}
				start+=(this.getCompilationUnitFileName().length()) + 2;
				int end = stack.indexOf(")", start);
				String lineNumberStr = stack.substring(start, end);
				
				int lineNumber = -1;
				// If the text between the colon and the closing parenthesis is not an integer,
				// both the message and the exception are logged and -1 is returned.
				try {
					lineNumber = new Integer(lineNumberStr).intValue();
				} catch (NumberFormatException e) {
					CodeProTestsEditorPlugin.log(new IllegalStateException("Could not parse integer from \"" + lineNumberStr + "\"."));
					CodeProTestsEditorPlugin.log(e);
				}
				return lineNumber;
			}
		}
	}
	
	public String toString() {
		return "JUnitRunResult: file name = \"" + this.getCompilationUnitFileName() + "\", " +
				"method name = \"" +
				this.getMethodName() + "\" result = " +
				this.response;
	}
}
