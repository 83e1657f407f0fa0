/*
 * Renders the particle simulation into a 250 by 250 offscreen image and copies it to the panel on
 * repaint. Positions in simulation units are scaled by coef into pixels. The simulated area is
 * width pixels wide, and the strip to its right is painted white. updateScreen draws particles
 * colored by the control panel's color mode, with wrapped copies at the edges, the piston and a
 * density frame. Color modes above 4 go through drawTrajectories instead, which extends line
 * trails from the previous points kept in xT and yT and feeds x displacements to brMotion. A mouse
 * release passes the click to the parameter editor and refreshes the dependent controls, and
 * makeOffscreen must run before any drawing method because they all draw through offGraphics.
 */
package org.dalmevia.vmdl.smd;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JPanel;

class ScreenPanel extends JPanel implements MouseListener {

    /**
     * Drawing target of every draw method; paintComponent copies it to the screen.
     */
    Image offImage;          // offscreen image
    Graphics offGraphics;    // offscreen graphics
    /**
     * Scratch buffer used only when the density differs from the current density, to shift the
     * offscreen picture and frame the smaller box.
     */
    Image image;             // image, used when the density is changed
    Graphics imageGraphics;  // graphics

    /**
     * Static reference to the most recently constructed panel, assigned in the constructor.
     */
    public static ScreenPanel thisP;
    LJ theApplet;

    /**
     * Pixels per simulation unit along x and y; recomputed by setSigma.
     */
    double coef[];        // used for scaling
    /**
     * Particle diameter in pixels, truncated to a short; used as the oval size and passed to
     * editSystem on a click.
     */
    short sigma;          // used for scaling
    /**
     * Pixel width of the simulated area; it can be below 250 when the box is not square, and the
     * rest of the image is then painted white.
     */
    short width;         // width of screen used for unsquare system
    /**
     * Width before the last setSigma; drawTrajectories restarts the trails when it differs from
     * width.
     */
    short widthOld;      // widthOld, same as above
    /**
     * Top-left pixel corners of each particle's oval, one slot per atom for up to 200 atoms.
     */
    short x[];            // used for scaling
    short y[];            // used for scaling
    /**
     * Last trail point per atom; x is kept as a double so the displacement handed to brMotion is
     * not cut to whole pixels, and a negative x marks a slot with no previous point.
     */
    double xT[];          // used for tracaing trajectories
    short yT[];           // used for tracaing trajectories
    /**
     * Pixel row at which the piston bar ends; yPistonOld is the row erasePiston clears up to.
     */
    short yPiston;       // y of piston
    short yPistonOld;    // yold piston

    /**
     * When true, the next drawTrajectories call clears the image and starts new trails instead of
     * extending them.
     */
    boolean justStarted;
    /**
     * Set once drawPiston has drawn a bar, so erasePiston clears the old bar a single time after
     * the system switches to a closed box.
     */
    boolean piston;    // used if piston not drawn yet

    byte backgroundColor;   // background color (Black = 0, white = 1, Gray =2)

    /**
     * Allocates 200-slot buffers and derives the initial scaling from the box size, e.g. a 10 by
     * 10 box gives coef 25 on both axes and sigma sqrt(62500 / 100) = 25. The offscreen images are
     * not created here; makeOffscreen does that.
     */
    ScreenPanel(LJ applet) {

        thisP= this;

        theApplet= applet;

        xT= new double[200];
        yT= new short[200];

        x= new short[200];
        y= new short[200];

        coef= new double[2];
        coef[0]= 250.0 / theApplet.param.boxSize[0];
        coef[1]= 250.0 / theApplet.param.boxSize[1];
        sigma= (short)Math.sqrt((250.0 * 250) /
                         (theApplet.param.boxSize[0] * theApplet.param.boxSize[1]));
        width= 250;
        widthOld= 250;

        setLayout(null);
        setBackground(Color.black);

        justStarted= true;
        piston= false;
        backgroundColor= 0;

        setVisible(true);
        // The panel listens to its own mouse events; only mouseReleased acts on them.
        addMouseListener(this);
    }

    // update sigma value
    void setSigma() {
        // A square closed box scales each axis separately; otherwise both axes use the y scale, so
        // a box 8 wide and 10 high gives coef 25, width 200 and a 50-pixel white strip. sigma is
        // the geometric mean of the two scales, and widthOld keeps the previous width so trails
        // restart after a change.
        if ((theApplet.param.sParam.box) && (theApplet.param.boxSize[0] == theApplet.param.boxSize[1])) {
            coef[0]= 250.0 / theApplet.param.boxSize[0];
            coef[1]= 250.0 / theApplet.param.boxSize[1];
        } else {
            coef[0]= coef[1]= 250.0 / theApplet.param.boxSize[1];
        }

        sigma= (short)Math.sqrt(coef[0] * coef[1]);
        widthOld= width;
        width= (short)(coef[0] * theApplet.param.boxSize[0]);
    }

    short getSigma() {
        return sigma;
    }

    /**
     * Both images are 250 by 250; the offscreen starts black, while image is left unpainted until
     * a density change draws into it.
     */
    void makeOffscreen() {
        offImage= LJ.createXImage(250, 250);
        offGraphics= offImage.getGraphics();
        offGraphics.clipRect(0, 0, 250, 250);
        offGraphics.setColor(Color.black);
        offGraphics.fillRect(0, 0, 250, 250);

        image= LJ.createXImage(250, 250);
        imageGraphics= image.getGraphics();
        imageGraphics.clipRect(0, 0, 250, 250);
    }

    void setColor(Graphics g) {
        if (backgroundColor == 0) {
            g.setColor(Color.black);
        } else if (backgroundColor == 1) {
            g.setColor(Color.white);
        } else {
            g.setColor(Color.gray);
        }
    }

    /**
     * Draws a halo one pixel wider on each side than the particle oval at the same corner, white
     * on a black background and red otherwise, then restores the particle color. It must be called
     * before the particle itself is filled so the particle covers the halo's middle.
     */
    void selectParticle(Color color, int x, int y) {
        if (backgroundColor == 0) {
            offGraphics.setColor(Color.white);
        } else {
            offGraphics.setColor(Color.red);
        }

        offGraphics.fillOval(x - 1, y - 1, sigma + 2, sigma + 2);
        offGraphics.setColor(color);
    }

    /**
     * Draws a trail segment in a periodic box. When the points are more than half the width (or
     * half of 250 rows) apart, the step crossed an edge, so two segments are drawn, each from one
     * point toward the other's shifted image. Example with width 250: from x 240 to x 5 the gap
     * 235 exceeds 125, so lines run from 240 to 255 and from 5 to -10, leaving the screen on
     * opposite sides.
     */
    void drawBond(int xt, int yt, int x, int y) {

        int xi= xt;
        int xc= xt;
        int yi= yt;
        int yc= yt;
        int xti= x;
        int xtc= x;
        int yti= y;
        int ytc= y;

        // X boundaries
        if (Math.abs(xc - xtc) > width / 2) {
            if (xc < xtc) {
                xi= xi + width;
                xti= xti - width;

            } else {
                xi= xi - width;
                xti= xti + width;
            }

            // Y boundaries
            if (Math.abs(yc - ytc) > 250 / 2) {
                if (yc < ytc) {
                    yi= yi + 250;
                    yti= yti - 250;
                } else {
                    yi= yi - 250;
                    yti= yti + 250;
                }
            }

            offGraphics.drawLine(xc, yc, xti, yti);
            offGraphics.drawLine(xtc, ytc, xi, yi);

        // Y boudaries
        } else if (Math.abs(yc - ytc) > 250 / 2) {
            if (yc < ytc) {
                yi= yi + 250;
                yti= yti - 250;
            } else {
                yi= yi - 250;
                yti= yti + 250;
            }

            offGraphics.drawLine(xc, yc, xti, yti);
            offGraphics.drawLine(xtc, ytc, xi, yi);
        } else  {
            offGraphics.drawLine(xc, yc, xtc, ytc);
        }
    }

    /**
     * Paints black over the rows above the last drawn piston bar. In a closed box this happens
     * only once, right after a piston was on screen, and the cleared flag makes later calls return
     * at once.
     */
    void erasePiston() {
        // no piston
        if (theApplet.param.sParam.box) {
            if (piston == true) {
                piston= false;
            } else {
                return;
            }
        }

        offGraphics.setColor(Color.black);
        offGraphics.fillRect(0, 0, 250, yPistonOld);
    }

    /**
     * Converts the piston position to a pixel row and draws a red bar pistonW rows tall that ends
     * just above that row, with pistonW the square root of the piston mass; e.g. mass 16 at row
     * 100 fills rows 96 to 99. The area above the bar is then cleared, black when erase is set
     * (trail mode) and in the background color otherwise.
     */
    void drawPiston(boolean erase) {
        int pistonW;
        int y;

       // no piston
        if (theApplet.param.sParam.box) {
            return;
        }

        yPiston= (short)(theApplet.param.piston.y * coef[1]);

        offGraphics.setColor(Color.red);

        // pistonW is actually the half width of piston
        pistonW= (int)Math.sqrt(theApplet.param.piston.mass);
        y= yPiston - pistonW;

        // draw
        offGraphics.fillRect(0, y, width, pistonW);

        // erase
        if (y > 1) {
            // Clearing is skipped when the bar starts within the top two rows.
            if (erase) {
                offGraphics.setColor(Color.black);
            } else {
                setColor(offGraphics);
            }
            offGraphics.fillRect(0, 0, width, yPiston - pistonW);
        }

        // Records the drawn row for the next erasePiston and marks that a piston is on screen.
        yPistonOld= yPiston;
        piston= true;
    }

    // draw trajectories
    void drawTrajectories() {
        double xt;
        short yt;
        short i;
        boolean draw;  // true if trajectories should be drawn

        // continue the trajectories from the previous positions
        if ((!justStarted) && (width == widthOld)) {
            for (i= 0; i < theApplet.param.nAtom; i++) {
                draw= true;
                if (theApplet.param.fParam.select[i]) {
                    if (theApplet.controlPanel.colorPart == 5) {// selected trajectories
                        offGraphics.setColor(Color.red);
                    } else {
                        if (theApplet.param.fParam.type[i] == 0) {
                            offGraphics.setColor(Color.green);
                        } else {
                            offGraphics.setColor(Color.cyan);
                        }
                    }
                } else {
                    if (theApplet.controlPanel.colorPart == 6) {// only selected trajectories are drawn
                        draw= false;
                    } else {
                        if (theApplet.param.fParam.type[i] == 0) {
                            offGraphics.setColor(Color.green);
                        } else {
                            offGraphics.setColor(Color.cyan);
                        }
                    }
                }

                xt= theApplet.param.r[0][i] * coef[0];
                yt= (short)(theApplet.param.r[1][i] * coef[1]);

                // A slot left at -1 by the restart branch belongs to an atom added since then; it
                // starts from its current position so no line is drawn from the origin.
                if (xT[i] < 0) {
                    xT[i]= xt;
                    yT[i]= yt;
                }

                if (draw) {
                   // In a periodic system the trail goes through drawBond, so a step across an
                   // edge is not drawn as a line across the whole screen.
                   if (theApplet.param.sParam.wallsType == 0) {
                       drawBond((int)xT[i], yT[i], (int)xt, yt);
                    } else {
                        offGraphics.drawLine((int)xT[i], yT[i], (int)xt, yt);
                    }
                }

                // The x displacement must be reported before xT is overwritten; it is reported
                // even for atoms whose trail is hidden.
                theApplet.brMotion.setDeltaX(i, xt - xT[i]);
                theApplet.brMotion.sumDeltaXSq(i, theApplet.param.fParam.type[i], theApplet.param.fParam.select[i]);

                xT[i]= xt;
                yT[i]= yt;
            }

            // piston or box
            erasePiston();
            // The piston is redrawn over the trails on each step.
            drawPiston(true);

            // brownian motion
            theApplet.brMotion.calcDisplacement();
            theApplet.brMotion.calcBin();
            theApplet.brMotion.calcDist(theApplet.param.fParam.type, theApplet.param.fParam.select);
            return;
        }

        // first step or changed width: erase and start new trajectories
        offGraphics.setColor(Color.black);
        // Only the simulated width is cleared; the strip to its right is left as it is.
        offGraphics.fillRect(0, 0, width, 250);

        for (i= 0; i < theApplet.param.nAtom; i++) {
            draw= true;
            if (theApplet.param.fParam.select[i]) {
                if (theApplet.controlPanel.colorPart == 5) {// selected trajectories
                    offGraphics.setColor(Color.red);
                } else {
                    if (theApplet.param.fParam.type[i] == 0) {
                        offGraphics.setColor(Color.green);
                    } else {
                        offGraphics.setColor(Color.cyan);
                    }
                }
            } else {
                if (theApplet.controlPanel.colorPart == 6) {// only selected trajectories are drawn
                    draw= false;
                } else {
                    if (theApplet.param.fParam.type[i] == 0) {
                        offGraphics.setColor(Color.green);
                    } else {
                        offGraphics.setColor(Color.cyan);
                    }
                }
            }

            xT[i]= theApplet.param.r[0][i] * coef[0];
            yT[i]= (short)(theApplet.param.r[1][i] * coef[1]);

            if (draw) {
                // A zero-length line marks the starting pixel.
                offGraphics.drawLine((int)xT[i], yT[i], (int)xT[i], yT[i]);
            }
        }

        // i now equals nAtom, so every unused slot up to 200 is marked empty.
        for (; i < 200; i++) {
            xT[i]= -1.0;
        }

        // piston or box
        drawPiston(true);


        // brownian motion
        if (justStarted) {
            // Statistics are reset only on a real start, not when the restart is caused by a width
            // change.
            theApplet.brMotion.reset();
        }

        // reset variable
        justStarted= false;
        widthOld= width;
    }

    void setJustStarted() {
        justStarted= true;
    }

    // erase screen
    synchronized void clearScreen() {
        // Paints the simulated area black and the strip right of width white; being synchronized,
        // it never draws into the offscreen while updateScreen does.
        offGraphics.setColor(Color.black);
        offGraphics.fillRect(0, 0, width, 250);

        offGraphics.setColor(Color.white);
        offGraphics.fillRect(width, 0, 250 - width, 250);

        repaint();
    }

    /**
     * Redraws the whole frame: colors from the control panel's color mode, background and border,
     * each particle with its wrapped copies, the piston, the white strip and, when the density
     * changed, a reduced box frame. Modes above 4 are handed to drawTrajectories instead.
     */
    synchronized void updateScreen() {
        Color color= null;
        int i;
        int length;
        int height;
        // An oval whose corner lies past this column crosses the far edge and needs a wrapped
        // copy; the same limit is used for rows.
        int maxX= width - sigma;
        double pEScale= 0;
        double totalE= 0;
        float hueKE = 0;
        double huePE;
        float hueIfBIsTheSame = 0;
        float hueIfBIsDifferent = 0;

        // Trajectory modes only extend the trails, then restore the white strip and show the
        // frame.
        if (theApplet.controlPanel.colorPart > 4) {
             drawTrajectories();
             offGraphics.setColor(Color.white);
             offGraphics.fillRect(width, 0, 250 - width, 250);
             repaint();
             return;
        }

        // pEScale ends as 1 / (3.5 * e), with e the larger of epsAB and epsBB but at least 1; with
        // both at 1 it is 1/3.5, so potential energy -3.5 maps to the bottom of the color range.
        if (theApplet.controlPanel.colorPart == 3) {   // potential
            pEScale= 1.0;
            if (theApplet.param.fParam.epsAB > theApplet.param.fParam.epsBB) {
                if (theApplet.param.fParam.epsAB > 1.0f) {
                    pEScale= theApplet.param.fParam.epsAB;
                }
            } else {
                if (theApplet.param.fParam.epsBB > 1.0f) {
                    pEScale= theApplet.param.fParam.epsBB;
                }
            }
            pEScale= 1.0 / (3.5 * pEScale);
        } else if (theApplet.controlPanel.colorPart == 1) {  // total energy
            // Kinetic energy is divided by totalE to give the hue: 16 in total energy mode, four
            // times the temperature in temperature mode.
            totalE=16;
        } else if (theApplet.controlPanel.colorPart == 2) {  // temperature
            totalE=4*theApplet.param.temperature;
        } else if (theApplet.controlPanel.colorPart == 4) {         // mass
            // In mass mode, type 0 atoms get hue 1/12 and other atoms massB/12.
            hueIfBIsTheSame= 1.0f / 12.0f;
            hueIfBIsDifferent= theApplet.param.fParam.massB / (float)12.0;
        }

        // Drawing in a particle mode makes the next trajectory call start fresh trails.
        justStarted= true;

        setColor(offGraphics);
        offGraphics.fillRect(0, 0, width, 250);

        // draw border
        offGraphics.setColor(Color.black);
        offGraphics.drawRect(0, 0, width - 1, 250 - 1);
        setColor(offGraphics);

        for (i= 0; i < theApplet.param.nAtom; i++) {
            if (theApplet.controlPanel.colorPart == 0) {
                if (theApplet.param.fParam.type[i] == 0) {
                    offGraphics.setColor(Color.green);
                    color= Color.green;
                } else {
                    offGraphics.setColor(Color.blue);
                    color= Color.blue;
                }
            } else if (theApplet.controlPanel.colorPart < 3) {  // KE
                // E.g. kE 8 in mode 1 gives hue 8 / 16 = 0.5.
                hueKE= (float)(theApplet.param.kE[i] / totalE);
                if (hueKE > .8) {
                    hueKE= .8f;  // because blue = .67, so between .75 and 1 same color
                }
                color= Color.getHSBColor(hueKE, 1, 1);
                offGraphics.setColor(color);
            } else if (theApplet.controlPanel.colorPart == 3) {  // potential
                huePE= theApplet.param.pE[i] * pEScale;

                // scale
                if (Math.abs(huePE) > 1.0) {
                    if (huePE < 0) {
                        huePE= -1;
                    } else {
                        huePE= 1;
                    }
                }

                // change to rgb, use cicle color
                huePE= (huePE + 1) * 3.0;

                // After clamping to [-1, 1] and mapping to [0, 6], the integer part picks a ramp:
                // 0 red to yellow, 1 yellow to green, 2 green to cyan, 3 cyan to blue, 4 blue to
                // magenta, and 5 or 6 plain magenta. Example: pE -1.75 with scale 1/3.5 gives
                // -0.5, then 1.5, so case 1 and Color(0.5, 1, 0).
                switch ((int)huePE) {
                case 0:
                    color= new Color(1.0f, (float)huePE, 0f);
                    break;
                case 1:
                    color= new Color((float)(2 - huePE), 1.0f, 0f);
                    break;
                case 2:
                    color= new Color(0f, 1.0f, (float)(huePE - 2));
                    break;
                case 3:
                    color= new Color(0f, (float)(4 - huePE), 1.0f);
                    break;
                case 4:
                    color= new Color((float)(huePE - 4), 0f, 1.0f);
                    break;
                default:
                    color= new Color(1.0f, 0f, 1.0f);
                }

                offGraphics.setColor(color);
            } else if (theApplet.controlPanel.colorPart == 4) {
                if (theApplet.param.fParam.type[i] == 0) {
                    color= Color.getHSBColor(hueIfBIsTheSame, 1, 1);
                } else {
                    color= Color.getHSBColor(hueIfBIsDifferent, 1, 1);
                }

                offGraphics.setColor(color);
            }

            // calculate the coordinate
            x[i]= (short)(theApplet.param.r[0][i] * coef[0] - sigma / 2);
            // The scaled center minus half of sigma gives the oval's top-left corner; sigma / 2 is
            // integer division, so sigma 25 subtracts 12.
            y[i]= (short)(theApplet.param.r[1][i] * coef[1] - sigma / 2);

            // draw the particle and its images
            if (theApplet.param.fParam.select[i]) {
                selectParticle(color, x[i], y[i]);
            }
            // The halo, if any, is already drawn, so the particle covers its middle.
            offGraphics.fillOval(x[i], y[i], sigma, sigma);
            // In a periodic system an oval crossing the left or right edge is also drawn shifted
            // by width on the other side. Vertical copies shifted by 250 rows, and corner copies
            // shifted on both axes, are added only in a closed box without gravity.
            if (theApplet.param.sParam.wallsType == 0) {
                if (x[i] < 0) {
                    if (theApplet.param.fParam.select[i]) {
                        selectParticle(color, x[i] + width, y[i]);
                    }
                    offGraphics.fillOval(x[i] + width, y[i], sigma, sigma);
                    if ((theApplet.param.sParam.box) && (!theApplet.param.sParam.gravity)) {
                        if (y[i] < 0) {
                            if (theApplet.param.fParam.select[i]) {
                                selectParticle(color, x[i] + 250, y[i] + 250);
                            }
                            offGraphics.fillOval(x[i] + 250, y[i] + 250, sigma, sigma);
                        }

                        if (y[i] > maxX) {
                            if (theApplet.param.fParam.select[i]) {
                                selectParticle(color, x[i] + 250, y[i] - 250);
                            }
                            offGraphics.fillOval(x[i] + 250, y[i] - 250, sigma, sigma);
                        }
                    }
                } else if (x[i] > maxX) {
                    if (theApplet.param.fParam.select[i]) {
                        selectParticle(color, x[i] - width, y[i]);
                    }
                    offGraphics.fillOval(x[i] - width, y[i], sigma, sigma);
                    if ((theApplet.param.sParam.box) && (!theApplet.param.sParam.gravity)) {
                        if (y[i] < 0) {
                            if (theApplet.param.fParam.select[i]) {
                                selectParticle(color, x[i] - 250, y[i] + 250);
                            }
                            offGraphics.fillOval(x[i] - 250, y[i] + 250, sigma, sigma);
                        }

                        if (y[i] > maxX) {
                            if (theApplet.param.fParam.select[i]) {
                                selectParticle(color, x[i] - 250, y[i] - 250);
                            }
                            offGraphics.fillOval(x[i] - 250, y[i] - 250, sigma, sigma);
                        }
                    }
                }

                if ((theApplet.param.sParam.box) && (!theApplet.param.sParam.gravity)) {
                    if (y[i] < 0) {
                        if (theApplet.param.fParam.select[i]) {
                            selectParticle(color, x[i], y[i] + 250);
                        }
                        offGraphics.fillOval(x[i], y[i] + 250, sigma, sigma);
                    } else if (y[i] > maxX) {
                        if (theApplet.param.fParam.select[i]) {
                            selectParticle(color, x[i], y[i] - 250);
                        }
                        offGraphics.fillOval(x[i], y[i] - 250, sigma, sigma);
                    }
                }
            }
        }

        // piston or box
        drawPiston(false);

        // erase right part of the screen, the part display density is drawn
        offGraphics.setColor(Color.white);
        offGraphics.fillRect(width, 0, 250 - width, 250);

        // density was changed
        if (theApplet.param.fParam.density != theApplet.param.fParam.densityCurr) {
            // The box is redrawn smaller inside the square image: length and height are its pixel
            // size, and pad is half the unused height (height 200 gives pad 25) and offsets the
            // copy on both axes. The current frame is copied into image at that offset, the
            // margins are painted white and a black frame is drawn, then the result is copied back
            // into the offscreen.
            length= (int)(coef[0] * theApplet.param.boxSize[0]);
            height= (int)(coef[1] * theApplet.param.boxSize[1]);

            int pad= (250 - height) / 2;
            imageGraphics.drawImage(offImage, pad, pad, 250, 250, null);

            // erase
            imageGraphics.setColor(Color.white);

            // upper part
            imageGraphics.fillRect(0, 0, 250, pad);

            // left part
            imageGraphics.fillRect(0, pad, pad, 250);

            // right part
            imageGraphics.fillRect(pad + length, pad, 250, 250);

            // bottom part
            imageGraphics.fillRect(pad, pad + height, 250, 250);

            // draw frame
            imageGraphics.setColor(Color.black);
            imageGraphics.drawRect(pad, pad, length, height);

            offGraphics.drawImage(image, 0, 0, 250, 250, null);
        }

        // show updated offscreen
        repaint();
    }

    /**
     * Recomputes the oval corners and, when there is a piston, its row from the current positions,
     * without drawing anything.
     */
    void updateXY() {
        int i;

        // update particles position on the screen
        for (i= 0; i < theApplet.param.nAtom; i++) {
            x[i]= (short)(theApplet.param.r[0][i] * coef[0] - sigma / 2);
            y[i]= (short)(theApplet.param.r[1][i] * coef[1] - sigma / 2);
        }

        // update piston
        if (!theApplet.param.sParam.box) {
            yPiston= (short)(theApplet.param.piston.y * coef[1]);
        }
    }

    /**
     * Nothing is painted until makeOffscreen has created the image; the buffer is always drawn at
     * 250 by 250.
     */
    public void paintComponent(Graphics g) {
        if (offImage != null) {
            g.drawImage(offImage, 0, 0, 250, 250, this);
        }
    }

    /**
     * Ignored while the edit mode is 0. Otherwise the click position, sigma and scales go to
     * editSystem. Only when it reports a change are the selection window, new-system flag,
     * distance tracking, concentration, screen, atom count label, density controls and edit
     * buttons refreshed.
     */
    public void mouseReleased(MouseEvent event) {
        if (theApplet.param.sParam.edit == 0) {  // editing is off
            return;
        }

        if (theApplet.param.editSystem(event.getX(), event.getY(), sigma, coef[0], coef[1])) {
            theApplet.menu.updateSelectPartWindow();

            theApplet.param.sParam.setNewSys(true);

            // reset distance
            theApplet.param.maxDist.setOnFalse();

            // update the concentration
            theApplet.graphPanel.graph.resetConcentration();
            theApplet.graphPanel.graph.updateConcentration();

            // show new system
            updateScreen();

            // update number of particle
            theApplet.controlPanel.changeNAtomLabel();

            theApplet.addControls.updateDensity(theApplet.param.fParam.density);
            theApplet.addControls.updateDensitySlider(theApplet.param.fParam.density);

            // Modes 8 and 9 show the add buttons after every successful edit.
            if ((theApplet.param.sParam.edit == 8) ||
                (theApplet.param.sParam.edit == 9)) {
                theApplet.menu.editWindow.showAddButtons();
            }

            // Button visibility follows the new atom count and the mode just applied. 200 atoms,
            // the size of the position buffers, hides the add buttons after modes 3 or 4, and
            // dropping to 199 in mode 2 shows them again. One remaining atom hides the kill
            // buttons, and reaching two in modes 3 or 4 shows them.
            if (((theApplet.param.nAtom == 200)) &&
                ((theApplet.param.sParam.edit == 3) ||
                 (theApplet.param.sParam.edit == 4))) {
                theApplet.menu.editWindow.hideAddButtons();
            }

            if ((theApplet.param.nAtom == 199) &&
                (theApplet.param.sParam.edit == 2)) {
                theApplet.menu.editWindow.showAddButtons();
            }

            // only one particle is left, so kill buttons are not visible
            if ((theApplet.param.nAtom == 1) &&
                ((theApplet.param.sParam.edit == 8) ||
                 (theApplet.param.sParam.edit == 9) ||
                 (theApplet.param.sParam.edit == 2))) {
                theApplet.menu.editWindow.hideKillButtons();
            }

            // there was one particle, now there are two, so kill buttons are visible
            if ((theApplet.param.nAtom == 2) &&
                ((theApplet.param.sParam.edit == 3) ||
                 (theApplet.param.sParam.edit == 4))) {
                theApplet.menu.editWindow.showKillButtons();
            }      
          
            // The kill-all buttons are disabled in the listed modes when either type has no atoms,
            // and enabled in modes 3, 4 and 1 once both types are present.
            if ((theApplet.param.nAtomB == 0) || (theApplet.param.nAtomA == 0)) {
                if ((theApplet.param.sParam.edit == 8) ||
                    (theApplet.param.sParam.edit == 9) ||
                    (theApplet.param.sParam.edit == 2) ||
                    (theApplet.param.sParam.edit == 7) ||
                    (theApplet.param.sParam.edit == 6) ||
                    (theApplet.param.sParam.edit == 1)) {
                    theApplet.menu.editWindow.killAllAButton.setEnabled(false); 
                    theApplet.menu.editWindow.killAllBButton.setEnabled(false); 
                }
            } else {
               if ((theApplet.param.sParam.edit == 3) ||
                    (theApplet.param.sParam.edit == 4) ||
                    (theApplet.param.sParam.edit == 1)) {
                    theApplet.menu.editWindow.killAllAButton.setEnabled(true); 
                    theApplet.menu.editWindow.killAllBButton.setEnabled(true); 
                } 
            }

        /*
         * show and hide button for mass B.
         * the same figurre mass B is used as mass of all particles
         * (the non-different particles have the same mass)
         * if there are no particles B, mass B is not from interest therefore its figure is hidden
         * if there are particles B, massB figure is shown
         */
            if (theApplet.param.nAtomB== 0) {
                theApplet.controlPanel.hideMassB();
            } else {
                theApplet.controlPanel.showMassB();
            }
        }
    }

    public void mouseClicked(MouseEvent event) {}

    public void mouseEntered(MouseEvent event) {}

    public void mouseExited(MouseEvent event) {}

    public void mousePressed(MouseEvent event) {}

    /**
     * Overloads JPanel's setBackground(Color) with a color code for the particle view. The image
     * is redrawn at once only while the simulation is stopped and not in trajectory mode;
     * otherwise the new color appears the next time updateScreen runs.
     */
    void setBackground(int color) {
        backgroundColor= (byte)color;

        // trajectories selected
        if (theApplet.controlPanel.colorPart > 4) {
            return;
        }

        if (!theApplet.running) {
            updateScreen();
        }
    }
 }
