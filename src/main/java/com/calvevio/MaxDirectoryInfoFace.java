/*
 * A component that acts as a directory; it adds no members.
 */
package com.calvevio;

public interface MaxDirectoryInfoFace extends MaxBaseComponentFace {
}
