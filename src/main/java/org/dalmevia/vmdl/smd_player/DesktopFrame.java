package org.dalmevia.vmdl.smd_player;

import com.sun.jimi.core.Jimi;
import com.sun.jimi.core.JimiException;

import java.awt.Color;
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

/**
 * This window holds the snapshot internal frames. Save writes the selected snapshot to a bitmap
 * file.
 */
class DesktopFrame extends JFrame implements ActionListener
{
	JDesktopPane    graphDesktop;
	int             shiftY, shiftX;
	File   f = new File("Student's Work");

	/*-----------------------------------------------------------------------------------
		Constructor for DesktopFrame. It extends JFrame and provides a root window for
		all snapshot windows.
	-----------------------------------------------------------------------------------*/
	DesktopFrame()
	{
		super("Snapshot Gallery");

		JMenuBar        mainMenu = new JMenuBar();
		JMenu    menu = new JMenu("File");

		JMenuItem saveIn = new JMenuItem("Save...");
		saveIn.addActionListener(this);
		menu.add(saveIn);
		menu.addSeparator();

		JMenuItem close = new JMenuItem("Close");
		close.addActionListener(this);
		menu.add(close);

		mainMenu.add(menu);
		setJMenuBar(mainMenu);

		graphDesktop = new JDesktopPane();
		graphDesktop.setBackground(Color.white);
		graphDesktop.putClientProperty("JDesktopPane.dragMode", "outline");
		setBounds(0, 0, 500, 320);
		setContentPane(graphDesktop);

		setVisible(true);

		// Starting at -30 makes the first calls to getShiftX and getShiftY return 0.
		shiftX = -30;
		shiftY = -30;
	} // DesktopFrame

	/*-----------------------------------------------------------------------------------
		It adds a new window to the desktop.
	-----------------------------------------------------------------------------------*/
	void addWin(JInternalFrame f)
	{ graphDesktop.add(f); }

	/*-----------------------------------------------------------------------------------
		It returns the new shiftY coordinate where the window is to be opened.
	-----------------------------------------------------------------------------------*/
	int getShiftY()
	{
		// This is a cascade step of 30 that wraps to 0. At the initial height of 320 the limit is
		// 260, so offsets run 0, 30, ... 240, then back to 0.
		shiftY += 30;
		Rectangle   r = getBounds();
		if (shiftY > (r.height - 60))  shiftY = 0;
		return shiftY;
	} // getShiftY

	/*-----------------------------------------------------------------------------------
		It returns the new shiftX coordinate where the window is to be opened.
	-----------------------------------------------------------------------------------*/
	int getShiftX()
	{
		// At the initial width of 500 the limit is 230, so offsets run from 0 to 210 before
		// wrapping.
		shiftX += 30;
		Rectangle   r = getBounds();
		if (shiftX > (r.width - 270)) shiftX = 0;
		return shiftX;
	} // getShiftX

	/*-----------------------------------------------------------------------------------
		It creates a dialog to display warning.
	-----------------------------------------------------------------------------------*/
	void warning(String str)
	{ JOptionPane.showMessageDialog(this, str, "Warning", JOptionPane.WARNING_MESSAGE); }

	/*-----------------------------------------------------------------------------------
		It gets the filename for writing the new file.
	-----------------------------------------------------------------------------------*/
	boolean getFile()
	{
		// A return of true means "do not save": the selection was cancelled or an overwrite was
		// declined.
		File fDialog = VMDLStarter.manager.exportFile("Save Image", 
			".bmp", "Bitmap Image");

		if (fDialog == null) return true;
		f = fDialog;

		String name = f.getPath();
		// ".bmp" is appended only when it appears nowhere in the path, so a name like a.bmp.old is
		// kept as it is.
		if (name.indexOf(".bmp") == -1) { f = new File(name + ".bmp"); }

		if (f.exists()) // Ask before overwriting.
		{
			Object[] options = {"Yes", "No"};
			int response = JOptionPane.showOptionDialog(this, name + "\n" +
				"This file already exists." + "\n\n" +
				"Replace existing file?" + "\n", "Save Snapshot",
				JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE,
				null, options, options[1]);

			// Only index 0, "Yes", replaces; "No" and closing the prompt cancel.
			if (response != 0) return true;
		}

		return false;
	} // getFile

	/*-----------------------------------------------------------------------------------
		It invokes required method to write a selected snapshot in a bitmap file.
	-----------------------------------------------------------------------------------*/
	void saveInFile()
	{
		// Find all windows belonging to the desktop.
		JInternalFrame[]    allFrames = graphDesktop.getAllFrames();
		if (allFrames.length == 0)
		{
			warning("Snapshot Gallery is empty! Take a snapshot.");
			return;
		}

		// Find the selected window.
		int i = 0;
		while (i < allFrames.length)
		{
			// Only the first selected frame is saved.
			if (allFrames[i].isSelected()) break;
			i++;
		}

		if (i == allFrames.length)
		{
			warning("Select a snapshot!");
			return;
		}

		if (getFile()) return; // File selection cancelled or overwrite declined.

		// Create the image and write in the file.
		Image   img = MovieViewer.createXImage(allFrames[i].getWidth(),
			allFrames[i].getHeight());
		allFrames[i].printComponents(img.getGraphics());
		String name;
		if (f.getPath().indexOf(".bmp") != -1) { name = f.getPath(); }
		else { name = f.getPath() + ".bmp"; }

		// A write failure is shown in a warning dialog.
		try { Jimi.putImage(img, name); }
		catch (JimiException jimiError)
		{
			warning("Failed to save the snapshot:\n  " + jimiError.getMessage());
		} // catch
	} // saveInFile

	/*-----------------------------------------------------------------------------------
		It responds to the menu actions.

		@param event  ActionEvent
	-----------------------------------------------------------------------------------*/
	public void actionPerformed(ActionEvent event)
	{
		// Dispatch is by menu item text, and the event source must be a JMenuItem.
		String   source = ((JMenuItem) event.getSource()).getText();

		if ("Save...".equals(source)) { saveInFile(); }
		else if ("Close".equals(source)) { setVisible(false); }
	} // actionPerformed
} // DesktopFrame
