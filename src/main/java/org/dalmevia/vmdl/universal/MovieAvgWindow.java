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

/**
 * A non-modal dialog that shows movie averages, drawn into an offscreen image. makeOffscreen draws
 * the static left column once: "Time:" and then each graph parameter name. updateValues repaints
 * only the right-hand value column with the summed averaging time and each parameter's average,
 * then copies the image into the dialog 30 pixels below its top. Movie's playback loop calls
 * updateValues while the dialog is visible. Both Reset and closing the dialog reset the averages
 * held in the shared GraphParameters, and the real-units window mirrors the values while it is
 * shown.
 */
class MovieAvgWindow extends Dialog { 
	Image offImage;
	Graphics offGraphics;
	MenuItem avgItem;

	Movie mov;
	private final BCP theApplet;
	MovieRealUnitsWindow realUnitsWindow;
 
	MovieAvgWindow(BCP theApplet) {

		super(theApplet,"Averaging for Movie",false);
		setResizable(false);
	
		this.theApplet = theApplet;
		// The movie is read from the BCP, so its movie window and graph parameters must already be
		// set up before this dialog is constructed.
		mov = theApplet.movie;
	
		setLayout(null);
		setBackground(Color.white);
	
		Component b = new Button("Reset");
		b.reshape(120,150,60,20);
		add(b);
	
		// add Real Units button only if there are available units of measurement
		if(mov.movieWindow.graphPanel.graph.param.getRealUnitsName() != null) {
			b = new Button("Show Real Units");
			b.reshape(5,150,100,20);
			add(b);
		}

		Point pt;
		if(!BCP.loading) pt = theApplet.getLocationOnScreen();	
		else pt = new Point();

		reshape(pt.x,pt.y,220,180);
	     	show();
		
		// paint skips drawing while offImage is still null, so a repaint before this call draws
		// nothing.
		makeOffscreen(mov.movieWindow.graphPanel.graph.param);

		// The real-units window is always created, even when no "Show Real Units" button was
		// added.
		realUnitsWindow = new MovieRealUnitsWindow(theApplet,
			mov.movieWindow.graphPanel.graph.param.realUnits.getName());
		realUnitsWindow.setParamName(mov.movieWindow.graphPanel.graph.param);
	}

    void makeOffscreen(GraphParameters param) {
		offImage = theApplet.createImage(220, 135);
		offGraphics = offImage.getGraphics();
		offGraphics.clipRect(0, 0, 220, 135);
		offGraphics.setColor(Color.white);
		offGraphics.fillRect(0, 0, 220, 135);
		offGraphics.setFont( new Font( "Helvetica", Font.PLAIN, 12  ) );
		offGraphics.setColor(Color.black);
       		offGraphics.drawString("Time:",5,15);
		// Each name sits one row below "Time:", which is at y=15, so parameter 0 is at y=30 and
		// parameter 1 at y=45.
		for(int i=0; i<param.maxParamNumber; i++) 
			offGraphics.drawString(param.paramName[i]+":"
			,5,(i+2)*15);
	}
	
	void Show(BCP anApp) {
		// A dialog that is already visible is only brought forward and keeps its place; a hidden
		// one moves to the BCP's corner, or to the origin if the BCP is not showing.
		if(this.isVisible())	 {
			show();
			return;
		}
	
		Point pt = new Point(0,0);
		if(anApp.isShowing())  pt = anApp.getLocationOnScreen();	
	
		this.reshape(pt.x,pt.y,220,180);
	    	this.show();
	}
	
	void Hide() {
		this.clear();
		this.hide();
		realUnitsWindow.Hide();
	}
 
 
    void Dispose() {
		this.dispose();
		realUnitsWindow.Dispose();
	}

	boolean IsVisible() {
		return this.isVisible();
	}
 
    synchronized void updateValues(GraphParameters param) {
		offGraphics.setColor(Color.white);
		// Only x 110 to 220 is erased, so the names drawn by makeOffscreen to the left of x=110
		// survive each update.
		offGraphics.fillRect(110,0,110,120);
		offGraphics.setColor(Color.black);
       	offGraphics.drawString(Float.toString((float)param.avgWindowDeltaTSum),110,15);
		for(int i=0; i<param.maxParamNumber; i++)
			offGraphics.drawString(Float.toString((float)
				param.getAvgData(i)),110,(i+2)*15);
		paint(getGraphics());
	
		if(realUnitsWindow.IsVisible()) 
			realUnitsWindow.updateValues(param,param.avgWindowDeltaTSum);
	}
	
    void clear() {
		offGraphics.setColor(Color.white);
		offGraphics.fillRect(110,0,110,120);
		paint(getGraphics());
	}
	
    void showRealUnitsWindow() {
		Point loc = this.getLocationOnScreen();
		realUnitsWindow.Show(loc,mov.movieWindow.graphPanel.graph.param);	
	}
	
    	public boolean handleEvent(Event evt) {

		switch (evt.id) {
			case Event.ACTION_EVENT:
				if("Reset".equals(evt.arg)) {
					mov.resetAvgWindow();
					clear();
					if(realUnitsWindow.IsVisible())
						realUnitsWindow.clear();
			   		return true;
				} else
				if("Show Real Units".equals(evt.arg)) {
					showRealUnitsWindow();
			    	return true;
				}
				break;
			// Closing only hides the dialog and does not dispose it, so Show can bring the same
			// instance back.
			case Event.WINDOW_DESTROY:
				mov.resetAvgWindow();
				this.Hide();
			   return true;
		}
	       	return super.handleEvent(evt);
	}

 	public void paint(Graphics g) {
       		g.setColor(Color.black);
       		if (offImage != null) g.drawImage(offImage, 0, 30, 220,135,this);
    	}
}
