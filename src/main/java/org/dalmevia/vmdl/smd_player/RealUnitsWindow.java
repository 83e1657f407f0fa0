package org.dalmevia.vmdl.smd_player;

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
 * number density is per m^2 and pressure is a force per length (N/m). The offscreen image is made
 * on first use, since the window is built before the frame is displayable.
 */
class RealUnitsWindow extends JDialog {

  static final double SIGMA = 3.405e-10;             // m
  static final double EPS_K = 119.8;                 // K
  static final double EPS = EPS_K * 1.380649e-23;    // J
  static final double MASS = 39.95 * 1.66053907e-27; // kg
  static final double TAU = SIGMA * Math.sqrt(MASS / EPS);  // s, about 2.16e-12

  MovieViewer theApplet;
  DialogPanel panel;
  JButton realUnitsButton;
  DecimalFormat format;
  String[] paramName;
  double[] coef;
  String[] unit;

  RealUnitsWindow(MovieViewer theApplet, JButton realUnitsButton){
    super(theApplet, Labels.argon, false);
    setResizable(false);
    this.theApplet = theApplet;
    this.realUnitsButton = realUnitsButton;
    format = new DecimalFormat("0.0000E0");
    paramName = new String[0];
    coef = new double[0];
    unit = new String[0];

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
        RealUnitsWindow.this.realUnitsButton.setText(Labels.showRealUnits);
      }
    });
  }

  /**
   * False while the frame cannot make images yet.
   */
  boolean makeOffscreen(){
    if (panel.offGraphics == null) {
      if (MovieViewer.top == null || !MovieViewer.top.isDisplayable()) return false;
      panel.makeOffscreen(230, 135);
    }
    return true;
  }

  /**
   * Stores for each data row the factor to SI units and draws the row names with their units.
   */
  void setParamName(String[] names){
    paramName = names;
    coef = new double[names.length];
    unit = new String[names.length];
    for (int j = 0; j < names.length; j++) {
      if (Labels.temperature.equals(names[j])) {
        coef[j] = EPS_K;
        unit[j] = "K";
      } else if (names[j].indexOf("Energy") != -1) {
        coef[j] = EPS;
        unit[j] = "J";
      } else if (Labels.numberDensity.equals(names[j])) {
        coef[j] = 1 / (SIGMA * SIGMA);
        unit[j] = "1/m^2";
      } else if (Labels.pressure.equals(names[j])) {
        coef[j] = EPS / (SIGMA * SIGMA);
        unit[j] = "N/m";
      } else if (Labels.volume.equals(names[j])) {
        coef[j] = SIGMA * SIGMA;
        unit[j] = "m^2";
      } else {
        coef[j] = 1;
        unit[j] = "";
      }
    }
    drawLabels();
  }

  void drawLabels(){
    if (!makeOffscreen()) return;
    panel.offGraphics.setColor(Const.LABEL_COLOR);
    panel.offGraphics.drawString (Labels.timeOfAvg, 5, 15);
    panel.offGraphics.drawString (Labels.sec, 195, 15);
    int y = 30;
    for (int j = 0; j < paramName.length && j < Const.MAX_PARAM_NUMBER; j++) {
      String name = paramName[j];
      if (Labels.temperature.equals(name)) name = Labels.temp;
      else if (Labels.kineticEnergyG.equals(name)) name = Labels.kinEofG;
      else if (Labels.kineticEnergyB.equals(name)) name = Labels.kinEofB;
      else if (Labels.potentialEnergy.equals(name)) name = Labels.potE;
      else if (Labels.numberDensity.equals(name)) name = Labels.numDens;
      else name = name + ": ";
      panel.offGraphics.drawString (name, 5, y);
      panel.offGraphics.drawString (unit[j], 195, y);
      y += 15;
    }
    panel.repaint();
  }

  /**
   * Placed to the right of p, the top-left corner of AvgPanel on the screen, and filled with the
   * current averages.
   */
  void Show(Point p){
    setLocation(p.x + 140, p.y);
    setVisible(true);
    if (panel.offGraphics == null) drawLabels();
    theApplet.avgPanel.updateValues();
  }

  void Hide(){
    setVisible(false);
  }

  /**
   * With count 0 only the time is shown.
   */
  void updateValues(double time, double[] sums, long count){
    if (!makeOffscreen()) return;
    int x = 70;
    panel.offGraphics.setColor(Color.white);
    panel.offGraphics.fillRect(x, 0, 120, 125);
    panel.offGraphics.setColor(Color.black);
    panel.offGraphics.drawString(format.format(time * TAU), x, 15);
    if (count != 0) {
      int y = 30;
      for (int j = 0; j < coef.length && j < sums.length; j++) {
        panel.offGraphics.drawString(format.format(sums[j] / count * coef[j]), x, y);
        y += 15;
      }
    }
    panel.repaint();
  }

  /**
   * Blanks the value column.
   */
  void clear(){
    if (!makeOffscreen()) return;
    panel.offGraphics.setColor(Color.white);
    panel.offGraphics.fillRect(70, 0, 120, 125);
    panel.repaint();
  }

  /**
   * Blanks names and values.
   */
  void clearAll(){
    if (!makeOffscreen()) return;
    panel.offGraphics.setColor(Color.white);
    panel.offGraphics.fillRect(0, 0, 230, 135);
    panel.repaint();
  }
}
