/*
 * Records, for each analysed type, which methods read or write each field. A getter is a method
 * that returns a field. A setter is a method or constructor that assigns one of its parameters
 * straight to a field, recorded together with that parameter's index. Each instance links to the
 * info of its superclass, and its field set starts from the superclass's set. The getter and
 * setter lookups walk up that chain. The addGetter, addSetter and returnsNonField calls fill two
 * lazily created maps that share one MethodInfo per method binding. Candidate methods are ranked
 * with METHOD_SORTER: fewest parameters first, then widest visibility.
 */
package com.lanrivia.assist.eclipse.junit.generation.parser;

import com.lanrivia.assist.eclipse.core.util.Bag;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.IVariableBinding;
import org.eclipse.jdt.core.dom.Modifier;

/**
 * This class holds information about how the fields of a type are used.
 */
public class FieldUsageInfo
{
	/**
	 * Info of the direct superclass, or null at the top of the chain; copied into fieldBindings at
	 * construction and consulted by addGetters and addSetters.
	 */
	private FieldUsageInfo superclassInfo;
	protected ITypeBinding typeBinding;

	/**
	 * Every field of this type and of its superclasses, filled once by the constructor; TypeParser
	 * looks bindings up here to tell fields from locals and parameters.
	 */
	private HashSet fieldBindings;

    /**
     * HashMap<IVariableBinding, FieldInfo>
     */
	private HashMap fieldInfoMap;

    /**
     * HashMap<IMethodBinding, MethodInfo>
     */
	private HashMap methodInfoMap;
	
	
	public FieldUsageInfo(FieldUsageInfo superclassInfo, ITypeBinding typeBinding)
	{
		this.superclassInfo = superclassInfo;		
		this.typeBinding = typeBinding;
		// Needs superclassInfo and typeBinding set first, because the field set copies the
		// superclass's set and then reads this type's declared fields.
		computeFieldBindings();
	}
	
	
	public FieldUsageInfo getSuperclassInfo()
	{
		return superclassInfo;
	}
	
	
	public ITypeBinding getTypeBinding()
	{
		return typeBinding;
	}
	
	
	public HashSet getFieldBindings()
	{
		return fieldBindings;
	}
	
	public IVariableBinding getField(String fieldName)
	{
		// Linear search by simple name; if a declared field hides an inherited one of the same
		// name, which of the two is returned depends on HashSet iteration order.
		Iterator fields = fieldBindings.iterator();
		while (fields.hasNext())
		{
			IVariableBinding field = (IVariableBinding)fields.next();
			if (field.getName().equals(fieldName))
			{
				return field;
			}
		}
		// field not found
		return null;
	}
	
	public IMethodBinding getGetter(IVariableBinding fieldBinding)
	{
        // ArrayList<MethodInfo>
		ArrayList methodList = new ArrayList();
		// Collects getters recorded for this type first, then those of each superclass in turn.
		addGetters(fieldBinding, methodList);
		if (methodList.isEmpty())
		{
			// no getters found
			return null;
		}
		else
		{
			MethodInfo[] possibleMethods = (MethodInfo[])methodList.toArray(new MethodInfo[methodList.size()]);
			// Arrays.sort on objects is stable, so candidates that tie on parameter count and
			// visibility keep the collected order, with this type's before its superclass's.
			// Example: a public no-argument getter beats a protected one, and a private
			// no-argument getter beats any getter that takes a parameter.
			Arrays.sort(possibleMethods,
					    new Comparator()
			{
					  public int compare(Object object1, Object object2)
			          {
						  return METHOD_SORTER.compare(((MethodInfo)object1).getMethodBinding(),
								                       ((MethodInfo)object2).getMethodBinding());
			          }
			});
			// return the first method
			return possibleMethods[0].getMethodBinding();
		}
	}
	
	
	public IMethodBinding getSetter(IVariableBinding fieldBinding)
	{
        // ArrayList<MethodParameter>
		ArrayList methodList = new ArrayList();
		// Each candidate is a method-and-index pair, so a method that assigns the field from two
		// parameters appears twice; sorting looks only at the method.
		addSetters(fieldBinding, methodList);
		if (methodList.isEmpty())
		{
			// no setters found
			return null;
		}
		else
		{
			MethodParameter[] possibleMethods = (MethodParameter[])methodList.toArray(new MethodParameter[methodList.size()]);
			Arrays.sort(possibleMethods,
					    new Comparator()
			{
					  public int compare(Object object1, Object object2)
			          {
						  return METHOD_SORTER.compare(((MethodParameter)object1).getMethodInfo().getMethodBinding(),
								                       ((MethodParameter)object2).getMethodInfo().getMethodBinding());
			          }
			});
			// return the first method
			return ((MethodParameter)possibleMethods[0]).getMethodInfo().getMethodBinding();
		}
	}
	
	
	/**
	 * Reads only this type's own field map, not the superclass info. Each given field with
	 * recorded setters contributes them, split into constructors and other methods. If any
	 * constructor sets one of the fields, the result maps a single constructor to the fields its
	 * parameters set, by parameter position; otherwise the map is empty.
	 */
	public HashMap getSetterMap(IVariableBinding[] fieldBindings)
	{
        // Map<IMethodBinding, IVariableBinding[]>
		HashMap setterMap = new HashMap();
		int fieldCount = fieldBindings.length;
        // ArrayList<IVariableBinding>
		ArrayList fields = new ArrayList(fieldCount);
        // Bag<IMethodBinding>
		Bag constructors = new Bag();
        // Bag<IMethodBinding>
		Bag methods = new Bag();
		if (fieldInfoMap != null)
		{
			for (int i = 0; i < fieldCount; i++)
			{
				FieldInfo field = (FieldInfo)fieldInfoMap.get(fieldBindings[i]);				
				if (field != null)
				{
					fields.add(fieldBindings[i]);
					IMethodBinding[] setters = field.getSetters();
					for (int j=0; j < setters.length; j++)
					{
						IMethodBinding setter = setters[j];
						if (setter.isConstructor())
						{
							constructors.add(setter);
						}
						else
						{
							methods.add(setter);
						}
					}
				}
			}
		}
		if ( !constructors.isEmpty())
		{
			// The array is sized to the number of distinct constructors, and the constructor the
			// Bag places first in it is the one chosen.
			IMethodBinding[] constructorBindings = new IMethodBinding[constructors.getNumberOfUniqueElements()];
			constructors.getUniqueElementsSortedByCount(constructorBindings);
			IMethodBinding constructor = constructorBindings[0];
			// Slots for parameters that no recorded field is assigned from stay null. Example: a
			// constructor (String name, int unused) that sets only name yields [name field, null].
			IVariableBinding[] parameters = getFieldsSetBy(constructor);
			for (int i = 0; i < parameters.length; i++)
			{
				fields.remove(parameters[i]);
			}
			setterMap.put(constructor, parameters);
			return setterMap;
		}
		return setterMap;
	}
	
	
	private IVariableBinding[] getFieldsSetBy(IMethodBinding methodBinding)
	{
		// The result's length is the method's parameter count, and each field this method sets
		// from parameter k goes into slot k.
		int fieldCount = methodBinding.getParameterTypes().length;
        IVariableBinding[] fieldArray = new IVariableBinding[fieldCount];
        if (fieldInfoMap != null)
        {
            Iterator fields = fieldInfoMap.values().iterator();
            while (fields.hasNext())
            {
                FieldInfo field = (FieldInfo)fields.next();
                MethodParameter parameter = field.getMethodParameter(methodBinding);
                if (parameter != null)
                {
                    fieldArray[parameter.getIndex()] = field.getVariableBinding();
                }
            }
            return fieldArray;
        }
        return fieldArray;
    }
	
	
	public IVariableBinding getFieldReturnedBy(IMethodBinding methodBinding)
	{
		// Consults only this type's method map. Null means the method is unknown here, returns
		// several fields, or also returns something that is not a field.
		if (methodInfoMap != null)
		{
			MethodInfo methodInfo = (MethodInfo)methodInfoMap.get(methodBinding);
			if (methodInfo != null)
			{
				FieldInfo fieldInfo = methodInfo.getReturnedField();
				if (fieldInfo != null)
				{
					return fieldInfo.getVariableBinding();
				}
			}
		}
		return null;
	}
	
	
	/**
	 * Creates the FieldInfo and MethodInfo on first use and links them both ways: the field gains
	 * the getter, and the method gains the returned field.
	 */
	public void addGetter(IVariableBinding fieldBinding, IMethodBinding methodBinding)
	{
		if (fieldInfoMap == null)
		{
			fieldInfoMap = new HashMap();
		}
		FieldInfo fieldInfo = (FieldInfo)fieldInfoMap.get(fieldBinding);
		if (fieldInfo == null)
		{
			fieldInfo = new FieldInfo(fieldBinding);
			fieldInfoMap.put(fieldBinding, fieldInfo);
		}
		
		if (methodInfoMap == null)
		{
			methodInfoMap = new HashMap();
		}
		MethodInfo methodInfo = (MethodInfo)methodInfoMap.get(methodBinding);
		if (methodInfo == null)
		{
			methodInfo = new MethodInfo(methodBinding);
			methodInfoMap.put(methodBinding, methodInfo);
		}
		fieldInfo.addGetter(methodInfo);
		methodInfo.addReturnedField(fieldInfo);
	}
	

	/**
	 * Marks the method so that getReturnedField answers null from then on, whatever fields it also
	 * returns.
	 */
	public void returnsNonField(IMethodBinding methodBinding)
	{
		if (methodInfoMap == null)
		{
			methodInfoMap = new HashMap();
		}
		MethodInfo methodInfo = (MethodInfo)methodInfoMap.get(methodBinding);
		if (methodInfo == null)
		{
			methodInfo = new MethodInfo(methodBinding);
			methodInfoMap.put(methodBinding, methodInfo);
		}
		methodInfo.returnsNonField();
	}


	/**
	 * Unlike addGetter, only the field side learns of this link; the MethodInfo is still
	 * registered so that later getter records share the same instance.
	 */
	public void addSetter(IVariableBinding fieldBinding, IMethodBinding methodBinding, int index)
	{
		if (fieldInfoMap == null)
		{
			fieldInfoMap = new HashMap();
		}
		FieldInfo fieldInfo = (FieldInfo)fieldInfoMap.get(fieldBinding);
		if (fieldInfo == null)
		{
			fieldInfo = new FieldInfo(fieldBinding);
			fieldInfoMap.put(fieldBinding, fieldInfo);
		}
		
		if (methodInfoMap == null)
		{
			methodInfoMap = new HashMap();
		}
		MethodInfo methodInfo = (MethodInfo)methodInfoMap.get(methodBinding);
		if (methodInfo == null)
		{
			methodInfo = new MethodInfo(methodBinding);
			methodInfoMap.put(methodBinding, methodInfo);
		}
		fieldInfo.addSetter(methodInfo, index);
	}
	
	
	private void addGetters(IVariableBinding fieldBinding, ArrayList methodList)
	{
		if (fieldInfoMap != null)
		{
			FieldInfo fieldInfo = (FieldInfo)fieldInfoMap.get(fieldBinding);
			if (fieldInfo != null)
			{
				fieldInfo.addGettersToList(methodList);
			}
		}
		if (superclassInfo != null)
		{
			superclassInfo.addGetters(fieldBinding, methodList);
		}
	}
	
	
	private void addSetters(IVariableBinding fieldBinding, ArrayList methodList)
	{
		if (fieldInfoMap != null)
		{
			FieldInfo fieldInfo = (FieldInfo)fieldInfoMap.get(fieldBinding);
			if (fieldInfo != null)
			{
				fieldInfo.addSettersToList(methodList);
			}
		}
		if (superclassInfo != null)
		{
			superclassInfo.addSetters(fieldBinding, methodList);
		}
	}
	
	
	private void computeFieldBindings()
	{
		if (superclassInfo == null)
		{
			fieldBindings = new HashSet();
		}
		else
		{
			// A copy, so fields added here never reach the superclass's set.
			fieldBindings = new HashSet(superclassInfo.getFieldBindings());
		}
		IVariableBinding[] declaredFields = typeBinding.getDeclaredFields();
		for (int i = 0; i < declaredFields.length; i++)
		{
			fieldBindings.add(declaredFields[i]);
		}
	}
	
	
	/**
	 * 
	 * @see java.util.Comparator
	 */
	private static final Comparator METHOD_SORTER = new Comparator()
	{
		public int compare(Object object1, Object object2)
		{
			IMethodBinding m1 = (IMethodBinding)object1;
			IMethodBinding m2 = (IMethodBinding)object2;
			// A negative result puts m1 first, so methods with fewer parameters lead; visibility
			// only breaks ties.
			int comparison;
			
			// first compare the number of parameters
			comparison = m1.getParameterTypes().length - m2.getParameterTypes().length;
			if (comparison != 0) return comparison;
			
			// next compare the method visibility
			return getVisibility(m1) - getVisibility(m2);
		}
		
		
		/**
		 * Visibility numbers:
		 * 0 = public
		 * 1 = protected
		 * 2 = no modifier
		 * 3 = private
		 * 
		 * @param method
		 * @return int
		 */
		private int getVisibility(IMethodBinding method)
		{
			int modifiers = method.getModifiers();
			if(Modifier.isPublic(modifiers)) return 0;
			if(Modifier.isProtected(modifiers)) return 1;
			if(Modifier.isPrivate(modifiers)) return 3;
			// A method that is neither public, protected nor private is package-private and sorts
			// between protected and private.
			return 2;
		}
	};
	
	
	/**
	 * Per-field record of the methods that return the field and of the method-and-index pairs that
	 * assign a parameter to it; both sets are created on first add.
	 */
	public static class FieldInfo
	{
		private IVariableBinding fieldBinding;
		
        // HashSet<MethodInfo>
		private HashSet getters;

        // HashSet<MethodParameter>
		private HashSet setters;

		
		public FieldInfo(IVariableBinding fieldBinding)
		{
			this.fieldBinding = fieldBinding;
		}
		
		
		public IVariableBinding getVariableBinding()
		{
			return fieldBinding;
		}
		

		public void addGetter(MethodInfo method)
		{
			if (getters == null)
			{
				getters = new HashSet();
			}
			// MethodInfo keeps Object identity, so duplicates collapse only because FieldUsageInfo
			// passes in one shared MethodInfo per binding.
			getters.add(method);
		}
		
		
		public void addSetter(MethodInfo method, int index)
		{
			if (setters == null)
			{
				setters = new HashSet();
			}
			// MethodParameter equality is method plus index, so recording the same assignment
			// twice keeps a single entry.
			setters.add(new MethodParameter(method, index));
		}
		
		private static final IMethodBinding[] EMPTY_METHOD_LIST = new IMethodBinding[0];
		
		public IMethodBinding[] getSetters()
		{
			if (setters == null)
			{
				return EMPTY_METHOD_LIST;
			}
            // HashSet<IMethodBinding>
			HashSet methodSet = new HashSet();
			Iterator methods = setters.iterator();
			while (methods.hasNext())
			{
				methodSet.add(((MethodParameter)methods.next()).getMethodInfo().getMethodBinding());
			}
			return (IMethodBinding[])methodSet.toArray(new IMethodBinding[methodSet.size()]);
		}
		
		public void addGettersToList(ArrayList methodList)
		{
			if (getters != null)
			{
				methodList.addAll(getters);
			}
		}
		
		public void addSettersToList(ArrayList methodList)
		{
			if (setters != null)
			{
				methodList.addAll(setters);
			}
		}
		
		public MethodParameter getMethodParameter(IMethodBinding methodBinding)
		{
			if (setters != null)
			{
				Iterator parameters = setters.iterator();
				while (parameters.hasNext())
				{
					MethodParameter parameter = (MethodParameter)parameters.next();
					// Compares bindings by identity and returns the first match in set order, so
					// only one index is reported even when the method assigns the field from
					// several parameters.
					if (parameter.getMethodInfo().getMethodBinding() == methodBinding)
					{
						return parameter;
					}
				}
			}
			return null;
		}
	}
	
	
	/**
	 * Per-method record of the fields the method returns and of whether any return yields
	 * something else.
	 */
	public static class MethodInfo
	{
		private IMethodBinding methodBinding;
		private boolean returnsNonField = false;

        // HashSet<FieldInfo>
		private HashSet returnedFields;
		
		public MethodInfo(IMethodBinding methodBinding)
		{
			this.methodBinding = methodBinding;
		}
		
		public IMethodBinding getMethodBinding()
		{
			return methodBinding;
		}

		
		public void returnsNonField()
		{
			returnsNonField = true;
		}
		
		
		/**
		 * Returns the field returned by this method if it always returns the same single field,
		 * otherwise null.
		 */
		public FieldInfo getReturnedField()
		{
			// Example: a method that returns field a on one path and field b on another has two
			// returned fields and gives null; one that returns a or a literal was marked by
			// returnsNonField and also gives null.
			if ( !returnsNonField && returnedFields != null && returnedFields.size() == 1)
			{
				return (FieldInfo)returnedFields.iterator().next();
			}
			else
			{
				return null;
			}
		}
		
		
		public void addReturnedField(FieldInfo field)
		{
			if (returnedFields == null)
			{
				returnedFields = new HashSet();
			}
			returnedFields.add(field);
		}
	}

	/**
	 * A method paired with the index of the parameter it assigns to a field.
	 */
	public static class MethodParameter
	{
		private MethodInfo method;
		private int index;
		
		public MethodParameter(MethodInfo method, int index)
		{
			this.method = method;
			this.index = index;
		}
		
		public MethodInfo getMethodInfo()
		{
			return method;
		}

		
		public int getIndex()
		{
			return index;
		}

		
		public boolean equals(Object object)
		{
			if ( !(object instanceof MethodParameter))
			{
				return false;
			}
			MethodParameter that = (MethodParameter)object;
			if (this.getMethodInfo().equals(that.getMethodInfo()))
			{
				if (this.getIndex() == that.getIndex())
				{
					return true;
				}
			}
			return false;
		}

		
		public int hashCode()
		{
			// Hashing only the method keeps equal pairs, which always share the method, in the
			// same bucket; pairs that differ only by index collide.
			return getMethodInfo().hashCode();
		}
	}
}
