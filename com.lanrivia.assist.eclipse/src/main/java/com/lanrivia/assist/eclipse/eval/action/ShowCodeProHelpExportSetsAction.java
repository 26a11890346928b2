/*
 * Help menu action preset to the export set page of the plugin's documentation.
 */
package com.lanrivia.assist.eclipse.eval.action;

/**
 * An action to show the export sets help page
 */
public class ShowCodeProHelpExportSetsAction extends OpenHelpAction
{
	private static final String CODEPRO_TOC = "/com.lanrivia.assist.eclipse/doc_toc.xml";
	/**
	 * Same plugin-relative form as the other help topics: plugin id, then the page's path.
	 */
	private static final String CODEPRO_TOPIC = "/com.lanrivia.assist.eclipse/doc/features/export/export_set.html";

	public ShowCodeProHelpExportSetsAction()
	{
		super("&Help", CODEPRO_TOC, CODEPRO_TOPIC);
		setId("com.lanrivia.codepro.menu.showCodeProHelpExportSets");
		return;
	}
}
