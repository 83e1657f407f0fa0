package org.dalmevia.vmdl.filemanager;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.dalmevia.vmdl.filemanager.gui.GUIUtilities;
import org.dalmevia.vmdl.filemanager.gui.LinkButton;
import org.dalmevia.vmdl.filemanager.gui.StandardDialog;

/**
 * prompts for a folder.
 * 
 */
public class FolderPrompt extends StandardDialog {

	/**
	 * sets the selection in the dialog prompt
	 */
	public void setSelection(CPSFile file) {
		tree.setSelection(file);
		// Fired explicitly so listeners run even when the path was already selected and JTree
		// sends no event. Otherwise they may be called twice.
		tree.fireSelectionChanged();
	}

	/**
	 * returns whether or not the selection is valid
	 */
	public boolean isSelectionValid() {
		return tree.isSelectionValid() && getSelection() != null;
	}

	/**
	 * returns the selection objects.
	 */
	public CPSFile getSelection() {
		return tree.getSelection();
	}

	private FileTree tree;

	/**
	 * Creates a dialog for getting the folder selected.
	 */
	public FolderPrompt(Frame owner, String title, final CPSFile root) {
		this(owner, null, title, root);
	}

	/**
	 * Creates a dialog for getting the folder selected.
	 */
	public FolderPrompt(final Frame owner, Component cent, String title,
			final CPSFile root) {
		super(owner, title, true, cent);
		tree = new FileTree(root, true);
		JPanel panel = new JPanel();
		// BoxLayout.Y_AXIS places the header above the tree.
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		JLabel pick = new JLabel("Select a Group:");
		GUIUtilities.bolden(pick);
		LinkButton create = new LinkButton("New Group", GUIUtilities
				.loadImage("new_folder"));
		create.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				// The new group goes under the selected one, or under root when nothing is
				// selected.
				CPSFile created = FileDescriptionPrompt.createFolder(
						owner,
						FolderPrompt.this,
						root,
						(isSelectionValid() ? getSelection() : root));
				if (created != null) {
					// Refreshed before selecting, so the new node exists in the model when its
					// path is set.
					root.refresh();
					tree.refresh();
					tree.setSelection(created);
				}
			}

		});
		// 4 is SwingConstants.RIGHT.
		create.setHorizontalAlignment(4);
		Container header = Box.createHorizontalBox();
		header.add(pick);
		header.add(Box.createHorizontalStrut(12));
		header.add(Box.createHorizontalGlue());
		header.add(create);
		header.add(Box.createRigidArea(new Dimension(0, 0)));
		panel.add(header);
		panel.add(Box.createRigidArea(new Dimension(3, 3)));
		// 20 and 30 show both scroll bars only as needed.
		panel.add(new JScrollPane(tree.getContent(), 20, 30));
		panel.setBorder(BorderFactory.createEmptyBorder(6, 6, 5, 5));
		panel.setPreferredSize(new Dimension(250, 200));
		setSepVis(false);
		setControls(panel);
		// An action from the tree confirms the dialog the same way as pressing OK.
		tree.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				ok();
			}

		});
	}

	/**
	 * when the cancel is pressed some processing can be done here.
	 */
	protected void notifyCancel() {
		// Cleared so that getSelection returns null after a cancel.
		tree.invalidateSelection();
	}

	/**
	 * when the ok is pressed some processing can be done here.
	 */
	protected void notifyOk() {
	}

	/**
	 * Returns true if an unlocked group is selected, otherwise shows an error.
	 */
	protected boolean isOk() {
		// Checked in this order so readDescription is only called on a non-null selection.
		if (!tree.isSelectionValid()) {
			JOptionPane.showMessageDialog(this,
					"You must select a group or cancel", "Error",
					JOptionPane.ERROR_MESSAGE);
			return false;
		}
		if (tree.getSelection().readDescription().isLocked()) {
			JOptionPane.showMessageDialog(this,
					"You cannot select a locked group", "Error",
					JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return true;
	}
}
