/*
 * Draws the simulation into an offscreen image and copies that image to the panel on repaint.
 * makeOffscreen creates the image and must run before refresh, updateScreen or the piston methods,
 * since they all draw into offGraphics. updateScreen redraws each frame from the shared
 * Parameters: the background, the atoms with their wrap-around copies, the piston, and a white
 * band to the right of the box.
 */
package org.dalmevia.vmdl.smd_edit;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JPanel;

class ScreenPanel extends JPanel {
  Image offImage;
  Graphics offGraphics;
  MovieEdit theApplet;
  Parameters param;
  short sigma;
  short xT[];
  short yT[];
  short ypiston;
  short yPistonOld;
  short widthPistonOld;
  boolean justStarted;
  boolean piston;
  /**
   * 0 selects black, 1 white and any other value gray, as setColor shows.
   */
  byte backgroundColor;

  ScreenPanel(MovieEdit theApplet, Parameters param) {
    this.theApplet = theApplet;
    this.param = param;
    xT = new short[200];
    yT = new short[200];
    setLayout(null);
    setBackground(Color.black);
    backgroundColor = 0;
    piston = false;
  }

  void makeOffscreen() {
    offImage = createImage(Const.SCREEN_SIZE, Const.SCREEN_SIZE);
    offGraphics = offImage.getGraphics();
    offGraphics.clipRect(0, 0, Const.SCREEN_SIZE, Const.SCREEN_SIZE);
    getGraphics().clipRect(0, 0, Const.SCREEN_SIZE, Const.SCREEN_SIZE);
    refresh();
  }

  void setColor(Graphics g) {
    if (backgroundColor == 0) {
        g.setColor(Color.black);
    }
    else if (backgroundColor == 1) {
        g.setColor(Color.white);
    }
    else {
        g.setColor(Color.gray);
    }
  }

  void refresh() {
    setColor(offGraphics);
    offGraphics.fillRect(0, 0, Const.SCREEN_SIZE, Const.SCREEN_SIZE);
    repaint();
  }

  void setJustStarted() {
    justStarted = true;
  }

  void erasePiston() {
    if (param.piston == 0) {
      return;
    }
    offGraphics.setColor(Color.black);
    offGraphics.fillRect(0, 0, widthPistonOld, yPistonOld);
  }

  void drawPiston() {
    if (param.piston == 0) {
      // Clears the last drawn piston area once after the piston is turned off, then stops drawing.
      if (piston) {
        setColor(offGraphics);
        offGraphics.fillRect(0, 0, widthPistonOld, yPistonOld);
        piston = false;
      }
      return;
    }
    offGraphics.setColor(Color.red);
    // The bar's height is the square root of the piston mass, truncated. A mass of 100 with
    // pistonY 60 gives a red band over rows 50 to 59, background above it, and yPistonOld 60.
    int side = (int) Math.sqrt(param.massPiston);
    int top = param.pistonY - side;
    offGraphics.fillRect(0, top, param.width, side);
    if (top > 1) {
      setColor(offGraphics);
      offGraphics.fillRect(0, 0, param.width, top);
    }
    yPistonOld = (short) (top + side);
    piston = true;
  }

  void updateScreen() {
    // Largest x or y at which an atom of diameter sigma still lies fully inside the box.
    int max = param.width - param.sigma;
    setColor(offGraphics);
          offGraphics.fillRect(0, 0, param.width, param.hight);
          offGraphics.setColor(Color.black);
          offGraphics.drawRect(0,0, param.width-1, 249);
          setColor(offGraphics);
    for (short a = 0; a < param.nAtom; a++) {
            if (param.type[a] == 0) {
              offGraphics.setColor(Color.green);
            } else {
              offGraphics.setColor(Color.blue);
            }
            offGraphics.fillOval(param.x[a], param.y[a], param.sigma, param.sigma);
            // With wallsType 0 the box wraps. An atom past the left or right edge is drawn again,
            // shifted by the width. When there is no gravity and no piston, it is also drawn
            // shifted vertically and diagonally.
            if (param.wallsType == 0) {
              if (param.x[a] < 0) {
                offGraphics.fillOval(param.x[a] + param.width, param.y[a], param.sigma, param.sigma);
                if (param.gravityValue == 0.0D && param.piston == 0) {
                  if (param.y[a] < 0) {
                    offGraphics.fillOval(param.x[a] + param.hight, param.y[a] + param.hight, param.sigma, param.sigma);
                  }
                  if (param.y[a] > max) {
                    offGraphics.fillOval(param.x[a] + param.hight, param.y[a] - param.hight, param.sigma, param.sigma);
                  }
                }
              } else if (param.x[a] > max) {
                offGraphics.fillOval(param.x[a] - param.width, param.y[a], param.sigma, param.sigma);
                if (param.gravityValue == 0.0D && param.piston == 0) {
                  if (param.y[a] < param.sigma) {
                    offGraphics.fillOval(param.x[a] - param.hight, param.y[a] + param.hight, param.sigma, param.sigma);
                  }
                  if (param.y[a] > max) {
                    offGraphics.fillOval(param.x[a] - param.hight, param.y[a] - param.hight, param.sigma, param.sigma);
                  }
                }
              }
              if (param.gravityValue == 0.0D && param.piston == 0) {
                if (param.y[a] < 0) {
                  offGraphics.fillOval(param.x[a], param.y[a] + param.hight, param.sigma, param.sigma);
                } else if (param.y[a] > max) {
                  offGraphics.fillOval(param.x[a], param.y[a] - param.hight, param.sigma, param.sigma);
                }
              }
            }
          }
    // The piston is drawn after the atoms, so it covers them.
    drawPiston();
    offGraphics.setColor(Color.white);
    // The white fill hides anything drawn beyond the box width, including wrapped copies.
    offGraphics.fillRect(param.width, 0, Const.SCREEN_SIZE - param.width, Const.SCREEN_SIZE);
    repaint();
}

  public void paintComponent(Graphics g) {
    if (offImage != null) {
      g.drawImage(offImage, 0, 0, Const.SCREEN_SIZE, Const.SCREEN_SIZE, theApplet);
    }
  }

  void setBackgroundColor(int i) {
    backgroundColor = (byte) i;
    // While playback runs, the next frame picks up the new color; otherwise the screen is redrawn
    // at once.
    if (!theApplet.running) {
      updateScreen();
    }
  }

  byte getBackgroundColor() {
    return backgroundColor;
  }
}
