package com.lanrivia.assist.eclipse.analysis.metrics.collector;

import com.lanrivia.assist.eclipse.analysis.engine.data.DataFactory;
import com.lanrivia.assist.eclipse.analysis.engine.data.DataObject;
import com.lanrivia.assist.eclipse.analysis.engine.data.ScopedDataHolder;
import com.lanrivia.assist.eclipse.core.util.SparseIntegerArray;

import org.eclipse.jdt.core.Flags;
import org.eclipse.jdt.core.IField;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.Signature;
import org.eclipse.jdt.core.dom.Modifier;

/**
 * MethodData counts methods and their parameters, indexed by an integer key which identifies
 * a kind of method (visibility and static/instance), and also counts getter and setter methods.
 */
public class MethodData extends DataObject
{
	/**
	 * Both arrays hold one slot per kind constant, 0 through 7. A new kind needs larger arrays and
	 * a matching change to the fixed bound of 8 in FACTORY.
	 */
	private int[] methodCounts = new int[8];
	private int[] parameterCounts = new int[8];
	/**
	 * The sentinels let the first method set both min and max. With no methods they stay at
	 * MAX_VALUE and MIN_VALUE, and Math.min/Math.max treat them as neutral when merging.
	 */
	private int minParameterCount = Integer.MAX_VALUE;
	private int maxParameterCount = Integer.MIN_VALUE;
	private SparseIntegerArray methodCountsByParameterSize = new SparseIntegerArray();
  private int getterCount = 0;
  private int setterCount = 0;

	public static final int PUBLIC_INSTANCE_METHODS = 0;
	public static final int PROTECTED_INSTANCE_METHODS = 1;
	public static final int PACKAGE_INSTANCE_METHODS = 2;
	public static final int PRIVATE_INSTANCE_METHODS = 3;
	public static final int PUBLIC_STATIC_METHODS = 4;
	public static final int PROTECTED_STATIC_METHODS = 5;
	public static final int PACKAGE_STATIC_METHODS = 6;
	public static final int PRIVATE_STATIC_METHODS = 7;
	
	public MethodData(
		ScopedDataHolder dataHolder)
	{
		super(dataHolder);
	}

  /**
   * Returns the total number of methods in the target.
   */
	public int getMethodCount()
  {
    int count = 0;
    
    for (int i = 0; i < methodCounts.length; i++)
    {
      count += methodCounts[i];
    }
    
    return count;
  }
  
	/**
	 * Returns the number of methods of the specified kind in the target.
	 */
  public int getMethodCount(
    int methodKind)
  {
  	return methodCounts[methodKind];
  }

  /**
   * Returns the sum of the parameter counts for all methods in the target.
   */
	public int getParameterCount()
  {
    int count = 0;
    
    for (int i = 0; i < parameterCounts.length; i++)
    {
      count += parameterCounts[i];
    }
    
    return count;
  }

  /**
   * Returns the sum of parameter counts for the methods of the specified kind in the target.
   */
  public int getParameterCount(
    int methodKind)
  {
    return parameterCounts[methodKind];
  }
	
  /**
   * Returns the minimum number of parameters to any method in the target.  Note that if there
   * were no methods in the target, this will return Integer.MAX_VALUE: if you call this method
   * when looking at an interface, or class file with no methods, you might get back
   * Integer.MAX_VALUE!
   */
	public int getMinParameterCount()
  {
    return minParameterCount;
  }
  
  /**
   * Returns the maximum number of parameters to any method in the target.  Note that if there
   * were no methods in the target, this will return Integer.MIN_VALUE: if you call this method
   * when looking at an interface, or class file with no methods, you might get back
   * Integer.MIN_VALUE!
   */
	public int getMaxParameterCount()
  {
    return maxParameterCount;
  }
  
  /**
   * Returns a <code>SparseIntegerArray</code> which contains counts as the following type of
   * key/value pair: the key is an int which is the number of types that method takes as
   * parameters, the value is the number of methods in the target that take that many
   * parameters.
   */
  public SparseIntegerArray getMethodCountsByParameterSize()
  {
  	return methodCountsByParameterSize;
  }
  
  /**
   * Returns the number of methods in the analysis target which are "getter" methods, i.e. 
   * public instance methods without parameters which start with "get" or "is" followed by
   * the name of a non-static field, and which return a value.
   */
  public int getGetterCount()
  {
  	return getterCount;
  }
  
  /**
   * Returns the number of methods in the analysis target which are "setter" methods, i.e. 
   * public instance methods with one parameter which start with "set" followed by the name
   * of a non-static field, and which return void.
   */
  public int getSetterCount()
  {
  	return setterCount;
  }
  
	public void addDataForMethod(
		IMethod node)
	{
		try
		{
			// If reading the parameters or the flags throws, nothing is counted for this method.
			// changed() is still called afterwards.
			int parameterCount = node.getParameterTypes().length;
			int index = indexForMethod(node);
			methodCounts[index]++;
			parameterCounts[index] += parameterCount;
			// For example, methods with 0, 2 and 1 parameters leave min 0 and max 2.
			minParameterCount = Math.min(parameterCount, minParameterCount);
			maxParameterCount = Math.max(parameterCount, maxParameterCount);
			methodCountsByParameterSize.increment(parameterCount);
      
      if (isGetter(node))
      {
      	getterCount++;
      }
      
      if (isSetter(node))
      {
      	setterCount++;
      }
		}
		catch (JavaModelException e)
		{
			// Fall through.
		}
    
    changed();
	}
  
	public DataFactory getFactory()
	{
		return FACTORY;
	}
	
	/**
	 * The static bit picks the group, and visibility picks the slot inside it. With no public,
	 * protected or private flag, the method counts as package visibility. The result is always 0
	 * to 7.
	 */
	protected int indexForMethod(
		IMethod method)
		throws JavaModelException
	{
		int flags = method.getFlags();
		
		if (Flags.isStatic(flags))
		{
			if (Flags.isPublic(flags))
			{
				return PUBLIC_STATIC_METHODS;
			}
			else if (Flags.isProtected(flags))
			{
				return PROTECTED_STATIC_METHODS;
			}
			else if (Flags.isPrivate(flags))
			{
				return PRIVATE_STATIC_METHODS;
			}
			else
			{
				return PACKAGE_STATIC_METHODS;
			}
		}
		else
		{
			if (Flags.isPublic(flags))
			{
				return PUBLIC_INSTANCE_METHODS;
			}
			else if (Flags.isProtected(flags))
			{
				return PROTECTED_INSTANCE_METHODS;
			}
			else if (Flags.isPrivate(flags))
			{
				return PRIVATE_INSTANCE_METHODS;
			}
			else
			{
				return PACKAGE_INSTANCE_METHODS;
			}
		}
	}

  /**
   * Returns true if the method is a getter or setter
   */
  public static boolean isAccessor(
    IMethod method)
  {
  	// True when either check passes.
  	if (!isGetter(method) && !isSetter(method))
  	{
  		return false;
  	}
  	
  	return true;
  }  
  
  /**
   * Returns true if the method is a getter, ie starts with get or is,
   * this could lead to false positives.
   */
  public static boolean isGetter(
    IMethod method)
  {
    try
    {
    	String name = method.getElementName();
    	// "get" is tested before "is". The rest of the name is compared case-insensitively against
    	// field names, so getName or isName matches a field named name.
    	if (name.startsWith("get"))
    	{
    		name = name.substring(3);
    	}
    	else if (name.startsWith("is"))
    	{
    		name = name.substring(2);
    	}
    	else
    	{
    		return false;
    	}
      int modifiers = method.getFlags();
      if (
          Modifier.isPublic(modifiers) &&
          (!Modifier.isStatic(modifiers)) &&
          (!method.getReturnType().equals("void") && !method.getReturnType().equals(Signature.SIG_VOID)) &&
          method.getParameterTypes().length == 0 &&
          MethodData.hasField(method.getDeclaringType(), name))
      {
        return true;
      }
      return false;
    }
    catch (JavaModelException e)
    {
    	// Any Java model failure counts as "not a getter".
    	return false;
    }
  }  
  
  /**
   * Returns true if the method is a setter, ie starts with set,
   */
  public static boolean isSetter(
    IMethod method)
  {
    try
    {
      String name = method.getElementName();
      if (name.startsWith("set"))
      {
        name = name.substring(3);
      }
      else
      {
        return false;
      }
      int modifiers = method.getFlags();
      if (
          Modifier.isPublic(modifiers) &&
          (!Modifier.isStatic(modifiers)) &&
          (method.getReturnType().equals("void") || 
            method.getReturnType().equals(Signature.SIG_VOID))&&
          method.getParameterTypes().length == 1 &&
          MethodData.hasField(method.getDeclaringType(), name))
      {
        return true;
      }
      return false;
    }
    catch (JavaModelException e)
    {
      return false;
    }
  }  

  /**
   * Returns true if the type has a non-static field with the name specified, ignoring case
   */
  public static boolean hasField(
    IType type,
    String name) 
    throws JavaModelException
  {
    // Only fields declared by this type are checked, and static fields never match.
    IField[] fields = type.getFields();
    for(int loop = 0; loop < fields.length; loop++)
    {
      if (!Modifier.isStatic(fields[loop].getFlags()) && 
          fields[loop].getElementName().equalsIgnoreCase(name))
      {
        return true;
      }
    }
    return false;
  }
  
	/**
	 * Merging sums the counts and combines min/max. A child with no methods keeps its sentinels,
	 * so merging it into one with min 1 and max 3 leaves 1 and 3. An empty input array gives a
	 * fresh object that still holds the sentinels.
	 */
	public static final DataFactory FACTORY = new DataFactory()
		{
			public DataObject fromData(
				ScopedDataHolder dataHolder,
				DataObject[] dataObjects)
			{
				MethodData newData = new MethodData(dataHolder);
				
				for (int i = 0; i < dataObjects.length; i++)
				{
					MethodData oldData = (MethodData) dataObjects[i];

					// 8 must equal the length of methodCounts and parameterCounts.
					for (int j = 0; j < 8; j++)
					{
            newData.methodCounts[j] += oldData.methodCounts[j];
            newData.parameterCounts[j] += oldData.parameterCounts[j];
          }
					newData.minParameterCount = Math.min(newData.minParameterCount, oldData.minParameterCount);
					newData.maxParameterCount = Math.max(newData.maxParameterCount, oldData.maxParameterCount);

					SparseIntegerArray array = oldData.methodCountsByParameterSize;
					// Only non-zero entries are copied, since zero counts add nothing.
					int[] indices = array.getNonZeroIndices();
					
					for (int j = 0; j < indices.length; j++)
					{
						newData.methodCountsByParameterSize.incrementBy(
							indices[j],
							array.get(indices[j]));
					}
					
					newData.getterCount += oldData.getterCount;
					newData.setterCount += oldData.setterCount;
				}
				
				return newData;
			}
		};
}
