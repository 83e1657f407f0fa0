/*
 * Non-modal dialog whose two radio buttons switch the shared edit mode: selecting particles sets
 * it to 5, unselecting all sets it to 10, and closing the window sets it back to 0. The change
 * itself is made when the user clicks in the display, as the dialog's text says. The unselect
 * button is enabled only while param.fParam.selectCount is nonzero, checked each time the dialog
 * is shown and whenever updateUnselectAllPartButton is called.
 */
package org.dalmevia.vmdl.smd;

import java.awt.Color;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ButtonGroup;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;

class SelectParticles extends JDialog implements ActionListener {

    Parameters param;

    JRadioButton resetButton;
    ButtonGroup group;


    /**
     * Builds the panel with absolute positions, shows the dialog right away through Show, and only
     * then installs the close handler.
     */
    SelectParticles(LJ theApplet) {
        super(theApplet, "Select Particles", false);       // false = not modal
        setResizable(false);

        param= theApplet.param;
       
        Font fontN= new Font(Const.FONT_NAME, Font.PLAIN, Const.FONT_SIZE);
        Font fontB= new Font(Const.FONT_NAME, Font.BOLD, Const.FONT_SIZE);

        getContentPane().setLayout(null);

        //  Add components
        JPanel panel= new JPanel();
        panel.setLayout(null);

        // Select a particle or group of particles
        JRadioButton selectButton= new JRadioButton(" Select particle(s)");
        selectButton.addActionListener(this);
        selectButton.setBounds(5, 5, 165, 15);
        selectButton.setFont(fontN);
        panel.add(selectButton);

        // Unselect All Particles
        resetButton= new JRadioButton(" Unselect All Particles");
        resetButton.addActionListener(this);
        resetButton.setBounds(5, 25, 165, 15);
        resetButton.setFont(fontN);
        panel.add(resetButton);

        group= new ButtonGroup();
        group.add(selectButton);
        group.add(resetButton);

        String lineSeparator= System.getProperty("line.separator");
        // Falls back to a carriage return if the property is missing.
        if (lineSeparator == null) {
            lineSeparator= "\r";
        }

        // text area
        JTextArea textArea= new JTextArea(
            "  To apply any changes " + lineSeparator +
            "  click in display window");
        textArea.setEditable(false);
        textArea.setLineWrap(true);
        textArea.setWrapStyleWord(true);
        textArea.setBackground(Color.black);
        textArea.setForeground(Color.white);
        textArea.setFont(fontB);
        textArea.setBounds(0, 40, 200, 40);
        panel.add(textArea);

        panel.setBounds(0, 0, 175, 105);

        getContentPane().add(panel);

        Show(theApplet);

        // Add listener for window
        addWindowListener(
            new WindowAdapter() {
                public void windowClosing(WindowEvent event) {
                    Hide();
                }
            }
        );
    }

    void Show(LJ theApplet) {
        // The radio selection is cleared on every show so no mode appears active, and the dialog
        // is placed 270 pixels right of the applet's top-left corner, at the same height.
        if (param.fParam.selectCount == 0) {           // there are no selected particles
            resetButton.setEnabled(false);
        } else {
            resetButton.setEnabled(true);
        }
       
        group.clearSelection();

        Point point= theApplet.getLocationOnScreen();

        // place window on the screen
        setBounds(point.x + 250+20, point.y, 175, 105);

        setVisible(true);
    }

    void Hide() {
        // Hiding also sets the edit mode to 0, so clicks in the display no longer change the
        // system.
        setVisible(false);
        param.sParam.setEdit(0);
    }

    void Dispose() {
        dispose();
    }

    public void actionPerformed(ActionEvent event) {
       JRadioButton
       button= (JRadioButton)event.getSource();
       // Buttons are told apart by their label text, so these strings must match the labels set in
       // the constructor, leading space included.
       String label= button.getText();

        if (" Select particle(s)".equals(label)) {
            param.sParam.setEdit(5);
        } else if (" Unselect All Particles".equals(label)) {
            param.sParam.setEdit(10);
        }
    }

    /**
     * Once no particle is selected, disables the unselect button, clears the radio selection and
     * moves mode 10 back to mode 0; while a selection exists, it re-enables the button.
     */
    void updateUnselectAllPartButton() {
        if (param.fParam.selectCount == 0) {
            // no particle is selected, so Unselect All Particles is disabled
            if (resetButton.isEnabled()) {
                resetButton.setEnabled(false);
            }
            
            group.clearSelection();

            // reset
            if (param.sParam.edit == 10) {
                param.sParam.setEdit(0);
            }
        } else {
            if (!resetButton.isEnabled()) {
                resetButton.setEnabled(true);
            }
        }
    }
}
