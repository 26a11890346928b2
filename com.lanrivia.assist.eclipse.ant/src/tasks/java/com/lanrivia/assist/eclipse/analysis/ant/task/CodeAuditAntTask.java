package com.lanrivia.assist.eclipse.analysis.ant.task;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditEngine;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditManager;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRuleSet;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRuleSetImporter;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationSet;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItemSet;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItemSetList;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisSpecification;
import com.lanrivia.assist.eclipse.analysis.engine.filter.AnalysisResourceFilter;
import com.lanrivia.assist.eclipse.analysis.general.storage.StorageLocation;
import com.lanrivia.assist.eclipse.analysis.util.ASTParsingUtilities;
import com.lanrivia.eclipse.analysis.utilities.StringUtilities;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * An Ant Task performing a code audit operation.  The results of the operation are written
 * by the nested report elements and can be published through Ant properties.
 */
public class CodeAuditAntTask extends AbstractAdvisorAntTask {


  private String auditRuleSetName;
  private File auditRuleSetFile;
  private StorageLocation location;
  private String resultProperty = null;
  private String violationCountProperty = null;
  /**
   * Indexed by severity as the violation set counts them: 0 low, 1 medium, 2 high. Flags are set
   * only by threshold parsing and are cleared all at once when the threshold value is invalid.
   */
  private boolean[] includedSeverities = new boolean[3]; // true iff severity is included in threshold
  /**
   * A negative value means no threshold check. A parsed negative value such as "high>-1" also
   * disables the check.
   */
  private int violationCountThreshold = -1; // count of violations must exceed this value
  private String exceededThresholdProperty;
  /**
   * Stays null unless an implicit-report attribute setter runs. If it stays null, exportResult
   * writes nothing for it.
   */
  private CodeAuditReportElement implicitReportElement; // created lazily when relevant attribute is seen
  private ArrayList reportElements = new ArrayList();
  private ArrayList seriesReportElements = new ArrayList();
  private ArrayList mailAuthorsElements = new ArrayList();
  private String sourceLevel = null;
  private boolean oneRuleAtATime = false;




/**
 * Gets the storage location.
 */
public StorageLocation getStorageLocation() {
  return location;
}


/**
 * Sets the audit rule set name.  If not set and no audit rule set file is
 * specified, the default rule set is used.
 * @param ruleSet audit rule set name
* @ej.interface
 */
public void setAuditRuleSetName(String ruleSet)
{
	this.auditRuleSetName = ruleSet;
}


/**
 * Sets the audit rule set file.  If a rule set name is also given, the set with that name
 * is taken from the file, otherwise the first set in the file is used.
 * @param ruleSetFile audit rule set file
* @ej.interface
 */
public void setAuditRuleSetFile(File ruleSetFile)
{
	this.auditRuleSetFile = ruleSetFile;
}


/**
 * Sets the storage location from the given designator.  An invalid designator
 * is logged and ignored.
 * @param designator storage location designator
* @ej.interface
 */
public void setStorageLocation(String designator)
{

	try {
		// On an invalid designator the previous location is kept (initially null), and that
		// location is passed to the analysis.
		this.location = AuditManager.getInstance().getStorageManager().fromDesignator(designator);
	} catch (IllegalArgumentException e) {
		this.log(e.getMessage(), Project.MSG_WARN);
	}

}


/**
 * Creates code audit report from the nested <code>report</code> element.
 * @return the nested element
* @ej.interface
 */
public CodeAuditReportElement createReport()
{
	// Ant calls this once per nested report element. All of them are exported in declaration
	// order, after the implicit report.
	CodeAuditReportElement element = new CodeAuditReportElement(this);
	reportElements.add(element);
	return element;
}


/**
 * Creates series code audit report from the nested <code>seriesReport</code> element.
 * @return the nested element
* @ej.interface
 */
public CodeAuditSeriesReportElement createSeriesReport()
{
	CodeAuditSeriesReportElement element = new CodeAuditSeriesReportElement(this);
	seriesReportElements.add(element);
	return element;
}


/**
 * Creates the nested <code>mailAuthors</code> element.
 * @return the nested element
* @ej.interface
 */
public CodeAuditMailAuthorsElement createMailAuthors()
{
	CodeAuditMailAuthorsElement element = new CodeAuditMailAuthorsElement(this);
	mailAuthorsElements.add(element);
	return element;
}


/**
 * Sets the prefix of the properties receiving the analysis result.  Suffixes such as
 * ".violationCount.total" are appended to form the property names for the number of
 * violations of each severity, the total number of violations and the number of analyzed resources.
 * @param resultProperty property name
* @ej.interface
 */
public void setResultProperty(String resultProperty)
{
	this.resultProperty = resultProperty;
}


/**
 * Sets the prefix of the properties receiving the code audit violation counts
 * (".total", ".high", ".medium" and ".low" are appended).
 * @param violationCountProperty property name
* @ej.interface
 */
public void setViolationCountProperty(String violationCountProperty)
{
	this.violationCountProperty = violationCountProperty;
}


/**
 * Sets the code audit violation threshold.
 * If the number of violations exceeds the threshold, the Ant operation will fail with a build exception,
 * unless a <code>exceededThresholdProperty</code> attribute is also specified.
 * @param thresholdString code audit threshold, e.g., "high+medium>100"
* @ej.interface
 */
public void setViolationCountThreshold(String thresholdString)
{

	// look for '>'
	int gtOffset = thresholdString.indexOf('>');
	// Without '>' nothing is changed, so any earlier threshold stays in effect.
	if (gtOffset < 0) {
		this.log("Missing '>' in threshold attribute: attribute ignored", Project.MSG_WARN);
		return;
	}

	// look for severity specifications
	// -- sample: high+medium>10
	String[] severityKeywords = StringUtilities.splitString(thresholdString, 0, gtOffset, "+", true, true);

	// unpack severity specifications
	boolean has_severity = false;
	// For example, "high+medium>10" sets flags 2 and 1, so the build fails only when high plus
	// medium exceeds 10. Ten passes and eleven fails. Unknown keywords are skipped, but the valid
	// ones still count.
	for (int i = 0; i < severityKeywords.length; i++) {
		if (severityKeywords[i].equals("high")) {
			has_severity = true;
			includedSeverities[AuditRule.HIGH_SEVERITY] = true;
		} else if (severityKeywords[i].equals("medium")) {
			has_severity = true;
			includedSeverities[AuditRule.MEDIUM_SEVERITY] = true;
		} else if (severityKeywords[i].equals("low")) {
			has_severity = true;
			includedSeverities[AuditRule.LOW_SEVERITY] = true;
		} else {
			this.log("Invalid severity " + severityKeywords[i] + " in threshold attribute: severity ignored", Project.MSG_WARN);
		}
	}
	
	// The flags are unchanged here, since no keyword was recognised.
	if (!has_severity) {
		this.log("No severities specified in threshold attribute: attribute ignored", Project.MSG_WARN);
		return;
	}

	// look for threshold value
	// -- sample: 10
	String thresholdValueString = thresholdString.substring(gtOffset+1).trim();

	try {
		this.violationCountThreshold = Integer.parseInt(thresholdValueString);
	} catch(NumberFormatException e) {
		this.log("Invalid threshold " + thresholdValueString + " in threshold attribute: attribute ignored", Project.MSG_WARN);
		// Clears every flag, including ones set by earlier calls, so no partial selection survives
		// a bad value. The threshold field keeps its previous value.
		Arrays.fill(includedSeverities, false);
		return;
	}
}


/**
 * Sets the property to set to "true" if the code audit threshold was exceeded.  When set,
 * exceeding the threshold no longer throws a build error.
 * @param property property name
* @ej.interface
 */
public void setExceededThresholdProperty(String property)
{
	exceededThresholdProperty = property;
}


/**
 * Sets the report result file of the implicit report element.
 * @param resultFile result file
* @ej.interface
 */
public void setResultFile(File resultFile)
{
	// Any of the implicit-report setters creates that report, and it is exported before the nested
	// reports.
	this.getImplicitReportElement().setFile(resultFile);
}


/**
 * Sets the ID of the result format of the implicit report element.
 * @param formatId result format
* @ej.interface
 */
public void setResultFormat(String formatId)
{
	this.getImplicitReportElement().setFormat(formatId);
}


/**
 * Sets the ID of the grouping method of the implicit report element.
 * @param groupById group by identifier
* @ej.interface
 */
public void setGroupBy(String groupById)
{
	this.getImplicitReportElement().setGroupBy(groupById);
}


/**
 * Sets the filter to apply to the implicit report element.
 * @param levels filter string
* @ej.interface
 */
public void setReportFilter(String levels) {
	this.getImplicitReportElement().setFilter(levels);
}


/**
 * Sets whether the implicit report should show recommendations.
 * @param showRecommendations show recommendations
* @ej.interface
 */
public void setReportShowRecommendations(boolean showRecommendations) {
	this.getImplicitReportElement().setShowRecommendations(showRecommendations);
}


/**
 * Sets whether the implicit report should show severities.
 * @param showSeverities show severities
* @ej.interface
 */
public void setReportShowSeverities(boolean showSeverities) {
	this.getImplicitReportElement().setShowSeverities(showSeverities);
}


/**
 * Sets the Java language source level used when parsing the analyzed resources.
 * @param level
* @ej.interface
 */
public void setSource(String level) {
	this.sourceLevel = level;
}


/**
 * Performs analysis one audit rule at a time.
 * @param oneRuleAtATime
* @ej.interface
 */
public void setOneRuleAtATime(boolean oneRuleAtATime) {
	this.oneRuleAtATime = oneRuleAtATime;
}


/**
 * Returns the name of the task replacing this one.
 */
protected String getReplacementAntTaskName() {
  return "instantiations.audit";
}


/*
 * @see AbstractAdvisorAntTask#logOperation
 */
public void logOperation() {
	super.logOperation();

	if(auditRuleSetName != null) {
		this.log("\taudit rule set named " + auditRuleSetName, org.apache.tools.ant.Project.MSG_VERBOSE);
	}

	if(location != null) {
		this.log("\tstorage location " + location, org.apache.tools.ant.Project.MSG_VERBOSE);
	}

	int reportsCount = reportElements.size();
	for (int i = 0; i < reportsCount; i++) {
		CodeAuditReportElement reportElement = (CodeAuditReportElement) reportElements.get(i);
		reportElement.logElement(1);
	}
  
	int seriesReportsCount = seriesReportElements.size();
	for (int i = 0; i < seriesReportsCount; i++) {
		CodeAuditSeriesReportElement seriesReportElement = (CodeAuditSeriesReportElement) seriesReportElements.get(i);
		seriesReportElement.logElement(1);
	}

	int mailAuthorsCount = mailAuthorsElements.size();
	for (int i = 0; i < mailAuthorsCount; i++) {
		CodeAuditMailAuthorsElement potentialMailAuthorsElement = (CodeAuditMailAuthorsElement) mailAuthorsElements.get(i);
		potentialMailAuthorsElement.logElement(1);
	}
}


/*
 * Execute the analysis operation.
 */
protected void executeOperation() {
  
	AuditManager manager = AuditManager.getInstance();

	// process input arguments
	IResource[] resources = this.getRootResources();
	this.logResources(resources, org.apache.tools.ant.Project.MSG_VERBOSE);

	// validate rule classpath
	AbstractAdvisorAntTask.ValidationResult validationResult = this.validateResources(resources);
	// Projects with an invalid classpath are dropped and the audit continues on the remaining
	// resources. The build still fails later, after the results are exported and the properties
	// are set.
	if (validationResult.hasInvalidProjects()) {
		this.logProjects(validationResult.getInvalidProjects(), org.apache.tools.ant.Project.MSG_VERBOSE);
		if (validationResult.hasValidResources()) {
			resources = validationResult.getValidResources();
		} else {
			throw new BuildException("Invalid classpath: could not find java.lang.Object");
		}
	}


	AnalysisResourceFilter filter = manager.getDefaultResourceFilter();
	  
	this.log("\tdefault filter = " + filter, org.apache.tools.ant.Project.MSG_VERBOSE);
  
	AuditRuleSet auditRuleSet = (AuditRuleSet) this.determineAuditRuleSet();
  
	AnalysisSpecification[] analysisSpecs = manager.createAnalyses(resources, auditRuleSet, filter);
	this.logAnalyses(analysisSpecs, org.apache.tools.ant.Project.MSG_VERBOSE);

	IProgressMonitor monitor = getLoggingProgressMonitor();

	AuditViolationSet violationSet;
	// Rule-by-rule mode runs one analysis per enabled rule and combines their results. It ignores
	// the source attribute.
	if (oneRuleAtATime) {
		Runtime runtime = Runtime.getRuntime();
		// Collects garbage before each reading so the logged figures reflect memory still held.
		runtime.gc();
		this.log("Memory: " + runtime.totalMemory() + "," + runtime.freeMemory(), org.apache.tools.ant.Project.MSG_VERBOSE);
		AuditRule[] rules = getEnabledAuditRules(auditRuleSet);
		AuditViolationSet[] ruleViolationSets = new AuditViolationSet[rules.length];
	  
		try {
			// Disables every originally enabled rule so that only rules[i] is active in each pass.
			// The inner finally turns it off again even if its analysis fails.
			setEnabled(rules, false);
			for (int i = 0; i < rules.length; i++) {
				try {
					rules[i].setEnabled(true);
					ruleViolationSets[i] = (AuditViolationSet)AuditEngine.getInstance().performAnalysis(this.getTaskName(), analysisSpecs, location, monitor);
					runtime.gc();
					this.log("Memory: " + runtime.totalMemory() + "," + runtime.freeMemory(), org.apache.tools.ant.Project.MSG_VERBOSE);
				} finally {
					rules[i].setEnabled(false);
				}
			}
		} finally {
			// Re-enables exactly the rules that were enabled on entry, even after a failure. Rules
			// disabled at the start are not in the array and stay disabled.
			setEnabled(rules, true);
		}
		
		runtime.gc();
		this.log("Memory: " + runtime.totalMemory() + "," + runtime.freeMemory(), org.apache.tools.ant.Project.MSG_VERBOSE);
		violationSet = AuditViolationSet.from(ruleViolationSets);
	} else {
		// SourceLevel is a static shared by all parsing, so the previous value is restored in
		// finally even when the analysis throws.
		String savedMiningSourceLevel = ASTParsingUtilities.SourceLevel;
		try {
			// analyze with the requested source level, restoring the previous one afterwards
			if (this.sourceLevel != null) ASTParsingUtilities.SourceLevel = this.sourceLevel;
			violationSet = (AuditViolationSet)AuditEngine.getInstance().performAnalysis(this.getTaskName(), analysisSpecs, location, monitor);
		} finally {
			ASTParsingUtilities.SourceLevel = savedMiningSourceLevel;
		}
	}

	this.exportResult(violationSet);

	int reportsCount = reportElements.size();
	for (int i = 0; i < reportsCount; i++) {
		CodeAuditReportElement reportElement = (CodeAuditReportElement) reportElements.get(i);
		reportElement.exportResult(violationSet);
	}

	int seriesReportsCount = seriesReportElements.size();
	for (int i = 0; i < seriesReportsCount; i++) {
		CodeAuditSeriesReportElement seriesReportElement = (CodeAuditSeriesReportElement) seriesReportElements.get(i);
		seriesReportElement.exportResult();
	}

	int mailAuthorsCount = mailAuthorsElements.size();
	for (int i = 0; i < mailAuthorsCount; i++) {
		CodeAuditMailAuthorsElement potentialMailAuthorsElement = (CodeAuditMailAuthorsElement) mailAuthorsElements.get(i);
		potentialMailAuthorsElement.mailAuthors(violationSet);
	}

	// Severity indices match includedSeverities: 2 high, 1 medium, 0 low.
	int highCount = violationSet.getViolationCount(AuditRule.HIGH_SEVERITY);
	int mediumCount = violationSet.getViolationCount(AuditRule.MEDIUM_SEVERITY);
	int lowCount = violationSet.getViolationCount(AuditRule.LOW_SEVERITY);

	if (this.violationCountProperty != null) {
		// For example, 3 high, 5 medium and 2 low give a total of 10.
		this.getProject().setProperty(violationCountProperty + ".total", Integer.toString(highCount + mediumCount + lowCount));
		this.getProject().setProperty(violationCountProperty + ".high", Integer.toString(highCount));
		this.getProject().setProperty(violationCountProperty + ".medium", Integer.toString(mediumCount));
		this.getProject().setProperty(violationCountProperty + ".low", Integer.toString(lowCount));
    }

	if (this.resultProperty != null) {
		this.getProject().setProperty(resultProperty + ".violationCount.total", Integer.toString(highCount + mediumCount + lowCount));
		this.getProject().setProperty(resultProperty + ".violationCount.high", Integer.toString(highCount));
		this.getProject().setProperty(resultProperty + ".violationCount.medium", Integer.toString(mediumCount));
		this.getProject().setProperty(resultProperty + ".violationCount.low", Integer.toString(lowCount));
		// Only resultProperty also gets the analyzed resource count and, below, the
		// exceededThreshold flag.
		this.getProject().setProperty(resultProperty + ".resourceCount.total", Integer.toString(violationSet.getAnalyzedResourcesCount()));
    }

	// Raised only now, so that reports, mail and properties from the valid resources are produced
	// first. It also preempts the threshold check.
	if (validationResult.hasInvalidProjects()) {
		throw new BuildException("Invalid classpath: could not find java.lang.Object");
	}

	// check if violation count threshold was exceeded
	if (violationCountThreshold >= 0) {
		int actualViolationCount = 0;
    
		if (includedSeverities[AuditRule.HIGH_SEVERITY]) {
			actualViolationCount += highCount;
		}
    
		if (includedSeverities[AuditRule.MEDIUM_SEVERITY]) {
			actualViolationCount += mediumCount;
		}

		if (includedSeverities[AuditRule.LOW_SEVERITY]) {
			actualViolationCount += lowCount;
		}
    
		// if more than threshold violations, set error flag
		if (actualViolationCount > this.violationCountThreshold) {
			// Set before deciding whether to throw, so it is set whenever the threshold is
			// exceeded.
			if (this.resultProperty != null) {
				this.getProject().setProperty(resultProperty + ".exceededThreshold", "true");
			}
		
			// Without exceededThresholdProperty, exceeding the threshold fails the build.
			if (this.exceededThresholdProperty == null) {
				throw new BuildException("Violation count " + actualViolationCount + " exceeded threshold of " + violationCountThreshold);
			} else {
				this.getProject().setProperty(exceededThresholdProperty, "true");
			}
		}
	}
}


/**
 * Gets implicit report element, creating it if needed.
 */
private CodeAuditReportElement getImplicitReportElement() {
	if (implicitReportElement == null) {
		implicitReportElement = new CodeAuditReportElement(this);
	}
	
	return implicitReportElement;
}


/**
 * Returns the audit rule set to use.
 */
protected AnalysisItemSet determineAuditRuleSet() {
  
	AuditManager mgr = AuditManager.getInstance();
  
	// check rule set file (if set)
	AnalysisItemSetList itemList = null;
	// A rule set file that cannot be read is logged, and the lookup falls through to the workspace
	// name and then the default.
	if(auditRuleSetFile != null) {
		try {    
			itemList = new AnalysisItemSetList(this.auditRuleSetFile, AuditRuleSetImporter.getInstance());   
		} catch(Exception e) {
			this.log("Failed to read audit rule set file: " + auditRuleSetFile.getPath(), Project.MSG_WARN);
		}     
	}

	// Lookup order is: named set in the file, first set in the file, named set in the workspace,
	// then the workspace default. Once the file yields any set, a name missing from the file falls
	// back to the file's first set, not to the workspace.
	if (itemList != null) {
		// unpack rule file
		if (auditRuleSetName != null) {
			AnalysisItemSet auditRuleSet = itemList.getAnalysisItemSetNamed(auditRuleSetName);
			if(auditRuleSet == null) {
				auditRuleSet = itemList.getAllAnalysisItemSetNamed(auditRuleSetName);
			}
			if(auditRuleSet != null) {
				this.log("\taudit rule set named " + auditRuleSetName + " in " + auditRuleSetFile.getPath(), org.apache.tools.ant.Project.MSG_VERBOSE);
				return auditRuleSet;

			}
			this.log("Cannot find audit rule set named " + auditRuleSetName + " in " + auditRuleSetFile.getPath(), Project.MSG_WARN);
		}

		// try first one
		AnalysisItemSet[] allAuditRuleSets = itemList.getAllAnalysisItemSets();
		if (allAuditRuleSets.length > 0) {
			AnalysisItemSet auditRuleSet = (AnalysisItemSet) allAuditRuleSets[0];
			this.log("\taudit rule set named " + auditRuleSet.getName() + " in " + auditRuleSetFile.getPath(), org.apache.tools.ant.Project.MSG_VERBOSE);            
			return auditRuleSet;
		}
		this.log("File does not contain any audit rule sets: " + auditRuleSetFile.getPath(), Project.MSG_WARN);
	}
  
	// check rule set name (if set)
	if(auditRuleSetName != null) {    	
		// try workspace
		AnalysisItemSet auditRuleSet = mgr.getAnalysisItemSetNamed(auditRuleSetName);
		if(auditRuleSet != null) {    
			this.log("\taudit rule set named " + auditRuleSetName + " in the workspace", org.apache.tools.ant.Project.MSG_VERBOSE);
			return auditRuleSet;

		}     
		this.log("Cannot find audit rule set named " + auditRuleSetName + " in the workspace", Project.MSG_WARN);
	}
  
	// try default
	AnalysisItemSet auditRuleSet = mgr.getDefaultAnalysisItemSet();
	this.log("\tdefault audit rule set = " + auditRuleSet.getName() + " in the workspace", org.apache.tools.ant.Project.MSG_VERBOSE);
	return auditRuleSet;
}
  

/**
 * Generates the implicit report output.
 * @param violationSet audit violation result
 */
protected void exportResult(AuditViolationSet violationSet)
{
	if (this.implicitReportElement != null) {
		this.implicitReportElement.exportResult(violationSet);
	}
}


/**
 * Returns list of enabled audit rules.
 */
private AuditRule[] getEnabledAuditRules(AuditRuleSet auditRuleSet) {

  ArrayList list = new ArrayList();

  // Every item is cast to AuditRule. Only enabled ones are returned, which is what lets
  // setEnabled(rules, true) restore the original state.
  AnalysisItem[] analysisItems = auditRuleSet.getAnalysisItems();
  for (int i = 0; i < analysisItems.length; i++) {
    AuditRule rule = (AuditRule) analysisItems[i];
    if (rule.isEnabled()) list.add(rule);
  }

  return (AuditRule[]) list.toArray(new AuditRule[list.size()]);
}


/**
 * Sets the enablement of the given audit rules.
 */
private void setEnabled(AuditRule[] rules, boolean value) {

  for (int i = 0; i < rules.length; i++) {
    rules[i].setEnabled(value);
  }

}


}
