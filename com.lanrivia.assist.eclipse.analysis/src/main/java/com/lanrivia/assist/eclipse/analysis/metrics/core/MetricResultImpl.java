/*
 * Implements a metric result as a mutable tree node: analyzers create nodes with a metric, a scope
 * and a computer, link them with addChild and attach details with addDetail. Names, values and
 * paths are derived on request by walking parents or children and by delegating to the metric and
 * the computer. cloneWithScope copies a whole subtree under a new top scope, and getScopeName
 * turns the several kinds of scope object (Java elements, resources, syntax tree nodes) into
 * display names.
 */
package com.lanrivia.assist.eclipse.analysis.metrics.core;

import com.lanrivia.assist.eclipse.analysis.metrics.bound.MetricResultBound;
import com.lanrivia.assist.eclipse.analysis.metrics.computer.MetricComputer;

import java.util.ArrayList;

import org.eclipse.core.resources.IResource;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.dom.AbstractTypeDeclaration;
import org.eclipse.jdt.core.dom.Initializer;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;

/**
 * The standard metric result, built by the metric analyzers as a tree.
 */
public class MetricResultImpl implements MetricResult
{
   private static final MetricResultBound[] NO_BOUNDS = new MetricResultBound[0];

   private final Metric metric;
   private final Object scope;
   private final MetricComputer computer;
   private final MetricResultBound[] violatedBounds;
   /**
    * Not final because addChild sets it after construction; null means this node is a root.
    */
   private MetricResult parent;
   private final ArrayList children = new ArrayList();
   private final ArrayList details = new ArrayList();

   public MetricResultImpl(Metric metric, Object scope, MetricComputer computer)
   {
      this(metric, scope, computer, NO_BOUNDS);
   }

   public MetricResultImpl(Metric metric, Object scope, MetricComputer computer, MetricResultBound[] violatedBounds)
   {
      this.metric = metric;
      this.scope = scope;
      this.computer = computer;
      // A null array is replaced by the shared empty array, so hasViolatedBounds can always read
      // its length.
      this.violatedBounds = violatedBounds == null ? NO_BOUNDS : violatedBounds;
   }

// -----------------------------------------------------------------------------------------------
// Building
// -----------------------------------------------------------------------------------------------

   public void addChild(MetricResult child)
   {
      children.add(child);
      // Children of other MetricResult types are listed, but their parent is not set here.
      if (child instanceof MetricResultImpl) ((MetricResultImpl) child).parent = this;
   }

   public void addDetail(MetricResultDetail detail)
   {
      details.add(detail);
   }

// -----------------------------------------------------------------------------------------------
// MetricResult
// -----------------------------------------------------------------------------------------------

   public Metric getMetric() { return metric; }

   public Object getScope() { return scope; }

   public MetricResult getParent() { return parent; }

   public MetricResult getRoot()
   {
      MetricResult result = this;
      while (result.getParent() != null) result = result.getParent();
      return result;
   }

   public MetricResult[] getChildren()
   {
      return (MetricResult[]) children.toArray(new MetricResult[children.size()]);
   }

   public MetricResultDetail[] getDetails()
   {
      return (MetricResultDetail[]) details.toArray(new MetricResultDetail[details.size()]);
   }

   public MetricComputer getMetricComputer() { return computer; }

   public MetricResultBound[] getViolatedBounds() { return violatedBounds; }

   public boolean hasViolatedBounds() { return violatedBounds.length > 0; }

   public boolean hasOrContainsViolatedBounds()
   {
      // Searches depth first and stops at the first result with a violated bound.
      if (hasViolatedBounds()) return true;
      for (int i = 0; i < children.size(); i++) {
         if (((MetricResult) children.get(i)).hasOrContainsViolatedBounds()) return true;
      }
      return false;
   }

   public String getResultName()
   {
      // A root, or a node without a scope, is named after its metric; the name is empty when there
      // is no metric.
      if (parent == null || scope == null) return metric == null ? "" : metric.getName();
      return getScopeName(scope);
   }

   public String getResultValue() { return computer.getResultValue(); }

   public String getResultDescription()
   {
      return metric == null ? "" : metric.getDescription();
   }

   public String getPath()
   {
      if (parent == null) return getResultName();
      // Example: a root named M with a child p and a grandchild Foo gives M/p/Foo for the
      // grandchild.
      return parent.getPath() + '/' + getResultName();
   }

   public MetricResult cloneWithScope(Object newScope)
   {
      // Only the top copy gets the new scope; each child is cloned with its own scope and linked
      // to the new parent by addChild, while the detail objects themselves are shared with this
      // result rather than copied.
      MetricResultImpl result = new MetricResultImpl(metric, newScope, computer, violatedBounds);
      result.details.addAll(details);
      for (int i = 0; i < children.size(); i++) {
         MetricResult child = (MetricResult) children.get(i);
         result.addChild(child.cloneWithScope(child.getScope()));
      }
      return result;
   }

   public void writeOn(MetricResultWriter writer)
   {
      String name = metric == null ? "" : metric.getName();
      // The token returned for this result is passed to each detail so the writer can place the
      // details under it; children are not written here.
      Object token = writer.writeResult(scope, name, getResultValue(), violatedBounds);
      for (int i = 0; i < details.size(); i++) {
         ((MetricResultDetail) details.get(i)).writeOn(writer, token);
      }
   }

   public String toString()
   {
      return getResultName() + " = " + getResultValue();
   }

// -----------------------------------------------------------------------------------------------
// Utility
// -----------------------------------------------------------------------------------------------

   /**
    * Return the name by which the scope of a result is shown.
    */
   public static String getScopeName(Object scope)
   {
      // Checked first because a package fragment is also an IJavaElement and would otherwise be
      // named by the next branch.
      if (scope instanceof IPackageFragment && ((IPackageFragment) scope).isDefaultPackage()) {
         return "(default package)";
      }
      if (scope instanceof IJavaElement) return ((IJavaElement) scope).getElementName();
      if (scope instanceof IResource) return ((IResource) scope).getName();
      if (scope instanceof AbstractTypeDeclaration) return ((AbstractTypeDeclaration) scope).getName().getIdentifier();
      if (scope instanceof MethodDeclaration) return ((MethodDeclaration) scope).getName().getIdentifier() + "()";
      if (scope instanceof VariableDeclarationFragment) return ((VariableDeclarationFragment) scope).getName().getIdentifier();
      if (scope instanceof Initializer) return "{...}";
      // Any other scope uses its toString; a null scope gives the text null.
      return String.valueOf(scope);
   }
}
