/*
 * Loads an XML mapping file shipped in the plugin's install directory and turns it into three
 * lookup tables, from detector class, bug category and abbreviation to the rule descriptors each
 * covers. The file is located and parsed only on first use, and the resulting MapBuilder is kept
 * in a static field shared by every caller. The public lookups translate a set of names through
 * one table into a sorted set of descriptors. getAllRuleDescriptors gathers every descriptor
 * reachable from a detector.
 */
package com.lanrivia.assist.eclipse.analysis.ruleSetImporter;

import com.lanrivia.eclipse.analysis.utilities.StringUtilities;
import com.lanrivia.eclipse.util.PluginUtilities;
import com.lanrivia.eclipse.util.URLUtilities;
import com.lanrivia.jlib.xml.AbstractXMLVisitor;
import com.lanrivia.jlib.xml.XMLDocument;
import com.lanrivia.jlib.xml.XMLElement;
import com.lanrivia.jlib.xml.XMLException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class FindbugsInternalMappingReader {
	
	/**
	 * Set on the first call to getDefaultMappingFile and kept even if parsing the file later
	 * fails.
	 */
	private static File mappingFile;
	
	/**
	 * Stays null until a load succeeds, so a failed load is retried on the next lookup.
	 */
	private static MapBuilder mapBuilder;
	
	/**
	 * Visitor that fills three MapToLists as an XMLDocument accepts it; each value is a
	 * ForeignRuleDescriptor with program id "FB", so descriptors from different elements are equal
	 * whenever their bug type matches.
	 */
	public static class MapBuilder extends AbstractXMLVisitor{
		
		MapToLists categoriesToBugs;
		
		MapToLists abbrevsToBugs;
		
		MapToLists detectorsToBugs;
		
		public MapBuilder() {
			super();
			detectorsToBugs = new MapToLists();
			abbrevsToBugs = new MapToLists();
			categoriesToBugs = new MapToLists();
		}

		/**
		 * Tag names are matched case-insensitively; OrderingConstraints elements get false, and
		 * every other element gets true.
		 */
		public boolean visit(XMLElement node) {			//TODO make this use constant strings
			String tagName = node.getTagName();
			if(tagName.equalsIgnoreCase("OrderingConstraints")){
				return false;
			}
			if(tagName.equalsIgnoreCase("Detector")){
				String detectorID = node.getValue("class");
				String reports = node.getValue("reports");
				boolean hidden = node.getBooleanValueEnsured("hidden", false);
				// A Detector without a class or reports attribute, or one marked hidden,
				// contributes nothing; hidden counts as false when the attribute is absent.
				if(detectorID==null || reports ==null || hidden){
					return true;
				}
				// Example: class="X" reports="A,B" gives detectorsToBugs the entry X mapped to
				// [FB:A, FB:B].
				List reportedBugs = Arrays.asList(StringUtilities.splitString(reports, ",", true, false));
				
				Iterator it = reportedBugs.iterator();
				List frds = new ArrayList(reportedBugs.size());
				while(it.hasNext()){
					frds.add(new ForeignRuleDescriptor((String)it.next(), "FB"));
				}
				detectorsToBugs.addAll(detectorID,frds);
			}
			else{
				if(tagName.equalsIgnoreCase("BugPattern")){
					String bugID = node.getValue("type");
					String category = node.getValue("category");
					String abbrev = node.getValue("abbrev");
					// A BugPattern needs a type; its category and abbreviation are each optional,
					// and each one that is present files the same type under that key.
					if(bugID==null) return true;
					if(category!=null)categoriesToBugs.add(category, new ForeignRuleDescriptor(bugID, "FB"));
					if(abbrev!=null)abbrevsToBugs.add(abbrev, new ForeignRuleDescriptor(bugID, "FB"));
				}
			}

			return true;
		}

		public MapToLists getCategoriesToBugs() {
			return categoriesToBugs;
		}

		public MapToLists getAbbrevsToBugs() {
			return abbrevsToBugs;
		}

		public MapToLists getDetectorsToBugs() {
			return detectorsToBugs;
		}
	}
	/**
	 * Builds installDir/importerFiles/findbugs.xml from the plugin's install URL after conversion
	 * to a file URL, and wraps any IOException along the way. It is called only from the
	 * synchronized getDefaultMapBuilder.
	 */
	private static File getDefaultMappingFile() throws ImporterInternalException {
		if(mappingFile==null){
			try{
				URL installDirURL = PluginUtilities.getInstallUrl("com.lanrivia.assist.eclipse.analysis");
				String installDir = URLUtilities.toFileURL(installDirURL).getPath();
				mappingFile = new File(new File(installDir, "importerFiles"),"findbugs.xml");
			}catch(IOException e){
				throw new ImporterInternalException("Unable to read mapping file "+
						"(an error ocurred while locating the CodePro install directory: ",e);
			}
		}
		return mappingFile;
	}
	
	/**
	 * Merges every detector's list into a TreeSet, so a bug type reported by several detectors
	 * appears once; bug patterns listed under a category or abbreviation but under no detector are
	 * not included.
	 */
	public static Set getAllRuleDescriptors() throws ImporterInternalException{
		Set retVal = new TreeSet();
		MapToLists mtl = readDefaultDetectorMappings();
		Iterator it = mtl.entrySet().iterator();
		while(it.hasNext()){
			Map.Entry currentEntry = (Map.Entry)it.next();
			retVal.addAll((List)currentEntry.getValue());
		}
		return retVal;
	}
	
	public static Set getRuleDescriptorsFromDetectors(Set detectors) throws ImporterInternalException{
		return translateWithMap(detectors, readDefaultDetectorMappings());
	}
	
	public static Set getRuleDescriptorsFromAbbrevs(Set abbrevs) throws ImporterInternalException{
		return translateWithMap(abbrevs, readDefaultAbbrevMappings());
	}
	
	public static Set getRuleDescriptorsFromCategories(Set categories) throws ImporterInternalException{
		return translateWithMap(categories, readDefaultCategoryMappings());
	}
	
	/**
	 * A null input gives an empty set, names missing from the table are skipped, and elements must
	 * be Strings or the cast fails. Example: {"X","Y"} with only X mapped to [FB:A, FB:B] gives
	 * {FB:A, FB:B}.
	 */
	private static Set translateWithMap(Set toTranslate, MapToLists toUse){
		Set toReturn = new TreeSet();
		if(toTranslate==null) return toReturn;
		Iterator it = toTranslate.iterator();
		while(it.hasNext()){
			String current = (String) it.next();
			List mapsTo = toUse.get(current);
			if(mapsTo!=null) toReturn.addAll(mapsTo);
		}
		return toReturn;
	}
	
	/**
	 * Synchronized so that concurrent first calls parse the file once and all callers share the
	 * same builder.
	 */
	private static synchronized MapBuilder getDefaultMapBuilder() throws ImporterInternalException {
		if(mapBuilder==null){
			mapBuilder = readMappings(getDefaultMappingFile());
		}
		return mapBuilder;
	}
	
	private static MapBuilder readMappings(File f) throws ImporterInternalException{
		MapBuilder mb = new MapBuilder();
		XMLDocument toAnalyze;
		try {
			toAnalyze = XMLDocument.fromFile(f);
		}
		catch(FileNotFoundException e){
			throw new ImporterInternalException
					("Unable to read Findbugs mappings from file : \""+f+"\" becuse the file did not exist.",e);
		} catch (IOException e) {
			throw new ImporterInternalException
					("Unable to read Findbugs mappings from file : \""+f+"\" becuse an IOException ocurred while reading the file.",e);
		} catch (XMLException e) {
			throw new ImporterInternalException
					("Unable to read Findbugs mappings from file : \""+f+"\" becuse an XMLException ocurred while reading the file.",e);
		}
		toAnalyze.accept(mb);
		return mb;
	}
	private static MapToLists readDefaultDetectorMappings() throws ImporterInternalException{
		return getDefaultMapBuilder().getDetectorsToBugs();
	}
	private static MapToLists readDefaultCategoryMappings() throws ImporterInternalException{
		return getDefaultMapBuilder().getCategoriesToBugs();
	}
	private static MapToLists readDefaultAbbrevMappings() throws ImporterInternalException{
		return getDefaultMapBuilder().getAbbrevsToBugs();
	}
}
