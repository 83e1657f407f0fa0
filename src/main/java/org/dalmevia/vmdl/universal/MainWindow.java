/*
 * Builds the top-level simulation frame with absolute layout: a square ScreenPanel on the left and
 * a ControlPanel on the right. The constructor only places the components and the frame, so
 * initMainWindow must run afterwards to pass the atoms, box size and dimension count to the panels
 * and show the frame. Closing the frame closes the simulation and reloads the starter, and action
 * events go to BCP.
 */
package org.dalmevia.vmdl.universal;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Point;

import org.dalmevia.vmdl.VMDLStarter;

class MainWindow extends Frame {

	ScreenPanel screenPanel;
	ControlPanel controlPanel;
	BCP bcp;


	MainWindow(BCP bcp) {
		super("Universal - "+VMDLStarter.getCurrentTitle());
		
		this.bcp = bcp;
		if(BCP.loading)
			setMenuBar(BCP.menu);
		setLayout(null);
		addNotify();
		setBackground(Color.white);

		screenPanel = new ScreenPanel(this);
	
		screenPanel.reshape(11,55,Const.SCREEN_SIZE,Const.SCREEN_SIZE);
		add(screenPanel);
		
		controlPanel = new ControlPanel();
		controlPanel.reshape(440,55,200,435); 
		add(controlPanel);

		// When not loading, the frame opens at the BCP frame's top-left corner; when loading, it
		// is centred on the screen.
		Point pt;
		if(!BCP.loading) pt = bcp.getLocationOnScreen();
		else {
			Dimension screenDi = getToolkit().getScreenSize();
			pt = new Point(0, 0);
			pt.x = screenDi.width/2 - Const.WINDOW_WIDTH/2;
			pt.y = screenDi.height/2 - 463/2;
		}	

		reshape(pt.x, pt.y, Const.WINDOW_WIDTH, 473);
	
	}

	
	void initMainWindow(MolecularDinamics molDin,Colors colors,byte mode,String directory) {
	
		screenPanel.initScreenPanel(molDin.atoms,molDin.sysInf.size,molDin.sysInf.nDim,colors);
		controlPanel.initControlPanel(molDin,screenPanel,mode);
		
		show();
	}

	void makeOffscreen() {
			screenPanel.makeOffscreen();
	}

	void updateWindow() {
		screenPanel.updateScreen();
		controlPanel.updateValues(false);
	}

	void hideWindow() {
		hide();
	}	

    	public boolean handleEvent(Event evt) {
    	
      		switch (evt.id) {
    			case Event.WINDOW_DESTROY:
       				bcp.closeSimulation();
					VMDLStarter.reload();
       				return true;
    			case Event.ACTION_EVENT:
					bcp.handleEvent(evt);
					break;
			}
			return false;
		}
}
