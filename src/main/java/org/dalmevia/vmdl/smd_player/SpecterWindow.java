package org.dalmevia.vmdl.smd_player;

import java.awt.Point;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;

class SpecterWindow extends JDialog {

    boolean closeByDefault;

   SpecterWindow(MovieViewer theApplet, String title){
    super(theApplet, title,false);  
    setResizable(false); 
      // Closing only hides the dialog, so a later Show can reopen it.
      addWindowListener(new WindowAdapter() { 
      public void windowClosing(WindowEvent e) {
      setVisible(false);
      }
      });
    }

    void Show(Point pt, boolean spread){

    // While visible, Show can only clear closeByDefault, never set it.
    if (this.isVisible() ){
   //   Already shown: only a request to keep it open is taken
      if (spread==false) closeByDefault = spread;
      return;};
  
    // Placed beside the given point, e.g. pt (100,100) gives (360,330).
    setLocation(pt.x +250+10,pt.y-20+250);
    this.setVisible(true);
    closeByDefault = spread;
   }

   void Hide(){
    // Hides only if the last Show left closeByDefault true.
    if (closeByDefault) this.setVisible(false);
  };

};
