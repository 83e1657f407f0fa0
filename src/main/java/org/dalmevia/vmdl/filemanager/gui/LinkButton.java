package org.dalmevia.vmdl.filemanager.gui;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Insets;
import java.awt.font.TextAttribute;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JButton;

/**
 *	A button drawn as a hyperlink: underlined text in the highlight color, with
 *	no border or background. It fires action events like any button.
 */
public class LinkButton extends JButton
{
	/**
	 *	The color of links. It is opaque, so its RGB value gives six hex digits
	 *	after the alpha byte.
	 */
	public static final Color HIGHLIGHT_COLOR = new Color(0x00,0x33,0x99);

	public LinkButton(final String text)
	{
		this(text,null);
	}

	public LinkButton(final String text, final Icon icon)
	{
		super(text,icon);
		setBorderPainted(false);
		setContentAreaFilled(false);
		setFocusPainted(false);
		setOpaque(false);
		setMargin(new Insets(0,0,0,0));
		setForeground(HIGHLIGHT_COLOR);
		setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

		final Map attributes = getFont().getAttributes();
		attributes.put(TextAttribute.UNDERLINE,TextAttribute.UNDERLINE_ON);
		setFont(getFont().deriveFont(attributes));
	}
}
