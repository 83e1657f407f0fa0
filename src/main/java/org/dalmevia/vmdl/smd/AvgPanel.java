/*
 * Shows running averages of seven simulation quantities plus elapsed time in a fixed-layout white
 * panel, with one button that resets the sums and one that toggles a separate real-units window.
 * The caller feeds updateData once per sample, which adds 0.002 to the time and each measurement
 * to a running sum. updateValues then divides each sum by the sample count and redraws the value
 * column into the graph panel's offGraphics, passing time, sums and count to the real-units window
 * while it is visible. makeOffscreen must run before updateValues, since it calls the graph
 * panel's makeOffscreen and then draws the row labels that updateValues leaves in place.
 */
package org.dalmevia.vmdl.smd;

import java.awt.Color;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;

class AvgPanel extends JPanel implements ActionListener{

  DialogPanel graphPanel;
  /**
   * Running sums, one per measurement row; the index order is not the display order (see
   * updateValues).
   */
  double data[];
  double time;
  long count;
  RealUnitsWindow realUnitsWin;
  LJ theApplet;
  JButton realUnitsButton;

  AvgPanel(LJ applet){

    theApplet = applet;

    data = new double[7];
    time = 0;
    Border emptyBorder = BorderFactory.createEmptyBorder(0,2,0,0);
    setBorder(emptyBorder);
    // Null layout: every child is placed by the absolute setBounds calls below, stacked as title
    // (y 0-30), value panel (30-185) and buttons (185-235).
    setLayout(null);
    setBackground(Color.white);

    Font font = new Font(Const.FONT_NAME, Font.PLAIN, Const.FONT_SIZE);
    JPanel title = new JPanel();
    title.setLayout(null);
    title.setBackground(Color.white);
    title.setBorder(emptyBorder);
    title.setBounds(0, 0, 135, 30);
    JLabel titleLabel = new JLabel("Average Values");
    titleLabel.setForeground(Const.LABEL_COLOR);
    titleLabel.setFont(new Font(Const.FONT_NAME, Font.BOLD, Const.FONT_SIZE));
    titleLabel .setBounds(10, 5, 110, 20);
    title.add(titleLabel);
    add(title);

    graphPanel = new DialogPanel();
    graphPanel.setBounds(0, 30, 135, 155);
    add(graphPanel);

    JPanel buttons = new JPanel();
    buttons.setLayout(null);
    buttons.setBorder(emptyBorder);
    buttons.setBackground(Color.white);

    JButton resetButton = new JButton("Reset Averages");
    resetButton.setBounds(4, 0, 130, 20);
    resetButton.setForeground(Const.LABEL_COLOR);
    resetButton.setFont(font);
    resetButton.addActionListener(this);
    buttons.add(resetButton);

    realUnitsButton = new JButton("Show Real Units");
    realUnitsButton.setBounds(4, 30, 130, 20);
    realUnitsButton.setForeground(Const.LABEL_COLOR);
    realUnitsButton.setFont(font);
    realUnitsButton.addActionListener(this);
    buttons.add(realUnitsButton);

    buttons.setBounds(0, 185, 135, 50);
    add(buttons);

    realUnitsWin = null;
  }

  void makeOffscreen(){
    graphPanel.makeOffscreen(135, 155);
    graphPanel.offGraphics.setColor(Const.LABEL_COLOR);
    graphPanel.offGraphics.drawString ("Time: ", 5, 15);
    graphPanel.offGraphics.drawString ("Temp.: ", 5, 30);
    graphPanel.offGraphics.drawString ("KinE of G: ", 5, 45);
    graphPanel.offGraphics.drawString ("KinE of B: ", 5, 60);
    graphPanel.offGraphics.drawString ("PotE: ", 5, 75);
    graphPanel.offGraphics.drawString ("N.Density: ", 5, 90);
    graphPanel.offGraphics.drawString ("Volume: ", 5, 105);
    graphPanel.offGraphics.drawString ("Pressure: ", 5, 120);
  }

  void Show(){
    setVisible(true);
  }
  
  void Hide(){
    setVisible(false);
    // Hiding the panel also hides an open real-units window and restores the toggle button's
    // label, so the next click on it reads Show and reopens the window.
    if(realUnitsWin != null && realUnitsWin.IsVisible()) {
      realUnitsWin.Hide();
      realUnitsButton.setText("Show Real Units");
    }
  }

  boolean isHidden(){
    return (!isVisible());
  }

  /**
   * Zeroes time, sample count and sums under the panel's lock, which is the same lock updateValues
   * holds while it reads them.
   */
  synchronized void reset(){
    time = 0;
    count = 0;
    for (int i = 0; i < data.length; i++)
      data[i] = 0;
  }

  /**
   * Adds column step of each of the first seven measurement rows (measurements[i][step], i = 0..6)
   * to the sums, so measurements needs at least seven rows; each call counts as one sample and
   * advances time by 0.002.
   */
  void updateData (double measurements[][], int step){
    time += 0.002f;
    count++;
    for (int i = 0; i < data.length; i++)
	    data[i] += measurements[i][step];
  }

  synchronized void updateValues (){
    int x = 65;
    float f;

    // Only the value column from x = 65 is blanked, 90 wide and 120 high, so the labels drawn at x
    // = 5 by makeOffscreen survive each redraw.
    graphPanel.offGraphics.setColor(Color.white);
    graphPanel.offGraphics.fillRect(x, 0, 90, 120);
    graphPanel.offGraphics.setColor(Color.black);

    // With no samples there is nothing to divide by, so only the time is drawn.
    if(count == 0){
      graphPanel.offGraphics.drawString (Float.toString((float)time), x, 15);
      graphPanel.repaint();
      if(realUnitsWin != null && realUnitsWin.IsVisible())
        realUnitsWin.updateValues(time, data, count);
      return;
    }
    
    // Adds half a unit in the fifth decimal and truncates, which rounds non-negative values to
    // five places: 1.234567 becomes 123457.2, then 123457, then 1.23457.
    f = ((int)(100000*(time+0.000005)))/100000.0f;
    graphPanel.offGraphics.drawString (Float.toString(f), x, 15);
    // Rows are filled in label order, so sum 0 shows as Temp., 5 and 6 as the two kinetic
    // energies, 3 as PotE, 2 as N.Density, 4 as Volume and 1 as Pressure.
    f = ((int)(100000*(data[0]/count+0.000005)))/100000.0f;
    graphPanel.offGraphics.drawString (Float.toString(f), x, 30);
    f = ((int)(100000*(data[5]/count+0.000005)))/100000.0f;
    graphPanel.offGraphics.drawString (Float.toString(f), x, 45);
    f = ((int)(100000*(data[6]/count+0.000005)))/100000.0f;
    graphPanel.offGraphics.drawString (Float.toString(f), x, 60);
    f = ((int)(100000*(data[3]/count+0.000005)))/100000.0f;
    graphPanel.offGraphics.drawString (Float.toString(f), x, 75);
    f = ((int)(100000*(data[2]/count+0.000005)))/100000.0f;
    graphPanel.offGraphics.drawString (Float.toString(f), x, 90);
    f = ((int)(100000*(data[4]/count+0.000005)))/100000.0f;
    graphPanel.offGraphics.drawString (Float.toString(f), x, 105);

    f = ((int)(100000*(data[1]/count+0.000005)))/100000.0f;
    graphPanel.offGraphics.drawString (Float.toString(f), x, 120);

    graphPanel.repaint();
    // The real-units window receives the raw sums and count, not the averages shown here.
    if(realUnitsWin != null && realUnitsWin.IsVisible())
      realUnitsWin.updateValues(time, data, count);
  }

  void showRealUnitsWindow(){
    Point p = getLocationOnScreen();
    // The window is built on the first request and reused afterwards, each time placed at the
    // panel's current screen position; getLocationOnScreen requires the panel to be showing.
    if(realUnitsWin == null){
      realUnitsWin = new RealUnitsWindow(theApplet, p, realUnitsButton);
    }else{
      realUnitsWin.Show(p);
    }
  }

  public void actionPerformed(ActionEvent e){

    // Buttons are told apart by their current text, so the real-units button's label decides
    // whether a click shows or hides the window; any other text is ignored.
    String arg = ((JButton)e.getSource()).getText();
    if("Reset Averages".equals(arg)) {

      reset();
      // Redraws at once so the display shows the zeroed time instead of stale averages.
      updateValues();
      if(realUnitsWin != null && realUnitsWin.IsVisible())
        realUnitsWin.clear();

    }else if("Show Real Units".equals(arg)) {
      showRealUnitsWindow();
      realUnitsButton.setText("Hide Real Units");
    }else if("Hide Real Units".equals(arg)) {
      // realUnitsWin is non-null here because the button only reads Hide Real Units after
      // showRealUnitsWindow has run.
      realUnitsWin.setVisible(false);
      realUnitsButton.setText("Show Real Units");
    }
  }

}
// end of class AvgPanel
