/*
 * Flags calls that write a String constant looking like an opening tag, such as "<td>", to a
 * ResponseWriter inside classes whose direct superclass is javax.faces.render.Renderer. The
 * auditor walks the AST. Type and method declarations push and pop a flag stack, so each scope
 * reports at most one such write. Each report spans the whole invocation.
 */
package com.lanrivia.eclipse.analysis.audit.rule.javaserverfaces;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.rule.CompilationUnitAuditRule;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.core.util.BooleanStack;
import com.lanrivia.eclipse.analysis.audit.javaserverfaces.JavaServerFacesAssistant;
import com.lanrivia.eclipse.analysis.audit.utils.JavaASTUtils;

import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.TypeDeclaration;

public class DontEncodeMarkupAsJavaStringsInRenderRule extends CompilationUnitAuditRule {
    private static final String VIOLATION_ID = "com.lanrivia.assist.eclipse.javaserverfaces.dontEncodeMarkupInRender.markupFound";

    private static final String RENDERER_FQN = "javax.faces.render.Renderer";
    private static final String RESPONSE_WRITER_FQN = "javax.faces.context.ResponseWriter";
    private static final String RESPONSE_WRITER_WRITE_METHOD = "write";
    /**
     * Characters that must follow a '<' for the text to count as a tag start. '/' and '!' are
     * absent, so a constant holding only "</p>" or "<!--" is not flagged.
     */
    private static final String INITIAL_CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ_0123456789";
    
    @Override
    public void createAnalysisAssistants(AnalysisContext context) {
        context.createAnalysisAssistant(JavaServerFacesAssistant.class);
    }
    
    @Override
    public Analyzer createAnalyzer(AnalysisContext context) {
        return new DontEncodeMarkupAsJavaStringsInRenderRuleCodeAuditor(this, context, this);
    }

	public static class DontEncodeMarkupAsJavaStringsInRenderRuleCodeAuditor extends AbstractCodeAuditor {
        final DontEncodeMarkupAsJavaStringsInRenderRule rule;
        private JavaServerFacesAssistant assistant;
        /**
         * One flag per open type or method declaration, set once that scope has reported. The top
         * belongs to the innermost scope.
         */
        private BooleanStack violationFound;
        
        public DontEncodeMarkupAsJavaStringsInRenderRuleCodeAuditor(DontEncodeMarkupAsJavaStringsInRenderRule rule, AnalysisContext context, AnalysisItem analysisItem) {
            super(context, analysisItem);
            
            this.rule = rule;
            this.violationFound = new BooleanStack();
            this.assistant = (JavaServerFacesAssistant)context.getAnalysisAssistant(
                JavaServerFacesAssistant.class);
            this.assistant.setContext(context);
            // Base entry, so the stack is never empty when it is peeked or replaced.
            violationFound.push(false);
        }

        /**
         * The push comes before any early return because JDT calls endVisit whether or not visit
         * returned true, and endVisit always pops. An unresolved type is reported and still
         * visited. A resolved type is visited only when its direct superclass is exactly Renderer,
         * so a class extending a Renderer subclass is skipped.
         */
        public boolean visit(TypeDeclaration node) {
            violationFound.push(false);
            ITypeBinding binding = node.resolveBinding();
            if (binding == null) {
                addIncompleteBindingsViolation();
                return true;
            }
            ITypeBinding superClass = binding.getSuperclass();
            // Interfaces and java.lang.Object have no superclass binding.
            if (superClass == null) return false;
            if (!RENDERER_FQN.equals(superClass.getQualifiedName())) return false;
            return true;
        }
        
        public void endVisit(TypeDeclaration node) {
            violationFound.pop();
        }
        
        /**
         * Each method starts with a false flag, so a report in one method does not silence the
         * next.
         */
        public boolean visit(MethodDeclaration node) {
            violationFound.push(false);
            return true;
        }
        
        public void endVisit(MethodDeclaration node) {
            violationFound.pop();
        }
        
        public boolean visit(MethodInvocation node) {
            if (violationFound.peek()) return true; // don't keep looking for violations
            
            String methodName = node.getName().getIdentifier();
            if (!RESPONSE_WRITER_WRITE_METHOD.equals(methodName)) return true;

            Expression expression = node.getExpression();
            // An unqualified write call has no receiver to check.
            if (expression == null) return true;

            ITypeBinding binding = expression.resolveTypeBinding();
            if (binding == null) {
                addIncompleteBindingsViolation();
                return true;
            }
            
            if (binding == null) return true;
            // The receiver's static type must be ResponseWriter itself, not a subclass.
            if (!RESPONSE_WRITER_FQN.equals(binding.getQualifiedName())) return true;
            
            List arguments = node.arguments();
            if (arguments == null) return true;
            if (arguments.size() != 1) return true;
            Expression argument = (Expression)arguments.iterator().next();
            
            // Non-String constants such as write(int) are skipped, as are non-constant
            // expressions.
            Object constValue = JavaASTUtils.resolveConstantExpressionValue(argument);
            if (!(constValue instanceof String)) return true;
            
            checkConstantWrite(node, (String)constValue);
            
            return true;
        }

        private void checkConstantWrite(MethodInvocation node, String value) {
            int length = value.length();
            // This is the last index that still has a following character, so a trailing '<' ends
            // the loop without reading past the end.
            int maxIndexValue = length-2;
        
            // a '<' followed by a name character looks like the start of a tag
            int index = value.indexOf('<');
            // Example: "<td>" has length 4, so the maximum index is 2; '<' at 0 is followed by
            // 't', which is flagged. For "a < b", a space follows the only '<' and nothing is
            // reported. An empty string gives indexOf -1, so there are no iterations.
            for (; index >= 0 && index <= maxIndexValue; index = value.indexOf('<', index + 1)) {
                int nextCharIndex = INITIAL_CHARS.indexOf(value.charAt(index+1));
                if (nextCharIndex >= 0) {
                    // Marking the scope first makes the peek check skip later writes in the same
                    // method.
                    violationFound.replaceTop(true);
                    createViolation(node);
                    return;
                }
            }
        }
        
        /**
         * The range covers the full invocation text, and the enclosing type and method names
         * become the message arguments.
         */
        private void createViolation(ASTNode node) {
            int start = node.getStartPosition();
            int end = start + node.getLength();
            String sourceTypeName = JavaASTUtils.getTypeNameSafely(node);
            String sourceMethodName = JavaASTUtils.getMethodNameSafely(node);
            
            AuditViolationImpl violation = new AuditViolationImpl(
                VIOLATION_ID, getContext(), start, end, 
                new String[] {sourceTypeName, sourceMethodName});
            this.addViolation(violation);
        }
    }
}
