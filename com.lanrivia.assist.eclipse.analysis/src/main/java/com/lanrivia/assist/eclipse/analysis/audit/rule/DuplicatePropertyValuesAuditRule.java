/*
 * Reports every property value whose decoded text already appeared in an earlier definition of the
 * same property file, no matter which keys hold those values. The first holder of a value is never
 * flagged. A value set is created when a file is entered and dropped when it is left. The current
 * definition is tracked so each violation can carry deletion bounds spanning the whole later
 * definition, key included. The visitor must enter the file and the definition before it reaches a
 * value.
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditContext;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.resolution.ResolutionParameterNames;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.analysis.engine.propertyfile.PropertyFileAnalyzer;
import com.lanrivia.assist.eclipse.core.model.propertyfile.PropertyDefinition;
import com.lanrivia.assist.eclipse.core.model.propertyfile.PropertyFile;
import com.lanrivia.assist.eclipse.core.model.propertyfile.PropertyValue;

import java.util.HashSet;

/**
 * The audit rule for duplicate property values.
 */
public class DuplicatePropertyValuesAuditRule extends PropertyFileAuditRule {
    /*********************************************************************************************
     * Implementations
     ********************************************************************************************/

    public int getDefaultSeverity() {
        // Repeated values are ranked LOW_SEVERITY, below the HIGH_SEVERITY of the duplicate-names
        // rule.
        return LOW_SEVERITY;
    }

    public Analyzer createAnalyzer(AnalysisContext context) {
        // The rule is given both as the typed rule and as the AnalysisItem originator.
        return new DuplicatePropertyValuesAnalyzer(this, context, this);
    }

    /**
     * The duplicate property values analyzer.
     */
    public static class DuplicatePropertyValuesAnalyzer extends PropertyFileAnalyzer implements ResolutionParameterNames
    {
        /**
         * Decoded values already seen in the current file; null whenever no file is being visited.
         */
        protected HashSet propertyValues;

        /**
         * Set on entering a definition and cleared on leaving it, so it always refers to the
         * definition that owns the value being checked.
         */
        protected PropertyDefinition currentDefinition;

        final DuplicatePropertyValuesAuditRule rule;

        /**
         * Instantiates a new analyzer that will audit property files for duplicate property values.
         */
        public DuplicatePropertyValuesAnalyzer(DuplicatePropertyValuesAuditRule rule, AnalysisContext context, AnalysisItem originator) {
            super(context, originator);
            this.rule = rule;
        }

        public boolean visit(PropertyFile node) {
            // The set is reset per file, so equal values in different files are not linked.
            propertyValues = new HashSet();
            return true;
        }

        public void endVisit(PropertyFile node) {
            propertyValues = null;
        }

        public boolean visit(PropertyDefinition node) {
            currentDefinition = node;
            return true;
        }

        public void endVisit(PropertyDefinition node) {
            currentDefinition = null;
        }

        public boolean visit(PropertyValue node) {
            // Values are compared by getDecodedValue, so two entries match when their decoded text
            // is equal even if their source text differs.
            String value = node.getDecodedValue();

            // With entries a=x, b=y, c=x, only the value of c is reported; the value of a stays in
            // the set as the reference.
            if (propertyValues.contains(value)) {
                int startIndex = node.getSourcePosition();
                // The violation marks just the value text: position 12 with length 3 gives the
                // range 12 to 15.
                int endIndex = startIndex + node.getSourceLength();

                // Create the violation.
                AuditViolationImpl violation = new AuditViolationImpl(
                        "com.lanrivia.assist.eclipse.audit.duplicatePropertyValue.duplicateValue",
                        getContext(), startIndex, endIndex, new String[] { value });

                // Add any resolutions that are applicable.
                int definitionStart = currentDefinition.getSourcePosition();
                // The deletion range spans the entire owning definition, not just the value, so a
                // resolution removes the whole later entry.
                int definitionEnd = definitionStart + currentDefinition.getSourceLength();
                violation.setResolutionParameter("deletionStart", new Integer(definitionStart));
                violation.setResolutionParameter("deletionEnd", new Integer(definitionEnd));

                ((AuditContext) getContext()).addViolation(violation);
            } else {
                propertyValues.add(value);
            }

            // Traversal always continues, whether or not a violation was added.
            return true;
        }
    }
}
