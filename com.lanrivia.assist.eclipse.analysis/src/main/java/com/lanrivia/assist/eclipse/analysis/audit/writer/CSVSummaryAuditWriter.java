/*
 * Writes a CSV summary with one row per analysis item, giving its severity label, name and
 * violation count. writeHeader must run first: it prints the column header and builds the
 * name-sorted items, their descriptors and a zeroed count array. writeViolation only tallies, and
 * writeFooter prints all the rows at the end. Group and table-of-contents callbacks do nothing, so
 * grouping does not change the output.
 */
package com.lanrivia.assist.eclipse.analysis.audit.writer;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolation;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationSet;
import com.lanrivia.assist.eclipse.analysis.audit.util.AuditResultGroup;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItemDescriptor;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItemSet;

import java.util.Arrays;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;

public class CSVSummaryAuditWriter
    extends AbstractAuditWriter
    implements IExecutableExtension
{
    public void setInitializationData(IConfigurationElement config, String property, Object data)
        throws CoreException
    {
    }

    protected AnalysisItem[] items;
    protected AnalysisItemDescriptor[] descriptors;
    protected int[] violationCounts;

    public void writeHeader(AuditViolationSet avs)
    {
        _writer.println("Summary,Audit Rule,Violation Count");
        // Takes the items from the first analysis only, so the set must hold at least one
        // analysis.
        AnalysisItemSet analysisItemSet = avs.getAnalyses()[0].getAnalysisItemSet();
        items = analysisItemSet.getAnalysisItems();
        Arrays.sort(items, AnalysisItem.SORT_BY_NAME);
        int count = items.length;
        descriptors = new AnalysisItemDescriptor[count];
        for (int i = 0; i < count; i++)
        {
            descriptors[i] = items[i].getDescriptor();
        }
        violationCounts = new int[count];
    }

    public void writeTableOfContents(AuditResultGroup[] groups)
    {
    }

    public void writeGroupHeader(AuditResultGroup group, int violationCount, int depth, int maxDepth)
    {
    }

    // Counts the violation against the rule it belongs to.
    public void writeViolation(AuditViolation av, int depth)
    {
        AuditRule rule = av.getAuditRule();
        for (int i = 0; i < items.length; i++)
        {
            // Descriptors are matched by identity, not equals, and a violation whose descriptor is
            // not among the items is not counted.
            if (rule.getDescriptor() == descriptors[i])
            {
                violationCounts[i]++;
                return;
            }
        }
    }

    public void writeGroupFooter(AuditResultGroup group, int depth, int maxDepth)
    {
    }

    public void writeFooter(AuditViolationSet avs)
    {
        for (int i = 0; i < items.length; i++)
        {
            // Each item is cast to AuditRule, so every item in the set must be one.
            AuditRule r = (AuditRule) items[i];
            _writer.print(AuditRule.SEVERITY_LABELS[r.getSeverity()]);
            _writer.print(',');
            _writer.print(r.getName());
            _writer.print(',');
            _writer.println(Integer.toString(violationCounts[i]));
        }
    }
}
