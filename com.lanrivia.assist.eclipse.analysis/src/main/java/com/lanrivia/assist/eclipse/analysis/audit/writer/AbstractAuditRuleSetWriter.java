/*
 * Base for writers that output an audit rule set as a document. write loads the set, keeps only
 * its visible and enabled AuditRule items sorted by name, and then calls the writeHeader,
 * writeAuditRule and writeFooter hooks that subclasses override. The loaded state is cleared in a
 * finally block even when a hook throws, so getAuditRuleSet and getAuditRules are null outside a
 * write call. parseDescription and getSeverityName help subclasses format each rule.
 */
package com.lanrivia.assist.eclipse.analysis.audit.writer;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRuleSet;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.eclipse.analysis.utilities.StringUtilities;
import com.lanrivia.jlib.util.JLibUtils;

import java.io.PrintWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class AbstractAuditRuleSetWriter
{
    public PrintWriter getWriter()
    {
        return writer;
    }

    public void setWriter(Writer writer)
    {
        // An existing PrintWriter is used directly, and any other Writer is wrapped in a new
        // PrintWriter. getWriter returns null until this has been called.
        JLibUtils.checkParameter("writer", writer != null);
        if (writer instanceof PrintWriter)
            this.writer = (PrintWriter) writer;
        else
            this.writer = new PrintWriter(writer);
    }

    private PrintWriter writer;

    public void write(AuditRuleSet ruleset)
    {
        try
        {
            // This must run before getAuditRules, which only returns the array built here.
            setAuditRuleSet(ruleset);
            AuditRule[] rules = getAuditRules();
            writeHeader();
            for (int i = 0; i < rules.length; i++)
            {
                writeAuditRule(rules[i]);
            }
            writeFooter();
        }
        finally
        {
            setAuditRuleSet(null);
        }
    }

    protected void writeHeader()
    {
    }

    protected void writeAuditRule(AuditRule auditRule)
    {
    }

    protected void writeFooter()
    {
    }

    protected AuditRuleSet getAuditRuleSet()
    {
        return ruleSet;
    }

    protected AuditRule[] getAuditRules()
    {
        return rules;
    }

    protected void setAuditRuleSet(AuditRuleSet ruleSet)
    {
        // Passing null clears both fields. Otherwise, items that are not AuditRule and rules
        // rejected by shouldInclude are dropped before sorting.
        if (ruleSet != null)
        {
            this.ruleSet = ruleSet;
            AnalysisItem[] items = ruleSet.getAnalysisItems();
            ArrayList list = new ArrayList(items.length);
            for (int i = 0; i < items.length; i++)
            {
                if (items[i] instanceof AuditRule)
                {
                    AuditRule rule = (AuditRule) items[i];
                    if (shouldInclude(rule))
                    {
                        list.add(rule);
                    }
                }
            }
            rules = (AuditRule[]) list.toArray(new AuditRule[list.size()]);
            Arrays.sort(rules, AnalysisItem.SORT_BY_NAME);
        }
        else
        {
            this.ruleSet = null;
            rules = null;
        }
    }

    private AuditRuleSet ruleSet;
    private AuditRule[] rules;

    protected boolean shouldInclude(AuditRule rule)
    {
        if (rule.isVisible() && rule.isEnabled())
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    protected String getSeverityName(AuditRule rule)
    {
        // The severity is used directly as an index, so it must be 0, 1 or 2, or an
        // ArrayIndexOutOfBoundsException is thrown.
        return SEVERITY_NAMES[rule.getSeverity()];
    }

    private static final String[] SEVERITY_NAMES = {
        "Low", "Medium", "High"
    };

    protected List parseDescription(String description)
    {
        // Each piece after a "<b>" marker becomes one section: text before "</b>" is its name, and
        // text after it is split on blank lines into paragraphs. A piece with no "</b>", such as
        // text before the first marker, becomes a section named Description. Empty pieces are
        // skipped.
        String[] pp = StringUtilities.splitString(description, "<b>", false);
        int count = pp.length;
        ArrayList sl = new ArrayList(count);
        for (int i = 0; i < count; i++)
        {
            if (pp[i].length() > 0)
            {
                String name;
                String[] cps;
                int index = pp[i].indexOf("</b>");
                if (index < 0)
                {
                    name = "Description";
                    cps = StringUtilities.splitString(pp[i], "\n\n", false);
                }
                else
                {
                    name = pp[i].substring(0, index);
                    // Adding 4 skips the length of "</b>".
                    cps = StringUtilities.splitString(pp[i].substring(index + 4), "\n\n", false);
                }
                DescriptionSection section = new DescriptionSection(name);
                for (int j = 0; j < cps.length; j++)
                {
                    section.addParagraph(cps[j]);
                }
                sl.add(section);
            }
        }
        return sl;
    }

    public static class DescriptionSection
    {
        private String name;

        public DescriptionSection(String name)
        {
            this.name = name;
        }

        private ArrayList paragraphs = new ArrayList();

        public String getName()
        {
            return name;
        }

        public String[] getParagraphs()
        {
            // Returns a new array on each call, so callers cannot change the stored list through
            // it.
            return (String[]) paragraphs.toArray(new String[paragraphs.size()]);
        }

        public void addParagraph(String paragraph)
        {
            paragraphs.add(paragraph);
        }
    }
}
