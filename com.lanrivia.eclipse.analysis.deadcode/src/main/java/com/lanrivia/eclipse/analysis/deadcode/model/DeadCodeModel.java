/*
 * Reads and writes each project's dead-code entry-point configuration as an XML file in a folder
 * of that project, through one shared instance. Reading parses the file and passes its root
 * element to DeadCodeEntryPointsConfiguration.load. If the file is missing, or one of the caught
 * I/O, resource or XML errors occurs, reading returns a default configuration that includes main
 * and XML entry points. Writing serializes the configuration through store into memory, then
 * creates or replaces the file. The combined form reads each given project in turn and merges the
 * results into one configuration.
 */
package com.lanrivia.eclipse.analysis.deadcode.model;

import com.lanrivia.assist.eclipse.analysis.util.XMLWriter;
import com.lanrivia.eclipse.analysis.deadcode.DeadCodeEntryPointsConfiguration;
import com.lanrivia.eclipse.debug.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.IJavaProject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class DeadCodeModel
{
	/**
	 * Holder idiom: INSTANCE is built on the first call to instance(), and the JVM's class
	 * initialization makes that creation happen once.
	 */
	private static class InstanceHolder
	{
		public static final DeadCodeModel INSTANCE = new DeadCodeModel();
	}

	public static DeadCodeModel instance()
	{
		return InstanceHolder.INSTANCE;
	}

	private static final String CODE_PRO_FOLDER = ".codepro";
	private static final String FILE_NAME = "deadCodeEntryPoints.xml";

	DeadCodeModel()
	{
	}

	public DeadCodeEntryPointsConfiguration getEntryPointsConfiguration(IProject project)
	{
		IFolder folder = project.getFolder(CODE_PRO_FOLDER);
		IFile file = folder.getFile(FILE_NAME);
		if (file.exists())
		{
			// Declared outside the try so the finally block can close whatever stream was opened.
			InputStream in = null;
			try
			{
				in = file.getContents(true);
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				// Do not resolve external entities or DTDs from the project file
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				factory.setExpandEntityReferences(false);
				DocumentBuilder builder = factory.newDocumentBuilder();
				Document document = builder.parse(in);
				// Merges adjacent text nodes so load sees each text value as a single node.
				document.getDocumentElement().normalize();
				Element root = document.getDocumentElement();

				DeadCodeEntryPointsConfiguration configuration = new DeadCodeEntryPointsConfiguration();
				configuration.load(root);

				// Returning inside the try still runs the finally block, so the stream is closed
				// on success too.
				return configuration;
			}
			catch (CoreException e)
			{
				// Each caught failure is only logged and falls through to the defaults below, so
				// an unreadable file acts like an absent one.
				Logger.log(e);
			}
			catch (IOException e)
			{
				Logger.log(e);
			}
			catch (ParserConfigurationException e)
			{
				Logger.log(e);
			}
			catch (FactoryConfigurationError e)
			{
				Logger.log(e);
			}
			catch (SAXException e)
			{
				Logger.log(e);
			}
			finally
			{
				if (in != null)
				{
					try
					{
						in.close();
					}
					catch (IOException e)
					{
						Logger.log(e);
					}
				}
			}
		}

		// Default returned when no configuration could be read from the project.
		DeadCodeEntryPointsConfiguration defaultConfig = new DeadCodeEntryPointsConfiguration();
		defaultConfig.setIncludeMain(true);
		defaultConfig.setIncludeXml(true);
		return defaultConfig;
	}

	public void setEntryPointsConfiguration(IProject project,
			DeadCodeEntryPointsConfiguration configuration)
	{
		IFolder folder = project.getFolder(CODE_PRO_FOLDER);
		IFile file = folder.getFile(FILE_NAME);
		try
		{
			if (!folder.exists())
			{
				// Creates the folder before the file, since the file's create call below needs its
				// parent to exist.
				folder.create(true, true, null);
			}

			// Serializes fully into memory first, so the file is written in a single call.
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			XMLWriter xwriter = new XMLWriter(new PrintWriter(out));

			// Write the header
			xwriter.writeFileHeader("Code Pro"); //$NON-NLS-1$

			configuration.store(xwriter);

			// Closing flushes the PrintWriter, so the buffer holds every byte before toByteArray
			// is called.
			xwriter.close();

			if (file.exists())
			{
				// Replaces an existing file's contents without keeping local history.
				file.setContents(new ByteArrayInputStream(out.toByteArray()), true, false, null);
			}
			else
			{
				file.create(new ByteArrayInputStream(out.toByteArray()), true, null);
			}
		}
		catch (CoreException e)
		{
			Logger.log(e);
		}
		catch (IOException e)
		{
			Logger.log(e);
		}
	}

	public DeadCodeEntryPointsConfiguration getCombinedEntryPointsConfiguration(IJavaProject[] javaProjects)
	{
		DeadCodeEntryPointsConfiguration result = new DeadCodeEntryPointsConfiguration();
		for(int i = 0; i < javaProjects.length; i++)
		{
			// A project without its own file contributes the default configuration here, because
			// getEntryPointsConfiguration never returns null.
			DeadCodeEntryPointsConfiguration subconfig = getEntryPointsConfiguration(javaProjects[i].getProject());
			result.addAll(subconfig);
		}
		return result;
	}
}
