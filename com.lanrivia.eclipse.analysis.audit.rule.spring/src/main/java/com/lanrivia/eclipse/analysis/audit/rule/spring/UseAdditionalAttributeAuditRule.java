/*
 * Audits Spring bean XML for constructor-arg elements that carry neither a type nor an index
 * attribute, when the bean's class makes the constructor choice ambiguous. visit finds each bean
 * element, reads its class attribute and checks each constructor-arg child.
 * tagShouldHaveAdditionalAttribute loads that class's Java source through parseJava and inspects
 * its constructors. createViolation records a marker with two insertion fixes, one adding a type
 * attribute and one adding an index attribute.
 */
package com.lanrivia.eclipse.analysis.audit.rule.spring;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.resolution.ResolutionParameterNames;
import com.lanrivia.assist.eclipse.analysis.audit.rule.XMLFileAuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.rule.XMLFileAuditor;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.analysis.util.ASTParsingUtilities;
import com.lanrivia.jlib.xml.XMLAttribute;
import com.lanrivia.jlib.xml.XMLElement;
import com.lanrivia.jlib.xml.XMLNode;

import java.util.List;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.TypeDeclaration;

public class UseAdditionalAttributeAuditRule extends XMLFileAuditRule {
	protected static final String VIOLATION_ID = 
		"com.lanrivia.assist.eclipse.spring.useAdditionalAttribute.noAttribute";
	
	public Analyzer createAnalyzer(AnalysisContext context) {
		return new UseAdditionalAttributeCodeAuditor(this, context, this);
	}

    /**
     * The target qualifies only when the superclass accepts it and its name ends in ".xml" or
     * "spring". For example, "beans.xml" and "app.spring" pass, while "beans.properties" does not.
     */
    public boolean isAppropriateFor(AnalysisTarget target) {
    	final String name=target.getName();
    	return super.isAppropriateFor(target) && (target.getName().endsWith(".xml") || name.endsWith("spring"));
    }

	public static class UseAdditionalAttributeCodeAuditor extends XMLFileAuditor implements ResolutionParameterNames {
		final UseAdditionalAttributeAuditRule rule;
		
		public UseAdditionalAttributeCodeAuditor(UseAdditionalAttributeAuditRule rule, AnalysisContext context, AnalysisItem item) {
			super(context, item);
			this.rule = rule;
		}
		
		public boolean visit(XMLElement element){
			// should have an index or type attribute
			if (element.getTagName().equals("bean")){
				// Stays null when the bean has no class attribute, and then none of its
				// constructor-args is reported. If class appears more than once, the last value
				// wins.
				String fullClassName=null;
				XMLAttribute[] attributes=element.getAttributes();
				for (int i=0;i<attributes.length;++i){
					if (attributes[i].getKey().equals("class"))
						fullClassName=attributes[i].getValue();					
				}
				// Only direct children of the bean are examined; non-element nodes such as text
				// are skipped.
				XMLNode[] nodes=element.getChildren();
				children: for (int i=0;i<nodes.length;++i){
					if (nodes[i] instanceof XMLElement){
						XMLElement childElement=(XMLElement)nodes[i];
						if (childElement.getTagName().equals("constructor-arg")){
							attributes=childElement.getAttributes();
							for (int j=0;j<attributes.length;++j){
								// Continuing here skips only this constructor-arg; later
								// constructor-args in the same bean are still checked.
								if (attributes[j].getKey().equals("type") || attributes[j].getKey().equals("index"))
									continue children;
							}
							// the constructor to use is ambiguous without a type or index
							if (fullClassName!=null && tagShouldHaveAdditionalAttribute(fullClassName))
								createViolation(childElement);
						}
					}
				}
				
			}
			return false;
		}
		
		/**
		 * Returns true when the class has a constructor with two or more parameters, or has at
		 * least two constructors of any arity. For constructors () and (int) the count reaches 2,
		 * so the result is true; a lone (String) constructor gives false. The source is parsed
		 * again for every constructor-arg this is called for, and the result is false when parsing
		 * yields nothing.
		 */
		private boolean tagShouldHaveAdditionalAttribute(String className){
			// java part of auditor
			CompilationUnit classParsed=parseJava(className);
			if (classParsed==null)
				return false;
			List types=classParsed.types();
			for (int i=0;i<types.size();++i){
				if (!(types.get(i) instanceof TypeDeclaration))
					continue;
				TypeDeclaration typeDeclaration=(TypeDeclaration)types.get(i); 
				// Only the top-level type whose simple name matches the text after the last dot is
				// inspected; other types in the unit are ignored.
				if (typeDeclaration.getName().getIdentifier().equals(className.substring(className.lastIndexOf('.')+1))){
					MethodDeclaration[] methodDeclarations=typeDeclaration.getMethods();
					// more than one constructor, or a constructor with several parameters
					int constructorsCount=0;
					for (int j=0;j<methodDeclarations.length;++j){
						if (methodDeclarations[j].isConstructor() && methodDeclarations[j].parameters().size()>1)
							return true;
						// The increment runs only for constructors, because && stops before ++
						// when isConstructor is false.
						if (methodDeclarations[j].isConstructor() && ++constructorsCount>1)
							return true;
					}
				}
			}		
			return false;
		}

		
		/**
		 * Maps a dotted class name onto the project's src folder. "a.b.Foo" becomes folder
		 * "src/a/b" and file "Foo.java", and a name without a dot looks directly in "src/". No
		 * other source folder is searched.
		 */
		private CompilationUnit parseJava(String className){
			IProject project=getContext().getCurrentTarget().getResource().getProject();
			String packageName=className.lastIndexOf('.')<0 ? "" : className.substring(0,className.lastIndexOf('.'));
			String classFileName=className.substring(className.lastIndexOf('.')+1)+".java";
			IFolder srcFolder=project.getFolder("src/"+packageName.replace('.','/'));
			IResource findMember=srcFolder.findMember(classFileName);
			IJavaElement javaElement=JavaCore.create(findMember);
			return ASTParsingUtilities.parse((ICompilationUnit)javaElement, true, getAuditContext().getSafeProgressMonitor());			
		} 
		
		
		private void createViolation(XMLElement element){
			// The marker starts at the element's source position, so it underlines the opening of
			// the tag rather than the whole element.
			int sourcePosition=element.getSourcePosition();
			// end position is equal to '<constructor-arg' 
			AuditViolationImpl violation=new AuditViolationImpl(VIOLATION_ID, getContext(), sourcePosition, sourcePosition+15, EMPTY_PARAMETERS);
			
			// modify position
			violation.setResolutionParameter("replacementStart", new Integer(sourcePosition+15));
			violation.setResolutionParameter("replacementEnd", new Integer(sourcePosition+14));
			// Each fix's text is stored under the violation ID followed by that resolution's name,
			// so each resolution can find its own insertion text.
			violation.setResolutionParameter(VIOLATION_ID + ".addTypeAttribute.replacementText", " type=\"Add value of type attribute here\""); 
			violation.setResolutionParameter(VIOLATION_ID + ".addIndexAttribute.replacementText", " index=\"Add value of index attribute here\""); 
			addViolation(violation);

		}

	}
}
