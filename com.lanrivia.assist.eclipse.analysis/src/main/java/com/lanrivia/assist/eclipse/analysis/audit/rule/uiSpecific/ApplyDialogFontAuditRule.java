package com.lanrivia.assist.eclipse.analysis.audit.rule.uiSpecific;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractAuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.rule.CompilationUnitAuditRule;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.analysis.util.ASTNodeUtilities;
import com.lanrivia.assist.eclipse.core.util.BooleanStack;
import com.lanrivia.eclipse.analysis.utilities.binding.ITypeBindingUtilities;

import java.util.List;

import org.eclipse.jdt.core.dom.AnnotationTypeDeclaration;
import org.eclipse.jdt.core.dom.AnonymousClassDeclaration;
import org.eclipse.jdt.core.dom.EnumDeclaration;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.Initializer;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.SingleVariableDeclaration;
import org.eclipse.jdt.core.dom.TypeDeclaration;

/**
 * An audit rule which flags all places where the "applyDialogFont(Control)" method is not called 
 * as part of an override of "method createContents(Composite)".  
 */
public class ApplyDialogFontAuditRule extends CompilationUnitAuditRule {

	/**
	 * The rule passes itself as both the rule and the analysis item of the auditor.
	 */
	public Analyzer createAnalyzer(AnalysisContext context) {
		return new ApplyDialogFontCodeAuditor(this, context, this);
	}

	/**
	 * Keeps two parallel stacks. inDialogClass gets one entry per enclosing type, and
	 * missingInvocation gets one per enclosing method, field or initializer. Every visit that
	 * pushes has an endVisit that pops, so both stacks stay balanced across nesting.
	 */
	public static class ApplyDialogFontCodeAuditor extends AbstractCodeAuditor {

		/**
		 * This is a set of boolean values corresponding to each type declaration we encounter 
		 * going down the tree.  As we go down the AST, we push whether or not the enclosing class is a Dialog 
		 * (or is at least indirectly assignable to a Dialog based on type) onto this stack.  
		 */
		private BooleanStack inDialogClass;

		/**
		 * For each enclosing method, field or initializer, whether it is a "createContents" 
		 * override in a dialog that has not yet been seen to call "applyDialogFont".
		 */
		private BooleanStack missingInvocation;
		
		/** Reference to the rule itself */
		final ApplyDialogFontAuditRule rule;
		
		/**
		 * Our constructor simply initializes the stack
		 */
		public ApplyDialogFontCodeAuditor(ApplyDialogFontAuditRule rule, AnalysisContext context, AnalysisItem item) {
			super(context, item);
			this.rule = rule;
			
			//Initialize our booleans stacks
			this.inDialogClass = new BooleanStack();
			// missingInvocation starts with a false entry, so a peek of it in visit(MethodInvocation)
			// outside any method, field or initializer (for example in enum constant arguments)
			// finds an entry that never triggers the check.
			this.missingInvocation = new BooleanStack();
			this.missingInvocation.push(false);
			
			//Push a value onto the stack for the not-existent out-of-file class outside of any other
			// class.  This keeps us from crashing if we encounter a method outside of any other class
			this.inDialogClass.push(false);
		}
		
		/**
		 * Visits an annotation type declaration, which is not a dialog, but could be 
		 * nested inside a dialog.
		 * @param node The node being visited.
		 * @return Whether or not we should continue processing from here.
		 */
		public boolean visit(AnnotationTypeDeclaration node) {
			// Pushing false keeps the stack balanced. Methods declared directly in the annotation
			// type are never checked, even when it is nested in a dialog.
			this.inDialogClass.push(false);	
			return true;
		}
		
		/**
		 * Pops the annotation type entry from the stack
		 * @param node The node being visited.
		 */
		public void endVisit(AnnotationTypeDeclaration node) {
			// Must pair with the push in visit, or later peeks would see the wrong enclosing type.
			this.inDialogClass.pop();
		}
		
		/**
		 * Visits an anonymous class declaration seeing if it is a Dialog or derived thereof
		 * @param node The node being visited.
		 * @return Whether or not we should continue processing from here.
		 */
		public boolean visit(AnonymousClassDeclaration node) {
			//Push whether or not we are switching on a Dialog-derived class
			this.inDialogClass.push(isDialogClass(node.resolveBinding()));
			return true;
		}
	
		/**
		 * Pops whether or not we just exited a Dialog class
		 * @param node The node being visited.
		 */
		public void endVisit(AnonymousClassDeclaration node) {
			this.inDialogClass.pop();
		}
		
		/**
		 * Visits an enumeration declaration, which is not a dialog, but could be 
		 * nested inside a dialog.
		 * @param node The node being visited.
		 * @return Whether or not we should continue processing from here.
		 */
		public boolean visit(EnumDeclaration node) {
			this.inDialogClass.push(false);	
			return true;
		}
		
		/**
		 * Pops the enumeration entry from the stack
		 * @param node The node being visited.
		 */
		public void endVisit(EnumDeclaration node) {
			this.inDialogClass.pop();
		}
		
		/**
		 * Visits a field declaration, which is never a "createContents" method, so no 
		 * invocation can be missing in it.
		 * @param node The node being visited.
		 * @return Whether or not we should continue processing from here.
		 */
		public boolean visit(FieldDeclaration node) {
			// A field gets its own false entry. Calls in the initializer of a field, for example a
			// field of an anonymous class inside createContents, then neither satisfy nor trigger
			// the outer method's check.
			this.missingInvocation.push(false);
			return true;
		}
		
		/**
		 * Pops the field entry from the stack
		 * @param node The node being visited.
		 */
		public void endVisit(FieldDeclaration node) {
			this.missingInvocation.pop();
		}
		
		/**
		 * Visits an initializer declaration, which is never a "createContents" method, so no 
		 * invocation can be missing in it.
		 * @param node The node being visited.
		 * @return Whether or not we should continue processing from here.
		 */
		public boolean visit(Initializer node) {
			// Same shadowing as for fields: calls in an initializer block never count toward an
			// enclosing createContents.
			this.missingInvocation.push(false);
			return true;
		}
		
		/**
		 * Pops the initializer entry from the stack
		 * @param node The node being visited.
		 */
		public void endVisit(Initializer node) {
			this.missingInvocation.pop();
		}
		
		/**
		 * Visits a method declaration.  This pushes whether or not the method is a 
		 * "createContents" override inside a dialog.  We deal with whether or not we have seen an 
		 * "applyDialogFont" method invocation farther in the tree.
		 * 
		 * @param node The node being visited.
		 * @return Whether or not we should continue processing from here.
		 */
		public boolean visit(MethodDeclaration node) {
			// peek() reflects only the innermost type. A createContents in a non-dialog class
			// nested inside a dialog is not checked. Each method has its own entry, so a call
			// inside a nested method never satisfies the outer one.
			this.missingInvocation.push(
					this.inDialogClass.peek() && isCreateContents(node));
			return true;
		}
		
		/**
		 * This raises a violation if we didn't find a callout to "applyDialogFont".  
		 * @param node The node being visited.
		 */
		public void endVisit(MethodDeclaration node) {
			
			//Raise a violation if we didn't find a callout to "applyDialogFont" 
			if(this.missingInvocation.pop()) {
				
				//Create the violation
				SimpleName methodName = node.getName();
				// The violation spans only the method name. For example, a name starting at offset
				// 100 has length 14 ("createContents"), giving the range 100..114.
				int startIndex = methodName.getStartPosition();
				int endIndex = startIndex + methodName.getLength();
				AuditViolationImpl violation = new AuditViolationImpl(
						"com.lanrivia.assist.eclipse.audit.uiSpecific.applyDialogFont.missing", //$NON-NLS-1$
						this.getContext(),
						startIndex,
						endIndex,
						AbstractAuditRule.EMPTY_PARAMETERS);
				
				//Add the violation
				this.addViolation(violation);
			}
		}
		
		/**
		 * If the method call is to "applyDialogFont" and if it has one parameter, then 
		 * if there is no receiver, and we are directly in a dialog, or if the receiver is 
		 * typed as being a Dialog, then the invocation is no longer missing.  
		 * As soon as we exit the parent method declaration, we will either 
		 * raise a violation or not.
		 * @param node The node being visited.
		 * @return Whether or not we should continue processing from here.
		 */
		public boolean visit(MethodInvocation node) {
			
			//Search for applyDialogFont methods but only for methods where 
			// the code may be missing the invocation
			if(this.missingInvocation.peek() && 
					node.getName().getIdentifier().equals("applyDialogFont") &&  //$NON-NLS-1$
					(node.arguments().size() == 1)) {
				
				//If we get in here, we have a callout to "applyDialogFont", 
				// so now we need to figure out what object we are calling it on:
				Expression expression = node.getExpression();
				// A call with no receiver resolves against the enclosing dialog. replaceTop clears
				// only the innermost method's entry, and once it is false, later calls are no
				// longer examined.
				if(expression == null && this.inDialogClass.peek()) {
					
					//No receiver inside our dialog class: a direct call to the dialog's applyDialogFont
					this.missingInvocation.replaceTop(false);
				} else if(ASTNodeUtilities.isType(
						expression, "org.eclipse.jface.dialogs.Dialog")) { //$NON-NLS-1$
					
					//The receiver is typed as a Dialog
					this.missingInvocation.replaceTop(false);
				}
			}
			
			// Returning true also visits invocations nested in the arguments.
			return true;
		}
		
		/**
		 * Visits a class type declaration.  Pushes whether or not we are in a dialog to the stack.
		 * @param node The node being visited.
		 * @return Whether or not we should continue processing from here.
		 */
		public boolean visit(TypeDeclaration node) {
			// The entry records whether this type is a Dialog or a subtype, and it governs the
			// methods declared directly in it.
			this.inDialogClass.push(isDialogClass(node.resolveBinding()));
			return true;
		}
		
		/**
		 * Pops whether or not we just exited a Dialog class
		 * @param node The node being visited.
		 */
		public void endVisit(TypeDeclaration node) {
			this.inDialogClass.pop();
		}
		
		/**
		 * Performs the check to make sure that we are only applying the applyDialogFont rule to 
		 * classes that are, in fact, Dialogs.
		 * 
		 * @param type Type to check against Dialog
		 * @return Whether or not the class is a Dialog class either directly or indirectly
		 */
		protected boolean isDialogClass(ITypeBinding type) {
			// Matches org.eclipse.jface.dialogs.Dialog itself or any subtype.
			return ITypeBindingUtilities.isTypeOrSubtype(
					type, "org.eclipse.jface.dialogs", "Dialog"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		
		/**
		 * Determines whether a given class is a Composite class
		 * @param type Type to check against Composite
		 * @return Whether or not the class is a Composite derived class directly or indirectly
		 */
		protected boolean isCompositeClass(ITypeBinding type) {
			return ITypeBindingUtilities.isTypeOrSubtype(
					type, "org.eclipse.swt.widgets", "Composite"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		
		/**
		 * Determines whether a given class is a Control class
		 * @param type Type to check against Control
		 * @return Whether or not the class is a Control derived class directly or indirectly
		 */
		protected boolean isControlClass(ITypeBinding type) {
			return ITypeBindingUtilities.isTypeOrSubtype(
					type, "org.eclipse.swt.widgets", "Control"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		
		/**
		 * Procedure that helps to determine if someone has overridden the 'createContents' 
		 * method that takes in a Composite and returns a Control
		 * @param method Method to check for matchin the overridden "createContents"
		 * @return True if this method declaration is for an override of "createContents(Composite)"
		 */
		protected boolean isCreateContents(MethodDeclaration method) {
			
			//Make sure we aren't a constructor:
			if(method.isConstructor()) return false;
			
			//First check to make sure the method name is right:
			String methodName = method.getName().getIdentifier(); 
			// The name is tested before any bindings are resolved.
			if(!methodName.equals("createContents")) return false; //$NON-NLS-1$
			
			//Now, if we match on name, let's see if we match on parameter list
			List parameters = method.parameters();
			// Exactly one parameter is required; createContents overloads with other arities are
			// ignored.
			if(parameters.size() != 1) return false;
			SingleVariableDeclaration parameter = 
				(SingleVariableDeclaration)method.parameters().get(0);
			ITypeBinding parameterType = parameter.getType().resolveBinding();
			// The single parameter must be a Composite or a subtype of it.
			if(!isCompositeClass(parameterType)) return false;
			
			//Now if we match on the type, then let's see if we match on the return type:
			ITypeBinding returnType = method.resolveBinding().getReturnType();
			// The return type must be Control or a subtype, so covariant overrides returning a
			// Control subclass also match.
			if(!isControlClass(returnType)) return false;
			
			//By this point, name, parameter and return type all match "createContents"
			return true;
		}
	}
}
