/*
 * Runs ExecutionRequests inside the current JVM instead of sending them to a server. sendRequest
 * first compares free heap with a threshold and runs one garbage collection before it refuses. It
 * then runs the request on a low-priority daemon thread, waits up to the request timeout, and
 * turns a timeout, a caught exception or the returned response into an ExecutionResponse. After
 * each execution, assertions are built from the response, using values gathered from the request's
 * expression. stopServer does nothing because no server process is involved.
 */
package com.lanrivia.assist.eclipse.junit.execution.communication;

import com.lanrivia.assist.eclipse.junit.execution.core.ExecutionRequest;
import com.lanrivia.assist.eclipse.junit.execution.core.ExecutionResponse;
import com.lanrivia.assist.eclipse.junit.execution.util.AssertionBuilder;
import com.lanrivia.assist.eclipse.junit.execution.util.InsufficientMemoryException;
import com.lanrivia.assist.eclipse.junit.model.util.AssertionValueGatherer;
import com.lanrivia.eclipse.analysis.expression.execution.core.ExecutionContext;
import com.lanrivia.eclipse.analysis.expression.execution.core.ExecutionException;
import com.lanrivia.eclipse.analysis.expression.execution.core.ExecutionResult;
import com.lanrivia.eclipse.analysis.expression.model.ExecutableExpression;
import com.lanrivia.eclipse.debug.Tracer;

import java.util.HashMap;

public class LocalExecutionClient implements ExecutionClient
{
   private static final boolean EXECUTE_IN_SAME_THEAD = false;

   /**
    * Floor, in bytes, for the free-memory threshold; 32 * 1024 = 32768.
    */
   private long minimumMemory;
   /**
    * Increases only while tracing is on, so trace lines are numbered by traced requests only.
    */
   private long requestNumber = 0L;

   public LocalExecutionClient()
   {
      super();
      minimumMemory = 32 * 1024; // 32K
   }

   public ExecutionResponse sendRequest(final ExecutionRequest request)
   {
      // One-element arrays let the worker thread pass its response and exception back, because the
      // anonymous Runnable can capture only final locals.
      final ExecutionResponse[] responseHolder = new ExecutionResponse[1];
      final ExecutionException[] thrownException = new ExecutionException[1];

      // Get the runtime
      Runtime runtime = Runtime.getRuntime();

      // Compute the available memory
      long availB = runtime.freeMemory();
      // The threshold is the larger of minimumMemory and 25% of the total heap. With a 256 MB heap
      // it is 64 MB; with a 64 KB heap, 16 KB is below the floor, so it is 32 KB.
      long value = computeGCLimit(runtime.totalMemory(), 0.25);

      // Check available memory
      if (availB <= value)
      {
         // Garbage collect
         runtime.gc();
         
         // Compute the available memory
         availB = runtime.freeMemory();
         // After collection the threshold drops to 5% of the total heap, still at least 32 KB; for
         // 256 MB that is about 12.8 MB. Free memory at or below it returns an internal error
         // without running the request.
         value = computeGCLimit(runtime.totalMemory(), 0.05);

         // Check available memory
         if (availB <= value)
         {
            return ExecutionResponse.internalError(new InsufficientMemoryException(availB));
         }
      }

      Thread thread = new Thread(new Runnable()
         {
            public void run()
            {
               try
               {
                  if (Tracer.isTracing("com.lanrivia.assist.eclipse.junit/debug/localExecutionClient"))
                  {
                     requestNumber ++ ;
                     Tracer.trace("com.lanrivia.assist.eclipse.junit/debug/localExecutionClient", "Execute: [" + requestNumber + "] " + request.getExpression().toString());
                  }
                  responseHolder[0] = request.execute();
                  if (Tracer.isTracing("com.lanrivia.assist.eclipse.junit/debug/localExecutionClient"))
                  {
                     ExecutionResult result = responseHolder[0].getResult();
                     if (result.getExceptionMessage() != null)
                     {
                        Tracer.trace("com.lanrivia.assist.eclipse.junit/debug/localExecutionClient", "     --> " + result.getExceptionClassName() + ": " + result.getExceptionMessage());
                     }
                     else
                     {
                        Tracer.trace("com.lanrivia.assist.eclipse.junit/debug/localExecutionClient", "     --> " + result.getResultValue());
                     }
                  }

                  // The extra assertions are built only on request; the call below always runs
                  // with the gathered value map.
                  if (request.getGenerateAssertions())
                  {
                     AssertionBuilder.buildAssertionsFor(responseHolder[0]);
                  }

                  AssertionBuilder.buildAssertionsFor(responseHolder[0], buildAssertionMap(request));
               }
               catch (ExecutionException e)
               {
                  thrownException[0] = e;
               }
               catch (OutOfMemoryError e)
               {
                  // Garbage collect
                  System.gc();

                  // Errors and unexpected throwables are wrapped with the flag true. sendRequest
                  // later picks internalError or abruptCompletion from isInternal.
                  thrownException[0] = new ExecutionException(true, e);
               }
               catch (Throwable e)
               {
                  thrownException[0] = new ExecutionException(true, e);
               }
            }
         });
      thread.setName("Request Execution Thread");
      thread.setDaemon(true);
      thread.setPriority(Thread.MIN_PRIORITY);

      thread.start();

      try
      {
         // Per Thread.join, a timeout of 0 waits until the worker finishes.
         thread.join(request.getTimeout());
         if (thread.isAlive())
         {
            // A worker still running is interrupted and stopped, and a timeout response is
            // returned; anything it stored later is ignored.
            thread.interrupt();
            thread.stop();
            return ExecutionResponse.timeout(request.getTimeout(), request);
         }
      }
      catch (Throwable throwable)
      {
         return ExecutionResponse.internalError(throwable);
      }

      // A recorded exception wins over any response already stored.
      if (thrownException[0] != null)
      {
         if (thrownException[0].isInternal())
         {
            return ExecutionResponse.internalError(thrownException[0].getBaseException());
         }
         else
         {
            return ExecutionResponse.abruptCompletion(thrownException[0].getBaseException());
         }
      }

      // When execute returned null without throwing, an empty response with a blank result is
      // built, so getResult below is not null.
      if (responseHolder[0] == null)
      {
         responseHolder[0] = new ExecutionResponse();
         responseHolder[0].setResult(new ExecutionResult());
      }

      // Fill in a source for testing
      responseHolder[0].getResult().setSourceCode(request.getExpression().toString());

      return responseHolder[0];
   }
   
   /**
    * Requests run one after another and the responses keep their order; each request has its own
    * timeout, so the total wait can add up.
    */
   public ExecutionResponse[] sendRequests(ExecutionRequest[] requests)
   {
   	int nrReq = requests.length;
   	ExecutionResponse[] responses = new ExecutionResponse[nrReq];
   	for (int i=0;i<nrReq;i++)
   	    responses[i] = sendRequest(requests[i]);
   	
   	return responses;
   }
   
   public void stopServer()
   {
   	// Do nothing
   }

   private long computeGCLimit(long total, double minPercent)
   {
      return Math.max(minimumMemory, Math.round(total * minPercent));
   }

   /**
    * Runs each value expression the gatherer finds in the request's expression against the
    * request's execution context, and maps the expression to its result. An expression that throws
    * is left out. The context is fetched only when there is at least one value; otherwise an empty
    * map is returned.
    */
   private HashMap buildAssertionMap(final ExecutionRequest request)
   {
      ExecutionContext context = null;
      AssertionValueGatherer gatherer = new AssertionValueGatherer();
      request.getExpression().accept(gatherer);

      ExecutableExpression[] values = gatherer.getValues();
      int length = values.length;
      HashMap valueMap = new HashMap(length);
      if (length > 0)
      {
         context = request.getExecutionContext();
         for (int i = 0; i < length; i++)
         {
            try
            {
               ExecutableExpression value = values[i];
               ExecutionResult result = value.execute(context);
               valueMap.put(value, result);
            }
            catch (java.lang.Throwable t)
            {
               // Do nothing
            }
         }

         return valueMap;
      }
      
      return valueMap;
   }
   
}
