package org.dalmevia.vmdl.smd;

import java.awt.Color;
import java.awt.Point;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.DecimalFormat;

import javax.swing.JButton;
import javax.swing.JDialog;

/**
 * The running averages of AvgPanel converted from reduced units to argon: sigma = 3.405e-10 m,
 * epsilon/k = 119.8 K, mass 39.95 u. The system is two-dimensional, so volume is an area (m^2),
 * number density is per m^2 and pressure is a force per length (N/m).
 */
class RealUnitsWindow extends JDialog {

  static final double SIGMA = 3.405e-10;             // m
  static final double EPS_K = 119.8;                 // K
  static final double EPS = EPS_K * 1.380649e-23;    // J
  static final double MASS = 39.95 * 1.66053907e-27; // kg
  static final double TAU = SIGMA * Math.sqrt(MASS / EPS);  // s, about 2.16e-12

  LJ theApplet;
  DialogPanel panel;
  JButton button;
  DecimalFormat format;

  RealUnitsWindow(LJ theApplet, Point p, JButton button){
    super(theApplet, "Real Units: Argon", false);
    setResizable(false);
    this.theApplet = theApplet;
    this.button = button;
    format = new DecimalFormat("0.0000E0");

    getContentPane().setLayout(null);
    getContentPane().setBackground(Color.white);
    panel = new DialogPanel();
    panel.setBounds(0, 0, 230, 135);
    getContentPane().add(panel);
    setSize(236, 160);

    // Closing by the title bar resets the AvgPanel button, so its next click shows this again.
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        setVisible(false);
        RealUnitsWindow.this.button.setText("Show Real Units");
      }
    });

    Show(p);
    panel.makeOffscreen(230, 135);
    drawLabels();
    updateValues(theApplet.avgPanel.time, theApplet.avgPanel.data, theApplet.avgPanel.count);
  }

  void drawLabels(){
    panel.offGraphics.setColor(Const.LABEL_COLOR);
    panel.offGraphics.drawString ("Time: ", 5, 15);
    panel.offGraphics.drawString ("Temp.: ", 5, 30);
    panel.offGraphics.drawString ("KinE of G: ", 5, 45);
    panel.offGraphics.drawString ("KinE of B: ", 5, 60);
    panel.offGraphics.drawString ("PotE: ", 5, 75);
    panel.offGraphics.drawString ("N.Density: ", 5, 90);
    panel.offGraphics.drawString ("Volume: ", 5, 105);
    panel.offGraphics.drawString ("Pressure: ", 5, 120);
    panel.offGraphics.drawString ("sec", 195, 15);
    panel.offGraphics.drawString ("K", 195, 30);
    panel.offGraphics.drawString ("J", 195, 45);
    panel.offGraphics.drawString ("J", 195, 60);
    panel.offGraphics.drawString ("J", 195, 75);
    panel.offGraphics.drawString ("1/m^2", 195, 90);
    panel.offGraphics.drawString ("m^2", 195, 105);
    panel.offGraphics.drawString ("N/m", 195, 120);
  }

  /**
   * Placed to the right of p, the top-left corner of AvgPanel on the screen. A reshown window
   * starts from the current averages.
   */
  void Show(Point p){
    setLocation(p.x + 140, p.y);
    setVisible(true);
    if (panel.offGraphics != null)
      updateValues(theApplet.avgPanel.time, theApplet.avgPanel.data, theApplet.avgPanel.count);
  }

  void Hide(){
    setVisible(false);
  }

  boolean IsVisible(){
    return isVisible();
  }

  /**
   * sums are indexed as the data rows: 0 T, 1 P, 2 density, 3 PotE, 4 volume, 5 KinE G, 6 KinE B.
   * With count 0 only the time is shown.
   */
  void updateValues(double time, double[] sums, long count){
    int x = 70;
    panel.offGraphics.setColor(Color.white);
    panel.offGraphics.fillRect(x, 0, 120, 125);
    panel.offGraphics.setColor(Color.black);
    panel.offGraphics.drawString(format.format(time * TAU), x, 15);
    if (count != 0) {
      panel.offGraphics.drawString(format.format(sums[0] / count * EPS_K), x, 30);
      panel.offGraphics.drawString(format.format(sums[5] / count * EPS), x, 45);
      panel.offGraphics.drawString(format.format(sums[6] / count * EPS), x, 60);
      panel.offGraphics.drawString(format.format(sums[3] / count * EPS), x, 75);
      panel.offGraphics.drawString(format.format(sums[2] / count / (SIGMA * SIGMA)), x, 90);
      panel.offGraphics.drawString(format.format(sums[4] / count * SIGMA * SIGMA), x, 105);
      panel.offGraphics.drawString(format.format(sums[1] / count * EPS / (SIGMA * SIGMA)), x, 120);
    }
    panel.repaint();
  }

  void clear(){
    updateValues(0, null, 0);
  }
}
