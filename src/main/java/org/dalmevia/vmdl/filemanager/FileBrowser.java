/*
 * A modal dialog for browsing a tree of CPSFile entries, with a FileTree on the left and a
 * DescriptionPreview on the right kept on the same selection. Action commands from the preview's
 * open listener drive the file operations: open, change, create, recieve, send, move, copy, edit
 * and delete. Back and forward history lives in two stacks plus the last visited entry. add()
 * updates them when the tree selection changes, and the block flag suppresses that while the
 * history buttons replay an entry. prompt() shows the dialog and, once it is hidden, returns the
 * selection field, which the Close button and window closing clear.
 */
package org.dalmevia.vmdl.filemanager;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.util.Stack;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;

import org.dalmevia.vmdl.VMDLStarter;
import org.dalmevia.vmdl.filemanager.gui.GUIUtilities;
import org.dalmevia.vmdl.filemanager.gui.StandardDialog;

public class FileBrowser
	extends JDialog implements CPSConstants
{
	/**
	 * Tracks whether the tree pane is open: the preview's resize listener sets it from the divider
	 * position, and its own action moves the divider between 0 and 200 pixels.
	 */
	final JToggleButton files;
	private final JButton next;
	private final JButton back;
	private final JButton close;
	private final JButton home;
	private final JButton refresh;
	private final FileTree tree;
	private final DescriptionPreview preview;
	/**
	 * pastL holds the entries Back returns to, newest on top, and nextL holds those for Forward;
	 * both are raw stacks of CPSFile that are cast on pop.
	 */
	private final Stack pastL = new Stack();
	private final Stack nextL = new Stack();
	private final CPSFile root;
	final JSplitPane split;
	private final Frame parent;
	private static final Icon loadImage(String s)
	{
		return GUIUtilities.loadImage(s);
	}

	/**
	 * Set to true when the accepted open command was "change" rather than "open", so callers can
	 * tell the two apart after prompt returns.
	 */
	private boolean edit = false;
	public boolean isEdit()
	{
		return edit;
	}

	/**
	 * The value prompt() returns; open actions set it before hiding the dialog, and closing clears
	 * it.
	 */
	CPSFile selection;
	public FileBrowser(Frame parent, CPSFile root, CPSFile highlight)
	{
		super(parent, "Open File", true);
		this.root = root;
		this.parent = parent;

		files = new JToggleButton("Index", loadImage("folders"), false);

		next = new JButton("Forward", loadImage("forward"));
		next.setHorizontalTextPosition(SwingConstants.LEADING);

		back = new JButton("Back", loadImage("back"));

		close = new JButton("Close", loadImage("close"));

		home = new JButton("Home", loadImage("home"));
		refresh = new JButton("Refresh", loadImage("refresh"));
		// Both stacks are still empty here, so both history buttons start disabled.
		historyChanged();
		// last must be non-null before any tree selection reaches add(), which calls last.equals.
		last = root;
		preview = new DescriptionPreview(root, highlight);
		tree = new FileTree(root);

		split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, false,
				   new JScrollPane(tree.getContent(),
						   JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
						   JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED),
				   preview.getContent());

		split.setOneTouchExpandable(false);
		split.setBorder(BorderFactory.createEmptyBorder(
			6, 6, 5, 5));
		split.resetToPreferredSizes();
		// Starting with the divider at 0 collapses the tree pane, which matches the toggle's
		// initial unselected state.
		split.setDividerLocation(0.0);

		preview.getContent().addComponentListener(
			new ComponentAdapter()
		{
			public void componentResized(ComponentEvent ce)
			{
				// The tree counts as shown when the divider sits farther from the left edge than
				// the divider's own width, so a divider at 200 selects the toggle and one at 0
				// deselects it.
				boolean b = split.getDividerLocation() > split.getDividerSize();
				if (files.isSelected() != b)
					files.setSelected(b);
			}
		});

		files.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				if (!files.isSelected())
					split.setDividerLocation(0.0);
				else
					split.setDividerLocation(200);
			}
		});

		tree.addSelectionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				// A null tree selection falls back to root, so the preview always gets an entry
				// before add() records it in history.
				if (tree.getSelection() == null)
					tree.setSelection(root);
				preview.setSelection(tree.getSelection());

				add();
			}
		});

		preview.addSelectionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				tree.setSelection(preview.getSelection());
			}
		});

		next.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				// block keeps add() from treating the selections below as new navigation, which
				// would push onto pastL and clear nextL. Forward is enabled only while nextL has
				// entries, so this pop has something to take.
				block = true;
				CPSFile cf = (CPSFile)nextL.pop();
				pastL.push(last);
				last = cf;
				preview.setSelection(cf);
				tree.setSelection(cf);
				block = false;
				historyChanged();
			}
		});

		back.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				// Mirror of Forward: with pastL [A, B] and last C, Back leaves last B, pastL [A]
				// and nextL [C].
				block = true;
				CPSFile cf = (CPSFile)pastL.pop();
				nextL.push(last);
				last = cf;
				preview.setSelection(cf);
				tree.setSelection(cf);
				block = false;
				historyChanged();
			}
		});

		home.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				// Home does nothing when the preview already shows the root.
				if (preview.getSelection().isRoot())
					return;
				tree.setSelection(root);
				preview.setSelection(root);
			}
		});

		refresh.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				// This local shadows the field, so Refresh never changes what prompt() returns;
				// the entry's own data is refreshed before the tree is rebuilt and reselected.
				CPSFile selection = tree.getSelection();
				if (selection == null)
					selection = root;
				selection.refresh();
				tree.refresh();
				tree.setSelection(selection);
				preview.setSelection(selection);
			}
		});

		close.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				selection = null;
				FileBrowser.this.setVisible(false);
			}
		});

		addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent ae)
			{
				selection = null;
			}
		});

		preview.addOpenListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				// selection is taken from the preview before dispatch, so every branch acts on the
				// previewed entry, and prompt returns it if the dialog gets hidden.
				String act = ae.getActionCommand();
				selection = preview.getSelection();
				tree.setSelection(selection);

				FileDescription desc = selection.readDescription();

				if (act.equals("open") || act.equals("change"))
				{
					edit = act.equals("change");
					// For .ref entries, the serial of each entry from this one up to, but not
					// including, root is pushed, leaf first. For root > A(5) > B(7) > ref(9), the
					// pushes are 9, 7, 5, and popping yields 5, 7, 9, one per level going down.
					// After derefrence succeeds, the entry is re-resolved from root by matching
					// those serials against current children.
					if (selection.getExtension().endsWith(".ref")) {
						CPSFile cf = selection;
						Stack s = new Stack();
						while (!cf.isRoot()) {
							s.addElement(new Long(cf.readDescription().getSerial()));
							cf = cf.getParent();
						}
						if (RefrenceManager.derefrence(selection, root, parent, FileBrowser.this) != null) {
							try {
								cf = root;
								while (!s.isEmpty()) {
									CPSFile[] c = cf.getChildren();
									boolean found = false;
									long ser = ((Long)s.pop()).longValue();
									for (int i = 0; i < c.length; i++) {
										if (c[i].readDescription().getSerial() == ser) {
											found = true;
											cf = c[i];
											break;
										}
									}
									// A serial missing at any level ends in ioError, and the
									// dialog stays open with selection still set to the .ref
									// entry; a null derefrence result likewise leaves the dialog
									// open.
									if (!found) {
										throw new IOException("coudl not find child " + ser);
									}
								}
								selection = cf;
								FileBrowser.this.setVisible(false);
							} catch (IOException ioe) {
								CPSFileManager.ioError("Could not find file, archive may be corrupt.",
									ioe, FileBrowser.this);
							}
						}
					} else {
						// Hiding the modal dialog lets prompt() return the chosen entry.
						FileBrowser.this.setVisible(false);
						return;
					}
				}
				else if (act.equals("create"))
				{
					// No group is created inside a locked group. Otherwise the new folder is
					// selected if one was made, and the old selection is kept if not.
					if (desc.isLocked())
					{
						JOptionPane.showMessageDialog(FileBrowser.this,
									      "A new group cannot be created within this\n" +
									      "group because its contents are locked.",
									      "Error",
									      JOptionPane.ERROR_MESSAGE);
						return;
					}

					CPSFile nFile = FileDescriptionPrompt.createFolder(
						parent, FileBrowser.this, root, selection);
					// Root is refreshed before the tree so cached children are reloaded and the
					// new folder appears.
					root.refresh();
					tree.refresh();
					tree.setSelection((nFile != null) ? nFile : selection);
				}
				else if (act.equals("recieve"))
				{
					// Imports a .cps archive into the selected group and stores CPSArchive.read's
					// result in selection. On IOException the previewed entry stays selected, and
					// a null result only skips reselecting the tree.
					File file = CPSFileManager.importFile
						("Select File To Recieve From",
						 new String[]{".cps"},
						 new String[]{"CPS File Archive"},
						 CPSFileManager.getDefaultExternal(),
						 parent);
					if (file == null)
						return;

					try
					{
						selection = CPSArchive.read(file, selection, parent, FileBrowser.this);
					}
					catch (IOException ioe)
					{
						CPSFileManager.ioError("Could not read archive",ioe,
							FileBrowser.this);
					}

					tree.refresh();
					if (selection != null)
					{
						tree.setSelection(selection);
					}
				}
				else if (act.equals("send"))
				{
					send();
				}
				else if (act.equals("move") || act.equals("copy"))
				{
					boolean cop = act.equals("copy");

					// Moving is refused for the root and for entries whose description is locked;
					// copying is allowed for both.
					if (selection.isRoot() && !cop)
					{
						JOptionPane.showMessageDialog(FileBrowser.this,
									      "The root group cannot be moved",
									      "Error",
									      JOptionPane.ERROR_MESSAGE);
						return;
					}
					else if (desc.isDescriptionLocked() && !cop)
					{
						JOptionPane.showMessageDialog(FileBrowser.this,
									      "This file cannot be moved because\n" +
									      "its description is locked.",
									      "Error",
									      JOptionPane.ERROR_MESSAGE);
						return;
					}

					FolderPrompt destPrompt = new FolderPrompt(parent, FileBrowser.this,
										   (cop ? "Copy" : "Move") + " to Group", root);
					destPrompt.setSelection(selection.getParent());
					destPrompt.prompt();

					if (destPrompt.isSelectionValid())
					{
						// Moving an entry into its current parent only refreshes the view.
						if (!cop && destPrompt.getSelection().equals(selection.getParent()))
						{
							tree.refresh();
							tree.setSelection(selection);
							return;
						}
						CPSFile nFile = selection;

						CPSFile target = destPrompt.getSelection();
						// Walks up from the destination towards root. Reaching the selection means
						// the destination lies inside the moved group: moving A into A/B checks B,
						// then A, and is refused. Copies leave the loop at once.
						while (true)
						{
							if (target.isRoot() || cop)
								break;
							else if (target.equals(selection))
							{
								JOptionPane.showMessageDialog
									(FileBrowser.this,
									 "Cannot a move group within itself",
									 "Error",
									 JOptionPane.ERROR_MESSAGE);
								tree.refresh();
								tree.setSelection(selection);
								return;
							}
							target = target.getParent();
						}

						FileDescription description;

						// A copy receives a copied description, while a move passes the entry's
						// own.
						if (cop)
							description = selection.readDescription().copy();
						else
							description = selection.readDescription();

						// A false result from checkConflict cancels the operation and restores the
						// previous tree selection.
						if (!FileDescriptionPrompt.checkConflict(description,
									 destPrompt.getSelection(), FileBrowser.this))
						{
							tree.refresh();
							tree.setSelection(selection);
							return;
						}

						try
						{
							System.out.println(description.getName());
							// If copy or move throws, nFile still holds the source, so the tree
							// reselects it.
							if (cop)
								nFile = selection.copy(
									destPrompt.getSelection(),
									description);
							else
								nFile = selection.move(
									destPrompt.getSelection(),
									description);
						}
						catch (IOException io)
						{
							CPSFileManager.ioError("could not copy data",io,FileBrowser.this);
						}

						tree.refresh();
						tree.setSelection(nFile);

						// After a move or copy the Back history is emptied, while nextL is left as
						// it is.
						pastL.removeAllElements();
						historyChanged();
					}
					else
					{
						tree.refresh();
						tree.setSelection(selection);
					}
				}
				else if (act.equals("edit"))
				{
					FileDescriptionPrompt description = new FileDescriptionPrompt
						(parent, FileBrowser.this, "Edit Description", root, selection);

					// The description is re-read and modify() is called on it before it goes to
					// the prompt. The save location is the entry's parent, or root for the root
					// entry itself.
					desc = selection.readDescription();
					desc.modify();
					description.setDescription(desc);

					if (!selection.isRoot())
						description.setSaveLocation(selection.getParent());
					else
						description.setSaveLocation(root);

					description.promptEdit();

					// The description is written only when the prompt reports a valid result; the
					// tree is reloaded either way.
					if (description.isSelectionValid())
					{

						try
						{
							selection.writeDescription(description.getDescription());
						}
						catch (IOException ioe)
						{
							CPSFileManager.ioError("Could not write description.",
								ioe, FileBrowser.this);
						}
					}

					root.refresh();
					tree.refresh();
					tree.setSelection(selection);
				}
				else if (act.equals("delete"))
				{
					if (selection.isRoot())
					{
						JOptionPane.showMessageDialog
							(FileBrowser.this, "The root group cannot be deleted",
							 "Error",
							 JOptionPane.ERROR_MESSAGE);
						return;
					}
					else if (desc.isDescriptionLocked())
					{
						JOptionPane.showMessageDialog(FileBrowser.this,
									      "This file cannot be deleted because\n" +
									      "its description is locked", "Error",
									      JOptionPane.ERROR_MESSAGE);
						return;
					}

					// The name is passed through DescriptionPreview.clean before it appears in the
					// confirmation text.
					int r = JOptionPane.showConfirmDialog(FileBrowser.this,
									      "Are you sure you would like to\n" +
									      "permanently delete '" + DescriptionPreview.clean(
										      selection.readDescription().getName()) + "'?",
									      "Delete File",
									      JOptionPane.YES_NO_OPTION,
									      JOptionPane.WARNING_MESSAGE);
					if (r == JOptionPane.YES_OPTION)
					{
						// The parent is captured before delete so it can be selected afterwards.
						CPSFile nFile = selection.getParent();
						selection.delete();
						// delete refreshes only the parent it holds, which after a copy or move is
						// not the one the tree shows, so the whole cache is dropped as they do.
						root.refresh();

						tree.refresh();
						tree.setSelection(nFile);

						pastL.removeAllElements();
						historyChanged();

					}
				}
			}
		});

		Container content = getContentPane();

		// Toolbar order is Back, Forward, Home, Index, Refresh, Close, with 2-pixel gaps inside a
		// group and 5-pixel gaps between groups.
		JPanel butts = new JPanel();
		butts.setLayout(new BoxLayout(butts, BoxLayout.X_AXIS));
		butts.add(back);
		butts.add(Box.createRigidArea(new Dimension(2,2)));
		butts.add(next);

		butts.add(Box.createRigidArea(new Dimension(5,5)));

		butts.add(home);
		butts.add(Box.createRigidArea(new Dimension(2,2)));
		butts.add(files);

		butts.add(Box.createRigidArea(new Dimension(5,5)));

		butts.add(refresh);

		butts.add(Box.createRigidArea(new Dimension(5,5)));

		butts.add(close);

		butts.setBorder(BorderFactory.createEmptyBorder(
			6, 6, 5, 5));
		content.setLayout(new BorderLayout(0,0));
		content.add(butts, BorderLayout.NORTH);
		content.add(split, BorderLayout.CENTER);

		// The size is set before centering so the centering uses the final 600x450 dimensions.
		setSize(600, 450);
		StandardDialog.center(this, parent);

		JMenuBar mbar = new JMenuBar();
		setJMenuBar(mbar);

		JMenu file = new JMenu("File");
		mbar.add(file);

		// A .cps archive is imported under root and selected. Any other accepted file is stored in
		// override and the dialog is hidden, so the caller reads it through getOverride.
		JMenuItem open = new JMenuItem("Open");
		open.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				File file = CPSFileManager.importFile("Select File To Open",
					new String[]{".cps", ".smv", ".smd", ".umd", ".umv"},
					new String[]{"CPS File Archive", "SMD Movie",
						"SMD Configuration", "Universal Configuration",
						"Universal Movie"},
					CPSFileManager.getDefaultExternal(), parent);
				if (file == null)
					return;

				if (file.getName().endsWith(".cps")) {
					try
					{
						selection = CPSArchive.read(file, root, parent, FileBrowser.this);
					}
					catch (IOException ioe)
					{
						CPSFileManager.ioError("Could not read archive",ioe,
							FileBrowser.this);
					}

					tree.refresh();
					tree.setSelection(selection);
				} else {
					override = file;
					setVisible(false);
				}
			}
		});

		JMenuItem exit = new JMenuItem("Exit");
		exit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				System.exit(0);
			}
		});

		// This local shadows the close field, hence FileBrowser.this.close. doClick reuses the
		// toolbar button so both paths clear the selection the same way.
		JMenuItem close = new JMenuItem("Close");
		close.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				FileBrowser.this.close.doClick();
			}
		});

		file.add(open);
		file.add(close);
		file.addSeparator();
		file.add(exit);

		// The initial highlight is applied only after all listeners are attached, so it goes
		// through the normal selection handling.
		tree.setSelection(highlight);
	}

	private File override = null;
	public File getOverride() {
		return override;
	}
	/**
	  * Shows the dialog for prompting and returns the selection when it's
	  * finished.
	  */
	public CPSFile prompt()
	{
		// Both results are reset before showing. setVisible(true) on this modal dialog blocks
		// until the dialog is hidden, then doneLoading runs and the selection is returned.
		selection = null;
		override = null;
		setVisible(true);
		VMDLStarter.doneLoading();
		return selection;
	}

	// history functions
	private CPSFile last;
	private boolean block;
	/**
	 * Each button is enabled only when its stack has entries, which keeps the Back and Forward
	 * listeners from popping an empty stack.
	 */
	private final void historyChanged()
	{
		back.setEnabled(!pastL.isEmpty());
		next.setEnabled(!nextL.isEmpty());
	}

	/**
	 * Warns the user, asks for an export path, and returns if none is chosen; on a write failure
	 * the target file is deleted before the error is shown.
	 */
	private final void send()
	{
		JOptionPane.showMessageDialog(this,
					      "You have selected to send '" + DescriptionPreview.clean(
						      selection.readDescription().getName()) + "' to a file." + "\n" +
					      "You will be prompted for the file to save to." + "\n" +
					      "You can then send this file to another computer." + "\n" +
					      "Open it by starting VMDL and clicking \"Recieve.\"" + "\n" +
					      "Do not try to double click the file.",
					      "Send File(s)",
					      JOptionPane.WARNING_MESSAGE);

		File file = CPSFileManager.exportFile
			("Select File To Send To",
			 new String[]{".cps"},
			 new String[]{"CPS File Archive"},
			 CPSFileManager.getDefaultExternal(),
			 parent);
		if (file == null)
			return;

		try
		{
			CPSArchive.write(selection, file, parent, FileBrowser.this);
		}
		catch (IOException ioe)
		{
			file.delete();
			CPSFileManager.ioError("Could not write file",ioe, FileBrowser.this);
		}
	}

	/**
	 * Records tree navigation unless block is set or the selection equals last. With last A and
	 * selection B, A is pushed onto pastL, nextL is emptied and last becomes B.
	 */
	private final void add()
	{
		if (block)
			return;
		if (last.equals(tree.getSelection()))
			return;

		pastL.push(last);
		nextL.removeAllElements();
		last = tree.getSelection();
		historyChanged();
	}
}
