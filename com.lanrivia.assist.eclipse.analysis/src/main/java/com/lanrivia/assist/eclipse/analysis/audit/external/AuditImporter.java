/*
 * Reads an audit result XML file back into an AuditViolationSet. The root element must be
 * auditResultSet: its attributes give the set's name, times and flags, and its children are
 * analysis and violation elements. Analyses are parsed first, in document order, and fill two maps
 * that the parsing methods share. One maps analysis id to AnalysisSpecification; the other maps
 * each resource's full path to a TargetMap holding that resource's recorded counts and authors.
 * Violations are held back and parsed afterwards, and each one finds its analysis, rule and target
 * through those maps.
 */
package com.lanrivia.assist.eclipse.analysis.audit.external;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditContext;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditManager;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRuleSet;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolation;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationSet;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItemSet;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisSpecification;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTargetSet;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.engine.source.SelectionBasedAnalysisResourceList;
import com.lanrivia.assist.eclipse.analysis.general.external.AnalysisImporter;
import com.lanrivia.assist.eclipse.analysis.util.BasicResourceInfo;
import com.lanrivia.eclipse.analysis.utilities.StringUtilities;
import com.lanrivia.eclipse.debug.Logger;
import com.lanrivia.eclipse.debug.Tracer;
import com.lanrivia.jlib.xml.XMLDocument;
import com.lanrivia.jlib.xml.XMLElement;
import com.lanrivia.jlib.xml.XMLException;
import com.lanrivia.jlib.xml.XMLNode;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Preferences;

public class AuditImporter
    extends AnalysisImporter
{
/**
 * Returns null when the document has no primary element or its root tag is not auditResultSet;
 * otherwise returns the fully parsed set. Read and parse errors propagate to the caller.
 */
public AuditViolationSet importAuditViolationSet( File file )
    throws FileNotFoundException, IOException, XMLException
{
    XMLDocument document = XMLDocument.fromFile(file);
    
    XMLElement element = document.getPrimaryElement();
    
    if (element != null && element.getTagName().equals("auditResultSet"))
        return parseAuditViolationSet(element);
        
    return null;
}

/**
 * Reads only the root's name attribute, so a caller can label a result file without building the
 * set. Returns null under the same conditions as importAuditViolationSet.
 */
public String importAuditViolationSetName( File file )
    throws FileNotFoundException, IOException, XMLException
{
    XMLDocument document = XMLDocument.fromFile(file);
    
    XMLElement element = document.getPrimaryElement();
    
    if (element != null && element.getTagName().equals("auditResultSet"))
        return element.getValue("name");
        
    return null;
}

/**
 * startTime and endTime hold epoch milliseconds as decimal strings. A missing or non-numeric value
 * makes Long.parseLong throw NumberFormatException. The three flags default to false when absent.
 */
private AuditViolationSet parseAuditViolationSet( XMLElement element )
    throws XMLException
{
    String baseName = element.getValue("baseName");
    String name = element.getValue("name");
    boolean systemDefined = element.getBooleanValue("systemDefined", false);
    String startTimeMilliseconds = element.getValue("startTime");
    String endTimeMilliseconds = element.getValue("endTime");
    boolean cancelled = element.getBooleanValue("cancelled", false);
    boolean outOfMemory = element.getBooleanValue("outOfMemory", false);
    GregorianCalendar startTime = new GregorianCalendar();
    
    startTime.setTime(new Date(Long.parseLong(startTimeMilliseconds)));
    
    GregorianCalendar endTime = new GregorianCalendar();
    
    endTime.setTime(new Date(Long.parseLong(endTimeMilliseconds)));
    
    // analysisMap is keyed by each analysis element's id attribute. resourceMap is keyed by
    // resource full path and is shared by all analyses, so a path listed under two analyses keeps
    // the TargetMap of the later one.
    HashMap analysisMap = new HashMap();
    HashMap resourceMap = new HashMap();
    // Violation elements are only collected here, not parsed, so that every analysis id is already
    // in analysisMap when they are resolved.
    ArrayList violationList = new ArrayList();
    AuditViolationSet set = new AuditViolationSet(baseName, name, systemDefined, startTime, endTime, cancelled, outOfMemory);
    XMLNode[] children = element.getChildren();
    
    for (int i = 0; i < children.length; ++i) {
        if (children[i] instanceof XMLElement) {
            XMLElement child = (XMLElement)children[i];
            
            if (child.getTagName().equals("analysis"))
                set.addAnalysis(parseAnalysisSpecification(child, analysisMap, resourceMap));
            else if (child.getTagName().equals("violation"))
                violationList.add(child);
        }
    }
    
    // Violations are parsed after all analyses so that they can refer to them
    int violationCount = violationList.size();
    // A single context wraps the set and supplies the pseudo-rule analyzers used for every
    // violation in the file.
    AuditContext context = new AuditContext(set);
    
    for (int i = 0; i < violationCount; ++i) {
        XMLElement child = (XMLElement)violationList.get(i);
        AuditViolation violation = parseAuditViolation(child, context, analysisMap, resourceMap);
        
        // Violations whose rule can be resolved neither from the rule set nor as a pseudo rule
        // come back null and are dropped.
        if (violation != null)
            set.addViolation(violation);
    }
    
    return set;
}

/**
 * Collects the resource children that parseResource resolves and records each one's optional
 * metric strings in a TargetMap. It then builds the specification from the rule set named by
 * analysisItemSetName and registers it in analysisMap under its id.
 */
private AnalysisSpecification parseAnalysisSpecification( XMLElement element, HashMap analysisMap, HashMap resourceMap )
{
    String id = element.getValue("id");
    String analysisName = element.getValue("name");
    String analysisItemSetName = element.getValue("analysisItemSetName");
    ArrayList resourceList = new ArrayList();
    XMLNode[] children = element.getChildren();
    
    for (int i = 0; i < children.length; ++i) {
        if (children[i] instanceof XMLElement) {
            XMLElement child = (XMLElement)children[i];
            
            if (child.getTagName().equals("resource")) {
                IResource resource = parseResource(child);
                
                // A resource that parseResource returns as null is skipped entirely. Violations on
                // that path then find no TargetMap and get a null target.
                if (resource != null) {
                    resourceList.add(resource);
                    
                    String characterCountString = child.getValue("characterCount");
                    String lineCountString = child.getValue("lineCount");
                    String nonCommentLineCountString = child.getValue("nonCommentLineCount");
                    String authorString = child.getValue("authors");
                    TargetMap targetMap = new TargetMap(resource);
                    
                    // Only attributes that are present are stored; TargetMap treats null as
                    // unknown.
                    if (characterCountString != null)
                        targetMap.setCharacterCountString(characterCountString);
                    if (lineCountString != null)
                        targetMap.setLineCountString(lineCountString);
                    if (nonCommentLineCountString != null)
                        targetMap.setNonCommentLineCountString(nonCommentLineCountString);
                    if (authorString != null)
                        targetMap.setAuthorString(authorString);
                    
                    // Keyed by full path because parseAuditViolation looks up the violation's
                    // target attribute here.
                    resourceMap.put(resource.getFullPath().toString(), targetMap);
                }
            }
        }
    }
    
    AuditManager manager = AuditManager.getInstance();
    AnalysisItemSet analysisItemSet = manager.getAnalysisItemSetNamed(analysisItemSetName);
    
    // If the manager has no set of this name, a new AuditRuleSet with fresh Preferences is used;
    // otherwise the manager's set is copied. Later violations enable rules and change severities
    // on whichever set is chosen here, reaching it through analysis.getAnalysisItemSet().
    if (analysisItemSet == null)
        analysisItemSet = new AuditRuleSet(manager, analysisItemSetName, new Preferences());
    else
        analysisItemSet = analysisItemSet.copy();
    
    // parseResourceFilter is inherited and reads this analysis element's filter.
    AnalysisSpecification analysis = new AnalysisSpecification(analysisName, manager, analysisItemSet, new SelectionBasedAnalysisResourceList(manager, resourceList.toArray()), parseResourceFilter(element));
    
    analysisMap.put(id, analysis);
    
    return analysis;
}

/**
 * Resolves the analysis by analysisId, the resource by target path, and the rule by ruleId within
 * that analysis's item set. Missing highlight attributes default to 0, and a severity of -1 means
 * the file gave none.
 */
private AuditViolationImpl parseAuditViolation( XMLElement element, AuditContext context, HashMap analysisMap, HashMap resourceMap )
    throws XMLException
{
    String analysisId = element.getValue("analysisId");
    String ruleId = element.getValue("ruleId");
    String violationId = element.getValue("violationId");
    String targetTypeId = element.getValue("targetType");
    String targetPath = element.getValue("target");
    int highlightStart = element.getIntValue("highlightStart", 0);
    int highlightEnd = element.getIntValue("highlightEnd", 0);
    String indices = element.getValue("alternateDirectiveIndices");
    int severity = element.getIntValue("severity", -1);
    // Parameters are turned into objects right away. Resolution parameters are kept as elements
    // and applied by name once the violation exists.
    ArrayList parameterList = new ArrayList();
    ArrayList resolutionParameterList = new ArrayList();
    XMLNode[] children = element.getChildren();
    
    for (int i = 0; i < children.length; ++i) {
        if (children[i] instanceof XMLElement) {
            XMLElement child = (XMLElement)children[i];
            
            if (child.getTagName().equals("parameter"))
                parameterList.add(parseObject(child));
            else if (child.getTagName().equals("resolutionParameter"))
                resolutionParameterList.add(child);
        }
    }
    
    AnalysisSpecification analysis = (AnalysisSpecification)analysisMap.get(analysisId);
    TargetMap targetMap = (TargetMap)resourceMap.get(targetPath);
    AuditRule auditRule = (AuditRule)analysis.getAnalysisItemSet().getAnalysisItem(ruleId);
    
    // Rules not in the rule set may be one of the built-in pseudo rules
    if (auditRule == null) {
        if (ruleId.equals("com.lanrivia.assist.eclipse.audit.tooManyViolations"))
            auditRule = (AuditRule)context.getTooManyViolationsAnalyzer().getAnalysisItem();
        else if (ruleId.equals("com.lanrivia.assist.eclipse.audit.unparsableCompilationUnit"))
            auditRule = (AuditRule)context.getUnparsableCompilationUnitAnalyzer().getAnalysisItem();
        else
            return null;
    }
    
    boolean isTracing = Tracer.isTracing("com.lanrivia.assist.eclipse.analysis/debug/auditApplication");
    
    if (isTracing && !auditRule.isEnabled())
        Tracer.trace("com.lanrivia.assist.eclipse.analysis/debug/auditApplication", new StringBuffer("Enabling rule ").append(auditRule.getPreferenceIdentifier()).toString());
    
    // The rule is enabled whatever its state in the rule set; the trace above fires only when this
    // actually changes it.
    auditRule.setEnabled(true);
    
    // The file's severity overrides the rule's. For example, a file value of 2 on a rule at 1 sets
    // the rule to 2, while a missing attribute (-1) leaves the rule unchanged.
    if (severity >= 0 && auditRule.getSeverity() != severity) {
        if (isTracing)
            Tracer.trace("com.lanrivia.assist.eclipse.analysis/debug/auditApplication", new StringBuffer("Changing severity from ").append(auditRule.getSeverity()).append(" to ").append(severity).append(" for rule ").append(auditRule.getPreferenceIdentifier()).toString());
        
        auditRule.setSeverity(severity);
    }
    
    // The target is null when the path matched no resource or the TargetMap found no single
    // target. toIntArray is inherited and turns the index string into an int array.
    AuditViolationImpl violation = new AuditViolationImpl(violationId, auditRule, targetMap == null ? null : targetMap.getTarget(targetTypeId), highlightStart, highlightEnd, toIntArray(indices), parameterList.toArray());
    int parameterCount = resolutionParameterList.size();
    
    for (int i = 0; i < parameterCount; ++i) {
        XMLElement child = (XMLElement)resolutionParameterList.get(i);
        
        violation.setResolutionParameter(child.getValue("name"), parseObject(child));
    }
    
    // Diagnostic only. It also fires when the file gave no severity, since -1 is then compared.
    if (isTracing && violation.getSeverity() != severity)
        Tracer.trace("com.lanrivia.assist.eclipse.analysis/debug/auditApplication", new StringBuffer("### Violation severity of ").append(violation.getSeverity()).append(" != ").append(severity).append(" for rule ").append(auditRule.getPreferenceIdentifier()).toString());
    
    return violation;
}

/**
 * Per-resource cache of AnalysisTargets keyed by target type id, plus the metric and author
 * strings copied from the resource element; null fields mean the attribute was absent.
 */
private static class TargetMap
{
    private IResource resource;
    private String characterCountString;
    private String lineCountString;
    private String nonCommentLineCountString;
    private String authorString;
    private HashMap targetMap = new HashMap();
    
    public TargetMap( IResource resource )
    {
        this.resource = resource;
    }

    public IResource getResource()
    {
        return(resource);
    }

    private void setCharacterCountString( String string )
    {
        characterCountString = string;
    }

    private void setLineCountString( String string )
    {
        lineCountString = string;
    }

    private void setNonCommentLineCountString( String string )
    {
        nonCommentLineCountString = string;
    }

    public void setAuthorString( String string )
    {
        authorString = string;
    }

    /**
     * On the first request for a type, asks that type to add this resource's targets to a fresh
     * set. A target is kept only when exactly one comes back; it then receives the recorded info
     * and is cached. Zero or several targets return null and nothing is cached, so the lookup runs
     * again on the next call.
     */
    public AnalysisTarget getTarget( String typeId )
    {
        AnalysisTarget target = (AnalysisTarget)targetMap.get(typeId);
        
        if (target == null) {
            AnalysisTargetType targetType = AuditManager.getInstance().getAnalysisTargetType(typeId);
            AnalysisTargetSet targetSet = new AnalysisTargetSet();
            
            targetType.addAnalysisTargets(targetSet, resource);
            
            AnalysisTarget[] targets = targetSet.getTargets();
            
            if (targets.length == 1) {
                target = targets[0];
                
                // Info is attached only if at least one attribute was recorded. Absent counts
                // become -1 and absent authors become UNKNOWN_AUTHORS.
                if (characterCountString != null || lineCountString != null || nonCommentLineCountString != null || authorString != null) {
                    BasicResourceInfo info = new BasicResourceInfo();
                    
                    info.setCharacterCount(parseInt(characterCountString, -1));
                    info.setLineCount(parseInt(lineCountString, -1));
                    info.setNonCommentLineCount(parseInt(nonCommentLineCountString, -1));
                    info.setAuthors(parseList(authorString));
                    
                    target.setResourceInfo(info);
                }
                
                targetMap.put(typeId, target);
            }
            else {
                target = null;
            }
        }
        
        return(target);
    }

    /**
     * A null string returns the default without logging. Unparsable text is logged and also
     * returns the default; for example, "12a" with default -1 gives -1.
     */
    private int parseInt( String string, int defaultValue )
    {
        if (string == null)
            return(defaultValue);
        
        try {
            return(Integer.parseInt(string));
        }
        catch (Exception exception) {
            Logger.log(new StringBuffer("Could not parse integer: \"").append(string).append("\"").toString(), exception);
            return(defaultValue);
        }
    }

    /**
     * Null gives BasicResourceInfo.UNKNOWN_AUTHORS; otherwise the recorded author string is split
     * at commas by StringUtilities.
     */
    private String[] parseList( String string )
    {
        if (string == null)
            return(BasicResourceInfo.UNKNOWN_AUTHORS);
        else
            return(StringUtilities.splitString(authorString, ",", false));
    }
}
}
