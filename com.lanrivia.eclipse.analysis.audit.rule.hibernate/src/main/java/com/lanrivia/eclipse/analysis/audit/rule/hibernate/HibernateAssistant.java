/*
 * Reads the project's /WEB-INF/hibernate.cfg.xml for the current target and parses each mapping
 * resource listed under session-factory. For every mapped class it records the name of the class's
 * id property and the names of its property elements. Either getter builds both maps on first
 * request, and they are kept until finishedAnalyzingTarget clears them, so aboutToAnalyzeTarget
 * must come first. With no target set, the getters return empty maps.
 */
package com.lanrivia.eclipse.analysis.audit.rule.hibernate;

import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisAssistant;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.util.XMLUtilities;
import com.lanrivia.eclipse.debug.Logger;
import com.lanrivia.jlib.xml.XMLException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class HibernateAssistant
	implements AnalysisAssistant
{
	private AnalysisContext analysisContext;
	private  AnalysisTarget target;
	/**
	 * Maps a class name to the name attribute of the first id element under its class element;
	 * classes without an id element get no entry.
	 */
	private HashMap mappedResourcesIds;
	/**
	 * Maps a class name to an ArrayList of the name attributes of its property elements, in
	 * document order, or an empty list if there are none.
	 */
	private HashMap persistentFields;
	
	private static final String WEB_INF_HIBERNATE_CFG_XML = "/WEB-INF/hibernate.cfg.xml"; 	
	
	public AnalysisContext getContext()
	{
		return analysisContext;
	}

	public void setContext( AnalysisContext context )
	{
		analysisContext = context;
	}

	public HashMap getMappedResourcesIds()
	{
		// computeMappedResources rebuilds both maps, so the first getter called for a target also
		// fills the data that the other getter returns.
		if( mappedResourcesIds == null )
			computeMappedResources();
		return mappedResourcesIds;
	}
	
	public HashMap getPersistentFields()
	{
		if( persistentFields == null )
			computeMappedResources();
		return persistentFields;
	}
	
	public void aboutToAnalyzeTarget( AnalysisTarget target )
	{
		this.target = target;
	}
	
	public void finishedAnalyzingTarget()
	{
		// Nulling the maps makes the next target's getters read the configuration again, since
		// that target may belong to another project.
		mappedResourcesIds = null;
		persistentFields = null;
		target = null;
	}

	public void analysisEnded()
	{
	}
	
	private void computeMappedResources()
	{
		mappedResourcesIds = new HashMap();
		persistentFields = new HashMap();
		searchMappedResources();
	}

	private void searchMappedResources()
	{
		// The maps are left empty rather than null, so later getter calls do not retry until
		// finishedAnalyzingTarget resets them.
		if( target == null )
		{
			return;
		}
		try
		{
			File file = new File( getConfigFileName( target.getResource() ) );
			
			if( !file.exists() )
				return;
	
			Document doc = XMLUtilities.parseDocument( file );
			doc.getDocumentElement().normalize();
			NodeList nodeLst = doc.getElementsByTagName( "session-factory" );
			for( int s = 0; s < nodeLst.getLength(); s++ )
			{
				
				Node fstNode = nodeLst.item( s );
				if( fstNode.getNodeType() == Node.ELEMENT_NODE )
				{
					Element fstElmnt = (Element) fstNode;
					NodeList fstNmElmntLst = fstElmnt.getElementsByTagName( "mapping" );
					for( int i = 0; i < fstNmElmntLst.getLength(); i++ )
					{
						Element fstNmElmnt = (Element) fstNmElmntLst.item( i );
						String name = fstNmElmnt.getAttribute( "resource" );
						// An exception from one mapping file ends the whole loop; entries from
						// files read before it stay in the maps and the error is only logged.
						getIds( name );
					}
				}
			}
		}
		catch( Exception exception )
		{
			Logger.log( "Could not read configuration file in " + target.getResource().getProject().getName(),
				exception );
		}
	}

	/**
	 * Gets the path of the hibernate configuration file.
	 * 
	 * @param resource a resource of the project
	 * @return the file path, or an empty string if there is no resource
	 */
	private String getConfigFileName( IResource resource )
	{
		if( resource == null )
			return "";
		IProject project = resource.getProject();
		IPath path = project.getLocation();
		// Built from the project location, for example /ws/Shop gives
		// /ws/Shop/WEB-INF/hibernate.cfg.xml.
		return path.toString() + WEB_INF_HIBERNATE_CFG_XML;
	}

	/**
	 * Gets the ids and associate with the class in the o/r mapping file.
	 * 
	 * @param resource
	 * @throws SAXException
	 * @throws IOException
	 * @throws XMLException
	 */
	private void getIds( String resource )
		throws SAXException, IOException, XMLException
	{
		File file = new File( getMappedFileName( resource ) );

		Document doc = XMLUtilities.parseDocument( file );
		doc.getDocumentElement().normalize();
		NodeList nodeLst = doc.getElementsByTagName( "class" );
		// The type name is taken again from each class element below, so every class in one file
		// is stored under its own key.
		String typeName = getTypeName( nodeLst );
		for( int i = 0; i < nodeLst.getLength(); i++ )
		{
			Node fstNode = nodeLst.item( i );
			if( fstNode.getNodeType() == Node.ELEMENT_NODE )
			{
				Element fstElmnt = (Element) fstNode;
				typeName = fstElmnt.getAttribute( "name" ).replace( '$', '.' );
				NodeList fstNmElmntLst = fstElmnt.getElementsByTagName( "id" );
				// getElementsByTagName searches all descendants, so only the first id found
				// anywhere inside this class element is used.
				Element fstNmElmnt = (Element) fstNmElmntLst.item( 0 );
				if( fstNmElmnt != null )
				{
					String id = fstNmElmnt.getAttribute( "name" );
					mappedResourcesIds.put( typeName, id );
				}
				ArrayList persFields;
				// This includes property elements nested at any depth inside this class element,
				// not only its direct children.
				fstNmElmntLst = fstElmnt.getElementsByTagName( "property" );
				persFields = new ArrayList();
				for( int j = 0; j < fstNmElmntLst.getLength(); j++ )
				{
					fstNmElmnt = (Element) fstNmElmntLst.item( j );
					String persistentField = fstNmElmnt.getAttribute( "name" );
					persFields.add( persistentField );
				}
				// A later class element with the same name replaces both the stored id and the
				// stored list.
				persistentFields.put( typeName, persFields );
			}
		}
	}

	/**
	 * Find the name of the type.
	 * 
	 * @return String
	 */
	private String getTypeName(NodeList nodeLst)
	{
		Element fstNmElmnt = (Element) nodeLst.item( 0 );
		String name = fstNmElmnt.getAttribute( "name" );
		
		if( name != null )
		{
			// check if there is a "sub-class" sign $
			if( name.indexOf( "$" ) != -1 )
			{
				name = name.replace( '$', '.' );
			}	
			return name;
		}
		return "";
	}
	
	private String getMappedFileName( String resourceName )
	{
		String locPath;
		// Drops everything up to the first '/', treating it as the project name, so
		// "Shop/src/a/A.hbm.xml" becomes "src/a/A.hbm.xml"; a name without '/' is kept whole.
		locPath = resourceName.substring( resourceName.indexOf( '/' ) + 1 );
		IProject project = getContext().getCurrentTarget().getResource().getProject();
		IResource file = project.findMember( locPath );
		if( file != null )
		{
			// The found resource is only used as an existence check; the returned path is built
			// from the project location and the relative path.
			IPath path = project.getLocation();
			return path.toString() + "/" + locPath;
		}
		return "";
	}
	
}
