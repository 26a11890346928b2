/*
 * Builds and controls a top-level pull-down menu for the product on Eclipse 2.x, and supplies the
 * view-id lists that the menu classes read. A boolean preference, defaulting to true, decides
 * whether startupInBackground installs the menu. Show and hide create or remove a single
 * WindowMenuManager, whose content provider builds the item list on first request and then keeps
 * it. The view-id lists are computed on first call and cached in static fields: all ids with the
 * product prefix, the replacement ids from SwitchToCodeProViewsAction, and the first list minus
 * the second.
 */
package com.lanrivia.assist.eclipse.eval;

import com.lanrivia.assist.eclipse.CodePro;
import com.lanrivia.assist.eclipse.core.CodeProCorePlugin;
import com.lanrivia.assist.eclipse.core.reflect.CPClass;
import com.lanrivia.assist.eclipse.core.ui.CodeProUI;
import com.lanrivia.assist.eclipse.core.ui.WindowMenuContentProvider;
import com.lanrivia.assist.eclipse.core.ui.WindowMenuManager;
import com.lanrivia.assist.eclipse.core.ui.action.OpenCodeProPreferencesAction;
import com.lanrivia.assist.eclipse.eval.action.AboutAction;
import com.lanrivia.assist.eclipse.eval.action.ExploreDirectoryAction;
import com.lanrivia.assist.eclipse.eval.action.LogClearAction;
import com.lanrivia.assist.eclipse.eval.action.LogViewAction;
import com.lanrivia.assist.eclipse.eval.action.OpenEvaluationGuideAction;
import com.lanrivia.assist.eclipse.eval.action.ShowCodeProHelpAction;
import com.lanrivia.assist.eclipse.eval.action.ShowViewActionDelegate;
import com.lanrivia.assist.eclipse.eval.action.SwitchToCodeProViewsAction;
import com.lanrivia.common.core.Products;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeSet;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * Class to contain utility methods related to setup services expressly used by CodePro Eval,
 * such as the CodePro pull-down menu and the lists of CodePro view ids.
 */
public class CodeProEval {

    /**
     * The default set in initializeDefaultPreferences and both accessors use this one key, so
     * changing it loses the value users have already stored.
     */
    private static final String SHOW_CODEPRO_MENU_PREF_ID = "show.codepro.menu";

    /**
     * Lazily filled caches, where null means not yet computed. No method in this class resets
     * them, so view ids registered after the first call are not picked up.
     */
    private static String[] _allCodeProViewIds = null;
    private static String[] _replacementViewIds = null;
    private static String[] _newCodeProViewIds = null;
    /**
     * Non-null exactly while the menu is installed; show and hide use it as the installed flag.
     */
    private static WindowMenuManager _codeProMenuMgr;    // used only for Eclipse 2.x
    /**
     * Built on the first getContent call and kept after hide, so a later show reuses the same
     * action objects.
     */
    private static Collection _codeProMenuContent;       // used only for Eclipse 2.x

    public static void initializeDefaultPreferences(IPreferenceStore store) {
        // With a default of true, the menu appears unless the user has stored false.
        store.setDefault(SHOW_CODEPRO_MENU_PREF_ID, true);
    }

    /**
     * Shows the CodePro menu asynchronously on the UI thread if the preference asks for it.
     */
    public static void startupInBackground() {
        // The preference is read when the runnable runs, not when it is queued.
        CodeProUI.asyncExec(new Runnable() {
            public void run() {
                if (getShowCodeProMenu()) {
                    showCodeProMenuForEclipse2x();
                }
            }
        });
    }

    public static boolean getShowCodeProMenu() {
        IPreferenceStore store = CodePro.getDefault().getPreferenceStore();
        return store.getBoolean(SHOW_CODEPRO_MENU_PREF_ID);
    }

    public static void setShowCodeProMenu(boolean showMenu) {
        IPreferenceStore store = CodePro.getDefault().getPreferenceStore();
        store.setValue(SHOW_CODEPRO_MENU_PREF_ID, showMenu);
    }

    /**
     * Displays the 'CodePro' menu item (pull-down menu) for the current active workbench window.
     * Only used on Eclipse 2.x.
     */
    public static void showCodeProMenuForEclipse2x() {
        // Returning early means repeated calls never install a second manager.
        if (_codeProMenuMgr != null) return;
        _codeProMenuMgr = new WindowMenuManager(new WindowMenuContentProvider() {
            public String getIdentifier() {
                return "codepro";
            }
            public String getTitle() {
                return CodeProCorePlugin.getProductGenericName();
            }
            public Collection getContent() {
                // Defers building the action list until the menu first asks for its content.
                if (_codeProMenuContent == null) {
                    initCodeProMenuContent();
                }
                return _codeProMenuContent;
            }
        });
    }

    /**
     * Removes the 'CodePro' menu item (pull-down menu).
     */
    public static void hideCodeProMenuForEclipse2x() {
        if (_codeProMenuMgr == null) return;
        // The field is cleared after removal so a later show call can install a fresh manager.
        _codeProMenuMgr.remove();
        _codeProMenuMgr = null;
    }

    /**
     * Item order is: guide and help; the perspective and view submenus, plus the switch action
     * when replacement ids exist; a Tools submenu if the optional tools class supplies actions;
     * the workspace explorer; the log actions; then the preferences submenu and About. Null
     * entries are inserted between these groups.
     */
    private static void initCodeProMenuContent() {
        _codeProMenuContent = new ArrayList();
        _codeProMenuContent.add(new OpenEvaluationGuideAction());
        _codeProMenuContent.add(new ShowCodeProHelpAction());
        _codeProMenuContent.add(null);
        _codeProMenuContent.add(newSubMenu("perspectives", "&Perspectives", new CodeProPerspectiveMenu()));
        _codeProMenuContent.add(newSubMenu("views", "&Views", new CodeProViewMenu()));
        if (getReplacementViewIds().length > 0) {
            _codeProMenuContent.add(new SwitchToCodeProViewsAction());
        }
        _codeProMenuContent.add(null);
        IAction[] tools = getToolActions();
        if (tools != null && tools.length > 0) {
            _codeProMenuContent.add(newSubMenu("tools", "&Tools", tools));
        }
        _codeProMenuContent.add(new ExploreDirectoryAction("E&xplore Workspace"));
        _codeProMenuContent.add(null);
        _codeProMenuContent.add(new LogViewAction());
        _codeProMenuContent.add(new LogClearAction());
        // One flag can add pages in two places. Audit adds Audit and Metrics in the first group
        // and Javadoc in the second; PlusPak adds three pages in the first group and Editors in
        // the second.
        boolean isAnalytix = Products.CODEPRO_ANALYTIX.isFullyEnabled();
        boolean isPlusPak = Products.CODEPRO_PLUSPAK.isFullyEnabled();
        boolean isAudit = Products.ECLIPSEPRO_AUDIT.isFullyEnabled();
        boolean isTest = Products.ECLIPSEPRO_TEST.isFullyEnabled();
        ArrayList prefList = new ArrayList();
        // This entry and Debug Log are the only ones added whatever products are enabled.
        prefList.add(new OpenCodeProPreferencesAction("&CodePro", null));
        if (isAudit) {
            prefList.add(null);
            prefList.add(new OpenCodeProPreferencesAction("&Audit", "com.lanrivia.assist.eclipse.analysis.auditPreferencePage"));
            prefList.add(new OpenCodeProPreferencesAction("&Metrics", "com.lanrivia.assist.eclipse.metricsPreferencePage"));
        }
        if (isAnalytix) {
            prefList.add(new OpenCodeProPreferencesAction("&Dependencies", "com.lanrivia.assist.eclipse.dependencyPreferencePage"));
        }
        if (isTest) {
            prefList.add(null);
            prefList.add(new OpenCodeProPreferencesAction("&JUnit", "com.lanrivia.assist.eclipse.junit.JUnitPreferencePage"));
            prefList.add(new OpenCodeProPreferencesAction("Code Co&verage", "com.lanrivia.assist.eclipse.coverage.ui.preferences.CodeCoverageMainPreferencePage"));
        }
        if (isPlusPak) {
            prefList.add(null);
            prefList.add(new OpenCodeProPreferencesAction("&Browsers", "com.lanrivia.assist.eclipse.browsersPreferencePage"));
            prefList.add(new OpenCodeProPreferencesAction("&History", "com.lanrivia.assist.eclipse.modifiedViewPreferencePage"));
            prefList.add(new OpenCodeProPreferencesAction("&Patterns", "com.lanrivia.assist.eclipse.pattern.patternPreferencePage"));
        }
        // This null is added unconditionally, so with no product enabled the list is CodePro,
        // null, Debug Log.
        prefList.add(null);
        if (isPlusPak) {
            prefList.add(new OpenCodeProPreferencesAction("&Editors", "com.lanrivia.assist.eclipse.editorPreferencePage"));
        }
        if (isAudit) {
            prefList.add(new OpenCodeProPreferencesAction("&Javadoc", "com.lanrivia.assist.eclipse.javadoc.javadocPreferencesPage"));
        }
        prefList.add(new OpenCodeProPreferencesAction("Debug &Log", "com.lanrivia.assist.eclipse.debugLogPreferencePage"));
        if (isAnalytix) {
            prefList.add(null);
            prefList.add(new OpenCodeProPreferencesAction("C&ollaboration", "com.lanrivia.assist.eclipse.collaboration.preferences.IdentityPreferencePage"));
        }
        // Converted to an array to use the IAction[] overload of newSubMenu.
        IAction[] prefs = (IAction[])prefList.toArray(new IAction[prefList.size()]);
        _codeProMenuContent.add(newSubMenu("prefs", "Pre&ferences", prefs));
        _codeProMenuContent.add(new AboutAction());
    }

    private static IAction[] getToolActions() {
        // The class is looked up by plugin and class name. When it does not exist the method
        // returns null, and the caller adds no Tools submenu; the caller treats an empty array the
        // same way.
        CPClass toolsClass = CPClass.forName("com.lanrivia.assist.eclipse.internal.tools", "com.lanrivia.assist.eclipse.internal.tools.CodeProTools");
        if (!toolsClass.exists()) return null;
        // getInstance is invoked with a null target, as a static method, and its result becomes
        // the receiver for getToolActions.
        Object toolsInstance = toolsClass.getMethod("getInstance").invoke(null);
        return (IAction[])toolsClass.getMethod("getToolActions").invoke(toolsInstance);
    }

    private static WindowMenuContentProvider newSubMenu(final String id, final String title, IContributionItem contributionItem) {
        // Wraps the one item in a fixed one-element list, and the same list is returned on every
        // getContent call.
        final Collection content = Arrays.asList(new IContributionItem[]{ contributionItem });
        return new WindowMenuContentProvider() {
            public String getIdentifier() {
                return id;
            }
            public String getTitle() {
                return title;
            }
            public Collection getContent() {
                return content;
            }
        };
    }

    private static WindowMenuContentProvider newSubMenu(final String id, final String title, final IAction[] actions) {
        // Arrays.asList gives a fixed-size view backed by the caller's array, so later writes to
        // that array show through in the submenu content.
        final Collection content = Arrays.asList(actions);
        return new WindowMenuContentProvider() {
            public String getIdentifier() {
                return id;
            }
            public String getTitle() {
                return title;
            }
            public Collection getContent() {
                return content;
            }
        };
    }

    public static String[] getAllCodeProViewIds() {
        if (_allCodeProViewIds == null) {
            // Computed once from every registered view id with the product prefix.
            _allCodeProViewIds = ShowViewActionDelegate.getViewIdsStartingWith("com.lanrivia.assist.eclipse");
        }
        return _allCodeProViewIds;
    }

    public static String[] getReplacementViewIds() {
        if (_replacementViewIds == null) {
            // Only the map values are kept, and the array follows the map's iteration order. An
            // empty map yields a zero-length array, which leaves out both the switch action and
            // the second group of the view menu.
            Map map = SwitchToCodeProViewsAction.getReplacementViewIdMap();
            _replacementViewIds = new String[map.size()];
            int index = 0;
            for (Iterator iter = map.values().iterator(); iter.hasNext();) {
                _replacementViewIds[index++] = (String)iter.next();
            }
        }
        return _replacementViewIds;
    }

    public static String[] getNewCodeProViewIds() {
        if (_newCodeProViewIds == null) {
            // Computes a set difference: copying into a HashSet drops duplicates and order, then
            // each replacement id is removed. Example: all ids {a, b, c} with replacements {b, d}
            // give {a, c}; d is not present, so removing it changes nothing.
            Collection result = new HashSet(Arrays.asList(getAllCodeProViewIds()));
            String[] viewIdsToRemove = getReplacementViewIds();
            for (int i = 0; i < viewIdsToRemove.length; i++) {
                result.remove(viewIdsToRemove[i]);
            }
            _newCodeProViewIds = (String[])result.toArray(new String[result.size()]);
        }
        return _newCodeProViewIds;
    }

    public static Action[] getSortedShowViewActions(IWorkbenchWindow window, String[] viewIds) {
        Collection result = new TreeSet(
            new Comparator() {
                public int compare(Object o1, Object o2) {
                    return (((Action)o1).getText().compareTo(((Action)o2).getText()));
                }
            }
        );
        return (Action[])result.toArray(new Action[result.size()]);
    }
}
