/*
 * A non-modal dialog picks how clicks in the owner's display edit particles. actionPerformed maps
 * each radio button's text to a code passed to sParam.setEdit, the parameter object taken from the
 * owner, with 0 meaning no edit. update enables or disables buttons from the current G and B
 * counts. Show and Hide reopen and close the dialog, and the disposed flag keeps Hide to one run
 * per showing.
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

class EditSystem extends JDialog implements ActionListener {
    SimulationParameters sParam;
    JRadioButton killButton;
    JRadioButton killAllAButton;
    JRadioButton killAllBButton;
    JRadioButton addTAButton;
    JRadioButton addTBButton;
    JRadioButton nothing;
    ButtonGroup group;

    EditSystem(LJ oWin){
        super(oWin, "Edit Particles", false);
        setResizable(false);
        sParam = oWin.param.sParam;
        Font font = new Font(Const.FONT_NAME, Font.PLAIN, Const.FONT_SIZE);
        Font boldFont = new Font(Const.FONT_NAME, Font.BOLD, Const.FONT_SIZE);
        // With null layouts every component is placed by setBounds, so the sizes and positions
        // below are absolute pixels.
        getContentPane().setLayout(null);
        JPanel panel1 = new JPanel();
        panel1.setLayout(null);

        /* Edit mode buttons */
        JRadioButton aButton;
        // Buttons stack 20 px apart from y 5, so the ninth sits at y 165, above the text area at
        // 180.
        int y = 5;
        aButton = new JRadioButton(" Change particle type");
        aButton.addActionListener(this);
        aButton.setBounds(5, y, 165,15);
        aButton.setFont(font);
        panel1.add(aButton);
        y += 20;
        killButton = new JRadioButton(" Remove particle(s)");
        killButton.addActionListener(this);
        killButton.setBounds(5, y, 165,15);
        killButton.setFont(font);
        panel1.add(killButton);
        y += 20;
        killAllAButton = new JRadioButton(" Remove all G particles");
        killAllAButton.addActionListener(this);
        killAllAButton.setBounds(5, y, 165,15);
        killAllAButton.setFont(font);
        panel1.add(killAllAButton);
        y += 20;
        killAllBButton = new JRadioButton(" Remove all B particles");
        killAllBButton.addActionListener(this);
        killAllBButton.setBounds(5, y, 165,15);
        killAllBButton.setFont(font);
        panel1.add(killAllBButton);
        y += 20;
        addTAButton = new JRadioButton(" Add a G particle(s)");
        addTAButton.addActionListener(this);
        addTAButton.setBounds(5, y, 165,15);
        addTAButton.setFont(font);
        panel1.add(addTAButton);
        y += 20;
        addTBButton = new JRadioButton(" Add a B particle(s)");
        addTBButton.addActionListener(this);
        addTBButton.setBounds(5, y, 165,15);
        addTBButton.setFont(font);
        panel1.add(addTBButton);
        y += 20;
        aButton = new JRadioButton(" Change all particles to G");
        aButton.addActionListener(this);
        aButton.setBounds(5, y, 165,15);
        aButton.setFont(font);
        panel1.add(aButton);
        y += 20;
        aButton = new JRadioButton(" Change all particles to B");
        aButton.addActionListener(this);
        aButton.setBounds(5, y, 165,15);
        aButton.setFont(font);
        panel1.add(aButton);
        y += 20;
        aButton = new JRadioButton(" Change Particle Property");
        aButton.addActionListener(this);
        aButton.setBounds(5, y, 165,15);
        aButton.setFont(font);
        panel1.add(aButton);
        // This button joins the group but is never added to the panel; selecting it clears every
        // visible button in the group.
        nothing = new JRadioButton("ERROR");
        // Component 0 is the first Change particle type button, the first thing added to panel1.
        group = new ButtonGroup(); group.add((JRadioButton) panel1.getComponent(0));
        group.add(killButton); group.add(killAllAButton);group.add(killAllBButton);
        group.add(addTAButton); group.add(addTBButton);
        // The last three components at this point are the two Change all buttons and Change
        // Particle Property; the text area must be added after these lines or the indices would
        // pick it.
        group.add((JRadioButton) panel1.getComponent(panel1.getComponentCount()-3));
        group.add((JRadioButton) panel1.getComponent(panel1.getComponentCount()-2));
        group.add((JRadioButton) panel1.getComponent(panel1.getComponentCount()-1));
        group.add(nothing);
        String lineSep = System.getProperty("line.separator");
        // Falls back to a carriage return when the property is absent.
        if (lineSep == null) lineSep = "\r";
        JTextArea aArea = new JTextArea(
                       "  To apply any changes "+lineSep+
                       "  click in display window"
        );
        aArea.setEditable(false);aArea.setLineWrap(true);
        aArea.setWrapStyleWord(true);
        aArea.setBackground(Color.black);
        aArea.setForeground(Color.white);
        aArea.setFont(boldFont);
        aArea.setBounds(0, 180, 175, 40);
        panel1.add(aArea);


        panel1.setBounds(0, 0, 175, 250);
        getContentPane().add(panel1);

        update(oWin.param.nAtomA, oWin.param.nAtomB);
        // getLocationOnScreen needs the owner to be showing on screen; the dialog opens 270 px
        // right of the owner's left edge, level with its top.
        Point pt = oWin.getLocationOnScreen();
        setBounds(pt.x+250 + 20, pt.y, 175, 240);
        setVisible(true);
        addWindowListener(new WindowAdapter() {
	       public void windowClosing(WindowEvent evt) {
	           Hide();
	           // Selecting the hidden button leaves no visible mode highlighted after closing.
	           nothing.setSelected(true);
            }
        });
    }

    /**
     * Clears the selection so no mode appears chosen, and resets disposed so the next Hide acts
     * again.
     */
    void Show(LJ oWin){
        group.clearSelection();
        disposed = false;
        Point pt = oWin.getLocationOnScreen();
        setBounds(pt.x+250 + 20, pt.y, 175, 240);
        setVisible(true);
    }

    /**
     * The flag makes Hide act once per showing. It also resets the edit mode to 0.
     */
    private boolean disposed = false;
    void Hide(){
    	if(!disposed){
	        setVisible(false);
    	    dispose();
    	    sParam.setEdit(0);
    	    disposed = true;
    	}
    }
    /**
     * Disposes only when Hide has not already done so for this showing.
     */
    void Dispose(){
    	if(!disposed){
		   	dispose();
    	}
    }

    void showAddButtons(){
        addTAButton.setEnabled(true);
        addTBButton.setEnabled(true);
    }
    void hideAddButtons(){
        addTAButton.setEnabled(false);
        addTBButton.setEnabled(false);
    }
    /**
     * Resetting the mode to 0 keeps a remove mode from staying active after its buttons are
     * disabled.
     */
    void hideKillButtons(){
        sParam.setEdit(0);
        killButton.setEnabled(false);
        killAllAButton.setEnabled(false);
        killAllBButton.setEnabled(false);
    }
    void showKillButtons(){
        killButton.setEnabled(true);
        killAllAButton.setEnabled(true);
        killAllBButton.setEnabled(true);
    }
    /**
     * nA+nB is summed as int. With one particle, removing is disabled and adding enabled, and at
     * Const.MAX_NATOM adding is disabled. The second test then overrides the two remove-all
     * buttons: with nA 5 and nB 0, showKillButtons first enables them and the test then disables
     * them, since both are enabled only when both types are present.
     */
    void update(short nA, short nB){
        int nT = nA+nB;
        sParam.setEdit(0);
        if (nT == 1){
            hideKillButtons();
            showAddButtons();
        } else {
            showKillButtons();
            if (nT == Const.MAX_NATOM) hideAddButtons();
            else showAddButtons();
        }
        if (! ((nB == 0) || (nA == 0) )){
            killAllAButton.setEnabled(true);
            killAllBButton.setEnabled(true);
        } else {
            killAllAButton.setEnabled(false);
            killAllBButton.setEnabled(false);
        }
    }

    public void actionPerformed(ActionEvent e){
        // Modes are chosen by exact button text, leading space included, so a relabelled button
        // must be matched here or its click sets no mode.
        JRadioButton aButton = (JRadioButton) e.getSource();
        String arg = aButton.getText();
        if (" Change particle type".equals(arg) ) {
            sParam.setEdit(1);
        } else if (" Remove particle(s)".equals(arg)){
            sParam.setEdit(2);
        } else if (" Remove all G particles".equals(arg)){
            sParam.setEdit(8);
        } else if (" Remove all B particles".equals(arg)){
            sParam.setEdit(9);
        } else if (" Add a G particle(s)".equals(arg)){
            sParam.setEdit(3);
        } else if (" Add a B particle(s)".equals(arg)){
            sParam.setEdit(4);
        } else if (" Change all particles to G".equals(arg)){
            sParam.setEdit(6);
        } else if (" Change all particles to B".equals(arg)){
            sParam.setEdit(7);
        } else if (" Change Particle Property".equals(arg)){
            sParam.setEdit(20);
        }
    }
}
