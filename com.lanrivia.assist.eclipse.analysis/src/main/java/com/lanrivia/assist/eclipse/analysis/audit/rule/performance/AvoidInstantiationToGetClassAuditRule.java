/*
 * Reports getClass() calls made on a new object, a new array or a string literal, and proposes the
 * matching class literal as a replacement. Each MethodInvocation's resolved binding is tested
 * against a descriptor of Object.getClass(). On a match, the receiver is checked for one of the
 * three kinds. The violation then carries the derived TypeName.class text as resolution
 * parameters. The rule covers compilation units and JSP expressions.
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule.performance;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.rule.CompilationUnitAuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.util.MethodDescriptor;
import com.lanrivia.assist.eclipse.analysis.engine.compilationunit.CompilationUnitAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.compilationunit.CompilationUnitAnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPExpressionAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPExpressionAnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.util.ASTNodeUtilities;

import org.eclipse.jdt.core.dom.ArrayCreation;
import org.eclipse.jdt.core.dom.ArrayType;
import org.eclipse.jdt.core.dom.ClassInstanceCreation;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.ParameterizedType;
import org.eclipse.jdt.core.dom.StringLiteral;
import org.eclipse.jdt.core.dom.Type;

/**
 * Recommend replacing new MyClass().getClass() and similar with MyClass.class.
 * <p>
 * Only instance creations, array creations and string literals are matched as the receiver of getClass().
 */
public class AvoidInstantiationToGetClassAuditRule extends CompilationUnitAuditRule {

	/**
	 * Built once and shared by all auditors; each invocation's resolved binding is tested against
	 * it.
	 */
	private static final MethodDescriptor GETCLASS_DESCRIPTOR = new MethodDescriptor("java.lang.Object.getClass()");

	public boolean isAppropriateFor(AnalysisTargetType targetType) {
		if ((!(targetType instanceof CompilationUnitAnalysisTargetType)) &&
			(!(targetType instanceof JSPExpressionAnalysisTargetType))) return false;
		return true;
	}
	
	public boolean isAppropriateFor(AnalysisTarget target) {
		if ((!(target instanceof CompilationUnitAnalysisTarget)) && 
			(!(target instanceof JSPExpressionAnalysisTarget))) return false;
		return true;
	}

	public int getDefaultSeverity() {
		return MEDIUM_SEVERITY;
	}

	public Analyzer createAnalyzer(AnalysisContext context) {
		return new AvoidInstantiationToGetClassCodeAuditor(this, context, this);
	}

	public static class AvoidInstantiationToGetClassCodeAuditor extends AbstractCodeAuditor {
		final AvoidInstantiationToGetClassAuditRule rule;
		
		public AvoidInstantiationToGetClassCodeAuditor(AvoidInstantiationToGetClassAuditRule rule, AnalysisContext context, 
												  	AnalysisItem item) {
			super(context, item);
			this.rule = rule;
		}
		
		public boolean visit(MethodInvocation node) {
			// A non-null result both signals a match and supplies the receiver that names the
			// type.
			Expression instantiation = getInstantiation(node);
			if (instantiation != null) {
				addViolation(makeViolation(node, instantiation));
			}
			// Returning true visits the receiver and the arguments, so a nested getClass() call is
			// checked as well.
			return true;
		}
		public Expression getInstantiation(MethodInvocation node) {
			if (GETCLASS_DESCRIPTOR.isIncluded(node.resolveMethodBinding())) {
				Expression ex = ASTNodeUtilities.unwrap(node.getExpression());
				// Anonymous class creations are excluded, because getClass() on them returns the
				// anonymous class, not the class named in the creation.
				if ((ex instanceof ClassInstanceCreation
						&& ((ClassInstanceCreation) ex).getAnonymousClassDeclaration() == null) ||
					ex instanceof ArrayCreation ||
					ex instanceof StringLiteral) {
					return ex;
				}
			}
			return null;
		}
		
		
		/**
		 * Builds the source form of the receiver's type. Examples: new ArrayList<String>() gives
		 * ArrayList, since a class literal cannot carry type arguments; new int[3][4] gives
		 * int[][]; and a string literal gives String.
		 */
		public String getTypeName(MethodInvocation node, Expression instantiation) {
			if (instantiation instanceof ClassInstanceCreation) {
				Type createdType = ((ClassInstanceCreation) instantiation).getType();
				if (createdType instanceof ParameterizedType) {
					createdType = ((ParameterizedType) createdType).getType();
				}
				return getSource(createdType);
			} else if (instantiation instanceof ArrayCreation) {
				ArrayType type = ((ArrayCreation) instantiation).getType();
				StringBuffer typeName = new StringBuffer();
					// we can just use the toString
				typeName.append(type.getElementType());
				// getDimensions counts every bracket pair, and each pair adds [] after the element
				// type's text.
				int numDims = type.getDimensions();
				for(int i=0; i<numDims; i++) {
					typeName.append("[]");
				}
				return typeName.toString();
			} else if (instantiation instanceof StringLiteral) {
				return "String";
			}
			// getInstantiation returns only the three kinds handled above, so visit never reaches
			// this empty name.
			return "";
		}
		
		public String getReplacement(MethodInvocation node, Expression instantiation) {
			// Example: new int[3][4].getClass() gives the replacement int[][].class.
			return new StringBuffer().append(getTypeName(node, instantiation)).append(".class").toString();
		}
		

		/**
		 * The range covers the whole invocation, for example all of new Foo().getClass().
		 * replacementText is the class literal, and the two recommendation parameters pair the
		 * invocation's source with that literal.
		 */
		private AuditViolationImpl makeViolation(MethodInvocation node, Expression instantiation) {
			String replacement = getReplacement(node, instantiation);
			AuditViolationImpl violation = new AuditViolationImpl(
					"com.lanrivia.assist.eclipse.audit.avoidInstantiationToGetClass.found",
					getContext(), 
					node.getStartPosition(), node.getStartPosition() + node.getLength(),
					new String [] {getTypeName(node, instantiation)});
			violation.setResolutionParameter("replacementText", replacement);
			violation.setResolutionParameter("recommendationParam1", getSource(node));
			violation.setResolutionParameter("recommendationParam2", replacement);
			return violation;
		}
	}

}
