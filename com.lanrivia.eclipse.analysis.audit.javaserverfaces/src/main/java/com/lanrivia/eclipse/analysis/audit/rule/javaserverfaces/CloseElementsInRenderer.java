/*
 * Audits JSF renderer classes for properly paired ResponseWriter startElement and endElement calls
 * spread across encodeBegin and encodeEnd. The auditor keeps a stack of State objects with one
 * entry per visited type declaration: Renderer subtypes get a RealState, and every other type gets
 * a DummyState that ignores all events. Visiting a method records encodeBegin or encodeEnd on the
 * top state. When the type's visit ends, that state is popped and its done() replays the opening
 * method and then the closing method through an InvocationCollector. Mismatched tags are reported
 * as extra-closed, unclosed or wrongly closed violations.
 */
package com.lanrivia.eclipse.analysis.audit.rule.javaserverfaces;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.rule.CompilationUnitAuditRule;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.core.util.SimpleStack;
import com.lanrivia.eclipse.analysis.audit.javaserverfaces.JavaServerFacesAssistant;
import com.lanrivia.eclipse.analysis.audit.utils.JavaASTUtils;
import com.lanrivia.eclipse.analysis.utilities.binding.ITypeBindingUtilities;

import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ASTVisitor;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.TypeDeclaration;

public class CloseElementsInRenderer extends CompilationUnitAuditRule
{
    /**
     * Violation identifiers handed to AuditViolationImpl, one for each kind of report the auditor
     * can make.
     */
    protected static final String WRONG_CLOSED_VIOLATION_ID = "com.lanrivia.assist.eclipse.javaserverfaces.closeElementsInRenderer.wrongClosed";
    protected static final String UNCLOSED_VIOLATION_ID = "com.lanrivia.assist.eclipse.javaserverfaces.closeElementsInRenderer.unclosed";
    protected static final String EXTRA_CLOSED_VIOLATION_ID = "com.lanrivia.assist.eclipse.javaserverfaces.closeElementsInRenderer.extraClosed";

    /**
     * Cached Class for the assistant, loaded by name the first time either the rule or the auditor
     * needs it and reused after that.
     */
    static Class assistantClass;


    /**
     * Registers the JavaServerFacesAssistant with the context; the auditor's constructor looks up
     * the same class with getAnalysisAssistant and calls setContext on the result.
     */
    public void createAnalysisAssistants(AnalysisContext analysisContext)
    {
        Class local = assistantClass;
        if (local == null)
        {
            try
            {
                local = Class.forName("com.lanrivia.eclipse.analysis.audit.javaserverfaces.JavaServerFacesAssistant");
            }
            catch (ClassNotFoundException e)
            {
                // The checked ClassNotFoundException is rethrown as an Error because this method
                // declares no checked exceptions.
                throw new NoClassDefFoundError(e.getMessage());
            }
            assistantClass = local;
        }
        analysisContext.createAnalysisAssistant(local);
    }

    public Analyzer createAnalyzer(AnalysisContext analysisContext)
    {
        // The rule passes itself twice, once as the back-reference and once as the AnalysisItem
        // the violations belong to.
        return new CloseElementsInRendererCodeAuditor(this, analysisContext, this);
    }

    public static class CloseElementsInRendererCodeAuditor extends AbstractCodeAuditor implements ViolationReporter
    {
        private JavaServerFacesAssistant assistant;
        /**
         * Holds one State per type declaration currently being visited; each visit pushes and each
         * endVisit pops, above a permanent DummyState at the bottom.
         */
        private SimpleStack stack;
        final CloseElementsInRenderer renderer;

        public CloseElementsInRendererCodeAuditor(CloseElementsInRenderer renderer, AnalysisContext analysisContext, AnalysisItem analysisItem)
        {
            super(analysisContext, analysisItem);
            this.renderer = renderer;
            stack = new SimpleStack();
            Class local = assistantClass;
            if (local == null)
            {
                try
                {
                    local = Class.forName("com.lanrivia.eclipse.analysis.audit.javaserverfaces.JavaServerFacesAssistant");
                }
                catch (ClassNotFoundException ex1)
                {
                    throw new NoClassDefFoundError(ex1.getMessage());
                }
                assistantClass = local;
            }
            assistant = (JavaServerFacesAssistant) analysisContext.getAnalysisAssistant(local);
            assistant.setContext(analysisContext);

            // Base state for methods seen outside of any type declaration:
            stack.push(new DummyState());
        }

        /* (non-Javadoc)
         * @see com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor#visit(org.eclipse.jdt.core.dom.TypeDeclaration)
         */
        public boolean visit(TypeDeclaration node)
        {
            ITypeBinding binding = node.resolveBinding();
            if (binding == null)
            {
                // Even without a binding, a DummyState is still pushed so the pop in endVisit
                // stays paired with this visit.
                this.addIncompleteBindingsViolation();
                stack.push(new DummyState());
                return true;
            }
            if (ITypeBindingUtilities.isSubtype(binding, "javax.faces.render.Renderer"))
            {
                stack.push(new RealState(this));
                return true;
            }
            // Non-renderer types are still descended into, so renderers nested inside them are
            // audited.
            stack.push(new DummyState());
            return true;
        }

        /* (non-Javadoc)
         * @see com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor#endVisit(org.eclipse.jdt.core.dom.TypeDeclaration)
         */
        public void endVisit(TypeDeclaration node)
        {
            // Popping here matches the push in visit; for a RealState, done() is what actually
            // scans the recorded methods and reports.
            State state = (State) stack.pop();
            state.done();
        }

        /* (non-Javadoc)
         * @see com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor#visit(org.eclipse.jdt.core.dom.MethodDeclaration)
         */
        public boolean visit(MethodDeclaration node)
        {
            // Only the identifier is compared, so any overload qualifies, and a later declaration
            // with the same name replaces an earlier one on the state.
            String name = node.getName().getIdentifier();
            if ("encodeBegin".equals(name))
            {
                ((State) stack.peek()).setOpeningMethod(node);
            }
            else if ("encodeEnd".equals(name))
            {
                ((State) stack.peek()).setClosingMethod(node);
            }
            // Method bodies are not walked by this auditor, because the collector walks them
            // later; type declarations nested inside method bodies are therefore never pushed.
            return false;
        }

        /**
         * Reports an end tag with nothing open; the violation spans the node's source range, so a
         * node starting at 120 with length 30 covers 120 to 150.
         */
        public void reportExtraClosed(ASTNode node, String tagName)
        {
            int start = node.getStartPosition();
            int end = start + node.getLength();
            String typeName = JavaASTUtils.getTypeNameSafely(node);
            String methodName = JavaASTUtils.getMethodNameSafely(node);
                
            AuditViolationImpl violation = new AuditViolationImpl(EXTRA_CLOSED_VIOLATION_ID, getContext(), start, end, new String[] { typeName, methodName, tagName });
            this.addViolation(violation);
        }

        public void reportUnclosed(ASTNode node, String tagName)
        {
            int start = node.getStartPosition();
            int end = start + node.getLength();
            String typeName = JavaASTUtils.getTypeNameSafely(node);
            String methodName = JavaASTUtils.getMethodNameSafely(node);
                
            AuditViolationImpl violation = new AuditViolationImpl(UNCLOSED_VIOLATION_ID, getContext(), start, end, new String[] { typeName, methodName, tagName });
            this.addViolation(violation);
        }

        /**
         * The message parameters are ordered type name, method name, the tag being closed, then
         * the tag that is actually open on top.
         */
        public void reportWrongClosed(ASTNode node, String closedTag, String openTag)
        {
            int start = node.getStartPosition();
            int end = start + node.getLength();
            String typeName = JavaASTUtils.getTypeNameSafely(node);
            String methodName = JavaASTUtils.getMethodNameSafely(node);
                
            AuditViolationImpl violation = new AuditViolationImpl(WRONG_CLOSED_VIOLATION_ID, getContext(), start, end, new String[] { typeName, methodName, closedTag, openTag });
            this.addViolation(violation);
        }
    }
    private interface State
    {
        void setOpeningMethod(MethodDeclaration node);

        void setClosingMethod(MethodDeclaration node);

        /**
         * Clients should invoke this method when done sending events to the state
         */
        void done();
    }
    private interface ViolationReporter
    {
        public void reportUnclosed(ASTNode node, String tagName);

        public void reportExtraClosed(ASTNode node, String tagName);

        public void reportWrongClosed(ASTNode node, String closedTag, String openTag);
    }

    /**
     * Collects the encodeBegin and encodeEnd declarations of one renderer type and, in done(),
     * checks that their tag calls nest properly.
     */
    private static class RealState implements State
    {
        private static class OpenTag
        {
            public final MethodInvocation startElementInvocation;
            public final String tag;

            public OpenTag(MethodInvocation invocation, String tagName)
            {
                startElementInvocation = invocation;
                tag = tagName;
            }
        }

        /**
         * Stack of OpenTag entries; the top is the innermost element still open.
         */
        private SimpleStack openElements = new SimpleStack();
        private MethodDeclaration openingMethod;
        private MethodDeclaration closingMethod;
        private final ViolationReporter reporter;

        public RealState(ViolationReporter r)
        {
            reporter = r;
        }

        public void setOpeningMethod(MethodDeclaration node)
        {
            openingMethod = node;
        }

        public void setClosingMethod(MethodDeclaration node)
        {
            closingMethod = node;
        }

        public void done()
        {
            // One collector and one open-tag stack serve both methods, so an element opened in
            // encodeBegin can be closed in encodeEnd; for example, startElement("div") in the
            // first and endElement("div") in the second report nothing.
            InvocationCollector collector = new InvocationCollector(this);
                
            if (openingMethod != null)
            {
                openingMethod.accept(collector);
            }
            if (closingMethod != null)
            {
                closingMethod.accept(collector);
            }

            // Whatever is still open after both methods have run is reported as unclosed,
            // innermost first, because the entries are popped.
            while (openElements.size() > 0)
            {
                OpenTag pop = (OpenTag) openElements.pop();
                reporter.reportUnclosed(pop.startElementInvocation, pop.tag);
            }
        }

        public void startElement(MethodInvocation startElementInvocation, String tagName)
        {
            OpenTag openTag = new OpenTag(startElementInvocation, tagName);
            openElements.push(openTag);
        }

        /**
         * Matches an end tag against the open stack: a top match simply pops, an empty stack means
         * an extra close, and otherwise the stack is unwound down to the nearest matching open
         * tag.
         */
        public void endElement(MethodInvocation endElementInvocation, String tagName)
        {
            OpenTag matchTo = null;

            if (openElements.size() > 0)
            {
                matchTo = (OpenTag) openElements.peek();
            }

            if (matchTo == null || tagName.equals(matchTo.tag) == false)
            {
                if (matchTo == null)
                {
                    reporter.reportExtraClosed(endElementInvocation, tagName);
                }
                else
                {
                    // The loop treats index size-1 as the top of the stack and searches downward,
                    // so the nearest matching open tag wins.
                    Object[] elements = openElements.getValues();
                    int numberOfOpenElements = openElements.size();
                    boolean unwound = false;

                    for (int i = numberOfOpenElements - 1; i >= 0; i--)
                    {
                        OpenTag el = (OpenTag) elements[i];
                        if (el.tag.equals(tagName))
                        {
                            unwound = true;

                            // Example: with the open stack [table, tr, td], endElement("tr") finds
                            // tr at i=1, so elsToPop=2; td is popped and reported as unclosed, and
                            // then tr is popped silently.
                            int elsToPop = numberOfOpenElements - i;
                            for (int j = 0; j < elsToPop - 1; j++)
                            {
                                OpenTag pop = (OpenTag) openElements.pop();
                                reporter.reportUnclosed(pop.startElementInvocation, pop.tag);
                            }
                            openElements.pop(); // The matching open tag
                            break;
                        }
                    }
                    if (unwound == false)
                    {
                        // When no open tag matches at all, the stack is left unchanged and only
                        // the top tag is named; with [td] open, endElement("span") reports span
                        // closed while td is open.
                        reporter.reportWrongClosed(endElementInvocation, tagName, matchTo.tag);
                    }
                }
            }
            else
            {
                openElements.pop();
            }
        }
    }

    private static class DummyState implements State
    {
        public void setOpeningMethod(MethodDeclaration node)
        {
        }

        public void setClosingMethod(MethodDeclaration node)
        {
        }

        public void done()
        {
        }
    }

    /**
     * Walks one method body and forwards each recognised ResponseWriter tag call, together with
     * its constant tag name, to the RealState.
     */
    private static class InvocationCollector extends ASTVisitor
    {
        private final RealState state;

        public InvocationCollector(RealState realState)
        {
            state = realState;
        }

        public boolean visit(MethodInvocation node)
        {
            String identifier = node.getName().getIdentifier();
            if ("startElement".equals(identifier))
            {
                // Unqualified calls have no receiver expression, and unresolved receivers give no
                // binding; both are skipped.
                ITypeBinding method = node.getExpression() == null ? null : node.getExpression().resolveTypeBinding();
                if (method == null)
                {
                    return true;
                }
                // The receiver's static type must be exactly ResponseWriter by qualified name, so
                // a variable declared as a subclass is not counted.
                if ("javax.faces.context.ResponseWriter".equals(method.getQualifiedName()))
                {
                    List list = node.arguments();
                    // The two-argument startElement takes the tag name first; only a name that
                    // resolves to a constant String is tracked, so computed names neither open nor
                    // close anything.
                    if (list != null && list.size() == 2)
                    {
                        Expression expression = (Expression) list.iterator().next();
                        Object constantExpressionValue = JavaASTUtils.resolveConstantExpressionValue(expression);
                        if (constantExpressionValue instanceof String)
                        {
                            processStart(node, (String) constantExpressionValue);
                        }
                    }
                }
            }
            else if ("endElement".equals(identifier))
            {
                ITypeBinding method = node.getExpression() == null ? null : node.getExpression().resolveTypeBinding();
                if (method == null)
                {
                    return true;
                }
                if ("javax.faces.context.ResponseWriter".equals(method.getQualifiedName()))
                {
                    List list = node.arguments();
                    // endElement takes the tag name as its only argument, and the same
                    // constant-String rule applies to it.
                    if (list != null && list.size() == 1)
                    {
                        Expression expression = (Expression) list.iterator().next();
                        Object constantExpressionValue = JavaASTUtils.resolveConstantExpressionValue(expression);
                        if (constantExpressionValue instanceof String)
                        {
                            processEnd(node, (String) constantExpressionValue);
                        }
                    }
                }
            }
            // Returning true descends into arguments and nested expressions, so tag calls nested
            // inside other expressions are collected too.
            return true;
        }

        private void processEnd(MethodInvocation methodInvocation, String arg)
        {
            state.endElement(methodInvocation, arg);
        }

        private void processStart(MethodInvocation methodInvocation, String arg)
        {
            state.startElement(methodInvocation, arg);
        }
    }
}
