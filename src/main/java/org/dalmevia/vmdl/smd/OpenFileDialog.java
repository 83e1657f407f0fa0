/*
 * Parses each argument into an entry and collects the distinct categories in the order they first
 * appear. A category selection makes valueChanged refill the title list from entries, and a double
 * click on a title makes openSelected look that pair up and pass its path to
 * LJ.startNewSimulation. The entries, the two lists and the empty flag are the only state, all set
 * up in the constructor.
 */
package org.dalmevia.vmdl.smd;

import java.awt.Color;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Chooser for the preset experiments read by ReadArgs. Each argument is "category|title|path";
 * choosing a category lists its titles, and a double click on a title loads its path. Built
 * hidden; Show opens it.
 */
class OpenFileDialog extends JDialog implements ListSelectionListener
{
	LJ theApplet;
	JList<String> categoryList;
	JList<String> titleList;
	Vector<String> categories;
	Vector<String[]> entries;
	boolean empty;

	OpenFileDialog(LJ applet, String[] args)
	{
		super(applet, "Open Preset Experiment", false);
		theApplet = applet;
		setResizable(false);

		categories = new Vector<String>();
		entries = new Vector<String[]>();
		// Lines without three non-empty fields are skipped.
		for (int i = 0; args != null && i < args.length; i++) {
			// The pipe is escaped because split takes a regular expression; "a|b|c|d" gives four
			// fields and is dropped by the length check.
			String[] s = args[i].split("\\|");
			if (s.length != 3) continue;
			s[0] = s[0].trim();
			s[1] = s[1].trim();
			s[2] = s[2].trim();
			if (s[0].length() == 0 || s[1].length() == 0 || s[2].length() == 0) continue;
			entries.addElement(s);
			// Keeps each category once, in first-seen order, so the category list has no repeats
			// even when many entries share one.
			if (!categories.contains(s[0])) categories.addElement(s[0]);
		}
		// getStatus reports this flag, so callers can tell that there is nothing to offer.
		empty = entries.isEmpty();

		Font font = new Font(Const.FONT_NAME, Font.PLAIN, Const.FONT_SIZE);
		Font fontBold = new Font(Const.FONT_NAME, Font.BOLD, Const.FONT_SIZE);

		JPanel panel = new JPanel();
		panel.setLayout(null);
		panel.setBackground(Color.white);

		JLabel label = new JLabel("Preset Experiments:");
		label.setForeground(Const.LABEL_COLOR);
		label.setFont(fontBold);
		label.setBounds(10, 5, 200, 15);
		panel.add(label);

		label = new JLabel(" Open a Category");
		label.setForeground(Const.LABEL_COLOR);
		label.setFont(font);
		label.setBounds(10, 25, 150, 15);
		panel.add(label);

		label = new JLabel("  Select an Experiment");
		label.setForeground(Const.LABEL_COLOR);
		label.setFont(font);
		label.setBounds(170, 25, 200, 15);
		panel.add(label);

		categoryList = new JList<String>(categories);
		categoryList.setFont(font);
		categoryList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		categoryList.addListSelectionListener(this);
		JScrollPane scroll = new JScrollPane(categoryList);
		scroll.setBorder(BorderFactory.createLineBorder(Color.black));
		scroll.setBounds(10, 45, 150, 150);
		panel.add(scroll);

		titleList = new JList<String>();
		titleList.setFont(font);
		titleList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// A single click only selects a title; opening needs a click count of exactly 2.
		titleList.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2) openSelected();
			}
		});
		scroll = new JScrollPane(titleList);
		scroll.setBorder(BorderFactory.createLineBorder(Color.black));
		scroll.setBounds(170, 45, 220, 150);
		panel.add(scroll);

		label = new JLabel(" Double click to open the Experiment");
		label.setForeground(Const.LABEL_COLOR);
		label.setFont(font);
		label.setBounds(10, 200, 300, 15);
		panel.add(label);

		setContentPane(panel);
		setBounds(0, 0, 405, 250);

		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				setVisible(false);
			}
		});

		// Selecting the first category fires valueChanged, so titles are listed before the dialog
		// is first shown; with no entries there is no index 0 to select.
		if (!empty) categoryList.setSelectedIndex(0);
	}

	/**
	 * True when there is no preset to offer.
	 */
	boolean getStatus()
	{
		return empty;
	}

	void Show()
	{
		// Placed 50 px right of and below the owner's top-left corner, which needs the owner to be
		// showing on screen.
		Point p = theApplet.getLocationOnScreen();
		setLocation(p.x + 50, p.y + 50);
		setVisible(true);
	}

	/**
	 * Lists the titles of the selected category.
	 */
	public void valueChanged(ListSelectionEvent e)
	{
		// Skips the intermediate events of an ongoing selection, so the titles are rebuilt once
		// per change.
		if (e.getValueIsAdjusting()) return;
		// With no category selected this is null, no entry matches, and the title list is emptied.
		String category = categoryList.getSelectedValue();
		Vector<String> titles = new Vector<String>();
		for (int i = 0; i < entries.size(); i++) {
			String[] s = entries.elementAt(i);
			if (s[0].equals(category)) titles.addElement(s[1]);
		}
		titleList.setListData(titles);
	}

	/**
	 * Hides the dialog and loads the path of the selected title.
	 */
	void openSelected()
	{
		String category = categoryList.getSelectedValue();
		String title = titleList.getSelectedValue();
		// A double click with nothing selected in either list does nothing.
		if (category == null || title == null) return;
		for (int i = 0; i < entries.size(); i++) {
			String[] s = entries.elementAt(i);
			// The first entry with this category and title wins, so a later duplicate pair is
			// never opened.
			if (s[0].equals(category) && s[1].equals(title)) {
				setVisible(false);
				theApplet.startNewSimulation(s[2]);
				return;
			}
		}
	}
}
