/*
 * Controller for one text document: it moves file contents between disk and the GUI and guards
 * unsaved edits. loadText and save copy text through streams, and the manager decides which file
 * is open, locked or chosen. currentChange holds the GUI's change count from the last load, save
 * or close. checkSave compares it with the live count and asks about saving before close, exit,
 * import or open go ahead. saved() reads the GUI, so gui must be built in the constructor before
 * saved() runs.
 */
package org.dalmevia.vmdl.textedit;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.swing.JOptionPane;

import org.dalmevia.vmdl.VMDLStarter;
import org.dalmevia.vmdl.filemanager.CPSFile;
import org.dalmevia.vmdl.filemanager.CPSFileManager;

public final class TextEdit {

    private final TextEditGUI gui;
    private final CPSFileManager manager;
    private final String extension;
    private final String application;
    private long currentChange;

    public void load() {
        String text = loadText(manager.getOpenFile());
        gui.setText(manager.getOpenFileName(), text, manager.isOpenFileLocked());
        // The change count reached after setText becomes the clean baseline, so loading by itself
        // leaves nothing unsaved.
        saved();
    }

    private final String loadText(final File file) {
        InputStream in = null;
        ByteArrayOutputStream out = null;

        // file.length() is a long, and a file over 2 GB may wrap to a negative int here, so 1000
        // is used as the starting capacity instead; the buffer still grows as needed.
        int initialBufferSize = (int) file.length();
        if (initialBufferSize < 0) {
            initialBufferSize = 1000;
        }
        try {
            // The stream drops carriage returns, so a CRLF file arrives with plain newlines, and
            // the finally block's stopWait undoes this startWait on every path.
            gui.startWait();
            in = new TextEditInputStream(this, new FileInputStream(file));
            out = new ByteArrayOutputStream(initialBufferSize);
            CPSFile.copy(in, out);
            out.flush();
            return out.toString(0);
        }
        catch (final IOException e) {
            // Both failure paths report to the user and return an empty string, so load then shows
            // an empty document.
            CPSFileManager.ioError("The file was not read", e, gui);
            return "";
        }
        catch (final OutOfMemoryError e) {
            CPSFileManager.ioError("The file is too big to be read", e,
                    gui);
            return "";
        }
        finally {
            gui.stopWait();
            try {
                if (out != null) {
                    out.close();
                }
            }
            catch (final IOException e) {
                e.printStackTrace();
            }
            try {
                if (in != null) {
                    in.close();
                }
            }
            catch (final IOException e) {
                e.printStackTrace();
            }
        }
    }

    public TextEdit(CPSFileManager manager, String extension, String application) {
        this.manager = manager;
        this.application = application;
        this.extension = extension;
        this.gui = new TextEditGUI(this);
        saved();

    }

    public final void close() {
        if (checkSave()) {
            // The manager is closed only when a file is open, while the text area is emptied
            // either way and its count becomes the new baseline.
            if (manager.isFileOpen()) manager.close();
            gui.setText("", "", false);
            saved();
        }
    }

    public final void exit() {
        if (checkSave()) {
            // This runs only when checkSave allows it, so cancelling the save prompt keeps the
            // editor open.
            gui.finish();
            VMDLStarter.reload();
        }
    }

    public final void save() {
        // With no file open, such as after Close or a cancelled Save As, Save asks for a name.
        if (!manager.isFileOpen()) { saveAs(); return; }
        File file = manager.save();
        if (file != null) {
            save(file, true);
        }
    }

    /**
     * real is false for export: the file is written but the document is not marked as saved.
     * Returns whether the file was written.
     */
    public final boolean save(final File file, boolean real) {
        OutputStream out = null;
        try {
            gui.startWait();
            final String text = gui.getText();
            // One byte per char: this deprecated getBytes keeps only the low eight bits of each
            // char, so the buffer length equals the text length.
            byte[] buffer = new byte[text.length()];
            text.getBytes(0, buffer.length, buffer, 0);
            out = new FileOutputStream(file);
            out.write(buffer);
            if (real) {
                saved();
            }
            return true;
        }
        catch (final IOException e) {
            CPSFileManager.ioError("The file could not be written", e, gui);
        }
        catch (final OutOfMemoryError e) {
            CPSFileManager.ioError("The file is too big to be written", e, gui);
        }
        finally {
            gui.stopWait();
            try {
                if (out != null) {
                    out.close();
                }
            }
            catch (final IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public final void saveAs() {
        File file = manager.saveAs(extension, application);
        // Once the text is written, it is reloaded from the manager's open file, so the title and
        // lock state follow the new name; a failed write keeps the text, still unsaved.
        if (file != null && save(file, true)) {
            load();
        }
    }

    public final void importFile() {
        if (checkSave()) {
            File file = manager.importFile("Import File", ".txt", "UMD Text Configuration");
            if (file != null) {
                // The imported text goes to the GUI's paste, and the manager's open file stays as
                // it was.
                gui.pasteText(loadText(file));
            }
        }
    }

    public final void exportFile() {
        File file = manager.exportFile("Export File", ".txt", "UMD Text Configuration");
        if (file != null) {
            // real is false, so exporting leaves the unsaved-change state unchanged.
            save(file, false);
        }
    }

    public final void open() {
        if (checkSave()) {
            File file = manager.open(gui);
            if (file != null) {
                try {
                    VMDLStarter.loadFile(file);
                    gui.finish();
                }
                catch (final Throwable e) {
                    VMDLStarter.openError(e, gui);
                    // After a failed load the open dialog is shown again, recursively, until the
                    // user picks a file that loads or cancels.
                    open();
                }
            }
        }
    }

    private final void saved() {
        currentChange = gui.getChangeCount();
    }

    private final boolean checkSave() {
        if (currentChange == gui.getChangeCount()) {
            return true;
        }
        // Example: with 5 changes recorded at the last save and 7 now, this dialog appears. Yes
        // saves to the open file if it is unlocked, and otherwise asks for a new name.
        switch (JOptionPane
                .showConfirmDialog(
                        gui,
                        "Would you like to save changes to this document before closing it?",
                        "Warning", JOptionPane.YES_NO_CANCEL_OPTION,
                        JOptionPane.WARNING_MESSAGE)) {
            case JOptionPane.YES_OPTION : {
                if (manager.isFileOpen() && !manager.isOpenFileLocked()) {
                    save();
                }
                else {
                    saveAs();
                }
                // A cancelled or failed save leaves the changes unsaved, and the text is kept.
                return currentChange == gui.getChangeCount();
            }

            case JOptionPane.NO_OPTION : {
                return true;
            }

            case JOptionPane.CLOSED_OPTION :
            case JOptionPane.CANCEL_OPTION : {
                return false;
            }

            default :
                // Any answer other than the four handled codes throws UnknownError.
                throw new UnknownError();
        }
    }

}
