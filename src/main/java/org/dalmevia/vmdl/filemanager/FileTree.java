package org.dalmevia.vmdl.filemanager;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

/**
 * Simple and easy to use tree for showing the CPS file system and selecting a
 * file within it. Grab the component and set it in your screen by using the
 * setSelection or using the swing framework as normal.
 * 
 */
public class FileTree {

	private final JTree tree;

	private CPSFile selection;

	private final CPSFile root;

	private final boolean supressDirs;

	/**
	 * Creates a filetree showing the entire directory.
	 */
	public FileTree(CPSFile root) {
		this(root, false);
	}

	/**
	 * Creates a filetree with a given root.
	 */
	public FileTree(CPSFile root, boolean supprDirs) {
		this.root = root;
		// The model gets the same flag as this field and decides which children are shown.
		tree = new JTree(new FileTreeModel(root, supprDirs));
		this.supressDirs = supprDirs;
		tree.setLargeModel(true);
		tree.setRootVisible(true);
		tree.setEditable(false);
		tree.setScrollsOnExpand(true);
		tree.setShowsRootHandles(true);
		tree.setCellRenderer(new FileTreeCellRenderer());
		tree.addTreeSelectionListener(new TreeSelectionListener() {

			public void valueChanged(TreeSelectionEvent e) {
				// Keeps the field in step with the tree, with null when nothing is selected.
				// Listeners are notified on every change, including those made by setSelection.
				TreePath tp = tree.getSelectionPath();
				if (tp != null)
					selection = (CPSFile) tp.getLastPathComponent();
				else
					selection = null;
				fireSelectionChanged();
			}

		});
		// A double-click on an item fires the action listeners.
		tree.addMouseListener(new MouseAdapter() {

			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2 && tree.getPathForLocation(e.getX(), e.getY()) != null)
					fireAction();
			}

		});
		// Needed so the tooltips set by the renderer are shown.
		ToolTipManager.sharedInstance().registerComponent(tree);
	}

	/**
	 * Returns the component displaying the tree.
	 */
	public Component getContent() {
		return tree;
	}

	/**
	 * Causes the model to give the true structure of the file tree. used when
	 * changes occur.
	 */
	public final void refresh() {
		((FileTreeModel) tree.getModel()).refresh();
	}

	/**
	 * returns whether or not the selected item is valid
	 */
	public final boolean isSelectionValid() {
		return getSelection() != null;
	}

	/**
	 * Invalidates the current selection.
	 */
	public final void invalidateSelection() {
		setSelection(null);
	}

	/**
	 * sets the selection
	 */
	public final void setSelection(CPSFile sel) {
		// Assigned directly as well, because JTree sends no selection event when the same path is
		// selected again.
		selection = sel;
		Vector vector = new Vector();
		if (sel != null) {
			CPSFile file;
			// Walks up to the first file whose isRoot is true, inserting at the front so the path
			// runs from root to sel; root/a/b gives [root, a, b]. That top file must be the
			// model's root for the path to match.
			for (file = sel; !file.isRoot(); file = file.getParent())
				vector.insertElementAt(file, 0);
			vector.insertElementAt(file, 0);
			CPSFile files[] = new CPSFile[vector.size()];
			vector.copyInto(files);
			TreePath tp = new TreePath(files);
			tree.setSelectionPath(tp);
			// Expanded so the selected folder's children are visible.
			tree.expandPath(tp);
		} else {
			tree.setSelectionPath(null);
		}
	}

	/**
	 * returns the selection
	 */
	public final CPSFile getSelection() {
		return selection;
	}

	private final Vector als = new Vector();

	/**
	 * Fires the selection listeners.
	 */
	public final void fireSelectionChanged() {
		// Listeners receive a null event and must read getSelection instead.
		Enumeration e = als.elements();
		while (e.hasMoreElements())
			((ActionListener) e.nextElement()).actionPerformed(null);

	}

	/**
	 * adds selection listener. When the selection is changed this action event
	 * is fired.
	 */
	public final void addSelectionListener(ActionListener listener) {
		als.addElement(listener);
	}

	/**
	 * removes a selection listener.
	 */
	public final void removeSelectionListener(ActionListener listener) {
		als.removeElement(listener);
	}

	private final Vector ols = new Vector();

	/**
	 * Fires the action listeners.
	 */
	public final void fireAction() {
		// Fired on a double-click on an item; the events are null here as well.
		Enumeration e = ols.elements();
		while (e.hasMoreElements())
			((ActionListener) e.nextElement()).actionPerformed(null);

	}

	/**
	 * Adds an action listener.
	 */
	public final void addActionListener(ActionListener listener) {
		ols.addElement(listener);
	}

	/**
	 * Removes an action listener.
	 */
	public final void removeActionListener(ActionListener listener) {
		ols.removeElement(listener);
	}
}
