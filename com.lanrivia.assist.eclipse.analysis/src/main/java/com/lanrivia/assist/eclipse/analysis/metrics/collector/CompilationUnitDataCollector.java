package com.lanrivia.assist.eclipse.analysis.metrics.collector;

import com.lanrivia.assist.eclipse.analysis.engine.compilationunit.CompilationUnitAnalysisAssistant;
import com.lanrivia.assist.eclipse.analysis.engine.compilationunit.CompilationUnitAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.data.ScopedDataHolder;
import com.lanrivia.assist.eclipse.analysis.util.ASTNodeUtilities;

import java.util.HashMap;
import java.util.Stack;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.CompilationUnit;

/**
 * The base of the collectors that gather their data from the AST of each compilation unit. The
 * holders of the Java elements form a tree of projects, packages, compilation units and types; a
 * type hangs off its compilation unit even when it is nested in another type, and a member hangs
 * off its type. Subclasses keep the holders they are collecting for on a stack.
 */
public abstract class CompilationUnitDataCollector extends CompilationUnitAnalysisAssistant
{
   private final ScopedDataHolder rootDataHolder = new ScopedDataHolder(null);

   private final Stack holderStack = new Stack();

   private final HashMap holdersByElement = new HashMap();

   public CompilationUnitDataCollector()
   {
      holderStack.push(rootDataHolder);
   }

   /**
    * Returns the root data holder, which holds all of the collected data in a hierarchy.
    */
   public ScopedDataHolder getRootDataHolder()
   {
      return rootDataHolder;
   }

   protected void push(ScopedDataHolder holder)
   {
      holderStack.push(holder);
   }

   protected ScopedDataHolder pop()
   {
      return (ScopedDataHolder) holderStack.pop();
   }

   protected ScopedDataHolder peek()
   {
      return (ScopedDataHolder) holderStack.peek();
   }

   /**
    * Add the holder to the holder on top of the stack.
    */
   protected void saveData(ScopedDataHolder holder)
   {
      peek().addChild(holder);
   }

   /**
    * Return the holder of the Java element, creating it and the holders of the elements that
    * contain it when they do not exist yet.
    */
   protected ScopedDataHolder findScopeFor(IJavaElement element)
   {
      ScopedDataHolder holder = (ScopedDataHolder) holdersByElement.get(element);
      if (holder == null) {
         IJavaElement parentElement;
         if (element instanceof IJavaProject) parentElement = null;
         else if (element instanceof IPackageFragment) parentElement = element.getJavaProject();
         else if (element instanceof IType && ((IType) element).getCompilationUnit() != null) parentElement = ((IType) element).getCompilationUnit();
         else parentElement = element.getParent();
         ScopedDataHolder parentHolder = parentElement == null ? rootDataHolder : findScopeFor(parentElement);
         holder = new ScopedDataHolder(element);
         parentHolder.addChild(holder);
         holdersByElement.put(element, holder);
      }
      return holder;
   }

   /**
    * Return the compilation unit being analyzed.
    */
   protected ICompilationUnit getJavaElementFor(CompilationUnit node)
   {
      return ((CompilationUnitAnalysisTarget) getContext().getCurrentTarget()).getCompilationUnit();
   }

   /**
    * Return the innermost Java element at the declaration, or <code>null</code>.
    */
   protected IJavaElement getJavaElementFor(ASTNode node)
   {
      return ASTNodeUtilities.getJavaElement(getJavaElementFor((CompilationUnit) node.getRoot()), node);
   }
}
