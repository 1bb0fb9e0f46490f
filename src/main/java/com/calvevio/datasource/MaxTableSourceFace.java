/*
 * Database source with no members beyond MaxDBDataSourceFace.
 */
package com.calvevio.datasource;

public interface MaxTableSourceFace extends MaxDBDataSourceFace {
}
