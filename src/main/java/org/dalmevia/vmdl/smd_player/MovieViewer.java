/*
 * Plays a movie file frame by frame in a Swing window. The constructor lays out the menu, control,
 * screen, graph and average panels and starts a background animation thread. start() then builds
 * the offscreen images and opens a path given on the command line, or the preset dialog. While
 * running is true, run() reads one frame per pass from WorkWithFile and redraws spectrum windows,
 * screen, controls, averages and graph. Menu and item events only change shared fields (speed,
 * colorPart, reverse, running, closeOldFile), which the loop reads on its next pass; opening a
 * file during playback is left to the loop to carry out after the current frame.
 */
package org.dalmevia.vmdl.smd_player;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyVetoException;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.dalmevia.vmdl.VMDLStarter;

/**
* main class for smd_player
*/
public class MovieViewer extends JFrame implements Runnable, ItemListener, ActionListener {
  /**
   * Assigned in the constructor before any panel is built, so every createXImage call depends on a
   * MovieViewer already existing.
   */
  public static JFrame top;//for createImage method
  
  Thread aThread;//animation Thread
  
  MyMenu menu;
  ControlPanel controlPanel;//include (graphPanel, screenPanel, buttonPanel)
  ScreenPanel screenPanel;
  GraphPanel graphPanel;
  AvgPanel avgPanel;
  WorkWithFile file;
  
  boolean running;//if start button pressed, else false( pause 'P' pressed)
  /**
   * True plays backward; it is changed through setReverse, which also turns the graph and resets
   * averages and trajectories.
   */
  boolean reverse;
  boolean closeOldFile;//if true, stop, close old file, open new file
                       //and play the movie ( happen when user try to open new file while another movie still running )
                       
  //Offscreen image & graph
  public static final Image createXImage(int x,int y)
    {
      // Images come from the shared top frame; start() builds offscreen images only after the
      // constructor has made that frame visible.
      return top.createImage(x,y);
    }
  
  /**
   * Set by main2 from the first argument and used once in start() to open that path before the
   * preset dialog.
   */
  private static boolean loading = false;
  private static String loadPath;
  
  /**
   * Minimum milliseconds between frames in run(); the speed menu sets 0, 60, 300 or 1200, and 0
   * plays with no delay.
   */
  int speed;
  /**
   * Screen colouring mode: 0 particle type, 1 trajectories, 2 mass, 3 absolute kinetic energy, 4
   * relative kinetic energy, 5 potential energy; only modes 2 to 5 have a spectrum window.
   */
  byte colorPart;
  
  //Only one window on desktop
  MassSpecter massSpecterWin;
  /**
   * Each spectrum window is created on first request and afterwards only shown or hidden, so at
   * most one of each exists.
   */
  KinESpecter kinESpecterWin;
  KinESpecter kinE2SpecterWin;
  PotESpecter potESpecterWin;
  
  OpenFileDialog openFileDialog;
  DesktopFrame desktopFrame;
  
  public static void main2(String[] args) {
    if(args[0]!=null){
	loading = true;
	loadPath = args[0];
    }
    // The error log is checked before the window exists, so the constructor can report a previous
    // failure as soon as it is visible.
    String errFile = redirectErrStream();
    Parameters param = new Parameters();
    new MovieViewer( param, errFile).start();
  }
  
  public MovieViewer(Parameters param, String errFile) {//constructor
    super("SMD Player - "+VMDLStarter.getCurrentTitle());
    top = this;

    setResizable(true);

    file = new WorkWithFile(param);
    menu = new MyMenu(this);
    setJMenuBar(menu);
    
    // With no layout manager every child is placed by its setBounds call below.
    getContentPane().setLayout(null);
    getContentPane().setBackground(Color.white);
    
    //control panel
    controlPanel = new ControlPanel(this,param);
    controlPanel.setBounds(0,0,640,425);
    // 505 is the width without averages (graph panel from 255 to 505); showAvg raises it to 640 to
    // uncover the average panel at 505 to 640.
    controlPanel.setPreferredSize(new Dimension(505,425));

    //graphPanel and screenPanel
    JPanel  panel = new JPanel();
    panel.setLayout(null);
    panel.setBackground(Color.white);
    panel.setBounds(0,60,640,300);
    
    graphPanel = new GraphPanel(this,param);
    graphPanel.setBounds(255,0,250,250);
    panel.add(graphPanel);
    screenPanel = new ScreenPanel(this,param);
    screenPanel.setBounds(5,0,250,250);
    panel.add(screenPanel);
    avgPanel = new AvgPanel(this);
    avgPanel.setBounds(505,0,135,250);
    avgPanel.setVisible(false);
    panel.add(avgPanel);
	
    controlPanel.add(panel);
    getContentPane().add(controlPanel);
    
    //make scroll pane   
    JScrollPane jsp = new JScrollPane();
    // The scroll pane replaces the content pane, so a window smaller than the preferred size
    // scrolls instead of clipping the panels.
    jsp.setViewportView(controlPanel);
    jsp.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));	
    setContentPane(jsp);

    //create animation Thread
    aThread = new Thread(this);
    // The thread may start before the fields below are set; run() does nothing until running
    // becomes true.
    aThread.start();
    running = false;
    closeOldFile = false;
    
    //initializing global variables
    massSpecterWin = null;
    kinESpecterWin = null;
    kinE2SpecterWin = null;
    potESpecterWin = null;
    desktopFrame = null;
    speed = 0;
    
    addWindowListener( new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        thisWindowClosing();
      }
    });
    setSize(550,500);
    Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
    Rectangle rect = getBounds();
    setLocation(0,0);
    
    setVisible(true);
    // A non-null path means the log from an earlier run did not end with the clean-run marker.
    if(errFile!=null){
	JOptionPane.showMessageDialog(this,"The program has generated an error\nwhich has been logged to the file:\n"+errFile+"\nPlease mail this file to errors@player-support.example.","Warning",JOptionPane.WARNING_MESSAGE);
    }
  }
	
  public void start() {
    menu.start();
    controlPanel.start();
    // Offscreen images are made here rather than in the constructor because the frame is visible
    // only at the end of it.
    screenPanel.makeOffscreen();
    graphPanel.graph.makeOffscreen();
    avgPanel.makeOffscreen();
    ReadArgs readArgs = new ReadArgs();
    // A path argument is opened first. The presets are read from the config file either way, and
    // the dialog is discarded at once when it reports true.
    if(loading) startNewMovie(loadPath);
	String[] args = readArgs.getArgs("SMDPlayerClasses/args/Args.txt"); // Config file for presets
	openFileDialog = new OpenFileDialog(this,args);
	// When the dialog reports true it is discarded and the Choose Movie menu item is disabled.
	if(openFileDialog.getStatus()) {
	    openFileDialog.dispose();
	    openFileDialog = null;
	    menu.enableChooseMovie(false);
	}
  }
  
  public void stop() {
    if( aThread != null){
      // Playback is paused first, so the thread is not stopped in the middle of a frame.
      running = false;
      try { aThread.join(200); } catch (InterruptedException e) {}
      aThread.stop();
      aThread = null;
    }
    // The Snapshot Gallery is a frame of its own, so it would outlive the player.
    if(desktopFrame != null) desktopFrame.dispose();
  }
  
  void thisWindowClosing() { //clean up code
    stop();
    dispose();
    // Reload runs after dispose, so the starter takes over once this window is gone.
    VMDLStarter.reload();
  }
  
  /**
  * Animation Thread
  */
	
  public void run() {
    int counter = 0;
    // Starting at 0 lets the first frame after start play at once, because any current time minus
    // 0 exceeds speed.
    long time = 0;

    //slightly lower thread priority
    Thread.currentThread().setPriority(Thread.NORM_PRIORITY - 1);
		  
    while (true) {
      //give other threads a chance to run
      Thread.yield();		  
      
      //wait for the chosen speed delay between frames
      if(running) {
        long now = System.currentTimeMillis();
        // The pause is a polling wait: with speed 300 and a frame at t, a pass at t+120 is skipped
        // and the next frame plays at t+300 or later.
        if( now - time < speed)
	continue;
        time = now;
        
        //stop when reverse playback can't step back further
        if(reverse && file.previousFrame()) {
          running = false;
          menu.enableCopyGraph(true);
          controlPanel.setStartAgain();
          controlPanel.showControls();
          continue;
        }
        
        // A true result ends playback, but the frame just read is still drawn below because there
        // is no continue here.
        if(file.readFrame(reverse))
        {
          running = false;
          menu.enableCopyGraph(true);
          controlPanel.showControls();
        }
        
        updatePotEWindow();
	    
        updateSpecterWindows();
        
        screenPanel.updateScreen(colorPart);
        controlPanel.updateControls();
        if(avgPanel.isVisible())
        {
          updateAvgPanel((screenPanel.param).data,reverse,(screenPanel.param).stepCount);
        }

        // stop movie when we get to the last frame
        if(!reverse && menu.isStopMovie() && file.comments)
        {
          running = false;
          menu.enableCopyGraph(true);
          controlPanel.showControls();
        }
        
        // The full graph is rebuilt every third frame and whenever playback has just stopped;
        // counter 1 and 2 only move the arrow, 3 rebuilds and resets to 0.
        if( ++counter == 3 || !running) {
          graphPanel.graph.graphUpdate(true, reverse);//Show Arrow and recalculate graphImg
		    counter = 0;
        }
        else graphPanel.graph.updateCoords(reverse);//Only Update Arrow
	      // The file switch waits until here so the current frame is fully drawn first;
	      // setRunning(false) re-enables the graph mouse listener and copy graph.
	      if(closeOldFile) {
          closeOldFile = false;
          setRunning(false);
          controlPanel.updateFRButtons();
          startNewMovie();
        }
      }
    }
  }
  
  //*** Action Performed ***
  
  public void actionPerformed(ActionEvent evt) {
    //cast to JMenuItem since we are menu and menu items
    JMenuItem target = (JMenuItem)(evt.getSource());
    // Commands are chosen by the item's visible text, so renaming a menu label means changing the
    // matching string here.
    String action = target.getText();
    
    if("Quit".equals(action)) { thisWindowClosing(); return; }
    
    // Open the Presets
    if("Open Preset Movie...".equals(action)) {
	openFileDialog.Show();
	return;
    }
    
    //Open movie file
    if( "Open Custom Movie...".equals(action) ) { setFileName(); return; }
    
    //screenPanel
    if("Black".equals(action)) {
      // Background codes are 0 black, 1 white, 2 gray; choosing the current colour again only
      // re-checks the item so it does not appear unselected.
      if(screenPanel.backgroundColor != 0) {
        screenPanel.setBackgroundColor(0);
        menu.updateBackgroundItems(target);
        return;
      }
      target.setSelected(true);
      return;
    }
    
    if("White".equals(action)) {
      if(screenPanel.backgroundColor != 1) {
        screenPanel.setBackgroundColor(1);
        menu.updateBackgroundItems(target);
        return;
      }
      target.setSelected(true);
      return;
    }
    
    if("Gray".equals(action)) {
      if(screenPanel.backgroundColor != 2) {
        screenPanel.setBackgroundColor(2);
        menu.updateBackgroundItems(target);
        return;
      }
      target.setSelected(true);
      return;
    }
    
    //Copy graph or screen
    if ( "Graph".equals(action) ) { createCopyGraphWindow(); return; }
      
    if ( "Picture".equals(action) ) { createCopyPictureWindow(); return; }
    
    //Create Spectrum Windows
    if ( "Absolute Kinetic Energy Spectrum".equals(action) ) {
      createKinESpecterWindow(false); return;
    }
    
    if ( "Relative Kinetic Energy Spectrum".equals(action) ) {
      createKinE2SpecterWindow(false); return;
    }
    
    if ( "Potential Energy Spectrum".equals(action) ) {
      createPotESpecterWindow(false); return;
    }
    
    if ( "Mass Spectrum".equals(action) ) {
      createMassSpecterWindow(false); return;
    }
    
    //Movie speed
    if ( "Maximal".equals(action) ) {
      // Speed items behave like the background items: a new value updates the menu group, choosing
      // the current one only re-checks it.
      if( speed != 0) {
        speed = 0;
        menu.updateSpeedItems(target);
        return;
      }
      target.setSelected(true);
      return;
    }
      
    if ( "Normal".equals(action) ) {
      if( speed != 60) {
        speed = 60;
        menu.updateSpeedItems(target);
        return;
      }
      target.setSelected(true);
      return;
    }

    if ( "Slow".equals(action) ) {
      if(speed != 300) {
        speed = 300;
        menu.updateSpeedItems(target);
        return;
      }
      target.setSelected(true);
      return;
    }

    if ( "Extra Slow".equals(action) ) {
      if(speed != 1200) {
        speed = 1200;
        menu.updateSpeedItems(target);
        return;
      }
      target.setSelected(true);
      return;
    }
      
    if( "Reset Trajectories".equals(action) ) {
      screenPanel.setJustStarted();
      screenPanel.clear(); return;
    }
    
    if ( "Show Magnification".equals(action) ) {
      controlPanel.showMagWindow(); return;
    }
  }
  
  public void itemStateChanged(ItemEvent evt) {
    // Items are compared as strings, so the item must be the plain label text.
    String action = (String)evt.getItem();
    
    if( "Particle Type".equals(action) ) {
      if( colorPart != 0) {
	// The old mode's window is hidden before colorPart changes, because hideSpecterWins picks the
	// window from the current colorPart.
	if(colorPart> 1) hideSpecterWins();
        setColorPart((byte)0);
        menu.setResetTrajectoriesEnabled(false);
        // While paused the loop draws nothing, so the screen is redrawn once here in the new mode.
        if( !running) screenPanel.updateScreen(colorPart);
      }
      return;
    }
    
    if( "Mass".equals(action) ) {
      if( colorPart != 2) {
        if(colorPart> 1) hideSpecterWins();
        setColorPart((byte)2);
        createMassSpecterWindow(true);
        menu.setResetTrajectoriesEnabled(false);
        if( !running) screenPanel.updateScreen(colorPart);
      }
      return;
    }
    
    if( "Trajectories".equals(action) ) {
      if( colorPart != 1) {
        if(colorPart> 1) hideSpecterWins();
        setColorPart((byte)1);
        menu.setResetTrajectoriesEnabled(true);
        if( !running) screenPanel.updateScreen(colorPart);
      }
      return;
    }
    
    if( "Absolute Kin.E".equals(action) ) {
      if( colorPart != 3) {
        if(colorPart> 1) hideSpecterWins();
        setColorPart((byte)3);
        createKinESpecterWindow(true);
        menu.setResetTrajectoriesEnabled(false);
        if( !running) screenPanel.updateScreen(colorPart);
      }
      return;
    }
    
    if( "Relative Kin.E".equals(action) ) {
      if( colorPart != 4) {
        if(colorPart> 1) hideSpecterWins();
        setColorPart((byte)4);
        createKinE2SpecterWindow(true);
        menu.setResetTrajectoriesEnabled(false);
        if( !running) screenPanel.updateScreen(colorPart);
      }
      return;
    }
    
    if( "Pot. Energy".equals(action) ) {
      if( colorPart != 5) {
        if(colorPart> 1) hideSpecterWins();
        setColorPart((byte)5);
        createPotESpecterWindow(true);
        menu.setResetTrajectoriesEnabled(false);
        if( !running) screenPanel.updateScreen(colorPart);
      }
      return;
    }
  }

  void hideSpecterWins() {
    // Modes 0 and 1 match no case; for modes 2 to 5 the window exists because entering that mode
    // created it.
    switch(colorPart) {
      case 2: massSpecterWin.Hide();
	      break;
      case 3: kinESpecterWin.Hide();
	      break;
      case 4: kinE2SpecterWin.Hide();
	      break;
      case 5: potESpecterWin.Hide();
	      break;
    }
  }

  void hideAllSpecterWins() {
    if( massSpecterWin!=null) massSpecterWin.setVisible(false);
    if( kinESpecterWin!=null) kinESpecterWin.hide();
    if( kinE2SpecterWin!=null) kinE2SpecterWin.setVisible(false);
    if( potESpecterWin!=null) potESpecterWin.setVisible(false);
  }
    
  void setFileName() {
    // A true result from getFile ends here without touching the current movie.
    if(file.getFile(this)) return;
    // While playing, the switch is left to run(), which stops playback and opens the file after
    // the frame in progress.
    if (running == false) startNewMovie();
    else closeOldFile = true;
  }
  
  void startNewMovie(String host) {
    file.setFile(host);
    if (running == false) startNewMovie();
    else closeOldFile = true;
  }
  
  void startNewMovie() {
    // The old file is closed before the new one opens; on failure the controls are restored for a
    // stopped player and nothing else changes.
    file.closeFile();
    file.openFile();
    if(file.fail) {
      running = false;
      menu.enableCopyGraph(true);
      controlPanel.showControls();
      setCursor(Const.DEFAULT_CURSOR);
      return;
    }

    // Spectrum windows from the previous movie are hidden before the new header is read.
    hideAllSpecterWins();

    // A true result from readHeader means the file is not a movie; the panels are cleared and
    // playback stays stopped.
    if(file.readHeader(this)) {
      running = false;
      menu.enableCopyGraph(true);
      controlPanel.showControls();
      screenPanel.refresh();
      graphPanel.clear();
      setCursor(Const.DEFAULT_CURSOR);
      alert("This is not a movie file!");
      return;
    }
    screenPanel.refresh();
    screenPanel.setJustStarted();
    (screenPanel.param).setFrameNumber((short)0);
    graphPanel.setGraphControls(file.readEng);
    (screenPanel.param).allocData();
    graphPanel.graph.disableMouseListener();
    controlPanel.setFrameSlider();
    controlPanel.updateFRButtons();
    controlPanel.hideTextArea();
    controlPanel.enableAllNotices();
    avgPanel.reset();
    avgPanel.clear();
    // A maximum parameter number of 0 means the movie has no averaged parameters, so the average
    // button is disabled and an open average panel is closed.
    if((screenPanel.param).maxParamNumber != 0) {
      controlPanel.enableAvgButton(true);
      // The time per frame given to the panel is deltaT times step, e.g. 0.01 and 5 give 0.05.
      avgPanel.setDeltaT((screenPanel.param).deltaT * (screenPanel.param).step);
      avgPanel.setMaxParamNumber((screenPanel.param).maxParamNumber);
      avgPanel.setParamName((screenPanel.param).paramName);
    }
    else {
      if(avgPanel.isVisible()) {
        hideAvg();
        controlPanel.updateShowAvgButton();
      }
      controlPanel.enableAvgButton(false);
    }
    setCursor(Const.DEFAULT_CURSOR);
  }
  
  boolean setRunning(boolean value) {
    // Starting without an open movie is refused with a warning and returns false; stopping is
    // always accepted.
    if( value && file.fail ) {
      alert("Open movie file!");
      return false;
    }
    menu.enableCopyGraph(!value);
    running = value;
    // Graph mouse interaction is allowed only while paused.
    if (running) graphPanel.graph.disableMouseListener();
    else graphPanel.graph.enableMouseListener();
    return true;
  }


  void setReverse(boolean value) {
    // Returning early on no change keeps trajectories and averages from being reset needlessly.
    if (reverse == value) return;
    reverse = value;
    graphPanel.graph.setChangeDir(reverse);
    if(avgPanel.isVisible()) resetAvgPanel();
    if(colorPart == 1) {//Trajectories mode
      screenPanel.setJustStarted();
      screenPanel.clear();
    }
  }
  
  boolean skipFrames() {
    // A true result from skipMovie returns at once, leaving graph, averages and trajectories
    // untouched.
    if( file.skipMovie() ) return true;
    
    graphPanel.graph.clear(false);
    if(avgPanel.isVisible() == true) resetAvgPanel();
    if(colorPart == 1) {
      screenPanel.setJustStarted();
      screenPanel.clear();
    }
    return false;
  }
    
  void alert(String message) {
    JOptionPane.showMessageDialog(this,message,"Warning",JOptionPane.WARNING_MESSAGE);
  }
  
  void setColorPart(byte arg) {
    colorPart = arg;
    // Entering trajectories mode marks the screen as just started so the trails are drawn from the
    // current frame.
    if( colorPart == 1) screenPanel.setJustStarted();
  }
  
  void createCopyGraphWindow() {
    // Without a graph choice there is nothing to copy, and no gallery is opened.
    if(graphPanel.graphChoice == null) return;

    // The gallery is created on first use, made visible again if hidden, or otherwise brought to
    // front.
    if(desktopFrame == null) desktopFrame = new DesktopFrame();
    else if( !desktopFrame.isVisible() ) desktopFrame.setVisible(true);
    else desktopFrame.show();
    
    GraphWindow graphWin = new GraphWindow( (String)graphPanel.graphChoice.getSelectedItem(), desktopFrame.getShiftX(), desktopFrame.getShiftY() );
    desktopFrame.addWin(graphWin);
    graphWin.init(graphPanel.graph.offImage);
    try {graphWin.setSelected(true);} catch (PropertyVetoException exc) {}
  }
  
  void createCopyPictureWindow() {
    if(desktopFrame == null) desktopFrame = new DesktopFrame();
    else if( !desktopFrame.isVisible() ) desktopFrame.setVisible(true);
    else desktopFrame.show();
    PictureWindow glassPaneWin = new PictureWindow( desktopFrame.getShiftX(), desktopFrame.getShiftY() );
    desktopFrame.addWin(glassPaneWin);
    glassPaneWin.init(screenPanel.offImage);
    try {glassPaneWin.setSelected(true);} catch (PropertyVetoException exc) {}
  }
  
  /**
   * The flag, which shadows the colorPart field, is true when a colouring mode opens the window
   * and false from the spectrum menu; it is passed to the window unchanged.
   */
  void createKinESpecterWindow(boolean colorPart) {
    if( kinESpecterWin == null) kinESpecterWin = new KinESpecter(this, "Absolute Kinetic Energy Spectrum", 4, false, colorPart);
    else kinESpecterWin.Show(getLocationOnScreen(), colorPart);
  }
  
  void createKinE2SpecterWindow(boolean colorPart) {
    // The relative spectrum is built from the current temperature and updated to it each time it
    // is shown again.
    if( kinE2SpecterWin == null) kinE2SpecterWin = new KinESpecter(this, "Relative Kinetic Energy Spectrum", (screenPanel.param).getTemp(), true, colorPart);
    else {
      kinE2SpecterWin.updateTemp((screenPanel.param).getTemp());
      kinE2SpecterWin.Show(getLocationOnScreen(), colorPart);
    }
  }
  
  void createPotESpecterWindow(boolean colorPart) {
    // maxE is the largest of epsilonAB, epsilonBB and 1: AB 0.5 and BB 2.0 give 2.0, AB 0.3 and BB
    // 0.8 give 1.
    double maxE = 1;
    if ( (screenPanel.param).epsilonAB > (screenPanel.param).epsilonBB) {
      if ( (screenPanel.param).epsilonAB > 1) maxE = (screenPanel.param).epsilonAB;
    }
    else if ( (screenPanel.param).epsilonBB > 1) maxE = (screenPanel.param).epsilonBB;
    if( potESpecterWin == null) potESpecterWin = new PotESpecter(this, "Potential Energy Spectrum", (float)maxE, colorPart);
    else {
      potESpecterWin.setMaxPotE((float)maxE);
      potESpecterWin.Show(getLocationOnScreen(), colorPart);
    }
  }
  
  void createMassSpecterWindow(boolean colorPart) {
    if( massSpecterWin == null) massSpecterWin = new MassSpecter(this,"Mass", colorPart);
    else massSpecterWin.Show(getLocationOnScreen(), colorPart);
  }

  void updateSpecterWindows() {
    if (kinE2SpecterWin != null && !kinE2SpecterWin.isHide()) {
      kinE2SpecterWin.updateTemp((screenPanel.param).getTemp());
    }
  }
  
  void updatePotEWindow() {
    if(potESpecterWin != null && !potESpecterWin.isHide()) {
      // The scale is recomputed only when either epsilon differs from its old value, using the
      // same rule as createPotESpecterWindow.
      if ( (screenPanel.param).epsilonAB == (screenPanel.param).epsilonABold && (screenPanel.param).epsilonBB == (screenPanel.param).epsilonBBold) return;
      double maxE = 1;
      if ( (screenPanel.param).epsilonAB > (screenPanel.param).epsilonBB) {
        if ( (screenPanel.param).epsilonAB > 1) maxE = (screenPanel.param).epsilonAB;
      }
      else if ( (screenPanel.param).epsilonBB > 1) maxE = (screenPanel.param).epsilonBB;
      potESpecterWin.setMaxPotE((float)maxE);
    }
  }
  
  void updateAvgPanel(double data[][],boolean rev,int stepCount) {
    // The step index moves one place back in play direction around a buffer of Const.GR_WIDTH
    // entries: forward 0 becomes GR_WIDTH-1, reverse GR_WIDTH-1 becomes 0; only the local copy
    // changes.
    if(rev) {
      if((stepCount += 1) == Const.GR_WIDTH) stepCount = 0;
    }
    else if((stepCount -= 1) < 0) stepCount += Const.GR_WIDTH;
    avgPanel.updateData(data,stepCount);
    avgPanel.updateValues();
  }
  
  void resetAvgPanel() {
    avgPanel.reset();
    avgPanel.updateValues();
  }
  
  void showAvg() {
    resetAvgPanel();
    avgPanel.setVisible(true);
    // 640 is the 505 base width plus the 135-pixel average panel.
    int width = 640;
     
    controlPanel.setPreferredSize(new Dimension(width,425));
    Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
    // On a screen narrower than 640 the window fills the screen width at height 490; otherwise
    // pack fits it to the preferred size.
    if(width > screen.width) {
      setBounds(0,0,screen.width,490); 
    }
    else pack();
    controlPanel.revalidate();
  }

  void hideAvg() {
    controlPanel.setPreferredSize(new Dimension(505,425));
    Point point = getLocationOnScreen();
    Rectangle bounds = getBounds();
    // The window is clamped to at most 550 by 490 at its current place: 700x600 becomes 550x490,
    // 500x600 becomes 500x490, 600x400 becomes 550x400.
    int maxWidth = 550;
    int maxHeight = 490;
    if(bounds.width < maxWidth) {
      if(bounds.height > maxHeight) setBounds(point.x,point.y,bounds.width,maxHeight);
    }
    else {
      if(bounds.height < maxHeight) setBounds(point.x,point.y,maxWidth,bounds.height);
      else setBounds(point.x,point.y,maxWidth,maxHeight);
    }

    controlPanel.revalidate();
    avgPanel.Hide();
  }
  
    /**
     * Keeps SMDPlayerErrors.txt with a line of OS and VM data per run, ending in the @ marker;
     * output after the marker changes the last byte, and the next call returns the file's path,
     * otherwise null.
     */
    public static String redirectErrStream() {
	String err = null;
	String osName = System.getProperty("os.name");
	String vmVersion = System.getProperty("java.vm.version");
	File test = new File("SMDPlayerErrors.txt");
	try {
	    if(test.exists()) {
		    RandomAccessFile raf = null;
		    String token = System.getProperty("line.separator");
		    if(token==null) token = "\r"; // if null, mac classic
		    raf = new RandomAccessFile(test,"rw");
		    // An empty existing file would seek to -1, which throws IOException; the catch below
		    // then returns null.
		    raf.seek(raf.length()-1);
		    if(raf.readByte()==64) { //'@' marker: last run ended cleanly, start a fresh log
			raf.close();
			test.delete();
			raf = new RandomAccessFile(test,"rw");
		    } else { // otherwise an error was logged, report the file location
			err = test.getAbsolutePath();
		    }
		    // The marker is written again even after an error is found, so each logged error is
		    // reported on one later run only.
		    raf.writeBytes(token+osName+"; "+vmVersion+"; version number: 2.1d"+"@");
		    raf.close();
	    } else { // file does not exist
		RandomAccessFile raf = new RandomAccessFile(test,"rw");
		raf.seek(raf.length());
		raf.writeBytes(osName+"; "+vmVersion+"; version number: 2.1d"+"@");
		raf.close();
	    }
	} catch(IOException ioe) {}
	return err;
    }
}
