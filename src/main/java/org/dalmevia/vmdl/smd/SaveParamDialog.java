/*
 * Collects a saving interval and a set of data rows for either a movie or a data file, then hands
 * them to the chosen SaveMovie or SaveData. Each public constructor builds the same panel through
 * the private one, stores its single target and shows the dialog. The dialog is not modal, so the
 * constructor returns while it is still open, and the work happens later in actionPerformed. On
 * Ok, the values are copied into the target, the target opens its file, and on success the menu
 * item is relabelled to stop saving.
 */
package org.dalmevia.vmdl.smd;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.Border;

/**
 * Non-modal dialog, shown as soon as it is built. It reads the saving interval in display steps
 * and the rows to save for a movie or a data file, then opens the file and starts saving.
 */
class SaveParamDialog extends JDialog implements ActionListener {

    LJ theApplet;
    SaveData saveData;
    SaveMovie saveMovie;
    boolean movie;
    boolean ok;

    JTextField stepField;
    JCheckBox paramBox[];

    /**
     * actionPerformed picks the target by movie, and saveMovie stays null here, so movie must be
     * false with this constructor.
     */
    SaveParamDialog(LJ theApplet, String title, boolean movie, SaveData saveData) {
        this(theApplet, title, movie);
        this.saveData = saveData;
        showDialog();
    }

    /**
     * Here saveData stays null, so movie must be true.
     */
    SaveParamDialog(LJ theApplet, String title, boolean movie, SaveMovie saveMovie) {
        this(theApplet, title, movie);
        this.saveMovie = saveMovie;
        showDialog();
    }

    /**
     * Uses absolute bounds (null layout) throughout; every box starts checked and the interval
     * field starts at "1".
     */
    private SaveParamDialog(LJ theApplet, String title, boolean movie) {
        super(theApplet, title, false);
        this.theApplet = theApplet;
        this.movie = movie;
        ok = false;
        setResizable(false);

        Border b = BorderFactory.createRaisedBevelBorder();
        Font font = new Font(Const.FONT_NAME, Font.PLAIN, Const.FONT_SIZE);
        Font fontBold = new Font(Const.FONT_NAME, Font.BOLD, Const.FONT_SIZE);

        JPanel sdPanel = new JPanel();
        sdPanel.setLayout(null);
        sdPanel.setBackground(Color.white);

        JLabel label = new JLabel(title + " every ");
        label.setFont(fontBold);
        label.setBounds(10, 10, 110, 20);
        sdPanel.add(label);
        stepField = new JTextField("1");
        stepField.setFont(font);
        stepField.setBounds(120, 10, 60, 20);
        sdPanel.add(stepField);
        label = new JLabel("display steps");
        label.setFont(fontBold);
        label.setBounds(185, 10, 100, 20);
        sdPanel.add(label);

        label = new JLabel("Save parameters:");
        label.setFont(fontBold);
        label.setBounds(10, 40, 120, 20);
        sdPanel.add(label);

        // Four rows in the left column, three in the right one.
        paramBox = new JCheckBox[Const.PARAM_NUMBER];
        for (int i = 0; i < Const.PARAM_NUMBER; i++) {
            paramBox[i] = new JCheckBox(Parameters.PARAM_NAMES[i], true);
            paramBox[i].setFont(font);
            paramBox[i].setBackground(Color.white);
            if (i < 4) {
                paramBox[i].setBounds(10, 65 + i * 25, 140, 20);
            } else {
                paramBox[i].setBounds(160, 65 + (i - 4) * 25, 140, 20);
            }
            sdPanel.add(paramBox[i]);
        }

        // The button labels must match the strings actionPerformed compares.
        JButton button = new JButton("Ok");
        button.setBorder(b);
        button.setBounds(60, 175, 60, 20);
        button.addActionListener(this);
        sdPanel.add(button);
        button = new JButton("Cancel");
        button.setBorder(b);
        button.setBounds(180, 175, 60, 20);
        button.addActionListener(this);
        sdPanel.add(button);

        setContentPane(sdPanel);
        setSize(310, 235);

        // Closing the window only hides it, like Cancel: the target is untouched and no file is
        // opened.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                setVisible(false);
            }
        });
    }

    void showDialog() {
        setLocationRelativeTo(theApplet);
        setVisible(true);
    }

    void setOk() {
        ok = false;
    }

    /**
     * Returns the interval, or 0 when the text is not a positive whole number.
     */
    int getStep() {
        String s = stepField.getText().trim();
        // At most nine digits keeps parseInt below Integer.MAX_VALUE (999999999 at most), so it
        // cannot throw; "0" or "000" pass the checks and give 0.
        if (s.length() == 0 || s.length() > 9) return 0;
        for (int i = 0; i < s.length(); i++) {
            if (!Character.isDigit(s.charAt(i))) return 0;
        }
        return Integer.parseInt(s);
    }

    public void actionPerformed(ActionEvent e) {
        // Dispatches on the button text.
        String s = ((JButton) e.getSource()).getText();
        if ("Ok".equals(s)) {
            int step = getStep();
            // A bad or zero interval resets the field to "1" and keeps the dialog open.
            if (step == 0) {
                stepField.setText("1");
                return;
            }
            boolean any = false;
            for (int i = 0; i < Const.PARAM_NUMBER; i++) {
                if (paramBox[i].isSelected()) any = true;
            }
            // ok is set and the dialog hidden before the file chooser opens, so a cancelled
            // chooser still leaves ok true.
            ok = true;
            setVisible(false);
            // A movie is saved even with no row checked; a data file with none just closes.
            if (movie) {
                // step and saveParam are copied before openFile, because the written header takes
                // the row names and the movie step from them.
                saveMovie.step = step;
                for (int i = 0; i < Const.PARAM_NUMBER; i++) saveMovie.saveParam[i] = paramBox[i].isSelected();
                // openFile returns true on cancel or failure; the menu label then stays unchanged.
                if (saveMovie.openFile(theApplet)) return;
                theApplet.menu.setMovieItemLabel("Stop Saving Movie");
                theApplet.controlPanel.showTextButton();
            } else {
                if (!any) return;
                saveData.step = step;
                for (int i = 0; i < Const.PARAM_NUMBER; i++) saveData.saveParam[i] = paramBox[i].isSelected();
                // SaveData.openFile writes the header from saveParam at once, which is why the
                // boxes are copied on the line before.
                if (saveData.openFile(theApplet)) return;
                theApplet.menu.setDataItemLabel("Stop Saving Data");
            }
        } else if ("Cancel".equals(s)) {
            // Cancel only hides the dialog, so the target keeps its previous step and rows.
            setVisible(false);
        }
    }
}
