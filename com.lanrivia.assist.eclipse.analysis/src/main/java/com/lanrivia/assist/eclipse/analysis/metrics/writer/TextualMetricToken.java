package com.lanrivia.assist.eclipse.analysis.metrics.writer;

/**
 * The object that a textual writer returns for a written result or detail: it tells the writer how
 * deep the details written below it are nested. There is one token per depth.
 */
public class TextualMetricToken
{
   private static TextualMetricToken[] tokens = new TextualMetricToken[0];

   private final int depth;

   private TextualMetricToken(int depth)
   {
      this.depth = depth;
   }

   public static synchronized TextualMetricToken getToken(int depth)
   {
      if (depth >= tokens.length) {
         TextualMetricToken[] newTokens = new TextualMetricToken[depth + 1];
         System.arraycopy(tokens, 0, newTokens, 0, tokens.length);
         for (int i = tokens.length; i <= depth; i++) newTokens[i] = new TextualMetricToken(i);
         tokens = newTokens;
      }
      return tokens[depth];
   }

   public int getDepth()
   {
      return depth;
   }
}
