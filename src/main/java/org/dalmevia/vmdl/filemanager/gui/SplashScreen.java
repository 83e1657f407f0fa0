/*
 * Builds the window only when a display is present; otherwise window stays null, and setVisible
 * and dispose test for null so callers need not check.
 */
package org.dalmevia.vmdl.filemanager.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GraphicsEnvironment;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.SwingConstants;

/**
 *	A small undecorated window showing a message while the program loads. It
 *	shows itself when created. Without a display it shows nothing.
 */
public class SplashScreen
{
	private JWindow window;

	public SplashScreen(final String message)
	{
		// Creating a JWindow without a display would throw, so the constructor returns early.
		if(GraphicsEnvironment.isHeadless())
			return;

		window = new JWindow();
		final JLabel label = new JLabel(message,SwingConstants.CENTER);
		GUIUtilities.bolden(label);

		final JPanel content = new JPanel(new BorderLayout());
		content.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createLineBorder(Color.gray),
				BorderFactory.createEmptyBorder(24,36,24,36)));
		content.add(label,BorderLayout.CENTER);

		window.setContentPane(content);
		// pack must run before centring, so the window has its final size when
		// StandardDialog.center positions it.
		window.pack();
		StandardDialog.center(window);
		window.setVisible(true);
	}

	public void setVisible(final boolean b)
	{
		if(window != null)
			window.setVisible(b);
	}

	public void dispose()
	{
		if(window != null)
			window.dispose();
	}
}
