package com.lanrivia.assist.eclipse.analysis.audit.rule.codingStyle;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractAuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.rule.CompilationUnitAuditRule;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;

import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.TypeDeclaration;

/**
 * Flags a class that declares constructors but none with an empty parameter list.
 */
public class DeclareDefaultConstructorsAuditRule extends CompilationUnitAuditRule {
	public DeclareDefaultConstructorsAuditRule() {
		super();
	}
	
	public boolean isEnabledByDefault() {
		return true;
	}

	public Analyzer createAnalyzer(AnalysisContext context) {
		return new DeclareDefaultConstructorsCodeAuditor(this, context, this);
	}
	
	public static class DeclareDefaultConstructorsCodeAuditor extends AbstractCodeAuditor {
	    
	    final DeclareDefaultConstructorsAuditRule rule;
	    
		public DeclareDefaultConstructorsCodeAuditor(DeclareDefaultConstructorsAuditRule rule, AnalysisContext context, AnalysisItem item) {
			super(context, item);
			this.rule = rule;
		}
		
		/**
		 * Interfaces are skipped. Returning true keeps nested type declarations visited too.
		 */
		public boolean visit(TypeDeclaration node) {
			if (node.isInterface()) {
				// this is an interface declaration and therefore should be skipped
				return true;
			}
			
			MethodDeclaration[] methods = node.getMethods();
			
			boolean hasConstructor = false;
			for (int i = 0; i < methods.length; i++) {
				// Any constructor with no parameters ends the check for this class.
				if (methods[i].isConstructor()) {
					// the class does have at least one constructor; determine whether or not it has a default constructor..
					if (methods[i].parameters().size() == 0) {
						// the class has a default constructor; nothing is reported
						return true;
					} else {
						hasConstructor = true;
					}
				}
			}

			// A class with no constructors at all is not reported, since the compiler supplies a
			// no-argument one. The violation highlights the class name.
			if (hasConstructor) {
				// the class has at least one constructor; none of which are default constructors
				// report this as a problem
				SimpleName name = node.getName();
				int startIndex = name.getStartPosition();
				int endIndex = startIndex + name.getLength();
				
				addViolation(new AuditViolationImpl("com.lanrivia.assist.eclipse.audit.declareDefaultConstructors.missing", getContext(), startIndex, endIndex, AbstractAuditRule.EMPTY_PARAMETERS)); //$NON-NLS-1$
			}
			return true;
		}
	}
}
