package org.dalmevia.vmdl.smd_player;

import java.awt.Image;
import java.awt.event.ActionEvent;

import javax.swing.JButton;

/**
 * A GraphWindow for the screen: it first asks for a picture title. OK removes the title controls
 * and draws the copy of the 250x250 screen image taken by init.
 */
class PictureWindow extends GraphWindow
{
	PictureWindow( int startX, int startY)
	{
		super(Labels.copyPicture, startX, startY);
		panel.setBounds(0,0,250,250);
		textArea.setBounds(5,20,240,20);
		pTemp.setBounds( 0,0, 250, 110);
		setBounds(startX, startY, 262, 282);
	}
	
	/**
	 * Copies the image at once, so later frames do not change the snapshot.
	 */
	void init(Image image)
	{
		this.image = MovieViewer.createXImage(250,250);
		boolean test;
		do{
			test = this.image.getGraphics().drawImage(image,0,0,null);
		}while(test == false);
	}
	
	/**
	 * init must have been called first.
	 */
	void makeOffscreen()
	{
		panel.makeOffscreen(250,250);
		boolean test;
		do{
			test = panel.offGraphics.drawImage(image,0,0,null);
		}while(test == false);
	}

	public void actionPerformed(ActionEvent e) 
	{
		JButton b = (JButton) e.getSource();
		if(Labels.ok.equals(b.getText()))
		{
			setTitle(textArea.getText());
			hideControls();
			makeOffscreen();
			repaint();
		}
	}
}
