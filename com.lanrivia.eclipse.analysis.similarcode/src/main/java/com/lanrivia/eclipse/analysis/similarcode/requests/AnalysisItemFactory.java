/*
 * Base for factories that turn objects or names into analysis items; it also acts as the
 * classification strategy that groups items by the factory that created them.
 */
package com.lanrivia.eclipse.analysis.similarcode.requests;

import com.lanrivia.util.ClassificationBuilder;
import com.lanrivia.util.NumericFormatter;

import org.eclipse.core.runtime.IAdaptable;

public abstract class AnalysisItemFactory implements ClassificationBuilder.Strategy 
{
    public abstract AnalysisItem createItem(Object object);    
    public abstract NumericFormatter getDescriptionFormatter();
    public abstract String getTypeName();
    public abstract AnalysisItem createItemByName(String name);
    
    /**
     * Returns the object itself if it already has the target type, otherwise its adapter for that
     * type, otherwise null; a null object throws NullPointerException.
     */
    protected static Object getCastedOrAdapted(Object object, Class targetClass)
    {
        if(targetClass.isAssignableFrom(object.getClass()))
        {
            return object;
        }
        else
        {
            if(object instanceof IAdaptable)
            {
                IAdaptable adaptable = (IAdaptable)object;
                return adaptable.getAdapter(targetClass);
            }
        }
        
        return null;
    }
    
    /**
     * Claims an item only when that item's factory is this very instance; an argument that is not
     * an AnalysisItem causes ClassCastException.
     */
    public Object match(Object object)
    {
        if (((AnalysisItem)object).getFactory() == this)
            return object;
        
        return null;
    }
}
