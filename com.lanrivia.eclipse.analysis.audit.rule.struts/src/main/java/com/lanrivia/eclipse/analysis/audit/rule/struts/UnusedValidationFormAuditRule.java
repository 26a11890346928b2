/*
 * Flags form names in a validation.xml that no form-bean in the same project's
 * WEB-INF/struts-config.xml declares. The rule accepts targets ending in /validation.xml and
 * creates one auditor per analysis. For each name attribute of a form element, that auditor first
 * points its ProjectBasedCache at the current target's project and then checks the value against
 * the cached form-bean names. The cache parses struts-config.xml once while the project stays the
 * same and discards the names when it changes, so consecutive files from one project share a
 * single parse.
 */
package com.lanrivia.eclipse.analysis.audit.rule.struts;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractAuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.rule.XMLFileAuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.rule.XMLFileAuditor;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.analysis.util.ASTCache;
import com.lanrivia.assist.eclipse.analysis.util.XMLUtilities;
import com.lanrivia.eclipse.debug.Logger;
import com.lanrivia.jlib.xml.XMLAttribute;
import com.lanrivia.jlib.xml.XMLElement;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Find references to struts forms that do not exist e.g the validation.xml file references a form that isn't declared
 * in struts-config
 */
public class UnusedValidationFormAuditRule extends XMLFileAuditRule
{
    protected static final String VIOLATION_ID = "com.lanrivia.assist.eclipse.struts.unusedValidationForm.unusedForm"; //$NON-NLS-1$
    private static final String WEB_INF_STRUTS_CFG_XML = "/WEB-INF/struts-config.xml"; //$NON-NLS-1$

    public Analyzer createAnalyzer(AnalysisContext context)
    {
        return new UnusedValidationFormCodeAuditor(this, context, this);
    }

    public int getDefaultSeverity()
    {
        return LOW_SEVERITY;
    }

    public boolean isAppropriateFor(AnalysisTarget target)
    {
        return ((super.isAppropriateFor(target)) && target.getName().endsWith("/validation.xml"));//$NON-NLS-1$
    }

    public static class UnusedValidationFormCodeAuditor extends XMLFileAuditor
    {

        final UnusedValidationFormAuditRule rule;
        /**
         * Owned by this auditor alone; setTarget must run before getAllForms because the file path
         * is built from the project setTarget stores.
         */
        private ProjectBasedCache cachedData;

        /**
         * Constructor
         * 
         * @param rule the rule that created this auditor
         * @param context the context to use for application specific analysis
         * @param currentTarget the item being analyzed
         */
        public UnusedValidationFormCodeAuditor(UnusedValidationFormAuditRule rule, AnalysisContext context, AnalysisItem currentTarget)
        {
            super(context, currentTarget);
            this.rule = rule;
            this.cachedData = new ProjectBasedCache();
        }

        /**
         * Each name attribute of a form element is checked with List.contains, so the comparison
         * is exact and case-sensitive, and a form with no name attribute is never reported.
         */
        public boolean visit(XMLElement element)
        {
            if (element.getTagName().equals("form"))
            { //$NON-NLS-1$
                XMLAttribute[] attributes = element.getAttributes();
                for (int i = 0; i < attributes.length; i++)
                {
                    {
                        if (attributes[i].getKey().equals("name"))
                        { //$NON-NLS-1$

                            cachedData.setTarget(getContext().getCurrentTarget());

                            // Check that the struts config file references the form
                            if (!cachedData.getAllForms().contains(attributes[i].getValue()))
                            {
                                createViolation(attributes[i]);
                            }
                        }
                    }
                }
                return true;
            }
            else
            { // ignore all other elements.
                return false;
            }
        }


        /**
         * The span covers exactly the attribute value: if the value's recorded position is 40 and
         * the value is loginForm, the highlight runs from 41 to 50.
         */
        private void createViolation(XMLAttribute attribute)
        {
            int startPosition = attribute.getValueSourcePosition() + 1;// +1 so we don't select the start quote
            int endPosition = startPosition + attribute.getValue().length();

            AuditViolationImpl violation = new AuditViolationImpl(VIOLATION_ID, getContext(), startPosition, endPosition, // identify the attribute so the highlight fits.
                    AbstractAuditRule.EMPTY_PARAMETERS);

            addViolation(violation);
        }
    }

    /**
     * Caches the form-bean names of one project's struts-config.xml; the identity of the last
     * project seen decides whether those names are still valid.
     */
    public static class ProjectBasedCache
    {

        private IProject cachedProject;

        private List allForms;
        private ASTCache cachedASTs = new ASTCache(5);

        public void setTarget(AnalysisTarget currentTarget)
        {
            IProject proj = getProject(currentTarget);

            // Compared by reference, not equals; a switch to another project, or to or from null,
            // clears the names so the next getAllForms reparses. While both are null nothing is
            // reset, getAllForms throws building the path, logs, and returns an empty list, so
            // every form in such a target is reported.
            if (cachedProject != proj)
            {
                cachedProject = proj;
                allForms = null;
                cachedASTs.flush();
            }
        }


        /**
         * The list is assigned before reading, so a missing file or a parse error still leaves an
         * empty non-null list, and that list is kept without rereading until the project changes.
         */
        public List getAllForms()
        {
            if (allForms == null)
            {
                try
                {
                    allForms = new ArrayList();
                    File file = new File(getConfigFileName());

                    if (file.exists())
                    {

                        Document doc = XMLUtilities.parseDocument(file);
                        doc.getDocumentElement().normalize();

                        NodeList nodeLst = doc.getElementsByTagName("form-beans");

                        for (int s = 0; s < nodeLst.getLength(); s++)
                        {
                            Node fstNode = nodeLst.item(s);
                            if (fstNode.getNodeType() == Node.ELEMENT_NODE)
                            {

                                Element fstElmnt = (Element) fstNode;
                                NodeList fstNmElmntLst = fstElmnt.getElementsByTagName("form-bean");
                                for (int i = 0; i < fstNmElmntLst.getLength(); i++)
                                {

                                    Element fstNmElmnt = (Element) fstNmElmntLst.item(i);
                                    // Every form-bean under every form-beans section is added, so
                                    // a name declared twice simply appears twice.
                                    allForms.add(fstNmElmnt.getAttribute("name"));
                                }

                            }

                        }
                    }
                } // end try
                catch (Exception ex)
                {
                    Logger.log("Could not read form names from config file", ex);
                }
            } // end if
            return allForms;
        }

        /**
         * Null when there is no target or the target has no resource; setTarget treats that null
         * like any other project value.
         */
        private IProject getProject(AnalysisTarget currentTarget)
        {

            if (currentTarget != null)
            {
                IResource resource = currentTarget.getResource();
                if (resource != null)
                {
                    return resource.getProject();
                }
            }
            return null;
        }

        /**
         * Appends the config path to the project's file-system location, e.g. /ws/shop becomes
         * /ws/shop/WEB-INF/struts-config.xml; a null project or location throws here, and
         * getAllForms catches it.
         */
        private String getConfigFileName()
        {
            return new StringBuffer(String.valueOf(cachedProject.getLocation().toString())).append(WEB_INF_STRUTS_CFG_XML).toString();
        }
    } // end ProjectBasedCache Class
}
