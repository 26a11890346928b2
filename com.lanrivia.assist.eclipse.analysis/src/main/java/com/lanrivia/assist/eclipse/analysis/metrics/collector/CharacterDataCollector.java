/*
 * Builds a tree of data holders for projects, packages and compilation units as the JDT walk
 * visits them, with character counts at each unit. The top of the stack is the holder of the
 * element being visited; endVisit pops it and hangs it under the new top only if it has children.
 */
package com.lanrivia.assist.eclipse.analysis.metrics.collector;

import com.lanrivia.assist.eclipse.analysis.engine.data.ScopedDataHolder;
import com.lanrivia.assist.eclipse.analysis.engine.jdt.JDTAnalysisAssistant;

import java.util.Stack;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragment;

/**
 * Collects CharacterData for every compilation unit, grouped by project and package.
 */
public class CharacterDataCollector extends JDTAnalysisAssistant
{
   protected ScopedDataHolder rootDataHolder;
   protected Stack holderStack = new Stack();

   public CharacterDataCollector()
   {
      rootDataHolder = new ScopedDataHolder(null);
      // Given the root holder as owner and not kept here; its counts start at zero.
      new CharacterData(rootDataHolder);
      holderStack.push(rootDataHolder);
   }

   public ScopedDataHolder getRootDataHolder()
   {
      return rootDataHolder;
   }

   public boolean visit(IJavaProject node)
   {
      holderStack.push(new ScopedDataHolder(node));
      return true;
   }

   public void endVisit(IJavaProject node)
   {
      saveIfData((ScopedDataHolder) holderStack.pop());
   }

   public boolean visit(IPackageFragment node)
   {
      holderStack.push(new ScopedDataHolder(node));
      return true;
   }

   public void endVisit(IPackageFragment node)
   {
      saveIfData((ScopedDataHolder) holderStack.pop());
   }

   public boolean visit(ICompilationUnit node)
   {
      ScopedDataHolder dataHolder = new ScopedDataHolder(node);
      new CharacterData(dataHolder).addDataForCompilationUnit(node);
      ((ScopedDataHolder) holderStack.peek()).addChild(dataHolder);
      // False stops the walk below the unit, since the counts come from its whole source text.
      return false;
   }

   /**
    * Holders with no data (such as packages without compilation units) are dropped.
    */
   private void saveIfData(ScopedDataHolder dataHolder)
   {
      // A project whose packages were all dropped has no children, so it is dropped too.
      if (dataHolder.hasChildren()) {
         ((ScopedDataHolder) holderStack.peek()).addChild(dataHolder);
      }
   }
}
