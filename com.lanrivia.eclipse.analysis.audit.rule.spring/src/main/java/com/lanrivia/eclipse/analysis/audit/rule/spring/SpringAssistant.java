package com.lanrivia.eclipse.analysis.audit.rule.spring;

import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisAssistant;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.util.XMLUtilities;
import com.lanrivia.eclipse.debug.Logger;
import com.lanrivia.jlib.xml.XMLException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Used by Spring audit rules to compute the list of classes referenced
 * by the Spring configuration files in a project.
 *
 */
public class SpringAssistant implements AnalysisAssistant
{
	private AnalysisContext analysisContext;
	private AnalysisTarget target;
	/**
	 * Distinct bean class names for the current target; null until first requested and cleared
	 * after each target.
	 */
	private List beans;

	/**
	 * Returns the analysis context.
	 */
	public AnalysisContext getContext()
	{
		return analysisContext;
	}
	
	/**
	 * Sets the analysis context.
	 */
	public void setContext(AnalysisContext analysisContext)
	{
		this.analysisContext = analysisContext;
	}

	/**
	 * Returns the list of classes referenced by Spring configuration files.
	 * @return The list of classes referenced by Spring configuration files.
	 */
	public List getBeans()
	{
		// Computed lazily, so aboutToAnalyzeTarget must have set the target before the first call.
		if(beans == null)
		{
			computeBeans();
		}
		return beans;
	}

	/**
	 * @see com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisAssistant#aboutToAnalyzeTarget(com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget)
	 */
	public void aboutToAnalyzeTarget(AnalysisTarget target)
	{
		this.target = target;
	}

	/**
	 * @see com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisAssistant#finishedAnalyzingTarget()
	 */
	public void finishedAnalyzingTarget()
	{
		// Cleared so that the next target rereads its configuration files.
		beans = null;
		target = null;
	}

	/**
	 * @see com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisAssistant#analysisEnded()
	 */
	public void analysisEnded()
	{
	}
	
	/**
	 * Parses the Spring configuration files and accumulates a list of classes.
	 */
	private void computeBeans()
	{
		beans = new ArrayList();
		// Only XML files directly in war/WEB-INF are read; subfolders are not searched, and a
		// missing folder gives an empty list.
		IFolder folder = target.getResource().getProject().getFolder("war/WEB-INF");
		if(!folder.exists())
		{
			return;
		}
		IResource[] members;
		try
		{
			members = folder.members();
		}
		catch (CoreException e)
		{
			// On failure the list stays empty rather than failing the analysis.
			Logger.log("Could not access members of " + folder.getProjectRelativePath().toOSString(), e);
			return;
		}
		for(int index = 0; index < members.length; index++)
		{
			if(members[index] instanceof IFile)
			{
				IFile file = (IFile) members[index];
				if("xml".equals(file.getFileExtension()))
				{
					parse(file);
				}
			}
		}
	}
	
	/**
	 * Parses a Spring configuration file and accumulates a list of classes.
	 */
	private void parse(IFile springFile)
	{
		if(!springFile.exists())
		{
			return;
		}
		File file = new File(springFile.getLocation().toOSString());
		try
		{
			Document document = XMLUtilities.parseDocument(file);
			// Normalizing merges adjacent text nodes; getElementsByTagName finds bean elements at
			// any depth.
			document.getDocumentElement().normalize();
			NodeList nodes = document.getElementsByTagName("bean");
			for(int index = 0; index < nodes.getLength(); index++)
			{
				Element beanElement = (Element) nodes.item(index);
				String className = beanElement.getAttribute("class");
				// Keeps the list free of duplicates when several files name the same class.
				if(!beans.contains(className))
				{
					beans.add(className);
				}
			}
		}
		catch (XMLException e)
		{
			// A file that fails to parse is skipped; classes already gathered from other files are
			// kept.
			Logger.log("Could not parse file " + springFile.getProjectRelativePath().toOSString(), e);
		}
	}
}
