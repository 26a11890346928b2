/*
 * Reports each property name whose decoded text has already appeared earlier in the same property
 * file. The first occurrence is kept and every later repeat becomes a violation. The visitor must
 * call visit(PropertyFile) before any PropertyName so the set of seen names exists. It must also
 * call visit(PropertyDefinition) before the name inside it, so the enclosing definition's span can
 * be attached as deletion bounds. The endVisit methods clear that state so nothing carries over
 * between files or definitions.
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
import com.lanrivia.assist.eclipse.core.model.propertyfile.PropertyName;

import java.util.HashSet;

/**
 * The audit rule for duplicate property names.
 */
public class DuplicatePropertyNamesAuditRule extends PropertyFileAuditRule {
    /*********************************************************************************************
     * Implementations
     ********************************************************************************************/

    public int getDefaultSeverity() {
        // Repeated names rank HIGH_SEVERITY, while the duplicate-values rule in this package uses
        // LOW_SEVERITY.
        return HIGH_SEVERITY;
    }

    public Analyzer createAnalyzer(AnalysisContext context) {
        // The rule is passed twice: once as the typed rule reference and once as the AnalysisItem
        // originator given to the base analyzer.
        return new DuplicatePropertyNamesAnalyzer(this, context, this);
    }

    /**
     * The duplicate property names analyzer.
     */
    public static class DuplicatePropertyNamesAnalyzer extends PropertyFileAnalyzer implements ResolutionParameterNames
    {
        /**
         * Decoded names seen so far in the current file, stored as Strings in a raw set; null
         * outside a file visit.
         */
        protected HashSet propertyNames;

        /**
         * Definition that encloses the name being visited, used only to compute the deletion
         * range.
         */
        protected PropertyDefinition currentDefinition;

        final DuplicatePropertyNamesAuditRule rule;

        /**
         * Instantiates a new analyzer that will audit property files for duplicate property names.
         */
        public DuplicatePropertyNamesAnalyzer(DuplicatePropertyNamesAuditRule rule, AnalysisContext context, AnalysisItem originator) {
            super(context, originator);
            this.rule = rule;
        }

        public boolean visit(PropertyFile node) {
            // A fresh set per file means a name in one file is never counted against another file.
            propertyNames = new HashSet();
            return true;
        }

        public void endVisit(PropertyFile node) {
            propertyNames = null;
        }

        public boolean visit(PropertyDefinition node) {
            currentDefinition = node;
            return true;
        }

        public void endVisit(PropertyDefinition node) {
            currentDefinition = null;
        }

        public boolean visit(PropertyName node) {
            // Names are compared by their decoded form from getDecodedName, not by raw source
            // text.
            String name = node.getDecodedName();

            // Only repeats are reported and the first one is never flagged: for names a, b, a,
            // only the third entry produces a violation.
            if (propertyNames.contains(name)) {
                int startIndex = node.getSourcePosition();
                // The end offset is exclusive and covers only the name, so a name at position 40
                // with length 5 spans 40 to 45.
                int endIndex = startIndex + node.getSourceLength();

                // Create the violation.
                AuditViolationImpl violation = new AuditViolationImpl(
                        "com.lanrivia.assist.eclipse.audit.duplicatePropertyName.duplicateName",
                        getContext(), startIndex, endIndex, new String[] { name });

                // Add any resolutions that are applicable.
                int definitionStart = currentDefinition.getSourcePosition();
                // The deletion bounds cover the whole enclosing definition, so a resolution using
                // them removes the entire repeated entry, value included.
                int definitionEnd = definitionStart + currentDefinition.getSourceLength();
                violation.setResolutionParameter("deletionStart", new Integer(definitionStart));
                violation.setResolutionParameter("deletionEnd", new Integer(definitionEnd));

                ((AuditContext) getContext()).addViolation(violation);
            } else {
                propertyNames.add(name);
            }

            // Returning true lets traversal continue into this node's children.
            return true;
        }
    }
}
