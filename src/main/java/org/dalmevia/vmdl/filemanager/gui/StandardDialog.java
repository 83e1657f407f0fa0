package org.dalmevia.vmdl.filemanager.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

/**
 *	A modal dialog that always displays an OK button, one optional Cancel
 *	button, and optional More/Less Options buttons below the supplied controls.
 *
 *	Each instance of this class represents one choice by the user. The choice
 *	may be made up of several parameters.
 */
 public class StandardDialog extends JDialog
 {
	/*
	-------- STATIC METHODS --------
	*/

	/**
	 *	Centers the specified component relative to the current screen size.
	 *	@param t the Window to be centered.
	 */
	public static final void center(final Component t)
	{
		center(t,null);
	}

	/**
	 *	Centers the specified component relative to the specified parent.
	 *	@param t the Window to be centered.
	 *	@param p the parent to be used. If <code>null<code> or not showing, the
	 *	parent is assumed to be the current screen
	 */
	public static final void center(final Component t, final Component p)
	{
		// The dialog's current size is used, so it must be packed or sized first; an unsized
		// component has size 0x0 and its corner lands on the center point.
		final Dimension ds = t.getToolkit().getScreenSize();
		final Dimension dd = t.getSize();

		Point loc		= null;
		Dimension ldim	= null;

		// getLocationOnScreen throws when the component is not showing, so a hidden or null parent
		// falls back to the whole screen.
		if( p==null || !p.isShowing() )
		{
			loc = new Point(0,0);
			ldim = ds;
		}
		else
		{
			loc = p.getLocationOnScreen();
			ldim = p.getSize();
		}

		// Example: a 400x300 parent at (100,50) has its center at (300,200); a 200x100 dialog then
		// goes to (200,150).
		loc.translate(ldim.width/2,ldim.height/2);

		final Point nloc = new Point(loc.x-dd.width/2, loc.y-dd.height/2);

		// Right and bottom are clamped before left and top, so a dialog larger than the screen
		// ends up pinned at 0,0.
		if(nloc.x>(ds.width-dd.width)) nloc.x = ds.width-dd.width;
		if(nloc.y>(ds.height-dd.height)) nloc.y = ds.height-dd.height;

		if(nloc.x<0) nloc.x = 0;
		if(nloc.y<0) nloc.y = 0;

		t.setLocation(nloc);
	}

	/*
	-------- INSTANCE DATA --------
	*/

	final Component parent;

	/*
	-------- CONSTRUCTOR --------
	*/

	/**
	 *	Constructs a new instance of this class with the specified title and
	 * 	parent. Once called, nested controls need to be added by calling
	 *	<code>setControls()<code> and parameters acquired by calling
	 * 	<code>prompt<code>.
	 */
	public StandardDialog(final Frame p, final String title, final boolean sizable)
	{
		this(p,title,sizable,null);
	}

	/**
	 *	Constructs a new instance of this class with the specified title, parent,
	 * 	and centering component. Once called, nested controls need to be added by
	 *	calling <code>setControls()<code> and parameters acquired by calling
	 * 	<code>prompt<code>.
	 */
  public StandardDialog(final Frame p, final String title, final boolean sizable, final Component c)
  {
    // Modal, so setVisible(true) in prompt() blocks until the dialog is hidden.
    super(p,title,true);

		parent = c;

		setResizable(sizable);

		//view close as cancel
		addWindowListener(new WindowAdapter()
		{
			public void windowClosing(final WindowEvent e)
			{
				// With allowCancel false the close button does nothing, because the default close
				// operation is DO_NOTHING_ON_CLOSE.
				if(allowCancel) cancel();
			}
		});

		// closing is handled by the window listener above
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
	}

	/*
	-------- PROPERTY METHODS --------
	*/

	/**
	 *	Sets the region of the dialog that should get rendered. If this method
	 *	is called more then once, the contents is replaced. The region will
	 * 	get displayed on top of the action buttons (OK/Cancel).<br><br>

	 *	The region will get dimensioned automatically and will be centered
	 * 	on the dialog's content.
	 */
	public final void setControls(final Component c)
	{
		setControls(c,false,true);
	}
	private final JSeparator	sep			= new JSeparator();
	private JButton more;
  private JButton less;
	private JButton ok;
	boolean allowCancel;
	/**
	 *	Sets the region of the dialog that should get rendered. If this method
	 *	is called more then once, the contents is replaced. The region will
	 * 	get displayed on top of the action buttons (OK/Cancel).
	 *	<br><br>
	 *	The region will get dimensioned automatically and will be centered
	 * 	on the dialog's content.
	 *
	 *	@param c the component to be displayed above the action buttons
	 *
	 *	@param m if <code>true<code>, a 'More' and 'Less' button will be
	 * 	displayed that will notify the parent through the
	 * 	<code>notifyMoreOptionsShown<code> method.
	 *
	 *	@param allowCancel if <code>true<code> the Dialog can be closed by
	 *	clicking ok, the cancel button or the close button, otherwise only via OK.
	 *
	 */
	public final void setControls(final Component c, final boolean m, final boolean allowCancel)
	{
		getContentPane().removeAll();

		this.allowCancel=allowCancel;

		// A new OK button is created on every call; prompt() uses its presence to tell whether
		// controls were set.
		ok = new JButton("Ok");

		ok.setDefaultCapable(true);
		// Pressing Enter anywhere in the dialog triggers OK.
		getRootPane().setDefaultButton(ok);


		// Always created, but only added to the row when allowCancel is true.
		final JButton cancel = new JButton("Cancel");
		JPanel       panel = null;

		ok.addActionListener(new ActionListener()
		{
			public void actionPerformed(final ActionEvent e)
			{
				ok();
			}
		});
		cancel.addActionListener(new ActionListener()
		{
			public void actionPerformed(final ActionEvent e)
			{
				StandardDialog.this.cancel();
			}
		});

		final Container	buttons	= Box.createHorizontalBox();

		if(m)
		{
			more = new JButton("More");
			less = new JButton("Less");

			more.setIcon(GUIUtilities.loadImage("more"));
			less.setIcon(GUIUtilities.loadImage("less"));
			more.setDisabledIcon(GUIUtilities.loadImage("more_d"));
			less.setDisabledIcon(GUIUtilities.loadImage("less_d"));
			more.setHorizontalTextPosition(SwingConstants.LEADING);
			more.setToolTipText("Show additional options.");
			less.setToolTipText("Hide additional options.");

			buttons.add(more);
			buttons.add(less);

			more.addActionListener(new ActionListener()
			{
				public void actionPerformed(final ActionEvent e)
				{
					setMoreOptionsVisible(true);
				}
			});
			less.addActionListener(new ActionListener()
			{
				public void actionPerformed(final ActionEvent e)
				{
					setMoreOptionsVisible(false);
				}
			});
		}
		else
		{
			// Cleared so that setMoreOptionsVisible fails after controls are replaced without
			// More/Less.
			less = more = null;
		}

		buttons.add(Box.createRigidArea(new Dimension(11,11)));
		buttons.add(Box.createHorizontalGlue());
		buttons.add(ok);

		if(allowCancel)
		{
			buttons.add(Box.createRigidArea(new Dimension(5,5)));
			buttons.add(cancel);
		}

		buttons.add(Box.createRigidArea(new Dimension(0,0)));

		panel = new JPanel(new BorderLayout(0,12));
		panel.setBorder(BorderFactory.createEmptyBorder(6,6,5,5));
		panel.add(sep, BorderLayout.NORTH);
		panel.add(buttons);

		final JPanel content = new JPanel(new BorderLayout(0,0));
		content.setBorder(BorderFactory.createEmptyBorder(6,6,6,6));
		content.add(panel,BorderLayout.SOUTH);
		content.add(c,BorderLayout.CENTER);

		setContentPane(content);

		// Packing must come before centering, because center() uses the current size. The dialog
		// is centered on the component given to the constructor, or on the screen if that is null
		// or not showing.
		pack();
		center(this,parent);
	}

	protected void setSepVis(final boolean b){sep.setVisible(b);}
	protected boolean isSepVis(){return sep.isVisible();}

	/*
	-------- CONTROL METHODS FOR SUBCLASSES --------
	*/

	/**
	 *	Prompts the user to select one of the items. This method blocks until
	 * 	the user has made a choice.
	 */
	public final void prompt()
	{
		if(ok==null) throw new IllegalStateException("must add controls first");
		setVisible(true);
	}

	/**
	 *	Exits the dialog positively.
	 */
	protected final void ok()
	{
		// A false isOk() leaves the dialog open and skips notifyOk.
		if(!isOk()) return;
		// Hiding first releases the blocked prompt() once this handler returns.
		setVisible(false);
		notifyOk();
	}
	/**
	 *	Exits the dialog negatively.
	 */
	protected final void cancel()
	{
		setVisible(false);
		notifyCancel();
	}

	/**
	 *	Checks the overall options of the state. A negative result will cause
	 * 	the dialog to stay open and	consequent calls to <code>ok()<code> to
	 *	be aborted.
	 */
	protected boolean isOk(){return true;}
	/**
	 *	Call this method to set the visibility of the additional options part of
	 * 	the dialog. Calls <code>notifyMoreOptionsShown<code>.
	 *
	 * 	@param show if passed <code>true<code>, then the additional options are
	 *	shown, otherwise they are hidden.
	 */
	public final void setMoreOptionsVisible(final boolean show)
	{
		if(more==null) throw new IllegalStateException("must add controls with more==true first");

		// Exactly one of More/Less stays visible after this call; until the first call both are
		// shown.
		more.setVisible(!show);
		less.setVisible(show);

		notifyMoreOptionsShown(show);

		// The option controls change the preferred size, so the dialog is repacked and recentered
		// on the component given to the constructor, or on the screen if that is null.
		pack();
		center(this,parent);
	}
	/**
	 *	Called when the user hits the more/less button and therefore requested to
	 * 	show/hide additional controls.
	 */
	protected void  notifyMoreOptionsShown(final boolean show){throw new IllegalAccessError("method not implemented");}
	/**
	 *	Called whenever the user cancels the dialog, either by clicking the
	 *	Cancel button or the close button.
	 */
	protected void notifyCancel(){throw new IllegalAccessError("method not implemented");}
	/**
	 *	Called when the user has chosen to perform the action associated with
	 *	this dialog. If associated action needs to prevent the dialog from closing
	 *	run the necessary checks in <code>isOk()<code>.
	 */
	protected void notifyOk(){throw new IllegalAccessError("method not implemented");}
 }
