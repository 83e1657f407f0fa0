/*
 * Modal dialog that edits the position (X, Y) and velocity (Vx, Vy) of one particle held in a
 * Parameters object. The constructor copies the particle's current values from param.r and param.v
 * into four text fields and lays them out. It then attaches listeners that turn a field red while
 * its text does not parse as a number, places the dialog below the screen panel and shows it. OK
 * parses all four fields, asks param.ParticleCheck to validate them and writes them back into the
 * arrays only if that passes; Cancel or closing the window discards the edits.
 */
package org.dalmevia.vmdl.smd;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class ChangeParticleProperty extends JDialog {

  /**
   * Working copies of the edited values; X, Y, Vx and Vy keep the last parsed entries even when OK
   * fails.
   */
  double X, Y, Vx, Vy, tempX, tempY, tempVx, tempVy;
  private JLabel XLabel;
  private JLabel VxLabel;
  private JLabel YLabel;
  private JLabel VyLabel;
  private JTextField XField;
  private JTextField VxField;
  private JTextField YField;
  private JTextField VyField;
  private JButton OKButton;
  private JButton cancelButton;
  int particleNum;
  Parameters param;


  public ChangeParticleProperty(Parameters parameters, int particleNumSel) {
    // The owner is the parent of MyMenu.editWindow, cast to Frame, and true makes the dialog
    // modal.
    super((Frame)MyMenu.editWindow.getParent(), "Change Particle Property", true);

    param = parameters;

    particleNum = particleNumSel;
    X = param.r[0][particleNum];
    Y = param.r[1][particleNum];
    Vx = param.v[0][particleNum];
    Vy = param.v[1][particleNum];

          
    // One handler serves both buttons and all four fields; pressing Enter in a field fires it with
    // the field as source, which matches neither button and so does nothing.
    ActionEventHandler ael = new ActionEventHandler();

    XLabel = new JLabel("X");
    XField = new JTextField(20);
    XField.addActionListener(ael);
    XField.setText(Double.toString(X));

    VxLabel = new JLabel("Vx");
    VxField = new JTextField(20);
    VxField.addActionListener(ael);
    VxField.setText(Double.toString(Vx));

    YLabel = new JLabel("Y");
    YField = new JTextField(20);
    YField.addActionListener(ael);
    YField.setText(Double.toString(Y));

    VyLabel = new JLabel("Vy");
    VyField = new JTextField(20);
    VyField.addActionListener(ael);
    VyField.setText(Double.toString(Vy));

    OKButton = new JButton("OK");
    OKButton.addActionListener(ael);

    cancelButton = new JButton("Cancel");
    cancelButton.addActionListener(ael);

    // Now define a layout and put the objects together.
    layoutContent();
    // pack sizes the dialog from the content pane that layoutContent installs, so it must follow
    // that call.
    pack();

    // These listeners are attached after the initial setText calls, so the starting values are
    // never checked. From here on, every insert or removal reparses the field and colours it red
    // on failure and black on success; empty text fails and shows red.
    YField.getDocument().addDocumentListener(
      new DocumentListener(){

         public void insertUpdate(DocumentEvent event) {
           changedUpdate(event);
         }
         public void removeUpdate(DocumentEvent event) {
           changedUpdate(event);
         }
         public void changedUpdate(DocumentEvent event) {
           try {
             // The parsed value is discarded; only whether parsing throws matters.
             Double.valueOf(YField.getText()).intValue();
           }catch (NumberFormatException nex) {
             YField.setForeground(Color.red);
             return;
           }
           YField.setForeground(Color.black);
         }
      }
    );

    VyField.getDocument().addDocumentListener(
      new DocumentListener(){

         public void insertUpdate(DocumentEvent event) {
           changedUpdate(event);
         }
         public void removeUpdate(DocumentEvent event) {
           changedUpdate(event);
         }
         public void changedUpdate(DocumentEvent event) {
           try {
             Double.valueOf(VyField.getText()).intValue();
           }catch (NumberFormatException nex) {
             VyField.setForeground(Color.red);
             return;
           }
           VyField.setForeground(Color.black);
         }
      }
    );

    VxField.getDocument().addDocumentListener(
      new DocumentListener(){

         public void insertUpdate(DocumentEvent event) {
           changedUpdate(event);
         }
         public void removeUpdate(DocumentEvent event) {
           changedUpdate(event);
         }
         public void changedUpdate(DocumentEvent event) {
           try {
             Double.valueOf(VxField.getText()).intValue();
           }catch (NumberFormatException nex) {
             VxField.setForeground(Color.red);
             return;
           }
           VxField.setForeground(Color.black);
         }
      }
    );

    XField.getDocument().addDocumentListener(
      new DocumentListener(){

         public void insertUpdate(DocumentEvent event) {
           changedUpdate(event);
         }
         public void removeUpdate(DocumentEvent event) {
           changedUpdate(event);
         }
         public void changedUpdate(DocumentEvent event) {
           try {
             Double.valueOf(XField.getText()).intValue();
           }catch (NumberFormatException nex) {
             XField.setForeground(Color.red);
             return;
           }
           XField.setForeground(Color.black);
         }
      }
    );

    // Puts the dialog's top-left corner at the bottom-left corner of the screen panel as it
    // appears on screen.
    Point containerLoc = ScreenPanel.thisP.getLocationOnScreen();
    Dimension containerSize = ScreenPanel.thisP.getSize();
    this.setLocation(containerLoc.x,
                     containerLoc.y + containerSize.height);

    setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    // Because the dialog is modal, setVisible blocks here until the dialog closes, so all setup
    // has to come before it.
    setVisible(true);

  }

  /** Define the layout of the dialog. */
  private final void layoutContent() {
    JPanel content = new JPanel(new BorderLayout(0, 0));
    content.setBorder(BorderFactory.createEmptyBorder(9, 9, 9, 9));

    // The outer panel will contain the inner panels of the label/textfields
    // and the panel of buttons. Do that first.
    Container panel = new Container();
    panel.setLayout(new GridBagLayout());

    // Define constraints that will hold for all the fields
    GridBagConstraints labelC = new GridBagConstraints();
    labelC.anchor = GridBagConstraints.NORTHEAST;
    labelC.fill = GridBagConstraints.NONE;
    labelC.gridheight = 1;
    labelC.gridwidth = 1;
    labelC.gridx = 0;
    labelC.gridy = 0;
    labelC.insets = new Insets(3, 3, 3, 3);
    labelC.ipadx = 0;
    labelC.ipady = 0;
    labelC.weightx = 0.0;
    labelC.weighty = 0.0;

    GridBagConstraints fieldC = new GridBagConstraints();
    fieldC.anchor = GridBagConstraints.NORTHWEST;
    fieldC.fill = GridBagConstraints.HORIZONTAL;
    fieldC.gridheight = 1;
    fieldC.gridwidth = 1;
    fieldC.gridx = 1;
    fieldC.gridy = 0;
    fieldC.insets = new Insets(3, 3, 3, 3);
    fieldC.ipadx = 0;
    fieldC.ipady = 0;
    fieldC.weightx = 1.0;
    fieldC.weighty = 0.0;

    // Both constraint objects advance gridy together, so each label shares a row with its field:
    // labels sit right-aligned in column 0, and fields fill column 1 and take all spare width, in
    // the order X, Y, Vx, Vy.
    panel.add(XLabel, labelC);
    panel.add(XField, fieldC);
    fieldC.gridy++;
    labelC.gridy++;

    panel.add(YLabel, labelC);
    panel.add(YField, fieldC);
    fieldC.gridy++;
    labelC.gridy++;

    panel.add(VxLabel, labelC);
    panel.add(VxField, fieldC);
    fieldC.gridy++;
    labelC.gridy++;

    panel.add(VyLabel, labelC);
    panel.add(VyField, fieldC);
    fieldC.gridy++;
    labelC.gridy++;

    // Put the buttons a little below the other bits of text
    JPanel buttonPanel = new JPanel();
    buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
    buttonPanel.setBorder(BorderFactory.createEmptyBorder(9, 3, 3, 3));
    // Glue on both sides centres the two buttons, with a fixed 12-pixel gap between them.
    buttonPanel.add(Box.createHorizontalGlue());
    buttonPanel.add(OKButton);
    buttonPanel.add(Box.createRigidArea(new Dimension(12, 0)));
    buttonPanel.add(cancelButton);
    buttonPanel.add(Box.createHorizontalGlue());

    content.add(panel, BorderLayout.NORTH);
    content.add(buttonPanel, BorderLayout.SOUTH);
    setContentPane(content);
  }

  private class ActionEventHandler implements ActionListener {
    /**
     *   event handling
     */
    public void actionPerformed(ActionEvent ev) {

      // Cancel leaves param untouched.
      if(ev.getSource() == cancelButton){
        ChangeParticleProperty.this.setVisible(false);
        ChangeParticleProperty.this.dispose();
      }else if(ev.getSource() == OKButton){

        // Parsing stops at the first bad field, so earlier fields may already be stored in X, Vx,
        // Y or Vy; the dialog stays open for another try and param is not changed.
        try{
          X = Double.valueOf(XField.getText()).doubleValue();
          Vx = Double.valueOf(VxField.getText()).doubleValue();
          Y = Double.valueOf(YField.getText()).doubleValue();
          Vy = Double.valueOf(VyField.getText()).doubleValue();
        }catch(NumberFormatException nfe){
          JOptionPane.showMessageDialog(ChangeParticleProperty.this, "<html>The entered must be numbers.<p>Try again.",
                                        "Error", JOptionPane.ERROR_MESSAGE);
          return;
        }

        try{
          // A false result is turned into an IllegalArgumentException so that it and any such
          // exception raised during the check go to the single error dialog below, and the dialog
          // stays open.
          if(!param.ParticleCheck(X, Y, Vx, Vy, particleNum, true)){
            throw new IllegalArgumentException("unknown error");
          }else{
            // The new values reach the particle arrays only here, after the check has passed.
            param.r[0][particleNum] = X;
            param.r[1][particleNum] = Y;
            param.v[0][particleNum] = Vx;
            param.v[1][particleNum] = Vy;

            ChangeParticleProperty.this.setVisible(false);
            ChangeParticleProperty.this.dispose();
          }
        }catch(IllegalArgumentException iae){
          JOptionPane.showMessageDialog(ChangeParticleProperty.this, iae.getMessage(),
                                        "Error", JOptionPane.ERROR_MESSAGE);
        }
      }
    }
  }
}
