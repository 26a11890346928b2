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
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPScriptletAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPScriptletAnalysisTargetType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.AnnotationTypeDeclaration;
import org.eclipse.jdt.core.dom.EnumDeclaration;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.SingleVariableDeclaration;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;
import org.eclipse.jdt.core.dom.VariableDeclarationStatement;

/**
 * An audit rule relating to questionable names of fields, variables, methods, types, etc
 */
public class QuestionableNameAuditRule extends CompilationUnitAuditRule {
	
	/**
	 * The preference key for whether or not short names are reported
	 */
	protected static final String SHORT_NAME_PREFERENCE_SUFFIX = ".shortName";
	
	/**
	 * The preference key for whether or not long names are reported
	 */
	protected static final String LONG_NAME_PREFERENCE_SUFFIX = ".longName";

	/**
	 * The preference key for what constitutes a short name
	 */
	public static final String SHORT_NAME_LENGTH_PREFERENCE_SUFFIX = ".shorNameLength";

	/**
	 * The preference key for what constitutes a long name
	 */
	public static final String LONG_NAME_LENGTH_PREFERENCE_SUFFIX = ".longNameLength";

	/**
	 * The preference key for whether or not a questionable names are reported
	 */
	protected static final String LISTED_NAME_PREFERENCE_SUFFIX = ".nameInList";

	/**
	 * The preference key for a list of questionable names
	 */
	protected static final String QUESTIONABLE_NAME_LIST_PREFERENCE_SUFFIX = ".questionableNames";

	/**
	 * The preference key for a list of acceptable names
	 */
	protected static final String ACCEPTABLE_NAME_LIST_PREFERENCE_SUFFIX = ".acceptableNames";

	/**
	 * The initial questionable names
	 */
	private static final String DEFAULT_QUESTIONABLE_NAMES = "foo/bar/baz";
	
	/**
	 * The initial acceptable names
	 */
	private static final String DEFAULT_ACCEPTABLE_NAMES = "b/c/d/f/i/j/k/l/o/s/v/x/y/z/e/ex/in/out";
	
	/**
	 * Returns the default severity for this rule
	 *
	 * @return int
	 */
	public int getDefaultSeverity() {
		return HIGH_SEVERITY;
	}
	
	/**
	 * Returns whether short names should be reported
	 * 
	 * @return boolean
	 *         <code>true</code> if short names should be reported.
	 */
	public boolean getShowShortName() {
		return getBooleanPreference(SHORT_NAME_PREFERENCE_SUFFIX, true);
	}

	/**
	 * Sets whether short names should be reported
	 * 
	 * @param reported
	 *            whether or not short names should be reported
	 */
	public void setShowShortName(boolean reported) {
		setBooleanPreference(SHORT_NAME_PREFERENCE_SUFFIX, reported, true);
	}

	/**
	 * Returns whether long names should be reported
	 * 
	 * @return boolean
	 *         <code>true</code> if long names should be reported.
	 */
	public boolean getShowLongName() {
		return getBooleanPreference(LONG_NAME_PREFERENCE_SUFFIX, true);
	}

	/**
	 * Sets whether long names should be reported
	 * 
	 * @param reported
	 *            whether or not long names should be reported
	 */
	public void setShowLongName(boolean reported) {
		setBooleanPreference(LONG_NAME_PREFERENCE_SUFFIX, reported, true);
	}

	/**
	 * Returns whether or not questionable names should be reported
	 * 
	 * @return boolean
	 *         <code>true</code> if questionable names should be reported
	 */
	public boolean getShowListedName() {
		return getBooleanPreference(LISTED_NAME_PREFERENCE_SUFFIX, true);
	}

	/**
	 * Sets whether questionable names should be reported
	 * 
	 * @param reported
	 *            whether or not questionable names should be reported
	 */
	public void setShowListedName(boolean reported) {
		setBooleanPreference(LISTED_NAME_PREFERENCE_SUFFIX, reported, true);
	}

	/**
	 * Returns the default length that defines a short name
	 * @return int
	 */
	public int getDefaultShortNameLength() {
		return 1;
	}

	/**
	 * Returns the length that defines a short name
	 * @return int
	 */
	public int getShortNameLength() {
		String preferenceName = getPreferenceIdentifier() + SHORT_NAME_LENGTH_PREFERENCE_SUFFIX;
		// Registering the default on every read makes getInt return it whenever no value has been
		// stored.
		getPreferenceStore().setDefault(preferenceName, getDefaultShortNameLength());
		return getPreferenceStore().getInt(preferenceName);
	}

	/**
	 * Sets the length that defines a short name
	 * @param length
	 *            the new value
	 */
	public void setShortNameLength(int length) {
		String preferenceName = getPreferenceIdentifier() + SHORT_NAME_LENGTH_PREFERENCE_SUFFIX;
		getPreferenceStore().setValue(preferenceName, length);
	}

	/**
	 * Returns the default length that defines a long name
	 * @return int
	 */
	public int getDefaultLongNameLength() {
		return 45;
	}

	/**
	 * Returns the length that defines a long name
	 * @return int
	 */
	public int getLongNameLength() {
		String preferenceName = getPreferenceIdentifier() + LONG_NAME_LENGTH_PREFERENCE_SUFFIX;
		getPreferenceStore().setDefault(preferenceName, getDefaultLongNameLength());
		return getPreferenceStore().getInt(preferenceName);
	}

	/**
	 * Sets the length that defines a long name
	 * @param length
	 *            the new value
	 */
	public void setLongNameLength(int length) {
		String preferenceName = getPreferenceIdentifier() + LONG_NAME_LENGTH_PREFERENCE_SUFFIX;
		getPreferenceStore().setValue(preferenceName, length);
	}

	/**
	 * Parses a string into a list of strings that are slash-separated
	 * 
	 * @param names
	 * @return List
	 *         the list if names
	 */
	private List parseNames(String names) {
		List list = new ArrayList();
		
		// StringTokenizer drops empty tokens, so the trailing slash written by the setters and
		// doubled slashes yield no empty names. An empty string gives an empty list. The argument
		// must not be null.
		StringTokenizer tokens = new StringTokenizer(names, "/");
		while (tokens.hasMoreTokens()) {
			list.add(tokens.nextToken());
		}
		return list;
	}

	/**
	 * Returns the initial questionable names
	 * @return List
	 */
	public List getDefaultQuestionableNameList() {
		return parseNames(DEFAULT_QUESTIONABLE_NAMES);
	}

	/**
	 * Returns the list of questionable names
	 * @return List
	 */
	public List getQuestionableNameList() {
		String preferenceName = getPreferenceIdentifier() + QUESTIONABLE_NAME_LIST_PREFERENCE_SUFFIX;
		getPreferenceStore().setDefault(preferenceName, DEFAULT_QUESTIONABLE_NAMES);
		return parseNames(getPreferenceStore().getString(preferenceName));
	}

	/**
	 * Sets the list of questionable names
	 * @param list 
	 */
	public void setQuestionableNameList(List list) {
		StringBuffer stored = new StringBuffer();
		for (Iterator names = list.iterator(); names.hasNext(); ) {
			// Each name is followed by a slash, so [foo, bar] is stored as "foo/bar/". The list
			// must be non-null and hold only Strings. A name containing '/' would come back as two
			// names.
			stored.append((String) names.next()).append('/');				
		}
		String preferenceName = getPreferenceIdentifier() + QUESTIONABLE_NAME_LIST_PREFERENCE_SUFFIX;
		getPreferenceStore().setValue(preferenceName, stored.toString());
	}

	/**
	 * Returns the initial set of acceptable names
	 * @return List
	 */
	public List getDefaultAcceptableNameList() {
		return parseNames(DEFAULT_ACCEPTABLE_NAMES);
	}

	/**
	 * Returns the list of acceptable names
	 * @return List
	 */
	public List getAcceptableNameList() {
		String preferenceName = getPreferenceIdentifier() + ACCEPTABLE_NAME_LIST_PREFERENCE_SUFFIX;
		getPreferenceStore().setDefault(preferenceName, DEFAULT_ACCEPTABLE_NAMES);
		return parseNames(getPreferenceStore().getString(preferenceName));
	}

	/**
	 * Sets the list of acceptable  names
	 * @param list 
	 */
	public void setAcceptableNameList(List list) {
		StringBuffer stored = new StringBuffer();
		// Stored in the same slash-terminated form as the questionable names, and parsed back by
		// parseNames.
		for (Iterator names = list.iterator(); names.hasNext(); ) {
			stored.append((String) names.next()).append('/');				
		}
		String preferenceName = getPreferenceIdentifier() + ACCEPTABLE_NAME_LIST_PREFERENCE_SUFFIX;
		getPreferenceStore().setValue(preferenceName, stored.toString());
	}

	/**
	 * Returns true
	 *
	 * @see AnalysisItem#isEnabledByDefault()
	 * 
	 * @return boolean
	 *         true
	 */
	public boolean isEnabledByDefault() {
		return true;
	}
	
	/**
	 * Returns true if the target type is a compilation unit or a JSP scriptlet target type.
	 * 
	 * @return boolean
	 *
	 * @see com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem#isAppropriateFor(com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTargetType)
	 */
	public boolean isAppropriateFor(AnalysisTargetType targetType) {
		return (targetType instanceof CompilationUnitAnalysisTargetType || targetType instanceof JSPScriptletAnalysisTargetType);
	}
	
	/**
	 * Returns true if the analysis target wraps a CompilationUnit or a JSP scriptlet.
	 *
	 * @param target
	 * 			the target to test for appropriateness
	 * 
	 * @return boolean
	 * 
	 * @see com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem#isAppropriateFor(com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget)
	 */
	public boolean isAppropriateFor(AnalysisTarget target) {
		return (target instanceof CompilationUnitAnalysisTarget || target instanceof JSPScriptletAnalysisTarget);
	}

	/**
	 * Creates the auditor that performs this rule's analysis
	 */
	public Analyzer createAnalyzer(AnalysisContext context) {
		return new QuestionableNameAuditor(this, context, this);
	}
	
	/**
	 * A class to analyze the source code for usage of questionable or inconvenient names
	 */
	public static class QuestionableNameAuditor extends AbstractCodeAuditor {
		
		/**
		 * The rule to be applied
		 */
		final QuestionableNameAuditRule rule;
		/** Whether to report short names */
		private boolean checkForShortNames;
		/** Whether to report long name violations */
		private boolean checkForLongNames;
		/** Whether to apply the lists of questionable and acceptable names */
		private boolean checkListedNames;
		/** The maximum length that is considered short */ 
		private int shortNameLength;
		/** The minimum length that is considered long */
		private int longNameLength;
		/** List of names that are questionable in some regard */
		private List questionableNames;
		/** List of names that are considered acceptable */
		private List acceptableNames;

		/**
		 * Creates a code auditor
		 * 
		 * @param context
		 * 			the context to audit
		 * @param item
		 * 			the rule associated with this auditor
		 * 
		 */
		public QuestionableNameAuditor(QuestionableNameAuditRule rule, AnalysisContext context, AnalysisItem item) {
			super(context, item);
			this.rule = rule;
			
			questionableNames = null;
			acceptableNames = null;

			// All settings are captured once at construction. Preference changes affect only
			// auditors created afterwards.
			checkForShortNames = rule.getShowShortName();
			checkForLongNames = rule.getShowLongName();
			checkListedNames = rule.getShowListedName();
			shortNameLength = rule.getShortNameLength();
			longNameLength = rule.getLongNameLength();
			questionableNames = rule.getQuestionableNameList();
			acceptableNames = rule.getAcceptableNameList();
		}		
		
		/**
		 * Checks the name of an annotation type declaration
		 *
		 * @param node
		 *        the AST node being visited
		 * @return whether to visit AST elements within this one
		 *
		 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.AnnotationTypeDeclaration)
		 */
		public boolean visit(AnnotationTypeDeclaration node) {
			checkAll(node.getName());
			return true;
		}
		
		/**
		 * Checks the name of an enum declaration
		 *
		 * @param node
		 *        the AST node being visited
		 * @return whether to visit AST elements within this one
		 *
		 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.EnumDeclaration)
		 */
		public boolean visit(EnumDeclaration node) {
			checkAll(node.getName());
			return true;
		}
		
		/**
		 * Handle field declarations when encountered
		 * 
		 * @param node
		 *        the AST node being visited
		 * @return whether to visit AST elements within this one
		 * 
		 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.FieldDeclaration)
		 */
		public boolean visit(FieldDeclaration node) {
			inspectFragments(node.fragments().iterator(), node);
			// Returning false also skips initializers, so anonymous classes in a field initializer
			// are not checked.
			return false;
		}

		/**
		 * Handle Variable declarator statements when encountered
		 * 
		 * @param node
		 *        the AST node being visited
		 * @return whether to visit AST elements within this one
		 * 
		 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.VariableDeclarationStatement)
		 */
		public boolean visit(VariableDeclarationStatement node) {
			inspectFragments(node.fragments().iterator(), node);
			// Returning false skips initializers, so anonymous classes declared in them are not
			// checked.
			return false;
		}

		/**
		 * Handle method declarations when encountered
		 * 
		 * @param node
		 *        the AST node being visited
		 * @return whether to visit AST elements within this one
		 * 
		 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.MethodDeclaration)
		 */
		public boolean visit(MethodDeclaration node) {
			checkAll(node.getName());
			for (Iterator params = node.parameters().iterator(); params.hasNext(); ) {
				checkAll(((SingleVariableDeclaration) params.next()).getName());
			}
			// Returning true visits the method body, so local variable declarations and local or
			// anonymous types inside a method are checked as well.
			return true;
		}

		/**
		 * Checks the name of a type declaration
		 *
		 * @param node
		 *        the AST node being visited
		 * @return whether to visit AST elements within this one
		 *
		 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.TypeDeclaration)
		 */
		public boolean visit(TypeDeclaration node) {
			checkAll(node.getName());
			return true;
		}
		
		/**
		 * Iterate through declared items
		 * @param fragments
		 * 			an Iterator over a collection of ASTNodes
		 */
		private void inspectFragments(Iterator fragments, ASTNode node) {
			while (fragments.hasNext()) {
				VariableDeclarationFragment frag = (VariableDeclarationFragment) fragments.next();
				// Each declarator of `int a, b;` is checked on its own.
				checkAll(frag.getName());
			}
		}

		/**checkAll handles flow through to each of the more specific rule checks. */
		private void checkAll(SimpleName node) {
			String identifier = node.getIdentifier();
			// An acceptable name skips all three checks. Otherwise one name can raise several
			// violations: with a short length of 3, "foo" is both short and questionable.
			if (!isAcceptable(identifier)) {
				checkShortName(identifier, node);
				checkLongName(identifier, node);
				checkQuestionableName(identifier, node);
			}
		}

		/** Check to see if this is an accepted name */
		private boolean isAcceptable(String identifier) {
			// The acceptable list applies only while listed-name checking is on. With it off, a
			// name like "i" is reported as short under the default length.
			if (checkListedNames && acceptableNames.contains(identifier)) {
				return true;
			}
			return false;
		}

		/** Check to see if this could be a short name */
		private void checkShortName(String identifier, ASTNode node) {

			// The bound is inclusive: with the default length 1, every one-character name not on
			// the acceptable list is reported.
			if (checkForShortNames && identifier.length() <= shortNameLength) {
				// The violation id is the same preference identifier and suffix that switches this
				// check on or off.
				AuditViolationImpl violation = new AuditViolationImpl(rule.getPreferenceIdentifier() + SHORT_NAME_PREFERENCE_SUFFIX, getContext(), 
								node.getStartPosition(), node.getStartPosition()+node.getLength(), new String[] { identifier });
				violation.setResolutionParameter("elementToRename", getJavaElement(node));
				addViolation(violation);
			}
		}
		
		/** Check to see if this could be a long name */
		private void checkLongName(String identifier, ASTNode node) {
			// The bound is inclusive: with the default 45, a name of exactly 45 characters is
			// already long.
			if (checkForLongNames && identifier.length() >= longNameLength) {
				AuditViolationImpl violation = new AuditViolationImpl(rule.getPreferenceIdentifier() + LONG_NAME_PREFERENCE_SUFFIX, getContext(),
								node.getStartPosition(), node.getStartPosition()+node.getLength(), new String[] { identifier });
				violation.setResolutionParameter("elementToRename", getJavaElement(node));
				addViolation(violation);
			}
		}

		/** Check to see if this is a questionable name */
		private void checkQuestionableName(String identifier, ASTNode node) {
			if (checkListedNames && questionableNames.contains(identifier)) {
				AuditViolationImpl violation = new AuditViolationImpl(rule.getPreferenceIdentifier() + LISTED_NAME_PREFERENCE_SUFFIX, getContext(),
								node.getStartPosition(), node.getStartPosition()+node.getLength(), new String[] { identifier });
				violation.setResolutionParameter("elementToRename", getJavaElement(node));
				addViolation(violation);
			}
		}
	}
}
