/*
 * Abstract base for spell-check rules on property files, reporting at low severity by default. It
 * keeps a list of exclusion patterns in the preference store, caches it after the first read, and
 * isExcluded tests words against it only while the ignore-patterns flag is on.
 */
package com.lanrivia.eclipse.analysis.spelling.audit.rule;

import com.lanrivia.assist.eclipse.analysis.audit.rule.PropertyFileAuditRule;
import com.lanrivia.eclipse.analysis.spelling.audit.util.ExclusionPattern;
import com.lanrivia.eclipse.analysis.spelling.audit.util.SpellingUtilities;
import com.lanrivia.eclipse.analysis.utilities.StringUtilities;

public abstract class SpellCheckPropertyAuditRule extends
        PropertyFileAuditRule implements ISpellCheckAuditRule {

    /**
     * Null until getExclusionPatterns first loads the preference. setExcludedWords replaces it.
     */
    protected ExclusionPattern[] exclusionPatterns;

    /**
     * Defaults to true and is read from the store on each call.
     */
    public boolean getIgnoreWordsMatchingPattern() {
        String preferenceName = getPreferenceIdentifier()
            + ".ignoreWordsMatchingPatterns";
        getPreferenceStore().setDefault(preferenceName, true);
        return getPreferenceStore().getBoolean(preferenceName);
    }

    public void setIgnoreWordsMatchingPattern(boolean ignore) {
        String preferenceName
            = getPreferenceIdentifier() + ".ignoreWordsMatchingPatterns";
        getPreferenceStore().setValue(preferenceName, ignore);
    }

    /**
     * The default value is the default patterns converted by SpellingUtilities.toString. The
     * stored string is split on "," and each piece becomes a new ExclusionPattern.
     */
    public ExclusionPattern[] getExclusionPatterns() {
        if (exclusionPatterns == null) {
            String preferenceName
                = getPreferenceIdentifier() + ".exclusionPatterns";
            getPreferenceStore().setDefault(preferenceName,
                SpellingUtilities.toString(getDefaultExclusionPatterns()));
            String value = getPreferenceStore().getString(preferenceName);
            if (value.length() != 0) {
                String[] info = StringUtilities.splitString(value, ",", true);
                exclusionPatterns = new ExclusionPattern[info.length];
                for (int i = 0; i < info.length; i++)
                    exclusionPatterns[i] = new ExclusionPattern(info[i]);
            } else
                exclusionPatterns = EMPTY_PATTERNS;
        }
        return exclusionPatterns;
    }

    public ExclusionPattern[] getDefaultExclusionPatterns() {
        return SpellingUtilities.getDefaultExclusionPatterns();
    }

    /**
     * Stores the converted string and caches the caller's array itself.
     */
    public void setExcludedWords(ExclusionPattern[] patterns) {
        String preferenceName
            = getPreferenceIdentifier() + ".exclusionPatterns";
        getPreferenceStore().setValue(preferenceName, SpellingUtilities.toString(
            patterns));
        exclusionPatterns = patterns;
    }

    public int getDefaultSeverity() {
        return LOW_SEVERITY;
    }

    /**
     * When the flag is off the patterns are never loaded. Otherwise the first matching pattern
     * returns true.
     */
    public boolean isExcluded(String word) {
        if (getIgnoreWordsMatchingPattern()) {
            ExclusionPattern[] patterns = getExclusionPatterns();
            for (int i = 0; i < patterns.length; i++)
                if (patterns[i].matches(word))
                    return true;
            return false;
        } else
            return false;
    }
}
