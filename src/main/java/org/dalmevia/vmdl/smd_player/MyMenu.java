/*
 * Builds the menu bar's four menus (file, edit, options and snapshot) and keeps references to the
 * items whose state changes later. Most items send their action events to the MovieViewer. The
 * stop-movie caption item has no listener and is only read through isStopMovie. The background and
 * speed check items act as one-of-many groups: a click checks the item, and updateMenuItems then
 * unchecks the one checked before. start must be called after the control panel exists, or the
 * notices item stays without a listener.
 */
package org.dalmevia.vmdl.smd_player;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

/**
 * Menu bar. MovieViewer handles the items and dispatches on their text, except the notices item,
 * handled by the control panel once start() has attached it.
 */
class MyMenu extends JMenuBar {
  JMenuItem chooseMovie;
  JMenuItem resetTrajectories;
  JMenuItem copyGraph,  copyPicture;
  JMenuItem noticesItem;
  JCheckBoxMenuItem stopMovieItem;
  /**
   * In each group index 0 starts checked, so black background and maximal speed are the defaults.
   */
  JCheckBoxMenuItem[] backgroundItem,  speedItem;
  MovieViewer theApplet;

  /**
   * Every item with a listener is bound to the viewer passed in, which must therefore be an
   * ActionListener.
   */
  MyMenu(MovieViewer applet) {
    theApplet = applet;
    JMenuItem item;
    JMenu menu;
    JMenu topMenu = new JMenu(Labels.file);
    topMenu.setMnemonic('f');
    chooseMovie = new JMenuItem(Labels.chooseMovie);
    chooseMovie.addActionListener(theApplet);
    topMenu.add(chooseMovie);
    item = new JMenuItem(Labels.openFile);
    item.addActionListener(theApplet);
    topMenu.add(item);
    topMenu.addSeparator();
    item = new JMenuItem(Labels.quit);
    item.addActionListener(theApplet);
    topMenu.add(item);
    add(topMenu);

    topMenu = new JMenu(Labels.edit);
    topMenu.setMnemonic('e');
    menu = new JMenu(Labels.editBackground);
    // There are three entries, so updateBackgroundItems(int) accepts only 0 to 2.
    backgroundItem = new JCheckBoxMenuItem[3];
    backgroundItem[0] = new JCheckBoxMenuItem(Labels.black);
    backgroundItem[0].setSelected(true);
    backgroundItem[1] = new JCheckBoxMenuItem(Labels.white);
    backgroundItem[2] = new JCheckBoxMenuItem(Labels.gray);
    for (int i = 0; i < 3; i++) {
      backgroundItem[i].addActionListener(theApplet);
      menu.add(backgroundItem[i]);
    }
    topMenu.add(menu);
    topMenu.addSeparator();
    resetTrajectories = new JMenuItem(Labels.resetTrajectories);
    resetTrajectories.addActionListener(theApplet);
    resetTrajectories.setEnabled(false);
    topMenu.add(resetTrajectories);
    add(topMenu);

    topMenu = new JMenu(Labels.options);
    topMenu.setMnemonic('o');
    menu = new JMenu(Labels.showSpectrum);
    item = new JMenuItem(Labels.kineticEnergySpectrum);
    item.addActionListener(theApplet);
    menu.add(item);
    item = new JMenuItem(Labels.kineticEnergy2Spectrum);
    item.addActionListener(theApplet);
    menu.add(item);
    item = new JMenuItem(Labels.potentialEnergySpectrum);
    item.addActionListener(theApplet);
    menu.add(item);
    item = new JMenuItem(Labels.massSpectrum);
    item.addActionListener(theApplet);
    menu.add(item);
    topMenu.add(menu);
    topMenu.addSeparator();
    item = new JMenuItem(Labels.showMag);
    item.addActionListener(theApplet);
    topMenu.add(item);
    topMenu.addSeparator();
    menu = new JMenu(Labels.speed);
    speedItem = new JCheckBoxMenuItem[4];
    speedItem[0] = new JCheckBoxMenuItem(Labels.maximal);
    speedItem[0].setSelected(true);
    speedItem[1] = new JCheckBoxMenuItem(Labels.normal);
    speedItem[2] = new JCheckBoxMenuItem(Labels.slow);
    speedItem[3] = new JCheckBoxMenuItem(Labels.exSlow);
    for (int i = 0; i < 4; i++) {
      speedItem[i].addActionListener(theApplet);
      menu.add(speedItem[i]);
    }
    topMenu.add(menu);
    topMenu.addSeparator();
    // It has no listener yet; start attaches the control panel, and setAllNoticesLabel can later
    // change its text.
    noticesItem = new JMenuItem(Labels.disableAllNotices);
    topMenu.add(noticesItem);
    topMenu.addSeparator();
    menu = new JMenu(Labels.captions);
    stopMovieItem = new JCheckBoxMenuItem(Labels.stopMovie);
    menu.add(stopMovieItem);
    topMenu.add(menu);
    add(topMenu);

    topMenu = new JMenu(Labels.takeSnapshot);
    topMenu.setMnemonic('t');
    copyGraph = new JMenuItem(Labels.copyGraph);
    copyGraph.addActionListener(theApplet);
    topMenu.add(copyGraph);
    copyPicture = new JMenuItem(Labels.copyPicture);
    copyPicture.addActionListener(theApplet);
    topMenu.add(copyPicture);
    add(topMenu);
  }

  /**
   * The control panel is built after the menu, so its notices item is attached here.
   */
  void start() {
    // Call this once: each call adds the panel as a listener again, so every event would reach it
    // once per call.
    noticesItem.addActionListener(theApplet.controlPanel);
  }

  void enableChooseMovie(boolean b) {
    chooseMovie.setEnabled(b);
  }

  /**
   * Snapshots are offered only while the movie is paused.
   */
  void enableCopyGraph(boolean b) {
    // Both snapshot items share one enabled state.
    copyGraph.setEnabled(b);
    copyPicture.setEnabled(b);
  }

  boolean isStopMovie() {
    return stopMovieItem.isSelected();
  }

  /**
   * Unchecks only the first other checked item. Callers keep at most one item checked, so stopping
   * there is enough.
   */
  void updateMenuItems(JMenuItem[] items, JMenuItem item) {
    // Swing has already checked a clicked item before its action fires, so only the other items
    // are examined.
    for (int i = 0; i < items.length; i++) {
      if (items[i] != item && items[i].isSelected()) {
        items[i].setSelected(false);
        break;
      }
    }
  }

  void updateBackgroundItems(JMenuItem item) {
    updateMenuItems(backgroundItem, item);
  }

  /**
   * Selects by code: checks the item, then unchecks the previously checked one.
   */
  void updateBackgroundItems(int number) {
    // Checking first makes the loop skip this item. For example, with item 0 checked and number 2,
    // item 2 is checked, then the loop finds item 0, unchecks it and stops.
    backgroundItem[number].setSelected(true);
    updateMenuItems(backgroundItem, backgroundItem[number]);
  }

  void updateSpeedItems(JMenuItem item) {
    // The four speed items follow the same one-checked rule as the background group.
    updateMenuItems(speedItem, item);
  }

  void setResetTrajectoriesEnabled(boolean b) {
    resetTrajectories.setEnabled(b);
  }

  void setAllNoticesLabel(String s) {
    noticesItem.setText(s);
  }
}
