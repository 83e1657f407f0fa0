/*
 * Builds and drives the AWT side panel of a molecular dynamics view: a null-layout panel whose
 * buttons, checkboxes and display-time-step choice sit at fixed pixel positions, and whose live
 * numbers are painted straight onto the panel rather than held in labels. setMenuItems must be
 * called before initControlPanel or any Start/Stop handling, because those enable and disable the
 * save menu item. initControlPanel binds the simulation and screen objects and lays out one label
 * row per extra parameter. handleEvent turns AWT 1.0 action events into calls on the simulation,
 * its thermostat, the rotation coordinates and the screen, and flips the public running flag.
 * updateValues and updateTemperature redraw the numbers in rows aligned with those labels,
 * formatting them with round.
 */
package org.dalmevia.vmdl.universal;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.MenuItem;
import java.awt.Panel;

/**
 * Panel containing all the control under the main window.
 */
public class ControlPanel extends Panel
{
  /**
   * Simulation and screen being controlled; they are set by initControlPanel, which must run
   * before any event or redraw uses them.
   */
  private MolecularDinamics molDinamics;
  private ScreenPanel screenPanel;
  /**
   * Save menu item supplied by setMenuItems; it is disabled on Start and enabled again whenever
   * the panel returns to the stopped state.
   */
  private MenuItem saveTextItem;

  /**
   * True from Start until Stop or setRunningFalse; rotation buttons recompute and repaint
   * immediately only while it is false.
   */
  public boolean running;
  private Button startButton;
  private Button changeTempButton;
  private Button termostateOptionsButton;
  private Checkbox showAtomsCheckBox, constTempCheckBox;
  private Label updateRateLabel;
  private Choice updateRateChoice;
  private Button rightButton, leftButton, upButton, downButton, graphButton;
  private Label timeLabel, volumeLabel, volumeLabel0, partNoLabel, partNoLabel0, kinELabel;
  /**
   * One label per parameter after index 0; index 0 of the parameter data is drawn in the
   * Temperature row instead.
   */
  private Label[] paramLabel;
  private Label coefLabel;

  /**
   * Dialogs are created on first open and reused afterwards; initControlPanel clears them so the
   * next open builds them against the new simulation.
   */
  private ChangeTempDialog changeTempDialog;
  private TermostateDialog termostateDialog;

  /**
   * Metrics of the panel font, used by drawValue to right-align numbers.
   */
  private final FontMetrics fm;
  private final int WIDTH = 200;

  /**
    * Default constructor
    */
  ControlPanel()
  {
    running = false;
    // With no layout manager, every component below keeps exactly the pixel bounds given by
    // reshape.
    setLayout(null);

    setBackground(Color.white);

    resize(WIDTH, 435);

    setFont(new Font("SansSerif", Font.PLAIN, 12));
    fm = getFontMetrics(getFont());

    startButton = new Button("Start");
    startButton.reshape(10, 5, 60, 25);
    add(startButton);

    timeLabel = new Label("Time: ");
    timeLabel.reshape(80, 15, 40, 15);
    add(timeLabel);

    partNoLabel0 = new Label("No.of particles: ");
    partNoLabel0.reshape(5, 35, 100, 15);
    add(partNoLabel0);
    partNoLabel = new Label();
    partNoLabel.reshape(120, 35, 80, 15);
    add(partNoLabel);

    volumeLabel0 = new Label("Volume:");
    volumeLabel0.reshape(5, 55, 100, 15);
    add(volumeLabel0);
    volumeLabel = new Label();
    volumeLabel.reshape(120, 55, 80, 15);
    add(volumeLabel);

    kinELabel = new Label("Temperature: ");
    kinELabel.reshape(5, 75, 83, 15);
    add(kinELabel);

    changeTempButton = new Button("Change Temperature");
    changeTempButton.reshape(2, 95, 196, 25);
    add(changeTempButton);

    constTempCheckBox = new Checkbox("Heat Bath", null, false);
    constTempCheckBox.reshape(5, 125, 180, 20);
    add(constTempCheckBox);

    termostateOptionsButton = new Button("Heat Bath Options");
    termostateOptionsButton.reshape(2, 150, 196, 25);
    termostateOptionsButton.hide();
    add(termostateOptionsButton);

    updateRateLabel = new Label("Display Time Step: ");
    updateRateLabel.reshape(5, 280, 105, 15);
    add(updateRateLabel);

    updateRateChoice = new Choice();
    // timeSteps is declared at the end of the class, but as an instance field initializer it is
    // already filled when this loop runs. The item strings come from Float.toString, so "1.0"
    // selects the 1f step and handleEvent can match choices with the same conversion.
    for(int i=0; i<timeSteps.length; i++)
      updateRateChoice.addItem(Float.toString(timeSteps[i]));
    updateRateChoice.select("1.0");
    updateRateChoice.reshape(50, 280, 80, 20);
    add(updateRateChoice);

    // The time step row moves up to y 35, where the particle-count labels start; initControlPanel
    // later moves those labels below the parameter rows when they are shown.
    updateRateLabel.setLocation(5, 35);
    updateRateChoice.setLocation(120, 35);

    showAtomsCheckBox = new Checkbox("No atoms", null, false);
    showAtomsCheckBox.reshape(116, 325, 80, 20);
    add(showAtomsCheckBox);

    upButton = new Button("Up");
    upButton.reshape(35, 325, 50, 18);
    add(upButton);

    leftButton = new Button("Left");
    leftButton.reshape(5, 347, 50, 18);
    add(leftButton);

    rightButton = new Button("Right");
    rightButton.reshape(60, 347, 50, 18);
    add(rightButton);


    downButton = new Button("Down");
    downButton.reshape(35, 367, 50, 18);
    add(downButton);

  }

  /**
   * Rebinds the panel to a simulation and screen and resets it to the stopped state. Label rows
   * start at y 180 and step by 20: with paramNumber 3, parameters fill rows 180 and 200, volume
   * (if shown) takes 220 and the particle count 240, or 220 when volume is hidden.
   */
  public void initControlPanel(MolecularDinamics molDin, ScreenPanel screenP, byte setting)
  {
    running = false;
    saveTextItem.enable(true);
    startButton.setLabel("Start");

    molDinamics = molDin;
    screenPanel = screenP;
    running = false;

    if(setting == 2) //this setting has no rotation controls
    {
      hideRotationControls();
    }
    else
    {
      showRotationControls();
    }
    showAtomsCheckBox.setState(false);

    ParamNames names = new ParamNames();
    if(paramLabel != null) //delete old labels
    {
      for(int i=0; i < paramLabel.length; i++)
        paramLabel[i].hide();
      paramLabel = null;
    }

    // Parameter 0 is excluded, so the array has paramNumber - 1 entries and label i-1 holds
    // parameter i.
    paramLabel = new Label[molDinamics.param.paramNumber - 1];
    int i;
    for(i=1; i < molDinamics.param.paramNumber; i++)
    {
      if(molDinamics.param.multipleParam[molDinamics.param.paramIndex[i]]) //if more than one xxx varable is in use
      {
        // The variable name is looked up in varNamesHash by the parameter's paramVar value, so
        // repeated parameter kinds get distinct labels.
        paramLabel[i-1] = new Label(names.displayNames[molDinamics.param.paramIndex[i]] + " " +
          ((String)(molDinamics.param.varNamesHash.get(new Integer(molDinamics.param.paramVar[i]))))
           + " :");
      }
      else
      {
        paramLabel[i-1] = new Label(names.displayNames[molDinamics.param.paramIndex[i]] + " :");
      }
      paramLabel[i-1].reshape(5, 160+i*20, 115, 15);
      add(paramLabel[i-1]);
    }
    // After the loop, i equals paramNumber, the first free row; the volume row takes it and
    // advances i so the particle row lands below it.
    if(molDinamics.param.showVolume)
    {
      volumeLabel0.setVisible(true);
      volumeLabel.setVisible(true);
      volumeLabel0.reshape(5, 160+i*20, 115, 15);
      volumeLabel.reshape(120, 160+i*20, 80, 15);
      i++;
    }
    else
    {
      volumeLabel0.setVisible(false);
      volumeLabel.setVisible(false);
    }
    if(molDinamics.param.showNumberOfAtoms)
    {
      partNoLabel.setVisible(true);
      partNoLabel0.setVisible(true);
      partNoLabel0.reshape(5, 160+i*20, 115, 15);
      partNoLabel.reshape(120, 160+i*20, 80, 15);
    }
    else
    {
      partNoLabel.setVisible(false);
      partNoLabel0.setVisible(false);
    }

    //temperature controls are only visible when the temperature is shown
    kinELabel.setVisible(molDinamics.param.showTemperature);
    constTempCheckBox.setVisible(molDinamics.param.showTemperature);
    changeTempButton.setVisible(molDinamics.param.showTemperature);
    termostateOptionsButton.setVisible(molDinamics.param.showTemperature);

    volumeLabel.setText(round((float)molDinamics.sysInf.volume));
    partNoLabel.setText(Integer.toString(molDinamics.atoms.nAtom));
    partNoLabel.setAlignment(Label.RIGHT);
    volumeLabel.setAlignment(Label.RIGHT);

    // The checkbox is unchecked and the options button disabled; handleEvent enables the button
    // again only when the box is checked.
    constTempCheckBox.setState(false);
    termostateOptionsButton.disable();

    changeTempDialog = null;
    termostateDialog = null;

  }

  private void hideRotationControls()
  {
    upButton.hide();
    leftButton.hide();
    rightButton.hide();
    downButton.hide();

  }

  private void showRotationControls()
  {
    upButton.show();
    leftButton.show();
    rightButton.show();
    downButton.show();

  }

  /**
   * AWT 1.0 event hook: buttons and choice items are recognised by the label text in evt.arg,
   * checkboxes by evt.target. Returns true when handled and false so other events pass on.
   */
  public boolean handleEvent(Event evt)
  {
    switch(evt.id)
    {
      default:
        break;

      case Event.ACTION_EVENT:
        if("Start".equals(evt.arg)) //start attempted
        {
          // Only the label, menu item and flag change here; the button's current label decides
          // whether the next click means Start or Stop.
          startButton.setLabel("Stop");
          changeTempButton.disable();
          saveTextItem.enable(false);
          running = true;
          return true;
        }
        else if("Stop".equals(evt.arg)) //stop attempted
        {
          setRunningFalse();
          return true;
        }
        else if("Change Temperature".equals(evt.arg))
        {
          if(changeTempDialog == null)
          {
            changeTempDialog = new ChangeTempDialog(molDinamics);
          }
          else //was created before
          {
            changeTempDialog.showTemp();
            changeTempDialog.show();
          }
          return true;
        }
        else if(constTempCheckBox == evt.target) //Heat Bath (Termostat)
        {
          if(constTempCheckBox.getState()) //now on
          {
            // Switching the bath on makes the current temperature, parameter 0, its limit
            // temperature.
            molDinamics.thermostate.setLimitTemp(molDinamics.param.data[0][0]);
            molDinamics.thermostate.setThermostateOn(true);
            termostateOptionsButton.enable();
          }
          else
          {
            termostateOptionsButton.disable();
            molDinamics.thermostate.setThermostateOn(false);
          }
          return true;
        }
        else if("Heat Bath Options".equals(evt.arg))
        {
          if(termostateDialog == null) //first open
          {
            termostateDialog = new TermostateDialog(molDinamics);
          }
          else
          {
            termostateDialog.showLimitTemp();
            termostateDialog.show();
          }
          return true;
        }
        /////////////////////////These are for the Rotation stuff
        else if(evt.target == showAtomsCheckBox)
        {
          molDinamics.atoms.rCoord.setShowAtoms();
          return true;
        }
        else if("Right".equals(evt.arg))
        {
          // Codes 1 to 4 go with the Right, Left, Up and Down buttons. When stopped, no simulation
          // step refreshes the rotated coordinates, so they are recomputed and the screen
          // repainted here.
          molDinamics.atoms.rCoord.setRotation(1);
          if(!running )
          {
            molDinamics.atoms.updateRCoord(false);
            screenPanel.updateScreen();
          }
          return true;
        }
        else if("Left".equals(evt.arg))
        {
          molDinamics.atoms.rCoord.setRotation(2);
          if(!running )
          {
            molDinamics.atoms.updateRCoord(false);
            screenPanel.updateScreen();
          }
          return true;
        }
        else if("Up".equals(evt.arg))
        {
          molDinamics.atoms.rCoord.setRotation(3);
          if(!running )
          {
            molDinamics.atoms.updateRCoord(false);
            screenPanel.updateScreen();
          }
          return true;
        }
        else if("Down".equals(evt.arg))
        {
          molDinamics.atoms.rCoord.setRotation(4);
          if(!running )
          {
            molDinamics.atoms.updateRCoord(false);
            screenPanel.updateScreen();
          }
          return true;
        }
        // Any other action is compared with each time step's Float.toString form, the same text
        // the choice items were built from.
        for(int i=0; i<timeSteps.length; i++) //display time step choice
        {
          if(evt.arg.equals(Float.toString(timeSteps[i])))
          {
            screenPanel.setUpdateRate(timeSteps[i]);
            return true;
          }
        }
    }
    return false;

  }

  /**
   * Erases a 15-pixel-high band from x 50 to the panel's right edge in the given colour, then
   * draws the formatted value in black ending at WIDTH; y is the text baseline.
   */
  private void drawValue(Graphics g, Color color, double value, int x, int y)
  {
    String str = round((float)value);
    int i = WIDTH - fm.stringWidth(str);
    g.setColor(color);
    g.fillRect(50, y - 13, WIDTH, 15);
    g.setColor(Color.black);
    g.drawString(str, i, y);

  }

  public void updateTemperature()
  {
    if(!molDinamics.param.showTemperature)
      return;
    Graphics g = this.getGraphics();
    // Baseline 86 falls inside the Temperature label row at y 75.
    drawValue(g, getBackground(), molDinamics.param.data[0][0], 120, 86);
    g.dispose();
  }

  /**
   * With all false, only the time and values whose data[0][i] differs from dataOld[i] are redrawn.
   * Parameter i's baseline 160+14+i*20 lines up with its label row at 160+i*20.
   */
  public void updateValues(boolean all)
  {
    Graphics g = this.getGraphics();
    Color color = getBackground();
    drawValue(g, color, molDinamics.time.time, 120, 27);
    if(molDinamics.param.showTemperature && ((all) || (molDinamics.param.data[0][0] != molDinamics.param.dataOld[0])))
      drawValue(g, color, molDinamics.param.data[0][0], 120, 86);
    for(int i=1; i<molDinamics.param.paramNumber; i++)
    {
      if((all) || (molDinamics.param.data[0][i] != molDinamics.param.dataOld[i]))
        drawValue(g, color, molDinamics.param.data[0][i], 120, 160+14+i*20);
    }
    g.dispose();

  }

  public void paint(Graphics g)
  {
    // The values are painted rather than held in components, so each repaint redraws all of them,
    // using a fresh Graphics from getGraphics instead of g.
    updateValues(true);
  }

  public void setMenuItems(MenuItem saveTextItem)
  {
    this.saveTextItem = saveTextItem;
  }

  //formats a number for display, switching to exponent notation outside 1E-3..1E3
  private final static float Log10 = (float)Math.log(10);
  /**
   * Example: 12.345678 rounds to 12.34568, gains trailing zeros and is cut to five decimals,
   * giving "12.34568". For 15000, p is 4 and the mantissa 1.5 prints as "1.5", so one zero is
   * added: "1.50E4". Zero makes the logarithm negative infinity, so p becomes Integer.MIN_VALUE
   * and "0.000" is returned; infinity gives Integer.MAX_VALUE and ">1E9999".
   */
  private final String round(float number)
  {
    int p = (int)Math.floor(Math.log(Math.abs(number))/Log10);
    if((p <= 9999) && (p >= -9999))
      if((p <= 3) && (p >= -3))
      {
        String str = (Math.round(number*100000)/100000f
           + "000000");
        return str.substring(0, str.indexOf(".") + 6);

      }
      else
      {
        String str = Float.toString(Math.round(number/Math.pow(10, p)*10000)/10000f);
        if(number < 0)
        {
          // Six characters is a full "d.dddd" mantissa and a minus sign makes it seven; any other
          // length gets one zero before the exponent.
          if(str.length() == 7) return (str + "E" + p);
          return  (str + "0E" + p);
        }
        else
        {
          if(str.length() == 6) return (str + "E" + p);
          return  (str + "0E" + p);
        }
      }
    else if(p > 9999)
      return ">1E9999";
    return "0.000";

  }

  /**
   * Puts the controls back into the stopped state; unlike initControlPanel it keeps the bindings
   * and dialogs.
   */
  public void setRunningFalse()
  {
    running = false;
    saveTextItem.enable(true);
    startButton.setLabel("Start");
    changeTempButton.enable();

  }

  /**
   * Display time steps offered by the choice, in ascending order; the picked one is passed to
   * setUpdateRate on the screen panel.
   */
  private final float[] timeSteps = {0.1f, 0.2f, 0.5f, 1f, 2f, 5f, 10f, 20f, 50f, 100f, 200f, 500f, 1000f, 2000f, 5000f, 10000f};

}
