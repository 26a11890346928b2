/*
 * Describes one parser helper extension by identifier, name, helper class name and configuration
 * element. createHelper builds the helper from the element's "class" attribute and links the
 * helper back to this descriptor. When that fails, the details are logged once per descriptor and
 * null is returned.
 */
package com.lanrivia.assist.eclipse.junit.generation.parser;

import com.lanrivia.assist.eclipse.core.util.PrintStringWriter;
import com.lanrivia.eclipse.debug.Logger;

import java.util.HashSet;

import org.eclipse.core.runtime.IConfigurationElement;

public class TargetTypeParserHelperDescriptor
{
	private IConfigurationElement configurationElement;
	private String             identifier;
	private String             name;
	private String             helperClassName;

	/**
	 * Shared by every descriptor; the class keeps Object's equals, so membership is by descriptor
	 * identity.
	 */
	private static final HashSet FailedSet = new HashSet();

	public final static String CLASS_ATTRIBUTE_TAG = "class";

	public IConfigurationElement getConfigurationElement()
	{
		return this.configurationElement;
	}

	public void setConfigurationElement( IConfigurationElement element )
	{
		this.configurationElement = element;
	}

	public String getIdentifier()
	{
		return this.identifier;
	}

	public void setIdentifier( String newIdentifier )
	{
		this.identifier = newIdentifier;
	}

	public String getName()
	{
		return this.name;
	}

	public void setName( String newName )
	{
		this.name = newName;
	}

	public String getHelperClassName()
	{
		return this.helperClassName;
	}

	public void setHelperClassName( String className )
	{
		this.helperClassName = className;
	}

	/**
	 * Each call creates a fresh helper instance; callers must handle null.
	 */
	public TargetTypeParserHelper createHelper( )
	{
		try
		{
			// A missing element or an extension of the wrong class throws, and the Throwable catch
			// turns that into the logged-once null result.
			TargetTypeParserHelper helper = (TargetTypeParserHelper) this.configurationElement.createExecutableExtension( CLASS_ATTRIBUTE_TAG );
			helper.setDescriptor( this );
			return helper;
		}
		catch ( Throwable exception )
		{
			// Log each failing descriptor only once
			if ( !FailedSet.contains( this ) )
			{
				FailedSet.add( this );

				PrintStringWriter writer = new PrintStringWriter();
				writer.print       ( "Failed to instantiate target type parser helper: ");
				writer.println     ( this.helperClassName );
				writer.println();
				writer.println     ( "Descriptor contains:" );
				writer.print       ( "   id = " );
				writer.println     ( this.identifier );
				writer.print       ( "   name = " );
				writer.println     ( this.name );
				writer.print       ( "   helperClassName = " );
				writer.println     ( this.helperClassName );
				
				Logger.log( writer.toString(), exception );
			}
			return null;
		}
	}
}
