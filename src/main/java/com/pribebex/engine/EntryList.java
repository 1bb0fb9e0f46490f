/*
 * A raw, untyped ArrayList under its own type name, adding no behaviour.
 */
package com.pribebex.engine;

import java.util.ArrayList;

public  class EntryList extends ArrayList
{
	private static final long serialVersionUID = -3853495080555182212L;
}
