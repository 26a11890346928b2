package com.lanrivia.assist.eclipse.analysis.audit.rule;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.engine.compilationunit.CompilationUnitAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.compilationunit.CompilationUnitAnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPScriptletAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPScriptletAnalysisTargetType;
import com.lanrivia.eclipse.analysis.utilities.binding.ITypeBindingUtilities;

import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.Modifier;
import org.eclipse.jdt.core.dom.TypeDeclaration;

/**
 *	Encapsulates a rule to detect use of classes that could be converted to an interface.
 *  A class can be converted to an interface if:
 *  <ul>
 *  <li>it is not already an interface
 *  <li>it is not derived from java.lang.Throwable
 *  <li>it does not define any code (i.e. methods can only be abstract, 
 *      fields can only be static and final, and no inner types) 
 *  </ul>
 */
public class ConvertClassToInterfaceAuditRule extends CompilationUnitAuditRule {
    
    public ConvertClassToInterfaceAuditRule(){
        super();
    }
 
	/**
	 * Returns whether or not this rule is enabled by default.
	 * <p>
	 * Subclasses may override this method.  
	 * </p>
	 * 
	 * @return <code>true</code> if enabled by default; <code>false</code> otherwise
	 */
	public boolean isEnabledByDefault() {
		return true;
	}
    
	/**
	 * Indicates whether or not the specified type of element is appropriate to be analyzed.
	 * This implementation only returns <code>true</code> for {@link CompilationUnitAnalysisTargetType}s
	 * and {@link JSPScriptletAnalysisTargetType}s.
	 *
	 * @param	candidateType a candidate analysis target type
	 *
	 * @return	<code>true</code> if the specified type is appropriate
	 */
	public boolean isAppropriateFor( AnalysisTargetType candidateType ) {
		return candidateType instanceof CompilationUnitAnalysisTargetType ||
		       candidateType instanceof JSPScriptletAnalysisTargetType;
	}
    
	/**
	 * Indicates whether or not the specified element is appropriate to be analyzed.
	 * This implementation only returns <code>true</code> for {@link CompilationUnitAnalysisTarget}s
	 * and {@link JSPScriptletAnalysisTarget}s.
	 *
	 * @param	candidateTarget a candidate analysis target 
	 *
	 * @return	<code>true</code> if the specified target is appropriate
	 */
	public boolean isAppropriateFor( AnalysisTarget candidateTarget ) {
		return candidateTarget instanceof CompilationUnitAnalysisTarget ||
			   candidateTarget instanceof JSPScriptletAnalysisTarget;
	}

	/**
     * Creates and returns a new analyzer for this rule.
     *  
     * @param context The context for an analyzer
     * @return A new analyzer for this audit
     */
    public Analyzer createAnalyzer( AnalysisContext context ) {
        return new ConvertClassToInterfaceCodeAuditor( this, context, this );
    }
    
    /**
     * Encapsulates an auditor for a <code>ConvertClassToInterfaceAuditRule </code>
     */
    public static class ConvertClassToInterfaceCodeAuditor extends AbstractCodeAuditor {
        
        final ConvertClassToInterfaceAuditRule rule;
        
        /**
         * Creates a new ConvertClassToInterfaceCodeAuditor
         * 
         * @param rule The audit rule associated with this code auditor
         * @param context The context for this code auditor
         * @param item The audit rule that produced this analyzer
         */
        public ConvertClassToInterfaceCodeAuditor( ConvertClassToInterfaceAuditRule rule, AnalysisContext context, AnalysisItem item ) {
            super( context, item );
            this.rule = rule;
        }
        
        public boolean visit(TypeDeclaration node) {
            // Interfaces and Throwable subtypes are never candidates, because an interface cannot
            // be thrown. Returning true still visits any member types.
            if (node.isInterface()
                || ITypeBindingUtilities.isTypeOrSubtype(node.resolveBinding(), "java.lang.Throwable")){
                return true;
            }
            // This counts the members an interface could not hold. Any nonzero count keeps the
            // declaration a class.
            int count = 0;
            MethodDeclaration[] methods = node.getMethods();
            for (int i = 0; i < methods.length; i++) {
                int mods = methods[i].getModifiers();
                // JDT lists constructors among the methods, so a declared constructor also
                // prevents conversion, as does any concrete method.
                if (!Modifier.isAbstract(mods))
                    ++count;
            }
            
            FieldDeclaration[] fields = node.getFields();
            for (int i = 0; i < fields.length; i++) {
                int mods = fields[i].getModifiers();
                // Only fields that are both static and final are allowed, since interface fields
                // are implicitly constants. A field declared "static int x" counts against
                // conversion.
                if (!(Modifier.isStatic(mods) && Modifier.isFinal(mods)))
                    ++count;
            }
            
            // Any member type prevents conversion.
            count += node.getTypes().length;
            
            // A class that declares no members at all also reaches zero here and is reported.
            if (count == 0){
                int startIndex = node.getName().getStartPosition();
                int endIndex = startIndex + node.getName().getLength();

                // When the name has no source position, the violation is placed at the empty range
                // 0..0 so that it is still recorded.
                if (startIndex < 0) {
                    startIndex = 0;
                    endIndex = 0;
                }
                AuditViolationImpl violation = new AuditViolationImpl(
                        "com.lanrivia.assist.eclipse.audit.convertClassToInterface.violation", //$NON-NLS-1$
                        getContext(),
                        startIndex,
                        endIndex,
                        new String[] {node.getName().getIdentifier()}
                );
                // The class name is passed along for the correction proposal.
                violation.setResolutionParameter("recommendationParam1", node.getName().getIdentifier());
                addViolation(violation); 
            }
            
            return true;
        }
    }
}
