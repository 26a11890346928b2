package com.lanrivia.assist.eclipse.analysis.engine.jsp;

import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.util.ASTParsingUtilities;
import com.lanrivia.eclipse.model.jsp.ast.Declaration;
import com.lanrivia.eclipse.model.jsp.ast.JasperException;

import java.util.List;

import org.eclipse.jdt.core.dom.BodyDeclaration;

/**
 * Visitor for visiting JSP Declarations.
 */
public class JSPDeclarationAnalysisCoordinator
    extends JSPFragmentAnalysisCoordinator
{
    /**
     * Initialize a new visitor in the specified context.
     */
    public JSPDeclarationAnalysisCoordinator(AnalysisContext context) {
        super(context);
    }

    /**
     * Visit the specified declaration.  Build an AST of the declaration
     * and visit that.
     *
     * @see com.lanrivia.eclipse.model.jsp.ast.AbstractJspVisitor#visit(com.lanrivia.eclipse.model.jsp.ast.Declaration)
     */
    public boolean visit(Declaration node) throws JasperException {

        // The node's page offset is passed along with its text, keeping the parsed declarations
        // tied to their place in the page.
        List declarations = ASTParsingUtilities.parseDeclarations( node.getText(), node.getStartPosition() );

        // An empty list visits nothing.
        int declarationCount = declarations.size();
        for ( int i = 0; i < declarationCount; i++ ) {
            // The cast expects every element to be a BodyDeclaration.
            BodyDeclaration declaration = (BodyDeclaration) declarations.get(i);
            declaration.accept(this);
        }

        // Always returns true, whatever the declarations held.
        return true;
    }
    
}
