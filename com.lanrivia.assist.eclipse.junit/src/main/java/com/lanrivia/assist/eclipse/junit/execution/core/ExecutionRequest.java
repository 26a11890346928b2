package com.lanrivia.assist.eclipse.junit.execution.core;

import com.lanrivia.assist.eclipse.junit.execution.codecoverage.CodeCoverageClassLoader;
import com.lanrivia.assist.eclipse.junit.execution.codecoverage.CodeCoverageSupport;
import com.lanrivia.assist.eclipse.junit.execution.codecoverage.CodeCoverageSupportManager;
import com.lanrivia.eclipse.analysis.expression.execution.core.ExecutionContext;
import com.lanrivia.eclipse.analysis.expression.execution.core.ExecutionException;
import com.lanrivia.eclipse.analysis.expression.execution.core.ExecutionResult;
import com.lanrivia.eclipse.analysis.expression.model.ExecutableExpression;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

/**
 * Contains all the information needed to execute request.
 * 
 */
public class ExecutionRequest {
	private String[] classpath;
  private CodeCoverageClassLoader classLoader;
	private ExecutableExpression expression;
	private ExecutionContext executionContext;
	/**
	 * Timeout is in milliseconds (ExecutionResponse.timeout reports it with "ms"). The default
	 * equals DEFAULT_EXECUTION_TIMEOUT: 10000 ms, which is 10 s.
	 */
	private long timeout = DEFAULT_EXECUTION_TIMEOUT;
	private boolean generateAssertions = true;
  private String[] codeCoverageInclusionPatterns;
  private String[] codeCoverageExclusionPatterns;

	public static final int DEFAULT_EXECUTION_TIMEOUT = 10000;

  /**
   * ExecutionRequest constructor.
   */
	public ExecutionRequest() {
	}

  /**
   * Gets the classpath.
   */
  public String[] getClasspath() {
    return classpath;
  }

  /**
   * Sets the classpath.
   * @param newClasspath source code type loader classpath.
   */
  public void setClasspath(String[] newClasspath) {
    classpath = newClasspath;
    classLoader = null;  // Forces the class loader to be recreated.
  }

	/**
	 * Gets the expression to executed.
	 * @return ExecutableExpression
	 */
	public ExecutableExpression getExpression() {
		return expression;
	}

	/**
	 * Sets the expression to executed.
	 * @param newExpression ExecutableExpression
	 */
	public void setExpression(ExecutableExpression newExpression) {
		expression = newExpression;
	}

	/**
	 * Gets the context in which the expression should be executed.
	 * @return ExecutionContext
	 */
	public ExecutionContext getExecutionContext() {
		// The context is created lazily around the class loader current at that moment and then
		// kept until flushTransitoryState clears it.
		if(executionContext == null) {
			executionContext = new ExecutionContextImpl(getClassLoader());
		}
		return executionContext;
	}

	/**
	 * Gets the timeout value.
	 * @return long
	 */
	public long getTimeout() {
		return timeout;
	}

	/**
	 * Sets the timeout value.
	 * @param newTimeout long
	 */
	public void setTimeout(long newTimeout) {
		timeout = newTimeout;
	}

	/**
	 * Gets whether assertions should be generated.
	 * @return generate true to generate proposed assertions from 'expression'
	 */
	public boolean getGenerateAssertions() {
		return generateAssertions;
	}

	/**
	 * Sets whether assertions should be generated.
	 * @param generate true to generate proposed assertions from 'expression'
	 */
	public void setGenerateAssertions(boolean generate) {
		generateAssertions = generate;
	}
  
  /**
   * Returns code coverage inclusion patterns, or null if no code coverage is to be enabled.
   *
   * @return code coverage inclusion patterns, or null if no code coverage is to be enabled
   */
  public String[] getCodeCoverageInclusionPatterns() {
    return codeCoverageInclusionPatterns;
  }

  /**
   * Returns code coverage exclusion patterns
   * (possibly null if no code coverage is to be enabled).
   *
   * @return code coverage exclusion patterns
   *   (possibly null if no code coverage is to be enabled)
   */
  public String[] getCodeCoverageExclusionPatterns() {
    return codeCoverageExclusionPatterns;
  }
  
  /**
   * Enable code coverage for this request using the specified
   * inclusion and exclusion type name patterns.
   *
   * @param inclusionPatterns patterns which match fully qualified names of classes to be included
   *   in the coverage information
   * @param exclusionPatterns patterns which match fully qualified names of classes to be excluded
   *   from the coverage information
   */
  public void enableCodeCoverage(String[] inclusionPatterns, String[] exclusionPatterns) {
    // A non-null inclusion array is what turns coverage on when the loader is built. Patterns set
    // after the loader exists take effect only once setClasspath clears it.
    codeCoverageInclusionPatterns = inclusionPatterns;
    codeCoverageExclusionPatterns = exclusionPatterns;
  }
  
  /**
   * Cause the request to flush all transitory state --
   * including the pointer to the ExecutionExpression (which can include
   * AST nodes as children) and the ExecutionContext (which can contain BindingKeys).
   * The request should not be executed after calling this method.
   */
  public void flushTransitoryState() {
    expression = null;
    executionContext = null;
  }
  
  /**
   * Returns a description of this request including its expression.
   * @return java.lang.String
   */
  public String toString() {
    return "ExecutionRequest[" + expression.toString() + "]";
  }

  /**
   * Initiates the execution.
   *
   * @return the ExecutionResponse containing the state information for the expression
   * @exception ExecutionException if the execution produces an immediate error
   *   (rather than an error wrapped in the ExecutionResponse)
   */
  public ExecutionResponse execute() throws ExecutionException {
    try {
    	// ExecutionExceptions pass through unchanged; any other Throwable, Errors included, is
    	// wrapped with the true flag.
    	ExecutionResult result = expression.execute(getExecutionContext());
      ExecutionResponse response = new ExecutionResponse();
      response.setResult(result);
      // Coverage is read after the expression has run, from the same loader used to execute it.
      response.setCodeCoverageResult(getClassLoader().getCodeCoverageResult());
      
      return response;
    } catch (ExecutionException exception) {
      throw exception;
    } catch (Throwable exception) {
      throw new ExecutionException(true, exception);
    }
  }
  
  /**
   * Get the ClassLoader used by this execution request
   *
   * @return ClassLoader
   */
  private CodeCoverageClassLoader getClassLoader() {
    if (classLoader == null) {
			// classpath must be set before the first call. Each entry becomes a file URL, and
			// entries that cannot be converted are dropped.
			int length = classpath.length;
      ArrayList urls = new ArrayList(length);
      
			for (int i=0; i < length; i++) {
				try {
					urls.add(new File(classpath[i]).toURL());
				} catch (MalformedURLException exception) {
					// Ignore.
				}
			}
      
      // If coverage is requested but no preferred support exists, this falls back to the plain
      // loader, whose coverage result is null.
      if (codeCoverageInclusionPatterns != null) {
        CodeCoverageSupport support =
          CodeCoverageSupportManager.getInstance().getPreferedSupport();
        
        if (support != null) {
          classLoader = support.createClassLoader(
            (URL[]) urls.toArray(new URL[urls.size()]),
            codeCoverageInclusionPatterns, codeCoverageExclusionPatterns
          );
          
          return classLoader;
        }
      }

	    // URLClassLoader delegates parent-first, so classes visible to this class's own loader win
	    // over the classpath entries.
	    classLoader = new UserDefinedClassLoader(
        (URL[]) urls.toArray(new URL[urls.size()]), getClass().getClassLoader()
      );
		}
    
    return classLoader;
  }
}
