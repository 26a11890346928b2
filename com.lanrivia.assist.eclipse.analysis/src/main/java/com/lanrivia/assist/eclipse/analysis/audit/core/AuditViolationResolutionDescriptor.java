package com.lanrivia.assist.eclipse.analysis.audit.core;

import com.lanrivia.assist.eclipse.analysis.audit.resolution.AuditViolationResolution;
import com.lanrivia.assist.eclipse.analysis.audit.resolution.RecommendationResolution;
import com.lanrivia.eclipse.debug.Logger;

import java.text.MessageFormat;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Describes one potential resolution of an audit violation.  If there
 * exists exactly one such resolution, then that may be set as a
 * preference and performed any time an instance of that audit violation
 * occurs.
 *
 * <P><a href='AuditManager.html'>AuditManager</a>
 *	  <a href='AuditViolation.html'>AuditViolation</a>
 *	  <a href='ViolationResolution.html'>ViolationResolution</a></P>
 */
public class AuditViolationResolutionDescriptor
{
	private String identifier;	//Must be unique within domain of an audit violation descriptor
	private String name;
	private String description;
	private String violationIdentifier;
	private boolean isAppropriateForMultipleViolations;
	/**
	 * Descriptors with this flag set count toward getCanBeAutoResolved, which requires exactly one
	 * of them per violation descriptor.
	 */
	private boolean canBeAutoApplied;
	private String resolutionClassName;
	private IConfigurationElement configurationElement;

/**
 * Gets the resolution's unique identifier.  This must be unique within
 * the domain of any audit violation descriptor.
 *
 *@return The resolution's unique identifier.
 */
	public String getIdentifier()
	{
		return identifier;
	}

/**
 * Sets the resolution's unique identifier.  This must be unique within
 * the domain of any audit violation descriptor.
 *
 *@param identifier The resolution's unique identifier.
 */
	public void setIdentifier(String identifier)
	{
		this.identifier = identifier;
	}

/**
 * Gets the short name of the resolution.  The short name is appropriate for
 * quick-fix operations like dynamic menu item or property dialog entries
 * used to set the auto-application preference.
 *
 *@return The name of the resolution.
 */
	public String getName()
	{
		return name;
	}

/**
 * Gets the short name of the resolution.  The short name is appropriate for
 * quick-fix operations like dynamic menu item or property dialog entries
 * used to set the auto-application preference or for tree
 * viewer or list box use.  The parameters are used
 * in a <code>java.text.MessageFormat</code> instance such that the
 * name parameters are substituted into the placeholder positions of the
 * string.
 *
 * Args are specified as just a number enclosed in squiggleigies:
 *<pre>	<naming_rule_name value='Class {0} is bad.'/></pre>
 *
 *@return The name of the resolution.
 *		<P><see cref='ViolationResolution#getName'/></P>
 */
	public String getName(Object[] parameters)
	{
		// This has no fallback: a malformed pattern throws IllegalArgumentException to the caller.
		// A placeholder beyond the supplied array, such as "{1}" with a single parameter, stays as
		// literal text.
		final MessageFormat message = new MessageFormat(getName());

		return message.format(parameters);
	}

/**
 * Sets the short name of the resolution.  The short name is appropriate for
 * quick-fix operations like dynamic menu item or property dialog entries
 * used to set the auto-application preference.  It may contain
 * <code>java.text.MessageFormat</code> placeholders.
 *
 * Args are specified as just a number enclosed in squiggleigies:
 *<pre>	<naming_rule_name value='Class {0} is bad.'/></pre>
 *
 *@param name The new name of the resolution.
 */
	public void setName(String name)
	{
		this.name = name;
	}

/**
 * Gets the description that explains in technical terms what
 * this resolution changes about its associated audit violation.
 *
 *@return The description of the action performed by this resolution.
 */
	public String getDescription()
	{
		if (description == null)
		{
			// Same fallback text as the violation descriptor. getDescription(Object[]) formats
			// this fallback too.
			return "Unknown problem";
		}

		return description;
	}

/**
 * Gets the description that explains in technical terms what
 * this resolution changes about its associated audit violation.
 *
 * The parameters passed in are used in a <code>java.text.MessageFormat</code>
 * instance such that the description parameters are substituted
 * into the placeholder positions of the string.
 *
 *@return The description of the action performed by this resolution.
 *
 *		<P><see cref='ViolationResolution#getDescription'/>
 *		   <see cref='ResolutionDescriptor#getDescription'/>	</P>
 */
	public String getDescription(Object[] parameters)
	{
		// Formatting always runs, even with an empty array, and nothing is caught. Quoting rules
		// therefore always apply, and a malformed pattern reaches the caller as an
		// IllegalArgumentException.
		final MessageFormat message = new MessageFormat(getDescription());

		return message.format(parameters);
	}

/**
 * Sets the description that explains in technical terms what
 * this resolution changes about its associated audit violation.
 *
 *@param description The description of the action performed by this resolution.
 */
	public void setDescription(String description)
	{
		this.description = description;
	}

/**
 * Gets the unique identifier of the grouping of identical violations
 * to which this resolution may be applied.
 *
 *@return The unique id for a type of violation.
 */
	public String getViolationIdentifier()
	{
		return violationIdentifier;
	}

/**
 * Sets the unique identifier of the grouping of identical violations
 * to which this resolution may be applied.
 *
 *@param violationIdentifier The unique id for a type of violation.
 *
 *	<P><see cref='ViolationResolution#isAppropriateForMultipleViolations'/>
 *	   <see cref='setAppropriateForMultipleViolations'/>
 *	</P>
 */
	public void setViolationIdentifier(String violationIdentifier)
	{
		this.violationIdentifier = violationIdentifier;
	}


/**
 * Gets whether violations of the same type may be grouped together
 * for resolution.
 *
 *@return Whether or not violations of the same type may be grouped together for resolution.
 */
	public boolean isAppropriateForMultipleViolations()
	{
		return isAppropriateForMultipleViolations;
	}

/**
 * Sets whether violations of the same type may be grouped together
 * for resolution.
 *
 *@param appropriatePredicate Whether or not violations of the same type may be grouped together for resolution.
 */
	public void setAppropriateForMultipleViolations(boolean appropriatePredicate)
	{
		isAppropriateForMultipleViolations = appropriatePredicate;
	}

/**
 * Gets whether this resolution should be considered for auto-application
 * any time a violation it is appropriate for is added during an
 * audit run.
 *
 *@return Whether a violation can be auto applied if the resolution is the only one that can be applied to the violation.
 */
	public boolean getCanBeAutoApplied()
	{
		return canBeAutoApplied;
	}

/**
 * Sets whether this resolution should be considered for auto-application
 * any time a violation it is appropriate for is added during an
 * audit run.
 *
 *@param autoAppliable Whether a violation can be auto applied if the resolution is the only one that can be applied to the violation.
 */
	public void setCanBeAutoApplied(boolean autoAppliable)
	{
		canBeAutoApplied = autoAppliable;
	}

/**
 * Gets the class name corresponding to the
 * class implementing the ViolationResolution interface (or
 * <see cref='RecommendationResolution'/>)
 *
 *@return The class name.
 */
	public String getResolutionClassName()
	{
		return resolutionClassName;
	}

/**
 * Sets the class name corresponding to the
 * class implementing the ViolationResolution interface ( or
 * <see cref='RecommendationResolution'/>)
 *
 * When no class name is set, a RecommendationResolution is created;
 * otherwise the "class" attribute of the configuration element is instantiated.
 *
 *@param className The class name.
 */
	public void setResolutionClassName(String className)
	{
		this.resolutionClassName = className;
	}

/**
 * Gets the IConfiguration element that constructed and loaded this
 * descriptor.
 *
 *@return The IConfigurationElement instance corresponding to this descriptor.
 */
	public IConfigurationElement getConfigurationElement()
	{
		return configurationElement;
	}

/**
 * Sets the IConfigurationElement that corresponds to this descriptor.
 *
 *@param configurationElement The IConfigurationElement instance to associate with this descriptor.
 */
	public void setConfigurationElement(IConfigurationElement configurationElement)
	{
		this.configurationElement = configurationElement;
	}

/**
 *@return An Instance of the modifier corresponding to this descriptor or null.
 */
	public AuditViolationResolution createResolution()
	{
		final AuditViolationResolution instance;

		try
		{
			// The class name only selects the branch; its value is never used to load anything.
			// When it is non-null, the "class" attribute of configurationElement is instantiated,
			// so that element must be set.
			if (resolutionClassName == null)
			{
				instance = new RecommendationResolution();
			}
			else
			{
				instance = (AuditViolationResolution)configurationElement.createExecutableExtension("class");
			}

			// The instance is bound to this descriptor before it is returned, so it can read its
			// name, description and flags from here.
			instance.setDescriptor(this);

			return instance;
		}
		catch (CoreException exception)
		{
			// A CoreException from instantiation is logged and null is returned. The violation
			// descriptor's getResolutions skips such nulls.
			Logger.log("Failed to instantiate resolution: " + getResolutionClassName(), exception);
		}

		return null;
	}
}
