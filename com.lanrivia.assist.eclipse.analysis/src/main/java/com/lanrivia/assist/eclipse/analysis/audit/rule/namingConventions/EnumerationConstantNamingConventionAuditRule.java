/*
 * Applies a naming convention to enum constant declarations and reports constants whose names do
 * not conform. The default convention is built lazily into a static field with initial, internal
 * and final character allowances, the rule is enabled by default, and it accepts compilation-unit
 * and JSP-declaration targets. The nested auditor checks each constant's identifier against
 * rule.getNamingConvention(). For a failing name it finds the name's position after any Javadoc
 * and records a violation carrying the element, the original name and a conforming suggestion.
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

import org.eclipse.jdt.core.dom.EnumConstantDeclaration;
import org.eclipse.jdt.core.dom.Javadoc;
import org.eclipse.jdt.core.dom.SimpleName;

public class EnumerationConstantNamingConventionAuditRule extends NamingConventionAuditRule {

		/**
		 * One default instance per class, shared by every rule instance and created on demand.
		 */
		protected static NamingConvention DefaultConvention;
		
			/**
			 * Besides the initial-character setting, this default also sets internal and final
			 * character allowances. The values are handed straight to NamingConvention.
			 */
			public NamingConvention getDefaultNamingConvention() {
				if(DefaultConvention == null){
					DefaultConvention = new NamingConvention();
					DefaultConvention.setAllowedInitialCharacter(1);
					DefaultConvention.setAllowedInternalCharacters(9);
					DefaultConvention.setAllowedFinalCharacter(1);
				}
			
				return DefaultConvention;
			}
			
			/**
			 * Enabled unless the user turns it off.
			 */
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
				return new EnumerationConstantNamingConventionCodeAuditor(this, context, this);
			}
			
			public static class EnumerationConstantNamingConventionCodeAuditor extends
			AbstractCodeAuditor {

				final EnumerationConstantNamingConventionAuditRule rule;
				
				public EnumerationConstantNamingConventionCodeAuditor(EnumerationConstantNamingConventionAuditRule rule, AnalysisContext context, AnalysisItem item) {
					super(context, item);
					this.rule = rule;
				}
				
				/**
				 * Returns true in all cases, so a constant's class body, if present, is also
				 * traversed.
				 */
				public boolean visit(EnumConstantDeclaration node) {
					SimpleName nameNode = node.getName();
					String name = nameNode.getIdentifier();
					NamingConvention.ConformanceResult result = rule.getNamingConvention().checkConformanceOf(name);
								
					if(!result.isConformant()){
						String source = getSource(node);
						Javadoc javadoc = node.getJavadoc();
						// The search start is measured from the node's own start: a constant at
						// 400 whose Javadoc ends at 430 begins the search at offset 30, past the
						// comment text.
						int pastComment;
						if(javadoc == null)
							pastComment = 0;
						else
							pastComment = javadoc.getStartPosition() + javadoc.getLength() - node.getStartPosition();
							
						// Adding the node's start turns the relative match into a document offset;
						// e.g. a match at 34 for a node at 400 gives 434.
						int startIndex = node.getStartPosition() + source.indexOf(name, pastComment);
						int endIndex = startIndex + name.length();
					
						// The constant's name and the convention's failure reason are passed as
						// the message parameters.
						AuditViolationImpl violation = new AuditViolationImpl
						("com.lanrivia.assist.eclipse.audit.enumerationConstantNamingConvention.invalidName", getContext(), startIndex, endIndex, 
						new String[] {name,result.getFailureReason()});
						
						// The element, the current name and the conforming name produced by the
						// convention are kept as resolution data for a later rename.
						violation.setResolutionParameter("elementToRename", getJavaElement(node));
						violation.setResolutionParameter("originalName", name);
						violation.setResolutionParameter("suggestedName", rule.getNamingConvention().createConformingName(name));
						addViolation(violation);
					}
					return true;
				}
			}
		}
