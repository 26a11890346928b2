/*
 * Flags each non-static method named finalize that takes no parameters. The rule creates one
 * auditor per analysis context. As the visitor reaches each method declaration,
 * checkMethodDeclaration decides whether it matches, and createAvoidFinalizersViolation records a
 * violation spanning the method's name, with the enclosing type's name as a resolution parameter.
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule.effectivejava;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.rule.CompilationUnitAuditRule;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.analysis.util.ASTNodeUtilities;

import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.Modifier;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.TypeDeclaration;

/**
 * The rule specifying finalizers should be implemented only as a safety net.
 */
public class AvoidFinalizersAuditRule extends CompilationUnitAuditRule {

	protected static final String AVOIDFINALIZERS_VIOLATION_ID = "com.lanrivia.assist.eclipse.analysis.audit.rule.effectivejava.avoidFinalizers.avoidFinalizers.avoidFinalizers"; //$NON-NLS-1$
	/**
	 * Compared case-sensitively with the method identifier; the return type is never examined.
	 */
	protected static final String FINALIZE_METHOD_NAME = "finalize"; //$NON-NLS-1$

	public Analyzer createAnalyzer(AnalysisContext context) {
		return new AvoidFinalizersCodeAuditor(this, context, this);
	}

	static public class AvoidFinalizersCodeAuditor extends AbstractCodeAuditor {
		
		final AvoidFinalizersAuditRule rule;

		/**
		 * Create an instance of this class for the given context and rule.
		 * @param rule the rule owning this auditor
		 * @param context the context being analyzed
		 * @param item the item responsible for the analysis
		 */
		public AvoidFinalizersCodeAuditor(AvoidFinalizersAuditRule rule, AnalysisContext context, AnalysisItem item)
		{
			super(context, item);
			this.rule = rule;
		}

		/* (non-Javadoc)
		 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.MethodDeclaration)
		 */
		public boolean visit(MethodDeclaration node)
		{
			if(checkMethodDeclaration(node))
			{
				createAvoidFinalizersViolation(node.getName());
			}
			// Returning true keeps the visit going into the method body, so finalize methods of
			// local or anonymous classes declared inside it are checked too.
			return true;
		}
		
		/**
		 * Tests run in order and the first failure returns false; for example, "protected void
		 * finalize(int x)" passes the static and name tests but fails the parameter count.
		 */
		public boolean checkMethodDeclaration(MethodDeclaration node)
		{
			int modifiers = node.getModifiers();
			// A static method cannot override Object's instance finalize, so it is not treated as
			// a finalizer.
			if(Modifier.isStatic(modifiers))
				return false;
			
			String name = node.getName().getIdentifier();
			if(!name.equals(FINALIZE_METHOD_NAME))
				return false;
			
			List params = node.parameters();
			if(params.size() > 0)
				return false;
			
			return true;	
		}
		
		public void createAvoidFinalizersViolation(SimpleName node)
		{
			ASTNode enclosingType = ASTNodeUtilities.getEnclosingType(node);
			String typeName;
			// Any enclosing node that is not a TypeDeclaration, such as an anonymous class body,
			// gets a fixed placeholder name.
			if(enclosingType instanceof TypeDeclaration)
				typeName = ((TypeDeclaration)enclosingType).getName().getIdentifier();
			else
				typeName = "<anonymous class>"; //$NON-NLS-1$
			
			int startIndex = node.getStartPosition();
			// End is exclusive: a name starting at offset 120 with length 8 spans 120 to 128.
			int endIndex = startIndex + node.getLength();
			// Message parameters stay empty; the type name reaches only the resolution parameter.
			AuditViolationImpl violation = 
				new AuditViolationImpl(
					AVOIDFINALIZERS_VIOLATION_ID,
					getContext(), 
					startIndex,
					endIndex,
					EMPTY_PARAMETERS);
			violation.setResolutionParameter("recommendationParam1", typeName); //$NON-NLS-1$
			addViolation(violation);
		}
	}
}
