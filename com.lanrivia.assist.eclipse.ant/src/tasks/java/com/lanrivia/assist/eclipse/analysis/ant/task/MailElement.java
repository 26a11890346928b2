package com.lanrivia.assist.eclipse.analysis.ant.task;

import com.lanrivia.eclipse.mail.core.MailMessage;

import java.io.File;

import javax.mail.MessagingException;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;

/**
 * A mail element in an Ant task.
 */
public class MailElement extends AbstractMailElement {
	
	private String toList;
	private String subject;
	private String message;

	/**
	 * Instantiate a new MailElement.
	 * 
	 * @param task the Ant task containing this element
	 */
	public MailElement(Task task) {
		super(task);
	}
	
	/**
	 * Get the name of this element.
	 * 
	 * @return <code>mail</code>
	 */
	public String getElementName() {
		return "mail";
	}
	
	/**
	 * Set a comma-separated list of e-mail addresses to send
	 * this mail to.
	 * 
	 * @param toList a comma-separated list of e-mail addresses 
	 */
	public void setToList(String toList) {
		this.toList = toList;
	}
	
	/**
	 * Set the subject of this mail.
	 * 
	 * @param subject the subject of this mail
	 */
	public void setSubject(String subject) {
		this.subject = subject;
	}
	
	/**
	 * Set the default message of this mail, used only if no message has been set.
	 * 
	 * @param message the default message of this mail
	 */
	public void setDefaultMessage(String message) {
		// A message set explicitly is never replaced, whichever of the two setters runs first.
		if (this.message == null)
			this.message = message;
	}
	
	/**
	 * Set the message of this mail.
	 * 
	 * @param message the message of this mail
	 */
	public void setMessage(String message) {
		this.message = message;
	}
	
	/**
	 * Mail a file to the to address.
	 * 
	 * @param file the file to be mailed
	 * @param fileName the name under which the file is attached
	 * @exception MessagingException if there was any failure trying to send the email
	 */
	public void mailFile(File file, String fileName) throws MessagingException {
		// Validation runs before any connection is built, so a missing to list fails with a
		// BuildException and nothing is sent.
		validate();

		MailMessage mailMessage = new MailMessage(getSMTPHost(), getSMTPPort(), getUsername(), getPassword());
		mailMessage.setFrom(getFrom());
		// The whole comma-separated list is passed as one string.
		mailMessage.addTo(toList);
		mailMessage.setSubject(subject);
		mailMessage.addText(message);
		mailMessage.addAttachment(file, fileName);
		mailMessage.send();
	}
	
	/**
	 * Validate the attributes and nested elements of this element.
	 */
	protected void validate() {
		super.validate();
		if (toList == null)
			throw new BuildException(getElementName() + " element must specify a to list");
	}
	
	/**
	 * Log the details of this element.
	 * 
	 * @param depth the indent depth at which to log this element
	 */
	public void logElement(int depth) {
		// Attributes are indented one level below the header that the superclass logs at this
		// depth.
		String indent = getIndent(depth + 1);

		super.logElement(depth);
		log(indent + "toList " + toList, Project.MSG_VERBOSE);
		log(indent + "subject " + subject, Project.MSG_VERBOSE);
		log(indent + "message " + message, Project.MSG_VERBOSE);
	}
}
