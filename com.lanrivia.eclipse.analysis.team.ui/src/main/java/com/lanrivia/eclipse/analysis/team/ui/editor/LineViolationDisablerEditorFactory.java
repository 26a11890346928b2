/*
 * Gives a new LineViolationDisablerEditor for each request without using the disabler argument, so
 * no two editors share a cache.
 */
package com.lanrivia.eclipse.analysis.team.ui.editor;

import com.lanrivia.assist.eclipse.analysis.audit.disabler.AuditViolationDisabler;
import com.lanrivia.assist.eclipse.analysis.ui.audit.disabler.AuditRuleSetViolationDisablerEditor;
import com.lanrivia.assist.eclipse.analysis.ui.audit.disabler.ViolationDisablerEditorFactory;

public class LineViolationDisablerEditorFactory
    implements ViolationDisablerEditorFactory
{

    public AuditRuleSetViolationDisablerEditor createAuditRuleSetPreferenceEditor(AuditViolationDisabler disabler) {
        return new LineViolationDisablerEditor();
    }

}
