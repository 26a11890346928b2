/*
 * Supplies sample values for generated unit tests: when a target type is one of a fixed set of
 * interfaces, it finds the mapped Spring mock implementation in the project and adds a
 * construction expression for it to the value set at LEVEL_1. Two tables are merged into a static
 * lookup map when the class loads. addValues resolves a type binding to a model type, checks the
 * map, then emits either a plain no-argument constructor call or, for the OTHER_CONSTRUCTORS rows,
 * a hand-built expression. Nothing is added when the type is unmapped, the implementation cannot
 * be found in the project, or the lookup throws.
 */
package com.lanrivia.eclipse.junit.spring.core;

import com.lanrivia.assist.eclipse.junit.generation.core.IValueSetContributor;
import com.lanrivia.assist.eclipse.junit.generation.util.TemplateUtilities;
import com.lanrivia.assist.eclipse.junit.generation.util.UnitTestValueSet;
import com.lanrivia.eclipse.analysis.expression.model.ArrayCreationExpression;
import com.lanrivia.eclipse.analysis.expression.model.ExecutableExpression;
import com.lanrivia.eclipse.analysis.expression.model.ExpressionSequence;
import com.lanrivia.eclipse.analysis.expression.model.InstanceCreationExpression;
import com.lanrivia.eclipse.analysis.expression.model.InvocationExpression;
import com.lanrivia.eclipse.analysis.expression.model.TypeExpression;
import com.lanrivia.eclipse.analysis.expression.model.VariableAccessExpression;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.dom.ITypeBinding;

public class SpringValueSetContributor implements IValueSetContributor
{
    // interfaces whose Spring mock implementations are created with a no-argument constructor
    private static final String[][] DEFAULT_CONSTRUCTORS =
         {
            {"org.springframework.jndi.JndiTemplate","org.springframework.mock.jndi.ExpectedLookupTemplate"},
            {"javax.naming.Context","org.springframework.mock.jndi.SimpleNamingContext"},
            {"javax.naming.spi.InitialContextFactoryBuilder","org.springframework.mock.jndi.SimpleNamingContextBuilder"},
            {"javax.servlet.jsp.el.ExpressionEvaluator","org.springframework.mock.web.MockExpressionEvaluator"},
            {"javax.servlet.FilterConfig","org.springframework.mock.web.MockFilterConfig"},
            {"javax.servlet.http.HttpServletRequest","org.springframework.mock.web.MockHttpServletRequest"},
            {"javax.servlet.http.HttpServletResponse","org.springframework.mock.web.MockHttpServletResponse"},
            {"javax.servlet.http.HttpSession","org.springframework.mock.web.MockHttpSession"},
            {"org.springframework.web.multipart.MultipartHttpServletRequest","org.springframework.mock.web.MockMultipartHttpServletRequest"},
            {"javax.servlet.jsp.PageContext","org.springframework.mock.web.MockPageContext"},
            {"javax.servlet.ServletConfig","org.springframework.mock.web.MockServletConfig"},
            {"javax.servlet.ServletContext","org.springframework.mock.web.MockServletContext"},
            {"javax.portlet.ActionRequest","org.springframework.mock.web.portlet.MockActionRequest"},
            {"javax.portlet.ActionResponse","org.springframework.mock.web.portlet.MockActionResponse"},
            {"org.springframework.web.portlet.multipart.MultipartActionRequest","org.springframework.mock.web.portlet.MockMultipartActionRequest"},
            {"javax.portlet.PortalContext","org.springframework.mock.web.portlet.MockPortalContext"},
            {"javax.portlet.PortletConfig","org.springframework.mock.web.portlet.MockPortletConfig"},
            {"javax.portlet.PortletContext","org.springframework.mock.web.portlet.MockPortletContext"},
            {"javax.portlet.PortletPreferences","org.springframework.mock.web.portlet.MockPortletPreferences"},
            {"javax.portlet.PortletRequest","org.springframework.mock.web.portlet.MockPortletRequest"},
            {"javax.portlet.PortletResponse","org.springframework.mock.web.portlet.MockPortletResponse"},
            {"javax.portlet.PortletSession","org.springframework.mock.web.portlet.MockPortletSession"},
            {"javax.portlet.RenderRequest","org.springframework.mock.web.portlet.MockRenderRequest"},
            {"javax.portlet.RenderResponse","org.springframework.mock.web.portlet.MockRenderResponse"}
         };

    /**
     * These two constants serve as table values and are also compared against the found
     * implementation's fully qualified name in handleCustomConstructor, so the strings must match
     * exactly in both places.
     */
    private static final String MOCK_MULTIPART_FILE = "org.springframework.mock.web.MockMultipartFile";
    private static final String EXTENDED_MODEL_MAP  = "org.springframework.ui.ExtendedModelMap";

    // implementations that need a custom construction expression
    private static final String[][] OTHER_CONSTRUCTORS =
         {
            {"org.springframework.web.multipart.MultipartFile",MOCK_MULTIPART_FILE},
            {"org.springframework.ui.Model",EXTENDED_MODEL_MAP}
         };

    /**
     * Returns true exactly when the name is a key of SUPPORTED_INTERFACES; matching is by exact
     * string, so a subtype or a simple name is not handled, and a null name gives false because
     * HashMap.get(null) finds no key here.
     */
    public static boolean handlesType(String typeName)
    {
        if (SUPPORTED_INTERFACES.get(typeName) != null)
        {
            return true;
        }
        return false;
    }

    /**
     * Resolves the binding to an IType through TemplateUtilities.findType and delegates to the
     * IType overload; a binding that cannot be resolved adds nothing.
     */
    public void addValues(IJavaProject project, ITypeBinding targetType, UnitTestValueSet valueSet)
    {
        IType type = TemplateUtilities.findType(project, targetType);
        if (type != null)
        {
            addValues(project, type, valueSet);
        }
    }

    public void addValues(IJavaProject project, IType targetType, UnitTestValueSet valueSet)
    {
        String targetTypeName = targetType.getFullyQualifiedName();
        if (!handlesType(targetTypeName))
        {
            return;
        }
        // The raw Map returns Object, hence the cast; handlesType has already guaranteed a
        // non-null value.
        String implementationName = ((String) SUPPORTED_INTERFACES.get(targetTypeName));
        try
        {
            // findType returns null when the project cannot resolve the implementation class, in
            // which case no value is offered for this interface.
            IType implementationType = project.findType(implementationName);
            if (implementationType == null)
            {
                return;
            }
            // The custom check is keyed by interface name while handleCustomConstructor dispatches
            // on implementation name, so a new custom row needs matching entries in
            // OTHER_CONSTRUCTORS and a branch below.
            if (isCustomConstructor(targetTypeName))
            {
                handleCustomConstructor(valueSet,implementationType);
            }
            else
            {
                // Produces the equivalent of "new Impl()" with no arguments and no declared
                // checked exceptions.
                ExecutableExpression expression = InstanceCreationExpression.forConstructor(TypeExpression.forType(implementationType),
                                                                                            InvocationExpression.EMPTY_EXCEPTION_TYPES);
                valueSet.addValue(UnitTestValueSet.LEVEL_1, expression);
            }
        }
        catch (JavaModelException e)
        {
        }
    }

    /**
     * Linear scan of the OTHER_CONSTRUCTORS interface names; with two rows this is cheaper than a
     * second map.
     */
    private boolean isCustomConstructor(String targetTypeName)
    {
        for (int i = 0; i < OTHER_CONSTRUCTORS.length; i++)
        {
            String interfaceName = OTHER_CONSTRUCTORS[i][0];
            if (interfaceName.equals(targetTypeName))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Chooses the construction by the implementation's fully qualified name; a name matching
     * neither constant adds nothing.
     */
    private void handleCustomConstructor(UnitTestValueSet valueSet,IType implementationType)
    {
        String implementationName = implementationType.getFullyQualifiedName();
        if (implementationName.equals(MOCK_MULTIPART_FILE))
        {
            // The parameter types are given explicitly so the two-argument (String, byte[])
            // constructor is selected, with the literal "MockFile" as the first argument.
            TypeExpression stringType = TypeExpression.forType("java.lang","String");
            TypeExpression byteType = TypeExpression.forPrimitiveType("byte");
            TypeExpression byteArrayType = TypeExpression.forArrayType(byteType,1);
            ExecutableExpression stringValue = ExecutableExpression.forValue("MockFile");
            ExecutableExpression byteArrayValue = new ArrayCreationExpression(byteType, new int[1]);
            ExecutableExpression expression = InstanceCreationExpression.forConstructor(TypeExpression.forType(implementationType),
                                                                                        new TypeExpression[] {stringType,byteArrayType},
                                                                                        new ExecutableExpression[] {stringValue,byteArrayValue},
                                                                                        InvocationExpression.EMPTY_EXCEPTION_TYPES);
            valueSet.addValue(UnitTestValueSet.LEVEL_1, expression);
        }
        else if (implementationName.equals(EXTENDED_MODEL_MAP))
        {
            // For the model map the value is an assignment of a new instance to a variable named
            // "model" rather than a bare constructor call.
            TypeExpression mapType = TypeExpression.forType(implementationType);
            VariableAccessExpression mapVariable = new VariableAccessExpression(mapType,"model");
            ExecutableExpression ctorExpression = InstanceCreationExpression.forConstructor(mapType, InvocationExpression.EMPTY_EXCEPTION_TYPES);
            ExecutableExpression assignmentExpression = ctorExpression.assignTo(mapVariable);
            // Registers the same variable as an assertion value, so the generated test can refer
            // to "model" after the call.
            assignmentExpression.addAssertionValue(mapVariable);
            // The single assignment is wrapped in a one-element sequence, and the sequence, not
            // the bare assignment, is added to the value set.
            ExpressionSequence expressionSequence = new ExpressionSequence(new ExecutableExpression[] {assignmentExpression});
            valueSet.addValue(UnitTestValueSet.LEVEL_1, expressionSequence);
        }
    }

    // key = interface name, value = implementation name
    private static Map SUPPORTED_INTERFACES = new HashMap();
    /**
     * Static initializers run in textual order, so both tables and the map already exist here;
     * DEFAULT_CONSTRUCTORS is loaded first, so a repeated interface name would take its
     * OTHER_CONSTRUCTORS implementation.
     */
    static
    {
        for (int i = 0; i < DEFAULT_CONSTRUCTORS.length; i++)
        {
            String interfaceName = DEFAULT_CONSTRUCTORS[i][0];
            String implementationName = DEFAULT_CONSTRUCTORS[i][1];
            SUPPORTED_INTERFACES.put(interfaceName, implementationName);
        }
        for (int i = 0; i < OTHER_CONSTRUCTORS.length; i++)
        {
            String interfaceName = OTHER_CONSTRUCTORS[i][0];
            String implementationName = OTHER_CONSTRUCTORS[i][1];
            SUPPORTED_INTERFACES.put(interfaceName, implementationName);
        }
    }
}
