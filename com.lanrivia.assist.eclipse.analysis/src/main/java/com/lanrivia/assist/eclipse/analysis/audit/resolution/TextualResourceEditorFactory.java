/*
 * Declares one operation that produces a TextualResourceEditor for a given AuditViolation.
 */
package com.lanrivia.assist.eclipse.analysis.audit.resolution;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolation;

public interface TextualResourceEditorFactory
{
    public TextualResourceEditor createEditor(AuditViolation violation);
}
