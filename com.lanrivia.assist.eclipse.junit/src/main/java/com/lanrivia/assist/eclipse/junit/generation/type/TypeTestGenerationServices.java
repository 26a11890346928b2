/*
 * Holds the generation options, AST cache and test result given at construction, and lazily
 * creates one AssertionGenerator for each target compilation unit on first request, reusing it on
 * later requests.
 */
package com.lanrivia.assist.eclipse.junit.generation.type;

import com.lanrivia.assist.eclipse.analysis.util.ASTCache;
import com.lanrivia.assist.eclipse.junit.generation.core.TestGenerationOptions;
import com.lanrivia.assist.eclipse.junit.generation.core.TestGenerationResult;
import com.lanrivia.assist.eclipse.junit.generation.util.AssertionGenerator;

import java.util.HashMap;

import org.eclipse.jdt.core.ICompilationUnit;

/**
 * Encapsulates the services (options, AST cache, assertion generators and
 * test result) used while generating unit tests for a type.
 */
public class TypeTestGenerationServices
{
  private TestGenerationOptions options;
  private ASTCache astCache;
  /**
   * Maps each ICompilationUnit to its AssertionGenerator; entries are only added, never removed,
   * so it keeps one generator per distinct unit requested.
   */
  private HashMap generatorMap = new HashMap();
  private TestGenerationResult testResult;


  public TypeTestGenerationServices( TestGenerationOptions options,
                                     TestGenerationResult testResult )
  {
    // Delegates to the three-argument constructor with a new ASTCache created with the argument
    // 20.
    this(options, testResult, new ASTCache(20));
  }
  
  
  public TypeTestGenerationServices( TestGenerationOptions options,
                                     TestGenerationResult testResult,
                                     ASTCache astCache )
  {
    this.options = options;
    this.astCache = astCache;
    this.testResult = testResult;
  }

  
  public TestGenerationOptions getOptions()
  {
    return options;
  }

  
  public ASTCache getASTCache()
  {
    return astCache;
  }


  public AssertionGenerator getAssertionGenerator( ICompilationUnit targetCompilationUnit )
  {
    // A miss builds the generator from the current preferences; a later hit for an equal unit
    // returns that same instance, so its execution setup happens once per unit.
    AssertionGenerator generator = (AssertionGenerator)generatorMap.get(targetCompilationUnit);
    if (generator == null)
    {
      generator = new AssertionGenerator(options.getPreferences(), targetCompilationUnit);
      generatorMap.put(targetCompilationUnit, generator);
    }
    return generator;
  }


  public TestGenerationResult getTestResult()
  {
    return testResult;
  }

}
