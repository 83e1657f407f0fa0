package org.dalmevia.vmdl.smd_player;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JPanel;

/**
 * Drawing goes into offGraphics. paintComponent only copies the finished image to the screen.
 */
class DialogPanel extends JPanel
{
	Image   offImage;
	Graphics offGraphics = null;
	int     width, height;

	/*-----------------------------------------------------------------------------------
		It creates an off-screen image on which a window (besides its other components)
		is drawn.  This is the first step to avoiding the flicker.  Once the off-screen
		image is created it is displayed on the screen.
	-----------------------------------------------------------------------------------*/
	void makeOffscreen(int width, int height)
	{
		// Set up an offScreen Image and graphics
		offImage = MovieViewer.createXImage(width, height);
		offGraphics = offImage.getGraphics();
		offGraphics.clipRect(0, 0, width, height);
		offGraphics.setColor(Color.white);
		offGraphics.fillRect(0, 0, width, height);
		offGraphics.setFont(new Font("SansSerif", Font.PLAIN, 10));
		// The stored size sets the size at which paintComponent draws the image.
		this.width = width;
		this.height = height;
	} // makeOffscreen

	/*-----------------------------------------------------------------------------------
		It paints the window.

		@param g   Graphics
	-----------------------------------------------------------------------------------*/
	public void paintComponent(Graphics g)
	{
		// Nothing is painted until makeOffscreen has run.
		if (offImage != null) { g.drawImage(offImage, 0, 0, width, height, this); }
	} // paintComponent
} // DialogPanel
