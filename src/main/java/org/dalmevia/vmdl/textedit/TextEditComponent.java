/*
 * Plain-text area in a monospaced 12-point font that records each document edit in an undo manager
 * and counts each insert, remove or attribute change. Subclasses refresh their undo and redo
 * controls through updateUndos, which runs after each recorded edit, undo, redo or history clear.
 */
package org.dalmevia.vmdl.textedit;

import java.awt.Font;
import java.util.Hashtable;

import javax.swing.Action;
import javax.swing.JTextArea;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.PlainDocument;
import javax.swing.undo.UndoManager;

public abstract class TextEditComponent extends JTextArea {

    private final UndoManager undoManager = new UndoManager();
    
	public TextEditComponent() {
		super();
		setFont(new Font("monospaced",Font.PLAIN,12));
		setAutoscrolls(false);
		setDocument(new PlainDocument());
		getDocument().addUndoableEditListener(new UndoableEditListener() {
            public void undoableEditHappened(final UndoableEditEvent e) {
                undoManager.addEdit(e.getEdit());
                updateUndos();
            }
		});
        getDocument().addDocumentListener(new DocumentListener() {

            public void insertUpdate(DocumentEvent e) {
                // changeCount only grows, since undo and redo also fire document events. Callers
                // compare a saved snapshot with it to tell whether the text changed since then,
                // and nothing here resets it, not even clear or clearHistory.
                changeCount++;
            }

            public void removeUpdate(DocumentEvent e) {
                changeCount++;
            }

            public void changedUpdate(DocumentEvent e) {
                changeCount++;
            }
        });
	}
	
	public void undo() {
		undoManager.undo();
		updateUndos();
	}
	
	public void redo() {
		undoManager.redo();
		updateUndos();
	}
	
	public abstract void updateUndos();
	
	public void clear() {
		setText("");
	}
	
	private long changeCount = 0;
	
	public long getChangeCount() {
		return changeCount;
	}
	
	public void clearHistory() {
		undoManager.discardAllEdits();
		updateUndos();
	}
	
	/**
	 * The map is static, so it is filled once from the first instance's getActions and then shared
	 * by all instances. A name that is not in the map gives null.
	 */
	private static Hashtable actionMap = null;
	
	public final Action getAction(final String name) {
		if(actionMap == null) {
			actionMap = new Hashtable();
			Action[] list = getActions();
			for(int i = 0;i < list.length;++i) {
				actionMap.put(list[i].getValue(Action.NAME),list[i]);
			}
		}
		return (Action)actionMap.get(name);
	}
	
	public boolean canUndo() {
		return undoManager.canUndo();
	}
	
	public boolean canRedo() {
		return undoManager.canRedo();
	}
}
