/*
 * An empty class: it declares no fields, constructors or methods.
 */
package com.garlevik;

public class MD5 {
}
