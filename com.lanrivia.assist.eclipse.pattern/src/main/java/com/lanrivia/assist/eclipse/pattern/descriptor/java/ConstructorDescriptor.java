package com.lanrivia.assist.eclipse.pattern.descriptor.java;

import com.lanrivia.assist.eclipse.pattern.descriptor.core.RealizationContext;
import com.lanrivia.assist.eclipse.pattern.descriptor.core.RealizationException;
import com.lanrivia.eclipse.debug.Logger;

import java.util.ArrayList;

import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.Signature;

/**
 * A constructor in a type. If one with the same parameter signatures exists, its modifiers and
 * exceptions are merged. Otherwise a new stub is created.
 */
public class ConstructorDescriptor extends DescriptorWithParameters
	implements TypeElementDescriptor {
	
/**
 * @see TypeElementDescriptor#addImplementedTypesTo
 */
public void addImplementedTypesTo(ArrayList typeNames, RealizationContext context) throws RealizationException {
}
/**
 * Realize me in the given type.
 * 
 * @param type an IType
 * @param context RealizationContext
 * @exception RealizationException  Thrown if anything goes wrong.
 */
public void realizeIn(IType type, RealizationContext context) throws RealizationException {
	// Lookup uses the type's simple name and the parameter signatures, so a constructor with other
	// parameters counts as missing.
	IMethod method = type.getMethod(type.getElementName(), getParameterSignatures(context));
	if (method.exists()) {
		try {
			mergeModifiers(method, getModifierList(context));
			mergeExceptions(method, getExceptionTypeList(context), context.getProgressMonitor());
		} catch (JavaModelException exception) {
			throw new RealizationException(	
				new StringBuffer("Unable to modify the constructor \"").append(method.getElementName()).append("\": ").append(exception.getLocalizedMessage()).append(".").toString()
			);
		}
	} else {
		// ...otherwise create a stub.
		try {
			// With a null sibling the stub is appended after the existing members.
			type.createMethod(getDefaultContents(type, context), null, false, context.getProgressMonitor());
		} catch (JavaModelException exception) {
			Logger.log(exception);
			throw new RealizationException(new StringBuffer("Unable to create constructor: ").append(exception.getLocalizedMessage()).append(".").toString()
			);
		}
	}
}
/**
 * @see DescriptorWithModifiers#getDefaultContents
 */
protected String getDefaultContents(IType type, RealizationContext context) throws RealizationException
{
	// Indentation is captured before the level is raised, so the closing brace lines up with the
	// header.
	String indentation = context.getIndentation(0);
	String modifiers = getModifiers(context);
	String exceptions = getExceptions(context);
	StringBuffer buffer = new StringBuffer();
	appendJavadocTo(buffer, context);
	buffer.append(indentation);
	if (modifiers != null &&
	    modifiers.length() > 0)
	{
		buffer.append(modifiers);
   	buffer.append(" ");
	}
	buffer.append(type.getElementName());
	buffer.append("(");
	buffer.append(getParameters(type, context));
	buffer.append(")\n");
	// Thrown exceptions go on their own line, one level deeper than the header.
	if (exceptions.length() > 0)
	{
		buffer.append(context.getIndentation(1)).append(exceptions);
		buffer.append("\n");
	}
	buffer.append(indentation);
	buffer.append("{\n");
	// The body is one level deeper. The level is restored afterwards so that later members are not
	// shifted.
	context.adjustIndentationBy(1);
	buffer.append(getContents(type, context));
	context.adjustIndentationBy(-1);
	buffer.append(indentation);
	buffer.append("}\n\n");
	return buffer.toString();
}
/**
 * @see DescriptorWithContents#getContents(RealizationContext)
 */
protected String getContents(IType declaringType, RealizationContext context) throws RealizationException
{
	String result = super.getContents(declaringType, context);
	
	// if the source doesn't already have an explicit super or this constructor or super constructor call,
	// and the superclass name isn't java.lang.Object, then JDT adds a call to the
	// default super constructor.  we need to check if the superclass even has a default
	// constructor.  if it doesn't, then we need to make a guess as to which other constructor
	// makes sense to call.  if we can't figure out a valid constructor to call, then don't add
	// it.
	
	// an issue is that the super constructor might already be called inside of a conditional block.
	// the way to get past this is to add the super call to all constructors...and if one already
	// exists that calls an existing super constructor, then this code will do nothing.
	try
	{
		// If resolving the superclass or its constructors fails, the body is returned unchanged.
		String superclassName = null;
		
		// The check is purely textual. Any "this(" or "super(" in the body suppresses the added
		// call, even inside a comment or a longer name such as "mythis(". Both spellings of Object
		// are skipped.
		if ((result.indexOf("this(") < 0 &&
		     result.indexOf("super(") < 0) &&
		    (superclassName = declaringType.getSuperclassName()) != null &&
		    !superclassName.equals("Object") &&
		    !superclassName.equals("java.lang.Object"))
		{
			IType superclass = resolveType(superclassName, declaringType);
			
			// When a zero-argument super constructor exists, the implicit super() already
			// compiles, so nothing is added.
			if (!hasZeroArgumentConstructor(superclass))
			{
				String[] defaultValues = getSuperConstructorArguments(superclass, context);
				StringBuffer temp = new StringBuffer();
				
				// This runs while the context is already one level in, so level 0 here is the
				// body's level.
				temp.append(context.getIndentation(0));
				temp.append("super(");
				
				for (int i=0;i<defaultValues.length;i++)
				{
					if (i > 0)
					{
						temp.append(", ");
					}
					temp.append(defaultValues[i]);
				}
				
				temp.append(");\n");
				temp.append(result);
				
				result = temp.toString();
			}
		}
	}
	catch (JavaModelException jme)
	{
		// well...we tried.
	}
	catch (RealizationException re)
	{
	}
		
	return result;
}
/**
 * Get whether a super class has a constructor that takes no parameters
 * 
 * @param superClass an IType
 * @return boolean
 */
protected boolean hasZeroArgumentConstructor(IType superClass) throws JavaModelException
{
	// Only constructors declared by the superclass itself are examined. A class that declares none
	// has the implicit default constructor, so it counts as having one.
	IMethod[] constructors = superClass.getMethods();
	boolean foundConstructor = false;
	for (int i=0;i<constructors.length;i++)
	{
		if (constructors[i].isConstructor())
		{
			if (constructors[i].getParameterNames().length == 0)
			{
				return true;
			}
			foundConstructor = true;
		}
	}

	// no constructors.  default constructor.
	return !foundConstructor;
}
/**
 * Get the correct arguments to use for a call to a super constructor.
 * 
 * @param superClass an IType
 * @return String[]
 */
protected String[] getSuperConstructorArguments(IType superClass, RealizationContext context) throws JavaModelException
{
	// This list is never empty here, because hasZeroArgumentConstructor returns false only after
	// finding a declared constructor. The first constructor in the list becomes the target.
	ArrayList constructors = getConstructorsWithFewestParameters(superClass);
	IMethod constructor = (IMethod)constructors.remove(0);
	String[] casts = null;
	
	if (constructors.size() > 0)
	{
		// first narrow the field to eliminate ambiguous conflicts for
		// the count of remaining arguments.
		constructors = getConflictingConstructors(constructor, constructors);
	}
	
	String[] parameters = constructor.getParameterTypes();
	int numberParameters = parameters.length;
	
	// now we have a list of potentially conflicting constructors.
	// let's figure out which parameter types conflict, and add casts
	// for null parameter initializers where such types are.
	if (constructors.size() > 0)
	{
		// we have conflicts
		casts = computeNecessaryCasts(constructor, constructors);
	}
	else
	{
		// no conflicts, no casts.  create some adequately sized array
		// with all null values.
		casts = new String[numberParameters];
	}
	
	// initialize the parameters with default values
	String[] defaultParm = new String[numberParameters];
	
	for (int i=0;i<numberParameters;i++)
	{
		// Suppose a String parameter and an Integer parameter at the same position map to the same
		// default value. That argument becomes "(String) " followed by the value.
		if (casts[i] == null)
		{
			defaultParm[i] = getDefaultValue(parameters[i]);
		}
		else
		{
			defaultParm[i] = new StringBuffer().append("(").append(casts[i]).append(") ").append(getDefaultValue(parameters[i])).toString();
		}
	}
	
	return defaultParm;
}
/**
 * Find the list of constructors that have the fewest number of parameters for a given type.
 * 
 * @param superClass an IType
 */
protected ArrayList getConstructorsWithFewestParameters(IType superClass) throws JavaModelException
{
	// Starting at MAX_VALUE lets the first constructor set the minimum. The list keeps every
	// constructor tied at the minimum, in declaration order.
	int minimumParameterCount = Integer.MAX_VALUE;
	ArrayList smallestParameterCountList = new ArrayList();
	IMethod[] possibleConstructors = superClass.getMethods();
	
	for (int i=0;i<possibleConstructors.length;i++)
	{
		if (possibleConstructors[i].isConstructor())
		{	
			int count = possibleConstructors[i].getParameterNames().length;
			if (count < minimumParameterCount)
			{
			   smallestParameterCountList.clear();
				smallestParameterCountList.add(possibleConstructors[i]);
				minimumParameterCount = count;
			}
			else if (count == minimumParameterCount)
			{
		      smallestParameterCountList.add(possibleConstructors[i]);  
			}
		}
	}
	
	return smallestParameterCountList;
}
/**
 * Filter a list of constructors against the given base constructor
 * to find constructors which conflict with the base, positionally.
 * 
 * @param constructor IMethod
 * @param possibleConstructors ArrayList
 * @return ArrayList
 */
protected ArrayList getConflictingConstructors(IMethod constructor, ArrayList possibleConstructors)
{
	ArrayList conflictingConstructors = new ArrayList();
		
	for (int i=0;i<possibleConstructors.size();i++)
	{
		if (isConflicting(constructor, (IMethod)possibleConstructors.get(i)))
		{
			conflictingConstructors.add(possibleConstructors.get(i));
		}
	}
	
	return conflictingConstructors;
}
/**
 * Determine if the two given constructors conflict.  It is assumed that they are
 * already known to have the same number of parameters.  Thus, conflicting constructors
 * will either be identical, or contain the same number of parameters and contain at least
 * one parameter that is of a type that will produce the same initializer as the other.
 * 
 * @param cLeft IMethod
 * @param cRight IMethod
 * @return boolean
 */
protected boolean isConflicting(IMethod cLeft, IMethod cRight)
{
	String[] parameterTypeLeft = cLeft.getParameterTypes();
	String[] parameterTypeRight = cRight.getParameterTypes();

	int numberParameters = parameterTypeLeft.length;
	
	// Iterates by the left constructor's count. This is safe only because both come from the same
	// fewest-parameter list.
	for (int j=0;j<numberParameters;j++)
	{
		if (isConflicting(parameterTypeLeft[j], parameterTypeRight[j]))
		{
			return true;
		}
	}
		
	return false;
}
/**
 * Determine if the given parameter types conflict
 * 
 * @param tLeft String
 * @param tRight String
 * @return boolean
 */
protected boolean isConflicting(String tLeft, String tRight)
{
	// Two types conflict when they yield the same initializer text, because the generated argument
	// alone would not tell the overloads apart.
	return getDefaultValue(tLeft).equals(getDefaultValue(tRight));
}
/**
 * Determine which parameters in a given constructor need to be cast by comparing the
 * given constructor to the other conflicting constructors to see which parameters directly
 * conflict.
 * 
 * The constructors, and thus the array of casts returned, are indexed just like the 
 * array of parameter types obtained when calling IMethod.getParameterTypes(), and thus
 * are indexed in the order the parameters are written in the source.
 * 
 * @param possibleConstructor IMethod
 * @param conflictingConstructors ArrayList
 * @return String[] A list of casts.  If a cast is needed, then the position in the
 * array will hold a String, such as "long", which is the type needed to be cast.  If
 * no cast is needed for the parameter in that position, null will be in that position.
 * Thus, the array will always be exactly the size of the number of parameters for
 * the constructor, and the elements will either be null or a String.
 */
protected String[] computeNecessaryCasts(IMethod possibleConstructor, ArrayList conflictingConstructors)
{
	String[] baseParameters = possibleConstructor.getParameterTypes();
	int numberParameters = baseParameters.length;
	
	boolean[] needsCast = new boolean[numberParameters];
	
	for (int i=0;i<conflictingConstructors.size();i++)
	{
		IMethod conflictingConstructor = (IMethod)conflictingConstructors.get(i);
		String[] conflictingParameterTypes = conflictingConstructor.getParameterTypes();
		
		for (int j=0;j<numberParameters;j++)
		{
			// if we already know we need a cast for this parameter index, then
			// don't try looking for another conflicting parameter - the conflict already
			// exists
			needsCast[j] = (needsCast[j] || isConflicting(baseParameters[j], conflictingParameterTypes[j]));
		}
	}
	
	String[] casts = new String[numberParameters];
	
	for (int i=0;i<numberParameters;i++)
	{
		// if we have a conflict, then use the parameter's type as the cast.
		if (needsCast[i])
		{
			// to be a bit lenient, change the mangled type into the correct Java type name.  If it
			// remains mangled, then it will still compile fine, but won't conform to what the user
			// might expect.  So let's just convert it the best we can.
			casts[i] = Signature.toString(baseParameters[i]);
		}
	}
	
	return casts;
}
}
