/*
 * Finds HTML comments, written as <!-- ... -->, inside JSP template text and reports each one with
 * its character range. Each violation carries resolution parameters for two rewrites of the same
 * comment body: a Java block comment inside a scriptlet, and a JSP comment. The scan runs over the
 * whole page source, starting at the offset of the template text node. It accepts only comment
 * openings that begin before the node ends.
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
import com.lanrivia.eclipse.model.jsp.ast.TemplateText;

/**
 * A rule which disallows the use of <!-- --> comments.
 */
public class DisallowHTMLCommentsAuditRule extends JSPAuditRule implements ResolutionParameterNames
{
  public Analyzer createAnalyzer(AnalysisContext context)
  {
    return new DisallowHTMLCommentsAnalyzer(this, context, this);
  }

  public static class DisallowHTMLCommentsAnalyzer extends AbstractJSPAnalyzer
  {
    final DisallowHTMLCommentsAuditRule rule;

    public DisallowHTMLCommentsAnalyzer(DisallowHTMLCommentsAuditRule rule, AnalysisContext context,
        AnalysisItem analyzedItem)
    {
      super(context, analyzedItem);

      this.rule = rule;
    }

    public boolean visit(TemplateText templateText)
    {
      // The full page source is searched, not the node text, so every index below is an absolute
      // offset in the page.
      String source = getSource();
      int searchStart = templateText.getStartPosition();
      int searchEnd = searchStart + templateText.getLength();
      int commentStart = source.indexOf("<!--", searchStart);
      while ((commentStart >= 0) && (commentStart < searchEnd))
      {
        // The closing delimiter is searched in the whole source, so a reported range may end
        // beyond this template text node; adding 3 turns the index of the delimiter into the
        // offset just past it.
        int commentEnd = source.indexOf("-->", commentStart) + 3;
        // An opening with no closing delimiter after it has no end to report.
        if (commentEnd < 3)
        {
          break;
        }
        // Example: for <!--x--> at offset 10, commentStart is 10, the delimiter is found at 15,
        // commentEnd is 18 and the comment body is substring(14, 15), which is x.
        AuditViolationImpl violation = new AuditViolationImpl(
            "com.lanrivia.assist.eclipse.audit.disallowHTMLComments.htmlComment",
            getContext(),
            commentStart, commentEnd, AbstractAuditRule.EMPTY_PARAMETERS);
        violation.setResolutionParameter("replacementStart", new Integer(commentStart));
        // This is one less than commentEnd; for the example above it is 17, the index of the final
        // >.
        violation.setResolutionParameter("replacementEnd", new Integer(commentEnd-1));
        violation.setResolutionParameter("com.lanrivia.assist.eclipse.audit.disallowHTMLComments.htmlComment.replaceWithJava.replacementText",
            "<% /*" + source.substring(commentStart+4, commentEnd-3) + "*/ %>");
        violation.setResolutionParameter("com.lanrivia.assist.eclipse.audit.disallowHTMLComments.htmlComment.replaceWithJSP.replacementText",
            "<%--" + source.substring(commentStart+4, commentEnd-3) + "--%>");
        addViolation(violation);
        // The search resumes after the closing delimiter, so an opening that appears inside a
        // comment already reported is not reported again.
        commentStart = source.indexOf("<!--", commentEnd);
      }
      return true;
    }
  }
}
