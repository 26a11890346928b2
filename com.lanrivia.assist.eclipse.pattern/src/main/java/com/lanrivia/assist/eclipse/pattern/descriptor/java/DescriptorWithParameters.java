package com.lanrivia.assist.eclipse.pattern.descriptor.java;

import com.lanrivia.assist.eclipse.pattern.descriptor.core.RealizationContext;
import com.lanrivia.assist.eclipse.pattern.descriptor.core.RealizationException;
import com.lanrivia.assist.eclipse.pattern.script.EvaluationException;
import com.lanrivia.assist.eclipse.pattern.script.Script;
import com.lanrivia.assist.eclipse.pattern.script.TypedValue;
import com.lanrivia.assist.eclipse.pattern.template.Template;

import java.util.ArrayList;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.Flags;
import org.eclipse.jdt.core.IBuffer;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.Signature;

/**
 * Common code for methods and constructors that have parameters.
 */
public abstract class DescriptorWithParameters extends DescriptorWithContents
{

	// custom data
	protected Script basedOnScript;
	protected Template stubStyleTemplate;
	protected Template delagatedFieldNameTemplate;

	/**
	 * Gets the basedOnScript.
	 * @return Returns BasedOnScript
	 */
	public Script getBasedOnScript()
	{
		return basedOnScript;
	}
	/**
	 * Sets the basedOnScript.
	 * @param basedOnScript The basedOnScript to set
	 */
	public void setBasedOnScript(Script basedOnScript)
	{
		this.basedOnScript = basedOnScript;
	}
	/**
	 * Gets the stubStyleTemplate.
	 * @return Returns StubStyleTemplate
	 */
	public Template getStubStyleTemplate()
	{
		return stubStyleTemplate;
	}
	/**
	 * Sets the stubStyleTemplate.
	 * @param stubStyleTemplate The stubStyleTemplate to set
	 */
	public void setStubStyleTemplate(Template stubStyleTemplate)
	{
		this.stubStyleTemplate = stubStyleTemplate;
	}
	/**
	 * Gets the delagatedFieldNameTemplate.
	 * @return Returns DelagatedFieldNameTemplate
	 */
	public Template getDelagatedFieldNameTemplate()
	{
		return delagatedFieldNameTemplate;
	}
	/**
	 * Sets the delagatedFieldNameTemplate.
	 * @param delagatedFieldNameTemplate The delagatedFieldNameTemplate to set
	 */
	public void setDelagatedFieldNameTemplate(Template delagatedFieldNameTemplate)
	{
		this.delagatedFieldNameTemplate = delagatedFieldNameTemplate;
	}
	/**
	 * These share the inherited elements list with ModifierContainingDescriptors. Readers here
	 * filter by MethodElementDescriptor.
	 */
	public void addElement(MethodElementDescriptor element)
	{
		elements.add(element);
	}

	/**
	 * Adds new exception names to a method if they don't exist.
	 */
	protected void mergeExceptions(IMethod method, String[] newTypeNames, IProgressMonitor monitor) throws JavaModelException, RealizationException
	{
		// check each type to see if it exists
		IBuffer buffer = null;
		try
		{
			String[] exceptionNames = method.getExceptionTypes();

			buffer = method.getCompilationUnit().getBuffer();
			// This is the position just before the body's "{", searched from the method name
			// onward.
			int startOfThrowsClause = indexOf(buffer.getContents(), "{", method.getNameRange().getOffset(), buffer.getLength()-1)-1;
			if (startOfThrowsClause < 0)
			{
				// A method without a body ends in ";", so that is tried next. If both searches
				// give a negative position, the header is rejected.
				startOfThrowsClause = indexOf(buffer.getContents(), ";", method.getNameRange().getOffset(), buffer.getLength()-1)-1;
				if (startOfThrowsClause < 0) throw new RealizationException("Cannot parse method header.");
			}

			// back up over any white space
			if (Character.isWhitespace( buffer.getChar(startOfThrowsClause) ))
			{
				// This walks back to the first whitespace after the header's last token, so new
				// text lands directly after ")" or the last exception name.
				while (Character.isWhitespace( buffer.getChar(startOfThrowsClause) ))
				{
					startOfThrowsClause--;
				}
				startOfThrowsClause++;
			}
			else
			{
				// make sure there is a space after the last character
				startOfThrowsClause++;
				buffer.replace(startOfThrowsClause, 0, " "); 
			}

			boolean isFirstTypeAdded = false;
			// Each name is inserted at the same position, so walking backwards keeps the original
			// order. For new ["A", "B"], "B" is inserted first, then ", ", then "A", giving "A,
			// B".
			for(int i=newTypeNames.length-1; i>=0; i--)
			{
				if (!contains(exceptionNames, newTypeNames[i]))
				{
					if (isFirstTypeAdded) buffer.replace(startOfThrowsClause, 0, ", ");
					buffer.replace(startOfThrowsClause, 0, newTypeNames[i]);
					isFirstTypeAdded = true;
				}
			}

			if (isFirstTypeAdded)
			{
				if (exceptionNames.length == 0)
				{
					// This prefix is added last, so it ends up in front of the names just
					// inserted. Existing "throws X" becomes "throws X, A, B".
					buffer.replace(startOfThrowsClause, 0, " throws ");
				}
				else
				{
					buffer.replace(startOfThrowsClause, 0, ", ");
				}
			}

			// write it out
			buffer.save(monitor, false);
			// The buffer is saved before makeConsistent so the Java model reflects the edited
			// source.
			method.getCompilationUnit().makeConsistent( monitor );
		}
		finally
		{
			if (buffer != null) buffer.close();
		}
	}

	/**
	 * Gets the method that the basedOn script is evaluated with.
	 */
	protected IMethod getBasedOnMethod(RealizationContext context) throws RealizationException
	{
		Script script = getBasedOnScript();
		// This never returns null. A missing script, a failed evaluation or a non-IMethod result
		// each throw RealizationException.
		if (script == null) throw new RealizationException("No basedOn script");
		TypedValue result;
		try
		{
			result = script.evaluate(context.getEvaluationContext());
		}
		catch (EvaluationException exception)
		{
			throw new RealizationException(exception.getMessage());
		}
		Object value = result.getValue();
		if (!(value instanceof IMethod))
		{
			throw new RealizationException("Invalid script result: "+result);
		}
		return (IMethod)value;
	}

	/**
	 * Gets a legal sequence of modifiers to use for an
	 * java element.
	 */
	protected String getModifiers(RealizationContext context) throws RealizationException 
	{
		// An explicit modifiers template always wins over the based-on method's flags.
		if (modifiersTemplate == null)
		{
			if (basedOnScript == null)
			{
				// default modifiers
				return "";
			}
			else
			{
				IMethod basedOnMethod = getBasedOnMethod(context);
				try
				{
					// "abstract" and "native" are dropped so the generated declaration can carry a
					// body.
					int flags = basedOnMethod.getFlags() & ~Flags.AccAbstract & ~Flags.AccNative;
					if (basedOnMethod.getDeclaringType().isInterface())
					{
						flags |= Flags.AccPublic; // interface methods are implicitly public
					}
					return Flags.toString( flags );
				}
				catch (JavaModelException exception)
				{
					// okay -- fall back to default modifiers
					return "";
				}
			}
		}
		return modifiersTemplate.generateSource(context.getEvaluationContext());
	}

	/**
	 * Gets a legal list of parameters as ParameterDescriptors.
	 */
	protected ArrayList getParameterList(RealizationContext context) throws RealizationException 
	{
		ArrayList parameters = new ArrayList();

		for(int i=0, limit=elements.size(); i<limit; i++)
		{
			Object item = elements.get(i);
			if (!(item instanceof MethodElementDescriptor)) continue;
			MethodElementDescriptor element = (MethodElementDescriptor)item;
			element.addParametersTo(parameters, context);
		}

		return parameters;
	}

	/**
	 * Gets a legal list of parameters in compilable source,
	 * merged with parameters from the based-on type, if any.
	 */
	protected String getParameters(IType type, RealizationContext context) throws RealizationException 
	{
		ArrayList descriptors = getParameterList(context);

		StringBuffer result = new StringBuffer();

		// create parameters of the based-on type first
		try
		{
			IMethod basedOnMethod = getBasedOnMethod(context);
			IType basedOnType = basedOnMethod.getDeclaringType();
			// Based-on parameters come first and keep their declared names. Descriptor parameters
			// follow them.
			String[] parameterTypeSignatures = basedOnMethod.getParameterTypes();
			String[] parameterNames = basedOnMethod.getParameterNames();
			for(int i=0, limit=parameterTypeSignatures.length; i<limit; i++)
			{
				if (result.length() > 0) result.append(", ");
				appendSignature(parameterTypeSignatures[i], result, basedOnType, type, context);
				result.append(" ");
				result.append(parameterNames[i]);
			}
		}
		catch (JavaModelException exception)
		{
			// okay
		}
		catch (RealizationException exception)
		{
			// okay -- cannot create based-on parameters
		}
		
		// append parameters for this type
		for(int i=0, limit=descriptors.size(); i<limit; i++)
		{
			ParameterDescriptor parameter = (ParameterDescriptor)descriptors.get(i);
			if (result.length() > 0) result.append(", ");
			result.append( parameter.getSource(context) );
		}

		return result.toString();
	}

	/**
	 * Gets the type signatures of the parameters described by this descriptor.
	 */
	protected String[] getParameterSignatures(RealizationContext context) throws RealizationException 
	{
		ArrayList descriptors = getParameterList(context);

		String[] result = new String[ descriptors.size() ];

		for(int i=0, limit=result.length; i<limit; i++)
		{
			ParameterDescriptor parameter = (ParameterDescriptor)descriptors.get(i);
			result[i] = parameter.getTypeSignature(context.getEvaluationContext());
		}

		return result;
	}

	/**
	 * Gets a legal list of exceptions as ThrowsDescriptors.
	 */
	protected ArrayList getExceptionList(RealizationContext context) throws RealizationException 
	{
		ArrayList parameters = new ArrayList();

		for(int i=0, limit=elements.size(); i<limit; i++)
		{
			Object item = elements.get(i);
			if (!(item instanceof MethodElementDescriptor)) continue;
			MethodElementDescriptor element = (MethodElementDescriptor)item;
			element.addExceptionsTo(parameters, context);
		}

		return parameters;
	}

	/**
	 * Gets a legal list of exceptions in compilable source,
	 * merged with exceptions from the based-on type, if any.
	 */
	protected String getExceptions(RealizationContext context) throws RealizationException 
	{
		ArrayList descriptors = getExceptionList(context);

		StringBuffer result = new StringBuffer();

		// create exceptions of the based-on type first
		try
		{
			IMethod basedOnMethod = getBasedOnMethod(context);
			String[] exceptionTypeSignatures = basedOnMethod.getExceptionTypes();
			for(int i=0, limit=exceptionTypeSignatures.length; i<limit; i++)
			{
				// The "throws " keyword is written only before the first entry. With no exceptions
				// at all, the result is an empty string.
				if (result.length() > 0) result.append(", "); else result.append("throws ");
				// Signature.toString turns a JDT type signature into source form, for example
				// "QIOException;" into "IOException".
				result.append(Signature.toString(exceptionTypeSignatures[i]));
			}
		}
		catch (JavaModelException exception)
		{
			// okay
		}
		catch (RealizationException exception)
		{
			// okay -- cannot create based-on exceptions
		}
		
		// append exceptions for this type
		for(int i=0, limit=descriptors.size(); i<limit; i++)
		{
			ThrowsDescriptor exception = (ThrowsDescriptor)descriptors.get(i);
			if (result.length() > 0) result.append(", "); else result.append("throws ");
			result.append( exception.getSource(context.getEvaluationContext()) );
		}

		return result.toString();
	}

	/**
	 * Gets a legal list of exception types as strings of compilable source,
	 * merged with exceptions from the based-on type and this type.
	 */
	protected String[] getExceptionTypeList(RealizationContext context) throws RealizationException 
	{
		ArrayList result = new ArrayList();
		ArrayList descriptors = getExceptionList(context);

		// create exceptions of the based-on type first
		try
		{
			IMethod basedOnMethod = getBasedOnMethod(context);
			String[] exceptionTypeSignatures = basedOnMethod.getExceptionTypes();
			for(int i=0, limit=exceptionTypeSignatures.length; i<limit; i++)
			{
				// Same merge order as getExceptions, without the "throws" keyword. Duplicates are
				// not removed.
				result.add(Signature.toString(exceptionTypeSignatures[i]));
			}
		}
		catch (JavaModelException exception)
		{
			// okay
		}
		catch (RealizationException exception)
		{
			// okay -- cannot create based-on exceptions
		}
		
		// append exceptions for this type
		for(int i=0, limit=descriptors.size(); i<limit; i++)
		{
			ThrowsDescriptor exception = (ThrowsDescriptor)descriptors.get(i);
			result.add(exception.getSource(context.getEvaluationContext()) );
		}

		String[] results = new String[result.size()];
		result.toArray(results);
		return results;
	}

	/**
	 * Gets the stub style: 0 = merged, 1 = return default, 2 = unsupported operation.
	 */
	protected int getStubStyle(RealizationContext context) throws RealizationException 
	{
		// Style 0 comes only from an absent template. Any value other than the two names below is
		// rejected.
		if (stubStyleTemplate == null) return 0;
		String style = stubStyleTemplate.generateSource(context.getEvaluationContext());
		if ("returnDefault".equals(style))
		{
			return STUB_BODY_STYLE_DEFAULT_VALUE;
		}
		else if ("unsupportedOperation".equals(style))
		{
			return STUB_BODY_STYLE_UNSUPPORTED_OPERATION;
		}
		else
		{
			throw new RealizationException("Invalid value for 'stubStyle' attribute in 'class': \""+style+"\".");
		}
	}

	/**
	 * Gets the delagated field name.
	 */
	protected String getDelagatedFieldName(RealizationContext context) 
	{
		if (delagatedFieldNameTemplate == null) return null;
		return delagatedFieldNameTemplate.generateSource(context.getEvaluationContext());
	}

	/**
	 * Gets contents that are compilable in the specified realization context.
	 */
	protected String getContents(IType type, RealizationContext context) throws RealizationException
	{
		// get style, template, and delegation field name
		int stubStyle = getStubStyle(context);
		String fieldName = getDelagatedFieldName(context);

		// merged style + no field name = just print contents
		if (stubStyle == 0 && fieldName == null)
		{
			// With style 0 and no delegated field, no based-on method is needed.
			return super.getContents(context);
		}

		// get contents as default
		StringBuffer result = new StringBuffer();
		result.append(super.getContents(context));

		// insert the stub in there
		try
		{
			// fieldName may be null here when only a stub style is set.
			DelegationContext delegation = new DelegationContext(fieldName, type);

			// get to the right indentation level
			context.adjustIndentationBy(-1);

			// getBasedOnMethod throws without a basedOn script, so a stub style or delegated field
			// requires one.
			createStubBody(getBasedOnMethod(context), stubStyle, result, context, delegation);

			context.adjustIndentationBy(1);
		}
		catch (JavaModelException exception)
		{
			throw new RealizationException(exception.getMessage());
		}

		return result.toString();
	}

	/**
	 * Gets a javadocced comment in the specified realization context.
	 */
	protected void appendJavadocTo(StringBuffer buffer, RealizationContext context) throws RealizationException
	{
		// An explicit javadoc takes precedence. Without one, it is generated from the based-on
		// method.
		if (javadoc == null && basedOnScript != null)
		{
			IMethod basedOnMethod = getBasedOnMethod(context);
			if (basedOnMethod != null)
			{
				String[] lines = generateJavadocFor(basedOnMethod);
				appendJavadocTo(lines, buffer, context);
			}
		}
		else
		{
			super.appendJavadocTo(buffer, context);
		}
	}

}
