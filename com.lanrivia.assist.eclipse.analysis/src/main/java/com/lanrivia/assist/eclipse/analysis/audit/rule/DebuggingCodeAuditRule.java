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

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.ExpressionStatement;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.QualifiedName;
import org.eclipse.jdt.core.dom.SimpleName;

/**
 * Limits use of debugging-related methods.
 */
public class DebuggingCodeAuditRule extends CompilationUnitAuditRule
{
	/**
	 * Each key is the preference identifier followed directly by one of these suffixes, with no
	 * separator. The getter and setter for a check must build the same key, and changing a suffix
	 * leaves any saved value under the old key.
	 */
	private static final String RUNTIME_FREE_MEMORY_PREFERENCE_SUFFIX         = "runtimeFreeMemory";
	private static final String RUNTIME_TOTAL_MEMORY_PREFERENCE_SUFFIX        = "runtimeTotalMemory";
	private static final String RUNTIME_TRACE_INSTRUCTIONS_PREFERENCE_SUFFIX  = "runtimeTraceInstructions";
	private static final String RUNTIME_TRACE_METHOD_CALLS_PREFERENCE_SUFFIX  = "runtimeTraceMethodCalls";
	private static final String SYSTEM_ERR_PREFERENCE_SUFFIX                  = "systemErr";
	private static final String SYSTEM_OUT_PREFERENCE_SUFFIX                  = "systemOut";
	private static final String THREAD_DUMP_STACK_PREFERENCE_SUFFIX           = "threadDumpStack";
	private static final String THROWABLE_PRINT_STACK_TRACE_PREFERENCE_SUFFIX = "throwablePrintStackTrace";
	
	//****************************************************************
	//       Preferences
	//****************************************************************	

	/**
	 * Gets whether to flag a call to <code>Runtime#freeMemory()</code> as a violation.
	 * 
	 * @return <code>true</code> if a violation occurs if a call to <code>Runtime#freeMemory()</code> 
	 *         occurs;
	 *         <code>false</code> otherwise
	 */
	public boolean getDisallowRuntimeFreeMemory()
	{
		// String.valueOf keeps a null identifier from throwing; the key would then start with the
		// text "null".
		StringBuffer sb = new StringBuffer(String.valueOf(getPreferenceIdentifier()));
		sb.append(RUNTIME_FREE_MEMORY_PREFERENCE_SUFFIX);
		String key = sb.toString();
		// The default is registered on every read, so a key nobody has set reads as true and the
		// check stays on until it is turned off.
		getPreferenceStore().setDefault(key, true);
		return getPreferenceStore().getBoolean(key);
	}
	
	/**
	 * Sets whether to flag a call to <code>Runtime#freeMemory()</code> as a violation.
	 *
	 * @param disallowed <code>true</code> if a call to <code>Runtime#freeMemory()</code> creates
	 *        a violation &hellip;
	 *        <code>false</code> otherwise
	 */
	public void setDisallowRuntimeFreeMemory(boolean disallowed)
	{
		// This must build the same key as getDisallowRuntimeFreeMemory, or the stored value would
		// never be read back.
		StringBuffer sb = new StringBuffer(String.valueOf(getPreferenceIdentifier()));
		sb.append(RUNTIME_FREE_MEMORY_PREFERENCE_SUFFIX);
		getPreferenceStore().setValue(sb.toString(), disallowed);
	}

	/**
	 * Gets whether to flag a call to <code>Runtime#totalMemory()</code> as a violation.
	 * 
	 * @return <code>true</code> if a violation occurs if a call to <code>Runtime#totalMemory()</code> 
	 *         occurs;
	 *         <code>false</code> otherwise
	 */
	public boolean getDisallowRuntimeTotalMemory()
	{
		StringBuffer sb = new StringBuffer(String.valueOf(getPreferenceIdentifier()));
		sb.append(RUNTIME_TOTAL_MEMORY_PREFERENCE_SUFFIX);
		String key = sb.toString();
		getPreferenceStore().setDefault(key, true);
		return getPreferenceStore().getBoolean(key);
	}
	
	/**
	 * Sets whether to flag a call to <code>Runtime#totalMemory()</code> as a violation.
	 *
	 * @param disallowed <code>true</code> if a call to <code>Runtime#totalMemory()</code> creates
	 *        a violation &hellip;
	 *        <code>false</code> otherwise
	 */
	public void setDisallowRuntimeTotalMemory(boolean disallowed)
	{
		StringBuffer sb = new StringBuffer(String.valueOf(getPreferenceIdentifier()));
		sb.append(RUNTIME_TOTAL_MEMORY_PREFERENCE_SUFFIX);
		getPreferenceStore().setValue(sb.toString(), disallowed);
	}

	/**
	 * Gets whether to flag a call to <code>Runtime#traceInstructions()</code> as a violation.
	 * 
	 * @return <code>true</code> if a violation occurs if a call to <code>Runtime#traceInstructions()</code> 
	 *         occurs;
	 *         <code>false</code> otherwise
	 */
	public boolean getDisallowRuntimeTraceInstructions()
	{
		StringBuffer sb = new StringBuffer(String.valueOf(getPreferenceIdentifier()));
		sb.append(RUNTIME_TRACE_INSTRUCTIONS_PREFERENCE_SUFFIX);
		String key = sb.toString();
		
		getPreferenceStore().setDefault(key, true);
		return getPreferenceStore().getBoolean(key);
	}
	
	/**
	 * Sets whether to flag a call to <code>Runtime#traceInstructions()</code> as a violation.
	 *
	 * @param disallowed <code>true</code> if a call to <code>Runtime#traceInstructions()</code> creates
	 *        a violation &hellip;
	 *        <code>false</code> otherwise
	 */
	public void setDisallowRuntimeTraceInstructions(boolean disallowed)
	{
		StringBuffer sb = new StringBuffer(String.valueOf(getPreferenceIdentifier()));
		sb.append(RUNTIME_TRACE_INSTRUCTIONS_PREFERENCE_SUFFIX);
		getPreferenceStore().setValue(sb.toString(), disallowed);
	}

	/**
	 * Gets whether to flag a call to <code>Runtime#traceMethodCalls()</code> as a violation.
	 * 
	 * @return <code>true</code> if a violation occurs if a call to <code>Runtime#traceMethodCalls()</code> 
	 *         occurs;
	 *         <code>false</code> otherwise
	 */
	public boolean getDisallowRuntimeTraceMethodCalls()
	{
		StringBuffer sb = new StringBuffer(String.valueOf(getPreferenceIdentifier()));
		sb.append(RUNTIME_TRACE_METHOD_CALLS_PREFERENCE_SUFFIX);
		String key = sb.toString();
		
		getPreferenceStore().setDefault(key, true);
		return getPreferenceStore().getBoolean(key);
	}
	
	/**
	 * Sets whether to flag a call to <code>Runtime#traceMethodCalls()</code> as a violation.
	 *
	 * @param disallowed <code>true</code> if a call to <code>Runtime#traceMethodCalls()</code> creates
	 *        a violation &hellip;
	 *        <code>false</code> otherwise
	 */
	public void setDisallowRuntimeTraceMethodCalls(boolean disallowed)
	{
		StringBuffer sb = new StringBuffer(String.valueOf(getPreferenceIdentifier()));
		sb.append(RUNTIME_TRACE_METHOD_CALLS_PREFERENCE_SUFFIX);
		getPreferenceStore().setValue(sb.toString(), disallowed);
	}

	/**
	 * Gets whether references to <code>System.err</code> are flagged.
	 * 
	 * @return <code>true</code>   if violations are created when <code>System.err</code> is 
	 *                             referenced; 
	 *         <code>false</code> otherwise
	 */
	public boolean getDisallowSystemErr()
	{
		StringBuffer sb = new StringBuffer(String.valueOf(getPreferenceIdentifier()));
		sb.append(SYSTEM_ERR_PREFERENCE_SUFFIX);
		String key = sb.toString();
		getPreferenceStore().setDefault(key, true);
		return getPreferenceStore().getBoolean(key);
	}

	/**
	 * Sets whether to flag <code>System.err</code> references.
	 * 
	 * @param disallowed  <code>true</code>  if violations are to be created when 
	 *                                       <code>System.err</code> is referenced;
	 *                    <code>false</code> otherwise
	 * @see #getDisallowSystemErr()
	 */
	public void setDisallowSystemErr(boolean disallowed)
	{
		StringBuffer sb = new StringBuffer(String.valueOf(getPreferenceIdentifier()));
		sb.append(SYSTEM_ERR_PREFERENCE_SUFFIX);
		getPreferenceStore().setValue(sb.toString(), disallowed);
	}

	/**
	 * Gets whether references to <code>System.out</code> are flagged.
	 * 
	 * @return <code>true</code> if violations are created when <code>System.out</code> is 
	 * 			referenced; <code>false</code> otherwise
	 */
	public boolean getDisallowSystemOut()
	{
		StringBuffer sb = new StringBuffer(String.valueOf(getPreferenceIdentifier()));
		sb.append(SYSTEM_OUT_PREFERENCE_SUFFIX);
		String key = sb.toString();
		getPreferenceStore().setDefault(key, true);
		return getPreferenceStore().getBoolean(key);
	}

	/**
	 * Sets whether to flag <code>System.out</code> references.
	 * 
	 * @param disallowed  <code>true</code>  if violations are to be created when 
	 *                                       <code>System.out</code> is referenced;
	 *                    <code>false</code> otherwise
	 * @see #getDisallowSystemOut()
	 */
	public void setDisallowSystemOut(boolean disallowed)
	{
		StringBuffer sb = new StringBuffer(String.valueOf(getPreferenceIdentifier()));
		sb.append(SYSTEM_OUT_PREFERENCE_SUFFIX);
		getPreferenceStore().setValue(sb.toString(), disallowed);
	}

	/**
	 * Gets whether to flag a call to <code>Thread#dumpStack()</code> as a violation.
	 * 
	 * @return <code>true</code> if a violation occurs if a call to <code>Thread#dumpStack()</code> 
	 *         occurs;
	 *         <code>false</code> otherwise
	 */
	public boolean getDisallowThreadDumpStack()
	{
		StringBuffer sb = new StringBuffer(String.valueOf(getPreferenceIdentifier()));
		sb.append(THREAD_DUMP_STACK_PREFERENCE_SUFFIX);
		String key = sb.toString();
		
		getPreferenceStore().setDefault(key, true);
		return getPreferenceStore().getBoolean(key);
	}
	
	/**
	 * Sets whether to flag a call to <code>Thread#dumpStack()</code> as a violation.
	 *
	 * @param disallowed <code>true</code> if a call to <code>Thread#dumpStack()</code> creates
	 *        a violation &hellip;
	 *        <code>false</code> otherwise
	 */
	public void setDisallowThreadDumpStack(boolean disallowed)
	{
		StringBuffer sb = new StringBuffer(String.valueOf(getPreferenceIdentifier()));
		sb.append(THREAD_DUMP_STACK_PREFERENCE_SUFFIX);
		getPreferenceStore().setValue(sb.toString(), disallowed);
	}

	/**
	 * Gets whether to flag a call to <code>Throwable#printStackTrace()</code> as a violation.
	 * 
	 * @return <code>true</code> if a violation occurs if a call to <code>Throwable#printStackTrace()</code> 
	 *         occurs;
	 *         <code>false</code> otherwise
	 */
	public boolean getDisallowThrowablePrintStackTrace()
	{
		StringBuffer sb = new StringBuffer(String.valueOf(getPreferenceIdentifier()));
		sb.append(THROWABLE_PRINT_STACK_TRACE_PREFERENCE_SUFFIX);
		String key = sb.toString();
		
		getPreferenceStore().setDefault(key, true);
		return getPreferenceStore().getBoolean(key);
	}
	
	/**
	 * Sets whether to flag a call to <code>Throwable#printStackTrace()</code> as a violation.
	 *
	 * @param disallowed <code>true</code> if a call to <code>Throwable#printStackTrace()</code> creates
	 *        a violation &hellip;
	 *        <code>false</code> otherwise
	 */
	public void setDisallowThrowablePrintStackTrace(boolean disallowed)
	{
		StringBuffer sb = new StringBuffer(String.valueOf(getPreferenceIdentifier()));
		sb.append(THROWABLE_PRINT_STACK_TRACE_PREFERENCE_SUFFIX);
		getPreferenceStore().setValue(sb.toString(), disallowed);
	}



	//****************************************************************
	//       Implementation code
	//****************************************************************
	
	/**
	 * Default constructor.
	 */
	public DebuggingCodeAuditRule()
	{
		super();
	}
	

	/**
	 * {@inheritDoc}
	 * 
	 * @return true 
	 */
	public boolean isEnabledByDefault()
	{
		return true;
	}
	

	/**
	 * {@inheritDoc}
	 */
	public boolean isAppropriateFor(AnalysisTargetType targetType)
	{
		// Only Java compilation units and JSP expressions are audited by this rule; every other
		// target type is refused.
		if( !(targetType instanceof CompilationUnitAnalysisTargetType ||
			  targetType instanceof JSPExpressionAnalysisTargetType))
		{
			return false;
		}
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean isAppropriateFor(AnalysisTarget target)
	{
		if( !(target instanceof CompilationUnitAnalysisTarget ||
			  target instanceof JSPExpressionAnalysisTarget))
		{
			return false;
		}
		return true;
	}
	

	/**
	 * {@inheritDoc}
	 */
	public Analyzer createAnalyzer(AnalysisContext context)
	{
		// The rule is passed twice: once for its preferences and once as the item that violations
		// are reported for.
		return new DebuggingCodeCodeAuditor(this, context, this);
	}



	//****************************************************************
	//        Embedded classes
	//****************************************************************

	/**
	 * Code auditor to report violations.
	 */
	public static class DebuggingCodeCodeAuditor extends AbstractCodeAuditor
	{
		/** The analysis rule being audited. */
		final DebuggingCodeAuditRule rule;

		/**
		 * Constructs an instance. 
		 * 
		 * @param rule    the analysis rule being audited
		 * @param context the analysis context to report to
		 * @param item    the analysis item to report for
		 */
		public DebuggingCodeCodeAuditor(DebuggingCodeAuditRule rule, AnalysisContext context, AnalysisItem item)
		{
			super(context, item);
			this.rule = rule;
		}
		
		
		
		/**
		 * {@inheritDoc}
		 * 
		 * May generate a violation if the method being called is one whose use is disallowed
		 * (e.g., {@code Runtime.freeMemory} and {@code Runtime.totalMemory} are
		 *  not to be called).
		 */
		@Override public boolean visit(MethodInvocation node)
		{
			Expression expression      = node.getExpression();
			// Calls with no receiver, such as an unqualified dumpStack() inside a Thread subclass,
			// are not checked. Returning true still visits the arguments, so nested calls are
			// checked on their own.
			if(expression == null)
			{
				return true;
			}
			String     methodName      = node.getName().getIdentifier();
			// This branch matches by text only, without bindings. The receiver must be a two-part
			// name whose first part is exactly System, so java.lang.System.out is not matched
			// here.
			if(expression instanceof QualifiedName)
			{
				// Handles references like System.out.println().
				QualifiedName qualifiedName = (QualifiedName) node.getExpression();
				String qn = qualifiedName.getName().getIdentifier();
				if(qualifiedName.getQualifier() instanceof SimpleName)
				{
					String typeName = ((SimpleName) qualifiedName.getQualifier()).getIdentifier();
					if(typeName.equals("System"))
					{
						// Any method called on out or err is flagged, not just println. The
						// else-if keeps it to at most one violation per call.
						if(qn.equals("out") && rule.getDisallowSystemOut())
						{
							createViolation(node, qualifiedName, "System");
						}
						else if(qn.equals("err") && rule.getDisallowSystemErr())
						{
							createViolation(node, qualifiedName, "System");
						}
					}
				}
				// Every qualified-name receiver ends here, so the Runtime, Throwable and Thread
				// checks below see only other receiver forms.
				return true;
			}
			
			ITypeBinding expressionType;
			// Binding resolution can throw on broken or partial code; that case is handled the
			// same as an unresolved binding.
			try
			{
				expressionType = expression.resolveTypeBinding();
			}
			catch(Exception e)
			{
				expressionType = null;
			}
			
			if(expressionType == null)
			{
				// Without a type the call cannot be classified, so the incomplete-bindings report
				// takes the place of any check on it.
				addIncompleteBindingsViolation();
				return true;
			}
			// Only the simple type name is compared, so a class called Runtime in any package
			// matches.
			String     typeName        = expressionType.getName();
			
			if(typeName.equals("Runtime"))
			{
				if(methodName.equals("freeMemory") && rule.getDisallowRuntimeFreeMemory())
				{
					createViolation(node, "Runtime", methodName);
				}
				else if(methodName.equals("totalMemory") && rule.getDisallowRuntimeTotalMemory())
				{
					createViolation(node, "Runtime", methodName);
				}
				else if(methodName.equals("traceInstructions") && rule.getDisallowRuntimeTraceInstructions())
				{
					createViolation(node, "Runtime", methodName);
				}
				else if(methodName.equals("traceMethodCalls") && rule.getDisallowRuntimeTraceMethodCalls())
				{
					createViolation(node, "Runtime", methodName);
				}
			}
			else
			{
				// For every receiver type other than Runtime, printStackTrace and dumpStack are
				// matched by method name alone. The reported class is always Throwable or Thread,
				// whatever the real receiver type is.
				if(methodName.equals("printStackTrace") && rule.getDisallowThrowablePrintStackTrace())
				{
					createViolation(node, "Throwable", methodName);
				}
				else if(methodName.equals("dumpStack") && rule.getDisallowThreadDumpStack())
				{
					createViolation(node, "Thread", methodName);
				}
			}
			
			return true;
		}
		
		

		/**
		 * Creates a violation about a reference to a System field.
		 * 
		 * @param node          the node with the violation
		 * @param qualifiedName the qualified name of the referenced field
		 * @param className     the simple name of the class declaring the field
		 */
		private void createViolation(MethodInvocation node, QualifiedName qualifiedName, String className)
		{
			int      startIndex;
			int      endIndex;
			ASTNode  nodeToDelete;

			// The highlighted range covers only the field reference. For System.out starting at
			// offset 100, it spans 100 to 110 and excludes the method name and arguments.
			startIndex = qualifiedName.getStartPosition();
			endIndex   = startIndex + qualifiedName.getLength();
			
			// Only delete whole statements
			if(node.getParent() instanceof ExpressionStatement)
			{
				nodeToDelete = node.getParent();
			}
			else
			{
				nodeToDelete = node;
			}
		
			
			// Both violation kinds share one message key; here the single parameter names the
			// field, such as System.err.
			AuditViolationImpl violation = new AuditViolationImpl(
					"com.lanrivia.assist.eclipse.audit.debuggingCode.invalidReference",
					getContext(), startIndex, endIndex,
					new String[] {className + "." + qualifiedName.getName().getIdentifier()});
			
			addResolutionToDelete(violation, nodeToDelete);
			addViolation(violation);
		}

		/**
		 * Creates a violation about a call to a disallowed method.
		 * 
		 * @param node       the node with the violation
		 * @param className  the simple name of the class providing the method being called
		 * @param methodName the name of the method being called
		 */
		private void createViolation(MethodInvocation node, String className, String methodName)
		{
			int      startIndex;
			int      endIndex;
			ASTNode  nodeToDelete;
			{
				// The range covers only the method name: freeMemory starting at offset 200 spans
				// 200 to 210.
				startIndex = node.getName().getStartPosition();
				endIndex   = startIndex + node.getName().getLength();
				
				// Only delete whole statements
				if(node.getParent() instanceof ExpressionStatement)
				{
					nodeToDelete = node.getParent();
				}
				else
				{
					nodeToDelete = node;
				}
			}
		
			
			// The parameter reads like Runtime.freeMemory(). It is built from the fixed class
			// label passed in, not from the resolved receiver type.
			AuditViolationImpl violation = new AuditViolationImpl(
					"com.lanrivia.assist.eclipse.audit.debuggingCode.invalidReference",
					getContext(), startIndex, endIndex,
					new String[] {className + "." + methodName + "()"});
			
			addResolutionToDelete(violation, nodeToDelete);
			addViolation(violation);
		}
	}
}
