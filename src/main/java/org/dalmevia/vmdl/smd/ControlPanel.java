/*
 * Builds the simulation's control strip: start and pause buttons, a combo box that picks how
 * particles are coloured, caption and averages buttons, and a sub-panel with particle counts,
 * volume, temperature and B-mass sliders, a heat-bath checkbox and a button that shows more
 * parameters. All settings are read from and written to the shared theApplet.param object, and the
 * panel calls the applet's menu, screen and graph panels as modes change. Sliders write pending
 * values into param.fParam. Start commits a pending temperature or density before it calls
 * setRunning(true), and Pause stops the run and brings the sliders back. Button clicks are
 * dispatched on the action command, which is the button text, so a call to setText also changes
 * which branch the next click reaches. colorPart mirrors the combo box index, and values above 4
 * are the trajectory modes.
 */
package org.dalmevia.vmdl.smd;

import java.awt.Color;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

// JPanel with the simulation controls

public class ControlPanel extends JPanel implements ChangeListener,
    ItemListener, ActionListener
{
    /**
     * At any moment only one of startButton and pauseButton is enabled. actionPerformed swaps them
     * on each click, and enableStartButton resets them to the start state.
     */
    JButton      startButton;
    JButton      pauseButton;
    /**
     * The first click disables this button. It comes back only through enableTextButton or
     * showTextButton.
     */
    JButton      textButton;
    JButton      addParamButton;
    /**
     * The text switches between "Show Averages" and "Hide Averages", and that text picks the
     * branch in actionPerformed.
     */
    JButton      avgButton;
    
    JLabel       tempLabel;
    JSlider      tempSlider;
    JLabel       massLabel1;
    JLabel       massLabel2;
    JSlider      massSlider;
    JLabel       cpLabel;
    /**
     * Item order must match the colorPart codes, because updateControls selects the item at index
     * colorPart.
     */
    JComboBox    cpChoice;
    JCheckBox    constTempBox;
    
    /**
     * These labels sit in the sub-panel. changeNAtomLabel and changeVolumeLabel rewrite them from
     * param.
     */
    JLabel       nAtomLabel;
    JLabel       aAtomLabel;
    JLabel       bAtomLabel;
    JLabel       volumeLabel;
    
    /**
     * Holds the last volume written to volumeLabel, so changeVolumeLabel can skip the redraw when
     * nothing has changed.
     */
    double       volumeOld;
    
    /**
     * The owning applet. Its param field holds the simulation state that this panel reads and
     * changes.
     */
    LJ           theApplet;
    
    /**
     * Stays null until the first showMagWindow call, and setMagLabel does nothing while it is
     * null.
     */
    MagWindow    magWindow;
    
    /**
     * Codes are 0 type, 1 absolute kinetic energy, 2 relative kinetic energy, 3 potential energy,
     * 4 mass, 5 trajectories and 6 selected trajectories, in the same order as the combo box list.
     */
    byte         colorPart;   // shows how to color particles
    
    /**
     * Reads param.nAtomA, nAtomB, boxSize, piston, temperature and fParam.massB, so applet.param
     * must already exist when this runs.
     */
    ControlPanel(LJ applet)
    {
        Font font, fontBold, fontButton;
        Border borderButton, borderSlider;
        ImageIcon icon;
        JPanel subPanel;
        
        theApplet = applet;
        magWindow = null;
        
        // With no layout manager, each child is placed by its own setBounds call. A child with no
        // bounds stays zero-sized and is never seen.
        setLayout(null);
        
        borderButton = BorderFactory.createRaisedBevelBorder();
        
        borderSlider = BorderFactory.createEmptyBorder(1, 1, 1, 1);
        
        font = new Font(Const.FONT_NAME, Font.PLAIN, Const.FONT_SIZE);
        
        fontBold = new Font(Const.FONT_NAME, Font.BOLD, Const.FONT_SIZE);
        
        fontButton = new Font(Const.FONT_NAME, Font.PLAIN, Const.FONT_SIZE);
        
        setSize(Const.WINDOW_WIDTH, Const.CONTROL_HEIGHT);
        
        //buttons:
        icon = new ImageIcon(ClassLoader.getSystemResource(Const.IMAGE_PATH +
                             "play.gif"));
        startButton = new JButton("Start", icon);
        startButton.setToolTipText("Click this button to start simulation");
        startButton.setDisabledIcon(icon);
        icon =  new ImageIcon(ClassLoader.getSystemResource(Const.IMAGE_PATH +
            "play2.gif"));
        startButton.setPressedIcon(icon);
        startButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        startButton.setHorizontalTextPosition(SwingConstants.CENTER);
        startButton.setForeground(Const.LABEL_COLOR);
        startButton.setFont(fontButton);
        startButton.setBounds(5, 5, 60, 50);
        startButton.setBorder(borderButton);
        startButton.addActionListener(this);
        add(startButton);
        
        icon = new ImageIcon(ClassLoader.getSystemResource(Const.IMAGE_PATH +
                             "pause.gif"));
        pauseButton = new JButton("Pause", icon);
        pauseButton.setToolTipText("Click this button to pause simulation");
        pauseButton.setDisabledIcon(icon);
        icon = new ImageIcon(ClassLoader.getSystemResource(Const.IMAGE_PATH +
            "pause2.gif"));
        pauseButton.setPressedIcon(icon);
        pauseButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        pauseButton.setHorizontalTextPosition(SwingConstants.CENTER);
        pauseButton.setForeground(Const.LABEL_COLOR);
        pauseButton.setFont(fontButton);
        pauseButton.setBounds(65, 5, 60, 50);
        pauseButton.setBorder(borderButton);
        pauseButton.addActionListener(this);
        // The button starts disabled because nothing is running yet.
        pauseButton.setEnabled(false);
        add(pauseButton);
        
        cpLabel = new JLabel("Display particles by:");
        cpLabel.setForeground(Const.LABEL_COLOR);
        cpLabel.setBounds(130, 5, 165, 15);
        cpLabel.setFont(fontBold);
        add(cpLabel);
        
        // The index of each entry is the colorPart code for that mode.
        String[] list = new String[7];
        list[0] = "Particle Type";
        list[1] = "Absolute Kinetic Energy";
        list[2] = "Relative Kinetic Energy";
        list[3] = "Potential Energy";
        list[4] = "Mass";
        list[5] = "Trajectories";
        list[6] = "Selected Trajectories";
        
        cpChoice = new JComboBox<String>(list);
        cpChoice.setForeground(Const.LABEL_COLOR);
        cpChoice.setFont(font);
        cpChoice.setBorder(borderButton);
        cpChoice.setBounds(130, 20, 165, 25);
        cpChoice.addItemListener(this);
        add(cpChoice); 
        
        // The button's text doubles as the action command that actionPerformed matches.
        textButton = new JButton("Write a Caption"); // hidden at first
        textButton.setForeground(Const.LABEL_COLOR);
        textButton.setFont(font);
        textButton.setBorder(borderButton);
        textButton.setBounds(300, 10, 100, 40);
        textButton.setVisible(false);
        textButton.addActionListener(this);
        add(textButton); 
        
        avgButton = new JButton("Show Averages",
                                new ImageIcon(ClassLoader.getSystemResource(
                                    Const.IMAGE_PATH + "right.gif")));
        avgButton.setToolTipText("Begin averaging and display parameters");
        avgButton.setForeground(Const.LABEL_COLOR); 
        avgButton.setVerticalTextPosition(SwingConstants.CENTER);
        avgButton.setHorizontalTextPosition(SwingConstants.LEFT);
        avgButton.setFont(font);
        avgButton.setBounds(405, 10, 115, 40);
        avgButton.setBorder(borderButton);
        avgButton.addActionListener(this);
        add(avgButton);
        
        // second control panel:
        subPanel = new JPanel();
        subPanel.setLayout(null);
        // Placed at y = FIELD_HEIGHT + 40 = 310, with a width of SCREEN_SIZE + SCREEN_SIZE = 500
        // and a height of 356.
        subPanel.setBounds(0, Const.FIELD_HEIGHT + 40, Const.SCREEN_SIZE +
                           Const.SCREEN_SIZE, 356);
        
        // parameter display:
        JLabel label = new JLabel("Number of particles: ");
        label.setForeground(Const.LABEL_COLOR);
        label.setFont(font);
        label.setBounds(30, 10, 120, 15);
        subPanel.add(label);
        
        // Shows 144 until changeNAtomLabel writes param.nAtom.
        nAtomLabel = new JLabel(Integer.toString(144));
        nAtomLabel.setForeground(Color.black);
        nAtomLabel.setFont(font);
        nAtomLabel.setBounds(150, 10, 30, 15);
        subPanel.add(nAtomLabel);
        
        label = new JLabel("Number of type G: ");
        label.setForeground(Const.LABEL_COLOR);
        label.setFont(font);
        label.setBounds(30, 32, 120, 15);
        subPanel.add(label);
        
        aAtomLabel = new JLabel(Integer.toString(theApplet.param.nAtomA));
        aAtomLabel.setForeground(Color.black);
        aAtomLabel.setFont(font);
        aAtomLabel.setBounds(150, 32, 30, 15);
        subPanel.add(aAtomLabel);
        
        label = new JLabel("Number of type B: ");
        label.setForeground(Const.LABEL_COLOR);
        label.setFont(font);
        label.setBounds(30, 54, 120, 15);
        subPanel.add(label);
        
        bAtomLabel = new JLabel(Integer.toString(theApplet.param.nAtomB));
        bAtomLabel.setForeground(Color.black);
        bAtomLabel.setFont(font);
        bAtomLabel.setBounds(150, 54, 30, 15);
        subPanel.add(bAtomLabel);
        
        label = new JLabel("Volume: ");
        label.setForeground(Const.LABEL_COLOR);
        label.setFont(font);
        label.setBounds(30, 75, 50, 30);
        subPanel.add(label);
        
        // With a movable piston, the area counts only the height above the piston, less 0.5. For a
        // 10 x 12 box with piston.y = 2, the volume is 10 * (12 - 2 - 0.5) = 95. A fixed box or an
        // arrested piston uses the full width times height.
        if (!theApplet.param.sParam.box && !theApplet.param.sParam.arrestPiston)
        {
            volumeOld = theApplet.param.boxSize[0]*
                        (theApplet.param.boxSize[1] -
                         theApplet.param.piston.y - .5);
        }
        else
        {
            volumeOld = theApplet.param.boxSize[0] *
                        theApplet.param.boxSize[1];
        }
        
        // Adds 0.0005 and then truncates to thousandths, which rounds a non-negative value to
        // three decimals. For example, 95.12345 becomes 95123.95, which gives 95123 and then
        // 95.123.
        volumeLabel = new JLabel
            (Float.toString((int) (1000*(volumeOld + .0005))/1000f));
        volumeLabel.setForeground(Color.black);
        volumeLabel.setFont(font);
        volumeLabel.setBounds(150, 75, 100, 30);
        subPanel.add(volumeLabel);
        
        // contoller panel:
        label = new JLabel("Temperature: ");
        label.setForeground(Const.LABEL_COLOR);
        label.setFont(font);
        label.setBounds(265, 0, 83, 15);
        subPanel.add(label);
        
        // drawValue parses this text as a float, so the label must always hold a number.
        tempLabel = new JLabel("1");
        tempLabel.setForeground(Color.black);
        tempLabel.setFont(font);
        tempLabel.setBounds(360, 0, 39, 15);
        subPanel.add(tempLabel);
        
        // Slider units are hundredths, so the range 1 to 400 covers temperatures 0.01 to 4.00. A
        // temperature of 1.0 starts the knob at 100, and the cast truncates the value, it does not
        // round it.
        tempSlider = new JSlider(JSlider.HORIZONTAL, 1, 400, 
                (int) (theApplet.param.temperature * 100));
        tempSlider.setBounds(265, 15, 134, 18);
        tempSlider.setBorder(borderSlider);
        tempSlider.addChangeListener(this);
        subPanel.add(tempSlider);
        
        massLabel1 = new JLabel("B particle mass:");
        massLabel1.setFont(font);
        massLabel1.setForeground(Const.LABEL_COLOR);
        massLabel1.setBounds(265, 34, 90, 15);
        subPanel.add(massLabel1);
        
        massLabel2 = new JLabel(Float.toString(theApplet.param.fParam.massB));
        massLabel2.setFont(font);
        massLabel2.setForeground(Color.black);
        massLabel2.setBounds(360, 34, 39, 15);
        subPanel.add(massLabel2);
        
        // Slider units are tenths, so the range 1 to 100 covers B masses 0.1 to 10.0. A mass of
        // 2.5 starts the knob at 25.
        massSlider = new JSlider(JSlider.HORIZONTAL, 1, 100, 
                (int) (theApplet.param.fParam.massB * 10));
        massSlider.setBounds(265, 49, 134, 18);
        massSlider.setBorder(borderSlider);
        massSlider.addChangeListener(this);
        subPanel.add(massSlider);
        
        // The spaces around the text are part of the action command that actionPerformed compares
        // against.
        constTempBox = new JCheckBox(" Heat Bath ");
        constTempBox.setFont(font);
        constTempBox.setForeground(Const.LABEL_COLOR);
        constTempBox.setBorder(borderButton);
        constTempBox.setBounds(410, 0, 80, 20);
        constTempBox.addActionListener(this);
        subPanel.add(constTempBox);
        
        addParamButton = new JButton("Show Additional Parameters");
        addParamButton.setFont(font);
        addParamButton.setBorder(borderButton);
        addParamButton.setBounds(265, 75, 190, 30);
        addParamButton.addActionListener(this);
        subPanel.add(addParamButton);
        
        add(subPanel);
        
        colorPart = 0;    // default - color particles by type
    }
    
    /**
     * In both branches mag1 ends up equal to mag2, so the geometric mean is always SCREEN_SIZE /
     * boxSize[1]. A box height of 10 gives a magnification of 25.
     */
    void setMagLabel()
    {
        if (magWindow == null) return;
        
        double mag1, mag2;
        float mag;
        
        if (theApplet.param.sParam.box &&
            theApplet.param.boxSize[0] == theApplet.param.boxSize[1])
        {
            mag1 = Const.SCREEN_SIZE/theApplet.param.boxSize[0];
            mag2 = Const.SCREEN_SIZE/theApplet.param.boxSize[1]; 
        }
        else
        {
            mag1 = mag2 = Const.SCREEN_SIZE/theApplet.param.boxSize[1];
        }
        
        mag = (float) Math.sqrt(mag1*mag2);
        magWindow.setMagLabel(mag);
    }
    
    /**
     * Call this after param's particle counts change, because the labels are not refreshed
     * anywhere else.
     */
    void changeNAtomLabel()
    {
        nAtomLabel.setText(Integer.toString(theApplet.param.nAtom));
        aAtomLabel.setText(Integer.toString(theApplet.param.nAtomA));
        bAtomLabel.setText(Integer.toString(theApplet.param.nAtomB));
    }
    
    /**
     * Only the box flag chooses the formula here. In the piston case, the height loses piston.y
     * and 0.5, the same as in the constructor's movable-piston branch.
     */
    void changeVolumeLabel()
    {
        double volume;
        
        if (theApplet.param.sParam.box)
        {
            volume = theApplet.param.boxSize[0]*theApplet.param.boxSize[1];
        }
        else
        {
            volume = theApplet.param.boxSize[0]*(theApplet.param.boxSize[1] -
                                                 theApplet.param.piston.y - .5);
        }
        
        if (volumeOld == volume) return;
        volumeLabel.setText(Float.toString((int) (1000*(volume + .0005))/1000f));
        volumeOld = volume;
    }
    
    /**
     * Re-enables the button as well as showing it, since a click on it leaves it disabled.
     */
    void showTextButton()
    {
        textButton.setEnabled(true);
        textButton.setVisible(true);
    }
    
    void hideTextButton()
    {
        textButton.setVisible(false);
    }
    
    // draws the new value on label if changed
    void drawValue(double value, JLabel label)
    {
        float val0, val = (int) (1000*(value + .0005))/1000f;
        
        val0 = new Float(label.getText()).floatValue();
        if (val == val0) return;
        
        label.setText(Float.toString(val));
    }
    
    /**
     * Shows the running temperature, param.temperature, not the pending slider value kept in
     * fParam.
     */
    void updateValues()
    {
        drawValue(theApplet.param.temperature, tempLabel);
    }
    
    void updateTemp(double temp)
    {
        drawValue(temp, tempLabel);
    }
    
    /**
     * Called on Start, so the settings cannot be moved while the simulation runs.
     */
    void hideSliders()
    {
        tempSlider.setVisible(false);
        massSlider.setVisible(false);
    }
    
    void showSliders()
    {
        // Resynchronises the slider with the running temperature before it becomes visible again.
        // Rounded, since a setting of the slider is kept as a float (0.45 is 0.4499999...).
        tempSlider.setValue((int) Math.round(theApplet.param.temperature * 100));
        tempSlider.setVisible(true);
        // The mass slider is shown only when there are B particles.
        if (theApplet.param.nAtomB > 0)
        {
            massSlider.setVisible(true);
        }
    }
    
    /**
     * Copies the pending fParam settings and colorPart back into the widgets. Each setValue fires
     * stateChanged the same way a user move does, so a slider value that differs from param is
     * written back through fParam.setTemp or setMassB.
     */
    void updateControls()
    {
        if (theApplet.param.sParam.constTemp)
        {
            constTempBox.setSelected(true);
        }
        else
        {
            constTempBox.setSelected(false);
        }
        massLabel2.setText(Float.toString(theApplet.param.fParam.massB));
        massSlider.setValue((int) (theApplet.param.fParam.massB * 10));
        drawValue(theApplet.param.fParam.temperature, tempLabel);
        tempSlider.setValue((int) Math.round(theApplet.param.fParam.temperature * 100));
        
        // setSelectedIndex throws IllegalArgumentException for an index outside 0 to 6. That
        // exception is swallowed, so an out-of-range colorPart leaves the current selection in
        // place. If the selection changes, itemStateChanged fires, but colorPart already equals
        // the new code, so only the reset-trajectories menu flag gets updated.
        try
        {
            cpChoice.setSelectedIndex(colorPart);  
        }
        catch (IllegalArgumentException e){}
        
        if (theApplet.param.nAtomB == 0)
        {
            hideMassB();
        }
        else
        {
            showMassB();
        }
    }
    
    void showMassB()
    {
        massLabel1.setVisible(true);
        massLabel2.setVisible(true);
        massSlider.setVisible(true);
    }
    
    void hideMassB()
    {
        massLabel1.setVisible(false);
        massLabel2.setVisible(false);
        massSlider.setVisible(false);
    }
    
    void showConstTempBox()
    {
        constTempBox.setVisible(true);
    }
    
    void hideConstTempBox()
    {
        constTempBox.setVisible(false);
    }
    
    void enableStartButton()
    {
        startButton.setEnabled(true);
        pauseButton.setEnabled(false);
    }
    
    /**
     * True only for codes 5 and 6, the two trajectory modes.
     */
    boolean isTrajectMode()
    {
        if (colorPart > 4)
        {
            return true;
        }
        
        return false;
    }
    
    /**
     * Sets colorPart to 5 or 0 without changing cpChoice. updateControls is what moves the combo
     * box to match. Entering trajectories also resets brMotion and marks the screen as just
     * started.
     */
    void setColorPart(boolean trajectories)
    {
        if (trajectories)
        {
            theApplet.graphPanel.changeGraphTitles(true);
            theApplet.brMotion.reset();
            theApplet.screenPanel.setJustStarted();
            colorPart = 5;
        }
        else
        {
            theApplet.graphPanel.changeGraphTitles(false);
            colorPart = 0;
        }
    }
    
    void setAddParamButtonText(String s)
    {
        addParamButton.setText(s);
    }
    
    void enableTextButton()
    {
        textButton.setEnabled(true);
    }
    
    /**
     * The command is the source's text. Buttons that call setText therefore send a different
     * command on their next click.
     */
    public void actionPerformed(ActionEvent event)
    {
        String name = event.getActionCommand();
        
        if ("Pause".equals(name))
        {
            // The run stops before the sliders are shown and resynchronised, so they display a
            // temperature that is no longer changing.
            theApplet.setRunning(false);
            startButton.setEnabled(true);
            pauseButton.setEnabled(false);
            
            showSliders();
            updateValues();
            
            // A target density that differs from densityCurr is the case the dialog describes: the
            // volume change was interrupted. sigma is reset, the screen is redrawn and the
            // magnification label is refreshed.
            if (theApplet.param.fParam.density !=
                theApplet.param.fParam.densityCurr)
            {
                JOptionPane.showMessageDialog(theApplet,
                    "You have interrupted the process of decreasing the volume.\n" +
                    "At this point the program will automatically increase\n" +
                    "magnification (the particles appear bigger) so that you can\n" +
                    "better visualize the container.",
                    "Notice", JOptionPane.PLAIN_MESSAGE);
                    
                theApplet.screenPanel.setSigma();
                theApplet.screenPanel.updateScreen();
                setMagLabel();
            }
        }
        else if ("Start".equals(name))
        {
            startButton.setEnabled(false);
            pauseButton.setEnabled(true);
            hideSliders();
            
            // Picks trajectory or normal graph titles from the current colorPart each time Start
            // is pressed.
            if (colorPart > 4)
            {
                theApplet.graphPanel.changeGraphTitles(true);  // trajectories
            }
            else
            {
                theApplet.graphPanel.changeGraphTitles(false);
            }
            
            // Applies a pending slider temperature. changeVel runs while param.temperature still
            // holds the old value, and only then does setTemp commit the new one. Afterwards
            // maxDist and the concentration graph are reset.
            if (theApplet.param.temperature != theApplet.param.fParam.temperature)
            {
                theApplet.param.changeVel();
                theApplet.param.setTemp();
                theApplet.param.maxDist.setOnFalse();
                theApplet.graphPanel.graph.resetConcentration();
            }
            
            // Entered only when the committed density differs from the target and the target
            // differs from densityCurr.
            if (theApplet.param.density != theApplet.param.fParam.density &&
                theApplet.param.fParam.density != theApplet.param.fParam.densityCurr)
            {
                // A committed density above the target means the user lowered the density. That
                // path shows MagAlert code 2 when enabled, then a choice of how to spread the
                // particles. The other path shows MagAlert code 1.
                if (theApplet.param.density > theApplet.param.fParam.density)
                {
                    if (theApplet.decrDensityAlert)
                    {
                        new MagAlert(theApplet,
                            "You have decreased the number density. Since the number of\n "+
                            "particles has not changed, the volume will increase. At this\n " +
                            "point the program will automatically  reduce " +
                            "magnification\n (the particles appear smaller) so that you can " +
                            "visualize the\n entire container.",
                            (byte) 2);
                    }
                    
                    new TwoChoices(theApplet,
                        " You have decreased the number density.\n Choose the initial " +
                        "configuration for the\n new experiment:",
                        " distribute particles in 'real time' ",
                        " distribute particles instantaneously ");
                }    
                else
                {
                    if (theApplet.incrDensityAlert)
                    {
                        new MagAlert(theApplet,
                            " You have increased the number density. Since the number of\n " +
                            "particles has not changed, the volume will decrease." +
                            " The size\n of the container will decrease until it reaches " +
                            "the desired value.",  
                            (byte) 1);
                    }
                }
                
                // The order is: resize the system, commit the density, then refresh the width and
                // height fields. The test below runs after setDensity, so it reads the updated
                // param.density.
                theApplet.param.changeSystemSize();
                theApplet.param.setDensity();
                theApplet.addControls.updateWidthHeight();
                if (theApplet.param.density <= theApplet.param.fParam.density)
                {
                    theApplet.screenPanel.setSigma();   
                    setMagLabel();
                }
                
                changeVolumeLabel();
               
                theApplet.addControls.updateDensity(theApplet.param.density);
                theApplet.param.maxDist.setOnFalse();
                theApplet.graphPanel.graph.resetConcentration();
            }
            
            // Started last, so every pending temperature and density change is applied before the
            // first step.
            theApplet.setRunning(true);
        }
        else if ("Write a Caption".equals(name))
        {
            // The button stays disabled until enableTextButton or showTextButton runs.
            new Comments(theApplet);
            textButton.setEnabled(false);
        }
        else if ("Show Additional Parameters".equals(name))
        {
            // After the text swap, the next click on this button reaches the Hide branch.
            addParamButton.setText("Hide Additional Parameters");
            theApplet.showAddControls();
        }
        else if ("Hide Additional Parameters".equals(name))
        {
            addParamButton.setText("Show Additional Parameters");
            theApplet.hideAddControls();
        }
        else if (" Heat Bath ".equals(name))
        {
            // Toggles sParam's flag without reading the checkbox state. updateControls sets the
            // box from sParam.constTemp.
            theApplet.param.sParam.changeConstTemp();
        }
        else if ("Show Averages".equals(name))
        {
            theApplet.showAvg();
            updateHideAvgButton();
        }
        else if ("Hide Averages".equals(name))
        {
            theApplet.hideAvg();
            updateShowAvgButton();  
        }
    }
    
    /**
     * A combo box change fires a DESELECTED event for the old item and a SELECTED event for the
     * new one, and only the second is handled. Each branch does nothing if colorPart already has
     * that code. closeSpectrumWindow is always called before colorPart is reassigned, because it
     * closes the window for the old mode.
     */
    public void itemStateChanged(ItemEvent ev)
    {
        if (ev.getStateChange() == ItemEvent.DESELECTED) return;
        
        String name = (String) ev.getItem();
        
        if ("Particle Type".equals(name))
        {
            if (colorPart != 0)
            {
                // Leaving a trajectory mode during a run switches the graph titles back to the
                // normal set.
                if (colorPart > 4 && theApplet.running)
                {
                    theApplet.graphPanel.changeGraphTitles(false);
                }
                closeSpectrumWindow();
                colorPart = 0;
                theApplet.setRedrawScreen(true);
            }
        }
        else if ("Absolute Kinetic Energy".equals(name))
        {
            if (colorPart != 1)
            {
                if (colorPart > 4 && theApplet.running)
                {
                    theApplet.graphPanel.changeGraphTitles(false);
                }
                closeSpectrumWindow();
                colorPart = 1;
                theApplet.setRedrawScreen(true);
                // Codes 1 to 4 each open a spectrum window for the new mode.
                theApplet.menu.openSpectrumWindow(colorPart);
            }
        }
        else if ("Relative Kinetic Energy".equals(name))
        {
            if (colorPart != 2)
            {
                if (colorPart > 4 && theApplet.running)
                {
                    theApplet.graphPanel.changeGraphTitles(false);
                }
                closeSpectrumWindow();
                colorPart = 2;
                theApplet.setRedrawScreen(true);
                theApplet.menu.openSpectrumWindow(colorPart);
            }
        }
        else if ("Potential Energy".equals(name))
        {
            if (colorPart != 3)
            {
                if (colorPart > 4 && theApplet.running)
                {
                    theApplet.graphPanel.changeGraphTitles(false);
                }
                closeSpectrumWindow();
                colorPart = 3;
                theApplet.setRedrawScreen(true);
                theApplet.menu.openSpectrumWindow(colorPart);
            }
        }
        else if ("Mass".equals(name))
        {
            if (colorPart != 4)
            {
                if (colorPart > 4 && theApplet.running)
                {
                    theApplet.graphPanel.changeGraphTitles(false);
                }
                closeSpectrumWindow();
                colorPart = 4;
                theApplet.setRedrawScreen(true);
                theApplet.menu.openSpectrumWindow(colorPart);
            }
        }
        else if ("Trajectories".equals(name))
        {
            // Switching directly between the two trajectory modes only resets the histogram,
            // because the trajectory graph titles are already set. From any other mode, the titles
            // are switched instead. In both cases the screen is cleared for the new drawing.
            if (colorPart != 5)
            {
                theApplet.updateTrajectores();
                
                if (colorPart == 6)
                {
                    theApplet.graphPanel.graph.resetHistogram(false);
                }
                else
                {
                    theApplet.graphPanel.changeGraphTitles(true);
                }
                
                closeSpectrumWindow();
                colorPart = 5;
                theApplet.screenPanel.clearScreen();
            }
        }
        else if ("Selected Trajectories".equals(name))
        {
            if (colorPart != 6)
            {
                // The warning only informs the user: the switch to mode 6 still happens with
                // nothing selected.
                if (theApplet.param.fParam.selectCount == 0)
                {
                    warning("No particles are selected!");
                }
                
                theApplet.updateTrajectores();
                
                if (colorPart == 5)
                {
                    theApplet.graphPanel.graph.resetHistogram(false);
                }
                else
                {
                    theApplet.graphPanel.changeGraphTitles(true);
                }
                
                closeSpectrumWindow();
                colorPart = 6;
                theApplet.screenPanel.clearScreen();
            }
        }
        
        // Recomputed after every selection, so the reset-trajectories menu item is enabled only in
        // modes 5 and 6.
        if (colorPart > 4)
        {
            theApplet.menu.setResetTrajectoriesEnabled(true);
        }
        else
        {
            theApplet.menu.setResetTrajectoriesEnabled(false);
        }
    }
    
    /**
     * Changes the icon, the text (and so the command), the text side and the x position, which
     * goes from 405 to 520. updateShowAvgButton restores each of these.
     */
    void updateHideAvgButton()
    {
        avgButton.setIcon(new ImageIcon(ClassLoader.getSystemResource(
                                            Const.IMAGE_PATH + "left.gif")));
        avgButton.setText("Hide Averages");
        avgButton.setToolTipText("Averaging of parameters stops and all " +
                                 "parameters reset to 0");
        avgButton.setHorizontalTextPosition(SwingConstants.RIGHT);
        avgButton.setBounds(520, 5, 115, 50);
    }
    
    void updateShowAvgButton()
    {
        avgButton.setIcon(new ImageIcon(ClassLoader.getSystemResource(
                                        Const.IMAGE_PATH + "right.gif")));
        avgButton.setText("Show Averages");
        avgButton.setToolTipText("Begin averaging and display parameters");
        avgButton.setHorizontalTextPosition(SwingConstants.LEFT);
        avgButton.setBounds(405, 5, 115, 50);
    }
    
    /**
     * Fires on every step of a drag. A temperature knob value of 150 gives 1.5, which is only
     * stored in fParam and takes effect at the next Start. A mass knob value of 25 gives 2.5,
     * which is passed to the applet straight away.
     */
    public void stateChanged(ChangeEvent ev)
    {  
        float  newTemp;
        JSlider source = (JSlider) ev.getSource();
        int value      = source.getValue();
        
        if (tempSlider == source)
        {
            newTemp = (float) (value/100.);
            // The comparison is against the running temperature, so moving the knob back to the
            // current value writes nothing to fParam.
            if (newTemp != theApplet.param.temperature)
            {
                drawValue(newTemp, tempLabel);
                theApplet.param.fParam.setTemp(newTemp);
            }
        }
        else if (massSlider == source)
        {
            newTemp = (float) (value/10.);
            if (newTemp != theApplet.param.fParam.massB)
            {
                massLabel2.setText(Float.toString(newTemp));
                theApplet.setMassB(newTemp);
            }
        }
    }
    
    /**
     * Only codes 1 to 4 open a spectrum window, so type and trajectory modes have nothing to
     * close.
     */
    void closeSpectrumWindow()
    {
        if (this.colorPart == 0 || this.colorPart > 4)
        {
            return;
        }
        
        theApplet.menu.closeSpectrumWindow(colorPart);
    }
    
    /**
     * The first call creates the window and sets its label. Later calls show the same window again
     * at the applet's position on screen.
     */
    void showMagWindow()
    {
        if (magWindow == null)
        {
            magWindow = new MagWindow(theApplet);
            setMagLabel();
        }
        else
        {
            Point loc = theApplet.getLocationOnScreen();
            magWindow.Show(loc);
        }
    }
    
    /**
     * Shows a modal warning dialog centred on the applet, and the caller continues only after the
     * user closes it.
     */
    void warning(String mess)
    {
        JOptionPane.showMessageDialog(theApplet, mess,
                                      "Notice", JOptionPane.WARNING_MESSAGE);
    }
}
