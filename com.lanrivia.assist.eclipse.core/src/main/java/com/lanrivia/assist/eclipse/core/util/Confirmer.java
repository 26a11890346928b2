package com.lanrivia.assist.eclipse.core.util;

/**
 * A simple callback interface for queries that can be asked of the user.
 */
public interface Confirmer {

/******************************* I N T E R F A C E *******************************/

public boolean isConfirmed();

}
