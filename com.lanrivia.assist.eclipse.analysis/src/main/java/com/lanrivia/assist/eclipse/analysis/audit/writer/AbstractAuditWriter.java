/*
 * Shared base for audit result writers. The constructor copies the report options from the
 * AuditManager singleton into fields, so each writer keeps the settings that were in force when it
 * was created, while the static helpers read the current settings on each call.
 * getViolationContainerText and getViolationContainerName turn rules, groups, resources and
 * severity numbers into labels, and getResourceName renders a resource path in the chosen format.
 * Subclasses write through _writer, which stays null until setWriter is called.
 */
package com.lanrivia.assist.eclipse.analysis.audit.writer;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditManager;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditResultWriter;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItemGroup;
import com.lanrivia.eclipse.debug.Logger;
import com.lanrivia.jlib.util.JLibUtils;

import java.io.PrintWriter;
import java.io.Writer;

import org.eclipse.core.resources.IResource;

/**
 * Superclass of the AuditWriters with shared fields and methods.
 *
 */
public abstract class AbstractAuditWriter
    implements AuditResultWriter
{
    protected PrintWriter _writer;
    protected boolean includeRecommendations;
    protected boolean includeSeverities;
    protected boolean includeProjectNames;
    protected int authorStyle;

    public AbstractAuditWriter()
    {
        this.includeRecommendations = includeRecommendations();
        this.includeSeverities = includeSeverities();
        this.includeProjectNames = includeProjectNames();
        this.resourceNameFormat = getResourceNameFormat();
        this.authorStyle = authorStyle();
    }

    public void setWriter(Writer writer)
    {
        JLibUtils.checkParameter("writer", writer != null);
        // A PrintWriter is kept as is, and any other Writer is wrapped.
        if (writer instanceof PrintWriter)
            this._writer = (PrintWriter) writer;
        else
            this._writer = new PrintWriter(writer);
    }

    public static boolean includeRecommendations()
    {
        return AuditManager.getInstance().getReportRecommendationsEnabled();
    }

    public static boolean includeSeverities()
    {
        return AuditManager.getInstance().getReportSeveritiesEnabled();
    }

    public static boolean includeProjectNames()
    {
        return AuditManager.getInstance().getReportProjectEnabled();
    }

    public static int getResourceNameFormat()
    {
        return AuditManager.getInstance().getResourceNameFormat();
    }

    public static int authorStyle()
    {
        return AuditManager.getInstance().getReportAuthorStyle();
    }

    public static String getViolationContainerText(Object object, int violationCount)
    {
        StringBuffer buf = new StringBuffer();
        buf.append(getViolationContainerName(object));
        // The rule's severity label is added in brackets only when severities are switched off in
        // the current settings. With them on, a rule named Unused with 4 violations gives "Unused
        // (4)".
        if (!includeSeverities())
        {
        	if (object instanceof AuditRule)
        	{
        		buf.append(" [");
        		buf.append(AuditRule.SEVERITY_LABELS[((AuditRule)object).getSeverity()]);
		        buf.append(']');
        	}
        }
        buf.append(new StringBuffer(" (").append(violationCount).append(")").toString());
        return buf.toString();
    }

    public static String getViolationContainerName(Object object)
    {
        if (object instanceof AuditRule)
        {
            return ((AuditRule) object).getName();
        }
        else if (object instanceof AnalysisItemGroup)
        {
            return ((AnalysisItemGroup) object).getName();
        }
        else if (object instanceof IResource)
        {
            return ((IResource) object).getName();
        }
        else if (object instanceof Integer)
        {
            // An Integer is treated as a severity and used as an index into
            // AuditRule.SEVERITY_LABELS.
            return AuditRule.SEVERITY_LABELS[((Integer) object).intValue()];
        }
        else
        {
            // Any other object uses toString, with "<null>" for null and the class name if
            // toString throws.
            try
            {
                if (object == null)
                    return "<null>";
                else
                    return object.toString();
            }
            catch (Throwable t)
            {
                return object.getClass().getName();
            }
        }
    }

    public String getResourceName(IResource resource)
    {
        // Format 0 gives the bare name, 1 the project-relative path, 2 the workspace full path and
        // 3 the file system location. Any other value is logged and falls back to the bare name.
        if (resourceNameFormat == 0)
            return resource.getName();
        else if (resourceNameFormat == 1)
            return resource.getProjectRelativePath().toOSString();
        else if (resourceNameFormat == 2)
            return resource.getFullPath().toOSString();
        else if (resourceNameFormat == 3)
            return resource.getLocation().toOSString();
        else
            Logger.log("Invalid resource name format: " + resourceNameFormat);
        return resource.getName();
    }

    // Which format to use when writing out resource names.
    private int resourceNameFormat;
}
