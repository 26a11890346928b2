package com.lanrivia.eclipse.analysis.flowpath.predicate;

import com.lanrivia.eclipse.analysis.flowpath.core.FlowPath;

/**
 * This predicate provides a simple way to reject all flow paths that end up in
 * an exception. If several exceptions are thrown and the API can't distinguish
 * between them or within the thrown exception, it could be very complex to
 * describe any string that throws an exception (for example, if the exception
 * class has no such information). This simplifies all those cases to the
 * case of where no exception is thrown.
 * <p>
 * This class follows the singleton pattern since it has no internal state.
 * There's no need to have several instances or recreate the same object every
 * time.
 */
public class FlowPathHasNormalReturn implements FlowPathPredicate {

    /**
     * Created eagerly during class initialization, so getInstance never returns null and needs no
     * locking.
     */
    private static final FlowPathHasNormalReturn UniqueInstance =
        new FlowPathHasNormalReturn();

    /**
     * Returns the unique instance.
     * 
     * @return the only instance of this class.
     */
    public static FlowPathHasNormalReturn getInstance() {
        return UniqueInstance;
    }

    /*  
     * @see com.lanrivia.eclipse.analysis.flowpath.predicate.FlowPathPredicate#evaluate(com.lanrivia.eclipse.analysis.flowpath.core.FlowPath)
     */
    public boolean evaluate(FlowPath flowPath) {
        // A path is kept only when it records no thrown exception. A null flow path throws
        // NullPointerException here.
        if (flowPath.getThrownException() == null)
            return true;
        return false;
    }
}
