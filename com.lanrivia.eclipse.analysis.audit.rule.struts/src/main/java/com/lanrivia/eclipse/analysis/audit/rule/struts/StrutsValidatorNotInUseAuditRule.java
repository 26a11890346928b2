/*
 * Reports a struts-config.xml that declares no Struts validator plug-in and offers replacement
 * text for adding one. The rule accepts only targets whose name ends in /struts-config.xml and
 * creates an auditor per analysis. That auditor clears its flag on the struts-config start tag and
 * sets it when a plug-in element carries a className equal to the validator class. On the
 * struts-config end tag it files a violation if the flag is still false. The violation carries a
 * plug-in declaration built from the validator XML files found in the project's WEB-INF folder.
 */
package com.lanrivia.eclipse.analysis.audit.rule.struts;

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

import org.eclipse.core.resources.IProject;

public class StrutsValidatorNotInUseAuditRule extends XMLFileAuditRule
{
    protected static final String VIOLATION_ID = "com.lanrivia.assist.eclipse.struts.strutsValidatorNotInUse.noValidatorPlugIn";
    /**
     * Compared by exact string equality with a plug-in's className attribute, so a different class
     * name or surrounding whitespace does not count.
     */
    protected static final String VALIDATOR_PLUGIN_CLASS_NAME = "org.apache.struts.validator.ValidatorPlugIn";

    public Analyzer createAnalyzer(AnalysisContext context)
    {
        return new StrutsValidatorNotInUseCodeAuditor(this, context, this);
    }

    public int getDefaultSeverity()
    {
        return LOW_SEVERITY;
    }

    public boolean isAppropriateFor(AnalysisTarget target)
    {
        return ((super.isAppropriateFor(target)) && target.getName().endsWith("/struts-config.xml"));
    }

    public static class StrutsValidatorNotInUseCodeAuditor extends XMLFileAuditor implements ResolutionParameterNames
    {
        final StrutsValidatorNotInUseAuditRule rule; 
        /**
         * Per-document state: reset on the struts-config start tag and read on its end tag, so a
         * plug-in visit only counts if it comes between the two.
         */
        private boolean hasValidatorPluginDeclaration;

        public StrutsValidatorNotInUseCodeAuditor(StrutsValidatorNotInUseAuditRule rule, AnalysisContext context, AnalysisItem item)
        {
            super(context, item);
            this.rule = rule;
        }

        public boolean visit(XMLElement element)
        {
            if (element.getTagName().equals("struts-config"))
            { //$NON-NLS-1$
                hasValidatorPluginDeclaration = false;
                return false;
            }
            else if (element.getTagName().equals("plug-in"))
            { //$NON-NLS-1$
                XMLAttribute[] attributes = element.getAttributes();
                for (int i = 0; i < attributes.length; i++)
                {
                    // Stops at the first matching attribute; the method returns true only in this
                    // case.
                    if ((attributes[i].getKey().equals("className"))
                            && attributes[i].getValue().equals(VALIDATOR_PLUGIN_CLASS_NAME))
                    { //$NON-NLS-1$
                        hasValidatorPluginDeclaration = true;
                        return true;
                    }
                }
                return false;
            }
            else
            {
                return false;
            }
        }

        public void endVisit(XMLElement element)
        {
            if (element.getTagName().equals("struts-config"))
            { //$NON-NLS-1$
                if (!hasValidatorPluginDeclaration)
                    createViolation(element);
            }
        }

        /**
         * Marks 14 characters from the element's source position. For an element at offset 100 the
         * highlight runs from 100 to 113, and the resolution parameters become replacementStart
         * 114 and replacementEnd 113, one below the start.
         */
        public void createViolation(XMLElement element)
        {
            // Compute where in the source code the violation occurs.
            int startPosition = element.getSourcePosition();
            int endPosition = startPosition + 14 - 1;

            // The "replacementStart and replacementEnd" options are where we will
            // insert replacement text in a quick fix that adds the plug in declaration.
            // Insert the replacement after the struts-config element tag.
            AuditViolationImpl violation = new AuditViolationImpl(VIOLATION_ID, getContext(), startPosition,
                    endPosition, AbstractAuditRule.EMPTY_PARAMETERS);
            
            violation.setResolutionParameter("replacementStart", new Integer(startPosition+14)); //$NON-NLS-1$
            violation.setResolutionParameter("replacementEnd", new Integer(startPosition+14-1)); //$NON-NLS-1$
            // The key is the violation id with .specifyPlugin.replacementText appended, so a
            // resolution must look the text up under that exact composed name.
            violation.setResolutionParameter(VIOLATION_ID+".specifyPlugin.replacementText", computePluginDeclaration()); //$NON-NLS-1$

            addViolation(violation);
        }

        /**
         * Builds the plug-in block from the WEB-INF contents of the current target's project. With
         * both validation.xml and validator-rules.xml present, the pathnames value lists them
         * comma-separated with validation.xml first. With one present, only that path appears, and
         * with neither the block holds no set-property line.
         */
        private String computePluginDeclaration()
        {
            boolean foundValidationXML = false;
            boolean foundValidatorRulesXML = false;
            
            StringBuffer result = new StringBuffer();

            result.append("\r\n\r\n\t<plug-in className=\"org.apache.struts.validator.ValidatorPlugIn\">\r\n"); //$NON-NLS-1$

            // look for validation.xml and validator-rules.xml in the WEB-INF directory

            // get the project containing the current target
            IProject project = context.getCurrentTarget().getResource().getProject();

            // look for the 'validation.xml' file in the WEB-INF directory
            if (project.getFolder("WEB-INF").findMember("validation.xml") != null)
            { //$NON-NLS-1$
                result.append("\t\t<set-property property=\"pathnames\" value=\"/WEB-INF/validation.xml"); //$NON-NLS-1$
                foundValidationXML = true;
            }

            // look for the 'validator-rules.xml' file in the WEB-INF directory
            if (project.getFolder("WEB-INF").findMember("validator-rules.xml") != null) //$NON-NLS-1$
            {
                // Joins onto the value already opened for validation.xml instead of starting a
                // second set-property element.
                if (foundValidationXML)
                {
                    result.append(", /WEB-INF/validator-rules.xml"); //$NON-NLS-1$
                }
                else
                {
                    result.append("\t<set-property property=\"pathnames\" value=\"/WEB-INF/validator-rules.xml"); //$NON-NLS-1$
                }
                foundValidatorRulesXML = true;
            }

            // The closing quote and tag are added only when a set-property was opened above, so
            // every opened attribute value is closed and nothing unopened is closed.
            if (foundValidationXML || foundValidatorRulesXML)
            {
                result.append("\"/>\r\n"); //$NON-NLS-1$
            }

            result.append("\t</plug-in>\r\n\r\n"); //$NON-NLS-1$

            return result.toString();
        }

    }
}
