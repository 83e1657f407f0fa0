/*
 * Defines sep, a newline string shared by implementing classes.
 */
package org.dalmevia.vmdl.filemanager;

public interface CPSConstants
{
	public final String sep = "\n";
}
