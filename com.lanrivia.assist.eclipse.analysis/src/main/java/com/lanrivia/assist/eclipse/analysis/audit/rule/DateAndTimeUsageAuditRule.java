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

import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.MethodInvocation;

/**
 * Reports invocations of deprecated methods on Date and Time values.
 * 
 * @see java.util.Date
 * @see java.sql.Date
 * @see java.sql.Time
 */
public class DateAndTimeUsageAuditRule extends CompilationUnitAuditRule {

	static protected final String DATE_TYPE = "Date"; //$NON-NLS-1$
	static protected final String TIME_TYPE = "Time"; //$NON-NLS-1$
	static protected final String DATE_VIOLATION_ID =
		"com.lanrivia.assist.eclipse.analysis.dateAndTimeUsage.date"; //$NON-NLS-1$
	static protected final String TIME_VIOLATION_ID =
		"com.lanrivia.assist.eclipse.analysis.dateAndTimeUsage.time"; //$NON-NLS-1$

	protected static final String DATE_PREFERENCE_SUFFIX = ".date"; //$NON-NLS-1$
	protected static final String TIME_PREFERENCE_SUFFIX = ".time"; //$NON-NLS-1$

	/**
	 * Returns the flag indicating whether Date violations will be reported.
	 * 
	 * @see #setDate(boolean)
	 * 
	 * @return The flag indicating whether Date violations will be reported
	 */
	public boolean getDate() {
		String preferenceName = new StringBuffer().append(getPreferenceIdentifier()).append(
		    DATE_PREFERENCE_SUFFIX).toString();
		// The default is registered before every read, so Date reporting is on unless it has been
		// turned off explicitly.
		getPreferenceStore().setDefault(preferenceName, true);
	    return getPreferenceStore().getBoolean(preferenceName);
	}

	/**
	 * Sets the flag indicating whether Date violations will be reported.
	 * 
	 * @see #getDate()
	 * 
	 * @param date The flag indicating whether Date violations will be reported
	 */
	public void setDate(boolean date) {
		String preferenceName = new StringBuffer().append(getPreferenceIdentifier()).
			append(DATE_PREFERENCE_SUFFIX).toString();
		getPreferenceStore().setValue(preferenceName,date);
	}

	/**
	 * Returns the flag indicating whether Time violations will be reported.
	 * 
	 * @see #setTime(boolean)
	 * 
	 * @return The flag indicating whether Time violations will be reported
	 */
	public boolean getTime() {
		String preferenceName = new StringBuffer().append(getPreferenceIdentifier()).append(
		    TIME_PREFERENCE_SUFFIX).toString();
		getPreferenceStore().setDefault(preferenceName, true);
	    return getPreferenceStore().getBoolean(preferenceName);
	}

	/**
	 * Sets the flag indicating whether Time violations will be reported.
	 * 
	 * @see #getTime()
	 * 
	 * @param time The flag indicating whether Time violations will be reported
	 */
	public void setTime(boolean time) {
		String preferenceName = new StringBuffer().append(getPreferenceIdentifier()).
			append(TIME_PREFERENCE_SUFFIX).toString();
		getPreferenceStore().setValue(preferenceName,time);
	}

	/**
	 * {@inheritDoc}
	 */
	public int getDefaultSeverity() {
		return LOW_SEVERITY;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public boolean isAppropriateFor(AnalysisTargetType targetType) {
		if ((targetType instanceof CompilationUnitAnalysisTargetType) ||
			(targetType instanceof JSPExpressionAnalysisTargetType)) {
			return true;
		}
		return false;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public boolean isAppropriateFor(AnalysisTarget target) {
		if ((target instanceof CompilationUnitAnalysisTarget) ||
			(target instanceof JSPExpressionAnalysisTarget))  {
			return true;
		}
		return false;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public Analyzer createAnalyzer(AnalysisContext context) {
		return new DateAndTimeUsageCodeAuditor(this, context, this);
	}

    /**
     * DateAndTimeUsageCodeAuditor is the code auditor for the DateAndTimeUsageAuditRule.
     *
     */
    public static class DateAndTimeUsageCodeAuditor extends AbstractCodeAuditor {

        final DateAndTimeUsageAuditRule rule;
        
        /**
         * Creates an instance of this class. 
         * 
         * @param rule The associated audit rule.
         * @param context The analysis context.
         * @param item The parent audit rule.
         */
	    public DateAndTimeUsageCodeAuditor(DateAndTimeUsageAuditRule rule,
	            AnalysisContext context, AnalysisItem item) {
	        super(context, item);
	        this.rule = rule;
	    }

		/*
		 * {@inheritDoc}
		 */
	    public boolean visit(MethodInvocation node) {
	        Expression expression = node.getExpression();
	        // Calls without an explicit receiver are never checked. This includes an inherited
	        // deprecated method called unqualified inside a subclass.
	        if (expression == null) {
	            return true;
	        }
	        ITypeBinding type = expression.resolveTypeBinding(); 
	        // If the receiver's type cannot be resolved, nothing is reported and the children are
	        // still visited.
	        if (type == null) {
	            return true;
	        }
	        // Only the simple type name is compared. Any class named Date or Time matches,
	        // including java.util.Date, java.sql.Date and java.sql.Time. Subclasses with other
	        // names, such as java.sql.Timestamp, do not match.
	        if (rule.getDate() &&
	            type.getName().equals(DATE_TYPE)) {
	            if (isDeprecated(node)) {
					createDateViolation(node);
	            }
	        } else if (rule.getTime() && 
	                   type.getName().equals(TIME_TYPE)) {
	            if (isDeprecated(node)) {
					createTimeViolation(node);
	            }
	        }
	        // Returning true lets invocations nested in the receiver or the arguments be checked
	        // too.
	        return true;
	    }

		/**
		 * Reports a violation for a deprecated Date method invocation.
		 * 
		 * @param node The offending method invocation.
		 */
		public void createDateViolation(MethodInvocation node) {
		    int startIndex = node.getStartPosition();
		    // The reported range covers the whole invocation, from the receiver through the
		    // closing parenthesis. The method name is supplied as the message argument.
		    int endIndex = startIndex + node.getLength();
		    AuditViolationImpl violation = new AuditViolationImpl(
		        DATE_VIOLATION_ID,
		        getContext(), startIndex, endIndex, new String[] {
		        node.getName().getIdentifier() });
		    addViolation(violation);
		}

		/**
		 * Reports a violation for a deprecated Time method invocation.
		 * 
		 * @param node The offending method invocation.
		 */
		public void createTimeViolation(MethodInvocation node) {
		    int startIndex = node.getStartPosition();
		    int endIndex = startIndex + node.getLength();
		    AuditViolationImpl violation = new AuditViolationImpl(
		        TIME_VIOLATION_ID,
		        getContext(), startIndex, endIndex, new String[] {
		        node.getName().getIdentifier() });
		    addViolation(violation);
		}
	    
		/**
		 * Indicates whether the method invocation resolves to a deprecated method.
		 * 
		 * @param node The method invocation to check.
		 * @return True if the invocation resolves to a deprecated method.
		 */
	    private boolean isDeprecated(MethodInvocation node) {
	        IMethodBinding binding = node.resolveMethodBinding();
	        // Only the deprecation flag of the resolved method is used. A call that does not
	        // resolve is treated as not deprecated.
	        if (binding != null && binding.isDeprecated()) {
	            return true;
	        }
	        return false;
	    }
	}
}
