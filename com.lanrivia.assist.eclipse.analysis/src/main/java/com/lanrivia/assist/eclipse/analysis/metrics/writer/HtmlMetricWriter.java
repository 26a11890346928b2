/*
 * Renders a metric result set as one HTML page through an HTMLWriter that wraps the inherited base
 * writer. writeHeader opens the page and must run first, because it creates the HTMLWriter that
 * writeResults, writeResult and writeFooter all use; writeFooter closes the page. Each scope gets
 * a two-column table whose rows come from writeResult. The violation summary walks the whole
 * result tree and names each scope through a ScopeHolder. Four plug-in preferences, read once at
 * construction, decide which parts appear.
 */
package com.lanrivia.assist.eclipse.analysis.metrics.writer;

import com.lanrivia.assist.eclipse.analysis.CodeProAnalysisPlugin;
import com.lanrivia.assist.eclipse.analysis.metrics.bound.MetricResultBound;
import com.lanrivia.assist.eclipse.analysis.metrics.core.MetricResult;
import com.lanrivia.assist.eclipse.analysis.metrics.core.MetricResultImpl;
import com.lanrivia.assist.eclipse.analysis.metrics.core.MetricResultSet;
import com.lanrivia.common.core.Products;
import com.lanrivia.eclipse.analysis.utilities.HTMLWriter;
import com.lanrivia.eclipse.analysis.utilities.XMLUtilities;

import java.util.ArrayList;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Preferences;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.IType;

/**
 * Writes metric results as an HTML page: an optional summary of the values that violate their
 * bounds, the results for the whole result set, and a section for each project, package and
 * (optionally) compilation unit. The scopes are laid out as the XML writer lays them out.
 */
public class HtmlMetricWriter extends XmlMetricWriter
{
   /**
    * These are the preference keys the constructor reads; changing a preference affects only
    * writers constructed afterwards.
    */
   public static final String INCLUDE_SUB_SCOPES = "com.lanrivia.assist.eclipse.analysis.metrics.htmlWriter.includeSubScopes";
   public static final String INCLUDE_TYPE_LEVEL_METRICS = "com.lanrivia.assist.eclipse.analysis.metrics.htmlWriter.includeTypeLevelMetrics";
   public static final String INCLUDE_DETAILS = "com.lanrivia.assist.eclipse.analysis.metrics.htmlWriter.includeDetails";
   public static final String INCLUDE_VIOLATION_SUMMARY = "com.lanrivia.assist.eclipse.analysis.metrics.htmlWriter.includeViolationSummary";

   /**
    * Read in writeHeader, where true puts the violation table right after the page header, above
    * every scope section.
    */
   protected boolean includeViolationSummary;

   /**
    * Null until writeHeader runs, so no other write method may be called before it.
    */
   protected HTMLWriter htmlWriter;

   public HtmlMetricWriter()
   {
      // Each setDefault runs before its getBoolean, so an unset key reads as its default: sub
      // scopes and the violation summary are on, while type-level metrics and details are off.
      Preferences prefs = CodeProAnalysisPlugin.getDefault().getPluginPreferences();
      prefs.setDefault(INCLUDE_SUB_SCOPES, true);
      includeSubScopes = prefs.getBoolean(INCLUDE_SUB_SCOPES);
      prefs.setDefault(INCLUDE_TYPE_LEVEL_METRICS, false);
      includeTypeLevelMetrics = prefs.getBoolean(INCLUDE_TYPE_LEVEL_METRICS);
      prefs.setDefault(INCLUDE_DETAILS, false);
      includeDetails = prefs.getBoolean(INCLUDE_DETAILS);
      prefs.setDefault(INCLUDE_VIOLATION_SUMMARY, true);
      includeViolationSummary = prefs.getBoolean(INCLUDE_VIOLATION_SUMMARY);
   }

   public void writeHeader(MetricResultSet metricsResultSet)
   {
      // The inherited base writer must already be set when this runs.
      htmlWriter = new HTMLWriter(baseWriter);
      htmlWriter.setTitle("Metrics for " + XMLUtilities.encodeHtmlData(metricsResultSet.getBaseName()));
      htmlWriter.setMetaInformation("GENERATOR", Products.ECLIPSEPRO_AUDIT.getMostEncompassingFullyEnabledPurchasableProduct().getName());
      // The violation CSS class takes the colour set at this point, so setViolatedBoundsColor only
      // affects the page when it is called before writeHeader.
      htmlWriter.setAuxillaryCSSData("\t.violation { color: " + violatedBoundsColor + "; }\n");
      htmlWriter.startBodySection();
      htmlWriter.writePageHeader(htmlWriter.getTitle());
      if (includeViolationSummary) {
         // Only the top-level results are passed in; collectViolations descends into their
         // children.
         writeViolationSummary(metricsResultSet.getResults());
      }
   }

   public void writeFooter(MetricResultSet metricsResultSet)
   {
      htmlWriter.writePageFooter(metricsResultSet.getEndTime(), Products.ECLIPSEPRO_AUDIT);
      // finish comes after the page footer, so nothing can be written to the page after this call.
      htmlWriter.finish();
   }

   /**
    * Writes nothing, because writeResults opens and closes each scope's table itself.
    */
   public void writeResultFooter()
   {
   }

   protected void writeResults(MetricResult[] metricsResults, String scopeName)
   {
      htmlWriter.writeSectionHeader(XMLUtilities.encodeHtmlData(scopeName));
      htmlWriter.startSubSection();
      htmlWriter.startStatsTable();
      htmlWriter.println("<tr><th>Metric</th><th>Value</th></tr>");
      for (int i = 0; i < metricsResults.length; i++) {
         // Each result writes its own rows through this writer, so the table must be open before
         // the loop and closed after it.
         metricsResults[i].writeOn(this);
      }
      htmlWriter.endStatsTable();
      htmlWriter.endSubSection();
   }

   /**
    * Write a table row for a result, or for a detail when the receiver is a token.
    */
   public Object writeResult(Object receiver, String metricName, String metricValue,
                             MetricResultBound[] violatedBounds)
   {
      // Depth 0 is used for any receiver that is not a token, such as a top-level result.
      int depth = 0;
      if (receiver instanceof TextualMetricToken) {
         // With details off, the receiver token comes back unchanged, so details nested under a
         // skipped detail are skipped as well.
         if (!includeDetails) return receiver;
         // A detail written under the token of a top-level row (depth 0) gets depth 1, which is
         // one indent of four non-breaking spaces.
         depth = ((TextualMetricToken) receiver).getDepth() + 1;
      }
      // A null array and an empty array both mean that no bound is violated.
      boolean violated = violatedBounds != null && violatedBounds.length > 0;
      htmlWriter.print(violated ? "<tr class=\"violation\"><td>" : "<tr><td>");
      for (int i = 0; i < depth; i++) htmlWriter.print("&nbsp;&nbsp;&nbsp;&nbsp;");
      htmlWriter.print(XMLUtilities.encodeHtmlData(metricName));
      htmlWriter.println("</td><td align=\"right\">" + XMLUtilities.encodeHtmlData(metricValue) + "</td></tr>");
      // The returned token lets details written below this row indent one level further.
      return TextualMetricToken.getToken(depth);
   }

   /**
    * Write a table of the results, at any depth, whose value violates a bound.
    */
   protected void writeViolationSummary(MetricResult[] metricsResults)
   {
      ArrayList violations = new ArrayList();
      // Collection is depth-first, and each result comes before its children, so a parent's
      // violation is listed above those of its descendants.
      collectViolations(metricsResults, violations);
      // The count is passed as the second header argument, and the section with its column
      // headings is written even when the count is zero.
      htmlWriter.writeSectionHeader("Violated Bounds", Integer.toString(violations.size()));
      htmlWriter.startSubSection();
      htmlWriter.startStatsTable();
      htmlWriter.println("<tr><th>Metric</th><th>Scope</th><th>Value</th></tr>");
      for (int i = 0; i < violations.size(); i++) {
         MetricResult result = (MetricResult) violations.get(i);
         // A result with no metric gets an empty name cell.
         String name = result.getMetric() == null ? "" : result.getMetric().getName();
         // The scope cell builds a throwaway ScopeHolder only to get the scope's qualified name.
         htmlWriter.println("<tr class=\"violation\"><td>" + XMLUtilities.encodeHtmlData(name) + "</td><td>"
            + XMLUtilities.encodeHtmlData(new ScopeHolder(result.getScope()).getFullyQualifiedScopeName())
            + "</td><td align=\"right\">" + XMLUtilities.encodeHtmlData(result.getResultValue()) + "</td></tr>");
      }
      htmlWriter.endStatsTable();
      htmlWriter.endSubSection();
   }

   private void collectViolations(MetricResult[] metricsResults, ArrayList violations)
   {
      // Recursion ends at any result whose children array is empty.
      for (int i = 0; i < metricsResults.length; i++) {
         if (metricsResults[i].hasViolatedBounds()) violations.add(metricsResults[i]);
         collectViolations(metricsResults[i].getChildren(), violations);
      }
   }

   /**
    * The results of one scope and the holders of the scopes below it.
    */
   public static class ScopeHolder
   {
      /**
       * The holder keeps results and child holders in the order they were added; only getResults
       * sorts.
       */
      private final Object scope;
      private final ArrayList results = new ArrayList();
      private final ArrayList children = new ArrayList();

      public ScopeHolder(Object scope)
      {
         this.scope = scope;
      }

      public Object getScope()
      {
         return scope;
      }

      public void addResult(MetricResult result)
      {
         results.add(result);
      }

      public MetricResult[] getResults()
      {
         // A new array, sorted by name, is built on every call, while the list itself keeps its
         // insertion order.
         MetricResult[] result = (MetricResult[]) results.toArray(new MetricResult[results.size()]);
         java.util.Arrays.sort(result, MetricResult.SORT_BY_NAME);
         return result;
      }

      public void addChild(ScopeHolder child)
      {
         children.add(child);
      }

      public ScopeHolder[] getChildren()
      {
         // Children come back in the order they were added, unsorted.
         return (ScopeHolder[]) children.toArray(new ScopeHolder[children.size()]);
      }

      /**
       * Return the name of the scope qualified by the package, project or path that holds it.
       */
      public String getFullyQualifiedScopeName()
      {
         // IType is tested first, so a type gets its dotted name, such as p.Keep, rather than a
         // path.
         if (scope instanceof IType) return ((IType) scope).getFullyQualifiedName('.');
         if (scope instanceof ICompilationUnit) {
            IJavaElement pkg = ((ICompilationUnit) scope).getParent();
            String name = ((ICompilationUnit) scope).getElementName();
            // A unit Keep.java in package p gives p.Keep.java; in the default package it gives
            // Keep.java alone.
            if (pkg instanceof IPackageFragment && !((IPackageFragment) pkg).isDefaultPackage()) return pkg.getElementName() + '.' + name;
            return name;
         }
         // Roots and resources give their workspace path, such as /antp/src.
         if (scope instanceof IPackageFragmentRoot) return ((IPackageFragmentRoot) scope).getPath().toString();
         if (scope instanceof IResource) return ((IResource) scope).getFullPath().toString();
         // Any other scope falls back to the name that MetricResultImpl gives it.
         return MetricResultImpl.getScopeName(scope);
      }

      /**
       * Return a text that identifies the scope among all scopes.
       */
      public String getUniqueId()
      {
         // Java elements use their handle identifier, and resources use their full path within the
         // workspace; any other scope falls back to the qualified name.
         if (scope instanceof IJavaElement) return ((IJavaElement) scope).getHandleIdentifier();
         if (scope instanceof IResource) return ((IResource) scope).getFullPath().toString();
         return getFullyQualifiedScopeName();
      }
   }
}
