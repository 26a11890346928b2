/*
 * Suppresses violations whose highlight starts on a line index contained in the set given at
 * construction; all other violations are kept.
 */
package com.lanrivia.assist.eclipse.analysis.audit.disabler;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditContext;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolation;
import com.lanrivia.assist.eclipse.core.util.IntSet;

public class LineBasedViolationDisabler extends AbstractViolationDisabler
{
    private IntSet disabledLines;

    public LineBasedViolationDisabler(IntSet disabledLines)
    {
        this.disabledLines = disabledLines;
    }

    public boolean isEnabled()
    {
        return true;
    }

    public boolean selects(AuditContext context, AuditViolation violation)
    {
        int index = violation.getHighlightStart();
        // The highlight start offset is converted to a line index, which is what the set holds.
        int line = context.getLineInfoBuilder().getIndexForOffset(index);
        return !disabledLines.contains(line);
    }
}
