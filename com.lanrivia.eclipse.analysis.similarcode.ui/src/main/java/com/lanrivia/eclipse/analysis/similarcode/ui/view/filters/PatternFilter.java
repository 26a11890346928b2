/*
 * Viewer filter that hides elements whose label text matches a wildcard pattern. The text comes
 * from the label provider that the callback returns on each select call. A StringMatcher is
 * rebuilt each time the pattern is set, and both setters fire a settings-changed event.
 */
package com.lanrivia.eclipse.analysis.similarcode.ui.view.filters;

import com.lanrivia.eclipse.analysis.similarcode.ui.view.FilterManagerCallback;
import com.lanrivia.eclipse.analysis.similarcode.ui.view.SimilarCodeBaseLabelProvider;
import org.eclipse.core.text.StringMatcher;

import org.eclipse.jface.viewers.Viewer;

public class PatternFilter extends ConfigurableFilter {
        private String pattern = "";
        /**
         * Stays null until setPattern is first called, and while it is null nothing matches.
         */
        private StringMatcher stringMatcher;
        private boolean enabled = true;
        private final FilterManagerCallback callback;

        public PatternFilter(FilterManagerCallback patternFilterCallback) {
                this.callback = patternFilterCallback;
        }

        public boolean select(Viewer viewer, Object parentElement, Object element) {
                if (!enabled)
                        return true;
                SimilarCodeBaseLabelProvider labelProvider = this.callback.getLabelProvider();
                String text = labelProvider.getTextForPatternFilter(element);
                return !matches(text);
        }

        public void setPattern(String pattern) {
                this.pattern = pattern;
                // The two false arguments make matching case-sensitive and treat * and ? as
                // wildcards.
                this.stringMatcher = new StringMatcher(pattern, false, false);
                fireSettingsChanged();
        }

        public String getPattern() {
                return pattern;
        }

        private boolean matches(String candidate) {
                if (stringMatcher == null)
                        return false;
                // A blank pattern such as "  " matches nothing, so an enabled filter with no real
                // pattern hides nothing.
                if (pattern.trim().length() == 0)
                        return false;
                return stringMatcher.match(candidate);
        }

        public void setEnabled(boolean patternEnabled) {
                this.enabled = patternEnabled;
                fireSettingsChanged();
        }

        public boolean isEnabled() {
                return enabled;
        }

}
