/*
 * Contract each rule-file reader meets: it says whether it can read a file, reads the file's rules
 * into a set of descriptors while reporting to the collector, and names its reader type.
 */
package com.lanrivia.assist.eclipse.analysis.ruleSetImporter;

import com.lanrivia.assist.eclipse.analysis.ruleSetImporter.logger.ImportResultCollector;
import com.lanrivia.jlib.xml.XMLException;

import java.io.File;
import java.io.IOException;
import java.util.Set;

public interface ForeignRulesetReader {
	
	public Set getForeignRuleDescriptorsIn(File f, ImportResultCollector irc)
			throws ImporterInternalException, XMLException, IOException, InvalidFileException;
	
	public boolean canImport(File f);
	
	public String getBugPrefix();
	
	/**
	 * FileToImport matches this against a requested type, and that class's equals and ordering use
	 * it.
	 */
	public String getReaderType();

	public String getSuggestedName(File f);
}
