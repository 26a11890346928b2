package com.lanrivia.eclipse.analysis.audit.rule.struts;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.rule.CompilationUnitAuditRule;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.eclipse.analysis.utilities.binding.ITypeBindingUtilities;

import java.util.List;

import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.ExpressionStatement;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.Statement;
import org.eclipse.jdt.core.dom.TypeDeclaration;

/**
 * In a class extends Action for a Struts application a method named "execute" is checked for
 * calls to the following token methods. If they are used directly, an Interceptor should be
 * recommended to track duplicate submits instead.
 *  <ul>
 *    <li>isTokenValid()</li>
 *    <li>resetToken()</li>
 *    <li>saveToken()</li>
 *  </ul>
 *
 * <ul>
 *   <li>An example of a violation:<pre>
 *   class LoginActionSample extends Action {
 *         public ActionForward execute()throws Exception{
 *              saveToken(request);
 *         }
 *    };</pre></li>
 *   <li>An example of code without a violation:<pre>
 *   class LoginActionSample extends Action {
 *         public ActionForward execute()throws Exception{
 *         }
 *    };</pre></li>
 * </ul>
 */
public class UseInterceptorToTrackDuplicateSubmitsAuditRule extends CompilationUnitAuditRule
{
    protected static final String INTERCEPTOR_VIOLATION_ID =
        "com.lanrivia.assist.eclipse.struts.useInterceptorToTrackDuplicateSubmits.tokenCodeFound";
    protected static final String ACTION_CLASS_NAME =  "org.apache.struts.action.Action";

    public static class UseInterceptorToTrackDuplicateSubmitsCodeAuditor extends AbstractCodeAuditor
    {
        final UseInterceptorToTrackDuplicateSubmitsAuditRule rule;

        public UseInterceptorToTrackDuplicateSubmitsCodeAuditor(UseInterceptorToTrackDuplicateSubmitsAuditRule rule, AnalysisContext context, AnalysisItem analysisItem) {
            super(context, analysisItem);
            this.rule = rule;
        }

        /**
         * Check every class that extends Action.
         */
        public boolean visit(TypeDeclaration node) {
           // Returning true below means nested type declarations are visited and checked on their
           // own.
           if (ITypeBindingUtilities.isTypeOrSubtype(node.resolveBinding(), ACTION_CLASS_NAME)) {
              checkActionClass(node);
           }
            return true;
        }

        /**
         * Check execute methods found in class for use of saveToken(), isTokenValid(), resetToken().
         * If one of them uses the token code generate the warning violation.
         *
         * @param node TypeDeclaration that represented the Action class we are in at the moment.
         */
        public void checkActionClass(TypeDeclaration node) {
            // getMethods() holds only this type's own methods; those of nested types are checked
            // when those types are visited.
            MethodDeclaration[] methods = node.getMethods();
            for (int index=0; index < methods.length; index++) {
                String name = methods[index].getName().getIdentifier();
                // Any method named execute is checked, whatever its parameters.
                if (name.equals("execute")) {
                    if (useTokenCode(methods[index])) {
                        //Violation is token code in an execute method of a class that extends Action
                        createInterceptorViolation(node.getName());
                        // At most one violation per class, however many execute methods use token
                        // code.
                        return;
                    }
                }
            }
        }

        /**
         * Looks at the statements of the method body for an unqualified call to resetToken(),
         * saveToken() or isTokenValid(). Returns true if one is found.
         */
        public boolean useTokenCode(MethodDeclaration methodNode) {
         // An abstract or interface method has no body.
         if (methodNode.getBody() == null) {
             return false;
         }
         // Only the top-level statements of the body are scanned. A call inside an if, try or
         // block, or within a larger expression such as if (isTokenValid(request)), is not found.
         List statements = methodNode.getBody().statements();
            for (int index=0; index < statements.size(); index++) {
                if (statements.get(index) instanceof ExpressionStatement) {
                    Expression expression =
                            ((ExpressionStatement)statements.get(index)).getExpression();
                    if (expression instanceof MethodInvocation) {
                        MethodInvocation method = (MethodInvocation)expression;
                        // Only unqualified calls match, so this.saveToken(...) or
                        // super.saveToken(...) are skipped. The match is by name, not by binding.
                        if (method.getExpression() == null) {
                            String methodName = method.getName().getIdentifier();
                            if (methodName.equals("resetToken") ||
                                methodName.equals("saveToken") ||
                                methodName.equals("isTokenValid")) {
                                return true;
                            }
                        }
                    }
                }
            }
            return false;
        }

        /**
         * Creates a violation for the name of the Action class that uses the token code.
         *
         * @param node - Declaration node that holds the name of the Action class with token code
         */
        private void createInterceptorViolation(SimpleName node)
        {
            // The violation highlights the class name.
            int startPosition = node.getStartPosition();
            int endPosition = startPosition + node.getLength();
            AuditViolationImpl av = new AuditViolationImpl(INTERCEPTOR_VIOLATION_ID, getContext(),
                        startPosition, endPosition,
                        new String[] { node.getIdentifier()});
            addViolation(av);
        }
    }

	/*********************************** accept methods ***************************************/
    public Analyzer createAnalyzer(AnalysisContext context)
    {
        return new UseInterceptorToTrackDuplicateSubmitsCodeAuditor(this, context, this);
    }

}
