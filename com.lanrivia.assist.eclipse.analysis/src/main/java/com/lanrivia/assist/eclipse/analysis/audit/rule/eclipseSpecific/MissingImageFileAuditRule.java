package com.lanrivia.assist.eclipse.analysis.audit.rule.eclipseSpecific;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.rule.XMLFileAuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.rule.XMLFileAuditor;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.jlib.xml.XMLAttribute;
import com.lanrivia.jlib.xml.XMLElement;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;

/**
 * A rule that detects images referenced in a plugin manifest file that are
 * missing:
 * <dl>
 * <dt> Description</dt>
 * <dd>Find the images that are referenced by the plugin.xml file but which
 * are not present in the plugin</dd>
 * <dt> Flaw to kill</dt>
 * <dd>The image referenced by the plugin.xml is not found in the plugin</dd>
 * </dl>
 */
public class MissingImageFileAuditRule extends XMLFileAuditRule
{
    /**
     * Only targets whose name ends in "/plugin.xml" are checked, on top of the XML-file filter of
     * the superclass.
     */
    public boolean isAppropriateFor(AnalysisTarget analysisTarget)
    {
        if (!super.isAppropriateFor(analysisTarget))
        {
            return false;
        }
        String name = analysisTarget.getName();
        return name.endsWith("/plugin.xml"); // $NON-NLS-1$
    }

    public Analyzer createAnalyzer(AnalysisContext context)
    {
        return new MissingImageFileCodeAuditor(this, context, this);
    }

    public static class MissingImageFileCodeAuditor
        extends XMLFileAuditor
    {
        final MissingImageFileAuditRule rule;

        public MissingImageFileCodeAuditor(MissingImageFileAuditRule rule,
                AnalysisContext context, AnalysisItem analysisItem)
        {
            super(context, analysisItem);
            this.rule = rule;
        }

        /**
         * Checks every "icon" attribute of each element; other attributes are ignored.
         */
        public boolean visit(XMLElement element)
        {
            XMLAttribute[] attributes = element.getAttributes();
            for (int i = 0; i < attributes.length; i++)
            {
                String key = attributes[i].getKey();
                if (key.equals("icon")) // $NON-NLS-1$
                {
                    String value = attributes[i].getValue();
                    if (!fileExists(value))
                    {
                        // Skip the opening quote of the attribute value
                        int startPosition = attributes[i]
                                .getValueSourcePosition() + 1;
                        // Example: value "icons/a.gif" with its opening quote at offset 100 marks
                        // 101 to 112, the eleven characters of the path.
                        int endPosition = startPosition + value.length();
                        AuditViolationImpl violation = new AuditViolationImpl(
                            "com.lanrivia.assist.eclipse.audit.missingImageFile.missing", //$NON-NLS-1$
                            getContext(), startPosition, endPosition,
                            new String[] { value });
                        addViolation(violation);
                    }
                }
            }
            return true;
        }

        /**
         * The path is looked up relative to the project holding the current target. A missing path
         * gives no IFile, and neither does a folder, so both count as not existing.
         */
        private boolean fileExists(String fileName)
        {
            IProject project = getContext().getCurrentTarget().getResource()
                    .getProject();
            IResource file = project.findMember(fileName);
            if (!(file instanceof IFile))
            {
                return false; // Not a file, so it can't exist
            }
            return file.exists();
        }
    }
}
