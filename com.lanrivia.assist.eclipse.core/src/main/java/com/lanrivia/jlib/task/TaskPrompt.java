/*
 * Describes how a persistent task prompts before running: how many seconds to wait, and whether to
 * run on its own when the wait ends. It converts to and from a "Prompt" XML element, and a missing
 * element reads back as the shared NEVER prompt.
 */
package com.lanrivia.jlib.task;

import com.lanrivia.eclipse.debug.Logger;
import com.lanrivia.jlib.util.JLibUtils;
import com.lanrivia.jlib.xml.XMLElement;
import com.lanrivia.jlib.xml.XMLException;
import com.lanrivia.jlib.xml.XMLResolver;

public class TaskPrompt extends JLibUtils implements PersistentTaskConstants {
	
	/**
	 * Same settings as WAIT_UNTIL_RESPONSE, but toXML returns null, which fromXML maps back to
	 * NEVER.
	 */
	public static final TaskPrompt NEVER = new TaskPrompt(0, false) {
		public XMLElement toXML() {
			return null;
		}
	};
	
	public static final TaskPrompt WAIT_UNTIL_RESPONSE = new TaskPrompt(0, false);
	
	private int _secondsToWait;
	private boolean _autoExecute;
	
	public TaskPrompt(int secondsToWait, boolean autoExecute) {
		// Negative waits are clamped to 0. Auto-execution needs a positive wait: (0, true) ends up
		// with autoExecute false.
		_secondsToWait = secondsToWait > 0 ? secondsToWait : 0;
		_autoExecute = autoExecute && secondsToWait > 0;
	}
	
	public int getSecondsToWait() {
		return _secondsToWait;
	}
	
	public boolean getAutoExecute() {
		return _autoExecute;
	}
	
	public XMLElement toXML() {
		XMLElement elem = new XMLElement("Prompt");
		elem.setValue("seconds", getSecondsToWait(), 0);
		elem.setValue("autoExecute", getAutoExecute(), false);
		return elem;
	}
	
	/**
	 * A bad "seconds" value logs and falls back to NEVER. Seconds 0 with autoExecute false reuses
	 * WAIT_UNTIL_RESPONSE. Seconds 0 with autoExecute true still builds a new prompt, and the
	 * constructor turns its autoExecute off.
	 */
	public static TaskPrompt fromXML(XMLElement element, XMLResolver resolver) {
		if (element == null) return NEVER;
		int seconds;
		try {
			seconds = element.getIntValue("seconds", 0);
		} catch (XMLException ex) {
			Logger.log(ex.getMessage(), ex);
			return NEVER;
		}
		boolean autoExecute = element.getBooleanValueEnsured("autoExecute", false);
		if (seconds == 0 && ! autoExecute) return WAIT_UNTIL_RESPONSE;
		return new TaskPrompt(seconds, autoExecute);
	}

}
