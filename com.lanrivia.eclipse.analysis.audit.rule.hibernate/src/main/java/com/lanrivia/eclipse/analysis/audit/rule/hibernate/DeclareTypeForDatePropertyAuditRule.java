package com.lanrivia.eclipse.analysis.audit.rule.hibernate;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.resolution.ResolutionParameterNames;
import com.lanrivia.assist.eclipse.analysis.audit.rule.XMLFileAuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.rule.XMLFileAuditor;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.analysis.util.ASTParsingUtilities;
import com.lanrivia.eclipse.analysis.utilities.StringUtilities;
import com.lanrivia.eclipse.analysis.utilities.binding.ITypeBindingUtilities;
import com.lanrivia.jlib.xml.XMLAttribute;
import com.lanrivia.jlib.xml.XMLDocument;
import com.lanrivia.jlib.xml.XMLElement;

import java.io.FileReader;
import java.io.IOException;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.IVariableBinding;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;

/**
 * Audit Rule
 *
 * Checks for 'property' elements in the .hbm.xml file without a date 'type' attribute.
 * If the name attribute corresponds to a Java field of type Date, then a violation
 * should be reported, suggesting user to declare the type.
 */

public class DeclareTypeForDatePropertyAuditRule extends XMLFileAuditRule
{
	/**
	 * Used both as the violation id and as the prefix of the three resolution parameter keys set
	 * in createViolation.
	 */
	protected static final String VIOLATION_ID =
		"com.lanrivia.assist.eclipse.hibernate.declareTypeForDateProperty.missingTypeDeclaration";

	public Analyzer createAnalyzer( AnalysisContext context )
	{
		return new DeclareTypeForDatePropertyCodeAuditor( this, context, this );
	}
	
	/**
	 * Returns true if the target is appropriate for the superclass and
	 * is a Hibernate mapping (.hbm.xml) file.
	 * @param target
	 * @return Whether the rule should be applied to the analysis target
	 */
	public boolean isAppropriateFor( AnalysisTarget target )
	{
		if( !super.isAppropriateFor( target ) )
			return false;
		if( target.getName().endsWith( ".hbm.xml" ) )
			return true;
		return false;
	}

	/**
	 * One auditor instance keeps the parsed Java class between property elements of the same
	 * mapping file; endVisit resets it.
	 */
	public static class DeclareTypeForDatePropertyCodeAuditor
		extends XMLFileAuditor
		implements ResolutionParameterNames
	{
		final DeclareTypeForDatePropertyAuditRule rule;
		private CompilationUnit classParsed;	// where the class will be parsed and used to check the field types
		/**
		 * Set as a side effect of parseJava or getJavaSource; checkForDateType only searches
		 * top-level types with this simple name.
		 */
		private String className; 
	
		public DeclareTypeForDatePropertyCodeAuditor( DeclareTypeForDatePropertyAuditRule rule, AnalysisContext context, AnalysisItem item )
		{
			super( context, item );
			this.rule = rule;
		}

		/**
		 * Clearing here makes the next mapping file parse its own class instead of reusing this
		 * file's AST.
		 */
		public void endVisit( XMLDocument node )
		{
			className = null;
			classParsed = null;
		}


		/**
		 * Returns true for every element, so nested property elements are visited too.
		 */
		public boolean visit( XMLElement element )
		{
			String name;
			// we are checking only the elements with name "property"	
			if( element.getTagName().equals( "property" ) )
			{
				XMLAttribute[] attributes = element.getAttributes();
				for (int i = 0; i < attributes.length; i++) 
				{
					// check each attribute for an attribute with the name 'name'
					if (attributes[i].getKey().equals("name")) 
					{
						 // The violation is anchored on the value of the name attribute, not on
						 // the whole element.
						 name = attributes[i].getValue();
						 // check if the attributes contain a type declaration
						 if(!checkAttributesForTypeDeclaration(element))
						 {
						 	// The Java class is parsed lazily, on the first property that lacks a
						 	// recognised type.
						 	if (checkForDateType(name))
						 	{ 
						 		createViolation(attributes[i]);
						 	}
						 }
					}
				}
				return true;
			}
			
			return true;
		}
		/**
		 * Iterates through the attributes of the element 'property' and
		 * checks for the type attribute and possible values we know of.
		 * @param element to iterate through
		 * @return true if the attributes have type declaration else false 
		 */
		private boolean checkAttributesForTypeDeclaration(XMLElement element)
		{
			XMLAttribute[] attributes = element.getAttributes();
			for(int i = 0; i < attributes.length; ++i)
			{
				// Only the three values below count as a declaration, compared case-sensitively;
				// any other type value is treated as missing.
				if(attributes[i].getKey().equals("type"))
				{
					String type = attributes[i].getValue();
					// check for type attribute of timestamp,sqldate,timecolumn
					if (type.equals("timestamp") || type.equals("sqldate") ||
						type.equals("timecolumn"))
						return true;
				}
			}
			return false;
		}
		/**
		 * Adds the violation to the AuditContext.
		 */
		private void createViolation( XMLAttribute attribute )
		{
			// Worked example: a value position of 40 with value "birthDate" gives start 41 and end
			// 50.
			int startIndex = attribute.getValueSourcePosition() + 1;
			int endIndex = startIndex + attribute.getValue().length();
			
			AuditViolationImpl violation =
				new AuditViolationImpl( VIOLATION_ID, getContext(), startIndex, endIndex, new String[]{attribute.getValue()} );
			
			// With endIndex 50 this gives replacementStart 51 and replacementEnd 50.
			violation.setResolutionParameter( "replacementStart", new Integer( endIndex + 1 ) );
			violation.setResolutionParameter( "replacementEnd", new Integer( endIndex ) );
			// Each key is VIOLATION_ID plus a resolution suffix, so VIOLATION_ID must not change
			// without those resolution keys changing too.
			violation.setResolutionParameter( VIOLATION_ID + ".declareSQLDate" + ".replacementText",
					 						  " type=\"sqldate\"" );
			violation.setResolutionParameter( VIOLATION_ID + ".declareTimeStamp" + ".replacementText",
				  							  " type=\"timestamp\"" );
			violation.setResolutionParameter( VIOLATION_ID + ".declareTimeColumn" + ".replacementText",
											  " type=\"timecolumn\"" );
			addViolation( violation );
		}
			
		/**
		 * Finds if the java property with the given name is
		 * of type Date or its subtype.
		 * @param name of the property to check
		 * @return true, if field is of type Date else false
		 */
		private boolean checkForDateType(String name)
		{
			// If parsing fails, classParsed stays null, so parsing is tried again for each later
			// property and each one returns false.
			if (classParsed == null)
				classParsed = parseJava();
			if (classParsed == null)
				return false;
			List types = classParsed.types();
			for (int i = 0; i < types.size(); i++)
			{
				if (types.get(i) instanceof TypeDeclaration
					&& (((TypeDeclaration)types.get(i)).getName()).getIdentifier().equals(className))
				{
					TypeDeclaration typeDeclaration = ((TypeDeclaration)types.get(i));
					if (checkFieldType(typeDeclaration, name))
						return true;
				}
			}
			return false;
		}
		
		/**
		 * Extracts the Java class name from the mapping file name and parses the class.
		 * @return the parsed java file with full ASTree, or null if it could not be read
		 */
		private CompilationUnit parseJava()
		{
			IFile file = (IFile) getContext().getCurrentTarget().getResource();
			String xmlFileName = file.getName();
			// The class name is the text before the first dot, e.g. "Person.hbm.xml" gives
			// "Person".
			className = xmlFileName.substring(0,xmlFileName.indexOf('.'));
			String javaFileName = className + ".java";
			// Looks for "Person.java" in the same folder as the mapping file; if that is not an
			// existing compilation unit, the raw file text is parsed instead.
			IJavaElement element = JavaCore.create(file.getParent().findMember(javaFileName));
			if(element instanceof ICompilationUnit && element.exists())
				return ASTParsingUtilities.parse( (ICompilationUnit) element, true, getAuditContext().getSafeProgressMonitor() );
			else
			{
				try
				{
					// A read failure yields null, so no property in this file is reported.
					return ASTParsingUtilities.parse( getJavaSource(), true, getAuditContext().getSafeProgressMonitor() );
				}
				catch( IOException e )
				{
				}
			}
			return null;
		}
		
		/**
		 * Iterates through the fields declared in the type and checks the specified field to see if it is
		 * of type Date or one of its subtypes.
		 * @param Type declaration to check field in
		 * @param String name of field to check
		 * @return true if field is type Date or subtype of Date
		 */
		private boolean checkFieldType(TypeDeclaration node, String name)
		{
			FieldDeclaration[] fields = node.getFields();
			for (int i = 0; i < fields.length; i++)
			{
				for (int j = 0; j < fields[i].fragments().size(); j++)
				{
					VariableDeclarationFragment declarationFragment =
						((VariableDeclarationFragment)fields[i].fragments().get(j));
					SimpleName fieldName = declarationFragment.getName();
					if (fieldName.getIdentifier().equals(name)) 
					{
						IVariableBinding binding = declarationFragment.resolveBinding();
						// An unresolved field reports missing bindings and is not counted as Date;
						// the search goes on.
						if (binding == null)
							addIncompleteBindingsViolation();
						else if( ITypeBindingUtilities.isTypeOrSubtype( binding.getType(), "java.util", "Date" ))
							return true;
					}
				}
			}
			return false;
		}
	
		/**
		 * Reads the Java source file next to the mapping file, with line breaks replaced by spaces.
		 */
		private String getJavaSource() throws IOException
		{
			IFile file = (IFile) getContext().getCurrentTarget().getResource();
			String xmlFileName = file.getName();
			className = xmlFileName.substring(0,xmlFileName.indexOf('.'));
			String javaFileName = className + ".java";
			// The Java path is the mapping file's absolute path with its file name replaced by
			// "Person.java"; every occurrence of the name in the path is replaced.
			String javaUri = StringUtilities.replaceAll(file.getLocation().toString(), xmlFileName, javaFileName);
			FileReader stream = new FileReader( javaUri );
			StringBuffer buffer = new StringBuffer();
			// Each line-break character becomes one space, so "\r\n" becomes two spaces and the
			// character count stays equal to the file's.
			char[] cbuf = new char[1];
			try
			{
				while( stream.read( cbuf ) != -1 )
				{
					if( cbuf[0] == '\r' || cbuf[0] == '\n' )
						buffer.append( ' ' );
					else
						buffer.append( cbuf );
				}
			}
			finally
			{
				stream.close();
			}
			return buffer.toString();
		}

	}

}
