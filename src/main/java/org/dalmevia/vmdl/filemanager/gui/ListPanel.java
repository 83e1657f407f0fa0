package org.dalmevia.vmdl.filemanager.gui;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;

/**
 *	A form of labelled rows: the label in the left column and the control in the
 *	right one, with optional titled breaks between groups of rows. Rows added
 *	after <code>markMore<code> form the additional options that
 *	<code>setMoreVisible<code> shows or hides.
 */
public class ListPanel extends JPanel
{
	/*
	-------- INSTANCE DATA --------
	*/

	private final boolean hasMore;
	private final Vector more = new Vector();
	private boolean marked = false;
	private boolean stretched = false;
	private int row = 0;

	/*
	-------- CONSTRUCTOR --------
	*/

	/**
	 *	@param hasMore <code>true<code> if the panel will hold additional
	 *	options (see <code>markMore<code>)
	 */
	public ListPanel(final boolean hasMore)
	{
		super(new GridBagLayout());
		this.hasMore = hasMore;
	}

	/*
	-------- ROWS --------
	*/

	/**
	 *	Adds a row that takes no extra height and fills its width.
	 */
	public void addItem(final String label, final Component c)
	{
		addItem(label,c,0.0f,GridBagConstraints.HORIZONTAL);
	}

	/**
	 *	Adds a row.
	 *	@param weighty the share of extra height the row gets
	 *	@param fill how the control fills its cell, a GridBagConstraints fill
	 */
	public void addItem(final String label, final Component c, final float weighty, final int fill)
	{
		final JLabel l = new JLabel(label + ":");
		final GridBagConstraints gc = new GridBagConstraints();
		gc.gridx = 0;
		gc.gridy = row;
		gc.anchor = GridBagConstraints.NORTHEAST;
		gc.insets = new Insets(3,0,3,11);
		add(l,gc);

		final GridBagConstraints cc = new GridBagConstraints();
		cc.gridx = 1;
		cc.gridy = row;
		cc.weightx = 1.0;
		cc.weighty = weighty;
		cc.fill = fill;
		cc.anchor = GridBagConstraints.NORTHWEST;
		cc.insets = new Insets(3,0,3,0);
		add(c,cc);

		if(weighty > 0)
			stretched = true;
		remember(l);
		remember(c);
		++row;
	}

	/**
	 *	Adds a full width row holding a bold title and a separator.
	 */
	public void addBreak(final String title)
	{
		final JLabel l = new JLabel(title);
		GUIUtilities.bolden(l);
		final GridBagConstraints gc = new GridBagConstraints();
		gc.gridx = 0;
		gc.gridy = row;
		gc.anchor = GridBagConstraints.WEST;
		gc.insets = new Insets(9,0,3,11);
		add(l,gc);

		final JSeparator sep = new JSeparator();
		final GridBagConstraints sc = new GridBagConstraints();
		sc.gridx = 1;
		sc.gridy = row;
		sc.weightx = 1.0;
		sc.fill = GridBagConstraints.HORIZONTAL;
		sc.insets = new Insets(9,0,3,0);
		add(sep,sc);

		remember(l);
		remember(sep);
		++row;
	}

	/**
	 *	Rows and breaks added after this call belong to the additional options.
	 */
	public void markMore()
	{
		marked = hasMore;
	}

	/**
	 *	Completes the form; if no row takes extra height a filler row at the
	 *	bottom does.
	 */
	public void finish()
	{
		if(!stretched)
		{
			final GridBagConstraints gc = new GridBagConstraints();
			gc.gridx = 0;
			gc.gridy = row++;
			gc.gridwidth = 2;
			gc.weighty = 1.0;
			add(Box.createGlue(),gc);
		}
		setBorder(BorderFactory.createEmptyBorder(6,6,6,6));
	}

	/**
	 *	Shows or hides the additional options.
	 */
	public void setMoreVisible(final boolean show)
	{
		for(int i=0; i<more.size(); ++i)
			((Component)more.elementAt(i)).setVisible(show);
		revalidate();
	}

	private final void remember(final Component c)
	{
		if(marked)
			more.addElement(c);
	}
}
