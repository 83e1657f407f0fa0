/*
 * A non-modal dialog that holds an AdditionalInfoPanel built from the control panel's parameters.
 * It places itself under the viewer when shown and passes gravity, piston and refresh calls on to
 * that panel.
 */
package org.dalmevia.vmdl.smd_player;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;

class AdditionalInfoDialog extends JDialog {
  MovieViewer theApplet;
  AdditionalInfoPanel p;

  AdditionalInfoDialog(MovieViewer someApplet) {
    super(someApplet, "Additional Information", false);
    setResizable(false);
     
    theApplet = someApplet;
    getContentPane().setLayout(null);
    p = new AdditionalInfoPanel(theApplet.controlPanel.param);
    p.setBounds(0,0,532,60);
    getContentPane().add(p);

    addWindowListener(
      new WindowAdapter() {
        // Closing through the window frame only hides the dialog, after the control panel is told
        // to update its show-info button.
        public void windowClosing(WindowEvent evt) { 
           theApplet.controlPanel.updateShowAddInfoButton();
           setVisible(false);
        }        
      }
    );
  }

  void Show() {
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    Rectangle rec = theApplet.getBounds();

    // place the dialog just below the applet, moving it up if it would run off the screen
    Point p = theApplet.getLocationOnScreen();
    int y = rec.height + p.y; 
    // Example: an applet whose top is at 400 with height 300, on a 768-pixel screen, gives y 700;
    // 700 plus 100 exceeds 768, so y becomes 600.
    if (y + 100 > screenSize.height) y -= 100; 
    setBounds(p.x, y,532,80);
    setVisible(true);
  }

  void Hide() {
    setVisible(false);
  }

  void changeGravity() {
    p.changeGravity();
  }

  void changePiston() {
    p.changePiston();
  }

  void updateControls() {
    p.updateControls();
  }
}
