/*
 * Builds a fixed-layout Swing control strip for a frame-based movie: Play, Pause and Rewind
 * buttons, a frame slider, a display-mode combo box, an averages toggle, and a lower sub-panel
 * with particle counts, B mass, heat-bath labels and a scrolling text area. It shares one
 * Parameters object with the applet, reading current values from it and writing back the slider's
 * target frame and the "old" snapshots. updateControls compares each current value with its stored
 * old value, refreshes only what changed, then records the new value as old; density changes can
 * raise a MagAlert unless that notice is switched off. Buttons are dispatched by action command
 * text, so relabelling a button changes what its next click does. start() must run before
 * updateControls, showAddInfo or hideAddInfo, because it creates the dialog they use.
 */
package org.dalmevia.vmdl.smd_player;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The panel listens to its own frame slider and buttons, while combo-box item events go straight
 * to the applet, so display-mode changes never reach actionPerformed.
 */
class ControlPanel extends JPanel implements ChangeListener, ActionListener
{
	JButton       forwardButton, reverseButton, stopButton;
	JButton  avgButton;
	JSlider frameSlider;
	JLabel frameNumberLabel, cpLabel, massLabel1, massLabel2, constTLabel;
	JLabel constPTLabel, nAtomLabel, nAtomGLabel, nAtomBLabel;
	JComboBox cpChoice;
	JButton showAddInfo;
	JTextArea textArea;
	/**
	 * startAgain is set by setStartAgain and consumed by the next Play click. The three alert
	 * flags gate the matching MagAlert notices in updateControls; they are switched together by
	 * disableAllNotices and enableAllNotices, or one at a time by their setters.
	 */
	boolean startAgain, autoDensityAlert, incrDensityAlert, decrDensityAlert;
	/**
	 * Stays null until showMagWindow first runs, and setMagLabel skips its update while it is
	 * null.
	 */
	MagWindow magWindow;
	MovieViewer theApplet;
	Parameters param;
	/**
	 * Created only in start(); updateControls, showAddInfo and hideAddInfo dereference it without
	 * a check.
	 */
	AdditionalInfoDialog addInfoDialog;

	/*-----------------------------------------------------------------------------------
		Constructor for ControlPanel
	-----------------------------------------------------------------------------------*/
	ControlPanel(MovieViewer theApplet, Parameters param)
	{
		//
		// Setup the panel.
		//

		this.theApplet            = theApplet;
		this.param                = param;
		startAgain                = false;
		autoDensityAlert          = true;
		incrDensityAlert          = true;
		decrDensityAlert          = true;
		magWindow                 = null;

		// With a null layout, every child is sized and placed only by its setBounds call, so
		// moving or widening one component means adjusting its neighbours' pixel coordinates by
		// hand.
		setLayout(null);

		//
		// Create fonts and borders.
		//

		Border      eBorder       = BorderFactory.createRaisedBevelBorder();
		Font        smallFont     = new Font("SansSerif", Font.PLAIN, 10);
		Font        smallBoldFont = new Font("SansSerif", Font.BOLD, 10);
		Font        buttonFont    = new Font("SansSerif", Font.PLAIN, 10);
		ImageIcon   playImg       = Const.getImage("play.gif");

		//
		// Components to add to the first panel.
		//

		forwardButton = new JButton("Play", playImg);
		forwardButton.setToolTipText("Click this button to play movie.");
		// Giving the disabled state the same image stops Swing from deriving a greyed icon, so a
		// disabled Play button looks the same as an enabled one.
		forwardButton.setDisabledIcon(playImg);
		forwardButton.setPressedIcon(Const.getImage("play2.gif"));
		forwardButton.setVerticalTextPosition(AbstractButton.BOTTOM);
		forwardButton.setHorizontalTextPosition(AbstractButton.CENTER);
		forwardButton.setFont(buttonFont);
		forwardButton.setForeground(Const.LABEL_COLOR);
		forwardButton.setBounds(3, 5, 60, 50);
		forwardButton.setBorder(eBorder);
		forwardButton.addActionListener(this);
		// Play starts disabled and is enabled later by updateFRButtons, showControls or a slider
		// move.
		forwardButton.setEnabled(false);
		add(forwardButton);

		ImageIcon   stopImg = Const.getImage("pause.gif");

		stopButton = new JButton("Pause", stopImg);
		stopButton.setToolTipText("Click this button to pause movie.");
		stopButton.setDisabledIcon(stopImg);
		stopButton.setPressedIcon(Const.getImage("pause2.gif"));
		stopButton.setVerticalTextPosition(AbstractButton.BOTTOM);
		stopButton.setHorizontalTextPosition(AbstractButton.CENTER);
		stopButton.setFont(buttonFont);
		stopButton.setForeground(Const.LABEL_COLOR);
		stopButton.setBounds(63, 5, 60, 50);
		stopButton.setBorder(eBorder);
		stopButton.addActionListener(this);
		// No method in this class disables Pause, so it stays clickable during playback while
		// hideControls turns the other controls off.
		add(stopButton);

		ImageIcon   reverseImg = Const.getImage("rewind.gif");

		reverseButton = new JButton("Rewind", reverseImg);
		reverseButton.setToolTipText("Click this button to play movie back.");
		reverseButton.setDisabledIcon(reverseImg);
		reverseButton.setPressedIcon(Const.getImage("rewind2.gif"));
		reverseButton.setVerticalTextPosition(AbstractButton.BOTTOM);
		reverseButton.setHorizontalTextPosition(AbstractButton.CENTER);
		reverseButton.setFont(buttonFont);
		reverseButton.setForeground(Const.LABEL_COLOR);
		reverseButton.setBounds(123, 5, 60, 50);
		reverseButton.setBorder(eBorder);
		reverseButton.addActionListener(this);
		// Rewind becomes enabled only when the current frame is above 1, by showControls or
		// stateChanged.
		reverseButton.setEnabled(false);
		add(reverseButton);

		cpLabel = new JLabel("Display particles by:");
		cpLabel.setForeground(Const.LABEL_COLOR);
		cpLabel.setBounds(186, 5, 115, 15);
		cpLabel.setFont(smallBoldFont);
		add(cpLabel);

		// The base list holds exactly three items, and addCPItems and removeCPItems rely on that
		// count to tell whether the energy items are present.
		String[]   toDisplay = {"Particle Type", "Mass", "Trajectories"};

		cpChoice = new JComboBox(toDisplay);
		cpChoice.setFont(smallFont);
		cpChoice.setForeground(Const.LABEL_COLOR);
		cpChoice.setBorder(eBorder);
		cpChoice.setBounds(186, 20, 113, 25);
		cpChoice.addItemListener(theApplet);
		add(cpChoice);

		JLabel frameText = new JLabel("Frame: ");

		frameText.setForeground(Const.LABEL_COLOR);
		frameText.setFont(smallFont);
		frameText.setBounds(312, 5, 45, 15);
		add(frameText);

		frameNumberLabel = new JLabel();
		frameNumberLabel.setForeground(Color.black);
		frameNumberLabel.setFont(smallFont);
		frameNumberLabel.setBounds(355, 5, 50, 15);
		add(frameNumberLabel);

		// The slider keeps JSlider's default range until setFrameSlider sets it to 1 through
		// param.maxFrameNumber.
		frameSlider = new JSlider(JSlider.HORIZONTAL);
		frameSlider.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
		frameSlider.setBounds(305, 22, 100, 20);
		frameSlider.setEnabled(false);
		// Both user drags and programmatic setValue calls reach stateChanged, which ignores any
		// value equal to param.frameNumber.
		frameSlider.addChangeListener(this);
		add(frameSlider);

		//
		// Show Averages button.
		//

		avgButton = new JButton("Show Averages", Const.getImage("right.gif"));
		avgButton.setVerticalTextPosition(AbstractButton.CENTER);
		avgButton.setHorizontalTextPosition(AbstractButton.LEFT);
		avgButton.setFont(smallFont);
		avgButton.setForeground(Const.LABEL_COLOR);
		avgButton.setBounds(410, 10, 115, 40);
		avgButton.setBorder(eBorder);
		avgButton.addActionListener(this);
		avgButton.setEnabled(false);
		add(avgButton);

		//
		// Components to add to the second panel.
		//

		JPanel panel2 = new JPanel();

		panel2.setLayout(null);
		// The lower panel also uses a null layout, so its children's bounds are relative to
		// panel2, not to this panel.
		panel2.setBounds(0, 310, 505, 365);
		add(panel2);

		JLabel nAtomText = new JLabel("Number of particles: ");
		nAtomText.setForeground(Const.LABEL_COLOR);
		nAtomText.setFont(smallFont);
		nAtomText.setBounds(20, 5, 120, 13);
		panel2.add(nAtomText);

		nAtomLabel = new JLabel();
		nAtomLabel.setForeground(Color.black);
		nAtomLabel.setFont(smallFont);
		nAtomLabel.setBounds(140, 5, 30, 13);
		panel2.add(nAtomLabel);

		JLabel nAtomGText = new JLabel("Number of type G: ");
		nAtomGText.setForeground(Const.LABEL_COLOR);
		nAtomGText.setFont(smallFont);
		nAtomGText.setBounds(20, 23, 120, 13);
		panel2.add(nAtomGText);

		nAtomGLabel = new JLabel();
		nAtomGLabel.setForeground(Color.black);
		nAtomGLabel.setFont(smallFont);
		nAtomGLabel.setBounds(140, 23, 30, 13);
		panel2.add(nAtomGLabel);

		JLabel nAtomBText = new JLabel("Number of type B: ");
		nAtomBText.setForeground(Const.LABEL_COLOR);
		nAtomBText.setFont(smallFont);
		nAtomBText.setBounds(20, 41, 120, 13);
		panel2.add(nAtomBText);

		nAtomBLabel = new JLabel();
		nAtomBLabel.setForeground(Color.black);
		nAtomBLabel.setFont(smallFont);
		nAtomBLabel.setBounds(140, 41, 30, 13);
		panel2.add(nAtomBLabel);

		showAddInfo = new JButton("Show Additional Information");
		showAddInfo.setFont(smallFont);
		showAddInfo.setBorder(eBorder);
		showAddInfo.setBounds(260, 35, 190, 20);
		showAddInfo.addActionListener(this);
		panel2.add(showAddInfo);

		// constTLabel and constPTLabel sit at the same position; updateControls hides constTLabel
		// whenever it switches constPTLabel on.
		constTLabel = new JLabel("Heat Bath On");
		constTLabel.setForeground(Const.LABEL_COLOR);
		constTLabel.setFont(smallFont);
		constTLabel.setBounds(260, 20, 150, 15);
		constTLabel.setVisible(false);
		panel2.add(constTLabel);

		constPTLabel = new JLabel("Constant Pressure and Temperature");
		constPTLabel.setForeground(Const.LABEL_COLOR);
		constPTLabel.setFont(smallFont);
		constPTLabel.setBounds(260, 20, 210, 15);
		constPTLabel.setVisible(false);
		panel2.add(constPTLabel);

		massLabel1 = new JLabel("B particle mass:");
		massLabel1.setForeground(Const.LABEL_COLOR);
		massLabel1.setFont(smallFont);
		massLabel1.setBounds(260, 5, 150, 15);
		panel2.add(massLabel1);

		// updateControls fills this label with massB truncated to three decimals, and hides it
		// together with massLabel1 when there are no B particles.
		massLabel2 = new JLabel();
		massLabel2.setForeground(Color.black);
		massLabel2.setFont(smallFont);
		massLabel2.setBounds(411, 5, 210, 15);
		panel2.add(massLabel2);

		//
		// Text area to display text for additional information.
		//

		textArea = new JTextArea();
		textArea.setBorder(eBorder);
		textArea.setFont(smallFont);
		textArea.setEditable(false);
		textArea.setLineWrap(true);
		textArea.setWrapStyleWord(true);

		JScrollPane scroller = new JScrollPane(textArea);

		// The vertical bar is always shown, so the text width does not jump when content starts to
		// overflow.
		scroller.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		scroller.setPreferredSize(new Dimension(460, 55));
		scroller.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		// Under the null layout these bounds, not the preferred size above, decide the scroller's
		// actual size on screen.
		scroller.setBounds(20, 59, 480, 55);
	    panel2.add(scroller);
	} // ControlPanel

	/*-----------------------------------------------------------------------------------
		It creates the AdditionalInfoDialog.
	-----------------------------------------------------------------------------------*/
	void start()
	{ addInfoDialog = new AdditionalInfoDialog(theApplet); }

	/*-----------------------------------------------------------------------------------
		It marks that the graph is to be cleared the next time Play is pressed.
	-----------------------------------------------------------------------------------*/
	void setStartAgain()
	{ startAgain = true; }

	/*-----------------------------------------------------------------------------------
		It updates the frame number label every time the frame is changed.
	-----------------------------------------------------------------------------------*/
	void updateFrameNumber(short frameNumber)
	{ frameNumberLabel.setText(Integer.toString(frameNumber)); }

	/*-----------------------------------------------------------------------------------
		It updates the 'Show Additional Information' button text to read
		'Show Additional Information'.
	-----------------------------------------------------------------------------------*/
	void updateShowAddInfoButton()
	{ showAddInfo.setText("Show Additional Information"); }

	/*-----------------------------------------------------------------------------------
		It updates affected labels whenever the number of particles is changed.
	-----------------------------------------------------------------------------------*/
	void updateNAtom()
	{
		// All three counts are read straight from param. updateControls calls this only when the G
		// or B count differs from its old value, so a change to nAtom alone does not refresh the
		// labels.
		nAtomLabel.setText(Integer.toString(param.nAtom));
		nAtomGLabel.setText(Integer.toString(param.nAtomG));
		nAtomBLabel.setText(Integer.toString(param.nAtomB));
	} // updateNAtom

	/*-----------------------------------------------------------------------------------
		It updates the text controls based on changes made to the parameters class.
	-----------------------------------------------------------------------------------*/
	void updateControls()
	{
		//
		// Update frame number label.
		//

		if (param.frameNumber != 0) { updateFrameNumber(param.frameNumber); }

		//
		// Update number of particles.
		//

		if ((param.nAtomG != param.nAtomGOld) || (param.nAtomB != param.nAtomBOld))
		{
			updateNAtom();
			// Resetting the old counts right after the refresh makes the next updateControls call
			// see no difference and skip the labels until the counts change again.
			param.updateOldNAtom();
		} // if

		//
		// Update the mass of the particles.
		//

		if (param.nAtomB == 0)
		{
			// Mass labels are shown only while B particles exist, and visibility is changed only
			// when it actually differs from the wanted state.
			if (massLabel1.isVisible())
			{
				massLabel1.setVisible(false);
				massLabel2.setVisible(false);
			} // if
		} // if
		else
		{
			if (!massLabel1.isVisible())
			{
				massLabel1.setVisible(true);
				massLabel2.setVisible(true);
			} // if
		} // else

		if (param.massB != param.massBold)
		{
			// The mass is truncated toward zero, not rounded: 2.34567 becomes 2345.67 after
			// scaling, the int cast gives 2345, and dividing gives 2.345.
			massLabel2.setText(Float.toString((float) ((int) (param.massB * 1000.0)/1000.0)));
			// Recording the new old mass means the text is rebuilt only on the next actual change
			// of massB.
			param.updateOldmassB();
		} // if

		//
		// Update density controls.
		//

		if (param.sigma != param.sigmaOld)
		{
			// When sigmaOld is zero, no notice is raised; only the magnification label and the old
			// sigma are updated.
			if (param.sigmaOld != 0)
			{
				// A nonzero piston with a shrinking width takes precedence over the sigma
				// comparison, so in that case only the auto-reduce notice can appear, even if
				// sigma rose.
				if ((param.piston != 0) && (param.width < param.widthOld))
				{
					// The piston moved and the container is too big to fit
					// on the visible screen.
					if (autoDensityAlert)
					{
						// The alert is created only for its side effect. The byte argument tells
						// the three notices apart: 0 for the piston case, 1 for a density increase
						// and 2 for a decrease.
						new MagAlert(theApplet,
							" As the piston moves upwards, the volume of the container\n" +
							" increases. At this point, the height of the container has\n" +
							" exceeded the screen limit. The program will automatically\n" +
							" reduce magnification so you can visualize the entire container.",
							(byte) 0);
					}
				}
				else
				{
					if (param.sigma > param.sigmaOld)
					{
						if (incrDensityAlert)
						{
							new MagAlert(theApplet,
								" The number density has increased. Since the number of\n" +
								" particles has not changed the volume will decrease. At this\n" +
								" point the program automatically increases the magnification\n" +
								" so that the particles appear bigger.", (byte) 1);
						}
					}
					else
					{
						if (param.sigma < param.sigmaOld)
						{
							// The number density decreased. Issue a notice.
							if (decrDensityAlert)
							{
								new MagAlert(theApplet,
									" The number density has decreased. Since the number of\n" +
									" particles has not changed, the volume will increase. At this\n" +
									" point the program will automatically  reduce magnification\n" +
									" (the particles appear smaller) so that you can visualize the\n" +
									" entire container.", (byte) 2);
							} // if
						} // if
					} // else
				} // else
			} // if

			// The magnification label follows every sigma change, even when all notices are
			// disabled.
			setMagLabel();
			param.updateOldSigma();
		} // if

		// This runs on every call, outside the sigma check, so widthOld always holds the width
		// from the previous call, and the piston test compares consecutive calls.
		param.updateOldWidth();

		//
		// Update text area.
		//

		if (param.updateText)
		{
			// The text area is overwritten only when param.updateText is set; otherwise user
			// scrolling and the existing text are left alone.
			textArea.setText(param.text);
			param.setUpdateText();
		} // if

		//
		// Update heat bath label.
		//

		if (param.constPT != param.constPTold)
		{
			// A constPT change takes precedence, so the constT-only branch runs just when constPT
			// is unchanged. When constPT turns off, constTLabel reappears only if constT is set.
			if (param.constPT)
			{
				constTLabel.setVisible(false);
				constPTLabel.setVisible(true);
			} // if
			else
			{
				constPTLabel.setVisible(false);
				if (param.constT) { constTLabel.setVisible(true); }
			} // else
		} // if
		else if (param.constT != param.constTold)
		{
			if (param.constT) { constTLabel.setVisible(true); }
			else { constTLabel.setVisible(false); }
		} // else if

		// The dialog is refreshed last, after every label here. It throws if start() has not yet
		// created the dialog.
		addInfoDialog.updateControls();
	} // updateControls

	/*-----------------------------------------------------------------------------------
		It sets the values for the frame control slider.
	-----------------------------------------------------------------------------------*/
	void setFrameSlider()
	{
		frameSlider.setMinimum(1);
		frameSlider.setMaximum(param.maxFrameNumber);
		// A value of 0 is below the minimum of 1, so the slider model clamps it to 1. That change
		// fires stateChanged, which acts only if param.frameNumber is not already 1.
		frameSlider.setValue(0);
		frameSlider.setEnabled(true);
	} // setFrameSlider

	/*-----------------------------------------------------------------------------------
		It enables the forward button and disables the reverse button.
	-----------------------------------------------------------------------------------*/
	void updateFRButtons()
	{
		// Used at the start position: playing forward is possible, but there is nothing before the
		// first frame to rewind to.
		forwardButton.setEnabled(true);
		reverseButton.setEnabled(false);
	} // updateFRButtons

	/*-----------------------------------------------------------------------------------
		It hides controls in the control panel. Also sets the state of forward and
		reverse buttons to disabled
	-----------------------------------------------------------------------------------*/
	void hideControls()
	{
		// Pause is deliberately left alone here, because it is the control that stops playback and
		// calls showControls.
		frameSlider.setEnabled(false);
		forwardButton.setEnabled(false);
		reverseButton.setEnabled(false);
	} // hideControls

	/*-----------------------------------------------------------------------------------
		It resets the text area to blank.
	-----------------------------------------------------------------------------------*/
	void hideTextArea()
	{ textArea.setText(" "); }

	/*-----------------------------------------------------------------------------------
		It shows the controls when the user hits the pause button.
	-----------------------------------------------------------------------------------*/
	void showControls()
	{
		// The setValue fires stateChanged, but the value equals param.frameNumber, so the handler
		// does nothing.
		frameSlider.setValue(param.frameNumber);
		frameSlider.setEnabled(true);
		// The two lines below only enable buttons. With a maximum of 50, frame 50 enables just
		// Rewind and frame 1 enables just Play; a button disabled by hideControls stays disabled
		// when it is out of range.
		if (param.frameNumber < param.maxFrameNumber) { forwardButton.setEnabled(true); }
		if (param.frameNumber > 1) { reverseButton.setEnabled(true); }
	} // showControls

	/*-----------------------------------------------------------------------------------
		It responds to changes made to the slider.
	-----------------------------------------------------------------------------------*/
	public void stateChanged(ChangeEvent e)
	{
		// The cast holds because this panel registers itself as a change listener only on
		// frameSlider.
		JSlider source = (JSlider) e.getSource();
		int     value = source.getValue();

		// Control the frame number slider.
		if ((frameSlider == source) && (param.frameNumber != value))
		{
			updateFrameNumber((short) value);
			// Only the target frame is recorded here. The jump itself happens on the next Play or
			// Rewind, when actionPerformed sees that frameNumber differs from frameNumberNew and
			// calls skipFrames.
			param.setFrameNumberNew((short) value);

			// With a maximum of 50, moving to 50 disables Play and enables Rewind; moving to 1
			// does the opposite.
			if (value < param.maxFrameNumber) { forwardButton.setEnabled(true); }
			else { forwardButton.setEnabled(false); }

			if (value > 1) { reverseButton.setEnabled(true); }
			else { reverseButton.setEnabled(false); }

			// Accumulated concentration data is reset after the manual jump, so the graph does not
			// mix data from before and after it.
			theApplet.graphPanel.graph.resetConcentration();
		} // if
	} // stateChanged

	/*-----------------------------------------------------------------------------------
		It enables or disables the average button.
	-----------------------------------------------------------------------------------*/
	void enableAvgButton(boolean enable)
	{ avgButton.setEnabled(enable); }

	/*-----------------------------------------------------------------------------------
		It updates the average button to allow the user to hide the average graph on
		the right panel.
	-----------------------------------------------------------------------------------*/
	void updateHideAvgButton()
	{
		avgButton.setIcon(Const.getImage("left.gif"));
		avgButton.setText("Hide Averages");
		avgButton.setHorizontalTextPosition(AbstractButton.RIGHT);
		avgButton.setBounds(520, 5, 115, 50);
	} // updateHideAvgButton

	/*-----------------------------------------------------------------------------------
		It updates the average button to allow the user to show the average graph on
		the right panel.
	-----------------------------------------------------------------------------------*/
	void updateShowAvgButton()
	{
		avgButton.setIcon(Const.getImage("right.gif"));
		avgButton.setText("Show Averages");
		avgButton.setHorizontalTextPosition(AbstractButton.LEFT);
		avgButton.setBounds(410, 5, 115, 50);
	} // updateShowAvgButton

	/*-----------------------------------------------------------------------------------
		It responds to the action events of the buttons.
	
		@param event  ActionEvent
	-----------------------------------------------------------------------------------*/	
	public void actionPerformed(ActionEvent event)
	{
		// A JButton's action command defaults to its text, so after updateHideAvgButton or
		// showAddInfo relabels a button, its next click takes the opposite branch. The notice
		// commands are not produced by any button in this panel.
		String source = event.getActionCommand();

		if ("Play".equals(source))
		{
			// startAgain is consumed once: the graph is cleared on the first Play after
			// setStartAgain, and never on Rewind.
			if (startAgain)
			{
				startAgain = false;
				theApplet.graphPanel.graph.clearGraph();
			} // if

			// The direction is set before any frame skip, so skipFrames and playback both use it.
			theApplet.setReverse(false);

			// Skip to the new frame if the slider moved away from the current one.
			if ((param.frameNumber != param.frameNumberNew) && theApplet.skipFrames()) { return; }

			// Controls are hidden only when setRunning(true) returns true; otherwise they stay as
			// they are.
			if (theApplet.setRunning(true)) { hideControls(); }
		}
		else if ("Rewind".equals(source))
		{
			theApplet.setReverse(true);

			// Skip to the new frame if the slider moved away from the current one.
			if ((param.frameNumber != param.frameNumberNew) && theApplet.skipFrames()) { return; }

			if (theApplet.setRunning(true)) { hideControls(); }
		}
		else if ("Pause".equals(source))
		{
			// The slider and the Play and Rewind buttons are brought back in line with
			// param.frameNumber before the running flag is cleared.
			showControls();
			theApplet.setRunning(false);
		}
		else if ("Show Additional Information".equals(source)) { showAddInfo(); }
		else if ("Hide Additional Information".equals(source)) { hideAddInfo(); }
		else if ("Show Averages".equals(source))
		{
			// Relabelling the button to "Hide Averages" routes its next click to the hide branch.
			updateHideAvgButton();
			theApplet.showAvg();
		}
		else if ("Hide Averages".equals(source))
		{
			updateShowAvgButton();
			theApplet.hideAvg();
		}
		else if ("Disable All Notices".equals(source)) { disableAllNotices(); }
		else if ("Enable All Notices".equals(source)) { enableAllNotices(); }
	} // actionPerformed

	/*-----------------------------------------------------------------------------------
		Disable all magnification notices. Called for the 'Disable All Notices'
		command.
	-----------------------------------------------------------------------------------*/
	void disableAllNotices()
	{
		autoDensityAlert = false;
		incrDensityAlert = false;
		decrDensityAlert = false;
		// The menu label is swapped so that the next menu choice sends the opposite command.
		theApplet.menu.setAllNoticesLabel("Enable All Notices");
	} // disableAllNotices

	/*-----------------------------------------------------------------------------------
		Enable all magnification notices. Called for the 'Enable All Notices'
		command.
	-----------------------------------------------------------------------------------*/
	void enableAllNotices()
	{
		autoDensityAlert = true;
		incrDensityAlert = true;
		decrDensityAlert = true;
		theApplet.menu.setAllNoticesLabel("Disable All Notices");
	} // enableAllNotices

	/*-----------------------------------------------------------------------------------
		Set automatic density alert.
	-----------------------------------------------------------------------------------*/
	void setAutoDensityAlert(boolean b)
	{ autoDensityAlert = b; }

	/*-----------------------------------------------------------------------------------
		Set increase density alert.
	-----------------------------------------------------------------------------------*/
	void setIncrDensityAlert(boolean b)
	{ incrDensityAlert = b; }

	/*-----------------------------------------------------------------------------------
		Set decrease density alert.
	-----------------------------------------------------------------------------------*/
	void setDecrDensityAlert(boolean b)
	{ decrDensityAlert = b; }

	/*-----------------------------------------------------------------------------------
		Update the magnification value shown in the magnification window.
	-----------------------------------------------------------------------------------*/
	void setMagLabel()
	{
		if (magWindow == null) { return; }
		// The label is driven directly by param.sigma, with no scaling done here.
		magWindow.setMagLabel(param.sigma);
	} // setMagLabel

	/*-----------------------------------------------------------------------------------
		Show the magnification window.
	-----------------------------------------------------------------------------------*/
	void showMagWindow()
	{
		// The first call creates the window and sets its label; later calls re-show the existing
		// window at the applet's on-screen location.
		if (magWindow == null)
		{
			magWindow = new MagWindow(theApplet);
			setMagLabel();
		} // if
		else
		{
			magWindow.Show(theApplet.getLocationOnScreen());
		} // else
	} // showMagWindow

	/*-----------------------------------------------------------------------------------
		Change the selected CPChoice item.
	-----------------------------------------------------------------------------------*/
	void selectCPChoice(int index)
	{ cpChoice.setSelectedIndex(index); }

	/*-----------------------------------------------------------------------------------
		Show the AdditionalInfoDialog.
	-----------------------------------------------------------------------------------*/
	void showAddInfo()
	{
		// After this relabel the button's next click sends "Hide Additional Information".
		showAddInfo.setText("Hide Additional Information");
		addInfoDialog.Show();
	} // showAddInfo

	/*-----------------------------------------------------------------------------------
		Hide the AdditionalInfoDialog.
	-----------------------------------------------------------------------------------*/
	void hideAddInfo()
	{
		showAddInfo.setText("Show Additional Information");
		addInfoDialog.Hide();
	} // hideAddInfo

	/*-----------------------------------------------------------------------------------
		Add the energy elements to the CPChoice component.
	-----------------------------------------------------------------------------------*/
	void addCPItems()
	{
		// More than three items means the energy items are already present, so repeated calls add
		// nothing. Inserting at indices 1 to 3 moves "Mass" from index 1 to 4, which shifts the
		// positions that selectCPChoice callers must use.
		if (cpChoice.getItemCount() > 3) { return; }

		cpChoice.insertItemAt("Absolute Kin.E", 1);
		cpChoice.insertItemAt("Relative Kin.E", 2);
		cpChoice.insertItemAt("Pot. Energy", 3);
	} // addCPItems

	/*-----------------------------------------------------------------------------------
		Remove the energy elements from the CPChoice component.
	-----------------------------------------------------------------------------------*/
	void removeCPItems()
	{
		// Exactly three items means only the base list is left; the removals below go by item
		// text, not by position.
		if (cpChoice.getItemCount() == 3) { return; }

		cpChoice.removeItem("Absolute Kin.E");
		cpChoice.removeItem("Relative Kin.E");
		cpChoice.removeItem("Pot. Energy");
	} // removeCPItems
} // ControlPanel
