/*
 * A plain value record for a warning that an identifier may not have been renamed. It holds the
 * item position, the identifier position within that item, and the suggested alternate name, which
 * toString puts into its message.
 */
package com.lanrivia.cpminer.algorithm;

import com.lanrivia.cpminer.database.NotRenamedWarning;

/**
 * Representation of warning, which means that identifier is not renamed.
 */
public class SimpleNotRenamedWarning implements NotRenamedWarning {

   private int identifierIndex;
   private String alternateIdentifier;
   private int itemIndex;
   
   /**
    * The item index comes first and the identifier index second, which is the reverse of the field
    * order above.
    */
   public SimpleNotRenamedWarning(int itemIndex, int identifierIndex, String alternateIdentifier) {
      this.identifierIndex = identifierIndex;
      this.alternateIdentifier = alternateIdentifier;
      this.itemIndex = itemIndex;
   }
  
   public String getAlternateIdentifier() {
      return alternateIdentifier;
   }

   public int getItemIndex() {
      return itemIndex;
   }

   public int getIdentifierIndex() {
      return identifierIndex;
   }
   
   public String toString() {
      return "Identifier is probably not renamed to " + alternateIdentifier;
   }
}
