package com.calvevio.util;

import java.util.LinkedHashMap;

/**
 * A map that keeps insertion order.
 */
public class MaxLinkedHashMap extends LinkedHashMap {
}
