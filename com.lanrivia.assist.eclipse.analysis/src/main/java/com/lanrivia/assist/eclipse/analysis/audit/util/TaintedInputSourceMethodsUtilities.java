/*
 * Reads, caches and saves the groups of method signatures that the audit treats as sources of
 * tainted input. They are stored as one preference string: groups joined by '|', each group a
 * name, a ':', then ';'-separated entries whose first character is a selection flag ('1' or '0')
 * followed by the method signature. getMDC decodes that string into MethodDescriptorCollection
 * objects, and isTaintedSource asks each collection whether a method binding is included.
 * setTaintedSources writes both the static cache and the preference, and restoreToDefault clears
 * both, so the next getMDC decodes the defaults again.
 */
package com.lanrivia.assist.eclipse.analysis.audit.util;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule;
import com.lanrivia.eclipse.analysis.utilities.StringUtilities;

import org.eclipse.core.runtime.Preferences;
import org.eclipse.jdt.core.dom.IMethodBinding;

public class TaintedInputSourceMethodsUtilities {
    private static final String TAINTED_SOURCES_PREFERENCE_NAME = "global.taintedSourceMethods";
    private static final String[] EMPTY_GROUP_LIST = new String[0];
    /**
     * When non-null, getMDC returns this array as is and does not read preferences;
     * setTaintedSources assigns it and restoreToDefault resets it to null.
     */
    private static MethodDescriptorCollection[] currentData = null;

    /**
     * Built-in encoding used as the preference default; every entry starts with flag '1', so every
     * listed method is selected initially.
     */
    private static final String DEFAULT_TAINTED_SOURCE_GROUPS =
        "AWT:" +
        "1java.awt.TextComponent.getSelectedText();" +
        "1java.awt.TextComponent.getText()" +
        "|" +
        "HTTP Request:" +
        "1javax.servlet.ServletRequest.getParameter(java.lang.String);" +
        "1javax.servlet.ServletRequest.getParameterValues(java.lang.String);" +
        "1javax.servlet.http.HttpServletRequest.getHeader(java.lang.String);" +
        "1javax.servlet.http.Cookie.getValue()" +
        "|" +
        "Java IO:" +
        "1java.io.Console.readLine();" +
        "1java.io.Console.readLine(java.lang.String,java.lang.Object[]);" +
        "1java.io.Console.readPassword();" +
        "1java.io.DataInputStream.readLine();" +
        "1java.io.DataInputStream.readUTF();" +
        "1java.io.DataInputStream.readUTF(java.io.DataInput);" +
        "1java.io.LineNumberReader.readLine()" +
        "|" +
        "SQL:" +
        "1java.sql.ResultSet.getString(java.lang.String)" +
        "|" +
        "Swing:" +
        "1javax.swing.text.JTextComponent.getSelectedText();" +
        "1javax.swing.text.JTextComponent.getText();" +
        "1javax.swing.text.JTextComponent.getText(int,int);" +
        "1javax.swing.JPasswordField.getPassword()" +
        "|" +
        "SWT:" +
        "1org.eclipse.swt.widgets.Text.getText();" +
        "1org.eclipse.swt.widgets.Text.getText(int,int);" +
        "1org.eclipse.swt.custom.CCombo.getItem(int);" +
        "1org.eclipse.swt.custom.CCombo.getItems();" +
        "1org.eclipse.swt.custom.CCombo.getText();" +
        "1org.eclipse.swt.custom.StyledText.getSelectionText();" +
        "1org.eclipse.swt.custom.StyledText.getText();" +
        "1org.eclipse.swt.custom.StyledText.getText(int,int);" +
        "1org.eclipse.swt.custom.StyledText.getTextRange(int,int)"
    ;

    private TaintedInputSourceMethodsUtilities()
    {} // prevents instantiation

    public static MethodDescriptorCollection[] getMDC(AuditRule auditRule)
    {
        // Only a value stored by setTaintedSources short-circuits here; otherwise the groups are
        // rebuilt from the preference string on each call.
        if (currentData != null)
            return currentData;

        String[] groupNames = getMethodGroupNames(auditRule);
        MethodDescriptorCollection[] currentData = new MethodDescriptorCollection[groupNames.length];
        for (int i = 0; i < currentData.length; i++) {
            currentData[i] = new MethodDescriptorCollection(groupNames[i]);
            // Signatures and flags come from two separate splits of the same group string, so
            // index j refers to the same entry in both arrays.
            String[] methodSignatures = getMethodSignatures(auditRule, groupNames[i]);
            boolean[] methodSelections = getMethodSelections(auditRule, groupNames[i]);
            for (int j = 0; j < methodSignatures.length; j++) {
                currentData[i].add(new MethodDescriptor(methodSignatures[j], methodSelections[j]));
            }
        }
        return currentData;
    }

    public static void setTaintedSources(AuditRule auditRule, MethodDescriptorCollection[] groups)
    {
        // The given array becomes the cache as is, so later changes to these collections affect
        // what getMDC returns.
        currentData = groups;
        // Joins each collection's toString with '|' to form the stored value.
        String encodedGroups = convertGroupArrayToString(groups);
        Preferences preferences = auditRule.getAnalysisItemSet().getPreferenceStore();
        preferences.setValue(TAINTED_SOURCES_PREFERENCE_NAME, encodedGroups);
    }

    public static void restoreToDefault(AuditRule auditRule)
    {
        Preferences preferences = auditRule.getAnalysisItemSet().getPreferenceStore();
        preferences.setToDefault(TAINTED_SOURCES_PREFERENCE_NAME);
        // Clearing the cache makes the next getMDC decode the default encoding instead of the
        // overridden groups.
        currentData = null;
    }

    public static boolean isTaintedSource(AuditRule auditRule, IMethodBinding methodBinding)
    {
        MethodDescriptorCollection[] groups = getMDC(auditRule);
        // Returns true on the first group that includes the binding; with no groups the result is
        // false.
        for (int i = 0; i < groups.length; i++) if (groups[i].isIncluded(methodBinding)) return true;
        return false;
    }

    private static String convertGroupArrayToString(MethodDescriptorCollection[] groups)
    {
        // Separators go only between items, e.g. groups "A" and "B" give "A|B"; an empty array
        // gives "".
        String result = "";
        for (int i = 0; i < groups.length; i++) {
            result += groups[i].toString();
            if (i+1 != groups.length)
                result += '|';
        }
        return result;
    }

    private static String[] getMethodGroupNames(AuditRule auditRule)
    {
        Preferences preferences = auditRule.getAnalysisItemSet().getPreferenceStore();
        // Registering the default before reading means an unset preference yields
        // DEFAULT_TAINTED_SOURCE_GROUPS rather than an empty string.
        preferences.setDefault(TAINTED_SOURCES_PREFERENCE_NAME, getDefaultTaintedSourceGroupsEncoding());
        String encodedGroups = preferences.getString(TAINTED_SOURCES_PREFERENCE_NAME);
        // An empty stored value means no groups at all, so getMDC builds a zero-length array.
        if (encodedGroups.length() == 0) {
            return EMPTY_GROUP_LIST;
        }

        String[] groups = getGroupArray(encodedGroups);
        String[] groupNames = new String[groups.length];

        for (int i = 0; i < groupNames.length; i++)
            groupNames[i] = getGroupName(groups[i]);

        return groupNames;
    }

    private static String[] getMethodSignatures(AuditRule auditRule, String groupName)
    {
        Preferences preferences = auditRule.getAnalysisItemSet().getPreferenceStore();
        preferences.setDefault(TAINTED_SOURCES_PREFERENCE_NAME, getDefaultTaintedSourceGroupsEncoding());
        String encodedGroups = preferences.getString(TAINTED_SOURCES_PREFERENCE_NAME);
        // Throws IllegalArgumentException if no group has this name.
        String group = getGroup(encodedGroups, groupName);
        return getGroupMethodSignatures(group);
    }

    private static boolean[] getMethodSelections(AuditRule auditRule, String groupName)
    {
        Preferences preferences = auditRule.getAnalysisItemSet().getPreferenceStore();
        preferences.setDefault(TAINTED_SOURCES_PREFERENCE_NAME, getDefaultTaintedSourceGroupsEncoding());
        String encodedGroups = preferences.getString(TAINTED_SOURCES_PREFERENCE_NAME);
        String group = getGroup(encodedGroups, groupName);
        return getGroupMethodSelections(group);
    }

    private static String getDefaultTaintedSourceGroupsEncoding()
    {
        return DEFAULT_TAINTED_SOURCE_GROUPS;
    }

    private static String[] getGroupArray(String groups)
    {
        return StringUtilities.splitString(groups, 0, groups.length(), "|", false, false);
    }

    private static String getGroup(String groups, String groupName)
    {
        String[] groupArray = getGroupArray(groups);
        // The first group with a matching name wins, so if two groups share a name, the second
        // one's methods are never read.
        for (int i = 0; i < groupArray.length; i++)
            if (getGroupName(groupArray[i]).equals(groupName))
                return groupArray[i];
        throw new IllegalArgumentException();
    }

    private static String getGroupName(String group)
    {
        try {
            // For "SQL:1java.sql.ResultSet.getString(java.lang.String)" the name is "SQL". Without
            // a ':' indexOf gives -1, substring(0, -1) throws, and the catch supplies a
            // placeholder name instead.
            return group.substring(0, Math.min(group.length() - 1, group.indexOf(':')));
        }
        catch (Exception e) {
            // getGroup computes names the same way, so a group given this placeholder can still be
            // found by it.
            return "couldn't parse: " + group;
        }
    }

    // returns the array of signatures but strips off the selection flag
    // so all that's left are the signatures
    private static String[] getGroupMethodSignatures(String group)
    {
        // Takes everything after the first ':'; with no ':' indexOf is -1, so the whole string is
        // used.
        String methods = group.substring(group.indexOf(':') + 1, group.length());
        String[] methodsWithBoolean = StringUtilities.splitString(methods, 0, methods.length(), ";", false, false);
        String[] result = new String[methodsWithBoolean.length];
        for (int i = 0; i < result.length; i++) {
            // Drops the one-character flag, e.g. "1java.io.Console.readLine()" becomes
            // "java.io.Console.readLine()".
            result[i] = methodsWithBoolean[i].substring(1, methodsWithBoolean[i].length());
        }
        return result;
    }

    // pulls out the selection flag of each method in the group string and converts
    // the values into a boolean array
    private static boolean[] getGroupMethodSelections(String group)
    {
        String methods = group.substring(group.indexOf(':') + 1, group.length());
        String[] methodsWithBoolean = StringUtilities.splitString(methods, 0, methods.length(), ";", false, false);
        boolean[] result = new boolean[methodsWithBoolean.length];
        for (int i = 0; i < methodsWithBoolean.length; i++) {
            // Only the first character is parsed; a non-digit there makes the Integer constructor
            // throw NumberFormatException.
            Integer tempInteger = new Integer(methodsWithBoolean[i].substring(0, 1));
            // Only "0" means unselected; any other digit counts as selected.
            if (tempInteger.intValue() == 0) result[i] = false;
            else result[i] = true;
        }
        return result;
    }
}
