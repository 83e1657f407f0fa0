package org.dalmevia.vmdl.textedit;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

/**
 * The editor's Find and Replace dialog. Tab 0 finds text, tab 1 also replaces it. It works on the
 * owner's text pane, so replacements can be undone and count as changes.
 */
final class FindDialog extends JDialog
{
	private final TextEditGUI owner;
	private final JTabbedPane tabs = new JTabbedPane();
	private final JTextField findText = new JTextField(20);
	private final JTextField replaceFindText = new JTextField(20);
	private final JTextField replaceText = new JTextField(20);
	private final JCheckBox matchCase = new JCheckBox("Match case");
	private final JCheckBox backward = new JCheckBox("Search backward");
	private final JCheckBox wrap = new JCheckBox("Wrap around", true);
	/**
	 * Each tab's Find Next, the default button while that tab shows.
	 */
	private final JButton[] nextButtons = {button("Find Next", 0), button("Find Next", 0)};

	public FindDialog(TextEditGUI owner)
	{
		super(owner, "Find", false);
		this.owner = owner;
		setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);

		JCheckBox replaceMatchCase = new JCheckBox("Match case");
		JCheckBox replaceBackward = new JCheckBox("Search backward");
		JCheckBox replaceWrap = new JCheckBox("Wrap around");
		// Both tabs show the same options.
		replaceMatchCase.setModel(matchCase.getModel());
		replaceBackward.setModel(backward.getModel());
		replaceWrap.setModel(wrap.getModel());

		tabs.addTab("Find", createTab(new String[] {"Find what:"}, new JTextField[] {findText},
				new JCheckBox[] {matchCase, backward, wrap},
				new JButton[] {nextButtons[0]}));
		tabs.addTab("Replace", createTab(new String[] {"Find what:", "Replace with:"},
				new JTextField[] {replaceFindText, replaceText},
				new JCheckBox[] {replaceMatchCase, replaceBackward, replaceWrap},
				new JButton[] {nextButtons[1], button("Replace", 1), button("Replace All", 2)}));
		tabs.addChangeListener(new ChangeListener()
		{
			public void stateChanged(ChangeEvent e)
			{
				// The text to find follows the user from one tab to the other.
				if (tabs.getSelectedIndex() == 0)
					findText.setText(replaceFindText.getText());
				else
					replaceFindText.setText(findText.getText());
				setTitle(tabs.getTitleAt(tabs.getSelectedIndex()));
				getRootPane().setDefaultButton(nextButtons[tabs.getSelectedIndex()]);
				getFindField().requestFocus();
			}
		});

		getContentPane().add(tabs);
		getRootPane().setDefaultButton(nextButtons[0]);
		pack();
		setResizable(false);
	}

	/**
	 * Selects the tab, takes a one-line selection as the text to find, and shows the dialog.
	 */
	public void setSelectedTab(int index)
	{
		tabs.setSelectedIndex(index);
		setTitle(tabs.getTitleAt(index));
		String selected = owner.getTextPane().getSelectedText();
		if (selected != null && selected.indexOf('\n') == -1)
			getFindField().setText(selected);
		if (!isVisible())
		{
			Dimension screen = getToolkit().getScreenSize();
			setLocation(Math.min(owner.getX() + owner.getWidth(), screen.width - getWidth()), owner.getY());
		}
		setVisible(true);
		toFront();
		getFindField().selectAll();
		getFindField().requestFocus();
	}

	/**
	 * Selects the next match from the selection in the chosen direction, wrapping if asked.
	 * Returns false and tells the user when there is none.
	 */
	boolean findNext()
	{
		String what = getFindField().getText();
		if (what.length() == 0)
			return false;
		JTextArea pane = owner.getTextPane();
		String content = getContent();
		if (!matchCase.isSelected())
		{
			what = what.toLowerCase();
			content = content.toLowerCase();
		}
		int found;
		if (backward.isSelected())
		{
			found = content.lastIndexOf(what, pane.getSelectionStart() - 1);
			if (found == -1 && wrap.isSelected())
				found = content.lastIndexOf(what);
		}
		else
		{
			found = content.indexOf(what, pane.getSelectionEnd());
			if (found == -1 && wrap.isSelected())
				found = content.indexOf(what);
		}
		if (found == -1)
		{
			JOptionPane.showMessageDialog(this, "Text not found", getTitle(), JOptionPane.INFORMATION_MESSAGE);
			return false;
		}
		owner.setSelection(found, found + what.length(), backward.isSelected());
		pane.getCaret().setSelectionVisible(true);
		return true;
	}

	/**
	 * Replaces the selection if it is the text to find, then finds the next one.
	 */
	void replace()
	{
		if (isMatch(owner.getTextPane().getSelectedText()))
			owner.getTextPane().replaceSelection(replaceText.getText());
		findNext();
	}

	/**
	 * Replaces every match from the start of the text and returns how many there were.
	 */
	int replaceAll()
	{
		String what = getFindField().getText();
		JTextArea pane = owner.getTextPane();
		int count = 0;
		if (what.length() != 0)
		{
			String with = replaceText.getText();
			int from = 0;
			while (true)
			{
				String content = getContent();
				int found = matchCase.isSelected() ? content.indexOf(what, from)
						: content.toLowerCase().indexOf(what.toLowerCase(), from);
				if (found == -1)
					break;
				pane.select(found, found + what.length());
				pane.replaceSelection(with);
				from = found + with.length();
				++count;
			}
		}
		JOptionPane.showMessageDialog(this, count == 0 ? "Text not found" : count + " replaced", getTitle(),
				JOptionPane.INFORMATION_MESSAGE);
		return count;
	}

	private final boolean isMatch(String selected)
	{
		String what = getFindField().getText();
		if (selected == null || what.length() == 0)
			return false;
		return matchCase.isSelected() ? selected.equals(what) : selected.equalsIgnoreCase(what);
	}

	private final String getContent()
	{
		Document doc = owner.getDocument();
		try
		{
			return doc.getText(0, doc.getLength());
		}
		catch (BadLocationException e)
		{
			throw new IllegalStateException(e.toString());
		}
	}

	private final JTextField getFindField()
	{
		return tabs.getSelectedIndex() == 0 ? findText : replaceFindText;
	}

	private final JButton button(String name, final int action)
	{
		JButton b = new JButton(name);
		b.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				if (action == 0)
					findNext();
				else if (action == 1)
					replace();
				else
					replaceAll();
			}
		});
		return b;
	}

	/**
	 * One tab: labelled fields and options on the left, buttons and Close on the right.
	 */
	private final JPanel createTab(String[] labels, JTextField[] fields, JCheckBox[] options, JButton[] buttons)
	{
		JPanel left = new JPanel();
		left.setLayout(new BoxLayout(left, BoxLayout.Y_AXIS));
		for (int i = 0; i < fields.length; ++i)
		{
			JPanel row = new JPanel(new BorderLayout(6, 0));
			JLabel label = new JLabel(labels[i]);
			// All labels take the width of the longest one, so the fields line up.
			label.setPreferredSize(new Dimension(new JLabel("Replace with:").getPreferredSize().width,
					label.getPreferredSize().height));
			row.add(label, BorderLayout.WEST);
			row.add(fields[i]);
			left.add(row);
			left.add(Box.createRigidArea(new Dimension(4, 4)));
		}
		for (int i = 0; i < options.length; ++i)
			left.add(options[i]);

		Container right = new JPanel(new GridLayout(0, 1, 0, 4));
		for (int i = 0; i < buttons.length; ++i)
			right.add(buttons[i]);
		JButton close = new JButton("Close");
		close.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				setVisible(false);
			}
		});
		right.add(close);
		JPanel east = new JPanel(new BorderLayout());
		east.add(right, BorderLayout.NORTH);

		JPanel tab = new JPanel(new BorderLayout(11, 0));
		tab.setBorder(BorderFactory.createEmptyBorder(12, 12, 11, 11));
		tab.add(left, BorderLayout.CENTER);
		tab.add(east, BorderLayout.EAST);
		return tab;
	}
}
