/*
 * Reports imports whose order breaks a group-then-alphabetical rule. Each import name is placed in
 * the group of the first prefix it starts with, and groups must appear in prefix order. Within a
 * group, names must not decrease under String.compareTo. The prefixes come either from the JDT UI
 * import-order preference, which is the default choice, or from a custom list kept in this rule's
 * preference store and cached in a field. The auditor compares only neighbouring imports and flags
 * the later one of each bad pair.
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.analysis.util.ASTNodeUtilities;
import com.lanrivia.assist.eclipse.core.admin.SettingsUtils;
import com.lanrivia.eclipse.analysis.utilities.StringUtilities;

import java.util.List;

import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.ImportDeclaration;

/**
 * Checks for imports listed in improper order.
 */
public class ImportOrderAuditRule
	extends CompilationUnitAuditRule {

/**
 * This caches the custom prefix list. It stays null until getPrefixes first reads the store, and
 * setPrefixes replaces it.
 */
protected String [] prefixes;

protected static final String USE_DEFAULT_PREFIXES_PREFERENCE_SUFFIX = ".useDefaultPrefixes";
protected static final String PREFIXES_PREFERENCE_SUFFIX = ".prefixes";
/**
 * This fallback is used when the JDT UI import-order preference has no value. It is
 * semicolon-separated like that preference.
 */
protected static final String DEFAULT_DEFAULT_PREFIXES = "java;javax;org;com";

public boolean getUseDefaultPrefixes() {
	String preferenceName = getPreferenceIdentifier() + USE_DEFAULT_PREFIXES_PREFERENCE_SUFFIX;
	// The default is registered before the read, so a store holding no value yields true.
	getPreferenceStore().setDefault(preferenceName, true);
	return getPreferenceStore().getBoolean(preferenceName);
}

public void setUseDefaultPrefixes(boolean useDefaultPrefixes) {
	String preferenceName = getPreferenceIdentifier() + USE_DEFAULT_PREFIXES_PREFERENCE_SUFFIX;
	getPreferenceStore().setValue(preferenceName, useDefaultPrefixes);
}

public String [] getPrefixes() {
	if (this.prefixes == null) {
		String preferenceName = getPreferenceIdentifier() + PREFIXES_PREFERENCE_SUFFIX;
		// The custom list is stored comma-separated, and its default is the JDT-derived list
		// joined with commas. An empty stored string gives zero prefixes, which puts every name in
		// group 0 and leaves a plain alphabetical check.
		getPreferenceStore().setDefault(preferenceName, StringUtilities.mergeStrings(getDefaultPrefixes(), ","));
		String preferenceValue = getPreferenceStore().getString(preferenceName);
		if (preferenceValue.length() == 0) {
			this.prefixes = new String [ 0 ];
		} else {
			this.prefixes = StringUtilities.splitString(preferenceValue, ",", true);
		}
	}
	return this.prefixes;	
}

public String [] getDefaultPrefixes() {
	String preferenceValue =
		SettingsUtils.getPreferenceValue
			("org.eclipse.jdt.ui",						//	plugin
			 "org.eclipse.jdt.ui.importorder",			//	preference key
			 DEFAULT_DEFAULT_PREFIXES);
	return StringUtilities.splitString(preferenceValue, ";", true);		
}

public void setPrefixes(String [] somePrefixes) {
	String preferenceName = getPreferenceIdentifier() + PREFIXES_PREFERENCE_SUFFIX;
	getPreferenceStore().setValue(preferenceName, StringUtilities.mergeStrings(somePrefixes, ","));
	// Both the store and the cache are updated, so later calls to getPrefixes return this array
	// without reading the store again.
	this.prefixes = somePrefixes;
}

public boolean isEnabledByDefault() {
	return true;
}

public Analyzer createAnalyzer(AnalysisContext context) {
	return new ImportOrderCodeAuditor(this, context, this);
}

public static class ImportOrderCodeAuditor
		extends AbstractCodeAuditor {

	final ImportOrderAuditRule rule;

public ImportOrderCodeAuditor(
		ImportOrderAuditRule ___rule,
		AnalysisContext context,
		AnalysisItem parent) {
	super(context, parent);
	this.rule = ___rule;
}

public boolean visit(CompilationUnit node) {
	List imports = node.imports();
	int count = imports.size();
	// With zero or one import there is no pair to compare.
	if (count < 2) {
		return true;
	}
	String [] prefixes;
	// Default prefixes are read again for every unit, while custom prefixes come from the rule's
	// cache.
	if (this.rule.getUseDefaultPrefixes()) {
		prefixes = this.rule.getDefaultPrefixes();
	} else {
		prefixes = this.rule.getPrefixes();
	}
	ImportDeclaration previousImport = (ImportDeclaration) imports.get(0);
	String previousName = ASTNodeUtilities.toString(previousImport.getName());
	// Only adjacent pairs are compared. For the order a, c, b, only b is flagged, and its message
	// names c as the previous import.
	for (int i = 1; i < count; ++i) {
		ImportDeclaration currentImport = (ImportDeclaration) imports.get(i);
		String currentName = ASTNodeUtilities.toString(currentImport.getName());
		if (! correctOrder(previousName, currentName, prefixes)) {
			int startIndex = currentImport.getStartPosition();
			int endIndex = startIndex + currentImport.getLength();
			AuditViolationImpl violation =
				new AuditViolationImpl
					("com.lanrivia.assist.eclipse.audit.importOrder.wrongOrder",
					 getContext(),
					 startIndex,
					 endIndex,
					 new String[] { previousName, currentName });
			addViolation(violation);
		}
		previousImport = currentImport;
		previousName = currentName;
	}
	return true;
}

protected boolean correctOrder(String name1, String name2, String [] prefixes) {
	int id1 = groupIdFor(name1, prefixes);
	int id2 = groupIdFor(name2, prefixes);
	// Group index decides first, and the case-sensitive compareTo only breaks ties. Equal names
	// count as ordered. With "java;javax;org;com", "com.a.B" (group 3) followed by "org.x.Y"
	// (group 2) returns false.
	if (id1 < id2) {
		return true;
	} else if (id1 > id2) {
		return false;
	} else if (name1.compareTo(name2) <= 0) {
		return true;
	} else {
		return false;
	}
}

protected int groupIdFor(String name, String [] prefixes) {
	for (int i = 0; i < prefixes.length; ++i) {
		// The first matching prefix wins, using plain startsWith with no period check. With "java"
		// listed before "javax", "javax.swing.JList" lands in group 0. It then sorts after
		// "java.util.List" because '.' is less than 'x' at index 4.
		if (name.startsWith(prefixes[i])) {
			return i;
		}
	}
	// Names matching no prefix form a last group after all the others.
	return prefixes.length;
}

}	//	End of ImportOrderCodeAuditor class

}	//	End of ImportOrderAuditRule class
