package com.lanrivia.assist.eclipse.analysis.engine.jsp;

import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.util.ASTParsingUtilities;
import com.lanrivia.eclipse.model.jsp.ast.JasperException;
import com.lanrivia.eclipse.model.jsp.ast.Scriptlet;

import java.util.List;

import org.eclipse.jdt.core.dom.Statement;

/**
 * Visitor for visiting JSP Scriptlets.
 */
public class JSPScriptletAnalysisCoordinator
    extends JSPFragmentAnalysisCoordinator
{
    /**
     * Initialize a new visitor in the specified context.
     */
    public JSPScriptletAnalysisCoordinator(AnalysisContext context) {
        super(context);
    }

    /**
     * Visit the specified scriptlet.  Build an AST of the scriptlet
     * and visit that.
     *
     * @see com.lanrivia.eclipse.model.jsp.ast.AbstractJspVisitor#visit(com.lanrivia.eclipse.model.jsp.ast.Scriptlet)
     */
    public boolean visit(Scriptlet node) throws JasperException {

        // The node's page offset is passed along with its text, keeping the parsed statements tied
        // to their place in the page.
        List statements = ASTParsingUtilities.parseStatements( node.getText(), node.getStartPosition() );

        // An empty list visits nothing.
        int statementCount = statements.size();
        for ( int i = 0; i < statementCount; i++ ) {
            // The cast expects every element to be a Statement.
            Statement statement = (Statement) statements.get(i);
            statement.accept(this);
        }

        // Always returns true, whatever the statements held.
        return true;
    }
    
}
