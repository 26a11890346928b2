/*
 * Stores the Similar Code results view's three settings (link with editor, show snippets and
 * grouping method) in the UI plugin's preference store, and passes changes on to registered
 * listeners. The static getters and setters read and write the store directly.
 * initializeDefaultPreferences supplies the values used when nothing has been set. A single
 * ChangeMonitor subscribes to the store when this class is initialized. It turns each change of
 * one of the three keys into the matching Listener callback and ignores changes to any other key.
 */
package com.lanrivia.eclipse.analysis.similarcode.ui.view;

import com.lanrivia.eclipse.analysis.similarcode.ui.grouping.GroupingMethod;
import com.lanrivia.eclipse.analysis.similarcode.ui.internal.SCAnalyzerUIPlugin;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.util.PropertyChangeEvent;

/**
 * The preferences for the Similar Code "Results" view.
 */
public class SimilarCodeViewPreferences extends AbstractPreferenceInitializer {
	
	/**
	 * These are the keys in the plugin's preference store. ChangeMonitor compares event property
	 * names against these same constants, so a renamed key must stay consistent for both reads and
	 * notifications.
	 */
	private static final String LINK_WITH_EDITOR = "similarCodeView.linkWithEditor";
	private static final String GROUPING_METHOD = "similarCodeView.groupingMethod";
	private static final String SHOW_SNIPPETS = "similarCodeView.showSnippets";
	
	/**
	 * This is created in the static initializer, so the first use of this class registers the
	 * monitor with the store. SCAnalyzerUIPlugin.getDefault() must already be available at that
	 * point.
	 */
	private static final ChangeMonitor monitor = new ChangeMonitor();
	
	public static boolean getLinkWithEditor() {
		return getPS().getBoolean(LINK_WITH_EDITOR);
	}
	public static void setLinkWithEditor(boolean value) {
		getPS().setValue(LINK_WITH_EDITOR, value);
	}
	
	
	public static boolean isShowingSnippets() {
		return getPS().getBoolean(SHOW_SNIPPETS);
	}
	public static void setShowingSnippets(boolean value) {
		getPS().setValue(SHOW_SNIPPETS, value);
	}
	
	public static GroupingMethod getGroupingMethod() {
		// The store holds the keyword string written by setGroupingMethod and by the default, and
		// GroupingMethod.valueOf turns it back into a constant.
		return GroupingMethod.valueOf(getPS().getString(GROUPING_METHOD));
	}
	public static void setGroupingMethod(GroupingMethod value) {
		getPS().setValue(GROUPING_METHOD, value.getKeyword());
	}
	
	private static IPreferenceStore getPS() {
		return SCAnalyzerUIPlugin.getDefault().getPreferenceStore();
	}
	
	
	/**
	 * Defaults: editor linking on, snippets shown, grouping by match.
	 */
	public void initializeDefaultPreferences() {
		getPS().setDefault(LINK_WITH_EDITOR, true);
		getPS().setDefault(SHOW_SNIPPETS, true);
		getPS().setDefault(GROUPING_METHOD, GroupingMethod.BY_MATCH.getKeyword());
	}
	
	
	/**
	 * Listeners live in the one shared monitor. They hear changes to these keys made through the
	 * setters here or through any other writer of the same store.
	 */
	public static void addListener(Listener listener) {
		monitor.listeners.add(listener);
	}
	public static void removeListener(Listener listener) {
		monitor.listeners.remove(listener);
	}
	
	public static interface Listener {
		void linkWithEditorPreferenceChanged();
		void showingSnippesPreferenceChanged();
		void groupingMethodPreferenceChanged();
	}
	
	private static class ChangeMonitor implements IPropertyChangeListener {
		
		ListenerList listeners = new ListenerList();
		
		public ChangeMonitor() {
			SCAnalyzerUIPlugin.getDefault().getPreferenceStore()
				.addPropertyChangeListener(this);
		}
		
		public void propertyChange(PropertyChangeEvent event) {
			String key = event.getProperty();
			
			if(LINK_WITH_EDITOR.equals(key)) {
				// The loop runs over the array returned by getListeners, so a listener that adds
				// or removes listeners during its callback doesn't disturb this pass.
				Object[] currentListeners = listeners.getListeners();
				for(int i = 0; i < currentListeners.length; i++) {
					((Listener)currentListeners[i]).
						linkWithEditorPreferenceChanged();
				}
			}
			else if(SHOW_SNIPPETS.equals(key)) {
				Object[] currentListeners = listeners.getListeners();
				for(int i = 0; i < currentListeners.length; i++) {
					((Listener)currentListeners[i]).
						showingSnippesPreferenceChanged();
				}
			}
			else if(GROUPING_METHOD.equals(key)) {
				Object[] currentListeners = listeners.getListeners();
				for(int i = 0; i < currentListeners.length; i++) {
					((Listener)currentListeners[i]).
						groupingMethodPreferenceChanged();
				}
			}
		}
	}
}
