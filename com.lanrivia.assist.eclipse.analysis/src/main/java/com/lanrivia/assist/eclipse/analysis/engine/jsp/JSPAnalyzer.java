package com.lanrivia.assist.eclipse.analysis.engine.jsp;

import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.eclipse.model.jsp.ast.AbstractJspVisitor;
import com.lanrivia.eclipse.model.jsp.ast.Node;

/**
 * Abstract implementation of an analyzer that visits JSP AST
 * nodes via the jsp annotator.
 */
public abstract class JSPAnalyzer
    extends AbstractJspVisitor
    implements Analyzer
{
    /**
     * The context in which the analyzer is operating,
     * not <code>null</code>.
     */
    protected AnalysisContext context;
    
    /**
     * The item that is being analyzed.
     */
    protected AnalysisItem item;
    
    /**
     * Initialize an invocation of this visitor
     * in the specified context.
     */
    public JSPAnalyzer(AnalysisContext context, AnalysisItem item) {
        this.context = context;
        this.item = item;
    }
    
    /**
     * @see com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer#getContext()
     */
    public AnalysisContext getContext() {
        return this.context;
    }
    
    /**
     * @see com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer#getAnalysisItem()
     */
    public AnalysisItem getAnalysisItem() {
        return this.item;
    }

    /**
     * Do nothing by default.
     */
    public void analysisEnded() {
    }
    
    /**
     * Return the JSP page contents.
     */
    protected String getSource() {
        // Reads the context's current target, which is not necessarily the item's own target.
        return getContext().getCurrentTarget().getContents();
    }
    
    /**
     * Return the text for the specified node
     * from the containing content.
     */
    protected String getSource(Node node) {
        int start = node.getStartPosition();
        // A negative start means the node has no position in the page, so no text is returned.
        if (start < 0) return "";
        // For example, start 10 and length 5 give end 15, which selects chars 10 through 14.
        int end = start + node.getLength();
        String source = getSource();
        // When the contents cannot be read, the result is an empty string, not null.
        if (source == null) return "";
        return source.substring(start, end);
    }
}
