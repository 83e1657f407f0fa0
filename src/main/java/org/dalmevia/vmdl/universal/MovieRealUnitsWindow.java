/*
 * Shows averaged simulation quantities converted to physical units in a small non-modal dialog
 * that cannot be resized. Everything is drawn into an offscreen image that paint copies into the
 * window. setParamName must run before Show, because drawParamNames loops over paramName and fills
 * coef. The first Show draws the fixed labels and unit suffixes once. After that, updateValues
 * repeatedly overwrites only the value column, using the cached factors. The static volume and
 * numAtoms are read on each update; this class never assigns them.
 */
package org.dalmevia.vmdl.universal;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Event;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;

class MovieRealUnitsWindow extends Dialog {
	Image offImage;
	Graphics offGraphics;
	String [] paramName;	
	/**
	 * Conversion factor for each parameter, parallel to paramName by index; names with no known
	 * unit get 1.
	 */
	double []coef;
	double timeCoef;
	private final BCP theApplet;
	/**
	 * Shared by all instances and read by updateValues; nothing in this class writes these two
	 * fields.
	 */
	static float volume;
	static int numAtoms;
	
	/** Creates real units window */
	MovieRealUnitsWindow(BCP theApplet, String title) {
		super(theApplet,title,false);
		setResizable(false);
		this.theApplet=theApplet;
		setLayout(null);
		setBackground(Color.white);
		offGraphics=null;
	}
	
	void makeOffscreen() {
		offImage = theApplet.createImage(250,135);
		offGraphics = offImage.getGraphics();
		offGraphics.clipRect(0, 0,250,135); 
		offGraphics.setColor(Color.white);
		offGraphics.fillRect(0, 0, 250, 135);
		offGraphics.setFont(new Font("Helvetica", Font.PLAIN, 12));		
	}
	
	/**
	 * Labels go at x=5, units at x=210, and values later at x=110. The time row sits at baseline
	 * 15 and parameter rows start at 30, 15 px apart, so the third parameter lands at 60.
	 * Superscripts are drawn 11 px right and 5 px up, so "m" plus "-3" reads as m⁻³.
	 */
	void drawParamNames(GraphParameters param) {
	// Time	
		offGraphics.setColor(Color.black);
		offGraphics.drawString("Time of averaging: ",5,15);
		offGraphics.drawString("sec",210,15);
	// Time sets
		timeCoef=param.realUnits.getTimeCoef();
		
		int lineNumber=30;
		for(int i=0;i<paramName.length;i++,lineNumber+=15 ) {
			offGraphics.drawString(paramName[i]+": ",5,lineNumber);

			// "Kin.E" as a prefix also matches per-type kinetic energies, and "Density" as a
			// prefix also matches "Density of ..." names; an unmatched name gets no unit and
			// factor 1.
			if(paramName[i].equals("Temperature")) {
				offGraphics.drawString("K",210,lineNumber);
				coef[i]=param.realUnits.getTempCoef();
			}
			else if(paramName[i].equals("Potential Energy") || 
					paramName[i].startsWith("Kin.E")	|| 					
					paramName[i].equals("Total Energy")) {
				offGraphics.drawString("J",210,lineNumber);
				coef[i]=param.realUnits.getEnergyCoef();
			}							
			else if(paramName[i].equals("Mass Density") ||
					paramName[i].startsWith("Density")) {
				offGraphics.drawString("m",210,lineNumber);
				offGraphics.drawString("-3",221,lineNumber-5);
				coef[i]=param.realUnits.getDensityCoef();
			}
			else if(paramName[i].equals("Pressure")) {
				offGraphics.drawString("Pa",210,lineNumber);
				coef[i]=param.realUnits.getPressureCoef();
			}
			else coef[i]=1.;
		}	

		// The optional rows follow the parameter rows in the same order that updateValues writes
		// their values.
		if(GraphParameters.movShowVol) {
			offGraphics.drawString("Volume:",5,lineNumber);
			offGraphics.drawString("m",210,lineNumber); 
			offGraphics.drawString("3",221,lineNumber-5);
			lineNumber+=15;	
		}					
		if(GraphParameters.movShowCount) {
			offGraphics.drawString("No. of Atoms:",5,lineNumber);
			lineNumber+=15;	
		}						
		// getGraphics may be null before the dialog is displayed; paint ignores a null context.
		paint(getGraphics());
	}
	
	void setParamName(GraphParameters param) {
		coef=new double[param.maxParamNumber];
		paramName=param.paramName;
	}
	
	/**
	 * Labels are drawn only when no offscreen image exists yet, so later calls reuse the existing
	 * image.
	 */
	void Show(Point screenLoc, GraphParameters param) {
		reshape(screenLoc.x,screenLoc.y+180,250,150);
		if(offGraphics == null) {
			makeOffscreen();
			drawParamNames(param);
		}
		show();
	}

	/**
	 * Blanks the value column first, so old numbers do not appear on the next Show.
	 */
	void Hide() {
		clear();
		hide();
	}
	
	void Dispose() {
		dispose();
	}
	
	boolean IsVisible() {
		return isVisible();
	}
	
	void clear() {
		if(offGraphics == null) makeOffscreen();
		offGraphics.setColor(Color.white);
		// This 99x120 white block covers only the value column, between the labels and the unit
		// text at x=210.
		offGraphics.fillRect(110,0,99,120);
		paint(getGraphics());
	}
	
	/**
	 * Requires a prior Show or clear, since offGraphics must exist. Volume is scaled by the cube
	 * of getCoef(0); for example, a factor of 2 and a volume of 5 display 40.
	 */
	void updateValues(GraphParameters param,double timeValue) {
		offGraphics.setColor(Color.white);
		offGraphics.fillRect(110,0,99,120);
		offGraphics.setColor(Color.black);

		offGraphics.drawString(Float.toString((float)((timeValue*timeCoef*100.)/100.)),110,15);

		int lineNumber=30;
		for(int i=0;i<paramName.length;i++,lineNumber+=15) {
			offGraphics.drawString(Float.toString((float)(param.getAvgData(i)*coef[i])),110,lineNumber);
		}
		
		if(GraphParameters.movShowVol) {
			offGraphics.drawString(Float.toString((float)(volume*Math.pow(param.realUnits.getCoef(0),3.))),110,lineNumber);
			lineNumber+=15;	
		}					
		if(GraphParameters.movShowCount) {
			offGraphics.drawString(Integer.toString(numAtoms),110,lineNumber);
		}				

		paint(getGraphics());
	}
	
   	/**
   	 * Closing the window only hides it, so the dialog and its image can be reused.
   	 */
   	public boolean handleEvent(Event evt) {
		switch (evt.id) {
		case Event.WINDOW_DESTROY: 
			Hide();
			return true;
        }
        return super.handleEvent(evt);
    } 
    
    public void paint(Graphics g) {
		if(g == null) return;
		g.setColor(Color.black);
		if(offImage != null) g.drawImage(offImage,0,30,250,135,this);
		
    }
}
