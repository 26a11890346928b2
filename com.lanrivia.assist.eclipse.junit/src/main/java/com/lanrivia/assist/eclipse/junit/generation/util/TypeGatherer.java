/*
 * Collects the names of the types that a proposed unit test refers to. The test model visits
 * (test, assertion, case, fixture, group) read names and bindings directly, and pass argument,
 * initializer and fixture expressions back into this same object through the expression visitor
 * methods. All names go into one shared set through addTypeName, which cuts nested names back to
 * their outer class, or through addType, which unwraps bindings first. Run the visits first, then
 * call getReferencedTypeNames, since the set only grows while visiting.
 */
package com.lanrivia.assist.eclipse.junit.generation.util;

import com.lanrivia.assist.eclipse.junit.model.proposed.AbstractProposedUnitTestVisitor;
import com.lanrivia.assist.eclipse.junit.model.proposed.ProposedUnitTest;
import com.lanrivia.assist.eclipse.junit.model.proposed.ProposedUnitTestAssertion;
import com.lanrivia.assist.eclipse.junit.model.proposed.ProposedUnitTestCase;
import com.lanrivia.assist.eclipse.junit.model.proposed.ProposedUnitTestFixture;
import com.lanrivia.assist.eclipse.junit.model.proposed.ProposedUnitTestGroup;
import com.lanrivia.eclipse.analysis.expression.model.ArrayAccessExpression;
import com.lanrivia.eclipse.analysis.expression.model.ArrayCreationExpression;
import com.lanrivia.eclipse.analysis.expression.model.ArrayInitializationExpression;
import com.lanrivia.eclipse.analysis.expression.model.ArrayTypeExpression;
import com.lanrivia.eclipse.analysis.expression.model.AssignmentExpression;
import com.lanrivia.eclipse.analysis.expression.model.EmptyExpression;
import com.lanrivia.eclipse.analysis.expression.model.ExecutableExpression;
import com.lanrivia.eclipse.analysis.expression.model.ExpressionSequence;
import com.lanrivia.eclipse.analysis.expression.model.ExpressionVisitor;
import com.lanrivia.eclipse.analysis.expression.model.FieldAccessExpression;
import com.lanrivia.eclipse.analysis.expression.model.InstanceCreationExpression;
import com.lanrivia.eclipse.analysis.expression.model.LiteralExpression;
import com.lanrivia.eclipse.analysis.expression.model.MethodInvocationExpression;
import com.lanrivia.eclipse.analysis.expression.model.MockObjectExpression;
import com.lanrivia.eclipse.analysis.expression.model.ParameterizedTypeExpression;
import com.lanrivia.eclipse.analysis.expression.model.PrimitiveTypeExpression;
import com.lanrivia.eclipse.analysis.expression.model.SimpleTypeExpression;
import com.lanrivia.eclipse.analysis.expression.model.ThisKeywordExpression;
import com.lanrivia.eclipse.analysis.expression.model.TypeCastExpression;
import com.lanrivia.eclipse.analysis.expression.model.TypeLiteralExpression;
import com.lanrivia.eclipse.analysis.expression.model.VariableAccessExpression;
import com.lanrivia.eclipse.analysis.expression.model.WildcardTypeExpression;

import java.util.HashSet;

import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;

/**
 * A class that gathers all the types that the original source code references.
 * When visiting expressions, the types of the objects the expressions reference are discovered.
 * 
 */
public class TypeGatherer extends AbstractProposedUnitTestVisitor implements ExpressionVisitor
{
	/**
	 * When true, visiting a test case also records the test class's superclass name; the
	 * no-argument constructor turns this on.
	 */
	private boolean includeSuperclass;
	
	/**
	 * Raw set of String names shared by every visit on this instance, so a name seen twice is kept
	 * once and the order is not defined.
	 */
	private HashSet referencedTypeNames;

	public TypeGatherer()
	{
		this(true);
	}

	public TypeGatherer(boolean includeSuperclass)
	{
		referencedTypeNames = new HashSet();
		this.includeSuperclass = includeSuperclass;
	}

	/**
	 * Primitive names can reach the set through addTypeName, which does no check of its own, for
	 * example from a simple type expression. They are removed from the set itself, not from a
	 * copy, so later calls also lack them.
	 */
	public String[] getReferencedTypeNames()
	{
		referencedTypeNames.remove("boolean");
		referencedTypeNames.remove("byte");
		referencedTypeNames.remove("char");
		referencedTypeNames.remove("short");
		referencedTypeNames.remove("int");
		referencedTypeNames.remove("long");
		referencedTypeNames.remove("float");
		referencedTypeNames.remove("double");
		return (String[]) referencedTypeNames.toArray(new String[referencedTypeNames.size()]);
	}

	/**
	 * Matches the stored name exactly, so a nested type recorded under its outer class is only
	 * removed by passing the outer name.
	 */
	public void remove(final String typeName)
	{
		referencedTypeNames.remove(typeName);
	}

	// ================================
	// Override Proposed test visitor API
	// ================================

	@Override
	public boolean visit(final ProposedUnitTest object)
	{
		// A null exception class means the test expects no exception, so nothing is added.
		String exceptionClass = object.getExpectedException();
		if (exceptionClass != null)
		{
			addTypeName(exceptionClass);
		}

		ExecutableExpression[] argumentValues = object.getArgumentValues();
		for (int i = 0; i < argumentValues.length; i++)
		{
			// Each expression calls back into the expression visit methods below, where only
			// simple type nodes record names.
			argumentValues[i].accept(this);
		}

		ExecutableExpression[] initializers = object.getInitializers();
		for (int i = 0; i < initializers.length; i++)
		{
			initializers[i].accept(this);
		}

		return true;
	}

	@Override
	public boolean visit(final ProposedUnitTestAssertion object)
	{
		String[] requiredImports = object.getRequiredImports();
		for (int i = 0; i < requiredImports.length; i++)
		{
			addTypeName(requiredImports[i]);
		}

		return true;
	}

	@Override
	public boolean visit(final ProposedUnitTestCase object)
	{
		// The target class is always recorded, while the superclass depends on the flag chosen at
		// construction.
		addTypeName(object.getFullyQualifiedTargetClassName());
		if (includeSuperclass)
		{
			addTypeName(object.getTestClassSuperclassName());
		}
		return true;
	}

	@Override
	public boolean visit(final ProposedUnitTestFixture object)
	{
		// The fixture's value expression is walked the same way as test arguments and
		// initializers.
		object.getValue().accept(this);
		return true;
	}

	@Override
	public boolean visit(final ProposedUnitTestGroup object)
	{
		IMethodBinding targetMethod = object.getTargetMethodBinding();
		// A void return type is a primitive binding in JDT, so addType records nothing for it.
		addType(targetMethod.getReturnType());

		ITypeBinding[] argumentTypes = targetMethod.getParameterTypes();
		for (int i = 0; i < argumentTypes.length; i++)
		{
			addType(argumentTypes[i]);
		}

		return true;
	}

	// ================================
	// Override Expression visitor API
	// ================================

	public void preVisit(final ExecutableExpression object)
	{
	}

	public void postVisit(final ExecutableExpression object)
	{
	}

	/**
	 * Returning true for composite expressions lets the walk go on down to the simple type nodes
	 * inside them, which hold the actual names.
	 */
	public boolean visit(final ArrayAccessExpression object)
	{
		return true;
	}

	public boolean visit(final ArrayCreationExpression object)
	{
		return true;
	}

	public boolean visit(final ArrayInitializationExpression object)
	{
		return true;
	}

	public boolean visit(final ArrayTypeExpression object)
	{
		return true;
	}

	public boolean visit(final AssignmentExpression object)
	{
		return true;
	}

	public boolean visit(final EmptyExpression object)
	{
		return true;
	}

	public boolean visit(final ExpressionSequence object)
	{
		return true;
	}

	public boolean visit(final FieldAccessExpression object)
	{
		return true;
	}

	public boolean visit(final InstanceCreationExpression object)
	{
		return true;
	}

	public boolean visit(final LiteralExpression object)
	{
		return true;
	}

	public boolean visit(final MethodInvocationExpression object)
	{
		return true;
	}

	public boolean visit(final MockObjectExpression object)
	{
		return true;
	}

	public boolean visit(final ParameterizedTypeExpression object)
	{
		return true;
	}

	public boolean visit(final PrimitiveTypeExpression object)
	{
		// Primitive types do not need to be imported
		return false;
	}

	public boolean visit(final SimpleTypeExpression object)
	{
		// These are the interesting nodes - record the actual type name reference
		addTypeName(object.getFullyQualifiedName());
		// Nothing left in this branch
		return false;
	}

	public boolean visit(final ThisKeywordExpression object)
	{
		// No types referenced
		return false;
	}

	public boolean visit(final TypeCastExpression object)
	{
		return true;
	}

	public boolean visit(final TypeLiteralExpression object)
	{
		return true;
	}

	public boolean visit(final VariableAccessExpression object)
	{
		return true;
	}

	public boolean visit(final WildcardTypeExpression object)
	{
		return true;
	}

	/**
	 * Every endVisit is empty because names are recorded on the way in, so no post-order work is
	 * needed.
	 */
	public void endVisit(final ArrayAccessExpression object)
	{
	}

	public void endVisit(final ArrayCreationExpression object)
	{
	}

	public void endVisit(final ArrayInitializationExpression object)
	{
	}

	public void endVisit(final ArrayTypeExpression object)
	{
	}

	public void endVisit(final AssignmentExpression object)
	{
	}

	public void endVisit(final EmptyExpression object)
	{
	}

	public void endVisit(final ExpressionSequence object)
	{
	}

	public void endVisit(final FieldAccessExpression object)
	{
	}

	public void endVisit(final InstanceCreationExpression object)
	{
	}

	public void endVisit(final LiteralExpression object)
	{
	}

	public void endVisit(final MethodInvocationExpression object)
	{
	}

	public void endVisit(final MockObjectExpression object)
	{
	}

	public void endVisit(final ParameterizedTypeExpression object)
	{
	}

	public void endVisit(final PrimitiveTypeExpression object)
	{
	}

	public void endVisit(final SimpleTypeExpression object)
	{
	}

	public void endVisit(final ThisKeywordExpression object)
	{
	}

	public void endVisit(final TypeCastExpression object)
	{
	}

	public void endVisit(final TypeLiteralExpression object)
	{
	}

	public void endVisit(final VariableAccessExpression object)
	{
	}

	public void endVisit(final WildcardTypeExpression object)
	{
	}

	// -----------------------------------
	// Private Methods
	// -----------------------------------

	private void addTypeName(final String typeName)
	{
		// Only names that do not represent nested classes or interfaces should be added - they
		// should be represented as their enclosing classes
		int index = typeName.indexOf('$');
		// For "a.b.Outer$Inner$Deep" the first '$' is at the end of "Outer", so only "a.b.Outer"
		// is stored; a name without '$' is stored unchanged.
		if (index >= 0)
		{
			referencedTypeNames.add(typeName.substring(0, index));
		}
		else
		{
			referencedTypeNames.add(typeName);
		}
	}

	private void addType(final ITypeBinding type)
	{
		// Each branch strips one layer and recurses until a plain type remains. Arrays go straight
		// to their element type; for int[][] that is int, which the final primitive check drops.
		if (type.isArray())
		{
			addType(type.getElementType());
		}
		else if (type.isNested())
		{
			// Climbs one enclosing level per call until a top-level type is reached. A nested type
			// that is also parameterized takes this branch, so its type arguments are not visited.
			addType(type.getDeclaringClass());
		}
		else if (type.isParameterizedType())
		{
			// For Map<String, List<Foo>> this records the erased Map, then String, then recurses
			// into List<Foo> for List and Foo.
			addType(type.getErasure());

			// Also add the type arguments
			ITypeBinding[] arguments = type.getTypeArguments();
			for (int i = 0; i < arguments.length; i++)
			{
				addType(arguments[i]);
			}
		}
		else if (type.isCapture())
		{
			// A capture is handled through its wildcard's bound; an unbounded wildcard has a null
			// bound and adds no name.
			ITypeBinding bound = type.getWildcard().getBound();
			if (bound != null)
			{
				addType(bound);
			}
		}
		else if (type.isWildcardType())
		{
			// Records the bound of ? extends X or ? super X; a plain ? has no bound and is
			// skipped.
			ITypeBinding bound = type.getBound();
			if (bound != null)
			{
				addType(bound);
			}
		}
		else if (!type.isPrimitive())
		{
			// Only non-primitive types that none of the earlier branches handled reach this line,
			// and their qualified name still passes through the '$' trimming in addTypeName.
			addTypeName(type.getQualifiedName());
		}
	}
}
