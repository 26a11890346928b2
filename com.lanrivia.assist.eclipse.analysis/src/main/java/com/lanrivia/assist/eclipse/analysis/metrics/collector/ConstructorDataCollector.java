package com.lanrivia.assist.eclipse.analysis.metrics.collector;

import com.lanrivia.assist.eclipse.analysis.engine.data.ScopedDataHolder;

import org.eclipse.jdt.core.IType;

/**
 * Collects ConstructorData for every source type, in the same tree of project, package and
 * compilation unit holders that the TypeDataCollector builds.
 */
public class ConstructorDataCollector extends TypeDataCollector
{
   public ConstructorDataCollector()
   {
      new ConstructorData(rootDataHolder);
   }

   public boolean visit(IType node)
   {
      if (node.getCompilationUnit() != null) {
         ScopedDataHolder dataHolder = new ScopedDataHolder(node);
         new ConstructorData(dataHolder).addDataForType(node);
         saveData(dataHolder);
      }
      return true;
   }
}
