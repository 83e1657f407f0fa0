package org.dalmevia.vmdl.universal;

import java.awt.FileDialog;
import java.awt.Frame;
import java.io.File;

class Movie implements Runnable {

	MovieWindow movieWindow;

	ReadMovie readMovie;
	MovieAvgWindow avgWindow;
	GraphParameters parameters;
	volatile boolean stopMovie;

	BCP anApp;

	String directory;
	String name;

	Movie(BCP bcp) {
	
		movieWindow = new MovieWindow(bcp);
		movieWindow.makeOffscreen();
		System.out.println("i'm in Movie, about to call ReadMovie");
		readMovie = new ReadMovie();
		directory = null;
		avgWindow = null;

	}

    /** method which causes reading movie to start
     * @param bcp main class of BCP
     * @return true if movie started to run, false if not
     */
    boolean start(BCP bcp) {
	
		byte mode;
	
		anApp = bcp;
	
		double[] size = new double[3];
		SimpleAtoms atoms = new SimpleAtoms();
		Colors colors = new Colors();
		GraphParameters param = new GraphParameters();
	
		mode = openFile(bcp,atoms,size,colors,param);
		// A mode of 0 means the dialog was cancelled or the movie file could not be opened.
		if(mode == 0) { 
			System.out.println("reading failed"); 
			return false;
		}

		atoms.rCoord.setSize(size);
		movieWindow.initMovieWindow(atoms,size,mode,colors,readMovie,param,"VMDL");
		movieWindow.clearWindow();
				
		stopMovie = false;
		return true;
	}
	
    /** method which causes reading movie to stop.
     * at the end it hide windows
     */
    void stop() {

		// While playing, only the flag is set. The run loop then calls setRunning(false) and
		// stop() again, which takes the else branch and closes the file.
		if(movieWindow.controlPanel.running) 
				stopMovie = true;
		else {
			readMovie.closeFile();
			movieWindow.hideWindow();
		
			if(avgWindow != null) {
				avgWindow.Dispose();
				avgWindow = null;
			}	
			
			stopMovie = true;
		}
	}
	
        /** method which opens a file with movie
     * @param bcp main class of BCP
     * @param atoms atoms filled from the movie header
     * @param size array of size
     * @param colors colors
     * @param param parameters for graphs
     * @return mode of movie
     */
    byte openFile(BCP bcp,SimpleAtoms atoms,double[] size,Colors colors,GraphParameters param) {
	
		System.out.println("i'm in openFile");
		this.parameters = param;
		Frame parent;	
		byte mode;
 
		if(!BCP.loading) {
			parent = bcp;
			FileDialog fd = new FileDialog(parent,"Open movie file: ",FileDialog.LOAD);
			if(directory != null)
				fd.setDirectory(directory);
			fd.move(110,150);
			fd.show();
	
			directory = fd.getDirectory();
			name = fd.getFile();
	
			// A null file name means the user cancelled the dialog.
			if(name == null) return 0;

			fd = null;
			parent = null;
		
		} else {
	
			File currentFile = new File(BCP.loadPath);
			if (!currentFile.exists()) 
				throw new IllegalArgumentException("file "+currentFile+" not found");
	
			name = currentFile.getName();
			directory = currentFile.getParent();
		}

		// readMovie.openFile returning true is treated as failure.
		if(readMovie.openFile(name,directory)) return 0;
		mode = readMovie.readHeader(atoms,size,colors,param); 
		MovieRealUnitsWindow.numAtoms = atoms.nAtom;
		return mode;
	}

	//milliseconds per frame
	private final long minTimeStep = 50;

	public void run() {
		int skipGraph=0;

		Thread.currentThread().setPriority(Thread.NORM_PRIORITY-1);

		long time;
		time = System.currentTimeMillis();
		while(true) {
	
			Thread.yield();
			if(movieWindow.controlPanel.running) {

				// Spins until 50 ms have passed since the last frame, which caps playback at about
				// 20 frames per second.
				while(time + minTimeStep > System.currentTimeMillis()) 
				{};
				time = System.currentTimeMillis();
				
				// skipFrames returns true when a slider jump ended playback, and no frame is read
				// on that pass.
				if(!movieWindow.controlPanel.skipFrames()) {
		   			// A true result from readFrame ends playback, for example at the first or last
		   			// frame.
		   			if(readMovie.readFrame(movieWindow.controlPanel.reverse,
		   						(avgWindow != null) && avgWindow.IsVisible())) {
						movieWindow.controlPanel.setRunningFalse();
					} 
					movieWindow.updateWindow();
					if( (avgWindow != null) && avgWindow.IsVisible()) {
						avgWindow.updateValues(movieWindow.graphPanel.graph.param);
					}
					if(readMovie.param.maxParamNumber != 0)
					{
						// full graph redraw every third frame
						skipGraph++;
						// Only coordinates are updated on two of every three frames. The full
						// redraw happens on the third frame, or whenever playback has just
						// stopped.
						if(skipGraph != 3 && movieWindow.controlPanel.running ) {

								movieWindow.graphPanel.graph.updateCoords(
									movieWindow.controlPanel.reverse,readMovie.frameNumber);

						} else {
							movieWindow.graphPanel.graph.graphUpdate(
								true,movieWindow.controlPanel.reverse,readMovie.frameNumber);
							skipGraph=0;
						}
					}
		 	
			   		if(stopMovie) {// program has been closed
						movieWindow.controlPanel.setRunning(false);
						stop();
						return;
				}
			}
		}
			// Exits when stop() was requested while playback was paused.
			if(stopMovie) return;
		}
	}
	
	void openAvgWindow(BCP anApp) {
	
		if(avgWindow==null)
			avgWindow = new MovieAvgWindow(anApp);
		else
			avgWindow.Show(anApp);
	} 

	void resetAvgWindow() {
		movieWindow.graphPanel.graph.param.resetAvgData();
	}
}
