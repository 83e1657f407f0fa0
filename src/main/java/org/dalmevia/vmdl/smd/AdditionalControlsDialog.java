/*
 * A fixed-size, non-modal dialog holding one AdditionalControlsPanel, placed just below its owner
 * window; the remaining methods forward to that panel. Closing through the window's close button
 * calls setShowAddControls on the owner before hiding.
 */
package org.dalmevia.vmdl.smd;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;

class AdditionalControlsDialog extends JDialog
{
LJ theApplet;
AdditionalControlsPanel panel;

	AdditionalControlsDialog(LJ theappletptr)
	{
		super(theappletptr, "Additional Parameters", false);

		setResizable(false);
		theApplet = theappletptr;
		// With no layout manager, the panel shows only because of the explicit bounds set next;
		// without them it would have zero size.
		getContentPane().setLayout(null);
		panel = new AdditionalControlsPanel(theApplet);
		panel.setBounds(0,0,532,155);
		getContentPane().add(panel);
		addWindowListener(new WindowAdapter(){
			public void windowClosing(WindowEvent evt)
			{
				theApplet.setShowAddControls();
				setVisible(false);
			}
		});
	}

	void Show()
	{
		Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
		Rectangle rect = theApplet.getBounds();
		Point pt = theApplet.getLocationOnScreen();
		// The top edge starts at the owner's bottom edge; with screen height 768, owner top 500
		// and height 200, y is 700, and 700+155 exceeds 768, so y becomes 545.
		int y = pt.y + rect.height;
		if ((y + 155 ) > dim.height)
			y= y - 155;	// fit onto screen
		setBounds(pt.x,y,532,175);
		setVisible(true);
	}

	void Hide()
	{
		setVisible(false);
	}

	void updateControls()
	{
		panel.updateControls();
	}

	void updateWidthHeight()
	{
		panel.updateWidthHeight();
	}

	void showBoxControls(boolean show)
	{
		panel.showBoxControls( show);	
	}

	void showGravityLabel()
	{
		panel.showGravityLabel();	
	}

	void showPistonControls(boolean show)
	{
		panel.showPistonControls( show);	
	}

	/**
	 * Shows only the piston mass and pressure labels.
	 */
	void showPistonControls()
	{
		panel.showPistonMassLabel();
		panel.showPressureLabels();
	}

	void showSliders()
	{
		panel.showSliders();
	}

	void hideBoxControls(boolean show)
	{
		panel.hideBoxControls( show);	
	}

	void hideGravityLabel()
	{
		panel.hideGravityLabel();	
	}

	void hidePistonControls(boolean show)
	{
		panel.hidePistonControls( show);	
	}

	void hidePistonControls()
	{
		panel.hidePistonMassLabel();
		panel.hidePressureLabels();
	}

	void hideSliders()
	{
		panel.hideSliders();
	}
	void updateValues()
	{
		panel.updateValues();
	}
	void updateDensity(double dense)
	{
		panel.updateDensity( dense);
	}
	void updateDensitySlider(double dense)
	{
		panel.updateDensitySlider( dense);
	}

}
