package com.lanrivia.assist.eclipse.analysis.ui.audit.util;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRuleDescriptor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRuleSet;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationDescriptor;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;

import java.util.HashMap;
import java.util.Map;

/**
 * Counts how many violations will be displayed based on how many modifiers are
 * considered by the map below.
 */
public class AuditViolationsCounter
{
	/**
	 * Several keys share these arrays. Only the array length is used in this class, so entries of
	 * the same length weigh the same.
	 */
	private static final String[] JAVADOC_VISIBILITIES =
		{ "public", "package", "protected", "private" };

	private static final String[] JUNIT_METHODS1 = { "-suite", "-setUp", "-tearDown" };
	private static final String[] JUNIT_METHODS2 = { "-setUp", "-tearDown" };

	private static final String[] NUMERIC_CLASSES1 =
		{
			"-BigDecimal",
			"-BigInteger",
			"-Byte",
			"-Double",
			"-Float",
			"-Integer",
			"-Long",
			"-Short" };
	private static final String[] NUMERIC_CLASSES2 =
		{ "-Byte", "-Double", "-Float", "-Integer", "-Long", "-Short" };
	private static final String[] PARSE_CLASSES =
		{
			"-Byte.parseByte()",
			"-Double.parseDouble()",
			"-Float.parseFloat()",
			"-Integer.parseInteger()",
			"-Long.parseLong()",
			"-Short.parseShort()" };

	private static final String[] EXCEPTION_CLASSES =
		{ "-Error", "-Exception", "-RuntimeException", "-Throwable" };

	private static final String[] VARIABLE_TYPES =
		{ "-Variable", "-Parameter" };

	/**
	 * Keys are violation identifiers or rule preference identifiers. The length of each value is
	 * how many violations one descriptor is counted as. The map is filled once here and handed out
	 * as is by getViolationMap.
	 */
	private static final Map VIOLATION_MAP = new HashMap();
	static
	{
		VIOLATION_MAP.put(
			"com.lanrivia.assist.eclipse.audit.methodJavadoc",
			JAVADOC_VISIBILITIES);

		VIOLATION_MAP.put(
			"com.lanrivia.assist.eclipse.audit.fieldJavadoc",
			JAVADOC_VISIBILITIES);

		VIOLATION_MAP.put(
			"com.lanrivia.assist.eclipse.audit.typeJavadoc",
			JAVADOC_VISIBILITIES);

		VIOLATION_MAP.put(
			"com.lanrivia.assist.eclipse.audit.missingBlock.statement", 
			new String [] { "-do", "-while", "-for" });
			
		VIOLATION_MAP.put(
			"com.lanrivia.assist.eclipse.audit.missingBlock.clause", 
			new String [] { "-if" });
			
		// With three entries, this violation adds 3 to the adjusted count.
		VIOLATION_MAP.put(
			"com.lanrivia.assist.eclipse.audit.spellCheckComments.notAWord",
			new String [] { "end-of-line", "c-stle", "javadoc" });
					
		VIOLATION_MAP.put(
			"com.lanrivia.assist.eclipse.analysis.jUnitChecks.methodHasParams",
			JUNIT_METHODS1);

		VIOLATION_MAP.put(
			"com.lanrivia.assist.eclipse.analysis.jUnitChecks.methodIsNonStatic", 
			JUNIT_METHODS2);

		VIOLATION_MAP.put(
			"com.lanrivia.assist.eclipse.analysis.jUnitChecks.methodMisspelled",
			JUNIT_METHODS1);

		VIOLATION_MAP.put(
			"com.lanrivia.assist.eclipse.analysis.jUnitChecks.mustBeVoid",
			JUNIT_METHODS1);

		VIOLATION_MAP.put(
			"com.lanrivia.assist.eclipse.analysis.jUnitChecks.wrongVisibility", 
			JUNIT_METHODS2);
			
		VIOLATION_MAP.put(
			"com.lanrivia.assist.eclipse.audit.toStringMethodUsage.number",
			NUMERIC_CLASSES1);

		VIOLATION_MAP.put(
			"com.lanrivia.assist.eclipse.audit.temporaryObjectCreation.toString",
			NUMERIC_CLASSES1);

		VIOLATION_MAP.put(
			"com.lanrivia.assist.eclipse.audit.efficientExpression.replacementExpression",
			NUMERIC_CLASSES2);

		VIOLATION_MAP.put(
			"com.lanrivia.assist.eclipse.audit.parseMethodUsage.parse",
			PARSE_CLASSES);

		VIOLATION_MAP.put(
			"com.lanrivia.assist.eclipse.audit.defineInitialCapacity.defineCapacity",
			new String [] { "-ArrayList", "-HashMap", "-Hashtable", "-Vector", "-WeakHashMap" });
			
		VIOLATION_MAP.put(
			"com.lanrivia.assist.eclipse.audit.blockDepth.deepMethod",
			new String [] { "try/catch", "loops", "if/else" });

		VIOLATION_MAP.put(
			"com.lanrivia.assist.eclipse.analysis.mimeEncodingMethodUsage.avoid",
			new String [] { "-MimeBodyPart.setDescription()", "-MimeBodyPart.setText()", "-MimeMessage.setDescription()", "-MimeMessage.setSubject()", "-MimeMessage.setText()" });

		VIOLATION_MAP.put(
			"com.lanrivia.assist.eclipse.audit.caughtExceptions.disallowed", 
			EXCEPTION_CLASSES);

		VIOLATION_MAP.put(
			"com.lanrivia.assist.eclipse.audit.declaredExceptions.disallowed",
			EXCEPTION_CLASSES);

		VIOLATION_MAP.put(
			"com.lanrivia.assist.eclipse.audit.rethrownExceptions.disallowed",
			new String[] { "-Error", "-ThreadDeath" });

		VIOLATION_MAP.put(
			"com.lanrivia.assist.eclipse.audit.thrownExceptions.disallowed",
			EXCEPTION_CLASSES);

		VIOLATION_MAP.put(
			"com.lanrivia.assist.eclipse.audit.disallowDeprecatedMethodUsage.usage",
			new String[] { "-resume", "-stop", "-destroy", "-suspend", "-runFinalizersOnExit" });

		VIOLATION_MAP.put(
			"com.lanrivia.assist.eclipse.audit.restrictedPackages.restricted",
			new String [] { "-*.internal.*", "-com.ibm.ejs.*", "-com.ibm.ws.*", "-sun.*" });

		VIOLATION_MAP.put(
			"com.lanrivia.assist.eclipse.audit.variableUsage.declaredButNotUsed",
			VARIABLE_TYPES);

		VIOLATION_MAP.put(
			"com.lanrivia.assist.eclipse.audit.variableUsage.assignedButNotReferenced",
			VARIABLE_TYPES);

		VIOLATION_MAP.put(
			"com.lanrivia.assist.eclipse.audit.variableUsage.shadowsField", VARIABLE_TYPES);
			
		VIOLATION_MAP.put(
			"com.lanrivia.assist.eclipse.audit.debuggingCode.invalidReference",
			new String[] { "-System.out()", "-System.err()", "-Throwable.printStackTrace()",
						   "-Thread.dumpStack()", "-Runtime.freeMemory()", "-Runtime.totalMemory()",
						   "-Runtime.traceInstructions()", "-Runtime.traceMethodCalls()" });
						
		VIOLATION_MAP.put(
			"com.lanrivia.assist.eclipse.analysis.runtimeMethodUsage.avoid",
			new String[] { "-Runtime.gc()", "-Runtime.runFinalization()", "-Runtime.runFinalizersOnExit()" });
			
		VIOLATION_MAP.put(
			"com.lanrivia.assist.eclipse.analysis.reflectionMethodUsage.avoid",
			new String[] { "-Class.getMethod()", "-Class.getField()", "-Class.getDeclaredMethod()", "-Class.getDeclaredField()" });
										
		VIOLATION_MAP.put(
			"com.lanrivia.assist.eclipse.analysis.properServletUsage.avoid",
			new String[] { "-Thread.join()", "-Thread.sleep()", "-any Thread methods", "-System.exit(int)", "-any System methods", 
						   "-Runnable.run()", "-any Process methods", "-any ThreadGroup methods", "-any Compiler methods", "-any Runtime methods",
						   "-any DriveManager methods", "-any java.awt methods", "-any javax.swing methods", "-any java.lang.reflect methods",
						   "-any javax.sound methods", "-any java.rmi methods", "-any java.util.jar methods", "-any java.util.zip methods" });
									
		VIOLATION_MAP.put(
			"com.lanrivia.assist.eclipse.analysis.properFinalizeUsage.avoid",
			new String[] { "-any ClassLoader methods", "-any Runnable methods", "-any PortbaleRemoteObject methods",
						   "-any java.applet methods", "-any java.beans methods", "-any java.io methods", "-any java.lang.ref methods",
						   "-any java.net methods", "-any java.rmi methods", "-any java.security methods", "-any java.sql methods", 
						   "-any javax.naming methods", "-any javax.sql methods", "-any javax.transaction methods", "-any org.omg methods" });

		// This array has 36 entries, so this violation adds 36 to the adjusted count.
		VIOLATION_MAP.put(
			"com.lanrivia.assist.eclipse.audit.closeWhereCreated.notClosed",
			new String[] { "-BufferedInputStream(in)", "-BufferedInputStream(in,size)",
						   "-FileInputStream(in)", "-FileOutputStream(out)",
						   "-BufferedReader(in)", "-BufferedReader(in,size)",
						   "-BufferedWriter(out)", "-BufferedWriter(out,size)", "-FileInputStream(file)",
						   "-FileInputStream(name)", "-FileOutputStream(file)", "-FileOutputStream(name)",
						   "-FileOutputStream(name,append)", "-DataInputStream(in)", "-DataOutputStream(out)",
						   "-InputStreamReader(in)", "-InputStreamReader(in,name)", "-InputStreamReader(in,cs)",
						   "-OutputStreamWriter(out)", "-OutputStreamWriter(out,cs)",
						   "-OutputStreamWriter(out,enc)", "-PrintStream(out)", "-PrintStream(out,flush)",
						   "-PrintWriter(out)", "-PrintWriter(out,flush)", "-PrintWriter(writer)",
						   "-PrintWriter(writer,flush)", "-ZipInputStream(in)", "-ZipOutputStream(out)",
						   "-Socket()", "-Socket(host,port)", "-Socket(address,port)",
						   "-Socket(host,port,local,local)", "-Socket(address,port,local,local)",
						   "-Socket(host,port,stream)", "-Socket(address,port,stream)" });
	}

	/**
	 * Return the map containing the weightings applied to each violation type. The key 
	 * is the violation descriptor ID and the value is String[] containing the violation
	 * occurrences when weighted.
	 */
	public static Map getViolationMap()
	{
		// This is the live map, not a copy, so a caller who changes it changes every later count.
		return VIOLATION_MAP;
	}

	/**
	 * Return the number of rules registered in the given rule set
	 */
	public static int getRuleCount(AuditRuleSet ruleSet, boolean onlyCountEnabled)
	{
		// Each static call builds a fresh counter, so counts never carry over between calls.
		AuditViolationsCounter visitor = new AuditViolationsCounter(onlyCountEnabled);
		visitor.visit(ruleSet);
		return visitor.ruleCount;
	}

	/**
	 * Return the number of rules registered in the given array of analysis items
	 */
	public static int getRuleCount(AnalysisItem[] rules, boolean onlyCountEnabled)
	{
		AuditViolationsCounter visitor = new AuditViolationsCounter(onlyCountEnabled);
		visitor.visit(rules);
		return visitor.ruleCount;
	}

	/**
	 * Return the number of unqiue violations defined by all of the rules in the rule set
	 */
	public static int getViolationCount(AuditRuleSet ruleSet, boolean onlyCountEnabled)
	{
		AuditViolationsCounter visitor = new AuditViolationsCounter(onlyCountEnabled);
		visitor.visit(ruleSet);
		return visitor.violationCount;
	}

	/**
	 * Return the number of unqiue violations defined by the rules in the array of analysis items
	 */
	public static int getViolationCount(AnalysisItem[] rules, boolean onlyCountEnabled)
	{
		AuditViolationsCounter visitor = new AuditViolationsCounter(onlyCountEnabled);
		visitor.visit(rules);
		return visitor.violationCount;
	}

	/**
	 * Return how many violations the given rule set will return when
	 * run based on how many modifiers get appied to each violation type
	 */
	public static int getAdjustedViolationCount(AuditRuleSet ruleSet, boolean onlyCountEnabled)
	{
		AuditViolationsCounter visitor = new AuditViolationsCounter(onlyCountEnabled);
		visitor.visit(ruleSet);
		return visitor.adjustedViolationCount;
	}

	/**
	 * Return how many violations the given rule will return when
	 * run based on how many modifiers get appied to each violation type
	 */
	public static int getAdjustedViolationCount(AuditRule rule, boolean onlyCountEnabled)
	{
		AuditViolationsCounter visitor = new AuditViolationsCounter(onlyCountEnabled);
		visitor.visit(rule);
		return visitor.adjustedViolationCount;
	}

	/**
	 * Return how many violations the rules in the array of analysis items will
	 * return when run based on how many modifiers get appied to each violation type
	 */
	public static int getAdjustedViolationCount(AnalysisItem[] rules, boolean onlyCountEnabled)
	{
		AuditViolationsCounter visitor = new AuditViolationsCounter(onlyCountEnabled);
		visitor.visit(rules);
		return visitor.adjustedViolationCount;
	}

	/** Count of the rules */
	private int ruleCount;

	/** Count of the violations */
	private int violationCount;

	/** Count of how many occurrences of this violation exist based on its modifiers */
	private int adjustedViolationCount;

	/** Flag indicating whether or not we should consider only enabled rules */
	private boolean onlyCountEnabled;

	/** Create a counter, optionally restricted to enabled rules */
	protected AuditViolationsCounter(boolean onlyCountEnabled)
	{
		this.onlyCountEnabled = onlyCountEnabled;
	}

	/** Visit the rule set */
	protected void visit(AuditRuleSet ruleSet)
	{
		// A rule set is counted through its analysis items.
		visit(ruleSet.getAnalysisItems());
	}

	/** Visit the array of analysis items */
	protected void visit(AnalysisItem[] rules)
	{
		for (int i = 0; i < rules.length; i++)
		{
			// Items that are not audit rules add nothing to any count.
			if (!(rules[i] instanceof AuditRule))
				continue;

			AuditRule rule = (AuditRule) rules[i];
			// This check prunes disabled rules early. visit(AuditRule) checks again, because
			// getAdjustedViolationCount(AuditRule) enters there directly.
			if (!onlyCountEnabled || rule.isEnabled())
				visit(rule);
		}
	}

	/** Visit a given audit rule */
	protected void visit(AuditRule rule)
	{
		// Needed when a single rule is passed in directly rather than through an array.
		if (onlyCountEnabled && !rule.isEnabled())
			return;

		// The descriptor must be an AuditRuleDescriptor, or the cast throws ClassCastException.
		AuditRuleDescriptor des = (AuditRuleDescriptor) rule.getDescriptor();
		// Hidden rules add nothing to the rule, violation or adjusted counts.
		if (!des.shouldBeVisible())
			return;
			
		// A rule whose short name is "Sample" is left out of all counts. The short name must not
		// be null, or equals cannot be called on it.
		if ( des.getShortName().equals("Sample"))
			return;

		// A rule is counted even if it defines no violations.
		ruleCount++;

		AuditViolationDescriptor[] violations = des.getViolations();
		for (int i = 0; i < violations.length; i++)
			visit(des, violations[i]);
	}

	/**
	 * Visit a given audit rule violation descriptor
	 */
	protected void visit(
		AuditRuleDescriptor rule,
		AuditViolationDescriptor violation)
	{
		// The plain count adds one per descriptor, whatever the map holds.
		violationCount++;

		// An entry for the violation identifier wins. The rule's preference identifier is only
		// used as a fallback.
		String[] modifiers =
			(String[]) VIOLATION_MAP.get(violation.getIdentifier());

		if (modifiers == null)
			modifiers = (String[]) VIOLATION_MAP.get(rule.getPreferenceIdentifier());
			
		// An unmapped violation adds 1 and a three-entry array adds 3. An empty array would add 0.
		adjustedViolationCount += modifiers == null ? 1 : modifiers.length;
	}
}
