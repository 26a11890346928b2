/*
 * Shared factory for ProjectItem. It makes an item from any object that yields an IProject,
 * rebuilds one from the name stored by ProjectItem.getItemName, and supplies the
 * "project"/"projects" wording for counts.
 */
package com.lanrivia.eclipse.analysis.similarcode.requests.items;

import com.lanrivia.eclipse.analysis.similarcode.requests.AnalysisItem;
import com.lanrivia.eclipse.analysis.similarcode.requests.AnalysisItemFactory;
import com.lanrivia.eclipse.analysis.similarcode.util.ExternalizingUtils;
import com.lanrivia.util.EnglishNumericFormatter;
import com.lanrivia.util.NumericFormatter;

import org.eclipse.core.resources.IProject;

public class ProjectItemFactory extends AnalysisItemFactory {

	public static final ProjectItemFactory INSTANCE = new ProjectItemFactory();

	private static final EnglishNumericFormatter DESCRIPTION_FORMATTER = new EnglishNumericFormatter(
			"project", "projects");

	public NumericFormatter getDescriptionFormatter() {
		return DESCRIPTION_FORMATTER;
	}

	/**
	 * Returns null for objects that yield no IProject.
	 */
	public AnalysisItem createItem(Object object) {
		Object casted;
		if ((casted = getCastedOrAdapted(object, IProject.class)) != null)
			return new ProjectItem((IProject) casted);
		else {
			return null;
		}
	}

	/**
	 * The resolved resource is cast to IProject, so the name has to come from a project, not from
	 * a file or a folder.
	 */
	public AnalysisItem createItemByName(String itemName) {
		return new ProjectItem((IProject) ExternalizingUtils.stringToResource(itemName));
	}

	public String getTypeName() {
		return "project";
	}

}
