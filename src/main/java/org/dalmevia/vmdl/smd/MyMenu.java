/*
 * Builds the simulation window's menu bar and routes its commands. Some items send their events to
 * the LJ instance. The rest come to this class, whose actionPerformed chooses a branch by
 * comparing the item's current label text. Spectrum, edit, select, copy and save dialogs are
 * created on first request, kept in fields and shown again later. Handlers also keep the check-box
 * groups for display interval, background and delay down to one ticked item, and methods called
 * from outside enable, disable or relabel particular items.
 */
package org.dalmevia.vmdl.smd;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyVetoException;
import java.io.File;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

import org.dalmevia.vmdl.VMDLStarter;

class MyMenu extends JMenuBar
    implements ActionListener {
  /**
   * These items are kept in fields so later calls can change their enabled state or label text.
   */
  JMenuItem openAppFile,  resetExpItem;
  JMenuItem saveDataItem,  saveHistogramItem,  saveMovieItem;
  JMenuItem editParticles,  selectParticles,  resetTrajectories;
  JMenuItem copyGraph,  copyPicture;
  JMenuItem kinESpecter,  kinE2Specter,  potESpecter;
  JMenuItem noticesItem;
  LJ theApplet;
  /**
   * Both dialogs stay null until their first Start request. After that the same instance is shown
   * again.
   */
  SaveParamDialog saveParamDialog,  saveMovieDialog;
  SaveSimulation saveSimulation;
  /**
   * Spectrum windows stay null until first opened. closeSpectrumWindow calls Hide on them without
   * a null check, so they must exist before it is used.
   */
  KinESpecter kinESpecterWin,  kinE2SpecterWin;
  PotESpecter potESpecterWin;
  MassSpecter massSpecterWin;
  /**
   * Static, so all MyMenu instances share it. enableEdit(false) sets it back to null, and the next
   * Particles... request then builds a new EditSystem.
   */
  public static EditSystem editWindow;
  SelectParticles selectWindow;
  DesktopFrame desktopFrame;
  /**
   * Each array acts as a one-choice group kept in step by updateMenuItems.
   */
  JCheckBoxMenuItem[] numberItem,  backgroundItem,  speedItem;

  MyMenu(LJ applet) {
    theApplet = applet;
    JMenuItem item;
    JCheckBoxMenuItem checkItem;
    JMenu menu;
    JMenu topMenu = new JMenu("File");
    topMenu.setMnemonic('f');
    openAppFile = new JMenuItem("Open Preset Experiment...");
    // Items given theApplet as listener are handled outside this class. Items given this are
    // matched by label in actionPerformed, so renaming such an item's text breaks its handling.
    openAppFile.addActionListener(theApplet);
    topMenu.add(openAppFile);
    item = new JMenuItem("Open Custom Experiment...");
    item.addActionListener(theApplet);
    topMenu.add(item);
    item = new JMenuItem("Open");
    item.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        doOpen();
      }
    });
    topMenu.add(item);
    resetExpItem = new JMenuItem("Reset Experiment");
    resetExpItem.setEnabled(false);
    resetExpItem.addActionListener(theApplet);
    topMenu.add(resetExpItem);
    item = new JMenuItem("Reset Default Configuration");
    item.addActionListener(theApplet);
    topMenu.add(item);
    topMenu.addSeparator();
    item = new JMenuItem("Save Experiment...");
    item.addActionListener(theApplet);
    topMenu.add(item);
    // actionPerformed recognises both "Start Saving Data..." and "Stop Saving Data" on this item.
    // It resets the label to the start text after stopping, and setDataItemLabel can set any other
    // text.
    saveDataItem = new JMenuItem("Start Saving Data...");
    saveDataItem.addActionListener(this);
    topMenu.add(saveDataItem);
    saveHistogramItem = new JMenuItem("Save Histogram...");
    saveHistogramItem.setEnabled(false);
    saveHistogramItem.addActionListener(theApplet);
    topMenu.add(saveHistogramItem);
    saveMovieItem = new JMenuItem("Start Saving Movie...");
    saveMovieItem.addActionListener(this);
    topMenu.add(saveMovieItem);
    topMenu.addSeparator();
    item = new JMenuItem("Quit");
    item.addActionListener(theApplet);
    topMenu.add(item);
    add(topMenu);

    topMenu = new JMenu("Edit");
    topMenu.setMnemonic('e');
    editParticles = new JMenuItem("Particles...");
    editParticles.addActionListener(this);
    topMenu.add(editParticles);
    selectParticles = new JMenuItem("Select Particles...");
    selectParticles.addActionListener(this);
    topMenu.add(selectParticles);
    topMenu.addSeparator();
    menu = new JMenu("Background");
    backgroundItem = new JCheckBoxMenuItem[3];
    backgroundItem[0] = new JCheckBoxMenuItem("Black");
    // Black is ticked at start; it matches background code 0 in actionPerformed.
    backgroundItem[0].setSelected(true);
    backgroundItem[1] = new JCheckBoxMenuItem("White");
    backgroundItem[2] = new JCheckBoxMenuItem("Gray");
    for (int i = 0; i < 3; i++) {
      backgroundItem[i].addActionListener(this);
      menu.add(backgroundItem[i]);
    }
    topMenu.add(menu);
    topMenu.addSeparator();
    resetTrajectories = new JMenuItem("Reset Trajectories");
    resetTrajectories.addActionListener(theApplet);
    resetTrajectories.setEnabled(false);
    topMenu.add(resetTrajectories);
    add(topMenu);

    topMenu = new JMenu("Options");
    topMenu.setMnemonic('o');
    menu = new JMenu("Graph Updates");
    checkItem = new JCheckBoxMenuItem("update graph every step");
    checkItem.setSelected(false);
    checkItem.addActionListener(theApplet);
    menu.add(checkItem);
    topMenu.add(menu);
    topMenu.addSeparator();
    menu = new JMenu("Show Spectrum");
    kinESpecter = new JMenuItem("Absolute Kinetic Energy Spectrum");
    kinESpecter.addActionListener(this);
    menu.add(kinESpecter);
    kinE2Specter = new JMenuItem("Relative Kinetic Energy Spectrum");
    kinE2Specter.addActionListener(this);
    menu.add(kinE2Specter);
    potESpecter = new JMenuItem("Potential Energy Spectrum");
    potESpecter.addActionListener(this);
    menu.add(potESpecter);
    item = new JMenuItem("Mass Spectrum");
    item.addActionListener(this);
    menu.add(item);
    topMenu.add(menu);
    topMenu.addSeparator();
    item = new JMenuItem("Show Magnification");
    item.addActionListener(theApplet);
    topMenu.add(item);
    topMenu.addSeparator();
    menu = new JMenu("Select Delay");
    speedItem = new JCheckBoxMenuItem[4];
    speedItem[0] = new JCheckBoxMenuItem("No Delay");
    speedItem[0].setSelected(true);
    speedItem[1] = new JCheckBoxMenuItem("Short Delay");
    speedItem[2] = new JCheckBoxMenuItem("Medium Delay");
    speedItem[3] = new JCheckBoxMenuItem("Long Delay");
    for (int i = 0; i < 4; i++) {
      // Delay items are handled by the applet; updateSpeedItems clears the previous choice in this
      // group.
      speedItem[i].addActionListener(theApplet);
      menu.add(speedItem[i]);
    }
    topMenu.add(menu);
    topMenu.addSeparator();
    noticesItem = new JMenuItem("Disable All Notices");
    noticesItem.addActionListener(theApplet);
    topMenu.add(noticesItem);
    add(topMenu);

    topMenu = new JMenu("Iterations Between Displays");
    topMenu.setMnemonic('i');
    numberItem = new JCheckBoxMenuItem[6];
    numberItem[0] = new JCheckBoxMenuItem("5");
    // Five iterations between displays is the ticked default.
    numberItem[0].setSelected(true);
    numberItem[1] = new JCheckBoxMenuItem("10");
    numberItem[2] = new JCheckBoxMenuItem("50");
    numberItem[3] = new JCheckBoxMenuItem("100");
    numberItem[4] = new JCheckBoxMenuItem("500");
    numberItem[5] = new JCheckBoxMenuItem("1000");
    for (int i = 0; i < 6; i++) {
      numberItem[i].addActionListener(this);
      topMenu.add(numberItem[i]);
    }
    add(topMenu);

    topMenu = new JMenu("Take Snapshot");
    topMenu.setMnemonic('t');
    copyGraph = new JMenuItem("Graph");
    copyGraph.addActionListener(this);
    topMenu.add(copyGraph);
    copyPicture = new JMenuItem("Screen");
    copyPicture.addActionListener(this);
    topMenu.add(copyPicture);
    add(topMenu);

    saveParamDialog = null;
    // Unlike the lazily built windows, SaveSimulation is created at once from the applet's
    // parameters.
    saveSimulation = new SaveSimulation(theApplet.param);
    kinESpecterWin = null;
    kinE2SpecterWin = null;
    potESpecterWin = null;
    massSpecterWin = null;
    desktopFrame = null;
  }

  void enableChooseExp(boolean b) {
    openAppFile.setEnabled(b);
  }

  void enableEdit(boolean b) {
    copyGraph.setEnabled(b);
    copyPicture.setEnabled(b);
    editParticles.setEnabled(b);
    selectParticles.setEnabled(b);
    // On disable, the edit window is hidden and dropped. The select window is only hidden and
    // stays available for reuse.
    if (editWindow != null && !b) {
      editWindow.Hide();
      editWindow = null;
    }
    if (selectWindow != null && !b) {
      selectWindow.Hide();
    }
  }

  void enableSaveHistogram() {
    saveHistogramItem.setEnabled(true);
  }

  void disableSaveHistogram() {
    saveHistogramItem.setEnabled(false);
  }

  void enableResetExp() {
    resetExpItem.setEnabled(true);
  }

  void disableResetExp() {
    resetExpItem.setEnabled(false);
  }

  /**
   * Asks the file manager for a file. A null result, such as a cancelled chooser, ends the call. A
   * successful load stops and disposes this window. Any Throwable is reported and the user is
   * prompted again through a recursive call, so repeated failures keep prompting until a load
   * succeeds or the chooser returns null.
   */
  private final void doOpen() {
    File f = VMDLStarter.manager.open(theApplet);
    if (f != null) {
      try {
        VMDLStarter.loadFile(f);
        theApplet.stop();
        theApplet.dispose();
      }
      catch (Throwable t) {
        VMDLStarter.openError(t, theApplet);
        doOpen();
      }
    }
  }

  /**
   * Unticks the first item other than the clicked one that is still selected, then stops. The
   * group must hold at most one other ticked item. For example, with "5" ticked, clicking "50"
   * ticks 50, and the loop finds "5" and clears it.
   */
  void updateMenuItems(JMenuItem[] items, JMenuItem item) {
    for (int i = 0; i < items.length; i++) {
      if (items[i] != item && items[i].isSelected()) {
        items[i].setSelected(false);
        break;
      }
    }
  }

  public void actionPerformed(ActionEvent e) {
    // The source must be a JMenuItem. The label text, not the item reference, picks the branch.
    JMenuItem item = (JMenuItem) e.getSource();
    String cmd = item.getText();
    if ("Start Saving Data...".equals(cmd)) {
      // The first request only constructs the dialog. Later requests re-show the existing one and
      // call setOk on it.
      if (saveParamDialog == null) {
        saveParamDialog = new SaveParamDialog(theApplet, "Save data", false, theApplet.saveData);
      }
      else {
        saveParamDialog.showDialog();
        saveParamDialog.setOk();
      }
      return;
    }
    if ("Stop Saving Data".equals(cmd)) {
      theApplet.saveData.closeFile();
      theApplet.saveData.setSaveData(false);
      saveDataItem.setText("Start Saving Data...");
      return;
    }
    if ("Start Saving Movie...".equals(cmd)) {
      if (saveMovieDialog == null) {
        saveMovieDialog = new SaveParamDialog(theApplet, "Save movie", true, theApplet.saveMovie);
      }
      else {
        saveMovieDialog.showDialog();
        saveMovieDialog.setOk();
      }
      return;
    }
    if ("Stop Saving Movie".equals(cmd)) {
      theApplet.saveMovie.closeFile();
      saveMovieItem.setText("Start Saving Movie...");
      // Stopping the movie also hides a text button on the control panel.
      theApplet.controlPanel.hideTextButton();
      return;
    }
    if ("Particles...".equals(cmd)) {
      editPart();
      return;
    }
    if ("Select Particles...".equals(cmd)) {
      selectPart();
      return;
    }
    if ("Graph".equals(cmd)) {
      createCopyGraphWindow();
      return;
    }
    if ("Screen".equals(cmd)) {
      createCopyPictureWindow();
      return;
    }
    if ("Absolute Kinetic Energy Spectrum".equals(cmd)) {
      createKinESpecterWindow(false);
      return;
    }
    if ("Relative Kinetic Energy Spectrum".equals(cmd)) {
      createKinE2SpecterWindow(false);
      return;
    }
    if ("Potential Energy Spectrum".equals(cmd)) {
      createPotESpecterWindow(false);
      return;
    }
    if ("Mass Spectrum".equals(cmd)) {
      createMassSpecterWindow(false);
      return;
    }
    if ("5".equals(cmd)) {
      // When setHiddenSteps returns true, the clicked item is forced back to ticked and no other
      // item is changed. When it returns false, updateMenuItems clears the other ticked item in
      // the group. The five branches below repeat this pattern with their own step counts.
      if (theApplet.setHiddenSteps(5)) {
        item.setSelected(true);
        return;
      }
      else {
        updateMenuItems(numberItem, item);
        return;
      }
    }
    if ("10".equals(cmd)) {
      if (theApplet.setHiddenSteps(10)) {
        item.setSelected(true);
        return;
      }
      else {
        updateMenuItems(numberItem, item);
        return;
      }
    }
    if ("50".equals(cmd)) {
      if (theApplet.setHiddenSteps(50)) {
        item.setSelected(true);
        return;
      }
      else {
        updateMenuItems(numberItem, item);
        return;
      }
    }
    if ("100".equals(cmd)) {
      if (theApplet.setHiddenSteps(100)) {
        item.setSelected(true);
        return;
      }
      else {
        updateMenuItems(numberItem, item);
        return;
      }
    }
    if ("500".equals(cmd)) {
      if (theApplet.setHiddenSteps(500)) {
        item.setSelected(true);
        return;
      }
      else {
        updateMenuItems(numberItem, item);
        return;
      }
    }
    if ("1000".equals(cmd)) {
      if (theApplet.setHiddenSteps(1000)) {
        item.setSelected(true);
        return;
      }
      else {
        updateMenuItems(numberItem, item);
        return;
      }
    }
    // background codes: 0 = black, 1 = white, 2 = gray
    if ("Black".equals(cmd)) {
      // Switching to a new colour unticks the old one. Clicking the colour already in use would
      // untick it, so it is ticked again instead.
      if (theApplet.screenPanel.backgroundColor != 0) {
        theApplet.screenPanel.setBackground(0);
        updateMenuItems(backgroundItem, item);
      }
      else {
        item.setSelected(true);
      }
      return;
    }
    if ("White".equals(cmd)) {
      if (theApplet.screenPanel.backgroundColor != 1) {
        theApplet.screenPanel.setBackground(1);
        updateMenuItems(backgroundItem, item);
      }
      else {
        item.setSelected(true);
      }
      return;
    }
    if ("Gray".equals(cmd)) {
      if (theApplet.screenPanel.backgroundColor != 2) {
        theApplet.screenPanel.setBackground(2);
        updateMenuItems(backgroundItem, item);
      }
      else {
        item.setSelected(true);
      }
      return;
    }
  }

  void setMovieItemLabel(String s) {
    saveMovieItem.setText(s);
  }

  void setDataItemLabel(String s) {
    saveDataItem.setText(s);
  }

  void setAllNoticesLabel(String s) {
    noticesItem.setText(s);
  }

  void updateSpeedItems(JMenuItem item) {
    updateMenuItems(speedItem, item);
  }

  void updateEditWindow(short nA, short nB) {
    if (editWindow != null) {
      editWindow.update(nA, nB);
    }
  }

  void createCopyGraphWindow() {
    // The selected graph name becomes the copy window's title.
    String s = (String) theApplet.graphPanel.graphChoice.getSelectedItem();
    // One desktop frame is created and reused. On later calls it is made visible again if hidden,
    // or brought forward otherwise.
    if (desktopFrame == null) {
      desktopFrame = new DesktopFrame();
    }
    else if (!desktopFrame.isVisible()) {
      desktopFrame.setVisible(true);
    }
    else {
      desktopFrame.show();
    }
    // Each call adds a new window at the frame's current shift offsets, filled from the graph's
    // off-screen image at that moment.
    GraphWindow win = new GraphWindow(s, desktopFrame.getShiftX(), desktopFrame.getShiftY());
    desktopFrame.addWin(win);
    win.init(theApplet.graphPanel.graph.offImage);
    try {
      // A vetoed selection is ignored; the window simply stays unselected.
      win.setSelected(true);
    }
    catch (PropertyVetoException exception) {
    }
  }

  void createCopyPictureWindow() {
    if (desktopFrame == null) {
      desktopFrame = new DesktopFrame();
    }
    else {
      if (!desktopFrame.isVisible()) {
        desktopFrame.setVisible(true);
      }
      else {
        desktopFrame.show();
      }
    }
    PictureWindow win = new PictureWindow(desktopFrame.getShiftX(), desktopFrame.getShiftY());
    desktopFrame.addWin(win);
    win.init(theApplet.screenPanel.offImage);
    try {
      win.setSelected(true);
    }
    catch (PropertyVetoException exception) {
    }
  }

  void createKinESpecterWindow(boolean cover) {
    if (kinESpecterWin == null) {
      // The absolute spectrum uses a fixed scale of 4. The relative one below uses the current
      // temperature and refreshes it on each re-show.
      kinESpecterWin = new KinESpecter(theApplet, "Absolute Kinetic Energy Spectrum", 4f, false, cover);
    }
    else {
      kinESpecterWin.Show(theApplet.getLocationOnScreen(), cover);
    }
  }

  void createKinE2SpecterWindow(boolean cover) {
    if (kinE2SpecterWin == null) {
      kinE2SpecterWin = new KinESpecter(theApplet, "Relative Kinetic Energy Spectrum", theApplet.param.fParam.
                                        temperature,
                                        true, cover);
    }
    else {
      kinE2SpecterWin.updateTemp(theApplet.param.fParam.temperature);
      kinE2SpecterWin.Show(theApplet.getLocationOnScreen(), cover);
    }
  }

  void createPotESpecterWindow(boolean cover) {
    // f is the larger of epsAB and epsBB, with a floor of 1. With epsAB = 0.5 and epsBB = 2, f =
    // 2. With epsAB = 0.8 and epsBB = 0.5, the first branch is taken but 0.8 is not above 1, so f
    // stays 1. When the two are equal, epsBB is used.
    float f = 1f;
    if (theApplet.param.fParam.epsAB > theApplet.param.fParam.epsBB) {
      if (theApplet.param.fParam.epsAB > 1) {
        f = theApplet.param.fParam.epsAB;
      }
    }
    else {
      if (theApplet.param.fParam.epsBB > 1) {
        f = theApplet.param.fParam.epsBB;
      }
    }
    if (potESpecterWin == null) {
      potESpecterWin = new PotESpecter(theApplet, "Potential Energy Spectrum", f, cover);
    }
    else {
      potESpecterWin.setMaxPotE(f);
      potESpecterWin.Show(theApplet.getLocationOnScreen(), cover);
    }
  }

  void createMassSpecterWindow(boolean cover) {
    if (massSpecterWin == null) {
      massSpecterWin = new MassSpecter(theApplet, "Mass Spectrum", cover);
    }
    else {
      massSpecterWin.Show(theApplet.getLocationOnScreen(), cover);
    }
  }

  void updateSpecterWindows() {
    // Does nothing unless the relative window exists and is showing. It reads temperature from
    // param itself, not from fParam.
    if (kinE2SpecterWin == null || kinE2SpecterWin.isHide()) {
      return;
    }
    kinE2SpecterWin.updateTemp(theApplet.param.temperature);
  }

  /**
   * Recomputes the same scale as createPotESpecterWindow, but only for a window that exists and is
   * showing.
   */
  void updatePotEWindow() {
    if (potESpecterWin == null || potESpecterWin.isHide()) {
      return;
    }
    float f = 1f;
    if (theApplet.param.fParam.epsAB > theApplet.param.fParam.epsBB) {
      if (theApplet.param.fParam.epsAB > 1) {
        f = theApplet.param.fParam.epsAB;
      }
    }
    else {
      if (theApplet.param.fParam.epsBB > 1) {
        f = theApplet.param.fParam.epsBB;
      }
    }
    potESpecterWin.setMaxPotE(f);
  }

  /**
   * Codes 1 to 4 open the absolute, relative, potential and mass windows with cover set to true.
   * The menu path passes false. Any other code does nothing.
   */
  void openSpectrumWindow(byte type) {
    switch (type) {
      case 1:
        createKinESpecterWindow(true);
        break;
      case 2:
        createKinE2SpecterWindow(true);
        break;
      case 3:
        createPotESpecterWindow(true);
        break;
      case 4:
        createMassSpecterWindow(true);
        break;
    }
  }

  /**
   * Uses the same codes as openSpectrumWindow. Any other code does nothing.
   */
  void closeSpectrumWindow(byte type) {
    switch (type) {
      case 1:
        kinESpecterWin.Hide();
        break;
      case 2:
        kinE2SpecterWin.Hide();
        break;
      case 3:
        potESpecterWin.Hide();
        break;
      case 4:
        massSpecterWin.Hide();
        break;
    }
  }

  void editPart() {
    // Any colorPart above 4 blocks editing with a notice. Edit and Select Particles windows may
    // not be visible together.
    if (theApplet.controlPanel.colorPart > 4) {
      warning("Please, switch 'Display particles' to 'Particle Type' and try again!");
      return;
    }
    if (selectWindow != null && selectWindow.isVisible()) {
      warning("Please, close Select Particles window and try again!");
      return;
    }
    if (editWindow == null) {
      editWindow = new EditSystem(theApplet);
    }
    else {
      editWindow.Show(theApplet);
    }
  }

  void selectPart() {
    if (theApplet.controlPanel.colorPart > 4) {
      warning("Please, switch 'Display particles' to 'Particle Type' and try again!");
      return;
    }
    // Same guards as editPart, with the roles of the two windows swapped.
    if (editWindow != null && editWindow.isVisible()) {
      warning("Please, close Edit Particles window and try again!");
      return;
    }
    if (selectWindow == null) {
      selectWindow = new SelectParticles(theApplet);
    }
    else {
      selectWindow.Show(theApplet);
    }
  }

  void warning(String s) {
    // Shows a modal warning titled Notice over the applet.
    JOptionPane.showMessageDialog(theApplet, s, "Notice", JOptionPane.WARNING_MESSAGE);
  }

  void updateSelectPartWindow() {
    // Refreshes the button only while the select window exists and is visible.
    if (selectWindow == null || !selectWindow.isVisible()) {
      return;
    }
    selectWindow.updateUnselectAllPartButton();
  }

  void setResetTrajectoriesEnabled(boolean b) {
    resetTrajectories.setEnabled(b);
  }
}
