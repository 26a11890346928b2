/*
 * Help menu action preset to the audit rules details page of the plugin's documentation.
 */
package com.lanrivia.assist.eclipse.eval.action;

/**
 * An action to show the audit rules help page
 */
public class ShowCodeProHelpAuditRulesAction extends OpenHelpAction
{
	private static final String CODEPRO_TOC = "/com.lanrivia.assist.eclipse/doc_toc.xml";
	/**
	 * The topic is a help resource path: plugin id first, then the page's path inside that plugin.
	 */
	private static final String CODEPRO_TOPIC = "/com.lanrivia.assist.eclipse/doc/features/audit/audit_details.html";

	public ShowCodeProHelpAuditRulesAction()
	{
		super("&Help", CODEPRO_TOC, CODEPRO_TOPIC);
		setId("com.lanrivia.codepro.menu.showCodeProHelpAuditRules");
		return;
	}
}
