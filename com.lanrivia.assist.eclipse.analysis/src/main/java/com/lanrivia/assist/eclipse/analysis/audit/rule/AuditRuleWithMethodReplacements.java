package com.lanrivia.assist.eclipse.analysis.audit.rule;

import com.lanrivia.assist.eclipse.analysis.audit.util.MethodDescriptor;
import com.lanrivia.eclipse.analysis.utilities.StringUtilities;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.jdt.core.dom.IMethodBinding;

/**
 * Keeps a configurable mapping from method descriptors to replacement strings, stored in the
 * preference store as pairs of descriptor encoding and replacement. getMethodMapping parses and
 * caches the map on first use, seeding the preference default from the subclass's
 * getDefaultMethodMapping. setMapping and addMethodSignature write the store and replace or update
 * the cache. getIncludingMethod finds a descriptor that includes a method binding, and
 * getReplacement returns the text mapped to it.
 */
public abstract class AuditRuleWithMethodReplacements extends CompilationUnitAuditRule
{
    private Map replacements;
    protected static final MethodDescriptor[] EMPTY_METHOD_LIST = new MethodDescriptor[0];
    private static final String METHOD_MAPPINGS = ".methodMappings";
    
    public boolean getRequiresParameters()
    {
        return true;
    }

    public Map getMethodMapping()
    {
        if (replacements == null)
        {
            String preferenceName = new StringBuffer(String.valueOf(getPreferenceIdentifier()))
                .append(METHOD_MAPPINGS).toString();
            getPreferenceStore().setDefault(preferenceName, toString(getDefaultMethodMapping()));
            String value = getPreferenceStore().getString(preferenceName);
            if (value.length() != 0)
            {
                // Entries are separated by | and each one splits on : into encoding and
                // replacement; for example, a:b|c:d gives two entries.
                String[] entries = StringUtilities.splitString(value, "|", true);
                replacements = new HashMap();
                for (int i = 0; i < entries.length; ++i)
                {
                    String[] mapping = StringUtilities.splitString(entries[i], ":", true);
                    replacements.put(new MethodDescriptor(mapping[0]), mapping[1]);
                }
            }
            else
            {
                replacements = new HashMap();
            }
        }
        return replacements;
    }
    
    public abstract Map getDefaultMethodMapping();
    
    /**
     * Puts into the cached map directly, so getMethodMapping must have run first; the whole map is
     * then written back.
     */
    public void addMethodSignature(String signature, String replacement)
    {
        replacements.put(new MethodDescriptor(signature), replacement);
        storeMapping();
    }
    
    private void storeMapping()
    {
        setMapping(replacements);
    }
    
    public void setMapping(Map methodMapping)
    {
        String preferenceName = new StringBuffer(String.valueOf(getPreferenceIdentifier()))
            .append(METHOD_MAPPINGS).toString();
        getPreferenceStore().setValue(preferenceName, toString(methodMapping));
        // The caller's map itself becomes the cache, so later additions through addMethodSignature
        // change that same object.
        replacements = methodMapping;
    }
    
    public MethodDescriptor getIncludingMethod(IMethodBinding methodBinding)
    {
        Map methodMappings = getMethodMapping();
        // HashMap keys have no fixed order, so when several descriptors include the binding, which
        // one is returned is not determined.
        Iterator it = methodMappings.keySet().iterator();
        while (it.hasNext())
        {
            MethodDescriptor current = (MethodDescriptor)it.next();
            if (current.isIncluded(methodBinding))
            {
                return current;
            }
        }
        
        return null;
    }
    
    public String getReplacement(MethodDescriptor descriptor)
    {
        Map methodMappings = getMethodMapping();
        // Lookup relies on MethodDescriptor equality; the result is null when the descriptor has
        // no entry.
        if (methodMappings.containsKey(descriptor))
        {
            return (String)methodMappings.get(descriptor);
        }
        
        return null;
    }
    
    private String toString(Map methodMapping)
    {
        StringBuffer buffer = new StringBuffer();
        Iterator entries = methodMapping.entrySet().iterator();
        while (entries.hasNext())
        {
            Map.Entry current = (Map.Entry)entries.next();
            buffer.append(
                new StringBuffer(String.valueOf(((MethodDescriptor)current.getKey()).getEncoding()))
                .append(":")
                .append(current.getValue())
                .toString()
            );
            
            // The separator goes only between entries, so no trailing | is written.
            if (entries.hasNext())
            {
                buffer.append('|');
            }
        }
        
        return buffer.toString();
    }
}
