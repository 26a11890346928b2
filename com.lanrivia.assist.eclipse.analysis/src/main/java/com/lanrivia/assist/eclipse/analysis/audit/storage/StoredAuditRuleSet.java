/*
 * Keeps an AuditRuleSet as a preference XML file. createData parses the file into an
 * AnalysisItemSetList and returns the first AuditRuleSet found in it. saveData wraps the held rule
 * set in a one-element list and writes it out as preference XML. Failures while loading or saving
 * are logged rather than thrown, and only createCopy raises a StorageException.
 */
package com.lanrivia.assist.eclipse.analysis.audit.storage;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRuleSet;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRuleSetImporter;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItemSet;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItemSetList;
import com.lanrivia.assist.eclipse.analysis.general.storage.StorageException;
import com.lanrivia.assist.eclipse.analysis.general.storage.StorageLocation;
import com.lanrivia.assist.eclipse.analysis.general.storage.StoredItem;
import com.lanrivia.eclipse.analysis.utilities.FileUtilities;
import com.lanrivia.eclipse.debug.Logger;
import com.lanrivia.jlib.xml.XMLDocument;
import com.lanrivia.jlib.xml.XMLElement;

import java.io.File;

public class StoredAuditRuleSet extends StoredItem {
	/**
	 * Caches the AuditRuleSet class, which is looked up by name the first time hasDataOfType runs.
	 */
	static Class auditRuleSetClass;
	
	public StoredAuditRuleSet(StorageLocation location, File file) {
		super(location, file);
	}
	
	protected StoredAuditRuleSet(StorageLocation location, File file, Object data) {
		super(location, file, data);
	}

	/**
	 * The test is on the requested type, so AuditRuleSet or any of its supertypes, such as Object,
	 * gives true.
	 */
	public boolean hasDataOfType(Class dataType) {
		Class current = auditRuleSetClass;
		if (current == null) {
			try {
				current = Class.forName("com.lanrivia.assist.eclipse.analysis.audit.core.AuditRuleSet");
			} catch (ClassNotFoundException e) {
				// A missing class is rethrown as an Error, so this method declares no checked
				// exception.
				throw new NoClassDefFoundError(e.getMessage());
			}
		      
			auditRuleSetClass = current;
		}
		return dataType.isAssignableFrom(current);
	}

	public void saveData() {
		final AuditRuleSet ruleSet = (AuditRuleSet) getDataOrNull();		

		// Nothing is written when no rule set is held, and the file stays as it was.
		if (ruleSet == null) {
			return;
		}
	
		try {
			final AnalysisItemSetList analysisSetList = 
				new AnalysisItemSetList(new AnalysisItemSet[] {ruleSet});
			
			XMLElement primaryElement = analysisSetList.asPreferenceXML(AuditRuleSetImporter.getInstance(), false, false);
			XMLDocument doc = new XMLDocument();
			doc.addChild(primaryElement);

			final File file = getFile();
			// Parent directories are created first, so the save still works if the location
			// directory is gone.
			file.getParentFile().mkdirs();
			
			doc.saveToFile(file);
		} catch (Exception e) {
			Logger.log("Could not save audit rule set", e);
		}
	}

	public StoredItem[] getRequiredItems() {
		return EMPTY_ITEM_LIST;
	}

	protected Object createData() {
		try {			
			final File file = getFile();

			final AnalysisItemSetList analysisSetList = 
				new AnalysisItemSetList(
						file.getAbsolutePath(), 
						AuditRuleSetImporter.getInstance(),
						XMLDocument.fromFile(getFile()).getPrimaryElement());
 
			final AnalysisItemSet[] sets = analysisSetList.getAllAnalysisItemSets();
			
			// Returns the first AuditRuleSet in file order and skips any other kind of set; null
			// is returned when there is none.
			for (int i = 0; i < sets.length; i++) {
				// the instanceof takes care of checking for null
				if (sets[i] instanceof AuditRuleSet) {
					return sets[i];
				}
			}					
		} catch (Exception e) {
			Logger.log("Could not import audit rule set", e);
		}
		return null;			
	}

	protected String computeName() {
		Object data = getData();
		
		if (data instanceof AuditRuleSet) {
			return ((AuditRuleSet) data).getName();
		}
		
		return null;
	}

	protected StoredItem createCopy(StorageLocation location) throws StorageException {
		final File destination = new File(location.getDirectory(), getFile().getName());

		// A file of the same name at the destination is not overwritten, and the new item reads
		// that existing file.
		if (destination.exists()) {
			return new StoredAuditRuleSet(location, destination);
		}
		
		try {
			FileUtilities.create(destination);
			FileUtilities.copyFile(getFile(), destination);
			return new StoredAuditRuleSet(location, destination);
		} catch (Exception e) {
			// Any failure while creating or copying the file becomes a StorageException naming
			// both the source path and the target location.
			throw new StorageException("Could not copy " + getFile().getAbsolutePath() + " to " + location, e);
		}		
	}
}
