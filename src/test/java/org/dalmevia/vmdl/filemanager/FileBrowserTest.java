/*
 * Drives the Open File browser of CPSFileManager end to end. Most tests show it on the event
 * thread through browse and answer it, and every dialog it opens, in order, with title and Action
 * pairs run by TestSupport. The helpers select tree items by description name and follow preview
 * links such as xopen, xcopy, xmove, xdelete, xedit and xcreate, then repo rereads the repository
 * to check the result on disk. Each test starts from a fresh temporary root holding Examples/Notes
 * with the text n.
 */
package org.dalmevia.vmdl.filemanager;

import static org.dalmevia.vmdl.SwingTests.find;
import static org.dalmevia.vmdl.filemanager.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The "Open File" browser: its buttons, the preview's links and the dialogs they open. */
class FileBrowserTest {
	/**
	 * Passed both to the manager and to repo's createRoot, so the tree rebuilt for checks lists
	 * the same kinds of files as the browser.
	 */
	static final String[] EXT = {".smv", ".smd", ".umd", ".umv"};

	@TempDir
	File tmp;

	CPSFileManager manager;

	@BeforeEach
	void repository() throws Exception {
		file(group(root(tmp), "Examples"), "Notes", "n");
		// Setup itself creates only Examples, so the My Files group the tests rely on comes from
		// constructing the manager with this name.
		manager = new CPSFileManager(tmp, EXT, "My Files", null);
	}

	@AfterEach
	void clear() {
		// Only the CD folder test sets this property; clearing it keeps later tests from looking
		// in that folder.
		System.clearProperty(RefrenceManagerTest.CDROOTS);
	}

	/** Shows the browser as the programs do, answering it and the dialogs it opens with steps. */
	File browse(Object... steps) throws Throwable {
		// The answer thread starts first because open blocks on the modal browser until a step
		// closes it; closing without opening makes open return null, as the history test expects.
		TestSupport answers = answer(steps);
		File f = edt(() -> manager.open());
		answers.finish();
		return f;
	}

	/** Selects the item with these description names in the window's tree, as a click would. */
	static TreePath select(Window w, String... names) {
		JTree tree = find(w, JTree.class, null);
		Object node = tree.getModel().getRoot();
		TreePath path = new TreePath(node);
		// One tree level per name, matched on each child's toString, which is the description
		// name; if two children share a name the last one wins, and a missing name fails with that
		// name as message.
		for (String name : names) {
			Object next = null;
			for (int i = 0; i < tree.getModel().getChildCount(node); i++)
				if (tree.getModel().getChild(node, i).toString().equals(name))
					next = tree.getModel().getChild(node, i);
			assertNotNull(next, name);
			path = path.pathByAddingChild(node = next);
		}
		// Only the selection changes and no mouse event is sent, so the test needing a double
		// click dispatches one itself.
		tree.setSelectionPath(path);
		return path;
	}

	static String selected(Window w) {
		return find(w, JTree.class, null).getSelectionPath().getLastPathComponent().toString();
	}

	/** Follows a link of the preview. */
	static void link(Window w, String href) {
		JEditorPane pane = find(w, JEditorPane.class, null);
		// The href travels as the event's description with a null URL, as Swing reports an href
		// such as xopen that does not parse as a URL.
		pane.fireHyperlinkUpdate(new HyperlinkEvent(pane, HyperlinkEvent.EventType.ACTIVATED, null, href));
	}

	CPSFile repo(String... names) {
		// A new root on every call, so each check sees the disk as it is now; a name that is gone
		// gives null, which the removal checks use.
		CPSFile f = CPSFile.createRoot(tmp, EXT);
		for (String name : names)
			f = f.findChild(name);
		return f;
	}

	@Test
	void startImageOpensAndEditLinkOpensForEditing() throws Throwable {
		File f = browse("Open File", (Action) w -> {
			select(w, "Examples", "Notes");
			link(w, "xopen");
		});
		// The data file sits under upper-case names, EXAMPLES/NOTES.umd, while the tree shows the
		// description names.
		assertEquals(new File(tmp, "EXAMPLES/NOTES.umd").getAbsoluteFile(), f.getAbsoluteFile());
		assertFalse(manager.isEdit());
		assertEquals("Notes", manager.getOpenFileName());

		browse("Open File", (Action) w -> {
			select(w, "Examples", "Notes");
			// xchange returns the same kind of result as xopen but leaves the manager in edit
			// mode, which isEdit then reports.
			link(w, "xchange");
		});
		assertTrue(manager.isEdit());
	}

	@Test
	void toolbarMovesThroughTheHistory() throws Throwable {
		// Expected trace: selecting Examples then Notes fills the history; Back gives Examples,
		// Back again the root VMDL Files, Forward Examples, Home the root, Refresh keeps it, and
		// Index leaves the divider beyond 100 pixels.
		List<String> seen = new ArrayList<>();
		assertNull(browse("Open File", (Action) w -> {
			select(w, "Examples");
			select(w, "Examples", "Notes");
			button(w, "Back").doClick();
			seen.add(selected(w));
			button(w, "Back").doClick();
			seen.add(selected(w));
			button(w, "Forward").doClick();
			seen.add(selected(w));
			button(w, "Home").doClick();
			seen.add(selected(w));
			button(w, "Refresh").doClick();
			seen.add(selected(w));
			button(w, "Index").doClick();
			seen.add("" + (find(w, JSplitPane.class, null).getDividerLocation() > 100));
			button(w, "Close").doClick();
		}));
		assertEquals(List.of("Examples", "VMDL Files", "Examples", "VMDL Files", "VMDL Files", "true"), seen);
	}

	@Test
	void copyToAGroupChosenByDoubleClickKeepsTheOriginal() throws Throwable {
		browse("Open File", (Action) w -> {
			select(w, "Examples");
			link(w, "xcopy");
		}, "Copy to Group", (Action) w -> {
			JTree tree = find(w, JTree.class, null);
			// A MOUSE_CLICKED event with click count 2 at a point inside the My Files row picks
			// that group as target without pressing Ok.
			TreePath p = select(w, "My Files");
			Rectangle r = tree.getPathBounds(p);
			tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
					r.x + 5, r.y + 5, 2, false, MouseEvent.BUTTON1));
		}, "Open File", click("Close"));

		// The copy is named Examples copy inside My Files, and the original Notes keeps its text.
		assertEquals("n", read(repo("My Files", "Examples copy", "Notes").getData().getFile()));
		assertEquals("n", read(repo("Examples", "Notes").getData().getFile()));
	}

	@Test
	void moveRefusesAGroupIntoItselfAndMovesIntoAnother() throws Throwable {
		browse("Open File", (Action) w -> {
			select(w, "Examples");
			link(w, "xmove");
		}, "Move to Group", (Action) w -> {
			// Moving the group into itself is refused with an Error dialog; the browser returns
			// and xmove is followed again, this time into My Files.
			select(w, "Examples");
			button(w, "Ok").doClick();
		}, "Error", click("OK"), "Open File", (Action) w -> link(w, "xmove"), "Move to Group", (Action) w -> {
			select(w, "My Files");
			button(w, "Ok").doClick();
		}, "Open File", click("Close"));

		assertNull(repo("Examples"));
		assertEquals("n", read(repo("My Files", "Examples", "Notes").getData().getFile()));
	}

	@Test
	void moveAfterCopyListsTheItemOnlyInItsNewGroup() throws Exception {
		CPSFile root = repo(), my = root.findChild("My Files"), notes = root.findChild("Examples").findChild("Notes");
		group(my, "Group A");
		// copy is given a copy of the description, and the moved item its own; the count below
		// shows the item is not left listed directly in My Files.
		CPSFile copy = notes.copy(my, notes.readDescription().copy());
		CPSFile moved = copy.move(root.findChild("My Files").findChild("Group A"), copy.readDescription());

		assertEquals("Group A", moved.getParent().readDescription().getName());
		// My Files holds Group A alone
		assertEquals(1, moved.getParent().getParent().getChildren().length);
	}

	@Test
	void newGroupThenDelete() throws Throwable {
		boolean[] made = new boolean[1];
		browse("Open File", (Action) w -> {
			select(w, "My Files");
			link(w, "xcreate");
		}, "Create Group", (Action) w -> {
			find(w, JTextField.class, null).setText("Runs");
			button(w, "Ok").doClick();
		}, "Open File", (Action) w -> {
			// Read while the browser is still open, before the delete removes the folder; the name
			// My Files maps to the folder MY_FILES, upper case with an underscore for the space.
			made[0] = new File(tmp, "MY_FILES/RUNS").isDirectory();
			select(w, "My Files", "Runs");
			link(w, "xdelete");
		}, "Delete File", click("Yes"), "Open File", click("Close"));

		assertTrue(made[0]);
		assertFalse(new File(tmp, "MY_FILES/RUNS").exists());
		assertNull(repo("My Files", "Runs"));
	}

	@Test
	void groupThatCannotBeRemovedIsNotTakenAsDeleted() throws Exception {
		// A .txt file is not one of the listed extensions, so it stays in the folder, delete
		// throws InternalError and the folder remains.
		write(new File(tmp, "EXAMPLES/README.txt"), "not listed");

		assertThrows(InternalError.class, repo("Examples")::delete);
		assertTrue(new File(tmp, "EXAMPLES").isDirectory());
	}

	@Test
	void renameWithMoreAndLessThenALockedDescriptionCannotBeDeleted() throws Throwable {
		List<Boolean> shown = new ArrayList<>();
		browse("Open File", (Action) w -> {
			select(w, "Examples", "Notes");
			link(w, "xedit");
		}, "Edit Description", (Action) w -> {
			// The Author(s) label is among the fields Less hides and More shows again.
			JLabel author = find(w, JLabel.class, "Author(s):");
			shown.add(author.isShowing());
			button(w, "Less").doClick();
			shown.add(author.isShowing());
			button(w, "More").doClick();
			shown.add(author.isShowing());
			find(w, JTextField.class, null).setText("Piston notes");
			// Pressing Description before Ok is what leaves the description locked, as checked at
			// the end; the delete that follows is refused with an Error dialog.
			button(w, "Description").doClick();
			button(w, "Ok").doClick();
		}, "Open File", (Action) w -> link(w, "xdelete"), "Error", click("OK"), "Open File", click("Close"));

		assertEquals(List.of(true, false, true), shown);
		// The rename changes only the description name; the data file keeps the name NOTES.umd.
		FileDescription d = repo("Examples", "Piston notes").readDescription();
		assertTrue(d.isDescriptionLocked());
		assertTrue(new File(tmp, "EXAMPLES/NOTES.umd").exists());
	}

	@Test
	void markupInADescriptionIsShownAsTextAndWebLinksStayLinks() throws Throwable {
		CPSFile notes = repo("Examples", "Notes");
		FileDescription d = notes.readDescription();
		// Raw anchor markup next to the quoted-text-then-(URL) link form; the checks below expect
		// the markup shown as text and only the second form turned into a link.
		d.setDescription("<a href=xdelete>Tidy up</a> \"Site\"(http://localhost/x)");
		notes.writeDescription(d);
		List<Object> shown = new ArrayList<>();
		browse("Open File", (Action) w -> {
			select(w, "Examples", "Notes");
			HTMLDocument doc = (HTMLDocument) find(w, JEditorPane.class, null).getDocument();
			List<Object> links = new ArrayList<>();
			for (HTMLDocument.Iterator i = doc.getIterator(HTML.Tag.A); i.isValid(); i.next())
				links.add(i.getAttributes().getAttribute(HTML.Attribute.HREF));
			// getText of the document returns visible text, so finding the anchor tag there means
			// it was not parsed as markup; Site appears without its quotes or URL.
			shown.add(doc.getText(0, doc.getLength()).contains("<a href=xdelete>Tidy up</a> Site"));
			shown.add(links.contains("http://localhost/x"));
			shown.add(Collections.frequency(links, "xdelete"));
			button(w, "Close").doClick();
		});

		// the text as written, the web link, and Delete only as the preview's own link
		assertEquals(List.of(true, true, 1), shown);
	}

	@Test
	void lockChildrenLocksTheWholeGroup() throws Throwable {
		browse("Open File", (Action) w -> {
			select(w, "Examples");
			link(w, "xedit");
		}, "Edit Description", click("Lock"), "Confirm Lock All", click("OK"), "Edit Description", click("Ok"),
				"Open File", click("Close"));

		assertTrue(repo("Examples").readDescription().isLocked());
		assertTrue(repo("Examples", "Notes").readDescription().isLocked());
		assertTrue(repo("Examples", "Notes").readDescription().isDescriptionLocked());
	}

	@Test
	void referencePromptShowsTheFiveArgumentCommand() throws Throwable {
		String[] command = new String[2];
		browse("Open File", (Action) w -> {
			select(w, "Examples");
			link(w, "xedit");
		}, "Edit Description", click("Convert to Reference"), "Refrence File", (Action) w -> {
			// Five parts: the folder name, the destination path, 700, the quoted CD name and the
			// order URL.
			command[0] = find(w, JTextArea.class, null).getText();
			// A name containing a space is invalid, so the command text becomes the error marker
			// checked below.
			find(w, JTextField.class, null).setText("bad name");
		}, "Refrence File", (Action) w -> SwingUtilities.invokeLater(() -> {
			// after the command's own update, which the field change queued
			command[1] = find(w, JTextArea.class, null).getText();
			button(w, "Close").doClick();
		}), "Edit Description", click("Cancel"), "Open File", click("Close"));

		assertEquals("EXAMPLES data/ 700 \"VMDL CD\" http://vmdl.example/cd/order.html", command[0]);
		assertEquals("<ERROR:Name invalid>", command[1]);
	}

	@Test
	void referencePromptOfAFileStartsWithAValidName() throws Throwable {
		String[] shown = new String[1];
		browse("Open File", (Action) w -> {
			select(w, "Examples", "Notes");
			link(w, "xedit");
		}, "Edit Description", click("Convert to Reference"), "Refrence File", (Action) w -> {
			shown[0] = find(w, JTextField.class, null).getText() + " " + find(w, JTextArea.class, null).getText();
			button(w, "Close").doClick();
		}, "Edit Description", click("Cancel"), "Open File", click("Close"));

		// For a single file the name field starts as NOTES, the data file's base name, and the
		// command names it as group:file.
		assertEquals("NOTES EXAMPLES:NOTES.umd data/ 700 \"VMDL CD\" http://vmdl.example/cd/order.html", shown[0]);
	}

	@Test
	void deleteAfterCopyLeavesNoStaleItemInTheTree() throws Throwable {
		boolean[] listed = new boolean[1];
		browse("Open File", (Action) w -> {
			select(w, "Examples");
			link(w, "xcopy");
		}, "Copy to Group", (Action) w -> {
			select(w, "My Files");
			button(w, "Ok").doClick();
		}, "Open File", (Action) w -> link(w, "xdelete"), "Delete File", click("Yes"), "Open File", (Action) w -> {
			JTree tree = find(w, JTree.class, null);
			// Records whether My Files still lists Examples copy after the copied group was
			// deleted; the test expects it not to.
			Object myFiles = select(w, "My Files").getLastPathComponent();
			for (int i = 0; i < tree.getModel().getChildCount(myFiles); i++)
				listed[0] |= tree.getModel().getChild(myFiles, i).toString().equals("Examples copy");
			button(w, "Close").doClick();
		});

		assertFalse(new File(tmp, "MY_FILES/EXAMPLES").exists());
		assertFalse(listed[0]);
	}

	@Test
	void referencedFileOpensFromTheCDFolder() throws Throwable {
		new File(tmp, "data").mkdir();
		// Relative to the working folder with a trailing slash, the form the .ref file stores as
		// its path.
		String dst = Paths.get("").toAbsolutePath().relativize(new File(tmp, "data").toPath()) + "/";
		edt(() -> {
			RefrenceManager.refrence(repo("Examples"), dst, 0, "VMDL CD", "http://localhost/order.html", null, null);
			return null;
		});
		assertTrue(new File(tmp, "EXAMPLES/NOTES.ref").exists());
		// The working folder as CD root makes the relative path in the .ref resolve to tmp/data.
		System.setProperty(RefrenceManagerTest.CDROOTS, Paths.get("").toAbsolutePath().toString());

		File f = browse("Open File", (Action) w -> {
			select(w, "Examples", "Notes");
			link(w, "xopen");
		});

		assertEquals(new File(tmp, "EXAMPLES/NOTES.umd").getAbsoluteFile(), f.getAbsoluteFile());
		assertEquals("n", read(f));
		// Opening restored NOTES.umd with its text and removed the .ref.
		assertFalse(new File(tmp, "EXAMPLES/NOTES.ref").exists());
	}

	@Test
	void moveAfterCopyLeavesNoStaleItemWhereTheBrowserReopens() throws Throwable {
		String[] shown = new String[1];
		browse("Open File", (Action) w -> {
			select(w, "Examples", "Notes");
			link(w, "xcopy");
		}, "Copy to Group", (Action) w -> {
			select(w, "My Files");
			button(w, "Ok").doClick();
		}, "Open File", (Action) w -> link(w, "xopen"));
		browse("Open File", (Action) w -> {
			select(w, "My Files", "Notes copy");
			link(w, "xmove");
		}, "Move to Group", (Action) w -> {
			select(w, "Examples");
			button(w, "Ok").doClick();
		}, "Open File", click("Close"));
		// The reopened browser is expected on My Files, and its preview should no longer mention
		// the moved Notes copy; whitespace is collapsed so a name split across lines still
		// matches.
		browse("Open File", (Action) w -> {
			shown[0] = selected(w) + " lists the copy: " + find(w, JEditorPane.class, null).getText().replaceAll("\\s+", " ").contains("Notes copy");
			button(w, "Close").doClick();
		});

		assertEquals("My Files lists the copy: false", shown[0]);
	}

	@Test
	void newGroupOfTheMovePromptAfterACopyIsListedAndReceivesTheItem() throws Throwable {
		browse("Open File", (Action) w -> {
			select(w, "Examples", "Notes");
			link(w, "xcopy");
		}, "Copy to Group", (Action) w -> {
			select(w, "My Files");
			button(w, "Ok").doClick();
		}, "Open File", (Action) w -> link(w, "xmove"), "Move to Group", (Action) w -> {
			select(w, "My Files");
			// New Group in the Move prompt creates Runs under the selected My Files, and the next
			// step can select it only if the prompt's tree lists it.
			button(w, "New Group").doClick();
		}, "Create Group", (Action) w -> {
			find(w, JTextField.class, null).setText("Runs");
			button(w, "Ok").doClick();
		}, "Move to Group", (Action) w -> {
			select(w, "My Files", "Runs");
			button(w, "Ok").doClick();
		}, "Open File", click("Close"));

		assertEquals("n", read(repo("My Files", "Runs", "Notes copy").getData().getFile()));
	}
}
