package com.lanrivia.assist.eclipse.analysis.engine.jsp;

import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.util.ASTParsingUtilities;
import com.lanrivia.eclipse.model.jsp.ast.Expression;
import com.lanrivia.eclipse.model.jsp.ast.JasperException;

import org.eclipse.jdt.core.dom.ASTNode;

/**
 * Visitor for visiting JSP Expressions.
 */
public class JSPExpressionAnalysisCoordinator
    extends JSPFragmentAnalysisCoordinator
{
    /**
     * Initialize a new visitor in the specified context.
     */
    public JSPExpressionAnalysisCoordinator(AnalysisContext context) {
        super(context);
    }

    /**
     * Visit the specified expression.  Build an AST of the expression
     * and visit that.
     *
     * @see com.lanrivia.eclipse.model.jsp.ast.AbstractJspVisitor#visit(com.lanrivia.eclipse.model.jsp.ast.Expression)
     */
    public boolean visit(Expression node) throws JasperException {

        // The node's page offset is passed along with its text, keeping the parsed expression tied
        // to its place in the page.
        ASTNode expression = ASTParsingUtilities.parseExpression( node.getText(), node.getStartPosition() );

        // When the text yields no expression, the node is skipped but the visit still returns
        // true.
        if ( expression != null )
            expression.accept( this );

        return true;
    }
    
}
