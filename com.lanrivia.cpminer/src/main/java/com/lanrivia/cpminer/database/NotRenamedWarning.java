/*
 * Warning that locates one identifier by item and identifier index.
 */
package com.lanrivia.cpminer.database;

public interface NotRenamedWarning extends Warning {

  int getItemIndex();

  int getIdentifierIndex();

  String getAlternateIdentifier();

}
