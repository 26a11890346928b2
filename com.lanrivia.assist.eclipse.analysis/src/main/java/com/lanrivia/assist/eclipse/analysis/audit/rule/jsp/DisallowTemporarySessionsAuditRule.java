/*
 * Reports JSP pages that do not turn sessions off with a page directive of session="false". On
 * entering a page root, either a JspRoot or a Root, the analyzer assumes sessions are allowed. Any
 * page directive with session="false" clears that flag, and the end visit of the root reports a
 * violation at offset 0 if the flag is still set. For Root pages only, the violation also carries
 * a resolution that inserts the directive before the first page directive seen, copying that
 * directive's indentation, or at offset 0 when there is none. The state is valid only across the
 * sequence of root visit, directive visits and root end visit.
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
import com.lanrivia.assist.eclipse.analysis.util.SourceCodeUtilities;
import com.lanrivia.eclipse.model.jsp.ast.JspRoot;
import com.lanrivia.eclipse.model.jsp.ast.PageDirective;
import com.lanrivia.eclipse.model.jsp.ast.Root;

/**
 * A rule that disallows the creation of temporary sessions.
 */
public class DisallowTemporarySessionsAuditRule extends JSPAuditRule implements ResolutionParameterNames
{
  public Analyzer createAnalyzer(AnalysisContext context)
  {
    return new DisallowTemporarySessionsAnalyzer(this, context, this);
  }

  public static class DisallowTemporarySessionsAnalyzer extends AbstractJSPAnalyzer
  {
    /**
     * This is the insertion point for the resolution; it is cleared after each root so that one
     * page's directive is never used for the next.
     */
    private PageDirective firstPageDirective;
    final DisallowTemporarySessionsAuditRule rule;
    /**
     * This flag is set on each root visit and cleared by a directive that turns sessions off; one
     * directive is enough for the whole page.
     */
    private boolean allowsTemporary;

    public DisallowTemporarySessionsAnalyzer(DisallowTemporarySessionsAuditRule rule,
        AnalysisContext context, AnalysisItem analyzedItem)
    {
      super(context, analyzedItem);

      this.rule = rule;
      this.firstPageDirective = null;
    }

    public boolean visit(JspRoot jspRoot)
    {
      // Each page starts by assuming sessions are allowed until a directive shows otherwise.
      allowsTemporary = true;
      return true;
    }

    public void endVisit(JspRoot jspRoot)
    {
      // Pages with a JspRoot are reported without resolution parameters, unlike pages with a Root.
      if (allowsTemporary)
      {
        AuditViolationImpl violation = new AuditViolationImpl(
            "com.lanrivia.assist.eclipse.audit.disallowTemporarySessions.allowed",
            getContext(),
            0, 0, AbstractAuditRule.EMPTY_PARAMETERS);
        addViolation(violation);
      }
      firstPageDirective = null;
    }

    public boolean visit(PageDirective pageDirective)
    {
      // Only the earliest directive in visit order is kept, because that is where the resolution
      // inserts its text.
      if (firstPageDirective == null)
        firstPageDirective = pageDirective;
      // The constant is compared first, so a directive without a session attribute is handled
      // without a null check; any value other than exactly false leaves the flag unchanged.
      if ("false".equals(pageDirective.getAttributeValue("session")))
        allowsTemporary = false;
      return true;
    }

    public boolean visit(Root root)
    {
      allowsTemporary = true;
      return true;
    }

    public void endVisit(Root root)
    {
      if (allowsTemporary)
      {
        AuditViolationImpl violation = new AuditViolationImpl(
            "com.lanrivia.assist.eclipse.audit.disallowTemporarySessions.allowed",
            getContext(),
            0, 0, AbstractAuditRule.EMPTY_PARAMETERS);
        String eol = SourceCodeUtilities.getEndOfLineForSource(getSource());
        int insertionStart = 0;
        String indentation = "";
        // Without a page directive, the text goes at offset 0 with no indentation.
        if (firstPageDirective != null)
        {
          insertionStart = firstPageDirective.getStartPosition();
          indentation = SourceCodeUtilities.indentationOnLine(getSource(), insertionStart);
        }
        violation.setResolutionParameter("replacementStart", new Integer(insertionStart));
        // Start and end are equal, so the resolution inserts text without replacing any.
        violation.setResolutionParameter("replacementEnd", new Integer(insertionStart));
        // Example: if the first directive is at offset 120 on a line indented by two spaces and
        // the line ending is a newline, the new directive is inserted at 120, followed by a
        // newline and two spaces, so the existing directive keeps its indentation on the next
        // line.
        violation.setResolutionParameter("replacementText",
            "<%@ page session=\"false\" %>" + eol + indentation);
        addViolation(violation);
      }
      firstPageDirective = null;
    }
  }
}
