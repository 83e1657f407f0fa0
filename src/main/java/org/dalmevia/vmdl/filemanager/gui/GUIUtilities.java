package org.dalmevia.vmdl.filemanager.gui;

import java.awt.Font;
import java.awt.image.BufferedImage;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;

/**
 *	Small helpers shared by the file manager's dialogs.
 */
public final class GUIUtilities
{
	private GUIUtilities(){}

	/**
	 *	Loads <code>images/name.gif<code> next to this class through the system
	 *	class loader, the same folder the description preview uses. A missing
	 *	image gives an empty 16x16 icon.
	 */
	public static final Icon loadImage(final String name)
	{
		final URL url = ClassLoader.getSystemResource("org/dalmevia/vmdl/filemanager/gui/images/" + name + ".gif");
		if(url == null)
			return new ImageIcon(new BufferedImage(16,16,BufferedImage.TYPE_INT_ARGB));
		return new ImageIcon(url);
	}

	/**
	 *	Sets the component's font to the bold version of its current font.
	 */
	public static final void bolden(final JComponent c)
	{
		c.setFont(c.getFont().deriveFont(Font.BOLD));
	}
}
