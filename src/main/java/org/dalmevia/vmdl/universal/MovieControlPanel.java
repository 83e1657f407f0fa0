package org.dalmevia.vmdl.universal;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Scrollbar;

/**
 * Playback controls for a movie: direction buttons, Stop, a frame slider, particle-count and
 * volume labels, an atom-display checkbox and rotation buttons, the last of which appear only for
 * 3D. running and reverse are volatile so that event-thread writes are seen by the thread that
 * plays frames. Moving the slider only records a requested frame in frameNumber; skipFrames later
 * sees it differ from frameNumberOld and asks ReadMovie to jump there. setRunningFalse resyncs the
 * frame number with the reader and shows the controls again.
 */
public class MovieControlPanel extends Panel {

	ScreenPanel screenPanel;
	GraphPanel graphPanel;
	ReadMovie readMovie;
	volatile boolean reverse,running;
	short frameNumber,frameNumberOld;

	Button stopButton,forwardButton,reverseButton;

	Label reverseLabel,forwardLabel,volumeLabel,
	      volumeLabel0,partNoLabel,partNoLabel0,frameNumberLabel;
	Scrollbar frameSlider;

	Checkbox showAtomsCheckBox;

	Button rightButton,leftButton,upButton,downButton,graphButton;

	MovieControlPanel(ScreenPanel screenPanel,GraphPanel graphPanel) {

		this.screenPanel = screenPanel;
		this.graphPanel = graphPanel;

		running=false;

		setLayout(null);
		setBackground(Color.white);	
		resize(Const.CONTROL_PANEL_WIDTH,Const.CONTROL_PANEL_HEIGHT);

		reverseButton = new Button("<<");
		reverseButton.reshape(5,15,60,20);
		add(reverseButton);

		stopButton = new Button("Stop");
		stopButton.reshape(70,15,60,20);
		add(stopButton);

		forwardButton = new Button(">>");
		forwardButton.reshape(135,15,60,20);
		add(forwardButton);

		reverseLabel = new Label("Reverse");
		reverseLabel.reshape(15,0,55,15);
		add(reverseLabel);

		forwardLabel = new Label("Forward");
		forwardLabel.reshape(145,0,55,15);
		add(forwardLabel);

		frameNumberLabel = new Label("Number of frame: ");
		frameNumberLabel.reshape(5,37,110,15);
		add(frameNumberLabel);

		frameSlider = new Scrollbar(Scrollbar.HORIZONTAL);
		frameSlider.reshape(5,54,150,15);
		add(frameSlider);

		partNoLabel0 = new Label("No.of particles: ");
		partNoLabel0.reshape(5,74,100,15);
		add(partNoLabel0);

		partNoLabel = new Label();
		partNoLabel.reshape(120,74,80,15);
		add(partNoLabel);

		volumeLabel0 = new Label("Volume:");
		volumeLabel0.reshape(5,91,100,15);
		add(volumeLabel0);

		volumeLabel = new Label();
		volumeLabel.reshape(120,91,80,15);
		add(volumeLabel);

		showAtomsCheckBox = new Checkbox("No atoms",null,false);
		showAtomsCheckBox.reshape(5,135,80,20);
		add(showAtomsCheckBox);

		upButton = new Button("Up");
		upButton.reshape(125,115,50,18);
		add(upButton);

		leftButton = new Button("Left");
		leftButton.reshape(95,137,50,18);
		add(leftButton);

		rightButton = new Button("Right");
		rightButton.reshape(150,137,50,18);
		add(rightButton);

		downButton = new Button("Down");
		downButton.reshape(125,157,50,18);
		add(downButton);


	}

	/**
	 * Must run before any event handling, because readMovie stays null until this call sets it.
	 */
	void initMovieControlPanel(ReadMovie readMovie,double[] size) {
		running=false;

		this.readMovie = readMovie;
		frameNumber = 0;

		forwardButton.show();
		reverseButton.show();

		if(this.readMovie.nDim == 2) hideRotationControls();
		else showRotationControls();

		volumeLabel.setVisible(graphPanel.graph.param.movShowVol);
		volumeLabel0.setVisible(graphPanel.graph.param.movShowVol);

		partNoLabel.setVisible(graphPanel.graph.param.movShowCount);
		partNoLabel0.setVisible(graphPanel.graph.param.movShowCount);

		showAtomsCheckBox.setState(false);
		// Frames are numbered from 1, so the slider starts at 1. With a visible amount of 1 the
		// slider reaches its maximum less one, so the maximum is one past the last frame.
		frameSlider.setValues(1,1,1,this.readMovie.maxFrameNumber+1);

		// The volume is the product of the first nDim box sizes; for example, a 2D box of 10 by 20
		// gives 200, and size[2] is ignored.
		double sizeTemp = size[0];
		for(int i=1; i<this.readMovie.nDim; i++)
			sizeTemp=sizeTemp*size[i];
		volumeLabel.setText(Float.toString((float)(sizeTemp*1000./1000.)));
		partNoLabel.setText(Integer.toString(this.readMovie.atoms.nAtom));

	}

	/**
	 * Clamps the reader's frame into 1..maxFrameNumber: frame 0 becomes 1, and 101 with a maximum
	 * of 100 becomes 100. Copying the result into frameNumberOld removes any pending jump for
	 * skipFrames.
	 */
	void setFrameNumber() {
		if(readMovie.frameNumber==0) frameNumber = 1;
		else
			if(readMovie.frameNumber > readMovie.maxFrameNumber)
				frameNumber = readMovie.maxFrameNumber;
			else frameNumber = readMovie.frameNumber;

		frameNumberOld=frameNumber;
	}

	/**
	 * Draws straight onto the panel beside the label, erasing a 50x15 box first; paint calls this
	 * so the number survives repaints.
	 */
	void updateFrameNumber() {
		Graphics g = getGraphics();
		g.setColor(getBackground());
		g.fillRect(105,35,50,15);
		g.setColor(Color.black);
		g.drawString(Integer.toString(frameNumber),120,50);
	}

	void hideRotationControls() {
		upButton.hide();
		leftButton.hide();
		rightButton.hide();
		downButton.hide();
	}

	void showRotationControls() {
		upButton.show();
		leftButton.show();
		rightButton.show();
		downButton.show();
	}

	void hideControls() {
		frameSlider.hide();
		forwardButton.hide();
		reverseButton.hide();
		reverseLabel.hide();
		forwardLabel.hide();
	}

	/**
	 * Forward is shown unless at the last frame and reverse unless at frame 1; the slider is shown
	 * by setRunningFalse instead.
	 */
	void showControls() {

		if(frameNumber!=readMovie.maxFrameNumber)
			forwardButton.show();

		if(frameNumber!=1)
			reverseButton.show();

		reverseLabel.show();
		forwardLabel.show();
	}

	/**
	 * Only the button for the current direction is updated; for example, playing in reverse to
	 * frame 1 hides "<<".
	 */
	void showHideForwardReverse() {
		if(reverse) {
			if(frameNumber == 1) reverseButton.hide();
			else reverseButton.show();
		} else {
			if(frameNumber == readMovie.maxFrameNumber)
				forwardButton.hide();
			else forwardButton.show();
		}
	}

    	public boolean handleEvent(Event evt) {

		switch (evt.id) {

			case Event.SCROLL_LINE_UP:
			case Event.SCROLL_LINE_DOWN:
			case Event.SCROLL_PAGE_UP:
			case Event.SCROLL_PAGE_DOWN:
			case Event.SCROLL_ABSOLUTE:

				frameNumber = (short) ((Integer) evt.arg).intValue();
				if(frameSlider == evt.target) {

					// frameNumberOld is left unchanged here, so the difference remains until
					// skipFrames performs the jump.
					if(frameNumber!=frameNumberOld) {
						updateFrameNumber();
						showHideForwardReverse();
					}

					return true;
				}

				break;

			case Event.ACTION_EVENT:

				if(">>".equals(evt.arg)) {
					// A direction change is passed to the graph with the reader's current frame
					// before playback resumes.
					if(reverse) { 
						reverse = false;
						graphPanel.graph.setChangeDir(reverse,readMovie.frameNumber);
					}
					// Starting forward from frame 1 clears the graph so it is redrawn from the
					// beginning.
					if(frameNumber == 1) graphPanel.graph.clearGraph();
					running = true;
					hideControls();
					return true;
				}

				if("<<".equals(evt.arg)) {
					if(!reverse) {
						reverse = true;
						graphPanel.graph.setChangeDir(reverse,readMovie.frameNumber);
					}
					running = true;
					hideControls();
					return true;
				}

				if("Stop".equals(evt.arg)) {
					// The reader is asked to stop only if playback was running.
					if(running) readMovie.setStopGetInf();
					setRunningFalse();
					return true;
				}

				// While paused no frames are played, so the screen is redrawn here to show the
				// toggled atom display at once.
				if(evt.target == showAtomsCheckBox) {
					readMovie.atoms.rCoord.setShowAtoms();
					if(!running)
						screenPanel.updateScreen();
					return true;
				}

				if("Right".equals(evt.arg)) {
					// Rotation codes are 1 right, 2 left, 3 up and 4 down; while paused, the
					// rotated coordinates are recomputed and the screen is redrawn immediately.
					readMovie.atoms.rCoord.setRotation(1);
					if(!running){
						readMovie.atoms.updateRCoord(false);
						screenPanel.updateScreen();
					}
					return true;
				}

				if("Left".equals(evt.arg)) {
					readMovie.atoms.rCoord.setRotation(2);
					if(!running){
						readMovie.atoms.updateRCoord(false);
						screenPanel.updateScreen();
					}
					return true;
				}

				if("Up".equals(evt.arg)) {
					readMovie.atoms.rCoord.setRotation(3);
					if(!running) {
						readMovie.atoms.updateRCoord(false);
						screenPanel.updateScreen();
					}
					return true;
				}

				if("Down".equals(evt.arg)) {
					readMovie.atoms.rCoord.setRotation(4);
					if(!running){
						readMovie.atoms.updateRCoord(false);
						screenPanel.updateScreen();	
	
					}
					return true;
				}

				break;

		}

		return false;

	}

	public void paint(Graphics g) {
		updateFrameNumber();
	}

	/**
	 * setFrameNumber must come first so the slider is set to the clamped frame, and the controls
	 * return only if the reader has not set its fail flag.
	 */
	void setRunningFalse() {
		running=false;
		setFrameNumber();
		frameSlider.setValue(frameNumber);
		frameSlider.show();
		if(!readMovie.fail) showControls();
	}

	void setRunning(boolean how) {
		running = how;
	}

	/**
	 * Returns true only when the requested jump made the reader stop playback; otherwise it clears
	 * the graph at the new frame and records it in frameNumberOld so the jump is not repeated.
	 */
	boolean skipFrames() {
		if(frameNumber == frameNumberOld) return false;

		if(readMovie.skipFrames(reverse,frameNumber))	{
			setRunningFalse();
			return true;
		}
		graphPanel.graph.clear(false,frameNumber);

		frameNumberOld = frameNumber;

		return false;
	}


}
