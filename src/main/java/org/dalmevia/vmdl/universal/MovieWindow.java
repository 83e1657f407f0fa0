/*
 * Main player frame that places a screen panel, a control panel and a graph panel at fixed pixel
 * positions. The constructor only builds and positions these panels. initMovieWindow then loads
 * the atoms, movie reader and graph parameters into them and shows the frame. updateWindow redraws
 * for each frame. Closing the frame tells bcp to close the movie and reloads the starter.
 */
package org.dalmevia.vmdl.universal;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Point;

import org.dalmevia.vmdl.VMDLStarter;

class MovieWindow extends Frame {
		    
    ScreenPanel screenPanel;
    MovieControlPanel controlPanel;
    GraphPanel graphPanel;
    BCP bcp;
	
	MovieWindow(BCP bcp) {
		super ( "Universal Player - " + VMDLStarter.getCurrentTitle() ) ;
		
		this.bcp=bcp;
		if(BCP.loading) setMenuBar(BCP.menu);
		this.bcp=bcp;

		setLayout(null);
		// Creates the native peer now, before the child panels are added.
		addNotify();
		setBackground(Color.white);
			
		screenPanel = new ScreenPanel(this);
		screenPanel.reshape(15,55,Const.SCREEN_SIZE,Const.SCREEN_SIZE);
		add(screenPanel);
		
		graphPanel=new GraphPanel(this);
		graphPanel.reshape(455,235,Const.GRAPH_WIDTH,Const.GRAPH_HEIGHT);
		add(graphPanel);
			
		// The control panel keeps references to both of the other panels.
		controlPanel=new MovieControlPanel(screenPanel,graphPanel);
		controlPanel.reshape(455,55,Const.CONTROL_PANEL_WIDTH,Const.CONTROL_PANEL_HEIGHT);
		add(controlPanel);
			
		Dimension dim;

		Point loc;
		// When loading, the 670x480 frame is centred on the screen, so a 1280x1024 screen gives
		// (305,272); otherwise it opens at the applet's screen position.
		if(!BCP.loading) {
			loc=bcp.getLocationOnScreen();
		} else {
			dim=this.getToolkit().getScreenSize(); 
			loc=new Point(0,0);
			loc.x=dim.width/2-335; loc.y=dim.height/2-240;
		}
		reshape(loc.x,loc.y,670,480);
	}
	
	/**
	 * Order matters: the screen panel gets atoms and size, the control panel the reader, and the
	 * graph gets its parameters before its controls are set.
	 */
	void initMovieWindow(SimpleAtoms atoms,double []size,byte nDim,
					     Colors colorMaps,ReadMovie rmovie,
					     GraphParameters param,String version) {
	// Init screen
		screenPanel.initScreenPanel(atoms,size,nDim,colorMaps);
	// Init control panel
		controlPanel.initMovieControlPanel(rmovie,size);
	// Init graph and graph controls
		graphPanel.graph.initGraph(param);
		graphPanel.setGraphControls();
	// Show	
		show();
	}
	
	void makeOffscreen() {
		screenPanel.makeOffscreen();								  
		graphPanel.graph.makeOffscreen();

	}
	
	/**
	 * In 3D, rotated coordinates are recomputed before the redraw; the frame number is set and
	 * then displayed.
	 */
	void updateWindow() {
		if(screenPanel.nDim == 3)	screenPanel.atoms.updateRCoord(true);
		screenPanel.updateScreen();	
		controlPanel.setFrameNumber();
		controlPanel.updateFrameNumber();
	}
	
	void clearWindow() {
		screenPanel.clearScreen();
		controlPanel.updateFrameNumber();
	}
	
	void hideWindow() {
		hide();
	}

	/**
	 * Returns false for action events after forwarding them to bcp, and for every other unhandled
	 * event, so the superclass handler is never consulted.
	 */
	public boolean handleEvent(Event evt) {
	
        switch (evt.id) {
        case Event.WINDOW_DESTROY:
        	bcp.closeMovie();
        	VMDLStarter.reload();
            return true;
        case Event.ACTION_EVENT:
        	bcp.handleEvent(evt);
        }    
        return false;
    } 

}
