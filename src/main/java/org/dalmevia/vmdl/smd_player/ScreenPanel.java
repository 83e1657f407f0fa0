package org.dalmevia.vmdl.smd_player;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JPanel;

/**
 * Each frame is drawn into a 250x250 offscreen image. paintComponent only copies that image, so
 * all drawing must go through offGraphics followed by repaint. Display modes (colorPart): 0 type,
 * 1 trajectories, 2 mass, 3 absolute kinetic energy, 4 kinetic energy relative to the
 * temperature, 5 potential energy.
 */
class ScreenPanel extends JPanel {
  Image offImage;
  Graphics offGraphics;
  MovieViewer theApplet;
  Parameters param;
  short xT[];
  short yT[];
  short widthOld;
  boolean justStarted;
  boolean piston;
  byte backgroundColor;
  byte colorPart;

  ScreenPanel(MovieViewer theApplet, Parameters param) {
    this.theApplet = theApplet;
    this.param = param;
    xT = new short[Const.MAX_NATOM];
    yT = new short[Const.MAX_NATOM];
    setLayout(null);
    setBackground(Color.black);
    backgroundColor = 0;
    piston = false;
  }

  void makeOffscreen() {
    offImage = MovieViewer.createXImage(Const.SCREEN_SIZE, Const.SCREEN_SIZE);
    offGraphics = offImage.getGraphics();
    offGraphics.clipRect(0, 0, Const.SCREEN_SIZE, Const.SCREEN_SIZE);
    refresh();
  }

  /**
   * Background code 0 is black and 1 is white. Any other value gives gray.
   */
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

  /**
   * Blanks the box, black in trajectory mode, and keeps the strip right of the box white.
   */
  void clear() {
    if (colorPart == 1) {
      offGraphics.setColor(Color.black);
    }
    else {
      setColor(offGraphics);
    }
    offGraphics.fillRect(0, 0, Const.SCREEN_SIZE, Const.SCREEN_SIZE);
    if (param.frameNumber != 0 && param.width < Const.SCREEN_SIZE) {
      offGraphics.setColor(Color.white);
      offGraphics.fillRect(param.width, 0, Const.SCREEN_SIZE - param.width, Const.SCREEN_SIZE);
    }
    repaint();
  }

  void drawPiston() {
    // The piston flag makes this clearing happen only once, on the first frame after the piston is
    // removed.
    if (param.piston == 0) {
      if (piston) {
        piston = false;
      }
      return;
    }
    offGraphics.setColor(Color.red);
    // Piston thickness is the square root of its mass. massPiston 100 with pistonY 60 gives a
    // 10-pixel bar on rows 50 to 60, and the area above it is filled with the background.
    int side = (int) Math.sqrt(param.massPiston);
    int top = param.pistonY - side;
    offGraphics.fillRect(0, top, param.width, side);
    if (top > 1) {
      if (colorPart == 1) {
        offGraphics.setColor(Color.black);
      }
      else {
        setColor(offGraphics);
      }
      offGraphics.fillRect(0, 0, param.width, top);
    }
    piston = true;
  }

  /**
   * Joins an old and a new screen position under periodic walls. When the points lie more than
   * half the width, or half the height, apart, the particle wrapped. Two segments are then drawn,
   * each from one end to the shifted copy of the other.
   */
  void drawBond(int xt, int yt, int x, int y) {
    int width = param.width;
    int hight = param.hight;
    int xi = xt, yi = yt, xti = x, yti = y;

    if (Math.abs(xt - x) > width / 2) {
      if (xt < x) {
        xi = xi + width;
        xti = xti - width;
      } else {
        xi = xi - width;
        xti = xti + width;
      }
      if (Math.abs(yt - y) > hight / 2) {
        if (yt < y) {
          yi = yi + hight;
          yti = yti - hight;
        } else {
          yi = yi - hight;
          yti = yti + hight;
        }
      }
      offGraphics.drawLine(xt, yt, xti, yti);
      offGraphics.drawLine(x, y, xi, yi);
    } else if (Math.abs(yt - y) > hight / 2) {
      if (yt < y) {
        yi = yi + hight;
        yti = yti - hight;
      } else {
        yi = yi - hight;
        yti = yti + hight;
      }
      offGraphics.drawLine(xt, yt, xti, yti);
      offGraphics.drawLine(x, y, xi, yi);
    } else {
      offGraphics.drawLine(xt, yt, x, y);
    }
  }

  /**
   * One segment per particle from its last centre. After a restart, a change of width or of the
   * particle count the trajectories start again from single points.
   */
  void drawTrajectories() {
    int half = param.sigma / 2;
    if (justStarted || param.width != widthOld) {
      offGraphics.setColor(Color.black);
      offGraphics.fillRect(0, 0, param.width, Const.SCREEN_SIZE);
      for (int i = 0; i < param.nAtom; i++) {
        xT[i] = (short) (param.x[i] + half);
        yT[i] = (short) (param.y[i] + half);
        offGraphics.setColor(param.type[i] == 0 ? Color.green : Color.cyan);
        offGraphics.drawLine(xT[i], yT[i], xT[i], yT[i]);
      }
      justStarted = false;
      widthOld = param.width;
    }
    else {
      for (int i = 0; i < param.nAtom; i++) {
        int x = param.x[i] + half;
        int y = param.y[i] + half;
        offGraphics.setColor(param.type[i] == 0 ? Color.green : Color.cyan);
        if (param.wallsType == 0) {
          drawBond(xT[i], yT[i], x, y);
        }
        else {
          offGraphics.drawLine(xT[i], yT[i], x, y);
        }
        xT[i] = (short) x;
        yT[i] = (short) y;
      }
    }
    drawPiston();
  }

  /**
   * The ramp red, yellow, green, cyan, blue, magenta for h from 0 to 6.
   */
  static Color potColor(double h) {
    switch ((int) h) {
      case 0:
        return new Color(1.0f, (float) h, 0f);
      case 1:
        return new Color((float) (2 - h), 1.0f, 0f);
      case 2:
        return new Color(0f, 1.0f, (float) (h - 2));
      case 3:
        return new Color(0f, (float) (4 - h), 1.0f);
      case 4:
        return new Color((float) (h - 4), 0f, 1.0f);
      default:
        return new Color(1.0f, 0f, 1.0f);
    }
  }

  Color atomColor(int a, byte colorPart, double scale) {
    switch (colorPart) {
      case 2:
        return Color.getHSBColor((float) ((param.type[a] == 0 ? 1.0 : param.massB) / 12.0), 1, 1);
      case 3:
      case 4:
        float hue = (float) (param.kE[a] * Const.K_COEF / scale);
        if (hue > 0.8f) {
          hue = 0.8f;
        }
        return Color.getHSBColor(hue, 1, 1);
      case 5:
        double h = param.pE[a] * Const.P_COEF / scale;
        if (h > 1) {
          h = 1;
        }
        if (h < -1) {
          h = -1;
        }
        return potColor((h + 1) * 3.0);
      default:
        return param.type[a] == 0 ? Color.green : Color.blue;
    }
  }

  synchronized void updateScreen(byte colorPart) {
    this.colorPart = colorPart;
    if (offGraphics == null) {
      return;
    }
    if (param.frameNumber == 0 || param.type == null) {
      clear();
      return;
    }
    if (colorPart == 1) {
      drawTrajectories();
      offGraphics.setColor(Color.white);
      offGraphics.fillRect(param.width, 0, Const.SCREEN_SIZE - param.width, Const.SCREEN_SIZE);
      repaint();
      return;
    }
    // The next switch to trajectories starts them afresh.
    justStarted = true;

    // Divisor of the energy hues: 16 for absolute kinetic energy, 4 T for relative, 3.5 times the
    // larger epsilon (never below 1) for potential energy.
    double scale = 1;
    if (colorPart == 3) {
      scale = 16;
    }
    else if (colorPart == 4) {
      scale = 4 * param.getTemp();
      if (scale <= 0) {
        scale = 1;
      }
    }
    else if (colorPart == 5) {
      double maxE = 1;
      if (param.epsilonAB > maxE) {
        maxE = param.epsilonAB;
      }
      if (param.epsilonBB > maxE) {
        maxE = param.epsilonBB;
      }
      scale = 3.5 * maxE;
    }

    // An atom whose top-left corner is past max overlaps the right edge.
    int max = param.width - param.sigma;
    int maxY = param.hight - param.sigma;
    boolean vertical = param.gravityValue == 0.0D && param.piston == 0;
    setColor(offGraphics);
    offGraphics.fillRect(0, 0, param.width, Const.SCREEN_SIZE);
    offGraphics.setColor(Color.black);
    offGraphics.drawRect(0, 0, param.width - 1, 249);
    for (short a = 0; a < param.nAtom; a++) {
      offGraphics.setColor(atomColor(a, colorPart, scale));
      int x = param.x[a];
      int y = param.y[a];
      offGraphics.fillOval(x, y, param.sigma, param.sigma);
      // With wallsType 0, an atom crossing an edge is also drawn shifted by the box size onto the
      // other side. Vertical and corner copies are added only when there is no gravity and no
      // piston.
      if (param.wallsType == 0) {
        int dx = 0, dy = 0;
        if (x < 0) {
          dx = param.width;
        }
        else if (x > max) {
          dx = -param.width;
        }
        if (vertical) {
          if (y < 0) {
            dy = param.hight;
          }
          else if (y > maxY) {
            dy = -param.hight;
          }
        }
        if (dx != 0) {
          offGraphics.fillOval(x + dx, y, param.sigma, param.sigma);
        }
        if (dy != 0) {
          offGraphics.fillOval(x, y + dy, param.sigma, param.sigma);
        }
        if (dx != 0 && dy != 0) {
          offGraphics.fillOval(x + dx, y + dy, param.sigma, param.sigma);
        }
      }
    }
    drawPiston();
    offGraphics.setColor(Color.white);
    // This covers the area to the right of the box, for example a 50-pixel strip when width is
    // 200.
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
    // While the movie is running, the next frame redraws the screen anyway.
    if (!theApplet.running) {
      updateScreen(theApplet.colorPart);
    }
  }
}
