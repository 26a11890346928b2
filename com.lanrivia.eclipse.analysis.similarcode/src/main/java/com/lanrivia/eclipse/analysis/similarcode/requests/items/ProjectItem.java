/*
 * Wraps one workspace project as an analysis item, shown by the project's name. The project
 * resource is passed whole to FileListBuilder.addResource when files are gathered.
 */
package com.lanrivia.eclipse.analysis.similarcode.requests.items;

import com.lanrivia.eclipse.analysis.similarcode.requests.AnalysisItem;
import com.lanrivia.eclipse.analysis.similarcode.requests.AnalysisItemFactory;
import com.lanrivia.eclipse.analysis.similarcode.requests.FileListBuilder;
import com.lanrivia.eclipse.analysis.similarcode.util.ExternalizingUtils;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

public class ProjectItem extends AnalysisItem {

	private final IProject project;

	public ProjectItem(IProject project) {
		this.project = project;
	}

	public String getUserFriendlyDescription() {
		return project.getName();
	}

	public void addFilesToBuilder(FileListBuilder builder) throws CoreException {
		builder.addResource(project);
	}

	public AnalysisItemFactory getFactory() {
		return ProjectItemFactory.INSTANCE;
	}

	/**
	 * Gives the string form that ProjectItemFactory.createItemByName reads back and casts to
	 * IProject.
	 */
	public String getItemName() {
		return ExternalizingUtils.resourceToString(project);
	}

}
