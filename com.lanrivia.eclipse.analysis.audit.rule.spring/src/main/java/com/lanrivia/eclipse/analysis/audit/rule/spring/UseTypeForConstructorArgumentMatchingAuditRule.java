/*
 * Checks Spring XML bean definitions for constructor-arg elements that pick their argument with an
 * index attribute and have no type attribute, and flags them as violations. For each bean element,
 * visit counts its constructor-arg children, parses the Java source of the bean class once, and
 * for each index attribute asks hasAmbiguity whether some multi-parameter constructor has another
 * parameter of the same type. A violation is raised only when that check returns false. When
 * exactly one constructor matches the argument count, the violation also carries a replacement of
 * the index attribute with a type attribute. The per-bean state lives in the auditor's fields and
 * is cleared in endVisit.
 */
package com.lanrivia.eclipse.analysis.audit.rule.spring;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractAuditRule;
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
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.SingleVariableDeclaration;
import org.eclipse.jdt.core.dom.TypeDeclaration;

public class UseTypeForConstructorArgumentMatchingAuditRule extends XMLFileAuditRule
{

	protected static final String VIOLATION_ID =
		"com.lanrivia.assist.eclipse.spring.useTypeForConstructorArgumentMatching.indexUsed";

	public Analyzer createAnalyzer(AnalysisContext context)
	{
		return new UseTypeForConstructorArgumentMatchingCodeAuditor(this, context, this);
	}
	
	
	public boolean isAppropriateFor(AnalysisTarget target) {
	   String name = target.getName();
	   // Accepts targets the base rule accepts whose name ends in ".xml" or in "spring".
	   if (super.isAppropriateFor(target) && (target.getName().endsWith(".xml")||name.endsWith("spring")))
			return true;
	   else
	    return false;
	}

	public static class UseTypeForConstructorArgumentMatchingCodeAuditor extends XMLFileAuditor implements ResolutionParameterNames {
	    /**
	     * Class attribute of the bean being visited, also used to find the type declaration by its
	     * simple name.
	     */
	    private String fullClassName;
	    /**
	     * Parsed source of the bean class, cached across all index attributes of one bean so the
	     * class is parsed at most once per bean.
	     */
	    private CompilationUnit classParsed;
	    /**
	     * Number of constructor-arg children of the current bean, used by computeType to pick
	     * constructors of matching arity.
	     */
	    private int constructorArgumentsNumber;
	    /**
	     * Index from the attribute being flagged, set just before createViolation so computeType
	     * reads the right parameter.
	     */
	    private int constructorArgumentsIndex;

		final UseTypeForConstructorArgumentMatchingAuditRule rule;
		
		public UseTypeForConstructorArgumentMatchingCodeAuditor(
			UseTypeForConstructorArgumentMatchingAuditRule rule,
			AnalysisContext context,
			AnalysisItem item)
		{
			super(context, item);
			this.rule = rule;
		}
		
		
		public boolean visit(XMLElement node) {
		    if(node.getTagName().equals("bean")){
		        fullClassName = node.getValue("class");
		        XMLNode[] children = node.getChildren();
		        // The count must be complete before the second loop, because createViolation calls
		        // computeType, which reads this count.
		        constructorArgumentsNumber = 0;
		        for(int i=0; i<children.length; i++){
		            if(children[i] instanceof XMLElement && ((XMLElement)children[i]).getTagName().equals("constructor-arg")){
		                constructorArgumentsNumber++;
		            }
		        }
		        for(int i=0; i<children.length; i++){
		            if(children[i] instanceof XMLElement){
		                XMLElement child = (XMLElement)children[i];
		                if(child.getTagName().equals("constructor-arg")){
		                    XMLAttribute[] grandChildren = child.getAttributes();
		                    for(int j=0; j<grandChildren.length; j++){
		                        if(grandChildren[j].getKey().equals("index") && !hasTypeAttribute(child)
		                                && !hasAmbiguity(fullClassName, grandChildren[j].getValue())){
		                            // This can throw NumberFormatException only if the value was
		                            // non-numeric, and hasArgumentsOfThisType has already parsed
		                            // the same value.
		                            constructorArgumentsIndex = Integer.parseInt(grandChildren[j].getValue());
		                            createViolation(child, grandChildren[j]);
		                        }
		                    }  
		                }
		            }
		        }   
		        return true;    	        
		    }
		    return false;
		}
		
		
		public void endVisit(XMLElement node) {
		    if(node.getTagName().equals("bean")){
		        // Clearing the cache forces the next bean to parse its own class rather than reuse
		        // this one.
		        fullClassName = null;
		        classParsed = null;
		    }
		}
		
		
		private boolean hasTypeAttribute(XMLElement node){
		    XMLAttribute[] attributes = node.getAttributes();
		    for(int i=0; i<attributes.length; i++){
		        if(attributes[i].getKey().equals("type")){
		            return true;
		        }
		    }
		    return false;
		}
		
		
		private boolean hasAmbiguity(String className, String value){
		    if(classParsed == null){
		        classParsed = parseJava(className);
		        // If the class source cannot be found or parsed, the argument counts as ambiguous,
		        // so no violation is raised.
		        if (classParsed == null)
		            return true;
		    }
		    
		    List types = classParsed.types();
		    for(int i=0; i<types.size(); i++){		        
		        // Matches the declaration by simple name, so "com.foo.Bar" is compared against
		        // "Bar".
		        if (types.get(i) instanceof TypeDeclaration && ((TypeDeclaration) types.get(i)).getName().getIdentifier().equals(className.substring((className.lastIndexOf('.'))+1))) {
		            MethodDeclaration[] methods = ((TypeDeclaration)(types.get(i))).getMethods();
		            for(int j=0; j<methods.length; j++){
		                if(methods[j].isConstructor()
		                        && methods[j].parameters().size() > 1 //no need to check if there is only one parameter
		                        && hasArgumentsOfThisType(methods[j], value)){
		                    return  true;  
		                }
		            }
		        }        
		    }
		    return  false; 
		}
		

		private boolean hasArgumentsOfThisType(MethodDeclaration method, String value){    
            int index = Integer.parseInt(value);
            List parameters = method.parameters();            
            // An index outside this constructor's parameter list means that constructor cannot
            // clash, so it is ignored.
            if(index < 0 || index >= parameters.size()){
                return false;
            }else{
	            String argumentType = ((SingleVariableDeclaration)(parameters.get(index))).resolveBinding().getType().getQualifiedName();
	            for(int i=0; i<parameters.size(); i++){	            
	                SingleVariableDeclaration param = (SingleVariableDeclaration)(parameters.get(i));
	                String currentType = param.resolveBinding().getType().getQualifiedName();
	                // For a constructor (String a, int b, String c), index "0" gives
	                // java.lang.String, and parameter 2 has the same type, so this returns true;
	                // index "1" gives int, which has no twin, so it returns false.
	                if((index != i) && argumentType.equals(currentType)){
	                    return true;
	                }
	            }
	            return false;            
            }  
		}
		
		
		/**
		 * Looks only under the project's "src" folder: "com.foo.Bar" maps to folder "src/com/foo"
		 * and file "Bar.java". A name without a dot maps to folder "src".
		 */
		private CompilationUnit parseJava(String fullClassName){
		      if (fullClassName == null)
		          return null;
		      AnalysisContext context = getContext();
		      // Resolves the class against the project that owns the XML file under analysis, not
		      // the workspace.
		      IProject project = context.getCurrentTarget().getResource().getProject();
			  String packageLocation = fullClassName.lastIndexOf('.') < 0 ? "" : fullClassName.substring(0, fullClassName.lastIndexOf('.'));		  
			  String className = fullClassName.substring((fullClassName.lastIndexOf('.'))+1);
			  className = className + ".java";
			  IFolder targetFolder = project.getFolder("src/"+packageLocation.replace ('.','/'));
			  IJavaElement element = JavaCore.create(targetFolder.findMember (className));
	
		      return ASTParsingUtilities.parse((ICompilationUnit)element, true, getAuditContext().getSafeProgressMonitor());
		}		
					
		
		private void createViolation(XMLElement node, XMLAttribute attribute) {			
            int startIndex = node.getSourcePosition();
            // The flagged range runs from the start of the constructor-arg element to 15
            // characters past it.
            int endIndex = node.getSourcePosition()+15;

			// Define the resulting audit violation
			AuditViolationImpl violation = new AuditViolationImpl(
				VIOLATION_ID,
				getContext(),
				startIndex,
				endIndex,
				AbstractAuditRule.EMPTY_PARAMETERS);
			
			// A null type means no quick-fix parameters are attached, and the violation is still
			// added.
			String type = computeType(fullClassName);
			
			if (type != null) {
				violation.setResolutionParameter(
					"replacementStart", new Integer(attribute.getKeySourcePosition()));
				violation.setResolutionParameter(
					"replacementEnd", new Integer(attribute.getValueSourcePosition()+attribute.getValue().length()+1));				
				violation.setResolutionParameter(
					UseTypeForConstructorArgumentMatchingAuditRule.VIOLATION_ID+".replaceIndexAttribute.replacementText",
					"type=\""+type+"\"");
			}
		
			// Add the resulting audit violation
			addViolation(violation);
		}

		
		private String computeType(String className){
		    if(classParsed == null){
		        // A null cache means the class was never parsed for this bean, so no type can be
		        // suggested.
		        return null;
		    }
			String type = null;
		    int numberOfAppropriateConstructors=0;
		    List types = classParsed.types();
		    for(int i=0; i<types.size(); i++){
		        if (types.get(i) instanceof TypeDeclaration && ((TypeDeclaration) types.get(i)).getName().getIdentifier().equals(className.substring((className.lastIndexOf('.'))+1))) {
		            MethodDeclaration[] methods = ((TypeDeclaration)(types.get(i))).getMethods();
		            for(int j=0; j<methods.length; j++){
		                // Only constructors whose arity equals the number of constructor-arg
		                // elements are candidates; with (String,int) and (int,int) and two
		                // arguments, both match and null is returned.
		                if(methods[j].isConstructor() && methods[j].parameters().size() == constructorArgumentsNumber){
		                    numberOfAppropriateConstructors++;
		                    if(numberOfAppropriateConstructors > 1){
		                        return null;
		                    }else{
		                        List parameters = methods[j].parameters();
		                        // Takes the parameter at the flagged index from the single
		                        // matching constructor; its resolved qualified name becomes the
		                        // suggested type.
		                        SingleVariableDeclaration param = (SingleVariableDeclaration)(parameters.get(constructorArgumentsIndex));                        
		                        type = param.resolveBinding().getType().getQualifiedName();
		                        }
		                }
		            }
		            
		        }        
		    }   
		    return type;
		}
	}
	
}
