package com.lanrivia.eclipse.startup;

/**
 * IStartupUI instances are notified when the UI (workbench) has started.
 * 
 * 
 * @see StartupUIManager#notifyAfterUIStarted(IStartupUI)
 */
public interface IStartupUI {
	/**
	 * Notifies the listener that the UI (workbench) has started up.
	 *
	 * <p>
	 * The notification occurs in the UI thread.
	 * </p>
	 * 
	 * @see StartupUIManager#notifyAfterUIStarted
	 */
	void startupUI();
}
