/*
 * Coordinates one wait for a completion notice that arrives as a workspace request. A caller calls
 * initWaitForComplete, then waitForComplete polls once a second until executeRequest, handling the
 * notice, moves the shared state from WAITING to COMPLETED and caches the notice's data for the
 * waiter. The state and cached data are static, so every wait shares them, and state changes go
 * through _lock.
 */
package com.lanrivia.assist.eclipse.comm;

import com.lanrivia.jlib.util.LoggedRuntimeException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

public class WSOperationComplete extends WSRequest {
    
    /**
     * Data of the notice that ended the wait; set by WAITING.completed, then handed out once and
     * cleared by waitForComplete.
     */
    private static CommData _cachedData;

    
    protected void checkWorkspacePath() throws RequestException {
    	//no workspace check: a completion notice is accepted whatever the workspace path
    }
    
    
    /**
     * Runs on the calling thread with no dialog or workspace check, but still through the base
     * execute(IProgressMonitor), so the -9 RequestException becomes an error response with
     * errorCode -9.
     */
    public CommData execute() {
    	return execute(new NullProgressMonitor());
    }
    
    
    protected CommData executeRequest(IProgressMonitor monitor) throws Exception {
        synchronized (_lock) {
            // completed returns true only in WAITING, so a notice in NOT_WAITING, or a second one
            // in COMPLETED, is rejected.
            if (_state.completed(getRequestData())) {
                return newSuccessResponse();
            } else {
                throw new RequestException("Not waiting for startup", -9);
            } 
        }
    }

    
    public static void initWaitForComplete() {
        synchronized (_lock) {
            _state.initWaitForComplete();
        }
    }
    
    
    /**
     * initWaitForComplete must come first; otherwise NOT_WAITING.isComplete throws on the first
     * check.
     */
    public static CommData waitForComplete(IProgressMonitor monitor, String taskName, int secondsToComplete) throws InterruptedException {
    	try {
	    	int count = 0;
	    	// The extra unit keeps the bar short of full: with secondsToComplete 5 the total is 6,
	    	// and after five seconds the bar stays at 5 of 6 until done.
	    	monitor.beginTask(taskName, secondsToComplete + 1);
	        while (!isComplete()) {
	            Thread.sleep(1000);
	            if (monitor.isCanceled()) {
	            	throw new InterruptedException("Canceled by user"); 
	            }
	            if (count < secondsToComplete) {
	            	count++;
	            	monitor.worked(1);
	            }
	        }
	        monitor.done();
	        CommData data = _cachedData;
	        _cachedData = null;
	    	return data;
    	} finally {
    		// Runs on success, cancel or exception, resetting to NOT_WAITING, so each wait needs
    		// its own initWaitForComplete.
    		cancelWaitForComplete();
    	}
    }
    
    
    public static void cancelWaitForComplete() {
        synchronized (_lock) {
            _state.cancelWaitForStartup();
        }
    }
    
    
    //=================================================================================================================================
    // WaitComplete states
    //=================================================================================================================================

    
    private static abstract class WaitState {
        void initWaitForComplete() {
            _state = WAITING;
        }
        void cancelWaitForStartup() {
            _state = NOT_WAITING;
        }
        abstract boolean isComplete();
        boolean completed(CommData data) {
            return false;
        }
    }
    
    private static final WaitState NOT_WAITING = new WaitState() {
        boolean isComplete() {
            throw new LoggedRuntimeException("must call initWaitForComplete() first");
        }
    };

    private static final WaitState WAITING = new WaitState() {
        boolean isComplete() {
            return false; 
        }
        boolean completed(CommData data) {
            _state = COMPLETED;
            _cachedData = data;
            return true;
        }
    };
    
    private static final WaitState COMPLETED = new WaitState() {
        boolean isComplete() {
            return true; 
        }
    };
    
    
    /**
     * @return true once the awaited completion request has been received
     */
    
    public static boolean isComplete() {
        synchronized (_lock) {
            return _state.isComplete();
        }
    }
    
    
    //=================================================================================================================================
    // static members
    //=================================================================================================================================
    

    private static final Object _lock = new Object();
    /**
     * Declared after NOT_WAITING, so static initialization, which runs in text order, finds it
     * already set.
     */
    private static WaitState _state = NOT_WAITING;

}
