/*
 * Main control frame that opens and closes one simulation and one movie. This happens
 * interactively through two buttons and a File/Options menu, or, when main2 sets the static
 * loading flag, automatically from loadPath inside the constructor. Button and menu-item labels
 * double as state: "Start Simulation" and "Play Movie" mean nothing is running. A successful start
 * flips those labels and enables the save and averaging items, and closeSimulation and closeMovie
 * reverse this. Simulation and Movie objects are created on first use, each run on a new thread,
 * and kept after closing. stop halts both before the frame is disposed.
 */
package org.dalmevia.vmdl.universal;

import java.awt.Button;
import java.awt.Color;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.Panel;
import java.io.File;

import org.dalmevia.vmdl.VMDLStarter;

public class BCP extends Frame {

    Thread sThread, mThread;
    Simulation simulation;
    Movie movie;
    SaveTextFile save;
    Button simulationButton, movieButton;
    /**
     * Static, so every BCP constructor replaces the bar shared by all instances.
     */
    public static MenuBar menu;
    MenuItem saveMovieItem,saveDataItem,saveTextItem, openMovieItem, openSimulationItem;
    private MenuItem openItem;

    MenuItem simulationAvgItem, movieAvgItem;

    /**
     * loading and loadPath are static. main2 sets them before construction, and the constructor
     * and AvgWindow read them.
     */
    public static boolean loading = false;
    public static String loadPath;


    public static void main2 (String args[]) {


	// args[0] is read without a length check, so main2 needs at least one argument; a null first
	// entry keeps interactive mode.
	if(args[0]!=null) {
	    loading = true;
	    loadPath = args[0];
        }

	new BCP();

    }


    public BCP () {
	super("Main menu");
        try {
 	setResizable (false);
	save = null;
	menu = new MenuBar();
	initMenu();
	// In loading mode the bar is built but not attached; its items are still used to track state.
	if(!loading) setMenuBar(menu);
	Panel panel = new Panel();

	panel.setLayout(null);
	panel.setBackground(Color.white);
 	panel.reshape(0,0,220,80);
        simulationButton = new Button("Start Simulation");
        simulationButton.reshape(5,5,155,60);
	panel.add(simulationButton);
        movieButton = new Button("Play Movie");
        movieButton.reshape(160,5,155,60);
	panel.add(movieButton);

	add(panel);
 	resize(320, 100);

	if(!loading) show();
	else {
            // Boolean.getBoolean is true only when that system property is set to "true", so by
            // default loading runs with the frame hidden.
            if(Boolean.getBoolean("org.dalmevia.vmdl.universal.ShowIOUI"))setVisible(true);

	    if(movie != null) throw new IllegalStateException("a movie is already playing");
	    if(simulation != null) throw new IllegalStateException("a simulation is already playing");
	    // Chosen by extension, ignoring case: "RUN.UMD" or ".txt" opens a simulation, ".umv" a
	    // movie, and any other name does nothing more.
	    if(loadPath.toLowerCase().endsWith(".umd") || loadPath.toLowerCase().endsWith(".txt")) {
		if(simulation == null) {
		    simulation = new Simulation(this, saveMovieItem, saveDataItem);
		    startThread(sThread,simulation);

		    simulation.mainWindow.controlPanel.setMenuItems(saveTextItem);

		}
		if(simulationButton.getLabel() == "Start Simulation") {

		    try {
			// A true result from start means the run did not begin, and in loading mode that
			// becomes an error.
			if(simulation.start(this)) throw new UnknownError();
		    }
		
		    catch (ReadFileException e){

			// The read error is shown to the user before the failure is raised.
			new Alert(this, e.getErrorText(),12312);
			throw new UnknownError();
		    }

		    simulationButton.setLabel("Close Simulation");
		    openSimulationItem.setLabel("Close Simulation File");
		    saveMovieItem.setLabel("Save Movie");
		    saveMovieItem.enable(true);
		    saveTextItem.enable(true);
		    saveDataItem.enable(true);
		    simulationAvgItem.enable(true);

		} 
		else {
		    throw new UnknownError();
		}
	    } 
	else if(loadPath.toLowerCase().endsWith(".umv")) {
	    if(movie == null) {
		movie = new Movie(this);
		startThread(mThread,movie);
	    }
	    
	    if(movieButton.getLabel() == "Play Movie") {
		if(movie.start(this)) {
		    movieButton.setLabel("Close Movie");
		    openMovieItem.setLabel("Close Movie File");
		    movieAvgItem.enable(true);
		}
		else throw new UnknownError();
	    } 
	    else {
		throw new UnknownError();
	    }
	}
    }

        } catch (RuntimeException e) {
            // Any failure during construction stops started runs and disposes the half-built
            // frame, then rethrows the same exception to the caller.
            stop();
            dispose();
            throw e;
        } catch (Error e) {
            stop();
            dispose();
            throw e;
        }

    }

    void initMenu() {

        Menu m = new Menu("File");

	// These two items are not added to the File menu; only openItem is. They still serve as label
	// holders and event targets.
	openSimulationItem = new MenuItem("Open");
	openMovieItem = new MenuItem("Open Movie File");
	openItem = new MenuItem("Open");
	m.add(openItem);

	saveTextItem = new MenuItem("Save Text File");
	saveTextItem.enable(false);
	m.add(saveTextItem);

        saveDataItem=new MenuItem ("Save Data");
	saveDataItem.enable(false);
	m.add (saveDataItem);

        saveMovieItem=new MenuItem ("Save Movie");    
	saveMovieItem.enable(false);
	m.add (saveMovieItem);

	m.addSeparator();

	m.add (new MenuItem("Quit"));
	menu.add(m);

        m = new Menu("Options");

	simulationAvgItem = new MenuItem("Averaging for Simulation");
	simulationAvgItem.enable(false);
        m.add(simulationAvgItem);

	movieAvgItem = new MenuItem("Averaging for Movie");
	movieAvgItem.enable(false);
        m.add(movieAvgItem);

	menu.add(m);
    }

    public void start() {
    }

    /**
     * Each run is stopped before its thread, and only if it was ever created.
     */
    void stop() {

	if(simulation != null) {
            simulation.stop();
            stopThread (sThread);
        }
	if(movie != null) {
            movie.stop();
            stopThread (mThread);
        }

    }

    void stopThread (Thread t) {
         if (t != null) {
            // join waits for the stopped thread to end; an interrupt during the wait is only
            // printed.
            t.stop();

            try {
                t.join ();

            } catch (InterruptedException e) {
                System.out.println(e);

            }

            System.out.println("treadIsAlive = " + t.isAlive()); 
            t = null;
        }
    }

    /**
     * Runs x on a newly created thread.
     */
    void startThread (Thread t, Runnable x) {

        (new Thread (x)).start();
    }
/**
 * A null file means the chooser was cancelled. On success this frame stops and disposes. Any
 * failure is reported and the chooser reopens, repeating until a load succeeds or the user
 * cancels.
 */
private final void doOpen() {
    File f = VMDLStarter.manager.open(this);
    if (f!=null) try {
        VMDLStarter.loadFile(f);
        stop();
        dispose();
    }
    catch (Throwable t) {
        VMDLStarter.openError(t, this);
        doOpen();
        
    }
}
    public boolean handleEvent (Event evt) {
        switch (evt.id) {
            
        // Closing the window stops both runs, disposes this frame and asks VMDLStarter to reload.
        case Event.WINDOW_DESTROY:
            stop();
            dispose();
            VMDLStarter.reload();
            return true;
            
        case Event.ACTION_EVENT:
	    // The button and openSimulationItem share one toggle: the button label decides whether
	    // this starts or closes.
	    if (simulationButton == evt.target || openSimulationItem==evt.target) {

		if(simulation == null) {
		    simulation = new Simulation(this, saveMovieItem, saveDataItem);
		    startThread(sThread,simulation);

		    simulation.mainWindow.controlPanel.setMenuItems(saveTextItem);

		}
		if(simulationButton.getLabel() == "Start Simulation") {

		    try {
			// On a failure the labels stay in the start state.
			if(simulation.start(this)) return true;
		    }
		
		    catch (ReadFileException e){

			new Alert(this, e.getErrorText(),12312);
			return true;

		    }

		    simulationButton.setLabel("Close Simulation");
		    openSimulationItem.setLabel("Close Simulation File");
		    saveMovieItem.setLabel("Save Movie");
		    saveMovieItem.enable(true);
		    saveTextItem.enable(true);
		    saveDataItem.enable(true);
		    simulationAvgItem.enable(true);

		} 
		else {
		    closeSimulation();
		} 
		return true;
            } else if (openItem==evt.target) {
                doOpen();
            }else if (movieButton == evt.target || openMovieItem ==evt.target ) {
		System.out.println("i'm in open movie .umv");
		if(movie == null) {
		    movie = new Movie(this);
		    startThread(mThread,movie);
		    System.out.println("i'm in movie == null");
		}
		// Unlike Simulation.start, Movie.start returns true on success, and only then do the
		// labels flip.
		if(movieButton.getLabel() == "Play Movie") {
		    if(movie.start(this)) {
			movieButton.setLabel("Close Movie");
			openMovieItem.setLabel("Close Movie File");
			movieAvgItem.enable(true);
			System.out.println("play movie");
		    }
		} 
		else {
		    closeMovie();
		}
		return true;

	    } else if("Save Text File".equals(evt.arg)) {

		// The wait cursor covers choosing and writing. A true result from openFile skips the
		// write, and the cursor is restored on both paths.
		this.setCursor (Frame.WAIT_CURSOR);
		if(save==null) save = new SaveTextFile();
		if(save.openFile(this)) {

		    this.setCursor (Frame.DEFAULT_CURSOR);
		    return true;
		}

		save.writeFile( simulation.molDinamics
				);
		this.setCursor (Frame.DEFAULT_CURSOR);

		return true;
            } else if("Save Movie".equals(evt.arg)) {

		// This only begins the setup; the label becomes "Do Not Save Movie" later in
		// setMovieParam, once startMovie2 succeeds.
		simulation.startMovie (this);
		return true;

	    } else if("Do Not Save Movie".equals(evt.arg)) {

		simulation.stopMovie ();
		saveMovieItem.setLabel("Save Movie");
		return true;

	    } else if("Save Data".equals(evt.arg)) {

		simulation.startSaveData (this);
		return true;

	    } else if("Do Not Save Data".equals(evt.arg)) {

		simulation.stopSaveData ();
		saveDataItem.setLabel("Save Data");
		return true;

	    } else if("Quit".equals(evt.arg)) {

            stop();
            dispose();
            VMDLStarter.reload();
		return true;

	    } else if("Averaging for Simulation".equals(evt.arg)) {

		simulation.openAvgWindow(this);
		return true;
	    } else if("Averaging for Movie".equals(evt.arg)) {

		movie.openAvgWindow(this);
		return true;
	    }
        }

        return false;
    }

    /**
     * Receives the chosen recording parameters and flips the menu label only when startMovie2
     * reports success.
     */
    void setMovieParam(double time,int[] index, int[] var,int n,boolean showVolume,boolean showNumAtoms) {

	simulation.writeMovie.setMovieParam(time,index,var,n,showVolume,showNumAtoms);
	if(simulation.startMovie2 (this)) saveMovieItem.setLabel("Do Not Save Movie");
    }
    /**
     * Same pattern as setMovieParam, for saving data: the label flips only when startSaveData2
     * returns true.
     */
    void setDataParam(double time,int[] index, int[] var,int n) {

	simulation.saveData.setParam(time,index,var,n);
	if(simulation.startSaveData2 (this)) saveDataItem.setLabel("Do Not Save Data");
    }
    /**
     * Returns every simulation label and item to its pre-start state. The Simulation object is
     * stopped but kept, so the next start reuses it.
     */
    void closeSimulation() {

	simulationButton.setLabel("Start Simulation");
	openSimulationItem.setLabel("Open Simulation File");
	saveTextItem.enable(false);
	saveDataItem.setLabel("Save Data");
	saveDataItem.enable(false);
	saveMovieItem.setLabel("Save Movie");
	saveMovieItem.enable(false);
	simulationAvgItem.enable(false);
	simulation.stop();

    }
    /**
     * Movie counterpart of closeSimulation; the Movie object is stopped and kept for reuse.
     */
    void closeMovie() {

	movieButton.setLabel("Play Movie");
	openMovieItem.setLabel("Open Movie File");
	movieAvgItem.enable(false);
	movie.stop();

    }

}
