/*
 * Draws a legend for kinetic-energy coloring into an offscreen buffer: a hue bar with a tick scale
 * under it. The scale has either numbered ticks or marks in multiples of T, where T is the
 * temperature printed below. The constructor shows the window and creates the buffer before the
 * first updateSpecter, which needs offGraphics; updateTemp later redraws only the temperature
 * line.
 */
package org.dalmevia.vmdl.smd_player;

import java.awt.Color;

class KinESpecter
		extends SpecterWindow {

    float maxKinE;
    float temp;
    boolean kinE2;
    int x0;
    int y0;
    DialogPanel panel;

    KinESpecter(MovieViewer theApplet,
            String title, float temp, boolean kinE2,
            boolean start) {
        super(theApplet, title);
        this.temp = temp;
        // Four times temp, the same end value as the 4T mark in the relative scale.
        maxKinE = 4.0f * this.temp;
        this.kinE2 = kinE2;
        x0 = 25;
        y0 = 25;
        panel = new DialogPanel();
        panel.setBounds(0, 0, 200, 125);
        getContentPane().add(panel);
        setBounds(0, 30, 200, 125);
        Show(theApplet.getLocationOnScreen(), start);
        panel.makeOffscreen(200, 125);
        updateSpecter();
    }

    void updateSpecter() {
        int i, y;
        float hue, step;

        step = (float) 1 / 150;
        hue = 0;
        panel.offGraphics.setColor(Color.black);
        panel.offGraphics.drawString(Labels.spectrumOfKinEnerges, x0, 20);
        for (i = 0; i < 150; i++) {
            // Hue grows by 1/150 per column, starting at red, and is capped at 0.8 from column 120
            // on, so the right end of the bar stays one color.
            if (hue > 0.8) {
                hue = (float) 0.8;
            }
            panel.offGraphics.setColor(Color.getHSBColor(hue, 1, 1));
            panel.offGraphics.fillRect(x0 + i, y0, 1, 20);
            hue += step;
        }
        // After the loop i is 150, so this extends the last hue 10 pixels past the bar.
        panel.offGraphics.fillRect(x0+i,y0, 10,20);
        panel.offGraphics.setColor(Color.black);
        if (kinE2 == false) {
            float step1 = 50;
            float step2 = step1 / 5;
            y = y0 + 20;
            // Major ticks every 50 px are labeled 0, 5, 10, 15, with four minor ticks 10 px apart
            // between them: from x=25 the minor ticks fall at 35 to 65 and the next major at 75.
            // The break at i == 3 adds no minor ticks past the last major.
            for (i = 0; i < 4; i++) {
                int x = x0 + (int) (i * step1);
                panel.offGraphics.drawLine(x, y, x, y + 2);
                if (i * 5 < 10) {
                    panel.offGraphics.drawString(Integer.toString(i * 5), x - 2, y + 15);
                } else {
                    panel.offGraphics.drawString(Integer.toString(i * 5), x - 5, y + 15);
                }
                if (i == 3) {
                    break;
                }
                x += step2;
                for (int j = 0; j < 4; j++) {
                    panel.offGraphics.drawLine(x, y, x, y + 1);
                    x += step2;
                }
            }
        } else //kinE2
        {
            // Five ticks 37 px apart, at x = 25, 62, 99, 136 and 173, labeled 0, T, 2T, 3T and 4T.
            float step1 = 37;
            y = y0 + 20;
            for (i = 0; i < 5; i++) {
                int x = x0 + (int) (i * step1);
                panel.offGraphics.drawLine(x, y, x, y + 2);
                if (i < 2) {
                    if (i == 0) {
                        panel.offGraphics.drawString("0", x - 2, y + 15);
                    } else //i == 1
                    {
                        panel.offGraphics.drawString("T", x - 2, y + 15);
                    }
                } else {
                    panel.offGraphics.drawString(
                            Integer.toString(i) + "T", x - 5, y + 15);
                }
            }
            panel.offGraphics.drawString( Labels.whereT + Float.toString(temp), x0, y0+70);
        }
        panel.repaint();

    }

    void updateTemp(float temp) {
        if (this.temp == temp) {
            return;
        }
        this.temp = temp;
        panel.offGraphics.setColor(Color.white);
        // Clears the band from y 75 to 105 that holds the T line drawn at baseline 95, then
        // redraws it; an unchanged temp returns before any drawing.
        panel.offGraphics.fillRect(0, y0 + 50, 200, 30);
        panel.offGraphics.setColor(Color.black);
        panel.offGraphics.drawString( Labels.whereT + Float.toString(this.temp), x0, y0+70);
        panel.repaint();

    }

    boolean isHide() {
        if (isVisible() == true) {
            return false;
        }
        return true;
    }
}
