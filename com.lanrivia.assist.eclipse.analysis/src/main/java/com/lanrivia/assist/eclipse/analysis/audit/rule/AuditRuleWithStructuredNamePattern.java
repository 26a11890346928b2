/*
 * Declares access to a rule's current StructuredNamePattern and its default pattern, plus a setter
 * that replaces the current pattern.
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule;

import com.lanrivia.assist.eclipse.analysis.audit.util.names.StructuredNamePattern;

public interface AuditRuleWithStructuredNamePattern
{
    public StructuredNamePattern getNamePattern();
    
    public StructuredNamePattern getDefaultNamePattern();
    
    public void setNamePattern(StructuredNamePattern pattern);
}
