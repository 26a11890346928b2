/*
 * Keeps a list of string prefixes in one preference, stored as a single semicolon-joined string
 * under the rule's preference identifier plus ".prefixList". getPrefixes reads the store on first
 * use and caches the array in prefixList. setPrefixes and addPrefix write the store and replace
 * that cache. containPrefix tests a string against the cached list.
 */
package com.lanrivia.eclipse.analysis.audit.webservices;

import com.lanrivia.assist.eclipse.analysis.audit.rule.XMLFileAuditRule;
import com.lanrivia.eclipse.analysis.utilities.StringUtilities;

import java.util.Arrays;

/**
 * Audit rule that keeps a list of prefixes in its preferences
 */
public abstract class AuditRuleWithStringList extends XMLFileAuditRule
{
	private static final String[] DEFAULT_PREFIXES = new String[0];
	private static final String PREFIXES_LIST = ".prefixList";
	/**
	 * Null until the first getPrefixes or setPrefixes call; after that getPrefixes returns this
	 * array without reading the store again.
	 */
	private String[] prefixList;

	/**
	 * @return the list of prefixes
	 */
	public String[] getPrefixes()
	{
		if (this.prefixList == null)
		{
			// The preferences could be null, so set them up with the defaults
			String preferenceName = getPreferenceIdentifier() + PREFIXES_LIST;
			// The registered default is what getString returns when nothing was saved; with the
			// empty default array that is an empty string.
			getPreferenceStore().setDefault(preferenceName, toString(getDefaultPreffixes()));
			String value = getPreferenceStore().getString(preferenceName);
			if (value.length() == 0)
			{
				this.prefixList = new String[0];
			}
			else
			{
				String[] info = StringUtilities.splitString(value, ";", true);
				this.prefixList = (String[]) info.clone();
			}
		}

		return this.prefixList;
	}

	private String toString(String[] prefixes)
	{
		StringBuffer buffer = new StringBuffer();
		// A ';' goes only between items, so {"a","b"} gives "a;b".
		for (int i = 0; i < prefixes.length; i++)
		{
			if (i > 0)
				buffer.append(';');
			buffer.append(prefixes[i]);
		}
		return buffer.toString();
	}

	public String[] getDefaultPreffixes()
	{
		return DEFAULT_PREFIXES;
	}

	public void setPrefixes(String[] prefixes)
	{
		// Change the preference
		String preferenceName = getPreferenceIdentifier() + PREFIXES_LIST;
		getPreferenceStore().setValue(preferenceName, toString(prefixes));
		this.prefixList = prefixes;
	}

	public void addPrefix(String signature)
	{
		// Change the preference
		String[] oldPrefixes = getPrefixes();
		int count = oldPrefixes.length;
		String[] newPrefixes = new String[count + 1];
		System.arraycopy(oldPrefixes, 0, newPrefixes, 0, count);

		newPrefixes[count] = signature;
		// The sort runs case-insensitively, e.g. {"b","C"} plus "a" becomes {"a","b","C"}.
		Arrays.sort(newPrefixes, String.CASE_INSENSITIVE_ORDER);

		setPrefixes(newPrefixes);
	}
	public boolean getRequiresParameters()
	{
		return true;
	}
	
	public boolean containPrefix(String targetString) {
		
		String[] prefixes = getPrefixes();
		for (int i = 0; i < prefixes.length; i++) {
			// Returns on the first prefix that begins the target; an empty list gives false.
			if (targetString.startsWith(prefixes[i])) {
				return true;
			}
		}
		return false;
	}

}
