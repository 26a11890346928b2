package com.lanrivia.assist.eclipse.analysis.audit.rule.log4j;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.rule.CompilationUnitAuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.util.LoggingUtilities;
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

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.MethodInvocation;

/**
 * Checks for calls to Log4J API that use disallowed methods or disallowed log levels.
 * <p>
 * This rule audits the "level" parameter of a subset of the log API methods as well
 * as the specific methods to be called.
 * </p>
 */
public class LogLevelAuditRule extends CompilationUnitAuditRule {

	/**
	 * Each level flag is stored under getPreferenceIdentifier() plus one of these suffixes, so
	 * renaming a suffix orphans values already saved under the old key.
	 */
	protected static final String ALL_ALLOWED_PREFERENCE_SUFFIX = ".allAllowed"; //$NON-NLS-1$
	
	protected static final String FATAL_ALLOWED_PREFERENCE_SUFFIX = ".fatalAllowed"; //$NON-NLS-1$
	
	protected static final String ERROR_ALLOWED_PREFERENCE_SUFFIX = ".errorAllowed"; //$NON-NLS-1$
	
	protected static final String WARN_ALLOWED_PREFERENCE_SUFFIX = ".warnAllowed"; //$NON-NLS-1$
	
	protected static final String INFO_ALLOWED_PREFERENCE_SUFFIX = ".infoAllowed"; //$NON-NLS-1$

	protected static final String DEBUG_ALLOWED_PREFERENCE_SUFFIX = ".debugAllowed"; //$NON-NLS-1$
	
	protected static final String OFF_ALLOWED_PREFERENCE_SUFFIX = ".offAllowed"; //$NON-NLS-1$
	
	/**
	 * Constructor for LogLevelAuditRule
	 */		
	public LogLevelAuditRule() {
		super();
	}

	/**
	 * Indicates whether the all log level is allowed
	 * @return boolean
	 */
	public boolean getAllAllowed() {
		// The default is registered before every read, so a level the user never configured reads
		// as allowed.
		String preferenceName = getPreferenceIdentifier() + ALL_ALLOWED_PREFERENCE_SUFFIX;
		getPreferenceStore().setDefault(preferenceName, true);
		return getPreferenceStore().getBoolean(preferenceName);
	}
	
	/**
	 * Sets whether the all log level is allowed.
	 * @param allowed indicates whether all is allowed
	 */
	public void setAllAllowed(boolean allowed) {
		String preferenceName = getPreferenceIdentifier() + ALL_ALLOWED_PREFERENCE_SUFFIX;
		getPreferenceStore().setValue(preferenceName, allowed);
	}
	
	/**
	 * Indicates whether the fatal log level is allowed.
	 * @return boolean
	 */
	public boolean getFatalAllowed() {
		String preferenceName = getPreferenceIdentifier() + FATAL_ALLOWED_PREFERENCE_SUFFIX;
		getPreferenceStore().setDefault(preferenceName, true);
		return getPreferenceStore().getBoolean(preferenceName);
	}
	
	/**
	 * Sets whether the fatal log level is allowed.
	 * @param allowed indicates whether fatal is allowed
	 */
	public void setFatalAllowed(boolean allowed) {
		String preferenceName = getPreferenceIdentifier() + FATAL_ALLOWED_PREFERENCE_SUFFIX;
		getPreferenceStore().setValue(preferenceName, allowed);
	}
	
	/**
	 * Indicates whether the error log level is allowed.
	 * @return boolean
	 */
	public boolean getErrorAllowed() {
		String preferenceName = getPreferenceIdentifier() + ERROR_ALLOWED_PREFERENCE_SUFFIX;
		getPreferenceStore().setDefault(preferenceName, true);
		return getPreferenceStore().getBoolean(preferenceName);
	}
	
	/**
	 * Sets whether the error log level is allowed.
	 * @param allowed indicates whether error is allowed
	 */
	public void setErrorAllowed(boolean allowed) {
		String preferenceName = getPreferenceIdentifier() + ERROR_ALLOWED_PREFERENCE_SUFFIX;
		getPreferenceStore().setValue(preferenceName, allowed);
	}
	
	/**
	 * Indicates whether the warn log level is allowed.
	 * @return boolean
	 */
	public boolean getWarnAllowed() {
		String preferenceName = getPreferenceIdentifier() + WARN_ALLOWED_PREFERENCE_SUFFIX;
		getPreferenceStore().setDefault(preferenceName, true);
		return getPreferenceStore().getBoolean(preferenceName);
	}
	
	/**
	 * Sets whether the warn log level is allowed.
	 * @param allowed indicates whether warn is allowed
	 */
	public void setWarnAllowed(boolean allowed) {
		String preferenceName = getPreferenceIdentifier() + WARN_ALLOWED_PREFERENCE_SUFFIX;
		getPreferenceStore().setValue(preferenceName, allowed);
	}
	
	/**
	 * Indicates whether the info log level is allowed.
	 * @return boolean
	 */
	public boolean getInfoAllowed() {
		String preferenceName = getPreferenceIdentifier() + INFO_ALLOWED_PREFERENCE_SUFFIX;
		getPreferenceStore().setDefault(preferenceName, true);
		return getPreferenceStore().getBoolean(preferenceName);
	}
	
	/**
	 * Sets whether the info log level is allowed.
	 * @param allowed indicates whether info is allowed
	 */
	public void setInfoAllowed(boolean allowed) {
		String preferenceName = getPreferenceIdentifier() + INFO_ALLOWED_PREFERENCE_SUFFIX;
		getPreferenceStore().setValue(preferenceName, allowed);
	}
	
	/**
	 * Indicates whether the debug log level is allowed.
	 * @return boolean
	 */
	public boolean getDebugAllowed() {
		String preferenceName = getPreferenceIdentifier() + DEBUG_ALLOWED_PREFERENCE_SUFFIX;
		getPreferenceStore().setDefault(preferenceName, true);
		return getPreferenceStore().getBoolean(preferenceName);
	}
	
	/**
	 * Sets whether the debug log level is allowed.
	 * @param allowed indicates whether debug is allowed
	 */
	public void setDebugAllowed(boolean allowed) {
		String preferenceName = getPreferenceIdentifier() + DEBUG_ALLOWED_PREFERENCE_SUFFIX;
		getPreferenceStore().setValue(preferenceName, allowed);
	}
	
	/**
	 * Indicates whether the off log level is allowed.
	 * @return boolean
	 */
	public boolean getOffAllowed() {
		String preferenceName = getPreferenceIdentifier() + OFF_ALLOWED_PREFERENCE_SUFFIX;
		getPreferenceStore().setDefault(preferenceName, true);
		return getPreferenceStore().getBoolean(preferenceName);
	}
	
	/**
	 * Sets whether the off log level is allowed.
	 * @param allowed indicates whether off is allowed
	 */
	public void setOffAllowed(boolean allowed) {
		String preferenceName = getPreferenceIdentifier() + OFF_ALLOWED_PREFERENCE_SUFFIX;
		getPreferenceStore().setValue(preferenceName, allowed);
	}
	
	/**
	 * @see IAuditRule#isAppropriateFor(AnalysisTargetType)
	 */
	public boolean isAppropriateFor(AnalysisTargetType targetType) {
		// Only Java compilation units and JSP expressions get this rule; every other target type
		// is skipped.
		if (!(targetType instanceof CompilationUnitAnalysisTargetType) && !(targetType instanceof JSPExpressionAnalysisTargetType))
			return false;
		else
			return true;
	}

	/**
	 * @see IAuditRule#isAppropriateFor(AnalysisTarget)
	 */
	public boolean isAppropriateFor(AnalysisTarget target) {
		if (!(target instanceof CompilationUnitAnalysisTarget) && !(target instanceof JSPExpressionAnalysisTarget))
			return false;
		else
			return true;
	}

	/**
	 * @see IAuditRule#createAnalyzer(AnalysisContext)
	 */
	public Analyzer createAnalyzer(AnalysisContext context) {
		// The rule is passed twice: once as the owner of the level preferences, and once as the
		// analysis item that every violation is attached to.
		return new LogLevelCodeAuditor(this, context, this);
	}

	/**
	 * <code>LogLevelCodeAuditor</code> is responsible for verifying the usage of Log4J methods.
	 */
	public static class LogLevelCodeAuditor extends AbstractCodeAuditor {

		final LogLevelAuditRule rule;
		
		/**
		 * Creates a new analyzer for checking Log4J method calls.
		 * 
		 * @param context the context in which the analysis is to be initially performed
		 * @param rule the rule from which auditors are built
		 * @param analysisItem the item used for all violations found during analysis
		 */
		public LogLevelCodeAuditor(LogLevelAuditRule rule, AnalysisContext context, AnalysisItem analysisItem) {
			super(context, analysisItem);
			this.rule = rule;
		}

		/**
		 * @see ASTVisitor#visit(MethodInvocation)
		 */
		public boolean visit(MethodInvocation node) {
			// Get the method name and receiver
			Expression receiver = node.getExpression();
			// A call with no receiver (a plain "log(...)") cannot be checked against the Logger
			// type, so it is skipped. Returning true still visits its arguments.
			if (receiver == null)
				return true;
			ITypeBinding receiverType = receiver.resolveTypeBinding();
			// Check that the receiver is a Logger.
			if ((receiverType != null) && ITypeBindingUtilities.isTypeOrSubtype(receiverType, "org.apache.log4j.Logger")) { //$NON-NLS-1$
				// The level methods report on the method name itself. The other branches report on
				// the level argument.
				String methodName = node.getName().getIdentifier();
				if (methodName.equals("fatal") || methodName.equals("error") //$NON-NLS-1$ //$NON-NLS-2$
					|| methodName.equals("warn") || methodName.equals("info") //$NON-NLS-1$ //$NON-NLS-2$
					|| methodName.equals("debug")) { //$NON-NLS-1$
					// Unlike the log and l7dlog branches, this result goes to checkLevel without a
					// sign check. A negative value simply matches no case there, so no violation
					// is raised.
					int methodLevel = LoggingUtilities.getLog4JLevel(node);
					// The level is implied by the name of the logging method.
					checkLevel(
						methodLevel,
						node.getName(),
						"com.lanrivia.assist.eclipse.audit.logLevel.disallowedMethod"); //$NON-NLS-1$
				} else if (methodName.equals("log")) { //$NON-NLS-1$
					// With the four-argument form the level is the second argument, for example
					// log(fqcn, Level.WARN, msg, t). For every other argument count the first
					// argument is used.
					List args = node.arguments();
					Expression levelArg;
					// If the calling site uses the 4 argument form as in
					// logger.log(String fully-qualified-classname, Level level, Object message, Throwable t)
					// then the logging severity is in the second argument. Otherwise in the first.
					if (args.size() == 4) {
						levelArg = (Expression)args.get(1);
					} else {
						levelArg = (Expression)args.get(0);
					}
					int level = LoggingUtilities.getLog4JLevel(levelArg);
					// Only check the level when it could be determined from the argument.
					if (level >= 0) {
						checkLevel(
							level,
							levelArg,
							"com.lanrivia.assist.eclipse.audit.logLevel.disallowedLevel"); //$NON-NLS-1$
					}
				} else if (methodName.equals("l7dlog")) { //$NON-NLS-1$
					List args = node.arguments();
					// logger.l7dlog(...) has the Priority value first.
					Expression levelArg = (Expression)args.get(0);
					int level = LoggingUtilities.getLog4JLevel(levelArg);
					// Only check the level when it could be determined from the argument.
					if (level >= 0) {
						checkLevel(
							level,
							levelArg,
							"com.lanrivia.assist.eclipse.audit.logLevel.disallowedLevel"); //$NON-NLS-1$
					}
				}
			}
            // Returning true also visits invocations nested in the arguments, so a logger call
            // inside another call's arguments is checked too.
            return true;
		}
		
		/**
		 * Maps the numeric level to its preference: 6 all, 5 fatal, 4 error, 3 warn, 2 info, 1
		 * debug, 0 off. Any other value matches no case and never yields a violation. Because of
		 * short-circuiting, only the flag for the matching level is read from the preference
		 * store.
		 */
		private void checkLevel(int level, ASTNode levelNode, String violationId) {
			if ((level == 6 && !rule.getAllAllowed()) ||
				(level == 5 && !rule.getFatalAllowed()) ||
				(level == 4 && !rule.getErrorAllowed()) ||
				(level == 3 && !rule.getWarnAllowed()) ||
				(level == 2 && !rule.getInfoAllowed()) ||
				(level == 1 && !rule.getDebugAllowed()) ||
				(level == 0 && !rule.getOffAllowed())) {
				// The violation covers exactly the source range of levelNode. For example, a node
				// at offset 120 with length 9 gives the range 120 to 129. The textual level name
				// is passed as the message parameter.
				int startIndex = levelNode.getStartPosition();
				int endIndex = startIndex + levelNode.getLength();
				AuditViolationImpl violation =
					new AuditViolationImpl(
						violationId,
						getContext(),
						startIndex,
						endIndex,
						new String[] { LoggingUtilities.textForLog4JLevel(level)});
				addViolation(violation);
			}
		}
	}
	
}
