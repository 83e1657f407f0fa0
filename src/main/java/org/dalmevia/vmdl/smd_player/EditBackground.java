/*
 * Shows a small modeless dialog of three radio buttons that sets the screen panel's background.
 * Each click maps the button's text to a code (0 for black, 1 for white, 2 for gray) and passes it
 * to ScreenPanel.setBackgroundColor. Closing the window only hides it, so Show can reopen the same
 * dialog and place it beside the viewer again.
 */
package org.dalmevia.vmdl.smd_player;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ButtonGroup;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

class EditBackground extends JDialog implements ActionListener {

	ScreenPanel screenPanel;
	
	EditBackground(MovieViewer theApplet)
	{
		super(theApplet, false);
		setResizable(false);
		screenPanel = theApplet.screenPanel;
		getContentPane().setLayout(null);
		
		JPanel pTemp = new JPanel();
		pTemp.setLayout(null);
		JRadioButton r1 = new JRadioButton(Labels.black);
		// setSelected does not fire an action event, so this only marks Black in the group and
		// sends no color to the panel.
		r1.setSelected(true);
		r1.addActionListener(this);
		r1.setBounds(5, 5, 60, 15);
		pTemp.add(r1);
		JRadioButton r2 = new JRadioButton(Labels.white);
		r2.addActionListener(this);
		r2.setBounds(5, 25, 60, 15);
		pTemp.add(r2);
		JRadioButton r3 = new JRadioButton(Labels.gray);
		r3.addActionListener(this);
		r3.setBounds(5, 45, 60, 15);
		pTemp.add(r3);
		ButtonGroup buttonGroup = new ButtonGroup();
		buttonGroup.add(r1);
		buttonGroup.add(r2);
		buttonGroup.add(r3);
		pTemp.setBounds(0, 0, 80, 90);
		getContentPane().add(pTemp);
		Point location = theApplet.getLocationOnScreen();
		// Placed 270 pixels to the right of the viewer's top-left corner on screen, at the same
		// height.
		setBounds(location.x+250 + 20,location.y,80,90);
		setVisible(true);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent evt) 
			{				
				setVisible(false);
			}
		});
	}
	
	void Show(MovieViewer theApplet)
	{
		Point location = theApplet.getLocationOnScreen();
		setBounds(location.x+250 + 20,location.y,80,90);
		setVisible(true);
	}


	public void actionPerformed(ActionEvent e) {
		
		JRadioButton r = (JRadioButton) e.getSource();
		String label = r.getText();
		if (Labels.black.equals(label))
			screenPanel.setBackgroundColor(0);
		else if (Labels.white.equals(label))
			screenPanel.setBackgroundColor(1);
		else if (Labels.gray.equals(label))
			screenPanel.setBackgroundColor(2);
	}
	

}
