/*
 * Presents a CPSFile hierarchy to a Swing tree as a read-only model. Each child query asks the
 * parent for getChildren(supdirs) anew, so counts, children and indices follow whatever that array
 * holds at the moment, and a node is a leaf exactly when it is not a directory. refresh tells
 * every registered listener that the whole structure under the root changed, so views rebuild
 * after files change.
 */
package org.dalmevia.vmdl.filemanager;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

@SuppressWarnings("all")
class FileTreeModel implements TreeModel {

	private Vector treeModelListeners = new Vector();

	private CPSFile root;

	private final boolean supdirs;

	public FileTreeModel(CPSFile root, boolean supprdirs) {
		this.root = root;
		supdirs = supprdirs;
	}

	public void addTreeModelListener(TreeModelListener treemodellistener) {
		treeModelListeners.addElement(treemodellistener);
	}

	public void removeTreeModelListener(TreeModelListener treemodellistener) {
		treeModelListeners.removeElement(treemodellistener);
	}

	public Object getChild(Object parent, int i) {
		return ((CPSFile) parent).getChildren(supdirs)[i];
	}

	public int getChildCount(Object parent) {
		return ((CPSFile) parent).getChildren(supdirs).length;
	}

	public int getIndexOfChild(Object parent, Object child) {
		CPSFile file = (CPSFile) child;
		CPSFile children[] = ((CPSFile) parent).getChildren(supdirs);
		for (int i = 0; i < children.length; i++)
			if (children[i].equals(file))
				return i;

		// Returns -1 when no child of the parent equals the given node.
		return -1;
	}

	public Object getRoot() {
		return root;
	}

	public boolean isLeaf(Object node) {
		CPSFile file = (CPSFile) node;
		return !file.isDirectory();
	}

	public void valueForPathChanged(TreePath treepath, Object value) {
		// Any attempt to edit a node fails with an IllegalAccessError instead of changing the
		// file.
		throw new IllegalAccessError("this kind of model is not editable");
	}

	public void refresh() {
		Enumeration listeners = treeModelListeners.elements();
		TreeModelEvent event = new TreeModelEvent(this, new TreePath(root));
		while (listeners.hasMoreElements())
			((TreeModelListener) listeners.nextElement())
					.treeStructureChanged(event);
	}

}
