package com.lanrivia.assist.eclipse.analysis.ant.task;

import com.lanrivia.assist.eclipse.core.util.PrintStringWriter;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;

/**
 * This class serves as abstract base class (a mixin in disguise) for ANT elements that require SMTP functionality.
 */
public abstract class AbstractMailElement
{
	private Task task;

	private String smtpHost;

	private int smtpPort;

	private String username;

	private String password;

	private String from;

	// ///////////////////////////////////////////////////////////////////////////
	// Initialization
	// ///////////////////////////////////////////////////////////////////////////

	/**
	 * Default ctor.
	 * 
	 * @param task the task with which this is associated
	 */
	public AbstractMailElement(Task task)
	{
		this.task = task;
		// Defaults are read from project properties at construction, and setters called later by
		// Ant override them. An absent host property gives localhost.
		smtpHost = task.getProject().getProperty("codepro.mail.smtpHost");
		if (smtpHost == null)
		{
			smtpHost = "localhost";
		}
		String portNumber = task.getProject().getProperty("codepro.mail.smtpPort");
		if (portNumber == null)
		{
			smtpPort = 25;
		}
		else
		{
			try
			{
				// A non-numeric port logs an error and falls back to 25 instead of failing. The
				// range is not checked, so "70000" is accepted.
				smtpPort = Integer.parseInt(portNumber);
			}
			catch (NumberFormatException e)
			{
				log("Invalid port number in property codepro.mail.smtpPort (" + portNumber + ")", Project.MSG_ERR);
				smtpPort = 25;
			}
		}
		username = task.getProject().getProperty("codepro.mail.username");
		password = task.getProject().getProperty("codepro.mail.password");
		from = task.getProject().getProperty("codepro.mail.from");
	}

	// ///////////////////////////////////////////////////////////////////////////
	// Ant Realted
	// ///////////////////////////////////////////////////////////////////////////

	/**
	 * Return the task with which this is associated.
	 * 
	 * @return the task with which this is associated
	 */
	public Task getTask()
	{
		return task;
	}

	/**
	 * Return the name of this element as it should appear in error messages (used by derivatives).
	 * 
	 * @return the name of this element as it should appear in error messages
	 */
	public abstract String getElementName();

	// ///////////////////////////////////////////////////////////////////////////
	// Attribute accessors
	// ///////////////////////////////////////////////////////////////////////////

	/**
	 * Return the SMTP host name.
	 * 
	 * @return the SMTP host name
	 */
	public String getSMTPHost()
	{
		return smtpHost;
	}

	/**
	 * Set the SMTP host name.
	 * 
	 * @param smtpHost the SMTP host name
	 */
	public void setSMTPHost(String smtpHost)
	{
		this.smtpHost = smtpHost;
	}

	/**
	 * Return the SMTP port number; default is 25.
	 * 
	 * @return the SMTP port number; default is 25
	 */
	public int getSMTPPort()
	{
		return smtpPort;
	}

	/**
	 * Set the SMTP port number.
	 * 
	 * @param smtpPort the SMTP port number
	 */
	public void setSMTPPort(int smtpPort)
	{
		this.smtpPort = smtpPort;
	}

	/**
	 * Return the SMTP username.
	 * 
	 * @return the SMTP username
	 */
	public String getUsername()
	{
		return username;
	}

	/**
	 * Set the SMTP username.
	 * 
	 * @param username the SMTP username
	 */
	public void setUsername(String username)
	{
		this.username = username;
	}

	/**
	 * Return the SMTP password.
	 * 
	 * @return the SMTP password
	 */
	public String getPassword()
	{
		return password;
	}

	/**
	 * Set the SMTP password.
	 * 
	 * @param password the SMTP password
	 */
	public void setPassword(String password)
	{
		this.password = password;
	}

	/**
	 * Return the mail from address.
	 * 
	 * @return the mail from address
	 */
	public String getFrom()
	{
		return from;
	}

	/**
	 * Set the mail from address.
	 * 
	 * @param from the mail from address
	 */
	public void setFrom(String from)
	{
		this.from = from;
	}

	// ///////////////////////////////////////////////////////////////////////////
	// Logging
	// ///////////////////////////////////////////////////////////////////////////

	/**
	 * Validate the attribute values of this element; throw BuildException if error found.
	 */
	protected void validate()
	{
		// Only the credentials and the from address are checked, because host and port always hold
		// a value from the defaults.
		if (username == null)
		{
			throw new BuildException(getElementName() + " element must specify a username");
		}
		if (password == null)
		{
			throw new BuildException(getElementName() + " element must specify a password");
		}
		if (from == null)
		{
			throw new BuildException(getElementName() + " element must specify a from address");
		}
	}

	/**
	 * Log the values of this element.
	 * 
	 * @param level the nesting level; nest level for this element is one greater than the value specified
	 */
	public void logElement(int level)
	{
		// Child values are indented one tab deeper than the element name.
		String indent = getIndent(level + 1);
		log(getIndent(level) + getElementName(), Project.MSG_VERBOSE);
		log(indent + "smtpHost " + getSMTPHost(), Project.MSG_VERBOSE);
		log(indent + "smtpPort " + getSMTPPort(), Project.MSG_VERBOSE);
		// The password is deliberately not among the logged values.
		log(indent + "username " + getUsername(), Project.MSG_VERBOSE);
		log(indent + "from " + getFrom(), Project.MSG_VERBOSE);
	}

	/**
	 * Log the specified message through the task at the specified msgLevel.
	 * 
	 * @param message the message to be logged
	 * @param msgLevel the message level
	 */
	protected void log(String message, int msgLevel)
	{
		task.log(message, msgLevel);
	}

	/**
	 * Log the specified message and the stack trace of the specified throwable at the specified msgLevel.
	 * 
	 * @param message the message to be logged
	 * @param throwable the throwable to be logged
	 * @param msgLevel the message level
	 */
	protected void log(String message, Throwable throwable, int msgLevel)
	{
		PrintStringWriter writer = new PrintStringWriter();
		writer.println(message);
		// A blank line separates the message from the stack trace.
		writer.println();
		throwable.printStackTrace(writer);
		task.log(writer.toString(), msgLevel);
	}

	/**
	 * Return a string consisting of the specified number of tabs.
	 * 
	 * @param level the number of tabs
	 * @return the indent string
	 */
	protected String getIndent(int level)
	{
		StringBuffer buf = new StringBuffer();
		// A level of zero or less gives an empty string. For example, 2 gives two tabs.
		for (int i = 0; i < level; i += 1)
		{
			buf.append('\t');
		}
		return buf.toString();
	}
}
