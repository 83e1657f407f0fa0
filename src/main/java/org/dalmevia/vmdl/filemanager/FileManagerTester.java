package org.dalmevia.vmdl.filemanager;

import com.incors.plaf.alloy.AlloyLookAndFeel;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Properties;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.UIManager;

import org.dalmevia.vmdl.VMDLStarter;
import org.dalmevia.vmdl.filemanager.gui.StandardDialog;

public class FileManagerTester extends JFrame {

	public static final void main(String args[]) {
		// The look and feel is installed only when this property is present. Any failure is
		// printed and the default look and feel is kept. The frame decoration property must be set
		// before the Alloy look and feel is created.
		if (System.getProperty("java.specification.version") != null)
			try {
				Properties props = System.getProperties();
				props.put("alloy.isLookAndFeelFrameDecoration", "true");
				System.setProperties(props);
				UIManager.setLookAndFeel(new AlloyLookAndFeel());
			} catch (Exception exception) {
				exception.printStackTrace();
			}
		new FileManagerTester();
	}

	private static final String EXTENSION = ".txt";

	public FileManagerTester() {
		super("CPSFileManager tester");
		text.setEditable(true);
		text.setWrapStyleWord(true);
		text.setLineWrap(true);
		// Only .txt files are handled. setFileOpen(false) then starts the frame with Save and
		// Close disabled and an empty text area.
		manager = new CPSFileManager(this, new String[] { ".txt" });
		setFileOpen(false);
		importm.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				doImport();
			}

		});
		save.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				doSave();
			}

		});
		saveAs.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				doSaveAs();
			}

		});
		open.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				doOpen();
			}

		});
		close.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				doClose();
			}

		});
		exit.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				doQuit();
			}

		});
		export.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				doExport();
			}

		});
		// With DO_NOTHING_ON_CLOSE, closing the window runs doQuit instead of only hiding the
		// frame.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {

			public void windowClosing(WindowEvent e) {
				doQuit();
			}
		});
		JMenuBar menubar = new JMenuBar();
		JMenu file = new JMenu("File");
		file.add(open);
		file.add(save);
		file.add(saveAs);
		file.add(close);
		file.addSeparator();
		file.add(importm);
		file.add(export);
		file.addSeparator();
		file.add(exit);
		menubar.add(file);
		setJMenuBar(menubar);
		Container content = getContentPane();
		content.setLayout(new BorderLayout(12, 12));
		// The vertical scroll bar shows as needed and the horizontal one never, since lines
		// wrap. Added without a constraint, the pane fills the center.
		content.add(new JScrollPane(text, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER));
		content.add(path, "North");
		setSize(new Dimension(400, 300));
		// The size is set first so that centering uses the final frame size.
		StandardDialog.center(this, null);
		setResizable(true);
		setVisible(true);
	}

	public final void doOpen() {
		File file = manager.open();
		if (file != null) {
			// The path label reads manager.getOpenFile(), so this runs only after open returned a
			// file. A file chosen outside the repository is shown but not open.
			setFileOpen(manager.isFileOpen());
			open(file);
		}
	}

	public final void doClose() {
		manager.close();
		setFileOpen(false);
	}

	public final void doSave() {
		// Writes to the file the manager chooses; the menu state is left unchanged.
		File file = manager.save();
		if (file != null)
			save(file);
	}

	public final void doSaveAs() {
		File file = manager.saveAs(".txt", "FileManagerTester");
		if (file != null) {
			setFileOpen(true);
			save(file);
		}
	}

	public final void doExport() {
		// Export writes the current text without changing which file is open.
		File file = manager.exportFile("Export Text", ".txt", "Text File");
		if (file != null)
			save(file);
	}

	public final void doImport() {
		// Import replaces the text but leaves the open file and the Save state as they were.
		File file = manager.importFile("Import Text", ".txt", "Text File");
		if (file != null)
			open(file);
	}

	public final void doQuit() {
		// The manager is disposed before the frame, and the reload runs last. Started on its own,
		// without VMDLStarter's manager, the tester exits instead.
		manager.dispose();
		dispose();
		if (VMDLStarter.manager != null)
			VMDLStarter.reload();
		else
			System.exit(0);
	}

	protected final void setFileOpen(boolean flag) {
		if (flag) {
			close.setEnabled(true);
			// A locked open file can be viewed, but Save stays disabled; Save As remains
			// available.
			if (manager.isOpenFileLocked())
				save.setEnabled(false);
			else
				save.setEnabled(true);
			path.setText((new StringBuffer("Current File:")).append(
					manager.getOpenFile().getAbsolutePath()).toString());
		} else {
			// Closing clears the text, so unsaved edits are discarded.
			close.setEnabled(false);
			save.setEnabled(false);
			text.setText("");
			path.setText("Current File:NONE");
		}
	}

	protected void open(File file) {
		try {
			FileReader reader = new FileReader(file);
			try {
				// The buffer is sized from the file length in bytes, which is at least the number
				// of characters; reads go on to the end and only the characters read are shown.
				// The reader is closed even when reading fails.
				char cbuf[] = new char[(int) file.length()];
				int n = 0;
				for (int r; n < cbuf.length && (r = reader.read(cbuf, n, cbuf.length - n)) != -1; n += r);
				text.setText(new String(cbuf, 0, n));
			} finally {
				reader.close();
			}
		} catch (IOException exception) {
			// Read and write failures are reported through the manager and never thrown to the
			// menu handler.
			manager.ioError("data could not be read.", exception);
		}
	}

	protected void save(File file) {
		try {
			FileWriter writer = new FileWriter(file);
			try {
				writer.write(text.getText().toCharArray());
			} finally {
				writer.close();
			}
		} catch (IOException exception) {
			manager.ioError("data could not be written.", exception);
		}
	}

	private final JMenuItem save = new JMenuItem("Save");

	private final JMenuItem saveAs = new JMenuItem("Save As");

	private final JMenuItem open = new JMenuItem("Open");

	private final JMenuItem close = new JMenuItem("Close");

	private final JMenuItem export = new JMenuItem("Export");

	private final JMenuItem importm = new JMenuItem("Import");

	private final JMenuItem exit = new JMenuItem("Exit");

	private final JLabel path = new JLabel();

	private final JTextArea text = new JTextArea();

	private final CPSFileManager manager;

}
