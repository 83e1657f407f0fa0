/*
 * Displays the simulation's values from slot 3 of its time sums and parameter data in a non-modal
 * 220x180 dialog. The constructor adds the buttons, places and shows the dialog, and calls
 * makeOffscreen, which draws a fixed label column once into an off-screen image. After that,
 * updateValues and clear only repaint the value column to the right of x=110. paint copies that
 * image into the dialog, so every drawing step goes through offGraphics first and needs
 * makeOffscreen to have run. An owned RealUnitsWindow receives the same hide, dispose, clear and
 * update calls.
 */
package org.dalmevia.vmdl.universal;

import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Event;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MenuItem;
import java.awt.Point;

class AvgWindow extends Dialog {

    /**
     * Off-screen buffer of 220x135 pixels holding both labels and values; paint copies it into the
     * dialog 30 pixels down.
     */
    Image offImage; 
    Graphics offGraphics;

    MenuItem avgItem;
    Simulation sim;
    RealUnitsWindow realUnitsWindow;
    private final BCP theApplet;

    /**
     * Copied from the parameters in makeOffscreen; updateValues leaves row 0 blank unless it is
     * true, mirroring the skipped temperature label.
     */
    boolean showTemperature;

    AvgWindow(BCP x) {

	super(x,"Averaging for Simulation",false);

	setResizable(false);
        theApplet=x;
	sim = x.simulation;
	setLayout(null);
	setBackground(Color.white);

        Component	resetButton = new Button("Reset");
        resetButton.reshape(120,150,60,20);
	add(resetButton);

	// The extra button appears only when the parameters name a real-unit system; its label is what
	// handleEvent matches.
	if(sim.molDinamics.param.getRealUnitsName()!= null) {

	    Component realUnitsButton = new Button("Show Real Units");
	    realUnitsButton.reshape(5,150,100,20);
	    add(realUnitsButton);
	}

        Point offset = new Point(0,0);	
 
        // getLocationOnScreen needs the main frame to be showing, and during loading it is shown
        // only when a system property asks for it, so loading keeps the screen origin.
        if(! BCP.loading) offset = theApplet.getLocationOnScreen();
 	reshape(offset.x, offset.y, 220, 180);
	show();

 	makeOffscreen(sim.molDinamics.param);

	realUnitsWindow = new RealUnitsWindow(x,sim.molDinamics.param.realUnits.getName());
	realUnitsWindow.setParamName(sim.molDinamics.param);

    }

    void makeOffscreen(Parameters param) {

	// Rows are 15 pixels apart: time on row 1 (y=15) and parameter i on row i+2, so 7 parameters
	// end at 15*8=120, the height updateValues clears.
	offImage = theApplet.createImage(220,135);
	offGraphics = offImage.getGraphics();

	offGraphics.clipRect(0,0,220,135);
	offGraphics.setColor(Color.white);
	offGraphics.fillRect(0,0,220,135);
	offGraphics.setFont(new Font("Helvetica", Font.PLAIN, 12));
	offGraphics.setColor(Color.black);

	ParamNames paramNames = new ParamNames();
        String paramLabel;

	offGraphics.drawString("Time:",5,15);

	for(int i = 0; i < param.paramNumber; i++) {

	    // Multi-valued parameters add the variable name found by paramVar[i] in varNamesHash;
	    // single ones use the display name alone.
	    if(param.multipleParam[param.paramIndex[i]]){

		paramLabel = paramNames.displayNames[param.paramIndex[i]] 
		    +" "+ (String) param.varNamesHash.get(new Integer(param.paramVar[i]))+" :";
	    }
	    else {
		paramLabel = paramNames.displayNames[param.paramIndex[i]]+" :";
	    }
  
	    // The temperature label is drawn only when showTemperature is set, but its row position is
	    // still reserved.
	    if(!(paramLabel.equals("Temperature :") ) || param.showTemperature) {

		offGraphics.drawString(paramLabel,5,15*(i+2));
	    }
	}
	showTemperature = param.showTemperature;

    }

    /**
     * A visible dialog is just brought forward in place; a hidden one is re-placed at x's screen
     * location, or at the origin if x is not showing.
     */
    void Show (BCP x) {

	if(isVisible()) show();
	else {

	    Point offset = new Point(0,0);	

	    if(x.isShowing()) offset = x.getLocationOnScreen(); 
	    reshape(offset.x, offset.y, 220, 180);
	    show();
	}
    }
    void Hide () {

	// Clearing before hiding means a reopened dialog shows an empty value column until the next
	// update.
	clear();
    	hide();
	realUnitsWindow.Hide();
    }
    void Dispose () {

	dispose();
	realUnitsWindow.Dispose();
    }
    boolean IsVisible(){
    	return isVisible();
    }
    void updateValues () {

	offGraphics.setColor(Color.white);
	// Wipes only x 110..220, y 0..120, leaving the labels in place.
	offGraphics.fillRect(110, 0, 110, 120);
	offGraphics.setColor(Color.black);

	offGraphics.drawString(Float.toString((float) (sim.molDinamics.time.deltaTimeSum[3])), 110,15);

	for(int i = 0; i < sim.molDinamics.param.paramNumber; i++) {

	    if(!(i==0) ||showTemperature){
		offGraphics.drawString(Float.toString((float) (sim.molDinamics.param.data[3][i])),110,15*(i+2));
	    } 
	}
	// Repaints at once through the dialog's own Graphics.
	paint(this.getGraphics());

	// The real-units window is fed the same slot-3 values only while it is visible.
	if(realUnitsWindow.IsVisible())	realUnitsWindow.updateValues(sim.molDinamics.param,sim.molDinamics.time.deltaTimeSum[3]);
    }
    void clear(){

	offGraphics.setColor(Color.white);
	offGraphics.fillRect(110, 0, 110, 120);
	paint(this.getGraphics());
    }

    void showRealUnitsWindow() {

        Point offset = getLocationOnScreen();

	realUnitsWindow.Show(offset,sim.molDinamics.param);
    }

    public boolean handleEvent(Event evt) {

        switch (evt.id) {
	case Event.WINDOW_DESTROY:
	    // Closing the window also resets the simulation's averaging before hiding.
	    sim.resetAvgWindow();
	    Hide();
	    return true;
 	case Event.ACTION_EVENT:

	    // Buttons are told apart by their label text in evt.arg.
	    if ("Reset".equals(evt.arg)) {

		sim.resetAvgWindow();
                clear();
		if(realUnitsWindow.IsVisible()) realUnitsWindow.clear();
		return true;
	    }
	    else if("Show Real Units".equals(evt.arg)) {

		showRealUnitsWindow();
		return true;
	    }
	}

	return super.handleEvent(evt);
    }

    public void paint(Graphics g) {

	g.setColor(Color.black);

	// The null check covers a paint that arrives before makeOffscreen has built the image.
	if(offImage != null) g.drawImage(offImage,0,30,220,135,this);
    }
}
