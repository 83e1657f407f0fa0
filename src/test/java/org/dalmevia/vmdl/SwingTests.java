package org.dalmevia.vmdl;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FileDialog;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;

/**
 * Runs test steps on the event thread and waits for the program's own threads; finds components
 * and menu items and answers file dialogs.
 */
public class SwingTests {

	public static void edt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	/** Waits up to 5 s for b to hold. */
	public static void waitFor(BooleanSupplier b) throws Exception {
		long end = System.currentTimeMillis() + 5000;
		while (!b.getAsBoolean()) {
			assertTrue(System.currentTimeMillis() < end, "timed out");
			Thread.sleep(5);
		}
	}

	/** The first component of the type (with this text, for buttons and labels, if given). */
	public static <T extends Component> T find(Container c, Class<T> type, String text) {
		for (Component k : c.getComponents()) {
			if (type.isInstance(k) && (text == null || text.equals(textOf(k))))
				return type.cast(k);
			if (k instanceof Container) {
				T t = find((Container) k, type, text);
				if (t != null)
					return t;
			}
		}
		return null;
	}

	private static String textOf(Component k) {
		if (k instanceof AbstractButton)
			return ((AbstractButton) k).getText();
		if (k instanceof JLabel)
			return ((JLabel) k).getText();
		return null;
	}

	/** The item with this text in a menu bar or menu and their submenus, or null. */
	public static JMenuItem item(MenuElement m, String text) {
		if (m instanceof JMenuItem && text.equals(((JMenuItem) m).getText()))
			return (JMenuItem) m;
		for (MenuElement e : m.getSubElements()) {
			JMenuItem i = item(e, text);
			if (i != null)
				return i;
		}
		return null;
	}

	public static Window showing(Class<? extends Window> type, String title) {
		for (Window w : Window.getWindows()) {
			if (type.isInstance(w) && w.isShowing() && (title == null || title.equals(((Dialog) w).getTitle()))) return w;
		}
		return null;
	}

	/** Does the action on the next showing dialog of this type and title, from another thread. */
	public static void answer(Class<? extends Window> type, String title, Consumer<Window> action) {
		Thread t = new Thread(() -> {
			long end = System.currentTimeMillis() + 5000;
			while (System.currentTimeMillis() < end) {
				Window w = showing(type, title);
				if (w != null) {
					SwingUtilities.invokeLater(() -> action.accept(w));
					return;
				}
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					return;
				}
			}
		});
		t.setDaemon(true);
		t.start();
	}

	/**
	 * Answers the next file dialog with f, from another thread, since the dialog is modal: f is
	 * typed into its last text field, the file name, and entered.
	 */
	public static void answerFileDialog(File f) {
		answer(FileDialog.class, null, w -> {
			TextField name = null;
			for (Component c : ((Container) w).getComponents())
				if (c instanceof TextField) name = (TextField) c;
			name.setText(f.getPath());
			name.dispatchEvent(new ActionEvent(name, ActionEvent.ACTION_PERFORMED, f.getPath()));
		});
	}
}
