/*
 * A panel of fixed-position labels shows the two interaction parameters and the container setup,
 * read from a shared Parameters object. The gravity labels and the piston label sit at the same
 * spot, 210,20, so changeGravity and changePiston switch visibility to show one set at a time and
 * set the title to the container type. updateControls compares each current value with its stored
 * old copy and redraws only what changed; for the two interaction parameters it also refreshes the
 * old copies through Parameters.
 */
package org.dalmevia.vmdl.smd_player;

import java.awt.Color;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

class AdditionalInfoPanel extends JPanel  {
  Parameters param;
  JLabel abLabel;
  JLabel bbLabel;
  JLabel gravityLabel1;
  JLabel gravityLabel2;
  JLabel pistonLabel;
  JLabel pistonMassLabel;
  JLabel extPLabel1;
  JLabel extPLabel2;
  JLabel titleLabel;
 
  AdditionalInfoPanel(Parameters p) {
    param = p;
    setLayout(null);
    BorderFactory.createRaisedBevelBorder();
    Font f = new Font(Const.FONT_NAME, Font.PLAIN, Const.FONT_SIZE);
    Font fb = new Font(Const.FONT_NAME, Font.BOLD, Const.FONT_SIZE);
    JLabel l = new JLabel("Interaction Parameters:");
    l.setForeground(Const.LABEL_COLOR);
    l.setBounds(10,0,140,15);
    l.setFont(fb); 
    add(l);
    l = new JLabel("GB interaction parameter: ");
    l.setForeground(Const.LABEL_COLOR);
    l.setFont(f);
    l.setBounds(10,15,150,15);
    add(l);  
    abLabel = new JLabel();
    abLabel.setForeground(Color.black);
    abLabel.setFont(f);
    abLabel.setBounds(161,15,30,15);
    add(abLabel);  
    l = new JLabel("BB interaction parameter: ");
    l.setForeground(Const.LABEL_COLOR);
    l.setFont(f);
    l.setBounds(10,30,150,15);
    add(l); 
    bbLabel = new JLabel();
    bbLabel.setForeground(Color.black);
    bbLabel.setFont(f);
    bbLabel.setBounds(161,30,30,15);
    add(bbLabel);
    titleLabel = new JLabel();
    titleLabel.setForeground(Const.LABEL_COLOR);
    titleLabel.setBounds(210,0,240,15); 
    titleLabel.setFont(fb);
    add(titleLabel);
    gravityLabel1 = new JLabel("Gravity: ");
    gravityLabel1.setForeground(Const.LABEL_COLOR);
    gravityLabel1.setFont(f);
    gravityLabel1.setBounds(210,20,100,15);
    gravityLabel1.setVisible(false);
    add(gravityLabel1);  
    gravityLabel2 = new JLabel();
    gravityLabel2.setForeground(Color.black);
    gravityLabel2.setFont(f);
    gravityLabel2.setBounds(310,20,50,15);
    gravityLabel2.setVisible(false);
    add(gravityLabel2);  
    pistonLabel = new JLabel();
    pistonLabel.setForeground(Const.LABEL_COLOR);
    pistonLabel.setFont(f);
    pistonLabel.setBounds(210,20,100,15);
    pistonLabel.setVisible(false);
    add(pistonLabel);
    pistonMassLabel = new JLabel();
    pistonMassLabel.setForeground(Color.black);
    pistonMassLabel.setFont(f);
    pistonMassLabel.setBounds(310,20,50,15);
    pistonMassLabel.setVisible(false);
    add(pistonMassLabel);
    extPLabel1 = new JLabel("External Pressure: ");
    extPLabel1.setForeground(Const.LABEL_COLOR);
    extPLabel1.setFont(f);
    extPLabel1.setBounds(360,20,120,15); 
    extPLabel1.setVisible(false);
    add(extPLabel1);
    extPLabel2 = new JLabel();
    extPLabel2.setForeground(Color.black);
    extPLabel2.setFont(f);
    extPLabel2.setBounds(480,20,30,15);
    extPLabel2.setVisible(false);
    add(extPLabel2);
  }

  /**
   * With zero gravity the gravity labels are hidden and the title follows the piston flag. With
   * nonzero gravity and no piston, the piston and pressure labels are hidden and the gravity value
   * is shown. With both gravity and a piston, nothing is changed.
   */
  void changeGravity() {
    if (param.gravityValue == 0) { 
      gravityLabel1.setVisible(false);
      gravityLabel2.setVisible(false);
      titleLabel.setText(param.piston == 0 ? "Rigid Container" : "Container with Piston");
    } else if (param.piston == 0) {
      pistonLabel.setVisible(false);
      pistonMassLabel.setVisible(false);
      extPLabel1.setVisible(false);
      extPLabel2.setVisible(false); 
      gravityLabel2.setText(Float.toString((float)param.gravityValue));
      gravityLabel1.setVisible(true);
      gravityLabel2.setVisible(true);
      titleLabel.setText("Rigid Container");
    }
  }

  void changePiston() {
    // Removing the piston hides only the piston and pressure labels; the gravity labels are left
    // as they are.
    if (param.piston == 0) {
      pistonLabel.setVisible(false);
      pistonMassLabel.setVisible(false);
      extPLabel1.setVisible(false);
      extPLabel2.setVisible(false); 
      titleLabel.setText("Rigid Container");
    } else {
      gravityLabel1.setVisible(false);
      gravityLabel2.setVisible(false);
      // A zero piston mass is shown as a locked piston; the label is widened to 150 so the longer
      // text fits, and the width goes back to 100 for the mass row.
      if (param.massPiston == 0) {
        pistonLabel.setBounds(210,20,150,15); 
        pistonLabel.setText("Piston position is locked");
        pistonMassLabel.setVisible(false);
        extPLabel1.setVisible(false);
        extPLabel2.setVisible(false); 
      } else {
        pistonLabel.setBounds(210,20,100,15); 
        pistonLabel.setText("Piston Mass: ");
        pistonMassLabel.setText(Float.toString((float)param.massPiston));
        extPLabel2.setText(Float.toString((float)param.pistonP));
        pistonMassLabel.setVisible(true);
        extPLabel1.setVisible(true);
        extPLabel2.setVisible(true);
      }
      pistonLabel.setVisible(true);
      titleLabel.setText("Container with Piston");
    }
  }

  void updateControls() {
 
    if (param.epsilonAB != param.epsilonABold) 
    {
      // Truncates toward zero at three decimals: 1.23456 times 1000 is 1234.56, cast to 1234, then
      // divided back to 1.234.
      abLabel.setText(Float.toString((float)((int)(param.epsilonAB*1000)/1000.)));
      // Recording the shown value as old keeps the next call from redrawing it unless it changes
      // again.
      param.updateOldAB();
    }

    if (param.epsilonBB != param.epsilonBBold) 
    {
      bbLabel.setText(Float.toString((float)((int)(param.epsilonBB*1000)/1000.)));
      param.updateOldBB();
    }

    if (param.gravityValue != param.gravityValueOld) {
       changeGravity();
    }
    // Any change in the piston flag, its mass or the external pressure rebuilds the whole piston
    // block.
    if ((param.piston != param.pistonOld) || (param.massPiston != param.massPistonOld)
       || (param.pistonP != param.pistonPOld)) {
       changePiston();
    }
  }

}
