/*
 * Keeps a fixed table mapping six standard workbench view ids to replacement view ids, built on
 * first request and shared through a static field. The reverse lookup scans that table for a
 * replacement id and answers the view it replaces.
 */
package com.lanrivia.assist.eclipse.eval.action;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.jface.action.Action;

public class SwitchToCodeProViewsAction extends Action {

	/**
	 * Stays null until getReplacementViewIdMap first runs; every access goes through that method.
	 */
	private static Map _replacementViewIdMap = null;

	public SwitchToCodeProViewsAction() {
		super("&Switch to CodePro Views");
	}

	public void run() {
	}

	public static Map getReplacementViewIdMap() {
		if (_replacementViewIdMap == null) {
			_replacementViewIdMap = new HashMap(10);
			_replacementViewIdMap.put(
				"org.eclipse.jdt.ui.PackageExplorer",
				"com.lanrivia.assist.eclipse.browsers.color.packageexplorer");
			_replacementViewIdMap.put(
				"org.eclipse.ui.views.ResourceNavigator",
				"com.lanrivia.assist.eclipse.browsers.color.resourcenavigator");
			_replacementViewIdMap.put(
				"org.eclipse.jdt.ui.ProjectsView",
				"com.lanrivia.assist.eclipse.browsers.color.projectsview");
			_replacementViewIdMap.put(
				"org.eclipse.jdt.ui.PackagesView",
				"com.lanrivia.assist.eclipse.browsers.color.packagesview");
			_replacementViewIdMap.put(
				"org.eclipse.jdt.ui.TypesView",
				"com.lanrivia.assist.eclipse.browsers.color.typesview");
			_replacementViewIdMap.put(
				"org.eclipse.jdt.ui.MembersView",
				"com.lanrivia.assist.eclipse.browsers.color.membersview");
		}
		return _replacementViewIdMap;
	}

	/** Get the ID of the view to replace with the specified new view ID. */
	public static String getViewIdToReplace(String newViewId) {
		// Linear scan comparing values with equals; for example, the id ending in color.typesview
		// yields org.eclipse.jdt.ui.TypesView. An unknown or null id finds no match and returns
		// null.
		Iterator iter = getReplacementViewIdMap().entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry)iter.next();
			if (entry.getValue().equals(newViewId)) {
				return (String)entry.getKey();
			}
		}
		return null;
	}

}
