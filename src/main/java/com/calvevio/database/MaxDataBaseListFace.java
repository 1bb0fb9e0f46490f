/*
 * The project's database list; it adds nothing to MaxDBDirectoryFace.
 */
package com.calvevio.database;

public interface MaxDataBaseListFace extends MaxDBDirectoryFace {
}
