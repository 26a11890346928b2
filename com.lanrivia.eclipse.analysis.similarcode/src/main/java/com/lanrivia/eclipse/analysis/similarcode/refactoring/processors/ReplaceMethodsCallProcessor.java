/*
 * Rewrites calls in one parsed compilation unit so that each invocation resolving to any of a set
 * of methods gets the replacing method's declaring class as its receiver. process first runs the
 * nested visitor over the whole tree to collect matching calls. If at least one call was found and
 * that class lives in a named package, it adds an import for the class. It then sets the receiver
 * of each collected call to the class's simple name. The changes are made directly on the nodes of
 * the unit passed in, and no text edit is returned.
 */
package com.lanrivia.eclipse.analysis.similarcode.refactoring.processors;

import com.lanrivia.eclipse.analysis.similarcode.refactoring.ast.AstUtil;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTVisitor;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.text.edits.TextEdit;

public class ReplaceMethodsCallProcessor extends AstProcessor
{
    /**
     * Calls to these methods are rewritten; a call matches when its resolved binding key equals
     * the key of any entry.
     */
    private final IMethodBinding[] methodsToReplace;
    private final IMethodBinding   replacingMethod;
    
    public ReplaceMethodsCallProcessor(ICompilationUnit iunit, CompilationUnit unit, 
                                       IMethodBinding[] methodsToReplace, 
                                       IMethodBinding   replacingMethod)
    {
        super(iunit,unit);
        this.methodsToReplace = methodsToReplace;
        this.replacingMethod  = replacingMethod;
    }
    
    public TextEdit process()
    {
        System.out.println(new StringBuffer("Processing: ")
                           .append(iunit.getElementName())
                           .append(" to find multiple methods")
                           .append(" and replacing to ")
                           .append(replacingMethod.getDeclaringClass().getName())
                           .append(".")
                           .append(replacingMethod)
                           .toString());
        
        //count calls in compilation unit 
        MethodCallsFinder finder = new MethodCallsFinder(this,methodsToReplace);
        // Walks the entire tree, so all matching calls, nested ones included, are collected in
        // visit order before any node is changed.
        unit.accept(finder);
        List calls = finder.getMethodInvocations();

        AST ast = unit.getAST();
        
        List imports = unit.imports();
        for (int i =0; i < imports.size(); i++)
            imports.get(i);
            
        //import the class declaring the replacing method
        if (calls.size()>0 && !replacingMethod.getDeclaringClass().getPackage().isUnnamed())
        {
            String qname = replacingMethod.getDeclaringClass().getQualifiedName();
            // Files with no matching call are left without the extra import, and so is a class of
            // the unnamed package, which cannot be imported.
            AstUtil.addImport(unit, qname);
        }
        
        //now modify parse tree
        System.out.println(new StringBuffer("Calls in ")
                           .append(iunit.getElementName())
                           .append(": ")
                           .append(calls.size())
                           .toString());
        for(int i=0;i<calls.size();i++)
        {
            MethodInvocation call = (MethodInvocation)calls.get(i);
            call.resolveMethodBinding();
            // Captured before the receiver is replaced, because the node's string form shows the
            // edit once it is made.
            String oldsig = new StringBuffer().append(call).toString();
            // Only the receiver changes; the method name and arguments stay. For example, if the
            // replacing method is declared in class Tools, a.run(x) becomes Tools.run(x), and a
            // bare run(x) gains Tools as its receiver.
            call.setExpression(ast.newSimpleName(replacingMethod.getDeclaringClass().getName()));
            System.out.println(new StringBuffer("  replace ")
                               .append(oldsig)
                               .append(" ==> ")
                               .append(call)
                               .toString());
        }
                
        // The rewrite lives in the modified tree of the unit; no TextEdit is built here.
        return null;
    }
    
    static class MethodCallsFinder extends ASTVisitor
    {
        List methodInvocations;
        private final IMethodBinding[] method;
        final ReplaceMethodsCallProcessor owner;
        
        public MethodCallsFinder(ReplaceMethodsCallProcessor processor, IMethodBinding[] method)
        {
            owner = processor;
            this.methodInvocations = new ArrayList();
            this.method = method;
        }
        
        public boolean visit(MethodInvocation node)
        {
            IMethodBinding mb = node.resolveMethodBinding();
            for(int i = 0;i<method.length;i++)
            {
                // A call whose binding cannot be resolved gives null and is never collected.
                if (mb != null && mb.getKey().equals(method[i].getKey()))
                {
                    methodInvocations.add(node);
                }
            }    
                        
        // The default visit returns true, so the walk goes on into the call's receiver and
        // arguments and also finds matching calls nested inside, as in f(g()).
        return super.visit(node);
        }
        
        public List getMethodInvocations()
        {
            return methodInvocations;
        }
    }
}
