/*
 * Reports form-bean declarations in a struts-config.xml whose name is not used by any form element
 * inside a formset of the project's WEB-INF/validation.xml. The rule accepts targets ending in
 * /struts-config.xml. Its auditor visits form-bean elements, points its ProjectBasedCache at the
 * current target's project and looks each name attribute up in the cached validation form names.
 * The cache reads validation.xml lazily and keeps the names until the project changes. Each
 * violation passes the unvalidated form name as its parameter.
 */
package com.lanrivia.eclipse.analysis.audit.rule.struts;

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

public class UnvalidatedActionFormAuditRule extends XMLFileAuditRule
{
    protected static final String VIOLATION_ID = "com.lanrivia.assist.eclipse.struts.unvalidatedActionForm.unvalidatedForm";//$NON-NLS-1$
    /**
     * Resolved against the project location, not the target's own folder, so only the
     * validation.xml in the project-root WEB-INF is consulted.
     */
    private static final String WEB_INF_VALIDATION_XML = "/WEB-INF/validation.xml"; //$NON-NLS-1$

    public Analyzer createAnalyzer(AnalysisContext context)
    {
        return new UnvalidatedActionFormCodeAuditor(this, context, this);
    }

    public int getDefaultSeverity()
    {
        return LOW_SEVERITY;
    }

    public boolean isAppropriateFor(AnalysisTarget target)
    {
        return ((super.isAppropriateFor(target)) && target.getName().endsWith("/struts-config.xml"));
    }

    public static class UnvalidatedActionFormCodeAuditor extends XMLFileAuditor
    {
        final UnvalidatedActionFormAuditRule rule; 
        /**
         * Private to this auditor; its setTarget call must precede getAllForms, since the path
         * getAllForms reads is built from the project setTarget stored.
         */
        private ProjectBasedCache cachedData;

        public UnvalidatedActionFormCodeAuditor(UnvalidatedActionFormAuditRule rule, AnalysisContext context, AnalysisItem currentTarget)
        {
            super(context, currentTarget);
            this.rule = rule;
            cachedData = new ProjectBasedCache();
        }

        public boolean visit(XMLElement element)
        {
            if (element.getTagName().equals("form-bean"))
            { //$NON-NLS-1$
                XMLAttribute[] attributes = element.getAttributes();
                for (int i = 0; i < attributes.length; i++)
                {
                    {
                        if (attributes[i].getKey().equals("name"))
                        { //$NON-NLS-1$
                            // Called for every name attribute, which costs little when the project
                            // is unchanged, because setTarget clears the names only on a different
                            // project.
                            cachedData.setTarget(getContext().getCurrentTarget());

                            // Check that the validation file references the form
                            if (!cachedData.getAllForms().contains(attributes[i].getValue()))
                            {
                                createViolation(attributes[i]);
                            }

                        }
                    }
                }
                return true;
            }
            else // not a form-bean element, therefore skip it
            {
                return false;
            }
        }


        /**
         * Highlights just the value between the quotes. A value recorded at 200 for the name
         * userForm gives the span 201 to 209, and userForm is passed as the violation's only
         * parameter.
         */
        private void createViolation(XMLAttribute attribute)
        {
            int startPosition = attribute.getValueSourcePosition() + 1;// +1 so we don't select the start quote
            int endPosition = startPosition + attribute.getValue().length();

            AuditViolationImpl violation = new AuditViolationImpl(VIOLATION_ID, getContext(), startPosition, endPosition,
                    new String[]{attribute.getValue()});

            addViolation(violation);
        }
    }

    /**
     * Holds the form names declared in one project's validation.xml, valid for the project last
     * passed to setTarget, compared by identity.
     */
    public static class ProjectBasedCache
    {
        private IProject cachedProject;
        private List allForms;
        private ASTCache cachedASTs = new ASTCache(5);

        public void setTarget(AnalysisTarget currentTarget)
        {
            IProject proj = getProject(currentTarget);

            // Reference comparison: switching project, including to or from null, drops the names.
            // When no project is known the path cannot be built, so getAllForms logs the exception
            // and returns empty, and every form-bean is then reported.
            if (cachedProject != proj)
            {
                cachedProject = proj;
                allForms = null;
                cachedASTs.flush();
            }
        }

        public List getAllForms()
        {
            if (allForms == null)
            {
                try
                {
                    // Created before any file access, so an absent validation.xml or a read
                    // failure gives an empty list that stays cached for this project instead of
                    // being retried.
                    allForms = new ArrayList();
                    File file = new File(getConfigFileName());

                    if (file.exists())
                    {

                        Document doc = XMLUtilities.parseDocument(file);

                        doc.getDocumentElement().normalize();

                        NodeList nodeLst = doc.getElementsByTagName("formset");

                        for (int s = 0; s < nodeLst.getLength(); s++)
                        {
                            Node fstNode = nodeLst.item(s);
                            if (fstNode.getNodeType() == Node.ELEMENT_NODE)
                            {

                                Element fstElmnt = (Element) fstNode;
                                // getElementsByTagName searches all descendants, so form elements
                                // at any depth below a formset are taken.
                                NodeList fstNmElmntLst = fstElmnt.getElementsByTagName("form");
                                for (int i = 0; i < fstNmElmntLst.getLength(); i++)
                                {

                                    Element fstNmElmnt = (Element) fstNmElmntLst.item(i);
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
         * A project located at /ws/shop yields /ws/shop/WEB-INF/validation.xml.
         */
        private String getConfigFileName()
        {
            return new StringBuffer(String.valueOf(cachedProject.getLocation().toString())).append(WEB_INF_VALIDATION_XML)
                    .toString();
        }
    } // end ProjectBasedCache Class

}
