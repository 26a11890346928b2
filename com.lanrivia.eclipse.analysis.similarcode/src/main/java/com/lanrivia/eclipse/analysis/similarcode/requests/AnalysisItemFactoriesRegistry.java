/*
 * A process-wide singleton holds the known item factories. createItem offers an object to each
 * factory and returns the first non-null item, and getFactory finds a factory by type name,
 * ignoring case. Both return null when no factory fits.
 */
package com.lanrivia.eclipse.analysis.similarcode.requests;

import java.util.Collection;
import java.util.HashSet;

public class AnalysisItemFactoriesRegistry
{
    public final static AnalysisItemFactoriesRegistry INSTANCE = new AnalysisItemFactoriesRegistry();
        
    /**
     * A HashSet, so a factory added twice is kept once and the order in which factories are tried
     * is not fixed; when two factories accept the same object, either one may win.
     */
    private Collection itemFactories = new HashSet();
    
    private AnalysisItemFactoriesRegistry()
    {
        
    }
    
    public void add(AnalysisItemFactory factory)
    {
        itemFactories.add(factory);
    }
    
    public AnalysisItemFactory[] getFactories()
    {
        return (AnalysisItemFactory[] )itemFactories.toArray(new AnalysisItemFactory[itemFactories.size()]);         
    }
    
    public AnalysisItem createItem(Object object)
    {
        AnalysisItemFactory[] factories = getFactories();
        for (int i = 0; i < factories.length; i++) 
        {
            AnalysisItemFactory factory = factories[i];
            AnalysisItem item = factory.createItem(object);
            if (item!=null) return item;
        }
        
        return null;
    }

    public AnalysisItemFactory getFactory(String typeName) 
    {
        AnalysisItemFactory[] factories = getFactories();
        for (int i = 0; i < factories.length; i++) 
        {
            AnalysisItemFactory factory = factories[i];
            if (typeName.equalsIgnoreCase(factory.getTypeName()))
                return factory;
        }
        
        return null;
    }    
}
