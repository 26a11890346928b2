package com.lanrivia.assist.eclipse.ant.task;

import com.lanrivia.assist.eclipse.core.ant.data.CharDataList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.TreeSet;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.eclipse.core.runtime.Platform;

/**
 * Task to load a set of classes from various plugins
 */
public class LoadClassAntTask extends AbstractBuildAntTask 
{
	private final ClassList _classList = new ClassList();
	/**
	 * A set, so a class name listed twice is loaded and counted only once.
	 */
	private final Collection _classNames = new HashSet();
	private boolean _ignoreMissingClasses = true;

	public LoadClassAntTask() 
	{
	}
	
	/**
	 * @param value true to ignore classes that can't be loaded
	 */
	public void setIgnoreMissingClasses(boolean value) 
	{
		_ignoreMissingClasses = value;
  }

	/**
	 * Handles text data
	 */	
	public void addText(String text) 
	{
		_classList.addText(text);
	}

	/**
	 * Collects the class names given as the task's text content
	 */
	private class ClassList extends CharDataList 
	{
		protected void decodeLine(String line) 
		{
			// Each line of text content becomes one class name.
			_classNames.add(line);
		}

		protected Collection encodeLines() 
		{
			return new TreeSet (_classNames);
		}

		public String getTagName() 
		{
			// This list is only read from text content and never written as a tag, so asking for
			// its tag name fails.
			throw new UnsupportedOperationException();
		}
  }
	
	/**
	 * Execute the task
	 */
	protected void executeOperation()
		throws BuildException 
	{
		log (getTaskName() + " - " + _classNames.size() + " classes to load");

		Collection loadedClasses = new ArrayList();
		// Names are loaded in sorted order, so the log looks the same on every run.
		Iterator iter = new TreeSet (_classNames).iterator();
		while (iter.hasNext()) 
		{
			String eachClassName = (String)iter.next();
			try 
			{
				loadClass (eachClassName);
				loadedClasses.add (eachClassName);
				logAttribute ("loaded class", eachClassName);
			} 
			catch (Exception e) 
			{
				log ("\tCould not load class: " + eachClassName, Project.MSG_ERR);
			}
			catch (LinkageError e) 
			{
				log ("\tCould not load class: " + eachClassName, Project.MSG_ERR);
			}
		}

		// report
		if (loadedClasses.size() == _classNames.size()) 
		{
			log ("\tAll classes successfully loaded", Project.MSG_VERBOSE);
		}
		else 
		{
			int count = _classNames.size() - loadedClasses.size();
			String msg = "Failed to load " + count + " classes";
			log ("\t" + msg, Project.MSG_ERR);
			// Failures only fail the build when ignoreMissingClasses is false. By default they are
			// just logged.
			if (! _ignoreMissingClasses) 
				throw new BuildException (msg);
		}
	}
	
	/**
	 * Loads a class
	 * 
	 * @param pluginIdAndClassName	Either a fully qualified class name or "pluginId-className"
	 * @throws Exception			Thrown if an error occurs
	 */
	private void loadClass (String pluginIdAndClassName)
		throws Exception
	{
		// The name is split at the first '-'. For example "org.x.core - org.x.Foo" loads
		// "org.x.Foo" from bundle "org.x.core", and a name with no '-' is loaded with
		// Class.forName.
		int index = pluginIdAndClassName.indexOf('-');
		if (index == -1) 
		{
			Class.forName (pluginIdAndClassName);
		} 
		else 
		{
			String pluginId = pluginIdAndClassName.substring(0, index).trim();
			String className = pluginIdAndClassName.substring(index + 1).trim();
			// An unknown plugin id gives a null bundle, and the exception this causes is counted
			// as a failure by executeOperation.
			Platform.getBundle (pluginId).loadClass (className);
		}
	}
}
