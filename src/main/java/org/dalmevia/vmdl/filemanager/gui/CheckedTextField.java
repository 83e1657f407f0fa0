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
	 *	Returns <code>true<code> if the text is acceptable. It may also reject
	 *	the text by throwing an IllegalArgumentException.
	 */
	public abstract boolean check(String text);

	/**
	 *	Returns whether the current text passes <code>check<code>; a check that
	 *	throws counts as failed.
	 */
	public boolean isCValid()
	{
		try
		{
			return check(getText());
		}
		catch(final RuntimeException e)
		{
			return false;
		}
	}

	/**
	 *	If the text is invalid, shows an error naming the field, then selects
	 *	and focuses the field.
	 *	@return <code>true<code> if the text is invalid
	 */
	public boolean warn(final Component parent, final String fieldName)
	{
		String reason = "";
		try
		{
			if(check(getText()))
				return false;
		}
		catch(final RuntimeException e)
		{
			if(e.getMessage() != null)
				reason = "\n" + e.getMessage();
		}
		JOptionPane.showMessageDialog(parent,
				"The value of the field '" + fieldName + "' is not valid." + reason,
				"Error",JOptionPane.ERROR_MESSAGE);
		selectAll();
		requestFocus();
		return true;
	}

	private final void update()
	{
		// Runs from the constructor, so the color is kept before the first change.
		if(validColor == null)
			validColor = getForeground();
		setForeground(isCValid() ? validColor : INVALID_COLOR);
	}
}
