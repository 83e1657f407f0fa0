/*
 * Builds the editor window for a TextEdit. The window holds a toolbar, File and Edit menus, a
 * scrolling TextEditComponent and a status label showing the caret's line and column. Most actions
 * forward to the TextEdit owner or to the text component, and Find and Replace open tabs of one
 * FindDialog made per window. setText loads content and turns on the undo/redo button refresh, and
 * finish hides and disposes both the dialog and the frame.
 */
package org.dalmevia.vmdl.textedit;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.Document;

public final class TextEditGUI extends JFrame 
{
	final TextEdit edit;
	boolean updateUndos = false;
	final FindDialog findDialog;
	private JLabel info;

	public TextEditGUI (TextEdit edit)
	{
		super();
		setIconImage(TEAction.loadImageIcon("textedit").getImage());
		setResizable(true);
		// Closing the window does nothing by itself; the listener hands the request to
		// edit.exit(), the same path the Quit action takes.
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				edit.exit();
			}
		});
		this.edit = edit;
		
		createGUI();
		setSize(400, 450);
		Dimension screen = getToolkit().getScreenSize();
		// Centres the 400 by 450 window by taking half of each size, 200 and 225, from the screen
		// centre; a 1920 by 1080 screen puts it at 760, 315.
		setLocation(screen.width / 2 - 200, screen.height / 2 - 225);
		
		// The find and replace actions read findDialog only when run, by which time it is set
		// here.
		findDialog = new FindDialog(this);
		setVisible(true);
		text.requestDefaultFocus();
		text.requestFocus();
		text.setCaretPosition(0);
	}	

	public long getChangeCount()
	{
		return text.getChangeCount();
	}

	private final void createGUI()
	{
		JMenuBar menuBar = new JMenuBar();

		JToolBar toolBar = new JToolBar(JToolBar.HORIZONTAL);
		// The same Action objects go into both the toolbar and the menus, so disabling one, as
		// setText does with save, greys out both entries.
		toolBar.add(open);
		toolBar.add(save);
		toolBar.add(saveAs);
		toolBar.addSeparator();
		toolBar.add(undo);
		toolBar.add(redo);
		toolBar.addSeparator();
		toolBar.add(cut);
		toolBar.add(copy);
		toolBar.add(paste);

		JMenu fileMenu = new JMenu("File");
		fileMenu.add(open);
		fileMenu.add(save);
		fileMenu.add(saveAs);
		fileMenu.add(close);
		fileMenu.addSeparator();
		fileMenu.add(exportFile);
		fileMenu.add(importFile);
		fileMenu.addSeparator();
		fileMenu.add(quit);
		JMenu editMenu = new JMenu("Edit");
		editMenu.add(undo);
		editMenu.add(redo);
		editMenu.addSeparator();
		editMenu.add(cut);
		editMenu.add(copy);
		editMenu.add(paste);
		editMenu.addSeparator();
		editMenu.add(clear);
		editMenu.add(selectAll);
		
		editMenu.addSeparator();
		editMenu.add(find);
		editMenu.add(replace);

		menuBar.add(fileMenu);
		menuBar.add(editMenu);
		setJMenuBar(menuBar);

		Container contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout(0, 0));
		contentPane.add(toolBar, BorderLayout.NORTH);
		contentPane.add(new JScrollPane(text, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED));
		info = new JLabel("Line 1 column 1");
		info.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
		contentPane.add(info, BorderLayout.SOUTH);
		text.addCaretListener(new CaretListener()
		{
			public void caretUpdate(CaretEvent e)
			{
				try
				{
					int pos = text.getCaretPosition();
					int line = text.getLineOfOffset(pos);
					info.setText("Line " + (line + 1) + " column " + (pos - text.getLineStartOffset(line) + 1));
				}
				catch (BadLocationException ex)
				{
					// A bad offset only prints a stack trace and leaves the label as it was.
					ex.printStackTrace();
				}
			}
		});
	}

	/**
	 * With backward set, the selection is anchored at j and the caret ends at i; otherwise select(i,
	 * j) leaves the caret at j.
	 */
	public void setSelection(int i, int j, boolean backward)
	{
		if (backward)
		{
			text.setCaretPosition(j);
			text.moveCaretPosition(i);
		}
		else
		{
			text.select(i, j);
		}
	}

	/**
	 * Shows content under title; locked true disables Save.
	 */
	public void setText(String title, String content, boolean locked)
	{
		setTitle(title);
		save.setEnabled(!locked);
		pasteText(content);
		// The content is replaced first and the history cleared after it; only then is updateUndos
		// switched on, and the call sets the undo and redo buttons from the component's current
		// state.
		text.clearHistory();
		updateUndos = true;
		text.updateUndos();
	}

	public void pasteText(String s)
	{
		text.setText(s);
	}

	public String getText()
	{
		return text.getText();
	}

	/**
	 * Hides the frame and disposes the find dialog before the frame itself.
	 */
	public void finish()
	{
		setVisible(false);
		findDialog.dispose();
		dispose();
	}

	public final JTextArea getTextPane()
	{
		return text;
	}

	public final Document getDocument()
	{
		return text.getDocument();
	}

	/**
	 * Declared before copy, cut and paste, whose initializers call text.getAction, so it exists by
	 * then. The undo and redo fields come later and are still null while this initializer runs;
	 * the override touches them only once updateUndos is true, which first happens in setText.
	 */
	final TextEditComponent text = new TextEditComponent()
	{
		public void updateUndos()
		{
			if (updateUndos)
			{
				undo.setEnabled(text.canUndo());
				redo.setEnabled(text.canRedo());
			}
		}
	};

	private final Action 
		save = new TEAction("Save")
		{
			public void go()
			{
				edit.save();
			}
		},
		saveAs = new TEAction("Save As")
		{
			public void go()
			{
				edit.saveAs();
			}
		},
		open = new TEAction("Open")
		{
			public void go()
			{
				edit.open();
			}
		},
		close = new TEAction("Close")
		{
			public void go()
			{
				edit.close();
			}
		},
		exportFile = new TEAction("Export")
		{
			public void go()
			{
				edit.exportFile();
			}
		},
		importFile = new TEAction("Import")
		{
			public void go()
			{
				edit.importFile();
			}
		},
		quit = new TEAction("Quit")
		{
			public void go()
			{
				edit.exit();
			}
		},
		find = new TEAction("Find")
		{
			public void go()
			{
				findDialog.setSelectedTab(0);
			}
		},
		replace = new TEAction("Replace")
		{
			public void go()
			{
				findDialog.setSelectedTab(1);
			}
		};

	/**
	 * Shows the wait cursor over the frame until stopWait puts back the default one.
	 */
	public final void startWait()
	{
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	}

	public final void stopWait()
	{
		setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	}

	/**
	 * Wraps the text area's own editor-kit actions with TEAction.fixAction under the given labels;
	 * this relies on text being initialized above.
	 */
	private final Action 
		copy = TEAction.fixAction(text.getAction(DefaultEditorKit.copyAction), "Copy"),
		cut = TEAction.fixAction(text.getAction(DefaultEditorKit.cutAction), "Cut"),
		paste = TEAction.fixAction(text.getAction(DefaultEditorKit.pasteAction), "Paste"),
		clear = new TEAction("Clear") {
			public void go()
			{
				text.clear();
			}
		};

	final Action 
		undo = new TEAction("Undo")
		{
			public void go()
			{
				text.undo();
			}
		},
		redo = new TEAction("Redo")
		{
			public void go()
			{
				text.redo();
			}
		};

	private final Action selectAll = new TEAction("Select All")
	{
		public void go()
		{
			// Focus goes back to the text area before everything in it is selected.
			text.requestFocus();
			text.selectAll();
		}
	};
}
