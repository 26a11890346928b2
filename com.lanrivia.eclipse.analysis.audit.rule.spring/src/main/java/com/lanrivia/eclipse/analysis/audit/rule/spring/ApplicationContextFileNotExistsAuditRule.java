/*
 * Checks a web.xml descriptor for context-param entries named contextConfigLocation and reports
 * each listed .xml file that is missing from the project's war folder. isAppropriateFor limits the
 * rule to targets whose names end in /web.xml. The auditor's visit finds the matching param-name
 * and hands the node after it to checkFilesExistence. That method splits the value text and looks
 * up each entry, and createViolation marks that entry's span inside the value text.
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
import com.lanrivia.jlib.xml.XMLCharData;
import com.lanrivia.jlib.xml.XMLElement;
import com.lanrivia.jlib.xml.XMLNode;

import org.eclipse.core.resources.IProject;

public class ApplicationContextFileNotExistsAuditRule  extends XMLFileAuditRule {
    protected static final String VIOLATION_ID = "com.lanrivia.assist.eclipse.spring.missingApplicationContextFile.missingFile"; 

    public Analyzer createAnalyzer(AnalysisContext context) {
        return new ApplicationContextFileNotExistsCodeAuditor(this, context, this);
    }

    public boolean isAppropriateFor(AnalysisTarget target) {
        if (super.isAppropriateFor(target)
                && target.getName().endsWith("/web.xml")) {
            return true;
        }
        return false;
    }
    
    public static class ApplicationContextFileNotExistsCodeAuditor  extends XMLFileAuditor implements ResolutionParameterNames {
        final ApplicationContextFileNotExistsAuditRule rule;
        
        public ApplicationContextFileNotExistsCodeAuditor(ApplicationContextFileNotExistsAuditRule rule, AnalysisContext context, AnalysisItem item) {
            super(context, item);
            this.rule = rule;
        }


        public boolean visit(XMLElement xmlElement) {
            if (xmlElement.getTagName().equals("context-param")) {
                XMLNode[] children =  xmlElement.getChildren();
                // For each param-name child whose first child is character data exactly equal to
                // contextConfigLocation, the next sibling is taken as the value, so surrounding
                // whitespace inside param-name prevents a match.
                for (int i=0; i < children.length; i++)
                    if (children[i] instanceof XMLElement
                            && ((XMLElement)children[i]).getTagName().equals("param-name")
                            && children[i].getChildren()[0] instanceof XMLCharData
                            && ((XMLCharData)children[i].getChildren()[0]).getSource().equals("contextConfigLocation")) {
                        XMLNode node = children[i+1];
                        checkFilesExistence(node);
                    }
                return false;
            }
            
            return false;
        }
        
        private void checkFilesExistence(XMLNode node) {
            IProject project = getContext().getCurrentTarget().getResource().getProject();
            // The value node is treated as an element whose first child is the character data
            // holding the file list.
            XMLCharData charData = (XMLCharData)((XMLElement)node).getChildren()[0];
            String filesList = charData.getSource();
            // Entries are split on single spaces, so a.xml followed by two spaces and b.xml yields
            // an empty entry between them, which the .xml test then skips.
            String[] files = filesList.split(" ");
            for (int i=0; i < files.length; i++) {
                // Only entries containing .xml anywhere are looked up, each trimmed and resolved
                // under war, so WEB-INF/app.xml is checked as war/WEB-INF/app.xml.
                if (files[i].indexOf(".xml") != -1) {
                    if (!project.getFolder("war").getFile(files[i].trim()).exists())
                        createViolation(files[i], charData);
                }
            }
        }
        
        private void createViolation(String fileName, XMLCharData xmlNode) {
            // The start is the text node's position plus the first occurrence of the entry in its
            // text: for text at offset 200 reading a space, a.xml, a space and b.xml, b.xml starts
            // at 207 and ends at 212.
            int startIndex = xmlNode.getSourcePosition() + xmlNode.getSource().indexOf(fileName);
            int endIndex = startIndex + fileName.length();
            AuditViolationImpl violation = new AuditViolationImpl(VIOLATION_ID, getContext(), startIndex, endIndex, AbstractAuditRule.EMPTY_PARAMETERS);
            addViolation(violation);
        }
    } 
}
