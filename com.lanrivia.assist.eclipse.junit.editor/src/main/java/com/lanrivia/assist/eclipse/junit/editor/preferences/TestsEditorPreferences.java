/*
 * Gives typed access to two tests editor settings, auto-execute on save and pane layout, which are
 * kept in the plugin's preference store. A single shared instance is created lazily by getDefault,
 * and its constructor registers the defaults. The six pane layout values are prefixed strings, and
 * setPaneBehavior accepts only those. The preference page both reads and writes through this
 * object.
 */
package com.lanrivia.assist.eclipse.junit.editor.preferences;

import com.lanrivia.assist.eclipse.junit.editor.CodeProTestsEditorPlugin;

import org.eclipse.jface.preference.IPreferenceStore;

public class TestsEditorPreferences
{
	/**
	 * The prefix is applied only to the pane layout values, not to the two keys.
	 */
	protected final static String PREFERENCE_PREFIX = "com.lanrivia.assist.eclipse.junit.editor.";

	public final static String AUTO_EXECUTE_TESTS = "autoExecTests";
	public final static String PANE_BEHAVIOR = "paneBehavior";

	public final static String PANE_TABBED_SOURCE_FIRST =
		PREFERENCE_PREFIX + "tabbedSourceFirst";
	public final static String PANE_TABBED_TESTS_FIRST =
		PREFERENCE_PREFIX + "tabbedTestFirst";
	public final static String PANE_SPLIT_SOURCE_TOP = PREFERENCE_PREFIX + "splitSourceTop";
	public final static String PANE_SPLIT_SOURCE_BOTTOM =
		PREFERENCE_PREFIX + "splitSourceBottom";
	public final static String PANE_SPLIT_SOURCE_RIGHT =
		PREFERENCE_PREFIX + "splitSourceRight";
	public final static String PANE_SPLIT_SOURCE_LEFT =
		PREFERENCE_PREFIX + "splitSourceLeft";

	private static TestsEditorPreferences testEditorPreferences;
	private IPreferenceStore preferenceStore;

	/**
	 * The first call creates the instance from the plugin's store, and later calls return that
	 * same instance.
	 */
	public static TestsEditorPreferences getDefault()
	{
		if (testEditorPreferences == null)
		{
			testEditorPreferences = new TestsEditorPreferences(CodeProTestsEditorPlugin.getDefault()
				.getPreferenceStore());
		}
		return testEditorPreferences;
	}

	private TestsEditorPreferences(IPreferenceStore preferenceStore)
	{
		this.preferenceStore = preferenceStore;

		// Set default preferences, otherwise there is no default stored.
		this.preferenceStore.setDefault(AUTO_EXECUTE_TESTS, true);
		this.preferenceStore.setDefault(PANE_BEHAVIOR, PANE_SPLIT_SOURCE_LEFT);
	}

	public IPreferenceStore getPreferenceStore()
	{
		return preferenceStore;
	}

	public boolean getExecutionToggle()
	{
		return getPreferenceStore().getBoolean(AUTO_EXECUTE_TESTS);
	}

	public String getPaneBehavior()
	{
		return getPreferenceStore().getString(PANE_BEHAVIOR);
	}

	public void setExecutionToggle(boolean executionBehavior)
	{
		getPreferenceStore().setValue(AUTO_EXECUTE_TESTS, executionBehavior);
	}

	public void setPaneBehavior(String paneBehavior)
	{
		// Any string other than the six pane constants throws IllegalArgumentException, so only a
		// known layout is ever written. A null argument throws NullPointerException at the first
		// equals.
		if (!(paneBehavior.equals(PANE_TABBED_SOURCE_FIRST)
			|| paneBehavior.equals(PANE_TABBED_TESTS_FIRST)
			|| paneBehavior.equals(PANE_SPLIT_SOURCE_TOP)
			|| paneBehavior.equals(PANE_SPLIT_SOURCE_BOTTOM)
			|| paneBehavior.equals(PANE_SPLIT_SOURCE_RIGHT) || paneBehavior
			.equals(PANE_SPLIT_SOURCE_LEFT)))
		{
			throw new IllegalArgumentException();
		}
		getPreferenceStore().setValue(PANE_BEHAVIOR, paneBehavior);
	}
}
