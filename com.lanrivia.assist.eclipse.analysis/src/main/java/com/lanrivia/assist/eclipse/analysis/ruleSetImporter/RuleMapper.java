package com.lanrivia.assist.eclipse.analysis.ruleSetImporter;

import com.lanrivia.assist.eclipse.analysis.ruleSetImporter.logger.ImportResultCollector;
import com.lanrivia.assist.eclipse.analysis.ruleSetImporter.logger.SuccessfulForeignImportResult;
import com.lanrivia.eclipse.analysis.utilities.StringUtilities;
import com.lanrivia.eclipse.util.PluginUtilities;
import com.lanrivia.eclipse.util.URLUtilities;
import com.lanrivia.jlib.xml.AbstractXMLVisitor;
import com.lanrivia.jlib.xml.XMLDocument;
import com.lanrivia.jlib.xml.XMLElement;
import com.lanrivia.jlib.xml.XMLException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * This class handles rule mappings from various source rules into contributions
 * of rules into CodePro. One of the core classes.
 */
public class RuleMapper {

	/**
	 * A map from rule IDs (of the form "progID:sourceID") to rule adapters
	 */
	private MapToLists ruleIDsToRuleAdapters;
	
	/**
	 * The location of the mapping file
	 */
	private static File mappingFile;

	/**
	 * The single instance of the rule mapper, loaded with the rule mappings
	 */
	private static RuleMapper instance;

	/**
	 * Returns the location of the CodePro-to-foreign rules mapping file, computing it 
	 * first if necessary.
	 */
	public synchronized static File getDefaultMappingFile() throws ImporterInternalException 
    {
	    // Computed once under the class lock. A failure stores nothing, so a later call retries.
	    if( mappingFile == null ) {
			try {
				URL installDirURL = PluginUtilities.getInstallUrl("com.lanrivia.assist.eclipse.analysis");
				String installDir = URLUtilities.toFileURL(installDirURL).getPath();
				mappingFile = new File(new File( installDir, "importerFiles" ), "ForeignRulesToCodeProRules.xml" );
			} catch( IOException e ) {
				throw new ImporterInternalException( "Unable to read mapping file (an error ocurred while locating the CodePro install directory: ", e );
			}
	    } 
	    return mappingFile;
    }

	/**
	 * Returns the single instance of the rule mapper, loading it with rule mappings
	 * if necessary.
	 */
	public synchronized static RuleMapper getInstance() throws ImporterInternalException {
		// The mapping file is parsed only once for the life of the class. If loading fails,
		// instance stays null and the next call reads the file again.
		if (instance == null) {
			try {
				instance = new RuleMapper(getDefaultMappingFile());
			} catch (FileNotFoundException e) {
				throw new ImporterInternalException("Unable to read rule mappings.", e);
			} catch (XMLException e) {
				throw new ImporterInternalException("Unable to read rule mappings.", e);
			} catch (IOException e) {
				throw new ImporterInternalException("Unable to read rule mappings.", e);
			}
		}
		return instance;
	}

	/**
	 * Converts the given foreign rules into CodePro rule contributions, recording
	 * each successful import and each unmatched rule in the given results.
	 * 
	 * @param foreignRules
	 *            a collection of <code>ForeignRuleDescriptor</code> objects
	 * @param results
	 *            the collector receiving the outcome for each rule
	 * @param monitor
	 *            the progress monitor
	 * @return the sorted set of all contributions produced
	 */
	public SortedSet getContributions(Collection foreignRules, ImportResultCollector results, IProgressMonitor monitor) {
		// One unit of work per rule. done() runs in the finally block even if a conversion throws.
		monitor.beginTask( "Converting rules", foreignRules.size() );
		try {
			// Contributions from all rules are merged into one sorted set. Contributions that
			// compare equal appear once.
			SortedSet toReturn = new TreeSet();
			Iterator it = foreignRules.iterator();
			while (it.hasNext()) {
				ForeignRuleDescriptor frd = (ForeignRuleDescriptor) it.next();
				
				 monitor.subTask(frd.getKey());
				 
				List contribs = getContributions(frd);
				// An empty list means no mapping. The rule is then reported by its rule ID, while
				// the mapping lookup uses its key.
				if (contribs != null && contribs.size() > 0) {
					toReturn.addAll(contribs);
					results.addSuccessfulImport(new SuccessfulForeignImportResult(frd,contribs));
				} else {
					results.addUnmatched(frd.getRuleID());
				}

				monitor.worked(1);
			}
			return toReturn;
		} finally {
			monitor.done();
		}
	}

	/**
	 * Resolves a foreign rule down to eclipse contributions using the rule
	 * mappings.
	 * 
	 * @param sourceRule
	 *            a <code>ForeignRuleDescriptor</code> describing the rule to
	 *            be imported
	 * @return the list of eclipse contributions to be added to the Eclipse
	 *			workbench. Will never be null, but may be empty if no
	 *			mapping exists.
	 */
	public List getContributions(ForeignRuleDescriptor sourceRule) {
		//get rule adapters for the given rule
		List adapters = (List) ruleIDsToRuleAdapters.get(sourceRule.getKey());
		// Map keys come from RuleAdapter.getKey, so the descriptor key must follow the same
		// progID:sourceID form to match.
		if (adapters == null)
			adapters = new ArrayList(0);

		//get the target rules
		Iterator it = adapters.iterator();
		List contributions = new ArrayList(adapters.size());
		while (it.hasNext()) {
			RuleAdapter adapter = (RuleAdapter) it.next();
			if (adapter != null)
				contributions.add(adapter.adaptRule(sourceRule));
		}
		return contributions;
	}
	
	/**
	 * The whole mapping file is visited once here. The resulting map is never changed afterwards.
	 */
	private RuleMapper(File f) throws XMLException, FileNotFoundException, IOException {
		XMLDocument readFrom = XMLDocument.fromFile(f);

		RuleMappingVisitor visitor = new RuleMappingVisitor();
		readFrom.accept(visitor);

		ruleIDsToRuleAdapters = visitor.getRuleIDsToRuleAdapters();
	}
	
	/**
	 * A class that maintains a mapping from the ID of a particular rule from some
	 * analysis program to rules in our audit rule set.
	 */
	private static class RuleAdapter {

		/**
		 * A list of PropertyAdapter objects that adapts property values to those that
		 * the Eclipse target rules might like.
		 */
		private List propertyAdapters;
		
		/**
		 * The rule ID being adapted.
		 */
		private String sourceID;

		/**
		 * The CodePro rule ID being adapted to.
		 */
		private String targetID;
		
		/**
		 * The program ID associated with the source rule ID (see program tags)
		 */
		private String progID;
		
		/**
		 * Constructor.
		 */
		public RuleAdapter(String sourceID, String progID, String targetID)
		{
			this.sourceID = sourceID;
			this.targetID = targetID;
			this.progID = progID;
			propertyAdapters = new ArrayList();
		}

		/**
		 * Adds the given PropertyAdapter to the list that will be used to adapt
		 * property values in the rule being imported to the Eclipse rule.
		 */
		public void addPropertyAdapter(PropertyAdapter adapter)
		{
			propertyAdapters.add(adapter);
		}

		/**
		 * Creates an AuditRuleContribution from the given ForeignRuleDescriptor using
		 * the mapping that this RuleAdapter represents.
		 */
		public AuditRuleContribution adaptRule(ForeignRuleDescriptor sourceRule)
		{
			// The contribution is keyed by the adapter's source and target IDs. The source rule
			// supplies only property values.
			AuditRuleContribution targetRule = new AuditRuleContribution(sourceID,targetID);
			Iterator adapters = propertyAdapters.iterator();
			while (adapters.hasNext()) {
				PropertyAdapter currentAdapter = (PropertyAdapter) adapters.next();
				// There are four cases. If the source property is present and there is a
				// transformation, the transformed value is used. If it is present with no
				// transformation, the default value is used and the source value is ignored. If
				// there is no sourceID but there is a transformation, a procedural value is built
				// from all properties. In every other case the default value is used.
				if ((currentAdapter.getSourceID() != null) && (sourceRule.hasProperty(currentAdapter.getSourceID()))) {
					String sourceProperty = (String) sourceRule.getProperty(currentAdapter.getSourceID());
					if( currentAdapter.getTransformation() != null ) {
					  	targetRule.setProperty(
								currentAdapter.getTargetID(),
								PropertyAdapter.applyTransformation( currentAdapter.getTransformation()
										, sourceProperty ) );
					}
					else
						targetRule.setProperty(currentAdapter.getTargetID(), currentAdapter.getDefaultValue());
				} else if (currentAdapter.getSourceID()==null && currentAdapter.getTransformation() != null) {
					// this is a procedural param
					targetRule.setProperty(currentAdapter.getTargetID(), currentAdapter.applyTransformation(sourceRule.getProperties()));
				} else {
					targetRule.setProperty(currentAdapter.getTargetID(),currentAdapter.getDefaultValue());
				}
			}
			return targetRule;
		}
		
		/**
		 * Returns a String that will uniquely identify the sourceRule to which this RuleAdapter
		 * corresponds.
		 */
		public String getKey() {
			// For example, progID "PMD" and sourceID "EmptyCatchBlock" give "PMD:EmptyCatchBlock".
			// A null progID becomes the text "null" in the key.
			return progID + ":" + sourceID;
		}
		
		public String toString() {
			StringBuffer sb = new StringBuffer();
			sb.append("Rule:");
			sb.append("\n\tprogID = " + progID);
			sb.append("\n\tSourceID = " + sourceID);
			sb.append("\n\tTargetID = " + targetID);
			Iterator it = propertyAdapters.iterator();
			while(it.hasNext()) {
				sb.append("\n\t\t" + it.next());
			}
			return sb.toString();
		}
	}
	
	/**
	 * A class representing a mapping of a property on a source rule to a
	 * property or procedural parameter on a target rule.
	 * 
	 * This class also serves as a container for the functions of procedural params.
	 * An example of one of these tags is:
	 * 
	 *   <pre>
	 *      &lt;param targetID=&quot;PMD_CYCLOMATIC_COMPLEXITY.cyclomaticComplexity&quot; 
         *         transform=&quot;substituteParams( 'UnparameterizedRuleSetName=%sourceRuleSetID%
         *             PMD_CYCLOMATIC_COMPLEXITY:::cyclomaticComplexity:::%minimumCyclo%' )&quot; 
         *      /&gt;
	 *   </pre>
	 * In this case, '%sourceRuleSetID%' would be substituted for with the mapped source rule property
	 * with name equal to 'sourceRuleSetID', and '%minimumCyclo%' would be similarly substituted for
	 * the mapped source rule property with name equal to 'minimumCyclo'.
	 * 
	 */
	private static class PropertyAdapter {
		
		/**
		 * The ID of the property in the source (Foreign tool) rule. In the case
		 * of procedural params, this can be null.
		 */
		private String sourceID;
		
		/**
		 * The ID of the property (or procedural param) in the target Eclipse rule.
		 */
		private String targetID;

		/**
		 * The value to be assigned to the property if there is no source 
		 * property with the sourceID assigned to it, or if no transformation
		 * is associated with it.
		 */
		private String defaultValue;
		
		/**
		 * The name of the transformation to apply when adapting the source
		 * property value to the target property value. This can be null.
		 * 
		 * The format for any such transformations is 
		 * <ul><li>transformationName 
		 * </li><li>transformationName( 'parameter' )
		 * </li><li>transformationName( 'parameter', 'parameter', ..., 'parameter' )</ul>
		 * where parameter is any single-quoted string; a backslash escapes the
		 * following character.
		 * 
		 * In the case of procedural params, arguments of form %IDHere% are replaced with 
		 * the value of the mapped property that has that ID.
		 * 
		 * New transformation functions are added by extending the applyTransformation(String,String)
		 * method.
		 */
		private String transformation;

		/**
		 * Constructor.
		 */
		public PropertyAdapter(
			String sourceID,
			String targetID,
			String defaultValue,
			String transformation)
		{
			this.sourceID = sourceID;
			this.targetID = targetID;
			this.defaultValue = defaultValue;
			this.transformation = transformation;
		}
		
		public String getSourceID() {
			return sourceID;
		}

		public String getTargetID() {
			return targetID;
		}

		public String getDefaultValue() {
			return defaultValue;
		}

		public String getTransformation() {
			return transformation;
		}

		/**
		 * Applies this transformation to any source properties and returns the
		 * result. Only the substituteParams transformation is supported here;
		 * for anything else the default value is returned.
		 *
		 * @param properties
		 *          the map of source properties (same one as in the ForeignRuleDescriptor)
		 * @return the result of applying the transformation to the given properties
		 */
		public String applyTransformation(Map properties) {
			// transformation must not be null. The only caller checks this first.
			int length = transformation.length();
			// this is a call to a Java transformation
			int index = transformation.indexOf('(');
			// The transformation needs at least one character before '(' and must end with ')'.
			// Otherwise the default value is returned.
			if (index <= 0 || transformation.charAt(length-1)!=')')
				// this transformation is not valid (even if it is not being used as a procedural param)
				return getDefaultValue();
			// valid Java transformation syntax we think
			String transformName = transformation.substring(0, index).trim();
			// Parameters are read from the text between the outer parentheses. Only the first
			// parameter is used.
			ArrayList parameters = parseParameters(transformation, index + 1, length - 1);
			if( transformName.equals( "substituteParams" ) 
					&& parameters.size() > 0 ) {
				// Substitutes param values for parameters.
				// Passed in parameter should be in format '...%param1%...%param2%...'.
				String[] strings = StringUtilities.splitString( (String) parameters.get(0), "%", false, true);
				// Pieces at odd indexes lie between a pair of % signs and are property names. For
				// example, 'size=%max%' with max set to "10" yields "size=10". A missing property
				// becomes an empty string.
				for( int i = 1; i < strings.length; i+=2)  {
					String paramValue = (String) properties.get( strings[i] );
					if( paramValue == null )
						paramValue = "";
					strings[i] = paramValue;
				}
				return concatenateStrings( strings );
			} else 
				return getDefaultValue();
		}

		private static String concatenateStrings(String[] strings) {
			StringBuffer sb = new StringBuffer();
			for( int i = 0; i < strings.length; i++ )
				sb.append( strings[i] );
			return sb.toString();	
		}

		/**
		 * This is where all non-procedural transformations are applied.
		 * To add a new transformation, simply add a new if/else-if/.../else clause
		 * to this method.
		 *
		 * @param transformation
		 *          the name of the transformation function to use
		 * @param value
		 *          the String value to pass to the transformation function
		 * @return the result of applying the transformation to the given value
		 */
		public static String applyTransformation( String transformation,
				String value)
		{
			// Names are compared case-sensitively. Any transformation other than PMDPriority
			// passes the value through unchanged.
			if( transformation.equals( "PMDPriority" ) )
			{
				try {
					// this works based on the assumption that the PMD priorities
					// are ordered as follows:
					// High: 1, Medium: 3, Low: 5
					// the algorithm below maps these to 2, 1, and 0 respectively
					int i = Integer.parseInt( value );
					// Integer division maps 1 to 2, 2 to 2, 3 to 1, 4 to 1 and 5 to 0. Values
					// outside 1 to 5 are not clamped: 0 gives 3 and 8 gives -1. A null or
					// non-numeric value takes the fallback below.
					return Integer.toString( (6 - i)/2 );
				} catch( NumberFormatException e ) {
					// return an arbitrary number
					return "1";
				}
			}
			else 
				return value;
		}
		
		public String toString() {
			return "source: "+sourceID+", target: "+targetID+", default: "+defaultValue+", transform "+transformation;
		}
		
		// Collects the single-quoted parameters found between the indexes first
		// (inclusive) and last (exclusive); a backslash escapes the next character.
		private static ArrayList parseParameters(String string, int first, int last) {
			ArrayList parameters = new ArrayList();
			boolean isEscaped = false;
			boolean inParameter = false;
			StringBuffer parameterValue = new StringBuffer();
			// Text outside quotes, including commas and backslashes, is ignored. A parameter with
			// no closing quote is dropped. For example, 'a\'b', 'c' yields a'b and c.
			for(int i = first; i < last; i++) {
				char currentChar = string.charAt(i);
				if(isEscaped) {
					isEscaped=false;
					parameterValue.append(currentChar);
					continue;
				}
				if(inParameter) {
					if(currentChar == '\'') {
						inParameter = false;
						parameters.add(parameterValue.toString());
						parameterValue.setLength(0);
					} else if(currentChar == '\\') {
						isEscaped = true;
					} else {
						parameterValue.append(currentChar);
					}
				} else {
					if(currentChar == '\'')
						inParameter = true;
				}
			}
			return parameters;
		}
	}
	
	/**
	 * Builds adapters from nested program, sourceRule, targetRule and param elements. The order of
	 * elements matters, since each one uses state set by its enclosing element.
	 */
	private static class RuleMappingVisitor extends AbstractXMLVisitor {

		/**
		 * The map of rule IDs to rule adapters created by this visitor.
		 */
		private MapToLists ruleIDsToRuleAdapters = new MapToLists();
		
		/**
		 * The source rule ID currently being parsed.
		 */
		private String sourceRuleID=null;
		
		/**
		 * The list of rule adapters currently being built by this visitor.
		 */
		private List currentRuleAdapters=null;

		/**
		 * The program ID being parsed (see '<program ...>' tags).
		 */
		private String sourceProgID=null;
		
		/**
		 * Constructor.
		 */
		public RuleMappingVisitor() {
		}

		/**
		 * visit() - called once on each XMLElement node of the rule mapping XMLDocument
		 * 
		 * This method is called on each element of the parsed rule mapping XMLDocument.
		 * 
		 * Returns true if the children of this node should also be parsed, false if
		 * they should not be.
		 */
		public boolean visit(XMLElement node) {
			String tagName = node.getTagName();
			if( "program".equalsIgnoreCase( tagName ) ) {
				sourceProgID = node.getValue( "id" );
				return true;
			} else if( "sourceRule".equalsIgnoreCase( tagName ) ) {
				sourceRuleID = node.getValue( "id" );
				return true;
			} else if( "targetRule".equalsIgnoreCase( tagName ) ) {
			    // A targetRule outside any sourceRule is ignored. Outside a program element, the
			    // adapter's progID is null.
			    if (sourceRuleID!=null) {
			        if (currentRuleAdapters==null)
			            currentRuleAdapters = new ArrayList();
			        currentRuleAdapters.add(new RuleAdapter(sourceRuleID, sourceProgID, node.getValue( "id" )));
			    }
				// our depth-first parser will take care of the children nodes
				return true;
			} else if( "param".equalsIgnoreCase( tagName ) ) {
				// A param attaches to the adapter of the enclosing targetRule. Outside a
				// targetRule the list is null, so the param is ignored.
				if( currentRuleAdapters!=null && currentRuleAdapters.size() > 0 ) 
				{
					String paramSourceID = node.getValue( "sourceID" );
					String paramTargetID = node.getValue( "targetID" );
					String defaultValue = node.getValue( "default" );
					String transform = node.getValue( "transform" );
					
					((RuleAdapter)currentRuleAdapters.get(currentRuleAdapters.size()-1)).
							addPropertyAdapter( new PropertyAdapter( paramSourceID, paramTargetID
					        , defaultValue, transform ) );
				}
				// Returning false means children of a param element are never visited.
				return false;
			} else
				return true;
		}

		/**
		 * Removes information about the parent rule ID once we reach the end of
		 * the parent rule xml tag, and the last set of rule adapters once we reach
		 * the end for the adapter xml tag.
		 */
		public void endVisit(XMLElement node) {
			String tagName = node.getTagName();
			if( "program".equalsIgnoreCase( tagName ) ) {
				sourceProgID = null;
			} else if( "sourceRule".equalsIgnoreCase( tagName ) ) {
				// Clearing the ID means a targetRule that follows the end of its sourceRule is
				// ignored.
				sourceRuleID = null;
			} else if( "targetRule".equalsIgnoreCase( tagName ) ) {
		        // The list is reset after every targetRule, so each call adds only the single
		        // adapter that targetRule created, under that adapter's key.
		        if (currentRuleAdapters!=null && currentRuleAdapters.size() > 0) {
					ruleIDsToRuleAdapters.addAll(
					        ((RuleAdapter)currentRuleAdapters.get(currentRuleAdapters.size()-1)).getKey(),
							currentRuleAdapters);
					currentRuleAdapters=null;
				} 
			}
		}
		
		public MapToLists getRuleIDsToRuleAdapters() {
			return ruleIDsToRuleAdapters;
		}
		
	}
}
