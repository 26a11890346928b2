/*
 * Models the audit Ant task element, adding the rule set name and file, the result format and the
 * grouping to the shared file set and result file handling. Each value lives only in the element.
 * The format and grouping are stored as identifiers and turned back into objects on every read,
 * through AuditManager and AuditResultOrganizer.
 */
package com.lanrivia.assist.eclipse.analysis.ui.ant.model;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditManager;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditResultWriterDescriptor;
import com.lanrivia.assist.eclipse.analysis.audit.util.AuditResultOrganizer;
import com.lanrivia.jlib.xml.XMLElement;

import java.io.File;

public class CodeAuditAntModel extends AbstractAdvisorAntModel
{

	protected static final String CODE_AUDIT_TAG = "codepro.audit";
	protected static final String AUDIT_RULE_SET_FILE_TAG = "auditRuleSetFile";
	protected static final String AUDIT_RULE_SET_NAME_TAG = "auditRuleSetName";
	protected static final String GROUP_BY_TAG = "groupBy";

	
	public CodeAuditAntModel(XMLElement element)
	{
		super(element);
	}

	/**
	 * Builds a new element tagged codepro.audit and fills it through the public setters, so a
	 * model built here reads back like one edited afterwards.
	 */
	public CodeAuditAntModel( FileSetAntModel[] filesets,
							   File resultFile,
							   String auditRuleSetName,
							   File auditRuleSetFile,
							   AuditResultWriterDescriptor writerDescriptor,
							   AuditResultOrganizer organizer)
	{
		super(new XMLElement(CODE_AUDIT_TAG));
		setFilesets(filesets);
		setResultFile(resultFile);
		setAuditRuleSetName(auditRuleSetName);
		setAuditRuleSetFile(auditRuleSetFile);
		setResultFormat(writerDescriptor);
		setOrganizer(organizer);
	}



	public String getAuditRuleSetName()
	{
		return _element.getValue(AUDIT_RULE_SET_NAME_TAG);
	}
	
	
	public void setAuditRuleSetName(String name)
	{
		_element.setValue(AUDIT_RULE_SET_NAME_TAG, name);
	}
	

	public File getAuditRuleSetFile()
	{
		String pathname = _element.getValue(AUDIT_RULE_SET_FILE_TAG);
		// A missing or empty path reads back as null rather than as a File with an empty path.
		if (pathname == null || pathname.length() == 0)
			return null;
		
		return new File(pathname);
	}
	
	
	public void setAuditRuleSetFile(File file)
	{
		_element.setValue(AUDIT_RULE_SET_FILE_TAG, (file != null) ? file.getPath() : null);
	}
	

	/**
	 * Only the writer's short id is stored, so the descriptor returned is whatever AuditManager
	 * maps that id to at read time.
	 */
	public AuditResultWriterDescriptor getResultFormat()
	{
		String formatId = _element.getValue(RESULT_FORMAT_TAG);
		return AuditManager.getInstance().getAuditResultWriterDescriptor(formatId);
	}
	
	
	public void setResultFormat(AuditResultWriterDescriptor writerDescriptor)
	{
		_element.setValue(RESULT_FORMAT_TAG, (writerDescriptor != null) ? writerDescriptor.getShortId() : null);
	}
	

	/**
	 * The organizer is stored by name and looked up again by that name on each call.
	 */
	public AuditResultOrganizer getOrganizer()
	{
		String groupById = _element.getValue(GROUP_BY_TAG);
		return AuditResultOrganizer.getOrganizerNamed(groupById);
	}
	
	
	public void setOrganizer(AuditResultOrganizer organizer)
	{
		_element.setValue(GROUP_BY_TAG, (organizer != null) ? organizer.getName() : null);
	}
	
	
}
