/*
 * Reports autowire attributes in XML files whose names end in ".xml" or "spring". createAnalyzer
 * gives each analysis a fresh auditor, passing the rule as both its rule and its analysis item.
 * The auditor's visit is called per element; on each bean element it scans every attribute and
 * records one violation per autowire attribute, spanning from the key's position to just past its
 * value.
 */
package com.lanrivia.eclipse.analysis.audit.rule.spring;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractAuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.resolution.ResolutionParameterNames;
import com.lanrivia.assist.eclipse.analysis.audit.rule.XMLFileAuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.rule.XMLFileAuditor;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.jlib.xml.XMLAttribute;
import com.lanrivia.jlib.xml.XMLElement;

/**
 * Flags every autowire attribute on a bean element, whatever its value.
 */
public class AvoidUsingAutowiringAuditRule  extends XMLFileAuditRule {
    /**
     * Every violation this rule records carries this identifier.
     */
    protected static final String VIOLATION_ID = "com.lanrivia.assist.eclipse.spring.avoidUsingAutowiring.autowiringUsed"; 

    public Analyzer createAnalyzer(AnalysisContext context) {
        // The same rule instance serves as both the owning rule and the analysis item.
        return new AvoidUsingAutowiringCodeAuditor(this, context, this);
    }

    public boolean isAppropriateFor(AnalysisTarget target) {
        String name = target.getName();
        // The target must pass the superclass check and have a name ending in ".xml" or "spring".
        if (super.isAppropriateFor(target) && (target.getName().endsWith(".xml") || name.endsWith("spring"))) {
            return true;
        }
        return false;
    }
    
    public static class AvoidUsingAutowiringCodeAuditor  extends XMLFileAuditor implements ResolutionParameterNames {
        final AvoidUsingAutowiringAuditRule rule;
        
        public AvoidUsingAutowiringCodeAuditor(AvoidUsingAutowiringAuditRule rule, AnalysisContext context, AnalysisItem item) {
            super(context, item);
            this.rule = rule;
        }


        /**
         * The tag name must be exactly "bean"; other tags, such as "beans", skip the attribute
         * scan.
         */
        public boolean visit(XMLElement xmlElement) {
            if (xmlElement.getTagName().equals("bean")) {
                XMLAttribute[] attributes =  xmlElement.getAttributes();
                // Each autowire attribute found yields its own violation.
                for (int i=0; i < attributes.length; i++)
                    if (attributes[i].getKey().equals("autowire"))
                        createViolation(attributes[i]);
                // A bean element returns false once its attributes are scanned, while every other
                // element returns true.
                return false;
            }
            
            return true;
        }
        
        private void createViolation(XMLAttribute xmlNode) {
            // The range opens at the attribute key, not at its value, so the key is part of the
            // marked text.
            int startIndex = xmlNode.getKeySourcePosition();
            // Ends two characters past the value's end, e.g. value position 40 and "byName" (6
            // characters) give 48.
            int endIndex = xmlNode.getValueSourcePosition() + xmlNode.getValue().length() + 2;
            // No resolution parameters are attached, only the identifier, context and range.
            AuditViolationImpl violation = new AuditViolationImpl(VIOLATION_ID, getContext(), startIndex, endIndex, AbstractAuditRule.EMPTY_PARAMETERS);
            addViolation(violation);
        }
    } 

}
