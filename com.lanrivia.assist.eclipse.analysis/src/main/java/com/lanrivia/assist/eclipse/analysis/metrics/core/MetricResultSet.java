/*
 * Holds the metric results of one analysis run in a list and can split the run into one result set
 * per project. Every read and write of the list synchronizes on the list itself. getResults
 * returns an array copy, so callers can iterate without holding that lock. partitionedByProject
 * builds one partition per project from the specifications grouped by getAnalysesByProject and
 * records each partition's own targets. It then files each result under the project of its scope,
 * climbing AST nodes up to a resolvable Java element. refresh hands finished sets to
 * MetricsEngine.
 */
package com.lanrivia.assist.eclipse.analysis.metrics.core;

import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisResultSet;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisSpecification;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.AbstractTypeDeclaration;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.IPackageBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.IVariableBinding;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.PackageDeclaration;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;

public class MetricResultSet extends AnalysisResultSet
{
   
// -----------------------------------------------------------------------------------------------
// Instance Variables
// -----------------------------------------------------------------------------------------------    
         
   /**
    * An ArrayList of MetricResult.
    */
   private ArrayList results = new ArrayList();
   
// -----------------------------------------------------------------------------------------------
// Constructors
// -----------------------------------------------------------------------------------------------
   
   public MetricResultSet(String name) { super(name); }
   
   /**
    * Full constructor, used by partitionedByProject to pass the timing and the cancelled and
    * out-of-memory flags up to AnalysisResultSet.
    */
   public MetricResultSet(String baseName, String name, boolean systemDefined,
                          Calendar startTime, Calendar endTime, 
                          boolean wasCancelled, boolean outOfMemory)
   {
      super(baseName, name, systemDefined, startTime, endTime, wasCancelled, outOfMemory);
   }
   
// -----------------------------------------------------------------------------------------------
// Query Methods
// -----------------------------------------------------------------------------------------------   
    
   public int getResultSize()
   {
      synchronized (results) { return results.size(); }
   }
   
   public void addResult(MetricResult result)
   {
      // There is no duplicate check, so the same result can be added twice; getResultFor would
      // then find the first one.
      synchronized (results) { results.add(result); }     
   }
   
   /**
    * @return True if the specified result is contained in this set.
    */
   public boolean containsResult(MetricResult result)
   {
      // Membership is decided by MetricResult.equals.
      synchronized (results) { return results.contains(result); }
   }
   
   public MetricResult getResultFor(Metric metric)
   {
      // Linear scan under the lock in insertion order; returns the first result whose metric
      // equals the argument, or null when none matches.
      synchronized (results) {
	      for (int i = 0; i < results.size(); i++) {
		      MetricResult result = (MetricResult) results.get(i);
		      if (result.getMetric().equals(metric)) {
			      return result;
		      }
	      }
	   	return null;
      }
   }
   
   /**
    * @return An array of MetricResult for all results available.
    */
   public MetricResult[] getResults()
   {
      synchronized (results) {
      	// The sized array is filled under the lock, so the copy matches the list at one instant
      	// and later adds don't appear in it.
      	return (MetricResult[]) results.toArray(new MetricResult[results.size()]);
      }
   }
   
   public void removeResultsForTarget(AnalysisTarget target) {}
   
// -----------------------------------------------------------------------------------------------
// Helper Analysis Result Set Methods
// ----------------------------------------------------------------------------------------------- 

   public MetricResultSet[] partitionedByProject()
   {
      // Maps each project to a List of AnalysisSpecification. With exactly one project the set
      // itself is returned unsplit; with none, the loop never runs and an empty array comes back.
      Map projectMap = getAnalysesByProject();
      int projectCount = projectMap.size();
      if (projectCount == 1) return new MetricResultSet[] { this };
      
      MetricResultSet[] partitions = new MetricResultSet[projectCount];
      Map partitionMap = new HashMap(projectCount);
      int index = 0;
      Iterator entries = projectMap.entrySet().iterator();
      while (entries.hasNext()) {
         Map.Entry entry = (Map.Entry) entries.next();
         IProject project = (IProject) entry.getKey();
         Calendar startTime = getStartTime();
         Calendar endTime = getEndTime();
         String baseName = project.getName();
         // Every partition shares this set's start and end times and flags. Its name is the
         // project name plus the formatted end time, so a project named core gives "core at "
         // followed by that time.
         String name = baseName + " at " + DATE_FORMAT_FOR_NAME.format(endTime.getTime());
         MetricResultSet partition = new MetricResultSet(baseName, name, false,
                                                        startTime, endTime, 
                                                        wasCancelled(), wasOutOfMemory());
         Iterator specifications = ((List) entry.getValue()).iterator();
         while (specifications.hasNext()) {
            AnalysisSpecification specification = (AnalysisSpecification) specifications.next();
            AnalysisTarget[] targets = specification.getAnalysisTargets();
            for (int i = 0; i < targets.length; i++) {
               // The check keeps targets whose resource sits in another project out of this
               // partition.
               IProject targetProject = targets[i].getResource().getProject();
               if (targetProject == project) {
                  partition.analyzedTarget(targets[i]);
               }
            }
         }
         // partitions keeps the iteration order of the project map, while partitionMap is used
         // below to route each result to its project's partition.
         partitions[index++] = partition; 
         partitionMap.put(project, partition);
      }
     
      // Figure out the partition for each result.
      MetricResult[] snapshot = getResults();
      // Works on the getResults copy, so the list lock isn't held while the partitions are filled.
      int metricCount = snapshot.length;
      for (int i = 0; i < metricCount; i++) {
         MetricResult metricResult = snapshot[i];
         IProject project = getProject(metricResult.getScope());
         // A result whose scope maps to no project is left out of every partition, for example a
         // scope of another type or an AST node with no resolvable declaration above it.
         if (project != null) {
	         MetricResultSet partition = (MetricResultSet) partitionMap.get(project);
            partition.addResult(metricResult);
         }
      }
      
      return partitions;
   }
   
// -----------------------------------------------------------------------------------------------
// AnalysisResultSet Interface Methods
// ----------------------------------------------------------------------------------------------- 
   
   public void refresh()
   { 
      // Only a set whose analysis has ended is refreshed; otherwise the call does nothing.
      if (hasEnded()) MetricsEngine.getInstance().refresh(this);
   }
   
   protected void flushResults() {}
   
// -----------------------------------------------------------------------------------------------
// Private Utility Methods
// ----------------------------------------------------------------------------------------------- 

   private IProject getProject(Object scope)
   {
      // An AST node is first replaced by the nearest enclosing Java element; if none resolves,
      // scope becomes null and the method returns null.
      if (scope instanceof ASTNode) {
         scope = getJavaElement((ASTNode) scope);
      }
      
      if (scope instanceof IJavaElement) {
         // For a Java element, the workspace project is reached through its Java project.
         return ((IJavaElement) scope).getJavaProject().getProject();
      }
      else if (scope instanceof IResource) {
         return ((IResource) scope).getProject();
      }
      else {
	      return null;
      }
   }
   
   private IJavaElement getJavaElement(ASTNode node)
   {
      // Climbs from the node toward the root and returns the element of the first declaration
      // whose binding resolves. For example, a node inside a method body reaches its
      // MethodDeclaration and returns that method's element; if that binding is unresolved, the
      // climb goes on to the enclosing type.
      while (node != null) {
         if (node instanceof CompilationUnit) {
            PackageDeclaration packageDeclaration = ((CompilationUnit) node).getPackage();
            
            // At a compilation unit the package element wins. A unit with no package declaration,
            // or with an unresolved package binding, falls back to its first type whose binding
            // resolves.
            if (packageDeclaration != null) {
		         IPackageBinding packageBinding = packageDeclaration.resolveBinding();
		         if (packageBinding != null) return packageBinding.getJavaElement();
            }
            List types = ((CompilationUnit) node).types();
            for (int i = 0; i < types.size(); i++) {
               AbstractTypeDeclaration type = (AbstractTypeDeclaration) types.get(i); 
               ITypeBinding typeBinding = type.resolveBinding();
               if (typeBinding != null) return typeBinding.getJavaElement(); 
            }
         }
         else if (node instanceof AbstractTypeDeclaration) {
            ITypeBinding typeBinding = ((AbstractTypeDeclaration) node).resolveBinding();
            if (typeBinding != null) return typeBinding.getJavaElement();
         }
         else if (node instanceof MethodDeclaration) {
            IMethodBinding methodBinding = ((MethodDeclaration) node).resolveBinding();
            if (methodBinding != null) return methodBinding.getJavaElement(); 
         }
         else if (node instanceof FieldDeclaration) {
            // A field declaration can declare several variables; the first fragment with a
            // resolved binding decides.
            List fragments = ((FieldDeclaration) node).fragments();
            for (int i = 0; i < fragments.size(); i++) {
               VariableDeclarationFragment fragment = (VariableDeclarationFragment) fragments.get(i);
               IVariableBinding fieldBinding = fragment.resolveBinding();
               if (fieldBinding != null) return fieldBinding.getJavaElement();
            }     
         }
                  
         node = node.getParent();
      }
      
      // Reached when no declaration on the path up to the root resolves.
      return null;
   } 
}
