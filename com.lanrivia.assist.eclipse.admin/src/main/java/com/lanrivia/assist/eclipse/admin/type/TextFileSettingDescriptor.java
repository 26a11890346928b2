/*
 * Keeps a whole text file as the character data of a "textfile" element. On load, the element's
 * first child must be character data, which replaces the file. Any other shape reports no value,
 * and the base class then decides whether to delete the file. On save, an existing file is read
 * fully into one character-data child, and a missing file adds nothing.
 */
package com.lanrivia.assist.eclipse.admin.type;

import com.lanrivia.assist.eclipse.admin.SettingsCategory;
import com.lanrivia.eclipse.debug.Logger;
import com.lanrivia.jlib.xml.XMLCharData;
import com.lanrivia.jlib.xml.XMLElement;
import com.lanrivia.jlib.xml.XMLNode;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import org.eclipse.core.runtime.IConfigurationElement;

public class TextFileSettingDescriptor extends FileSettingDescriptor
{
	public TextFileSettingDescriptor(TextFileSettingType type, SettingsCategory category, IConfigurationElement extension)
	{
		super(type, category, extension);
	}
	
	protected boolean loadValueFromElement(XMLElement element)
		throws Exception
	{
		XMLNode[]		elementChildren		= element.getChildren();
		if (elementChildren.length == 0)
		{
			return false;
		}
	
		XMLNode			charDataNode		= elementChildren[0];
		// Only the first child is examined; later children are ignored.
		if (!(charDataNode instanceof XMLCharData))
		{
			return false;
		}
		XMLCharData		charData			= (XMLCharData) charDataNode;
		
		File			file				= getFile();
		if (file.exists())
		{
			file.delete();
		}
		
		// FileWriter here and FileReader on save both use the platform default encoding.
		FileWriter		writer				= new FileWriter(file);
		try
		{
			writer.write(charData.getData());
		}
		finally
		{
			try
			{
				// A failure on close is logged rather than thrown, so it cannot replace an
				// exception from the write.
				writer.close();
			}
			catch (IOException ex)
			{
				Logger.log(ex);
			}
		}
		
		return true;
	}
		
	protected void saveValueToElement(XMLElement element)
		throws Exception
	{
		File	file	= getFile();
		if (file.exists())
		{
			FileReader	fileReader	= new FileReader(file);
			try
			{
				// The buffer is sized from the file's byte length. Reading stops at end of stream
				// or when the buffer is full, and only the first total chars are kept.
				char[]	charData	= new char[(int) file.length()];
				int		total		= 0;
				int		count;
				while (total < charData.length && (count = fileReader.read(charData, total, charData.length - total)) > 0)
				{
					total += count;
				}
				element.addChild(new XMLCharData(new String(charData, 0, total)));
			}
			finally
			{
				try
				{
					fileReader.close();
				}
				catch (IOException ex)
				{
					Logger.log(ex);
				}
			}
		}
	}
	
	protected String getTag()
	{
		return "textfile";
	}
}
