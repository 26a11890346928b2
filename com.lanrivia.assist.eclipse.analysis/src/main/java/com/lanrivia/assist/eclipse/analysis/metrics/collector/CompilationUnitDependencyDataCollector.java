package com.lanrivia.assist.eclipse.analysis.metrics.collector;

import com.lanrivia.assist.eclipse.analysis.engine.compilationunit.CompilationUnitAnalysisAssistant;
import com.lanrivia.assist.eclipse.analysis.engine.compilationunit.CompilationUnitAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.metrics.util.IncrementalDependencyAnalysis;

import org.eclipse.jdt.core.dom.CompilationUnit;

/**
 * Adds the references found in the AST of each compilation unit to the dependency analysis of the
 * JDTDependencyDataCollector, which builds the dependency data from it.
 */
public class CompilationUnitDependencyDataCollector extends CompilationUnitAnalysisAssistant
{
   protected IncrementalDependencyAnalysis analysis;

   public void setDependencyAnalysis(IncrementalDependencyAnalysis analysis)
   {
      this.analysis = analysis;
   }

   public boolean visit(CompilationUnit node)
   {
      if (analysis != null) {
         analysis.addCompilationUnit(((CompilationUnitAnalysisTarget) getContext().getCurrentTarget()).getCompilationUnit(), node);
      }
      return false;
   }
}
