package com.lanrivia.assist.eclipse.analysis.metrics.writer;

import com.lanrivia.assist.eclipse.analysis.metrics.bound.MetricResultBound;
import com.lanrivia.assist.eclipse.analysis.metrics.core.MetricResult;
import com.lanrivia.assist.eclipse.analysis.metrics.core.MetricResultDetail;
import com.lanrivia.assist.eclipse.analysis.metrics.core.MetricResultSet;
import com.lanrivia.assist.eclipse.analysis.metrics.core.MetricResultWriter;

import java.io.PrintWriter;
import java.io.Writer;
import java.text.DateFormat;
import java.util.Arrays;

/**
 * Writes metric results as plain text: one line per result, indented below the result of the
 * enclosing scope, with the details of each result below it. A value that violates a bound is
 * marked with an asterisk.
 */
public class TextualMetricWriter implements MetricResultWriter
{
   protected PrintWriter baseWriter;

   protected String violatedBoundsColor = "red";

   public void setWriter(Writer writer)
   {
      baseWriter = writer instanceof PrintWriter ? (PrintWriter) writer : new PrintWriter(writer);
   }

   public void setViolatedBoundsColor(String colorName)
   {
      violatedBoundsColor = colorName;
   }

   public void writeResults(MetricResultSet metricResults)
   {
      MetricResult[] results = metricResults.getResults();
      Arrays.sort(results, MetricResult.SORT_BY_NAME);
      writeHeader(metricResults);
      for (int i = 0; i < results.length; i++) {
         writeResultTree(results[i], 0);
      }
      writeFooter(metricResults);
   }

   /**
    * Write the line of a result or detail. A token as receiver places the line one level below the
    * line that returned the token.
    */
   public Object writeResult(Object receiver, String metricName, String metricValue,
                             MetricResultBound[] violatedBounds)
   {
      int depth = receiver instanceof TextualMetricToken ? ((TextualMetricToken) receiver).getDepth() + 1 : 0;
      for (int i = 0; i < depth; i++) baseWriter.print("    ");
      baseWriter.print(metricName);
      baseWriter.print(": ");
      baseWriter.print(metricValue);
      if (violatedBounds != null && violatedBounds.length > 0) baseWriter.print(" *");
      baseWriter.println();
      return TextualMetricToken.getToken(depth);
   }

   public void writeHeader(MetricResultSet metricResults)
   {
      baseWriter.println("Metrics for " + metricResults.getName());
      if (metricResults.getEndTime() != null) {
         baseWriter.println(DateFormat.getDateTimeInstance().format(metricResults.getEndTime().getTime()));
      }
      baseWriter.println();
   }

   public void writeFooter(MetricResultSet metricResults)
   {
      baseWriter.flush();
   }

   /**
    * Write a result under the name that it has in its tree, its details, and the results below it.
    */
   protected void writeResultTree(MetricResult result, int depth)
   {
      Object token = writeResult(depth == 0 ? null : TextualMetricToken.getToken(depth - 1),
                                 result.getResultName(), result.getResultValue(), result.getViolatedBounds());
      MetricResultDetail[] details = result.getDetails();
      for (int i = 0; i < details.length; i++) {
         details[i].writeOn(this, token);
      }
      MetricResult[] children = result.getChildren();
      Arrays.sort(children, MetricResult.SORT_BY_NAME);
      for (int i = 0; i < children.length; i++) {
         writeResultTree(children[i], depth + 1);
      }
   }
}
