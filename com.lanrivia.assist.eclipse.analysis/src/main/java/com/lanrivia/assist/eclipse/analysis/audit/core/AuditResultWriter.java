package com.lanrivia.assist.eclipse.analysis.audit.core;

import com.lanrivia.assist.eclipse.analysis.audit.util.AuditResultGroup;

import java.io.Writer;

/**
 * Interface to be implemented by classes that write the results of an audit to a 
 * stream, e.g. HTML, XML, etc...
 */

public interface AuditResultWriter {

	/**
	 * Assign the <code>Writer</code> to receive the result of this writer.
	 * 
	 * @param	writer							The destination of the output.
	 */
	public void setWriter(Writer writer);
	
	/**
	 * Method called to allow a writer to write a header before any of the selected
	 * <code>AuditViolationSet</code> is written.
	 * 
	 * @param	violationSet					The results that will be written.
	 */
	public void writeHeader(AuditViolationSet violationSet);
	
	/**
	 * Method called to write the table of contents after the header and before 
	 * writing any section of the audit results.
	 * 
	 * @param groups							The list of groups that will be written. 
	 */
	public void writeTableOfContents(AuditResultGroup[] groups);

	/**
	 * Method called to allow a writer to write a header before a section.
	 * 
	 * @param	group							The group being represented by this section.
	 * @param	groupNumber						A one relative group number (i.e. first = 1).
	 * @param	totalGroups						The total number of groups being written.
	 * @param	numberOfTargets					The number of targets to be represented.
	 */
	public void writeGroupHeader(AuditResultGroup group, int groupNumber, int totalGroups, int numberOfTargets);
	
	/** 
	 * Method called to represent a single audit violation in the group being written.
	 * 
	 * @param	violation						The individual violation being represented.
	 * @param	recommendationNumber			The index of this violation within the violations to be written. 
	 */
	public void writeViolation(AuditViolation violation, int recommendationNumber);
	
	/**
	 * Method called to allow a writer to write a footer after a section.
	 * 
	 * @param	group							The group being represented by this section.
	 * @param	groupNumber						A one relative group number (i.e. first = 1).
	 * @param	totalGroups						The total number of groups being written.
	 */
	public void writeGroupFooter(AuditResultGroup group, int groupNumber, int totalGroups);
	
	/**
	 * Method called to allow a writer to write a footer after the last section is 
	 * written.
	 * 
	 * @param	violationSet					The results that will be written.
	 */
	public void writeFooter(AuditViolationSet violationSet);

}
