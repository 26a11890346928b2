/*
 * Flags property mappings in Hibernate mapping files that use access="field" even though the
 * mapped Java class has both a getter and a setter for that property. For each property element
 * the auditor reads the name and access attributes. Only when access is field does it parse the
 * Java source that sits in the same folder and whose name matches the mapping file's name up to
 * its first period. The parsed unit and the class name are cached for the rest of the document and
 * cleared when it ends. Each violation covers the word field and carries a replacement range and
 * empty replacement text for a resolution.
 */
package com.lanrivia.eclipse.analysis.audit.rule.hibernate;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.resolution.ResolutionParameterNames;
import com.lanrivia.assist.eclipse.analysis.audit.rule.XMLFileAuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.rule.XMLFileAuditor;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.analysis.util.ASTNodeUtilities;
import com.lanrivia.assist.eclipse.analysis.util.ASTParsingUtilities;
import com.lanrivia.jlib.xml.XMLAttribute;
import com.lanrivia.jlib.xml.XMLDocument;
import com.lanrivia.jlib.xml.XMLElement;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.TypeDeclaration;

public class AvoidUsingFieldAccessStrategyAuditRule extends XMLFileAuditRule
{
	protected static final String VIOLATION_ID = "com.lanrivia.assist.eclipse.hibernate.avoidUsingFieldAccessStrategy.accessField"; //$NON-NLS-1$

	public static class AvoidUsingFieldAccessStrategyCodeAuditor extends XMLFileAuditor implements ResolutionParameterNames 
	{
		/**
		 * Parsed Java source for the current mapping file. hasAccessors fills it lazily, and
		 * endVisit(XMLDocument) clears it so the next file parses its own class.
		 */
		private CompilationUnit classParsed;
		/**
		 * Simple class name that parseJava takes from the mapping file name; it is matched against
		 * the names of top-level types in classParsed.
		 */
		private String className;

		public AvoidUsingFieldAccessStrategyCodeAuditor(AvoidUsingFieldAccessStrategyAuditRule rule, AnalysisContext context, AnalysisItem item)
		{
			super(context, item);
		}

		public void endVisit(XMLDocument node)
		{
			className = null;
			classParsed = null;
		}

		public boolean visit(XMLElement element)
		{
			if (element.getTagName().equals("property")) //$NON-NLS-1$
			{
				XMLAttribute[] attributes = element.getAttributes();
				XMLAttribute nameAttribute = null;
				XMLAttribute accessAttribute = null;
				String name = ""; //$NON-NLS-1$
				String access = ""; //$NON-NLS-1$
		
				for(int i = 0; i < attributes.length; i++)
				{
					if (attributes[i].getKey().equals("name")) //$NON-NLS-1$
					{
						name = attributes[i].getValue();
						nameAttribute = attributes[i];
					}
		
					else if (attributes[i].getKey().equals("access")) //$NON-NLS-1$
					{
						access = attributes[i].getValue();
						accessAttribute = attributes[i];
					}
				}
		
				// Absent attributes leave these strings empty, so a property without an access
				// attribute fails the first test and never reaches hasAccessors or the Java parse.
				if (access.equals("field")   &&   hasAccessors(name)) //$NON-NLS-1$
				{
					createViolation(nameAttribute, accessAttribute);
				}
		
				// Visit no children.
				return false;
			}
		
			// Visit no children.
			return false;
		}

		/**
		 * Finds the top-level type named className and returns true only when it has both a getter
		 * and a setter for the property. The getter must be named get, is, has or can followed by
		 * the property name, and the setter set followed by the name, all compared ignoring case.
		 * For firstName, getFirstName with setFirstName qualifies, and so would isfirstname. No
		 * source file, or no matching type, gives false.
		 */
		private boolean hasAccessors(String name)
		{
			if (classParsed == null)
				classParsed = parseJava();
				
			if (classParsed == null)
				return false;
			
			List types = classParsed.types();
			
			for (int i = 0; i < types.size(); i++)
			{
				if (types.get(i) instanceof TypeDeclaration && ((TypeDeclaration)(types.get(i))).getName().getIdentifier().equals(className))
				{
					TypeDeclaration typeDeclaration = (TypeDeclaration)(types.get(i));
					MethodDeclaration[] methodDeclarations = typeDeclaration.getMethods();
					boolean hasSetter = false;
					boolean hasGetter = false;
					
					for (int j = 0; j < methodDeclarations.length; j++)
					{
						if (ASTNodeUtilities.isGetter(methodDeclarations[j]))
						{
							String methodName = methodDeclarations[j].getName().getIdentifier();
							
							if (methodName.equalsIgnoreCase(new StringBuffer("get").append(name).toString())  //$NON-NLS-1$
								|| methodName.equalsIgnoreCase(new StringBuffer("is").append(name).toString())   //$NON-NLS-1$
								|| methodName.equalsIgnoreCase(new StringBuffer("has").append(name).toString())   //$NON-NLS-1$
								|| methodName.equalsIgnoreCase(new StringBuffer("can").append(name).toString()))  //$NON-NLS-1$
								
								hasGetter = true;
						}
						
						if (ASTNodeUtilities.isSetter(methodDeclarations[j]))
						{
							if (methodDeclarations[j].getName().getIdentifier().equalsIgnoreCase(new StringBuffer("set").append(name).toString())) //$NON-NLS-1$
								hasSetter = true;
						}
					}
					
					if (hasGetter && hasSetter)
						return true;
					else
						return false;
				}
			}
			
			return false;
		}

		private CompilationUnit parseJava()
		{
			IFile file = (IFile)context.getCurrentTarget().getResource();
			String xmlFileName = file.getName();
			
			// For Person.hbm.xml this yields Person, so Person.java is looked up in the mapping
			// file's folder.
			className = xmlFileName.substring(0, xmlFileName.indexOf('.')); // Assume the only period is from the name.
			
			String javaFileName = new StringBuffer(className).append(".java").toString(); //$NON-NLS-1$
			IJavaElement element = JavaCore.create(file.getParent().findMember(javaFileName));
			
			// Only an existing compilation unit is parsed; anything else yields null, and
			// hasAccessors then answers false.
			if (element instanceof ICompilationUnit   &&   element.exists())
				return ASTParsingUtilities.parse((ICompilationUnit)element,
													 true,
													 getAuditContext().getSafeProgressMonitor());

			return null;
		}
		
		private void createViolation(XMLAttribute nameAttribute, XMLAttribute accessAttribute)
		{
			// With the opening quote at offset 40 and the value field, the range runs from 41 to
			// 46, exactly the word.
			int startIndex = accessAttribute.getValueSourcePosition()+1;   // The 1 moves the start index after the first quote.
			int endIndex = startIndex + accessAttribute.getValue().length();
			
			AuditViolationImpl violation =
				new AuditViolationImpl(
					VIOLATION_ID,
					getContext(),
					startIndex,
					endIndex,
					new String[]{accessAttribute.getValue()});
					
 			/* Set parameters for resolution handler */
 			violation.setResolutionParameter("replacementStart", //$NON-NLS-1$
 								 new Integer(accessAttribute.getLeadingPosition()));
 			violation.setResolutionParameter("replacementEnd", //$NON-NLS-1$
 								 new Integer(accessAttribute.getValueSourcePosition()+6));   // The 1 moves the start index after the first quote, and the 5 is for the length of the word "field".

 			// Empty text over the range from the attribute's leading position to just past the
 			// word field describes deleting the whole access attribute.
 			violation.setResolutionParameter(VIOLATION_ID + ".removeAccessAttribute.replacementText", "");  //$NON-NLS-1$  //$NON-NLS-2$
	 								 
			addViolation(violation);
		}
	}

	public Analyzer createAnalyzer(AnalysisContext context)
	{
		return new AvoidUsingFieldAccessStrategyCodeAuditor(this,
												 			context,
												 			this);
	}

	/**
	 * Only targets that the superclass accepts and whose names end in .hbm.xml are audited, which
	 * is also what lets parseJava derive a class name from the file name.
	 */
	public boolean isAppropriateFor(AnalysisTarget target)
	{
		if (super.isAppropriateFor(target) &&
			target.getName().endsWith(".hbm.xml"))
		{
			return true;
		}
		
		return false;
	}
}
