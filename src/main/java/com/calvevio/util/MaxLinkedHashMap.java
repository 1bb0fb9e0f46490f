package com.calvevio.util;

import java.util.LinkedHashMap;

/**
 * A map that keeps insertion order (field maps build their tables in that order).
 */
public class MaxLinkedHashMap extends LinkedHashMap {
}
