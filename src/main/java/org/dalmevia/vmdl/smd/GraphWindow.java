/*
 * Shows a captured image in a small internal frame once the user has named it. The constructor
 * lays out a DialogPanel with a title field and an Ok button over it. init must store the image
 * before Ok is pressed, because Ok retitles the frame, removes the controls and copies the image
 * into the panel's offscreen buffer through makeOffscreen.
 */
package org.dalmevia.vmdl.smd;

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

class GraphWindow extends JInternalFrame 
	implements ActionListener
{
	DialogPanel panel;
	Image image;
	JTextArea textArea;
	JPanel pTemp;
	
	
	GraphWindow( String title, int startX, int startY)
	{
		super(title, false, true, false, true);
		getContentPane().setLayout(null);
		getContentPane().setBackground(Color.white);
		panel = new DialogPanel();
		panel.setBounds(0,5,270,220);
		getContentPane().add(panel);
		
		pTemp = new JPanel();
		pTemp.setLayout(null);
		pTemp.setBackground(Color.white);
		JLabel titleLabel = new JLabel("Title of the Picture: ");
		titleLabel.setForeground(Color.black);
		titleLabel.setBounds( 5,0,150,15);
		pTemp.add(titleLabel);
		textArea = new JTextArea();
		textArea.setBounds(5,20,245,20);
		textArea.setBorder(BorderFactory.createLineBorder(Color.black));
		textArea.setText(title);
		pTemp.add(textArea);
		JButton b = new JButton("Ok");
		b.setBounds(100,50,60,20);
		b.setBorder(BorderFactory.createRaisedBevelBorder());
		b.addActionListener(this);
		pTemp.add(b);		
		pTemp.setBounds( 0,0, 260, 110);
		getContentPane().add(pTemp);
		
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setBounds(startX, startY, 280, 270);
		setVisible(true);
	}
	
	void init(Image image)
	{
		this.image = image;
	}
	
	/**
	 * drawImage returns false until the image is fully available, so the loop repeats the call
	 * until it reports the whole image drawn into the offscreen buffer.
	 */
	void makeOffscreen()
	{
		panel.makeOffscreen(270,220);
		boolean test;
		do{
			test = panel.offGraphics.drawImage(image,0,0,null);
		}while(test == false);
	}
	
	/**
	 * Drops the title controls so that only the picture panel remains in the frame.
	 */
	void hideControls()
	{
		getContentPane().remove(pTemp);
		pTemp = null;
	}


	public void actionPerformed(ActionEvent e) 
	{
		JButton b = (JButton) e.getSource();
		if("Ok".equals(b.getText()))
		{
			// The frame is made resizable just while its size and the panel bounds change, and is
			// fixed again afterwards.
			setTitle(textArea.getText());
			hideControls();
			setResizable(true);
			setSize(280,270);
			panel.setBounds(0,10,280,270);
			makeOffscreen();
			setResizable(false);
		}
		
	}
	

}
