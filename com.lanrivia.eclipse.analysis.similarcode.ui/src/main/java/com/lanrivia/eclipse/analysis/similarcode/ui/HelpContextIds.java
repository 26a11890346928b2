package com.lanrivia.eclipse.analysis.similarcode.ui;

/**
 * Help context ids are built from the shared prefix. For example, VIEW is
 * "com.lanrivia.eclipse.analysis.similarcode.view.main".
 */
public class HelpContextIds {

	private static final String PREFIX = "com.lanrivia.eclipse.analysis.similarcode."; //$NON-NLS-1$
	private static final String VIEW_PREFIX = PREFIX + "view."; //$NON-NLS-1$
	private static final String PREF_PREFIX = PREFIX + "preferences."; //$NON-NLS-1$

	public static final String VIEW = VIEW_PREFIX + "main"; //$NON-NLS-1$
	
	public static final String VIEW_HISTORY_ACTION = VIEW_PREFIX + "actions.history"; //$NON-NLS-1$
	
	public static final String PREFERENCE_PAGE = PREF_PREFIX + "main"; //$NON-NLS-1$
}
