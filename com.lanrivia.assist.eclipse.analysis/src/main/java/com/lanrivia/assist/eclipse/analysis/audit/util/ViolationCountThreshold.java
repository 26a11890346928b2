/*
 * Parses a threshold expression such as "high+medium>5|low>20" and tests whether an
 * AuditViolationSet exceeds it. The '|'-separated alternatives each become a
 * ViolationCountCondition. The whole threshold is exceeded when any condition is exceeded. A
 * condition sums the violation counts of the severities it names and compares that sum with its
 * number. toString writes every condition into one shared buffer, rebuilding an expression in the
 * same syntax.
 */
package com.lanrivia.assist.eclipse.analysis.audit.util;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationSet;
import com.lanrivia.eclipse.analysis.utilities.StringUtilities;
import com.lanrivia.eclipse.debug.Logger;

public class ViolationCountThreshold {
    /**
     * Holds one alternative: a '+'-joined set of severity names, then '>' and an integer limit.
     */
    public static class ViolationCountCondition {
        // indexed by severity: 2 = high, 1 = medium, 0 = low
        private boolean[] includedSeverities = new boolean[3]; // initialized false
        /**
         * A value of -1 marks a condition that is disabled, and isExceededBy then always reports
         * false.
         */
        private int threshold = -1;

        public ViolationCountCondition(String expression)
        {
            if (expression == null) return;

            // Initialize the includedSeverities[] and threshold
            // based on the contents of the expression
            int index = expression.indexOf('>');
            if (index < 0) {
                Logger.log("Missing '>' in threshold attribute: attribute ignored");
                return;
            }
            // Only the text before the first '>' is split into severity names.
            String[] severityNames = StringUtilities.splitString(expression, 0, index, "+", true, false);
            boolean validSeverity = false;
            for (int i = 0; i < severityNames.length; i++) {
                // Matching is exact, so "High" is logged as invalid and ignored.
                if (severityNames[i].equals("high")) {
                    validSeverity = true;
                    includedSeverities[AuditRule.HIGH_SEVERITY] = true;
                }
                else if (severityNames[i].equals("medium")) {
                    validSeverity = true;
                    includedSeverities[AuditRule.MEDIUM_SEVERITY] = true;
                }
                else if (severityNames[i].equals("low")) {
                    validSeverity = true;
                    includedSeverities[AuditRule.LOW_SEVERITY] = true;
                }
                else Logger.log("Invalid severity " + severityNames[i] + " in threshold attribute: severity ignored");
            }
            // If none of the names is valid, threshold stays -1 and the condition never fires.
            if (!validSeverity) {
                Logger.log("No severities specified in threshold attribute: attribute ignored");
                return;
            }
            String thresholdString = expression.substring(index + 1).trim();
            try {
                // A negative number parsed here, e.g. "high>-1", also leaves the condition
                // disabled.
                threshold = Integer.parseInt(thresholdString);
            }
            catch (NumberFormatException e) {
                Logger.log("Invalid threshold " + thresholdString + " in threshold attribute: attribute ignored");
                // Clearing the flags makes toString show no severities for a condition rejected
                // because of its number.
                for (int i = 0; i < includedSeverities.length; i++)
                    includedSeverities[i] = false;
                return;
            }
        }

        public boolean isExceededBy(AuditViolationSet violationSet)
        {
            // Disabled conditions skip the count entirely.
            if (threshold < 0) return false;

            int count = 0;
            if (includedSeverities[AuditRule.HIGH_SEVERITY]) count += violationSet.getViolationCount(AuditRule.HIGH_SEVERITY);
            if (includedSeverities[AuditRule.MEDIUM_SEVERITY]) count += violationSet.getViolationCount(AuditRule.MEDIUM_SEVERITY);
            if (includedSeverities[AuditRule.LOW_SEVERITY]) count += violationSet.getViolationCount(AuditRule.LOW_SEVERITY);

            // The comparison is strict: for "high+low>3", 2 high, 5 medium and 2 low violations
            // give 4, which exceeds the limit; exactly 3 would not.
            if (count > threshold) return true;
            return false;
        }

        public String toString()
        {
            StringBuffer buffer = new StringBuffer();
            writeOn(buffer);
            return buffer.toString();
        }

        private void writeOn(StringBuffer buffer)
        {
            // the buffer may already hold earlier conditions
            int start = buffer.length();
            if (includedSeverities[AuditRule.HIGH_SEVERITY]) buffer.append("high");
            if (includedSeverities[AuditRule.MEDIUM_SEVERITY]) {
                // A '+' goes in only if this condition has already written a severity, e.g.
                // "high+low>3", never a leading '+'.
                if (buffer.length() > start) buffer.append('+');
                buffer.append("medium");
            }
            if (includedSeverities[AuditRule.LOW_SEVERITY]) {
                if (buffer.length() > start) buffer.append('+');
                buffer.append("low");
            }
            buffer.append('>');
            buffer.append(threshold);
        }
    }

    private ViolationCountCondition[] thresholds;

    public ViolationCountThreshold(String expression)
    {
        // Each alternative is parsed on its own, so an invalid one is disabled without affecting
        // the rest.
        String[] subexpressions = StringUtilities.splitString(expression, "|", true, false);
        int count = subexpressions.length;
        this.thresholds = new ViolationCountCondition[count];
        for (int i = 0; i < count; i++) thresholds[i] = new ViolationCountCondition(subexpressions[i]);
    }

    public boolean isExceededBy(AuditViolationSet violationSet)
    {
        // Conditions are tried in order, and the first one that is exceeded ends the loop.
        for (int i = 0; i < thresholds.length; i++) if (thresholds[i].isExceededBy(violationSet)) return true;
        return false;
    }

    public String toString()
    {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < thresholds.length; i++) {
            if (i > 0) buffer.append('|');
            // All conditions write into one buffer, which is why writeOn measures its own start
            // rather than testing for an empty buffer.
            thresholds[i].writeOn(buffer);
        }
        return buffer.toString();
    }
}
