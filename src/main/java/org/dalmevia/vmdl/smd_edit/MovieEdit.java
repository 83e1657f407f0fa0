/*
 * Builds the movie editor window and runs playback on a background thread that loops until exit is
 * set. On each pass with running set, the thread reads one frame, redraws the screen and the
 * controls, writes the frame to an open recording, and refreshes the graph. Menu items and panels
 * change playback through shared volatile flags that the loop checks once per frame. Because of
 * this, a file switch or a recording stop asked for during playback is carried out between frames.
 * startNewMovie opens a file and resets the screen, graph and controls, and stop ends the thread
 * and closes the files.
 */
package org.dalmevia.vmdl.smd_edit;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

import org.dalmevia.vmdl.VMDLStarter;

public class MovieEdit extends JFrame implements Runnable, ActionListener {
    Thread aThread;
    MyMenu menu;
    ControlPanel controlPanel;
    ScreenPanel screenPanel;
    GraphPanel graphPanel;
    WorkWithFile file;
    SaveMovie saveMovie;
    /**
     * These flags are written by UI code and read by the playback thread, so they are volatile.
     * closeOldFile and stopSaveNewMovie put off work until the current frame is done, and oneFrame
     * stops playback after a single frame.
     */
    volatile boolean running,closeOldFile,stopSaveNewMovie,oneFrame;
    byte colorPart;               /*0-Type, 1-KE abs, 2-KE rel, 3-PE, 4-Mass, 5- Trajectory*/
    boolean showAvg;
    boolean showAddInfo;

    /**
     * Takes an optional movie path as the first argument. The offscreen buffers are made by start
     * before the file is opened.
     */
    public static void main2(String args[]) {
        Parameters param = new Parameters();

        MovieEdit me = new MovieEdit(param);

        me.start();
        if (args!=null && args.length!=0)
            me.setFile(new File(args[0]));
    }

    public MovieEdit(Parameters param) {
        super("SMD Movie Edit - " + VMDLStarter.getCurrentTitle());

        file = new WorkWithFile(param);

        saveMovie = new SaveMovie();

        menu = new MyMenu(this);
        setJMenuBar(menu);

        getContentPane().setLayout(null);
        getContentPane().setBackground(Color.white);

        graphPanel = new GraphPanel(this,param);
        graphPanel.setBounds(Const.SCREEN_SIZE,0,Const.GRAPH_WIDTH,Const.GRAPH_HEIGHT);
        getContentPane().add(graphPanel);

        controlPanel = new ControlPanel(this,param);
        controlPanel.setBounds(0,Const.SCREEN_SIZE,Const.WINDOW_WIDTH,Const.CONTROL_HEIGHT);
        getContentPane().add(controlPanel);

        screenPanel = new ScreenPanel(this,param);
        screenPanel.setBounds(0,0,Const.SCREEN_SIZE,Const.SCREEN_SIZE);
        getContentPane().add(screenPanel);

        // The thread starts before the flags below are assigned. It only reads frames while
        // running is true, so it idles until playback is asked for.
        aThread = new Thread(this);
        aThread.start();

        running=false;
        closeOldFile=false;
        stopSaveNewMovie=false;
        oneFrame = false;
        showAvg = false;
        showAddInfo = false;

        // Closing the window does the same as Quit: it stops the thread, closes the files and
        // hands control back to the launcher.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent event) {
                stop();
                dispose();
                VMDLStarter.reload();
            }
        });

        setSize(Const.WINDOW_WIDTH,495);
        Toolkit.getDefaultToolkit().getScreenSize();
        getBounds();
        setLocation(0,0);
        setVisible(true);
    }

    /**
     * Creates the offscreen buffers for the screen and the graph; main2 calls this before setting
     * a file.
     */
    public void start() {
        screenPanel.makeOffscreen();
        graphPanel.graph.makeOffscreen();
    }

    public void stop() {
        exit=true;
        if (aThread!=null) {
            // exit ends the loop at its next check, which is awaited so that no frame is cut.
            try { aThread.join(1000); } catch (InterruptedException e) {}
            // If the thread has not ended within one second, it is stopped by force.
            aThread.stop();
            aThread = null;
        }
        // A recording still open is finished, so Quit, closing and Open File keep it a movie, and
        // the movie being read is closed.
        running=false;
        if(saveMovie.saveMovie) stopSaveMovie();
        file.closeFile();
    }

    /**
     * Set by stop. Once it is true the loop ends for good and playback cannot resume in this
     * window.
     */
    public volatile boolean exit=false;
    public void run() {

        int count=0;
        // Runs just below normal priority, so the scheduler favours the interface thread.
        Thread.currentThread().setPriority(Thread.NORM_PRIORITY-1);

        while (!exit) {
            if(running) {

                // When the recording already holds frames, the control panel's text is saved as
                // comments before the next frame is read.
                if(saveMovie.saveMovie) {
                    if (saveMovie.frameNumber != 0) {
                        saveMovie.setText(controlPanel.getText(file.comments));
                        saveMovie.saveComments();
                    }
                }

                // A true result from readFrame stops playback and resets the play button. The
                // frame just read is still drawn and graphed below.
                if(file.readFrame()) {
                    running = false;
                    controlPanel.setPlayMovie();
                    controlPanel.editTextButtonEnable(true);
                }
                screenPanel.updateScreen();
                controlPanel.updateControls();
                controlPanel.resetComments();

                // A frame with comments pauses playback. A single-step request also pauses it but
                // leaves the buttons alone, and oneFrame is cleared so each step must be asked for
                // again.
                if (file.comments || oneFrame) {
                    running = false;

                    if(oneFrame)
                        oneFrame = false;
                    else {
                        controlPanel.setPlayMovie();
                        controlPanel.editTextButtonEnable(true);
                    }
                }

                if(saveMovie.saveMovie) {
                    saveMovie.saveFrame(this);

                    // The recording ends on a read failure or on a stop asked for during playback.
                    // A requested stop only clears its flag. A failure also resets the record
                    // button and hides the edit text button.
                    if(file.fail || stopSaveNewMovie) {
                        saveMovie.setText(controlPanel.getText(file.comments));
                        saveMovie.saveComments();
                        saveMovie.closeFile();
                        if (stopSaveNewMovie)
                            stopSaveNewMovie = false;
                        else {
                            controlPanel.updateRecordButton("Start Save Movie");
                            controlPanel.hideEditTextButton();
                        }
                    }
                }

                // The whole graph is redrawn every third frame and on the frame where playback
                // stops; other frames only update coordinates. Example: frames 1 and 2 update
                // coordinates, then frame 3 redraws and resets count to 0.
                count++;
                if (count == 3 || !running) {
                    graphPanel.graph.graphUpdate(true);
                    count=0;
                }
                else
                    graphPanel.graph.updateCoords();
                // A file chosen during playback is opened here, after the current frame has been
                // fully handled.
                if (closeOldFile) {
                    running = false;
                    closeOldFile=false;
                    startNewMovie();
                }
            }
            else try { Thread.sleep(10); } catch (InterruptedException e) {}
        }
    }

    public void actionPerformed(ActionEvent e)
    {
        JMenuItem mi=(JMenuItem)e.getSource();
        String name = mi.getText();

        // Quit and every check box item share this listener and are told apart by their text, so
        // any label change in MyMenu must be matched here.
        if(name.equals("Quit")) {
            stop();
            dispose();
            VMDLStarter.reload();
        }
        else if(name.equals("black")) {
            // Clicking an already checked JCheckBoxMenuItem unchecks it, so picking the active
            // colour puts the check mark back. A new colour is applied and the previously checked
            // item is unchecked.
            if(screenPanel.backgroundColor!=0) {
                screenPanel.setBackgroundColor(0);
                menu.updateBackgroundItems(mi);
            }
            else
                mi.setSelected(true);
        }
        else if(name.equals("white")) {
            if(screenPanel.backgroundColor!=1) {
                screenPanel.setBackgroundColor(1);
                menu.updateBackgroundItems(mi);
            }
            else
                mi.setSelected(true);
        }
        else if(name.equals("gray")) {
            if(screenPanel.backgroundColor!=2) {
                screenPanel.setBackgroundColor(2);
                menu.updateBackgroundItems(mi);
            }
            else
                mi.setSelected(true);
        }
        else if(name.equals("Particle Type")) {
            // Same pattern as the background items, using the codes 0 to 5.
            if(colorPart!=0) {
                colorPart=0;
                menu.updateColorPartItems(mi);
            }
            else
                mi.setSelected(true);
        }
        else if(name.equals("Absolute Kinetic Energy")) {
            if(colorPart!=1) {
                colorPart=1;
                menu.updateColorPartItems(mi);
            }
            else
                mi.setSelected(true);
        }
        else if(name.equals("Relative Kinetic Energy")) {
            if(colorPart!=2) {
                colorPart=2;
                menu.updateColorPartItems(mi);
            }
            else
                mi.setSelected(true);
        }
        else if(name.equals("Potential Energy")) {
            if(colorPart!=3) {
                colorPart=3;
                menu.updateColorPartItems(mi);
            }
            else
                mi.setSelected(true);
        }
        else if(name.equals("Mass")) {
            if(colorPart!=4) {
                colorPart=4;
                menu.updateColorPartItems(mi);
            }
            else
                mi.setSelected(true);
        }
        else if(name.equals("Trajectories")) {
            if(colorPart!=5) {
               colorPart=5;
               menu.updateColorPartItems(mi);
            }
            else
               mi.setSelected(true);
         }
        else if(name.equals("Show Averages")) {
            // These are plain toggles, and the check box flips its own mark, so the flag and the
            // menu stay in step.
            showAvg = !showAvg;
         }
        else if(name.equals("Show Additional Information")) {
            showAddInfo = !showAddInfo;
        }
    }

    /**
     * During playback the switch is handed to the run loop through closeOldFile. Otherwise the new
     * file opens at once on the calling thread.
     */
    void setFile(File fileIn) {
        file.setFile(fileIn);
        if(running)
            closeOldFile=true;
        else
            startNewMovie();
    }

    void startNewMovie() {
        setCursor(Cursor.WAIT_CURSOR);
        file.closeFile();

        // A recording still open is finished before the next file's frames could reach it.
        if(saveMovie.saveMovie) {
            saveMovie.setText(controlPanel.getText(file.comments));
            saveMovie.saveComments();
            saveMovie.closeFile();
            controlPanel.updateRecordButton("Start Save Movie");
            controlPanel.hideEditTextButton();
        }

        file.openFile();
        // A failed open leaves the editor stopped, and setRunning then refuses playback because
        // file.fail is set.
        if(file.fail) {
            running = false;
            controlPanel.setPlayMovie();
            controlPanel.hideEditTextButton();
            setCursor(Cursor.DEFAULT_CURSOR);
            return;
        }
        setCursor(Cursor.WAIT_CURSOR);
        // A true result from readHeader means the file is not a movie, so the screen and graph are
        // cleared and a warning is shown.
        if(file.readHeader(this)) {
            running=false;
            controlPanel.setPlayMovie();
            controlPanel.hideEditTextButton();
            screenPanel.refresh();
            graphPanel.clear();
            setCursor(Cursor.DEFAULT_CURSOR);
            alert("This is not a movie file!");
            return;
        }

        // For a valid movie, this resets to frame 0 and rebuilds the graph choices for the new
        // parameters.
        screenPanel.refresh();
        screenPanel.setJustStarted();
        screenPanel.param.setFrameNumber((short)0);
        graphPanel.setGraphControls();
        controlPanel.setPlayMovie();

        controlPanel.hideTextArea();

        setCursor(Cursor.DEFAULT_CURSOR);
    }

    void startSaveMovie() {
        saveMovie.start(this);

        // The record button switches to its stop label only if SaveMovie has actually begun
        // saving.
        if(saveMovie.saveMovie) {
            controlPanel.updateRecordButton("Stop Save Movie");
            controlPanel.showEditTextButton();
        }
    }

    /**
     * During playback the close is handed to the run loop through stopSaveNewMovie, so the frame
     * being written finishes first. When stopped, comments are written and the file is closed at
     * once.
     */
    void stopSaveMovie() {
        if(running)
            stopSaveNewMovie=true;
        else {
            saveMovie.setText(controlPanel.getText(file.comments));
            saveMovie.saveComments();
            saveMovie.closeFile();
        }
    }

    void setOneFrame() {
        oneFrame = true;
    }

    /**
     * Refuses to start while file.fail is set and returns false; stopping is always allowed.
     */
    boolean setRunning(boolean run) {
        if(run && file.fail) {
            alert("Open movie file!");
            return false;
        }
        running=run;
        return true;
    }

    void alert(String msg) {
        JOptionPane.showMessageDialog(this,msg,"Warning",
                JOptionPane.WARNING_MESSAGE);
    }

    /**
     * Counterpart of the menu handler for changes that do not come from a click. It sets the check
     * marks directly, then applies the colour.
     */
    void setBackgroundColor(byte backgroundColor) {
        if(screenPanel.getBackgroundColor()==backgroundColor)
            return;
        menu.updateBackgroundItems(backgroundColor);
        screenPanel.setBackgroundColor(backgroundColor);
    }

    /**
     * Without energy data the stored code is shifted up by 3. Example: input 1 becomes 4 (Mass)
     * and input 2 becomes 5 (Trajectories). getColorPart undoes this.
     */
    void setColorPart(byte colorPartIn) {
        if(colorPart==colorPartIn)
            return;
        if(!file.readEng && colorPartIn!=0)
            colorPartIn += 3;
        menu.updateColorPartItems(colorPartIn);
        colorPart = colorPartIn;
    }

    void setShowAvg(boolean showAvgIn) {
        if (showAvg == showAvgIn)
            return;
        showAvg = showAvgIn;
        menu.updateShowAvgItem(showAvgIn);
    }

    void setShowAddInfo(boolean showAddInfoIn) {
        if (showAddInfo == showAddInfoIn)
            return;
        showAddInfo = showAddInfoIn;
        menu.updateAddInfoItem(showAddInfoIn);
    }

    /**
     * Reverses the shift in setColorPart; for example, Trajectories (5) reads as 2 when there is
     * no energy data.
     */
    byte getColorPart() {
        if(!file.readEng && colorPart!=0)
            return (byte)(colorPart-3);
        return colorPart;
    }

    boolean getShowAvg() {
        return showAvg;
    }

    boolean getShowAddInfo() {
        return showAddInfo;
    }
}
