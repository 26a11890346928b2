package com.lanrivia.assist.eclipse.analysis.ruleSetImporter;

import com.lanrivia.assist.eclipse.analysis.ruleSetImporter.logger.FileProblem;
import com.lanrivia.assist.eclipse.analysis.ruleSetImporter.logger.ImportResultCollector;
import com.lanrivia.eclipse.analysis.utilities.StringUtilities;
import com.lanrivia.eclipse.debug.Logger;
import com.lanrivia.eclipse.util.PluginUtilities;
import com.lanrivia.eclipse.util.URLUtilities;
import com.lanrivia.jlib.xml.AbstractXMLVisitor;
import com.lanrivia.jlib.xml.XMLCharData;
import com.lanrivia.jlib.xml.XMLDocument;
import com.lanrivia.jlib.xml.XMLElement;
import com.lanrivia.jlib.xml.XMLException;
import com.lanrivia.jlib.xml.XMLNode;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * This class implements a reader that reads in an xml document that contains a
 * PMD ruleset and returns descriptors for the rules that were discovered.
 */
public class PMDRulesetReader implements ForeignRulesetReader {
	
	/**
	 * The location of the importerFiles directory under the CodePro installation
	 */
	public static File DEFAULT_RULESET_LOCATION = null;

	/**
	 * Returns the location of the importerFiles directory under the CodePro installation,
	 * computing it first if necessary.
	 */
	private static File getDefaultRulesetLocation() throws ImporterInternalException 
    {
	    // The location is computed once and kept for later calls. If locating the install
	    // directory fails, nothing is stored, so the next call tries again.
	    if( DEFAULT_RULESET_LOCATION == null )
	    {
			try
			{
				URL installDirURL = PluginUtilities.getInstallUrl("com.lanrivia.assist.eclipse.analysis");
				String installDir = URLUtilities.toFileURL(installDirURL).getPath();
				DEFAULT_RULESET_LOCATION = new File( installDir, "importerFiles" );
			}
			catch( IOException e )
			{
				throw new ImporterInternalException( "Unable to read mapping file (an error ocurred while locating the CodePro install directory): ", e );
			}
	    } 
	    return DEFAULT_RULESET_LOCATION;
    }


	public String getReaderType()
    {
	    return "PMD ruleset file";
    }
		/**
		 * Constructor.
		 */
		private PMDRulesetReader() {
		}
		
		/**
		 * If the given file is an xml file and contains a root tag named "ruleset", the 
		 * value of the name attribute of the ruleset tag is returned. Otherwise, null 
		 * is returned.
		 */
		public String getSuggestedName(File f)
		{
			// Any read or parse failure gives null, so a file that cannot be parsed simply has no
			// suggested name.
			try
			{
				XMLDocument doc = XMLDocument.fromFile( f );
				XMLElement rulesetTag = doc.getChildNamed( "ruleset" );
				if( rulesetTag == null )
					return null;
				return rulesetTag.getValue( "name" );
			} catch (FileNotFoundException e) {
				return null;
			} catch (IOException e) {
				return null;
			} catch (XMLException e) {
				return null;
			}
		}
		
		/**
		 * If the given file is an xml file and contains a root tag named "ruleset", 
		 * this method returns <code>true</code>, indicating that this is able to read
		 * the given file. Otherwise, <code>false</code> is returned.
		 */
		public boolean canImport(File file) {
			// The whole file is parsed just to check the root tag. Any I/O or XML failure means
			// the file is reported as not importable.
			try
			{
				XMLDocument doc = XMLDocument.fromFile( file );
				if( doc.getChildNamed( "ruleset" ) == null )
					return false;
				else
					return true;
			} catch (FileNotFoundException e) {
			} catch (IOException e) {
			} catch (XMLException e) {
			}
			return false;
		}

	
		public String getBugPrefix()
		{
			return "PMD";
		}
	
		public Set getForeignRuleDescriptorsIn(File file, ImportResultCollector results) 
		        throws ImporterInternalException, IOException, XMLException, InvalidFileException
		{
			// The file is parsed here once to validate it and again by readRuleset.
			if( !canImport( file ) )
				throw new InvalidFileException( "Not a valid PMD Ruleset file." );
			// Each top-level import starts with an empty include list and an empty cache, so
			// nothing is shared between imports. The TreeSet orders descriptors by their natural
			// ordering, and descriptors that compare equal are kept once.
			return new TreeSet( readRuleset( file, new ArrayList(), new HashMap(), results ).values() );
		}
		
		
		/**
		 * Attempts to locate the ruleset described by the given String, which can be either 
		 * an absolute path, a relative path starting from the directory of a file being parsed,
		 * a relative path starting from the importerFiles directory under the CodePro installation,
		 * or just the file name of a file in the importerFiles directory.
		 * 
		 * Looks in cache for a map from ruleNames to ForeignRuleDescriptors. If there is none, 
		 * then it parses the ruleset in the file and adds it to the cache.
		 * 
		 * Parsing is actually performed by calling the {@link 
		 * PMDRulesetReader#readRuleset(File,List,Map,ImportResultCollector)} method for the file found.
		 * 
		 * @param rulesetPath
		 *            a String describing a PMD ruleset file
		 * @param previousFiles
		 *            a List of File objects. This is only used to make sure
		 *            parsing doesn't get stuck in a loop. It is added to at every
		 *            file parsed and is checked before any file is parsed.
		 * @param cache
		 *            a Map from File objects to Maps from String ruleNames to
		 *            ForeignRuleDescriptor objects that is used to keep track of
		 *            all rulesets that have already been parsed.
		 * @return a Map from String ruleName to ForeignRuleDescriptor that describes
		 *         all the rules in the ruleset that the given File describes, or
		 *         null if it was not found or we are stuck in a loop.
		 */
		public Map readRuleset( String rulesetPath, List previousFiles, Map cache, ImportResultCollector results)
		        throws ImporterInternalException, XMLException, IOException
		{
			// Relative paths resolve against the last entry of previousFiles. RulesetReader adds
			// the file whose tag is being visited just before calling, so that is the entry used.
			File rulesetFile = null;
			if (previousFiles.size() > 0) {
				rulesetFile = getRulesetFile(rulesetPath,(File) previousFiles
				        .get(previousFiles.size() - 1));
			} else {
				// getRulesetFile uses the parent of its second argument. With importerFiles passed
				// here, the relative attempt is made against the install directory before
				// importerFiles itself.
				rulesetFile = getRulesetFile(rulesetPath, getDefaultRulesetLocation());
			}
			if (rulesetFile != null) {
				return readRuleset(rulesetFile, previousFiles, cache, results);
			}
			// Null means no candidate location exists. The caller then adds no rules from this
			// reference.
			return null;
		}
		
		
		/**
		 * Looks in cache for a map from ruleNames to ForeignRuleDescriptors. If there is none, 
		 * then it parses the ruleset in the file and adds it to the cache.
		 * 
		 * If ruleSetFile (or any of the ruleset files it refers to) appears in previousFiles, 
		 * this method does nothing and returns null, so that we don't get stuck in an infinite loop.
		 * 
		 * Note that if any of the rulesets referred to only exist within a non-existent (or otherwise 
		 * bad) file, the rulesets will not appear in the map returned. Thus, they will silently be
		 * ignored should they be referred to.
		 * 
		 * @param ruleSetFile
		 *            the xml file to parse for the ruleset.
		 * @param previousFiles
		 *            a List of File objects. This is only used to make sure
		 *            parsing doesn't get stuck in a loop. It is added to at every
		 *            file parsed and is checked before any file is parsed.
		 * @param cache
		 *            a Map from File objects to Maps from String ruleNames to
		 *            ForeignRuleDescriptor objects that is used to keep track of
		 *            all rulesets that have already been parsed.
		 * @return a Map from String ruleName to ForeignRuleDescriptor that describes
		 *         all the rules in the ruleset that the given File describes, or
		 *         null if it was not found or we are stuck in a loop.
		 */
		public Map readRuleset(File ruleSetFile, List previousFiles, Map cache, ImportResultCollector results)
		        throws ImporterInternalException, XMLException, IOException
		{
			if( cache.containsKey( ruleSetFile ) )
				return (Map) cache.get( ruleSetFile );
			// Loop guard. Entries are never removed during an import. A file still being parsed
			// is not yet in the cache, so a reference back to it returns null here.
			if( previousFiles.contains( ruleSetFile ) )
				return null;
			// The file is recorded before parsing so that references back to it from nested
			// rulesets stop at the guard above.
			previousFiles.add( ruleSetFile );
		
			XMLDocument doc = null;
			doc = XMLDocument.fromFile( ruleSetFile );
	
			RulesetReader reader = new RulesetReader(ruleSetFile, previousFiles,
			        cache, results);
			try {
				// A NullPointerException during the visit is logged with the file path and then
				// rethrown, so the caller still sees the failure.
				doc.accept(reader);
			} catch (NullPointerException exception) {
				Logger.log("Could not read ruleset from file "
				        + ruleSetFile.getAbsolutePath());
				throw exception;
			}
			// The same map instance is cached and returned. Changes made to it, or to the
			// descriptors it holds, also show up in the cache.
			cache.put(ruleSetFile, reader.getRuleNamesToDescriptors());
			return reader.getRuleNamesToDescriptors();
		}
		
		/**
		 * Attempts to read the file described by the given path and get the 
		 * ForeignRuleDescriptor with given ruleName, using the cache and 
		 * readRuleset(File,List,Map,ImportResultCollector) to do the work for it.
		 * @param ruleName
		 *            the name of a rule (as specified in a ruleset)
		 * @param path
		 *            a relative path to a ruleset (relative to the file currently
		 *            being parsed)
		 * @param previousFiles
		 *            a List of File objects. This is only used to make sure
		 *            parsing doesn't get stuck in a loop. It is added to at every
		 *            file parsed and is checked before any file is parsed.
		 * @param cache
		 *            a Map from File objects to Maps from String ruleNames to
		 *            ForeignRuleDescriptor objects that is used to keep track of
		 *            all rulesets that have already been parsed.
		 * @return the ForeignRuleDescriptor object described by the given ruleName
		 *         in the ruleset described by the given path parameter
		 * @throws XMLException
		 * @throws ImporterInternalException
		 */
		public ForeignRuleDescriptor getRuleFromRuleset(String ruleName,
		        String path, List previousFiles, Map cache, ImportResultCollector results)
		        throws ImporterInternalException, IOException, XMLException
		{
			// previousFiles must not be empty, or the lookup of the last entry throws. When called
			// from RulesetReader it always holds at least the current file.
			File rulesetFile = getRulesetFile(path,(File) previousFiles.get(previousFiles
			        .size() - 1));
	
			if (rulesetFile != null) {
				// readRuleset returns null for a file already in previousFiles. Storing that null
				// still makes the key present, so the file is not read again.
				if (!cache.containsKey(rulesetFile))
					cache.put(rulesetFile, readRuleset(rulesetFile,
					        previousFiles, cache, results));
				if (cache.containsKey(rulesetFile)) {
					// the cached map is null when the ruleset could not be read (e.g. a loop)
					Map rules = (Map) cache.get(rulesetFile);
					if (rules != null)
						return (ForeignRuleDescriptor) rules.get(ruleName);
				}
				return null;
	
			}
			return null;
		}
	
		/**
		 * Attempts to locate the ruleset described by the given String, which can be either 
		 * an absolute path, a relative path starting from the directory of a file being parsed,
		 * a relative path starting from the importerFiles directory under the CodePro installation,
		 * or just the file name of a file in the importerFiles directory.
		 * @param path
		 *            a path to a ruleset file (in most cases, it is relative to the
		 *            file currently being parsed)
		 * @param currentFile
		 *            the file that is currently being parsed
		 */
		private File getRulesetFile(String path, File currentFile)
		    throws ImporterInternalException
		{
			// Candidates are tried in this order, and the first existing file wins. First the path
			// as given, which for a relative path is resolved against the JVM's working directory.
			// Then the path relative to the current file's directory. Last, the path under
			// importerFiles.
			File testFile = new File(path);
			// try it as an absolute path
			if (testFile.exists())
				return testFile;
			else {
				// try it as a relative path
				if (currentFile != null) {
					testFile = new File(currentFile.getParent(), path);
					if (testFile.exists())
						return testFile;
				}
				
				// try it in the default location
				testFile = new File(getDefaultRulesetLocation(), path);
				if (testFile.exists())
					return testFile;
			}
			return null;
		}
	
	/**
	 * Created eagerly with the private constructor. All include resolution goes through this one
	 * instance.
	 */
	private static final PMDRulesetReader instance = new PMDRulesetReader();

	/**
	 * Singleton access method.
	 */
	public static PMDRulesetReader getInstance() {
		return instance;
	}
	
	
  /**
   * The helper class that facilitates the actual reading of the ruleset file, which
   * includes picking out the individual rules defined in the ruleset file, adding
   * them to a map from rule name to ForeignRuleDescriptor objects, as well
   * getting all the pertinent properties of each of the rules read.
   * 
   * This class does only as much work as the constructor allows--you must actually
   * <code>accept()</code> an <code>AbstractXMLVisitor</code> on an <code>XMLDocument</code> 
   * to get the information.
   * 
   */
  private static class RulesetReader extends AbstractXMLVisitor 
  {
    private File iCurrentFile;
    private List iPreviousFiles;
    private Map iCache;
    private Map iRuleNamesToDescriptors;
    private ImportResultCollector iResults;
    
    /**
     * Constructor.
     * @param currentFile
     *            The file that it is working on.
     * @param previousFiles
     *            A list of the files that have previously been parsed (used to
     *            avoid infinite loops in the parsing) - this should work only
     *            because parsing is depth first, so files will be unable to refer
     *            to rulesets that appeared in previous files in the include chain.
     * @param cache
     *            The cache that stores past discoveries.
     */
    public RulesetReader(File currentFile, List previousFiles, Map cache, ImportResultCollector results)
    {
      iCurrentFile = currentFile;
      iPreviousFiles = previousFiles;
      // readRuleset has already added this file, so it now appears twice. The duplicate does not
      // affect the contains check, and it keeps the current file as the last entry until a nested
      // file is opened.
      iPreviousFiles.add(currentFile);
      iCache = cache;
      iResults = results;
      // A TreeMap keeps rule names sorted but cannot hold a null name, which is why unnamed rules
      // are dropped before the put below.
      iRuleNamesToDescriptors = new TreeMap();
    }
    
    
    /**
     * visit()- called once on each XMLElement node of the XMLDocument
     * 
     * This method is called on each element of the parsed XMLDocument.
     * Note that all items of the xml structure are handled
     * at the same level, which is convenient since information on a  
     * single rule is scattered among many tags and attributes.
     * 
     */
    public boolean visit(XMLElement node)
    {
      ForeignRuleDescriptor frd = null;
      String tagName = node.getTagName();
      // Only rule elements are handled. Every other element passes through, and its children are
      // still visited.
      if( "rule".equalsIgnoreCase( tagName ) )
      {
        String ruleName = node.getValue( "name" );
		String ref = node.getValue("ref");
    	if( ref != null ) {
			// A ref matching *.xml pulls in every rule of that ruleset. Rules already in the map
			// under the same name are replaced by the putAll.
			if( StringUtilities.matchesIgnoreCase( "*.xml", ref ) ) {
        		try {
	  				// make the current file the last entry so relative refs resolve against it
	  				iPreviousFiles.add( iCurrentFile );
	  				Map rulesRead = PMDRulesetReader.getInstance().
	  				        readRuleset( ref, iPreviousFiles, iCache, iResults );
	  				// A null result, whether from a loop or a file that was not found, adds
	  				// nothing and reports no problem.
	  				if( rulesRead != null ) {
	  				  iRuleNamesToDescriptors.putAll( rulesRead );
					  // handle exclusions
				      XMLNode[] children = node.getChildren();
					  for( int i = 0; i < children.length; i++ ) {
					    if( children[i] instanceof XMLElement ) {
					      XMLElement current = (XMLElement) children[i];
					      if( "exclude".equalsIgnoreCase( current.getTagName() ) )
					        iRuleNamesToDescriptors.remove( current.getValue( "name" ) );
					    }
					  }
	  				}
        		} catch( IOException e ) {
        		    // The problem is reported against the ref text as written, not the resolved
        		    // file. Returning false skips this element's children and adds no descriptor
        		    // for it.
        		    iResults.addImportProblem(new FileProblem(new File(ref), e.getMessage()));
        		    return false;
        		} catch( XMLException e ) {
                    iResults.addImportProblem(new FileProblem(new File(ref), e.getMessage()));
       			    return false;
				} catch( ImporterInternalException e ) {
                    iResults.addImportProblem(new FileProblem(new File(ref), e.getMessage()));
				    return false;
      			}
      		} else if( StringUtilities.matchesIgnoreCase( "*.xml/*", ref ) ) {
        		// split ref into ruleset file and rule name
        		String[] rulesetAndRuleName = splitToRulesetAndRuleName( ref );
        		try {
	    			// make the current file the last entry so relative refs resolve against it
	    			iPreviousFiles.add( iCurrentFile );
	    			// get or add ForeignRuleDescriptor
	    			frd = PMDRulesetReader.getInstance().getRuleFromRuleset( 
	    			        rulesetAndRuleName[1], rulesetAndRuleName[0], 
	    			        iPreviousFiles, iCache, iResults );
	    			// This is reached only without an exception. The referenced rule name then
	    			// replaces the element's name attribute, even if the lookup returned null.
	    			ruleName = rulesetAndRuleName[1];
	    		} catch( IOException e ) {
                    iResults.addImportProblem(new FileProblem(new File(ref), e.getMessage()));
	    		} catch( XMLException e ) {
                    iResults.addImportProblem(new FileProblem(new File(ref), e.getMessage()));
                } catch( ImporterInternalException e ) {
                    iResults.addImportProblem(new FileProblem(new File(ref), e.getMessage()));
	    		}	
			}
        }
        // When a referenced rule was found, frd is the object held in the cached ruleset map. The
        // priority and properties set below therefore change it there too.
        if (frd == null)
          frd = new ForeignRuleDescriptor( ruleName, "PMD" );

        XMLElement priorityNode = node.getChildNamed( "priority" );
        if( priorityNode != null ) 
          frd.setProperty( "priority", priorityNode.getTextFromChildren() );

        XMLElement propertiesTag = node.getChildNamed( "properties" );
  		if( propertiesTag != null )
  		{
  			XMLNode[] properties = propertiesTag.getChildren();
  			for( int i = 0; i < properties.length; i ++ )
  			{
  			    if( properties[i] instanceof XMLElement )
  			    {
  				    XMLElement currentProp = (XMLElement) properties[i];
  				    String propName = currentProp.getValue( "name" );
  				    // xpath properties are not used
					if( !"xpath".equalsIgnoreCase( propName ) ) {
					  String propValue = null;
					  // get the property value
					  if( currentProp.getChildNamed( "value") != null ) {
					    // get the cdatas
						XMLNode[] cdatas = currentProp.getChildNamed( "value" ).getChildren();
						// If the value element has several character-data children, the last one
						// wins. If it has none, the property is stored as null.
						for( int j = 0; j < cdatas.length; j++ ) {
	  					    if( cdatas[j] instanceof XMLCharData )
	  					    	propValue = cleanCDATA(((XMLCharData) cdatas[j]).getData());
	  					}
		  			  } else {
		  			    // try the value attribute
		  			    propValue = currentProp.getValue( "value" );
		  			    // A missing value attribute becomes an empty string rather than null.
		  			    if( propValue == null )
		  			      propValue = "";
		  			    else
		  			      propValue = cleanCDATA( propValue );
		  			  }
				      frd.setProperty( propName, propValue );
				    }
				}
  			  }
  		}
        // Rules with no name and no resolved single-rule ref are discarded. This includes
        // whole-ruleset references, which carry their rules through the putAll above.
        if (ruleName != null)
          iRuleNamesToDescriptors.put( ruleName, frd );
	  }
      // Returning true lets the visitor continue into this element's children.
      return true;
	}
    
    /**
     * Strips an XML CDATA opening marker, and anything before it, from the given String.
     */
	private String cleanCDATA( String input ) {
	  // Input without the marker is returned unchanged.
	  if( StringUtilities.matches( "*<![CDATA[*", input ) ) {
        return StringUtilities.splitString( input, "<![CDATA[", true, true )[1];
      }
      return input;
	}
	
    /**
     * Splits the given String into a ruleset path and a ruleName, assuming it is
     * of the form 'RULESETPATH.XML/RULENAME'.
     * @param ref
     *            a String that is of the form 'RULESETPATH.XML/RULENAME'
     * @return a String array containing two string elements: the ruleset path and the
     * 		  rule name.
     */
    private String[] splitToRulesetAndRuleName(String ref) {
      int indexOfDotXML = ref.toLowerCase().indexOf(".xml");
      String ruleset = ref.substring( 0, indexOfDotXML + 4);
      String ruleName = ref.substring( indexOfDotXML + 5 );
      return new String[] { ruleset, ruleName }; 
    }
    
    /**
     * Returns the Map from ruleNames to ForeignRuleDescriptors computed by this
     * reader.
     */
    public Map getRuleNamesToDescriptors() {
      return iRuleNamesToDescriptors;
    }
    
  }


}
