/*
 * Shows a non-modal dialog with the latest time and parameter values converted to real units.
 * setParamName builds the row labels. The first Show then draws labels, units and per-row
 * conversion factors once into an off-screen image. After that, updateValues redraws only the
 * value column, and paint copies the image into the dialog.
 */
package org.dalmevia.vmdl.universal;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Event;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;

class RealUnitsWindow extends Dialog {

  RealUnitsWindow (BCP theApplet, String title) {
    super (theApplet, title, false);
    setResizable(false);
    this.theApplet = theApplet;
    setLayout(null);
    setBackground(Color.white);
    offGraphics = null;
  }

  void makeOffscreen () {
    offImage = theApplet.createImage(250,135);
    offGraphics = offImage.getGraphics();
    offGraphics.clipRect (0,0,250,135);
    offGraphics.setColor(Color.white);
    offGraphics.fillRect (0,0,250,135);
    offGraphics.setFont (new Font ("Helvetica", Font.PLAIN, 12));
  }

  /**
   * The time row sits at y=15, and parameter rows start at y=30 and step 15 pixels. Labels go at
   * x=5 and units at x=210. This method also fills coef[k] with each row's unit factor, using 1
   * for unitless rows, and updateValues multiplies that factor in.
   */
  void  drawParamNames(Parameters paramTab) {
    offGraphics.setColor(Color.black);
    offGraphics.drawString ("Time of averaging: ", 5, 15);
    offGraphics.drawString ("sec", 210, 15);
    timeCoef = paramTab.realUnits.getTimeCoef();
    int yInc = 30;
    for (int k=0; k<paramName.length; k++) {
      // A hidden temperature row loses its label and unit but still takes its 15-pixel slot, so
      // later rows keep their positions.
      if (paramTab.showTemperature) {
        offGraphics.drawString(paramName[k]+": ", 5, yInc);
      }
      else {
        if (!paramName[k].equals("Temperature")) {
          offGraphics.drawString(paramName[k]+": ", 5, yInc);
        }
      }
      if (paramName[k].equals("Temperature")) {
        if (paramTab.showTemperature) {
          offGraphics.drawString("K", 210, yInc);
        }
        coef[k]=paramTab.realUnits.getTempCoef();
      }
			else if (paramName[k].equals("Potential Energy") ||
              paramName[k].startsWith("Kin.E") ||
              paramName[k].equals("Total Energy")) {
        offGraphics.drawString("J", 210, yInc);
        coef[k]=paramTab.realUnits.getEnergyCoef();
      }
      else if (paramName[k].equals("Mass Density") ||
               paramName[k].startsWith("Density")) {
        offGraphics.drawString("m", 210, yInc);
        offGraphics.drawString("-3", 221, yInc-5);
        coef[k]=paramTab.realUnits.getDensityCoef();
      }
      else if (paramName[k].equals("Pressure")) {
        offGraphics.drawString("Pa", 210, yInc);
        coef[k]=paramTab.realUnits.getPressureCoef();
      }
      else {
        coef[k]=1;
      }
      yInc += 15;
    }
    if (paramTab.showVolume) {
      offGraphics.drawString ("Volume:", 5, yInc);
      offGraphics.drawString ("m", 210, yInc);
      offGraphics.drawString ("3", 221, yInc-5);
      yInc += 15;
    }
    if (paramTab.showNumberOfAtoms) {
      offGraphics.drawString ("No. of Atoms:", 5, yInc);
      yInc += 15;
    }
    paint(getGraphics());
	}

  /**
   * Must run before the first Show, because drawParamNames and updateValues index paramName and
   * coef. A parameter that can occur for several variables gets the variable's name, looked up by
   * paramVar[k], appended to its label.
   */
  void setParamName(Parameters paramTab) {
    coef = new double[paramTab.paramNumber];
    paramName = new String[paramTab.paramNumber];
    ParamNames names=new ParamNames();
    for (int k=0; k<paramTab.paramNumber; k++) {
			if (paramTab.multipleParam[paramTab.paramIndex[k]]) {
         paramName[k] = names.displayNames[paramTab.paramIndex[k]] + " " +
                        (String)paramTab.varNamesHash.get(new Integer(paramTab.paramVar[k]));
      }
			else {
        paramName[k] = names.displayNames[paramTab.paramIndex[k]];
      }
		}
  }

  void Show(Point location, Parameters paramTab) {
    reshape (location.x, location.y+180, 250, 180);
    // Labels are drawn only on the first Show. Later calls just move the dialog and show it over
    // the existing image.
    if (offGraphics==null) {
      makeOffscreen ();
      drawParamNames(paramTab);
    }
    show();
  }

  /**
   * Blanks the value column first, so stale numbers do not appear when the dialog is shown again.
   */
  void Hide () {
    clear();
    hide();
  }

  void Dispose () {
    dispose();
  }

  boolean IsVisible () {
    return isVisible();
  }

  void clear () {
    if (offGraphics==null) makeOffscreen ();
    offGraphics.setColor(Color.white);
    // The rectangle covers x 110 to 208, only the value column, so labels and units stay intact.
    offGraphics.fillRect(110,0,99,120);
    paint(getGraphics());
  }

  void updateValues (Parameters paramTab, double time) {
    offGraphics.setColor(Color.white);
    offGraphics.fillRect(110,0,99,120);
    offGraphics.setColor(Color.black);
    float x = (float) (time*timeCoef*100/100);
    offGraphics.drawString(Float.toString(x), 110, 15);
    int yInc = 30;
    for (int k=0; k<paramName.length; k++) {
      if (!paramName[k].equals("Temperature") || paramTab.showTemperature) {
        // Reads the fourth data row and applies the cached factor. For example, a pressure of 3
        // with factor 0.125 prints as 0.375.
        x = (float) (paramTab.data[3][k] * coef[k]);
        offGraphics.drawString(Float.toString(x), 110, yInc);
      }
      yInc += 15;
    }
    if (paramTab.showVolume) {
      // Volume scales with the cube of the length factor, so with factor 2 a volume of 5 shows as
      // 40.
      x = (float) (volume * Math.pow(paramTab.realUnits.getCoef(0), 3));
      offGraphics.drawString(Float.toString(x), 110, yInc);
      yInc += 15;
    }
    if (paramTab.showNumberOfAtoms) {
      offGraphics.drawString(Integer.toString(numAtoms), 110, yInc);
    }
    paint(getGraphics());
  }

  public boolean handleEvent (Event e) {
    switch (e.id) {
      // Closing the window only hides it, so it can be shown again without rebuilding the labels.
      case Event.WINDOW_DESTROY:
        Hide();
        return true;
    }
    return super.handleEvent (e);
  }

  public void paint(Graphics g) {
    if (g==null) { return; }
    g.setColor (Color.black);
    if (offImage!=null) g.drawImage(offImage, 0, 30, 250, 135, this);
  }

  Image offImage;
  Graphics offGraphics;
  String[] paramName;
  double[] coef;
  double timeCoef;
  private final BCP theApplet;
  float vCoef;
  static int numAtoms;
  static float volume;
}
