package org.dalmevia.vmdl.smd;

import java.awt.Color;
import java.awt.Image;

import javax.swing.JInternalFrame;

/**
 * Internal frame holding a copy of the 250x250 screen image, taken when init is called.
 */
class PictureWindow extends JInternalFrame 
{
	DialogPanel panel;
	
	PictureWindow( int startX, int startY)
	{
		// Arguments: not resizable, closable, not maximizable, iconifiable.
		super("Screen", false, true, false, true);
		getContentPane().setLayout(null);
		getContentPane().setBackground(Color.white);
		panel = new DialogPanel();
		panel.setBounds(0,0,250,250);
		getContentPane().add(panel);
		
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setBounds(startX, startY, 262, 282);
		setVisible(true);
	}
	
	/**
	 * Copies the image at once, so later drawing on the screen does not change the snapshot.
	 */
	void init(Image image)
	{
		panel.makeOffscreen(250,250);
		boolean test;
		do{
			test = panel.offGraphics.drawImage(image,0,0,null);
		}while(test == false);
		panel.repaint();
	}
}
