package com.lanrivia.eclipse.analysis.audit.rule.struts;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractJSPAnalyzer;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.rule.JSPAuditRule;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.eclipse.model.jsp.ast.JasperException;
import com.lanrivia.eclipse.model.jsp.ast.TemplateText;

/**
 * Tests to see if jsps are using html tag <html:errors style that shouldn't be.
 *
 * <p>An example of a violation: <pre>
 * &lt;html:errors/>
 *</pre></p></p>
 *
 */
public class UseHtmlMessagesAuditRule extends JSPAuditRule
{
    protected static final String VIOLATION_ID =
        "com.lanrivia.assist.eclipse.struts.useHtmlMessages.violation1";

    public Analyzer createAnalyzer(AnalysisContext context)
    {
        return new UseHtmlMessagesCodeAuditor(this, context, this);
    }

    /**
     * It is like traversing the text of the document looking for the text we are
     * interested in. It is looking for the start of an html:errors tag.
     *
     */
    public static class UseHtmlMessagesCodeAuditor extends AbstractJSPAnalyzer
    {
        final UseHtmlMessagesAuditRule rule;

        /**
         * Constructor for UseHtmlMessagesCodeAuditor.
         */
        public UseHtmlMessagesCodeAuditor(UseHtmlMessagesAuditRule rule, AnalysisContext context, AnalysisItem analysisItem)
        {
            super(context, analysisItem );
            this.rule = rule;
        }

        /**
         * Search for the words we are looking for in the TemplateText node.
         *
         */
        public boolean visit(TemplateText node) throws JasperException {
            // look for the pattern in the supplied text
            if ( (node.getText().indexOf("<html:errors ") != -1) ||
                    (node.getText().indexOf("<html:errors/") != -1)) {
                // One violation per text node, however many matches there are. Requiring a space
                // or slash after the tag name excludes longer tag names, and also a bare
                // <html:errors>.
                createViolation(node);
            }
            // Delegating keeps the default traversal of the rest of the JSP.
            return super.visit(node);
        }

        /**
         * Sets up information for the violation
         *
         * @param node This element in the tree has the text
         */
		private void createViolation(TemplateText node)
		{

            //fill in information for the violation
            String text = node.getText();
            int index = text.indexOf("<html:errors ");
            int slashIndex = text.indexOf("<html:errors/");
            if (index == -1 || (slashIndex != -1 && slashIndex < index)) {
                index = slashIndex;
            }
            int startPosition = node.getStartPosition() + index + 1;
            // "html:errors" is 11 characters. The span starts one after the tag's '<', so a tag
            // at 40 highlights 41 to 52, covering the tag name.
            int stopPosition = startPosition + 11;

			AuditViolationImpl av = new AuditViolationImpl(VIOLATION_ID, getContext(),
					startPosition, stopPosition, EMPTY_PARAMETERS);
		    addViolation(av);
        }
    }
}
