/*
 * Reports annotation type declarations whose names fail the rule's naming convention, and attaches
 * the data needed to rename them. The rule supplies a lazily built default convention, is enabled
 * by default, and accepts compilation-unit and JSP-declaration targets. The nested auditor checks
 * each annotation type's identifier against rule.getNamingConvention(). On failure it locates the
 * name in the source text after any Javadoc and records a violation that carries a conforming name
 * suggested by the convention.
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule.namingConventions;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.rule.NamingConventionAuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.util.NamingConvention;
import com.lanrivia.assist.eclipse.analysis.engine.compilationunit.CompilationUnitAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.compilationunit.CompilationUnitAnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPDeclarationAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPDeclarationAnalysisTargetType;

import org.eclipse.jdt.core.dom.AnnotationTypeDeclaration;
import org.eclipse.jdt.core.dom.Javadoc;
import org.eclipse.jdt.core.dom.SimpleName;

public class AnnotationTypeNamingConventionAuditRule extends NamingConventionAuditRule {

	/**
	 * Static, so the default is built once and shared by every instance of this rule.
	 */
	protected static NamingConvention DefaultConvention;
	
	/**
	 * The convention is created on the first call only; later calls return the same object.
	 */
	public NamingConvention getDefaultNamingConvention() {
		if(DefaultConvention == null){
			DefaultConvention = new NamingConvention();
			DefaultConvention.setAllowedInitialCharacter(1);
		}
		return DefaultConvention;
	}
	
	public boolean isEnabledByDefault(){
		return true;
	}
	
	public boolean isAppropriateFor(AnalysisTargetType targetType) {
		   if(!(targetType instanceof CompilationUnitAnalysisTargetType) && 
		      !(targetType instanceof JSPDeclarationAnalysisTargetType))
		      return false;
		   else  
		      return true;
	}
	
	public boolean isAppropriateFor(AnalysisTarget target) {
	   if(!(target instanceof  CompilationUnitAnalysisTarget) && 
         !(target instanceof JSPDeclarationAnalysisTarget))
         return false;
      else
         return true;
	}

	public Analyzer createAnalyzer(AnalysisContext context) {
		return new AnnotationTypeNamingConventionCodeAuditor(this, context, this);
	}
	
	public static class AnnotationTypeNamingConventionCodeAuditor extends
	AbstractCodeAuditor {

		final AnnotationTypeNamingConventionAuditRule rule;
		
		public AnnotationTypeNamingConventionCodeAuditor(AnnotationTypeNamingConventionAuditRule rule, AnalysisContext context, AnalysisItem item) {
			super(context, item);
			this.rule = rule;
		}
		
		/**
		 * Returns true whether or not a violation is added, so annotation types nested inside this
		 * one are checked as well.
		 */
		public boolean visit(AnnotationTypeDeclaration node) {
			SimpleName nameNode = node.getName();
			String name = nameNode.getIdentifier();
			NamingConvention.ConformanceResult result = rule.getNamingConvention().checkConformanceOf(name);
						
			if(!result.isConformant()){
				String source = getSource(node);
				Javadoc javadoc = node.getJavadoc();
				// pastComment is an offset relative to the node's start, so the name search skips
				// any mention of the name inside the Javadoc. With the node at 200 and a Javadoc
				// from 200 of length 35, the search begins at offset 35; without Javadoc it starts
				// at 0.
				int pastComment;
				if(javadoc == null)
					pastComment = 0;
				else
					pastComment = javadoc.getStartPosition() + javadoc.getLength() - node.getStartPosition();
					
				// The relative hit is converted back to an absolute position: a hit at offset 52
				// with the node at 200 gives 252, and the end adds the name's length.
				int startIndex = node.getStartPosition() + source.indexOf(name, pastComment);
				int endIndex = startIndex + name.length();
			
				// The message parameters are the name and the convention's failure reason, in that
				// order.
				AuditViolationImpl violation = new AuditViolationImpl
				("com.lanrivia.assist.eclipse.audit.annotationTypeNamingConvention.invalidName", getContext(), startIndex, endIndex, 
				new String[] {name,result.getFailureReason()});
				
				// The resolution parameters record the Java element, its current name and the
				// convention's conforming name, for use by a later resolution.
				violation.setResolutionParameter("elementToRename", getJavaElement(node));
				violation.setResolutionParameter("originalName", name);
				violation.setResolutionParameter("suggestedName", rule.getNamingConvention().createConformingName(name));
				addViolation(violation);
			}
			return true;
		}
	}
}
