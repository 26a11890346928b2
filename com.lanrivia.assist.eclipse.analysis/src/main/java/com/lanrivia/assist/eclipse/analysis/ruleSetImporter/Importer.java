/*
 * Collects the files to import and turns them into one audit rule set. performImport reads each
 * file through its reader into an include set or an exclude set. It then subtracts the exclusions,
 * maps the remaining foreign rules through RuleMapper, and builds the set with RulesetBuilder.
 * Problems are gathered in the result collector, which is replaced at the start of each import.
 * The built rule set is cached for getRuleset.
 */
package com.lanrivia.assist.eclipse.analysis.ruleSetImporter;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRuleSet;
import com.lanrivia.assist.eclipse.analysis.ruleSetImporter.logger.FileProblem;
import com.lanrivia.assist.eclipse.analysis.ruleSetImporter.logger.ImportResultCollector;
import com.lanrivia.eclipse.analysis.utilities.FileUtilities;
import com.lanrivia.jlib.xml.XMLException;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;

public class Importer {
	
	public static final String MESSAGE = "Message: Please note that this importer is in the early stages of development.\n" +
	"If you see ways that it could be improved upon, please contact CodePro support.\n"+
	"Some PMD and Findbugs rules may not be implemented in CodePro yet.\n" +
	"If there are particular rules you would like us to implement, please contact us and let us know.";
	
	/**
	 * FileToImport entries in insertion order, with no two equal under FileToImport.equals; that
	 * order decides which suggested name wins.
	 */
	private ArrayList filesToImport;
	
	private String rulesetName;
	
	/**
	 * Replaced by a fresh collector on each performImport, so it only describes the latest run.
	 */
	private ImportResultCollector results;
	
	private AuditRuleSet newRuleset;
	
	public static final ForeignRulesetReader[] importers = {
		FBPrefsReader.getInstance(),
		PMDRulesetReader.getInstance(),
		FBFilterFileReader.getInstance()
	};
	
	public Importer(){
		this.filesToImport = new ArrayList();
		this.results = new ImportResultCollector();
	}
	
	public List getSuggestedNames(){
		List suggestions = new ArrayList(filesToImport.size());
		Iterator it = filesToImport.iterator();
		while(it.hasNext()){
			String currentName = ((FileToImport) it.next()).getSuggestedName();
			if(currentName!=null) suggestions.add(currentName);
		}
		return suggestions;
	}
	
	public void setName(String name){
		rulesetName = name;
	}
	
	/**
	 * The first call with no name set stores the suggested name, so files added later do not
	 * change it; the default text is returned but never stored, so a later call tries the
	 * suggestion again.
	 */
	public String getName(){
		if(rulesetName==null){
			rulesetName = getSuggestedName();
		}
		if(rulesetName==null) return "Imported Audit Rule Set";
		return rulesetName;
	}
	
	/**
	 * Returns null only when the list is empty or when no reader suggests a name and no file has a
	 * non-empty base name.
	 */
	private String getSuggestedName(){
		//Prefer names suggested by the readers, then fall back to file base names
		int count = filesToImport.size();
		for(int i=0; i<count; i++){
			String suggestedName = ((FileToImport)filesToImport.get(i)).getSuggestedName();
			if(suggestedName!=null) return suggestedName;
		}
		for(int i=0; i<count; i++){
			String suggestedName = FileUtilities.getBaseName(((FileToImport)filesToImport.get(i)).getFile());
			if(suggestedName!=null && suggestedName.length()>0) return suggestedName;
		}
		return null;
	}
	
	public void addFile(File f) throws CannotImportException {
		addFileToImport(new FileToImport(f));
	}
	
	/**
	 * contains compares only file and reader type, so adding the same file again with a different
	 * exclusive flag is ignored and the first flag stays.
	 */
	public void addFileToImport(FileToImport fti) {
		if(!filesToImport.contains(fti)){
			filesToImport.add(fti);
		}
	}
	
	public void removeFileToImport(FileToImport fti){
		filesToImport.remove(fti);
	}
	
	/**
	 * Returns the live list; changes made through it skip the duplicate check.
	 */
	public List getFilesToImport(){
		return filesToImport;
	}
	
	public AuditRuleSet performImport() 
			throws ImporterInternalException {
		return performImport(new NullProgressMonitor());
	}
	
	/**
	 * Progress is split 50, 40 and 10 units over reading the files, mapping the rules and building
	 * the set.
	 */
	public AuditRuleSet performImport(IProgressMonitor monitor) 
			throws ImporterInternalException {
		results = new ImportResultCollector();
		Set includedForeignRules = new TreeSet();
		Set excludedForeignRules = new TreeSet();
		
		monitor.beginTask("Importing rules", 100);
		
		IProgressMonitor readFilesMon = new SubProgressMonitor(monitor, 50, SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK);
		readFilesMon.beginTask("Reading files", filesToImport.size());
		boolean hasInclusiveFBSet = false;
		boolean hasExclusiveFBSet = false;
		try{
			Iterator it = filesToImport.iterator();
			hasInclusiveFBSet = false;
			while(it.hasNext()){
				FileToImport fti = (FileToImport)it.next();
				readFilesMon.subTask(fti.getFile().getName());
				// An XMLException, IOException or InvalidFileException from one file is logged as
				// a FileProblem and the loop moves on to the next file; an
				// ImporterInternalException from a reader ends the whole import.
				try {
					if(fti.isExclusive()) {
						excludedForeignRules.addAll(
							(fti.getReader().getForeignRuleDescriptorsIn(fti.getFile(), results)));
						if(fti.getReader() instanceof FBFilterFileReader){
							hasExclusiveFBSet = true;
						}
					}
					else {
						includedForeignRules.addAll(
							fti.getReader().getForeignRuleDescriptorsIn(fti.getFile(), results));
						if(fti.getReader() instanceof FBPrefsReader || fti.getReader() instanceof FBFilterFileReader){
							hasInclusiveFBSet = true;
						}
					}
				}catch (XMLException e) {
					results.addImportProblem(new FileProblem(fti.getFile(), e.getMessage()));
				}catch(IOException e){
					results.addImportProblem(new FileProblem(fti.getFile(), e.getMessage()));
				}catch(InvalidFileException e){
					results.addImportProblem(new FileProblem(fti.getFile(), e.getMessage()));
				}
				readFilesMon.worked(1);
			}
		}finally{
			readFilesMon.done();
		}
		// Example: a single exclusive FBFilterFileReader file listing FB:A, with no inclusive FB
		// file, yields every detector-mapped FB descriptor except FB:A. Without this step the
		// exclusion would have nothing to subtract from.
		if(!hasInclusiveFBSet && hasExclusiveFBSet){
			includedForeignRules.addAll(FindbugsInternalMappingReader.getAllRuleDescriptors());
		}
		// Exclusions are applied only after all files are read, so file order does not matter;
		// matching uses descriptor keys and ignores properties.
		includedForeignRules.removeAll(excludedForeignRules);
		IProgressMonitor convertRulesMon = new SubProgressMonitor(monitor, 40, SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK);
		Set contribs;
		try {
		   contribs = RuleMapper.getInstance().getContributions(includedForeignRules, results, convertRulesMon);
		} finally {
		   convertRulesMon.done();
		}
		IProgressMonitor buildSetMon = new SubProgressMonitor(monitor, 10, SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK);
		buildSetMon.beginTask("Building ruleset", 1);
		try {
		   // rulesetName is passed as it stands, not through getName, so the suggested and default
		   // names apply only if getName ran earlier.
		   newRuleset = RulesetBuilder.buildRuleSet(rulesetName , contribs);
		} finally {
		   buildSetMon.done();
		}
		return newRuleset;
	}
	
	public ImportResultCollector getImportResults(){
		return results;
	}
	
	public AuditRuleSet getRuleset(){
		return newRuleset;
	}
	
	/**
	 * Lists each file in the form given by FileToImport.toString, then the results of the last
	 * import.
	 */
	public void writeToLog(PrintWriter pw){
		pw.println("*** CodePro rule set importer ***");
		pw.println();
		pw.println(MESSAGE);
		pw.println();
		pw.println("Imported files:");
		Iterator it = filesToImport.iterator();
		while(it.hasNext()){
			pw.println("\t"+it.next());
		}
		results.writeToLog(pw);
	}
}
