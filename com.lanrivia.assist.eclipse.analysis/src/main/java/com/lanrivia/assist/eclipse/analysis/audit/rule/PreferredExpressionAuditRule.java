package com.lanrivia.assist.eclipse.analysis.audit.rule;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.engine.compilationunit.CompilationUnitAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.compilationunit.CompilationUnitAnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPExpressionAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPExpressionAnalysisTargetType;
import com.lanrivia.eclipse.analysis.utilities.binding.ITypeBindingUtilities;

import java.util.List;

import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.dom.BooleanLiteral;
import org.eclipse.jdt.core.dom.ClassInstanceCreation;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.NumberLiteral;

/**
 * Suggests a constant or valueOf in place of new Boolean(...) and of new Color(r, g, b) with
 * literal values. Each check is switched by its own preference.
 */
public class PreferredExpressionAuditRule extends CompilationUnitAuditRule {
	/**
	 * The identifier for the boolean preference.
	 */
	private static final String CHECK_BOOLEAN_PREFERENCE_SUFFIX = ".checkBoolean"; //$NON-NLS-1$

	/**
	 * The identifier for the use valueOf preference.
	 */
	private static final String USE_VALUEOF_PREFERENCE_SUFFIX = ".useValueOf"; //$NON-NLS-1$

	/**
	 * The identifier for the color preference.
	 */
	private static final String CHECK_COLOR_PREFERENCE_SUFFIX = ".checkColor"; //$NON-NLS-1$

	/**
	 * List of color replacements.
	 */
	private ColorReplacement[] COLOR_REPLACEMENTS = {
		new ColorReplacement( 255, 255, 255, "white" ),
		new ColorReplacement( 192, 192, 192, "lightGray" ),
		new ColorReplacement( 128, 128, 128, "gray" ),
		new ColorReplacement( 64, 64, 64, "darkGray" ),
		new ColorReplacement( 0, 0, 0, "black" ),
		new ColorReplacement( 255, 0, 0, "red" ),
		new ColorReplacement( 255, 175, 175, "pink" ),
		new ColorReplacement( 255, 200, 0, "orange" ),
		new ColorReplacement( 255, 255, 0, "yellow" ),
		new ColorReplacement( 0, 255, 0, "green" ),
		new ColorReplacement( 255, 0, 255, "magenta" ),
		new ColorReplacement( 0, 255, 255, "cyan" ),
		new ColorReplacement( 0, 0, 255, "blue" )
	};

	/**
	 * @return boolean flag indicating whether or not to check boolean usage
	 */
	public boolean getCheckBoolean() {
		// The key is the rule's preference identifier plus a suffix; String.valueOf turns a null
		// identifier into "null". The default is registered on every read, so an unset key reads
		// as true.
		String preference = new StringBuffer(String.valueOf(getPreferenceIdentifier())).append(CHECK_BOOLEAN_PREFERENCE_SUFFIX).toString();
		getPreferenceStore().setDefault(preference, true);
		return getPreferenceStore().getBoolean(preference);
	}
	
	/**
	 * @param checkBoolean flag indicating whether or not to check boolean usage
	 */
	public void setCheckBoolean(boolean checkBoolean) {
		String preference = new StringBuffer(String.valueOf(getPreferenceIdentifier())).append(CHECK_BOOLEAN_PREFERENCE_SUFFIX).toString();
		getPreferenceStore().setValue(preference,checkBoolean);
	}
	
	/**
	 * @return boolean flag indicating whether or not to use valueOf
	 */
	public boolean getUseValueOf() {
		String preference = new StringBuffer(String.valueOf(getPreferenceIdentifier())).append(USE_VALUEOF_PREFERENCE_SUFFIX).toString();
		// Unlike the two other checks, valueOf replacements default to off.
		getPreferenceStore().setDefault(preference, false);
		return getPreferenceStore().getBoolean(preference);
	}
	
	/**
	 * @param useValueOf flag indicating whether or not to use valueOf
	 */
	public void setUseValueOf(boolean useValueOf) {
		String preference = new StringBuffer(String.valueOf(getPreferenceIdentifier())).append(USE_VALUEOF_PREFERENCE_SUFFIX).toString();
		getPreferenceStore().setValue(preference,useValueOf);
	}
	
	/**
	 * @return boolean flag indicating whether or not to check color usage
	 */
	public boolean getCheckColor() {
		String preference = new StringBuffer(String.valueOf(getPreferenceIdentifier())).append(CHECK_COLOR_PREFERENCE_SUFFIX).toString();
		getPreferenceStore().setDefault(preference, true);
		return getPreferenceStore().getBoolean(preference);
	}
	
	/**
	 * @param checkColor flag indicating whether or not to check color usage
	 */
	public void setCheckColor(boolean checkColor) {
		String preference = new StringBuffer(String.valueOf(getPreferenceIdentifier())).append(CHECK_COLOR_PREFERENCE_SUFFIX).toString();
		getPreferenceStore().setValue(preference,checkColor);
	}

	/**
	 * @see CodeAuditRule#getDefaultSeverity()
	 */
	public int getDefaultSeverity() {
		return LOW_SEVERITY;
	}
	
	/**
	 * @see Rule#isAppropriateFor(AnalysisTargetType)
	 */
	public boolean isAppropriateFor(AnalysisTargetType targetType) {
		if ((targetType instanceof CompilationUnitAnalysisTargetType)
			|| (targetType instanceof JSPExpressionAnalysisTargetType)) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * @see Rule#isAppropriateFor(AnalysisTarget)
	 */
	public boolean isAppropriateFor(AnalysisTarget target) {
		if ((target instanceof CompilationUnitAnalysisTarget)
			|| (target instanceof JSPExpressionAnalysisTarget)) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * @see Rule#createAnalyzer
	 */
	public Analyzer createAnalyzer(AnalysisContext context) {
		return new PreferredExpressionCodeAuditor(this, context, this);
	}
	
	/**
	 * This auditor looks for "new Boolean" and "new Color" expressions and 
	 * checks to see if they could be replaced with a valueOf or constant.
	 */
	public static class PreferredExpressionCodeAuditor extends AbstractCodeAuditor {
		/**
		 * The rule that created this auditor.
		 */
		final PreferredExpressionAuditRule rule;

		/**
		 * Constructs a new instance of the PreferredExpressionCodeAuditor.
		 */
		public PreferredExpressionCodeAuditor(PreferredExpressionAuditRule rule, AnalysisContext context, AnalysisItem item) {
			super(context, item);
			this.rule = rule;
		}
		
		/**
		 * @see ASTVisitor#visit(ClassInstanceCreation)
		 */
		public boolean visit(ClassInstanceCreation node) {
			// A violation is raised only when a replacement exists. That text serves both as a
			// message parameter and as the fix.
			String replacement = findReplacement(node);
			if (replacement != null) {
				int start = node.getStartPosition();
				int end = start + node.getLength();
				
				AuditViolationImpl auditViolationImpl = new AuditViolationImpl("com.lanrivia.assist.eclipse.audit.preferredExpression.replacementFound", getContext(), start, end, new String[] {getSource(node), replacement});
				auditViolationImpl.setResolutionParameter("replacementText", replacement);
				addViolation(auditViolationImpl);
			}
			
			return true;
		}
		
		/**
		 * Attempts to find a replacement for the specified expression.
		 * 
		 * @param node constructor expression to check
		 * @return replacement string, or <code>null</code> if none available
		 */
		private String findReplacement(ClassInstanceCreation node) {
			ITypeBinding typeBinding = node.resolveTypeBinding();
			// The Boolean and Color checks are chosen by the created type's binding, and the
			// Boolean check takes precedence.
			if (rule.getCheckBoolean() && ITypeBindingUtilities.isType(typeBinding, "java.lang.Boolean")) { //$NON-NLS-1$
				List arguments = node.arguments();
				// to keep things simple, we only check for boolean arguments
				if (arguments.size() == 1) {
					Expression argument = (Expression) arguments.get(0);
					ITypeBinding argumentBinding = argument.resolveTypeBinding();
					// Only a boolean-typed argument qualifies, so new Boolean("true") is never
					// reported.
					if (ITypeBindingUtilities.isType(argumentBinding,"boolean")) { //$NON-NLS-1$
						// When valueOf is enabled and present on the project's classpath, any
						// boolean expression gets a replacement. For example, new Boolean(flag)
						// becomes "Boolean.valueOf(flag)".
						if (rule.getUseValueOf() && isValueOfAvailable()) {
							StringBuffer replacement = new StringBuffer();
							replacement.append("Boolean.valueOf("); //$NON-NLS-1$
							replacement.append(getSource(argument)); 
							replacement.append(')'); 
							return replacement.toString();
						}
						
						// Otherwise only literals have a replacement. new Boolean(true) gives
						// "Boolean.TRUE", and a non-literal argument gives no violation.
						if (argument instanceof BooleanLiteral) {
							String value = ((BooleanLiteral)argument).booleanValue() ? "TRUE" : "FALSE"; //$NON-NLS-1$ //$NON-NLS-2$
							return new StringBuffer().append("Boolean.").append(value).toString(); //$NON-NLS-1$
						}
					}
				}
			} else if (rule.getCheckColor() && ITypeBindingUtilities.isType(typeBinding, "java.awt.Color")) { //$NON-NLS-1$
				List arguments = node.arguments();
				// to keep things simple, we are only check for raw RGB colors
				if (arguments.size() == 3) {
					// Only the three-argument constructor is compared, so forms with an alpha
					// value are skipped. The table is scanned in order and the first match wins;
					// its RGB triples are all distinct, so at most one entry can match.
					for (int i = 0; i < rule.COLOR_REPLACEMENTS.length; i++) {
						if (rule.COLOR_REPLACEMENTS[i].isReplacement(arguments)) {
							return new StringBuffer().append("Color.").append(rule.COLOR_REPLACEMENTS[i].getReplacement()).toString(); //$NON-NLS-1$
						}
					}
				}
			}
			
			return null;
		}
		
		/**
		 * Determines if the "valueOf(boolean)" method exists for the "Boolean" type.
		 * 
		 * @return <code>true</code> if method exists, <code>false</code> otherwise
		 */
		private boolean isValueOfAvailable() {
			try {
				IJavaProject project = getCompilationUnit().getJavaProject();
				IType type = project.findType("java.lang.Boolean"); //$NON-NLS-1$
				// "Z" is the JVM type signature for boolean, so this looks up valueOf(boolean)
				// specifically. A Java model failure counts as unavailable, which leaves only the
				// literal constants.
				IMethod method = type.getMethod("valueOf", new String[] {"Z"}); //$NON-NLS-1$ //$NON-NLS-2$
				return method.exists();
			} catch (JavaModelException e) {
				return false;
			}
		}
	}
	
	/**
	 * This class represents a color replacement, including the raw RGB values and the name to use.
	 */
	public static class ColorReplacement {
		/**
		 * Red value.
		 */
		private int red;
		
		/**
		 * Green value.
		 */
		private int green;
		
		/**
		 * Blue value.
		 */
		private int blue;
		
		/**
		 * Field replacement name.
		 */
		private String replacement;
		
		/**
		 * Constructs a new instance of the ColorReplacement.
		 * 
		 * @param red red value
		 * @param green green value
		 * @param blue blue value
		 * @param replacement field replacement name
		 */
		public ColorReplacement(int red, int green, int blue, String replacement) {
			this.red = red;
			this.green = green;
			this.blue = blue;
			this.replacement = replacement;
		}
		
		/**
		 * Determines if the specified arguments match the raw RGB values for this object.
		 * 
		 * @param arguments method invocation arguments for color
		 * @return <code>true</code> if arguments match color, <code>false</code> otherwise
		 */
		public boolean isReplacement(List arguments) {
			// Repeats the caller's size check so this method accepts any argument list.
			if (arguments.size() != 3) {
				return false;
			}
			
			Expression arg1 = (Expression) arguments.get(0);
			Expression arg2 = (Expression) arguments.get(1);
			Expression arg3 = (Expression) arguments.get(2);
			// Only plain number literals can match. Negative values parse as prefix expressions,
			// and names or casts never match.
			if ((arg1 instanceof NumberLiteral)
				&& (arg2 instanceof NumberLiteral)
				&& (arg3 instanceof NumberLiteral)) {
				try {
					// Tokens that Integer.parseInt rejects, such as hex "0xFF" or float "1.0f",
					// throw and count as no match.
					int r = Integer.parseInt(((NumberLiteral) arg1).getToken());
					int g = Integer.parseInt(((NumberLiteral) arg2).getToken());
					int b = Integer.parseInt(((NumberLiteral) arg3).getToken());
					
					return ((r == red) && (g == green) && (b == blue));
				} catch (Exception e) { // exception is fine, just means we don't have a match
				}
			}
			
			return false;
		}
		
		/**
		 * @return replacement field name.
		 */
		public String getReplacement() {
			return replacement;
		}
	}
}
