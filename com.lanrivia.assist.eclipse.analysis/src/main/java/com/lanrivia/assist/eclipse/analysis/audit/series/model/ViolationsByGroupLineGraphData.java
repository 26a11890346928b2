/*
 * Tallies an audit series' violations by the analysis item group of each violation's rule. It
 * produces one ViolationCount per group, with one counts entry per violation set, for the
 * inherited line graph support. Lines come back ordered by group name.
 */
package com.lanrivia.assist.eclipse.analysis.audit.series.model;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditSeries;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolation;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationSet;
import com.lanrivia.assist.eclipse.analysis.audit.util.ViolationCount;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItemGroup;

import java.util.Arrays;
import java.util.HashMap;

public class ViolationsByGroupLineGraphData extends AuditSeriesLineGraphData
{
    public ViolationsByGroupLineGraphData(AuditSeries series)
    {
        super(series);
    }

    protected ViolationCount [] getViolationCounts(AuditSeries series)
    {
        HashMap violationCounts = new HashMap();
        AuditViolationSet [] violationSets = series.getViolationSets();
        int setCount = violationSets.length, violationSetCount;
        String group;
        ViolationCount countByGroup;
        AuditViolation [] violations;
        AnalysisItemGroup analysisItemGroup;

        for (int i = 0; i < setCount; i++) {
            violations = violationSets[i].getViolations();
            violationSetCount = violations.length;

            for (int j = 0; j < violationSetCount; j++) {
                analysisItemGroup = violations[j].getAuditRule().getAnalysisItemGroup();
                group = analysisItemGroup.getIdentifier();
                // Groups are keyed by identifier, so two groups sharing a display name still get
                // separate lines.
                countByGroup = (ViolationCount) violationCounts.get(group);
                if (countByGroup == null) {
                    // Sized to the number of sets so index i matches violation set i. Sets where
                    // the group has no violations keep 0.
                    countByGroup = new ViolationCount(analysisItemGroup.getName(), new int[setCount]);
                    violationCounts.put(group, countByGroup);
                }
                countByGroup.getCounts()[i]++;
            }
        }

        // Only groups with at least one violation in some set appear.
        ViolationCount [] violationCountArray = (ViolationCount []) violationCounts.values().toArray(new ViolationCount[violationCounts.size()]);
        // HashMap iteration order is undefined, so sorting by name gives a fixed line order.
        Arrays.sort(violationCountArray, ViolationCount.SORT_BY_NAME);

        return violationCountArray;
    }
}
