package com.lanrivia.assist.eclipse.analysis.ui.audit.scheduler;

/**
 * The AuditOperationPanelListener interface should be implemented by anyone who
 * wants to be notified of changes to the audit operation panel.
 */
public interface AuditOperationPanelListener
{
	/**
	 * Notification that the page complete state has changed.
	 * <p>
	 * @param newPageComplete 
	 *            the new page complete state
	 */
	public void setPageComplete(boolean newPageComplete);
	
	/**
	 * Notification that the error message has changed.
	 * <p>
	 * @param errorMessage 
	 *            the new error message
	 */
	public void setErrorMessage(String errorMessage);
}
