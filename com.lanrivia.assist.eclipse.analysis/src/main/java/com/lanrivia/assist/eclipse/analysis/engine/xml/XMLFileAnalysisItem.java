package com.lanrivia.assist.eclipse.analysis.engine.xml;

import com.lanrivia.assist.eclipse.analysis.engine.core.AbstractAnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTargetType;

/**
 * Limits an item to XML file targets. Both checks are instanceof tests, so subclasses qualify and
 * null never does.
 */
public abstract class XMLFileAnalysisItem extends AbstractAnalysisItem {
    /**
     * Answers whether this item should be used with targets of the given type. The type
     * of target must be assignable to the type given.
     * 
     * @param theTargetType the type of AnalysisTarget to consider using
     * @return true if this item should be used on the target type given, false otherwise
     */
    public boolean isAppropriateFor(AnalysisTargetType theTargetType) {
        return theTargetType instanceof XMLFileAnalysisTargetType;
    }
    
    /**
     * Answers whether this item should be used with the given AnalysisTarget. The target 
     * must be of a type that this item is appropriate for.
     * 
     * @param theTarget the target to consider using
     * @return true if this item should be used on the target given, false otherwise
     */
    public boolean isAppropriateFor(AnalysisTarget theTarget) {
        return theTarget instanceof XMLFileAnalysisTarget;
    }
}
