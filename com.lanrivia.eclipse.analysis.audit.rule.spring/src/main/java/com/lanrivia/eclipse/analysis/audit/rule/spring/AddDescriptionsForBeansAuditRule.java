/*
 * Reports bean XML files whose beans element does not begin with a description element. The rule
 * accepts targets that its superclass accepts and whose names end in .xml or spring.
 * createAnalyzer gives each analysis an auditor that checks each element passed to visit and
 * records a low-severity violation at the beans element's source position.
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
import com.lanrivia.jlib.xml.XMLElement;
import com.lanrivia.jlib.xml.XMLNode;

public class AddDescriptionsForBeansAuditRule extends XMLFileAuditRule {
    protected static final String VIOLATION_ID = "com.lanrivia.assist.eclipse.spring.missingBeanDescription.noDescription"; 

    public Analyzer createAnalyzer(AnalysisContext context) {
        return new AddDescriptionsForBeansCodeAuditor(this, context, this);
    }

    public boolean isAppropriateFor(AnalysisTarget target) {
        String name = target.getName();
        // Both conditions must hold, so applicationContext.xml passes while context.txt does not.
        if (super.isAppropriateFor(target) && (target.getName().endsWith(".xml") || name.endsWith("spring"))) {
            return true;
        }
        return false;
    }
    
    public int getDefaultSeverity() {
        return LOW_SEVERITY;
    }
    
    public static class AddDescriptionsForBeansCodeAuditor  extends XMLFileAuditor implements ResolutionParameterNames {
        final AddDescriptionsForBeansAuditRule rule;
        
        public AddDescriptionsForBeansCodeAuditor(AddDescriptionsForBeansAuditRule rule, AnalysisContext context, AnalysisItem item) {
            super(context, item);
            this.rule = rule;
        }


        public boolean visit(XMLElement xmlElement) {
            if (xmlElement.getTagName().equals("beans")) {
                XMLNode[] children =  xmlElement.getChildren();
                // Only the first child is checked, and only when it is an element, so a beans
                // element with no children or with a non-element first child yields no violation.
                if (children.length > 0 && children[0] instanceof XMLElement) {
                    if (!((XMLElement)children[0]).getTagName().equals("description")) {
                        createViolation(xmlElement);
                    }
                }
            }
            
            // Returns false for every element, whether it matched or not.
            return false;
        }
        
        private void createViolation(XMLElement xmlElement) {
            int startIndex = xmlElement.getSourcePosition();
            // The marked range is five characters long from the element's start, so an element at
            // offset 120 is flagged from 120 to 125.
            int endIndex = startIndex + 5;
            AuditViolationImpl violation = new AuditViolationImpl(VIOLATION_ID, getContext(), startIndex, endIndex, AbstractAuditRule.EMPTY_PARAMETERS);
            addViolation(violation);
        }
      
    } 

}
