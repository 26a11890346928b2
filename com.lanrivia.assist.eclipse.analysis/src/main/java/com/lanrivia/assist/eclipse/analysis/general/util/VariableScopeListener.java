package com.lanrivia.assist.eclipse.analysis.general.util;

import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;

import org.eclipse.jdt.core.dom.SimpleName;

/**
 * Told by the VariableInformationAssistant when a variable scope is entered or exited and when a
 * variable is defined. The assistant makes the listener's analyzer current while it is told.
 */
public interface VariableScopeListener
{
  /**
   * Return the analyzer on whose behalf the listener is told; it is told only while that analyzer
   * applies to the current target.
   */
  Analyzer getAnalyzer();

  /** The scope has just become the current scope. */
  void enteringScope(VariableScope scope);

  /** The scope is about to be left; it is still the current scope. */
  void exitingScope(VariableScope scope);

  /** The variable has just been defined in the scope. */
  void variableDefined(VariableScope scope, SimpleName variable);
}
