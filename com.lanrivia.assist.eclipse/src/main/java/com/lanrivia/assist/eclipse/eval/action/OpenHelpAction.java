/*
 * Menu action that holds a help table-of-contents path and a topic path and, when run, asks the
 * workbench help system to display the topic. run reads the topic through getTopic, so a subclass
 * can override it to build the page shown; constructors without an image leave the image unset,
 * and the toc-and-topic one uses the help icon.
 */
package com.lanrivia.assist.eclipse.eval.action;

import com.lanrivia.assist.eclipse.CodePro;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.PlatformUI;

/**
* Action to open a help page.
*/
public class OpenHelpAction extends Action
{
	// .. the help table of contents and the path to the HTML topic.
	private String _toc;
	/**
	 * Protected, so subclasses such as ShowCodeProHelpAction read it directly.
	 */
	protected String _topic;

	public OpenHelpAction()
	{
		super();
		return;
	}

	public OpenHelpAction(String text)
	{
		super(text);
	}

	public OpenHelpAction(String text, String toc, String topic)
	{
		super(text, CodePro.getImageDescriptor("help.gif"));
		setToc(toc);
		setTopic(topic);
	}

	public OpenHelpAction(String text, ImageDescriptor image)
	{
		super(text, image);
	}

	public OpenHelpAction(String text, ImageDescriptor image, String toc, String topic)
	{
		super(text, image);
		setToc(toc);
		setTopic(topic);
	}

	public String getToc()
	{
		return _toc;
	}

	public void setToc(String toc)
	{
		_toc = toc;
	}

	public String getTopic()
	{
		return _topic;
	}

	public void setTopic(String topic)
	{
		_topic = topic;
	}

	public void run()
	{
		open(getToc(), getTopic());
		return;
	}

	public void open(String toc, String topic)
	{
		PlatformUI.getWorkbench().getHelpSystem().displayHelpResource(topic);
		return;
	}
}
