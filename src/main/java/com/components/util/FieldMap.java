/*
 * A raw-typed LinkedHashMap subtype that keeps insertion order and adds no members.
 */
package com.components.util;

import java.util.LinkedHashMap;

public class FieldMap extends LinkedHashMap {
}
