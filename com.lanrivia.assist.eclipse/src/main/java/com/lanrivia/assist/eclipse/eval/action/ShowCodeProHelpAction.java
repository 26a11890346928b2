/*
 * Help menu action whose shown page is the plugin root topic with doc/analytix.html appended.
 */
package com.lanrivia.assist.eclipse.eval.action;

public class ShowCodeProHelpAction extends OpenHelpAction
{
	public static final String CODEPRO_TOC = "/com.lanrivia.assist.eclipse/doc_toc.xml";
	public static final String CODEPRO_TOPIC = "/com.lanrivia.assist.eclipse/";

	public ShowCodeProHelpAction()
	{
		super("&Help", CODEPRO_TOC, CODEPRO_TOPIC);
		this.setId("com.lanrivia.codepro.menu.showCodeProHelp");
		return;
	}

	/**
	 * run calls getTopic, so this override decides the page; setTopic changes only the prefix.
	 */
	public String getTopic()
	{
		// This gives "/com.lanrivia.assist.eclipse/doc/analytix.html"; a null _topic becomes
		// the text "null".
		return new StringBuffer(String.valueOf(_topic)).append("doc/analytix.html").toString();
	}
}
