package com.lanrivia.assist.eclipse.analysis.metrics.writer;

import com.lanrivia.assist.eclipse.analysis.CodeProAnalysisPlugin;
import com.lanrivia.assist.eclipse.analysis.metrics.bound.MetricResultBound;
import com.lanrivia.assist.eclipse.analysis.metrics.core.MetricResult;
import com.lanrivia.assist.eclipse.analysis.metrics.core.MetricResultSet;
import com.lanrivia.common.core.Products;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.eclipse.core.runtime.Preferences;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.JavaModelException;

/**
 * A XmlMetricWriter writes metric results in an XML format.
 */
public class XmlMetricWriter extends TextualMetricWriter
{
  /**
   * Being static, this is shared by all instances: the depth of the element whose start tag was
   * printed last and is still open, or -1 when none is open. Only one writer may be emitting
   * results at a time.
   */
  private static int lastDepth = -1;
  protected boolean includeSubScopes;
  protected boolean includeTypeLevelMetrics;
  protected boolean includeDetails;

  public static final String INCLUDE_SUB_SCOPES = "com.lanrivia.assist.eclipse.analysis.metrics.xmlWriter.includeSubScopes";
  public static final String INCLUDE_TYPE_LEVEL_METRICS = "com.lanrivia.assist.eclipse.analysis.metrics.xmlWriter.includeTypeLevelMetrics";
  public static final String INCLUDE_DETAILS = "com.lanrivia.assist.eclipse.analysis.metrics.xmlWriter.includeDetails";

  /**
   * Construct a XmlMetricWriter.
   * @see com.lanrivia.assist.eclipse.analysis.metrics.writer.TextualMetricWriter
   */
  public XmlMetricWriter()
  {
    // Get our plugin preferences
    Preferences prefs = CodeProAnalysisPlugin.getDefault().getPluginPreferences();

    // Include sub-scope metric results?
    prefs.setDefault(INCLUDE_SUB_SCOPES, true);
    // Each setDefault must come before its read so that an unset preference gives the default
    // shown. Values are read once, so later preference changes do not affect this writer.
    includeSubScopes  = prefs.getBoolean(INCLUDE_SUB_SCOPES);

    // Include type-level (compilation unit) metric results?
    prefs.setDefault(INCLUDE_TYPE_LEVEL_METRICS, false);
    includeTypeLevelMetrics = prefs.getBoolean(INCLUDE_TYPE_LEVEL_METRICS);

    // Include metric result details?
    prefs.setDefault(INCLUDE_DETAILS, true);
    includeDetails = prefs.getBoolean(INCLUDE_DETAILS);
  }

  /**
   * Writes the given metric result set.
   */
  public void writeResults(MetricResultSet metricsResultSet)
  {
    MetricResult[] metricsResults = metricsResultSet.getResults();
    HtmlMetricWriter.ScopeHolder[] scopeHolders = computeTopLevelScopes(metricsResults);
    // The scope holders were already filled from this array, so this in-place sort only orders the
    // base-scope section written next.
    Arrays.sort(metricsResults, MetricResult.SORT_BY_NAME);
    writeHeader(metricsResultSet);
    writeResults(metricsResults, metricsResultSet.getBaseName());
    // Each shown sub-scope gets its own metric-result-scope element after the base one. With
    // sub-scopes off, only the base scope is written.
    if (this.includeSubScopes) {
      for (int i = 0; i < scopeHolders.length; i++) {
        writeResultsForScope(scopeHolders[i], null);
      }
    }
    writeFooter(metricsResultSet);
  }

  /**
   * Writes a metric result from the given receiver.
   */
  public Object writeResult(Object receiver, String ruleName, String strResult,
                            MetricResultBound[] bounds)
  {
    // Depth 0 is a top-level result. A token receiver marks a detail one level below the token's
    // depth, and the returned token lets nested calls report their own depth.
    int depth = 0;
    if (receiver instanceof TextualMetricToken) {
      // Skipping leaves lastDepth untouched, so the previous start tag stays open for the next
      // element.
      if (!this.includeDetails) {
        // Not including this metric result detail
        return receiver;
      }
      depth = ((TextualMetricToken)receiver).getDepth()+1;
    }
    // Close the previous start tag. If a deeper element follows, the previous one has children and
    // takes '>'; otherwise it is empty and takes '/>'. Example: result, detail, sub-detail, result
    // prints '>', '>', then '/>', and closes metric-detail and metric-result.
    if (lastDepth != -1) {
      if (lastDepth >= depth)
        baseWriter.println("/>");
      else
        baseWriter.println('>');
      // Moving back up closes the enclosing elements left open. Only metric-detail and
      // metric-result are ever closed here.
      if (lastDepth > depth) {
        if (depth == 0) {
          if (lastDepth > 1) {
            baseWriter.println("\t\t\t</metric-detail>");
          }
          baseWriter.println("\t\t</metric-result>");
        }
        else {
          baseWriter.println("\t\t\t</metric-detail>");
        }
      }
    }
    // Any depth of 2 or more is written as metric-sub-detail.
    if (depth == 0) {
      baseWriter.print("\t\t<metric-result name=\"");
    }
    else if (depth == 1) {
      baseWriter.print("\t\t\t<metric-detail name=\"");
    }
    else {
      baseWriter.print("\t\t\t\t<metric-sub-detail name=\"");
    }
    baseWriter.print(escapeXml(ruleName));
    baseWriter.print("\" value=\"");
    baseWriter.print(strResult);
    baseWriter.print('"');
    // The start tag is left open; the next writeResult or writeResultFooter closes it.
    lastDepth = depth;
    return TextualMetricToken.getToken(depth);
  }

  /**
   * This is called before any results for the result set are written.
   * Note that subclasses that override this method should still call super.writeHeader().
   */
  public void writeHeader(MetricResultSet metricsResultSet)
  {
    baseWriter.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
    baseWriter.println("<!-- Generated by " + Products.ECLIPSEPRO_AUDIT.getMostEncompassingFullyEnabledPurchasableProduct().getName() + " -->");
    baseWriter.println("<metric-result-set title=\"" + escapeXml(metricsResultSet.getName()) + "\">");
    // Resets the shared depth so that nothing left open from an earlier result set is closed
    // inside this one.
    lastDepth = -1;
  }

  /**
   * This is called after the results of a scope are written; it closes any open elements.
   */
  public void writeResultFooter()
  {
    // Closes the last start tag, if one is still open. It then closes the enclosing
    // detail and result elements the same way writeResult does.
    if (lastDepth != -1)
      baseWriter.println("/>");
    if (lastDepth > 0) {
      if (lastDepth > 1) {
        baseWriter.println("\t\t\t</metric-detail>");
      }
      baseWriter.println("\t\t</metric-result>");
    }
    lastDepth = -1;
  }

  /**
   * This is called after all results for the result set are written.
   * Note that subclasses that override this method should still call super.writeFooter().
   */
  public void writeFooter(MetricResultSet metricsResultSet)
  {
    baseWriter.println("</metric-result-set>");
  }

  /**
   * Returns the given text with XML special characters replaced by entity references.
   */
  private static String escapeXml(String text)
  {
    String s = String.valueOf(text);
    StringBuffer buf = new StringBuffer(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
        case '&': buf.append("&amp;"); break;
        case '<': buf.append("&lt;"); break;
        case '>': buf.append("&gt;"); break;
        case '"': buf.append("&quot;"); break;
        case '\'': buf.append("&apos;"); break;
        default: buf.append(c);
      }
    }
    return buf.toString();
  }

  /**
   * Writes a metric-result-scope element for the given scope name containing
   * the given metric results.
   */
  protected void writeResults(MetricResult[] metricsResults, String scopeName)
  {
    // Open the scope element.
    baseWriter.println("\t<metric-result-scope scope=\"" + escapeXml(scopeName) + "\">");

    // Write actual results.
    for (int i = 0; i < metricsResults.length; i++) {
      // Each result calls back into writeResult, possibly several times for its details.
      metricsResults[i].writeOn(this);
    }
    writeResultFooter();
    baseWriter.println("\t</metric-result-scope>");
  }

  /**
   * Writes the results for the given scope and, recursively, for its child scopes.
   * ScopeHolder is an holder that stores results for a fully quallified scope name.
   */
  protected void writeResultsForScope(HtmlMetricWriter.ScopeHolder scopeHolder, String parentScopeName)
  {
    // A hidden scope hides its whole subtree, because its children are not visited either.
    if (!shouldDisplayScope(scopeHolder))
      return;

    // Get the children and results that belong to this holder.
    HtmlMetricWriter.ScopeHolder[] children = scopeHolder.getChildren();
    MetricResult[] metricsResults = scopeHolder.getResults();

    // Write results for the same scope.
    writeResults(metricsResults, scopeHolder.getFullyQualifiedScopeName());

    // Write children at one level deep.  Note that nesting will be done
    // at the time of the call so that we keep this logic relatively simple.
    for (int i = 0; i < children.length; i++) {
      // Children follow as separate, flat metric-result-scope elements, since writeResults has
      // already closed the parent's element.
      writeResultsForScope(children[i], scopeHolder.getUniqueId());
    }
  }

  /**
   * Determines whether or not the given scope will be shown as a separate heading.
   * Override this to add addition scopes to the list.
   */
  protected boolean shouldDisplayScope(HtmlMetricWriter.ScopeHolder scopeHolder)
  {
    Object scope = scopeHolder.getScope();
    // Compilation units count only when type-level metrics are enabled. Any other kind of scope is
    // never shown.
    if (scope instanceof IJavaProject ||
        scope instanceof IPackageFragmentRoot ||
        scope instanceof IPackageFragment ||
        (this.includeTypeLevelMetrics && scope instanceof ICompilationUnit)) {
      return true;
    }
    return false;
  }

  /**
   * Returns the top level scopes in the given results set.  This method also assigns
   * the child scopes to all other parent scopes.
   * @param metricsResults The metric results
   * @return A HtmlMetricWriter.ScopeHolder[] containing the top-level scopes.
   */
  protected HtmlMetricWriter.ScopeHolder[] computeTopLevelScopes(MetricResult[] metricsResults)
  {
    // Index the results by scope.
    HashMap metricsResultsByScope = getResultsByScope(metricsResults);

    // Filter the results into top level scope holders.
    HtmlMetricWriter.ScopeHolder[] scopeHolders =
      (HtmlMetricWriter.ScopeHolder[])
        metricsResultsByScope.values().toArray(
          new HtmlMetricWriter.ScopeHolder[metricsResultsByScope.size()]);
    // A holder whose direct parent scope has no results of its own becomes top level, even if a
    // higher ancestor has results. Every holder is checked against every other, so the cost grows
    // with the square of the scope count.
    ArrayList filtered = new ArrayList(scopeHolders.length);
    for (int i = 0; i < scopeHolders.length; i++) {
      HtmlMetricWriter.ScopeHolder parentCandidate = findParent(scopeHolders[i], scopeHolders);
      if (parentCandidate == null) {
        filtered.add(scopeHolders[i]);
      }
      else {
        parentCandidate.addChild(scopeHolders[i]);
      }
    }

    // Return the top level metric result holders.
    return ((HtmlMetricWriter.ScopeHolder[]) filtered.toArray(
        new HtmlMetricWriter.ScopeHolder[filtered.size()]));
  }

  /**
   * Returns a HashMap that maps each scope to the ScopeHolder holding its metric results.
   */
  protected HashMap getResultsByScope(MetricResult[] metricsResults)
  {
    // Index the metric results by scope.
    HashMap metricsResultsByScope = new HashMap();
    addResultsToTable(metricsResultsByScope, metricsResults);
    return metricsResultsByScope;
  }

  /**
   * Add the results, and recursively their children, to the table of scopes and ScopeHolders.
   */
  protected void addResultsToTable(HashMap metricsResultsByScope, MetricResult[] metricsResults)
  {
    for (int i = 0; i < metricsResults.length; i++) {
      // Get the scope and see if it's already in the table.
      Object scope = metricsResults[i].getScope();
      // Results without a scope are not indexed, but their children still are.
      if (scope != null) {
    	HtmlMetricWriter.ScopeHolder scopeHolder = (HtmlMetricWriter.ScopeHolder) metricsResultsByScope.get(scope);
        if (scopeHolder == null) {
          scopeHolder = new HtmlMetricWriter.ScopeHolder(scope);
          metricsResultsByScope.put(scope, scopeHolder);
        }

        // Add the metric result to this scope holder.
        scopeHolder.addResult(metricsResults[i]);
      }

      // Add this metric result's children, if any.
      addResultsToTable(metricsResultsByScope, metricsResults[i].getChildren());
    }
  }

  /**
   * Returns the ScopeHolder which is the parent to the given scope holder.
   */
  protected HtmlMetricWriter.ScopeHolder findParent(HtmlMetricWriter.ScopeHolder child, HtmlMetricWriter.ScopeHolder[] possibleParents)
  {
    int len = possibleParents.length;
    for (int i = 0; i < len; i++) {
      // The first matching holder wins.
      if (isChildOf(child, possibleParents[i])) {
        return possibleParents[i];
      }
    }
    return null;
  }

  /**
   * Determines whether or not a child is a child of a parent.
   */
  protected boolean isChildOf(HtmlMetricWriter.ScopeHolder child, HtmlMetricWriter.ScopeHolder parent)
  {
    // Can't be parent of self.
    if (child == parent) {
      return false;
    }

    // Get the references to the objects, given the ScopeHolders.
    Object childObj = child.getScope();
    Object parentObj = parent.getScope();

    // Parent links are compared by identity, so the parent holder must hold the very object that
    // getParent returns.
    if (childObj instanceof IJavaElement) {  // If it's a java element, check the parent.
      if (((IJavaElement) childObj).getParent() == parentObj) {
        return true;
      }
    }
    else if (parentObj instanceof IJavaElement) {
      // A non-Java child belongs to a project, root or package only if it is among that parent's
      // non-Java resources, again compared by identity.
      Object[] possibleNonJavaChildren;
      try {
        if (parentObj instanceof IJavaProject) {
          possibleNonJavaChildren = ((IJavaProject) parentObj).getNonJavaResources();
        }
        else if (parentObj instanceof IPackageFragmentRoot) {
          possibleNonJavaChildren = ((IPackageFragmentRoot) parentObj).getNonJavaResources();
        }
        else if (parentObj instanceof IPackageFragment) {
          possibleNonJavaChildren = ((IPackageFragment) parentObj).getNonJavaResources();
        }
        else {
          return false;
        }
      }
      catch (JavaModelException jmex) {
        // A model failure counts as "not a child", so this parent is simply passed over.
        return false;
      }

      for (int i = 0; i < possibleNonJavaChildren.length; i++) {
        if (possibleNonJavaChildren[i] == childObj) {
          return true;
        }
      }
    }
    return false;
  }
}
