package com.lanrivia.assist.eclipse.analysis.audit.rule;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.util.CharacterRange;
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

import org.eclipse.jdt.core.Flags;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.TypeDeclaration;

/**
 * An audit rule relating to public constructors in non-public types
 */
public class PublicConstructorInNonPublicTypeAuditRule extends CompilationUnitAuditRule {

	/**
	 * Returns true as this audit is enabled by default
	 *
	 * @return boolean
	 *
	 * @see com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem#isEnabledByDefault()
	 */
	public boolean isEnabledByDefault() {
		return true;
	}
	
	/**
	 * Returns true if the target type is a compilation unit or a JSP declaration target type.
	 * 
	 * @return boolean
	 *
	 * @see com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem#isAppropriateFor(com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTargetType)
	 */
	public boolean isAppropriateFor(AnalysisTargetType targetType) {
		return (targetType instanceof CompilationUnitAnalysisTargetType || targetType instanceof JSPDeclarationAnalysisTargetType);
	}
	
	/**
	 * Returns true if the analysis target wraps a CompilationUnit or a JSP declaration
	 *
	 * @param target
	 * 			the target to test for appropriateness
	 * 
	 * @return boolean
	 * 
	 * @see com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem#isAppropriateFor(com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget)
	 */
	public boolean isAppropriateFor(AnalysisTarget target) {
		return (target instanceof CompilationUnitAnalysisTarget || target instanceof JSPDeclarationAnalysisTarget);
	}

	/**
	 * Creates the auditor that performs this rule's analysis
	 */
	public Analyzer createAnalyzer(AnalysisContext context) {		
		return new PublicConstructorInNonPublicTypeAuditRuleCodeAuditor(this, context, this);
	}
	
	/**
	 * A class to analyze the source code for public constructors in a non-public types
	 */
	public static class PublicConstructorInNonPublicTypeAuditRuleCodeAuditor extends AbstractCodeAuditor {
		
		/**
		 * The rule
		 */
		final PublicConstructorInNonPublicTypeAuditRule rule;
		
		/**
		 * Creates a code auditor
		 * 
		 * @param context
		 * 			the context to audit
		 * @param item
		 * 			the rule associated with this auditor
		 * 
		 */
		public PublicConstructorInNonPublicTypeAuditRuleCodeAuditor(PublicConstructorInNonPublicTypeAuditRule rule, AnalysisContext context, AnalysisItem item) {
			super(context, item);
			this.rule = rule;
		}
		
		
		/**
		 * Add a violation, if the node being visited is a public constructor of a non-public type
		 *
		 * @param node
		 *        the AST node being visited
		 * @return whether to visit AST elements within this one
		 */
		public boolean visit(MethodDeclaration node) {
			//Only constructors are of interest
			if (!node.isConstructor()) {return true;}
			
			//Parent must be a type declaration
			if (!(node.getParent() instanceof TypeDeclaration)) {return true;}
			
			//Look for non-public types
			int modifiers = ((TypeDeclaration) node.getParent()).getModifiers(); 
			// Reaching here means the constructor sits directly in a TypeDeclaration. Constructors
			// in enum or anonymous class bodies have other parent types and were skipped. A
			// constructor of a public type is never reported.
			if (Flags.isPublic(modifiers)) {return true;}
			
			//Report the violation. Get the visibility modifier of the type 
			//and the constructor to ensure this is a true violation
			if (Flags.isPublic(node.getModifiers())) {
				// This is the enclosing type's visibility, not the constructor's, since modifiers
				// were read from the parent declaration.
				String visibility = ASTNodeUtilities.getVisibilityName(modifiers);
				
				//Do quick fix stuff - get position of visibility modifier
				CharacterRange range = getRangeOfVisibilityModifier(node);
				
				//Report audit violation 
				int startIndex = node.getName().getStartPosition();
				int endIndex;
				
				//If name is missing for some reason, highlight the whole declaration
				if (startIndex < 0) {
					startIndex = node.getStartPosition();
					endIndex = startIndex + node.getLength();
				} else {
					endIndex = startIndex + node.getName().getLength();
				}
				
				// The message argument must be built before the space is appended below, or it
				// would carry that space. An empty visibility name stands for package visibility
				// here.
				AuditViolationImpl violation = new AuditViolationImpl("com.lanrivia.assist.eclipse.audit.publicConstructorInNonPublicType.publicConstructor", getContext(), startIndex, endIndex, new String[] {visibility.length() == 0 ? "package" : visibility});
			
				//Attach the quick fix info
				if (visibility.length() > 0) {visibility += " ";}
				// A space follows only a non-empty modifier, so for package visibility the public
				// keyword is replaced by nothing rather than by a lone space.
				violation.setResolutionParameter("replacementStart", Integer.valueOf(range.getStartIndex()));
				violation.setResolutionParameter("replacementEnd", Integer.valueOf(range.getEndIndex()));
				violation.setResolutionParameter("replacementText", visibility);
				
				//Add the violation
				addViolation(violation);
			}

			// Continuing into the body lets constructors of local classes declared there be
			// checked too.
			return true;
		}

	}

}
