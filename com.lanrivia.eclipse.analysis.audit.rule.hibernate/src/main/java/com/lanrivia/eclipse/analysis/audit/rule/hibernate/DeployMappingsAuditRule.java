package com.lanrivia.eclipse.analysis.audit.rule.hibernate;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractAuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.rule.XMLFileAuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.rule.XMLFileAuditor;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.analysis.util.XMLUtilities;
import com.lanrivia.jlib.xml.XMLAttribute;
import com.lanrivia.jlib.xml.XMLElement;
import com.lanrivia.jlib.xml.XMLException;

import java.io.File;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Audit Rule
 *
 * Checks for mappings in the .hbm.xml file whose Java source file
 * is not co-located with the mapping file, or whose class name does not
 * match the name of the mapping file.
 */

public class DeployMappingsAuditRule extends XMLFileAuditRule
{
	/**
	 * visit passes this same string as a literal when reporting the deploying check.
	 */
	protected static final String VIOLATION_ID1 =
		"com.lanrivia.assist.eclipse.hibernate.deployMappings.deployingViolation";
	
	/**
	 * visit passes this same string as a literal when reporting the naming check.
	 */
	protected static final String VIOLATION_ID2 =
		"com.lanrivia.assist.eclipse.hibernate.deployMappings.namingViolation";

	/**
	 * Resolved against the project, not the workspace.
	 */
	private static final String WEB_INF_HIBERNATE_CFG_XML = "/WEB-INF/hibernate.cfg.xml";

	public DeployMappingsAuditRule()
	{
	}

	public Analyzer createAnalyzer( AnalysisContext context )
	{
		return new DeployMappingsCodeAuditor( this, context, this );
	}
	
	/**
	 * Returns true if and only if the target is a .hbm.xml file that is
	 * listed as a mapping resource in the project's hibernate configuration.
	 * @param target
	 * @return Whether the rule should be applied to the analysis target
	 */
	public boolean isAppropriateFor( AnalysisTarget target )
	{
		if( !super.isAppropriateFor( target ) )
			return false;
		// mappedResource runs first, so the configuration file is parsed even for targets that are
		// not .hbm.xml files.
		if( mappedResource( target ) && target.getName().endsWith( ".hbm.xml" ) )
			return true;
		return false;
	}

	/**
	 * Returns true if and only if the target is listed as a mapping resource
	 * in the project's /WEB-INF/hibernate.cfg.xml file.
	 * @param AnalysisTarget
	 * @return boolean
	 */
	private boolean mappedResource( AnalysisTarget target )
	{
        IFile hbmFile = (IFile) target.getResource();
        IProject project = hbmFile.getProject();
		IFile hibernateConfigFile = project.getFile( WEB_INF_HIBERNATE_CFG_XML );
		File file = new File( hibernateConfigFile.getLocation().toString() );
	
		Document doc;
		try
		{
			doc = XMLUtilities.parseDocument( file );
		}
		catch( XMLException e )
		{
			return false;
		}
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
					project.getName();
					// A mapping counts only if its resource is "<project name>/<project-relative
					// path>", e.g. "shop/src/com/x/Person.hbm.xml".
					if( name.equals( project.getName() + "/" + hbmFile.getProjectRelativePath().toString() ) )
						return true;
				}
			}
		}
		return false;
	}
	
	public static class DeployMappingsCodeAuditor
		extends XMLFileAuditor
	{
		final DeployMappingsAuditRule rule;
	
		public DeployMappingsCodeAuditor( DeployMappingsAuditRule rule, AnalysisContext context, AnalysisItem item )
		{
			super( context, item );
			this.rule = rule;
		}

		/**
		 * Only class elements are checked; for every other tag the method returns false.
		 */
		public boolean visit( XMLElement element )
		{
			// we check the element that has name "class"	
			String resource;
			if( element.getTagName().equals( "class" ) )
			{
				XMLAttribute[] attributes = element.getAttributes();
				// we check for the 'name' attribute and then find a java file in the same directory with the name of the
				// attribute
				for( int i = 0; i < attributes.length; i++ )
				{
					if( attributes[i].getKey().equals( "name" ) )
					{
						resource = attributes[i].getValue();
						
						// check if the resource is in the same "package" as the hbm.xml file
						if( findDeployingViolation( resource ) )
						{
							createViolation( attributes[i],
								"com.lanrivia.assist.eclipse.hibernate.deployMappings.deployingViolation" );
							// A deploying violation ends this element's checks, so the naming
							// check and any later attributes are skipped.
							return true;
						}
						
						// check if hbm.xml and java files share same name (minus extension)
						if( findNamingViolation( resource ) )
						{
						createViolation( attributes[i],
									"com.lanrivia.assist.eclipse.hibernate.deployMappings.namingViolation" );
						}
					}
				}
				return true;
			}
			return false;
		}
			
		/**
		 * Finds if the name of the hbm.xml file and the name of the Java class match.
		 * @param resource the fully qualified class name
		 * @return true if names do not match
		 */
		private boolean findNamingViolation( String resource )
		{
			String nameHbm = getContext().getCurrentTarget().getName();
			// Both sides are simple names: "Person.hbm.xml" gives "Person", and "com.x.Person"
			// gives "Person"; a class name with no dot is used whole.
			nameHbm = nameHbm.substring( 0, nameHbm.indexOf( '.' ) );
			String nameJava = resource.substring( resource.lastIndexOf( '.' ) + 1, resource.length() );
			if( !nameHbm.equals( nameJava ) )
			{
							return true;
			}
			return false;
		}
		
		/**
		 * Finds if the Java source file of the given class is not
		 * in the same folder as the hbm.xml file.
		 * @param name the fully qualified class name
		 * @return true, if the source file is in a different folder, else false
		 */
		private boolean findDeployingViolation( String name )
		{
			// check if there is a nested class sign in name
			if( name.indexOf( '$' ) != -1 )
				name = name.substring( 0, name.indexOf( '$' ) );
			// Source is looked up under the project's "src" folder, e.g. "src/com/x/Person.java".
			String classPath = "src/" + name.replace( '.', '/' ) + ".java";
			IFile hbmFile = (IFile) getContext().getCurrentTarget().getResource();
			IResource classFile = hbmFile.getProject().findMember( classPath );
			
            if( classFile != null && !hbmFile.getParent().equals( classFile.getParent() ) )
            {
                return true;
            }
			return false;
		}
	
		private void createViolation( XMLAttribute attribute, String ViolationId )
		{
			// Same offsets as in the date rule: value position 40 and value "Person" give 41 to
			// 47.
			int startIndex = attribute.getValueSourcePosition() + 1;
			int endIndex = startIndex + attribute.getValue().length();
			AuditViolationImpl violation = new AuditViolationImpl( ViolationId, getContext(),
					startIndex, endIndex, AbstractAuditRule.EMPTY_PARAMETERS );

			addViolation( violation );
		}

	}
}
