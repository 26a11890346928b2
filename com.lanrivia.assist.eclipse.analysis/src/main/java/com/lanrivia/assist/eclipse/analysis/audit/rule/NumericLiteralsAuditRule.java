/*
 * Reports numeric literals in Java compilation units and JSP expressions unless an enabled
 * exemption applies or the canonical literal text is in an allowed list. The rule stores its flags
 * and the comma-separated allowed list in the preference store, and caches the split list in
 * allowedLiterals. Its NumericLiteralsCodeAuditor tracks, through visit and endVisit of variable
 * declaration fragments, whether it is inside a constant's declaration. For each NumberLiteral,
 * isAllowed tries the constant, loop and array-index exemptions in turn, then compares the
 * literal's text via makeCannonical and validLiteral.
 */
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
import com.lanrivia.eclipse.analysis.utilities.StringUtilities;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ArrayAccess;
import org.eclipse.jdt.core.dom.BodyDeclaration;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.ForStatement;
import org.eclipse.jdt.core.dom.Modifier;
import org.eclipse.jdt.core.dom.NumberLiteral;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;
import org.eclipse.jdt.core.dom.WhileStatement;

/**
 * An audit which identifies numeric literals.
 */
public class NumericLiteralsAuditRule
		extends CompilationUnitAuditRule
{

	////////
	// Instance variables
	////////

	protected String[] allowedLiterals;

	////////
	// Miscellaneous
	////////

	protected static final String ALLOW_IN_CONSTANTS 	= ".allowInConstants";
	/**
	 * The loop flags exempt literals anywhere in a for or while statement except inside its body;
	 * constants default to exempt, while loops and array indexes default to reported.
	 */
	protected static final String ALLOW_IN_FOR 			= ".allowInFor";
	protected static final String ALLOW_IN_WHILE 		= ".allowInWhile";
	protected static final String ALLOW_IN_ARRAY_ACCESS = ".allowInArrayAccess";
	protected static final String ALLOWED_LITERALS 		= ".allowedLiterals";

	////////
	// Properties
	////////

	public boolean getAllowInConstants()
	{
		String preferenceName = getPreferenceIdentifier() + ALLOW_IN_CONSTANTS;
		// Each getter registers its default before reading, so an unset key returns it; the setter
		// writes the store directly.
		getPreferenceStore().setDefault(preferenceName, true);
		return getPreferenceStore().getBoolean(preferenceName);
	}

	public void setAllowInConstants(boolean allowed)
	{
		String preferenceName = getPreferenceIdentifier() + ALLOW_IN_CONSTANTS;
		getPreferenceStore().setValue(preferenceName, allowed);
	}

	public boolean getAllowInFor()
	{
		String preferenceName = getPreferenceIdentifier() + ALLOW_IN_FOR;
		getPreferenceStore().setDefault(preferenceName, false);
		return getPreferenceStore().getBoolean(preferenceName);
	}

	public void setAllowInFor(boolean allowed)
	{
		String preferenceName = getPreferenceIdentifier() + ALLOW_IN_FOR;
		getPreferenceStore().setValue(preferenceName, allowed);
	}

	public boolean getAllowInWhile()
	{
		String preferenceName = getPreferenceIdentifier() + ALLOW_IN_WHILE;
		getPreferenceStore().setDefault(preferenceName, false);
		return getPreferenceStore().getBoolean(preferenceName);
	}

	public void setAllowInWhile(boolean allowed)
	{
		String preferenceName = getPreferenceIdentifier() + ALLOW_IN_WHILE;
		getPreferenceStore().setValue(preferenceName, allowed);
	}

	public boolean getAllowInArrayAccess()
	{
		String preferenceName = getPreferenceIdentifier() + ALLOW_IN_ARRAY_ACCESS;
		getPreferenceStore().setDefault(preferenceName, false);
		return getPreferenceStore().getBoolean(preferenceName);
	}

	public void setAllowInArrayAccess(boolean allowed)
	{
		String preferenceName = getPreferenceIdentifier() + ALLOW_IN_ARRAY_ACCESS;
		getPreferenceStore().setValue(preferenceName, allowed);
	}

	public String[] getAllowedLiterals()
	{
		if (allowedLiterals == null)
		{
			String preferenceName = getPreferenceIdentifier() + ALLOWED_LITERALS;
			// Read and split only while the cache is null; after that, the cached array is
			// returned until setAllowedLiterals replaces it.
			getPreferenceStore().setDefault(preferenceName, "-1,0,1"); //$NON-NLS-1$
			String preferenceValue = getPreferenceStore().getString(preferenceName);
			// An empty preference gives an empty array, so every literal not covered by another
			// exemption is reported.
			if (preferenceValue.length() == 0)
				allowedLiterals = new String[0];
			else
				allowedLiterals = StringUtilities.splitString(preferenceValue, ",", false);
		}
		return allowedLiterals;
	}

	public void setAllowedLiterals(String[] literals)
	{
		String preferenceName = getPreferenceIdentifier() + ALLOWED_LITERALS;
		// Stores the comma-joined form and caches the given array reference, so later
		// getAllowedLiterals calls return that same array.
		getPreferenceStore().setValue(preferenceName, StringUtilities.mergeStrings(literals, ","));
		allowedLiterals = literals;
	}

	////////
	// Rule protocol
	////////

	public boolean isEnabledByDefault()
	{
		return true;
	}

	public boolean isAppropriateFor(AnalysisTargetType analysisTargetType)
	{
		// Applies only to Java compilation units and JSP expressions.
		if (!(analysisTargetType instanceof CompilationUnitAnalysisTargetType) && !(analysisTargetType instanceof JSPExpressionAnalysisTargetType))
			return false;
		return true;
	}

	public boolean isAppropriateFor(AnalysisTarget analysisTarget)
	{
		if (!(analysisTarget instanceof CompilationUnitAnalysisTarget) && !(analysisTarget instanceof JSPExpressionAnalysisTarget))
			return false;
		return true;
	}

	public Analyzer createAnalyzer(AnalysisContext context)
	{
		return new NumericLiteralsCodeAuditor(this, context, this);
	}

	////////
	// AuditRule implementation class
	////////

	/**
	 * A visitor to identify numeric literals.
	 */
	public static class NumericLiteralsCodeAuditor
			extends AbstractCodeAuditor
	{

		/**
		 * True from visiting to leaving a field fragment judged to be a constant, so literals in
		 * its initializer are visited with the flag set.
		 */
		protected boolean inConstant;

		final NumericLiteralsAuditRule rule;

		public NumericLiteralsCodeAuditor(NumericLiteralsAuditRule rule, AnalysisContext context, AnalysisItem item)
		{
			super(context, item);
			this.rule = rule;
			this.inConstant = false;
		}

		@Override
		public boolean visit(VariableDeclarationFragment node)
		{
			ASTNode parent = node.getParent();
			// Local variable fragments leave the flag unchanged.
			if (!(parent instanceof FieldDeclaration))
				return true;
			FieldDeclaration declarationNode = (FieldDeclaration) node.getParent();
			int modifiers = declarationNode.getModifiers();
			// static final fields count as constants; any other field counts only when declared
			// directly in an interface body, whose fields are implicitly static final. Fields in
			// other bodies, such as enums or anonymous classes, keep the current value.
			if (Modifier.isStatic(modifiers) && Modifier.isFinal(modifiers))
				inConstant = true;			
			else
			{
			parent = declarationNode.getParent();
			if (parent instanceof TypeDeclaration)
				inConstant = ((TypeDeclaration) parent).isInterface();
			}
			return true;
		}

		@Override
		public void endVisit(VariableDeclarationFragment node)
		{
			// Reset after every fragment, local ones included.
			inConstant = false;
		}

		@Override
		public boolean visit(NumberLiteral node)
		{
			if (!isAllowed(node))
			{
				// The violation spans the whole literal, and its source text is the message
				// parameter.
				int startIndex = node.getStartPosition();
				int stopIndex = startIndex + node.getLength();
				addViolation(new AuditViolationImpl("com.lanrivia.assist.eclipse.audit.numericLiterals.invalid", getContext(), startIndex, stopIndex, new String[]
				{ getSource(node) }));
			}
			return true;
		}

		private boolean isAllowed(NumberLiteral node)
		{
			// Exemptions are tried in order, and any one that applies skips the allowed-list
			// comparison.
			if (inConstant && rule.getAllowInConstants())
				return true;

			boolean allowInFor = rule.getAllowInFor();
			boolean allowInWhile = rule.getAllowInWhile();
			if (allowInFor || allowInWhile)
			{
				// Walks up to the enclosing body declaration, tracking the child on the path, to
				// tell whether the literal lies in a loop's body or elsewhere in the loop
				// (initializers, condition, updaters). Example: in for (int i = 0; i < 10; i++),
				// the 10 reaches the ForStatement through its condition, not its body, so it is
				// allowed; a 10 inside the body is not.
				ASTNode child = node;
				ASTNode parent = node.getParent();
				while (parent != null && !(parent instanceof BodyDeclaration))
				{
					if (allowInFor && parent instanceof ForStatement)
					{
						if (((ForStatement) parent).getBody() != child)
							return true;
					}
					else if (allowInWhile && parent instanceof WhileStatement)
					{
						if (((WhileStatement) parent).getBody() != child)
							return true;
					}
					child = parent;
					parent = parent.getParent();
				}
			}

			if (rule.getAllowInArrayAccess())
			{
				// Only a literal that is itself the index is exempt: a[2] passes, but in a[i + 2]
				// the literal's parent is the addition, not the ArrayAccess.
				ASTNode parent = node.getParent();
				if (parent instanceof ArrayAccess && ((ArrayAccess) parent).getIndex() == node)
					return true;
			}

			// Source text is preferred, and the token is used when no source text is available.
			String literal = getSource(node);
			if (literal == null || literal.length() == 0)
				literal = node.getToken();
			// The comparison is exact string equality after canonicalising, so 1L and 1.0 match
			// "1", but 0x1 and 01 do not.
			return validLiteral(makeCannonical(literal));
		}

		/**
		 * Strips one trailing l/L/f/F/d/D suffix (only l/L from a hex integer, whose f, F, d and D
		 * are digits) and drops an all-zero fraction. For example, 1L becomes "1", 2.0f becomes "2",
		 * 3. becomes "3", 0xFF stays "0xFF", and 1.50 stays "1.50".
		 */
		private String makeCannonical(String literal)
		{
			// An empty literal is returned unchanged.
			int lastIndex = literal.length() - 1;
			if (lastIndex < 0)
				return literal;
			char lastChar = literal.charAt(lastIndex);
			// A hex literal containing p is a hex floating-point literal, whose trailing f, F, d
			// or D is a suffix again.
			boolean hexInteger = (literal.startsWith("0x") || literal.startsWith("0X")) //$NON-NLS-1$ //$NON-NLS-2$
					&& literal.indexOf('p') < 0 && literal.indexOf('P') < 0;
			String suffixes = hexInteger ? "lL" : "lLfFdD"; //$NON-NLS-1$ //$NON-NLS-2$
			if (suffixes.indexOf(lastChar) >= 0) {
				// lastIndex now points at the last character to keep.
				--lastIndex;
			}

			int decimal = literal.indexOf('.');
			if (decimal < 0)
				return literal.substring(0, lastIndex + 1);

			// Any non-zero character after the point, an exponent letter included, keeps the
			// literal as written minus its suffix; for example, 1.0e3 stays 1.0e3.
			for (int index = decimal + 1; index <= lastIndex; ++index)
			{
				if (literal.charAt(index) != '0')
					return literal.substring(0, lastIndex + 1);
			}

			// Drops the point and everything after it, so 2.00d becomes 2.
			return literal.substring(0, decimal);
		}

		private boolean validLiteral(String literal)
		{
			String[] allowedLiterals = rule.getAllowedLiterals();
			// A linear scan of the cached list; an empty list allows nothing.
			for (int index = 0; index < allowedLiterals.length; ++index)
			{
				if (literal.equals(allowedLiterals[index]))
					return true;
			}
			return false;
		}

	}

}
