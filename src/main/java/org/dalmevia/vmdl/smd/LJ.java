/*
 * Runs a two-species particle simulation in a Swing window and drives it from one background
 * thread. The constructor lays out fixed-position control, screen, graph and averages panels
 * inside a scroll pane, then starts a thread that executes run(). While running is true, each pass
 * of run() computes forces, takes a leapfrog step, applies the walls, and refreshes panels, data
 * files and movie frames. UI-side setters apply a change at once when the simulation is stopped;
 * while it is running, they store a pending flag or value that run() applies after its current
 * step. redirectErrStream appends a header to an error log at launch and reports whether the
 * previous launch logged anything after its header.
 */
package org.dalmevia.vmdl.smd;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.dalmevia.vmdl.VMDLStarter;

public class LJ extends JFrame implements Runnable, ActionListener {
    /**
     * Static handle to the most recently constructed frame. It is set in the constructor, so
     * createXImage needs an LJ to exist first.
     */
    public static JFrame top;

    /**
     * Set by main2 from its first argument; start() reads the pair and loads that simulation once
     * the window is ready.
     */
    private static boolean loading = false;
    private static String loadPath;

    /**
     * The simulation thread. stop() kills it and nulls the field, and startNewSimulation replaces
     * it with a fresh thread on this same Runnable.
     */
    Thread aThread; 

    MyMenu menu;

	SaveData saveData;
	SaveMovie saveMovie;
	SaveHistogram saveHistogram;

	OpenFileDialog openFileDialog;

	ControlPanel controlPanel;
	ScreenPanel screenPanel;
	GraphPanel graphPanel;
	AvgPanel avgPanel;

    Parameters param;

	BrownianMotion brMotion;
	ReadSimulation readSimulation;
	AdditionalControlsDialog addControls;

	// 10 means no pending boundary condition change
	byte newBoundaryCond;
	/**
	 * Pending-change flags, written by the setters below while running. Each one is applied and
	 * cleared by run() after the step it was noticed in.
	 */
	boolean running, changeConfig, changeArrestPiston, changeGravity;
	boolean resetSystem, saveSimulation, changeGraph;
	/**
	 * A value of 0 doubles as "no mass change pending", so run() applies only nonzero values.
	 */
	float changeMassB;
	/**
	 * countStep counts display steps since data saving began and is reset by setCountStep;
	 * countMovieStep does the same for movie frames.
	 */
	long countStep, countMovieStep;
	/**
	 * Display steps since the last sampled step; zeroed after each sampled step and by resetCount.
	 */
	int count;
	boolean step;
	/**
	 * Accumulates deltaT across integration passes; one display step is counted each time it
	 * reaches 0.002.
	 */
	float timeCount;
	boolean redrawScreen;
	/**
	 * 0 means no hidden-step change is pending; otherwise it holds the new value for run() to
	 * apply.
	 */
	int hiddenStepsChange;

	/**
	 * Gate the density and magnification notices; in this class only autoDensityAlert is read,
	 * before the piston MagAlert.
	 */
	boolean autoDensityAlert, incrDensityAlert, decrDensityAlert;
	/**
	 * Minimum milliseconds between sampled steps, set by the delay menu to 0, 60, 300 or 1200; 0
	 * turns throttling off.
	 */
	int speed;

	public static final Image createXImage( int width, int height ) {
		return top.createImage( width, height );
	}

	/**
	 * argv must hold at least one element. A non-null first argument is queued for loading in
	 * start(), and a non-null log path from redirectErrStream makes the constructor show an error
	 * notice.
	 */
	public static void main2 (String argv[]) {
		if (argv[0] != null) {
			loading = true;
			loadPath = argv[0];
		}
		String file = redirectErrStream();
        new LJ(file).start();
	}

	public LJ(String file) {
		super( "SMD - " + VMDLStarter.getCurrentTitle() );
		top = this;

		setResizable(true);

		saveData = new SaveData();
		saveMovie = new SaveMovie();
		saveHistogram = new SaveHistogram();

		param = new Parameters();
		brMotion = new BrownianMotion();

		menu = new MyMenu(this);
		setJMenuBar(menu);

		// With null layouts, every panel below is placed by absolute bounds. The averages panel at
		// x 505 with width 135 ends exactly at the 640-pixel panel width.
		getContentPane().setLayout(null);
		getContentPane().setBackground(Color.white);

		controlPanel = new ControlPanel(this);
		controlPanel.setBounds(0, 0, 640, 416);
		controlPanel.setPreferredSize(new Dimension(505, 416));

		JPanel panel = new JPanel();
		panel.setLayout(null);
		panel.setBounds(0, 60, 640, 250);
		panel.setBackground(Color.white);

	    graphPanel = new GraphPanel(this);
		graphPanel.setBounds(255, 0, 250, 250);
	    panel.add(graphPanel);

		screenPanel = new ScreenPanel(this);
		screenPanel.setBounds(5, 0, 250, 250);
	    panel.add(screenPanel);

		avgPanel = new AvgPanel(this);
		avgPanel.setBounds(505, 0, 135, 250);
		avgPanel.setVisible(false);
	    panel.add(avgPanel);

		controlPanel.add(panel);
		getContentPane().add(controlPanel);

		// setViewportView moves controlPanel out of the content pane it was just added to and into
		// the scroll pane, which then becomes the content pane.
		JScrollPane jsp = new JScrollPane();
		jsp.setViewportView(controlPanel);
		jsp.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

		setContentPane(jsp);	
		setBounds(0, 0, 542, 490);	

		addControls = new AdditionalControlsDialog(this);

		// The loop starts before the flags below are assigned. It only yields while running is
		// false, which is also the default value of a boolean field.
		aThread = new Thread(this);
		aThread.start();

        newBoundaryCond = 10;
		running = false;
		changeConfig = false;
		changeArrestPiston = false;
        changeGravity = false;
		resetSystem = false;
		saveSimulation = false;
		redrawScreen = false;
	    changeGraph = false;
		changeMassB = 0;
		count = 0;
		timeCount = 0;
		hiddenStepsChange = 0;

		autoDensityAlert = true;
		incrDensityAlert = true;
		decrDensityAlert = true;

		speed = 0;

		addWindowListener( new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				thisWindowClosing();
			}
		});

		Toolkit.getDefaultToolkit().getScreenSize();
		getBounds();

		setLocation(0, 0);
		setVisible(true);

		// Shown only when redirectErrStream found output logged after the previous launch's
		// header.
		if (file != null) JOptionPane.showMessageDialog(this, "We notice that program errors have occurred \n" + "during a previous launching of this program.\n" + "\n" + "The errors have been logged in the file:\n" + file + "\n" + "\n" + "It would help us enormously if you would:\n" + "STEP 1: mail this error file to: errors@lab.example\n" + "STEP 2: delete this error file", "Error", JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * Must run after construction. The offscreen buffers are created before the first updateScreen
	 * and graph drawing. When the preset dialog's status is true, the dialog is dropped and
	 * experiment choosing is disabled in the menu.
	 */
	public void start() {
		screenPanel.makeOffscreen();
		screenPanel.updateScreen();
		graphPanel.graph.makeOffscreen();
		avgPanel.makeOffscreen();
		controlPanel.updateTemp(param.temperature);
		addControls.updateDensity(param.density);

		String[] args = new ReadArgs().getArgs(Const.ARGS_PATH + Const.ARGS_FILE_NAME);
		openFileDialog = new OpenFileDialog(this, args);
		if (openFileDialog.getStatus()) {
			openFileDialog.dispose();
			openFileDialog = null;
			menu.enableChooseExp(false);
		}

		if (loading) startNewSimulation(loadPath);
	}

	/**
	 * Closes any open data or movie file and restores the menu labels, then kills the simulation
	 * thread and drops the edit window. After this call aThread is null until a caller starts a
	 * new thread.
	 */
	public synchronized void stop() {
		if (saveMovie.saveMovie) {
			saveMovie.closeFile();
			menu.setMovieItemLabel("Start Saving Movie...");
		}
		if (saveData.saveData) {
			saveData.closeFile();
			menu.setDataItemLabel("Start Saving Data...");
		}

		if (aThread != null) {
			aThread.stop();
			aThread = null;
		}
		if (menu.editWindow != null) menu.editWindow.Dispose();
		// editWindow is static: a new LJ must not reshow this one's dialog, bound to this sParam
		menu.editWindow = null;
	}
	
	/**
	 * Stops the thread and closes the files before disposing, then hands control back to
	 * VMDLStarter.reload().
	 */
	void thisWindowClosing() {
		stop();
		dispose();
		VMDLStarter.reload();
	}

	void setCountStep() {
		countStep = 0;
	}

	void setCountMovieStep() {
		countMovieStep = 0;
	}

	void resetCount() {
		count = 0;
		timeCount = 0;
	}

    /**
     * Endless loop that does work only while running is true. Each pass performs one integration
     * step and then applies the pending UI changes, so those changes always land between steps.
     */
    public void run() {
		long prevTime = 0L;

		// Priority 4 is just below Thread.NORM_PRIORITY (5), which gives the event thread
		// precedence.
		Thread.currentThread().setPriority(4);

		for ( ; ; ) {
			aThread.yield();

			if (running) {
				param.ComputeForces();

				step = false;
				timeCount += param.fParam.deltaT;

				// Marks a display step once enough simulated time has passed. With deltaT 0.001,
				// this happens roughly every second pass. The overshoot is dropped because
				// timeCount is set to 0 rather than reduced by 0.002.
				if (timeCount >= 0.002F) {
					count++;
					step = true;
					timeCount = 0;
				}

				// A sampled step is a display step whose count is a multiple of hiddenSteps; for
				// example, with hiddenSteps 5 the fifth display step samples and count is then
				// zeroed. hiddenSteps must be nonzero or the modulo throws.
				boolean sampleStep = step;
				if (sampleStep) {
					sampleStep = (count % param.sParam.hiddenSteps == 0);
				}
				param.LeapfrogStep();
				param.ApplyBoundaryCond();

				// A true result means the state left the computable range. startNewSystem stops
				// and resets the system, and continue skips the rest of this pass.
				if (param.EvalProps(step, sampleStep, graphPanel.graph.graphNumber >= 7)) {
					startNewSystem();
					continue;
				}

				if (step) {
					if (isAvging()) {
						updateAvgData(param.data, param.stepCount);
						if (sampleStep) updateAvgPanel();
					}
				}

				// Applies only with a free, unarrested piston once the target density has been
				// reached.
				if (!param.sParam.box && !param.sParam.arrestPiston && param.fParam.density == param.fParam.densityCurr) {
					// Once the piston reaches y 0.5 or below, the box is enlarged and the
					// magnification recomputed; the alert is shown only when autoDensityAlert is
					// on.
					if (param.piston.y <= 0.5) {
						if (autoDensityAlert) new MagAlert(this, " As the piston moves upwards, the volume of the container\n" + " increases. At this point, the height of the container has\n" + " exceeded the screen limit. The program will automatically\n" + " reduce magnification so you can visualize the entire container.", (byte) 0);

						param.changeBoxAndSetPiston();
						screenPanel.setSigma();
						resetTrajectories();						
					}

					if (sampleStep) {
						controlPanel.changeVolumeLabel();
				    	controlPanel.setMagLabel();
						addControls.updateWidthHeight();
					}
				}

				if (step) {
					if (sampleStep) {
						controlPanel.updateValues();
						addControls.updateValues();
						param.saveCurrParam();
						param.calcAvgData(graphPanel.getCountHiddenSteps());
						// Throttles sampled steps to one per speed milliseconds. For example, with
						// speed 300 and 120 ms since the last sample, it sleeps 180 ms. prevTime
						// starts at 0, so the first sample never sleeps, and currTime is taken
						// before the sleep, so the sleep counts toward the next interval.
						if (speed != 0) {
							long currTime = System.currentTimeMillis();
							long sleepTime = speed - (currTime - prevTime);
							if (sleepTime > 0) {
								try {
									aThread.sleep(sleepTime);
								} catch (InterruptedException ex) {}
							}
							prevTime = currTime;
						}
						screenPanel.updateScreen();
						count = 0;
						menu.updateSpecterWindows();
						}				

					// A true return from updateGraph clears the running averages in param.
					if (graphPanel.updateGraph(count, sampleStep, controlPanel.colorPart)) param.resetAvgData();

					if (saveData.saveData) {
						saveData.setData(param.data, param.stepCount);
						// The check happens before the increment, so the first display step after
						// saving starts is written, then every saveData.step-th one.
						if ((countStep % saveData.step) == 0) saveData.save(countStep);
						countStep++;
					}
					if (saveMovie.saveMovie) {
						saveMovie.setData(param.data, param.stepCount);
						countMovieStep++;
						// The increment happens before the check, so the first frame is written at
						// the saveMovie.step-th display step.
						if ((countMovieStep % saveMovie.step) == 0) {
							// count is zero only right after a sampled step, when updateScreen has
							// already run. Otherwise, screen coordinates are refreshed before
							// grabbing the frame.
							if (count != 0) screenPanel.updateXY();
							// A true return ends the movie, so the menu item reverts to its start
							// label.
							if (saveMovie.saveFrame(screenPanel, param)) menu.setMovieItemLabel("Start Saving Movie...");
						}

					}
				}

				// running was cleared during this pass, so the target temperature, density and
				// pressure in fParam are taken from the current measured values.
				if (!running) {
					controlPanel.showSliders();
					addControls.showSliders();

					param.fParam.setTemp(param.temperature);
					param.fParam.setDensity(param.density);
					if (!param.sParam.box && !param.sParam.arrestPiston) param.fParam.setDensityCurr(param.density);
					param.fParam.setPressure(param.pressure);

					addControls.updateWidthHeight();

					// Redraws only when colorPart is below 5, the same threshold below which
					// resetTrajectories returns early.
					if (controlPanel.colorPart < 5) updateScreen();
				}

				if (changeGraph) {
					graphPanel.changeAvg();
					changeGraph = false;
				}
				if (redrawScreen) {
					// A sampled step has just redrawn the screen, so the flag is only cleared;
					// otherwise the screen is redrawn now.
					if (sampleStep) redrawScreen = false; else updateScreen();
				}
				if (hiddenStepsChange != 0) {
					param.sParam.setHiddenSteps(hiddenStepsChange);
					param.resetStepCountAvg();
					graphPanel.startAgainAvg(hiddenStepsChange);
					hiddenStepsChange = 0;
				}
				if (changeMassB != 0) {
					param.changeMassB(changeMassB);
					changeMassB = 0;
					graphPanel.graph.resetConcentration();
				}
				// reset() called while running only sets this flag. Clearing running first makes
				// the call here take its immediate branch.
				if (resetSystem) {
					resetSystem = false;
					setRunning(false);
					reset();
				}
				// Same work as the stopped branch of setNewBoundaryCond, done here between steps.
				if (newBoundaryCond != 10) {
					if (param.sParam.setWallsType(newBoundaryCond)) {
						param.changeBoxSize(1, 0);
					}
					if (param.density != param.fParam.density) {
						param.fParam.setDensity(param.density);
						param.fParam.setDensityCurr(param.density);

						screenPanel.setSigma();
						controlPanel.changeVolumeLabel();
						controlPanel.setMagLabel();
						addControls.updateDensity(param.density);

						param.maxDist.setOnFalse();
					}
					graphPanel.graph.resetConcentration();
					newBoundaryCond = 10;
				}
				if (changeConfig) {
					param.setBox();
					if (!param.sParam.box) param.changeBoxWithPiston(1); else param.changeBoxWithPiston(-1);
					screenPanel.setSigma();
					controlPanel.changeVolumeLabel();
					controlPanel.setMagLabel();
					if (param.sParam.box) {
						addControls.updateWidthHeight();
						param.setDensity(controlPanel.volumeOld);
					}
					addControls.updateDensity(param.density);
					graphPanel.graph.resetConcentration();
					changeConfig = false;
				}
				if (changeArrestPiston) {
					param.sParam.setArrestPiston();
					if (param.sParam.arrestPiston) {
						param.piston.setV(0.0);
						param.piston.setM();
						addControls.hidePistonControls();
					} else addControls.showPistonControls();
					changeArrestPiston = false;
					graphPanel.graph.resetConcentration();
				}
				if (changeGravity) {
					param.sParam.setGravity();
					if (param.sParam.gravity) addControls.showGravityLabel(); else addControls.hideGravityLabel();
					changeGravity = false;
					graphPanel.graph.resetConcentration();
				}
				if (saveSimulation) {
					saveSimulation = false;
					menu.saveSimulation.save(this);
				}
				// Runs on every pass while the target and current densities in fParam differ,
				// resizing the system step by step. The notice is modal and is shown from this
				// thread, so the loop waits until it is dismissed.
				if (param.fParam.density != param.fParam.densityCurr) {
					param.changeSystemSize();
				    param.setDensity();

				    if (param.density == param.fParam.density) {
						JOptionPane.showMessageDialog(this, "The volume of the system has reached the desired value.\n" + "At this point the program will automatically increase\n" + "magnification (the particles appear bigger) so that you\n" + "can better visualize the container.", "Notice", JOptionPane.PLAIN_MESSAGE);
						screenPanel.setSigma();
						controlPanel.setMagLabel();
					}

					controlPanel.changeVolumeLabel();
					addControls.updateDensity(param.density);
					addControls.updateWidthHeight();
					graphPanel.graph.resetConcentration();
				}
			}
		}		
	}

	/**
	 * Editing and the additional sliders are available only while stopped, and the graph takes
	 * mouse input only then.
	 */
	void setRunning(boolean b) {
		running = b;
		menu.enableEdit(!running);

		if (running) {
			addControls.hideSliders();
			graphPanel.graph.disableMouseListener();
		} else {
			addControls.showSliders();
			graphPanel.graph.enableMouseListener();
		}
	}

	/**
	 * Applies the wall type immediately when stopped, or queues it for run(). When setWallsType
	 * reports true, the box size changes. If that leaves the density off its target, both the
	 * target and current density are synced to it and the view is rescaled.
	 */
	void setNewBoundaryCond(byte i) {
		if (running) newBoundaryCond = i; else {
			if (param.sParam.setWallsType(i)) {
				param.changeBoxSize(1, 0);
			}
			if (param.density != param.fParam.density) {
				param.fParam.setDensity(param.density);
				param.fParam.setDensityCurr(param.density);

				screenPanel.setSigma();
				controlPanel.changeVolumeLabel();
				controlPanel.setMagLabel();
				addControls.updateDensity(param.density);
				addControls.updateWidthHeight();
				
				param.maxDist.setOnFalse();
			}
			graphPanel.graph.resetConcentration();
		}
	}

	/**
	 * Toggles between a fixed box and a piston container. On switching to a box, the density
	 * target is synced to the current density, and the old volume label value is used to recompute
	 * the density.
	 */
	void changeBox() {
		if (running) changeConfig = true; else {
			param.setBox();
			if (!param.sParam.box) param.changeBoxWithPiston(1); else {
				param.changeBoxWithPiston(-1);
				param.fParam.setDensity(param.density);
			}
			screenPanel.setSigma();
			controlPanel.changeVolumeLabel();
			controlPanel.setMagLabel();
			if (param.sParam.box) {
				addControls.updateWidthHeight();
				if (param.density == param.fParam.density) {
					param.setDensity(controlPanel.volumeOld);
				}
			}
			addControls.updateDensity(param.density);
			screenPanel.updateScreen();
			graphPanel.graph.resetConcentration();
		}
	}

	/**
	 * Arresting the piston also zeroes its velocity and calls setM on it before the piston
	 * controls are hidden.
	 */
	void setChangeArrestPiston() {
		if (running) changeArrestPiston = true; else {
			param.sParam.setArrestPiston();
			if (param.sParam.arrestPiston) {
				param.piston.setV(0.0);
				param.piston.setM();
				addControls.hidePistonControls(false);
			} else addControls.showPistonControls(false);
			graphPanel.graph.resetConcentration();
		}

	}

    void setChangeGravity() {
		if (running) changeGravity = true; else {
			param.sParam.setGravity();
			if (param.sParam.gravity) addControls.showBoxControls(false); else addControls.hideBoxControls(false);
			graphPanel.graph.resetConcentration();
		}
	}

	/**
	 * When running, this only sets resetSystem; run() then stops the simulation and calls back
	 * here. When stopped, it restores param defaults and refreshes every panel, menu, counter and
	 * notice flag.
	 */
	void reset() {
		if (running) resetSystem = true; else {
			param.reset();
			param.sParam.setNewSys(true);

			controlPanel.setColorPart(false);
			controlPanel.updateControls();
			addControls.updateControls();
			
			controlPanel.updateTemp(param.fParam.temperature);
			addControls.updateDensity(param.density);

			controlPanel.enableStartButton();
			controlPanel.showSliders();
			addControls.showSliders();
			graphPanel.clear();
			graphPanel.graph.disableMouseListener();
			screenPanel.setSigma();
			// Trajectory state is cleared only when colorPart is above 4.
			if (controlPanel.colorPart > 4) updateTrajectores();
			screenPanel.updateScreen();
			controlPanel.changeVolumeLabel();
			controlPanel.setMagLabel();
            if (!param.sParam.box) addControls.updateWidthHeight();
			controlPanel.changeNAtomLabel();
			resetCount();
			menu.enableEdit(true);
			menu.updateEditWindow(param.nAtomA, param.nAtomB);
			menu.updatePotEWindow();
			menu.updateSpecterWindows();
			menu.disableResetExp();
			if (isAvging()) resetAvgPanel();
			enableAllNotices();
		}
	}

	/**
	 * Called from the simulation thread when EvalProps reports overflow. The modal notice pauses
	 * the loop, and running is cleared before reset() so that reset takes its immediate branch.
	 */
	void startNewSystem() {
		JOptionPane.showMessageDialog(this, " Sorry, the system parameters exceed\n the program's calculation limit", "Notice", JOptionPane.ERROR_MESSAGE );
		running = false;
		if (saveMovie.saveMovie) {
			saveMovie.closeFile();
			menu.setMovieItemLabel("Start Saving Movie...");
		}
		if (saveData.saveData) {
			saveData.closeFile();
			menu.setDataItemLabel("Start Saving Data...");
		}
		reset();
	}

	/**
	 * If the simulation is running, the old thread is stopped, which also closes any save files,
	 * and a new idle thread is started. When read returns true, the method returns unchanged
	 * unless fail is set, in which case param is reset. Otherwise, the panels, menus, counters,
	 * temperature, density and time are refreshed from param.
	 */
	void startNewSimulation(boolean openCustomDialog) {
		setCursor(Const.WAIT_CURSOR);
		if (running) {
			running = false;
			controlPanel.enableStartButton();
			controlPanel.showSliders();
			addControls.showSliders();
			stop();
			aThread = new Thread(this);
			aThread.start();
		}
		// The reader is created lazily once and reused, bound to this param.
		if (readSimulation == null) readSimulation = new ReadSimulation(param);
		if (readSimulation.read(this, openCustomDialog)) {
			if (!readSimulation.fail) {
				setCursor(Const.DEFAULT_CURSOR);
				return;
			}
			param.reset();
		}
		// Only the custom-dialog path enables the reset item and re-enables notices.
		if (openCustomDialog) menu.enableResetExp();
		controlPanel.updateControls();
		addControls.updateControls();
		graphPanel.clear();
		graphPanel.graph.disableMouseListener();
		screenPanel.setSigma();
		if (controlPanel.colorPart > 4) updateTrajectores();
		screenPanel.updateScreen();
		controlPanel.changeNAtomLabel();
		menu.enableEdit(true);
		menu.updateEditWindow(param.nAtomA, param.nAtomB);
		menu.updatePotEWindow();
		menu.updateSpecterWindows();
		if (isAvging()) resetAvgPanel();
		if (graphPanel.isHistogram()) menu.enableSaveHistogram(); else menu.disableSaveHistogram();
		param.resetStepCount();
		param.setTemp();
        param.setDensity();
		param.sParam.setNewSys(true);
		param.fParam.resetTime();

		controlPanel.changeVolumeLabel();
		controlPanel.setMagLabel();
		if (openCustomDialog) enableAllNotices();
		setCursor(Const.DEFAULT_CURSOR);
	}

	/**
	 * Same sequence as the dialog variant, but it reads from the given path and always enables the
	 * reset item and the notices.
	 */
	void startNewSimulation(String path){
		setCursor(Const.WAIT_CURSOR);
		if (running) {
			running = false;
			controlPanel.enableStartButton();
			controlPanel.showSliders();
			addControls.showSliders();
			stop();
			aThread = new Thread(this);
			aThread.start();
		}
		if (readSimulation == null) readSimulation = new ReadSimulation(param);
		if (readSimulation.read(this, path)) {
			if (!readSimulation.fail) {
				setCursor(Const.DEFAULT_CURSOR);
				return;
			}
			param.reset();
		}
		menu.enableResetExp();
		controlPanel.updateControls();
		addControls.updateControls();
		graphPanel.clear();
		graphPanel.graph.disableMouseListener();
		screenPanel.setSigma();
		if (controlPanel.colorPart > 4) updateTrajectores();
		screenPanel.updateScreen();
		controlPanel.changeNAtomLabel();
		menu.enableEdit(true);
		menu.updateEditWindow(param.nAtomA, param.nAtomB);
		menu.updatePotEWindow();
		menu.updateSpecterWindows();
		if (isAvging()) resetAvgPanel();
		if (graphPanel.isHistogram()) menu.enableSaveHistogram(); else menu.disableSaveHistogram();
		param.resetStepCount();
		param.setTemp();
        param.setDensity();
		param.sParam.setNewSys(true);
		param.fParam.resetTime();

		controlPanel.changeVolumeLabel();
		controlPanel.setMagLabel();
		enableAllNotices();
		setCursor(Const.DEFAULT_CURSOR);
	}

	/**
	 * Saving needs a state between steps, so while running it is deferred to run().
	 */
	void setSaveSimulation() {
		if (running) saveSimulation = true; else menu.saveSimulation.save(this);
	}

	void setMassB(float f) {
		if (running) changeMassB = f; else {
			param.changeMassB(f);
			graphPanel.graph.resetConcentration();
		}
	}

	/**
	 * Clears the Brownian-motion record and tells the screen that drawing restarts.
	 */
	void updateTrajectores() {
		brMotion.reset();
		screenPanel.setJustStarted();
	}

	void setRedrawScreen(boolean b) {
		if (running) redrawScreen = b; else {
			if (b) updateScreen();
		}
	}

	/**
	 * Also clears any pending redrawScreen request, since the redraw has now happened.
	 */
	void updateScreen() {
		screenPanel.updateScreen();
		menu.updateSpecterWindows();
		redrawScreen = false;
	}

	/**
	 * While running, the new hidden-step count waits for run(). Applying it resets the averaging
	 * step counts and restarts graph averaging with the new value.
	 */
	void changeHiddenSteps(int n) {
		if (running) hiddenStepsChange = n; else {
			param.sParam.setHiddenSteps(n);
			param.resetStepCountAvg();
			graphPanel.startAgainAvg(n);
		}
	}

	void showAddControls() {
		addControls.Show();
	}

	void hideAddControls() {
		addControls.Hide();
	}

	void setShowAddControls() {
		controlPanel.setAddParamButtonText("Show Additional Parameters");
	}

	void showConstTempBox() {
		controlPanel.showConstTempBox();
	}

	void hideConstTempBox() {
		controlPanel.hideConstTempBox();
	}

	/**
	 * A true return from getDirectoryAndName ends the method with no file opened. When stopped,
	 * the graph is updated once here because the loop will not do it.
	 */
	void getHistogramDirectoryAndName() {
		if (saveHistogram.getDirectoryAndName(this)) return;
		saveHistogram.openFile();
		saveHistogram.setSaveData(true);
		if (!running) graphPanel.graph.graphUpdate(false);
	}

	/**
	 * Dispatches on the menu item's command text, so these strings must match the item labels
	 * exactly.
	 */
	public void actionPerformed( ActionEvent e ) {
		String arg = e.getActionCommand();
		if ("Quit".equals(arg)) thisWindowClosing();
		else if ("Save Experiment...".equals(arg)) setSaveSimulation();
		else if ("Open Custom Experiment...".equals(arg)) startNewSimulation(true);
		else if ("Open Preset Experiment...".equals(arg)) openFileDialog.Show();
		else if ("Reset Experiment".equals(arg)) startNewSimulation(false);
		else if ("Reset Default Configuration".equals(arg)) reset();
		else if ("Save Histogram...".equals(arg)) { getHistogramDirectoryAndName(); System.out.println("return"); }
		else if ("update graph every step".equals(arg)) changeGraph = true;
		else if ("Show Averages".equals(arg)) showAvg();
		else if ("Hide Averages".equals(arg)) hideAvg();
		else if ("Reset Trajectories".equals(arg)) resetTrajectories();
		else if ("Show Magnification".equals(arg)) controlPanel.showMagWindow();
		else if ("Disable All Notices".equals(arg)) disableAllNotices();
		else if ("Enable All Notices".equals(arg)) enableAllNotices();
		
		else if ("No Delay".equals(arg)) {
			// Choosing the delay already in effect only re-selects its item; otherwise speed
			// changes and the menu updates the other delay items.
			JMenuItem item = (JMenuItem)e.getSource();
			if (speed != 0) {
				speed = 0;
				menu.updateSpeedItems(item);
			} else item.setSelected(true);
		}
		else if ("Short Delay".equals(arg)) {
			JMenuItem item = (JMenuItem)e.getSource();
			if (speed != 60) {
				speed = 60;
				menu.updateSpeedItems(item);
			} else item.setSelected(true);
		}
		else if ("Medium Delay".equals(arg)) {
			JMenuItem item = (JMenuItem)e.getSource();
			if (speed != 300) {
				speed = 300;
				menu.updateSpeedItems(item);
			} else item.setSelected(true);
		}
		else if ("Long Delay".equals(arg)) {
			JMenuItem item = (JMenuItem)e.getSource();
			if (speed != 1200) {
				speed = 1200;
				menu.updateSpeedItems(item);
			} else item.setSelected(true);
		}
    }

	void disableAllNotices() {
	    autoDensityAlert = false;
		incrDensityAlert = false;
		decrDensityAlert = false;
	    menu.setAllNoticesLabel("Enable All Notices");
	}

	void enableAllNotices() {
	    autoDensityAlert = true;
		incrDensityAlert = true;
		decrDensityAlert = true;
	    menu.setAllNoticesLabel("Disable All Notices");
	}

	/**
	 * Averaging is active exactly when the averages panel is not hidden.
	 */
	boolean isAvging() {
	    if (avgPanel.isHidden()) return false;
		return true;
	}

	void updateAvgData(double[][] data, int stepCount) {
	    // previous slot in the circular buffer of 200 entries
	    if (--stepCount < 0) stepCount += 200;
		// For example, a stepCount of 0 maps to slot 199.
		avgPanel.updateData(data, stepCount);
	}

	void updateAvgPanel() {
	    avgPanel.updateValues();
	}

	void resetAvgPanel() {
	    avgPanel.reset();
		avgPanel.updateValues();
	}

	/**
	 * Widens the control panel to 640 pixels so the averages panel at x 505 fits. On a narrower
	 * screen, the window is set to the screen width and 480 high; otherwise pack() sizes it.
	 */
	void showAvg() {
	    resetAvgPanel();
		avgPanel.setVisible(true);
		int width = 640;
		controlPanel.setPreferredSize(new Dimension(width, 416));
		Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
		if (width > d.width) setBounds(0, 0, d.width, 480); else pack();
		controlPanel.revalidate();
	}

	/**
	 * Caps the window at 542 by 480 pixels and keeps its position and any smaller dimension. For
	 * example, 700 by 600 becomes 542 by 480, 500 by 600 becomes 500 by 480, and 700 by 400
	 * becomes 542 by 400.
	 */
	void hideAvg() {
	    controlPanel.setPreferredSize(new Dimension(505, 416));
		Point p = getLocationOnScreen();
		Rectangle bounds = getBounds();
		int width = 542;
		int height = 480;
		if (bounds.width < width) {
			if (bounds.height > height) setBounds(p.x, p.y, bounds.width, height);
		} else {
			if (bounds.height < height) setBounds(p.x, p.y, width, bounds.height); 
			else setBounds(p.x, p.y, width, height);
		}
		controlPanel.revalidate();
		avgPanel.Hide();
	}

	/**
	 * Returns true and does nothing when s equals the current value. Otherwise it applies or
	 * queues the change, resets trajectories and returns false.
	 */
	boolean setHiddenSteps(int s) {
		if (param.sParam.hiddenSteps == s) return true;
		changeHiddenSteps(s);
		resetTrajectories();
		return false;
	}

	void setAutoDensityAlert(boolean b) {
	    autoDensityAlert = b;
	}

	void setIncrDensityAlert(boolean b) {
	    incrDensityAlert = b;
	}

    void setDecrDensityAlert(boolean b) {
	    decrDensityAlert = b;
	}

	/**
	 * Works only when colorPart is 5 or more. It clears the trajectory record, the histogram and
	 * the screen, and it also clears the graph when brMotionNumber is 0 or more.
	 */
	void resetTrajectories() {
	    if (controlPanel.colorPart < 5) return;
	    updateTrajectores();
		graphPanel.graph.resetHistogram(false);
		screenPanel.clearScreen();
		if (graphPanel.graph.brMotionNumber >= 0) graphPanel.graph.clearGraph();
	}

	/**
	 * Each header has the form "date; os name; VM version; program version@". The log's absolute
	 * path is returned only when the previous launch wrote something after its header; otherwise
	 * the result is null. An IOException, including the one seek throws on an empty existing log,
	 * leaves the result null.
	 */
	public static String redirectErrStream() {
		String file = null;
		String osname = System.getProperty("os.name");
		String jvmversion = System.getProperty("java.vm.version");
		Date today = new Date();
		File errorFile = new File(Const.ERR_FILE_NAME);
		try {
			if(errorFile.exists()) {
				String lsep = System.getProperty("line.separator");
				String separatorChar = null;
				// Uses the platform line separator, falling back to "\r" when the property is
				// absent.
				if (lsep != null) separatorChar = lsep; else separatorChar = "\r";
	
				RandomAccessFile rand = new RandomAccessFile(errorFile, "rw");
				long len = rand.length();
				rand.seek(len - 1);
				byte lastChar = rand.readByte();
				// a trailing '@' means the previous run logged no errors after its header
				if (lastChar != 64) file = errorFile.getAbsolutePath(); else if (len >= 100000) { rand.close(); errorFile.delete(); rand = new RandomAccessFile(errorFile, "rw"); }
				// After readByte, the file pointer sits at the end, so this appends. After a
				// delete and recreate, it writes at the start of the new file.
				rand.writeBytes(separatorChar + today.toString() + "; " + osname + "; " + jvmversion + "; " + Const.VERSION_NUMBER + "@");
				rand.close();
			} else {
				// A new log gets its header with no leading separator, since nothing precedes it.
				RandomAccessFile rand = new RandomAccessFile(errorFile, "rw");
				rand.seek(rand.length());
				rand.writeBytes(today.toString() + "; " + osname + "; " + jvmversion + "; " + Const.VERSION_NUMBER + "@");
				rand.close();
			}
		} catch (IOException e) {
		}
		return file;
	}
}
