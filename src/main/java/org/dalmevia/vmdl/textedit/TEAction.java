/*
 * Base for editor actions: each subclass supplies go(), which every action event runs. The
 * action's name picks a small GIF icon from the classpath, and a blank 16-by-16 icon stands in
 * when no file exists.
 */
package org.dalmevia.vmdl.textedit;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.net.URL;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;

public abstract class TEAction extends AbstractAction {

	public static final int DEFAULT_SIZE = 16;
	
	private static final Icon emptyIcon = new Icon() {
		public int getIconHeight() { return DEFAULT_SIZE; }
		public int getIconWidth() { return DEFAULT_SIZE; }
		public void paintIcon(Component c, Graphics g, int x, int y) {}
	};
	
	public TEAction(String name) {
		super(name, loadIcon(name));
	}
	
	public abstract void go();
	
	public final void actionPerformed(ActionEvent e) {
		go();
	}

	public static final Action fixAction(Action action, String name) {
		action.putValue(SMALL_ICON, loadIcon(name));
		action.putValue(NAME, name);
		return action;
	}
	
	public static final ImageIcon loadImageIcon(String name) {
		// The name is lower-cased, so "Save" and "save" both load save.gif. The search goes
		// through the system class loader, not this class's own loader.
		final URL icon = ClassLoader.getSystemResource("org/dalmevia/vmdl/textedit/resources/" + name.toLowerCase() + ".gif");
		if(icon != null) {
			return new ImageIcon(icon);
		}
		return null;
	}
	
	public static final Icon loadIcon(String name) {
		final ImageIcon icon = loadImageIcon(name);
		if(icon == null) {
			return emptyIcon;
		}
		return icon;
	}
}
