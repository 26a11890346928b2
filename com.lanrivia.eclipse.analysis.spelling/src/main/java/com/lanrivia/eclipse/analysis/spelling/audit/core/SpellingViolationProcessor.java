package com.lanrivia.eclipse.analysis.spelling.audit.core;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;

/**
 * Called for each violation that a SpellingProblemCollector creates, before it is reported, so
 * that a rule can add its own resolution parameters.
 */
public interface SpellingViolationProcessor
{
    public void processViolation(AuditViolationImpl violation);
}
