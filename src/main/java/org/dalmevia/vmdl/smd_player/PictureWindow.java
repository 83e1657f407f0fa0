package org.dalmevia.vmdl.smd_player;

import java.awt.Color;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

/**
 * Internal frame that first asks for a picture title. OK removes the title controls and draws the
 * copy of the 250x250 screen image taken by init.
 */
class PictureWindow extends JInternalFrame 
	implements ActionListener
{
	DialogPanel panel;
	Image image;
	JTextArea textArea;
	JPanel pTemp;
	
	
	PictureWindow( int startX, int startY)
	{
		// Arguments: not resizable, closable, not maximizable, iconifiable.
		super(Labels.copyPicture, false, true, false, true);
		getContentPane().setLayout(null);
		getContentPane().setBackground(Color.white);
		panel = new DialogPanel();
		panel.setBounds(0,0,250,250);
		getContentPane().add(panel);
		
		pTemp = new JPanel();
		pTemp.setLayout(null);
		pTemp.setBackground(Color.white);
		JLabel yLab = new JLabel(Labels.titleOfThePict);
		yLab.setForeground(Color.black);
		yLab.setBounds( 5,0,150,15);
		pTemp.add(yLab);
		textArea = new JTextArea();
		textArea.setBounds(5,20,240,20);
		textArea.setBorder(BorderFactory.createLineBorder(Color.black));
		textArea.setText(Labels.copyPicture);
		pTemp.add(textArea);
		JButton b = new JButton(Labels.ok);
		b.setBounds(95,50,60,20);
		b.setBorder(BorderFactory.createRaisedBevelBorder());
		b.addActionListener(this);
		pTemp.add(b);		
		pTemp.setBounds( 0,0, 250, 110);
		getContentPane().add(pTemp);
		
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setBounds(startX, startY, 262, 282);
		setVisible(true);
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
	
	/**
	 * Meant to run once; pTemp is null afterwards.
	 */
	void hideControls()
	{
		getContentPane().remove(pTemp);
		pTemp = null;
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
