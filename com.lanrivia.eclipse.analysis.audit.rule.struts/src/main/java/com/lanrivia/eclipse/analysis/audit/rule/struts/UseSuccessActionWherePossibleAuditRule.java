/*
 * Reports Action subclasses that declare exactly one method, execute, whose body is a single
 * return of an expression containing the literal "success". visit(TypeDeclaration) checks each
 * type's binding and returns false, so the normal walk never descends into any type. Instead
 * hasSuccessAction walks the return expression with this same visitor, and visit(StringLiteral)
 * records a match in the shared findSuccess field. Matching classes are flagged on their name.
 */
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
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.ReturnStatement;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.Statement;
import org.eclipse.jdt.core.dom.StringLiteral;
import org.eclipse.jdt.core.dom.TypeDeclaration;

public class UseSuccessActionWherePossibleAuditRule extends CompilationUnitAuditRule {

	protected static final String SUCCESS_ACTION_VIOLATION_ID = "com.lanrivia.assist.eclipse.struts.useSuccessActionWherePossible.successAction" ; //$NON-NLS-1$
	protected static final String ACTION_CLASS_NAME = "org.apache.struts.action.Action"; //$NON-NLS-1$
	
	public Analyzer createAnalyzer(AnalysisContext context) {
		return new UseSuccessActionWherePossibleCodeAuditor(this, context, this);
	}




	public static class UseSuccessActionWherePossibleCodeAuditor extends AbstractCodeAuditor {
		/**
		 * Set by visit(StringLiteral) during hasSuccessAction's walk of a return expression, and
		 * reset to false before each walk.
		 */
		private boolean findSuccess;
		final UseSuccessActionWherePossibleAuditRule rule;

		public UseSuccessActionWherePossibleCodeAuditor(UseSuccessActionWherePossibleAuditRule rule, AnalysisContext context, AnalysisItem item) {
			super(context, item);
			this.rule = rule;
		}

		public boolean visit(TypeDeclaration node) {
			// Returning false for every type means member and local types are never inspected on
			// their own.
			if (ITypeBindingUtilities.isTypeOrSubtype(node.resolveBinding(),ACTION_CLASS_NAME) )
				checkActionClass(node);
			return false;
		}

		public boolean visit(StringLiteral node) {
			// getEscapedValue keeps the source quotes, so the comparison includes them.
			// `findForward("success")` matches, while "Success" or "success " does not.
			if( node.getEscapedValue().equals("\"success\"") ) //$NON-NLS-1$
				findSuccess = true;
			return false;
		}
		
		private void checkActionClass(TypeDeclaration node )
		{
			MethodDeclaration[] methods = node.getMethods();
			// Only classes with exactly one method declaration qualify. getMethods also returns
			// constructors, so an explicit constructor excludes the class.
			if (methods.length == 1)
			{
				String methodName = methods[0].getName().getIdentifier();
				if (methodName.equals("execute") && hasSuccessAction(methods[0])  )	 //$NON-NLS-1$
					createSuccessActionViolation(node.getName());
			}
		}

		private boolean hasSuccessAction( MethodDeclaration node )
		{
			// abstract and native methods have no body
			if (node.getBody() == null)
				return false;
			List statements = node.getBody().statements();
			// The body must be exactly one statement, and it must be a return. Any statement
			// before it, such as a local variable, means no violation.
			if (statements.size() == 1)
			{
				Statement s = (Statement) statements.get(0);
				if (s instanceof ReturnStatement) 
				{ 
					ReturnStatement rs = (ReturnStatement) s;
					// A bare `return;` has a null expression and leaves findSuccess false.
					Expression renurnedValue = rs.getExpression();
					findSuccess = false;
					if(renurnedValue != null)
						renurnedValue.accept(this);
					if(findSuccess)
						return true;
				}
			}
			return false;				
		}
		
		private void createSuccessActionViolation( SimpleName node )
		{
			int startIndex = node.getStartPosition();
			int endIndex = startIndex + node.getLength();
			
			AuditViolationImpl violation = new AuditViolationImpl(SUCCESS_ACTION_VIOLATION_ID, 
			                                                    getContext(), 
			                                                    startIndex, 
			                                                    endIndex, 
			                                                    new String[]{ node.getIdentifier() } 
			                                                    );
			
			addViolation( violation );
		}
	}
}
