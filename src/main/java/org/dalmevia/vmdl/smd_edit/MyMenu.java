/*
 * Builds the editor's menu bar. File holds Open File and Quit, Edit holds three background
 * colours, and Screen Options holds six particle colouring modes and two toggles. Only Open File
 * is handled here; every other item reports to the MovieEdit window, which identifies each item by
 * its text. Check box items are used for the colour groups, and the update methods keep one choice
 * per group by unchecking the previously checked item.
 */
package org.dalmevia.vmdl.smd_edit;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

import org.dalmevia.vmdl.VMDLStarter;

class MyMenu extends JMenuBar implements ActionListener {
    MovieEdit theApplet;
    JCheckBoxMenuItem backgroundItem[];
    JCheckBoxMenuItem cpItem[];
    JCheckBoxMenuItem showAvgItem;
    JCheckBoxMenuItem addInfoItem;
    File f;

    MyMenu(MovieEdit mE) {
        theApplet = mE;
        f = new File("");
// File Menu
        JMenu fileMenu = new JMenu("File");

        JMenuItem item;
        item = new JMenuItem("Open File");
        item.addActionListener(this);
        fileMenu.add(item);

        fileMenu.addSeparator();

        item = new JMenuItem("Quit");
        item.addActionListener(theApplet);
        fileMenu.add(item);

        add(fileMenu);

// Edit Menu
        JMenu edit = new JMenu("Edit");

        JMenu background = new JMenu("Edit Background");

        backgroundItem = new JCheckBoxMenuItem[3];
        backgroundItem[0]= new JCheckBoxMenuItem("black");

        backgroundItem[0].setSelected(true);
        backgroundItem[1]= new JCheckBoxMenuItem("white");

        backgroundItem[2]= new JCheckBoxMenuItem("gray");

        for(int i=0;i<3;i++) {
            backgroundItem[i].addActionListener(theApplet);
            background.add(backgroundItem[i]);
        }
        edit.add(background);

        add(edit);

// Screen Options Menu
        JMenu screen = new JMenu("Screen Options");

        JMenu colorPart = new JMenu("Display particles by:");

        byte cpnum=6;
        cpItem = new JCheckBoxMenuItem[cpnum];
        cpItem[0]= new JCheckBoxMenuItem("Particle Type");
        // Particle Type starts checked, matching MovieEdit's initial colorPart of 0.
        cpItem[0].setSelected(true);
        cpItem[1]= new JCheckBoxMenuItem("Absolute Kinetic Energy");
        cpItem[2]= new JCheckBoxMenuItem("Relative Kinetic Energy");
        cpItem[3]= new JCheckBoxMenuItem("Potential Energy");
        cpItem[4]= new JCheckBoxMenuItem("Mass");
        cpItem[5]= new JCheckBoxMenuItem("Trajectories");

        for(int i=0;i<cpnum;i++) {
            cpItem[i].addActionListener(theApplet);
            colorPart.add(cpItem[i]);
        }

        screen.add(colorPart);
        screen.addSeparator();

        showAvgItem = new JCheckBoxMenuItem("Show Averages");
        showAvgItem.addActionListener(theApplet);
        screen.add(showAvgItem);
        screen.addSeparator();

        addInfoItem = new JCheckBoxMenuItem("Show Additional Information");
        addInfoItem.addActionListener(theApplet);
        screen.add(addInfoItem);

        add(screen);
   }

    /**
     * Unchecks the first other checked item and then stops. This assumes at most one item in the
     * group was checked before the new choice; if none was, nothing changes.
     */
    void updateMenuItems(JMenuItem mItem[],JMenuItem mi) {
        for(int i=0;i<mItem.length;i++)
            if(mItem[i]!=mi && mItem[i].isSelected()) {
                mItem[i].setSelected(false);
                break;
            }
    }

    void updateBackgroundItems(JMenuItem mi) {
        updateMenuItems(backgroundItem,mi);
    }

    /**
     * This overload checks the item itself, for changes made in code. number must be a valid index
     * into the group.
     */
    void updateBackgroundItems(int number) {
        backgroundItem[number].setSelected(true);
        updateMenuItems(backgroundItem,backgroundItem[number]);
    }

    void updateColorPartItems(JMenuItem mi) {
        updateMenuItems(cpItem,mi);
    }

    void updateColorPartItems(int number) {
        cpItem[number].setSelected(true);
        updateMenuItems(cpItem,cpItem[number]);
    }

    /**
     * Switches only the three energy modes at indices 1 to 3, so Particle Type, Mass and
     * Trajectories stay usable. These match the codes that setColorPart allows without energy
     * data.
     */
    void setEnableCPItems(boolean state) {
        for(int i=1;i<4;i++)
            cpItem[i].setEnabled(state);
    }

    void updateShowAvgItem(boolean state) {
        showAvgItem.setSelected(state);
    }

    void updateAddInfoItem(boolean state) {
        addInfoItem.setSelected(state);
    }

    
    /**
     * Loading goes through the launcher, and this window is stopped and disposed only after the
     * load succeeds. On any Throwable the error is shown and the file dialog opens again,
     * repeating until a load succeeds or open returns null.
     */
    void getFile() {
        File toLoad = VMDLStarter.manager.open(theApplet);                   
        if(toLoad != null) {
            try {
                VMDLStarter.loadFile(toLoad);
                theApplet.stop();
                theApplet.dispose();
            }
            catch (Throwable except) {
                VMDLStarter.openError(except,theApplet);
                getFile();
            }
        }
    }

    public void actionPerformed(ActionEvent e) {
        JMenuItem mi=(JMenuItem)e.getSource();
        String name = mi.getText();
        if(name.equals("Open File")) {
            getFile();
        }
    }
}
