package com.lanrivia.assist.eclipse.analysis.audit.rule;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractAuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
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
import com.lanrivia.assist.eclipse.core.util.BooleanStack;
import com.lanrivia.eclipse.analysis.utilities.binding.ITypeBindingUtilities;

import java.util.List;

import org.eclipse.jdt.core.Flags;
import org.eclipse.jdt.core.dom.Block;
import org.eclipse.jdt.core.dom.ClassInstanceCreation;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.Initializer;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.ParenthesizedExpression;
import org.eclipse.jdt.core.dom.Statement;
import org.eclipse.jdt.core.dom.SuperMethodInvocation;
import org.eclipse.jdt.core.dom.ThrowStatement;

/**
 * Checks clone() methods. By preference they must call super.clone() (on by default) and be final
 * (off by default).
 */
public class CloneMethodUsageAuditRule
	extends CompilationUnitAuditRule
{
/**
 * The suffix to the preference identifier of {@link #getInvokeSuper()}.
 */
protected static final String INVOKE_SUPER_PREFERENCE_SUFFIX = ".invokeSuper";

/**
 * @return	true if classes are expected to invoke super.clone(); otherwise false.
 */
public boolean getInvokeSuper()
{
	// The key is the rule's preference identifier plus the suffix. String.valueOf turns a null
	// identifier into "null" instead of throwing.
	String propertyName = new StringBuffer(String.valueOf(getPreferenceIdentifier())).append(INVOKE_SUPER_PREFERENCE_SUFFIX).toString();
	// The default is registered on every read, so the value is true until a user stores another.
	getPreferenceStore().setDefault(propertyName, true);
	return getPreferenceStore().getBoolean(propertyName);
}

/**
 * @param	invokeSuper		true if classes are expected to invoke super.clone(); otherwise false.
 */
public void setInvokeSuper(boolean invokeSuper)
{
	String propertyName = new StringBuffer(String.valueOf(getPreferenceIdentifier())).append(INVOKE_SUPER_PREFERENCE_SUFFIX).toString();
	getPreferenceStore().setValue(propertyName, invokeSuper);
}

/**
 * The suffix to the preference identifier of {@link #getMakeFinal()}.
 */
protected static final String MAKE_FINAL_PREFERENCE_SUFFIX = ".makeFinal";

/**
 * @return	true if clone() methods are expected to be final; otherwise false.
 */
public boolean getMakeFinal()
{
	String propertyName = new StringBuffer(String.valueOf(getPreferenceIdentifier())).append(MAKE_FINAL_PREFERENCE_SUFFIX).toString();
	// The default is false, so the final check stays off unless it is enabled.
	getPreferenceStore().setDefault(propertyName, false);
	return getPreferenceStore().getBoolean(propertyName);
}

/**
 * @param	makeFinal		true if clone() methods are expected to be final; otherwise false.
 */
public void setMakeFinal(boolean makeFinal)
{
	String propertyName = new StringBuffer(String.valueOf(getPreferenceIdentifier())).append(MAKE_FINAL_PREFERENCE_SUFFIX).toString();
	getPreferenceStore().setValue(propertyName, makeFinal);
}

/* (non-Javadoc)
 * @see com.lanrivia.assist.eclipse.analysis.audit.core.IAuditRule#isEnabledByDefault()
 */
public boolean isEnabledByDefault()
{
	return true;
}

/*
 * @see com.lanrivia.assist.eclipse.analysis.engine.core.IAnalyzerFactory#isAppropriateFor(AnalysisTargetType)
 */
public boolean isAppropriateFor(AnalysisTargetType targetType)
{
	if (!(targetType instanceof CompilationUnitAnalysisTargetType)
		&& !(targetType instanceof JSPDeclarationAnalysisTargetType))
		return false;
	return true;
}

/*
 * @see com.lanrivia.assist.eclipse.analysis.engine.core.IAnalyzerFactory#isAppropriateFor(AnalysisTarget)
 */
public boolean isAppropriateFor(AnalysisTarget target)
{
	if (!(target instanceof CompilationUnitAnalysisTarget)
		&& !(target instanceof JSPDeclarationAnalysisTarget))
		return false;
	return true;
}

/*
 * @see com.lanrivia.assist.eclipse.analysis.engine.core.IAnalyzerFactory#createAnalyzer(AnalysisContext)
 */
public Analyzer createAnalyzer(AnalysisContext context)
{
	return new CloneMethodUsageCodeAuditor(this, context, this);
}


/**
 * This analyzer checks the following rules:
 * <ul>
 * <li>Every clone() method should invoke super.clone().</li>
 * <li>Every clone() method should be final.</li>
 * </ul>
 */
public static class CloneMethodUsageCodeAuditor
	extends AbstractCodeAuditor
{
/**
 * Whether classes are expected to invoke super.clone().
 */
protected boolean invokeSuper;

/**
 * Whether clone() methods are expected to be final.
 */
protected boolean makeFinal;

/**
 * A stack of whether super.clone() was invoked.
 */
protected BooleanStack invokedSuper;

final CloneMethodUsageAuditRule auditRule;

/**
 * @param	rule					The audit rule that this analyzer implements.
 * @param	context					The analysis context; cannot be <code>null</code>.
 * @param	item					The analysis item being analyzed.
 */
public CloneMethodUsageCodeAuditor(CloneMethodUsageAuditRule rule, AnalysisContext context, AnalysisItem item)
{
	super(context, item);
	auditRule = rule;

	// Preferences are read once here. Later changes only affect auditors created afterwards.
	invokeSuper = rule.getInvokeSuper();
	makeFinal = rule.getMakeFinal();
	// One entry per enclosing method, initializer or field declaration; the top is the innermost.
	// A super.clone() call in an anonymous class's method is credited to that method, not to an
	// enclosing clone().
	invokedSuper = new BooleanStack();
}

public boolean visit(Initializer node)
{
	if (!invokeSuper)
	{
		return true;
	}

	// Every push must be matched by the pop in endVisit. Both are guarded by invokeSuper, which
	// never changes after construction.
	invokedSuper.push(false);
	return true;
}

public void endVisit(Initializer node)
{
	if (!invokeSuper)
	{
		return;
	}

	invokedSuper.pop();
}

public boolean visit(FieldDeclaration node)
{
	if (!invokeSuper)
	{
		return true;
	}

	invokedSuper.push(false);
	return true;
}

public void endVisit(FieldDeclaration node)
{
	if (!invokeSuper)
	{
		return;
	}

	invokedSuper.pop();
}

public boolean visit(MethodDeclaration node)
{
	// Runs on entry and needs no stack, so it works whether or not invokeSuper is set. Only
	// parameterless methods named clone count.
	if (makeFinal
		&& node.getName().getIdentifier().equals("clone")
		&& node.parameters().isEmpty()
		&& !Flags.isFinal(node.getFlags())
		&& !ASTNodeUtilities.isAbstract(node))
	{
		int startIndex = node.getName().getStartPosition();
		int endIndex = startIndex + node.getName().getLength();

		AuditViolationImpl violation =
			new AuditViolationImpl("com.lanrivia.assist.eclipse.audit.cloneMethodUsage.makeFinal", getContext(), startIndex, endIndex, AbstractAuditRule.EMPTY_PARAMETERS);
		addViolation(violation);
	}

	if (invokeSuper)
	{
		// Pushed for every method, not just clone(), so a super.clone() call in a nested method is
		// never credited to an enclosing clone().
		invokedSuper.push(false);
	}

	return true;
}

public void endVisit(MethodDeclaration node)
{
	if (!invokeSuper)
	{
		return;
	}

	// Popped for every method to keep the stack balanced; only the result for clone() is used.
	boolean invoked = invokedSuper.pop();

	// Abstract clone() methods, and those whose body is a single throw of
	// CloneNotSupportedException, are exempt.
	if (node.getName().getIdentifier().equals("clone")
		&& node.parameters().isEmpty()
		&& !invoked
		&& !ASTNodeUtilities.isAbstract(node)
		&& !throwsCloneNotSupported(node))
	{
		int startIndex = node.getName().getStartPosition();
		int endIndex = startIndex + node.getName().getLength();

		AuditViolationImpl violation =
			new AuditViolationImpl("com.lanrivia.assist.eclipse.audit.cloneMethodUsage.invokeSuper", getContext(), startIndex, endIndex, AbstractAuditRule.EMPTY_PARAMETERS);
		addViolation(violation);
	}
}

/**
 * Determines whether the given clone() method throws a CloneNotSupportedException.
 *
 * @param	node	The clone() method; cannot be <code>null</code>.
 *
 * @return	true if the clone() method seems to indicate a lack of support; otherwise false.
 */
protected boolean throwsCloneNotSupported(MethodDeclaration node)
{
	Block body = node.getBody();
	// Methods without a body, such as abstract or native ones, count as not throwing.
	if (body == null)
	{
		return false;
	}

	List statements = body.statements();
	// Only a body of exactly one statement qualifies. A logging call before the throw makes this
	// return false.
	if (statements.size() != 1)
	{
		return false;
	}

	Statement statement = (Statement) statements.get(0);
	if (statement instanceof ThrowStatement)
	{
		Expression expression = ((ThrowStatement) statement).getExpression();

		// Parentheses, as in throw (new CloneNotSupportedException()), are unwrapped before the
		// check.
		while (expression instanceof ParenthesizedExpression)
		{
			expression = ((ParenthesizedExpression) expression).getExpression();
		}

		// Only a newly created exception counts. Rethrowing a variable or a method result returns
		// false.
		if (expression instanceof ClassInstanceCreation)
		{
			ITypeBinding binding = ((ClassInstanceCreation) expression).resolveTypeBinding();
			return ITypeBindingUtilities.isType(binding, "java.lang", "CloneNotSupportedException");
		}
		else
		{
			return false;
		}
	}
	else
	{
		return false;
	}
}

public boolean visit(SuperMethodInvocation node)
{
	// Nothing was pushed when invokeSuper is off, so the stack must not be touched.
	if (!invokeSuper)
	{
		return true;
	}

	// Only a parameterless super.clone() marks the innermost enclosing declaration as having
	// called it.
	if (node.getName().getIdentifier().equals("clone")
		&& node.arguments().isEmpty())
	{
		invokedSuper.replaceTop(true);
	}

	return true;
}
}
}
