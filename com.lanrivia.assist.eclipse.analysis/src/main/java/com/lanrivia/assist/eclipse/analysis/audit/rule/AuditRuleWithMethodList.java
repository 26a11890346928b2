package com.lanrivia.assist.eclipse.analysis.audit.rule;

import com.lanrivia.assist.eclipse.analysis.audit.util.MethodDescriptor;
import com.lanrivia.eclipse.analysis.utilities.StringUtilities;

import java.util.Arrays;

import org.eclipse.jdt.core.dom.IMethodBinding;

/**
 * Holds a rule's configurable list of method descriptors, kept in the preference store as
 * descriptor encodings joined by semicolons. getMethods loads and caches the list on first use and
 * registers the subclass's defaults as the preference default. setMethods and addMethodSignature
 * write the store and the cache together. getIncludingMethod scans the list in order and returns
 * the first descriptor that includes a given method binding.
 */
public abstract class AuditRuleWithMethodList extends CompilationUnitAuditRule
{
    private MethodDescriptor[] methodList;
    protected static final MethodDescriptor[] EMPTY_METHOD_LIST = new MethodDescriptor[0];
    private static final String METHOD_LIST = ".methodList";
    
    public boolean getRequiresParameters()
    {
        return true;
    }

    public MethodDescriptor[] getMethods()
    {
        // Cached after the first read, so later preference changes reach this rule only through
        // setMethods.
        if (methodList == null)
        {
            String preferenceName = new StringBuffer(String.valueOf(getPreferenceIdentifier()))
                .append(METHOD_LIST).toString();
            getPreferenceStore().setDefault(preferenceName, toString(getDefaultMethods()));
            String value = getPreferenceStore().getString(preferenceName);
            // An empty stored value yields an empty list rather than one blank descriptor.
            if (value.length() != 0)
            {
                String[] info = StringUtilities.splitString(value, ";", true);
                methodList = new MethodDescriptor[info.length];
                for (int i = 0; i < info.length; ++i)
                {
                    methodList[i] = new MethodDescriptor(info[i]);
                }
            }
            else
            {
                methodList = new MethodDescriptor[0];
            }
        }
        return methodList;
    }
    
    public abstract MethodDescriptor[] getDefaultMethods();
    
    /**
     * Reads the cached field directly, so getMethods must have run first; the grown list is sorted
     * before it is stored.
     */
    public void addMethodSignature(String signature)
    {
        int count = methodList.length;
        MethodDescriptor[] newMethodList = new MethodDescriptor[count + 1];
        System.arraycopy(methodList, 0, newMethodList, 0, count);
        newMethodList[count] = new MethodDescriptor(signature);
        Arrays.sort(newMethodList, MethodDescriptor.SORT_ASCENDING);
        setMethods(newMethodList);
    }
    
    public void setMethods(MethodDescriptor[] methods)
    {
        String preferenceName = new StringBuffer(String.valueOf(getPreferenceIdentifier()))
            .append(METHOD_LIST).toString();
        getPreferenceStore().setValue(preferenceName, toString(methods));
        methodList = methods;
    }
    
    public MethodDescriptor getIncludingMethod(IMethodBinding methodBinding)
    {
        MethodDescriptor[] methods = getMethods();
        for (int i = 0; i < methods.length; ++i)
        {
            if (methods[i].isIncluded(methodBinding))
            {
                return methods[i];
            }
        }
        
        // null when no descriptor includes the binding.
        return null;
    }
    
    /**
     * Inverse of the split in getMethods: encodings a and b give a;b, and an empty array gives an
     * empty string.
     */
    private String toString(MethodDescriptor[] methods)
    {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < methods.length; ++i)
        {
            if (i > 0)
            {
                buffer.append(';');
            }
            
            buffer.append(methods[i].getEncoding());
        }
        
        return buffer.toString();
    }
}
