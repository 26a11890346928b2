package com.lanrivia.assist.eclipse.analysis.audit.core;

import com.lanrivia.assist.eclipse.analysis.audit.resolution.AuditViolationResolution;
import com.lanrivia.eclipse.debug.Logger;

import java.text.MessageFormat;
import java.util.ArrayList;

/**
 * Defines the descriptor for an AuditViolation.  Each AuditRule may
 * define one or more AuditViolation types and that information is
 * contained by instances of this class.
 *
 * <P><a href='AuditManager.html'>AuditManager</a>
 *	  <a href='AuditRuleDescriptor.html'>RuleDescriptor</a>
 *	  <a href='AuditViolation.html'>Violation</a>
 *	  <a href='ViolationResolution.html'>ViolationResolution</a></P>
 */
public class AuditViolationDescriptor
{
	private String identifier;
	private String description;
	private String explanation;
	/**
	 * Holds the registered resolution descriptors in insertion order. getResolutions builds its
	 * instances from this list.
	 */
	private ArrayList resolutionDescriptors = new ArrayList();
	/**
	 * Built on the first getResolutions call and then kept. Descriptors added after that call do
	 * not appear in it.
	 */
	private AuditViolationResolution[] resolutions;

/**
 * Gets the unique identifier associated with this descriptor.
 *
 *@return The identifier.
 */
	public String getIdentifier()
	{
		return identifier;
	}

/**
 * Sets the unique identifier.
 *
 *@param identifier The new identifier.
 */
	public void setIdentifier(String identifier)
	{
		this.identifier = identifier;
	}

/**
 * Gets the description of the audit violation.
 *
 *@return The description.
 */
	public String getDescription()
	{
		if (description == null)
		{
			return "Unknown problem";
		}

		return description;
	}

/**
 * Gets the description of the audit violation.
 *
 * The incoming parameters are merged into the result.
 *
 *@return The description.
 */
	public String getDescription(Object[] parameters)
	{
		// An empty array returns the text unformatted, so MessageFormat quoting such as doubled
		// apostrophes stays as written.
		if (parameters.length == 0)
		{
			return getDescription();
		}

		// Any failure while formatting, including a malformed pattern, is logged and the
		// unformatted description is returned.
		try
		{
			final MessageFormat message = new MessageFormat(getDescription());

			return message.format(parameters);
		}
		catch (Throwable exception)
		{
			Logger.log(new StringBuffer("Cannot get description for ")
				.append(getIdentifier())
				.append(". description = ").append(getDescription())
				.toString(),
				exception);
			return getDescription();
		}
	}

/**
 * Sets the description to be used for any instances of audit
 * violations.
 *
 *@param description The new description.
 */
	public void setDescription(String description)
	{
		this.description = description;
	}

/**
 * Gets the explanation of the audit violation.
 *
 * If the violation did not supply an explanation, this returns
 * the description.
 *
 *@return The explanation.
 */
	public String getExplanation()
	{
		if (explanation == null)
		{
			return getDescription();
		}

		return explanation;
	}

/**
 * Gets the explanation of the audit violation.
 *
 * If the violation did not supply an explanation, this returns
 * the description.
 *
 * The incoming parameters are merged into the result.
 *
 *@return The explanation.
 */
	public String getExplanation(Object[] parameters)
	{
		// There is no empty-array shortcut here, so MessageFormat quoting always applies to the
		// explanation. Only an IllegalArgumentException falls back to the raw text.
		try
		{
			final MessageFormat message = new MessageFormat(getExplanation());

			return message.format(parameters);
		}
		catch (IllegalArgumentException exception)
		{
			return getExplanation();
		}
	}

/**
 * Sets the explanation to be used for any instances of audit
 * violations.
 *
 *@param explanation The new explanation.
 */
	public void setExplanation(String explanation)
	{
		this.explanation = explanation;
	}

/**
 * Adds a resolution descriptor for this violation.
 *
 *@param descriptor The resolution descriptor to add.
 */
	public void addResolutionDescriptor(AuditViolationResolutionDescriptor descriptor)
	{
		resolutionDescriptors.add(descriptor);
	}

/**
 *@return How many resolution descriptors there are.
 */
	public int getResolutionDescriptorCount()
	{
		return resolutionDescriptors.size();
	}

/**
 * Gets the resolution descriptors for this violation.
 *
 *@return The resolution descriptors.
 */
	public AuditViolationResolutionDescriptor[] getResolutionDescriptors()
	{
		return	(AuditViolationResolutionDescriptor[])resolutionDescriptors.toArray(new AuditViolationResolutionDescriptor[resolutionDescriptors.size()]);
	}

/**
 * Determines whether or not this violation has any
 * associated resolutions.
 *
 *@return Whether or not this violation has any associated resolutions
 */
	public boolean hasResolutions()
	{
		if (resolutionDescriptors.size() > 0)
		{
			return true;
		}

		return false;
	}

/**
 * Gets an array of instances of the resolutions registered for this
 * violation's id.  The instances are created once and cached.
 *
 *@return The resolution instances.
 */
	public AuditViolationResolution[] getResolutions()
	{
		// Descriptors whose createResolution returns null are skipped, so this array can be
		// shorter than getResolutionDescriptorCount.
		if (resolutions == null)
		{
			final int count = resolutionDescriptors.size();
			final ArrayList resolutionList = new ArrayList(count);

			for (int index = 0; index < count; ++index)
			{
				final AuditViolationResolution resolution
					=	((AuditViolationResolutionDescriptor)resolutionDescriptors.get(index)).createResolution();

				if (resolution != null)
				{
					resolutionList.add(resolution);
				}
			}

			resolutions = (AuditViolationResolution[])resolutionList.toArray(new AuditViolationResolution[resolutionList.size()]);
		}

		return resolutions;
	}

/**
 * Determines whether a violation has one and only one
 * auto-applicable resolution.
 *
 *@return Whether there is one and only one auto-applicable
 *		violation resolution.
 */
	public boolean getCanBeAutoResolved()
	{
		int count = 0;
		final AuditViolationResolutionDescriptor[] resolutions = getResolutionDescriptors();

		for (int index = 0; index < resolutions.length; ++index)
		{
			if (resolutions[index].getCanBeAutoApplied())
			{
				++count;
			}
		}

		// Exactly one auto-applicable descriptor is required; none, or two or more, both give
		// false.
		if (count == 1)
		{
			return true;
		}

		return false;
	}

/**
 * Calculates and returns the number of parameters needed to satisfy the description
 * and explanation.
 *
 *@return The number of expected parameters.
 */
	public int getExpectedParameterCount()
	{
		// Loop through description and explanation to find the parameters.
		int maxIndex = getMaxParameterIndex(description);

		maxIndex = Math.max(maxIndex, getMaxParameterIndex(explanation));

		// Highest index plus one: "{0} of {2}" needs 3 parameters, and text without placeholders
		// needs 0.
		return maxIndex + 1;
	}

	/**
	 * Reads only the single character after each '{' as a decimal digit. A non-digit gives -1 and
	 * leaves the maximum unchanged, and null text gives -1.
	 */
	private int getMaxParameterIndex(String string)
	{
		int maxIndex = -1;

		if (string == null)
		{
			return maxIndex;
		}

		int index = string.indexOf('{');

		while (index >= 0 && index + 1 < string.length())
		{
			maxIndex = Math.max(maxIndex, Character.digit(string.charAt(index + 1), 10));

			index = string.indexOf('{', index + 1);
		}

		return maxIndex;
	}
}
