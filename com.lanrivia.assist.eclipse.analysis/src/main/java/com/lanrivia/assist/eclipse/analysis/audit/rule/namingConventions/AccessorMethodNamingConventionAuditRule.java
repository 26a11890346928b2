/*
 * Flags accessor-style methods whose signatures disagree with their prefix. A method named get
 * plus an upper-case letter is flagged when it returns void. A method named set plus an upper-case
 * letter is flagged when it returns a value or takes no parameters. The rule accepts
 * compilation-unit and JSP-declaration targets and creates one nested auditor per analysis
 * context. That auditor's visit callback inspects each method declaration and records violations
 * spanning the method's name, skipping methods that override another method.
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule.namingConventions;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractAuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.rule.CompilationUnitAuditRule;
import com.lanrivia.assist.eclipse.analysis.engine.compilationunit.CompilationUnitAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.compilationunit.CompilationUnitAnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPDeclarationAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPDeclarationAnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.util.ASTNodeUtilities;

import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.SimpleName;

public class AccessorMethodNamingConventionAuditRule extends
		CompilationUnitAuditRule {

	public AccessorMethodNamingConventionAuditRule() {
		super();
	}

	/**
	 * Either a compilation-unit target type or a JSP-declaration target type qualifies; every
	 * other type returns false.
	 */
	public boolean isAppropriateFor(AnalysisTargetType targetType) {
		   if(!(targetType instanceof CompilationUnitAnalysisTargetType) && 
		      !(targetType instanceof JSPDeclarationAnalysisTargetType))
		      return false;
		   else  
		      return true;
	}
	
	/**
	 * Mirrors the type check for concrete targets, so filtering by type and by instance accept the
	 * same two kinds.
	 */
	public boolean isAppropriateFor(AnalysisTarget target) {
	   if(!(target instanceof  CompilationUnitAnalysisTarget) && 
         !(target instanceof JSPDeclarationAnalysisTarget))
         return false;
      else
         return true;
	}

	/**
	 * The rule is passed twice: once as the typed rule reference the auditor keeps, and once as
	 * the AnalysisItem the base auditor is constructed with.
	 */
	public Analyzer createAnalyzer(AnalysisContext context) {
		return new AccessorMethodNamingConventionCodeAuditor(this, context, this);
	}
	
	public static class AccessorMethodNamingConventionCodeAuditor extends
			AbstractCodeAuditor {

	  final AccessorMethodNamingConventionAuditRule rule;
	  
		public AccessorMethodNamingConventionCodeAuditor(
				AccessorMethodNamingConventionAuditRule rule, AnalysisContext context, AnalysisItem item) {
			super(context, item);
			this.rule = rule;
		}

		/**
		 * Every path returns true, so methods nested inside this one, such as those of local or
		 * anonymous classes, are still visited.
		 */
		public boolean visit(MethodDeclaration node) {
         SimpleName simpleName = node.getName();
         String name = simpleName.getIdentifier();
         
         // A getter is only checked for a non-void return type; its parameters are not examined.
         if(isGetter(name)){
            // An overriding method leaves before any check but still returns true, so its body is
            // traversed.
            if(ASTNodeUtilities.overridesMethod(node.resolveBinding()))
               return true;
         
            if(ASTNodeUtilities.isVoid(ASTNodeUtilities.getReturnType(node))){
               // The violation range covers just the identifier: a name starting at offset 500
               // with length 7 gives the range 500 to 507.
               int startIndex = simpleName.getStartPosition();
               int endIndex = startIndex + simpleName.getLength();

               AuditViolationImpl violation = new AuditViolationImpl("com.lanrivia.assist.eclipse.audit.accessorMethodNamingConvention.noReturn",
                     getContext(), startIndex, endIndex, AbstractAuditRule.EMPTY_PARAMETERS);

               addViolation(violation);
            }
         } else if (isSetter(name)) {
            if(ASTNodeUtilities.overridesMethod(node.resolveBinding()))
               return true;
            
            if(!ASTNodeUtilities.isVoid(ASTNodeUtilities.getReturnType(node))){
               int startIndex = simpleName.getStartPosition();
               int endIndex = startIndex + simpleName.getLength();

               AuditViolationImpl violation = new AuditViolationImpl("com.lanrivia.assist.eclipse.audit.accessorMethodNamingConvention.return",
                     getContext(), startIndex, endIndex, AbstractAuditRule.EMPTY_PARAMETERS);

               addViolation(violation);
               
            }
            if(node.parameters().size() == 0){
               int startIndex = simpleName.getStartPosition();
               int endIndex = startIndex + simpleName.getLength();
               

               AuditViolationImpl violation = new AuditViolationImpl("com.lanrivia.assist.eclipse.audit.accessorMethodNamingConvention.noParameters",
                     getContext(), startIndex, endIndex, AbstractAuditRule.EMPTY_PARAMETERS);

               addViolation(violation);
            }
         
         }   
         return true;
      }

      
      /**
       * At least four characters are required so that charAt(3) exists, and the fourth character
       * must be upper case: getX and getURL qualify, while get fails the length test and getter
       * fails the case test.
       */
      private boolean isGetter(String name){
         if (name.length() < 4)
            return false;
         if(name.startsWith("get"))
            if(Character.isUpperCase(name.charAt(3)))
               return true;
         return false;
      }
      
      /**
       * Same test with the set prefix: setValue qualifies, while set and settle do not.
       */
      private boolean isSetter(String name){
         if (name.length() < 4)
            return false;
         if(name.startsWith("set"))
            if(Character.isUpperCase(name.charAt(3)))
               return true;
         return false;
      }
	}
}
