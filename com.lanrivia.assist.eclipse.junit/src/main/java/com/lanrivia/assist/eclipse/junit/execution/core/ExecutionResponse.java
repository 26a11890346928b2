package com.lanrivia.assist.eclipse.junit.execution.core;

import com.lanrivia.assist.eclipse.junit.execution.codecoverage.CodeCoverageResult;
import com.lanrivia.assist.eclipse.junit.model.proposed.ProposedUnitTest;
import com.lanrivia.assist.eclipse.junit.model.proposed.ProposedUnitTestAssertion;
import com.lanrivia.eclipse.analysis.expression.execution.core.ExecutionResult;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;

/**
 * Contains the results of executing an ExecutionRequest.
 * 
 */
public class ExecutionResponse {
	private ExecutionResult result;
	private ArrayList assertions;
  private CodeCoverageResult codeCoverageResult;
	/**
	 * This shared zero-length array is returned when there are no assertions, so getAssertions
	 * never returns null. With no elements, it has nothing callers could change.
	 */
	private static final ProposedUnitTestAssertion[] EMPTY_ASSERTIONS =  new ProposedUnitTestAssertion[0];

  /**
   * ExecutionResponse constructor.
   */
	public ExecutionResponse() {
	}

	/**
	 * Builds and returns a normal completion result with the given result class and value.
	 * @return an ExecutionResponse corresponding to the normal completion of the expression
	 */
  public static ExecutionResponse normalCompletion(Class resultClass, Object resultValue) {
    ExecutionResult result = new ExecutionResult();

    // Status 0 with a null hierarchy marks normal completion.
    result.setStatus(ExecutionResult.STATUS_NORMAL);
    result.setResultClass(resultClass);
    result.setResultValue(resultValue);
    result.setExceptionHierarchy(null);

    ExecutionResponse response = new ExecutionResponse();
		response.setResult(result);

    return response;
  }

	/**
	 * Builds and returns an exception result.
	 * @param exception Throwable
	 * @return an ExecutionResponse corresponding to the provided exception
	 */
  public static ExecutionResponse abruptCompletion(Throwable exception) {
    ExecutionResult result = new ExecutionResult();

    // Abrupt completion shares status 0 with normal completion. It is told apart by its non-null
    // hierarchy, message and stack trace.
    result.setStatus(ExecutionResult.STATUS_NORMAL);
    result.setExceptionHierarchy(buildHierarchy(exception));
    result.setExceptionMessage(exception.getMessage());

		StringWriter writer = new StringWriter();
		exception.printStackTrace(new PrintWriter(writer));
    result.setStackTrace(writer.toString());

    ExecutionResponse response = new ExecutionResponse();
		response.setResult(result);

    return response;
  }
  
	/**
	 * Builds and returns a timeout.
	 * @return an ExecutionResponse corresponding to a timeout result
	 */
  public static ExecutionResponse timeout(long timeout, ExecutionRequest request) {
    ExecutionResult result = new ExecutionResult();
    
    result.setStatus(ExecutionResult.STATUS_TIMEOUT);
    // The message embeds request.toString, which dereferences the request's expression, so the
    // request must not have been flushed yet.
    result.setExceptionMessage(
			"Timeout after " + timeout + " ms (" + request + ')'
		);
		
		ExecutionResponse response = new ExecutionResponse();
		response.setResult(result);
		
		return response;
	}

	/**
	 * Builds and returns an internal error result.
	 * @return an ExecutionResponse corresponding to an internal error result
	 */
  public static ExecutionResponse internalError(Throwable exception) {
    ExecutionResult result = new ExecutionResult();

    // Status 2 is also what the importer assumes when the status is missing, and what getThis
    // reports when 'this' has no value.
    result.setStatus(ExecutionResult.STATUS_INTERNAL_ERROR);
    result.setExceptionHierarchy(buildHierarchy(exception));
    result.setExceptionMessage(exception.getMessage());

		StringWriter writer = new StringWriter();
		exception.printStackTrace(new PrintWriter(writer));
    result.setStackTrace(writer.toString());

    ExecutionResponse response = new ExecutionResponse();
		response.setResult(result);

    return response;
  }

  /**
	 * Gets the result of the execution request.
	 * @return ExecutionResult
	 */
	public ExecutionResult getResult() {
		return result;
	}

  /**
	 * Sets the result of the execution request.
	 * @param newResult ExecutionResult
	 */
	public void setResult(ExecutionResult newResult) {
		result = newResult;
	}
	
	/**
	 * Returns whether this response has an associated assertion.
	 * @return hasAssertion true if the response has an associated assertion
	 */
	public boolean hasAssertions() {
		// The list is created on the first add and never emptied, so non-null means at least one
		// assertion.
		if(assertions != null) {
			return true;
		} 
		
		return false;
	}

  /**
   * Adds an assertion to the list.
   * @param assertion ProposedUnitTestAssertion
   */
  public void addAssertion(ProposedUnitTestAssertion assertion) {
  	if (assertions == null) {
  		assertions = new ArrayList();
  	}
  	
  	assertions.add(assertion);
  }
  
	/**
	 * Adds the assertion associated with this response to the specified test.
	 * @param test the test to which to add this assertion
	 */
	public void addAssertionsTo(ProposedUnitTest test) {
		if (assertions != null) {
			for (int i=0; i < assertions.size(); i++) {
				test.addAssertion((ProposedUnitTestAssertion) assertions.get(i));
			}
			return;
		}
	}
	
	/**
	 * Returns the proposed Unit test assertion(s) associated with this response.
	 * @return ProposedUnitTestAssertion[]
	 */
	public ProposedUnitTestAssertion[] getAssertions() {
		if(assertions == null) {
			return EMPTY_ASSERTIONS;
		}
		
		// Returns a fresh array each call; changing it leaves the response untouched.
		return (ProposedUnitTestAssertion[]) 
      assertions.toArray(new ProposedUnitTestAssertion[assertions.size()]);
	}
  
  /**
   * Returns the code coverage result of the execution, or null if there is none.
   * @return CodeCoverageResult
   */
  public CodeCoverageResult getCodeCoverageResult() {
    return codeCoverageResult;
  }
  
  /**
   * Sets the code coverage result of the execution.
   * @param result CodeCoverageResult
   */
  public void setCodeCoverageResult(CodeCoverageResult result) {
    codeCoverageResult = result;
  }
  
  /**
   * Build the exception type name hierarchy for the specified exception.
   * @return String[]
   * @param exception Throwable
   */
  private static String[] buildHierarchy(Throwable exception) {
    ArrayList classNames = new ArrayList();
    Class thisClass = exception.getClass();

    // Walks from the exception's class up to java.lang.Object, most specific first. For example,
    // IllegalStateException gives IllegalStateException, RuntimeException, Exception, Throwable,
    // Object.
    while (thisClass != null) {
      classNames.add(thisClass.getName());
      thisClass = thisClass.getSuperclass();
    }

    return (String[]) classNames.toArray(new String[classNames.size()]);
  }
}
