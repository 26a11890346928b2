/*
 * Wraps one XML element that stands for an Ant task and reads and writes its settings directly on
 * that element. The element is the only state, so every setter changes the shared tree at once.
 * Nested file sets are kept as child elements handled through FileSetAntModel, and the result file
 * is stored as a path string.
 */
package com.lanrivia.assist.eclipse.analysis.ui.ant.model;

import com.lanrivia.jlib.util.JLibUtils;
import com.lanrivia.jlib.xml.XMLElement;
import com.lanrivia.jlib.xml.XMLNode;

import java.io.File;
import java.util.Arrays;

public abstract class AbstractAdvisorAntModel
{
	
	protected final XMLElement _element;
	
	protected static final String RESULT_FILE_TAG = "resultFile";
	protected static final String RESULT_FORMAT_TAG = "resultFormat";


	public AbstractAdvisorAntModel(XMLElement element)
	{
		JLibUtils.checkParameter("element", element != null);
		
		_element = element;
	}
	
	
	public FileSetAntModel[] getFilesets()
	{
		return FileSetAntModel.fromXML(_element);
	}
	
	
	public void setFilesets(FileSetAntModel[] filesets)
	{
		JLibUtils.checkParameterArrayNoNulls("filesets", filesets);

		// Remove old fileset nodes before adding new ones 
		FileSetAntModel[] oldFileSets = getFilesets();
		// All existing fileset children are removed first, so repeated calls replace the file sets
		// rather than add to them.
		for (int oldIndex = oldFileSets.length; --oldIndex >= 0;)
		{
			oldFileSets[oldIndex].getNode().removeFromParent();
		}
		
		// Sort the filesets by directory for consistant output
		FileSetAntModel[] newFileSets = new FileSetAntModel[filesets.length];
		// The sort runs on a copy, so the caller's array keeps its original order.
		System.arraycopy(filesets, 0, newFileSets, 0, filesets.length);
		Arrays.sort(newFileSets, FileSetAntModel.SORT_BY_DIR);

		// Add new fileset nodes to the parent
		for (int newIndex = newFileSets.length; --newIndex >= 0;)
		{
			_element.addChild(newFileSets[newIndex].getNode());
		}
	}

	
	public File getResultFile()
	{
		String pathname = _element.getValue(RESULT_FILE_TAG);
		// A missing or empty path both read back as null.
		if (pathname == null || pathname.length() == 0)
			return null;
		
		return new File(pathname);
	}
	
	
	public void setResultFile(File resultFile)
	{
		_element.setValue(RESULT_FILE_TAG, (resultFile != null) ? resultFile.getPath() : null);
	}
	
	
	public XMLNode getNode()
	{
		return _element;
	}

	
}
