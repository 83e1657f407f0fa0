/*
 * Runs one loaded simulation. start reads the system file, builds the molecular dynamics engine
 * and shows the main window. run, on its own thread, steps the engine while the control panel is
 * running; after every updateRate of simulated time it refreshes the window and any visible
 * averages window, and it writes movie frames and data rows when their intervals pass. Stopping
 * takes two stages: stop called while running only raises stopSimulation, and run then halts the
 * control panel and calls stop again to close files and hide windows. Saving begins through
 * startMovie2 and startSaveData2, which open the file and set the flag that run checks.
 */
package org.dalmevia.vmdl.universal;

import java.awt.Frame;
import java.awt.MenuItem;
import java.io.File;

class Simulation implements Runnable {
	MolecularDinamics  molDinamics;
	MainWindow		  	   mainWindow;
	AvgWindow		   	   avgWindow;
	SaveMovie		   	   writeMovie;
	MenuItem	  	   	   saveMovieItem;
	boolean				   saveMovie;
	boolean			 	   stopSimulation;
	double				   timeNew;
	double				   timeOld;
	SaveParamDialog 	   saveMovieParamDialog;
	SaveParamDialog  	   saveParamDialog;
	SaveData		   	   saveData;
	MenuItem		   	   saveDataItem;
	boolean		  	   	   saveDataFile;
	String				   directory;
	String				   name;
	
	Simulation( BCP hparent, MenuItem movieItem, MenuItem dataItem ) {
		mainWindow = new MainWindow( hparent );
		mainWindow.makeOffscreen();
		
		writeMovie = new SaveMovie();
		saveData = new SaveData();

		saveMovieItem = movieItem;
		saveDataItem = dataItem;
		
		directory = null;
		avgWindow = null;
	}

	/**
	 * Returns true on failure, when reading fails or initTable returns true, and false once the
	 * window is ready to run.
	 */
	boolean start(BCP hparent) throws ReadFileException {
		timeNew = timeOld = 0;
		
		Atoms 				atoms = new Atoms(); 
		SystemInformation 	sysInfo = new SystemInformation();
		CollisionData 		collData = new CollisionData();
		CollisionTypes    	collTypes = new CollisionTypes();
		Colors				colors = new Colors();
		Reaction			reaction = new Reaction();
		Parameters			param = new Parameters();

		
		hparent.setCursor( Frame.WAIT_CURSOR );
		
		if( readFile( hparent, atoms, sysInfo, collData, collTypes, colors, reaction, param ) ) {
			System.out.println("reading failed");
			hparent.setCursor( Frame.DEFAULT_CURSOR );
			return true;
		}

		molDinamics = new MolecularDinamics( hparent, atoms, sysInfo, collData, collTypes, reaction, param );
		mainWindow.initMainWindow( molDinamics, colors, sysInfo.nDim, "VMDL");

		// On this failure the new objects are released and the window hidden, leaving no engine
		// for run to step.
		if( molDinamics.initTable() ) {
			atoms = null; sysInfo = null; collData = null; collTypes = null; colors = null; reaction = null; param = null;
			molDinamics = null;
			mainWindow.hideWindow();
			hparent.setCursor( Frame.DEFAULT_CURSOR );
			return true;
		}

		mainWindow.updateWindow();
		hparent.setCursor( Frame.DEFAULT_CURSOR );
		saveMovie = false;
		stopSimulation = false;
		saveDataFile = false;
		saveMovieParamDialog = null;
		saveParamDialog = null;
		return false;
	}

	/**
	 * While running, only the flag is set; run then calls setRunningFalse and comes back here, so
	 * the files are closed on the simulation thread.
	 */
	void stop() {
		if( mainWindow.controlPanel.running ) {
			stopSimulation = true;
			return;
		}
		if( saveMovie )
			writeMovie.closeFile();
		if( saveDataFile )
			saveData.closeFile();
		mainWindow.hideWindow();
		if( avgWindow!=null ) {
			avgWindow.Dispose();
			avgWindow = null;
		}
		stopSimulation = true;
	}
	
	boolean readFile( BCP hparent, Atoms atoms, SystemInformation sysInfo,
			CollisionData collData, CollisionTypes collTypes, Colors colors,
			Reaction reaction, Parameters param) throws ReadFileException {
		boolean val = false;
				
		ReadSystem readSystem = new ReadSystem(atoms, sysInfo, collData, collTypes, colors, reaction, param);
		
		// Only a path given through BCP.loadPath is handled, and the file must exist. Its name and
		// parent directory go to openFile, which returns true on failure, as readFile does.
		if( !BCP.loading ) {
			throw new UnknownError();
		}
		
		File file = new File(BCP.loadPath);

		if (!file.exists()) {
			throw new IllegalArgumentException("file "+file+" not found");
		}

		name = file.getName();
		directory = file.getParent();
		
		// open input file
		if( readSystem.openFile(name, directory) ) {
			readSystem = null;
			return( true );
		}

		// read from file
		if( readSystem.readFile( hparent ) ) {
			val = true;
		}

		readSystem = null;

		return( val );
	}

	void setTime() {
		timeNew = molDinamics.time.time;
	}
	
	/**
	 * While paused, the loop keeps spinning and yielding; it ends once stopSimulation is set.
	 */
	public void run() {
		Thread.currentThread().setPriority(4);
		do {
			Thread.currentThread().yield();
			if( mainWindow.controlPanel.running ) {			
				molDinamics.SingleStep();
				setTime();
				// Redraws after at least updateRate of simulated time. With a rate of 1 and steps
				// reaching 0.4, 0.8 and 1.2, the redraw comes at 1.2 and the next one waits for
				// 2.2.
				if((timeNew - timeOld) >= mainWindow.screenPanel.updateRate) {
					timeOld = timeNew;
					molDinamics.update();
					molDinamics.updateScreenParam();
					mainWindow.updateWindow();
					molDinamics.setOldValues();
					if( avgWindow!=null ) {
						if( avgWindow.IsVisible() ) {
							molDinamics.updateAvgWindowParam();
							avgWindow.updateValues();
						}
					}
				}
				
				if( saveMovie == true ) {
					// A frame is written once the time since the last frame reaches the movie
					// timeStep.
					if( molDinamics.time.movieUpdateTime >= writeMovie.timeStep ) {
						molDinamics.update();
						molDinamics.updateMovieParam( writeMovie.timeStep );
						// writeFrame returns true on error or at the largest frame count; saving
						// then stops, the file is closed and the menu label reset.
						if( writeMovie.writeFrame( molDinamics.atoms, molDinamics.param ) ) {
							saveMovie = false;
							saveMovieItem.setLabel("Save Movie");
						}
						if( !saveMovie )
							writeMovie.closeFile();
					}
				}

				if( saveDataFile == true ) {
					if( molDinamics.time.dataFileUpdateTime >= saveData.timeStep ) {
						molDinamics.updateFileParam( saveData.timeStep );
						if( saveData.save( molDinamics.param, molDinamics.time.dataFileUpdateTimeSum ) ) {
							saveDataFile = false;
							saveDataItem.setLabel("Save Data");
						}
						if( !saveDataFile )
							saveData.closeFile();
					}
				}
				// The control panel is stopped first, so the following stop call takes its closing
				// branch instead of only setting the flag again.
				if( stopSimulation ) {
					mainWindow.controlPanel.setRunningFalse();
					stop();
					return;
				}
			}
		} while( !stopSimulation );
	}

	void startMovie(BCP hparent) {
		if( saveMovieParamDialog == null ) {
			saveMovieParamDialog = new SaveParamDialog( hparent, "Save movie", true );
		} else {
			saveMovieParamDialog.setOk();
			saveMovieParamDialog.showDialog();
		}
	}

	/**
	 * Returns true only when the file opened and its header was written; it then switches on frame
	 * writing in run.
	 */
	boolean startMovie2( BCP hparent ) {
		if( writeMovie.openFile( hparent ) )
			return( false );
		if( writeMovie.writeHeader(molDinamics.sysInf.size, molDinamics.atoms, molDinamics.param ) )
			return( false );
		molDinamics.resetMovie();
		saveMovie = true;
		return( true );
	}

	void startSaveData( BCP hparent ) {
		if( saveParamDialog == null ) {
			saveParamDialog = new SaveParamDialog( hparent, "Save data", false );
		} else {
			saveParamDialog.setOk();
			saveParamDialog.showDialog();
		}
	}

	/**
	 * Returns true once the data file is open and saving is switched on.
	 */
	boolean startSaveData2( BCP hparent ) {
		if( saveData.openFile( hparent, molDinamics.param ) )
			return( false );
		molDinamics.resetFile();
		saveDataFile = true;
		return( true );
	}

	/**
	 * Closes the file at once, since run, once it sees saveMovie false, leaves it open. A frame
	 * being written finishes first, as writeFrame and closeFile share the SaveMovie lock; one begun
	 * later fails on the closed file and ends the saving.
	 */
	synchronized void stopMovie() {
		writeMovie.closeFile();
		saveMovie = false;
	}

	/**
	 * Closes the file at once, as stopMovie does; save and closeFile share the SaveData lock.
	 */
	synchronized void stopSaveData() {
		saveData.closeFile();
		saveDataFile = false;
	}

	void openAvgWindow(BCP hparent) {
		// The averages window is built once and shown again on later calls.
		if(avgWindow==null)	{
			avgWindow = new AvgWindow(hparent);
		} else {
			avgWindow.Show(hparent);
		}
	}

	void resetAvgWindow() {
		molDinamics.resetAvgWindow();
	}
																	 
}
