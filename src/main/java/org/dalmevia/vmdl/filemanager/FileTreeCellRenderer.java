/*
 * Renders each tree node as its CPSFile's description name, with the description summary as
 * tooltip, switching between a locked and an unlocked set of folder, file and open-folder icons.
 */
package org.dalmevia.vmdl.filemanager;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

import org.dalmevia.vmdl.filemanager.gui.GUIUtilities;

public class FileTreeCellRenderer extends DefaultTreeCellRenderer {

	private boolean locked;

	public FileTreeCellRenderer() {
		ci = GUIUtilities.loadImage("folder");
		li = GUIUtilities.loadImage("file");
		oi = GUIUtilities.loadImage("open_folder");
		cil = GUIUtilities.loadImage("locked_folder");
		lil = GUIUtilities.loadImage("locked_file");
		oil = GUIUtilities.loadImage("locked_open_folder");
		// locked starts false so that setIconSetLocked(true) passes its guard and installs the
		// locked icons; calling it with false here would return early and leave no icons set.
		locked = false;
		setIconSetLocked(true);
	}

	private final void setIconSetLocked(boolean flag) {
		if (flag == locked)
			return;
		locked = flag;
		if (!flag) {
			setClosedIcon(ci);
			setLeafIcon(li);
			setOpenIcon(oi);
		} else {
			setClosedIcon(cil);
			setLeafIcon(lil);
			setOpenIcon(oil);
		}
	}

	public Component getTreeCellRendererComponent(JTree tree, Object value,
			boolean sel, boolean expanded, boolean leaf, int row,
			boolean hasFocus) {
		FileDescription ad = ((CPSFile) value).readDescription();
		// The icon set has to be swapped before the super call, which picks the closed, open or
		// leaf icon for this cell.
		setIconSetLocked(ad.isLocked());
		JLabel c = (JLabel) super.getTreeCellRendererComponent(tree, ad
				.getName(), sel, expanded, leaf, row, hasFocus);
		c.setToolTipText(ad.getSummary());
		return c;
	}

	private final Icon ci;

	private final Icon cil;

	private final Icon li;

	private final Icon lil;

	private final Icon oi;

	private final Icon oil;
}
