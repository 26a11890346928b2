/*
 * Keeps an XML file's primary element inside an "xmlfile" element, plus the file's header when it
 * differs from the default. Loading detaches the imported element's first child element and can
 * merge it with the existing file. It then writes the result as a new document, creating the
 * parent directories. Merging needs both merge on and a declared "merge_key" attribute. Saving
 * reads the file and passes its primary element through trimPrimaryForSave. It leaves that element
 * out when trimming empties it.
 */
package com.lanrivia.assist.eclipse.admin.type;

import com.lanrivia.assist.eclipse.admin.SettingsCategory;
import com.lanrivia.jlib.xml.XMLDocument;
import com.lanrivia.jlib.xml.XMLElement;
import com.lanrivia.jlib.xml.XMLNode;

import java.io.File;
import java.io.FileNotFoundException;

import org.eclipse.core.runtime.IConfigurationElement;

public class XMLFileSettingDescriptor extends FileSettingDescriptor
{
	/**
	 * Attribute name used to pair children of the old and new primary elements; when null, merging
	 * is off.
	 */
	private final String	_mergeKey;
	
	public XMLFileSettingDescriptor(XMLFileSettingType type, SettingsCategory category, IConfigurationElement extension)
	{
		super(type, category, extension);
	
		_mergeKey	= extension.getAttribute("merge_key");
	}
	
	protected boolean loadValueFromElement(XMLElement element)
		throws Exception
	{
		XMLNode[]		elementChildren		= element.getChildren();
		if (elementChildren.length == 0)
		{
			return false;
		}
	
		XMLNode			primaryNode			= elementChildren[0];
		if (!(primaryNode instanceof XMLElement))
		{
			return false;
		}
		XMLElement		primaryElement		= (XMLElement) primaryNode;
		
		XMLDocument		document			= new XMLDocument(element.getValue("header"));
		// The element is detached from the imported tree before it becomes the new document's
		// child.
		element.removeChild(primaryElement);
		expandPrimaryForLoad(primaryElement);
		document.addChild(primaryElement);
		
		File			file				= getFile();
		File			parentDir			= file.getParentFile();
		parentDir.mkdirs();
		document.saveToFile(file);
		
		return true;
	}
	
	protected void expandPrimaryForLoad(XMLElement newPrimaryElement)
		throws Exception
	{
		if (!getMerge() || _mergeKey == null)
		{
			return;
		}
		
		XMLDocument		oldDocument			= null;
		try
		{
			// A missing file ends the merge quietly, and other read errors propagate.
			oldDocument	= XMLDocument.fromFile(getFile());
		}
		catch (FileNotFoundException ex)
		{
			return;
		}
		if (oldDocument == null)
		{
			return;
		}
		
		XMLElement		oldPrimaryElement	= oldDocument.getPrimaryElement();
		if (oldPrimaryElement == null)
		{
			return;
		}
		
		XMLNode[]		oldChildren			= oldPrimaryElement.getChildren();
		for (int i = 0; i < oldChildren.length; i++)
		{
			XMLNode		oldChild			= oldChildren[i];
			String		id					= getMergetKeyValue(oldChild);
			// Old children without a key value, and non-element nodes, are not carried over.
			if (id == null)
			{
				continue;
			}
			
			XMLNode		matchingNode		= null;
			// newChildren is re-read on each pass, so a later old child whose key matches one
			// already moved across is dropped.
			XMLNode[]	newChildren			= newPrimaryElement.getChildren();
			for (int j = 0; j < newChildren.length; j++)
			{
				XMLNode		newChild		= newChildren[j];
				
				if (id.equals(getMergetKeyValue(newChild)))
				{
					matchingNode			= newChild;
					break;
				}
			}
			// Example: with key 'name', old children a and b, and new child a, only b is appended
			// after the new children, while a keeps its imported version.
			if (matchingNode == null)
			{
				oldChild.removeFromParent();
				newPrimaryElement.addChild(oldChild);
			}
		}
	}
		
	protected void saveValueToElement(XMLElement element)
		throws Exception
	{	
		File			file	= getFile();
		if (file.exists())
		{
			XMLDocument	document	= XMLDocument.fromFile(file);
			
			String		header		= document.getHeaderString().trim();
			// Both sides are compared trimmed, so whitespace differences alone do not store a
			// header.
			if (!header.equals(XMLDocument.getDefaultHeaderStringTrimmed()))
			{
				element.setValue("header", header);
			}
			
			XMLElement	primaryElement	= document.getPrimaryElement();
			if (primaryElement != null)
			{
				document.removeChild(primaryElement);
				trimPrimaryForSave(primaryElement);
				// An empty primary element is left out. When only modified values are exported,
				// the base class can then drop the whole setting element.
				if (primaryElement.getChildren().length > 0)
				{
					element.addChild(primaryElement);
				}
			}
		}
	}
		
	/**
	 * Hook that lets subclasses strip children before export; here it does nothing.
	 */
	protected void trimPrimaryForSave(XMLElement primaryElement)
		throws Exception
	{
	}
	
	protected String getTag()
	{
		return "xmlfile";
	}
	
	public String getMergetKey()
	{
		return _mergeKey;
	}
	
	/**
	 * Returns the merge-key attribute of an element child, and null for other node types.
	 */
	public String getMergetKeyValue(XMLNode childNode)
	{
		if (childNode instanceof XMLElement)
		{
			return ((XMLElement) childNode).getValue(_mergeKey);
		}
		else
		{
			return null;
		}
	}
}
