/*
 * Walks the Java model with a stack of ScopedDataHolder objects: entering a project, package
 * fragment, compilation unit or type pushes a holder, and leaving it pops the holder and attaches
 * it below only if it has data. Each source method other than a constructor gets its own holder
 * with a MethodData, attached at once to the current top. The root holder stays at the stack
 * bottom and receives project holders.
 */
package com.lanrivia.assist.eclipse.analysis.metrics.collector;

import com.lanrivia.assist.eclipse.analysis.engine.data.ScopedDataHolder;
import com.lanrivia.assist.eclipse.analysis.engine.jdt.JDTAnalysisAssistant;

import java.util.Stack;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;

/**
 * MethodDataCollector collects MethodData for every non-constructor method in source,
 * grouped by project, package, compilation unit and type.
 */
public class MethodDataCollector extends JDTAnalysisAssistant
{
	protected ScopedDataHolder rootDataHolder;
	protected Stack holderStack = new Stack();
	
	public MethodDataCollector()
	{
		rootDataHolder = new ScopedDataHolder(null);
		// The MethodData is built only for its effect through the holder passed to its
		// constructor; the reference is not kept.
		new MethodData(rootDataHolder);
		
		holderStack.push(rootDataHolder);
	}
	
	public ScopedDataHolder getRootDataHolder()
	{
		return rootDataHolder;
	}
	
	protected void saveData(
		ScopedDataHolder dataHolder)
	{
		ScopedDataHolder top = (ScopedDataHolder) holderStack.peek();

		// A type is never attached under a type: when type B is saved while enclosing type A is on
		// top, A is popped, B attaches to the next holder down (such as the compilation unit), and
		// A is pushed back, leaving the stack unchanged.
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

		// A holder without data is dropped, so the tree only holds scopes that contain counted
		// methods.
		if (dataHolder.hasData())
		{
			saveData(dataHolder);
		}
	}

	public boolean visit(
	  IPackageFragment node)
	{
		holderStack.push(new ScopedDataHolder(node));
		return true;
	}

	public void endVisit(
	  IPackageFragment node)
	{
		ScopedDataHolder dataHolder = (ScopedDataHolder) holderStack.pop();

		if (dataHolder.hasData())
		{
			saveData(dataHolder);
		}
	}
	
	public boolean visit(
	  ICompilationUnit node)
	{
		holderStack.push(new ScopedDataHolder(node));
		return true;
	}

	public void endVisit(
	  ICompilationUnit node)
	{
		ScopedDataHolder dataHolder = (ScopedDataHolder) holderStack.pop();

		if (dataHolder.hasData())
		{
			saveData(dataHolder);
		}
	}
	
	public boolean visit(
	  IType node)
	{
		holderStack.push(new ScopedDataHolder(node));
		return true;
	}

	public void endVisit(
	  IType node)
	{
		ScopedDataHolder dataHolder = (ScopedDataHolder) holderStack.pop();

		if (dataHolder.hasData())
		{
			saveData(dataHolder);
		}
	}
  
  public boolean visit(
    IMethod node)
  {
    try
    {
      // Binary methods have no compilation unit and are skipped, as is any method whose check
      // throws JavaModelException.
      if (node.getCompilationUnit() != null && !node.isConstructor())
      {
        ScopedDataHolder dataHolder = new ScopedDataHolder(node);
        MethodData methodData = new MethodData(dataHolder);
        methodData.addDataForMethod(node);    
        saveData(dataHolder);
      }
    }
    catch (JavaModelException e)
    { 
      // Ignored
    }
    
    return true;
  }
}
