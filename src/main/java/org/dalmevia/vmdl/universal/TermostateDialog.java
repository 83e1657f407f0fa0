/*
 * Shows a non-modal dialog that edits the heat bath temperature and heat exchange coefficient of
 * the Thermostate held by MolecularDinamics. Its fields sit at fixed positions set with reshape on
 * a null-layout panel. Ok runs setNewTemp, which checks both entries and writes them to the
 * Thermostate, and the dialog hides only when both pass. Cancel and closing the window just hide
 * it.
 */
package org.dalmevia.vmdl.universal;

import java.awt.Button;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Event;
import java.awt.Font;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;

class TermostateDialog extends Dialog {
  Thermostate thermostate;
  boolean ok;
  TextField limitTempField;
  TextField coefField;

  TermostateDialog(MolecularDinamics md) {
    super(md.frame," ",false);
    this.thermostate=md.thermostate;
    setBackground(Color.white);
    ok=false;
    Panel panel=new Panel();
    panel.setLayout(null);
    panel.reshape(0,0,250,140);
    panel.setFont(new Font("Helvetica",Font.BOLD,14));
    Label label=new Label("Heat Bath Temperature: ");
    label.reshape(5,5,160,15);
    panel.add(label);

    // The temperature field starts from md.param.data[0][0], while the coefficient field starts
    // from "1" rather than from thermostate.heatCoef.
    limitTempField=new TextField(Float.toString((float)md.param.data[0][0]));
    limitTempField.reshape(165,5,100,30);
    panel.add(limitTempField);
    label=new Label("Heat exchange coeff.: ");
    label.reshape(5,40,160,15);
    panel.add(label);
    coefField=new TextField("1");
    coefField.reshape(165,40,100,30);
    panel.add(coefField);
    Button b=new Button("Ok");
    b.reshape(40,85,60,20);
    panel.add(b);
    b=new Button("Cancel");
    b.reshape(185,85,60,20);
    panel.add(b);
    add(panel);
    reshape(0,0,280,160);
    show();
  }

  /**
   * Returns true when an entry is rejected, after resetting that field to the thermostat's current
   * value. The temperature is stored before the coefficient is checked, so a valid temperature
   * with a bad coefficient still changes limitTemp.
   */
  boolean setNewTemp() {
    Double doubleVal;
    try {
      doubleVal=Double.valueOf(limitTempField.getText());
    }
    catch (NumberFormatException c) {
      limitTempField.setText(Float.toString((float)thermostate.limitTemp));
      return true;
    }
    double val=doubleVal.doubleValue();
    // A temperature not above zero is rejected.
    if(val<=0.0) {
      limitTempField.setText(Float.toString((float)thermostate.limitTemp));
      return true;
    }
    if(val!=thermostate.limitTemp) {
      thermostate.setLimitTemp(val);
    }

    try {
      doubleVal=Double.valueOf(coefField.getText());
    }
    catch (NumberFormatException c) {
      coefField.setText(Float.toString((float)thermostate.heatCoef));
      return true;
    }
    val=doubleVal.doubleValue();
    // The coefficient must lie in (0, 1]; for example, 0 and 1.5 are rejected, while 0.5 and 1 are
    // accepted.
    if(val<=0.0 || val >1.0) {
      coefField.setText(Float.toString((float)thermostate.heatCoef));
      return true;
    }
    if(val!=thermostate.heatCoef) {
      thermostate.setHeatCoef(val);
    }
    return false;
  }

  void showLimitTemp() {
    limitTempField.setText(Float.toString((float)thermostate.limitTemp));
  }

  public boolean handleEvent(Event e) {
    switch (e.id) {
      case Event.WINDOW_DESTROY:
        hide();
        return true;
      case Event.ACTION_EVENT:
        if("Ok".equals(e.arg)) {
          // Returning false without hiding keeps the dialog open so the rejected entry can be
          // corrected.
          if(setNewTemp()) return false;
          hide();
          return true;
        }
        if("Cancel".equals(e.arg)) {
          hide();
          return true;
        }
    }
    return false;
  }
}
