/*
 * Shows snapshots as internal frames on a white desktop pane and saves the selected one as a
 * bitmap. Callers add frames with addWin and place them with getShiftX and getShiftY, which hand
 * out cascading offsets. The File menu goes through actionPerformed. Save... runs saveInFile,
 * which finds the selected frame, lets getFile choose and confirm a target in saveFile, then
 * paints the frame into an image and writes it with Jimi. Close only hides the window.
 */
package org.dalmevia.vmdl.smd;

import com.sun.jimi.core.Jimi;
import com.sun.jimi.core.JimiException;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

import org.dalmevia.vmdl.VMDLStarter;

class DesktopFrame extends JFrame implements ActionListener{
    JDesktopPane graphDesktop;
    int shiftX, shiftY;
    /**
     * Default target; getFile replaces it with each chosen file, and saveInFile reads it
     * afterwards.
     */
    File saveFile = new File(Const.SAVE_PATH);

    DesktopFrame(){
        super("Snapshot Gallery");

        /* Menu Handlers */
        JMenuBar mb = new JMenuBar();
        JMenu m = new JMenu("File");
        JMenuItem menuItem = new JMenuItem("Save...");
        menuItem.addActionListener(this);
        m.add( menuItem ) ;
        m.addSeparator() ;
        menuItem = new JMenuItem("Close");
        menuItem.addActionListener(this);
        m.add(menuItem) ;
        mb.add(m) ;
        setJMenuBar(mb) ;

        /* Create a Desktop */
        graphDesktop = new JDesktopPane();
        graphDesktop.setBackground(Color.white);
        // Outline mode drags an outline instead of repainting the whole frame on every move.
        graphDesktop.putClientProperty("JDesktopPane.dragMode", "outline");

        setBounds( 0, 0, 500, 320);
        setContentPane(graphDesktop);
        setVisible(true);
        // Starting at -30 makes the first getShiftX and getShiftY calls return 0.
        shiftX = -30; shiftY = -30;
    }

    void addWin(JInternalFrame oWin) {
        graphDesktop.add(oWin);
    }

    int getShiftY(){
        shiftY += 30;
        Rectangle rect = getBounds();

        // The limit follows the current frame size: at height 320 the values run 0, 30 … 240, then
        // 270 exceeds 260 and wraps to 0.
        if (shiftY > rect.height-60){
            shiftY = 0;
        }
        return shiftY;
    }

    int getShiftX(){
        shiftX += 30;
        Rectangle rect = getBounds();

        // At width 500 the limit is 230, so x steps 0, 30 … 210, and the next value, 240, wraps to
        // 0.
        if (shiftX > rect.width-270){
            shiftX = 0;
        }
        return shiftX;
    }

    void warning(String sting){
        JOptionPane.showMessageDialog(this, sting, "Warning", JOptionPane.WARNING_MESSAGE);
    }

    /**
     * Returns true to mean stop, because no file was chosen or replacing an existing file was
     * declined; false means saveFile is ready to write.
     */
    boolean getFile(){
        File file = VMDLStarter.manager.exportFile("Save Image", ".bmp", "Bitmap Image");
        if (file == null) {
            return true;
        } else {
            saveFile = file;
            String fileName = saveFile.getPath();
            // Adds .bmp only when the path contains it nowhere, so snap becomes snap.bmp.
            if (fileName.indexOf(".bmp") == -1){
                saveFile = new File(fileName + ".bmp");
            }
            if (saveFile.exists()){
                String message ;
                Object[] options = {"Yes", "No"};
                message = fileName + "\n" + "This file already exists." + "\n\n" +
                     "Replace existing file?" + "\n" ;
                int result =
                    JOptionPane.showOptionDialog( this, message, "Save Snapshot",
                    JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE,
                    null, options, options[1]);
                // Only index 0, "Yes", replaces; "No" and closing the prompt cancel.
                if (result != 0) return true;
            }
        }
        return false;
    }

    void saveInFile(){
        JInternalFrame[] allFrames  = graphDesktop.getAllFrames();
        if (allFrames.length == 0){
            warning("Snapshot Gallery is empty! Take a snapshot.");
            return;
        }
        int i = 0;
        // Takes the first selected frame; if the loop runs to the end, i equals the length and
        // nothing is selected.
        for(i=0; i < allFrames.length; i++){
            if (allFrames[i].isSelected()) break;
        }
        if (i == allFrames.length){
            warning("Select a snapshot!");
            return;
        }

        // Stop if no file was chosen or overwriting was declined
        if (getFile()) return;

        // The image matches the frame size, and printComponents draws the frame's children into
        // it.
        Image theImage = LJ.createXImage(allFrames[i].getWidth(),allFrames[i].getHeight());
        Graphics g = theImage.getGraphics();
        allFrames[i].printComponents(g);
        String imageName = "";
        if (saveFile.getPath().indexOf(".bmp") == -1)
            imageName = saveFile.getPath() + ".bmp";
        else imageName = saveFile.getPath();

        try{
            Jimi.putImage(theImage, imageName);
        }
        catch(JimiException j) {
            // A write failure is shown in a warning dialog.
            warning("Failed to save the snapshot:\n  "+j.getMessage());
        }
	}

    public void actionPerformed(ActionEvent e){
        // Only the two menu items register this listener, so the cast holds; the items are told
        // apart by their text.
        String arg = ((JMenuItem) e.getSource()).getText();
        if ("Save...".equals(arg) ) {
            saveInFile();
        } else if ("Close".equals(arg)){
            setVisible(false);
        }
    }
}
