package com.lanrivia.assist.eclipse.analysis.audit.rule;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.util.InheritanceContext;
import com.lanrivia.assist.eclipse.analysis.engine.compilationunit.CompilationUnitAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.compilationunit.CompilationUnitAnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPDeclarationAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPDeclarationAnalysisTargetType;

import org.eclipse.jdt.core.Flags;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.Modifier;
import org.eclipse.jdt.core.dom.TypeDeclaration;

/**
 * Reports public instance methods of a class that are missing from the interface its name implies.
 * For each non-interface type declaration, the auditor derives an interface name from the class
 * name and resolves the class binding. It then asks an InheritanceContext for an interface with
 * that name, and compares the class's methods against it only when one is found. A preference,
 * true unless changed, limits the check to methods whose names start with get or set. Each
 * violation marks the method name and carries the method and interface names for resolution.
 */
public class AddMethodToInterfaceAuditRule extends CompilationUnitAuditRule
{
    /**
     * Violation identifier used for every report from this rule.
     */
    protected static final String ADD_METHOD_VIOLATION_ID =
        "com.lanrivia.assist.eclipse.audit.addMethodToInterface.addMethod";

    protected static final String CHECK_PROPERTIES_PREFERENCE_SUFFIX = ".onlyCheckProperties";

    /**
     * The key is the rule's preference identifier plus the suffix. The default is registered on
     * each read, so an unset preference reads as true.
     */
    public boolean getOnlyCheckProperties()
    {
        String preferenceName = new StringBuffer(String.valueOf(getPreferenceIdentifier()))
            .append(CHECK_PROPERTIES_PREFERENCE_SUFFIX)
            .toString();
        
        getPreferenceStore().setDefault(preferenceName, true);
        
        return getPreferenceStore().getBoolean(preferenceName);
    }
    
    /**
     * Writes to the same key that getOnlyCheckProperties reads, so the auditor sees the new value
     * the next time it visits a class.
     */
    public void setOnlyCheckProperties(boolean onlyCheckProperties)
    {
        String preferenceName = new StringBuffer(String.valueOf(getPreferenceIdentifier()))
            .append(CHECK_PROPERTIES_PREFERENCE_SUFFIX)
            .toString();
        getPreferenceStore().setValue(preferenceName, onlyCheckProperties);
    }

    public boolean isAppropriateFor(AnalysisTargetType targetType)
    {
        if (!(targetType instanceof CompilationUnitAnalysisTargetType) &&
            !(targetType instanceof JSPDeclarationAnalysisTargetType))
        {
            return false;
        }
        
        return true;
    }
    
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
        return new AddPropertyToInterfaceCodeAuditor(this, context, this);
    }
    
    public static class AddPropertyToInterfaceCodeAuditor extends AbstractCodeAuditor
    {
        final AddMethodToInterfaceAuditRule rule;
        
        public AddPropertyToInterfaceCodeAuditor(
            AddMethodToInterfaceAuditRule newRule,
            AnalysisContext newContext,
            AnalysisItem newPeer)
        {
            super(newContext, newPeer);
            rule = newRule;
        }
        
        public boolean visit(TypeDeclaration node)
        {
            // Interfaces are not checked themselves, but returning true still visits their member
            // types.
            if (node.isInterface())
            {
                return true;
            }

            String name = node.getName().getIdentifier();
            String interfaceName;
            
            // The Impl suffix is tried first: FooImpl gives Foo, and AbstractFooImpl gives
            // AbstractFoo. The length checks keep a bare Impl or Abstract from becoming an empty
            // name; such a class falls to the last case, so Impl gives IImpl.
            if (name.endsWith("Impl") && name.length() > 4)
            {
                interfaceName = name.substring(0, name.length() - 4);
            }
            else if (name.startsWith("Abstract") && name.length() > 8)
            {
                // AbstractFoo gives Foo by dropping the eight-letter prefix.
                interfaceName = name.substring(8, name.length());
            }
            else
            {
            	interfaceName = new StringBuffer("I").append(name).toString();
            }
            
            ITypeBinding typeBinding = node.resolveBinding();
            
            if (typeBinding == null)
            {
                return true;
            }
            
            InheritanceContext context =
            	new InheritanceContext(typeBinding);
            
            ITypeBinding interfaceType =
            	context.interfaceNamed(interfaceName);

            // If the inheritance context finds no interface of that name, there is nothing to
            // compare against.
            if (interfaceType == null)
            {
                return true;
            }
            
            // Read once per class, so all of its methods are judged by the same setting.
            boolean onlyCheckProperties = rule.getOnlyCheckProperties();
            MethodDeclaration[] methods = node.getMethods();
            
            for (int i = 0; i < methods.length; ++i)
            {
                // name is reused for the method name; the class name is not needed past this
                // point.
                name = methods[i].getName().getIdentifier();

                // Constructors, static methods and non-public methods are never expected in the
                // interface. findMatchingInInterface returning null marks a method with no
                // counterpart there.
                if
                (
                    Flags.isPublic(methods[i].getModifiers()) &&
                    !methods[i].isConstructor() &&
                    !Modifier.isStatic(methods[i].getModifiers()) &&
                    (!onlyCheckProperties || name.startsWith("get") || name.startsWith("set")) &&
                    context.findMatchingInInterface(methods[i]) == null
                )
                {
                    // The violation spans just the method name with an exclusive end: a six-letter
                    // name at 300 gives 300 to 306.
                    int startIndex = methods[i].getName().getStartPosition();
                    int endIndex = startIndex + methods[i].getName().getLength();
                        
                    AuditViolationImpl violation =
                        new AuditViolationImpl(
                            ADD_METHOD_VIOLATION_ID,
                            getContext(),
                            startIndex,
                            endIndex,
                            new String[]
                            {
                                name,
                                interfaceName
                            }
                        );
                    violation.setResolutionParameter("recommendationParam1", name);
                    violation.setResolutionParameter("recommendationParam2", interfaceName);
                    addViolation(violation);
                }
            }
            
            return true;
        }
    }
}
