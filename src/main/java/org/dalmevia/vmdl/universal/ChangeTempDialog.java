/*
 * Non-modal dialog that shows the current temperature, read from param.data[0][0], and applies a
 * typed value when Ok is pressed. setNewTemp checks the text and, if it accepts it, updates the
 * correction coefficient when the value changed, then the screen temperature, the control panel
 * and the thermostat limit, in that order. handleEvent keeps the dialog open when setNewTemp
 * reports a rejection.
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

class ChangeTempDialog extends Dialog {
    MolecularDinamics molDinamics;
    boolean ok;

    TextField tempField;

    /**
     * Laid out with absolute positions on a panel with a null layout, and made visible before the
     * constructor returns.
     */
    ChangeTempDialog(MolecularDinamics molDin) {
        super(molDin.frame, "Change Temperature", false);
        molDinamics = molDin;
        setBackground(Color.white);

        ok = false;

        Panel base = new Panel();
        base.setLayout(null);
        base.reshape(0, 0, 250, 140);
        base.setFont(new Font("Helvetica", Font.BOLD, 14));

        Label tmpLabel;
        tmpLabel = new Label("Set new temperature: ");
        tmpLabel.reshape(10, 5, 180, 20);
        base.add(tmpLabel);
        tmpLabel = new Label("Temperature: ");
        tmpLabel.reshape(10, 35, 120, 20);
        base.add(tmpLabel);

        // The field starts from the current temperature, narrowed to float for display.
        tempField = new TextField(Float.toString((float) molDinamics.param.data[0][0]));
        tempField.reshape(135, 35, 100, 30);
        base.add(tempField);

        Button button1 = new Button("Ok");
        button1.reshape(40, 85, 60, 20);
        base.add(button1);
        Button button2 = new Button("Cancel");
        button2.reshape(155, 85, 60, 20);
        base.add(button2);

        add(base);
        reshape(0, 0, 250, 160);
        show();
    }

    /**
     * Returns true when the input is rejected, which keeps the dialog open, and false when the
     * value is applied. Text that does not parse, or exactly 0.0, puts the current temperature
     * back in the field and changes nothing else.
     */
    boolean setNewTemp() {
        Double tmp = null;

        try {
            tmp = Double.valueOf(tempField.getText());
        } catch (NumberFormatException e) {
            tempField.setText(Float.toString((float) molDinamics.param.data[0][0]));
            return true;
        }
        double newTemp = tmp.doubleValue();
        if (newTemp == 0.0) {
            tempField.setText(Float.toString((float) molDinamics.param.data[0][0]));
            return true;
        }

        // changeCorrCoef runs only for a new value; the updates after it run for every accepted
        // input, including an unchanged one.
        if (newTemp != molDinamics.param.data[0][0])
            molDinamics.changeCorrCoef(newTemp);

        molDinamics.param.setScreenTempCorr(newTemp);
        molDinamics.frame.simulation.mainWindow.controlPanel.updateTemperature();

        molDinamics.thermostate.setLimitTemp(newTemp);

        return false;
    }

    void showTemp() {
        tempField.setText(Float.toString((float) molDinamics.param.data[0][0]));
    }

    public boolean handleEvent(Event evt) {
        switch (evt.id) {
            case Event.ACTION_EVENT:
                // The buttons are told apart only by their label text, so a label renamed in the
                // constructor but not here stops working.
                if ("Ok".equals(evt.arg)) {
                    if (setNewTemp())
                        return false;
                    hide();
                    return true;
                } else if ("Cancel".equals(evt.arg)) {
                    hide();
                    return true;
                }
                break;
            case Event.WINDOW_DESTROY:
                hide();
                return true;
        }
        return false;
    }
}
