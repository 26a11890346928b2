/*
 * Reports JSP pages that have no page directive naming an errorPage. A boolean preference, stored
 * under the rule's preference identifier plus a suffix, decides whether pages that declare
 * isErrorPage="true" must name an error page as well. The analyzer sets a missing flag on entering
 * a JspRoot or a Root, page directives may clear it, and the root's end visit reports a violation
 * at offset 0 if the flag is still set. Once a directive has cleared the flag, no later directive
 * in the same page sets it again.
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule.jsp;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractAuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractJSPAnalyzer;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.resolution.ResolutionParameterNames;
import com.lanrivia.assist.eclipse.analysis.audit.rule.JSPAuditRule;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.eclipse.model.jsp.ast.JspRoot;
import com.lanrivia.eclipse.model.jsp.ast.PageDirective;
import com.lanrivia.eclipse.model.jsp.ast.Root;

/**
 * A rule that requires that pages specify an error page.
 */
public class SpecifyAnErrorPageAuditRule extends JSPAuditRule implements ResolutionParameterNames
{
  /**
   * This suffix is appended to the rule's preference identifier to form the key of the error-page
   * setting.
   */
  protected static final String REQUIRED_ON_ERROR_PAGES = ".requiredOnErrorPages";

  /**
   * Determine if error pages need to specify an error page.
   *
   * @return whether error pages need to specify an error page.
   */
  public boolean getRequiredOnErrorPages()
  {
    String preferenceName = getPreferenceIdentifier() + REQUIRED_ON_ERROR_PAGES;
    // The default is registered before the value is read, so an unset preference reads as false,
    // which exempts error pages.
    getPreferenceStore().setDefault(preferenceName, false);
    return getPreferenceStore().getBoolean(preferenceName);
  }

  /**
   * Set if error pages need to specify an error page.
   *
   * @param required if error pages need to specify an error page.
   */
  public void setRequiredOnErrorPages(boolean required)
  {
    // Writes under the same key that the getter reads, so the analyzer sees the new value on its
    // next directive check.
    String preferenceName = getPreferenceIdentifier() + REQUIRED_ON_ERROR_PAGES;
    getPreferenceStore().setValue(preferenceName, required);
  }

  public Analyzer createAnalyzer(AnalysisContext context)
  {
    return new SpecifyAnErrorPageAnalyzer(this, context, this);
  }

  public static class SpecifyAnErrorPageAnalyzer extends AbstractJSPAnalyzer
  {
    final SpecifyAnErrorPageAuditRule rule;
    private boolean missingErrorPage;

    public SpecifyAnErrorPageAnalyzer(SpecifyAnErrorPageAuditRule rule,
        AnalysisContext context, AnalysisItem analyzedItem)
    {
      super(context, analyzedItem);

      this.rule = rule;
    }

    public boolean visit(JspRoot jspRoot)
    {
      // A page counts as missing an error page until one of its directives proves otherwise.
      missingErrorPage = true;
      return true;
    }

    public void endVisit(JspRoot jspRoot)
    {
      if (missingErrorPage)
      {
        AuditViolationImpl violation = new AuditViolationImpl(
            "com.lanrivia.assist.eclipse.audit.specifyAnErrorPage.missing",
            getContext(),
            0, 0, AbstractAuditRule.EMPTY_PARAMETERS);
        addViolation(violation);
      }
    }

    public boolean visit(PageDirective pageDirective)
    {
      // Any non-null errorPage value satisfies the rule; otherwise a page marked
      // isErrorPage="true" is exempt only while the preference is false, and the preference is
      // read again on each directive.
      if (pageDirective.getAttributeValue("errorPage") != null)
        missingErrorPage = false;
      else if ("true".equals(pageDirective.getAttributeValue("isErrorPage")) && !rule.getRequiredOnErrorPages())
        missingErrorPage = false;
      return true;
    }

    public boolean visit(Root root)
    {
      // The Root form of a page starts from the same assumption as the JspRoot form.
      missingErrorPage = true;
      return true;
    }

    public void endVisit(Root root)
    {
      // The violation has no range and no resolution parameters; it marks the page as a whole.
      if (missingErrorPage)
      {
        AuditViolationImpl violation = new AuditViolationImpl(
            "com.lanrivia.assist.eclipse.audit.specifyAnErrorPage.missing",
            getContext(),
            0, 0, AbstractAuditRule.EMPTY_PARAMETERS);
        addViolation(violation);
      }
    }
  }
}
