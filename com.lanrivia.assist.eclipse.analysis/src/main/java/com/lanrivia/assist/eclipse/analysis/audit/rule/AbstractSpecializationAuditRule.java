/*
 * Flags abstract classes that extend a concrete class other than Object, in compilation units and
 * JSP declarations. createAnalyzer gives each analysis context a new auditor. Its TypeDeclaration
 * visit resolves the class binding, checks the direct superclass, and records a violation covering
 * the abstract keyword. The violation also carries a deletion range that runs past the whitespace
 * after the keyword, so a resolution can remove the modifier together with its trailing gap.
 */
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
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPDeclarationAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPDeclarationAnalysisTargetType;
import com.lanrivia.eclipse.analysis.utilities.binding.ITypeBindingUtilities;

import java.util.Iterator;

import org.eclipse.jdt.core.Flags;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.Modifier;
import org.eclipse.jdt.core.dom.TypeDeclaration;

public class AbstractSpecializationAuditRule extends CompilationUnitAuditRule
{
    public boolean isEnabledByDefault()
    {
        return true;
    }

    /**
     * Only compilation unit and JSP declaration target types are accepted; any other type, null
     * included, yields false.
     */
    public boolean isAppropriateFor(AnalysisTargetType targetType)
    {
        if (!(targetType instanceof CompilationUnitAnalysisTargetType) &&
            !(targetType instanceof JSPDeclarationAnalysisTargetType))
        {
            return false;
        }
        
        return true;
    }

    /**
     * Same test as for target types, applied to the target instance itself.
     */
    public boolean isAppropriateFor(AnalysisTarget target)
    {
        if (!(target instanceof CompilationUnitAnalysisTarget) &&
            !(target instanceof JSPDeclarationAnalysisTarget))
        {
            return false;
        }
        
        return true;
    }

    public Analyzer createAnalyzer(AnalysisContext context)
    {
        // The rule is passed both as the owning rule and as the peer analysis item.
        return new AbstractSpecializationCodeAuditor(this, context, this);
    }

    public static class AbstractSpecializationCodeAuditor extends AbstractCodeAuditor
    {
        final AbstractSpecializationAuditRule rule;
        
        public AbstractSpecializationCodeAuditor(
            AbstractSpecializationAuditRule newRule,
            AnalysisContext newContext,
            AnalysisItem newPeer)
        {
            super(newContext, newPeer);
            rule = newRule;
        }
        
        /**
         * Interfaces and classes without the abstract flag fall straight through. An abstract
         * class whose superclass is Object, is abstract or is unresolved is not reported either.
         */
        public boolean visit(TypeDeclaration node)
        {
            if (!node.isInterface() && Flags.isAbstract(node.getModifiers()))
            {
                ITypeBinding classBinding = node.resolveBinding();
                
                // When no binding resolves, the class is skipped without a report.
                if (classBinding != null)
                {
                    ITypeBinding superclassBinding = classBinding.getSuperclass();
                    
                    if (superclassBinding != null &&
                        !ITypeBindingUtilities.isObject(superclassBinding) &&
                        !Flags.isAbstract(superclassBinding.getModifiers()))
                    {
                        String source = getSource(node);
                        // The keyword is located by the abstract modifier node, so the word in a
                        // doc comment or an annotation is not taken for it. It must be present
                        // because the abstract modifier is set.
                        int index = skipWhiteSpace(source, 0);
                        for (Iterator it = node.modifiers().iterator(); it.hasNext();)
                        {
                            Object modifier = it.next();
                            if (modifier instanceof Modifier && ((Modifier)modifier).isAbstract())
                            {
                                // Offsets are made relative to the node start so they index into
                                // source; for example, a node at 100 with its modifier at 120
                                // gives index 20.
                                index = ((Modifier)modifier).getStartPosition() - node.getStartPosition();
                            }
                        }
                        // startIndex is absolute again and endIndex is exclusive, eight being the
                        // length of abstract: 120 and 128 in the example.
                        int startIndex = node.getStartPosition() + index;
                        int endIndex = startIndex + 8;
                        // Skip the abstract keyword and the whitespace after it.
                        index += 8;
                        
                        // Bounded by the source length so the scan cannot index past the node
                        // text.
                        for(; index < source.length() && Character.isWhitespace(source.charAt(index)); ++index);
                        
                        AuditViolationImpl violation =
                            new AuditViolationImpl(
                                "com.lanrivia.assist.eclipse.audit.abstractSpecialization.abstractSubclass",
                                getContext(),
                                startIndex,
                                endIndex,
                                new String[]
                                {
                                    node.getName().getIdentifier(),
                                    superclassBinding.getName()
                                }
                            );
                        violation.setResolutionParameter("deletionStart", new Integer(startIndex));
                        // deletionEnd is inclusive: with one space after the keyword, index
                        // becomes 29 and the end is 100 + 29 - 1 = 128, which is the space itself;
                        // with no whitespace it would be 127, the final t of the keyword.
                        violation.setResolutionParameter("deletionEnd", new Integer(node.getStartPosition() + index - 1));
                        addViolation(violation);
                    }
                }
                
                // Returning true in both branches lets the visitor descend into member types,
                // which get the same check.
                return true;
            }
            
            return true;
        }
    }
}
