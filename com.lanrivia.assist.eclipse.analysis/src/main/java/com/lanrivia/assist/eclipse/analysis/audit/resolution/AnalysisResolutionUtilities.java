package com.lanrivia.assist.eclipse.analysis.audit.resolution;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolation;
import com.lanrivia.assist.eclipse.analysis.audit.util.CharacterRange;

/**
 * Reads the replacement that a rule set on a violation for a text replacing resolution: the
 * parameters <code>replacementStart</code>, <code>replacementEnd</code> (inclusive) and
 * <code>replacementText</code>, named with the resolution identifier and a dot as prefix (see
 * <code>AuditViolationImpl.setReplaceTextResolutionParameters</code>) or, where the rule offers
 * only one replacement, without a prefix.
 */
public class AnalysisResolutionUtilities
{
    /**
     * Return the range to replace, moved as far as the violation's highlight has moved since the
     * audit, or <code>null</code> if the violation names none.
     */
    public static CharacterRange getResolutionReplacementRange(AuditViolation violation, String resolutionIdentifier)
    {
        Integer start = (Integer) getParameter(violation, resolutionIdentifier, "replacementStart");
        Integer end = (Integer) getParameter(violation, resolutionIdentifier, "replacementEnd");
        int offset = violation.getHighlightOffset();
        return start == null || end == null ? null : new CharacterRange(start.intValue() + offset, end.intValue() + offset);
    }

    /**
     * Return the text that replaces the range, or <code>null</code> if the violation names none.
     */
    public static String getResolutionReplacementText(AuditViolation violation, String resolutionIdentifier)
    {
        return (String) getParameter(violation, resolutionIdentifier, "replacementText");
    }

    /**
     * Return the parameter named for the resolution, else the one named without a prefix.
     */
    static Object getParameter(AuditViolation violation, String resolutionIdentifier, String name)
    {
        Object value = violation.getResolutionParameter(resolutionIdentifier + '.' + name);
        return value != null ? value : violation.getResolutionParameter(name);
    }
}
