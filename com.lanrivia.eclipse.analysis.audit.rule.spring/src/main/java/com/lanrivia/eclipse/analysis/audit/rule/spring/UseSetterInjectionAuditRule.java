/*
 * Reports constructor-arg elements that pass a bean reference through the constructor when the
 * bean's Java class also has a matching setter. visit(XMLElement) remembers the class of the bean
 * being entered. For each constructor-arg with a ref attribute, it asks hasSetter, which parses
 * the class source once per bean through parseJava and caches the result. endVisit of the bean
 * clears both the class name and the cached parse, and visit(XMLDocument) clears the class name
 * for each new document.
 */
package com.lanrivia.eclipse.analysis.audit.rule.spring;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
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

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.TypeDeclaration;

public class UseSetterInjectionAuditRule extends XMLFileAuditRule {
	protected static final String VIOLATION_ID = 
		"com.lanrivia.assist.eclipse.spring.useSetterInjection.constructorInjectionUsed";
	
	public Analyzer createAnalyzer(AnalysisContext context) {
		return new UseSetterInjectionCodeAuditor(this, context, this);
	}

    public boolean isAppropriateFor(AnalysisTarget target) {
    	final String name=target.getName();
    	return super.isAppropriateFor(target) && (target.getName().endsWith(".xml") || name.endsWith("spring"));
    }

	public static class UseSetterInjectionCodeAuditor extends XMLFileAuditor {
		final UseSetterInjectionAuditRule rule;
		
		/**
		 * Class attribute of the bean element currently open, or null outside a bean, so a
		 * constructor-arg with no enclosing bean is ignored.
		 */
		private String className;
		/**
		 * Parsed source of className, cached for one bean. A null parse result is not kept, so
		 * parsing is tried again on the next call.
		 */
		private CompilationUnit classParsed;
		
		public UseSetterInjectionCodeAuditor(UseSetterInjectionAuditRule rule, AnalysisContext context, AnalysisItem item) {
			super(context, item);
			this.rule = rule;
		}
		
		public boolean visit(XMLDocument document){
			className=null;
			return true;
		}
		
		public boolean visit(XMLElement element){
			if (element.getTagName().equals("bean")){
				XMLAttribute[] attributes=element.getAttributes();
				for (int i=0;i<attributes.length;++i){
					// A later class attribute overwrites an earlier one on the same bean.
					if (attributes[i].getKey().equals("class"))
						className=attributes[i].getValue();					
				}
				return true;
			}
			if (className!=null && element.getTagName().equals("constructor-arg")){
				XMLAttribute[] attributes=element.getAttributes();
				for (int i=0;i<attributes.length;++i){
					if (attributes[i].getKey().equals("ref")){
						String beanName=attributes[i].getValue();
						// The ref value, the name of the referenced bean, serves as the property
						// name for the setter lookup.
						if (hasSetter(className, beanName)){
							createViolation(element);
						}
					}
				}
				return false;
			}
			return false;
		}
		
		public void endVisit(XMLElement element) {
			if (element.getTagName().equals("bean")){
				className=null;
				classParsed=null;
			}
		}

		/**
		 * True when any top-level type in the parsed unit has a method that ASTNodeUtilities
		 * counts as a setter and whose name equals "set" plus fieldName, ignoring case. For
		 * example, ref "dataSource" matches setDataSource and also setdatasource. Every type in
		 * the unit is searched, not only the one named by className, and the result is false when
		 * no source was parsed.
		 */
		private boolean hasSetter(String className, String fieldName){
			// java part of auditor
			if (classParsed==null){
				classParsed=parseJava(className);
			}
			if (classParsed==null){
				return false;
			}
			List types=classParsed.types();
			for (int i=0;i<types.size();++i){
				if (!(types.get(i) instanceof TypeDeclaration))
					continue;
				TypeDeclaration typDeclaration=(TypeDeclaration)types.get(i);
				MethodDeclaration[] methodDeclarations=typDeclaration.getMethods();
				for (int j=0;j<methodDeclarations.length;++j){
					if (ASTNodeUtilities.isSetter(methodDeclarations[j]) && 
							methodDeclarations[j].getName().getIdentifier().equalsIgnoreCase("set"+fieldName))
						return true;
				}
			}		
			return false;
		}
		
		/**
		 * Walks each dotted segment as a subfolder of src. "a.b.Foo" descends through src, a and
		 * b, then looks for "Foo.java"; a name without dots looks in src itself.
		 */
		private CompilationUnit parseJava(String name){
			IProject project=context.getCurrentTarget().getResource().getProject();
			IFolder folder=project.getFolder("src");
			while(name.indexOf('.')!=-1){
				folder=folder.getFolder(name.substring(0,name.indexOf('.')));
				name=name.substring(name.indexOf('.')+1);
			}
			String fileName=name+".java";
			IResource findMember=folder.findMember(fileName);
			IJavaElement javaElement=JavaCore.create(findMember);
			return ASTParsingUtilities.parse((ICompilationUnit)javaElement, true, getAuditContext().getSafeProgressMonitor());
			
		}


		private void createViolation(XMLElement element){
			int sourcePosition=element.getSourcePosition();
			// index position is equal to '<constructor-arg' 
			AuditViolationImpl violation=new AuditViolationImpl(VIOLATION_ID, getContext(), sourcePosition, sourcePosition+15, EMPTY_PARAMETERS);
			addViolation(violation);
		}

	}
}
