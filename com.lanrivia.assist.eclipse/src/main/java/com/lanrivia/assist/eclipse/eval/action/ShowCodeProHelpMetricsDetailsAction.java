/*
 * Help menu action preset to the metrics details page of the plugin's documentation; the &Help
 * label makes H its mnemonic.
 */
package com.lanrivia.assist.eclipse.eval.action;

public class ShowCodeProHelpMetricsDetailsAction extends OpenHelpAction
{
	private static final String CODEPRO_TOC = "/com.lanrivia.assist.eclipse/doc_toc.xml";
	private static final String CODEPRO_TOPIC = "/com.lanrivia.assist.eclipse/doc/features/metrics_details.html";

	public ShowCodeProHelpMetricsDetailsAction()
	{
		super("&Help", CODEPRO_TOC, CODEPRO_TOPIC);
		setId("com.lanrivia.codepro.menu.showCodeProHelpMetricsDetails");
		return;
	}
}
