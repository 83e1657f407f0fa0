/*
 * Shows a modal message: an error dialog when the id is NO_ID, otherwise a warning with a "Do not
 * warn again" box. Ids whose box is ticked go into a static list shared by every Alert, and later
 * warnings with such an id return without showing anything.
 */
package org.dalmevia.vmdl.universal;

import java.awt.Dimension;
import java.awt.Frame;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

class Alert
{
	public static final int
		NO_ID = -1,
		CLOSE_ID = 0;

	private static final Vector disabledIDS = new Vector(); // Vector of Integers

	Alert(Frame parent, String message, int id)
	{
		if (id == NO_ID)
		{
			JOptionPane.showMessageDialog(parent, message,
				"Error", JOptionPane.ERROR_MESSAGE);
		}
		else
		{
			if(disabledIDS.contains(new Integer(id)))
				return; // will not display message
			// Zero-height filler between the checkbox and OK that may stretch wide.
			JComponent space = new JPanel();
			space.setMinimumSize(new Dimension(0,0));
			space.setPreferredSize(new Dimension(0,0));
			space.setMaximumSize(new Dimension(5000, 0));
			JCheckBox dma = new JCheckBox("Do not warn again");
			dma.setSelected(false);
			JOptionPane.showOptionDialog(parent, message,
				"Warning", JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null,
					new Object[] {dma, space, "OK"}, "OK");
			// The box is read after the modal dialog closes, whichever way it was closed.
			if (dma.isSelected())
				disabledIDS.addElement(new Integer(id)); // dma SELECTED
		}
	}
}
