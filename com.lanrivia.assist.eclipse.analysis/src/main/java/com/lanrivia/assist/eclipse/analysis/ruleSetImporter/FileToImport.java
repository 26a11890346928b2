/*
 * Pairs a file with the ForeignRulesetReader chosen to read it and a flag saying whether its rules
 * are to be excluded rather than included. The reader is fixed at construction from the static
 * importers list, either by requested reader type or by asking each reader whether it can import
 * the file. Construction fails with CannotImportException when nothing matches, so a constructed
 * instance always has a reader. Importer keeps these in a list, reads each file through getReader,
 * and sorts the rules into include or exclude sets by isExclusive.
 */
package com.lanrivia.assist.eclipse.analysis.ruleSetImporter;

import java.io.File;

public class FileToImport implements Comparable {
	
	/**
	 * Order matters: both constructors keep the last matching entry, so a later reader wins when
	 * two readers match.
	 */
	private static final ForeignRulesetReader[] importers = {
		FBPrefsReader.getInstance(),
		FBFilterFileReader.getInstance(),
		PMDRulesetReader.getInstance()
	};
	
	private final File file;
	private ForeignRulesetReader reader;
	private boolean exclusive;
	
	/**
	 * A reader whose type equals readerType is preferred; when none matches, including when
	 * readerType is null, the constructor falls back to canImport just as the one-argument
	 * constructor does.
	 */
	public FileToImport(File f, String readerType) throws CannotImportException {
		file = f;
		exclusive = false;
		for(int i=0; i<FileToImport.importers.length; i++) {
			if(FileToImport.importers[i].getReaderType().equals(readerType)) reader = FileToImport.importers[i];
		}
		if(reader == null) {
			for(int i=0; i<FileToImport.importers.length; i++) {
				if(FileToImport.importers[i].canImport(file))	 reader = FileToImport.importers[i];
			}
		}
		if(reader==null) {
			throw new CannotImportException("No known way to import "+file);
		}
	}
	
	public FileToImport(File f) throws CannotImportException {
		file = f;
		exclusive = false;
		for(int i=0; i<FileToImport.importers.length; i++) {
			if(FileToImport.importers[i].canImport(file))	 reader = FileToImport.importers[i];
		}
		if(reader==null) {
			throw new CannotImportException("No known way to import "+file);
		}
	}
	
	/**
	 * Compares one concatenated string of reader type, path and flag, so entries group by reader
	 * type first, then by path, and only then by flag.
	 */
	public int compareTo(Object o) {
		String fullComparisonThis = getReaderType()+getFile()+isExclusive();
		String fullComparisonThat = ((FileToImport) o).getReaderType()
					+((FileToImport) o).getFile()+((FileToImport) o).isExclusive();
		return fullComparisonThis.compareTo(fullComparisonThat);
	}
	
	public File getFile() {
		return file;
	}

	public ForeignRulesetReader getReader() {
		return reader;
	}

	public String getReaderType() {
		return reader.getReaderType();
	}

	public boolean isExclusive() {
		return exclusive;
	}

	public void setExclusive(boolean exclusive) {
		this.exclusive = exclusive;
	}
	
	/**
	 * Ignores the exclusive flag, unlike compareTo; hashCode uses the same two fields, so the two
	 * stay consistent.
	 */
	public boolean equals(Object other){
		if(!(other instanceof FileToImport)){
			return false;
		}
		FileToImport otherFti = (FileToImport) other;

		if(otherFti.getFile().equals(getFile())
				&&
			otherFti.getReaderType().equals(getReaderType())){
			return true;
		}
		
		return false;
	}

	public int hashCode(){
		return getFile().hashCode()<<5^getReaderType().hashCode();
	}
	
	public String getSuggestedName(){
		return reader.getSuggestedName(file);
	}
	
	public String toString(){
		StringBuffer sb = new StringBuffer();
		if(exclusive) sb.append("exclusive \t");	
		else sb.append("inclusive \t");
		sb.append(getReaderType());
		sb.append(" \t");
		sb.append(file.getAbsolutePath());
		return sb.toString();
	}
}
