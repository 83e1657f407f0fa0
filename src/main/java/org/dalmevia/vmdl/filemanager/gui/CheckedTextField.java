package org.dalmevia.vmdl.filemanager.gui;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 *	A text field that checks its text on every change. Invalid text is shown
 *	in red; <code>warn<code> tells the user about it.
 */
public abstract class CheckedTextField extends JTextField
{
	private static final Color INVALID_COLOR = Color.red;

	private Color validColor;
	private boolean valid;
	private String reason;

	public CheckedTextField(final int cols)
	{
		this("",cols);
	}

	public CheckedTextField(final String text, final int cols)
	{
		super(text,cols);
		validColor = getForeground();
		getDocument().addDocumentListener(new DocumentListener()
		{
			public void insertUpdate(final DocumentEvent e){update();}
			public void removeUpdate(final DocumentEvent e){update();}
			public void changedUpdate(final DocumentEvent e){update();}
		});
		update();
	}

	/**
	 *	Called on every change of the text. Returns <code>true<code> if the
	 *	text is acceptable; it may also reject the text by throwing an
	 *	IllegalArgumentException.
	 */
	public abstract boolean check(String text);

	/**
	 *	Returns the result of the last <code>check<code>; a check that threw
	 *	counts as failed.
	 */
	public boolean isCValid()
	{
		return valid;
	}

	/**
	 *	If the text is invalid, shows an error naming the field, then selects
	 *	and focuses the field.
	 *	@return <code>true<code> if the text is invalid
	 */
	public boolean warn(final Component parent, final String fieldName)
	{
		if(valid)
			return false;
		JOptionPane.showMessageDialog(parent,
				"The value of the field '" + fieldName + "' is not valid." + (reason == null ? "" : "\n" + reason),
				"Error",JOptionPane.ERROR_MESSAGE);
		selectAll();
		requestFocus();
		return true;
	}

	private final void update()
	{
		reason = null;
		try
		{
			valid = check(getText());
		}
		catch(final RuntimeException e)
		{
			valid = false;
			reason = e.getMessage();
		}
		setForeground(valid ? validColor : INVALID_COLOR);
	}
}
