/*
 * Gathers the form-bean class names that the current project's struts-config.xml ties to actions
 * not scoped to request. The engine hands in a target through aboutToAnalyzeTarget. The first call
 * to getSessionScopeForms then parses the file once and fills sessionScopeForms, and
 * finishedAnalyzingTarget drops both so the next target is read afresh. getSessionScopeForms
 * therefore needs a target set beforehand. A read or parse failure is logged and leaves the list
 * as far as it had been filled.
 */
package com.lanrivia.eclipse.analysis.audit.rule.struts;

import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisAssistant;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.util.XMLUtilities;
import com.lanrivia.eclipse.debug.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class StrutsConfigAssistant implements AnalysisAssistant
{
    private AnalysisContext analysisContext;
    private AnalysisTarget target;
    /**
     * Null means not yet computed for the current target; otherwise it holds type attribute
     * values, with repeats when several actions name the same form.
     */
    private List sessionScopeForms;
    private static final String WEB_INF_STRUTS_CFG_XML = "/WEB-INF/struts-config.xml";

    public AnalysisContext getContext()
    {
        return analysisContext;
    }

    public void setContext(AnalysisContext context)
    {
        this.analysisContext = context;
    }
    
    /**
     * Computed lazily, so the first call after a new target pays for parsing;
     * computeMappedResources assigns a list before anything can fail, so the result is never null,
     * only empty when the file is absent or unreadable.
     */
    public List getSessionScopeForms()
    {
        if (sessionScopeForms == null)
            computeMappedResources();
        
        return sessionScopeForms;
    }

    public void aboutToAnalyzeTarget(AnalysisTarget target)
    {
        this.target = target;
    }

    /**
     * Clearing the cached list here is what forces the next target's forms to be recomputed
     * instead of reused.
     */
    public void finishedAnalyzingTarget()
    {
        sessionScopeForms = null;
        this.target = null;
    }

    public void analysisEnded()
    {
    }
    
    /**
     * Builds the absolute path under the project's file-system location, e.g. a project at
     * /ws/shop gives /ws/shop/WEB-INF/struts-config.xml. A null resource yields an empty name,
     * while a missing project or location yields null, which makes the File constructor in the
     * caller throw into its catch.
     */
    private String getConfigFileName(IResource resource)
    {
        if (resource == null)
        {
            return "";
        }
        IProject project = resource.getProject();
        if (project == null)
        {
            return null;
        }
        IPath path = project.getLocation();
        if (path == null)
        {
            return null;
        }
        return new StringBuffer(String.valueOf(path.toString())).append("/WEB-INF/struts-config.xml").toString();
    }
    
    private void computeMappedResources()
    {
        sessionScopeForms = new ArrayList();
        try
        {
            File file = new File(getConfigFileName(target.getResource()));
            if (!file.exists())
            {
                return;
            }
            Document doc = XMLUtilities.parseDocument(file);
            doc.getDocumentElement().normalize();

            NodeList nodeLst = doc.getElementsByTagName("action-mappings");

            for (int s = 0; s < nodeLst.getLength(); s++)
            {
                Node fstNode = nodeLst.item(s);

                if (fstNode.getNodeType() == Node.ELEMENT_NODE)
                {
                    Element fstElmnt = (Element) fstNode;
                    NodeList fstNmElmntLst = fstElmnt.getElementsByTagName("action");
                    for (int i = 0; i < fstNmElmntLst.getLength(); i++)
                    {

                        Element fstNmElmnt = (Element) fstNmElmntLst.item(i);
                        String formName = fstNmElmnt.getAttribute("name");
                        String scope = fstNmElmnt.getAttribute("scope");
                        // Only the exact value request is excluded, so an action with session
                        // scope or with no scope attribute is counted, and its name attribute is
                        // then matched against the declared form beans.
                        if (!"request".equals(scope))
                        {
                            getForms(doc, formName);
                        }
                    }

                }

            }

        }
        catch (Exception ex)
        {
            Logger.log("Could not compute mapped resources", ex);
        }
    }


    /**
     * Appends the type of every form-bean whose name equals formName, rescanning all form-beans
     * sections on each call, so one call per qualifying action walks the whole declaration list
     * again.
     */
    private void getForms(Document doc, String formName)
    {
        try
        {
            NodeList nodeList = doc.getElementsByTagName("form-beans");

            for (int s = 0; s < nodeList.getLength(); s++)
            {
                Node fstNode = nodeList.item(s);

                if (fstNode.getNodeType() == Node.ELEMENT_NODE)
                {
                    Element fstElmnt = (Element) fstNode;
                    NodeList fstNmElmntLst = fstElmnt.getElementsByTagName("form-bean");
                    for (int i = 0; i < fstNmElmntLst.getLength(); i++)
                    {

                        Element fstNmElmnt = (Element) fstNmElmntLst.item(i);
                        String name = fstNmElmnt.getAttribute("name");
                        if (name.equals(formName))
                        {
                            String type = fstNmElmnt.getAttribute("type");
                            sessionScopeForms.add(type);
                        }
                    }

                }

            }
        }
        catch (Exception ex)
        {
            Logger.log(new StringBuffer("Could not compute forms with a name equal to ").append(formName).toString(),
                       ex);
        }
    }


}
