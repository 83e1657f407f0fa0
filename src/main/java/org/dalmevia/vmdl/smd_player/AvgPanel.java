/*
 * Keeps running sums of sampled parameters and shows their averages, plus elapsed time, as text
 * drawn into a DialogPanel's off-screen graphics. It also has buttons to reset the sums and to
 * toggle a RealUnitsWindow. updateData adds one column of the sample arrays per call and advances
 * time by deltaT; updateValues divides the sums by the sample count and redraws. setParamName
 * draws the row labels at x 5 and updateValues draws the values at x 65 with the same 15-pixel row
 * spacing, so labels and numbers line up.
 */
package org.dalmevia.vmdl.smd_player;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;

class AvgPanel extends JPanel  implements ActionListener {
  DialogPanel p;
  double[] data;
  double time;
  long count; 
  byte maxParamNumber;
  double deltaT;
  RealUnitsWindow realUnitsWin;
  MovieViewer theApplet;
  JButton realUnitsButton;
  
  AvgPanel(MovieViewer someApplet) {
    theApplet = someApplet;
    // The array is sized to MAX_PARAM_NUMBER, so maxParamNumber must not exceed it or updateData
    // indexes past the end.
    data = new double[Const.MAX_PARAM_NUMBER];
    reset();
    Border b = BorderFactory.createEmptyBorder(0,2,0,0);
    setBorder(b);
    setLayout(null);
    setBackground(Color.white);
    Font f = new Font(Const.FONT_NAME, Font.PLAIN, Const.FONT_SIZE_SMALL);

    JPanel row1 = new JPanel();
    row1.setLayout(null);
    row1.setBackground(Color.white);
    row1.setBorder(b);
    row1.setBounds(0,0,135,30);
    JLabel l = new JLabel("Average Values");
    l.setForeground(Const.LABEL_COLOR);
    l.setFont(new Font(Const.FONT_NAME, Font.BOLD, Const.FONT_SIZE)); 
    l.setBounds(10,5,110,20);
    row1.add(l);
    add(row1);

    p = new DialogPanel();
    p.setBounds(0,30,135,155);
    add(p);

    JPanel row2 = new JPanel();
    row2.setLayout(null);
    row2.setBorder(b);
    row2.setBackground(Color.white);

    JButton resetButton = new JButton("Reset Averages");
    resetButton.setBounds(4,0,130,20); 
    resetButton.setFont(f);
    resetButton.setForeground(Const.LABEL_COLOR); 
    resetButton.addActionListener(this);
    row2.add(resetButton);

    realUnitsButton = new JButton("Show Real Units");
    realUnitsButton.setBounds(4,30,130,20); 
    realUnitsButton.setFont(f);
    realUnitsButton.setForeground(Const.LABEL_COLOR); 
    realUnitsButton.addActionListener(this);
    row2.add(realUnitsButton);

    row2.setBounds(0,185,135,50);

    add(row2);

    realUnitsWin = new RealUnitsWindow(theApplet, realUnitsButton);
  }

  /**
   * Shares the panel's lock with updateValues, so a redraw cannot run between clearing the time
   * and clearing the sums.
   */
  synchronized void reset() { 
    time = 0; 
    count = 0; 
    for (int j = 0; j < data.length; j++) {
       data[j] = 0;
    }
  }

  void Hide() { 
    setVisible(false);
    if (realUnitsWin != null && realUnitsWin.isVisible()) {
      realUnitsWin.Hide();
      realUnitsButton.setText("Show Real Units");
    }
  }

  void makeOffscreen() {
    p.makeOffscreen(135,155);
  }

  void setDeltaT(double someDeltaT) {
    deltaT = someDeltaT;
  }

  void setMaxParamNumber(byte someMaxParamNumber) {
    maxParamNumber = someMaxParamNumber;
  }

  void clear() { 
    p.offGraphics.setColor(Color.white);
    p.offGraphics.fillRect(0,0,135,155);
    realUnitsWin.clearAll();
  }

  void setParamName(String[] paramNames)
  {
    p.offGraphics.setColor(Const.LABEL_COLOR);
    p.offGraphics.drawString("Time: ", 5, 15); 
    int position = 30;
    for (int j = 0; j < maxParamNumber; j++) {
      String paramName = paramNames[j];
      // Known long names are shortened to fit the label column before the values at x 65; any
      // other name is drawn as given.
      if (paramNames[j].equals("Temperature")) {
          paramName = "Temp.: "; 
      } else if (paramNames[j].equals("Kinetic Energy G")) {
          paramName = "KinE of G: "; 
      } else if (paramNames[j].equals("Kinetic Energy B")) {
          paramName = "KinE of B: "; 
      } else if (paramNames[j].equals("Potential Energy")) {
          paramName = "PotE: "; 
      } else if (paramNames[j].equals("Number Density")) {
          paramName = "N.Density: "; 
      }
      p.offGraphics.drawString(paramName, 5, position); 
      position += 15;
    }
    p.repaint();
    realUnitsWin.setParamName(paramNames);
  }

  /**
   * someCurrent selects the sample column, and each row j adds someData[j][someCurrent] to its
   * sum.
   */
  void updateData(double[][] someData, int someCurrent) { 
    time += deltaT; 
    count++; 
    for (int j=0; j < maxParamNumber; j++) {
       data[j] += someData[j][someCurrent];
    }
  }

  synchronized void updateValues() { 
    int x = 65;
    p.offGraphics.setColor(Color.white);
    // Blanks only the value column, keeping the labels drawn by setParamName.
    p.offGraphics.fillRect(x,0,90,120);
    p.offGraphics.setColor(Color.black);
    // With no samples the raw time is drawn and averaging is skipped, which avoids dividing the
    // sums by a zero count.
    if (count == 0) {
       p.offGraphics.drawString(Float.toString((float)time), x, 15);
       p.repaint();
       // keep the real units window in step even when nothing has been averaged yet
       if (realUnitsWin != null && realUnitsWin.isVisible())  {
          realUnitsWin.updateValues(time,data,count);  
       } 
       return;
    }
    // Rounds half up to five decimals: 0.123456 plus 5e-06 is 0.123461, times 100000 truncates to
    // 12346, giving 0.12346. The same rounding is applied to each average data[j]/count.
    float r = (int)((time + 5e-06)*100000)/100000F;
    p.offGraphics.drawString(Float.toString(r), x, 15);
    int position = 30;
    for (int j=0; j < maxParamNumber; j++) {
       r = (int)((data[j]/count+5e-06)*100000)/100000F; 
       p.offGraphics.drawString(Float.toString(r), x, position);
       position += 15;
    }
    p.repaint();
    if (realUnitsWin.isVisible()) {
       realUnitsWin.updateValues(time,data,count);  
    }
  }

  void showRealUnitsWindow() {
     realUnitsWin.Show(getLocationOnScreen());
  }

  public void actionPerformed(ActionEvent evt) {
    // The button text doubles as state: the real-units button flips between its Show and Hide
    // labels, and dispatch goes by the current text.
    String s =   ((JButton)evt.getSource()).getText();
    if ("Reset Averages".equals(s)) {
      reset();
      updateValues();
      if (realUnitsWin.isVisible()) realUnitsWin.clear();
    } else if ("Show Real Units".equals(s)) {
      showRealUnitsWindow();
      realUnitsButton.setText("Hide Real Units");
    } else if ("Hide Real Units".equals(s)) {
      realUnitsWin.setVisible(false);
      realUnitsButton.setText("Show Real Units");    
    }
  }
}
