/*
 * Flags class declarations whose resolved type matches one of the outdated types in a fixed table
 * and reports each match on the declared name, along with a suggested replacement. The rule
 * reports that it applies to compilation units and JSP declarations, and it creates a new auditor
 * for each analysis context. The auditor reads the static replacement table that the rule's
 * constructor fills, so a rule instance must exist before any auditor visits a type. A type that
 * matches several table keys gets one violation per key.
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule.miscellaneous;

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
import com.lanrivia.eclipse.analysis.utilities.binding.ITypeBindingUtilities;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.TypeDeclaration;

public class DoNotImplementOutdatedInterfacesAuditRule extends CompilationUnitAuditRule
{
	//======= Outdated classes/interfaces => recommendation map =============*
	
	private static Map replacements;
	
	public DoNotImplementOutdatedInterfacesAuditRule() {
		replacements = new HashMap();
		replacements.put("java.util.Enumeration", "java.util.Iterator");
		replacements.put("java.util.Dictionary", "java.util.Map");
	}
	
	//==============================================================*
	//========== Public methods ====================================*

	public boolean isAppropriateFor(AnalysisTargetType targetType) {
		// Only these two target types are accepted; any other type yields false.
		if (targetType instanceof CompilationUnitAnalysisTargetType ||
			targetType instanceof JSPDeclarationAnalysisTargetType) {
			return true;
		}
		
		return false;
	}

	public boolean isAppropriateFor(AnalysisTarget target) {
		if (target instanceof CompilationUnitAnalysisTarget ||
			target instanceof JSPDeclarationAnalysisTarget) {
			return true;
		}
		
		return false;
	}

	public int getDefaultSeverity() {
		return MEDIUM_SEVERITY;
	}

	public Analyzer createAnalyzer(AnalysisContext context) {
		// The rule is passed twice: once as the rule whose table is used, and once as the
		// AnalysisItem the auditor reports under.
		return new DoNotImplementOutdatedInterfacesCodeAuditor(this, context, this);
	}
	
	//==============================================================*
	//========== Inner classes =====================================*
	
	public static class DoNotImplementOutdatedInterfacesCodeAuditor extends AbstractCodeAuditor
	{
		final DoNotImplementOutdatedInterfacesAuditRule auditRule;
		
		public DoNotImplementOutdatedInterfacesCodeAuditor(
			DoNotImplementOutdatedInterfacesAuditRule rule, AnalysisContext context, AnalysisItem item) 
		{
			super(context, item);
			auditRule = rule;
		}
		
		//===== ASTVisitor methods =======================================*
		
		public boolean visit(TypeDeclaration node)
		{
			// JDT returns null when the binding cannot be resolved; such a type is skipped without
			// any violation.
			ITypeBinding typeBind = node.resolveBinding();
			if (typeBind != null) {
				// Each key in the table is tested in turn, and HashMap iteration order is
				// unspecified, so the order of several violations on one type is not fixed.
				for (Iterator it = replacements.keySet().iterator(); it.hasNext(); ) {
					String targetTypeName = (String)it.next();
					if (ITypeBindingUtilities.isTypeOrSubtype(typeBind, targetTypeName)) {
						addViolation(makeViolation(node, targetTypeName, (String)replacements.get(targetTypeName)));
					}
				}				
			}
			
			// Returning true lets the visitor descend into member and local type declarations, so
			// they are checked too.
			return true;
		}
		
		//==============================================================*
		//========== Private methods ===================================*
		
		private AuditViolationImpl makeViolation(TypeDeclaration node, String classUsed, String shouldUse) {
			SimpleName name = node.getName();
			// The reported range covers only the simple name, e.g. a name starting at 120 with
			// length 9 spans 120 to 129. The message argument is the outdated type name.
			AuditViolationImpl violation = new AuditViolationImpl(
				"com.lanrivia.assist.eclipse.audit.doNotImplementOutdatedInterfaces.found",
				getContext(),
				name.getStartPosition(),
				name.getStartPosition() + name.getLength(),
				new String[] {classUsed}
			);			
			// The first resolution parameter is the outdated type and the second is its
			// replacement.
			violation.setResolutionParameter("recommendationParam1", classUsed);
			violation.setResolutionParameter("recommendationParam2", shouldUse);
			return violation;
		}
	}
}
