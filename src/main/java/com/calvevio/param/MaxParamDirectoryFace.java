/*
 * Subtype of MaxDirectoryInfoFace that declares no members of its own.
 */
package com.calvevio.param;

import com.calvevio.MaxDirectoryInfoFace;

public interface MaxParamDirectoryFace extends MaxDirectoryInfoFace {
}
