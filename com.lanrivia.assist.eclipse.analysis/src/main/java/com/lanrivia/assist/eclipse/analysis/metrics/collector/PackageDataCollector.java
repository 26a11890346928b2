package com.lanrivia.assist.eclipse.analysis.metrics.collector;

import com.lanrivia.assist.eclipse.analysis.engine.data.ScopedDataHolder;
import com.lanrivia.assist.eclipse.analysis.engine.jdt.JDTAnalysisAssistant;

import java.util.HashSet;
import java.util.Stack;

import org.eclipse.jdt.core.IClassFile;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IType;

/**
 * PackageDataCollector handles collection of PackageData for analysis.  It generates no
 * output to the ScopedDataHolder tree, so that the results won't overlap when used with 
 * other DataCollects which also rely on package info such as the LineCountDataCollector.
 */
public class PackageDataCollector extends JDTAnalysisAssistant
{
	protected ScopedDataHolder rootDataHolder;
	protected Stack holderStack = new Stack();
  /**
   * Set to null in analysisEnded, so no fragment may be visited after that.
   */
  private HashSet visitedFragments = new HashSet();
	
	public PackageDataCollector()
	{
		rootDataHolder = new ScopedDataHolder(null);
		new PackageData(rootDataHolder);
		
		holderStack.push(rootDataHolder);
	}
	
	public ScopedDataHolder getRootDataHolder()
	{
		return rootDataHolder;
	}
  
  public void analysisEnded()
  {
    visitedFragments = null;
  }
	protected void saveData(
		ScopedDataHolder dataHolder)
	{
		ScopedDataHolder top = (ScopedDataHolder) holderStack.peek();

		if ((top.getScope() instanceof IType) && (dataHolder.getScope() instanceof IType))
		{
			holderStack.pop();
			saveData(dataHolder);
			holderStack.push(top);
		}
		else
		{
			top.addChild(dataHolder);
		}
	}
	
	public boolean visit(
	  IJavaProject node)
	{
		holderStack.push(new ScopedDataHolder(node));
		return true;
	}

	public void endVisit(
	  IJavaProject node)
	{
		ScopedDataHolder dataHolder = (ScopedDataHolder) holderStack.pop();

		if (dataHolder.hasData())
		{
			saveData(dataHolder);
		}
	}

	public boolean visit(
	  IPackageFragment node)
	{
    if (!visitedFragments.contains(node))
    {
      // Entering a package is different from entering most nodes in the JDT hierarchy, because
      // it can be entered from the top down (when IJavaProject is processed) or from the bottom
      // up (IClassFile or ICompilationUnit are processed and we look up to find the
      // IPackageFragment. PackageDataCollector doesn't output to the standard ScopedDataHolder tree
      // that other Collectors do.  This lets other collectors like LineCountDataCollector just see
      // the package information if they need it -- but it does mean that we can't rely on the
      // standard collector logic to enforce a nesting, so we have to check to see if we've 
      // visited this package already.
      visitedFragments.add(node);
      ScopedDataHolder dataHolder = new ScopedDataHolder(node);
      PackageData data = new PackageData(dataHolder);
      data.addDataForPackage(node);    
      // Saved under the current stack top without being pushed. This is why there is no endVisit
      // for IPackageFragment, and the stack stays balanced.
      saveData(dataHolder);
    }
		return true;
	}
  public boolean visit(
    ICompilationUnit node)
  {
    // Walks up to the nearest enclosing package fragment and records it at most once. If there is
    // none, nothing is recorded. The visit continues either way.
    IJavaElement parent = node.getParent();
    while(parent != null)
    {
      if (parent instanceof IPackageFragment)
      {
         this.visit((IPackageFragment)parent);
         return true;
      }
      parent = parent.getParent();
    }
    return true;
  }
  
  public boolean visit(
    IClassFile node)
  {
    // Same lookup as for compilation units, so a fragment reached through class files is counted
    // once.
    IJavaElement parent = node.getParent();
    while(parent != null)
    {
      if (parent instanceof IPackageFragment)
      {
         this.visit((IPackageFragment)parent);
         return true;
      }
      parent = parent.getParent();
    }
    return true;
  }
}
