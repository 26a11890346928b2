/*
 * Empty marker type for warnings stored on CPMinerItemSet instances.
 */
package com.lanrivia.cpminer.database;

public interface Warning {

}
