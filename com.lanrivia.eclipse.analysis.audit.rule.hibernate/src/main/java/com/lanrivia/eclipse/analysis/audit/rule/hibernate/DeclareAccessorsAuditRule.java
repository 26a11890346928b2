/*
 * Reports, for each class declaration the Hibernate assistant maps to an identifier, every
 * non-final field that no setter assigns and every such field that no getter returns. Each class
 * declaration pushes a map of candidate fields onto two stacks. Setter assignments and getter
 * returns inside that class then remove the fields they touch. Whatever is left when the class
 * ends is reported. Parallel boolean stacks track whether the innermost method is a setter or a
 * getter, so nested types and other methods never clear fields.
 */
package com.lanrivia.eclipse.analysis.audit.rule.hibernate;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.rule.CompilationUnitAuditRule;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.analysis.util.ASTNodeUtilities;
import com.lanrivia.assist.eclipse.core.util.BooleanStack;
import com.lanrivia.assist.eclipse.core.util.SimpleStack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.jdt.core.dom.AnnotationTypeDeclaration;
import org.eclipse.jdt.core.dom.AnonymousClassDeclaration;
import org.eclipse.jdt.core.dom.Assignment;
import org.eclipse.jdt.core.dom.EnumDeclaration;
import org.eclipse.jdt.core.dom.FieldAccess;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.IVariableBinding;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.Modifier;
import org.eclipse.jdt.core.dom.ParenthesizedExpression;
import org.eclipse.jdt.core.dom.ReturnStatement;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;

/**
 * Eclipse audit rule.
 * Checks if a setter and a getter are provided for every persistent property in the class.
 * This rule finds class attributes for which no setter or no getter has been detected.
 */

public class DeclareAccessorsAuditRule extends CompilationUnitAuditRule {

    /**
     * Names the two violation kinds: a field still unassigned by any setter, and a field still
     * unreturned by any getter, when its class ends.
     */
    protected static final String VIOLATION_ID1 = "com.lanrivia.assist.eclipse.hibernate.declareAccessors.noSetter";
	protected static final String VIOLATION_ID2 = "com.lanrivia.assist.eclipse.hibernate.declareAccessors.noGetter";
    
	public static class DeclareAccessorsCodeAuditor extends AbstractCodeAuditor {
	    
	    private HibernateAssistant assistant;
	    /**
	     * Each type and method visit pushes one level onto both flag stacks and the matching
	     * endVisit pops it, so the top always describes the innermost method and a nested type
	     * starts at false.
	     */
	    private BooleanStack flagSetters;
	    private BooleanStack flagGetters;
	    /**
	     * Each stack holds one map per open class declaration, keyed by field binding with the
	     * field's SimpleName as value, listing fields still without a setter (settersStack) or a
	     * getter (gettersStack).
	     */
	    private SimpleStack settersStack;
	    private SimpleStack gettersStack;
	    /**
	     * Counts open class declarations; enum, annotation and anonymous types do not change it,
	     * so a positive value means the stacks hold at least one map.
	     */
	    private int typeDepth;
	    final DeclareAccessorsAuditRule rule;


	    public DeclareAccessorsCodeAuditor(DeclareAccessorsAuditRule rule, AnalysisContext context, AnalysisItem item) {
	        super(context, item);
	        this.rule = rule;
	        flagSetters = new BooleanStack();
	        flagGetters = new BooleanStack();
	        settersStack = new SimpleStack();
	        gettersStack = new SimpleStack();
	        
	        // The assistant class is loaded once and cached in a static field shared with
	        // createAnalysisAssistants; a missing class surfaces as NoClassDefFoundError.
	        Class type = hibernateAssistantClass;
			if (type == null){
				try {
					type = Class.forName("com.lanrivia.eclipse.analysis.audit.rule.hibernate.HibernateAssistant"); //$NON-NLS-1$
				} catch (ClassNotFoundException ex){
					throw new NoClassDefFoundError(ex.getMessage());
				}
				hibernateAssistantClass = type;
			}
	        // Looks the assistant up by the same class that createAnalysisAssistants passes to
	        // context.createAnalysisAssistant, and the cast assumes one is present for this
	        // context.
	        assistant = (HibernateAssistant) context.getAnalysisAssistant(type);
	        assistant.setContext(context);
	    }

	    public boolean visit(AnnotationTypeDeclaration node) {
	    	//a nested type starts outside of any setter/getter
	        flagSetters.push(false);  
	        flagGetters.push(false);
	        return true;
	    }
	    
	    public void endVisit(AnnotationTypeDeclaration node) {
	        flagSetters.pop(); 
	        flagGetters.pop();
	    }	     

	    public boolean visit(AnonymousClassDeclaration node) {
	    	//a nested type starts outside of any setter/getter
	        flagSetters.push(false);  
	        flagGetters.push(false);
	        return true;
	    }
	    
	    public void endVisit(AnonymousClassDeclaration node) {
	        flagSetters.pop(); 
	        flagGetters.pop();
	    }	    

	    public boolean visit(EnumDeclaration node) {
	    	//a nested type starts outside of any setter/getter
	        flagSetters.push(false);  
	        flagGetters.push(false);
	        return true;
	    }
	    
	    public void endVisit(EnumDeclaration node) {
	        flagSetters.pop(); 
	        flagGetters.pop();
	    }	    
	    
	    public boolean visit(TypeDeclaration node) {
	    	// All pushes happen before the binding check, so endVisit's pops stay balanced even
	    	// when the type is unresolved or unmapped; in those cases the maps stay empty and
	    	// nothing is reported.
	    	flagSetters.push(false);  
	        flagGetters.push(false); 
	    	Map fieldsListSetters = new HashMap(); 
	        Map fieldsListGetters = new HashMap(); 
	    	settersStack.push(fieldsListSetters);
	    	gettersStack.push(fieldsListGetters);
	    	typeDepth++;
	    	
	        ITypeBinding typeBinding = node.resolveBinding();
	        if (typeBinding == null) {
	            addIncompleteBindingsViolation();
	            return true;
	        }
	        
	        // Example: a mapped com.x.Order with id "id" and persistent list ["name"] gets fields
	        // id and name into both maps, while an unlisted field is ignored.
	        String id = (String) assistant.getMappedResourcesIds().get(typeBinding.getQualifiedName());
	        if (id != null){   
		    	List persistent = (ArrayList)assistant.getPersistentFields().get(node.getName().getIdentifier());
	            FieldDeclaration[] fields = node.getFields();
	            for (int i = 0; i < fields.length; i++) {
	            	// Final fields are never candidates, so they need neither accessor.
	            	if (Modifier.isFinal(fields[i].getModifiers())) {
	            		continue;
	            	}
	                for (int j = 0; j < fields[i].fragments().size(); j++) {
	                    VariableDeclarationFragment declarationFragment = (VariableDeclarationFragment) fields[i].fragments().get(j);
	                    SimpleName fieldName = declarationFragment.getName();
	                    // Because && binds tighter than ||, a field named as the identifier
	                    // qualifies even when the class has no persistent list.
	                    if ((persistent != null) && persistent.contains(fieldName.getIdentifier()) 
	                    		|| fieldName.getIdentifier().equals(id)) { 
	                        IVariableBinding binding = declarationFragment.resolveBinding();
	                        if (binding == null) {
	                            addIncompleteBindingsViolation();
	                        } else {
	                        	// The same field goes into both maps, so setters and getters clear
	                        	// it independently.
	                        	fieldsListSetters.put(binding, fieldName);
	                        	fieldsListGetters.put(binding, fieldName);
	                        }
	                    }
	                }
	            }
	            return true;
	        }
	        return true;
	    }
	    
	    public void endVisit(TypeDeclaration node) {
	        //fields still left in the maps were never assigned by a setter
	        //or returned by a getter of this type
	        flagSetters.pop(); 
	        flagGetters.pop();
	        Map fieldsListSetters = (Map) settersStack.pop();
	        Map fieldsListGetters = (Map) gettersStack.pop();
	        typeDepth--;

			// Example: with id and name listed, setName doing this.name = n and getId doing return
			// id leave id reported as noSetter and name as noGetter.
			for (Iterator settersIter = fieldsListSetters.values().iterator(); settersIter.hasNext();) {
				SimpleName name = (SimpleName) settersIter.next();
				createViolation(name, VIOLATION_ID1);
			}
			for (Iterator gettersIter = fieldsListGetters.values().iterator(); gettersIter.hasNext();) {
				SimpleName name = (SimpleName) gettersIter.next();
				createViolation(name, VIOLATION_ID2);
			}
	     }

	    public boolean visit(MethodDeclaration node) {
	        // The setter test comes first, so a method matching both tests counts as a setter
	        // only.
	        if (ASTNodeUtilities.isSetter(node)) {
	            flagSetters.push(true);
	            flagGetters.push(false);
	            return true;
	        }
	        if (ASTNodeUtilities.isGetter(node)) {
	            flagSetters.push(false);
	            flagGetters.push(true);
	            return true;
	        }
	        flagSetters.push(false);
            flagGetters.push(false);
	        // Returning false skips the bodies of all other methods, so their assignments and
	        // returns never clear a field.
	        return false;
	    }
	    
	    public void endVisit(MethodDeclaration node) {
	        flagSetters.pop(); 
	        flagGetters.pop();
	    }
	     
	    public boolean visit(Assignment node) {
	    	// The top map belongs to the innermost class declaration, so a setter inside a nested
	    	// enum or anonymous class clears fields of the enclosing class.
	    	if (flagSetters.peek() && typeDepth > 0) {
                Map fieldsListSetters = (Map) settersStack.peek(); 
	            // Handles both this.x = v and x = v; when the binding is unresolved the remove
	            // finds nothing, because only resolved bindings were stored.
	            if (node.getLeftHandSide() instanceof FieldAccess) {
	                IVariableBinding binding = (IVariableBinding) ((FieldAccess) node.getLeftHandSide()).getName().resolveBinding();
	                if (binding == null) {
	                    addIncompleteBindingsViolation();
	                }
                	fieldsListSetters.remove(binding); 
	            }
	            if (node.getLeftHandSide() instanceof SimpleName) {
                    IVariableBinding binding = (IVariableBinding) ((SimpleName) node.getLeftHandSide()).resolveBinding();
                    if (binding == null) {
                        addIncompleteBindingsViolation();
                    }
                    fieldsListSetters.remove(binding); 
	            }
	            return true;	            
	        }
	    	// Outside setters the assignment's subexpressions are not visited.
	    	return false;  		
	    }
		    
	    public boolean visit(ReturnStatement node) {
	    	// Only return x, return this.x and return (x) clear a field; any other returned
	    	// expression, such as this.x + 1, leaves it listed.
	    	if (flagGetters.peek() && typeDepth > 0) {
                Map fieldsListGetters = (Map) gettersStack.peek(); 
	    		if (node.getExpression() instanceof SimpleName) {
	                IVariableBinding binding = (IVariableBinding) ((SimpleName) node.getExpression()).resolveBinding();
	                if (binding == null) {
	                    addIncompleteBindingsViolation();
	                }
                	fieldsListGetters.remove(binding);
	    		} else if (node.getExpression() instanceof FieldAccess) {
	    			IVariableBinding binding = (IVariableBinding) ((FieldAccess) node.getExpression()).getName().resolveBinding();
	    			if (binding == null) {
                        addIncompleteBindingsViolation();
                    }
                	fieldsListGetters.remove(binding);
	    		} else if (node.getExpression() instanceof ParenthesizedExpression && 
	    				        ((ParenthesizedExpression)node.getExpression()).getExpression() instanceof SimpleName) {
	    			IVariableBinding binding = (IVariableBinding) ((SimpleName) ((ParenthesizedExpression)node.getExpression()).getExpression()).resolveBinding();
	    			if (binding == null) {
                        addIncompleteBindingsViolation();
                    }
                	fieldsListGetters.remove(binding);	    			
	    		}
	        }
	        // Always false, so the returned expression is never visited further.
	        return false;   
	    }
	    
	    private void createViolation(SimpleName node, String ViolationId) {
	        // The violation spans the field name and passes its identifier as the only message
	        // argument.
	        int startIndex = node.getStartPosition();
	        int endIndex = startIndex + node.getLength();
	        AuditViolationImpl violation = new AuditViolationImpl(ViolationId, getContext(), startIndex, endIndex, new String[] {node.getIdentifier()});
	        addViolation(violation);
	    }

	    
	} 	
	
	/**
	 * One cached class object shared by every auditor of this rule.
	 */
	static Class hibernateAssistantClass;
	
	/**
	 * Registers the assistant with the context, where each auditor's constructor later fetches it
	 * by the same class.
	 */
	public void createAnalysisAssistants(AnalysisContext context) {
		Class type = hibernateAssistantClass;
		if (type == null){
			try {
				type = Class.forName("com.lanrivia.eclipse.analysis.audit.rule.hibernate.HibernateAssistant"); //$NON-NLS-1$
			} catch (ClassNotFoundException ex){
				throw new NoClassDefFoundError(ex.getMessage());
			}
			hibernateAssistantClass = type;
		}
        context.createAnalysisAssistant(type);
    }

	//create analyzers for code	
	public Analyzer createAnalyzer(AnalysisContext context) {
		// The rule itself serves as the analysis item for the auditor.
		return new DeclareAccessorsCodeAuditor(this, context, this);
    }
    
        
}
