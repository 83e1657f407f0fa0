/*
 * Shows a modeless dialog that asks how many time steps apart to save and which simulation
 * parameters to include, then passes the choice back to the BCP window that opened it. The
 * constructor places every component at fixed coordinates and shows the dialog at once. When Ok is
 * pressed, handleEvent checks the step field, rebuilds the selected parameter lists through
 * updateIndexArray, and calls setMovieParam or setDataParam depending on the movie flag. The
 * paramIndex and paramVar arrays are allocated once and refilled on each Ok; only their first
 * paramNumber entries are meaningful.
 */
package org.dalmevia.vmdl.universal;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Event;
import java.awt.Font;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;

class SaveParamDialog extends Dialog {

    Parameters param;

    /**
     * Set to true only after an accepted Ok; setOk puts it back to false.
     */
    boolean ok;

    BCP bcp;

    TextField stepField;

    Label stepNumberLabel1, stepNumberLabel2;

    Label saveParamLabel;

    Checkbox paramBox[];

    Checkbox volume, numberOfAtoms;

    int paramIndex[];

    int paramVar[];

    int paramNumber;

    int maxParamNumber;

    boolean movie;

    SaveParamDialog(BCP bcp, String title, boolean movie) {

	// The false argument makes the dialog modeless, so the constructor returns while the dialog
	// stays on screen.
	super(bcp, title, false);
	this.bcp = bcp;
	param = bcp.simulation.molDinamics.param;
	this.setBackground(Color.white);
	this.movie = movie;
	ok = false;
	this.maxParamNumber = param.paramNumber;
	this.paramIndex = new int[maxParamNumber];
	this.paramVar = new int[maxParamNumber];
	Panel sdPanel = new Panel();
	sdPanel.setLayout(null);
	sdPanel.reshape(0, 20, 300, 225);
	sdPanel.setFont(new Font("Helvetica", Font.BOLD, 12));

	stepNumberLabel1 = new Label(title + " every ");
	stepNumberLabel1.reshape(10, 30, 120, 20);
	sdPanel.add(stepNumberLabel1);
	stepField = new TextField("1");
	stepField.reshape(135, 30, 80, 25);
	sdPanel.add(stepField);
	stepNumberLabel2 = new Label("time steps");
	stepNumberLabel2.reshape(220, 30, 80, 20);
	sdPanel.add(stepNumberLabel2);

	saveParamLabel = new Label("Save parameters:");
	saveParamLabel.reshape(50, 65, 120, 20);
	// The volume and number-of-particles boxes exist only in movie mode, and handleEvent reads
	// them only on that branch.
	if (movie) {
	    this.volume = new Checkbox("Volume", null, true);
	    this.numberOfAtoms = new Checkbox("No.of particles", null, true);
	    volume.reshape(10, 85, 115, 29);
	    numberOfAtoms.reshape(140, 85, 135, 20);
	    sdPanel.add(volume);
	    sdPanel.add(numberOfAtoms);
	}

	ParamNames cp = new ParamNames();
	paramBox = new Checkbox[maxParamNumber];
	for (int i = 0; i < maxParamNumber; i++) {
	    if (param.multipleParam[param.paramIndex[i]]) {
		paramBox[i] = new Checkbox(cp.displayNames[param.paramIndex[i]]
		    + " " + (String)param.varNamesHash.get(new Integer(param.paramVar[i])), null, true);
	    } else {
		paramBox[i] = new Checkbox(cp.displayNames[param.paramIndex[i]], null, true);
	    }
	    // The first three boxes stack in the left column from y=110; later boxes go to the right
	    // column at 35+i*25, so box 3 lands at y=110, level with box 0.
	    if (i < 3) {
		paramBox[i].reshape(10, 110 + i * 25, 115, 20);
	    } else {
		paramBox[i].reshape(140, 35 + i * 25, 115, 20);
	    }
	    sdPanel.add(paramBox[i]);
	}

	Component ok = new Button("Ok");
	ok.reshape(50, 190, 60, 20);
	sdPanel.add(ok);

	Component cancel = new Button("Cancel");
	cancel.reshape(180, 190, 60, 20);
	sdPanel.add(cancel);

	this.add(sdPanel);
	this.reshape(0, 0, 320, 245);
	this.show();

    }

    void showDialog() {
	this.show();
    }

    void setOk() {
	this.ok = false;
    }

    /**
     * Packs the ticked boxes to the front of paramIndex, so with boxes 0 and 2 ticked
     * paramIndex[0] and paramIndex[1] take entries 0 and 2 and paramNumber is 2. paramVar is
     * written only for multiple parameters, so other slots keep older values. Returns false when
     * nothing is ticked.
     */
    boolean updateIndexArray() {
	this.paramNumber = 0;
	for (int i = 0; i < maxParamNumber; i++) {
	    if (paramBox[i].getState()) {
		if (param.multipleParam[param.paramIndex[i]]) {
		    this.paramVar[paramNumber] = param.paramVar[i];
		}
		this.paramIndex[paramNumber] = param.paramIndex[i];
		paramNumber++;
	    }
	}
	if (this.paramNumber == 0) {
	    return false;
	}
	return true;
    }

    public boolean handleEvent(Event evt) {
	double saveParamsEvery;
	switch (evt.id) {
	case Event.WINDOW_DESTROY:
	    this.hide();
	    return true;
	case Event.ACTION_EVENT:
	    if ("Ok".equals(evt.arg)) {
		String stringParam = stepField.getText();
		int lenStr = stringParam.length();
		boolean point = false;
		int i;
		char a;
		// Only digits and at most one '.' pass, so signs, exponents or "1..5" reset the field to
		// "1" and keep the dialog open.
		for (i = 0; i < lenStr; i++) {
		    a = stringParam.charAt(i);
		    if (a == '.') {
			if (point) {
			    stepField.setText("1");
			    return true;
			}
			point = true;
		    } else {
			if (!Character.isDigit(a)) {
			    stepField.setText("1");
			    return true;
			}
		    }
		}
		try {
		    saveParamsEvery = Double.valueOf(stringParam).doubleValue();
		} catch (NumberFormatException e) {
		    saveParamsEvery = 0;
		}
		// An empty field, a lone point or a zero interval is rejected the same way.
		if (saveParamsEvery == 0) {
		    stepField.setText("1");
		    return true;
		}
		this.ok = true;
		this.hide();
		// Movie mode passes the choice on even when no box is ticked (paramNumber 0); data mode
		// passes it only when at least one is ticked.
		if (movie) {
		    updateIndexArray();
		    bcp.setMovieParam(saveParamsEvery, paramIndex, paramVar,
			paramNumber, volume.getState(),
			numberOfAtoms.getState());
		} else {
		    if (updateIndexArray()) {
			bcp.setDataParam(saveParamsEvery, paramIndex, paramVar,
			    paramNumber);
		    }
		}
		return true;
	    }
	    if ("Cancel".equals(evt.arg)) {
		this.hide();
		return true;
	    }
	}
	return false;
    }

}
