/*
 * Models one test class written against a target type. It holds the target unit and binding, the
 * test class with its declaration, and its fixtures. It also holds groups of unit tests keyed by
 * the target method binding they cover. Groups are created on demand by the getOrCreate methods,
 * with a null key for the untargeted group. getChildren builds a sorted list of fixtures followed
 * by groups only once, so fixtures and groups added after its first call do not appear in it.
 */
package com.lanrivia.assist.eclipse.junit.model.existing;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.TypeDeclaration;

public class ExistingUnitTestCase extends ExistingUnitTestElement
{
	private ExistingUnitTestCompilationUnit unitTestCompilationUnit;
	private ICompilationUnit targetCompilationUnit;
	private ITypeBinding targetTypeBinding;
	private IType testClass;
	private TypeDeclaration typeDeclaration;
	private ExistingUnitTestFixture[] testFixtures;
	/**
	 * Keys are method bindings, plus the null key that HashMap permits for the single untargeted
	 * group.
	 */
	private HashMap groupMap = new HashMap();
	private ExistingUnitTestElement[] children;

	public ExistingUnitTestCase(ICompilationUnit targetCompilationUnit, ITypeBinding targetTypeBinding)
	{
		this.targetCompilationUnit = targetCompilationUnit;
		this.targetTypeBinding = targetTypeBinding;
	}

	public ExistingUnitTestElement getParent()
	{
		return unitTestCompilationUnit;
	}
	
	public IJavaElement getJavaElement()
	{
		return testClass;
	}
	
	public Object[] getChildren()
	{
		// Built once and never rebuilt. setTestFixtures must run first. Sorting also reorders the
		// stored fixtures array, since getTestFixtures returns it directly.
		if (children == null)
		{
			ExistingUnitTestFixture[] fixtures = getTestFixtures();
			Arrays.sort(fixtures, ExistingUnitTestFixture.SORT_BY_FIELD_NAME);
			ExistingUnitTestGroup[] groups = getGroups();
			Arrays.sort(groups, ExistingUnitTestGroup.SORT_BY_TARGET_NAME);
			children = new ExistingUnitTestElement[fixtures.length + groups.length];
			System.arraycopy(fixtures, 0, children, 0, fixtures.length);
			System.arraycopy(groups, 0, children, fixtures.length, groups.length);
		}
		return children;
	} 
	
	public ExistingUnitTestCompilationUnit getUnitTestCompilationUnit()
	{
		return unitTestCompilationUnit;
	}
	
	public void setUnitTestCompilationUnit(ExistingUnitTestCompilationUnit unit)
	{
		unitTestCompilationUnit = unit;
	}
	
	public IJavaProject getTargetProject()
	{
		return targetCompilationUnit.getJavaProject();
	}
	
	public ICompilationUnit getTargetCompilationUnit()
	{
		return targetCompilationUnit;
	}
	
	public ITypeBinding getTargetTypeBinding()
	{
		return targetTypeBinding;
	}
	
	/**
	 * Prefers the type named by the binding in the target unit, and falls back to the unit's first
	 * declared type when there is no binding or no such type. It returns null if getTypes throws.
	 */
	public IType getTargetType()
	{
		IType targetType;
		if (targetTypeBinding != null)
		{
			// getType returns a handle even for a type that is absent, hence the exists check.
			targetType = targetCompilationUnit.getType(targetTypeBinding.getName());
			if (! targetType.exists())
			{
				targetType = null;
			}
		}
		else
		{
			targetType = null;
		}
		if (targetType == null)
		{
			try
			{
				targetType = targetCompilationUnit.getTypes()[0];
			}
			catch (JavaModelException ex)
			{
			}
		}
		return targetType;
	}

	public ICompilationUnit getTestCompilationUnit()
	{
		return testClass.getCompilationUnit();
	}

	public IType getTestClass()
	{
		return testClass;
	}

	public void setTestClass(IType type)
	{
		testClass = type;
	}

	public void setTypeDeclaration(TypeDeclaration typeDeclaration)
	{
		this.typeDeclaration = typeDeclaration;
	}

	public TypeDeclaration getTypeDeclaration()
	{
		return typeDeclaration;
	}
	
	public ASTNode getASTNode()
	{
		return getTypeDeclaration();
	}
	
	
	public String getTestClassName()
	{
		return testClass.getElementName();
	}

	public ExistingUnitTestFixture[] getTestFixtures()
	{
		return testFixtures;
	}

	public void setTestFixtures(ExistingUnitTestFixture[] fixtures)
	{
		// Each fixture is given this case as its parent before the array is stored.
		for (int i = 0; i < fixtures.length; i++)
		{
			fixtures[i].setParent(this);
		}
		this.testFixtures = fixtures;
	}
	
	public ExistingUnitTestGroup[] getGroups()
	{
		return (ExistingUnitTestGroup[]) groupMap.values().toArray(new ExistingUnitTestGroup[groupMap.size()]);
	}
	
	/**
	 * Uses the null key, so repeated calls return the same group.
	 */
	public ExistingUnitTestGroup getOrCreateUntargetedGroup()
	{
		ExistingUnitTestGroup group = (ExistingUnitTestGroup) groupMap.get(null);
		if (group == null)
		{
			group = new ExistingUnitTestGroup(this);
			groupMap.put(null, group);
		}
		return group;
	}
	
	public ExistingUnitTestGroup getOrCreateGroupFor(IMethodBinding targetMethodBinding, IMethod targetMethod)
	{
		ExistingUnitTestGroup group = (ExistingUnitTestGroup) groupMap.get(targetMethodBinding);
		if (group == null)
		{
			group = new TargetedUnitTestGroup(this, targetMethodBinding, targetMethod);
			groupMap.put(targetMethodBinding, group);
		}
		return group;
	}
	
	/**
	 * Checks every group first, then the caller's extra names. That array must not be null or hold
	 * nulls.
	 */
	public boolean doesTestNameExist(String name, String[] otherExisitingNames)
	{
		ExistingUnitTestGroup[] groups = getGroups();
		for (int i = 0; i < groups.length; i++)
		{
			if (groups[i].doesTestNameExist(name))
			{
				return true;
			}
		}

		for (int i = 0; i < otherExisitingNames.length; i++)
		{
			if (otherExisitingNames[i].equals(name))
			{
				return true;
			}
		}

		return false;
	}
	
	/**
	 * Adds _1, _2 and so on until no method declared in typeDeclaration has the name: with testFoo
	 * and testFoo_1 present, testFoo yields testFoo_2. Inherited methods and names from
	 * doesTestNameExist are not consulted.
	 */
	public String computeUniqueMethodName(String identifier)
	{
		MethodDeclaration[] existingMethods = typeDeclaration.getMethods();
		int count = existingMethods.length;
		HashSet existingNames = new HashSet(count);
		for (int i = 0; i < count; i++)
		{
			existingNames.add(existingMethods[i].getName().getIdentifier());
		}
		int index = 0;
		String candidate = identifier;
		while (existingNames.contains(candidate))
		{
			index++;
			candidate = new StringBuffer(identifier).append('_').append(index).toString();
		}
		return candidate;
	}
	
	/**
	 * Counts tests in groups only; fixtures add nothing.
	 */
	public int getUnitTestCount()
	{
		int count = 0;
		ExistingUnitTestGroup[] groups = getGroups();
		for (int i = 0; i < groups.length; i++)
		{
			count += groups[i].getUnitTests().length;
		}
		return count;
	}
}
