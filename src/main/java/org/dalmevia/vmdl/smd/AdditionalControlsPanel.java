/*
 * Builds every control at fixed pixel bounds through the label, value and slider helpers, each of
 * which adds its component to the panel and, for sliders, registers this panel as listener. Values
 * flow both ways: updateControls, showSliders and the density and size methods copy
 * theApplet.param into labels, sliders and combo boxes, while actionPerformed and stateChanged
 * write user changes into fParam or sParam and call back into theApplet. The updating flag
 * separates the two, so changes made by code are not taken for user input. Slider positions hold
 * parameters times 100, except piston mass, which is held unscaled.
 */
package org.dalmevia.vmdl.smd;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Controls of the Additional Parameters dialog: interaction parameters, number density, container,
 * walls, gravity and piston. Absolute layout; the gravity group (rigid container) and the piston
 * group share the right column, so only one of them is visible at a time. Sliders are shown only
 * while the simulation is stopped; the (boolean) show and hide methods take the running state.
 */
class AdditionalControlsPanel extends JPanel implements ChangeListener, ActionListener
{
	LJ theApplet;

	JLabel abLabel, bbLabel;
	JSlider abSlider, bbSlider;
	JLabel densityLabel, densitySetLabel;
	JSlider densitySlider;
	JLabel widthLabel, heightLabel;
	JComboBox<String> containerChoice, wallsChoice;

	JCheckBox gravityBox;
	JLabel gravityLabel1, gravityLabel2;
	JSlider gravitySlider;

	JCheckBox lockBox;
	JLabel pistonMassLabel1, pistonMassLabel2;
	JSlider pistonMassSlider;
	JLabel extPLabel1, extPLabel2;
	JSlider extPSlider;

	boolean updating;   // set while the controls are synchronised, so their events are ignored

	AdditionalControlsPanel(LJ applet)
	{
		theApplet = applet;
		// Keeps both listeners idle while the controls are built; it is cleared just before
		// updateControls, which sets it again itself.
		updating = true;
		// With no layout manager every component is placed by its setBounds call.
		setLayout(null);
		Border borderButton = BorderFactory.createRaisedBevelBorder();
		Font f = new Font(Const.FONT_NAME, Font.PLAIN, Const.FONT_SIZE);
		Font fb = new Font(Const.FONT_NAME, Font.BOLD, Const.FONT_SIZE);

		JLabel l = new JLabel("Interaction Parameters:");
		l.setForeground(Const.LABEL_COLOR);
		l.setBounds(10,0,160,15);
		l.setFont(fb);
		add(l);
		l = label("GB interaction parameter: ", 10, 15, 130, f);
		abLabel = value(140, 15, f);
		// Sliders in hundredths: 10 to 500 means 0.1 to 5.
		abSlider = slider(10, 500, 10, 30);
		l = label("BB interaction parameter: ", 10, 50, 130, f);
		bbLabel = value(140, 50, f);
		bbSlider = slider(10, 500, 10, 65);
		l = label("Number Density: ", 10, 85, 130, f);
		densityLabel = value(140, 85, f);
		l = label("set to: ", 10, 100, 40, f);
		densitySetLabel = value(50, 100, f);
		// 1 to 90 means 0.01 to 0.90.
		densitySlider = slider(1, 90, 10, 115);

		// Index 0 is the rigid container and index 1 the piston; updateControls selects 0 when
		// sParam.box is true.
		containerChoice = new JComboBox<String>(new String[] {"Rigid Container", "Container with Piston"});
		containerChoice.setFont(f);
		containerChoice.setBorder(borderButton);
		containerChoice.setBounds(185,5,160,22);
		containerChoice.addActionListener(this);
		add(containerChoice);
		// Index 1 corresponds to wallsType 0 and index 0 to any other value, both in
		// updateControls and in actionPerformed.
		wallsChoice = new JComboBox<String>(new String[] {"Reflecting Walls", "Periodic Walls"});
		wallsChoice.setFont(f);
		wallsChoice.setBorder(borderButton);
		wallsChoice.setBounds(185,35,160,22);
		wallsChoice.addActionListener(this);
		add(wallsChoice);
		l = label("Width: ", 185, 70, 50, f);
		widthLabel = value(235, 70, f);
		l = label("Height: ", 185, 85, 50, f);
		heightLabel = value(235, 85, f);

		gravityBox = new JCheckBox(" Gravity ");
		gravityBox.setFont(f);
		gravityBox.setForeground(Const.LABEL_COLOR);
		gravityBox.setBorder(borderButton);
		gravityBox.setBounds(360,5,80,20);
		gravityBox.addActionListener(this);
		add(gravityBox);
		gravityLabel1 = label("Gravity: ", 360, 35, 100, f);
		gravityLabel2 = value(460, 35, f);
		// 1 to 100 means 0.01 to 1.
		gravitySlider = slider(1, 100, 360, 50);

		// Same position as gravityBox; showGroup makes exactly one of the two visible.
		lockBox = new JCheckBox(" Piston position is locked ");
		lockBox.setFont(f);
		lockBox.setForeground(Const.LABEL_COLOR);
		lockBox.setBorder(borderButton);
		lockBox.setBounds(360,5,165,20);
		lockBox.addActionListener(this);
		add(lockBox);
		// The piston labels and sliders sit on the same spots as the gravity ones, so the two
		// groups must never be visible together.
		pistonMassLabel1 = label("Piston Mass: ", 360, 35, 100, f);
		pistonMassLabel2 = value(460, 35, f);
		// Unscaled: slider value 16 is piston mass 16, unlike the other sliders.
		pistonMassSlider = slider(1, 100, 360, 50);
		extPLabel1 = label("External Pressure: ", 360, 75, 100, f);
		extPLabel2 = value(460, 75, f);
		// 1 to 500 means 0.01 to 5.
		extPSlider = slider(1, 500, 360, 90);

		updating = false;
		updateControls();
	}

	JLabel label(String s, int x, int y, int w, Font f)
	{
		JLabel l = new JLabel(s);
		l.setForeground(Const.LABEL_COLOR);
		l.setFont(f);
		l.setBounds(x,y,w,15);
		add(l);
		return l;
	}

	JLabel value(int x, int y, Font f)
	{
		JLabel l = new JLabel();
		l.setForeground(Color.black);
		l.setFont(f);
		l.setBounds(x,y,60,15);
		add(l);
		return l;
	}

	JSlider slider(int min, int max, int x, int y)
	{
		// Starts at its minimum; updateControls later moves it to the parameter value.
		JSlider s = new JSlider(JSlider.HORIZONTAL, min, max, min);
		s.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
		s.setBounds(x,y,160,18);
		s.addChangeListener(this);
		add(s);
		return s;
	}

	/**
	 * Moves a slider without reacting to it; values outside its range go to the nearest end.
	 */
	void setSlider(JSlider s, double value)
	{
		// The previous flag is restored rather than cleared, so a call inside updateControls
		// leaves updating set.
		boolean u = updating;
		updating = true;
		// For example epsAB 1.234 gives 123.4, rounded to 123; gravity 2.5 gives 250, clamped to
		// the maximum 100.
		int v = (int) Math.round(value);
		if (v < s.getMinimum()) v = s.getMinimum();
		if (v > s.getMaximum()) v = s.getMaximum();
		s.setValue(v);
		updating = u;
	}

	// Rounds to three decimals, e.g. 12.3456 gives 12.346.
	String round(double value)
	{
		return Float.toString((int) (1000*(value + .0005))/1000f);
	}

	/**
	 * Synchronises every control with the parameters, after a load or a reset.
	 */
	void updateControls()
	{
		// Setting the combo selections and check boxes would otherwise fire actionPerformed and
		// change the simulation.
		updating = true;
		FixedParameters fParam = theApplet.param.fParam;
		SimulationParameters sParam = theApplet.param.sParam;
		abLabel.setText(round(fParam.epsAB));
		bbLabel.setText(round(fParam.epsBB));
		setSlider(abSlider, fParam.epsAB * 100);
		setSlider(bbSlider, fParam.epsBB * 100);
		gravityLabel2.setText(round(fParam.gravity));
		setSlider(gravitySlider, fParam.gravity * 100);
		pistonMassLabel2.setText(round(fParam.massPiston));
		setSlider(pistonMassSlider, fParam.massPiston);
		extPLabel2.setText(round(fParam.pressure));
		setSlider(extPSlider, fParam.pressure * 100);
		containerChoice.setSelectedIndex(sParam.box ? 0 : 1);
		wallsChoice.setSelectedIndex(sParam.wallsType == 0 ? 1 : 0);
		gravityBox.setSelected(sParam.gravity);
		lockBox.setSelected(sParam.arrestPiston);
		// The methods below either guard themselves through setSlider or only set text and
		// visibility.
		updating = false;

		updateDensity(theApplet.param.density);
		updateDensitySlider(fParam.density);
		updateWidthHeight();
		// The piston group is shown exactly when the container is not rigid.
		showGroup(!sParam.box, theApplet.running);
		if (sParam.box) theApplet.showConstTempBox(); else theApplet.hideConstTempBox();
	}

	/**
	 * Shows the piston group (piston) or the gravity group of the rigid container.
	 */
	void showGroup(boolean piston, boolean running)
	{
		gravityBox.setVisible(!piston);
		lockBox.setVisible(piston);
		if (piston) {
			// The hide methods ignore running and always hide the sliders; the show methods hide
			// the sliders while running.
			hideBoxControls(running);
			if (theApplet.param.sParam.arrestPiston) hidePistonControls(running); else showPistonControls(running);
		} else {
			hidePistonControls(running);
			if (theApplet.param.sParam.gravity) showBoxControls(running); else hideBoxControls(running);
		}
		// The density slider is offered only for a stopped rigid container.
		boolean density = !piston && !running;
		densitySlider.setVisible(density);
	}

	void updateWidthHeight()
	{
		Parameters param = theApplet.param;
		widthLabel.setText(round(param.boxSize[0]));
		if (param.sParam.box) heightLabel.setText(round(param.boxSize[1]));
		else heightLabel.setText(round(param.boxSize[1] - param.piston.y - .5));
	}

	void updateValues()
	{
		updateDensity(theApplet.param.density);
	}

	void updateDensity(double dense)
	{
		densityLabel.setText(round(dense));
	}

	void updateDensitySlider(double dense)
	{
		densitySetLabel.setText(round(dense));
		setSlider(densitySlider, dense * 100);
	}

	/**
	 * After a pause the measured values have become the settings, so the sliders take them before
	 * they are shown.
	 */
	void showSliders()
	{
		// Only the pressure is copied here; density follows through updateDensitySlider, which
		// guards itself.
		updating = true;
		FixedParameters fParam = theApplet.param.fParam;
		extPLabel2.setText(round(fParam.pressure));
		setSlider(extPSlider, fParam.pressure * 100);
		updating = false;
		updateDensitySlider(fParam.density);
		// false because sliders are shown only while stopped.
		showGroup(!theApplet.param.sParam.box, false);
		abSlider.setVisible(true);
		bbSlider.setVisible(true);
	}

	void hideSliders()
	{
		abSlider.setVisible(false);
		bbSlider.setVisible(false);
		densitySlider.setVisible(false);
		gravitySlider.setVisible(false);
		pistonMassSlider.setVisible(false);
		extPSlider.setVisible(false);
	}

	void showBoxControls(boolean running)
	{
		showGravityLabel();
		gravitySlider.setVisible(!running);
	}

	void hideBoxControls(boolean running)
	{
		hideGravityLabel();
	}

	void showGravityLabel()
	{
		gravityLabel1.setVisible(true);
		gravityLabel2.setVisible(true);
	}

	/**
	 * Hiding the labels also hides the slider, so every hide path removes the slider whatever the
	 * running state.
	 */
	void hideGravityLabel()
	{
		gravityLabel1.setVisible(false);
		gravityLabel2.setVisible(false);
		gravitySlider.setVisible(false);
	}

	void showPistonControls(boolean running)
	{
		showPistonMassLabel();
		showPressureLabels();
		pistonMassSlider.setVisible(!running);
		extPSlider.setVisible(!running);
	}

	void hidePistonControls(boolean running)
	{
		hidePistonMassLabel();
		hidePressureLabels();
	}

	void showPistonMassLabel()
	{
		pistonMassLabel1.setVisible(true);
		pistonMassLabel2.setVisible(true);
	}

	void hidePistonMassLabel()
	{
		pistonMassLabel1.setVisible(false);
		pistonMassLabel2.setVisible(false);
		pistonMassSlider.setVisible(false);
	}

	void showPressureLabels()
	{
		extPLabel1.setVisible(true);
		extPLabel2.setVisible(true);
	}

	void hidePressureLabels()
	{
		extPLabel1.setVisible(false);
		extPLabel2.setVisible(false);
		extPSlider.setVisible(false);
	}

	public void actionPerformed(ActionEvent e)
	{
		// Ignores events caused by updateControls and setSlider.
		if (updating) return;
		Object source = e.getSource();
		SimulationParameters sParam = theApplet.param.sParam;
		if (source == containerChoice) {
			boolean piston = (containerChoice.getSelectedIndex() == 1);
			// While running the change waits for the loop, so sParam.box still holds the old
			// container; the combo decides.
			if (piston == !sParam.box) return;
			// Gravity belongs to the rigid container and the heat bath to a container without
			// piston, so both are switched off with the piston.
			if (piston) {
				// setSelected fires no action event, so gravity is switched in the applet
				// explicitly.
				if (gravityBox.isSelected()) {
					gravityBox.setSelected(false);
					theApplet.setChangeGravity();
				}
				if (sParam.constTemp) {
					sParam.changeConstTemp();
					theApplet.controlPanel.constTempBox.setSelected(false);
				}
				theApplet.hideConstTempBox();
			} else {
				theApplet.showConstTempBox();
			}
			// updateWidthHeight chooses the height formula from sParam.box, so it runs after
			// changeBox.
			theApplet.changeBox();
			showGroup(piston, theApplet.running);
			updateWidthHeight();
		} else if (source == wallsChoice) {
			// Index 1 sends 0 and index 0 sends 1, the reverse of the combo order.
			theApplet.setNewBoundaryCond((byte) (wallsChoice.getSelectedIndex() == 1 ? 0 : 1));
			updateWidthHeight();
		} else if (source == gravityBox) {
			theApplet.setChangeGravity();
		} else if (source == lockBox) {
			theApplet.setChangeArrestPiston();
		}
	}

	public void stateChanged(ChangeEvent ev)
	{
		// Ignores slider moves made by setSlider.
		if (updating) return;
		JSlider source = (JSlider) ev.getSource();
		int value = source.getValue();
		FixedParameters fParam = theApplet.param.fParam;

		if (source == abSlider) {
			// For example slider value 250 sets epsAB to 2.5.
			fParam.epsAB = value / 100f;
			abLabel.setText(round(fParam.epsAB));
			theApplet.menu.updatePotEWindow();
		} else if (source == bbSlider) {
			fParam.epsBB = value / 100f;
			bbLabel.setText(round(fParam.epsBB));
			theApplet.menu.updatePotEWindow();
		} else if (source == densitySlider) {
			// Only the target is set; Start changes the container.
			fParam.setDensity(value / 100.);
			densitySetLabel.setText(round(fParam.density));
		} else if (source == gravitySlider) {
			fParam.setGravity(value / 100.);
			gravityLabel2.setText(round(fParam.gravity));
		} else if (source == pistonMassSlider) {
			// Unscaled, so value 16 sets mass 16.
			fParam.setMassPiston(value);
			pistonMassLabel2.setText(round(fParam.massPiston));
			// A locked piston is not updated now; a free one takes the new mass at once and the
			// screen is redrawn.
			if (!theApplet.param.sParam.arrestPiston) {
				theApplet.param.piston.setM();
				theApplet.screenPanel.updateScreen();
			}
		} else if (source == extPSlider) {
			// For example 150 sets pressure 1.5.
			fParam.setPressure(value / 100.);
			extPLabel2.setText(round(fParam.pressure));
		}
	}
}
