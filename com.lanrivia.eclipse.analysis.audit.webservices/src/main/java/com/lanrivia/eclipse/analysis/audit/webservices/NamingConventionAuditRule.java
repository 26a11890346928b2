package com.lanrivia.eclipse.analysis.audit.webservices;

import com.lanrivia.assist.eclipse.analysis.audit.rule.XMLFileAuditRule;
import com.lanrivia.eclipse.analysis.utilities.StringUtilities;

import java.util.Arrays;

abstract public class NamingConventionAuditRule extends XMLFileAuditRule {

	/**
	 * The identifier of the property key under which the list of allowable
	 * service name prefixes is access.
	 */
	private static final String WORDS_LIST = ".wordsList"; //$NON-NLS-1$

	/**
	 * Assigned only by setWords; addWord reads it, so setWords must have run before addWord.
	 */
	private String[] wordList;

	//default list of service prefixes/postfixes
	public abstract String[] getDefaultServiceWords();

	/**
	 * Return the configured service words, using the default words when none
	 * are stored.
	 * 
	 * @return a copy of the configured words
	 */
	public String[] getWords() {
		String preferenceName = new StringBuffer(String.valueOf(getPreferenceIdentifier())).append(WORDS_LIST).toString();
		// The defaults are re-registered on every call, joined with ';', so a rule with no stored
		// list sees its subclass defaults.
		getPreferenceStore().setDefault(preferenceName, toString(getDefaultServiceWords()));

		String value = getPreferenceStore().getString(preferenceName);
		String[] info;
		// An empty stored string yields no words rather than the defaults.
		if (value.length() == 0)
			info = new String[0];
		else
			info = StringUtilities.splitString(value, ";", true);

		return (String[]) info.clone();
	}

	/**
	 * Sets the allowable service prefixes.
	 */
	public void setWords(String[] words) {
		String preferenceName = new StringBuffer(String.valueOf(getPreferenceIdentifier())).append(WORDS_LIST).toString();
		getPreferenceStore().setValue(preferenceName, toString(words));
		wordList = words;
	}

	/**
	 * Adds a word to the list of prefixes/postfixes.
	 * 
	 * @param signature
	 *            The word to be added.
	 */
	public void addWord(String signature) {
		final int count = wordList.length;
		String[] newWordsList = new String[count + 1];
		System.arraycopy(wordList, 0, newWordsList, 0, count);
		newWordsList[count] = signature;
		// The list is kept sorted case-insensitively after each addition, and the new list is
		// stored through setWords.
		Arrays.sort(newWordsList, String.CASE_INSENSITIVE_ORDER);
		setWords(newWordsList);
	}

	/**
	 * Generate a string with all of the prefixes in it.
	 */
	protected String toString(String[] list) {
		// Joins with ';' and no escaping, e.g. {"Entity","Business"} gives "Entity;Business" and
		// an empty array gives ""; a word containing ';' reads back as two words.
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < list.length; i++) {
			if (i > 0)
				buffer.append(';');
			buffer.append(list[i]);
		}

		return buffer.toString();
	}

	/**
	 * Trying to find if the target string starts with one of words from the
	 * word list
	 * 
	 * @param words -
	 *            get the word list
	 * @param targetString -
	 *            the string which will be checked
	 * @return boolean - true when the target string starts with one of the words
	 */
	public boolean containsWord(String[] words, String targetString) {
		// Case-sensitive and scans every word without stopping early; an empty word list gives
		// false.
		boolean flag = false;
		// start iterating through the words
		for (int i = 0; i < words.length; i++) {
			// check if the target string starts with this word
			boolean tmpFl = targetString.startsWith(words[i]);
			if (tmpFl)
				// the list contains one of given words - there is no
				// violation
				flag = true;
		}
		return flag;
	}
}
