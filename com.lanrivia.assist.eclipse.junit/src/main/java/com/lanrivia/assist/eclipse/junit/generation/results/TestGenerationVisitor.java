/*
 * Base visitor for the results tree in which every method is a no-op that lets traversal continue,
 * so subclasses override only the node or issue kinds they handle. In the accept methods shown,
 * preVisit is called first; if it returns true the typed visit runs, a node then descends into its
 * issues and children only when visit returned true, and endVisit follows; postVisit is called
 * last whatever preVisit returned.
 */
package com.lanrivia.assist.eclipse.junit.generation.results;

import com.lanrivia.assist.eclipse.junit.generation.core.TestGenerationResult;

public abstract class TestGenerationVisitor {
    
    /**
     * Returning false skips the typed visit, its endVisit and any descent below this node, yet
     * postVisit is still called.
     */
    public boolean preVisit(final IResultsNode node) {
        return true;
    }	
    
    public void postVisit(final IResultsNode node) {
    }
    
    ////////////////////////////////////////////////////////////////////
    // Nodes
    
    public boolean visit(final TestGenerationResult generationResult) {
        return true;
    }

    /**
     * Called after visit whenever preVisit returned true, even if visit itself returned false.
     */
    public void endVisit(final TestGenerationResult generationResult) {
    }

    public boolean visit(final TestGenICompilationUnitNode node) {
        return true;
    }

    public void endVisit(final TestGenICompilationUnitNode node) {
    }

    public boolean visit(final TestGenITypeNode node) {
        return true;
    }

    public void endVisit(final TestGenITypeNode node) {
    }

    public boolean visit(final TestGenIMethodNode node) {
        return true;
    }

    public void endVisit(final TestGenIMethodNode node) {
    }

    public boolean visit(final TestGenTestNode node) {
        return true;
    }

    public void endVisit(final TestGenTestNode node) {
    }
    
    ////////////////////////////////////////////////////////////////////
    // Issues [Alphabetical order]
    
    public boolean visit(DBCFormatIssue issue) {
        return true;
    }

    public void endVisit(DBCFormatIssue issue) {
    }
    
    public boolean visit(final DeveloperTestGenerationIssue issue) {
        return true;
    }

    public void endVisit(DeveloperTestGenerationIssue issue) {
    }

    public boolean visit(FileNotEditableIssue issue) {
        return true;
    }

    public void endVisit(FileNotEditableIssue issue) {
    }

    public boolean visit(final NotValidTypeForTestGenIssue issue) {
        return true;
    }

    public void endVisit(final NotValidTypeForTestGenIssue issue) {
    }

    public boolean visit(final ObjectNotCreatedIssue issue) {
        return true;
    }
    
    public void endVisit(final ObjectNotCreatedIssue issue) {
    }
    
    public boolean visit(final ReturnTypeNotVisibleIssue issue) {
        return true;
    }

    public void endVisit(final ReturnTypeNotVisibleIssue issue) {
    }

    public boolean visit(final TestCaseNotWrittenIssue issue) {
        return true;
    }
    
    public void endVisit(final TestCaseNotWrittenIssue issue) {
    }
    
    /**
     * UnexpectedExceptionIssue.accept ignores this return value and goes straight to endVisit,
     * since issues have no children.
     */
    public boolean visit(final UnexpectedExceptionIssue issue) {
        return true;
    }

    public void endVisit(final UnexpectedExceptionIssue issue) {
    }
}
